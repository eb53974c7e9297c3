// Stand-in for the support RenderScript library (a renderer): a box blur computed in Java.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {

    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    /**
     * The element argument is ignored here, whereas the library's create rejects any element other
     * than U8 or U8_4.
     */
    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    /** Accepts a radius above 0 and up to 25, like the real one. */
    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) {
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    public void setInput(Allocation in) {
        this.input = in;
    }

    /** Box-blurs the input into out: a horizontal pass, then a vertical pass. */
    public void forEach(Allocation out) {
        if (input == null) {
            throw new IllegalStateException("No input set.");
        }
        int w = input.getType().getX();
        int h = input.getType().getY();
        if (out.getType().getX() != w || out.getType().getY() != h) {
            throw new IllegalArgumentException("Output size differs from input size.");
        }
        // Rounding turns the radius into a whole box half-width, so 2.4 gives a 5-pixel window,
        // unlike the library's Gaussian blur, which uses the fractional radius.
        int r = Math.round(radius);
        int[] tmp = new int[w * h];
        blurPass(input.pixels, tmp, w, h, r, true);
        blurPass(tmp, out.pixels, w, h, r, false);
    }

    private static void blurPass(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                int from = Math.max(0, i - r);
                int to = Math.min(len - 1, i + r);
                for (int k = from; k <= to; k++) {
                    int p = horizontal ? src[line * w + k] : src[k * w + line];
                    a += (p >>> 24) & 0xFF;
                    red += (p >> 16) & 0xFF;
                    g += (p >> 8) & 0xFF;
                    b += p & 0xFF;
                    n++;
                }
                int idx = horizontal ? line * w + i : i * w + line;
                dst[idx] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }

    public void destroy() {
    }
}
