// Stand-in for the calendar library's IDMapping: the id column of a mapped table.
package com.miginfocom.dbconnect.mappings;

import com.miginfocom.util.PropertyKey;

import java.sql.Types;

public class IDMapping extends PropertyMapping {

    /** idType is the caller's id kind code (1001 in this project); ids are written as integers. */
    public IDMapping(String column, int idType, PropertyKey key) {
        super(column, key, ID, Types.INTEGER, null, ',');
    }
}
