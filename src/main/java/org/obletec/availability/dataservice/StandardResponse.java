package org.obletec.availability.dataservice;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * The booking server's answer, read from the document it sends (followed by a NUL):
 * <code>&lt;autoview&gt;&lt;status&gt;1&lt;/status&gt;&lt;message&gt;OK&lt;/message&gt;&lt;/autoview&gt;</code>.
 * A status above zero means the request was accepted. Without a document (no connection or no
 * parsable answer) the status is 0 and the message says the server could not be reached.
 */
public class StandardResponse {

    public final static String STATUS_TAG = "status";
    public final static String MESSAGE_TAG = "message";
    public final static String NO_CONNECTION = "Unable to connect to AutoView";
    private int status;
    private String message = NO_CONNECTION;

    public StandardResponse(Document response) {
        if (response != null) {
            try {
                status = Integer.parseInt(text(response, STATUS_TAG).trim());
            } catch (NumberFormatException ex) {
                status = 0;
            }
            message = text(response, MESSAGE_TAG);
        }
    }

    private static String text(Document response, String tag) {
        NodeList nodes = response.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : "";
    }

    /**
     * @return Above zero when the server accepted the request, otherwise zero or below.
     */
    public int getStatus() {
        return status;
    }

    /**
     * @return The server's message, or the connection failure text.
     */
    public String getMessage() {
        return message;
    }
}
