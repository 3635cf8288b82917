/*
 * Runs one enemy as a state machine in which frameIndex is both the state and the animation drawn:
 * 1 to 4 patrol between patrolPoints[0] and patrolPoints[1], 5 and 6 touch the player, 7 and 8 are
 * lead-in and return animations, 9 and 10 fly left or right, 11 and 12 aim after a shot, 0 is
 * dying and 254 finished. update() runs each tick against PlayerController's position, render()
 * draws relative to the camera, and onHit() takes damage and may start a dive or chase.
 * hitCooldown, diving, aimDelay and deathTimer are static, so all Enemy instances share them.
 */
import java.util.Random;

public class Enemy extends GameObject {
    public int returnX, returnY;
    public int targetX, targetY;
    /**
     * True while states 9 and 10 head for targetX/targetY; false there means heading back to
     * returnX/returnY.
     */
    boolean chasing = false;
    /**
     * Counts down once per update; while it is non-zero onHit ignores hits, and while it is odd
     * render draws nothing.
     */
    public static int hitCooldown;
    /**
     * While set, update only plays animation 7, then 8, and skips all movement and collision code.
     */
    public static boolean diving = false;
    /**
     * Ticks to wait after a shot before the aim animation 11 or 12 starts; update returns early
     * until it reaches zero.
     */
    public static int aimDelay;
    /**
     * Ticks the dying pose stays on its last frame before the enemy is marked finished.
     */
    public static int deathTimer;

    Random random = new Random();

    public Enemy() {
        // At 50 damage per ordinary hit this takes 40 hits, or 20 hits of type 2.
        health = 2000;
        frameIndex = 2;

        PlatformGame.playSound(5);
    }

    public void render() {
        // 254 marks the enemy as finished; its next render() sets game state 4 and nothing more is
        // drawn.
        if (frameIndex == 254) {
            PlatformGame.gameState = 4;
            return;
        }
        if (hitCooldown % 2 != 0) return; // damage-blinking
        // World position minus the camera target gives the screen position.
        frames[frameIndex].paintAt(posX - GameWorld.targetX, posY - GameWorld.targetY);
    }

    /**
     * Applies damage and picks a reaction.
     * @param bulletType damage source; 2 deals double damage, 1 only starts the cooldown
     */
    public void onHit(int bulletType) {
        // Hits are ignored when already dead, during the cooldown, and during the dive animations
        // 7 and 8.
        if (health <= 0 || hitCooldown != 0 || frameIndex == 7 || frameIndex == 8)
            return;
        // Types 0 and 1 deal the same 50 damage and 5 points; only type 2 differs. addScore can
        // change the player's tier as a side effect.
        if (bulletType == 0) {
            health -= 50;
            PlayerController.addScore(5);
        }
        else if (bulletType == 1) {
            health -= 50;
            PlayerController.addScore(5);
        }
        else if (bulletType == 2) {
            health -= 100;
            PlayerController.addScore(10);
        }

        // Only non-type-1 hits on an enemy in states below 7 trigger a reaction; everything else
        // falls to the cooldown.
        if (bulletType != 1 && frameIndex < 7) {
            // nextInt() % 10 lies in -9..9, so the throw is 0..10; e.g. a remainder of -7 gives
            // abs(-6) = 6 and a dive, a remainder of 3 gives 4 and a chase.
            int diceThrow = Math.abs(random.nextInt() % 10 + 1);
            if (diceThrow > 5) {
                diving = true;
                frameIndex = 7;
                frames[frameIndex].setFrame(0);
            } else {
                // The chase starts from here and aims at the opposite patrol end on the same row.
                returnX = posX;
                returnY = posY;
                // head for the far end of the patrol range
                if (posX < (patrolPoints[0] + patrolPoints[1]) / 2) {
                    targetX = patrolPoints[1];
                } else {
                    targetX = patrolPoints[0];
                }
                targetY = posY;
                frameIndex = 7;
                frames[frameIndex].setFrame(0);
                chasing = true;
            }
        } else {
            // The cooldown also makes render() skip odd frames, which gives the blinking.
            hitCooldown = 40;
        }
    }

