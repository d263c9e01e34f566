package com.framework.utilityframe.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Custom class to handle all the SQLite tables at once when operations must
 * ocurred. It allows even drop all the tables for a database version change or
 * even create all the required structure without user interaction and direct
 * SQL operations
 * 
 */
class OpenHelper extends SQLiteOpenHelper {

	/**
	 * This is the same list instance DatabaseManager fills.
	 */
	private ArrayList<String> create_queries;

	OpenHelper(Context context, String db_name, int db_version, ArrayList<String> create_queries) {
		super(context, db_name, null, db_version);
		this.create_queries = create_queries;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String query : create_queries) {
			db.execSQL(query);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// A version change drops every listed table and recreates it empty, so all stored rows are
		// lost. Tables not in the list are left untouched.
		for(String query : create_queries ){
			// third word of "CREATE TABLE <name> ( ..." is the table name
			String table_name = query.split(" ")[2]; 
			 db.execSQL("DROP TABLE IF EXISTS " + table_name);
		}
		onCreate(db);

	}
}
