package crypto.cmac;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import app.util.CommonUtils;

import crypto.secret.KeyWrapper;
import crypto.util.SecretKeyBytes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;

/** AES-CMAC PRF against the RFC 4493 vectors. */
@RunWith(RobolectricTestRunner.class)
public class AesCmacPrfTest {
    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static final String KEY = "2b7e151628aed2a6abf7158809cf4f3c";
    private static final String MSG = "6bc1bee22e409f96e93d7e117393172aae2d8a571e03ac9c9eb76fac45af8e5130c81c46a35ce411e5fbc1191a0a52eff69f2445df4f9b17ad2b417be66c3710";

    private static PrfPrimitive prf(String key, int size) throws GeneralSecurityException {
        AesCmacKey k = AesCmacKey.create(AesCmacParameters.create(size), new KeyWrapper(SecretKeyBytes.copyFrom(hex(key)), 0));
        return CommonUtils.createCmacPrimitive(k);
    }

    @Test
    public void rfc4493Vectors() throws Exception {
        PrfPrimitive p = prf(KEY, 16);
        byte[] msg = hex(MSG);
        assertArrayEquals(hex("bb1d6929e95937287fa37d129b756746"), p.computePrf(new byte[0], 16));
        assertArrayEquals(hex("070a16b46b4d4144f79bdd9dd04a287c"), p.computePrf(java.util.Arrays.copyOf(msg, 16), 16));
        assertArrayEquals(hex("dfa66747de9ae63030ca32611497c827"), p.computePrf(java.util.Arrays.copyOf(msg, 40), 16));
        assertArrayEquals(hex("51f0bebf7e3b9d92fc49741779363cfe"), p.computePrf(msg, 16));
        assertArrayEquals(hex("51f0bebf"), p.computePrf(msg, 4));
    }

    @Test
    public void badSizesAreRefused() throws Exception {
        try {
            AesCmacParameters.create(24);
            fail();
        } catch (InvalidAlgorithmParameterException e) {
            assertEquals("Invalid key size 192; only 128-bit and 256-bit are supported", e.getMessage());
        }
        try {
            prf(KEY, 32);
            fail();
        } catch (GeneralSecurityException e) {
            assertEquals("Key size mismatch", e.getMessage());
        }
        try {
            prf(KEY, 16).computePrf(new byte[1], 17);
            fail();
        } catch (GeneralSecurityException expected) {
        }
    }
}
