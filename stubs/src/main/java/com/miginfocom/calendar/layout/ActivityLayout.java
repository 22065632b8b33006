// Stand-in for the calendar library's ActivityLayout: how activities are placed in a date area;
// the stand-in's area places them by time itself, so this only holds the layout.
package com.miginfocom.calendar.layout;

public abstract class ActivityLayout {
}
