/*
 * Base class for objects stored by reflection: a subclass passes its own class and primary key
 * name. toDatabase walks the fields declared directly on that class, so inherited fields are not
 * included. It wraps each field in a BasicVariables keyed by the field name. fieldsToArrayList
 * lists the same names, and importData writes string values back into those fields.
 */
package com.framework.utilityframe.database;

import com.framework.utilityframe.log.log;
import com.framework.utilityframe.utility.utility;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Main object responsible of toDatabase all the necesary data to develop SQL queries for the object
 */
public class DatabaseObject {

	/**
	 * Fields of this class are read from and written to this instance, so it must be this object's
	 * class or one of its superclasses.
	 */
	public Class<?> derived_class;
	public String table_name;
	public String primary_key; 
	/**
	 * Reused by every toDatabase call, which clears it, so each call returns the same map with new
	 * contents.
	 */
	private HashMap<String, BasicVariables> object_data;

	public DatabaseObject(Class<?> _class, String primary_key) {

		this.table_name = _class.getSimpleName();
		this.derived_class = _class;
		this.object_data = new HashMap<String, BasicVariables>();
		this.primary_key = primary_key;
	}

	/**
	 * Method designed for unserialize the fields inside the class
	 * @return
	 */
	public HashMap<String, BasicVariables> toDatabase() {
		
		object_data.clear();
		for (Field field : derived_class.getDeclaredFields() ) {
			// Needed so private fields of the subclass can be read.
			field.setAccessible(true);
			BasicVariables new_var = new BasicVariables();
			// Passing this reads the current values from this instance, not from the class.
			new_var.setVariable(this, field, primary_key);
			object_data.put(field.getName(), new_var);
		}
		
		return object_data;
	}
	
	/**
	 * @return variables contained in the derived class in ArrayList
	 */
    public ArrayList<String> fieldsToArrayList(){
        ArrayList<String> array = new ArrayList<String>();
        for (Field field : derived_class.getDeclaredFields() ) {
            array.add(field.getName());
        }
        return array;
    }

	/**
	 * Fill the values inside the db_objectect from the HashMap
	 * @param _data 
	 */
	public void importData(HashMap<String, String> _data) {

		for (Field field : derived_class.getDeclaredFields() ) {

			String field_type = field.getType().toString();			
			field.setAccessible( true );
			try {
				
				if ( utility.stringCompareIgnoreCase(field_type, "class java.lang.String" ) ) {
					// A missing key sets the field to null.
					field.set(this, _data.get(field.getName()) );
				}

				else if ( utility.stringCompareIgnoreCase(field_type, "int" ) ) {
					
					log.e( field.getName() );	
					// A missing key passes null to the parser, which throws NumberFormatException;
					// importData does not catch that exception.
					field.setInt(this, Integer.parseInt(_data.get(field.getName())) );
				} else if ( utility.stringCompareIgnoreCase(field_type, "float" ) ) {
					
					field.setFloat(this, Float.parseFloat(_data.get(field.getName())) );
				} else if ( utility.stringCompareIgnoreCase(field_type, "double" ) ) {
				
					field.setDouble(this, Double.parseDouble(_data.get(field.getName())) );
				} else if ( utility.stringCompareIgnoreCase(field_type, "boolean" ) ) {
					
					// Yields true only for the text "true" in any case; any other text, including
					// null, gives false.
					field.setBoolean(this, Boolean.parseBoolean(_data.get(field.getName())) );
				} else if ( utility.stringCompareIgnoreCase(field_type, "long" ) ) {
					
					field.setLong(this, Long.parseLong(_data.get(field.getName())) );
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}

		}

	}
}
