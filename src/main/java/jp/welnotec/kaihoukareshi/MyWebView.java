/*
 * WebView that implements MyObject with stub size and callback methods. A gesture detector
 * consumes double taps, a listener consumes long presses, and drag moves are swallowed unless
 * scrolling has been enabled. The quick-visible flag is only stored and returned here.
 */
package jp.welnotec.kaihoukareshi;

import android.content.Context;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

public class MyWebView extends WebView implements MyObject {
	
	private String mUsername;

	private boolean mbLoadFinishQuickVisible;
	
	public boolean mScrollEnable;

	public MyWebView(Context context) {
		super(context);
		setUsername(null);
		setSrcSize(null);
		setPadding(0, 0, 0, 0);
		
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		setVerticalScrollbarOverlay(true);
		setHorizontalScrollbarOverlay(true);
		
		setScrollEnable(false);
		setLoadFinishQuickVisible(false);
		
		// onGestureListener is a field initializer, so it is already set when the constructor body
		// reaches this line.
		mGestureDetector = new GestureDetector(context, onGestureListener);
		
		// The listener consumes long clicks, and long clicking is then turned off as well.
		setOnLongClickListener(new OnLongClickListener(){
			public boolean onLongClick(View v) {
				return true;
			}
		});
		
		setLongClickable(false);

	}
	
	// Swallows double taps, and drags while scrolling is disabled
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first; the condition parses as (detector || blocked move)
		// ? true : super.
		return mGestureDetector.onTouchEvent(event) || (!getScrollEnable() && (event.getAction() == MotionEvent.ACTION_MOVE)) ? true : super.onTouchEvent(event);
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
	
	/**
	 * Scroll bars are hidden while scrolling is off, and onTouchEvent reads the flag to block
	 * moves.
	 */
	public void setScrollEnable(boolean b) {
		setVerticalScrollBarEnabled(b);
		setHorizontalScrollBarEnabled(b);
		mScrollEnable = b;
	}
	
	public boolean getScrollEnable() {
		return mScrollEnable;
	}
	
	public void setLoadFinishQuickVisible(boolean b) {
		mbLoadFinishQuickVisible = b;
	}
	
	public boolean getLoadFinishQuickVisible() {
		return mbLoadFinishQuickVisible;
	}
	
    private GestureDetector mGestureDetector;
    private final GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener(){
        // Returning true makes the detector report the event as consumed, so onTouchEvent does not
        // pass it to WebView.
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }
        
    };
}
