package unnamed;

/**
 * Callbacks a task implements so it can be controlled while running.
 */
public interface TaskControl {

    void onLoadFailed();
    void onLoadFinished();
    void onLoadSucceeded();
}
