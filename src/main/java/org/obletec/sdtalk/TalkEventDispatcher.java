/*
 * Turns an incoming socket request into a chat popup. The request id is parsed as an int, and only
 * MESSAGE is handled. Its parameters are read in order as sender name, IP address, port and text,
 * and they are packed into a TalkUser. That user then selects the sender's PopupMessage window,
 * where the text is appended and shown. The field order matches what PopupMessage.sendMessage
 * writes.
 */
package org.obletec.sdtalk;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.logging.Logger;

import org.obletec.sdtalk.data.TalkUser;
import org.obletec.sdtalk.frames.PopupMessage;
import org.obletec.sockets.SocketEvent;
import org.obletec.sockets.SocketEventListener;

/**
 * Dispatches incoming socket events to the correct event handler
 */
public class TalkEventDispatcher implements SocketEventListener {

    /**
     * PopupMessage.sendMessage writes this value as the first line of every message, so both sides
     * must use the same number.
     */
    public static final int MESSAGE = 100000;

    /**
     * Calls the correct handling methods based on the request id of the socket request.
     */
    @Override
    public void socketEventOccured(SocketEvent evt) {
        String requestId = evt.getRequestId();
        try {
            // A non-numeric id such as "abc" is caught below and logged. A numeric id other than
            // MESSAGE matches no case and is ignored without logging.
            int messageType = Integer.parseInt(requestId);
            switch (messageType) {
                case MESSAGE:
                    TalkUser user = new TalkUser();
                    user.setUserName(evt.getRequestParams().get(0));
                    try {
                        // If the host cannot be resolved, the user is left without an address, but
                        // the message is still shown.
                        user.setIpAddress(InetAddress.getByName(evt.getRequestParams().get(1)));
                    } catch (UnknownHostException ex) {
                        ex.printStackTrace();
                    }
                    try {
                        // A bad port is printed and skipped, and the port keeps whatever value
                        // TalkUser starts with.
                        user.setPort(Integer.parseInt(evt.getRequestParams().get(2)));
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                    // The window is looked up with TalkUser.equals on this newly built user, so
                    // later messages reach the same window only when they compare equal.
                    PopupMessage.getInstance(user).addMessage(user.getUserName(), evt.getRequestParams().get(3), PopupMessage.RECIEVE);
                    PopupMessage.getInstance(user).setVisible(true);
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
}
