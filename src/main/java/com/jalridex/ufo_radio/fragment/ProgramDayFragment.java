/*
 * Shows one broadcast day of programmes from the local SQLite store, as a list that runs from
 * 06:00 on the given date to 06:00 the next day. onCreate works out that window from the "Date"
 * argument. onCreateView then builds the list: it attaches the click handler, fills the rows, and
 * scrolls to the current programme. Rows live in two lists that share the same index: server ids
 * in ID_arraylist and display maps in program_day_LinkedList. Tapping a row opens
 * ProgramCellFragment for that id, but only while MainActivity.Program_DJ_PopStack is empty.
 */
package com.jalridex.ufo_radio.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalridex.ufo_radio.MainActivity;
import com.jalridex.ufo_radio.OlisTools.OlisNumber;
import com.jalridex.ufo_radio.R;
import com.jalridex.ufo_radio.SQLite.SQLiteTool;
import com.jalridex.ufo_radio.refresh_listview.adapter.Program_day_lv_v2_Adapter;
import com.jalridex.ufo_radio.service.GlobeTimeService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

public class ProgramDayFragment extends Fragment
{
	public ListView program_day_lv;
	/**
	 * Each map holds "program_name", "time", "isLike" and, when the programme has DJs, the dj name
	 * and icon keys.
	 */
	public LinkedList<HashMap<String, String>> program_day_LinkedList = new LinkedList<>();
	/**
	 * The query's row order sets index i here, so it always matches index i in
	 * program_day_LinkedList and the list position.
	 */
	public ArrayList<String> ID_arraylist = new ArrayList<>();

	private String begin_time;
	private String end_time;

	/**
	 * The date must be in "yyyy-MM-dd" form, because onCreate appends " 06:00:00" and parses it
	 * with that pattern.
	 */
	public static ProgramDayFragment create(String date)
	{
		Bundle args = new Bundle();
		args.putString("Date", date);
		ProgramDayFragment fragment = new ProgramDayFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		begin_time = getArguments().getString("Date") + " 06:00:00";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try
		{
			date = sdf.parse(begin_time);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar.add rolls over month and year ends, so end_time is always 06:00 on the
		// following calendar day.
		calendar.add(Calendar.DATE, 1);
		// Both bounds use the same text form as the stored timestamps, because the SQL compares
		// them as strings.
		end_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.program_day_layout, container, false);
		program_day_lv = (ListView) view.findViewById(R.id.program_day_lv);
		program_day_lv.setDividerHeight(OlisNumber.getPX(10.0F));
		setListViewEvent();
		// setListView must run before setRecentProgram, which searches the lists it fills.
		setListView();
		setRecentProgram();

		return view;
	}

	public void setRecentProgram()
	{
		// The scroll search runs only when the time from getGlobalTimeDate(-1L) lies within the
		// window, with both ends included.
		if (GlobeTimeService.getGlobalTimeDate(-1L).getTime() - GlobeTimeService.getGlobalTimeDate(begin_time).getTime() >= 0
				&& GlobeTimeService.getGlobalTimeDate(-1L).getTime() - GlobeTimeService.getGlobalTimeDate(end_time).getTime() <= 0)
		{
			for (int i = 0; i < ID_arraylist.size(); i++)
			{
				// The first row whose "HH:mm~HH:mm" text equals RadioFragment's times joined by
				// "~" is selected. If none matches, the list stays at the top.
				if (program_day_LinkedList.get(i).get("time").equals(RadioFragment.begin_time + "~" + RadioFragment.end_time))
				{
					program_day_lv.setSelection(i);
					break;
				}
			}
		}
	}

