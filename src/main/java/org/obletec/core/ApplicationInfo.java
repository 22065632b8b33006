package org.obletec.core;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;

/**
 * Single shared holder of the user and connection settings. Most setters ask vetoable listeners
 * first, then notify property listeners.
 */
public class ApplicationInfo {

	private static ApplicationInfo instance = null;
	
	private ApplicationInfo() {
		
	}
	
    /**
     * The private constructor makes this the only way to get an instance. It is created on the
     * first call and the same one is returned afterwards.
     */
    public static ApplicationInfo getInstance() {
        if (instance == null) {
            instance = new ApplicationInfo();
        }
        return instance;
    }

    /**
     * Listeners added here are told of changes made through every setter except setVersion and
     * setLogActivity.
     */
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private VetoableChangeSupport vetoableChangeSupport = new VetoableChangeSupport(this);
    private String userLogon;
    private int port;
    private String userPassword;
    private String databaseName;
    private String serverIpAddress;
    /**
     * version and logActivity are public fields whose setters fire no events. Changes to them are
     * never vetoed or announced, even when written directly.
     */
    public String version = "1.2.21";
    public boolean logActivity;

    public void addPropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.removePropertyChangeListener(l);
    }

    public void addVetoableChangeListener(VetoableChangeListener l) {
        vetoableChangeSupport.addVetoableChangeListener(l);
    }

    public void removeVetoableChangeListener(VetoableChangeListener l) {
        vetoableChangeSupport.removeVetoableChangeListener(l);
    }

    /**
     * Get the value of localIpAddress
     *
     * @return the value of localIpAddress
     */
    public String getLocalIpAddress() {
        return localIpAddress;
    }
    /**
     * Starts as null, like the other String settings, until a setter is called.
     */
    private String localIpAddress;

    /**
     * Set the value of localIpAddress
     *
     * @param newLocalIpAddress new value of localIpAddress
     */
    public void setLocalIpAddress(String newLocalIpAddress) throws PropertyVetoException {
        String oldLocalIpAddress = localIpAddress;
        // The veto check runs before the assignment. If a listener throws PropertyVetoException,
        // the old value stays and no change event is fired.
        vetoableChangeSupport.fireVetoableChange("localIpAddress", oldLocalIpAddress, newLocalIpAddress);
        localIpAddress = newLocalIpAddress;
        // PropertyChangeSupport fires nothing when the old and new values are equal and non-null,
        // so setting the same value again is silent.
        propertyChangeSupport.firePropertyChange("localIpAddress", oldLocalIpAddress, newLocalIpAddress);
    }

    /**
     * Get the value of userLogon
     *
     * @return the value of userLogon
     */
    public String getUserLogon() {
        return userLogon;
    }

    /**
     * Set the value of userLogon
     *
     * @param newUserLogon new value of userLogon
     */
    public void setUserLogon(String newUserLogon) throws PropertyVetoException {
        String oldUserLogon = userLogon;
        vetoableChangeSupport.fireVetoableChange("userLogon", oldUserLogon, newUserLogon);
        userLogon = newUserLogon;
        propertyChangeSupport.firePropertyChange("userLogon", oldUserLogon, newUserLogon);
    }

    /**
     * Get the value of port
     *
     * @return the value of port
     */
    public int getPort() {
        return port;
    }

    /**
     * Set the value of port
     *
     * @param newPort new value of port
     */
    public void setPort(int newPort) throws PropertyVetoException {
        int oldPort = port;
        // Boxed because the event API takes Objects. port is 0 until it is first set.
        vetoableChangeSupport.fireVetoableChange("port", Integer.valueOf(oldPort), Integer.valueOf(newPort));
        port = newPort;
        propertyChangeSupport.firePropertyChange("port", Integer.valueOf(oldPort), Integer.valueOf(newPort));
    }

    /**
     * Get the value of userPassword
     *
     * @return the value of userPassword
     */
    public String getUserPassword() {
        return userPassword;
    }

    /**
     * Set the value of userPassword
     *
     * @param newUserPassword new value of userPassword
     */
    public void setUserPassword(String newUserPassword) throws PropertyVetoException {
        String oldUserPassword = userPassword;
        vetoableChangeSupport.fireVetoableChange("userPassword", oldUserPassword, newUserPassword);
        userPassword = newUserPassword;
        propertyChangeSupport.firePropertyChange("userPassword", oldUserPassword, newUserPassword);
    }

    /**
     * Get the value of databaseName
     *
     * @return the value of databaseName
     */
    public String getDatabaseName() {
        return databaseName;
    }

    /**
     * Set the value of databaseName
     *
     * @param newDatabaseName new value of databaseName
     */
    public void setDatabaseName(String newDatabaseName) throws PropertyVetoException {
        String oldDatabaseName = databaseName;
        vetoableChangeSupport.fireVetoableChange("databaseName", oldDatabaseName, newDatabaseName);
        databaseName = newDatabaseName;
        propertyChangeSupport.firePropertyChange("databaseName", oldDatabaseName, newDatabaseName);
    }

    /**
     * Get the value of serverIpAddress
     *
     * @return the value of serverIpAddress
     */
    public String getServerIpAddress() {
        return serverIpAddress;
    }

    /**
     * Set the value of serverIpAddress
     *
     * @param newServerIpAddress new value of serverIpAddress
     */
    public void setServerIpAddress(String newServerIpAddress) throws PropertyVetoException {
        String oldServerIpAddress = serverIpAddress;
        vetoableChangeSupport.fireVetoableChange("serverIpAddress", oldServerIpAddress, newServerIpAddress);
        serverIpAddress = newServerIpAddress;
        propertyChangeSupport.firePropertyChange("serverIpAddress", oldServerIpAddress, newServerIpAddress);
    }

    /**
     * Get the value of version
     *
     * @return the value of version
     */
    public String getVersion() {
        return version;
    }

    /**
     * Set the value of version
     *
     * @param newVersion new value of version
     */
    public void setVersion(String newVersion) {
        version = newVersion;
    }

    /**
     * Set the value of logActivity
     *
     * @param newLogActivity new value of logActivity
     */
    public void setLogActivity(boolean newLogActivity) {
        logActivity = newLogActivity;
    }

    /**
     * Get the value of logActivity
     *
     * @return the value of logActivity
     */
    public boolean isLogActivity() {
        return logActivity;
    }
}
