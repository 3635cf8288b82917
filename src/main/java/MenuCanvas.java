/*
 * Runs the menus and the non-gameplay screens of a MIDP game on one full-screen Canvas. startLoop
 * starts a thread whose run loop calls PlatformGame.updateGame, repaints, and sleeps toward a 30
 * ms frame. paint then branches on PlatformGame.gameState to draw the splash, main menu, pause
 * menu, settings, help, score, credits and exit screens. Each branch reads and clears the shared
 * key flags that handleKey sets from key events. Selection, redraw and layout state live in static
 * fields shared by paint and the static helpers, and RecordStore records hold the saved game and
 * the settings.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * Nearly all state is static, so paint and the static helpers share it without an instance; only
 * startMillis belongs to the instance.
 */
public class MenuCanvas
  extends Canvas implements Runnable
{
  /**
   * Set by startLoop and cleared by stopLoop after join.
   */
  public static Thread gameThread;
  public static Image menuBackground;
  public static Image menuBar;
  /**
   * Redraw flag. Input handlers set it after a change. The score and help screens repaint their
   * static content only while it is true and then clear it; the settings screen clears it after
   * every draw.
   */
  public static boolean ready = true;
  /**
   * Cursor shared by the main menu (0 to menuItems.length - 1) and the settings screen (0 to 2);
   * screens reset it to 0 when they hand over to each other.
   */
  public static int selected = 0;
  public static Sprite goldIcon;
  public static Sprite silverIcon;
  public static Sprite bombIcon;
  public static Sprite shieldIcon;
  public static Sprite speedIcon;
  public static Sprite rangeIcon;
  public static Sprite bonusIcon;
  public static Image tileImage;
  public static Sprite[] itemSprites = new Sprite[4];
  /**
   * Drawn by moveTowardTarget, which dereferences it, so it must be set before state 1 or states 5
   * and 8 are painted.
   */
  public static AnimatedSprite2 menuSprite;
  /**
   * Current main-menu list. paint compares it by reference with mainMenuItems to choose between
   * the two meanings of indexes 0, 1, 3 and 4, and of the settings rows.
   */
  public static String[] menuItems;

  /**
   * Order matters. paint maps indexes 0 to 6 to new game, load save, the siteUrl request, help,
   * settings, credits and exit. Index 3 also titles the help screen, and the last entry labels its
   * left soft key.
   */
  public static String[] mainMenuItems = { "开始游戏", "继续游戏", "更多游戏", "帮助", "设置", "关于", "退出" };
  /**
   * Indexes 0 to 4 map to resume (state 3), confirm return (112), help (15), settings (5) and
   * credits (108) in the state 111 switch.
   */
  public static String[] pauseMenuItems = { "继续游戏", "主菜单", "帮助", "设置", "关于" };
  public static String[] titleMenuItems = { "继续游戏", "帮助", "设置", "退出" };
  public static String[] levelLabels = { "加载关卡", "关卡：" };
  public static String[] soundLabels = { "声音:开", "声音:关" };
  public static String[] vibrateLabels = { "震动:开", "震动:关" };
  public static String[] difficultyLabels = { "普通模式", "困难模式" };
  public static String backLabel = "返回";
  public static String scoreLabel = "得分";
  public static String okLabel = "确定";
  public static String continuePrompt = "按5键继续";
  public static String gameOverLabel = "游戏结束";
  public static String levelClearLabel = "! 过关 !";
  public static String saveLabel = "保存";
  public static String continueLabel = "继续";
  public static String exitLabel = "退出";
  public static String nextPageLabel = "下一页";
  public static int blinkCounter = 0;
  /**
   * Layout width used for centring and for the menu sprite bounds; some screens fill or place text
   * on a fixed 240 by 320 area instead.
   */
  public static int screenWidth = 176;
  /**
   * Bottom edge for the soft key labels and the menu bar, and the exclusive upper limit for menu
   * sprite target rows.
   */
  public static int softKeyY = 204;
  public static long timestamp = 0L;
  public static int spareCounter = 0;
  static String emptyText = "";
  public static Image logoImage;
  public static Image firstScreenImage;
  public static boolean logoLoaded;
  public static AnimatedSprite gplusAnim;
  /**
   * Set once either soft key is pressed at the splash prompt.
   */
  public static boolean splashDone;
  /**
   * Cleared after the last splash animation finishes; after that, state 109 matches no branch in
   * paint and nothing is drawn for it.
   */
  public static boolean showSplash = true;
  /**
   * Set only on the state 6 path of the score screen, just before startLoading.
   */
  public static boolean loadedFromSave = false;
  /**
   * Set while gameplay (state 3) is painted, and cleared on the main menu and on leaving the
   * completion screen. Help, credits and settings use it to return to the pause menu (111) instead
   * of the main menu (1).
   */
  public static boolean advanced = false;
  /**
   * Taken when the canvas is constructed; the splash prompt appears once 3000 ms have passed since
   * then.
   */
  long startMillis = System.currentTimeMillis();
  static String siteUrl = "http://moregames.example/go";
  public static boolean spareFlag = false;
  public static boolean busy = false;
  /**
   * Reaching 10 while in state 3 switches to the completion screen 113. The main menu, the score
   * screens and state 113 reset it to 0.
   */
  public static int levelCounter = 0;
  /**
   * Cursor into pauseMenuItems, 0 to 4. Only the pause menu branch assigns it, so unlike selected
   * it keeps its value across other screens.
   */
  public static int pauseSelection = 0;
  /**
   * Top of the first credits line. Menu entries into the credits set it to 320, just below the
   * screen.
   */
  public static int creditsY = 0;
  public static int offsetX = 0;
  public static int offsetY = 0;
  public static int targetX = 0;
  public static int targetY;
  /**
   * 0 while the menu sprite walks toward targetX and targetY; 1 when the next call must pick a new
   * target.
   */
  public static int moveState = 1;
  public static String helpText;
  /**
   * Filled by loadHelp. Null entries are blank lines, and lineCount counts those slots too.
   */
  public static String[] helpLines;
  public static int linesPerPage;
  public static int charsPerLine;
  public static int lineCount;
  public static int lineStep;
  public static int listTop;
  public static int listBottom;
  /**
   * First visible help line. It starts at 0 and moves only by whole pages, so it is always a
   * multiple of linesPerPage.
   */
  public static int scrollIndex;
  /**
   * wrapText measures line widths with this font; the credits spacing uses its height, and the
   * confirmation screen draws with it.
   */
  public static final Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  public static final int fontHeight = menuFont.getHeight();

  /**
   * Loads the two menu images. A failed load is swallowed, and any image not loaded stays null for
   * the drawImage calls later. The canvas starts on the main list in full-screen mode.
   */
  public MenuCanvas()
  {
    try
    {
      menuBackground = Image.createImage("/P/res/menu0.png");
      menuBar = Image.createImage("/P/res/menu1.png");
    }
    catch (Exception e)
    {
    }
    menuItems = mainMenuItems;
    setFullScreenMode(true);
  }

  public void startLoop()
  {
    // Cleared before the thread starts; otherwise run would see the old flag and return at once.
    PlatformGame.exiting = false;
    gameThread = new Thread(this);
    gameThread.start();
  }

  /**
   * Signals run to leave its loop, then joins so that no frame is in progress when this returns.
   * exiting is cleared again so a later startLoop works. If join throws, the catch leaves exiting
   * set.
   */
  public void stopLoop()
  {
    try
    {
      PlatformGame.exiting = true;
      gameThread.join();
      gameThread = null;
      PlatformGame.exiting = false;
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Each frame updates the game, repaints, and waits in serviceRepaints until paint has finished,
   * then sleeps for what remains of 30 ms. Example: a frame that took 12 ms sleeps 18 ms; one that
   * took 35 ms gives -5 and does not sleep.
   */
  public void run()
  {
    long frameStart = System.currentTimeMillis();
    long sleepTime = 30L;
    while (!PlatformGame.exiting)
    {
      PlatformGame.updateGame();
      repaint();
      serviceRepaints();
      Thread.yield();
      // keep roughly 30 ms per frame
      sleepTime = 30L - (System.currentTimeMillis() - frameStart);
      if (sleepTime > 0L)
      {
        try
        {
          Thread.sleep(sleepTime);
        }
        catch (InterruptedException e)
        {
        }
      }
      // Taken after the sleep, so the next frame's 30 ms budget starts here.
      frameStart = System.currentTimeMillis();
    }
  }

  /**
   * paint is also the input state machine. Besides drawing, each branch reads the PlatformGame key
   * flags, may change gameState, and clears the flags it acted on, so one press acts once instead
   * of again on the next frame.
   */
  public void paint(Graphics graphics)
  {
    // Stored first because setHighlight and loadHelp draw through PlatformGame.graphics, not
    // through the parameter.
    PlatformGame.graphics = graphics;
    // State -1 only loads images, and no later branch matches -1, so nothing is drawn. logoImage
    // is loaded once, while firstScreenImage is created again on every paint in this state.
    if (PlatformGame.gameState == -1)
      try
      {
        if (logoImage == null)
          logoImage = Image.createImage("/P/res/logo.png");
        firstScreenImage = Image.createImage("/P/res/firstScreen.png");
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    System.out.println(new StringBuffer().append("PlatformGame.GameState=").append(PlatformGame.gameState).toString());
    // The splash runs in three phases: animation 0 for the first 3000 ms, then animation 1 with a
    // soft key prompt, then animation 2 until its draw call returns true.
    if ((PlatformGame.gameState == 109) && (showSplash))
    {
      // Loaded on first use. The exit screen (state 110) draws gplusAnim too and depends on this
      // branch having created it.
      if (gplusAnim == null)
      {
        gplusAnim = loadSprite("/P/res/gplus.bsprite");
        gplusAnim.setClip(0, 0, -1, -1);
        gplusAnim.play();
      }
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      if ((splashDone) && (gplusAnim != null))
      {
        // When the last animation returns true, SplashThread starts and showSplash is cleared, so
        // this branch never runs again.
        if (gplusAnim.draw(graphics, 2, 0, 0, 0, 0, 0, false))
        {
          new SplashThread().start();
          showSplash = false;
        }
      }
      else if (gplusAnim != null)
      {
        long elapsed = System.currentTimeMillis() - startMillis;
        if (elapsed > 3000L)
        {
          gplusAnim.draw(graphics, 1, 0, 0, 0, 0, 0, true);
          // The left soft key turns sound on and plays sound 6 after initMusic; the right one
          // continues without sound. keyFire is cleared on both paths because handleKey sets it
          // while the right soft key is down.
          if (PlatformGame.keySoftLeft)
          {
            PlatformGame.keySoftLeft = false;
            PlatformGame.keyFire = false;
            splashDone = true;
            PlatformGame.initMusic();
            PlatformGame.soundEnabled = true;
            PlatformGame.playSound(6);
          }
          else if (PlatformGame.keySoftRight)
          {
            PlatformGame.keySoftRight = false;
            PlatformGame.keyFire = false;
            splashDone = true;
          }
        }
        else
        {
          gplusAnim.draw(graphics, 0, 0, 0, 0, 0, 0, true);
        }
      }
    }
    else if (PlatformGame.gameState != 0)
    {
      // Main menu. The background, the list and the moving sprite are redrawn every frame.
      // Entering this state resets levelCounter and advanced.
      if (PlatformGame.gameState == 1)
      {
        levelCounter = 0;
        advanced = false;
        graphics.setColor(3630720);
        graphics.fillRect(0, 0, 355, 355);
        graphics.drawImage(menuBackground, screenWidth >> 1, 0, Graphics.HCENTER | Graphics.TOP);
        graphics.drawImage(menuBar, 10, softKeyY, Graphics.LEFT | Graphics.BOTTOM);
        // The item at selected is highlighted. Rows sit 20 px apart from y = 45, so index 6 is at
        // y = 165.
        for (int j = 0; j < menuItems.length; j++)
        {
          if (selected == j) {
            setHighlight(true);
          } else {
            setHighlight(false);
          }
          graphics.drawString(menuItems[j], (screenWidth >> 1) + 40, 45 + 20 * j, Graphics.HCENTER | Graphics.TOP);
        }
        setHighlight(false);
        graphics.drawString(okLabel, screenWidth, softKeyY, Graphics.RIGHT | Graphics.BOTTOM);
        moveTowardTarget();
        if (PlatformGame.keyDown)
        {
          PlatformGame.keyDown = false;
          // Down wraps from the last item to 0, and up wraps from 0 to the last item.
          selected += 1;
          if (selected == menuItems.length) {
            selected = 0;
          }
          ready = true;
        }
        else if (PlatformGame.keyUp)
        {
          PlatformGame.keyUp = false;
          selected -= 1;
          if (selected < 0) {
            selected = menuItems.length - 1;
          }
          ready = true;
        }
        else if (PlatformGame.keyFire)
        {
          PlatformGame.keyFire = false;
          PlatformGame.keySoftRight = false;
          if (selected == 0)
          {
            // Index 0 starts a new game from the main list and resumes play (state 3) from any
            // other list.
            if (menuItems == mainMenuItems)
            {
              PlatformGame.resetLevel();
              PlatformGame.startLoading();
            }
            else
            {
              PlatformGame.gameState = 3;
            }
          }
          else if (selected == 1)
          {
            // Index 1 loads the save on the main list and opens help otherwise. Index 3 below
            // follows the same pattern, with help on the main list and settings otherwise.
            if (menuItems == mainMenuItems)
            {
              loadSave();
            }
            else
            {
              loadHelp();
            }
          }
          else if (selected == 2)
          {
            try
            {
              // Index 2 asks the platform to open siteUrl, then exits whether or not the request
              // succeeded.
              PlatformGame.instance.platformRequest(siteUrl);
            }
            catch (ConnectionNotFoundException e)
            {
              e.printStackTrace();
            }
            PlatformGame.instance.exitGame();
          }
          else if (selected == 3)
          {
            if (menuItems == mainMenuItems)
            {
              loadHelp();
            }
            else
            {
              selected = 0;
              PlatformGame.gameState = 5;
              ready = true;
            }
          }
          // A separate if chain. Every branch above leaves selected below 4 (index 3 may reset it
          // to 0), so at most one action runs per press.
          if (selected == 4) {
            if (menuItems == mainMenuItems) {
              selected = 0;
              PlatformGame.gameState = 5;
              ready = true;
            } else {
              ready = true;
              selected = 0;
              menuItems = mainMenuItems;
            }
          } else if (selected == 5) {
            PlatformGame.gameState = 108;
            creditsY = 320;
          } else if (selected == 6) {
            PlatformGame.gameState = 110;
          }
        }
      }
      else
      {
        if (PlatformGame.gameState != 2) {
          if (PlatformGame.gameState == 3) {
            // Gameplay. Once levelCounter reaches 10, the completion screen (113) takes over and
            // this paint returns before drawing.
            if (levelCounter >= 10)
            {
              PlatformGame.gameState = 113;
              return;
            }
            // Marks that play has started, so menus opened from here return to the pause menu.
            advanced = true;
            GameWorld.render();
            PlayerController.draw();
          }
          else if (PlatformGame.gameState == 4)
          {
            // Level clear screen. The fire key starts the next round through resetLevel().
            graphics.setColor(16711680);
            graphics.drawString(levelClearLabel, getWidth() >> 1, getHeight() >> 1, Graphics.HCENTER | Graphics.BASELINE);
            if (PlatformGame.keyFire)
            {
              PlatformGame.keyFire = false;
              PlatformGame.resetLevel();
            }
          }
          else
          {
            // States 5 and 8 fall through to the settings screen in the final else; every other
            // state is tested in the chain below.
            if ((PlatformGame.gameState != 5) && (PlatformGame.gameState != 8)) {
              // Score summary after a level. State 6 offers save and continue on the soft keys,
              // and state 7 waits for fire. The tallies are drawn only while ready is true, so
              // later frames redraw only the blinking prompt over them.
              if ((PlatformGame.gameState == 6) || (PlatformGame.gameState == 7))
              {
                levelCounter = 0;
                if (ready)
                {
                  PlatformGame.graphics.setColor(2771817);
                  PlatformGame.graphics.fillRect(0, 0, 355, 355);
                  // tileImage is drawn twice side by side along the bottom. It and the seven icons
                  // must be loaded before this state is painted.
                  graphics.drawImage(tileImage, 0, softKeyY, Graphics.LEFT | Graphics.BOTTOM);
                  graphics.drawImage(tileImage, tileImage.getWidth(), softKeyY, Graphics.LEFT | Graphics.BOTTOM);
                  graphics.setColor(16776960);
                  graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                  graphics.drawString(scoreLabel, screenWidth >> 1, 0, Graphics.HCENTER | Graphics.TOP);
                  goldIcon.setPosition(18, 25);
                  goldIcon.paint(graphics);
                  // Each row shows collected against total, for example "x 3/10", read from
                  // PlayerController and GameWorld.
                  graphics.drawString(new StringBuffer().append("x ").append(PlayerController.coinsCollected).append("/").append(GameWorld.coinCount).toString(), 33, 25, Graphics.LEFT | Graphics.TOP);
                  silverIcon.setPosition(17, 48);
                  silverIcon.paint(graphics);
                  graphics.drawString(new StringBuffer().append("x ").append(PlayerController.gemsCollected).append("/").append(GameWorld.gemCount).toString(), 33, 51, Graphics.LEFT | Graphics.TOP);
                  bombIcon.setPosition(15, 75);
                  bombIcon.paint(graphics);
                  graphics.drawString(new StringBuffer().append("x ").append(PlayerController.keysCollected).append("/").append(GameWorld.keyCount).toString(), 33, 76, Graphics.LEFT | Graphics.TOP);
                  shieldIcon.setPosition(15, 105);
                  shieldIcon.paint(graphics);
                  graphics.drawString(new StringBuffer().append("x ").append(PlayerController.potionsCollected).append("/").append(GameWorld.potionCount).toString(), 33, 105, Graphics.LEFT | Graphics.TOP);
                  speedIcon.setPosition(130, 22);
                  speedIcon.paint(graphics);
                  graphics.drawString(new StringBuffer().append("x ").append(PlayerController.walkerHits).append("/").append(GameWorld.walkerCount).toString(), 150, 25, Graphics.LEFT | Graphics.TOP);
                  rangeIcon.setPosition(130, 48);
                  rangeIcon.paint(graphics);
                  graphics.drawString(new StringBuffer().append("x ").append(PlayerController.chaserHits).append("/").append(GameWorld.chaserCount).toString(), 150, 50, Graphics.LEFT | Graphics.TOP);
                  bonusIcon.setPosition(130, 75);
                  bonusIcon.paint(graphics);
                  graphics.drawString(new StringBuffer().append("x ").append(PlayerController.bobberHits).append("/").append(GameWorld.bobberCount).toString(), 150, 77, Graphics.LEFT | Graphics.TOP);
                  ready = false;
                  menuItems = mainMenuItems;
                }
                // Values 1 to 9 are red and 10 to 21 green, and 21 resets to 0. One cycle is
                // therefore 21 frames: 9 red and 12 green.
                blinkCounter += 1;
                if (blinkCounter < 10) {
                  graphics.setColor(16711680);
                } else {
                  graphics.setColor(65280);
                }
                if (blinkCounter > 20) {
                  blinkCounter = 0;
                }
                graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                if (PlatformGame.gameState == 7)
                {
                  graphics.drawString(continuePrompt, screenWidth >> 1, softKeyY - 20, Graphics.HCENTER | Graphics.TOP);
                }
                else
                {
                  graphics.drawString(saveLabel, 0, softKeyY, Graphics.LEFT | Graphics.BOTTOM);
                  graphics.drawString(continueLabel, screenWidth, softKeyY, Graphics.RIGHT | Graphics.BOTTOM);
                }
                // Any of the three keys leaves the screen. In state 6 the left soft key first
                // writes the save record, while fire or the right soft key continues without
                // saving.
                if ((PlatformGame.keySoftLeft) || (PlatformGame.keySoftRight) || (PlatformGame.keyFire))
                {
                  if ((PlatformGame.keySoftLeft) && (PlatformGame.gameState == 6)) {
                    try
                    {
                      // record layout: level, tier, score per tier / 100, player score high, low, state
                      RecordStore store = RecordStore.openRecordStore("save", true);
                      byte[] data = new byte[6];
                      // A new store has no records; addRecord creates record 1 so that
                      // setRecord(1) below can overwrite it.
                      if (store.getNumRecords() == 0) {
                        store.addRecord(data, 0, data.length);
                      }
                      // The byte casts keep only the low 8 bits of level, tier, scorePerTier / 100
                      // and state. scorePerTier is also rounded down to a multiple of 100, so 1250
                      // is stored as 12 and read back as 1200.
                      data[0] = ((byte)PlatformGame.level);
                      data[1] = ((byte)PlayerController.tier);
                      data[2] = ((byte)(PlayerController.scorePerTier / 100));
                      // Only bits 0 to 15 of score are kept. 1000 (0x03E8) is stored as 3 and
                      // 0xE8, and 70000 is read back as 4464.
                      data[3] = ((byte)((PlayerController.score & 0xFF00) >> 8));
                      data[4] = ((byte)(PlayerController.score & 0xFF));
                      data[5] = ((byte)PlayerController.state);
                      store.setRecord(1, data, 0, data.length);
                      store.closeRecordStore();
                      store = null;
                    }
                    catch (Exception e) {}
                  }
                  // Only keyFire is cleared here; the soft key flags keep their value until the
                  // keys are released.
                  PlatformGame.keyFire = false;
                  if (PlatformGame.gameState == 6)
                  {
                    // State 6 marks the load as coming from a save before startLoading; state 7
                    // goes straight to resetLevel.
                    loadedFromSave = true;
                    PlatformGame.startLoading();
                  }
                  else
                  {
                    PlatformGame.resetLevel();
                  }
                }
              }
              else if (PlatformGame.gameState == 15)
              {
                if (ready)
                {
                  graphics.setColor(3630720);
                  graphics.fillRect(0, 0, 355, 355);
                  graphics.drawImage(menuBar, 10, softKeyY, Graphics.LEFT | Graphics.BOTTOM);
                  graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                  graphics.setColor(16777215);
                  graphics.drawLine(0, listTop - 2, screenWidth, listTop - 2);
                  graphics.drawString(mainMenuItems[3], screenWidth >> 1, 2, Graphics.HCENTER | Graphics.TOP);
                  // Draws at most linesPerPage lines starting at scrollIndex. Null entries are
                  // blank lines from loadHelp; they are skipped but keep their row.
                  for (int line = scrollIndex; (line - scrollIndex < linesPerPage) && (line < lineCount); line++) {
                    if (helpLines[line] != null) {
                      graphics.drawString(helpLines[line], 0, listTop + (line - scrollIndex) * lineStep, Graphics.LEFT | Graphics.TOP);
                    }
                  }
                  // scroll bar: one thumb-sized step per page
                  int thumbHeight = (listBottom - listTop) / (lineCount / linesPerPage + 1);
                  graphics.setColor(16777215);
                  // The track spans pages times thumbHeight, which the integer division can leave
                  // a little shorter than the text area. Example: area 169, 25 lines at 9 per page
                  // gives 3 pages, thumbHeight 56 and a track of 168; scrollIndex 18 is page 2,
                  // with the thumb at listTop + 112.
                  graphics.fillRect(screenWidth - 5, listTop, 5, thumbHeight * (lineCount / linesPerPage + 1));
                  int page = scrollIndex / linesPerPage;
                  graphics.setColor(16305497);
                  graphics.fillRect(screenWidth - 4, listTop + page * thumbHeight, 3, thumbHeight);
                  graphics.setColor(16305497);
                  graphics.drawRect(screenWidth - 5, listTop + page * thumbHeight, 4, thumbHeight - 1);
                  graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
                  graphics.drawString(mainMenuItems[(mainMenuItems.length - 1)], 0, softKeyY, Graphics.LEFT | Graphics.BOTTOM);
                  graphics.drawString(nextPageLabel, screenWidth, softKeyY, Graphics.RIGHT | Graphics.BOTTOM);
                  ready = false;
                }
                // Down and the right soft key page forward only when another page starts before
                // lineCount, with no wrap. In this state handleKey does not turn the right soft
                // key into keyFire, so that key only pages.
                if ((PlatformGame.keyDown) || (PlatformGame.keySoftRight))
                {
                  PlatformGame.keyDown = false;
                  PlatformGame.keySoftRight = false;
                  if (scrollIndex + linesPerPage < lineCount)
                  {
                    scrollIndex += linesPerPage;
                    ready = true;
                  }
                }
                else if (PlatformGame.keyUp)
                {
                  // keySoftLeft is cleared together with keyUp, so the same frame cannot also
                  // close the viewer.
                  PlatformGame.keyUp = false;
                  PlatformGame.keySoftLeft = false;
                  if (scrollIndex - linesPerPage >= 0)
                  {
                    scrollIndex -= linesPerPage;
                    ready = true;
                  }
                }
                else if ((PlatformGame.keyFire) || (PlatformGame.keySoftLeft))
                {
                  PlatformGame.keyFire = false;
                  PlatformGame.keySoftLeft = false;
                  selected = 0;
                  if (advanced) {
                    PlatformGame.gameState = 111;
                  } else {
                    PlatformGame.gameState = 1;
                  }
                  ready = true;
                }
              }
              else if (PlatformGame.gameState == 108)
              {
                graphics.setColor(3630720);
                graphics.fillRect(0, 0, 355, 355);
                graphics.drawImage(menuBar, 10, softKeyY, Graphics.LEFT | Graphics.BOTTOM);
                graphics.setColor(16305497);
                setHighlight(false);
                // Only the right soft key leaves this screen; its label sits in the bottom-right
                // corner of the canvas.
                graphics.drawString("返回", getWidth(), getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
                String[] lines = wrapText("神界飞龙传奇|版本1.0.0||版权所有:示例开发工作室||发行商:|示例发行工作室||公司网址:|www.publisher.example||客服电话:|000-00000000||客服邮箱:|support@publisher.example|", '|', 220);
                int lineTotal = lines.length;
                int screenHeight = 320;
                for (int j = 0; j < lines.length; j++) {
                  graphics.drawString(lines[j], 120, creditsY + j * (fontHeight + 1), Graphics.HCENTER | Graphics.TOP);
                }
                // The credits scroll only when they are taller than 320 px. They move up 1 px per
                // frame and restart from the bottom once fully above the top. Shorter credits
                // stand centred on the screen.
                if (fontHeight * lines.length > 320)
                {
                  creditsY -= 1;
                  if (creditsY < -(fontHeight * lines.length + 10)) {
                    creditsY = 320;
                  }
                }
                else creditsY = (screenHeight - lineTotal * (fontHeight + 1)) / 2;
                if (PlatformGame.keySoftRight)
                {
                  PlatformGame.keySoftRight = false;
                  PlatformGame.keyFire = false;
                  selected = 0;
                  if (advanced) {
                    PlatformGame.gameState = 111;
                  } else {
                    PlatformGame.gameState = 1;
                  }
                }
              }
              else if (PlatformGame.gameState == 110)
              {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                gplusAnim.draw(graphics, 3, 0, 0, 0, 0, 0, true);
                if (PlatformGame.keySoftLeft) {
                  try
                  {
                    PlatformGame.instance.platformRequest(siteUrl);
                  }
                  catch (ConnectionNotFoundException e)
                  {
                    e.printStackTrace();
                  }
                  PlatformGame.instance.exitGame();
                } else if (PlatformGame.keySoftRight) {
                  PlatformGame.instance.exitGame();
                }
              }
              else if (PlatformGame.gameState == 111)
              {
                graphics.setColor(3630720);
                graphics.fillRect(0, 0, 355, 355);
                graphics.drawImage(menuBackground, screenWidth >> 1, 0, Graphics.HCENTER | Graphics.TOP);
                graphics.drawImage(menuBar, 10, softKeyY, Graphics.LEFT | Graphics.BOTTOM);
                graphics.setColor(16305497);
                for (int i = 0; i < pauseMenuItems.length; i++)
                {
                  if (pauseSelection == i) {
                    setHighlight(true);
                  } else {
                    setHighlight(false);
                  }
                  graphics.drawString(pauseMenuItems[i], (screenWidth >> 1) + 40, 45 + 20 * i, Graphics.HCENTER | Graphics.TOP);
                }
                if (PlatformGame.keyUp)
                {
                  PlatformGame.keyUp = false;
                  int next;
                  // The post-decrements net out to a single step. From 2, the test reads 2 and
                  // leaves 1, next takes 1 and leaves 0, and the assignment sets 1. From 0 the
                  // test is true and the cursor wraps to 4.
                  if (pauseSelection-- <= 0) {
                    next = pauseMenuItems.length - 1;
                  } else {
                    next = pauseSelection--;
                  }
                  pauseSelection = next;
                }
                else
                {
                  int next;
                  if (PlatformGame.keyDown)
                  {
                    PlatformGame.keyDown = false;
                    // Down uses the same pattern: from 1 the result is 2, and from 4 the test 4 >
                    // 3 is true, so the cursor wraps to 0.
                    if (pauseSelection++ > pauseMenuItems.length - 2) {
                      next = 0;
                    } else {
                      next = pauseSelection++;
                    }
                    pauseSelection = next;
                  }
                  else if (PlatformGame.keyFire)
                  {
                    PlatformGame.keyFire = false;
                    PlatformGame.keySoftRight = false;
                    // Resume goes straight to state 3, while main menu passes through the
                    // confirmation screen 112. For help, state 15 is set both here and inside
                    // loadHelp.
                    switch (pauseSelection)
                    {
                    case 0: 
                      PlatformGame.gameState = 3;
                      break;
                    case 1: 
                      PlatformGame.gameState = 112;
                      break;
                    case 2: 
                      PlatformGame.gameState = 15;
                      loadHelp();
                      break;
                    case 3: 
                      PlatformGame.gameState = 5;
                      break;
                    case 4: 
                      PlatformGame.gameState = 108;
                      creditsY = 320;
                    }
                  }
                }
              }
              else if (PlatformGame.gameState == 112)
              {
                graphics.setFont(menuFont);
                graphics.setColor(3630720);
                graphics.fillRect(0, 0, 355, 355);
                graphics.setColor(16305497);
                graphics.drawString("确定返回主菜单？", 120, 160, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString(okLabel, 0, 320, Graphics.LEFT | Graphics.BOTTOM);
                graphics.drawString(backLabel, 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
                if (PlatformGame.keySoftLeft)
                {
                  PlatformGame.keySoftLeft = false;
                  PlatformGame.gameState = 1;
                }
                else if (PlatformGame.keySoftRight)
                {
                  PlatformGame.keyFire = false;
                  PlatformGame.keySoftRight = false;
                  PlatformGame.gameState = 111;
                }
              }
              else
              {
                // Completion screen, reached from state 3 at levelCounter 10. The left soft key
                // opens the credits and clears advanced, so leaving the credits lands on the main
                // menu.
                if (PlatformGame.gameState == 113)
                {
                  levelCounter = 0;
                  graphics.setColor(3630720);
                  graphics.fillRect(0, 0, 355, 355);
                  graphics.drawImage(menuBar, 10, softKeyY, Graphics.LEFT | Graphics.BOTTOM);
                  graphics.setColor(16305497);
                  graphics.drawString("恭喜通关", 120, 160, Graphics.HCENTER | Graphics.TOP);
                  graphics.drawString(okLabel, 0, 320, Graphics.LEFT | Graphics.BOTTOM);
                  if (PlatformGame.keySoftLeft)
                  {
                    PlatformGame.keySoftLeft = false;
                    PlatformGame.gameState = 108;
                    creditsY = 320;
                    advanced = false;
                  }
                }
              }
            } else {
              // Settings for states 5 and 8. Sound is drawn at y 65. On the main list, difficulty
              // follows at 85 and back at 105; otherwise only back follows, at 85. The row whose
              // index equals selected is highlighted.
              graphics.setColor(3630720);
              graphics.fillRect(0, 0, 355, 355);
              graphics.drawImage(menuBar, 10, softKeyY, Graphics.LEFT | Graphics.BOTTOM);
              if (selected == 0) {
                setHighlight(true);
              } else {
                setHighlight(false);
              }
              String label = PlatformGame.soundEnabled ? soundLabels[0] : soundLabels[1];
              graphics.drawString(label, (screenWidth >> 1) + 40, 65, Graphics.HCENTER | Graphics.TOP);
              if (selected == 1) {
                setHighlight(true);
              } else {
                setHighlight(false);
              }
              if (menuItems == mainMenuItems)
              {
                if (PlatformGame.difficulty == 0) {
                  label = difficultyLabels[0];
                } else if (PlatformGame.difficulty == 1) {
                  label = difficultyLabels[1];
                }
                graphics.drawString(label, (screenWidth >> 1) + 40, 85, Graphics.HCENTER | Graphics.TOP);
                if (selected == 2) {
                  setHighlight(true);
                } else {
                  setHighlight(false);
                }
                graphics.drawString(backLabel, (screenWidth >> 1) + 40, 105, Graphics.HCENTER | Graphics.TOP);
              }
              else
              {
                graphics.drawString(backLabel, (screenWidth >> 1) + 40, 85, Graphics.HCENTER | Graphics.TOP);
              }
              setHighlight(false);
              graphics.drawString(okLabel, screenWidth, softKeyY, Graphics.RIGHT | Graphics.BOTTOM);
              ready = false;
              moveTowardTarget();
              // Both layouts wrap selected over 0 to 2. On the main list index 1 is difficulty and
              // 2 is back; otherwise index 1 is back.
              if (PlatformGame.keyDown)
              {
                PlatformGame.keyDown = false;
                selected += 1;
                if (menuItems == mainMenuItems)
                {
                  if (selected >= 3) {
                    selected = 0;
                  }
                }
                else if (selected >= 3) {
                  selected = 0;
                }
                ready = true;
              }
              else if (PlatformGame.keyUp)
              {
                PlatformGame.keyUp = false;
                selected -= 1;
                if (menuItems == mainMenuItems)
                {
                  if (selected < 0) {
                    selected = 2;
                  }
                }
                else if (selected < 0) {
                  selected = 2;
                }
                ready = true;
              }
              else if (PlatformGame.keyFire)
              {
                PlatformGame.keyFire = false;
                PlatformGame.keySoftRight = false;
                if (selected == 0)
                {
                  PlatformGame.soundEnabled = (!PlatformGame.soundEnabled);
                  ready = true;
                }
                else if (selected == 1)
                {
                  ready = true;
                  if (menuItems == mainMenuItems)
                  {
                    // difficulty cycles 0, 1, 0; no other value is produced here.
                    PlatformGame.difficulty += 1;
                    if (PlatformGame.difficulty > 1) {
                      PlatformGame.difficulty = 0;
                    }
                  }
                  else
                  {
                    selected = 0;
                    if (advanced)
                      PlatformGame.gameState = 111;
                    else {
                      PlatformGame.gameState = 1;
                    }
                  }
                }
                else
                {
                  // Back: state 8 returns to gameplay, and otherwise advanced picks the pause or
                  // main menu. The current settings are then written.
                  if (selected == 2)
                  {
                    selected = 0;
                    if (PlatformGame.gameState == 8) {
                      PlatformGame.gameState = 3;
                    } else if (advanced) {
                      PlatformGame.gameState = 111;
                    } else {
                      PlatformGame.gameState = 1;
                    }
                    ready = true;
                    try
                    {
                      // record layout: sound, vibration, difficulty
                      RecordStore store = RecordStore.openRecordStore("c", true);
                      byte[] settings = new byte[3];
                      if (PlatformGame.soundEnabled) {
                        settings[0] = 1;
                      } else {
                        settings[0] = 0;
                      }
                      if (PlatformGame.vibrationEnabled) {
                        settings[1] = 1;
                      } else {
                        settings[1] = 0;
                      }
                      settings[2] = PlatformGame.difficulty;
                      store.setRecord(1, settings, 0, settings.length);
                      store.closeRecordStore();
                      store = null;
                    }
                    catch (Exception e) {}
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Builds an AnimatedSprite from the raw bytes of a resource. If the read fails, readResource
   * returns null and that null is what load receives.
   */
  static final AnimatedSprite loadSprite(String path)
  {
    AnimatedSprite sprite = new AnimatedSprite();
    sprite.load(readResource(path), 0);
    return sprite;
  }

  /**
   * Reads the whole resource into one array sized by available(), using a single read call.
   * path.getClass() is String, so the absolute path resolves from the root of the application's
   * resources. On any exception the trace is printed and null is returned.
   */
  static byte[] readResource(String path)
  {
    try
    {
      DataInputStream in = new DataInputStream(path.getClass().getResourceAsStream(path));
      byte[] data = new byte[in.available()];
      in.read(data);
      in.close();
      in = null;
      return data;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Moves menuSprite one pixel per axis per frame toward a random target. It picks a new target
   * once it passes the target or leaves the area above the soft key row.
   */
  public static void moveTowardTarget()
  {
    // Both axes move on the same frame, so the path is diagonal until either axis passes its
    // target. That sets moveState to 1, which ends the walk.
    if (moveState == 0)
    {
      if (offsetX < targetX)
      {
        menuSprite.flipped = true;
        offsetX += 1;
        if ((offsetX > screenWidth - menuSprite.getWidth()) || (offsetX > targetX)) {
          moveState = 1;
        }
      }
      else
      {
        menuSprite.flipped = false;
        offsetX -= 1;
        if ((offsetX < 0) || (offsetX < targetX)) {
          moveState = 1;
        }
      }
      if (offsetY < targetY)
      {
        offsetY += 1;
        // These bounds keep the sprite within the screen width and above the soft key row.
        if ((offsetY > softKeyY - menuSprite.getHeight()) || (offsetY > targetY)) {
          moveState = 1;
        }
      }
      else
      {
        offsetY -= 1;
        if ((offsetY < 0) || (offsetY < targetY)) {
          moveState = 1;
        }
      }
    }
    else {
      // pick a new random target on screen
      Random random = new Random();
      // A new Random is seeded from the clock on each pick. Math.abs keeps the targets
      // non-negative: nextInt() = -500 gives -500 % 176 = -148, so targetX = 148. Targets fall in
      // 0 to 175 and 0 to 203.
      random.setSeed(System.currentTimeMillis());
      targetX = Math.abs(random.nextInt() % screenWidth);
      targetY = Math.abs(random.nextInt() % softKeyY);
      moveState = 0;
    }
    // Painted on every call, including a call that only picks a new target and does not move.
    menuSprite.paintAt(offsetX, offsetY);
  }

  /**
   * Presses and releases both go through handleKey, which sets a flag on press and clears it on
   * release; paint may clear it earlier once it has acted.
   */
  public void keyPressed(int keyCode) {
    handleKey(keyCode, true);
  }

  public void keyReleased(int keyCode) {
    handleKey(keyCode, false);
  }

  public void handleKey(int keyCode, boolean press)
  {
    // -6 and -7 are the soft key codes used here: keySoftLeft for the left key, keySoftRight for
    // the right.
    if (keyCode == -6) {
      PlatformGame.keySoftLeft = press;
    }
    
    if (keyCode == -7) {
      PlatformGame.keySoftRight = press;
    }
    
    // A pause request is made on '#' and on every event while keySoftLeft is held, releases
    // included.
    if ((keyCode == KEY_POUND) || (PlatformGame.keySoftLeft)) {
      PlatformGame.pauseGame();
    }
    else if ((PlatformGame.keySoftRight) && (PlatformGame.gameState != 15)) {
      PlatformGame.keyFire = press;
    }
    // Directions and fire accept both the device game action and the digit keys 2, 4, 6, 8 and 5.
    // A key that matches several tests sets each matching flag.
    int gameAction = getGameAction(keyCode);
    if ((gameAction == UP) || (keyCode == KEY_NUM2)) {
      PlatformGame.keyUp = press;
    }
    
    if ((gameAction == LEFT) || (keyCode == KEY_NUM4)) {
      PlatformGame.keyLeft = press;
    }
    
    if ((gameAction == RIGHT) || (keyCode == KEY_NUM6)) {
      PlatformGame.keyRight = press;
    }
    
    if ((gameAction == DOWN) || (keyCode == KEY_NUM8)) {
      PlatformGame.keyDown = press;
    }
    
    if ((gameAction == FIRE) || (keyCode == KEY_NUM5)) {
      PlatformGame.keyFire = press;
    }
  }

  /**
   * Sets colour and font on PlatformGame.graphics, so it only affects drawing while paint() is
   * running. Highlighted text is red and bold.
   */
  public static void setHighlight(boolean highlight)
  {
    if (highlight)
    {
      PlatformGame.graphics.setColor(16711680);
      PlatformGame.graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
    }
    else
    {
      PlatformGame.graphics.setColor(16305497);
      PlatformGame.graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    }
  }

  /**
   * Restores the game written by the state 6 score screen, then starts loading. With no record it
   * calls resetLevel but still reaches startLoading. Any exception, such as a record shorter than
   * six bytes, skips the rest, including startLoading.
   */
  public static void loadSave()
  {
    try
    {
      RecordStore store = RecordStore.openRecordStore("save", true);
      if (store.getNumRecords() == 0) {
        PlatformGame.resetLevel();
      } else {
        byte[] data = store.getRecord(1);
        PlatformGame.level = data[0];
        // Fields are read in the order they were written. Each is a signed byte, so a level or
        // tier stored above 127 reads back negative.
        PlayerController.setTier(data[1]);
        PlayerController.scorePerTier = (data[2] * 100);
        PlayerController.timer = 1;
        PlayerController.state = data[5];
        // bytes are signed, so map them back to 0..255
        int high;
        int low;
        if (data[3] >= 0) {
          high = data[3];
        } else {
          high = data[3] + 256;
        }
        if (data[4] >= 0) {
          low = data[4];
        } else {
          low = data[4] + 256;
        }
        // Example: the bytes 3 and -24 give high 3 and low 232, so score = 3 * 256 + 232 = 1000.
        PlayerController.score = ((high << 8) + low);
      }
      store.closeRecordStore();
      store = null;
      PlatformGame.startLoading();
      System.gc();
    } catch (Exception e) {
    }
  }

  /**
   * Loads the help resource as readUTF chunks joined with '\n', and stops at end of file. It then
   * lays out the lines using the fonts drawn by the help viewer. PlatformGame.graphics must already
   * be set, so this is called from within paint().
   */
  public static void loadHelp() { ready = true;
    PlatformGame.gameState = 15;
    try
    {
      DataInputStream in = new DataInputStream(PlatformGame.instance.getClass().getResourceAsStream("/P/res/help"));
      helpText = emptyText;
      String chunk = emptyText;
      try
      {
        // readUTF never returns null, so the loop ends only through EOFException, the normal end
        // of data. Each chunk gets a trailing newline.
        while ((chunk = in.readUTF()) != null) {
          helpText = new StringBuffer().append(helpText).append(chunk).append("\n").toString();
        }
      }
      catch (EOFException e) {
      }
      in.close();
      in = null;
      chunk = null;
    }
    catch (Exception e)
    {
    }
    PlatformGame.graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
    // The text area ends above the medium soft-key font row and starts below the title row. Lines
    // are spaced by the small font height plus 3.
    listBottom = (softKeyY - PlatformGame.graphics.getFont().getHeight());
    PlatformGame.graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    // Assumes every character is as wide as 'a' in the small font; with a width of 6 this gives
    // (176 - 5) / 6 = 28.
    charsPerLine = ((screenWidth - 5) / PlatformGame.graphics.getFont().charWidth('a'));
    listTop = (PlatformGame.graphics.getFont().getHeight() + 5);
    lineStep = (PlatformGame.graphics.getFont().getHeight() + 3);
    // Example: a small font height of 14 and a medium height of 16 give listBottom 188, listTop
    // 19, lineStep 17 and linesPerPage (188 - 19) / 17 = 9.
    linesPerPage = ((listBottom - listTop) / lineStep);
    scrollIndex = 0;
    // Fixed capacity of 100 lines, blank slots included.
    helpLines = new String[100];
    int lineStart = 0;
    int segmentStart = 0;
    int segmentEnd = 0;
    int lastSpace = 0;
    int lineIndex = 0;
    int pos = 0;
    // split the help text into lines, breaking at newlines or at the last space within charsPerLine
    while (pos < helpText.length())
    {
      // A newline ending an over-long line breaks at the last space if that space lies past
      // lineStart + 1; otherwise it cuts charsPerLine characters. pos then jumps back to the new
      // lineStart, and the pos++ below resumes the scan one character after it.
      if ((helpText.charAt(pos) == '\n') && (pos - lineStart > charsPerLine))
      {
        if (lineStart < lastSpace - 1)
        {
          segmentEnd = lastSpace - 1;
          segmentStart = lineStart;
          lineStart = lastSpace + 1;
        }
        else
        {
          segmentEnd = lineStart + charsPerLine - 1;
          segmentStart = lineStart;
          lineStart += charsPerLine;
        }
        pos = lineStart;
      }
      else if (helpText.charAt(pos) == '\n')
      {
        // A newline right at the line start (an empty line) leaves a blank line by skipping an
        // index, and that null entry is not drawn.
        if (lineStart != pos)
        {
          segmentEnd = pos - 1;
          segmentStart = lineStart;
        }
        else
        {
          lineIndex += 1;
        }
        lineStart = pos + 1;
      }
      else if ((helpText.charAt(pos) == ' ') && (pos - lineStart > charsPerLine))
      {
        if (lineStart < lastSpace - 1)
        {
          segmentEnd = lastSpace - 1;
          segmentStart = lineStart;
          lineStart = lastSpace + 1;
        }
        else
        {
          segmentEnd = lineStart + charsPerLine - 1;
          segmentStart = lineStart;
          lineStart += charsPerLine;
        }
      }
      else if (helpText.charAt(pos) == ' ')
      {
        lastSpace = pos;
      }
      // segmentEnd also acts as the emit flag: any branch that set it stores one line here.
      // Example with charsPerLine 5: "ab cd efg" plus a newline records spaces at 2 and 5. The
      // newline at 9 is more than 5 past lineStart, so "ab cd" is emitted at lastSpace and
      // lineStart becomes 6. The same newline is reached again and emits "efg".
      if (segmentEnd != 0)
      {
        helpLines[lineIndex] = helpText.substring(segmentStart, segmentEnd + 1);
        lineIndex += 1;
        segmentEnd = 0;
      }
      pos++;
    }
    // A last segment with no trailing newline would not be emitted, but every readUTF chunk is
    // followed by one.
    lineCount = lineIndex; }

  public void showNotify()
  {
  }

  /**
   * The platform calls this when the canvas leaves the screen; it requests a pause.
   */
  public void hideNotify() {
    PlatformGame.pauseGame();
  }

  public static String[] wrapText(String text, char separator, int maxWidth)
  {
    // Each separator becomes a line break, so the caller can pass many lines in one string.
    String source = text.replace(separator, '\n');
    Vector lines = new Vector();
    char[] breakChars = { '.', '-', ',', '@', '/', ':' };
    // A non-positive width returns one empty line without scanning.
    if (maxWidth <= 0)
    {
      return new String[] { "" };
    }
    // end is the index where the last line stopped, -1 before the first line. resume marks a line
    // cut inside a word, so the next line starts at end instead of skipping a separator.
    int end = -1;
    int pieces = 0;
    int resume = 0;
    try
    {
      do
      {
        int start;
        if (resume == 0)
        {
          start = end + 1;
        }
        else
        {
          resume = 0;
          start = end;
          end--;
        }
        int lineEnd;
        // Greedy fill: end moves forward a word at a time while start to wordEnd fits in maxWidth
        // pixels of menuFont, stopping at a newline or at the end of the text. A word that does
        // not fit ends the line at the previous word.
        do
        {
          int spaceAt = source.indexOf(" ", end + 1);
          int wordEnd = spaceAt != -1 ? spaceAt : source.length();
          int newlineAt = source.indexOf("\n", end + 1);
          lineEnd = newlineAt != -1 ? newlineAt : source.length();
          if (lineEnd < wordEnd) {
            wordEnd = lineEnd;
          }
          if (menuFont.stringWidth(source.substring(start, wordEnd)) > maxWidth)
          {
            // a single word too wide: cut it, preferably after a punctuation character
            if (end < start)
            {
              int count;
              for (count = 0; (start + count < source.length()) && (menuFont.stringWidth(source.substring(start, start + count)) < maxWidth); count++) {}
              String piece = source.substring(start, start + count - 1);
              for (int back = count - 1; back > 0; back--) {
                for (int c = 0; c < breakChars.length; c++) {
                  if (piece.charAt(back - 1) == breakChars[c])
                  {
                    count = back + 1;
                    back = 0;
                    break;
                  }
                }
              }
              end = start + (count - 1);
              resume = 1;
            }
            break;
          }
          end = wordEnd;
        }
        while ((end != lineEnd) && (end != source.length()));
        if (lines != null) {
          // Example: "a|" with separator '|' gives "a" and then an empty last line, because the
          // loop runs once more after the trailing break. An empty text gives one empty line.
          lines.addElement(source.substring(start, end));
        }
        pieces++;
      }
      while (end < source.length());
    }
    catch (Exception e)
    {
      // Any exception ends wrapping; the lines collected so far are still returned.
      e.printStackTrace();
    }
    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }
}
