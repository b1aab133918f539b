/*
 * Stand-in for AndroidX's renamed view-animation listener (start, end, cancel callbacks).
 */
package anim;

public interface AnimStateListener {
    void onAnimStart();

    void onAnimEnd();

    void onAnimCancel();
}
