/*
 * Adapts a platform ValueCallback to e0_2. When a is 0, each delivered value is cast to String[];
 * any other value of a casts it to Uri[]. A value of the other array type throws
 * ClassCastException.
 */
package com.tencent.smtt.sdk;

import android.net.Uri;
import android.webkit.ValueCallback;

public final class j_2 implements e0_2 {
  public final ValueCallback b;

  public final int a;

  public j_2(ValueCallback c, int type) {
    this.a = type;
    this.b = c;
  }

  @Override
  public final void onReceiveValue(Object obj) {
    switch (a) {
      case 0:
        b.onReceiveValue((String[]) obj);
        break;
      default:
        b.onReceiveValue((Uri[]) obj);
        break;
    }
  }
}
