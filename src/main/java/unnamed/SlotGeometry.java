/*
 * Maps a slot index to an inclusive frame range of scale*30 frames, each starting (scale-1)*30
 * after the previous one, so neighbors overlap by 30 frames; at scale 4, slot 1 spans 90 to 210.
 */
package unnamed;

public class SlotGeometry
{
	public static boolean isInSlotStart(int aItemIndex, int aFrame) {
		int[] b = slotBounds(aItemIndex);
		return aFrame >= b[0] && aFrame <= b[0] + 30.0f;
	}

	public static boolean isInSlotEnd(int aItemIndex, int aFrame) {
		int[] b = slotBounds(aItemIndex);
		return aFrame >= b[1] - 30.0f && aFrame <= b[1];
	}

	public static int[] slotBounds(int aItemIndex) {
		float itemWidth = ScaleState.scale * 30.0f;
		float start     = aItemIndex * (ScaleState.scale - 1.0f) * 30.0f;
		return new int[]{(int) start, (int) (itemWidth + start)};
	}
}
