/*
 * Network probes of the Centauri detection tasks (WebTask kinds 2/3): the input locale, the
 * device's DNS servers, a DNS lookup, a TCP socket exchange. ICMP ping and traceroute need raw
 * sockets an app does not have, so they report "unsupported".
 */
package netutil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class CryptoUtil {
    private CryptoUtil() {
    }

    public static String getInputLocale(Context context) {
        InputMethodManager imm = context.getSystemService(InputMethodManager.class);
        InputMethodSubtype subtype = imm == null ? null : imm.getCurrentInputMethodSubtype();
        return subtype == null ? "" : subtype.getLanguageTag();
    }

    public static ArrayList<String> getDnsServers(Context context) {
        ArrayList<String> out = new ArrayList<>();
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        Network network = cm == null ? null : cm.getActiveNetwork();
        LinkProperties lp = network == null ? null : cm.getLinkProperties(network);
        if (lp != null) {
            for (InetAddress a : lp.getDnsServers()) out.add(a.getHostAddress());
        }
        return out;
    }

    /**
     * Resolves host with the system resolver (which picks the server itself; dnsServer is only
     * reported). Keys: host, dnssvr, time (ms) and, when resolved, ip.
     */
    public static Map<String, String> resolveHost(int type, String host, String dnsServer) {
        Map<String, String> out = new HashMap<>();
        out.put("host", host);
        out.put("dnssvr", dnsServer);
        long t0 = System.currentTimeMillis();
        try {
            out.put("ip", InetAddress.getByName(host).getHostAddress());
        } catch (Exception ignored) {
            // unresolved: no ip
        }
        out.put("time", String.valueOf(System.currentTimeMillis() - t0));
        return out;
    }

    public static String traceroute(String host) {
        return "unsupported";
    }

    public static String ping(int count, int ttl, String host) {
        return "unsupported";
    }

    /**
     * Connects to host:port (443 for https, 80 for http when the URL names none), sends contents
     * and reads the answer. Returns "time=<ms>&match=<true when the answer starts with response>",
     * or "error=<message>".
     */
    public static String socketDetect(String host, String url, int port, String contents, String response) {
        int p = port > 0 ? port : (url.startsWith("https") ? 443 : 80);
        long t0 = System.currentTimeMillis();
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(host, p), 5000);
            s.setSoTimeout(5000);
            OutputStream os = s.getOutputStream();
            os.write(contents.getBytes(StandardCharsets.UTF_8));
            os.flush();
            InputStream is = s.getInputStream();
            byte[] buf = new byte[Math.max(64, response.length())];
            int n = is.read(buf);
            String got = n <= 0 ? "" : new String(buf, 0, n, StandardCharsets.UTF_8);
            return "time=" + (System.currentTimeMillis() - t0) + "&match=" + got.startsWith(response);
        } catch (Exception e) {
            return "error=" + e.getMessage();
        }
    }
}
