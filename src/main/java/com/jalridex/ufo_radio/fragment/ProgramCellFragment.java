/*
 * Shows one program schedule item, looked up by its _ID argument, as a detail page with name, time
 * range, introduction, DJ avatars and like, message, listen and fan-page buttons. create packs the
 * arguments, onCreate reads them and pushes the fragment on the radio or the program/DJ pop stack
 * in MainActivity, and onCreateView inflates one of two layouts, sizes the views, then calls
 * setData and setBtnEvent in that order. setData reads the local SQLite tables, fills the views
 * and starts a background server request that decides whether the listen button shows. Like
 * toggles run on a worker thread and report back through mHandler, which sets the final isLike
 * value; message, listen and avatar taps push new fragments onto the same stack as this one.
 */
package com.jalridex.ufo_radio.fragment;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridex.ufo_radio.JSON.JSONParser;
import com.jalridex.ufo_radio.MainActivity;
import com.jalridex.ufo_radio.OlisTools.OlisNumber;
import com.jalridex.ufo_radio.R;
import com.jalridex.ufo_radio.SQLite.SQLiteTool;
import com.jalridex.ufo_radio.dialog.ConfirmDialog;
import com.jalridex.ufo_radio.imageService.ImageTools;
import com.jalridex.ufo_radio.service.ProgramService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProgramCellFragment extends Fragment {
	/**
	 * Program name filled by setData, passed as the title to the discussion pages opened by the
	 * message and listen buttons.
	 */
	private String title;
	private TextView program_cell_name_tv;
	private TextView program_cell_time_tv;
	private TextView program_cell_introduction_tv;
	private Button program_cell_like_btn;
	private Button program_cell_msg_btn;
	private Button program_cell_listen_btn;
	private Button program_cell_fb_fans_btn;
	private LinearLayout djs_ll;
	private TextView dj_cell_introduction_tv;
	private TextView dj_name_tv;
	/**
	 * Server_idx of the program_item row, read from the arguments; setData's first query selects
	 * by it.
	 */
	private String _ID;
	/**
	 * The program's Server_idx from the joined program row; it keys the like lookup, the
	 * record-file request, programLike, the RadioFragment match and the discussion pages.
	 */
	private String Server_idx;
	/**
	 * Chooses the layout, the view ids, the pop stack and the container each new page is added to.
	 */
	private boolean isFromRadio;
	/**
	 * Comma-separated DJ ids from program.DJidxs, for example "3, 12"; entries are trimmed before
	 * they are used as query arguments or compared.
	 */
	private String DJidxs;
	/**
	 * Image names in avatar order, so index i matches the tag of the i-th avatar; the list is
	 * handed to the listen page.
	 */
	private ArrayList<String> DjimageURL = new ArrayList<String>();
	/**
	 * Whether a program_like row exists for this program; mHandler later sets it from the result
	 * of ProgramService.programLike.
	 */
	private boolean isLike = false;

	/**
	 * Value of message.what for like updates sent to mHandler.
	 */
	public static int UpdateProgramLike = 1;
	
	/**
	 * Arguments go through a Bundle so that the framework can recreate the fragment with the same
	 * _ID and isFromRadio.
	 */
	public static ProgramCellFragment create(String _ID, boolean isFromRadio) {
		Bundle args = new Bundle();
		args.putString("_ID", _ID);
		args.putBoolean("isFromRadio", isFromRadio);
		ProgramCellFragment fragment = new ProgramCellFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments _ID stays null and isFromRadio stays false, so the program/DJ stack
		// and layout are used.
		if (getArguments() != null) {
			_ID = getArguments().getString("_ID");
			isFromRadio = getArguments().getBoolean("isFromRadio");
		}
		MainActivity.leftToReturn();
		// The button handlers check this stack's size and only open a page while it holds exactly
		// one entry.
		if (isFromRadio) {
			MainActivity.Radio_PopStack.add(this);
		} else {
			MainActivity.Program_DJ_PopStack.add(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		// Both layouts hold the same views, with ids ending in 2 in the radio variant; every later
		// lookup and layout rule picks its id by the same flag.
		if (isFromRadio) {
			view = inflater.inflate(R.layout.program_cell_layout2, container, false);

			program_cell_name_tv = (TextView) view.findViewById(R.id.program_cell_name_tv2);
			program_cell_time_tv = (TextView) view.findViewById(R.id.program_cell_time_tv2);
			program_cell_introduction_tv = (TextView) view.findViewById(R.id.program_cell_introduction_tv2);
			program_cell_like_btn = (Button) view.findViewById(R.id.program_cell_like_btn2);
			program_cell_msg_btn = (Button) view.findViewById(R.id.program_cell_msg_btn2);
			program_cell_listen_btn = (Button) view.findViewById(R.id.program_cell_listen_btn2);
			program_cell_fb_fans_btn = (Button) view.findViewById(R.id.program_cell_fb_fans_btn2);
			djs_ll = (LinearLayout) view.findViewById(R.id.djs_ll2);
			dj_cell_introduction_tv = (TextView) view.findViewById(R.id.dj_cell_introduction_tv2);
			dj_name_tv = (TextView) view.findViewById(R.id.dj_name_tv2);
		} else {
			view = inflater.inflate(R.layout.program_cell_layout, container, false);

			program_cell_name_tv = (TextView) view.findViewById(R.id.program_cell_name_tv);
			program_cell_time_tv = (TextView) view.findViewById(R.id.program_cell_time_tv);
			program_cell_introduction_tv = (TextView) view.findViewById(R.id.program_cell_introduction_tv);
			program_cell_like_btn = (Button) view.findViewById(R.id.program_cell_like_btn);
			program_cell_msg_btn = (Button) view.findViewById(R.id.program_cell_msg_btn);
			program_cell_listen_btn = (Button) view.findViewById(R.id.program_cell_listen_btn);
			program_cell_fb_fans_btn = (Button) view.findViewById(R.id.program_cell_fb_fans_btn);
			djs_ll = (LinearLayout) view.findViewById(R.id.djs_ll);
			dj_cell_introduction_tv = (TextView) view.findViewById(R.id.dj_cell_introduction_tv);
			dj_name_tv = (TextView) view.findViewById(R.id.dj_name_tv);
		}

		// Paddings, sizes and text sizes are set here in code, each number passed through
		// OlisNumber.getPX or getSP.
		view.findViewById(R.id.PDC_scrollView).setPadding(OlisNumber.getPX(20), 0, OlisNumber.getPX(20), 0);
		view.findViewById(R.id.PDC_scrollView_in).setPadding(0, OlisNumber.getPX(32), 0, 0);

		program_cell_fb_fans_btn.getLayoutParams().width = OlisNumber.getPX(58);
		program_cell_fb_fans_btn.getLayoutParams().height = OlisNumber.getPX(58);

		program_cell_name_tv.setPadding(OlisNumber.getPX(20), OlisNumber.getPX(36), OlisNumber.getPX(20), OlisNumber.getPX(12));
		program_cell_name_tv.setTextSize(OlisNumber.getSP(48));

		program_cell_time_tv.setPadding(OlisNumber.getPX(20), 0, OlisNumber.getPX(20), OlisNumber.getPX(24));
		program_cell_time_tv.setTextSize(OlisNumber.getSP(36));

		// lp1 to lp3 line up like, message and listen in one row below the time text, each 168 by
		// 58 before conversion; like is pinned to the left edge and each other button is placed
		// RIGHT_OF the previous one.
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		lp1.addRule(RelativeLayout.BELOW, isFromRadio ? R.id.program_cell_time_tv2 : R.id.program_cell_time_tv);
		lp1.width = OlisNumber.getPX(168);
		lp1.height = OlisNumber.getPX(58);
		lp1.setMargins(OlisNumber.getPX(20), 0, OlisNumber.getPX(4), OlisNumber.getPX(44));
		program_cell_like_btn.setLayoutParams(lp1);

		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.RIGHT_OF, isFromRadio ? R.id.program_cell_like_btn2 : R.id.program_cell_like_btn);
		lp2.addRule(RelativeLayout.BELOW, isFromRadio ? R.id.program_cell_time_tv2 : R.id.program_cell_time_tv);
		lp2.width = OlisNumber.getPX(168);
		lp2.height = OlisNumber.getPX(58);
		lp2.setMargins(0, 0, OlisNumber.getPX(4), OlisNumber.getPX(44));
		program_cell_msg_btn.setLayoutParams(lp2);

		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp3.addRule(RelativeLayout.RIGHT_OF, isFromRadio ? R.id.program_cell_msg_btn2 : R.id.program_cell_msg_btn);
		lp3.addRule(RelativeLayout.BELOW, isFromRadio ? R.id.program_cell_time_tv2 : R.id.program_cell_time_tv);
		lp3.width = OlisNumber.getPX(168);
		lp3.height = OlisNumber.getPX(58);
		lp3.setMargins(0, 0, OlisNumber.getPX(4), OlisNumber.getPX(44));
		program_cell_listen_btn.setLayoutParams(lp3);

		dj_cell_introduction_tv.setTextSize(OlisNumber.getSP(30));

		program_cell_introduction_tv.setPadding(OlisNumber.getPX(20), OlisNumber.getPX(60), OlisNumber.getPX(20), OlisNumber.getPX(34));
		program_cell_introduction_tv.setTextSize(OlisNumber.getSP(36));

		dj_name_tv.setTextSize(OlisNumber.getSP(30));

		RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp4.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		// The DJ avatar row sits below view2, which has the same id in both layouts.
		lp4.addRule(RelativeLayout.BELOW, R.id.view2);
		lp4.setMargins(OlisNumber.getPX(20), OlisNumber.getPX(60), OlisNumber.getPX(20), 0);
		djs_ll.setLayoutParams(lp4);
		djs_ll.setPadding(0, 0, 0, OlisNumber.getPX(30));
		
		// setData writes into the views found above, so it must run after them; the listeners from
		// setBtnEvent read Server_idx and title only when tapped.
		setData();
		setBtnEvent();

		return view;
	}

	private void setData() {
		// One SQLiteTool serves all three queries and is closed after the last one.
		SQLiteTool sqliteTool = new SQLiteTool(getActivity(), false);
		ArrayList<String> selectionArgs = new ArrayList<String>();
		selectionArgs.add(_ID);
		Cursor c = sqliteTool
				.selectRawQuery(
						" select program.name,program_item.begin_time,program_item.end_time,program.introduction,program_item.DJidxs,program.Server_idx,program.DJidxs,program.fb_fans_link "
								+ " from program_item "
								+ " inner join program on program_item.pidx = program.Server_idx "
								+ " where program_item.Server_idx = ?", selectionArgs);
		// If no program_item row has this _ID, the views keep their layout text and Server_idx and
		// DJidxs stay null.
		if (c.moveToFirst()) {
			program_cell_name_tv.setText(c.getString(0));
			title = c.getString(0);
			// Show only the time part of begin/end, without seconds
			program_cell_time_tv.setText(c.getString(1).split(" ")[1].substring(0, c.getString(1).split(" ")[1].lastIndexOf(":")) + "~"
					+ c.getString(2).split(" ")[1].substring(0, c.getString(2).split(" ")[1].lastIndexOf(":")));
			program_cell_introduction_tv.setText(c.getString(3));
			Server_idx = c.getString(5);
			DJidxs = c.getString(6);
			// String.valueOf turns a null column into the text "null", so a null, "null" or empty
			// link leaves the fan button with the visibility the layout gives it.
			if (!String.valueOf(c.getString(7)).equals("null") && !String.valueOf(c.getString(7)).equals("")) {
				final String fb_fans_link = c.getString(7);
				program_cell_fb_fans_btn.setVisibility(View.VISIBLE);
				program_cell_fb_fans_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						((MainActivity) getActivity()).goFBPage(fb_fans_link);
					}
				});
			}
		}
		c.close();

		// Builds one placeholder per DJ id: DJidxs "3, 12" gives arguments ["3", "12"] and the
		// clause in (?,?).
		ArrayList<String> djArgs = new ArrayList<String>();
		if (DJidxs != null) {
			for (String idx : DJidxs.split(",")) {
				djArgs.add(idx.trim());
			}
		}
		StringBuilder djPlaceholders = new StringBuilder();
		for (int i = 0; i < djArgs.size(); i++) {
			if (i > 0) {
				djPlaceholders.append(",");
			}
			djPlaceholders.append("?");
		}
		Cursor dj_c = sqliteTool.selectRawQuery(" select name,image_name from dj " + " where Server_idx in (" + djPlaceholders.toString() + ") " + " order by Server_idx desc", djArgs);
		// Each DJ row becomes a vertical box with a round avatar above the name, appended to
		// djs_ll in descending Server_idx order.
		while (dj_c.moveToNext()) {
			final LinearLayout linearLayout = new LinearLayout(getActivity());
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			final ImageView imageView = new ImageView(getActivity());
			final TextView textView = new TextView(getActivity());
			textView.setGravity(Gravity.CENTER);
			linearLayout.addView(imageView);
			linearLayout.addView(textView);

			// The image view has layout params here because addView gave it LinearLayout defaults;
			// the code then sets both sides to 130 before conversion.
			imageView.getLayoutParams().height = OlisNumber.getPX(130);
			imageView.getLayoutParams().width = OlisNumber.getPX(130);
			DjimageURL.add(dj_c.getString(1));
			// The image is requested at four times the 130 display size.
			ImageTools.LoadCircleImage(imageView, 0, 0, dj_c.getString(1), OlisNumber.getPX(130) * 4);
			// The tag is the cursor's 0-based row position, which is also the index into
			// DjimageURL and into the sorted id array that gotoDJCellHome builds.
			imageView.setTag(dj_c.getPosition());
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (Integer) imageView.getTag();
					if (isFromRadio) {
						if (MainActivity.Radio_PopStack.size() == 1) {
							gotoDJCellHome(pos);
						}
					} else {
						if (MainActivity.Program_DJ_PopStack.size() == 1) {
							gotoDJCellHome(pos);
						}
					}
				}
			});
			textView.setPadding(0, OlisNumber.getPX(10), 0, 0);
			textView.setTextSize(OlisNumber.getSP(36));
			textView.setText(dj_c.getString(0));
			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			llParams.setMargins(0, 0, OlisNumber.getPX(26), 0);
			linearLayout.setLayoutParams(llParams);
			djs_ll.addView(linearLayout);
		}
		dj_c.close();

		ArrayList<String> likeArgs = new ArrayList<String>();
		// String.valueOf passes the text "null" when Server_idx is null.
		likeArgs.add(String.valueOf(Server_idx));
		Cursor program_like_c = sqliteTool.selectRawQuery(" select _ID from program_like " + " where pidx = ?", likeArgs);
		// Any matching row counts as liked; without one the button keeps its layout background and
		// isLike stays false.
		if (program_like_c.getCount() > 0) {
			program_cell_like_btn.setBackgroundResource(R.drawable.pnd_btn_liked);
			isLike = true;
		}
		program_like_c.close();

		sqliteTool.close();
		
		// Show the listen button only when the program has recorded files
		new AsyncTask<Void, Void, Boolean>(){

			@Override
			protected Boolean doInBackground(Void... params) {
				List<NameValuePair> Jparams = new ArrayList<NameValuePair>();
				Jparams.add(new BasicNameValuePair("pidx", Server_idx));
				JSONObject json = new JSONParser().makeHttpRequest(
						"http://radio.example:8081/UFO_radio/index.php/ServerAPI/getRecordFile",
						"POST", Jparams);
				
				if(json != null) {
					try {
						// The result is true only when the response is a JSON object whose records
						// array has at least one entry; a null response, a missing or empty array,
						// or any exception gives false.
						if (json.has("records") && json.getJSONArray("records") instanceof JSONArray) {
							if(json.getJSONArray("records").length() > 0) {
								return true;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// onPostExecute runs on the UI thread, so the visibility can be set directly; GONE
				// also removes the button's space from the row.
				if(result) {
					program_cell_listen_btn.setVisibility(Button.VISIBLE);
				} else {
					program_cell_listen_btn.setVisibility(Button.GONE);
				}
				super.onPostExecute(result);
			}
			
		}.execute();
	}

	private void setBtnEvent() {
		program_cell_like_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no connection only a toast is shown and no dialog opens.
				if (MainActivity.internetService.isInternetConnection()) {
					final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
					// The dialog text asks to remove the like when isLike is set and to add it
					// otherwise.
					if (isLike) {
						confirmDialog.message.setText("您確定要取消收藏「" + program_cell_name_tv.getText().toString() + "」?");
					} else {
						confirmDialog.message.setText("您確定要收藏「" + program_cell_name_tv.getText().toString() + "」?");
					}
					confirmDialog.confirm_btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									Message message = new Message();
									Bundle data = new Bundle();
									// programLike runs off the UI thread; its return value is the
									// new like state, and it goes to mHandler, which updates the
									// button on the UI thread.
									boolean islike = ProgramService.programLike(getActivity(), Server_idx);
									data.putBoolean("isLike", islike);
									message.setData(data);
									message.what = UpdateProgramLike;
									mHandler.sendMessage(message);

									// When this program is the one RadioFragment tracks, that page
									// gets the same state through its own handler, so both pages
									// show the same like.
									if (Server_idx.equals(RadioFragment.program_Server_idx)) {
										RadioFragment.isLike = islike;
										Message radio_message = new Message();
										Bundle radio_data = new Bundle();
										radio_data.putBoolean("isLike", RadioFragment.isLike);
										radio_message.setData(radio_data);
										radio_message.what = RadioFragment.UpdateProgramLike;
										RadioFragment.mHandler.sendMessage(radio_message);
									}
								}
							}).start();
							// The local flag flips as soon as the user confirms, before the thread
							// returns. mHandler then sets it, and the button background, to the
							// value programLike returns.
							isLike = !isLike;
							confirmDialog.dismiss();
						}
					});

					confirmDialog.show();
				} else {
					Toast.makeText(getActivity(), getActivity().getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
				}
			}
		});

		program_cell_msg_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both branches open the discussion page with the fourth argument false; the
				// listen button below passes true and adds DjimageURL.
				if (isFromRadio) {
					if (MainActivity.Radio_PopStack.size() == 1) {
						ProgramDisscuss_Fragment mProgramDisscuss_Fragment = ProgramDisscuss_Fragment.create(Server_idx, title, true, false);
						getActivity().getSupportFragmentManager().beginTransaction()
								.setCustomAnimations(R.anim.slide_right_to_left_delay, android.R.anim.fade_out)
								.add(R.id.layout, mProgramDisscuss_Fragment, "ProgramDisscuss_Fragment2").commit();
						// Pushing the new page makes the stack size 2, so further taps here do
						// nothing while it stays on the stack.
						MainActivity.Radio_PopStack.add(mProgramDisscuss_Fragment);
					}
				} else {
					if (MainActivity.Program_DJ_PopStack.size() == 1) {
						ProgramDisscuss_Fragment mProgramDisscuss_Fragment = ProgramDisscuss_Fragment.create(Server_idx, title, false, false);
						getActivity().getSupportFragmentManager().beginTransaction()
								.setCustomAnimations(R.anim.slide_right_to_left_delay, android.R.anim.fade_out)
								.add(R.id.program_dj_layout, mProgramDisscuss_Fragment, "ProgramDisscuss_Fragment").commit();
						MainActivity.Program_DJ_PopStack.add(mProgramDisscuss_Fragment);
					}
				}
			}
		});

		program_cell_listen_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFromRadio) {
					if (MainActivity.Radio_PopStack.size() == 1) {
						ProgramDisscuss_Fragment mProgramDisscuss_Fragment = ProgramDisscuss_Fragment.create(Server_idx, title, true, true, DjimageURL);
						getActivity().getSupportFragmentManager().beginTransaction()
								.setCustomAnimations(R.anim.slide_right_to_left_delay, android.R.anim.fade_out)
								.add(R.id.layout, mProgramDisscuss_Fragment, "ProgramDisscuss_Listen").commit();
						MainActivity.Radio_PopStack.add(mProgramDisscuss_Fragment);
					}
				} else {
					if (MainActivity.Program_DJ_PopStack.size() == 1) {
						ProgramDisscuss_Fragment mProgramDisscuss_Fragment = ProgramDisscuss_Fragment.create(Server_idx, title, false, true, DjimageURL);
						getActivity().getSupportFragmentManager().beginTransaction()
								.setCustomAnimations(R.anim.slide_right_to_left_delay, android.R.anim.fade_out)
								.add(R.id.program_dj_layout, mProgramDisscuss_Fragment, "ProgramDisscuss_Listen").commit();
						MainActivity.Program_DJ_PopStack.add(mProgramDisscuss_Fragment);
					}
				}
			}
		});
	}

	/**
	 * Passes all of the program's DJ ids, in the avatars' order (descending Server_idx, as setData
	 * lists them), together with the tapped position. The new page is pushed on the same stack as
	 * this one.
	 */
	private void gotoDJCellHome(int position) {
		DJCellHomeFragment mFragment = new DJCellHomeFragment();
		Bundle bundle = new Bundle();
		// Example: DJidxs "3, 12, 7" splits into "3", " 12", " 7" and sorts to [" 12", " 7", "3"];
		// trim only affects the comparison, so the stored strings keep their spaces.
		String[] server_idx = DJidxs.split(",");
		java.util.Arrays.sort(server_idx, new java.util.Comparator<String>() {
			public int compare(String a, String b) {
				// Comparing b to a as integers gives descending numeric order, so 12 comes before
				// 7 even though "7" is greater as text.
				return Integer.valueOf(b.trim()).compareTo(Integer.valueOf(a.trim()));
			}
		});
		bundle.putStringArray("server_idx", server_idx);
		bundle.putInt("position", position);
		mFragment.setArguments(bundle);
		if (isFromRadio) {
			getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_right_to_left, android.R.anim.fade_out)
					.add(R.id.layout, mFragment, "DJCellHomeFragment2").commit();
			MainActivity.Radio_PopStack.add(mFragment);
		} else {
			getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_right_to_left, android.R.anim.fade_out)
					.add(R.id.program_dj_layout, mFragment, "DJCellHomeFragment").commit();
			MainActivity.Program_DJ_PopStack.add(mFragment);
		}
	}

	/**
	 * Bound to the looper of the thread that creates the fragment, so messages sent from the like
	 * worker thread are handled on that thread, where handleMessage changes the button.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UpdateProgramLike) {
				// The server result replaces the flip made when the user confirmed, and the
				// background follows it.
				isLike = msg.getData().getBoolean("isLike");
				if (isLike) {
					program_cell_like_btn.setBackgroundResource(R.drawable.pnd_btn_liked);
				} else {
					program_cell_like_btn.setBackgroundResource(R.drawable.program_cell_like_btn);
				}
			}
			super.handleMessage(msg);
		}
	};
}
