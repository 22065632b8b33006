// Stand-in for the calendar library's UpdateMapping: a table getting one row (auto id, item id)
// for each write; its highest auto id is the last-update marker.
package com.miginfocom.dbconnect.mappings;

public class UpdateMapping {

    public final String table;
    public final String autoIdColumn;
    public final String idColumn;

    public UpdateMapping(String table, String autoIdColumn, String idColumn) {
        this.table = table;
        this.autoIdColumn = autoIdColumn;
        this.idColumn = idColumn;
    }
}
