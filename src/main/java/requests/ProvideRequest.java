/*
 * The "provide" (deliver goods) request for a paid order. build() turns the fields into params,
 * after the business params that ParamConverter made; it goes to the Centauri server domain (the
 * GlobalData setting that also takes the reports).
 */
package requests;

import com.centauri.oversea.comm.GlobalData;
import com.centauri.oversea.data.CTIPayReceipt;

import app.keyset.AppRequest;
import url.UrlBuilder;

public final class ProvideRequest extends AppRequest {
    public String orderId;
    public String serverId;
    public String roleId;
    public String accountId;
    public String extra;
    public boolean flag;
    public String token;
    public String payChannel;
    public CTIPayReceipt receipt;
    public String sessionToken;
    public String method;

    public void build() {
        url = new UrlBuilder("https", GlobalData.singleton().getReportDomain());
        url.path = "/v1/r/" + GlobalData.singleton().offerID + "/provide";
        addParam("method", method);
        addParam("openid", accountId);
        addParam("order_id", orderId);
        addParam("zoneid", serverId);
        addParam("roleid", roleId);
        addParam("extra", extra);
        addParam("is_reprovide", flag ? "1" : "0");
        addParam("token", token);
        addParam("pay_channel", payChannel);
        addParam("session_token", sessionToken);
        if (receipt != null) {
            addParam("receipt", receipt.receipt);
            addParam("receipt_sig", receipt.signature);
        }
    }
}
