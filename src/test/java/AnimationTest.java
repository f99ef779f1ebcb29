/*
 * Checks Animation's timing on three 5 ms frames: frame choice, wrapping, and the loop limit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class AnimationTest {

	private final Animation animation = new Animation(new Image[3], new long[] { 5, 5, 5 });

	@Test
	public void framesFollowTheElapsedTimeAndWrap() {
		// 12 ms in all gives frame 2; at 16 ms the 15 ms loop wraps to frame 0.
		animation.advance(3);
		assertEquals(0, animation.getFrameIndex());
		animation.advance(9);
		assertEquals(2, animation.getFrameIndex());
		animation.advance(4);
		assertEquals(0, animation.getFrameIndex());
		assertTrue(animation.isPlaying());
		animation.advance(100);
		assertTrue(animation.isPlaying());
	}

	@Test
	public void aLoopLimitStopsTheAnimation() {
		// With one 15 ms loop allowed, play stops exactly at 15 ms and reset() restarts it.
		animation.setLoopLimit(1);
		animation.advance(14);
		assertTrue(animation.isPlaying());
		animation.advance(1);
		assertFalse(animation.isPlaying());
		animation.advance(3);
		assertEquals(0, animation.getFrameIndex());
		animation.reset();
		assertTrue(animation.isPlaying());
	}
}
