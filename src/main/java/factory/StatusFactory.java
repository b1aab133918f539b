/*
 * Builds the permission status of a type for the app.
 */
package factory;

import android.app.Application;

public interface StatusFactory {
    Status create(Application application, int type);

    final class Status {
        public final Object value;

        public Status(Object value) {
            this.value = value;
        }
    }
}
