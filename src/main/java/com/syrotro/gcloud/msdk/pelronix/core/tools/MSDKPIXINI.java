/*
 * Reads single settings from the MSDKConfig.ini asset of the current activity and turns some of
 * them into booleans. Every getter calls getValue, which reopens the asset and scans it from the
 * top, so each lookup is a full read. With no current activity, or when the key is absent or
 * empty, the caller's default is returned.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.content.Context;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Objects;

/**
 * 主要是获取app里放的ini配置
 */
public class MSDKPIXINI {
  private static final String INI_FILE = "MSDKConfig.ini";

  private static final String INI_KEY_MSDK_PIX_FAAS_UPDATE = "MSDK_PIX_FAAS_UPDATE";
  private static final String INI_KEY_MSDK_DEBUG = "MSDK_DEBUG";
  private static final String INI_KEY_MSDK_DISABLE_LOG = "MSDK_DISABLE_LOG";
  private static final String INI_KEY_MSDK_DEBUG_CHANNEL = "MSDK_DEBUG_CHANNEL";
  private static final String INI_KEY_MSDK_GCLOUD_LOG_ENABLE = "MSDK_GCLOUD_LOG_ENABLE";
  private static final String INI_KEY_MSDK_PIX_FAAS_HOST = "MSDK_PIX_FAAS_HOST";
  private static final String INI_KEY_MSDK_GAME_ID = "MSDK_GAME_ID";

  private static final String INI_VAL_DISABLE = "0";
  private static final String INI_VAL_ENABLE = "1";
  private static final String INI_VAL_MSDK_GAME_ID_DEFAULT = "12";

  public static boolean getDebugConfig(String debugChannel, boolean defaultValue) {
    // MSDK_DEBUG must be "1"; then a missing MSDK_DEBUG_CHANNEL gives defaultValue, otherwise the
    // channel must appear as a substring of the setting, so channel "net" matches the value
    // "net,ui".
    String value = MSDKPIXINI.getValue(INI_KEY_MSDK_DEBUG_CHANNEL, "");
    if (TextUtils.isEmpty(value)) {
      return isDebug() && defaultValue;
    }
    return isDebug() && value.contains(debugChannel);
  }

  public static String getFaasHost() {
    return MSDKPIXINI.getValue(INI_KEY_MSDK_PIX_FAAS_HOST, "");
  }

  public static int getGameID() {
    // Falls back to 12 when the key is absent, but a non-numeric value makes parseInt throw
    // NumberFormatException.
    return Integer.parseInt(MSDKPIXINI.getValue(INI_KEY_MSDK_GAME_ID, INI_VAL_MSDK_GAME_ID_DEFAULT));
  }

  public static String getValue(String key, String defaultValue) {
    String value = "";
    BufferedReader reader = null;
    InputStream inputStream = null;
    Context context = MSDKPlatform.getActivityCur();
    if (context == null) {
      return defaultValue;
    }
    try {
      inputStream = context.getAssets().open(INI_FILE);
      reader = new BufferedReader(new InputStreamReader(inputStream));
      value = parseLine(reader, key);
    } catch (Exception e) {
      MSDKLog.e("", "read INI file error : " + e.getMessage());
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (Exception e) {
          MSDKLog.e("", "read INI file error : " + e.getMessage());
        }
      }

      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (Exception e) {
          MSDKLog.e("", "read INI file error : " + e.getMessage());
        }
      }
    }

    // A key with an empty value, such as "MSDK_DEBUG =", gives the default just like a missing
    // key.
    return value.length() == 0 ? defaultValue : value;
  }

  public static boolean isClose() {
    return INI_VAL_ENABLE.equalsIgnoreCase(getValue(INI_KEY_MSDK_DISABLE_LOG, INI_VAL_DISABLE));
  }

  public static boolean isDebug() {
    return INI_VAL_ENABLE.equalsIgnoreCase(getValue(INI_KEY_MSDK_DEBUG, INI_VAL_DISABLE));
  }

  public static boolean isPixFaasUpdate() {
    // Unlike the other flags, this one defaults to enabled when the key is absent.
    return INI_VAL_ENABLE.equals(MSDKPIXINI.getValue(INI_KEY_MSDK_PIX_FAAS_UPDATE, INI_VAL_ENABLE));
  }

  public static boolean isUseXLog() {
    return INI_VAL_ENABLE.equalsIgnoreCase(getValue(INI_KEY_MSDK_GCLOUD_LOG_ENABLE, INI_VAL_DISABLE));
  }

  private static String parseLine(BufferedReader reader, String key) throws IOException {
    String line;
    while ((line = reader.readLine()) != null) {
      // Everything from the first '#' is dropped, so "MSDK_DEBUG = 1 # on" gives name "MSDK_DEBUG"
      // and value "1", and a '#' inside a value also cuts it short. The line splits at its first
      // '=', and the first matching line wins over later duplicates.
      int comment = line.indexOf('#');
      if (comment >= 0)
        line = line.substring(0, comment);
      line = line.trim();
      if (!line.matches(".*=.*"))
        continue;

      int position = line.indexOf('=');
      String name = line.substring(0, position).trim();
      String value = line.substring(position + 1).trim();

      if (Objects.equals(key, name)) {
        return value;
      }
    }

    return "";
  }

}
