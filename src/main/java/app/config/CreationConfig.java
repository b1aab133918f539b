/*
 * The push SDK's storage: its lock, the (device-protected when FBE) context and the preferences.
 */
package app.config;

import android.content.SharedPreferences;

public final class CreationConfig {
    public Object lock;
    public Object context;
    public SharedPreferences preferences;
}
