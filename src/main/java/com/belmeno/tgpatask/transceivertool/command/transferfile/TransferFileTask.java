/*
 * Carries out a remote file-transfer command: it turns a log path into a list of local files, then
 * either queues one sub-task per file or zips a single file and uploads it through ReportBase.
 * checkParamValid must run before executeTask, because it copies the task data into the private
 * *Param fields that executeTask reads and writes defaults back into data. When several files
 * match, the parent task only creates and queues copies of itself, each with its own auth code,
 * destination name and single-file path. Progress and outcome go into the result map, and the
 * finally block in executeTask always records event_code and event_total_time.
 */
package com.belmeno.tgpatask.transceivertool.command.transferfile;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * One instance is one command; fan-out sub-tasks are new instances of this same class with the
 * same name, taskID and scene.
 */
public class TransferFileTask extends TNetCommandTask
{
	/*
	 * data 格式：
	 * data:{
	 *	 "type":"log",
	 *	 "logPath":"/PB/BF/rrrr/yyyy",
	 *	 "authCode":"zzzzz",
	 *	 "authCodes":"xxxx;;yyyy;;zzzz",
	 * 	 "maxFileNum":"5",
	 *	 "maxFileSize":"102400",
	 *	 "destName":"xxxx.zip",
	 *	 "method":"tdm-binary",
	 *	 "sensitiveInfo":"{\"type\":\"gps\",\"content\":\"123456\"}",
	 *	 ...
	 *	 }
	 */
    private String logPathParam = "";
    private String authCodeParam = "";
    private String authCodesParam = "";
    private String urlParam = "";
    private String destNameParam = "";
    private String methodParam = "";
    /**
     * Stays 0 until checkParamValid runs; after that it is always between 1 and 10.
     */
    private int maxFileNumParam = 0;
    /**
     * After checkParamValid this is between 1 and 104857600 bytes, and it limits the raw size
     * before compression.
     */
    private long maxFileSizeParam = 0;
    /**
     * Optional and may be null, because checkParamValid reads it without a presence check; it is
     * only used to build sub-task destination names.
     */
    private String suffixParam = "";
    

    /**
     * The task data is copied into a fresh map, so later puts by checkParamValid do not change the
     * caller's map. Result keys are pre-filled with empty strings so every report field exists
     * even when the task stops early. Each instance, including each sub-task, gets its own
     * event_id UUID.
     */
    public TransferFileTask(String task_name, long task_id, String task_type, Map<String, String> task_data,String task_scene) {
    	name = task_name;
        taskScene = task_scene;
        taskID = task_id;
        type = task_type;
        result = new HashMap<>();
        data = new HashMap<>();
        data.putAll(task_data);

        result.put("taskScene", task_scene);
        result.put("taskid", String.valueOf(task_id));
        result.put("event_id", CosSigUtil.getUUID());
        result.put("event_type", name);
        result.put("network_type", "");
        result.put("client_addr", "");
        result.put("filename","");
        result.put("filesize","");
        result.put("client_path","");
        result.put("server_path","");
        result.put("upload_time","");
        result.put("event_code","");
        result.put("event_total_time", "");

    }

