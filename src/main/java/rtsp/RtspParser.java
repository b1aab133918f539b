/*
 * RTSP message grammar: start-line patterns, method names and codes, Session, Public and
 * WWW-Authenticate headers, and the user info of an rtsp:// URI.
 */
package rtsp;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import common.ParserException;

public final class RtspParser {
    public static final Pattern RESPONSE_PATTERN = Pattern.compile("RTSP/1\\.0 (\\d+) (.+)");
    public static final Pattern REQUEST_PATTERN = Pattern.compile("([A-Z_]+) (.*) RTSP/1\\.0");
    /** Separator of the body lines of a message. */
    public static final String VERSION = "\r\n";

    private static final String[] METHODS = {"", "ANNOUNCE", "DESCRIBE", "GET_PARAMETER", "OPTIONS", "PAUSE",
        "PLAY", "PLAY_NOTIFY", "RECORD", "REDIRECT", "SETUP", "SET_PARAMETER", "TEARDOWN"};
    private static final Pattern SESSION = Pattern.compile("([\\w$\\-_.+]+)(?:;\\s?timeout=(\\d+))?");
    private static final Pattern CHALLENGE = Pattern.compile("(Basic|Digest) (.+)");
    private static final Pattern PARAM = Pattern.compile("(\\w+)=\"?([^\",]*)\"?");

    private RtspParser() {
    }

    /** The method name of a code, e.g. 2 gives "DESCRIBE". */
    public static String statusText(int method) {
        if (method < 1 || method >= METHODS.length) {
            throw new IllegalArgumentException("Unknown method " + method);
        }
        return METHODS[method];
    }

    /** The code of a method name; an unknown name throws IllegalArgumentException. */
    public static int validateMethod(String method) {
        for (int i = 1; i < METHODS.length; i++) {
            if (METHODS[i].equals(method)) {
                return i;
            }
        }
        throw new IllegalArgumentException("Unknown method " + method);
    }

    /** Codes of the comma-separated method names of a Public header; none for null. */
    public static List<Integer> parseMethods(String header) {
        List<Integer> methods = new ArrayList<>();
        if (header != null) {
            for (String name : header.split(",\\s?")) {
                if (!name.isEmpty()) {
                    methods.add(validateMethod(name.trim()));
                }
            }
        }
        return methods;
    }

    /** "id;timeout=60" gives id and 60000 ms; without timeout the default 60000 ms. */
    public static Session parseSession(String header) throws ParserException {
        Matcher m = SESSION.matcher(header);
        if (!m.matches()) {
            throw ParserException.create(null, header);
        }
        Session session = new Session();
        session.c = m.group(1);
        session.b = m.group(2) == null ? 60000L : Integer.parseInt(m.group(2)) * 1000L;
        return session;
    }

    /** The "user:password" of the URI, or null without user info. */
    public static String resolveAddress(Uri uri) {
        String userInfo = uri.getUserInfo();
        return userInfo == null || !userInfo.contains(":") ? null : userInfo;
    }

    public static AuthChallenge parseChallenge(String header) throws ParserException {
        Matcher m = CHALLENGE.matcher(header);
        if (!m.matches()) {
            throw ParserException.create(null, "Invalid WWW-Authenticate header " + header);
        }
        AuthChallenge challenge = new AuthChallenge();
        challenge.kind = "Digest".equals(m.group(1)) ? 2 : 1;
        Matcher p = PARAM.matcher(m.group(2));
        while (p.find()) {
            challenge.params.put(p.group(1), p.group(2));
        }
        if (challenge.params.get("realm") == null || (challenge.kind == 2 && challenge.params.get("nonce") == null)) {
            throw ParserException.create(null, "Invalid WWW-Authenticate header " + header);
        }
        return challenge;
    }

    /** A parsed Session header: c the session id, b the timeout in ms. */
    public static final class Session {
        public Object c;
        public long b;
    }
}
