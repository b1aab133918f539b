/*
 * Receives the outcome of a PixelCopy into a bitmap and answers a Flutter method call. On success
 * the bitmap is PNG-encoded and its bytes are returned; on failure, the activity's software
 * drawing path answers instead.
 */
package app.bridge;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.PixelCopy;

import com.valranex.modi.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;

public final class PixelCopySnapshotListener
        implements PixelCopy.OnPixelCopyFinishedListener {

    public final Bitmap bitmap;
    public final MethodChannel.Result result;
    public final MainActivity activity;

    public PixelCopySnapshotListener(Bitmap bitmap, MethodChannel.Result result,
                                     MainActivity activity) {
        this.bitmap = bitmap;
        this.result = result;
        this.activity = activity;
    }

    @Override
    public final void onPixelCopyFinished(int copyResult) {
        var bitmap = this.bitmap;
        var result = this.result;
        // Zero is PixelCopy.SUCCESS, and any other code takes the fallback below.
        if (copyResult == 0) {
            try {
                var buffer = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, buffer);
                // The bitmap is recycled on every path: after compression here, in the catch, and
                // before the fallback.
                bitmap.recycle();
                byte[] bytes = buffer.toByteArray();
                result.success(bytes);
            } catch (Throwable t) {
                Log.e("Modi/WebViewSnapshot", "encode failed", t);
                bitmap.recycle();
                // An encoding error still completes the call, with null instead of bytes, so the
                // caller gets an answer on this path too.
                result.success(null);
            }
            return;
        }

        Log.w("Modi/WebViewSnapshot", "PixelCopy failed: code=" + copyResult
                + ", falling back to software draw");
        bitmap.recycle();
        // The result is handed on unanswered, so snapshotWebView is responsible for replying.
        activity.snapshotWebView(result);
    }
}
