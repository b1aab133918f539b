/*
 * The H5 pay page's URL interceptor: its regex rules (label scheme, intent, referrer or custom),
 * the Centauri env for {env} in rule values, and the wx.tenpay.com Referer cached for later loads.
 */
package intercept;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import java.util.ArrayList;

import app.jsbridge.AppRequest;
import app.jsbridge.BridgeConfig;
import app.jsbridge.InterceptRule;

public class UrlBuilder extends AppRequest {
    public ArrayList<BridgeConfig> rules = new ArrayList<>();
    /** Rules the page sent through the alert protocol. */
    public ArrayList<InterceptRule> interceptRules;
    public String env;
    public String cachedReferer;

    /**
     * Opens a URL of a non-web scheme (tel:, mailto:, market:, app schemes) in the app that
     * handles it; web URLs stay in the page. True when the URL was taken.
     */
    public static boolean interceptSpecialUrl(WebView view, String url) {
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null || scheme.equals("http") || scheme.equals("https") || scheme.equals("about")
                || scheme.equals("javascript") || scheme.equals("data")) {
            return false;
        }
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception ignored) {
            // no app for the scheme: the URL is still kept out of the page
        }
        return true;
    }
}
