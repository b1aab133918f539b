/*
 * HTTP versions a status line can carry.
 */
package protocol;

public enum HttpVersion {
    HTTP_1_0, HTTP_1_1
}
