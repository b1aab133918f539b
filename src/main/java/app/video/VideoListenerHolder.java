/*
 * Exposes the shared InterceptRule instance as an implicitly static, final constant.
 */
package app.video;

public interface VideoListenerHolder {
    InterceptRule videoListener = InterceptRule.INSTANCE;
}
