package actionmode;

/** An AppCompat action mode. */
public abstract class SupportActionMode extends androidx.appcompat.view.ActionMode {
}
