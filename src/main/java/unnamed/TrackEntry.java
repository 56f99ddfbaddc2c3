/*
 * A mutable count with a timestamp; AdTrackInfo keeps two of them.
 */
package unnamed;

final class TrackEntry {
    int count;
    long lastTime;
}
