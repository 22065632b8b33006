/*
 * Holds one booking: vehicle, customer, timing and status fields, plus the list of operations
 * booked under it. Besides plain accessors, it derives two values from that list: the description
 * of the longest operation, and the total duration of the operations that fall on the day given by
 * setCurrentDate. equals and hashCode use the same set of fields and leave out currentDate,
 * accountCode and status, so bookings that differ only in those compare equal.
 */
package org.obletec.availability.beans;

import java.util.Calendar;
import java.util.List;
import java.util.Vector;

public class BookingBean {
    
    private int bookingNumber;
    private String registrationNumber;
    private Calendar date;
    private Calendar dropTime;
    private boolean collect;
    private boolean wait;
    private String description;
    private String customerName;
    private boolean warranty;
    private boolean mot;
    private float duration;
    private String comments;
    /**
     * Package-private and starts as an empty Vector. getOperations returns this live list and
     * setOperations swaps in the caller's list, so later additions and removals change whichever
     * list is held.
     */
    List<OperationBean> operations = new Vector<OperationBean>();
    private String model;
    private Calendar required;
    private boolean scheduled;
    private boolean saAssigned;
    private boolean confirmed;
    private boolean courtesyCarAssigned;
    private String make;
    private String customerTel;
    private String courtesyCarReg;
    /**
     * Not part of equals or hashCode; it must be set before getDailyDuration is called, because
     * that method reads its day and year.
     */
    private Calendar currentDate;
    private String accountCode;
    private String status;
    
    /**
     * Gets the value of the booking number property
     * @return
     */
    public int getBookingNumber() {
        return bookingNumber;
    }

    /**
     * Sets the value of the booking number property
     * @param bookingNumber
     */
    public void setBookingNumber(int bookingNumber) {
        this.bookingNumber = bookingNumber;
    }

