package jp.welnotec.kaihoukareshi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app as the host does and drives its main looper while the app's background tasks
 * run on real threads.
 */
final class AppTestSupport {
	private AppTestSupport() {}

	/**
	 * Launches MainActivity and waits through the title until the main menu is on top.
	 */
	static ActivityController<MainActivity> startToMenu() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idleUntil(() -> top() instanceof MainMenu && !MyGlobal.islock());
		return controller;
	}

	static MyFrameLayout top() {
		return MyGlobal.getRootViewController().getCurrentView();
	}

	/**
	 * Advances the main looper in 16 ms steps, giving background threads real time in between,
	 * until the condition holds; fails after 30 s of real time.
	 */
	static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not reached: top=" + top().getClass().getSimpleName() + " lock=" + MyGlobal.islock() + " children=" + MyGlobal.getRootViewController().getViewFlipper().getChildCount());
			}
			idleFor(16);
			MyGlobal.sleep(2);
		}
	}

	/** Lets the looper run for the given simulated time. */
	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * From the menu, runs one release as a user does: 解放, then the operation button, and waits
	 * until the after panel takes input again.
	 */
	static Operation release(MainActivity activity) {
		int count = MyGlobal.getKaihouCount(activity);
		find(top(), "解放").performClick();
		idleUntil(() -> top() instanceof Operation && find(top(), "operation") != null && !MyGlobal.islock());
		Operation operation = (Operation) top();
		find(operation, "operation").performClick();
		idleUntil(() -> MyGlobal.getKaihouCount(activity) == count + 1 && !MyGlobal.islock());
		return operation;
	}

	/** The shown descendants of root of the given type, in drawing order. */
	static <T extends View> List<T> all(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root) && root.isShown()) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				found.addAll(all(group.getChildAt(i), type));
			}
		}
		return found;
	}

	/** The first descendant of root whose MyObject username is name, or null. */
	static View find(View root, String name) {
		if (root instanceof MyObject && name.equals(((MyObject) root).getUsername())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
