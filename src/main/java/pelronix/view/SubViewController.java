/*
 * Wraps one native embedded view identified by nativeViewId, which the constructor gets from
 * PxEmbedNative.ViewCreate. Each later operation first checks that it runs on the main thread,
 * then that nativeViewId is positive, and only then calls the matching native function. When a
 * check fails it logs and returns a failure value instead. destroy resets the id to 0 on success,
 * so afterwards every call takes the not-initialized path. The int-returning load and post methods
 * return -2 off the main thread, -1 without a view, or else the native result.
 */
package pelronix.view;

import android.view.MotionEvent;
import android.view.Surface;

import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.PxViewEventListener;

import unnamed.LogAndStringUtil;

public final class SubViewController {
    /**
     * Positive after a successful ViewCreate; zero or negative means there is no usable native
     * view.
     */
    public int nativeViewId = 0;
    /**
     * Selects the multi-pointer path in onTouchEvent; it starts false, so the single-pointer mouse
     * path runs unless a caller sets it.
     */
    public boolean multiTouch = false;

    public SubViewController(
            PxViewEventListener listener,
            SubViewConfig config,
            Surface surface,
            int width,
            int height,
            boolean supportDebug) {
        // Non-positive sizes become 10, so the native view is never created with zero or negative
        // dimensions; for example, 0x480 becomes 10x480.
        if (width <= 0) {
            width = 10;
        }

        if (height <= 0) {
            height = 10;
        }

        // The scale is fixed at 1.0, and supportDebug goes in the last position, which the debug
        // log below labels bAsync.
        nativeViewId = PxEmbedNative.ViewCreate(
                listener,
                config,
                surface,
                width,
                height,
                1.0F,
                supportDebug
        );
        // After a failed create nativeViewId stays non-positive, so each later method logs and
        // returns its failure value instead of calling native code.
        if (nativeViewId <= 0) {
            PxLog.Error(
                    "PxSubViewCtrl PxEmbedNative ViewCreate error mPxNativeViewId:" + nativeViewId
            );
        } else {
            StringBuilder stringBuilder =
                    new StringBuilder(
                            "PxSubViewCtrl PxUpdateSize ViewCreate:" + nativeViewId +
                                    " surface:" + surface + " Width:" + width + " Height:" + height +
                                    " scale:1.0 bAsync:" + supportDebug
                    );
            PxLog.Debug(stringBuilder.toString());
        }

    }

    /**
     * Returns -1 both off the main thread and without a view, otherwise the native close result;
     * unlike destroy, it leaves nativeViewId unchanged.
     */
    public final int close() {
        if (!PxEmbedNative.IsInMainThread()) {
            PxLog.Error("PxSubViewCtrl PxClose must cal InMainThread");
            return -1;
        } else if (nativeViewId > 0) {
            return PxEmbedNative.ViewClose(nativeViewId);
        } else {
            PxLog.Error("PxSubViewCtrl PxClose error mPxNativeViewId:" + nativeViewId);
            return -1;
        }
    }

    public final void destroy() {
        if (!PxEmbedNative.IsInMainThread()) {
            PxLog.Error("PxSubViewCtrl PxDestroy must cal InMainThread");
        } else if (nativeViewId > 0) {
            // The id is cleared only when ViewDestroy returns 0; on any other result it stays
            // positive, so destroy can be called again.
            if (PxEmbedNative.ViewDestroy(nativeViewId) == 0) {
                nativeViewId = 0;
            }

        } else {
            PxLog.Error("PxSubViewCtrl PxDestroy error mPxNativeViewId:" + nativeViewId);
        }
    }

    /**
     * The native call takes the data before baseUrl, the reverse of this method's parameter order.
     */
    public final int loadData(String baseUrl, byte[] data) {
        if (!PxEmbedNative.IsInMainThread()) {
            PxLog.Error("PxSubViewCtrl PxLoadData must cal InMainThread");
            return -2;
        } else if (nativeViewId > 0) {
            int ret = PxEmbedNative.ViewLoadData(nativeViewId, data, baseUrl);
            // A non-zero native result is logged with its code but still returned unchanged, so
            // callers see the native code rather than -1 or -2.
            if (ret != 0) {
                LogAndStringUtil.logError(
                        ret,
                        "PxSubViewCtrl PxLoadData Error ret:"
                );
            }

            return ret;
        } else {
            PxLog.Error("PxSubViewCtrl PxLoadData Error not init");
            return -1;
        }
    }

    public final int loadUrl(String url) {
        if (!PxEmbedNative.IsInMainThread()) {
            PxLog.Error("PxSubViewCtrl PxLoadUrl must cal InMainThread");
            return -2;
        } else if (nativeViewId > 0) {
            int ret = PxEmbedNative.ViewLoadUrl(nativeViewId, url);
            if (ret != 0) {
                LogAndStringUtil.logError(
                        ret,
                        "PxSubViewCtrl PxLoadUrl Error ret:"
                );
            }

            return ret;
        } else {
            PxLog.Error("PxSubViewCtrl PxLoadUrl Error not init");
            return -1;
        }
    }

