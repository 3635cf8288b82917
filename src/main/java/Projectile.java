/**
 * Single static projectile effect. launch stores the world spawn point and facing, turns them into
 * screen coordinates by subtracting GameWorld.targetX/Y, and rewinds three frames, which must
 * already be filled. Each update recomputes the screen position, places a 32×32 hit box 8 px above
 * the spawn point (starting at it when facing is 1, else 16 px left) and deals 2 damage to every
 * overlapping nearby actor on every tick. draw paints frame 0 plus two frames 16 px ahead, above
 * and below, and ends the effect when frame 0 reaches its last frame.
 */
public class Projectile {
    public static int spawnX;
    public static int spawnY;
    public static boolean active;
    public static int x;
    public static int y;
    public static int facing;
    public static AnimatedSprite2[] frames = new AnimatedSprite2[3];

    public static Rect hitBox = new Rect();

    public static void launch(int spawnX, int spawnY, int facing) {
        active = true;
        Projectile.facing = facing;
        Projectile.spawnX = spawnX;
        Projectile.spawnY = spawnY;
        x = spawnX - GameWorld.targetX;
        y = spawnY - GameWorld.targetY;
        frames[0].setFrame(0);
        frames[1].setFrame(0);
        frames[2].setFrame(0);
    }

    public static void update() {
        if (!active) {
            return;
        } else {
            x = spawnX - GameWorld.targetX;
            y = spawnY - GameWorld.targetY;
            if (facing == 1) {
                hitBox.setBounds(spawnX, spawnY - 8, 32, 32);
            } else {
                hitBox.setBounds(spawnX - 16, spawnY - 8, 32, 32);
            }

            for (int i = 0; i < SpatialGrid.actorCount; ++i) {
                if (Collision.intersects(SpatialGrid.nearActors[i].bounds, hitBox)) {
                    SpatialGrid.nearActors[i].onHit(2);
                }
            }
        }
    }

    public static void draw() {
        if (!active) {
            return;
        } else {
            frames[0].paintAt(x, y);
            if (facing == 1) {
                frames[1].paintAt(x + 16, y - 8);
                frames[2].paintAt(x + 16, y + 8);
            } else {
                frames[1].paintAt(x - 16, y - 8);
                frames[2].paintAt(x - 16, y + 8);
            }

            if (frames[0].currentFrame == frames[0].frameCount - 1) {
                active = false;
            }

        }
    }
}
