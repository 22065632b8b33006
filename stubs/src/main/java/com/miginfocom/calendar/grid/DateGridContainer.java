// Stand-in for the calendar library's date grid container (a date area's drawing component): lays
// the shown range out as cells and paints them, their labels, the decorators and the activities
// of its depository context. Three layouts: day cells in week rows of seven (the default, whole
// weeks around the range); hour rows in one column a day (primary cell type 45); and, with a
// category root, one row per child category with the hours across.
package com.miginfocom.calendar.grid;

import com.miginfocom.beans.ActivityAShapeBean;
import com.miginfocom.beans.GridDimensionLayoutBean;
import com.miginfocom.calendar.activity.Activity;
import com.miginfocom.calendar.activity.ActivityDepository;
import com.miginfocom.calendar.activity.view.ActivityView;
import com.miginfocom.calendar.category.Category;
import com.miginfocom.calendar.category.CategoryDepository;
import com.miginfocom.calendar.decorators.AbstractDateGridDecorator;
import com.miginfocom.util.dates.DateRange;
import com.miginfocom.util.dates.DateRangeI;
import com.miginfocom.util.states.ToolTipProvider;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.beans.PropertyChangeEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeListener;

public class DateGridContainer extends JComponent implements Scrollable {

    private static final int LABEL_HEIGHT = 15, CATEGORY_LABEL_WIDTH = 120;

    /** One cell: its time, its place, and in category rows its category. */
    private static class Cell {
        final long s, e;
        final int group;
        final Object cat;
        Rectangle r;

        Cell(long s, long e, int group, Object cat) {
            this.s = s;
            this.e = e;
            this.group = group;
            this.cat = cat;
        }
    }

    private long rangeStart = new DateRange(System.currentTimeMillis(), DateRangeI.RANGE_TYPE_MONTH, 1, null, null).getStartMillis();
    private long rangeEnd = new DateRange(System.currentTimeMillis(), DateRangeI.RANGE_TYPE_MONTH, 1, null, null).getEndMillis() + 1;
    private List<Cell> cells;
    private List<Category> categories = new ArrayList<Category>();
    private int cellsW = -1, cellsH = -1;
    private final List<AbstractDateGridDecorator> decorators = new ArrayList<AbstractDateGridDecorator>();
    private final List<JComponent> headers = new ArrayList<JComponent>();

    private Object depositoryContext, categoryRoot;
    private int primaryCellType = DateRangeI.RANGE_TYPE_DAY;
    private GridDimensionLayoutBean rowLayout;
    private Paint dividerPaint = new Color(200, 200, 200), labelBackground = new Color(230, 230, 230), labelNowBackground = new Color(255, 246, 102);
    private String labelDateFormat = "d";
    private Font labelFont = new Font("Dialog", Font.PLAIN, 11);
    private DateRangeI pendingScroll;

    private ToolTipProvider toolTipProvider;
    private JToolTip tip;
    private Activity tipActivity;
    private int savedDismissDelay = -1;
    private final ChangeListener depositoryListener = e -> {
        tipActivity = null;
        repaint();
    };

