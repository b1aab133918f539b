package com.tencent.rdelivery.reshub.core

import com.tencent.rdelivery.reshub.ResConfig

/** One load of a resource: the app, whether files are checked, and the remote config once known. */
class ResLoadRequest(val resId: String, val appInfo: AppInfo, val validateResFile: Boolean, var resConfig: ResConfig? = null)
