/*
 * Collects Android logcat output into one file per log buffer, then zips those files and uploads
 * the archive. checkParamValid fills in defaults and clamps limits in the task's data map.
 * executeTask builds the directory paths and creates one LogcatThread per distinct buffer named in
 * type_filter. It then starts a background thread that runs the collectors until they all stop or
 * the duration ends, compresses their folder, uploads it and reports the result. The collectors
 * share resultBuffer, both latches and the directory paths with the enclosing task, and
 * executeTask waits at most 5 seconds for every collector to begin.
 */
package com.belmeno.tgpatask.transceivertool.command.syslog;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.DateUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.LogAndStringUtil;

/**
 * 采集系统日志信息
 * 支持logcat日志采集
 */
public class SysLogTask extends TNetCommandTask {
    /**
     * Appended to the external files directory: each task's logs go in a subfolder named by its
     * task ID, and archives go in "zipFiles/" beside it.
     */
    private static final String logCatDir = "/ENQSDK/logcat/";

    /**
     * Each collector counts this down once when it finishes; startLogCatThread waits on it for at
     * most duration seconds.
     */
    private CountDownLatch countDownLatch = null;
    /**
     * Each collector counts this down as run begins; executeTask's finally block waits up to 5
     * seconds on it to confirm that every thread started.
     */
    private CountDownLatch countDownLatchAfterCreateThread = null;
    /**
     * Must be set before any LogcatThread is constructed, because the constructor builds its file
     * path from this value and leaves the path empty while it is empty.
     */
    private String logCatDirPath = "";
    private String logCatZipPath = "";
    /**
     * In megabytes; this is both the default and the upper bound for max_size, so 1024 caps each
     * buffer file near 1 GiB.
     */
    private static final long maxFileSize = 1024L;// 日志文件大小MB

    /**
     * Created only once; the null check in executeTask stops a second call from starting another
     * collection run.
     */
    private Thread executeThread = null;
    //保存各采集线程的执行结果
    private StringBuffer resultBuffer = new StringBuffer();
    //压缩包路径
    private String zipFilePath = "";

    //logcat线程组
    private Map<String, LogcatThread> threadMap;

    /**
     * type_filter entries are matched against the constant names through valueOf; value supplies
     * the -b argument, file names, thread names and threadMap keys.
     */
    public enum LogCatType {
        base("base"),         // 默认主缓冲区，也可以设置为空
        radio("radio"),       // 与无线电设备相关信息
        system("system"),     // 系统信息
        events("events"),     // 网络信号、android内部人机交互等系统事件
        main("main"),;         // 与app应用相关信息
        String value;

        LogCatType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Enum constants are shared across the process, so changing a value here changes the -b
         * argument and file names for every later use of that type.
         */
        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * One thread per logcat buffer: it clears logcat, then streams logcat output line by line into
     * its own file until it is interrupted or reaches the byte cap, and it appends "type:done;" or
     * "type:failed;" to resultBuffer.
     */
    public class LogcatThread extends Thread{
        private LogCatType type;
        private String filter;
        List<String> logCmdList = new ArrayList<>();
        List<String> logClearCmdList = new ArrayList<>();
        String logcatPath = "";
        private final Object lockObject = new Object();

        /**
         * For example, type radio with filter "Net" builds "/system/bin/logcat -b radio -s Net";
         * base omits -b, so logcat reads its default buffers.
         */
        public LogcatThread(String filter, LogCatType type) {
            this.type = type;
            this.filter = filter;


            logCmdList.add("/system/bin/logcat");
            if (type != LogCatType.base) {
                logCmdList.add("-b");
                logCmdList.add(type.getValue());
            }
            if(filter!=null && !filter.isEmpty()){
                logCmdList.add("-s");
                logCmdList.add(filter);
            }

            // The clear command carries no -b, so it is the same for every buffer type.
            logClearCmdList.add("/system/bin/logcat");
            logClearCmdList.add("-c");

            // For example, a directory ending in ".../ENQSDK/logcat/42" and type events give
            // ".../ENQSDK/logcat/42/logcat_events.log".
            if (logCatDirPath.length() > 0) {
                logcatPath = logCatDirPath + "/logcat_" + type.getValue() + ".log";
            }

        }

