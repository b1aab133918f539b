/*
 * A unit of loading work run by a TaskLoader.
 */
package app.loader;

public interface LoadTask {
}
