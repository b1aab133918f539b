/*
 * Static helpers shared across the SDK's Java side. They read channel and tracker data from the
 * installed APK, wrap config and JSON lookups with fallbacks, report logs, run HTTP GETs on worker
 * threads, and load, scale and save bitmaps. Most methods are independent and fail soft: they log
 * and return a default such as "", 0, -1 or "00000000" instead of throwing. The two that share
 * state are queryBitmap and httpGet. queryBitmap hands URL paths to httpGet, and a flag array
 * shared with the network callbacks decides when the collected map is delivered. createSequenceId
 * keeps a process-wide counter.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.LocaleList;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.report.MSDKReport;
import com.syrotro.gcloud.msdk.api.tools.MSDKTools;
import com.syrotro.gcloud.msdk.core.MSDKInnerCallback;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.common.MSDKFile;
import com.syrotro.gcloud.msdk.pelronix.core.tools.apkchannel.v1.ApkExternalInfoTool;
import com.syrotro.gcloud.msdk.pelronix.core.tools.apkchannel.v2.ApkChannelTool;
import com.syrotro.gcloud.msdk.tools.MSDKDeviceInfo;
import com.syrotro.gcloud.msdk.tools.Trace;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共工具类
 */
public class IT {

    /**
     * http timeout label
     */
    protected static final String LABEL_HTTP_TIMEOUT = "MSDK_HTTP_TIMEOUT";
    /**
     * Milliseconds, used for both the connect and read timeouts in httpGet when LABEL_HTTP_TIMEOUT
     * is not configured.
     */
    protected static final int DEFAULT_TIME_OUT = 15 * 1000;


    /**
     * Adds no members of its own, so callers reach MetaDataUtils' static helpers as IT.Meta.
     */
    public static class Meta extends MetaDataUtils {}

    /** seqId 自增序号 */
    private static int seqIdPrimaryIndex = 0;

    /**
     * 创建自增seqId, 结构为gameId-uuid-ms-index
     */
    public static String createSequenceId() {
        // The game id becomes the first dash-separated part; if it is not configured the result
        // starts with "-".
        String gameId = MSDKPIXINI.getValue("MSDK_GAME_ID", "");
        String uuid = UUID.randomUUID().toString();
        long timeStamp = System.currentTimeMillis();
        // The counter wraps once it reaches 420,000,000, so the index part stays below that bound.
        // The random UUID and the timestamp keep ids distinct across the wrap.
        if(seqIdPrimaryIndex >= 4200 * 100000) {
            seqIdPrimaryIndex = 0;
        }
        // The first id after process start or after a wrap carries index 1, not 0.
        seqIdPrimaryIndex ++;
        return String.format("%s-%s-%d-%d", gameId, uuid, timeStamp, seqIdPrimaryIndex);
    }

    /**
     * 获取AdjustTrackerToken
     */
    public static String getAdjustTrackerToken() {
        String comment = null;
        // The path of the installed APK is read for both signing modes; a null activity here
        // throws before the try block.
        String apkFilePath = MSDKPlatform.getActivity().getPackageCodePath();
        try {
            //新工具、新接入方式，读写V2签名
            boolean V2SigningEnabled = getConfig("MSDK_V2_SIGN_ENABLE", true);
            // The config key defaults to true, so the V2 reader is used unless a config explicitly
            // disables it.
            if (V2SigningEnabled) {
                MSDKLog.d("", "V2SigningEnabled: " + V2SigningEnabled);
                comment = ApkChannelTool.readAdjustTrackerToken(apkFilePath);
            } else {
                //旧工具、进入V2签名前的接入方式，或者V2签名前的游戏，读写V1签名
                MSDKLog.d("", "V2SigningEnabled: " + V2SigningEnabled);
                File apkFile = new File(apkFilePath);
                // The V1 path reads from a File object, while the V2 reader takes the path string.
                comment = ApkExternalInfoTool.readAdjustTrackerToken(apkFile);
            }
            MSDKLog.d("", "Comment: " + comment);
        } catch (IOException e) {
            e.printStackTrace();
            MSDKLog.d("", "Read apk file for adjust tracker token error");
        }
        // Null and "" are both normalised to "", so callers never receive null.
        if (isNonEmpty(comment)) {
            return comment;
        } else {
            MSDKLog.d("", "nothing read from apk, so return empty");
            return "";
        }
    }

