package jp.welnotec.kaihoukareshi;

import static jp.welnotec.kaihoukareshi.AppTestSupport.find;
import static jp.welnotec.kaihoukareshi.AppTestSupport.idleUntil;
import static jp.welnotec.kaihoukareshi.AppTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OperationTest {
	@Test
	public void releaseFromTheMenuEndsOnTheAfterPanelWithPointsWon() {
		MainActivity activity = AppTestSupport.startToMenu().get();
		find(top(), "解放").performClick();
		idleUntil(() -> top() instanceof Operation && find(top(), "operation") != null && !MyGlobal.islock());

		find(top(), "operation").performClick();
		idleUntil(() -> MyGlobal.getKaihouCount(activity) == 1 && !MyGlobal.islock());

		assertTrue(MyGlobal.getTotalKaihouritsu(activity) > 0);
	}
}
