/*
 * A TimeRange that adds the clip's width, height, frame rate and audio flag. FfmpegCommands
 * compares these when deciding whether clips can be joined directly or must be scaled, padded or
 * re-timed.
 */
package unnamed;

public class MediaClip extends TimeRange {
    int width;
    int height;
    int frameRate;
    boolean hasAudio;

    public MediaClip(String path, long startMs, long endMs, int width, int height, int frameRate, boolean hasAudio) {
        super(path, startMs, endMs);
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.hasAudio = hasAudio;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof MediaClip){
            MediaClip mediaClip = (MediaClip) o;
            // Compares every field, path included; a null path equals only another null path.
            boolean same = mediaClip.startMs == startMs
                    && mediaClip.endMs == endMs
                    && mediaClip.width == width
                    && mediaClip.height == height
                    && mediaClip.frameRate == frameRate
                    && mediaClip.hasAudio == hasAudio;
            if(same){
                if(mediaClip.path != null) {
                    same = mediaClip.path.equals(path);
                } else {
                    same = path == null;
                }
            }
            return same;
        }
        return false;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    float getAspectRatio(){
        if(height > 0) {
            return width * 1f / height;
        }
        // Fallback when height is unknown: 9/16 = 0.5625. A 1920x1080 clip gives about 1.778.
        return 9 / 16f;
    }
}
