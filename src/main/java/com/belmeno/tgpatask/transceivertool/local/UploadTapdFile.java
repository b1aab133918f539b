/*
 * Collects a tester's log, photo and video files, zips each group, asks the remote server for an
 * upload host and auth codes for each zip, and uploads the zips with HTTP PUT. exceuteLocalTask
 * validates the parameters and the file paths on the caller's thread, then hands the existing
 * paths to an AsyncTask on the cached thread pool and returns at once. AsyncTask.run prepares the
 * upload directory, then uploads logs (required), photos and videos (optional) in that order.
 * Throughout, it fills reportData and one LocalTaskResult. At the end it always reports the
 * outcome to the game callback and to the cloud reporting path.
 */
package com.belmeno.tgpatask.transceivertool.local;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local task that stores the existing file paths found during validation in three instance lists,
 * which exceuteLocalTask then passes to AsyncTask.
 */
public class UploadTapdFile implements ILocalTask {
    /**
     * Filled by checkParamPro with log paths that exist on disk. AsyncTask receives this same list
     * object, not a copy.
     */
    private ArrayList<String> mExistLogFileList = new ArrayList<>();
    private ArrayList<String> mExistPhotoFileList = new ArrayList<>();
    private ArrayList<String> mExistVideoFileList = new ArrayList<>();

