/*
 * Holds the process-wide state for the availability client: one lazily created instance keeps the
 * socket server and the event listener registered on it. Once setSocketServer has stored and
 * started the server, addLoginValidator attaches a handler that decodes login, company change,
 * workshop change and logout requests and updates the matching Session. For the first three
 * request types it also sends an acknowledgement back to the caller. doLogOut deletes the client's
 * row from sysSocCom and closes the server.
 */
package org.obletec.availability;

import java.beans.PropertyVetoException;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Logger;

import org.obletec.autoview.session.Session;
import org.obletec.core.ApplicationInfo;
import org.obletec.core.LoginDialog;
import org.obletec.data.ClientLogin;
import org.obletec.sockets.SocketEvent;
import org.obletec.sockets.SocketEventListener;
import org.obletec.sockets.SocketServer;

public class SdAvailability {
	/**
	 * Null until setSocketServer is called; setSocketEventListener, addLoginValidator and doLogOut
	 * all dereference it.
	 */
	private SocketServer socketServer;
    private SocketEventListener socketEventListener;
    
    private static SdAvailability instance = null;
    
    private SdAvailability(){
    	
    }
    
    private SocketEventListener getSocketEventListener(){
    	return socketEventListener;
    }
    
    public SocketServer getSocketServer(){
    	return socketServer;
    }
    
    /**
     * Requires setSocketServer to have run first; the listener is both stored here and added to
     * the server.
     */
    public void setSocketEventListener(SocketEventListener socketEventListener){
    	this.socketEventListener = socketEventListener;
    	socketServer.addSocketEventListener(socketEventListener);
    }
    
    /**
     * The exception handler is attached before the server starts, so it is already in place for
     * any failure once the server runs.
     */
    public void setSocketServer(SocketServer socketServer){
    	this.socketServer = socketServer;
    	socketServer.addSocketExceptionListener(new AvailabilitySocketExceptionHandler());
    	socketServer.start();
    	
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static SdAvailability getInstance(){
        if (instance == null){
            instance = new SdAvailability();
        }
        return instance;
    }
    
    /**
     * Show the client login dialog
     */
    public void doClientLogin(){
        // The ClientLogin and the dialog are local, so once setVisible returns nothing here keeps
        // a reference to them.
        ClientLogin cl = new ClientLogin();
        LoginDialog ld = new LoginDialog(null, true, cl);
        ld.setVisible(true);
        ld = null;
        cl = null;
    }
    
    public void doLogOut(){
    	Connection conn = null;
    	PreparedStatement stmt = null;
        try {
            // The row is matched on local IP, user logon and port. If a login request carried a
            // fifth session field, addLoginValidator replaced the local IP with it, and that value
            // is the one used here.
            String sql = "DELETE FROM sysSocCom where ipAddId = ? AND usrId = ? AND port = ?";
            conn = Session.getConnMan().getDatabaseConnection();
            
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, ApplicationInfo.getInstance().getLocalIpAddress());
            stmt.setString(2, ApplicationInfo.getInstance().getUserLogon());
            stmt.setInt(3, ApplicationInfo.getInstance().getPort());

            stmt.execute();

            stmt.close();
        	
        } catch (SQLException ex){
            ex.printStackTrace();
        } finally {
            if (stmt != null){
            	try {
            		stmt.close();
            	} catch (SQLException ex){
            		ex.printStackTrace();
            	}
            }
            // The connection is handed back to the connection manager, not closed, whether or not
            // the delete succeeded.
            if (conn != null){
            	Session.getConnMan().returnDatabaseConnection(conn);
            }
        }
        
        // Close the socket server
        socketServer.closeSocket();
    }
    