    /**
     * Rejects the path when the external files dir or the package name cannot be read, or when it
     * contains "..". An absolute path passes only if its directory part contains the package name:
     * "/sdcard/Android/data/com.a.b/files/x.log" passes for package com.a.b, "/sdcard/x.log"
     * fails, and "/x.log" fails because the directory part is empty. Relative paths pass because
     * executeTask later roots them under the external files dir.
     */
    private boolean checkFileGDPR(String filePath) {
        String appRoot = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext());
        String appPackageName = TransceiverManager.getInstance().getAppContext().getPackageName();
        if (null == appRoot || appRoot.length() == 0 || null == appPackageName || appPackageName.length() == 0) {
            return false;
        }
        if (filePath.contains("..")) {
            return false;
        }
        if (filePath.startsWith("/")) {
            if (filePath.substring(0, filePath.lastIndexOf("/")).contains(appPackageName)) {
                return true;
            } else {
                return false;

            }
        }
        return true;
    }
    /**
     * Each file is stored under its bare file name, and entries are written in list order. The
     * result is SUCCESS or the code for the exception type that stopped it.
     */
    private  int compressFile(ArrayList<UploadFileInfo> fileList, String dstFileName, int maxFileNumParam) {
        int compressErrCode = ErrorCode.SUCCESS.getKey();
        // Create an output stream for the file we want to create

        File outFile = new File(dstFileName);
        ZipOutputStream out = null;
        FileInputStream in = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(outFile));
            int nowFileNum = 0;
            for (UploadFileInfo fileInfo : fileList) {
                // Associate a file input stream for the current file
                in = new FileInputStream(fileInfo.fileHandle);
                // Add ZIP entry to output stream.
                out.putNextEntry(new ZipEntry(fileInfo.fileHandle.getName()));
                // Transfer bytes from the current file to the ZIP file
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                // Complete the entry
                in.close();
                in = null;
                // The count is checked after an entry is written, so at least one file is zipped
                // even if the limit is 0 or less; with limit 2 and five files, exactly the first
                // two are written.
                nowFileNum++;
                if (nowFileNum >= maxFileNumParam) {
                    break;
                }
            }
            // Complete the ZIP file
            out.close();
        }catch (FileNotFoundException e) {
            compressErrCode = ErrorCode.ERROR_SYSTEM_NO_FILE.getKey();
        }
        catch (IOException e) {
            compressErrCode = ErrorCode.ERROR_SYSTEM_IO.getKey();
        }
        finally {
                // Closes whatever is still open after a failure; on success out was already closed
                // inside the try and in is null.
                try {
                    if(out != null){
                        out.close();
                    }
                    if(in != null)
                        in.close();

                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
        }

        return compressErrCode;
    }

    //遍历获取文件列表，按时间倒序
    private ArrayList<UploadFileInfo> getFileListOrderByTimeDesc(String srcFilePath)
    {
        // Works in two modes. If the path exists, a file gives itself and a directory gives its
        // direct child files, not recursing. Otherwise the last path segment is treated as a
        // regular expression over file names in the parent directory.
        ArrayList<UploadFileInfo> uploadFileList = new ArrayList<>();

        // Drops one trailing slash so "/a/logs/" and "/a/logs" resolve the same and the regex
        // split below does not end with an empty segment.
        if(srcFilePath != null && srcFilePath.endsWith("/")){
            srcFilePath = srcFilePath.substring(0,srcFilePath.length()-1);
        }
        //根据srcFilePath生成文件列表
        //如果是文件直接添加
        if(FileUtil.checkFileExsits(srcFilePath)) {
            File src = new File(srcFilePath);
            if(src.isFile())
            {
                uploadFileList.add(new UploadFileInfo(src));
            }else if(src.isDirectory()){
                File[] files = src.listFiles();
            if (files == null) {
                return uploadFileList;
            }
                for (File f : files) {
                    if (f.isFile()) {
                        uploadFileList.add(new UploadFileInfo(f));
                    }
                }
            }
            //文件按时间倒序排序
            Collections.sort(uploadFileList);
            // Sorting uses UploadFileInfo's natural order, and reversing it puts the first files
            // that getFileSize and compressFile take at the front. Only the existing-path branch
            // is sorted; the regex branch keeps listFiles order.
            Collections.reverse(uploadFileList);
            return uploadFileList;
        }else {
            //appDir。。。。zzz*.log
            String[] splitStr = srcFilePath.split("/");

            // A path needs at least two non-empty-prefixed parts: "/a" splits into ["", "a"]
            // (length 2) and yields nothing, while "/a/b" gives ["", "a", "b"].
            if (splitStr.length < 3) {
                return uploadFileList;
            }
            //------------yyyy----------------- or  zzzz*.log
            Pattern fileRegex = null;
            // Example: "/data/logs/app.*\.log" uses the pattern "app.*\.log" with matches(), so
            // the whole file name must match, and it searches the directory "/data/logs".
            String regEx = splitStr[splitStr.length - 1];
            try {
                fileRegex = Pattern.compile(regEx);
            } catch (Exception e) {
                e.printStackTrace();
                return uploadFileList;
            }

            // Rebuilds the parent path from non-empty segments, so repeated slashes collapse and
            // the result always starts with "/".
            StringBuilder realRootDir = new StringBuilder();
            for (int i = 0; i < splitStr.length - 1; i++) {
                if (splitStr[i].length() > 0) {
                    realRootDir.append("/");
                    realRootDir.append(splitStr[i]);
                }
            }
            //--------------xxx--------------
            File src = new File(realRootDir.toString());
            //如果是文件直接添加，并跳过查找
            if (src.isFile()) {
                // If the parent itself is a file, it is taken as is and the name pattern is not
                // applied.
                uploadFileList.add(new UploadFileInfo(src));
            } else if (src.isDirectory()) {
                File[] files = src.listFiles();
                if (files == null) {
                    return uploadFileList;
                }
                for (File f : files) {
                    if (f.isFile() && fileRegex.matcher(f.getName()).matches()) {
                        uploadFileList.add(new UploadFileInfo(f));

                    }
                }

            }
            return uploadFileList;
        }
    }
    /**
     * Sums the sizes of the first maxFileNumParam entries, the same entries compressFile will zip.
     * Example: sizes 100, 200 and 300 with limit 2 give 300. A limit outside 1..10 returns 0,
     * which executeTask then rejects as too small.
     */
    private long getFileSize(ArrayList<UploadFileInfo> uploadFileList,int maxFileNumParam)
    {
        int nowFileNum =0;
        long fileSize =0;
        if(maxFileNumParam < 1 || maxFileNumParam > 10) {
            return fileSize;
        }
        for (UploadFileInfo fileInfo : uploadFileList) {
            if(nowFileNum >= maxFileNumParam) {
                break;
            }
            fileSize += fileInfo.fileSize;
            nowFileNum++;
        }
        return fileSize;
    }

    /**
     * Required non-empty keys are logPath, authCode, authCodes, url and destName; type only has to
     * be present. Missing optional values get defaults that are written back into data, so
     * sub-tasks built from a copy of data inherit them.
     */
    @Override
    public boolean checkParamValid()
    {
        if(null == data) {
            return false;
        }
        //type 为空
        if(!data.containsKey("type")) {
            return false;
        }
        //日志路径为空
        if( !data.containsKey("logPath") || null == data.get("logPath") || data.get("logPath").length() < 1){
            return false;
        }else{
            logPathParam = data.get("logPath");
        }
        //一次性授权码为空
        if(!data.containsKey("authCode") || null == data.get("authCode") || data.get("authCode").length() < 1){
            return false;
        }else{
            authCodeParam = data.get("authCode");
        }
        //多次性授权码为空
        if(!data.containsKey("authCodes") || null == data.get("authCodes") || data.get("authCodes").length() < 1){
            return false;
        }else{
            authCodesParam = data.get("authCodes");
        }
        //COS URL为空
        if(!data.containsKey("url") || null == data.get("url") || data.get("url").length() < 1){
            return false;
        }else{
            urlParam = data.get("url");
        }
        //destName为空
        if(!data.containsKey("destName") || null == data.get("destName") || data.get("destName").length() < 1){
            return false;
        }else{
            destNameParam = data.get("destName");
        }
        if(!data.containsKey("bucket") || null == data.get("bucket")||data.get("bucket").length() < 1 ){
            // A missing or empty bucket becomes "transceivertool"; it is not read here and is left
            // in data for whatever consumes the map.
            data.put("bucket", "transceivertool");
        }
        suffixParam = data.get("suffix");
        if(!data.containsKey("method") || null == data.get("method")||data.get("method").length() < 1 ){
            data.put("method", "tdm-binary");
        }
        methodParam = data.get("method");
        //maxFileNum 有效性检查
        int maxFileNumInt = 0;
        try {
            // A missing value makes parseInt(null) throw, which falls back to 10, as do
            // out-of-range values; "0" or "25" both become 10.
            maxFileNumInt = Integer.parseInt(data.get("maxFileNum"));
            if (maxFileNumInt < 1 || maxFileNumInt > 10){
                data.put("maxFileNum", String.valueOf(10));
                maxFileNumInt = 10;
            }
        } catch (Exception e) {
            data.put("maxFileNum", String.valueOf(10));
            maxFileNumInt = 10;
        }
        maxFileNumParam = maxFileNumInt;

        long maxFileSizeLong = 0;
        try {
            // The value is parsed as an int and then widened, so anything beyond int range throws
            // and takes the 104857600 default (100 * 1024 * 1024); for example "abc" becomes
            // 104857600.
            maxFileSizeLong = (long)Integer.parseInt(data.get("maxFileSize"));
            if (maxFileSizeLong < 1 || maxFileSizeLong > 104857600){
                data.put("maxFileSize", String.valueOf(104857600));
            maxFileSizeLong = 104857600L;
            }
        } catch (Exception e) {
            data.put("maxFileSize", String.valueOf(104857600));
        maxFileSizeLong = 104857600L;
        }
        maxFileSizeParam = maxFileSizeLong;
        if(!data.containsKey("sensitiveInfo") || null == data.get("sensitiveInfo")){
            data.put("sensitiveInfo", "");
        }

        return true;
    }

    @Override
    public void executeTask()
    {
        int compressErrCode;
        long startTimeStamp = System.currentTimeMillis();
        LogUtil.i(tag, "TaskId="+taskID+" Begin: msg="+dataForLog().toString() + ","+"startTimeStamp="+startTimeStamp);

        try {
            // The check runs on the raw parameter before any relative path is rooted under the
            // external files dir.
            if(!checkFileGDPR(logPathParam)){
                LogUtil.e(tag, "TaskId="+taskID+" Failed: checkFileGDPR fail");
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_PRIVATE_FILE.getKey();
                return ;
            }
            result.put("filename",data.get("logPath"));
            result.put("client_path", data.get("logPath"));
            result.put("server_path", data.get("destName"));
            result.put("network_type",TransceiverManager.getInstance().netaccesstype);
            result.put("client_addr",TransceiverManager.getInstance().localIp4);
            //检查任务类型是否已开放
            if(!(TransceiverManager.getInstance().getControlConfig().getReleaseTaskFuncList().contains(type))) {
                LogUtil.e(tag,"forbidden task type " + name);
                errorCode = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
                return ;
            }
            //-------------------------获取待处理的log路径下的文件列表---------------------------------------------
            String logPathNew = logPathParam;
            // A relative path is resolved against the app's external files dir, matching what
            // checkFileGDPR allowed.
            if(!logPathParam.startsWith("/")){
                logPathNew = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext()) + File.separator + logPathParam;
            }
            ArrayList<UploadFileInfo> uploadFileList = getFileListOrderByTimeDesc(logPathNew);
            if(uploadFileList.size() == 0)
            {
                LogUtil.e(tag,"TaskId="+taskID+" Failed: Get src filelist is empty");
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_SYSTEM_FILELIST_EMPTY.getKey();
                return ;
            }
            //--------------------------1.3 多个文件执行多次任务---------------------------------------------------
            if(uploadFileList.size() > 1)
            {
                String[] paramStrList = authCodesParam.split(";;");
                // The first ";;" piece is skipped and file i uses piece i+1, so at least
                // min(files, max) + 1 pieces are required. "x;;a;;b" serves two files but fails
                // for three files with a limit of 10.
                if((paramStrList.length -1) < Math.min(uploadFileList.size(), maxFileNumParam))
                {
                    LogUtil.e(tag,"TaskId="+taskID+" Failed: maxFileNum="+maxFileNumParam+",authcode.size="+paramStrList.length);
                    status = TaskStatus.FAILED.getKey();
                    errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                    return ;
                }
                int i = 0;
                while(i < uploadFileList.size()&& i < maxFileNumParam) {
                    //当前任务制造多个子任务
                    Map<String, String> tmpTaskData = new HashMap<>(data);
                    String tmpAuthCodeParam = paramStrList[i+1];

                    String tmpDestNameParam;
                    if(null != suffixParam && !suffixParam.isEmpty())
                    {
                        // With destName "log" and suffix ".zip", the sub-tasks upload as
                        // "log_1.zip", "log_2.zip" and so on; without a suffix they are "log_1",
                        // "log_2".
                        tmpDestNameParam = destNameParam+"_"+(i+1)+suffixParam;
                    }else{
                        tmpDestNameParam = destNameParam+"_"+(i+1);
                    }

                    // Each sub-task gets the path of exactly one file, so if that file still
                    // exists it resolves to a one-element list and takes the zip-and-upload path
                    // instead of fanning out again.
                    String tmpLogPathParam = uploadFileList.get(i).fileHandle.getPath();
                    tmpTaskData.put("authCode", tmpAuthCodeParam);
                    tmpTaskData.put("destName", tmpDestNameParam);
                    tmpTaskData.put("logPath", tmpLogPathParam);
                    TransferFileTask subTask = new TransferFileTask(this.name,this.taskID, "log", tmpTaskData, this.taskScene);

                    TransceiverManager.getInstance().addTaskList(1, subTask);
                    LogUtil.i(tag,"TaskId="+taskID+" add task: logPath="+tmpLogPathParam+",destName="+tmpDestNameParam);

                    i++;
                }
                status = TaskStatus.DONE.getKey();
                errorCode = ErrorCode.SUCCESS.getKey();
                return ;
            }
            // ---------------------------1.5 文件size获取------------------------------------------------------------
            long fileSizeTotal = getFileSize(uploadFileList,maxFileNumParam);

            result.put("filesize", String.valueOf(fileSizeTotal));
            //文件大小异常
            if(fileSizeTotal > maxFileSizeParam  || fileSizeTotal < 1) {
                LogUtil.e(tag, "TaskId=" + taskID + " Failed: Src fileSize is not ok: "+fileSizeTotal);
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_SYSTEM_FILE_SIZE.getKey();
                return ;
            }
            // -------------------------------压缩-----------------------------------------------------------------
            //构造压缩路径
            String dstName = null;
            // Zips go into <external files dir>/ENQSDK/zipfiles/, and the branches below avoid a
            // doubled slash when the dir already ends with "/".
            dstName = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext());
            if(null == dstName || dstName.length() == 0)
            {
                LogUtil.e(tag, "TaskId=" + taskID + " Failed: can not get exFileDir");
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_SYSTEM_IO.getKey();
                return ;
            }
            else{
                if (!dstName.endsWith("/"))
                {
                    dstName = dstName.concat("/ENQSDK/zipfiles/");
                }
                else
                {
                    dstName = dstName.concat("ENQSDK/zipfiles/");
                }
                //创建目录
                File zipDir = new File(dstName);
                if(!zipDir.exists()) {
                    LogUtil.v(tag, String.valueOf(zipDir.mkdirs()));
                }
                File zipFile = new File(zipDir, destNameParam);
                // Comparing canonical paths rejects a destName that leaves the zip directory, such
                // as "../x.zip" or an absolute-looking name, before anything is written.
                if (!zipFile.getCanonicalPath().startsWith(zipDir.getCanonicalPath() + File.separator)) {
                    LogUtil.e(tag, "TaskId=" + taskID + " Failed: invalid destName " + destNameParam);
                    status = TaskStatus.FAILED.getKey();
                    errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                    return ;
                }
                dstName = dstName.concat(destNameParam);
                compressErrCode = compressFile(uploadFileList,dstName,maxFileNumParam);
                // If compression fails, this specific code is replaced below by
                // ERROR_SYSTEM_COMPRESS.
                errorCode = compressErrCode;
            }
            long compressEndTime = System.currentTimeMillis();
            LogUtil.v(tag,String.valueOf(compressEndTime));
            if(errorCode == ErrorCode.SUCCESS.getKey() && FileUtil.checkFileExsits(dstName)){

                long fileSize = FileUtil.getFileSize(dstName);
                // The compressed file must be between 1 byte and 20971520 bytes (20 * 1024 * 1024)
                // to be uploaded.
                if (fileSize > 20971520L || fileSize < 1) {
                    LogUtil.e(tag, "TaskId=" + taskID + " Failed: compressed filesize is not ok: "+fileSize);
                    status = TaskStatus.FAILED.getKey();
                    errorCode = ErrorCode.ERROR_SYSTEM_FILE_SIZE.getKey();
                    return ;
                }
            }else{
                LogUtil.e(tag, "TaskId=" + taskID + " Failed: Compress zip file " + dstName);
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_SYSTEM_COMPRESS.getKey();
                return ;
            }
            //--------------------------------上传--------------------------------------------------------------------
            errorCode = ReportBase.getInstance().upload2Cos(dstName, destNameParam, urlParam, authCodeParam, methodParam);
            long endTimeStamp = System.currentTimeMillis();
            result.put("upload_time", String.valueOf(endTimeStamp-compressEndTime));
            if(errorCode == ErrorCode.SUCCESS.getKey()){
                status = TaskStatus.DONE.getKey();
            }else if(errorCode == ErrorCode.ERROR_HTTP_RESP_NULL.getKey()){
                status = TaskStatus.REDO.getKey();
                LogUtil.e(tag,"TaskId=" + taskID + " Fail:response is null(timeout) ");
            } else{
                status = TaskStatus.FAILED.getKey();
                LogUtil.e(tag,"TaskId=" + taskID + " Faild:cos server error(reporter invalid/auth fail/parse fail) ");
            }

        }catch(Exception ex)
        {
            // Any unexpected exception, including one from getCanonicalPath, marks the task FAILED
            // with the unknown-failure code.
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.i(tag, "TaskId=" + taskID + " Fail:" + ex.toString());

        }finally{
            {
                LogUtil.i(tag,"TaskId="+taskID+" End ");
                // Runs on every return, so event_code holds whatever errorCode was last set to,
                // even on early exits.
                result.put("event_code", String.valueOf(errorCode));
                long endTimeStamp = System.currentTimeMillis();
                result.put("event_total_time",String.valueOf(endTimeStamp-(long)startTimeStamp));
            }
        }
    }
}
