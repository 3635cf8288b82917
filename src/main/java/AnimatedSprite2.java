/*
 * Holds the frames of one animation as MIDP Sprites and paints the current frame on
 * PlatformGame.graphics, mirrored when flipped is set. When looping is on, each paintAt call also
 * ticks the animation, so frames advance through painting alone. setFrame restarts at a chosen
 * frame, and copy makes a second animation state over the same Sprite array.
 */
import javax.microedition.lcdui.game.Sprite;

public class AnimatedSprite2 {
    public int frameDelay = 1;
    public int frameCounter;
    public int frameCount, currentFrame;
    public Sprite[] sprites;
    public boolean looping = true;
    public boolean flipped = false;

    public void paintAt(int x, int y) {
        if (flipped) {
            sprites[currentFrame].setTransform(Sprite.TRANS_MIRROR);
        } else {
            sprites[currentFrame].setTransform(Sprite.TRANS_NONE);
        }

        sprites[currentFrame].setPosition(x, y);
        sprites[currentFrame].paint(PlatformGame.graphics);
        if (looping)
            advance();
    }

    public void setFrame(int frame) {
        frameCounter = 0;
        currentFrame = frame;
    }

    public AnimatedSprite2 copy() {
        AnimatedSprite2 result = new AnimatedSprite2(sprites);
        result.flipped = flipped;
        result.frameDelay = frameDelay;
        return result;
    }

    public void advance() {
        frameCounter ++;
        // frameCounter counts calls since the last frame change and is reset here, so frameDelay 1
        // changes frame on every call and frameDelay 3 on every third call.
        if (frameCounter == frameDelay) {
            if (currentFrame != frameCount - 1)
                currentFrame ++;
            else
                // wrap around to the first frame
                currentFrame = 0;
            frameCounter = 0;
        }
    }

    public AnimatedSprite2(Sprite[] sprites) {
        frameCount = sprites.length;
        this.sprites = sprites;
    }

    public AnimatedSprite2(int frameCount) {
        this.frameCount = frameCount;
        sprites = new Sprite[this.frameCount];
    }

    public int getWidth() {
        return sprites[currentFrame].getWidth();
    }

    public int getHeight() {
        return sprites[currentFrame].getHeight();
    }
}
