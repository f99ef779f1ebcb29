import javax.microedition.lcdui.Image;

/**
 * Frame sequence driven by elapsed ms. durations sets the frame count, and frames needs at least
 * that many entries.
 */
public class Animation {

	/** Sentinel: no loop limit, runs forever */
	public static final int NO_LIMIT = -1;

	private Image[] frames;
	private long[] durations;
	private int currentFrame;
	private long timer;

	/** How many full loops to allow (NO_LIMIT = infinite).
	 *  After this many loops complete, the animation stops advancing. */
	private int maxLoops;

	private int loopCount;

	/**
	 * Both arrays are copied, so the caller may reuse them.
	 */
	public Animation(Image[] frames, long[] durations) {
		this.frames = new Image[frames.length];
		for (int i = 0; i < frames.length; i++) this.frames[i] = frames[i];
		this.durations = new long[durations.length];
		for (int i = 0; i < durations.length; i++) this.durations[i] = durations[i];
		this.currentFrame = 0;
		this.timer = 0;
		this.maxLoops = NO_LIMIT;
		this.loopCount = 0;
	}

	/** Set how many times the animation loops before stopping.
	 *  Use NO_LIMIT for infinite looping. Default is NO_LIMIT. */
	public void setLoopLimit(int max) {
		this.maxLoops = max;
	}

	/** Returns true if the animation should still be advanced and rendered.
	 *  False once the loop limit has been reached. */
	public boolean isPlaying() {
		// A limit of 0 means the animation never plays.
		return maxLoops == NO_LIMIT || loopCount < maxLoops;
	}

	public Image getFrame() {
		return frames[currentFrame];
	}

	public int getFrameIndex() {
		return currentFrame;
	}

	public void reset() {
		currentFrame = 0;
		timer = 0;
		loopCount = 0;
	}

	/**
	 * Durations must sum to more than zero, or the loop below never ends. A frame is passed once
	 * its whole duration has elapsed, and each wrap subtracts one loop length. Example with
	 * {5,5,5}: timer 3 gives frame 0, timer 12 gives frame 2, and timer 15 wraps, counts one loop
	 * and leaves timer at 0 with frame 0.
	 */
	public void advance(long deltaMS) {
		if (maxLoops != NO_LIMIT && loopCount >= maxLoops) return;

		timer += deltaMS;
		int frameIdx = 0;
		long elapsed = 0;
		while (elapsed + durations[frameIdx] <= timer) {
			elapsed += durations[frameIdx];
			frameIdx++;
			if (frameIdx >= durations.length) {
				frameIdx = 0;
				timer -= elapsed;
				elapsed = 0;
				loopCount++;
			}
		}
		currentFrame = frameIdx;
	}
}
