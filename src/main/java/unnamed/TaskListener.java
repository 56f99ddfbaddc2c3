package unnamed;

/**
 * Start and end of a running task; onEnd comes last, whatever the outcome.
 */
public interface TaskListener {

    void onStart();

    void onEnd();
}