        @Override
        public void run() {
            super.run();
            // Counted before any file or process work, so executeTask's 5-second wait measures
            // only whether the thread started.
            if (countDownLatchAfterCreateThread != null) {
                countDownLatchAfterCreateThread.countDown();
            }

            LogUtil.i(tag, "日志线程[" + getName() + "]开始执行[type=" + type.getValue() + "][filter=" + filter + "]");

            // The file is deleted so that createNewFile below can succeed; if an old file survives
            // both deletions, createNewFile returns false and this buffer is recorded as failed.
            if (!FileUtil.deleteFile(logcatPath)) {
                LogUtil.e(tag, "删除文件[" + logcatPath + "]失败");
            }

            File file = new File(logcatPath);
            if (file.exists() && !file.delete()) {
                LogUtil.e(tag, "删除文件[" + logcatPath + "]失败");
            }

            FileOutputStream fileOutputStream = null;
            Process process = null;
            InputStream inputStream = null;
            ProcessBuilder builder = new ProcessBuilder();
            try {
                // 创建一个空文件用于存储日志
                if (file.createNewFile()) {
                    LogUtil.i(tag, "创建文件[" + logcatPath + "]成功");
                    LogUtil.i(tag, "开始采集[" + type.getValue() + "]日志");

                    // 采集日志
                    fileOutputStream = new FileOutputStream(file, true);

                    // 清空logcat缓冲区
                    Process clearProcess = builder.command(logClearCmdList).start();
                    // Waiting for the clear command to exit before starting the reader keeps the
                    // two logcat processes from running at the same time.
                    clearProcess.waitFor();
                    clearProcess.destroy();

                    process = builder.command(logCmdList).start();
                    inputStream = process.getInputStream();

                    InputStreamReader isr = new InputStreamReader(inputStream);
                    BufferedReader br = new BufferedReader(isr);
                    String line = null;
                    boolean readFlag = true;

                    // Read from data on every run; checkParamValid leaves a value from 1 to 1024.
                    // For example, "10" gives 10 × 1024 × 1024 = 10485760 bytes. A non-numeric
                    // value goes to the NumberFormatException branch.
                    long maxLen =  Long.parseLong(data.get("max_size")) * 1024 *1024;
                    long totalLen = 0;
                    // Polls with ready() rather than blocking in readLine, so an interrupt is
                    // still seen when logcat writes nothing. A null line just falls through to the
                    // wait and check below.
                    while (true) {
                        if (!isInterrupted() && br.ready()) {
                            line = br.readLine();
                            if (line != null) {
                                line += "\n";
                                // Bytes are counted in the platform default charset, the same
                                // encoding that is written, so totalLen matches the file size.
                                byte[] bytes = line.getBytes();
                                fileOutputStream.write(bytes);

                                //记录文件大小，大小超过maxLen就停止
                                totalLen += bytes.length;
                                // Below the cap, the loop reads again at once. The line that
                                // crosses the cap is already written, so the file can exceed
                                // maxLen by up to one line.
                                if (totalLen < maxLen) {
                                    continue;
                                }
                                readFlag = false;
                            }
                        }
                        // Sleeps only when the cap has not been reached and no input is waiting.
                        // An interrupt that arrives during this wait restores the interrupted
                        // flag, so the check below records done.
                        if (readFlag && !br.ready()) {
                            //避免循环过快，打印时间间隔
                            synchronized (lockObject) {
                                try {
                                    lockObject.wait(300L);//休眠300ms
                                } catch (InterruptedException e) {
                                    interrupt();
                                }
                            }
                        }
                        // Both an interrupt and the size cap leave through this branch, and both
                        // record the buffer as done.
                        if (isInterrupted() || !readFlag) {
                            //采集线程停止
                            LogUtil.i(tag, "停止采集[" + type.getValue() + "]日志");
                            resultBuffer.append(type.getValue() + ":done;");
                            break;
                        }
                    }

                } else {
                    LogUtil.e(tag, "创建文件[" + logcatPath + "]失败");
                    resultBuffer.append(type.getValue() + ":failed;");
                }
            } catch (IOException e) {
                LogUtil.e(tag, "创建文件[" + logcatPath + "]失败");
                resultBuffer.append(type.getValue() + ":failed;");
            }catch (InterruptedException e){
                LogUtil.e(tag, "线程[" + getName() + "]被中断");
                resultBuffer.append(type.getValue() + ":failed;");
            }catch (NumberFormatException e){
                LogUtil.e(tag, "线程[" + getName() + "]获取最大值失败");
                resultBuffer.append(type.getValue() + ":failed;");
            }finally {
                //结束处理
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Destroying the logcat process here stops the child process even when the loop
                // ended through an exception.
                if (process != null) {
                    process.destroy();
                }
                if (null != fileOutputStream) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            LogUtil.i(tag, "日志线程[" + getName() + "]结束执行[type=" + type.getValue() + "][filter=" + filter + "]");

            // Reached after every caught outcome, so startLogCatThread's await can return early
            // once all collectors have ended.
            if (countDownLatch != null) {
                countDownLatch.countDown();
            }
        }

    }



