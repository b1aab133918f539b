/* Glide request options built step by step for the thumbnail request. */
package app.support;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.request.RequestOptions;

public final class ImageOptions {
    public RequestOptions options = new RequestOptions();

    public <T> ImageOptions withOption(Option<T> option, T value) {
        options = options.set(option, value);
        return this;
    }

    public ImageOptions withPriority(Priority priority) {
        options = options.priority(priority);
        return this;
    }
}
