/*
 * Runs one DnsQuery on an executor and counts the shared latch down when done.
 */
package app.view;

import net.query.DnsQuery;

import java.util.concurrent.CountDownLatch;

public final class DnsQueryTask implements Runnable {
    public final CountDownLatch latch;
    public final DnsQuery query;
    public final String domain;
    public volatile Object result;

    public DnsQueryTask(CountDownLatch latch, DnsQuery query, String domain) {
        this.latch = latch;
        this.query = query;
        this.domain = domain;
    }

    @Override
    public void run() {
        try {
            result = query.query(domain);
        } finally {
            latch.countDown();
        }
    }
}
