/*
 * Lazily created singleton that watches this process's threads. For each newly seen thread whose
 * name matches a regex read from DataRecorder, it sends the tid as a string through
 * CallbackDispatcher under LIGHT_THREAD_TID. The pattern and the scanner are fixed when the
 * instance is first built, so rules stored after the first getInstance call are not picked up.
 */
package com.belmeno.mgpa.gradish;

import android.os.Process;

import com.belmeno.mgpa.toolkit.constant.KogKey;
import com.belmeno.mgpa.toolkit.model.DataRecorder;

import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * Classname:ThreadMatchManager
 * Package: com.belmeno.mgpa.gradish
 */
public class ThreadMatchManager {

    private static final String TAG = CloudConstants.APP_PREFIX;

    private Pattern threadMatchPattern;

    private ThreadNameScanner threadScanner;

    private static volatile ThreadMatchManager instance = null;


    private ThreadMatchManager(){
        // With no rules stored, no scanner is created and startScan does nothing.
        if(DataRecorder.getThreadMatchRules() != null){
            threadMatchPattern = Pattern.compile(DataRecorder.getThreadMatchRules());
            threadScanner = new ThreadNameScanner(Process.myPid(),AppConfigManager.getInstance().config.threadScanIntervalMs) {
                @Override
                public void onTasksChanged(Map tasks) {
                    Matcher matcher;
                    for (Map.Entry<Integer,String> entry : (Set<Map.Entry<Integer,String>>) tasks.entrySet())
                    {
                        String tname = entry.getValue();
                        matcher = threadMatchPattern.matcher(tname);
                        // find accepts a match anywhere in the name, so the pattern "Render"
                        // matches "RenderThread".
                        if(matcher.find()){
                            CallbackDispatcher.getInstance().notifyStringData(KogKey.LIGHT_THREAD_TID.getKey(), String.valueOf(entry.getKey()));
                        }
                    }
                }
            };
        }
    }

    public void startScan(){
        if(threadScanner != null){
            threadScanner.startObserving();
        }
    }


    public static ThreadMatchManager getInstance(){
        if (instance == null) {
            synchronized (ThreadMatchManager.class) {
                if (instance == null) {
                    instance = new ThreadMatchManager();
                }
            }
        }
        return instance;
    }



}
