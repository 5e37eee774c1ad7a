package com.jalridex.ufo_radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.jalridex.ufo_radio.SQLite.SQLiteTool;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start: the app opens on the Radio tab with the programme the server has on air now. Also the README's
 * start command, which prints what a person sees and leaves a screenshot in target/screenshot.png.
 */
public class StartTest extends AppTest {

	@Test
	public void opensOnTheRadioTabWithTheProgrammeOnAir() throws Exception {
		launch();
		idle(3000);
		assertEquals(2, MainActivity.viewPager.getCurrentItem());

		SQLiteTool db = new SQLiteTool(activity, false);
		Cursor c = db.selectRawQuery("select count(*) from program", null);
		c.moveToFirst();
		assertTrue(c.getInt(0) > 0);
		c.close();

		View root = activity.getWindow().getDecorView();
		List<String> texts = visibleTexts(root);
		System.out.println("Visible texts: " + texts);
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream(new File("target", "screenshot.png"));
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/screenshot.png");

		TextView name = (TextView) activity.findViewById(R.id.program_name_tv);
		assertTrue(texts.contains(name.getText().toString()));
	}
}
