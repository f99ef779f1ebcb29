import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectUtils;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A launched projectile in free flight.
 *
 * On hit with other and fuse < 0: explode (contact fuse).
 * On hit with terrain and fuse == 0: explode, otherwise bounce.
 * With fuse > 0 the projectile explodes once the fuse has run out. Tick decides.
 */
public class Missile implements Movable {

	/**
	 * Every live projectile; the constructor adds it and remove() drops it.
	 */
	public static Vector projectiles = new Vector();

	private int px, py;
	private int vx, vy;

	private int weight;
	private int destructionRadius;
	private int damageFalloff;

	// Fuse timing: fuse < 0 means explode on contact, fuse > 0 means explode after that many ms of flight, fuse == 0 means explode on terrain contact
	private int fuse;
	private int maxDamage;
	private int pushDivisor;

	// ms of flight so far, compared against fuse
	private int fuseTimer;

	// visual
	private Animation animation;

	private boolean settled;

	// weapon index; decides which targets are checked and the special effects
	private int weaponType;

	/**
	 * Registers itself in projectiles and ActorRegistry and becomes the GameCanvas focus actor.
	 * Fragments spawned by explode() therefore take focus in creation order, and the last one
	 * keeps it.
	 */
	public Missile(int x, int y, int vx, int vy,
			int weight, int destructionRadius,
			int damageFalloff, int fuse, int maxDamage,
			int pushDivisor, Animation animation, int weaponType) {
		this.px = x; this.py = y;
		this.vx = vx; this.vy = vy;
		this.weight = weight;
		this.destructionRadius = destructionRadius;
		this.damageFalloff = damageFalloff;
		this.fuseTimer = 0;

		// ticking clock; only used when fuse > 0
		this.fuse = fuse;
		this.maxDamage = maxDamage;
		this.pushDivisor = pushDivisor;
		this.weaponType = weaponType;

		this.settled = false;
		this.animation = animation;

		projectiles.addElement(this);
		ActorRegistry.addActor(this);
		GameCanvas.setFocusActor(this);
	}

	/** Central explosion entry point. Spawns the explosion effect, removes the
	 *  projectile, applies the blast, vibrates the device and damages fighters.
	 */
	public void explode() {
		new Explosion(px,py);
		// The projectile is out of both registries before the blast below is applied.
		remove();

		ActorRegistry.applyBlast(px,py,destructionRadius,maxDamage,damageFalloff,pushDivisor);

		try {
			DeviceControl.startVibra(100, 1000L);
		} catch (IllegalStateException e) {
			System.out.println("unable to vibrate");
		}

		// full damage inside the radius, falling off linearly beyond it
		Enumeration en = World.fighters.elements();
		while (en.hasMoreElements()) {
			Fighter fighter = (Fighter) en.nextElement();
			// Distance is Manhattan, |dx|+|dy|. Example: radius 10, maxDamage 40, falloff 2 and
			// distance 25 give 40 - 15*2 = 10. From distance 30 on, damage is 0 or less and the
			// fighter is skipped.
			int distance = Math.abs(px - fighter.getPosX()) + Math.abs(py - fighter.getPosY());
			int damage;
			if (distance <= destructionRadius) {
				damage = maxDamage;
			} else {
				damage = maxDamage - (distance - destructionRadius) * damageFalloff;
			}
			if (damage > 0) {
				fighter.takeDamage(damage);
				// Poison is set only on fighters that actually took damage.
				if (weaponType == Fighter.weaponStinkBomb) {
					fighter.poisonDamage = 5;
				}
			}
		}

		// weapon 5 bursts into three fragments of weapon 15
		if (weaponType == Fighter.weaponTntBone) {
			int fragment = Fighter.weaponTntFragment;
			Image sprite = Fighter.loadItemImage(Fighter.projectileFrameIndexes[fragment]);
			Image[] frames = new Image[Fighter.frameCounts[fragment]];
			long[] durations = new long[Fighter.frameCounts[fragment]];
			for (int i = 0; i < Fighter.frameCounts[fragment]; i++) {
				// Transparent 20x20 frame. Frame i holds the sprite turned by 90*i degrees through
				// the DirectGraphics manipulation argument.
				frames[i] = DirectUtils.createImage(Fighter.spriteSize, Fighter.spriteSize, 0);
				DirectUtils.getDirectGraphics(frames[i].getGraphics()).drawImage(sprite, 0, 0, Graphics.TOP | Graphics.LEFT, 90 * i);
				durations[i] = Fighter.frameDelays[fragment];
			}
			// Each fragment advances its own Animation of these frames.
			// Fragments start 6 px up and 5 px apart, drift sideways at -2, 0 and +2, and launch
			// upward at weapon 15's speed.
			new Missile(px - 5, py - 6, -2, -Fighter.speedBase[fragment], 5, Fighter.radiusBase[fragment],
					Fighter.falloffBase[fragment], Fighter.fuseBase[fragment], Fighter.damageBase[fragment], 5, new Animation(frames, durations), fragment);
			new Missile(px, py - 6, 0, -Fighter.speedBase[fragment], 5, Fighter.radiusBase[fragment],
					Fighter.falloffBase[fragment], Fighter.fuseBase[fragment], Fighter.damageBase[fragment], 5, new Animation(frames, durations), fragment);
			new Missile(px + 5, py - 6, 2, -Fighter.speedBase[fragment], 5, Fighter.radiusBase[fragment],
					Fighter.falloffBase[fragment], Fighter.fuseBase[fragment], Fighter.damageBase[fragment], 5, new Animation(frames, durations), fragment);
		}
	}

