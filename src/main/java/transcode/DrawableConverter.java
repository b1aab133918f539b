package transcode;

import android.graphics.drawable.Drawable;

import loading.LoadOptions;
import resources.HeldResource;

/** Converts an animated drawable resource to its bytes. */
public interface DrawableConverter {
    HeldResource<byte[]> transcode(HeldResource<Drawable> resource, LoadOptions options);
}
