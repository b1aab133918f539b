/*
 * The registry a kind 2 DetectCallback holds.
 */
package app.network.http;

public final class ResponseRegistry {
}
