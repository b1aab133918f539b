package com.tencent.rdelivery.reshub.util.zip;

import java.io.IOException;

/** Walks a source (folder tree, zip stream), handing each item to a strategy. */
public interface Visitor<T, E> {
    void visit(T source, boolean iterateAll, VisitStrategy<E> strategy) throws IOException;

    void cancel();

    void pause(long interval);
}
