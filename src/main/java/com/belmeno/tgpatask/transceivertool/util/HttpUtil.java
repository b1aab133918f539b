/*
 * Wraps HttpURLConnection for simple blocking DELETE, GET, JSON POST, form POST and file PUT
 * requests against a URL string. Every request method opens a fresh connection, applies the
 * instance's connect and read timeouts, and, for methods that return text, passes the response
 * body through readStream. Failures are caught inside each method rather than thrown: text methods
 * return null, postWithCode returns its map with a null respData and putFile returns 0. The two
 * timeout fields are the only shared state, so a setter affects every later request on that
 * instance.
 */
package com.belmeno.tgpatask.transceivertool.util;

import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class HttpUtil {
    /**
     * Timeouts in milliseconds are read each time a connection opens; 3000 gives a 3-second limit
     * for connecting and, separately, for each blocking read.
     */
    int mConnectTimeout = 3000; // ms
    int mReadTimeout = 3000;

    /**
     * Reads the stream line by line with the default charset and concatenates the lines without
     * their terminators, so a body "a\nb" comes back as "ab"; it closes the stream itself before
     * returning.
     */
    private String readStream(InputStream input)throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(new InputStreamReader(input));
        String oneLine;
        while ((oneLine = br.readLine()) != null) {
            sb.append(oneLine);
        }
        input.close();
        return sb.toString();
    }

    public String delete(String httpUrl) {
        String resp = null;
        BufferedInputStream input = null;
        try {
            URL url = new URL(httpUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(mConnectTimeout);
            con.setReadTimeout(mReadTimeout);
            con.setRequestMethod("DELETE");
            // getInputStream sends the request and throws for error statuses such as 404, which
            // lands in the catch and leaves resp null.
            input = new BufferedInputStream(con.getInputStream());
            resp = readStream(input);
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[HttpUtil.delete]\n" + e.toString());
        } finally {
            try {
                if (input != null)
                    input.close();
            } catch (Exception e) {
                LogUtil.e(ConfigConsts.LOG_TAG, "[HttpUtil.delete]\n" + e.toString());
            }
        }
        return resp;
    }

    /**
     * Same flow as delete with the default GET method; failures are only printed as stack traces,
     * not sent to LogUtil, and the result is null.
     */
    public String get(String httpUrl) {
        String resp = null;
        BufferedInputStream input = null;
        try {
            URL url = new URL(httpUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(mConnectTimeout);
            con.setReadTimeout(mReadTimeout);
            input = new BufferedInputStream(con.getInputStream());
            resp = readStream(input);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null)
                    input.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resp;
    }


    /**
     * Sends postStr as a JSON body and returns the response text, or null on any failure,
     * including a null postStr, whose getBytes call throws inside the try.
     */
    public String post(String httpUrl, String postStr) {
        String resp = null;
        BufferedInputStream input = null;
        OutputStream output = null;
        try {
            URL url = new URL(httpUrl);
            LogUtil.i(ConfigConsts.LOG_TAG, "url=" + httpUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(mConnectTimeout);
            con.setReadTimeout(mReadTimeout);

            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            con.setRequestProperty("accept", "application/json");

            // setDoOutput(true) is required before getOutputStream can be called; without it the
            // body cannot be written.
            con.setDoOutput(true);
            con.setDoInput(true);

            // The body must be written and flushed before getInputStream, because reading the
            // input is what completes the request and fetches the response.
            output = con.getOutputStream();
            output.write(postStr.getBytes());
            output.flush();
            input = new BufferedInputStream(con.getInputStream());
            resp = readStream(input);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(ConfigConsts.LOG_TAG, e.toString());
        } finally {
            try {
                if (input != null)
                    input.close();
                if (output != null)
                    output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resp;
    }

    /**
     * Same as post except for the form-urlencoded Content-Type; postStr is written as-is, so
     * callers supply already-encoded pairs such as a=1&b=2.
     */
    public String postForm(String httpUrl, String postStr) {
        String resp = null;
        BufferedInputStream input = null;
        OutputStream output = null;
        try {
            URL url = new URL(httpUrl);
            LogUtil.i(ConfigConsts.LOG_TAG, "url=" + httpUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(mConnectTimeout);
            con.setReadTimeout(mReadTimeout);

            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            con.setRequestProperty("accept", "application/json");

            con.setDoOutput(true);
            con.setDoInput(true);

            output = con.getOutputStream();
            output.write(postStr.getBytes());
            output.flush();
            input = new BufferedInputStream(con.getInputStream());
            resp = readStream(input);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(ConfigConsts.LOG_TAG, e.toString());
        } finally {
            try {
                if (input != null)
                    input.close();
                if (output != null)
                    output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resp;
    }

    /**
     * Returns a map with keys httpCode and respData instead of a bare string. With status 200 it
     * holds httpCode "200" and the body text. An error status is kept as httpCode; if no status
     * arrives it stays "-1". On any failure respData is overwritten with the null resp, so callers
     * see null rather than the empty default.
     */
    public  HashMap<String, String> postWithCode(String httpUrl, String postStr){
        HashMap<String, String> ret = new HashMap<>();
        ret.put("httpCode", "-1");
        ret.put("respData", "");
        String resp = null;
        BufferedInputStream input = null;
        OutputStream output = null;
        try {
            URL url = new URL(httpUrl);
            LogUtil.e(ConfigConsts.LOG_TAG, "url=" + httpUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(mConnectTimeout);
            con.setReadTimeout(mReadTimeout);

            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            con.setRequestProperty("accept", "application/json");

            con.setDoOutput(true);
            con.setDoInput(true);

            output = con.getOutputStream();
            output.write(postStr.getBytes());
            output.flush();
            // The code is read before the body, so an error status such as 500 is recorded even
            // though getInputStream then throws and respData stays null.
            ret.put("httpCode", String.valueOf(con.getResponseCode()));
            input = new BufferedInputStream(con.getInputStream());
            resp = readStream(input);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(ConfigConsts.LOG_TAG, e.toString());
        } finally {
            // Each stream is closed in its own try so a failure closing input still lets output be
            // closed; close errors are ignored without logging.
            try {
                if (input != null)
                    input.close();
            } catch (Exception e) {
            }
            try {
                if (output != null)
                    output.close();
            } catch (Exception e) {
            }
        }
        ret.put("respData", resp);
        return ret;
    }

    /**
     * Uploads the named file as the raw PUT body, sends token verbatim as the Authorization
     * header, and returns the HTTP status code, such as 200 or 403, or 0 if anything throws before
     * the status is read.
     */
    public int putFile(String urlStr, String token, String fileName) {
        int code = 0;
        HttpURLConnection con = null;
        OutputStream output = null;
        DataInputStream dataInput = null;
        try {
            URL url = new URL(urlStr);
            con = (HttpURLConnection) url.openConnection();

            con.setConnectTimeout(mConnectTimeout);
            con.setReadTimeout(mReadTimeout);

            con.setDoOutput(true);// 允许输出输出流
            con.setDoInput(true);
            con.setUseCaches(false);// 不允许使用缓存
            con.setRequestMethod("PUT");// 请求方式
            con.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
            con.setRequestProperty("Authorization", token);
            output =
                    new DataOutputStream(con.getOutputStream());

            // 文件输入
            File file = new File(fileName);
            dataInput = new DataInputStream(new FileInputStream(file));

            // Copies the file in 1024-byte chunks; a 2500-byte file goes out as writes of 1024,
            // 1024 and 452 bytes.
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int length;

            // 从文件读取数据至缓冲区
            while ((length = dataInput.read(buffer)) != -1) {
                //将资料写入 DataOutputStream 中
                output.write(buffer, 0, length);
            }

            dataInput.close();
            output.flush();
            // getResponseCode does not throw for 4xx or 5xx statuses, so those codes are returned
            // to the caller rather than 0.
            code = con.getResponseCode();
            LogUtil.i(ConfigConsts.LOG_TAG, "cos code:" + code);
            // Returning here still runs the finally block, which closes both streams again and
            // disconnects the connection.
            return code;
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "ERROR:" + e.toString());
        } finally {
            try {
                if (null != dataInput)
                    dataInput.close();
                if (null != output)
                    output.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // disconnect runs on every path once the connection was opened, releasing it even when
            // the upload failed.
            if (null != con)
                con.disconnect();
        }
        return code;
    }

    /**
     * Applies to requests started after this call; the value goes straight to setConnectTimeout,
     * where 0 means no timeout.
     */
    public void setmConnectTimeout(int mConnectTimeout) {
        this.mConnectTimeout = mConnectTimeout;
    }

    public void setmReadTimeout(int mReadTimeout) {
        this.mReadTimeout = mReadTimeout;
    }
}
