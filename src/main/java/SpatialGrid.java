/*
 * Splits the world into a grid of cells, each holding three lists, and gathers the objects in a
 * 2x2 block of cells into fixed arrays that GameWorld updates and draws. initGrid builds the grid,
 * and insert files an object into every cell it overlaps. setPosition sets the current cell and
 * the offset within it. The scroll methods move that offset and refresh the near arrays only when
 * it crosses into another cell.
 */
import java.util.Vector;

public class SpatialGrid {
    public static int gridCols, gridRows;
    public static int cellCol, cellRow, offsetX, offsetY; // current visible cell and sub-cell offset

    // cells[col][row][category] — category: 0=bursts, 1=actors, 2=triggers
    public static Vector[][][] cells;

    public static Burst[] nearMobile, nearFixed;    // draw pass objects
    public static GameObject[] nearActors;
    public static Effect[] nearTriggers;
    public static int actorCount, mobileCount, fixedCount, triggerCount;
    public static int frameStamp;  // matched against each object's gridStamp for deduplication

    public static void initGrid() {
        System.gc();
        // Each near array holds 50 entries, so the four scanned cells may hold at most 50 distinct
        // objects of each kind.
        nearMobile = new Burst[50];
        nearActors = new GameObject[50];
        nearTriggers = new Effect[50];
        nearFixed = new Burst[50];
        // Integer division plus one covers a partial last column: maxCameraX 1000 with screenWidth
        // 240 gives 4 + 1 = 5.
        gridCols = GameWorld.maxCameraX / MenuCanvas.screenWidth + 1;
        gridRows = GameWorld.groundY / MenuCanvas.softKeyY + 1;
        cells = new Vector[gridCols][gridRows][3];
        System.gc();
        for (int c = 0; c < gridCols; c++) {
            for (int r = 0; r < gridRows; r++) {
                cells[c][r][0] = new Vector(0);
                cells[c][r][1] = new Vector(0);
                cells[c][r][2] = new Vector(0);
            }
        }
        System.gc();
    }

    /**
     * Scans every cell and adds obj to each one its rectangle meets, so a large object is listed
     * in several cells; layer must be 0 to 2.
     */
    public static void insert(int x, int y, int w, int h, int layer, Object obj) {
        Rect bounds = new Rect(x, y, w, h);
        Rect cell = new Rect();
        for (int c = 0; c < gridCols; c++) {
            for (int r = 0; r < gridRows; r++) {
                cell.setBounds(c * GameWorld.viewWidth, r * GameWorld.viewHeight, GameWorld.viewWidth, GameWorld.viewHeight);
                if (Collision.intersects(cell, bounds)) {
                    cells[c][r][layer].addElement(obj);
                }
            }
        }
    }

    public static void setPosition(int x, int y) {
        // Example with viewWidth 240: x 500 gives cellCol 2 and offsetX 20.
        cellCol = x / GameWorld.viewWidth;
        cellRow = y / GameWorld.viewHeight;
        offsetX = x - cellCol * GameWorld.viewWidth;
        offsetY = y - cellRow * GameWorld.viewHeight;
        refreshNearby();
    }

    public static void scrollLeft(int n) {
        offsetX -= n;
        // Wraps at most once per call, so n must be smaller than viewWidth. Example with viewWidth
        // 240: offsetX 2 minus 3 gives -1, which becomes 239 in the previous column.
        if (offsetX < 0) { offsetX += GameWorld.viewWidth; cellCol--; refreshNearby(); }
    }
    public static void scrollRight(int n) {
        offsetX += n;
        if (offsetX > GameWorld.viewWidth) { offsetX -= GameWorld.viewWidth; cellCol++; refreshNearby(); }
    }
    public static void scrollUp(int n) {
        offsetY -= n;
        if (offsetY < 0) { offsetY += GameWorld.viewHeight; cellRow--; refreshNearby(); }
    }
    public static void scrollDown(int n) {
        offsetY += n;
        if (offsetY > GameWorld.viewHeight) { offsetY -= GameWorld.viewHeight; cellRow++; refreshNearby(); }
    }

    public static void refreshNearby() {
        // The counts reset but the arrays are not cleared; callers loop only up to each count, so
        // older entries beyond it are ignored.
        triggerCount = fixedCount = actorCount = mobileCount = 0;
        // Bumping the stamp makes every stored gridStamp stale, so an object listed in several of
        // the four cells is gathered only once.
        frameStamp++;
        // Scans the current cell and the cells to its right and below it, skipping any outside the
        // grid, since cellCol and cellRow can go below 0 after scrolling.
        for (int c = 0; c < 2; c++) {
            int gc = cellCol + c;
            if (gc >= gridCols || gc < 0) continue;
            Vector[][] row = cells[gc];
            for (int r = 0; r < 2; r++) {
                int gr = cellRow + r;
                if (gr >= gridRows || gr < 0) continue;
                Vector mob = row[gr][0];
                Vector act = row[gr][1];
                Vector fix = row[gr][2];
                for (int i = 0; i < mob.size(); i++) {
                    Burst b = (Burst)mob.elementAt(i);
                    if (b.gridStamp != frameStamp) {
                        // kind 2 goes to nearFixed, everything else to nearMobile
                        if (b.kind == 2) nearFixed[fixedCount++] = b;
                        else nearMobile[mobileCount++] = b;
                        b.gridStamp = frameStamp;
                    }
                }
                for (int i = 0; i < act.size(); i++) {
                    GameObject actor = (GameObject)act.elementAt(i);
                    if (actor.gridStamp != frameStamp) {
                        nearActors[actorCount++] = actor;
                        actor.gridStamp = frameStamp;
                    }
                }
                for (int i = 0; i < fix.size(); i++) {
                    Effect effect = (Effect)fix.elementAt(i);
                    if (effect.gridStamp != frameStamp) {
                        nearTriggers[triggerCount++] = effect;
                        effect.gridStamp = frameStamp;
                    }
                }
            }
        }
    }
}
