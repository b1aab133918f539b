// Stand-in for the OEM push SDK: the process-wide client.
package push;

public final class PushClientHolder {
    public static final PushClient instance = new PushClient();

    private PushClientHolder() {
    }
}
