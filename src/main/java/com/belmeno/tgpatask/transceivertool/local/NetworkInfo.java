/*
 * Measures link quality toward one remote host: UDP or native-ping round-trip delay and packet
 * loss, UDP receive rate, and HTTP download throughput. Each start method resolves the host name
 * on its own background thread, stores the resolved address in _realIp and runs one probe whose
 * results land in shared fields. The matching stop method clears a run flag that the probe loops
 * poll, then interrupts the thread. Delay probing fills _delayList and the send/receive counters,
 * which getAvgDelay, getAvgLoss and generateResult later reduce. Plain-UDP loss probing splits
 * into a sender task and a receiver task that share one connected socket.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * 针对一个远端,维护一组探测属性
 */
public class NetworkInfo {
    /**
     * ip
     */
    private String _ip = "";

    /**
     * _size sizes the rate request buffer and is written into its header. _count is the number of
     * delay samples and of loss packets. _duration is the ms window for the rate and bandwidth
     * loops and is also sent in the rate request. _sotimeout bounds each UDP receive and each
     * ping.
     */
    private int _size = 32;
    private int _count = 16;
    private int _duration = 500;
    private int _sotimeout = 200;


    /**
     * 延迟列表
     */
    private ArrayList<Integer> _delayList = new ArrayList<Integer>();
    /**
     * Written by worker threads. The main flag turns true once udpDetectDelay returns. The two
     * loss flags go false when the sender or receiver starts and true only when it completes
     * normally, so an early stop leaves them false.
     */
    public boolean _delayDetectMainThreadFlag = false;
    public boolean _udpDetectLossThreadSendFlag = false;
    public boolean _udpDetectLossThreadRecvFlag = false;

    /**
     * Static, so shared by every instance: when false, udpDetectDelay skips the loss phase and
     * getAvgLoss keeps returning -1.
     */
    public static boolean lossDetectAvailable = false;

    /**
     * Counts datagrams arriving on the shared socket into detectRecvNum until _count have arrived
     * or the time window closes. It then sets delaytaskDone, which the polling loop in
     * udpDetectDelay uses to stop waiting.
     */
    public class ReceivePkg implements Runnable {
        private DatagramSocket udpSocket;

        private boolean delaytaskDone = false;

        private ReceivePkg() {}

        public boolean getTaskStatus() {
            return delaytaskDone;
        }

        @Override
        public void run() {
            _udpDetectLossThreadRecvFlag = false;
            // Longer replies are truncated to 1024 bytes but still count as one received packet.
            final int receBufferSize = 1024;
            byte receBuffer[] = new byte[receBufferSize];
            DatagramPacket receiDatagramPacket = new DatagramPacket(receBuffer, receBufferSize);
            int times = 0;

            long beginTime = System.currentTimeMillis();
            long endTime = beginTime;
            // Window covers the whole send phase plus a grace period, e.g. _count=16 gives 3000 +
            // 16*5 = 3080 ms measured from the receiver's start.
            long waitRecvTime = receiveWaitTime + _count * sendPkgInterval;

            // Each receive blocks up to _sotimeout, so the clock and the stop flag are rechecked
            // at least that often. The loop can therefore overrun the window by up to one timeout.
            while (endTime < beginTime + waitRecvTime && detectRecvNum < _count) {
                times++;

                if (!delayCanRunable) {
                    LogUtil.i(ConfigConsts.LOG_TAG,
                            String.format("[NetworkInfo.ReceivePkg] interrupt[%s] delaySvr thread, stop receive pkg,loop %d times,has receive %d[%d] pkgs",
                                    _ip, times, detectRecvNum, _count));
                    // Marked done even on a stop so the polling loop in udpDetectDelay does not
                    // keep waiting on this task.
                    if (udpSocket != null) {
                        udpSocket.close();
                    }
                    delaytaskDone = true;
                    return;
                }

                try {
                    udpSocket.receive(receiDatagramPacket);
                    // The socket is connected, so only datagrams from the probed address and port
                    // arrive; their content is not checked.
                    detectRecvNum++;
                } catch (Exception e) {
                    // Receive timeouts land here as exceptions; the loop simply tries again until
                    // time or count runs out.
                    LogUtil.i(ConfigConsts.LOG_TAG, String.format("at the [%d] time, receive ERROR:%s", times, e.toString()));
                }

                endTime = System.currentTimeMillis();
            }

            // Closes the socket shared with SendPkg; any send still in progress afterwards fails
            // and is logged by the sender.
            try {
                if (udpSocket != null) {
                    udpSocket.close();
                }
            } catch (Exception e) {
                LogUtil.e(ConfigConsts.LOG_TAG, "[NetworkInfo.udpDetectDelay]ip=" + _ip + " " + e.toString());
            }

            delaytaskDone = true;
            _udpDetectLossThreadRecvFlag = true;
        }

