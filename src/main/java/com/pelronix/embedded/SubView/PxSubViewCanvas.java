/*
 * An Android view that hosts an embedded page. It builds an ItemPool whose list of DrawOp objects
 * onDraw replays onto the canvas, and a SubViewController that owns the native view. Attaching to
 * a window creates both, resumes the native view and redraws; detaching destroys the controller
 * unless an instance-state save is pending. Visibility changes become native pause and resume, and
 * size changes go to the controller. Loading, messaging and touch calls forward to the controller
 * and return an error value when it does not exist.
 */
package com.pelronix.embedded.SubView;

import render.ItemPool;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.PxViewEventListener;

import java.util.ArrayList;

import app.datastore.DelegatingAdapter;

import pelronix.draw.DrawOp;
import pelronix.view.LayoutChangeListener;
import pelronix.view.SubViewController;
import pelronix.view.TouchListenerAdapter;

//! SubView canvas as view for the android platform
@Keep
public class PxSubViewCanvas extends View {

  private PxViewEventListener mIPxViewListener = null;
  /**
   * Set true once onCreate has built the controller and false in onDestroy; LoadUrl and LoadData
   * check it before using the controller.
   */
  private Boolean mBeViewLoaded = false;
  /**
   * Together with mPreLoadUrl, holds the last requested url; it is kept after a successful load
   * and cleared only by Close.
   */
  private Boolean mBePreUrl = false;
  private String mPreLoadUrl = "";

  private ItemPool mPxCanvas = null;
  /**
   * True between a state save and either a restore or the screen turning on; while true, detaching
   * keeps the controller alive unless the host activity is finishing or being recreated.
   */
  private Boolean mBeSaveStatus = false;
  private SubViewController mPxViewCtrl = null;
  /**
   * Passed as the last argument when the controller is built, so changing it has no effect on an
   * existing controller.
   */
  private boolean mBeAsync = false;

  /**
   * Both int arguments are ignored; only the context reaches View.
   */
  public PxSubViewCanvas(Context context, int attrs, int defStyle) {
    super(context);
  }

  public PxSubViewCanvas(@NonNull Context context) {
    super(context);
  }

  public PxSubViewCanvas(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public PxSubViewCanvas(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public PxSubViewCanvas(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                         int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }


  /**
   * Returns false and changes nothing before the controller exists; unlike SetSyncModule, the
   * value is not stored for later.
   */
  public boolean SetTouchType(boolean touchState) {
    if (mPxViewCtrl != null) {
      this.mPxViewCtrl.multiTouch = touchState;
      return true;
    } else {
      return false;
    }
  }

  // Only takes effect before the view controller is created
  public boolean SetSyncModule(boolean openSyncModule) {
    if (this.mPxViewCtrl != null) {
      return false;
    } else {
      mBeAsync = openSyncModule;
      return true;
    }
  }


  public void SetPxViewListener(PxViewEventListener _mIPxViewListener) {
    mIPxViewListener = _mIPxViewListener;
  }

  @Override
  public void finalize() throws Throwable {
    super.finalize();
  }

  @Override
  public void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
    super.dispatchSaveInstanceState(container);
    // Setting the flag after the save lets a detach that follows keep the native view for the
    // later restore.
    mBeSaveStatus = true;
  }

  @Override
  public void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
    super.dispatchRestoreInstanceState(container);
    invalidate();
    mBeSaveStatus = false;
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // onCreate must run first so that onResume finds a controller and its native view id.
    onCreate();
    onResume();
    invalidate();
  }

