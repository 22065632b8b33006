/*
 * Swing panel that shows log messages as HTML in a read-only editor pane inside a scroll pane.
 * append stamps each message with the current time in bold, parses it into the end of the document
 * and moves the caret there, so the view follows the newest entry.
 */
package org.obletec.logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLEditorKit;

public class LoggerPanel extends JPanel {

    private HTMLEditorKit editorKit;
    
    public LoggerPanel() {
        // initComponents must run first because it creates jEditorPane1, which the editor kit is
        // then installed on.
        initComponents();
        editorKit = new HTMLEditorKit();
        jEditorPane1.setEditorKit(editorKit);
    }

    public void append(String message) {
        String time = new SimpleDateFormat("dd-MM-yy HH:mm").format(new GregorianCalendar().getTime());
        // The message is not escaped, so any HTML markup in it is rendered rather than shown as
        // text.
        BufferedReader in = new BufferedReader(new StringReader("<B>" + time + "</B> " + message + "" ));
        try {
            // Reading at the document's length appends after the existing text; a failure is
            // printed and ignored, and the caret is moved anyway.
            editorKit.read(in, jEditorPane1.getDocument(),jEditorPane1.getDocument().getLength());
        } catch (BadLocationException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Putting the caret at the end makes the scroll pane scroll to the latest entry.
        jEditorPane1.setCaretPosition(jEditorPane1.getDocument().getLength());
    }
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        jEditorPane1 = new JEditorPane();

        setLayout(new BorderLayout());

        jScrollPane1.setBackground(new Color(0, 0, 0));
        jScrollPane1.setForeground(new Color(255, 51, 51));

        jEditorPane1.setEditable(false);
        jEditorPane1.setDisabledTextColor(new Color(255, 51, 51));
        jEditorPane1.setPreferredSize(new Dimension(600, 300));
        jEditorPane1.setSelectedTextColor(new Color(255, 51, 51));
        jEditorPane1.setSelectionColor(new Color(255, 255, 102));
        jScrollPane1.setViewportView(jEditorPane1);

        add(jScrollPane1, BorderLayout.CENTER);

    }

    private JEditorPane jEditorPane1;
    private JScrollPane jScrollPane1;
}
