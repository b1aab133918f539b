/*
 * Bundles a success flag with an optional resource and an optional error.
 */
package app.messages;

public final class Response {
    public Boolean isSuccess;

    public ResourceInfo resModel;

    public CodeMessage error;
}
