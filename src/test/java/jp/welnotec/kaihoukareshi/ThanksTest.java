/*
 * Covers the Thanks screen, reached from the Operation screen after a release. The first thanks
 * raises the points and starts a three-hour limit whose alarm posts a notification, then shows a
 * countdown alert with share links. A share through an installed app clears the limit. While a
 * limit is running, Thanks only counts down and asks once for a review. The helpers click the
 * thanks button, wait for the screen or for the countdown alert, and read alert pages and titles.
 */
package jp.welnotec.kaihoukareshi;

import static jp.welnotec.kaihoukareshi.AppTestSupport.all;
import static jp.welnotec.kaihoukareshi.AppTestSupport.find;
import static jp.welnotec.kaihoukareshi.AppTestSupport.idleFor;
import static jp.welnotec.kaihoukareshi.AppTestSupport.idleUntil;
import static jp.welnotec.kaihoukareshi.AppTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ThanksTest {
	private static void clickThanks(Operation operation) {
		for (MyButton bt : all(operation, MyButton.class)) {
			// The thanks button is picked out by its source image width of 270, and every button
			// of that width is clicked.
			if (bt.getSrcSize().x == 270) {
				bt.performClick();
			}
		}
	}

	private static void tapThanks(Operation operation) {
		clickThanks(operation);
		// The test waits for Thanks to be on top with input unlocked, so later lookups see the
		// finished screen.
		idleUntil(() -> top() instanceof Thanks && !MyGlobal.islock());
	}

	private static Thanks.ThanksAlertView countdownAlert() {
		// The countdown alert is found by class among the top screen's views, and the first one
		// found is taken.
		idleUntil(() -> !all(top(), Thanks.ThanksAlertView.class).isEmpty());
		return all(top(), Thanks.ThanksAlertView.class).get(0);
	}

	private static String pageOf(MyAlertView alert) {
		return shadowOf((WebView) find(alert, "text")).getLastLoadDataWithBaseURL().data;
	}

	private static String titleOf(MyAlertView alert) {
		// Idling for 200 ms lets pending title updates run before the title is read.
		idleFor(200);
		return ((MyTextView) find(alert, "title")).getText().toString();
	}

	/** Leaves Thanks as Back does, so its countdown thread posts nothing into the next test. */
	@After
	public void endTheCountdown() {
		// Any screen change still holding the lock is waited out first, so requestBack is not sent
		// in the middle of a change.
		idleUntil(() -> !MyGlobal.islock());
		if (top() instanceof Thanks) {
			((Thanks) top()).requestBack();
			idleUntil(() -> top() instanceof MainMenu && !MyGlobal.islock());
		}
	}

	@Test
	public void thanksDoublesThePointsStartsTheLimitAndItsAlarmPostsTheNotice() throws Exception {
		MainActivity activity = AppTestSupport.startToMenu().get();
		Operation operation = AppTestSupport.release(activity);
		double released = MyGlobal.getTotalKaihouritsu(activity);

		tapThanks(operation);
		// The total must grow after the thanks, and the alert below reports the points as doubled.
		assertTrue(MyGlobal.getTotalKaihouritsu(activity) > released);
		long rest = MyGlobal.getLimitRestMilisec(activity);
		// The limit is three hours, and a minute of slack covers the time spent idling since it
		// was set.
		assertTrue(rest > 3 * 3600 * 1000 - 60000 && rest <= 3 * 3600 * 1000);
		idleUntil(() -> MyAlertView.get("_alert") != null);
		assertTrue(pageOf(MyAlertView.get("_alert")).contains("獲得ポイント２倍！"));

		// The alarm set for the end of the limit posts the notice that opens the app.
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// The alarm's PendingIntent must carry the action MYALARM; sending it by hand fires it
		// without a three-hour wait, and the 100 ms idle lets its receiver post the notification.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertEquals("MYALARM", shadowOf(alarm.operation).getSavedIntent().getAction());
		alarm.operation.send();
		idleFor(100);
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notice = shadowOf(nm).getAllNotifications().get(0);
		// The notice names the character 一号, and tapping it opens MainActivity.
		assertTrue(notice.extras.getString(Notification.EXTRA_TEXT).contains("一号"));
		Intent open = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

		// 閉じる leads to the countdown with the share links.
		all(MyAlertView.get("_alert"), MyButton.class).get(0).performClick();
		Thanks.ThanksAlertView countdown = countdownAlert();
		// Right after the thanks, the countdown reads 2 hours 59 minutes and some seconds.
		assertTrue(titleOf(countdown).startsWith("次のお礼まで、02:59:"));
		// The countdown page must offer the LINE share link.
		assertTrue(pageOf(countdown).contains("line://msg/text/"));
		assertEquals("nend", ((TextView) countdown.findViewById(R.id.ad_title)).getText().toString());
	}

	@Test
	public void backDuringTheCharacterFadeLeavesQuietly() {
		MainActivity activity = AppTestSupport.startToMenu().get();
		// clickThanks is used instead of tapThanks, so the loop below can stop at the first moment
		// Thanks is on top and unlocked.
		clickThanks(AppTestSupport.release(activity));
		// Back as soon as Thanks takes input, while its character still fades in for a second.
		while (!(top() instanceof Thanks) || MyGlobal.islock()) {
			// runOneTask, unlike idleUntil, keeps later tasks such as the fade from running before
			// Back is sent.
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		((Thanks) top()).requestBack();
		idleUntil(() -> top() instanceof MainMenu && !MyGlobal.islock());
		// A further second lets any fade steps still posted run, and they must not fail after the
		// screen has gone.
		idleFor(1000);
	}

	@Test
	public void aShareClearsTheLimitOnlyWhenItsAppIsInstalled() {
		MainActivity activity = AppTestSupport.startToMenu().get();
		tapThanks(AppTestSupport.release(activity));
		all(MyAlertView.get("_alert"), MyButton.class).get(0).performClick();
		Thanks.ThanksAlertView countdown = countdownAlert();
		WebView page = (WebView) find(countdown, "text");

		// Twitter is not installed: its store page opens and the limit stays.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://twitter.com/share?text=a");
		// With no Twitter package installed, the click opens its store page by market URL and the
		// limit stays.
		assertEquals("market://details?id=com.twitter.android", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(MyGlobal.getLimitRestMilisec(activity) > 0);

		// Registering LINE's package makes the share count as going through an installed app.
		PackageInfo line = new PackageInfo();
		line.packageName = "jp.naver.line.android";
		line.applicationInfo = new ApplicationInfo();
		line.applicationInfo.packageName = line.packageName;
		shadowOf(activity.getPackageManager()).installPackage(line);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "line://msg/text/a");
		assertEquals("line://msg/text/a", shadowOf(activity).getNextStartedActivity().getDataString());
		// A share through an installed app clears the limit at once, and the title switches to the
		// farewell.
		assertEquals(0, MyGlobal.getLimitRestMilisec(activity));
		assertEquals("また解放してね！", titleOf(countdown));

		// ホームに戻る resets to the menu.
		all(countdown, MyButton.class).get(0).performClick();
		idleUntil(() -> top() instanceof MainMenu && !MyGlobal.islock());
		// Going home leaves one screen, the menu, in the flipper.
		assertEquals(1, MyGlobal.getRootViewController().getViewFlipper().getChildCount());
	}

	@Test
	public void withALimitRunningThanksOnlyCountsDownAndAsksForTheReviewOnce() {
		MainActivity activity = AppTestSupport.startToMenu().get();
		// A running limit and a pending review request are set before the release.
		MyGlobal.setThankslimit(activity);
		MyGlobal.saveIntPref(activity, "ReviewReq", 1);
		Operation operation = AppTestSupport.release(activity);
		double released = MyGlobal.getTotalKaihouritsu(activity);

		tapThanks(operation);
		Thanks.ThanksAlertView countdown = countdownAlert();
		// While the limit runs, no points are added and no thanks alert is shown.
		assertEquals(released, MyGlobal.getTotalKaihouritsu(activity), 0);
		assertNull(MyAlertView.get("_alert"));
		assertTrue(titleOf(countdown).startsWith("次のお礼まで、02:59:"));
		assertNotNull(MyAlertView.get("thanksreviewreqalert"));
		// The review request is shown and its flag reset to 0, so it is asked only once.
		assertEquals(0, MyGlobal.loadIntPref(activity, "ReviewReq", 0));
		// 後で closes the request and frees the screen.
		all(MyAlertView.get("thanksreviewreqalert"), MyButton.class).get(0).performClick();
		// Closing the request must leave input unlocked.
		assertTrue(!MyGlobal.islock());
	}
}
