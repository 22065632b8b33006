package org.obletec.sockets;

/**
 * <p>Title: SocketExceptionListener</p>
 *
 * <p>Description: A SocketExceptionListener interface.</p>
 */
public interface SocketExceptionListener
{
    public void socketException(SocketExceptionEvent evt);
}
