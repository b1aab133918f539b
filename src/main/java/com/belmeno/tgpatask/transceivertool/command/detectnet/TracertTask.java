/*
 * Runs a traceroute-style network probe to one host and fills the inherited result map with the
 * hop trace and context fields. checkParamValid must run first: it reads and clamps the request
 * parameters from data into the fields below, and executeTask then depends on them. executeTask
 * resolves the host through local DNS and picks an IPv4 and/or IPv6 address. It then calls
 * doTraceCmd, which either repeats shell ping calls with a rising TTL (pingCmd plus the two parse
 * methods) or hands the whole trace to the native layer. When both address families exist under
 * "all", the IPv6 trace is split off into a second queued task.
 */
package com.belmeno.tgpatask.transceivertool.command.detectnet;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;
import com.belmeno.tgpatask.transceivertool.util.SensitiveInfoMaganer;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.LogAndStringUtil;

public class TracertTask extends TNetCommandTask {

	/**
	 * Set once the IPv6 follow-up task has been queued, so a repeated executeTask on this instance
	 * queues no second copy.
	 */
	private boolean hasDevided = false;
	/**
	 * Filled only by checkParamValid; before that they hold "" and 0, and a maxHopsParam of 0
	 * makes the hop loop run no iterations.
	 */
	String hostParam = "";
	String v4v6Param = "";
	String sensitiveInfoParam = "";

	int maxHopsParam = 0;
	int methodParam = 0;
	int countParam = 0;
	int sizeParam = 0;


	/**
	 * The request map is copied, so the defaults checkParamValid writes back never reach the
	 * caller's map. Every report key is preset to "" so it exists even when executeTask returns
	 * early.
	 */
	public TracertTask(String name, long id, String type, HashMap<String, String> data, String taskScene) {
		this.name = name;
		this.taskScene = taskScene;
		taskID = id;
		this.type = type;
		this.data = new HashMap<String, String>();
		this.data.putAll(data);
		result = new HashMap<String, String>();
		result.put("taskScene", taskScene);
		result.put("taskid", String.valueOf(taskID));
		result.put("event_id", CosSigUtil.getUUID());
		result.put("event_type", name);

		result.put("client_type", "");
		result.put("client_iptype", "");
		result.put("client_addr", "");
		result.put("server_addr", "");
		result.put("local_dns", "");
		result.put("domain", "");
		result.put("network_type", "");
		result.put("size", "");
		result.put("count", "");
		result.put("maxHops", "");
		result.put("method", "");
		result.put("trace_info", "");

		result.put("dns_resolve_time","");
		result.put("event_code", "");
		result.put("event_total_time", "");
	}

	private String doTraceCmd(String host, int count, int size, int method, int maxHops) {
		String traceroute = "";
		StringBuilder sb = new StringBuilder();
		if (method != 6) {
			for (int h = 1; h <= maxHops; h++) {
				String pingResult = pingCmd(1, 32, h, host);

				// Output under 3 characters means the command gave nothing usable (pingCmd returns
				// "" on exec failure), so the trace ends with the hops gathered so far.
				if (pingResult.length() < 3) {
					LogUtil.i(tag, "调用执行ping命令异常");
					return sb.toString();
				}

				String currentHopIp = parseIpFromPing(pingResult);
				if ((currentHopIp == null) || currentHopIp.length() == 0) {
					// With method 1 an unknown hop ends the trace; any other method records "***"
					// with delay "*" and moves to the next TTL.
					if (method == 1) {
						return sb.toString();
					}

					traceroute = "*";
					currentHopIp = "***";
				} else {
					traceroute = parseDelayFromPing(pingCmd(count, size, 30, currentHopIp));
				}

				sb.append(h + " " + currentHopIp + " " + traceroute + ";");

				// The comparison is textual, so the trace stops only when the parsed hop string
				// equals the resolved address passed in as host.
				if (currentHopIp.compareToIgnoreCase(host) == 0) {
					break;
				}
			}
		} else {
			// method 6 使用native实现
			byte[] buffer = new byte[size];
			// Buffer length, count, the two fixed numbers and maxHops go to the native call
			// unchanged, and its string is returned as is.
			traceroute = NativeManager.getInstance().tracert(host, buffer, count, 10, 300, maxHops);
			sb.append(traceroute);
		}

		return sb.toString();
	}

