/*
 * Holds one messenger client's name, address, port, login time and version as mutable fields.
 * equals and hashCode use only name, address and port, so two entries for the same client match
 * even when login time or version differ, which lets the object serve as a list or map key.
 */
package org.obletec.sdtalk.data;

import java.net.InetAddress;
import java.util.Calendar;

/**
 * A messenger client as listed in sysSocCom. Two users are equal when name, address and port
 * match, so an incoming message finds the conversation window opened from the list.
 */
public class TalkUser {

    private String userName;
    private InetAddress ipAddress;
    private int port;
    private Calendar loginTime;
    private String version;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public InetAddress getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(InetAddress ipAddress) {
        this.ipAddress = ipAddress;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public Calendar getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(Calendar loginTime) {
        this.loginTime = loginTime;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final TalkUser other = (TalkUser) obj;
        // Null-safe: two null names match, a null and a non-null name never do; the address check
        // below works the same way.
        if (this.userName != other.userName && (this.userName == null || !this.userName.equals(other.userName))) {
            return false;
        }
        if (this.ipAddress != other.ipAddress && (this.ipAddress == null || !this.ipAddress.equals(other.ipAddress))) {
            return false;
        }
        if (this.port != other.port) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields equals compares, so equal users always hash alike; these
        // fields must not change while the user is a hash key.
        int hash = 7;
        hash = 29 * hash + (this.userName != null ? this.userName.hashCode() : 0);
        hash = 29 * hash + (this.ipAddress != null ? this.ipAddress.hashCode() : 0);
        hash = 29 * hash + this.port;
        return hash;
    }

    /** The list shows the user name. */
    @Override
    public String toString() {
        // Returns null when no name is set.
        return userName;
    }
}
