/**
 * Single shared enemy shot; all state is static, so firing again replaces any shot in flight.
 */
public class Projectile2
{
	public static int shotX;
	public static int shotY;
	public static int shotWidth = 8;
	public static int shotHeight = 2;
	public static int phase;
	public static AnimatedSprite2 sprite;
	public static Rect bounds = new Rect();
	public static GameObject owner;			// object reported when the shot hits the player
	public static int speedX;
	public static int speedY;
	
	public static final int[] phaseLengths = { 5, 6, 5 };
	
	public static boolean active = false;
	
	public static void fire(int currentPhase, int left, int top, int sx, int sy)
	{
		phase = currentPhase;
		shotX = left;
		shotY = top;
		
		speedX = sx;
		speedY = sy;
		
		active = true;
	}
	
	// handles the collision detection for the bullet while moving it. Return false if bullet was destroyed
	public static boolean advance()
	{
		if(!active)
			return false;
		
		boolean hitPlayer = false;
		
		// Distance per update is phaseLengths[phase] times speedX, e.g. phase 1 with speedX 3
		// moves 18 pixels.
		int end = shotX + phaseLengths[phase] * speedX;
		
		// Phase 2 tests a one-pixel-high strip spanning the whole move at once, normalised so
		// width stays positive.
		if(phase == 2)	// beam covering the whole path
		{
			if(shotX < end)
				bounds.setBounds(shotX, shotY, end - shotX, 1);
			else
				bounds.setBounds(end, shotY, shotX - end, 1);
			
			if(Collision.intersects(PlayerController.playerBounds, bounds))
				hitPlayer = true;
			
			Burst wall = null;
			
			for(int a = 0;a < SpatialGrid.mobileCount;a++)
			{
				if(SpatialGrid.nearMobile[a].kind > 0)					// projectiles only collide with kinds <= 0
					continue;
				
				// hit a barrier
				if(Collision.intersects(bounds, SpatialGrid.nearMobile[a].bounds))
				{
					return false;
				}
			}
			
			// check wall collision
			if(wall != null)
			{
				if(wall.bounds.right > PlayerController.playerBounds.right && speedX < 0)
				{
					// hit a wall moving left
					return false;
				}
				else if(wall.worldX < PlayerController.playerX && speedX > 0)
				{
					// hit a wall moving right
					return false;
				}
				
				return false;
			}
			else if(hitPlayer)
			{
				PlayerController.collideEnemy(owner);
				return false;
			}
		}
		else
		{
			// check collisions every 5 pixels along the path
			int step = 5;
			// Samples every 5 steps: phase lengths 5 and 6 give offsets 0 and, for 6, also 5.
			for(int a = 0;a < phaseLengths[phase];a+=step)
			{
				int px = shotX + speedX * a;
				int py = shotY + speedY * a;
				bounds.setBounds(px, py, shotWidth, shotHeight);
				
				for(int b = 0;b < SpatialGrid.actorCount;b++)
				{
					GameObject obj = SpatialGrid.nearActors[b];
					if(obj.health > 0 && Collision.intersects(obj.bounds, bounds))
					{
						// Stops at the first living actor hit, reporting bullet type 1.
						obj.onHit(1);
						return false;
					}
				}
				
				for(int b = 0;b < SpatialGrid.mobileCount;b++)
				{
					if(SpatialGrid.nearMobile[b].kind > 0)					// projectiles only collide with kinds <= 0
						continue;
					
					if(Collision.intersects(SpatialGrid.nearMobile[b].bounds, bounds))
						return false;
				}
			}
		}
		
		// Only the horizontal position advances; speedY affects the sampled path but not shotY.
		shotX = end;
		
		// didn't hit anything -- continue while inside the view
		if(shotX > GameWorld.cameraX + GameWorld.viewWidth || shotX < GameWorld.cameraX) 
		{
			// left the view
			return false;
		}
		
		return true;
	}
	
	public static void render()
	{
		if(!active)
			return;

		sprite.paintAt(shotX - GameWorld.targetX, shotY - GameWorld.targetY);
	}
}
