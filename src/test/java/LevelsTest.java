import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 8, 9, 10, 14 and 18: the exit and its save, continue, the boss, pause, completion. */
public class LevelsTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.startToMenu(Game.RIGHT_SOFT);
    }

    @Test
    public void theExitSavesAndContinueLoadsTheLevelAfterTheSave() throws Exception {
        Game.newGame();
        // 500 passes tier 1's 200 and leaves a score of 300, below the 400 that tier 2 needs.
        Game.addScore(500);
        Game.reachExit();
        Thread.sleep(100);
        assertFalse("the panel is drawn", ((Boolean) Game.get("MenuCanvas", "ready")).booleanValue());
        // On the score panel, the left soft key saves and goes on to level 2.
        Game.tap(Game.LEFT_SOFT);
        Game.waitForState(3, 5000);
        assertEquals(2, Game.getInt("PlatformGame", "level"));
        RecordStore store = RecordStore.openRecordStore("save", false);
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        // 300 - 256 is the byte 0x2C, the low byte of 300, written as a Java byte.
        assertArrayEquals(new byte[] { 1, 1, 2, 1, 300 - 256, 19 }, data);

        // at the main menu, 继续游戏 restores the tier and scores and loads level 2 again
        Game.call("PlatformGame", "resetLevel", new Class[0], new Object[0]);
        // From the reset main menu, one DOWN selects item 1, the continue item.
        Game.tap(Game.DOWN);
        assertEquals(1, Game.getInt("MenuCanvas", "selected"));
        Game.tap(Game.FIRE);
        Game.waitForState(3, 5000);
        assertEquals(2, Game.getInt("PlatformGame", "level"));
        assertEquals(1, Game.getInt("PlayerController", "tier"));
        assertEquals(300, Game.getInt("PlayerController", "score"));
    }

    @Test
    public void theBossPatrolsFiresChasesAndEndsTheGameWhenDefeated() throws Exception {
        Game.newGame();
        Game.reachExit();
        // The level is set to 9 on the score panel, so the right soft key goes on to level 10,
        // where the boss is the only Enemy.
        Game.addScore(600);
        Game.set("PlatformGame", "level", new Integer(9));
        Game.tap(Game.RIGHT_SOFT);
        Game.waitForInt("PlatformGame", "level", 10, 5000);
        Game.waitForState(3, 5000);
        final Object boss = Game.actors("Enemy").elementAt(0);
        assertEquals(2000, Game.intMember(boss, "health"));
        // the hero starts in its reach: it patrols towards the hero and fires its beam
        final int x = Game.intMember(boss, "posX");
        Game.waitFor("the boss to patrol", new Game.Check() {
            public boolean ok() throws Exception { return Game.intMember(boss, "posX") != x; }
        }, 3000);
        Game.waitFor("the beam", new Game.Check() {
            public boolean ok() throws Exception {
                return ((Boolean) Game.get("Projectile2", "active")).booleanValue() && Game.getInt("Projectile2", "phase") == 2;
            }
        }, 10000);
        // out of its reach, it vanishes, reappears and chases
        Game.placeHero(700, 576);
        // At 700, 576 the hero is out of the boss's reach.
        Game.waitForMember(boss, "frameIndex", 9, 10, 10000);
        // defeated by a stomp, it ends the game in the level-clear screen
        Game.setMember(boss, "health", new Integer(50));
        Game.call("PlayerController", "setTier", new Class[] { int.class }, new Object[] { new Integer(1) });
        for (int i = 0; i < 10 && Game.intMember(boss, "health") > 0; i++) {
            Game.placeHero(Game.intMember(boss, "posX") + 8, Game.intMember(boss, "posY") - 40);
            Thread.sleep(400);
        }
        assertEquals(0, Game.intMember(boss, "health"));
        Game.waitForState(4, 15000);
        // FIRE on the level-clear screen returns to the main menu.
        Game.keys(new int[] { Game.FIRE }, 1);
    }

    @Test
    public void pauseMenuItemsAllWork() throws Exception {
        Game.newGame();
        Game.keys(new int[] { Game.LEFT_SOFT }, 111);
        Game.keys(new int[] { Game.FIRE }, 3);
        // The # key also pauses play.
        Game.keys(new int[] { Game.HASH }, 111);
        // main menu asks first: back keeps the pause menu
        Game.keys(new int[] { Game.DOWN, Game.FIRE }, 112);
        Game.keys(new int[] { Game.RIGHT_SOFT }, 111);
        // help, and back
        Game.keys(new int[] { Game.DOWN, Game.FIRE }, 15);
        Game.keys(new int[] { Game.LEFT_SOFT }, 111);
        // settings, and back (its third row)
        Game.keys(new int[] { Game.DOWN, Game.FIRE }, 5);
        Game.keys(new int[] { Game.DOWN, Game.DOWN, Game.FIRE }, 111);
        // about, and back
        Game.keys(new int[] { Game.DOWN, Game.FIRE }, 108);
        Game.keys(new int[] { Game.RIGHT_SOFT }, 111);
        // main menu, confirmed
        Game.keys(new int[] { Game.UP, Game.UP, Game.UP, Game.FIRE }, 112);
        Game.keys(new int[] { Game.LEFT_SOFT }, 1);
    }

    @Test
    public void theCompletionScreenOpensTheCredits() throws Exception {
        Game.newGame();
        // Setting levelCounter to 10 brings up the completion screen, state 113.
        Game.set("MenuCanvas", "levelCounter", new Integer(10));
        Game.waitForState(113, 2000);
        Game.keys(new int[] { Game.LEFT_SOFT }, 108);
        Game.keys(new int[] { Game.RIGHT_SOFT }, 1);
    }
}
