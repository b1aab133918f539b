/*
 * ClientCertRequestBase subclass holding a mutable platform ClientCertRequest reference.
 */
package com.tencent.smtt.sdk;

import android.webkit.ClientCertRequest;
import webapi.ClientCertRequestBase;

public final class o_2 extends ClientCertRequestBase {
  public ClientCertRequest a;
}
