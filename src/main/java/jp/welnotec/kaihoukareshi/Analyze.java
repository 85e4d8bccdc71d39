/*
 * Builds a screen that estimates how long the battery will last for several kinds of use and shows
 * memory, CPU and battery figures as an HTML page in a WebView. The constructor lays out a
 * background, a title bar, a back button and the WebView. It then renders the page once, through
 * makeAnalyzeText and updateWebView. showStart launches checkMemoryTask, which keeps looping on a
 * worker thread while mAnalyze is true; the back button clears that flag. mWebView is nulled by
 * the back button and by destroy and is read by updateWebView, all inside synchronized blocks on
 * this instance.
 */
package jp.welnotec.kaihoukareshi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Analyze extends MyFrameLayout {
	/**
	 * Layout units passed through MyGlobal.convL: the title bar height, the side of the square
	 * back button, and (plus 40) the WebView's top edge.
	 */
	final double TITLEHEIGHT = 100.0;
	MyWebView mWebView = null;
	/**
	 * Volatile because the UI thread writes it (onPreExecute, back button) and checkMemoryTask's
	 * worker thread reads it in its loop condition.
	 */
	volatile boolean mAnalyze = false;
	/**
	 * Starts true and is cleared by onPageFinished once any page load completes.
	 */
	boolean mWebViewFirstdraw = true;
	
	public Analyze(final Context context) {
		super(context);
		{
			// Background image covering the full screen size reported by MyGlobal.
			final MyImageView iv = MyImageView.createWithRes(context, R.drawable.album_bg);
			double x, y, w, h;
			x = 0;
			y = 0;
			w = MyGlobal.mScrWidth;
			h = MyGlobal.mScrHeight;
			addView(iv, x, y, w, h);
		}
		{
			final MyTextView tv = MyTextView.create(context, MyGlobal.convL(50), "あと何分？", Color.WHITE, 0);
			tv.setSingleline();
			tv.setBackgroundColor(Color.rgb(68, 55, 61));
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			tv.setUsername("title");
			double x, y, w, h;
			x = 0;
			// The title bar sits 40 layout units below the top; the back button uses the same
			// offset, and the WebView starts at 40 + TITLEHEIGHT.
			y = MyGlobal.convL(40);
			w = MyGlobal.mScrWidth;
			h = MyGlobal.convL(TITLEHEIGHT);
			addView(tv, x, y, w, h);
		}
		{
			final MyButton bt = MyButton.createWithRess(context, R.drawable.back_off, R.drawable.back_on, 0, null, 0);
			double x, y, w, h;
			x = 0;
			y = MyGlobal.convL(40);
			w = MyGlobal.convL(TITLEHEIGHT);
			h = MyGlobal.convL(TITLEHEIGHT);
			bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Acts only when MyGlobal.lock() returns false, so repeated taps while the
					// lock is held do nothing.
					if (!MyGlobal.lock()) {
						MyGlobal.lockBackKey();
						// Clearing mAnalyze ends checkMemoryTask's loop. Nulling mWebView under
						// the same lock as updateWebView stops any later load from reaching a
						// removed view.
						synchronized (Analyze.this) {
							mAnalyze = false;
							mWebView = null;
							MyGlobal.getRootViewController().removeView(mContext);
						}
					}
				}
			});
			addView(bt, x, y, w, h);
		}
		mWebView = new MyWebView(mContext);
		mWebView.setUsername("text");
		mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.clearCache(true);
		mWebView.getSettings().setAppCacheEnabled(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Overview mode with a wide viewport lets the 960px viewport meta set in updateWebView be
		// scaled to fit this view's width.
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		mWebView.setLoadFinishQuickVisible(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(final WebView view, final String url) {
				mWebViewFirstdraw = false;
			}
			
			@Override
			public void onReceivedError(final WebView view, final int errorCode, final String description, final String url) {
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
				// Returning true keeps the WebView from navigating; the tapped link is handed to
				// another app as an ACTION_VIEW intent instead.
				super.shouldOverrideUrlLoading(view, url);
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				mContext.startActivity(intent);
				return true;
			}
		});
		{
			double x, y, w, h;
			x = 0;
			// The WebView's height is the screen height minus the ad area and minus this top
			// offset, so it fills the space between the title bar and the ad.
			y = MyGlobal.convL(TITLEHEIGHT + 40.0);
			w = MyGlobal.mScrWidth;
			h = MyGlobal.mScrHeight - MyGlobal.mAdScrHeight - y;
			addView(mWebView, x, y, w, h);
		}
		{
			// The page is rendered once here with the figures read at construction time.
			final String text = makeAnalyzeText();
			updateWebView(text);
		}
	}

	@Override
	public void start() {
	}

	@Override
	public void showStart() {
		MyGlobal.choiceRandomAd(mContext);
		MyGlobal.ezPlayVoice(mContext, MyWordsDBManager.GLOBAL_WORDS_PLAY_ANALYZEBUTTON);
		// THREAD_POOL_EXECUTOR runs the task in parallel rather than queuing it behind other
		// AsyncTasks on the default serial executor.
		new checkMemoryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		MyGlobal.showNendInterstitial();
	}
	
	@Override
	public void hideStart() {
		MyGlobal.stopVoice(0);
	}
	
	@Override
	public void finish() {
	}
	
	@Override
	public void destroy() {
		// Nulling the view under the lock makes any later updateWebView call skip loading.
		super.destroy();
		synchronized (this) {
			mWebView = null;
		}
	}
	
	/**
	 * Rounds the hour value to whole seconds, then takes the whole hours by integer division.
	 * Example: 2.51 h → 9036 s → 2. An infinite or very large input saturates to Integer.MAX_VALUE
	 * in the int cast.
	 */
	private int convHour(final double hours) {
		int seconds = (int) Math.round(hours * 60.0 * 60.0);
		int hour = (int) Math.floor(seconds / 3600);
		return hour;
	}
	/**
	 * Takes the seconds left after the whole hours and rounds them up to a whole minute. Example:
	 * 2.51 h → 9036 s, 2 h = 7200 s, rest 1836 s → 30.6 → 31.
	 */
	private int convMinute(final double hours) {
		int seconds = (int) Math.round(hours * 60.0 * 60.0);
		int hour = (int) Math.floor(seconds / 3600);
		int restSecond = (seconds - (hour * 60 * 60));
		return restSecond == 0 ? 0 : (int) Math.ceil(restSecond / 60.0);
	}
	private String makeAnalyzeText() {
        // These calls fill the static MyMemory fields (memory, CPU, battery) that the format
        // arguments read below, so they must run before the String.format.
        MyMemory.getDetailMemoryInfo();
        MyMemory.getMemoryInfo(mContext);
        MyMemory.getRuntimeMemory();
        MyMemory.getCPUInfo();
        MyMemory.getBatteryInfo();
        
        final MyPowerProfile pp = new MyPowerProfile(mContext);
        
        final double batterycapacity = pp.batterycapacity;
        // Scales the battery percentage to 0–1 and passes it through MyGlobal's Bezier curve,
        // giving the fraction of capacity counted as usable.
        final double powerlevel = MyGlobal.getDefaultBezierY(MyMemory.mBattery / 100.0);
        // Standby draw is weighted 90% idle CPU and 10% the first active CPU step. Remaining time
        // is capacity ÷ draw × powerlevel; e.g. capacity 3000, draw 10, powerlevel 0.5 → 150,
        // which convHour and convMinute treat as hours.
        double cpuactive = pp.cpuidle * 0.8 + pp.cpuidle * 0.1 + pp.cpuactives[0] * 0.1;
        double remainhour = ((batterycapacity / cpuactive) * powerlevel);
        
        // The other estimates add the last entry of cpuactives to each component's draw.
        cpuactive = pp.cpuactives[pp.cpuactives.length - 1];
        final double wifihour = ((batterycapacity / (pp.wifiactive + cpuactive)) * powerlevel);
        final double soundhour = ((batterycapacity / (pp.dspaudio + cpuactive)) * powerlevel);
        final double moviehour = ((batterycapacity / (pp.dspaudio + cpuactive + pp.dspvideo + pp.screenfull)) * powerlevel);
        // Not measured: LTE time is 90% of the Wi-Fi time, and call time is 1.9× that. Example:
        // Wi-Fi 10 h → LTE 9 h → call 17.1 h.
        final double ltehour = wifihour * 0.90;
        final double ringhour = ltehour * 1.90;
        
        final double scale = 0.7;
        final double subscale = 0.7;
        // Pixel sizes are base sizes times 0.7, printed with %.0f; e.g. 62 × 0.7 = 43.4 → 43px.
        final double fontsize = 62 * scale;
        final double lineheight = 72 * scale;
        
        // section header rows
        final double subfontsize = 64 * subscale;
        final double sublineheight = 77 * subscale;
        // section body rows
        final double subtextfontsize = 62 * subscale;
        final double subtextlineheight = 72 * subscale;
        
        // Arguments must follow placeholder order. First come the first table's font and line
        // sizes, then hour/minute pairs for standby, call, LTE, Wi-Fi, music and video. Each later
        // section takes header sizes, then body sizes, then its values. Doubled %% prints a
        // literal percent sign. Memory bytes become MB by dividing by 1024 twice, and shares are
        // taken against mTotalMemory; a zero total gives NaN or Infinity, not an exception.
        final String res = String.format(Locale.JAPAN, "<div style='font-family:migu-1p-regular;text-align:center;padding:10px'>" +
	    		"<table width='100%%' style='font-size:%.0fpx;line-height:%.0fpx'>" +
	    		"<tr style='background:rgba(255,255,255,0.5)'>" +
	    		"<td width='30%%' align='right'>待ちうけ</td>" +
	    		"<td width='70%%' align='center'>あと%02d時間%02d分</td>" +
	    		"</tr>" +
	    		"<tr style='background:rgba(231,167,207,0.5)'>" +
	    		"<td width='30%%' align='right'>通話</td>" +
	    		"<td width='70%%' align='center'>あと%02d時間%02d分</td>" +
	    		"</tr>" +
	    		"<tr style='background:rgba(255,255,255,0.5)'>" +
	    		"<td width='30%%' align='right'>3G/LTE</td>" +
	    		"<td width='70%%' align='center'>あと%02d時間%02d分</td>" +
	    		"</tr>" +
	    		"<tr style='background:rgba(231,167,207,0.5)'>" +
	    		"<td width='30%%' align='right'>Wi-Fi</td>" +
	    		"<td width='70%%' align='center'>あと%02d時間%02d分</td>" +
	    		"</tr>" +
	    		"<tr style='background:rgba(255,255,255,0.5)'>" +
	    		"<td width='30%%' align='right'>音楽</td>" +
	    		"<td width='70%%' align='center'>あと%02d時間%02d分</td>" +
	    		"</tr>" +
	    		"<tr style='background:rgba(231,167,207,0.5)'>" +
	    		"<td width='30%%' align='right'>動画</td>" +
	    		"<td width='70%%' align='center'>あと%02d時間%02d分</td>" +
	    		"</tr>" +
	    		"</table>" +
	    		"<br>" +
	    		"<table width='100%%' style='font-size:%.0fpx;line-height:%.0fpx'>" +
	    		"<tr style='background:rgba(0,0,0,0.5);color:rgba(255,255,255,1)'>" +
	    		"<td width='100%%' align='center'>Memory</td>" +
	    		"</tr>" +
	    		"</table>" +
	    		"<table width='100%%' style='font-size:%.0fpx;line-height:%.0fpx'>" +
	    		"<tr style='background:rgba(255,255,255,0.5)'>" +
	    		"<td width='30%%' align='right'>空き</td>" +
	    		"<td width='35%%' align='right'>%.1fMB</td>" +
	    		"<td width='35%%' align='left'>(%.2f%%)</td>" +
	    		"</tr>" +
	    		"<tr style='background:rgba(231,167,207,0.5)'>" +
	    		"<td width='30%%' align='right'>非使用中</td>" +
	    		"<td width='35%%' align='right'>%.1fMB</td>" +
	    		"<td width='35%%' align='leftt'>(%.2f%%)</td>" +
	    		"</tr>" +
	    		"<tr style='background:rgba(255,255,255,0.5)'>" +
	    		"<td width='30%%' align='right'>その他</td>" +
	    		"<td width='35%%' align='right'>%.1fMB</td>" +
	    		"<td width='35%%' align='left'>(%.2f%%)</td>" +
	    		"</tr>" +
	    		"<tr style='background:rgba(231,167,207,0.5)'>" +
	    		"<td width='30%%' align='right'>使用中</td>" +
	    		"<td width='35%%' align='right'>%.1fMB</td>" +
	    		"<td width='35%%' align='left'>(%.2f%%)</td>" +
	    		"</tr>" +
	    		"<tr style='background:rgba(255,255,255,0.5)'>" +
	    		"<td width='30%%' align='right'>固定中</td>" +
	    		"<td width='35%%' align='right'>%.1fMB</td>" +
	    		"<td width='35%%' align='left'>(%.2f%%)</td>" +
	    		"</tr>" +
	    		"</table>" +
	    		"<br>" +
	    		"<table width='100%%' style='font-size:%.0fpx;line-height:%.0fpx'>" +
	    		"<tr style='background:rgba(0,0,0,0.5);color:rgba(255,255,255,1)'>" +
	    		"<td width='100%%' align='center'>CPU</td>" +
	    		"</tr>" +
	    		"</table>" +
	    		"<table width='100%%' style='font-size:%.0fpx;line-height:%.0fpx'>" +
	    		"<tr style='background:rgba(255,255,255,0.5)'>" +
	    		"<td width='30%%' align='right'>使用中</td>" +
	    		"<td width='50%%' align='center'>%.2f%%</td>" +
	    		"</tr>" +
	    		"<tr style='background:rgba(231,167,207,0.5)'>" +
	    		"<td width='30%%' align='right'>アイドル</td>" +
	    		"<td width='50%%' align='center'>%.2f%%</td>" +
	    		"</tr>" +
	    		"</table>" +
	    		"<br>" +
	    		"<table width='100%%' style='font-size:%.0fpx;line-height:%.0fpx'>" +
	    		"<tr style='background:rgba(0,0,0,0.5);color:rgba(255,255,255,1)'>" +
	    		"<td width='100%%' align='center'>Battery</td>" +
	    		"</tr>" +
	    		"</table>" +
	    		"<table width='100%%' style='font-size:%.0fpx;line-height:%.0fpx'>" +
	    		"<tr style='background:rgba(255,255,255,0.5)'>" +
	    		"<td width='30%%' align='right'>残量</td>" +
	    		"<td width='50%%' align='center'>%.0f%%</td>" +
	    		"</tr>" +
	    		"<tr style='background:rgba(231,167,207,0.5)'>" +
	    		"<td width='30%%' align='right'>状態</td>" +
	    		"<td width='50%%' align='center'>%s</td>" +
	    		"</tr>" +
	    		"</table>" +
	    		"<br>" +
	    		"</div>",
	    		fontsize, lineheight, convHour(remainhour), convMinute(remainhour),
	    		convHour(ringhour), convMinute(ringhour),
	    		convHour(ltehour), convMinute(ltehour),
	    		convHour(wifihour), convMinute(wifihour),
	    		convHour(soundhour), convMinute(soundhour),
	    		convHour(moviehour), convMinute(moviehour),
	    		
	    		subfontsize, sublineheight, subtextfontsize, subtextlineheight,
	    		MyMemory.mFreeMemory / 1024.0 / 1024.0, (MyMemory.mFreeMemory / (double) MyMemory.mTotalMemory) * 100,
	    		MyMemory.mInactiveMemory / 1024.0 / 1024.0, (MyMemory.mInactiveMemory / (double) MyMemory.mTotalMemory) * 100,
	    		MyMemory.mUnknownMemory / 1024.0 / 1024.0, (MyMemory.mUnknownMemory / (double) MyMemory.mTotalMemory) * 100,
	    		MyMemory.mActiveMemory / 1024.0 / 1024.0, (MyMemory.mActiveMemory / (double) MyMemory.mTotalMemory) * 100,
	    		MyMemory.mWireMemory / 1024.0 / 1024.0, (MyMemory.mWireMemory / (double) MyMemory.mTotalMemory) * 100,
	    		
	    		subfontsize, sublineheight, subtextfontsize, subtextlineheight,
	    		MyMemory.mUseCPU, MyMemory.mIdleCPU,
	    		
	    		subfontsize, sublineheight, subtextfontsize, subtextlineheight,
	    		MyMemory.mBattery, MyMemory.mBatteryStatus);
		return res;
	}
	
	public void updateWebView(final String text) {
		final String fontfile = "migu-1p-regular";
		final String destFile = MyGlobal.getExternalPath(mContext) + fontfile + "/" + fontfile + ".ttf";
		final String fontfamily = "<style type='text/css'>@font-face{font-family:migu-1p-regular;src:url('file:///" + destFile + "')}</style>";
		final String meta = "<meta name='viewport' content='width=960px' />";
		final String span = "<span style='font-family:migu-1p-regular;font-size:32px;line-height:34px;'>";
		final String body = "<body style='background-color:transparent;margin:0;padding:0;word-break:break-all;'>";
	    final String html = "<html><head>" + meta + fontfamily + "</head>" + body + span + text + "</span></body></html>";
		synchronized (this) {
			// The check and the load share the lock with destroy and the back button, so the view
			// cannot be nulled between them.
			if (mWebView != null) {
				mWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html; charset=utf-8", "utf-8", null);
			}
		}
	}
	
	/**
	 * onPreExecute runs on the UI thread: it sets mAnalyze and releases the global tap and
	 * back-key locks. doInBackground then loops on a worker thread, sleeping through
	 * MyGlobal.sleep each pass.
	 */
	private class checkMemoryTask extends AsyncTask<Void , Integer, Boolean> {
		Calendar mCal;

		@Override
		protected void onPreExecute() {
			synchronized (Analyze.this) {
				mAnalyze = true;
			}
			MyGlobal.unlock();
			MyGlobal.unlockBackKey();
		}
		@Override
		protected Boolean doInBackground(final Void... params) {
			mCal = Calendar.getInstance();
			mCal.setTime(new Date());
			MyGlobal.sleep();
			// The loop exits once the back button's handler clears mAnalyze; each pass moves mCal
			// to the current time whenever more than 30 seconds have passed since it was last set.
			while (mAnalyze) {
				final Calendar cal = Calendar.getInstance();
				cal.setTime(new Date());
				if ((cal.getTimeInMillis() - mCal.getTimeInMillis()) > (30 * 1000)) {
					mCal = cal;
				}
				MyGlobal.sleep();
			}
			return true;
		}
		@Override
		protected void onPostExecute(final Boolean result) {
		}
	}
}
