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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One upload of a log_v2 task: the files TransferFileV2Task picked for one auth code. Several files
 * are zipped into ENQSDK/zipfiles/<destName>; a single file is sent as it is (these are the ones
 * too big to compress). The upload goes to url/destName with authCode.
 */
public class TransferFileV2SubTask extends TNetCommandTask {
    private final ArrayList<UploadFileInfo> fileList;

    public TransferFileV2SubTask(String name, long taskID, String type, Map<String, String> data, String taskScene,
                                 ArrayList<UploadFileInfo> fileList) {
        this.name = name;
        this.taskID = taskID;
        this.type = type;
        this.taskScene = taskScene;
        this.fileList = new ArrayList<>(fileList);
        this.data = new HashMap<>(data);
        this.result = new HashMap<>();
        result.put("taskScene", taskScene);
        result.put("taskid", String.valueOf(taskID));
        result.put("event_id", CosSigUtil.getUUID());
        result.put("event_type", name);
        result.put("network_type", TransceiverManager.getInstance().netaccesstype);
        result.put("client_addr", TransceiverManager.getInstance().localIp4);
        result.put("filename", UploadFileInfo.getAllFileName(fileList));
        result.put("filesize", "");
        result.put("client_path", data.get("logPath"));
        result.put("server_path", data.get("destName"));
        result.put("upload_time", "");
    }

    @Override
    public boolean checkParamValid() {
        for (String key : new String[]{"authCode", "url", "destName"}) {
            if (data.get(key) == null || data.get(key).length() < 1) {
                return false;
            }
        }
        return !fileList.isEmpty();
    }

    @Override
    public void executeTask() {
        long start = System.currentTimeMillis();
        try {
            String path;
            if (fileList.size() == 1 && fileList.get(0).fileHandle.length() > 80L * 1024 * 1024) {
                path = fileList.get(0).fileHandle.getPath();
            } else {
                File zipDir = new File(FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext()), "ENQSDK/zipfiles");
                File zip = new File(zipDir, data.get("destName"));
                if (!zip.getCanonicalPath().startsWith(zipDir.getCanonicalPath() + File.separator)) {
                    status = TaskStatus.FAILED.getKey();
                    errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                    return;
                }
                ArrayList<String> paths = new ArrayList<>();
                for (UploadFileInfo info : fileList) {
                    paths.add(info.fileHandle.getPath());
                }
                if (!FileUtil.compressMultiFiles(paths, zip.getPath())) {
                    status = TaskStatus.FAILED.getKey();
                    errorCode = ErrorCode.ERROR_SYSTEM_COMPRESS.getKey();
                    return;
                }
                path = zip.getPath();
            }
            result.put("filesize", String.valueOf(FileUtil.getFileSize(path)));
            long uploadStart = System.currentTimeMillis();
            errorCode = ReportBase.getInstance().upload2Cos(path, data.get("destName"), data.get("url"),
                    data.get("authCode"), data.containsKey("method") ? data.get("method") : "tdm-binary");
            result.put("upload_time", String.valueOf(System.currentTimeMillis() - uploadStart));
            if (errorCode == ErrorCode.SUCCESS.getKey()) {
                status = TaskStatus.DONE.getKey();
            } else if (errorCode == ErrorCode.ERROR_HTTP_RESP_NULL.getKey()) {
                status = TaskStatus.REDO.getKey();
            } else {
                status = TaskStatus.FAILED.getKey();
            }
        } catch (Exception e) {
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.e(tag, "TaskId=" + taskID + " Fail:" + e);
        } finally {
            result.put("event_code", String.valueOf(errorCode));
            result.put("event_total_time", String.valueOf(System.currentTimeMillis() - start));
        }
    }
}
