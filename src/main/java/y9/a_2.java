/*
 * Receives the phone info a game kit pushes.
 */
package y9;

public interface a_2 {
    void onPhoneInfoUpdated(String info);
}
