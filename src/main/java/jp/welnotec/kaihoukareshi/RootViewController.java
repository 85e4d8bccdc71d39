/*
 * Keeps a stack of MyFrameLayout pages as the children of one ViewFlipper, with child 0 at the
 * bottom and the displayed child on top. addView pushes with a slide from the right and removeView
 * pops with a slide from the left. The reset methods rebuild the stack around a chosen page, and
 * initView installs a page with no slide. Each switch calls start on the incoming page and
 * hideStart on the outgoing one, and the animation listeners then call showStart and finish and
 * trim children that can no longer be reached. init must run before any other method.
 */
package jp.welnotec.kaihoukareshi;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

public class RootViewController {

	// ViewFlipper 用アニメーション
	public static Animation inFromLeftAnimation = null;			// 左からIN
	public static Animation outToLeftAnimation = null;				// 左へOUT
	public static Animation inFromRightAnimation = null;			// 右からIN
	public static Animation outToRightAnimation = null;			// 右へOUT
	public static Animation inFromLeftResetAnimation = null;		// リセット左からIN
	public static Animation outToRightResetAnimation = null;		// リセット右へOUT
	public static Animation inFromLeftRapidAnimation = null;		// 左からIN(高速)
	public static Animation outToLeftRapidAnimation = null;		// 左へOUT(高速)
	public static Animation inFromRightRapidAnimation = null;		// 右からIN(高速)
	public static Animation outToRightRapidAnimation = null;		// 右へOUT(高速)
	public static Animation inFromLeftResetRapidAnimation = null;	// リセット左からIN(高速)
	public static Animation outToRightResetRapidAnimation = null;	// リセット右へOUT(高速)
	
	// クラス定義
	
	private ViewFlipper mViewFlipper;
	/**
	 * When true, every switch uses the rapid_* animations; these carry the same listeners as the
	 * normal ones, so the page lifecycle calls are the same at both speeds.
	 */
	private boolean mRapid = false;
	/**
	 * Cleared when an incoming animation starts and set when it ends; both flags start true. The
	 * reset listeners read this flag together with mOutAnimationFinish so that old pages are
	 * removed only by whichever reset slide ends second.
	 */
	private boolean mInAnimationFinish = true;
	private boolean mOutAnimationFinish = true;
	
	// メンバー
	
	public ViewFlipper getViewFlipper() { return(mViewFlipper); }					// ViewFlipper取得
	public void setRapid(boolean rapid) { mRapid = rapid; }							// 高速設定
	/**
	 * The animation fields are static, so clearing them here affects every instance, not only this
	 * one.
	 */
	public void destroy() {															// 解放
		// Viewの開放
		if (null != mViewFlipper) {													// ViewFlipper存在？
			mViewFlipper.removeAllViews();											// ViewFlipperリセット
		}
		mViewFlipper = null;
		// アニメーションの開放
		inFromRightAnimation = null;
		inFromLeftAnimation = null;
		outToRightAnimation = null;
		outToLeftAnimation = null;
		inFromLeftResetAnimation = null;
		outToRightResetAnimation = null;
		inFromRightRapidAnimation = null;
		inFromLeftRapidAnimation = null;
		outToRightRapidAnimation = null;
		outToLeftRapidAnimation = null;
		inFromLeftResetRapidAnimation = null;
		outToRightResetRapidAnimation = null;
	}
	
