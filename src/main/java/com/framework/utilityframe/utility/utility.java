package com.framework.utilityframe.utility;

import android.annotation.SuppressLint;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("DefaultLocale")
public class utility {

	
	
	
	/**
	 * Compare two trimmed strings ignoring case.
	 * @param main First String
	 * @param second Second String
	 * @return true if they're equal, otherwise false (also when either is null).
	 */
	public static boolean stringCompareIgnoreCase(String main , String second )
	{
		if(main == null || second == null)
			return false;
		
		// Lowercases with the default locale, then trims, so " ABC " equals "abc".
		char [] main_string=main.toLowerCase().trim().toCharArray();
		char [] second_string=second.toLowerCase().trim().toCharArray();
		
		if(main_string.length != second_string.length )
			return false;
		
		for (int cnt = 0 ; cnt < main_string.length ; cnt ++){
			if (main_string[cnt] != second_string[cnt] )
				return false;
		}
		
		return true;
	}
	/**
	 * Remove specified character of a string
	 * @param main main strings
	 * @param character character to remove
	 * @return new string with removed characters
	 */
	public String stringRemoveChar(String main , char character)
	{
		String back = "";
		// main must not be null.
		char [] main_string=main.toCharArray();
		
		for (char c : main_string) {
			if(c != character)
				back += c;	
		}
		return back;
		
	}	
	
	
	/**
	 * remove last occuring specified character within a string
	 * @param main main string 
	 * @param character_to_remove
	 * @return new string with last specific character removed
	 */
	public String stringRemoveLastSpecificChar(String main , char character_to_remove)
	{
		String back = "";
		char [] main_string=main.toCharArray();

		// -1 means not found; no index matches it, so the string comes back unchanged. Example:
		// "a.b.c" with '.' gives last_index 3 and returns "a.bc".
		int last_index  = -1 ; 
		
		for(int counter = 0 ; counter < main_string.length ; counter ++)
		{
			if(main_string[counter] == character_to_remove)
				last_index = counter ;
		}
		
		for(int counter = 0 ; counter < main_string.length ; counter ++)
		{
			if(counter != last_index )
				back += main_string[counter];
		}
		
		return back;
	}
	
	

	/**
	 * Try matching a string with given patern
	 * @param s searching String
	 * @param pattern	search pattern , in regular expression format
	 * @return true if the whole string matches, false otherwise or on error
	 */
	public static boolean MatchCase( String s , String pattern ){
	 
		// Bad patterns and null inputs throw RuntimeExceptions, so both give false. matches()
		// needs the whole string: "ab" against "a" is false.
		try {
			
			Pattern patt = Pattern.compile(pattern);
			Matcher matcher = patt.matcher(s);
			
			return matcher.matches();
			
		} catch (RuntimeException e) { 
			return false;
		}
		
	}
	
	
	
	
	
	
}
