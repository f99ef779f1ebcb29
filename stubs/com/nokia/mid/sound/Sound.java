/*
 * Stand-in for Nokia's UI API class of this name, which no registry serves. The phone's tone
 * player is a device the emulator does not have: this one plays nothing, and only keeps whether
 * it was started.
 */
package com.nokia.mid.sound;

public class Sound {

	public static final int FORMAT_TONE = 1;
	public static final int SOUND_PLAYING = 0;
	public static final int SOUND_STOPPED = 1;

	private int state = SOUND_STOPPED;

	public Sound(byte[] data, int type) {
	}

	public void play(int loop) {
		state = SOUND_PLAYING;
	}

	public int getState() {
		return state;
	}
}
