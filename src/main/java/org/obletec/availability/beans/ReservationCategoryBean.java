/*
 * Plain holder of one reservation category's id, display name, booked and capacity hours and day,
 * filled and read through its getters and setters with no checks between the values.
 */
package org.obletec.availability.beans;

import java.util.Calendar;

/**
 * Booked and capacity hours of one reservation category on one day.
 */
public class ReservationCategoryBean {
    private String category;
    private String categoryName;
    private float booked;
    private float capacity;
    /**
     * The Calendar is kept and returned as the same object, so changing it elsewhere changes this
     * bean's day as well.
     */
    private Calendar date;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public float getBooked() {
        return booked;
    }

    public void setBooked(float booked) {
        this.booked = booked;
    }

    public float getCapacity() {
        return capacity;
    }

    public void setCapacity(float capacity) {
        this.capacity = capacity;
    }

    public Calendar getDate() {
        return date;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }
}
