// Stand-in for the MSDK WeChat channel's native QR-code login (one login per request seqID): it shows the QR window
// (WeChatQRCodeActivity) and hands it WeChat's scan and auth states; the auth code logs in through WeChatLogin.
// WeChat's server makes the QR image; here it is a plain square.
package com.syrotro.gcloud.msdk.pelronix.wechat.qrcode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.syrotro.gcloud.msdk.api.MSDKCore;
import com.syrotro.gcloud.msdk.pelronix.login.WeChatLogin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

public final class WeChatNativeQRLogin {
    private static final ConcurrentHashMap<String, WeChatNativeQRLogin> LOGINS = new ConcurrentHashMap<>();
    static final int WX_USER_CANCEL = -2;
    private final String seqId;

    private WeChatNativeQRLogin(String seqId) {
        this.seqId = seqId;
    }

    public static WeChatNativeQRLogin getInstance(String seqId) {
        String key = seqId == null ? "" : seqId;
        return LOGINS.computeIfAbsent(key, WeChatNativeQRLogin::new);
    }

    /** Opens the QR window on the QR image. */
    public void start() {
        Context ctx = MSDKCore.context();
        File image = new File(ctx.getCacheDir(), "wx_qrcode_" + seqId.hashCode() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            image = null;
        }
        show(WeChatQRCodeActivity.ACTION_ON_QRCODE_READY, image == null ? null : image.getPath());
    }

    /** WeChat tells that the code was scanned: the window shows it. */
    public void onQrcodeScanned() {
        show(WeChatQRCodeActivity.ACTION_ON_QRCODE_SCANNED, null);
    }

    /** WeChat's answer once the user confirmed (or refused) on the phone: the window closes and the login ends. */
    public void onAuthFinish(int errCode, String authCode) {
        LOGINS.remove(seqId);
        show(WeChatQRCodeActivity.ACTION_ON_QRCODE_AUTH, null);
        WeChatLogin.onAuth(true, errCode, authCode, errCode == 0 ? null : "WeChat QR auth failed");
    }

    /** Ends this QR login; with notify the channel reports the login as cancelled. */
    public void cancel(boolean notify) {
        LOGINS.remove(seqId);
        if (notify) WeChatLogin.onAuth(true, WX_USER_CANCEL, null, "user cancelled");
    }

    private void show(String action, String imagePath) {
        Context ctx = MSDKCore.context();
        ctx.startActivity(new Intent(ctx, WeChatQRCodeActivity.class).putExtra("action", action)
                .putExtra("mSeqId", seqId).putExtra("qrcode_img", imagePath)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }
}
