package com.tencent.gcloud.gpm.apm.app;

/** Frame-rate collector slot of ApmModule; the module keeps it unset. */
public class AppFrameRate {
}
