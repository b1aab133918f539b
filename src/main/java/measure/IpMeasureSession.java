/*
 * One round of IP speed measurements: candidate IPs, the reachable ones, the fastest and the pool
 * the probes run on (shut down when every candidate has reported).
 */
package measure;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public final class IpMeasureSession {
    public final List<String> candidates = new ArrayList<>();
    public final List<String> usableIps = new ArrayList<>();
    public float bestSpeed;
    public String bestIp;
    public int finishedCount;
    public ExecutorService executor;
}
