/*
 * A Basic (kind 1) or Digest (kind 2) challenge of a 401, and the Authorization header answering it.
 */
package rtsp;

import android.net.Uri;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import parse.ParseError;

public final class AuthChallenge {
    public int kind;
    public final Map<String, String> params = new HashMap<>();

    /** userInfo is "user:password". */
    public String authorizationHeader(String userInfo, Uri uri, int method) throws ParseError {
        if (kind == 1) {
            return "Basic " + Base64.encodeToString(userInfo.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        }
        int colon = userInfo.indexOf(':');
        String user = userInfo.substring(0, colon);
        String realm = params.get("realm");
        String nonce = params.get("nonce");
        try {
            String ha1 = md5(user + ":" + realm + ":" + userInfo.substring(colon + 1));
            String ha2 = md5(RtspParser.statusText(method) + ":" + uri);
            String response = md5(ha1 + ":" + nonce + ":" + ha2);
            String header = "Digest username=\"" + user + "\", realm=\"" + realm + "\", nonce=\"" + nonce
                + "\", uri=\"" + uri + "\", response=\"" + response + "\"";
            String opaque = params.get("opaque");
            return opaque == null ? header : header + ", opaque=\"" + opaque + "\"";
        } catch (Exception e) {
            throw new ParseError(e);
        }
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
