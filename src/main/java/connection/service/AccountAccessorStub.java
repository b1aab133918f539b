/*
 * Abstract binder base for the account accessor interface, built by passing zero to BinderBase;
 * subclasses supply the behavior.
 */
package connection.service;

import app.binder.BinderBase;

public abstract class AccountAccessorStub extends BinderBase implements AccountAccessor {
    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
    }

    protected AccountAccessorStub() {
        super(0);
    }
}
