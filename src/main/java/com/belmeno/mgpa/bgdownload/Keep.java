package com.belmeno.mgpa.bgdownload;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks classes loaded by name, to be kept by shrinkers. */
@Retention(RetentionPolicy.CLASS)
public @interface Keep {
}
