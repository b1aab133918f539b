package requests;

/** A request for a loaded resource. */
public final class LoadRequest {
}