	/**
	 * Creates a fresh ViewFlipper and loads all twelve animations. The listener fields are
	 * instance initializers, so they already exist when this attaches them. Calling init on
	 * another instance rebinds the shared static animations to that instance's listeners.
	 */
	public void init(Context context) {											// 初期化
		mViewFlipper = new ViewFlipper(context);										// ViewFlipper生成
		inFromRightAnimation = AnimationUtils.loadAnimation(context, R.anim.right_in);		// inFromRightAnimation
		inFromLeftAnimation = AnimationUtils.loadAnimation(context, R.anim.left_in);		// inFromLeftAnimation
		outToRightAnimation = AnimationUtils.loadAnimation(context, R.anim.right_out);		// outToRightAnimation
		outToLeftAnimation = AnimationUtils.loadAnimation(context, R.anim.left_out);		// outToLeftAnimation
		inFromRightAnimation.setAnimationListener(inFromRightAnimationListener);			// inFromRightAnimationListener設定
		inFromLeftAnimation.setAnimationListener(inFromLeftAnimationListener);				// inFromLeftAnimationListener設定
		outToRightAnimation.setAnimationListener(outToRightAnimationListener);				// outToRightAnimationListener設定
		outToLeftAnimation.setAnimationListener(outToLeftAnimationListener);				// outToLeftAnimationListener設定
		// Loaded as a second object from the same resource as inFromLeftAnimation because an
		// Animation holds a single listener, and this one needs the reset listener that triggers
		// autoprevremove.
		inFromLeftResetAnimation = AnimationUtils.loadAnimation(context, R.anim.left_in);	// inFromLeftResetAnimation
		inFromLeftResetAnimation.setAnimationListener(inFromLeftResetAnimationListener);	// inFromLeftResetAnimationListener設定
		outToRightResetAnimation = AnimationUtils.loadAnimation(context, R.anim.right_out);	// outToRightResetAnimation
		outToRightResetAnimation.setAnimationListener(outToRightResetAnimationListener);	// outToRightResetAnimationListener設定
		inFromRightRapidAnimation = AnimationUtils.loadAnimation(context, R.anim.rapid_right_in);		// inFromRightRapidAnimation
		inFromLeftRapidAnimation = AnimationUtils.loadAnimation(context, R.anim.rapid_left_in);			// inFromLeftRapidAnimation
		outToRightRapidAnimation = AnimationUtils.loadAnimation(context, R.anim.rapid_right_out);		// outToRightRapidAnimation
		outToLeftRapidAnimation = AnimationUtils.loadAnimation(context, R.anim.rapid_left_out);			// outToLeftRapidAnimation
		inFromRightRapidAnimation.setAnimationListener(inFromRightAnimationListener);				// inFromRightAnimationListener設定
		inFromLeftRapidAnimation.setAnimationListener(inFromLeftAnimationListener);					// inFromLeftAnimationListener設定
		outToRightRapidAnimation.setAnimationListener(outToRightAnimationListener);					// outToRightAnimationListener設定
		outToLeftRapidAnimation.setAnimationListener(outToLeftAnimationListener);					// outToLeftAnimationListener設定
		inFromLeftResetRapidAnimation = AnimationUtils.loadAnimation(context, R.anim.rapid_left_reset_in);		// inFromLeftResetRapidAnimation
		inFromLeftResetRapidAnimation.setAnimationListener(inFromLeftResetAnimationListener);					// inFromLeftResetAnimationListener設定
		outToRightResetRapidAnimation = AnimationUtils.loadAnimation(context, R.anim.rapid_right_reset_out);	// outToRightResetRapidAnimation
		outToRightResetRapidAnimation.setAnimationListener(outToRightResetAnimationListener);					// outToRightResetAnimationListener設定
	}
	
