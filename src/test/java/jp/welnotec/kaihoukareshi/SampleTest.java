/*
 * Exercises MyAlertView through the Sample screen and through direct create calls. For a
 * multi-select alert it checks the list rows, the preset selection, the toggling by item clicks
 * and the OK button's position inside the alert frame. It also checks that hide and show switch an
 * input-guard alert between GONE and VISIBLE. Alerts are looked up by name through
 * MyAlertView.get.
 */
package jp.welnotec.kaihoukareshi;

import static jp.welnotec.kaihoukareshi.AppTestSupport.all;
import static jp.welnotec.kaihoukareshi.AppTestSupport.find;
import static jp.welnotec.kaihoukareshi.AppTestSupport.idleFor;
import static jp.welnotec.kaihoukareshi.AppTestSupport.idleUntil;
import static jp.welnotec.kaihoukareshi.AppTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SampleTest {
	@Test
	public void theMultiSelectAlertListsItsRowsAndReadsTheSelectionBack() {
		MainActivity activity = AppTestSupport.startToMenu().get();
		MyGlobal.getRootViewController().addView(activity, new Sample(activity));
		idleUntil(() -> top() instanceof Sample);

		// A wait alert before it has no buttons and a lower bottom frame.
		MyAlertView.create(activity, "_wait", MyAlertView.ALERT_WAIT, "wait", null, null, null, null, null, null, null, null, null, null, 0, null, null, null);
		MyAlertView.quickClear("_wait");

		// Index 5 relies on the order of Sample's buttons; the label check guards against that
		// order changing.
		MyButton multi = all(top(), MyButton.class).get(5);
		assertEquals("複数選択ボタンあり", multi.getText().toString());
		multi.performClick();
		MyAlertView alert = MyAlertView.get("_alert");
		FrameLayout.LayoutParams frame = (FrameLayout.LayoutParams) alert.getAlertView().getLayoutParams();
		FrameLayout.LayoutParams ok = (FrameLayout.LayoutParams) all(alert, MyButton.class).get(0).getLayoutParams();
		// The OK button's bottom edge must sit convL(103) above the frame's bottom, within one
		// pixel for rounding; a lower frame left over from the wait alert would break this.
		assertEquals(frame.height - Math.round(MyGlobal.convL(103)), ok.topMargin + ok.height, 1);
		ListView list = (ListView) find(alert, "listView");
		assertEquals(8, list.getAdapter().getCount());
		// Rows 1, 3 and 7 start selected.
		assertEquals(Arrays.asList(1, 3, 7), MyAlertView.getSelect("_alert"));

		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 3, 3);
		// Clicking row 0 adds it and clicking row 3 removes it, and the selection comes back in
		// ascending order, so [1, 3, 7] becomes [0, 1, 7].
		assertEquals(Arrays.asList(0, 1, 7), MyAlertView.getSelect("_alert"));

		all(alert, MyButton.class).get(1).performClick();
		// The second button closes the alert; idleUntil lets its removal from the name lookup
		// happen in a later looper task.
		idleUntil(() -> MyAlertView.get("_alert") == null);
	}

	@Test
	public void anInputGuardCoversTheScreenAndHidesAndShows() {
		MainActivity activity = AppTestSupport.startToMenu().get();
		MyAlertView guard = MyAlertView.create(activity, "_guard", MyAlertView.ALERT_INPUTGUARD, null, null, null, null, null, null, null, null, null, null, null, 0, null, null, null);
		assertSame(guard, MyAlertView.get("_guard"));
		MyAlertView.hide("_guard");
		assertEquals(View.GONE, guard.getAlertView().getVisibility());
		MyAlertView.show("_guard");
		// The show result is checked only after 400 ms of idling, while hide takes effect at once.
		idleFor(400);
		assertEquals(View.VISIBLE, guard.getAlertView().getVisibility());
		MyAlertView.quickClear("_guard");
	}
}