        public void setUdpSocket(DatagramSocket socket) {
            udpSocket = socket;
        }
    }

    /**
     * Sends the fixed probe payload _count times about 5 ms apart, counting successful sends in
     * detectSendNum, which is the denominator of getAvgLoss.
     */
    public class SendPkg implements Runnable {
        private DatagramSocket udpSocket;

        private SendPkg() {}

        @Override
        public void run() {
            _udpDetectLossThreadSendFlag = false;
            // The packet carries no address, so setUdpSocket must be given an already connected
            // socket before the thread starts.
            DatagramPacket sendDatagramPacket = new DatagramPacket(contentBytes, contentBytes.length);
            int send_loop = 0;
            for (send_loop = 0; send_loop < _count; send_loop++) {
                if (!delayCanRunable) {
                    LogUtil.i(ConfigConsts.LOG_TAG,
                            String.format("[NetworkInfo.SendPkg] interrupt[%s] delaySvr thread, stop send pkg,has send %d[%d] pkgs",
                                    _ip, send_loop, _count));
                    return;
                }

                try {
                    udpSocket.send(sendDatagramPacket);
                    detectSendNum++;
                    // The pause follows only a successful send; a failing send skips it. For 16
                    // packets the send phase takes at least 16*5 = 80 ms.
                    Thread.sleep(sendPkgInterval);
                } catch (Exception e) {
                    LogUtil.i(ConfigConsts.LOG_TAG, "[" + _ip + "]send pkg fail:" + e.toString());
                }
            }

            LogUtil.i(ConfigConsts.LOG_TAG,
                    String.format("[NetworkInfo.SendPkg] nomal done [%s] delaySvr thread, done send pkg,has send %d[%d] pkgs",
                    _ip, send_loop, _count));
            _udpDetectLossThreadSendFlag = true;
        }

        public void setUdpSocket(DatagramSocket socket) {
            udpSocket = socket;
        }
    }

    /**
     * Stays false if host resolution failed, because the delay thread returns before setting the
     * flag.
     */
    public boolean isFinishDetect() {
        return _delayDetectMainThreadFlag;
    }

    /**
     * 收发包的个数
     */
    private long detectSendNum = 0;
    /**
     * Written by SendPkg and ReceivePkg, or by the ICMP loss branch; read by getAvgLoss.
     */
    private long detectRecvNum = 0;

    /**
     * 速率
     */
    private long _rate = -1;

    /**
     * 带宽
     */
    private long _bandwidth = -1;

    /**
     * 这一轮检测,接收总计字节数以及总计时间(ms)
     */
    private long rateTotalNum = 0;
    /**
     * Updated on every loop iteration that is still inside the window and zeroed by the start
     * methods. Only the bandwidth pair is read, by getAvgBandwidth.
     */
    private long rateTotalTime = 0;
    private long bandwidthTotalNum = 0;
    private long bandwidthTotalTime = 0;

    /**
     * _realIp为ip经过DNS解析的结果
     */
    private String _clientIp = "";
    private String _realIp = "";

    /**
     * 各项检测是否允许继续运行
     */
    private boolean delayCanRunable = true;
    /**
     * Cleared by the stop methods and polled inside the probe loops. A cleared flag ends a loop at
     * its next check, not in the middle of a blocking receive or read.
     */
    private boolean rateCanRunable = true;
    private boolean bandwidthCanRunable = true;

    private final int DEFAULTRECEIVEBUFFERSIZE = 1024;
    /**
     * Rate requests go to RATEPORT and delay/loss datagrams go to UDPPORT; the HTTP probe uses
     * port 42000 written into its URL.
     */
    private final int RATEPORT = 41000;
    private final int UDPPORT = 40000;

    /**
     * Combined in ReceivePkg's window: receiveWaitTime + _count * sendPkgInterval.
     */
    private final int sendPkgInterval = 5;  //每5 ms发送一次
    private final int receiveWaitTime = 3000;   //发送完等待3s

