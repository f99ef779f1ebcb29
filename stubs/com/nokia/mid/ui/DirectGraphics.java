/*
 * Stand-in for Nokia's UI API class of this name, which no registry serves. It draws through the
 * MIDP 2.0 Graphics that it wraps.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {

	public static final int FLIP_HORIZONTAL = 0x400;
	public static final int FLIP_VERTICAL = 0x800;

	// Sprite transforms for a turn of 0, 90, 180 and 270 degrees clockwise, plain and mirrored.
	private static final int[][] TRANSFORMS = {
		{ Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270 },
		{ Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270 }
	};

	private Graphics g;

	DirectGraphics(Graphics g) {
		this.g = g;
	}

	/**
	 * manipulation holds the flips and a counter-clockwise turn in degrees, a multiple of 90. The
	 * image is flipped first and then turned; a vertical flip is a mirror turned by 180.
	 */
	public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
		boolean horizontal = (manipulation & FLIP_HORIZONTAL) != 0;
		boolean vertical = (manipulation & FLIP_VERTICAL) != 0;
		int degrees = manipulation & ~(FLIP_HORIZONTAL | FLIP_VERTICAL);
		int quarters = (4 - degrees / 90 % 4 + (vertical ? 2 : 0)) % 4;
		int transform = TRANSFORMS[horizontal != vertical ? 1 : 0][quarters];
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
	}

	/**
	 * Fills the polygon row by row: on each row the spans between pairs of edge crossings.
	 */
	public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argb) {
		int color = g.getColor();
		g.setColor(argb & 0xFFFFFF);
		int minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
		for (int i = 0; i < nPoints; i++) {
			minY = Math.min(minY, yPoints[yOffset + i]);
			maxY = Math.max(maxY, yPoints[yOffset + i]);
		}
		int[] crossings = new int[nPoints];
		for (int y = minY; y <= maxY; y++) {
			int count = 0;
			for (int i = 0; i < nPoints; i++) {
				int j = (i + 1) % nPoints;
				int x1 = xPoints[xOffset + i], y1 = yPoints[yOffset + i];
				int x2 = xPoints[xOffset + j], y2 = yPoints[yOffset + j];
				// Each edge counts rows from its lower y up to, not including, its upper one.
				if ((y1 <= y && y < y2) || (y2 <= y && y < y1))
					crossings[count++] = x1 + (y - y1) * (x2 - x1) / (y2 - y1);
			}
			java.util.Arrays.sort(crossings, 0, count);
			for (int i = 0; i + 1 < count; i += 2)
				g.fillRect(crossings[i], y, crossings[i + 1] - crossings[i] + 1, 1);
		}
		g.setColor(color);
	}

	public void drawPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argb) {
		int color = g.getColor();
		g.setColor(argb & 0xFFFFFF);
		for (int i = 0; i < nPoints; i++) {
			int j = (i + 1) % nPoints;
			g.drawLine(xPoints[xOffset + i], yPoints[yOffset + i], xPoints[xOffset + j], yPoints[yOffset + j]);
		}
		g.setColor(color);
	}
}
