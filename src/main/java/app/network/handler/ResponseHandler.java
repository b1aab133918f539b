/*
 * Turns requests and HTTP results into encrypted parameters, result codes and callbacks, with the
 * mode fixed by type. In mode 0, prepareRequest resolves a secret and key tag from the
 * NetworkSender, joins the request params into a query string and appends its encrypted form;
 * handleResponse then does nothing. Mode 1 writes a ResultInfo into the HttpResult, mode 2 reports
 * through CryptoUtil.sendResult, and mode 3 only checks. Modes 1 and 2 both classify the exception
 * by type and walk its cause chain with the same certificate-time and proxy tests, but they yield
 * different code sets.
 */
package app.network.handler;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.centauri.oversea.newapi.CTIPayNewAPI;

import crypto.CryptoUtil;
import app.keys.KeyParts;
import app.keyset.AppRequest;
import app.network.http.HttpResult;
import stats.NetUtils;
import app.result.ResultInfo;
import centauri.CentauriHelper;

import java.io.CharConversionException;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.InvalidObjectException;
import java.io.NotActiveException;
import java.io.NotSerializableException;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.io.SyncFailedException;
import java.io.UTFDataFormatException;
import java.io.UnsupportedEncodingException;
import java.io.WriteAbortedException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileLockInterruptionException;
import java.nio.charset.MalformedInputException;
import java.nio.charset.UnmappableCharacterException;
import java.security.cert.CertificateNotYetValidException;
import java.util.ArrayList;
import java.util.InvalidPropertiesFormatException;
import java.util.zip.ZipException;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;
import java.security.cert.CertificateExpiredException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Multi-mode {@link BaseResultListener} for the SDK HTTP pipeline.
 * <p>
 * The {@link #type} field selects the mode:
 * <ul>
 *   <li>0: before sending, joins the request params, encrypts them with the secret key and
 *       adds {@code encrypt_msg}, {@code key_len}, {@code key_time} and {@code msg_len}.</li>
 *   <li>1: decodes the response body into a {@link ResultInfo}; network failures get the
 *       codes 20000, 20001, 20002, 20005, 20100, 20101 or 20102 with an English message.</li>
 *   <li>2: hands the result to {@link CryptoUtil#sendResult}; on failure a negative code is
 *       derived from the exception. The SSL cause chain is walked to produce {@code -55} for
 *       certificate-time issues, {@code -56} for a wifi proxy and {@code -58} for SSLv3 errors.</li>
 *   <li>3: only checks the request URL and the result's success state.</li>
 * </ul>
 */
public final class ResponseHandler extends BaseResultListener {
    /**
     * Fixed at construction. Only 0 to 3 do anything, and any other value leaves the switch with
     * no effect.
     */
    public final int type;
    /**
     * May be null; every mode returns early or does nothing without it.
     */
    public final NetworkSender config;

    /** Construct a handler in the given mode. */
    public ResponseHandler(NetworkSender config, int type) {
        this.type = type;
        this.config = config;
    }

    /**
     * Acts only in mode 0, with a non-null request and config and at least one param. The key tag
     * and secret are resolved first, and parameters are encrypted only when that yields a
     * non-empty secret.
     */
    @Override
    public void prepareRequest(AppRequest request) {
        if (this.type == 0 && request != null && this.config != null) {
            ArrayList<Param> params = request.params;
            if (params != null && params.size() > 0) {
                // Stays empty, and is sent as key_time that way, unless a reporter is set, both
                // request keys are non-empty and the lookup returns something.
                String timestamp = "";
                if (this.config.reporter != null) {
                    String eTag1 = request.getFirstKey();
                    if (!TextUtils.isEmpty(eTag1)) {
                        String eTag2 = request.getSecondKey();
                        if (!TextUtils.isEmpty(eTag2)) {
                            String tag = this.config.helper.lookupKeyValue(eTag1, eTag2);
                            if (TextUtils.isEmpty(tag)) {
                                tag = "";
                            }
                            timestamp = tag;
                        }
                    }
                }
                String uri = "";
                // A new holder per request. If config.secret is null, setSecret stores null,
                // isEmpty treats it as empty, and nothing is encrypted.
                SecretHolder secretHolder = new SecretHolder();
                secretHolder.secret = "";
                secretHolder.setSecret(this.config.secret);
                if (this.config.reporter != null) {
                    String eTag1 = request.getFirstKey();
                    if (!TextUtils.isEmpty(eTag1)) {
                        String eTag2 = request.getSecondKey();
                        if (!TextUtils.isEmpty(eTag2)) {
                            // Each non-empty lookup replaces the secret, so lookupValueC wins over
                            // lookupValueB, and both win over config.secret. uri only holds the
                            // lookup here; it is overwritten by the query string below.
                            String eTag = this.config.helper.lookupValueB(eTag1, eTag2);
                            if (!TextUtils.isEmpty(eTag)) {
                                uri = eTag;
                                secretHolder.setSecret(uri);
                            }
                            eTag = this.config.helper.lookupSecondaryValue(eTag1, eTag2);
                            if (!TextUtils.isEmpty(eTag)) {
                                uri = eTag;
                                secretHolder.setSecret(uri);
                            }
                        }
                    }
                }
                if (!TextUtils.isEmpty(secretHolder.secret) && !params.isEmpty() && !TextUtils.isEmpty(secretHolder.secret)) {
                    // The holder is attached to the request only on the path that encrypts.
                    request.secretHolder = secretHolder;
                    if (params.size() > 0) {
                        StringBuilder sb = new StringBuilder();
                        // Unnamed params add only their value. For (a,1), ("",x) the loop builds
                        // "a=1&x&", and the trailing ampersand is removed next.
                        for (Param p : params) {
                            if (!TextUtils.isEmpty(p.name)) {
                                sb.append(p.name);
                                sb.append("=");
                            }
                            sb.append(p.value);
                            sb.append("&");
                        }
                        if (sb.length() > 0) {
                            sb.deleteCharAt(sb.length() - 1);
                        }
                        uri = sb.toString();
                    } else {
                        uri = "";
                    }
                    if (!TextUtils.isEmpty(uri)) {
                        String stringBuilder;
                        // If all three KeyParts entries are found, their concatenation is the key;
                        // otherwise the holder's secret itself is used.
                        if (KeyParts.find(KeyParts.keyOne) == null || KeyParts.find(KeyParts.keyTwo) == null || KeyParts.find(KeyParts.keyThree) == null) {
                            stringBuilder = secretHolder.secret;
                        } else {
                            stringBuilder = KeyParts.get(KeyParts.keyOne) + KeyParts.get(KeyParts.keyTwo) + KeyParts.get(KeyParts.keyThree);
                        }
                        // The new params are added after joining, so they are not part of the
                        // encrypted text.
                        request.addParam("encrypt_msg", CryptoUtil.encrypt(uri, stringBuilder, this.config.cryptoKey));
                        request.addParam("key_len", "newkey");
                        request.addParam("key_time", timestamp);
                        // The plaintext length in chars; for "a=1&x" this is "5".
                        request.addParam("msg_len", Integer.toString(uri.length()));
                    }
                }
            }
        }
    }

    @Override
    public void handleResponse(AppRequest request, HttpResult result) {
        // Each case must end in return or break, because a case without one would run the next
        // mode's code.
        switch (this.type) {
            case 0:
                return;
            case 1:
                if (request == null || this.config == null) {
                    return;
                }
                Context ctx = this.config.context;
                // Starts at -1 with the default message. This stays when the context is null on an
                // exception, and the code also stays -1 for an empty 200 body.
                ResultInfo metrics = new ResultInfo((byte) 0, 10);
                metrics.code = -1;
                metrics.message = "default_resultMsg";
                if (result.isSuccess()) {
                    // A body is wrapped only when it lacks both braces. For example, "ret":0
                    // becomes {"ret":0}, while a body with only one of the braces is parsed as is.
                    if (!TextUtils.isEmpty(result.body) && !result.body.startsWith("{") && !result.body.endsWith("}")) {
                        result.body = "{" + result.body + "}";
                    }
                    try {
                        JSONObject jsonp = new JSONObject(result.body);
                        // optString returns an empty string for a missing key, which gives -102. A
                        // non-numeric ret gives -103 and unparsable JSON gives -101.
                        String retCode = jsonp.optString("ret");
                        if (TextUtils.isEmpty(retCode)) {
                            metrics.code = -102;
                            metrics.message = "The system is busy, please try again later";
                        } else {
                            try {
                                metrics.code = Integer.parseInt(retCode);
                                String msg_info = jsonp.optString("msg");
                                metrics.message = msg_info;
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                metrics.code = -103;
                                metrics.message = "The system is busy, please try again later";
                            }
                        }
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                        metrics.code = -101;
                        metrics.message = "The system is busy, please try again later";
                    }
                } else {
                    // Three outcomes: an exception, no exception with status 200, or no exception
                    // with any other status.
                    Exception exception = result.error;
                    if (exception != null) {
                        // Without a context only an error is logged, so no network code is set.
                        if (ctx == null) {
                            CentauriHelper.logError("CTIHttpResponse", "http-core, context null!");
                        } else {
                            String message = "";
                            // ConnectTimeoutException and SocketTimeoutException are both
                            // IOException subclasses, so they must be tested before the
                            // IOException branch or they would get 20005.
                            if (exception instanceof ConnectTimeoutException) {
                                message = "Network connection timed out, please check the network";
                                metrics.code = 20001;
                            } else if (exception instanceof SocketTimeoutException) {
                                message = "The network response timed out, please check the network";
                                metrics.code = 20002;
                            } else if (exception instanceof IOException) {
                                message = "The network connection is abnormal, please check the network";
                                metrics.code = 20005;
                            } else {
                                message = "Network error, please try again later";
                                metrics.code = 20000;
                            }
                            metrics.message = message;
                            AppRequest httpReq = result.request;
                            // The cause chain is walked only for secure requests.
                            if (httpReq != null && httpReq.isSecure()) {
                                Throwable e = result.error;
                                Throwable e3 = e;
                                // Every level of the chain can overwrite the code and message, so
                                // the deepest level that sets one decides the stored result.
                                while (e3 != null) {
                                    String errMessage = e3.toString();
                                    boolean isTimeError = false;
                                    boolean isProxyError = false;
                                    // Certificate-time problems are found either by exception type
                                    // or by the message texts below.
                                    if ((e3 instanceof CertificateExpiredException) || 
                                    		(e3 instanceof CertificateNotYetValidException)) {
                                        isTimeError = true;
                                    }
                                    // The "Could not validate certificate" text counts only while
                                    // the current Unix time in seconds is positive and below
                                    // 1451577600.
                                    if (!TextUtils.isEmpty(errMessage) && ((errMessage.contains("validation time") && 
                                    		errMessage.contains("current time")) || 
                                    		(errMessage.contains("GMT") && 
                                    		errMessage.contains("compared to")) || 
                                    		(errMessage.contains("Could not validate certificate") && 
                                    		System.currentTimeMillis() / 1000 > 0 && 
                                    		1451577600 > System.currentTimeMillis() / 1000
                                    		))) {
                                        isTimeError = true;
                                    }
                                    if (isTimeError) {
                                        metrics.code = 20100;
                                        metrics.message = "Your device system time is incorrect, please change it" + ResultInfo.codeSuffix(20100);
                                    }
                                    // Read once per chain level and used only by the proxy test on
                                    // wifi.
                                    String proxy2 = Proxy.getDefaultHost();
                                    // The labelled try lets any break skip the reportNetworkState
                                    // call at the end. A failure inside is printed and the loop
                                    // continues.
                                    checkNetwork:
                                    try {
                                        boolean connected;
                                        try {
                                            // Each connectivity lookup has its own catch, so a
                                            // failure counts as not connected or not wifi rather
                                            // than ending the walk.
                                            NetworkInfo pingInfo = ((ConnectivityManager) ctx.getSystemService("connectivity")).getActiveNetworkInfo();
                                            connected = pingInfo != null && pingInfo.isConnected();
                                        } catch (Exception e4) {
                                            e4.printStackTrace();
                                            connected = false;
                                        }
                                        if (!connected) {
                                            break checkNetwork;
                                        }
                                        boolean onWifi;
                                        try {
                                            NetworkInfo wifiInfo = ((ConnectivityManager) ctx.getSystemService("connectivity")).getActiveNetworkInfo();
                                            onWifi = wifiInfo != null && wifiInfo.isConnected() && "WIFI".equalsIgnoreCase(wifiInfo.getTypeName());
                                        } catch (Exception e4) {
                                            e4.printStackTrace();
                                            onWifi = false;
                                        }
                                        if (onWifi) {
                                            // 20102 requires a default proxy host and the
                                            // trust-anchor text. On wifi, reporting is skipped
                                            // either way.
                                            if (!TextUtils.isEmpty(proxy2) && e3.toString().contains("Trust anchor for certification path not found")) {
                                                metrics.code = 20102;
                                                isProxyError = true;
                                                metrics.message = "Your wifi has a proxy set up, please change it" + ResultInfo.codeSuffix(20102);
                                            }
                                            break checkNetwork;
                                        }
                                        // LTE and the 3G mobile network types are not reported
                                        try {
                                            NetworkInfo networkInfo = ((ConnectivityManager) ctx.getSystemService("connectivity")).getActiveNetworkInfo();
                                            // When getNetworkType() returns 13 on a mobile
                                            // connection, reporting is skipped.
                                            if (networkInfo != null && networkInfo.isConnected() && "MOBILE".equalsIgnoreCase(networkInfo.getTypeName()) && ((TelephonyManager) ctx.getSystemService("phone")).getNetworkType() == 13) {
                                                break checkNetwork;
                                            }
                                        } catch (Exception e5) {
                                            e5.printStackTrace();
                                        }
                                        try {
                                            NetworkInfo networkInfo2 = ((ConnectivityManager) ctx.getSystemService("connectivity")).getActiveNetworkInfo();
                                            if (networkInfo2 != null && networkInfo2.isConnected() && "MOBILE".equalsIgnoreCase(networkInfo2.getTypeName())) {
                                                // The types 3, 6, 8, 9 and 10 also skip reporting;
                                                // any other type falls through to the report.
                                                switch (((TelephonyManager) ctx.getSystemService("phone")).getNetworkType()) {
                                                    case 3:
                                                    case 6:
                                                    case 8:
                                                    case 9:
                                                    case 10:
                                                        break checkNetwork;
                                                    default:
                                                        break;
                                                }
                                            }
                                        } catch (Exception e5) {
                                            e5.printStackTrace();
                                        }
                                        // Reached only when connected, not on wifi, and not on one
                                        // of the skipped mobile types, or when those lookups
                                        // failed.
                                        CryptoUtil.reportNetworkState(ctx);
                                    } catch (Exception e4) {
                                        e4.printStackTrace();
                                    }
                                    // Runs after the time and proxy checks at the same level. Any
                                    // cause other than a connect timeout, socket timeout or
                                    // unknown host ends at 20101, unless 20100 or 20102 was set
                                    // just above.
                                    if (!isTimeError && !isProxyError &&
                                    		!(e3 instanceof ConnectTimeoutException) && 
                                    		!(e3 instanceof SocketTimeoutException) && 
                                    		!(e3 instanceof UnknownHostException)) {
                                        metrics.code = 20101;
                                        metrics.message = "The system is busy, please try again later" + 
                                        				  ResultInfo.codeSuffix(20101);
                                    }
                                    // The loop ends when getCause() returns null.
                                    e3 = e3.getCause();
                                }
                            }
                        }
                    } else if (result.code == 200) {
                        // An empty body sets only the message; the code stays -1.
                        if (TextUtils.isEmpty(result.body)) {
                            metrics.message = "Network connection returns empty results, please try again later";
                        }
                    } else {
                        // No space is added before the code; status 404 gives "Network error
                        // (error code404)".
                        StringBuilder message = new StringBuilder("Network error (error code");
                        message.append(result.code).append(")");
                        metrics.message = message.toString();
                    }
                }
                // Reached on every mode-1 path except the early return, so resultInfo is always
                // replaced.
                result.resultInfo = metrics;
                return;
            case 2:
                if (this.config == null) {
                    return;
                }
                if (result.isSuccess()) {
                    // Without a listener or request, nothing is reported and the switch ends.
                    if (this.config.listener == null || request == null) {
                        break;
                    }
                    // Success is reported as code 0, status 200 and an empty message.
                    CryptoUtil.sendResult(request, 0, 200, "", result);
                    return;
                } else if (this.config.listener == null || request == null) {
                    break;
                } else {
                    int exceptionResult;
                    Exception exception = result.error;
                    Throwable cause = result.error;
                    mapError:
                    {
                        // A result with no error gets -10. Otherwise the first matching type below
                        // wins, so a subtype placed after its supertype would never be reached.
                        if (cause == null) {
                            exceptionResult = -10;
                        } else if (cause instanceof CharConversionException) {
                            exceptionResult = -20;
                        } else if (cause instanceof MalformedInputException) {
                            exceptionResult = -21;
                        } else if (cause instanceof UnmappableCharacterException) {
                            exceptionResult = -22;
                        } else if (cause instanceof ClosedChannelException) {
                            exceptionResult = -24;
                        } else if (cause instanceof EOFException) {
                            exceptionResult = -26;
                        } else if (cause instanceof FileLockInterruptionException) {
                            exceptionResult = -27;
                        } else if (cause instanceof FileNotFoundException) {
                            exceptionResult = -28;
                        } else if (cause instanceof HttpRetryException) {
                            exceptionResult = -29;
                        } else if (cause instanceof ConnectTimeoutException) {
                            exceptionResult = -7;
                        } else if (cause instanceof SocketTimeoutException) {
                            exceptionResult = -8;
                        } else if (cause instanceof InvalidPropertiesFormatException) {
                            exceptionResult = -30;
                        } else if (cause instanceof MalformedURLException) {
                            exceptionResult = -3;
                        } else if (cause instanceof InvalidClassException) {
                            exceptionResult = -33;
                        } else if (cause instanceof InvalidObjectException) {
                            exceptionResult = -34;
                        } else if (cause instanceof NotActiveException) {
                            exceptionResult = -35;
                        } else if (cause instanceof NotSerializableException) {
                            exceptionResult = -36;
                        } else if (cause instanceof OptionalDataException) {
                            exceptionResult = -37;
                        } else if (cause instanceof StreamCorruptedException) {
                            exceptionResult = -38;
                        } else if (cause instanceof WriteAbortedException) {
                            exceptionResult = -39;
                        } else if (cause instanceof ProtocolException) {
                            exceptionResult = -40;
                        } else if (cause instanceof SSLHandshakeException) {
                            // walk the cause chain for certificate-time, wifi proxy and SSLv3 errors
                            while (cause != null) {
                                CentauriHelper.logInfo("APTools", "https exception" + cause.toString());
                                CentauriHelper.logVerbose("APBaseHttpReq", "isTimeError https exception" + cause.toString());
                                String errMessage = cause.toString();
                                // A cause counts as a certificate-time error by its type or by the
                                // message texts, using the same time bound as mode 1.
                                boolean isTimeError = (cause instanceof CertificateExpiredException)
                                        || (cause instanceof CertificateNotYetValidException);
                                if (!isTimeError && !TextUtils.isEmpty(errMessage)) {
                                    if (errMessage.contains("validation time") && errMessage.contains("current time")
                                            || errMessage.contains("GMT") && errMessage.contains("compared to")) {
                                        isTimeError = true;
                                    } else if (errMessage.contains("Could not validate certificate")) {
                                        long now = System.currentTimeMillis() / 1000L;
                                        isTimeError = now > 0L && 1451577600L > now;
                                    }
                                }
                                if (isTimeError) {
                                    exceptionResult = -55;
                                    // The first chain level matching any of the three tests
                                    // decides the code, unlike mode 1, where the deepest level
                                    // wins.
                                    break mapError;
                                }
                                CentauriHelper.logVerbose("APBaseHttpReq", "isWifiProxy https exception" + cause.toString());
                                String defaultHost = Proxy.getDefaultHost();
                                // -56 needs getNetworkState to return 1000 for the application
                                // context of the API singleton, a non-empty default proxy host,
                                // and the trust-anchor text.
                                if (NetUtils.getNetworkState(CTIPayNewAPI.singleton().getApplicationContext()) == 1000
                                        && !TextUtils.isEmpty(defaultHost)
                                        && cause.toString().contains("Trust anchor for certification path not found")) {
                                    exceptionResult = -56;
                                    break mapError;
                                }
                                CentauriHelper.logVerbose("APBaseHttpReq", "isSSLV3Error https exception" + cause.toString());
                                String sslMessage = cause.toString();
                                // Either text pair marks a handshake failure as -58.
                                if (sslMessage.contains("SSL handshake aborted") && sslMessage.contains("usually a protocol error")
                                        || sslMessage.contains("GET_SERVER_HELLO")) {
                                    exceptionResult = -58;
                                    break mapError;
                                }
                                cause = cause.getCause();
                            }
                            // -41 is used only when no level in the chain matched.
                            exceptionResult = -41;
                        } else if (cause instanceof SSLKeyException) {
                            exceptionResult = -42;
                        } else if (cause instanceof SSLPeerUnverifiedException) {
                            exceptionResult = -43;
                        } else if (cause instanceof SSLProtocolException) {
                            exceptionResult = -44;
                        } else if (cause instanceof BindException) {
                            exceptionResult = -45;
                        } else if (cause instanceof ConnectException) {
                            exceptionResult = -46;
                        } else if (cause instanceof NoRouteToHostException) {
                            exceptionResult = -47;
                        } else if (cause instanceof PortUnreachableException) {
                            exceptionResult = -48;
                        } else if (cause instanceof SyncFailedException) {
                            exceptionResult = -49;
                        } else if (cause instanceof UTFDataFormatException) {
                            exceptionResult = -50;
                        } else if (cause instanceof UnknownHostException) {
                            exceptionResult = -51;
                        } else if (cause instanceof UnknownServiceException) {
                            exceptionResult = -52;
                        } else if (cause instanceof UnsupportedEncodingException) {
                            exceptionResult = -53;
                        } else if (cause instanceof ZipException) {
                            exceptionResult = -54;
                        } else {
                            String text = cause.toString();
                            // Exceptions not listed above get -57 if their text mentions a
                            // connection reset by peer, and -6 otherwise.
                            exceptionResult = text != null && text.contains("Connection reset by peer") ? -57 : -6;
                        }
                    }
                    // The status argument uses the mode-1 mapping. For example, a
                    // SocketTimeoutException is reported as -8 with 20002 and the exception text.
                    // With no exception, the HTTP code and an empty message are passed.
                    CryptoUtil.sendResult(request, 
                    					  exceptionResult, 
                    					  exception == null ? result.code : (exception instanceof ConnectTimeoutException) ? 20001 : 
                    						  (exception instanceof SocketTimeoutException) ? 20002 : (exception instanceof IOException) ? 20005 : 
                    							  20000, exception != null ? exception.toString() : "", 

                    							  result);
                    return;
                }
            case 3:
                if (request != null && this.config != null) {
                    // Both paths end without effects; only the checks run.
                    if (TextUtils.isEmpty(request.getUrl()) || !result.isSuccess()) {
                        return;
                    }
                }
                break;
        }
    }
}
