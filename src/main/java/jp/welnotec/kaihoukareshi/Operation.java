/*
 * Runs one memory-release session for the current character as a stack of full-screen layers: a
 * base layer, a "before" layer with a status alert and buttons, a white "doing" layer, and an
 * "after" layer with the result. showStart starts checkMemoryTask, which fades in the before
 * layer. The operation button runs stopCheckTaskAndStartReleaseMemoryTask, which waits for that
 * task and then starts releaseMemoryTask. That task grabs and frees a large native block, and on
 * success fromDoingToAfterCharacter shows the result, the thanks button and a chain of popups. The
 * volatile mOperation flag is shared by the UI thread and the background tasks, and clearing it
 * from any back control ends the session early.
 */
package jp.welnotec.kaihoukareshi;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Operation extends MyFrameLayout {
	/**
	 * Usernames of the alerts this screen creates; callback compares an alert's username against
	 * these to decide which popup comes next.
	 */
	public final String OPERATIONBEFOREKAIHOUALERT		= "operationbeforekaihoualert";
	public final String OPERATIONKAIHOUALERT			= "operationkaihoualert";
	public final String OPERATIONAFTERKAIHOUALERT		= "operationafterkaihoualert";
	public final String OPERATIONLEVELUPALERT			= "operationlevelupalert";
	public final String OPERATIONSPECIALALERT			= "operationspecialalert";
	public final String OPERATIONFULLCOMPALERT			= "operationfullcompalert";

	/**
	 * The four full-screen layers, added in the constructor in this order, so the doing layer is
	 * drawn above the others. destroy detaches each one and sets it to null.
	 */
	private MyFrameLayout			mBaseKaihou;
	private MyFrameLayout			mDoingKaihou;
	private MyFrameLayout			mBeforeKaihou;
	private MyFrameLayout			mAfterKaihou;

	/**
	 * Run flag polled by the background tasks on worker threads, hence volatile. Setting it false
	 * makes the release loop return early and makes releaseMemoryTask skip the after screen.
	 */
	private volatile boolean 		mOperation;
	/**
	 * Handshake between the two tasks: true once checkMemoryTask's onPostExecute has run.
	 * stopCheckTaskAndStartReleaseMemoryTask spins until it sees true.
	 */
	private volatile boolean 		mCheckMemoryFinish;
	/**
	 * False while releaseMemoryTask runs and true once its onPostExecute starts.
	 */
	private volatile boolean 		mReleaseMemoryFinish;

	/**
	 * Level before and after points are added, plus the points gained. They are filled at the end
	 * of a release, overwritten by a granted thanks bonus, and handed to Thanks.
	 */
	private int 					mBeforelevel;
	private int 					mAfterlevel;
	private int 					mGetPoint;

	@Override
	public void start() {
		// do nothing
	}

	/**
	 * Picks an ad and then, after a 16 ms delay posted through the shared handler, starts
	 * checkMemoryTask on the thread-pool executor so it can run alongside the later tasks.
	 */
	@Override
	public void showStart() {
		MyGlobal.choiceRandomAd(mContext);

		// 少し待たせる
		MyGlobal.getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					new checkMemoryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}, 16);
	}

	/**
	 * Stops voice channel 0, the channel every voice on this screen uses.
	 */
	@Override
	public void hideStart() {
		MyGlobal.stopVoice(0);
	}

	@Override
	public void finish() {
		//do nothing
	}

	/**
	 * Under the same lock as the back handlers, empties each layer, removes it from its parent and
	 * clears the field. A second call finds null fields and does nothing more.
	 */
	@Override
	public void destroy() {
		super.destroy();

		synchronized(this) {
			if (mBaseKaihou != null) {
				mBaseKaihou.removeAllViews();
				MyFrameLayout parent = (MyFrameLayout) mBaseKaihou.getParent();
				if (parent != null) {
					parent.removeView(mBaseKaihou);
				}
				mBaseKaihou = null;
			}

			if (mBeforeKaihou != null) {
				mBeforeKaihou.removeAllViews();
				MyFrameLayout parent = (MyFrameLayout) mBeforeKaihou.getParent();
				if (parent != null) {
					parent.removeView(mBeforeKaihou);
				}
				mBeforeKaihou = null;
			}

			if (mDoingKaihou != null) {
				mDoingKaihou.removeAllViews();
				MyFrameLayout parent = (MyFrameLayout) mDoingKaihou.getParent();
				if (parent != null) {
					parent.removeView(mDoingKaihou);
				}
				mDoingKaihou = null;
			}

			if (mAfterKaihou != null) {
				mAfterKaihou.removeAllViews();
				MyFrameLayout parent = (MyFrameLayout) mAfterKaihou.getParent();
				if (parent != null) {
					parent.removeView(mAfterKaihou);
				}
				mAfterKaihou = null;
			}
		}
	}

	/**
	 * Hardware back acts only when MyGlobal.lock() returns false. Clearing mOperation inside the
	 * lock stops any running task's loops before this screen is removed from the root controller.
	 */
	@Override
	public void requestBack() {
		if (MyGlobal.lock() == false) {
			MyGlobal.lockBackKey();

			// オペレーション停止
			MyGlobal.stopVoice(0);
			synchronized(this) {
				mOperation = false;

				MyGlobal.getRootViewController().removeView(mContext);
			}
		}
	}

	@Override
	protected void finalize() throws Throwable{
		super.finalize();
	}

	/**
	 * Builds the layers hidden except the base. The before and after layers start at alpha 0 and
	 * GONE, and the doing layer gets a white background and is also hidden. The later fades rely
	 * on these starting values.
	 */
	public Operation (Context context) {
		super(context);

		mOperation = false;
		mCheckMemoryFinish = false;
		mReleaseMemoryFinish = false;

		// Background picture added straight to this view, beneath all four layers, so it stays
		// visible while they fade.
		MyGlobal.addCharacterPicture(context, this, MyGlobal.getCurrentCharacter(), "beforekaihou", "type0", "bg");

		mBaseKaihou = MyFrameLayout.createWithColor(context, Color.TRANSPARENT);
		{
			final double _x = 0;
			final double _y = 0;
			final double _w = MyGlobal.mScrWidth;
			final double _h = MyGlobal.mScrHeight;
			addView(mBaseKaihou, _x, _y, _w, _h);
		}
		MyGlobal.addCharacterPicture(context, mBaseKaihou, MyGlobal.getCurrentCharacter(), "beforekaihou", "type0", "base");
		MyGlobal.addCharacterPicture(context, mBaseKaihou, MyGlobal.getCurrentCharacter(), "beforekaihou", "type0", "emotion0");

		mBeforeKaihou = MyFrameLayout.createWithColor(context, Color.TRANSPARENT);
		{
			final double _x = 0;
			final double _y = 0;
			final double _w = MyGlobal.mScrWidth;
			final double _h = MyGlobal.mScrHeight;
			addView(mBeforeKaihou, _x, _y, _w, _h);
		}
		mBeforeKaihou.setAlpha(0);
		mBeforeKaihou.setVisibility(View.GONE);

		mAfterKaihou = MyFrameLayout.createWithColor(context, Color.TRANSPARENT);
		{
			final double _x = 0;
			final double _y = 0;
			final double _w = MyGlobal.mScrWidth;
			final double _h = MyGlobal.mScrHeight;
			mAfterKaihou.setAlpha(0);
			mAfterKaihou.setVisibility(View.GONE);
			addView(mAfterKaihou, _x, _y, _w, _h);
		}

		// Added last so it is on top. Its first two children must be the two mini pictures added
		// next, because swapCharacter toggles children 0 and 1 by index.
		mDoingKaihou = MyFrameLayout.createWithColor(context, Color.WHITE);
		{
			final double _x = 0;
			final double _y = 0;
			final double _w = MyGlobal.mScrWidth;
			final double _h = MyGlobal.mScrHeight;
			addView(mDoingKaihou, _x, _y, _w, _h);
		}
		MyGlobal.addCharacterPicture(context, mDoingKaihou, MyGlobal.getCurrentCharacter(), "mini", "type0", "base");
		MyImageView iv = MyGlobal.addCharacterPicture(context, mDoingKaihou, MyGlobal.getCurrentCharacter(), "mini", "type0", "emotion0");
		// Only the base mini picture shows at first; swapCharacter flips which of the two is
		// visible.
		iv.setAlpha(0);

		mDoingKaihou.setAlpha(0);
		mDoingKaihou.setVisibility(View.GONE);
	}

	/**
	 * Looks up the before-phase words for the current character, maps the dictionary's emotion
	 * value (default 0) to a picture key, and rebuilds the before layer from base and emotion
	 * pictures. It returns that dictionary, or null when the layer is already gone, so the caller
	 * can read the voice file from it.
	 */
	MyDictionary setBeforeKaihouCharacter() {
		MyDictionary dic = null;

		if (mBeforeKaihou != null) {
			dic = MyWordsDBManager.getWordsInfo(mContext, MyGlobal.mCurrentCharacterName, MyWordsDBManager.GLOBAL_WORDS_PLAY_BEFOREKAIHOU);
			int emotion = dic.getInt(MyWordsDBManager.getWordsDicKey(MyWordsDBManager.GLOBAL_WORDSDIC_KEY_EMOTION), 0);
			String emotionkey = MyCharacter.getEmotionKeyname(emotion);

			mBeforeKaihou.removeAllViews();

			MyGlobal.addCharacterPicture(mContext, mBeforeKaihou, MyGlobal.getCurrentCharacter(), "beforekaihou", "type0", "base");
			MyGlobal.addCharacterPicture(mContext, mBeforeKaihou, MyGlobal.getCurrentCharacter(), "beforekaihou", "type0", emotionkey);
		}

		return dic;
	}

	/**
	 * Adds the back and operation buttons at alpha 0 and fades both in together over 500 ms after
	 * a 1000 ms delay. Only at the end of that fade are the global lock and the back-key lock
	 * released, so input stays blocked during the transition.
	 */
	void addBeforeUI() {
		MyButton bt;
		bt = MyButton.createWithRess(mContext, R.drawable.back_off, R.drawable.back_on, 0, null, 0);
		bt.setUsername("back");
		{
			final double _x = MyGlobal.convL(0);
			final double _y = MyGlobal.convL(40);
			final double _w = MyGlobal.convL(bt.getSrcSize().x);
			final double _h = MyGlobal.convL(bt.getSrcSize().y);
			// Same stop path as requestBack: stop the voice, clear mOperation under the lock, and
			// remove the screen.
			bt.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (MyGlobal.lock() == false) {
						MyGlobal.lockBackKey();

						// オペレーション停止
						MyGlobal.stopVoice(0);
						synchronized(Operation.this) {
							mOperation = false;

							MyGlobal.getRootViewController().removeView(mContext);
						}
					}
				}
			});
			bt.setAlpha(0);
			mBeforeKaihou.addView(bt, _x, _y, _w, _h);
		}

		List<Animator> animatorList = new ArrayList<Animator>();
		ObjectAnimator transAnimator = ObjectAnimator.ofFloat(bt, "alpha", 0.0f, 1.0f);
		transAnimator.setDuration(500);
		animatorList.add(transAnimator);

		bt = MyButton.createWithRess(mContext, R.drawable.operation_off, R.drawable.operation_on, 0, null, 0);
		bt.setUsername("operation");
		{
			final double _x = MyGlobal.convL(185);
			// Places the button so its bottom sits 5 units above the converted 1036 line, with its
			// x offset at 185 units.
			final double _y = MyGlobal.convBY(mContext, 1036) - MyGlobal.convL(bt.getSrcSize().y + 5);
			final double _w = MyGlobal.convL(bt.getSrcSize().x);
			final double _h = MyGlobal.convL(bt.getSrcSize().y);
			// Disables and fades out the pressed button at once so it cannot fire twice. The lock
			// taken here stays held until the after UI finishes fading in.
			bt.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (MyGlobal.lock() == false) {
						MyGlobal.lockBackKey();
						v.setEnabled(false);

						ObjectAnimator transAnimator = ObjectAnimator.ofFloat(v, "alpha", 1.0f, 0.0f);
						transAnimator.setDuration(500);
						transAnimator.start();

						new stopCheckTaskAndStartReleaseMemoryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
			});
			bt.setAlpha(0);
			mBeforeKaihou.addView(bt, _x, _y, _w, _h);
		}
		transAnimator = ObjectAnimator.ofFloat(bt, "alpha", 0.0f, 1.0f);
		transAnimator.setDuration(500);
		animatorList.add(transAnimator);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(animatorList);
		animatorSet.setStartDelay(1000);
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				MyGlobal.unlock();
				MyGlobal.unlockBackKey();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		animatorSet.start();
	}

	/**
	 * Fades the before layer in over 1000 ms while its voice plays on channel 0. When the fade
	 * ends, it hides and empties the base layer and then adds the before buttons, so the buttons
	 * never appear over a half-faded scene.
	 */
	void fromBaseToBeforeCharacter() {
		mBeforeKaihou.setAlpha(0);
		MyDictionary dic = setBeforeKaihouCharacter();
		final String filename = dic.getString(MyWordsDBManager.getWordsDicKey(MyWordsDBManager.GLOBAL_WORDSDIC_KEY_FILENAME), null);
		// -1 is the default when the dictionary has no inner value; it is passed through unchanged
		// to initVoice.
		final int inner = dic.getInt(MyWordsDBManager.getWordsDicKey(MyWordsDBManager.GLOBAL_WORDSDIC_KEY_INNER), -1);

		mBeforeKaihou.setVisibility(View.VISIBLE);
		MyGlobal.initVoice(mContext, filename, 0, inner);
		MyGlobal.playVoice(0);

		ObjectAnimator transAnimator = ObjectAnimator.ofFloat(mBeforeKaihou, "alpha", 0.0f, 1.0f);
		transAnimator.setDuration(1000);
		transAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				mBaseKaihou.setAlpha(0);
				mBaseKaihou.setVisibility(View.GONE);
				mBaseKaihou.removeAllViews();
				addBeforeUI();
			}
		});
		transAnimator.start();
	}

	/**
	 * Plays the quick voice and fades the doing layer in over 1000 ms. After the fade, it hides
	 * the two before buttons and clears any alert left on the before layer, which is now covered.
	 */
	void fromBeforeToDoingCharacter() {
		mDoingKaihou.setAlpha(0);

		MyGlobal.ezPlayVoice(mContext, MyWordsDBManager.GLOBAL_WORDS_PLAY_EASYKAIHOU);

		mDoingKaihou.setVisibility(View.VISIBLE);

		ObjectAnimator transAnimator = ObjectAnimator.ofFloat(mDoingKaihou, "alpha", 0.0f, 1.0f);
		transAnimator.setDuration(1000);
		transAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Walks from the last child down, so the loop keeps its place even if
				// quickClearAlertView takes the alert out of the layer.
				for (int i = mBeforeKaihou.getChildCount() - 1; i >= 0; i--) {
					View child = mBeforeKaihou.getChildAt(i);
					try {
						// Compares exact runtime classes loaded by name, so a subclass of MyButton
						// or MyAlertView would not match.
						if (child.getClass() == Operation.this.getClass().getClassLoader().loadClass("jp.welnotec.kaihoukareshi.MyButton")) {
							MyButton bt = (MyButton)child;
							if ("back".equals(bt.getUsername()) || "operation".equals(bt.getUsername())) {
								bt.setVisibility(View.GONE);
							}
						}
						if (child.getClass() == Operation.this.getClass().getClassLoader().loadClass("jp.welnotec.kaihoukareshi.MyAlertView")) {
							MyAlertView av = (MyAlertView)child;
							av.quickClearAlertView();
						}
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		});
		transAnimator.start();
	}

	/**
	 * Same as setBeforeKaihouCharacter but with the after-phase words and the after pictures.
	 */
	MyDictionary setAfterKaihouCharacter() {
		MyDictionary dic = null;

		if (mAfterKaihou != null) {
			dic = MyWordsDBManager.getWordsInfo(mContext, MyGlobal.mCurrentCharacterName, MyWordsDBManager.GLOBAL_WORDS_PLAY_AFTERKAIHOU);
			int emotion = dic.getInt(MyWordsDBManager.getWordsDicKey(MyWordsDBManager.GLOBAL_WORDSDIC_KEY_EMOTION), 0);
			String emotionkey = MyCharacter.getEmotionKeyname(emotion);

			mAfterKaihou.removeAllViews();

			MyGlobal.addCharacterPicture(mContext, mAfterKaihou, MyGlobal.getCurrentCharacter(), "afterkaihou", "type0", "base");
			MyGlobal.addCharacterPicture(mContext, mAfterKaihou, MyGlobal.getCurrentCharacter(), "afterkaihou", "type0", emotionkey);
		}

		return dic;
	}

	/**
	 * Adds the thanks and back buttons to the after layer and fades both in together after 1000
	 * ms. When the fade ends, it drops the now-covered before layer and releases both locks.
	 */
	void addAfterUI() {
		MyButton bt;
		bt = MyButton.createWithRess(mContext, R.drawable.thanks_off, R.drawable.thanks_on, 0, null, 0);
		{
			final double _x = MyGlobal.convL(185);
			final double _y = MyGlobal.convBY(mContext, 1036) - MyGlobal.convL(bt.getSrcSize().y + 5);
			final double _w = MyGlobal.convL(bt.getSrcSize().x);
			final double _h = MyGlobal.convL(bt.getSrcSize().y);
			bt.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (MyGlobal.lock() == false) {
						MyGlobal.lockBackKey();

						// A bonus is granted only when getLimitRestMilisec reports 0 ms left.
						// Otherwise Thanks opens with false and the levels and points stored at
						// the end of the release.
						if (MyGlobal.getLimitRestMilisec(mContext) == 0) {
							mBeforelevel = MyGlobal.getLevel(mContext);				// レベルアップチェック用
							// The bonus is a fraction turned into whole points, e.g. 0.126 × 100 =
							// 12.6, which rounds to 13.
							mGetPoint = (int) Math.round(MyGlobal.addBonusKaihouritsu(mContext) * 100);
							mAfterlevel = MyGlobal.getLevel(mContext);
							MyGlobal.setThankslimit(mContext);

							// setThankslimit has just stored the next limit under this
							// per-character key. Reading it back gives the time at which the alarm
							// below fires.
							String limitkey = MyGlobal.getCurrentCharacter().getName() + "_" + "thankslimit";
							String limit = MyGlobal.loadStringPref(mContext, limitkey, null);
							Date limitdate = MyGlobal.setDateFromDateText(limit);

							Intent intent = new Intent(mContext.getApplicationContext(), MyBroadcastReceiver.class);
							intent.setAction("MYALARM");
							intent.putExtra("charactername", MyGlobal.getCurrentCharacter().getName());
							intent.putExtra("characterdisplayname", MyGlobal.getCurrentCharacter().getDisplayName());
							// Request code 1 for this one character and 0 for every other. The
							// others share one PendingIntent slot, so a later set replaces their
							// earlier alarm and, with FLAG_UPDATE_CURRENT, its names.
							int requestid = 0;
							if ("ichigou".equals(MyGlobal.getCurrentCharacter().getName())) {
								requestid = 1;
							}
							PendingIntent sender = PendingIntent.getBroadcast(mContext.getApplicationContext(), requestid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
							AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
							// RTC_WAKEUP fires at the limit's wall-clock time even if the device
							// is asleep, sending MYALARM with the character's names to
							// MyBroadcastReceiver.
							am.set(AlarmManager.RTC_WAKEUP, limitdate.getTime(), sender);

							// mOperation is cleared before Thanks is added with rapid mode set on
							// the root controller.
							mOperation = false;

							MyGlobal.getRootViewController().setRapid(true);
							MyGlobal.getRootViewController().addView(mContext, new Thanks(mContext, true, mBeforelevel, mAfterlevel, mGetPoint));
						} else {
							mOperation = false;

							MyGlobal.getRootViewController().setRapid(true);
							MyGlobal.getRootViewController().addView(mContext, new Thanks(mContext, false, mBeforelevel, mAfterlevel, mGetPoint));
						}
					}
				}
			});
			bt.setAlpha(0);
			mAfterKaihou.addView(bt, _x, _y, _w, _h);
		}

		List<Animator> animatorList = new ArrayList<Animator>();
		ObjectAnimator transAnimator = ObjectAnimator.ofFloat(bt, "alpha", 0.0f, 1.0f);
		transAnimator.setDuration(500);
		animatorList.add(transAnimator);

		bt = MyButton.createWithRess(mContext, R.drawable.back_off, R.drawable.back_on, 0, null, 0);
		{
			final double _x = MyGlobal.convL(0);
			final double _y = MyGlobal.convL(40);
			final double _w = MyGlobal.convL(bt.getSrcSize().x);
			final double _h = MyGlobal.convL(bt.getSrcSize().y);
			bt.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (MyGlobal.lock() == false) {
						MyGlobal.lockBackKey();

						// オペレーション停止
						MyGlobal.stopVoice(0);
						synchronized(Operation.this) {
							mOperation = false;

							MyGlobal.getRootViewController().removeView(mContext);
						}
					}
				}
			});
			bt.setAlpha(0);
			mAfterKaihou.addView(bt, _x, _y, _w, _h);
		}
		transAnimator = ObjectAnimator.ofFloat(bt, "alpha", 0.0f, 1.0f);
		transAnimator.setDuration(500);
		animatorList.add(transAnimator);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(animatorList);
		animatorSet.setStartDelay(1000);
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				mBeforeKaihou.setAlpha(0);
				mBeforeKaihou.setVisibility(View.GONE);
				mBeforeKaihou.removeAllViews();

				MyGlobal.unlock();
				MyGlobal.unlockBackKey();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		animatorSet.start();
	}

	/**
	 * Chains the post-release popups: the level-up alert leads to the special-voice check, and the
	 * special-voice alert leads to the full-completion check. Any other username is ignored.
	 */
	@Override
	public void callback(MyObject obj) {
		if (obj.getUsername().compareTo(OPERATIONLEVELUPALERT) == 0) {
			addSpecialPopup();		// レベルアップならまずは新ボイスアラート
		} else if (obj.getUsername().compareTo(OPERATIONSPECIALALERT) == 0) {
			addFullcompPopup();
		}
	}

	/**
	 * Clears the alert named "_alert" and replaces this screen with the album through resetView2.
	 */
	public void goAlbum() {
		MyAlertView.quickClear("_alert");

		MyGlobal.getRootViewController().resetView2(mContext, new Album(mContext));
	}

	/**
	 * Shown only when the level changed during the last point award. It takes both locks, and its
	 * close button releases them and clears the alert with this screen attached, which is how
	 * callback continues the chain.
	 */
	void addLevelupPopup () {
		if (mBeforelevel != mAfterlevel) {
			MyGlobal.lock();
			MyGlobal.lockBackKey();
	    	MyAlertView.create(mContext,
												OPERATIONLEVELUPALERT,
												MyAlertView.ALERT_CHECK_OK,
												"レベルアップ！",
												"スタンプが１個解放されたよ！",
												"解放中に聞けるボイスが<br>追加されました。",
												"閉じる",
												null,
												"閉じる",
												null, null,
												new OnClickListener() {
													public void onClick(View v) {
														MyGlobal.unlock();
														MyGlobal.unlockBackKey();
														MyAlertView.clear(OPERATIONLEVELUPALERT, Operation.this);
													}
												}, null, null,
												Color.argb(128, 0, 0, 0),
												new PointF((float)MyGlobal.convL(500), (float)MyGlobal.convL(400)),
												new PointF(0, 0),
												null);
		}
	}

	void addSpecialPopup () {
		// Runs only when the level before the award was 2, 5, 6 or 10. Its first button goes to
		// the album and its second closes the popup and passes to callback like the level-up
		// popup.
		if (mBeforelevel == 2 || mBeforelevel == 5 || mBeforelevel == 6 || mBeforelevel == 10) {
			MyGlobal.lock();
			MyGlobal.lockBackKey();
	    	MyAlertView.create(mContext,
												OPERATIONSPECIALALERT,
												MyAlertView.ALERT_YES_OR_NO,
												"スペシャルボイス！",
												null,
												"アルバムでしか聞けない<br>スペシャルボイスが<br>追加されました。",
												"アルバムへ",
												null,
												"閉じる",
												null, null,
												new OnClickListener() {
													public void onClick(View v) {
														MyAlertView.quickClear(OPERATIONSPECIALALERT);
														goAlbum();
													}
												},
												new OnClickListener() {
													public void onClick(View v) {
														MyGlobal.unlock();
														MyGlobal.unlockBackKey();
														MyAlertView.clear(OPERATIONSPECIALALERT, Operation.this);
													}
												}, null,
												Color.argb(128, 0, 0, 0),
												new PointF((float)MyGlobal.convL(500), (float)MyGlobal.convL(400)),
												new PointF(0, 0),
												null);
		}
	}

	void addFullcompPopup () {
		// Runs only when isFullOpen reports true. Both buttons work as in the special popup, but
		// the close button clears without passing this screen, so the chain stops here.
		if (MyGlobal.isFullOpen(mContext)) {
			MyGlobal.lock();
			MyGlobal.lockBackKey();
	    	MyAlertView.create(mContext,
												OPERATIONFULLCOMPALERT,
												MyAlertView.ALERT_YES_OR_NO,
												"フルコンプリート！",
												"基本メッセージが全て解放されました！",
												"アルバムでしか聞けない<br>スペシャルボイスが<br>追加されました。",
												"アルバムへ",
												null,
												"閉じる",
												null, null,
												new OnClickListener() {
													public void onClick(View v) {
														MyAlertView.quickClear(OPERATIONFULLCOMPALERT);
														goAlbum();
													}
												},
												new OnClickListener() {
													public void onClick(View v) {
														MyGlobal.unlock();
														MyGlobal.unlockBackKey();
														MyAlertView.clear(OPERATIONFULLCOMPALERT);
													}
												}, null,
												Color.argb(128, 0, 0, 0),
												new PointF((float)MyGlobal.convL(500), (float)MyGlobal.convL(400)),
												new PointF(0, 0),
												null);
		}
	}

	/**
	 * Fades the doing layer out over 1000 ms with the after layer already visible at alpha 0. When
	 * the fade ends, it refreshes memory figures, records levels and points, shows the result
	 * alert on the after layer and then cross-fades before to after. The filename and inner values
	 * are read early so the closing listener can use them.
	 */
	void fromDoingToAfterCharacter() {
		mAfterKaihou.setAlpha(0);
		MyDictionary dic = setAfterKaihouCharacter();
		final String filename = dic.getString(MyWordsDBManager.getWordsDicKey(MyWordsDBManager.GLOBAL_WORDSDIC_KEY_FILENAME), null);
		final int inner = dic.getInt(MyWordsDBManager.getWordsDicKey(MyWordsDBManager.GLOBAL_WORDSDIC_KEY_INNER), -1);

		mAfterKaihou.setVisibility(View.VISIBLE);

		ObjectAnimator transAnimator = ObjectAnimator.ofFloat(mDoingKaihou, "alpha", 1.0f, 0.0f);
		transAnimator.setDuration(1000);
		transAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				mDoingKaihou.setAlpha(0);
				mDoingKaihou.setVisibility(View.GONE);
				// Removing the mini pictures here means swapCharacter must not run after this
				// point, since it reads children 0 and 1.
				mDoingKaihou.removeAllViews();

				MyMemory.getDetailMemoryInfo();
				MyMemory.getMemoryInfo(Operation.this.mContext);
				MyMemory.getRuntimeMemory();
				MyMemory.getCPUInfo();
				MyMemory.getBatteryInfo();

				// addKaihouInfo is called between two level reads, so mBeforelevel != mAfterlevel
				// exactly when this release raised the level; addLevelupPopup checks that.
				mBeforelevel = MyGlobal.getLevel(Operation.this.mContext);				// レベルアップチェック用
				mGetPoint = (int) Math.round(MyGlobal.addKaihouInfo(Operation.this.mContext));
				mAfterlevel = MyGlobal.getLevel(Operation.this.mContext);

				double theight = MyGlobal.convL(30);
				double dpx = MyGlobal.dp2px(40.0f, Operation.this.mContext) + 1;
				double dpx2 = MyGlobal.dp2px(5.0f, Operation.this.mContext) + 1;
				double spx = MyGlobal.sp2fpx(8.0f, Operation.this.mContext) + 1;
				// Height of the ad block that addNativeAd appends: a 30-unit title row plus three
				// padded density-converted sizes, rounded up to a whole pixel.
				double adheight = Math.ceil(theight + dpx + dpx2 + spx);

				double avheight = MyGlobal.convL(260);
				// Vertical offset of the alert's centre from the screen centre, chosen so the
				// alert's bottom clears the 90-unit button row and the ad block. For example, if
				// convL returned its input, mScrHeight were 1036 and adheight were 100:
				// 1036−5−90−5−100−260 = 576, +130 = 706, −518 = 188.
				double alerty = MyGlobal.convL(1036) - MyGlobal.convL(5) - MyGlobal.convL(90) - MyGlobal.convL(5) - adheight - avheight;
				alerty += avheight / 2;
				alerty -= MyGlobal.mScrHeight / 2;

		    	MyAlertView av = MyAlertView.create(Operation.this.mContext,
													OPERATIONAFTERKAIHOUALERT,
													MyAlertView.ALERT_WAIT,
													"解放完了",
													null,
													Operation.this.makeResultText(),
													null, null, null, null, null, null, null, null,
													0,
													new PointF((float)MyGlobal.convL(590), (float)MyGlobal.convL(260)),
													new PointF(0, (float)alerty),
													Operation.this.mAfterKaihou);
		    	{
		    		// The wait alert takes no input; it stays until this screen is torn down.
		    		av.setInputable(false);
		    		if (MyGlobal.isEnableNendNAd()) {
						addNativeAd("サクサクになったから遊びたい", av);
		    		}

					// After a 1000 ms delay, before fades out while after fades in over 500 ms.
					// Only then does the after voice start, the buttons appear, the level-up chain
					// begin and the interstitial show.
					List<Animator> animatorList = new ArrayList<Animator>();
					ObjectAnimator transAnimator = ObjectAnimator.ofFloat(mBeforeKaihou, "alpha", 1.0f, 0.0f);
					transAnimator.setDuration(500);
					animatorList.add(transAnimator);

					transAnimator = ObjectAnimator.ofFloat(mAfterKaihou, "alpha", 0.0f, 1.0f);
					transAnimator.setDuration(500);
					animatorList.add(transAnimator);

					AnimatorSet animatorSet = new AnimatorSet();
					animatorSet.playTogether(animatorList);
					animatorSet.setStartDelay(1000);
					animatorSet.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							// 開放完了を読み込む
							MyGlobal.initVoice(Operation.this.mContext, filename, 0, inner);
							MyGlobal.playVoice(0);
							// ＵＩ追加
							Operation.this.addAfterUI();
							Operation.this.addLevelupPopup();		// 新ボイスアラート
							MyGlobal.showNendInterstitial();
						}

						@Override
						public void onAnimationCancel(Animator animation) {
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
						}
					});
					animatorSet.start();
		    	}
			}
		});
		transAnimator.start();
	}

	static {
		// Loads the native library that provides mallocNDK and freeNDK; it must be loaded before
		// either is called.
		System.loadLibrary("kaihou");
	}

	/**
	 * Reserves a native block of the given byte size; the release loop treats a 0 result as
	 * failure. freeNDK releases what was reserved.
	 */
	public native long mallocNDK(long size);
	public native long freeNDK();

	/**
	 * First phase: onPreExecute builds the status text, takes a memory backup, sets the offset
	 * that the later rate figures use, fades in the before layer and shows a non-interactive alert
	 * with the current rate. The background part only polls mOperation until it is false, and
	 * onPostExecute then marks the check as finished.
	 */
	private class checkMemoryTask extends AsyncTask<Void, Integer, Boolean>{
		MyAlertView av;
		Calendar mCal;

		@Override
		protected void onPreExecute() {
			mCheckMemoryFinish = false;

			// The status text is built before the backup and offset calls, so it shows the rate as
			// it was on entry.
			String analyzeText = makeAnalyzeText();
			MyMemory.backup();
			
			MyGlobal.setKaihouritsuOffset();

			Operation.this.fromBaseToBeforeCharacter();

			double avheight = MyGlobal.convL(204);
			// Same centring as the result alert, but with the 204-unit alert height and no ad
			// block.
			double alerty = MyGlobal.convL(1036) - MyGlobal.convL(5) - MyGlobal.convL(90) - MyGlobal.convL(5) - avheight;
			alerty += avheight / 2;
			alerty -= MyGlobal.mScrHeight / 2;

	    	av = MyAlertView.create(Operation.this.mContext,
												OPERATIONBEFOREKAIHOUALERT,
												MyAlertView.ALERT_WAIT,
												"現状の解放具合",
												null,
												analyzeText,
												null, null, null, null, null, null, null, null,
												0,
												new PointF((float)MyGlobal.convL(590), (float)MyGlobal.convL(204)),
												new PointF(0, (float)alerty),
												Operation.this.mBeforeKaihou);
	    	av.setInputable(false);

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			mCal = Calendar.getInstance();
			mCal.setTime(new Date());
			MyGlobal.sleep();

			// The loop ends as soon as any thread clears mOperation; mCal is refreshed once more
			// than 30000 ms have passed.
			boolean bContinue = mOperation;
			while(bContinue) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(new Date());
				if (cal.getTimeInMillis() - mCal.getTimeInMillis() > 30000) {
					mCal = cal;
				}

				MyGlobal.sleep();
				bContinue = mOperation;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mCheckMemoryFinish = true;
		}
	}

	/**
	 * Clears mOperation to end checkMemoryTask's loop and waits for its finish flag. It then sets
	 * mOperation back to true and starts the release. Starting releaseMemoryTask from
	 * onPostExecute keeps its onPreExecute, which builds views, on the UI thread.
	 */
	private class stopCheckTaskAndStartReleaseMemoryTask extends AsyncTask<Void, Integer, Boolean>{
		@Override
		protected void onPreExecute() {
			mOperation = false;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			while(mCheckMemoryFinish == false) {
				MyGlobal.sleep();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mOperation = true;
			new releaseMemoryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Second phase: shows the "doing" alert and layer, then in the background allocates most of
	 * the free memory in native code, holds it briefly, frees it and asks the VM to collect. It
	 * animates the mini character while waiting for the voice, and then moves to the after screen
	 * unless the session was stopped.
	 */
	private class releaseMemoryTask extends AsyncTask<Void, Integer, Boolean>{
		private float mScale = 1;

		@Override
		protected void onPreExecute() {
			mReleaseMemoryFinish = false;

			// 前回の解放からの経過時間で確保率を変える
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			long nowtime = cal.getTimeInMillis();
			long lasttime = MyGlobal.loadLongPref(Operation.this.mContext, "lastKaihouTime", 0);
			long difftime = nowtime - lasttime;
			// The fraction of free memory to claim grows with time since the last release. For
			// example, 150000 ms since the last run is above 120000 but not above 180000, so the
			// scale is 0.8; a run under 60000 ms after the previous one claims only half.
			if (difftime > 180000) {
				mScale = 0.9f;
			} else if (difftime > 120000) {
				mScale = 0.8f;
			} else if (difftime > 60000) {
				mScale = 0.7f;
			} else {
				mScale = 0.5f;
			}
			// Saves the current time at once, so a run that is stopped early still counts as the
			// last release for the next scale choice.
			MyGlobal.saveLongPref(Operation.this.mContext, "lastKaihouTime", nowtime);

			double theight = MyGlobal.convL(30);
			double dpx = MyGlobal.dp2px(40.0f, Operation.this.mContext) + 1;
			double dpx2 = MyGlobal.dp2px(5.0f, Operation.this.mContext) + 1;
			double spx = MyGlobal.sp2fpx(8.0f, Operation.this.mContext) + 1;
			double adheight = Math.ceil(theight + dpx + dpx2 + spx);

			double avheight = MyGlobal.convL(204);
			// Unlike the result alert, no 90-unit button row is subtracted here, so this alert
			// sits lower by that amount.
			double alerty = MyGlobal.convL(1036) - MyGlobal.convL(5) - adheight - avheight;
			alerty += avheight / 2;
			alerty -= MyGlobal.mScrHeight / 2;

			synchronized(Operation.this) {
				// ドキドキ開放中ＵＩ設定
		    	MyAlertView av = MyAlertView.create(Operation.this.mContext,
													OPERATIONKAIHOUALERT,
													MyAlertView.ALERT_WAIT,
													"解放中…",
													null,
													null,
													null, null, null, null, null, null, null, null,
													0,
													new PointF((float)MyGlobal.convL(590), (float)MyGlobal.convL(204)),
													new PointF(0, (float)alerty),
													Operation.this.mDoingKaihou);
		    	av.setInputable(false);

		    	if (MyGlobal.isEnableNendNAd()) {
		    		addNativeAd("サクサクになったら遊びたい", av);
		    	}
			}

			// Starts the fade to the doing layer, which also hides the before buttons.
			fromBeforeToDoingCharacter();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Calendar startcal = Calendar.getInstance();
			startcal.setTime(new Date());

			// A single pass; the loop condition also skips the pass if the session was stopped
			// before it began.
			int iloopcount = 1;
			for (int icount = 0; icount < iloopcount && mOperation; icount++) {
				MyMemory.getDetailMemoryInfo();
				long avail = MyMemory.mFreeMemory;
				// Inactive memory is added only above 100 MB. For example, 500 MB free plus 200 MB
				// inactive gives 700 MB, while 80 MB inactive would be left out.
				if (MyMemory.mInactiveMemory > 100 * 1024 * 1024) {
					avail += MyMemory.mInactiveMemory;
				}
				// Caps the request at Integer.MAX_VALUE bytes before scaling.
				if(avail >= Integer.MAX_VALUE) {
					avail = Integer.MAX_VALUE;
				}
				// The compound assignment narrows the float product back to long, e.g. 700 MB ×
				// 0.8 = 560 MB.
				avail *= mScale;
				int ierror = 0;
				MyLog.D("malloc:    " + avail/1024/1024 + "MB");
				long memory = mallocNDK(avail);
				// On failure it retries up to 10 more times, each asking for 90% of the last size:
				// 560 MB, then 504 MB, then about 453.6 MB, and so on.
				while(memory == 0 && ierror < 10) {
					ierror++;
					avail = Math.round(avail * 0.9);
					MyLog.D("malloc:    " + avail/1024/1024 + "MB");
					memory = mallocNDK(avail);
				}
				// Holds the block for about one second, and flips the mini picture, before freeing
				// it and calling System.gc.
				MyGlobal.sleep(1000);
				swapCharacter();

				// メモリ解放
				freeNDK();
				System.gc();

				// 63 short sleeps (0, 16, … 992), checking mOperation before each, so a stop
				// returns within one sleep.
				for (int isleep = 0; isleep < 1000; isleep+=16) {
					if (mOperation == false) {
						return true;
					}
					MyGlobal.sleep();
				}
				// 戻す
				swapCharacter();
			}

			// ボイス再生中は最大20秒まで待つ
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			// Elapsed time is measured from before the allocation, so the 20000 ms cap covers the
			// allocation as well.
			long difftime = cal.getTimeInMillis() - startcal.getTimeInMillis();
			long i = 0;
			while (MyGlobal.isPlayStatusVoice(0) && difftime < 20000) {
				if (mOperation == false) {
					return true;
				}

				// The counter goes up by 16 per sleep and the picture flips when it passes 1000:
				// after 63 sleeps it reaches 1008, the picture swaps, and the counter restarts at
				// 8.
				if (i > 1000) {
					MyLog.D("swap3");
					swapCharacter();
					i = i % 1000;
				}
				i += 16;
				MyGlobal.sleep();

				cal = Calendar.getInstance();
				cal.setTime(new Date());
				difftime = cal.getTimeInMillis() - startcal.getTimeInMillis();
			}
			if (mOperation == false) {
				return true;
			}

			// The extra 63-sleep pause happens only if the voice ended before the 20000 ms cap.
			if (difftime < 20000) {
				for (int isleep = 0; isleep < 1000; isleep+=16) {
					if (mOperation == false) {
						return true;
					}
					if (i > 1000) {
						MyLog.D("swap4");
						swapCharacter();
						i = i % 1000;
					}
					i += 16;
					MyGlobal.sleep();
				}
			}
			if (mOperation == false) {
				return true;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread. When the session was stopped, it only marks the task as
			// finished, so no after screen appears over a removed view.
			mReleaseMemoryFinish = true;

			if (mOperation) {
				Operation.this.fromDoingToAfterCharacter();
			}
		}
	}

	/**
	 * Refreshes all memory, CPU and battery figures, then formats the current rate as a whole
	 * percent in a large centred HTML table behind the alert's marker prefix. For example, a rate
	 * of 0.426 becomes 43 and is shown as "43%".
	 */
	private String makeAnalyzeText () {
		MyMemory.getDetailMemoryInfo();
		MyMemory.getMemoryInfo(Operation.this.mContext);
		MyMemory.getRuntimeMemory();
		MyMemory.getCPUInfo();
		MyMemory.getBatteryInfo();

		// Math.round returns a long; storing it in a double lets it feed the %.0f format.
		double kaihouritsu = Math.round(MyGlobal.getKaihouritsu() * 100);

		String res = String.format(Locale.JAPAN,
				"$WEBVIEW,<div style='font-family:migu-1p-regular;text-align:center'><br>" +
				"<table width='100%%' style='font-size:%.0fpx;line-height:%.0fpx'><tr><td width='100%%' align='center'>%.0f%%</td></tr></table>" +
				"<br></div>",
				108.0, 108.0, kaihouritsu);

		return res;
	}

	/**
	 * Builds the four-row result table: old → new rate, points gained, the thanks-bonus line, and
	 * the points still needed for the next level.
	 */
	private String makeResultText () {
		double last = Math.round(MyGlobal.getHoseiLastKaihouritsu() * 100);
		double now = Math.round(MyGlobal.getHoseiKaihouritsu() * 100);
		// The gain is rounded from the raw difference, not from the two rounded rates. For
		// example, 0.424 and 0.576 show as 42% → 58%, but the gain is round(15.2) = 15.
		double add = Math.round((MyGlobal.getHoseiKaihouritsu() - MyGlobal.getHoseiLastKaihouritsu()) * 100);
		double rest = Math.round(MyGlobal.getNextLevelRestInfo(mContext));

		// %% prints a literal percent sign. The row heights use %f, so they print with six
		// decimals (e.g. 96.000000px).
		String res = String.format(Locale.JAPAN,
				"$WEBVIEW,<div style='font-family:migu-1p-regular;text-align:center;overflow:hidden;padding-top:10px'>" +
				"<table width='100%%' style='font-size:%.0fpx;line-height:%.0fpx'>" +
				"<tr height='%fpx'><td align='center'>%.0f%% → %.0f%%</td></tr>" +
				"<tr height='%fpx'><td width='100%%' align='center' style='font-size:%.0fpx;line-height:%.0fpx;'>%.0fポイントゲット！</td></tr>" +
				"<tr height='%fpx'><td width='100%%' align='center' style='font-size:%.0fpx;line-height:%.0fpx;'>お礼をすると、今ゲットしたポイントが２倍になるよ！</td></tr>" +
				"<tr height='%fpx'><td width='100%%' align='center' style='font-size:%.0fpx;line-height:%.0fpx;'>次のレベルアップまで%.0fポイント</td></tr>" +
				"</table>" +
				"<br></div>",
				96.0, 96.0,
				96.0, last, now,
				80.0, 80.0, 80.0, add,
				30.0, 24.0, 24.0,
				40.0, 50.0, 50.0, rest);

		return res;
	}

	/**
	 * Posts the flip to the main handler because it is called from the background loop, and views
	 * must be changed on the main thread. Each call makes visible whichever of the first two doing
	 * children was hidden.
	 */
	private void swapCharacter () {
		MyGlobal.getHandler().post(new Runnable() {
			@Override
			public void run() {
				// 切り替え
				if (mDoingKaihou.getChildAt(0).getAlpha() == 0f) {
					mDoingKaihou.getChildAt(0).setAlpha(1.0f);
					mDoingKaihou.getChildAt(1).setAlpha(0.0f);
				} else {
					mDoingKaihou.getChildAt(1).setAlpha(1.0f);
					mDoingKaihou.getChildAt(0).setAlpha(0.0f);
				}
			}
		});
	}

	/**
	 * Makes the alert's inner view taller by the ad height and appends a coloured block that
	 * overlaps its old bottom edge by 7 units. The block holds a title strip on top and the native
	 * ad below it, inset 7 units on each side.
	 */
	private void addNativeAd(String title, MyAlertView av) {
		MyFrameLayout inav = av.getAlertView();

		FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams)inav.getLayoutParams();
		double theight = MyGlobal.convL(30);
		double dpx = MyGlobal.dp2px(40.0f, mContext) + 1;
		double dpx2 = MyGlobal.dp2px(5.0f, mContext) + 1;
		double spx = MyGlobal.sp2fpx(8.0f, mContext) + 1;
		double adheight = Math.ceil(theight + dpx + dpx2 + spx);

    	MyFrameLayout adFrame= MyFrameLayout.createWithColor(mContext, Color.rgb(216,62,149));
    	{
    		final double _x = 0;
			// Reads the old height before adding adheight, so the block starts 7 units above the
			// inner view's previous bottom edge.
			final double _y = fp.height - MyGlobal.convL(7);
			final double _w = MyGlobal.convL(590);
			final double _h = adheight + MyGlobal.convL(7);
			fp.height += adheight;
			inav.setLayoutParams(fp);
			inav.addView(adFrame, _x, _y, _w, _h);
    	}

		MyTextView tv = MyTextView.create(mContext, MyGlobal.convL(20), title, Color.WHITE, 0);
		tv.setBackgroundColor(Color.rgb(216,62,149));
		{
    		final double _x = 0;
    		final double _y = 0;
			final double _w = MyGlobal.convL(590);
			final double _h = theight;
			adFrame.addView(tv, _x, _y, _w, _h);
		}

		{
			final double _x = MyGlobal.convL(7);
			final double _y = theight;
			// Width 576 units (590 minus 7 on each side), with a height that fills the space below
			// the title strip.
			final float _w = (float)MyGlobal.convL(590 - 7 - 7);
			final float _h = (float)(adheight - theight);
			MyGlobal.createNendNativead(adFrame, _x, _y, _w, _h);
		}
	}
}
