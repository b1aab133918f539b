/*
 * One class stands in for many unrelated callback interfaces: a host-name resolver, an executor
 * supplier, a key-agreement source, media data-source setup, subtitle decoder selection, a
 * preference summary and load callbacks. Only kind changes behavior, and only in resolve. There,
 * kind 1 sends names with the matching suffix to an HTTP DNS query, and every other kind uses the
 * system resolver. The subtitle methods share one set of nine MIME types, so supportsSubtitleMime,
 * getTextTrackType and createSubtitleDecoder must stay in step. Several interface methods simply
 * throw UnsupportedOperationException.
 */
package connection.service;

import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import androidx.fragment.app.i1_2;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import app.crypto.EngineSource;
import app.dns.api.DnsResolver;
import app.dns.config.DnsConfig;
import app.dns.http.HttpDnsResult;
import app.dns.local.LocalDnsResult;
import app.dns.parse.DnsParser;
import app.dvb.DvbSubtitleParser;
import app.exec.WrappedExecutor;
import app.format.TrackFormat;
import app.hooks.Hook;
import app.host.HostBinding;
import app.loader.LoadCallback;
import app.loader.LoadTask;
import app.loader.RetryAction;
import app.loader.TaskLoader;
import app.lookup.LookupResult;
import app.menu.MenuCallback;
import app.menu.MenuModel;
import app.net.http.BitmapSubtitleParser;
import app.playback.MediaLoadable;
import app.playback.PlaybackSource;
import app.pref.SummarySource;
import app.galderel.TrackOutput;
import app.galderel.OutputSink;
import app.galderel.SeekIndex;
import app.galderel.VttBoxParser;
import app.ssa.SsaSubtitleParser;
import app.subrip.SubripSubtitleParser;
import app.subtitle.ParserFactory;
import app.subtitle.SubtitleParser;
import app.supply.InstanceSupplier;
import app.ttml.TtmlSubtitleParser;
import app.tx3g.Tx3gSubtitleParser;
import app.util.CommonUtils;
import app.util.CommonUtils2;
import app.video.ByteBufferDataSource;
import app.video.MediaSourceInitializer;

import com.tencent.itop.httpdns.base.jni.Jni;
import com.tencent.zaohua.R;

import httpdns.HttpDnsLogger;

import unnamed.LogAndStringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.crypto.KeyAgreement;

public final class MultiTypeHandler implements DnsResolver, InstanceSupplier, com.pelronix.embedded.Native.PxNativeMarker, MediaSourceInitializer, ParserFactory, OutputSink, SummarySource, MenuCallback, EngineSource, LoadCallback, Hook {
    public static MultiTypeHandler fallbackInstance;
    public static MultiTypeHandler instance;
    /**
     * Fixed at construction; the HostBinding constructor sets 12 and the PlaybackSource
     * constructor sets 18, neither of which is 1, so those instances always resolve through the
     * system resolver.
     */
    public final int kind;

    public MultiTypeHandler(int kind) {
        this.kind = kind;
    }

    /**
     * Ignores both arguments; only the kind value sets it apart from the int constructor.
     */
    public MultiTypeHandler(HostBinding hostBinding, i1_2 fragmentPart) {
        this.kind = 12;
    }

    public MultiTypeHandler(PlaybackSource source) {
        this.kind = 18;
    }

