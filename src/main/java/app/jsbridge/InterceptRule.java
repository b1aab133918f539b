/*
 * One URL rule sent by the H5 page through the alert protocol: a regex, its url and its type.
 */
package app.jsbridge;

public final class InterceptRule {
    public String rule;
    public String url;
    public String type;
}
