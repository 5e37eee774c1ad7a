/*
 * Shows a pageable list of album news rows, read from a local SQLite table first and then from a
 * server endpoint, and opens a detail fragment for a tapped row. Pull-to-refresh runs Refresh,
 * which asks the server for rows newer than the stored last-update time; when any exist, it
 * empties the table and refills it from the server's first page. Loading older rows runs Load,
 * which pages through the table by offset until it ends, then continues from the server at the
 * same offset, storing each fetched row in the table. Both tasks share offset, the two end flags
 * and a scratch list, and merge their results into the adapter's list on the UI thread.
 */
package com.jalridex.ufo_radio.fragment;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalridex.ufo_radio.JSON.JSONParser;
import com.jalridex.ufo_radio.MainActivity;
import com.jalridex.ufo_radio.OlisTools.OlisNumber;
import com.jalridex.ufo_radio.R;
import com.jalridex.ufo_radio.SQLite.SQLiteTool;
import com.jalridex.ufo_radio.refresh_listview.Refresh_ListView;
import com.jalridex.ufo_radio.refresh_listview.adapter.Rank_AlbumNews_RefreshListView_Adapter;
import com.jalridex.ufo_radio.service.GlobeTimeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankAlbumNews2Fragment extends Fragment{
	private Rank_AlbumNews_RefreshListView_Adapter mRAN_ReLV_Adapter;
	private Refresh_ListView mRefresh_ListView;
	/**
	 * mLinkedList backs the adapter, so rows appear only after it changes and notifyDataSetChanged
	 * runs. mLinkedListTmp is a scratch list that both loaders clear, fill and return, so callers
	 * copy its rows out rather than keep it.
	 */
	private LinkedList<Map<String, String>> mLinkedList,mLinkedListTmp;
	
	/**
	 * Sent as the datetime of the refresh request and saved under album_news_datetime after each
	 * refresh that returns rows.
	 */
	private String mLastUpdateTime;
	
	private final int DEFAULE_LOAD_NUM = 10;
	
	/**
	 * Number of rows already loaded, from the table and then the server together. It is both the
	 * next table row to read and the server's start parameter, and it is reset to zero only by a
	 * refresh that finds updates.
	 */
	private int offset = 0;

	/**
	 * isDBend switches Load from the table to the server; isJSONend means the server returned
	 * nothing more and makes the list show its oldest state. Only a refresh with updates clears
	 * them.
	 */
	private boolean isDBend=false,isJSONend=false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences mSharedPref = MainActivity.getRecord(getActivity());
		// Falls back to a fixed default string until a refresh has saved a time.
		mLastUpdateTime = mSharedPref.getString("album_news_datetime","2013-09-01");
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		    Bundle savedInstanceState) {
		
		mLinkedList = new LinkedList<Map<String, String>>();
		mLinkedListTmp = new LinkedList<Map<String, String>>();
		
		View view = inflater.inflate(R.layout.rank_album_news2, container, false);
		
		mRefresh_ListView = (Refresh_ListView) view.findViewById(R.id.rank_AlbumNews_Refresh_ListView2);
		
		View rank_AlbumNew_Linear_AblumNews12 = view.findViewById(R.id.rank_AlbumNews12);
		rank_AlbumNew_Linear_AblumNews12.getLayoutParams().height = OlisNumber.getPX(88);
		TextView rank_AlbumNew_Linear_AblumNews_tv12 = (TextView) view.findViewById(R.id.rank_AlbumNews12_tv);
		rank_AlbumNew_Linear_AblumNews_tv12.setTextSize(OlisNumber.getSP(40));
	
		
		// The adapter is handed mLinkedList itself, which the tasks later mutate in place.
		mRAN_ReLV_Adapter = new Rank_AlbumNews_RefreshListView_Adapter(inflater.getContext(), mLinkedList, R.layout.rank_album_news_refresh_listview_item,new String[]{},new int[]{});
		mRefresh_ListView.setAdapter(mRAN_ReLV_Adapter);
		
		mRefresh_ListView.setLastUpdateDatetime(mLastUpdateTime);
	    
		initAlbumNewsListener();
		initRefreshListViewListener();
		
		return view;
	}
	
	private void initAlbumNewsListener(){
		  mRefresh_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A detail opens only while Rank_Album_PopStacker is empty. Each open pushes
					// onto that stack, so further taps are ignored until it is emptied. The size
					// check drops positions past the loaded rows.
					if(MainActivity.Rank_Album_PopStacker.isEmpty()&&position < mLinkedList.size() ){
						Map<String, String> map =new HashMap<String,String>();
						map = mLinkedList.get(position);
						
						Bundle data = new Bundle();
						data.putString("header", map.get("header"));
						data.putString("image1_name", map.get("image1_name"));
						data.putString("content", map.get("content"));
						data.putString("image2_name", map.get("image2_name"));
						data.putString("image3_name", map.get("image3_name"));
						data.putString("u2", map.get("u2"));
						data.putString("u2_img", map.get("u2_img"));
						
						RankAlbumNews_Detail_Fragment RAN_Detail = new RankAlbumNews_Detail_Fragment();
						RAN_Detail.setArguments(data);
						
						// The detail is added on top of the list in rank_AlbumNews_container2, not
						// swapped in, with a slide-in and fade-out animation.
						getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(
						           R.anim.slide_right_to_left, android.R.anim.fade_out).add(R.id.rank_AlbumNews_container2,RAN_Detail, "Rank_Anews_Detail2").commit();
						MainActivity.Rank_Album_PopStacker.add(RAN_Detail);
						MainActivity.leftToReturn();
					}
				}
		  });
	}
	
	/**
	 * Each gesture starts a fresh AsyncTask instance, since an AsyncTask can be executed only
	 * once.
	 */
	private void initRefreshListViewListener() {
		  mRefresh_ListView.setRefreshListener(new Refresh_ListView.OnRefreshListener() {

				@Override
				public void onRefresh(Refresh_ListView listView) {
//--------------------------進行下拉更新-------------------
					new Refresh().execute();
				}
		  });

		  mRefresh_ListView.setLoadListener(new Refresh_ListView.OnLoadListener() {
			  	
				@Override
				public void onLoad(Refresh_ListView listView) {
//--------------------------進行讀取更舊資料-------------------
					new Load().execute();
				}
		  });
	}
	
	/**
	 * Reads the next page of up to DEFAULE_LOAD_NUM rows from album_news, starting at row offset.
	 * The cursor starts before the first row, so move(offset+1) lands on index offset; with offset
	 * 10 it lands on the eleventh row. Each row read advances offset.
	 */
	private LinkedList<Map<String, String>> Load_from_DB(){
		if(getActivity() != null) {
			mLinkedListTmp.clear();
			
			SQLiteTool sqliteTool = new SQLiteTool(getActivity(), false);

			String columns = "Server_idx,header,content,image1_name,image2_name,image3_name,published_date,u2,u2_img";
			
			Cursor c = sqliteTool.select("album_news", columns, null, null, null, null, null);
			if(c.getCount() > offset){
				c.move(offset+1);
				for(int i = 0 ; i < DEFAULE_LOAD_NUM; i++){
					Map<String, String> tableRow = new HashMap<String, String>();
					// Column 0, Server_idx, is selected but not copied; indexes 1 to 8 follow the
					// order of the columns string.
					tableRow.put("header", c.getString(1));
					tableRow.put("content", c.getString(2));
					tableRow.put("image1_name", c.getString(3));
					tableRow.put("image2_name", c.getString(4));
					tableRow.put("image3_name", c.getString(5));
					tableRow.put("published_date", c.getString(6));
					tableRow.put("u2", c.getString(7));
					tableRow.put("u2_img", c.getString(8));
					mLinkedListTmp.add(tableRow);
					
					offset++;
					
					// Running off the cursor ends table paging. With 25 rows, calls read rows 0-9,
					// then 10-19, then 20-24; after the 25th row moveToNext fails, isDBend becomes
					// true and offset is 25.
					if(!c.moveToNext()){
						isDBend = true;
						break;
					}
				}
			}else{
				// No rows remain past offset, so the next Load goes to the server.
				isDBend = true;
			}
			c.close();
			sqliteTool.close();
		}
		
		return mLinkedListTmp;
	}
	
	/**
	 * Fetches up to DEFAULE_LOAD_NUM rows from the server starting at offset, inserts each into
	 * album_news and returns them in the scratch list. It returns null and sets isJSONend when
	 * there is no connection, no album_news array, or an empty array.
	 */
	private LinkedList<Map<String, String>> Load_from_JSON() throws JSONException {
		LinkedList<Map<String, String>> mTemp = null;
		mLinkedListTmp.clear();
		
        if(MainActivity.internetService.isInternetConnection()){
        	JSONParser jParser = new JSONParser();
			JSONObject json = null;
			List<NameValuePair> params= new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("size", String.valueOf(DEFAULE_LOAD_NUM)));
			params.add(new BasicNameValuePair("start", String.valueOf(offset)));
			// Paging sends a fixed datetime rather than mLastUpdateTime; only start moves through
			// the rows.
			params.add(new BasicNameValuePair("datetime", "1989-09-09 00:00:00"));

			json = jParser.makeHttpRequest("http://radio-api.example:8081/app/index.php/ServerAPI/getAlbumNews", "POST", params);

			if(json != null && json.has("album_news") &&json.getJSONArray("album_news") instanceof JSONArray ){
		
//---------------------------------------進行SQL File存取--------------------------------------------------------------------------
		
				SQLiteTool sqliteTool = new SQLiteTool(getActivity(), true);
				String columns = "Server_idx,header,content,image1_name,image2_name,image3_name,published_date,u2,u2_img";
				// Reused for every row. Its order must match the columns string passed to insert.
				ArrayList<String> values =new ArrayList<String>();
				
				JSONArray jsonArray = json.getJSONArray("album_news");
				if(jsonArray.length() > 0 ){
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
			        	
			        	
//--------------------------資料存入---------------------------			        	
			        	values.clear();
			        	values.add(jsonObject.getString("idx"));
			        	values.add(jsonObject.getString("header"));
			        	values.add(jsonObject.getString("content"));
			        	values.add(jsonObject.getString("image1_name"));
			        	values.add(jsonObject.getString("image2_name"));
			        	values.add(jsonObject.getString("image3_name"));
			        	values.add(jsonObject.getString("published_date"));
			        	values.add(jsonObject.getString("u2"));
			        	values.add(jsonObject.getString("u2_img"));
			        	
//--------------------------準備傳出Adapter---------------------------
						Map<String, String> tableRow = new HashMap<String, String>();
						tableRow.put("header", jsonObject.getString("header"));
						tableRow.put("content", jsonObject.getString("content"));
						tableRow.put("image1_name", jsonObject.getString("image1_name"));
						tableRow.put("image2_name", jsonObject.getString("image2_name"));
						tableRow.put("image3_name", jsonObject.getString("image3_name"));
						tableRow.put("published_date", jsonObject.getString("published_date"));
						tableRow.put("u2", jsonObject.getString("u2"));
						tableRow.put("u2_img", jsonObject.getString("u2_img"));
						mLinkedListTmp.add(tableRow);
						
						// offset counts the row before its insert, so a row read before a later
						// key fails is still counted.
						offset++;
						long idx = sqliteTool.insert("album_news", columns, values);
						Log.e("album_news id", "" + idx);
			        
					}
					sqliteTool.close();//db close
					mTemp = mLinkedListTmp;
				} else {//End of JSON or No Update in JSON
					sqliteTool.close();
					isJSONend = true;
				}
			} else {//No JSON
				isJSONend = true;
			}
		} else {
			isJSONend = true;
		}
        
		return mTemp;
	}
	/**
	 * The first request, with start 0 and mLastUpdateTime, only tests for updates; a second
	 * request inside Load_from_JSON fetches the page. A null reply, a missing array or an empty
	 * array returns null, which leaves the list and the saved time untouched.
	 */
	private class Refresh extends AsyncTask<Void, Void, LinkedList<Map<String, String>>> {
		@Override
		protected LinkedList<Map<String, String>> doInBackground(Void... arg0) {
				LinkedList<Map<String, String>> mTemp = null;
				JSONParser jParser = new JSONParser();
				JSONObject json = null;
				List<NameValuePair> JSONparams= new ArrayList<NameValuePair>();
				
				JSONparams.add(new BasicNameValuePair("size", String.valueOf(DEFAULE_LOAD_NUM)));
				JSONparams.add(new BasicNameValuePair("start", "0"));
				JSONparams.add(new BasicNameValuePair("datetime", mLastUpdateTime));
				json = jParser.makeHttpRequest("http://radio-api.example:8081/app/index.php/ServerAPI/getAlbumNews", "POST", JSONparams);
				
				if(json != null){
					try {
						JSONArray jsonArray = json.getJSONArray("album_news");
						if(jsonArray.length() > 0 ){//有更新
							
							// Must be reset before Load_from_JSON, which sends offset as start.
							offset = 0;
							isDBend = false;
							isJSONend = false;
							mRefresh_ListView.resetOldest();
	//--------------------------------先刪除以前的資料表-----------------------------------------------------------------						
							SQLiteTool sqliteTool = new SQLiteTool(getActivity(), true);
							// After the refill the table holds only the fetched page. The next
							// Load then finds no rows past offset, sets isDBend and continues from
							// the server at offset 10.
							sqliteTool.delete("album_news", null, null);
							sqliteTool.close();
	//---------------------------------------------------------------------------------------------------------------------------	
							
							// A reply that fails partway leaves mTemp on the rows read so far, which are
							// now the table's rows and counted in offset.
							mTemp = mLinkedListTmp;
							mTemp = Load_from_JSON();
							
						} else {
							Log.d("album_news","No Update");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
			  }
				return mTemp;
		}
		
		@Override
		protected void onPostExecute(final LinkedList<Map<String, String>> temp) {
			
			super.onPostExecute(temp);
			
//--------------------------進行畫面渲染-------------------
			if(temp != null){
				// Replaces the shown rows instead of appending them, since the table was rebuilt
				// from the first page.
				mLinkedList.clear();
				mLinkedList.addAll(temp);
			}	
			
			// Called even when nothing was returned, so the pull indicator always closes.
			mRefresh_ListView.finishRefreshing();
			mRAN_ReLV_Adapter.notifyDataSetChanged();
			//------進行資料備份---------------
			// Only a list the server sent moves the last-update time.
			if(temp != null){
				mLastUpdateTime = GlobeTimeService.getGlobalTime(-1);
				SharedPreferences.Editor editor = MainActivity.getRecord(getActivity()).edit();
				editor.putString("album_news_datetime", mLastUpdateTime).commit();
			}
		}
	}
	
	/**
	 * Appends the next page of older rows, taking it from the table until isDBend is set and from
	 * the server after that.
	 */
	private class Load extends AsyncTask<Void, Void, LinkedList<Map<String, String>>> {
		@Override
		protected LinkedList<Map<String, String>> doInBackground(Void... arg0) {
				LinkedList<Map<String, String>> mTemp = null;
				
				if(!isDBend){
					mTemp = Load_from_DB();
				}else{
					try {
						mTemp = Load_from_JSON();
					} catch (JSONException e) {
						e.printStackTrace();
						// A malformed row ends the paging; the rows read before it are in the table
						// and counted in offset, so they are shown.
						isJSONend = true;
						mTemp = mLinkedListTmp;
					}
				}
				
				return mTemp;
		}
		
		@Override
		protected void onPostExecute(final LinkedList<Map<String, String>> temp) {
			
			super.onPostExecute(temp);
			
//--------------------------進行畫面渲染-------------------
			if(temp != null)mLinkedList.addAll(temp);	
			// Once the server has run out, the list is marked as showing its oldest rows; only a
			// refresh with updates resets this.
			if(isJSONend)mRefresh_ListView.setOldest();

			// Called on every outcome so the load indicator closes.
			mRefresh_ListView.finishLoad();
			mRAN_ReLV_Adapter.notifyDataSetChanged();
		}
	}

}
