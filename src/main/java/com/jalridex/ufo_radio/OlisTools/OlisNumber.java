package com.jalridex.ufo_radio.OlisTools;

import android.content.Context;
import android.util.DisplayMetrics;

import com.jalridex.ufo_radio.constant.Radio_layout_constant;

/**
 * Scales sizes of the 640x1136 design to the screen. init must run before any other member;
 * until then the ratios are 1.
 */
public class OlisNumber {

	private static int screenWidth, screenHeight;
	private static float widthRatio = 1, heightRatio = 1;
	private static float scaledDensity = 1;

	public static void init(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		widthRatio = screenWidth / Radio_layout_constant.width;
		heightRatio = screenHeight / Radio_layout_constant.heigth;
		scaledDensity = metrics.scaledDensity;
	}

	/** The ratio that keeps a design box inside the screen both ways. */
	private static float getRatio() {
		return Math.min(widthRatio, heightRatio);
	}

	/** Design px to screen px, scaled by width. */
	public static int getPX(float px) {
		return Math.round(px * widthRatio);
	}

	/** Design px to screen px, scaled so the whole design fits the screen. */
	public static int getRPX(float px) {
		return Math.round(px * getRatio());
	}

	/** Design px to a text size in sp, scaled by width. */
	public static int getSP(float px) {
		return Math.round(px * widthRatio / scaledDensity);
	}

	/** Design px to a text size in sp, scaled like getRPX. */
	public static float getRSP(float px) {
		return px * getRatio() / scaledDensity;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}
}
