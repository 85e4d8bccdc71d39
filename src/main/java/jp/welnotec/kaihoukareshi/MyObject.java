/*
 * Contract shared by the custom views: a settable name, a pixel source size that may be null, and
 * a callback that receives another MyObject.
 */
package jp.welnotec.kaihoukareshi;

import android.graphics.PointF;

public interface MyObject {
	public void setUsername(String name);
	public String getUsername();
	public void setSrcSize(PointF size);
	public PointF getSrcSize();
	//MyObject間の通信用コールバック
	public void callback(MyObject object);
}
