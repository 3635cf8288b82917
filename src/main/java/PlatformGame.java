/*
 * Entry point and shared static state for the game: canvas, graphics, key flags, level, gameState,
 * stored settings and the music player. The constructor creates the canvas and loads translated
 * labels; startApp shows the canvas and starts its loop, pauseApp pauses and stops it, and
 * destroyApp and exitGame clear the level and release resources. loadResources waits for a
 * Graphics, shows a splash, loads sprites and reads the stored settings, then sets state 1.
 * gameState moves through the values set here (−1, 109, 0, 1, 2, 3, 111), and updateGame advances
 * the world only in state 3.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class PlatformGame extends MIDlet {

    public static MenuCanvas gameCanvas;
    /**
     * Drawing target for the loading bar and splash; loadResources waits until it is set.
     */
    public static Graphics graphics;
    public static PlatformGame instance;

    /**
     * Key flags that pauseGame clears.
     */
    public static boolean keyLeft = false;
    public static boolean keyRight = false;
    public static boolean keyUp = false;
    public static boolean keyFire = false;
    public static boolean keyDown = false;
    public static boolean keySoftLeft = false;
    public static boolean keySoftRight = false;

    public static int level;
    /**
     * −1 until the constructor runs.
     */
    public static int gameState = -1;

    public static boolean soundEnabled = false;
    public static boolean vibrationEnabled = false;
    /**
     * Read from the third stored settings byte; LevelLoader treats 1 as faster walkers and doubled
     * enemy health.
     */
    public static byte difficulty;
    public static boolean exiting = false;

    public static MusicPlayer music;

    public PlatformGame(){
        System.gc();

        gameCanvas = new MenuCanvas();
        // instance must be set before loadTranslations, because Translator opens its resource
        // through PlatformGame.instance.
        instance = this;

        loadTranslations();
        gameState = 109;
    }

    protected void destroyApp(boolean unconditional) {
        // Clears the level, drops the sprite table and closes music only if initMusic created it.
        clearGame();

        LevelLoader.sprites = null;
        if (music != null) {
            music.close();
        }
        System.gc();
    }

    protected void pauseApp() {
        // Clears held keys and may switch to the pause menu before the canvas loop stops.
        pauseGame();

        gameCanvas.stopLoop();
    }

    protected void startApp() {
        // Shows the canvas and then starts its loop.
        setDisplay(gameCanvas);
        gameCanvas.startLoop();
    }

    public final void exitGame() {
        // clearGame also runs again inside destroyApp; exiting is set before the teardown starts.
        clearGame();
        exiting = true;
        destroyApp(false);
        notifyDestroyed();
    }

    public static void loadResources() {

        // Spins without sleeping until another thread sets graphics, so it must not run on the
        // thread that sets it.
        while (PlatformGame.graphics == null) {
            // busy-wait until graphics is set
        }


        try {

            // load splash screen
            Image splash = Image.createImage("/P/res/firstScreen.png");
            // The splash is centred on the fixed point 120,160 before the screen size is read.
            graphics.drawImage(splash, 120, 160, Graphics.HCENTER | Graphics.VCENTER);

            MenuCanvas.screenWidth = gameCanvas.getWidth();
            MenuCanvas.softKeyY = gameCanvas.getHeight();

            gameCanvas.repaint();
            gameCanvas.serviceRepaints();

            Thread.sleep(1500);

            System.gc();
        } catch (Exception e) {
        }

        // Repeated here because an exception from the splash skips the first reads.
        MenuCanvas.screenWidth = gameCanvas.getWidth();
        MenuCanvas.softKeyY = gameCanvas.getHeight();


        try {
            // Marks the canvas ready, repaints, then holds the screen for 1.5 seconds.
            MenuCanvas.ready = true;

            gameCanvas.repaint();
            gameCanvas.serviceRepaints();

            Thread.sleep(1500);

            System.gc();
        } catch (Exception e) {
        }

        try {
            gameCanvas.repaint();
            gameCanvas.serviceRepaints();

            System.gc();
        } catch (Exception e) {
        }


        // State 0 makes the loading bar draw at the left edge while the sprites load.
        gameState = 0;
        MenuCanvas.ready = true;
        // load sprite assets


        try {
            // A missing background image is ignored and loading continues.
            MenuCanvas.tileImage = Image.createImage("/P/res/bkground.png");
        } catch (Exception e) {
        }
        LevelLoader.loadSprites();

        RecordStore sd;
        try {
            // Store "c" is created when absent; record 1 holds three bytes: sound, vibration,
            // difficulty. A new store gets all zeros, which leaves sound and vibration off and
            // difficulty 0.
            sd = RecordStore.openRecordStore("c", true);
            byte[] data;
            if (sd.getNumRecords() == 0) {
                data = new byte[3];
                data[0] = 0;
                data[1] = 0;
                data[2] = 0;
                sd.addRecord(data, 0, data.length);
            } else {
                data = sd.getRecord(1);
            }

            // A flag is switched on only by the value 1; other values leave it as it was.
            if (data[0] == 1) {
                soundEnabled = true;
            }

            if (data[1] == 1) {
                vibrationEnabled = true;
            }

            difficulty = data[2];
            sd.closeRecordStore();

            sd = null;
            System.gc();
        } catch (Exception e) {
        }

        // State 1 is set even when reading the settings failed.
        gameState = 1;
    }

    public static void initMusic() {
        try {
            // Paths have no extension; MusicPlayer tries .mid, .amr, .wav and .mmf in turn. The
            // order here fixes the index that playSound takes, for example 2 for "jump".
            String[] soundFiles = {"/P/res/intro", "/P/res/lose",
                    "/P/res/jump", "/P/res/bullet",
                    "/P/res/bigfire", "/P/res/teleportation",
                    "/P/res/gplus"};

            music = new MusicPlayer(instance, gameCanvas, soundFiles);
            music.setThreadPriority("MIN_PRIORITY");

            // These enable MusicPlayer itself; the user's choices are checked separately in
            // playSound and vibrate.
            MusicPlayer.enabled = true;
            MusicPlayer.vibrateOn = true;
        } catch (Exception e) {
        }

    }

    public final void setDisplay(Displayable v) {
        Display display = Display.getDisplay(this);
        display.setCurrent(v);
    }

    /**
     * Returns to the main menu with level, level counter, timer, tier and score cleared. The player
     * box is moved to a negative position, one player size up and left of the origin, so nothing
     * overlaps it until a level places the player.
     */
    public static final void resetLevel() {
        clearGame();
        gameState = 1;
        level = 0;
        MenuCanvas.levelCounter = 0;
        PlayerController.timer = 0;
        PlayerController.setTier(0);
        PlayerController.score = 0;

        gameCanvas.ready = true;
        // The score needed per tier goes back to 200 after setTier(0) has run.
        PlayerController.scorePerTier = 200;
        gameCanvas.menuItems = gameCanvas.mainMenuItems;

        PlayerController.playerBounds.setBounds(-PlayerController.playerWidth, -PlayerController.playerHeight,
                PlayerController.playerWidth, PlayerController.playerHeight);
    }

    public static void startLoading() {
        // Sets state 2 and hands the level load to a SplashThread, so the caller returns at once.
        MenuCanvas.loadedFromSave = true;
        gameState = 2;

        SplashThread thread = new SplashThread();
        thread.start();
    }

    public static void pauseGame() {
        // Only acts while playing; keys are cleared so none stays held after resuming. Unless
        // PlayerController.state is 255, it switches to the main menu items and state 111.
        if (gameState == 3) {
            keyLeft = false;
            keyRight = false;
            keyUp = false;
            keyFire = false;
            keyDown = false;
            keySoftLeft = false;
            keySoftRight = false;
            if (PlayerController.state != 255) {
                gameCanvas.ready = true;
                gameCanvas.menuItems = gameCanvas.mainMenuItems;
                gameState = 111;
            }

        }
    }

    public static final void updateGame() {
        // World first, then the player, on each tick in state 3.
        if (gameState == 3) {
            GameWorld.update();
            PlayerController.update();
        }
    }

    public static final void clearGame() {
        // Empties the object list and drops the viewport, grid arrays, grid counts and player
        // animations. tiles and sprites are kept, so the next level reuses them.
        System.gc();

        GameWorld.message = "";
        Projectile.active = false;
        Projectile2.active = false;

        if (GameWorld.objects != null) {
            GameWorld.objects.removeAllElements();
        }

        GameWorld.viewport = null;
        SpatialGrid.triggerCount = 0;
        SpatialGrid.fixedCount = 0;
        SpatialGrid.actorCount = 0;
        SpatialGrid.mobileCount = 0;
        SpatialGrid.nearTriggers = null;
        SpatialGrid.nearFixed = null;
        SpatialGrid.nearMobile = null;
        SpatialGrid.nearActors = null;
        SpatialGrid.cells = null;
        PlayerController.animations = null;

        System.gc();
    }

    public static final void playSound(int index) {
        // Gated by the user's sound setting and played once; exceptions are swallowed, including
        // the one thrown when music was never created.
        if (soundEnabled) {
            try {
                music.play(index, 1);
            } catch (Exception e) {
            }

        }
    }

    public static final void vibrate() {
        // 500 ms vibration, gated by the user's setting.
        if (vibrationEnabled) {
            try {
                MusicPlayer.vibrate(500);
            } catch (Exception e) {
            }

        }
    }

    /**
     * Each label is replaced only when the translator returns an entry; an exception stops all
     * lookups after it.
     */
    public static final void loadTranslations() {
        try {
            Translator translations = new Translator();
            String translated = null;

            // Menu items use their own current text as the lookup key.
            for (int i = 0; i < MenuCanvas.mainMenuItems.length; i++) {
                translated = translations.translate(MenuCanvas.mainMenuItems[i]);
                if (translated != null) {
                    MenuCanvas.mainMenuItems[i] = translated;
                }
            }

            translated = translations.translate("ss");
            if (translated != null) {
                MenuCanvas.mainMenuItems[1] = translated;
            }

            for (int i = 0; i < MenuCanvas.titleMenuItems.length; i++) {
                translated = translations.translate(MenuCanvas.titleMenuItems[i]);
                if (translated != null) {
                    MenuCanvas.titleMenuItems[i] = translated;
                }
            }

            translated = translations.translate("ss");
            if (translated != null) {
                MenuCanvas.levelLabels[0] = translated;
            }

            translated = translations.translate("ss");
            if (translated != null) {
                MenuCanvas.levelLabels[1] = translated;
            }

            translated = translations.translate("ss");
            if (translated != null) {
                MenuCanvas.soundLabels[0] = translated;
            }

            translated = translations.translate("ss");
            if (translated != null) {
                MenuCanvas.soundLabels[1] = translated;
            }

            translated = translations.translate("ss");
            if (translated != null) {
                MenuCanvas.vibrateLabels[0] = translated;
            }

            translated = translations.translate("ss");
            if (translated != null) {
                MenuCanvas.vibrateLabels[1] = translated;
            }

            translated = translations.translate("ss");
            if (translated != null) {
                MenuCanvas.difficultyLabels[0] = translated;
            }

            translated = translations.translate("ss");
            if (translated != null) {
                MenuCanvas.difficultyLabels[1] = translated;
            }

            translated = translations.translate("ss");
            if (translated != null) {
                MenuCanvas.backLabel = translated;
            }

            translated = translations.translate("ss");
            if (translated != null) {
                MenuCanvas.scoreLabel = translated;
            }

            translated = translations.translate("ss");
            if (translated != null) {
                MenuCanvas.continuePrompt = translated;
            }

            translated = translations.translate("ss");
            if (translated != null) {
                MenuCanvas.gameOverLabel = translated;
            }

            translated = translations.translate("ss");
            if (translated != null) {
                MenuCanvas.levelClearLabel = translated;
            }

            // okLabel is looked up by its current text.
            translated = translations.translate(MenuCanvas.okLabel);
            if (translated != null) {
                MenuCanvas.okLabel = translated;
            }

            translated = translations.translate("ss");
            if (translated != null) {
                MenuCanvas.saveLabel = translated;
            }

            translated = translations.translate("ss");
            if (translated != null) {
                MenuCanvas.continueLabel = translated;
            }

            translated = translations.translate("ss");
            if (translated != null) {
                MenuCanvas.exitLabel = translated;
            }

            translated = translations.translate("ss");
            if (translated != null) {
                MenuCanvas.nextPageLabel = translated;
            }

            translated = translations.translate("ss");
            if (translated != null) {
                // A value that is not a number throws NumberFormatException, which the outer catch
                // swallows.
                MenuCanvas.spareCounter = Integer.valueOf(translated).intValue();
            }

            translations = null;
            System.gc();
        } catch (Exception e) {
        }

    }
}