    /**
     * Gets the value of the date property
     * @return
     */
    private Calendar getDate() {
        // Private, so from outside the date can only be set; it still takes part in equals and
        // hashCode.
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
     * Gets the value of the drop time property
     * @return
     */
    public Calendar getDropTime() {
        return dropTime;
    }

    /**
     * Sets the value of the drop time property
     * @param dropTime
     */
    public void setDropTime(Calendar dropTime) {
        this.dropTime = dropTime;
    }

    /**
     * Gets the value of the collect property
     * @return
     */
    public boolean isCollect() {
        return collect;
    }

    /**
     * Sets the value of the collect property
     * @param collect
     */
    public void setCollect(boolean collect) {
        this.collect = collect;
    }

    /**
     * Gets the value of the wait property
     * @return
     */
    public boolean isWait() {
        return wait;
    }

    /**
     * Sets the value of the wait property
     * @param wait
     */
    public void setWait(boolean wait) {
        this.wait = wait;
    }

    /**
     * Gets the value of the description property
     * @return
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property
     * @param description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Gets the value of the customer name property
     * @return
     */
    public String getCustomerName() {
        return customerName;
    }

    /**
     * Sets the value of the customer name property
     * @param customerName
     */
    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    /**
     * Gets the value of the registration number property
     * @return
     */
    public String getRegistrationNumber() {
        return registrationNumber;
    }

    /**
     * Sets the value of the registration number property
     * @param registrationNumber
     */
    public void setRegistrationNumber(String registrationNumber) {
        this.registrationNumber = registrationNumber;
    }
    
    /**
     * Gets the value of the warranty property
     * @return
     */
    private boolean isWarranty() {
        // Like the scheduled, saAssigned and confirmed getters, this one is private; warranty is
        // read only by equals and hashCode.
        return warranty;
    }

    /**
     * Sets the value of the warranty property
     * @param warranty
     */
    public void setWarranty(boolean warranty) {
        this.warranty = warranty;
    }

    public boolean isMot() {
        return mot;
    }

    public void setMot(boolean mot) {
        this.mot = mot;
    }

    /**
     * Gets the duration of the booking
     * @return
     */
    public float getDuration() {
        // The stored duration is kept as given and is not derived from the operations;
        // getDailyDuration sums the operations instead.
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public Calendar getRequired() {
        return required;
    }

    public void setRequired(Calendar required) {
        this.required = required;
    }

    /**
     * Private; scheduled is read only by equals and hashCode.
     */
    private boolean isScheduled() {
        return scheduled;
    }

    public void setScheduled(boolean scheduled) {
        this.scheduled = scheduled;
    }

    /**
     * Private; saAssigned is read only by equals and hashCode.
     */
    private boolean isSaAssigned() {
        return saAssigned;
    }

    public void setSaAssigned(boolean saAssigned) {
        this.saAssigned = saAssigned;
    }

    public void setCurrentDate(Calendar currentDate) {
        this.currentDate = currentDate;
    }

    public Calendar getCurrentDate() {
        return currentDate;
    }

    /**
     * Private; confirmed is read only by equals and hashCode.
     */
    private boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public boolean isCourtesyCarAssigned() {
        return courtesyCarAssigned;
    }

    public void setCourtesyCarAssigned(boolean courtesyCarAssigned) {
        this.courtesyCarAssigned = courtesyCarAssigned;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public List<OperationBean> getOperations() {
        return operations;
    }

    /**
     * Keeps the given reference. A null list makes addOperation, removeOperation and both derived
     * getters throw NullPointerException, while equals and hashCode accept null.
     */
    public void setOperations(List<OperationBean> operations) {
        this.operations = operations;
    }
    
    /**
     * Removes the first element equal to the argument under List.remove(Object), and leaves the
     * list unchanged if none matches.
     */
    public void removeOperation(OperationBean operation){
        operations.remove(operation);
    }
    
    /**
     * Appends at the end and allows duplicates, so insertion order decides ties in
     * getProminentOperation.
     */
    public void addOperation(OperationBean operation){
        operations.add(operation);
    }

    public String getCustomerTel() {
        return customerTel;
    }

    public void setCustomerTel(String customerTel) {
        this.customerTel = customerTel;
    }

    public String getCourtesyCarReg() {
        return courtesyCarReg;
    }

    public void setCourtesyCarReg(String courtesyCarReg) {
        this.courtesyCarReg = courtesyCarReg;
    }

    /**
     * Returns the description of the operation with the largest duration. The comparison is
     * strict, so on a tie the earlier operation wins. For example, durations A 0, B 2.5 and C 2.5
     * pick A first through the empty-string fallback, then B at 2.5, and C does not beat 2.5, so
     * the result is B. An empty list returns an empty string.
     */
    public String getProminentOperation(){
        String prominentOperation = "";
        float prominentDuration = 0.0f;
        
        for (int i = 0; i < operations.size(); i++){
            OperationBean operationBean = operations.get(i);
            
            if (prominentDuration < operationBean.getDuration()){
                prominentOperation = operationBean.getDescription();
                prominentDuration = operationBean.getDuration();
            }

            // While no operation has had a positive duration, the current description is taken. So
            // if every duration is zero, the first operation with a non-empty description is
            // returned.
            if (prominentOperation.equals("")){
                prominentOperation = operationBean.getDescription();
            }
        }

        return prominentOperation;
    }

    public String getAccountCode() {
        return accountCode;
    }

    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }

    /**
     * Sums the durations of the operations whose date matches currentDate by day of year and year,
     * ignoring the time of day. For example, with currentDate on day 64, operations on day 64
     * lasting 1.5 and 2.0 and one on day 65 lasting 3.0 give 3.5. currentDate and every operation
     * date must be non-null.
     */
    public float getDailyDuration() {
        float dailyDuration = 0;
        
        
        for (int i = 0; i < operations.size(); i++){
            OperationBean operationBean = operations.get(i);
            
            Calendar operationDateTime = operationBean.getDate();
            
            // The year must match as well as the day of year, so the same day in another year is
            // not counted.
            if (operationDateTime.get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR) && 
                operationDateTime.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)){
                dailyDuration = dailyDuration + operationBean.getDuration();
            }

        }
        
        return dailyDuration;
    }

