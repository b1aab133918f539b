/*
 * Adapts a platform PermissionRequest to PermissionGrant, passing grant, deny and resource queries
 * straight to the wrapped request. The mode a selects a switch branch, but in grant and
 * getResources every branch makes the same call, so modes 0 and 1 behave alike.
 */
package com.tencent.smtt.sdk;

import android.webkit.PermissionRequest;
import webapi.PermissionGrant;

public final class l_2 implements PermissionGrant {
  public final PermissionRequest b;

  public final int a;

  public l_2(PermissionRequest request, int mode) {
    this.a = mode;
    this.b = request;
  }

  @Override
  public final void grant(String[] resources) {
    switch (this.a) {
      case 0:
        this.b.grant(resources);
        return;
      default:
        this.b.grant(resources);
        return;
    }
  }

  @Override
  public final void deny() {
    this.b.deny();
  }

  @Override
  public final String[] getResources() {
    switch (this.a) {
      case 0:
        return this.b.getResources();
      default:
    }
    return this.b.getResources();
  }
}
