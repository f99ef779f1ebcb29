/*
 * Checks JaggedPath's segment hits, its distances along the path and its points at a given
 * distance. All of these run on one path, built once for the class after the phone is set up, and
 * results come back through a shared two-element array of x and y.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** JaggedPath on a flat band at y 100 from x 0 to 80: points every 10 px but the first 20. */
public class TerrainTest {

	private static JaggedPath path;
	private final int[] point = new int[2];

	@BeforeClass
	public static void phone() {
		Phone.midlet();
		path = new JaggedPath(0, 100, 80, 100, 0, 3, 1, 0, 3, 1);
	}

	@Test
	public void aSegmentThatCrossesTheBandHitsItsNearerEdge() {
		assertTrue(path.intersectSegment(40, 90, 40, 110, point));
		assertEquals(40, point[0]);
		assertEquals(100, point[1]);
		assertTrue(path.intersectSegment(30, 90, 50, 110, point));
		assertEquals(40, point[0]);
		assertEquals(100, point[1]);
		// A level shot into a slope from y 80 at x 0 to y 120 at x 80.
		JaggedPath slope = new JaggedPath(0, 80, 80, 120, 0, 3, 1, 0, 3, 1);
		// On this slope y = 80 + x / 2, so y 100 is met at x 40.
		assertTrue(slope.intersectSegment(10, 100, 70, 100, point));
		assertEquals(40, point[0]);
		assertEquals(100, point[1]);
	}

	@Test
	public void aSegmentBesideTheBandMissesIt() {
		// These segments miss: one lies above the band, one lies past its end at x 80, and one
		// runs level 10 px above it.
		assertFalse(path.intersectSegment(40, 50, 40, 60, point));
		assertFalse(path.intersectSegment(100, 90, 100, 110, point));
		assertFalse(path.intersectSegment(10, 90, 70, 90, point));
	}

	@Test
	public void distanceOfMeasuresAlongThePathAndRefusesPointsOffIt() {
		assertEquals(50, path.distanceOf(50, 100));
		assertEquals(0, path.distanceOf(0, 100));
		// -100 marks a point off the path, whether it lies beside the path or past its end.
		assertEquals(-100, path.distanceOf(50, 120));
		assertEquals(-100, path.distanceOf(90, 100));
	}

	@Test
	public void pointAtDistanceWalksThePathAndStopsAtItsEnds() {
		path.pointAtDistance(25, point);
		assertEquals(25, point[0]);
		assertEquals(100, point[1]);
		// Distances outside 0 to 80 clamp to the path's ends.
		path.pointAtDistance(-5, point);
		assertEquals(0, point[0]);
		path.pointAtDistance(1000, point);
		assertEquals(80, point[0]);
		assertEquals(80, path.totalLength());
	}
}
