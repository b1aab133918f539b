/*
 * Singleton entry point for the SDK's cloud-test features: it checks the caller's identity, domain
 * and context, loads a control config from a local file or from the server, and then starts a
 * single worker thread that runs queued command tasks one at a time. The ControlConfig returned by
 * the server decides which features are on (tasks, QoS, local monitoring), and every public
 * feature method checks it before doing any work. The network detection methods check their
 * parameters on the calling thread, do the probing on a new thread, then report the results
 * through a NetworkInfoCallback and ReportBase. QoS and local monitoring share QosService state
 * and send system info through signalPipeCallback. init or initByXid must run before start, the
 * detection methods and the QoS methods, because they all read the stored context and config.
 */
package com.belmeno.tgpatask;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.command.autotask.AutoInitTask;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.SceneID;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.json.BaseConfig;
import com.belmeno.tgpatask.transceivertool.json.ControlConfig;
import com.belmeno.tgpatask.transceivertool.json.NetworkInfoParam;
import com.belmeno.tgpatask.transceivertool.json.QosStrategyReq;
import com.belmeno.tgpatask.transceivertool.local.IpInfoQuery;
import com.belmeno.tgpatask.transceivertool.local.LocalTaskFactory;
import com.belmeno.tgpatask.transceivertool.local.NetworkInfo;
import com.belmeno.tgpatask.transceivertool.local.NetworkInfoCallback;
import com.belmeno.tgpatask.transceivertool.local.PingMonitor;
import com.belmeno.tgpatask.transceivertool.local.QosService;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.mgpa.toolkit.util.AESUtil;
import com.belmeno.tgpatask.transceivertool.util.AppUtil;
import com.belmeno.tgpatask.transceivertool.util.BaseStationManager;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LocationUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;
import com.belmeno.tgpatask.transceivertool.util.NetworkChangeMonitor;
import com.belmeno.tgpatask.transceivertool.util.StringUtil;
import com.belmeno.tgpatask.transceivertool.util.TaskCacheManager;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云测各功能的具体入口
 */


public class TransceiverManager {

    /**
     * Caller's user id; set by initBase only when a non-empty value is passed, so a later xid-only
     * init keeps the earlier openid.
     */
    public String openid = "";
    public String version = "1.3.7.1";
    public String appid = "";
    public String xid = "";
    /**
     * Filled by refreshNetworkInfo from NetUtil.getNetworkProtocol after each task the worker
     * runs.
     */
    public String netprottype = "";//INET4; INET6
    /**
     * Network access type string from NetUtil.getNetworkState; startQos refuses to run unless it
     * is exactly "4G" or "5G".
     */
    public String netaccesstype = "";
    //本地环境探测
    public String localDns4 = null;
    public String localDns6 = null;
    public String localIp4 = null;
    public String localIp6 = null;
    public String randomUrl = null;
    private Context mContext = null;

    //本地qos监测
    private PingMonitor pingMonitorInstance = null;
    /**
     * Host that detectNetDelayInfo resolves with DNS when the caller passes no IPs; it must be at
     * least 5 characters or that path returns ERROR_DATA_INIT_INVALID.
     */
    public String rttDomain = null;//用于获取ip列表
    /**
     * Written by each detection worker with the session id it is running; the last detection to
     * start wins.
     */
    public String rttEventId = "";
    /**
     * Read by the detectNetDelayInfo worker on every polling pass; when it is true the worker
     * stops every probe and returns without a callback or a report, and each new
     * detectNetDelayInfo call resets it to false.
     */
    private boolean isDetectDelayCancelFlag = false;//是否为终止检测
    /**
     * Private so that instances come only from the holder class below; it sets the default
     * rttDomain.
     */
    private TransceiverManager() {
        rttDomain = "speed-test.example";
    }
    private final String tag = ConfigConsts.LOG_TAG;
    private ArrayList<TNetCommandTask> taskList = new ArrayList<TNetCommandTask>();
    /**
     * Time in milliseconds that rebuildTaskList compares with the current time; a rebuild is
     * refused within 10 seconds of it.
     */
    public long lastQueryTaskCloudTime = 0;

    //该回调用于：接信令；传递控制软件的调用结果
    public VmpCallback signalPipeCallback = null;

    /**
     * Holder-class singleton: the JVM creates INSTANCE only when getInstance first touches this
     * class, and class initialization makes that creation happen exactly once across threads.
     */
    public static class TaskManagerInstance {
        private static final TransceiverManager INSTANCE = new TransceiverManager();

        private TaskManagerInstance() {
        }
    }

    /**
     * 单例
     * @return 本类的唯一实例
     */
    public static TransceiverManager getInstance() {
        // Every caller, including the worker threads in this class, reaches shared state through
        // this one instance.
        return TransceiverManager.TaskManagerInstance.INSTANCE;
    }

    //任务线程
    private Thread mThread = null;
    /**
     * Loop condition of the worker thread; stop clears it so the worker exits after the task it is
     * running.
     */
    private boolean runningFlag = false;

    /**
     * Scene id passed to every AutoInitTask and sent in the init report; init sets MAIN_UI,
     * initByXid sets START, and updateScene overwrites it at any time.
     */
    public String scene = SceneID.START.getSceneID();
    /**
     * Holds the server host; initBase sets it from the domain, setTaskConfig updates it from JSON,
     * and every HTTPS request URL here is built from it.
     */
    private BaseConfig baseConfig = new BaseConfig();
    // 控制类型配置
    private ControlConfig controlConfig = new ControlConfig();

    /**
     * 初始化所有通讯模块的入口
     *
     * @param userid 唯一标识，必填。
     * @param domain 服务域名，必填。
     * @param context 全局上下文，必填。
     */
    public synchronized void init(String userid, String domain, Context context) {
        // Each required argument is checked before initBase; on failure the call only logs and
        // returns, so no state changes.
        if(TextUtils.isEmpty(userid)){
            Log.e(tag,"userid is null!");
            return;
        }
        if(TextUtils.isEmpty(domain)) {
            Log.e(tag,"domain is null!");
            return;
        }
        if(context == null) {
            Log.e(tag,"context is null!");
            return;
        }
        initBase(userid, "", domain, context, SceneID.MAIN_UI.getSceneID());
    }

    /**
     * 以xid初始化所有通讯模块的入口
     *
     * @param xid 唯一标识，必填。
     * @param domain 服务域名
     * @param context 全局上下文，必填。
     */
    public synchronized void initByXid(String xid, String domain, Context context) {
        if(TextUtils.isEmpty(xid)){
            Log.e(tag,"xid is null!");
            return;
        }
        if(context == null) {
            Log.e(tag,"context is null!");
            return;
        }
        // The scene is set to START before initBase so it is already in place even if initBase
        // returns early on a bad domain.
        SceneID sceneId = SceneID.START;
        scene = sceneId.getSceneID();
        initBase("", xid, domain, context, sceneId.getSceneID());
    }

