/*
 * AES-CMAC (RFC 4493) PRF over the JCA block cipher; the output is the first outputLength bytes
 * of the 16-byte tag.
 */
package cmac;

import crypto.cmac.PrfPrimitive;

import prfimpl.ShortInputPrf;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class CmacPrimitive implements PrfPrimitive, ShortInputPrf {
    private final SecretKeySpec key;
    private final byte[] subKey1;
    private final byte[] subKey2;

    public CmacPrimitive(byte[] key) throws GeneralSecurityException {
        if (key.length != 16 && key.length != 32) {
            throw new InvalidAlgorithmParameterException("invalid key size: " + key.length);
        }
        this.key = new SecretKeySpec(key, "AES");
        subKey1 = dbl(cipher().doFinal(new byte[16]));
        subKey2 = dbl(subKey1);
    }

    private Cipher cipher() throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, key);
        return c;
    }

    /** Doubling in GF(2^128). */
    private static byte[] dbl(byte[] in) {
        byte[] out = new byte[16];
        for (int i = 0; i < 16; i++) {
            out[i] = (byte) ((in[i] << 1) | (i < 15 ? (in[i + 1] & 0xff) >>> 7 : 0));
        }
        if ((in[0] & 0x80) != 0) {
            out[15] ^= (byte) 0x87;
        }
        return out;
    }

    @Override
    public byte[] computePrf(byte[] input, int outputLength) throws GeneralSecurityException {
        if (outputLength > 16) {
            throw new InvalidAlgorithmParameterException("outputLength too large, max is 16 bytes");
        }
        Cipher c = cipher();
        int blocks = Math.max(1, (input.length + 15) / 16);
        boolean complete = input.length > 0 && input.length % 16 == 0;
        byte[] last = new byte[16];
        int lastStart = (blocks - 1) * 16;
        for (int i = 0; i < 16; i++) {
            int p = lastStart + i;
            byte b = p < input.length ? input[p] : (p == input.length ? (byte) 0x80 : 0);
            last[i] = (byte) (b ^ (complete ? subKey1[i] : subKey2[i]));
        }
        byte[] x = new byte[16];
        for (int blk = 0; blk < blocks - 1; blk++) {
            for (int i = 0; i < 16; i++) {
                x[i] ^= input[blk * 16 + i];
            }
            x = c.doFinal(x);
        }
        for (int i = 0; i < 16; i++) {
            x[i] ^= last[i];
        }
        byte[] tag = c.doFinal(x);
        byte[] out = new byte[outputLength];
        System.arraycopy(tag, 0, out, 0, outputLength);
        return out;
    }
}
