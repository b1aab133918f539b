/*
 * Static helpers turn Android objects into plain strings, lists and bytes: URI query strings
 * become JSON text or a Bundle, Bundle extras become JSON, and content URIs are read fully into
 * byte arrays. getDatasFromUri walks the direct children of a user-granted document tree. For each
 * file whose display name contains "guest", it reads the bytes with readParcelFile and returns
 * them Base64-encoded. Most failures are logged through MSDKLog and come back as empty or null
 * results instead of exceptions.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.bumptech.glide.c_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import common.UriHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonTools {
    public static Object getNull() {
        return null;
    }

    public static boolean isNull(Object obj) {
        return obj == null;
    }

    public static void addStringToArray(String str, ArrayList<String> array) {
        array.add(str);
    }

    public static ArrayList<String> getEmptyStringArray() {
        return new ArrayList<>();
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed; catching it
     * leaves packageInfo null, so the result is false. Flags 0 asks for no extra package details.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }

        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        return packageInfo != null;
    }

    public static String convertMapToString(Map<String, String> ret) {
        JSONObject jRet = new JSONObject(ret);
        return jRet.toString();
    }

    /**
     * A key with one value becomes a string and any other list becomes an array. For example,
     * "?a=1&b=2&b=3" gives {"a":"1","b":["2","3"]}. A null URI, a URI with no query or any
     * exception yields "{}".
     */
    public static String parseUriQuery2Json(Uri uri) {
        if (uri == null) {
            return "{}";
        }

        try {
            // getQuery is null when the URI has no '?', and isEmpty covers both null and "".
            if (TextUtils.isEmpty(uri.getQuery())) {
                return "{}";
            }

            JSONObject jsonObject = new JSONObject();
            Set<String> queryParams = uri.getQueryParameterNames();
            for (String key : queryParams) {
                List<String> valueList = uri.getQueryParameters(key);
                if (valueList.size() == 1) {
                    jsonObject.put(key, valueList.get(0));
                } else {
                    JSONArray jsonArray = new JSONArray();
                    for (String value : valueList) {
                        jsonArray.put(value);
                    }

                    jsonObject.put(key, jsonArray);
                }
            }

            return jsonObject.toString();
        } catch (Exception ex) {
            MSDKLog.e("", "parseUriQuery2Json error: " + ex.getMessage());
        }
        return "{}";
    }

    /**
     * This follows the same rules as parseUriQuery2Json but fills a Bundle, and keys whose value
     * list is null or empty are skipped. The returned Bundle is never null. If an exception
     * happens partway, the keys already copied stay in it.
     */
    public static Bundle parseUriQuery2Bundle(Uri uri) {
        Bundle bundle = new Bundle();
        if (uri == null) {
            return bundle;
        }

        try {
            if (TextUtils.isEmpty(uri.getQuery())) {
                MSDKLog.e("", "url has no params");
                return bundle;
            }

            Set<String> queryParams = uri.getQueryParameterNames();
            for (String key : queryParams) {
                List<String> valueList = uri.getQueryParameters(key);
                if (valueList == null || valueList.isEmpty()) {
                    continue;
                }

                if (valueList.size() == 1) {
                    bundle.putString(key, valueList.get(0));
                } else {
                    // The values are copied into a new ArrayList because putStringArrayList takes
                    // an ArrayList, not any List.
                    bundle.putStringArrayList(key, new ArrayList<String>(valueList));
                }
            }

            return bundle;
        } catch (Exception ex) {
            MSDKLog.e("", ex.getMessage());
        }
        return bundle;
    }

    /**
     * intent must not be null. When it has no extras, getExtras returns null and bundleToJson
     * gives "{}".
     */
    public static String getIntentExtra(Intent intent) {
        Bundle extras = intent.getExtras();
        return bundleToJson(extras);
    }

    /**
     * Each value is passed to JSONObject as it is stored in the Bundle. A key whose put throws
     * JSONException is logged and left out, and the other keys are still written.
     */
    public static String bundleToJson(Bundle rawBundle) {
        JSONObject json = new JSONObject();
        if (rawBundle != null) {
            for (String key : rawBundle.keySet()) {
                try {
                    json.put(key, rawBundle.get(key));
                } catch (JSONException e) {
                    MSDKLog.e("", "bundleToJson with error: " + e.getMessage());
                }
            }
        }
        return json.toString();
    }

    /**
     * The URI is opened read-only and copied in 8192-byte chunks; a 20000-byte file is read as
     * 8192, 8192 and 3616 bytes. The result is null for null arguments or any failure, and may be
     * an empty array for an empty file.
     */
    public static byte[] readParcelFile(Context context, Uri fileUri) {
        if (context == null || fileUri == null) {
            return null;
        }

        ParcelFileDescriptor.AutoCloseInputStream is = null;
        byte[] buffer = null;
        try {
            ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(fileUri, "r");
            is = new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int readSize;
            while ((readSize = is.read(chunk)) != -1) {
                bos.write(chunk, 0, readSize);
            }
            buffer = bos.toByteArray();

            parcelFileDescriptor.close();
        } catch (Exception e) {
            MSDKLog.e("", e.getMessage());
            // Resetting to null means a failure after toByteArray, such as while closing the
            // descriptor, still returns null rather than the data already read.
            buffer = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    MSDKLog.e("", ex.getMessage());
                }
            }
        }

        return buffer;
    }

    /**
     * sAuthorizedUri is expected to be a tree URI granted through the document tree picker. Only
     * the tree root's direct children are examined; subfolders are not entered. Results follow the
     * order the children query returns.
     */
    public static ArrayList<String> getDatasFromUri(Context context, String sAuthorizedUri) {
        ArrayList<String> results = new ArrayList<>();

        Uri authorizedUri = Uri.parse(sAuthorizedUri);

        // The tree URI is first turned into a document URI for the tree's root document, which the
        // children URI below is built from.
        Uri rootUri = DocumentsContract.buildDocumentUriUsingTree(authorizedUri, DocumentsContract.getTreeDocumentId(authorizedUri));
        //list children
        ContentResolver cr = context.getContentResolver();
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(rootUri, DocumentsContract.getDocumentId(rootUri));

        ArrayList<Uri> childrenUri2 = new ArrayList<>();
        Cursor c = null;
        try {
            // Only the document ID column is requested. A failed query is logged and leaves
            // childrenUri2 with whatever was collected, possibly nothing.
            c = cr.query(childrenUri, new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null);
            while (c.moveToNext()) {
                final String documentId = c.getString(0);
                final Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(rootUri, documentId);
                childrenUri2.add(documentUri);
            }
        } catch (Exception e) {
            Log.w("DocumentFile", "Failed query: " + e);
        } finally {
            if (c != null) {
                try {
                    // A RuntimeException from closing the cursor is passed on, and any other
                    // exception from close is ignored.
                    c.close();
                } catch (RuntimeException rethrown) {
                    throw rethrown;
                } catch (Exception ignored) {
                }
            }
        }


        Uri[] childrenArray = childrenUri2.toArray(new Uri[childrenUri2.size()]);
        int uriLen = childrenArray.length;
        UriHolder[] fileBuffer = new UriHolder[uriLen];
        for (int n = 0; n < childrenArray.length; n++) {
            // Each child is paired with the context in a UriHolder; the loop below casts context
            // and uri back out of it.
            fileBuffer[n] = new UriHolder(27, context, childrenArray[n]);
        }

        for (int n = 0; n < uriLen; n++) {
            UriHolder file = fileBuffer[n];
            Context fileContext = (Context) file.context;
            Uri fileUri = (Uri) file.uri;

            // Children whose display name lookup gives null are skipped.
            String sFileName = c_2.q(fileContext, fileUri, "_display_name");
            if (sFileName == null) {
                continue;
            }

            String mimeType = c_2.q(fileContext, fileUri, "mime_type");
            // Folders, marked by the standard directory MIME type, are skipped, as are entries
            // with no MIME type.
            if ("vnd.android.document/directory".equals(mimeType) ||
                    TextUtils.isEmpty(mimeType)) {
                continue;
            }

            String displayName = c_2.q(fileContext, fileUri, "_display_name");
            // guest数据文件关键字
            String kDataDocumentName = "guest";
            // This is a case-sensitive substring test: "guest.dat" and "myguest" match, but
            // "Guest.dat" does not.
            if (displayName.contains(kDataDocumentName)) {
                MSDKLog.d("", "found guest file:" + fileUri.toString());

                // 读取文件数据
                byte[] fileData = CommonTools.readParcelFile(context, fileUri);
                // Unreadable or empty files add nothing. The DEFAULT flag wraps long output with
                // line breaks and ends it with a newline.
                if (fileData != null && fileData.length > 0) {
                    results.add(Base64.encodeToString(fileData, Base64.DEFAULT));
                }
            }
        }

        return results;
    }
}
