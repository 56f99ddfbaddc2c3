/*
 * Implements every ProcessListener and TaskListener callback as a no-op, so subclasses such as
 * FfmpegProgressListener override only what they need.
 */
package unnamed;

public class ProcessListenerAdapter implements ProcessListener{

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(String message) {

    }

    @Override
    public void onEnd() {

    }

    @Override
    public void onProgress(String message) {

    }

    @Override
    public void onError(String message) {

    }
}
