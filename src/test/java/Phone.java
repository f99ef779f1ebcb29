import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/**
 * The phone the tests play on: MicroEmulator's Headless host running the real MIDlet in this JVM,
 * a player's keys on its screens, and what its screen shows.
 */
public class Phone {

	public interface Condition {
		boolean met();
	}

	private static DogsOfDoom midlet;

	// The state the game opens on.
	private static State menuState;

	public static synchronized DogsOfDoom midlet() {
		if (midlet == null) {
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "DogsOfDoom" });
			midlet = (DogsOfDoom) MIDletBridge.getCurrentMIDlet();
			menuState = DogsOfDoom.getCurrentState();
		}
		return midlet;
	}

	public static Displayable screen() {
		return Display.getDisplay(midlet()).getCurrent();
	}

	public static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Polls until the condition holds, failing after the given seconds. */
	public static void waitFor(String what, int seconds, Condition condition) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.met()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			pause(10);
		}
	}

	public static void waitFor(String what, Condition condition) {
		waitFor(what, 10, condition);
	}

	/** Waits until the phone shows a screen of the given class, and returns it. */
	public static Displayable showing(final Class screenClass) {
		waitFor(screenClass.getName(), new Condition() {
			public boolean met() { return screenClass.isInstance(screen()); }
		});
		return screen();
	}

	/** The game's key presses: a game action such as Canvas.FIRE, or a key such as Canvas.KEY_NUM0. */
	public static int code(Canvas c, int key) {
		return key > 0 && key <= Canvas.GAME_D ? c.getKeyCode(key) : key;
	}

	public static void press(GameCanvas c, int key) {
		c.keyPressed(code(c, key));
	}

	public static void release(GameCanvas c, int key) {
		c.keyReleased(code(c, key));
	}

	public static void tap(GameCanvas c, int key) {
		press(c, key);
		release(c, key);
	}

	public static void press(WeaponShop shop, int key) {
		shop.keyPressed(code(shop, key));
	}

	/** A key release that answers the message the game holds for, if it shows one. */
	public static void dismissMessage() {
		Displayable d = screen();
		if (d instanceof GameCanvas && ((GameCanvas) d).isMessageState()) ((GameCanvas) d).keyReleased(Canvas.KEY_NUM9);
	}

	/** Answers the game's messages until the phone shows a screen of the given class. */
	public static Displayable dismissUntil(final Class screenClass) {
		waitFor(screenClass.getName(), new Condition() {
			public boolean met() {
				dismissMessage();
				return screenClass.isInstance(screen());
			}
		});
		return screen();
	}

	/**
	 * Brings the phone back to the menu, from wherever the game is, and waits until the game
	 * loop has let go of the level.
	 */
	public static SplashCanvas menu() {
		midlet();
		long end = System.currentTimeMillis() + 20000;
		while (DogsOfDoom.getCurrentState() != menuState || World.currentTarget != null
				|| !(screen() instanceof SplashCanvas)) {
			if (System.currentTimeMillis() > end) throw new AssertionError("no way back to the menu from " + screen());
			Displayable d = screen();
			if (d instanceof GameCanvas) {
				// Leaving the game waits for the game loop, which may still hold for a message.
				new Thread() {
					public void run() { DogsOfDoom.postEvent(DogsOfDoom.backEvent); }
				}.start();
				waitFor("the game to end", new Condition() {
					public boolean met() {
						dismissMessage();
						return !(screen() instanceof GameCanvas);
					}
				});
			} else if (d instanceof SplashCanvas && ((SplashCanvas) d).topText != null) {
				((SplashCanvas) d).keyPressed(Canvas.KEY_NUM5);
			} else if (d instanceof WeaponShop) {
				play((WeaponShop) d);
			} else if (d instanceof Form) {
				midlet().commandAction(new Command("Exit", Command.EXIT, 1), d);
				showing(GameCanvas.class);
			}
			pause(50);
		}
		pause(100);
		return (SplashCanvas) screen();
	}

	/** A new game's shop for the given level, opened from the menu by a key. */
	public static WeaponShop shop(int level) {
		menu();
		World.reset();
		World.currentLevel = level;
		((SplashCanvas) screen()).keyPressed(Canvas.KEY_NUM5);
		return (WeaponShop) showing(WeaponShop.class);
	}

	/** FIRE on the shop's START slot, which opens the game screen. */
	public static GameCanvas play(WeaponShop shop) {
		press(shop, Canvas.FIRE);
		GameCanvas game = (GameCanvas) showing(GameCanvas.class);
		// The game loop takes its first look at the level on its first pass, before a player's
		// first key.
		pause(200);
		return game;
	}

	public static GameCanvas level(int level) {
		return play(shop(level));
	}

	public static Fighter enemy(int i) {
		return (Fighter) World.fighters.elementAt(i);
	}

	/** Sets the fighter on the first terrain path, the given share of the way along it. */
	public static void stand(Fighter f, int percent) {
		JaggedPath path = (JaggedPath) World.sprites.elementAt(0);
		int[] point = new int[2];
		path.pointAtDistance(path.totalLength() * percent / 100, point);
		f.setPosX(point[0]);
		f.setPosY(point[1]);
	}

	/** The game screen painted on a screen-sized image, as the phone paints it. */
	public static Image paint(GameCanvas c) {
		Image image = Image.createImage(c.getWidth(), c.getHeight());
		c.paint(image.getGraphics());
		return image;
	}

	public static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	/** What the phone's screen shows now. */
	public static Image display() {
		return DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
	}

	/** True when the given rows of the image hold a pixel of the given colour. */
	public static boolean shows(Image image, int fromY, int toY, int rgb) {
		for (int y = fromY; y < Math.min(toY, image.getHeight()); y++)
			for (int x = 0; x < image.getWidth(); x++)
				if (pixel(image, x, y) == rgb) return true;
		return false;
	}
}
