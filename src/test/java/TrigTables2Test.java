import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TrigTables2Test {

	@Test
	public void isqrtRoundsDown() {
		assertEquals(1, TrigTables2.isqrt(1));
		assertEquals(1, TrigTables2.isqrt(3));
		assertEquals(3, TrigTables2.isqrt(10));
		assertEquals(4, TrigTables2.isqrt(16));
		assertEquals(999, TrigTables2.isqrt(999999));
		assertEquals(1000, TrigTables2.isqrt(1000000));
	}

	@Test
	public void pointSegmentDistanceIsManhattanToTheNearestPointOfTheSegment() {
		assertEquals(5, TrigTables2.pointSegmentDistance(0, 0, 10, 0, 3, 5));
		assertEquals(2 + 4, TrigTables2.pointSegmentDistance(0, 0, 10, 0, -2, 4));
		assertEquals(5 + 1, TrigTables2.pointSegmentDistance(0, 0, 10, 0, 15, -1));
		assertEquals(2, TrigTables2.pointSegmentDistance(0, 0, 10, 10, 4, 6));
		assertEquals(3 + 4, TrigTables2.pointSegmentDistance(1, 1, 1, 1, 4, 5));
	}
}
