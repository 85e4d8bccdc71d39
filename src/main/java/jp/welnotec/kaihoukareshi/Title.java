/*
 * Shows a title screen with a white background and a vertically centred logo, then loads the game
 * and replaces itself with the main menu. start locks input and the back key, showStart waits 500
 * ms and runs the loading task, and finish turns the rapid mode back off after the main menu
 * replaces this screen.
 */
package jp.welnotec.kaihoukareshi;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;

public class Title extends MyFrameLayout {

	public Title(Context context) {
		super(context);

		// 背景
		MyImageView viewTitleBg = MyImageView.createWithColor(context, Color.WHITE);
		this.addView(viewTitleBg, 0, 0, MyGlobal.convL(MyGlobal.IOSWIDTH), MyGlobal.convL(MyGlobal.IOSHEIGHT));
		
		// タイトルロゴ
		MyImageView viewTitle = MyImageView.createWithRes(context, R.drawable.titlelogo);
		double x = MyGlobal.convX(0, viewTitle.getSrcSize().x);
		double y = MyGlobal.convY(0, viewTitle.getSrcSize().y);
		double w = MyGlobal.convL(viewTitle.getSrcSize().x);
		double h = MyGlobal.convL(viewTitle.getSrcSize().y);
		// Replaces the y from the line above so the logo is centred vertically on the reference
		// height.
		y = MyGlobal.convBY(mContext, (MyGlobal.IOSHEIGHT - viewTitle.getSrcSize().y) / 2);
		this.addView(viewTitle, x, y, w, h );
	}

	@Override
	public void start() {
		MyGlobal.lock();
		MyGlobal.lockBackKey();		
	}

	@Override
	public void showStart() {
		MyGlobal.getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				(new AsyncInitailaizeTask()).execute();				
			}
		}, 500);
	}
	
	@Override
	public void hideStart() {
		// do nothing
	}

	@Override
	public void finish() {
		// 高速化
		MyGlobal.getRootViewController().setRapid(false);
	}

	class AsyncInitailaizeTask extends AsyncTask<Void, Integer, Boolean> {
		protected void onPreExecute() {
			// サウンド初期化
			MyGlobal.initVoiceFromAsset(mContext, "SYS02.mp3", 0);
			MyGlobal.playVoice(0);
			
			MyGlobal.loadGlobalSetting(mContext);
			MyGlobal.initCharacter(mContext);			
		};

		@Override
		protected Boolean doInBackground(Void... arg0) {
			MyGlobal.setupCharacterWords(mContext);			
			// Keeps the title on screen for at least three seconds after the words load.
			MyGlobal.sleep(3000);
			return true;
		}

		protected void onPostExecute(Boolean result) {
			// 高速化
			MyGlobal.getRootViewController().setRapid(true);
			MyGlobal.getRootViewController().resetView(mContext, new MainMenu(mContext));
		}
	};
}
