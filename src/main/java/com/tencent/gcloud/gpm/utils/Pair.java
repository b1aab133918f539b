package com.tencent.gcloud.gpm.utils;

public class Pair<L, R> {
    private final L mLeft;
    private final R mRight;

    public Pair(L left, R right) {
        mLeft = left;
        mRight = right;
    }

    public L getLeft() { return mLeft; }

    public R getRight() { return mRight; }
}
