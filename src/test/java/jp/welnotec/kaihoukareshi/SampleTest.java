package jp.welnotec.kaihoukareshi;

import static jp.welnotec.kaihoukareshi.AppTestSupport.all;
import static jp.welnotec.kaihoukareshi.AppTestSupport.find;
import static jp.welnotec.kaihoukareshi.AppTestSupport.idleUntil;
import static jp.welnotec.kaihoukareshi.AppTestSupport.top;
import static org.junit.Assert.assertEquals;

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

		MyButton multi = all(top(), MyButton.class).get(5);
		assertEquals("複数選択ボタンあり", multi.getText().toString());
		multi.performClick();
		MyAlertView alert = MyAlertView.get("_alert");
		ListView list = (ListView) find(alert, "listView");
		assertEquals(8, list.getAdapter().getCount());
		assertEquals(Arrays.asList(1, 3, 7), MyAlertView.getSelect("_alert"));

		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 3, 3);
		assertEquals(Arrays.asList(0, 1, 7), MyAlertView.getSelect("_alert"));

		all(alert, MyButton.class).get(1).performClick();
		idleUntil(() -> MyAlertView.get("_alert") == null);
	}
}
