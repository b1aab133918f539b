/*
 * The MSDK core's observer on the GCloud app lifecycle (added by name by the app's MSDK plugin):
 * the game activity becomes MSDKPlatform's activity and its lifecycle goes to MSDKPIXLifeCycleManager.
 */
package com.syrotro.gcloud.msdk.core.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.lifecycle.MSDKPIXLifeCycleManager;

public class PluginMSDKLifecycle {
    private final MSDKPIXLifeCycleManager manager = new MSDKPIXLifeCycleManager();

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        MSDKPlatform.setActivity(activity);
        manager.initialize(activity);
        manager.execOnCreate(activity.getIntent());
    }

    public void onNewIntent(Intent intent) {
        manager.execOnNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        manager.execOnActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        manager.execOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
