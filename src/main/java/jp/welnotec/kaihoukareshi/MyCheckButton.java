/*
 * A toggle button whose background is a colour, a single image, or a pair of images switched by
 * the pressed or checked state. It also carries a user name and the source image size for the
 * MyObject interface. The static create method sets up the text: the MyGlobal.mFace typeface,
 * centred, size in raw pixels, no padding. Each createWith variant then calls the matching update
 * method. The update methods load bitmaps or drawables through MyGlobal, install them as the
 * background and return this, so calls can be chained.
 */
package jp.welnotec.kaihoukareshi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ToggleButton;

public class MyCheckButton extends ToggleButton implements MyObject{
	
	/**
	 * Width and height of the last bitmap given to updateBitmap or updateBitmaps; null until then.
	 * The colour, drawable and resource-pair updates leave it as it is.
	 */
	private PointF mSrcSize;
	private String mUsername;
	
	public  MyCheckButton(Context context) {
		super(context);
		setUsername(null);
		setSrcSize(null);
		setPadding(0, 0, 0, 0);
	}

	public void setUsername(String name){
		mUsername = name;
	}

	public String getUsername(){
		return mUsername;
	}

	public void setSrcSize(PointF size){
		mSrcSize = size;
	}

	public PointF getSrcSize(){
		return mSrcSize;
	}

	/**
	 * Has no effect for this class.
	 */
	public void callback(MyObject obj){
	
	}

	public MyCheckButton updateColor(int color){
		this.setBackgroundColor(color);
		return this;
	}
	
	/**
	 * bitmap must be non-null, because its size is read before it is converted.
	 */
	public MyCheckButton updateBitmap(Context context, Bitmap bitmap){
		setSrcSize(new PointF(bitmap.getWidth(), bitmap.getHeight()));
		Drawable drawable = MyGlobal.getDrawableFromBitmap(context, bitmap);
		updateDrawable(drawable);
		return this;
	}
	
	/**
	 * Only the normal bitmap's size is recorded in mSrcSize.
	 */
	public MyCheckButton updateBitmaps(Context context, Bitmap bitmap, Bitmap selectbitmap){
		setSrcSize(new PointF(bitmap.getWidth(), bitmap.getHeight()));
		Drawable drawable = MyGlobal.getDrawableFromBitmap(context, bitmap);
		Drawable selectdrawable = MyGlobal.getDrawableFromBitmap(context, selectbitmap);
		updateDrawables(drawable, selectdrawable);
		return this;
	}
	
	public MyCheckButton updateDrawable(Drawable drawable){
		MyGlobal.setBackgroundDrawable(this, drawable);
		return this;
	}
	
	/**
	 * StateListDrawable uses the first state set that matches, so pressed is checked before
	 * checked. The WILD_CARD entry matches any state and must stay last as the fallback; if it
	 * were added first, the selected image would never show.
	 */
	public MyCheckButton updateDrawables(Drawable drawable, Drawable selectdrawable){
		StateListDrawable drawables = new StateListDrawable();
		drawables.addState(new int[]{android.R.attr.state_pressed}, selectdrawable );
		drawables.addState(new int[]{android.R.attr.state_checked}, selectdrawable );
		drawables.addState(StateSet.WILD_CARD, drawable);
		MyGlobal.setBackgroundDrawable(this, drawables);
		return this;
	}
	
	/**
	 * The resource, app-file and asset variants differ only in where MyGlobal reads the bitmap
	 * from.
	 */
	public MyCheckButton updateRes(Context context, int res){
		Bitmap bitmap = MyGlobal.getBitmapFromRes(context, res);
		updateBitmap(context, bitmap);
		return this;
	}
	
	public MyCheckButton updateApp(Context context, String filename){
		Bitmap bitmap = MyGlobal.getBitmapFromApp(context, filename);
		updateBitmap(context, bitmap);
		return this;
	}
	
