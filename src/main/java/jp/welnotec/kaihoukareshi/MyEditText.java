/*
 * An edit field that fills the MyObject interface with a user name only; the source size is
 * ignored and always null. create gives a transparent, top-centred, multi-line field in the
 * MyGlobal typeface. setSingleline and setMultiline switch the line mode afterwards.
 */
package jp.welnotec.kaihoukareshi;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;

public class MyEditText extends EditText implements MyObject{
	
	private String mUsername;
	
	public  MyEditText(Context context) {
		super(context);
		setUsername(null);
		setSrcSize(null);
		setPadding(0, 0, 0, 0);
	}
	
	public void setUsername(String name){mUsername = name;}
	public String getUsername(){return mUsername;}
	public void setSrcSize(PointF size){}
	public PointF getSrcSize(){return null;}
	public void callback(MyObject obj){}
	
	/**
	 * Sets the input type, ellipsis, single-line mode, horizontal scrolling and line limit
	 * together, so no multi-line setting from create remains.
	 */
	public void setSingleline(){
		setInputType(InputType.TYPE_CLASS_TEXT);
		setEllipsize(TextUtils.TruncateAt.END);
		setSingleLine();
		setHorizontallyScrolling(true);
		setMaxLines(1);
	}
	
	public void setMultiline(){
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		setEllipsize(null);
		setSingleLine(false);
		setHorizontallyScrolling(false);
		setMaxLines(Integer.MAX_VALUE);
	}
	
	public static MyEditText create(Context context, double textsize, String text, int textcolor, double addspace)
	{
		MyEditText tv = new MyEditText(context);
		tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		tv.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		tv.setTypeface(MyGlobal.mFace);
		tv.setBackgroundColor(Color.TRANSPARENT);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(textsize));
		// With a multiplier of 0, each line is exactly textsize + addspace pixels high; for
		// example, 40 and 10 give 50-pixel lines.
		tv.setLineSpacing((float)(textsize + addspace), 0.0f);
		tv.setPadding(0,0,0,0);
		tv.setTextColor(textcolor);
		tv.setText(text);
		return tv;
	}

}
