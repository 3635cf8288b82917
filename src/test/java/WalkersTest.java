import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 7: walkers walk, chase and bob; stomps and shots kill them; touching one hurts the hero. */
public class WalkersTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.startToMenu(Game.RIGHT_SOFT);
    }

    private static int walkerInt(Object walker, String name) throws Exception {
        return ((Integer) Game.member(walker, name)).intValue();
    }

    private static void waitForWalker(final Object walker, final String name, final int low, final int high) throws Exception {
        Game.waitFor("walker " + name + " in " + low + ".." + high, new Game.Check() {
            public boolean ok() throws Exception {
                int v = walkerInt(walker, name);
                return v >= low && v <= high;
            }
        }, 5000);
    }

    @Test
    public void walkersMoveAndATouchShrinksThenEndsTheGame() throws Exception {
        Game.newGame();
        Game.placeHero(500, 592);
        Object walker = Game.walker(0), chaser = Game.walker(1), bobber = Game.walker(2);
        int x = walkerInt(walker, "posX"), y = walkerInt(bobber, "posY");
        waitForWalker(walker, "posX", x + 3 - 200, x - 3);
        waitForWalker(bobber, "posY", y + 2, y + 38);
        assertEquals(592, walkerInt(chaser, "posY"));

        Game.addScore(200);
        assertEquals(1, Game.getInt("PlayerController", "tier"));
        Game.placeHero(walkerInt(chaser, "posX") + 40, 584);
        // it runs at the hero, touches it, and the hero shrinks a tier
        waitForWalker(chaser, "frameIndex", 8, 8);
        Game.waitForInt("PlayerController", "tier", 0, 3000);
        // touched again once the blinking is over, the small hero dies: game over, then the panel
        Game.waitForInt("PlayerController", "state", 255, 15000);
        Game.waitForState(7, 8000);
        Game.tap(Game.FIRE);
        Game.waitForState(1, 3000);
    }

    @Test
    public void aStompAndAShotKillWalkers() throws Exception {
        Game.newGame();
        Object walker = Game.walker(0), chaser = Game.walker(1);
        Game.placeHero(walkerInt(walker, "posX"), 592 - 40);
        waitForWalker(walker, "health", -1000, 0);
        assertEquals(1, Game.getInt("PlayerController", "shieldsCollected"));
        // it rises away
        int y = walkerInt(walker, "posY");
        waitForWalker(walker, "posY", 0, y - 2);
        assertEquals(0, walkerInt(walker, "frameIndex"));

        Game.addScore(200);
        Game.placeHero(640, 584);
        Game.tap(Game.FIRE);
        waitForWalker(chaser, "health", -1000, 0);
        assertEquals(1, Game.getInt("PlayerController", "pickupsMisc"));
        assertEquals(1, Game.getInt("PlayerController", "tier"));
    }
}
