/*
 * Sends blocking HTTP GET and POST requests and downloads a URL to a file, using
 * HttpURLConnection. doGet and doPost read the whole reply body into memory and wrap it in a
 * Response. Any exception becomes a Response with status HTTP_STATE_CODE_IO_ERROR and the
 * exception text as content. The downloadFile overloads all reduce to the directory-plus-name
 * form. That form streams the body into a temporary file and renames it only after the transfer
 * completes. Each request opens its own connection, and its finally block always closes the
 * streams and disconnects it.
 */
package com.syrotro.gcloud.msdk.popup.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.LogAndStringUtil;

public class HttpUtils {

    public static final int HTTP_STATE_CODE_SUCC = 0;
    /**
     * Set as Response.status whenever any exception is thrown, so callers can tell a transport
     * failure from a real HTTP status code.
     */
    public static final int HTTP_STATE_CODE_IO_ERROR = -1;


    /**
     * status is either an HTTP response code or HTTP_STATE_CODE_IO_ERROR. content is the body
     * decoded with the platform default charset, or the exception text on failure.
     */
    public static class Response {

        public static final int HTTP_OK = 200;
        public int status;
        public String content;

        public Response(int status, String content) {
            this.status = status;
            this.content = content;
        }
    }

    /**
     * Sets only a connect timeout of 15 seconds, then reads the full body before reading the
     * status code. Statuses for which HttpURLConnection.getInputStream throws, such as 404, never
     * reach the return and come back as -1 with the exception text.
     */
    public static Response doGet(Uri uri) {
        HttpURLConnection connection = null;
        InputStream in = null;
        ByteArrayOutputStream baos = null;
        try {
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");
            in = connection.getInputStream();
            // Copies the body in 4 KB chunks. read returns -1 at end of stream, which ends the
            // loop, and it cannot return 0 here because the buffer is non-empty.
            byte[] buffer = new byte[4096];
            int read = 0;
            baos = new ByteArrayOutputStream();
            while ((read = in.read(buffer)) > 0) {
                baos.write(buffer, 0, read);
            }
            baos.flush();
            return new Response(connection.getResponseCode(), baos.toString());
        } catch (Exception e) {
            MSDKPopupLog.e("doGet failed: " + e.toString());
            return new Response(HTTP_STATE_CODE_IO_ERROR, e.toString());
        } finally {
            // Runs after the return value has been built, on both the success and the failure
            // path, so the caller always gets a Response even if cleanup fails.
            try {
                CloseableUtils.closeIO(in, baos);
            } catch (IOException e) {
                LogAndStringUtil.logError(e, new StringBuilder("doGet, closeIO failed: "));
            }
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    MSDKPopupLog.e("doGet, disconnect failed: " + e.toString());
                }
            }
        }
    }

    /**
     * Sends params as a UTF-8 JSON body and returns the reply the same way doGet does. Error
     * statuses that make getInputStream throw are reported as status -1.
     */
    public static Response doPost(Uri uri, String params) {
        HttpURLConnection connection = null;
        InputStream in = null;
        ByteArrayOutputStream baos = null;
        try {
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            // The explicit connect happens before getOutputStream, and the body must be written
            // before getInputStream is called, because that call waits for the server reply.
            connection.connect();

            Writer writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
            writer.write(params);
            try {
                // Closing the writer flushes the BufferedWriter into the request stream. Without
                // the close, the buffered body could stay unsent when the reply is requested.
                CloseableUtils.closeIO(writer);
            } catch (IOException e) {
                MSDKPopupLog.e("doPost, close writer failed: " + e.toString());
            }

            in = connection.getInputStream();
            byte[] buffer = new byte[4096];
            int read = 0;
            baos = new ByteArrayOutputStream();
            while ((read = in.read(buffer)) > 0) {
                baos.write(buffer, 0, read);
            }
            baos.flush();
            return new Response(connection.getResponseCode(), baos.toString());
        } catch (Exception e) {
            MSDKPopupLog.e("doPost failed: " + e.toString());
            return new Response(HTTP_STATE_CODE_IO_ERROR, e.toString());
        } finally {
            try {
                CloseableUtils.closeIO(in, baos);
            } catch (IOException e) {
                LogAndStringUtil.logError(e, new StringBuilder("doPost, closeIO failed: "));
            }
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    MSDKPopupLog.e("doPost, disconnect failed: " + e.toString());
                }
            }
        }
    }

    /**
     * Splits fullPath into directory and name through a File. For example, "/data/x/a.png" becomes
     * outDir "/data/x" and fileName "a.png".
     */
    public static boolean downloadFile(Uri link, String fullPath) {
        return downloadFile(link, new File(fullPath));
    }

    public static boolean downloadFile(Uri link, File file) {
        // getParent returns null for a bare name with no directory part. TextUtils.isEmpty treats
        // null as empty, so the three-argument overload rejects it.
        return downloadFile(link, file.getParent(), file.getName());
    }

    /**
     * Returns true only once the body has been fully written to a temporary file in outDir.
     * Returns false for a null link, an empty directory or name, a directory that cannot be
     * created, or any exception. The temporary file is then moved to outDir/fileName.
     */
    public static boolean downloadFile(Uri link, String outDir, String fileName) {
        if (link == null) {
            MSDKPopupLog.e("downloadFile failed: uri is null!");
            return false;
        }

        if (TextUtils.isEmpty(outDir)) {
            MSDKPopupLog.e("downloadFile failed: outDir is empty!");
            return false;
        }

        if (TextUtils.isEmpty(fileName)) {
            MSDKPopupLog.e("downloadFile failed: fileName is empty!");
            return false;
        }

        // Creates missing parent directories too. An existing directory is used as is.
        File dir = new File(outDir);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                MSDKPopupLog.e("downloadFile failed: can not mkdirs dir");
                return false;
            }
        }

        HttpURLConnection connection = null;
        InputStream in = null;
        FileOutputStream fos = null;
        File tmpFile = null;
        try {
            connection = (HttpURLConnection) new URL(link.toString()).openConnection();
            connection.setConnectTimeout(15000);
            in = connection.getInputStream();
            // Prefixing the current millisecond count keeps a partial download away from the final
            // name. Requests started in different milliseconds also get distinct names.
            tmpFile = new File(outDir, System.currentTimeMillis() + fileName);
            if (tmpFile.exists()) {
                tmpFile.delete();
            }

            if (!tmpFile.createNewFile()) {
                MSDKPopupLog.e("downloadFile failed: can not create tmpFile");
                return false;
            }

            fos = new FileOutputStream(tmpFile);
            int read = 0;
            byte[] bts = new byte[4096];
            while ((read = in.read(bts)) > 0) {
                fos.write(bts, 0, read);
            }
            fos.flush();
        } catch (Exception e) {
            MSDKPopupLog.e("downloadFile failed: " + e.toString());
            // tmpFile stays null if the exception came from opening the connection, so the partial
            // file is removed only when one was made.
            if (tmpFile != null && tmpFile.exists()) {
                tmpFile.delete();
            }
            return false;
        } finally {
            try {
                CloseableUtils.closeIO(in, fos);
            } catch (IOException e) {
                LogAndStringUtil.logError(e, new StringBuilder("closeIO failed: "));
            }
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    MSDKPopupLog.e("disconnect failed: " + e.toString());
                }
            }
        }

        // tmpFile is non-null here, because every path that leaves it null has already returned
        // from inside the try or catch.
        if (!tmpFile.exists()) {
            return false;
        }

        // A successful rename leaves nothing at the temporary path, so the delete that follows
        // removes the temporary file only when the rename did not happen.
        boolean renamed = tmpFile.renameTo(new File(outDir, fileName));
        tmpFile.delete();

        return renamed;
    }
}
