/*
 * Builds modal overlays: a full-screen layer holding a centered inner frame named "alertView". The
 * inner frame is made of top, middle and bottom frame images plus an optional title, subtitle,
 * body text, spinner, web content, buttons or list. The static create methods first look for an
 * overlay of the same name under the content view. They then build one through the message-style
 * or list-style constructor, which call init to lay out the frame and text, and attach it with a
 * fade-in. Other static helpers find the overlay again by name to update its text, read the list
 * selection, hide, show or remove it. NOTIFY_FRAME_D_HEIGHT is static and is rewritten by every
 * init call, so any read of it sees the value set by the most recently built alert.
 */
package jp.welnotec.kaihoukareshi;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;

public class MyAlertView extends MyFrameLayout {
	
	/**
	 * Bottom frame height in design units. It is not final because init writes 7 for button-less
	 * alerts and 103 for the rest, and the one value is shared by all instances.
	 */
	private static double NOTIFY_FRAME_D_HEIGHT = 103.0;
	/**
	 * Layout sizes in design units, each passed through MyGlobal.convL before use. Titles sit at
	 * 10 plus the string offset of 10, subtitles at 76 plus 10, and body text starts at 142 only
	 * when a subtitle is shown.
	 */
	private static final double NOTIFY_FRAME_U_HEIGHT = 83.0;
	private static final double NOTIFY_BUTTON_WIDTH = 270.0;
	private static final double NOTIFY_BUTTON_HEIGHT = 90.0;
	private static final double NOTIFY_TITLE_OFFSET = 10.0;
	private static final double NOTIFY_TITLE_HEIGHT = 56.0;
	private static final double NOTIFY_STRING_OFFSET = 10.0;
	private static final double NOTIFY_SUBTITLE_OFFSET = 76.0;
	private static final double NOTIFY_SUBTITLE_HEIGHT = 46.0;
	private static final double NOTIFY_TEXT_OFFSET = 142.0;
	
	/**
	 * ARGB value with alpha 0x7f, about half opacity, over black.
	 */
	public final static int DEFBACKCOLOR = 0x7f000000;
	/**
	 * Type codes: the message constructor branches on ALERT_WAIT, ALERT_CHECK_OK, ALERT_YES_OR_NO,
	 * ALERT_SELECT_FROM_TWO and ALERT_INPUTGUARD, and the list constructor on the three values
	 * from 200 up.
	 */
	public final static int ALERT_WAIT		= 0;
	public final static int ALERT_CHECK_OK	= 1;
	public final static int ALERT_YES_OR_NO	= 2;
	public final static int ALERT_CHECK_OK_BIG	= 4;
	public final static int ALERT_SELECT_FROM_TWO	= 5;
	public final static int ALERT_INPUTGUARD = 100;
	public final static int ALERT_SINGLESELECT = 200;
	public final static int ALERT_SINGLEQUICKSELECT = 201;
	public final static int ALERT_MULTISELECT = 202;

	private MyAlertView(Context context) {
		super(context);
	}

