/*
 * Answers JSON predownload requests of the form {"action": ...}. On devices whose manufacturer
 * reads "vivo" in any case, it works through the com.vivo.game.idle.predownload content provider
 * and com.vivo.game's package meta-data; on other devices it forwards the raw request to
 * VendorBridgeHelper. Successful answers are JSON objects with a boolean "state", and any
 * Throwable, unknown action or failed query gives an empty string. setState writes the switch and
 * then reads it back through querySwitchState.
 */
package com.belmeno.mgpa.gradish;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.CloserUtil;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VivoPredownloadSwitch {
    public static String dispatchRequest(String request) {
        try {
            // Lowercasing first lets "VIVO" and "Vivo" match as well.
            if ("vivo".equals(DeviceUtil.getProductManufacture().toLowerCase())) {
                return handleAction(request);
            } else {
                return VendorBridgeHelper.getSystemDataSwitch(request);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String handleAction(String request) throws JSONException {
        JSONObject root = new JSONObject(request);
        // A request with no action, or an unknown one, falls through to the empty-string return.
        String action = root.optString("action", "");

        switch (action) {
            case "setState":
                // A request without a "state" field turns the switch off, since the default is
                // false.
                return setSwitchState(root.optBoolean("state", false));
            case "isSupport":
                return querySupportState();
            case "getState":
                return querySwitchState();
            default:
                break;
        }
        return "";
    }

    public static String querySwitchState() {
        // 构建查询策略的Uri
        String contentUrl = "content://com.vivo.game.idle.predownload/pre_download?" +
                "query=switchStatus&pkgName=" + AppUtil.getGamePackageName();
        // 获取占用的client
        ContentProviderClient client = AppUtil.getAppContext().getContentResolver().acquireUnstableContentProviderClient("com.vivo.game.idle.predownload");
        Cursor cursor = null;
        // 通信相关处理
        final Uri uri = Uri.parse(contentUrl);
        try {
            cursor = client.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // 解析返回值
                int index;
                // Only the first column of the first row is read; 1 gives {"state":true} and any
                // other number gives false.
                index = cursor.getInt(0);
                JSONObject root = new JSONObject();
                root.put("state", 1 == index);
                return root.toString();
            }
        } catch (RemoteException | JSONException e) {
            e.printStackTrace();
        } finally {
            // The finally closes both cursor and client on every path, including the early return
            // with the parsed state.
            CloserUtil.close(cursor);
            CloserUtil.close(client);
        }
        return "";
    }

    /**
     * 获取当前是否支持该能力（Vivo定制化）
     *
     * @return 是否支持
     */
    public static String querySupportState() throws JSONException {
        // Stays false when com.vivo.game is not installed, because that exception is caught below.
        boolean state = false;
        // 包管理器
        PackageManager pckManager = AppUtil.getAppContext().getPackageManager();
        ApplicationInfo appInfo;
        try {
            // 获取应用包信息及metaData
            appInfo = pckManager.getApplicationInfo("com.vivo.game", PackageManager.GET_META_DATA);
            // 获取开关id
            int switchId = appInfo.metaData.getInt("SUPPORT_TGPA_DOWNLOAD");
            state = (1 == switchId);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        JSONObject root = new JSONObject();
        root.put("state", state);
        return root.toString();
    }

    /**
     * 设置Vivo开关
     *
     * @param state 开关状态
     * @return 设置后的开关状态，发生异常时返回空字符串
     */
    public static String setSwitchState(boolean state) {
        // 获取client
        ContentProviderClient client = AppUtil.getAppContext().getContentResolver()
                .acquireUnstableContentProviderClient("com.vivo.game.idle.predownload");

        try {
            final Uri uri = Uri.parse("content://com.vivo.game.idle.predownload/pre_download?");
            ContentValues cv = new ContentValues();
            // The provider receives the state as the string "1" or "0", matching the 1 that
            // querySwitchState reads back as true.
            cv.put("switchStatus", state ? "1" : "0");
            cv.put("pkgName", AppUtil.getGamePackageName());
            // The update's return value is ignored; the reply comes from a fresh query, which
            // opens its own client, so it shows the provider's actual value and not the requested
            // one.
            client.update(uri, cv, null, null);
            // return the new state
            return querySwitchState();
        } catch (RemoteException e) {
            e.printStackTrace();
        } finally {
            CloserUtil.close(client);
        }
        // Reached only after a RemoteException, and the client has already been closed by the
        // finally block.
        return "";
    }
}
