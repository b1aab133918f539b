package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.CustomPipeReq;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Local "log" task: zips the file or folder named by logPath (relative to the app's external files
 * dir, or absolute inside the app's own folders), asks /task/getfiletoken for an upload address
 * (cosHost, authCodes) and PUTs the zip there, then answers through the callback and a report.
 */
public class UploadFile implements ILocalTask {
    private String srcPath = "";

    @Override
    public int checkParam(HashMap<String, String> param) {
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e(ConfigConsts.LOG_TAG, "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        String logPath = param.get("logPath");
        if (logPath == null || logPath.length() < 1) {
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        Context ctx = TransceiverManager.getInstance().getAppContext();
        if (logPath.contains("..") || (logPath.startsWith("/") && !isInAppDir(ctx, logPath))) {
            return ErrorCode.ERROR_PRIVATE_FILE.getKey();
        }
        srcPath = logPath.startsWith("/") ? logPath
                : FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext()) + "/" + logPath;
        return FileUtil.checkFileExsits(srcPath) ? ErrorCode.SUCCESS.getKey() : ErrorCode.ERROR_SYSTEM_NO_FILE.getKey();
    }

    private static boolean isInAppDir(Context ctx, String path) {
        try {
            String p = new File(path).getCanonicalPath();
            File ex = ctx.getExternalFilesDir(null);
            File obb = ctx.getObbDir();
            String[] roots = {ctx.getApplicationInfo().dataDir, ex == null ? null : ex.getParent(), obb == null ? null : obb.getPath()};
            for (String r : roots) {
                if (r != null && p.startsWith(new File(r).getCanonicalPath() + "/")) {
                    return true;
                }
            }
        } catch (IOException e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "resolve path failed:" + e);
        }
        return false;
    }

    @Override
    public int exceuteLocalTask(final LocalTaskParam param, final String uuid, final VmpCallback callback) {
        int ret = checkParam(param.param);
        if (ret != ErrorCode.SUCCESS.getKey()) {
            return ret;
        }
        final String src = srcPath;
        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(new Runnable() {
            @Override
            public void run() {
                upload(param, uuid, callback, src);
            }
        });
        return ErrorCode.SUCCESS.getKey();
    }

    private static void upload(LocalTaskParam param, String uuid, VmpCallback callback, String src) {
        long start = System.currentTimeMillis();
        int code;
        String msg = "";
        JSONObject data = new JSONObject();
        String zipPath = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext())
                + "/TGPA/ENQ/logUpload/uploadLog_" + uuid + ".zip";
        try {
            boolean zipped;
            if (new File(src).isDirectory()) {
                zipped = FileUtil.compress(src, zipPath);
            } else {
                ArrayList<String> one = new ArrayList<>();
                one.add(src);
                zipped = FileUtil.compressMultiFiles(one, zipPath);
            }
            if (!zipped) {
                code = ErrorCode.ERROR_SYSTEM_COMPRESS.getKey();
                msg = "zip failed";
            } else {
                long size = FileUtil.getFileSize(zipPath);
                String md5 = CosSigUtil.getFileMD5(zipPath);
                data.put("filename", new File(zipPath).getName());
                data.put("filesize", size);
                data.put("md5", md5);
                HashMap<String, String> req = new HashMap<>(param.param);
                req.put("filename", new File(zipPath).getName());
                req.put("filesize", String.valueOf(size));
                req.put("md5", md5);
                HttpUtil http = new HttpUtil();
                String resp = http.post("https://" + TransceiverManager.getInstance().getBaseConfig().getHost()
                        + "/task/getfiletoken", new CustomPipeReq(req).generatePostParam());
                UploadTapdFile.TaskConfig token = new UploadTapdFile.TaskConfig();
                if (resp == null) {
                    code = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                    msg = "no response from remote svr";
                } else if (!token.parseJson(new JSONObject(resp)) || token.code != 0
                        || token.data.get("cosHost") == null || token.data.get("authCodes") == null) {
                    code = ErrorCode.ERROR_HTTP_RESP_INVALID.getKey();
                    msg = "invalid token response";
                } else {
                    int status = http.putFile(token.data.get("cosHost"), token.data.get("authCodes"), zipPath);
                    data.put("cosPath", token.data.get("cosHost"));
                    code = status == 200 ? ErrorCode.SUCCESS.getKey()
                            : status == 0 ? ErrorCode.ERROR_HTTP_RESP_NULL.getKey() : ErrorCode.ERROR_AUTH_COS.getKey();
                    msg = "upload status " + status;
                }
            }
        } catch (Exception e) {
            code = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            msg = e.toString();
        } finally {
            FileUtil.deleteFile(zipPath);
        }
        try {
            JSONObject api = new JSONObject();
            api.put("code", code);
            api.put("msg", msg);
            api.put("param", LocalTaskParam.generateJsonStr(param));
            api.put("data", data);
            api.put("cmd", param.cmd);
            JSONObject root = new JSONObject();
            root.put("localTaskApi", api);
            if (callback != null) {
                callback.notifySystemInfo(root.toString());
            }
            HashMap<String, String> report = new HashMap<>();
            report.put("type", param.type);
            report.put("cmd", param.cmd);
            report.put("name", param.name);
            report.put("param", LocalTaskParam.generateJsonStr(param));
            report.put("taskUuid", uuid);
            report.put("invokeCode", "");
            report.put("executeCode", String.valueOf(code));
            report.put("executeTime", String.valueOf(System.currentTimeMillis() - start));
            report.put("executeResult", data.toString());
            ReportBase.report("localTaskApi", report);
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "upload callback failed:" + e);
        }
    }
}
