/*
 * Shows a grid of the weapons priced above zero for the current level, plus a final back slot. The
 * player moves a cursor and buys single units with bonus points while the next level loads on a
 * background thread. The constructor builds the slot-to-weapon map and starts the loader, and
 * paint and keyPressed share the selected slot, that map and the message. Choosing the back slot
 * waits for the loader before posting the start event, so World.loadLevel has returned before play
 * resumes.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//weapon shop screen
public class WeaponShop extends FullCanvas implements Runnable {

  /**
   * Horizontal strip that paint cuts into 13 equal cells, with the last one (index 12) drawn on
   * the back slot. If loading fails it stays null, and paint then draws only the background.
   */
  private Image icons;
  /**
   * Cursor slot, from 0 to unlocked.length, where unlocked.length is the back slot.
   */
  private int selected;
  /**
   * Maps each grid slot to a weapon index in the level's price row, in ascending order.
   */
  private int unlocked[];
  private Thread loader;
  private static final int COLUMNS = 5;
  /**
   * Shown in place of weapon details while the back slot is selected.
   */
  private String message;

  public WeaponShop() {
    String iconFile = "/weaponicons.png";
    //prepare weapon icons
    try {
      icons = Image.createImage(iconFile);
    } catch (IOException e) {
      System.out.println("unable to load weapon icons");
    }

    // Two passes: count first to size the array, then fill it. A row {0, 50, 0, 80} gives unlocked
    // {1, 3} and selected 2, the back slot.
    int count = 0;

    for(int i = 0; i < Fighter.levelPriceTable[World.currentLevel].length; i++)
      if(Fighter.levelPriceTable[World.currentLevel][i] > 0)
        count++;

    selected = count;
    message = GameText.startLabel;

    unlocked = new int[count];
    count = 0;

    for(int i = 0; i < Fighter.levelPriceTable[World.currentLevel].length; i++) {
      if(Fighter.levelPriceTable[World.currentLevel][i] > 0) {
        unlocked[count] = i;
        count++;
      }
    }

    //create loading thread
    loader = new Thread(this);
    // World.loadLevel runs alongside the shop; keyPressed joins this thread before starting play.
    loader.start();
  }

  public void paint(Graphics g) {
    int headerX = 20, headerY = 15;
    int captionX = 10, captionY = 55;
    int priceX = headerX * 4, priceY = captionY;
    int descX = captionX, descY = captionY + 10;
    int infoX = captionX, infoY = captionY + 35;
    int ammoX = infoX, ammoY = infoY + 10;
    int backColor = 0xff0e1b51;
    int pieceColor = 0xff1f54b2;
    int selectedColor = 0xff8696d0;

    Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    g.setFont(font);

    g.setColor(backColor);

    g.fillRect(0, 0, getWidth(), getHeight());

    if(icons != null) {
      int pieceWidth = icons.getWidth() / 13;
      int pieceHeight = icons.getHeight();
      int cursorX = headerX;
      int cursorY = headerX;

      //draw icons
      for(int i = 0; i < unlocked.length + 1; i++) {
        // A new row starts every COLUMNS slots.
        if(i > 0 && i % COLUMNS == 0) {
          cursorX = headerX;
          cursorY += pieceHeight;
        }
        if(selected == i)
          g.setColor(selectedColor);
        else
          g.setColor(pieceColor);

        g.fillRect(cursorX, cursorY, pieceWidth, pieceHeight);

        if(i != unlocked.length) {
          //draw an actual icon
          int clipX = g.getClipX(), clipY = g.getClipY();
          int clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();

          // Clip to the slot and shift the strip left by the weapon index in cells so only that
          // weapon's cell shows; anchor 20 is TOP|LEFT. Restoring the saved clip keeps later
          // drawing from being confined to the slot.
          g.setClip(cursorX, cursorY, pieceWidth, pieceHeight);
          g.translate(cursorX, cursorY);
          g.drawImage(icons, -unlocked[i] * pieceWidth, 0, 20);
          g.translate(-cursorX, -cursorY);
          g.setClip(clipX, clipY, clipWidth, clipHeight);

        } else {
          //draw a 'back to game' icon
          int clipX = g.getClipX(), clipY = g.getClipY();
          int clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
          g.setClip(cursorX, cursorY, pieceWidth, pieceHeight);
          g.translate(cursorX, cursorY);
          g.drawImage(icons, -12 * pieceWidth, 0, 20);
          g.translate(-cursorX, -cursorY);
          g.setClip(clipX, clipY, clipWidth, clipHeight);
        }

        g.setColor(0xffffffff);

        g.drawRect(cursorX, cursorY, pieceWidth, pieceHeight);

        cursorX += pieceWidth;
      }

      // On the back slot unlocked[selected] would be out of range, so details are drawn only for
      // weapon slots.
      if(selected != unlocked.length) {
        //draw weapon name, description, price, and number owned
        g.setColor(0xffffffff);

        //draw info for selected weapon
        g.drawString(GameText.weaponNames[unlocked[selected]], captionX, captionY, 20);
        g.drawString(GameText.weaponDescriptions[unlocked[selected]][0], descX, descY, 20);

        String desc = GameText.weaponDescriptions[unlocked[selected]][1];

        if(desc != null)
          g.drawString(desc, descX, descY + font.getHeight(), 20);

        g.drawString("$" + Fighter.levelPriceTable[World.currentLevel][unlocked[selected]], priceX, priceY, 20);

        Fighter f = World.player;

        // Cash and owned quantity come from the player and are skipped while it is null.
        if(f != null) {
          g.drawString(GameText.cashLabel + " : $" + f.bonusPoints, infoX, infoY, 20);
          g.drawString(GameText.qtyLabel + " : " + f.ammoCounts[unlocked[selected]], ammoX, ammoY, 20);
        }

      } else {
        //draw message
        g.drawString(message, getWidth() / 2, captionY, Graphics.HCENTER | Graphics.TOP);
      }
      g.setColor(0xffffffff);
      g.drawString(GameText.martLabel, getWidth() / 2, headerY, Graphics.HCENTER | Graphics.BOTTOM);
    }
  }

  protected void keyPressed(int keyCode) {
    Fighter f = World.player;

    // Keys do nothing until World.player exists, since purchases change it.
    if(f != null) {
      switch(getGameAction(keyCode)) {
        case FIRE:
          //check purchase
          if(selected >= unlocked.length) {
            try {
              // repaint plus serviceRepaints shows the loading message before join blocks until
              // the loader's loadLevel returns.
              message = GameText.loadingLevelText + (World.currentLevel + 1) + "...";
              repaint();
              serviceRepaints();
              loader.join();
              DogsOfDoom.postEvent(DogsOfDoom.startEvent);
            } catch(InterruptedException e) {
              System.out.println("level loading thread interrupted");
            }
          } else {
            int cost = Fighter.levelPriceTable[World.currentLevel][unlocked[selected]];

            // Nothing happens when cash is short or the supply is already infinite (-1). A
            // purchase adds one unit.
            if(f.bonusPoints >= cost && f.ammoCounts[unlocked[selected]] != Fighter.unlimited) {
              f.ammoCounts[unlocked[selected]]++;
              f.bonusPoints -= cost;
              repaint();
            }
          }
          break;

        case UP:
          // COLUMNS is one row. Going above the top row wraps to the same column of the last row,
          // or the row above it if that cell is past the back slot. With length 7, slot 2 goes to
          // 7 and slot 3 goes to 8, then 3.
          selected -= COLUMNS;
          if(selected < 0) {
            selected += (unlocked.length / COLUMNS + 1) * COLUMNS;
            if(selected > unlocked.length)
              selected -= COLUMNS;
          }
          repaint();
          break;

        // Moves one row down; past the back slot it wraps to the top row in the same column. With
        // length 7, slot 3 goes to 8 and wraps to 3, and slot 6 goes to 11 and wraps to 1.
        case DOWN:
          selected += COLUMNS;
          if(selected > unlocked.length)
            selected %= COLUMNS;
          repaint();
          break;

        // Wraps within the row: stepping into the next row's first column returns to this row's
        // start, and stepping past the back slot returns to the start of the last row. With length
        // 7, slot 4 goes to 0 and slot 7 goes to 5.
        case RIGHT:
          selected++;

          if(selected % COLUMNS == 0)
            selected -= COLUMNS;
          else if(selected > unlocked.length)
            selected += -(selected % COLUMNS);

          repaint();
          break;

        // From the first column it jumps to the row's last column, clamped to the back slot; with
        // length 7, slot 5 goes to 9, then 7.
        case LEFT:
          if(selected % COLUMNS == 0) {
            selected += COLUMNS - 1;
            if(selected > unlocked.length)
              selected = unlocked.length;
          } else {
            selected--;
          }

          repaint();
          break;
      }
    }
  }

  /**
   * Runs on the loader thread and fills World's shared collections while the shop is still
   * painting.
   */
  public void run() {
    World.loadLevel();
  }

}
