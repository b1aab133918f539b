/*
 * The IAccountAccessor service interface.
 */
package connection.service;

public interface AccountAccessor {
}
