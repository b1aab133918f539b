package urllaunch;

/** Custom-tab options. */
public final class TabOptions {
    public final boolean showTitle;

    public TabOptions(boolean showTitle) {
        this.showTitle = showTitle;
    }
}
