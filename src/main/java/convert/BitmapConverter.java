package convert;

import android.graphics.Bitmap;

import loading.LoadOptions;
import resources.HeldResource;

/** Converts a bitmap resource to encoded bytes. */
public interface BitmapConverter {
    HeldResource<byte[]> transcode(HeldResource<Bitmap> resource, LoadOptions options);
}
