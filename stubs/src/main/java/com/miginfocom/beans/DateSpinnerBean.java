// Stand-in for the calendar library's DateSpinnerBean: shows a date in its format, with previous
// and next buttons that step a day. A connector that added it hears every new date.
package com.miginfocom.beans;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

public class DateSpinnerBean extends JPanel {

    private Calendar date = Calendar.getInstance();
    private String dateFormatString = "dd MMMM yyyy";
    private final JLabel label = new JLabel("", SwingConstants.CENTER);
    private final BasicArrowButton prev = new BasicArrowButton(SwingConstants.WEST), next = new BasicArrowButton(SwingConstants.EAST);
    private DateGroupConnectorBean connector;
    private int alignment, arrowSize = 16;
    private Integer editorWidth;

    public DateSpinnerBean() {
        super(new BorderLayout());
        add(prev, BorderLayout.WEST);
        add(label, BorderLayout.CENTER);
        add(next, BorderLayout.EAST);
        ActionListener step = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Calendar c = getDate();
                c.add(Calendar.DATE, e.getSource() == prev ? -1 : 1);
                setDate(c);
            }
        };
        prev.addActionListener(step);
        next.addActionListener(step);
        setArrowSize(arrowSize);
        showDate();
    }

    /** A new Calendar each call. */
    public Calendar getDate() {
        return (Calendar) date.clone();
    }

    /** Moves to the date and tells the connector, which moves its area and fires its event. */
    public void setDate(Calendar c) {
        if (setDateSilent(c) && connector != null) {
            connector.setDate(c.getTime());
        }
    }

    /** Returns whether the date changed. */
    boolean setDateSilent(Calendar c) {
        if (c.getTimeInMillis() == date.getTimeInMillis()) {
            return false;
        }
        date = (Calendar) c.clone();
        showDate();
        return true;
    }

    void setConnector(DateGroupConnectorBean c) {
        connector = c;
    }

    public void setDateFormatString(String f) {
        dateFormatString = f;
        showDate();
    }

    private void showDate() {
        label.setText(new SimpleDateFormat(dateFormatString).format(date.getTime()));
    }

    @Override
    public void setFont(Font f) {
        super.setFont(f);
        if (label != null) {
            label.setFont(f);
        }
    }

    public void setArrowSize(int s) {
        arrowSize = s;
        prev.setPreferredSize(new Dimension(s, s));
        next.setPreferredSize(new Dimension(s, s));
    }

    public void setAlignment(int a) { alignment = a; }
    public void setEditorWidth(Integer w) { editorWidth = w; }
}
