// Stand-in for the calendar library's PropertyMapping: ties a table column to a property key and
// says how the value is written and read (the kind).
package com.miginfocom.dbconnect.mappings;

import com.miginfocom.util.PropertyKey;

import java.sql.Types;

public class PropertyMapping {

    public static final int ID = 0, SIMPLE = 1, STRING_ARRAY = 2, LAST_MODIFIED = 3, STATUS = 4, VERSION = 5,
            AFFECTED_START = 6, AFFECTED_END = 7, DATE_RANGE = 8, XML_DELEGATE = 9;

    public final String column;
    public final PropertyKey key;
    public final int kind;
    /** java.sql.Types of the column for ID and SIMPLE mappings. */
    public final int sqlType;
    /** Element class and separator of a STRING_ARRAY mapping. */
    public final Class<?> elementClass;
    public final char separator;

    protected PropertyMapping(String column, PropertyKey key, int kind, int sqlType, Class<?> elementClass, char separator) {
        this.column = column;
        this.key = key;
        this.kind = kind;
        this.sqlType = sqlType;
        this.elementClass = elementClass;
        this.separator = separator;
    }

    public static PropertyMapping getIDMapping(String column, PropertyKey key, int idType) {
        return new IDMapping(column, idType, key);
    }

    public static PropertyMapping getStringArrayMapping(String column, PropertyKey key, Class<?> elementClass, char separator) {
        return new PropertyMapping(column, key, STRING_ARRAY, Types.VARCHAR, elementClass, separator);
    }

    public static PropertyMapping getLastModifiedMapping(String column, PropertyKey key) {
        return new PropertyMapping(column, key, LAST_MODIFIED, Types.BIGINT, null, ',');
    }

    /** 0 for a live row, 1 for a removed one. */
    public static PropertyMapping getStatusMapping(String column) {
        return new PropertyMapping(column, null, STATUS, Types.INTEGER, null, ',');
    }

    /** Counted up on each write of the row. */
    public static PropertyMapping getVersionMapping(String column) {
        return new PropertyMapping(column, null, VERSION, Types.INTEGER, null, ',');
    }

    /** The activity's start in epoch millis. */
    public static PropertyMapping getActivityAffectedStartMapping(String column) {
        return new PropertyMapping(column, null, AFFECTED_START, Types.BIGINT, null, ',');
    }

    /** The activity's inclusive end in epoch millis. */
    public static PropertyMapping getActivityAffectedEndMapping(String column) {
        return new PropertyMapping(column, null, AFFECTED_END, Types.BIGINT, null, ',');
    }

    /** The range as "startMillis,exclusiveEndMillis". */
    public static PropertyMapping getDateRangeMapping(String column, PropertyKey key) {
        return new PropertyMapping(column, key, DATE_RANGE, Types.VARCHAR, null, ',');
    }

    /** The stand-in has no recurrence: written as an empty text. */
    public static PropertyMapping getXMLDelegateMapping(String column, int maxLength, PropertyKey key) {
        return new PropertyMapping(column, key, XML_DELEGATE, Types.LONGVARCHAR, null, ',');
    }
}