    /**
     * 从APK中读取渠道号，读取失败时返回00000000
     *
     * @return channelID
     */
    public static String getConfigChannelID(String logTag, boolean v3SigningEnabled, boolean v2SigningEnabled ) {
        String comment = null;
        // A null activity fails here, outside the try block, so it is not turned into the default
        // channel.
        String apkFilePath = MSDKPlatform.getActivity().getPackageCodePath();
        try {
            /*渠道read*/
            if (v3SigningEnabled) {
                /*V3签名的读写渠道模式*/
                MSDKLog.d(logTag, "V3 Signing Enabled : " + v3SigningEnabled);
                comment = ApkChannelTool.readChannel(apkFilePath);

            } else if (v2SigningEnabled) {
                /*V2签名的读写渠道模式*/
                MSDKLog.d(logTag, "V2 Signing Enabled : " + v2SigningEnabled);
                comment = ApkChannelTool.readChannel(apkFilePath);

            } else {
                /*V1签名的读写渠道模式*/
                MSDKLog.d(logTag, "V3 and V2 Signing Enabled : " + v3SigningEnabled);
                File apkFile = new File(apkFilePath);
                comment = ApkExternalInfoTool.readChannelId(apkFile);
            }
            MSDKLog.d(logTag, "APK comment : " + comment);
        } catch (IOException e) {
            MSDKLog.e(logTag, "getConfigChannelID with error : " + e.getMessage());
            MSDKLog.d(logTag, "Read apk file for channelId Error");
        }

        // An empty or unreadable channel yields the fixed default, so callers always get a
        // non-empty string.
        if (!TextUtils.isEmpty(comment)) {
            return comment;
        } else {
            MSDKLog.d(logTag, "nothing read from apk, so return 00000000");
            return "00000000";
        }
    }

