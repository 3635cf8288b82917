import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Timed frame animations read from a sprite file (the splash and exit screens' gplus.bsprite).
 * The file is big-endian, as DataInputStream reads it:
 * <pre>
 * short imageCount
 *   per image:  int length, then length bytes of PNG data
 * short animationCount
 *   per animation: short frameCount
 *     per frame: short image index, short x, short y, short duration in ms
 * </pre>
 * Frame x and y are relative to the clip origin set with setClip.
 */
public class AnimatedSprite {
    private Image[] images;
    private short[][][] animations; // [animation][frame] = { image, x, y, duration }
    private int clipX, clipY, clipWidth = -1, clipHeight = -1;
    private boolean playing = false;
    private int shownAnimation = -1;
    private long animationStart;

    public void load(byte[] data, int offset) {
        try {
            // The stream starts at offset, so data may carry other content before the sprite.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, offset, data.length - offset));
            images = new Image[in.readShort()];
            for (int i = 0; i < images.length; i++) {
                byte[] png = new byte[in.readInt()];
                in.readFully(png);
                images[i] = Image.createImage(png, 0, png.length);
            }
            animations = new short[in.readShort()][][];
            for (int a = 0; a < animations.length; a++) {
                // Every frame is four shorts: image index, x, y and duration.
                animations[a] = new short[in.readShort()][4];
                for (int f = 0; f < animations[a].length; f++) {
                    for (int k = 0; k < 4; k++) {
                        animations[a][f][k] = in.readShort();
                    }
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A width or height of -1 means the whole canvas.
     */
    public void setClip(int x, int y, int width, int height) {
        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
    }

    public void play() {
        playing = true;
        // Forgetting the shown animation makes the next draw restart its timing at that draw.
        shownAnimation = -1;
    }

    /**
     * Paints the current frame of an animation, timed from the first draw of that animation since
     * another one was shown. Before play() the first frame stays. Returns true once a non-looping
     * animation has shown its last frame for that frame's duration.
     *
     * @param x, y added to every frame's position
     * @param anchor Graphics anchor of each frame image at that position
     * @param transform Sprite transform applied to each frame image
     * @param delay extra milliseconds added to every frame's duration
     */
    public boolean draw(Graphics g, int animation, int x, int y, int anchor, int transform, int delay, boolean loop) {
        short[][] frames = animations[animation];
        long now = System.currentTimeMillis();
        // Timing restarts only when the animation changes. Drawing the same one again keeps
        // counting from its first draw.
        if (animation != shownAnimation) {
            shownAnimation = animation;
            animationStart = now;
        }
        // Cycle length, with the delay added once per frame. For example, three 100 ms frames with
        // a delay of 20 give 360.
        int total = 0;
        for (int f = 0; f < frames.length; f++) {
            total += frames[f][3] + delay;
        }
        // Before play(), elapsed stays 0, so frame 0 is shown.
        long elapsed = playing ? now - animationStart : 0;
        boolean finished = !loop && elapsed >= total;
        // The total > 0 check avoids a modulo by zero. With a total of 360, an elapsed time of 400
        // wraps to 40.
        if (loop && total > 0) {
            elapsed %= total;
        }
        int frame = 0;
        // The loop never passes the last frame, so a finished non-looping animation holds it. With
        // three 100 ms frames and 150 ms elapsed, frame 1 is shown.
        while (frame < frames.length - 1 && elapsed >= frames[frame][3] + delay) {
            elapsed -= frames[frame][3] + delay;
            frame++;
        }
        Image image = images[frames[frame][0]];
        // clipRect only narrows the clip, so the caller's clip is saved here and restored after
        // drawing.
        int oldX = g.getClipX(), oldY = g.getClipY(), oldWidth = g.getClipWidth(), oldHeight = g.getClipHeight();
        // A width or height of -1 on either side leaves the canvas clip as it is.
        if (clipWidth != -1 && clipHeight != -1) {
            g.clipRect(clipX, clipY, clipWidth, clipHeight);
        }
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform,
                clipX + frames[frame][1] + x, clipY + frames[frame][2] + y, anchor);
        g.setClip(oldX, oldY, oldWidth, oldHeight);
        return finished;
    }
}
