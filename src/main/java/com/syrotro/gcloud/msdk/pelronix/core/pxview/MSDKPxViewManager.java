/*
 * Keeps a shared registry of views keyed by integer IDs and routes every view operation through
 * it. createView hands out sequential IDs, and each later call looks up its view by that ID and
 * delegates to it. When an ID is unknown, the call logs the miss and, where a listener is set,
 * reports code 11 through the matching listener method instead of throwing. Events raised by the
 * views themselves come back through the inner callback class and are passed on to the same
 * listener, so successes and failures reach one place.
 */
package com.syrotro.gcloud.msdk.pelronix.core.pxview;

import android.app.Activity;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import java.util.HashMap;

public class MSDKPxViewManager  {
    private static MSDKPxViewManager pxViewManager;
    /**
     * Views by ID; createView adds entries and only remove drops them, so every static method here
     * sees the same set.
     */
    private static HashMap<Integer, MSDKPxView> mViewMap = new HashMap<Integer, MSDKPxView>();
    /**
     * Next ID to hand out, starting at 0 and never reused: three creates give 0, 1, 2, and after
     * removing 1 the next create still gives 3.
     */
    private static int mViewID = 0;
    /**
     * Receives both lookup failures from this class and events forwarded from views; it may be
     * null, so every use checks it first.
     */
    private static MSDKPxViewCallback mCallback;

    private MSDKPxViewManager() {
    }

    /**
     * Synchronized so concurrent first calls cannot build two instances.
     */
    public synchronized static MSDKPxViewManager getInstance() {
        if(pxViewManager == null) {
            pxViewManager = new MSDKPxViewManager();
        }
        return pxViewManager;
    }

    /**
     * Passes the activity to MSDKPxView's static setter, so it applies to all views, including
     * ones created later.
     */
    public static void setActivity(Activity activity) {
        MSDKPxView.setActivity(activity);
    }

    public void addView(String playID, int viewID) {
        MSDKPxView entry = mViewMap.get(viewID);
        if(entry != null) {
            entry.addView();
        } else {
            MSDKLog.d(playID, "no view found to add");
            if(mCallback != null) {
                mCallback.onViewAdded(playID, viewID, 11, "no view found to add");
            }
        }
    }

    /**
     * The returned ID is the handle callers must pass to every other method here. The view's
     * callback reads mCallback at event time, so a listener set after creation still receives its
     * events.
     */
    public int createView(String gameID) {
        int curViewID = mViewID;
        mViewID++;

        MSDKPxView pxView = new MSDKPxView(gameID, curViewID);
        pxView.setCallback(new MSDKPxViewInnerCallback());
        mViewMap.put(curViewID, pxView);
        return curViewID;
    }

    /**
     * An unknown ID yields false and is only logged; unlike the other operations, no listener
     * method is called.
     */
    public boolean isVisible(String identifier, int viewID) {
        MSDKPxView entry = mViewMap.get(viewID);
        boolean isVisible = false;
        if(entry != null) {
            isVisible = entry.isVisible();
        }
        else {
            isVisible = false;
            MSDKLog.d(identifier ,"no view found to get Visibility");
        }
        return isVisible;
    }

    public void loadUrl(String identifier, int viewID, String url)
    {
        MSDKPxView entry = mViewMap.get(viewID);
        if(entry != null)
        {
            entry.loadUrl(url);
        } else {
            MSDKLog.d(identifier ,"no view found to loadUrl");
            if(mCallback != null) {
                mCallback.onLoadUrl(identifier, viewID, 11, "no view found to loadUrl");
            }
        }
    }

    /**
     * The view's own remove runs before its map entry is dropped; afterwards the same ID gets the
     * code 11 path.
     */
    public void remove(String playID, int viewID) {
        MSDKPxView entry = mViewMap.get(viewID);
        if(entry != null) {
            entry.remove();
            mViewMap.remove(viewID);
        } else {
            MSDKLog.d(playID, "no view found to remove");
            if(mCallback != null) {
                mCallback.onViewRemoved(playID, viewID, 11, "no view found to remove");
            }
        }
    }

    /**
     * Writes the static field, so the listener is shared by all views and replacing it redirects
     * events from existing ones too.
     */
    public void setListener(MSDKPxViewCallback callback)
    {
        this.mCallback = callback;
    }

    public void setPosition(String identifier, int viewID, int x, int y)
    {
        MSDKPxView entry = mViewMap.get(viewID);
        if(entry != null)
        {
            entry.setPosition(x, y);
        } else {
            MSDKLog.d(identifier ,"no view found to setPosition");
            if(mCallback != null) {
                mCallback.onSetPosition(identifier, viewID, 11, "no view found to setPosition");
            }
        }
    }
    public void setSize(String identifier, int viewID, int width, int height) {
        MSDKPxView entry = mViewMap.get(viewID);
        if(entry != null)
        {
            entry.setSize(width, height);
        } else {
            MSDKLog.d(identifier ,"no view found to setSize");
            if(mCallback != null) {
                mCallback.onSetSize(identifier, viewID, 11, "no view found to setSize");
            }
        }
    }

    public void setVisibility(String identifier, int viewID, boolean visibility)
    {
        MSDKPxView entry = mViewMap.get(viewID);
        if(entry != null)
        {
            entry.setVisibility(visibility);
        } else {
            MSDKLog.d(identifier ,"no view found to setVisibility");
            if(mCallback != null) {
                mCallback.onSetVisibility(identifier, viewID, 11, "no view found to setVisibility");
            }
        }
    }

    /**
     * Each method forwards the view's event unchanged to the current listener, and silently drops
     * it when none is set.
     */
    public class MSDKPxViewInnerCallback implements MSDKPxViewCallback{

        @Override
        public void onLoadUrl(String playID, int playerID, int code, String message) {
            if (mCallback != null) mCallback.onLoadUrl(playID, playerID, code, message);
        }

        @Override
        public void onSetPosition(String playID, int playerID, int code, String message) {
            if (mCallback != null) mCallback.onSetPosition(playID, playerID, code, message);

        }

        @Override
        public void onSetSize(String playID, int playerID, int code, String message) {
            if (mCallback != null) mCallback.onSetSize(playID, playerID, code, message);

        }
        @Override
        public void onSetVisibility(String playID, int playerID, int code, String message) {
            if (mCallback != null) mCallback.onSetVisibility(playID, playerID, code, message);
        }

        @Override
        public void onViewAdded(String playID, int playerID, int code, String message) {
            if (mCallback != null) mCallback.onViewAdded(playID, playerID, code, message);
        }

        @Override
        public void onViewMessage(String playID, int playerID, int code, String message) {
            if (mCallback != null) mCallback.onViewMessage(playID, playerID, code, message);
        }

        @Override
        public void onViewRemoved(String playID, int playerID, int code, String message) {
            if (mCallback != null) mCallback.onViewRemoved(playID, playerID, code, message);

        }
    }
}
