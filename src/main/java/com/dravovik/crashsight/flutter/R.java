package com.dravovik.crashsight.flutter;

public final class R {
    private R() {

    }
}
