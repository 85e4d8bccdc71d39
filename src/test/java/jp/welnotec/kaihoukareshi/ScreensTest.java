/*
 * Opens the Analyze, Loginfo and Official screens from the main menu by their button labels. It
 * checks the HTML each screen loads into its WebView, the alerts and intents their links start,
 * and that Back returns to MainMenu. Every screen is reached through open, so each test touches a
 * screen only once it is on top and MyGlobal reports no lock. standbyHours sends a sticky battery
 * broadcast before Analyze opens and returns the standby estimate that Analyze shows.
 */
package jp.welnotec.kaihoukareshi;

import static jp.welnotec.kaihoukareshi.AppTestSupport.all;
import static jp.welnotec.kaihoukareshi.AppTestSupport.find;
import static jp.welnotec.kaihoukareshi.AppTestSupport.idleUntil;
import static jp.welnotec.kaihoukareshi.AppTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.webkit.WebView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private static MyFrameLayout open(String button, Class<? extends MyFrameLayout> screen) {
		find(top(), button).performClick();
		// Both conditions must hold, since the screen class alone can be on top while input is
		// still locked.
		idleUntil(() -> screen.isInstance(top()) && !MyGlobal.islock());
		return top();
	}

	private static int standbyHours(MainActivity activity, int level) {
		// A sticky broadcast stays available to receivers registered later, so Analyze can read
		// the level, the scale and the charging state when it opens.
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
		MyFrameLayout analyze = open("分析", Analyze.class);
		String page = shadowOf((WebView) find(analyze, "text")).getLastLoadDataWithBaseURL().data;
		// A level of 50 on a scale of 100 must appear as "50%" in a table cell, together with the
		// charging label.
		assertTrue(page.contains(level + "%</td>") && page.contains("充電中"));
		for (String row : new String[] {"空き", "非使用中", "その他", "使用中", "固定中", "アイドル"}) {
			assertTrue(row, page.contains(">" + row + "<"));
		}
		// No estimate may be shown as NaN or Infinity.
		assertFalse(page.contains("NaN") || page.contains("Infinity"));
		Matcher hours = Pattern.compile("あと(\\d+)時間(\\d\\d)分").matcher(page);
		// At least six hour-and-minute estimates must appear on the page.
		for (int i = 0; i < 6; i++) {
			assertTrue(hours.find());
		}
		// Back is pressed and the menu awaited before returning, so the next call can open Analyze
		// again.
		activity.onBackPressed();
		idleUntil(() -> top() instanceof MainMenu && !MyGlobal.islock());
		// The standby estimate is read from the row labelled 待ちうけ, and only its hours are
		// compared.
		Matcher standby = Pattern.compile("待ちうけ</td><td[^>]*>あと(\\d+)時間").matcher(page);
		standby.find();
		return Integer.parseInt(standby.group(1));
	}

	@Test
	public void analyzeShowsFiniteHoursThatFollowTheBatteryAndTheMemorySplit() {
		MainActivity activity = AppTestSupport.startToMenu().get();
		int half = standbyHours(activity, 50);
		int full = standbyHours(activity, 100);
		// The second call's broadcast replaces the first, and a full battery must give more
		// standby hours than a half-full one.
		assertTrue(half > 0 && full > half);
	}

	@Test
	public void logShowsTheStoredRecordAndAStampOpensItsLevel() {
		MainActivity activity = AppTestSupport.startToMenu().get();
		// A stored ratio of 25.0 shows on the log page as 2500 points and two lit stamps, with the
		// progress bar heading for 30.0.
		MyGlobal.saveFloatPref(activity, "ichigou_kaihouritsu", 25.0f);
		MyGlobal.saveIntPref(activity, "ichigou_kaihoucount", 4);
		MyFrameLayout log = open("ログ", Loginfo.class);

		WebView view = (WebView) find(log, "text");
		String page = shadowOf(view).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("2500ポイント") && page.contains("4回") && page.contains("2個"));
		// Splitting with a limit of -1 keeps trailing empty strings, so the piece count minus one
		// is the number of occurrences even when the page ends with the name.
		assertEquals(2, page.split("stamp_on.png", -1).length - 1);
		assertEquals(8, page.split("stamp_off.png", -1).length - 1);
		assertTrue(page.contains("src='progress.js'") && page.contains("to:30.0"));

		// Calling the WebViewClient directly takes the place of tapping the level-5 stamp link;
		// the alert shows the rest to that level, the same 11400 points RulesTest expects.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "file:///android_asset/level5.button");
		MyAlertView level = MyAlertView.get("loginfolevelinfoalert");
		assertEquals("あと11400ポイント", ((MyTextView) find(level, "text")).getText().toString());
		all(level, MyButton.class).get(0).performClick();
		idleUntil(() -> MyAlertView.get("loginfolevelinfoalert") == null && !MyGlobal.islock());

		// Level 2 is already reached at 25.0, so its alert says acquired, and the link must not
		// start any activity.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "file:///android_asset/level2.button");
		level = MyAlertView.get("loginfolevelinfoalert");
		assertEquals("獲得済", ((MyTextView) find(level, "text")).getText().toString());
		assertTrue(shadowOf(activity).getNextStartedActivity() == null);
	}

	@Test
	public void officialOpensItsLinksAndShowsTheLicences() {
		MainActivity activity = AppTestSupport.startToMenu().get();
		MyFrameLayout official = open("オフィシャル", Official.class);
		// back, three links, two licences, and the recommended-app banner
		List<MyButton> buttons = all(official, MyButton.class);
		assertEquals(7, buttons.size());

		// Button 1 is the first link after Back, and it must open its address with ACTION_VIEW.
		buttons.get(1).performClick();
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://twitter.com/example_studio", link.getDataString());

		// Button 4 is the first licence in the order given above, and its text must be scrollable.
		buttons.get(4).performClick();
		MyAlertView licence = MyAlertView.get("_alert");
		assertNotNull(licence);
		MyWebView text = (MyWebView) find(licence, "text");
		assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("Apache License"));
		assertTrue(text.getScrollEnable());
	}
}
