/*
 * Drives the album through the running app: openAlbum reaches the album with one row unlocked and
 * keeps its list, adapter and display, and playButton picks a row's play button by the order
 * createRow adds children. The tests check that a locked row is masked and cannot play, that a tap
 * plays a line and a second tap stops it, and that Back stops a playing line on the way to the
 * menu.
 */
package jp.welnotec.kaihoukareshi;

import static jp.welnotec.kaihoukareshi.AppTestSupport.find;
import static jp.welnotec.kaihoukareshi.AppTestSupport.idleUntil;
import static jp.welnotec.kaihoukareshi.AppTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
	private MainActivity activity;
	private ListView list;
	private MyAlbumArrayAdapter adapter;
	private MyTextView display;

	/** Opens the album with one menu line (series 2) heard before, so its row is unlocked. */
	private int openAlbum() {
		activity = AppTestSupport.startToMenu().get();
		MyGlobal.ezPlayVoice(activity, MyWordsDBManager.GLOBAL_WORDS_PLAY_ANALYZEBUTTON);
		// Long voices, so a line is still playing when the test stops it.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		find(top(), "アルバム").performClick();
		// The click only starts the push; the album is usable once it is on top and the lock the
		// menu button took is released.
		idleUntil(() -> top() instanceof Album && !MyGlobal.islock());
		list = (ListView) find(top(), "listView");
		adapter = (MyAlbumArrayAdapter) list.getAdapter();
		display = (MyTextView) find(top(), "display");
		// Returns the first row with mCount above 0, which getView shows unmasked with a visible
		// play button.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).mCount > 0) {
				return i;
			}
		}
		throw new AssertionError("no unlocked row");
	}

	private View playButton(int position) {
		// getChildAt counts only rows on screen, so the position is shifted by the first visible
		// one.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return ((android.view.ViewGroup) row).getChildAt(2);
	}

	@Test
	public void aRowPlaysItsVoiceWithItsTextAndStopsWhenTappedAgain() {
		int open = openAlbum();
		int locked = (open == 0) ? 1 : 0;
		assertEquals(MyAlbumArrayAdapter.LOCKEDTEXT, ((MyTextView) ((android.view.ViewGroup) list.getChildAt(locked)).getChildAt(1)).getText().toString());
		assertEquals(View.INVISIBLE, playButton(locked).getVisibility());
		MyGlobal.saveIntPref(activity, "AlbumPlay", 9);

		MyAlbumArrayAdapter.AlbumItem item = adapter.getItem(open);
		playButton(open).performClick();
		idleUntil(() -> MyGlobal.isPlayStatusVoice(0) && display.getText().length() > 1);
		assertTrue(item.mPlaying);
		assertTrue(((MyCheckButton) playButton(open)).isChecked());
		// The display may show just the start of the line broken over lines, so newlines and the
		// item's full-width spaces are dropped and the two are compared as a prefix.
		assertTrue(item.mText.replace("　", "").startsWith(display.getText().toString().replace("\n", "")));
		assertEquals(1, MyGlobal.loadIntPref(activity, "ReviewReq", 0));

		// The play button ignores taps while the lock is held, so the second tap waits for it.
		idleUntil(() -> !MyGlobal.islock());
		playButton(open).performClick();
		idleUntil(() -> !item.mPlaying && !MyGlobal.islock());
		assertFalse(MyGlobal.isPlayStatusVoice(0));
		assertFalse(((MyCheckButton) playButton(open)).isChecked());
	}

	@Test
	public void backStopsThePlayingLineThenReturnsToTheMenu() {
		int open = openAlbum();
		playButton(open).performClick();
		idleUntil(() -> MyGlobal.isPlayStatusVoice(0) && !MyGlobal.islock());

		activity.onBackPressed();
		idleUntil(() -> top() instanceof MainMenu && !MyGlobal.islock());
		assertFalse(adapter.getItem(open).mPlaying);
	}
}
