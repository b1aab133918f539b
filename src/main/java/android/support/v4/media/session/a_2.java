/*
 * Helpers: w formats a message with %s placeholders (extra arguments in brackets), A reads the
 * PCR of a 188-byte transport packet.
 */
package android.support.v4.media.session;

import media.PacketBuffer;

public final class a_2 {
    private a_2() {
    }

    public static String w(String template, Object... args) {
        StringBuilder sb = new StringBuilder(template.length() + 16 * args.length);
        int start = 0;
        int i = 0;
        while (i < args.length) {
            int at = template.indexOf("%s", start);
            if (at == -1) {
                break;
            }
            sb.append(template, start, at).append(args[i++]);
            start = at + 2;
        }
        sb.append(template, start, template.length());
        if (i < args.length) {
            sb.append(" [").append(args[i++]);
            while (i < args.length) {
                sb.append(", ").append(args[i++]);
            }
            sb.append(']');
        }
        return sb.toString();
    }

    /**
     * The PCR (90 kHz) of the packet at start when it has the pid and carries one, else
     * -9223372036854775807.
     */
    public static long A(PacketBuffer buffer, int start, int pcrPid) {
        byte[] data = buffer.data;
        int pid = ((data[start + 1] & 0x1F) << 8) | (data[start + 2] & 0xFF);
        boolean hasAdaptation = (data[start + 3] & 0x20) != 0;
        if (pid != pcrPid || !hasAdaptation || (data[start + 4] & 0xFF) < 7 || (data[start + 5] & 0x10) == 0) {
            return -9223372036854775807L;
        }
        return ((data[start + 6] & 0xFFL) << 25) | ((data[start + 7] & 0xFFL) << 17)
            | ((data[start + 8] & 0xFFL) << 9) | ((data[start + 9] & 0xFFL) << 1) | ((data[start + 10] & 0xFFL) >> 7);
    }
}
