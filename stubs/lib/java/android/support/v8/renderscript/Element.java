// Stand-in for the support RenderScript library (a renderer): pixel element kinds (only U8_4 is used).
package android.support.v8.renderscript;

public class Element {

    private static final Element U8_4 = new Element();

    private Element() {
    }

    /** Four unsigned 8-bit channels per pixel. */
    public static Element U8_4(RenderScript rs) {
        return U8_4;
    }
}
