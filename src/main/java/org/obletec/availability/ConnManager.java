/*
 * Sets up the application's database access for the scheduler. A constructor call builds a shared
 * pooled MySQL connection provider from the application settings. On that pool it starts two
 * synchronizers that poll the database on fixed intervals and write local changes back
 * automatically: one for calendar categories and one for activities. Column mappings tie table
 * columns to category and activity properties, including the custom property keys declared here.
 * Errors reported by the pool or the synchronizers are logged; a lost MySQL link shows a dialog
 * and ends the process. Other code borrows raw connections from the same pool and must hand them
 * back through returnDatabaseConnection.
 */
package org.obletec.availability;

import com.miginfocom.calendar.activity.AbstractActivity;
import com.miginfocom.calendar.category.Category;
import com.miginfocom.calendar.category.CategoryDepository;
import com.miginfocom.dbconnect.ActivityDataSynchronizer;
import com.miginfocom.dbconnect.CategoryDataSynchronizer;
import com.miginfocom.dbconnect.DBDataProvider;
import com.miginfocom.dbconnect.PooledConnectionProvider;
import com.miginfocom.dbconnect.PropertyMappingList;
import com.miginfocom.dbconnect.mappings.IDMapping;
import com.miginfocom.dbconnect.mappings.IDToManyPropertyMapping;
import com.miginfocom.dbconnect.mappings.PropertyMapping;
import com.miginfocom.dbconnect.mappings.SimplePropertyMapping;
import com.miginfocom.dbconnect.mappings.UpdateMapping;
import com.miginfocom.util.ExceptionEvent;
import com.miginfocom.util.ExceptionListener;
import com.miginfocom.util.LicenseValidator;
import com.miginfocom.util.PropertyKey;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.error.ErrorInfo;
import org.obletec.core.ApplicationInfo;
import org.obletec.core.SdConnectionManager;

public class ConnManager implements SdConnectionManager {

    /**
     * Activity depository and paint context names. The scheduler context is the one the activity
     * synchronizer fills, and the courtesy car context styles courtesy car activities.
     */
    public static final String SCHEDULER_CXT = "scheduler";
    public static final String COURTESY_CXT = "courtesy cars";
    public static final String MECHANIC_CXT = "workshop jobs";
    public static final String SERVICE_CXT = "service advisors";
    public static final String OPERATION_CXT = "service operations";

    public static final int DEFAULT_CATEGORY = 1000000;

    /**
     * Keys for custom activity properties. setupActivitySynchronizer binds the booking-related
     * keys to resAct columns, so values stored under them are saved and reloaded with each
     * activity.
     */
    public static final PropertyKey BOOKING_NUMBER = PropertyKey.getKey("booking_number");
    public static final PropertyKey OPERATION_ID = PropertyKey.getKey("operation_id");
    public static final PropertyKey OPERATION_CAT = PropertyKey.getKey("operation_cat");
    public static final PropertyKey BOOKING_DESC = PropertyKey.getKey("booking_description");
    public static final PropertyKey COMPANY_ID = PropertyKey.getKey("company_id");
    public static final PropertyKey BRANCH_ID = PropertyKey.getKey("branch_id");
    public static final PropertyKey WORKSHOP_ID = PropertyKey.getKey("workshop_id");
    public static final PropertyKey MAKE = PropertyKey.getKey("make");
    public static final PropertyKey MODEL = PropertyKey.getKey("model");
    public static final PropertyKey CUSTOMER_TEL = PropertyKey.getKey("customerTel");
    public static final PropertyKey COURTESY_CAR_REG = PropertyKey.getKey("courtesyCarReg");
    public static final PropertyKey REG = PropertyKey.getKey("Registration Number");
    public static final PropertyKey COLLECTION_TIME = PropertyKey.getKey("Collection_Time");
    public static final PropertyKey DURATION = PropertyKey.getKey("Daily_Duration");
    /**
     * Static, so every instance and every caller of getConProvider share one pool. Each new
     * ConnManager replaces it.
     */
    private static PooledConnectionProvider conProvider;

