// Stand-in for com.google.android.youtube.player.YouTubeIntents of the YouTube Android Player API (it
// needs the YouTube app, so a plain stand-in): the intent views the video's watch page, which the YouTube
// app or a browser opens; how it is shown (full screen, what happens at the end) is left to that viewer.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class YouTubeIntents {

	public static Intent createPlayVideoIntentWithOptions(Context context, String videoId, boolean fullscreen,
			boolean finishOnEnd) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + Uri.encode(videoId)));
	}
}
