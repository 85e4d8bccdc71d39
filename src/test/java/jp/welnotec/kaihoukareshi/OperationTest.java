/*
 * Drives a release from the main menu through AppTestSupport and checks what the Operation screen
 * shows afterwards. The after-release alert's WebView page must show the ratio and the points, and
 * the alert must carry a native ad filled by the nend client. When a release crosses a level
 * threshold, the level-up alert must chain to the special alert, whose button opens the Album
 * screen.
 */
package jp.welnotec.kaihoukareshi;

import static jp.welnotec.kaihoukareshi.AppTestSupport.all;
import static jp.welnotec.kaihoukareshi.AppTestSupport.find;
import static jp.welnotec.kaihoukareshi.AppTestSupport.idleUntil;
import static jp.welnotec.kaihoukareshi.AppTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OperationTest {
	@Test
	public void releaseFromTheMenuShowsTheRatioAndThePointsWon() {
		MainActivity activity = AppTestSupport.startToMenu().get();
		Operation operation = AppTestSupport.release(activity);

		assertTrue(MyGlobal.getTotalKaihouritsu(activity) > 0);
		MyAlertView after = (MyAlertView) find(operation, "operationafterkaihoualert");
		String page = shadowOf((WebView) find(after, "text")).getLastLoadDataWithBaseURL().data;
		// The (?s) flag lets .* cross the page's line breaks; the pattern wants the old and new
		// percentages, the points gained and the points left to the next level.
		assertTrue(page.matches("(?s).*\\d+% → \\d+%.*\\d+ポイントゲット！.*次のレベルアップまで\\d+ポイント.*"));
		// The native-ad probability is 1.0, so the alert carries a filled native ad.
		assertEquals("nend", ((TextView) after.findViewById(R.id.ad_title)).getText().toString());
	}

	@Test
	public void aLevelUpChainsToTheSpecialVoiceWhichLeadsToTheAlbum() {
		MainActivity activity = AppTestSupport.startToMenu().get();
		// Just under level 3: any release crosses 1900 points from level 2.
		MyGlobal.saveFloatPref(activity, "ichigou_kaihouritsu", 18.995f);
		AppTestSupport.release(activity);
		assertEquals(3, MyGlobal.getLevel(activity));

		idleUntil(() -> MyAlertView.get("operationlevelupalert") != null);
		all(MyAlertView.get("operationlevelupalert"), MyButton.class).get(0).performClick();
		idleUntil(() -> MyAlertView.get("operationspecialalert") != null);
		MyButton toAlbum = all(MyAlertView.get("operationspecialalert"), MyButton.class).get(0);
		assertEquals("アルバムへ", toAlbum.getText().toString());
		toAlbum.performClick();
		// The test waits both for Album to be on top and for input to be unlocked, so it ends with
		// no screen change still running.
		idleUntil(() -> top() instanceof Album && !MyGlobal.islock());
	}
}
