/*
 * Lists, for the programme that is on air now, its news rows followed by its listener messages of
 * type 1, all read from the local SQLite database into a single ListView. The row data lives in
 * static fields that other code can reach. Server_idx_arrayList runs parallel to the leading news
 * rows, and program_news_count records how many rows are news. Tapping a news row opens a
 * DiscussCellFragment for that item over the list, but only when
 * MainActivity.Program_news_PopStack is empty and there is an internet connection.
 */
package com.jalridex.ufo_radio.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.jalridex.ufo_radio.MainActivity;
import com.jalridex.ufo_radio.OlisTools.OlisNumber;
import com.jalridex.ufo_radio.R;
import com.jalridex.ufo_radio.SQLite.SQLiteTool;
import com.jalridex.ufo_radio.refresh_listview.adapter.Program_msg_lv_Adapter;
import com.jalridex.ufo_radio.service.GlobeTimeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class ProgramNewsFragment extends Fragment {
	
    /**
     * Server idx of each news row, in list order; message rows get no entry, so a row index below
     * its size is a news row.
     */
    public static ArrayList<String> Server_idx_arrayList ;

    public static int program_news_count = 0;
    /**
     * Row maps with keys content and post_time; message rows also carry name and image_url, and
     * the final news row carries last.
     */
    public static LinkedList<HashMap<String, String>> program_msg_LinkedList;
    public static Program_msg_lv_Adapter programMsgAdapter;
    public ListView program_msg_lv;

    /**
     * Builds an instance with the page position stored under the argument key position.
     */
    public static ProgramNewsFragment create(int position) {
	ProgramNewsFragment fragment = new ProgramNewsFragment();
	Bundle args = new Bundle();
	args.putInt("position", position);
	fragment.setArguments(args);
	return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Each new instance starts these static lists and the count afresh.
	Server_idx_arrayList = new ArrayList<String>();
	program_msg_LinkedList = new LinkedList<HashMap<String, String>>();	
	program_news_count = 0;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.program_news_layout, container,
				false);
			 view.findViewById(R.id.program_news_RelativeLayout).setPadding(OlisNumber.getPX(20), 0, OlisNumber.getPX(20), 0);
			 program_msg_lv = (ListView) view.findViewById(R.id.program_msg_lv);
	    	 // The empty view shows in place of the list when no rows are bound.
	    	 program_msg_lv.setEmptyView(view.findViewById(R.id.empty_image));
	    	 program_msg_lv.setDividerHeight(OlisNumber.getPX(10));	             
	         setData();
	         setListViewEvent();
	         
		return view;
	}

    private void setListViewEvent() {    	       
    	program_msg_lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if( position < Server_idx_arrayList.size()){ // only program news items open a discussion
						// Nothing happens on a tap while MainActivity.Program_news_PopStack holds
						// entries.
						if( MainActivity.Program_news_PopStack.isEmpty()){
							if( MainActivity.internetService.isInternetConnection() ){
							 DiscussCellFragment mDiscussCellFragment =  DiscussCellFragment.create( Server_idx_arrayList.get(position), DiscussCellFragment.PRO_NEWS_MSG		);		               
						     FragmentTransaction mFragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();   
						     mFragmentTransaction.setCustomAnimations( R.anim.slide_right_to_left_delay, android.R.anim.fade_out);
						     // The discussion fragment is added on top of the news layout rather
						     // than replacing it, and the transaction is not put on the back
						     // stack.
						     mFragmentTransaction.add(R.id.program_news_RelativeLayout, mDiscussCellFragment,"DiscussCellFragment");		        
						     mFragmentTransaction.commit();	
							}else
								 Toast.makeText(getActivity(), getActivity().getString(R.string.NoInternet) , Toast.LENGTH_SHORT).show();
								
							}
				}
				
			}
    		
		});
	}

	private void setData() {
		
		// The same time string is bound to both placeholders, so the join keeps only programme
		// items with begin_time <= now <= end_time; the comparison is done by SQLite on the stored
		// values.
		String nowDatetime = GlobeTimeService
				.getGlobalTime(-1L);
		// A view made again for this instance lists the rows afresh.
		Server_idx_arrayList.clear();
		program_msg_LinkedList.clear();
			SQLiteTool dbTool = new SQLiteTool(getActivity(), false); // open DB
		    ArrayList<String> selectionArgs = new ArrayList<String>();
			
		    selectionArgs.add(nowDatetime);
		    selectionArgs.add(nowDatetime);
			  Cursor c = dbTool.selectRawQuery(
					  " select program_news.header,program_news.published_date,program_news.server_idx from program_news  "
					  	+ "inner join program_item on program_item.Server_idx = program_news.piidx "
					  	+ " where program_item.begin_time <= ? "
					  	+ " and program_item.end_time >= ? "
					  	+ " order by published_date desc "
					  , selectionArgs);	
			  
				while (c.moveToNext()) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("content", c.getString(0));
					// Keeps the part after the first space and drops the last colon field, e.g. "d
					// 21:05:30" becomes "21:05:30" and then "21:05"; a value without a space
					// throws here.
					String published_date = c.getString(1).split(" ")[1];
						   published_date = published_date.substring(0, published_date.lastIndexOf(":"));
					   map.put("post_time", published_date );				   
					   Server_idx_arrayList.add(c.getString(2));
					
					   program_msg_LinkedList.add(map);
				}
				c.close();
				// Counted before messages are appended, so it holds the number of news rows only.
				program_news_count = program_msg_LinkedList.size();

				// Only the final news row gets the key last; message rows never get it.
				if( program_msg_LinkedList.size() > 0 )
				    program_msg_LinkedList.getLast().put("last","last");

				// The second query reuses the same time bounds, so the arguments are rebuilt.
				selectionArgs.clear();
			    selectionArgs.add(nowDatetime);
			    selectionArgs.add(nowDatetime);
				 	  c = dbTool.selectRawQuery(
						  " select msg.content,msg.post_time,msg.user_name,msg.image_url from msg  "
						  	+ "inner join program_item on program_item.Server_idx = msg.parent_idx "
						  	+ " where program_item.begin_time <= ? "
						  	+ " and program_item.end_time >= ? "
						  	+ " and type = 1 "
						  	+ " order by post_time desc "
						  , selectionArgs);	
				 	  

					while (c.moveToNext()) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("content", c.getString(0));
						map.put("name", c.getString(2));
						map.put("image_url", c.getString(3));
						// Same trimming as for news: text after the first space, up to the last
						// colon.
						String post_time = c.getString(1).split(" ")[1];
								post_time = post_time.substring(0, post_time.lastIndexOf(":"));
						map.put("post_time", post_time);
						program_msg_LinkedList.add(map);	
					}
					c.close();
				 	  
				
		// bind news and msg data to the list
		programMsgAdapter = new Program_msg_lv_Adapter(getActivity(), program_msg_LinkedList, R.layout.program_msg_lv_item,null,null);
        program_msg_lv.setAdapter(programMsgAdapter);
		// The database is closed only after both cursors have been closed.
		dbTool.close();// close DB
	}


}
