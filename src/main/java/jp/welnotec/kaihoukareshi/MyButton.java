package jp.welnotec.kaihoukareshi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

/**
 * Push button skinned by bitmaps or a color. getSrcSize() holds the pixel size of the normal
 * bitmap, which callers use to lay the button out.
 */
public class MyButton extends Button implements MyObject {

	private PointF mSrcSize;
	private String mUsername;

	public MyButton(Context context) {
		super(context);
		setUsername(null);
		setSrcSize(null);
		setPadding(0, 0, 0, 0);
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

	public void callback(MyObject obj) {
	}

	/**
	 * Pressed shows selectbitmap and any other state the normal one. A null selectbitmap leaves
	 * the normal bitmap in every state.
	 */
	public MyButton updateBitmaps(Context context, Bitmap bitmap, Bitmap selectbitmap) {
		setSrcSize(new PointF(bitmap.getWidth(), bitmap.getHeight()));
		StateListDrawable drawables = new StateListDrawable();
		if (selectbitmap != null) {
			drawables.addState(new int[]{android.R.attr.state_pressed}, MyGlobal.getDrawableFromBitmap(context, selectbitmap));
		}
		drawables.addState(StateSet.WILD_CARD, MyGlobal.getDrawableFromBitmap(context, bitmap));
		MyGlobal.setBackgroundDrawable(this, drawables);
		return this;
	}

	/**
	 * selectres 0 means no pressed image.
	 */
	public MyButton updateRess(Context context, int res, int selectres) {
		Bitmap bitmap = MyGlobal.getBitmapFromRes(context, res);
		Bitmap selectbitmap = (selectres == 0) ? null : MyGlobal.getBitmapFromRes(context, selectres);
		return updateBitmaps(context, bitmap, selectbitmap);
	}

	/**
	 * Text size is set in raw pixels. A null text leaves the button without text.
	 */
	public static MyButton create(Context context, double textsize, String text, int textcolor) {
		MyButton bt = new MyButton(context);
		bt.setTypeface(MyGlobal.mFace);
		bt.setGravity(Gravity.CENTER);
		bt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textsize));
		bt.setPadding(0, 0, 0, 0);
		bt.setTextColor(textcolor);
		bt.setText(text);
		return bt;
	}

	public static MyButton createWithColor(Context context, int color, double textsize, String text, int textcolor) {
		MyButton bt = create(context, textsize, text, textcolor);
		bt.setBackgroundColor(color);
		return bt;
	}

	public static MyButton createWithRess(Context context, int res, int selectres, double textsize, String text, int textcolor) {
		MyButton bt = create(context, textsize, text, textcolor);
		bt.updateRess(context, res, selectres);
		return bt;
	}
}
