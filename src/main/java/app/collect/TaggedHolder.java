/*
 * Bundles many callback roles into one holder: each interface method casts the shared target field
 * to the type its role needs and forwards to it, so a holder works only with callbacks that match
 * the object it was built around. The static helpers stand alone: printLogChunks splits long text
 * across Android log calls, openLogAppender lazily sets up the process-wide LogAppender, and
 * getTransportNames lists a network's transports as short names. Several methods return fixed
 * values and ignore their arguments.
 */
package app.collect;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;

import app.menu.MenuModel;
import app.status.ConnectionStatus;

import app.core.VariantHolder;
import app.coroutine.CoroutineSingletons;
import app.helpers.MultiRoleHelper;
import app.keyset.KeysetWrapper;
import app.rtsp.dispatch.CodecAudioRenderer;
import app.rtsp.dispatch.DispatchTask;

import appbar.MenuCallbackBridge;
import centauri.CentauriHelper;
import compress.CompressBuffer;
import compress.CompressStream;
import config.LogConfig;
import connection.client.ConnectionFailedListener;
import connection.service.ResultCallback;
import constants.MediaIds;
import continuation.Continuation;
import flow.EmitSource;
import flow.Emitter;
import keys.KeyWrapper;
import logpath.LogPaths;
import media.MediaLog;
import logwriter.LogAppender;
import measure.IpMeasureSession;
import menu.CascadingPopup;
import menu.MenuCallback;
import menu.MenuEntry;
import menu.PopupInfo;
import menu.PresenterCallback;
import menu.SubMenuModel;
import player.PlayerTag;
import ranges.SegmentRange;
import relay.ForwardingEmitter;
import segments.SegmentIndex;
import session.SessionCallback;
import source.OwnerRecord;
import tasks.PendingAction;
import widget.ActionMenuView;
import widget.ActionPresenter;
import widget.MenuHoverListener;
import widget.MenuItemClickListener;
import widget.Toolbar;
import widget.ToolbarMenuListener;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import kotlin.Unit;

public final class TaggedHolder implements ResultCallback, MenuHoverListener, SegmentIndex, PresenterCallback, MenuCallback, MenuItemClickListener, EmitSource {
    /**
     * Fixed at construction; toString gives a special description only for kind 6.
     */
    public final int kind;
    /**
     * Assigned by a constructor or by openLogAppender; each callback casts it, so its runtime type
     * must match the role the holder is used in.
     */
    public Object target;

    public TaggedHolder(int kind) {
        this.kind = kind;
    }

