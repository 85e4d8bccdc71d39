/*
 * Holds app-wide static state and helpers for an Android app. It scales layouts from a fixed
 * 640x1136 design canvas to the device, and copies and unpacks files between assets, private
 * storage and a hidden external folder. It also wraps SharedPreferences, drives two sound slots,
 * registers characters and builds their words databases from CSV packs, scores freed memory as a
 * ratio, and places banner, interstitial and native ads. State lives in static fields that later
 * calls read, so order matters: init before getHandler, getContentView or getRootViewController;
 * initDisplayParam before convX, convY, convL, convBY or setupAd, which read mScale and
 * mAdScrHeight; initSound before any voice method; initCharacter before character lookups; setupAd
 * before choiceRandomAd or the nend interstitial and native helpers, which use mAdActivity.
 * destroy releases the views and nulls the handler and root references that init filled.
 */
package jp.welnotec.kaihoukareshi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import au.com.bytecode.opencsv.CSVReader;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.voyagegroup.android.fluct.jar.FluctView;

import net.nend.android.NendAdInterstitial;
import net.nend.android.NendAdListener;
import net.nend.android.NendAdNative;
import net.nend.android.NendAdNativeClient;
import net.nend.android.NendAdNativeListener;
import net.nend.android.NendAdNativeViewBinder;
import net.nend.android.NendAdView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGlobal {
	public static int ADCHANGETYPE = 1;			//1では広告ローテーション、0では広告チェック時だけ



	/**
	 * Indexes into sharePackages for isShareAppInstall and shareAppDl; each value must equal the
	 * position of its package in that array.
	 */
	public static final int 			GMAIL_ID 		= 0;
	public static final int 			LINE_ID 		= 1;
	public static final int 			FACEBOOK_ID 	= 2;
	public static final int 			TWITTER_ID 		= 3;
	
	public static final String			DEFAULTALERT 	= "_alert";
	public static final String			DEFAULTALERT2 	= "_alert2";

	
	/**
	 * Width and height, in design units, of the fixed canvas that layout coordinates are written
	 * against; initDisplayParam maps its width onto the content root width.
	 */
	public static final double 			IOSWIDTH 		= 640;
	public static final double 			IOSHEIGHT 		= 1136;
	public static final double 			IOSINHEIGHT 	= 1096;
	
	/**
	 * Canvas size in device pixels after scaling; the width always equals the content root width,
	 * while the height keeps the 640:1136 aspect and so can differ from the real content height.
	 */
	public static double 				mScrWidth;
	public static double 				mScrHeight;
	/**
	 * Device pixels per design unit, set by initDisplayParam; convX, convY and convL multiply by
	 * it, so they return 0 until it is set.
	 */
	public static double 				mScale;

	/**
	 * Banner strip size in pixels: as wide as the scaled canvas and 50 pixels times mAdScale tall;
	 * setupAdbase sizes and places the ad frame from these.
	 */
	public static double 				mAdScrWidth;
	public static double 				mAdScrHeight;
	public static double 				mAdScale;
	
	/**
	 * Typeface loaded by initfont from the extracted font file; remains null if initfont was not
	 * run or the file could not be loaded.
	 */
	public static Typeface 				mFace = null;
	/**
	 * Busy flags behind lock()/unlock() and lockBackKey()/unlockBackKey(); false means free.
	 */
	private static boolean 				mLock = false;
	private static boolean 				mLockBackKey = false;
	
	/**
	 * Created by init on the calling thread's Looper, so init must run on a thread that has one;
	 * destroy sets it back to null.
	 */
	public static Handler 				mHandler;
	/**
	 * Root frame whose child added in init is the root view controller's flipper; getContentView
	 * hands it to callers to attach.
	 */
	private static MyFrameLayout 		mContentView;
	private static RootViewController 	mRootViewController;
	/**
	 * Ad mode passed to setupAd: -2 rotates among networks by probability, -1 picks one network at
	 * random once, and 0, 1 and 2 fix a network. mCurrentAd holds the network now shown (0 AdView,
	 * 1 NendAdView, 2 FluctView) and starts at -1.
	 */
	public	static int					mAd;
	public	static int					mCurrentAd;
	/**
	 * Display probabilities as fractions from 0 to 1. The first three form consecutive bands that
	 * choiceRandomAd draws into; mNendIAdProb and mNendNAdProb gate the interstitial and native
	 * ad, and a value of exactly 1.0 for mNendNAdProb or mOfficialProb turns on the matching
	 * isEnable check.
	 */
	public	static double				mAdProb;
	public	static double				mNendAdProb;
	public	static double				mFluctProb;
	public	static double				mNendIAdProb;
	/**
	 * When true, the next showNendInterstitial call shows nothing and clears the flag, so one
	 * interstitial opportunity is skipped; setupAd resets it to false.
	 */
	public	static boolean				mNendIAdCancel;
	public	static double				mNendNAdProb;
	/**
	 * Signed native-ad variant: its absolute value picks the layout in createNendNativead, while
	 * the signed value picks the client key, so -1 and 1 share a layout but not a key.
	 */
	public	static int					mNendNAdType;
	public	static double				mOfficialProb;

	/**
	 * Banner views of each network; each is null until its add method runs and is set back to null
	 * by cleanAdbase or destroy.
	 */
	public static AdView 		mAdView = null;
	public static FluctView 	mFluctView = null;
	public static NendAdView 	mNendAdView = null;

	/**
	 * Package names checked and opened by isShareAppInstall and shareAppDl, in the order of the
	 * *_ID constants above.
	 */
	public 	static final String[] sharePackages =
	{
		"com.google.android.gm",
		"jp.naver.line.android",
		"com.facebook.katana",
		"com.twitter.android",
	};

	/**
	 * One generator shared by rand and arc4random.
	 */
	private static SecureRandom rand = new SecureRandom();

	private MyGlobal() {}
	
	/**
	 * Returns a value in 0..num-1 for positive num: the unsigned shift clears the sign bit so the
	 * remainder is never negative, e.g. rand(3) yields 0, 1 or 2. A num of 0 throws
	 * ArithmeticException.
	 */
	public static int rand(int num)
	{
		return (rand.nextInt() >>> 1) % num;
	}

	/**
	 * Returns a non-negative int in 0..2147483647; callers reduce it with %, as in
	 * setKaihouritsuOffset and the ad probability checks.
	 */
	public static int arc4random()
	{
		return rand.nextInt() >>> 1;
	}
	
    private static double mKaihouritsuScale = 1.0;
    private static double mKaihouritsuOffset = 0;

	/**
	 * Control points of the cubic Bezier evaluated by getDefaultBezierX and getDefaultBezierY;
	 * point 1 is weighted by (1-t)^3, point 2 by 3t(1-t)^2, point 3 by 3t^2(1-t) and point 4 by
	 * t^3.
	 */
	private static double mBegierX1 = 0.0, mBegierY1 = 0.0;
    private static double mBegierX2 = 1.0, mBegierY2 = 0.0;
    private static double mBegierX3 = 0.0, mBegierY3 = 1.0;
    private static double mBegierX4 = 1.0, mBegierY4 = 1.0;

	/**
	 * Evaluates the curve's y at parameter t in 0..1. With the y values 0, 0, 1, 1 this reduces to
	 * 3t^2 - 2t^3, an ease-in-out curve: t = 0.25 gives 0.15625, t = 0.5 gives 0.5, and the ends
	 * give 0 and 1.
	 */
	static public double getDefaultBezierY(double t)
	{
		return mBegierY4 * t * t * t + 3.0 * mBegierY3 * t * t * (1.0 - t) + 3.0 * mBegierY2 * t * (1.0 - t) * (1.0 - t) + mBegierY1 * (1 - t) * (1 - t) * (1 - t);
	}
	
	/**
	 * Evaluates the curve's x at t. With x values 0, 1, 0, 1 this reduces to t^3 + 3t(1-t)^2, so t
	 * = 0.25 gives 0.4375 and t = 0.5 gives 0.5; x therefore does not equal t except at a few
	 * points.
	 */
	static public double getDefaultBezierX(double t)
	{
		return mBegierX4 * t * t * t + 3.0 * mBegierX3 * t * t * (1.0 - t) + 3.0 * mBegierX2 * t * (1.0 - t) * (1.0 - t) + mBegierX1 * (1 - t) * (1 - t) * (1 - t);
	}

	/**
	 * Each input char is handled once, so an existing entity is escaped again ("&amp;" becomes
	 * "&amp;amp;"). Spaces become &nbsp;. A null str throws NullPointerException.
	 */
	public static String htmlEscape(String str)
	{
		StringBuffer result = new StringBuffer();
		for (char c : str.toCharArray())
		{
			switch (c)
			{
				case '"':
					result.append("&quot;");
					break;
				case '&':
					result.append("&amp;");
					break;
				case '\'':
					result.append("&#39;");
					break;
				case '<':
					result.append("&lt;");
					break;
				case '>':
					result.append("&gt;");
					break;
				case ' ':
					result.append("&nbsp;");
					break;
				default:
					result.append(c);
			}
		}
		return result.toString();
	}


	/**
	 * Lighter escape: quotes, ampersand and apostrophe as in htmlEscape, plus commas as &#044; so
	 * the result holds no literal comma. Angle brackets and spaces pass through.
	 */
	public static String ezhtmlEscape(String str)
	{
		StringBuffer result = new StringBuffer();
		for (char c : str.toCharArray())
		{
			switch (c)
			{
				case '"':
					result.append("&quot;");
					break;
				case '&':
					result.append("&amp;");
					break;
				case '\'':
					result.append("&#39;");
					break;
				case ',':
					result.append("&#044;");
					break;
				default:
					result.append(c);
			}
		}
		return result.toString();
	}
	
	/**
	 * Current time formatted by getDateText(Calendar), in the default time zone.
	 */
	public static String getDateText()
	{
		return getDateText(new Date());
	}
	
	/**
	 * Wraps the Date in a default-zone Calendar so the fields match local wall-clock time.
	 */
	public static String getDateText(Date d)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		return getDateText(cal);
	}
	
	public static String getDateText(Calendar cal)
	{
		// MONTH is zero-based, hence the +1, and HOUR_OF_DAY gives 24-hour time; every field is
		// zero-padded, so hour 9, minute 3, second 7 prints as 09:03:07.
		String date = String.format("%04d-%02d-%02d %02d:%02d:%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
		return date;
	}

	/**
	 * Parses the pattern written by getDateText back into a Date in the default time zone. Text
	 * that does not match makes it print the ParseException and return null; text after a matching
	 * prefix is ignored, since DateFormat.parse(String) only requires a match from the start.
	 */
	public static Date setDateFromDateText(String datetext)
	{
	    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    Date date = null;
	    try
	    {
	      date = format.parse(datetext);
	    }
	    catch (ParseException e)
	    {
	      e.printStackTrace();
	    }
	    return date;
	}

	
//-----------------------------------------------------------------------------
//初期化
	public static void init(Context context)
	{
		// Builds the view hierarchy in order: the Handler first, then the root frame, then the
		// root view controller, whose flipper can only be added after its init has created it.
		mHandler = new Handler();

		// Color 0 is fully transparent in ARGB, so the root frame draws no background of its own.
		mContentView = MyFrameLayout.createWithColor(context, 0);
		mRootViewController = new RootViewController();
		mRootViewController.init(context);
    	
		mContentView.addView(mRootViewController.getViewFlipper());
	}

	public static void resume()
	{
		// Only the AdView follows the activity lifecycle here; the other banner views are not
		// resumed or paused by these two methods.
		if (mAdView != null)
		{
			mAdView.resume();
		}
	}
	public static void pause()
	{
		if (mAdView != null)
		{
			mAdView.pause();
		}
	}

	/**
	 * Tears down banner views first, then the root view controller, then the root frame's
	 * children, and finally nulls the root, controller and handler references, so getHandler,
	 * getContentView and getRootViewController return null until init runs again.
	 */
	public static void destroy()
	{
		if (mAdView != null)
		{
			mAdView.destroy();
		}
		mAdView = null;

		if (mFluctView != null)
		{
			mFluctView.destroy();
		}
		mFluctView = null;

		if (mNendAdView != null)
		{
			// The NendAdView is only paused and detached from its listener here, not destroyed.
			mNendAdView.pause();
			mNendAdView.removeListener();
		}
		mNendAdView = null;

		if (mRootViewController != null)
		{
			mRootViewController.destroy();
		}
		if (mContentView != null)
		{
			mContentView.removeAllViews();
		}
		
		mContentView = null;
		mRootViewController = null;
		mHandler = null;
	}
	
	public static Handler getHandler()
	{
		return mHandler;
	}
	
	public static MyFrameLayout getContentView()
	{
		return mContentView;
	}

	public static RootViewController getRootViewController()
	{
		return mRootViewController;
	}

	/**
	 * Unpacks the bundled font archive from assets (input flag -1) into a folder of the same name
	 * under getExternalPath, overwriting any earlier copy, then loads the .ttf inside it. Any load
	 * failure is swallowed and mFace keeps its previous value.
	 */
	public static void initfont(Context context)
	{
		String fontfile = "migu-1p-regular";
		extractZIP(context, fontfile, true, fontfile+".zip", -1, false);

		String destFile = getExternalPath(context) + fontfile +"/"+fontfile+".ttf";
		
		try {
			mFace = Typeface.createFromFile(destFile);
		}
		catch (Exception e) {
			System.out.println();
		}
	}
	
	/**
	 * Divides by density and adds 0.5 without truncating, so a caller that casts to int gets
	 * rounding to nearest: 101 px at density 2.0 gives 51.0, which casts to 51, while the float
	 * itself sits 0.5 above the exact quotient.
	 */
	public static float px2dp(float f, Context context)
	{
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return (f / dm.density) + 0.5f;
	}

	/**
	 * Multiplies by density and adds 0.5, e.g. 25 dp at density 3.0 gives 75.5; getContentRootSize
	 * uses this float directly.
	 */
	public static float dp2px(float f, Context context)
	{
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return (f * dm.density) + 0.5f;
	}
	
	/**
	 * Like px2dp but with scaledDensity, which includes the user's font size setting, for text
	 * sizes.
	 */
	public static float px2fsp(float f, Context context)
	{
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return (f / dm.scaledDensity) + 0.5f;
	}

	/**
	 * Inverse of px2fsp: sp times scaledDensity plus 0.5.
	 */
	public static float sp2fpx(float f, Context context)
	{
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return (f * dm.scaledDensity) + 0.5f;
	}

	/**
	 * Physical screen size including system bars. API 17+ uses Display.getRealSize, and API 13-16
	 * calls the hidden getRawWidth/getRawHeight by reflection. On older versions, or when
	 * reflection fails, the point stays at (0, 0). initDisplayParam only logs it.
	 */
	@SuppressLint("NewApi")
	public static Point getRealSize(Context context)
	{
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point real = new Point(0, 0);

		if (Build.VERSION.SDK_INT >= 17)
		{
			display.getRealSize(real);
		}
		else if (Build.VERSION.SDK_INT >= 13)
		{
			try
			{
				Method getRawWidth = Display.class.getMethod("getRawWidth");
				Method getRawHeight = Display.class.getMethod("getRawHeight");
				int width = (Integer)(getRawWidth.invoke(display));
				int height = (Integer)(getRawHeight.invoke(display));
				real.set(width, height);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return real;
	}

	/**
	 * Size reported by DisplayMetrics for the default display, which can be smaller than
	 * getRealSize because system decorations may be excluded.
	 */
	public static Point getDisplaySize(Context context)
	{
    	WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    	DisplayMetrics dm = new DisplayMetrics();
    	wm.getDefaultDisplay().getMetrics(dm);
    	
		Point real = new Point(0, 0);
		real.set(dm.widthPixels, dm.heightPixels);
		return real;
	}
	
	/**
	 * Measures the laid-out content root; context must be an Activity whose layout contains
	 * R.id.contentroot, otherwise the cast or the view lookup fails.
	 */
	public static Point getContentRootSize(Context context)
	{
		FrameLayout contentroot;
		contentroot = ((Activity)context).findViewById(R.id.contentroot);

		Point real = new Point(0, 0);
		real.set(contentroot.getWidth(), contentroot.getHeight());
	
		// Before the first layout pass the view reports 0x0, so the display size minus 25 dp is
		// used instead; a 1080x1920 display at density 3.0 gives 1920 - 75.5 = 1844.5, truncated
		// to (1080, 1844).
		if (real.x == 0 && real.y == 0)
		{
			double y = dp2px(25, context);
			Point displaysize = getDisplaySize(context);
			real.set(displaysize.x, (int)(displaysize.y-y));
		}
			
    	return real;
	}
	
	/**
	 * Derives the scaling statics from the content root width; the real and display sizes are only
	 * logged. For a 1080-pixel-wide root: mScale = 1080/640 = 1.6875, mScrWidth = 1080, mScrHeight
	 * = 1.6875 x 1136 = 1917, mAdScale = floor(1080/320) = 3 and mAdScrHeight = 150.
	 */
	public static void initDisplayParam(Context context)
	{
		Point realsize = getRealSize(context);
		MyLog.D(String.format(Locale.JAPANESE, "realsize ={%d, %d}", realsize.x, realsize.y));

		Point displaysize = getDisplaySize(context);
		MyLog.D(String.format(Locale.JAPANESE, "displaysize ={%d, %d}", displaysize.x, displaysize.y));
		
		Point contentrootsize = getContentRootSize(context);
		MyLog.D(String.format(Locale.JAPANESE, "contentrootsize ={%d, %d}", contentrootsize.x, contentrootsize.y));

		double ww = contentrootsize.x;
		double hh = contentrootsize.y;

		mScale = ww/IOSWIDTH;
		mScrWidth = mScale * IOSWIDTH;
		mScrHeight = mScale * IOSHEIGHT;

		// The floor gives whole-number ad scaling; a root narrower than 320 pixels yields 0 and
		// therefore a zero-height ad strip.
		mAdScale = Math.floor(mScrWidth / 320);
		mAdScrWidth = mScrWidth;
		mAdScrHeight = 50.0 * mAdScale;
	}
	
	/**
	 * Hides the soft keyboard for the window v belongs to, so v must be attached to a window to
	 * supply a token.
	 */
	public static void HideKeyboard(Context context, View v)
	{
		InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE) ;
		inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Asks the input method to show the keyboard for v with no flags.
	 */
	public static void ShowKeyboard(Context context, View v)
	{
		InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE) ;
		inputMethodManager.showSoftInput(v, 0);
	}
	
	/**
	 * Prefixing the package name with a dot makes the external folder a hidden directory by Unix
	 * naming convention.
	 */
	public static String getHidePackageName(Context context)
	{
		return "."+context.getPackageName();
	}

	/**
	 * Base folder for external files, ending in a slash so callers append a bare relative name;
	 * initfont, extractZIP and getContentsPath build the same path.
	 */
	public static String getExternalPath(Context context)
	{
		return Environment.getExternalStorageDirectory().getPath() + "/" + getHidePackageName(context) +"/";
	}
	/**
	 * Full path of file either in the app's private files directory or in the hidden external
	 * folder, matching the two output locations of extractZIP.
	 */
	public static String getContentsPath(Context context, String file, boolean bExternal)
	{
		String filename;

		if (bExternal == false)
		{
			filename = context.getFilesDir().toString() + "/" + file;
		}
		else
		{
			filename = Environment.getExternalStorageDirectory().getPath() + "/" + getHidePackageName(context) +"/" + file;
		}
		return filename;
	}

	/**
	 * Unpacks every entry of a zip into one folder and returns whether it finished without an I/O
	 * error. iInputExternal selects where inputfile lives, bOutputExternal and outputpath pick the
	 * destination, and bInputDelete removes the archive afterwards.
	 */
	public static boolean extractZIP(Context context, String outputpath, boolean bOutputExternal, String inputfile,  int iInputExternal, boolean bInputDelete)
	{
		String inputFile;
		
		// 0 means the private files directory, a positive value the hidden external folder, and a
		// negative value an asset path opened through AssetManager below.
		if (iInputExternal == 0)
		{
			inputFile = context.getFilesDir().toString() + "/" + inputfile;
		}
		else if (iInputExternal > 0)
		{
			inputFile = Environment.getExternalStorageDirectory().getPath() + "/" + getHidePackageName(context) +"/" + inputfile;
		}
		else
		{
			inputFile = inputfile;
		}
		
		String outpath;

		if (bOutputExternal == false)
		{
			outpath = context.getFilesDir().toString() + "/";
		}
		else
		{
			outpath = Environment.getExternalStorageDirectory().getPath() + "/" + getHidePackageName(context) +"/";
		}

		// A null outputpath extracts straight into the base folder; otherwise into a subfolder,
		// e.g. outputpath "font" on external storage gives <external>/.<package>/font/.
		if (outputpath != null)
		{
			outpath = outpath + outputpath;
			outpath = outpath + "/";
		}
		
		try
		{
			ZipInputStream in;
			
			// Assets are read through AssetManager, everything else as a plain file.
			if (iInputExternal < 0)
			{
				AssetManager as = context.getResources().getAssets();
				in = new ZipInputStream(as.open(inputFile));
			}
			else
			{
				in = new ZipInputStream(new FileInputStream(inputFile));
			}
			
			while(true)
			{
				ZipEntry zipEntry = in.getNextEntry();
				if (zipEntry == null)
				{
					break;
				}
			
				// Only the last path component of each entry name is kept, so the archive's folder
				// structure is flattened: entries a/x.png and b/x.png both land at outpath/x.png
				// and the later one wins.
				File newfile = new File(zipEntry.getName());
				
				String outputFile = outpath + newfile.getName();
				File output = new File(outputFile);
				if (output.exists())
				{
					output.delete();
				}
                
				// The destination folder is created on the first entry and reused for the rest.
				File dir = output.getParentFile();
                if(!dir.exists())
                {
                	dir.mkdirs();
                }
                
                BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile));
                byte[] buffer = new byte[1024];
				
				while(true)
				{
					// Copies the current entry in 1 KB chunks; read returns -1 at the end of the
					// entry, not of the whole archive.
					int len = in.read(buffer);
					if (len == -1)
					{
						break;
					}
					out.write(buffer, 0, len);
				}
				
				// Closing the entry positions the stream for the next getNextEntry call; the
				// entry's output file is closed after it.
				in.closeEntry();
				out.close();
			}
			in.close();
		}
		catch (FileNotFoundException e)
		{
			// A missing archive or any read or write error returns false before the delete step,
			// so a failed extraction never removes the input.
			e.printStackTrace();
			return false;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
    
		// bInputDelete takes effect only after all entries were written.
		if (bInputDelete == true)
		{
			File deletefile = new File(inputFile);
			deletefile.delete();
		}
		
		return true;
	}
	
	/**
	 * Copies srcFilePath into dstFilePath in 4 KB chunks, appending when append is true; errors
	 * are printed and swallowed, and the caller gets no result.
	 */
	public static void copyFile(String srcFilePath, String dstFilePath, boolean append)
	{
		File srcFile = new File(srcFilePath);
		File dstFile = new File(dstFilePath);	// コピー先ファイル

		// Creates the destination folder first; dstFilePath must contain a parent folder, since
		// getParentFile() returns null for a bare name and that would throw here.
		dstFile.getParentFile().mkdirs();
		
		try
		{
			// 変数の初期化
			InputStream input = new FileInputStream(srcFile);
			OutputStream output = new FileOutputStream(dstFile, append);
			int DEFAULT_BUFFER_SIZE = 1024*4;
			byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];

			// コピー実行
			while (true)
			{
				int n = input.read(buffer);
				if (-1 == n) break;
				output.write(buffer, 0, n);
			}
			// ストリームを閉じる
			input.close();
			output.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Copies asset filename.extname into the app's private files directory under the same name and
	 * returns true on success.
	 */
	public static boolean copyFromResToApp(Context context, String filename, String extname)
	{
		String file = filename + "." + extname;
		
		// ファイルを削除
		File _file = new File(context.getFileStreamPath(file).toString());
		// The old private copy is deleted before the asset is even opened, so a missing asset
		// leaves no copy at all and returns false.
		if (_file.exists() == true) {
			_file.delete();
		}
		
		AssetManager assets = context.getResources().getAssets();
		try
		{
			// 変数の初期化
			InputStream input = assets.open(file);
			// MODE_PRIVATE keeps the copy readable only by this app; setupWordsDB later reads it
			// through getContentsPath under the same name.
			FileOutputStream output = context.openFileOutput(file, Context.MODE_PRIVATE);
			int DEFAULT_BUFFER_SIZE = 1024*4;
			byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
			
			// コピー実行
			while (true)
			{
				int n = input.read(buffer);
				if (-1 == n) break;
				output.write(buffer, 0, n);
			}
			// ストリームを閉じる
			output.close();
			input.close();
			return true;

		}
		catch (IOException e)
		{
			// Every IOException, including one during the copy, is reported as not found and
			// returns false.
			MyLog.D("file not found  " + file);
		}
		return false;
	}
	
	/**
	 * Copies one private file to another name inside the app's files directory. The target is
	 * deleted first, so passing the same name for srcfile and filename deletes the source before
	 * it is opened and returns false.
	 */
	public static boolean copyFromAppToApp(Context context, String srcfile, String filename)
	{
		// ファイルを削除
		File _file = new File(context.getFileStreamPath(filename).toString());
		if (_file.exists() == true) {
			_file.delete();
		}

		FileInputStream input;
		try
		{
			input = context.openFileInput(srcfile);

			FileOutputStream output = context.openFileOutput(filename, Context.MODE_PRIVATE);
			int DEFAULT_BUFFER_SIZE = 1024*4;
			byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
			
			// コピー実行
			while (true)
			{
				int n = input.read(buffer);
				if (-1 == n) break;
				output.write(buffer, 0, n);
			}
			// ストリームを閉じる
			output.close();
			input.close();
			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Tests for filename.extname in the private files directory.
	 */
	public static boolean isExistFileInApp(Context context, String filename, String extname)
	{
		String file = filename + "." + extname;
		
		File _file = new File(context.getFileStreamPath(file).toString());
		return _file.exists();
	}
	
	/**
	 * Assets have no exists call, so the file is opened and closed; an IOException from open means
	 * it is absent.
	 */
	public static boolean isExistFileInAssets(Context context, String filename, String extname)
	{
		String file = filename + "." + extname;
		
		AssetManager assets = context.getResources().getAssets();
		try
		{
			InputStream input = assets.open(file);
			if (input != null)
			{
				input.close();
				return true;
			}
		}
		catch (IOException e)
		{
			;
		}
		return false;
	}

    /**
     * Context.getDrawable is used from API 21; older versions use Resources.getDrawable.
     */
    @SuppressLint("NewApi")
	public static Drawable getDrawable(Context context, int res)
	{
    	if (Build.VERSION.SDK_INT >= 21)
    	{
    		return context.getDrawable(res);
    	}
    	else
    	{
    		return context.getResources().getDrawable(res);
    	}
	}
	
	/**
	 * setBackground exists from API 16 (JELLY_BEAN); earlier versions use setBackgroundDrawable.
	 */
	@SuppressLint("NewApi")
	public static void setBackgroundDrawable(View view, Drawable drawable)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			view.setBackground(drawable);
		}
		else
		{
			view.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * Wraps the bitmap with the context's resources so the drawable takes the screen density; a
	 * null bitmap gives null.
	 */
	public static Drawable getDrawableFromBitmap(Context context, Bitmap bitmap)
	{
		if (bitmap == null) return null;
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * inScaled false decodes the resource at its stored pixel size instead of scaling it by the
	 * ratio of screen density to resource-folder density.
	 */
	public static Bitmap getBitmapFromRes(Context context, int res)
	{
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), res, opt);
		return bitmap;
	}

	/**
	 * Decodes a file from the private files directory; a missing file or undecodable data returns
	 * null.
	 */
	public static Bitmap getBitmapFromApp(Context context, String filename)
	{	
		FileInputStream is;
		Bitmap bitmap = null;
		try
		{
			is = context.openFileInput(filename);
			if (is != null)
			{
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Same as getBitmapFromApp but reads filename from assets.
	 */
	public static Bitmap getBitmapFromAsset(Context context, String filename)
    {	
		AssetManager as = context.getResources().getAssets();
		InputStream is;
		Bitmap bitmap = null;
		try
		{
			is = as.open(filename);
			if (is != null)
			{
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return bitmap;
	}

//-----------------------------------------------------------------------------
// 画面座標復帰
	public static double convX(double d, double w)
	{
		// Converts a centre-relative position in design units to a left edge in pixels: d is the
		// offset of the item's centre from the canvas centre and w its width. With mScale 1.6875,
		// d = 0 and w = 200 give (320 - 100) x 1.6875 = 371.25.
		return (IOSWIDTH / 2 + d - w / 2) * mScale;
	}

	public static double convY(double d, double h)
	{
		// Same as convX on the vertical axis around the canvas centre 568; d = 0 and h = 200 at
		// mScale 1.6875 give 468 x 1.6875 = 789.75.
		return (IOSHEIGHT / 2 + d - h / 2) * mScale;
	}

	public static double convL(double d)
	{
		// Scales a length from design units to pixels.
		return d * mScale;
	}

	/**
	 * Converts a design y to pixels measured from the bottom of the content root instead of the
	 * top, so content keeps its distance from the ad strip whatever the screen height. The base is
	 * root height plus 40 scaled units minus the ad strip height; the offset is d's distance from
	 * 1036. With height 1844, mScale 1.6875 and ad height 150: base 1761.5; d = 1036 gives 1761.5,
	 * d = 936 gives 1592.75.
	 */
	public static double convBY(Context context, double d)
	{
		Point contentrootsize = getContentRootSize(context);
		double h = contentrootsize.y + convL(40.0);
		double bottombase =	h -  mAdScrHeight;
		double y = bottombase - convL(IOSHEIGHT - d - 100);
		return y;
	}
	
//-----------------------------------------------------------------------------
// 排他制御	
	public static boolean lock()
	{
		// Try-lock with inverted result: returns false when it took the free lock and true when it
		// was already held, so callers proceed only on false and must call unlock afterwards.
		boolean ret = true;
		if (mLock == false)
		{
			mLock = true;
			ret = false;
		}
		return ret;
	}
	public static void unlock()
	{
		mLock = false;
	}
	/**
	 * Reads the flag without changing it.
	 */
	public static boolean islock()
	{
		return mLock;
	}

	/**
	 * Same try-lock contract as lock(), on a separate flag for back-key handling, so the two never
	 * block each other.
	 */
	public static boolean lockBackKey()
	{
		boolean ret = true;
		if (mLockBackKey == false)
		{
			mLockBackKey = true;
			ret = false;
		}
		return ret;
	}
	public static void unlockBackKey()
	{
		mLockBackKey = false;
	}
	public static boolean islockBackKey()
	{
		return mLockBackKey;
	}
	
	/**
	 * Blocks the calling thread for time milliseconds and returns time, or 0 when interrupted; the
	 * InterruptedException is caught here, so the thread's interrupted status is left cleared.
	 */
	public static long sleep(long time)
	{
		try
		{
			Thread.sleep(time);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
			time = 0;
		}
		return time;
	}
	
	/**
	 * Sleeps 16 ms, about one frame at 60 frames per second.
	 */
	public static long sleep()
	{
		return sleep(16);
	}

//-----------------------------------------------------------------------------
// setting

	public static int getVersionCode(Context context)
	{
		// Reads versionCode of this app's own package; 0 is returned when the package lookup
		// fails.
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo;
		int versionCode = 0;
		
		try
		{
			packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Same lookup for versionName, with an empty string when the lookup fails.
	 */
	public static String getVersionName(Context context)
	{
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo;
		String versionName = "";
		
		try
		{
			packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return versionName;
	}
	

	/**
	 * Recursively copies a JSONObject into ret: nested objects become HashMaps, arrays become
	 * ArrayLists of HashMaps, and other values are stored as they are. For
	 * {"a":{"b":1},"c":[{"d":2},3]} ret becomes {a={b=1}, c=[{d=2}]}.
	 */
	public static void setResult(JSONObject json, HashMap<String, Object> ret)
	{
		Iterator<String> it = json.keys();
		
		while(it.hasNext())
		{
			String key = it.next();
			Object obj = json.opt(key);
			Class<? extends Object> c = null;
			
			if (obj != null)
			{
				c = obj.getClass();
			}
			// Classes are compared by identity, so JSONObject.NULL is stored as a plain value.
			if (c == JSONObject.class)
			{
				HashMap<String, Object> _ret = new HashMap<String, Object>();
				ret.put(key, _ret);
					
				JSONObject _obj;
				_obj = (JSONObject)obj;
				setResult(_obj, _ret);
			}
			else if (c == JSONArray.class)
			{
	    		ArrayList<HashMap<String, Object>> _array = new ArrayList<HashMap<String, Object>>();
				ret.put(key, _array);
					
				JSONArray _obj;
				_obj = (JSONArray)obj;

				for (int i = 0; i < _obj.length(); i++)
				{
					// Array elements that are not objects throw here and are skipped, so the list
					// can be shorter than the JSON array and indices shift; arrays nested directly
					// in arrays are dropped the same way.
					try
					{
						JSONObject __obj = _obj.getJSONObject(i);
						HashMap<String, Object> _ret = new HashMap<String, Object>();
							
						_array.add(_ret);
						setResult(__obj, _ret);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
			else
			{
				ret.put(key, obj);
			}
		}
	}

	/**
	 * Copies the cursor's current row into a MyDictionary keyed by column name; the caller must
	 * already have moved the cursor onto a row.
	 */
	public static MyDictionary getResultDictionary(Cursor c)
	{
		MyDictionary dic = new MyDictionary();
		
		for (int j = 0; j < c.getColumnCount(); j++)
		{
			String key = c.getColumnName(j);
		
			switch (c.getType(j))
			{
				case Cursor.FIELD_TYPE_BLOB:
				{
					byte[] value = c.getBlob(j);
					dic.put(key, value);
				}
					break;
				case Cursor.FIELD_TYPE_FLOAT:
				{
					float value = c.getFloat(j);
					dic.put(key, value);
				}
					break;
				// INTEGER columns are read with getInt, so values beyond the 32-bit range are
				// truncated; FLOAT columns above are narrowed to float.
				case Cursor.FIELD_TYPE_INTEGER:
				{
					int value = c.getInt(j);
					dic.put(key, value);
				}
					break;
				// NULL and STRING columns both land here; getString yields null for a NULL column.
				default:
				{
					String value = c.getString(j);
					dic.put(key, value);
				}
					break;
			}
		}
		return dic;
	}

	/**
	 * commit writes synchronously and blocks until the value is stored.
	 */
	public static void saveIntPref(Context context, String key, int value)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * contains is checked first, so a stored value equal to the 0 passed to getInt is still told
	 * apart from a missing key, which returns errorvalue. A key stored with another type makes the
	 * getter throw ClassCastException.
	 */
	public static int loadIntPref(Context context, String key, int errorvalue)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Integer i = errorvalue;
		if (pref.contains(key))
		{
			i = pref.getInt(key, 0); 
		}
		return i;
	}

	public static void saveFloatPref(Context context, String key, float value)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	/**
	 * Same missing-key rule as loadIntPref, for floats.
	 */
	public static float loadFloatPref(Context context, String key, float errorvalue)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Float i = errorvalue;
		if (pref.contains(key))
		{
			i = pref.getFloat(key, 0); 
		}
		return i;
	}

	public static void saveLongPref(Context context, String key, long value)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * Same missing-key rule, for longs.
	 */
	public static long loadLongPref(Context context, String key, long errorvalue)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		long i = errorvalue;
		if (pref.contains(key))
		{
			i = pref.getLong(key, 0);
		}
		return i;
	}

	public static void saveStringPref(Context context, String key, String value)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Returns errorvalue for a missing key, including when it was never written.
	 */
	public static String loadStringPref(Context context, String key, String errorvalue)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String i = errorvalue;
		if (pref.contains(key))
		{
			i = pref.getString(key, errorvalue);
		}
		return i;
	}

	/**
	 * Removes the key synchronously; setupWordsDB uses this to clear a pack's stored version
	 * before rebuilding it.
	 */
	public static void deletePref(Context context, String key)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		pref.edit().remove(key).commit();
	}

	/**
	 * Preference keys for the three global settings held in the fields below.
	 */
	public static final String GLOBAL_PREF_SETTINGVOICE = "settingVoice";
	public static final String GLOBAL_PREF_SETTINGSOUND = "settingSound";
	public static final String GLOBAL_PREF_CURRENTCHARACTERNAME = "currentCharacterName";

	/**
	 * 1 means on; the play, pause and resume helpers set volume 0 for any other value.
	 * mCurrentCharacterName keys mCharacterDictionary and the words database.
	 */
	public static int mSettingVoice = 1;
	public static int mSettingSound = 1;
	public static String mCurrentCharacterName = "ichigou";

	/**
	 * Loads the three settings, falling back to on, on and the default character for missing keys.
	 */
	public static void loadGlobalSetting(Context context)
	{
		mSettingVoice = loadIntPref(context, GLOBAL_PREF_SETTINGVOICE, 1);
		mSettingSound = loadIntPref(context, GLOBAL_PREF_SETTINGSOUND, 1);
		mCurrentCharacterName = loadStringPref(context, GLOBAL_PREF_CURRENTCHARACTERNAME, "ichigou");
	}

	/**
	 * Writes the current field values back; call after changing any of them.
	 */
	public static void saveGlobalSetting(Context context)
	{
		saveIntPref(context, GLOBAL_PREF_SETTINGVOICE, mSettingVoice);
		saveIntPref(context, GLOBAL_PREF_SETTINGSOUND, mSettingSound);
		saveStringPref(context, GLOBAL_PREF_CURRENTCHARACTERNAME, mCurrentCharacterName);
	}

	
	
//-----------------------------------------------------------------------------
// sound

	public static final int GLOBAL_SOUND_VOICE = 0;
	/**
	 * Slot indexes into MySounds, valid only after initSound, which adds the voice slot first and
	 * the effect slot second.
	 */
	public static final int GLOBAL_SOUND_SE = 1;

	public static MySound mVoice = null;
	public static MySound mSound = null;

	/**
	 * Clears the sound registry and adds two fresh slots so index 0 is the voice and index 1 the
	 * effect.
	 */
	public static void initSound()
	{
		MySounds.deleteAll();
		mVoice = new MySound();
		mSound = new MySound();
		MySounds.add(mVoice);
		MySounds.add(mSound);
	}

	/**
	 * Nonzero inner loads filename from assets, zero from the private files directory.
	 */
	public static void initVoice(Context context, String filename, int i, int inner)
	{
		if (inner != 0)
		{
			initVoiceFromAsset(context, filename, i);
		}
		else
		{
			initVoiceFromApp(context, filename, i);
		}
	}

	/**
	 * Releases whatever the slot held, then loads filename from app storage. The completion
	 * listener searches every slot for the finished MediaPlayer and releases it, so a slot's
	 * player becomes null once playback ends.
	 */
	public static void initVoiceFromApp(Context context, String filename, int i)
	{
		MySound s = MySounds.get(i);
		s.releasePlayer();
		s.setPlayerFromApp(context, filename, 1, false,
		new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				for (int j = 0; j < MySounds.size(); j++)
				{
					MySound s = MySounds.get(j);
					if (s.getPlayer() == mp)
					{
						s.releasePlayer();
					}
				}
			}
		});
	}

	/**
	 * Asset counterpart of initVoiceFromApp, with the same release-on-completion listener.
	 */
	public static void initVoiceFromAsset(Context context, String filename, int i)
	{
		MySound s = MySounds.get(i);
		s.releasePlayer();
		s.setPlayerFromAsset(context, filename, 1, false,
		new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				for (int j = 0; j < MySounds.size(); j++)
				{
					MySound s = MySounds.get(j);
					if (s.getPlayer() == mp)
					{
						s.releasePlayer();
					}
				}
			}
		});
	}
	
	/**
	 * Sets volume from the matching setting before playing: slot 0 follows mSettingVoice, slot 1
	 * follows mSettingSound, other slots keep their current volume. A disabled setting still
	 * starts playback, only at volume 0.
	 */
	public static void playVoice(int i)
	{
		MySound s = MySounds.get(i);
		
		if (i == 0)
		{
			if (mSettingVoice == 1)
			{
				s.setVolume(1.0f);
			}
			else
			{
				s.setVolume(0.0f);
			}
		}
		else if (i == 1)
		{
			if (mSettingSound == 1)
			{
				s.setVolume(1.0f);
			}
			else
			{
				s.setVolume(0.0f);
			}
		}
		s.play();
	}

	/**
	 * Same volume rule as playVoice, then plays through playNoSuspendPause.
	 */
	public static void playVoiceNoSuspendPause(int i)
	{
		MySound s = MySounds.get(i);
		
		if (i == 0)
		{
			if (mSettingVoice == 1)
			{
				s.setVolume(1.0f);
			}
			else
			{
				s.setVolume(0.0f);
			}
		}
		else if (i == 1)
		{
			if (mSettingSound == 1)
			{
				s.setVolume(1.0f);
			}
			else
			{
				s.setVolume(0.0f);
			}
		}
		s.playNoSuspendPause();
	}

	/**
	 * Stops the slot without touching its volume.
	 */
	public static void stopVoice(int i)
	{
		MySound s = MySounds.get(i);
		s.stop();
	}

	/**
	 * Applies the volume rule, then pauses only if the slot is playing, so pausing an idle slot
	 * changes nothing but the volume.
	 */
	public static void pauseVoice(int i)
	{
		MySound s = MySounds.get(i);
		
		if (i == 0)
		{
			if (mSettingVoice == 1)
			{
				s.setVolume(1.0f);
			}
			else
			{
				s.setVolume(0.0f);
			}
		}
		else if (i == 1)
		{
			if (mSettingSound == 1)
			{
				s.setVolume(1.0f);
			}
			else
			{
				s.setVolume(0.0f);
			}
		}
		
		if (s.isPlayStatus())
		{
			s.pause();
		}
	}
	
	/**
	 * Applies the volume rule, then plays only if the slot is paused, so a stopped slot is not
	 * restarted.
	 */
	public static void resumeVoice(int i)
	{
		MySound s = MySounds.get(i);

		if (i == 0)
		{
			if (mSettingVoice == 1)
			{
				s.setVolume(1.0f);
			}
			else
			{
				s.setVolume(0.0f);
			}
		}
		else if (i == 1)
		{
			if (mSettingSound == 1)
			{
				s.setVolume(1.0f);
			}
			else
			{
				s.setVolume(0.0f);
			}
		}
		
		if (s.isPauseStatus())
		{
			s.play();
		}
	}

	/**
	 * The size check makes an index at or past the end return false instead of throwing.
	 */
	public static boolean isPlayStatusVoice(int i)
	{
		boolean ret = false;
		
		int size = MySounds.size();
		if (i < size)
		{
			MySound s = MySounds.get(i);
			if (s != null)
			{
				ret = s.isPlayStatus();
			}
		}
		return ret;
	}

	/**
	 * A slot whose player was released, for example by the completion listener, counts as stopped.
	 */
	public static boolean isStopStatusVoice(int i)
	{
		boolean ret = false;
		
		int size = MySounds.size();
		if (i < size)
		{
			MySound s = MySounds.get(i);
			if (s != null)
			{
				if (s.getPlayer() == null)
				{
					ret = true;
				}
				else
				{
					ret = s.isStopStatus();
				}
			}
		}
		return ret;
	}

	/**
	 * Asks the slot whether it is playing; indexes past the end give false.
	 */
	public static boolean isPlayingVoice(int i)
	{
		boolean ret = false;
		
		int size = MySounds.size();
		if (i < size)
		{
			MySound s = MySounds.get(i);
			if (s != null)
			{
				ret = s.isPlaying();
			}
		}
		return ret;
	}

	/**
	 * Looks up words row playindex for the current character, loads its file into slot 0 and plays
	 * it. Returns the row, or null when there is no row or no filename. A missing inner key reads
	 * as -1, which initVoice treats as an asset.
	 */
	public static MyDictionary ezPlayVoice(Context context, int playindex)
	{
		MyDictionary dic = MyWordsDBManager.getWordsInfo(context, mCurrentCharacterName, playindex);
		if (dic == null) { return null; }
		String filename = dic.getString(MyWordsDBManager.getWordsDicKey(MyWordsDBManager.GLOBAL_WORDSDIC_KEY_FILENAME), null);
		int inner = dic.getInt(MyWordsDBManager.getWordsDicKey(MyWordsDBManager.GLOBAL_WORDSDIC_KEY_INNER), -1);

		if (filename == null)
		{
			dic = null;
		}
		else
		{
			initVoice(context, filename, 0, inner);
			playVoice(0);
		}
		return dic;
	}
	
	
//-----------------------------------------------------------------------------
// 画像を扱う

	public static MyImageView addCharacterPicture(Context context, MyFrameLayout parent, MyCharacter character, String key0, String key1, String key2)
	{
		// A null picturedstrect fills the scaled canvas from (0, 0). Otherwise the RectF carries
		// x, y, width and height in design units in its left, top, right and bottom fields, so
		// RectF(249, 251, 200, 200) at mScale 1.6875 becomes x 420.19, y 423.56 and a 337.5-pixel
		// square.
		MyDictionary picturedata = character.getPictureData(key0, key1, key2);
		String filename = picturedata.getString("picturefilename", null);
		int inner = picturedata.getInt("pictureinner", 0);
		RectF dstrect = (RectF)picturedata.get("picturedstrect");
		double _x, _y, _w, _h;
		
		if (dstrect == null)
		{
			_x = 0;
			_y = 0;
			_w = mScrWidth;
			_h = mScrHeight;
		}
		else
		{
			_x = convL(dstrect.left);
			_y = convL(dstrect.top);
			_w = convL(dstrect.right);
			_h = convL(dstrect.bottom);
		}
		
		return addCharacterPictureByFilename(context, parent, filename, inner, _x, _y, _w, _h);
	}

	/**
	 * Same lookup, but the caller supplies the pixel frame and the stored rectangle is ignored.
	 */
	public static MyImageView addCharacterPicture(Context context, MyFrameLayout parent, MyCharacter character, String key0, String key1, String key2, double _x, double _y, double _w, double _h)
	{
		MyDictionary picturedata = character.getPictureData(key0, key1, key2);
		String filename = picturedata.getString("picturefilename", null);
		int inner = picturedata.getInt("pictureinner", 0);
		return addCharacterPictureByFilename(context, parent, filename, inner, _x, _y, _w, _h);
	}
	
	/**
	 * inner 0 loads the image from the private files directory, any other value from assets; the
	 * view is added to parent at the given pixel frame and returned.
	 */
	public static MyImageView addCharacterPictureByFilename(Context context, MyFrameLayout parent, String filename, int inner, double _x, double _y, double _w, double _h)
	{
		MyImageView iv;
		
		if (inner == 0)
		{
			iv = MyImageView.createWithApp(context, filename);
		}
		else
		{
			iv = MyImageView.createWithAsset(context, filename);
		}
		parent.addView(iv, _x, _y, _w, _h);
		return iv;
	}

//-----------------------------------------------------------------------------
// csv 処理

	public static MyCharacter getCharacter(String name)
	{
		// Returns null for an unknown name; the cast fails if the entry is not a MyCharacter.
		return (MyCharacter)mCharacterDictionary.get(name);
	}

	/**
	 * Character named by mCurrentCharacterName; the helpers below use it without a null check, so
	 * that name must have been registered by initCharacter.
	 */
	public static MyCharacter getCurrentCharacter()
	{
		return (MyCharacter)mCharacterDictionary.get(mCurrentCharacterName);
	}

	/**
	 * Character name to MyCharacter, filled by initCharacter.
	 */
	public static MyDictionary 	mCharacterDictionary;
	
	/**
	 * Registers the characters and prepares their words databases; must run before
	 * setupCharacterWords or any character lookup.
	 */
	public static void initCharacter(Context context)
	{
		mCharacterDictionary = new MyDictionary();
		
		//キャラ設定
		{
			MyCharacter c = new MyCharacter("ichigou", "一号");

			c.setPictureData("title", "type0", "bg", "home_bg_00.png", null, 1);
			c.setPictureData("title", "type0", "base", "ichigou_title_base.png", null, 1);
			c.setPictureData("title", "type0", "emotion0", "ichigou_title_00.png", new RectF(249, 251, 200, 200), 1);
			c.setPictureData("title", "type0", "emotion1", "ichigou_title_01.png", new RectF(249, 251, 200, 200), 1);
			c.setPictureData("title", "type0", "emotion2", "ichigou_title_02.png", new RectF(249, 251, 200, 200), 1);
			c.setPictureData("title", "type0", "emotion3", "ichigou_title_03.png", new RectF(249, 251, 200, 200), 1);
			c.setPictureData("title", "type0", "emotion4", "ichigou_title_04.png", new RectF(249, 251, 200, 200), 1);

			c.setPictureData("beforekaihou", "type0", "bg", "home_bg_00.png", null, 1);
			c.setPictureData("beforekaihou", "type0", "base", "ichigou_before_base.png", null, 1);
			c.setPictureData("beforekaihou", "type0", "emotion0", "ichigou_before_00.png", new RectF(210, 237, 200, 200), 1);
			c.setPictureData("beforekaihou", "type0", "emotion1", "ichigou_before_01.png", new RectF(210, 237, 200, 200), 1);
			c.setPictureData("beforekaihou", "type0", "emotion2", "ichigou_before_02.png", new RectF(210, 237, 200, 200), 1);
			c.setPictureData("beforekaihou", "type0", "emotion3", "ichigou_before_03.png", new RectF(210, 237, 200, 200), 1);
			c.setPictureData("beforekaihou", "type0", "emotion4", "ichigou_before_04.png", new RectF(210, 237, 200, 200), 1);

			c.setPictureData("afterkaihou", "type0", "bg", "home_bg.png", null, 1);
			c.setPictureData("afterkaihou", "type0", "base", "ichigou_after_base.png", null, 1);
			c.setPictureData("afterkaihou", "type0", "emotion0", "ichigou_after_00.png", new RectF(168, 235, 200, 200), 1);
			c.setPictureData("afterkaihou", "type0", "emotion1", "ichigou_after_01.png", new RectF(168, 235, 200, 200), 1);
			c.setPictureData("afterkaihou", "type0", "emotion2", "ichigou_after_02.png", new RectF(168, 235, 200, 200), 1);
			c.setPictureData("afterkaihou", "type0", "emotion3", "ichigou_after_03.png", new RectF(168, 235, 200, 200), 1);
			c.setPictureData("afterkaihou", "type0", "emotion4", "ichigou_after_04.png", new RectF(168, 235, 200, 200), 1);
			
			c.setPictureData("orei", "type0", "bg", "home_bg_00.png", null, 1);
			c.setPictureData("orei", "type0", "base", "ichigou_thanks_base.png", null, 1);
			c.setPictureData("orei", "type0", "emotion0", "ichigou_thanks_00.png", new RectF(169, 274, 200, 200), 1);
			c.setPictureData("orei", "type0", "emotion1", "ichigou_thanks_01.png", new RectF(169, 274, 200, 200), 1);
			c.setPictureData("orei", "type0", "emotion2", "ichigou_thanks_02.png", new RectF(169, 274, 200, 200), 1);
			c.setPictureData("orei", "type0", "emotion3", "ichigou_thanks_03.png", new RectF(169, 274, 200, 200), 1);
			c.setPictureData("orei", "type0", "emotion4", "ichigou_thanks_04.png", new RectF(169, 274, 200, 200), 1);

			c.setPictureData("mini", "type0", "base", "ichigou_mini_00.png", new RectF(232, 300, 175, 241), 1);
			c.setPictureData("mini", "type0", "emotion0", "ichigou_mini_01.png", new RectF(232, 300, 175, 241), 1);
			
			c.setDefaultWordsPack("ichigou_default", 8);
			
			// Stored under the character's own name, which getCharacter and mCurrentCharacterName
			// use as the key.
			mCharacterDictionary.put(c.getName(), c);
		}
		
		// Databases are created for every character before any character is enabled.
		for (String key : mCharacterDictionary.keySet())
		{
			MyWordsDBManager.createWordsDB(context, getCharacter(key).getName());
		}

		for (String key : mCharacterDictionary.keySet())
		{
			getCharacter(key).setEnable(true);
		}
	}

	/**
	 * Runs the words-database setup for every registered character; needs initCharacter first.
	 */
	public static void setupCharacterWords(Context context)
	{
		for (String key : mCharacterDictionary.keySet())
		{
			setupCharacterWordsDB(context, getCharacter(key));
		}
	}
		
	/**
	 * Null for an unknown character name, as is getDlcWordsPacks below.
	 */
	public static MyDictionary getDefaultWordsPacks(String charactername)
	{
		MyCharacter character = getCharacter(charactername);
		return (character == null) ? null : character.getDefaultWordsPack();
	}

	public static MyDictionary getDlcWordsPacks(String charactername)
	{
		MyCharacter character = getCharacter(charactername);
		return (character == null) ? null : character.getDlcWordsPack();
	}
	
	/**
	 * Scans the private copy of identifier.csv for the first row whose first cell is "version" and
	 * returns its second cell as an int. A missing file or missing row gives 0; the scan stops
	 * once a nonzero version is found, so a row reading 0 lets it keep looking.
	 */
	public static int getWordsCsvFileVersion(Context context, String identifier)
	{
		int version = 0;
		try
		{
			String filename = getContentsPath(context, identifier+".csv", false);
			InputStream file;
			
			file =  new FileInputStream(filename);
			CSVReader csv = new CSVReader(new InputStreamReader(file, "UTF-8"));
			while (true)
			{
				String line[];
				line = csv.readNext();
				if (line == null || version != 0) break;
				if (line[0].compareTo("version") == 0)
				{
					version = Integer.valueOf(line[1]);
				}
			}
			csv.close();
			file.close();
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * A version of 0 or less never updates. Otherwise an update is needed when the private CSV
	 * copy is missing, no version is stored under the identifier key, the stored version differs
	 * from the copy's, or the requested version is newer. Stored 3, copy 3, requested 4 gives
	 * true; stored 3, copy 3, requested 3 gives false; stored 3, copy 2 gives true.
	 */
	public static boolean isUpdateWordsDB(Context context, String charactername, String identifier, int version)
	{
		if (version <= 0)
		{
			return false;
		}
		
		{
			String file = String.format("%s.csv", identifier);
			File dstfile = new File(context.getFileStreamPath(file).toString());
			boolean bupdate = false;
			if (dstfile.exists() == false)
			{
				bupdate = true;
			}
			if (bupdate == false)
			{
				int dbversion = loadIntPref(context, identifier, 0);
				if (dbversion == 0)
				{
					bupdate = true;
				}
				if (bupdate == false)
				{
					int fileversion = getWordsCsvFileVersion(context, identifier);
					if (dbversion != fileversion)
					{
						bupdate = true;
					}
					else if (version > fileversion)
					{
						bupdate = true;
					}
				}
			}
			
			return bupdate;
		}
	}
	
	/**
	 * Copies the asset CSV over the private copy only when an update is due, and builds the
	 * database only if that copy succeeded.
	 */
	public static void setupDefaultWordsDB(Context context, String charactername, String identifier, int version)
	{
		boolean bupdate = isUpdateWordsDB(context, charactername, identifier, version);
		if (bupdate == true)
		{
			if (copyFromResToApp(context, identifier, "csv") == true)
			{
				setupWordsDB(context, charactername, identifier, version);
			}
		}
	}
	
	public static void updateDlcWordsDB(Context context, String charactername, String identifier, int version)
	{
		isUpdateWordsDB(context, charactername, identifier, version);
	}
		
	/**
	 * Handles the default packs first, each versioned by its wordspackversion entry (0 when
	 * absent, which isUpdateWordsDB never updates), then the downloadable packs.
	 */
	public static void setupCharacterWordsDB(Context context, MyCharacter character)
	{
		String charactername = character.getName();
		MyDictionary packs;
		packs = getDefaultWordsPacks(charactername);
		
		for (String identifier : packs.keySet())
		{
			int version = packs.getDictionary(identifier).getInt("wordspackversion", 0);
			setupDefaultWordsDB(context, charactername, identifier, version);
		}
		
		packs = getDlcWordsPacks(charactername);
		for (String identifier : packs.keySet())
		{
			int version = packs.getDictionary(identifier).getInt("wordspackversion", 0);
			updateDlcWordsDB(context, charactername, identifier, version);
		}
	}
	
	/**
	 * Imports identifier.csv from private storage into the character's words database and, only on
	 * success, stores version under the identifier key.
	 */
	public static void setupWordsDB(Context context, String charactername, String identifier, int version)
	{
		boolean b;
		b = isExistFileInApp(context, identifier, "csv");
		if (b == false)
		{
			return;
		}

		// The stored version is removed before importing, so if a check or the database build
		// below fails, isUpdateWordsDB finds no version on the next run and retries.
		deletePref(context, identifier);

		ArrayList<String[]> _lines = new ArrayList<String[]>();

		try
		{
			String filename = getContentsPath(context, identifier+".csv", false);
			InputStream file;
			file = new FileInputStream(filename);
			CSVReader csv = new CSVReader(new InputStreamReader(file, "UTF-8"));

			while (true)
			{
				String line[];
				line = csv.readNext();
				if (line == null) break;
				//コメント行は読み飛ばす
				if (line.length == 9 && line[0].startsWith("#") != true)
				{
					// Only rows with exactly nine cells are kept; shorter and longer rows are
					// dropped along with # rows.
					_lines.add(line);
				}
			}
			csv.close();
			file.close();		
		} 
		catch (IOException e)
		{
			// A read error keeps the rows read before it, and the checks and import below still
			// run on them.
			e.printStackTrace();
		}
		
		// b stays true only if every referenced file exists; one missing file blocks the whole
		// import.
		b = true;
		for (int j = 0; j < _lines.size(); j++)
		{
			String array[] = _lines.get(j);
			if (array.length == 9 && array[0].startsWith("#") != true)
			{
				String data;

				// Cell 3 holds the file name with extension and cell 7 the location flag: 1 means
				// assets, anything else the private files directory. A non-numeric cell 7 throws
				// NumberFormatException.
				data = array[3];
				if (data != null)
				{
					int period = data.indexOf(".");
					// A name without a dot can never be found, so the import is blocked.
					if (period < 0) { b = false; continue; }
					// Splitting at the first dot and rejoining with a dot in the existence checks
					// gives back the same name, e.g. a.b.ogg becomes a and b.ogg.
					String filename = data.substring(0, period);
					String extname = data.substring(period+1, data.length());
					int inner;
					
					inner = Integer.valueOf(array[7]);
					if (inner == 1)
					{
						if (isExistFileInAssets(context, filename, extname) == false)
						{
							b = false;
							MyLog.D(String.format("%s.%s is not found.", filename, extname));
						}
					}
					else
					{
						if (isExistFileInApp(context, filename, extname) == false)
						{
							b = false;
							MyLog.D(String.format("%s.%s is not found.", filename, extname));
						}
					}
				}
			}
		}
		if (b == true)
		{
			// The version is saved only when the database build reports success.
			if (MyWordsDBManager.initWordsDB(context, charactername, _lines) == true)
			{
				saveIntPref(context, identifier, version);
			}
		}
	}

	/**
	 * Books the gain between the previous and current corrected ratios on the current character
	 * and returns it. Through getHoseiKaihouritsu the gain is positive once setKaihouritsuOffset
	 * has run.
	 */
	public static double addKaihouInfo(Context context)
	{
		MyCharacter current = getCurrentCharacter();
		double now = getHoseiKaihouritsu();
		double last = getHoseiLastKaihouritsu();
		double dif = now - last;
		current.addKaihouInfo(context, (float)dif);
		return dif;
	}
	
	public static boolean isFullOpen(Context context)
	{
		MyCharacter current = getCurrentCharacter();
		return MyWordsDBManager.isFullOpen(context, current.getName());
	}
	
	public static int getKaihouCount(Context context)
	{
		MyCharacter current = getCurrentCharacter();
		return current.getKaihouCount(context);
	}

	public static int getLevel(Context context)
	{
		MyCharacter current = getCurrentCharacter();
		int level = current.getLevel(context);
		return level;
	}

	public static int getStamp(Context context)
	{
		MyCharacter current = getCurrentCharacter();
		int stamp = current.getStamp(context);
		return stamp;
	}

	public static float getNextLevelInfo(Context context)
	{
		MyCharacter current = getCurrentCharacter();
		float percent = current.getNextLevelInfo(context);
		return percent;
	}

	public static float getNextLevelRestInfo(Context context)
	{
		MyCharacter current = getCurrentCharacter();
		float percent = current.getNextLevelRestInfo(context);
		return percent;
	}
	
	public static float getLevelRestInfo(Context context, int level)
	{
		MyCharacter current = getCurrentCharacter();
		float percent = current.getLevelRestInfo(context, level);
		return percent;
	}
	
	public static ArrayList<String> getStampFilenameArray(Context context)
	{
		MyCharacter current = getCurrentCharacter();
		ArrayList<String> array = current.getStampFilenameArray(context);
		return array;
	}
	
	/**
	 * Rounds the character's stored ratio to two decimals, e.g. 0.4567 becomes 0.46.
	 */
	public static double getTotalKaihouritsu(Context context)
	{
		MyCharacter current = getCurrentCharacter();
		return Math.round(current.getKaihouritsu(context)*100.0)*0.01;
	}

	/**
	 * Picks 1.0 or 2.0 at random; until this runs the offset is 0.
	 */
	public static void setKaihouritsuOffset()
	{
		mKaihouritsuOffset = arc4random() % 2 + 1.0;
	}
	public static double getKaihouritsuOffset()
	{
		return mKaihouritsuOffset;
	}

	/**
	 * Current free ratio in whole percent, forced above the last one: both are rounded to percent,
	 * and if the current is not higher it becomes last plus the offset. Current 0.423 and last
	 * 0.45 give 42 and 45, so with offset 2 the result is 47, returned as 0.47.
	 */
	public static double getHoseiKaihouritsu()
	{
		double d = getKaihouritsu();
		d = Math.round(d*100.0);
		double d2 = getLastKaihouritsu();
		d2 = Math.round(d2*100.0);
		if (d <= d2)
		{
			d = d2 + getKaihouritsuOffset();
		}
		return d * 0.01;
	}
	/**
	 * Last ratio rounded to whole percent, returned as a fraction, so it lines up with
	 * getHoseiKaihouritsu.
	 */
	public static double getHoseiLastKaihouritsu()
	{
		return Math.round(getLastKaihouritsu()*100.0)*0.01;
	}

	/**
	 * Free memory as a fraction of free plus inactive memory, read from MyMemory; if both are 0
	 * the result is NaN.
	 */
	public static double getKaihouritsu()
	{
		double total = MyMemory.mFreeMemory + MyMemory.mInactiveMemory;
		return (double)MyMemory.mFreeMemory / total;
	}
	/**
	 * Same ratio for the previous MyMemory sample.
	 */
	public static double getLastKaihouritsu()
	{
		double total = MyMemory.mLastFreeMemory + MyMemory.mLastInactiveMemory;
		return (double)MyMemory.mLastFreeMemory / total;
	}

	/**
	 * Same gain as addKaihouInfo, booked on the character as bonus instead.
	 */
	public static double addBonusKaihouritsu(Context context)
	{
		MyCharacter current = getCurrentCharacter();
		double now = getHoseiKaihouritsu();
		double last = getHoseiLastKaihouritsu();
		double dif = now - last;
		current.addBonusKaihouritsu(context, (float)dif);
		return dif;
	}

	//情報をセットして、リミットを開始させる
	public static void setThankslimit(Context context)
	{
		MyCharacter current = getCurrentCharacter();
		current.setThankslimit(context);
	}

	public static void clearThankslimit(Context context)
	{
		MyCharacter current = getCurrentCharacter();
		current.clearThankslimit(context);
	}
	
	//情報が有効な場合、リミットを取得する
	public static long getLimitRestMilisec(Context context)
	{
		MyCharacter current = getCurrentCharacter();
		return current.getLimitRestMilisec(context);
	}

	/**
	 * Looks up the package at sharePackages[shareId]; NameNotFoundException means it is not
	 * installed. A shareId outside 0..3 throws ArrayIndexOutOfBoundsException.
	 */
	public static boolean isShareAppInstall(Context context, int shareId)
	{
		boolean ret = false;
		try 
		{
			PackageManager pm = context.getPackageManager();
			pm.getApplicationInfo(sharePackages[shareId],PackageManager.GET_META_DATA);
			ret=true;
		} 
		catch (PackageManager.NameNotFoundException e)
		{
			ret=false;
		}
		return ret;
	}

	/**
	 * Opens the store page for that package through a market: URI; with no app to handle it,
	 * startActivity throws ActivityNotFoundException.
	 */
	public static void shareAppDl(Context context, int shareId)
	{
		Uri uri = Uri.parse("market://details?id="+sharePackages[shareId]);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
		context.startActivity(intent);
	}
	
	
	/**
	 * Activity that owns the ad views, stored by setupAdbase and reused by choiceRandomAd,
	 * showNendInterstitial and createNendNativead. mAdFrameLayout is the overlay strip, mAdbase
	 * the LinearLayout holding the banners, and mAdDummy a frame laid over the AdView.
	 */
	public static Activity mAdActivity;
	private static MyFrameLayout mAdFrameLayout = null;
	private static MyFrameLayout mAdDummy = null;
	private static LinearLayout	mAdbase = null;

	/**
	 * Adds a transparent strip of mAdScrWidth x mAdScrHeight pixels over the activity content, at
	 * the bottom of a w x h root. Since mAdScrWidth equals the root width, the left margin is 0;
	 * with h 1844 and strip height 150 the top margin is 1694.
	 */
	private static void setupAdbase(Activity activity, double w, double h)
	{
		mAdActivity = activity;

		mAdFrameLayout = new MyFrameLayout(activity);
		mAdFrameLayout.setPadding(0, 0, 0, 0);
		mAdFrameLayout.setBackgroundColor(Color.TRANSPARENT);
		
		FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams((int)Math.ceil(mAdScrWidth), (int)Math.ceil(mAdScrHeight));
		layoutparams.setMargins((int)((w-mAdScrWidth)/2), (int)h - (int)Math.ceil(mAdScrHeight), 0, 0);
		layoutparams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		
		activity.addContentView(mAdFrameLayout, layoutparams);

		// The LinearLayout fills the strip and centres its children horizontally at the bottom, so
		// whichever banner is visible sits in the same place.
		mAdbase =  new LinearLayout(activity);
		mAdbase.setPadding(0, 0, 0, 0);
		mAdbase.setBackgroundColor(Color.TRANSPARENT);
		
		FrameLayout.LayoutParams framelayoutparams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		framelayoutparams.setMargins(0, 0, 0, 0);
		framelayoutparams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

		mAdbase.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		mAdFrameLayout.addView(mAdbase, framelayoutparams);
	}


	/**
	 * Removes and releases whichever banner views exist and nulls them, then empties mAdbase; the
	 * strip itself stays attached so a new banner can be added to it. Does nothing before
	 * setupAdbase.
	 */
	private static void cleanAdbase()
	{
		if (mAdbase != null)
		{
			if (mNendAdView != null)
			{
				synchronized (mNendAdView) {
					mNendAdView.pause();
					mNendAdView.removeListener();
					mAdbase.removeView(mNendAdView);
				}
				mNendAdView = null;
			}

			if (mAdView != null)
			{
				synchronized (mAdView) {
					mAdbase.removeView(mAdView);
					mAdView.destroy();
				}
				mAdView = null;

				// mAdDummy is created only alongside the AdView, so it is removed in the same
				// branch.
				synchronized (mAdDummy) {
					mAdFrameLayout.removeView(mAdDummy);
				}
				mAdDummy = null;
			}
			
			if (mFluctView != null)
			{
				synchronized (mFluctView) {
					mAdbase.removeView(mFluctView);
					mFluctView.destroy();
				}
				mFluctView = null;
			}
			
			mAdbase.removeAllViews();
		}
	}
	
	/**
	 * Adds a standard BANNER AdView to mAdbase and an input-enabled frame to the strip itself.
	 * Added later to the strip, the frame lies above the banner; choiceRandomAd shows and hides it
	 * with the banner. The request is sent at once.
	 */
	private static void addAdMob(Activity activity, double w, double h)
	{
		// 広告
		
		mAdView = new AdView(activity);
		mAdView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
		// 広告のサイズをプリセットのバナーサイズ
		mAdView.setAdSize(AdSize.BANNER);


		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutparams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		
		mAdbase.addView(mAdView, layoutparams);

		mAdDummy = MyFrameLayout.create(activity);
		mAdDummy.setInputable(true);
		mAdDummy.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams layoutparams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutparams1.setMargins(0, 0, 0, 0);

		mAdFrameLayout.addView(mAdDummy, layoutparams1);
		
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}

	/**
	 * Adds a NendAdView and starts loading; the activity is cast to NendAdListener, so it must
	 * implement that interface. In ADCHANGETYPE 0 the view is resumed one second later on the
	 * shared Handler, re-checking for null because cleanAdbase may have removed it meanwhile.
	 */
	public static void addNend(Activity activity, double w, double h)
	{
		mNendAdView = new NendAdView(activity.getApplicationContext(), 0, "YOUR_NEND_BANNER_API_KEY", false);
		mNendAdView.setListener((NendAdListener) activity);

		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutparams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		mNendAdView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		
		mAdbase.addView(mNendAdView, layoutparams);

		mNendAdView.loadAd();

		if (ADCHANGETYPE == 0)
		{
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run ()
				{
					if (mNendAdView != null)
					{
						synchronized (mNendAdView)
						{
							mNendAdView.resume();
						}
					}
				}
			}, 1000);
		}
	}
	
	/**
	 * Adds a transparent FluctView to mAdbase, centred like the other banners.
	 */
	private static void addZucks(Activity activity, double w, double h)
	{
		mFluctView = new FluctView(activity);
		mFluctView.setBackgroundColor(Color.TRANSPARENT);

		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutparams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		mFluctView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		
		mAdbase.addView(mFluctView, layoutparams);
	}

	/**
	 * Stores the mode and probabilities, builds the strip over the content root and adds banners
	 * by mode. -2 with ADCHANGETYPE 1 adds all three hidden and lets choiceRandomAd reveal one;
	 * with ADCHANGETYPE 0 it adds none, so the first choiceRandomAd builds one. -1 draws rand(3)
	 * once; 0, 1, 2 pick that network; other values leave the strip empty.
	 */
	public 	static void setupAd(Activity activity,
								int ad, double adprob, double nendadprob, double fluctprob,
								double nendiadprob,
								double nendnadprob, int nendnadtype,
								double officialprob)
	{
	    mAd = ad;
		mCurrentAd = -1;
		mAdProb = adprob;
		mNendAdProb = nendadprob;
		mFluctProb = fluctprob;
		mNendIAdProb = nendiadprob;
		mNendIAdCancel = false;
		mNendNAdProb = nendnadprob;
		mNendNAdType = nendnadtype;
		mOfficialProb = officialprob;

		Point contentrootsize = getContentRootSize(activity);

		double w = contentrootsize.x;
		double h = contentrootsize.y;
		setupAdbase(activity, w, h);
		if (mAd == -2)
		{
			if (ADCHANGETYPE == 1)
			{
				addAdMob(activity, w, h);
				addNend(activity, w, h);
				addZucks(activity, w, h);
				mNendAdView.setVisibility(View.GONE);
				mFluctView.setVisibility(View.GONE);
				mAdView.setVisibility(View.GONE);
				mAdDummy.setVisibility(View.GONE);
				choiceRandomAd(activity);
			}
		}
		else if (mAd >= -1 && mAd <= 2)
		{
			if (mAd == -1)
			{
				mCurrentAd = MyGlobal.rand(3);
			}
			else
			{
				mCurrentAd = mAd;
			}
			switch (mCurrentAd)
			{
				case 0:
					MyLog.Toast(activity, "AdMob");
					addAdMob(activity, w, h);
					break;
				case 1:
					MyLog.Toast(activity, "nend");
					addNend(activity, w, h);
					break;
				case 2:
					MyLog.Toast(activity, "Zucks");
					addZucks(activity, w, h);
					break;
			}
		}
	}
		
	/**
	 * Redraws the network in rotation mode (mAd -2) only. r is a whole percent from 0.00 to 0.99,
	 * and the three probabilities form consecutive bands: with 0.5, 0.3 and 0.2, r = 0.62 lands in
	 * [0.5, 0.8) and picks 1, and r = 0.95 picks 2. An r beyond all bands, possible when they sum
	 * to less than 1, keeps the default 0.
	 */
	public 	static void choiceRandomAd(Context context)
	{
		if (mAd == -2)
		{
			double AdStart = 0.0;
			double AdEnd = AdStart + mAdProb;
			double NendAdStart = AdEnd;
			double NendAdEnd = NendAdStart + mNendAdProb;
			double FluctStart = NendAdEnd;
			double FluctEnd = FluctStart + mFluctProb;

			int newAd = 0;
			double r = MyGlobal.rand(100) / 100.0;
			if (mAdProb != 0.0 && (AdStart <= r && r < AdEnd)) newAd = 0;
			if (mNendAdProb != 0.0 && (NendAdStart <= r && r < NendAdEnd)) newAd = 1;
			if (mFluctProb != 0.0 && (FluctStart <= r && r < FluctEnd)) newAd = 2;
			
			// ADCHANGETYPE 0 destroys the old banner and builds the new one; ADCHANGETYPE 1 only
			// toggles the visibility of the views built in setupAd. Either way nothing happens
			// when the draw repeats the current network.
			switch (ADCHANGETYPE)
			{
				case 0:
					if (mCurrentAd != newAd)
					{
						cleanAdbase();
						
						mCurrentAd = newAd;
				
						Point contentrootsize = getContentRootSize(mAdActivity);
						double w = contentrootsize.x;
						double h = contentrootsize.y;

						switch (mCurrentAd)
						{
							default:
							case 0:
								MyLog.Toast(context, "AdMob");
								addAdMob(mAdActivity, w, h);
								break;
							case 1:
								MyLog.Toast(context, "nend");
								addNend(mAdActivity, w, h);
								break;
							case 2:
								MyLog.Toast(context, "Zucks");
								addZucks(mAdActivity, w, h);
								break;
						}
					}
					break;
				case 1:
					if (mCurrentAd != newAd)
					{
						// The default branch covers 0 and the starting -1, hiding the AdView with
						// its overlay frame.
						switch (mCurrentAd)
						{
							case 1:
							mNendAdView.setVisibility(View.GONE);
							break;
							case 2:
							mFluctView.setVisibility(View.GONE);
							break;
							default:
							mAdView.setVisibility(View.GONE);
							mAdDummy.setVisibility(View.GONE);
							break;
						}
						
						mCurrentAd = newAd;

						switch (mCurrentAd)
						{
							default:
							case 0:
								MyLog.Toast(context, "AdMob");
								mAdView.setVisibility(View.VISIBLE);
								mAdDummy.setVisibility(View.VISIBLE);
								break;
							case 1:
								MyLog.Toast(context, "nend");
								mNendAdView.setVisibility(View.VISIBLE);
								// The NendAdView is resumed each time it becomes visible again.
								mNendAdView.resume();
								break;
							case 2:
								MyLog.Toast(context, "Zucks");
								mFluctView.setVisibility(View.VISIBLE);
								break;
						}
					}
					break;
			}
		}
	}

	/**
	 * Shows the interstitial with probability mNendIAdProb: 0.3 becomes 30, and r is uniform over
	 * 0..99, so 30 of the 100 values show it.
	 */
	public static void showNendInterstitial()
	{
		if (mNendIAdCancel == true)
		{
			mNendIAdCancel = false;
		}
		else
		{
			int percent = (int)Math.round(mNendIAdProb *100);
			int r = MyGlobal.arc4random() % 100;
			if (r < percent)
			{
				NendAdInterstitial.showAd(mAdActivity);
			}
		}
	}

	/**
	 * Same percent draw with mNendNAdProb. On success it inflates a native layout, adds it to
	 * parent at the pixel frame and loads an ad into it through the binder's view ids; the
	 * listener only logs the outcome.
	 */
	public static void createNendNativead(MyFrameLayout parent, double _x, double _y, double _w, double _h)
	{
		int percent = (int)Math.round(mNendNAdProb *100);
		int r = MyGlobal.arc4random() % 100;

		if (r < percent)
		{
			int resourcelayout = R.layout.nativesmallad;
			
			// The absolute type picks the layout: 1 small wide, 2 large wide, and 3 or any other
			// value the small layout.
			switch (Math.abs(mNendNAdType))
			{
				case 1:
				{
					resourcelayout = R.layout.nativesmallwidead;
				}
				break;
				case 2:
				{
					resourcelayout = R.layout.nativelargewidead;
				}
				break;
				case 3:
				{
					resourcelayout = R.layout.nativesmallad;
				}
				break;
			}
			
			RelativeLayout v = (RelativeLayout)mAdActivity.getLayoutInflater().inflate(resourcelayout, null);
			parent.addView(v, _x, _y, _w, _h);

			NendAdNativeViewBinder binder =	new NendAdNativeViewBinder.Builder()
											.adImageId(R.id.ad_image)							//広告画像
											.logoImageId(R.id.logo_image)				//広告主ロゴ画像
											.titleId(R.id.ad_title)									//広告タイトル
											.contentId(R.id.ad_content)								//広告詳細
											.prId(R.id.ad_pr, NendAdNative.AdvertisingExplicitly.AD)//広告主
											.promotionUrlId(R.id.ad_promotion_url)					//プロモーションURL
											.promotionNameId(R.id.ad_promotion_name)				//プロモーション名
											.actionId(R.id.ad_action)								//広告アクション
											.build();
			NendAdNativeClient client;

			// The signed type picks the client's key; 0 and values outside -3..3 use the same key
			// as -3.
			switch (mNendNAdType)
			{
				case -3:
					client = new NendAdNativeClient(mAdActivity, 0, "YOUR_NEND_NATIVE_API_KEY_1");
					break;
				case -2:
					client = new NendAdNativeClient(mAdActivity, 0, "YOUR_NEND_NATIVE_API_KEY_2");
					break;
				case -1:
					client = new NendAdNativeClient(mAdActivity, 0, "YOUR_NEND_NATIVE_API_KEY_3");
					break;
				case 1:
					client = new NendAdNativeClient(mAdActivity, 0, "YOUR_NEND_NATIVE_API_KEY_4");
					break;
				case 2:
					client = new NendAdNativeClient(mAdActivity, 0, "YOUR_NEND_NATIVE_API_KEY_5");
					break;
				case 3:
					client = new NendAdNativeClient(mAdActivity, 0, "YOUR_NEND_NATIVE_API_KEY_6");
					break;
				default:
					client = new NendAdNativeClient(mAdActivity, 0, "YOUR_NEND_NATIVE_API_KEY_1");
					break;
			}
			client.loadAd(v, binder);


			client.setListener( new NendAdNativeListener()
			{
				@Override
				public void onReceiveAd(NendAdNative ad, NendAdNativeClient.NendError nendError)
				{
					if(nendError == null)
					{
						MyLog.I("広告取得成功");
					}
					else
					{
						MyLog.I("広告取得失敗 " + nendError.getMessage());
					}
				}

				@Override
				public void onClick(NendAdNative ad)
				{
					MyLog.I("クリック");
				}

				@Override
				public void onDisplayAd(Boolean result)
				{
					if (result == true)
					{
						MyLog.I("広告表示完了");
					}
					else
					{
						MyLog.I("広告表示失敗");
					}
				}
			});
		}
	}
	public static int getNendNAdType()
	{
		return mNendNAdType;
	}
	
	/**
	 * True only for a probability of exactly 1.0, not for any smaller positive value.
	 */
	public static boolean isEnableNendNAd()
	{
		return (mNendNAdProb == 1.0);
	}

	/**
	 * Same exact 1.0 test, on mOfficialProb.
	 */
	public static boolean isEnalbeOfficialBunner()
	{
		return (mOfficialProb == 1.0);
	}
}
