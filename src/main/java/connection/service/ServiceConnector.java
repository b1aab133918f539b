/*
 * Binds to the service named by one ServiceKey and forwards the connection callbacks to every
 * ServiceConnection held in connections. bindWithExecutor starts the bind and posts a delayed
 * timeout message to the manager's handler. The connect and disconnect callbacks cancel that
 * message and update binder, componentName and state under the manager's lock. state starts at 2,
 * becomes 3 while a bind is pending, becomes 1 once connected, and goes back to 2 on disconnect or
 * a refused bind.
 */
package connection.service;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;

import app.policy.StrictModeCompat;
import app.status.ConnectionStatus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Executor;

public final class ServiceConnector implements ServiceConnection {
    public final HashMap connections;
    public final ServiceKey key;
    public final ConnectionManager manager;
    public int state;
    public boolean bound;
    public IBinder binder;
    public ComponentName componentName;

    public ServiceConnector(ConnectionManager manager, ServiceKey key) {
        this.manager = manager;
        this.key = key;
        this.connections = new HashMap();
        this.state = 2;
    }

    /**
     * Returns the BindingException's status unchanged if no intent can be built, before state is
     * touched; otherwise returns SUCCESS when the bind is accepted or a status with code 16 when
     * it is refused.
     */
    public final ConnectionStatus bindWithExecutor(String action, Executor executor) {
        Intent intent;
        ConnectionManager cm = this.manager;
        try {
            intent = IntentFactory.buildIntent(cm.context, this.key);
        } catch (BindingException exception) {
            return exception.result;
        }

        this.state = 3;
        StrictMode.VmPolicy vmPolicy = StrictMode.getVmPolicy();
        // From API 31 the VM policy is relaxed just for the bind; the finally block restores the
        // saved policy on every exit, exceptions included.
        if (Build.VERSION.SDK_INT >= 31) {
            StrictMode.setVmPolicy(StrictModeCompat.relax(new StrictMode.VmPolicy.Builder(vmPolicy)).build());
        }
        try {
            boolean result = cm.tracker.bind(cm.context, action, intent, this, 4225, executor);
            this.bound = result;
            if (result) {
                ServiceKey serviceKey = this.key;
                // The key instance is the token the callbacks pass to removeMessages, so either
                // callback cancels this timeout, which otherwise fires after bindTimeoutMillis.
                Message message = cm.handler.obtainMessage(1, serviceKey);
                cm.handler.sendMessageDelayed(message, cm.bindTimeoutMillis);
                return ConnectionStatus.SUCCESS;
            }
            this.state = 2;
            // Even a refused bind is passed to unbind; an IllegalArgumentException from that call
            // is swallowed.
            try {
                cm.tracker.unbind(cm.context, this);
            } catch (IllegalArgumentException ignored) {
            }

            return new ConnectionStatus(16, null, null);
        } finally {
            StrictMode.setVmPolicy(vmPolicy);
        }
    }

    @Override
    public final void onBindingDied(ComponentName componentName) {
        // A dead binding takes the same path as a disconnect: timeout cancelled, binder cleared,
        // listeners told.
        this.onServiceDisconnected(componentName);
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder service) {
        ConnectionManager cm = this.manager;
        synchronized (cm.lock) {
            ServiceKey serviceKey = this.key;
            cm.handler.removeMessages(1, serviceKey);
            this.binder = service;
            this.componentName = componentName;
            Iterator it = this.connections.values().iterator();
            while (it.hasNext()) {
                ((ServiceConnection) it.next()).onServiceConnected(componentName, service);
            }

            this.state = 1;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        ConnectionManager cm = this.manager;
        synchronized (cm.lock) {
            ServiceKey serviceKey = this.key;
            cm.handler.removeMessages(1, serviceKey);
            this.binder = null;
            this.componentName = componentName;
            Iterator it = this.connections.values().iterator();
            while (it.hasNext()) {
                ((ServiceConnection) it.next()).onServiceDisconnected(componentName);
            }

            this.state = 2;
        }
    }
}
