/*
 * Declares a cache-keyed operation that turns one resource into another at a target size.
 */
package app.imageload;

import android.content.Context;

import app.resource.Resource;

public interface Transformation extends CacheKey {

    Resource transform(Context context, Resource resource, int width, int height);
}