    static {
        conProvider = null;
    }
    private CategoryDataSynchronizer categorySynchronizer;
    private ActivityDataSynchronizer activitySynchronizer;
    /**
     * Stays true once the database failure dialog has been shown, so repeated failure reports do
     * not open more dialogs before the exit.
     */
    private boolean connectionDialogVisible;

    /**
     * The order matters: category ids are forced to Integer and the pool is built before either
     * synchronizer is created, because both synchronizers read conProvider when they are set up.
     */
    public ConnManager() {

        LicenseValidator.setLicenseKey("YOUR_LICENSE_KEY_1");
        LicenseValidator.setLicenseKey("YOUR_LICENSE_KEY_2");

        // Category ids must be Integer objects, which matches the Integer parsing used for parent
        // and activity category id lists in the mappings.
        CategoryDepository.setEnforceIDClass(Integer.class);

        String url = "jdbc:mysql://" + ApplicationInfo.getInstance().getServerIpAddress() + "/" + ApplicationInfo.getInstance().getDatabaseName();

        try {
            conProvider = new PooledConnectionProvider("com.mysql.jdbc.Driver", url, ApplicationInfo.getInstance().getUserLogon(), ApplicationInfo.getInstance().getUserPassword());

            // With auto-commit on, each statement run through a pooled connection takes effect at
            // once, without an explicit commit.
            conProvider.setAutoCommit(true);
        } catch (SQLException e) {
            Logger.getLogger("Systems Design").severe( e.getMessage() );
        }

        // Pool errors are logged and then checked for a lost link, which can end the application.
        conProvider.addExceptionListener( new ExceptionListener()
    {
        public void exceptionThrown( ExceptionEvent e )
        {
            Logger.getLogger("Systems Design").severe( e.getMessage() );
            checkConnection(e.getException().getMessage());
        }
    } );

        categorySynchronizer = setupCategorySynchronizer();
        categorySynchronizer.addExceptionListener(new ExceptionListener() {

            public void exceptionThrown(ExceptionEvent evt) {
                evt.getException().printStackTrace();
                Logger.getLogger("Systems Design").severe( evt.getMessage() );
                checkConnection(evt.getException().getMessage());
            }
        });
        // With auto-write on, local category changes are written back without an explicit save;
        // the poll runs every 120,000 ms (two minutes).
        categorySynchronizer.setAutoWrite(true);
        categorySynchronizer.setPollInterval(1000 * 60 * 2);
        categorySynchronizer.schedulePoll();
        // Flushes right after scheduling, so category data is brought in sync straight away
        // instead of waiting for the first poll.
        categorySynchronizer.flush();

        activitySynchronizer = setupActivitySynchronizer();
        activitySynchronizer.addExceptionListener(new ExceptionListener() {

            public void exceptionThrown(ExceptionEvent e) {
                Logger.getLogger("Systems Design").severe( e.getException().getMessage() );
                checkConnection(e.getException().getMessage());
            }
        });
        // Queue write errors are only logged; unlike the other listeners they never call
        // checkConnection, so they cannot end the application.
        activitySynchronizer.addQueueErrorListener(new ExceptionListener() {

            public void exceptionThrown(ExceptionEvent e) {
                Logger.getLogger("Systems Design").severe( e.getException().getMessage() );
            }
        });
        // Logs each change of the last-update marker, but only while activity logging is on, to
        // keep normal logs small.
        activitySynchronizer.addLastUpdateMarkerListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                if (ApplicationInfo.getInstance().isLogActivity()) {
                    Logger.getLogger("Systems Design").info("Source [" + evt.getSource() + "] Propa Id [" + evt.getPropagationId() + "] Property Name [" + evt.getPropertyName() + "] Old Value[" + evt.getOldValue() + "] New Value [" + evt.getNewValue() + "]");
                }
            }
        });
        activitySynchronizer.addQueueListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                if (ApplicationInfo.getInstance().isLogActivity()) {
                    Logger.getLogger("Systems Design").info("Source [" + e.getSource() + "] Queue Length [" + activitySynchronizer.getQueueLength() + "]");
                }
            }
        });
        activitySynchronizer.setAutoWrite(true);
        // Activities are polled every 30,000 ms, four times as often as categories.
        activitySynchronizer.setPollInterval(30000);
        activitySynchronizer.schedulePoll();
        activitySynchronizer.flush();
    }

    public boolean isConnectionDialogVisible() {
        return connectionDialogVisible;
    }

    public void setConnectionDialogVisible(boolean connectionDialogVisible) {
        this.connectionDialogVisible = connectionDialogVisible;
    }

    /**
     * Only messages that start with the MySQL driver's "Communications link failure" text are
     * treated as fatal. A null message or any other error returns without effect.
     */
    private void checkConnection(String errorString) {
        if (errorString != null && errorString.startsWith("Communications link failure")) {
            if (!isConnectionDialogVisible()) {
                // The flag is set before the modal dialog, so a second failure reported while the
                // dialog is open skips it. The process exits once the dialog closes.
                setConnectionDialogVisible(true);
                JXErrorPane.showDialog(null, new ErrorInfo("Error", "Unable to connect to the database.", "The application is unable to connect to the database." + errorString, "SEVERE", null, Level.SEVERE, null));

                System.exit(0);

            }
        }
    }

    /**
     * Maps the resCalCat table to categories. Parent ids are stored as one comma-separated text
     * column, and resCalCatUpd, keyed by updId, records which catId rows changed, so a poll can
     * pick up updates.
     */
    protected CategoryDataSynchronizer setupCategorySynchronizer() {
        PropertyMapping[] propertyMappings = new PropertyMapping[6];
        propertyMappings[0] = new IDMapping("catId", 1001, Category.PROP_ID);
        propertyMappings[1] = new SimplePropertyMapping("name", Category.PROP_NAME, Types.LONGVARCHAR, 10000, 1007);
        // Parent ids are parsed into Integer values, which keeps them in line with the enforced
        // category id class.
        propertyMappings[2] = PropertyMapping.getStringArrayMapping("parent", Category.PROP_PARENT_IDS, Integer.class, ',');
        propertyMappings[3] = PropertyMapping.getLastModifiedMapping("lstUpd", Category.PROP_LAST_MODIFIED_MILLIS);
        propertyMappings[4] = PropertyMapping.getStatusMapping("status");
        propertyMappings[5] = PropertyMapping.getVersionMapping("ver");

        UpdateMapping updateMapping = new UpdateMapping("resCalCatUpd", "updId", "catId");

        PropertyMappingList propertyMappingList = new PropertyMappingList("resCalCat", propertyMappings, null, updateMapping);

        DBDataProvider depRSProvider = new DBDataProvider(conProvider, propertyMappingList);
        return new CategoryDataSynchronizer(depRSProvider);
    }

    protected ActivityDataSynchronizer setupActivitySynchronizer() {
        // Each of the 24 slots must be filled; changing a mapping means changing this size and its
        // index.
        PropertyMapping[] actColMappings = new PropertyMapping[24];
        actColMappings[0] = PropertyMapping.getIDMapping("actId", AbstractActivity.PROP_ID_OBJECT, 1001);
        actColMappings[1] = PropertyMapping.getActivityAffectedStartMapping("affStart");
        actColMappings[2] = PropertyMapping.getActivityAffectedEndMapping("affEnd");
        actColMappings[3] = PropertyMapping.getDateRangeMapping("dateRng", AbstractActivity.BASE_DATE_RANGE);

        actColMappings[4] = PropertyMapping.getXMLDelegateMapping("recurRule", 10000, AbstractActivity.PROP_RECURRENCE);
        // Category ids are held twice: as a comma-separated cats column here, and as rows of the
        // resActCat link table below.
        actColMappings[5] = PropertyMapping.getStringArrayMapping("cats", AbstractActivity.PROP_CATEGORY_IDS, Integer.class, ',');
        actColMappings[6] = new SimplePropertyMapping("summ", AbstractActivity.PROP_SUMMARY, Types.VARCHAR, 10000, 1006);
        actColMappings[7] = new SimplePropertyMapping("dsc", AbstractActivity.PROP_DESCRIPTION, Types.VARCHAR, 10000, 1006);
        actColMappings[8] = new SimplePropertyMapping("loc", AbstractActivity.PROP_LOCATION, Types.VARCHAR, 10000, 1006);
        actColMappings[9] = new SimplePropertyMapping("bkId", BOOKING_NUMBER, Types.INTEGER, 10000, 1000);
        actColMappings[10] = PropertyMapping.getLastModifiedMapping("lstUpd", AbstractActivity.PROP_LAST_MODIFIED_MILLIS);
        actColMappings[11] = PropertyMapping.getStatusMapping("status");
        actColMappings[12] = PropertyMapping.getVersionMapping("ver");
        actColMappings[13] = new SimplePropertyMapping("shapeContext", AbstractActivity.PROP_PAINT_CONTEXT, Types.VARCHAR, 10000, 1006);
        actColMappings[14] = new SimplePropertyMapping("operId", OPERATION_ID, Types.VARCHAR, 10000, 1006);
        actColMappings[15] = new SimplePropertyMapping("operCat", OPERATION_CAT, Types.VARCHAR, 10000, 1006);
        actColMappings[16] = new SimplePropertyMapping("bkDsc", BOOKING_DESC, Types.VARCHAR, 10000, 1006);
        actColMappings[17] = new SimplePropertyMapping("comId", COMPANY_ID, Types.INTEGER, 10000, 1000);
        actColMappings[18] = new SimplePropertyMapping("brnId", BRANCH_ID, Types.INTEGER, 10000, 1000);
        actColMappings[19] = new SimplePropertyMapping("wshId", WORKSHOP_ID, Types.INTEGER, 10000, 1000);
        actColMappings[20] = new SimplePropertyMapping("modl", MODEL, Types.VARCHAR, 10000, 1006);
        actColMappings[21] = new SimplePropertyMapping("mak", MAKE, Types.VARCHAR, 10000, 1006);
        actColMappings[22] = new SimplePropertyMapping("cusTel", CUSTOMER_TEL, Types.VARCHAR, 10000, 1006);
        actColMappings[23] = new SimplePropertyMapping("courReg", COURTESY_CAR_REG, Types.VARCHAR, 10000, 1006);

        SimplePropertyMapping catManyMapping = new SimplePropertyMapping("catId", AbstractActivity.PROP_CATEGORY_IDS, Types.INTEGER, 10000, 1001);
        // Stores one resActCat row per category of an activity, each linking actId to catId.
        IDToManyPropertyMapping idToCatManyMapping = new IDToManyPropertyMapping("resActCat", "actId", catManyMapping);


        // Changed activity ids are tracked in resActUpd, keyed by autoId, so each poll reads only
        // the activities that changed.
        UpdateMapping actUpdateMapping = new UpdateMapping("resActUpd", "autoId", "actId");
        PropertyMappingList actMappingList = new PropertyMappingList("resAct", actColMappings, idToCatManyMapping, actUpdateMapping);



        DBDataProvider actRSProvider = new DBDataProvider(conProvider, actMappingList);

        // Uses the logging ActivitySynch subclass and fills the scheduler context, the same
        // context the courtesy car booking adds its activities to.
        return new ActivitySynch(actRSProvider, SCHEDULER_CXT);
    }

    public CategoryDataSynchronizer getCategorySynchronizer() {
        return categorySynchronizer;
    }

    public ActivityDataSynchronizer getActivitySynchronizer() {
        return activitySynchronizer;
    }

    @Override
    public Connection getDatabaseConnection() throws SQLException {
        return conProvider.borrowConnection();
    }

    @Override
    public void returnDatabaseConnection(Connection conn) {
        conProvider.returnConnection(conn);
        // After every return the pool is trimmed to at most 10 idle connections, which limits
        // growth after a burst of borrowing.
        conProvider.trimPooledConnections(10);
    }

    public static PooledConnectionProvider getConProvider() {
        return conProvider;
    }
}
