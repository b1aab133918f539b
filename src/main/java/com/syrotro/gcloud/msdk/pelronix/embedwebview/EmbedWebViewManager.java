/*
 * Shows one embedded web view over the game's current activity and relays its events back to the
 * game. openUrl first closes any view already open, then builds a ToolBarWebView from the
 * request's extra JSON, shows it as a dialog or inside the activity, and loads the URL. Events
 * from the view (JS prompts, share buttons, progress, close) arrive through EmbedToolBarListener
 * and go to the game in one of two ways: as JSON callbacks through WebViewUtils.callback, or as an
 * Intent to WebViewIPCActivity. The singleton holds shared state: the view, its JS bridge, the
 * observer id, a weak activity reference and static layout params. That state is torn down when
 * the listener's onClose runs. Every access to the view goes through runOnUIThread, so the public
 * methods can be called from any thread.
 */
package com.syrotro.gcloud.msdk.pelronix.embedwebview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewReqInfo;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewRet;
import com.syrotro.gcloud.msdk.core.MSDKInnerCallback;
import com.syrotro.gcloud.msdk.pelronix.base.WebViewUtils;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.view.ToolBarWebView;
import com.syrotro.gcloud.msdk.pelronix.view.ToolBarWebViewSetting;
import com.syrotro.gcloud.msdk.pelronix.webview.ShareManager;
import com.syrotro.gcloud.msdk.pelronix.webview.WebViewIPCActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LogAndStringUtil;

/**
 * Class of EmbedWebView Manager
 *
 */
public class EmbedWebViewManager {
    /**
     * Key in the request's extra JSON for the web view's background colour; openUrl passes
     * Color.WHITE as the default when reading it.
     */
    public static final String KEY_WEBVIEW_BACKGROUND_COLOR = "bgColor";
    /**
     * Key in the extra JSON for a background image path, which openUrl hands to
     * setWebViewBackground.
     */
    public static final String KEY_WEBVIEW_BACKGROUND_PATH = "bgPath";

    public static final String KEY_WEBVIEW_CAN_BACKPRESSED = "canBackPressed";
    /**
     * Read in openUrl: true shows the view with showWithDialog, and false or absent shows it
     * inside the platform activity.
     */
    public static final String KEY_WEBVIEW_WITH_DIALOG = "withDialog";
    public static final String KEY_WEBVIEW_IS_EMBED = "isEmbedWebView";

    /**
     * Observer id sent with every callback and IPC intent. It starts at -1, is reassigned on each
     * openUrl, and is not reset on close, so later callbacks reuse the last value.
     */
    private int mObserverId = -1;
    /**
     * Path of the background image already applied. setWebViewBackground skips a request with the
     * same path, and onClose clears this so the next view loads the image again.
     */
    private String backgroundImagePath;
    //以弱引用持有Activity
    private WeakReference<Activity> currentActivity;
    /**
     * The single live view: null before the first open and again after the listener's onClose.
     */
    private ToolBarWebView toolBarWebView = null;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile EmbedWebViewManager instance;
    private DisplayMetrics mDisplayMetrics;
    /**
     * Static and shared between setPosition and openUrl. setPosition creates and fills it, openUrl
     * reapplies it to the next view, and the listener's onClose nulls it.
     */
    private static FrameLayout.LayoutParams mFrameLayoutParams;
    /**
     * JS bridge bound to the current view; openUrl creates it together with the view and onClose
     * drops it.
     */
    private EmbedJsProcessor mJsBridge = null;

    private EmbedWebViewManager() {

    }

    /**
     * The first null check avoids taking the lock once the instance exists; the second check,
     * under the lock, stops two threads from both creating one.
     */
    public static EmbedWebViewManager getInstance() {
        if (instance == null) {
            synchronized (EmbedWebViewManager.class) {
                if (instance == null) {
                    instance = new EmbedWebViewManager();
                }
            }
        }
        return instance;
    }

