/*
 * Hosts an embedded page renderer on a TextureView. When the view's SurfaceTexture becomes
 * available, the code wraps it in a Surface and builds a SubViewController sized to the view.
 * Loading, messaging, touch, resize and pause/resume calls are then routed to that controller.
 * Every public method checks the controller field, which is null before the first surface and
 * after the surface is destroyed. A URL requested before creation is kept in mBePreUrl/mPreLoadUrl
 * and loaded by onCreate, so LoadUrl may be called right after construction.
 */
package com.pelronix.embedded.SubView;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.Matrix;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.PxViewEventListener;

import touch.PxTouchListener;

import unnamed.LogAndStringUtil;

import pelronix.view.SubViewController;

@Keep
public class PxSubViewHD extends TextureView
        implements TextureView.SurfaceTextureListener
{
    /**
     * Passed to the controller when onCreate builds it, so a listener set after creation reaches
     * only this class's own callbacks.
     */
    private PxViewEventListener mIPxViewListener =null;
    /**
     * 所属PxView是否加载完成
     */
    private Boolean mBeViewLoaded = false;

    /**
     * 是否进行了预加载
     */
    private Boolean mBePreUrl = false;

    /**
     * 预加载的url
     */
    private String  mPreLoadUrl = "";

    /**
     * 横竖屏状态
     */
    private int mIntOrientation = 0;

    /**
     * 是否进行了SaveStatus
     */
    private Boolean mBeSaveStatus = false;

    /**
     * 当前使用的投影矩阵
     */
    private float[] projectionMatrix = new float[16];
    /**
     * 当前使用的SurfaceTexture
     */
    private SurfaceTexture mSurfaceTexture = null;

    /**
     * Null until the first surface is available and again after onSurfaceTextureDestroyed; Close
     * leaves it assigned.
     */
    private SubViewController mPxViewCtrl =null;

    /**
     * Read only when onCreate constructs the controller, which is why SetSyncModule refuses
     * changes once the controller exists.
     */
    private boolean mBeAsync = false;

    /**
     * Shared by every constructor; setOpaque(false) lets content behind the view show through
     * transparent pixels.
     */
    private void preCreate(){
        // 记录当前横竖屏状态
        mIntOrientation = getResources().getConfiguration().orientation;
        setOpaque(false);
    }

    /**
     * Builds the controller at most once per surface; the Surface stays null if no SurfaceTexture
     * has been recorded. A pending URL is loaded at once, and a non-zero result is reported
     * through OnLoadComplete with -2 instead of being returned. The touch listener is installed on
     * every call.
     */
    private void onCreate(){
        if (mPxViewCtrl == null) {
            Surface _Surface = null;
            if (mSurfaceTexture != null) {
                _Surface = new Surface(mSurfaceTexture);
            }
            mPxViewCtrl = new SubViewController(mIPxViewListener, null,_Surface,getWidth(), getHeight(), mBeAsync);

            if (mBePreUrl) {
                int ret = mPxViewCtrl.loadUrl(mPreLoadUrl);
                if (ret != 0 && mIPxViewListener != null) {
                    mIPxViewListener.OnLoadComplete(mPreLoadUrl, -2);
                }
            }
        }

        setOnTouchListener(new PxTouchListener(this, 1));
    }

    /**
     * Clears mBeViewLoaded so later LoadUrl calls are deferred again; callers null the controller
     * afterwards.
     */
    private void onDestroy() {
        if (mPxViewCtrl !=null) {
            mPxViewCtrl.destroy();
        }
        mBeViewLoaded = false;
    }

    /**
     * Only width and height reach the controller; the last two parameters are not used, and
     * nothing happens before creation.
     */
    private void onSizeUpdate(int width, int height, int pixelFormat, int aspectRatio) {
        if (mPxViewCtrl !=null) {
            mPxViewCtrl.updateSize(width, height);
        }
    }

    private void onOrientationChange(int orientation, int width, int height) {
        if (mPxViewCtrl == null) return;
        if (!PxEmbedNative.IsInMainThread()) {
            PxLog.Error("PxSubViewCtrl PxUpdateSize must cal InMainThread");
            return;
        }
    }

    /**
     * Returns true when there is no controller, so touches on a view that is not yet created count
     * as handled.
     */
    public final boolean onTouch(MotionEvent event) {
        if (mPxViewCtrl !=null) {
            return mPxViewCtrl.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Resumes the native view only for a positive id; mBeSaveStatus is cleared even when the
     * thread check fails.
     */
    private void onResume(){
        if (mPxViewCtrl == null) return;
        if (!PxEmbedNative.IsInMainThread()) {
            PxLog.Error("PxSubViewCtrl PxTouchEvent must cal InMainThread");
        } else {
            int _ViewId = mPxViewCtrl.nativeViewId;
            if(_ViewId > 0){
                PxEmbedNative.ViewResume(_ViewId);
            }
        }
        mBeSaveStatus = false;
    }

    /**
     * Unlike onResume, this returns before touching any state when called off the main thread.
     */
    private void onPause()
    {
        if (mPxViewCtrl == null) return;
        if (!PxEmbedNative.IsInMainThread()) {
            PxLog.Error("PxSubViewCtrl PxTouchEvent must cal InMainThread");
            return;
        }
        int _ViewId = mPxViewCtrl.nativeViewId;
        if(_ViewId > 0){
            PxEmbedNative.ViewPause(_ViewId);
        }
    }

    /**
     * Every constructor registers this view as its own SurfaceTextureListener, so the surface
     * callbacks drive creation and teardown.
     */
    public PxSubViewHD(@NonNull Context context) {
        super(context);
        setSurfaceTextureListener(this);
        preCreate();
    }

    public PxSubViewHD(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
        preCreate();
    }

    public PxSubViewHD(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
        preCreate();
    }

    public PxSubViewHD(@NonNull Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setSurfaceTextureListener(this);
        preCreate();
    }

    /**
     * width and height become ViewGroup.LayoutParams, so MATCH_PARENT and WRAP_CONTENT are
     * accepted as well as pixel sizes.
     */
    public PxSubViewHD(@NonNull Context context, int width,int height) {
        super(context);
        setSurfaceTextureListener(this);
        setLayoutParams(
            new ViewGroup.LayoutParams(
                 width, height
            )
        );
        preCreate();
    }

    /**
     * 设置自定义事件监听器
     */
    public void SetPxViewListener(PxViewEventListener listener) {
        this.mIPxViewListener = listener;
    }
    /**
     * 设置同步模式,仅在PxView创建前生效，创建后再次设置返回false
     */
    public boolean SetSyncModule(boolean bSync){
        // Example: SetSyncModule(true) before the surface exists stores true and returns true; the
        // same call after onCreate returns false and changes nothing.
        if(mPxViewCtrl == null) {
            mBeAsync  =  bSync;
            return true;
        }
        return false;
    }

    /**
     * 设置touch事件派发模式
     */
    public boolean SetTouchType(boolean bTouchType){
        // Unlike SetSyncModule, nothing is remembered before creation: the call returns false and
        // must be repeated after OnViewLoaded.
        if(mPxViewCtrl != null) {
            mPxViewCtrl.multiTouch  = bTouchType;
            return true;
        }
        return false;
    }

    /**
     * 获取PxView的id
     */
    public int GetPxViewId() {
        if (mPxViewCtrl !=null) {
            return mPxViewCtrl.nativeViewId;
        }
        return 0;
    }

    /**
     * 加载远程URL内容
     * @param url 远程URL
     * @return 0 正确的处理，1 等待创建后加载，其他有错误发生
     */
    public int LoadUrl(String url) {
        // 未创建无法进行页面加载，等待下一阶段加载
        if (!mBeViewLoaded) {
            // Returns 1 and waits for onCreate to load mPreLoadUrl. A second call before then
            // overwrites the pending URL, so only the last one is loaded.
            mBePreUrl = true;
            mPreLoadUrl = url;
            PxLog.Warn("PxSubViewHD wait OnCreate in Layout");
            return 1;
        }

        if (mPxViewCtrl !=null) {
            // Recorded even when loading now, so a controller rebuilt for a new SurfaceTexture
            // reloads the same page.
            mBePreUrl = true;
            mPreLoadUrl = url;
            return mPxViewCtrl.loadUrl(mPreLoadUrl);
        }
        PxLog.Error("PxSubViewHD LoadUrl Error not init");
        return -1;

    }

    /**
     * 加载本地bundle内容
     * @param bundleData bundle数据
     * @param url        页面url
     * @return 1 未加载完成，-1 未初始化，其他为加载结果
     */
    public int LoadData(byte[] bundleData,String url) {
        // Unlike LoadUrl, nothing is kept for later: before the surface exists the data is dropped
        // and 1 is returned, so the caller must retry after OnViewLoaded.
        if (mBeViewLoaded) {
            if (mPxViewCtrl != null) {
                return mPxViewCtrl.loadData(url, bundleData);
            }
            PxLog.Error("PxSubViewHD LoadData Error not init");
            return -1;
        } else {
            PxLog.Error("PxSubViewHD  LoadData not load");
            return 1;
        }
    }

    /**
     * 向H5界面发送数据
     */
    public String SendMessage(String msg)
    {
        if (mPxViewCtrl !=null) {
            // Targets this view's own native id; the overload taking PxViewId sends through the
            // same controller to any id.
            return mPxViewCtrl.sendMessage(mPxViewCtrl.nativeViewId, msg);
        }
        else {
            PxLog.Error("PxSubViewHD PageSendMsg Error not init");
            return "";
        }
    }

    /**
     * 向H5界面发送数据，异步消息不关心回包
     */
    public int PostMessage(String msg)
    {
        if (mPxViewCtrl !=null) {
            return mPxViewCtrl.postMessageWithViewId(msg);
        }
        else {
            PxLog.Error("PxSubViewHD PageSendMsg Error not init");
            return -1;
        }
    }

    /**
     * 向指定PxView发送数据
     * @param msg    数据封装为json数据
     * @return 回包数据，未初始化时为空字符串
     */
    public String SendMessage(String msg,int PxViewId)
    {
        // Even when addressing another view, this needs this view's controller, so it returns an
        // empty string before creation.
        if (mPxViewCtrl != null) {
            return mPxViewCtrl.sendMessage(PxViewId, msg);
        } else {
            PxLog.Error("PxSubViewHD PageSendMsg Error not init");
            return "";
        }
    }

    /**
     * 向指定PxView发送异步数据，异步消息不关心回包
     * @param msg    数据封装为json数据
     * @return 0 发送成功，-1 未初始化
     */
    public int PostMessage(String msg,int PxViewId)
    {
        if (mPxViewCtrl !=null) {
            return mPxViewCtrl.postMessage(PxViewId, msg);
        }
        else {
            PxLog.Error("PxSubViewHD PageSendMsg Error not init");
            return -1;
        }
    }

    /**
     * 关闭SubView
     * @return 0     关闭成功
     *         -1    PxView未进行初始化 未关闭
     *         -2    非主线程操作无法关闭
     *         其他    关闭失败
     */
    public int Close()
    {
        // The thread check comes first, so a call off the main thread keeps the pending URL as
        // well.
        if(!PxEmbedNative.IsInMainThread()){
            PxLog.Error("PxSubViewHD Close must cal InMainThread");
            return -2;
        }
        // Clearing the pending URL stops a later onCreate from reloading the page.
        mBePreUrl = false;
        mPreLoadUrl = "";

        if (mPxViewCtrl != null){
            int ret = mPxViewCtrl.close();
            if (ret != 0) {
                LogAndStringUtil.logError(ret, "PxSubViewHD Close Error ret:");
            }
            return ret;
        } else {
            PxLog.Error("PxSubViewHD Close Error not init");
            return -1;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // TextureView gets no SurfaceTexture without hardware acceleration, so
        // onSurfaceTextureAvailable never fires and this error is the only OnViewLoaded the
        // listener receives.
        if (!isHardwareAccelerated()){
            PxLog.Error("PxSubViewHD Create error do not open HardwareAccelerated,please check to open HardwareAccelerated");
            if (mIPxViewListener !=null) {
                mIPxViewListener.OnViewLoaded(-1,"HardwareAccelerated not open");
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Only the on state clears the flag; turning the screen off leaves it unchanged.
        if (screenState == View.SCREEN_STATE_ON) {
            mBeSaveStatus = false;
        }
    }

    @Override
    public void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        super.dispatchRestoreInstanceState(container);
        mBeSaveStatus = false;
    }

    @Override
    public void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        super.dispatchSaveInstanceState(container);
        mBeSaveStatus = true;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Layout resizes reach the controller here and surface resizes through
        // onSurfaceTextureSizeChanged, so one resize can update the size twice.
        onSizeUpdate(w, h, oldw, oldh);
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // This method and onVisibilityAggregated both drive resume and pause, so one visibility
        // change can make the native call twice.
        if (visibility == View.VISIBLE) {
            onResume();
        } else {
            onPause();
        }
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        if (isVisible) {
            onResume();
        } else {
            onPause();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        // The texture must be stored before onCreate wraps it in a Surface. mBeViewLoaded is set
        // only after the deferred URL attempt, so a failure callback from that attempt arrives
        // before OnViewLoaded(0).
        mSurfaceTexture = surface;
        onCreate();
        mBeViewLoaded = true;
        Matrix.setIdentityM(projectionMatrix, 0);
        if (mIPxViewListener !=null) {
            mIPxViewListener.OnViewLoaded(0,"success");
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
        int orientation = getResources().getConfiguration().orientation;
        // Rotation is detected against the orientation recorded in preCreate or at the last
        // change; the size is updated either way.
        if (mIntOrientation != orientation) {
            mIntOrientation = orientation;
            onOrientationChange(orientation, width, height);
        }
        onSizeUpdate(width, height, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        onDestroy();
        mSurfaceTexture = null;
        mPxViewCtrl = null;
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
        // SurfaceTexture变化时重新创建控制器
        if (mPxViewCtrl != null && mSurfaceTexture != surface) {
            // This callback runs on every new frame, so the controller is rebuilt only when a
            // different SurfaceTexture arrives, and onCreate then reloads any recorded URL.
            onDestroy();
            mPxViewCtrl = null;
            mSurfaceTexture = surface;
            onCreate();
            mBeViewLoaded = true;
        }
    }
}
