package com.belmeno.mgpa.downloader;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks API classes that shrinkers must keep. */
@Retention(RetentionPolicy.CLASS)
public @interface NotProguard {
}
