import static org.junit.Assert.*;

import org.junit.Test;

/** The collision rules that landing, blocking and hits rest on: exclusive edges and edge masks. */
public class CollisionTest {
    @Test
    public void touchingEdgesDoNotIntersectAndOverlapsGiveTheSharedEdges() {
        // The floor's top is 608, and the hero's bottom is 592 + 16 = 608. Bottoms are exclusive,
        // so the two only touch.
        Rect floor = new Rect(0, 608, 960, 32);
        Rect standing = new Rect(20, 592, 16, 16);
        assertFalse(Collision.intersects(standing, floor));
        // A right edge of 284 + 16 = 300 meets the block's left edge at 300 without overlapping.
        assertFalse(Collision.intersects(new Rect(284, 592, 16, 16), new Rect(300, 576, 32, 32)));

        // one pixel lower, as the probe for support: the overlap shares the hero's bottom edge
        Rect probe = new Rect(20, 593, 16, 16);
        // One pixel lower, the overlap is the single row from 608 up to the exclusive 609.
        assertTrue(Collision.intersects(probe, floor));
        Rect hit = Collision.intersection(probe, floor);
        assertEquals(608, hit.top);
        assertEquals(609, hit.bottom);
        assertEquals(8 | 1 | 2, Collision.edgeMask(probe, hit));

        // walking into a block from the left shares only the right edge
        Rect walking = new Rect(287, 590, 16, 16);
        // The hero's right edge is 287 + 16 = 303, which is 3 pixels into the block at 300.
        hit = Collision.intersection(walking, new Rect(300, 576, 32, 32));
        assertEquals(300, hit.left);
        assertEquals(2 | 4 | 8, Collision.edgeMask(walking, hit));
    }
}