    /**
     * Compares every field except currentDate, accountCode and status. Reference fields match when
     * both are null or equals holds, and operations match element by element in order through
     * List.equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final BookingBean other = (BookingBean) obj;
        if (this.bookingNumber != other.bookingNumber) {
            return false;
        }
        if (this.registrationNumber != other.registrationNumber && (this.registrationNumber == null || !this.registrationNumber.equals(other.registrationNumber))) {
            return false;
        }
        if (this.date != other.date && (this.date == null || !this.date.equals(other.date))) {
            return false;
        }
        if (this.dropTime != other.dropTime && (this.dropTime == null || !this.dropTime.equals(other.dropTime))) {
            return false;
        }
        if (this.collect != other.collect) {
            return false;
        }
        if (this.wait != other.wait) {
            return false;
        }
        if (this.description != other.description && (this.description == null || !this.description.equals(other.description))) {
            return false;
        }
        if (this.customerName != other.customerName && (this.customerName == null || !this.customerName.equals(other.customerName))) {
            return false;
        }
        if (this.warranty != other.warranty) {
            return false;
        }
        if (this.mot != other.mot) {
            return false;
        }
        if (this.duration != other.duration) {
            return false;
        }
        if (this.comments != other.comments && (this.comments == null || !this.comments.equals(other.comments))) {
            return false;
        }
        if (this.operations != other.operations && (this.operations == null || !this.operations.equals(other.operations))) {
            return false;
        }
        if (this.model != other.model && (this.model == null || !this.model.equals(other.model))) {
            return false;
        }
        if (this.required != other.required && (this.required == null || !this.required.equals(other.required))) {
            return false;
        }
        if (this.scheduled != other.scheduled) {
            return false;
        }
        if (this.saAssigned != other.saAssigned) {
            return false;
        }
        if (this.confirmed != other.confirmed) {
            return false;
        }
        if (this.courtesyCarAssigned != other.courtesyCarAssigned) {
            return false;
        }
        if (this.make != other.make && (this.make == null || !this.make.equals(other.make))) {
            return false;
        }
        if (this.customerTel != other.customerTel && (this.customerTel == null || !this.customerTel.equals(other.customerTel))) {
            return false;
        }
        if (this.courtesyCarReg != other.courtesyCarReg && (this.courtesyCarReg == null || !this.courtesyCarReg.equals(other.courtesyCarReg))) {
            return false;
        }
        return true;
    }

    /**
     * Folds in the fields that equals compares, in the same order: the hash starts at 7 and each
     * step multiplies by 17. A null reference adds 0, a boolean adds 1 or 0, and floats enter
     * through their bit pattern.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 17 * hash + this.bookingNumber;
        hash = 17 * hash + (this.registrationNumber != null ? this.registrationNumber.hashCode() : 0);
        hash = 17 * hash + (this.date != null ? this.date.hashCode() : 0);
        hash = 17 * hash + (this.dropTime != null ? this.dropTime.hashCode() : 0);
        hash = 17 * hash + (this.collect ? 1 : 0);
        hash = 17 * hash + (this.wait ? 1 : 0);
        hash = 17 * hash + (this.description != null ? this.description.hashCode() : 0);
        hash = 17 * hash + (this.customerName != null ? this.customerName.hashCode() : 0);
        hash = 17 * hash + (this.warranty ? 1 : 0);
        hash = 17 * hash + (this.mot ? 1 : 0);
        hash = 17 * hash + Float.floatToIntBits(this.duration);
        hash = 17 * hash + (this.comments != null ? this.comments.hashCode() : 0);
        hash = 17 * hash + (this.operations != null ? this.operations.hashCode() : 0);
        hash = 17 * hash + (this.model != null ? this.model.hashCode() : 0);
        hash = 17 * hash + (this.required != null ? this.required.hashCode() : 0);
        hash = 17 * hash + (this.scheduled ? 1 : 0);
        hash = 17 * hash + (this.saAssigned ? 1 : 0);
        hash = 17 * hash + (this.confirmed ? 1 : 0);
        hash = 17 * hash + (this.courtesyCarAssigned ? 1 : 0);
        hash = 17 * hash + (this.make != null ? this.make.hashCode() : 0);
        hash = 17 * hash + (this.customerTel != null ? this.customerTel.hashCode() : 0);
        hash = 17 * hash + (this.courtesyCarReg != null ? this.courtesyCarReg.hashCode() : 0);
        return hash;
    }

    /**
     * Shows only the booking number; for example, number 42 gives Booking[42].
     */
    @Override
    public String toString(){
        return "Booking[" + Integer.toString(bookingNumber) + "]";
    }
}
