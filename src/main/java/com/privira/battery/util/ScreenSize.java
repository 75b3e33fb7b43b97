/*
 * Reads the activity's default display width and height into static fields, which hold 320 by 480
 * until getScreen first runs.
 */
package com.privira.battery.util;

import android.app.Activity;
import android.view.Display;

public class ScreenSize {
	public static int screenWidth = 320;
	public static int screenHeight = 480;

	public static int[] getScreen(Activity activity) {
		Display display = activity.getWindowManager()
				.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		return new int[] { screenWidth, screenHeight };
	}
}