    /**
     * Shared body of both init paths: it stores the identity, context, host and log level, runs
     * the one-time inner module setup, queues an initial AutoInitTask if the queue is empty, and
     * then starts the worker according to the control config. Any validation failure returns
     * before any field is written.
     */
    public void initBase(String openid, String xid, String domainUrl,Context context, String sceneString){
        //1、预处理参数
        if( (TextUtils.isEmpty(openid) && TextUtils.isEmpty(xid))) {
            Log.e(tag,"userid is null!");
            return;
        }
        if(context == null) {
            Log.e(tag,"context is null!");
            return;
        }
        // A null, empty or under-3-character domain ends init; "ab" is rejected, "a.b" passes.
        if(TextUtils.isEmpty(domainUrl) || domainUrl.length() < 3){
            Log.e(tag,"domain is invalid!");
            return;
        }
        // An xid shorter than 32 characters is ignored and the stored xid keeps its previous
        // value, while init still goes on.
        if (!TextUtils.isEmpty(xid) && xid.length() >= 32) {
            this.xid = xid;
        }
        if (!TextUtils.isEmpty(openid)) {
            this.openid = openid;
        }
        if (!TextUtils.isEmpty(domainUrl)) {
            baseConfig.setHost(domainUrl);
        }
        // The context must be stored before AppUtil.init and initInnerModule, because both use
        // mContext, as do the file paths below.
        this.mContext = context;
        AppUtil.init(mContext);
        this.scene = sceneString;
        // appid is always the host app's package name, not a value passed by the caller.
        this.appid = mContext.getPackageName();
        // If this debug file is present under the external files directory, the log level is
        // raised to VERBOSE before the modules start, so their setup is logged too.
        String debugFile = FileUtil.getExFileDir(mContext)+"/ENQSDK/vmpdebug.log";
        if( LogUtil.checkDebugLogFile(debugFile)){
            Log.d(tag,"found log file. logfile path: "+debugFile);
            LogUtil.setLevel(Log.VERBOSE); //VERBOSE,DEBUG,INFO,WARN,ERROR,ASSERT
        }
        //2、 业务初始化
        initInnerModule();
        //3、 任务列表初始化：任务列表为空时添加初始化任务
        if( taskList.size()==0 ){
            // The empty parameter map and the "sdk" ids mirror what rebuildTaskList queues, so a
            // first run and a rebuild both begin with the same kind of task.
            HashMap<String,String> param_map = new HashMap<String,String>();
            // Position -1 tells addTaskList to append.
            addTaskList(-1,new AutoInitTask("sdk",0L,"sdk",param_map, scene));
        }
        //4、 任务执行 | 受控制配置：ControlConfig
        if(controlConfig != null && controlConfig.getTaskAvailable()){
            // The delay is read here, after initInnerModule; a config just loaded from the local
            // file is therefore already applied, while a network fetch runs on its own thread and
            // may not have finished yet.
            final int delay = controlConfig.getDelayStartTime();
            // Three cases: a positive value is a wait in seconds, zero starts at once, and a
            // negative value leaves the start to a later explicit call to start.
            if(delay > 0){//延时执行
                // Each delayed init makes a new Timer; the task calls start once, for example 5
                // seconds later when delay is 5.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        // start runs on the Timer thread here, so any Throwable is caught to keep
                        // that thread from dying with an uncaught error.
                        try{
                            LogUtil.debug("init task will exe after %d seconds", delay);
                            // start is synchronized and checks the task switch and the queue
                            // again, so a late timer run behaves the same as a direct call.
                            start();
                        }catch (Throwable t){
                        }
                        timer.cancel();
                    }
                }, delay * 1000L);	//ms
            }else if(delay == 0){
                // A direct start on the caller's thread; the return code is not checked here.
                start();
            }else{
                LogUtil.debug("init task will exe after from login to lobby.");
            }
        }
        // The full identity and host are logged only after every step has run, so this line also
        // shows that init reached its end.
        LogUtil.i(tag,"init over. version="+getVersion()+", url="+getBaseConfig().getHost()+", xid="+xid+", openid="+openid+", appid="+appid+", scene="+sceneString);
        HashMap<String,String> report_map = new HashMap<String,String>();
        report_map.put("initMethod",scene);
        // Sends the scene this init used as initMethod, so the report tells a MAIN_UI init from a
        // START one.
        ReportBase.report("init", report_map);
    }

    /**
     * Runs the setup of the report, cache and thread-pool singletons once per process, then gets
     * the control config, with a local file taking precedence over the network.
     */
    private synchronized void initInnerModule(){
        // The volatile flag plus the synchronized method make repeated init calls skip this block
        // after the first one has finished.
        if (hasInitInnerModule) {
            LogUtil.d(tag, "inner module has been inited, don't repeat!");
            return;
        }
        //业务基础服务
        ReportBase.getInstance().init();
        // The report module is set up first so the cache and config steps that follow can already
        // report.
        TaskCacheManager.getInstance().init(); // 初始化缓存模块
        ThreadPoolManager.getInstance().init();
        // If a control file is present in the external files directory, it replaces the HTTP
        // request entirely, and getCloudControl is never called for this run.
        String file = FileUtil.getExFileDir(mContext)+"/"+ ConfigConsts.CLOUDCONTROLFILE;
        if( FileUtil.checkFileExsits(file)){
            try{
                LogUtil.i(ConfigConsts.LOG_TAG, "get tgpacloud config by local file success.");
                // Any read or parse failure is swallowed; the controlConfig defaults then stay in
                // force and no network request is made as a fallback.
                parseCloudConfig(FileUtil.getStringFromFile(file));
            }catch (Exception e){

            }
        }else{
            // Runs asynchronously, so initBase can go on to the task start before this config
            // arrives.
            getCloudControl();
        }
        // Set even when the config load failed, so a later init will not retry the load.
        hasInitInnerModule = true;
    }

    /**
     * 向Bugly共享SDK版本信息
     */
    private void initBuglyShareInfo(){
        // Needs the stored context; called before init, it only logs.
        if (getAppContext() == null) {
            LogUtil.i(tag, "please init first");
            return;
        }
        // The SharedPreferences write runs on its own named thread so the calling thread never
        // waits for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences.Editor editor = getAppContext().getSharedPreferences("BuglySdkInfos", Context.MODE_PRIVATE).edit();
                    // The value written is the SDK version string, the same one getVersion
                    // returns.
                    editor.putString("BUGLY_APP_ID", "1.3.7.1");
                    editor.apply();
                    LogUtil.i(tag, "write bugly shared info ok");
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(tag, "write bugly shared info err");
                }
            }
        }, "transceiverBuglyShared").start();
    }

    /**
     * 控制修改对外接口
     *
     * @param jsonGameInfoConfig 控制信息json格式数据
     */
    public synchronized void setTaskConfig(String jsonGameInfoConfig){
        // Parsing is left to BaseConfig; the host field that HTTPS URLs read may change after this
        // call.
        baseConfig.parseJson(jsonGameInfoConfig);
    }

    /**
     * 说明：根据游戏方的需要设置日志在终端的输出等级（VERBOSE,DEBUG,INFO,WARN,ERROR,ASSERT）.
     */
    public void enableDebugMode(){
        // Same effect as the debug log file that initBase checks, but without needing the file.
        LogUtil.setLevel(Log.VERBOSE); //VERBOSE,DEBUG,INFO,WARN,ERROR,ASSERT
    }

    /**
     * 返回SDK版本号
     * @return 版本号
     */
    public String getVersion() {
        return "1.3.7.1";
    }

    /**
     * 返回SDK版本号
     * @return 版本号
     */
    public int getVersionCode() {
        return 137;//1.3.7.1
    }

    /**
     * 上下文
     * @return 上下文
     */
    public Context getAppContext(){
        return mContext;
    }

    /**
     * Returns the live object that parseCloudConfig updates, so callers see later config changes.
     */
    public ControlConfig getControlConfig(){
        return controlConfig;
    }

    public BaseConfig getBaseConfig(){
        return baseConfig;
    }
    /*
     * 注册回调函数
     */
    public synchronized void registerCallback(VmpCallback callBack) {
        // This becomes the default callback for localTaskApi and localTaskTapd, and the QoS
        // methods send their system info through it; a null value turns both of those off.
        signalPipeCallback = callBack;
    }

    /**
     * 获取控制信息选项，需要异步执行
     */
    private void getCloudControl() {
        // Both checks return at once: with no context there are no package details to send, and
        // once the SDK is marked available the config is already loaded.
        if (null == this.mContext ) {
            return;
        }
        if (controlConfig.getSDKAvailable()) { // 已拉到控制
            return;
        }
        // The HTTP exchange runs off the caller's thread, and parseCloudConfig then updates
        // controlConfig from this background thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.i(ConfigConsts.LOG_TAG, "get tgpacloud by http");
                    String postParam = "";
                    HttpUtil httpUtil = new HttpUtil();
                    // A 3000 ms connect timeout and a 3000 ms read timeout limit a request with no
                    // response to about 6 seconds.
                    httpUtil.setmConnectTimeout(3000);
                    httpUtil.setmReadTimeout(3000);
                    String pkgName=mContext.getPackageName();
                    String pkgManufacturer=android.os.Build.MANUFACTURER;
                    String pkgModel=ReportBase.getInstance().getModel();
                    String pkgOsVersion=android.os.Build.VERSION.RELEASE;
                    int pkgOS= android.os.Build.VERSION.SDK_INT;
                    String pkgBrand = android.os.Build.BRAND;
                    // Throws if the package cannot be found; the catch below then drops the whole
                    // request, so no config is loaded.
                    PackageInfo mPackage = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                    String pkgVersion = mPackage.versionName;
                    String pkgDevice = android.os.Build.DEVICE;
                    // Builds a URL-encoded form body by hand, with sdk_type and plat_type first
                    // and then the device and app fields; the values are added as they are,
                    // without encoding.
                    postParam = postParam + "sdk_type=task&plat_type=Android";
                    postParam = postParam + "&pkg_name=" + pkgName;
                    postParam = postParam + "&manufacturer=" + pkgManufacturer;
                    postParam = postParam + "&model=" + pkgModel;
                    postParam = postParam + "&os_version=" + pkgOsVersion;
                    postParam = postParam + "&os_sdk=" + pkgOS;
                    postParam = postParam + "&brand=" + pkgBrand;
                    postParam = postParam + "&pkg_version=" + pkgVersion;
                    postParam = postParam + "&device=" + pkgDevice;
                    postParam = postParam + "&open_id=" + openid;
                    // The host is read from the singleton's BaseConfig at send time, so a
                    // setTaskConfig call made before this point changes where the request goes.
                    String request_url = "https://"+TransceiverManager.getInstance().getBaseConfig().getHost()+"/cloudctrl/cloud_ctrl";
                    String controlRes = httpUtil.postForm(request_url, postParam);

                    // Gets the response body as it is; a null response ends up in
                    // parseCloudConfig's null branch.
                    parseCloudConfig(controlRes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "tranceiverControl").start();
    }

    /**
     * Takes the body from the file or from HTTP, decrypts it if needed, and applies it to
     * controlConfig, then acts on the task and QoS switches it now has.
     */
    private void parseCloudConfig(String controlRes){
        // A body that is not valid JSON is taken to be Base64 AES ciphertext and is decrypted with
        // the key from NativeManager; a body that is already JSON is used as it is.
        if(!StringUtil.isJSONValid(controlRes) ){
            controlRes = AESUtil.decryptFromBase64(controlRes, NativeManager.getInstance().getKey());
        }

        // Null here means there was no body or the decryption failed; the config is then left
        // unchanged.
        if (null != controlRes) {
            LogUtil.i(tag,"controlRes=" + controlRes);
            try {
                // A JSON error is caught below, but the switch checks that follow still run
                // against whatever controlConfig already holds.
                JSONObject jsonRes = new JSONObject(controlRes);
                // The return value only chooses the log line; a partial parse still leaves
                // whatever fields ControlConfig did set.
                boolean parse_ok = controlConfig.parseJson(jsonRes);
                // The cache switch and lifetime come from this config, so the cache is set up now.
                TaskCacheManager.getInstance().init();
                if (parse_ok) {
                    // 解析成功
                    LogUtil.i(tag,"parse control config ok");
                } else {
                    LogUtil.i(tag,"parse control config fail");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only logs; tasks are started by initBase or by start, not from here.
            if( controlConfig.getTaskAvailable() ) {
                LogUtil.i(tag,"start enq task");
            }
            // With QoS enabled, older QoS records kept by QosService are cleared so a new config
            // does not inherit them.
            if(controlConfig.getQosAvailable()){
                LogUtil.i(tag,"clear qos record");
                QosService.getInstance().clearHistoryQos();
            }

        } else {
            LogUtil.i(ConfigConsts.LOG_TAG,"controlRes is null");
        }
    }

    /**
     * 添加任务至任务列表
     * @param pos 任务在任务列表中的位置
     * @param task 任务
     */
    public synchronized void addTaskList(int pos, TNetCommandTask task){
        // -1 appends; a positive index inserts at that place and shifts later tasks right (add(1,
        // t) on [a, b] gives [a, t, b]). 0 and any other negative value leave the list unchanged.
        if(pos == -1){
            taskList.add( task );
        }else if(pos > 0 ){
            taskList.add(pos, task);
        }
    }

    /**
     * 返回待执行的任务数量
     * @return 待执行的任务数量
     */
    private int getUnExecuteTaskNum(){
        // Counts the tasks the worker loop still has to visit; rebuildTaskList and the loop
        // condition both use this count.
        int unexecuteTaskNum = 0;
        for(TNetCommandTask task:taskList){
            // DONE or any other status is not counted, so a list made only of finished tasks gives
            // 0 and ends the worker loop.
            if( task.status == TaskStatus.TODO.getKey() //未执行
                    || task.status == TaskStatus.DOING.getKey() //进行中
                    || task.status == TaskStatus.REDO.getKey() //待重执行
                    ){
                unexecuteTaskNum++;
            }
        }
        return unexecuteTaskNum;
    }


    /**
     * 本地接口加载api入口
     *
     * @param apiparam 参数列表
     */
    public void localTaskApi(String apiparam) {
        // Uses the callback set by registerCallback; if none was set, the overload below logs and
        // does nothing.
        localTaskApi(apiparam , signalPipeCallback);
    }

    /**
     * 本地接口加载tapd入口
     *
     * @param tapdparam 参数列表
     */
    public void localTaskTapd(String tapdparam) {
        // Same default-callback handling as localTaskApi.
        localTaskTapd(tapdparam ,signalPipeCallback);
    }

    /**
     * 本地接口加载api入口
     * @param apiparam 外层参数
     * @param callback 接口回调
     */
    public void localTaskApi(String apiparam , VmpCallback callback){
        // A null callback stops the call before LocalTaskFactory sees the parameters, because the
        // results could go nowhere.
        if(callback == null){
            LogUtil.e(ConfigConsts.LOG_TAG,"the callback is null, maybe you should register first or ple check the code!" );
            return;
        }
        // API and tapd calls go to the same factory entry; telling them apart is left to the
        // factory.
        LocalTaskFactory.start2Execute(apiparam , callback);
    }

    /**
     * 本地接口加载tapd入口
     *
     * @param tapdparam 参数列表
     * @param callback 接口回调
     */
    public void localTaskTapd(String tapdparam, VmpCallback callback) {
        // Same null guard as localTaskApi, with the same message.
        if (callback == null) {
            LogUtil.e(ConfigConsts.LOG_TAG,"the callback is null, maybe you should register first or ple check the code!" );
            return;
        }
        // Shares LocalTaskFactory.start2Execute with localTaskApi, so the two differ only in the
        // name the caller uses.
        LocalTaskFactory.start2Execute(tapdparam, callback);
    }

    /**
     * 获取外网出口ip运营商和归属地信息
     *
     * @param outerNetIp 外网出去Ip
     * @param callback 接口回调
     */
    public void queryIpInfo(String outerNetIp, VmpCallback callback) {
        // A new IpInfoQuery is made on every call; the result goes to the caller's callback, not
        // to signalPipeCallback.
        IpInfoQuery ipInfoQuery = new IpInfoQuery();
        ipInfoQuery.queryIpOperatorAndAttribution(outerNetIp, callback);
    }

    /**
     * 获取当前手机网络信息 （必要）
     */
    public void refreshNetworkInfo(){
        // 变更网络状态
        netaccesstype = NetUtil.getNetworkState(mContext);
        // Both fields are updated together; the worker calls this after every task, and startQos
        // calls it before its 4G/5G check.
        netprottype = NetUtil.getNetworkProtocol();
    }

    /**
     * 来自APP层反馈的当前场景
     * @param sceneid 场景ID
     */
    public void updateScene(String sceneid){
        // Only later AutoInitTasks and reports use the new scene; tasks already queued keep the
        // scene they were built with.
        this.scene = sceneid;
    }

    //方法Start 用于开启线程，开始任务。
    /*
     * 清空任务列表，执行，清零，结束。
     */
    public synchronized int start(){
        // With tasks turned off by the control config, start returns -1 before it touches the
        // listeners or the thread.
        if( !controlConfig.getTaskAvailable() ){
            LogUtil.e(tag,"releaseTask关闭");
            return -1;
        }
        // These lines only log the current thread's state; the decision to reuse or replace it
        // comes below.
        if(mThread != null){
            LogUtil.e(tag,"mThread is not null; mThread.isAlive:"+mThread.isAlive());
        }else{
            LogUtil.e(tag,"mThread is null");
        }

        //初始化后台服务
        if( taskList==null || taskList.size()==0 || mContext == null || openid ==null || appid ==null){
            // -1 means there is nothing to run or init has not stored a context; a plain init
            // always queues one AutoInitTask, so an empty list here means init did not complete.
            LogUtil.e(tag,"please init first!");
            return -1;
        }

        // The location is refreshed and the base-station and network-change listeners are
        // registered before the worker starts, so its tasks can read current data; stop
        // unregisters them.
        LocationUtil.refreshLocation(mContext);
        //启动基站监听
        BaseStationManager.getInstance().register();
        //本体网络变化监听
        NetworkChangeMonitor.getInstance().register();

        // Covers thread creation and start; a failure clears runningFlag and returns -1.
        try
        {
            //实例化Run
            if(this.mThread == null || !this.mThread.isAlive()){
                // Set before the thread starts so its first loop check sees true.
                runningFlag = true;
                // A new worker is created only when there is none or the last one has ended;
                // calling start again while one runs returns 0 and adds no second worker.
                mThread = new Thread(
                        new Runnable(){
                            @Override
                            public void run(){
                                // Runs on the worker thread; if nothing is pending it may replace
                                // the whole list with a fresh AutoInitTask.
                                rebuildTaskList();
                                // Each pass takes the first pending task in list order, handles it
                                // and leaves the for loop, so tasks run one at a time and the scan
                                // starts again from the front on every pass.
                                while(runningFlag && getUnExecuteTaskNum() > 0){
                                    //线性处理功能
                                    //1循环tasklist，检查是否
                                    //2执行
                                    for(TNetCommandTask task:taskList){
                                        // Same status set as getUnExecuteTaskNum, so the loop ends
                                        // exactly when that count reaches 0.
                                        if( task.status == TaskStatus.TODO.getKey() //未执行
                                                || task.status == TaskStatus.DOING.getKey() //进行中
                                                || task.status == TaskStatus.REDO.getKey() //待重执行
                                                ){
                                            // The task runs only if all three of its checks pass;
                                            // if any fails, execution is skipped but the report
                                            // and cache removal below still happen.
                                            if( task.checkState() && task.checkExecuteNum() && task.checkPramaResult() ){
                                                // Blocks the worker; stop cannot end a task while
                                                // executeTask is running apart from the interrupt it
                                                // sends.
                                                task.executeTask();
                                            }
                                            // Reported whether or not the task ran, so each visit
                                            // produces exactly one report.
                                            task.reportResult();
                                            // The cache entry is keyed by the task id as a string
                                            // and is removed after every visit.
                                            TaskCacheManager.getInstance().delTask(String.valueOf(task.taskID));
                                            // Refreshed after each task so the next task and the
                                            // QoS checks see the current network type.
                                            refreshNetworkInfo();
                                            // Leaves the for loop so the scan starts again from
                                            // the front with a fresh status check.
                                            break;
                                        }
                                    }
                                }
                            }
                        },
                        "tranceiverTask"
                );
                // An exception thrown by a task ends the worker; this handler only logs it, so a
                // later start call is needed to create a new one.
                mThread.setUncaughtExceptionHandler(
                        new Thread.UncaughtExceptionHandler() {
                            @Override
                            public void uncaughtException(Thread mThread, Throwable ex) {
                                LogUtil.e(tag,"任务线程运行出现异常:"+ex.toString());
                            }
                        }
                );
                // Started while holding the instance lock; the worker's own loop does not take
                // that lock.
                mThread.start();
                LogUtil.e(tag,"任务线程已经被开启"+ mThread.getState().toString());
            }
            // 0 also covers the case where a running worker was kept.
            return 0;
        } catch (Exception e) {
            // Clears the flag so a half-created worker would stop at its first loop check.
            runningFlag = false;
            LogUtil.e(tag,"任务线程开启出现异常"+e.toString());
            return -1; //线程处于的状态无效
        }
    }

    /*
     * 停止
     * 强制停止，中断。无论存在是否执行
     */
    public synchronized int stop() {
        // With tasks turned off, stop returns -1 and leaves the listeners registered.
        if( !controlConfig.getTaskAvailable() ){
            LogUtil.e(tag,"sdkValidable is false");
            return -1;
        }
        // Cleared first so the worker cannot begin another pass; the task it is running still
        // finishes unless the interrupt ends it.
        runningFlag= false;//确保新的状态不再执行
        //停止线程
        if(this.mThread == null){
            LogUtil.e(tag,"任务线程并没有被开启");
        }else{
            // Returns 1 if the interrupt itself throws; the listeners are then left registered.
            try{
                // A worker that already ran out of pending tasks has ended on its own, and only a
                // log line marks it.
                if( this.mThread.isAlive() ){
                    // interrupt only sets the flag or wakes blocking calls; the worker keeps going
                    // until its code reacts to it or runningFlag is read.
                    this.mThread.interrupt();
                    LogUtil.e(tag,"任务线程被强制终止,alive:"+this.mThread.isAlive()+",interrupt:"+this.mThread.isInterrupted());
                }else{
                    LogUtil.e(tag,"任务线程已经自动退出");
                }
            }catch (Exception e){
                e.printStackTrace();
                LogUtil.e(tag,"任务线程终止异常:"+e.toString());
                return 1;
            }
        }
        //关闭基站监听
        BaseStationManager.getInstance().unregister();
        //本体网络变化监听
        NetworkChangeMonitor.getInstance().unregister();
        // 0 also covers a stop with no worker ever started.
        return 0;
    }

    /**
     * Measures bandwidth to exactly one IP for a set duration on a new thread, then sends a JSON
     * result to the callback and a "detect" report; the return code only tells whether the
     * parameters were accepted.
     */
    public int detectBandwidthInfo(final NetworkInfoParam networkInfoParam, final NetworkInfoCallback networkInfoCallback){
        if(mContext == null ){
            LogUtil.e(tag,"[TransceiverManager.detectNetBandwidthInfo]please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        // Exactly one IP is accepted; both an empty list and a list of two are rejected.
        if(networkInfoParam.getIps().size() != 1){
            LogUtil.e(tag,"[TransceiverManager.detectNetBandwidthInfo]ip list must be 1");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        // Valid durations are 1 to 30000 inclusive, so 30000 passes and 30001 or 0 fails.
        if(networkInfoParam.getDuration() > 30000 || networkInfoParam.getDuration() < 1){
            LogUtil.e(tag,"[TransceiverManager.detectBandwidthInfo]duration must between 1-30000");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        // All probing happens here, so the caller gets SUCCESS at once and the result only later
        // through the callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The report fields are filled before the probe starts, with a fixed IPv4 client
                // type and an empty client address.
                HashMap<String,String> report_result_map = new HashMap<String,String>();
                // A random id is created for each call, so separate bandwidth runs cannot be
                // joined in the reports.
                report_result_map.put("event_id", CosSigUtil.getUUID());
                report_result_map.put("event_type","detect");
                // client_type and client_iptype are fixed values, whatever netprottype holds.
                report_result_map.put("client_type","INET4");
                report_result_map.put("client_iptype","4");
                report_result_map.put("client_addr","");
                report_result_map.put("network_type",NetUtil.getNetworkState(TransceiverManager.getInstance().getAppContext()));
                report_result_map.put("size",String.valueOf(networkInfoParam.getSize()));
                report_result_map.put("count",String.valueOf(networkInfoParam.getCount()));
                report_result_map.put("duration",String.valueOf(networkInfoParam.getDuration()));
                report_result_map.put("method",  "http");
                // Wall-clock start used for event_total_time; it includes the sleeps below.
                long beginTime = System.currentTimeMillis();
                int eventCode = ErrorCode.SUCCESS.getKey();

                // The callback payload starts as a success with bandwidth 0.0, so a failed probe
                // still sends a well-formed JSON object with result false.
                JSONObject callbackResult = new JSONObject();
                JSONObject resultData = new JSONObject();
                try {
                    // JSONObject.put only throws here for bad numbers or null keys, so these
                    // defaults are always set.
                    callbackResult.put("result", true);
                    callbackResult.put("message", "OK");
                    resultData.put("bandwidth",0.0);
                    callbackResult.put("data",resultData);
                }catch (JSONException e){
                    e.printStackTrace();
                    LogUtil.e(tag, "[TransceiverManager.detectBandwidthInfo]generate callbackResult error:"+ e.toString());
                }
                //detect
                try {
                    // Built from the single accepted IP; size, count and socket timeout pass
                    // through unchecked, since only duration was range-checked.
                    NetworkInfo baiduInfo = new NetworkInfo(networkInfoParam.getIps().get(0),
                            networkInfoParam.getSize(),
                            networkInfoParam.getCount(),
                            networkInfoParam.getDuration(),
                            networkInfoParam.getSotimeout()
                    );
                    LogUtil.i(ConfigConsts.LOG_TAG, "[TransceiverManager.detectBandwidthInfo]start bandwidth detect "+baiduInfo.getIp());
                    // The probe runs in the background; this thread only waits on a timer, it does
                    // not poll.
                    baiduInfo.startBandwidthDetect();
                    // Waits the full duration plus 50 ms, so a 1000 ms run sleeps 1050 ms before
                    // stopping the probe.
                    SystemClock.sleep(networkInfoParam.getDuration() + 50);
                    // Must come before getAvgBandwidth so the average covers the whole window.
                    baiduInfo.stopBandwidthDetect();
                    // A further 50 ms lets the probe settle after the stop before its average is
                    // read.
                    SystemClock.sleep(50);
                    LogUtil.i(ConfigConsts.LOG_TAG, "[TransceiverManager.detectBandwidthInfo]start get result of bandwidth detect "+baiduInfo.getIp());
                    // Replaces the 0.0 default; the same average goes into both detail and result
                    // in the report.
                    resultData.put("bandwidth",baiduInfo.getAvgBandwidth());
                    report_result_map.put("detail",String.valueOf(baiduInfo.getAvgBandwidth()));
                    report_result_map.put("result",String.valueOf(baiduInfo.getAvgBandwidth()));
                } catch (Exception e) {
                    // Any probe failure is reported as ERROR_STATUS_UNSUPPORT, and the callback
                    // gets result false with the exception text.
                    eventCode = ErrorCode.ERROR_STATUS_UNSUPPORT.getKey();
                    LogUtil.i(tag, "[TransceiverManager.detectBandwidthInfo]detect bandwidth error:" + e.toString());
                    try {
                        // The bandwidth stays at its 0.0 default in this case.
                        callbackResult.put("result", false);
                        callbackResult.put("message","detect error:"+e.toString());
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                //do callback
                if(networkInfoCallback != null){
                    // The callback runs on this detection thread, not the caller's.
                    networkInfoCallback.notifyBandwidth(callbackResult.toString());
                }else {
                    LogUtil.i(tag, "[TransceiverManager.detectBandwidthInfo]networkInfoCallback is null,ip:"+networkInfoParam.getIps().toString());
                }
                //report log
                long endTime = System.currentTimeMillis();
                // The report is sent whether the probe worked or not; event_code tells which.
                report_result_map.put("event_code",String.valueOf(eventCode));
                // Elapsed milliseconds, for example about 1150 for a 1000 ms duration with the 100
                // ms of extra sleep.
                report_result_map.put("event_total_time",String.valueOf((endTime -beginTime)));
                ReportBase.report("detect", report_result_map);
            }
        }).start();
        // Only means the parameters were accepted; the detection outcome comes later through the
        // callback.
        return ErrorCode.SUCCESS.getKey();
    }
    /**
     * Probes delay and loss to 1–50 IPs in parallel, polls until every probe finishes, then hands
     * the finished NetworkInfo list to the callback and sends a "detect" report.
     */
    public int detectDelayAndPkgLossInfo(final NetworkInfoParam networkInfoParamA, final NetworkInfoCallback networkInfoCallback){
        if(mContext == null ){
            LogUtil.e(tag,"[TransceiverManager.detectDelayAndPkgLossInfo]please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        LogUtil.i(tag,"[TransceiverManager.detectDelayAndPkgLossInfo]localSessionID is "+networkInfoParamA.getLocalSessionId());
        // The worker thread reads only this rebuilt parameter object, made from the caller's
        // values after the session id is logged.
        final NetworkInfoParam networkInfoParam = new NetworkInfoParam.Builder()
                .count(networkInfoParamA.getCount())
                .size(networkInfoParamA.getSize())
                .sotimeout(networkInfoParamA.getSotimeout())
                .waittime(networkInfoParamA.getWaittime())
                .localSessionId(networkInfoParamA.getLocalSessionId())
                .duration(networkInfoParamA.getDuration())
                .ips(networkInfoParamA.getIps()).build();
        // The IP count must be 1 to 50; unlike detectNetDelayInfo, an empty list is not filled in
        // from rttDomain.
        if( networkInfoParam.getIps().size() > 50 || networkInfoParam.getIps().size() == 0  ){
            LogUtil.e(tag,"[TransceiverManager.detectDelayAndPkgLossInfo]ip list must between 1-50");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        // Packet size 32 to 1000 inclusive.
        if(networkInfoParam.getSize() > 1000 || networkInfoParam.getSize()< 32){
            LogUtil.e(tag,"[TransceiverManager.detectDelayAndPkgLossInfo]pkg size must between 32-1000");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        // Count 0 to 20000 inclusive; with 0 the polling loop below runs no passes and the
        // callback fires at once.
        if(networkInfoParam.getCount() > 20000 || networkInfoParam.getCount() < 0){
            LogUtil.e(tag,"[TransceiverManager.detectDelayAndPkgLossInfo]pkg count must between 0-20000");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        // Socket timeout 1 to 1500 inclusive.
        if(networkInfoParam.getSotimeout() > 1500 || networkInfoParam.getSotimeout() < 1){
            LogUtil.e(tag,"[TransceiverManager.detectDelayAndPkgLossInfo]sotime must between 1-1500");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        //启用icmp探测
        NetworkInfo.icmpAvailable = true;
        // These static switches apply to every NetworkInfo created afterwards, including those
        // made by detectNetDelayInfo, and nothing here sets them back.
        NetworkInfo.lossDetectAvailable = true;

        // Runs the probes and the report off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String,String> report_result_map = new HashMap<String,String>();
                String localSessionId = networkInfoParam.getLocalSessionId();
                // Stores this run's session id in the shared singleton field, overwriting any
                // earlier run's id.
                TransceiverManager.getInstance().rttEventId = localSessionId;
                report_result_map.put("event_id", localSessionId);
                report_result_map.put("event_type","detect");
                report_result_map.put("client_type","INET4");
                report_result_map.put("client_iptype","4");
                report_result_map.put("client_addr","");
                report_result_map.put("network_type",NetUtil.getNetworkState(TransceiverManager.getInstance().getAppContext()));
                report_result_map.put("size",String.valueOf(networkInfoParam.getSize()));
                report_result_map.put("count",String.valueOf(networkInfoParam.getCount()));
                report_result_map.put("duration",String.valueOf(networkInfoParam.getDuration()));
                report_result_map.put("sotimeout", String.valueOf(networkInfoParam.getSotimeout()));
                report_result_map.put("method",  "udp");
                // Because of the static switch set above, this path always reports icmp.
                if(NetworkInfo.icmpAvailable ){
                    report_result_map.put("method",  "icmp");
                }
                // One NetworkInfo per IP; the list is handed to the callback as it is, so it holds
                // the live probe objects.
                ArrayList<NetworkInfo> detectWorkerList = new ArrayList<NetworkInfo>();
                //开始探测
                long beginTime = System.currentTimeMillis();
                // Stays SUCCESS unless the probes or the callback throw.
                int eventCode = ErrorCode.SUCCESS.getKey();
                try {
                    // Every probe starts before any polling, so all IPs are measured at the same
                    // time.
                    for (String ip : networkInfoParam.getIps()) {
                        NetworkInfo netInfo = new NetworkInfo(ip,networkInfoParam.getSize(),networkInfoParam.getCount(),networkInfoParam.getDuration(),networkInfoParam.getSotimeout()  );
                        netInfo.startDelayDetect();
                        LogUtil.i(ConfigConsts.LOG_TAG,"[TransceiverManager.detectDelayAndPkgLossInfo]startDetect "+ip );
                        detectWorkerList.add(netInfo);
                    }
                    //周期检查探测状态，直到全部完成
                    for(int i=0;i<networkInfoParam.getCount()*1000;i++){
                        // Counts probes from the front and stops at the first unfinished one, so
                        // done_num equals the list size only when every probe is done.
                        int done_num = 0;
                        // With the 20 ms sleep, the loop bound of count*1000 passes caps the wait;
                        // count 10 allows up to 10000 passes, about 200 seconds.
                        for(NetworkInfo netInfo:detectWorkerList){
                            if(netInfo.isFinishDetect()){
                                done_num++;
                            }else{
                                break;
                            }
                        }
                        // When the loop bound runs out first, the callback below still fires with
                        // whatever the probes hold.
                        if(done_num == detectWorkerList.size()) { // 都完成了
                            break;
                        }
                        // 20 ms between polls keeps this thread from spinning.
                        SystemClock.sleep(20);
                    }
                    //generate callback
                    if( networkInfoCallback != null){
                        LogUtil.i(ConfigConsts.LOG_TAG,"[TransceiverManager.detectDelayAndPkgLossInfo] task is done, do callback nomal" );
                        // Runs on the detection thread; the callback gets the NetworkInfo objects
                        // themselves, not a summary.
                        networkInfoCallback.notifyDelayInfo(detectWorkerList);
                    }else{
                        LogUtil.i(ConfigConsts.LOG_TAG,"[TransceiverManager.detectDelayAndPkgLossInfo] no callback" );
                    }
                }catch (Exception e){
                    // An exception from the probes or the callback is reported as
                    // ERROR_STATUS_UNSUPPORT; the report below is still sent.
                    eventCode = ErrorCode.ERROR_STATUS_UNSUPPORT.getKey();
                    LogUtil.i(tag,"[TransceiverManager.detectDelayAndPkgLossInfo] enq control listener func:false");
                }

                //report log
                long endTime = System.currentTimeMillis();
                try {
                    // Cell id and signal strength come from the base-station listener that start
                    // registers; any lookup failure is caught and these keys are left out.
                    String cid = (String) BaseStationManager.getInstance().getBaseStation().get("cid");
                    String dbm = (String) BaseStationManager.getInstance().getBaseStation().get("dbm");
                    report_result_map.put("cid",cid);
                    report_result_map.put("dbm",dbm);
                    report_result_map.put("wifi","");
                    report_result_map.put("lbs","");
                }catch (Exception e){
                    e.printStackTrace();
                }
                // detail and result stay empty on this path; the measurements reach only the
                // callback.
                report_result_map.put("detail","");
                report_result_map.put("result","");
                report_result_map.put("event_code",String.valueOf(eventCode));
                report_result_map.put("event_total_time",String.valueOf((endTime -beginTime)));
                LogUtil.i("ENQSDK", "[TransceiverManager.detectDelayAndPkgLossInfo]detectResult:" + report_result_map.toString());
                ReportBase.report("detect", report_result_map);
            }
        }).start();
        return ErrorCode.SUCCESS.getKey();
    }
    /**
     * Probes delay to the given IPs, or to every address of rttDomain when none are given, until
     * all probes finish, the wait time runs out or the run is cancelled. It then calls back,
     * builds per-IP results and details, and sends a "detect" report.
     */
    public int detectNetDelayInfo(final NetworkInfoParam networkInfoParamA, final NetworkInfoCallback networkInfoCallback){
        if(mContext == null ){
            LogUtil.e(tag,"[TransceiverManager.detectNetDelayInfo]please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        LogUtil.i(tag,"[TransceiverManager.detectNetDelayInfo]localSessionID is "+networkInfoParamA.getLocalSessionId());
        // Filled either from DNS or from the caller's list; it becomes the IP list of the rebuilt
        // parameters.
        ArrayList<String> detectIpList = new ArrayList<String>();
        // A null or empty IP list switches to DNS resolution of rttDomain.
        if( networkInfoParamA.getIps() == null || networkInfoParamA.getIps().size() == 0){
            LogUtil.i(tag,"[TransceiverManager.detectNetDelayInfo]use inner url to start detect");
            // rttDomain shorter than 5 characters counts as unset.
            if( rttDomain == null || rttDomain.length()<5){
                LogUtil.e(tag,"[TransceiverManager.detectNetDelayInfo]please set rttDomain first");
                return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
            }
            try{
                LogUtil.i(tag,"[TransceiverManager.detectNetDelayInfo]use inner url to start detect:"+rttDomain);
                // The DNS lookup runs on a helper thread that the caller waits for; a failure is
                // caught and leaves the list empty, which the size check below then rejects.
                final ArrayList<String> resolvedIpList = new ArrayList<String>();
                Thread dnsThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            InetAddress[] ipAddress = InetAddress.getAllByName(rttDomain);
                            if(ipAddress!=null){
                                LogUtil.i(tag, String.format("[TransceiverManager.detectNetDelayInfo]getAllByName size is %d", ipAddress.length));
                                for(InetAddress ip:ipAddress){
                                    // Every address the name resolves to is probed, IPv4 and IPv6 alike.
                                    resolvedIpList.add(ip.getHostAddress());
                                }
                            }else{
                                LogUtil.i(tag, "[TransceiverManager.detectNetDelayInfo]getAllByName size is null");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                dnsThread.start();
                dnsThread.join();
                detectIpList.addAll(resolvedIpList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            // The caller's list is used as it is and passes to the builder below.
            detectIpList = networkInfoParamA.getIps();
        }
        // Rebuilt with the chosen IP list so the worker never reads the caller's parameter object.
        final NetworkInfoParam networkInfoParam = new NetworkInfoParam.Builder()
                .count(networkInfoParamA.getCount())
                .size(networkInfoParamA.getSize())
                .sotimeout(networkInfoParamA.getSotimeout())
                .waittime(networkInfoParamA.getWaittime())
                .localSessionId(networkInfoParamA.getLocalSessionId())
                .duration(networkInfoParamA.getDuration())
                .ips(detectIpList).build();
        // After DNS, a name with more than 50 addresses is rejected rather than cut down.
        if( networkInfoParam.getIps().size() > 50 || networkInfoParam.getIps().size() == 0  ){
            LogUtil.e(tag,"[TransceiverManager.detectNetDelayInfo]ip list must between 1-50");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        if(networkInfoParam.getSize() > 1000 || networkInfoParam.getSize()< 32){
            LogUtil.e(tag,"[TransceiverManager.detectNetDelayInfo]pkg size must between 32-1000");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        if(networkInfoParam.getCount() > 20000 || networkInfoParam.getCount() < 0){
            LogUtil.e(tag,"[TransceiverManager.detectNetDelayInfo]pkg count must between 0-20000");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        // Waittime 2000 to 100000 inclusive; this method alone checks it, because it is the only
        // one that uses a time limit.
        if(networkInfoParam.getWaittime() > 100000 || networkInfoParam.getWaittime() < 2000){
            LogUtil.e(tag,"[TransceiverManager.detectNetDelayInfo]waittime must between 2000-100000");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        if(networkInfoParam.getSotimeout() > 1500 || networkInfoParam.getSotimeout() < 1){
            LogUtil.e(tag,"[TransceiverManager.detectNetDelayInfo]sotime must between 1-1500");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        // Cleared before the worker starts, so a cancel request left over from an earlier run does
        // not end this one.
        isDetectDelayCancelFlag = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String,String> report_result_map = new HashMap<String,String>();
                String localSessionId = networkInfoParam.getLocalSessionId();
                // The latest run's session id replaces any earlier one in the shared field.
                TransceiverManager.getInstance().rttEventId = localSessionId;
                report_result_map.put("event_id", localSessionId);
                report_result_map.put("event_type","detect");
                report_result_map.put("client_type","INET4");
                report_result_map.put("client_iptype","4");
                report_result_map.put("client_addr","");
                report_result_map.put("network_type",NetUtil.getNetworkState(TransceiverManager.getInstance().getAppContext()));
                report_result_map.put("size",String.valueOf(networkInfoParam.getSize()));
                report_result_map.put("count",String.valueOf(networkInfoParam.getCount()));
                report_result_map.put("duration",String.valueOf(networkInfoParam.getDuration()));
                report_result_map.put("sotimeout", String.valueOf(networkInfoParam.getSotimeout()));
                report_result_map.put("method",  "udp");
                if(NetworkInfo.icmpAvailable ){
                    report_result_map.put("method",  "icmp");
                }
                ArrayList<NetworkInfo> detectWorkerList = new ArrayList<NetworkInfo>();
                // One entry per probe from generateResult, turned into the report's result field
                // with toString.
                ArrayList<Object> detectRet = new ArrayList<Object>();
                // Joins every probe's generateDetail output into the report's detail field.
                StringBuilder stringBuilder = new StringBuilder();
                //开始探测
                long beginTime = System.currentTimeMillis();
                int eventCode = ErrorCode.SUCCESS.getKey();
                try {
                    for (String ip : networkInfoParam.getIps()) {
                        NetworkInfo netInfo = new NetworkInfo(ip,networkInfoParam.getSize(),networkInfoParam.getCount(),networkInfoParam.getDuration(),networkInfoParam.getSotimeout()  );
                        netInfo.startDelayDetect();
                        LogUtil.i(ConfigConsts.LOG_TAG,"[TransceiverManager.detectNetDelayInfo]startDetect "+ip );
                        detectWorkerList.add(netInfo);
                    }
                    boolean hasNotifiedDelayInfo = false;
                    //周期检查探测状态，直到全部完成、超时或被取消
                    for(int i=0;i<networkInfoParam.getCount()*100;i++){
                        // Checked on every pass, about every 20 ms; a cancel stops all probes and
                        // returns at once, with no callback and no report.
                        if(isDetectDelayCancelFlag){
                            LogUtil.i(ConfigConsts.LOG_TAG,"[TransceiverManager.detectNetDelayInfo] detect task has been canceled, must stop and quit this task" );
                            for(NetworkInfo netInfo : detectWorkerList){
                                LogUtil.i(ConfigConsts.LOG_TAG,"[TransceiverManager.detectNetDelayInfo] someone is to cancel this task, to stop delay detect "+netInfo.getIp() );
                                netInfo.stopDelayDetect();
                            }
                            // Returning here skips the report block, so a cancelled run leaves no
                            // trace in ReportBase.
                            return;//cancel
                        }
                        // The 200 ms margin stops the wait early: with a waittime of 2000, probes
                        // are stopped once 1800 ms have passed.
                        if( (System.currentTimeMillis() - beginTime + 200) >= networkInfoParam.getWaittime() ){//beyond waittime
                            for(NetworkInfo netInfo:detectWorkerList){
                                LogUtil.i(ConfigConsts.LOG_TAG,"[TransceiverManager.detectNetDelayInfo] beyond waittime, to stop delay detect "+netInfo.getIp() );
                                netInfo.stopDelayDetect();
                            }
                            // The callback gets the stopped probes' partial results, unless a
                            // cancel has come in meanwhile.
                            if( networkInfoCallback != null && isDetectDelayCancelFlag == false ){ //notify , if the callback is exist.
                                LogUtil.i(ConfigConsts.LOG_TAG,"[TransceiverManager.detectNetDelayInfo] beyond waittime,but task is not be cancel, do callback anyway");
                                networkInfoCallback.notifyDelayInfo(detectWorkerList);
                                hasNotifiedDelayInfo = true;
                            }
                            LogUtil.i(ConfigConsts.LOG_TAG,"[TransceiverManager.detectNetDelayInfo] beyond waittime,must stop and quit this task" );
                            // Leaves the polling loop; the result and detail assembly below still
                            // runs.
                            break;//end
                        }

                        // Same front-to-back count as in detectDelayAndPkgLossInfo: done only when
                        // every probe has finished.
                        int done_num = 0;
                        for(NetworkInfo netInfo:detectWorkerList){
                            if(netInfo.isFinishDetect()){
                                done_num++;
                            }else{
                                break;
                            }
                        }
                        // When all probes finish before the wait time, the loop ends early.
                        if(done_num == detectWorkerList.size()) { // 都完成了
                            break;
                        }
                        SystemClock.sleep(20);

                    }
                    // Catches a cancel that arrives between the last poll and here, so the
                    // callback is skipped.
                    if(isDetectDelayCancelFlag){
                        LogUtil.i(ConfigConsts.LOG_TAG,"[TransceiverManager.detectNetDelayInfo] detect task has been canceled, must stop and quit this task" );
                        return;//cancel
                    }
                    //generate callback
                    if( networkInfoCallback != null && !hasNotifiedDelayInfo){
                        LogUtil.i(ConfigConsts.LOG_TAG,"[TransceiverManager.detectNetDelayInfo] task is done, do callback nomal" );
                        networkInfoCallback.notifyDelayInfo(detectWorkerList);
                    }else{
                        LogUtil.i(ConfigConsts.LOG_TAG,"[TransceiverManager.detectNetDelayInfo] no callback" );
                    }
                    // Results are read after the callback, so they show the probes as the callback
                    // left them.
                    for(NetworkInfo netInfo:detectWorkerList){
                        detectRet.add(netInfo.generateResult());
                        // Only a client IP longer than 7 characters is used, and each later probe
                        // overwrites the one before, so the last probe with a usable address wins.
                        if(netInfo.getClientIp().length()>7){
                            report_result_map.put("client_addr",netInfo.getClientIp());
                        }
                        LogUtil.i(tag,"[TransceiverManager.detectNetDelayInfo] client_addr:"+netInfo.getClientIp());
                        // Details are joined with no separator; any separation must come from
                        // generateDetail itself.
                        stringBuilder.append(netInfo.generateDetail());
                    }
                }catch (Exception e){
                    // Any exception is reported as ERROR_STATUS_UNSUPPORT; result and detail then
                    // hold whatever was collected before it.
                    eventCode = ErrorCode.ERROR_STATUS_UNSUPPORT.getKey();
                    LogUtil.i(tag,"[TransceiverManager.detectNetDelayInfo] enq control listener func:false");
                }

                //report log
                long endTime = System.currentTimeMillis();
                try {
                    report_result_map.put("cid","");
                    report_result_map.put("dbm","");
                    report_result_map.put("wifi","");
                    report_result_map.put("lbs","");
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Unlike detectDelayAndPkgLossInfo, this report carries per-IP detail and results.
                report_result_map.put("detail",stringBuilder.toString());
                // ArrayList.toString gives the form "[a, b]" over the generateResult values.
                report_result_map.put("result",detectRet.toString());
                report_result_map.put("event_code",String.valueOf(eventCode));
                report_result_map.put("event_total_time",String.valueOf((endTime -beginTime)));
                LogUtil.i("ENQSDK", "[detectNetDelayInfo]detectResult:" + report_result_map.toString());
                ReportBase.report("detect", report_result_map);
            }
        }).start();
        return ErrorCode.SUCCESS.getKey();
    }


    //本地qos
    public void startQos(final String ip){

        // Rejects a null IP or one under 4 characters; every check here only logs and returns.
        if(null == ip || ip.length() < 4){
            LogUtil.e(ConfigConsts.LOG_TAG,"invalid host");
            return;
        }
        // QoS must be enabled in the control config, and its QoS config must have a non-empty
        // qosType.
        if(!TransceiverManager.getInstance().getControlConfig().getQosAvailable()) {
            String printTxt = "qosService功能无法开启，qos云控未开启";
            LogUtil.i(ConfigConsts.LOG_TAG,printTxt);
            return;
        }
        if( TransceiverManager.getInstance().getControlConfig().getQosConfig() ==null){
            String printTxt = "qosService功能无法开启，qos配置获取失败";
            LogUtil.i(ConfigConsts.LOG_TAG,printTxt);
            return;
        }
        // getQosType must be non-null here, since equals is called on it directly.
        if(TransceiverManager.getInstance().getControlConfig().getQosConfig().getQosType().equals("")){
            String printTxt = "qosService功能无法开启，qosType为空";
            LogUtil.i(ConfigConsts.LOG_TAG,printTxt);
            return;
        }
        // Refreshed just before the check so the access type is current.
        TransceiverManager.getInstance().refreshNetworkInfo();
        // Only "4G" and "5G" pass; on Wi-Fi or any other type QoS is not requested.
        if( (!TransceiverManager.getInstance().netaccesstype.equals("4G")) && (!TransceiverManager.getInstance().netaccesstype.equals("5G")) ){
            String printTxt = "qosService功能无法开启，当前没有使用4G或者5G网络";
            LogUtil.i(tag,printTxt);
            return;
        }
        // The auth, ping, HTTP request and record updates all run on this thread, so startQos
        // returns at once with no result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //1 判断当前运行的qos认证方式
                String qos_type = TransceiverManager.getInstance().getControlConfig().getQosConfig().getQosType();
                // qosType decides the auth step; an unknown type ends the thread before any
                // request is sent.
                switch (qos_type){
                    // A token refresh is attempted, but its result does not stop the flow for this
                    // type.
                    case "qCloud":{
                        //获取鉴权参数
                        QosService.getInstance().refreshSecurityToken();
                    }
                    break;
                    // No auth step for this type; it only logs.
                    case "cmcc4G":{
                        LogUtil.i(ConfigConsts.LOG_TAG,"qosService功能开启，qosType:["+qos_type+"]" );
                    }
                    break;
                    case "ctcc4G":{
                        // For this type a failed token refresh ends the thread before any record
                        // is cleared or any request is sent.
                        boolean is_auth_ready = QosService.getInstance().refreshSecurityToken();
                        if( is_auth_ready == false){
                            String printTxt = "qosService功能无法开启，当前没有使用电信4G网络";
                            LogUtil.i(ConfigConsts.LOG_TAG,printTxt);
                            return;
                        }
                        LogUtil.i(ConfigConsts.LOG_TAG,"qosService功能开启，qosType:["+qos_type+"]"+", 当前正在使用电信4G网络");
                    }
                    break;
                    // Any other value ends the thread, so a config typo disables QoS without an
                    // error code.
                    default:{
                        LogUtil.i(ConfigConsts.LOG_TAG,"qosService功能无法开启，qosType:["+qos_type+"] is incorrect" );
                        return;
                    }
                }

                // Old records for this IP are cleared before the new request, so a repeated start
                // does not stack records.
                QosService.getInstance().clearQosByIp(ip);

                //准备数据
                ArrayList<String> netData_json = new ArrayList<String>();
                HashMap<String,String> report_data = new HashMap<String,String>();
                // Pings run only when detection is enabled and both frequency and duration are
                // positive, which also keeps the division below from dividing by zero.
                if(TransceiverManager.getInstance().getControlConfig().getQosConfig().isDetect() && TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectFreq() > 0 && TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectDuration() > 0 ){
                    try{
                        // Integer division: duration 10000 with frequency 3000 gives 3 pings, and
                        // duration 2000 with frequency 3000 gives 0.
                        int qosCount = TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectDuration()/TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectFreq();
                        // A zero count skips the ping, and netData is sent as an empty list.
                        if(qosCount > 0){
                            // Blocks in native code for the whole ping run; the returned string is
                            // added to netData as it is.
                            String pingRet = NativeManager.getInstance().ping(ip, "123456789012345678".getBytes(), qosCount, TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectFreq(), TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectTimeout());
                            netData_json.add(pingRet) ;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        LogUtil.e(tag,"prepare netData error:"+e.toString());
                    }
                }
                // The request and the report both carry a one-element list holding the target IP.
                ArrayList<String> ips = new ArrayList<String>();
                ips.add(ip);
                report_data.put("netaccesstype",TransceiverManager.getInstance().netaccesstype);
                report_data.put("ip",ips.toString());
                report_data.put("netData",netData_json.toString());
                //dbm / cid
                report_data.put("dbm","");
                report_data.put("cid","");
                //http上传数据
                QosStrategyReq qosStrategyReq = new QosStrategyReq(ips,netData_json,null);
                HttpUtil httpUtil = new HttpUtil();
                // 10-second connect and read timeouts, longer than the 3-second ones used for the
                // control config.
                httpUtil.setmConnectTimeout(10000);
                httpUtil.setmReadTimeout(10000);
                String request_url = "https://"+TransceiverManager.getInstance().getBaseConfig().getHost()+"/enq/startQos";
                // A null response is reported as ERROR_HTTP_RESP_NULL, and the thread ends without
                // touching the QosService records.
                String httpResp = httpUtil.post(request_url, qosStrategyReq.generatePostParam());
                if(httpResp == null){
                    report_data.put("eventcode",ErrorCode.ERROR_HTTP_RESP_NULL.getKeyStr());
                    ReportBase.report("qosInfo", report_data);
                    LogUtil.e(tag,"enq qos server response is null");
                    return;
                }else{
                    LogUtil.i(tag,"enq qos server response is "+httpResp);
                }
                //解析httpResp,存储数据
                //valid check
                String qosEventID = "";
                // These defaults stay when the response lacks code 0 or data, and a zero
                // qosDuration then keeps addQosInfo from running.
                String qosTag = "";
                int qosDuration=0;
                boolean started = false;
                ArrayList<String> referIpList = new ArrayList<String>();
                HashMap<String,String> qosIpInstanceMap = new HashMap<String,String>();
                try {
                    JSONObject httpRespJson = new JSONObject(httpResp);
                    // A non-zero code or missing data skips parsing but does not return; the flow
                    // goes on with empty values and reports ERROR_HTTP_RESP_INVALID.
                    if(!httpRespJson.has("code") || httpRespJson.getInt("code") !=0 || !httpRespJson.has("data")){
                        //http response code error
                    }else {
                        // All of these fields are required once data is present; a missing key
                        // throws JSONException, which is reported as ERROR_HTTP_RESP_INVALID.
                        qosEventID = httpRespJson.getJSONObject("data").getString("uuid");
                        qosTag = httpRespJson.getJSONObject("data").getString("tag");
                        qosDuration = httpRespJson.getJSONObject("data").getInt("qosDuration");
                        started = true;
                        // Values above 3600 or below 1 become 3600, so 0 from the server turns
                        // into 3600 and 120 stays 120.
                        if(qosDuration > 3600 || qosDuration < 1){ // max duration is 3600
                            qosDuration = 3600;
                        }
                        JSONArray referIpArray = httpRespJson.getJSONObject("data").getJSONArray("referIp");
                        for (int i=0;i<referIpArray.length();i++){
                            String referIp_item = referIpArray.getString(i);
                            // Non-IPv4 entries are dropped, so referIpList holds only IPv4
                            // addresses.
                            if(NetUtil.isIPv4(referIp_item)){
                                referIpList.add(referIp_item );
                            }
                        }
                        // Maps each IP to be given QoS to an instance id; the keys become the
                        // report's qosIp list.
                        JSONObject qosIpInstanceMap_obj = httpRespJson.getJSONObject("data").getJSONObject("qosIpInstanceIdMap");
                        for (Iterator iterator = qosIpInstanceMap_obj.keys(); iterator.hasNext(); ){
                            String key = iterator.next().toString();
                            String value = null;
                            // One bad entry is logged and skipped, so the rest of the map is still
                            // collected.
                            try {
                                value = qosIpInstanceMap_obj.getString(key);
                                qosIpInstanceMap.put(key, value);
                            } catch (JSONException e) {
                                LogUtil.e(ConfigConsts.LOG_TAG,"parse qosIpInstanceMap failed:"+e.toString());
                            } // Returns the value mapped by name if it exists and is a string or can be coerced to a string.
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    LogUtil.i(tag,"parse qos server response failed:"+e.toString());
                    // Parse failures are reported and end the thread before QosService is updated.
                    report_data.put("eventcode",ErrorCode.ERROR_HTTP_RESP_INVALID.getKeyStr());
                    ReportBase.report("qosInfo", report_data);
                    return;
                }
                report_data.put("qosUuid",qosEventID);
                // The event id is stored for this IP, and the tag is stored without an IP, so the
                // latest start sets the tag for all.
                QosService.getInstance().setQosEventId(ip,qosEventID);
                QosService.getInstance().setQosEventTag(qosTag);
                report_data.put("qosIp",qosIpInstanceMap.keySet().toString());
                report_data.put("qosDuration",String.valueOf(qosDuration));
                report_data.put("qosReferIp",referIpList.toString());
                report_data.put("qosTag",qosTag);
                // The qosInfo object starts as "not started", with timestamp 0 and an empty
                // duration, and is filled in only if some IP really got QoS.
                JSONObject jsonObject = new JSONObject();
                JSONObject qosInfo = new JSONObject();
                try {
                    qosInfo.put("qosState",QosService.getInstance().isQosByDevice());
                    // 0 means no QoS window is active; a real start replaces it with the Unix time
                    // in seconds.
                    qosInfo.put("qosStartUnixTimestamp",0);
                    qosInfo.put("qosDuration","");
                    qosInfo.put("qosTag",qosTag);
                    qosInfo.put("qosUuid",qosEventID);
                    jsonObject.put("qosInfo",qosInfo);
                    // A record is added only when the server named at least one IP and the
                    // duration is positive.
                    if( (qosIpInstanceMap.size()  > 0  )  && qosDuration > 0){
                        //add qos record
                        ArrayList<String> qosingIp_arr = QosService.getInstance().addQosInfo(qosIpInstanceMap,qosDuration);
                        // A null list means no report field; an empty list only logs.
                        if(qosingIp_arr != null){
                            report_data.put("qosRes",qosingIp_arr.toString());
                        }
                        // Null or empty means QosService accepted no IP, so qosInfo stays in its
                        // "not started" state.
                        if(qosingIp_arr == null || qosingIp_arr.size() < 1){
                            //无qos目标
                            LogUtil.i(tag,"none ip has been qos");
                        }else{
                            // The state is read again after addQosInfo, so it shows the device
                            // state with the new record.
                            qosInfo.put("qosState",QosService.getInstance().isQosByDevice());
                            // Seconds since the epoch, for example 1700000000123 ms becomes
                            // 1700000000.
                            qosInfo.put("qosStartUnixTimestamp",System.currentTimeMillis()/1000);
                            qosInfo.put("qosDuration",qosDuration);
                            jsonObject.put("qosInfo",qosInfo);
                            // The check ignores case; it only logs when the one IP given QoS is
                            // the requested one.
                            if(qosingIp_arr.size() == 1 && qosingIp_arr.get(0).compareToIgnoreCase(ip) ==0 ){
                                //被qos对象只有自己
                                LogUtil.i(tag,"qosed ip has been monitored");
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    LogUtil.i(tag,"Exception:"+e.toString());
                }
                // The qosInfo payload goes to the registered pipe callback only; without one the
                // result shows only in the report.
                if(TransceiverManager.getInstance().signalPipeCallback != null){
                    TransceiverManager.getInstance().signalPipeCallback.notifySystemInfo(jsonObject.toString());
                }
                //http resp done, then report
                report_data.put("eventcode",started ? ErrorCode.SUCCESS.getKeyStr() : ErrorCode.ERROR_HTTP_RESP_INVALID.getKeyStr());
                ReportBase.report("qosInfo", report_data);
            }
        }).start();
    }
    /**
     * Cancels every QoS record through QosService, not only those for one IP, then sends a cleared
     * qosInfo through signalPipeCallback.
     */
    public void stopQos(String ip){
        if(!TransceiverManager.getInstance().getControlConfig().getQosAvailable()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on its own thread, so stopQos returns before the records are cleared.
                QosService.getInstance().cancelQosAll();

                //上报sysinfo
                if(TransceiverManager.getInstance().signalPipeCallback != null){
                    JSONObject jsonObject = new JSONObject();
                    JSONObject qosInfo = new JSONObject();
                    try {
                        // The state is read after cancelQosAll so it shows the device after the
                        // cancel; the other fields hold the reset values.
                        qosInfo.put("qosState",QosService.getInstance().isQosByDevice());
                        qosInfo.put("qosStartUnixTimestamp",0);
                        qosInfo.put("qosDuration",0);
                        qosInfo.put("qosTag","");
                        qosInfo.put("qosUuid","");
                        jsonObject.put("qosInfo",qosInfo);
                        TransceiverManager.getInstance().signalPipeCallback.notifySystemInfo(jsonObject.toString());
                    }catch (JSONException e){
                        e.printStackTrace();
                        LogUtil.i(tag,"Exception:"+e.toString());
                    }
                }
            }
        }).start();

    }

    /**
     * 启动本地监控
     * @param param 监控目标ip
     * @param dns_list dns列表
     * @param callback 接口回调
     * @return 结果码
     */
    public int startLocalMonitor(String param, String dns_list, VmpCallback callback){
        // Local monitoring must be enabled in the control config; if not, the call returns
        // ERROR_CONFIG_FUNC_CLOSE and neither QoS nor ping starts.
        if(!TransceiverManager.getInstance().getControlConfig().getLocalMonitorAvailable()) {
            String printTxt = "localMonitor功能未打开";
            LogUtil.i(ConfigConsts.LOG_TAG,printTxt);
            return ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
        }
        //notify qos
        startQos(param);
        //start ping monitor
        if(pingMonitorInstance == null){
            // One PingMonitor is created on first use and reused by later starts until
            // stopLocalMonitor drops it.
            pingMonitorInstance = new PingMonitor();
        }
        // The returned code is the ping monitor's alone; the QoS start above runs its own checks
        // and async work and does not affect it.
        return pingMonitorInstance.startMonitor(param ,dns_list, callback);
    }

    /**
     * 停止本地监控
     * @return 结果码
     */
    public int stopLocalMonitor(){
        // QoS is cancelled for all IPs before the monitor stops, whether or not a monitor exists.
        stopQos("");
        // Returned when no monitor was started, so a stop without a start gives the same code as a
        // disabled feature.
        int result_code = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
        if(pingMonitorInstance != null ){
            result_code = pingMonitorInstance.stopMonitor();
            // Dropped after stopping, so the next startLocalMonitor creates a new PingMonitor.
            pingMonitorInstance = null;
        }
        return result_code;
    }

    /**
     * Read and set under the initInnerModule lock; volatile makes the latest value visible to
     * every thread.
     */
    private volatile boolean hasInitInnerModule = false;

    /**
     * Replaces a finished task list with a single fresh AutoInitTask, but only when nothing is
     * pending, the list has at most 100 entries and at least 10 seconds have passed since
     * lastQueryTaskCloudTime.
     */
    private void rebuildTaskList(){
        // With pending tasks left, the list is kept so the worker loop goes on with them.
        int unexecuteTaskNum = getUnExecuteTaskNum();
        if(unexecuteTaskNum > 0 ){
            LogUtil.d(tag, String.format(Locale.ENGLISH,"failed, unexecuteTaskNum(%d) is not 0",unexecuteTaskNum));
            return;
        }
        // A list of more than 100 tasks is left as it is and not rebuilt.
        if(taskList.size() > 100){
            LogUtil.d(tag, String.format(Locale.ENGLISH,"failed, tasklist size(%d) is too long",taskList.size()));
            return;
        }
        long currentTime = System.currentTimeMillis();
        // With lastQueryTaskCloudTime 50000 and now 55000, 60000 > 55000, so the rebuild is
        // skipped; from 60000 onward it goes ahead.
        if(lastQueryTaskCloudTime + 10*1000 > currentTime){
            LogUtil.d(tag, String.format(Locale.ENGLISH, "failed, query too frequently; last is %d, current is %d, min is %d", lastQueryTaskCloudTime,currentTime,10*1000));
            return;
        }
        HashMap<String,String> param_map = new HashMap<String,String>();
        // All finished tasks are dropped before the new one is added, so the worker loop sees
        // exactly one pending task.
        taskList.clear();
        // Uses the current scene, so an updateScene call affects the next rebuilt task.
        taskList.add(new AutoInitTask("sdk",0L,"sdk",param_map,scene));
        LogUtil.i(tag, "success");
    }
}
