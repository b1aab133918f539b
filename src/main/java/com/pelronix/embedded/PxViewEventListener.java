/*
 * Callbacks for events from one view. OnEventPrompt returns the text answer and OnEventConfirm
 * returns a boxed Boolean, so implementations may also return null.
 */
package com.pelronix.embedded;

/**
 * 回调所有WEB页面上独有的行为
 */
public interface PxViewEventListener  {
  void OnInternalError(int hr, String msg);

  String OnEventPrompt(String title, String def);

  Boolean OnEventConfirm(String title);

  void OnEventTransform(PxTransformType type, int xpos, int ypos);

  void OnMessage(String message);

  void OnExternalClose();

  void OnExternalOpen(String url, String target, String winfeatures, boolean UserGesture, PxExternalData data);

  void OnLoadComplete(String url, int code);

  void OnViewLoaded(int id, String title);

  void OnViewDestroy();

  void OnSetWindowPriority(int top);

  void OnSetWindowPass(boolean top);
}
