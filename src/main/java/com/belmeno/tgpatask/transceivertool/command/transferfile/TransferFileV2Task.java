package com.belmeno.tgpatask.transceivertool.command.transferfile;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 上传文件或文件夹，按文件大小和数量拆分为子任务
 * 参数：logPath（需要上传的文件或者文件夹路径）、type（请求参数中的type）、startTime（上传文件的起始时间戳）、endTime（上传文件的终止时间戳）、maxFileNum（上传文件数的最大限制）
 */
public class TransferFileV2Task extends TNetCommandTask {
    private static final int DEFAUT_TASK_FILE_MAX_NUM = 20;
    private static final int DEFAUT_TOTAL_FILE_MAX_NUM = 100;
    private static final long DEFAULT_FILE_MODIFY_TIME_INTERVAL = 7 * 24 * 60 * 60 * 1000;
    private static final long DEFAULT_FILE_NOT_COMPRESS_MAX_SIZE = 80 * 1024 * 1024;

    private String urlParam = "";
    private String logPathParam = "";
    private String authCodesParam = "";
    private String destNameParam = "";
    private String suffixParam = "";
    private long startTimeParam = 0;
    private long endTimeParam = 0;
    private int maxFileNumParam = 0;

    public TransferFileV2Task(String name, long taskID, String type, Map<String, String> msg, String taskScene) {
        this.name = name;
        this.taskScene = taskScene;
        this.taskID = taskID;
        this.type = type;
        this.result = new HashMap<>();
        this.data = new HashMap<>();
        data.putAll(msg);
        result.put("taskScene", taskScene);
        result.put("taskid", String.valueOf(taskID));
        result.put("event_id", CosSigUtil.getUUID());
        result.put("event_type", name);
        result.put("network_type", "");
        result.put("client_addr", "");
        result.put("filename","");
        result.put("filesize","");
        result.put("client_path", "");
        result.put("server_path", "");
        result.put("upload_time", "");
        result.put("event_code", "");
        result.put("event_total_time", "");
    }

    private ErrorCode prepare() {
        if (!TransceiverManager.getInstance().getControlConfig().getReleaseTaskFuncList().contains(type)) {
            LogUtil.e(tag, "forbidden task type " +  type);
            return ErrorCode.ERROR_CONFIG_FUNC_CLOSE;
        }

        // GDPR检查 不允许包含 ..，以/开始时需带有包名，其他均允许
        if (!checkFileGDPR(logPathParam)) {
            LogUtil.debug("TaskId=%d Failed: checkFileGDPR fail", taskID);
            return ErrorCode.ERROR_PRIVATE_FILE;
        }

        result.put("filename",data.get("logPath"));
        result.put("client_path", data.get("logPath"));
        result.put("server_path", data.get("destName"));
        result.put("network_type", TransceiverManager.getInstance().netaccesstype);
        result.put("client_addr", TransceiverManager.getInstance().localIp4);

        return ErrorCode.SUCCESS;
    }

    private boolean checkFileGDPR(String logPath) {
        String dir = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext());
        String packageName = TransceiverManager.getInstance().getAppContext().getPackageName();
        if (dir == null || dir.length() == 0 || packageName == null || packageName.length() == 0) {
            return false;
        }
        for (String logPathItem : logPath.split(";")) {
            if (logPathItem == null || logPathItem.trim().isEmpty()) {
                continue;
            }
            String normalizedItem = logPathItem.replace("\\", "/");
            if (normalizedItem.contains("..")) {
                return false;
            } else if (normalizedItem.startsWith("/") && !containsPathSegment(normalizedItem, packageName)) {
                return false;
            }
        }

