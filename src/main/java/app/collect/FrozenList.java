/*
 * A list that cannot be changed after it is made.
 */
package app.collect;

import java.util.AbstractList;

public abstract class FrozenList extends AbstractList {
    public static final FrozenListState sharedState = new FrozenListState();
}
