// Stand-in for the calendar library's SimplePropertyMapping: one property in one column of the
// given java.sql.Types type (INTEGER, or text for the others).
package com.miginfocom.dbconnect.mappings;

import com.miginfocom.util.PropertyKey;

public class SimplePropertyMapping extends PropertyMapping {

    /** maxLength and valueKind (the caller's codes such as 1000, 1006) are accepted and not used. */
    public SimplePropertyMapping(String column, PropertyKey key, int sqlType, int maxLength, int valueKind) {
        super(column, key, SIMPLE, sqlType, null, ',');
    }
}
