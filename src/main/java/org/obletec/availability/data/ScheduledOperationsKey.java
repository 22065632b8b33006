/*
 * Key joining a booking id, an operation id, a day of year and a year, all set only in the
 * constructor; equals and hashCode use all four, so two keys for the same operation on different
 * days or years stay distinct.
 */
package org.obletec.availability.data;

/**
 * Key of ScheduledOperationMap: one operation of one booking on one day. The year is part of the
 * key because the day of year repeats every year.
 */
public class ScheduledOperationsKey {

    private int bookingId;
    private String operationId;
    private int dayOfYear;
    private int year;

    public ScheduledOperationsKey(int bookingId, String operationId, int dayOfYear, int year) {
        this.bookingId = bookingId;
        this.operationId = operationId;
        this.dayOfYear = dayOfYear;
        this.year = year;
    }

    public int getBookingId() {
        return bookingId;
    }

    public String getOperationId() {
        return operationId;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Comparing classes rather than using instanceof means a subclass instance is never equal
        // to a plain key.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ScheduledOperationsKey other = (ScheduledOperationsKey) obj;
        if (this.bookingId != other.bookingId) {
            return false;
        }
        // Matches when both ids are the same reference, including both null, or equal strings.
        if (this.operationId != other.operationId && (this.operationId == null || !this.operationId.equals(other.operationId))) {
            return false;
        }
        if (this.dayOfYear != other.dayOfYear) {
            return false;
        }
        if (this.year != other.year) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Fields are mixed in the order equals checks them, e.g. booking 2, null operation, day
        // 10, year 3 gives 5, 187, 6919, 256013, 9472484.
        int hash = 5;
        hash = 37 * hash + this.bookingId;
        hash = 37 * hash + (this.operationId != null ? this.operationId.hashCode() : 0);
        hash = 37 * hash + this.dayOfYear;
        hash = 37 * hash + this.year;
        return hash;
    }
}
