// Stand-in for the calendar library's ActivityView: an activity as drawn in a date area, with the
// box it is drawn in. Tooltip providers receive it as the object under the mouse.
package com.miginfocom.calendar.activity.view;

import com.miginfocom.calendar.activity.Activity;
import com.miginfocom.util.PropertyKey;

import java.awt.Rectangle;

public class ActivityView {

    private final Activity model;
    private final Rectangle bounds;

    public ActivityView(Activity model, Rectangle bounds) {
        this.model = model;
        this.bounds = bounds;
    }

    public Activity getModel() {
        return model;
    }

    public Object getProperty(PropertyKey key) {
        return model.getProperty(key);
    }

    public Rectangle getBounds() {
        return new Rectangle(bounds);
    }
}