    public TaggedHolder(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * The client is checked for null up front, because onResult casts it back and calls through
     * it.
     */
    public TaggedHolder(com.google.android.gms.common.internal.a_2 client) {
        this.kind = 15;
        Objects.requireNonNull(client);
        this.target = client;
    }

    public TaggedHolder() {
        this.kind = 28;
        // This role starts with a fresh counter at zero as its target.
        this.target = new AtomicInteger(0);
    }

    /**
     * Levels 2 to 7 follow the android.util.Log priorities, and any other level prints nothing.
     * Any Throwable, including the NullPointerException from null content, is caught and reported
     * as one error line instead of being thrown.
     */
    public static void printLogChunks(int level, String tag, String content){

        try {
            // Each Log call gets at most 3600 characters; for example, 8000 characters print as
            // chunks 0-3600, 3600-7200 and 7200-8000, and empty content prints nothing.
            int chunkSize = 3600;

            for (int i = 0; i < content.length(); i += chunkSize) {
                int end = Math.min(i + chunkSize, content.length());
                String chunk = content.substring(i, end);
                switch(level) {
                    case 2:
                        Log.v(tag, chunk);
                        break;

                    case 3:
                        Log.d(tag, chunk);
                        break;

                    case 4:
                        Log.i(tag, chunk);
                        break;
                    case 5:
                        Log.w(tag, chunk);
                        break;

                    case 6:
                    // Level 7 is logged as an error as well.
                    case 7:
                        Log.e(tag, chunk);
                        break;

                    default:
                        break;

                }

            }

        }catch (Throwable e){
            Log.e("centauriComm<Log>", "print log error: <" + e.getClass().getName() + ">" + e.getMessage());
        }


    }

    public static TaggedHolder openLogAppender(
    ) {
        TaggedHolder holder = new TaggedHolder(25);

        Log.w("centauriComm<Log>", "open log appender");
        // Only the first call builds the appender; later calls just wrap the existing instance in
        // a new holder.
        LogAppender appender = LogAppender.instance;
        if(appender == null){
            appender = new LogAppender();
            LogAppender.instance = appender;

            if(CentauriHelper.logConfig != null){
                // A compressor is attached only when a log config exists; if building the stream
                // throws IOException, the appender gets a null compressor.
                VariantHolder compressor = new VariantHolder(11, false);
                compressor.primary = null;
                compressor.secondary = null;
                try {
                    compressor.primary = new CompressBuffer();
                    compressor.secondary = new CompressStream((CompressBuffer) compressor.primary);
                }catch (IOException e){
                    e.printStackTrace();
                    compressor = null;
                }
                appender.compressor = compressor;
            }

            LogConfig config = CentauriHelper.logConfig;
            if(config != null){
                // Encryption setup likewise needs a log config. The preferences file is stored on
                // KeyWrapper.prefs before an entry is written to it, and that happens only when
                // the config has a context.
                KeyWrapper encryption = new KeyWrapper(25, false);
                encryption.cipher = null;
                Context context = config.context;
                if (context != null) {
                    SharedPreferences.Editor editor = (KeyWrapper.prefs = context.getSharedPreferences("EKSharedPref", 0)).edit();
                    editor.putString("EK", "REPLACE_WITH_KEY");
                    editor.apply();
                }

                try {
                    byte[] marker = KeyWrapper.marker;
                    marker[0] = 2;
                    marker[1] = 1;
                    SecretKeySpec spec = new SecretKeySpec(KeyWrapper.loadKey().getBytes(), "AES");
                    Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
                    encryption.cipher = cipher;
                    cipher.init(Cipher.ENCRYPT_MODE, spec);
                }catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException e){
                    e.printStackTrace();
                }

                appender.encryptor = encryption;
            }

            // The log file is opened before the memory-mapped buffer is set up.
            MultiRoleHelper lcs = new MultiRoleHelper(1);
            lcs.openLogFile();
            appender.fileHelper = lcs;

            // open log mmap file
            LogAppender mapped = LogAppender.instance;
            // Maps 153600 bytes read-write; a mapped buffer stays usable after try-with-resources
            // closes the file. If mapping fails, the buffer is not assigned and the init step
            // below is skipped.
            try (RandomAccessFile mmapFile = new RandomAccessFile(LogPaths.mmapPath, "rw")) {
                mapped.buffer = mmapFile.getChannel()
                        .map(FileChannel.MapMode.READ_WRITE, 0L, 153600L);
            } catch (Throwable e) {
                Log.e("centauriComm<Log>",
                        "open log mmap file error: <" + e.getClass().getName() + ">" + e.getMessage());
                e.printStackTrace();
            }

            // log init
            LogAppender initialized = LogAppender.instance;
            if (initialized.buffer != null) {
                initialized.prepareBuffer();
                // The header is a long at bytes 0-7 and an int at bytes 8-11, so the first free
                // byte is 12; that is both the value stored at offset 0 and the write position set
                // below.
                initialized.buffer.putLong(0, 12L);
                initialized.buffer.putInt(8, 200104);
                if (initialized.buffer != null) {
                    initialized.writePosition = 12L;
                    initialized.buffer.position(12);
                }
            }

            // auto flush
            LogAppender flushing = LogAppender.instance;
            LogConfig flushConfig = CentauriHelper.logConfig;
            if (flushConfig != null && flushConfig.autoFlush) {
                try {
                    Log.d("centauriComm<Log>", "start auto flush");
                    // The flush task is posted once, 15000 ms later, and only when the config asks
                    // for auto flush; a failure here is logged and setup carries on.
                    flushing.handler.postDelayed(flushing.flushTask, 15000L);
                } catch (Throwable e) {
                    Log.e("centauriComm<Log>", "start auto flush error: " + e.getMessage());
                }
            }
            appender = LogAppender.instance;
        }

        holder.target = appender;
        return holder;
    }

    /**
     * Names are added in the order wifi, ethernet, vpn, mobile, bluetooth, and several can appear;
     * for example, a VPN over cellular gives ["vpn", "mobile"].
     */
    public static ArrayList getTransportNames(android.net.NetworkCapabilities capabilities) {
        ArrayList transportTypes = new ArrayList<>();

        // Null capabilities, or capabilities lacking capability 12, give ["none"].
        if(capabilities != null && capabilities.hasCapability(12)){
            if (capabilities.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI)
                    || capabilities.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI_AWARE) // Wi-Fi，Wi-Fi Aware（android 8.0+）
            ) {
                transportTypes.add("wifi");
            }

            // 有线以太网
            if (capabilities.hasTransport(android.net.NetworkCapabilities.TRANSPORT_ETHERNET)) {
                transportTypes.add("ethernet");
            }

