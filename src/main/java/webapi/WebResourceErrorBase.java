package webapi;

/** Base of the X5 resource errors (n_2 wraps the platform's). */
public abstract class WebResourceErrorBase {
}
