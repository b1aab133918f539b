package requests;

import app.keyset.AppRequest;

/** A statistics report batch sent to the report domain. */
public final class ReportRequest extends AppRequest {
    public ReportRequest() {
        action = "log_data";
    }
}
