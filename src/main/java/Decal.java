import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Class Decal models a decal, a small
 * piece of scenery on a path that blasts
 * can knock about in the game world.
 */
 
public class Decal implements Movable {
	
	/**
	 * Every decal adds itself when it is built and is taken out only by remove().
	 */
	public static Vector registry = new Vector();

	/**
	 * Selects a 10-pixel-wide frame from the strip in World.decalsImage.
	 */
	private int index;			// decal index
	private int x;				// position of decal
	private int y;				// position of decal
	
	private int velocityX;		// x velocity
	private int velocityY;		// y velocity
	private boolean resting;	// is this decal resting
	
	public Decal (int index, int x, int y) {
		this.index = index;
		this.x = x;
		this.y = y;
		
		// A new decal rests, so gravity is off until a velocity is set.
		resting = true;
		registry.addElement(this);
	}
	
	/**
	 * Draws the shape of the decal
	 * based on the specified context and
	 * the decal's position.
	 */
	public void draw(Graphics g) {
		int w = 10;
		int h = 10;
		Image img = World.decalsImage;
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		
		// The 10x10 box is bottom-centred on (x, y). The image is shifted so frame index lands in
		// the box. For example, index 2 at x=50 gives a clip starting at 45 and dx=25, so image
		// columns 20..29 are shown.
		g.setClip(x - w / 2, y - h, w, h);
		int dx = (x-w/2) - index * w;
		int dy = (y-h);
		g.translate(dx, dy);
		g.drawImage(img, 0, 0, Graphics.TOP|Graphics.LEFT);
		g.translate(-dx, -dy);
		// The caller's clip is restored so later drawing is not cut to the box.
		g.setClip(clipX, clipY, clipW, clipH);
	}

	/**
	 * Returns the current x coordinate of
	 * the movable relative to the game
	 * space origin.
	 */	
	public int getPosX() {
		return x;
	}
	
	/**
	 * Sets the x coordinate of the
	 * movable relative to the game
	 * space origin.
	 */
	public void setPosX(int posX) {
		x = posX;
	}
	
	/**
	 * Returns the current y coordinate of
	 * the movable relative to the game
	 * space origin.
	 */	
	public int getPosY() {
		return y;
	}
	
	/**
	 * Sets the y coordinate of the
	 * movable relative to the game
	 * space origin.
	 */
	public void setPosY(int posY) {
		y = posY;
	}
	
	/**
	 * Gets the current x velocity, in
	 * game units per tick.
	 */
	public int getVelX() {
		return velocityX;
	}
	
	/**
	 * Sets the x velocity, in
	 * game units per tick.
	 */
	public void setVelX(int velX) {
		velocityX = velX;
		// Setting any velocity wakes the decal, so gravity applies again.
		resting = false;
	}

	/**
	 * Gets the current y velocity, in
	 * game units per tick.
	 */
	public int getVelY() {
		return velocityY;
	}
	
	/**
	 * Sets the y velocity, in
	 * game units per tick.
	 */
	public void setVelY(int velY) {
		velocityY = velY;
		resting = false;
	}

	/**
	 * Moves the actor based
	 * on its velocity, time elapsed
	 * and gravity.
	 */
	public void move(long timeStep) {
		/* decal advances along
		 * its velocity
		 */
		 
		int[]intersectPtr = { 0, 0 };
		// Position advances with the old velocity before gravity changes it. For example, velY -6
		// over 3 ticks moves y by -18, and then velY becomes 0.
		int deltaX = this.x + (int)(this.velocityX*timeStep);
		int deltaY = this.y + (int)(this.velocityY*timeStep);		
			
		// update position of the decal
		x = deltaX;
		y = deltaY;

		// gravity, if it isn't resting
		if (!resting) {
			// Gravity adds 2 per tick to the downward velocity.
			velocityY += 2*timeStep;
		}

	}
	
	/** 
	 * Returns the first terrain path that the line
	 * segment from (x1, y1) to (x2, y2) intersects,
	 * or null if there is none.
	 */
	public Movable findTarget(int x1, int y1, int x2, int y2, int intersectPtr[]) {
		 // Returns the first hit in World.sprites order, not necessarily the nearest one.
		 // This decal's own position is not used.
		 for (Enumeration e = World.sprites.elements(); e.hasMoreElements(); ) {
		 	JaggedPath path = (JaggedPath)e.nextElement();
		 	if (path.intersectSegment(x1, y1, x2, y2, intersectPtr)) {
		 		// found collision
		 		return path;
		 	}
		 }
		 
		return null;
	}
	
	/**
	 * Removes this actor from the world.
	 */
	public void remove() {
		registry.removeElement(this);
		ActorRegistry.removeActor(this);
	}

	/**
	 * Collision callback; decals
	 * do nothing here.
	 */
	public void onCollide(Movable other, int x, int y) {
	}
	
	public void bounce(Movable other, int x, int y) {
		this.x = x;
		this.y = y;
		// reverse and dampen the velocity
		velocityX = -velocityX/4;
		velocityY = -velocityY/4;		

		// snap a velocity of -1 to zero
		if (velocityY == -1) {
			velocityY = 0;
		}

		if (velocityX == 0 && velocityY == 0) {
			// Resting stops gravity until a velocity is set again.
			resting = true;
		}
	}
	
	/**
	 * Checks if the decal has
	 * come to rest.
	 */
	public boolean isSettled() {
		return resting;
	}
	
}