        return true;
    }

    private boolean containsPathSegment(String path, String segment) {
        for (String pathSegment : path.split("/")) {
            if (pathSegment.equals(segment)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean checkParamValid() {
        if (this.data == null) {
            return false;
        }

        // request里面固定字段判断
        if (!this.data.containsKey("type")) {
            return false;
        }

        String logPaths;
        if (!this.data.containsKey("logPath") || this.data.get("logPath") == null) {
            return false;
        } else if (this.data.get("logPath").length() < 1) {
            return false;
        } else {
            logPaths = this.data.get("logPath");
        }

        // 此处考虑上传多个不同路径下的各自不同文件
        boolean isFirst = true;
        String[] logPathArray = logPaths.split(";");
        StringBuilder logPathBuilder = new StringBuilder();
        String prefixDir = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext());
        String fileSeparator = File.separator;
        for (String logPathItem : logPathArray) {
            if (logPathItem == null || logPathItem.trim().isEmpty()) {
                continue;
            }
            if (!isFirst) {
                logPathBuilder.append(";");
            }
            if (logPathItem.startsWith("/")) {
                logPathBuilder.append(logPathItem);
            } else {
                logPathBuilder.append(prefixDir);
                logPathBuilder.append(fileSeparator);
                logPathBuilder.append(logPathItem);
            }
            isFirst = false;
        }

        logPathParam = logPathBuilder.toString();

        long currentTime = System.currentTimeMillis();
        try {
            if (this.data.containsKey("endTime")) {
                long endTime = Long.parseLong(this.data.get("endTime"));
                if (endTime > currentTime) {
                    endTimeParam = currentTime;
                } else {
                    endTimeParam = endTime;
                }
            } else {
                endTimeParam = currentTime;
            }

            if (this.data.containsKey("startTime")) {
                long startTime = Long.parseLong(this.data.get("startTime"));
                if (startTime >= endTimeParam) {
                    startTimeParam = endTimeParam - DEFAULT_FILE_MODIFY_TIME_INTERVAL;
                } else {
                    startTimeParam = startTime;
                }
            } else {
                startTimeParam = endTimeParam - DEFAULT_FILE_MODIFY_TIME_INTERVAL;
            }
        } catch (Exception exception) {
            LogUtil.debug("parse start/end time exception!");
            return false;
        }

        try {
            int maxFileNum = Integer.parseInt(this.data.get("maxFileNum"));
            if (maxFileNum < 1) {
                this.data.put("maxFileNum", String.valueOf(10));
                maxFileNumParam = 10;
            } else if (maxFileNum >= DEFAUT_TOTAL_FILE_MAX_NUM) {
                this.data.put("maxFileNum", String.valueOf(DEFAUT_TOTAL_FILE_MAX_NUM));
                maxFileNumParam = DEFAUT_TOTAL_FILE_MAX_NUM;
            } else {
                this.data.put("maxFileNum", String.valueOf(maxFileNum));
                maxFileNumParam = maxFileNum;
            }
        } catch (Exception exception) {
            this.data.put("maxFileNum", String.valueOf(10));
            maxFileNumParam = 10;
        }

        // 上传所需字段判断
        if (!this.data.containsKey("authCodes") || this.data.get("authCodes") == null) {
            return false;
        } else if (this.data.get("authCodes").length() < 1) {
            return false;
        }
        authCodesParam = this.data.get("authCodes");

        if (!this.data.containsKey("url") || this.data.get("url") == null) {
            return false;
        } else if (this.data.get("url").length() < 1) {
            return false;
        }
        urlParam = this.data.get("url");

        if (!this.data.containsKey("destName") || this.data.get("destName") == null) {
            return false;
        } else if (this.data.get("destName").length() < 1) {
            return false;
        }
        destNameParam = this.data.get("destName");

        suffixParam = this.data.get("suffix");

        if (!this.data.containsKey("bucket") || this.data.get("bucket") == null) {
            this.data.put("bucket", "transceivertool");
        } else if (this.data.get("bucket").length() < 1) {
            this.data.put("bucket", "transceivertool");
        }
        if (!this.data.containsKey("sensitiveInfo") || this.data.get("sensitiveInfo") == null) {
            this.data.put("sensitiveInfo", "");
        }

        return true;
    }

    @Override
    public void executeTask() {
        long startTimeStamp = System.currentTimeMillis();
        try {
            LogUtil.i(tag, "TaskId=" + taskID + " Begin: msg=" + dataForLog().toString() + ",startTimeStamp=" + startTimeStamp);
            ErrorCode prepareErrorCode = prepare();
            if (prepareErrorCode != ErrorCode.SUCCESS) {
                status = TaskStatus.FAILED.getKey();
                errorCode = prepareErrorCode.getKey();
                return;
            }

            // 按照规则分配文件列表
            ArrayList<UploadFileInfo> fileList = getUploadFileList(logPathParam, startTimeParam, endTimeParam);
            if (fileList.size() == 0) {
                LogUtil.debug("TaskId=%d Failed: Get src filelist is empty", taskID);
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_SYSTEM_FILELIST_EMPTY.getKey();
                return;
            } else if (fileList.size() > DEFAUT_TOTAL_FILE_MAX_NUM) {
                LogUtil.debug("TaskId=%d Failed: Get src filelist is too large, more then " + DEFAUT_TOTAL_FILE_MAX_NUM + ".", taskID);
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_SYSTEM_FILE_SIZE.getKey();
                return;
            }

            //文件时间降序排列
            Collections.sort(fileList, new Comparator<UploadFileInfo>() {
                @Override
                public int compare(UploadFileInfo o1, UploadFileInfo o2) {
                    return Long.compare(o2.modifyTime, o1.modifyTime);
                }
            });

            if (fileList.size() > maxFileNumParam) {
                List<UploadFileInfo> newFileList = fileList.subList(maxFileNumParam, fileList.size());
                newFileList.clear();
            }

            LogUtil.debug("TaskId=%d, all file name: %s.", taskID, UploadFileInfo.getAllFileName(fileList));

            long fileSizeSum = 0;
            Math.max(getAllFileSize(fileList) / 10, DEFAULT_FILE_NOT_COMPRESS_MAX_SIZE);
            String[] authCodesSplited = authCodesParam.split(";;");
            ArrayList<UploadFileInfo> tmpFileList = null;
            int authCodeIndex = 1;
            String tmpCreateTaskdestName;
            for (int fileIndex = 0; fileIndex < fileList.size(); fileIndex++) {
                if (authCodeIndex > (authCodesSplited.length - 1)) {
                    break;
                }
                if (tmpFileList == null) {
                    tmpFileList = new ArrayList<>();
                    fileSizeSum = 0;
                }

                UploadFileInfo fileItem = fileList.get(fileIndex);
                long tmpFileSize = fileItem.fileSize;
                String tmpAuthCode = authCodesSplited[authCodeIndex];
                if (tmpFileSize > DEFAULT_FILE_NOT_COMPRESS_MAX_SIZE) {
                    ArrayList<UploadFileInfo> singleFileList = new ArrayList<>();
                    singleFileList.add(fileItem);
                    if (suffixParam != null && !suffixParam.isEmpty()) {
                        tmpCreateTaskdestName = String.format(Locale.ENGLISH, "%s_%d", this.destNameParam, authCodeIndex) + suffixParam;
                    } else {
                        tmpCreateTaskdestName = String.format(Locale.ENGLISH, "%s_%d", this.destNameParam, authCodeIndex);
                    }
                    String tmpLogPath = fileItem.fileHandle.getPath();
                    HashMap<String, String> tmpCreateTaskData = new HashMap<>(this.data);
                    tmpCreateTaskData.put("authCode", tmpAuthCode);
                    tmpCreateTaskData.put("destName", tmpCreateTaskdestName);
                    tmpCreateTaskData.put("logPath", tmpLogPath);

                    TransceiverManager.getInstance().addTaskList(-1, new TransferFileV2SubTask(name, taskID, "log", tmpCreateTaskData, taskScene, singleFileList));
                    LogUtil.debug("TaskId=%d add task: logPath=%s,destName=%s", taskID, tmpLogPath, tmpCreateTaskdestName);
                    ++authCodeIndex;
                    continue;
                }

                fileSizeSum += tmpFileSize;
                tmpFileList.add(fileItem);
                // 每份上传文件总大小不超过80M；每个任务上传的文件不超过20个
                if (fileSizeSum > DEFAULT_FILE_NOT_COMPRESS_MAX_SIZE || tmpFileList.size() >= DEFAUT_TASK_FILE_MAX_NUM) {
                    if (suffixParam != null && !suffixParam.isEmpty()) {
                        tmpCreateTaskdestName = String.format(Locale.ENGLISH, "%s_%d", this.destNameParam, authCodeIndex) + suffixParam;
                    } else {
                        tmpCreateTaskdestName = String.format(Locale.ENGLISH, "%s_%d", this.destNameParam, authCodeIndex);
                    }
                    String tmpLogPath = this.logPathParam;
                    HashMap<String, String> tmpCreateTaskData = new HashMap<>(this.data);
                    tmpCreateTaskData.put("authCode", tmpAuthCode);
                    tmpCreateTaskData.put("destName", tmpCreateTaskdestName);
                    tmpCreateTaskData.put("logPath", tmpLogPath);

                    TransceiverManager.getInstance().addTaskList(-1, new TransferFileV2SubTask(name, taskID, "log", tmpCreateTaskData, taskScene, tmpFileList));
                    LogUtil.debug("TaskId=%d add task: logPath=%s,destName=%s", taskID, tmpLogPath, tmpCreateTaskdestName);
                    ++authCodeIndex;
                    tmpFileList = null;
                }
            }

            if (tmpFileList != null)
            {
                if (tmpFileList.size() > 0 && authCodeIndex < authCodesSplited.length) {
                    if (suffixParam != null && !suffixParam.isEmpty()) {
                        tmpCreateTaskdestName = String.format(Locale.ENGLISH, "%s_%d", this.destNameParam, authCodeIndex) + suffixParam;
                    } else {
                        tmpCreateTaskdestName = String.format(Locale.ENGLISH, "%s_%d", this.destNameParam, authCodeIndex);
                    }
                    String tmpLogPath = this.logPathParam;
                    String tmpAuthCode = authCodesSplited[authCodeIndex];
                    HashMap<String, String> tmpCreateTaskData = new HashMap<>(this.data);
                    tmpCreateTaskData.put("authCode", tmpAuthCode);
                    tmpCreateTaskData.put("destName", tmpCreateTaskdestName);
                    tmpCreateTaskData.put("logPath", tmpLogPath);
                    TransceiverManager.getInstance().addTaskList(-1, new TransferFileV2SubTask(name, taskID, "log", tmpCreateTaskData, taskScene, tmpFileList));
                    LogUtil.debug("TaskId=%d add task: logPath=%s,destName=%s", taskID, tmpLogPath, tmpCreateTaskdestName);
                }
            }

            status = TaskStatus.DONE.getKey();
            errorCode = ErrorCode.SUCCESS.getKey();
        } catch (Exception e) {
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.debug("TaskId=%d Fail:%s", taskID, e.toString());
            return;
        } finally {
            long endTimeStamp = System.currentTimeMillis();
            LogUtil.debug("TaskId=%d End, total time: %d", taskID, endTimeStamp - startTimeStamp);

            result.put("event_code", String.valueOf(errorCode));
            result.put("event_total_time", String.valueOf(endTimeStamp-startTimeStamp));
        }
    }

    /** 
     * Get file list based Pattern
     */
    private ArrayList<UploadFileInfo> getFileList(File file, Pattern p, long startTime, long endTime) {
        ArrayList<UploadFileInfo> resultFileList = new ArrayList<>();
        if (file == null || !file.isDirectory()) {
            return resultFileList;
        }

        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            return resultFileList;
        }

        for (File tmpFile : files) {
            if (!tmpFile.isFile()) {
                continue;
            }

            if (!checkFileModifyTime(tmpFile, startTime, endTime)) {
                continue;
            }

            if (p == null) {
                resultFileList.add(new UploadFileInfo(tmpFile));
            } else {
                if (p.matcher(tmpFile.getName()).matches()) {
                    resultFileList.add(new UploadFileInfo(tmpFile));
                }
            }
        }

        return resultFileList;
    }

    /**
     * Get needed Upload File List, will param check
     */
    private ArrayList<UploadFileInfo> getUploadFileList(String logPath, long startTime, long endTime) {
        ArrayList<UploadFileInfo> resultFileList = new ArrayList<>();
        if (logPath == null || logPath.isEmpty()) {
            return resultFileList;
        }

        String[] logPathsSplited = logPath.split(";");
        for (String logPathItem : logPathsSplited) {
            // 1、file param check
            if (logPathItem == null || logPathItem.trim().isEmpty()) {
                continue;
            }

            // 将logPath中的\\全部替换为/；并判断logPath是否为文件或者文件夹；
            logPathItem = logPathItem.replace("\\", "/");
            if (logPathItem.endsWith("/")) {
                logPathItem = logPathItem.substring(0, logPathItem.length()-1);
            }

            if (FileUtil.checkFileExsits(logPathItem)) { // 若存在此文件
                resultFileList.addAll(getFileList(logPathItem, startTime, endTime));
            } else {
                int pathIndex = logPathItem.lastIndexOf("/");
                String dir = logPathItem.substring(0, pathIndex);
                String filePattern = logPathItem.substring(pathIndex + 1).
                        replace(".", "\\.")
                        .replace("*", ".*").replace("?", ".");
                if (FileUtil.checkDirExsits(dir)) {
                    try {
                        Pattern p = Pattern.compile(filePattern);
                        resultFileList.addAll(getFileList(new File(dir), p, startTime, endTime));
                    } catch (Exception e) {
                        LogUtil.d(tag, "Pattern compilation failed for: " + filePattern);
                    }
                }
            }
        }

        return resultFileList;
    }

    /**
     * Get file list based Path
     */
    private ArrayList<UploadFileInfo> getFileList(String pathItem, long startTime, long endTime) {
        ArrayList<UploadFileInfo> uploadFileList = new ArrayList<>();
        File logFile = new File(pathItem);
        boolean isLogFile = logFile.isFile();
        if (isLogFile) {
            if (checkFileModifyTime(logFile, startTime, endTime)) {
                uploadFileList.add(new UploadFileInfo(logFile));
            }

            return uploadFileList;
        }

        boolean isLogFolder = logFile.isDirectory();
        if (isLogFolder) {
            return getFileList(logFile, null, startTime, endTime);
        } else {
            return uploadFileList;
        }
    }

    /**
     * Get src file modify time between startTime and endTime
     */
    private boolean checkFileModifyTime(File file, long startTime, long endTime) {
        if (file == null) {
            return false;
        }

        long fileLastModifyTime = file.lastModified();
        if (fileLastModifyTime < startTime || fileLastModifyTime > endTime) {
            return false;
        }

        return true;
    }

    /**
     * get all file size from filelist
     */
    private long getAllFileSize(ArrayList<UploadFileInfo> fileList) {
        long totalFileSize = 0;
        for (UploadFileInfo fileInfo: fileList) {
            totalFileSize += fileInfo.fileSize;
        }

        return totalFileSize;
    }
}