            // VPN 隧道
            if (capabilities.hasTransport(android.net.NetworkCapabilities.TRANSPORT_VPN)) {
                transportTypes.add("vpn");
            }


            // 移动网络（4G/5G/LTE/3G 等）
            if (capabilities.hasTransport(android.net.NetworkCapabilities.TRANSPORT_CELLULAR)) {
                transportTypes.add("mobile");
            }

            // 蓝牙
            if (capabilities.hasTransport(android.net.NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                transportTypes.add("bluetooth");
            }

            // 其他未知传输
            if (transportTypes.isEmpty()) {
                if (capabilities.hasCapability(12)) {
                    transportTypes.add("other");
                }
            }

            // 无网络
            if (transportTypes.isEmpty()) {
                transportTypes.add("none");
            }

        }else {
            transportTypes.add("none");
        }

        return transportTypes;
    }

    @Override
    public void onResult(ConnectionStatus result) {
        com.google.android.gms.common.internal.a_2 client = (com.google.android.gms.common.internal.a_2) this.target;
        // Status code 0 calls the client's own method with its field; any other code goes to the
        // failure listener holder stored on the client, if one is set.
        if (result.statusCode == 0) {
            client.g(null, client.x);
            return;
        }
        TaggedHolder listener = client.o;
        if (listener != null) {
            ((ConnectionFailedListener) listener.target).onFailure(result);
        }
    }

    public boolean isSupported(String mimeType) {
        return false;
    }

    @Override
    public void dismissMenu(MenuModel subMenu) {
        // The dismissal is forwarded only when the view has a MenuCallbackBridge set.
        ActionMenuView amv = ((ActionMenuView) this.target);
        MenuCallbackBridge ActionMenu = amv.v;
        if (ActionMenu != null) {
            amv.v.dismissMenu(subMenu);
        }
    }

    @Override
    public long getGap(long paramLong1, long paramLong2) {
        // This role reports no gap whatever the arguments.
        return 0L;
    }

    @Override
    public Object emitValue(Emitter emitter, Continuation continuation) {
        KeysetWrapper keysetWrapper = (KeysetWrapper) this.target;

        // The downstream emitter is wrapped in a ForwardingEmitter before the keyset's flow emits
        // into it.
        Object res = keysetWrapper.emitValue(new ForwardingEmitter(emitter, 1), continuation);

        // 处理协程挂起
        if (res == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return res;
        }

        return Unit.INSTANCE;
    }

    @Override
    public void cancelPending(MenuModel subMenu, MenuItem item) {
        Handler handler = ((CascadingPopup) this.target).handler;
        // Only messages whose token is subMenu are removed; that is the token scheduleShow posts
        // with, and item is ignored.
        handler.removeCallbacksAndMessages(subMenu);
    }

    @Override
    public long minimumOffset(long timeUs) {
        return 0L;
    }

    @Override
    public void onMenuClosed(MenuModel menu, boolean allMenusAreClosing) {
        // Closing a submenu also closes its whole root menu before the presenter's callback is
        // told.
        if (menu instanceof SubMenuModel) {
            ((SubMenuModel) menu).parentMenu.getRootMenu().close(false);
        }

        PresenterCallback callback = ((ActionPresenter) this.target).callback;
        if (callback != null) {
            callback.onMenuClosed(menu, allMenusAreClosing);
        }
    }

    @Override
    public SegmentRange getSource(long timeUs) {
        return (SegmentRange) this.target;
    }

    @Override
    public boolean onMenuItemClick(MenuModel menu, MenuItem item) {
        MenuItemClickListener menuPresenter = ((ActionMenuView) this.target).A;
        if (menuPresenter != null) {
            // The click travels from the view's listener holder to its Toolbar, then through the
            // toolbar's MenuCallbackBridge, and finally to the wrapped window callback.
            ToolbarMenuListener toolbarProxy = ((Toolbar) ((TaggedHolder) menuPresenter).target).G;
            Window.Callback menuCallback;
            if (toolbarProxy != null) {
                menuCallback = ((MenuCallbackBridge) toolbarProxy).actionBar.windowCallback.wrapped;
                // Returns true only when the window callback handles the item; with no toolbar
                // listener the result is false.
                if (menuCallback.onMenuItemSelected(0, item)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public void scheduleShow(MenuModel menu, MenuEntry child) {
        CascadingPopup menuBuilder = (CascadingPopup) this.target;
        Handler mHandler = menuBuilder.handler;
        // A null token clears every pending message on this handler, including earlier posts for
        // other menus.
        mHandler.removeCallbacksAndMessages(null);
        ArrayList mPreparedItems = menuBuilder.shownMenus;
        int count = mPreparedItems.size();

        // 查找当前菜单所在的位置
        int index = 0;
        // Finds menu among the shown popups; for example, with shown [A, B, C] and menu B, index
        // becomes 1 and the next popup is C.
        while (true) {
            if (index >= count) {
                index = -1;
                break;
            }
            if (menu == ((PopupInfo) mPreparedItems.get(index)).menu) {
                break;
            }
            index++;
        }

        if (index == -1) {
            return;
        }

        index++;
        // The next popup is null when menu is the last one shown; for C in the example above it is
        // null.
        PopupInfo nextItem = index < mPreparedItems.size() ? (PopupInfo) mPreparedItems.get(index) : null;

        long now = SystemClock.uptimeMillis();
        // Posted 200 ms ahead on the uptime clock with menu as its token, so cancelPending(menu)
        // can withdraw it.
        mHandler.postAtTime(new PendingAction(this, nextItem, child, menu), menu, now + 200L);
    }

    @Override
    public long zeroDelta(long y0, long y1) {
        return 0L;
    }

    @Override
    public long estimateLong(long y0) {
         return 1L;
    }

    @Override
    public long noTimestamp(long y0, long y1) {
        // Returns Long.MIN_VALUE + 1 whatever the arguments.
        return -9223372036854775807L;
    }

    @Override
    public long estimateLongPair(long y0, long y1) {
        return 1;
    }

    @Override
    public long clampLong(long value, long defaultValue) {
        // value is ignored; the default is always returned.
        return defaultValue;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    public UUID getCommonUuid() {
        return MediaIds.commonUuid;
    }

    public int getPriority() {
        return 1;
    }

    @Override
    public boolean onSubMenuSelected(MenuModel subMenu) {
        ActionPresenter presenter = (ActionPresenter) this.target;
        // The presenter's own menu is never treated as a submenu selection.
        if (subMenu == presenter.menu) {
            return false;
        }

        ((SubMenuModel) subMenu).menuItem.getClass();
        PresenterCallback callback = presenter.callback;
        if (callback != null) {
            return callback.onSubMenuSelected(subMenu);
        }

        return false;
    }

    @Override
    public long getPosition() {
        return 0L;
    }

    public OwnerRecord getOwner() {
        return (OwnerRecord) this.target;
    }

    @Override
    public String toString() {
        switch(this.kind) {
            case 6:
                // Only kind 6 gets this description, with the target shown as the adapter; every
                // other kind uses Object.toString.
                return "Factory[type=" + Calendar.class.getName() + "+" + GregorianCalendar.class.getName() + ",adapter=" + this.target + "]";
        }
        return super.toString();
    }

    public void onDrmEvent(PlayerTag listenerId) {
    }

    public void onAudioSinkError(Exception audioSinkError) {
        // The error is logged first; it is dispatched only if the renderer's event dispatcher
        // holds a Handler, and is otherwise only logged.
        MediaLog.error("MediaCodecAudioRenderer", "Audio sink error", audioSinkError);

        VariantHolder dispatcher = ((CodecAudioRenderer) this.target).eventDispatcher;
        Handler handler = (Handler) dispatcher.primary;

        if (handler != null) {
            handler.post(new DispatchTask(21, dispatcher, audioSinkError));
        }

    }

    public void onEvent(PlayerTag listenerId){
    }

    public SessionCallback getSessionCallback() {
        // This role supplies no session callback.
        return null;
    }

    public void onIpMeasured(String ip0, float speed, boolean isReachable) {
        CentauriHelper.logDebug("MIPMeasure", "ip: " + ip0 + ";isUsable: " + isReachable + ";speed: " + speed);
        IpMeasureSession inst = (IpMeasureSession) this.target;
        // Only a reachable IP is recorded. Best speed uses a strict greater-than, so a tie keeps
        // the earlier IP.
        if (isReachable) {
            inst.usableIps.add(ip0);
            if (speed > inst.bestSpeed) {
                inst.bestSpeed = speed;
                inst.bestIp = ip0;
            }
        }

        // Every result counts, reachable or not; with 3 candidates, the third call shuts the
        // executor down and clears it, so the shutdown happens once.
        if (++inst.finishedCount == inst.candidates.size()) {
            if (inst.executor != null) {
                inst.executor.shutdown();
                inst.executor = null;
                CentauriHelper.logDebug("MIPMeasure", "Shutdown and destroy executorService");
            }
        }
    }
}
