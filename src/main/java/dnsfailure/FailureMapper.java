/* Where HttpDNS results are reported and under which TDM source id. */
package dnsfailure;

import dnsreport.ReportManager;

public final class FailureMapper {
    public static volatile ReportManager reporter;
    public static volatile int errorCode;

    private FailureMapper() {}
}