    /**
     * eventData and eventId reach ViewPostMessage in the reverse of this method's parameter order.
     */
    public final int postMessage(int eventId, String eventData) {
        if (!PxEmbedNative.IsInMainThread()) {
            PxLog.Error("PxSubViewCtrl PxPostMessage must cal InMainThread");
            return -2;
        } else if (nativeViewId > 0) {
            int ret = PxEmbedNative.ViewPostMessage(nativeViewId, eventData, eventId);
            if (ret != 0) {
                LogAndStringUtil.logError(ret, "PxSubViewCtrl PxPostMessage Error ret:");
            }

            return ret;
        } else {
            PxLog.Error("PxSubViewCtrl PxPostMessage Error not init");
            return -1;
        }
    }

    /**
     * Posts a message that uses the native view id as its message id.
     */
    public final int postMessageWithViewId(String data) {
        if (!PxEmbedNative.IsInMainThread()) {
            PxLog.Error("PxSubViewCtrl PxPostMessage must cal InMainThread");
            return -2;
        } else if (nativeViewId > 0) {
            int ret = PxEmbedNative.ViewPostMessage(nativeViewId, data, nativeViewId);
            if (ret != 0) {
                LogAndStringUtil.logError(ret, "PxSubViewCtrl PxPostMessage Error ret:");
            }

            return ret;
        } else {
            PxLog.Error("PxSubViewCtrl PxPostMessage Error not init");
            return -1;
        }
    }

    /**
     * Off the main thread or without a view this returns the empty string, so those cases look the
     * same to callers as an empty native reply.
     */
    public final String sendMessage(int messageId, String data) {
        if (!PxEmbedNative.IsInMainThread()) {
            PxLog.Error("PxSubViewCtrl PxSendMessage must cal InMainThread");
            return "";
        } else if (nativeViewId > 0) {
            return PxEmbedNative.ViewSendMessage(nativeViewId, data, messageId);
        } else {
            PxLog.Error("PxSubViewCtrl PxSendMessage Error not init");
            return "";
        }
    }

    public final boolean onTouchEvent(MotionEvent event) {
        try {
            if (!PxEmbedNative.IsInMainThread()) {
                PxLog.Error("PxSubViewCtrl PxTouchEvent must cal InMainThread");
                return false;
            }

            // Holds the pointer index in the multi-touch branch and the first pointer's id in the
            // single-touch branch.
            int action;
            if (multiTouch) {
                action = event.getActionIndex();
                int pointerId = event.getPointerId(action);
                int touchX = (int) event.getX(action);
                int touchY = (int) event.getY(action);
                // The masked action is used, so secondary pointer down and up events map to the
                // down and up types.
                int touchEventType = 0;

                // Map the MotionEvent action to the native touch type.
                switch (event.getActionMasked()) {
                    case 0: // down
                    case 5: // pointer down
                        touchEventType = 0;
                        break;
                    case 1: // up
                    case 6: // pointer up
                        touchEventType = 3;
                        break;
                    case 2: // move
                        touchEventType = 1;
                        break;
                    case 3: // cancel
                        touchEventType = 4;
                }

                if (nativeViewId > 0) {
                    // The pointer id, which stays the same for a finger while it is down, goes to
                    // the native call as its fourth argument, together with the mapped type.
                    return PxEmbedNative.ViewTouchEvent(nativeViewId, touchX, touchY, pointerId, touchEventType);
                } else {
                    PxLog.Error("PxSubViewCtrl PxTouchEvent error mPxNativeViewId:" + nativeViewId);
                    return false;
                }
            } else {
                action = event.getPointerId(0);
                int SingleTouchX = (int) event.getX(0);
                int SingleTouchY = (int) event.getY(0);
                int SingleTouchEventType = event.getAction();
                // Reduces to action equal to 0 or 2: true for down and move, false for up (1),
                // cancel (3) and any other value.
                boolean bOnMouse = SingleTouchEventType == 0 || SingleTouchEventType != 1 && SingleTouchEventType == 2;
                if (nativeViewId > 0) {
                    // Always sent as one mouse event with the fixed arguments 0, 0 and 1; only the
                    // position and bOnMouse change between calls.
                    return PxEmbedNative.ViewMouseEvent(nativeViewId, SingleTouchX, SingleTouchY, 0, 0, 1, bOnMouse);
                } else {
                    PxLog.Error("PxSubViewCtrl PxTouchEvent error mPxNativeViewId:" + nativeViewId);
                    return false;
                }
            }
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from the MotionEvent accessors, such as an out-of-range
            // pointer index, is printed and the event is reported as not handled.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Unlike the constructor, this forwards non-positive sizes unchanged, and it logs the size
     * before checking the view, so the log appears even when no view exists.
     */
    public final void updateSize(int width, int height) {
        if (!PxEmbedNative.IsInMainThread()) {
            PxLog.Error("PxSubViewCtrl PxUpdateSize must cal InMainThread");
        } else {
            StringBuilder stringBuilder =
                    new StringBuilder(
                            "PxSubViewCtrl PxUpdateSize mPxNativeViewId:" + nativeViewId +
                                    " Width:" + width + " Height:" + height
                    );
            PxLog.Debug(stringBuilder.toString());
            if (nativeViewId > 0) {
                PxEmbedNative.ViewUpdateSize(nativeViewId, width, height);
            } else {
                PxLog.Error("PxSubViewCtrl PxUpdateSize error mPxNativeViewId:" + nativeViewId);
            }
        }
    }
}
