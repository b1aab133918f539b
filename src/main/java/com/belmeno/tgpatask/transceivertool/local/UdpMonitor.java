/*
 * Runs a repeated UDP round-trip probe against one host and port on a background thread and
 * reports each round to a game callback. start validates a string parameter map into the
 * singleton's fields, requires a callback, stops any earlier probe and launches a UdpDetectRtt
 * worker. The worker sends the payload mCount times per round, times each reply, hands the round's
 * figures to parseData2Game, and sleeps mFreq milliseconds between rounds. stop interrupts the
 * worker and clears its running flag. However the worker ends, it closes its socket and sends one
 * summary report through ReportBase.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.mgpa.toolkit.util.CloserUtil;
import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.LogAndStringUtil;

public class UdpMonitor {

    /**
     * Target and probe settings written by checkParam and read by the worker thread. Because the
     * instance is a singleton, a value set by an earlier start stays when a later map omits or
     * rejects an optional key.
     */
    int mPort = 80;
    int mLocalPort = 0;
    String mHost;
    String mLocalIP;

    /**
     * Packets per round, 1 to 200; also the length of each round's RTT array and the denominator
     * of the loss rate.
     */
    int mCount = 2; // detect count
    /**
     * Socket receive timeout in milliseconds, so an unanswered packet makes receive throw after
     * this long.
     */
    private int mTimeout = 600; // timeout
    /**
     * Pause in milliseconds between rounds.
     */
    private int mFreq = 1000; // frequency
    /**
     * Pause in milliseconds before each packet within a round.
     */
    private int mInterval = 10; // interval
    private byte[] contentBytes;

    /**
     * Current worker and its thread, replaced by startSafely and cleared by stop under the
     * instance lock.
     */
    private UdpDetectRtt mUdpRttRunable = null;
    private Thread mUdpMonitorThread = null;

    // callback
    private VmpCallback mCallback;

    private static final String TAG = ConfigConsts.LOG_TAG + "_" + "UdpMonitor";

    /**
     * Copies the map into the fields and returns SUCCESS's key, or an error key at the first hard
     * failure. Host, port, count and content must be valid; freq, timeout and interval fall back
     * silently. The map itself is modified: a missing count or freq is written in as "1" or
     * "1000".
     */
    private int checkParam(HashMap<String, String> param) {

        // get appContext
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e(TAG, "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        // The host must be non-null and at least four characters; no other format check is made.
        if (param.get("host") == null || param.get("host").length() < 4) {
            LogUtil.e(TAG, "invalid host");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        mHost = param.get("host");

        try {
            // A missing port makes parseInt throw, which is reported the same way as an
            // out-of-range one.
            int port = Integer.parseInt(param.get("port"));
            if (port > 65535 || port < 1) {
                LogUtil.e(TAG, "invalid port");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
            mPort = port;
        } catch (Exception e) {
            LogUtil.e(TAG, "invalid port");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        try {
            // A missing count defaults to one packet per round, not the field's initial 2.
            if (!param.containsKey("count")) {
                param.put("count", "1");
            }
            int c = Integer.parseInt(param.get("count"));
            if (c > 200 || c < 1) {
                LogUtil.e(TAG, "invalid count");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
            mCount = c;
        } catch (Exception e) {
            LogUtil.e(TAG, "invalid count");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        try {
            if (!param.containsKey("freq")) {
                param.put("freq", "1000");
            }
            int freq = Integer.parseInt(param.get("freq"));
            // Values outside 100..5000 leave mFreq unchanged, e.g. 50 keeps the current pause.
            if (freq > 5000 || freq < 100) {
                // 执行默认freq值
            } else {
                mFreq = freq;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "invalid freq");
            e.printStackTrace();
        }

        try {
            // A timeout from 10 to 2999 is used as given and any other number becomes 1500. A
            // missing or non-numeric value throws and leaves mTimeout unchanged.
            int timeout = Integer.parseInt(param.get("timeout"));
            if (timeout < 3000 && timeout >= 10) {
                mTimeout = timeout;
            } else {
                mTimeout = 1500;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            int interval = Integer.parseInt(param.get("interval"));
            // Only 2..1000 is accepted; anything else keeps the current interval.
            if (interval <= 1000 && interval > 1) {
                mInterval = interval;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String content = param.get("content");
            // Content must be 2 to 60000 characters.
            if (content == null || content.length() < 2 || content.length() > 60000) {
                LogUtil.e(TAG, "invalid content");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
            // 判断是否由十六进制字符串组成
            if (content.startsWith("*#9527#") && content.length() > 7) {
                contentBytes = NetUtil.generateBytesFromString(content.substring(7));
            } else {
                contentBytes = content.getBytes();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ErrorCode.SUCCESS.getKey();
    }

    public static UdpMonitor getInstance() {
        return UdpMonitorInstance.INSTANCE;
    }

    /**
     * Parameters are checked before the callback, and a running probe is stopped only after both
     * pass, so a rejected call leaves an existing probe running.
     */
    public int start(LocalTaskParam param, VmpCallback callback) {

        int ret = checkParam(param.param);
        if (ret != ErrorCode.SUCCESS.getKey()) {
            return ret;
        }
        if (callback == null) {
            LogUtil.e(TAG, "callback is null ");
            return ErrorCode.NO_CALLBACK.getKey();
        }
        stop();
        return startSafely(param, callback);
    }

    /**
     * Installs the callback and starts a new worker thread without checking for an existing one,
     * so callers go through start, which stops the old one first.
     */
    public synchronized int startSafely(LocalTaskParam param, VmpCallback callback) {
        mCallback = callback;
        mUdpRttRunable = new UdpDetectRtt(param);
        mUdpMonitorThread = new Thread(mUdpRttRunable);
        mUdpMonitorThread.start();
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Signals the worker both by interrupt and by clearing mIsRunning, then drops the references
     * and the callback so no later round reaches the game. It does not wait for the thread to end,
     * and the worker still sends its final report. Returns 0 even when nothing was running.
     */
    public synchronized int stop() {
        if (mUdpMonitorThread != null) {
            LogUtil.e(TAG, "udp monitor is running, now stop it!");
            try {
                mUdpMonitorThread.interrupt();
            } catch (Exception e) {
            } finally {
                mUdpMonitorThread = null;
            }
        }
        if (mUdpRttRunable != null) {
            mUdpRttRunable.mIsRunning = false;
            mUdpRttRunable = null;
        }
        mCallback = null;
        return 0;
    }

    private UdpMonitor() {
    }

    /**
     * Holder class whose INSTANCE is created when getInstance first touches it.
     */
    public static class UdpMonitorInstance {
        private static final UdpMonitor INSTANCE = new UdpMonitor();

        private UdpMonitorInstance() {
        }
    }

    /**
     * UDP监控任务
     */
    public class UdpDetectRtt implements Runnable {

        /**
         * Loop flag, cleared by stop and set false when run ends.
         */
        public volatile boolean mIsRunning = true;

        /**
         * Settings copied from the monitor when this worker is created, so a later start does not
         * change them while this worker runs.
         */
        private final String mHost = UdpMonitor.this.mHost;
        private final int mPort = UdpMonitor.this.mPort;
        private final int mCount = UdpMonitor.this.mCount;
        private final int mTimeout = UdpMonitor.this.mTimeout;
        private final int mFreq = UdpMonitor.this.mFreq;
        private final int mInterval = UdpMonitor.this.mInterval;
        private final byte[] contentBytes = UdpMonitor.this.contentBytes;

        /**
         * Consecutive failing rounds; any round that completes all its packets resets it to 0.
         */
        private int mFailedCount = 0;
        /**
         * Result code and message sent with every callback and with the final report; only run's
         * exit paths change them.
         */
        int resCode = ErrorCode.SUCCESS.getKey();
        String resMsg = "ok";

        private long mStartTime;
        private LocalTaskParam rawData;

        /**
         * @param param 任务参数
         */
        public UdpDetectRtt(LocalTaskParam param) {
            rawData = param;
        }

        /**
         * Builds the callback JSON for one round. raw_info lists every slot, space-separated;
         * slots of packets that got no reply stay 0 and are not counted as received. Example with
         * mCount 4 and rttRes {12, 20, 16, 0}: count 3, avg (12+20+16)/3 = 16.000, max 20, loss
         * (4-3)*100/4 = 25 by integer division.
         */
        private void parseData2Game(long[] rttRes, String localIP, String localPort) {
            if (mCallback != null) {
                JSONObject recvRoot;
                try {
                    recvRoot = new JSONObject();

                    JSONObject jsonApi = new JSONObject();

                    JSONObject jsonData = new JSONObject();

                    StringBuilder data = new StringBuilder();

                    int tmpDelay;
                    int min = 0, max = 0;
                    float avg = 0;
                    boolean b = true;
                    int count = 0;
                    int lose = 0;
                    for (long res : rttRes) {
                        tmpDelay = (int) res;
                        if (b) {
                            data.append(tmpDelay);
                            b = false;
                        } else {
                            data.append(" ").append(tmpDelay);
                        }
                        if (tmpDelay != 0) {
                            count++;
                        }
                        if (tmpDelay != 0 && (min > tmpDelay || min == 0)) {
                            min = tmpDelay;
                        }
                        if (max < tmpDelay) {
                            max = tmpDelay;
                        }
                        avg += tmpDelay;
                    }
                    // This guard avoids dividing by zero when no reply arrived; avg then stays at
                    // its sum, 0.
                    if (count != 0) {
                        avg /= count;
                    }
                    if (mCount != 0) {
                        lose = ((mCount - count) * 100 / mCount);
                    }

                    jsonData.put("ip", mHost);
                    jsonData.put("raw_info", data.toString());
                    jsonData.put("local_ip", localIP);
                    jsonData.put("local_port", localPort);
                    jsonData.put("min_rtt", String.valueOf(min));
                    jsonData.put("max_rtt", String.valueOf(max));
                    // Locale.ENGLISH keeps a dot as the decimal separator whatever the device
                    // locale.
                    jsonData.put("avg_rtt", String.format(Locale.ENGLISH, "%.3f", avg));
                    jsonData.put("pkg_loss_rate", String.valueOf(lose));
                    jsonData.put("send_pkg", String.valueOf(mCount));
                    jsonData.put("rece_pkg", String.valueOf(count));  // 收到的响应包数

                    jsonApi.put("code", resCode);
                    jsonApi.put("msg", resMsg);
                    jsonApi.put("data", jsonData);

                    // Echoes the task's param, cmd and type so the caller can match the result to
                    // its request.
                    jsonApi.put("param", LocalTaskParam.generateJsonStr(rawData));
                    jsonApi.put("cmd", rawData.cmd);
                    jsonApi.put("type", rawData.type);

                    recvRoot.put("localTaskApi", jsonApi);
                    // Checked again because stop on another thread can set mCallback to null while
                    // the JSON is being built.
                    if (mCallback != null) {
                        mCallback.notifySystemInfo(recvRoot.toString());
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "callback data parse ERROR:" + e.toString());
                }
            }
        }

        /**
         * Sends one summary of the whole run, without RTT data: executeCode and executeResult
         * carry the final resCode and resMsg, and executeTime is the milliseconds since run began.
         * Exceptions are only logged, so the finally block in run still completes.
         */
        private void reportData2Cloud() {
            try {
                JSONObject root = new JSONObject();
                JSONObject jsonApi = new JSONObject();
                jsonApi.put("code", resCode);
                jsonApi.put("msg", resMsg);
                root.put("localTaskApi", jsonApi);
                long cost = System.currentTimeMillis() - mStartTime;
                HashMap<String, String> params = new HashMap<String, String>();
                // 任务类型
                params.put("type", "localMonitor");
                params.put("cmd", rawData.cmd);
                // 任务名
                params.put("name", rawData.name);
                // 参数
                params.put("param", LocalTaskParam.generateJsonStr(rawData));
                // 任务调用结果
                params.put("invokeCode", "");
                // 任务执行返回码
                params.put("executeCode", String.valueOf(resCode));
                // 任务执行消耗时间
                params.put("executeTime", String.valueOf(cost));
                // 任务执行结果
                params.put("executeResult", root.toString());
                ReportBase.report("localTaskApi", params);
            } catch (Exception e) {
                LogAndStringUtil.logErrorWithTrace("Exception:", e.toString(), ConfigConsts.LOG_TAG, e);
            }
        }

        /**
         * Opens one unconnected socket and reuses a single send packet and a single 1024-byte
         * receive buffer for every packet, so a longer reply is cut to the buffer.
         */
        @Override
        public void run() {
            mStartTime = System.currentTimeMillis();
            DatagramPacket recvPacket;
            DatagramPacket sendPacket;
            byte[] recvData;
            DatagramSocket clientSocket = null;
            try {
                recvData = new byte[1024];
                recvPacket = new DatagramPacket(recvData, recvData.length);
                clientSocket = new DatagramSocket();
                clientSocket.setSoTimeout(mTimeout);
                InetSocketAddress inetSocketAddress = new InetSocketAddress(mHost, mPort);
                sendPacket = new DatagramPacket(contentBytes, contentBytes.length, inetSocketAddress);

                // The loop ends on stop, on the interrupted flag, or after 30 failed rounds.
                while (mIsRunning && !Thread.currentThread().isInterrupted()) {
                    // A new array each round, so slots of unanswered packets read 0.
                    long[] rttRes = new long[mCount];//存储rtt结果
                    long startTime, endTime;
                    String recvIP = "";
                    String recvPort = "";
                    // Replaces the socket if it has been closed, keeping the same timeout.
                    if (clientSocket.isClosed()) {
                        LogUtil.w(TAG, "UDP socket was closed unexpectedly, recreating...");
                        CloserUtil.close(clientSocket);
                        clientSocket = new DatagramSocket();
                        clientSocket.setSoTimeout(mTimeout);
                    }
                    try {
                        for (int i = 0; i < mCount; i++) {
                            // An interrupt during this sleep, like a receive timeout, is caught by
                            // the inner handler and counted as a failed round. Throwing
                            // InterruptedException clears the interrupted flag, so the loop then
                            // depends on mIsRunning to end.
                            Thread.sleep(mInterval);
                            clientSocket.send(sendPacket);
                            startTime = System.currentTimeMillis();
                            clientSocket.receive(recvPacket);
                            // The reply text is split on ':' and its first two pieces become
                            // local_ip and local_port; each later reply overwrites them.
                            String recvStr = new String(recvPacket.getData(), 0, recvPacket.getLength());
                            String[] recvSplit = recvStr.split(":");
                            if (recvSplit.length >= 2) {
                                recvIP = recvSplit[0];
                                recvPort = recvSplit[1];
                            }
                            endTime = System.currentTimeMillis();
                            rttRes[i] = (endTime - startTime);
                        }
                        // Only a round in which every packet got a reply resets the failure
                        // streak.
                        mFailedCount = 0;
                    } catch (Throwable throwable) {
                        mFailedCount++;
                        LogUtil.e(TAG, String.format(Locale.ENGLISH, "Exception: %s , count: %d",
                                throwable.toString(), mFailedCount));
                    }

                    // A round that failed partway is still reported with the RTTs gathered so far.
                    // After 30 consecutive failures, e.g. 30 rounds that each hit a timeout, the
                    // loop ends with ERROR_TASK_FAIL_UNKNOWN.
                    if (mFailedCount < 30) {
                        parseData2Game(rttRes, recvIP, recvPort);
                        // This sleep is outside the inner try, so an interrupt here reaches the
                        // outer handler and ends the run.
                        Thread.sleep(mFreq);
                    } else {
                        resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                        resMsg = "udp detect stop, too many failed count!";
                        LogUtil.e(TAG, "Exception: " + resMsg);
                        break;
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt between rounds counts as a normal stop requested by the game, so
                // the code stays SUCCESS.
                resCode = ErrorCode.SUCCESS.getKey();
                resMsg = "Game stop udp detect, interrupt the monitor!";
                LogUtil.e(TAG, "Exception:" + e.toString() + " , " + resMsg);

            } catch (Throwable throwable) {
                resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                resMsg = throwable.toString();
                LogUtil.e(TAG, "Exception:" + throwable.toString());
            } finally {
                // On every exit path the socket is closed, the summary is reported and the running
                // flag is cleared, in that order.
                CloserUtil.close(clientSocket);
                reportData2Cloud();
                mIsRunning = false;
            }
        }
    }

}
