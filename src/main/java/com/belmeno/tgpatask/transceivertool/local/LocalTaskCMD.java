package com.belmeno.tgpatask.transceivertool.local;

/** The "cmd" of a local task, as named in the control config's function lists. */
public enum LocalTaskCMD {
    LOG("log"), DNS("dns"), COUTOMEPIPE("custompipe"), UDP("udp"), PING("ping"), ICMP("icmp"), QOS("qos"),
    TAPD("tapd"), TAPDTEMP("tapdtemp"), TAPDOPTION("tapdoption"), UNKNOWN("");

    private final String cmd;

    LocalTaskCMD(String cmd) {
        this.cmd = cmd;
    }

    public String getCMD() {
        return cmd;
    }

    public static LocalTaskCMD fromCMD(String cmd) {
        for (LocalTaskCMD c : values()) {
            if (c != UNKNOWN && c.cmd.equalsIgnoreCase(cmd)) {
                return c;
            }
        }
        return UNKNOWN;
    }
}
