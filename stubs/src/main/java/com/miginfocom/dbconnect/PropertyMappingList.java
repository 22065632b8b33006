// Stand-in for the calendar library's PropertyMappingList: a table with its column mappings,
// its optional to-many table and its update table.
package com.miginfocom.dbconnect;

import com.miginfocom.dbconnect.mappings.IDToManyPropertyMapping;
import com.miginfocom.dbconnect.mappings.PropertyMapping;
import com.miginfocom.dbconnect.mappings.UpdateMapping;

public class PropertyMappingList {

    final String table;
    final PropertyMapping[] mappings;
    final IDToManyPropertyMapping toMany;
    final UpdateMapping update;

    public PropertyMappingList(String table, PropertyMapping[] mappings, IDToManyPropertyMapping toMany, UpdateMapping update) {
        this.table = table;
        this.mappings = mappings.clone();
        this.toMany = toMany;
        this.update = update;
    }

    PropertyMapping find(int kind) {
        for (PropertyMapping m : mappings) {
            if (m.kind == kind) {
                return m;
            }
        }
        return null;
    }
}
