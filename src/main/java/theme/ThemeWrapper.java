/* A context that answers with the given theme and the resources of the given configuration. */
package theme;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;

public final class ThemeWrapper extends ContextWrapper {
    public Resources.Theme theme;
    private Resources resources;

    public ThemeWrapper(Context base) {
        super(base);
    }

    public void applyConfiguration(Configuration configuration) {
        resources = createConfigurationContext(configuration).getResources();
    }

    @Override
    public Resources getResources() {
        return resources != null ? resources : super.getResources();
    }

    @Override
    public Resources.Theme getTheme() {
        return theme != null ? theme : super.getTheme();
    }
}
