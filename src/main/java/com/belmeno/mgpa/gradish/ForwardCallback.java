/*
 * The callback binder handed to data-forward services (descriptor IForwardCallback); it answers
 * only the interface query.
 */
package com.belmeno.mgpa.gradish;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ForwardCallback extends IInterface {
    abstract class Stub extends Binder implements ForwardCallback {
        public Stub() {
            attachInterface(this, "com.belmeno.mgpa.dataforwardsdk.IForwardCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
