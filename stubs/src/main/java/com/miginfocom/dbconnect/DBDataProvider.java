// Stand-in for the calendar library's DBDataProvider: the connection source and the table
// mapping a data synchronizer works with.
package com.miginfocom.dbconnect;

public class DBDataProvider {

    final PooledConnectionProvider connections;
    final PropertyMappingList mappings;

    public DBDataProvider(PooledConnectionProvider connections, PropertyMappingList mappings) {
        this.connections = connections;
        this.mappings = mappings;
    }
}
