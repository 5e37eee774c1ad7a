package com.jalridex.ufo_radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.jalridex.ufo_radio.SQLite.SQLiteTool;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.TimeZone;

/**
 * The start: the app opens on the Radio tab with the programme the server has on air now, and the local tables
 * hold the server's catalogue. It is also the README's start command: it prints what a person sees and leaves
 * a screenshot in target/screenshot.png.
 */
public class StartTest extends AppTest {

	@Test
	public void opensOnTheRadioTabWithTheProgrammeOnAir() throws Exception {
		launch();
		idle(3000);
		frames(600); // the view animations of the start (the Radio tab's folded header fading out) run as drawn

		View root = activity.getWindow().getDecorView();
		List<String> texts = visibleTexts(root);
		System.out.println("Visible texts: " + texts);
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream(new File("target", "screenshot.png"));
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/screenshot.png");

		assertEquals(2, MainActivity.viewPager.getCurrentItem());
		JSONObject all = serverCatalogue();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		String now = f.format(new Date());
		JSONObject onAir = null;
		JSONArray week = all.getJSONArray("program_week");
		for (int i = 0; i < week.length(); i++) {
			JSONObject w = week.getJSONObject(i);
			if (w.getString("begin_time").compareTo(now) <= 0 && now.compareTo(w.getString("end_time")) < 0)
				onAir = w;
		}
		String name = null;
		JSONArray programs = all.getJSONArray("Program");
		for (int i = 0; i < programs.length(); i++)
			if (programs.getJSONObject(i).getString("idx").equals(onAir.getString("pidx")))
				name = programs.getJSONObject(i).getString("name");
		String time = onAir.getString("begin_time").substring(11, 16) + "-" + onAir.getString("end_time").substring(11, 16);
		// On weekdays from 07:00 to 21:59 the first six minutes of each hour are the station's news; the app
		// looks once a minute, so it may still show the previous minute's.
		String shownName = ((TextView) view(R.id.program_name_tv)).getText().toString();
		String shownTime = ((TextView) view(R.id.program_time_tv)).getText().toString();
		boolean match = false;
		for (int minutes = 0; minutes >= -1; minutes--) {
			Calendar t = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
			t.add(Calendar.MINUTE, minutes);
			int day = t.get(Calendar.DAY_OF_WEEK), hour = t.get(Calendar.HOUR_OF_DAY);
			boolean news = day != Calendar.SATURDAY && day != Calendar.SUNDAY && hour >= 7 && hour <= 21
					&& t.get(Calendar.MINUTE) < 6;
			match |= shownName.equals(news ? "星光新聞" : name) && shownTime.equals(news ? time.split("-")[0] : time);
		}
		assertTrue(shownName + " " + shownTime, match);
		assertTrue(texts.contains(shownName) && texts.contains(shownTime));

		assertEquals(programs.length(), count("program"));
		assertEquals(all.getJSONArray("DJ").length(), count("dj"));
		assertEquals(week.length(), count("program_item"));
	}

	@Test
	public void aRecordMissingAFieldChangesNoTableAndTheNextStartFetchesAll() throws Exception {
		Field weekField = Class.forName("StandInServer").getDeclaredField("week");
		weekField.setAccessible(true);
		List<?> airings = (List<?>) weekField.get(null);
		Object last = airings.get(airings.size() - 1);
		Field djs = last.getClass().getDeclaredField("djs");
		djs.setAccessible(true);
		Object had = djs.get(last);
		djs.set(last, null); // the server sends one airing of the week without its DJs
		try {
			launch();
			assertEquals(0, count("program_item"));
		} finally {
			djs.set(last, had);
		}
		controller.pause().stop().destroy();
		launch();
		JSONObject all = serverCatalogue();
		assertEquals(all.getJSONArray("program_week").length(), count("program_item"));
		assertEquals(all.getJSONArray("Program").length(), count("program"));
		assertEquals(all.getJSONArray("DJ").length(), count("dj"));
	}

	private int count(String table) {
		Cursor c = new SQLiteTool(activity, false).selectRawQuery("select count(*) from " + table, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	/** What a fresh client gets from getAllData. */
	private static JSONObject serverCatalogue() throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(
				"http://radio-api.example:8081/UFO_radio/index.php/ServerAPI/getAllData").openConnection();
		con.setDoOutput(true);
		OutputStream os = con.getOutputStream();
		os.write("program_week_datetime=2013-09-01&program_datetime=2013-09-01&DJ_datetime=2013-09-01".getBytes("UTF-8"));
		os.close();
		InputStream in = con.getInputStream();
		String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return new JSONObject(body);
	}
}
