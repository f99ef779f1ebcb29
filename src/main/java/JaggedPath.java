/*
 * Builds a jagged band between two fixed endpoints, paints it once into an off-screen image and
 * answers geometry queries for a world that treats it as a stationary Movable. The constructor
 * makes two polylines by recursive midpoint displacement with opposite signs. render then walks
 * each column, asks computeSpan for the top and bottom edges and paints tile pixels between them.
 * intersectSegment also uses computeSpan, while segmentLength, totalLength, distanceOf and
 * pointAtDistance measure along the left polyline only.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class JaggedPath implements Movable
{
    /**
     * Sign applied to each midpoint displacement: the left line uses DIR_BACK and the right
     * DIR_FORWARD, so with non-negative random values the two lines bow apart in opposite y
     * directions.
     */
    private static final int DIR_BACK       = -1;
    private static final int DIR_FORWARD    =  1;

    /**
     * Rows exactly SPAN_MIN from an edge are painted as an inner outline, and rows closer to an
     * edge than that use the small tile.
     */
    public static final int SPAN_MIN        = 3;
    /**
     * Sentinel returned by computeSpan for a column outside a line, and by distanceOf for a point
     * in no segment's box.
     */
    public static final int NO_VALUE        = -100;

    /**
     * Point arrays of the two polylines, with x and y at the same index; both lines start at
     * (startX, startY) and end at (endX, endY).
     */
    private int []  leftX;
    private int []  leftY;
    private int []  rightX;
    private int []  rightY;
    private Image   buffer;

    /**
     * Fills every index strictly between start and end once both ends are set. The middle gets the
     * average of the end points, its y moves by direction times offset/4 plus three quarters of a
     * random remainder modulo offset, and both halves recurse with offset divided by 2^shift.
     * Recursion stops at adjacent indices. For 8 points the middles are filled in the order 3, 1,
     * 2, 5, 4, 6.
     */
    private static void subdivide (int [] coorX, int [] coorY,
                                   int start, int end,
                                   int offset, int shift, int direction)
    {
        int middle = (start + end) / 2;

        if (start == middle || end == middle)
            return;

        coorX [middle] = (coorX [start] + coorX [end]) / 2;
        coorY [middle] = (coorY [start] + coorY [end]) / 2;

        // Offset reaches zero once repeated division rounds it down, for example 3, 1, 0 with
        // shift 1; that skips displacement and avoids a modulo by zero.
        if (0 != offset) {
            coorY [middle] += direction * (offset / 4 + World.nextRandom () % offset * 3 / 4);
        }

        offset = offset / (1 << shift);

        subdivide (coorX, coorY, start, middle, offset, shift, direction);
        subdivide (coorX, coorY, middle, end,   offset, shift, direction);
    }

    private static int interpolate (int x1, int y1,
                                    int x2, int y2,
                                    int x)
    {
        // Linear interpolation written around the segment midpoint; it yields y1 at x1 and y2 at
        // x2. For (0,10), (4,30) and x = 1, the result is (40 + (-20)(-2)/(-4)) / 2 = 15.
        return (y1 + y2 + (y1 - y2) * (2 * x - x1 - x2) / (x1 - x2)) / 2;
    }

    /**
     * Puts the left line's y at column i in span[0] and the right line's in span[1]. Each comes
     * from the first segment whose x range holds i, or is NO_VALUE outside that line's x range.
     * Each search is linear in the point count and runs once per column.
     */
    private void computeSpan (int i, int [] span)
    {
        // left side
        span [0] = NO_VALUE;
        if (i >= leftX [0] && i <= leftX [leftX.length - 1]) {
            for (int a = 0; a < leftX.length - 1; a++) {
                if (i >= leftX [a] && i <= leftX [a + 1]) {
                    span [0] = interpolate (leftX [a], leftY [a], leftX [a + 1], leftY [a + 1], i);
                    break;
                }
            }
        }

        span [1] = NO_VALUE;
        if (i >= rightX [0] && i <= rightX [rightX.length - 1]) {
            for (int a = 0; a < rightX.length - 1; a++) {
                if (i >= rightX [a] && i <= rightX [a + 1]) {
                    span [1] = interpolate (rightX [a], rightY [a], rightX [a + 1], rightY [a + 1], i);
                    break;
                }
            }
        }
    }

    public JaggedPath (int startX, int startY, int endX, int endY,
                       int displacement, int subdivL, int loopL,
                       int displacement2, int subdivL2, int loopL2)
    {
        // Each line has 2^subdivL or 2^subdivL2 points. Only the endpoints are set here and
        // subdivide fills the rest, so the lines meet at both ends.
        int count = (1 << subdivL);
        leftX = new int [count];
        leftY = new int [count];

        leftX [0] = startX;
        leftX [leftX.length - 1] = endX;
        leftY [0] = startY;
        leftY [leftY.length - 1] = endY;

        count = (1 << subdivL2);
        rightX = new int [count];
        rightY = new int [count];

        rightX [0] = startX;
        rightX [rightX.length - 1] = endX;
        rightY [0] = startY;
        rightY [rightY.length - 1] = endY;

        subdivide (leftX,  leftY,  0, leftX.length  - 1, displacement,  loopL,  DIR_BACK);
        subdivide (rightX, rightY, 0, rightX.length - 1, displacement2, loopL2, DIR_FORWARD);

        render ();
    }

    /**
     * The path never moves: position and velocity read as 0, the setters ignore input, and
     * findTarget finds nothing.
     */
    public int getPosX () { return 0; }
    public void setPosX (int x) { }
    public int getPosY () { return 0; }
    public void setPosY (int y) { }
    public int getVelX () { return 0; }
    public void setVelX (int velX) { }
    public int getVelY () { return 0; }
    public void setVelY (int velY) { }

    public void move (long elapsedTime) { }
    public Movable findTarget (int startX, int startY, int velX, int velY, int [] intersection) { return null; }

    public int getStartX () { return leftX [0]; }
    public int getEndX () { return leftX [leftX.length - 1]; }

    /**
     * The image's top comes from the left line alone and its bottom, in getMaxY, from the right
     * line alone, matching their displacement directions.
     */
    public int getMinY ()
    {
        int min = leftY [0];

        for (int i = 1; i < leftY.length; i++) {
            if (min > leftY [i])
                min = leftY [i];
        }

        return min;
    }

    public int getMaxY ()
    {
        int max = rightY [0];

        for (int i = 1; i < rightY.length; i++) {
            if (max < rightY [i])
                max = rightY [i];
        }

        return max;
    }

    private void render () {
        int [] span = new int [2];

        // The image covers columns startX to endX and rows getMinY to getMaxY and starts fully
        // transparent. The translate lets the loop below use world coordinates.
        buffer = DirectUtils.createImage (getEndX () - getStartX () + 1, getMaxY () - getMinY () + 1, 0);
        Graphics g = buffer.getGraphics ();
        g.translate (-getStartX (), -getMinY ());

        try
        {
            Image bigTile = World.tileset;
            int iBigTileWidth = bigTile.getWidth ();
            int iBigTileHeight = bigTile.getHeight ();

            Image smallTile = World.wrapImage;
            int iSmallTileWidth = smallTile.getWidth ();
            int iSmallTileHeight = smallTile.getHeight ();

            // Column endX itself is never painted.
            for (int i = leftX [0]; i < leftX [leftX.length - 1]; i++) {
                computeSpan (i, span);

                for (int a = span [0]; a <= span [1]; a++) {
                    // Each pixel is clipped to 1x1 and the tile is drawn at its grid cell, so
                    // tiles repeat on a world-aligned grid. For a span of 10..20, rows 10, 13, 17
                    // and 20 get the background colour, rows 11, 12, 18 and 19 the small tile, and
                    // rows 14 to 16 the big tile.
                    g.setClip (i, a, 1, 1);
                    if (a != span [0] && a != span [1] && a - span [0] != SPAN_MIN && span [1] - a != SPAN_MIN) {
                        if (a - span [0] >= SPAN_MIN && span [1] - a >= SPAN_MIN) {
                            g.drawImage (bigTile, i - i % iBigTileWidth, a - a % iBigTileHeight, Graphics.TOP | Graphics.LEFT);
                        }
                        else {
                            g.drawImage (smallTile, i - i % iSmallTileWidth, a - a % iSmallTileHeight, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    else {
                        g.setColor (World.backgroundColor);
                        g.drawLine (i, a, i, a);
                    }
                }
            }
        }
        catch (Exception e) {
            // draw with primitives
            DirectGraphics dg = DirectUtils.getDirectGraphics (g);
            // If tile drawing throws, each polyline is closed from its last point back to its
            // first and filled in opaque green.
            dg.fillPolygon (leftX, 0, leftY, 0, leftX.length, 0xFF00FF00);
            dg.fillPolygon (rightX, 0, rightY, 0, rightY.length, 0xFF00FF00);
        }
    }

    public int segmentLength (int i)
    {
        // Manhattan length of the left line's segment from point i to point i+1. Every path
        // distance here uses this measure.
        return Math.abs (leftX [i] - leftX [i + 1]) + Math.abs (leftY [i] - leftY [i + 1]);
    }

    public int totalLength ()
    {
        int sum = 0;

        for (int i = 0; i < leftX.length - 1; i++) {
            sum += segmentLength (i);
        }

        return sum;
    }

    /**
     * Determines whether a given line segment and the path intersect each
     * other. If they do, the nearest intersection point is returned.
     *
     * @return  True if the given segment intersects the path.
     */

    public boolean intersectSegment (int startX, int startY, int endX, int endY,
                                     int [] intersection)
    {
        int [] span = new int [2];
        int dir;

        // Columns are walked from startX toward endX inclusive, in either direction.
        if (startX > endX) dir = -1;
        else dir = 1;

        for (int i = startX; i != endX + dir; i += dir) {
            computeSpan (i, span);

            if (span [0] == NO_VALUE || span [1] == NO_VALUE) {
                continue;
            }

            // A vertical segment covers one column. It misses if both ends lie above the top edge
            // or both lie below the bottom edge. Otherwise it hits the edge nearer startY, with
            // ties going to the top edge.
            if (startX == endX) {
                if ((startY < span [0] && endY < span [0]) || (startY > span [1] && endY > span [1])) {
                    return false;
                }
                intersection [0] = i;
                if (Math.abs (startY - span [0]) > Math.abs (startY - span [1])) {
                    intersection [1] = span [1];
                }
                else {
                    intersection [1] = span [0];
                }
                return true;
            }

            // Segment's y at column i; for example, from (0,0) to (10,20) at i = 5 this gives 0 +
            // (-20)(5)/(-10) = 10.
            int heightAtI = startY + (startY - endY) * (i - startX) / (startX - endX);

            // Columns are skipped when the segment is outside the span, or at the start column.
            if ((heightAtI - span [0]) * (heightAtI - span [1]) > 0 || i == startX)
                continue;

            // The |startX - i| terms are equal on both sides, so this picks the edge whose y is
            // nearer startY; ties go to span[0].
            if (Math.abs (startX - i) + Math.abs (startY - span [0]) > Math.abs (startX - i) + Math.abs (startY - span [1])) {
                intersection [0] = i;
                intersection [1] = span [1];
            }
            else {
                intersection [0] = i;
                intersection [1] = span [0];
            }

            return true;
        }

        return false;
    }

    public boolean isInBox (int x, int y, int x1, int y1, int x2, int y2)
    {
        // Inclusive bounds for either corner order: a coordinate is inside when its distance to
        // each end is at most the box size. With x1 = 2 and x2 = 8, x = 5 passes (3 and 3 are at
        // most 6) and x = 9 fails (7 > 6).
        boolean inYrange = Math.abs (y - y1) <= Math.abs (y2 - y1) &&
                           Math.abs (y - y2) <= Math.abs (y2 - y1);
        boolean inXrange = Math.abs (x - x1) <= Math.abs (x2 - x1) &&
                           Math.abs (x - x2) <= Math.abs (x2 - x1);
        return inYrange && inXrange;
    }

    /**
     * Path distance to the first segment whose box holds the point, plus the Manhattan distance
     * from that segment's start. Returns NO_VALUE when no box holds it.
     */
    public int distanceOf (int x, int y)
    {
        int i;
        int dist = 0;

        // The earliest matching segment wins. With segments (0,0)-(10,0) and (10,0)-(10,5), the
        // point (10,3) fails the first box, adds 10, and gets 10 + 0 + 3 = 13.
        for (i = 0; i < leftX.length - 1; i++) {
            if (isInBox (x, y, leftX [i], leftY [i], leftX [i + 1], leftY [i + 1])) {
                break;
            }
            dist += segmentLength (i);
        }

        if (i >= leftX.length - 1)
            return NO_VALUE;

        if (dist >= 0)
            return dist + Math.abs (x - leftX [i]) + Math.abs (y - leftY [i]);

        return NO_VALUE;
    }

    /**
     * Inverse of distanceOf, written to point[0] and point[1]. A negative distance gives the first
     * point and one beyond totalLength gives the last. Otherwise the first segment whose running
     * end reaches the distance is scaled by the fraction covered: distance 13 on the segments
     * above gives (10, 0 + 5*3/5) = (10, 3).
     */
    public void pointAtDistance (int distance, int [] point)
    {
        int i;
        int distanceSoFar = 0;
        int length = 0;
        int lengthSoFar = 0;

        if (distance < 0) {
            point [0] = leftX [0];
            point [1] = leftY [0];
            return;
        }

        if (distance > totalLength ()) {
            point [0] = leftX [leftX.length - 1];
            point [1] = leftY [leftY.length - 1];
            return;
        }

        for (i = 0; i < leftX.length - 1; i++) {
            length = segmentLength (i);
            distanceSoFar = lengthSoFar;
            lengthSoFar += length;

            if (lengthSoFar >= distance)
                break;
        }

        point [0] = leftX [i] + ((leftX [i + 1] - leftX [i]) * (distance - distanceSoFar) / length);
        point [1] = leftY [i] + ((leftY [i + 1] - leftY [i]) * (distance - distanceSoFar) / length);
    }

    public boolean isSettled ()
    {
        return true;
    }

    public void draw (Graphics g)
    {
        // Drawing at (startX, getMinY) undoes the translate used while painting, so the band
        // appears at its world position.
        g.drawImage (buffer, getStartX (), getMinY (), Graphics.TOP | Graphics.LEFT);
    }

    public void remove () { }
    public void onCollide (Movable other, int x, int y) { }
    public void bounce (Movable other, int velX, int velY) { }
}
