/*
 * Answers of a permission request.
 */
package permission;

import java.util.List;

public interface PermissionCallback {
    void handlePermissionResult(List<?> deniedPermissions, List<?> grantedPermissions, List<?> needPermissions);

    void requestPermissions(List<?> needPermissions);
}
