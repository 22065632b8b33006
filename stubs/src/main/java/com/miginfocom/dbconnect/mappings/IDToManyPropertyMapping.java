// Stand-in for the calendar library's IDToManyPropertyMapping: a table holding one row per
// (id, value) pair of an array property, e.g. an activity's category ids.
package com.miginfocom.dbconnect.mappings;

public class IDToManyPropertyMapping {

    public final String table;
    public final String idColumn;
    public final SimplePropertyMapping valueMapping;

    public IDToManyPropertyMapping(String table, String idColumn, SimplePropertyMapping valueMapping) {
        this.table = table;
        this.idColumn = idColumn;
        this.valueMapping = valueMapping;
    }
}
