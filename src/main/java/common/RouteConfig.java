/*
 * Audio attributes the capabilities are resolved for.
 */
package common;

public final class RouteConfig {
}