	/**
	 * Pushes nview as the new top page. Nothing happens when nview is already displayed or while
	 * the flipper reports flipping.
	 */
	public void addView(Context context, MyFrameLayout nview) {							// View追加
		if (!mViewFlipper.isFlipping()) {									// Flip中？
			int current = mViewFlipper.getDisplayedChild();				// カレントインデックス取得
			MyFrameLayout cview = (MyFrameLayout)mViewFlipper.getChildAt(current);																// カレントView取得
			if (cview != nview) {											// 同一Viewをスタックさせない
				int iexist = -1;											// 要素View位置初期化
				// すでに追加されたViewかどうか
				for (int i = 0; i < current; i++) {							// 要素全検査
					MyFrameLayout _check = (MyFrameLayout)mViewFlipper.getChildAt(i);																// 要素View取得
					if (_check == nview) {										// 同じView？
						iexist = i;												// 存在
					}
				}
				// すでに存在するViewなら上位のViewを削除してViewを表面にする
				if (iexist != -1) {											// 同じViewが存在した？
					// Turns the index into a count, so the found view and every page under it are
					// removed, which also detaches nview so it can be added again. Example:
					// [A,B,C,D] showing D with nview at index 1 gives a count of 2, which leaves
					// [C,D] with current 1; the push then yields [C,D,B].
					iexist++;																												// インデックスを進める
					mViewFlipper.removeViews(0, iexist);													// 位置まで削除
					current -= iexist;																										// カレントインデックス更新
					// Animations are cleared so that the index correction happens without a slide.
					mViewFlipper.setInAnimation(null);														// Flipperアニメなし
					mViewFlipper.setOutAnimation(null);														// Flipperアニメなし
					mViewFlipper.setDisplayedChild(current);												// 新インデックスへ
				}
				// viewを追加する
				MyGlobal.HideKeyboard(context, cview);											// キーボード隠す
				cview.requestFocus();																				// カレントViewにFocusを持たせる
				// showNext moves to current+1, which is nview only when the displayed page is the
				// last child; autonextremove trims children above the displayed one after each
				// pop, which keeps that true.
				mViewFlipper.addView(nview);															// ViewFlipperに追加
				nview.start();																							// ViewStart
				cview.hideStart();																						// 現Flip表示終了開始
				if (mRapid) {																							// 高速
					mViewFlipper.setInAnimation(inFromRightRapidAnimation);							// fromRight animation
					mViewFlipper.setOutAnimation(outToLeftRapidAnimation);							// toLeft animation
				} else {																										// 通常
					mViewFlipper.setInAnimation(inFromRightAnimation);							// fromRight animation
					mViewFlipper.setOutAnimation(outToLeftAnimation);								// toLeft animation
				}
				mViewFlipper.showNext();
			}
		}
	}

	/**
	 * Pops the top page, and does nothing while the bottom page is showing. The popped page stays
	 * a child until outToRightAnimationListener finishes it and autonextremove removes it.
	 */
	public void removeView(Context context) {												// View削除
		if (!mViewFlipper.isFlipping()) {													// Flip中？
			if (mViewFlipper.getDisplayedChild() > 0) {					// 削除可能？
				MyFrameLayout cview = (MyFrameLayout)mViewFlipper.getChildAt(mViewFlipper.getDisplayedChild());											// カレントView取得
				MyFrameLayout pview = (MyFrameLayout)mViewFlipper.getChildAt(mViewFlipper.getDisplayedChild() - 1);										// 前View取得
				MyGlobal.HideKeyboard(context, cview);											// キーボードを消す
				cview.requestFocus();																				// カレントViewにFocusを持たせる
				pview.start();																							// View処理開始
				cview.hideStart();																						// 現Flip表示終了開始
				if (mRapid) {																							// 高速
					mViewFlipper.setInAnimation(inFromLeftRapidAnimation);							// fromLeft animation
					mViewFlipper.setOutAnimation(outToRightRapidAnimation);							// toRight animation
				} else {																										// 通常
					mViewFlipper.setInAnimation(inFromLeftAnimation);							// fromLeft animation
					mViewFlipper.setOutAnimation(outToRightAnimation);								// toRight animation
				}
				mViewFlipper.showPrevious();																			// 前ページ
			}
		}
	}

