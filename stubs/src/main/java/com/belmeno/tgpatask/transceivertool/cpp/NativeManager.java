// Stand-in for the TGPA task SDK's native library (ping, tracert, key): runs the system ping binary.
package com.belmeno.tgpatask.transceivertool.cpp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NativeManager {
    private static final NativeManager INSTANCE = new NativeManager();
    private static final Pattern REPLY = Pattern.compile("icmp_seq=(\\d+).*time=([0-9.]+)");
    private static final Pattern FROM = Pattern.compile("^from ([0-9a-f.:]+)");

    public static NativeManager getInstance() {
        return INSTANCE;
    }

    /**
     * Pings ip count times, intervalMs apart, waiting timeoutMs per reply. Returns one "rtt;" per
     * probe ("%.3f" ms, "-1.000" when lost), or "-10" when ping cannot run.
     */
    public String ping(String ip, byte[] payload, int count, int intervalMs, int timeoutMs) {
        String out = run(ip, payload.length, count, intervalMs, timeoutMs, 0);
        if (out == null) {
            return "-10";
        }
        HashMap<Integer, String> rtts = new HashMap<>();
        for (String line : out.split("\n")) {
            Matcher m = REPLY.matcher(line);
            if (m.find()) {
                rtts.put(Integer.parseInt(m.group(1)), String.format(Locale.ENGLISH, "%.3f", Double.parseDouble(m.group(2))));
            }
        }
        StringBuilder sb = new StringBuilder();
        for (int seq = 1; seq <= count; seq++) {
            sb.append(rtts.containsKey(seq) ? rtts.get(seq) : "-1.000").append(';');
        }
        return sb.toString();
    }

    /**
     * Traces host with rising TTL, as the Java path does: "hop ip rtt rtt ...;" per hop, "*" for a
     * silent hop; stops at the target or maxHops. "" when ping cannot run.
     */
    public String tracert(String host, byte[] payload, int count, int intervalMs, int timeoutMs, int maxHops) {
        StringBuilder sb = new StringBuilder();
        for (int ttl = 1; ttl <= maxHops; ttl++) {
            String out = run(host, payload.length, 1, intervalMs, timeoutMs, ttl);
            if (out == null) {
                return sb.toString();
            }
            String hop = null;
            boolean reached = false;
            for (String line : out.toLowerCase(Locale.ENGLISH).split("\n")) {
                Matcher m = FROM.matcher(line.trim());
                if (m.find()) {
                    hop = m.group(1).replaceAll(":$", "");
                } else if (line.contains("bytes from") && line.contains("time=")) {
                    hop = host;
                    reached = true;
                }
            }
            if (hop == null) {
                sb.append(ttl).append(" * *;");
                continue;
            }
            sb.append(ttl).append(' ').append(hop).append(' ')
                    .append(ping(hop, payload, count, intervalMs, timeoutMs).replace(';', ' ').trim()).append(';');
            if (reached) {
                break;
            }
        }
        return sb.toString();
    }

    /** The control-config key lives in the native library; the stand-in has none. */
    public String getKey() {
        return "";
    }

    private static String run(String host, int size, int count, int intervalMs, int timeoutMs, int ttl) {
        List<String> cmd = new ArrayList<>();
        cmd.add(host.contains(":") ? "ping6" : "ping");
        cmd.add("-c");
        cmd.add(String.valueOf(count));
        cmd.add("-s");
        cmd.add(String.valueOf(size));
        cmd.add("-i");
        cmd.add(String.format(Locale.ENGLISH, "%.3f", Math.max(intervalMs, 200) / 1000.0));
        cmd.add("-W");
        cmd.add(String.valueOf(Math.max(1, (timeoutMs + 999) / 1000)));
        if (ttl > 0) {
            cmd.add("-t");
            cmd.add(String.valueOf(ttl));
        }
        cmd.add(host);
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            StringBuilder sb = new StringBuilder();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                String line;
                while ((line = r.readLine()) != null) {
                    sb.append(line).append('\n');
                }
            }
            p.waitFor();
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
