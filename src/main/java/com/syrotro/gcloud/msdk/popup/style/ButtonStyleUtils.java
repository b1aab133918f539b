/*
 * Turns a JSON string into the list of popup buttons to show: a POSITIVE entry when
 * positive_button_name holds text, then a NEGATIVE entry when negative_button_name does, so the
 * list has zero to two items in that order. A missing key and an empty name are treated the same
 * and add no button. If parsing fails, the error is logged and whatever list has been built so far
 * is returned. When the string itself is not valid JSON, that list is empty.
 */
package com.syrotro.gcloud.msdk.popup.style;

import android.text.TextUtils;

import com.syrotro.gcloud.msdk.popup.utils.JsonUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ButtonStyleUtils {
    private final static String KEY_POSITIVE_NAME = "positive_button_name";
    private final static String KEY_NEGATIVE_NAME = "negative_button_name";

    public static ArrayList<ButtonStyle> getButtons(String arg) {
        ArrayList<ButtonStyle> buttonStyles = new ArrayList<>();
        try {
            final JSONObject json = new JSONObject(arg);
            // The "" default makes an absent key fall through the isEmpty check, exactly like an
            // empty name.
            final String positiveName = JsonUtils.getString(json, KEY_POSITIVE_NAME, "");
            if (!TextUtils.isEmpty(positiveName)) {
                ButtonStyle buttonStyle = new ButtonStyle();
                buttonStyle.buttonType = ButtonStyle.ButtonType.POSITIVE;
                buttonStyle.text = positiveName;
                buttonStyles.add(buttonStyle);
            }
            final String negativeName = JsonUtils.getString(json, KEY_NEGATIVE_NAME, "");
            if (!TextUtils.isEmpty(negativeName)) {
                ButtonStyle buttonStyle = new ButtonStyle();
                buttonStyle.buttonType = ButtonStyle.ButtonType.NEGATIVE;
                buttonStyle.text = negativeName;
                buttonStyles.add(buttonStyle);
            }
        } catch (JSONException e) {
            MSDKPopupLog.e("getButtons fail: " + e.toString());
        }
        // Never null: callers always get a list, possibly empty.
        return buttonStyles;
    }
}
