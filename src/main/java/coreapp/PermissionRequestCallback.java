/* An Activity that checks the request code before CommonUtils2 asks for permissions. */
package coreapp;

public interface PermissionRequestCallback {
    void validateRequestPermissionsRequestCode(int requestCode);
}
