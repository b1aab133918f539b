package com.belmeno.mgpa.gradish;

/** The cloud domain used when no local config or manifest names one (a server on this machine; setting "tgpa.domain"). */
public enum Environment2 {
    Production("http://localhost:18080");

    private final String domain;

    Environment2(String domain) {
        this.domain = domain;
    }

    public String getDomain() {
        return System.getProperty("tgpa.domain", domain);
    }
}
