package com.tencent.rdelivery.dependencyimpl

/** Log priorities of AbsLog. */
enum class Level { VERBOSE, DEBUG, INFO, WARNING, ERROR }
