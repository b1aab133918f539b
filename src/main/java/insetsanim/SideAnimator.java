/*
 * Animates one side (bit 1 left, 2 top, 4 right, 8 bottom) of its owner: scale and progress.
 */
package insetsanim;

public class SideAnimator {
    public final int side;
    public final InsetsAnimationEntry owner;
    public float scale = 1f;
    public float progress;

    public SideAnimator(int side, InsetsAnimationEntry owner) {
        this.side = side;
        this.owner = owner;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
