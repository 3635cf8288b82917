/*
 * Visits help, settings and about from the main menu and checks each screen's state, its content
 * fields and the way back. Settings also checks the record written to store "c", that
 * loadResources reads it back, and that hard difficulty reaches the tier cost and walker speed
 * over two levels. The last case calls wrapText directly to check splitting on a separator and
 * wrapping to a pixel width.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 11 to 13: help, settings and about, from the main menu. */
public class ScreensTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.startToMenu(Game.RIGHT_SOFT);
    }

    @Test
    public void helpShowsTheTextInPagesAndReturns() throws Exception {
        // Item 3 opens help, state 15.
        Game.choose(3);
        Game.waitForState(15, 2000);
        String[] lines = (String[]) Game.get("MenuCanvas", "helpLines");
        int count = Game.getInt("MenuCanvas", "lineCount"), page = Game.getInt("MenuCanvas", "linesPerPage");
        assertEquals("游戏目标", lines[0]);
        // A blank line of the text is stored as a null entry at its index rather than being
        // dropped.
        assertNull("a blank line is an empty index", lines[5]);
        assertEquals("首领更强，升级需要更多分数。", lines[count - 1]);
        // A line count above one page and at most two makes exactly two pages: RIGHT_SOFT jumps to
        // the second, DOWN can't go past it, and UP returns to 0.
        assertTrue(count > page && count <= 2 * page);
        Game.tap(Game.RIGHT_SOFT);
        assertEquals(page, Game.getInt("MenuCanvas", "scrollIndex"));
        Game.tap(Game.DOWN);
        assertEquals(page, Game.getInt("MenuCanvas", "scrollIndex"));
        Game.tap(Game.UP);
        assertEquals(0, Game.getInt("MenuCanvas", "scrollIndex"));
        Game.tap(Game.LEFT_SOFT);
        Game.waitForState(1, 2000);
    }

    @Test
    public void settingsToggleAndAreSavedAndReadAtTheNextStart() throws Exception {
        Game.choose(4);
        Game.waitForState(5, 2000);
        // Row one turns sound on from off, row two sets difficulty to 1, and row three leaves for
        // the menu.
        Game.tap(Game.FIRE);
        assertTrue(((Boolean) Game.get("PlatformGame", "soundEnabled")).booleanValue());
        Game.tap(Game.DOWN);
        Game.tap(Game.FIRE);
        assertEquals(1, Game.getInt("PlatformGame", "difficulty"));
        Game.tap(Game.DOWN);
        Game.tap(Game.FIRE);
        Game.waitForState(1, 2000);
        RecordStore store = RecordStore.openRecordStore("c", false);
        // The record's first and last bytes match the two toggles just made.
        assertArrayEquals(new byte[] { 1, 0, 1 }, store.getRecord(1));
        store.closeRecordStore();

        // the start reads them back
        Game.set("PlatformGame", "soundEnabled", Boolean.FALSE);
        // Both fields are reset first, so the asserts after loadResources pass only if it reads
        // the record; the field is a byte, so it takes a Byte, and an Integer would be rejected by
        // Field.set.
        Game.set("PlatformGame", "difficulty", new Byte((byte) 0));
        Game.call("PlatformGame", "loadResources", new Class[0], new Object[0]);
        assertTrue(((Boolean) Game.get("PlatformGame", "soundEnabled")).booleanValue());
        assertEquals(1, Game.getInt("PlatformGame", "difficulty"));

        // hard: faster walkers, twice the score per tier, and still twice at the next level
        Game.newGame();
        // At difficulty 1 a tier costs 400 instead of the 200 seen in PlayTest, and walker 0 moves
        // at speed 3.
        assertEquals(400, Game.getInt("PlayerController", "scorePerTier"));
        assertEquals(3, Game.intMember(Game.walker(0), "speed"));
        Game.reachExit();
        // The right soft key on the score panel goes on to level 2, where the cost must still be
        // 400.
        Game.tap(Game.RIGHT_SOFT);
        Game.waitForInt("PlatformGame", "level", 2, 5000);
        Game.waitForState(3, 5000);
        assertEquals(400, Game.getInt("PlayerController", "scorePerTier"));
        // Only the field goes back to 0; the stored record still holds 1.
        Game.set("PlatformGame", "difficulty", new Byte((byte) 0));
    }

    @Test
    public void aboutShowsTheCreditsWrappedAndCentredAndReturns() throws Exception {
        Game.choose(5);
        Game.waitForState(108, 2000);
        // After 100 ms the credits must be drawn within Y 0..159.
        Thread.sleep(100);
        int y = Game.getInt("MenuCanvas", "creditsY");
        assertTrue("credits on screen at " + y, y >= 0 && y < 160);
        Game.tap(Game.RIGHT_SOFT);
        Game.waitForState(1, 2000);

        // The separator splits the text, so "||" yields an empty line; the last part is wider than
        // 60 px and must wrap into several pieces that each fit and join back to it.
        String[] lines = (String[]) Game.call("MenuCanvas", "wrapText", new Class[] { String.class, char.class, int.class },
                new Object[] { "ab|cd||support@publisher.example", new Character('|'), new Integer(60) });
        assertEquals("ab", lines[0]);
        assertEquals("cd", lines[1]);
        assertEquals("", lines[2]);
        Font font = (Font) Game.get("MenuCanvas", "menuFont");
        StringBuffer joined = new StringBuffer();
        for (int i = 3; i < lines.length; i++) {
            assertTrue(lines[i] + " fits", font.stringWidth(lines[i]) <= 60);
            joined.append(lines[i]);
        }
        assertTrue(lines.length > 4);
        assertEquals("support@publisher.example", joined.toString());
    }
}
