package webapi;

/** Base of the X5 client-certificate requests (o_2 wraps the platform's). */
public abstract class ClientCertRequestBase {
}
