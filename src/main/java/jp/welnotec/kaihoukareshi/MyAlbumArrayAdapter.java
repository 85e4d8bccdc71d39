package jp.welnotec.kaihoukareshi;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

/**
 * Album rows: a check mark, the words and a play button. A row whose words were never opened
 * (mCount 0) is locked: its words are masked and it can neither be checked nor played. The play
 * button hands on to the listener through a PlayerNotify.
 */
public class MyAlbumArrayAdapter extends ArrayAdapter<MyAlbumArrayAdapter.AlbumItem> {
	static final String LOCKEDTEXT = "？？？？？";

	public static class AlbumItem {
		public String mText;
		public String mFilename;
		public int mInner;
		public int mCount;
		public boolean mChecked;
		public boolean mPlaying;
	}

	private static class Row {
		MyCheckButton mCheck;
		MyTextView mText;
		MyCheckButton mPlay;
	}

	private PlayerNotify mNotify = new PlayerNotify();

	public MyAlbumArrayAdapter(Context context) {
		super(context, 0);
	}

	public void add(String words, String filename, int inner, int open, boolean checked) {
		AlbumItem item = new AlbumItem();
		item.mText = words;
		item.mFilename = filename;
		item.mInner = inner;
		item.mCount = open;
		item.mChecked = checked;
		add(item);
	}

	public void setListener(PlayerListenerInterface listener) {
		mNotify.setListener(listener);
	}

	/**
	 * Builds a row when convertView is null, otherwise redraws the given row for position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createRow();
		}
		Row row = (Row) convertView.getTag();
		AlbumItem item = getItem(position);
		boolean open = item.mCount > 0;

		row.mText.setText(open ? item.mText : LOCKEDTEXT);
		row.mText.setTextColor(open ? Color.BLACK : Color.GRAY);
		row.mCheck.setTag(item);
		row.mCheck.setChecked(item.mChecked);
		row.mCheck.setEnabled(open);
		row.mPlay.setTag(item);
		row.mPlay.setChecked(item.mPlaying);
		row.mPlay.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	private View createRow() {
		Context context = getContext();
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) MyGlobal.convL(110)));
		Row row = new Row();

		row.mCheck = MyCheckButton.createWithRess(context, R.drawable.itemalloffcheck, R.drawable.itemalloncheck, 0, "", 0);
		row.mCheck.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((AlbumItem) v.getTag()).mChecked = ((MyCheckButton) v).isChecked();
			}
		});
		int checksize = (int) MyGlobal.convL(72);
		layout.addView(row.mCheck, new LinearLayout.LayoutParams(checksize, checksize));

		row.mText = MyTextView.create(context, MyGlobal.convL(28), "", Color.BLACK, 0);
		row.mText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		row.mText.setPadding((int) MyGlobal.convL(10), 0, 0, 0);
		layout.addView(row.mText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

		row.mPlay = MyCheckButton.createWithRess(context, R.drawable.listplay, R.drawable.listpause, 0, "", 0);
		row.mPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlbumItem item = (AlbumItem) v.getTag();
				// While another action holds the lock the tap is ignored.
				if (!MyGlobal.lock()) {
					MyGlobal.lockBackKey();
					if (item.mPlaying) {
						mNotify.stop();
					} else {
						// Only one row plays at a time.
						for (int i = 0; i < getCount(); i++) {
							getItem(i).mPlaying = false;
						}
						item.mPlaying = true;
						mNotify.play();
					}
				}
				notifyDataSetChanged();
			}
		});
		layout.addView(row.mPlay, new LinearLayout.LayoutParams((int) MyGlobal.convL(128), (int) MyGlobal.convL(80)));

		layout.setTag(row);
		return layout;
	}
}
