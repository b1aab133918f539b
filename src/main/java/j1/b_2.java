/*
 * Crypto info of a sample (i, the codec's CryptoInfo).
 */
package j1;

import android.media.MediaCodec;

public final class b_2 {
    public final MediaCodec.CryptoInfo i = new MediaCodec.CryptoInfo();
}