	/**
	 * Replaces the stack with pview while sliding as if going back. Example: [A,B,C] showing C
	 * loses A and B without animation, so C sits at index 0; pview is appended and shown, giving
	 * [C,pview]. The reset listeners then remove C once both slides have ended.
	 */
	public void resetView(Context context, MyFrameLayout pview) {							// View選択リセット
		if (!mViewFlipper.isFlipping()) {													// Flip中？
			int current = mViewFlipper.getDisplayedChild();				// カレントViewインデックス取得
			MyFrameLayout cview = (MyFrameLayout)mViewFlipper.getChildAt(current);															// カレントView
			// 現行＝リセットの時を防ぐ
			if (cview != pview) {																					// 同一Viewとならないようにする
				mViewFlipper.removeViews(0, current);					// ViewFlipperChild影響範囲まで削除
				current = 0;																												// インデックス再設定
				mViewFlipper.setInAnimation(null);															// Flipperアニメなし
				mViewFlipper.setOutAnimation(null);															// Flipperアニメなし
				mViewFlipper.setDisplayedChild(current);														// 新インデックスへ
				mViewFlipper.addView(pview);																					// 影響範囲Viewを加える
				pview.start();																									// view処理開始
				cview.hideStart();																							// view処理終了
				if (mRapid) {																									// 高速
					mViewFlipper.setInAnimation(inFromLeftResetRapidAnimation);							// fromLeft animation
					mViewFlipper.setOutAnimation(outToRightResetRapidAnimation);						// toRight animation
				} else {																											// 通常
					mViewFlipper.setInAnimation(inFromLeftResetAnimation);								// fromLeft animation
					mViewFlipper.setOutAnimation(outToRightResetAnimation);								// toRight animation
				}
				mViewFlipper.showNext();
			}
		}
	}
	
	/**
	 * No slide runs here, so no listener will call showStart, and it is called directly after
	 * start. On an empty flipper getChildAt returns null, and the hideStart and finish step is
	 * skipped.
	 */
	public void initView(MyFrameLayout pview) {											// 初回表示Viewの登録
		if (!mViewFlipper.isFlipping()) {													// Flip中？
			int current = mViewFlipper.getDisplayedChild();				// カレントViewインデックス取得
			MyFrameLayout cview = (MyFrameLayout)mViewFlipper.getChildAt(current);															// カレントView
			// 現行＝リセットの時を防ぐ
			if (cview != pview) {																					// 同一Viewとならないようにする
				if (null != cview) {																						// カレントViewが存在？
					cview.hideStart();																				// view処理終了
					cview.finish();																						// finish実行
				}
				mViewFlipper.removeAllViews();																		// 全要素削除
				mViewFlipper.addView(pview);																						// 登録
				pview.start();																										// view処理開始
				pview.showStart();																								// 表示開始処理を直接呼び出し

			}
		}
	}
	
	/**
	 * Keeps the bottom page, puts pview right above it, and pops back to pview. Example: [R,A,B,C]
	 * showing C becomes [R,C], then [R,pview,C]; index 2 keeps C on screen, and removeView slides
	 * back to pview, after which its listener drops C.
	 */
	public void resetView2(Context context, MyFrameLayout pview) {						// View選択リセット（下に連結）
		if (!mViewFlipper.isFlipping()) {													// Flip中？
			int current = mViewFlipper.getDisplayedChild();				// カレントViewインデックス取得
			MyFrameLayout cview = (MyFrameLayout)mViewFlipper.getChildAt(current);															// カレントView
			// 現行＝リセットの時を防ぐ
			if (cview != pview) {																					// 同一Viewとならないようにする
				// 第二番目以降が存在すれば削除
				if (current >= 2) {																						// 存在をチェック
					mViewFlipper.removeViews(1, current - 1);								// 第一番目を除いて削除
				}
				mViewFlipper.setInAnimation(null);															// Flipperアニメなし
				mViewFlipper.setOutAnimation(null);															// Flipperアニメなし
				mViewFlipper.addView(pview, 1);																				// 第二番目に追加
				current = mViewFlipper.getDisplayedChild();								// カレントViewインデックス取得
				mViewFlipper.setDisplayedChild(2);																			// 第三番目に移動
				removeView(context);																										// ひとつ戻る
			}
		}
	}
	
