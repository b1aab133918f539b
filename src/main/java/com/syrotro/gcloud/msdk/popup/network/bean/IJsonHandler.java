/* A popup service reply that reads itself from and writes itself to JSON. */
package com.syrotro.gcloud.msdk.popup.network.bean;

public interface IJsonHandler {
    void parse(String json);

    String stringify();
}
