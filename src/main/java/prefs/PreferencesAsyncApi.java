package prefs;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/** The shared_preferences host API. */
public interface PreferencesAsyncApi {
    void setBool(String key, boolean value, PreferencesOptions options);

    void setString(String key, String value, PreferencesOptions options);

    void setLong(String key, long value, PreferencesOptions options);

    void setDouble(String key, double value, PreferencesOptions options);

    void setEncodedStringList(String key, List<?> value, PreferencesOptions options) throws IOException;

    void setJsonEncodedString(String key, String value, PreferencesOptions options);

    String getString(String key, PreferencesOptions options);

    Boolean getBool(String key, PreferencesOptions options);

    Double getDouble(String key, PreferencesOptions options);

    Long getLong(String key, PreferencesOptions options);

    List<String> getEncodedStringList(String key, PreferencesOptions options);

    StringListResult getStringListResult(String key, PreferencesOptions options);

    void clear(List<String> allowList, PreferencesOptions options);

    Map<String, Object> getAll(List<String> allowList, PreferencesOptions options);

    List<String> getKeys(List<String> allowList, PreferencesOptions options);
}