	public void draw(Graphics g) {
		if (animation != null) {
			Image frame = animation.getFrame();
			if (frame != null) {
				g.drawImage(frame, px, py, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
	}

	public int getPosX() { return px; }
	public void setPosX(int x) { px = x; }
	public int getPosY() { return py; }
	public void setPosY(int y) { py = y; }
	public int getVelX() { return vx; }
	public void setVelX(int vx) { this.vx = vx; settled = false; }
	public int getVelY() { return vy; }
	public void setVelY(int vy) { this.vy = vy; settled = false; }

	/** Advances the fuse clock; explodes once a positive fuse has run out. */
	public void tick(long deltaMS) {
		// The fuse is checked before the timer grows, so the explosion comes one tick after
		// fuseTimer reaches fuse. Zero and negative fuses never explode here.
		if (fuse > 0 && fuseTimer >= fuse) {
			explode();
		}
		fuseTimer = (int) (fuseTimer + deltaMS);
	}

	@Override
	public void move(long deltaMS) {
		// Velocity is in px per ms. Position moves with the old velocity before gravity is added.
		px += vx * deltaMS;
		py += vy * deltaMS;
		// A settled projectile gets no gravity and no animation. setVelX and setVelY clear the
		// flag.
		if (!settled) {
			if (animation != null) animation.advance(deltaMS);
			vy += 2*deltaMS; // gravity acceleration
		}
	}

	@Override
	public Movable findTarget(int paxf, int payf, int pbxf, int pbyf, int[] hit) {
		// Terrain is checked first and wins over fighters. The first path in list order that
		// intersects is returned, which may not be the nearest.
		Enumeration en = World.sprites.elements();
		while (en.hasMoreElements()) {
			JaggedPath pf = (JaggedPath) en.nextElement();
			if (pf.intersectSegment(paxf, payf, pbxf, pbyf, hit)) {
				// A hit exactly at the segment start is ignored, so a projectile that bounce()
				// placed on a contact point does not hit that spot again.
				if (paxf == hit[0] && payf == hit[1]) continue;
				return pf;
			}
		}
		// check fighters, only for some weapons
		if (weaponType == Fighter.weaponCatapult || weaponType == Fighter.weaponStinkBomb || weaponType == Fighter.weaponTntBone) {
			Enumeration en2 = World.fighters.elements();
			while (en2.hasMoreElements()) {
				Fighter f = (Fighter) en2.nextElement();
				// A fighter is hit at a point 10 px above its position when the path passes within
				// 15 px. Other weapon types fly through fighters.
				int d = TrigTables.pointSegmentDistance(paxf, payf, pbxf, pbyf,
						f.getPosX(), f.getPosY()-10);
				if (d < 15) {
					hit[0] = f.getPosX();
					hit[1] = f.getPosY()-10;
					return f;
				}
			}
		}
		return null;
	}

	@Override
	public void remove() {
		projectiles.removeElement(this);
		ActorRegistry.removeActor(this);
	}

	@Override
	public void onCollide(Movable other, int paxf, int payf) {
		// Only a contact fuse reacts. Timed and terrain fuses ignore the collision.
		if (fuse < 0) {
			explode();
		}
	}

	@Override
	public void bounce(Movable other, int paxf, int payf) {
		// Position snaps to the contact point first, so the explosion or bounce happens there.
		this.px = paxf;
		this.py = payf;
		if (fuse == 0) {
			explode();
			return;
		} else {
			// bounce physics
			vx = -vx / 4;
			vy = -vy / 4;
			if (vy == -1) vy = 0;
			if (vx == 0 && vy == 0) {
				settled=true;
			}
			return;
		}
	}

	/** True once the projectile has come to rest and has a contact fuse. */
	public boolean isSettled() {
		// Timed and terrain-fuse projectiles never report settled, even when at rest.
		return settled && fuse < 0;
	}
}
