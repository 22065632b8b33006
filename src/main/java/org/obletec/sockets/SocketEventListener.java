package org.obletec.sockets;

/**
 * <p>Title: SocketEventListener</p>
 *
 * <p>Description: a Socket event listener interface</p>
 */
public interface SocketEventListener
{
    public void socketEventOccured(SocketEvent evt);
}