    public DateGridContainer() {
        setOpaque(true);
        setBackground(Color.WHITE);
        addHierarchyListener(e -> {
            if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && pendingScroll != null) {
                SwingUtilities.invokeLater(this::tryScroll);
            }
        });
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                if (toolTipProvider != null) {
                    savedDismissDelay = ToolTipManager.sharedInstance().getDismissDelay();
                    ToolTipManager.sharedInstance().setDismissDelay(toolTipProvider.getDismissDelay());
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                if (savedDismissDelay >= 0) {
                    ToolTipManager.sharedInstance().setDismissDelay(savedDismissDelay);
                    savedDismissDelay = -1;
                }
            }
        });
    }

    // ---- settings, set through the date area bean ----

    public void setVisibleDateRange(DateRangeI r) {
        DateRange old = getDateRange();
        rangeStart = r.getStartMillis();
        rangeEnd = r.getEndMillis() + 1;
        revalidateGrid();
        PropertyChangeEvent e = new PropertyChangeEvent(this, "dateRange", old, getDateRange());
        for (AbstractDateGridDecorator d : new ArrayList<AbstractDateGridDecorator>(decorators)) {
            d.gridChanged(e);
        }
    }

    public void setActivityDepositoryContext(Object context) {
        if (isDisplayable() && depositoryContext != null) {
            ActivityDepository.getInstance(depositoryContext).removeChangeListener(depositoryListener);
        }
        depositoryContext = context;
        if (isDisplayable() && context != null) {
            ActivityDepository.getInstance(context).addChangeListener(depositoryListener);
        }
        repaint();
    }

    public void setCategoryRoot(Object parentCategoryId) {
        categoryRoot = parentCategoryId;
        revalidateGrid();
    }

    public void setPrimaryDimensionCellType(int t) {
        primaryCellType = t;
        revalidateGrid();
    }

    public void setRowLayout(GridDimensionLayoutBean l) {
        rowLayout = l;
        revalidateGrid();
    }

    public void setDividerPaint(Paint p) { dividerPaint = p; repaint(); }
    public void setLabelBackground(Paint p) { labelBackground = p; repaint(); }
    public void setLabelNowBackground(Paint p) { labelNowBackground = p; repaint(); }
    public void setLabelDateFormat(String f) { labelDateFormat = f; repaint(); }
    public void setLabelFont(Font f) { labelFont = f; repaint(); }

    /** Headers repaint and resize with the grid. */
    public void addHeader(JComponent h) {
        headers.add(h);
    }

    public void removeHeader(JComponent h) {
        headers.remove(h);
    }

    public void addDecorator(AbstractDateGridDecorator d) {
        int i = 0;
        while (i < decorators.size() && decorators.get(i).getLayerIndex() <= d.getLayerIndex()) {
            i++;
        }
        decorators.add(i, d);
        repaint();
    }

    public void setToolTipProvider(ToolTipProvider p) {
        toolTipProvider = p;
        tipActivity = null;
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    /** Lays the cells out again (from the category depository too) and repaints. */
    public void revalidateGrid() {
        cells = null;
        revalidate();
        repaint();
        for (JComponent h : headers) {
            h.revalidate();
            h.repaint();
        }
    }

    /** Scrolls so the cells of the range show, once the grid is showing at its size. */
    public void scrollToShowRange(DateRangeI r) {
        pendingScroll = r;
        SwingUtilities.invokeLater(this::tryScroll);
    }

    private void tryScroll() {
        if (pendingScroll != null && isShowing() && getParent() instanceof JViewport && getParent().getHeight() > 0 && getHeight() > 0) {
            Rectangle u = null;
            for (Rectangle b : getBoundsForDateRange(pendingScroll, 0)) {
                u = u == null ? b : u.union(b);
            }
            pendingScroll = null;
            if (u != null) {
                scrollRectToVisible(u);
            }
        }
    }

    // ---- geometry ----

    /** The whole range shown (for the month layout, whole weeks). */
    public DateRange getDateRange() {
        List<Cell> cs = cells();
        return cs.isEmpty() ? new DateRange(rangeStart, rangeEnd, true, null, null) : new DateRange(cs.get(0).s, cs.get(cs.size() - 1).e, true, null, null);
    }

    /** The bounds of every cell the range touches (new Rectangles, the caller may change them). */
    public Rectangle[] getBoundsForDateRange(DateRangeI r, int flags) {
        List<Rectangle> out = new ArrayList<Rectangle>();
        for (Cell c : cells()) {
            if (c.s <= r.getEndMillis() && c.e > r.getStartMillis()) {
                out.add(new Rectangle(c.r));
            }
        }
        return out.toArray(new Rectangle[out.size()]);
    }

    /** The range of the cell under the point, or of the nearest cell. */
    public DateRangeI getDateRangeForPoint(Point p, boolean a, boolean b, boolean c) {
        Cell cell = cellAt(p);
        return cell == null ? null : new DateRange(cell.s, cell.e, true, null, null);
    }

    /** In category rows, the category id of the row under the point; null outside the rows. */
    public Object getCategoryIdForPoint(Point p) {
        if (categoryRoot == null) {
            return null;
        }
        for (Cell c : cells()) {
            if (p.y >= c.r.y && p.y < c.r.y + c.r.height && p.x >= 0 && p.x < getWidth()) {
                return c.cat;
            }
        }
        return null;
    }

    private Cell cellAt(Point p) {
        Cell best = null;
        double bestD = Double.MAX_VALUE;
        for (Cell c : cells()) {
            if (c.r.contains(p)) {
                return c;
            }
            double dx = Math.max(0, Math.max(c.r.x - p.x, p.x - (c.r.x + c.r.width - 1)));
            double dy = Math.max(0, Math.max(c.r.y - p.y, p.y - (c.r.y + c.r.height - 1)));
            if (dx * dx + dy * dy < bestD) {
                bestD = dx * dx + dy * dy;
                best = c;
            }
        }
        return best;
    }

    private static Calendar cal(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        return c;
    }

    private List<Cell> cells() {
        if (cells != null && cellsW == getWidth() && cellsH == getHeight()) {
            return cells;
        }
        cellsW = getWidth();
        cellsH = getHeight();
        List<Cell> cs = new ArrayList<Cell>();
        int w = Math.max(cellsW, 1), h = cellsH;
        if (categoryRoot != null) {
            categories = CategoryDepository.getChildren(categoryRoot);
            List<long[]> hours = hours(new DateRange(rangeStart, DateRangeI.RANGE_TYPE_DAY, 1, null, null).getStartMillis(), rangeEnd);
            int rowH = rowLayout != null && rowLayout.getNormalSize() > 0 ? rowLayout.getNormalSize()
                    : Math.max(30, categories.isEmpty() ? 30 : h / categories.size());
            double colW = (w - CATEGORY_LABEL_WIDTH) / (double) Math.max(1, hours.size());
            for (int r = 0; r < categories.size(); r++) {
                for (int i = 0; i < hours.size(); i++) {
                    Cell c = new Cell(hours.get(i)[0], hours.get(i)[1], r, categories.get(r).getId());
                    int x0 = CATEGORY_LABEL_WIDTH + (int) Math.round(i * colW), x1 = CATEGORY_LABEL_WIDTH + (int) Math.round((i + 1) * colW);
                    c.r = new Rectangle(x0, r * rowH, x1 - x0, rowH);
                    cs.add(c);
                }
            }
        } else if (primaryCellType == DateRangeI.RANGE_TYPE_HOUR) {
            List<long[]> days = units(rangeStart, rangeEnd, DateRangeI.RANGE_TYPE_DAY);
            List<long[]> hours = hours(days.get(0)[0], days.get(0)[1]);
            int[] ys = rowPositions(hours, h);
            for (int d = 0; d < days.size(); d++) {
                int x0 = (int) Math.round(d * w / (double) days.size()), x1 = (int) Math.round((d + 1) * w / (double) days.size());
                List<long[]> dh = hours(days.get(d)[0], days.get(d)[1]);
                for (int i = 0; i < dh.size() && i < hours.size(); i++) {
                    Cell c = new Cell(dh.get(i)[0], dh.get(i)[1], d, null);
                    c.r = new Rectangle(x0, ys[i], x1 - x0, ys[i + 1] - ys[i]);
                    cs.add(c);
                }
            }
        } else {
            long start = new DateRange(rangeStart, DateRangeI.RANGE_TYPE_WEEK, 1, null, null).getStartMillis();
            long end = new DateRange(rangeEnd - 1, DateRangeI.RANGE_TYPE_WEEK, 1, null, null).getEndMillis() + 1;
            List<long[]> days = units(start, end, DateRangeI.RANGE_TYPE_DAY);
            int rows = (days.size() + 6) / 7;
            int fixed = rowLayout != null ? rowLayout.getNormalSize() : -1;
            for (int i = 0; i < days.size(); i++) {
                int row = i / 7, col = i % 7;
                Cell c = new Cell(days.get(i)[0], days.get(i)[1], row, null);
                int x0 = (int) Math.round(col * w / 7.0), x1 = (int) Math.round((col + 1) * w / 7.0);
                int y0 = fixed > 0 ? row * fixed : (int) Math.round(row * h / (double) rows);
                int y1 = fixed > 0 ? y0 + fixed : (int) Math.round((row + 1) * h / (double) rows);
                c.r = new Rectangle(x0, y0, x1 - x0, y1 - y0);
                cs.add(c);
            }
        }
        cells = cs;
        return cs;
    }

    /** Whole units of the type from the unit holding start up to end. */
    private static List<long[]> units(long start, long end, int type) {
        List<long[]> out = new ArrayList<long[]>();
        long s = new DateRange(start, type, 1, null, null).getStartMillis();
        do {
            long e = new DateRange(s, type, 1, null, null).getEndMillis() + 1;
            out.add(new long[]{s, e});
            s = e;
        } while (s < end);
        return out;
    }

    private static List<long[]> hours(long start, long end) {
        return units(start, end, DateRangeI.RANGE_TYPE_HOUR);
    }

    /** Top of each hour row and the bottom of the last; rows without a fixed size share what is left. */
    private int[] rowPositions(List<long[]> hours, int h) {
        int[] sizes = new int[hours.size()];
        int fixedSum = 0, flex = 0;
        for (int i = 0; i < sizes.length; i++) {
            Calendar c = cal(hours.get(i)[0]);
            sizes[i] = rowLayout != null ? rowLayout.getRowSize(c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE), 60) : -1;
            if (sizes[i] < 0) {
                flex++;
            } else {
                fixedSum += sizes[i];
            }
        }
        int flexSize = flex == 0 ? 0 : Math.max(20, (h - fixedSum) / flex);
        int[] ys = new int[sizes.length + 1];
        for (int i = 0; i < sizes.length; i++) {
            ys[i + 1] = ys[i] + (sizes[i] < 0 ? flexSize : sizes[i]);
        }
        return ys;
    }

    /**
     * Spans along one axis (x when horizontal) of each unit of the type that the cells show, for
     * a header: {unit start millis, from, to}. Where units overlap on the axis, the unit covering
     * more cells wins.
     */
    public List<long[]> getHeaderSpans(int type, boolean horizontal) {
        List<Cell> cs = cells();
        List<long[]> cand = new ArrayList<long[]>();
        if (cs.isEmpty()) {
            return cand;
        }
        for (long[] u : units(cs.get(0).s, cs.get(cs.size() - 1).e, type)) {
            int from = Integer.MAX_VALUE, to = Integer.MIN_VALUE, n = 0;
            for (Cell c : cs) {
                if (c.s < u[1] && c.e > u[0]) {
                    from = Math.min(from, horizontal ? c.r.x : c.r.y);
                    to = Math.max(to, horizontal ? c.r.x + c.r.width : c.r.y + c.r.height);
                    n++;
                }
            }
            if (n > 0) {
                cand.add(new long[]{u[0], from, to, n});
            }
        }
        List<long[]> sorted = new ArrayList<long[]>(cand);
        sorted.sort((a, b) -> Long.compare(b[3], a[3]));
        List<long[]> out = new ArrayList<long[]>();
        for (long[] s : sorted) {
            boolean free = true;
            for (long[] o : out) {
                free &= s[2] <= o[1] || s[1] >= o[2];
            }
            if (free) {
                out.add(s);
            }
        }
        return out;
    }

    // ---- activities ----

    /** The activity views of the depository context, with their boxes. */
    public List<ActivityView> getActivityViews() {
        List<ActivityView> views = new ArrayList<ActivityView>();
        if (depositoryContext == null) {
            return views;
        }
        List<Cell> cs = cells();
        List<Activity> acts = ActivityDepository.getInstance(depositoryContext).getActivities();
        acts.sort((a, b) -> Long.compare(a.getDateRangeForReading().getStartMillis(), b.getDateRangeForReading().getStartMillis()));
        boolean month = categoryRoot == null && primaryCellType != DateRangeI.RANGE_TYPE_HOUR;
        Map<Integer, List<Object[]>> groups = new LinkedHashMap<Integer, List<Object[]>>();
        Map<Cell, Integer> perCell = new LinkedHashMap<Cell, Integer>();
        for (Activity a : acts) {
            long as = a.getDateRangeForReading().getStartMillis(), ae = a.getDateRangeForReading().getEndMillis() + 1;
            Map<Integer, Rectangle> boxes = new LinkedHashMap<Integer, Rectangle>();
            for (Cell c : cs) {
                if (c.s >= ae || c.e <= as || (categoryRoot != null && !hasCategory(a, c.cat))) {
                    continue;
                }
                if (month) {
                    int k = perCell.containsKey(c) ? perCell.get(c) : 0;
                    perCell.put(c, k + 1);
                    views.add(new ActivityView(a, new Rectangle(c.r.x + 2, c.r.y + LABEL_HEIGHT + 1 + k * 16, c.r.width - 4, 15)));
                    continue;
                }
                double f0 = (Math.max(as, c.s) - c.s) / (double) (c.e - c.s), f1 = (Math.min(ae, c.e) - c.s) / (double) (c.e - c.s);
                Rectangle part = categoryRoot != null
                        ? new Rectangle(c.r.x + (int) Math.round(f0 * c.r.width), c.r.y + 2, (int) Math.round((f1 - f0) * c.r.width), c.r.height - 4)
                        : new Rectangle(c.r.x + 2, c.r.y + (int) Math.round(f0 * c.r.height), c.r.width - 4, (int) Math.round((f1 - f0) * c.r.height));
                Rectangle box = boxes.get(c.group);
                boxes.put(c.group, box == null ? part : box.union(part));
            }
            for (Map.Entry<Integer, Rectangle> b : boxes.entrySet()) {
                if (!groups.containsKey(b.getKey())) {
                    groups.put(b.getKey(), new ArrayList<Object[]>());
                }
                groups.get(b.getKey()).add(new Object[]{a, b.getValue()});
            }
        }
        // Overlapping boxes of a day column or category row share its width (height) in lanes.
        for (List<Object[]> g : groups.values()) {
            List<Long> laneEnds = new ArrayList<Long>();
            int[] lane = new int[g.size()];
            for (int i = 0; i < g.size(); i++) {
                Activity a = (Activity) g.get(i)[0];
                int l = 0;
                while (l < laneEnds.size() && laneEnds.get(l) > a.getDateRangeForReading().getStartMillis()) {
                    l++;
                }
                if (l == laneEnds.size()) {
                    laneEnds.add(0L);
                }
                laneEnds.set(l, a.getDateRangeForReading().getEndMillis() + 1);
                lane[i] = l;
            }
            int n = laneEnds.size();
            for (int i = 0; i < g.size(); i++) {
                Rectangle r = (Rectangle) g.get(i)[1];
                if (categoryRoot != null) {
                    r.width = Math.max(r.width, 3);
                    r.setBounds(r.x, r.y + r.height * lane[i] / n, r.width, r.height / n);
                } else {
                    r.height = Math.max(r.height, 3);
                    r.setBounds(r.x + r.width * lane[i] / n, r.y, r.width / n, r.height);
                }
                views.add(new ActivityView((Activity) g.get(i)[0], r));
            }
        }
        return views;
    }

    private static boolean hasCategory(Activity a, Object id) {
        if (a.getCategoryIDs() != null) {
            for (Object o : a.getCategoryIDs()) {
                if (String.valueOf(o).equals(String.valueOf(id))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The view whose box holds the point, the last drawn (topmost) first. */
    public ActivityView getActivityViewAt(Point p) {
        List<ActivityView> views = getActivityViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i).getBounds().contains(p)) {
                return views.get(i);
            }
        }
        return null;
    }

    // ---- tooltips ----

    @Override
    public String getToolTipText(MouseEvent e) {
        if (toolTipProvider == null) {
            return super.getToolTipText(e);
        }
        ActivityView v = getActivityViewAt(e.getPoint());
        if (v == null) {
            tipActivity = null;
            return null;
        }
        if (tipActivity != v.getModel()) {
            tipActivity = v.getModel();
            JToolTip t = super.createToolTip();
            MouseEvent me = e.getID() == MouseEvent.MOUSE_MOVED ? e
                    : new MouseEvent(this, MouseEvent.MOUSE_MOVED, e.getWhen(), e.getModifiers(), e.getX(), e.getY(), 0, false);
            tip = toolTipProvider.configureToolTip(t, me, v) != 0 ? t : null;
        }
        return tip != null ? tip.getTipText() : null;
    }

    @Override
    public JToolTip createToolTip() {
        return toolTipProvider != null && tip != null ? tip : super.createToolTip();
    }

    // ---- painting ----

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(getBackground());
        g2.fillRect(0, 0, getWidth(), getHeight());
        List<Cell> cs = cells();
        boolean month = categoryRoot == null && primaryCellType != DateRangeI.RANGE_TYPE_HOUR;
        SimpleDateFormat labelFormat = new SimpleDateFormat(labelDateFormat);
        long now = System.currentTimeMillis();
        g2.setFont(labelFont);
        for (int r = 0; categoryRoot != null && r < categories.size(); r++) {
            Cell first = null;
            for (Cell c : cs) {
                if (c.group == r) {
                    first = c;
                    break;
                }
            }
            if (first != null) {
                Rectangle lr = new Rectangle(0, first.r.y, CATEGORY_LABEL_WIDTH, first.r.height);
                g2.setPaint(labelBackground);
                g2.fill(lr);
                g2.setColor(Color.BLACK);
                g2.drawString(categories.get(r).getName(), 4, lr.y + (lr.height + g2.getFontMetrics().getAscent()) / 2 - 2);
            }
        }
        for (Cell c : cs) {
            if (month) {
                Rectangle lr = new Rectangle(c.r.x, c.r.y, c.r.width, LABEL_HEIGHT);
                g2.setPaint(c.s <= now && now < c.e ? labelNowBackground : labelBackground);
                g2.fill(lr);
                g2.setColor(Color.BLACK);
                g2.drawString(labelFormat.format(new Date(c.s)), lr.x + 3, lr.y + LABEL_HEIGHT - 3);
            }
            g2.setPaint(dividerPaint);
            g2.drawRect(c.r.x, c.r.y, c.r.width, c.r.height);
        }
        for (AbstractDateGridDecorator d : new ArrayList<AbstractDateGridDecorator>(decorators)) {
            Graphics2D dg = (Graphics2D) g2.create();
            d.doPaint(dg, new Rectangle(0, 0, getWidth(), getHeight()));
            dg.dispose();
        }
        for (ActivityView v : getActivityViews()) {
            paintActivity(g2, v);
        }
        g2.dispose();
    }

    private void paintActivity(Graphics2D g, ActivityView v) {
        ActivityAShapeBean look = ActivityAShapeBean.forContext(v.getModel().getPaintContext());
        Rectangle r = v.getBounds();
        double arc = look.getCornerRadius() * 2;
        Shape s = new RoundRectangle2D.Double(r.x, r.y, r.width - 1, r.height - 1, arc, arc);
        g.setPaint(look.getBackground());
        g.fill(s);
        g.setPaint(look.getOutlinePaint());
        g.setStroke(new BasicStroke(Math.max(1f, look.getOutlineStrokeWidth())));
        g.draw(s);
        Graphics2D tg = (Graphics2D) g.create();
        tg.clip(r);
        tg.setColor(Color.BLACK);
        tg.setFont(new Font("Dialog", Font.PLAIN, 11));
        int asc = tg.getFontMetrics().getAscent();
        tg.drawString(look.getTitle(v.getModel()), r.x + 3, r.y + asc + 1);
        String text = look.getText(v.getModel());
        if (!text.isEmpty()) {
            tg.drawString(text, r.x + 3, r.y + 2 * asc + 3);
        }
        tg.dispose();
    }

    // ---- sizing and scrolling ----

    @Override
    public void setBounds(int x, int y, int w, int h) {
        boolean resized = w != getWidth() || h != getHeight();
        super.setBounds(x, y, w, h);
        if (resized) {
            for (JComponent hd : headers) {
                hd.revalidate();
                hd.repaint();
            }
            if (pendingScroll != null) {
                SwingUtilities.invokeLater(this::tryScroll);
            }
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();
        if (depositoryContext != null) {
            ActivityDepository.getInstance(depositoryContext).addChangeListener(depositoryListener);
        }
    }

    @Override
    public void removeNotify() {
        if (depositoryContext != null) {
            ActivityDepository.getInstance(depositoryContext).removeChangeListener(depositoryListener);
        }
        super.removeNotify();
    }

    @Override
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet()) {
            return super.getPreferredSize();
        }
        int fixed = rowLayout != null ? rowLayout.getNormalSize() : -1;
        if (categoryRoot != null) {
            int n = CategoryDepository.getChildren(categoryRoot).size();
            return new Dimension(CATEGORY_LABEL_WIDTH + 24 * 40, Math.max(1, n) * (fixed > 0 ? fixed : 30));
        } else if (primaryCellType == DateRangeI.RANGE_TYPE_HOUR) {
            DateRange day = new DateRange(rangeStart, DateRangeI.RANGE_TYPE_DAY, 1, null, null);
            int[] ys = rowPositions(hours(day.getStartMillis(), day.getEndMillis() + 1), 0);
            return new Dimension(200, ys[ys.length - 1]);
        }
        int rows = units(rangeStart, rangeEnd, DateRangeI.RANGE_TYPE_WEEK).size();
        return new Dimension(7 * 80, rows * (fixed > 0 ? fixed : 60));
    }

    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    public int getScrollableUnitIncrement(Rectangle visible, int orientation, int direction) {
        return 10;
    }

    public int getScrollableBlockIncrement(Rectangle visible, int orientation, int direction) {
        return orientation == javax.swing.SwingConstants.VERTICAL ? visible.height : visible.width;
    }

    public boolean getScrollableTracksViewportWidth() {
        return true;
    }

    public boolean getScrollableTracksViewportHeight() {
        return getParent() instanceof JViewport && getParent().getHeight() > getPreferredSize().height;
    }
}
