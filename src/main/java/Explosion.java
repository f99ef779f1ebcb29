/*
 * Plays one-shot explosion effects. Each instance cuts two strip sprite sheets into frame images,
 * runs a large burst centred on its point and a cluster of small particles at random offsets, and
 * adds itself to a shared static list. Callers drive every live explosion through updateAll and
 * drawAll, and updateAll drops any explosion whose two animations have both finished.
 */
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Explosion {

	private static final int ANCHOR_TOP_LEFT = Graphics.TOP | Graphics.LEFT;
	/**
	 * Shared by every instance. The constructor adds to it, and only updateAll and clearAll remove
	 * from it.
	 */
	private static Vector active = new Vector();
	public static void clearAll() { active.removeAllElements(); }
	public static int count() { return active.size(); }
	public static void updateAll(long delta) {
		Enumeration en = active.elements();
		while (en.hasMoreElements()) {
			Explosion e = (Explosion) en.nextElement();
			if (e.isActive()) e.update(delta);
		}
		// Walks backwards so that removing an element does not shift an unvisited one into the
		// current index and skip it.
		for (int i = active.size()-1; i >= 0; i--) {
			Explosion e = (Explosion) active.elementAt(i);
			if (!e.isActive()) active.removeElement(e);
		}
	}
	/**
	 * Draws without pruning, so finished explosions stay listed until the next updateAll.
	 */
	public static void drawAll(Graphics g) {
		Enumeration en = active.elements();
		while (en.hasMoreElements()) {
			((Explosion) en.nextElement()).draw(g);
		}
	}					

	// the whole explosion
	private Animation bigFrames;

	// the particles
	private Animation smallFrames;
	private int[] particleX;
	private int[] particleY;

	// Center of whole explosion, in pixel coordinates
	private int centerX;
	private int centerY;

	public Explosion(int x, int y) {
		String pathBig = "/explosion.png";
		String pathSmall = "/explosionsmall.png";
		int frameWidthBig = 20;
		int frameHeightBig = 20;
		int frameCountBig = 5;
		int frameDelayBig = 5;
		int frameWidthSmall = 5;
		int frameHeightSmall = 5;
		int frameCountSmall = 4;
		int frameDelaySmall = 7;


		this.centerX = x;
		this.centerY = y;
		// With a loop limit of 1, the burst plays its 5 frames of 5 ms once, 25 ms in all. The
		// particles play 4 frames of 7 ms, 28 ms in all, so they outlast the burst by 3 ms.
		this.bigFrames = loadFrames(pathBig, frameWidthBig, frameHeightBig, 0, frameCountBig, frameDelayBig);
		this.bigFrames.setLoopLimit(1);
		this.smallFrames = loadFrames(pathSmall, frameWidthSmall, frameHeightSmall, 0, frameCountSmall, frameDelaySmall);
		this.smallFrames.setLoopLimit(1);
		// For a non-negative random value this gives 6 to 9 particles.
		int numParticles = (World.nextRandom() % 4) + 6;
		this.particleX = new int[numParticles];
		this.particleY = new int[numParticles];
		for (int i = 0; i < numParticles; i++) {
			// For non-negative random values the offset runs from -15 to +14 pixels around the
			// centre.
			this.particleX[i] = this.centerX + (Math.abs(World.nextRandom()) % 30) - 15;
			this.particleY[i] = this.centerY + (Math.abs(World.nextRandom()) % 30) - 15;
		}
		active.addElement(this);
	}

	private Animation loadFrames(String path, int frameWidth, int frameHeight, int offsetY, int frameCount, int frameDelay) {
		try {
			Image spriteSheet = Image.createImage(path);
			Image[] frames = new Image[frameCount];
			long[] durations = new long[frameCount];
			for (int i = 0; i < frameCount; i++) {
				frames[i] = DirectUtils.createImage(frameWidth, frameHeight, 0);
				Graphics g = frames[i].getGraphics();
				// Shifting left by (offsetY+i) frame widths puts frame i of the horizontal strip
				// at the blank image's origin. For example, i=2 with width 20 copies sheet columns
				// 40 to 59.
				g.translate(-(offsetY+i)*frameWidth, 0);
				g.drawImage(spriteSheet, 0, 0, ANCHOR_TOP_LEFT);
				durations[i] = frameDelay;
			}
			return new Animation(frames, durations);
		} catch (IOException e) {
			System.out.println("Unable to load explosion image");
			// The failure is only logged, and the caller receives null.
			return null;
		}
	}

	/**
	 * Stays true until both animations have used up their single loop, and updateAll relies on
	 * this to prune the list.
	 */
	public boolean isActive() {
		if (bigFrames.isPlaying()) return true;
		if (smallFrames.isPlaying()) return true;
		return false;
	}

	public void update(long delta) {
		if (bigFrames.isPlaying()) bigFrames.advance(delta);
		if (smallFrames.isPlaying()) smallFrames.advance(delta);
	}

	public void draw(Graphics g) {
		if (bigFrames.isPlaying()) {
			Image frame = bigFrames.getFrame();
			g.drawImage(frame, this.centerX, this.centerY, Graphics.HCENTER | Graphics.VCENTER);
		}
		Image particleFrame = smallFrames.getFrame();
		for (int i = 0; i < particleX.length; i++) {
			// isPlaying is tested for each particle, so once the small animation ends no particles
			// are drawn, though its last frame is still fetched.
			if (smallFrames.isPlaying()) {
				g.drawImage(particleFrame, particleX[i], particleY[i], Graphics.HCENTER | Graphics.VCENTER);
			}
		}
	}
}
