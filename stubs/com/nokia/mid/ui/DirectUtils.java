/*
 * Stand-in for Nokia's UI API class of this name, which no registry serves. Its images are the
 * emulator's own mutable images, given a buffer that keeps an alpha channel.
 */
package com.nokia.mid.ui;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {

	/**
	 * A mutable image whose every pixel is argb; 0 leaves it transparent. The emulator's mutable
	 * image keeps an opaque buffer in its field img, so that buffer is swapped for one with alpha.
	 */
	public static Image createImage(int width, int height, int argb) {
		Image image = Image.createImage(width, height);
		BufferedImage buffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Arrays.fill(((DataBufferInt) buffer.getRaster().getDataBuffer()).getData(), argb);
		try {
			Field img = image.getClass().getDeclaredField("img");
			img.setAccessible(true);
			img.set(image, buffer);
		} catch (Exception e) {
			throw new IllegalStateException("no image buffer with alpha: " + e);
		}
		return image;
	}

	public static DirectGraphics getDirectGraphics(Graphics g) {
		return new DirectGraphics(g);
	}
}
