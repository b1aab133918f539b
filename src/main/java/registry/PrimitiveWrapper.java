package registry;

import java.security.GeneralSecurityException;

/** Wraps a keyset's primitives into one primitive of the wrapped class. */
public interface PrimitiveWrapper {
    Object wrap(app.keyset.KeysetWrapper keyset, support.PrimitiveFactory factory) throws GeneralSecurityException;
}
