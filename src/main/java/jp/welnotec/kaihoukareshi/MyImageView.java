/*
 * An ImageView that stretches its image to fill its bounds (FIT_XY) and carries the MyObject name
 * and source size. updateBitmap records the bitmap's pixel size, while updateDrawable resets that
 * size to null. The loaders take a bitmap from MyGlobal and pass it to updateBitmap, and each
 * static create method builds a view and then applies one update.
 */
package jp.welnotec.kaihoukareshi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class MyImageView extends ImageView implements MyObject {
	private String mUsername;
	private PointF mSrcSize;
	
	public MyImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_XY);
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
	
	public void callback(MyObject object) {
		
	}
	
	public MyImageView updateColor(int col) {
		// 背景として設定
		setBackgroundColor(col);
		return this;
	}
	
	public MyImageView updateBitmap(Bitmap bitmap) {
		// The old image is cleared first. The bitmap must not be null, because its width and
		// height are read to set the source size.
		setImageDrawable(null);
		setImageBitmap(null);
		setSrcSize(new PointF(bitmap.getWidth(), bitmap.getHeight()));
		setImageBitmap(bitmap);
		return this;
	}

	public MyImageView updateDrawable(Drawable drawable) {
		// A drawable gives no pixel size to record, so the size from any earlier bitmap is
		// cleared.
		setSrcSize(null);
		setImageDrawable(drawable);
		return this;
	}
	
	public MyImageView updateRes(Context context, int id) {
		// リソースからBitmapを読み込む
		Bitmap bitmap = MyGlobal.getBitmapFromRes(context, id);
		updateBitmap(bitmap);
		return this;
	}
	
	public MyImageView updateApp(Context context, String file) {
		// アプリフォルダからBitmapを読み込む
		Bitmap bitmap = MyGlobal.getBitmapFromApp(context, file);
		updateBitmap(bitmap);
		return this;
	}
	
	public MyImageView updateAsset(Context context, String file) {
		// assetsフォルダからBitmapを読み込む
		Bitmap bitmap = MyGlobal.getBitmapFromAsset(context, file);
		updateBitmap(bitmap);
		return this;
	}
	
	public static MyImageView create(Context context) {
		MyImageView res = new MyImageView(context);
		return res;
	}
	
	/**
	 * The update return value is ignored, and res is returned after the update has been applied.
	 */
	public static MyImageView createWithColor(Context context, int col) {
		MyImageView res = create(context);
		res.updateColor(col);
		return res;
	}
	
	public static MyImageView createWithDrawable(Context context, Drawable drawable) {
		MyImageView res = create(context);
		res.updateDrawable(drawable);
		return res;
	}
	
	public static MyImageView createWithRes(Context context, int id) {
		MyImageView res = create(context);
		res.updateRes(context, id);
		return res;
	}
	
	public static MyImageView createWithApp(Context context, String file) {
		MyImageView res = create(context);
		res.updateApp(context, file);
		return res;
	}
	
	public static MyImageView createWithAsset(Context context, String file) {
		MyImageView res = create(context);
		res.updateAsset(context, file);
		return res;
	}
}
