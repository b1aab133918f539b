/*
 * Builds the bind intent for a service key: its action, in its package.
 */
package connection.service;

import android.content.Context;
import android.content.Intent;

import app.status.ConnectionStatus;

public final class IntentFactory {
    public static Intent buildIntent(Context context, ServiceKey key) throws BindingException {
        if (context == null) {
            throw new BindingException(new ConnectionStatus(16, null, "no context"));
        }
        return new Intent(key.value).setPackage(key.packageName);
    }
}
