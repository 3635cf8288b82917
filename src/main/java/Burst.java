/**
 * Sprite tiled in a cols by rows grid covering width by height; only tiles touching the viewport
 * are painted.
 */
public class Burst
{
	public AnimatedSprite2 sprite;			// the image displayed by this object
	public int kind;						// type of Object. Projectiles are stopped only by kinds <= 0
	public int worldX;						// position of the Object in world space
	public int worldY;						// position of the Object in world space
	public int screenX;						// position of the Object in camera space (i.e. a form suitable for rendering)
	public int screenY;						// position of the Object in camera space (i.e. a form suitable for rendering)
	public int width;
	public int height;
	public int cols;
	public int rows;
	public int gridStamp;
	
	public Rect bounds;						// collision bounds
	
	public void updateScreenPos()
	{
		screenX = worldX - GameWorld.targetX;
		screenY = worldY - GameWorld.targetY;
	}
	
	public void draw()
	{
		// Tile spacing; for width 64 and cols 4 each column sits 16 pixels apart. Zero rows or
		// cols divides by zero.
		int r = height / rows;
		int c = width / cols;
		
		for(int a = 0;a < cols;a++)
		{
			int px = screenX + a * c;
			
			for(int b = 0;b < rows;b++)
			{
				int py = screenY + b * r;
				
				// The test uses the full area size rather than one tile, so tiles near the view
				// edge still paint.
				if(Collision.intersects(new Rect(px, py, width, height), GameWorld.viewport))
					sprite.paintAt(px, py);
			}
		}
	}
}
