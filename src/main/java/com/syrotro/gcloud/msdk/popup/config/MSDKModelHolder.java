/* Holds the current model for several threads; get hands out a copy. */
package com.syrotro.gcloud.msdk.popup.config;

import com.syrotro.gcloud.msdk.popup.base.MSDKCloneable;

public class MSDKModelHolder<T extends MSDKCloneable<T>> {
    private T model;

    public synchronized T get() {
        return model == null ? null : model.clone();
    }

    public synchronized void set(T model) {
        this.model = model;
    }
}
