package com.jalridex.ufo_radio.constant;

import android.content.Context;
import android.os.AsyncTask;

import com.jalridex.ufo_radio.JSON.JSONParser;
import com.jalridex.ufo_radio.fragment.RadioFragment;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;

public class ServerAPI_URL {

	public static final String SERVER_API = "http://radio-api.example:8081/UFO_radio/index.php/ServerAPI/";
	/** The live stream's current URL: {"hlsurl":"..."}. */
	public static final String GET_HLS = SERVER_API + "getHLS";
	/** Push registration, param regid: {"status":"success","user_idx":"..."}. */
	public static final String SET_GCM_REGID = SERVER_API + "setGCM_regid";

	/**
	 * Fetches the live stream's current URL into record "hlsurl", then replays the radio, which
	 * plays that URL. When the fetch fails the radio replays the URL it had.
	 */
	public static class getHLSTask extends AsyncTask<Void, Void, Void> {
		private Context mContext;

		public getHLSTask(Context context) {
			mContext = context;
		}

		@Override
		protected Void doInBackground(Void... params) {
			JSONObject json = new JSONParser().makeHttpRequest(GET_HLS, "POST", new ArrayList<NameValuePair>());
			if (json != null && json.optString("hlsurl").length() > 0) {
				mContext.getSharedPreferences("record", Context.MODE_PRIVATE).edit()
						.putString("hlsurl", json.optString("hlsurl"))
						.commit();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			RadioFragment.rePlayRadio();
		}
	}
}
