/*
 * Sends statistics and delivery requests through a network sender and checks whether locally
 * stored key material is still usable. sendReports drains the shared report queue, packs the
 * records into batches of at most twelve, optionally gzip-compresses each batch and posts it to
 * the report domain. needChangeKey checks the in-memory key cache on a MultiRoleHelper and, on a
 * miss, reloads the values from preferences or clears them. sendProvide builds and sends a
 * delivery request, and report records a request's duration under a timing key made from
 * its hash code. The sender field must hold a NetworkSender before any sending method runs.
 */
package app.keyset;

import app.net.http.RequestHandler;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import centauri.CentauriHelper;

import com.centauri.oversea.comm.GlobalData;
import com.centauri.oversea.data.CTIPayReceipt;
import com.centauri.oversea.newapi.CTIPayNewAPI;
import com.centauri.oversea.newapi.params.BillingFlowParams;

import requests.ProvideCallback;
import requests.ProvideRequest;
import requests.ReportRequest;
import requests.ReportResultHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

import billing.ParamConverter;

import strings.StringUtils;

import crypto.CryptoUtil;

import stats.NetUtils;
import stats.PerfMonitor;
import stats.ReportQueue;
import stats.ReportRecord;
import stats.StatReporter;

import app.network.handler.NetResponse;
import app.network.handler.NetworkSender;
import app.network.handler.ReportCallback;

import app.helpers.MultiRoleHelper;

import url.UrlBuilder;

public final class NetworkReporter {
    /**
     * Typed as Object but cast to NetworkSender by sendReports, needChangeKey and sendProvide, so
     * it must refer to a NetworkSender whenever those methods run.
     */
    public Object sender;

    public NetworkReporter(NetworkSender sender) {
        this.sender = sender;
    }

