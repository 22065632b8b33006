package org.obletec.availability.data;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.obletec.autoview.session.Session;
import org.obletec.availability.beans.ScheduledOperation;

/**
 * A wrapper for a map of all the operations currently scheduled.
 * The class serves  quick access to any scheduled operation.
 * @see ScheduledOperationsKey
 * @see ScheduledOperation
 *
 */
public class ScheduledOperationMap {

    /**
     * The map of scheduled operations.
     */
    private Map<ScheduledOperationsKey, List<ScheduledOperation>> operationsMap;

    /**
     * The sql query to run.
     */
    private final static String OPERATIONS_QUERY = "SELECT " +
            "actId," +
            "shapeContext," +
            "cats," +
            "bkId," +
            "operId," +
            "operCat," +
            "affStart," +
            "affEnd " +
            "FROM resAct WHERE " +
            "status = 0 " +
            "and comId = ? " +
            "and wshId = ? " +
            "and brnId = ?";

    /**
     * Creates an instance of the map.
     * @param sessionId the session identifier of the client.
     */
    public ScheduledOperationMap(int sessionId) {
        // A Hashtable rejects null keys and values. Neither occurs here, because every key is
        // built below and every list holds at least one operation.
        operationsMap = new Hashtable<ScheduledOperationsKey, List<ScheduledOperation>>();
        // Get our database connection and initialize connection data variables for convenience.
        Connection conn = null;
        PreparedStatement stmt = null;
        int companyId = Session.getSession(sessionId).getCompanyId();
        int branchId = Session.getSession(sessionId).getBranchId();
        int workshopId = Session.getSession(sessionId).getWorkshopId();
        try {
            conn = Session.getConnMan().getDatabaseConnection();
            stmt = conn.prepareStatement(OPERATIONS_QUERY);

            // Substitute values into the query string and execute the query string.
            stmt.setInt(1, companyId);
            // Parameter order follows the query text, where wshId comes before brnId. The workshop
            // therefore binds to 2 and the branch to 3.
            stmt.setInt(2, workshopId);
            stmt.setInt(3, branchId);
            ResultSet rslt = stmt.executeQuery();

            while (rslt.next()) {

                // Return only shape contexts {service operation, workshop job}.
                if (rslt.getString("shapeContext").equals("service operations") || rslt.getString("shapeContext").equals("workshop jobs")) {

                    ScheduledOperation scheduledOperation = new ScheduledOperation();
                    scheduledOperation.setActivityId(rslt.getInt("actId"));
                    scheduledOperation.setBookingNo(rslt.getInt("bkId"));
                    // In the database categories are a concatenated list of categories. 3,5,2 for instance.
                    String[] cats = rslt.getString("cats").split(",");
                    // A stored value such as "3,5,2" becomes {3, 5, 2}. A blank or non-numeric
                    // entry makes parseInt throw. That exception is not a SQLException, so it
                    // leaves the constructor, though the finally block still returns the
                    // connection.
                    Integer[] catInt = new Integer[cats.length];
                    for (int y = 0; y < cats.length; y++) {
                        catInt[y] = Integer.parseInt(cats[y]);
                    }
                    scheduledOperation.setCategories(catInt);
                    // Add scheduled operation.
                    scheduledOperation.setPaintContext(rslt.getString("shapeContext"));
                    scheduledOperation.setOperationId(rslt.getString("operId"));
                    scheduledOperation.setOperationCategory(rslt.getString("operCat"));
                    scheduledOperation.setEnd(rslt.getLong("affEnd"));
                    scheduledOperation.setStart(rslt.getLong("affStart"));

                    // Build the hash map.
                    Calendar opDate = GregorianCalendar.getInstance();
                    // The day and year come from affStart in the default time zone of this JVM.
                    // Two rows with the same bkId and operId that start on the same day share one
                    // list. Rows that start on different days get separate keys.
                    opDate.setTimeInMillis(rslt.getLong("affStart"));
                    // DAY_OF_YEAR repeats every year, so the YEAR is part of the key to keep day
                    // 40 of one year apart from day 40 of the next.
                    ScheduledOperationsKey key = new ScheduledOperationsKey(rslt.getInt("bkId"), rslt.getString("operId"), opDate.get(Calendar.DAY_OF_YEAR), opDate.get(Calendar.YEAR));
                    List<ScheduledOperation> scheduledOperations = operationsMap.get(key);
                    if (scheduledOperations == null) {
                        scheduledOperations = new ArrayList<ScheduledOperation>();
                        scheduledOperations.add(scheduledOperation);
                        operationsMap.put(key, scheduledOperations);
                    } else {
                        scheduledOperations.add(scheduledOperation);
                    }


                }

            }

            // Close the result set and clean up resources that hold database connections.
            stmt.close();
        } catch (SQLException ex) {
            // On a query failure the map stays empty or partly filled. The constructor does not
            // throw.
            ex.printStackTrace();
            Logger.getLogger("Systems Design").severe(ex.getMessage());
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    Logger.getLogger("Systems Design").severe(ex.getMessage());
                }
            }
            if (conn != null) {
                Session.getConnMan().returnDatabaseConnection(conn);
            }
        }
    }

    /**
     * Used to check if an operation is scheduled, together with its bookingId.
     * Checks for the operation ID only. So if the same operation is scheduled by different booking ID,
     * the it is returned that many times.
     * @param bookingId the booking number of the operation we are trying to check
     * @param operationId the operation if operation we are trying to check.
     * @return an Object Array of activity ids that match the operation and booking.
     * {Integer:activityId, Integer:activityId..}
     */
    public Object[] getActivityIdsForOperationId(int bookingId, String operationId) {
        List<Integer> activityIds = new ArrayList<Integer>();
        Iterator<ScheduledOperationsKey> it = operationsMap.keySet().iterator();
        while (it.hasNext()) {
            ScheduledOperationsKey key = it.next();
            // Keys also carry a day and year, so a lookup by booking and operation alone cannot
            // use the hash. Every key is scanned, and ids from all matching days are collected.
            if (key.getBookingId() == bookingId && key.getOperationId().equals(operationId)) {
                List<ScheduledOperation> scheduledOperations = operationsMap.get(key);
                for (int i = 0; i < scheduledOperations.size(); i++) {
                    activityIds.add(scheduledOperations.get(i).getActivityId());
                }
            }
        }
        // When nothing matches, the result is an empty array, never null. Each element is an
        // Integer.
        Object[] actIds = new Object[activityIds.size()];
        for (int b = 0; b < activityIds.size(); b++) {
            actIds[b] = activityIds.get(b);
        }
        return actIds;
    }

    /**
     * Used to check if an operation is scheduled, together with its bookingId.
     * Only to be used in conjuction with getActivityIdsForOperationId(int bookingId, String operationId) to retrieve
     * the possible categories returned that match the supplied operation id.
     *
     * @param bookingId The booking number
     * @param operationId The operation id.
     * @return An Array by which you may access possible cateogires that satisfy the "getActivityIdsForOperationId" call.
     */
    public Object[] getActivityCategories(int bookingId, String operationId) {
        Iterator<ScheduledOperationsKey> it = operationsMap.keySet().iterator();
        while (it.hasNext()) {
            ScheduledOperationsKey key = it.next();
            if (key.getBookingId() == bookingId && key.getOperationId().equals(operationId)) {
                List<ScheduledOperation> ops = operationsMap.get(key);
                // Only the first operation of the first matching key that the Hashtable yields is
                // read. If the booking and operation span several days, which day supplies the
                // categories is not fixed.
                return ops.get(0).getCategories();
            }
        }
        // Unlike getActivityIdsForOperationId, this returns null when no key matches.
        return null;
    }

    /**
     * Used to check if an operation is scheduled.
     * @param key To be created by the caller to check if is in the scheduled operations list.
     * @return true if the key is in the scheduled operations list, false otherwise.
     */
    public boolean isScheduled(ScheduledOperationsKey key) {
        // A match needs the same booking, operation id, day of year and year as a stored key, with
        // the day taken from affStart.
        if (operationsMap.get(key) != null) {
            return true;
        } else {
            return false;
        }
    }
}
