/*
 * Callbacks for VM events; unlike the view listener, OnExternalOpen returns an int and destruction
 * is reported through OnDestroy.
 */
package com.pelronix.embedded;

public interface PxVmListener  {
  public void OnInternalError(int hr, String msg);

  public int OnExternalOpen(String url, String target, String winfeatures, boolean UserGesture, PxExternalData data);

  public void OnExternalClose();

  public void OnLoadComplete(String url, int code);

  public void OnMessage(String message);

  public void OnDestroy();
}
