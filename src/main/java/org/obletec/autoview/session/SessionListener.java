/*
 * Keeps calendar categories in step with company, branch and workshop rows in the database for one
 * session. propertyChange routes each changed property to a handler. companyIdChange,
 * branchIdChange and workshopIdChange each read the selected rows and create a category for any
 * row whose category column is zero or less, writing the new id back. They also rename categories
 * for rows flagged upd and store the resulting ids on the Session found by sessionId.
 * activateSession instead removes categories for unavailable technicians and for rows flagged del,
 * then deletes those rows. The handlers share state only through that Session: branchIdChange
 * reads the company node set by companyIdChange, and workshopIdChange reads the company id, branch
 * id and branch node, so they must run in company, branch, workshop order.
 */
package org.obletec.autoview.session;

import com.miginfocom.calendar.category.Category;
import com.miginfocom.calendar.category.CategoryDepository;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

import org.obletec.availability.data.DataUtil;
import org.obletec.data.RemovedCategory;

public class SessionListener implements PropertyChangeListener {

    /**
     * Key for Session.getSession. The Session is looked up again at each use, so every handler
     * reads and writes whatever session this id maps to at that moment.
     */
    private int sessionId;


    public SessionListener(int sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only the four property names below are handled and any other name is ignored. The
        // event's old value is never read by any handler.
        String propertyName = evt.getPropertyName();

        if ( propertyName.equals("companyId")) {
            companyIdChange(evt);
        } else if ( propertyName.equals( "branchId" ) ) {
            branchIdChange(evt);
        } else if ( propertyName.equals( "workshopId" )) {
            workshopIdChange(evt);
        } else if ( propertyName.equals( "active")    ) {
            // The event's values are not inspected for this property, so any change to active, in
            // either direction, runs the full deletion sweep.
            activateSession(evt);

        }
    }

    /**
     * The company id has changed, so we must synchronize the virtual categories.
     * @param evt
     */
    public void companyIdChange(PropertyChangeEvent evt) {
        // Both start as null so the finally block can tell whether the connection and statement
        // were obtained before a failure.
        Connection conn = null;
        Statement stmt = null;
        try {
            conn = Session.getConnMan( ).getDatabaseConnection( );
            // The new value must be an Integer. A null or another type fails in the cast or
            // unboxing, and the general Exception handler logs it and returns.
            int companyId = ( Integer ) evt.getNewValue( );
            int catId = 0;
            // The id is an int turned into text with Integer.toString, so the concatenated SQL
            // holds only digits and an optional minus sign.
            String query = "select * from resComp where comId = " + Integer.toString( companyId );
            // A scrollable, updatable result set is needed because the loop writes new category
            // ids and cleared flags back through updateInt, updateBoolean and updateRow on the
            // current row.
            stmt = conn.createStatement( ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE );
            Logger.getLogger( "Systems Design" ).finest( query );
            ResultSet rslt = stmt.executeQuery( query );
            while ( rslt.next( ) ) {
                // A comCat of zero or less marks a company with no category yet. For example, with
                // comCat 0 and getNextCategoryId returning 57, a category named after comNam is
                // registered and 57 is stored in comCat, so a later call finds 57 and skips this
                // block.
                if ( rslt.getInt( "comCat" ) <= 0 ) {
                    catId = DataUtil.getNextCategoryId( );
                    Category cat = new Category( catId, rslt.getString( "comNam" ), 1 );
                    CategoryDepository.addBrokedCategory( cat, this, 3 );
                    rslt.updateInt( "comCat", catId );
                    rslt.updateRow( );

                }
                // For a row flagged upd, the existing category is renamed to the current comNam
                // and both upd and del are cleared. A row flagged this way therefore no longer
                // matches the del = 1 sweep in activateSession.
                if ( rslt.getBoolean( "upd" ) ) {
                    Category cat = CategoryDepository.getCategory( rslt.getInt( "comCat" ) );
                    cat.setName( rslt.getString( "comNam" ) );
                    rslt.updateBoolean( "upd", false );
                    rslt.updateBoolean( "del", false );
                    rslt.updateRow( );
                }
                // The company node is set for each matching row. If several rows match, the last
                // one wins, and if none match, the session's node is left unchanged.
                Session.getSession( sessionId ).setCompanyNode( rslt.getInt( "comCat" ) );
            }
            // Closing here and again in finally does no harm, because under JDBC closing an
            // already closed Statement has no effect.
            stmt.close( );

        } catch ( SQLException ex ) {
            // Failures are printed and logged, and the method returns without rethrowing, so the
            // caller sees no error. Rows already written through updateRow are not undone here.
            ex.printStackTrace( );
            Logger.getLogger( "Systems Design" ).severe( ex.getMessage( ) );
            return;
        } catch ( PropertyVetoException ex ) {
            // This exception type is only printed, not sent to the log.
            ex.printStackTrace( );
            return;
        } catch ( Exception ex ) {
            ex.printStackTrace( );
            Logger.getLogger( "Systems Design" ).severe( ex.getMessage( ) );
            return;
        } finally {
            // Runs on success and after each early return from the catch blocks, closing the
            // statement and handing the connection back to the connection manager. conn stays null
            // if getDatabaseConnection itself failed, and then nothing is returned.
            closeStatements( stmt );
            if ( conn != null ) {
                Session.getConnMan( ).returnDatabaseConnection( conn );
            }
        }
    }

