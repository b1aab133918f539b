package review;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;

import playcore.PlayLogger;

/** In-app review client: service is null when the Play Store is missing. */
public final class ReviewClient {
    public static final PlayLogger logger = new PlayLogger("ReviewService");
    public final String packageName;
    public final Service service;

    public ReviewClient(Context context) {
        packageName = context.getPackageName();
        Service s = null;
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            s = new Service();
        } catch (PackageManager.NameNotFoundException e) {
            // no Play Store
        }
        service = s;
    }

    /** The review service connection; its requests run on its own thread. */
    public static final class Service {
        private Handler handler;

        public synchronized Handler getHandler() {
            if (handler == null) {
                HandlerThread t = new HandlerThread("ReviewService", 10);
                t.start();
                handler = new Handler(t.getLooper());
            }
            return handler;
        }
    }
}
