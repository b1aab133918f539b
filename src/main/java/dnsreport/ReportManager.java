/* Reports HttpDNS resolve results to TDM (event "HDNSGetHostByName"); TDM not initialised drops them. */
package dnsreport;

import com.tencent.tdm.TDataMaster;

import httpdns.HttpDnsLogger;

import java.util.Map;

public class ReportManager {
    public void report(int srcId, Map<String, String> result) {
        try {
            TDataMaster.getInstance().reportEvent(srcId, "HDNSGetHostByName", result);
        } catch (IllegalStateException e) {
            HttpDnsLogger.debug("report dropped: " + e.getMessage());
        }
    }
}
