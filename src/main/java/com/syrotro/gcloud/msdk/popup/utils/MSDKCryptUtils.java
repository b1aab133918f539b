/*
 * Encrypts and decrypts strings with AES-CBC, with several ways of getting the AES key. Encryption
 * uses an AES key held in the Android Keystore and falls back to a key kept in a file under the
 * app files directory. Decryption also accepts a third source: an AES key stored in
 * SharedPreferences, wrapped by a Keystore RSA key pair. The output is one ASCII digit naming the
 * key type, then the Base64 IV with its trailing newline, then the Base64 ciphertext. decrypt
 * relies on that layout to pick the key and find the IV.
 */
package com.syrotro.gcloud.msdk.popup.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.Calendar;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public class MSDKCryptUtils {

    private static final String ALGORITHM_RSA = "RSA";
    private static final String RSA_BLOCK_MODES = "ECB";
    private static final String RSA_ENCRYPTION_PADDINGS = "PKCS1Padding";
    private static final String RSA_MODE = ALGORITHM_RSA + "/" + RSA_BLOCK_MODES + "/" + RSA_ENCRYPTION_PADDINGS;

    private static final String ALGORITHM_AES = "AES";
    private static final String AES_BLOCK_MODES = "CBC";
    private static final String AES_ENCRYPTION_PADDINGS = "PKCS7Padding";
    private static final String AES_MODE = ALGORITHM_AES + "/" + AES_BLOCK_MODES + "/" + AES_ENCRYPTION_PADDINGS;
    private static final String AndroidKeyStore = "AndroidKeyStore";
    private static final String KEY_ALIAS_AES = "MSDKPopupAESKey";
    private static final String KEY_ALIAS_RSA = "MSDKPopupRSAKey";

    private static final String POPUP_SP = "POPUP_SP";
    private static final String AES_UUID = "AES_UUID";


    /**
     * One AES block. It sets both the random IV size and the Base64 IV length that decrypt skips
     * over.
     */
    private final static int ivLen = 16;
    /**
     * Turns the text into bytes with the platform default charset. decrypt turns the plaintext
     * back into a String the same way.
     */
    public static String encrypt(Context context, String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        return encrypt(context, content.getBytes());
    }

    /**
     * Returns "" for missing input or when no key can be obtained, and null if the cipher throws.
     * A fresh random IV is drawn on every call, so the same input gives different output. Example:
     * a Keystore key produces "1", then 24 IV characters and "\n", then the ciphertext in Base64.
     */
    public static String encrypt(Context context, byte[] content) {
        if (context == null || content == null || content.length <= 0) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(AES_MODE);
            KeyEntry keyEntry = getKey(context);

            // getKey never sets UNKNOWN. In practice this catches the case where both the Keystore
            // key and the file key came back null.
            if (keyEntry.key == null || keyEntry.type == KeyEntry.Type.UNKNOWN) {
                return "";
            }
            byte[] ivData = getRandomIVData();
            String ivStr = Base64.encodeToString(ivData, Base64.DEFAULT);
            // Supplying an IV to a Keystore key only works because that key was generated with
            // randomized encryption turned off.
            cipher.init(Cipher.ENCRYPT_MODE, keyEntry.key, new IvParameterSpec(ivData));
            byte[] encryptedData = cipher.doFinal(content);
            return keyEntry.type.id + ivStr + Base64.encodeToString(encryptedData, Base64.DEFAULT);
        } catch (Exception e) {
            MSDKPopupLog.e(e.toString());
        }
        return null;
    }

    public static String decrypt(Context context, String content) {
        return decrypt(context, content, null);
    }

    /**
     * listener, when non-null, receives the decrypted bytes only for data encrypted under key type
     * 2 or 3.
     */
    public static String decrypt(Context context, String content, OnUpdateEncryptionListener listener) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        return decrypt(context, content.getBytes(), listener);
    }

    public static String decrypt(Context context, byte[] content) {
        return decrypt(context, content, null);
    }

    /**
     * Returns "" for null or too-short input, an unparseable type digit, an unknown type, a
     * missing key, or any decryption failure. It never returns null.
     */
    public static String decrypt(Context context, byte[] content, OnUpdateEncryptionListener listener) {
        if (context == null || content == null || content.length <= 1) {
            return "";
        }
        Integer typeVal = null;
        try {
            // Only the first byte is parsed. A non-digit, or a lone "-", makes Integer.valueOf
            // throw, which yields "". UNKNOWN's -1 cannot appear in a single character.
            typeVal = Integer.valueOf(new String(content, 0, 1));
        } catch (Exception e) {
            return "";
        }
        try {
            Key key = null;
            // This is the int overload on Type, reached by unboxing. It returns UNKNOWN rather
            // than throwing for ids that match no constant.
            KeyEntry.Type type = KeyEntry.Type.valueOf(typeVal);
            switch (type) {
                case KEYSTORE_AES:
                    key = getKeyFromKeyStore();
                    break;
                case KEYSTORE_RSA:
                    key = getKeyByRSA(context);
                    break;
                case SIMPLE:
                    key = getSimpleKey(context);
                    break;
                default:
                    return "";
            }
            if (key == null) {
                return "";
            }

            Cipher cipher = Cipher.getInstance(AES_MODE);
            // With ivLen 16: ceil(16/3)*4 = 24 Base64 characters. Android Base64.DEFAULT appends
            // "\n", giving 25. So the IV occupies bytes 1 to 25 after the type digit.
            int offset = getIvDataBase64Len();
            byte[] ivData = Base64.decode(content, 1, offset, Base64.DEFAULT);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(ivData));
            // Continuing the example, the ciphertext starts at index 26 and runs to the end. The
            // count is content.length minus the type byte minus the 25 IV bytes.
            byte[] encryptedData = Base64.decode(content, offset + 1, content.length - 1 - offset, Base64.DEFAULT);
            byte[] plainText = cipher.doFinal(encryptedData);
            if (listener != null) {
                // Ids 2 and 3 both satisfy the first test, so the listener fires for RSA-wrapped
                // and file-based keys and never for the Keystore AES key (id 1).
                if (typeVal > KeyEntry.Type.KEYSTORE_AES.id) {
                    listener.onUpdate(plainText);
                } else if (typeVal > KeyEntry.Type.KEYSTORE_RSA.id) {
                    listener.onUpdate(plainText);
                }
            }
            return new String(plainText);
        } catch (Exception e) {
            MSDKPopupLog.e(e.toString());
        }
        return "";
    }

    /**
     * Uses the public key with PKCS#1 padding. This limits input to less than the modulus size,
     * which is ample for the 16-character key string it is given.
     */
    private static String encryptByRSA(String srcData, KeyPair keyPair) throws Exception {
        if (TextUtils.isEmpty(srcData) || keyPair == null) {
            throw new Exception("content is empty or keyPair is null!");
        }
        Cipher cipher = null;
        cipher = Cipher.getInstance(RSA_MODE);
        cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());
        byte[] bytes = srcData.getBytes();
        byte[] encryptedData = cipher.doFinal(bytes);
        String encryptedBase64Str = Base64.encodeToString(encryptedData, Base64.DEFAULT);
        return encryptedBase64Str;
    }

    /**
     * Reverses encryptByRSA with the private key. The Base64 decoder ignores the newlines that
     * Base64.DEFAULT inserted.
     */
    private static String decryptByRSA(String encryptedData, KeyPair keyPair) throws Exception {
        if (TextUtils.isEmpty(encryptedData) || keyPair == null) {
            throw new Exception("content is empty or keyPair is null!");
        }

        Cipher cipher = null;
        cipher = Cipher.getInstance(RSA_MODE);
        cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        byte[] encryptedBytes = Base64.decode(encryptedData.getBytes(), Base64.DEFAULT);
        byte[] decryptedData = cipher.doFinal(encryptedBytes);
        String decryptedStr = new String(decryptedData);
        return decryptedStr;
    }

    private static byte[] getRandomIVData() {
        SecureRandom random = new SecureRandom();
        byte[] iv = new byte[ivLen];
        random.nextBytes(iv);
        return iv;
    }

    private static int getIvDataBase64Len() {
        // Four Base64 characters per started group of three bytes. The next line adds one newline
        // per full 76-character line plus the final newline.
        int base64Len = (int) (Math.ceil(ivLen / 3.0) * 4);
        return (base64Len / 76) + base64Len + 1;
    }


    /**
     * Pairs a key with the type whose id encrypt writes as the first character of its output.
     */
    public static class KeyEntry {
        public static enum Type {
            UNKNOWN(-1),
            KEYSTORE_AES(1),
            KEYSTORE_RSA(2),
            SIMPLE(3),
            ;

            public int id;

            private Type(int id) {
                this.id = id;
            }

            public static Type valueOf(int id) {
                Type[] types = Type.values();
                for (Type type : types) {
                    if (id == type.id) {
                        return type;
                    }
                }
                return UNKNOWN;
            }
        }

        public Key key;
        public Type type;

        private KeyEntry() {
        }
    }

    /**
     * Prefers the Keystore AES key and otherwise uses the file key. It never returns KEYSTORE_RSA,
     * so encrypt only ever emits type 1 or 3.
     */
    private static KeyEntry getKey(Context context) {
        KeyEntry keyEntry = new KeyEntry();
        Key key = getKeyFromKeyStore();
        keyEntry.type = KeyEntry.Type.KEYSTORE_AES;
        if (key == null) {
            key = getSimpleKey(context);
            keyEntry.type = KeyEntry.Type.SIMPLE;
        }
        keyEntry.key = key;
        return keyEntry;
    }

    /**
     * Creates the key file on first use and returns null on any failure. Once the file exists, its
     * stored value is reused on every later call.
     */
    private static Key getSimpleKey(Context context) {
        try {
            File rawKey = new File(context.getFilesDir(), ".MSDKPopupConfig/.MSDKPopupConfig");
            if (rawKey.exists() && rawKey.length() == 0) {
                rawKey.delete();
            }
            if (!rawKey.exists()) {
                File parentDir = rawKey.getParentFile();
                if (!parentDir.exists() && !parentDir.mkdirs()) {
                    return null;
                }

                if (!rawKey.createNewFile()) {
                    return null;
                }
                // 16 lowercase hex characters become 16 ASCII bytes, which SecretKeySpec uses as
                // an AES-128 key.
                String randomUUID = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                if (!FileUtils.write(rawKey.getAbsolutePath(), simpleEncrypt(randomUUID).getBytes())) {
                    rawKey.delete();
                    return null;
                }
                // Clears write permission for every user. The file is only ever written in this
                // creation branch.
                rawKey.setWritable(false, false);
            }
            byte[] fileContent = FileUtils.read(rawKey);
            String decryptedContent = simpleDecrypt(new String(fileContent));
            return new SecretKeySpec(decryptedContent.getBytes(), ALGORITHM_AES);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * XOR with all bits set inverts every byte. Inverting twice restores the input, so
     * simpleDecrypt undoes this after Base64 decoding.
     */
    private static String simpleEncrypt(String content) {
        byte[] dataArray = content.getBytes();
        for (int i = 0; i < dataArray.length; i++) {
            dataArray[i] = (byte) (dataArray[i] ^ 0xffffffff);
        }
        return Base64.encodeToString(dataArray, Base64.DEFAULT);
    }

    private static String simpleDecrypt(String content) {
        byte[] dataArray = Base64.decode(content, Base64.DEFAULT);
        for (int i = 0; i < dataArray.length; i++) {
            dataArray[i] = (byte) (dataArray[i] ^ 0xffffffff);
        }
        return new String(dataArray);
    }

    /**
     * Reads the stored RSA-encrypted key string from SharedPreferences, or creates and stores one
     * on first use. Returns null if the key pair is missing or the RSA step fails.
     */
    private static Key getKeyByRSA(Context context) {

        KeyPair keyPair = getKeyPairFromKeyStore(context);
        if (keyPair == null) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences(POPUP_SP, Context.MODE_PRIVATE);
        String secretKeyStr = null;
        if (sp.contains(AES_UUID)) {
            secretKeyStr = sp.getString(AES_UUID, "");
        }

        // This branch runs when the preference is absent or stored empty. A new key string is made
        // and saved in RSA-encrypted form, while the plain string is used directly as the key.
        if (TextUtils.isEmpty(secretKeyStr)) {
            // All 32 hex characters of the UUID are kept, so the key carries its full randomness;
            // a key stored earlier is read back at whatever length it was saved with.
            secretKeyStr = UUID.randomUUID().toString().replace("-", "");
            try {
                String encryptedStr = encryptByRSA(secretKeyStr, keyPair);
                // commit writes synchronously, so the wrapped key is persisted before it is used.
                sp.edit().putString(AES_UUID, encryptedStr).commit();
            } catch (Exception e) {
                MSDKPopupLog.e(e.toString());
                return null;
            }
        } else {
            try {
                secretKeyStr = decryptByRSA(secretKeyStr, keyPair);
            } catch (Exception e) {
                MSDKPopupLog.e(e.toString());
                return null;
            }
        }

        if (!TextUtils.isEmpty(secretKeyStr)) {
            return new SecretKeySpec(secretKeyStr.getBytes(), ALGORITHM_AES);
        }
        return null;
    }

    /**
     * Returns the stored RSA pair, generating it under KEY_ALIAS_RSA when absent. Returns null if
     * the stored entry is not a private key or anything throws.
     */
    private static KeyPair getKeyPairFromKeyStore(Context context) {
        try {
            KeyStore keyStore = KeyStore.getInstance(AndroidKeyStore);
            keyStore.load(null);

            // create key pair
            if (!keyStore.containsAlias(KEY_ALIAS_RSA)) {
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                // The self-signed certificate is valid from now until ten years later.
                end.add(Calendar.YEAR, 10);
                KeyPairGeneratorSpec spec = null;
                spec = new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(KEY_ALIAS_RSA)
                        .setSubject(new X500Principal("CN=" + KEY_ALIAS_RSA))
                        .setSerialNumber(BigInteger.valueOf(1337))
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();

                KeyPairGenerator keyPairGenerator = null;
                keyPairGenerator = KeyPairGenerator.getInstance(ALGORITHM_RSA, AndroidKeyStore);
                keyPairGenerator.initialize(spec);
                // Generating through the AndroidKeyStore provider also stores the pair under the
                // alias, so later calls take the else branch.
                return keyPairGenerator.generateKeyPair();
            } else {
                Key key = keyStore.getKey(KEY_ALIAS_RSA, null);
                if (key instanceof PrivateKey) {
                    // The Keystore only hands back the private key, so the public half is taken
                    // from the certificate stored under the same alias.
                    Certificate cert = keyStore.getCertificate(KEY_ALIAS_RSA);
                    PublicKey publicKey = cert.getPublicKey();
                    KeyPair kp = new KeyPair(publicKey, (PrivateKey) key);
                    return kp;
                }
            }
        } catch (Exception e) {
            MSDKPopupLog.e(e.toString());
        }
        return null;
    }

    @SuppressLint("WrongConstant")
    private static Key getKeyFromKeyStore() {
        try {
            KeyStore keyStore = KeyStore.getInstance(AndroidKeyStore);
            if (keyStore != null) {
                keyStore.load(null);

                if (keyStore.containsAlias(KEY_ALIAS_AES)) {
                    return keyStore.getKey(KEY_ALIAS_AES, null);
                }

                KeyGenerator keyGenerator = null;

                keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, AndroidKeyStore);
                keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS_AES,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(AES_BLOCK_MODES).setEncryptionPaddings(AES_ENCRYPTION_PADDINGS)
                        .setUserAuthenticationRequired(false)
                        .setRandomizedEncryptionRequired(false).build());
                return keyGenerator.generateKey();
            }
        } catch (Exception e) {
            MSDKPopupLog.e(e.toString());
        }
        return null;
    }

    /**
     * Called synchronously from decrypt with the raw plaintext bytes, before they are turned into
     * a String.
     */
    public interface OnUpdateEncryptionListener {
        public void onUpdate(byte[] plainText);
    }
}
