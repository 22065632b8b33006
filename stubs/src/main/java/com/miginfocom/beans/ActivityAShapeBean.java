// Stand-in for the calendar library's ActivityAShapeBean: how the activities of a paint context
// look (fill, outline, title template). Setting the paint context registers the bean, and date
// areas draw an activity with the bean of its paint context.
package com.miginfocom.beans;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Paint;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import com.miginfocom.calendar.activity.Activity;

public class ActivityAShapeBean {

    private static final Map<String, ActivityAShapeBean> BY_CONTEXT = new HashMap<String, ActivityAShapeBean>();
    private static final ActivityAShapeBean DEFAULT = new ActivityAShapeBean();

    private Paint background = new Color(151, 176, 217), outlinePaint = Color.BLACK;
    private double cornerRadius;
    private float outlineStrokeWidth = 1f;
    private String titleTemplate = "$startTime$ - $summary$", textTemplate = "";
    private boolean draggable = true;
    private Cursor mouseOverCursor;
    private int mouseOverSummaryUnderline, resizeHandles;

    public static synchronized ActivityAShapeBean forContext(String paintContext) {
        ActivityAShapeBean b = BY_CONTEXT.get(paintContext);
        return b != null ? b : DEFAULT;
    }

    public void setPaintContext(String c) {
        synchronized (ActivityAShapeBean.class) {
            BY_CONTEXT.put(c, this);
        }
    }

    public void setBackground(Paint p) { background = p; }
    public Paint getBackground() { return background; }
    public void setOutlinePaint(Paint p) { outlinePaint = p; }
    public Paint getOutlinePaint() { return outlinePaint; }
    public void setOutlineStrokeWidth(float w) { outlineStrokeWidth = w; }
    public float getOutlineStrokeWidth() { return outlineStrokeWidth; }
    public void setCornerRadius(double r) { cornerRadius = r; }
    public double getCornerRadius() { return cornerRadius; }
    public void setTitleTemplate(String t) { titleTemplate = t; }
    public void setTextTemplate(String t) { textTemplate = t; }
    public void setDraggable(boolean d) { draggable = d; }
    public void setMouseOverCursor(Cursor c) { mouseOverCursor = c; }
    public void setMouseOverSummaryUnderline(int u) { mouseOverSummaryUnderline = u; }
    public void setResizeHandles(int h) { resizeHandles = h; }

    public String getTitle(Activity a) {
        return fill(titleTemplate, a);
    }

    public String getText(Activity a) {
        return fill(textTemplate, a);
    }

    private static String fill(String t, Activity a) {
        if (t == null || t.isEmpty()) {
            return "";
        }
        SimpleDateFormat f = new SimpleDateFormat("HH:mm");
        return t.replace("$startTime$", f.format(a.getDateRangeForReading().getStart().getTime()))
                .replace("$endTime$", f.format(a.getDateRangeForReading().getEnd(true).getTime()))
                .replace("$summary$", String.valueOf(a.getSummary())).replace("$description$", String.valueOf(a.getDescription()));
    }
}
