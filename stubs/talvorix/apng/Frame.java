// Stand-in for talvorix.apng.Frame of the APNG library the app copied (not served by any registry):
// one frame of an animation by its size, which is all the app's comparators beside it read.
package talvorix.apng;

public class Frame {

    private final int width;
    private final int height;

    public Frame(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
