/*
 * Huawei game-kit registration state: the process registrar (getInstance) and the remote one that
 * owns the ISDKCallbak stub, with the listener, game package and kit version the stub serves.
 */
package device.phone;

public final class PigeonRegistrar {
    /** Guards kitVersion and the registrar reads of the callback stub. */
    public static final Object lock = new Object();
    private static final PigeonRegistrar instance = new PigeonRegistrar(0);
    public static PigeonRegistrar remoteInstance;

    public PhoneInfoListener listener;
    public Object adapter;
    public Object remote;
    public String packageName;
    public Object sdkClient;
    public Object kitVersion;
    /** Webview role (pigeon.webview): the engine's messenger and the InstanceManager. */
    public Object binaryMessenger;
    public Object instanceManager;

    public PigeonRegistrar(int kind) {
    }

    public static PigeonRegistrar getInstance() {
        return instance;
    }

    /** The webview Pigeon codec, writing native instances as their InstanceManager identifiers. */
    public io.flutter.plugin.common.MessageCodec<Object> messageCodec() {
        return new pigeon.webview.ProxyApiCodec((pigeon.webview.InstanceManager) instanceManager);
    }
}
