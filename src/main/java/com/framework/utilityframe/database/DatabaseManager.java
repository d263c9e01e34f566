package com.framework.utilityframe.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteStatement;

import com.framework.utilityframe.log.log;
import com.framework.utilityframe.utility.utility;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Database manager to bind work of creating tables and updating data.
 **/
public class DatabaseManager {

	/**
	 * This list is handed by reference to OpenHelper, so every addTable call must come before
	 * createDatabase for its table to be created.
	 */
	private ArrayList<String>				create_statement;
	private HashMap<String, String>			insert_statement;
	private Context							context;
	private SQLiteDatabase					database;
	private HashMap<String, SQLiteStatement>	insert_table_map;

	/**
	 * The constructor. Initialize the variables.
	 * @param context
	 */
	public DatabaseManager(Context context) {
		try {
			this.context = context;
			create_statement = new ArrayList<String>();
			insert_statement = new HashMap<String, String>();
			insert_table_map = new HashMap<String, SQLiteStatement>();
		} catch ( Exception  e ) {
			e.printStackTrace();
		}

	}

	/**
	 * Creates a database on SQL Lite.
	 * @param db_name Name of the database.
	 * @param db_version Database version, if updated it will drop the old one.
	 * @return Return true if sucessed and false in other case.
	 */
	public boolean createDatabase(String db_name, int db_version) {

		boolean success = false;
		try {
			OpenHelper openHelper = new OpenHelper(context, db_name, db_version, create_statement);
			// OpenHelper's onCreate or onUpgrade runs here only when the file is new or the
			// version differs.
			database = openHelper.getWritableDatabase();
			// One compiled insert is kept per table added so far; a table added later has no
			// entry, and insertRecord then gets null.
			for (Map.Entry<String, String> row : insert_statement.entrySet() ) {
				SQLiteStatement statement = database.compileStatement(row.getValue());
				insert_table_map.put(row.getKey() , statement);
			}
			success = true;
		} catch ( SQLiteDatabaseLockedException  e ) {
		}
		return success;
	}

	/**
	 * Insert a single record on database.
	 * @param db_object Object to insert in database
	 * @return long with the result on the database rows modified
	 */
	public long insertRecord(Object db_object) {

		// The simple class name must match the key used by addTable.
		String table_name = db_object.getClass().getSimpleName();
		log.i("DatabaseManager insertRecord table_name: "+table_name);
		HashMap<String, BasicVariables> obj_to_hash_map = toDatabase(db_object);
		SQLiteStatement insert = insert_table_map.get(table_name);

		// SQLite parameter indexes start at 1.
		int counter = 1;
		// Placeholders were numbered in this map's iteration order when addTable built the query.
		// The same field names, inserted in the same order, are assumed to iterate the same way
		// here.
		for (Map.Entry<String, BasicVariables> row : obj_to_hash_map.entrySet() ) {
			if(utility.stringCompareIgnoreCase(table_name,"TVChannelObject")){
				log.i("DatabaseManager insertRecord row.getValue().variable_type: "+row.getValue().variable_type+" row.getKey(): "+row.getKey());
			}
            if (utility.stringCompareIgnoreCase(row.getValue().variable_type, "class java.lang.String")) {
				if(utility.stringCompareIgnoreCase(table_name,"TVChannelObject")){
					log.i("DatabaseManager insertRecord row.getValue()._String: "+(row.getValue()._String));
				}
				insert.bindString(counter, row.getValue()._String);
            } else if (utility.stringCompareIgnoreCase(row.getValue().variable_type, "int")) {
                insert.bindLong(counter, row.getValue()._int);
            } else if (utility.stringCompareIgnoreCase(row.getValue().variable_type, "float")) {
                insert.bindDouble(counter, row.getValue()._float);
            } else if (utility.stringCompareIgnoreCase(row.getValue().variable_type, "double")) {
                insert.bindDouble(counter, row.getValue()._double);
            } else if (utility.stringCompareIgnoreCase(row.getValue().variable_type, "boolean")) {
                // Booleans are stored as 1 or 0.
                if ( row.getValue()._boolean ) {
                    insert.bindLong(counter, 1);
                } else {
                    insert.bindLong(counter, 0);
                }
            } else if(utility.stringCompareIgnoreCase(row.getValue().variable_type, "long" )) {

                insert.bindLong(counter, row.getValue()._long);
            }

			counter++;
		}

		// executeInsert returns the new row ID, or -1 on failure.
		return insert.executeInsert();
	}

	/**
	 * Create a table into the database according with the equivalent database_object.
	 * @param db_object Object that contain the required field for create the equivalent table into database.
	 */
	public void addTable(Object db_object) {

		// toDatabase is called twice, and each call rebuilds the object's map from its current
		// field values.
		create_statement.add( createStatement(toDatabase(db_object), db_object.getClass().getSimpleName()) );
		String insert_query = insert_statement( toDatabase(db_object), db_object.getClass().getSimpleName() );
		insert_statement.put(db_object.getClass().getSimpleName(), insert_query);
	}

