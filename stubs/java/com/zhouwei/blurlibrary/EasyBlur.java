// Stand-in for EasyBlur (com.zhouwei.blurlibrary, not served by Maven Central): blurs a bitmap for real
// (shrunk by the scale, then a box blur of the radius, three passes each way), without RenderScript.
package com.zhouwei.blurlibrary;

import android.content.Context;
import android.graphics.Bitmap;

public final class EasyBlur {
    private Bitmap bitmap;
    private int radius = 10;
    private int scale = 1;

    private EasyBlur() {}

    public static EasyBlur with(Context context) {
        return new EasyBlur();
    }

    public EasyBlur bitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public EasyBlur radius(int radius) {
        this.radius = radius;
        return this;
    }

    public EasyBlur scale(int scale) {
        this.scale = scale;
        return this;
    }

    /** The blurred copy; the given bitmap stays as it is. */
    public Bitmap blur() {
        int s = Math.max(1, scale);
        int w = Math.max(1, bitmap.getWidth() / s), h = Math.max(1, bitmap.getHeight() / s);
        Bitmap out = Bitmap.createScaledBitmap(bitmap, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] px = new int[w * h];
        out.getPixels(px, 0, w, 0, 0, w, h);
        int r = Math.max(0, Math.min(radius, 25));
        for (int pass = 0; pass < 3 && r > 0; pass++) {
            boxBlur(px, w, h, r, 1, w);
            boxBlur(px, h, w, r, w, 1);
        }
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    /** Averages each line of n pixels (step apart; lines start `next` apart) over a window of 2r+1, edges clamped. */
    private static void boxBlur(int[] px, int n, int lines, int r, int step, int next) {
        int[] line = new int[n];
        for (int l = 0; l < lines; l++) {
            int base = l * next;
            for (int i = 0; i < n; i++) line[i] = px[base + i * step];
            long a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int c = line[Math.max(0, Math.min(n - 1, i))];
                a += c >>> 24; red += (c >> 16) & 0xFF; g += (c >> 8) & 0xFF; b += c & 0xFF;
            }
            int d = 2 * r + 1;
            for (int i = 0; i < n; i++) {
                px[base + i * step] = (int) (a / d) << 24 | (int) (red / d) << 16 | (int) (g / d) << 8 | (int) (b / d);
                int in = line[Math.min(n - 1, i + r + 1)], outC = line[Math.max(0, i - r)];
                a += (in >>> 24) - (outC >>> 24);
                red += ((in >> 16) & 0xFF) - ((outC >> 16) & 0xFF);
                g += ((in >> 8) & 0xFF) - ((outC >> 8) & 0xFF);
                b += (in & 0xFF) - (outC & 0xFF);
            }
        }
    }
}
