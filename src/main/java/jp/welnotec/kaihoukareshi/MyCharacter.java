/*
 * Holds one character's data as a dictionary: a name, a display name, a three-level picture table
 * and two word-pack tables, all created empty in the constructor. Progress is kept outside the
 * dictionary, in preferences reached through MyGlobal, under keys made of the character name, an
 * underscore and a suffix. So the name must be set before any progress call, and two characters
 * with equal names share their progress. The level, stamp and next-level methods all scale the
 * stored rate by 100 and look it up in the mLimit thresholds.
 */
package jp.welnotec.kaihoukareshi;

import android.content.Context;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MyCharacter extends MyDictionary{
	 
	final private static String MYCHARA_NAME = "name";
	final private static String MYCHARA_DISPLAYNAME = "displayname";
	final private static String MYCHARA_PICTUREDATA = "picturedata";
	final private static String MYCHARA_KAIHOURITSU = "kaihouritsu";
	private final static String MYCHARA_KAIHOUCOUNT = "kaihoucount";
	final public static String MYCHARA_THANKSLIMIT = "thankslimit";
	final private static String MYCHARA_DEFAULTWORDSPACKS = "defaultwordspacks";
	final private static String MYCHARA_DLCWORDSPACKS = "dlcwordspacks";

	final public static String MYCHARA_MINI = "mini";
	final public static String MYCHARA_BASE = "base";
	final public static String MYCHARA_BEFOREKAIHOU = "beforekaihou";
	final public static String MYCHARA_AFTERKAIHOU = "afterkaihou";
	final public static String MYCHARA_BG = "bg";
	final public static String MYCHARA_OREI = "orei";
	final public static String MYCHARA_EMOTION0 = "emotion0";
	final public static String MYCHARA_EMOTION1 = "emotion1";
	final public static String MYCHARA_EMOTION2 = "emotion2";
	final public static String MYCHARA_EMOTION3 = "emotion3";
	final public static String MYCHARA_EMOTION4 = "emotion4";
	final public static String MYCHARA_EMOTION5 = "emotion5";
	final public static String MYCHARA_EMOTION6 = "emotion6";
	final public static String MYCHARA_EMOTION7 = "emotion7";
	final public static String MYCHARA_EMOTION8 = "emotion8";
	final public static String MYCHARA_EMOTION9 = "emotion9";
	
	/**
	 * Keys inside each leaf picture dictionary written by setPictureData.
	 */
	final public static String MYCHARA_PICTUREFILENAME = "picturefilename";
	final public static String MYCHARA_PICTUREDSTRECT = "picturedstrect";
	final public static String MYCHARA_PICTUREINNER = "pictureinner";
	final public static String MYCHARA_TYPE0 = "type0";
	final public static String MYCHARA_TYPE1 = "type1";
	final public static String MYCHARA_TYPE2 = "type2";
	final public static String MYCHARA_TYPE3 = "type3";
	final public static String MYCHARA_TYPE4 = "type4";
	final public static String MYCHARA_TYPE5 = "type5";
	final public static String MYCHARA_TYPE6 = "type6";
	final public static String MYCHARA_TYPE7 = "type7";
	final public static String MYCHARA_TYPE8 = "type8";
	final public static String MYCHARA_TYPE9 = "type9";
	final private static String MYCHARA_ENABLE = "enable";
	
	/**
	 * Keys inside each word-pack entry written by setDefaultWordsPack and setDlcWordsPack.
	 */
	final public static String MYCHARA_WORDSPACKNAME = "wordspackname";
	final public static String MYCHARA_WORDSPACKVERSION = "wordspackversion";
	
	/**
	 * Returned by getLevel once the scaled rate reaches the last threshold, 71900; below that,
	 * levels run from 1 to 10.
	 */
	final public static int MYCHARA_LEVELMAX = 1000;
	// Thresholds (kaihouritsu * 100) at which each level starts
	private static final float[] mLimit = {0, 700, 1900, 3900, 7900, 13900, 21400, 29900, 40900, 53900, 71900};

	/**
	 * Each nested table is created here, so later getDictionary calls on these keys return a
	 * dictionary instead of null. The enable flag is left unset, and isEnable reads an unset flag
	 * as false.
	 */
	public MyCharacter(String name, String displayname){
		put(MYCHARA_NAME,name);
		put(MYCHARA_DISPLAYNAME,displayname);
		
		MyDictionary pictures = new MyDictionary();
		put(MYCHARA_PICTUREDATA, pictures);

		MyDictionary defaultwordspacks = new MyDictionary();
		put(MYCHARA_DEFAULTWORDSPACKS, defaultwordspacks);

		MyDictionary dlcwordspacks = new MyDictionary();
		put(MYCHARA_DLCWORDSPACKS, dlcwordspacks);
	}

	public void setEnable(boolean enable){
		put(MYCHARA_ENABLE, enable);
	}

	public boolean isEnable(){
		return getBoolean(MYCHARA_ENABLE, false);
	}

	public String getName(){
		return getString(MYCHARA_NAME, null);
	}

	public String getDisplayName(){
		return getString(MYCHARA_DISPLAYNAME, null);
	}
	
	/**
	 * Walks category, then type, then postfix, creating any missing level, then writes the file
	 * name, destination rect and inner value into the leaf. Calling again with the same three keys
	 * overwrites those three fields and keeps any other fields in the leaf.
	 */
	public void setPictureData(String categoryofpicture, String type, String postfix, 
		String filename, RectF dst, int inner)
	{
		MyDictionary dic = getDictionary(MYCHARA_PICTUREDATA);
		if(!dic.containsKey(categoryofpicture)){
			dic.put(categoryofpicture, new MyDictionary());
		}
		dic = dic.getDictionary(categoryofpicture);
		if(!dic.containsKey(type)){
			dic.put(type, new MyDictionary());
		}
		dic = dic.getDictionary(type);
		if(!dic.containsKey(postfix)){
			dic.put(postfix, new MyDictionary());
		}
		dic = dic.getDictionary(postfix);
		dic.put(MYCHARA_PICTUREFILENAME, filename);
		dic.put(MYCHARA_PICTUREDSTRECT, dst);
		dic.put(MYCHARA_PICTUREINNER, inner);
	}
	
	/**
	 * Returns the leaf dictionary for the three keys, or null as soon as any level is absent;
	 * unlike the setter, it never creates levels.
	 */
	public MyDictionary getPictureData(String categoryofpicture, String type, String postfix){
		MyDictionary dic = getDictionary(MYCHARA_PICTUREDATA);
		if(!dic.containsKey(categoryofpicture)) return null;
		dic = dic.getDictionary(categoryofpicture);
		if(!dic.containsKey(type)) return null;
		dic = dic.getDictionary(type);
		if(!dic.containsKey(postfix)) return null;
		dic = dic.getDictionary(postfix);
		return dic;
	}
	
	public MyDictionary getPictureData(){
		return getDictionary(MYCHARA_PICTUREDATA);
	}
	
	/**
	 * Entries are keyed by id, so registering the same id again replaces the stored version; the
	 * id is also kept inside the entry as its name.
	 */
	public void setDefaultWordsPack(String id, int version){
		MyDictionary dic = getDictionary(MYCHARA_DEFAULTWORDSPACKS);
		MyDictionary value = new MyDictionary();
		value.put(MYCHARA_WORDSPACKNAME, id);
		value.put(MYCHARA_WORDSPACKVERSION, version);
		dic.put(id, value);
	}
	
	public MyDictionary getDefaultWordsPack(){
		MyDictionary dic = getDictionary(MYCHARA_DEFAULTWORDSPACKS);
		return dic;
	}
	
	/**
	 * Same entry layout as the default packs, stored in a separate table.
	 */
	public void setDlcWordsPack(String id, int version){
		MyDictionary dic = getDictionary(MYCHARA_DLCWORDSPACKS);
		MyDictionary value = new MyDictionary();
		value.put(MYCHARA_WORDSPACKNAME, id);
		value.put(MYCHARA_WORDSPACKVERSION, version);
		dic.put(id, value);
	}
	
	public MyDictionary getDlcWordsPack(){
		MyDictionary dic = getDictionary(MYCHARA_DLCWORDSPACKS);
		return dic;
	}
	
	/**
	 * Reads the rate and count, adds to them, then writes both back: the rate grows by addRitsu
	 * and the count by one. For example, rate 5 and count 2 with addRitsu 1.5 become 6.5 and 3.
	 */
	public void addKaihouInfo(Context context, float addRitsu){
		float ritsu = getKaihouritsu(context);
		int count = getKaihouCount(context);
		ritsu = ritsu + addRitsu; 
		count = count + 1;
		setKaihouritsu(context, ritsu);
		setKaihouCount(context, count);
	}
	
	/**
	 * Changes only the rate; the count stays as it is.
	 */
	public void addBonusKaihouritsu(Context context, float bonus){
		float ritsu = getKaihouritsu(context);
		ritsu = ritsu + bonus; 
		setKaihouritsu(context, ritsu);
	}
	
	/**
	 * Reads 0 when nothing has been stored under this name.
	 */
	public float getKaihouritsu(Context context){
		String name = getName();
		String ritsukey = name + "_" + MyCharacter.MYCHARA_KAIHOURITSU;
		float ritsu = MyGlobal.loadFloatPref(context, ritsukey, 0);
		return ritsu;
	}
	
	public int getKaihouCount(Context context){
		String name = getName();
		String countkey = name + "_" + MyCharacter.MYCHARA_KAIHOUCOUNT;
		int count = MyGlobal.loadIntPref(context, countkey, 0);
		return count;
	}
	
	private void setKaihouritsu(Context context, float ritsu){
		String name = getName();
		String ritsukey = name + "_" + MyCharacter.MYCHARA_KAIHOURITSU;
		MyGlobal.saveFloatPref(context, ritsukey, ritsu);
	}
	
	private void setKaihouCount(Context context, int count){
		String name = getName();
		String countkey = name + "_" + MyCharacter.MYCHARA_KAIHOUCOUNT;
		MyGlobal.saveIntPref(context, countkey, count);
	}
	
	/**
	 * Stores the time three hours from now as date text, and getLimitRestMilisec counts down to
	 * it. Adding to HOUR_OF_DAY rolls the date over past midnight.
	 */
	public void setThankslimit(Context context){
		String name = getName();
		String limitkey = name + "_" + MyCharacter.MYCHARA_THANKSLIMIT;
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.add(Calendar.HOUR_OF_DAY, 3);
		String limit = MyGlobal.getDateText(cal);
		MyGlobal.saveStringPref(context, limitkey, limit);
	}
	
	/**
	 * Stores the current time instead of removing the key, so the remaining time reads as 0 from
	 * now on.
	 */
	public void clearThankslimit(Context context){
		String name = getName();
		String limitkey = name + "_" + MyCharacter.MYCHARA_THANKSLIMIT;
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		String limit = MyGlobal.getDateText(cal);
		MyGlobal.saveStringPref(context, limitkey, limit);
	}
	
	/**
	 * Returns the milliseconds left until the stored limit, or 0 when no limit is stored or it has
	 * already passed. Right after setThankslimit this is about 10,800,000.
	 */
	public long getLimitRestMilisec(Context context){
		long rest = 0;
		String name = getName();
		String limitkey = name + "_" + MyCharacter.MYCHARA_THANKSLIMIT;
		String limit = MyGlobal.loadStringPref(context, limitkey, null);
		if(limit != null){
			Date limitdate = MyGlobal.setDateFromDateText(limit);
			Date nowdate = new Date();
			int diff = nowdate.compareTo(limitdate);
			if(diff < 0){
				long limitdatemilisec = limitdate.getTime();
				long nowdatemilisec = nowdate.getTime();
				rest = limitdatemilisec - nowdatemilisec;
			}
		}
		return rest;
	}

	/**
	 * Scales the rate by 100 and finds the half-open range [mLimit[i], mLimit[i+1]) that holds it,
	 * returning i+1. Rate 25 gives 2500, which lies in [1900, 3900), so the level is 3. A negative
	 * rate gives 0, and values at or above 71900 give MYCHARA_LEVELMAX.
	 */
	public int getLevel(Context context){
		float percent = getKaihouritsu(context) * 100;
		if(percent < 0) return 0;
		for (int i = 0; i < mLimit.length - 1; i++) {
			float start = mLimit[i];
			float end = mLimit[i + 1];
			if (start <= percent && percent < end) {
				return i + 1;
			}
		}
		return MYCHARA_LEVELMAX;
	}

	/**
	 * Same search as getLevel, but returns the range index itself, one lower than the level: rate
	 * 25 gives stamp 2. At or above the last threshold it gives 10, the number of stamp slots.
	 */
	public int getStamp(Context context){
		float percent = getKaihouritsu(context) * 100;
		if(percent < 0) return 0;
		for (int i = 0; i < mLimit.length - 1; i++) {
			float start = mLimit[i];
			float end = mLimit[i + 1];
			if (start <= percent && percent < end) {
				return i;
			}
		}
		return 10;
	}

	/**
	 * Rounds the scaled rate to a whole number, then returns how far through its current range it
	 * is, as a percentage. For 2500 in [1900, 3900) that is 600 / 2000 * 100 = 30. Past the last
	 * threshold it returns 1.
	 */
	public float getNextLevelInfo(Context context){
		float percent = (float)Math.round( getKaihouritsu(context) * 100.0);
		if(percent < 0) return 0;
		for (int i = 0; i < mLimit.length - 1; i++) {
			float start = mLimit[i];
			float end = mLimit[i + 1];
			if (start <= percent && percent < end) {
				return (percent - start) / (end - start) * 100;
			}
		}
		return 1;
	}

	/**
	 * Returns the scaled points still needed to reach the next threshold: 2500 gives 3900 - 2500 =
	 * 1400. A negative rate returns the first gap, 700, and a rate past the last threshold returns
	 * 0.
	 */
	public float getNextLevelRestInfo(Context context){
		float percent = (float)Math.round( getKaihouritsu(context) * 100.0);
		if(percent < 0) 
			return mLimit[1];
		for (int i = 0; i < mLimit.length - 1; i++) {
			float start = mLimit[i];
			float end = mLimit[i + 1];
			if (start <= percent && percent < end) {
				return end - percent;
			}
		}
		return 0;
	}

	/**
	 * Returns mLimit[level] minus the rounded scaled rate, which is the points left until the end
	 * of the given level's range. Level 3 at 2500 gives 3900 - 2500 = 1400, and the result goes
	 * negative once that level is passed. Levels 11 and above give 0, and a negative rate returns
	 * 71900.
	 */
	public float getLevelRestInfo(Context context, int level){
		float percent = (float)Math.round( getKaihouritsu(context) * 100.0);
		if(percent < 0) 
			return mLimit[mLimit.length - 1];
		if(mLimit.length > level){
			float end = mLimit[level];
			return end - percent;
		}
		return 0;
	}

	/**
	 * Always holds ten names, and the first getStamp of them are on. Stamp 2 yields two
	 * stamp_on.png followed by eight stamp_off.png, and stamp 10 turns all ten on.
	 */
	public ArrayList<String> getStampFilenameArray(Context context){
		ArrayList<String> arraylist = new ArrayList<String>();
		int stamp = getStamp(context);
		for(int i = 0; i < 10; i++){
			if(i < stamp)
				arraylist.add("stamp_on.png");
			else
				arraylist.add("stamp_off.png");
		}
		return arraylist;
	}

	/**
	 * Maps 0 to 9 onto the emotion keys; any other index falls back to emotion0.
	 */
	public static String getEmotionKeyname(int index){
		String keyname = null;
		switch(index){
			case 0: keyname = MYCHARA_EMOTION0; break;
			case 1: keyname = MYCHARA_EMOTION1; break;
			case 2: keyname = MYCHARA_EMOTION2; break;
			case 3: keyname = MYCHARA_EMOTION3; break;
			case 4: keyname = MYCHARA_EMOTION4; break;
			case 5: keyname = MYCHARA_EMOTION5; break;
			case 6: keyname = MYCHARA_EMOTION6; break;
			case 7: keyname = MYCHARA_EMOTION7; break;
			case 8: keyname = MYCHARA_EMOTION8; break;
			case 9: keyname = MYCHARA_EMOTION9; break;
			default: keyname = MYCHARA_EMOTION0; break;
		}
		return keyname;
	}

	/**
	 * Returns true unconditionally.
	 */
	public boolean checkResource(){
		return true;
	}
}
