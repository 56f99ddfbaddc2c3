/*
 * Results of comparing concat clips with the first clip; all false by default.
 */
package unnamed;

final class ConcatInfo{
    boolean sameSize;
    boolean sameRate;
    boolean sameAudio;
    boolean hasAudio;
}
