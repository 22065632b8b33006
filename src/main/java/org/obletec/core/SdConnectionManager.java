/*
 * Hands out JDBC connections that callers pass back through returnDatabaseConnection.
 */
package org.obletec.core;

public interface SdConnectionManager {

    java.sql.Connection getDatabaseConnection() throws java.sql.SQLException;

    void returnDatabaseConnection(java.sql.Connection dbcon);
}
