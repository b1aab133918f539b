package app.network.handler;

import app.keyset.AppRequest;

/** A finished request and its return code (0 on success). */
public class NetResponse {
    public AppRequest request;
    public int returnCode;
    public String body;

    public NetResponse(AppRequest request, int returnCode, String body) {
        this.request = request;
        this.returnCode = returnCode;
        this.body = body;
    }
}
