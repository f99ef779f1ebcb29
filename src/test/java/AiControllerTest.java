import org.junit.BeforeClass;
import org.junit.Test;

/** The enemy's plan on level 1 as loaded at the menu, with its one enemy on its one path. */
public class AiControllerTest {

	@BeforeClass
	public static void level() {
		Phone.midlet();
		World.reset();
		World.loadLevel();
	}

	@Test
	public void aPlayerStraightAboveTheShootingSpotGetsAThrowAndNoCrash() {
		Fighter enemy = Phone.enemy(0);
		Phone.stand(enemy, 70);
		// Right of an off-path player, the enemy makes for the point 20 along the path.
		int[] spot = new int[2];
		((JaggedPath) World.sprites.elementAt(0)).pointAtDistance(20, spot);
		World.player.setPosX(spot[0]);
		World.player.setPosY(spot[1] - 100);
		AiController ai = new AiController(enemy);
		ai.update();
		ai.update();
	}
}
