/*
 * Captures one frame from the first SurfaceView in the current activity and hands it to native
 * code as JPEG bytes. captureNextFrame moves to the UI thread, waits for the next Choreographer
 * frame, and finds the SurfaceView by a depth-first walk of the view tree. captureSurfaceView then
 * allocates a scaled bitmap on a single background thread and requests a PixelCopy, whose
 * completion arrives on the main looper. On success, encoding and the native handoff return to
 * that same background thread. A failure at any stage is logged and the capture is abandoned
 * without notifying anyone.
 */
package com.tencent.gcloud.gpm.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.tencent.beacon.core.wup.d_2;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScreenCapture {

    /**
     * A single worker thread, so bitmap allocation, PixelCopy requests and encoding for successive
     * captures run strictly in the order they were submitted.
     */
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * quality is passed to Bitmap.compress as the JPEG quality. scaling divides both dimensions,
     * so a scaling of 2 on a 1920x1080 surface gives a 960x540 bitmap.
     */
    public static void captureNextFrame(final int quality, final int scaling) {
        final ScreenCaptureBean captureBean = new ScreenCaptureBean(quality, scaling);
        final Activity currentActivity = ActivityHelper.getCurrentActivity();
        if (currentActivity == null) {
            return;
        }
        try {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Posted from the UI thread, so doFrame runs there on the next frame. That
                        // lets the view tree be walked safely inside the callback.
                        Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
                            public void doFrame(long frameTimeNanos) {
                                GPMLogger.d("doFrame");

                                try {
                                    Choreographer.getInstance().removeFrameCallback(this);

                                    // When no SurfaceView exists, this returns null and
                                    // captureSurfaceView returns immediately, so nothing is
                                    // produced.
                                    SurfaceView surfaceView = findSurfaceView(currentActivity);

                                    captureSurfaceView(surfaceView, captureBean);

                                } catch (Exception e) {
                                    d_2.w(e, new StringBuilder("doFrame "));
                                }

                                GPMLogger.d("doFrame Fin");
                            }
                        });
                        
                    } catch (Exception e) {
                        GPMLogger.e(e.getMessage());
                    }
                        
                }
            });
        } catch (Exception e) {
            d_2.w(e, new StringBuilder("captureNextFrame-runOnUiThread: "));
        }
    }

    private static void captureSurfaceView(final SurfaceView sourceView, final ScreenCaptureBean screenCaptureOption) {
        if (sourceView == null) {
            return;
        }

        // Integer division on the view size at call time. A zero-sized view gives a zero
        // dimension, createBitmap then throws, and the error is caught and logged on the worker.
        final int width = (int) (sourceView.getWidth() / screenCaptureOption.mScaling);
        final int height = (int) (sourceView.getHeight() / screenCaptureOption.mScaling);
        GPMLogger.i("captureSurfaceView");

        try {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        GPMLogger.i("captureSurfaceView in executorService");

                        // The copy completes asynchronously. Its listener runs on the main thread
                        // because of the main-looper Handler, and the bitmap is filled only when
                        // the result is SUCCESS.
                        PixelCopy.request(sourceView, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
                            @Override
                            public void onPixelCopyFinished(int result) {
                                GPMLogger.d("onPixelCopyFinished");

                                if (result == PixelCopy.SUCCESS) {
                                    try {
                                        // Encoding is moved off the main thread, back onto the
                                        // worker queue.
                                        executorService.execute(new Runnable() {
                                            @Override
                                            public void run() {

                                                GPMLogger.i("saveBitmapToFile");
                                                saveBitmapToFile(bitmap, screenCaptureOption.mQuality);
                                                GPMLogger.i("saveBitmapToFile Fin");
                                            }
                                        });

                                    } catch (Exception e) {
                                        d_2.w(e, new StringBuilder("run saveBitmapToFile "));
                                    }
                                } else {
                                    GPMLogger.e("PixelCopy failed with result: " + result);
                                }

                                GPMLogger.d("onPixelCopyFinished Fin");
                            }
                        }, new Handler(Looper.getMainLooper()));
                    }catch (Exception e) {
                        GPMLogger.e(e.getMessage());
                    }

                    GPMLogger.i("PixelCopy.request Fin");
                }
            });
        } catch (Exception e) {
            d_2.w(e, new StringBuilder("run PixelCopy "));
        }
    }

    private static SurfaceView findSurfaceView(final Activity activity) {
        if (activity == null) {
            return null;
        }
        try {
            final Window window = activity.getWindow();
            if (window == null) {
                return null;
            }
            final View decorView = window.getDecorView();
    
            final SurfaceView surfaceView = findSurfaceView(decorView);
    
            return surfaceView;
        } catch (Exception e) {
            GPMLogger.e(e.getMessage());
        }

        return null;
        
    }

    /**
     * Compresses the whole bitmap to JPEG in memory and passes every encoded byte to native code
     * in a single call.
     */
    private static void saveBitmapToFile(Bitmap bitmap, int quality) {
        if (bitmap == null) {
            GPMLogger.e("Bitmap is null");
            return;
        }

        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
            final byte[] data = byteArrayOutputStream.toByteArray();


            GPMNativeHelper.saveScreenCapturePng(data);

            // Clean up the ByteArrayOutputStream
            byteArrayOutputStream.close();
        } catch (Exception e) {
            // Any exception in compression or the native call lands here, with this fixed message.
            GPMLogger.e("Error closing ByteArrayOutputStream");
        }
    }



    /**
     * Depth-first pre-order search. When there are several surfaces, the one reached first in
     * child order wins; a null view or a non-ViewGroup leaf gives null.
     */
    private static SurfaceView findSurfaceView(View view) {
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                SurfaceView surfaceView = findSurfaceView(viewGroup.getChildAt(i));
                if (surfaceView != null) {
                    return surfaceView;
                }
            }
        }

        return null;
    }

    /**
     * Holds the capture options. The outer class reads its private fields directly inside the
     * anonymous callbacks.
     */
    public static class ScreenCaptureBean {
        private int mQuality;
        private int mScaling;

        public ScreenCaptureBean(int quality, int scaling) {
            this.mQuality = quality;
            this.mScaling = scaling;
        }
    }
}
