/*
 * Checks a Fighter's damage, health bounds, combo reward and level-ups, with the emulated MIDlet
 * started first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class FighterTest {

	/**
	 * JUnit makes a new instance per test, so each test gets a fresh fighter built after the class
	 * setup.
	 */
	private final Fighter fighter = new Fighter(0, 0, 1);

	@BeforeClass
	public static void phone() {
		Phone.midlet();
	}

	@Test
	public void armourTakesItsShareOfTheDamage() {
		// From full health of 100, a 30 hit leaves 70; with armour 20 the same hit costs only 24.
		fighter.takeDamage(30);
		assertEquals(70, fighter.getHealth());
		fighter.armor = 20;
		fighter.takeDamage(30);
		assertEquals(70 - 24, fighter.getHealth());
	}

	@Test
	public void healthStopsAtItsMaximumAndAtZeroTheFighterDies() {
		fighter.setHealth(500);
		assertEquals(100, fighter.getHealth());
		assertFalse(fighter.isDead());
		fighter.setHealth(-20);
		assertEquals(0, fighter.getHealth());
		assertTrue(fighter.isDead());
	}

	@Test
	public void aFullComboEarnsAHowlUpToThree() {
		// An ammo count of -1 is left alone; otherwise combo 11 resets the combo to 0 and adds
		// one, capped at 3.
		fighter.setCombo(11);
		assertEquals(-1, fighter.ammoCounts[11]);
		fighter.ammoCounts[11] = 2;
		fighter.setCombo(10);
		assertEquals(2, fighter.ammoCounts[11]);
		fighter.setCombo(11);
		assertEquals(0, fighter.getCombo());
		assertEquals(3, fighter.ammoCounts[11]);
		fighter.setCombo(11);
		assertEquals(3, fighter.ammoCounts[11]);
	}

	@Test
	public void levellingUpPaysAndStopsAtARankThatHasAName() {
		fighter.levelUp();
		assertEquals(1, fighter.level);
		assertEquals(100 + 50, fighter.bonusPoints);
		assertEquals(110, fighter.maxHealth);
		for (int i = 0; i < 20; i++) fighter.levelUp();
		assertEquals("Dawg", GameText.dogRanks[fighter.level]);
	}
}
