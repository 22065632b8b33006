// Stand-in for the calendar library's ShapeGradientPaint: a linear gradient from the first colour
// to the second across the filled shape's bounds, in the direction of the angle (degrees,
// counter-clockwise from east; 90 runs bottom to top).
package com.miginfocom.util.gfx;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

public class ShapeGradientPaint implements Paint {

    private final Color c1, c2;
    private final float angle;
    private final boolean cyclic;

    public ShapeGradientPaint(Color c1, Color c2, float angle, float length, float middle, boolean cyclic) {
        this.c1 = c1;
        this.c2 = c2;
        this.angle = angle;
        this.cyclic = cyclic;
    }

    public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds, AffineTransform xform, RenderingHints hints) {
        double a = Math.toRadians(angle), dx = Math.cos(a), dy = -Math.sin(a);
        double half = (Math.abs(dx) * userBounds.getWidth() + Math.abs(dy) * userBounds.getHeight()) / 2;
        float cx = (float) userBounds.getCenterX(), cy = (float) userBounds.getCenterY();
        return new GradientPaint(cx - (float) (dx * half), cy - (float) (dy * half), c1, cx + (float) (dx * half), cy + (float) (dy * half), c2, cyclic)
                .createContext(cm, deviceBounds, userBounds, xform, hints);
    }

    public int getTransparency() {
        return c1.getAlpha() == 255 && c2.getAlpha() == 255 ? OPAQUE : TRANSLUCENT;
    }
}
