/*
 * Abstract base that passes null or zero for every superclass constructor argument and adds the
 * ServiceCallbacks contract.
 */
package gms.client;

import connection.client.ServiceCallbacks;

public abstract class AbstractServiceClient extends com.google.android.gms.common.internal.a_2 implements ServiceCallbacks {
    protected AbstractServiceClient() {
        super(null, null, 0, null, null, null);
    }
}
