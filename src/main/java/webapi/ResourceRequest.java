package webapi;

import android.net.Uri;

/** A resource request as the X5 web view client gets it. */
public interface ResourceRequest {
    Uri getUrl();

    boolean isForMainFrame();
}
