/*
 * Stores incoming kog key/value data through DataRecorder and groups FPS samples into batches of
 * 12 that are sent through ReportHelper. dealData saves every value, and on a scene value of "5",
 * or "4" while the recorded scene is the playing scene, it reports and clears the full batches
 * first. dealFpsData counts samples in fpsCount, fills mFpsData, and moves each full batch into
 * fpsList. When fpsCount reaches 360 it also flushes, unless the current scene is "7". flushBatch
 * leaves a partly filled mFpsData in place, so it carries on into the next round.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.constant.KogKey;
import com.belmeno.mgpa.toolkit.constant.SceneID;
import com.belmeno.mgpa.toolkit.model.DataRecorder;
import com.belmeno.mgpa.toolkit.util.ArrayUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 用于处理kog数据
 */
public class DataDealer extends PxMetaVm  {

    private static final String TAG = CloudConstants.APP_PREFIX;

    // 帧计数
    private int fpsCount = 0;
    // fps数据列表
    private ArrayList<FpsData> fpsList = new ArrayList<>();
    // 当前的fps数据
    private FpsData mFpsData = null;

    /**
     * 分发kog数据，用于处理kog数据，并分发到上报方法和日志方法
     *
     * @param kogKey   key
     * @param kogValue value
     */
    @Override
    public void dealData(int kogKey, String kogValue) {
        KogKey key = KogKey.getByKey(kogKey);
        switch (key) {
            case SCENE:// 场景切换，上报之前缓存的fps数据并重置
                // when scene changed to another state, flush batch
                try {
                    // The flush is wrapped in its own try so that a failure while reporting still
                    // lets the scene callback and the new scene value below run.
                    switch (kogValue) {
                        case "5":// upload
                            flushBatch();
                            break;
                        case "4":// upload only if the last state is playing
                            // DataRecorder.currentSceneId is only updated further down, so this
                            // compares the scene that was active before this change.
                            if (DataRecorder.currentSceneId.compareTo(SceneID.PLAYING.getSceneID()) == 0) {
                                flushBatch();
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.d(TAG, "DataDealer:dealData: exception.");
                }

                // Runs after the flush and before setCurrentSceneId, so the recorded scene is
                // still the previous one at this point.
                onSceneChanged(kogValue);

                DataRecorder.setCurrentSceneId(kogValue);
                // 保存新的数据
                DataRecorder.saveDataInMap(kogKey, kogValue);
                break;
            case CPU_LEVEL:
            case GPU_LEVEL:
                // 更新commandId
                String commandId = String.valueOf(CommandIdGenerator.generate());
                DataRecorder.saveDataInMap(KogKey.COMMOND_ID.getKey(), commandId);
                DataRecorder.saveDataInMap(kogKey, kogValue);
                break;
            default:
                DataRecorder.saveDataInMap(kogKey, kogValue);
                break;
        }

    }

    /**
     * 分发FPS数据，用于结构化FPS数据
     *
     * @param kogKey   fps数据的key
     * @param kogValue fps数据
     */
    @Override
    public void dealFpsData(int kogKey,  float[] kogValue) {
        try {
            if (kogKey != KogKey.FPS.getKey()) {
                return;
            }
            //超出上限
            if (fpsCount >= 360) {
                // In scene "7" the sample is dropped without counting it, so fpsCount stays at 360
                // and every later sample is dropped until a scene change flushes.
                switch (DataRecorder.currentSceneId) {
                    case "7":
                        return;
                }
                flushBatch();
            }

            //每12组fps存入一个batch里，帧计数达到上限时上报已缓存的batch
            fpsCount++;
            if (mFpsData == null) {
                // A new batch takes the current fpsCount: the first batch gets 1, and later ones
                // get the count that closed the batch before them, 12, 24 and so on.
                mFpsData = new FpsData(fpsCount);
            }
            if (mFpsData.size() < 12) {
                String timeStamp = String.format(Locale.ENGLISH, "%.2f", getTimeStamp(kogValue));
                mFpsData.add(ArrayUtil.floatArrayToString(kogValue, "_"), timeStamp);
            }
            if (mFpsData.size() >= 12) {
                // fpsList only ever holds full batches, so 360 samples give 30 batches of 12 when
                // the limit is hit.
                fpsList.add(mFpsData);
                mFpsData = new FpsData(fpsCount);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            LogUtil.d(TAG, "DataDealer:dealData: exception2.");
        }
    }


    /**
     * Sends each stored batch's content, then empties the list and restarts the frame count at 0.
     */
    private void flushBatch() {
        //上报之前的数据
        for (FpsData data : fpsList) {
            ReportHelper.reportFpsData(data.content);
        }
        fpsList.clear();
        fpsCount = 0;
    }
}