    /**
     * 批量上报统计队列中的数据。
     *
     * @param callback 上报结果回调接口
     */
    public final void sendReports(ReportCallback callback) {
        // Holds one query-style body per batch; each entry becomes a separate ReportRequest in the
        // sending loop below.
        ArrayList<String> arrayList = new ArrayList<String>();
        // 获取上报队列的引用
        ReportQueue reportQueue = StatReporter.reporter;
        ArrayList<ReportRecord> arrayList2 = reportQueue.records;
        if (arrayList2 != null && !arrayList2.isEmpty()) {
            // The records are copied and the shared list is cleared at once, so records queued
            // later go to a later call and records already taken are not sent again.
            ArrayList<ReportRecord> clone = new ArrayList<ReportRecord>(arrayList2.size());
            clone.addAll(arrayList2);
            // 清空队列
            arrayList2.clear();
            // 清除之前存储的上报数据
            arrayList.clear();

            // 将队列元素按照每12个元素进行分割存放在arrayList里，作为上报的请求数据
            int size = clone.size();
            // 上报传输次数,分割后最后一次上报数据小于12条也顺便上报了
            int times = size % 12 == 0 ? size / 12 : (size / 12 + 1);

            int index = 0;
            GlobalData gd = GlobalData.singleton();
            StringBuilder sb = new StringBuilder();
            CentauriHelper.logVerbose(ReportQueue.class.getName(), "sGD.openID=" + gd.openID);
            // Session-wide fields are read from GlobalData once per call and appended after every
            // record; the trailing '&' separates records within a batch.
            String reportParams = "|3=" + gd.openID + "|7=0" + "|24=" + gd.offerID + "|26="
                + gd.pf + "|29=" + gd.getNetToken() + "|31=androidoversea_v5.02.011"
                + "|37=" + gd.sessionID + "|43=" + gd.sessionType + "&";
            // Example: 25 records give times = 25/12 + 1 = 3, so batches of 12, 12 and 1 records
            // are built, while 24 records give exactly 2 batches.
            for (int idx = 0; idx < times; idx++) {
                int timeline = 0;
                // 将存放对象拼接成字符串
                for (index = 0; index < 12; index++) {
                    // innerIdx walks the copy in order, and the break stops the final short batch
                    // at the end of the list.
                    int innerIdx = idx * 12 + index;
                    if (innerIdx >= size) {
                        break;
                    }
                    ReportRecord report = clone.get(innerIdx);
                    // A null record writes nothing, but timeline still counts its slot, so the
                    // count sent with the batch can exceed the records actually written.
                    if (report != null) {
                        sb.append("record");
                        // The record key uses the position within the batch (0 to 11), not the
                        // overall index, so every batch starts again at record0.
                        sb.append(index);
                        sb.append("=");

                        // The record's own params, when present, come first and are followed by
                        // the region and currency from GlobalData; the combined string goes
                        // through NetUtils.encodeParam with the argument 3 before being written as
                        // the |8 field.
                        String region_currency = "";
                        if(TextUtils.isEmpty(report.params)) {
                            region_currency = "region=";
                        } else {
                            region_currency = report.params + "&region=";
                        }
                        String enc = NetUtils.encodeParam(3, region_currency + GlobalData.singleton().getRegion() + "&currency="+ GlobalData.singleton().getCurrencyInGw());
                        sb.append("|8=");
                        sb.append(enc);

                        sb.append("|21=");
                        sb.append(report.name);

                        sb.append("|38=");
                        sb.append(report.value);

                        sb.append("|13=");
                        // 序号循环递增，达到30000后归零
                        if (++reportQueue.counter >= 30000) {
                            reportQueue.counter = 0;
                        }
                        sb.append(reportQueue.counter);
                        sb.append(reportParams);
                    }
                    timeline++;
                }
                // Every record ends with the '&' from reportParams; removing the last one leaves
                // no trailing separator, and the check skips a batch where every record was null.
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                // The slot count, together with "num=" and "&", heads the batch body, and the
                // record text follows it.
                StringBuilder p = StringUtils.numberBuilder(timeline, "num=", "&");
                p.append(sb.toString());
                CentauriHelper.logVerbose(ReportQueue.class.getName(), "report Content=" + sb.toString());
                arrayList.add(p.toString());
                // Reset so the next batch starts from an empty builder.
                sb.setLength(0);
            }
        } else {
            // With no queued records the list stays empty, and the send loop below does nothing.
            arrayList = new ArrayList<String>();
        }

        int size = arrayList.size();
        // 循环将队列中的数据逐次上报给服务器
        for (int i2 = 0; i2 < size; i2++) {
            String null_str = (String) arrayList.get(i2);

            // 前面arrayList里面有size个分割后的上报数据，逐次进行上报处理
            CentauriHelper.logDebug("NetworkManager", "report data: " + null_str);
            // 上报内容构造

            ReportRequest null_request = new ReportRequest();

            {
                // A request starts out sendable and is switched off only when its body is empty
                // after prepare().
                null_request.body = "";
                null_request.sendable = true;

                // 设置请求体为上面构造好的字符串
                null_request.body = null_str;

                // Each batch goes over https to the report domain from GlobalData, with the offer
                // ID in the query string.
                UrlBuilder urlBuilder = new UrlBuilder("https", GlobalData.singleton().getReportDomain());
                StringBuilder reportPath = new StringBuilder();
                reportPath.append("/cgi-bin/log_data.fcg?offer_id=");
                reportPath.append(GlobalData.singleton().offerID);
                urlBuilder.path = reportPath.toString();
                null_request.url = urlBuilder;

                CentauriHelper.logDebug("APDataReportReq", "LogData URL: " + null_request.buildUrl());


                null_request.prepare();

                // An empty body, checked after prepare(), marks the request unsendable, so the
                // send check below skips it.
                if (TextUtils.isEmpty(null_request.body)) {
                    null_request.sendable = false;
                } else {
                    // gzip压缩后进行Base64编码，再进行URL编码；失败时为空串
                    String compressBody;
                    ByteArrayInputStream inputStream = null;
                    ByteArrayOutputStream outputStream = null;
                    try {
                        outputStream = new ByteArrayOutputStream();
                        GZIPOutputStream gzipStream = new GZIPOutputStream(outputStream);
                        inputStream = new ByteArrayInputStream(null_request.body.getBytes());
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = inputStream.read(buffer)) != -1) {
                            gzipStream.write(buffer, 0, read);
                        }
                        gzipStream.flush();
                        // close() finishes the gzip stream and writes its trailer; reading
                        // outputStream before this would give incomplete data.
                        gzipStream.close();
                        // NO_WRAP keeps the Base64 text on one line, and URL encoding then escapes
                        // the '+', '/' and '=' that Base64 can produce, so the value fits in a
                        // form parameter.
                        byte[] encoded = Base64.encode(outputStream.toByteArray(), Base64.NO_WRAP);
                        compressBody = URLEncoder.encode(new String(encoded), "UTF-8");
                    } catch (IOException e) {
                        e.printStackTrace();
                        // An empty result makes the check below fall back to sending the
                        // uncompressed body.
                        compressBody = "";
                    } finally {
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The compressed form is used only when it is shorter than the raw body. For a
                    // short body, the fixed gzip header and trailer plus the roughly 4/3 growth
                    // from Base64 can make it longer, and the raw body is added instead; otherwise
                    // the parameters t=g and c=<encoded> are added.
                    if (!TextUtils.isEmpty(compressBody) && compressBody.length() < null_request.body.length()) {
                        null_request.addParam("t", "g");
                        null_request.addParam("c", compressBody);
                        CentauriHelper.logVerbose("DataReport", "c="+compressBody);
                    } else {
                        null_request.addParam(null_request.body, "");
                    }
                }
            }

            // 判断该请求是否需要上报到服务器
            if (GlobalData.singleton().isSendReport && null_request.sendable) {
                CentauriHelper.logVerbose("isNeedReport", "needreport");
                // 调用NetWorkSender的网络传输接口，传输null_str
                ((NetworkSender) sender).send(null_request, new ReportResultHandler(callback));
            }

        }
    }
    /**
     * 确认手机中的appkey是否过期或解码错误。
     *
     * @param accountid 账号ID
     * @param appkey    客户端应用程序appKey
     * @return true 是已过期，false表示否
     */
    public final boolean needChangeKey(String accountid, String appkey) {
        // Returns true only when the cache misses and reloading from storage fails, after the
        // stored keys have been cleared. Every other path returns false, including a null
        // commonInfoGetter, an empty account ID or app key, and a missing application context.
        NetworkSender sv = (NetworkSender) this.sender;
        boolean flag ;
        NetworkReporter commonInfoGetter = sv.reporter;
        if (commonInfoGetter == null) {
            CentauriHelper.logError("NetworkManager", "needChangeKey: commonInfoGetter = null");
            return false;
        }
        Context context_ = CTIPayNewAPI.singleton().getApplicationContext();
        MultiRoleHelper multiRoleHelper = sv.helper;

        if (!TextUtils.isEmpty(accountid) && !TextUtils.isEmpty(appkey) && context_ != null && !TextUtils.isEmpty("5.02.011")) {
            String key1 = multiRoleHelper.lookupValueB(appkey, accountid);
            String key2 = multiRoleHelper.lookupSecondaryValue(appkey, accountid);
            String key3 = multiRoleHelper.lookupKeyValue(appkey, accountid);
            // All three cached values being present means the key material is already loaded, so
            // nothing is read from storage.
            if (!TextUtils.isEmpty(key1) && !TextUtils.isEmpty(key2) && !TextUtils.isEmpty(key3)) {
                flag = false;
            } else {
                // On a cache miss, three values are rebuilt from storage: the decrypted stored
                // value, a key decrypted with CryptoUtil from the "_CryptEncodeKey" preference,
                // and the "_CryptEncodeKeyTime" preference. Preference names follow the pattern
                // "5.02.011_<accountid>_<appkey>_<suffix>".
                String decryptAppKeyData = MultiRoleHelper.decryptStoredValue(context_, appkey, accountid);
                String localScrtyKey = "";
                if(!TextUtils.isEmpty(appkey) && !TextUtils.isEmpty(accountid) && !TextUtils.isEmpty("5.02.011")) {
                    String rawScrtyKeyData = MultiRoleHelper.decryptStoredValue(context_, appkey, accountid);
                    if (!TextUtils.isEmpty(rawScrtyKeyData)) {
                        String encodeKput = "";
                        try {
                            encodeKput = MultiRoleHelper.readPrefString(context_, "5.02.011_" + accountid + "_" + appkey + "_CryptEncodeKey");
                        } catch (Exception e) {
                            // 读取失败时按空处理
                        }
                        if (!TextUtils.isEmpty(encodeKput)) {
                            localScrtyKey = CryptoUtil.decrypt(encodeKput, rawScrtyKeyData);
                        }

                        // Turns a null result from CryptoUtil.decrypt into an empty string; either
                        // way the check below treats the key as missing.
                        if (TextUtils.isEmpty(localScrtyKey)) {
                            localScrtyKey = "";
                        }
                    }
                }

                String encodeKputTime = "";
                if(!TextUtils.isEmpty(appkey) && !TextUtils.isEmpty(accountid) && !TextUtils.isEmpty("5.02.011")) {
                    try {
                        encodeKputTime = MultiRoleHelper.readPrefString(context_, "5.02.011_" + accountid + "_" + appkey + "_CryptEncodeKeyTime");
                    } catch (Exception e) {
                        // 读取失败时按空处理
                    }
                }
                // The cache is refilled and false returned only when all three reloaded values are
                // non-empty; if any value is missing, the stored keys for this app key and account
                // are cleared and true is returned.
                if (!TextUtils.isEmpty(decryptAppKeyData) && !TextUtils.isEmpty(localScrtyKey) && !TextUtils.isEmpty(encodeKputTime)) {
                    multiRoleHelper.storePrimaryValue(appkey, accountid, decryptAppKeyData);
                    multiRoleHelper.storeSecondaryValue(appkey, accountid, localScrtyKey);
                    multiRoleHelper.storeTertiaryValue(appkey, accountid, encodeKputTime);
                    flag = false;
                } else {
                    multiRoleHelper.clearStoredKeys(context_, appkey, accountid);
                    flag = true;
                }
            }
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * 通知服务器发货。
     * @param params 业务参数
     * @param receipt 支付收据
     * @param callback provide回调接口
     */
    public final void sendProvide(boolean flag, String sessionToken, String token, String orderId, String serverId,
                                  String payChannel, String roleId, String accountId, String extra,
                                  BillingFlowParams params, CTIPayReceipt receipt, ReportCallback callback) {
        // Both action and method are set to "provide"; the fields are copied as given except
        // params, which goes through ParamConverter, and build() runs only after every field is
        // set.
        ProvideRequest provideRequest = new ProvideRequest();

        provideRequest.action = "provide";
        provideRequest.orderId = orderId;
        provideRequest.serverId = serverId;
        provideRequest.roleId = roleId;
        provideRequest.accountId = accountId;
        provideRequest.extra = extra;
        provideRequest.flag = flag;
        provideRequest.token = token;
        provideRequest.payChannel = payChannel;
        provideRequest.params = ParamConverter.convert(params);
        provideRequest.receipt = receipt;
        provideRequest.sessionToken = sessionToken;
        provideRequest.method = "provide";
        provideRequest.build();

        // Stops the timer keyed by this request's hash code as a string, which is the same key
        // form that NetworkSender.send starts and report stops and reads.
        PerfMonitor.stop(String.valueOf(provideRequest.hashCode()));

        ((NetworkSender) this.sender).send(provideRequest, new ProvideCallback(
                new RequestHandler(this, callback, 0, 10)));
    }

    /**
     * Leaves sender null; it must be assigned before sendReports, needChangeKey or sendProvide is
     * called.
     */
    public NetworkReporter() {}

    /**
     * Queues one "sdk.comm.net.time" statistic for a finished response, timed under the request's
     * hash code as a string.
     */
    public static void report(NetworkReporter reporter, NetResponse netResponse, String postfix) {

        AppRequest request = netResponse.request;
        PerfMonitor.stop(String.valueOf(request.hashCode()));

        String itemName = request.action + postfix;
        if (!TextUtils.isEmpty(itemName)) {
            // '|' separates fields in the record strings that sendReports builds, so it is
            // stripped from the item name; for example, action "provide" with postfix "|x" becomes
            // "providex".
            itemName = itemName.replace("|", "");
            // The value combines the item name, the elapsed time from PerfMonitor and the
            // response's return code in '&'-joined form.
            StatReporter.reporter.report("sdk.comm.net.time", com.tencent.beacon.core.wup.d_2.r("name=", itemName, "&times=")
                    .append(PerfMonitor.elapsed(String.valueOf(request.hashCode()))).append("&retCode=")
                    .append(netResponse.returnCode).toString());
        }
    }
}
