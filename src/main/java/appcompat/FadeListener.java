package appcompat;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import app.keyset.KeysetWrapper;

/** Kind 2: when the action mode bar has faded out, hides and clears it. */
public final class FadeListener extends ViewPropertyAnimatorListenerAdapter {
    private final KeysetWrapper owner;
    public final int kind;

    public FadeListener(KeysetWrapper owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd(View view) {
        ActivityDelegate d = (ActivityDelegate) owner.extra;
        d.actionModeView.setVisibility(View.GONE);
        if (d.actionModePopup != null) {
            d.actionModePopup.dismiss();
        } else if (d.actionModeView.getParent() instanceof View) {
            ViewCompat.requestApplyInsets((View) d.actionModeView.getParent());
        }
        d.actionModeView.removeAllViews();
        d.fadeAnimation.setListener(null);
        d.fadeAnimation = null;
        ViewCompat.requestApplyInsets(d.subDecor);
    }
}
