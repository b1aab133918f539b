/*
 * Keeps request settings for one HTTP download in fields, and only at execute turns them into a
 * v_2 call. execute copies the header map into a validated name/value array, picks the method,
 * stores the call so release can act on it, and wraps the answer in ConnectionResponse.
 * ConnectionResponse copies the response headers at construction into a map of lowercase names to
 * value lists, so lookups ignore case and keep repeated headers.
 */
package com.belmeno.mgpa.downloader.network;

import android.text.TextUtils;

import com.belmeno.mgpa.bgdownload.core.UrlUtils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import rf.c0_2;
import rf.d_2;
import rf.e0_2;
import rf.m_2;
import rf.v_2;
import rf.y_2;
import rf.z_2;

final class HttpDownloadConnection implements IDownloadConnection {
    private String url;
    private String postData;
    private final v_2 client;
    private d_2 call;
    private final Map headers = new HashMap();
    private int readTimeout = -1;
    private int connectTimeout = -1;
    /**
     * Defaults to GET; setRequestMethod ignores empty input, so the method can never become empty.
     */
    private String method = "GET";

    public HttpDownloadConnection(v_2 client) {
        this.client = client;
    }

    @Override
    public void addHeader(String key, String value) {
        // Empty keys or values are dropped, so addHeader cannot blank out a header; removeHeader
        // is the way to clear one.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        headers.put(key, value);
    }

    @Override
    public Response execute() throws EOFException {
        y9.b_2 request = new y9.b_2(9);
        request.z(url);
        Map headerMap = headers;
        if (headerMap == null) {
            throw new NullPointerException("headers == null");
        }
        // Names go at even slots and values at odd slots; two headers fill a four-slot array as
        // name, value, name, value.
        String[] namesAndValues = new String[headerMap.size() * 2];
        int i = 0;
        for (Map.Entry entry : (Set<Map.Entry>) headerMap.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                throw new IllegalArgumentException("Headers cannot be null");
            }
            // Names and values are trimmed before validation, so " Referer " is sent as "Referer".
            String name = ((String) entry.getKey()).trim();
            String value = ((String) entry.getValue()).trim();
            // 校验请求头的名称和值
            m_2.a(name);
            m_2.b(value, name);
            namesAndValues[i] = name;
            namesAndValues[i + 1] = value;
            i += 2;
        }
        c2.d_2 headersBuilder = new c2.d_2(5);
        Collections.addAll(headersBuilder.a, namesAndValues);
        request.c = headersBuilder;
        // Any method other than POST or HEAD is sent as GET; for example, "PUT" becomes GET.
        if(METHOD_POST.equals(method)) {
            request.r(METHOD_POST, postData);
        } else if(IDownloadConnection.METHOD_HEAD.equals(method)){
            request.r(IDownloadConnection.METHOD_HEAD, null);
        } else {
            request.r(METHOD_GET, null);
        }
        z_2 builtRequest = request.a();
        // Timeouts set on this connection apply to its call alone; the shared client keeps its own.
        v_2 callClient = client;
        if (connectTimeout >= 0 || readTimeout >= 0) {
            callClient = new v_2();
            callClient.connectTimeout = connectTimeout >= 0 ? connectTimeout : client.connectTimeout;
            callClient.readTimeout = readTimeout >= 0 ? readTimeout : client.readTimeout;
        }
        y_2 newCall = y_2.d(callClient, builtRequest);
        // The call is kept so release can reach it; only the latest execute's call is kept.
        call = newCall;
        return new ConnectionResponse(url, newCall.b());
    }

    @Override
    public String getCookie() {
        return (String) headers.get("Cookie");
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        // Returns a copy, so callers editing the map do not change what is sent.
        return new HashMap(headers);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void release() {
        // Read into a local once; before any execute, release does nothing.
        d_2 call2 = call;
        if (call2 != null) {
            ((y_2) call2).a();
        }
    }

    @Override
    public void removeHeader(String key) {
        headers.remove(key);
    }

    @Override
    public void setConnectTimeout(int millis) {
        connectTimeout = millis;
    }

    @Override
    public void setCookie(String cookie) {
        // An empty cookie leaves any earlier Cookie header in place instead of removing it.
        if (!TextUtils.isEmpty(cookie)) {
            headers.put("Cookie", cookie);
        }
    }

    @Override
    public void setPostData(String postData) {
        this.postData = postData;
    }

    @Override
    public void setReadTimeout(int millis) {
        readTimeout = millis;
    }

    @Override
    public void setReferer(String referer) {
        if (!TextUtils.isEmpty(referer)) {
            headers.put("Referer", referer);
        }
    }

    @Override
    public void setRequestMethod(String method) {
        if (!TextUtils.isEmpty(method)) {
            this.method = method;
        }
    }

    @Override
    public void setRequestUrl(String url) {
        this.url = url;
    }

    public static class ConnectionResponse implements Response {
        private final Map headers = new HashMap();
        private final c0_2 httpResponse;
        private final String url;

        /**
         * Each header name is lowercased with Locale.US and its values are kept in arrival order;
         * two Set-Cookie lines become one "set-cookie" entry with a two-item list.
         */
        public ConnectionResponse(String u, c0_2 hr) {
            url = u;
            httpResponse = hr;
            m_2 message = hr.f;
            TreeMap treeMap = new TreeMap(String.CASE_INSENSITIVE_ORDER);
            int length = message.f();
            for (int i = 0; i < length; i++) {
                String key = message.d(i).toLowerCase(Locale.US);
                List values = (List) treeMap.get(key);
                if (values == null) {
                    values = new ArrayList(2);
                    treeMap.put(key, values);
                }
                values.add(message.g(i));
            }
            headers.putAll(treeMap);
        }

        @Override
        public String getHeader(String key) {
            // Only the first value is returned; a header absent or with no values gives null.
            List values = (List) headers.get(key.toLowerCase());
            if (values == null || values.isEmpty()) {
                return null;
            }
            return (String) values.get(0);
        }

        @Override
        public InputStream getBodyStream() throws IOException {
            e0_2 ds = httpResponse.g;
            if (ds == null) {
                // A response with no body fails here, not with a null stream.
                throw new IOException("body is empty");
            }
            return ds.d().v();
        }

        @Override
        public Map getHeaders() {
            return headers;
        }

        @Override
        public int getCode() {
            return httpResponse.c;
        }

        @Override
        public String getRedirectUrl() {
            // Resolves the Location header against the request URL, so a relative redirect becomes
            // absolute.
            return UrlUtils.resolve(url, getHeader("Location"));
        }
    }
}
