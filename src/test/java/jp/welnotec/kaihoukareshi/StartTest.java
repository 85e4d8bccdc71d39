/*
 * Starts the app through the title screen to the menu. It checks that the title imported 85 rows
 * into the ichigou table of words.db and stored 8 as ichigou_default. It then checks that Back on
 * the menu finishes the activity.
 */
package jp.welnotec.kaihoukareshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void titleImportsTheWordsThenTheMenuShowsAndBackLeaves() {
		ActivityController<MainActivity> controller = AppTestSupport.startToMenu();
		MainActivity activity = controller.get();

		// The database is opened read-only, so the check cannot change the imported data.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("words.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT count(*) FROM ichigou", null);
		c.moveToFirst();
		assertEquals(85, c.getInt(0));
		c.close();
		db.close();
		assertEquals(8, MyGlobal.loadIntPref(activity, "ichigou_default", 0));

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
