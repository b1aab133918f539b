package webapi;

/** A page's permission request as the X5 chrome client gets it. */
public interface PermissionGrant {
    void grant(String[] resources);

    void deny();

    String[] getResources();
}
