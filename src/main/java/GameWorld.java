/*
 * Keeps the level's shared static state (object list, camera, view and world sizes) and runs each
 * frame's update and drawing. setupView must run before SpatialGrid.insert or setPosition, because
 * those divide by viewWidth and viewHeight. update scrolls the camera near screen edges and
 * mirrors each step into SpatialGrid. It then advances objects, projectiles and the near actors
 * that the grid gathered. render paints back to front from the same near arrays, and followPlayer
 * snaps the camera onto the player.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameWorld {
    public static int scrollMargin = 70;
    /**
     * Vertical step per frame, applied when the player is within 10 pixels of the top or bottom;
     * horizontal steps are a fixed 3.
     */
    public static int scrollStep = 5;

    public static Vector objects;
    public static int cameraX, cameraY;
    public static int viewWidth, viewHeight, targetX, targetY, worldWidth, worldHeight;

    public static Rect viewport;
    public static int maxCameraX, groundY;

    // How many coins, gems, keys, potions and walkers of each type the level holds, cleared in
    // setupView
    public static String message = "";
    public static byte coinCount, gemCount, keyCount, potionCount;
    public static byte walkerCount, chaserCount, bobberCount;

    /**
     * Resets every count to 0; call before a level starts so counts from a previous one do not
     * carry over.
     */
    public static void setupView(int w, int h) {
        viewWidth   = w;
        viewHeight  = h;
        worldWidth  = MenuCanvas.screenWidth;
        worldHeight = MenuCanvas.softKeyY;
        viewport    = new Rect(0, 0, worldWidth, worldHeight);
        bobberCount = 0;
        chaserCount = 0;
        walkerCount = 0;
        potionCount = 0;
        keyCount = 0;
        gemCount = 0;
        coinCount = 0;
    }

    public static void update() {
        // Scroll the camera when the player comes close to a screen edge
        if (PlayerController.state != 0 && PlayerController.state != 255) {
            // Left scrolling needs state below 16 and right scrolling needs 16 or more, so at most
            // one horizontal direction fires per frame. Example: screenX 60 is under the margin
            // 70, so with cameraX above 0 the camera moves 3 left.
            if (scrollMargin > PlayerController.screenX
                    && GameWorld.cameraX > 0
                    && PlayerController.state < 16) {
                targetX -= 3; GameWorld.cameraX -= 3;
                // The grid moves by the same amount as the camera so its cell offset stays in step
                // with cameraX.
                SpatialGrid.scrollLeft(3);
            }
            // The gap is measured from the player's right side: worldWidth 240, screenX 160 and
            // playerWidth 16 leave 64, which is under 70, so the camera moves 3 right.
            if (scrollMargin > worldWidth - PlayerController.screenX - PlayerController.playerWidth
                    && GameWorld.cameraX + viewWidth < maxCameraX
                    && PlayerController.state >= 16) {
                targetX += 3; GameWorld.cameraX += 3;
                SpatialGrid.scrollRight(3);
            }
            if (10 > PlayerController.screenY) {
                GameWorld.targetY -= GameWorld.scrollStep; GameWorld.cameraY -= GameWorld.scrollStep;
                SpatialGrid.scrollUp(GameWorld.scrollStep);
            }
            if (10 > worldHeight - PlayerController.screenY - PlayerController.playerHeight) {
                GameWorld.targetY += GameWorld.scrollStep; GameWorld.cameraY += GameWorld.scrollStep;
                SpatialGrid.scrollDown(GameWorld.scrollStep);
            }
        }
        // Objects with frameIndex 255 are removed from the list
        for (int i = 0; i < GameWorld.objects.size(); i++) {
            if (((GameObject)GameWorld.objects.elementAt(i)).frameIndex == 0) {
                ((GameObject)GameWorld.objects.elementAt(i)).update();
            }
            // Checked after update so an object that sets 255 in its own update is removed this
            // frame; i-- keeps the element shifted into slot i from being skipped.
            if (((GameObject)GameWorld.objects.elementAt(i)).frameIndex == 255) {
                GameWorld.objects.removeElementAt(i--);
            }
        }
        if (!Projectile2.advance()) {
            Projectile2.active = false;
        }
        Projectile.update();
        for (int j = 0; j < SpatialGrid.actorCount; j++) SpatialGrid.nearActors[j].update();
        for (int k = 0; k < SpatialGrid.fixedCount; k++) SpatialGrid.nearFixed[k].updateScreenPos();
        for (int l = 0; l < SpatialGrid.mobileCount; l++) SpatialGrid.nearMobile[l].updateScreenPos();
    }

    public static void render() {
        // Sky background
        PlatformGame.graphics.setColor(0x2A4B69);
        PlatformGame.graphics.fillRect(0, 0, 355, 355);

        // Parallax tiling background (scrolls at a quarter of cameraX)
        Image bg = MenuCanvas.tileImage;
        // Example: cameraX 700 gives -175 % 153 = -22, so the tiles sit at -22, 131 and 284. The
        // remainder keeps the sign, so for cameraX of 0 or more bgX stays in (-153, 0].
        int bgX = (-GameWorld.cameraX >> 2) % 153;
        int bgY = GameWorld.groundY - 180 - GameWorld.targetY;
        PlatformGame.graphics.drawImage(bg, bgX,             bgY, Graphics.TOP | Graphics.LEFT);
        PlatformGame.graphics.drawImage(bg, bgX + 153,       bgY, Graphics.TOP | Graphics.LEFT);
        PlatformGame.graphics.drawImage(bg, bgX + 153 + 153, bgY, Graphics.TOP | Graphics.LEFT);

        // Render tile entities
        for (int i = 0; i < SpatialGrid.fixedCount; i++) {
            // Later draws cover earlier ones: mobile bursts appear over fixed ones, actors over
            // triggers, and objects and projectiles over all of them.
            SpatialGrid.nearFixed[i].draw();
        }
        for (int j = 0; j < SpatialGrid.mobileCount; j++) {
            SpatialGrid.nearMobile[j].draw();
        }
        // Render triggers then actors
        for (int k = 0; k < SpatialGrid.triggerCount; k++) SpatialGrid.nearTriggers[k].draw();
        for (int l = 0; l < SpatialGrid.actorCount;   l++) SpatialGrid.nearActors[l].render();

        // Render free-floating objects
        for (int i = 0; i < GameWorld.objects.size(); i++) {
            if (((GameObject)GameWorld.objects.elementAt(i)).frameIndex == 0) {
                ((GameObject)GameWorld.objects.elementAt(i)).render();
            }
        }
        Projectile2.render();
        Projectile.draw();
    }

    public static void followPlayer() {
        // Center the camera on the player
        targetX = PlayerController.playerX - 3;
        // Puts the player's vertical centre worldHeight - 40 below targetY. Example: worldHeight
        // 200, playerY 500 and playerHeight 20 give 500 + 10 - 160 = 350.
        GameWorld.targetY = PlayerController.playerY + (PlayerController.playerHeight >> 1) - (worldHeight - 40);
        GameWorld.cameraX = targetX;
        // A fixed offset from targetY: half the difference of the view and world heights.
        GameWorld.cameraY = GameWorld.targetY - ((GameWorld.viewHeight - GameWorld.worldHeight) >> 1);
    }
}
