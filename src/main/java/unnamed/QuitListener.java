package unnamed;

/**
 * Answer to a request to stop the running ffmpeg job: true when a job was stopped.
 */
public interface QuitListener {

    void onQuitSignal(boolean success);
}