    /**
     * The branch id has changed, so we must synchronize the virtual categories.
     * @param evt
     */
    public void branchIdChange(PropertyChangeEvent evt) {
        Connection conn = null;
        Statement stmt1 = null;
        try {
            conn = Session.getConnMan( ).getDatabaseConnection( );
            int catId = 0;
            // The company id comes from the session rather than the event, so a company must
            // already be selected. The branch is matched only within that company.
            int companyId = Session.getSession( sessionId ).getCompanyId( );
            int branchId = ( Integer ) evt.getNewValue( );
            String query1 = "select * from resBrn where comId = " + Integer.toString( companyId ) +
                            " and brnId = " + Integer.toString( branchId );
            stmt1 = conn.createStatement( ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE );
            Logger.getLogger( "Systems Design" ).finest( query1 );
            ResultSet rslt1 = stmt1.executeQuery( query1 );
            while ( rslt1.next( ) ) {
                if ( rslt1.getInt( "brnCat" ) <= 0 ) {
                    catId = DataUtil.getNextCategoryId( );
                    // The new branch category is built with the session's company node as its
                    // third argument, which companyIdChange must have set beforehand.
                    Category cat = new Category( catId, rslt1.getString( "brnNam" ), Session.getSession( sessionId ).getCompanyNode( ) );
                    CategoryDepository.addBrokedCategory( cat, this, 3 );
                    rslt1.updateInt( "brnCat", catId );
                    rslt1.updateRow( );
                }
                // The branch node is stored before the advisor block because the Service Advisors
                // category below is created with getBranchNode.
                Session.getSession( sessionId ).setBranchNode( rslt1.getInt( "brnCat" ) );

                // Each branch row carries one fixed Service Advisors category whose id lives in
                // advCat. As with brnCat, zero or less means it has not been created yet.
                if ( rslt1.getInt( "advCat" ) <= 0 ) {
                    catId = DataUtil.getNextCategoryId( );
                    Category cat = new Category( catId, "Service Advisors", Session.getSession( sessionId ).getBranchNode( ) );
                    CategoryDepository.addBrokedCategory( cat, this, 3 );
                    rslt1.updateInt( "advCat", catId );
                    rslt1.updateRow( );
                }
                Session.getSession( sessionId ).setServiceAdvisorNode( rslt1.getInt( "advCat" ) );
                // Only the branch's own category is renamed. The Service Advisors name is fixed
                // text and is never refreshed from the row.
                if ( rslt1.getBoolean( "upd" ) ) {
                    Category cat = CategoryDepository.getCategory( rslt1.getInt( "brnCat" ) );
                    cat.setName( rslt1.getString( "brnNam" ) );
                    rslt1.updateBoolean( "upd", false );
                    rslt1.updateBoolean( "del", false );
                    rslt1.updateRow( );
                }

            }
            stmt1.close( );

        } catch ( SQLException ex ) {
            ex.printStackTrace( );
            Logger.getLogger( "Systems Design" ).severe( ex.getMessage( ) );
            return;
        } catch ( PropertyVetoException ex ) {
            ex.printStackTrace( );
            return;
        } catch ( Exception ex ) {
            ex.printStackTrace( );
            Logger.getLogger( "Systems Design" ).severe( ex.getMessage( ) );
            return;
        } finally {
            closeStatements( stmt1 );
            if ( conn != null ) {
                Session.getConnMan( ).returnDatabaseConnection( conn );
            }
        }
    }