    /**
     * 获取当前应用包名
     */
    public static String getAppName(Context context) {
        if (context != null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                // The package name is taken from the PackageInfo the system returns for the
                // context's own package. It therefore matches context.getPackageName() when the
                // lookup succeeds.
                PackageInfo packageInfo = packageManager.getPackageInfo(
                        context.getPackageName(), 0);
                return packageInfo.packageName;
            } catch (Exception e) {
                // Any failure, including a missing package, is logged and yields "" rather than
                // propagating.
                MSDKLog.e("", e.getMessage());
            }
        }
        return "";
    }

    public static String getConfig(String key, String defaultValue) {
        return MSDKTools.getConfig(key, defaultValue);
    }

    public static boolean getConfig(String key, boolean defaultValue) {
        return MSDKTools.getConfig(key, defaultValue);
    }

    public static int getConfig(String key, int defaultValue) {
        return MSDKTools.getConfig(key, defaultValue);
    }

    public static long getConfig(String key, long defaultValue) {
        return MSDKTools.getConfig(key, defaultValue);
    }

    public static boolean getDebugConfig(String key, boolean defaultValue) {
        return MSDKPIXINI.getDebugConfig(key, defaultValue);
    }

    public static boolean isDebug() {
        return MSDKPIXINI.isDebug();
    }

    /**
     * 判断配置项（逗号分隔的列表）中是否包含指定值，忽略大小写
     */
    public static boolean isInConfigList(String value, String configKey) {
        // An unset key gives "", which splits to a single empty item. An empty value therefore
        // matches an unset list, while a null value never matches. Example: config " a, B " and
        // value "b" gives true after trimming.
        String[] items = getConfig(configKey, "").split(",");
        for (String item : items) {
            if (item.trim().equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    public static void reportLog(String tag, String level, String info) {
        // The Trace instance supplies the clazzName, methodName and lineNum sent with the report;
        // the three ret fields are sent as null.
        Trace trace = new Trace();
        MSDKReport.reportNative(tag,null,null,null,
                            trace.clazzName,trace.methodName,
                            trace.lineNum, level,info);
    }

    public static void reportPlugin(String retMethodName, String retCode, String retMsg, String level, String info) {
        Trace trace = new Trace();
        // trace.clazzName fills both the ret class slot and the caller class slot, while the ret
        // method, code and message come from the arguments.
        MSDKReport.reportNative(trace.clazzName,retMethodName,retCode,retMsg,
                                trace.clazzName,trace.methodName,
                                trace.lineNum, level,info);
    }

    public static void reportNative(String retClazzName, String retMethodName, String retCode, String retMsg, String clazzName, String methodName,
                             int lineNum, String level, String info) {
        // Straight pass-through; unlike reportLog and reportPlugin, the caller supplies all
        // location fields itself.
        MSDKReport.reportNative(retClazzName,retMethodName, retCode,retMsg,
                clazzName,methodName,lineNum,level,info);
    }

    /**
     * 获取IMEI
     */
    @SuppressLint("MissingPermission")
    public static String getIMEI(Context context) {
        String deviceId = MSDKDeviceInfo.getDeviceId(context);
        // Null and two fixed device ids are treated as unusable and mapped to "". Callers can test
        // for emptiness instead of comparing placeholders.
        if (deviceId != null
                && !deviceId.equals("000000000000000")
                && !deviceId.equals("012345678912345")) {
            return deviceId;
        }
        return "";
    }

    /**
     * 获取AndroidId
     */
    public static String getAndroidId(Context context) {
        return MSDKDeviceInfo.getAndroidId(context);
    }


    /**
     * 根据Key读取Value
     */
    public static boolean getJsonBoolean(String jsonString, String key) {
        boolean value = false;
        // Null or "" input returns false without attempting to parse.
        if (isEmpty(jsonString)) {
            return value;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                if (jsonObject.has(key)) {
                    // A value that is present but not coercible to boolean throws JSONException,
                    // so the result stays false.
                    value = jsonObject.getBoolean(key);
                }

            } catch (JSONException e) {
                // Malformed JSON is logged at error level here, while the defaulted overloads
                // below log it at debug level.
                MSDKLog.e("", e.getMessage());
            }
        }
        return value;
    }

    /**
     * Same lookup as above, but the caller's default is returned for empty input, a missing key,
     * malformed JSON or an uncoercible value.
     */
    public static boolean getJsonBoolean(String jsonString, String key, boolean defaultValue) {
        boolean value = defaultValue;
        if (isEmpty(jsonString)) {
            return value;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                if (jsonObject.has(key)) {
                    value = jsonObject.getBoolean(key);
                }

            } catch (JSONException e) {
                MSDKLog.d("", e.getMessage());
            }
        }
        return value;
    }

    public static int getJsonInt(String jsonString, String key) {
        // -1 is the fallback for empty input, a missing key, or a parse or type failure.
        return getJsonInt(jsonString, key, -1);
    }

    public static int getJsonInt(String jsonString, String key, int defaultValue) {
        int value = defaultValue;
        if (isEmpty(jsonString)) {
            return value;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                if (jsonObject.has(key)) {
                    // getInt coerces numeric values and numeric strings, so "12" and 12.7 both
                    // yield an int. Non-numeric values throw and keep the default.
                    value = jsonObject.getInt(key);
                }

            } catch (JSONException e) {
                MSDKLog.d("", e.getMessage());
            }
        }
        return value;
    }

    public static long getJsonLong(String jsonString, String key, long defaultValue) {
        long value = defaultValue;
        if (isEmpty(jsonString)) {
            return value;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                if (jsonObject.has(key)) {
                    // Same coercion rules as getJsonInt, but widened to long so large ids are not
                    // truncated.
                    value = jsonObject.getLong(key);
                }

            } catch (JSONException e) {
                MSDKLog.d("", e.getMessage());
            }
        }
        return value;
    }

    /**
     * 根据Key读取Value
     */
    public static String getJsonString(String jsonString, String key) {
        // Returns "" rather than null whenever the key is absent or the JSON cannot be parsed.
        String value = "";
        if (isEmpty(jsonString)) {
            return value;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                if (jsonObject.has(key)) {
                    // getString converts non-string values to their text form, so a numeric 5
                    // comes back as "5".
                    value = jsonObject.getString(key);
                }

            } catch (JSONException e) {
                MSDKLog.e("", e.getMessage());
            }
        }
        return value;
    }


    public static String getJsonString(String jsonString, String key, String defaultValue) {
        // The caller's default is kept on empty input, a missing key or malformed JSON.
        String value = defaultValue;
        if (isEmpty(jsonString)) {
            return value;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                if (jsonObject.has(key)) {
                    value = jsonObject.getString(key);
                }

            } catch (JSONException e) {
                MSDKLog.d("", e.getMessage());
            }
        }
        return value;
    }

    /**
     * 将Bundle转换为Json字符串
     */
    public static String bundleToJson(Bundle extInfo)  {
        // A null Bundle produces "{}".
        JSONObject ext = new JSONObject();
        if (extInfo != null) {
            for (String key : extInfo.keySet()) {
                try {
                    // Each Bundle value is inserted as the raw object. A key whose put throws
                    // JSONException is logged and skipped, and the remaining keys are still
                    // copied.
                    ext.put(key, extInfo.get(key));
                } catch (JSONException e) {
                    MSDKLog.e("", e.getMessage());
                }
            }
        }
        return ext.toString();
    }

    /**
     * 进行http请求
     */
    public static void httpGet(final String urlString,  MSDKInnerCallback<byte[]> callback) {

        final MSDKInnerCallback<byte[]> innerCallback = callback;

        // Every call starts its own thread, so the callback always runs on that worker thread and
        // never on the caller's thread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    MSDKLog.d("", "MSDK httpGet url: " + urlString);
                    URL url = new URL(urlString);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    // The timeout is stored as a string, defaulting to "15000", and the same value
                    // is applied to both the connect and the read timeout.
                    String currentTimeOutMs = getConfig(LABEL_HTTP_TIMEOUT, Integer.toString(DEFAULT_TIME_OUT));
                    conn.setConnectTimeout(Integer.parseInt(currentTimeOutMs));
                    conn.setReadTimeout(Integer.parseInt(currentTimeOutMs));
                    conn.connect();
                    /** 处理响应 */
                    int responseCode = conn.getResponseCode(); //获取返回码
                    // Only status 200 counts as success; any other status reports null through
                    // onNotify rather than through onResult.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        MSDKLog.d("", "MSDK HTTP responseCode: " + responseCode + ", url: " + url);
                        InputStream in = conn.getInputStream(); //获取输入流
                        byte[] temp = new byte[1024];
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        int bytesRead = 0;
                        // The body is copied in 1 KB chunks until read returns -1, then delivered
                        // as one array.
                        try {
                            while ((bytesRead = in.read(temp)) != -1) {
                                bos.write(temp, 0, bytesRead);
                            }
                        } finally {
                            in.close();
                            conn.disconnect();
                        }
                        bos.close();
                        byte[] datas = bos.toByteArray();

                        innerCallback.onNotify(datas);
                    } else {
                        MSDKLog.d("", "MSDK HTTP return host error responseCode: " + responseCode + ", url: " + url);
                        innerCallback.onNotify(null);
                    }
                } catch (SocketTimeoutException exception) { //连接超时
                    MSDKLog.d("", "MSDK HTTP request failed, timeout");

                    innerCallback.onResult(new MSDKRet());

                } catch (IOException e) {
                    e.printStackTrace();
                    innerCallback.onNotify(null);
                }
            }
        });
        t.start();
    }


    /**
     * 显示env提示
     */
    public static void showEnvAlert(final String alertString) {

        // A null activity means no toast can be shown, so the call returns after logging.
        final Activity activity = MSDKPlatform.getActivity();
        if (activity == null) {
            MSDKLog.e("", "MSDKPlatform.getActivity() is null");
            return;
        }

        // The toast is posted to the UI thread, so showEnvAlert can be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, alertString, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * 判断指定字符串是否为空。
     *
     * @param text 待检查的字符串
     * @return 字符串为null或者长度为 0 时，返回 true， 否则，返回 false。
     */
    public static boolean isEmpty(String text) {
        return text == null
                || text.length() == 0;
    }

    /**
     * 判断指定字符串是否非空。
     *
     * @param text 待检查的字符串
     * @return 字符串不为 null 且长度大于 0 时，返回 true，否则，返回 false。
     */
    public static boolean isNonEmpty(String text) {
        return text != null
                && text.length() > 0;
    }

    /**
     * 判断列表是否为空。
     *
     * @param strings - 列表。
     * @return true：为空；false：不为空。
     */
    public static boolean isEmpty(List strings) {
        return strings == null
                || strings.isEmpty();

    }

    /**
     * 判断map是否为空。
     *
     * @param strings - map。
     * @return true：为空；false：不为空。
     */
    public static boolean isEmpty(Map strings) {
        return strings == null
                || strings.isEmpty();

    }


    /**
     * bitmap图片按面积压缩;
     */
    public static Bitmap imageCompress(Bitmap bmp, int area) {

        // The target edge is the square root of the area, e.g. an area of 1,000,000 gives 1000.
        double length = Math.sqrt(area);

        // Scaling happens only when at least one side exceeds the target edge; smaller bitmaps are
        // returned as the same instance.
        if (bmp.getWidth() > length
                || bmp.getHeight() > length) {

            Matrix matrix = new Matrix();
            float scaleWidth = (float) (length / bmp.getWidth());
            float scaleHeight = (float) (length / bmp.getHeight());
            // The smaller of the two factors equals length divided by the longer side, so the
            // longer side lands on length. Example: 2000x1500 with area 1,000,000 gives scale
            // 0.5 and 1000x750.
            float scale = Math.min(scaleWidth, scaleHeight);
            matrix.postScale(scale, scale);
            // Both axes use the same factor, which keeps the aspect ratio; filter=true enables
            // bilinear smoothing.
            Bitmap cropBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            return cropBitmap;
        } else {
            return bmp;
        }
    }

    /**
     * 保存图片到本地，返回目标文件
     */
    public static File saveBitmapToLocal(Context context, Bitmap bitmap, String fileName, String prefixName, int quality) {

        File f = getStoragePath(context, fileName);
        // The timestamp suffix gives each save a distinct name within the target directory, e.g.
        // prefix "shot" becomes "shot<millis>.jpeg".
        File file = new File(f, prefixName + System.currentTimeMillis() + ".jpeg");

        try {
            FileOutputStream fOut = new FileOutputStream(file);
            // Quality is clamped into the 1..100 range JPEG compression accepts: 0 becomes 1 and
            // 150 becomes 100.
            if (quality < 1) {
                quality = 1;

            }
            if (quality > 100) {
                quality = 100;
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fOut);

            // The input bitmap is recycled after writing, so callers must not draw or reuse it
            // after this call.
            bitmap.recycle();
            fOut.close();
        } catch (FileNotFoundException e) {
            // On a write failure the error is only logged and the File is still returned, so
            // callers should check that it exists.
            MSDKLog.e("", "saveBitmapTo " + fileName + " : " + e.getMessage());

        } catch (IOException e) {
            MSDKLog.e("", "saveBitmapTo " + fileName + " : " + e.getMessage());
        }

        return file;
    }

    /**
     * 获取TargetApi
     */
    public static int getTargetApi(Context context) {
        // 0 is returned for a null context or an unknown package.
        int ret = 0;
        if (context != null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(
                        context.getPackageName(), 0);
                ret = packageInfo.applicationInfo.targetSdkVersion;
            } catch (PackageManager.NameNotFoundException e) {
                MSDKLog.e("", e.getMessage());
            }

        }
        return ret;
    }

    /**
     * 检查目前是否有相应的动态权限，targetApi 23(M)及以上才实际检查
     */
    public static boolean checkPermission(Context context, String permission) {

        boolean bRet = false;

        //6.0以上才进行判断
        if (IT.getTargetApi(context) >= 23) {
            MSDKLog.d("", "Android version is up 6, check permission");
            if (context == null) {
                MSDKLog.e("", "context is null, return false");
                return false;
            }

            // Runtime permission checking applies only when the app targets API 23 or higher, so
            // the grant state is queried only in that case.
            int hasPermission = context.checkSelfPermission(permission);

            MSDKLog.d("", "Permission " + permission + " check result:" + hasPermission);

            bRet = (hasPermission == PackageManager.PERMISSION_GRANTED);

        } else {
            // Apps targeting below 23 are treated as granted, since permissions there are granted
            // at install time.
            MSDKLog.d("", "Android version is below 6\uff0c returns true");
            bRet = true;
        }

        return bRet;

    }

    /**
     * 根据资源组名和字段名获取R文件中对应的ID
     */
    public static int loadIdByResource(Resources resources, String name, String type, String packageName) {
        int id = resources.getIdentifier(name, type, packageName);
        // getIdentifier returns 0 when nothing matches. The exception is built only to print a
        // stack trace and is never thrown, so callers still receive 0 and must check for it.
        if (0 == id) {

            new Exception("Resources " + name + " [type = " + type + ", pkg = " + packageName + "] is not found").printStackTrace();
        }
        return id;
    }

    /**
     * 增加Url参数
     */
    public static String addQueryParameter(String url, String key, String value) {
        // An empty or null key returns the url untouched.
        if (isEmpty(key)) return url;
        try {
            Uri uri = Uri.parse(url);
            Uri.Builder uriBuilder = uri.buildUpon();
            // The parameter is appended and encoded, never replacing an existing one. For example,
            // "page?x=1" with y=2 gives "page?x=1&y=2", and a repeated key appears twice.
            uriBuilder.appendQueryParameter(key, value);
            return uriBuilder.build().toString();
        } catch (Exception e) {
            MSDKLog.e("", e.getMessage());
        }
        return url;
    }

    /**
     * 获取存储路径
     */
    public static File getStoragePath(Context context, String fileName) {
        File file;
        // App-specific external storage is used when it is mounted or not removable; otherwise a
        // subdirectory of internal storage is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            file = context.getExternalFilesDir(fileName);
        } else {
            File filesDir = context.getFilesDir();
            file = new File(filesDir, fileName);
            if (!file.exists()) {
                // mkdir creates only one level, so a fileName with missing parent directories
                // fails. The failure is logged and the non-existent File is still returned.
                boolean mkdir = file.mkdir();
                if (!mkdir) {
                    MSDKLog.d("", "make dir " + fileName + " failed.");
                }
            }
        }
        return file;
    }

    /**
     * 获取返回码提示信息
     */
    public static String getRetMsg(int retCode) {
        String retMsg = "";
        // The language of the first default locale selects the asset, e.g. "en" gives
        // "MSDKRetMsg_en.json".
        String jsonLocalString = "MSDKRetMsg_" + LocaleList.getDefault().get(0).getLanguage() + ".json";
        String retMsgString = MSDKFile.readAsset(MSDKPlatform.getActivityCur(), jsonLocalString);

        if (TextUtils.isEmpty(retMsgString)) {
            // When no localized asset exists or it is empty, the locale-neutral file is tried
            // instead.
            retMsgString = MSDKFile.readAsset(MSDKPlatform.getActivityCur(), "MSDKRetMsg.json");
        }

        try {
            if (!TextUtils.isEmpty(retMsgString)) {
                JSONObject jsonrObject = new JSONObject(retMsgString);
                // Codes are looked up by their decimal string, so retCode 1001 reads key "1001". A
                // missing key throws, which is caught, and "" is returned.
                retMsg = jsonrObject.getString(String.valueOf(retCode));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return retMsg;
    }

    /**
     * 读取各路径对应的图片，全部完成后通过 callback 的 onNotify 回调
     */
    public static void queryBitmap(final MSDKInnerCallback<HashMap<String, Bitmap>> callback, String... paths) {

        String str = "[ " + callback.getInvokeSeqId() + " ] " + "path : " + Arrays.deepToString(paths);
        MSDKLog.d("", str);

        try {

            /* canCallbackNow length == paths.length + 1 */
            final boolean[] canCallbackNow = new boolean[paths.length + 1];
            for (int i = 0; i < paths.length; i++) {
                /* 初始化为 true，只有网络图片需要等待请求完成 */
                canCallbackNow[i] = true;
            }
            /* 最后一位标记全部路径是否已遍历完 */
            canCallbackNow[paths.length] = false;

            final HashMap<String, Bitmap> bitmaps = new HashMap<>();
            for (int i = 0; i < paths.length; i++) {

                final String path = paths[i];
                final int curIndex = i;

                // Null or empty paths are skipped and get no entry in the result map.
                if (!isNonEmpty(path)) {
                    /* 空路径直接跳过 */

                } else if (new File(path).isFile()) {

                    /* 本地文件图片解码 */
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // The first decode reads only the dimensions, so an oversized file is never
                    // fully loaded into memory.
                    BitmapFactory.decodeFile(path, options);
                    // The limit is 4096*4096 = 16,777,216 pixels. A 5000x4000 image (20,000,000)
                    // is rejected and stored as a null entry.
                    if (options.outWidth * options.outHeight <= 4096 * 4096) {
                        /** 若image宽高之积小于等于4096*4096 ,*/
                        Bitmap decoded = BitmapFactory.decodeFile(path);
                        synchronized (canCallbackNow) {
                            bitmaps.put(path, decoded);
                        }

                    } else {
                        MSDKLog.e("", "[ " + callback.getInvokeSeqId() + " ] " + "current image size is " +
                                options.outWidth + " * " + options.outHeight + " bigger than 4096 * 4096");
                        synchronized (canCallbackNow) {
                            bitmaps.put(path, null);
                        }
                    }
                } else if (Patterns.WEB_URL.matcher(path).matches()) {

                    /* 网络url方式图片接入*/
                    canCallbackNow[i] = false;
                    final MSDKInnerCallback<HashMap<String, Bitmap>> innerCallback = callback;

                    httpGet(path, new MSDKInnerCallback<byte[]>() {
                        @Override
                        public void onNotify(byte[] imageData) {
                            Bitmap bitmap = null;
                            if (imageData != null && imageData.length > 0) {
                                bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                            } else {
                                MSDKLog.d("", "[ " + innerCallback.getInvokeSeqId() + " ] " + "image from url is empty");
                            }

                            // A failed download or decode still stores a null entry, so every URL
                            // path gets a key in the map.
                            synchronized (canCallbackNow) {
                                bitmaps.put(path, bitmap);
                                canCallbackNow[curIndex] = true;
                                boolean canNotify = true;
                                for (int j = 0; j < paths.length; j++) {/*判断全部路径是否执行完onNotify*/
                                    canNotify = canNotify && canCallbackNow[j];
                                }

                                // Delivery requires every path slot and the loop-finished slot. Only
                                // the last network completion after the loop ends triggers onNotify.
                                if (canNotify && canCallbackNow[paths.length]) {
                                    /** 所有路径解析完毕 */
                                    innerCallback.onNotify(bitmaps);
                                }
                            }
                        }

                        @Override
                        public void onResult(MSDKRet ret) {
                            // A timeout marks this path done, with no entry for this path, and
                            // delivers the map once every path slot and the loop have finished.
                            synchronized (canCallbackNow) {
                                canCallbackNow[curIndex] = true;
                                boolean canNotify = canCallbackNow[paths.length];
                                for (int j = 0; j < paths.length; j++) {
                                    canNotify = canNotify && canCallbackNow[j];
                                }
                                if (canNotify) {/*判断全部路径是否遍历完*/
                                    innerCallback.onNotify(bitmaps);
                                }
                            }
                        }
                    });
                } else {
                    try {
                        // Any other string is treated as a content Uri and loaded through
                        // MediaStore; on failure it is logged and no entry is added.
                        Uri uri = Uri.parse(path);
                        Bitmap loaded = MediaStore.Images.Media.getBitmap(MSDKPlatform.getActivity().getContentResolver(), uri);
                        synchronized (canCallbackNow) {
                            bitmaps.put(path, loaded);
                        }

                    } catch (Exception e) {
                        MSDKLog.e("", "[ " + callback.getInvokeSeqId() + " ] " + e.getMessage());
                    }
                }
            }
            // When no URL is pending, delivery happens synchronously on the caller's thread.
            // Example: a file and a URL give flags [true,false,true] here, so delivery waits for
            // the network callback. An empty paths array delivers an empty map immediately.
            boolean canNotify = true;
            synchronized (canCallbackNow) {
                /** 路径遍历 */
                canCallbackNow[paths.length] = true;
                for (int j = 0; j < paths.length; j++) {/*除网络请求方式解析路径，其他是否执行完onNotify*/
                    canNotify = canNotify && canCallbackNow[j];
                }
            }

            if (canNotify) {
                callback.onNotify(bitmaps);
            }
        } catch (OutOfMemoryError error) {
            // OutOfMemoryError raised while decoding here is reported through onResult with codes
            // 11 and -1 instead of onNotify.
            callback.onResult(new MSDKRet(11, -1, "out of memory" + error.getMessage()));
        }
    }

    public static void onPluginRetCallback(int observerID, MSDKRet ret, String TAG_CUR) {
        // The JS message carries the observer id and the MSDKRet as JSON strings under
        // "observerID" and "ret".
        HashMap<String, String> obj = new HashMap<String, String>();
        obj.put("observerID", String.valueOf(observerID));
        try {
            obj.put("ret", ret.toJSONString());
            MSDKPIXMessageUtils.sendMsgToJs(TAG_CUR, "plugin-operate-callback", obj);
        } catch (JSONException e) {
            // If the result cannot be serialised, nothing is sent to JS and the observer gets no
            // callback.
            MSDKLog.e(TAG_CUR, "can not convert MSDKRet to Json String");
        }
    }
}