	/**
	 * Keeps only reply lines containing icmp_seq=, ttl= and time=, taking the token after "time="
	 * up to the next space. Three replies "time=86.8 ms", "time=85.1 ms" and "time=90.0 ms" give
	 * "86.8 85.1 90.0". A parse exception is swallowed and the delays collected so far are
	 * returned.
	 */
	private String parseDelayFromPing(String str) {
		String result = "";
		if (str == null || str.length() <= 0) {
			return "";
		}
		str = str.toLowerCase();
		String[] t_s;
		try {
			String[] s = str.split("\\n");
			for (int i = 0; i < s.length; i++) {
				if(s[i].contains("icmp_seq=")&&s[i].contains("ttl=")&&s[i].contains("time=")) {
					t_s = s[i].split("time=");
					result += " " + t_s[1].split(" ")[0];
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result.trim();
	}

	/**
	 * Lowercase, because the ping output is lowercased before these are matched.
	 */
	static String rMatchTtlExceed6 = "time exceeded: hop limit";
	static String rMatchTtlExceed4 = "time to live exceeded";
	static String rMatchTtlIp = "icmp_seq=1 ttl=";
	/**
	 * Returns "" when no case matches or parsing throws, and doTraceCmd treats that as an unknown
	 * hop.
	 */
	private String parseIpFromPing(String str) {
		String result = "";
		if (str == null || str.length() <= 0) {
			return result;
		}
		str = str.toLowerCase();

		try {
			if (str.contains(rMatchTtlExceed4)) { //ipv4 time-to-live exceeded
				String[] s = str.split(rMatchTtlExceed4);
				String[] s2 = s[0].split("\n");
				if (s2.length > 0) {
					s2 = s2[s2.length - 1].split(":");

					result = s2[0].split(" ")[1];
				}
			}
			else if (str.contains(rMatchTtlExceed6)) { //ipv6 time exceeded: hop limit
				String[] s = str.split(rMatchTtlExceed6);
				String[] s2 = s[0].split("\n");
				if (s2.length > 0) {
					s2 = s2[s2.length - 1].trim().split(" "); //trim后取第2个字段
					result = s2[1];
				}
			}
			else if (str.contains("time=") && str.contains(rMatchTtlIp)) { //调用成功时，把icmp_seq第一个返回提示之前的结果作为ip
				//长度为2时s[1]是ttl 之后的内容
				String[] s = str.split(rMatchTtlIp);
				String[] s2 = s[0].split("\n");
				if (s2.length > 0) {
					//最后一行形如 64 bytes from x.x.x.x: icmp_seq=1 ttl=64 time=86.8 ms
					s2 = s2[s2.length - 1].trim().split(" ");
					result = s2[s2.length - 1];
					if (result.endsWith(":")) {
						result = result.substring(0, result.length() - 1);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	//ping  -c 次数参数 -s 传输大小(受MTU影响) -i 发送时间间隔 -w 等待时间（太小的话，没回也算没传送成功，而-t TTL则是限制了最大跳数，超过了就返回超时，记录了整个路由）
	private String pingCmd(int countParam, int sizeParam, int ttl, String host) {

		Process p = null;
		StringBuilder result = new StringBuilder();
		InputStreamReader r = null;
		Reader input = null;
		List<String> commandList = new ArrayList<String>();

		//判断地址是否为ipv6地址
		if(host.contains(":")) {
			commandList.add("ping6");
		} else {
			commandList.add("ping");
		}
		commandList.add("-c");
		commandList.add(String.valueOf(countParam));
		commandList.add("-s");
		commandList.add(String.valueOf(sizeParam));
		commandList.add("-i");
		commandList.add("0.2");
		commandList.add("-w");
		commandList.add("1");
		commandList.add("-t");
		commandList.add(String.valueOf(ttl));
		commandList.add(host);
		//调用 ping命令
		try {
			// The argument array is passed without a shell, so the host string arrives as a single
			// argument.
			p = Runtime.getRuntime().exec(commandList.toArray(new String[0]));

			InputStreamReader r2 = new InputStreamReader(p.getErrorStream()); //处理错误
			input = new LineNumberReader(r2);
			String line;
			while ((line = ((LineNumberReader) input).readLine()) != null) {
				result.append(line);
				result.append("\n");
			}

			r = new InputStreamReader(p.getInputStream()); //处理正常
			input = new LineNumberReader(r);
			while ((line = ((LineNumberReader) input).readLine()) != null) {
				result.append(line);
				result.append("\n");
			}
			// On success everything is closed and set to null, so the finally block only cleans up
			// after an exception.
			input.close();
			r.close();
			input = null;
			r = null;
			p.destroy();
			p = null;
		} catch (Exception exp) {
			exp.printStackTrace();
		} finally {
			if (r != null) {
				try {
					r.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				r = null;
			}
			if (p != null) {
				p.destroy();
				p = null;
			}
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result.toString();
	}

	@Override
	public boolean checkParamValid() {

		if (null == data) {
			return false;
		}
		if (!data.containsKey("type")) {
			return false;
		}
		if (data.containsKey("host") && null != data.get("host") && data.get("host").length() >= 1) {
			hostParam = data.get("host");
		} else {
			return false;
		}

		StringBuilder sb = new StringBuilder();


		try {
			int maxHops = Integer.parseInt(data.get("maxHops"));
			if (maxHops > 32 || maxHops < 1) {
				maxHops = 30;
				sb.append("maxHops:" + maxHops);
				data.put("maxHops", String.valueOf(maxHops));

			}
			maxHopsParam = maxHops;
		} catch (Exception e) {
			int maxHops = 30;
			data.put("maxHops", String.valueOf(maxHops));
			maxHopsParam = maxHops;
			sb.append("maxHops:" + maxHops);
		}

		try {
			int method = Integer.parseInt(data.get("method"));
			if (method > 9 || method < 1) {
				method = 1;
				sb.append("method:" + method);
				data.put("method", String.valueOf(method));

			}
            methodParam = method;
		} catch (Exception e) {
			int method = 1;
			data.put("method", String.valueOf(method));
            methodParam = method;
			sb.append("method:" + method);
		}

		try {
			int count = Integer.parseInt(data.get("count"));
			if (count > 10 || count < 1) {
				count = 3;
				sb.append("count:" + count);
				data.put("count", String.valueOf(count));

			}
		 countParam = count;
		} catch (Exception e) {
			int count = 3;
			data.put("count", String.valueOf(count));
			countParam = count;
			sb.append("count:" + count);
		}

		try {
			int size = Integer.parseInt(data.get("size"));
			if (size > 1500 || size < 1) {
				size = 16;
				sb.append("size:" + size);
				data.put("size", String.valueOf(size));

			}
		 sizeParam = size;
		} catch (Exception e) {
			int size = 16;
			data.put("size", String.valueOf(size));
		 sizeParam = size;
			sb.append("size:" + size);
		}

		// Any value other than all, v4 or v6 passes here, but executeTask then traces nothing.
		if(!data.containsKey("v4v6") || data.get("v4v6") == null){
			data.put("v4v6","all");
		}
		v4v6Param = data.get("v4v6");

		// Defaults to empty because executeTask splits it on commas for the GDPR lookup.
		if(!data.containsKey("sensitiveInfo") || data.get("sensitiveInfo") == null){
			data.put("sensitiveInfo", "");
		}
    	sensitiveInfoParam = data.get("sensitiveInfo");
		result.put("fixedParam", sb.toString());

		return true;
	}

	@Override
	public void executeTask() {

		long starttimestamp = System.currentTimeMillis();

		LogUtil.i(tag, "TaskId=" + taskID + " Begin: msg=" + data.toString() + ",startTimeStamp=" + starttimestamp);

		try {

			result.put("size", data.get("size"));
			result.put("count", data.get("count"));
			result.put("method", data.get("method"));
			result.put("maxHops", data.get("maxHops"));
			result.put("domain", hostParam);
			result.put("network_type", TransceiverManager.getInstance().netaccesstype);
			result.put("client_type",TransceiverManager.getInstance().netprottype);
			result.putAll(SensitiveInfoMaganer.getGdprInfo(sensitiveInfoParam.split(",")));

			if (!TransceiverManager.getInstance().getControlConfig().getReleaseTaskFuncList().contains(type)) {
				LogUtil.e(tag, "forbidden task type "+name);
				errorCode = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
				return;
			}
			if (!TransceiverManager.getInstance().getBaseConfig().checkDetectValidByWhiteList(hostParam)) {
				LogUtil.e(tag, String.format("Taskid=%d Failed: checkDetectValidByWhiteList false", taskID));
				status = TaskStatus.FAILED.getKey();
				errorCode = ErrorCode.ERROR_IP_NOT_IN_WHITELIST.getKey();
				return;
			}

			// dns_resolve_time is the wall-clock milliseconds spent in the local DNS lookup only.
			long dnsResolveTime = System.currentTimeMillis();
			ArrayList<String> ipList = NetUtil.getIPByLocalDns(hostParam);
			result.put("dns_resolve_time", String.valueOf(System.currentTimeMillis() - dnsResolveTime));

			String ipv4 = null;
			String ipv6 = null;
			// Only the first address of each family is kept. An empty list leaves both null, so
			// trace_info stays "" while status still becomes DONE.
			for (int i = 0; i < ipList.size(); i++) {
				if (InetAddress.getByName(ipList.get(i)) instanceof Inet6Address) {
					if (ipv6 == null) {
						ipv6 = ipList.get(i);
					}
				} else if (InetAddress.getByName(ipList.get(i)) instanceof Inet4Address) {
					if (ipv4 == null) {
						ipv4 = ipList.get(i);
					}
				}
			}

			LogUtil.i(tag, "TaskId=" + taskID + " Parse host: ipv4=" + ipv4 + "," + "ipv6=" + ipv6 + ",v4v6="+v4v6Param);

			String traceInfo = "";

			if (v4v6Param.compareToIgnoreCase("all") == 0) {
                if(ipv4 != null) {
					result.put("client_addr", TransceiverManager.getInstance().localIp4);
					result.put("server_addr", ipv4);
					result.put("local_dns",TransceiverManager.getInstance().localDns4);
					result.put("client_iptype","4");
                    traceInfo = doTraceCmd(ipv4, countParam, sizeParam, methodParam, maxHopsParam);
                }

				// When both families exist, this task traces only IPv4 and queues a copy with v4v6
				// "v6" under the same name and taskID to trace IPv6 as a separate report.
				if(ipv6 != null && hasDevided == false) {
                    if(ipv4==null){
						result.put("client_addr", TransceiverManager.getInstance().localIp6);
						result.put("server_addr", ipv6);
						result.put("local_dns",TransceiverManager.getInstance().localDns6);
						result.put("client_iptype","6");

                        traceInfo = doTraceCmd(ipv6, countParam, sizeParam, methodParam, maxHopsParam);
                    }else{
						HashMap<String, String> dataCopy = new HashMap<String, String>(data);
						dataCopy.put("v4v6","v6");
						TransceiverManager.getInstance().addTaskList(-1, new TracertTask(name,taskID,"tracert",dataCopy,taskScene));
						LogUtil.i(tag, "Taskid=" + taskID + " Host " + hostParam +" has v6 ip,so auto add a new task:ipv4=" + ipv4 + "," + "ipv6=" + ipv6 + ",v4v6="+v4v6Param);
						hasDevided = true;
                    }
                }
			} else if (v4v6Param.compareToIgnoreCase("v6") == 0) {
                if(ipv6 != null) {
					result.put("client_addr", TransceiverManager.getInstance().localIp6);
					result.put("server_addr", ipv6);
					result.put("local_dns",TransceiverManager.getInstance().localDns6);
					result.put("client_iptype","6");
                    traceInfo = doTraceCmd(ipv6, countParam, sizeParam, methodParam, maxHopsParam);
                }
			} else if (v4v6Param.compareToIgnoreCase("v4") == 0) {
                if(ipv4 != null) {
					result.put("client_addr", TransceiverManager.getInstance().localIp4);
					result.put("server_addr", ipv4);
					result.put("local_dns",TransceiverManager.getInstance().localDns4);
					result.put("client_iptype","4");
                    traceInfo = doTraceCmd(ipv4, countParam, sizeParam, methodParam, maxHopsParam);
                }
			}

			// Empty when the requested family had no address.
			result.put("trace_info", traceInfo);
			status = TaskStatus.DONE.getKey();

		} catch (Exception e) {
			status = TaskStatus.FAILED.getKey();
			errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
			LogUtil.e(tag, "Taskid=" + taskID + " Fail:" + e.toString());
		} finally {
			LogAndStringUtil.logInfoWithLong("Taskid=", " End! ", taskID, tag);
			// The value returned here serves as the end time, and event_total_time is end minus
			// start in milliseconds.
			long endTimeStamp = LogAndStringUtil.putTimestamp(errorCode, "event_code", result);
			result.put("event_total_time", String.valueOf(endTimeStamp - starttimestamp));
		}
	}
}