	/**
	 * Basic method for convert the database_object in a HashMap
	 * inside the HashMap there are the contents variables classes
	 */
	private HashMap<String, BasicVariables> toDatabase(Object db_object) {

		Method _toDatabase = null;
		try {
			// The method is looked up only on the direct superclass, so db_object must extend
			// DatabaseObject directly; otherwise _toDatabase stays null and invoke throws
			// NullPointerException.
			_toDatabase = db_object.getClass().getSuperclass().getDeclaredMethod("toDatabase");
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		HashMap<String, BasicVariables> obj_to_hash_map = new HashMap<String, BasicVariables>();
		try {

			obj_to_hash_map = (HashMap<String, BasicVariables>)_toDatabase.invoke(db_object);

		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return obj_to_hash_map;
	}


	/**
	 * Creates a parameterized query for inserting data with SQL Lite.
	 * @param obj_to_hash_map HashMap that contains the fields and forign keys.
	 * @param table_name Name of the table where data will be inserted.
	 * @return Is the parameterized query for inserting data.
	 */
	private String insert_statement(HashMap<String, BasicVariables> obj_to_hash_map, String table_name) {

		String	query					= "";
		String	values					= "";
		int		current_element_pos		= 0;
		String	insert_into_statement	= "INSERT INTO " + table_name + " ( ";
		String	values_statement		= " values ( ";
		for (Map.Entry<String, BasicVariables> line : obj_to_hash_map.entrySet()) {

			// Check if is the last element to be inserted fo close the
			// statement with the proper ')'
			if ( current_element_pos == (obj_to_hash_map.entrySet().size() - 1) ) {
				query += line.getKey() + " ) ";
				values += " ? )";
			} else {
				query += line.getKey() + " , ";
				values += " ? , ";

			}
			current_element_pos++;
		}

		log.i("Query builded successfuly...");
		log.i("Are you happy? " + insert_into_statement + query + values_statement + values);

		return (insert_into_statement + query + values_statement + values);
	}
	/**
	 * Creates the SQL query for create a table into the SQLite structure, without forign keys.
	 * @param obj_to_hash_map	
	 * @param table_name
	 * @return
	 */
	private String createStatement(HashMap<String, BasicVariables> obj_to_hash_map, String table_name) {

		String	query					= "";
		int		current_element_pos		= 0;
		String	insert_into_statement	= "CREATE TABLE " + table_name + " ( ";

		for (Map.Entry<String, BasicVariables> line : obj_to_hash_map.entrySet()) {

			// Check if is the last element to be inserted fo close the
			// statement with the proper ')'
			if ( current_element_pos == (obj_to_hash_map.entrySet().size() - 1) ) {
				// For fields id (primary key) and name, this yields "CREATE TABLE T ( id  INTEGER
				// PRIMARY KEY  , name  TEXT  ) ". OpenHelper reads the table name as the third
				// space-separated word.
				query += line.getKey() + " " + line.getValue().database_type + " ) ";
			} else {
				query += line.getKey() + " " + line.getValue().database_type + " , ";

			}
			current_element_pos++;
		}

		log.i("Query builded successfuly...");
		log.i("Are you happy? " + insert_into_statement + query);

		return (insert_into_statement + query);
	}

	/**
	 * Starts transaction for increasing the database oparations rate.
	 *  it's required when a large number of queries will be executed
	 *  
	 *  ## YOU MUST EXECUTE A END TRANSACTION WHEN FINISHED THE DATA OPERATIONS...
	 *  
	 */
	public void startTransaction() {

		try {
			log.i("Begining transaction... ");
			// Errors are swallowed, so with no open database this does nothing. Each call must be
			// paired with endTransaction or rollback.
			database.beginTransaction();
		} catch (Exception e) {
		}
	}
	/**
	 * Finish a transaction in the database
	 */
	public void endTransaction() {

		try {
			// Marking the transaction successful before ending it commits the work. rollback ends
			// without marking, so SQLite discards it.
			database.setTransactionSuccessful();
			database.endTransaction();
			log.i("Transaction ended successfuly... ");
		} catch (Exception e) {
			log.w("Transaction could not be ended: " + e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * In case of errors on the database operations it will tru to roll back the dirty data 
	 */
	public void rollback() {

		try {
			log.w("Transaction failed, rolling back data...");
			database.endTransaction();
		} catch (Exception e) {
		}
	}

	public SQLiteDatabase getDatabase() {

		return database;
	}

	/**
	 * Execute a select with a query statement
	 * @param query
	 * @return
	 */
	public ArrayList< HashMap< String, String>> select( String query, ArrayList<String> table_fields ) {

	    Cursor 	cursor = null;


	      try {

	    	  cursor = database.rawQuery(query, null);
	    	  ArrayList< HashMap< String, String > >	data	= new ArrayList<HashMap<String,String>>();

	    	  // An empty result returns an empty list.
	    	  if ( cursor.moveToFirst() ) {
	    	        do {

	    	        		HashMap< String, String > single_data = new HashMap<String, String>();
                            for(String field:table_fields){
                                // Every name in table_fields must be a column of the query result,
                                // because getColumnIndex gives -1 for an unknown name.
                                single_data.put(field,cursor.getString(cursor.getColumnIndex(field)));
                            }
	    	        		data.add( single_data );

	    	        } while (cursor.moveToNext());
	    	  }

	    	  return data;

	      } finally {
	          if (cursor != null) {
	              cursor.close();
	          }
	      }
	    }

	/**
	 * Delete all the records inside a table
	 * @param table_name
	 */
	public boolean deleteEntity(String table_name) {
		boolean success = false;
		try {
			// A null where clause deletes every row. The table itself remains.
			database.delete(table_name, null, null);
			success = true;
		} catch ( Exception  e ) {

		}
		return success;
	}

}
