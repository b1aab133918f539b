package app.keyset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.core.ProviderLookup;
import app.util.CommonUtils;
import crypto.cmac.AesCmacKey;
import crypto.cmac.AesCmacParameters;
import crypto.cmac.PrfPrimitive;
import crypto.secret.KeyWrapper;
import crypto.util.SecretKeyBytes;
import range.Endpoint;

/** HttpDNS result holders and the AES-CMAC PRF. */
@RunWith(RobolectricTestRunner.class)
public class KeysetWrapperTest {
    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    @Test
    public void dnsResultsHoldV4AndV6() {
        KeysetWrapper dual = new KeysetWrapper(3, new Endpoint("1.2.3.4"), new Endpoint("::1"));
        assertEquals("1.2.3.4,::1", dual.toString());
        assertEquals("1.2.3.4", ((Endpoint) dual.data).value);
        assertEquals("0,::2", new KeysetWrapper(2, null, new Endpoint("::2")).toString());
        assertEquals("0,0", new KeysetWrapper(0, null, null).toString());
    }

    @Test
    public void cmacPrfMatchesRfc4493() throws Exception {
        byte[] key = hex("2b7e151628aed2a6abf7158809cf4f3c");
        PrfPrimitive prf = CommonUtils.createCmacPrimitive(
                AesCmacKey.create(new AesCmacParameters(16), new KeyWrapper(SecretKeyBytes.copyFrom(key), 19)));
        assertTrue("Conscrypt present: the two-path PRF", prf instanceof KeysetWrapper);
        assertArrayEquals(hex("bb1d6929e95937287fa37d129b756746"), prf.computePrf(new byte[0], 16));
        byte[] m = hex("6bc1bee22e409f96e93d7e117393172aae2d8a571e03ac9c9eb76fac45af8e51"
                + "30c81c46a35ce411e5fbc1191a0a52eff69f2445df4f9b17ad2b417be66c3710");
        assertArrayEquals(hex("070a16b46b4d4144"), prf.computePrf(Arrays.copyOf(m, 16), 8));
        assertArrayEquals(hex("51f0bebf7e3b9d92fc49741779363cfe"), prf.computePrf(m, 16));

        byte[] longInput = new byte[100];
        for (int i = 0; i < longInput.length; i++) longInput[i] = (byte) i;
        Mac mac = Mac.getInstance("AESCMAC", ProviderLookup.getProvider());
        mac.init(new SecretKeySpec(key, "AES"));
        assertArrayEquals(mac.doFinal(longInput), prf.computePrf(longInput, 16));
        assertThrows(GeneralSecurityException.class, () -> prf.computePrf(longInput, 17));
    }
}
