/*
 * Abstract factory built on CentauriHelper. Subclasses implement newClient, which turns a context,
 * looper, helper, request object and the bridge and connection-failure callbacks into a
 * ServiceCallbacks client.
 */
package app.options;

import android.content.Context;
import android.os.Looper;

import app.helpers.MultiRoleHelper;

import centauri.CentauriHelper;

import connection.client.BridgeCallback;
import connection.client.ConnectionFailedListener;
import connection.client.ServiceCallbacks;

public abstract class ClientBuilder extends CentauriHelper {

    public abstract ServiceCallbacks newClient(
        Context context,
        Looper looper,
        MultiRoleHelper helper,
        Object appRequest,
        BridgeCallback bridgeCallback,
        ConnectionFailedListener failedListener
    );

}