    /**
     * Calling this, release or openTrack always throws UnsupportedOperationException.
     */
    @Override
    public void setSeekIndex(SeekIndex seekIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void release() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object get() {
        // Each call creates a new single-thread executor, so callers get separate worker threads
        // rather than a shared one.
        return new WrappedExecutor(Executors.newSingleThreadExecutor());
    }

    /**
     * Menu items are always reported as disabled, and state changes are ignored.
     */
    @Override
    public boolean isEnabled(MenuModel s) {
        return false;
    }

    @Override
    public void onStateChanged(MenuModel s, boolean b) {
    }

    @Override
    public Object getKeyAgreement(String algorithm, Provider provider) throws NoSuchAlgorithmException {
        // A null provider falls back to the default JCA lookup; otherwise only the given provider
        // is asked. Both paths throw NoSuchAlgorithmException for an unknown algorithm.
        if (provider == null) {
            return KeyAgreement.getInstance(algorithm);
        }
        return KeyAgreement.getInstance(algorithm, provider);
    }

    @Override
    public TrackOutput openTrack(int id, int type) {
        throw new UnsupportedOperationException();
    }

    @Override
    public CharSequence getSummary(Preference preference) {
        // The cast throws ClassCastException for any preference that is not an EditTextPreference.
        EditTextPreference editTextPreference = (EditTextPreference) preference;
        String text = editTextPreference.getText();
        return TextUtils.isEmpty(text) ? editTextPreference.getContext().getString(R.string.not_set) : text;
    }

    @Override
    public void setDataSourceFrom(MediaExtractor mediaExtractor, Object obj) throws IOException {
        // obj must be a ByteBuffer; any other type throws ClassCastException before the extractor
        // is touched.
        mediaExtractor.setDataSource(new ByteBufferDataSource((ByteBuffer) obj));
    }

    @Override
    public void setRetrieverSource(MediaMetadataRetriever mediaMetadataRetriever, Object obj) {
        mediaMetadataRetriever.setDataSource(new ByteBufferDataSource((ByteBuffer) obj));
    }

    @Override
    public boolean supportsSubtitleMime(TrackFormat format) {
        String mimeType = format.mimeType;
        // A null MIME type matches none of these and yields false rather than an exception.
        return Objects.equals(mimeType, "text/x-ssa") || Objects.equals(mimeType, "text/vtt") || Objects.equals(mimeType, "application/x-mp4-vtt") || Objects.equals(mimeType, "application/x-subrip") || Objects.equals(mimeType, "application/x-quicktime-tx3g") || Objects.equals(mimeType, "application/pgs") || Objects.equals(mimeType, "application/vobsub") || Objects.equals(mimeType, "application/dvbsubs") || Objects.equals(mimeType, "application/ttml+xml");
    }

    @Override
    public RetryAction onLoadError(LoadTask task, long startMs, long durationMs, IOException error, int errorCount) {
        MediaLoadable mediaLoadable = (MediaLoadable) task;
        // Never retries, whatever the error or errorCount; the cast also rejects tasks that are
        // not MediaLoadable.
        return TaskLoader.DONT_RETRY;
    }

    @Override
    public void onLoadCompleted(LoadTask task, long startMs, long durationMs, boolean released) {
        MediaLoadable mediaLoadable = (MediaLoadable) task;
    }

    @Override
    public void onLoadCanceled(LoadTask task, long startMs, long durationMs) {
        MediaLoadable mediaLoadable = (MediaLoadable) task;
    }

    @Override
    public int getTextTrackType(TrackFormat format) {
        String mimeType = format.mimeType;
        if (mimeType != null) {
            // Splits the nine supported types into two results; for example, text/vtt returns 1
            // but application/x-mp4-vtt returns 2.
            switch (mimeType) {
                case "text/x-ssa":
                case "text/vtt":
                case "application/x-subrip":
                case "application/ttml+xml":
                    return 1;
                case "application/x-mp4-vtt":
                case "application/x-quicktime-tx3g":
                case "application/pgs":
                case "application/vobsub":
                case "application/dvbsubs":
                    return 2;
            }
        }
        // A null or unlisted MIME type reaches this throw, so callers check supportsSubtitleMime
        // first to avoid it.
        throw new IllegalArgumentException(LogAndStringUtil.concat2("Unsupported MIME type: ", mimeType));
    }

    @Override
    public SubtitleParser createSubtitleDecoder(TrackFormat format) {
        String mimeType = format.mimeType;
        // Initialization data goes only to the parsers that take it (SSA, tx3g, VobSub and DVB);
        // the others are built from constants or no arguments.
        List list = format.initializationData;
        if (mimeType != null) {
            switch (mimeType) {
                case "text/vtt":
                    return new com.tencent.smtt.sdk.c0_2(22);
                case "text/x-ssa":
                    return new SsaSubtitleParser(list);
                case "application/x-quicktime-tx3g":
                    return new Tx3gSubtitleParser(list);
                case "application/x-mp4-vtt":
                    return new VttBoxParser(1);
                case "application/x-subrip":
                    return new SubripSubtitleParser();
                case "application/pgs":
                    return new BitmapSubtitleParser(8);
                case "application/vobsub":
                    return new BitmapSubtitleParser(list);
                case "application/ttml+xml":
                    return new TtmlSubtitleParser();
                case "application/dvbsubs":
                    return new DvbSubtitleParser(list);
            }
        }
        throw new IllegalArgumentException(LogAndStringUtil.concat2("Unsupported MIME type: ", mimeType));
    }

    @Override
    public LookupResult resolve(String str) {
        int i = this.kind;
        if (i != 1) {
            // A null or empty name returns the shared empty local result without any lookup.
            if (TextUtils.isEmpty(str)) {
                return LocalDnsResult.EMPTY;
            }
            HttpDnsLogger.debug("LocalDns(domain:%s) start.", str);
            LocalDnsResult localResult = LocalDnsResult.EMPTY;
            try {
                // Blocking system lookup; any exception, an unknown host included, is swallowed
                // below and the empty result is returned.
                InetAddress[] allByName = InetAddress.getAllByName(str);
                Pattern pattern = DnsParser.PATTERN;
                if (allByName != null) {
                    String[] addresses = new String[allByName.length];
                    for (int index = 0; index < allByName.length; index++) {
                        InetAddress inetAddress = allByName[index];
                        // Null entries become empty strings so each output slot keeps the index of
                        // its InetAddress; three addresses with a null in the middle give [first,
                        // "", third].
                        if (inetAddress != null) {
                            addresses[index] = inetAddress.getHostAddress();
                        } else {
                            addresses[index] = "";
                        }
                    }
                    return new LocalDnsResult(addresses);
                }
            } catch (Exception ignored) {
            }
            return localResult;
        }
        // This shared empty result serves every failure in this branch and any name the suffix
        // check below turns away, null included.
        HttpDnsResult emptyResult = HttpDnsResult.EMPTY;
        // Only qq.com domains are looked up through the HTTP DNS service
        if (str != null && str.endsWith("qq.com")) {
            HttpDnsResult fallback = emptyResult;
            BufferedReader bufferedReader = null;
            HttpDnsLogger.debug("HttpDns(domain:%s) start.", str);
            try {
                int mode = DnsConfig.MODE;
                String dnsKey = "";
                // A failure to obtain the key, including a Throwable from the native call, is
                // logged, and the query goes on with the initial value.
                try {
                    dnsKey = Jni.getDnsKey();
                } catch (Throwable th) {
                    HttpDnsLogger.log(5, null, "Get Dns Key failed");
                }
                // The domain is encrypted with the key to form the query URL, and the response is
                // decrypted with the same key, so the two steps depend on one key.
                String queryUrl = CommonUtils2.buildQueryUrl(CommonUtils.encryptDnsHex(str, dnsKey));
                HttpDnsLogger.debug("httpDnsUrl: %s", queryUrl);
                URLConnection connection = new URL(queryUrl).openConnection();
                // Both timeouts use the shared default, so a stalled server cannot block the
                // caller indefinitely.
                connection.setConnectTimeout(CommonUtils.defaultTimeout);
                connection.setReadTimeout(CommonUtils.defaultTimeout);
                BufferedReader responseReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                try {
                    // Only the first response line is read, logged, decrypted and parsed.
                    String line = responseReader.readLine();
                    HttpDnsLogger.debug("rspContent: %s", line);
                    HttpDnsResult parsed = DnsParser.parse(CommonUtils.decryptDnsHex(line, dnsKey));
                    try {
                        // A close failure after a successful parse is ignored, and the parsed
                        // result is still returned.
                        responseReader.close();
                        return parsed;
                    } catch (IOException ignored) {
                        return parsed;
                    }
                } catch (Exception readError) {
                    // Any exception while reading or parsing returns the empty result after the
                    // reader is closed.
                    fallback = emptyResult;
                    bufferedReader = responseReader;
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                            return fallback;
                        } catch (IOException ignored) {
                            return fallback;
                        }
                    }
                    return fallback;
                } catch (Throwable th) {
                    // Errors are not swallowed: the reader is closed and the Throwable is rethrown
                    // past the outer Exception handler.
                    bufferedReader = responseReader;
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException ignored) {
                        }
                    }
                    throw th;
                }
            } catch (Exception ignored) {
            }
        }
        // Reached for names the suffix check rejects and when opening the connection or its stream
        // throws, since the outer handler catches those.
        return emptyResult;
    }
}
