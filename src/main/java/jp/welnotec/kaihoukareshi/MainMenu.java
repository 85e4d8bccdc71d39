package jp.welnotec.kaihoukareshi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * The main menu: the character's title pictures and the buttons that open each screen. It sits
 * at the bottom of the root controller's stack.
 */
public class MainMenu extends MyFrameLayout {
	private MyImageView mFace;

	public MainMenu(Context context) {
		super(context);

		MyGlobal.addCharacterPicture(context, this, MyGlobal.getCurrentCharacter(), "title", "type0", "bg");
		MyGlobal.addCharacterPicture(context, this, MyGlobal.getCurrentCharacter(), "title", "type0", "base");
		mFace = MyGlobal.addCharacterPicture(context, this, MyGlobal.getCurrentCharacter(), "title", "type0", "emotion0");

		// Three rows above the banner: release alone on top, then two screens a row.
		addMenuButton("解放", 185, 3, Operation.class);
		addMenuButton("分析", 35, 2, Analyze.class);
		addMenuButton("アルバム", 335, 2, Album.class);
		addMenuButton("ログ", 35, 1, Loginfo.class);
		addMenuButton("オフィシャル", 335, 1, Official.class);
	}

	/**
	 * row counts up from the bottom row, 1, which ends just above the banner (convBY's 996). The
	 * screen is built only when the button is tapped.
	 */
	private void addMenuButton(String text, double x, int row, final Class<? extends MyFrameLayout> screen) {
		MyButton bt = MyButton.createWithRess(mContext, R.drawable.notify_button_off, R.drawable.notify_button_on, MyGlobal.convL(36), text, Color.WHITE);
		bt.setUsername(text);
		final double _x = MyGlobal.convL(x);
		final double _y = MyGlobal.convBY(mContext, 996) - MyGlobal.convL((bt.getSrcSize().y + 5) * row);
		final double _w = MyGlobal.convL(bt.getSrcSize().x);
		final double _h = MyGlobal.convL(bt.getSrcSize().y);
		bt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!MyGlobal.lock()) {
					MyGlobal.lockBackKey();
					try {
						MyFrameLayout view = screen.getConstructor(Context.class).newInstance(mContext);
						MyGlobal.getRootViewController().addView(mContext, view);
					} catch (ReflectiveOperationException e) {
						throw new RuntimeException(e);
					}
				}
			}
		});
		addView(bt, _x, _y, _w, _h);
	}

	@Override
	public void showStart() {
		// Title and Thanks leave the lock and the back key held until the menu shows.
		MyGlobal.unlock();
		MyGlobal.unlockBackKey();
		MyGlobal.choiceRandomAd(mContext);

		MyDictionary dic = MyGlobal.ezPlayVoice(mContext, MyWordsDBManager.GLOBAL_WORDS_PLAY_TITLE);
		if (dic != null) {
			String emotionkey = MyCharacter.getEmotionKeyname(dic.getInt(MyWordsDBManager.getWordsDicKey(MyWordsDBManager.GLOBAL_WORDSDIC_KEY_EMOTION), 0));
			removeView(mFace);
			mFace = MyGlobal.addCharacterPicture(mContext, this, MyGlobal.getCurrentCharacter(), "title", "type0", emotionkey);
		}
	}

	@Override
	public void hideStart() {
		MyGlobal.stopVoice(0);
	}

	/**
	 * The menu is the bottom of the stack, so Back leaves the app.
	 */
	@Override
	public void requestBack() {
		if (!MyGlobal.lock()) {
			((Activity) mContext).finish();
		}
	}
}
