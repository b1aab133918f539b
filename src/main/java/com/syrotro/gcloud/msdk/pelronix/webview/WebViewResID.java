/* Resource ids of WebViewActivity's layout (layout_webview_activity), looked up by name; 0 when absent. */
package com.syrotro.gcloud.msdk.pelronix.webview;

import android.content.Context;

public final class WebViewResID {
    public static int layout_webview_activity, webview, playout, webTitle, titleBar, toolbar, refresh, stop,
            back, backUnclickable, forward, forwardUnclickable, land_more, return_app, openByBrowser, more,
            dimen_fling_limit_x, dimen_fling_limit_y, dimen_titlebar_height, color_toolbar_visible,
            color_toolbar_invisible, str_upload_file_title;

    private WebViewResID() {}

    public static void init(Context c) {
        layout_webview_activity = ResourceUtil.getLayoutId(c, "layout_webview_activity");
        webview = ResourceUtil.getId(c, "webview");
        playout = ResourceUtil.getId(c, "playout");
        webTitle = ResourceUtil.getId(c, "webTitle");
        titleBar = ResourceUtil.getId(c, "titleBar");
        toolbar = ResourceUtil.getId(c, "toolbar");
        refresh = ResourceUtil.getId(c, "refresh");
        stop = ResourceUtil.getId(c, "stop");
        back = ResourceUtil.getId(c, "back");
        backUnclickable = ResourceUtil.getId(c, "backUnclickable");
        forward = ResourceUtil.getId(c, "forward");
        forwardUnclickable = ResourceUtil.getId(c, "forwardUnclickable");
        land_more = ResourceUtil.getId(c, "land_more");
        return_app = ResourceUtil.getId(c, "return_app");
        openByBrowser = ResourceUtil.getId(c, "openByBrowser");
        more = ResourceUtil.getId(c, "more");
        dimen_fling_limit_x = ResourceUtil.get(c, "fling_limit_x", "dimen");
        dimen_fling_limit_y = ResourceUtil.get(c, "fling_limit_y", "dimen");
        dimen_titlebar_height = ResourceUtil.get(c, "titlebar_height", "dimen");
        color_toolbar_visible = ResourceUtil.get(c, "toolbar_visible", "color");
        color_toolbar_invisible = ResourceUtil.get(c, "toolbar_invisible", "color");
        str_upload_file_title = ResourceUtil.getStringId(c, "upload_file_title");
    }
}
