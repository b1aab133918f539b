package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;

import java.util.HashMap;

/** A local task command: checks its parameters, then runs (mostly in the background) and calls back. */
public interface ILocalTask {
    int checkParam(HashMap<String, String> param);

    int exceuteLocalTask(LocalTaskParam param, String uuid, VmpCallback callback);
}
