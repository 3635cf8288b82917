import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 7: walkers walk, chase and bob; stomps and shots kill them; touching one hurts the hero. */
public class WalkersTest {
    @BeforeClass
    public static void start() throws Exception {
        // One start serves both tests; each test begins its own game with newGame.
        Game.startToMenu(Game.RIGHT_SOFT);
    }

    @Test
    public void walkersMoveAndATouchShrinksThenEndsTheGame() throws Exception {
        Game.newGame();
        Game.placeHero(500, 592);
        Object walker = Game.walker(0), chaser = Game.walker(1), bobber = Game.walker(2);
        int x = Game.intMember(walker, "posX"), y = Game.intMember(bobber, "posY");
        // The walker must move left by 3 to 197 from its start, e.g. from 500 to somewhere in
        // 303..497.
        Game.waitForMember(walker, "posX", x + 3 - 200, x - 3, 5000);
        // Bobbing moves the bobber down by 2 to 38 from where it was.
        Game.waitForMember(bobber, "posY", y + 2, y + 38, 5000);
        // The chaser stays at 592 while the bobber moves.
        assertEquals(592, Game.intMember(chaser, "posY"));

        // 200 points lift the hero to tier 1, so the first touch only shrinks it.
        Game.addScore(200);
        assertEquals(1, Game.getInt("PlayerController", "tier"));
        Game.placeHero(Game.intMember(chaser, "posX") + 40, 584);
        // it runs at the hero, touches it, and the hero shrinks a tier
        Game.waitForMember(chaser, "frameIndex", 8, 8, 5000);
        Game.waitForInt("PlayerController", "tier", 0, 3000);
        // touched again once the blinking is over, the small hero dies: game over, then the panel
        Game.waitForInt("PlayerController", "state", 255, 15000);
        Game.waitForState(7, 8000);
        Game.keys(new int[] { Game.FIRE }, 1);
    }

    @Test
    public void aStompAndAShotKillWalkers() throws Exception {
        Game.newGame();
        Object walker = Game.walker(0), chaser = Game.walker(1);
        // Dropped from 40 above the walker's row at its x, the hero lands on it.
        Game.placeHero(Game.intMember(walker, "posX"), 592 - 40);
        // Any health of 0 or less counts as dead.
        Game.waitForMember(walker, "health", -1000, 0, 5000);
        assertEquals(1, Game.getInt("PlayerController", "walkerHits"));
        // it rises away
        int y = Game.intMember(walker, "posY");
        // A smaller posY means the dead walker has moved up by at least 2.
        Game.waitForMember(walker, "posY", 0, y - 2, 5000);
        assertEquals(0, Game.intMember(walker, "frameIndex"));

        Game.addScore(200);
        Game.placeHero(640, 584);
        Game.tap(Game.FIRE);
        Game.waitForMember(chaser, "health", -1000, 0, 5000);
        assertEquals(1, Game.getInt("PlayerController", "chaserHits"));
        // The hero is still at tier 1 after shooting the chaser.
        assertEquals(1, Game.getInt("PlayerController", "tier"));
    }
}
