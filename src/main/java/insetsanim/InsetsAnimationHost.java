package insetsanim;

import java.util.ArrayList;

/** Owns the inset animation entries that the insets callbacks update. */
public final class InsetsAnimationHost {
    public final ArrayList<InsetsAnimationEntry> animations = new ArrayList<>();
}
