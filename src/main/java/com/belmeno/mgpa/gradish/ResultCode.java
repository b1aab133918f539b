package com.belmeno.mgpa.gradish;

/** Outcome of a cloud config request or parse. */
public enum ResultCode {
    VMP_SUCCESS("success"), VMP_NETWORK_ERROR("network error"), VMP_PARSE_ERROR("config parse error");

    private final String description;

    ResultCode(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
