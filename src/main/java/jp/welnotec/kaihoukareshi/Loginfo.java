/*
 * Shows a full-screen log page: a background image, a title bar, a back button and a WebView with
 * an HTML summary of points, release count, stamps and progress toward the next level. The
 * constructor builds the views, then makeLogText fills an HTML template from MyGlobal values and
 * updateWebView wraps it with a font-face rule and a progress script before loading it. Taps on
 * the ten stamp links are caught by the WebViewClient and passed to levelinfo, which opens an
 * alert; any other link is sent out through an ACTION_VIEW intent. updateWebView and destroy
 * synchronize on this, so a load never runs on a WebView field that destroy is clearing.
 */
package jp.welnotec.kaihoukareshi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Locale;

public class Loginfo extends MyFrameLayout {
	/**
	 * Layout units passed through convL: the title bar's height and the back button's side, so the
	 * title spans 40 to 140 and the WebView starts at convL(140).
	 */
	final double TITLEHEIGHT = 100;
	/**
	 * The alert id is shared by MyAlertView.create and MyAlertView.clear in levelinfo, so both
	 * calls must use this same string.
	 */
	public final String LOGINFOLEVELINFOALERT = "loginfolevelinfoalert";
	MyWebView mWebView;
	//WebViewの初回描画中フラグ
	boolean mWebViewFirstdraw = true;

