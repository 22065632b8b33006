/*
 * Credential check the login dialog calls; true makes it dispose.
 */
package org.obletec.core;

public interface LoginService {

    boolean doLogin(String userName, String password, String serverName, String DatabaseName, String port);
}
