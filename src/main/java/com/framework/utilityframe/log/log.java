/*
 * Static logging front end over android.util.Log: each info, warning and error method forwards to
 * Log only while the shared show flag is true, and the one-argument forms use a fixed tag per
 * level.
 */
package com.framework.utilityframe.log;

import android.util.Log;

public class log {


	public static Boolean show =  false ;
	public   log() {}  
	
	/*
	 * Info
	 */

	public  static void i( String s , String txt  ){
		if(show)
			Log.i(s, txt);
	}
	public  static void i( String txt  ){
		if(show)
			Log.i("--)", txt);
	} 
	
	
	/*
	 * Warning
	 */
	
	public static void w( String s , String txt ){
		if(show)
			Log.w(s, txt);
	}
	public static void w( String txt ){
		if(show)
			Log.w("==)", txt);
	}
	
	/*
	 * Error
	 */

	public static void e(  String s , String txt ){
		if(show)
			Log.e(s, txt);
	}
	public static void e(  String txt ){
		if(show)
			Log.e("##)", txt);
	}
	

}
