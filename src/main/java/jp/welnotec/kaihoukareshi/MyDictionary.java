/*
 * A string-keyed map of arbitrary values whose typed getters cast the stored value and return a
 * fallback instead of throwing when the cast fails.
 */
package jp.welnotec.kaihoukareshi;

import java.io.Serializable;
import java.util.HashMap;

public class MyDictionary extends HashMap<String, Object>{
	
	public MyDictionary(){
	
	}
	
	/**
	 * Copies the top-level mappings only; nested dictionaries stay shared between the copy and the
	 * source.
	 */
	public MyDictionary(MyDictionary src){
		super(src);
	}
	
	/**
	 * A missing key casts null to String without error and returns null. The default is used only
	 * when the stored value has another type.
	 */
	public String getString(String key,String defaultvalue){
		try{
			String r = (String) get( key );
			return r;
		}catch(Exception e){ return defaultvalue; }
	}
	
	/**
	 * A missing key yields null, and unboxing it throws inside the try, so the default is
	 * returned. The same happens for a value of another type, and getFloat and getBoolean behave
	 * alike.
	 */
	public int getInt(String key, int defaultvalue){
		try{
			Integer r = (Integer)get( key );
			return r;
		}catch(Exception e){ return defaultvalue; }
	}
	
	public float getFloat(String key, float defaultvalue){
		try{
			Float r = (Float)get( key );
			return r;
		}catch(Exception e){ return defaultvalue; }
	}
	
	public double getDouble(String key, float defaultvalue){
		try{
			Double r = (Double)get( key );
			return r;
		}catch(Exception e){ return defaultvalue; }
	}
	
	public boolean getBoolean(String key,boolean defaultvalue){
		try{
			Boolean r = (Boolean)get( key );
			return r;
		}catch(Exception e){ return defaultvalue; }
	}
	
	public String[] getStrings(String key){
		try{
			String[] r = (String[])get( key );
			return r;
		}catch(Exception e){ return null; }
	}
	
	/**
	 * Returns null for a missing array or an index past its end; a negative index throws.
	 */
	public String getStringFromArray(String key,int index){
		String[] rarray = getStrings( key );
		return ( rarray != null && index < rarray.length ) ? rarray[index] : null;
	}
	
	public Serializable getSerializable(String key){
		try{
			Serializable r = (Serializable)get( key );
			return r;
		}catch(Exception e){ return null; }
	}
	
	public MyDictionary getDictionary(String key){
		try{
			MyDictionary r = (MyDictionary)get( key );
			return r;
		}catch(Exception e){ return null; }
	}
	
	public MyDictionary[] getDictionaries(String key){
		try{
			MyDictionary[] r = (MyDictionary[])get( key );
			return r;
		}catch(Exception e){ return null; }
	}
	
	public MyDictionary getDictionaryFromArray(String key, int index){
		MyDictionary[] rarray = getDictionaries( key );
		return ( rarray != null && index < rarray.length ) ? rarray[index] : null;
	}
	
}
