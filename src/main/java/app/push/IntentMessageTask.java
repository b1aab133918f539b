/*
 * Turns one push Intent into messages and hands them to registered callbacks. run first decodes
 * the "type" extra, then lets each message handler in PushHandlers.registry try to build a
 * message. Type-0 handlers build a PushCommandMessage for 4105; other handlers build a
 * TransmitMessage for 4103, 4098 or 4108. Because these codes never overlap, one intent yields at
 * most one message. Each message is then offered to every callback handler, and each matching pair
 * is posted to AsyncRunner.mainHandler as a task.
 */
package app.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.callback.CallbackHandler;
import app.codec.StringCodec;
import app.command.PushCommandMessage;
import app.logging.FailureMapper;
import app.model.BaseMessage;
import app.model.PushEvent;
import app.model.TransmitMessage;
import app.parser.MessageHandler;
import app.service.ServiceHolder;
import app.storage.AsyncRunner;

import com.pelronix.embedded.EmbedTask;
import com.dravovik.crashsight.proguard.DispatchTask;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把推送 Intent 解析为消息，并分发给已注册的回调。
 */
public final class IntentMessageTask implements Runnable {
    /**
     * Supplies the package name for the statistics event and is passed on to transmit callback
     * tasks.
     */
    public final Context context;
    /**
     * May be null, in which case run dispatches nothing.
     */
    public final Intent intent;
    public final Service service;

    /**
     * holder is cast to Service here and cast back to ServiceHolder in run, so it must be both;
     * otherwise this constructor throws ClassCastException.
     */
    public IntentMessageTask(Context context, Intent intent, ServiceHolder holder) {
        this.context = context;
        this.intent = intent;
        this.service = (Service) holder;
    }

