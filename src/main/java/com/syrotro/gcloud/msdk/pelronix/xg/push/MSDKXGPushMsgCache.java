/*
 * Holds push callbacks that arrived while no receiver interface was registered, and replays them
 * on one later. Each cached XGPushMsg names a callback by its enum constant and keeps the
 * arguments in call order. execute matches that name against IMSDKXGPushReceiverInterface's public
 * methods by reflection and invokes the match. All access to the shared static list is
 * synchronized on the class, so push, clear and execute never interleave.
 */
package com.syrotro.gcloud.msdk.pelronix.xg.push;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class MSDKXGPushMsgCache
{

    public static enum XGReceiverMethod
    {

        /**
         * The number is the callback's parameter count; for example, onQueryTagsResult takes
         * context, errorCode, data and operateName, so its count is 4.
         */
        onRegisterResult(3),

        onUnregisterResult(2),

        onSetTagResult(3),

        onQueryTagsResult(4),

        onDeleteTagResult(3),

        onSetAccountResult(3),

        onDeleteAccountResult(3),

        onSetAttributeResult(3),

        onDeleteAttributeResult(3),

        onTextMessage(2),

        onNotificationClickedResult(2),

        onNotificationShowedResult(2);

        public int argsCount;

        private XGReceiverMethod(int argsCount)
        {
            this.argsCount = argsCount;
        }
    }

    public static class XGPushMsg
    {

        public XGReceiverMethod  receiverMethod;

        public ArrayList<Object> args = new ArrayList<Object>();

        /**
         * Values are kept in the order given, which must be the callback's parameter order because
         * execute passes them positionally.
         */
        public XGPushMsg(XGReceiverMethod method, Object... values)
        {
            this.receiverMethod = method;
            for (Object value : values)
            {
                args.add(value);
            }
        }
    }

    private static ArrayList<XGPushMsg> cachedMsg = new ArrayList<XGPushMsg>();

    public synchronized static void clear()
    {
        cachedMsg.clear();
    }

    public synchronized static void execute(IMSDKXGPushReceiverInterface receiver)
    {
        if (receiver != null)
        {

            try
            {
                messages:
                for (XGPushMsg msg : cachedMsg)
                {
                    ArrayList<Object> args = msg.args;
                    String methodName = msg.receiverMethod.name();
                    Method[] methods = IMSDKXGPushReceiverInterface.class.getMethods();
                    for (Method method : methods)
                    {
                        if (methodName.equals(method.getName()))
                        { // 方法名相同
                            Class<?>[] classes = method.getParameterTypes();
                            if (classes == null || classes.length != args.size())
                            { // 参数数目不同
                                // A method with the same name but a different parameter count ends
                                // the search for this message, so the message is dropped without a
                                // call.
                                break;
                            }
                            for (int i = 0; i < args.size(); i++)
                            {
                                // Each argument must be an instance of the parameter's class; on
                                // the first mismatch the whole message is skipped.
                                if (!(classes[i] == int.class ? Integer.class : classes[i]).isInstance(args.get(i)))
                                { // 参数类型不同，跳过该消息
                                    continue messages;
                                }
                            }
                            // 方法名相同、参数数目相同、参数类型相同
                            try
                            {
                                method.invoke(receiver, args.toArray());
                            }
                            catch (Exception e)
                            {
                                MSDKLog.d("", "XGPushMsg.excute failed, exception = " + e);
                            }
                        }
                    }
                }
                // Reached only when no exception escaped, and then every message is removed,
                // skipped ones included. If an invoke throws, it is logged and the rest still run.
                cachedMsg.clear();
            }
            catch (Exception e)
            {
                MSDKLog.d("", "XGPushMsg.excute failed, exception = " + e.getMessage());
            }
        }
    }

    public synchronized static void push(XGPushMsg msg)
    {
        cachedMsg.add(msg);
    }
}
