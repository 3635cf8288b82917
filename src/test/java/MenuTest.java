/*
 * Starts the game at the main menu with the right soft key and checks that sound stays off with no
 * music loaded. It then checks that the highlight wraps in both directions, that the board
 * animates while the menu waits, and that choosing item 1 reaches play at level 1.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 1 with the right soft key, job 2: the main menu's wrapping highlight and the board. */
public class MenuTest {
    @Test
    public void rightSoftKeySkipsSoundAndTheMenuWraps() throws Exception {
        Game.startToMenu(Game.RIGHT_SOFT);
        assertFalse(((Boolean) Game.get("PlatformGame", "soundEnabled")).booleanValue());
        assertNull(Game.get("PlatformGame", "music"));
        // With seven items, UP from 0 wraps to 6 and DOWN from 6 wraps back to 0.
        assertEquals(7, ((String[]) Game.get("MenuCanvas", "menuItems")).length);

        assertEquals(0, Game.getInt("MenuCanvas", "selected"));
        Game.tap(Game.UP);
        assertEquals(6, Game.getInt("MenuCanvas", "selected"));
        Game.tap(Game.DOWN);
        assertEquals(0, Game.getInt("MenuCanvas", "selected"));
        Game.tap(Game.DOWN);
        assertEquals(1, Game.getInt("MenuCanvas", "selected"));

        // The board counts as moving if either offset changes within 2 s while the state stays 1.
        final int x = Game.getInt("MenuCanvas", "offsetX"), y = Game.getInt("MenuCanvas", "offsetY");
        Game.waitFor("the board to move", new Game.Check() {
            public boolean ok() throws Exception {
                return Game.getInt("MenuCanvas", "offsetX") != x || Game.getInt("MenuCanvas", "offsetY") != y;
            }
        }, 2000);
        assertEquals(1, Game.state());

        // job 10: 继续游戏 with no save starts a new game
        Game.tap(Game.FIRE);
        // selected is 1 here, so this fire must still reach play, and at level 1.
        Game.waitForState(3, 5000);
        assertEquals(1, Game.getInt("PlatformGame", "level"));
    }
}
