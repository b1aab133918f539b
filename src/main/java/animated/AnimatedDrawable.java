/*
 * A drawable that plays frames (an animated image); transcoded by its encoded bytes.
 */
package animated;

import android.graphics.drawable.Drawable;

public abstract class AnimatedDrawable extends Drawable {
}
