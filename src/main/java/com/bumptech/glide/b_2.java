/*
 * The app's own renamed Glide entry: c(context) → request manager, f() asks for a Bitmap,
 * a() applies options, w() sets the model, l() the signature, v() starts into a target.
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.concurrent.Executor;

import app.support.ImageOptions;

public final class b_2 {
    private final RequestManager manager;
    private RequestBuilder<Bitmap> builder;

    private b_2(RequestManager manager) {
        this.manager = manager;
    }

    public static b_2 c(Context context) {
        return new b_2(Glide.with(context));
    }

    public b_2 f() {
        builder = manager.asBitmap();
        return this;
    }

    public b_2 a(ImageOptions options) {
        builder = builder.apply(options.options);
        return this;
    }

    public b_2 w(Object model) {
        builder = builder.load(model);
        return this;
    }

    public b_2 l(Key signature) {
        builder = builder.signature(signature);
        return this;
    }

    public <Y extends Target<Bitmap>> Y v(Y target, RequestListener<Bitmap> listener, Executor executor) {
        return builder.into(target, listener, executor);
    }
}
