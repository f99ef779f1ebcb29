/*
 * Keeps a level as static shared state: cut-down images, path sprites, the player and enemy
 * fighters, the turn target and one random source. reset creates the player at level 0, and
 * loadLevel then builds the current level from per-level tables, so player must exist first and
 * random is usable only after a load. loadLevel only appends to sprites, entities and fighters,
 * and clearWorld empties them along with the registries and level images. Each frame updateWorld
 * ticks fighters and missiles and drawWorld paints back to front, while nextFighter alternates
 * turns between the player and idle enemies.
 */
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//static class containing entities, sprites, and other state
public class World {

  public static final int LEVEL_COUNT = 13;

  /**
   * Width and height of the level area per level, read through getTileWidth and getTileHeight with
   * currentLevel as the row; drawWorld fills and tiles this area.
   */
  private static final int TILE_SIZES[][] = {
    { 256, 128 },
    { 256, 128 },
    { 256, 128 },
    { 256, 128 },

    { 256, 256 },
    { 256, 256 },
    { 256, 256 },
    { 256, 256 },
    { 256, 256 },

    { 256, 256 },
    { 256, 128 },
    { 256, 256 },
    { 256, 256 },
    { 256, 256 }
  };

  /**
   * Width of the strip cut from the background tileset and repeated across the level.
   */
  private static final int STRIP_WIDTH = 30;

  public static Image backgroundStrip;
  public static Image tileset;
  public static Image wrapImage;
  public static Image decalsImage;
  /**
   * Taken from groundWrapColors with the same index as the wrap image, so the two match.
   */
  public static int backgroundColor;
  public static int currentLevel;
  public static Vector sprites = new Vector();
  /**
   * entities holds the player and every enemy, while fighters holds enemies only, in creation
   * order, and drives turns, health lists and the defeat check.
   */
  public static Vector entities = new Vector();
  public static Vector fighters = new Vector();

  /**
   * Fighter whose turn it is; drawWorld paints it last so no other fighter covers it.
   */
  public static Fighter currentTarget;
  public static Fighter player;

  /**
   * Last enemy picked by nextFighter; null makes the next search start at index 0.
   */
  private static Fighter lastTarget;
  private static Random random;
  /**
   * Replaced by a new array on each getFighterHealths call.
   */
  private static int[] fighterHealths;

  /**
   * Drawn in red by drawWorld; set to a phase name when an enumeration throws during a frame.
   */
  public static String status = "";

  /**
   * Uses the generator created in loadLevel, so it needs a load to have run first. Callers reduce
   * the result with % to pick indices.
   */
  public static int nextRandom() {
    return Math.abs(random.nextInt());
  }

  public static int[] getFighterHealths() {
    Enumeration e = fighters.elements();
    // Health of enemies only, in fighters order; the player is not included.
    fighterHealths = new int[fighters.size()];
    int i = 0;
    while(e.hasMoreElements()) {
      Fighter f = (Fighter)e.nextElement();
      fighterHealths[i] = f.getHealth();
      i++;
    }
    return fighterHealths;
  }

  public static void reset() {
    currentLevel = 0;
    // The player constructed here is repositioned and healed by each loadLevel, while its other
    // fields carry over between levels until the next reset.
    player = new Fighter(0, 0, 0);
  }

