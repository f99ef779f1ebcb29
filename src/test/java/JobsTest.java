/*
 * Plays each game job end to end on the emulated MIDlet through Phone, pressing keys on the real
 * screens, waiting on the game loop, and checking World, fighters and painted pixels. Tests run in
 * name order, so job01 sees the MIDlet's first screen; the others reach their state through
 * Phone.shop or Phone.level, which go back to the menu and reset World first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One test a job of ../shared/JOBS.md, each played on the real MIDlet as a player plays it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {

	private static final int CAPTION_BOX = 0x1F54B2;
	private static final int STATS_BAR = 0x5A5A5A;
	private static final int WHITE = 0xFFFFFF;

	@Test
	public void job01Start() {
		// Runs first by name order, so this is the screen the MIDlet opened on, before any key.
		SplashCanvas menu = (SplashCanvas) Phone.showing(SplashCanvas.class);
		assertNull(menu.topText);
		assertEquals("Press any key", menu.bottomText);
		// The caption colour must appear somewhere in rows 110 to 219 of the emulator's display.
		Phone.waitFor("the menu's caption on the screen", new Phone.Condition() {
			public boolean met() { return Phone.shows(Phone.display(), 110, 220, CAPTION_BOX); }
		});
	}

	@Test
	public void job02Shop() {
		WeaponShop shop = Phone.shop(0);
		Fighter player = World.player;
		player.bonusPoints = 250;
		// START is selected; RIGHT wraps within the last row to Dog Builder, $150, which the
		// player holds without limit: it isn't sold.
		Phone.press(shop, Canvas.RIGHT);
		Phone.press(shop, Canvas.FIRE);
		assertEquals(250, player.bonusPoints);
		assertEquals(-1, player.ammoCounts[7]);
		// DOWN wraps to the top row: Desert Dog, $100, twice, and then the cash is short.
		Phone.press(shop, Canvas.DOWN);
		// Three FIREs: two buys take 250 to 50 and the third is refused for lack of cash.
		for (int i = 0; i < 3; i++) Phone.press(shop, Canvas.FIRE);
		assertEquals(50, player.bonusPoints);
		assertEquals(12, player.ammoCounts[2]);
		// DOWN, then RIGHT along the last row, back to START.
		Phone.press(shop, Canvas.DOWN);
		Phone.press(shop, Canvas.RIGHT);
		Phone.press(shop, Canvas.RIGHT);
		Phone.play(shop);
	}

	@Test
	public void job03StartLevel() {
		// Level index 1 has one terrain path and two enemies, at 60 and 120 health, and the player
		// moves first.
		GameCanvas game = Phone.level(1);
		assertEquals(1, World.sprites.size());
		assertEquals(2, World.fighters.size());
		assertEquals(60, Phone.enemy(0).getHealth());
		assertEquals(120, Phone.enemy(1).getHealth());
		assertSame(World.player, World.currentTarget);
		Image screen = Phone.paint(game);
		// The painted frame's bottom row starts with the stats bar colour.
		assertEquals(STATS_BAR, Phone.pixel(screen, 0, game.getHeight() - 1));
	}

	@Test
	public void job04MoveAndJump() {
		GameCanvas game = Phone.level(0);
		final Fighter player = World.player;
		Phone.stand(player, 30);
		final int x = player.getPosX();
		Phone.press(game, Canvas.RIGHT);
		Phone.waitFor("a walk right", new Phone.Condition() {
			public boolean met() { return player.getPosX() > x; }
		});
		Phone.release(game, Canvas.RIGHT);
		final int walked = player.getPosX();
		// KEY_NUM1 jumps to the left: the wait needs the player settled again and left of where
		// the walk ended.
		Phone.tap(game, Canvas.KEY_NUM1);
		Phone.waitFor("a jump left and a landing", new Phone.Condition() {
			public boolean met() { return player.isSettled() && player.getPosX() < walked; }
		});
		assertTrue(player.getPosY() < World.getTileHeight());
	}

	@Test
	public void job05Aim() {
		GameCanvas game = Phone.level(0);
		final Fighter player = World.player;
		// Aim turns while the key is held, so the test polls rather than checking right after the
		// press.
		Phone.press(game, Canvas.UP);
		Phone.waitFor("the aim to turn up", new Phone.Condition() {
			public boolean met() { return player.aimAngle > 0; }
		});
		Phone.release(game, Canvas.UP);
		final int up = player.aimAngle;
		// 200 ms after release the angle must not have moved.
		Phone.pause(200);
		assertEquals(up, player.aimAngle);
		Phone.press(game, Canvas.DOWN);
		Phone.waitFor("the aim to turn down", new Phone.Condition() {
			public boolean met() { return player.aimAngle < up; }
		});
		Phone.release(game, Canvas.DOWN);
	}

	@Test
	public void job06Throw() {
		GameCanvas game = Phone.level(0);
		final Fighter player = World.player;
		final Fighter enemy = Phone.enemy(0);
		// Player at 30% and enemy at 38% of the first path, close enough for a 30% charge throw to
		// reach.
		Phone.stand(player, 30);
		Phone.stand(enemy, 38);
		throwAt(game, 30);
		assertEquals(1, Missile.projectiles.size());
		Phone.waitFor("the tin can to hurt the enemy", new Phone.Condition() {
			public boolean met() { return enemy.getHealth() < 60; }
		});
		// Missile.explode() calls remove(), so the list is empty once the damage has landed.
		assertEquals(0, Missile.projectiles.size());
	}

	@Test
	public void job07Shoot() {
		Phone.press(Phone.shop(0), Canvas.FIRE);
		// The shot comes before the game loop's first pass.
		GameCanvas game = (GameCanvas) Phone.showing(GameCanvas.class);
		Fighter player = World.player;
		final Fighter enemy = Phone.enemy(0);
		Phone.stand(player, 30);
		// High over the ground, where no hill stands in the aim line.
		player.setPosY(30);
		enemy.setPosX(player.getPosX() + 40);
		enemy.setPosY(30);
		player.setWeapon(2);
		Phone.tap(game, Canvas.FIRE);
		// Weapon 2 hits inside the tap itself: 50 damage from 60, and 9 rounds left.
		assertEquals(60 - 50, enemy.getHealth());
		assertEquals(9, player.ammoCounts[2]);
		Phone.waitFor("the enemy's turn", new Phone.Condition() {
			public boolean met() { return World.currentTarget == enemy; }
		});
	}

	@Test
	public void job08Skills() {
		GameCanvas game = Phone.level(0);
		final Fighter player = World.player;
		final Fighter enemy = Phone.enemy(0);
		player.setWeapon(8);
		Phone.tap(game, Canvas.FIRE);
		// Weapon 8 takes effect at once and sets the power scale to 120.
		assertEquals(120, player.getPowerScale());
		// Howl ends the turn; the stunned enemy loses its turn, so the player is up again.
		player.setWeapon(11);
		Phone.tap(game, Canvas.FIRE);
		// Howl leaves the enemy with a stun timer of at least 2; the waits below see it at 1 and
		// then 0 as turns pass.
		assertTrue(enemy.stunTimer >= 2);
		Phone.waitFor("the player's next turn", new Phone.Condition() {
			public boolean met() { return enemy.stunTimer == 1 && World.currentTarget == player; }
		});
		player.setHealth(10);
		player.setWeapon(6);
		Phone.tap(game, Canvas.FIRE);
		// Weapon 6 lifts health from 10 to 70, and its count stays -1 after use.
		assertEquals(70, player.getHealth());
		assertEquals(-1, player.ammoCounts[6]);
		Phone.waitFor("the player's next turn", new Phone.Condition() {
			public boolean met() { return enemy.stunTimer == 0 && World.currentTarget == player; }
		});
		player.setWeapon(7);
		Phone.tap(game, Canvas.FIRE);
		// Weapon 7 makes the player's total defense 20.
		assertEquals(20, player.getTotalDefense());
	}

	@Test
	public void job09TelePotter() {
		GameCanvas game = Phone.level(0);
		final Fighter player = World.player;
		Phone.stand(player, 30);
		final int x = player.getPosX();
		player.setWeapon(9);
		Phone.tap(game, Canvas.FIRE);
		// Weapon 9's first FIRE puts the marker at the player's x; RIGHT then drags it, and a
		// second FIRE moves the player onto the marker.
		assertEquals(x, player.getProjX());
		Phone.press(game, Canvas.RIGHT);
		Phone.waitFor("the marker to move right", new Phone.Condition() {
			public boolean met() { return player.getProjX() > x + 30; }
		});
		Phone.release(game, Canvas.RIGHT);
		int markerX = player.getProjX();
		int markerY = player.getProjY();
		Phone.tap(game, Canvas.FIRE);
		assertEquals(markerX, player.getPosX());
		assertEquals(markerY, player.getPosY());
	}

	@Test
	public void job10WeaponSelect() {
		GameCanvas game = Phone.level(0);
		Fighter player = World.player;
		// KEY_STAR opens the weapon menu, where RIGHT then DOWN lands on weapon 7 and FIRE closes
		// it.
		Phone.tap(game, Canvas.KEY_STAR);
		Phone.press(game, Canvas.RIGHT);
		Phone.press(game, Canvas.DOWN);
		assertEquals(7, player.weaponType);
		Phone.paint(game);
		Phone.tap(game, Canvas.FIRE);
		// Closed: LEFT walks again and leaves the weapon alone.
		Phone.tap(game, Canvas.LEFT);
		assertEquals(7, player.weaponType);
	}

	@Test
	public void job11MapView() {
		GameCanvas game = Phone.level(0);
		Fighter player = World.player;
		int x = player.getPosX();
		// KEY_POUND enters the map view and clears the focus actor; LEFT held there does not move
		// the player.
		Phone.tap(game, Canvas.KEY_POUND);
		assertNull(GameCanvas.getFocusActor());
		Phone.press(game, Canvas.LEFT);
		Phone.pause(200);
		Phone.release(game, Canvas.LEFT);
		assertEquals(x, player.getPosX());
		// The arrow at the top edge.
		assertEquals(WHITE, Phone.pixel(Phone.paint(game), game.getWidth() / 2, 8));
		Phone.tap(game, Canvas.KEY_POUND);
		assertSame(player, GameCanvas.getFocusActor());
		// A level left in the map view: the next one opens in it, and # leaves it.
		Phone.tap(game, Canvas.KEY_POUND);
		Phone.level(0);
		Phone.tap(game, Canvas.KEY_POUND);
		assertSame(World.player, GameCanvas.getFocusActor());
	}

	@Test
	public void job12Help() {
		GameCanvas game = Phone.level(0);
		// The raw key code -6 goes straight to keyPressed, not through Phone.code.
		game.keyPressed(-6);
		Form help = (Form) Phone.showing(Form.class);
		assertEquals("Help", help.getTitle());
		assertEquals(GameText.introText, ((StringItem) help.get(0)).getText());
		// Exit is the left soft key too: the game screen gets its release.
		Phone.midlet().commandAction(new Command("Exit", Command.EXIT, 1), help);
		Phone.showing(GameCanvas.class);
		// The release that follows Exit must not reopen Help: 200 ms later the game screen still
		// shows.
		game.keyReleased(-6);
		Phone.pause(200);
		assertSame(game, Phone.screen());
	}

	/**
	 * The enemy's turn can take longer than the ten seconds waitFor allows by default, so the
	 * second wait gets 30 and the test 60 in all.
	 */
	@Test(timeout = 60000)
	public void job13EnemyTurns() {
		GameCanvas game = Phone.level(0);
		final Fighter player = World.player;
		final Fighter enemy = Phone.enemy(0);
		Phone.stand(player, 20);
		Phone.stand(enemy, 70);
		// Poison of 5 on the enemy; FIRE with weapon 7 then hands the turn to the enemy.
		enemy.poisonDamage = 5;
		player.setWeapon(7);
		Phone.tap(game, Canvas.FIRE);
		Phone.waitFor("the enemy's turn", new Phone.Condition() {
			public boolean met() { return World.currentTarget == enemy; }
		});
		Phone.waitFor("the enemy to fire and the player's next turn", 30, new Phone.Condition() {
			// The wait ends when the enemy's combo reaches 2; by then the player must hold the
			// turn again.
			public boolean met() { return enemy.getCombo() == 2; }
		});
		assertSame(player, World.currentTarget);
		// The enemy ends at least 10 below its starting 60, with poison 5 set.
		assertTrue(enemy.getHealth() <= 60 - 2 * 5);
		// With no idle enemy, the player keeps the turn.
		enemy.startAim();
		assertSame(player, World.nextFighter());
	}

	@Test
	public void job14Bonuses() {
		final GameCanvas game = Phone.level(1);
		final Fighter player = World.player;
		// Both enemies are placed 25 px right of the player at its height, so one throw can hit
		// both.
		Phone.stand(player, 30);
		for (int i = 0; i < 2; i++) {
			Phone.enemy(i).setPosX(player.getPosX() + 25);
			Phone.enemy(i).setPosY(player.getPosY());
		}
		player.setWeapon(1);
		throwAt(game, 50);
		Phone.waitFor("Double Whammy!", new Phone.Condition() {
			public boolean met() { return game.isMessageState(); }
		});
		Phone.pause(200);
		// The message shows before the bonus is paid: points stay 100 until it is answered, then
		// become 110.
		assertEquals(100, player.bonusPoints);
		Phone.dismissMessage();
		Phone.waitFor("the bonus", new Phone.Condition() {
			public boolean met() { return player.bonusPoints == 110; }
		});
	}

	@Test
	public void job15KeyZero() {
		final GameCanvas game = Phone.level(0);
		// KEY_NUM0 kills the enemy within the tap; the level-cleared message then follows from the
		// game loop.
		Phone.tap(game, Canvas.KEY_NUM0);
		assertTrue(Phone.enemy(0).isDead());
		Phone.waitFor("Level cleared!", new Phone.Condition() {
			public boolean met() { return game.isMessageState(); }
		});
	}

	@Test
	public void job16ClearLevel() {
		GameCanvas game = Phone.level(0);
		Fighter player = World.player;
		player.bonusPoints = 345;
		player.ammoCounts[2] = 7;
		Phone.tap(game, Canvas.KEY_NUM0);
		// Each message is answered until the menu shows; KEY_NUM5 then opens the shop for level
		// index 1 with the same player object and its points and ammo.
		Phone.dismissUntil(SplashCanvas.class);
		SplashCanvas menu = Phone.menu();
		assertEquals(GameText.pressAnyKeyText, menu.bottomText);
		menu.keyPressed(Canvas.KEY_NUM5);
		Phone.showing(WeaponShop.class);
		assertEquals(1, World.currentLevel);
		assertSame(player, World.player);
		assertEquals(345, player.bonusPoints);
		assertEquals(7, player.ammoCounts[2]);
	}

	@Test
	public void job17GameOver() {
		Phone.level(2);
		Fighter player = World.player;
		// Over the gap between level 3's first two paths.
		player.setPosX(115);
		player.setPosY(20);
		player.setVelY(1);
		SplashCanvas end = endScreen("Better luck next time!");
		assertNull(end.bottomText);
		newGameAfter(end);
	}

	@Test
	public void job18Win() {
		WeaponShop shop = Phone.shop(0);
		// Clears levels 0 to 13 with KEY_NUM0 from each shop; after the last one no menu follows,
		// and the win screen comes up instead.
		for (int level = 0; level < 14; level++) {
			assertEquals(level, World.currentLevel);
			Phone.tap(Phone.play(shop), Canvas.KEY_NUM0);
			if (level < 13) {
				Phone.dismissUntil(SplashCanvas.class);
				Phone.menu().keyPressed(Canvas.KEY_NUM5);
				shop = (WeaponShop) Phone.showing(WeaponShop.class);
			}
		}
		SplashCanvas end = endScreen("You are a Dawg!");
		assertEquals("Unstoppable canine fury!", end.bottomText);
		newGameAfter(end);
	}

	/** Holds FIRE until the player's charge reaches the given percent, then lets go. */
	private static void throwAt(GameCanvas game, final int charge) {
		Phone.press(game, Canvas.FIRE);
		Phone.waitFor("the charge", new Phone.Condition() {
			// chargeAmount grows while FIRE is held; the release throws at whatever charge was
			// reached, at or above the target.
			public boolean met() { return World.player.chargeAmount >= charge; }
		});
		Phone.release(game, Canvas.FIRE);
	}

	/** Answers the game's messages until the end screen shows the given caption. */
	private static SplashCanvas endScreen(final String caption) {
		Phone.waitFor(caption, new Phone.Condition() {
			public boolean met() {
				Phone.dismissMessage();
				return Phone.screen() instanceof SplashCanvas && caption.equals(((SplashCanvas) Phone.screen()).topText);
			}
		});
		return (SplashCanvas) Phone.screen();
	}

	/** The end screen shows its own caption at the top; a key leads to a new game. */
	private static void newGameAfter(SplashCanvas end) {
		Phone.waitFor("the end screen's caption", new Phone.Condition() {
			// The caption colour must appear in rows 0 to 109 of the display, above where the menu
			// shows it.
			public boolean met() { return Phone.shows(Phone.display(), 0, 110, CAPTION_BOX); }
		});
		// Phone.menu() answers the end screen with a key and walks back to the menu; by then a new
		// game is on level 0 with 100 points.
		Phone.menu();
		assertEquals(0, World.currentLevel);
		assertEquals(100, World.player.bonusPoints);
	}
}
