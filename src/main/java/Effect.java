/**
 * Draws a world-space effect relative to the camera, either its own sprite in place or, in mode 1,
 * the item sprite chosen by kind rising one pixel per draw until lifetime runs out.
 */
public class Effect
{
	public int worldX;
	public int worldY;
	public int kind;
	/**
	 * Only counts down in mode 1, once per draw, so the default 30 gives 30 draws and a 30-pixel
	 * rise.
	 */
	public int lifetime = 30;
	public AnimatedSprite2 sprite;
	public int mode;			// 1 = rising sprite, otherwise animation
	public int gridStamp;
	
	public Rect hitBox = new Rect();

	public Effect()
	{
	}

	public void draw()
	{
		if(mode != 1)
			sprite.paintAt(worldX - GameWorld.targetX, worldY - GameWorld.targetY);
		else if(lifetime > 0)
		{
			// rising sprite effect
			worldY-=1;								// move up
			lifetime--;
			// kind must be a valid index into MenuCanvas.itemSprites.
			MenuCanvas.itemSprites[kind].setPosition(worldX - GameWorld.targetX, worldY - GameWorld.targetY);
			MenuCanvas.itemSprites[kind].paint(PlatformGame.graphics);
		}
	}
}
