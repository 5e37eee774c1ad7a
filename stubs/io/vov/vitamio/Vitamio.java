// Stand-in for io.vov.vitamio.Vitamio (set-up of Vitamio's native decoder libraries): the stand-in
// MediaPlayer plays through the host's player, which needs no libraries set up, so it is always ready.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

	public static boolean isInitialized(Context context) {
		return true;
	}
}