    public void addLoginValidator(){
    	this.getSocketServer().addSocketEventListener(new SocketEventListener(){
	    
            @Override
			public void socketEventOccured(SocketEvent evt) {
        		String requestId = evt.getRequestId();
                try {
                    // The request id holds the message type as a decimal number. A non-numeric id
                    // throws NumberFormatException, which the outer handler catches and logs, and
                    // ids that match no case are ignored.
                    final int messageType = Integer.parseInt(requestId);

                    switch (messageType) {
                        case SocketEvent.USER_LOGIN:            // Authenticate User
                        case SocketEvent.USER_CHANGE_COMPANY:
                        case SocketEvent.USER_CHANGE_WORKSHOP:
                            
                        	// The first parameter is the return port and the second is a
                        	// comma-separated session string: company, branch, workshop, session
                        	// id and, optionally, an IP address. For example, parameters "5001"
                        	// and "3,1,2,17" set session 17 to company 3, branch 1 and workshop 2,
                        	// activate it and send a reply to port 5001.
                        	if (evt.getRequestParams().size() == 2) {            	
                        		
                        		String returnPort = evt.getRequestParams().get(0);
                                String[] sessionParams = evt.getRequestParams().get(1).split(",");
                                
                                // A session string with fewer than four fields is dropped without
                                // a log entry.
                                if (sessionParams.length >= 4) {
                                	Socket s = null;
                                	
                                	try {
                                		int companyId = Integer.parseInt(sessionParams[0]);
                                		int branchId = Integer.parseInt(sessionParams[1]);
                                		int workshopId = Integer.parseInt(sessionParams[2]);
                                		int sessionId = Integer.parseInt(sessionParams[3]);
                                		
                                		// Take the ip address passed in the request, if any
                                		if (sessionParams.length >= 5){
                                			ApplicationInfo.getInstance().setLocalIpAddress(sessionParams[4]);
                                		}
                                		
                                		Session.getSession(sessionId).setCompanyId(companyId);
                                		Session.getSession(sessionId).setBranchId(branchId);
                                		Session.getSession(sessionId).setWorkshopId(workshopId);
                                		Session.getSession(sessionId).setActive(true);
                                		// A PropertyVetoException from any of these Session calls
                                		// jumps to the catch below and skips the remaining updates
                                		// and the reply.
                                		Session.getSession(sessionId).callback(); // Tell login dialog we are ready
                                		
                                		// A return port of zero or below means no reply is sent.
                                		// Otherwise the code connects back to the sender's address
                                		// on that port and writes OK followed by a NUL character.
                                		if (Integer.parseInt(returnPort) > 0) {
                                			s = new Socket(evt.getIpAddress(), Integer.parseInt(returnPort));
                                            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(s.getOutputStream()));
                                            out.write("OK\0");
                                            out.flush();
                                            out.close();
                                        }
                                		
                                	} catch (IOException ex){
                                		ex.printStackTrace();
                                		Logger.getLogger("Systems Design").severe("Socket Error" + ex.getMessage());
                                	} catch (NumberFormatException ex){
                                		ex.printStackTrace();
                                		Logger.getLogger("Systems Design").severe("Invalid Number Format " + returnPort);
                                	} catch (PropertyVetoException ex) {
                                		ex.printStackTrace();
                                	} finally {
                                		// The socket is closed even if the write failed, and an
                                		// error while closing is ignored.
                                		if (s != null){
                                			try {
                                				s.close();
                                			} catch (IOException ex){
                                				
                                			}
                                		}
                                	}	
                                }
                                
                            } else {
                            	Logger.getLogger("Systems Design").severe("Invalid Resquest" + requestId);
                            }
                            break;
                        case SocketEvent.USER_LOGOUT: // Deauthenticate User
                        	// Only the first parameter is read; it must hold exactly four
                        	// comma-separated fields, and only the fourth, the session id, is
                        	// used, so "3,1,2,17" closes session 17. An empty parameter list
                        	// throws IndexOutOfBoundsException, which the outer handler catches.
                        	String[] sessionParams = evt.getRequestParams().get(0).split(",");

                            if (sessionParams.length == 4) {
                            	try {
                            		int sessionId = Integer.parseInt(sessionParams[3]);
                            		Session.getSession(sessionId).closeSession();
                            	} catch (NumberFormatException ex){
                            		ex.printStackTrace();
                            		Logger.getLogger("Systems Design").severe("Invalid Session Id");
                            	}
                            } else {
                            	Logger.getLogger("Systems Design").severe("Invalid Resquest" + requestId);
                            }
                            break;
                    }
                } catch (NumberFormatException ex) {
                	ex.printStackTrace();
                	Logger.getLogger("Systems Design").severe("Invalid socket request " + evt.getRequestId());
                } catch (IndexOutOfBoundsException ex) {
                	ex.printStackTrace();
                	Logger.getLogger("Systems Design").severe("Invalid socket request " + evt.getRequestId());
                }
            }
        });
    }
}
