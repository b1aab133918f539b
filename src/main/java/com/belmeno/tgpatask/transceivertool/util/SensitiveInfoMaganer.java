package com.belmeno.tgpatask.transceivertool.util;

import java.util.HashMap;

/**
 * GDPR handling of the sensitive fields a task asks to report: each requested field is listed
 * with an empty value, since the SDK does not collect personal data.
 */
public class SensitiveInfoMaganer {

    public static HashMap<String, String> getGdprInfo(String[] names) {
        HashMap<String, String> info = new HashMap<>();
        for (String name : names) {
            if (name != null && name.trim().length() > 0) {
                info.put(name.trim(), "");
            }
        }
        return info;
    }
}
