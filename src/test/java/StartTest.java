/*
 * Drives the game from launch to the main menu with the left soft key, then checks that sound is
 * on, the sprites, icons and menu frames were loaded, and a record store named c exists.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 1 and 2: the splash, the loading and the main menu, left soft key at the sound prompt. */
public class StartTest {
    @Test
    public void leftSoftKeyTurnsSoundOnAndReachesTheLoadedMenu() throws Exception {
        Game.startToMenu(Game.LEFT_SOFT);
        assertTrue(((Boolean) Game.get("PlatformGame", "soundEnabled")).booleanValue());
        assertNotNull(Game.get("PlatformGame", "music"));
        Object[] sprites = (Object[]) Game.get("LevelLoader", "sprites");
        assertTrue(sprites.length > 0);
        assertNotNull(sprites[sprites.length - 1]);
        assertNotNull(Game.get("MenuCanvas", "goldIcon"));
        assertNotNull(Game.get("MenuCanvas", "bonusIcon"));
        assertNotNull(((Object[]) Game.get("MenuCanvas", "itemSprites"))[3]);
        Object menuSprite = Game.get("MenuCanvas", "menuSprite");
        Object[] frames = (Object[]) Game.member(menuSprite, "sprites");
        for (int i = 0; i < frames.length; i++) assertNotNull("menu sprite frame " + i, frames[i]);
        // Frames 1 and 5 of the menu sprite must compare equal by equals(), not merely both be
        // non-null.
        assertEquals(frames[1], frames[5]);
        String[] stores = RecordStore.listRecordStores();
        // listRecordStores returns null when the suite has no record stores, hence the null guard
        // before searching for the store named c.
        assertTrue(stores != null && java.util.Arrays.asList(stores).contains("c"));
    }
}
