package unnamed;

import android.graphics.Bitmap;

/**
 * Box blur: each pixel becomes the mean of the (2 * radius + 1) pixels around it, first along
 * rows, then along columns. Edges repeat their last pixel.
 */
public final class BitmapBlur {
    private BitmapBlur() {
    }

    /**
     * With reuse and a mutable source the source itself is blurred; otherwise a copy is.
     */
    public static Bitmap blur(Bitmap source, int radius, boolean reuse) {
        Bitmap bitmap = reuse && source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] line = new int[Math.max(w, h)];
        for (int y = 0; y < h; y++)
            blurLine(pixels, y * w, 1, w, radius, line);
        for (int x = 0; x < w; x++)
            blurLine(pixels, x, w, h, radius, line);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static void blurLine(int[] pixels, int offset, int step, int count, int radius, int[] line) {
        for (int i = 0; i < count; i++)
            line[i] = pixels[offset + i * step];
        int size = 2 * radius + 1;
        int[] sum = new int[4];
        for (int i = -radius; i <= radius; i++)
            add(sum, line[clamp(i, count)], 1);
        for (int i = 0; i < count; i++) {
            pixels[offset + i * step] = (sum[0] / size) << 24 | (sum[1] / size) << 16 | (sum[2] / size) << 8 | sum[3] / size;
            add(sum, line[clamp(i - radius, count)], -1);
            add(sum, line[clamp(i + radius + 1, count)], 1);
        }
    }

    private static int clamp(int i, int count) {
        return i < 0 ? 0 : i >= count ? count - 1 : i;
    }

    private static void add(int[] sum, int color, int sign) {
        sum[0] += sign * (color >>> 24);
        sum[1] += sign * (color >> 16 & 0xFF);
        sum[2] += sign * (color >> 8 & 0xFF);
        sum[3] += sign * (color & 0xFF);
    }
}
