package org.obletec.availability.beans;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AvailabilityBean {
    private Calendar date;
    private float capacity;
    private float booked;
    private float internal;
    private int wait;
    private int collect;
    private int mot;

    /**
     * Gets the value of the date property
     * @return
     */
    public Calendar getDate() {
        return date;
    }

    /**
     * Sets the value of the date property
     * @param date
     */
    public void setDate(Calendar date) {
        this.date = date;
    }

    /**
     * Gets the value of the capacity property
     * @return
     */
    public float getCapacity() {
        return capacity;
    }

    /**
     * Sets the value of the capacity property
     * @param capacity
     */
    public void setCapacity(float capacity) {
        this.capacity = capacity;
    }

    /**
     * Gets the value of the booked property
     * @return
     */
    public float getBooked() {
        return booked;
    }

    /**
     * Sets the value of the booked property
     * @param booked
     */
    public void setBooked(float booked) {
        this.booked = booked;
    }

    /**
     * Gets the value of the internal property
     * @return
     */
    private float getInternal() {
        return internal;
    }

    /**
     * Sets the value of the internal property
     * @param internal
     */
    public void setInternal(float internal) {
        this.internal = internal;
    }

    /**
     * Gets the value of the wait property
     * @return
     */
    public int getWait() {
        return wait;
    }

    /**
     * Sets the value of the wait property
     * @param wait
     */
    public void setWait(int wait) {
        this.wait = wait;
    }

    /**
     * Gets the value of the collect property
     * @return
     */
    public int getCollect() {
        return collect;
    }

    /**
     * Sets the value of the collect property
     * @param collect
     */
    public void setCollect(int collect) {
        this.collect = collect;
    }

    /**
     * Gets the value of the mot property
     * @return
     */
    public int getMot() {
        return mot;
    }

    /**
     * Sets the value of the mot property
     * @param mot
     */
    public void setMot(int mot) {
        this.mot = mot;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final AvailabilityBean other = (AvailabilityBean) obj;
        if (this.date != other.date && (this.date == null || !this.date.equals(other.date))) {
            return false;
        }
        if (this.capacity != other.capacity) {
            return false;
        }
        if (this.booked != other.booked) {
            return false;
        }
        if (this.internal != other.internal) {
            return false;
        }
        if (this.wait != other.wait) {
            return false;
        }
        if (this.collect != other.collect) {
            return false;
        }
        if (this.mot != other.mot) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 11 * hash + (this.date != null ? this.date.hashCode() : 0);
        hash = 11 * hash + Float.floatToIntBits(this.capacity);
        hash = 11 * hash + Float.floatToIntBits(this.booked);
        hash = 11 * hash + Float.floatToIntBits(this.internal);
        hash = 11 * hash + this.wait;
        hash = 11 * hash + this.collect;
        hash = 11 * hash + this.mot;
        return hash;
    }

    @Override
    public String toString(){
        return "Availability for " + new SimpleDateFormat("dd/MM/yyyy").format(getDate().getTime());
    }
}
