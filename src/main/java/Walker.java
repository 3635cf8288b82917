/**
 * Enemy with three behaviours chosen by type: 0 walks, 1 chases the player on its platform, 2 bobs
 * vertically while walking. frameIndex doubles as animation index and state; 255 means removed.
 */
public class Walker extends GameObject
{
	public int screenY;
	/**
	 * Vertical offsets applied one per bob step; the 17 entries sum to zero, so a full cycle
	 * returns the enemy to its starting height.
	 */
	public static final int[] bobOffsets = { 0, 2, 4, 8, 10, 8, 4, 2, 0, -2, -4, -8, -10, -8, -4, -2, 0 };
	public int bobCounter;
	public int bobIndex;
	public int dropToggle;
	public int deathTimer;
	public int speed = 1;		// horizontal walking speed
	
	public Walker()
	{
		bobCounter = 0;
		bobIndex = 0;
		frameIndex = 2;
	}
	
	public void render() 											// render enemies in screen space
	{
		if(frameIndex == 255)
			return;
		// Only the horizontal position is camera-relative here; screenY is already computed in
		// update, so render before the first update uses a stale value.
		frames[frameIndex].paintAt( posX - GameWorld.targetX, screenY);
	}
	
	/**
	 * Bullet types 0 and 1 take 100 health; type 2 kills outright and picks a death animation from
	 * the current facing. Hits on an already dead enemy are ignored.
	 */
	public void onHit(int type)
	{
		if(health > 0)
		{
			// remove some health - the exact number depends on the bullet type
			if(type == 0)
			{
				health-=100;
				PlayerController.addScore(10);
			}
			else if(type == 1)
			{
				health-=100;
				PlayerController.addScore(15);
			}
			else if(type == 2)
			{
				health=0;
				// kill the Walker
				if(frameIndex == 7 || frameIndex == 1 || frameIndex == 2)
					frameIndex=5;
				else
					frameIndex=6;
				deathTimer=150;	// updates until the dead enemy is removed
				PlayerController.addScore(15);
			}
			
			// count the hit per enemy type
			if(this.type == 0)
				PlayerController.walkerHits++;
			else if(this.type == 1)
				PlayerController.chaserHits++;
			else if(this.type == 2)
				PlayerController.bobberHits++;
		}
	}
	
	/**
	 * Order matters: removed, then rising, then dying, then alive. Each dead state returns early
	 * so the behaviour methods never run on a dead enemy.
	 */
	public void update()
	{
		if(frameIndex == 255)
        {
            MenuCanvas.spareFlag = true;
            return;
        }
		MenuCanvas.spareFlag = false;
        screenY = posY - GameWorld.targetY;			// the position relative to the camera
        
        // Moves up one pixel every other update; at posY 0 or above the screen top it is marked
        // removed.
        if(frameIndex == 0)					// defeated: rise off the screen every second update
        {
			if(dropToggle == 0)
			{
				posY--;
				if(posY <= 0)
					frameIndex = 255;
				dropToggle = 1;
			}
			else
				dropToggle=0;
			
			return;
        }
        if(frameIndex == 5 || frameIndex == 6)
        {
        	// Once the death animation reaches its last frame, types 0 and 1 freeze on that frame
        	// while type 2 vanishes immediately.
        	if(frames[frameIndex].currentFrame == frames[frameIndex].frameCount - 1)
        	{
        		if(type != 2)
        		{
        			frames[frameIndex].setFrame(frames[frameIndex].frameCount - 1);
        			frames[frameIndex].looping = false;
        		}
        		else
        			frameIndex = 255;	// explosion done
        	}
	        // remove the dead enemy when the timer runs out
	        deathTimer--;
	        // With deathTimer set to 150, a corpse stays for 150 updates unless the animation ends
	        // first for type 2.
	        if(deathTimer == 0)
	        	frameIndex = 255;	// destroy enemy
	        return;
        }
        
        // Health reaching zero without a type 2 hit sends the enemy into the rising state.
        if(health <= 0)
        {
        	frameIndex = 0;
        	GameWorld.objects.addElement(this);
        }
        else 
        {
        	switch(type)
        	{
        		case 0: walk(); break;
        		case 1: chase(); break;
        		case 2: bob(); break;
        	}
        }
	}