    /**
     * The workshop id has changed, so we must synchronize the virtual categories.
     *
     * @param evt
     */
    public void workshopIdChange(PropertyChangeEvent evt) {
        Connection conn = null;
        Statement stmt1 = null, stmt2 = null, stmt3 = null, stmt4 = null;
        try {
            conn = Session.getConnMan( ).getDatabaseConnection( );
            int catId = 0;
            // Company and branch ids come from the session and only the workshop id comes from the
            // event, so the workshop is matched within the currently selected branch.
            int companyId = Session.getSession( sessionId ).getCompanyId( );
            int branchId = Session.getSession( sessionId ).getBranchId( );
            int workshopId = ( Integer ) evt.getNewValue( );
            String query1 = "select * from resWsh where comId = " + Integer.toString( companyId ) +
                            " and brnId = " + Integer.toString( branchId ) +
                            " and wshId = " + Integer.toString( workshopId );
            stmt1 = conn.createStatement( ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE );
            Logger.getLogger( "Systems Design" ).finest( query1 );
            ResultSet rslt1 = stmt1.executeQuery( query1 );
            while ( rslt1.next( ) ) {
                if ( rslt1.getInt( "wshCat" ) <= 0 ) {
                    catId = DataUtil.getNextCategoryId( );
                    // The workshop category is built with the branch node set earlier by
                    // branchIdChange.
                    Category cat = new Category( catId, rslt1.getString( "wshNam" ), Session.getSession( sessionId ).getBranchNode( ) );
                    CategoryDepository.addBrokedCategory( cat, this, 3 );
                    rslt1.updateInt( "wshCat", catId );
                    rslt1.updateRow( );
                }
                // The workshop node must be stored before the Technicians, Courtesy Cars and
                // Operations blocks, since each of those categories is built with getWorkshopNode.
                Session.getSession( sessionId ).setWorkshopNode( rslt1.getInt( "wshCat" ) );
                if ( rslt1.getInt( "tecCat" ) <= 0 ) {
                    catId = DataUtil.getNextCategoryId( );
                    Category cat = new Category( catId, "Technicians", Session.getSession( sessionId ).getWorkshopNode( ) );
                    CategoryDepository.addBrokedCategory( cat, this, 3 );
                    rslt1.updateInt( "tecCat", catId );
                    rslt1.updateRow( );
                }
                // The three group nodes are stored on the session before the inner queries run,
                // because each technician, courtesy car and operation category is built with its
                // matching group node.
                Session.getSession( sessionId ).setTechnicianNode( rslt1.getInt( "tecCat" ) );
                if ( rslt1.getBoolean( "upd" ) ) {
                    Category cat = CategoryDepository.getCategory( rslt1.getInt( "wshCat" ) );
                    cat.setName( rslt1.getString( "wshNam" ) );
                    rslt1.updateBoolean( "upd", false );
                    rslt1.updateBoolean( "del", false );
                    rslt1.updateRow( );
                }
                if ( rslt1.getInt( "ccCat" )  <= 0 ) {
                    catId = DataUtil.getNextCategoryId( );
                    Category cat = new Category( catId, "Courtesy Cars", Session.getSession( sessionId ).getWorkshopNode( ) );
                    CategoryDepository.addBrokedCategory( cat, this, 3 );
                    rslt1.updateInt( "ccCat", catId );
                    rslt1.updateRow( );
                }
                Session.getSession( sessionId ).setCourtesyCarNode( rslt1.getInt( "ccCat" ) );
                if ( rslt1.getInt( "operCat") <= 0 ) {
                    catId = DataUtil.getNextCategoryId( );
                    Category cat = new Category( catId, "Operations", Session.getSession( sessionId ).getWorkshopNode( ) );
                    CategoryDepository.addBrokedCategory( cat, this, 3 );
                    rslt1.updateInt( "operCat", catId );
                    rslt1.updateRow( );
                }
                Session.getSession( sessionId ).setOperationNode( rslt1.getInt( "operCat" ) );
                // Runs once per matching workshop row, inside the outer loop. Only technicians
                // with avail = 1 get categories here; unavailable ones are handled by
                // activateSession.
                String query2 = "select * from resTec where comId = " + Integer.toString( companyId ) +
                                " and brnId = " + Integer.toString( branchId ) +
                                " and wshId = " + Integer.toString( workshopId ) +
                                " and avail = 1";
                stmt2 = conn.createStatement( ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE );
                Logger.getLogger( "Systems Design" ).finest( query2 );
                ResultSet rslt2 = stmt2.executeQuery( query2 );
                while ( rslt2.next( ) ) {
                    // Same pattern as the outer row: a tecCat of zero or less gets a new category
                    // named tecNam under the Technicians node, and the new id is written back.
                    if ( rslt2.getInt( "tecCat" ) <= 0 ) {
                        catId = DataUtil.getNextCategoryId( );
                        Category cat = new Category( catId, rslt2.getString( "tecNam" ), Session.getSession( sessionId ).getTechnicianNode( ) );
                        CategoryDepository.addBrokedCategory( cat, this, 3 );
                        rslt2.updateInt( "tecCat", catId );
                        rslt2.updateRow( );
                    }
                    if ( rslt2.getBoolean( "upd" ) ) {
                        Category cat = CategoryDepository.getCategory( rslt2.getInt( "tecCat" ) );
                        cat.setName( rslt2.getString( "tecNam" ) );
                        rslt2.updateBoolean( "upd", false );
                        rslt2.updateBoolean( "del", false );
                        rslt2.updateRow( );
                    }
                }
                // Each inner statement is closed before the next is created, because the variable
                // is reassigned on the next outer pass and the finally block only sees the last
                // one.
                stmt2.close( );
                String query3 = "select * from resCourCar where comId = " + Integer.toString( companyId ) +
                                " and brnId = " + Integer.toString( branchId ) +
                                " and wshId = " + Integer.toString( workshopId );
                stmt3 = conn.createStatement( ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE );
                Logger.getLogger( "Systems Design" ).finest( query3 );
                ResultSet rslt3 = stmt3.executeQuery( query3 );
                while ( rslt3.next( ) ) {
                    if ( rslt3.getInt( "courCarCat" ) <= 0 ) {
                        catId = DataUtil.getNextCategoryId( );
                        // Courtesy car categories are named after the regId column. A row flagged
                        // upd is renamed to its current regId.
                        Category cat = new Category( catId, rslt3.getString( "regId" ), Session.getSession( sessionId ).getCourtesyCarNode( ) );
                        CategoryDepository.addBrokedCategory( cat, this, 3 );
                        rslt3.updateInt( "courCarCat", catId );
                        rslt3.updateRow( );
                    }
                    if  ( rslt3.getBoolean( "upd") ) {
                        Category cat = CategoryDepository.getCategory( rslt3.getInt( "courCarCat") );
                        cat.setName( rslt3.getString( "regId" ) );
                        rslt3.updateBoolean( "upd", false );
                        rslt3.updateBoolean( "del", false );
                        rslt3.updateRow( );
                    }
                }
                stmt3.close( );

                String query4 = "select * from resOper where comId = " + Integer.toString( companyId ) +
                                " and brnId = " + Integer.toString( branchId ) +
                                " and wshId = " + Integer.toString( workshopId );
                stmt4 = conn.createStatement( ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE );
                ResultSet rslt4 = stmt4.executeQuery( query4 );
                while ( rslt4.next( ) ) {
                    // Operation categories take their name from operDsc and sit under the
                    // Operations node stored above.
                    if ( rslt4.getInt( "operCat" ) <= 0 ) {
                        catId = DataUtil.getNextCategoryId( );
                        Category cat = new Category( catId, rslt4.getString( "operDsc" ), Session.getSession( sessionId ).getOperationNode( ) );
                        CategoryDepository.addBrokedCategory( cat, this, 3 );
                        rslt4.updateInt( "operCat", catId );
                        rslt4.updateRow( );
                    }
                    if ( rslt4.getBoolean( "upd" ) ) {
                        Category cat = CategoryDepository.getCategory( rslt4.getInt( "operCat" ) );
                        cat.setName( rslt4.getString( "operDsc") );
                        rslt4.updateBoolean( "upd", false );
                        rslt4.updateBoolean( "del", false );
                        rslt4.updateRow( );
                    }
                }
                stmt4.close( );
            }
            // stmt1 is closed only after the outer loop, since rslt1 must stay open while the
            // inner statements run on the same connection.
            stmt1.close( );

        } catch ( SQLException ex ) {
            ex.printStackTrace( );
            Logger.getLogger( "Systems Design" ).severe( ex.getMessage( ) );
            return;
        } catch ( PropertyVetoException ex ) {
            ex.printStackTrace( );
            return;
        } catch ( Exception ex ) {
            ex.printStackTrace( );
            Logger.getLogger( "Systems Design" ).severe( ex.getMessage( ) );
            return;
        } finally {
            // Closes whichever of the four statements were created. Inner statements from earlier
            // outer passes were already closed inside the loop.
            closeStatements( stmt1, stmt2, stmt3, stmt4 );
            if ( conn != null ) {
                Session.getConnMan( ).returnDatabaseConnection( conn );
            }
        }
    }

