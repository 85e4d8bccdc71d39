/*
 * A FrameLayout that places children at pixel offsets from its top-left corner and takes its
 * background from a color, a drawable or a bitmap that MyGlobal helpers load. It also carries the
 * MyObject name tag and source size. While clickable, it consumes touch events and turns each
 * ACTION_UP into exactly one click. The static create methods build an instance and then chain one
 * update call, which works because every update method returns this. The lifecycle hooks are empty
 * here, and requestBack asks MyGlobal's root view controller to remove this view's stored context.
 */
package jp.welnotec.kaihoukareshi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class MyFrameLayout extends FrameLayout implements MyObject {
	/**
	 * Held from construction for requestBack; destroy sets it to null, so a later requestBack
	 * passes null to removeView.
	 */
	protected Context mContext;
	
	private String mUsername;
	/**
	 * Holds the pixel width and height of the last bitmap given to updateBitmap, and stays null
	 * until then; updateDrawable leaves it unchanged.
	 */
	private PointF mSrcSize;
	
	public MyFrameLayout(Context context) {
		super(context);
		mContext = context;
		setUsername(null);
		setPadding(0, 0, 0, 0);
		//スタート時にはクリックの受付を可能にしておく
		setInputable(true);
	}
	
	public void setUsername(String name) {
		mUsername = name;
	}
	
	public String getUsername() {
		return mUsername;
	}
	
	public void setSrcSize(PointF size) {
		mSrcSize = size;
	}
	
	public PointF getSrcSize() {
		return mSrcSize;
	}
	
	public void callback(MyObject object) {
	}
	
	@SuppressWarnings("unused")
	public void start() {
	}
	
	@SuppressWarnings("unused")
	public void showStart() {
	}
	
	@SuppressWarnings("unused")
	public void hideStart() {
	}
	
	public void finish() {
	}

	@SuppressWarnings("unused")
	public void requestBack() {
		// Removal is requested only when MyGlobal.lock() returns false; when it returns true the
		// call does nothing.
		if(!MyGlobal.lock()) {
			MyGlobal.getRootViewController().removeView(mContext);
		}
	}
	
	public void destroy() {
		mContext = null;
	}
	
	@SuppressWarnings("deprecation")
	public void setInputable(boolean enable) {
		// クリックの受付
		setClickable(enable);
		// キーイベントの受付
		setFocusable(enable);
		// フォーカスを受け付け、キーイベント受け取る
		setFocusableInTouchMode(enable);
	}
	
	@Override
	public boolean performClick() {
		super.performClick();

		// Reports the click as handled whether or not super found a click listener to run.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//クリック不可ならイベント処理は行わない
		if(isClickable() == false) {
			// The event is reported as unhandled, so dispatch moves on to the parent and this view
			// gets no click.
			return false;
		}
		
		// Super updates the pressed state and may post its own click, which is why ACTION_UP
		// cancels pending input below.
		super.onTouchEvent(event);
		
		switch(event.getAction()) {
		case MotionEvent.ACTION_UP:
			// A focused view also gets a click posted by super. It is dropped, so this call is
			// the only click.
			cancelPendingInputEvents();
			//クリックとして処理
			performClick();
		}
		
		// Every action of a clickable gesture is consumed; consuming ACTION_DOWN is what keeps the
		// later MOVE and UP events of that gesture coming here.
		return true;
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("RtlHardcoded")
	public void addView(View child, double x, double y, double w, double h) {
		// The casts truncate toward zero, so x = 10.7 gives a 10 px left margin. TOP|LEFT gravity
		// makes the margins act as offsets from the top-left corner.
		FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams((int)w, (int)h, Gravity.TOP | Gravity.LEFT);
		layout.setMargins((int)x, (int)y, 0, 0);
		addView(child, layout);
	}
	
	public MyFrameLayout updateColor(int color) {
		setBackgroundColor(color);
		return this;
	}
	
	@SuppressWarnings("deprecation")
	public MyFrameLayout updateBitmap(Context context, Bitmap bitmap) {
		// The bitmap must not be null, because its width and height are read before anything is
		// drawn.
		setSrcSize(new PointF(bitmap.getWidth(), bitmap.getHeight()));
		//BitmapDrawableの生成
		Drawable bd = MyGlobal.getDrawableFromBitmap(context, bitmap);
		//背景として設定
		updateDrawable(bd);
		return this;
	}
	
	public MyFrameLayout updateDrawable(Drawable drawable) {
		MyGlobal.setBackgroundDrawable(this, drawable);
		return this;
	}
	
	public MyFrameLayout updateRes(Context context, int id) {
		//リソースからBitmapを読み込む
		Bitmap bitmap = MyGlobal.getBitmapFromRes(context, id);
		updateBitmap(context, bitmap);
		return this;
	}
	
	public MyFrameLayout updateApp(Context context, String file) {
		// アプリフォルダからBitmapを読み込む
		Bitmap bitmap = MyGlobal.getBitmapFromApp(context, file);
		updateBitmap(context, bitmap);
		return this;
	}
	
	public MyFrameLayout updateAsset(Context context, String file) {
		// assetsフォルダからBitmapを読み込む
		Bitmap bitmap = MyGlobal.getBitmapFromAsset(context, file);
		updateBitmap(context, bitmap);
		return this;
	}
	
	public static MyFrameLayout create(Context context) {
		return new MyFrameLayout(context);
	}
	
	public static MyFrameLayout createWithColor(Context context, int col) {
		return create(context).updateColor(col);
	}
	
	public static MyFrameLayout createWithDrawable(Context context, Drawable drawable) {
		return create(context).updateDrawable(drawable);
	}
	
	public static MyFrameLayout createWithRes(Context context, int id) {
		return create(context).updateRes(context, id);
	}
	
	public static MyFrameLayout createWithApp(Context context, String file) {
		return create(context).updateApp(context, file);
	}
	
	public static MyFrameLayout createWithAsset(Context context, String file) {
		return create(context).updateAsset(context, file);
	}
}
