/**
 * Abstract base for world objects: public position, size, type, health (100 at construction), a
 * new bounds box, patrol points and animation frames, with empty render, update and hit hooks.
 */
public abstract class GameObject {
    public int posX;
    public int posY;
    public int width;
    public int height;
    public int type;
    public int health;
    public int gridStamp;
    public Rect bounds;
    public int[] patrolPoints;
    public AnimatedSprite2[] frames;
    public int frameIndex;

    public GameObject() {
        health = 100;
        bounds = new Rect();
    }

    public void render() {
    }

    public void update() {
    }

    public void onHit(int damage) {
    }
}
