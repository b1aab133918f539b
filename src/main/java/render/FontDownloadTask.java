/*
 * Downloads a font file into the cache font directory in the background, then registers it with
 * FontManager and reports the result to native code. doInBackground runs on a worker thread and
 * only writes the file. onPostExecute runs on the main thread and judges success by whether the
 * file now exists. loadFont starts this task only when the font is not already cached.
 */
package render;

import android.graphics.Typeface;
import android.os.AsyncTask;

import androidx.recyclerview.widget.j0_2;
import app.util.CommonUtils;

import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.PxEmbedMgr;
import com.pelronix.embedded.PxLog;

import unnamed.LogAndStringUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public final class FontDownloadTask extends AsyncTask<String, String, String> {
    public String url;
    public String fileName;
    public String family;
    public j0_2 callback;

    public static String getFontDir() {
        StringBuilder builder = new StringBuilder().append(PxEmbedMgr.GetCachePath());
        String separator = File.separator;
        return LogAndStringUtil.appendAndGet(builder, separator, "font", separator);
    }

    @Override
    public final String doInBackground(String... f_url) {
        URLConnection conection = null;
        InputStream input = null;
        OutputStream output = null;
        try {
            this.url = f_url[0];
            String[] parts = this.url.split("/");
            URL url = new URL(this.url);
            conection = url.openConnection();
            conection.connect();
            int lenghtOfFile = conection.getContentLength();
            input = new BufferedInputStream(url.openStream(), 8192);
            this.fileName = parts[parts.length - 1];
            String fileFontDirPath = getFontDir();
            File fileFontDir = new File(fileFontDirPath);
            if (!fileFontDir.exists())
                fileFontDir.mkdir();
            output = new FileOutputStream(fileFontDirPath + this.fileName);
            byte[] data = new byte[1024];
            long total = 0L;
            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                publishProgress(new String[]{"Progress: " + (int) (total * 100L / lenghtOfFile)});
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();
        } catch (Exception e) {
            PxLog.Error("RemoteFileDownloadTask err: " + e.getMessage());
            CommonUtils.closeQuietly(output);
            if (this.fileName != null)
                new File(getFontDir() + this.fileName).delete();
        } finally {
            CommonUtils.closeQuietly(input);
            CommonUtils.closeQuietly(output);
            if (conection instanceof HttpURLConnection)
                ((HttpURLConnection) conection).disconnect();
        }

        return null;
    }

    @Override
    public final void onPostExecute(String paramString) {
        j0_2 params = this.callback;
        super.onPostExecute(paramString);

        try {
            if ((new File(getFontDir() + this.fileName)).exists()) {
                Typeface tf = Typeface.createFromFile(getFontDir() + this.fileName);
                FontManager.registerTypeface(this.family, tf);
                if (params != null) {
                    PxEmbedNative.nativeFontRegister(params.a, params.b, true);
                    return;
                }
            } else if (params != null) {
                PxEmbedNative.nativeFontRegister(params.a, params.b, false);
            }
        } catch (Exception e) {
            PxLog.Error("createFromFile err: " + e.getMessage());
            if (params != null)
                PxEmbedNative.nativeFontRegister(params.a, params.b, false);
        }

    }
}