	/**
	 * Copies size and animation frames only; position, health, type and platform limits start at
	 * defaults.
	 */
	public Object copy()
    {
		GameObject obj = new Walker();
		
		obj.width = width;
		obj.height = height;
		
		// copy the animation frames
		obj.frames = new AnimatedSprite2[frames.length];
		for(int a = 0;a < frames.length;a++)
			obj.frames[a] = frames[a].copy();
		
		return obj;
		
    }
	
	// default enemy action: walk along the platform and report collisions with the player
	private void walk()
	{
		// change walk direction
		if(frameIndex == 1 || frameIndex == 2)	// walking left
		{
			frameIndex = 2;
			posX -= speed;

			// turn at edge of the platform
			if(posX < patrolPoints[0])
				frameIndex = 4;
		}
		else if(frameIndex == 3 || frameIndex == 4)
		{
			frameIndex = 4;
			posX += speed;
			
			if(posX > patrolPoints[1])
				frameIndex = 2;
		}
		
		bounds.setBounds(posX, posY, width, height);
		// check player collision
		if(Collision.intersects(PlayerController.playerBounds, bounds))
			PlayerController.collideEnemy(this);
	}
	
	private void chase()
	{
		// run towards the player if the player is on the same platform
		if(PlayerController.playerX > patrolPoints[0] && PlayerController.playerX < patrolPoints[1] && PlayerController.playerY < posY + height && PlayerController.playerY > posY - height - (PlayerController.playerHeight >> 1))
		{
			if(PlayerController.playerX > posX)	// player is to the right
				frameIndex = 8;
			else
				frameIndex = 7;
		}
		
		// change walk direction
		if(frameIndex == 1 || frameIndex == 2)	// walking left
		{
			frameIndex = 2;
			posX -= speed;

			// turn at edge of the platform
			if(posX < patrolPoints[0])
				frameIndex = 4;
		}
		else if(frameIndex == 3 || frameIndex == 4)
		{
			frameIndex = 4;
			posX += speed;
			
			if(posX > patrolPoints[1])
				frameIndex = 2;
		}
		else if(frameIndex == 8)	// run towards the player
		{
			// Running moves 2 pixels per update, faster than the default walking speed of 1.
			posX += 2;
			
			if(posX > patrolPoints[1])
				frameIndex = 2;
			else
				frameIndex = 8;
		}
		else if(frameIndex == 7)	// run towards the player
		{
			posX -= 2;
			
			if(posX < patrolPoints[0])
				frameIndex = 4;
			else
				frameIndex = 7;
		}
		
		bounds.setBounds(posX, posY, width, height);
		// check player collision
		if(Collision.intersects(PlayerController.playerBounds, bounds))
			PlayerController.collideEnemy(this);
		
		// Applied after update computed screenY, so the 5-pixel lift lasts only until the next
		// update.
		if(frames[frameIndex].currentFrame == 1 || frames[frameIndex].currentFrame == 2)
		{
			// raise the sprite on these animation frames
			screenY-=5;
		}
	}
	
	private void bob()
	{
		// change walk direction
		if(frameIndex == 1 || frameIndex == 2)	// walking left
		{
			frameIndex = 2;
			posX -= speed;

			// turn at edge of the platform
			if(posX < patrolPoints[0])
				frameIndex = 4;
		}
		else if(frameIndex == 3 || frameIndex == 4)
		{
			frameIndex = 4;
			posX += speed;
			
			if(posX > patrolPoints[1])
				frameIndex = 2;
		}
		
		bounds.setBounds(posX, posY, width, height);
		// check player collision
		if(Collision.intersects(PlayerController.playerBounds, bounds))
			PlayerController.collideEnemy(this);
		
		bobCounter++;
		// A full bob cycle takes 17 steps of 10 updates, 170 updates.
		if(bobCounter == 10)		// every 10th update, adjust this for faster/slower flying
		{
			bobCounter = 0;
			
			bobIndex++;
			if(bobIndex == bobOffsets.length)
				bobIndex = 0;
			
			posY += bobOffsets[bobIndex];
		}
	}
}
