/*
 * ConnectionFailedListener contract of a Play services API client.
 */
package connection.client;

public interface ConnectionFailedListener {
}
