/**
 * Something that moves; has a position and velocity and can be tested
 * for collisions along its path.
 */
public interface Movable {
	public abstract int getPosX();
	public abstract void setPosX(int posX);
	public abstract int getPosY();
	public abstract void setPosY(int posY);
	public abstract int getVelX();
	/**
	 * In Missile, setting either velocity also clears its settled state.
	 */
	public abstract void setVelX(int velX);
	public abstract int getVelY();
	public abstract void setVelY(int velY);
	/**
	 * Advances by deltaMS milliseconds. Missile treats velocity as px per ms.
	 */
	public abstract void move(long deltaMS);

	/**
	 * Checks the path from (paxf,payf) to (pbxf,pbyf) for a collision.
	 * On a hit the contact point is written to hit[0] and hit[1].
	 * 
	 * @param paxf
	 * @param payf
	 * @param pbxf
	 * @param pbyf
	 * @param hit contact point, x in [0], y in [1]
	 * @return collider, or null
	 */
	public Movable findTarget(int paxf,int payf,int pbxf,int pbyf,int[] hit);
	public void remove();
	/**
	 * bxf and byf are the contact point. Missile explodes here only with a contact fuse, and
	 * bounce moves it onto that point.
	 */
	public void onCollide(Movable other, int bxf, int byf);
	public void bounce(Movable other, int bxf, int byf);
	/** True once this movable has come to rest. */
	public boolean isSettled();
}
