/*
 * A Centauri HTTP request: its form params, target url, the keys its stored secret is found under,
 * and the flags the sender and its hooks read. Subclasses fill params in prepare() or build().
 */
package app.keyset;

import java.util.ArrayList;

import com.centauri.oversea.comm.GlobalData;

import app.network.handler.Param;
import app.network.handler.SecretHolder;
import url.UrlBuilder;

public class AppRequest {
    public ArrayList<Param> params = new ArrayList<>();
    public String action = "";
    public String body = "";
    public boolean sendable = true;
    public boolean filterable = true;
    public UrlBuilder url;
    public SecretHolder secretHolder;

    public void addParam(String name, String value) {
        params.add(new Param(name, value));
    }

    /** The key the cached secrets are stored under first: the offer id. */
    public String getFirstKey() {
        return GlobalData.singleton().offerID;
    }

    /** Second key of the cached secrets: the user's open id. */
    public String getSecondKey() {
        return GlobalData.singleton().openID;
    }

    public String buildUrl() {
        return url == null ? "" : url.build();
    }

    public String getUrl() {
        return buildUrl();
    }

    public boolean isSecure() {
        return url != null && "https".equals(url.scheme);
    }

    /** Called before sending; the base request needs nothing. */
    public void prepare() {
    }

    /** The form body: name=value pairs (a bare value when unnamed) joined with '&'. */
    public String formBody() {
        StringBuilder sb = new StringBuilder();
        for (Param p : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            if (p.name != null && !p.name.isEmpty()) {
                sb.append(p.name).append('=');
            }
            sb.append(p.value);
        }
        return sb.toString();
    }
}
