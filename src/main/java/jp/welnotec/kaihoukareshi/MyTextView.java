/*
 * TextView that implements MyObject with stub size and callback methods and adds single-line and
 * multi-line modes, a styled factory and a typewriter effect. setProgress stores text with line
 * breaks added after sentence-ending marks and clears the view. Each progress() call then shows
 * one more character, isProgressing reports whether any remain hidden, and progressFinish shows
 * the rest at once.
 */
package jp.welnotec.kaihoukareshi;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class MyTextView extends TextView implements MyObject {
	
	private String mUsername;
	
	private String mProgress;

	private CharSequence mOrgText = "";
	private BufferType mOrgBufferType = TextView.BufferType.NORMAL;
	
	public MyTextView(Context context) {
		super(context);
		setUsername(null);
		setSrcSize(null);
		setPadding(0, 0, 0, 0);
	}
	
	public void setUsername(String username) {
		mUsername = username;
	}
	
	public String getUsername() {
		return mUsername;
	}
	
	public void setSrcSize(PointF size) {
	}
	
	public PointF getSrcSize() {
		return null;
	}
	
	public void callback(MyObject obj) {
	}
	
	public void setSingleline() {
		setInputType(InputType.TYPE_CLASS_TEXT);
		setEllipsize(TextUtils.TruncateAt.END);
		setSingleLine();
		setHorizontallyScrolling(true);
		setMaxLines(1);
	}
	
	public void setMultiline() {
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		setEllipsize(null);
		setSingleLine(false);
		setHorizontallyScrolling(false);
		setMaxLines(Integer.MAX_VALUE);
		setMovementMethod(ScrollingMovementMethod.getInstance());
	}
	
	/**
	 * Size is in raw pixels. With a multiplier of 0 the line height is exactly fontsize +
	 * addSpace, so a 24 px font with addSpace 6 gives 30 px lines.
	 */
	public static MyTextView create(Context context, double fontsize, String dispStr, int color, double addSpace) {

		MyTextView ret = new MyTextView(context);

		ret.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		ret.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		ret.setTypeface(MyGlobal.mFace);
		ret.setBackgroundColor(Color.TRANSPARENT);

		ret.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) fontsize);
		ret.setLineSpacing((float) (fontsize + addSpace), 0);

		ret.setPadding(0, 0, 0, 0);
		ret.setTextColor(color);
		ret.setSelected(false);

		ret.setFocusable(false);
		ret.setFocusableInTouchMode(false);

		ret.setText(dispStr);

		return ret;
	}
	
	public void setProgress(String text) {
		// Each mark gets a newline after it, so "A。B？" becomes "A。\nB？\n".
		mProgress = text.replaceAll("。", "。\n");
		mProgress = mProgress.replaceAll("？", "？\n");
		mProgress = mProgress.replaceAll("！", "！\n");
		
		// Clears the text and scrolls back to the top so that the reveal starts empty.
		setText(null);
		scrollTo(0, 0);
	}
	
	public void progress() {
		if (mProgress != null) {
			int plen = mProgress.length();
			// The cast needs the view's text to be a SpannableStringBuilder, otherwise it throws
			// ClassCastException.
			SpannableStringBuilder sb = (SpannableStringBuilder) getText();
			String str = sb.toString();
			int len = str.length();
			// Only lengths are compared. For stored "AB。\n" (4 chars) with "AB" shown, len becomes
			// 3 and "AB。" is shown; the clamp stops len from going past the stored text.
			if (plen != len) {
				len++;
				if (mProgress.length() < len) {
					len = mProgress.length();
				}
				str = mProgress.substring(0, len);
				setText(str);
			}
		}
	}
	
	public boolean isProgressing() {
		boolean bRet = false;
		if (mProgress != null) {
			int plen = mProgress.length();
			SpannableStringBuilder sb = (SpannableStringBuilder) getText();
			String str = sb.toString();
			int len = str.length();
			if (len != plen) {
				bRet = true;
			}
		}
		return bRet;
	}
	
	/**
	 * If setProgress was never called, this sets null and the view becomes empty.
	 */
	public void progressFinish() {
		setText(mProgress);
	}
}
