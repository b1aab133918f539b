/*
 * Factory: e() builds the product; f() releases what it holds.
 */
package u3;

public interface c_2 {
    Object e();

    void f();
}
