/*
 * Base of the local binder stubs.
 */
package app.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class BinderBase extends Binder implements IInterface {
    /** The argument is the stub's flags (0 for all of them). */
    protected BinderBase(int flags) {
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
