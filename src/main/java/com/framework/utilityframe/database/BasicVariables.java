/*
 * Holds one reflected field's value in a typed slot, together with the SQLite column definition
 * text for that field. setVariable picks the slot and the column type from the field's type
 * string. It records that type string in variable_type so a later reader knows which slot holds
 * the value. Slots that are not filled keep their -1 or false defaults.
 */
package com.framework.utilityframe.database;

import com.framework.utilityframe.log.log;
import com.framework.utilityframe.utility.utility;

import java.lang.reflect.Field;

/**
 * Class that contain basic types for store in database at runtime
 */
public class BasicVariables {

	/**
	 * Column definition fragments are appended, never reset, so the instance is meant for one
	 * setVariable call; an int field that is the primary key ends up as " INTEGER  PRIMARY KEY ".
	 */
	public String database_type = "";
	/**
	 * Stays null if reading the field throws, because both exception handlers only print.
	 */
	public String variable_type;
	// java basic variables
	public String	_String		= "-1";
	/**
	 * These defaults remain when the field is null or of another type, so a null String field is
	 * read back as "-1".
	 */
	public int		_int		= -1;
	public float	_float		= -1;
	public double	_double		= -1;
	public boolean	_boolean	= false;
	public long		_long		= -1;

	/**
	 * Set the variable inside BasicVariables file an check it's type for later create the database structure
	 * @param object_instance
	 * @param field
	 * @param primary_key
	 */
    public void setVariable(Object object_instance, Field field, String primary_key) {

        // Class types print as "class java.lang.String" and primitives as the bare keyword such as
        // "int", which is why the branches compare against those forms; a boxed Integer field
        // matches none of them.
        String field_type = field.getType().toString();
        Object object;
        try {
            // Primitive fields come back boxed and so are never null here; only reference fields
            // can reach the else branch.
            object = field.get(object_instance);
            if ( object != null) {
                if ( utility.stringCompareIgnoreCase(field_type, "class java.lang.String" ) ) {
                    _String = object.toString();
                    database_type += " TEXT ";
                }

                else if ( utility.stringCompareIgnoreCase(field_type, "int" ) ) {
                    _int = Integer.parseInt( object.toString() );
                    database_type += " INTEGER ";
                }
                else if ( utility.stringCompareIgnoreCase(field_type, "float" ) ) {
                    _float = Float.parseFloat( object.toString() );
                    database_type += " REAL ";
                }
                else if ( utility.stringCompareIgnoreCase(field_type, "double" ) ) {
                    _double = Double.parseDouble( object.toString() );
                    database_type += " REAL ";
                }
                else if ( utility.stringCompareIgnoreCase(field_type, "boolean" ) ) {
                    _boolean = Boolean.parseBoolean( object.toString() );
                    // Booleans get an INTEGER column; the stored value is later bound as 1 or 0.
                    database_type += " INTEGER ";
                }
                else if ( utility.stringCompareIgnoreCase(field_type, "long" ) ) {
                    _long = Long.parseLong( object.toString() );
                    database_type += " INTEGER ";
                }
                // Set even when no branch matched, in which case database_type gets no column
                // type.
                variable_type = field_type;
            }
            else {
                // Only the column type is appended here; the value slots keep their defaults.
                log.w(field.getName()+ " Field not initialized....");
                if ( utility.stringCompareIgnoreCase(field_type, "class java.lang.String" ) ) {
                    database_type += " TEXT ";
                }

                else if ( utility.stringCompareIgnoreCase(field_type, "int" ) ) {
                    database_type += " INTEGER ";
                }
                else if ( utility.stringCompareIgnoreCase(field_type, "float" ) ) {
                    database_type += " REAL ";
                }
                else if ( utility.stringCompareIgnoreCase(field_type, "double" ) ) {
                    database_type += " REAL ";
                }
                else if ( utility.stringCompareIgnoreCase(field_type, "boolean" ) ) {
                    database_type += " INTEGER ";
                }
                else if ( utility.stringCompareIgnoreCase(field_type, "long" ) ) {
                    database_type += " INTEGER ";
                }
                variable_type = field_type;
            }
            // The primary key is matched by field name, ignoring case, and is added after the
            // type, so "id" with key "ID" is marked.
            if ( utility.stringCompareIgnoreCase(field.getName(), primary_key) ) {
                database_type += " PRIMARY KEY ";
            }

        } catch (IllegalAccessException e) {
            // On failure database_type may be left empty.
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
