/*
 * Passes a root directory string to MMKV through one top-level function.
 */
package com.tencent.rdelivery.dependencyimpl

import com.tencent.mmkv.MMKV

fun initMMKV(rootDir: String) {
    MMKV.g(rootDir)
}
