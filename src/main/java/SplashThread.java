import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runs one load step off the UI thread: the first start loads resources only, each later start
 * clears the game and builds the level numbered by the incremented level.
 */
public class SplashThread extends Thread
{
    /**
     * Static, so it stays false for every later SplashThread instance.
     */
    public static boolean firstRun = true;
    
    public void run()
    {
        // The first start only loads resources; later starts prepare the next level
        if (firstRun)
        {
            PlatformGame.loadResources();
            firstRun = false;
            return;
        }
        
        PlatformGame.clearGame();
        PlatformGame.playSound(0);
        
        MenuCanvas.ready = true;
        // Incremented before the label and LevelLoader use it, so the shown number and the loaded
        // level are the new one.
        PlatformGame.level++;
        
        PlatformGame.graphics.setColor(0x2A4B69);
        PlatformGame.graphics.fillRect(0, 0, 355, 355);
        PlatformGame.graphics.drawImage(MenuCanvas.tileImage, 0, MenuCanvas.softKeyY, Graphics.BOTTOM|Graphics.LEFT);
        PlatformGame.graphics.drawImage(MenuCanvas.tileImage, MenuCanvas.tileImage.getWidth(), MenuCanvas.softKeyY, Graphics.BOTTOM|Graphics.LEFT);
        
        PlatformGame.graphics.setColor(0xF7C84B);
        PlatformGame.graphics.drawString(MenuCanvas.levelLabels[0], MenuCanvas.screenWidth >> 1, 20, Graphics.TOP|Graphics.HCENTER);
        
        PlatformGame.graphics.setColor(0xF7C84B);
        PlatformGame.graphics.setFont(MenuCanvas.menuFont);
        PlatformGame.graphics.drawString(MenuCanvas.levelLabels[1]+PlatformGame.level, MenuCanvas.screenWidth >> 1, 40, Graphics.TOP|Graphics.HCENTER);
        
        PlatformGame.gameCanvas.repaint();
        System.gc();
        
        new LevelLoader(PlatformGame.level);
        
        // Replaces the object list so nothing from the cleared level remains.
        GameWorld.objects = new Vector(5);
        
        SpatialGrid.setPosition(GameWorld.targetX, GameWorld.targetY);
        
        System.gc();
        
        // A loaded save selects state 3 instead of 1.
        if (MenuCanvas.loadedFromSave) PlatformGame.gameState = 3;
        else PlatformGame.gameState = 1;
        System.gc();
    }
}
