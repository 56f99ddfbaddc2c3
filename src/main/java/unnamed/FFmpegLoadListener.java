package unnamed;

/**
 * The answer to FFmpegRunner.load: whether the ffmpeg program runs, then that the check is over.
 */
public interface FFmpegLoadListener {

    void onLoadFailed();
    void onLoadFinished();
    void onLoadSucceeded();
}