  private void onCreate() {
    // The pool is built once and kept for the life of this view; onDestroy recycles it but does
    // not null it, so a later attach reuses it.
    if (mPxCanvas == null) {
      DelegatingAdapter callback = new DelegatingAdapter(this, 23);
      ItemPool pool = new ItemPool();
      pool.items = new ArrayList<>();
      pool.callback = callback;
      mPxCanvas = pool;
    }

    if (mPxViewCtrl == null) {
      // Width and height are read at attach time and may still be zero before the first layout;
      // the layout listener and onSizeChanged update them later.
      mPxViewCtrl = new SubViewController(mIPxViewListener, mPxCanvas , null, getWidth(), getHeight(), mBeAsync);

      // Load the url that was requested before the view was created
      if (mBePreUrl) {
        // Any nonzero result counts as a failed load and is reported to the listener as -2;
        // OnViewLoaded still fires afterwards.
        if (mPxViewCtrl.loadUrl(mPreLoadUrl) != 0) {
          if (mIPxViewListener != null) {
            mIPxViewListener.OnLoadComplete(mPreLoadUrl, -2);
          }
        }
      }
      mBeViewLoaded = true;
      addOnLayoutChangeListener(new LayoutChangeListener(this, PxSubViewCanvas.this));
      setOnTouchListener(new TouchListenerAdapter(this, PxSubViewCanvas.this));
      if (mIPxViewListener != null) {
        mIPxViewListener.OnViewLoaded(0, "success");
      }
    }
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Skipped while a state save is pending, so the native view survives the detach and reattach,
    // unless the host activity is finishing or being recreated and this view will not come back.
    if (!mBeSaveStatus || isHostActivityGoingAway()) {
      onDestroy();
    }
  }

  private boolean isHostActivityGoingAway() {
    Context ctx = getContext();
    while (ctx instanceof ContextWrapper && !(ctx instanceof Activity)) {
      ctx = ((ContextWrapper) ctx).getBaseContext();
    }
    return ctx instanceof Activity
        && (((Activity) ctx).isFinishing() || ((Activity) ctx).isChangingConfigurations());
  }

  private void onDestroy() {
    if (mPxViewCtrl != null) {
      mPxViewCtrl.destroy();
      mPxViewCtrl = null;
    }
    if (mPxCanvas != null) {
      mPxCanvas.recycle();
    }
    mBeViewLoaded = false;
  }

  private void onResume() {
    if (mPxViewCtrl != null) {
      // Native resume must run on the main thread; on any other thread the call is logged and
      // dropped.
      if (!PxEmbedNative.IsInMainThread()) {
        PxLog.Error("PxSubViewCtrl PxTouchEvent must cal InMainThread");
        return;
      }
      int curViewId = mPxViewCtrl.nativeViewId;
      // An id of 0 or less means there is no native view yet, so there is nothing to resume.
      if (curViewId > 0) {
        PxEmbedNative.ViewResume(curViewId);
      }
    }
  }

  private void onPause() {
    if (mPxViewCtrl != null) {
      if (!PxEmbedNative.IsInMainThread()) {
        PxLog.Error("PxSubViewCtrl PxTouchEvent must cal InMainThread");
        return;
      }
      int curViewId = mPxViewCtrl.nativeViewId;
      if (curViewId > 0) {
        PxEmbedNative.ViewPause(curViewId);
      }
    }
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (mPxCanvas != null) {
      // Ops are drawn in list order, and the size is read once before the loop.
      ArrayList ops = mPxCanvas.items;
      int size = ops.size();
      for (int i = 0; i < size; i++) {
        ((DrawOp) ops.get(i)).draw(canvas);
      }
    }
  }

  @Override
  public void onScreenStateChanged(int screenState) {
    super.onScreenStateChanged(screenState);
    if (screenState == SCREEN_STATE_ON) {
      // Turning the screen on clears a stale save flag, so the next detach destroys the controller
      // again.
      mBeSaveStatus = false;
    }
  }

  @Override
  public void onVisibilityAggregated(boolean isVisible) {
    super.onVisibilityAggregated(isVisible);
    if (isVisible) onResume();
    else onPause();
  }

  @Override
  public void onVisibilityChanged(@NonNull View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
    if (visibility == VISIBLE) onResume();
    else onPause();
  }

  /**
   * Only the new size is used; the old width and height are ignored.
   */
  private void onSizeUpdate(int _w, int _h, int _oldw, int _oldh) {
    if (mPxViewCtrl != null) {
      mPxViewCtrl.updateSize(_w,_h);
    }
  }

  public void onLayoutView() {
    if (mPxViewCtrl != null) {
      mPxViewCtrl.updateSize(getWidth(), getHeight());
    }
  }

