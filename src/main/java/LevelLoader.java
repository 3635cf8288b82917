/*
 * Loads the shared sprite table once, then builds a level from a binary level resource, reading
 * its records in a fixed order. loadSprites must run first, because tiles look up images through
 * sprites and spriteIndices. The tile table is built on the first level load and kept in a static,
 * so later loads read past their tile records and reuse it. The constructor then reads world
 * bounds, bursts, effects, the hero and characters, inserts each object into SpatialGrid and
 * advances a loading bar drawn straight onto PlatformGame.graphics. A read error ends the load
 * silently and keeps whatever was built before it.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.game.Sprite;

public class LevelLoader {

    /**
     * Animated tiles indexed by the short indices in level files; null until the first level load,
     * then reused by every later level.
     */
    public static AnimatedSprite2[] tiles;
    public static Sprite[] sprites;
    /**
     * For each sprite slot, the slot whose image it uses: its own index for a loaded sprite, or
     * the base sprite's slot for a name ending in "r". A tile frame whose entry differs from its
     * own index is marked flipped.
     */
    public static int[] spriteIndices;
    /**
     * Filled only while loadSprites runs and cleared at its end, so findSpriteIndex works only
     * during that load.
     */
    public static String[] spriteNames;
    public static ImageLoader archive;


    /**
     * Frame is 58 px wide with nested outlines, and the fill is v − 22 px wide from x + 4. At v =
     * 75 the fill is 53 px and reaches the inner outline's right edge at x + 57. At v of 22 or
     * less the width is zero or negative, and MIDP draws no fill.
     */
    public static void drawLoadingBar(int v) {
        int x = 0, y = 0;

        // While resources load (state 0) the bar sits at the left edge; otherwise it starts at
        // half the screen width minus 29, which centres the 58-pixel frame.
        if (PlatformGame.gameState == 0) {
            x = 0;
            y = MenuCanvas.softKeyY - 20;
        } else {
            x = (MenuCanvas.screenWidth >> 1) - 29;
            y = MenuCanvas.softKeyY - 20;
        }

        // The position is computed first, but nothing is drawn until a Graphics has been set.
        if (PlatformGame.graphics == null) {
            return;
        }

        PlatformGame.graphics.setColor(0x000000);
        PlatformGame.graphics.drawRect(x + 1, y + 1, 58, 8);
        PlatformGame.graphics.setColor(0xDFFFFA);
        PlatformGame.graphics.drawRect(x + 2, y + 2, 56, 6);
        PlatformGame.graphics.setColor(0x000000);
        PlatformGame.graphics.drawRect(x + 3, y + 3, 54, 4);
        PlatformGame.graphics.setColor(0xDFFFFA);
        PlatformGame.graphics.fillRect(x + 4, y + 4, v - 22, 3);
    }

    /**
     * Drops the last character and searches linearly, so "a12r" matches "a12". Only names already
     * stored, that is earlier in the stream, can match, and −1 comes back when none does.
     */
    public static int findSpriteIndex(String s) {
        s = s.substring(0, s.length() - 1);
        for (int i = 0; i < spriteNames.length; i++) {
            if (spriteNames[i] != null && spriteNames[i].equals(s)) {
                return i;
            }

        }
        return -1;
    }

    /**
     * Each name in the list either loads an image from the archive or, when it ends in "r", points
     * at an earlier sprite. Certain names are also stored as menu icons and menu animation frames.
     */
    public static void loadSprites() {
        drawLoadingBar(0);

        // The resource holds a short count followed by names in readName's format.
        DataInputStream stream = new DataInputStream(PlatformGame.instance.getClass().getResourceAsStream("/P/res/s"));
        try {
            short totalSprites = stream.readShort();
            sprites = new Sprite[totalSprites];
            spriteIndices = new int[totalSprites];
            spriteNames = new String[totalSprites];
            System.gc();
            String name;

            // load the images
            archive = new ImageLoader("/P/res/res");
            archive.enablePreload(0xd371);

            // A six-frame animation whose slots are filled by the b12 to b15 names below.
            MenuCanvas.menuSprite = new AnimatedSprite2(6);
            MenuCanvas.menuSprite.frameDelay = 2;

            for (int i = 0; i < totalSprites; i++) {
                name = readName(stream);

                // Names ending in "r" load no image, and sprites[i] stays null; only spriteIndices
                // records where the image comes from.
                if (!name.endsWith("r")) {
                    spriteNames[i] = name;
                    sprites[i] = new Sprite(archive.loadImage(name));
                    spriteIndices[i] = i;

                    if (name.equals("a78")) {
                        MenuCanvas.goldIcon = sprites[i];
                    } else if (name.equals("a70")) {
                        MenuCanvas.silverIcon = sprites[i];
                    } else if (name.equals("a72")) {
                        MenuCanvas.bombIcon = sprites[i];
                    } else if (name.equals("a71")) {
                        MenuCanvas.shieldIcon = sprites[i];
                    } else if (name.equals("a41")) {
                        MenuCanvas.speedIcon = sprites[i];
                    } else if (name.equals("a45")) {
                        MenuCanvas.rangeIcon = sprites[i];
                    } else if (name.equals("a61")) {
                        MenuCanvas.bonusIcon = sprites[i];
                    } else if (name.equals("b12")) {
                        // The menu sprite's animation is six frames that play forward and back:
                        // b12, b13, b14, b15, b14, b13.
                        MenuCanvas.menuSprite.sprites[0] = sprites[i];
                    } else if (name.equals("b13")) {
                        MenuCanvas.menuSprite.sprites[1] = sprites[i];
                        MenuCanvas.menuSprite.sprites[5] = sprites[i];
                    } else if (name.equals("b14")) {
                        MenuCanvas.menuSprite.sprites[2] = sprites[i];
                        MenuCanvas.menuSprite.sprites[4] = sprites[i];
                    } else if (name.equals("b15")) {
                        MenuCanvas.menuSprite.sprites[3] = sprites[i];
                    }
                } else {
                    spriteIndices[i] = findSpriteIndex(name);
                }

                // Scales the position in the list to 0..75: with 40 sprites, i = 20 gives 37.
                drawLoadingBar((75 * i) / totalSprites);
                System.gc();
            }


            // Loads b8, b9, b10 and b11 after the loop, while the archive is still open.
            for (int i = 0; i < 4; i++) {
                MenuCanvas.itemSprites[i] = new Sprite(archive.loadImage("b" + (8 + i)));
            }

            archive = null;
        } catch (Exception e) {
        }
        // Closing is kept out of the first try so that it runs after a failed read too.
        try {
            stream.close();
        } catch (Exception e) {
        }

        spriteNames = null;
        System.gc();

        drawLoadingBar(75);
    }

    /**
     * Reads "/P/levels/" followed by the level number; each section below must be read in file
     * order, or every later value is misread.
     */
    public LevelLoader(int level) {
        int i;
        Burst burst;

        Effect effect;

        Walker walker;
        Enemy enemy;
        Walker characterTemplate;

        int spriteIndex;
        byte frameCount;
        byte duration;

        drawLoadingBar(0);

        DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/P/levels/" + level));

        try {
            // The level's leading name is read and thrown away.
            readName(stream);
            // View size comes from the screen width and the soft-key line, before the world extent
            // is read.
            GameWorld.setupView(MenuCanvas.screenWidth, MenuCanvas.softKeyY);
            GameWorld.maxCameraX = stream.readInt();
            GameWorld.groundY = stream.readInt();
            SpatialGrid.initGrid();

            int tileCount = stream.readShort();

            System.gc();

            // On first load the tiles are built; on later loads the else branch reads the same
            // bytes without keeping them, so the stream stays aligned.
            if (tiles == null) {
                tiles = new AnimatedSprite2[tileCount];
                for (i = 0; i < tileCount; i++) {
                    // Each tile record is a delay byte, a frame-count byte, then one short sprite
                    // index per frame.
                    duration = stream.readByte();
                    tiles[i] = new AnimatedSprite2(stream.readByte());

                    for (int j = 0; j < tiles[i].frameCount; j++) {
                        spriteIndex = stream.readShort();
                        // Frames take their image through spriteIndices, so a mirrored entry
                        // shares the base image; one mirrored frame marks the whole tile flipped.
                        tiles[i].sprites[j] = sprites[spriteIndices[spriteIndex]];
                        if (spriteIndices[spriteIndex] != spriteIndex) {
                            tiles[i].flipped = true;
                        }

                    }

                    tiles[i].frameDelay = duration;
                    // Tile loading fills the bar from 0 toward 63.
                    drawLoadingBar((63 * i) / tileCount);
                }

                System.gc();
            } else {
                for (i = 0; i < tileCount; i++) {
                    stream.readByte();
                    frameCount = stream.readByte();
                    for (int j = 0; j < frameCount; j++) {
                        stream.readShort();
                    }
                    drawLoadingBar((63 * i) / tileCount);
                }

            }

            drawLoadingBar(63);

            // create burst objects
            tileCount = stream.readShort();
            for (i = 0; i < tileCount; i++) {
                burst = new Burst();

                burst.kind = stream.readByte();
                burst.sprite = tiles[stream.readShort()].copy();
                burst.sprite.looping = false;
                burst.worldX = stream.readInt();
                burst.worldY = stream.readInt();
                burst.width = stream.readShort();
                burst.height = stream.readShort();
                // Counts whole sprite widths across the burst, at least 1: width 40 with a
                // 16-pixel sprite gives 2, width 10 gives 0 and so becomes 1.
                burst.cols = burst.width / burst.sprite.getWidth();

                if (burst.cols == 0) {
                    burst.cols = 1;
                }

                burst.rows = burst.height / burst.sprite.getHeight();

                if (burst.rows == 0) {
                    burst.rows = 1;
                }

                burst.bounds = new Rect(burst.worldX, burst.worldY, burst.width, burst.height);
                // Bursts go into grid layer 0 over their full area.
                SpatialGrid.insert(burst.worldX, burst.worldY, burst.width, burst.height, 0, burst);
            }

            drawLoadingBar(65);

            // create effect objects
            tileCount = stream.readByte();
            for (i = 0; i < tileCount; i++) {
                effect = new Effect();

                effect.kind = stream.readByte();

                // Kinds 0 to 3 add to the GameWorld totals; other kinds are placed but not
                // counted. The totals are incremented here and never reset in this constructor.
                if (effect.kind == 0) {
                    GameWorld.coinCount++;
                } else if (effect.kind == 1) {
                    GameWorld.gemCount++;
                } else if (effect.kind == 2) {
                    GameWorld.keyCount++;
                } else if (effect.kind == 3) {
                    GameWorld.potionCount++;
                }

                effect.sprite = tiles[stream.readShort()].copy();
                effect.worldX = stream.readInt();
                effect.worldY = stream.readInt();
                // Hit box and grid area (layer 2) both take the sprite's size at the read
                // position.
                effect.hitBox.setBounds(effect.worldX, effect.worldY, effect.sprite.getWidth(), effect.sprite.getHeight());
                SpatialGrid.insert(effect.worldX, effect.worldY, effect.sprite.getWidth(), effect.sprite.getHeight(), 2, effect);
            }

            drawLoadingBar(67);

            // create hero
            PlayerController.playerX = stream.readInt();
            PlayerController.playerY = stream.readInt();
            PlayerController.animations = new AnimatedSprite2[stream.readByte()];

            for (i = 0; i < PlayerController.animations.length; i++) {
                PlayerController.animations[i] = tiles[stream.readShort()].copy();
            }

            // Runs after the animations are set; the camera follows the player after that.
            PlayerController.reset();
            GameWorld.followPlayer();
            drawLoadingBar(70);

            // create characters
            tileCount = stream.readByte();
            if (tileCount > 0) {
                Walker[] templates = new Walker[tileCount];

                for (i = 0; i < tileCount; i++) {
                    characterTemplate = new Walker();
                    // A template takes its width and height from its first frame; later frames
                    // don't change them.
                    characterTemplate.frames = new AnimatedSprite2[stream.readByte()];

                    for (int j = 0; j < characterTemplate.frames.length; j++) {
                        spriteIndex = stream.readShort();
                        characterTemplate.frames[j] = tiles[spriteIndex].copy();
                        if (j == 0) {
                            characterTemplate.width = characterTemplate.frames[j].getWidth();
                            characterTemplate.height = characterTemplate.frames[j].getHeight();
                        }

                    }

                    templates[i] = characterTemplate;
                }

                drawLoadingBar(73);
                int characterCount = stream.readByte();

                // Each placed character is a template index byte, then a type byte: types below 3
                // become Walker copies, anything else an Enemy.
                for (int enemyId = 0; enemyId < characterCount; enemyId++) {
                    spriteIndex = stream.readByte();
                    duration = stream.readByte();

                    if (duration < 3) {
                        walker = (Walker) templates[spriteIndex].copy();
                        walker.type = duration;

                        if (walker.type == 0) {
                            GameWorld.walkerCount++;
                        } else if (walker.type == 1) {
                            GameWorld.chaserCount++;
                        } else if (walker.type == 2) {
                            GameWorld.bobberCount++;
                        }

                        // Type 2 gets speed 2, but on difficulty 1 every walker is then set to 3,
                        // which overrides it.
                        if (walker.type == 2) {
                            walker.speed = 2;
                        }

                        walker.posX = stream.readInt();
                        walker.posY = stream.readInt();
                        // frameCount is reused here as the number of patrol-point ints that
                        // follow.
                        frameCount = stream.readByte();

                        if (PlatformGame.difficulty == 1) {
                            walker.speed = 3;
                        }

                        walker.patrolPoints = new int[frameCount];

                        for (int j = 0; j < frameCount; j++) {
                            walker.patrolPoints[j] = stream.readInt();
                        }

                        // Indexed over its whole patrol span, patrolPoints[0] to patrolPoints[1]
                        // plus its width; a walker needs at least two patrol points, or this
                        // throws and ends the load.
                        SpatialGrid.insert(walker.patrolPoints[0], walker.posY, walker.patrolPoints[1] - walker.patrolPoints[0] + walker.width, walker.height, 1, walker);
                    } else {
                        System.gc();
                        // An enemy takes the template's animations via copyAnimations rather than
                        // being a copy of the template.
                        enemy = new Enemy();
                        enemy.copyAnimations(templates[spriteIndex]);
                        enemy.posX = stream.readInt();
                        enemy.posY = stream.readInt();
                        frameCount = stream.readByte();

                        if (PlatformGame.difficulty == 1) {
                            // Health is doubled, so it is 200 on difficulty 1 if Enemy keeps the
                            // 100 that GameObject sets.
                            enemy.health *= 2;
                        }

                        enemy.patrolPoints = new int[frameCount];

                        for (int j = 0; j < frameCount; j++) {
                            enemy.patrolPoints[j] = stream.readInt();
                        }

                        // The enemy is indexed over the whole level, from 0,0 to maxCameraX by
                        // groundY, so it is found in every grid query.
                        SpatialGrid.insert(0, 0, GameWorld.maxCameraX, GameWorld.groundY, 1, enemy);
                        // The grid now holds the enemy; the local reference is dropped.
                        enemy = null;
                    }
                }

                templates = null;
                System.gc();
            }
        } catch (Exception ex) {
        }
        try {
            stream.close();
        } catch (Exception ex) {
        }

        // prepare projectile sprites from tiles
        Projectile2.sprite = tiles[0].copy();
        for (i = 0; i < 3; i++) {
            // Each of Projectile's three frames gets its own copy of tile 1.
            Projectile.frames[i] = tiles[1].copy();
        }

        System.gc();
        drawLoadingBar(75);
    }

    /**
     * Reads a length byte and then fills the buffer, since read may return fewer bytes than asked.
     * A zero length gives an empty string; at end of stream the rest of the buffer stays zero. The
     * String uses the platform's default encoding.
     */
    public static final String readName(DataInputStream stream) throws Exception {
        int length = stream.readByte();
        byte[] buffer = new byte[length];

        int n = 0;
        int bytesRead = 0;

        do {
            n = stream.read(buffer, bytesRead, buffer.length - bytesRead);
            bytesRead += n;
        } while (n != -1 && bytesRead < buffer.length);

        return new String(buffer);
    }
}
