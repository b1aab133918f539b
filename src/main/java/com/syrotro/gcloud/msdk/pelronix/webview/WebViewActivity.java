/*
 * Runs a web page inside the app and relays the page's requests back to the host game. onCreate
 * reads the launch Intent, which carries the URL, the bar colours and alphas, and a JSON config of
 * share, X5 core, bar-hiding, full-screen and back-key switches. It then builds the web view,
 * title bar and toolbar, and registers a MsgHandler on a background HandlerThread with
 * JsProcessor. Page JavaScript reaches native code through prompt() calls caught in
 * CustomWebChromeClient.onJsPrompt; some are answered on the spot and the rest go to JsProcessor.
 * JsProcessor's messages come back as MsgHandler cases that either change the UI on the main
 * thread or are forwarded by sendMessageToGame as Intents to WebViewIPCActivity. Vertical flings
 * slide the bars away or back, and onDestroy sends closing messages before tearing the view down.
 */
package com.syrotro.gcloud.msdk.pelronix.webview;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.webkit.JsPromptResult;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appsflyer.internal.p_2;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.NDKHelper;
import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.view.LoadingView;
import com.syrotro.gcloud.msdk.tools.FileUtils;
import com.tencent.beacon.core.wup.d_2;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.smtt.sdk.b_2;
import com.tencent.smtt.sdk.c_2;
import com.tencent.smtt.sdk.o0_2;

import app.util.CommonUtils2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import util.StringUtils;

import webapi.PermissionGrant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Toolbar button clicks arrive through onClick. The AdapterView item callback has an empty body;
 * share-list taps come through the ShareAdapter listener set in initShareLayoutData instead.
 */
