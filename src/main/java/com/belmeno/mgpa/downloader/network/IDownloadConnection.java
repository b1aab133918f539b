/*
 * Describes one HTTP request to be configured through setters, sent with execute, and then freed
 * with release; the answer comes back as a Response giving the status code, headers, body stream
 * and redirect target.
 */
package com.belmeno.mgpa.downloader.network;

import com.belmeno.mgpa.downloader.NotProguard;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

@NotProguard
public interface IDownloadConnection {
    String METHOD_GET = "GET";
    String METHOD_HEAD = "HEAD";
    String METHOD_POST = "POST";

    void addHeader(String key, String value);

    /**
     * Sends the request as configured so far and blocks the caller with the answer; setters called
     * afterwards affect only a later execute.
     */
    Response execute() throws EOFException;

    String getCookie();

    Map<String, String> getRequestHeaders();

    String getUrl();

    void release();

    void removeHeader(String key);

    void setConnectTimeout(int millis);

    void setCookie(String cookie);

    void setPostData(String postData);

    void setReadTimeout(int millis);

    void setReferer(String referer);

    void setRequestMethod(String method);

    void setRequestUrl(String url);

    interface Response {
        String getRedirectUrl();

        String getHeader(String key);

        InputStream getBodyStream() throws IOException;

        Map getHeaders();

        int getCode();
    }
}
