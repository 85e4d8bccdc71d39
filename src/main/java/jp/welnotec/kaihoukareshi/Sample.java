/*
 * Builds a demo page of six buttons stacked 100 units apart, each 590 by 80. One button pushes a
 * new Operation page onto the root controller's stack, one requests garbage collection, and four
 * open MyAlertView dialogs under the id "_alert", the last of them a multi-select list. Most
 * dialog callbacks close the dialog with MyAlertView.clear("_alert").
 */
package jp.welnotec.kaihoukareshi;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

public class Sample extends MyFrameLayout {

	public Sample(Context context) {
		super(context);
		
		// Sample
		
		MyButton bt = MyButton.createWithColor(context, Color.BLUE, 24.0 * MyGlobal.mScale, "next", Color.WHITE);
		// Positions come from MyGlobal.convX, convY and convL on a 590-unit-wide layout; between
		// buttons only the y value changes: 0, 100, and so on up to 500.
		double _x = MyGlobal.convX(0.0, 590.0);
		double _y = MyGlobal.convY(0.0, 80.0);
		double _w = MyGlobal.convL(590.0);
		double _h = MyGlobal.convL(80.0);
		// A final local, so the anonymous listeners can use the constructor's context.
		final Context fcontext = context;
		bt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The push happens only when MyGlobal.lock() returns false;
				// RootViewController.addView then slides the Operation page in from the right.
				if (!MyGlobal.lock()) {
					MyGlobal.getRootViewController().addView(fcontext, new Operation(fcontext));
				}
			}
		});
		addView(bt, _x, _y, _w, _h);
		
		bt = MyButton.createWithColor(context, Color.BLUE, 24.0 * MyGlobal.mScale, "GC", Color.WHITE);
		_x = MyGlobal.convX(0.0, 590.0);
		_y = MyGlobal.convY(100.0, 80.0);
		_w = MyGlobal.convL(590.0);
		_h = MyGlobal.convL(80.0);
		bt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				System.gc();
			}
		});
		addView(bt, _x, _y, _w, _h);

		// bt is reused for each further button, because the previous addView has already attached
		// the earlier one.
		bt = MyButton.createWithRess(context, R.drawable.notify_button_off, R.drawable.notify_button_on, MyGlobal.convL(28.0), "アラート", Color.WHITE);
		_x = MyGlobal.convX(0.0, 590.0);
		_y = MyGlobal.convY(200.0, 80.0);
		_w = MyGlobal.convL(590.0);
		_h = MyGlobal.convL(80.0);
		bt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Dialog whose message starts with "$WEBVIEW," followed by a long sample text; the
				// one listener given closes the dialog by its id.
				MyAlertView.create(fcontext, "_alert",
						MyAlertView.ALERT_CHECK_OK,
						"タイトル", "サブタイトル",
						"$WEBVIEW,今日も朝から夜だった。どんより曇った日本晴れ、生まれたばかりのabcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyz今日も朝から夜だった。どんより曇った日本晴れ、生まれたばかり", 
						"はい", null,
						null, null,
						null, new OnClickListener() {
							public void onClick(View v) { MyAlertView.clear("_alert"); }
						},
						null,
						null,
						0,
						null,
						null,
						null
				);
			}
		});
		addView(bt, _x, _y, _w, _h);

		bt = MyButton.createWithRess(context, R.drawable.notify_button_off, R.drawable.notify_button_on, MyGlobal.convL(28.0), "アラート", Color.WHITE);
		_x = MyGlobal.convX(0.0, 590.0);
		_y = MyGlobal.convY(300.0, 80.0);
		_w = MyGlobal.convL(590.0);
		_h = MyGlobal.convL(80.0);
		bt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Same dialog form, with a message that begins with "$URI," and a web address.
				MyAlertView.create(fcontext, "_alert",
						MyAlertView.ALERT_CHECK_OK,
						"タイトル", "サブタイトル",
						"$URI,http://m.yahoo.co.jp/", 
						"はい", null,
						null, null,
						null, new OnClickListener() {
							public void onClick(View v) { MyAlertView.clear("_alert"); }
						},
						null,
						null,
						0,
						null,
						null,
						null
				);
			}
		});
		addView(bt, _x, _y, _w, _h);

		bt = MyButton.createWithRess(context, R.drawable.notify_button_off, R.drawable.notify_button_on, MyGlobal.convL(28.0), "アラート", Color.WHITE);
		_x = MyGlobal.convX(0.0, 590.0);
		_y = MyGlobal.convY(400.0, 80.0);
		_w = MyGlobal.convL(590.0);
		_h = MyGlobal.convL(80.0);
		bt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Same form again, with the message "$WAIT" and a subtitle saying the wait can be
				// cancelled.
				MyAlertView.create(fcontext, "_alert",
						MyAlertView.ALERT_CHECK_OK,
						"タイトル", "キャンセルできる待機",
						"$WAIT",
						"はい", null,
						null, null,
						null, new OnClickListener() {
							public void onClick(View v) { MyAlertView.clear("_alert"); }
						},
						null,
						null,
						0,
						null,
						null,
						null
				);
			}
		});
		addView(bt, _x, _y, _w, _h);

		bt = MyButton.createWithRess(context, R.drawable.notify_button_off, R.drawable.notify_button_on, MyGlobal.convL(28.0), "複数選択ボタンあり", Color.WHITE);
		_x = MyGlobal.convX(0.0, 590.0);
		_y = MyGlobal.convY(500.0, 80.0);
		_w = MyGlobal.convL(590.0);
		_h = MyGlobal.convL(80.0);
		bt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Eight items are added, and positions 1, 3 and 7 are passed as the initial
				// selection.
				MyCheckArrayAdapter adapter = new MyCheckArrayAdapter(fcontext);
				adapter.add("天");
				adapter.add("竜");
				adapter.add("夜叉");
				adapter.add("カルラ");
				adapter.add("ケンダッパ");
				adapter.add("マゴラカ");
				adapter.add("キンナラ");
				adapter.add("阿修羅");
				ArrayList<Integer> initialArray = new ArrayList<Integer>();
				initialArray.add(1);
				initialArray.add(3);
				initialArray.add(7);
				MyAlertView.create(fcontext, "_alert",
						MyAlertView.ALERT_MULTISELECT,
						"タイトル", 
						adapter,
						initialArray,
						"OK", null,
						"Cancel", null,
						new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
						},
						new OnTouchListener() {
							public boolean onTouch(View v, MotionEvent event) {
								boolean retval = false;
								// On ACTION_DOWN the dialog is closed and the event is consumed;
								// on ACTION_UP performClick runs and false is returned, as it is
								// for any other action.
								switch (event.getAction()) {
									// 押した
									case MotionEvent.ACTION_DOWN:
										MyAlertView.clear("_alert");
										retval = true;
										break;
									// 離した
									case MotionEvent.ACTION_UP:
										v.performClick();
										break;
								}
								return(retval);
							}
						},
						new OnClickListener() {
							public void onClick(View v) {
								// Logs how many entries are selected and each selected index, then
								// closes the dialog.
								ArrayList<Integer> selectArray = MyAlertView.getSelect("_alert");
								MyLog.D("Select Count = " + selectArray.size());
								for (int i = 0; i < selectArray.size(); i++) {
									int selIndex = selectArray.get(i);
									MyLog.D("Select Index = " + selIndex);
								}
								MyAlertView.clear("_alert");
							}
						},
						new OnClickListener() {
							public void onClick(View v) { MyAlertView.clear("_alert"); }
						},
						MyAlertView.DEFBACKCOLOR,
						null,
						null
				);
			}
		});
		addView(bt, _x, _y, _w, _h);
	}
}
