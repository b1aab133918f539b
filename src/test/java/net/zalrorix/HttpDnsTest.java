package net.zalrorix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.dns.http.HttpDnsResult;
import app.util.CommonUtils;

import com.sun.net.httpserver.HttpServer;
import com.tencent.itop.httpdns.base.jni.Jni;

import connection.service.MultiTypeHandler;

import httpdns.config.HttpDnsConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;

/** HttpDNS lookup through a loopback HttpDNS server. */
@RunWith(RobolectricTestRunner.class)
public class HttpDnsTest {
    private HttpServer server;
    private String answer;
    private String lastDomain;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/d", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String dn = query.substring(3, query.indexOf('&'));
            lastDomain = CommonUtils.decryptDnsHex(dn, Jni.getDnsKey());
            byte[] body = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        HttpDnsConfig.server = "127.0.0.1:" + server.getAddress().getPort();
        DnsCache.dnsCache.clear();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void httpDnsAnswerIsDecryptedAndParsed() {
        answer = CommonUtils.encryptDnsHex("1.2.3.4;5.6.7.8,300|9.9.9.9", Jni.getDnsKey());
        HttpDnsResult r = (HttpDnsResult) new MultiTypeHandler(1).resolve("game.qq.com");
        assertEquals("game.qq.com", lastDomain);
        assertArrayEquals(new String[]{"1.2.3.4", "5.6.7.8"}, r.ips);
        assertEquals(300, r.ttl);
        assertEquals("9.9.9.9", r.clientIp);
        assertEquals("1.2.3.4", r.getIpv4());
    }

    @Test
    public void badAnswerAndOtherDomainsGiveEmpty() {
        answer = "zz";
        assertSame(HttpDnsResult.EMPTY, new MultiTypeHandler(1).resolve("game.qq.com"));
        lastDomain = null;
        assertSame(HttpDnsResult.EMPTY, new MultiTypeHandler(1).resolve("example.com"));
        assertEquals(null, lastDomain);
    }

    @Test
    public void resolveTaskReportsLocalAnswerWithoutHttpDns() {
        DnsResolveTask task = new DnsResolveTask("localhost");
        assertTrue(task.toReportMap().isEmpty());
        task.run();
        HashMap report = task.toReportMap();
        assertTrue(task.resolved);
        assertTrue(((String) report.get("ldns_ip")).contains("127.0.0.1"));
        assertEquals("", report.get("hdns_ip"));
        assertEquals("false", report.get("isCache"));
        assertFalse(DnsCache.dnsCache.containsKey("localhost"));
    }
}