	private void setListView()
	{
		// A view made again for this instance lists the day afresh.
		ID_arraylist.clear();
		program_day_LinkedList.clear();
		SQLiteTool sqliteTool = new SQLiteTool(getActivity(), false);
		ArrayList<String> selectionArgs = new ArrayList<>();
		selectionArgs.add(begin_time);
		selectionArgs.add(end_time);
		// The left join leaves column 6 null for programmes that have no program_like row.
		Cursor c = sqliteTool.selectRawQuery(
				" select program_item.Server_idx,program.name,program.introduction,program_item.DJidxs, program_item.begin_time,program_item.end_time," +
				" program_like._ID from program_item " +
						" inner join program on program.Server_idx = program_item.pidx" +
						" left join program_like on program.Server_idx = program_like.pidx" +
						" where begin_time >= ?" +
						" and end_time <= ? " +
						" order by begin_time", selectionArgs);
		while (c.moveToNext())
		{
			ID_arraylist.add(c.getString(0));
			HashMap<String, String> map = new HashMap<>();
			map.put("program_name", c.getString(1));
			// "HH:mm~HH:mm" taken from the begin and end timestamps
			String time = c.getString(4).split(" ")[1].substring(0, c.getString(4).split(" ")[1].lastIndexOf(":")) + "~" + c.getString(5)
					.split(" ")[1]
					.substring(0, c.getString(5)
							.split(" ")[1]
							.lastIndexOf(":"));
			map.put("time", time);

			// DJ ids, comma separated; only the first two are shown
			String DJidxs = c.getString(3);
			// When DJidxs is empty the map gets no dj keys at all, while a single DJ sets dj_name2
			// and dj_icon2 to "".
			if (!DJidxs.equals(""))
			{
				Cursor dj_c = null;
				try
				{
					ArrayList<String> djselectionArgs = new ArrayList<>();
					// For "12,7" the lookups use 12 and then 7. Any third id is ignored.
					String[] dj = DJidxs.split(",");
					djselectionArgs.add(dj[0]);
					dj_c = sqliteTool.selectRawQuery(" select name,image_name from dj where Server_idx=?", djselectionArgs);

					if (dj_c.moveToFirst())
					{
						map.put("dj_name1", dj_c.getString(0));
						map.put("dj_icon1", dj_c.getString(1));
					}
					if (dj.length > 1)
					{
						djselectionArgs.clear();
						djselectionArgs.add(dj[1]);
						// The first cursor is closed before the variable is reused, and finally
						// closes whichever cursor is still open.
						dj_c.close();
						dj_c = sqliteTool.selectRawQuery(" select name,image_name from dj where Server_idx=?", djselectionArgs);
						if (dj_c.moveToFirst())
						{
							map.put("dj_name2", dj_c.getString(0));
							map.put("dj_icon2", dj_c.getString(1));
						}
					}
					else
					{
						map.put("dj_name2", "");
						map.put("dj_icon2", "");
					}
				}
				catch (Exception e)
				{

				}
				finally
				{
					if (dj_c != null && !dj_c.isClosed())
					{
						dj_c.close();
					}
				}
			}
			map.put("isLike", c.getString(6));
			program_day_LinkedList.add(map);
		}
		if (c != null && !c.isClosed())
		{
			c.close();
		}
		if (sqliteTool != null)
		{
			sqliteTool.close();
		}
		program_day_lv.setAdapter(new Program_day_lv_v2_Adapter(getActivity(), program_day_LinkedList, R.layout.program_day_lv_item_v2, null, null));
	}

	private void setListViewEvent()
	{
		program_day_lv.setOnItemClickListener(
				new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						// The cell fragment is added on top in program_dj_layout rather than
						// replacing it. The position indexes ID_arraylist directly.
						if (MainActivity.Program_DJ_PopStack.isEmpty())
						{
							ProgramCellFragment programCellFragment = ProgramCellFragment.create(ID_arraylist.get(position), false);
							getActivity()
									.getSupportFragmentManager()
									.beginTransaction()
									.setCustomAnimations(R.anim.slide_right_to_left, android.R.anim.fade_out)
									.add(R.id.program_dj_layout, programCellFragment, "ProgramCellFragment")
									.commit();
						}
					}
				});
	}
}
