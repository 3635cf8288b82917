/**
 * Box stored as edges: setBounds turns x, y, width, height into left, top, right = x + width,
 * bottom = y + height.
 */
public class Rect {
    public int top;
    public int left;
    public int right;
    public int bottom;


    public Rect() {
    }

    public Rect(int x, int y, int width, int height) {
        this.setBounds(x, y, width, height);
    }

    public final void setBounds(int x, int y, int width, int height) {
        this.top = y;
        this.bottom = y + height;
        this.left = x;
        this.right = x + width;
    }
}