    public void update() {
        // render() turns this state into game state 4.
        if (frameIndex == 254)
            return;

        if (frameIndex == 0) { // dying
            // The dying animation plays to its last frame, then freezes; deathTimer is set to 200
            // on the first frozen tick and counts 199 more ticks down to 1 before the state
            // becomes 254.
            if (frames[frameIndex].currentFrame == frames[frameIndex].frameCount - 1) {
                frames[frameIndex].looping = false;
                if (deathTimer == 0)
                    deathTimer = 200;
                else {
                    deathTimer--;
                    if (deathTimer == 1)
                        frameIndex = 254;
                }
            }
            return;
        }

        // Ticks before the health check so the cooldown still runs on the tick that kills.
        if (hitCooldown > 0)
            hitCooldown--;

        if (health <= 0) {
            frameIndex = 0;
            // Clearing the cooldown keeps render from skipping the dying animation.
            hitCooldown = 0;
            return;
        }

        int speed = 2;
        // Two stages: when animation 7 reaches its second-to-last frame the enemy jumps to the
        // opposite patrol end and plays 8; when 8 reaches its second-to-last frame the dive ends
        // in state 1, which the patrol code turns into walking left.
        if (diving) { // diving doesn't care for other stuff
            if (frames[frameIndex].currentFrame == frames[frameIndex].frameCount - 2) {
                if (frameIndex == 7) {
                    if (posX < (patrolPoints[0] + patrolPoints[1]) / 2) {
                        posX = patrolPoints[1];
                    } else {
                        posX = patrolPoints[0];
                    }
                    frameIndex = 8;
                    frames[frameIndex].setFrame(0);
                } else {
                    diving = false;
                    frameIndex = 1;
                }
            }
            return;
        }
        // Set to 5 when firing, so the enemy holds still for 4 ticks, then turns toward the player
        // with a restarted aim animation.
        if (aimDelay != 0) {
            aimDelay--;
            if (aimDelay != 0) return;
            if (PlayerController.playerX > posX) {
                frameIndex = 12;
            } else {
                frameIndex = 11;
            }
            frames[frameIndex].setFrame(0);
        }
        // When the aim animation ends the enemy walks toward the player and skips the rest of this
        // tick.
        if ((frameIndex == 12 || frameIndex == 11) && frames[frameIndex].currentFrame == frames[frameIndex].frameCount - 1) {
            if (PlayerController.playerX > posX) {
                frameIndex = 4;
            } else {
                frameIndex = 2;
            }
            return;
        } else if (frameIndex == 7) {
            if (frames[frameIndex].currentFrame == frames[frameIndex].frameCount - 1) {
                if (PlayerController.playerX > posX) {
                    frameIndex = 10;
                } else {
                    frameIndex = 9;
                }
                returnX = posX;
                returnY = posY;
                targetX = PlayerController.playerX;
                targetY = PlayerController.playerY;

                PlatformGame.playSound(5);
            } else return;
        } else if (frameIndex == 8) {
            if (frames[frameIndex].currentFrame == frames[frameIndex].frameCount - 1) {

                PlatformGame.playSound(5);
                frameIndex = 1;
            } else return;
        }

        // Reacts to a live player only in patrol states 1 to 4. If the player overlaps the patrol
        // range horizontally and its top lies within one enemy height above or below posY, the
        // enemy speeds up and may shoot; otherwise it may start a chase.
        if (PlayerController.state != 0 && PlayerController.state != 255 && frameIndex < 5) {
            if (PlayerController.playerX + PlayerController.playerWidth > patrolPoints[0] && PlayerController.playerX < patrolPoints[1]) {
                if (PlayerController.playerY < (posY + height) && PlayerController.playerY > (posY - height)) {
                    speed = 3;
                    int diceThrow = Math.abs(random.nextInt() % 10 + 1);
                    // The throw is 5 only for a remainder of 4 or -6, so roughly 1 tick in 10
                    // fires, and never while a Projectile2 is still active.
                    if (diceThrow == 5 && !Projectile2.active) {
                        int dx = -2;
                        if (PlayerController.playerX > posX) {
                            dx = 2;
                            frameIndex = 3;
                        } else
                            frameIndex = 1;
                        aimDelay = 5;
                        Projectile2.fire(2, posX, posY + height / 2, dx, 0);
                        Projectile2.owner = this;
                        PlatformGame.playSound(3);
                        return;
                    } else if (PlayerController.playerX > posX) {
                        frameIndex = 4;
                    } else
                        frameIndex = 2;
                }
            } else {
                // Here the throw is abs(remainder) + 1, which is 5 for remainders 4 and -4.
                int diceThrow = Math.abs(random.nextInt() % 10) + 1;
                if (diceThrow == 5 && !chasing) {
                    frameIndex = 7;
                    frames[frameIndex].setFrame(0);
                    chasing = true;
                    return;
                }
            }
        }

        // The odd states 1 and 3 are turned into walking states 2 and 4, and passing a patrol end
        // flips the direction.
        if (frameIndex == 1 || frameIndex == 2) {
            frameIndex = 2;
            posX -= speed;
            if (posX < patrolPoints[0]) {
                frameIndex = 4;
            }  
        } else if (frameIndex == 3 || frameIndex == 4) {
            frameIndex = 4;
            posX += speed;
            if (posX > patrolPoints[1]) {
                frameIndex = 2;
            }
        } else if (frameIndex == 9) { // chasing
            // x moves toward the target until it is reached or passed, then the state flips to 10;
            // y steps by speed every tick, downward when the target is level.
            if (chasing) {
                if (targetX < posX) {
                    posX -= speed;
                } else {
                    frameIndex = 10; // turn around
                }
                if (targetY < posY) {
                    posY -= speed;
                } else {
                    posY += speed;
                }
                // Passing targetX in state 9 switches to returning without changing direction
                // state.
                if (posX <= targetX && frameIndex == 9) {
                    chasing = false;
                }
            } else { // returning
                if (returnX < posX) {
                    posX -= speed;
                } else {
                    frameIndex = 10; // turn around
                }
                if (returnY < posY) {
                    posY -= speed;
                } else {
                    posY += speed;
                }
                // On reaching returnX the enemy snaps to the stored spot and plays 8, which later
                // resumes patrol.
                if (posX <= returnX && frameIndex == 9) {
                    PlatformGame.playSound(5);
                    posX = returnX;
                    posY = returnY;
                    frameIndex = 8;
                    frames[frameIndex].setFrame(0);
                }
            }
        } else if (frameIndex == 10) { // chasing
            if (chasing) {
                if (targetX > posX) {
                    posX += speed;
                } else {
                    frameIndex = 9; // turn around
                }
                if (targetY < posY) {
                    posY -= speed;
                } else {
                    posY += speed;
                }
                if (posX >= targetX && frameIndex == 10) {
                    chasing = false;
                }
            } else { // returning
                if (returnX > posX) {
                    posX += speed;
                } else {
                    frameIndex = 9; // turn around
                }
                if (returnY < posY) {
                    posY -= speed;
                } else {
                    posY += speed;
                }
                if (posX >= returnX && frameIndex == 10) {
                    PlatformGame.playSound(5);
                    posX = returnX;
                    posY = returnY;
                    frameIndex = 8;
                    frames[frameIndex].setFrame(0);
                }
            }
        }

        // Bounds follow the new position so the checks below and the player's collision tests see
        // it.
        bounds.setBounds(posX, posY, width, height);
        // While flying, the enemy is set on top of any overlapped nearby object; MenuCanvas.busy
        // is false only in states 9 and 10, and setTier reads it.
        if (frameIndex == 9 || frameIndex == 10) { // only chasing or returning
            Burst thisObj;
            for (int i = 0; i < SpatialGrid.mobileCount; i++) {
                thisObj = SpatialGrid.nearMobile[i];
                // kind 2 is ignored here
                if (thisObj.kind == 2) continue;
                if (Collision.intersects(bounds, thisObj.bounds)) {
                    Rect hit = Collision.intersection(bounds, thisObj.bounds);
                    if (hit != null)
                        posY = hit.top - height; // stay on top of the object
                }
            }
            MenuCanvas.busy = false;
        } else MenuCanvas.busy = true;


        // Contact with a live player turns patrol states into the facing states 5 or 6 and lets
        // collideEnemy decide between a stomp and damage to the player; once contact ends, 6 goes
        // back to 3 and 5 to 1.
        if (PlayerController.state != 0 && PlayerController.state != 255 && Collision.intersects(bounds, PlayerController.playerBounds)) {
            if (frameIndex < 7) {
                if (PlayerController.playerX > posX) {
                    frameIndex = 6;
                } else
                    frameIndex = 5;
            }
            PlayerController.collideEnemy(this);
        }
        else if (frameIndex == 6 || frameIndex == 5) {
            if (frameIndex == 6)
                frameIndex = 3;
            else
                frameIndex = 1;
        }
    }

    /**
     * Each animation is copied so this enemy's frame counters are its own; the copies restart at
     * frame 0 with looping on, and width and height come from the template.
     */
    public void copyAnimations(Walker template) {
        frames = new AnimatedSprite2[template.frames.length];
        for (int i = 0; i < template.frames.length; i++) {
            frames[i] = template.frames[i].copy();
        }
        height = template.height;
        width = template.width;
    }

}
