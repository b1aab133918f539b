package securestorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherSpi;

/** Values sealed under an AES key that the keystore RSA pair wraps, through the plugin channel. */
@RunWith(RobolectricTestRunner.class)
public class FlutterSecureStoragePluginTest {
    private final FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication(), null);

    @BeforeClass
    public static void installKeyStore() {
        Provider store = new Provider("AndroidKeyStore", "1", "test keystore") { };
        store.put("KeyStore.AndroidKeyStore", FakeKeyStore.class.getName());
        store.put("KeyPairGenerator.RSA", FakeGenerator.class.getName());
        Provider cipher = new Provider("AndroidKeyStoreBCWorkaround", "1", "test keystore cipher") { };
        cipher.put("Cipher.RSA/ECB/PKCS1Padding", RsaCipher.class.getName());
        Security.addProvider(store);
        Security.addProvider(cipher);
    }

    private Object call(String method, Map<String, Object> args) {
        Object[] out = {null};
        engine.getDartExecutor().dispatchFromDart(FlutterSecureStoragePlugin.CHANNEL,
                StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, args)), r -> {
                    try {
                        out[0] = StandardMethodCodec.INSTANCE.decodeEnvelope(r);
                    } catch (FlutterException e) {
                        out[0] = e.code;
                    }
                });
        return out[0];
    }

    private static Map<String, Object> args(String key, Object value) {
        Map<String, Object> m = new HashMap<>();
        m.put("key", key);
        m.put("value", value);
        m.put("options", Collections.singletonMap("keySuffix", "_t"));
        return m;
    }

    @Test
    public void writeReadDeleteAll() {
        Context app = RuntimeEnvironment.getApplication();
        engine.getPlugins().add(new FlutterSecureStoragePlugin());
        assertEquals(null, call("write", args("token", "s3cret")));
        String alias = app.getPackageName() + ".FlutterSecureStoragePluginKey_t";
        assertTrue(FakeKeyStore.PAIRS.containsKey(alias));
        String sealed = app.getSharedPreferences("FlutterSecureStorage", Context.MODE_PRIVATE).getString("token", null);
        assertFalse(sealed.contains("s3cret"));
        assertEquals("s3cret", call("read", args("token", null)));

        // A second plugin (another run) unwraps the stored AES key with the same pair
        FlutterEngine other = new FlutterEngine(app, null);
        other.getPlugins().add(new FlutterSecureStoragePlugin());
        Object[] out = {null};
        other.getDartExecutor().dispatchFromDart(FlutterSecureStoragePlugin.CHANNEL, StandardMethodCodec.INSTANCE.encodeMethodCall(
                new MethodCall("read", args("token", null))), r -> out[0] = StandardMethodCodec.INSTANCE.decodeEnvelope(r));
        assertEquals("s3cret", out[0]);

        // A tampered value fails authentication: an error reply, not a wrong value
        app.getSharedPreferences("FlutterSecureStorage", Context.MODE_PRIVATE).edit().putString("bad", "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA").commit();
        assertEquals("Exception encountered", call("read", args("bad", null)));

        assertEquals(null, call("deleteAll", args(null, null)));
        assertFalse(FakeKeyStore.PAIRS.containsKey(alias));
        assertEquals(null, call("read", args("token", null)));
    }

    /** Test stand-in for the Android keystore: RSA pairs by alias. */
    public static final class FakeKeyStore extends KeyStoreSpi {
        static final Map<String, KeyPair> PAIRS = new HashMap<>();

        @Override public Key engineGetKey(String alias, char[] password) {
            KeyPair pair = PAIRS.get(alias);
            return pair == null ? null : pair.getPrivate();
        }

        @Override public Certificate engineGetCertificate(String alias) {
            KeyPair pair = PAIRS.get(alias);
            return pair == null ? null : new Cert(pair.getPublic());
        }

        @Override public void engineDeleteEntry(String alias) { PAIRS.remove(alias); }
        @Override public void engineLoad(InputStream stream, char[] password) { }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Date engineGetCreationDate(String alias) { return null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(PAIRS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return PAIRS.containsKey(alias); }
        @Override public int engineSize() { return PAIRS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return PAIRS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) { }
    }

    public static final class FakeGenerator extends KeyPairGeneratorSpi {
        private String alias;

        @Override public void initialize(int keysize, SecureRandom random) { }

        @Override public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
        }

        @Override public KeyPair generateKeyPair() {
            try {
                KeyPair pair = KeyPairGenerator.getInstance("RSA", "SunRsaSign").generateKeyPair();
                FakeKeyStore.PAIRS.put(alias, pair);
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static final class Cert extends Certificate {
        private final PublicKey key;

        Cert(PublicKey key) {
            super("X.509");
            this.key = key;
        }

        @Override public byte[] getEncoded() { return key.getEncoded(); }
        @Override public void verify(PublicKey k) { }
        @Override public void verify(PublicKey k, String provider) { }
        @Override public String toString() { return "test certificate"; }
        @Override public PublicKey getPublicKey() { return key; }
    }

    /** The keystore's RSA cipher: wrap and unwrap through the JDK's. */
    public static final class RsaCipher extends CipherSpi {
        private final Cipher rsa;

        public RsaCipher() throws Exception {
            rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
        }

        @Override protected void engineInit(int mode, Key key, SecureRandom random) throws java.security.InvalidKeyException {
            rsa.init(mode, key);
        }

        @Override protected void engineInit(int mode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws java.security.InvalidKeyException {
            rsa.init(mode, key);
        }

        @Override protected byte[] engineWrap(Key key) throws javax.crypto.IllegalBlockSizeException, java.security.InvalidKeyException {
            return rsa.wrap(key);
        }

        @Override protected Key engineUnwrap(byte[] wrapped, String algorithm, int type)
                throws java.security.InvalidKeyException, java.security.NoSuchAlgorithmException {
            return rsa.unwrap(wrapped, algorithm, type);
        }

        @Override protected void engineInit(int mode, Key key, AlgorithmParameters params, SecureRandom random) { throw new UnsupportedOperationException(); }
        @Override protected void engineSetMode(String mode) { }
        @Override protected void engineSetPadding(String padding) { }
        @Override protected int engineGetBlockSize() { return 0; }
        @Override protected int engineGetOutputSize(int inputLen) { return 0; }
        @Override protected byte[] engineGetIV() { return null; }
        @Override protected AlgorithmParameters engineGetParameters() { return null; }
        @Override protected byte[] engineUpdate(byte[] in, int off, int len) { throw new UnsupportedOperationException(); }
        @Override protected int engineUpdate(byte[] in, int off, int len, byte[] out, int outOff) { throw new UnsupportedOperationException(); }
        @Override protected byte[] engineDoFinal(byte[] in, int off, int len) { throw new UnsupportedOperationException(); }
        @Override protected int engineDoFinal(byte[] in, int off, int len, byte[] out, int outOff) { throw new UnsupportedOperationException(); }
    }
}
