package com.jalridex.ufo_radio.fragment;

import android.os.Handler;
import android.support.v4.app.Fragment;

/**
 * Video page. MainActivity forwards the play position of a finished video (result code 222,
 * extra "TimeMillis") to handler as Message.what; no page here shows a video, so the message is
 * only received.
 */
public class U2Fragment extends Fragment {

	public static Handler handler = new Handler();
}
