/*
 * Checks that a jump plays its sound: with sound on, tapping up in a new game must make the player
 * at index 2 current.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 16: with sound on, an event's play(index) starts that sound's player. */
public class SoundTest {
    @Test
    public void jumpingStartsTheJumpSound() throws Exception {
        Game.startToMenu(Game.LEFT_SOFT);
        final Object music = Game.get("PlatformGame", "music");
        final Object[] players = (Object[]) Game.member(music, "players");
        for (int i = 0; i < players.length; i++) assertNotNull("player " + i, players[i]);
        Game.newGame();
        Game.tap(Game.UP);
        Game.waitFor("the jump sound", new Game.Check() {
            // Identity check: current must be the same object as the array's third player, read
            // before the game started.
            public boolean ok() throws Exception { return Game.member(music, "current") == players[2]; }
        }, 3000);
    }
}
