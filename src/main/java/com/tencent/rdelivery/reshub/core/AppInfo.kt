package com.tencent.rdelivery.reshub.core

import com.tencent.rdelivery.reshub.api.IAppInfo

/** The app a ResHub instance loads for. */
class AppInfo(
    override val appId: String,
    override val appKey: String,
    override val env: String,
    override val appVersion: String,
) : IAppInfo