    @Override
    public final void run() {
        Context c = this.context;
        Intent in = this.intent;
        // Stays null only for a null intent; otherwise it is a possibly empty list of parsed
        // messages.
        ArrayList resolved;
        if (in == null) {
            resolved = null;
        } else {
            int type;
            try {
                // A missing or non-numeric type lands in the catch and falls back to 4096, which
                // no handler below accepts, so such an intent produces an empty list.
                type = Integer.parseInt(StringCodec.decode(in.getStringExtra("type")));
            } catch (Exception e) {
                FailureMapper.warn("MessageParser--getMessageByIntent--Exception:" + e.getMessage());
                type = 4096;
            }
            FailureMapper.info("MessageParser--getMessageByIntent--type:" + type);
            ArrayList out = new ArrayList();
            // Handlers are visited in registry order, type 1 before type 0, and null entries are
            // skipped.
            for (Object handlerObj : PushHandlers.registry.messageHandlers) {
                MessageHandler h = (MessageHandler) handlerObj;
                if (h == null) continue;
                BaseMessage parsed;
                switch (h.type) {
                    case 0:
                        // Type-0 handlers accept only 4105; any other type yields no message from
                        // this branch.
                        if (4105 != type) { parsed = null; break; }
                        PushCommandMessage cmd = null;
                        try {
                            cmd = new PushCommandMessage();
                            // Set before parsing so a failure leaves -2. For example, a "command"
                            // of "abc" throws before code is read, and the partly filled cmd is
                            // still returned below.
                            cmd.code = -2;
                            cmd.command = Integer.parseInt(StringCodec.decode(in.getStringExtra("command")));
                            cmd.code = Integer.parseInt(StringCodec.decode(in.getStringExtra("code")));
                            cmd.content = StringCodec.decode(in.getStringExtra("content"));
                            StringCodec.decode(in.getStringExtra("appKey"));
                            StringCodec.decode(in.getStringExtra("appSecret"));
                            cmd.appPackage = StringCodec.decode(in.getStringExtra("appPackage"));
                        } catch (Exception e) {
                            FailureMapper.info("OnHandleIntent--" + e.getMessage());
                        } finally {
                            FailureMapper.debug("a", "parseMessageByIntent() finally will get miniProgramPkg");
                            if (cmd != null) {
                                try {
                                    FailureMapper.debug("a", "parseMessageByIntent() miniProgramPkg : message is not null and will get miniProgramPkg from intent .");
                                    // Runs in finally so miniProgramPkg is read even after a parse
                                    // failure; unlike the other fields it is taken raw, without
                                    // StringCodec.decode.
                                    cmd.miniProgramPkg = in.getStringExtra("miniProgramPkg");
                                    FailureMapper.info("OnHandleIntent-message:" + cmd.toString());
                                } catch (Exception e) {
                                    FailureMapper.info("OnHandleIntent--" + e.getMessage() + " ");
                                }
                            }
                        }
                        // cmd is null only if its constructor threw, so a partly parsed command is
                        // still kept and later dispatched.
                        parsed = cmd;
                        break;
                    default:
                        TransmitMessage tm = null;
                        // Any other type, including 4105, skips this block and leaves tm null.
                        if (4103 == type || 4098 == type || 4108 == type) {
                            try {
                                TransmitMessage built = new TransmitMessage();
                                built.taskId = "";
                                built.messageId = StringCodec.decode(in.getStringExtra("messageID"));
                                built.taskId = StringCodec.decode(in.getStringExtra("taskID"));
                                built.globalId = StringCodec.decode(in.getStringExtra("globalID"));
                                built.appPackage = StringCodec.decode(in.getStringExtra("appPackage"));
                                built.title = StringCodec.decode(in.getStringExtra("title"));
                                built.content = StringCodec.decode(in.getStringExtra("content"));
                                built.description = StringCodec.decode(in.getStringExtra("description"));
                                String nid = StringCodec.decode(in.getStringExtra("notifyID"));
                                // An empty notifyID becomes 0, while a non-numeric one throws and
                                // drops the whole message through the catch below.
                                built.notifyId = TextUtils.isEmpty(nid) ? 0 : Integer.parseInt(nid);
                                StringCodec.decode(in.getStringExtra("miniProgramPkg"));
                                built.messageType = type;
                                built.eventId = StringCodec.decode(in.getStringExtra("eventId"));
                                built.statisticsExtra = StringCodec.decode(in.getStringExtra("statistics_extra"));
                                String dataExtra = StringCodec.decode(in.getStringExtra("data_extra"));
                                built.dataExtra = dataExtra;
                                String cmdStr = "";
                                if (!TextUtils.isEmpty(dataExtra)) {
                                    try {
                                        cmdStr = new JSONObject(dataExtra).optString("msg_command");
                                    } catch (JSONException e2) {
                                        FailureMapper.info(e2.getMessage());
                                    }
                                }
                                // Malformed JSON is only logged, and a missing msg_command key
                                // makes optString return an empty string; either way msgCommand
                                // becomes 0, while a value such as "7" gives 7 and "x" throws,
                                // dropping the message.
                                int cmdNum = TextUtils.isEmpty(cmdStr) ? 0 : Integer.parseInt(cmdStr);
                                built.msgCommand = cmdNum;
                                built.balanceTime = StringCodec.decode(in.getStringExtra("balanceTime"));
                                built.startDate = StringCodec.decode(in.getStringExtra("startDate"));
                                built.endDate = StringCodec.decode(in.getStringExtra("endDate"));
                                built.timeRanges = StringCodec.decode(in.getStringExtra("timeRanges"));
                                built.rule = StringCodec.decode(in.getStringExtra("rule"));
                                built.forcedDelivery = StringCodec.decode(in.getStringExtra("forcedDelivery"));
                                built.distinctByContent = StringCodec.decode(in.getStringExtra("distinctBycontent"));
                                built.appId = StringCodec.decode(in.getStringExtra("appID"));
                                // tm is assigned only after every field has parsed, so any
                                // exception above leaves it null.
                                tm = built;
                            } catch (Exception e) {
                                FailureMapper.info("OnHandleIntent--" + e.getMessage());
                            }
                            // An event is built for each accepted type even when parsing failed;
                            // in that case the two-argument PushEvent carrying only the package
                            // name and "push_transmit" is used.
                            java.util.ArrayList events = new java.util.ArrayList();
                            String pkg = c.getPackageName();
                            events.add(tm == null
                                    ? new PushEvent(pkg, "push_transmit")
                                    : new PushEvent(pkg, tm.globalId, tm.taskId, "push_transmit", null,
                                    tm.statisticsExtra, tm.messageType, tm.dataExtra));
                            com.bumptech.glide.c_2.s(c, events);
                        }
                        parsed = tm;
                        break;
                }
                // Handlers that return null add nothing, so out holds only real messages.
                if (parsed != null) out.add(parsed);
            }
            resolved = out;
        }

        if (resolved != null) {
            Iterator<?> msgIt = resolved.iterator();
            while (msgIt.hasNext()) {
                Object o = msgIt.next();
                if (o == null) continue;
                BaseMessage bm = (BaseMessage) o;
                // Every message is offered to every callback handler, again in registry order with
                // null entries skipped.
                for (Object h2 : PushHandlers.registry.callbackHandlers) {
                    if (h2 == null) continue;
                    // Callback type 0 receives command messages, and every other callback type
                    // receives transmit messages.
                    switch (((CallbackHandler) h2).type) {
                        case 0:
                            // Dispatch keys on getType rather than on the class, so the cast below
                            // assumes a 4105 message is a PushCommandMessage.
                            if (bm.getType() == 4105) {
                                PushCommandMessage cmd = (PushCommandMessage) bm;
                                FailureMapper.info("mcssdk-CallBackResultProcessor:" + cmd.toString());
                                EmbedTask task = new EmbedTask((CallbackHandler) h2, cmd);
                                AsyncRunner.mainHandler.post(task);
                            }
                            break;
                        default:
                            // Only messages whose getType is 4103 are posted here, so not every
                            // parsed TransmitMessage reaches a callback.
                            if (bm.getType() == 4103) {
                                TransmitMessage tm = (TransmitMessage) bm;
                                DispatchTask task = new DispatchTask((CallbackHandler) h2, tm, this.context, (ServiceHolder) service);
                                // Callbacks run from tasks posted to mainHandler rather than
                                // inline in run, with the stored service passed back as a
                                // ServiceHolder.
                                AsyncRunner.mainHandler.post(task);
                            }
                            break;
                    }
                }
            }
        }
    }

}
