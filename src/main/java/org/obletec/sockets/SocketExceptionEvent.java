/*
 * Pairs a failure with the object where it arose (the server, a worker or talker thread, or an
 * accepted Socket) for delivery through SocketServer.fireSocketException.
 */
package org.obletec.sockets;

/**
 * <p>Title: SocketExceptionEvent</p>
 *
 * <p>Description: a Socket exception event object</p>
 */
public class SocketExceptionEvent
{
    private Object source;
    private Exception exception;

    public SocketExceptionEvent(Object source, Exception exception)
    {
        this.source = source;
        this.exception = exception;
    }

    public Exception getException()
    {
        return exception;
    }

    public Object getSource()
    {
        return source;
    }
}
