/*
 * Checks MyCharacter's level, stamps and remaining points against the stored ratio preference,
 * which rate overwrites for the ichigou character. It also checks MyGlobal's adjusted ratio
 * against the last ratio plus an offset, and the three-hour thanks limit. Robolectric gives each
 * test a fresh application, so the preference starts unset.
 */
package jp.welnotec.kaihoukareshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final MyCharacter character = new MyCharacter("ichigou", "一号");

	private void rate(float kaihouritsu) {
		MyGlobal.saveFloatPref(context, "ichigou_kaihouritsu", kaihouritsu);
	}

	@Test
	public void levelStampAndRestFollowTheThresholdBands() {
		assertEquals(1, character.getLevel(context));
		// With nothing stored, the character is at level 1 and needs the full 700 points to reach
		// the next level.
		assertEquals(700, character.getNextLevelRestInfo(context), 0);

		// The values 6.99 and 7.0 sit on either side of the level-2 threshold; at levels 1 to 3
		// the stamp count is one less than the level.
		rate(6.99f);
		assertEquals(1, character.getLevel(context));
		assertEquals(0, character.getStamp(context));
		rate(7.0f);
		assertEquals(2, character.getLevel(context));
		assertEquals(1, character.getStamp(context));

		rate(25.0f);
		assertEquals(3, character.getLevel(context));
		assertEquals(2, character.getStamp(context));
		assertEquals(30, character.getNextLevelInfo(context), 0.001);
		assertEquals(1400, character.getNextLevelRestInfo(context), 0);
		assertEquals(11400, character.getLevelRestInfo(context, 5), 0);
		// A level that has already been reached gives a negative rest, which the log screen shows
		// as acquired (see ScreensTest).
		assertTrue(character.getLevelRestInfo(context, 2) < 0);
		// The last lit stamp sits at index 1, so the lit stamps are the first two entries of the
		// list.
		assertEquals(2, character.getStampFilenameArray(context).lastIndexOf("stamp_on.png") + 1);

		rate(719.0f);
		assertEquals(MyCharacter.MYCHARA_LEVELMAX, character.getLevel(context));
		assertEquals(10, character.getStamp(context));
		assertEquals(0, character.getNextLevelRestInfo(context), 0);

		// A negative ratio falls below every band and gives level 0.
		rate(-1f);
		assertEquals(0, character.getLevel(context));
	}

	@Test
	public void theAdjustedRatioRisesAboveTheLastByTheOffset() {
		// The static fields of MyMemory are set directly, so the test needs no real memory
		// reading.
		MyMemory.mLastFreeMemory = 30;
		MyMemory.mLastInactiveMemory = 70;
		MyGlobal.setKaihouritsuOffset();
		double offset = MyGlobal.getKaihouritsuOffset();
		// The offset takes one of two values, so the expected values below are built from the one
		// drawn.
		assertTrue(offset == 1 || offset == 2);

		MyMemory.mFreeMemory = 20;
		MyMemory.mInactiveMemory = 80;
		// Free memory of 20 is below the last reading of 30, so the ratio is raised to the last
		// ratio plus the offset, e.g. (30 + 2) * 0.01 = 0.32. An equal reading of 30 is raised the
		// same way, while 45, above the last reading, is returned as it is.
		assertEquals((30 + offset) * 0.01, MyGlobal.getHoseiKaihouritsu(), 1e-9);
		MyMemory.mFreeMemory = 30;
		MyMemory.mInactiveMemory = 70;
		assertEquals((30 + offset) * 0.01, MyGlobal.getHoseiKaihouritsu(), 1e-9);
		MyMemory.mFreeMemory = 45;
		MyMemory.mInactiveMemory = 55;
		assertEquals(0.45, MyGlobal.getHoseiKaihouritsu(), 1e-9);
		assertEquals(0.30, MyGlobal.getHoseiLastKaihouritsu(), 1e-9);
	}

	@Test
	public void theThanksLimitRunsThreeHoursUntilCleared() {
		assertEquals(0, character.getLimitRestMilisec(context));
		character.setThankslimit(context);
		long rest = character.getLimitRestMilisec(context);
		// Two seconds of slack cover the time between setting the limit and reading it.
		assertTrue(rest > 3 * 3600 * 1000 - 2000 && rest <= 3 * 3600 * 1000);
		character.clearThankslimit(context);
		assertEquals(0, character.getLimitRestMilisec(context));
	}
}