    /**
     * Closes the current view on the UI thread and then runs the listener. If the activity
     * reference is missing or collected, the listener runs at once on the calling thread. On the
     * UI thread, the listener runs only when a view was present to close.
     */
    private void innerClose(final InnerCloseListener listener) {
        if (currentActivity == null || currentActivity.get() == null) {
            MSDKLog.e("", "EmbedWebView is already destroyed");
            if (null != listener) {
                listener.onClose();
            }
            return;
        }
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (toolBarWebView != null) {
                    toolBarWebView.close();
                    if (null != listener) {
                        listener.onClose();
                    }
                }
            }
        });
    }

    /**
     * Receives events from the ToolBarWebView that openUrl creates. It keeps no fields of its own
     * and reads the manager's current view, bridge and observer id.
     */
    public class EmbedToolBarListener implements ToolBarWebView.ToolBarListener {

        @Override
        public boolean onJsPrompt(String msg) {
            LogAndStringUtil.logDebug("event from embed tool bar, onJsPrompt:", msg, "");
            // With no bridge, returns false so the prompt is reported as unhandled; otherwise the
            // bridge's result decides.
            if (mJsBridge == null) {
                return false;
            }
            return mJsBridge.processJsMessage(msg);
        }

        @Override
        public void onShare(String channel) {
            // Stays 0 when the channel has no share route; the check after the switch rejects that
            // case.
            int methodNameID = 0;
            LogAndStringUtil.logDebug("event from embed tool bar, onShare:", channel, "");
            if (toolBarWebView == null) {
                MSDKLog.d("", "event from embed tool bar, share failed");
                return;
            }
            // Maps the button's channel to the channel and method id sent to the game. Moment goes
            // to WeChat with 102 and Qzone to QQ with 102. WeChat and QQ keep their names with
            // 103, and Facebook gets 102. Browser opens the current URL locally and returns. Any
            // other value leaves the id at 0.
            switch (channel) {
                case "Moment":
                    channel = "WeChat";
                    methodNameID = 102;
                    break;
                case "WeChat":
                    channel = "WeChat";
                    methodNameID = 103;
                    break;
                case "QQ":
                    channel = "QQ";
                    methodNameID = 103;
                    break;
                case "Qzone":
                    channel = "QQ";
                    methodNameID = 102;
                    break;
                case "Facebook":
                    channel = "Facebook";
                    methodNameID = 102;
                    break;
                case "Browser":
                    ShareManager.shareToBrowser(MSDKPlatform.getActivity(), toolBarWebView.getUrl());
                    return;
                default:
                    break;
            }
            if (methodNameID == 0 || !IT.isNonEmpty(channel)) {
                MSDKLog.d("", "handleShareEvent data error");
                return;
            }
            //游戏接管分享情况
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("channel", channel);
                jsonObject.put("title", toolBarWebView.getTitle());

                String url = toolBarWebView.getUrl();
                if (url != null && url.startsWith("file://")) {
                    MSDKLog.e("", "not allow to share illegal URL begins with \"file://\"");
                    return;
                }
                jsonObject.put("link", url);
                jsonObject.put("type", 10001);
                // The thumbnail comes from the view's own image path, so the view must still be
                // open here; the null check above covers that.
                jsonObject.put("thumbPath", toolBarWebView.getWebViewImagePath());

                jsonObject.put("isToastShow", true);
                jsonObject.put("from_key", 2);
                // The game performs the share. The JSON reaches it through WebViewIPCActivity,
                // with the method id as the message type.
                sendMessageToGame(methodNameID, jsonObject.toString());
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }

        /**
         * Clears all per-view state once the view has closed. It reports the close to the game
         * (msgType 100, method id 411), then drops the view, bridge, activity reference and
         * background path, so the next openUrl starts fresh.
         */
        @Override
        public void onClose() {
            if (mFrameLayoutParams != null) {
                mFrameLayoutParams = null;
            }
            MSDKLog.d("", "event from embed tool bar, onClose");
            //游戏关闭webview
            MSDKWebViewRet callbackret = new MSDKWebViewRet();
            callbackret.msgType = 100;
            callbackret.retCode = 0;
            callbackret.retMsg = "close webview";
            callbackret.methodNameID = 411;
            // Sent before the fields are cleared; mObserverId is kept, so the game still receives
            // this callback under the observer that opened the view.
            webviewCallback(mObserverId, callbackret, "");
            toolBarWebView = null;

            mJsBridge = null;

            if (currentActivity != null) {
                currentActivity.clear();
            }
            currentActivity = null;
            backgroundImagePath = null;
            System.gc();
        }

        /**
         * Reports load progress and the current URL as msgType 111, method id 416; it is ignored
         * once the view has been closed.
         */
        @Override
        public void onProgress(int progress) {
            if (toolBarWebView == null) {
                MSDKLog.e("", "event from embed tool bar, but tool bar WebView is closed!");
                return;
            }
            MSDKLog.d("", "event from embed tool bar, onProgress:" + progress);
            MSDKWebViewRet callbackret = new MSDKWebViewRet();
            callbackret.msgType = 111;
            callbackret.embedProgress = progress;
            callbackret.embedUrl = toolBarWebView.getUrl();
            callbackret.retCode = 0;
            callbackret.retMsg = "webview progress";
            callbackret.methodNameID = 416;
            webviewCallback(mObserverId, callbackret, "");
        }
    }

    /**
     * Runs the task at once when already on the main thread, so UI-thread callers see its effects
     * before this returns; from other threads the task is posted through the platform activity.
     * Without a platform activity the task is dropped and only logged.
     */
    private void runOnUIThread(Runnable runnable) {
        //如果在主线程立马执行，否则通过MSDKPlatform的引用进行跳转
        if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
            runnable.run();
        } else {
            if (MSDKPlatform.getActivity() != null) {
                MSDKPlatform.getActivity().runOnUiThread(runnable);
            } else {
                MSDKLog.e("", "EmbedWebView runOnUIThread failed, MSDKPlatform get Activity is null");
            }
        }
    }


    /**
     * Starts WebViewIPCActivity with the message type, the JSON text and the current observer id;
     * the seq id extra is always empty. MSDKPlatform.getActivity() must be non-null when this
     * runs, since it is used directly.
     */
    private void sendMessageToGame(int what, String parasJsonMsg) { //发给Game
        MSDKLog.d("", "what = " + what + ", parasJsonMsg = " + parasJsonMsg);
        Intent intent = new Intent(MSDKPlatform.getActivity(), WebViewIPCActivity.class);
        intent.putExtra("ipc_webview_msg_type", what);
        intent.putExtra("ipc_webview_msg", parasJsonMsg);
        intent.putExtra("webview_key_observer_id", mObserverId);
        intent.putExtra("webview_key_seq_id", "");
        MSDKPlatform.getActivity().startActivity(intent);
    }

    /**
     * Queries the bitmap for imagePath asynchronously and applies it on the UI thread; an empty
     * path or the path already applied does nothing.
     */
    private void setWebViewBackground(final String imagePath) {
        MSDKLog.d("", "setWebViewBackground：" + imagePath);
        if (!IT.isEmpty(imagePath) && !imagePath.equals(backgroundImagePath)) {
            IT.queryBitmap(new MSDKInnerCallback<HashMap<String, Bitmap>>() {
                               @Override
                               public void onResult(MSDKRet msdkRet) {
                                   MSDKLog.e("", "query bitmap failed");
                               }

                               @Override
                               public void onNotify(HashMap<String, Bitmap> result) {
                                   if (IT.isEmpty(result)) {
                                       MSDKLog.e("", "query bitmap return null, return");
                                       return;
                                   }
                                   // The result map is looked up by the same path that was
                                   // requested.
                                   Bitmap bitmap = result.get(imagePath);
                                   runOnUIThread(new Runnable() {
                                       @Override
                                       public void run() {
                                           if (toolBarWebView == null) {
                                               return;
                                           }
                                           toolBarWebView.setWebViewBackground(bitmap);
                                           // Recorded only after the bitmap is set, so a failed or
                                           // empty query lets a later call retry the same path.
                                           backgroundImagePath = imagePath;
                                       }
                                   });
                               }
                           },
                    imagePath);
        }
    }

    /**
     * Serializes the result to JSON and passes it to the game's embedded web view callback under
     * mObserverId. If serialization fails, the error is logged and no callback is made.
     */
    private void webviewCallback(int observerId, MSDKWebViewRet webviewret, String strItopSeqId) {
        try {
            WebViewUtils.callback.embedwebviewCallback(mObserverId, webviewret.toJSONString(), "");
        } catch (JSONException e) {
            MSDKLog.e("", "ret convert to string err: " + e.getMessage());
            return;
        }
    }


    /**
     * The callback function js needs to call after sharing
     *
     * @param jsonJsPara share success or not
     */
    public void onShareCallback(final String jsonJsPara) {
        // Shows a toast for the game's share result. Nothing happens when no view is open, and
        // JSON that fails to parse leaves ret null, so no toast appears.
        LogAndStringUtil.logDebug("onShareCallback:", jsonJsPara, "");
        if (currentActivity == null || currentActivity.get() == null || toolBarWebView == null) {
            return;
        }
        //解析出retcode
        MSDKRet ret = null;
        try {
            ret = new MSDKRet(jsonJsPara);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (ret != null) {
            final int retCode = ret.retCode;
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // retCode was copied to a final local before posting, because the runnable
                    // runs later and can capture only effectively final values.
                    if (currentActivity == null || currentActivity.get() == null) {
                        return;
                    }
                    ShareManager.showToast(currentActivity.get().getApplicationContext(), retCode);
                }
            });
        }
    }

    /**
     * Passes a message to the js side of the embed webview
     *
     * @param seqID       MSDK_KEY_SEQID对应的字符串，在MSDK_KEY_SEQID不为空的情况下，把对应值传进来
     * @param jsonJsPara callJS content
     */
    public void callJS(final String seqID, final String jsonJsPara) {
        LogAndStringUtil.logDebug("call js:", jsonJsPara, seqID);
        // The view is checked on the caller's thread, and the bridge is checked again inside the
        // UI task, because the view can close between posting and running.
        if (currentActivity == null || currentActivity.get() == null || toolBarWebView == null) {
            MSDKLog.e(seqID, "EmbedWebView is destroyed:" + jsonJsPara);
            return;
        }
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mJsBridge == null) {
                    MSDKLog.e(seqID, "EmbedWebView is destroyed:" + jsonJsPara);
                    return;
                }
                mJsBridge.sendToJs(jsonJsPara);
            }
        });
    }

    /**
     * Open an embed webview on the embed url
     *
     * @param seqID       MSDK_KEY_SEQID category, it may be null
     * @param wbInfo webview request info with url and extra json parameters
     */
    public void openUrl(final String seqID, final MSDKWebViewReqInfo wbInfo) {
        // Always closes the current view first and builds the new one only inside the close
        // listener, so an old and a new view never exist together.
        MSDKLog.d("", "open url start, with observerId");
        // Captured before closing because the listener's onClose nulls the static field; this
        // keeps a position set for the old view so it can be applied to the new one.
        final FrameLayout.LayoutParams lastLayoutParams = mFrameLayoutParams;
        innerClose(new InnerCloseListener() {
            @Override
            public void onClose() {
                // Validation runs after the close, so a request without a URL still closes the
                // view that was open.
                if (wbInfo == null || IT.isEmpty(wbInfo.url)) {
                    MSDKLog.e("", "url can not be null");
                    return;
                }
                if (MSDKPlatform.getActivity() == null) {
                    MSDKLog.e("", "activity can not be null");
                    return;
                }
                mObserverId = IT.getJsonInt(wbInfo.extraJson, "MSDK_KEY_OBSERVER_ID", -1);
                // Refreshes the weak reference when it is missing, collected, or points to an
                // activity other than the current platform activity.
                if (currentActivity == null || currentActivity.get() == null || currentActivity.get() != MSDKPlatform.getActivity()) {
                    if (MSDKPlatform.getActivity() != null) {
                        currentActivity = new WeakReference<Activity>(MSDKPlatform.getActivity());
                    }
                }
                if (currentActivity != null && currentActivity.get() != null) {
                    MSDKLog.d("", "start " + currentActivity.get());
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            boolean withLongClickSavePhoto = IT.getConfig("WEBVIEW_LONG_CLICK_SAVE_PHOTO", true); //默认是开启的
                            try {
                                if (IT.isNonEmpty(wbInfo.extraJson) && new JSONObject(wbInfo.extraJson).has("WEBVIEW_LONG_CLICK_SAVE_PHOTO")) { //优先级：设置 > manifest配置
                                    withLongClickSavePhoto = IT.getJsonBoolean(wbInfo.extraJson, "WEBVIEW_LONG_CLICK_SAVE_PHOTO", true);
                                }
                            } catch (JSONException e) {
                                // If extraJson fails to parse, the error is only logged and the
                                // config value is kept.
                                MSDKLog.d("", e.getMessage());
                            }

                            // The bridge and listener are attached before the view is shown and
                            // the URL loaded, and the bridge wraps this exact view instance.
                            toolBarWebView = new ToolBarWebView(MSDKPlatform.getActivity(), ToolBarWebViewSetting.getShareChannels(wbInfo.extraJson), ToolBarWebViewSetting.isX5Enable(wbInfo.extraJson),
                                    ToolBarWebViewSetting.isX5UploadEnable(wbInfo.extraJson), ToolBarWebViewSetting.isPortraitBarEnable(wbInfo.extraJson),
                                    ToolBarWebViewSetting.isLandscapeBarEnable(wbInfo.extraJson), withLongClickSavePhoto);
                            toolBarWebView.setToolBarEnable(ToolBarWebViewSetting.isToolBarEnable(wbInfo.extraJson));
                            mJsBridge = new EmbedJsProcessor(toolBarWebView);
                            toolBarWebView.setToolBarListener(new EmbedToolBarListener());
                            if (toolBarWebView == null) {
                                return;
                            }
                            if (IT.getJsonBoolean(wbInfo.extraJson, KEY_WEBVIEW_WITH_DIALOG, false)) {
                                MSDKLog.d("", "open with dialog");
                                boolean isBackpressed = ToolBarWebViewSetting.isBackpressEnable(wbInfo.extraJson);
                                boolean isFullScreen = ToolBarWebViewSetting.isFullscreenEnable(wbInfo.extraJson);
                                // wbInfo.isFullScreen forces full screen even when the extra JSON
                                // turns it off.
                                if (wbInfo.isFullScreen) {
                                    isFullScreen = true;
                                }
                                toolBarWebView.showWithDialog(isBackpressed, isFullScreen);
                            } else {
                                MSDKLog.d("", "open in activity");
                                toolBarWebView.showWithActivity(MSDKPlatform.getActivity());
                            }
                            // Reapplies the position set before this open and puts it back into
                            // the static field, which the close had cleared.
                            if (lastLayoutParams != null) {
                                mFrameLayoutParams = lastLayoutParams;
                                toolBarWebView.setLayoutParams(lastLayoutParams);
                            }
                            toolBarWebView.setWebViewBackgroundColor(IT.getJsonInt(wbInfo.extraJson, KEY_WEBVIEW_BACKGROUND_COLOR, Color.WHITE));
                            toolBarWebView.loadUrl(wbInfo.url);

                        }
                    });
                }
                // Runs on the calling thread right after the UI task is posted; the bitmap query
                // is asynchronous, and its result is applied on the UI thread.
                setWebViewBackground(IT.getJsonString(wbInfo.extraJson, KEY_WEBVIEW_BACKGROUND_PATH, ""));
            }
        });
    }

    /**
     * Continuation that innerClose calls once the current view is gone; openUrl uses it to create
     * the next view.
     */
    public interface InnerCloseListener {
        void onClose();
    }

    /**
     * Callback js request pop-up embed web interface closes the interface
     *
     * @param seqID MSDK_KEY_SEQID Corresponding string, when MSDK_KEY_SEQID is not empty, pass in the corresponding value
     */
    public void close(String seqID) {
        // Clears no fields itself; per-view state is reset in EmbedToolBarListener.onClose.
        MSDKLog.d(seqID, "close web view");
        innerClose(new InnerCloseListener() {
            @Override
            public void onClose() {
                MSDKLog.d(seqID, "close web view success");
            }
        });
    }

    /**
     * @param msgJsonData Data json string
     */
    public void sendJsToGame(String msgJsonData) {
        // Forwards a message from the page's JS to the game as msgType 101, method id 413, under
        // the current observer id.
        MSDKLog.d("", "sendJsToGame:" + msgJsonData);
        MSDKWebViewRet callbackret = new MSDKWebViewRet();
        callbackret.msgType = 101;
        callbackret.msgJsonData = msgJsonData;
        callbackret.retCode = 0;
        callbackret.retMsg = "js call webview native";
        callbackret.methodNameID = 413;
        webviewCallback(mObserverId, callbackret, "");
    }

    /**
     * Forwards the result to the view on the UI thread so it can deliver it, for example to a
     * pending upload; it is ignored when no view is open.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (toolBarWebView != null) {
                    toolBarWebView.onActivityResult(requestCode, resultCode, data);
                }
            }
        });
    }

    /**
     * Closes the view without a continuation, unlike innerClose; nothing happens when no view is
     * open.
     */
    public void onDestroy() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (toolBarWebView != null) {
                    toolBarWebView.close();
                }
            }
        });
    }

    /**
     * Pauses the view on the UI thread; the bridge gets no pause call here.
     */
    public void onPause() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (toolBarWebView != null) {
                    toolBarWebView.onPause();
                }
            }
        });
    }

    /**
     * Resumes both the view and the bridge, each only when present.
     */
    public void onResume() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (toolBarWebView != null) {
                    toolBarWebView.onResume();
                }
                if (mJsBridge != null) {
                    mJsBridge.onResume();
                }
            }
        });
    }

    /**
     * Only the bridge is told about the stop; the view is left untouched.
     */
    public void onStop() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mJsBridge != null) {
                    mJsBridge.onStop();
                }
            }
        });
    }

    /**
     * Showing or hiding embed web interface
     *
     * @param seqID MSDK_KEY_SEQID Corresponding string, pass in the corresponding value when MSDK_KEY_SEQID is not empty
     * @param visibility Showing or hiding embed web
     */
    public void setVisibility(final String seqID, final boolean visibility) {
        // Shows or hides the existing view on the UI thread; nothing happens when no view is open.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (toolBarWebView != null) {
                    toolBarWebView.setVisibility(visibility);
                }
            }
        });
    }

    /**
     * Set the position of embed web interface
     * @param seqID MSDK_KEY_SEQID Corresponding string, pass in the corresponding value when MSDK_KEY_SEQID is not empty
     * @param position  position Json data
     */
    public void setPosition(final String seqID, final String position) {
        // Creates the shared layout params sized to the display on first use, then anchors them
        // top-start with x and y as the left and top margins. The display size is passed as the
        // default for width and height. For example, {"x":10,"y":20,"width":600,"height":400}
        // gives margins 10 and 20 and a size of 600 by 400. The params are applied to the current
        // view and kept for the next openUrl.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mFrameLayoutParams == null) {
                    mDisplayMetrics = new DisplayMetrics();
                    if (MSDKPlatform.getActivity() != null) {
                        MSDKPlatform.getActivity().getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
                        mFrameLayoutParams = new FrameLayout.LayoutParams(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
                    }
                }
                // Without a platform activity the params stay null, so the call only logs and
                // changes nothing.
                if (mFrameLayoutParams == null || mDisplayMetrics == null) {
                    MSDKLog.d("", "embedwebview mFrameLayoutParams initialization failed");
                    return;
                }
                final int xPosition = IT.getJsonInt(position, "x", 0);
                final int yPosition = IT.getJsonInt(position, "y", 0);
                final int width = IT.getJsonInt(position, "width", mDisplayMetrics.widthPixels);
                final int height = IT.getJsonInt(position, "height", mDisplayMetrics.heightPixels);
                MSDKLog.d("", "set position : " + xPosition + ", " + yPosition + ", " + width + ", " + height);
                // Gravity must be TOP|START for the margins to act as offsets from the top-left
                // corner of the parent.
                mFrameLayoutParams.gravity = Gravity.TOP | Gravity.START;
                mFrameLayoutParams.leftMargin = xPosition;
                mFrameLayoutParams.topMargin = yPosition;
                mFrameLayoutParams.width = width;
                mFrameLayoutParams.height = height;
                if (toolBarWebView != null) {
                    toolBarWebView.setLayoutParams(mFrameLayoutParams);
                }
            }
        });
    }
}