	/**
	 * Most instance methods reach their content through this lookup, and getListView,
	 * showAlertView, hideAlertView and quickUpdateAlertViewByUsetname use the result directly, so
	 * they rely on init or ezInit having added the inner frame.
	 */
	public MyFrameLayout getAlertView() {
		MyFrameLayout falertView = null;
		/* 基本ビュー取り出し	*/
		for(int i = 0; i < getChildCount(); i++) {
			View chview = getChildAt(i);
			try {
				// Exact class match, so subclasses of MyFrameLayout are skipped. Returns null when
				// no child is named "alertView".
				if(chview.getClass() == getClass().getClassLoader().loadClass("jp.welnotec.kaihoukareshi.MyFrameLayout")){
					MyFrameLayout av = (MyFrameLayout)chview;
					if("alertView".equals(av.getUsername())){
						falertView = av;
						break;
					}
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return falertView;
	}
	
	/**
	 * Searches one level inside the inner frame for a list with the exact class MyListView and the
	 * name "listView", as the list constructor adds it. Message-style alerts have none, so the
	 * result is null for them.
	 */
	public MyListView getListView() {
		MyListView flistView = null;
		MyFrameLayout alertView = this.getAlertView();
		for(int i = 0; i < alertView.getChildCount(); i++) {
			View chview = alertView.getChildAt(i);
			try {
				if(chview.getClass() == alertView.getClass().getClassLoader().loadClass("jp.welnotec.kaihoukareshi.MyListView")){
					MyListView lv = (MyListView)chview;
					if("listView".equals(lv.getUsername())){
						flistView = lv;
						break;
					}
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return flistView;
	}
	
	/**
	 * Lays out the inner frame in a fixed order: overlay name and background, then the three frame
	 * images, then the centered position, then title, subtitle and one body element chosen from
	 * the text string. It returns this so the constructors can chain on it.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private MyAlertView init(Context context, String uniqname, PointF alertsize, String title, String subtitle, String text, int backColor, boolean bButton,PointF offset){
			setUsername(uniqname);
			setBackgroundColor(backColor);
		
			double screenW = MyGlobal.mScrWidth;
			double screenH = MyGlobal.mScrHeight;
		
	        // 基本ビュー
	        MyFrameLayout alertView = MyFrameLayout.createWithColor(context, 0x00000000);
	        alertView.setUsername("alertView");
	        
	        // 枠
	        MyImageView fv_frame_u		= MyImageView.createWithRes(context, R.drawable.notify_frame_u);
	        MyImageView fv_frame_m		= MyImageView.createWithRes(context, R.drawable.notify_frame_m);
	        MyImageView fv_frame_d		= null;
	        // The bottom frame image depends on bButton. With buttons the taller 103 piece leaves
	        // room for them, and without buttons a 7 unit strip is used. Writing the static field
	        // here is what later size reads in this class pick up.
	        if(!bButton){
		        fv_frame_d		= MyImageView.createWithRes(context, R.drawable.notify_frame_d2);
		        NOTIFY_FRAME_D_HEIGHT		= 7.0;
	        }
	        else{
		        fv_frame_d		= MyImageView.createWithRes(context, R.drawable.notify_frame_d);
		        NOTIFY_FRAME_D_HEIGHT		= 103.0;
	        }
	        
	        {
	            // Heights are rounded and the middle piece takes what the ends leave. Example, if
	            // convL returned its input: height 400 with buttons gives uh 83, dh 103 and mh
	            // 214, stacked at y 0, 83 and 297.
	            long uh = Math.round(MyGlobal.convL(NOTIFY_FRAME_U_HEIGHT));
	            long dh = Math.round(MyGlobal.convL(NOTIFY_FRAME_D_HEIGHT));
	            long mh = Math.round(alertsize.y - uh - dh);
	            
	            alertView.addView(fv_frame_u, 0.0, 0.0,  alertsize.x,   uh);
	            alertView.addView(fv_frame_m, 0.0, uh,  alertsize.x,   mh);
	            alertView.addView(fv_frame_d, 0.0, uh+mh,  alertsize.x,   dh);
	        }
	        
	        /* 真ん中に配置 */
	        double alertx = (screenW - alertsize.x)/2.0;
	        // The frame is centered first and any offset is added afterwards. Example: screen 1080
	        // wide and alert 592 wide give alertx 244, and an offset x of 30 moves it to 274.
	        double alerty = (screenH - alertsize.y)/2.0;
	        if(offset != null){
	        	alertx += offset.x;
	        	alerty += offset.y;
	        }
	        
	        // Only the y position goes through MyGlobal.convBY, after dividing by mScale. The x
	        // position is used without conversion.
	        alerty = MyGlobal.convBY(context, alerty/MyGlobal.mScale);
	        
	        this.addView(alertView, alertx, alerty, alertsize.x, alertsize.y);
	        
	        // タイトル
	        double ofsy = MyGlobal.convL(NOTIFY_TITLE_OFFSET);
	        if(title != null){
	        	/* label設定 */
	            MyTextView label = MyTextView.create(context, MyGlobal.convL(42), "", 0xff000000, 0.0 );
	            // The title label is inset 20 on each side and uses font size 42. It is created
	            // black and switched to white below. The padding of -10 lifts the text, and the
	            // title is parsed as HTML, so markup in it renders.
	            alertView.addView(label, MyGlobal.convL(20.0), ofsy+MyGlobal.convL(NOTIFY_STRING_OFFSET), alertsize.x-MyGlobal.convL(20.0)*2.0, MyGlobal.convL(NOTIFY_TITLE_HEIGHT));
	            label.setUsername("title");
	            label.setPadding(0, -10, 0, 0);
	        
	            label.setTextColor(0xffffffff);
	            label.setText(Html.fromHtml(title));
	        }

	        // ofsy marks the top of the next text block. It moves to the subtitle slot whether or
	        // not a title exists, and on to NOTIFY_TEXT_OFFSET only when a subtitle is shown, so
	        // body text starts higher when there is no subtitle.
	        ofsy = MyGlobal.convL(NOTIFY_SUBTITLE_OFFSET);
	        if(subtitle != null){
	        	/* label設定 */
	            MyTextView label = MyTextView.create(context, MyGlobal.convL(24), "", 0xff000000, 0.0 );
	            // The subtitle uses font size 24 and keeps the black text it was created with.
	            alertView.addView(label, MyGlobal.convL(20.0), ofsy+MyGlobal.convL(NOTIFY_STRING_OFFSET), alertsize.x-MyGlobal.convL(20.0)*2.0, MyGlobal.convL(NOTIFY_SUBTITLE_HEIGHT));
	            label.setUsername("subtitle");
	        
	            label.setText(Html.fromHtml(subtitle));
	            
	            ofsy = MyGlobal.convL(NOTIFY_TEXT_OFFSET);
	        }
	        
	        // テキスト
	        {
	        	if(text != null){
		            // The body area ends above the bottom frame, so this height is the value init
		            // chose for NOTIFY_FRAME_D_HEIGHT: 103 with buttons and 7 without.
		            double buttonheight  = Math.round(MyGlobal.convL(NOTIFY_FRAME_D_HEIGHT) );

				    // Body dispatch: exactly "$WAIT" shows only a spinner. A string containing
				    // "$URI" loads a page, one containing "$WEBVIEW" renders HTML, and anything
				    // else becomes a multiline HTML label. "$URI" is tested first, so a string
				    // holding both markers is treated as a URL.
				    if(text.equals("$WAIT")){
				    	MyImageView iv = MyImageView.createWithRes(context, R.drawable.arrowwait);
				    	iv.setUsername("$WAIT");
				        // The spinner is a 120 square centered in the space between ofsy+6 and the
				        // bottom frame. Example, if convL returned its input: height 400, width
				        // 592, buttons, no subtitle gives ofsy 76 and textheight 215, so the
				        // spinner sits at x 236, y 129.5.
				        double textheight = alertsize.y - (MyGlobal.convL(6.0)+ofsy) - buttonheight;

				        double indicatorheight = MyGlobal.convL(120.0);
				        alertView.addView(iv, (alertsize.x-indicatorheight)/2.0, (textheight-indicatorheight)/2.0+(MyGlobal.convL(6.0)+ofsy), indicatorheight, indicatorheight);
				        //ビューアニメーション
				        ObjectAnimator transAnimator = ObjectAnimator.ofFloat(iv, "rotation", 0.0f, 360.0f);
				        // One full turn per second, repeated without end because a repeat count of
				        // -1 means infinite. No interpolator is set, so the default
				        // accelerate-decelerate timing applies, and the listener does nothing.
				        transAnimator.setDuration(1000);
				        transAnimator.setRepeatCount(-1);
				        transAnimator.addListener( new AnimatorListenerAdapter() { @Override
				        public void onAnimationStart(Animator animation) {                            
				        } @Override                    
				        public void onAnimationEnd(Animator animation) {
				        } } );
				        transAnimator.start();
				    }
				    else if(text.contains("$URI")){
				    	// The web area is inset 20 on each side and runs from ofsy+6 down to the
				    	// top of the bottom frame.
				    	double width = alertsize.x-MyGlobal.convL(20.0)*2.0;
				        double height = alertsize.y - (MyGlobal.convL(6.0)+ofsy) - buttonheight;
				        double ox = MyGlobal.convL(20.0);
				        double oy = ofsy+MyGlobal.convL(6.0);

					    {
					    	MyImageView iv = MyImageView.createWithRes(context, R.drawable.arrowwait);
					    	iv.setUsername("$WAIT");
					        double textheight = alertsize.y - (MyGlobal.convL(6.0)+ofsy) - buttonheight;

					        double indicatorheight = MyGlobal.convL(120.0);
					        // The spinner is shrunk to the available height so it fits inside
					        // small dialogs.
					        if(height < indicatorheight)
					        	indicatorheight = height;
					        alertView.addView(iv, (alertsize.x-indicatorheight)/2.0, (textheight-indicatorheight)/2.0+(MyGlobal.convL(6.0)+ofsy), indicatorheight, indicatorheight);
					        //ビューアニメーション
					        ObjectAnimator transAnimator = ObjectAnimator.ofFloat(iv, "rotation", 0.0f, 360.0f);
					        transAnimator.setDuration(1000);
					        transAnimator.setRepeatCount(-1);
					        transAnimator.addListener( new AnimatorListenerAdapter() { @Override
					        public void onAnimationStart(Animator animation) {                            
					        } @Override                    
					        public void onAnimationEnd(Animator animation) {
					        } } );
					        transAnimator.start();
					    	
					    	
									final MyWebView wv = new MyWebView(context);	        
									// Text must hold at least one comma, because array[1] is read
									// without a length check. The second comma-separated field is
									// the URL.
									String array[] = text.split(",");
				
						        	wv.setUsername("text");
						        	
									wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
									final Context  linkContext = context;
									
									// Cache clearing and the disabled app cache make every load
									// fetch the page again.
									wv.clearCache(true);
									wv.getSettings().setAppCacheEnabled(false);
									
									wv.getSettings().setJavaScriptEnabled(true);
			
									// The web view stays hidden while the page loads, so only the
									// spinner shows until onPageFinished runs.
									wv.setVisibility(View.GONE);
									wv.setWebViewClient(new WebViewClient() {
										
										@Override
										public void onPageFinished(WebView view, String url) {
											// On a normal load the page becomes visible at alpha 0
											// and is revealed after 1000 ms, when the spinner is
											// also hidden. When quickUpdateAlertViewByUsetname has
											// set the quick-visible flag, the spinner goes at once
											// and the page shows immediately.
											if(wv.getLoadFinishQuickVisible() == false){
												// ページ表示時に非同期インジゲータを消す.
												MyGlobal.getHandler().postDelayed(new Runnable() {
													public void run() {
														wv.setAlpha(1.0f);
														iv.setVisibility(View.GONE);
													}
												}, 1000);
												
												wv.setAlpha(0.0f);
											}
											else{
												iv.setVisibility(View.GONE);
											}
											wv.setVisibility(View.VISIBLE);
										}
										
										
										@Override
										public void onReceivedError(WebView view,
												int errorCode, String description, String failingUrl) {
										}
				
									    // Every navigation the page starts is intercepted here.
									    // The URL opens in an external activity when linkUrlCheck
									    // agrees, and linkClick is called afterwards. Returning
									    // true keeps the web view on its current page either way.
									    @Override
						            public boolean shouldOverrideUrlLoading(WebView view, String url) {
							            super.shouldOverrideUrlLoading(view, url);
							            
							            // 実際に外部ブラウザで開くかどうかはlinkUrlCheckに依存.
							            if(linkUrlCheck(view, url)){
								            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								            linkContext.startActivity(intent);
								    		linkClick(view,url);
							            }
							            
							            /* WebView内では遷移させないためにtrueを返す. */
							            return true;
						        	}
								});
								// The page starts loading before its scale and layout are set. It
								// stays hidden until loading finishes.
								wv.loadUrl(array[1]);
				
								// Scales a page laid out 640 pixels wide to the view width.
								// Example: width 552 gives 0.8625, so the initial scale is
								// ceil(86.25) = 87 percent.
								double webviewscale = width / 640.0;
				
								wv.getSettings().setUseWideViewPort(true);
								wv.setInitialScale((int)Math.ceil(100.0*webviewscale)); 
								// 0xffffff has a zero alpha byte, so this background is fully
								// transparent.
								wv.setBackgroundColor(0xffffff);
					            // The web view is placed by margins in the inner frame, with the
					            // double sizes truncated to int.
					            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)width,(int)height);
								params.setMargins((int)ox, (int)oy, 0, 0);
					            alertView.addView(wv, params);
				    	}
				    	
				    }
				    else if(text.contains("$WEBVIEW")){
				    	// The same layout as the URL branch, except the gap below ofsy is 10
				    	// instead of 6.
				    	double width = alertsize.x-MyGlobal.convL(20.0)*2.0;
				        double height = alertsize.y - (MyGlobal.convL(10.0)+ofsy) - buttonheight;
				        double ox = MyGlobal.convL(20.0);
				        double oy = ofsy+MyGlobal.convL(10.0);

					    {
					    	MyImageView iv = MyImageView.createWithRes(context, R.drawable.arrowwait);
					    	iv.setUsername("$WAIT");
					        double textheight = alertsize.y - (MyGlobal.convL(10.0)+ofsy) - buttonheight;

					        double indicatorheight = MyGlobal.convL(120.0);
					        if(height < indicatorheight)
					        	indicatorheight = height;
					        alertView.addView(iv, (alertsize.x-indicatorheight)/2.0, (textheight-indicatorheight)/2.0+(MyGlobal.convL(10.0)+ofsy), indicatorheight, indicatorheight);
					        //ビューアニメーション
					        ObjectAnimator transAnimator = ObjectAnimator.ofFloat(iv, "rotation", 0.0f, 360.0f);
					        transAnimator.setDuration(1000);
					        transAnimator.setRepeatCount(-1);
					        transAnimator.addListener( new AnimatorListenerAdapter() { @Override
					        public void onAnimationStart(Animator animation) {                            
					        } @Override                    
					        public void onAnimationEnd(Animator animation) {
					        } } );
					        transAnimator.start();
					    	
					    	
									final MyWebView wv = new MyWebView(context);	        
									String array[] = text.split(",");
				
						        	wv.setUsername("text");
						        	
									wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
									final Context  linkContext = context;
									
									wv.setBackgroundColor(0x00000000);
									wv.clearCache(true);
									wv.getSettings().setAppCacheEnabled(false);
									
									wv.getSettings().setJavaScriptEnabled(true);
									// Overview mode with a wide viewport fits the 960-wide
									// viewport declared in the page to the view width.
									wv.getSettings().setLoadWithOverviewMode(true);
									wv.getSettings().setUseWideViewPort(true);

									wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
									
									wv.setVisibility(View.GONE);
									wv.setWebViewClient(new WebViewClient() {
										
										@Override
										public void onPageFinished(WebView view, String url) {
											if(wv.getLoadFinishQuickVisible() == false){
												// ページ表示時に非同期インジゲータを消す.
												MyGlobal.getHandler().postDelayed(new Runnable() {
													public void run() {
														wv.setAlpha(1.0f);
														iv.setVisibility(View.GONE);
													}
												}, 1000);
												
												wv.setAlpha(0.0f);
											}
											else{
												iv.setVisibility(View.GONE);
											}
											wv.setVisibility(View.VISIBLE);
										}
										
										
										@Override
										public void onReceivedError(WebView view,
												int errorCode, String description, String failingUrl) {
										}
				
									    @Override
						            public boolean shouldOverrideUrlLoading(WebView view, String url) {
							            super.shouldOverrideUrlLoading(view, url);
							            
							            // 実際に外部ブラウザで開くかどうかはlinkUrlCheckに依存.
							            if(linkUrlCheck(view, url)){
								            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								            linkContext.startActivity(intent);
								    		linkClick(view,url);
							            }
							            
							            /* WebView内では遷移させないためにtrueを返す. */
							            return true;
						        	}
								});
								
	                            // The font file is read from the external path in a folder named
	                            // after the font, as a ttf with the same name.
	                            String fontfile = "migu-1p-regular";
	                            
	                            String destpath = MyGlobal.getExternalPath(context);
	                            final String destFile = destpath + fontfile + "/" + fontfile + ".ttf";
	                            String fontfamily="<style type='text/css'>@font-face{font-family:"+fontfile+";src:url('file:///"+ destFile+"')}</style>";
	                            String meta="<meta name='viewport' content='width=960' />";
	                            String span="<span style='font-family:" + fontfile + ";font-size:32px;line-height:34px;'>";
	                            String body = "<body style='background-color:transparent;margin:0;padding:0;word-break:break-all;'>";
	                            // Only the second comma field is shown, inserted as raw HTML
	                            // inside a 32px span. Content after another comma falls into
	                            // array[2] and is only checked for "$SCROLL".
	                            String srcString = "<html><head>" + meta + fontfamily + "</head>" + body + span + array[1] + "</span></body></html>";
	                            // With this base URL, relative references in the markup resolve
	                            // against the app's assets folder.
	                            wv.loadDataWithBaseURL("file:///android_asset/",srcString,"text/html","utf-8","");
	                            
				    			// An optional third field containing "$SCROLL" turns scrolling on
				    			// through MyWebView.setScrollEnable.
				    			if(	(array.length > 2) && 
				    				(array[2].contains("$SCROLL"))){
				    				wv.setScrollEnable(true);
				    			}
				    			
					            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)width,(int)height);
								params.setMargins((int)ox, (int)oy, 0, 0);
					            alertView.addView(wv, params);
				    	}
				    	
				    }
				    else{
			        	// label設定
			            MyTextView label = MyTextView.create(context, MyGlobal.convL(32), "", 0xff000000, 0.0 );
			        	// Plain body text is a multiline label with font size 32. It runs from
			        	// ofsy+10 down to the bottom frame, and the text is parsed as HTML.
			        	label.setUsername("text");
			        	label.setMultiline();
			            label.setLineSpacing(0.0f, 1.0f);
			            alertView.addView(label, MyGlobal.convL(20.0), ofsy+MyGlobal.convL(NOTIFY_STRING_OFFSET), alertsize.x-MyGlobal.convL(20.0)*2.0, alertsize.y - (MyGlobal.convL(6.0)+ofsy) - buttonheight);
	
			            label.setText(Html.fromHtml(text));
	
			        }
		        }
	        }
	        

        return this;
	}
	
	/**
	 * Minimal build used by the input guard: name, background, and a zero-size transparent inner
	 * frame at the origin. The frame exists only so getAlertView can find it.
	 */
	private MyAlertView ezInit(Context context, String uniqname, int backColor){
			setUsername(uniqname);
			setBackgroundColor(backColor);

	        // 基本ビュー
	        MyFrameLayout alertView = MyFrameLayout.createWithColor(context, 0x00000000);
	        alertView.setUsername("alertView");
	        addView(alertView, 0.0, 0.0, 0.0, 0.0);

        return this;
	}

	/**
	 * Walks the inner frame's direct children and updates every one with the exact class
	 * MyTextView or MyWebView whose name matches. A null name matches nothing. Each change is
	 * posted through MyGlobal.getHandler() instead of being applied directly, so it takes effect
	 * later.
	 */
	public void quickUpdateAlertViewByUsetname(final Context context, final String value, String username){
		final MyFrameLayout falertView = getAlertView();
        for(int i = 0; i < falertView.getChildCount(); i++) {
            final View chview = falertView.getChildAt(i);
            try {
            	if(chview.getClass() == falertView.getClass().getClassLoader().loadClass("jp.welnotec.kaihoukareshi.MyTextView")){
                    MyTextView tv = (MyTextView)chview;
                    // There is no break, so all matching views with the same name get the new
                    // value.
                    if(username != null && username.equals(tv.getUsername())){
                    	final MyTextView ftv = tv;
			            MyGlobal.getHandler().post(new Runnable() {
			                public void run() {
							    ftv.setText(Html.fromHtml(value));
			                }
			            });
                    }
            	}
            	
            	if(chview.getClass() == falertView.getClass().getClassLoader().loadClass("jp.welnotec.kaihoukareshi.MyWebView")){
                    MyWebView wv = (MyWebView)chview;
                    if(username != null && username.equals(wv.getUsername())){
                		final MyWebView fwv = wv;
			            MyGlobal.getHandler().post(new Runnable() {
			                public void run() {
							    // A value with neither marker leaves the web view unchanged. Both
							    // branches read array[1], so the value needs a comma.
							    if(value.contains("$URI")){
							    	String array[] = value.split(",");
				    				fwv.loadUrl(array[1]);
							    }
							    else if(value.contains("$WEBVIEW")){
									String array[] = value.split(",");
		                            String fontfile = "migu-1p-regular";
		                            String destpath = MyGlobal.getExternalPath(context);
		                            final String destFile = destpath + fontfile + "/" + fontfile + ".ttf";
		                            String fontfamily="<style type='text/css'>@font-face{font-family:"+fontfile+";src:url('file:///"+ destFile+"')}</style>";
		                            // Unlike the first load, this viewport also fixes the scale,
		                            // and the page is given no base URL.
		                            String meta="<meta name='viewport' content='width=960, initial-scale=0.3333, minimum-scale=0.3333' />";
		                            
		                            String span="<span style='font-family:" + fontfile + ";font-size:32px;line-height:34px;'>";
		                            String body = "<body style='background-color:transparent;margin:0;padding:0;word-break:break-all;'>";
		                            String srcString = "<html><head>" + meta + fontfamily + "</head>" + body + span + array[1] + "</span></body></html>";
		                            // The flag is set before loading so the shared onPageFinished
		                            // hides the spinner at once instead of fading the page in
		                            // after a delay.
		                            fwv.setLoadFinishQuickVisible(true);
		                            fwv.loadDataWithBaseURL(null, srcString, "text/html; charset=utf-8", "utf-8", null);
							    }
			                }
			            });
                    }
            	}
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
	}

	/**
	 * Title, subtitle and text wrappers use the names that init gives the views it creates.
	 */
	public void quickUpdateAlertViewTitle(final Context context, final String value){
		quickUpdateAlertViewByUsetname(context, value, "title");
	}

	public void quickUpdateAlertViewSubtitle(final Context context, final String value){
		quickUpdateAlertViewByUsetname(context, value, "subtitle");
	}

	public void quickUpdateAlertViewText(final Context context, final String value){
		quickUpdateAlertViewByUsetname(context, value, "text");
	}

	/**
	 * Attaches at full screen size and fades the overlay from alpha 0 to 1 over 500 ms.
	 */
	public void dispAlertView(MyFrameLayout parent){
       parent.addView(this, 0.0, 0.0, MyGlobal.mScrWidth, MyGlobal.mScrHeight);
       
        //ビューアニメーション
        ObjectAnimator transAnimator = ObjectAnimator.ofFloat(this, "alpha", 0.0f, 1.0f);
        transAnimator.setDuration(500);
        transAnimator.setRepeatCount(0);
        transAnimator.addListener( new AnimatorListenerAdapter() { @Override
        public void onAnimationStart(Animator animation) {                            
        } @Override                    
        public void onAnimationEnd(Animator animation) {
        } } );
        transAnimator.start();
        
	}
	
	/**
	 * Fades out over 500 ms. Only when the fade ends does it call the callback with this overlay,
	 * then detach it.
	 */
	public void clearAlertView(final MyObject obj){
        //ビューアニメーション
        ObjectAnimator transAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
        transAnimator.setDuration(500);
        transAnimator.setRepeatCount(0);
        transAnimator.addListener( new AnimatorListenerAdapter() { @Override
        public void onAnimationStart(Animator animation) {                            
        } @Override                    
        public void onAnimationEnd(Animator animation) {
           	// The callback runs while the overlay is still attached and filled, so it can still
           	// read the list selection by name through getSelect.
           	if(obj != null)
        		obj.callback(MyAlertView.this);
           	quickClearAlertView();
        } } );
        transAnimator.start();
        
	}
	
	/**
	 * Attaches without animation, with the screen size truncated to int.
	 */
	public void quickDispAlertView(MyFrameLayout parent){
       parent.addView(this, 0.0, 0.0, (int)MyGlobal.mScrWidth, (int)MyGlobal.mScrHeight);
	}
	
	/**
	 * Empties the overlay first, then detaches it when it has a parent. On an overlay that is
	 * already detached only the emptying happens.
	 */
	public void quickClearAlertView(){
		this.removeAllViews();
		ViewGroup parent = (ViewGroup)this.getParent();
		if(parent != null){
			parent.removeView(this);
		}
	}
	
	/**
	 * Pairs with hideAlertView. Input and the inner frame come back when the 333 ms fade-in
	 * starts.
	 */
	public void showAlertView(){
        //ビューアニメーション
        ObjectAnimator transAnimator = ObjectAnimator.ofFloat(this, "alpha", 0.0f, 1.0f);
        transAnimator.setDuration(333);
        transAnimator.setRepeatCount(0);
        transAnimator.addListener( new AnimatorListenerAdapter() { @Override
        public void onAnimationStart(Animator animation) {   
        	setInputable(true);
        	getAlertView().setVisibility(View.VISIBLE);
        } @Override           
        public void onAnimationEnd(Animator animation) {
        } } );
        transAnimator.start();
	}

	/**
	 * Input is blocked and the inner frame hidden at once, then the overlay fades out over 333 ms.
	 * The overlay stays attached, so get, isVisible and show still find it.
	 */
	public void hideAlertView(){
		setInputable(false);
		getAlertView().setVisibility(View.GONE);
        //ビューアニメーション
        ObjectAnimator transAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
        transAnimator.setDuration(333);
        transAnimator.setRepeatCount(0);
        transAnimator.addListener( new AnimatorListenerAdapter() { @Override
        public void onAnimationStart(Animator animation) {                            
        } @Override                    
        public void onAnimationEnd(Animator animation) {
        } } );
        transAnimator.start();
	}
	
	/**
	 * Message-style build. Each type picks the default size of 632-40 by 400 design units, or 480
	 * for the two-choice type, unless selfsize is given. It then calls init and adds the type's
	 * spinner or buttons to the inner frame.
	 */
	public MyAlertView(	Context context,
						String uniqname, int type,
						String title, String subtitle, String text,
						String buttonYesTitle, String buttonYesUserName,
						String buttonNoTitle, String buttonNoUserName,
						OnTouchListener touchCancel,
						OnClickListener actionYes,
						OnClickListener actionNo,
						OnClickListener actionCancel,
						int backColor,
						PointF selfsize,
						PointF offset)  {
		super(context);
		
		PointF alertsize;
        // Button size is rounded once here. The yes/no branch replaces the width.
        double bw = Math.round(MyGlobal.convL(NOTIFY_BUTTON_WIDTH));
        double bh = Math.round(MyGlobal.convL(NOTIFY_BUTTON_HEIGHT));
        
        if(type == ALERT_WAIT){
    		// A copy of selfsize is taken, so later changes to the caller's point do not move this
    		// alert.
    		if(selfsize == null){
    			alertsize = new PointF((float)MyGlobal.convL(632-40), (float)MyGlobal.convL(400));
    		}
    		else{
    			alertsize = new PointF(selfsize.x, selfsize.y);
    		}			        
        	init(context, uniqname, alertsize, title, subtitle, text, backColor, false, offset);
        	// Read after init, which sets the bottom frame height for this alert.
        	double dh = Math.round(MyGlobal.convL(NOTIFY_FRAME_D_HEIGHT));
        	
			if(text == null){
				MyImageView iv = MyImageView.createWithRes(context, R.drawable.arrowwait);
				
				double indicatorheight = MyGlobal.convL(120.0);
				// Square spinner placed below the subtitle slot, or below the text offset when a
				// subtitle exists, capped at convL(120) and centered. With convL returning its
				// input, height 400, dh 7 and no subtitle: availY 86, availH 307 capped to 120,
				// iconX 236.
				double availH = alertsize.y - dh;
				double availY,iconX,iconW;
				if(subtitle != null){
					availY = MyGlobal.convL(NOTIFY_TEXT_OFFSET) + MyGlobal.convL(NOTIFY_STRING_OFFSET); 
					availH -= availY;
				}
				else{
					availY = MyGlobal.convL(NOTIFY_SUBTITLE_OFFSET) + MyGlobal.convL(NOTIFY_STRING_OFFSET); 
					availH -= availY;
				}
				if(availH > indicatorheight)
					availH = indicatorheight;
				
				iconX = (alertsize.x-availH)/2.0;
				iconW = availH;
				
				getAlertView().addView(iv, iconX, availY, iconW, availH);
		        //ビューアニメーション
		        ObjectAnimator transAnimator = ObjectAnimator.ofFloat(iv, "rotation", 0.0f, 360.0f);
		        // A linear interpolator keeps this spinner at a steady speed, unlike the spinners
		        // built in init.
		        transAnimator.setDuration(1000);
		        transAnimator.setRepeatCount(-1);
				transAnimator.setInterpolator( new LinearInterpolator() );
		        transAnimator.start();
		    }
	        // Without a touch listener, taps on the dimmed area fall through to onTouchEvent.
	        if(touchCancel != null){
	        	this.setOnTouchListener(touchCancel);
	        }
        }
        else if(type == ALERT_CHECK_OK){
    		// Single button, centered. Example, if convL returned its input: width 592 and width
    		// 270 give x 161, and height 400 with button height 90 gives y 304. The 6 unit gap is
    		// not converted.
    		if(selfsize == null){
    			alertsize = new PointF((float)MyGlobal.convL(632-40), (float)MyGlobal.convL(400));
    		}
    		else{
    			alertsize = new PointF(selfsize.x, selfsize.y);
    		}			        
        	init(context, uniqname, alertsize, title, subtitle, text, backColor, true, offset);
        	
			double bx = (alertsize.x - bw)/2.0;
	        MyButton button = MyButton.createWithRess(context, R.drawable.notify_button_off, R.drawable.notify_button_on, MyGlobal.convL(28), buttonYesTitle, 0xffffffff );
	        button.setUsername(buttonYesUserName);
	        button.setOnClickListener(actionYes);
	        getAlertView().addView(button, bx, alertsize.y - (6.0+bh), bw, bh);
	        
	        if(touchCancel != null){
	        	this.setOnTouchListener(touchCancel);
	        }
        }
        else if(type == ALERT_YES_OR_NO){
    		if(selfsize == null){
    			alertsize = new PointF((float)MyGlobal.convL(632-40), (float)MyGlobal.convL(400));
    		}
    		else{
    			alertsize = new PointF(selfsize.x, selfsize.y);
    		}			        
        	init(context, uniqname, alertsize, title, subtitle, text, backColor, true, offset);
        	
        	// Two buttons share the width. Example, if convL returned its input: width 592 gives
        	// width 282 each, bx 7 and bxx 3.5, so yes sits at 10.5 and no at 299.5.
        	bw = alertsize.x/2.0f - Math.round(MyGlobal.convL(7.0+7.0));
        	
			double bx = Math.round(MyGlobal.convL(7.0));
			double bxx = (alertsize.x - bx*2.0)/2.0 - bw;
			
			bxx *= 0.5;
			
	        MyButton button = MyButton.createWithRess(context, R.drawable.notify_button_off, R.drawable.notify_button_on, MyGlobal.convL(28), buttonYesTitle, 0xffffffff );
	        button.setUsername(buttonYesUserName);
	        button.setOnClickListener(actionYes);
	        getAlertView().addView(button, bx + bxx, alertsize.y - (6.0+bh), bw, bh);
	        
	        button = MyButton.createWithRess(context, R.drawable.notify_button_off, R.drawable.notify_button_on, MyGlobal.convL(28), buttonNoTitle, 0xffffffff );
	        button.setUsername(buttonNoUserName);
	        button.setOnClickListener(actionNo);
	        getAlertView().addView(button, alertsize.x/2.0f + bxx, alertsize.y - (6.0+bh), bw, bh);
	        
	        if(touchCancel != null){
	        	this.setOnTouchListener(touchCancel);
	        }
        }
        else if (type == ALERT_SELECT_FROM_TWO){
    		// Three stacked buttons measured up from the bottom edge. Example, if convL returned
    		// its input: height 480 gives tops at 98, 208 and 318, each button being 90 high with
    		// a 20 gap. The third has a fixed label, no name and the cancel action.
    		if(selfsize == null){
    			alertsize = new PointF((float)MyGlobal.convL(632-40), (float)MyGlobal.convL(480));
    		}
    		else{
    			alertsize = new PointF(selfsize.x, selfsize.y);
    		}			        
        	init(context, uniqname, alertsize, title, subtitle, text, backColor, true, offset);
        	
	        MyButton button = MyButton.createWithRess(context, R.drawable.notify_button_off, R.drawable.notify_button_on, MyGlobal.convL(28), buttonYesTitle, 0xffffffff );
	        button.setUsername(buttonYesUserName);
	        button.setOnClickListener(actionYes);
	        getAlertView().addView(button, (alertsize.x - bw )/2.0, alertsize.y - MyGlobal.convL(382), bw, bh);
	        
	        button = MyButton.createWithRess(context, R.drawable.notify_button_off, R.drawable.notify_button_on, MyGlobal.convL(28), buttonNoTitle, 0xffffffff );
	        button.setUsername(buttonNoUserName);
	        button.setOnClickListener(actionNo);
	        getAlertView().addView(button, (alertsize.x - bw)/2.0, alertsize.y - MyGlobal.convL(382) + MyGlobal.convL(20)+bh, bw, bh);

	        button = MyButton.createWithRess(context, R.drawable.notify_button_off, R.drawable.notify_button_on, MyGlobal.convL(28), "キャンセル", 0xffffffff );
	        button.setOnClickListener(actionCancel);
	        getAlertView().addView(button, (alertsize.x - bw )/2.0, alertsize.y - MyGlobal.convL(382) + (MyGlobal.convL(20)+bh)*2.0, bw, bh);
	        
	        if(touchCancel != null){
	        	this.setOnTouchListener(touchCancel);
	        }
        }
        else if (type == ALERT_INPUTGUARD){
        	// Builds only a zero-size inner view and attaches itself to the content view during
        	// construction, with no fade.
        	ezInit(context, uniqname, backColor);

			// The input guard attaches itself to the content view right away, so create skips its
			// own display step for it.
			quickDispAlertView(MyGlobal.getContentView());

	        if(touchCancel != null){
	        	this.setOnTouchListener(touchCancel);
	        }
        }
	}
	
	
	/**
	 * List-style build. The height grows with the adapter's row count and is capped by the screen.
	 * The type then picks the list placement, the choice mode and the buttons.
	 */
	public MyAlertView( Context context,
			String uniqname, int type,
			String title,  ArrayAdapter<Object> adapter,
			ArrayList<Integer> initialSelectArray,
			String buttonYesTitle, String buttonYesUserName,
			String buttonCancelTitle, String buttonCancelUserName,
			AdapterView.OnItemClickListener itemClick,
			OnTouchListener touchCancel,
			OnClickListener actionYes,
			OnClickListener actionCancel,
			int backColor,
			PointF offset)  {
		super(context);

		PointF alertsize;
		
        // These sizes are taken before init runs.
        double uh = Math.round(MyGlobal.convL(NOTIFY_FRAME_U_HEIGHT));
        // Every list alert inits with buttons, so dh is the 103 bottom frame that init sets for
        // them, whatever the last alert left in NOTIFY_FRAME_D_HEIGHT.
        double dh = Math.round(MyGlobal.convL(103.0));
        double bh = Math.round(MyGlobal.convL(NOTIFY_BUTTON_HEIGHT));
        
        double rowheight = Math.round(MyGlobal.convL(74.0+6.0));
        // Each row is 74+6 units, and the adapter must be non-null because it is counted here.
        double rowsheight = rowheight * adapter.getCount();
        
        // Every type except quick select also reserves a button row.
        if(type != ALERT_SINGLEQUICKSELECT)
        	rowsheight += bh;
        
        rowsheight += uh+dh;
        double height;
        // The cap leaves two rows of space on screen. Example, if convL returned its input: 5 rows
        // with buttons give 400+90+83+103 = 676, under the 1760 cap on a 1920-high screen.
        double maxheight = MyGlobal.mScrHeight-rowheight*2.0;
        if(rowsheight < maxheight)
        	height = rowsheight;
        else
        	height = maxheight;
        
		alertsize = new PointF((float)MyGlobal.convL(632-40), (float)height);		        

        
        if(type == ALERT_SINGLESELECT){
        	
        	// init is called with no subtitle or text, so only the frame and title are laid out.
        	init(context, uniqname, alertsize, title, null, null, backColor, true, offset);
        	
        	// リストビュー
            final MyListView lv = new MyListView(context);
            lv.setUsername("listView");
            lv.setAdapter(adapter);
        	
            double lvx = MyGlobal.convL(20.0);
            double lvy = uh;
            double lvw = alertsize.x - (lvx*2);
            // The list fills the space between the top frame and the button row above the bottom
            // frame.
            double lvh = alertsize.y - (uh+dh+bh);
    		getAlertView().addView(lv, lvx, lvy, lvw, lvh);

    		// Without initial indexes no row can be checked. getCheckedItemPositions then returns
    		// null, so getSelect yields null for this alert.
    		if(initialSelectArray == null || initialSelectArray.size() == 0){
    			lv.setChoiceMode(ListView.CHOICE_MODE_NONE);
    		}
    		else{
        		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            
        		// Single mode keeps one check, so when several indexes are given the last one
        		// wins.
        		for(int i=0; i < initialSelectArray.size(); i++){
            		int selindex = initialSelectArray.get(i);
                	lv.setItemChecked(selindex, true);
            	}
    		}
    		
			// Both actions give two side-by-side buttons, and only a cancel action gives one
			// centered button. A yes action without cancel adds no button. Example, if convL
			// returned its input: bxx = ((592-30)/2-270)/2 = 5.5, so yes sits at 20.5 and cancel
			// at 301.5.
			if(actionYes != null && actionCancel != null){
				double bx = Math.round(MyGlobal.convL(15));
				double bw = MyGlobal.convL(NOTIFY_BUTTON_WIDTH);
				double bxx = ((alertsize.x - bx*2.0)/2.0 - bw)/2.0;
				
		        MyButton button = MyButton.createWithRess(context, R.drawable.notify_button_off, R.drawable.notify_button_on, MyGlobal.convL(28), buttonYesTitle, 0xffffffff );
		        button.setUsername(buttonYesUserName);
		        button.setOnClickListener(actionYes);
		        getAlertView().addView(button, bx + bxx, alertsize.y - (dh+bh), bw, bh);
		        
		        button = MyButton.createWithRess(context, R.drawable.notify_button_off, R.drawable.notify_button_on, MyGlobal.convL(28), buttonCancelTitle, 0xffffffff );
		        button.setUsername(buttonCancelUserName);
		        button.setOnClickListener(actionCancel);
		        getAlertView().addView(button, alertsize.x/2.0f + bxx, alertsize.y - (dh+bh), bw, bh);
			}
			else if(actionYes == null && actionCancel != null){
				double bw = MyGlobal.convL(NOTIFY_BUTTON_WIDTH);
		        MyButton button = MyButton.createWithRess(context, R.drawable.notify_button_off, R.drawable.notify_button_on, MyGlobal.convL(28), buttonCancelTitle, 0xffffffff );
		        button.setUsername(buttonCancelUserName);
		        button.setOnClickListener(actionCancel);
		        getAlertView().addView(button, alertsize.x/2.0f - bw/2.0, alertsize.y - (dh+bh), bw, bh);
			}

            lv.setOnItemClickListener(itemClick);
            
	        // This is set even when touchCancel is null, which leaves no touch listener.
	        this.setOnTouchListener(touchCancel);
        }
        else if(type == ALERT_SINGLEQUICKSELECT){
        	
        	// Quick select has no buttons, and the list runs down to the bottom frame. A choice is
        	// expected to come through itemClick.
        	init(context, uniqname, alertsize, title, null, null, backColor, true, offset);
        	
        	// リストビュー
            final MyListView lv = new MyListView(context);
            lv.setUsername("listView");
            lv.setAdapter(adapter);
        	
            double lvx = MyGlobal.convL(15.0);
            double lvy = uh;
            double lvw = alertsize.x - (lvx*2);
            double lvh = alertsize.y - (uh+dh);
    		getAlertView().addView(lv, lvx, lvy, lvw, lvh);

    		if(initialSelectArray == null || initialSelectArray.size() == 0){
    			lv.setChoiceMode(ListView.CHOICE_MODE_NONE);
    		}
    		else{
        		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            
        		for(int i=0; i < initialSelectArray.size(); i++){
            		int selindex = initialSelectArray.get(i);
                	lv.setItemChecked(selindex, true);
            	}
    		}
    		

            lv.setOnItemClickListener(itemClick);
            
	        this.setOnTouchListener(touchCancel);
        }
        else if(type == ALERT_MULTISELECT){
        	
        	// Multi select always uses multiple choice, even with no initial indexes.
        	init(context, uniqname, alertsize, title, null, null, backColor, true, offset);
        	
        	// リストビュー
            final MyListView lv = new MyListView(context);
            lv.setUsername("listView");
            lv.setAdapter(adapter);
        	
            double lvx = MyGlobal.convL(20.0);
            double lvy = uh;
            double lvw = alertsize.x - (lvx*2);
            double lvh = alertsize.y - (uh+dh+bh);
    		getAlertView().addView(lv, lvx, lvy, lvw, lvh);
    		
    		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

    		if(initialSelectArray != null){
	    		for(int i=0; i < initialSelectArray.size(); i++){
	        		int selindex = initialSelectArray.get(i);
	            	lv.setItemChecked(selindex, true);
	        	}
    		}
			
			double bx = Math.round(MyGlobal.convL(20));
			// Three equal buttons fill the width inside 20 unit margins. Example, if convL
			// returned its input: width 592 gives 184 each, at x 20, 204 and 388.
			double bw = (alertsize.x - 2.0*bx)/3.0;

	        MyButton button = MyButton.createWithRess(context, R.drawable.notify_button_off, R.drawable.notify_button_on, MyGlobal.convL(28), "クリア", 0xffffffff );
	        // The clear button unchecks rows one by one as well as calling clearChoices, so every
	        // row is shown unchecked.
	        button.setOnClickListener(new OnClickListener(){
	            @Override
	            public void onClick(View v) {
	                // クリアボタンが押下されたら選択解除
	                lv.clearChoices();
	                ArrayAdapter<String> adapter = (ArrayAdapter<String>)lv.getAdapter();
	                for(int i = 0 ; i < adapter.getCount() ; i++){
	                    lv.setItemChecked(i, false);
	                }
	            }
	        });
	        getAlertView().addView(button,	bx, alertsize.y - (dh+bh), bw, bh);
	        
	        button = MyButton.createWithRess(context, R.drawable.notify_button_off, R.drawable.notify_button_on, MyGlobal.convL(28), buttonYesTitle, 0xffffffff );
	        button.setUsername(buttonYesUserName);
	        button.setOnClickListener(actionYes);
	        getAlertView().addView(button,	bx + bw, alertsize.y - (dh+bh), bw, bh);
	        
	        button = MyButton.createWithRess(context, R.drawable.notify_button_off, R.drawable.notify_button_on, MyGlobal.convL(28), buttonCancelTitle, 0xffffffff );
	        button.setUsername(buttonCancelUserName);
	        button.setOnClickListener(actionCancel);
	        getAlertView().addView(button, bx + bw + bw, alertsize.y - (dh+bh), bw, bh);
	        
            lv.setOnItemClickListener(itemClick);
            
	        this.setOnTouchListener(touchCancel);
        }
                
        return;
	}

    /**
     * Names act as unique keys: when an overlay with this name is already under the content view,
     * nothing is built and null is returned. Otherwise the overlay fades in on the given parent,
     * or on the content view when parent is null.
     */
    static public MyAlertView create( Context context,
    					String uniqname, int type,
    					String title, String subtitle, String text,
    					String buttonYesTitle, String buttonYesUserName,
    					String buttonNoTitle, String buttonNoUserName,
						OnTouchListener touchCancel,
						OnClickListener actionYes,
						OnClickListener actionNo,
						OnClickListener actionCancel,
						int backColor,
						PointF selfsize,
						PointF offset,
						MyFrameLayout parent) {
		MyAlertView av;
		av = MyAlertView.get(uniqname);
		if(av != null){
			return null;
		}
		av = new MyAlertView(context, uniqname, type, title, subtitle, text, buttonYesTitle, buttonYesUserName, buttonNoTitle, buttonNoUserName, touchCancel, actionYes, actionNo, actionCancel, backColor, selfsize, offset);
		// An input guard has already attached itself while it was built.
		if(av != null && av.getParent() == null){
			// get searches only the content view, so an overlay shown in another parent is not
			// found by name later, and a second one with the same name could be created.
			if(parent == null)
				av.dispAlertView(MyGlobal.getContentView());
			else
				av.dispAlertView(parent);
		}
		return av;
    }
	
    static public MyAlertView create( Context context,
			String uniqname, int type,
			String title, ArrayAdapter<Object> adapter, ArrayList<Integer> initialSelectArray,
			String buttonYesTitle, String buttonYesUserName,
			String buttonCancelTitle, String buttonCancelUserName,
			AdapterView.OnItemClickListener itemClick,
			OnTouchListener touchCancel,
			OnClickListener actionYes,
			OnClickListener actionCancel,
			int backColor,
			PointF offset,
			MyFrameLayout parent) {
	    MyAlertView av;
		av = MyAlertView.get(uniqname);
		if(av != null){
			return null;
		}
		
		// Unlike the other create method, this one always calls dispAlertView, since no list type
		// attaches itself while it is built.
		av = new MyAlertView(context, uniqname, type,  title, adapter, initialSelectArray, buttonYesTitle, buttonYesUserName, buttonCancelTitle, buttonCancelUserName, itemClick, touchCancel, actionYes, actionCancel, backColor, offset);
		if(av != null){
			if(parent == null)
				av.dispAlertView(MyGlobal.getContentView());
			else
				av.dispAlertView(parent);
		}
		return av;
	}
	
    /**
     * Scans only the direct children of the content view whose class is exactly MyAlertView. With
     * duplicates the last match is returned, and name must not be null because equals is called on
     * it.
     */
    static public MyAlertView get(String name) {
		MyAlertView rev = null;

	    for(int i=0; i < MyGlobal.getContentView().getChildCount(); i++){
	    	View chview = MyGlobal.getContentView().getChildAt(i);
	    	try {
				if(chview.getClass() == MyGlobal.getContentView().getClass().getClassLoader().loadClass("jp.welnotec.kaihoukareshi.MyAlertView")){
					MyAlertView av = (MyAlertView)chview;
					if(name.equals(av.getUsername())){
						rev = av;
					}
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
	    }

	    return rev;
    }
    
	/**
	 * Counts any direct MyAlertView child of the content view, including hidden overlays, input
	 * guards and ones still fading out.
	 */
	static public boolean isVisible(){
		for(int i=0; i < MyGlobal.getContentView().getChildCount(); i++){
	    	View chview = MyGlobal.getContentView().getChildAt(i);
	    	try {
				if(chview.getClass() == MyGlobal.getContentView().getClass().getClassLoader().loadClass("jp.welnotec.kaihoukareshi.MyAlertView")){
					return true;
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
	    }
		
		return false;
	}
	
	/**
	 * Fades the named overlay out, then calls the callback. An unknown name does nothing.
	 */
	static public void clear(String name, MyObject obj) {
	    MyAlertView av = MyAlertView.get(name);
	    if(av != null){
	    	av.clearAlertView(obj);
	    }
    }

	static public void clear(String name) {
	    MyAlertView av = MyAlertView.get(name);
	    if(av != null){
	    	av.clearAlertView(null);
	    }
    }

	/**
	 * Removes the named overlay at once, with no fade and no callback.
	 */
	static public void quickClear(String name) {
	    MyAlertView av = MyAlertView.get(name);
	    if(av != null){
	    	av.quickClearAlertView();
	    }
    }

	/**
	 * Always reports the click as handled, whatever super returns.
	 */
	@Override
	public boolean performClick() {
        super.performClick();
		return true;
	}
	
	/** タッチされたらクリックイベントを発生させる. */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        // A non-clickable overlay returns false so the event passes on. A clickable one consumes
        // every event and turns each release into a click. A touch listener that returns true
        // takes the event before this method runs.
        boolean ret;
        if (!isClickable()) {
            ret = false;
        } else {
            super.onTouchEvent(event);
            switch (event.getAction()) {
               case MotionEvent.ACTION_UP:
                   // Drops the click that super may have posted, so this is the only one.
                   cancelPendingInputEvents();
                   // タッチ終了時、クリックされた
                   performClick();
                   break;
            }
            ret = true;
        }
        return ret;
    }


	/**
	 * Hook for web links. It always returns true, so every link opens externally, and the
	 * linkClick hook after it does nothing.
	 */
	public boolean linkUrlCheck(WebView view, String url){
        	return true;
	}
	public void linkClick(WebView view, String url){
        	
	}

	/**
	 * Collects the checked row indexes in ascending order. The result is empty when nothing is
	 * checked, and null when the overlay, its list or its check states are missing.
	 */
	public static ArrayList<Integer> getSelect(String name){
		MyAlertView av = MyAlertView.get(name);
		ArrayList<Integer> rev = null;
	    
	    if(av != null){
		    MyListView lv = av.getListView();
	    	if(lv != null){
	            ArrayAdapter<String> adapter = (ArrayAdapter<String>)lv.getAdapter();
	            SparseBooleanArray checkedItemPositions = lv.getCheckedItemPositions();
	            if(checkedItemPositions != null){
	            	rev = new ArrayList<Integer>();
		            for(int i = 0 ; i < adapter.getCount() ; i++){
		                if(checkedItemPositions.get(i)){
		                    rev.add(i);
		                }
		            }
	            }
	    	}
	    }
	    
	    return rev;
	}
	
	/**
	 * hide and show do nothing for unknown names. They act only on the overlay that get finds
	 * under the content view.
	 */
	public static void hide(String name){
		MyAlertView av = MyAlertView.get(name);
	    if(av != null){
			av.hideAlertView();
	    }
	}

	public static void show(String name){
		MyAlertView av = MyAlertView.get(name);
	    if(av != null){
	    	av.showAlertView();
	    }
	}
	

	
}
