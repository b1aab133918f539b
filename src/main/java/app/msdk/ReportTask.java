/*
 * Reports one named event through TDataMaster, called by reflection, and answers the Flutter call
 * with an ok, code and message map. The event name and field keys are first trimmed. The caller's field map is converted into a map of strings before reportEvent is
 * called. Every path, including exceptions, ends in a single result map posted through
 * ResultDeliveryTask on the plugin's handler, so the caller is always answered.
 */
package app.msdk;

import android.content.Context;
import android.util.Log;

import app.bridge.ResultDeliveryTask;

import com.tencent.tdm.TDataMaster;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.k0_2;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import unnamed.LogAndStringUtil;

/**
 * Reports a TDM event and posts the result map back on the plugin's handler.
 * Codes: -1 empty event name, -2 no TDataMaster instance, -4 report failed.
 */
public final class ReportTask implements Function0 {
    public final Context context;
    public final String eventName;
    public final Map fields;
    public final MsdkLoginPlugin login;
    public final MethodChannel.Result callback;

    public ReportTask(Context context, String eventName, Map fields,
                MsdkLoginPlugin login, MethodChannel.Result callback) {
        this.context = context;
        this.eventName = eventName;
        this.fields = fields;
        this.login = login;
        this.callback = callback;
    }

    @Override
    public Object invoke() {
        Context context = this.context;
        String eventName = this.eventName;
        Map fields = this.fields;
        MsdkLoginPlugin login = this.login;
        MethodChannel.Result callback = this.callback;
        String wechatLaunchExtInfo = MsdkLoginPlugin.wechatLaunchExtInfo;
        // Both the emptiness check and the reported name use the output of StringsKt.G, not the
        // raw eventName.
        String name = StringsKt.trim((CharSequence) eventName).toString();
        Map<String, Object> result;
        // An empty name returns before TDataMaster is touched at all.
        if (name.length() == 0) {
            result = k0_2.f(
                    new Pair<>("ok", false),
                    new Pair<>("code", -1),
                    new Pair<>("message", "empty_event_name")
            );
        } else {
            try {
                // Reading the static field makes sure the TDataMaster class is loaded.
                int tdmClassInit = TDataMaster.a;
                Object tdm = TDataMaster.class.getMethod("getInstance").invoke(null);
                // With no instance, no initialize or report is attempted.
                if (tdm == null) {
                    result = k0_2.f(
                            new Pair<>("ok", false),
                            new Pair<>("code", -2),
                            new Pair<>("message", "tdm_nil")
                    );
                } else {
                    // initialise with app Context before reporting
                    if (context != null) {
                        Context app = context.getApplicationContext();
                        if (app != null) {
                            try {
                                TDataMaster.class.getMethod("initialize", Context.class).invoke(tdm, app);
                            } catch (Throwable e) {
                                Log.w("CnMsdk", "TDataMaster initialize before report: " + e.getMessage());
                            }
                        }
                    }
                    // reportEvent is looked up with a Map parameter, and a fresh map of strings is
                    // built for it from the caller's fields.
                    Map<String, String> eventFields = new HashMap<>();
                    if (fields != null) {
                        for (Object item : fields.entrySet()) {
                            Map.Entry entry = (Map.Entry) item;
                            Object rawKey = entry.getKey();
                            Object rawValue = entry.getValue();
                            String key = rawKey != null ? StringsKt.trim((CharSequence) rawKey.toString()).toString() : null;
                            // Entries whose key is null, or empty after StringsKt.G, are dropped.
                            if (key == null || key.length() == 0) continue;
                            String value;
                            // A null value is sent as an empty string, and a non-string value as
                            // its toString, so a value of 5 is sent as "5".
                            if (rawValue == null) {
                                value = "";
                            } else {
                                value = rawValue instanceof String ? (String) rawValue : rawValue.toString();
                            }
                            // If two keys convert to the same string, the later entry overwrites
                            // the earlier one.
                            eventFields.put(key, value);
                        }
                    }
                    // The event name and the converted fields are passed along with the fixed int
                    // argument as given.
                    TDataMaster.class.getMethod("reportEvent", int.class, String.class, Map.class)
                            .invoke(tdm, 138721640, name, eventFields);
                    // Only the field count is logged, not the field values.
                    Log.i("CnMsdk", "reportTdmEvent ok name=" + name + " fields=" + eventFields.size());
                    result = k0_2.f(
                            new Pair<>("ok", true),
                            new Pair<>("code", 0),
                            new Pair<>("message", "ok")
                    );
                }
            } catch (Throwable t) {
                // Covers any reflection or reportEvent failure; a null message falls back to
                // report_failed.
                LogAndStringUtil.logWarn("reportTdmEvent failed: ", t.getMessage(), "CnMsdk");
                result = k0_2.f(
                        new Pair<>("ok", false),
                        new Pair<>("code", -4),
                        new Pair<>("message", t.getMessage() != null ? t.getMessage() : "report_failed")
                );
            }
        }
        // The result is posted to the handler so the callback is answered from there; the 1 is
        // passed as is.
        login.handler.post(new ResultDeliveryTask(callback, result, 1));
        return Unit.INSTANCE;
    }
}
