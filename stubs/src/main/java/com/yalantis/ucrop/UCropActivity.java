/* Stand-in for uCrop's UCropActivity (com.yalantis:ucrop, not served): its default compress format. */
package com.yalantis.ucrop;

import android.app.Activity;
import android.graphics.Bitmap;

public class UCropActivity extends Activity {
    public static final Bitmap.CompressFormat E = Bitmap.CompressFormat.JPEG;
}
