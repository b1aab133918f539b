package decoder;

import android.media.MediaCodec;

/** Encryption data of one sample, as the codec takes it. */
public final class CryptoData {
    public final MediaCodec.CryptoInfo cryptoInfo = new MediaCodec.CryptoInfo();
}