	/**
	 * Walks from the top down, destroying and hiding each child above the displayed one, then
	 * removes them all in one call. Example: 4 children showing index 1 destroys 3 and then 2,
	 * followed by removeViews(2, 2).
	 */
	public void autonextremove() {																								// 次View自動削除
		int count = mViewFlipper.getChildCount();							// View数取得
		int current = mViewFlipper.getDisplayedChild();					// カレントViewインデックス取得
		int next = current + 1;																											// 次インデックス
		if (count > next) {																													// 次インデックス存在？
			for (int i = count - 1; i >= next; i--) {
				MyFrameLayout view = (MyFrameLayout)mViewFlipper.getChildAt(i);
				view.destroy();																															// 解放処理
				view.setVisibility(View.GONE);
				view.setAlpha(0);
			}
			mViewFlipper.removeViews(next, count - next);									// 次インデックス以降の要素削除
		}
	}

	/**
	 * Destroys and removes every child below the displayed one, which moves the displayed page to
	 * index 0. Animations are cleared first so that the index reset does not slide. Example:
	 * [C,pview] showing index 1 becomes [pview].
	 */
	public void autoprevremove() {																								// 前View自動削除
		int current = mViewFlipper.getDisplayedChild();					// カレントViewインデックス取得
		if (current > 0) {																														// 前インデックス存在
			for (int i = 0; i < current; i++) {
				MyFrameLayout view = (MyFrameLayout)mViewFlipper.getChildAt(i);
				view.destroy();																															// 解放処理
				view.setVisibility(View.GONE);
				view.setAlpha(0);
			}
			mViewFlipper.setInAnimation(null);															// Flipperアニメなし
			mViewFlipper.setOutAnimation(null);															// Flipperアニメなし
			mViewFlipper.removeViews(0, current);													// 要素削除
			mViewFlipper.setDisplayedChild(0);																			// インデックスリセット
		}
	}

	/**
	 * True when the bottom page is showing, in which case removeView would do nothing.
	 */
	public boolean isLastView() {																							// 最後のView？
		return(mViewFlipper.getDisplayedChild() == 0);
	}
	
	public MyFrameLayout getCurrentView() {																			// カレントViewを取得
		int current = mViewFlipper.getDisplayedChild();					// カレントViewインデックス取得
		MyFrameLayout cview = (MyFrameLayout)mViewFlipper.getChildAt(current);																// カレントView
		return(cview);
	}
	
	/**
	 * At the end of a push slide, the page that slid in is the displayed one and gets showStart.
	 * The flag update takes a lock on the controller, the same lock the reset listeners use.
	 */
	Animation.AnimationListener inFromRightAnimationListener = new Animation.AnimationListener() {		// inFromRight
		public void onAnimationEnd(Animation animation) {
			MyFrameLayout cview = (MyFrameLayout)mViewFlipper.getChildAt(mViewFlipper.getDisplayedChild());
			// 表示開始処理
			cview.showStart();
			// 不必要時に見えなくするタイミング
			synchronized(RootViewController.this) {
				mInAnimationFinish = true;
			}
		}   
		public void onAnimationRepeat(Animation animation) {} 
		public void onAnimationStart(Animation animation) { 
			// 不要時に見えるようにするタイミング
			synchronized(RootViewController.this) {
				mInAnimationFinish = false;
			}
		}
	};
	
	Animation.AnimationListener inFromLeftAnimationListener = new Animation.AnimationListener() {		// inFromLeft
		public void onAnimationEnd(Animation animation) {
			MyFrameLayout cview = (MyFrameLayout)mViewFlipper.getChildAt(mViewFlipper.getDisplayedChild());
			// 表示開始処理
			cview.showStart();
			// 不必要時に見えなくするタイミング
			synchronized(RootViewController.this) {
				mInAnimationFinish = true;
			}
		}   
		public void onAnimationRepeat(Animation animation) {} 
		public void onAnimationStart(Animation animation) { 
			// 不要時に見えるようにするタイミング
			synchronized(RootViewController.this) {
				mInAnimationFinish = false;
			}
		}
	};
	
