// Stand-in for io.vov.vitamio.MediaPlayer of Vitamio (a player with its own native decoders): it hands
// every call on to android.media.MediaPlayer, the host's player, and passes the host player's events to
// the listeners with itself as the player.
package io.vov.vitamio;

import android.content.Context;

import java.io.IOException;

public class MediaPlayer {

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	private final android.media.MediaPlayer player = new android.media.MediaPlayer();

	public MediaPlayer(Context context) {
	}

	public void setWakeMode(Context context, int mode) {
		player.setWakeMode(context, mode);
	}

	public void setOnPreparedListener(final OnPreparedListener listener) {
		player.setOnPreparedListener(listener == null ? null : new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				listener.onPrepared(MediaPlayer.this);
			}
		});
	}

	public void setOnCompletionListener(final OnCompletionListener listener) {
		player.setOnCompletionListener(listener == null ? null : new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				listener.onCompletion(MediaPlayer.this);
			}
		});
	}

	public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
		player.setOnBufferingUpdateListener(listener == null ? null
				: new android.media.MediaPlayer.OnBufferingUpdateListener() {
					@Override
					public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
						listener.onBufferingUpdate(MediaPlayer.this, percent);
					}
				});
	}

	public void setOnInfoListener(final OnInfoListener listener) {
		player.setOnInfoListener(listener == null ? null : new android.media.MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
				return listener.onInfo(MediaPlayer.this, what, extra);
			}
		});
	}

	public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException,
			IllegalStateException {
		player.setDataSource(path);
	}

	public void prepareAsync() throws IllegalStateException {
		player.prepareAsync();
	}

	public void start() throws IllegalStateException {
		player.start();
	}

	public void release() {
		player.release();
	}

	// The host player opens its own audio output, so there is no audio track to set up here: these two
	// steps of the audio handshake have nothing to do.
	public int audioTrackInit() {
		return 0;
	}

	public void audioInitedOk(long result) {
	}
}