    /**
     * The activity level of the session has changed, so we need to synchronize the deleted items with the virtual
     * categories.
     *
     * @param evt
     */
    public void activateSession(PropertyChangeEvent evt) {
        Connection conn = null;
        Statement stmt1 = null, stmt2 = null, stmt3 = null, stmt7 = null, stmt4 = null, stmt5 = null, stmt6 = null;
        try {
            conn = Session.getConnMan( ).getDatabaseConnection( );

            // Unavailable technicians that still hold a category have it removed and tecCat reset
            // to 0, but their rows are kept. If avail returns to 1, the next workshopIdChange sees
            // tecCat 0 and creates a fresh category.
            String query1 = "select * from resTec where avail = 0 and tecCat > 0";
            stmt1 = conn.createStatement( ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE );
            Logger.getLogger( "Systems Design" ).finest( query1 );
            ResultSet rslt1 = stmt1.executeQuery( query1 );
            while ( rslt1.next( ) ) {
                RemovedCategory rmc = new RemovedCategory( );
                rmc.setBranchId( rslt1.getInt( "brnId" ) );
                rmc.setCompanyId( rslt1.getInt( "comId" ) );
                rmc.setCourtesyCar( false );
                rmc.setCategoryId( rslt1.getInt( "tecCat" ) );
                CategoryDepository.removeBrokedCategoryById( rslt1.getInt( "tecCat" ), this, 4 );
                rslt1.updateInt( "tecCat", 0 );
                rslt1.updateRow( );
            }
            stmt1.close( );

            // None of these sweep queries filter by company, so rows flagged del = 1 anywhere are
            // handled, not only the session's. Courtesy cars, advisors and operations are swept
            // before the workshops, branches and companies they were created under. Rows whose del
            // flag a sync handler cleared are not picked up.
            String query2 = "select * from resCourCar where del = 1";
            stmt2 = conn.createStatement( ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE );
            Logger.getLogger( "Systems Design" ).finest( query2 );
            ResultSet rslt2 = stmt2.executeQuery( query2 );
            while ( rslt2.next( ) ) {
                RemovedCategory rmc = new RemovedCategory( );
                rmc.setBranchId( rslt2.getInt( "brnId" ) );
                rmc.setCompanyId( rslt2.getInt( "comId" ) );
                rmc.setCourtesyCar( true );
                rmc.setCategoryId( rslt2.getInt( "courCarCat" ) );
                CategoryDepository.removeBrokedCategoryById( rslt2.getInt( "courCarCat" ), this, 4 );
            }
            // Running another SQL command on stmt2 closes rslt2 under JDBC, so the delete must
            // come after the loop has read every flagged row.
            stmt2.execute( "delete from resCourCar where del = 1" );
            stmt2.close( );

            String query3 = "select * from resAdv where del = 1";
            stmt3 = conn.createStatement( ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE );
            Logger.getLogger( "Systems Design" ).finest( query3 );
            ResultSet rslt3 = stmt3.executeQuery( query3 );
            while ( rslt3.next( ) ) {
                // Only the category is removed here; the rows themselves go in the single delete
                // that follows.
                CategoryDepository.removeBrokedCategoryById( rslt3.getInt( "advCat" ), this, 4 );
            }
            stmt3.execute( "delete from resAdv where del = 1" );
            stmt3.close( );

            String query7 = "select * from resOper where del = 1";
            stmt7 = conn.createStatement( ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE );
            ResultSet rslt7 = stmt7.executeQuery( query7 );
            while ( rslt7.next( ) ) {
                CategoryDepository.removeBrokedCategoryById( rslt7.getInt("operCat"), this, 4 );
            }
            stmt7.execute( "delete from resOper where del = 1" );
            stmt7.close( );

            String query4 = "select * from resWsh where del = 1";
            stmt4 = conn.createStatement( ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE );
            Logger.getLogger( "Systems Design" ).finest( query4 );
            ResultSet rslt4 = stmt4.executeQuery( query4 );
            while ( rslt4.next( ) ) {
                CategoryDepository.removeBrokedCategoryById( rslt4.getInt( "wshCat" ), this, 4 );
            }
            // Workshops are deleted only after their courtesy cars and operations, and the
            // unavailable technicians' categories, have been handled above.
            stmt4.execute( "delete from resWsh where del = 1" );
            stmt4.close( );

            String query5 = "select * from resBrn where del = 1";
            stmt5 = conn.createStatement( ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE );
            Logger.getLogger( "Systems Design" ).finest( query5 );
            ResultSet rslt5 = stmt5.executeQuery( query5 );
            while ( rslt5.next( ) ) {
                CategoryDepository.removeBrokedCategoryById( rslt5.getInt( "brnCat" ), this, 4 );
            }
            stmt5.execute( "delete from resBrn where del = 1" );
            stmt5.close( );

            String query6 = "select * from resComp where del = 1";
            stmt6 = conn.createStatement( ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE );
            Logger.getLogger( "Systems Design" ).finest( query6 );
            ResultSet rslt6 = stmt6.executeQuery( query6 );
            while ( rslt6.next( ) ) {
                CategoryDepository.removeBrokedCategoryById( rslt6.getInt( "comCat" ), this, 4 );
            }
            // Companies go last, after every flagged branch and workshop has already lost its
            // category.
            stmt6.execute( "delete from resComp where del = 1" );
            stmt6.close( );

        } catch ( SQLException ex ) {
            // A SQLException here is only printed, not logged. Sweep steps already completed,
            // including their deletes, are not rolled back by this method.
            ex.printStackTrace( );
            return;
        } catch ( Exception ex ) {
            ex.printStackTrace( );
            Logger.getLogger( "Systems Design" ).severe( ex.getMessage( ) );
            return;
        } finally {
            // Closes each of the seven statements that was created, whatever step failed, then
            // returns the connection if one was obtained.
            closeStatements( stmt1, stmt2, stmt3, stmt7, stmt4, stmt5, stmt6 );
            if ( conn != null ) {
                Session.getConnMan( ).returnDatabaseConnection( conn );
            }
        }

    }

    /**
     * Closes each statement that was opened. A null one was never opened.
     */
    private void closeStatements( Statement... statements ) {
        // A failing close is logged and the loop moves on, so one bad statement does not stop the
        // rest from being closed.
        for ( Statement stmt : statements ) {
            if ( stmt != null ) {
                try {
                    stmt.close( );
                } catch ( SQLException ex ) {
                    Logger.getLogger( "Systems Design" ).severe( ex.getMessage( ) );
                }
            }
        }
    }

}
