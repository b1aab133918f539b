package scenesdk;

/** Run once the tsdk scene service is connected. */
public interface ServiceCallback {
    void bindCallBack();
}
