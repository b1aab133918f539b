/*
 * Holds the label that EmbedJob's default type sets to the download percent.
 */
package util;

import android.widget.TextView;

public final class DownloadProgress {
    public TextView progressText;
}
