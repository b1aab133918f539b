package prefs;

import java.util.ArrayList;
import java.util.List;

/** Which preferences file a shared_preferences call works on; a null name is the default file. */
public final class PreferencesOptions {
    public final String fileName;

    public PreferencesOptions(String fileName) {
        this.fileName = fileName;
    }

    static PreferencesOptions fromList(List<?> list) {
        return new PreferencesOptions((String) list.get(0));
    }
}
