/*
 * A pool of background threads that runs queued tasks (the sqflite worker pool): FontManager's
 * multi-thread form, RequestHandler's single-thread form. start must run before addTask.
 */
package worker;

public interface FontHost {
    void start();

    void stopAll();

    void addTask(QueuedTask task);
}
