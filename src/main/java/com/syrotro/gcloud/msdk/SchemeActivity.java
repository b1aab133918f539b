/*
 * Acts as a pass-through entry point for deep links: it checks that the incoming URI's scheme
 * starts with "tencentmsdk", copies the URI's query parameters into extras and starts the game's
 * own activity with them. The target is the class named in the MSDK_GAME_ACTIVITY_CLASS_NAME
 * manifest metadata, or the package's launch intent when that value is empty. The accepted URI is
 * kept in the static SCHEME_URI so other code can tell a deep-link launch from a manual one until
 * resetUri clears it. The activity finishes on every path, so it never stays on screen.
 */
package com.syrotro.gcloud.msdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.pelronix.core.tools.CommonTools;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MetaDataUtils;
import com.tencent.beacon.core.wup.d_2;

public class SchemeActivity extends Activity {
    public static final String SCHEME = "tencentmsdk";
    private static final String TAG = "SchemeActivity";

    /**
     * 从scheme发送的数据
     * 如果该变量不为null，说明此时是从scheme跳转拉起的游戏，否则是手动拉起游戏过程
     */
    public static Uri SCHEME_URI = null;

    /**
     * scheme协议中附加的参数：表明是从shceme中启动的
     */
    public static final String FROM_MSDK_SCHEME_ACTIVITY = "fromShemeActivity";

    /**
     * 重置SCHEME_URI
     */
    public static void resetUri()
    {
        // Nothing in this class calls this, so the last accepted URI stays set until some caller
        // clears it.
        SCHEME_URI = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MSDKLog.i("", "SchemeActivity is onStart");
        Intent intent = getIntent();
        if (intent == null)
        {
            MSDKLog.e("", "form scheme intent is null");
            finish();
        }
        else {

            Uri uri = intent.getData();
            if (uri == null) {
                finish();
                return;
            }
            String scheme = uri.getScheme();
            MSDKLog.d("", "Uri from scheme is : " + scheme);

            // A prefix match accepts both "tencentmsdk" and any longer scheme that begins with it.
            if (!TextUtils.isEmpty(scheme) && scheme.startsWith(SCHEME)) {
                try {
                    // 解析scheme，放在一个bundle里
                    Bundle bundle = CommonTools.parseUriQuery2Bundle(uri);

                    // 这个参数用来告知游戏方，此次启动是从scheme跳转的，值为"true"
                    bundle.putString(FROM_MSDK_SCHEME_ACTIVITY, "true");


                    MSDKLog.d("", "uri bundle : " + bundle.toString());


                    Intent gameIntent = null;
                    // 游戏主动设置的intent
                    String startActivityClsName = MetaDataUtils.readFromAppLN(this, "MSDK_GAME_ACTIVITY_CLASS_NAME", "");
                    // The metadata class name takes priority over the launcher; setClassName with
                    // this activity's context targets a class in the same package.
                    if (!TextUtils.isEmpty(startActivityClsName)) {
                        MSDKLog.d("", "Use game's startActivity : "+startActivityClsName);
                        gameIntent = new Intent();
                        gameIntent.setClassName(SchemeActivity.this, startActivityClsName);
                    } else {
                        // 主动拉起intent
                        PackageManager pm = getPackageManager();
                        String packageName = getPackageName();
                        MSDKLog.d("", "Use packageName : "+packageName);
                        // This can be null when the package has no launcher activity, and the null
                        // check below then skips the launch.
                        gameIntent = pm.getLaunchIntentForPackage(packageName);
                    }

                    // With no target intent the URI is not saved and the activity simply finishes.
                    if(gameIntent != null) {
                        gameIntent.putExtras(bundle);

                        //保存一份
                        SCHEME_URI = uri;
                        // SCHEME_URI is set before startActivity, so it is already visible when
                        // the game activity starts.
                        MSDKLog.d("", "SCHEME_URI is : "+SCHEME_URI.toString());

                        // 调起游戏
                        startActivity(gameIntent);
                    }

                    finish();
                } catch (Exception e) {
                    // Finishing before anything else in the handler means a failure while parsing
                    // or launching still closes the activity.
                    finish();
                    d_2.C(e, new StringBuilder("SchemeActivity get startActivity catch error: "), "");
                }
            } else {
                MSDKLog.e("", "scheme fail for Uri : " + scheme + ", SCHEME : " + SCHEME);
                finish();
            }
        }
    }
}
