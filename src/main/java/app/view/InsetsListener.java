package app.view;

import android.view.View;

import insets.InsetsSnapshot;

/** Told of the window insets a view receives; returns the insets to pass on. */
public interface InsetsListener {
    InsetsSnapshot onApplyWindowInsets(View view, InsetsSnapshot insets);
}
