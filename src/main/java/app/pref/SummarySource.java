/*
 * Gives the summary shown under a preference.
 */
package app.pref;

import androidx.preference.Preference;

public interface SummarySource {
    CharSequence getSummary(Preference preference);
}
