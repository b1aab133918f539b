/*
 * Stand-in for Google's CCT (Clearcut) transport backend factory.
 */
package com.google.android.datatransport.cct;

import transport.registry.BackendCreationContext;
import transport.registry.TransportBackend;

public class CctBackendFactory {
    public TransportBackend create(BackendCreationContext context) {
        return new CctBackend(context.backendName);
    }

    /** A backend bound to one name; it has nowhere to deliver to. */
    static final class CctBackend implements TransportBackend {
        final String name;

        CctBackend(String name) {
            this.name = name;
        }
    }
}