  @Override
  public void onSizeChanged(int _w, int _h, int _oldw, int _oldh) {
    super.onSizeChanged(_w, _h, _oldw, _oldh);
    onSizeUpdate(_w, _h, _oldw, _oldh);
  }

  /**
   * Close clears the remembered url so a later reattach does not reload it. On a nonzero result
   * from the controller, that code is returned without recycling the pool, and -1 is returned when
   * there is no controller.
   */
  public int Close() {
    mBePreUrl = false;
    mPreLoadUrl = "";
    if (mPxViewCtrl != null) {
      int ret = mPxViewCtrl.close();
      if (ret != 0) {
        PxLog.Error("PxSubViewCanvas Close Error ret:" + ret);
        return ret;
      }
      if (mPxCanvas != null) {
        mPxCanvas.recycle();
      }
      invalidate();
      return ret;
    } else {
      PxLog.Error("PxSubViewCanvas Close Error not init");
      return -1;
    }
  }

  /**
   * Before the view is loaded, the url is stored and 1 is returned. After a detach and reattach,
   * onCreate reloads whatever url was stored last, even one that had already loaded.
   */
  public int LoadUrl(String url) {
    if (!mBeViewLoaded) {
      // Remember the url until the view is created
      mBePreUrl = true;
      mPreLoadUrl = url;
      PxLog.Warn("PxSubViewCanvas wait OnCreate in Layout");
      return 1;
    }
    if (mPxViewCtrl != null) {
      mBePreUrl = true;
      mPreLoadUrl = url;
      int ret = mPxViewCtrl.loadUrl(url);
      return ret;
    } else {
      PxLog.Error("PxSubViewCanvas LoadUrl Error not init");
      return -1;
    }
  }

  /**
   * Unlike LoadUrl, data sent before the view is loaded is dropped rather than kept, and the call
   * returns 1.
   */
  public int LoadData(byte[] data, String appUrl) {
    if (!mBeViewLoaded) {
      PxLog.Error("PxSubViewCanvas  LoadData not load");
      return 1;
    }
    if (mPxViewCtrl != null) {
      int ret = mPxViewCtrl.loadData(appUrl, data);
      return ret;
    } else {
      PxLog.Error("PxSubViewCanvas LoadData Error not init");
      return -1;
    }
  }

  /**
   * Targets the controller's own native view id; it returns an empty string when there is no
   * controller.
   */
  public String SendMessage(String msg) {
    if (mPxViewCtrl != null) {
      return this.mPxViewCtrl.sendMessage(mPxViewCtrl.nativeViewId, msg);
    } else {
      PxLog.Error("PxSubViewCanvas PageSendMsg Error not init");
      return "";
    }
  }

  public int PostMessage(String msg) {
    if (mPxViewCtrl != null) {
      return mPxViewCtrl.postMessageWithViewId(msg);
    } else {
      PxLog.Error("PxSubViewCanvas PageSendMsg Error not init");
      return -1;
    }
  }

  public String SendMessage(String msg, int targetViewId) {
    if (mPxViewCtrl != null) {
      return mPxViewCtrl.sendMessage(targetViewId, msg);
    } else {
      PxLog.Error("PxSubViewCanvas PageSendMsg Error not init");
      return "";
    }
  }

  public int PostMessage(String msg, int targetViewId) {
    if (mPxViewCtrl != null) {
      return mPxViewCtrl.postMessage(targetViewId, msg);
    } else {
      PxLog.Error("PxSubViewCanvas PageSendMsg Error not init");
      return -1;
    }
  }

  /**
   * Returns 0 both before the controller exists and after it is destroyed.
   */
  public int GetPxViewId() {
    int viewId = 0;
    if (mPxViewCtrl != null) {
      viewId = mPxViewCtrl.nativeViewId;
    }
    return viewId;
  }

  /**
   * With no controller, the event is still reported as handled by returning true.
   */
  public final boolean onTouch(MotionEvent event) {
    if (mPxViewCtrl != null) {
      boolean ret = mPxViewCtrl.onTouchEvent(event);

      return ret;
    } else {
      return true;
    }
  }
}
