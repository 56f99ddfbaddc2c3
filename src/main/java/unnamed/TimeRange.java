/*
 * A media path with a start and end in milliseconds. When the range is valid, the command builders
 * turn it into trim options or into demuxer inpoint/outpoint lines.
 */
package unnamed;

public class TimeRange {
    String path;
    long startMs;
    long endMs;

    public TimeRange(long startMs, long endMs) {
        this(null, startMs, endMs);
    }

    public TimeRange(String path, long startMs, long endMs) {
        this.path = path;
        this.startMs = startMs;
        this.endMs = endMs;
    }

    public void setPath(String path) {
        this.path = path;
    }

    boolean isValidRange(){
        // The start must be non-negative and strictly before the end, so 0 to 0 or 5000 to 3000
        // means no trim.
        return startMs < endMs && startMs >= 0;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof TimeRange){
            TimeRange timeRange = (TimeRange) o;
            boolean same = timeRange.startMs == startMs && timeRange.endMs == endMs;
            if(same){
                if(timeRange.path != null) {
                    same = timeRange.path.equals(path);
                } else {
                    same = path == null;
                }
            }
            return same;
        }
        // Any other type falls back to identity.
        return super.equals(o);
    }
}
