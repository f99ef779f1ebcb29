/*
 * Stand-in for Nokia's UI API class of this name, which no registry serves. The lights and the
 * vibrator are the phone's own devices, which the emulator does not have: these calls do nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {

	public static void setLights(int num, int level) {
	}

	public static void startVibra(int freq, long duration) {
	}
}
