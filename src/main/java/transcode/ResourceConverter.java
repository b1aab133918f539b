package transcode;

import android.graphics.drawable.Drawable;

import loading.LoadOptions;
import resources.HeldResource;

/** Converts a drawable resource to bytes, choosing the converter by drawable type. */
public interface ResourceConverter {
    HeldResource<byte[]> transcode(HeldResource<Drawable> resource, LoadOptions options);
}
