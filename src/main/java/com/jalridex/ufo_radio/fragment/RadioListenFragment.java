/*
 * Plays one recorded programme file through MediaPlayerService, bound with action
 * com.listen.action.PLAY and the file path as an extra. On create it records whether the live
 * radio was muted and then mutes it; on destroy it restores playback unless the radio was already
 * muted, and it unbinds. Once the service connects, a chain of AsyncTasks polls about every 300 ms
 * to refresh the elapsed and remaining timers, the seek bar (0 to 100 percent) and the buffer bar.
 * mService and controller are static so that the static setMute and setUnMute can act on them.
 */
package com.jalridex.ufo_radio.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.jalridex.ufo_radio.MainActivity;
import com.jalridex.ufo_radio.OlisTools.OlisNumber;
import com.jalridex.ufo_radio.R;
import com.jalridex.ufo_radio.imageService.ImageTools;
import com.jalridex.ufo_radio.service.MediaPlayerService;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class RadioListenFragment extends Fragment {

	/**
	 * Replaced by the argument list; only its first entry is loaded as the DJ image, so an empty
	 * list fails at get(0).
	 */
	private ArrayList<String> djimageURL = new ArrayList<String>();
	private TextView program_name, program_time,timer,last_timer;
	private ImageView image;
	/**
	 * Set when the service connects and cleared in onDestroy; null means there is no connection,
	 * and each handler checks for it.
	 */
	public static MediaPlayerService mService;
	/**
	 * Static so the static setMute and setUnMute can change its icon; it holds the button of the
	 * most recently created view.
	 */
	private static Button controller;
	private SeekBar seekBar;
	private String file_path, program_name_str, program_time_str;
	/**
	 * Pads to at least two digits, e.g. 5 becomes "05".
	 */
	private NumberFormat nf = new DecimalFormat("##00");
	/**
	 * Mute state of the live radio before this fragment muted it; it stays false when no live
	 * player service existed.
	 */
	private boolean originalIsMute = false;
	private boolean isTouchSeekBar = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		MainActivity.isListening = true;		
		// The mute state is read before RadioFragment.setMute, because reading it afterwards would
		// always report muted.
		if( RadioFragment.mPlayerService != null )  // 原本當台還在播放
			originalIsMute = RadioFragment.mPlayerService.getIsMute();	
		
		RadioFragment.setMute(); // 停台
		MainActivity.leftToReturn();
		MainActivity.rightToFB();
		
		if (getArguments() != null) {  
			// Bundle.get returns null for a missing key, so each of these keys must be present or
			// toString throws.
			file_path = getArguments().get("file_path").toString();
			program_name_str = getArguments().get("program_name").toString();
			program_time_str = getArguments().get("date_string").toString();
			djimageURL = getArguments().getStringArrayList("djimageURL");
		}	

		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		
		MainActivity.isListening = false;	
		
		// Live radio playback resumes only if it was playing when this fragment opened.
		if( ! originalIsMute )
			RadioFragment.setUnMute(true); // 復台原當台播放狀況 true -> 開著廣播裡台
		
		// Unbinds the binding made in onCreateView, also before a connection delivered the service.
		// Clearing mService also ends the progress polling chain.
		getActivity().unbindService(ServiceConn);
		mService = null;
		
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.radio_listen_layout, container,
				false);
		program_name = (TextView) view.findViewById(R.id.listen_program_name);
		program_time = (TextView) view.findViewById(R.id.listen_program_time);
		image = (ImageView) view.findViewById(R.id.listen_image);
		controller = (Button) view.findViewById(R.id.listen_controller);
		timer = (TextView) view.findViewById(R.id.listen_timer);
		last_timer = (TextView) view.findViewById(R.id.listen_last_timer);
		seekBar = (SeekBar) view.findViewById(R.id.listen_progress);
		
   		view.findViewById(R.id.radio_listen_layout).setPadding(OlisNumber.getPX(20), 0, OlisNumber.getPX(20), 0);   		
   		view.findViewById(R.id.RelativeLayout1).getLayoutParams().height = OlisNumber.getPX(88);
   		((TextView)view.findViewById(R.id.radio_listen_top_tv)).setTextSize(OlisNumber.getSP(40));
   		
   		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
   		lp.setMargins(0, OlisNumber.getPX(20), 0, 0);
   		view.findViewById(R.id.radio_listen_content).setLayoutParams(lp);
   		view.findViewById(R.id.radio_listen_content).setPadding(0, OlisNumber.getPX(20), 0, OlisNumber.getPX(10));
   		program_name.setTextSize(OlisNumber.getSP(42));
   		program_time.setTextSize(OlisNumber.getSP(33));
   		
   		// The image is drawn as a circle at the same scaled size that is set on its layout params
   		// below.
   		ImageTools.LoadCircleImage(image, OlisNumber.getRPX(350), OlisNumber.getRPX(350), djimageURL.get(0),OlisNumber.getRPX(350)*4);
    	image.getLayoutParams().width = OlisNumber.getRPX(350);
		image.getLayoutParams().height = OlisNumber.getRPX(350);
   		
   		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
   		llp.setMargins(OlisNumber.getPX(10), 0, OlisNumber.getPX(10), 0);
   		seekBar.setLayoutParams(llp);
   		// The seek bar takes half of the screen width.
   		seekBar.getLayoutParams().width =  OlisNumber.getScreenWidth()/2;
   		timer.setTextSize(OlisNumber.getSP(26));
   		last_timer.setTextSize(OlisNumber.getSP(26));
		
		Bundle bundle = new Bundle();
		bundle.putString("file_path", file_path);
		// BIND_AUTO_CREATE creates the service if needed; ServiceConn receives the binder and
		// starts the polling.
		getActivity().bindService(
				new Intent(getActivity().getApplicationContext(),
						MediaPlayerService.class).setAction(
						"com.listen.action.PLAY").putExtras(bundle),
				ServiceConn, Context.BIND_AUTO_CREATE);

		setBtn();

		program_name.setText(program_name_str);
		program_time.setText(program_time_str);
		return view;
	}

	private void setBtn() {

		controller.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles between pause and start; taps before the service connects do nothing.
				if (mService != null) {
					if (mService.MediaPlayerIsPlaying())
						setMute();
					else
						setUnMute();
				}

			}

		});

		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			// Keeps the last position the user dragged to, so that the seek on release uses it.
			private int progress = 0;

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {	
				isTouchSeekBar = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				isTouchSeekBar = false;
				if (mService != null) {
					// The 0 to 100 percentage is passed to the service as it is.
					mService.MediaPlayerSeekTo(progress);
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser) {
					this.progress = progress;
					if (mService != null) {
						int max = mService.MediaPlayerGetDuration();
						// Previews times while dragging; the duration is first cut into 100 steps,
						// e.g. max 600000 ms at 25 gives 6000 * 25 = 150000 ("0:02:30") and "-
						// 0:07:30" remaining.
						timer.setText(changeTime((max/100)* progress));
						last_timer.setText("- "+ changeTime((max/100)* (100-progress)));
					}
				}
			}
		});
	}

	/**
	 * Pauses if connected, but sets the play icon in every case; controller must already be
	 * assigned by onCreateView.
	 */
	public static void setMute() {
		if (mService != null)
			mService.MediaPlayerPause();
		
		controller.setBackgroundResource(R.drawable.control_center_play);
	}

	public static void setUnMute() { // restart the playing
		if (mService != null) {			
			mService.MediaPlayerStart();
		}
		
		controller.setBackgroundResource(R.drawable.control_center_stop);
	}

	/**
	 * Starts the polling chain once per connection.
	 */
	private ServiceConnection ServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = ((MediaPlayerService.LocalBinder) service).getService();
			if (mService != null )
				 new updateProgressTask().execute();
		}
	};

	private class updateProgressTask  extends
			AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				// This sleep, run off the UI thread, sets the poll interval; the result reports
				// whether the service is still set.
				Thread.sleep(300);
			} catch (Exception e) {

			}

			if( mService != null)
				return true;
			else
				return false;
		}

		/**
		 * ***it runs on the UI thread *****
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			// A false result ends the chain, because no follow-up task is started; each successful
			// poll starts exactly one next task.
			if (result) {
				// UI updates are skipped while the user drags so the preview is not overwritten,
				// but polling continues.
				if( ! isTouchSeekBar )
					if (mService != null) {
						int crtTime = mService.MediaPlayerGetPosition();
						int maxTime = mService.MediaPlayerGetDuration();
						
						String timerStr = changeTime(crtTime);
						
						String last_timerStr = "- "+ changeTime(maxTime-crtTime);
												
						timer.setText(timerStr);
						last_timer.setText(last_timerStr);
						// Elapsed time as a percentage, e.g. 150000 of 600000 ms gives 25; a
						// duration of zero or less yields 0 and avoids a division by zero.
						seekBar.setProgress( maxTime<=0 ? 0 : crtTime * 100/maxTime);
						seekBar.setSecondaryProgress(mService.MediaPlayerGetBufferPercent());

						// When playback has completed, the icon returns to play and the player is
						// paused.
						if (mService.MediaPlayerIsCompleted()){
							controller.setBackgroundResource(R.drawable.control_center_play);
							mService.MediaPlayerPause();
						}
					}	

				new updateProgressTask().execute();
			}
			super.onPostExecute(result);
		}
	};

	/**
	 * Converts milliseconds to H:MM:SS with the hours unpadded, e.g. 3725000 ms is 3725 s, giving
	 * SS "05", 62 minutes giving MM "02" and HH "1", so "1:02:05".
	 */
	private String changeTime(int ms){  // ms -> H:MM:SS
		
		int seconds = ms / 1000;
		String SS =	String.valueOf(nf.format(seconds % 60));
		int minute = seconds / 60;
		String MM = String.valueOf(nf.format(minute % 60));
		String HH = String.valueOf(minute / 60);	
		
		return   HH + ":" + MM + ":" + SS;
				
	}
}
