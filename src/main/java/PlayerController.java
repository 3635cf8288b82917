/*
 * Keeps the player as static state and advances it once per tick: update() reads PlatformGame's
 * keys, moves the player by the rules of its tier, pushes it out of nearby SpatialGrid objects
 * through findOverlap, then collects touched triggers. Tier sets size (16, 24 or 32 pixels) and
 * movement: tier 0 jumps along jumpTable, tier 1 jumps along fallTable and fires Projectile2, tier
 * 2 moves up and down and fires Projectile. addScore raises the tier, respawn, reached from
 * collideEnemy, lowers it or starts dying, and draw() paints the score, progress bar and the
 * animation state selects.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class PlayerController {
    // edge bits for findOverlap
    private static final int EDGE_LEFT   = 1;
    private static final int EDGE_RIGHT  = 2;
    private static final int EDGE_TOP    = 4;
    private static final int EDGE_BOTTOM = 8;
    /**
     * setTier and respawn set width and height together, so they stay equal.
     */
    public static int playerWidth = 16;
    public static int playerHeight = 16;
    /**
     * Rebuilt from the position before each collision test; Enemy.update tests against it too.
     */
    public static Rect playerBounds = new Rect();
    public static int playerX;       // player position in the world
    public static int playerY;       // ^^^^ this too, but for Y axis
    /**
     * Computed at the start of update from the camera target, before this tick's movement.
     */
    public static int screenX, screenY; // player position on screen
    /**
     * Indexed by state, so it needs an entry for every state value update assigns, up to 30.
     */
    public static AnimatedSprite2[] animations;
    // index into animations: below 16 faces left, 16 and up faces right,
    // 0 is dying, 255 is game over
    public static int state;
    public static int tier = 0;    // 0 small, 1 middle, 2 big
    public static int actionTimer = 0; // time left for the current shot
    /**
     * Upward pixels per tick, indexed by jumpFrame: frames 1 to 9 rise 33 pixels in total, and
     * from frame 10 on the player falls, at most 5 pixels per tick.
     */
    public static int[] jumpTable = { 0, 5, 5, 5, 5, 4, 3, 3, 2, 1, -1, -2, -3, -3, -4, -5, -5, -5, -5 };
    /**
     * Tier 1 jump: frames 1 to 9 rise 51 pixels, frames 10 to 12 hover, then the player falls at
     * most 2 pixels per tick.
     */
    public static int[] fallTable = { 0, 7, 7, 7, 7, 6, 5, 5, 4, 3,   0,  0,  0, -1, -1, -2, -2, -2, -2 };
    public static int jumpFrame; // current jumpframe like above
    public static int score = 0;

    public static int timer; // blinking after a hit, game over countdown
    /**
     * collectItem arms the exit on the first touch and counts exitTimer down while the player
     * keeps touching it.
     */
    public static int exitTimer;
    public static boolean exitArmed = false;

    /**
     * Points to leave tier 0; leaving tier 1 needs twice this many.
     */
    public static int scorePerTier = 200;

    /**
     * Byte counters, so they wrap after 127; reset sets them all to 0.
     */
    public static byte coinsCollected, gemsCollected, keysCollected, potionsCollected, walkerHits;
    public static byte chaserHits, bobberHits;
    public static int progressFill; // progress bar fill, 0 to 10

    /**
     * Picks the facing-right idle state for the current tier and raises playerY by the height
     * above 16 pixels (8 for tier 1, 16 for tier 2), so the bottom edge sits where a 16-pixel
     * player's would.
     */
    public static void reset () {
        if (tier == 0)
            state = 16;
        else if (tier == 1) {
            state = 19;
            playerY -= 8;
        }
        else if (tier == 2) {
            state = 25;
            playerY -= 16;
        }
        progressFill = 0;
        bobberHits = chaserHits =
            walkerHits = potionsCollected =
            keysCollected = gemsCollected = coinsCollected =
                0;
        // Hard doubles the base 200 that resetLevel sets, so every level load gives 400.
        if (PlatformGame.difficulty == 1) {
            scorePerTier = 200 << 1;
        }
        // Adds nothing but recomputes progressFill for the new scorePerTier, and promotes the tier
        // if the score already reaches it.
        PlayerController.addScore(0);
    }

    public static final void draw() {
        // Game over: shows the label centred and counts timer down here; at zero the menu takes
        // over through game state 7.
        if (state == 255) {
            PlatformGame.graphics.setColor(0xff0000);
            PlatformGame.graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            PlatformGame.graphics.drawString(MenuCanvas.gameOverLabel, MenuCanvas.screenWidth >> 1, MenuCanvas.softKeyY >> 1, Graphics.HCENTER | Graphics.BASELINE);
            timer--;
            if (timer == 0) {
                MenuCanvas.ready = true;
                PlatformGame.gameState = 7;
            }
            return;
        }

        PlatformGame.graphics.setColor(0xffff00);
        PlatformGame.graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        PlatformGame.graphics.drawString("" + score, 0, 0, Graphics.TOP | Graphics.LEFT);
        PlatformGame.graphics.setColor(0xffff00);
        // The fill grows upward from y = 30 inside the 10-pixel box at y = 20; progressFill 4
        // fills rows 26 to 29.
        PlatformGame.graphics.fillRect(0, 30 - progressFill, 10, progressFill);
        PlatformGame.graphics.setColor(0x000000);
        PlatformGame.graphics.drawRect(0, 20, 10, 10);

        // After a hit, odd timer values skip the player sprite, which makes it blink, and vibrate
        // the device.
        if (timer % 2 != 0) {
            PlatformGame.vibrate();
            return;
        }
        animations[state].paintAt(screenX, screenY);
    }

    public static final void update() {
        // Game over waits here for the fire key; draw() also counts timer down and leaves for the
        // menu at zero, whichever comes first.
        if (state == 255) {
            if (PlatformGame.keyFire) {
                PlatformGame.keyFire = false;
                PlatformGame.resetLevel();
            }
            return;
        }
        screenX = playerX - GameWorld.targetX;
        screenY = playerY - GameWorld.targetY;

        // Dying: the player rises one pixel per tick until it passes the camera top, then game
        // over starts with a 100-tick timer.
        if (state == 0) { // dying
            playerY--;
            if (playerY < GameWorld.targetY) {
                state = 255;
                timer = 100;
                PlatformGame.playSound(1);
                System.gc();
            }
            return;
        }

        // Ticks down the invulnerability collideEnemy starts.
        if (timer > 0) {
            timer--;
        }

        switch (tier) {
            case 0:
                // Tier 0 states: 1 idle left, 2 walking left, 16 idle right, 17 walking right, 3
                // and 18 jumping left and right. Walking states drop back to idle each tick, so
                // they last only while a key is held.
                if (state == 2) {
                    state = 1;
                }
                if (state == 17) {
                    state = 16;
                }
                // A jump starts only when not already jumping, from the start of jumpTable.
                if (PlatformGame.keyUp && state != 3 && state != 18) {
                    if (state < 16)
                        state = 3;
                    else
                        state = 18;
                    jumpFrame = 0;
                    PlatformGame.playSound(2);
                }
                // Moves 3 pixels, stops at the world's left edge, and if a block overlaps the left
                // side the player is placed at its right edge.
                if (PlatformGame.keyLeft) {
                    if (state != 3) {
                        state = 2;
                    }
                    playerX -= 3;
                    if (playerX < 0) {
                        playerX = 0;
                    }
                    Rect hit = findOverlap(EDGE_LEFT);
                    if (hit != null) {
                        playerX = hit.right;
                    }
                } else if (PlatformGame.keyRight) {
                    if (state != 18) {
                        state = 17;
                    }
                    playerX += 3;
                    // The right limit is GameWorld.maxCameraX minus the player width, so the
                    // sprite stays inside the world.
                    if (playerX > GameWorld.maxCameraX - playerWidth) {
                        playerX = GameWorld.maxCameraX - playerWidth;
                    }
                    Rect hit = findOverlap(EDGE_RIGHT);
                    if (hit != null) {
                        playerX = hit.left - playerWidth;
                    }
                }
                // Past the table's end jumpFrame stays on the last entry, so a long fall keeps
                // dropping 5 pixels per tick.
                if (state == 3 || state == 18) { // jumping...
                    jumpFrame++;
                    if (jumpFrame == jumpTable.length)
                        jumpFrame--; // stay on the last-height position
                    playerY -= jumpTable[jumpFrame];
                    if (playerY < 0)
                        playerY = 0;
                    // Landing on the ground returns to idle, but the block checks below still run
                    // on the same tick.
                    if (playerY + playerHeight > GameWorld.groundY) {
                        playerY = GameWorld.groundY - playerHeight;
                        if (state == 3)
                            state = 1;
                        else
                            state = 16;
                    } if (jumpFrame < 10) { // checking if sprite rises and hits something
                        // While rising, a block above stops the head at its bottom edge; the jump
                        // carries on along the table.
                        Rect hit = findOverlap(EDGE_TOP);
                        if (hit != null) {
                            playerY = hit.bottom;
                        }
                    } else {
                        // While falling, a block below ends the jump with the player standing on
                        // its top.
                        Rect hit = findOverlap(EDGE_BOTTOM);
                        if (hit != null) {
                            jumpFrame = 0;
                            playerY = hit.top - playerWidth; // == playerHeight
                            if (state == 3)
                                state = 1;
                            else
                                state = 16;
                        }
                    }
                } else {
                    // Probes one pixel below; with neither ground nor a block there the fall
                    // starts at jumpFrame 10, whose next step drops 2 pixels. playerY is restored
                    // afterwards, so the probe moves nothing.
                    playerY++;
                    Rect hit = findOverlap(EDGE_BOTTOM);
                    if (playerY + playerHeight < GameWorld.groundY) { // no ground below
                        if (hit == null) {
                            jumpFrame = 10; // fall
                            if (state == 2)
                                state = 3;
                            else
                                state = 18;
                        }
                    }
                    playerY--;
                }
                break;
            case 1:
                // Tier 1 states: 4 and 19 idle, 5 and 20 walking, 6 and 21 jumping, 7 and 22
                // shooting, left and right in that order.
                if (state == 5) {
                    state = 4;
                }
                if (state == 20) {
                    state = 19;
                }
                // A shot lasts 18 ticks, then the player goes back to idle facing the same way;
                // returning here also skips the bounds update and trigger collection.
                if (actionTimer > 0) {
                    actionTimer--;
                    if (actionTimer == 0)
                        if (state >= 16)
                            state = 19;
                        else
                            state = 4;
                    return; /* no movement while the shot plays */
                }
                // Firing needs the player on the ground and no Projectile2 in flight; the shot
                // starts at the facing edge, 10 pixels below the top.
                if (PlatformGame.keyFire && state != 21 && state != 6 && !Projectile2.active) {
                    // shoot
                    int dx = -1, dy = 0;
                    int sx = playerX;
                    if (state >= 16) { /* facing right */
                        dx = 1;
                        sx += playerWidth;
                        state = 22;
                    } else { /* facing left */
                        state = 7;
                    }
                    animations[state].setFrame(0);
                    actionTimer = 18;
                    System.gc();
                    Projectile2.fire(0, sx, playerY + 10, dx, dy);
                    PlatformGame.playSound(2);
                }
                // While up is held, left and right are not read, so a jump keeps its horizontal
                // position until up is released.
                if (PlatformGame.keyUp) {
                    if (state != 6 && state != 21) {
                        if (state < 16)
                            state = 6;
                        else
                            state = 21;
                        jumpFrame = 0;
                        PlatformGame.playSound(2);
                    }
                } else if (PlatformGame.keyLeft) {
                    if (state != 6) {
                        state = 5;
                    }
                    playerX -= 3;
                    if (playerX < 0) {
                        playerX = 0;
                    }
                    Rect hit = findOverlap(EDGE_LEFT);
                    if (hit != null) {
                        playerX = hit.right;
                    }
                } else if (PlatformGame.keyRight) {
                    if (state != 21) {
                        state = 20;
                    }
                    playerX += 3;
                    if (playerX > GameWorld.maxCameraX - playerWidth) {
                        playerX = GameWorld.maxCameraX - playerWidth;
                    }
                    Rect hit = findOverlap(EDGE_RIGHT);
                    if (hit != null) {
                        playerX = hit.left - playerWidth;
                    }
                }
                // Same jump scheme as tier 0 but along fallTable, giving a higher jump with a
                // hover at its top.
                if (state == 6 || state == 21) { // jumping
                    jumpFrame++;
                    if (jumpFrame == fallTable.length)
                        jumpFrame--; // stay on the last-height position
                    playerY -= fallTable[jumpFrame];
                    if (playerY < 0)
                        playerY = 0;
                    if (playerY + playerHeight > GameWorld.groundY) {
                        playerY = GameWorld.groundY - playerHeight;
                        if (state == 6)
                            state = 4;
                        else
                            state = 19;
                    } if (jumpFrame < 10) { // checking if sprite rises and hits something
                        Rect hit = findOverlap(EDGE_TOP);
                        if (hit != null) {
                            playerY = hit.bottom;
                        }
                    } else {
                        Rect hit = findOverlap(EDGE_BOTTOM);
                        if (hit != null) {
                            jumpFrame = 0;
                            playerY = hit.top - playerWidth; // == playerHeight
                            if (state == 6)
                                state = 4;
                            else
                                state = 19;
                        }
                    }
                } else {
                    // A fall starts at jumpFrame 10, so fallTable's zero entries for frames 11 and
                    // 12 hold the player for two ticks before it sinks.
                    playerY++;
                    Rect hit = findOverlap(EDGE_BOTTOM);
                    if (playerY + playerHeight < GameWorld.groundY) { // no ground below
                        if (hit == null) {
                            jumpFrame = 10; // fall
                            if (state == 5)
                                state = 6;
                            else
                                state = 21;
                        }
                    }
                    playerY--;
                }
                break;
            case 2:
                // Tier 2 has two posture groups: 8, 9, 14 and 23, 24, 29 on foot, and 10 to 13, 15
                // and 25 to 28, 30 after vertical moves. Shots from the second group leave from
                // the player's top, shots from the first 16 pixels lower.
                if (state == 9) {
                    state = 8;
                }
                if (state == 24) {
                    state = 23;
                }
                // A shot lasts 25 ticks and then restores the posture it was fired from; returning
                // skips the rest of update.
                if (actionTimer > 0) {
                    actionTimer--;
                    if (actionTimer == 0)
                        if (state == 29)
                            state = 23;
                        else if (state == 30)
                            state = 25;
                        else if (state == 14)
                            state = 8;
                        else if (state == 15)
                            state = 10;
                    return; /* no movement while the shot plays */
                }
                // Needs no Projectile in flight; the shot starts 3 pixels beyond the facing edge,
                // and on the left it is shifted by the projectile's width so it starts clear of
                // the player.
                if (PlatformGame.keyFire && !Projectile.active) {
                    int sx = playerX, sy = playerY;
                    if (state >= 16) { /* facing right */
                        sx += playerWidth + 3;
                        if (state == 25 || state == 28) {
                            state = 30;
                        } else {
                            sy += 16;
                            state = 29;
                        }
                        System.gc();

                        Projectile.launch(sx, sy, 1);
                        PlatformGame.playSound(4);
                    } else { /* facing left */
                        if (state == 10 || state == 13) {
                            state = 15;
                        } else {
                            sy += 16;
                            state = 14;
                        }
                        System.gc();

                        Projectile.launch(sx - Projectile.frames[0].getWidth() - 3, sy, -1);
                        PlatformGame.playSound(4);
                    }
                    actionTimer = 25;

                    animations[state].setFrame(0);
                    return; /* no moving while shooting */
                }
                // Moves 3 pixels up, stops at the top and under blocks; the temporary 11 or 26
                // only carries the facing into 13 or 28.
                if (PlatformGame.keyUp) {
                    // move up
                    if (state < 16)
                        state = 11;
                    else
                        state = 26;
                    
                    playerY -= 3;
                    if (playerY < 0) {
                        playerY = 0;
                    }
                    Rect hit = findOverlap(EDGE_TOP);
                    if (hit != null) {
                        playerY = hit.bottom;
                    }
                    if (state == 11)
                        state = 13;
                    else
                        state = 28;
                } else if (PlatformGame.keyDown) {
                    // move down
                    if (state < 16)
                        state = 12;
                    else
                        state = 27;
                    // Moves 3 pixels down to at most the ground line; the state is already 13 or
                    // 28 when a block top is found, and that landing returns to the on-foot idle
                    // state 8 or 23.
                    playerY += 3;
                    if (playerY + playerHeight > GameWorld.groundY) {
                        playerY = GameWorld.groundY - playerHeight;
                    }
                    if (state == 12)
                        state = 13;
                    else
                        state = 28;
                    Rect hit = findOverlap(EDGE_BOTTOM);
                    if (hit != null) {
                        playerY = hit.top - playerHeight;
                        if (state == 12 || state == 13) {
                            state = 8;
                        } else {
                            state = 23;
                        }
                    }
                } else if (PlatformGame.keyLeft) {
                    // From an on-foot state or below 10, left walks in state 9; from the vertical
                    // postures it keeps state 13.
                    if ((state >= 16 && state < 25) || state < 10)
                        state = 9;
                    else
                        state = 13;
                    playerX -= 3;
                    if (playerX < 0) {
                        playerX = 0;
                    }
                    Rect hit = findOverlap(EDGE_LEFT);
                    if (hit != null) {
                        playerX = hit.right;
                    }
                } else if (PlatformGame.keyRight) {
                    if ((state >= 16 && state < 25) || state < 10)
                        state = 24;
                    else
                        state = 28;
                    playerX += 3;
                    if (playerX > GameWorld.maxCameraX - playerWidth) {
                        playerX = GameWorld.maxCameraX - playerWidth;
                    }
                    Rect hit = findOverlap(EDGE_RIGHT);
                    if (hit != null) {
                        playerX = hit.left - playerWidth;
                    }
                }
                // Walking off support only switches to 11 or 26; this method applies no fall
                // motion in tier 2.
                if (state == 9 || state == 24) {
                    playerY++;
                    Rect hit = findOverlap(EDGE_BOTTOM);
                    if (playerY + playerHeight < GameWorld.groundY) { // no ground below
                        if (hit == null) {
                            if (state == 9)
                                state = 11;
                            else
                                state = 26;
                        }
                    }
                    playerY--;
                }
                break;
        }
        // Bounds follow the final position; triggers with mode 1 are skipped because collectItem
        // sets mode 1 on collected items.
        playerBounds.setBounds(playerX, playerY, playerWidth, playerHeight);

        for (int i = 0; i < SpatialGrid.triggerCount; i++) {
            if (Collision.intersects(playerBounds, SpatialGrid.nearTriggers[i].hitBox))
                if (SpatialGrid.nearTriggers[i].mode != 1)
                    collectItem(SpatialGrid.nearTriggers[i]);
        }
    }

    /**
     * A stomp needs a falling jump (jumpFrame above 10), the player's bottom no more than 4 pixels
     * below the enemy's top, and tier 0 or 1; e.g. with enemy posY 100 and height 16, playerY must
     * be at most 88. The bounce restarts at jumpFrame 4, rising another 13 pixels in tier 0 or 23
     * in tier 1.
     */
    public final static void collideEnemy(GameObject enemy) {
        if (state != 0 && state != 255)
            if (jumpFrame > 10 && playerY + playerHeight <= enemy.posY + 4 && tier != 2) { /* the largest tier cannot stomp */
                jumpFrame = 4;
                if (tier == 0) {
                    if (state < 16)
                        state = 3;
                    else
                        state = 18;
                }
                else
                    if (state < 16)
                        state = 6;
                    else
                        state = 21;

                enemy.onHit(0);
                PlatformGame.playSound(2);
            } else if (timer == 0) {
                PlayerController.respawn();
                timer = 50; // blinking, no further hits meanwhile
            }
    }

    public final static void collectItem(Effect item) {
        // Mode 1 marks a trigger already collected.
        if (item.mode == 1)
            return;
        // The exit needs 16 more calls while touching: the first arms the exit, then exitTimer
        // counts 15 down before leaving the level.
        if (item.kind == 10) { /* level exit */
            if (!exitArmed) {
                item.sprite.setFrame(1);
                exitTimer = 15;
                exitArmed = true;
            } else {
                if (exitTimer != 0) {
                    exitTimer--;
                } else {
                    // Clearing exitArmed lets the next exit start from its first touch again.
                    exitArmed = false;
                    MenuCanvas.ready = true;
                    PlatformGame.gameState = 6;
                }
            }
            return;
        }
        // Collected items are marked so they are never taken twice; kinds 0 to 3 give 5, 10, 15
        // and 25 points, and other kinds give none.
        PlatformGame.playSound(2);
        item.mode = 1;
        Projectile.active = false;
        if (item.kind == 0) {
            coinsCollected++;
            addScore(5);
        } else if (item.kind == 1) {
            gemsCollected++;
            addScore(10);
        } else if (item.kind == 2) {
            keysCollected++;
            addScore(15);
        } else if (item.kind == 3) {
            potionsCollected++;
            addScore(25);
        }
    }

    public static void respawn() {
        // A tier above 0 is lost through setTier; at tier 0 dying starts, the camera stops
        // scrolling, and the player grows to 24 pixels, moving up 8 pixels so its bottom edge
        // stays put.
        if (tier > 0) {
            setTier(tier - 1);
        } else {
            GameWorld.scrollStep = 0;
            state = 0;
            playerY -= 24 - playerHeight;
            playerWidth = 24;
            playerHeight = 24;
            timer = 0;
            PlatformGame.vibrate();
        }
    }

    /**
     * At most one promotion per call, and the threshold is subtracted: with scorePerTier 200, a
     * score of 195 plus 10 reaches tier 1 with 5 left and progressFill 5 * 10 / 400 = 0. At tier 0
     * a score of 150 shows 150 * 10 / 200 = 7.
     */
    public static void addScore(int value) {
        score += value;
        if (score >= scorePerTier && tier == 0) {
            score -= scorePerTier;
            setTier(1);
        } else if (score >= scorePerTier << 1 && tier == 1) {
            score -= scorePerTier << 1;
            setTier(2);
        }
        if (tier == 0) {
            progressFill = score * 10 / scorePerTier;
        } else if (tier == 1) {
            progressFill = score * 10 / (scorePerTier << 1);
        } else {
            progressFill = 10;
        }
    }

    /**
     * Each tier sets the camera's scrollStep and scrollMargin and resizes the player by the new
     * height minus the old one, keeping the bottom edge fixed; going from 24 to 16 pixels moves
     * playerY down 8. state < 16 keeps the facing.
     */
    public static void setTier(int newTier) {
        if (newTier == 0) {
            tier = 0;
            GameWorld.scrollStep = 5;
            GameWorld.scrollMargin = 70;
            playerY -= 16 - playerHeight;
            playerWidth = 16;
            playerHeight = 16;
            if (state < 16)
                state = 1;
            else
                state = 16;
        } else if (newTier == 1) {
            tier = 1;
            GameWorld.scrollStep = 2;
            GameWorld.scrollMargin = 65;
            playerY -= 24 - playerHeight;
            playerWidth = 24;
            playerHeight = 24;
            if (state < 16) {
                state = 4;
                // Counts a promotion into tier 1 on level 10 only while MenuCanvas.busy and
                // spareFlag are both set; Enemy.update clears busy while an enemy flies in states
                // 9 or 10.
                if (MenuCanvas.busy && MenuCanvas.spareFlag && PlatformGame.level == 10)
                    MenuCanvas.levelCounter++;
            }
            else {
                state = 19;
                if (MenuCanvas.busy && MenuCanvas.spareFlag && PlatformGame.level == 10)
                    MenuCanvas.levelCounter++;
            }
        } else if (newTier == 2) {
            tier = 2;
            GameWorld.scrollStep = 3;
            GameWorld.scrollMargin = 60;
            playerY -= 32 - playerHeight;
            playerWidth = 32;
            playerHeight = 32;
            if (state < 16)
                state = 10;
            else
                state = 25;
        }
    }

    /**
     * Looks for a nearby object that overlaps the player on the given edge.
     * 
     * @param mask edge bits to test (1 left, 2 right, 4 top, 8 bottom)
     * @return the overlap rectangle, or null if nothing blocks that edge
     */
    public final static Rect findOverlap(int mask) {
        // Rebuilt here because callers move the player just before probing.
        playerBounds.setBounds(playerX, playerY, playerWidth, playerHeight);
        Burst thisObj;
        for (int i = 0; i < SpatialGrid.mobileCount; i++) {
            thisObj = SpatialGrid.nearMobile[i];
            // kinds 2 to 5 never block
            if ((thisObj.kind >= 2 && thisObj.kind <= 5)) continue;
            // kinds 1, 6 and 7 only block from below
            if (mask != EDGE_BOTTOM && (thisObj.kind == 1 || thisObj.kind == 6 || thisObj.kind == 7)) continue;
            if (Collision.intersects(playerBounds, thisObj.bounds)) {
                Rect hit = Collision.intersection(playerBounds, thisObj.bounds);
                // The first nearby object whose overlap has an edge bit, from Collision.edgeMask,
                // in common with mask is returned, so the order of SpatialGrid.nearMobile decides
                // between several blockers.
                if ((mask & Collision.edgeMask(playerBounds, hit)) > 0) { // edge bit set in mask
                    return hit;
                }
            }
        }
        return null;
    }
}
