/*
 * Stand-in for io.vov.vitamio.LibsChecker from the Vitamio player library (no jar on any registry).
 * Vitamio unpacks its native decoders on first use and reports false while that is still to be
 * done. The stand-in io.vov.vitamio.MediaPlayer plays through the platform's
 * android.media.MediaPlayer, which ships with the system, so there is nothing to unpack.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
	public static boolean checkVitamioLibs(Activity ctx) {
		// 平台播放器随系统提供，只要界面还在就可以播放
		return !ctx.isFinishing();
	}
}
