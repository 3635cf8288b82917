public class Collision
{
	/**
	 * Returns the rectangle representing the intersection of <code>rect1</code>
	 * and <code>rect2</code>. The rectangles must be defined using integer coordinates.
	 * 
	 * @param rect1 first rectangle
	 * @param rect2 second rectangle
	 * @return a rectangle representing the intersection of <code>rect1</code> and <code>rect2</code>
	 */
	static Rect intersection(Rect rect1, Rect rect2) 
	{
		// Takes the larger left/top and smaller right/bottom; non-overlapping inputs give a
		// negative width or height.
		int left = rect1.left;
		int top = rect1.top;
		int right = rect1.right;
		int bottom = rect1.bottom;

		if(rect2.left > rect1.left)
			left = rect2.left;
		
		if(rect2.top > rect1.top)
			top = rect2.top;
		
		if(rect2.right < rect1.right)
			right = rect2.right;
		
		if(rect2.bottom < rect1.bottom)
			bottom = rect2.bottom;
		
		return new Rect( left, top,	right - left, bottom - top);
	}
	
	static boolean intersects(Rect r1, Rect r2)
	{
		// bounding boxes are stored as coordinates to avoid having to constantly convert to these
		if(r1.right > r2.left && r2.right > r1.left && r1.top < r2.bottom && r2.top < r1.bottom)
			return true;
		return false;
	}
	
	/**
	 * Bit 1 left, 2 right, 4 top, 8 bottom set when contained shares that edge exactly; 15 means
	 * identical bounds.
	 */
	static int edgeMask(Rect container, Rect contained)
	{
		int mask = 0;
		
		if(contained.left == container.left)
			mask |= 1;
		if(contained.right == container.right)
			mask |= 2;
		if(contained.top == container.top)
			mask |= 4;
		if(contained.bottom == container.bottom)
			mask |= 8;
		
		return mask;
	}
}
