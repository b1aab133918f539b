/*
 * Receives a progress value (EmbedJob type 2).
 */
package tasks;

public interface ProgressTarget {
    void update(int progress);
}
