/*
 * Checks the integer square root and the Manhattan distance from a point to a segment.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TrigTablesTest {

	@Test
	public void isqrtRoundsDown() {
		assertEquals(1, TrigTables.isqrt(1));
		assertEquals(1, TrigTables.isqrt(3));
		assertEquals(3, TrigTables.isqrt(10));
		assertEquals(4, TrigTables.isqrt(16));
		assertEquals(999, TrigTables.isqrt(999999));
		assertEquals(1000, TrigTables.isqrt(1000000));
	}

	@Test
	public void pointSegmentDistanceIsManhattanToTheNearestPointOfTheSegment() {
		assertEquals(5, TrigTables.pointSegmentDistance(0, 0, 10, 0, 3, 5));
		assertEquals(2 + 4, TrigTables.pointSegmentDistance(0, 0, 10, 0, -2, 4));
		assertEquals(5 + 1, TrigTables.pointSegmentDistance(0, 0, 10, 0, 15, -1));
		// On the diagonal, the nearest point to (4, 6) is (5, 5), so the distance is 1 + 1. For a
		// segment of one point, the distance is 3 + 4.
		assertEquals(2, TrigTables.pointSegmentDistance(0, 0, 10, 10, 4, 6));
		assertEquals(3 + 4, TrigTables.pointSegmentDistance(1, 1, 1, 1, 4, 5));
	}
}
