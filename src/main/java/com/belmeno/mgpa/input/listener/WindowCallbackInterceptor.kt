/*
 * Wraps a window's existing Window.Callback so key events can be examined before the app sees
 * them. The constructor saves the previous callback and installs this object on the main thread;
 * every Window.Callback method then forwards to the saved one. dispatchKeyEvent diverts keys to
 * InputEventMonitor only while interception is enabled, which WindowEventMonitor toggles on
 * register and unregister. cleanup() puts the previous callback back once.
 */
package com.belmeno.mgpa.input.listener

import android.os.Handler
import android.os.Looper
import android.view.ActionMode
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SearchEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import com.belmeno.mgpa.gradish.FeatureGate
import com.belmeno.mgpa.input.InputEventMonitor
import java.lang.ref.WeakReference

/**
 * WindowCallback 监听器。监听WindowCallback的键盘事件。
 */
internal class WindowCallbackInterceptor(
    window: Window
) : Window.Callback {

    /**
     * Held weakly so this interceptor does not keep the window alive; cleanup() skips the restore
     * if the window is already gone.
     */
    private val mWindowRef: WeakReference<Window> = WeakReference(window)
    /**
     * Captured before this object is installed. It may be null, in which case forwarded calls
     * return false or null.
     */
    private var mOriginalCallback: Window.Callback? = window.callback

    // 本地 Callback 是否拦截了 KeyEvent
    private var mKeyEventInterceptionEnabled = false

    /**
     * Makes cleanup() run only once; it does not stop dispatch.
     */
    @Volatile
    private var mIsActive = true

    init {
        // The callback is swapped on the main thread: directly when already there, otherwise by
        // posting, so the swap may happen after the constructor returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            window.callback = this
        } else {
            Handler(Looper.getMainLooper()).post {
                window.callback = this
            }
        }
    }

    fun cleanup() {
        if (!mIsActive) {
            return
        }
        mIsActive = false
        // The restore is posted even from the main thread. The identity check keeps a callback
        // installed later by other code from being overwritten with the saved one.
        mWindowRef.get()?.let { window ->
            // 仅当回调仍是本拦截器时才恢复原回调
            Handler(Looper.getMainLooper()).post {
                if (window.callback === this) {
                    window.callback = mOriginalCallback
                    mOriginalCallback = null
                }
            }
            // Cleared at once; the posted block has already captured the window, so the restore
            // still runs.
            mWindowRef.clear()
        }
    }

    /**
     * Set to true by WindowEventMonitor on register and false on unregister; when false, every key
     * goes straight to the original callback.
     */
    fun setKeyEventInterceptionEnabled(enabled: Boolean) {
        mKeyEventInterceptionEnabled = enabled
    }


    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // 如果 WindowCallback 拦截了 KeyEvent，先处理虚构键
        if (mKeyEventInterceptionEnabled) {
            val keyCode = event.keyCode

            // 检查是否是虚拟键
            if (keyCode == 507 || keyCode == 508) {
                // A virtual key that InputEventMonitor does not consume falls through to the
                // mapping below and then to the original callback.
                if (InputEventMonitor.processKeyEvent(keyCode, event)) {
                    return true
                }
            }

            // when checks the FeatureGate codes in order, so primary wins if both match. A keyCode
            // equal to primaryKeyCode() becomes 507 with the same times, action and repeat count.
            val mappedKeyCode = when (keyCode) {
                FeatureGate.primaryKeyCode() -> 507
                FeatureGate.secondaryKeyCode() -> 508
                else -> null
            }

            if (mappedKeyCode != null) {
                val mappedEvent = KeyEvent(
                    event.downTime,
                    event.eventTime,
                    event.action,
                    mappedKeyCode,
                    event.repeatCount
                )

                if (InputEventMonitor.processKeyEvent(mappedKeyCode, mappedEvent)) {
                    return true
                }
            }
        }
        // Keys that are not consumed or not intercepted reach the original callback; with no
        // original callback the key is reported unhandled.
        return mOriginalCallback?.dispatchKeyEvent(event)  ?: false
    }

    /**
     * This and the remaining callbacks forward unchanged, returning false or null when there is no
     * original callback, including after a successful restore nulls it.
     */
    override fun dispatchKeyShortcutEvent(event: KeyEvent?): Boolean {
        return mOriginalCallback?.dispatchKeyShortcutEvent(event) ?: false
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        return mOriginalCallback?.dispatchTouchEvent(event) ?: false
    }

    override fun dispatchTrackballEvent(event: MotionEvent?): Boolean {
        return mOriginalCallback?.dispatchTrackballEvent(event) ?: false
    }

    override fun dispatchGenericMotionEvent(event: MotionEvent?): Boolean {
        return mOriginalCallback?.dispatchGenericMotionEvent(event) ?: false
    }

    override fun dispatchPopulateAccessibilityEvent(event: AccessibilityEvent?): Boolean {
        return mOriginalCallback?.dispatchPopulateAccessibilityEvent(event) ?: false
    }

    override fun onCreatePanelView(featureId: Int): View? {
        return mOriginalCallback?.onCreatePanelView(featureId)
    }

    override fun onCreatePanelMenu(featureId: Int, menu: Menu): Boolean {
        return mOriginalCallback?.onCreatePanelMenu(featureId, menu) ?: false
    }

    override fun onPreparePanel(featureId: Int, view: View?, menu: Menu): Boolean {
        return mOriginalCallback?.onPreparePanel(featureId, view, menu) ?: false
    }

    override fun onMenuOpened(featureId: Int, menu: Menu): Boolean {
        return mOriginalCallback?.onMenuOpened(featureId, menu) ?: false
    }

    override fun onMenuItemSelected(featureId: Int, item: MenuItem): Boolean {
        return mOriginalCallback?.onMenuItemSelected(featureId, item) ?: false
    }

    override fun onWindowAttributesChanged(params: WindowManager.LayoutParams?) {
        mOriginalCallback?.onWindowAttributesChanged(params)
    }

    override fun onContentChanged() {
        mOriginalCallback?.onContentChanged()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        mOriginalCallback?.onWindowFocusChanged(hasFocus)
    }

    override fun onAttachedToWindow() {
        mOriginalCallback?.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        mOriginalCallback?.onDetachedFromWindow()
    }

    override fun onPanelClosed(featureId: Int, menu: Menu) {
        mOriginalCallback?.onPanelClosed(featureId, menu)
    }

    override fun onSearchRequested(): Boolean {
        return mOriginalCallback?.onSearchRequested() ?: false
    }

    override fun onSearchRequested(searchEvent: SearchEvent?): Boolean {
        return mOriginalCallback?.onSearchRequested(searchEvent) ?: false
    }

    override fun onWindowStartingActionMode(callback: ActionMode.Callback?): ActionMode? {
        return mOriginalCallback?.onWindowStartingActionMode(callback)
    }

    override fun onWindowStartingActionMode(callback: ActionMode.Callback?, type: Int): ActionMode? {
        return mOriginalCallback?.onWindowStartingActionMode(callback, type)
    }

    override fun onActionModeStarted(mode: ActionMode?) {
        mOriginalCallback?.onActionModeStarted(mode)
    }

    override fun onActionModeFinished(mode: ActionMode?) {
        mOriginalCallback?.onActionModeFinished(mode)
    }
}
