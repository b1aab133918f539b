/*
 * Builds the single shared HandlerRegistry during static initialisation. It fills the registry's
 * message-handler list and callback-handler list with one type-1 and one type-0 handler each.
 * IntentMessageTask reads both lists through registry to parse and dispatch every push intent.
 */
package app.push;

import app.callback.CallbackHandler;
import app.parser.MessageHandler;

import com.mediatek.networkpolicymanager.sdk.FastSwitchListenerStub;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public abstract class PushHandlers {
    public static final HandlerRegistry registry;

    static {
        HandlerRegistry handlerRegistry = new HandlerRegistry();
        ArrayList<CallbackHandler> cb = new ArrayList<>();
        handlerRegistry.callbackHandlers = cb;
        ArrayList<MessageHandler> msg = new ArrayList<>();
        handlerRegistry.messageHandlers = msg;

        FastSwitchListenerStub permissionCallback = new FastSwitchListenerStub(1);
        permissionCallback.attachInterface(permissionCallback, "com.mcs.aidl.INotifiPermissionCallback");
        // 注册表只允许创建一次
        synchronized (HandlerRegistry.class) {
            // instanceCount is a static counter, and it is read and raised under one lock on the
            // class, so two initialisers cannot both see zero; any later creation through this
            // path throws RuntimeException.
            int count = HandlerRegistry.instanceCount;
            if (count > 0) {
                throw new RuntimeException("PushService can't create again!");
            }
            count++;
            HandlerRegistry.instanceCount = count;
        }

        // The insertion order fixes the iteration order in IntentMessageTask: in both lists the
        // type-1 handler is visited before the type-0 handler.
        MessageHandler messageHandlerOne = new MessageHandler(1);
        synchronized (handlerRegistry) {
            msg.add(messageHandlerOne);
        }
        MessageHandler messageHandlerZero = new MessageHandler(0);
        synchronized (handlerRegistry) {
            msg.add(messageHandlerZero);
        }
        CallbackHandler callbackHandlerOne = new CallbackHandler(1);
        synchronized (handlerRegistry) {
            cb.add(callbackHandlerOne);
        }
        CallbackHandler callbackHandlerZero = new CallbackHandler(0);
        synchronized (handlerRegistry) {
            cb.add(callbackHandlerZero);
        }

        new ConcurrentHashMap();
        registry = handlerRegistry;
    }
}
