/* The type of a cross-module call's argument or return value, sent as its id. */
package com.syrotro.gcloud.msdk.api.message;

public enum MSDKArgumentType {
    MSDKArgumentType_UNDEFINE(0),
    MSDKArgumentType_VOID(1),
    MSDKArgumentType_BOOL(2),
    MSDKArgumentType_INT(3),
    MSDKArgumentType_LONG(4),
    MSDKArgumentType_DOUBLE(5),
    MSDKArgumentType_STRING(6);

    public final int id;

    MSDKArgumentType(int id) {
        this.id = id;
    }

    /** The type with this id; UNDEFINE for an unknown id. */
    public static MSDKArgumentType valueOf(int id) {
        for (MSDKArgumentType t : values()) {
            if (t.id == id) return t;
        }
        return MSDKArgumentType_UNDEFINE;
    }
}