  public static void loadLevel() {

    // Per-level column of the 20-pixel tile cut from the tileset, indexed by currentLevel.
    final int tilesetColumns[] = { 0, 1, 2, 3, 4, 5, 0, 2, 3, 0, 3, 1, 5, 4 };

    final int stripCount = 5;
    final int tileWidth = 20;
    final int tileHeight = 20;
    final int wrapCount = 6;
    final int wrapWidth = 4;
    final int wrapHeight = 4;
    final int wrapColorCount = 4;

    final int groundWrapColors[] = {
      0xff221300,
      0xff111111,
      0xff5a5a5a,
      0xff0b2807
    };

    final String backgroundSkyFile = "/backgroundsky.png";
    final String backgroundTilesetFile = "/backgroundtileset.png";
    final String tilesetFile = "/tileset.png";
    final String groundWrapFile = "/wrap.png";
    final String decalsFile = "/decals.png";

    final int decalSize = 10;
    final int decalCount = 5;

    //case for individual level properties
    final int enemyCounts[][] = {
      { 1, 0, 0 },
      { 1, 1, 0 },
      { 2, 1, 0 },
      { 2, 2, 0 },
      { 2, 2, 0 },
      { 2, 2, 1 },
      { 2, 1, 0 },
      { 3, 1, 0 },
      { 1, 1, 0 },
      { 4, 1, 0 },
      { 1, 0, 0 },
      { 2, 1, 0 },
      { 2, 2, 0 },
      { 3, 2, 1 }
    };

    // Indexed [level][group] like enemyCounts above, which gives how many enemies of each group
    // appear. Level 0's {1, 0, 0} yields one group-0 enemy with 60 health.
    final int enemyHealths[][] = {
      { 60,  0, 0 },
      { 60, 120, 0 },
      { 60, 120, 0 },
      { 60, 60, 0 },
      { 60, 80, 0 },
      { 60, 60, 120 },
      { 80, 140, 0 },
      { 80, 140, 0 },
      { 120, 140, 0 },
      { 60, 140, 0 },
      { 300, 0, 0 },
      { 120, 240, 0 },
      { 100, 120, 0 },
      { 100, 100, 240 }
    };

    // Indexed [level][group][weapon]; each enemy's ammoCounts becomes one row of it.
    final int enemyAmmo[][][] = {
      {
        //ammo loadout for each enemy type, indexed by weapon
        { -1, -1, 0, 0, 0, 0, 0, 0, 0, -1, 1, 0 },
        { -1, -1, 0, 0, 0, 0, 0, 0, 0, -1, 1, 0 },
        { -1, -1, 0, 0, 0, 0, 0, 0, 0, -1, 1, 0 }
      },
      {
        { -1, -1, 0, 0, 0, 0, 0, 0, 0, -1, 1, 0 },
        { -1, -1, 0, 0, 0, 0, 0, 0, 0, -1, 1, 0 },
        { -1, -1, 0, 0, 0, 0, 0, 0, 0, -1, 1, 0 }
      },
      {
        { -1, -1, 0, 0, 0, 0, 0, 0, 0, -1, 1, 0 },
        { -1, -1, 2, 0, 0, 0, 0, 0, 0, -1, 1, 0 },
        { -1, -1, 0, 0, 0, 0, 0, 0, 0, -1, 1, 0 }
      },

      {
        { -1, -1, 0, 0, 0, 0, 0, 0, 0, -1, 1, 0 },
        { -1, -1, 0, 0, 0, 0, 0, 1, 0, -1, 1, 0 },
        { -1, -1, 0, 0, 0, 0, 0, 0, 0, -1, 1, 0 }
      },
      {
        { -1, -1, 0, 0, 0, 0, 0, 0, 0, -1, 1, 0 },
        { -1, -1, 0, 0, 0, 0, 0, 1, 0, -1, 1, 0 },
        { -1, -1, 0, 0, 0, 0, 0, 0, 0, -1, 1, 0 }
      },
      {
        { -1, -1, 0, 0, 0, 0, 0, 0, 0, -1, 1, 0 },
        { -1, -1, 0, 3, 0, 0, 2, 0, 0, -1, 1, 0 },
        { -1, -1, 1, 0, 0, 0, 0, 1, 1, -1, 1, 0 }
      },

      {
        { -1, -1, 0, 2, 0, 0, 0, 0, 0, -1, 1, 0 },
        { -1, -1, 0, 0, 2, 0, 0, 1, 1, -1, 1, 0 },
        { -1, -1, 0, 0, 0, 0, 0, 0, 0, -1, 1, 0 }
      },
      {
        { -1, -1, 0, 1, 0, 0, 0, 1, 0, -1, 1, 0 },
        { -1, -1, 0, 0, 2, 0, 0, 1, 1, -1, 1, 0 },
        { -1, -1, 0, 0, 0, 0, 0, 0, 0, -1, 1, 0 }
      },

      {
        { -1, -1, 0, 2, 2, 0, 0, 1, 0, -1, 1, 0 },
        { -1, -1, 2, 0, 0, 0, 0, 1, 1, -1, 1, 0 },
        { -1, -1, 0, 0, 0, 0, 0, 0, 0, -1, 1, 0 }
      },

      {
        { -1, -1, 0, 0, 0, 0, 1, 0, 0, -1, 1, 0 },
        { -1, -1, 0, 0, 0, 1, 0, 1, 1, -1, 1, 0 },
        { -1, -1, 0, 0, 0, 0, 0, 0, 0, -1, 1, 0 }
      },
      {
        { -1, -1, 0, 0, 2, 2, 0, 0, 1, -1, 1, 0 },
        { -1, -1, 0, 0, 0, 0, 0, 0, 0, -1, 1, 0 },
        { -1, -1, 0, 0, 0, 0, 0, 0, 0, -1, 1, 0 }
      },
      {
        { -1, -1, 0, 0, 0, 0, 2, 1, 0, -1, 1, 0 },
        { -1, -1, 2, 0, 2, 0, 0, 0, 1, -1, 1, 0 },
        { -1, -1, 0, 0, 0, 0, 0, 0, 0, -1, 1, 0 }
      },
      {
        { -1, -1, 2, 0, 0, 0, 2, 0, 0, -1, 1, 0 },
        { -1, -1, 0, 0, 2, 0, 0, 1, 0, -1, 1, 0 },
        { -1, -1, 2, 0, 0, 0, 3, 0, 1, -1, 1, 0 }
      },
      {
        { -1, -1, 0, 1, 0, 0, 2, 0, 0, -1, 1, 0 },
        { -1, -1, 0, 0, 2, 0, 2, 1, 0, -1, 1, 0 },
        { -1, -1, 3, 0, 2, 0, 0, 0, 1, -1, 1, 0 }
      }
    };

    // Per level, one row per path: the first five values are the first five JaggedPath arguments
    // and the sixth is the eighth, with the constants 3, 1 after each group. Levels have from 1 to
    // 11 rows.
    final int paths[][][] = {
      {
        { 0, 128, 256, 128, 50, 0 }
      },
      {
        { 0, 128, 256, 128, 60, 0 }
      },
      {
        { 0, 128, 100, 128, 50, 0 },
        { 130, 128, 210, 128, 80, 0 },
        { 220, 128, 256, 128, 30, 0 }
      },
      {
        { 40, 128, 150, 128, 20, 0 },
        { 100, 0, 235, 0, 0, 30 },
        { 160, 90, 240, 120, 20, 30 },
        { 10, 60, 150, 40, 10, 30 }
      },
      {
        { 10, 256, 90, 256, 30, 0 },
        { 40, 0, 200, 0, 0, 60 },
        { 110, 256, 200, 256, 40, 0 }
      },

      {
        { 100, 256, 160, 256, 20, 0 },
        { 10, 20, 30, 20, 0, 20 },
        { 140, 30, 170, 30, 20, 0 },
        { 10, 150, 30, 150, 20, 0 },
        { 20, 210, 50, 210, 20, 0 },
        { 30, 100, 60, 100, 0, 20 },
        { 60, 50, 100, 50, 0, 20 },
        { 220, 170, 250, 170, 0, 20 },
        { 100, 100, 200, 100, 10, 40 },
        { 60, 180, 180, 180, 40, 10 },
        { 230, 40, 250, 40, 20, 0 }
      },
      {
        { 0, 256, 150, 256, 40, 0 },
        { 30, 0, 200, 0, 0, 30 },
        { 50, 70, 120, 70, 10, 30 },
        { 20, 180, 90, 180, 30, 10 },
        { 190, 230, 240, 230, 0, 30 },
        { 110, 150, 230, 150, 40, 10 }
      },
      {
        { 10, 256, 240, 256, 20, 0 },
        { 110, 30, 210, 30, 0, 30 },
        { 10, 50, 90, 50, 0, 30 },
        { 40, 180, 90, 180, 30, 0 },
        { 150, 200, 240, 200, 30, 10 },
        { 150, 100, 230, 100, 10, 40 }
      },
      {
        { 5, 256, 80, 256, 40, 0 },
        { 130, 256, 200, 256, 80, 0 },
        { 220, 256, 256, 256, 40, 0 }
      },
      {
        { 60, 256, 180, 256, 30, 0 },
        { 20, 40, 60, 40, 0, 30 },
        { 160, 60, 240, 60, 30, 10 },
        { 100, 150, 220, 150, 10, 40 },
        { 200, 110, 240, 110, 20, 0 },
        { 40, 110, 80, 110, 0, 20 },
        { 100, 40, 140, 40, 20, 0 },
        { 10, 190, 40, 190, 0, 20 }
      },
      {
        { 20, 128, 60, 128, 20, 0 },
        { 120, 128, 160, 128, 20, 0 },
        { 190, 128, 240, 128, 20, 0 },
        { 10, 70, 50, 70, 0, 20 },
        { 90, 80, 140, 80, 0, 20 },
        { 150, 90, 190, 90, 0, 20 },
        { 210, 70, 250, 70, 0, 20 },
        { 70, 50, 110, 50, 0, 20 },
        { 170, 40, 220, 40, 0, 20 },
        { 10, 20, 50, 20, 0, 20 },
        { 80, 30, 140, 30, 0, 20 }
      },
      {
        { 0, 256, 200, 256, 30, 0 },
        { 140, 60, 250, 60, 0, 40 },
        { 10, 40, 90, 40, 0, 30 },
        { 30, 180, 150, 180, 30, 0 },
        { 150, 150, 240, 150, 30, 10 },
        { 180, 200, 230, 200, 10, 40 }
      },
      {
        { 160, 256, 240, 256, 20, 0 },
        { 10, 230, 70, 230, 20, 10 },
        { 120, 180, 220, 180, 30, 10 },
        { 200, 50, 256, 50, 30, 10 },
        { 30, 120, 150, 120, 10, 30 },
        { 0, 60, 130, 60, 40, 10 },
        { 210, 110, 250, 110, 0, 20 },
        { 100, 210, 130, 210, 0, 20 }
      },
      {
        { 0, 128, 90, 128, 30, 10 },
        { 110, 256, 180, 256, 40, 0 },
        { 150, 180, 200, 180, 30, 10 },
        { 180, 20, 240, 20, 20, 10 },
        { 0, 20, 50, 20, 0, 40 },
        { 50, 200, 90, 200, 40, 0 },
        { 200, 140, 240, 140, 30, 0 },
        { 130, 70, 200, 70, 20, 10 }
      }
    };

    // Out parameter filled by pointAtDistance: focus[0] is x and focus[1] is y.
    final int focus[] = { 0, 0 };

    // The seed is printed, and seeding Random with the same value repeats every random choice of
    // the level.
    long seed = System.currentTimeMillis();
    System.out.println(seed);

    int index;

    random = new Random(seed);

    try {
      //load background tileset
      Image buffer = Image.createImage(backgroundTilesetFile);
      backgroundStrip = DirectUtils.createImage(STRIP_WIDTH, buffer.getHeight(), 0);
      Graphics g = backgroundStrip.getGraphics();
      // Shifting left by STRIP_WIDTH times a random k in 0..4 makes only columns k*30 to k*30+29
      // of the sheet land in the 30-pixel image; k = 2 gives offset -60.
      g.translate(-STRIP_WIDTH * (nextRandom() % stripCount), 0);
      g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
      buffer = null;

      buffer = Image.createImage(tilesetFile);

      tileset = DirectUtils.createImage(tileWidth, tileHeight, 0);

      g = tileset.getGraphics();
      // Same cut for a single 20x20 tile: level 3 uses column 3, at offset -60.
      g.translate(-tileWidth * tilesetColumns[currentLevel], 0);
      g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);

      buffer = null;

      // This one index picks both the 4x4 wrap cell and backgroundColor, keeping them paired.
      index = nextRandom() % wrapColorCount;

      buffer = Image.createImage(groundWrapFile);
      wrapImage = DirectUtils.createImage(wrapWidth, wrapHeight, 0);
      g = wrapImage.getGraphics();
      g.translate(-wrapWidth * index, 0);

      g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
      buffer = null;

      backgroundColor = groundWrapColors[index];

      for(int i = 0; i < paths[currentLevel].length; i++)
        sprites.addElement(new JaggedPath(
          paths[currentLevel][i][0],
          paths[currentLevel][i][1],
          paths[currentLevel][i][2],
          paths[currentLevel][i][3],
          paths[currentLevel][i][4],
          3,
          1,
          paths[currentLevel][i][5],
          3,
          1
        ));

      //pick a random point on a path for the player
      do {
        // Picks a random path and distance until the point's y is at least 10. Both path count and
        // length are % divisors, so the level needs at least one path of positive length.
        JaggedPath path = (JaggedPath)sprites.elementAt(nextRandom() % sprites.size());

        int d = nextRandom() % path.totalLength();
        path.pointAtDistance(d, focus);
      } while(focus[1] < 10);

      player.setPosX(focus[0]);
      player.setPosY(focus[1]);
      // Only health, armor and poison are reset; ammo counts and bonus points stay as left by the
      // shop.
      player.setHealth(player.maxHealth);
      player.armor = 0;
      player.poisonDamage = 0;

      //add fighter to repository
      entities.addElement(player);
      // The player goes into entities but not fighters, so it never counts in allFightersDefeated
      // or getFighterHealths.
      ActorRegistry.addActor(player);

      GameCanvas.setFocusActor(player);
      currentTarget = player;
      // The player holds the first turn, and a null lastTarget makes nextFighter start at enemy
      // index 0.
      lastTarget = null;

      //add enemy fighters
      for(int i = 0; i < enemyCounts[currentLevel].length; i++)
    for(int j = 0; j < enemyCounts[currentLevel][i]; j++) {
      // Same placement rule as for the player.
      do {
        int c = nextRandom() % sprites.size();
        JaggedPath path = (JaggedPath)sprites.elementAt(c);

        int d = nextRandom() % path.totalLength();
        path.pointAtDistance(d, focus);
      } while(focus[1] < 10);

      Fighter f = new Fighter(focus[0], focus[1], 1);
      f.maxHealth = enemyHealths[currentLevel][i];
      f.setHealth(enemyHealths[currentLevel][i]);
      // The row is assigned by reference, so enemies of the same group share one ammo array; the
      // tables are rebuilt on every loadLevel call.
      f.ammoCounts = enemyAmmo[currentLevel][i];
      entities.addElement(f);
      fighters.addElement(f);
      ActorRegistry.addActor(f);
    }

      index = nextRandom() % decalCount;

      buffer = Image.createImage(decalsFile);
      // The decal sheet is split into decalCount bands of decalSize cells each, and width is one
      // cell. A 500-pixel sheet gives width 10 and bands 100 wide, and index 2 draws from offset
      // -200.
      int width = buffer.getWidth() / (decalCount * decalSize);
      decalsImage = DirectUtils.createImage(width * decalSize, buffer.getHeight(), 0);
      g = decalsImage.getGraphics();
      g.drawImage(buffer, -index * width * decalSize, 0, Graphics.TOP | Graphics.LEFT);

      buffer = null;

      //add decals to world
      Enumeration e = sprites.elements();

      while(e.hasMoreElements()) {
        JaggedPath path = (JaggedPath)e.nextElement();
        int length = path.totalLength();
        // Each path gets fewer than length / decalSize decals at random distances, so length 120
        // gives 0 to 11, and each decal gets a cell index from 0 to 9.
        int c = nextRandom() % (length / decalSize);

        for(int i = 0; i < c; i++) {
          path.pointAtDistance(nextRandom() % length, focus);
          index = nextRandom() % decalSize;
          ActorRegistry.addActor(new Decal(index, focus[0], focus[1]));
        }

      }

    } catch(IOException e) {
      // Steps completed before the failing image load stay in effect, and the rest of the level is
      // not built.
      System.out.println("unable to load images");
    }
  }

  /**
   * player, currentLevel and backgroundStrip are left as they are, so the same player carries into
   * the next loadLevel.
   */
  public static void clearWorld() {
    sprites.removeAllElements();
    entities.removeAllElements();
    fighters.removeAllElements();
    Decal.registry.removeAllElements();
    Missile.projectiles.removeAllElements();

    ActorRegistry.clearActors();

    Explosion.clearAll();

    currentTarget = null;
    lastTarget = null;

    tileset = null;
    wrapImage = null;
    decalsImage = null;

    GameCanvas.setFocusActor((Movable)null);
  }

  public static int getTileWidth() {
    return TILE_SIZES[currentLevel][0];
  }

  public static int getTileHeight() {
    return TILE_SIZES[currentLevel][1];
  }

  /**
   * Toggles between the player and the next idle enemy after the last one targeted. indexOf(null)
   * is -1, so the first pick is index 0. With no idle enemy, the player keeps the turn.
   */
  public static Fighter nextFighter() {
    if(currentTarget == player && !fighters.isEmpty()) {
      int tries = fighters.size();
      do {
        // Bounded to one pass: with 3 enemies and lastTarget at index 1, it tests indices 2, 0,
        // then 1.
        int index = (fighters.indexOf(lastTarget) + 1) % fighters.size();

        lastTarget = (Fighter)fighters.elementAt(index);
        currentTarget = lastTarget;

      } while(!currentTarget.isIdle() && --tries > 0);

      if(!currentTarget.isIdle()) currentTarget = player;

    } else {
      currentTarget = player;
    }

    return currentTarget;
  }

  public static void drawWorld(Graphics g) {
    Fighter f = player;

    // The level area is cleared to a fixed color first, then layers are painted back to front.
    g.setColor(0xff8696d0);
    g.fillRect(0, 0, getTileWidth(), getTileHeight());

    //paint background strips
    if(backgroundStrip != null) {
      // Strips are tiled every 30 pixels with their bottom on the area's bottom edge; width 256
      // draws 9 strips at x 0 to 240.
      for(int i = 0; i < getTileWidth(); i += STRIP_WIDTH) {
        g.drawImage(backgroundStrip, i, getTileHeight(), Graphics.BOTTOM | Graphics.LEFT);
      }
    }

    Enumeration e = sprites.elements();

    //paint paths
    while(e.hasMoreElements()) {
      JaggedPath path = (JaggedPath)e.nextElement();
      path.draw(g);
    }

    e = Decal.registry.elements();

    while(e.hasMoreElements()) {
      Decal p = (Decal)e.nextElement();
      p.draw(g);
    }

    //paint fighters except the current target and the player
    e = entities.elements();

    while(e.hasMoreElements()) {
      f = (Fighter)e.nextElement();
      // Player and target are skipped here and painted afterwards, so the target ends up on top.
      if(f != currentTarget && f != player)
        f.render(g);
    }

    //paint protagonist
    if(player != null)
      player.render(g);

    //paint targeted fighter to avoid occlusion by other fighters
    if(currentTarget != player && currentTarget != null)
      currentTarget.render(g);

    //paint projectiles
    try {
      // If the enumeration throws, only status is set and the rest of this frame's missiles are
      // not drawn.
      e = Missile.projectiles.elements();

      while(e.hasMoreElements()) {
        ((Missile)e.nextElement()).draw(g);
      }
    } catch (NoSuchElementException ex) {
      status = "paint";
    }

    Explosion.drawAll(g);

    g.setColor(0xffff0000);
    g.drawString(status, 0, 50, Graphics.LEFT | Graphics.TOP);
  }

  /**
   * Ticks every fighter, player included, before every missile, all with the same time.
   */
  public static void updateWorld(long time) {
    //update fighters
    Enumeration e = entities.elements();

    while(e.hasMoreElements()) {
      ((Fighter)e.nextElement()).tick(time);
    }

    try {
      //update projectiles
      Enumeration f = Missile.projectiles.elements();

      while(f.hasMoreElements()) {
        Missile p = (Missile)f.nextElement();
        p.tick(time);
      }
    } catch (NoSuchElementException ex) {
      status = "process projectiles";
    }
  }

  /**
   * Checks enemies only; an empty fighters list counts as all defeated.
   */
  public static boolean allFightersDefeated() {
    Enumeration e = fighters.elements();

    while(e.hasMoreElements()) {
      if(!((Fighter)e.nextElement()).isDead())
        return false;
    }

    return true;
  }

}
