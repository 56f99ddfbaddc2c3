package unnamed;

/**
 * Callbacks a task implements so it can be controlled while running.
 */
public interface TaskControl {

    void onPause2();
    void onResume2();
    void onCancel();
}
