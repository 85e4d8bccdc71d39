/*
 * Keeps per-character phrase rows in one SQLite file, with one table per character name, and
 * chooses which rows to show. createWordsDB builds a table whose columns follow the key names plus
 * an open counter and an autoincrement _id. initWordsDB then inserts or updates rows given as
 * string arrays, matching them on series, pack and words id. getWordsInfo maps a playing id to a
 * series and words id, reads that row and increments its open counter, which isFullOpen and
 * getAlbumList later read. Each database method opens its own WordsDBOpenHelper on words.db, and
 * tables exist only once createWordsDB has run.
 */
package jp.welnotec.kaihoukareshi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MyWordsDBManager
{
	/**
	 * Passed to every helper; since onUpgrade is empty, raising it only changes the stored version
	 * and leaves tables and rows as they are.
	 */
	public static final int GLOBAL_WORDS_DBVERSION = 2;
	public static final String GLOBAL_WORDS_DB_STRING = "words";
	
	
	//各キー
	public static final int GLOBAL_WORDSDIC_KEY_SIRIESID = 0;
	public static final int GLOBAL_WORDSDIC_KEY_PACKID = 1;
	public static final int GLOBAL_WORDSDIC_KEY_WORDSID = 2;
	public static final int GLOBAL_WORDSDIC_KEY_FILENAME = 3;
	public static final int GLOBAL_WORDSDIC_KEY_WORDS = 4;
	public static final int GLOBAL_WORDSDIC_KEY_EMOTION = 5;
	public static final int GLOBAL_WORDSDIC_KEY_LEVEL = 6;
	public static final int GLOBAL_WORDSDIC_KEY_INNER = 7;
	public static final int GLOBAL_WORDSDIC_KEY_RESERVE = 8;
	public static final int GLOBAL_WORDSDIC_KEY_COUNT = 9;
	/**
	 * Names are in key-index order, which differs from the CREATE TABLE column order (words comes
	 * before filename there); rows are always read and written by name, so only getWordsDicKey
	 * depends on this order, and an index outside 0..8 throws ArrayIndexOutOfBoundsException.
	 */
	public static String[] GLOBAL_WORDSDIC_KEY_STRING = {
		"siriesid", "packid", "wordsid", "filename", "words", "emotion", "level", "inner", "reserve"
	};
	
	public static String getWordsDicKey(final int _key)
	{
		return GLOBAL_WORDSDIC_KEY_STRING[_key];
	}

	public static String getWordsDBName()
	{
		return GLOBAL_WORDS_DB_STRING;
	}
	/**
	 * Builds an absolute path from the data directory, the package name and the database name,
	 * e.g. "/data" + "/data/" + package + "/databases/words.db".
	 */
	public static String convWordsDBfilename(final Context _context)
	{
		String filename = getWordsDBName();
		return Environment.getDataDirectory().getPath() + "/data/" + _context.getPackageName() + "/databases/" + filename + ".db";		
	}
	/**
	 * Checks only that the file exists; it neither opens the database nor looks for a character's
	 * table, which checkWordsDB does.
	 */
	public static boolean existsWordsDB(final Context _context)
	{
		String filename = convWordsDBfilename(_context);
		if (filename == null) { return false; }

		File checkfile = new File(filename);
		return checkfile.exists();
	}
	private static void SQLiteExceptionLog(final SQLiteException _exception)
	{
		MyLog.D(String.valueOf(_exception));
	}
	
	/**
	 * The character name becomes the table name; "if not exists" makes a repeat call for an
	 * existing table succeed without changing it, while an SQLiteException is logged and turned
	 * into false.
	 */
	public static boolean createWordsDB(Context _context, final String _charactername)
	{
		String dbfile = getWordsDBName();
		WordsDBOpenHelper helper = new WordsDBOpenHelper(_context, dbfile + ".db", GLOBAL_WORDS_DBVERSION);
		
		try
		{
			SQLiteDatabase sdb = helper.getWritableDatabase();
			
			//テーブル作成
			sdb.beginTransaction();
			try
			{
				String sql = "create table if not exists ";
				sql = String.format("%s%s(",							sql, _charactername);
				sql = String.format("%s%s%s, ",		sql, getWordsDicKey(GLOBAL_WORDSDIC_KEY_SIRIESID),	" integer NOT NULL");
				sql = String.format("%s%s%s, ",		sql, getWordsDicKey(GLOBAL_WORDSDIC_KEY_PACKID),	" integer NOT NULL");
				sql = String.format("%s%s%s, ",		sql, getWordsDicKey(GLOBAL_WORDSDIC_KEY_WORDSID),	" integer NOT NULL");
				sql = String.format("%s%s%s, ",		sql, getWordsDicKey(GLOBAL_WORDSDIC_KEY_WORDS),		" text NOT NULL");
				sql = String.format("%s%s%s, ",		sql, getWordsDicKey(GLOBAL_WORDSDIC_KEY_FILENAME),	" text NOT NULL");
				sql = String.format("%s%s%s, ",		sql, getWordsDicKey(GLOBAL_WORDSDIC_KEY_EMOTION),	" integer NOT NULL");
				sql = String.format("%s%s%s, ",		sql, getWordsDicKey(GLOBAL_WORDSDIC_KEY_LEVEL),		" integer NOT NULL");
				sql = String.format("%s%s%s, ",		sql, getWordsDicKey(GLOBAL_WORDSDIC_KEY_INNER),		" integer NOT NULL");
				sql = String.format("%s%s%s, ",		sql, getWordsDicKey(GLOBAL_WORDSDIC_KEY_RESERVE),	" integer NOT NULL");
				// open is the only data column without NOT NULL; initWordsDB sets it to 0 on
				// insert and getWordsInfo counts it up each time a row is shown.
				sql = String.format("%s%s, ",		sql, "open integer");
				sql = String.format("%s%s",			sql, "_id integer primary key autoincrement)");
				sdb.execSQL(sql);
				sdb.setTransactionSuccessful();
			}
			finally
			{
				sdb.endTransaction();
			}
			
			sdb.close();
			
			MyLog.D("create success");
			return true;
		}
		catch (SQLiteException e)
		{
			SQLiteExceptionLog(e);
			return false;
		}
	}

	/**
	 * Each array in _lines holds values by key index, so array[i] belongs to column i; words and
	 * filename are stored as text and every other position is parsed with Integer.parseInt, whose
	 * NumberFormatException the SQLiteException handler does not catch. All rows go into one
	 * transaction.
	 */
	public static boolean initWordsDB(final Context _context, final String _charactername, ArrayList<String[]> _lines)
	{
		String dbfile = getWordsDBName();
		WordsDBOpenHelper helper = new WordsDBOpenHelper(_context, dbfile + ".db", GLOBAL_WORDS_DBVERSION);
		
		try
		{
			SQLiteDatabase	sdb;
			sdb = helper.getWritableDatabase();
			boolean success = true;
			
			//初期化
			sdb.beginTransaction();
			try
			{
				ContentValues values = new ContentValues();
				String selectwhere = "";
				String updateset = "";
				
				for (int j=0; j<_lines.size(); j++)
				{
					String[] array = _lines.get(j);
					for (int i=0; i<array.length; i++)
					{
						String key = getWordsDicKey(i);
						switch(i)
						{
						case GLOBAL_WORDSDIC_KEY_WORDS:
						case GLOBAL_WORDSDIC_KEY_FILENAME:
							values.put(key, array[i]);
							break;
						default:
							values.put(key, Integer.parseInt(array[i]));
							break;
						}
						
						// Positions 0 to 2 form the match condition, e.g. {"3","1","5",...} gives
						// "siriesid='3' AND packid='1' AND wordsid='5'".
						if (i == 0)
						{
							if ((i >= GLOBAL_WORDSDIC_KEY_SIRIESID) && (i <= GLOBAL_WORDSDIC_KEY_WORDSID)) { selectwhere = String.format("%s='%s'", getWordsDicKey(i), array[i]); }
							updateset = String.format("%s='%s'", getWordsDicKey(i), array[i]);
						}
						else
						{
							if ((i >= GLOBAL_WORDSDIC_KEY_SIRIESID) && (i <= GLOBAL_WORDSDIC_KEY_WORDSID)) { selectwhere = String.format("%s AND %s='%s'", selectwhere, getWordsDicKey(i), array[i]); }
							updateset = String.format("%s, %s='%s'", updateset, getWordsDicKey(i), array[i]);
						}
					}
					
					// The quoted values still match integer columns because SQLite applies the
					// column's integer affinity to a text literal when comparing.
					String sql = String.format("SELECT * FROM %s where %s", _charactername, selectwhere); 
					Cursor c = sdb.rawQuery(sql, null);
					// No match means a new row, inserted with open 0; a match is updated in place,
					// and because values holds no "open" key there, the stored count is kept.
					if (c.getCount() <= 0)
					{
						values.put("open", 0);
						c.close();
						long res = sdb.insert(_charactername, null,values);
						if (res == -1) { success = false; break; }
					}
					else
					{
						c.close();
						int recnum = sdb.update(_charactername, values,selectwhere,null);
						// The update must touch exactly one row, so two existing rows with the
						// same three ids fail the whole batch.
						if (recnum != 1) { success = false; break; }
					}
					
					// values is reused across rows; clearing it keeps the previous row's fields,
					// including the open 0 put for an insert, out of the next update.
					values.clear();
				}
				
				// Only a fully successful batch is committed; otherwise endTransaction rolls back
				// every row of this call and false is returned.
				if (success)
				{
					sdb.setTransactionSuccessful();
				}
			}
			finally
			{
				sdb.endTransaction();
			}
			
			sdb.close();
			
			return success;
		}
		catch (SQLiteException e)
		{
			SQLiteExceptionLog(e);
			return false;
		}
	}
	
	/**
	 * Looks the name up in sqlite_master with a bound parameter and returns true only for an
	 * existing table of that exact name. Opening it writable creates an empty database file if
	 * none exists, and SQLiteExceptions are not caught here.
	 */
	public static boolean checkWordsDB(final Context _context, final String _charactername)
	{
		String dbfile = getWordsDBName();
		WordsDBOpenHelper helper = new WordsDBOpenHelper(_context, dbfile + ".db", GLOBAL_WORDS_DBVERSION);
		
		SQLiteDatabase sdb = helper.getWritableDatabase();

		// テーブルがあるか
		String sql = "SELECT * FROM sqlite_master where type='table' AND name=?";
		Cursor c = sdb.rawQuery(sql, new String[] { _charactername });  
		boolean bcheck = false;
		if (c.moveToFirst())
		{
			bcheck = true;
		}
		c.close();
		
		sdb.close();
		return bcheck;
	}
	
	/*
	 * SQLOpenHelper
	 */
	private static class WordsDBOpenHelper extends SQLiteOpenHelper
	{
		public WordsDBOpenHelper(Context _context, String _dbname, int _version)
		{
			super(_context, _dbname, null, _version);
		}
		
		/**
		 * Left empty, so a freshly created file holds no tables until createWordsDB runs.
		 */
		@Override		
		public void onCreate(SQLiteDatabase _sdb)
		{
		}

		@Override
		 public void onUpgrade(SQLiteDatabase _sdb, int _oldVersion, int _newVersion)
		{
		}
	}

	/**
	 * Values stored in the siriesid column; the GLOBAL_WORDS_PLAY_* ids below are what callers
	 * pass to getWordsInfo, which maps them onto these series.
	 */
	public static final int GLOBAL_WORDS_SIRIES_SYSTEM = 1;
	public static final int GLOBAL_WORDS_SIRIES_MENU = 2;
	public static final int GLOBAL_WORDS_SIRIES_BEFOREKAIHOU = 3;
	public static final int GLOBAL_WORDS_SIRIES_EASYKAIHOU = 4;
	public static final int GLOBAL_WORDS_SIRIES_HEAVYKAIHOU = 5;
	public static final int GLOBAL_WORDS_SIRIES_AFTERKAIHOU = 6;
	public static final int GLOBAL_WORDS_SIRIES_THANKSKAIHOU = 7;
	public static final int GLOBAL_WORDS_SIRIES_SPECIAL = 8;
	
	public static final int GLOBAL_WORDS_PLAY_LOGO = 1;
	public static final int GLOBAL_WORDS_PLAY_TITLE = 2;
	public static final int GLOBAL_WORDS_PLAY_ANALYZEBUTTON = 3;
	public static final int GLOBAL_WORDS_PLAY_ALBUMBUTTON = 4;
	public static final int GLOBAL_WORDS_PLAY_LOGBUTTON = 5;
	public static final int GLOBAL_WORDS_PLAY_BEFOREKAIHOU = 6;
	public static final int GLOBAL_WORDS_PLAY_EASYKAIHOU = 7;
	public static final int GLOBAL_WORDS_PLAY_HEAVYKAIHOU = 8;
	public static final int GLOBAL_WORDS_PLAY_AFTERKAIHOU = 9;
	public static final int GLOBAL_WORDS_PLAY_THANKSKAIHOU = 10;
	public static final int GLOBAL_WORDS_PLAY_SPECIAL = 11;
	
	/**
	 * First chooses a series and words id from the playing id, then reads that row, adds one to
	 * its open count in both the returned dictionary and the table, and returns it. Returns null
	 * when the playing id maps to nothing (heavy, special or unknown), when no row matches, or
	 * when a SQLiteException occurs before the row is read.
	 */
	public static MyDictionary getWordsInfo(final Context _context, final String _charactername, final int _playingID)
	{
		int siries = 0;
		int wordsid = 0;
		
		//switchで割り当て
		switch (_playingID)
		{
		case	GLOBAL_WORDS_PLAY_LOGO						:
			siries = GLOBAL_WORDS_SIRIES_SYSTEM;
			wordsid = 1;
			break;
					
		case	GLOBAL_WORDS_PLAY_TITLE				:
			siries = GLOBAL_WORDS_SIRIES_SYSTEM;
			wordsid = 2;
			break;
					
		case	GLOBAL_WORDS_PLAY_ANALYZEBUTTON		:
			siries = GLOBAL_WORDS_SIRIES_MENU;
			wordsid = MyGlobal.rand(3) + 1;
			break;
					
		case	GLOBAL_WORDS_PLAY_ALBUMBUTTON		:
			siries = GLOBAL_WORDS_SIRIES_MENU;
			wordsid = MyGlobal.rand(3) + 4;
			break;
					
		case	GLOBAL_WORDS_PLAY_LOGBUTTON			:
			siries = GLOBAL_WORDS_SIRIES_MENU;
			wordsid = MyGlobal.rand(3) + 7;
			break;
					
		case	GLOBAL_WORDS_PLAY_BEFOREKAIHOU		:
			// Banded by the ratio: below 0.4 uses base 12, 0.4 up to 0.8 uses base 6, and 0.8 or
			// more uses base 1; a negative ratio matches no band, leaves wordsid at 0 and ends in
			// null.
			double kaihouritsu = MyGlobal.getKaihouritsu();
			
			siries = GLOBAL_WORDS_SIRIES_BEFOREKAIHOU;
			if ((0.0 <= kaihouritsu) && (kaihouritsu < 0.4))
			{
				wordsid = MyGlobal.rand(4) + 12;
			}
			else if ((0.4 <= kaihouritsu) && (kaihouritsu < 0.8))
			{
				wordsid = MyGlobal.rand(5) + 6;
			}
			else if (0.8 <= kaihouritsu)
			{
				wordsid = MyGlobal.rand(5) + 1;
			}
			break;
					
		case	GLOBAL_WORDS_PLAY_EASYKAIHOU		:
			{
				// The reserve column works as a weekday bitmask in which 0 means any day;
				// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so Wednesday (4) gives the
				// flag 1<<4 = 16.
				int datecheck = MyGlobal.rand(2);
				
				// 曜日のフラグをGETする
				Calendar cal = Calendar.getInstance();
				cal.setTime(new Date());
				int week = cal.get(Calendar.DAY_OF_WEEK);
				int datecheckflag = 0;
				if (datecheck == 1)
				{
					datecheckflag = (1<<week);
				}
				
				int openzerocheck = MyGlobal.rand(2);
				int level = MyGlobal.getLevel(_context);
				// Easy and heavy series rows both qualify, but only those whose level equals the
				// current level exactly.
				String sql = String.format("SELECT * FROM %s where (%s = %d OR %s = %d) AND (%s = %d)", _charactername
					,getWordsDicKey(GLOBAL_WORDSDIC_KEY_SIRIESID), GLOBAL_WORDS_SIRIES_EASYKAIHOU
					,getWordsDicKey(GLOBAL_WORDSDIC_KEY_SIRIESID), GLOBAL_WORDS_SIRIES_HEAVYKAIHOU
					,getWordsDicKey(GLOBAL_WORDSDIC_KEY_LEVEL), level
					);

				//曜日チェック
				if (datecheck == 1)
				{
					// With datecheck 1, rows free for any day or marked for today qualify;
					// otherwise only rows with reserve 0 qualify.
					sql = sql + String.format(" AND ((%s = 0) OR ((%s & %d) > 0))",getWordsDicKey(GLOBAL_WORDSDIC_KEY_RESERVE),getWordsDicKey(GLOBAL_WORDSDIC_KEY_RESERVE),datecheckflag);
				}
				else
				{
					sql = sql + String.format(" AND %s = 0",getWordsDicKey(GLOBAL_WORDSDIC_KEY_RESERVE));
				}
				
				ArrayList<MyDictionary> dics = new ArrayList<MyDictionary>();
				ArrayList<MyDictionary> zerodics = new ArrayList<MyDictionary>();
				String dbfile = getWordsDBName();
				WordsDBOpenHelper helper = new WordsDBOpenHelper(_context, dbfile + ".db", GLOBAL_WORDS_DBVERSION);
				
				try
				{
					SQLiteDatabase sdb; 
					sdb = helper.getReadableDatabase();
					Cursor c;
	
					//未開放(open <= 0)とそれ以外に振り分ける
					c = sdb.rawQuery(sql, null);
					// Rows whose open count is zero or below go to zerodics, and all other rows go
					// to dics.
					if (c.moveToFirst())
					{
					    do
					    {
					    	MyDictionary dic = MyGlobal.getResultDictionary(c);
					    	int open = dic.getInt("open", -1);
					    	if (open <= 0)
					    	{
					    		zerodics.add(dic);
					    	}
					    	else
					    	{
					    		dics.add(dic);
					    	}
					      
					    } while (c.moveToNext());
					}
					c.close();
					sdb.close();
				}
				catch (SQLiteException e)
				{
					// After an error the lists keep whatever was read before it, and empty lists
					// lead to a null return.
					SQLiteExceptionLog(e);
				}

				//ランダム確率でzerodicsから抽選する
				if ((openzerocheck == 1) && (zerodics.size() > 0))
				{
					int index = MyGlobal.rand(zerodics.size());
					MyDictionary resultDic = zerodics.get(index);
					siries = resultDic.getInt(getWordsDicKey(GLOBAL_WORDSDIC_KEY_SIRIESID), 0);
					wordsid = resultDic.getInt(getWordsDicKey(GLOBAL_WORDSDIC_KEY_WORDSID), 0);
					break;
				}

				// With no candidate, wordsid stays 0 and null is returned.
				if (dics.size() + zerodics.size() == 0) { break; }

				{
					// One index over both lists, e.g. 3 seen and 2 unseen rows with index 4 gives
					// zerodics.get(4 - 3) = zerodics.get(1).
					int index = MyGlobal.rand(dics.size() + zerodics.size());
					MyDictionary resultDic;
					if (index >= dics.size())
					{
						resultDic = zerodics.get(index - dics.size());
					}
					else
					{
						resultDic = dics.get(index);
					}
					siries = resultDic.getInt(getWordsDicKey(GLOBAL_WORDSDIC_KEY_SIRIESID), 0);
					wordsid = resultDic.getInt(getWordsDicKey(GLOBAL_WORDSDIC_KEY_WORDSID), 0);
					// Every path of this case ends in break, so it never falls through into the
					// HEAVYKAIHOU label.
					break;
				}
			}
					
		// Heavy and special playing ids set no series, so they return null; heavy rows are reached
		// only through the easy case's query.
		case	GLOBAL_WORDS_PLAY_HEAVYKAIHOU		:
			break;
					
		case	GLOBAL_WORDS_PLAY_AFTERKAIHOU		:
			siries = GLOBAL_WORDS_SIRIES_AFTERKAIHOU;
			wordsid = MyGlobal.rand(10) + 1;
			break;
					
		case	GLOBAL_WORDS_PLAY_THANKSKAIHOU		:
			siries = GLOBAL_WORDS_SIRIES_THANKSKAIHOU;
			wordsid = MyGlobal.rand(20) + 1;
			break;
					
		case	GLOBAL_WORDS_PLAY_SPECIAL			:
			break;
					
		default:
			break;
		}		
		
		MyDictionary returnDic = null;
		// A zero series or words id means no row was chosen for this playing id.
		if (siries == 0) { return null; }
		if (wordsid == 0) { return null; }
		
		// If several rows share the series and words id, only the first row the cursor returns is
		// used.
		String sql = String.format("SELECT * FROM %s where %s = %d AND %s = %d", _charactername, getWordsDicKey(GLOBAL_WORDSDIC_KEY_SIRIESID), siries, getWordsDicKey(GLOBAL_WORDSDIC_KEY_WORDSID), wordsid); 
		String dbfile = getWordsDBName();
		WordsDBOpenHelper helper = new WordsDBOpenHelper(_context, dbfile + ".db", GLOBAL_WORDS_DBVERSION);
		
		try
		{
			SQLiteDatabase sdb; 
			sdb = helper.getReadableDatabase();
			Cursor c;

			//結果をreturnDicにセットする
			c = sdb.rawQuery(sql, null);
			if (c.moveToFirst())
			{
				returnDic = MyGlobal.getResultDictionary(c); 
			}
			c.close();
			sdb.close();
			
			//開いた回数をインクリメント
			if (returnDic != null)
			{
				// The count is raised in the dictionary first, so the caller sees the new value,
				// and is then written back by _id; the read and this write happen on separate
				// opens rather than in one transaction.
				returnDic.put("open", returnDic.getInt("open", 0) + 1);
				sdb = helper.getWritableDatabase();
				
				sdb.beginTransaction();
				try
				{
					sql = String.format("UPDATE %s SET open = %d where _id = %d", _charactername, returnDic.getInt("open", 0), returnDic.getInt("_id", 0)); 
					sdb.execSQL(sql);
					sdb.setTransactionSuccessful();
				}
				finally
				{
					sdb.endTransaction();
				}
				sdb.close();
			}
		}
		catch (SQLiteException e)
		{
			SQLiteExceptionLog(e);
		}
		return returnDic;
	}
	
	//すべてのWORDSが開放されているかどうかを返す
	//引数：コンテキスト、キャラクター名(テーブル名)
	//戻値：すべて開いているならtrue
	public static boolean isFullOpen(final Context _context, final String _charactername)
	{
		String sql = String.format("SELECT open FROM %s where %s = %d OR %s = %d OR %s = %d OR %s = %d OR %s = %d OR %s = %d OR %s = %d", _charactername
				,getWordsDicKey(GLOBAL_WORDSDIC_KEY_SIRIESID), GLOBAL_WORDS_SIRIES_MENU
				,getWordsDicKey(GLOBAL_WORDSDIC_KEY_SIRIESID), GLOBAL_WORDS_SIRIES_BEFOREKAIHOU
				,getWordsDicKey(GLOBAL_WORDSDIC_KEY_SIRIESID), GLOBAL_WORDS_SIRIES_EASYKAIHOU
				,getWordsDicKey(GLOBAL_WORDSDIC_KEY_SIRIESID), GLOBAL_WORDS_SIRIES_HEAVYKAIHOU
				,getWordsDicKey(GLOBAL_WORDSDIC_KEY_SIRIESID), GLOBAL_WORDS_SIRIES_AFTERKAIHOU
				,getWordsDicKey(GLOBAL_WORDSDIC_KEY_SIRIESID), GLOBAL_WORDS_SIRIES_THANKSKAIHOU
				,getWordsDicKey(GLOBAL_WORDSDIC_KEY_SIRIESID), GLOBAL_WORDS_SIRIES_SPECIAL
				);
		
		boolean zerocheck = false;
		String dbfile = getWordsDBName();
		WordsDBOpenHelper helper = new WordsDBOpenHelper(_context, dbfile + ".db", GLOBAL_WORDS_DBVERSION);
		
		try
		{
			SQLiteDatabase sdb;
			sdb = helper.getReadableDatabase();
			Cursor c;
			
			//OPENが0のものが1つもなければTRUEを返す
			c = sdb.rawQuery(sql, null);
			if (c.moveToFirst())
			{
				do
				{
					int open = c.getInt(c.getColumnIndex("open"));
					if (open == 0)
					{
						zerocheck = true;
					}
				} while (c.moveToNext() && (zerocheck == false));
			}
			c.close();
			sdb.close();
		}
		catch (SQLiteException e)
		{
			SQLiteExceptionLog(e);
		}
		return !zerocheck;
	}
	
	//表示すべきRECORDのリストを返す
	//引数：コンテキスト、キャラクター名(テーブル名)
	//戻値：表示すべきリスト(ArrayList型)
	public static ArrayList<MyDictionary> getAlbumList(final Context _context, final String _charactername)
	{
		ArrayList<MyDictionary> dics = new ArrayList<MyDictionary>();

		String sql = String.format("SELECT * FROM %s where %s = %d OR %s = %d OR %s = %d OR %s = %d",_charactername
			,getWordsDicKey(GLOBAL_WORDSDIC_KEY_SIRIESID), GLOBAL_WORDS_SIRIES_MENU
			,getWordsDicKey(GLOBAL_WORDSDIC_KEY_SIRIESID), GLOBAL_WORDS_SIRIES_BEFOREKAIHOU
			,getWordsDicKey(GLOBAL_WORDSDIC_KEY_SIRIESID), GLOBAL_WORDS_SIRIES_AFTERKAIHOU
			,getWordsDicKey(GLOBAL_WORDSDIC_KEY_SIRIESID), GLOBAL_WORDS_SIRIES_THANKSKAIHOU
			);
		int level = MyGlobal.getLevel(_context);
		sql = sql + String.format(" OR ((%s = %d) AND (%s <= %d))",getWordsDicKey(GLOBAL_WORDSDIC_KEY_SIRIESID),GLOBAL_WORDS_SIRIES_EASYKAIHOU,getWordsDicKey(GLOBAL_WORDSDIC_KEY_LEVEL),level);
		sql = sql + String.format(" OR ((%s = %d) AND (%s <= %d))",getWordsDicKey(GLOBAL_WORDSDIC_KEY_SIRIESID), GLOBAL_WORDS_SIRIES_HEAVYKAIHOU,getWordsDicKey(GLOBAL_WORDSDIC_KEY_LEVEL),level);
		sql = sql + String.format(" OR ((%s = %d) AND (%s <= %d))",getWordsDicKey(GLOBAL_WORDSDIC_KEY_SIRIESID), GLOBAL_WORDS_SIRIES_SPECIAL,getWordsDicKey(GLOBAL_WORDSDIC_KEY_LEVEL),level);
			
		//すべてのワードスが開放された場合
		boolean fullopen = isFullOpen(_context, _charactername);
		if (fullopen)
		{
			// Once every row is open, special rows up to level 10000 are added too; e.g. at level
			// 3, a special row of level 7 appears only after isFullOpen returns true.
			sql = sql + String.format(" OR ((%s = %d) AND (%s <= %d))",getWordsDicKey(GLOBAL_WORDSDIC_KEY_SIRIESID), GLOBAL_WORDS_SIRIES_SPECIAL,getWordsDicKey(GLOBAL_WORDSDIC_KEY_LEVEL),10000);
		}
		
		sql = sql + String.format(" ORDER BY %s ASC, %s ASC",getWordsDicKey(GLOBAL_WORDSDIC_KEY_SIRIESID),getWordsDicKey(GLOBAL_WORDSDIC_KEY_WORDSID));
		
		String dbfile = getWordsDBName();
		WordsDBOpenHelper helper = new WordsDBOpenHelper(_context, dbfile + ".db", GLOBAL_WORDS_DBVERSION);
		
		try
		{
			SQLiteDatabase sdb; 
			sdb = helper.getReadableDatabase();
			Cursor c;

			c = sdb.rawQuery(sql, null);
			if (c.moveToFirst())
			{
			    do
			    {
			    	MyDictionary dic = MyGlobal.getResultDictionary(c);
			    	if (dic.getInt(getWordsDicKey(GLOBAL_WORDSDIC_KEY_SIRIESID), 0) == GLOBAL_WORDS_SIRIES_SPECIAL)
			    	{
			    		// Marks special rows as opened in the returned dictionaries only; the open
			    		// count stored in the table is not changed.
			    		dic.put("open",1);
			    	}
			    	
			    	dics.add(dic);
			    } while (c.moveToNext());
			}
			c.close();
			sdb.close();
		}
		catch (SQLiteException e)
		{
			SQLiteExceptionLog(e);
		}

		//結果を返す
		return dics;
		
	}
}
