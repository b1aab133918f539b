package com.tencent.rdelivery.reshub.util.zip;

/** What a Visitor does with each item; costTime is the time since the walk started or last paused. */
public interface VisitStrategy<E> {
    void then(Visitor<?, ?> visitor, E item, long costTime);
}
