/*
 * Tests blast pushes and missile fuses on level 1, which is loaded once for the class. Before each
 * test the actor registry, the missile list and the explosions are emptied, and the enemy goes
 * back to (200, 20) with 60 health and no poison, so every test starts from the same counts and
 * enemy. The tests call bounce, onCollide and tick by hand.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Blasts and fuses, on level 1 as loaded at the menu, with its one enemy. */
public class PhysicsTest {

	private Fighter enemy;

	@BeforeClass
	public static void level() {
		Phone.midlet();
		World.reset();
		World.loadLevel();
	}

	@Before
	public void clear() {
		ActorRegistry.clearActors();
		Missile.projectiles.removeAllElements();
		Explosion.clearAll();
		enemy = Phone.enemy(0);
		enemy.setPosX(200);
		enemy.setPosY(20);
		enemy.poisonDamage = 0;
		enemy.setHealth(60);
	}

	private static Decal actor(int x, int y) {
		// Registered, so that applyBlast reaches it.
		Decal p = new Decal(0, x, y);
		ActorRegistry.addActor(p);
		return p;
	}

	private static Missile thrown(int fuse, int weapon) {
		// Building a missile adds it to Missile.projectiles, and the fuse tests check that list.
		return new Missile(100, 50, 8, 8, 5, 10, 2, fuse, 30, 5, null, weapon);
	}

	@Test
	public void aBlastPushesWhatIsNearAndFadesWithDistance() {
		Decal right = actor(110, 100);
		Decal left = actor(95, 100);
		Decal below = actor(100, 110);
		Decal outside = actor(130, 100);
		Decal far = actor(200, 100);
		// The actors lie 10, 5, 10, 30 and 100 px from the centre. The one at 30 px is still
		// pushed, by -(50 - 20) / 5 = -6 upward, and only the one at 100 px stays put.
		ActorRegistry.applyBlast(100, 100, 20, 50, 2, 5);
		assertEquals(2, right.getVelX());
		assertEquals(-10, right.getVelY());
		assertEquals(-2, left.getVelX());
		assertEquals(0, below.getVelX());
		assertEquals(-10, below.getVelY());
		assertEquals(2, outside.getVelX());
		assertEquals(-(50 - 10 * 2) / 5, outside.getVelY());
		assertEquals(0, far.getVelY());
		assertTrue(far.isSettled());
	}

	@Test
	public void aTimedFuseExplodesOneTickAfterItRunsOutAndBouncesMeanwhile() {
		Missile p = thrown(30, 0);
		// With fuse 30, a bounce and a collision leave the missile alive, with a horizontal
		// velocity of -2.
		p.bounce(null, 100, 60);
		p.onCollide(null, 100, 60);
		assertEquals(-2, p.getVelX());
		p.tick(30);
		assertTrue(Missile.projectiles.contains(p));
		p.tick(1);
		assertFalse(Missile.projectiles.contains(p));
		assertEquals(1, Explosion.count());
	}

	@Test
	public void aTerrainFuseExplodesOnTheGround() {
		Missile p = thrown(0, 0);
		p.onCollide(null, 100, 60);
		// A fuse of 0 outlasts both a collision and 1000 ticks, and goes off on a bounce.
		p.tick(1000);
		assertTrue(Missile.projectiles.contains(p));
		p.bounce(null, 100, 60);
		assertFalse(Missile.projectiles.contains(p));
	}

	@Test
	public void aContactFuseExplodesOnContactAndSettlesOnTheGround() {
		Missile p = thrown(-1, 0);
		p.setVelX(2);
		p.setVelY(3);
		p.bounce(null, 100, 60);
		assertTrue(p.isSettled());
		p.onCollide(null, 100, 60);
		assertFalse(Missile.projectiles.contains(p));
	}

	@Test
	public void aStinkBombPoisonsTheEnemiesItHurts() {
		Missile p = thrown(0, 4);
		p.bounce(null, enemy.getPosX(), enemy.getPosY());
		// A blast on the enemy's own spot costs 30 health and sets poison 5, while a blast at (10,
		// 20) costs nothing.
		assertEquals(60 - 30, enemy.getHealth());
		assertEquals(5, enemy.poisonDamage);

		thrown(0, 4).bounce(null, 10, 20);
		assertEquals(60 - 30, enemy.getHealth());
	}

	@Test
	public void aTntBoneBurstsIntoThreeFragments() {
		thrown(0, 5).bounce(null, 100, 60);
		assertEquals(3, Missile.projectiles.size());
		assertEquals(1, Explosion.count());
	}
}
