/*
 * Pairs two TrackEntry counters, impressions and clicks, and exposes their counts as getters and
 * in a one-line summary string.
 */
package unnamed;

public final class AdTrackInfo {
    final TrackEntry impressions = new TrackEntry();
    final TrackEntry clicks = new TrackEntry();

    @Override
    public String toString() {
        return "AdTrackInfo (Impressions: " + this.impressions.count + ", click: " + this.clicks.count + "). ";
    }

    public int getImpressions() {
        return this.impressions.count;
    }

    public int getClicks() {
        return this.clicks.count;
    }
}
