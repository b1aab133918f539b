/* An activity-lifecycle observer of the MSDK core and its plugins. */
package com.syrotro.gcloud.msdk.core.interfaces;

import android.content.Intent;
import android.os.Bundle;

public interface ILifeCycle {
    void onCreate(Bundle bundle);

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onSaveInstanceState(Bundle bundle);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
