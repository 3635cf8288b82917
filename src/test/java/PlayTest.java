/*
 * Plays level 1 of a new game through real key presses and reads the game's static fields by
 * reflection to check loading, walking against solid and one-way platforms, item scores, tier
 * growth, shooting and flying. The game starts once for the whole class. Each test begins with
 * newGame, which resets to the main menu when needed and loads level 1 again, so the tests don't
 * depend on each other's hero position. The expected Y values are a surface's top minus the hero's
 * height, which is 16 at tier 0.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 3 to 8: a new game, walking and jumping, items and tiers, shooting, walkers, the exit. */
public class PlayTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.startToMenu(Game.RIGHT_SOFT);
    }

    @Test
    public void newGameLoadsLevelOne() throws Exception {
        Game.newGame();
        assertEquals(1, Game.getInt("PlatformGame", "level"));
        assertEquals(1, Game.getInt("GameWorld", "coinCount"));
        assertEquals(8, Game.getInt("GameWorld", "potionCount"));
        assertEquals(1, Game.getInt("GameWorld", "bobberCount"));
        assertEquals(3, Game.actors("Walker").size());
        assertEquals(16, Game.getInt("PlayerController", "state"));
        // the camera's Y stands at a fixed offset from its target, none on this screen
        assertEquals(Game.getInt("GameWorld", "targetY"), Game.getInt("GameWorld", "cameraY"));
    }

    @Test
    public void walkJumpAndLandOnBothKindsOfPlatform() throws Exception {
        Game.newGame();
        // The camera target is taken before walking, so the check after the walk shows that it
        // followed the hero right.
        int cameraX = Game.getInt("GameWorld", "targetX");
        // walking right is stopped by the solid block at x 300
        Game.press(Game.RIGHT);
        // The block's left edge is at 300 and the hero is 16 wide, so X 284 means the edges touch
        // without overlapping; RIGHT stays pressed through the following steps.
        Game.waitForInt("PlayerController", "playerX", 300 - 16, 8000);
        assertTrue(Game.getInt("GameWorld", "targetX") > cameraX);
        // a jump lands on top of it
        Game.tap(Game.UP);
        // The block's top is 576, so standing on it puts the hero's Y at 560.
        Game.waitForInt("PlayerController", "playerY", 576 - 16, 3000);
        // off the block, down to the floor and under the one-way plank at x 420, y 580
        Game.waitForRange("PlayerController", "playerX", 430, 440, 3000);
        Game.release(Game.RIGHT);
        Game.waitForInt("PlayerController", "playerY", 608 - 16, 3000);
        // up through the plank from below, and down onto it
        Game.tap(Game.UP);
        // The plank's top is 580, so 564 means the hero is standing on it; the sleep and the
        // repeated assert check that it stays there instead of falling through.
        Game.waitForInt("PlayerController", "playerY", 580 - 16, 3000);
        Thread.sleep(300);
        assertEquals(580 - 16, Game.getInt("PlayerController", "playerY"));
        assertEquals(1, Game.getInt("PlayerController", "keysCollected"));
    }

    @Test
    public void itemsAddScoreRiseAndGrowTheHero() throws Exception {
        Game.newGame();
        Game.press(Game.RIGHT);
        // The items between the start and the block are collected on the way: one coin, one gem
        // and three potions.
        Game.waitForInt("PlayerController", "playerX", 300 - 16, 8000);
        assertEquals(1, Game.getInt("PlayerController", "coinsCollected"));
        assertEquals(1, Game.getInt("PlayerController", "gemsCollected"));
        assertEquals(3, Game.getInt("PlayerController", "potionsCollected"));
        // The coin gives 5 and the gem 10, and the three potions together give 75.
        assertEquals(5 + 10 + 75, Game.getInt("PlayerController", "score"));
        assertEquals(4, Game.getInt("PlayerController", "progressFill"));
        Game.tap(Game.UP);
        // The jump and the walk on to X 530..540 collect the other five potions.
        Game.waitForRange("PlayerController", "playerX", 530, 540, 5000);
        Game.release(Game.RIGHT);
        assertEquals(8, Game.getInt("PlayerController", "potionsCollected"));
        assertEquals(1, Game.getInt("PlayerController", "tier"));
        assertEquals(24, Game.getInt("PlayerController", "playerHeight"));
        // Potions total 200, which reaches the 200 needed for tier 1 and is spent on it: 15 + 200
        // = 215, leaving 15, while the height grows from 16 to 24.
        assertEquals(5 + 10 + 200 - 200, Game.getInt("PlayerController", "score"));
        // a taken item rises as its b8..b11 sprite
        Object[] triggers = (Object[]) Game.get("SpatialGrid", "nearTriggers");
        Object potion = null;
        for (int i = 0; potion == null && i < Game.getInt("SpatialGrid", "triggerCount"); i++) {
            if (Game.intMember(triggers[i], "kind") == 3) potion = triggers[i];
        }
        assertEquals(1, Game.intMember(potion, "mode"));
        assertTrue(Game.intMember(potion, "worldY") < 608 - 16);
        // tier 1 to tier 2 takes twice the score per tier
        Game.addScore(400 - 15 - 1);
        assertEquals(1, Game.getInt("PlayerController", "tier"));
        Game.addScore(1);
        assertEquals(2, Game.getInt("PlayerController", "tier"));
        assertEquals(32, Game.getInt("PlayerController", "playerHeight"));
    }

    @Test
    public void tierOneShootsAndTierTwoFliesAndShoots() throws Exception {
        Game.newGame();
        // 200 lifts the hero from tier 0 to tier 1, where FIRE launches Projectile2 at speedX 1.
        Game.addScore(200);
        Game.tap(Game.FIRE);
        assertTrue(((Boolean) Game.get("Projectile2", "active")).booleanValue());
        assertEquals(1, Game.getInt("Projectile2", "speedX"));
        Game.waitForInt("PlayerController", "state", 19, 2000);
        Game.addScore(400);
        assertEquals(2, Game.getInt("PlayerController", "tier"));
        int y = Game.getInt("PlayerController", "playerY");
        // At tier 2, holding UP for 300 ms must lift the hero by more than 10 px, and holding DOWN
        // must lower it.
        Game.hold(Game.UP, 300);
        assertTrue(Game.getInt("PlayerController", "playerY") < y - 10);
        assertEquals(28, Game.getInt("PlayerController", "state"));
        y = Game.getInt("PlayerController", "playerY");
        Game.hold(Game.DOWN, 150);
        assertTrue(Game.getInt("PlayerController", "playerY") > y);
        Game.tap(Game.FIRE);
        assertTrue(((Boolean) Game.get("Projectile", "active")).booleanValue());
        assertEquals(1, Game.getInt("Projectile", "facing"));
    }
}
