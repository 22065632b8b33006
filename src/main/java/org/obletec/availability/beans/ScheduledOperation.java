/*
 * Plain holder for one scheduled activity: its activity id, paint context, category ids, booking
 * number, operation id and category, and start and end values. Apart from getters and setters it
 * defines value equality over all of these, a matching hash and a one-line text of booking,
 * operation and activity.
 */
package org.obletec.availability.beans;

public class ScheduledOperation {
    private int activityId;
    private String paintContext;
    private Object[] categories;
    private int bookingNo;
    private String operationId;
    private String operationCategory;
    /**
     * Plain longs; nothing here checks that end is not before start.
     */
    private long start;
    private long end;

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public Object[] getCategories() {
        return categories;
    }

    public void setCategories(Object[] categories) {
        this.categories = categories;
    }

    public String getPaintContext() {
        return paintContext;
    }

    public void setPaintContext(String paintContext) {
        this.paintContext = paintContext;
    }

    public int getBookingNo() {
        return bookingNo;
    }

    public void setBookingNo(int bookingNo) {
        this.bookingNo = bookingNo;
    }

    public String getOperationCategory() {
        return operationCategory;
    }

    public void setOperationCategory(String operationCategory) {
        this.operationCategory = operationCategory;
    }

    public String getOperationId() {
        return operationId;
    }

    public void setOperationId(String operationId) {
        this.operationId = operationId;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    /**
     * All eight fields must match. categories counts as equal only when both are null or the same
     * array, since arrays inherit Object.equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ScheduledOperation other = (ScheduledOperation) obj;
        if (this.activityId != other.activityId) {
            return false;
        }
        if (this.paintContext != other.paintContext && (this.paintContext == null || !this.paintContext.equals(other.paintContext))) {
            return false;
        }
        if (this.categories != other.categories && (this.categories == null || !this.categories.equals(other.categories))) {
            return false;
        }
        if (this.bookingNo != other.bookingNo) {
            return false;
        }
        if (this.operationId != other.operationId && (this.operationId == null || !this.operationId.equals(other.operationId))) {
            return false;
        }
        if (this.operationCategory != other.operationCategory && (this.operationCategory == null || !this.operationCategory.equals(other.operationCategory))) {
            return false;
        }
        if (this.start != other.start) {
            return false;
        }
        if (this.end != other.end) {
            return false;
        }
        return true;
    }

    /**
     * Folds the same eight fields as equals with multiplier 17 from a seed of 7. Each long is cut
     * to an int by XOR of its high and low 32 bits; for example, a start of 2^32+5 contributes 1
     * xor 5 = 4.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 17 * hash + this.activityId;
        hash = 17 * hash + (this.paintContext != null ? this.paintContext.hashCode() : 0);
        hash = 17 * hash + (this.categories != null ? this.categories.hashCode() : 0);
        hash = 17 * hash + this.bookingNo;
        hash = 17 * hash + (this.operationId != null ? this.operationId.hashCode() : 0);
        hash = 17 * hash + (this.operationCategory != null ? this.operationCategory.hashCode() : 0);
        hash = 17 * hash + (int) (this.start ^ (this.start >>> 32));
        hash = 17 * hash + (int) (this.end ^ (this.end >>> 32));
        return hash;
    }

    /**
     * For example, bookingNo 12, operationId "A1" and activityId 7 give "Booking [12], Operation
     * Id [A1], Activity Id [7]"; a null operationId prints as null.
     */
    @Override
    public String toString() {
        return "Booking [" + Integer.toString(bookingNo) + "], Operation Id [" + operationId + "], Activity Id ["+ Integer.toString(activityId) +"]";
    }
}
