package com.tencent.gcloud.gpm.qcc;

import java.util.Locale;

/**
 * Device-class rules: "class:cond,cond;class:cond..." tried in order, the first whose conditions all
 * hold gives the class. A condition is key=value (a trailing * matches a prefix) for manu, model, gpu
 * (renderer), vendor, soc, or key>=number for ram (MB), core, freq (MHz).
 */
public class QccJudgerMultiVersion {
    public static class QCCParam {
        public String manu, model, gpuVendor, gpuRenderer, sdkGpuRenderer, socPlat, socHardware;
        public int ram, cpuCore, cpuFreq, resolution;

        @Override
        public String toString() {
            return "QCCParam{" + manu + "," + model + "," + gpuVendor + "," + gpuRenderer + "," + socPlat + "," + socHardware
                    + ",ram=" + ram + ",core=" + cpuCore + ",freq=" + cpuFreq + "}";
        }
    }

    /** The class of the first matching rule; def when none matches. A malformed rule throws. */
    public static int judge(String rules, QCCParam p, int def) {
        for (String rule : rules.split(";")) {
            if (rule.trim().isEmpty()) continue;
            int colon = rule.indexOf(':');
            boolean all = true;
            for (String cond : rule.substring(colon + 1).split(",")) {
                if (!cond.trim().isEmpty() && !holds(cond.trim().toLowerCase(Locale.ENGLISH), p)) { all = false; break; }
            }
            if (all) return Integer.parseInt(rule.substring(0, colon).trim());
        }
        return def;
    }

    private static boolean holds(String cond, QCCParam p) {
        int ge = cond.indexOf(">=");
        if (ge > 0) {
            int min = Integer.parseInt(cond.substring(ge + 2).trim());
            String key = cond.substring(0, ge).trim();
            int v = "ram".equals(key) ? p.ram : "core".equals(key) ? p.cpuCore : "freq".equals(key) ? p.cpuFreq : Integer.MIN_VALUE;
            if (v == Integer.MIN_VALUE) throw new IllegalArgumentException("unknown key " + key);
            return v >= min;
        }
        int eq = cond.indexOf('=');
        String key = cond.substring(0, eq).trim(), want = cond.substring(eq + 1).trim();
        String have = "manu".equals(key) ? p.manu : "model".equals(key) ? p.model : "gpu".equals(key) ? p.gpuRenderer
                : "vendor".equals(key) ? p.gpuVendor : "soc".equals(key) ? p.socHardware : null;
        if (have == null) throw new IllegalArgumentException("unknown key " + key);
        return want.endsWith("*") ? have.startsWith(want.substring(0, want.length() - 1)) : have.equals(want);
    }
}
