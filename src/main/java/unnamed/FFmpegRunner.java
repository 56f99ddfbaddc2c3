/*
 * One shared runner queues load checks and jobs on a single worker thread, so they run in the
 * order they are submitted. The process field links the worker to quit, and the running flag links
 * execute to the last callback. The program path is read from the system property when the object
 * is built. load can replace that path once the new one passes its check, and later jobs then use
 * it. All listener calls are posted through the main-looper handler.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appsupport.ffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the ffmpeg program, one job at a time, and reports on the main thread: onStart, onProgress
 * for each output line, onSuccess (exit 0) or onError with the whole log, then onEnd. The program's
 * path is the system property "ffmpeg.path" (default /usr/bin/ffmpeg).
 */
public final class FFmpegRunner {

    public static final String PROGRAM_PROPERTY = "ffmpeg.path";

    private static FFmpegRunner instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Replaced by load after the executable check; execute copies it into each command when the
     * job is queued, so a later load only affects later jobs.
     */
    private String program = System.getProperty(PROGRAM_PROPERTY, "/usr/bin/ffmpeg");
    /**
     * Written on the worker thread and read by quit on the caller's thread; volatile makes the
     * current value visible there. Null between jobs.
     */
    private volatile Process process;
    /**
     * Set under the instance lock and cleared only in the final main-thread callback, so execute
     * keeps throwing until that callback has run, even after the process has exited.
     */
    private volatile boolean running;

    private FFmpegRunner() {
    }

    public static synchronized FFmpegRunner getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpegRunner();
        }
        return instance;
    }

    /**
     * Checks that the program (the given path, or the setting when null) runs, then answers
     * listener with success or failure, and finished.
     */
    public void load(String programPath, final FFmpegLoadListener listener) throws FFmpegNotSupportedException {
        // A null argument falls back to the property, and if that is unset, to the program already
        // in use.
        final String path = programPath != null ? programPath : System.getProperty(PROGRAM_PROPERTY, program);
        // Checked on the caller's thread before anything is queued, so a bad path throws instead
        // of reaching the listener.
        if (!new File(path).canExecute()) {
            throw new FFmpegNotSupportedException("no ffmpeg program at " + path);
        }
        program = path;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    // Output is merged and drained before waitFor so the child cannot block on a
                    // full pipe; any launch or read failure counts as not loaded.
                    Process check = new ProcessBuilder(path, "-version").redirectErrorStream(true).start();
                    drain(check);
                    ok = check.waitFor() == 0;
                } catch (Exception e) {
                    ok = false;
                }
                final boolean success = ok;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (success) {
                            listener.onLoadSucceeded();
                        } else {
                            listener.onLoadFailed();
                        }
                        listener.onLoadFinished();
                    }
                });
            }
        });
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Starts a job; throws IllegalStateException while another one runs.
     */
    public synchronized void execute(final Map<String, String> env, final String[] args,
                                     final ProcessListener listener) {
        // Because the method is synchronized, this check and the set below are atomic, so two
        // concurrent callers cannot both start a job.
        if (running) {
            throw new IllegalStateException("ffmpeg is already running");
        }
        running = true;
        final List<String> command = new ArrayList<>();
        command.add(program);
        for (String arg : args) {
            command.add(arg);
        }
        // Posted before the job is queued, so onStart reaches the main thread ahead of any
        // onProgress for this job.
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final StringBuilder log = new StringBuilder();
                int exit = -1;
                try {
                    ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
                    if (env != null) {
                        builder.environment().putAll(env);
                    }
                    process = builder.start();
                    // Closing stdin gives the program end-of-input at once instead of leaving it
                    // waiting for input.
                    process.getOutputStream().close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        log.append(line).append('\n');
                        final String message = line;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(message);
                            }
                        });
                    }
                    // exit stays -1 when starting or reading throws, so any exception ends in
                    // onError with its message appended to the log so far.
                    exit = process.waitFor();
                } catch (Exception e) {
                    log.append(e.getMessage());
                } finally {
                    // Cleared in finally so quit finds no process once this job has finished or
                    // failed.
                    process = null;
                }
                final boolean success = exit == 0;
                post(new Runnable() {
                    @Override
                    public void run() {
                        running = false;
                        if (success) {
                            listener.onSuccess(log.toString());
                        } else {
                            listener.onError(log.toString());
                        }
                        listener.onEnd();
                    }
                });
            }
        });
    }

    /**
     * Stops the running job (its onError and onEnd follow) and answers true; false when none runs.
     */
    public void quit(QuitListener listener) {
        // Read once into a local because the worker can null the field between the check and
        // destroy.
        Process current = process;
        if (current != null) {
            current.destroy();
        }
        if (listener != null) {
            listener.onQuitSignal(current != null);
        }
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static void drain(Process process) throws java.io.IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        while (reader.readLine() != null) {
            // discard
        }
    }
}
