/*
 * Answers pre-download questions for one channel by calling a content provider through URIs given
 * at construction. Each provider method first checks that its own URI string is set. It then
 * acquires an unstable client on providerUri, runs a query or a delete, and closes the cursor and
 * client in finally. Any failure collapses to a fixed fallback, false or "none", instead of
 * throwing. The notification setters ignore their input, so an instance holds no mutable state.
 */
package com.belmeno.mgpa.gradish;

import android.content.ContentProviderClient;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.CloserUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import java.util.List;

public class CommonFileMover implements ChannelProber {
    public static final String TAG = CloudConstants.APP_PREFIX + "-CommonFileMover";
    public final String preDownloadUri;
    public final String channel;
    public final String supportUri;
    public final String providerUri;
    public final String deleteUri;

    public CommonFileMover(String channel, String providerUri, String supportPreDownloadUri, String preDownloadUri, String deleteUri) {
        this.channel = channel;
        this.providerUri = providerUri;
        this.supportUri = supportPreDownloadUri;
        this.preDownloadUri = preDownloadUri;
        this.deleteUri = deleteUri;
    }

    public void onPreDownloadDone(String md5, boolean success, String errMsg) {
        // do nothing
    }

    public void setSupportsPreDownload(boolean supports) {
        // do nothing
    }

    public void setCancelled(boolean flag) {
        // do nothing
    }

    @Override
    public String getChannel() {
        return channel;
    }

    @Override
    public boolean isSupportPreDownload() {
        // Without a support URI the channel counts as not supporting pre-download, and no provider
        // is contacted.
        if (StringUtil.isEmpty(supportUri)) {
            return false;
        }
        Cursor cursor = null;
        ContentProviderClient unstableClient = null;
        try {
            unstableClient = acquireClient();
            if (unstableClient == null) {
                LogUtil.d(TAG, "[isSupportPreDownload]: unstableClient get null. in channel: " + channel);
                return false;
            }
            // Only the first column of the first row is read; a value of 1 means supported, while
            // any other value or an empty cursor falls through to false.
            cursor = unstableClient.query(Uri.parse(supportUri), null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                boolean supportPreDownload = cursor.getInt(0) == 1;
                LogUtil.d(TAG, "[isSupportPreDownload]: in channel: " + channel + " res: " + supportPreDownload);
                return supportPreDownload;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloserUtil.close(cursor);
            CloserUtil.close(unstableClient);
        }
        return false;
    }

    @Override
    public String probeFile(String md5, String url) {
        LogUtil.d(TAG, "[getPreDownloadFilePath]: fileName: " + url + " channel: " + channel);
        // The string "none" is the not-found result on every failure path, so callers must compare
        // against it rather than against null.
        if (StringUtil.isEmpty(preDownloadUri)) {
            return "none";
        }
        ContentProviderClient unstableClient = null;
        Cursor cursor = null;
        try {
            unstableClient = acquireClient();
            if (unstableClient == null) {
                return "none";
            }
            // The md5 is appended to the configured URI as a single md5 query parameter for the
            // provider to filter on.
            Uri queryContent = Uri.parse(preDownloadUri).buildUpon().appendQueryParameter("md5", md5).build();
            cursor = unstableClient.query(queryContent, null, null, null, null);
            if (cursor == null) {
                return "none";
            }
            int md5Index = cursor.getColumnIndex("md5");
            int fileUriIndex = cursor.getColumnIndex("fileUri");
            int stateIndex = cursor.getColumnIndex("state");
            // A provider missing any of the three columns yields "none" instead of failing later
            // in getString or getInt.
            if (md5Index < 0 || fileUriIndex < 0 || stateIndex < 0) {
                return "none";
            }
            while (cursor.moveToNext()) {
                String fileMd5 = cursor.getString(md5Index);
                String fileUri = cursor.getString(fileUriIndex);
                int state = cursor.getInt(stateIndex);
                LogUtil.d(TAG, "[getPreDownloadFilePath]: " + " in channel: " + channel + " fileName: " + url + " fileUri: " + fileUri + " state: " + state);
                // Each row is rechecked case-insensitively against md5, e.g. "AB12" matches
                // "ab12", and the first row with state 2 and a non-empty fileUri wins. A null md5
                // would throw here only once a row exists, and the catch then returns "none".
                if (md5.equalsIgnoreCase(fileMd5) && state == 2 && !TextUtils.isEmpty(fileUri)) {
                    return fileUri;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloserUtil.close(cursor);
            CloserUtil.close(unstableClient);
        }
        return "none";
    }

    /**
     * Returns null when no provider URI is set or when the resolver finds no matching provider;
     * callers treat null as a soft failure and must close any non-null client.
     */
    private ContentProviderClient acquireClient() {
        if (StringUtil.isEmpty(providerUri)) {
            return null;
        }
        Uri providerU = Uri.parse(providerUri);
        return AppUtil.getAppContext().getContentResolver().acquireUnstableContentProviderClient(providerU);
    }

    public boolean deleteFiles(List paths) {
        if (StringUtil.isEmpty(deleteUri)) {
            return false;
        }
        ContentProviderClient unstableClient = null;
        try {
            unstableClient = acquireClient();
            if (unstableClient == null) {
                return false;
            }
            Uri deleteFilesUri = Uri.parse(deleteUri);
            Uri.Builder builder = deleteFilesUri.buildUpon();
            // Each path becomes a repeated file parameter, so paths a and b give file=a&file=b; an
            // empty list still issues a delete with no file parameters.
            for (String path : (List<String>) paths) {
                builder.appendQueryParameter("file", path);
            }
            deleteFilesUri = builder.build();
            // The returned row count is ignored, so true only means the call did not throw; a
            // non-String element fails the cast and the method returns false.
            unstableClient.delete(deleteFilesUri, null, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            CloserUtil.close(unstableClient);
        }
    }

    public static CommonFileMover fromConfig(ProbeConfig.PreDownloadConfig config) {
        // The config's supportUri goes to the supportPreDownloadUri parameter, which comes before
        // preDownloadUri, so the argument order differs from the field order.
        return new CommonFileMover(config.channel, config.providerUri, config.supportUri, config.preDownloadUri, config.deleteUri);
    }
}
