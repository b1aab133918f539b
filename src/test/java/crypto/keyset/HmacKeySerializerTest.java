package crypto.keyset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import crypto.builder.CreationConfig;
import crypto.mac.ActivityCallback;
import crypto.mac.HmacHashType;
import crypto.mac.HmacKey;
import crypto.mac.HmacVariant;
import crypto.mac.AesCmacVariant;
import crypto.secret.KeyWrapper;
import crypto.util.SecretKeyBytes;

import app.net.http.HmacParametersBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.GeneralSecurityException;

import proto.KeyMaterialKind;
import proto.KeyPrefixType;
import registry.SerializedKey;

/** HMAC keys to and from their proto serialization (the HmacKey wire format), and the prefix mappings. */
@RunWith(RobolectricTestRunner.class)
public class HmacKeySerializerTest {
    private static final String URL = "type.googleapis.com/google.crypto.tink.HmacKey";

    private static HmacKey key(HmacVariant variant, int tagSize, Integer id) throws GeneralSecurityException {
        HmacParametersBuilder b = ActivityCallback.builder();
        b.keySizeBytes = 32;
        b.tagSizeBytes = tagSize;
        b.hashType = HmacHashType.SHA256;
        b.variant = variant;
        CreationConfig c = new CreationConfig();
        c.parameters = b.build();
        byte[] secret = new byte[32];
        for (int i = 0; i < 32; i++) secret[i] = (byte) i;
        c.secret = new KeyWrapper(SecretKeyBytes.copyFrom(secret), 19);
        c.idRequirement = id;
        return c.build();
    }

    @Test
    public void serializesToTheProtoBytesAndParsesBack() throws Exception {
        HmacKeySerializer s = new HmacKeySerializer();
        SerializedKey ser = s.serializeKey(key(HmacVariant.TINK, 16, 7));
        // HmacKey{params=HmacParams{hash=SHA256(3), tag_size=16}, key_value=00..1f}; version 0 is not written.
        byte[] expected = new byte[8 + 32];
        System.arraycopy(new byte[] {0x12, 0x04, 0x08, 0x03, 0x10, 0x10, 0x1a, 0x20}, 0, expected, 0, 8);
        for (int i = 0; i < 32; i++) expected[8 + i] = (byte) i;
        assertArrayEquals(expected, ser.value);
        assertEquals(URL, ser.typeUrl);
        assertSame(KeyMaterialKind.SYMMETRIC, ser.keyMaterialType);
        assertSame(KeyPrefixType.TINK, ser.outputPrefixType);

        HmacKey back = (HmacKey) s.parseKey(ser);
        assertEquals(32, back.parameters.keySizeBytes);
        assertEquals(16, back.parameters.tagSizeBytes);
        assertSame(HmacHashType.SHA256, back.parameters.hashType);
        assertSame(HmacVariant.TINK, back.parameters.variant);
        assertEquals(Integer.valueOf(7), back.idRequirement);
        assertArrayEquals(java.util.Arrays.copyOfRange(expected, 8, 40), back.secret.bytes.toByteArray());
    }

    @Test
    public void badInputIsRefused() throws Exception {
        HmacKeySerializer s = new HmacKeySerializer();
        // Version 1, truncated bytes, a 33-byte SHA256 tag, a TINK key without id, another type URL.
        byte[] v1 = {0x08, 0x01, 0x12, 0x04, 0x08, 0x03, 0x10, 0x10};
        assertThrows(GeneralSecurityException.class,
                () -> s.parseKey(SerializedKey.create(URL, v1, KeyMaterialKind.SYMMETRIC, KeyPrefixType.RAW, null)));
        byte[] cut = {0x12, 0x04, 0x08};
        assertEquals("Parsing HmacKey failed", assertThrows(GeneralSecurityException.class,
                () -> s.parseKey(SerializedKey.create(URL, cut, KeyMaterialKind.SYMMETRIC, KeyPrefixType.RAW, null))).getMessage());
        assertThrows(GeneralSecurityException.class, () -> key(HmacVariant.RAW, 33, null));
        assertThrows(GeneralSecurityException.class, () -> key(HmacVariant.TINK, 16, null));
        assertThrows(IllegalArgumentException.class, () -> s.parseKey(
                SerializedKey.create("type.googleapis.com/google.crypto.tink.AesCmacKey", v1, KeyMaterialKind.SYMMETRIC, KeyPrefixType.RAW, null)));
        assertThrows(GeneralSecurityException.class, () -> AesCmacProtos.fromProtoOutputPrefixType(KeyPrefixType.UNKNOWN_PREFIX));
        assertSame(AesCmacVariant.CRUNCHY, AesCmacProtos.fromProtoOutputPrefixType(
                AesCmacProtos.toProtoOutputPrefixType(AesCmacVariant.CRUNCHY)));
    }
}
