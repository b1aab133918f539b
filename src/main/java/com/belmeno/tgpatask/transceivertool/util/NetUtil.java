package com.belmeno.tgpatask.transceivertool.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.model.NetworkData;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

/** Network state and the TCP/UDP probes of the boce and UDP tasks. */
public class NetUtil {
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    /** "WIFI", "2G", "3G", "4G", "5G", "MOBILE" (unknown generation), "NONE" or "UNKNOWN". */
    @SuppressWarnings("deprecation")
    public static String getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "UNKNOWN";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            default:
                return "MOBILE";
        }
    }

    /** The address families the device's interfaces hold: "INET4", "INET6", "INET4;INET6" or "". */
    public static String getNetworkProtocol() {
        boolean v4 = false, v6 = false;
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (a instanceof Inet4Address) {
                        v4 = true;
                    } else if (a instanceof Inet6Address && !a.isLinkLocalAddress()) {
                        v6 = true;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "list interfaces failed:" + e);
        }
        return v4 && v6 ? "INET4;INET6" : v4 ? "INET4" : v6 ? "INET6" : "";
    }

    public static boolean isIPv4(String ip) {
        return ip != null && IPV4.matcher(ip).matches();
    }

    /** Every address the system resolver gives for host; empty when it cannot resolve. */
    public static ArrayList<String> getIPByLocalDns(String host) {
        ArrayList<String> list = new ArrayList<>();
        try {
            for (InetAddress a : InetAddress.getAllByName(host)) {
                list.add(a.getHostAddress());
            }
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "resolve " + host + " failed:" + e);
        }
        return list;
    }

    /**
     * Sends count datagrams of content to ip:port, interval ms apart, each waiting timeout ms for an
     * answer. A failed socket gives an empty list.
     */
    public static ArrayList<NetworkData> sendUDPClient(String ip, int port, int count, String content, int timeout, int interval) {
        ArrayList<NetworkData> list = new ArrayList<>();
        byte[] bytes = content.getBytes();
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(timeout);
            InetSocketAddress target = new InetSocketAddress(ip, port);
            byte[] buf = new byte[2048];
            for (int i = 0; i < count; i++) {
                NetworkData d = new NetworkData();
                long begin = System.currentTimeMillis();
                try {
                    socket.send(new DatagramPacket(bytes, bytes.length, target));
                    long sent = System.currentTimeMillis();
                    d.mSendTime = sent - begin;
                    DatagramPacket answer = new DatagramPacket(buf, buf.length);
                    socket.receive(answer);
                    long end = System.currentTimeMillis();
                    d.mRecvTime = end - sent;
                    d.mRTT = (int) (end - begin);
                    d.mRawContent = new String(answer.getData(), 0, answer.getLength());
                    d.mResult = true;
                } catch (Exception e) {
                    LogUtil.i(ConfigConsts.LOG_TAG, "udp probe " + ip + ":" + port + " #" + i + " failed:" + e);
                }
                list.add(d);
                if (interval > 0 && i + 1 < count) {
                    Thread.sleep(interval);
                }
            }
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "udp probe " + ip + ":" + port + " failed:" + e);
        }
        return list;
    }

    /**
     * Connects to ip:port and sends content count times on one connection. Entry 0 is
     * "connect;<ms>", then one "send;recv" entry (ms) per packet, recv "-1" when nothing came back.
     * A failed connect gives an empty list.
     */
    public static ArrayList<String> sendTCPClient(String ip, int port, int count, String content) {
        ArrayList<String> list = new ArrayList<>();
        long begin = System.currentTimeMillis();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, port), 3000);
            socket.setSoTimeout(3000);
            list.add("connect;" + (System.currentTimeMillis() - begin));
            OutputStream out = socket.getOutputStream();
            InputStream in = socket.getInputStream();
            byte[] bytes = content.getBytes();
            byte[] buf = new byte[2048];
            for (int i = 0; i < count; i++) {
                long start = System.currentTimeMillis();
                out.write(bytes);
                out.flush();
                long sent = System.currentTimeMillis();
                String recv;
                try {
                    recv = in.read(buf) > 0 ? String.valueOf(System.currentTimeMillis() - sent) : "-1";
                } catch (Exception e) {
                    recv = "-1";
                }
                list.add((sent - start) + ";" + recv);
            }
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "tcp probe " + ip + ":" + port + " failed:" + e);
        }
        return list;
    }

    /** Hex text ("0a1bff") to bytes. */
    public static byte[] generateBytesFromString(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
