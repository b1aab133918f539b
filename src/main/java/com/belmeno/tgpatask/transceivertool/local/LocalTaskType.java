package com.belmeno.tgpatask.transceivertool.local;

/** The "type" of a local task: a one-shot task or a monitor; UNKNOWN for any other value. */
public enum LocalTaskType {
    TASK("task"), MONITOR("monitor"), UNKNOWN("");

    private final String type;

    LocalTaskType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public static LocalTaskType fromType(String type) {
        for (LocalTaskType t : values()) {
            if (t != UNKNOWN && t.type.equalsIgnoreCase(type)) {
                return t;
            }
        }
        return UNKNOWN;
    }
}
