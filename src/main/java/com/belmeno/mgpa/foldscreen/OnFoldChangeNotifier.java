package com.belmeno.mgpa.foldscreen;

/** Told the new fold status (FoldScreenHelper.STATUS_*, or UNKNOWN). */
public interface OnFoldChangeNotifier {
    void onFoldChange(int status);
}
