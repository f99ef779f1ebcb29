/**
 * Holds the game's user-facing strings as public static, non-final fields that other code reads
 * directly. These are the intro and help text, screen labels, combo and rank messages, rank names
 * and two-line weapon descriptions.
 */
public class GameText {

	/**
	 * Paragraphs are separated by blank lines, using "\n\n", so the text wraps into separate
	 * blocks wherever it is shown.
	 */
	public static String introText = "Waddup Dog?\n\n" +
			"Dogs of Doom promises 14 levels of canine carnage! The objective for each level "
			+ "is to knock out the opposing dogs that are trespassing on your turf.\n\n"
			+ "Press 4 to move left, 6 to move right. Press 1 to jump left and 3 to jump right. " 
			+ "Press 5 to fire or select an option. Control the  weapon's firing strength by holding down and releasing 5.\n\n"
			+ "Open your inventory by pressing * and view the entire map by pressing #. "
			+ "Use the Up and Down arrow keys on your phone to adjust your shooting angle.\n\n" +
			"Need help?\nHere's your arsenal of weapons:\n\n" +
			"Tin Can: The standard weapon used during the game. Launch it like a grenade at other dogs.\n\n" +
			"Catapult: A more effective grenade using an exploding cat!\n\n" +
			"Desert Dog: Handgun; fires one shot per turn.\n\n" +
			"Bark: A close range weapon used to push off dogs standing at the edge of a cliff.\n\n" +
			"Turd: Works like a landmine.\n\n" +
			"Stink bomb: Poison; enemy dogs take damage during their turn.\n\n" +
			"TNT Bone: A grenade that causes multiple explosions on impact.\n\n" +
			"Dog biscuit: +60 to health.\n\n" +
			"Dogbuilder: +20 armour for current level.\n\n" +
			"Cyber shades: Increase primary weapon damage for current level by 20%.\n\n" +
			"Tele potter: A fast and efficient way to move from one part of the map to another!";
	
	public static String pressAnyKeyText = "Press any key";
	
	public static String startLabel = "START";
	
	public static String loadingText = "Loading...";
	public static String loadingLevelText = "Loading Level";

	public static String lossText = "Better luck next time!";
	public static String unstoppableText = "Unstoppable canine fury!";
	public static String mournText = "We mourn your defeat...";
	
	public static String martLabel = "D Mart";
	public static String qtyLabel = "Qty";
	public static String cashLabel = "Cash";
	/**
	 * Ends with a space, so a word can be appended directly after it, as also holds for
	 * rankUpPrefix.
	 */
	public static String rankPrefix = "You are a ";
	public static String rankUpPrefix = "You are now a ";
	public static String doubleWhammyText = "Double Whammy!";
	public static String tripleTerrorText = "Triple Terror!";
	public static String quadFuryText = "Quad Fury!";
	public static String multiMadnessText = "Multi Madness!";
	public static String levelClearedText = "Level cleared!";
	public static String topDogText = "You are a top dog!";
	public static String deluxeComboText = "Deluxe Combo!";
	public static String doglikeText = "Doglike!";
	public static String dogDaySunriseText = "Dog Day Sunrise!";
	
	public static String rankLabel = "Rank";
	/**
	 * Ordered list of rank names, twelve entries running from Runt to Dogg Father.
	 */
	public static String[] dogRanks = {
	    "Runt", "Cur", "Whelp", "Pup", "Mutt", "Stray", "Street Dog", "Hound", "Canine", "Pedigree", "Dawg", "Dogg Father"
	};
	
	/**
	 * Positions 4 and 5 match Missile's weaponType 4 poison and weaponType 5 burst. Type 15,
	 * used for the burst fragments, has no name here.
	 */
	public static String[] weaponNames = {
		"Tin Can","Catapult","Desert Dog","Turd","Stink Bomb","TNT Bone",
		"Dog Biscuit","Dog Builder","Cyber Shades","Tele Potter","Bark","Howl"
	};
	
	/**
	 * Each row holds two lines of text, and the second is empty when one line suffices. Rows 0 and
	 * 1 are both empty, so those weapons have no description text.
	 */
	public static String[][] weaponDescriptions = {
			{"",""},
			{"",""},
            {"One shot per turn.",""},
            {"Landmine.",""},    
            {"Poison; enemies suffer","damage every turn."},
            {"Multiple exploding","effect."},
            {"+60 health points.",""},
            {"+20 armor during","that level."},
            {"+20% weapon damage","for that level."},
            {"Teleport around the","map fast!"}
	};
	
	
	
	
}