	@SuppressLint("SetJavaScriptEnabled")
	public Loginfo(Context context) {
		super(context);
		
		
		// 背景画像を設定
		{
			MyImageView iv = MyImageView.createWithRes(context,R.drawable.album_bg);
		    addView(iv, 0, 0, MyGlobal.mScrWidth, MyGlobal.mScrHeight);
		}
	    // タイトル
	    {
			// タイトルを追加
			MyTextView tv = MyTextView.create(context, MyGlobal.convL(50), "ログ", Color.WHITE, 0);
			tv.setSingleline();
			tv.setPadding(0,0,0,0);
			tv.setBackgroundColor(Color.rgb(68,55,61));
			tv.setGravity(Gravity.CENTER);
	    	tv.setTypeface(null,Typeface.BOLD);
			tv.setUsername("title");
	    	addView(tv, 0, MyGlobal.convL(40), MyGlobal.mScrWidth, MyGlobal.convL(TITLEHEIGHT));
	    }
	    // 戻るボタン
	    {
	    	MyButton bt = MyButton.createWithRess(context, R.drawable.back_off, R.drawable.back_on, 0.0, null, 0);
	    	bt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The screen closes only when lock() returns false; the back key is locked
					// before removal, and showStart is where both locks are released again.
					if (MyGlobal.lock() == false) {
						MyGlobal.lockBackKey();
						//この画面を閉じる
						MyGlobal.getRootViewController().removeView(mContext);
					}
				}
			});
		    addView(bt, 0, MyGlobal.convL(40), MyGlobal.convL(TITLEHEIGHT), MyGlobal.convL(TITLEHEIGHT));
	    }
	    //Webビューを追加
	    {
			mWebView = new MyWebView(mContext);
			mWebView.setUsername("text");
	        //ソフトウェア描画にする
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			//背景は透明
			mWebView.setBackgroundColor(Color.TRANSPARENT);
			//キャッシュをクリアし、使わないようにする
			mWebView.clearCache(true);
			mWebView.getSettings().setAppCacheEnabled(false);
			//JavaScriptを有効にする
			mWebView.getSettings().setJavaScriptEnabled(true);
			//画面に表示されているコンテンツが全て表示されるよう、ズーム率を変更する
		    mWebView.getSettings().setLoadWithOverviewMode(true);
		    //viewポートの広さをHTMLで設定
		    mWebView.getSettings().setUseWideViewPort(true);
			//レイアウトアルゴリズムは標準
			mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
			//クイック表示。WebViewの読み込み完了を待たずに表示する
			mWebView.setLoadFinishQuickVisible(true);
			//リンクのクリックを処理する
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					//読み込み完了していたらフラグをfalseに
					mWebViewFirstdraw = false;
				}
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					//読み込みエラー時は何もしない
				}
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Whatever the superclass returns is dropped; every path below returns true,
					// so the WebView itself never navigates.
					super.shouldOverrideUrlLoading(view, url);
					//HTML内にレベルボタンを作り、そのリンクがセットされている
					for (int n=0; n<10; n++) {
						// n=0 gives "level1.button", which is not a substring of "level10.button"
						// because "0" follows "level1" there, so contains() cannot send level 10
						// to level 1. The loop bound of 10 matches the ten links in makeLogText.
						String key = String.format(Locale.JAPAN, "level%d.button", n+1);
						if (url.contains(key)) {
							//レベルボタンの時
							levelinfo(n+1);
							return true;
						}
					}
					//レベルボタン以外は外部アプリで開く
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					// Any URL that is not a level link is handed to whatever app handles
					// ACTION_VIEW for it.
					mContext.startActivity(intent);
					//WebView内では遷移しない
					return true;
				}
			});
		    // The height leaves out the ad strip at the bottom and the convL(140) taken by the
		    // header, so the page scrolls inside the remaining space.
		    addView(mWebView, 0, MyGlobal.convL(140), MyGlobal.mScrWidth, MyGlobal.mScrHeight-MyGlobal.mAdScrHeight-MyGlobal.convL(140));
	    }
	    //HTMLを作成
	    {
			// The HTML is built once, here; changed values show only if makeLogText and
			// updateWebView run again.
			String html = this.makeLogText(mContext);
			this.updateWebView(html);
	    }
	}

	//HTMLテキストを生成
	private String makeLogText(Context context){
		// Ten entries are read by index below, so this list must hold at least ten file names or
		// get() throws.
		ArrayList<String> stampfilenames = MyGlobal.getStampFilenameArray(context);
		// The ratio is scaled to points and rounded: 0.4567 becomes 45.67, then 46, printed by
		// %.0f as "46".
		double totalkaihouritsu = Math.round(MyGlobal.getTotalKaihouritsu(mContext)*100.0);
		double nextlevelrest = Math.round(MyGlobal.getNextLevelRestInfo(context));
		
		// Every table uses font-size 64*0.6 = 38.4 and line-height 77*0.6 = 46.2, which %.0f
		// prints as 38px and 46px.
		double subscale = 0.6;
		// %% stands for a literal percent sign. The arguments fill the placeholders strictly in
		// order, and the last %f sets the progress bar's "to" value inside the html5jp-progress
		// class string that progress.js reads.
		final String html = String.format(Locale.JAPAN, 
			"<div style='font-family:migu-1p-regular;text-align:center;padding:10px'>"
			+"<table width='100%%' style='font-size:%.0fpx;line-height:%.0fpx'>"
			+"<tr style='background:rgba(255,255,255,0.5)'><td width='40%%' align='right'>トータルポイント</td><td width='60%%' align='center'>%.0fポイント</td></tr>"
			+"<tr style='background:rgba(231,167,207,0.5)'><td width='40%%' align='right'>解放した回数</td><td width='60%%' align='center'>%d回</td></tr>"
			+"</table><br>"
			+"<table width='100%%' style='font-size:%.0fpx;line-height:%.0fpx'>"
			+"<tr style='background:rgba(0,0,0,0.5);color:rgba(255,255,255,1)'><td width='100%%' align='center'>スタンプ</td></tr></table>"
			+"<table width='100%%' style='font-size:%.0fpx;line-height:%.0fpx'>"
			+"<tr style='background:rgba(255,255,255,0.5)'><td width='40%%' align='right'>解放したスタンプ</td><td width='60%%' align='center'>%d個</td></tr>"
			+"</table><br>"
			+"<table width='800px' align='center'><tr>"
			+"<td width='160px' height='160px' align='center'><a href='level1.button'><img width='160px' height='160px' src='%s'></img></a></td>"
			+"<td width='160px' height='160px' align='center'><a href='level2.button'><img width='160px' height='160px' src='%s'></img></a></td>"
			+"<td width='160px' height='160px' align='center'><a href='level3.button'><img width='160px' height='160px' src='%s'></img></a></td>"
			+"<td width='160px' height='160px' align='center'><a href='level4.button'><img width='160px' height='160px' src='%s'></img></a></td>"
			+"<td width='160px' height='160px' align='center'><a href='level5.button'><img width='160px' height='160px' src='%s'></img></a></td></tr><tr>"
			+"<td width='160px' height='160px' align='center'><a href='level6.button'><img width='160px' height='160px' src='%s'></img></a></td>"
			+"<td width='160px' height='160px' align='center'><a href='level7.button'><img width='160px' height='160px' src='%s'></img></a></td>"
			+"<td width='160px' height='160px' align='center'><a href='level8.button'><img width='160px' height='160px' src='%s'></img></a></td>"
			+"<td width='160px' height='160px' align='center'><a href='level9.button'><img width='160px' height='160px' src='%s'></img></a></td>"
			+"<td width='160px' height='160px' align='center'><a href='level10.button'><img width='160px' height='160px' src='%s'></img></a></td></tr></table><br>"
			+"<table width='100%%' style='font-size:%.0fpx;line-height:%.0fpx'>"
			+"<tr style='background:rgba(0,0,0,0.5);color:rgba(255,255,255,1)'><td width='100%%' align='center'>次のレベルアップまで</td></tr></table>"
			+"<table width='100%%' style='font-size:%.0fpx;line-height:%.0fpx'>"
			+"<tr style='background:rgba(255,255,255,0.5)'><td width='40%%' align='right'>スタンプ獲得まで</td><td width='60%%' align='center'>%.0fポイント</td></tr>"
			+"</table></div>"
			+"<br><div align='center' id='nextlevel' class='html5jp-progress [width:800;height:160;to:%f;animation:3;bar_bgc:#de3e95;nd:1;per_shw:false;frm_bdw:3;frm_bdtc:#f4aec2;frm_bdrc:#f4aec2;frm_bdbc:#f4aec2;frm_bdlc:#f4aec2;]' />"
			
			,64*subscale, 77*subscale
			,totalkaihouritsu
			,MyGlobal.getKaihouCount(context)
			,64*subscale, 77*subscale
			,64*subscale, 77*subscale
			,MyGlobal.getStamp(context)
			,stampfilenames.get(0), stampfilenames.get(1), stampfilenames.get(2), stampfilenames.get(3), stampfilenames.get(4)
			,stampfilenames.get(5), stampfilenames.get(6), stampfilenames.get(7), stampfilenames.get(8), stampfilenames.get(9)
			,64*subscale, 77*subscale
			,64*subscale, 77*subscale
			,nextlevelrest
			,MyGlobal.getNextLevelInfo(context)
		);
		return html;
	}

	//Webビュー用HTMLアップデート
	public void updateWebView(String html) {
		//フォントファイル名と拡張子（フォントファイルはExternalStorageに保存しているため、そのパスを記述）
		String font =  "migu-1p-regular";
	    String fontfilename = MyGlobal.getExternalPath(mContext)+font+"/"+font+".ttf";
	    
	    //HTMLテキスト組み立て。@font-faceを挟み込む
	    final String title =
	    		"<html><head>"
	    		+"<meta name='viewport' content='width=960px' />"
	    		+"<style type='text/css'>@font-face{font-family:"+font+";src:url('file:///"+fontfilename+"')}</style>"
	    		//プログレスバー表示用のjs
				+"<meta http-equiv='Content-Script-Type' content='text/javascript' /><script type='text/javascript' src='progress.js'></script>"
	    		+"</head>"
	    		+"<body style='background-color:transparent;margin:0;padding:0;word-break:break-all;'>"
	    		+"<span style='font-family:"+font+";font-size:32px;line-height:34px;'>"
	    		;
	    final String html_end = "</span></body></html>";
	    // The body arrives already wrapped in a span with the custom font, so makeLogText returns
	    // only the inner markup.
	    final String html_body = title +html+ html_end;
	    //表示更新
		synchronized(this){
			if (mWebView != null) {
				// The asset base URL makes the relative src 'progress.js' resolve from the app's
				// assets. The null check inside the lock skips loading once destroy has cleared
				// the field.
				mWebView.loadDataWithBaseURL( "file:///android_asset/", html_body, "text/html", "utf-8","");
			}
		}
	}
	
	/**
	 * レベル情報
	 */
	public void levelinfo(int level) {
		// Unlike the back button, this ignores the return value of lock(), so the alert opens even
		// when a lock was already held.
		MyGlobal.lock();
		//バックキーロック
		MyGlobal.lockBackKey();
		
		float restpoint = MyGlobal.getLevelRestInfo(mContext, level);
		String message = "";
		String buttontxt = "";
		message = "スタンプ獲得まで";
		// A rest of 12.4 shows the message "スタンプ獲得まで" with the button "あと12ポイント"; %.0f rounds the
		// float.
		buttontxt = String.format(Locale.JAPAN, "あと%.0fポイント", restpoint);
		// Zero or a negative rest means the stamp is already earned: the message is cleared and
		// the button reads "獲得済".
		if (restpoint <= 0) { // 獲得済
			message = "";
			buttontxt = "獲得済";
		}

		String titletxt = String.format(Locale.JAPAN, "レベル%d", level);
		// The close listener undoes what this method set: it releases the lock, lifts the back-key
		// block and clears the alert by the same id.
		MyAlertView.create(mContext, LOGINFOLEVELINFOALERT,
				MyAlertView.ALERT_CHECK_OK,
				titletxt,
				message,
				buttontxt,
				"閉じる",
				null,
				null,
				null,
				null,
				// 閉じるときの処理
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						MyGlobal.unlock();
						//バックキーの禁止を解除
						MyGlobal.unlockBackKey();
						MyAlertView.clear(LOGINFOLEVELINFOALERT);
					}
				}, null, null, Color.argb(128, 0, 0, 0),
				new PointF((float) MyGlobal.convL(500.0), (float) MyGlobal
						.convL(340.0)),
				new PointF(0, 0), null);
	}

	@Override
	public void start() {
	}
	/**
	 * Each time the screen is shown it picks an ad, releases the lock and back-key block set by
	 * whatever opened it, plays the log voice and shows an interstitial.
	 */
	@Override
	public void showStart() {
		//広告表示
		MyGlobal.choiceRandomAd(mContext);
		//画面ロック解除
		MyGlobal.unlock();
		//バックキーの禁止を解除
		MyGlobal.unlockBackKey();
		//ボイス再生
		MyGlobal.ezPlayVoice(mContext, MyWordsDBManager.GLOBAL_WORDS_PLAY_LOGBUTTON);
		//インタースティシャル広告を表示
		MyGlobal.showNendInterstitial();
	}
	/**
	 * Stops voice channel 0, which showStart used for the log button's voice.
	 */
	@Override
	public void hideStart() {
		//音を止める
		MyGlobal.stopVoice(0);
	}
	@Override
	public void finish() {
	}

	@Override
	public void destroy() {
		// The superclass teardown runs first; the field is then cleared under the same lock
		// updateWebView uses, so a concurrent update sees either a live view or null.
		super.destroy();
		synchronized(this){
			if (mWebView != null) {
				mWebView = null;
			}
		}
	}
	
}
