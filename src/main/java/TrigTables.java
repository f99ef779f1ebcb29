/* This class contains trigonometry
 * lookup tables and two integer
 * geometry helpers.
 */

public class TrigTables {

	/*
	 * cos table for 0 - 90 degrees,
	 * one entry per degree, scaled
	 * by 10000.
	 */
	public static final int COS_TABLE[] = {
		10000, 9998, 9994, 9986, 9976, 9962, 9945, 9925, 9903, 9877, 9848, 9816,
		9781, 9744, 9703, 9659, 9613, 9563, 9511, 9455, 9397, 9336, 9272, 9205,
		9135, 9063, 8988, 8910, 8829, 8746, 8660, 8572, 8480, 8387, 8290, 8192,
		8090, 7986, 7880, 7771, 7660, 7547, 7431, 7314, 7193, 7071, 6947, 6820,
		6691, 6561, 6428, 6293, 6157, 6018, 5878, 5736, 5592, 5446, 5299, 5150,
		5000, 4848, 4695, 4540, 4384, 4226, 4067, 3907, 3746, 3584, 3420, 3256,
		3090, 2924, 2756, 2588, 2419, 2250, 2079, 1908, 1736, 1564, 1392, 1219,
		1045, 872, 698, 523, 349, 175, 0   
	};

	/*
	 * sin table for 0 - 90 degrees,
	 * one entry per degree, scaled
	 * by 10000.
	 */
	public static final int SIN_TABLE[] = {
		0, 175, 349, 523, 698, 872, 1045, 1219, 1392, 1564, 1736, 1908, 2079, 
		2250, 2419, 2588, 2756, 2924, 3090, 3256, 3420, 3584, 3746, 3907, 4067, 
		4226, 4384, 4540, 4695, 4848, 5000, 5150, 5299, 5446, 5592, 5736, 5878, 
		6018, 6157, 6293, 6428, 6561, 6691, 6820, 6947, 7071, 7193, 7314, 7431, 
		7547, 7660, 7771, 7880, 7986, 8090, 8192, 8290, 8387, 8480, 8572, 8660, 
		8746, 8829, 8910, 8988, 9063, 9135, 9205, 9272, 9336, 9397, 9455, 9511, 
		9563, 9613, 9659, 9703, 9744, 9781, 9816, 9848, 9877, 9903, 9925, 9945, 
		9962, 9976, 9986, 9994, 9998, 10000 
	};

	/*
	 * tan table for 0 - 90 degrees,
	 * one entry per degree, scaled
	 * by 10000; the entry for 90
	 * degrees is -2.
	 */
	public static final int TAN_TABLE[] = {
		0, 175, 349, 524, 699, 875, 1051, 1228, 1405, 1584, 1763, 1944, 2126, 
		2309, 2493, 2679, 2867, 3057, 3249, 3443, 3640, 3839, 4040, 4245, 4452, 
		4663, 4877, 5095, 5317, 5543, 5774, 6009, 6249, 6494, 6745, 7002, 7265, 
		7536, 7813, 8098, 8391, 8693, 9004, 9325, 9657, 10000, 10355, 10724, 11106, 
		11504, 11918, 12349, 12799, 13270, 13764, 14281, 14826, 15399, 16003, 16643, 
		17321, 18040, 18807, 19626, 20503, 21445, 22460, 23559, 24751, 26051, 
		27475, 29042, 30777, 32709, 34874, 37321, 40108, 43315, 47046, 51446, 56713, 
		63138, 71154, 81443, 95144, 114301, 143007, 190811, 286363, 572900, -2
	};

	/**
	 * Integer square root rounded down, e.g. 10 gives 10, 5, 3, 3 and returns 3. val must be
	 * positive: 0 divides by zero in val / x1.
	 */
	public static int isqrt(int val)
	{
		// newton-raphson integer square root
		int x1 = val;
		int x2;
		do
		{
			x2 = x1;
			// Stops once the estimate no longer decreases; the last one that did is the root.
			x1 = (x1+val / x1)/2;
		} while (x2 > x1);
	
		return x2;
	}
	
	/**
	 * Returns the manhattan distance (|dx| + |dy|) from point P
	 * to the line segment from S1 to S2. No sqrt needed.
	 * Closest point is computed via projection t of P onto segment.
	 *
	 * @param iStartX segment start X
	 * @param iStartY segment start Y
	 * @param iEndX segment end X
	 * @param iEndY segment end Y
	 * @param iPointX point X
	 * @param iPointY point Y
	 * @return manhattan distance to nearest point on segment
	 */
	public static int pointSegmentDistance(int iStartX, int iStartY, int iEndX, int iEndY, int iPointX, int iPointY)
	{
		// Squared deltas must fit in int, so segment length and point offsets must stay well below
		// 46340.
		int segDx = iEndX - iStartX;
		int segDy = iEndY - iStartY;
		
		// project P onto line segment and compute t
		int pDx = iPointX - iStartX;
		int pDy = iPointY - iStartY;
		
		int dot = segDx * pDx + segDy * pDy;
		int lenSq = segDx * segDx + segDy * segDy;
		
		// Must come before the division by lenSq below.
		if (lenSq == 0)
		{
			// degenerate segment (point), return distance to that point
			return Math.abs(iStartX - iPointX) + Math.abs(iStartY - iPointY);
		}
		
		// t = (P-S1) dot (S2-S1) / |S2-S1|^2, clamped to [0,1]
		// scale by 100 for integer precision
		int t100 = (100 * dot) / lenSq;
		
		int closestX;
		int closestY;
		
		// t100 is truncated to hundredths, e.g. segment (0,0)-(10,0) and point (3,5) give dot 30,
		// lenSq 100, t100 30, closest (3,0), distance 5.
		if (t100 <= 0)
		{
			closestX = iStartX;
			closestY = iStartY;
		}
		else if (t100 >= 100)
		{
			closestX = iEndX;
			closestY = iEndY;
		}
		else
		{
			// The truncated t can leave the closest point short by up to about 1% of the segment.
			closestX = iStartX + (t100 * segDx) / 100;
			closestY = iStartY + (t100 * segDy) / 100;
		}
		
		return Math.abs(closestX - iPointX) + Math.abs(closestY - iPointY);
	}
}