	/**
	 * Ends a pop. showPrevious only changed the index, so the popped page still sits at
	 * displayed+1; it is finished there, and autonextremove then destroys and removes it.
	 */
	Animation.AnimationListener outToRightAnimationListener = new Animation.AnimationListener() {	// outToRight
		public void onAnimationEnd(Animation animation) {
			MyFrameLayout nview = (MyFrameLayout)mViewFlipper.getChildAt(mViewFlipper.getDisplayedChild() + 1);
			// 終了処理
			nview.finish();
			// 不必要時に見えなくする
			autonextremove();			// Finish後に削除処理
			synchronized(RootViewController.this) {
				mOutAnimationFinish = true;
			}
		}   
		public void onAnimationRepeat(Animation animation) {} 
		public void onAnimationStart(Animation animation) { 
			// 不要時に見えるようにするタイミング
			synchronized(RootViewController.this) {
				mOutAnimationFinish = false;
			}
		}
	};
	
	/**
	 * Ends a push. The page that slid out sits at displayed-1; it is finished but stays a child,
	 * so removeView can return to it.
	 */
	Animation.AnimationListener outToLeftAnimationListener = new Animation.AnimationListener() {	// outToLeft
		public void onAnimationEnd(Animation animation) {
			MyFrameLayout pview = (MyFrameLayout)mViewFlipper.getChildAt(mViewFlipper.getDisplayedChild() - 1);
			// 終了処理
			pview.finish();
			synchronized(RootViewController.this) {
				mOutAnimationFinish = true;
			}
		}   
		public void onAnimationRepeat(Animation animation) {} 
		public void onAnimationStart(Animation animation) { 
			// 不要時に見えるようにするタイミング
			synchronized(RootViewController.this) {
				mOutAnimationFinish = false;
			}
		}
	};

	/**
	 * Each reset listener sets its own flag and calls autoprevremove only if the other flag is
	 * already set, inside the same lock, so the old pages are removed once, after the later of the
	 * two slides ends.
	 */
	Animation.AnimationListener inFromLeftResetAnimationListener = new Animation.AnimationListener() {		// inFromLeftReset
		public void onAnimationEnd(Animation animation) {
			MyFrameLayout cview = (MyFrameLayout)mViewFlipper.getChildAt(mViewFlipper.getDisplayedChild());
			// 表示開始処理
			cview.showStart();
			// 不必要時に見えなくするタイミング
			synchronized(RootViewController.this) {
				mInAnimationFinish = true;
				if (mOutAnimationFinish) {				// 後ろ側から削除
					autoprevremove();
				}
			}
		}   
		public void onAnimationRepeat(Animation animation) {} 
		public void onAnimationStart(Animation animation) { 
			// 不要時に見えるようにするタイミング
			synchronized(RootViewController.this) {
				mInAnimationFinish = false;
			}
		}
	};
	
	/**
	 * The old page sits at displayed-1, which is index 0 before removal, and is finished before
	 * autoprevremove may destroy it.
	 */
	Animation.AnimationListener outToRightResetAnimationListener = new Animation.AnimationListener() {		// outToRightReset
		public void onAnimationEnd(Animation animation) {
			MyFrameLayout pview = (MyFrameLayout)mViewFlipper.getChildAt(mViewFlipper.getDisplayedChild() - 1);
			// 終了処理
			pview.finish();
			synchronized(RootViewController.this) {
				mOutAnimationFinish = true;
				if (mInAnimationFinish) {
					autoprevremove();
				}
			}
		}   
		public void onAnimationRepeat(Animation animation) {} 
		public void onAnimationStart(Animation animation) { 
			// 不要時に見えるようにするタイミング
			synchronized(RootViewController.this) {
				mOutAnimationFinish = false;
			}
		}
	};

}
