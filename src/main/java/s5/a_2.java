/*
 * Profile-install diagnostics: g() a diagnostic, h(code, data) a result.
 */
package s5;

public interface a_2 {
    void g();

    void h(int resultCode, Object data);
}
