/*
 * One inset-driven animation: its target insets, the side animators, how many matching insets
 * animations are running, and whether it has started showing.
 */
package insetsanim;

import java.util.ArrayList;

import geometry.InsetValues;
import holders.ValueHolder;

public class InsetsAnimationEntry {
    public InsetValues targetInsets;
    public final ArrayList<SideAnimator> targets = new ArrayList<>();
    public int runningCount;
    public boolean started;
    public ValueHolder holder;

    public InsetsAnimationEntry(InsetValues targetInsets, ValueHolder holder) {
        this.targetInsets = targetInsets;
        this.holder = holder;
    }

    public void finish() {
        started = false;
    }
}