	public MyCheckButton updateAsset(Context context, String filename){
		Bitmap bitmap = MyGlobal.getBitmapFromAsset(context, filename);
		updateBitmap(context, bitmap);
		return this;
	}
	
	/**
	 * Loads drawables directly instead of bitmaps, so mSrcSize is not updated here.
	 */
	public MyCheckButton updateRess(Context context, int res, int selectres){
		Drawable drawable = MyGlobal.getDrawable(context, res);
		Drawable selectdrawable = MyGlobal.getDrawable(context, selectres);
		updateDrawables(drawable, selectdrawable);
		return this;
	}
	
	public MyCheckButton updateApps(Context context, String filename, String selectfilename){
		Bitmap bitmap = MyGlobal.getBitmapFromApp(context, filename);
		Bitmap selectbitmap = MyGlobal.getBitmapFromApp(context, selectfilename);
		updateBitmaps(context, bitmap, selectbitmap);
		return this;
	}
	
	public MyCheckButton updateAssets(Context context, String filename, String selectfilename){
		Bitmap bitmap = MyGlobal.getBitmapFromAsset(context, filename);
		Bitmap selectbitmap = MyGlobal.getBitmapFromAsset(context, selectfilename);
		updateBitmaps(context, bitmap, selectbitmap);
		return this;
	}
	
	/**
	 * textsize is taken in pixels, not scaled units, because of COMPLEX_UNIT_PX; the background is
	 * left at the ToggleButton default.
	 */
	public static MyCheckButton create(Context context, double textsize, String text, int textcolor)
	{
		MyCheckButton bt = new MyCheckButton(context);
		bt.setTypeface(MyGlobal.mFace);
		bt.setGravity(Gravity.CENTER);
		bt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(textsize) );
		bt.setPadding(0,0,0,0);
		bt.setTextColor(textcolor);
		bt.setText(text);
		return bt;
	}
	
	/**
	 * Each createWith factory calls create and then one update method, so the text settings are
	 * applied before the background.
	 */
	public static MyCheckButton createWithColor(Context context, int color, double textsize, String text, int textcolor)
	{
		MyCheckButton bt = create(context, textsize, text, textcolor);
		bt.updateColor(color);
		return bt;
	}
	
	public static MyCheckButton createWithDrawable(Context context, Drawable drawable, double textsize, String text, int textcolor)
	{
		MyCheckButton bt = create(context, textsize, text, textcolor);
		bt.updateDrawable(drawable);
		return bt;
	}
	
	public static MyCheckButton createWithRes(Context context, int res, double textsize, String text, int textcolor)
	{
		MyCheckButton bt = create(context, textsize, text, textcolor);
		bt.updateRes(context, res);
		return bt;
	}
	
	public static MyCheckButton createWithApp(Context context, String filename, double textsize, String text, int textcolor)
	{
		MyCheckButton bt = create(context, textsize, text, textcolor);
		bt.updateApp(context, filename);
		return bt;
	}
	
	public static MyCheckButton createWithAsset(Context context, String filename, double textsize, String text, int textcolor)
	{
		MyCheckButton bt = create(context, textsize, text, textcolor);
		bt.updateAsset(context, filename);
		return bt;
	}
	
	public static MyCheckButton createWithRess(Context context, int res, int selectres, double textsize, String text, int textcolor)
	{
		MyCheckButton bt = create(context, textsize, text, textcolor);
		bt.updateRess(context, res, selectres);
		return bt;
	}
	
	public static MyCheckButton createWithApps(Context context, String filename, String selectfilename, double textsize, String text, int textcolor)
	{
		MyCheckButton bt = create(context, textsize, text, textcolor);
		bt.updateApps(context, filename, selectfilename);
		return bt;
	}
	
	public static MyCheckButton createWithAssets(Context context, String filename, String selectfilename, double textsize, String text, int textcolor)
	{
		MyCheckButton bt = create(context, textsize, text, textcolor);
		bt.updateAssets(context, filename, selectfilename);
		return bt;
	}
	
}
