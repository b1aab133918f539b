package com.tencent.smtt.sdk;

/** Delegate object the Huawei haptics adapter holds. */
public final class c_2 {
}