public class WebViewActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Result pair sent as message 106 from onDestroy when the config had an action_modal key and
     * the page never sent OnWebRealNameAuthNotify. A modal open reports FAIL_FLAG with FAIL_DESC;
     * any other action_modal value reports SUCCESS_FLAG with SUCCESS_DESC.
     */
    private static final String SUCCESS_DESC = "h5 real name auth succeed";
    private static final String FAIL_DESC = "h5 real name auth failed";
    private static final int SUCCESS_FLAG = 0;
    private static final int FAIL_FLAG = -3;
    private static final String FLAG = "flag";
    private static final String DESC = "desc";
    /**
     * Found in the layout in onCreate. Many methods check it for null because onCreate can finish
     * early before it is set, and MsgHandler reads it from another thread.
     */
    protected WebView mWebView;
    private final static int MODAL = 1;
    private final static int NOT_MODAL = 0;
    private final static String MODAL_STR = "1";
    /**
     * Stays -1 when the config had no action_modal key, and then onDestroy sends no extra
     * real-name message; otherwise it holds MODAL or NOT_MODAL as parsed in handleIntent.
     */
    private int openType = -1;
    /**
     * Set once the page itself sends OnWebRealNameAuthNotify, which suppresses the synthetic
     * result in onDestroy; onDestroy clears it again.
     */
    private boolean isRealNameAuthNotify = false;
    private String mOriginalUrl;
    private String mTitleStr;
    /**
     * Title-bar height in pixels, read in initAnimation. It is both the slide distance for both
     * bars and a factor in the fling-based animation duration.
     */
    private int mBarHeight;
    /**
     * Alpha in the 0..1 range, converted from the Intent's 0..100 integer percent and applied in
     * checkToolbarStatus; for example 80 becomes 0.8f.
     */
    private float toolBarAlpha;
    private float titleBarAlpha;
    private String loadingColor;
    private boolean isCloseLoading;
    /**
     * Always either Configuration.ORIENTATION_LANDSCAPE or ORIENTATION_PORTRAIT, kept current by
     * onCreate and onConfigurationChanged. It decides which bars show and which hideable flag a
     * fling honours.
     */
    private int mWebViewOrientation;
    private String toolBarColor;
    private String titleBarColor;
    /**
     * Channel string from the config key WEBVIEW_SHARE_CHANNEL, passed to ShareManager to build
     * the share items. The value NONE turns sharing off by clearing mShareEnable.
     */
    private String mShareChannel;
    private boolean mShareEnable = true;

    /**
     * Suffix from the user_agent extra, appended to the system user agent in initWebView.
     */
    private String mUserAgent;
    private ImageButton mRefreshBtn;
    private ImageButton mStopBtn;
    private ImageButton mBackBtn;
    private ImageButton mBackUnclickableBtn;
    private ImageButton mForwardBtn;
    private ImageButton mForwardUnclickableBtn;
    private View mLandMoreBtn;
    private View mReturnAppBtn;
    private ImageButton mMoreBtn;
    private ImageButton mOpenBrowserBtn;

    private RelativeLayout mTitleBar;
    private LinearLayout mToolBar;

    private Dialog mMoreDlg;
    private Dialog mDownloadDlg;

    /**
     * Four of these slide the bars by moving a top or bottom margin between 0 and -mBarHeight, and
     * two fade the toolbar colour. All six are built in initAnimation and share the one duration
     * set per fling.
     */
    private ValueAnimator mTitleBarHide;
    private ValueAnimator mTitleBarShow;
    private ValueAnimator mToolBarHide;
    private ValueAnimator mToolBarShow;
    private ValueAnimator mColorHide;
    private ValueAnimator mColorShow;
    private Animation mAnimationTitlebarShow;
    private Animation mAnimationTitlebarHide;
    private Animation mAnimationToolbarShow;
    private Animation mAnimationToolbarHide;
    /**
     * Pixel thresholds from dimension resources. A fling whose horizontal travel exceeds
     * mFlingLimitX is ignored, and vertical travel must exceed mFlingLimitY to hide or show the
     * bars.
     */
    private int mFlingLimitX;
    private int mFlingLimitY;

    private TextView mWebTitle;
    private CustomWebChromeClient mWebChromeClient;

    /**
     * Full-screen view handed over by the page while it is shown. When it is non-null, the back
     * button closes it instead of navigating history.
     */
    private View mCustomView;
    /**
     * Callback stored with the custom view. onHideCustomView uses it to tell the page the view is
     * gone, then clears it.
     */
    private b_2 mCustomViewCallback;
    /**
     * Requested orientation and system UI flags saved when the custom view appears;
     * onHideCustomView restores both.
     */
    private int mOriginalOrientation;
    private int mOriginalSystemUiVisibility;

    private GestureDetector mDetector;

    /**
     * Pending file-chooser callbacks: uploadFile for the single-Uri openFileChooser path and
     * uploadFileArray for the Uri-array onShowFileChooser path. At most one of each is held, and
     * onActivityResult answers and clears it.
     */
    private ValueCallback uploadFile;
    private ValueCallback uploadFileArray;

    /**
     * Request code for the chooser started by either file-chooser callback, matched in
     * onActivityResult.
     */
    private static final int REQUESTCODE_FILECHOOSER = 1;
    /**
     * Share type written into the link-share JSON built by handleShareEvent.
     */
    private static final int FRIEND_REQ_LINK = 10001;

    /**
     * Fling-hiding switches from the config. titlebarHideable and toolbarPortraitHideable both
     * come from WEBVIEW_PORTRAIT_BAR_HIDEABLE, and toolbarLandscapeHideable comes from
     * WEBVIEW_LANDSCAPE_BAR_HIDEABLE.
     */
    private Boolean titlebarHideable = false;
    private Boolean toolbarPortraitHideable = false;
    private Boolean toolbarLandscapeHideable = false;
    /**
     * True while the bars are in their shown state. onFling flips it, so repeated flings in the
     * same direction do nothing.
     */
    private Boolean mIsShow = true;
    /**
     * Screen mode from the webview_screen extra: 1 means sensor, 2 sensor portrait and 3 sensor
     * landscape. Any other value is only logged.
     */
    private int mOrientation = -1;
    private  boolean isFullScreen = false;
    /**
     * Read from WEBVIEW_LONG_CLICK_SAVE_PHOTO on each image long press. It stays false when that
     * extra is absent, so the save dialog then does not appear.
     */
    private boolean savePhoto;
    /**
     * From CONFIG_KEY_BACK_DISABLE; when true, onBackPressed swallows the back key.
     */
    private boolean isBackDisable = false;

    /**
     * Slide-in share panel built in initLayout. It stays null when the share layout resource is
     * missing, and then the more buttons show nothing.
     */
    private ShareAnimMenu mShareAnimMenu = null;
    private SimpleAdapter mAdapter;
    private RecyclerView mShareRecyclerView = null;
    /**
     * Share items rebuilt by initShareLayoutData each time the panel opens or the screen rotates.
     * handleShareEvent looks up the tapped position here.
     */
    List<ShareAdapter.ItemData> mShareDataList = null;
    /**
     * Holds the web view and any loading overlay; onDestroy removes the web view from it before
     * destroying it.
     */
    private ViewGroup mParentLayout;

    /**
     * Observer id and sequence id from the latest Intent. sendMessageToGame copies both into every
     * outgoing Intent; -1 means no observer id was given.
     */
    private int observerId = -1;
    private HandlerThread mHandlerThread;
    private String seqId = "";
	/**
	 * Location argument for the snapshot written in getWebViewImagePath.
	 */
	private String CAPTURE_LOCATION = "webview_capture";
    /**
     * MSDK前后端通过JS交互
     */
    private String MSDKMETHOD = "MsdkMethod";

    /**
     * Prompt method name answered in onJsPrompt with the stored picture as Base64, using
     * getGameLinePicture.
     */
    private String WXGAMELINE_METHOD = "WGGetWXGameLinePicture";

    /**
     * Resolves the MSDK folder in which the picture used by getGameLinePicture and
     * deleteGamelinePicture lives.
     */
    private FileUtils fileUtils = new FileUtils();

    static {
        // Runs once when the class is first loaded, before any instance is created.
        NDKHelper.loadSO();
    }

    /**
     * Capture the webview into a local image
     * @return path of the captured image, empty if nothing was drawn
     */
    private String getWebViewImagePath() {
        // Turning the drawing cache on lets getDrawingCache return a bitmap of what the view
        // currently shows. A null bitmap means nothing has been drawn yet, and handleShareEvent
        // then passes the empty path on as thumbPath.
        mWebView.setDrawingCacheEnabled(true);

        Bitmap webViewBitmap = mWebView.getDrawingCache();

        if (null == webViewBitmap) {
            return "";
        }
        File file = IT.saveBitmapToLocal(this, webViewBitmap, CAPTURE_LOCATION, "capture", 1);
        String filePath = file.getAbsolutePath();
        // deleteOnExit only removes the file when the VM exits normally, so the snapshot is still
        // there when the share message is handled.
        file.deleteOnExit();
        mWebView.setDrawingCacheEnabled(false);
        MSDKLog.d("", "the path of capture image : " + filePath);
        return filePath;
    }

    /**
     * Copies launch or new-Intent extras into fields. A page is configured only when both
     * webview_url and webview_config are present; otherwise the optional webview_calljs payload is
     * run in the current page. The observer and sequence ids are read in either case, and a null
     * Intent finishes the activity.
     */
    private void handleIntent(Intent intent)
    {
        if(intent != null)
        {
            // The global web view mode is set first, so isAllowReload and onDestroy see the mode
            // this Intent asked for.
            setWebViewMode(intent);
            if(intent.hasExtra("user_agent")) {
                mUserAgent = intent.getStringExtra("user_agent");
            }
            if(!intent.hasExtra("webview_url") || !intent.hasExtra("webview_config")) {
                if(intent.hasExtra("webview_calljs")) {
                    String paras = intent.getStringExtra("webview_calljs");
                    // On a first launch from onCreate, mWebView is still null at this point, so
                    // callJs only logs; the call has effect when onNewIntent pushes it into an
                    // open page.
                    callJs(paras);
                }
            }
            else
            {
                mOriginalUrl = intent.getStringExtra("webview_url");
                loadingColor = intent.getStringExtra("webview_key_loading_color");
                // The colour extras carry hex digits without the leading #. checkToolbarStatus
                // passes the result to WebViewManager.parseColor together with the #333333
                // default.
                titleBarColor = "#" + intent.getStringExtra("webview_key_title_bar_color");
                // Converts an integer percent to a float. The default 100 gives 1.0f (opaque), and
                // 50 gives 0.5f.
                titleBarAlpha = (float) (intent.getIntExtra("webview_key_title_bar_alpha", 100) / 100.0);
                toolBarColor = "#" + intent.getStringExtra("webview_key_tool_bar_color");
                toolBarAlpha = (float) (intent.getIntExtra("webview_key_tool_bar_alpha", 100) / 100.0);
                isCloseLoading = intent.getBooleanExtra("closeLoadingView", false);
                String configStr = intent.getStringExtra("webview_config");
                MSDKLog.d("", "webview config = " + configStr);
                // getString and getBoolean throw on a missing key. The first absent key therefore
                // skips every assignment after it, and those fields keep their defaults.
                try {
                    JSONObject configJson = new JSONObject(configStr);
                    mShareChannel = configJson.getString("WEBVIEW_SHARE_CHANNEL");
                    if("NONE".equals(mShareChannel)) {
                        mShareEnable = false;
                    }
                    // initX5Config runs here, before setContentView in onCreate creates the web
                    // view.
                    initX5Config(configJson.getBoolean("WEBVIEW_X5_CLOSE_ANDROID"),
                            configJson.getBoolean("WEBVIEW_X5_UPLOAD_ANDROID"));
                    titlebarHideable = configJson.getBoolean("WEBVIEW_PORTRAIT_BAR_HIDEABLE");
                    // The portrait toolbar follows the title-bar flag; only landscape has its own
                    // key.
                    toolbarPortraitHideable = titlebarHideable;
                    toolbarLandscapeHideable = configJson.getBoolean("WEBVIEW_LANDSCAPE_BAR_HIDEABLE");
                    isFullScreen = configJson.getBoolean("WEBVIEW_IS_FULLSCREEN");
                    isBackDisable = configJson.getBoolean("CONFIG_KEY_BACK_DISABLE");
                    if (configJson.has("action_modal")) {
                        // Only the string value 1 counts as modal; any other value is NOT_MODAL.
                        openType = MODAL_STR.equals(configJson.getString("action_modal")) ? MODAL:NOT_MODAL;
                    }
                } catch (Exception e) {
                    d_2.C(e, new StringBuilder("handleIntent, parsing json with error: "), "");
                }
                // The default of 1 leaves rotation to the sensor.
                mOrientation = intent.getIntExtra("webview_screen", 1);
                switch (mOrientation) {
                    case 1:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        break;
                    case 2:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        break;
                    case 3:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        break;
                    default:
                        MSDKLog.d("", "mOrientation is "+ mOrientation +", type error");
                        break;
                }
            }
            // 根据观察者id通知对应的观察者
            if(intent.getIntExtra("webview_key_observer_id", -1) != -1) {
                observerId = intent.getIntExtra("webview_key_observer_id", -1);
            }
            // Replaced on every Intent, and becomes null when the extra is absent.
            seqId = intent.getStringExtra("webview_key_seq_id");
        }
        else
        {
            MSDKLog.e("", "Start WebViewActivity error, without intent data");
            finish();
        }
    }

    /**
     * Prepares the TBS core before any web view exists. It sets up logging, optionally turns off
     * the SDK's send-and-upload switch, optionally forces the system WebView, and then starts core
     * initialisation, whose callbacks only log.
     */
    private void initX5Config(boolean X5Close, boolean configX5CloseUpload) {
        // 初始化TBS
        Context context = getApplicationContext();
        CommonUtils2.INSTANCE.init(context);   // the TBS file log, before the SDK starts logging
        try {
            // Looked up by reflection, so a core without this method only logs instead of failing;
            // it is called as a static method with the argument false.
            QbSdk.class.getMethod("canGetSubscriberId", boolean.class)
                    .invoke(null, false);
            MSDKLog.d("", "canGetSubscriberId  invoked");
        } catch (Exception e) {
            d_2.C(e, new StringBuilder("no class com.tencent.smtt.sdk.QbSdk canGetSubscriberId method found: "), "");
        }

        // When uploading is not allowed, SET_SENDREQUEST_AND_UPLOAD=false goes into the map in
        // QbSdk.s_2, either as a new map or merged into the existing one. If the existing map
        // rejects the merge, the exception is only printed.
        if (!configX5CloseUpload) {
            HashMap<String, Object> disableMap = new HashMap<>();
            disableMap.put("SET_SENDREQUEST_AND_UPLOAD", false);
            if (QbSdk.s_2 == null){
                QbSdk.s_2 = disableMap;
            } else {
                try {
                    QbSdk.s_2.putAll(disableMap);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }

        // The system WebView is forced before the initialisation call below; handleX5Intent in
        // onCreate has already applied the same switch.
        if (X5Close){
            MSDKLog.d("", "QbSdk forceSysWebView");
            QbSdk.forceSysWebView();
        }


        // Receives the application context and a pre-init callback whose two events are only
        // logged.
        QbSdk.n(context,new QbSdk.PreInitCallback(){

                    @Override
                    public void onCoreInitFinished() {
                        MSDKLog.d("", "Qbsdk onCoreInitFinished");
                    }

                    @Override
                    public void onViewInitFinished(boolean isX5) {
                        MSDKLog.d("", "Qbsdk onViewInitFinished : " + isX5);
                    }
                }
        );
    }

    /**
     * The window full-screen flag changes only where WebViewCommonUtil.isSystemFullScreenSupport
     * allows it, but both bars are hidden or shown regardless. initLayout must have run first,
     * since mTitleBar and mToolBar are dereferenced.
     */
    public void setFullScreen(boolean enable){

        if (enable){

            if (WebViewCommonUtil.isSystemFullScreenSupport(this)){
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            mTitleBar.setVisibility(View.GONE);
            mToolBar.setVisibility(View.GONE);
        }else {

            if (WebViewCommonUtil.isSystemFullScreenSupport(this)){
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            mTitleBar.setVisibility(View.VISIBLE);
            mToolBar.setVisibility(View.VISIBLE);

            // 防止全屏切换回半屏无法显示bar
            checkToolbarStatus();

        }

        // Stored after the bars change; onConfigurationChanged reapplies this value on every
        // rotation.
        isFullScreen = enable;
    }

    /**
     * Runs on the activity's HandlerThread looper and handles the numbered messages that
     * JsProcessor posts. View work is posted back with runOnUiThread. Share, account and other
     * data messages (101-103, 106, 112) go out through sendMessageToGame, 105 opens a browser, and
     * 110 starts the phone-number request.
     */
    public class MsgHandler extends Handler {

        public MsgHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            MSDKLog.d("", "handleMessage, msg = " + message.what);

            // Messages that arrive while no web view exists are dropped, whatever their type.
            if (mWebView == null) {
                MSDKLog.e("", "mWebView is null, please check!");
                return;
            }

            Bundle bundle = message.getData();
            switch (message.what) {
                case 100: // close
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                    break;

                // Adds isToastShow and from_key 1 to the page's JSON. If the JSON cannot be
                // parsed, the raw string is forwarded unchanged. Shares started from the native
                // panel in handleShareEvent use from_key 2 instead.
                case 101: // share
                case 102:
                case 103:
                    String jsonMessage = "";
                    Bundle shareData = message.getData();
                    if (null != shareData) {
                        jsonMessage = shareData.getString("jsonData");
                    }
                    JSONObject shareMsg = null;
                    try {
                        shareMsg = new JSONObject(jsonMessage);
                        shareMsg.put("isToastShow",true);
                        shareMsg.put("from_key", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    sendMessageToGame(message.what, shareMsg != null ? shareMsg.toString():jsonMessage);
                    break;
                // A missing bundle or a false flag means leaving full screen.
                case 104: // set full screen
                    boolean mode = false;
                    if (bundle != null && bundle.getBoolean("isFullScreen")) {
                        mode = true;
                    }
                    final boolean fmode = mode;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setFullScreen(fmode);
                        }
                    });

                    break;

                // Opens the page-supplied url in another app. A missing url gives an empty Uri,
                // and when no app matches, the exception is only printed.
                case 105: // open url in browser

                    String jsonParams = message.getData()!=null?message.getData().getString("jsonData"):"";

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    String urlToOpen = IT.getJsonString(jsonParams, "url", "");
                    Uri browserUrl = Uri.parse(urlToOpen);
                    browserIntent.setData(browserUrl);
                    try {
                        startActivity(browserIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;

                // screenOrientation goes straight to setRequestedOrientation, so it must be an
                // ActivityInfo.SCREEN_ORIENTATION_* value. The default 0 equals
                // SCREEN_ORIENTATION_LANDSCAPE.
                case 107: // set screen orientation
                    Bundle screenOrientationBundle = message.getData();
                    final int orientation = screenOrientationBundle != null ?
                            screenOrientationBundle.getInt("screenOrientation", 0) : 0;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            setRequestedOrientation(orientation);
                        }
                    });

                    break;

                // History is checked inside the posted runnable so the web view is only touched on
                // the UI thread.
                case 109: // forward
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mWebView.canGoForward()) {
                                MSDKLog.d("","Webview do go forward");
                                mWebView.goForward();
                            } else {
                                MSDKLog.d("","Webview can't go forward");
                            }
                        }
                    });
                    break;

                case 108: // back
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mWebView.canGoBack()) {
                                MSDKLog.d("","Webview do go back");
                                mWebView.goBack();
                            } else {
                                MSDKLog.d("","Webview can't go back");
                            }
                        }
                    });
                    break;
                // Forwarded unchanged, unlike the share cases, which add fields first.
                case 106:
                case 112:
                    String jsonData = "";
                    Bundle accountBundle = message.getData();
                    if (null != accountBundle) {
                        jsonData = accountBundle.getString("jsonData");
                    }
                    sendMessageToGame(message.what, jsonData);
                    break;
                // Malformed JSON still starts a request, with an empty URL and zero values, so the
                // request path still runs and can report back to the page.
                case 110: // get phone number request
                    Bundle mBundle = message.getData();
                    String jsonStr = "";
                    if (mBundle != null){
                        jsonStr = mBundle.getString("jsonData");
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        //Get Phone Number Request
                        MSDKLog.d("", "sendGetPhoneNumberRequest");
                        String openUrlStr = jsonObject.optString("open_url", "");
                        int port = jsonObject.optInt("port", 0);
                        int carrier = jsonObject.optInt("carrier", 0);
                        int provider = jsonObject.optInt("Provider", 0);
                        sendGetPhoneNumberRequest(openUrlStr, port, carrier, provider);
                    } catch (Exception e) {
                        d_2.C(e, new StringBuilder("SendGetPhoneNumberRequest failed: "), "");
                        sendGetPhoneNumberRequest("", 0, 0, 0);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Wraps the JSON payload as a JavaScript string literal with JSONObject.quote and calls the
     * page's msdkCall on the UI thread, so the page receives the JSON as a string and must parse
     * it itself. The evaluation result is only logged.
     */
    public void callJs(final String parasJson) {

        MSDKLog.d("", "callJs parasJson : " + parasJson);
        if(mWebView == null) {
            MSDKLog.d("", "webView instance is null");
            return;
        }

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.evaluateJavascript("msdkCall(" + JSONObject.quote(parasJson) + ")", new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object o) {
                        // The callback is untyped, so the Object value is cast and passed to the
                        // String overload below.
                        onReceiveValue((String) o);
                    }

                    public void onReceiveValue(String value) {
                        MSDKLog.d("", "onReceiveValue = " + value);
                    }
                });
            }
        });
    }

    /**
     * Runs early in onCreate, before the layout creates the web view, so that
     * WEBVIEW_X5_CLOSE_ANDROID can force the system WebView in time. A missing config does
     * nothing, and parse errors are only logged.
     */
    public void handleX5Intent(Intent intent) {

        if (intent != null) {
            String config = intent.getStringExtra("webview_config");
            if (config != null){
                MSDKLog.d("", "handleX5Intent:" + config);
                try {
                    JSONObject configJson = new JSONObject(config);

                    boolean X5Close = configJson.getBoolean("WEBVIEW_X5_CLOSE_ANDROID");

                    if (X5Close){
                        MSDKLog.d("", "QbSdk forceSysWebView");
                        QbSdk.forceSysWebView();
                        return ;
                    }
                } catch (Exception e) {
                    d_2.C(e, new StringBuilder("handleX5Intent, parsing json with error: "), "");
                }
            }
        }
    }


    /**
     * The order of steps matters. Debug logging and the X5 choice are set before the layout is
     * inflated, and handleIntent runs before setContentView so colours and flags exist for
     * initLayout and checkToolbarStatus. The web view is configured before the first loadUrl, and
     * JsProcessor receives its handler only at the very end.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // CONFIG_KEY_IS_DEBUG is read before anything else logs. Bad JSON, or a config without
        // that key, throws JSONException and turns debug logging off.
        try{
            Intent intent = this.getIntent();
            if(intent != null) {
                String jString = intent.getStringExtra("webview_config");
                if(jString != null && !jString.isEmpty()) {
                    JSONObject jsonObject = new JSONObject(jString);
                    MSDKLog.setIsDebug(jsonObject.getBoolean("CONFIG_KEY_IS_DEBUG"));
                }
            }
        } catch (JSONException e) {
            MSDKLog.setIsDebug(false);
        }

        // Application.getProcessName exists from API 28. p_2.p runs only when the process name
        // contains msdk_inner_webview, and its failures are logged.
        if (Build.VERSION.SDK_INT >= 28) {
            if (Application.getProcessName().contains("msdk_inner_webview")) {
                try {
                    p_2.p();
                } catch (Exception e) {
                    MSDKLog.d("", e.getMessage());
                }
            }

        }

        MSDKPlatform.setActivityCur(WebViewActivity.this);
        MSDKLog.d("", "BEGIN");
        handleX5Intent(this.getIntent());
        // Both window settings precede setContentView, because requestWindowFeature must be called
        // before content is added.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Resource ids are looked up at runtime. A zero layout id means the resources are absent,
        // so the activity closes before touching any view.
        WebViewResID.init(this);
        if (WebViewResID.layout_webview_activity == 0x00) {
            MSDKLog.e("", "WebViewResID.layout_webview_activity == 0x00");
            this.finish();
            return;
        }
        // Only the starting orientation is captured here; later changes arrive in
        // onConfigurationChanged.
        if(Configuration.ORIENTATION_LANDSCAPE == this.getResources().getConfiguration().orientation) {
            mWebViewOrientation = Configuration.ORIENTATION_LANDSCAPE;
            //横屏进入全屏模式
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            mWebViewOrientation = Configuration.ORIENTATION_PORTRAIT;
        }
        // Created before the view exists; the touch listener below feeds it every event on the
        // page.
        mDetector = new GestureDetector(this, new WebViewGestureListener());
        handleIntent(this.getIntent());
        setContentView(WebViewResID.layout_webview_activity);
        mWebView = (WebView)findViewById(WebViewResID.webview);
        if(mWebView == null) {
            MSDKLog.e("", "Fail to instance webview");
            finish();
            return;
        }
        // 手势监听
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                mDetector.onTouchEvent(event);
                // Returning false lets the event keep flowing to the web view, so scrolling and
                // taps still work while flings are watched.
                return false;
            }
        });

        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only image hits are handled: IMAGE_TYPE or SRC_IMAGE_ANCHOR_TYPE from the system
                // hit result, with type 0 when there is none. Other targets return false so the
                // normal long-press handling continues.
                o0_2 result = mWebView.getHitTestResult();
                android.webkit.WebView.HitTestResult systemResult = result.a;
                int type = systemResult != null ? systemResult.getType() : 0;
                if (type == android.webkit.WebView.HitTestResult.IMAGE_TYPE
                        || type == android.webkit.WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    String urlStr = systemResult != null ? systemResult.getExtra() : "";
                    if (!TextUtils.isEmpty(urlStr)) {
                        MSDKLog.d("", "Get image url:" + urlStr);
                    } else {
                        MSDKLog.e("", "Image url is null");
                        // The press is consumed even though nothing is saved.
                        return true;
                    }

                    if (getIntent() != null && getIntent().hasExtra("WEBVIEW_LONG_CLICK_SAVE_PHOTO")) {
                        savePhoto = getIntent().getBooleanExtra("WEBVIEW_LONG_CLICK_SAVE_PHOTO", true);
                    }
                    if (savePhoto) {
                        savePhotoFromUrl(urlStr);
                    } else {
                        MSDKLog.d("", "close webview long click save photo");
                    }
                    return true;
                }
                return false;
            }
        });

        // initWebView must come before loadUrl so clients and settings apply to the first page.
        // initLayout must come before checkToolbarStatus, the back/forward check and
        // setFullScreen, which all use the views it binds.
        initWebView();
        loadUrl();
        initLayout();
        checkToolbarStatus();
        checkBackForwardBtnState();
        initAnimation();

        //默认是半屏 如果当前配置全屏 则遮罩本页面
        setFullScreen(isFullScreen);

        // 全屏模式下支持沉浸式
         boolean immersiveMode = false;
         // Immersive mode needs both the WEBVIEW_IMMERSIVE_MODE extra and full screen from the
         // config; the extra alone does nothing.
         if(getIntent() != null && getIntent().hasExtra("WEBVIEW_IMMERSIVE_MODE")) {
            immersiveMode = getIntent().getBooleanExtra("WEBVIEW_IMMERSIVE_MODE",false);
        }
        if(isFullScreen && immersiveMode){
            MSDKLog.d("","set immersive mode");
            setImmersiveMode();
        }

        // A dedicated looper thread, so JsProcessor messages are handled off the UI thread.
        // onDestroy quits it.
        HandlerThread handlerThread = new HandlerThread("handler-thread-activity");
        mHandlerThread = handlerThread;
        handlerThread.start();
        MsgHandler msgHandler = new MsgHandler(handlerThread.getLooper());
        JsProcessor.getInstance().init(msgHandler);

    }

    /**
     * 注册沉浸式模式
     */
    private void setImmersiveMode() {

        // On API 28 and above, content may extend into the short-edge display cutout over a black
        // decor background. Older devices use the WebViewCommonUtil notch helpers only when
        // isNotch reports a notch.
        if (Build.VERSION.SDK_INT >= 28) {
            // Android P以后，刘海区域还是黑色，调用下面代码后可以延伸到刘海区
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
            getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        } else {
            if (WebViewCommonUtil.isNotch()) {
                MSDKLog.d("","miui system, is notch");
                WebViewCommonUtil.setDisplayInNotch(getWindow());
            }
        }

        // The flags are ORed onto the current visibility, so existing bits are kept.
        // IMMERSIVE_STICKY lets a swipe show the system bars briefly before they hide again.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        uiOptions = uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        uiOptions = uiOptions | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        uiOptions = uiOptions | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        uiOptions = uiOptions | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        uiOptions = uiOptions | View.SYSTEM_UI_FLAG_FULLSCREEN;
        uiOptions = uiOptions | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * Turns a tapped share item into a message for the game. Each recognised channel code yields a
     * message type (102 or 103) and a channel name. Browser instead hands the current URL to
     * ShareManager and stops, and unknown codes leave what at 0 and are dropped.
     */
    private void handleShareEvent(int position) {
        if(mShareDataList == null || mShareDataList.size() == 0) {
            MSDKLog.e("", "handleShareEvent mShareDataList null/size = 0!");
            return;
        }

        // position comes from the adapter built on this same list in initShareLayoutData.
        String channelCode = mShareDataList.get(position).channel;

        int what = 0;
        String channel = "";
        switch (channelCode) {
            case "Moment":
                what = 102;
                channel = "WeChat";
                break;
            case "WeChat":
                what = 103;
                channel = "WeChat";
                break;
            case "QQ":
                what = 103;
                channel = "QQ";
                break;
            case "Qzone":
                what = 102;
                channel = "QQ";
                break;
            case "Facebook":
                what = 102;
                channel = "Facebook";
                break;
            case "Browser":
                ShareManager.shareToBrowser(getApplicationContext(),mWebView.getUrl());
                return;
            default:
                break;
        }

        if(what == 0 || !IT.isNonEmpty(channel)) {
            MSDKLog.d("", "handleShareEvent data error");
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channel", channel);
            jsonObject.put("title", mWebView.getTitle());
            String url = mWebView.getUrl();
            if(url != null && url.startsWith("file://")) {
                MSDKLog.e("", "not allow to share illegal URL begins with \"file://\"");
                return;
            }
            jsonObject.put("link", url);
            jsonObject.put("type", FRIEND_REQ_LINK);
            // Snapshot path of the visible page; it is empty when no drawing cache was available.
            jsonObject.put("thumbPath", this.getWebViewImagePath());
            jsonObject.put("isToastShow", true);
            jsonObject.put("from_key", 2);
            sendMessageToGame(what, jsonObject.toString());
        } catch (JSONException e){
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the horizontal share list each time the panel opens or the screen rotates, so
     * mShareDataList and the adapter hold the same items. A tap first dismisses the panel and
     * handles the share only in the dismiss callback, and nothing happens when there is no panel.
     */
    private void initShareLayoutData() {
        if(mShareRecyclerView != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mShareRecyclerView.setLayoutManager(layoutManager);
            mShareDataList = ShareManager.getShareListData(this,mShareChannel);
            ShareAdapter mAdapter = new ShareAdapter(this);
            mAdapter.setShareData(mShareDataList);
            mAdapter.setOnItemClickListener(new ShareAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, final int position) {
                    if (mShareAnimMenu != null) {
                        mShareAnimMenu.dismiss(new ShareAnimMenu.IDismissListener() {
                            @Override
                            public void onDismiss() {
                                handleShareEvent(position);
                            }
                        });
                    }
                }
            });
            mShareRecyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * Binds the bars and buttons through runtime ids, and every button reports to onClick. The
     * portrait more button and the landscape more container show only while sharing is enabled.
     */
    private void initLayout() {
        mParentLayout = (ViewGroup)findViewById(WebViewResID.playout);
        mWebTitle = (TextView)findViewById(WebViewResID.webTitle);
        mTitleBar = (RelativeLayout)findViewById(WebViewResID.titleBar);
        mToolBar = (LinearLayout)findViewById(WebViewResID.toolbar);

        mRefreshBtn = (ImageButton)findViewById(WebViewResID.refresh);
        mRefreshBtn.setOnClickListener(this);

        mStopBtn = (ImageButton)findViewById(WebViewResID.stop);
        mStopBtn.setOnClickListener(this);

        mBackBtn = (ImageButton)findViewById(WebViewResID.back);
        mBackBtn.setOnClickListener(this);

        mBackUnclickableBtn = (ImageButton)findViewById(WebViewResID.backUnclickable);

        mForwardBtn = (ImageButton)findViewById(WebViewResID.forward);
        mForwardBtn.setOnClickListener(this);


        mForwardUnclickableBtn = (ImageButton)findViewById(WebViewResID.forwardUnclickable);

        mLandMoreBtn = findViewById(WebViewResID.land_more);
        mLandMoreBtn.setOnClickListener(this);
        View landMoreContainer = (View) mLandMoreBtn.getParent();
        landMoreContainer.setVisibility(mShareEnable ? View.VISIBLE:View.GONE);

        mReturnAppBtn = findViewById(WebViewResID.return_app);
        mReturnAppBtn.setOnClickListener(this);

        mOpenBrowserBtn = (ImageButton)findViewById(WebViewResID.openByBrowser);
        mOpenBrowserBtn.setOnClickListener(this);

        mMoreBtn = (ImageButton)findViewById(WebViewResID.more);
        mMoreBtn.setOnClickListener(this);
        mMoreBtn.setVisibility(mShareEnable ? View.VISIBLE:View.GONE);

        // The share panel is optional. Without the msdk_webview_share_dlg layout, mShareAnimMenu
        // and mShareRecyclerView stay null and the more buttons open nothing.
        int shareLayoutId = ResourceUtil.getLayoutId(this,"msdk_webview_share_dlg");
        if (shareLayoutId != 0) {
            mShareAnimMenu = new ShareAnimMenu(this,shareLayoutId);

            int cancelId = ResourceUtil.getId(this,"share_cancel");
            Button btnCancel = (Button) mShareAnimMenu.findViewById(cancelId);
            if (btnCancel != null) {
                btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mShareAnimMenu.dismiss(null);
                    }
                });
                // 取消按钮使用配置的字体
                Typeface typeface = ResourceUtil.getTypeface(this, "share_cancel");
                if(typeface != null) {
                    btnCancel.setTypeface(typeface);
                }
            }
            int diview = ResourceUtil.getId(this, "share_recyclerView");
            mShareRecyclerView = (RecyclerView) mShareAnimMenu.findViewById(diview);
        }

        // A loading overlay is shown only when a colour was given and closeLoadingView was not
        // set. onPageFinished and every prompt from the page cancel it.
        if (isCloseLoading || loadingColor == null || loadingColor.length() <= 0) {
            MSDKLog.d("","no set loading background hex color");
        } else {
            // Uses the activity registered through MSDKPlatform.setActivityCur in onCreate.
            LoadingView loadingView = new LoadingView(MSDKPlatform.getActivityCur(), loadingColor);
            loadingView.addViewToGroup(mParentLayout);
            LoadingView.start();
        }
    }

    /**
     * Installs the chrome and page clients, the download handler and the web settings. Page start
     * shows the stop button, and page finish hides the loading view and refreshes the history
     * buttons. Decisions about URL overriding are left to WebViewCommonUtil.
     */
    private void initWebView() {
        mWebChromeClient = new CustomWebChromeClient();
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favico) {
                refreshUIAfterStartLoading();

                // The title shown is read from the view at both start and finish; onReceivedTitle
                // only stores it in mTitleStr.
                mWebTitle.setText(mWebView.getTitle());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LoadingView.cancel();
                checkBackForwardBtnState();
                refreshUIAfterStop();

                mWebTitle.setText(mWebView.getTitle());
            }

            @SuppressLint("NewApi")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,String url) {
                MSDKLog.d("", "loading url:" + url);

                return WebViewCommonUtil.shouldOverrideUrlLoading(view,url);
            }

        });

        /*webview 下载监听*/
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }catch (ActivityNotFoundException e){
                    e.printStackTrace();
                }
            }
        });

        // Fix the JS vulnerabilities
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        mWebView.removeJavascriptInterface("accessibility");
        mWebView.removeJavascriptInterface("accessibilityTraversal");

        WebSettings settings = mWebView.getSettings();
        settings.j(true);
        // The system settings are only applied directly when the X5 core is not in use
        android.webkit.WebSettings systemSettings = settings.a;
        settings.a();
        settings.b();
        settings.c(false);

        settings.k();

        // Every system-only setting below repeats the same guard, so with the X5 core none of them
        // run.
        boolean isX5 = settings.b;

        if (!isX5 && systemSettings != null) {
            systemSettings.setSupportZoom(true);
        }
        if (!isX5 && systemSettings != null) {
            systemSettings.setBuiltInZoomControls(true);
        }

        if (!isX5 && systemSettings != null) {
            systemSettings.setUseWideViewPort(true);
        }

        /// Prevent popup window
        if (!isX5 && systemSettings != null) {
            systemSettings.setSupportMultipleWindows(false);
        }

        settings.h();

        if (!isX5 && systemSettings != null) {
            systemSettings.setLoadWithOverviewMode(true);
        }

        settings.d();

        if (!isX5 && systemSettings != null) {
            systemSettings.setDatabaseEnabled(true);
        }

        settings.i();

        if (!isX5 && systemSettings != null) {
            systemSettings.setGeolocationEnabled(true);
        }

        settings.e();

        settings.f(getDir("appcache", 0).getPath());

        settings.g(getDir("databases", 0).getPath());

        String geolocationPath = getDir("geolocation", 0).getPath();
        if (!isX5 && systemSettings != null) {
            systemSettings.setGeolocationDatabasePath(geolocationPath);
        }

        settings.l();

        settings.m();

        // With the X5 core the base agent is empty and nothing is applied. With the system core
        // the suffix is appended with no separator; for example a suffix " tag" gives the base
        // agent followed by " tag".
        String userAgent = (!isX5 && systemSettings != null) ? systemSettings.getUserAgentString() : "";
        if (mUserAgent != null) {
            userAgent += mUserAgent;
        }
        if (!isX5 && systemSettings != null) {
            systemSettings.setUserAgentString(userAgent);
        }
        // The settings are read again only to log the effective agent.
        WebSettings currentSettings = mWebView.getSettings();
        android.webkit.WebSettings currentSystemSettings = currentSettings.a;
        String currentUserAgent = (!currentSettings.b && currentSystemSettings != null)
                ? currentSystemSettings.getUserAgentString() : "";
        MSDKLog.d("", "useragent : " + currentUserAgent);

        settings.n();

        c_2.n(this);
        c_2.o();
        c_2.q();

        b_2.d().e(mWebView);

        String.valueOf(System.currentTimeMillis());

        mWebView.getX5WebViewExtension();
    }

    /**
     * Only the exact value GCloudMode selects GCloudMode; any other value, or a missing extra,
     * selects GameMode.
     */
    private void setWebViewMode(Intent data) {
        if (data.hasExtra("MSDK_WEBVIEW_MODE")) {
            if (data.getStringExtra("MSDK_WEBVIEW_MODE").equals("GCloudMode")) {
                MSDKWebViewMode.SetWebViewMode(MSDKWebViewModeType.GCloudMode);
            } else {
                MSDKWebViewMode.SetWebViewMode(MSDKWebViewModeType.GameMode);
            }
        } else {
            MSDKWebViewMode.SetWebViewMode(MSDKWebViewModeType.GameMode);
        }
    }

    /**
     * The new orientation decides which bars show. Full screen is reapplied, and the share list is
     * rebuilt for the new layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
            mWebViewOrientation = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            mWebViewOrientation = Configuration.ORIENTATION_PORTRAIT;
        }

        setFullScreen(isFullScreen);

        checkToolbarStatus();
        initShareLayoutData();
    }

    /**
     * With CONFIG_KEY_BACK_DISABLE set, the back key does nothing, not even page history.
     * Otherwise the default handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (isBackDisable) {
            MSDKLog.d("", "onBackPressed disable");
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Landscape hides the title bar and shows the side more container when sharing is on. Portrait
     * shows the title bar unless in full screen, and hides that container. Both bars then get
     * margins of 0, which puts them back in place even after a fling slid them away, plus their
     * configured colour and alpha.
     */
    private void checkToolbarStatus() {
        if (Configuration.ORIENTATION_LANDSCAPE == mWebViewOrientation) {
            mTitleBar.setVisibility(View.GONE);
            View landMoreContainer = (View) mLandMoreBtn.getParent();
            landMoreContainer.setVisibility(mShareEnable ? View.VISIBLE:View.GONE);
        } else {
            if (!isFullScreen)
                mTitleBar.setVisibility(View.VISIBLE);
            View landMoreContainer = (View) mLandMoreBtn.getParent();
            landMoreContainer.setVisibility(View.GONE);
        }

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)mTitleBar.getLayoutParams();
        layoutParams.topMargin = 0;
        mTitleBar.setLayoutParams(layoutParams);
        mTitleBar.setBackgroundColor(WebViewManager.parseColor(titleBarColor,"#333333"));
        mTitleBar.setAlpha(titleBarAlpha);

        ViewGroup.MarginLayoutParams defaultParams = (ViewGroup.MarginLayoutParams)mToolBar.getLayoutParams();
        defaultParams.bottomMargin = 0;
        mToolBar.setLayoutParams(defaultParams);
        mToolBar.setBackgroundColor(WebViewManager.parseColor(toolBarColor,"#333333"));
        mToolBar.setAlpha(toolBarAlpha);
    }

    /**
     * Builds six animators of 120 ms each; onFling replaces their duration before each run. Each
     * margin listener captures its bar's layout params once, when it is created, and then mutates
     * that same object, so the bars' params object must not be replaced between animations.
     */
    private void initAnimation() {
        mFlingLimitX = getResources().getDimensionPixelSize(WebViewResID.dimen_fling_limit_x);
        mFlingLimitY = getResources().getDimensionPixelSize(WebViewResID.dimen_fling_limit_y);
        mBarHeight = getResources().getDimensionPixelSize(WebViewResID.dimen_titlebar_height);

        // The title bar slides up from topMargin 0 to -mBarHeight, for example 0 to -48 for a 48
        // px bar.
        mTitleBarHide = ValueAnimator.ofInt(0, -mBarHeight);
        mTitleBarHide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mTitleBar.getLayoutParams();
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                lp.topMargin = currentValue;
                mTitleBar.setLayoutParams(lp);
            }
        });
        mTitleBarHide.setInterpolator(new AccelerateInterpolator());
        mTitleBarHide.setDuration(120);

        mTitleBarShow = ValueAnimator.ofInt(-mBarHeight, 0);
        mTitleBarShow.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mTitleBar.getLayoutParams();
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                lp.topMargin = currentValue;
                mTitleBar.setLayoutParams(lp);
            }
        });
        // Showing decelerates into place, while hiding accelerates away.
        mTitleBarShow.setInterpolator(new DecelerateInterpolator());
        mTitleBarShow.setDuration(120);

        // The toolbar slides down by the same distance through a negative bottomMargin.
        mToolBarHide = ValueAnimator.ofInt(0, -mBarHeight);
        mToolBarHide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mToolBar.getLayoutParams();
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                lp.bottomMargin = currentValue;
                mToolBar.setLayoutParams(lp);
            }
        });
        mToolBarHide.setInterpolator(new AccelerateInterpolator());
        mToolBarHide.setDuration(120);

        mToolBarShow = ValueAnimator.ofInt(-mBarHeight, 0);
        mToolBarShow.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mToolBar.getLayoutParams();
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                lp.bottomMargin = currentValue;
                mToolBar.setLayoutParams(lp);
            }
        });
        mToolBarShow.setInterpolator(new DecelerateInterpolator());
        mToolBarShow.setDuration(120);

        // The toolbar colour fades between two colour resources through ColorEvaluator, alongside
        // the slide.
        mColorHide = ValueAnimator.ofObject(
                new ColorEvaluator(),
                getResources().getColor(WebViewResID.color_toolbar_visible),
                getResources().getColor(WebViewResID.color_toolbar_invisible));
        mColorHide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int color = (Integer) animation.getAnimatedValue();
                mToolBar.setBackgroundColor(color);
            }
        });
        mColorHide.setDuration(120);

        mColorShow = ValueAnimator.ofObject(
                new ColorEvaluator(),
                getResources().getColor(WebViewResID.color_toolbar_invisible),
                getResources().getColor(WebViewResID.color_toolbar_visible));
        mColorShow.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int color = (Integer) animation.getAnimatedValue();
                mToolBar.setBackgroundColor(color);
            }
        });
        mColorShow.setDuration(120);
    }

    /**
     * Turns vertical flings into hiding or showing the bars. Pages too short to scroll never hide
     * them, and mostly horizontal flings are ignored. An upward fling hides and a downward fling
     * shows, each once per change of state, and the method always returns false so the web view
     * still scrolls.
     */
    public class WebViewGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            //计算网页内容的高度(缩放后)
            float scale = mWebView.getScale();
            // Content height in view pixels after zoom; for example scale 2.0 and content height
            // 800 give 1600.
            int webviewTotalContentHeight = (int) (scale * mWebView.getContentHeight());

            // If the content is not at least 60 px taller than the view there is nothing to
            // scroll, so the bars stay. For example, a 1000 px view with 1050 px of content keeps
            // them.
            if (mIsShow && (webviewTotalContentHeight < (mWebView.getHeight() + 60))) {

                MSDKLog.d("","contentHeight : " + webviewTotalContentHeight + "WebViewHeight" + (mWebView.getHeight() + 60));
                return false;
            }

            if (e1.getX() - e2.getX() > mFlingLimitX || e2.getX() - e1.getX() > mFlingLimitX) {
                return false;
            }
            // The finger moved up by more than mFlingLimitY, so the bars hide.
            if ((e1.getY() - e2.getY()) > mFlingLimitY) {
                if (!mIsShow) {
                    return false;
                }
                mIsShow = false;
                try {
                    ///The faster the fling, the shorter the animation
                    int duration = (int) (5000 * mBarHeight / -velocityY);
                    setAnimationDuration(duration);
                    // Which bars move depends on the hideable flags, and the toolbar's slide and
                    // colour fade always run together.
                    if (titlebarHideable) {
                        mTitleBarHide.start();
                    }
                    if (Configuration.ORIENTATION_LANDSCAPE == mWebViewOrientation) {
                        if (toolbarLandscapeHideable) {
                            mToolBarHide.start();
                            mColorHide.start();
                        }
                    } else {
                        if (toolbarPortraitHideable) {
                            mToolBarHide.start();
                            mColorHide.start();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if ((e2.getY() - e1.getY()) > mFlingLimitY) {
                if (mIsShow) {
                    return false;
                }
                mIsShow = true;
                try {
                    ///The faster the fling, the shorter the animation
                    int duration = (int) (5000 * mBarHeight / velocityY);
                    setAnimationDuration(duration);
                    if (titlebarHideable) {
                        mTitleBarShow.start();
                    }
                    if (Configuration.ORIENTATION_LANDSCAPE == mWebViewOrientation) {
                        if (toolbarLandscapeHideable) {
                            mToolBarShow.start();
                            mColorShow.start();
                        }
                    } else {
                        if (toolbarPortraitHideable) {
                            mToolBarShow.start();
                            mColorShow.start();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

    }

    /**
     * Applies one duration to all six animators, so both bars and the colour move in step.
     * ValueAnimator.setDuration throws on a negative value, and the try blocks in onFling catch
     * that.
     */
    private void setAnimationDuration(int duration) {
        mTitleBarHide.setDuration(duration);
        mTitleBarShow.setDuration(duration);
        mToolBarHide.setDuration(duration);
        mToolBarShow.setDuration(duration);
        mColorHide.setDuration(duration);
        mColorShow.setDuration(duration);
    }

    /**
     * Listener for view Animations. The hide state removes the toolbar, and the title bar outside
     * landscape, as soon as the animation starts; the show state restores them when it ends.
     */
    public class WebViewAnimListener implements Animation.AnimationListener {

        private static final int STATE_SHOW = 1;
        private static final int STATE_HIDE = 2;

        private int state;

        public WebViewAnimListener(int state) {
            this.state = state;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (state == STATE_HIDE) {
                mToolBar.setVisibility(View.GONE);
                if (Configuration.ORIENTATION_LANDSCAPE != mWebViewOrientation) {
                    mTitleBar.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (state == STATE_SHOW) {
                if (mToolBar.getVisibility() == View.GONE) {
                    mToolBar.setVisibility(View.VISIBLE);
                }
                if (Configuration.ORIENTATION_LANDSCAPE != mWebViewOrientation) {
                    if (mTitleBar.getVisibility() == View.GONE) {
                        mTitleBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

    }

    /**
     * Blends ARGB colours channel by channel. For example, halfway between 0xFF000000 and
     * 0xFF0000FF gives 0xFF00007F, because blue 127.5 is truncated to 127.
     */
    public static class ColorEvaluator implements TypeEvaluator<Integer> {

        @Override
        public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
            // The unsigned shift keeps the alpha byte positive; the other masks never include the
            // sign bit, so a signed shift is enough.
            int startA = (startValue & 0xff000000) >>> 24;
            int startR = (startValue & 0x00ff0000) >> 16;
            int startG = (startValue & 0x0000ff00) >> 8;
            int startB = (startValue & 0x000000ff) >> 0;

            int endA = (endValue & 0xff000000) >>> 24;
            int endR = (endValue & 0x00ff0000) >> 16;
            int endG = (endValue & 0x0000ff00) >> 8;
            int endB = (endValue & 0x000000ff) >> 0;

            int currentA = (getCurrentColor(startA, endA, fraction) << 24);
            int currentR = (getCurrentColor(startR, endR, fraction) << 16);
            int currentG = (getCurrentColor(startG, endG, fraction) << 8);
            int currentB = (getCurrentColor(startB, endB, fraction) << 0);

            // Each channel sits in its own byte, so addition acts like bitwise OR. An alpha above
            // 127 makes the int negative, which still encodes the right colour.
            return (currentA + currentR + currentG + currentB);
        }

        /**
         * A linear step from start toward end by fraction, truncated. Both branches give the same
         * value; each keeps its difference non-negative.
         */
        private int getCurrentColor(int start, int end, float fraction) {
            int currentColor = 0;
            if (start < end) {
                currentColor = (int) (start + fraction * (end - start));
            } else {
                currentColor = (int) (start - fraction * (start - end));
            }

            return currentColor;
        }

    }

    /**
     * Skips loading when handleIntent stored no URL.
     */
    private void loadUrl() {
        if(TextUtils.isEmpty(mOriginalUrl)) {
            MSDKLog.d("", "mOriginalUrl is empty!");
            return;
        }
        mWebView.loadUrl(mOriginalUrl);
    }

    /**
     * The stop and refresh buttons swap places, with refresh shown while idle and stop while
     * loading. Visibility is only set when it differs.
     */
    private void refreshUIAfterStop() {
        if(mStopBtn.getVisibility() != View.GONE) {
            mStopBtn.setVisibility(View.GONE);
        }
        if(mRefreshBtn.getVisibility() != View.VISIBLE) {
            mRefreshBtn.setVisibility(View.VISIBLE);
        }
    }

    private void refreshUIAfterStartLoading() {
        if(mStopBtn.getVisibility() != View.VISIBLE) {
            mStopBtn.setVisibility(View.VISIBLE);
        }
        if(mRefreshBtn.getVisibility() != View.GONE) {
            mRefreshBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Each direction has two buttons in the same spot: the clickable one when history allows the
     * move, the unclickable one otherwise. This runs at setup, when a page finishes, and at full
     * progress.
     */
    private void checkBackForwardBtnState() {
        if (mWebView.canGoForward()) {
            mForwardBtn.setVisibility(View.VISIBLE);
            mForwardUnclickableBtn.setVisibility(View.GONE);
        } else {
            mForwardBtn.setVisibility(View.GONE);
            mForwardUnclickableBtn.setVisibility(View.VISIBLE);
        }
        if (mWebView.canGoBack()) {
            mBackBtn.setVisibility(View.VISIBLE);
            mBackUnclickableBtn.setVisibility(View.GONE);
        } else {
            mBackBtn.setVisibility(View.GONE);
            mBackUnclickableBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Back first closes a full-screen custom view if one is up; otherwise it walks page history.
     * return_app closes the activity, and both more buttons rebuild and show the share panel.
     */
    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        if (viewId == WebViewResID.back) {
            if(mCustomView != null){
                if (mWebChromeClient != null){
                    mWebChromeClient.onHideCustomView();
                }
            }else if (mWebView.canGoBack()) {
                mWebView.goBack();
            }
        } else if (viewId == WebViewResID.forward) {
            if(mWebView.canGoForward()) {
                mWebView.goForward();
            }
        } else if (viewId == WebViewResID.refresh) {
            mWebView.reload();
        } else if (viewId == WebViewResID.stop) {
            mWebView.stopLoading();
        } else if (viewId == WebViewResID.return_app) {
            finish();

        } else if (viewId == WebViewResID.more || viewId == WebViewResID.land_more ) {
            initShareLayoutData();
            if (mShareAnimMenu != null) {
                mShareAnimMenu.show();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Every message to the game leaves as a new WebViewIPCActivity start. The Intent carries the
     * type, the JSON text, and the observer and sequence ids from the latest Intent. Types sent
     * from this class include 101-103, 106, 111, 112 and 21 on close.
     */
    private void sendMessageToGame(int what,String parasJsonMsg) {
        String Tag = "";
        MSDKLog.d(Tag,"what = " + what + ", parasJsonMsg = " + parasJsonMsg);
        Intent intent = new Intent(WebViewActivity.this, WebViewIPCActivity.class);
        intent.putExtra("ipc_webview_msg_type",what);
        intent.putExtra("ipc_webview_msg",parasJsonMsg);
        intent.putExtra("webview_key_observer_id", observerId);
        intent.putExtra("webview_key_seq_id", seqId);
        startActivity(intent);
    }

    public class CustomWebChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, b_2 callback) {
            MSDKLog.d("", "onShowCustomView");
            // A second show request while a view is up closes the current one instead of opening
            // another.
            if (mCustomView != null) {
                onHideCustomView();
                return;
            }
            mCustomView = view;
            // Saved before the flags change so onHideCustomView can put them back.
            mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            mOriginalOrientation = getRequestedOrientation();

            view.setBackgroundColor(Color.BLACK);

            mCustomViewCallback = callback;

            // Added to the decor view at full size, so it covers the bars and the page.
            ViewGroup parent = (ViewGroup) getWindow().getDecorView();
            parent.addView(mCustomView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }

        /**
         * Reverses onShowCustomView and tells the page through the stored callback that the view
         * is gone. It must only run while a custom view and its callback are held, which is why
         * the back button checks mCustomView first.
         */
        @Override
        public void onHideCustomView() {
            MSDKLog.d("", "onHideCustomView");
            ViewGroup parent = (ViewGroup) getWindow().getDecorView();
            parent.removeView(mCustomView);
            mCustomView = null;
            getWindow().getDecorView().setSystemUiVisibility(
                    mOriginalSystemUiVisibility);
            setRequestedOrientation(mOriginalOrientation);

            ((android.webkit.WebChromeClient.CustomViewCallback) ((b_2) mCustomViewCallback).b).onCustomViewHidden();
            mCustomViewCallback = null;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            mTitleStr = title;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress of 100 updates the buttons just as onPageFinished does.
            if (newProgress >= 100) {
                checkBackForwardBtnState();
                refreshUIAfterStop();
            }
        }

        /**
         * alert的弹框
         */
        @Override
        public boolean onJsAlert(WebView webView, String url, String message, b_2 jsResult) {
            return super.onJsAlert(webView,url,message,jsResult);
        }

        /**
         * Shows the requested resource names, one per line. OK grants exactly those resources,
         * while Cancel or dismissing the dialog denies them.
         */
        @Override
        public void onPermissionRequest(final PermissionGrant request) {
            // The page gets the camera, microphone and the like only when the user agrees.
            AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
            builder.setMessage(TextUtils.join("\n", request.getResources()));
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    request.grant(request.getResources());
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    request.deny();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    request.deny();
                }
            });
            builder.create().show();
        }

        /**
         *
         * Confirm和Prompt dialog的监听
         *
         */

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, b_2 result) {
            // Any prompt, even one not handled here, closes the loading overlay.
            LoadingView.cancel();

            // The prompt text carries the JSON call. A message JsProcessor does not claim returns
            // false, so the default prompt handling proceeds.
            String parasJsonMessage = message;
            MSDKLog.d("", "onJsPrompt: " + parasJsonMessage);
            if(JsProcessor.getInstance().canResolved(parasJsonMessage)) {

                try {
                    JSONObject jsonObject = new JSONObject(parasJsonMessage);
                    String resultValues = "";

                    MSDKLog.d("", "MsdkMethod:" + jsonObject.has(MSDKMETHOD));

                    /* 获取微信游戏圈截图传给H5 */
                    if (jsonObject.has(MSDKMETHOD) && jsonObject.getString(MSDKMETHOD).equalsIgnoreCase(WXGAMELINE_METHOD)) {
                        resultValues = getGameLinePicture();
                    } else if (jsonObject.has(MSDKMETHOD) && "isAppInstalled".equalsIgnoreCase(jsonObject.getString(MSDKMETHOD))) {
                        // The answer is the string true or false.
                        resultValues = String.valueOf(JsProcessor.isAppInstall(WebViewActivity.this,parasJsonMessage));
                    } else if (jsonObject.has(MSDKMETHOD) && "sendGetPhoneNumberRequest".equalsIgnoreCase(jsonObject.getString(MSDKMETHOD))) {
                        //get phone auth request
                        MSDKLog.d("", "sendGetPhoneNumberRequest");
                        String openUrlStr = jsonObject.optString("open_url", "");
                        int port = jsonObject.optInt("port", 0);
                        int carrier = jsonObject.optInt("carrier", 0);
                        int provider = jsonObject.optInt("Provider", 0);
                        sendGetPhoneNumberRequest(openUrlStr, port, carrier, provider);
                    } else if (jsonObject.has(MSDKMETHOD) && "accountTicket".equalsIgnoreCase(jsonObject.getString(MSDKMETHOD))) {
                        // The account ticket goes to the game as message 111, carrying the whole
                        // JSON.
                        sendMessageToGame(111, jsonObject.toString());
                    } else if (jsonObject.has(MSDKMETHOD) && "closeLoadingView".equalsIgnoreCase(jsonObject.getString(MSDKMETHOD))) {
                        LoadingView.cancel();
                    } else  {
                        // Records that the page reported real-name auth itself, then lets
                        // JsProcessor handle the call like any other.
                        if (jsonObject.has(MSDKMETHOD) && "OnWebRealNameAuthNotify".equalsIgnoreCase(jsonObject.getString(MSDKMETHOD))) {
                            MSDKLog.d("", "normal real name auth notify");
                            isRealNameAuthNotify = true;
                        }
                        JsProcessor.getInstance().parseMessage(parasJsonMessage);
                    }

                    // An empty result confirms the prompt with no value; otherwise the string,
                    // such as the Base64 picture, becomes prompt()'s return value. A parse error
                    // cancels the prompt, so the page gets null.
                    if (resultValues.isEmpty()) {
                        ((JsPromptResult) ((b_2) result).b).confirm();
                        return true;
                    }
                    ((JsPromptResult) ((b_2) result).b).confirm(resultValues);
                }catch (Exception e) {
                    d_2.C(e, new StringBuilder("parse jsonMessage error : "), "");
                    ((JsPromptResult) ((b_2) result).b).cancel();
                }
                return true;
            } else {
                return false;
            }
        }

        /**
         * Single-file path. Any older pending callback is answered with null first so that page
         * request ends, then a chooser for all file types is started.
         */
        @Override
        public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture){
            MSDKLog.d("","openFileChooser " + acceptType + " " + capture);
            if (uploadFile != null){
                uploadFile.onReceiveValue(null);
            }

            uploadFile = uploadMsg;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            try{
                WebViewActivity.this.startActivityForResult( Intent.createChooser( i, getResources().getString(WebViewResID.str_upload_file_title) ), REQUESTCODE_FILECHOOSER );
            }catch (ActivityNotFoundException e){
                e.printStackTrace();
            }
        }

        /**
         * Array variant. Returning true means the callback will be answered later in
         * onActivityResult; the page's accepted types are not consulted, and all types are
         * offered.
         */
        @Override
        public boolean onShowFileChooser (WebView webView, ValueCallback uploadFileCallback, WebChromeClient.FileChooserParams fileChooserParams){
            MSDKLog.d("","onShowFileChooser");
            if (uploadFileArray != null){
                uploadFileArray.onReceiveValue(null);
            }

            uploadFileArray = uploadFileCallback;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            try{
                WebViewActivity.this.startActivityForResult( Intent.createChooser( i, getResources().getString(WebViewResID.str_upload_file_title) ), REQUESTCODE_FILECHOOSER );
            }catch (ActivityNotFoundException e){
                e.printStackTrace();
            }
            return true;
        }
    }


    /**
     * The array callback takes precedence when both are set. On OK the picked Uri is delivered, as
     * a one-element array for the array path; on cancel, both pending callbacks are answered with
     * null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MSDKLog.d("","WebViewActivity onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE_FILECHOOSER:

                    if (null != uploadFileArray) {
                        // Only data.getData is read, so at most one Uri is returned.
                        Uri[] result = (data == null) ? null : new Uri[]{data.getData()};
                        uploadFileArray.onReceiveValue(result);
                        uploadFileArray = null;
                    } else if(uploadFile != null) {
                        Uri result_value = (data == null)?null:data.getData();
                        /*将该值返回给H5*/
                        uploadFile.onReceiveValue(result_value);
                        uploadFile = null;
                    }
                    break;

                default:
                    break;
            }
        } else if(resultCode == RESULT_CANCELED) {

            if (null != uploadFileArray) {
                uploadFileArray.onReceiveValue(null);
                uploadFileArray = null;
            }

            if (null != uploadFile) {
                uploadFile.onReceiveValue(null);
                uploadFile = null;
            }

        }
    }

    /**
     * Quits the handler thread and sends a real-name result if one is due. It then sends close
     * message 21, with the GCloud mode marker when in that mode, destroys the web view, deletes
     * the stored picture and resets the global mode to DefaultMode.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LoadingView.destroy();
        if (mHandlerThread != null) {
            mHandlerThread.quit();
            mHandlerThread = null;
        }
        MSDKLog.d("","END");
        MSDKLog.d("", "openType: " + openType + ", isRealNameAuthNotify: "+ isRealNameAuthNotify);
        // A modal open gives flag -3 (failed), and a non-modal open gives flag 0 (succeeded).
        if(openType != -1 && !isRealNameAuthNotify) {
            try {
                JSONObject jo = new JSONObject();
                if (openType == MODAL){
                    jo.put(FLAG, FAIL_FLAG);
                    jo.put(DESC, FAIL_DESC);
                } else {
                    jo.put(FLAG, SUCCESS_FLAG);
                    jo.put(DESC, SUCCESS_DESC);
                }
                MSDKLog.d("", "extra real name auth notify");
                sendMessageToGame(106, jo.toString());
            }catch (JSONException e) {
                MSDKLog.e("", "unknown error: " + e.getMessage());
            }
        }
        openType = -1;
        isRealNameAuthNotify = false;

        // The mode is read here, before the reset at the end of this method.
        sendMessageToGame(21, (MSDKWebViewMode.GetWebViewMode() == MSDKWebViewModeType.GCloudMode) ? "{\"MSDK_WEBVIEW_MODE\":\"GCloudMode\"}" : "");

        if(mWebView != null){
            // The web view is detached from its parent before destroy.
            mWebView.removeAllViews();
            if (mParentLayout != null) {
                mParentLayout.removeView(mWebView);
            }
            mWebView.destroy();
        }

        if(mMoreDlg != null && mMoreDlg.isShowing()) {
            mMoreDlg.dismiss();
            mMoreDlg = null;
        }


        if(mDownloadDlg != null && mDownloadDlg.isShowing()) {
            mDownloadDlg.dismiss();
            mDownloadDlg = null;
        }

        deleteGamelinePicture();
        MSDKWebViewMode.SetWebViewMode(MSDKWebViewModeType.DefaultMode);
    }


    /**
     * Deletes the wxgameline.jpg that getGameLinePicture reads, from the same MSDK folder.
     */
    private void deleteGamelinePicture() {
        File file = new File(fileUtils.filePathForMSDK(true));
        File pictureFile = new File(file, "wxgameline.jpg");
        if (pictureFile.exists()) {
            pictureFile.delete();
        }
    }

    /**
     * Reuses the open page. Extras are reapplied only when the Intent passes isAllowReload, and
     * the URL is reloaded only when it also carries webview_url.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MSDKLog.d("", "onNewIntent invoked");
        if(intent != null && mWebView != null && isAllowReload(intent)){
            handleIntent(intent);
            if(intent.hasExtra("webview_url")) {
                loadUrl();
            }
        }
        else {
            MSDKLog.d("","not allow onNewIntent WebViewActivity");
        }
    }

    /**
     * Only one case is refused: the current mode is GameMode and the Intent asks for GCloudMode. A
     * null Intent, a missing mode extra or any other mode is allowed.
     */
    private boolean isAllowReload(Intent intent){

        if(intent == null){
            return true;
        }

        if(MSDKWebViewMode.GetWebViewMode() != MSDKWebViewModeType.GameMode
                || !intent.hasExtra("MSDK_WEBVIEW_MODE")) {
            return true;
        }else {

           return !intent.getStringExtra("MSDK_WEBVIEW_MODE").equals("GCloudMode");
        }

    }

    /**
     * Pauses the web view together with the activity; onResume below resumes it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null){
            mWebView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null){
            mWebView.onResume();
        }
    }

    /**
     * Asks the user first. Labels come from string resources when present, and English defaults
     * otherwise. On confirmation the download and save run on a new thread, away from the UI
     * thread.
     */
    private void savePhotoFromUrl(final String toSaveUrlStr) {
        MSDKLog.d("", "Save photo from urlStr:" + toSaveUrlStr);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final int stringId = ResourceUtil.getStringId(this, "msdk_webview_save_photo");
        String message = "Save Photo";
        if (stringId != 0) {
            message = getString(stringId);
        }
        final int idSure = ResourceUtil.getStringId(this, "msdk_webview_sure");
        String btnNameSure = "Sure";
        if (idSure != 0) {
            btnNameSure = getString(idSure);
        }
        final int idCancel = ResourceUtil.getStringId(this, "msdk_webview_cancel");
        String btnNameCancel = "Cancel";
        if (idCancel != 0) {
            btnNameCancel = getString(idCancel);
        }
        builder.setMessage(message);
        // 设置确定按钮
        builder.setPositiveButton(btnNameSure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MSDKLog.d("", "Positive button clicked, start to save photo");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = downloadPhotoFromUrl(toSaveUrlStr);
                        if (bitmap != null) {
                            String fileName = "";
                            // Data URIs get a name of 32 hex digits from a random UUID plus a
                            // yyyyMMddHHmmss timestamp. Other URLs use their last path segment,
                            // including any query string.
                            if (toSaveUrlStr.startsWith("data:image") && toSaveUrlStr.contains(",")) {
                                Date date = new Date();
                                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                                fileName = UUID.randomUUID().toString().replace("-","") + format.format(date);
                            } else {
                                String[] strArray = toSaveUrlStr.split("/");
                                fileName = strArray[strArray.length - 1];
                            }

                            // Names not ending in .jpg, .jpeg or .png get .jpeg appended; the
                            // bytes written are JPEG in every case.
                            if (!(fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".png"))) {
                                fileName += ".jpeg";
                            }
                            saveToAlbum(fileName, bitmap);
                        } else {
                            MSDKLog.e("", "Photo bitmap is null");
                        }
                    }
                }).start();

            }
        });
        builder.setNegativeButton(btnNameCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MSDKLog.d("", "Negative button clicked, cancel save");
            }
        });

        builder.create().show();
    }

    /**
     * Data URIs are decoded from Base64; any other URL is fetched through URLConnection and
     * decoded from the stream. Any failure is logged and returns null.
     */
    private Bitmap downloadPhotoFromUrl(String urlStr) {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        BufferedInputStream bufferedInputStream = null;
        MSDKLog.d("", "Download photo from url:" + urlStr);
        try {
            if (urlStr.startsWith("data:image") && urlStr.contains(",")) {
                String[] bashArray = urlStr.split(",");
                // split on commas takes the text between the first and second comma; Base64 text
                // has no commas, so that is all of the payload.
                byte[] bitmapArray = Base64.decode(bashArray[1], Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
            } else {
                URL picUrl = new URL(urlStr);
                URLConnection uc = picUrl.openConnection();
                // The cast expects an http or https connection; any other kind throws, and the
                // catch then returns null.
                int bufferBytesLength = ((HttpURLConnection) uc).getContentLength();
                uc.connect();
                inputStream = uc.getInputStream();

                // the content length is unknown (-1) for chunked responses
                bufferedInputStream = bufferBytesLength > 0
                        ? new BufferedInputStream(inputStream, bufferBytesLength)
                        : new BufferedInputStream(inputStream);
                bitmap = BitmapFactory.decodeStream(bufferedInputStream);
            }

            MSDKLog.d("", "Download photo success");
        } catch (Exception e) {
            e.printStackTrace();
            MSDKLog.e("", "Download photo failed! url:" + urlStr);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Above API 28 the image is inserted through MediaStore and announced with a scan broadcast
     * for its Uri. Up to API 28 it is written to a folder named after the package in external
     * storage, and onSaveSuccess announces the file. Both paths write quality-100 JPEG.
     */
    private void saveToAlbum(String fileName, Bitmap bitmap) {
        MSDKLog.d("", "Save photo:" + fileName);
        if (Build.VERSION.SDK_INT > 28) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.ImageColumns.DESCRIPTION, fileName);
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            contentValues.put(MediaStore.MediaColumns.TITLE, fileName + ".jpeg");
            Uri uri =this
                    .getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            OutputStream os = null;
            try {
                os = this.getContentResolver().openOutputStream(uri);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                MSDKLog.d("", "Save photo success");
            } catch (IOException e) {
                e.printStackTrace();
                MSDKLog.e("", "Save photo failed! fileName:" + fileName);
            } finally {
                if (os != null) {
                    try {
                        os.flush();
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(uri);
            this.sendBroadcast(mediaScanIntent);
        } else {
            String packageName = "MSDK";
            try {
                // The folder name falls back to MSDK if the package lookup fails.
                packageName = getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
            } catch (Exception e) {
                MSDKLog.e("", e.getMessage());
            }

            File dictionary = new File(Environment.getExternalStorageDirectory(), packageName);
            if (!dictionary.exists()) {
                dictionary.mkdir();
            }
            File file = new File(dictionary, fileName);
            MSDKLog.d("", "Save photo to path:" + Uri.fromFile(file).getPath());

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                MSDKLog.d("", "Save photo success");
                onSaveSuccess(file);
            } catch (IOException e) {
                e.printStackTrace();
                MSDKLog.e("", "Save photo failed! fileName:" + fileName);
            } finally {
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The broadcast is posted to the main thread because saveToAlbum runs on the download thread.
     */
    private void onSaveSuccess(final File saveFile) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(saveFile)));
                MSDKLog.d("", "Send broadcast done");
            }
        });
    }

    /**
     * Asks the system for a cellular network with internet capability and runs Http.doGet bound to
     * it once the network is available; the callback is then unregistered. An empty response
     * reports -2, and a 302 status line re-sends the request to the Location target. Any other
     * response reports 0 with the body, setup failures report -3, and port is only logged.
     */
    private void sendGetPhoneNumberRequest(final String urlStr, final int port, final int carrier, final int provider) {
        MSDKLog.d("", "Send get phone number request "
                + "urlStr:" + urlStr + ", port:" + port
                + ", carrier:" + carrier + ", provider:" + provider);
        try {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            NetworkRequest request = builder.build();
            ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    String resultStr = Http.doGet(urlStr, network);
                    ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(this);
                    MSDKLog.d("", "Get result:" + resultStr);
                    if (IT.isEmpty(resultStr)) {
                        getPhoneNumberRequestResultCallbackToH5(-2, "Response empty!", carrier, provider);
                    } else {
                        if (needToRedirect(resultStr)) {
                            MSDKLog.d("", "Need to redirect");
                            String newUrlStr = getRedirectUrl(resultStr);
                            MSDKLog.d("", "Resend request to redirect url:" + newUrlStr);
                            // A redirect is followed recursively with port 0 and the same carrier
                            // and provider; each hop registers a new network request.
                            sendGetPhoneNumberRequest(newUrlStr, 0, carrier, provider);
                        } else {
                            getPhoneNumberRequestResultCallbackToH5(0, resultStr,  carrier, provider);
                        }
                    }
                }
            };

            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.requestNetwork(request, networkCallback);
        } catch (Exception e) {
            e.printStackTrace();
            getPhoneNumberRequestResultCallbackToH5(-3, "Request Exception", carrier, provider);
        }
    }

    /**
     * Builds an object with MsdkMethod sendGetPhoneNumberRequestResult, flag, carrier, Provider
     * and data on the main thread, and passes it quoted to msdkNativeCallback through a
     * javascript: URL. On success, data is the response parsed as JSON; if that parse fails,
     * result stays empty and the page receives an empty string.
     */
    private void getPhoneNumberRequestResultCallbackToH5 (
            final int isSuccess, final String resultStr,final int carrier, final int Provider) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                String result = "";
                try {
                    jsonObject.put(MSDKMETHOD, "sendGetPhoneNumberRequestResult");
                    jsonObject.put("flag", isSuccess);
                    jsonObject.put("carrier", carrier);
                    jsonObject.put("Provider", Provider);


                    if (isSuccess == 0) {
                        JSONObject resultJs = new JSONObject(resultStr);
                        jsonObject.put("data", resultJs);
                    } else {
                        jsonObject.put("data", resultStr);
                    }
                    result = jsonObject.toString();
                    MSDKLog.d("", "resultStr:" + result);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                MSDKLog.d("", "Result back to H5:" + result);

                if (mWebView != null) {
                    String jsScript = StringUtils.concat("javascript:msdkNativeCallback(", JSONObject.quote(result), ")");
                    mWebView.loadUrl(jsScript);
                    MSDKLog.d("", "Result back to H5 done");
                }
            }
        });
    }

    /**
     * True when the first CRLF-separated line starts with HTTP or http and contains 302 anywhere,
     * for example HTTP/1.1 302 Found.
     */
    private boolean needToRedirect(String result) {
        String[] resultStrArray = result.split("\r\n");
        if (resultStrArray.length > 0) {
            String firstLineStr = resultStrArray[0];
            if (firstLineStr.startsWith("HTTP") || firstLineStr.startsWith("http")) {
                if(firstLineStr.contains("302")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Takes the first line containing Location:, strips CR, LF and every space, and keeps what
     * follows the label. For example, "Location: /next?a=1" gives /next?a=1. Without such a line
     * the URL is empty.
     */
    private String getRedirectUrl(String result) {
        String redirectUrl = "";
        String[] resultStrArray = result.split("\r\n");
        for (String s : resultStrArray) {
            if (s.contains("Location:")) {
                String targetStr = s.replaceAll("\r", "");
                targetStr = targetStr.replaceAll("\n", "");
                targetStr = targetStr.replaceAll(" ", "");
                redirectUrl = targetStr.substring(targetStr.indexOf("Location:") + "Location:".length());
                break;
            }
        }
        MSDKLog.d("", "Got redirect url:" + redirectUrl);
        return redirectUrl;
    }

    /**
     * Reads the whole file into a buffer sized by available() and encodes only the bytes actually
     * read as Base64. A missing file or a read error returns an empty string, which onJsPrompt
     * answers with an empty confirm.
     */
    private String getGameLinePicture() {
        File file = new File(fileUtils.filePathForMSDK(true));
        File pictureFile = new File(file, "wxgameline.jpg");
        String fileStr = "";
        if (pictureFile.exists()) {
            try {
                FileInputStream fis = new FileInputStream(pictureFile);
                byte[] b = new byte[fis.available()];
                int off = 0, n;
                // read may return fewer bytes than asked for, so the loop continues until the
                // buffer is full or the stream ends.
                while (off < b.length && (n = fis.read(b, off, b.length - off)) != -1) {
                    off += n;
                }
                fis.close();
                fileStr = Base64.encodeToString(b, 0, off, Base64.DEFAULT);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fileStr;
    }

    private String getCurrentUrl(){
        String currentUrl = mWebView.getUrl();
        if (currentUrl == null || mOriginalUrl == null){
            MSDKLog.e("","getCurrentUrl = null");
            return currentUrl;
        }

        if (currentUrl.replace("/","").toLowerCase()
                .equals(mOriginalUrl.replace("/","").toLowerCase())){
            MSDKLog.d("","getCurrentUrl state:true");
        }

        return currentUrl;
    }

}
