// Stand-in for the calendar library's PaintPanelBean: a panel that fills itself with a Paint.
package com.miginfocom.beans;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

import javax.swing.JPanel;

public class PaintPanelBean extends JPanel {

    private Paint backgroundPaint;

    public void setBackgroundPaint(Paint p) {
        backgroundPaint = p;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (backgroundPaint != null) {
            ((Graphics2D) g).setPaint(backgroundPaint);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
    }
}
