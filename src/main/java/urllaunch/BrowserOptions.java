package urllaunch;

import java.util.Map;

/** In-app browser options: headers and the JavaScript and DOM storage switches. */
public final class BrowserOptions {
    public final Map<String, String> headers;
    public final boolean enableJavaScript;
    public final boolean enableDomStorage;

    public BrowserOptions(Map<String, String> headers, boolean enableJavaScript, boolean enableDomStorage) {
        this.headers = headers;
        this.enableJavaScript = enableJavaScript;
        this.enableDomStorage = enableDomStorage;
    }
}
