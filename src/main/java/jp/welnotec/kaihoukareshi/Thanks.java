/*
 * Shows the thank-you screen that follows a release run, layering a background picture, a base
 * character layer and, when thanks are enabled, a main character layer. On the enabled path
 * showStart fades in the main layer, which plays a voice, and shows a points alert. Closing that
 * alert opens the share alert. On the disabled path the share alert opens at once over a dimmed
 * screen. Level-up, special and full-complete popups are chained through callback. mCountdown
 * gates a background loop that refreshes the share alert's title every 100 ms, and destroy removes
 * the layers under the same monitor those refreshes hold.
 */
package jp.welnotec.kaihoukareshi;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.Locale;

public class Thanks extends MyFrameLayout {
	final double TITLEHEIGHT = 100;
	
	/**
	 * When true, showStart runs the fade-in, voice and points alert. When false, the constructor
	 * dims the screen and showStart goes straight to the share alert.
	 */
	boolean mEnableThanks = true;
	
	/**
	 * addLevelupPopup compares the two levels, while addSpecialPopup looks only at the level
	 * before.
	 */
	int mBeforelevel;
	int mAfterlevel;
	/**
	 * callback compares the closing alert's username with these names to decide which popup comes
	 * next in the chain.
	 */
	public final String OPERATIONLEVELUPALERT = "operationlevelupalert";
	public final String OPERATIONSPECIALALERT = "operationspecialalert";
	public final String OPERATIONFULLCOMPALERT = "operationfullcompalert";
	public final String THANKSREVIEWREQALERT = "thanksreviewreqalert";
	
	/**
	 * Volatile because the countdown task reads it on a pool thread while the UI thread sets or
	 * clears it in makeMessage2, requestBack and the home button.
	 */
	private volatile boolean mCountdown = true;
	
	private MyFrameLayout mBaseOrei;
	/**
	 * Only created when thanks are enabled, so fromBaseToMainCharacter and setOreiCharacter may
	 * only run on that path, which showStart ensures.
	 */
	private MyFrameLayout mMainOrei;
	/**
	 * makeMessage1Text shows this value and its double, for example 15 becomes 30.
	 */
	int mGetPoint;
	
	public Thanks(Context context, boolean bEnableThanks, int beforelevel, int afterlevel, int getpoint) {
		super(context);

		mEnableThanks = bEnableThanks;
		
		//背景
		MyGlobal.addCharacterPicture(context, this, MyGlobal.getCurrentCharacter(), "orei", "type0", "bg");
		
		//基本メッセージ（ダミー・ベースキャラ）
		{
			mBaseOrei = MyFrameLayout.createWithColor(context, Color.TRANSPARENT);
			
			{
				double x = 0;
				double y = 0;
				double w = MyGlobal.mScrWidth;
				double h = MyGlobal.mScrHeight;
				addView(mBaseOrei, x, y, w, h);
			}

			MyGlobal.addCharacterPicture(context, mBaseOrei, MyGlobal.getCurrentCharacter(), "orei", "type0", "base");
			MyGlobal.addCharacterPicture(context, mBaseOrei, MyGlobal.getCurrentCharacter(), "orei", "type0", "emotion0");
		}

		mBeforelevel = beforelevel;
		mAfterlevel = afterlevel;
		mGetPoint = getpoint;
		
		// The half-transparent black overlay replaces the main layer, so mMainOrei stays null on
		// this path.
		if (!bEnableThanks) {
			MyImageView iv = MyImageView.createWithColor(context, Color.argb(0x80, 0, 0, 0));
			double x = 0;
			double y = 0;
			double w = MyGlobal.mScrWidth;
			double h = MyGlobal.mScrHeight;
			addView(iv, x, y, w, h);
		} else {
			//スペシャルメッセージ系
			{
				mMainOrei = MyFrameLayout.createWithColor(context, Color.TRANSPARENT);
				
				{
					double x = 0;
					double y = 0;
					double w = MyGlobal.mScrWidth;
					double h = MyGlobal.mScrHeight;
					addView(mMainOrei, x, y, w, h);
				}
				
				// Starting at alpha 0 and GONE lets the later fade begin from fully transparent.
				mMainOrei.setAlpha(0.0f);
				mMainOrei.setVisibility(View.GONE);
			}

		}
	}

