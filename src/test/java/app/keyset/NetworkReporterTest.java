package app.keyset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.centauri.oversea.api.CTIPayAPI;
import com.centauri.oversea.api.request.CTIGameRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.helpers.MultiRoleHelper;
import app.network.handler.NetworkSender;

/** The Centauri key cache and its "CentauriUnipay" prefs, as NetworkReporter.needChangeKey uses them. */
@RunWith(RobolectricTestRunner.class)
public class NetworkReporterTest {
    static final String PREFIX = "5.02.011_acc_app_";
    Context context;
    NetworkSender sender;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CTIGameRequest request = new CTIGameRequest();
        request.openId = "acc";
        CTIPayAPI.singleton().init(activity, request, (code, msg) -> { });
        context = activity.getApplicationContext();
        sender = new NetworkSender(context);
        prefs = context.getSharedPreferences("CentauriUnipay", Context.MODE_MULTI_PROCESS);
    }

    static String aes(String plain, String key) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    @Test
    public void cachedKeysNeedNoChange() {
        sender.helper.storePrimaryValue("app", "acc", "data");
        sender.helper.storeSecondaryValue("app", "acc", "secret");
        sender.helper.storeTertiaryValue("app", "acc", "");
        assertEquals("empty values are not stored", "", sender.helper.lookupKeyValue("app", "acc"));
        sender.helper.storeTertiaryValue("app", "acc", "123");
        assertFalse(sender.reporter.needChangeKey("acc", "app"));
    }

    @Test
    public void storedKeysReloadIntoTheCache() throws Exception {
        String appKeyData = "0123456789abcdef";
        prefs.edit().putString(PREFIX + "SecretEncodeKey", aes(appKeyData, MultiRoleHelper.generateRandomKey()))
                .putString(PREFIX + "CryptEncodeKey", aes("secret", appKeyData))
                .putString(PREFIX + "CryptEncodeKeyTime", "1700000000").commit();

        assertFalse(sender.reporter.needChangeKey("acc", "app"));
        assertEquals(appKeyData, sender.helper.lookupValueB("app", "acc"));
        assertEquals("secret", sender.helper.lookupSecondaryValue("app", "acc"));
        assertEquals("1700000000", sender.helper.lookupKeyValue("app", "acc"));
    }

    @Test
    public void undecryptableKeysAreClearedAndNeedChange() throws Exception {
        prefs.edit().putString(PREFIX + "SecretEncodeKey", aes("0123456789abcdef", "another-key-0123"))
                .putString(PREFIX + "CryptEncodeKeyTime", "1700000000").commit();
        sender.helper.storePrimaryValue("app", "acc", "stale");

        assertTrue(sender.reporter.needChangeKey("acc", "app"));
        assertFalse(prefs.contains(PREFIX + "SecretEncodeKey"));
        assertFalse(prefs.contains(PREFIX + "CryptEncodeKeyTime"));
        assertEquals("", sender.helper.lookupValueB("app", "acc"));
        assertFalse("no account: nothing to check", sender.reporter.needChangeKey("", "app"));
    }
}