    /**
     * 通信线程
     */
    private Thread _detectNetThread;            // 延迟检测线程
    /**
     * References are kept so the stop methods can interrupt a live probe; each start call replaces
     * the reference.
     */
    private Thread _detectRateThread;           // 上/下行速率检测线程
    private Thread _detectBandwidthThread;      // 带宽检测线程


    /**
     * 初始化
     */
    public NetworkInfo(String ip, int size, int count, int duration, int timeout) {
        // Only stores settings; nothing is probed until a start method is called.
        _ip = ip;
        _size = size;
        _count = count;
        _duration = duration;
        _sotimeout = timeout;
    }

    /**
     * Static switch: when true, both delay sampling and loss detection go through
     * NativeManager.ping instead of UDP sockets.
     */
    public static boolean icmpAvailable = false;

    /**
     * 延迟内容
     */
    private byte[] contentBytes = new byte[]{
            (byte) 0x09, (byte) 0x00,
            (byte) 0x09, (byte) 0x00,
            (byte) 0x0a, (byte) 0x00,
            (byte) 0x00, (byte) 0x00,
            (byte) 0x0a, (byte) 0x00,
            (byte) 0x00, (byte) 0x00,
            (byte) 0x50, (byte) 0x10,
            (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00,
            (byte) 0x86, (byte) 0x47,
            (byte) 0xf3, (byte) 0x13,
    };

    /**
     * Packs the low 16 bits big-endian, e.g. 500 = 0x01F4 gives {0x01, (byte)0xF4}.
     */
    private static byte[] intToBytesBig(short value) {
        byte[] src = new byte[2];
        src[0] = (byte) ((value >> 8) & 0xFF);
        src[1] = (byte) (value & 0xFF);
        return src;
    }

    /**
     * 延迟检测
     */
    private long udpDetectDelay(String ip, int size) {
        // Unaddressed packet, so it is only sent through sockets connected to inetSocketAddress.
        DatagramPacket sendDatagramPacket = new DatagramPacket(contentBytes, contentBytes.length);
        InetSocketAddress inetSocketAddress = new InetSocketAddress(ip, UDPPORT);
        byte receBuffer[] = new byte[DEFAULTRECEIVEBUFFERSIZE];
        DatagramPacket receiDatagramPacket = new DatagramPacket(receBuffer, DEFAULTRECEIVEBUFFERSIZE);

        // One entry is appended per iteration even on failure, so the list grows by _count unless
        // a stop returns early.
        for (int i = 0; i < _count; i++) {
            try {
                if (!delayCanRunable) {
                    LogUtil.e(ConfigConsts.LOG_TAG, "[NetworkInfo.udpDetectDelay]ip="+ip+" "+ "delayCanRunable is false");
                    return -1;
                }

                if (NetworkInfo.icmpAvailable) {
                    // One-packet native ping. A reply holding ';' and '.', such as "23.456;",
                    // becomes "23.456" after the ';' is removed and is split at '.', so 23 is
                    // recorded.
                    String content = NativeManager.getInstance().ping(ip, contentBytes, 1, 5, _sotimeout);
                    if (null != content && content.contains(";") && content.contains(".")) {
                        content = content.replaceAll(";", "");
                        String[] delay_list = content.split("\\.");
                        _delayList.add(Integer.parseInt(delay_list[0]));
                    } else if (null != content && content.contains("-10")) {
                        _delayList.add(-10);
                    } else {
                        _delayList.add(Integer.valueOf(-1));
                    }
                } else {
                    // A fresh socket is used per sample. A missing reply raises a timeout after
                    // _sotimeout, which the catch below records as -1.
                    DatagramSocket udpSocket = new DatagramSocket();
                    try {
                        udpSocket.setSoTimeout(_sotimeout);
                        if (!udpSocket.isConnected()) {
                            udpSocket.connect(inetSocketAddress);
                        }
                        udpSocket.send(sendDatagramPacket);

                        // Timing starts after send returns and has whole-ms resolution; a
                        // sub-millisecond reply records 0, which getAvgDelay ignores.
                        long beginTime = System.currentTimeMillis();
                        udpSocket.receive(receiDatagramPacket);

                        long endTime = System.currentTimeMillis();
                        _delayList.add(Integer.valueOf((int) (endTime - beginTime)));
                    } finally {
                        udpSocket.close();
                    }
                }
            } catch (Exception e) {
                _delayList.add(Integer.valueOf(-1));
                LogUtil.e(ConfigConsts.LOG_TAG, "[NetworkInfo.udpDetectDelay]ip="+ip+" "+ e.toString());
            }
        }

        /**
         * udp 丢包检测
         */
        if (_count > 0 && lossDetectAvailable) {
            if (NetworkInfo.icmpAvailable) {
                // Single ping of _count packets. A reply such as "12.3;-1;15.0;" loses its last
                // character, splits into three items and adds 2 to detectRecvNum for the two
                // non-negative values.
                String str = NativeManager.getInstance().ping(ip, contentBytes, _count, 5, _sotimeout);
                // The send count is fixed at _count whatever the outcome, so the error branches
                // below leave detectRecvNum unchanged and getAvgLoss then reports heavy loss.
                detectSendNum = _count;
                if (null != str && str.contains(";") && str.contains(".")) {
                    String tmp = str.substring(0, str.length() - 1);
                    String[] delay_list = tmp.split(";");
                    for (String item : delay_list) {
                        if (Float.parseFloat(item) >= 0) {
                            detectRecvNum++;
                        }
                    }
                } else if (null != str && str.contains("-10")) {
                    LogUtil.e(ConfigConsts.LOG_TAG, "[NetworkInfo.udpDetectDelay]detect loss by icmp error so return -10");
                } else {
                    LogUtil.e(ConfigConsts.LOG_TAG, "[NetworkInfo.udpDetectDelay]detect loss by icmp unknow error, detetc result:" + str);
                }
            } else {
                try {
                    // One connected socket serves both tasks: SendPkg writes, ReceivePkg reads and
                    // closes it when its window ends.
                    DatagramSocket udpSocket = new DatagramSocket();
                    udpSocket.setSoTimeout(_sotimeout);
                    if (!udpSocket.isConnected()) {
                        udpSocket.connect(inetSocketAddress);
                    }

                    /**
                     * send pkg task start
                     */
                    SendPkg sendtask = new SendPkg();
                    sendtask.setUdpSocket(udpSocket);
                    Thread sendpkgthread = new Thread(sendtask);
                    sendpkgthread.start();

                    /**
                     * receive pkg task start
                     */
                    ReceivePkg recvtask = new ReceivePkg();
                    recvtask.setUdpSocket(udpSocket);
                    Thread recvpkgthread = new Thread(recvtask);
                    recvpkgthread.start();

                    /**
                     * 每次sleep100ms,等待接收任务线程结束
                     */
                    for (int i = 0; i * 100 <= receiveWaitTime + _count * sendPkgInterval + _sotimeout; i++) {
                        if (!delayCanRunable) {
                            LogUtil.e(ConfigConsts.LOG_TAG, "[NetworkInfo.udpDetectDelay]ip="+ip+" "+ "delayCanRunable is false");
                            // Worker tasks poll the same flag and stop themselves, so they are not
                            // joined here.
                            return -1;
                        }

                        if (recvtask.getTaskStatus()) {
                            LogUtil.i(ConfigConsts.LOG_TAG, "[NetworkInfo.udpDetectDelay]ip="+ip+" "+ "receive pkg task has done");
                            break;
                        }

                        Thread.sleep(100);
                    }
                } catch (Exception e) {
                    LogUtil.e(ConfigConsts.LOG_TAG, "[NetworkInfo.udpDetectDelay]ip="+ip+" "+ e.toString());
                }
            }
        }

        // Returns 0 on every normal completion; results are delivered through _delayList and the
        // loss counters, not this value.
        return 0;
    }

    /**
     * UDP速率检测：向RATEPORT发送请求后，统计_duration内收到的字节数
     */

    private long udpDetectRate(String ip, int size) {
        DatagramSocket udpSocket = null;
        int receive_loop = 0;
        long beginTime = System.currentTimeMillis();
        long endTime = System.currentTimeMillis();
        long xferWholeByte = 0;

        try {
            xferWholeByte = 0;
            udpSocket = new DatagramSocket();
            // A silent server ends the receive loop with a timeout exception after at most one
            // window.
            udpSocket.setSoTimeout(_duration);
            InetSocketAddress inetSocketAddress = new InetSocketAddress(ip, RATEPORT);

            // size must cover the 4 header bytes plus the timestamp digits; otherwise arraycopy
            // throws, the catch logs it and the result is normally -1.
            byte dataBuffer[] = new byte[size];
            byte receBuffer[] = new byte[DEFAULTRECEIVEBUFFERSIZE];

            byte src[] = intToBytesBig((short) size);
            dataBuffer[0] = src[0];
            dataBuffer[1] = src[1];

            src = intToBytesBig((short) _duration);
            dataBuffer[2] = src[0];
            dataBuffer[3] = src[1];

            byte[] stamp = String.valueOf(System.currentTimeMillis()).getBytes();
            System.arraycopy(stamp, 0, dataBuffer, 4, stamp.length);

            DatagramPacket sendDatagramPacket = new DatagramPacket(dataBuffer, dataBuffer.length);

            if (!udpSocket.isConnected()) {
                udpSocket.connect(inetSocketAddress);
            }

            udpSocket.send(sendDatagramPacket);

            // The clock restarts after the send, so the request's transit time counts toward the
            // window.
            beginTime = System.currentTimeMillis();
            endTime = beginTime;
            xferWholeByte = 0;

            /**
             * 接收数据包 如果rateCanRunable变成false，立即停止检测
             */
            while (rateCanRunable) {
                DatagramPacket rec = new DatagramPacket(receBuffer, DEFAULTRECEIVEBUFFERSIZE);
                udpSocket.receive(rec);
                endTime = System.currentTimeMillis();
                // The packet that crosses the window is added to xferWholeByte but, because of the
                // break, not to rateTotalNum.
                xferWholeByte += rec.getLength();

                /**
                 * 检测时长控制
                 */
                if (endTime - beginTime > _duration) {
                    break;
                }

                receive_loop++;
                rateTotalNum = xferWholeByte;
                rateTotalTime = endTime - beginTime;
            }

        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[NetworkInfo.udpDetectRate]ip="+ip+" "+ e.toString());
        } finally {
            try {
                if (null != udpSocket) {
                    udpSocket.close();
                }
            } catch (Exception e) {
                LogUtil.e(ConfigConsts.LOG_TAG, "[NetworkInfo.udpDetectRate]ip="+ip+" "+ e.toString());
            }
        }

        LogUtil.i(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.udpDetectRate]%s count=%d cost=%d total=%d", _realIp, receive_loop, endTime - beginTime, xferWholeByte));
        long secNum = endTime - beginTime;
        if (secNum > 0) {
            // Integer math truncates at each step, e.g. 64000 bytes in 500 ms gives 64000*8/1024 =
            // 500, then 500*1000/500 = 1000 kbit/s.
            long speed = (xferWholeByte * 8 / 1024) * 1000 / secNum;
            return speed;
        } else {
            // Reached when endTime was never advanced past beginTime, e.g. the first receive timed
            // out.
            return -1;
        }
    }

    /**
     * 通过http检测带宽
     */
    private long httpDetectRate(String ip, int size) {
        int receive_loop = 0;
        long beginTime = System.currentTimeMillis();
        long endTime = System.currentTimeMillis();
        long xferWholeByte = 0;
        URLConnection conn = null;
        InputStream ips = null;

        try {
            String laststr = "http://"+ip+":42000/testdownload";

            URL url = new URL(laststr);
            conn = url.openConnection();
            ips = new BufferedInputStream(conn.getInputStream());
            byte[] buf = new byte[1024];

            int len = 0;
            xferWholeByte = 0;
            beginTime = System.currentTimeMillis();
            endTime = beginTime;
            //重要标志 ，用于判断httpDetectRate是否应该退出
            while (bandwidthCanRunable) {
                // Blocks until data arrives. The loop ends on the stop flag, the time window, the
                // end of the stream or an IOException.
                len = ips.read(buf);
                if (len < 0) {
                    break;
                }
                xferWholeByte += len ;

                endTime = System.currentTimeMillis();
                /**
                 * 检测时长控制
                 */
                if ((endTime - beginTime) > _duration) {
                    break;
                }

                receive_loop++;
                bandwidthTotalNum = xferWholeByte;
                bandwidthTotalTime = endTime - beginTime;
            }

        }catch (MalformedURLException  ie){
            ie.printStackTrace();
        }catch (IOException  io){
            io.printStackTrace();
        } finally {
            try {
                if (null != ips) {
                    ips.close();
                }
            } catch (IOException io) {
                io.printStackTrace();
            }
            if (conn instanceof HttpURLConnection) {
                ((HttpURLConnection) conn).disconnect();
            }
        }
        LogUtil.i(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.httpDetectRate]%s count=%d(\u5faa\u73af\u6b21\u6570),cost=%d(ms), total=%d(byte)", _realIp, receive_loop, endTime - beginTime, xferWholeByte));
        if ((endTime - beginTime) > 0) {
            // Same kbit/s formula as udpDetectRate, e.g. 128000 bytes in 1000 ms gives 1000.
            long speed = (long) (((xferWholeByte * 8 / 1024) * 1000 )/ (endTime - beginTime));
            return speed;
        } else {
            return -1;
        }
    }


    /**
     * 生成日志
     */
    public String generateDetail() {
        // The delay list prints in ArrayList's bracketed comma form, e.g. [20, -1, 25], and the
        // trailing ';' separates records when details are joined.
        String tmp = String.format("%s %s %s %s;", _ip, _realIp, _clientIp, _delayList);
        return tmp;
    }

    public String generateResult() {
        // Delay gets two decimals and loss four; a -1 sentinel prints as -1.00 or -1.0000.
        String tmp = String.format("%s %s %.2f %.4f", _ip, _realIp, getAvgDelay(), getAvgLoss());
        return tmp;
    }

    /**
     * 获取平均延迟
     */
    public float getAvgDelay() {
        // Only positive samples count, so -1, -10 and 0 are skipped, e.g. [20, -1, 0, 30, -10]
        // averages 20 and 30 to 25.0. An empty or all-non-positive list returns -1.
        int total = 0;
        ArrayList<Integer> vector = _delayList;
        int cnt = 0;
        for (Integer delay : vector) {
            if (delay > 0) {
                total += delay;
                cnt++;
            }
        }
        // total=0无意义
        if (0 == total) {
            return -1;
        }

        if (cnt > 0) {
            return (float) total / (float) cnt;
        }
        return -1;
    }

    /**
     * 获取平均丢包率
     */
    public float getAvgLoss() {


        // E.g. 16 sent and 12 received gives 0.25. No sends, or more receipts than sends, returns
        // -1.
        if (detectSendNum > 0 && detectSendNum >= detectRecvNum) {
            return (float) (detectSendNum - detectRecvNum) / (float) detectSendNum;
        }

        LogUtil.i(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.getAvgLoss] detectSendNum=%d,detectRecvNum=%d", detectSendNum, detectRecvNum));
        return -1;
    }

    /**
     * 获取平均带宽
     */
    public float getAvgBandwidth() {
        if (bandwidthTotalTime > 0) {
            // Uses only the in-window totals, e.g. 128000 bytes over 1000 ms gives 1000.0 kbit/s.
            return (bandwidthTotalNum * 8.0F / 1024.0F) * 1000.0F / (float) (bandwidthTotalTime);
        }

        LogUtil.i(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.getAvgBandwidth] bandwidthTotalNum=%d,bandwidthTotalTime=%d", bandwidthTotalNum, bandwidthTotalTime));
        return -1;
    }

    // get-----------------------------------------------------------------
    public String getIp() {
        return _ip;
    }

    public String getClientIp() {
        return this._clientIp;
    }

    public String getRealIp() {
        return _realIp;
    }


    /**
     * 开始相关检测
     */
    public void startDelayDetect() {
        /**
         * 开始探测
         */
        // 延迟测试
        String detectThreadName = "transceiverDetectNetThread_".concat(
                _ip
        );
        // Runs on its own thread because name resolution and udpDetectDelay both block.
        Runnable detectNetRunnable = new Runnable() {
            @Override
            public void run() {
                /**
                 * 先探测域名
                 */
                LogUtil.i(ConfigConsts.LOG_TAG, "[NetworkInfo.startDelayDetect] detect speedSvr start");
                try {
                    // Resolution failure returns before the finish flag is set, so isFinishDetect
                    // stays false.
                    _realIp = InetAddress.getByName(_ip).getHostAddress();
                } catch (Exception e) {
                    LogUtil.i(ConfigConsts.LOG_TAG, "[NetworkInfo.startDelayDetect] parse ip[" + _ip + "] error:" + e.toString());
                    return;
                }

                /**
                 * 再探测延迟
                 */
                _delayDetectMainThreadFlag = false;
                _delayList.clear();
                detectSendNum = 0;
                detectRecvNum = 0;
                udpDetectDelay(_realIp, _size);
                _delayDetectMainThreadFlag = true;
                LogUtil.i(ConfigConsts.LOG_TAG, "[NetworkInfo.startDelayDetect] detect speedSvr end");
            }
        };

        // Reset before the thread starts so that a stop followed by a new start can run again.
        delayCanRunable = true;
        _detectNetThread = new Thread(detectNetRunnable, detectThreadName);
        _detectNetThread.start();
    }

    public void startRateDetect() {
        // 上/下行速率测试
        String rateThreadName = "transceiverDetectRateThread_".concat(
                _ip
        );

        Runnable rateRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    _realIp = InetAddress.getByName(_ip).getHostAddress();
                } catch (Exception e) {
                    LogUtil.i(ConfigConsts.LOG_TAG, "[NetworkInfo.startRateDetect] parse ip error:" + e.toString());
                    return;
                }

                // Zeroed so the totals reflect only this run.
                rateTotalNum = 0;
                rateTotalTime = 0;

                LogUtil.i(ConfigConsts.LOG_TAG, "[NetworkInfo.startRateDetect] detect[" + _realIp + "] rateSvr start");
                _rate = udpDetectRate(_realIp, _size);
                LogUtil.i(ConfigConsts.LOG_TAG, "[NetworkInfo.startRateDetect] detect[" + _realIp + "] rateSvr end");
            }
        };

        rateCanRunable = true;
        _detectRateThread = new Thread(rateRunnable, rateThreadName);
        _detectRateThread.start();
    }

    public void startBandwidthDetect() {
        // 带宽测试
        String bandwidthThreadName = "transceiverDetectBandwidthThread_".concat(
                _ip
        );
        Runnable bandwidthRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    _realIp = InetAddress.getByName(_ip).getHostAddress();
                } catch (Exception e) {
                    LogUtil.i(ConfigConsts.LOG_TAG, "[NetworkInfo.startBandwidthDetect] parse ip error:" + e.toString());
                    return;
                }

                // Zeroed so getAvgBandwidth reports only this run.
                bandwidthTotalNum = 0;
                bandwidthTotalTime = 0;

                LogUtil.i(ConfigConsts.LOG_TAG, "[NetworkInfo.startBandwidthDetect] detect[" + _realIp + "] bandwidthSvr start");
                _bandwidth = httpDetectRate(_realIp, _size);
                LogUtil.i(ConfigConsts.LOG_TAG, "[NetworkInfo.startBandwidthDetect] detect[" + _realIp + "] bandwidthSvr end");
            }
        };

        // Reset so the read loop in httpDetectRate runs after an earlier stop.
        bandwidthCanRunable = true;
        _detectBandwidthThread = new Thread(bandwidthRunnable, bandwidthThreadName);
        _detectBandwidthThread.start();
    }

    public void stopDelayDetect() {
        // The flag is cleared first so loops stop at their next check; interrupt wakes the 100 ms
        // sleep in udpDetectDelay, while a blocked DatagramSocket receive still waits for its
        // timeout. SendPkg and ReceivePkg are not interrupted and stop through the flag alone.
        delayCanRunable = false;
        if (null != _detectNetThread && _detectNetThread.isAlive()) {
            _detectNetThread.interrupt();
        }
    }

    public void stopRateDetect() {
        // A blocked receive in udpDetectRate ends at its _duration timeout; the loop then sees the
        // cleared flag.
        rateCanRunable = false;
        if (null != _detectRateThread && _detectRateThread.isAlive()) {
            _detectRateThread.interrupt();
            LogUtil.i(ConfigConsts.LOG_TAG, "[NetworkInfo.stopRateDetect] interrupu[" + _realIp + "] rateSvr thread");
        }
    }

    public void stopBandwidthDetect() {
        // A blocked read in httpDetectRate returns before the loop can see the cleared flag.
        bandwidthCanRunable = false;
        if (null != _detectBandwidthThread && _detectBandwidthThread.isAlive()) {
            _detectBandwidthThread.interrupt();
            LogUtil.i(ConfigConsts.LOG_TAG, "[NetworkInfo.stopBandwidthDetect] interrupu[" + _realIp + "] bandwidthSvr thread");
        }
    }

}