	@Override
	public void start() {
	}

	@Override
	public void showStart() {
		MyGlobal.unlock();
		MyGlobal.unlockBackKey();
		MyGlobal.choiceRandomAd(mContext);

		if(mEnableThanks) {
			fromBaseToMainCharacter();
			// Both paths post the first alert with a 10 ms delay, so it is built on the handler
			// after showStart returns.
			MyGlobal.getHandler().postDelayed(new Runnable() {
		            @Override
		            public void run() {
		            	makeMessage1();
		            }
		    }, 10);
		} else {
			//警告もなしにすぐにダイアログを表示。
			MyGlobal.getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					makeMessage2();
				}
			}, 10);
		}
	}

	@Override
	public void hideStart() {
		MyGlobal.stopVoice(0);
	}

	@Override
	public void finish() {
		// Turns off the rapid flag that requestBack and the home button set before calling
		// resetView.
		MyGlobal.getRootViewController().setRapid(false);
	}

	@Override
	public void destroy() {
		super.destroy();
		
		// The countdown runnable holds this same monitor while it walks the children, so a title
		// refresh cannot run halfway through this removal. Nulling the fields is what the fade-end
		// listener checks for.
		synchronized (this) {
			if (mBaseOrei != null) {
				mBaseOrei.removeAllViews();
				MyFrameLayout parent = (MyFrameLayout) mBaseOrei.getParent();
				if (parent != null) parent.removeView(mBaseOrei);
				mBaseOrei = null;
			}
			if (mMainOrei != null) {
				mMainOrei.removeAllViews();
				MyFrameLayout parent = (MyFrameLayout) mMainOrei.getParent();
				if (parent != null) parent.removeView(mMainOrei);
				mMainOrei = null;
			}
		}
	}
	@Override
	public void requestBack() {
		// Goes on only when MyGlobal.lock() returns false. The home button in makeMessage2 uses
		// the same guard and the same steps.
		if(!MyGlobal.lock()) {
			MyGlobal.lockBackKey();
			// Once this is false, the countdown loop exits after its current 100 ms sleep.
			mCountdown = false;	//カウントダウン停止

			MyGlobal.stopVoice(0);
			
			MyAlertView.quickClear("_alert");
			
			MyGlobal.getRootViewController().setRapid(true);
			MyGlobal.getRootViewController().resetView(mContext, new MainMenu(mContext));
		}
	}
	
	/**
	 * Looks up the current character's thanks entry, turns its emotion index into a picture key,
	 * defaulting to 0 when absent, and rebuilds mMainOrei from scratch. It returns the dictionary
	 * so the caller can read the voice fields.
	 */
	MyDictionary setOreiCharacter() {
		MyDictionary dic = MyWordsDBManager.getWordsInfo(mContext, MyGlobal.mCurrentCharacterName, MyWordsDBManager.GLOBAL_WORDS_PLAY_THANKSKAIHOU);
		int emotion = dic.getInt(MyWordsDBManager.getWordsDicKey(MyWordsDBManager.GLOBAL_WORDSDIC_KEY_EMOTION), 0);
		String emotionkey = MyCharacter.getEmotionKeyname(emotion);
		
		mMainOrei.removeAllViews();
		
		//メインキャラ
		MyGlobal.addCharacterPicture(mContext, mMainOrei, MyGlobal.getCurrentCharacter(), "orei", "type0", "base");
		MyGlobal.addCharacterPicture(mContext, mMainOrei, MyGlobal.getCurrentCharacter(), "orei", "type0", emotionkey);
		
		return dic;
	}
	
	void fromBaseToMainCharacter() {
		mMainOrei.setAlpha(0.0f);
		
		final MyDictionary dic = setOreiCharacter();
		
		final String filename = dic.getString(MyWordsDBManager.getWordsDicKey(MyWordsDBManager.GLOBAL_WORDSDIC_KEY_FILENAME), null);
		// A missing filename gives null and a missing inner gives -1, and both go to initVoice
		// unchanged.
		final int inner = dic.getInt(MyWordsDBManager.getWordsDicKey(MyWordsDBManager.GLOBAL_WORDSDIC_KEY_INNER), -1);

		mMainOrei.setVisibility(View.VISIBLE);
		// The fade takes 1000 ms. Only when it ends is the base layer hidden and emptied and voice
		// channel 0 started, so the voice does not begin over a half-faded picture.
		ObjectAnimator transAnimator = ObjectAnimator.ofFloat(mMainOrei, "alpha", 0.0f, 1.0f);
		transAnimator.setDuration(1000);
		transAnimator.addListener(new AnimatorListenerAdapter() {
		    @Override
		    public void onAnimationStart(Animator animation) {
		    }
		    @Override
		    public void onAnimationEnd(Animator animation) {
		    	// After destroy, when Back came during the fade, nothing is left to show or play.
		    	if (mBaseOrei == null) { return; }
		    	mBaseOrei.setAlpha(0.0f);
		    	mBaseOrei.setVisibility(View.GONE);
				mBaseOrei.removeAllViews();
		    	
		    	MyGlobal.initVoice(mContext, filename, 0, inner);
				MyGlobal.playVoice(0);
		    }
		});
		transAnimator.start();
	}
	
	/**
	 * Arguments follow the placeholders row by row: table font 60/60, row heights 60 and 30, then
	 * 60 with font 60/60 and mGetPoint, 70 with 70/70 and the doubled points, a 5 spacer, and 50
	 * with 50/50 and the remaining points. %% keeps the literal percent in width='100%'.
	 */
	private String makeMessage1Text() {
		//次のレベルへの情報を取得
		double rest = Math.round(MyGlobal.getNextLevelRestInfo(mContext));
		
		String res = String.format(Locale.JAPAN,
				"$WEBVIEW,<div style='font-family:migu-1p-regular;text-align:center;overflow:hidden;padding-top:5px'><table width='100%%' style='font-size:%.0fpx;line-height:%.0fpx'>"
				+ "<tr height='%fpx'><td align='center'>獲得ポイント２倍！</td></tr>"
				+ "<tr height='%fpx'><td align='center'></td></tr>"
				+ "<tr height='%fpx'><td width='100%%' align='center' style='font-size:%.0fpx;line-height:%.0fpx;'>%dポイントから</td></tr>"
				+ "<tr height='%fpx'><td width='100%%' align='center' style='font-size:%.0fpx;line-height:%.0fpx;'>%dポイントになったよ！</td></tr>"
				+ "<tr height='%fpx'><td align='center'></td></tr>"
				+ "<tr height='%fpx'><td width='100%%' align='center' style='font-size:%.0fpx;line-height:%.0fpx;'>次のレベルアップまで%.0fポイント</td></tr>"
				+ "</table></div>",
				60.0, 60.0,
				60.0, 30.0,
				60.0, 60.0, 60.0, mGetPoint,
				70.0, 70.0, 70.0, mGetPoint*2,
				5.0,
				50.0, 50.0, 50.0, rest);
		return res;
	}
	
	private void makeMessage1() {
		// Places the alert so its bottom sits 5 units above y 1036 and converts that to an offset
		// of its centre from the screen centre. With convL as identity and a 1136 screen: 1036 - 5
		// - 380 = 651, plus 190 gives 841, minus 568 gives 273.
		double avheight = MyGlobal.convL(380);
		double alerty = MyGlobal.convL(1036);
		alerty -= MyGlobal.convL(5);
		alerty -= avheight;

		alerty += avheight/2;
		alerty -= MyGlobal.mScrHeight/2;
		
		MyAlertView.create(mContext, "_alert", MyAlertView.ALERT_CHECK_OK,
				null,
				null,	
				makeMessage1Text(),
				"閉じる", null,
				null, null,
				null,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						MyAlertView.quickClear("_alert");
						
						makeMessage2();
					}
				},
				null, null,
				0,
				new PointF((float)MyGlobal.convL(590),(float)MyGlobal.convL(380)),
				new PointF(0,(float)alerty),
				null
		);
		
		// Created after the points alert so the level-up popup stacks above it. This call is the
		// only entry into the popup chain.
		addLevelupPopup();
		
        MyGlobal.showNendInterstitial();
	}
	
	/**
	 * Reached when MyAlertView.clear(name, this) closes a popup: a closed level-up popup leads to
	 * the special popup, and a closed special popup leads to the full-complete popup.
	 */
	@Override
	public void callback(MyObject obj) {
		//レベルアップアラートからの呼び出し
		if (obj.getUsername().compareTo(OPERATIONLEVELUPALERT) == 0) {
			addSpecialPopup();
			return;
		}
		//スペシャルアラートからの呼び出し
		if (obj.getUsername().compareTo(OPERATIONSPECIALALERT) == 0) {
			addFullcompPopup();
			return;
		}
	}
	
	public void goAlbum() {
		// Clears the points alert before the view is reset to the album.
		MyAlertView.quickClear("_alert");
		
		MyGlobal.getRootViewController().resetView2(mContext, new Album(mContext));
	}
	
	void addLevelupPopup() {
		// With equal levels nothing is shown, and since the later popups only open from callback,
		// none of them appears either.
		if (mBeforelevel != mAfterlevel) {
			// The lock and the back key stay held until the close button releases them.
			MyGlobal.lock();
			MyGlobal.lockBackKey();
			MyAlertView.create(mContext, OPERATIONLEVELUPALERT, MyAlertView.ALERT_CHECK_OK,
					"レベルアップ！",
					"スタンプが１個解放されたよ！",	
					"解放中に聞けるボイスが<br>追加されました。",
					"閉じる", null,
					"閉じる", null,
					null,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							MyGlobal.unlock();
							MyGlobal.unlockBackKey();
							
							MyAlertView.clear(OPERATIONLEVELUPALERT, Thanks.this);
						}
					},
					null, null,
					Color.argb(0x80, 0x00, 0x00, 0x00),
					new PointF((float)MyGlobal.convL(500),(float)MyGlobal.convL(400)),
					new PointF(0,0),
					null
			);
		}
	}
	
	void addSpecialPopup() {
		//２・５・６・１０のみ
		if (mBeforelevel == 2 || mBeforelevel == 5 || mBeforelevel == 6 || mBeforelevel == 10) {
			MyGlobal.lock();
			MyGlobal.lockBackKey();
			MyAlertView.create(mContext, OPERATIONSPECIALALERT, MyAlertView.ALERT_YES_OR_NO,
					"スペシャルボイス！",
					null,	
					"アルバムでしか聞けない<br>スペシャルボイスが<br>追加されました。",
					"アルバムへ", null,
					"閉じる", null,
					null,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							MyAlertView.quickClear(OPERATIONSPECIALALERT);
							
							goAlbum();
						}
					},
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							MyGlobal.unlock();
							MyGlobal.unlockBackKey();
							
							MyAlertView.clear(OPERATIONSPECIALALERT, Thanks.this);
						}
					},
					null,
					Color.argb(0x80, 0x00, 0x00, 0x00),
					new PointF((float)MyGlobal.convL(500),(float)MyGlobal.convL(400)),
					new PointF(0,0),
					null
			);
		}
	}
	void addFullcompPopup() {
		// Its close clears the popup with no listener, and callback has no branch for this name,
		// so the chain stops here.
		if (MyGlobal.isFullOpen(mContext)) {
			MyGlobal.lock();
			MyGlobal.lockBackKey();
			MyAlertView.create(mContext, OPERATIONFULLCOMPALERT, MyAlertView.ALERT_YES_OR_NO,
					"フルコンプリート！",
					"基本メッセージが全て解放されました！",	
					"アルバムでしか聞けない<br>スペシャルボイスが<br>追加されました。",
					"アルバムへ", null,
					"閉じる", null,
					null,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							MyAlertView.quickClear(OPERATIONFULLCOMPALERT);
							
							goAlbum();
						}
					},
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							MyGlobal.unlock();
							MyGlobal.unlockBackKey();
							
							MyAlertView.clear(OPERATIONFULLCOMPALERT);
						}
					},
					null,
					Color.argb(0x80, 0x00, 0x00, 0x00),
					new PointF((float)MyGlobal.convL(500),(float)MyGlobal.convL(400)),
					new PointF(0,0),
					null
			);
		}
	}
	
	/**
	 * Builds two image links for sharing. The same share text is URI-encoded for each link so it
	 * fits into the query and the path. Clicks are routed through ThanksAlertView.linkUrlCheck and
	 * linkClick.
	 */
	private String makeMessage2Text() {
		String res = String.format(Locale.JAPAN,
				"$WEBVIEW,<div style='font-family:migu-1p-regular;text-align:center'><div style='margin-top:%.0fpx;font-size:%.0fpx;line-height:%.0fpx' align='center'>シェアするとすぐにお礼ができるよ♪</div>"
						+ "<div align='center' style='margin-top:%.0fpx'>"
						+ "<table width='900px'><tr>"
						+ "<td width='450px' height='150px' align='center'><a href='https://twitter.com/share?text=%s'><img width='120px' height='150px' src='%s' border='0'></img></a></td>"
						+ "<td width='450px' height='150px' align='center'><a href='line://msg/text/%s'><img width='120px' height='150px' src='%s' border='0'></img></a></td>"
						+ "</tr></table></div>",
						5.0, 40.0, 40.0,
						0.0,
						Uri.encode("解放カレシ（CV.山田太郎）でスマホがサクサクに！「なぁ、こっち来いよ。俺がスッキリさせてやるからな」"
							+ " http://market.android.com/details?id=jp.welnotec.kaihoukareshi #山田太郎"), "twitter.png",
						Uri.encode("解放カレシ（CV.山田太郎）でスマホがサクサクに！「なぁ、こっち来いよ。俺がスッキリさせてやるからな」"
							+ " http://market.android.com/details?id=jp.welnotec.kaihoukareshi #山田太郎"), "LINE.png"
				);
		
		return res;
	}

	void addReviewreqPopup() {
		MyGlobal.lock();
		MyGlobal.lockBackKey();
		// The first button, 後で, only closes. The second, 評価する, opens the store page through an
		// ACTION_VIEW intent. Both release the lock and the back key first.
		MyAlertView.create(mContext, THANKSREVIEWREQALERT, MyAlertView.ALERT_YES_OR_NO,
				"レビューのお願い",
				null,
				"解放カレシをご利用いただき<br>ありがとうございます。<br>楽しんで頂けたらアプリの<br>ご意見を頂けませんか？",
				"後で", null,
				"評価する", null,
				null,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						MyGlobal.unlock();
						MyGlobal.unlockBackKey();
						
						MyAlertView.clear(THANKSREVIEWREQALERT);
					}
				},
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						MyGlobal.unlock();
						MyGlobal.unlockBackKey();
		                Uri uri = Uri.parse("market://details?id=jp.welnotec.kaihoukareshi");
		                Intent i = new Intent(Intent.ACTION_VIEW, uri);
		                mContext.startActivity(i);
						
						MyAlertView.clear(THANKSREVIEWREQALERT);
					}
				},
				null,
				Color.argb(0x80, 0x00, 0x00, 0x00),
				new PointF((float)MyGlobal.convL(500),(float)MyGlobal.convL(400)),
				new PointF(0,0),
				null
		);
	}
	
	private void addNativeAd(String title, MyAlertView av) {
		MyFrameLayout inav = av.getAlertView();
		FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams)inav.getLayoutParams();

		double theight = MyGlobal.convL(30);
		// Each dp/sp conversion gets one extra pixel and the sum is rounded up. This must match
		// the height that makeMessage2 reserved in the alert. At density 3 with convL as identity:
		// ceil(30 + 121 + 16 + 25) = 192.
		double dpx = MyGlobal.dp2px(40, mContext) + 1.0f;
		double dpx2 = MyGlobal.dp2px(5, mContext) + 1.0f;
		double spx = MyGlobal.sp2fpx(8, mContext) + 1.0f;
		double adheight = Math.ceil(theight + dpx + dpx2 + spx);
		
		//全体のレイアウト
		MyFrameLayout adFrame = MyFrameLayout.createWithColor(mContext, Color.TRANSPARENT);
		{
			double x = 0;
			// Places the ad 103 units above the bottom edge of the alert's inner view, using the
			// height from its layout params.
			double y = fp.height - (MyGlobal.convL(103) + adheight);
			double w = MyGlobal.convL(590);
			double h = adheight;
			inav.addView(adFrame, x, y, w, h);
		}
		
		{
			MyTextView tv = MyTextView.create(mContext, MyGlobal.convL(20), title, Color.WHITE, 0.0f);
			tv.setBackgroundColor(Color.rgb(0xd8, 0x3e, 0x95));	//d83e95
			double x = 0;
			double y = 0;
			double w = MyGlobal.convL(590);
			double h = theight;
			adFrame.addView(tv, x, y, w, h);
		}
		
		{
			double x = MyGlobal.convL(7);
			double y = theight;
			double w = (float)MyGlobal.convL(576);
			double h = (float)adheight - theight;
			// The ad body sits under the title strip and takes the rest of adheight, inset 7 units
			// from the left.
			MyGlobal.createNendNativead(adFrame, x, y, w, h);
		}
	}
	
	private void makeMessage2() {
		//解放カレシの文句を作成
		String title;
		if (mEnableThanks) {
			title = "次のお礼まで、03:00:00";
		} else {
			// Splits the remaining time into fields. For example 3723000 ms becomes 3723 s, so hh
			// is 1, mm is (3723 - 3600)/60 = 2, ss is 3, and the title reads 01:02:03.
			long restsec = MyGlobal.getLimitRestMilisec(mContext) / 1000;
			long hh = restsec/60/60;
			long mm = (restsec - 60*hh*60)/60;
			long ss = (restsec - 60*hh*60 - 60*mm);
			title = String.format("次のお礼まで、%02d:%02d:%02d", hh, mm, ss);
		}
		
		double theight = MyGlobal.convL(30);
		double dpx = MyGlobal.dp2px(40, mContext) + 1.0f;
		double dpx2 = MyGlobal.dp2px(5, mContext) + 1.0f;
		double spx = MyGlobal.sp2fpx(8, mContext) + 1.0f;
		double adheight = theight + dpx + dpx2 + spx;
		adheight = Math.ceil(adheight);

		//nendネイティブ広告が無効なら広告分の高さは取らない
		if (!MyGlobal.isEnableNendNAd()) {
			// With adheight at 0 both the alert size and its position below collapse to the
			// ad-free layout.
			adheight = 0;
		}
		
		double avheight = MyGlobal.convL(310);
		double alerty = MyGlobal.convL(1036);
		alerty -= MyGlobal.convL(5);
		alerty -= adheight;
		alerty -= avheight;

		// Same placement as makeMessage1, but the centre is taken over the alert plus the ad
		// space, so the bottom still sits 5 units above 1036.
		alerty += (avheight + adheight)/2;
		alerty -= MyGlobal.mScrHeight/2;
		
		ThanksAlertView av = new ThanksAlertView(mContext, "_alert", MyAlertView.ALERT_CHECK_OK,
				title,
				null,
				makeMessage2Text(),
				"ホームに戻る", null,
				null, null,
				null,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!MyGlobal.lock()) {
							MyGlobal.lockBackKey();
							mCountdown = false;	//カウントダウン停止
		
							MyGlobal.stopVoice(0);
							
							MyAlertView.quickClear("_alert");
							
							MyGlobal.getRootViewController().setRapid(true);
							MyGlobal.getRootViewController().resetView(mContext, new MainMenu(mContext));
						}
					}
				},
				null, null,
				0,
				new PointF((float)MyGlobal.convL(592),(float)(MyGlobal.convL(310)+adheight)),
				new PointF(0,(float)alerty)
		);
		av.setInputable(false);
		av.dispAlertView(this);

		if (MyGlobal.isEnableNendNAd()) {
			addNativeAd("サクサクのスマホで遊ぶ♪", av);
		}
		
		// Set true before the task starts so the loop runs. The pool executor keeps it from
		// queuing behind other tasks on the serial executor.
		mCountdown = true;
		new countdownTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		//レビュー促進ダイアログ
		int reviewreq = MyGlobal.loadIntPref(mContext, "ReviewReq", 0);
		// The flag is reset to 0 before the popup opens, so one stored request shows the review
		// popup once.
		if (reviewreq == 1) {
			MyGlobal.saveIntPref(mContext, "ReviewReq", 0);
			
			addReviewreqPopup();
		}
		
        MyGlobal.showNendInterstitial();
	}
	
	class ThanksAlertView extends MyAlertView {
		/**
		 * Carries the share target found by linkUrlCheck to the linkClick that follows.
		 */
		private int mCurrentSharePackageID = -1; //-1だと無し。
		public ThanksAlertView(Context context, String uniqname, int type, String title, String subtitle, String text,
				String buttonYesTitle, String buttonYesUserName,
				String buttonNoTitle, String buttonNoUserName,
				OnTouchListener touchCancel,
				OnClickListener actionYes, OnClickListener actionNo, OnClickListener actionCancel,
				int backColor,
				PointF selfsize,
				PointF offset) {
			super(context, uniqname, type, title, subtitle, text, buttonYesTitle, buttonYesUserName, buttonNoTitle, buttonNoUserName,
					touchCancel,
					actionYes, actionNo, actionCancel, backColor, selfsize, offset);
		}

		@Override
		public boolean linkUrlCheck(WebView view, String url) {
			if(url.contains("line://msg"))  {
				mCurrentSharePackageID = MyGlobal.LINE_ID;
			} else if (url.contains("twitter.com/share?")) {
				mCurrentSharePackageID = MyGlobal.TWITTER_ID;
			}
			if (mCurrentSharePackageID != -1) {
				if (MyGlobal.isShareAppInstall(mContext, mCurrentSharePackageID)) {
					return true;
				} else {
					//インストールを促す
					MyGlobal.shareAppDl(mContext, mCurrentSharePackageID);
					mCurrentSharePackageID = -1;
				}
			}
			return false;
		}

		@Override
		public void linkClick(WebView view, String url) {
			// Only a pending share target clears the thanks limit and changes the title. The id is
			// reset in every case, so the next link starts with no target.
			if (mCurrentSharePackageID != -1) {
				//お礼の時間を消去
				MyGlobal.clearThankslimit(mContext);
				//タイトルを変更。
				quickUpdateAlertViewTitle(mContext, "また解放してね！");
			}
			mCurrentSharePackageID = -1;
		}
	}

	/**
	 * Loops every 100 ms while mCountdown is true. Each pass posts a UI-thread runnable that
	 * recomputes the remaining time and writes it into each ThanksAlertView child's title.
	 */
	private class countdownTask extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			while(mCountdown) {
				if(MyGlobal.getHandler() != null) {
					MyGlobal.getHandler().post(new Runnable() {
						@Override
						public void run() {
							synchronized (Thanks.this) {
								String s;
								long restmilisec = MyGlobal.getLimitRestMilisec(mContext);
								// At exactly zero remaining, the title shows the "again" message
								// instead of a 00:00:00 countdown.
								if (restmilisec == 0) {
									s = "また解放してね！";
								} else {
									long restsec = restmilisec/1000;
									long hh = restsec/60/60;
									long mm = (restsec - 60*hh*60)/60;
									long ss = (restsec - 60*hh*60 - 60*mm);
									s = String.format("次のお礼まで、%02d:%02d:%02d", hh, mm, ss);
								}
								for (int i=0; i<getChildCount(); i++) {
									View child = getChildAt(i);
									try {
										// Compares with the class loaded by its binary name, so
										// only exact ThanksAlertView instances match, not
										// subclasses.
										if (child.getClass() == getClass().getClassLoader().loadClass("jp.welnotec.kaihoukareshi.Thanks$ThanksAlertView")) {
											ThanksAlertView av = (ThanksAlertView)child;
											// Checked again on the UI thread because a runnable
											// posted before requestBack or the home button cleared
											// the flag can still run afterwards.
											if(mCountdown) {
												av.quickUpdateAlertViewTitle(mContext, s);
											}
										}
									} catch (ClassNotFoundException e) {
										e.printStackTrace();
									}
								}
							}
						}
					});
				}
				MyGlobal.sleep(100);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
		}
	}
}
