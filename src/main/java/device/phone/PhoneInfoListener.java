/*
 * Single-method callback receiving a status string; implementers decide how to react.
 */
package device.phone;

public  interface PhoneInfoListener {
    /**
     * Called when phone info data was updated
     */
    void onPhoneInfoUpdated(String status);
}
