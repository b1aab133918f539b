/*
 * Implements ChannelProber by talking to an external preload content provider through content
 * URIs. Each provider-backed method acquires an unstable provider client, runs one query or
 * delete, and closes the cursor and client in finally, so no client is held between calls.
 * isPreloadSupported reads a support flag. queryFileUri looks up a file URI for an md5 through the
 * list query. clearPreloadData deletes finished or unfinished entries unless a lock file exists in
 * the pre-download directory. Failures are printed and reported as false or the string "none".
 */
package com.belmeno.mgpa.gradish;

import android.content.ContentProviderClient;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.CloserUtil;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;
import com.belmeno.mgpa.toolkit.util.FileUtil;
import com.belmeno.mgpa.toolkit.util.SdkUtil;

import java.io.File;
import java.util.List;

public class PreloadProvider implements ChannelProber {

    /**
     * An unstable client means a crash in the provider's process surfaces as an exception here
     * instead of killing this process. The call returns null when no provider is registered for
     * the authority.
     */
    private ContentProviderClient acquireProviderClient() {
        Uri dataUri = Uri.parse("content://com.xiaomi.gamecenter.preload/");
        return AppUtil.getAppContext().getContentResolver().acquireUnstableContentProviderClient(dataUri);
    }

    public boolean isSupported(List list) {
        return false;
    }

    @Override
    public String getChannel() {
        // The manufacturer is returned in lower case, so "ABC" becomes "abc".
        return DeviceUtil.getProductManufacture().toLowerCase();
    }

    @Override
    public boolean isSupportPreDownload() {
        ContentProviderClient mClient = null;
        Cursor cursor = null;
        boolean isSupported = false;
        try {
            mClient = acquireProviderClient();
            if (mClient == null) {
                // No provider means preload is unsupported; the finally block still runs on this
                // return.
                return false;
            }
            cursor = mClient.query(Uri.parse("content://com.xiaomi.gamecenter.preload/game_source?query=support"),
                    null, null, null, null);
            // Only the first column of the first row is read, and any value other than 2 counts as
            // supported. A null or empty cursor falls through to false.
            if (cursor != null && cursor.moveToFirst()) {
                isSupported = 2 != cursor.getInt(0);
                return isSupported;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloserUtil.close(cursor);
            CloserUtil.close(mClient);
        }
        // This is reached on an exception or on a null or empty cursor.
        return false;
    }

    @Override
    public String probeFile(String md5, String req) {
        ContentProviderClient client = null;
        Cursor cursor = null;
        try {
            client = acquireProviderClient();
            if (client == null) {
                return "none";
            }
            // The md5 is added as an extra query parameter, so the provider receives query=list
            // plus md5=<md5>.
            cursor = client.query(Uri.parse("content://com.xiaomi.gamecenter.preload/game_source?query=list")
                            .buildUpon().appendQueryParameter("md5", md5).build(),
                    null, null, null, null);
            if (cursor != null) {
                int indexMd5 = cursor.getColumnIndex("md5");
                int indexFileUri = cursor.getColumnIndex("fileUri");
                int indexState = cursor.getColumnIndex("state");
                // All three columns must exist; if any is missing the result is "none" and no row
                // is read.
                if (indexMd5 >= 0 && indexFileUri >= 0 && indexState >= 0) {
                    while (cursor.moveToNext()) {
                        String rMd5 = cursor.getString(indexMd5);
                        String rUri = cursor.getString(indexFileUri);
                        int rState = cursor.getInt(indexState);
                        // The first row wins if its md5 matches ignoring case, its state is 2 and
                        // its fileUri is non-empty; rows that fail any test are skipped. With a
                        // null md5 the method still ends with "none", either through the catch or
                        // because no row is returned.
                        if (md5.equalsIgnoreCase(rMd5) && rState == 2 && !TextUtils.isEmpty(rUri)) {
                            return rUri;
                        }
                    }
                } else {
                    return "none";
                }
            } else {
                return "none";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloserUtil.close(cursor);
            CloserUtil.close(client);
        }
        // This is also the result when no row matches or any exception occurs.
        return "none";
    }

    public void setPreloadEnabled(boolean enable) {
    }

    public void notifyGameState(String packageName, boolean running, String path) {
    }

    public void clearPreloadData(boolean force) {
        ContentProviderClient client = null;
        try {
            String preDownloadDir = SdkUtil.getPreDownloadDir();
            // A noDeletePD.tmp file in the pre-download directory blocks all clearing, whatever
            // force says.
            File lockedFile = new File(preDownloadDir + File.separator + "noDeletePD.tmp");
            if (FileUtil.isFileExsits(lockedFile)) {
                return;
            }
            client = acquireProviderClient();
            // force=true sends finished=true and force=false sends finished=false in the delete
            // URI; what that removes is up to the provider.
            client.delete(Uri.parse(force ? "content://com.xiaomi.gamecenter.preload/game_source?finished=true" :
                    "content://com.xiaomi.gamecenter.preload/game_source?finished=false"), null, null);
        } catch (Exception e) {
            // Any failure is printed and ignored, since the method has no result to report it.
            e.printStackTrace();
        } finally {
            CloserUtil.close(client);
        }
    }
}
