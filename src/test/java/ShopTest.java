import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The shop's grid on level 1: seven weapons, 2 to 8, in slots 0 to 6, and START in slot 7. */
public class ShopTest {

	/** Keys from the slot before, and the weapon that FIRE then buys. */
	private static final int[][] MOVES = {
		{ Canvas.LEFT, 8 },                           // START to slot 6
		{ Canvas.UP, 3 },                             // to slot 1
		{ Canvas.UP, 8 },                             // over the top to the last row, slot 6
		{ Canvas.RIGHT, Canvas.RIGHT, 7 },            // past START to the last row's start, slot 5
		{ Canvas.LEFT, Canvas.DOWN, 4 },              // to START, then under the grid to slot 2
		{ Canvas.LEFT, Canvas.LEFT, Canvas.LEFT, 6 }, // to slot 0, then round the row to slot 4
		{ Canvas.RIGHT, 2 },                          // round the row to slot 0
		{ Canvas.UP, 7 },                             // to the last row, slot 5
		{ Canvas.DOWN, 2 },                           // under the grid to slot 0
	};

	@Test
	public void theSelectionWrapsAroundTheGrid() {
		WeaponShop shop = Phone.shop(0);
		Fighter player = World.player;
		player.bonusPoints = 100000;
		// None held, so each purchase shows in its count.
		player.ammoCounts = new int[12];
		for (int i = 0; i < MOVES.length; i++) {
			int[] before = (int[]) player.ammoCounts.clone();
			for (int k = 0; k < MOVES[i].length - 1; k++) Phone.press(shop, MOVES[i][k]);
			Phone.press(shop, Canvas.FIRE);
			int weapon = MOVES[i][MOVES[i].length - 1];
			assertEquals("move " + i, before[weapon] + 1, player.ammoCounts[weapon]);
		}
	}
}
