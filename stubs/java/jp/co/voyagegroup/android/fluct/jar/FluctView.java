// Stand-in for the Fluct banner view: a plain box labelled "Fluct" that loads nothing. The box
// is a child, as the app makes the view's own background transparent.
package jp.co.voyagegroup.android.fluct.jar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FluctView extends LinearLayout {
	private final TextView mBox;

	public FluctView(Context context) {
		super(context);
		mBox = new TextView(context);
		mBox.setText("Fluct");
		mBox.setGravity(Gravity.CENTER);
		mBox.setTextColor(Color.WHITE);
		mBox.setBackgroundColor(Color.rgb(230, 110, 0));
		mBox.setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
		addView(mBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void destroy() {
		mBox.setText(null);
	}
}
