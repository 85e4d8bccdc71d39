/*
 * Runs the app from the menu and checks its shared machinery: the back-key lock, taps on a
 * MyFrameLayout, a reset whose slide animations end out of order, pausing and resuming voice and
 * banner, one banner per screen, and the interstitial's probability and cancel flag.
 */
package jp.welnotec.kaihoukareshi;

import static jp.welnotec.kaihoukareshi.AppTestSupport.find;
import static jp.welnotec.kaihoukareshi.AppTestSupport.idleFor;
import static jp.welnotec.kaihoukareshi.AppTestSupport.idleUntil;
import static jp.welnotec.kaihoukareshi.AppTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
	@Test
	public void backLeavesAPushedScreenUnlessTheBackKeyIsLocked() {
		MainActivity activity = AppTestSupport.startToMenu().get();
		find(top(), "ログ").performClick();
		idleUntil(() -> top() instanceof Loginfo && !MyGlobal.islock());

		MyGlobal.lockBackKey();
		activity.onBackPressed();
		// Gives any back transition a full second of looper time, so the screen still being on top
		// shows the press was dropped.
		idleFor(1000);
		assertTrue(top() instanceof Loginfo);

		MyGlobal.unlockBackKey();
		activity.onBackPressed();
		idleUntil(() -> top() instanceof MainMenu && !MyGlobal.islock());
		// A pushed screen pops back to the menu; only the menu's own requestBack finishes the
		// activity.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aTapOnALayoutClicksItOnce() {
		MainActivity activity = AppTestSupport.startToMenu().get();
		MyFrameLayout layout = MyFrameLayout.create(activity);
		MyGlobal.getContentView().addView(layout, 0, 0, 100, 100);
		int[] clicks = {0};
		layout.setOnClickListener(v -> clicks[0]++);
		// Two down and up pairs at the same point; each must give exactly one click, so the count
		// must end at 2.
		for (int i = 0; i < 2; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
			layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
			idleFor(100);
		}
		assertEquals(2, clicks[0]);
	}

	@Test
	public void aResetWhoseIncomingSlideEndsFirstLeavesOnlyTheNewScreen() {
		MainActivity activity = AppTestSupport.startToMenu().get();
		RootViewController controller = MyGlobal.getRootViewController();
		MainMenu menu = new MainMenu(activity);
		// resetView starts the slides; the test then calls their listeners by hand to fix the
		// order in which they start and end.
		controller.resetView(activity, menu);
		// The slides end in the other order than they are drawn.
		controller.outToRightResetAnimationListener.onAnimationStart(null);
		controller.inFromLeftResetAnimationListener.onAnimationStart(null);
		controller.inFromLeftResetAnimationListener.onAnimationEnd(null);
		controller.outToRightResetAnimationListener.onAnimationEnd(null);
		// After both slides end, only the new screen may remain in the flipper, and it must be the
		// one on top.
		assertEquals(1, controller.getViewFlipper().getChildCount());
		assertSame(menu, top());
	}

	@Test
	public void pausingTheActivityPausesTheVoiceAndTheBannerUntilItResumes() {
		// Sixty-second voices keep the voice started when the menu shows still playing, so pause
		// and resume have something to act on.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ActivityController<MainActivity> controller = AppTestSupport.startToMenu();
		assertTrue(MySounds.get(0).isPlaying());

		controller.pause();
		assertFalse(MySounds.get(0).isPlaying());
		// The banner view's text is what the test reads: it must end in "(paused)" while paused
		// and read AdMob after resume.
		assertTrue(MyGlobal.mAdView.getText().toString().endsWith("(paused)"));

		controller.resume();
		assertTrue(MySounds.get(0).isPlaying());
		assertEquals("AdMob", MyGlobal.mAdView.getText().toString());
	}

	@Test
	public void eachScreenShowsExactlyOneBanner() {
		AppTestSupport.startToMenu();
		for (String screen : new String[] {"オフィシャル", "ログ"}) {
			find(top(), screen).performClick();
			idleUntil(() -> !(top() instanceof MainMenu) && !MyGlobal.islock());
			int shown = 0;
			// The three banner views; on each pushed screen exactly one of them must be visible.
			for (View banner : new View[] {MyGlobal.mAdView, MyGlobal.mNendAdView, MyGlobal.mFluctView}) {
				shown += (banner.getVisibility() == View.VISIBLE) ? 1 : 0;
			}
			assertEquals(1, shown);
			// requestBack on the top screen returns to the menu before the next button is tried.
			top().requestBack();
			idleUntil(() -> top() instanceof MainMenu && !MyGlobal.islock());
		}
	}

	@Test
	public void theInterstitialShowsByItsProbabilityAndACancelSkipsOne() {
		AppTestSupport.startToMenu();
		// A probability of 0 must show no dialog.
		MyGlobal.mNendIAdProb = 0;
		MyGlobal.showNendInterstitial();
		assertNull(ShadowDialog.getLatestDialog());

		MyGlobal.mNendIAdProb = 1.0;
		// With the cancel flag set, the first call shows nothing and the next one shows the
		// interstitial dialog.
		MyGlobal.mNendIAdCancel = true;
		MyGlobal.showNendInterstitial();
		assertNull(ShadowDialog.getLatestDialog());
		MyGlobal.showNendInterstitial();
		assertNotNull(ShadowDialog.getLatestDialog());
	}
}
