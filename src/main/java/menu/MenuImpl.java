package menu;

/** An AppCompat support menu. */
public interface MenuImpl extends androidx.core.internal.view.SupportMenu {
}
