/*
 * Shared slot scale, starting and resetting at 4; updateScale ignores inputs under 2 and stores
 * the input plus 1.
 */
package unnamed;

public class ScaleState
{
	public static float scale = 4f;

	public static void ensureMinScale() {
		if (scale < 2)
			resetScale();
	}

	public static void updateScale(float _newScale) {
		if (_newScale < 2)
			return;
		scale = _newScale + 1;
	}

	static void resetScale() {
		scale = 4f;
	}
}
