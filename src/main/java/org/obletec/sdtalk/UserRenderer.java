/*
 * Renders each TalkUser in a JList with a fixed user icon and light striping on even rows. Each
 * row also gets an HTML tooltip listing the user's name, address, port, login time and client
 * version. The default renderer sets the text and colours first; this class then adjusts the icon,
 * background and tooltip.
 */
package org.obletec.sdtalk;

import java.awt.Color;
import java.awt.Component;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;

import org.obletec.sdtalk.data.TalkUser;

public class UserRenderer extends DefaultListCellRenderer {

    private ImageIcon icon = new ImageIcon(getClass().getResource("/org/obletec/res/plain/24x24/user1.png"));

    @Override
    public Component getListCellRendererComponent(
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) {
        // The super call sets the row text from value.toString() and the normal selection colours.
        // Everything after it overrides or adds to that.
        super.getListCellRendererComponent(list, value, index,
                isSelected, cellHasFocus);
        setIcon(icon);
        // Rows 0, 2, 4 and so on get a translucent grey, and odd rows keep the background set by
        // super. Selection is checked afterwards, so a selected row always shows the selection
        // colour.
        if (index % 2 == 0) {
            setBackground(new Color(200, 200, 200, 100));
        }
        if (isSelected) {
            setBackground(list.getSelectionBackground());
        }
        
        // The pattern gives hour:minute followed by day/month/year.
        DateFormat dateFormat = new SimpleDateFormat("HH:mm dd/MM/yyyy");
        // Every list value must be a TalkUser; any other type throws ClassCastException.
        TalkUser user = (TalkUser) value;

        // Only the name and version are escaped, because the address and port are plain numeric
        // text. The user must already have an address and a login time, since both are read here.
        setToolTipText(new StringBuilder()
                .append("<HTML><TABLE><TR><TD>User Name</TD><TD><B>")
                .append(escapeHtml(user.getUserName())).append("</B></TD></TR>")
                .append("<TR><TD>Ip Address</TD><TD>").append(user.getIpAddress().getHostAddress()).append("</TD></TR>")
                .append("<TR><TD>Port</TD><TD>").append(Integer.toString(user.getPort())).append("</TD></TR>")
                .append("<TR><TD>Login Time</TD><TD>").append(dateFormat.format(user.getLoginTime().getTime())).append("</TD></TR>")
                .append("<TR><TD>Java Client Version</TD><TD>").append(escapeHtml(user.getVersion())).append("</TD></TR>")
                .append("</TABLE>")
                .append("</HTML").toString());
        return this;
    }

    /**
     * Replaces the five HTML special characters, so "a<b" becomes "a&lt;b". Null input returns
     * null, which StringBuilder.append writes as "null".
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