    /**
     * Checks only that the manager has an app context and that the seven keys are present. A key
     * mapped to null counts as missing, because get returns null either way; empty string values
     * pass.
     */
    @Override
    public int checkParam(HashMap<String, String> param) {
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e(ConfigConsts.LOG_TAG, "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        // These same map entries are later copied into every token request by tryGetCosInfo, so
        // they travel to the server as request fields.
        if (param.get("apkVersion") == null ||
            param.get("resVersion") == null ||
            param.get("pipelineName") == null ||
            param.get("buildID") == null ||
            param.get("testerName") == null ||
            param.get("testerAccount") == null ||
            param.get("openID") == null) {
            LogUtil.e(ConfigConsts.LOG_TAG, "param field is not all matched! ple check!");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Filters the path lists down to files that exist, appending them to the instance lists. Only
     * the log group can fail the check: if no log path is given, or none of them exists, it
     * returns an error. Photo and video groups are optional and only logged when missing or empty.
     * Example: logPath ["a.log", "b.log"] with only b.log on disk puts b.log in mExistLogFileList
     * and returns SUCCESS.
     */
    public int checkParamPro(HashMap<String, ArrayList<String>> paramArrayList) {
        String filePath;

        // logPath is necessary, other 2 param is optional
        ArrayList<String> logPathList = paramArrayList.get("logPath");
        if (logPathList == null || logPathList.size() <= 0) {
            LogUtil.e(ConfigConsts.LOG_TAG, "logPath field was not found or empty!");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        boolean isExisted = false;
        for (int i = 0; i < logPathList.size(); i++) {
            filePath = logPathList.get(i);
            isExisted = FileUtil.checkFileExsits(filePath);
            if (isExisted) {
                mExistLogFileList.add(filePath);
            } else {
                LogUtil.w(ConfigConsts.LOG_TAG, "src log file is not existed, filePath: " + filePath);
            }
        }
        if (mExistLogFileList.size() <= 0) {
            LogUtil.e(ConfigConsts.LOG_TAG, "no log file is existed!");
            return ErrorCode.ERROR_SYSTEM_NO_FILE.getKey();
        }

        ArrayList<String> photoPathList = paramArrayList.get("photoPath");
        if (photoPathList != null && photoPathList.size() > 0) {
            for (int i = 0; i < photoPathList.size(); i++) {
                filePath = photoPathList.get(i);
                isExisted = FileUtil.checkFileExsits(filePath);
                if (isExisted) {
                    mExistPhotoFileList.add(filePath);
                } else {
                    LogUtil.w(ConfigConsts.LOG_TAG, "src photo file is not existed, filePath: " + filePath);
                }
            }
        } else {
            LogUtil.w(ConfigConsts.LOG_TAG, "photoPath field was not found or empty!");
        }
        // Logged at error level but not returned. An empty photo list just makes run skip the
        // photo upload.
        if (mExistPhotoFileList.size() <= 0) {
            LogUtil.e(ConfigConsts.LOG_TAG, "no photo file is existed!");
        }

        ArrayList<String> videoPathList = paramArrayList.get("videoPath");
        if (videoPathList != null && videoPathList.size() > 0) {
            for (int i = 0; i < videoPathList.size(); i++) {
                filePath = videoPathList.get(i);
                isExisted = FileUtil.checkFileExsits(filePath);
                if (isExisted) {
                    mExistVideoFileList.add(filePath);
                } else {
                    LogUtil.w(ConfigConsts.LOG_TAG, "src video file is not existed, filePath: " + filePath);
                }
            }
        } else {
            LogUtil.w(ConfigConsts.LOG_TAG, "videoPath field was not found or is empty!");
        }
        // Same as photos: an empty video list is allowed and only skips the video stage later.
        if (mExistVideoFileList.size() <= 0) {
            LogUtil.e(ConfigConsts.LOG_TAG, "no video file is existed!");
        }

        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Returns SUCCESS as soon as the task is queued, so the caller's return code covers validation
     * only. The upload outcome reaches the caller only through customPipeCallback and the cloud
     * report.
     */
    @Override
    public int exceuteLocalTask(LocalTaskParam localParam, String uuid, VmpCallback customPipeCallback) {
        int checkResult = checkParam(localParam.param);
        if (checkResult != ErrorCode.SUCCESS.getKey()) {
            return checkResult;
        }
        checkResult = checkParamPro(localParam.paramArrayList);
        if (checkResult != ErrorCode.SUCCESS.getKey()) {
            return checkResult;
        }

        String urlPath = "https://" + TransceiverManager.getInstance().getBaseConfig().getHost() + "/task/getfiletoken";
        AsyncTask task = new AsyncTask(urlPath, localParam, uuid, customPipeCallback,
                mExistLogFileList, mExistPhotoFileList, mExistVideoFileList);
        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(task);
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Runnable that does all network and file work off the calling thread. One instance handles
     * one task uuid, and its fields are touched only from run and the methods it calls.
     */
    public static class AsyncTask implements Runnable {
        private static final String TAPD_UPLOAD_DIR = "TGPA/ENQ/tapdUpload";

        private LocalTaskParam localParam;
        private String uuid;
        private VmpCallback customPipeCallback;

        private String urlPath;
        /**
         * Overall result read by both reporters in run's finally block. Each path through run
         * assigns it, and the helper methods may also set it on intermediate failures.
         */
        private LocalTaskResult taskExecuteResult;
        /**
         * Stays 0 until run's finally block stores the elapsed milliseconds measured with
         * System.currentTimeMillis.
         */
        private long taskExecuteTime = 0;
        /**
         * Every file and zip key is pre-set to an empty string, so the cloud report carries the
         * full key set even when a stage is skipped or fails early. The *ZipCosPath keys are not
         * pre-set and appear only once cos info for that zip is obtained.
         */
        private HashMap<String, String> reportData = new HashMap<String, String>() {
            {
                this.put("exsitLogFiles", "");
                this.put("logZipName", "");
                this.put("logZipSize", "");
                this.put("logZipMD5", "");

                this.put("exsitPhotoFiles", "");
                this.put("photoZipName", "");
                this.put("photoZipSize", "");
                this.put("photoZipMD5", "");

                this.put("exsitVideoFiles", "");
                this.put("videoZipName", "");
                this.put("videoZipSize", "");
                this.put("videoZipMD5", "");
            }
        };

        private ArrayList<String> existLogFileList;
        private ArrayList<String> existPhotoFileList;
        private ArrayList<String> existVideoFileList;

        public AsyncTask(String urlPath, LocalTaskParam localParam, String uuid, VmpCallback customPipeCallback,
                         ArrayList<String> existLogFileList, ArrayList<String> existPhotoFileList,
                         ArrayList<String> existVideoFileList) {
            this.urlPath = urlPath;
            this.localParam = localParam;
            this.uuid = uuid;
            this.customPipeCallback = customPipeCallback;

            this.existLogFileList = existLogFileList;
            this.existPhotoFileList = existPhotoFileList;
            this.existVideoFileList = existVideoFileList;
        }

        /**
         * 尝试请求获取cos相关授权信息
         */
        private String tryGetCosInfo(String fileName, long fileSize, String md5) {

            // generate http req
            HashMap<String, String> param = new HashMap<>(localParam.param);
            // Builds the body from a copy of the task's string params plus this zip's name, size
            // and MD5. The copy leaves localParam.param unchanged. For a 2048-byte zip, filesize
            // is sent as "2048".
            param.put("filename", fileName);
            param.put("filesize", String.valueOf(fileSize));
            param.put("md5", md5);
            CustomPipeReq req = new CustomPipeReq(param);
            String postJsonData = req.generatePostParam();
            if (postJsonData == null) {
                LogUtil.e(ConfigConsts.LOG_TAG, "generate requestData failed");
                // Records the failure in taskExecuteResult, but the null return also makes
                // prepareCosInfo retry, so this value matters only if later steps leave it in
                // place.
                taskExecuteResult = new LocalTaskResult(ErrorCode.ERROR_PARAM_REQ_INVALID, "generate requestData failed");
                return null;
            }
            LogUtil.i(ConfigConsts.LOG_TAG, "request remote server Data: " + postJsonData);

            // get cos info from remote server
            HttpUtil httpUtil = new HttpUtil();
            // Token requests use a connect timeout of 1000 and a read timeout of 3000, as HttpUtil
            // takes them. These are shorter than the values used for the file upload.
            httpUtil.setmConnectTimeout(1000);
            httpUtil.setmReadTimeout(3000);
            String jsonStr = httpUtil.post(urlPath, postJsonData);
            return jsonStr;
        }

        /**
         * 解析远端服务器返回的cos信息
         * @return 有效返回cosinfo对象 | 无效返回null
         */
        private CosInfo parseGetFileTokenResp(String jsonStr) {
            // Returns null in each of these cases: no response; JSON that TaskConfig cannot parse;
            // a code other than 0; or authCodes or cosHost missing or shorter than 2 characters.
            // Only a fully valid answer becomes a CosInfo, with cosHost as url and authCodes as
            // accessCode.
            if (jsonStr == null) {
                return null;
            }
            try {
                TaskConfig taskConfig = new TaskConfig();
                boolean ret = taskConfig.parseJson(new JSONObject(jsonStr));
                if (!ret) {
                    return null;
                }

                if (taskConfig.code != 0) {
                    return null;
                }

                String cosSessionToken = taskConfig.data.get("authCodes");
                String cosUrl = taskConfig.data.get("cosHost");
                if (cosSessionToken == null || cosSessionToken.length() < 2 || cosUrl == null || cosUrl.length() < 2) {
                    return null;
                }
                return new CosInfo(cosUrl, cosSessionToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * 向远端请求cos相关授权信息
         */
        private CosInfo prepareCosInfo(String fileName, long fileSize, String md5) {
            // Retries only when the HTTP post returns null, up to three attempts in total. The
            // first non-null response is parsed and returned right away, even if parsing yields
            // null, so a rejected or malformed answer is never retried.
            CosInfo cosRet;
            String cosInfo;
            int tryTimes = 0;

            do {
                cosInfo = tryGetCosInfo(fileName, fileSize, md5);
                if (cosInfo != null) {
                    // the response carries the cos auth codes, so only its length is logged
                    LogUtil.i(ConfigConsts.LOG_TAG, "remote server response received, length: " + cosInfo.length());
                    cosRet = parseGetFileTokenResp(cosInfo);
                    return cosRet;
                } else {
                    tryTimes++;
                    LogUtil.d(ConfigConsts.LOG_TAG, "get tapd cos token response null! times:" + tryTimes);
                }
            } while (tryTimes < 3);

            LogUtil.e(ConfigConsts.LOG_TAG, "get tapd cos token failed!");
            return null;
        }

        /**
         * Puts the zip in the shared upload directory under zipName. It returns zipPath when
         * FileUtil.compressMultiFiles returns true and null otherwise. Callers then test the
         * returned path with FileUtil.checkFileExsits.
         */
        private String prepareTestFiles2Zip(ArrayList<String> fileList, String zipName) {
            String srcDir = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext());
            String zipPath = srcDir + "/" + TAPD_UPLOAD_DIR + "/" + zipName;
            boolean isZipSuccess = !FileUtil.compressMultiFiles(fileList, zipPath);

            return isZipSuccess ? null : zipPath;
        }

        /**
         * 根据现有条件创建tapd_upload目录
         * @return true创建成功|false创建失败
         */
        private boolean prepareUploadDir() {
            // Resolves to <external files dir>/TGPA/ENQ/tapdUpload. If the directory already
            // exists, its files are cleared and true is returned without checking the clear
            // result. Otherwise the result of creating the directories is returned.
            String uploadDir = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext());
            uploadDir = uploadDir + "/" + TAPD_UPLOAD_DIR;
            if (FileUtil.checkDirExsits(uploadDir)) {
                FileUtil.clearFiles(uploadDir, 1);
                return true;
            } else {
                return FileUtil.createDirs(uploadDir);
            }
        }

        /**
         * 文件直传cos
         */
        private boolean uploadFile2Cos(String filePath, CosInfo cosInfo) {
            // Uses 3000 for both timeouts. It maps the PUT response code three ways: 0 means no
            // response, 200 means success, and any other code is recorded as an auth failure. For
            // example, a 500 is stored as ERROR_AUTH_COS.
            HttpUtil httpUtil = new HttpUtil();
            httpUtil.setmReadTimeout(3000);
            httpUtil.setmConnectTimeout(3000);
            int responseCode = httpUtil.putFile(cosInfo.url, cosInfo.accessCode, filePath);
            if (responseCode == 0) {
                LogUtil.d(ConfigConsts.LOG_TAG, "cosServer resp is null");
                taskExecuteResult = new LocalTaskResult(ErrorCode.ERROR_HTTP_RESP_NULL, "cosServer resp is null");
                return false;
            } else if (responseCode == 200) {
                LogUtil.d(ConfigConsts.LOG_TAG, "upload file to cos ok");
                return true;
            } else {
                LogUtil.e(ConfigConsts.LOG_TAG, "cosServer response: auth fail");
                taskExecuteResult = new LocalTaskResult(ErrorCode.ERROR_AUTH_COS, "cosServer response: auth fail");
                return false;
            }
        }

        /**
         * 文件直传cos,自动重传两次
         */
        private boolean tryUploadFiles2Cos(String filePath, CosInfo cosInfo) {
            // Makes at most three upload attempts with the same CosInfo, with no new token between
            // tries. The log counter reads 1, 2, then 3 before giving up.
            int tryTimes = 0;

            do {
                boolean ret = uploadFile2Cos(filePath, cosInfo);
                if (ret) {
                    return true;
                }

                LogUtil.e(ConfigConsts.LOG_TAG, "upload files to cos failed! times: " + (++tryTimes));
            } while (tryTimes < 3);

            return false;
        }

        /**
         * 准备好tapd文件上传cos所需要的所有信息，可以根据这些信息直接把文件上传到cos
         * @return LocalTaskResult 参数化执行结果
         */
        private LocalTaskResult uploadLog2Cos() {
            // The log stage is the only one that returns a LocalTaskResult, because its failure
            // ends the whole task. Its steps run in order: zip, size and MD5, network refresh,
            // token request, then upload. For uuid "abc", the zip is uploadLogFile_abc.zip.
            reportData.put("exsitLogFiles", this.existLogFileList.toString());
            String zipName = "uploadLogFile_" + this.uuid + ".zip";
            String logZipPath = prepareTestFiles2Zip(this.existLogFileList, zipName);
            // prepareTestFiles2Zip returns null when compression reports failure, so this
            // existence check is the only guard before size and MD5 are read.
            if (!FileUtil.checkFileExsits(logZipPath)) {
                LogUtil.e(ConfigConsts.LOG_TAG, "compress log files to zip error! filename: " + zipName);
                return new LocalTaskResult(ErrorCode.ERROR_SYSTEM_COMPRESS, "zip files error! filename: " + zipName);
            }
            long fileSize = FileUtil.getFileSize(logZipPath);
            String fileMD5 = CosSigUtil.getFileMD5(logZipPath);

            reportData.put("logZipName", zipName);
            reportData.put("logZipSize", String.valueOf(fileSize));
            reportData.put("logZipMD5", fileMD5);

            // Refreshed once, before the first token request of the task. The photo and video
            // stages reuse this state.
            TransceiverManager.getInstance().refreshNetworkInfo();

            CosInfo logZipCosInfo = prepareCosInfo(zipName, fileSize, fileMD5);
            if (logZipCosInfo == null) {
                LogUtil.e(ConfigConsts.LOG_TAG, "get log cosinfo from server failed!");
                return new LocalTaskResult(ErrorCode.ERROR_HTTP_RESP_NULL, "get log cosinfo from server failed!");
            }

            reportData.put("logZipCosPath", logZipCosInfo.url);
            boolean isLogUploadSuccess = tryUploadFiles2Cos(logZipPath, logZipCosInfo);
            if (!isLogUploadSuccess) {
                LogUtil.e(ConfigConsts.LOG_TAG,
                        "upload log zip file to cos try 3 times failed! ple manual upload it" +
                        ", path: " + logZipPath);
                return new LocalTaskResult(ErrorCode.ERROR_HTTP_UPLOAD_TIMEOUT, "upload log zip file to cos try 3 times failed!");
            }

            // The zip is deleted only after a successful upload. On failure it stays in the upload
            // directory, where the next run's prepareUploadDir clears it.
            FileUtil.deleteFile(logZipPath);
            return new LocalTaskResult(ErrorCode.SUCCESS, "upload log zip file to cos success!");
        }


        /**
         * 准备好tapd文件上传cos所需要的所有信息，可以根据这些信息直接把文件上传到cos
         * @return boolean,  true:上传cos成功| false:上传cos失败
         */
        private boolean uploadPhoto2Cos() {
            // Same steps as the log stage, except there is no network refresh and only a boolean
            // is returned. Any LocalTaskResult stored by the helpers on failure is later replaced
            // by the SUCCESS set at the end of run.
            reportData.put("exsitPhotoFiles", this.existPhotoFileList.toString());
            String zipName = "uploadPhotoFile_" + this.uuid + ".zip";
            String photoZipPath = prepareTestFiles2Zip(this.existPhotoFileList, zipName);
            if (!FileUtil.checkFileExsits(photoZipPath)) {
                LogUtil.e(ConfigConsts.LOG_TAG, "compress photo files to zip error!");
                return false;
            }
            long fileSize = FileUtil.getFileSize(photoZipPath);
            String fileMD5 = CosSigUtil.getFileMD5(photoZipPath);

            reportData.put("photoZipName", zipName);
            reportData.put("photoZipSize", String.valueOf(fileSize));
            reportData.put("photoZipMD5", fileMD5);

            CosInfo photoZipCosInfo = prepareCosInfo(zipName, fileSize, fileMD5);
            if (photoZipCosInfo == null) {
                LogUtil.e(ConfigConsts.LOG_TAG, "get photo cosinfo from server failed!");
                return false;
            }

            reportData.put("photoZipCosPath", photoZipCosInfo.url);
            boolean isPhotoUploadSuccess = tryUploadFiles2Cos(photoZipPath, photoZipCosInfo);
            if (!isPhotoUploadSuccess) {
                Log.e(ConfigConsts.LOG_TAG,
                        "upload photo zip file to cos try 3 times failed! ple manual upload it" +
                        ", path: " + photoZipPath);
                return false;
            }

            FileUtil.deleteFile(photoZipPath);
            return true;
        }

        /**
         * 准备好tapd文件上传cos所需要的所有信息，可以根据这些信息直接把文件上传到cos
         * @return boolean,  true:上传cos成功| false:上传cos失败
         */
        private boolean uploadVideo2Cos() {
            // Mirrors uploadPhoto2Cos with the uploadVideoFile_<uuid>.zip name and the video
            // report keys. A failure here is only logged by run and does not change the task
            // result.
            reportData.put("exsitVideoFiles", this.existVideoFileList.toString());
            String zipName = "uploadVideoFile_" + this.uuid + ".zip";
            String videoZipPath = prepareTestFiles2Zip(this.existVideoFileList, zipName);
            if (!FileUtil.checkFileExsits(videoZipPath)) {
                LogUtil.e(ConfigConsts.LOG_TAG, "compress video files to zip error!");
                return false;
            }
            long fileSize = FileUtil.getFileSize(videoZipPath);
            String fileMD5 = CosSigUtil.getFileMD5(videoZipPath);

            reportData.put("videoZipName", zipName);
            reportData.put("videoZipSize", String.valueOf(fileSize));
            reportData.put("videoZipMD5", fileMD5);

            CosInfo videoZipCosInfo = prepareCosInfo(zipName, fileSize, fileMD5);
            if (videoZipCosInfo == null) {
                LogUtil.e(ConfigConsts.LOG_TAG, "get video cos info from server failed!");
                return false;
            }

            reportData.put("videoZipCosPath", videoZipCosInfo.url);
            boolean isVideoUploadSuccess = tryUploadFiles2Cos(videoZipPath, videoZipCosInfo);
            if (!isVideoUploadSuccess) {
                Log.e(ConfigConsts.LOG_TAG,
                        "upload video zip file to cos try 3 times failed! ple manual upload it" +
                        ", path: " + videoZipPath);
                return false;
            }

            FileUtil.deleteFile(videoZipPath);
            return true;
        }

        /**
         * 使用Toast把任务执行结果告知游戏，便于调试以及后续输入分析
         */
        private void showTaskExecuteResultByToast(final LocalTaskResult result) {
            // run executes on a pool thread, so the Toast is posted to the main looper for
            // display.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Example message: "tapd result: 0, desc: execute tapd task success!". The
                    // text uses the numeric error key and the stored description.
                    String msg = String.format(Locale.ENGLISH,
                            "tapd result: %s, desc: %s",
                            result.errorCode.getKey(), result.errorDesc);
                    Toast.makeText(TransceiverManager.getInstance().getAppContext(),
                            msg,
                            Toast.LENGTH_LONG).show();
                }
            });
        }

        /**
         * localTask的任务执行结果主动告知游戏，便于游戏通过log实现交互
         */
        private void reportTaskExecuteResult2Game() {
            // Sends the game a JSON string shaped as
            // {"localTaskApi":{"data":{"result":code},"code":code,"msg":desc,"param":...,"cmd":...}}.
            // Any exception, including a null taskExecuteResult, is caught and only logged.
            try {
                // The Toast is optional and controlled by the control config. The callback below
                // is sent whether or not it is shown.
                if (TransceiverManager.getInstance().getControlConfig().getLocalTaskShowToastAvailable()) {
                    showTaskExecuteResultByToast(this.taskExecuteResult);
                }

                JSONObject localTaskApiObject = new JSONObject();
                JSONObject dataObject = new JSONObject();
                dataObject.put("result", this.taskExecuteResult.errorCode.getKeyStr());
                localTaskApiObject.put("data", dataObject);
                localTaskApiObject.put("code", this.taskExecuteResult.errorCode.getKeyStr());
                localTaskApiObject.put("msg", this.taskExecuteResult.errorDesc);
                localTaskApiObject.put("param", LocalTaskParam.generateJsonStr(this.localParam));
                localTaskApiObject.put("cmd", this.localParam.cmd);
                JSONObject respObject = new JSONObject();
                respObject.put("localTaskApi", localTaskApiObject);
                if (this.customPipeCallback != null) {
                    LogUtil.e(ConfigConsts.LOG_TAG, "callback data for game data: " + respObject.toString());
                    this.customPipeCallback.notifySystemInfo(respObject.toString());
                } else {
                    LogUtil.e(ConfigConsts.LOG_TAG, "callback data for game failed, callback is null!");
                }
            } catch (Exception e) {
                LogUtil.e(ConfigConsts.LOG_TAG, "make report data for game exception!");
            }
        }

        /**
         * 把localTask的任务执行结果打点上报，便于线上分析
         */
        public void reportTaskExecuteResult2Cloud() {
            // Sends the pre-filled reportData plus task identity, result code and elapsed time. It
            // sends them under "localTaskApiTapd" through both the static ReportBase.report and
            // the instance report2SelfServer. It copies reportData first, so the added keys never
            // enter the task's own map.
            try {
                HashMap<String, String> reportParamData = new HashMap<>(reportData);
                reportParamData.put("type", this.localParam.type);
                reportParamData.put("cmd", this.localParam.cmd);
                reportParamData.put("name", this.localParam.name);
                reportParamData.put("param", LocalTaskParam.generateJsonStr(this.localParam));
                reportParamData.put("taskUuid", this.uuid);
                reportParamData.put("invokeCode", "");  // 不使用此字段
                reportParamData.put("executeCode", this.taskExecuteResult.errorCode.getKeyStr());
                reportParamData.put("executeTime", String.valueOf(taskExecuteTime));
                JSONObject taskExecuteDescJson = new JSONObject();
                taskExecuteDescJson.put("result", this.taskExecuteResult.errorCode.getKeyStr());
                // executeResult is a JSON string holding only the result code, for example
                // {"result":"0"}.
                reportParamData.put("executeResult", taskExecuteDescJson.toString());
                ReportBase.report("localTaskApiTapd", reportParamData);
                ReportBase.getInstance().report2SelfServer("localTaskApiTapd", reportParamData);
            } catch (Throwable e) {
                LogUtil.d(ConfigConsts.LOG_TAG, "report task execute result exception!");
            }
        }

        /**
         * Runs the stages in a fixed order: the directory must exist before zipping, and the log
         * upload must succeed before photos and videos are tried. Once logs succeed, the task
         * result is SUCCESS whatever happens to photos and videos. The finally block always
         * measures time and reports to the game and the cloud, including after early returns.
         */
        @Override
        public void run() {
            long startTime = System.currentTimeMillis();
            try {
                boolean isCreateDirSuccess = prepareUploadDir();
                if (!isCreateDirSuccess) {
                    taskExecuteResult = new LocalTaskResult(ErrorCode.ERROR_SYSTEM_NO_FILE, "create enq tapd dir failed");
                    return;
                }

                // checkParamPro already rejects an empty log list before the task is built, so
                // this check guards only against the list being emptied after that.
                if (this.existLogFileList.size() <= 0) {
                    taskExecuteResult = new LocalTaskResult(ErrorCode.ERROR_SYSTEM_NO_FILE, "no log file is existed!");
                    return;
                }
                LocalTaskResult ret = uploadLog2Cos();
                if (ret.errorCode != ErrorCode.SUCCESS) {
                    taskExecuteResult = ret;
                    return;
                } else {
                    LogUtil.d(ConfigConsts.LOG_TAG, "upload all log files to cos success!");
                }

                if (this.existPhotoFileList.size() <= 0) {
                    LogUtil.d(ConfigConsts.LOG_TAG, "no photo file is exist!");
                } else {
                    boolean isSuccess = uploadPhoto2Cos();
                    if (isSuccess) {
                        LogUtil.d(ConfigConsts.LOG_TAG, "upload all photo files to cos success!");
                    } else {
                        LogUtil.d(ConfigConsts.LOG_TAG, "upload all photo files to cos failed!");
                    }
                }

                if (this.existVideoFileList.size() <= 0) {
                    LogUtil.d(ConfigConsts.LOG_TAG, "no video file is exist!");
                } else {
                    boolean isSuccess = uploadVideo2Cos();
                    if (isSuccess) {
                        LogUtil.d(ConfigConsts.LOG_TAG, "upload all video files to cos success!");
                    } else {
                        LogUtil.d(ConfigConsts.LOG_TAG, "upload all video files to cos failed!");
                    }
                }

                // Reached only after the log upload succeeds. It replaces any failure recorded by
                // the photo or video helpers.
                taskExecuteResult = new LocalTaskResult(ErrorCode.SUCCESS, "execute tapd task success!");
            } catch (Exception e){
                // Unexpected exceptions become ERROR_TASK_FAIL_UNKNOWN, with the exception text as
                // the description sent to the game and the cloud.
                taskExecuteResult = new LocalTaskResult(ErrorCode.ERROR_TASK_FAIL_UNKNOWN, e.toString());
            } finally {
                try {
                    // Elapsed wall time in milliseconds. It covers the whole run, including
                    // retries and timeouts, but not the reporting that follows.
                    taskExecuteTime = System.currentTimeMillis() - startTime;
                    LogUtil.d(ConfigConsts.LOG_TAG, "execute task for tapd finished!" +
                            " code: " + taskExecuteResult.errorCode.getKeyStr() +
                            " , desc: " + taskExecuteResult.errorDesc);
                    LogUtil.d(ConfigConsts.LOG_TAG, "execute task for tapd finished! total time: " + taskExecuteTime);

                    this.reportTaskExecuteResult2Game();
                    this.reportTaskExecuteResult2Cloud();
                } catch (Throwable e) {
                    LogUtil.e(ConfigConsts.LOG_TAG, "Exception:" + e.toString());
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Parsed token response. code starts at -1, so a response that fails to parse is never read as
     * success (code 0).
     */
    public static class TaskConfig {
        int code = -1;
        String message = "";
        HashMap<String, String> data = new HashMap<String, String>();

        /**
         * Requires an integer "code", a string "errmsg" and an object "data", and returns false if
         * any is missing or mistyped. Keys in data whose value is JSON null are skipped, and other
         * values are stored as strings. A failure partway through leaves earlier fields and
         * entries set, but callers discard the object when false is returned.
         */
        public boolean parseJson(JSONObject jsonObject) {
            try {
                code = jsonObject.getInt("code");
                message = jsonObject.getString("errmsg");
                JSONObject dataSection = jsonObject.getJSONObject("data");
                Iterator<String> dataHeaderKeys = dataSection.keys();
                while (dataHeaderKeys.hasNext()) {
                    String key = dataHeaderKeys.next();
                    if (dataSection.isNull(key)) {
                        continue;
                    }
                    data.put(key, dataSection.getString(key));
                }
            } catch (JSONException e) {
                LogUtil.e(ConfigConsts.LOG_TAG, e.toString());
                return false;
            }
            return true;
        }
    }



    /**
     * Upload target for one zip. url is the cosHost from the token response and is also written to
     * the report, and accessCode is passed to HttpUtil.putFile with the file path.
     */
    public static class CosInfo {
        public String url;
        public String accessCode;

        public CosInfo(String url, String accessCode) {
            this.url = url;
            this.accessCode = accessCode;
        }
    }
}