    /**
     * data is copied into a new map, so the defaults that checkParamValid adds do not change the
     * caller's map.
     */
    public SysLogTask(String name, long taskID, String type, Map<String, String> data, String taskScene) {
        this.taskScene = taskScene;
        this.name = name;
        this.taskID = taskID;
        this.type = type;
        this.result = new HashMap<String, String>();
        this.data = new HashMap<String, String>();
        this.data.putAll(data);
        threadMap = new HashMap<String, LogcatThread>();

        // Every key the report can carry is present from the start with an empty value;
        // executeTask and the worker thread fill them in later.
        result.put("taskid", String.valueOf(taskID));
        result.put("event_id", CosSigUtil.getUUID());
        result.put("event_type", name);
        result.put("network_type", "");
        result.put("client_addr", "");
        result.put("type_filter", "");
        result.put("duration", "");
        result.put("threads_result", "");
        result.put("threads_status", "");
        result.put("exec_time", "");
        result.put("filename", "");
        result.put("filesize", "");
        result.put("client_path", "");
        result.put("server_path", "");
        result.put("upload_time", "");

        result.put("event_code", "");
        result.put("event_total_time", "");
    }

    /**
     * 创建日志采集线程
     * @return
     */
    private int initLogCatThread(){

        //格式为 type:filter，多个用分号相连
        String typeFullStr = data.get("type_filter");
        String typeStr = "";
        String filter = "";
        //判断type输入是否合法
        String[] strs = typeFullStr.split(";");

        // For example, "base:;system:ActivityManager;foo" makes a base thread with no filter and a
        // system thread filtered by ActivityManager, while foo fails valueOf and is logged.
        for (String str:strs) {
            String[] strings = str.split(":");
            typeStr = strings[0].trim();
            if(strings.length > 1){
                filter = strings[1].trim();
            }else {
                filter = "";
            }

            try{
                LogCatType catType = LogCatType.valueOf(typeStr);
                // A repeated type keeps the first filter it was given; later entries for the same
                // type are skipped.
                if(threadMap.containsKey(catType.getValue())){
                    LogUtil.i(tag, "type[" + catType.getValue() + "]已存在");
                    continue;
                }
                LogcatThread thread = new LogcatThread(filter,catType);
                // Daemon threads do not keep the JVM alive if the task is abandoned.
                thread.setDaemon(true);
                thread.setName("enq_log_"+catType.getValue()+"_thread");
                threadMap.put(catType.getValue(),thread);
            }catch (Exception e){
                LogUtil.e(tag, "日志类型["+str+"]不存在");
            }
        }

        // At least one valid type is required; otherwise the task fails as an invalid request.
        if(threadMap.size()<1){
            return ErrorCode.ERROR_PARAM_REQ_INVALID.getKey();
        }

        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * 运行logcat子线程
     * @return
     */
    private int startLogCatThread(){
        //创建线程
        if (countDownLatch != null) {
            countDownLatch = null;
        }
        // Sized to the number of collectors, so await returns true only after every one has
        // counted down.
        countDownLatch = new CountDownLatch(threadMap.size());

        long startTimeStamp = System.currentTimeMillis();
        try {

            // A Thread can be started only once, and stop() empties threadMap, so collectors are
            // never restarted from this map.
            for (LogcatThread logcatThread : threadMap.values()) {
                LogUtil.i(tag, "线程[" + logcatThread.getName() + "]启动");
                logcatThread.start();
            }

            // checkParamValid has clamped this to between 1 and 3600 seconds, so the wait lasts at
            // most one hour.
            long duration = Integer.parseInt(data.get("duration"));//获取日志采集时间
            // Returns true early if every collector ends first, for example because each reached
            // its size cap or failed.
            if (countDownLatch.await(duration, TimeUnit.SECONDS)) {
                //所有线程执行完毕
                LogUtil.w(tag, "所有子线程已停止");
            } else {
                //达到执行超时时间
                LogUtil.i(tag,"达到执行超时时间，主动停止子线程");
                // stop only interrupts the threads and clears the map, so the threads are joined
                // here to let them close their files before compression begins.
                List<LogcatThread> runningThreads = new ArrayList<>(threadMap.values());
                stop();
                for (LogcatThread runningThread : runningThreads) {
                    runningThread.join();
                }
            }
        } catch (InterruptedException e) {
            LogUtil.i(tag, "收到中断信号");
            stop();
        }

        //计算因为线程等待带来的耗时
        long processTime = System.currentTimeMillis() - startTimeStamp;
        // Wall-clock milliseconds spent starting the threads and waiting for them.
        result.put("exec_time", String.valueOf(processTime));

        // Returns success on every path, so the worker always goes on to upload.
        return ErrorCode.SUCCESS.getKey();
    };


    /**
     * 压缩文件操作
     * @return
     */
    private boolean zipFiles(){
        File srcFile = new File(logCatDirPath);
        File destFile = new File(logCatZipPath);
        // Both the task's log folder and the archive folder must already exist; executeTask
        // creates them.
        if (srcFile.exists() && destFile.exists()) {
            String destName = data.get("destName");
            // destName is appended directly to the archive folder path, for example "…/zipFiles/"
            // + "a.zip".
            String candidatePath = logCatZipPath + destName;
            // Rejects any destName that resolves outside the archive folder, such as one
            // containing "..".
            if (!isInsideDir(destFile, new File(candidatePath))) {
                LogUtil.e(tag, "压缩文件路径不合法: " + destName);
                return false;
            }
            zipFilePath = candidatePath;
            // The whole task log folder, holding one file per buffer, is compressed into one
            // archive.
            return FileUtil.compress(logCatDirPath, zipFilePath);
        }

        return false;
    }

    /**
     * Compares canonical paths by prefix. Adding a trailing separator first keeps a sibling such
     * as "zipFilesX" from matching "zipFiles". Any IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean checkParamValid() {
        if (data == null) {
            return false;
        }
        if (!(
                data.containsKey("authCode") && data.get("authCode") != null && data.get("authCode").length() >= 1 &&
                        data.containsKey("url") &&data.get("url") != null && data.get("url").length() >= 1  &&
                        data.containsKey("destName") &&data.get("destName") != null && data.get("destName").length() >= 1
        )) {
            return false;
        }


        if (!data.containsKey("method") || data.get("method") == null || data.get("method").length() < 1) {
            data.put("method", "tdm-binary");//默认用二进制传输
        }

        //格式为 type:filter，多个用分号相连
        if (!data.containsKey("type_filter") || data.get("type_filter") == null || data.get("type_filter").length() < 1) {
            data.put("type_filter", "base:");//默认获取base日志
        }

        if (!data.containsKey("duration") || data.get("duration") == null || data.get("duration").length() < 1) {
            data.put("duration", "3600");//默认获取一小时
        }

        if (!data.containsKey("max_size") || data.get("max_size") == null || data.get("max_size").length() < 1) {
            data.put("max_size",String.valueOf(maxFileSize));//默认最大采集1G日志
        }

        // Values outside 1 to 1024 are replaced: for example, 2048 or 0 both become 1024.
        long maxSize = Long.parseLong(data.get("max_size"));
        if(maxSize<1 || maxSize>maxFileSize){
            data.put("max_size",String.valueOf(maxFileSize));
        }

        // For example, a duration of 7200 or 0 becomes 3600 seconds.
        int duration = Integer.parseInt(data.get("duration"));
        if(duration >3600 || duration<1){
            data.put("duration",String.valueOf(3600));
        }

        if (!data.containsKey("sensitiveInfo") || data.get("sensitiveInfo") == null) {
            data.put("sensitiveInfo", "");//默认无敏感词
        }


        return true;
    }

    @Override
    public void executeTask() {
        long startTimeStamp = System.currentTimeMillis();
        LogUtil.i(tag,
                new StringBuilder("TaskId=").append(taskID).append(" Begin: msg=").append(dataForLog().toString())
                        .append(",startTimeStamp=").append(startTimeStamp)
                        .toString());

        try{
        	this.result.put("duration", data.get("duration"));
            this.result.put("type_filter", data.get("type_filter"));
            this.result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            this.result.put("client_addr", TransceiverManager.getInstance().localIp4);
            // Task types not in the release list stop here with a config error. The creation latch
            // is still null at this point, so the finally block skips its wait.
            if (!TransceiverManager.getInstance().getControlConfig().getReleaseTaskFuncList().contains(type)) {
                LogUtil.e(tag, "forbidden task type " + name);
                errorCode = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
                return;
            }

            String extSdDir = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext());
            // For example, task ID 42 gives "<extDir>/ENQSDK/logcat/42" for logs and
            // "<extDir>/ENQSDK/logcat/zipFiles/" for archives.
            logCatDirPath = extSdDir + logCatDir + taskID;
            logCatZipPath = extSdDir + logCatDir + "zipFiles/";
            boolean createDirRet = FileUtil.createDirs(logCatDirPath);
            if (!createDirRet) {
                LogUtil.e(tag, "创建任务日志文件夹失败: " + logCatDirPath);
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_SYSTEM_IO.getKey();
                return;
            }
            createDirRet = FileUtil.createDirs(logCatZipPath);
            if (!createDirRet) {
                LogUtil.e(tag, "创建任务日志压缩包文件夹失败: " + logCatZipPath);
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_SYSTEM_IO.getKey();
                return;
            }

            // Must come after logCatDirPath is set, because each LogcatThread fixes its file path
            // when it is constructed.
            errorCode = initLogCatThread();
            if (errorCode != ErrorCode.SUCCESS.getKey()) {
                status = TaskStatus.FAILED.getKey();
                LogUtil.i(tag, "执行失败");
                return;
            }

            //创建执行的主线程
            if (countDownLatchAfterCreateThread == null) {
                // Created before the worker starts any collector, so each collector's first
                // countDown lands on this latch.
                countDownLatchAfterCreateThread = new CountDownLatch(threadMap.size());
            }

            if(executeThread == null){
                // The worker runs collection, compression, upload and reporting in the background;
                // executeTask does not wait for it to finish.
                executeThread = new Thread(){
                    @Override
                    public void run() {
                        super.run();

                        //执行采集日志线程
                        errorCode = startLogCatThread();

                        if(errorCode == ErrorCode.SUCCESS.getKey()){
                            status = TaskStatus.DONE.getKey();
                            LogUtil.i(tag, "logcat线程执行完成");
                        }else{
                            status = TaskStatus.FAILED.getKey();
                            LogUtil.i(tag, "logcat线程执行失败");
                        }

                        //上传采集到的文件
                        errorCode = uploadFiles();
                        if(errorCode == ErrorCode.SUCCESS.getKey()){
                            status = TaskStatus.DONE.getKey();
                            LogUtil.i(tag, "logcat上传日志完成");

                            // filename is copied from the logPath entry of data.
                            result.put("filename",data.get("logPath"));
                            result.put("filesize",String.valueOf(FileUtil.getFileSize(zipFilePath)));
                            result.put("client_path",zipFilePath);
                            result.put("server_path",data.get("destName"));
                            result.put("upload_time", DateUtil.getCurrentTime(DateUtil.DatePattern.PATTERN2.getFormat()));
                        }else{
                            status = TaskStatus.FAILED.getKey();
                            LogUtil.i(tag, "logcat上传日志失败");
                        }

                        result.put("threads_status","done");
                        // Concatenates each collector's "type:done;" or "type:failed;" entry, in
                        // the order they finished.
                        result.put("threads_result",resultBuffer.toString());

                        //上报结果
                        reportResult();
                    }
                };

                executeThread.start();
            }

        }catch (Exception e){
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.i(tag, "TaskId=" + taskID + " Fail:" + e.toString());
        }finally {
            try {
                if (countDownLatchAfterCreateThread != null) {
                    // If every collector starts within 5 seconds, status and errorCode are set to
                    // success, replacing earlier values; the worker later overwrites them with the
                    // collection and upload outcome.
                    if (countDownLatchAfterCreateThread.await(5, TimeUnit.SECONDS)) {
                        //所有线程已创建
                        LogUtil.i(tag, "所有子线程已创建");
                        status = TaskStatus.DONE.getKey();
                        errorCode = ErrorCode.SUCCESS.getKey();
                        result.put("threads_status","created");
                    } else {
                        //达到等待超时时间
                        LogUtil.w(tag, "达到等待超时时间，可能创建子线程失败");
                        status = TaskStatus.FAILED.getKey();
                        errorCode = ErrorCode.ERROR_PROCESS_EXECUTE_TIMEOUT.getKey();
                        result.put("threads_status","failed");
                    }
                }
            } catch (InterruptedException e) {
                LogUtil.i(tag, "收到中断信号");
                stop();
            }

            LogUtil.i(tag, "TaskId=" + taskID + " End ");

            // event_total_time is the value returned by putTimestamp minus the start time taken
            // when the method began.
            long totaltime = LogAndStringUtil.putTimestamp(errorCode, "event_code", result);
            result.put("event_total_time",String.valueOf(totaltime - startTimeStamp));
        }

    }

    public void stop() {

        // Returns at once when no threads are registered, including on any call after the first,
        // since each call clears the map.
        if (threadMap.size() < 1) {
            return;
        }

        for(Thread logCatThread : threadMap.values()) {
            if (logCatThread != null) {
                logCatThread.interrupt();
            }
        }
        threadMap.clear();
    }

    /**
     * 上传采集到的日志文件
     * @return
     */
    public int uploadFiles(){

        //压缩文件
        if(!zipFiles()){
            LogUtil.e(tag, "生成压缩文件失败");
            return ErrorCode.ERROR_SYSTEM_IO.getKey();
        }

        //上传压缩文件
        String destName = data.get("destName");
        String authCode = data.get("authCode");
        String method = data.get("method");
        String url = data.get("url");
        // Returns the code from upload2Cos unchanged, so the worker's status follows the upload
        // result directly.
        int errorcode = ReportBase.getInstance().upload2Cos(zipFilePath, destName, url, authCode, method);
        return errorcode;
    }
}
