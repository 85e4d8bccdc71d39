/*
 * Builds a full-screen page with a backdrop, a title bar, a back button, three buttons that open
 * external pages through ACTION_VIEW intents, and two buttons that show bundled license text in a
 * MyAlertView dialog. The whole layout is created in the constructor, with every position and size
 * passed through MyGlobal.convL. Each click handler first calls MyGlobal.lock() and acts only when
 * it returns false. The link and license handlers call unlock() right after acting, while the back
 * handler keeps the lock, locks the back key and asks the root view controller to remove this
 * page. showStart picks a random ad and releases both locks.
 */
package jp.welnotec.kaihoukareshi;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Official extends MyFrameLayout {
    /**
     * Title bar height in the same units convL takes; the back button uses the same 100 so it
     * matches the bar's height.
     */
    final double TITLEHEIGHT                = 100.0;

    public Official(Context context) {
        super(context);

        // ウインドウサイズ取得
        double _x = 0.0;
        double _y = 0.0;
        double _w = MyGlobal.mScrWidth;
        double _h = MyGlobal.mScrHeight;

        // 壁紙
        MyImageView iv = MyImageView.createWithRes(context, R.drawable.album_bg);
        // The backdrop spans the whole screen, from (0,0) with size mScrWidth by mScrHeight.
        addView(iv, _x, _y, _w, _h);

        // メニュー表題
        MyTextView tv = MyTextView.create(
                context, MyGlobal.convL(50), "オフィシャル", Color.WHITE, 0.0);
        tv.setSingleline();
        tv.setPadding(0, 0, 0, 0);
        tv.setBackgroundColor(Color.rgb(68, 55, 61));
        tv.setGravity(Gravity.CENTER);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setUsername("title");

        _x = 0.0;
        _y = MyGlobal.convL(40);
        _w = MyGlobal.mScrWidth;
        _h = MyGlobal.convL(TITLEHEIGHT);
        // The title bar runs the full screen width, starting 40 units down.
        addView(tv, _x, _y, _w, _h);

        // バックボタン
        MyButton bt = MyButton.createWithRess(context, R.drawable.back_off, R.drawable.back_on, 0.0, null, 0);

        _x = 0.0;
        _y = MyGlobal.convL(40);
        _w = MyGlobal.convL(100);
        // The back button sits at x 0 with the title bar's y and height, so it covers the left end
        // of that bar.
        _h = MyGlobal.convL(100);

        bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Proceeds only when lock() returns false; if another action holds the lock, the
                // tap is ignored.
                if (! MyGlobal.lock()) {
                    MyGlobal.lockBackKey();
                    // No unlock() here, so the lock stays held once removal of this page is
                    // requested; this page's showStart is where both locks are released.
                    MyGlobal.getRootViewController().removeView(mContext);
                }
            }
        });

        addView(bt, _x, _y, _w, _h);

        // ツイッター
        bt = MyButton.createWithRess(context, R.drawable.twitter, R.drawable.twitter, 0.0, null, 0);

        _x = MyGlobal.convL(56);
        _y = MyGlobal.convL(200);
        _w = MyGlobal.convL(100);
        // The three link buttons share one row at y 200, at x 56, 270 and 482, each 100 wide and
        // 125 tall.
        _h = MyGlobal.convL(125);

        bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (! MyGlobal.lock()) {
                    Uri uri = Uri.parse("https://twitter.com/example_studio");
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(i);
                    // unlock() runs as soon as startActivity returns, so the lock only covers the
                    // tap that launched the intent.
                    MyGlobal.unlock();
                }
            }
        });

        addView(bt, _x, _y, _w, _h);

        // ライン
        bt = MyButton.createWithRess(context, R.drawable.line, R.drawable.line, 0.0, null, 0);

        _x = MyGlobal.convL(270);
        _y = MyGlobal.convL(200);
        _w = MyGlobal.convL(100);
        _h = MyGlobal.convL(125);

        bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (! MyGlobal.lock()) {
                    Uri uri = Uri.parse("http://line.me/ti/p/%40example_studio");
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(i);
                    MyGlobal.unlock();
                }
            }
        });

        addView(bt, _x, _y, _w, _h);

        // ブログ
        bt = MyButton.createWithRess(context, R.drawable.sugardrop, R.drawable.sugardrop, 0.0, null, 0);

        _x = MyGlobal.convL(482);
        _y = MyGlobal.convL(200);
        _w = MyGlobal.convL(100);
        _h = MyGlobal.convL(125);

        bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (! MyGlobal.lock()) {
                    Uri uri = Uri.parse("http://studio.example/");
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(i);
                    MyGlobal.unlock();
                }
            }
        });

        addView(bt, _x, _y, _w, _h);

        // サブタイトル
        tv = MyTextView.create(context, MyGlobal.convL(25), "ライセンス", Color.WHITE, 0.0);
        tv.setSingleline();
        tv.setPadding(0, 0, 0, 0);
        tv.setBackgroundColor(Color.argb(128, 0, 0, 0));
        tv.setGravity(Gravity.CENTER);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setUsername("lisence");

        _x = MyGlobal.convL(10);
        _y = MyGlobal.convL(370);
        // Subtracting the left inset twice leaves the same inset on the right, so the bar is
        // centred.
        _w = MyGlobal.mScrWidth-_x*2;
        _h = MyGlobal.convL(40);

        addView(tv, _x, _y, _w, _h);

        // アパッチ
        bt = MyButton.createWithRess(context, R.drawable.apache, R.drawable.apache, 0.0, null, 0);

        _x = MyGlobal.convL(110);
        _y = MyGlobal.convL(450);
        _w = MyGlobal.convL(100);
        _h = MyGlobal.convL(125);

        bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (! MyGlobal.lock()) {
                    // If the asset can't be read, readTextFile returns what it got so far,
                    // possibly an empty string, and the dialog shows that.
                    String s = readTextFile("LICENSE-2.0.txt");
                    s = MyGlobal.ezhtmlEscape(s);
                    // The escaped text goes in a centred div with a 32px font and line height,
                    // placed between the "$WEBVIEW," and ",$SCROLL" parts of the message string.
                    s = "$WEBVIEW,<div style='font-family:migu-1p-regular;text-align:center;"
                        + "font-size:32px;line-height:32px;'>" + s + "</div>,$SCROLL";

                    // The dialog is registered under the key "_alert", and its close handler
                    // clears it by the same key, so the two strings must stay equal.
                    MyAlertView.create(
                            mContext, "_alert", MyAlertView.ALERT_CHECK_OK, "Apache2.0", null, s, "閉じる",
                            null, null, null, null, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MyAlertView.clear("_alert");
                                }
                            },
                            null, null, Color.argb(128, 0, 0, 0),
                            new PointF((float) MyGlobal.convL(500), (float) MyGlobal.convL(800)),
                            new PointF(0.0f, 0.0f),
                            null);

                    // unlock() is called once the dialog has been created, not when it is closed.
                    MyGlobal.unlock();
                }
            }
        });

        addView(bt, _x, _y, _w, _h);

        // IPAフォント
        bt = MyButton.createWithRess(context, R.drawable.ipa, R.drawable.ipa, 0.0, null, 0);

        _x = MyGlobal.convL(430);
        _y = MyGlobal.convL(450);
        _w = MyGlobal.convL(100);
        _h = MyGlobal.convL(125);

        bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (! MyGlobal.lock()) {
                    // Same flow as the Apache button, with a different asset file and dialog
                    // title.
                    String s = readTextFile("IPA_Font_License_Agreement_v1.0.txt");
                    s = MyGlobal.ezhtmlEscape(s);
                    s = "$WEBVIEW,<div style='font-family:migu-1p-regular;text-align:center;"
                            + "font-size:32px;line-height:32px;'>" + s + "</div>,$SCROLL";

                    MyAlertView.create(
                            mContext, "_alert", MyAlertView.ALERT_CHECK_OK, "IPA", null, s, "閉じる",
                            null, null, null, null, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MyAlertView.clear("_alert");
                                }
                            },
                            null, null, Color.argb(128, 0, 0, 0),
                            new PointF((float) MyGlobal.convL(500), (float) MyGlobal.convL(800)),
                            new PointF( 0.0f, 0.0f),
                            null);

                    MyGlobal.unlock();
                }
            }
        });

        addView(bt, _x, _y, _w, _h);

        // オススメアプリ表示
        if( MyGlobal.mOfficialProb == 1.0 ) {
            // サブタイトル
            tv = MyTextView.create(context, MyGlobal.convL(25), "オススメアプリ", Color.WHITE, 0.0);
            tv.setSingleline();
            tv.setPadding(0, 0, 0, 0);
            tv.setBackgroundColor(Color.argb(128, 0, 0, 0));
            tv.setGravity(Gravity.CENTER);
            tv.setTypeface(null, Typeface.BOLD);
            tv.setUsername("lisence");

            _x = MyGlobal.convL(10);
            _y = MyGlobal.convL(620);
            _w = MyGlobal.mScrWidth - _x * 2;
            _h = MyGlobal.convL(40);

            addView(tv, _x, _y, _w, _h);

            // オススメアプリのバナー
            bt = MyButton.createWithRess(context, R.drawable.situbanner, R.drawable.situbanner, 0.0, null, 0);

            // The banner sits just below this section's header (y 620, height 40), starting at y
            // 660 and 600 by 200 in size.
            _x = MyGlobal.convL(20);
            _y = MyGlobal.convL(660);
            _w = MyGlobal.convL(600);
            _h = MyGlobal.convL(200);

            bt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (! MyGlobal.lock()) {
                        // A market: URI is handed to the device's app store, which shows the
                        // listing for the given package id.
                        Uri uri = Uri.parse("market://details?id=jp.welnotec.situationkareshi");
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        mContext.startActivity(i);
                        MyGlobal.unlock();
                    }
                }
            });

            addView(bt, _x, _y, _w, _h);
        }
    }

    /**
     * start, hideStart and finish have nothing to do here, since all setup happens in the
     * constructor.
     */
    @Override
    public void start() {
    }

    @Override
    public void showStart() {
        // Releasing the general lock and the back-key lock here lets this page's buttons and the
        // back key respond once it is shown.
        MyGlobal.choiceRandomAd(mContext);
        MyGlobal.unlock();
        MyGlobal.unlockBackKey();
    }

    @Override
    public void hideStart() {
    }
    
    @Override
    public void finish(){
    }

    /**
     * Reads an asset file line by line into one string, putting "<br>" after every line, the last
     * one included. For a file with lines "a" and "b" the result is "a<br>b<br>", because readLine
     * drops the line terminators and the tags stand in for them.
     */
    String readTextFile(String fileName) {
        AssetManager assetManager = getResources().getAssets();
        InputStream inputStream;
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        // An IOException from open or read is swallowed, and the method returns whatever was
        // appended before it, which is an empty string if open fails.
        try {
            inputStream = assetManager.open(fileName);
            br = new BufferedReader(
                    new InputStreamReader(inputStream));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line + "<br>");
            }
        } catch (IOException e){
        } finally {
            try {
                // br is still null if open threw, so close is skipped. Closing the BufferedReader
                // also closes the asset stream it wraps.
                if (br != null) {
                    br.close();
                }
            } catch (IOException e){
            }
        }
        return sb.toString();
    }
}
