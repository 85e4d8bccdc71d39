/*
 * A ListView tagged with a MyObject name; it keeps no source size, so setSrcSize ignores its
 * argument and getSrcSize always returns null.
 */
package jp.welnotec.kaihoukareshi;

import android.content.Context;
import android.graphics.PointF;
import android.widget.ListView;

public class MyListView extends ListView implements MyObject {
	/**
	 * Package-private, unlike the other views' private name fields.
	 */
	String mUsername;

	public MyListView(Context context) {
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
	}

	public PointF getSrcSize() {
		return null;
	}

	public void callback(MyObject object) {

	}
}
