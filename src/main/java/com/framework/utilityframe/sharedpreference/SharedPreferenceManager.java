package com.framework.utilityframe.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

import com.framework.utilityframe.log.log;

/**
 * Wraps one SharedPreferences file; every setter opens and commits its own editor, so each write
 * stands alone.
 */
public class SharedPreferenceManager {

	private SharedPreferences data;

	/**
	 * create a shared preference with name and mode.
	 * <br>
	 * <pre>
	 * Mode : 
	 *   0 > <b>MODE_PRIVATE</b>  your preferences will be accessable by one application. <br>
	 *</pre> 
	 * 
	 * @param context
	 * @param name
	 * @param mode
	 */
	public SharedPreferenceManager( Context context, String name , int mode ) { 
		// mode goes straight to getSharedPreferences; 0 is MODE_PRIVATE.
		this.data = context.getSharedPreferences(name, mode); 
	}	
	/**
	 * Use this constructor to create 
	 * or get a preference file with given name. <br> 
	 * Note : <br> With this constructer , you can use it in one application . 
	 * @param context the current application context is preferred for SharedPreferenceManager
	 * @param name	  the name of you desired shared preference file .
	 */
	public SharedPreferenceManager( Context context, String name  ) { 
		this.data = context.getSharedPreferences(name, Context.MODE_PRIVATE); 
	}	
	
	/**
	 * This constructor will provide you a single shard preference 
	 * for all your data in you current application.. 
	 * @param context	 the current application context is preferred for SharedPreferenceManager
	 */
	public SharedPreferenceManager( Context context ) { 
		// Every instance built with this constructor shares the one file named "default_name".
		this.data = context.getSharedPreferences("default_name" , Context.MODE_PRIVATE); 
	}	

	/**
	 * Set boolean value with given key
	 * @param key
	 * @param val 
	 */
	public void setValue( String key  , boolean val )
	{
		SharedPreferences.Editor editor = data.edit();
		editor.putBoolean(key , val );
		// commit() writes to disk synchronously, blocking the calling thread until done.
		editor.commit();
	}
	/**
	 * Set float value with given key
	 * @param key
	 * @param val 
	 */
	public void setValue( String key  , float val )
	{
		SharedPreferences.Editor editor = data.edit();
		editor.putFloat(key , val );
		editor.commit();
	}
	/**
	 * Set Int value with given key
	 * @param key
	 * @param val 
	 */
	public void setValue( String key  , int val )
	{
		SharedPreferences.Editor editor = data.edit();
		editor.putInt(key , val );
		editor.commit();
	}
	/**
	 * Set long value with given key
	 * @param key
	 * @param val 
	 */
	public void setValue(String key, Long val ) {
		SharedPreferences.Editor editor = data.edit();
		editor.putLong(key , val);
		editor.commit();	
	}
	
	/**
	 * Set String value with given key
	 * @param key
	 * @param val 
	 */
	public void setValue( String key  , String val )
	{
		SharedPreferences.Editor editor = data.edit();
		editor.putString(key , val );
		editor.commit();
	}
	/**
	 * check if a key is set or not.
	 * @param key the key name to search for
	 * @return see if a key is set and return it in boolean value.
	 */
	public boolean isSet( String key ){
		// True for a key of any stored type, not only the type a later getter asks for.
		return data.contains(key );
	} 
	
	/**
	 * Get string value from a key in shared preference
	 * @param key
	 * @param def_value a default value to return in any kind of error.
	 * @return return the value from key in string format
	 */
	public String getString(String key, String def_value)
	{ 
		  	// The default is returned only when the key is absent; a key holding another type
		  	// makes the SharedPreferences getter throw ClassCastException.
		  	return data.getString(key,  def_value );
 
	}
	
	/**
	 * Get float value from a key in shared preference
	 * @param key
	 * @param def_value a default value to return in any kind of error.
	 * @return return the value from key in float format
	 */
	public float getFloat(String key, float def_value )
	{ 
		  	return data.getFloat(key,  def_value );
 
	}
	
	/**
	 * Get int value from a key in shared preference 
	 * @param key String key name you're looking for.
	 * @param def_value if key was not set,  return this value by default.
	 * @return int value from key.
	 */
	public int getInt(String key, int def_value )
	{ 
		  	return data.getInt(key,  def_value );
 
	}
	
	/**
	 * Get boolean value from a key in shared preference 
	 * @param key String key name you're looking for.
	 * @param def_value if key was not set,  return this value by default.
	 * @return boolean value from key.
	 */
	public boolean getBoolean(String key, boolean def_value )
	{ 
		  	return data.getBoolean(key,  def_value );
 
	}
		
	/**
	 * Get long value from a key in shared preference 
	 * @param key String key name you're looking for.
	 * @param def_value if key was not set,  return this value by default.
	 * @return long value from key.
	 */
	public long getLong(String key, long def_value) {
		return(data.getLong(key, def_value));
	 
	}
	
	/**
	 * Delete a key name 
	 * @param key the key to be deleted .
	 * @return <b>true</b> if the key existed and was deleted . <br>
	 * 		   <b>false</b>  if the key did not exist and was not deleted . 
	 */
	public boolean deleteKey( String key )
	{
		log.i("Deleting key... "+key);
		// Checked first so the result tells whether anything was removed; an absent key returns
		// false without opening an editor.
		if( isSet( key ) ){
				log.i("key deleted successfuly");
				SharedPreferences.Editor edit = data.edit();
				edit.remove(key);
				edit.commit();
				return true;
		}else{
			log.w("key not found");
			return false;
		}

	}
	
	
	/**
	 * clear all stored data in shared preference
	 */
	
	public void clearAll()
	{
		SharedPreferences.Editor edit = data.edit();
		edit.clear ();
		edit.commit();
	}
	 
	

}
