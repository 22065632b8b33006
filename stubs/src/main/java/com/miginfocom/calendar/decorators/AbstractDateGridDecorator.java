// Stand-in for the calendar library's AbstractDateGridDecorator: something painted over the cells
// of a date grid, in layer order; getDateGrid() gives the geometry of the cells.
package com.miginfocom.calendar.decorators;

import com.miginfocom.calendar.grid.DateGridContainer;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;

public abstract class AbstractDateGridDecorator {

    private final DateGridContainer container;
    private final int layerIndex;

    protected AbstractDateGridDecorator(DateGridContainer container, int layerIndex) {
        this.container = container;
        this.layerIndex = layerIndex;
    }

    public DateGridContainer getDateGrid() {
        return container;
    }

    public int getLayerIndex() {
        return layerIndex;
    }

    /** Paints into the grid's graphics; bounds is the grid's size. */
    public abstract void doPaint(Graphics2D g2, Rectangle bounds);

    /** Called when the grid's range or cells change. */
    public abstract void gridChanged(PropertyChangeEvent e);
}
