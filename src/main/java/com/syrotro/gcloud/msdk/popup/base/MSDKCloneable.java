/* A popup model that hands out independent copies. */
package com.syrotro.gcloud.msdk.popup.base;

public interface MSDKCloneable<T> {
    T clone();
}
