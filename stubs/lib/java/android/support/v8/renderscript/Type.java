// Stand-in for the support RenderScript library (a renderer): the size of an allocation.
package android.support.v8.renderscript;

public class Type {

    private final int width;
    private final int height;

    Type(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return width;
    }

    public int getY() {
        return height;
    }
}
