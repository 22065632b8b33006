/*
 * Holds one workshop operation's booking, customer and vehicle details and turns it into scheduler
 * activities. addActivity creates one DefaultActivity for each entry of activityIds. All of them
 * share the operation's start date and duration and carry booking, vehicle, customer and session
 * data, and each is handed to the "scheduler" ActivityDepository. The method then sets the
 * scheduled, techScheduled and split flags. removeActivity and removeActivities take activities
 * back out of that depository by id and clear flags, while removeActivityId only shrinks the local
 * id array. The date and activityIds must be set before addActivity is called.
 */
package org.obletec.availability.beans;

import com.miginfocom.calendar.activity.ActivityDepository;
import com.miginfocom.calendar.activity.DefaultActivity;
import com.miginfocom.util.dates.DateRange;
import com.miginfocom.util.dates.ImmutableDateRange;

import java.util.Calendar;

import org.obletec.autoview.session.Session;
import org.obletec.availability.ConnManager;

public class OperationBean implements Cloneable{

    private int bookingNumber;
    private Calendar date;
    private String operation;
    private String description;
    private String category;
    /**
     * Length in hours: addActivity multiplies it by 60 and truncates the result to whole minutes.
     */
    private float duration;
    private int operationNumber;
    /**
     * One id per scheduler activity; more than one entry makes addActivity mark the operation as
     * split. equals and hashCode use the array's identity, not its contents.
     */
    private Object[] activityIds;
    /**
     * Set by addActivity and cleared by every removal path.
     */
    private boolean scheduled;
    private boolean split;
    private String customerName;
    private String regNumber;
    /**
     * Passed unchanged to each created activity's setCategoryIDs.
     */
    private Object[] categoryIds;
    private int technicianCategory;
    /**
     * Becomes true only when addActivity runs with the paint context "workshop jobs"; cleared by
     * removeActivity.
     */
    private boolean techScheduled;
    private String make;
    private String model;
    private String customerTel;
    private String courtesyCarReg;

    public int getOperationNumber(){
        return this.operationNumber;
    }

    public void setOperationNumber(int operationNumber){
        this.operationNumber = operationNumber;
    }

    public String getDescription(){
        return this.description;
    }

    public int getBookingNumber(){
        return this.bookingNumber;
    }

    public String getCategory(){
        return this.category;
    }

    public Calendar getDate(){
        return this.date;
    }

    public float getDuration(){
        return this.duration;
    }

    public String getOperation(){
        return this.operation;
    }

    public void setBookingNumber(int bookingNumber){
        this.bookingNumber = bookingNumber;
    }

    public void setCategory(String category){
        this.category = category;
    }

    public void setDate(Calendar date){
        this.date = date;
    }

    public void setDuration(float duration){
        this.duration = duration;
    }

    public void setOperation(String operation){
        this.operation = operation;
    }

    public void setDescription(String description){
        this.description = description;
    }

    public boolean isScheduled() {
        return scheduled;
    }

    public void setScheduled(boolean scheduled) {
        this.scheduled = scheduled;
    }

    public boolean isSplit() {
        return split;
    }

    public void setSplit(boolean split) {
        this.split = split;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getRegNumber() {
        return regNumber;
    }

    public void setRegNumber(String regNumber) {
        this.regNumber = regNumber;
    }

    /**
     * Returns the internal array itself, so changes made by the caller are seen by addActivity and
     * the remove methods.
     */
    public Object[] getActivityIds() {
        return this.activityIds;
    }

    /**
     * Stores the caller's array without copying it.
     */
    public void setActivityIds(Object[] ids){
        this.activityIds = ids;
    }

    public Object[] getCategoryIds() {
        return categoryIds;
    }

    public void setCategoryIds(Object[] categoryIds) {
        this.categoryIds = categoryIds;
    }

    /**
     * Method add activity for broking
     * @param paintContext
     */
    public void addActivity(String paintContext, int sessionId){
        // Each id gets its own activity over the same range, not a share of it. With duration 1.5
        // the range is (int)(1.5*60) = 90 minutes from startMilis, and two ids give two 90-minute
        // activities.
        DefaultActivity defAct = null;
        // Start is the operation's date. A null date or a null activityIds throws here or at the
        // loop.
        long startMilis = getDate().getTimeInMillis();
        for (int i=0;i<getActivityIds().length;i++){
            defAct = new DefaultActivity(new ImmutableDateRange(new DateRange(startMilis, DateRange.RANGE_TYPE_MINUTE,
                    (int)(getDuration()*60),null, null)), getActivityIds()[i]);
            defAct.setCategoryIDs(getCategoryIds());
            defAct.setSummary(getCustomerName());
            defAct.setDescription(getRegNumber());
            defAct.setPaintContext(paintContext);
            defAct.setLocation("");
            // Property keys come from ConnManager. The result of Session.getSession(sessionId) is
            // dereferenced directly for company, branch and workshop, once per activity.
            defAct.setPropertySilent(ConnManager.BOOKING_NUMBER, getBookingNumber(), true);
            defAct.setPropertySilent(ConnManager.OPERATION_ID, getOperation(), true);
            defAct.setPropertySilent(ConnManager.OPERATION_CAT, getCategory(), true);
            defAct.setPropertySilent(ConnManager.COMPANY_ID, Session.getSession(sessionId).getCompanyId(), true);
            defAct.setPropertySilent(ConnManager.BRANCH_ID, Session.getSession(sessionId).getBranchId(), true);
            defAct.setPropertySilent(ConnManager.WORKSHOP_ID, Session.getSession(sessionId).getWorkshopId(), true);
            defAct.setPropertySilent(ConnManager.BOOKING_DESC, getDescription(), true);
            defAct.setPropertySilent(ConnManager.MAKE, getMake(), true);
            defAct.setPropertySilent(ConnManager.MODEL, getModel(), true);
            defAct.setPropertySilent(ConnManager.CUSTOMER_TEL, getCustomerTel(), true);
            defAct.setPropertySilent(ConnManager.COURTESY_CAR_REG, getCourtesyCarReg(), true);
            // The bean itself goes to the "scheduler" depository together with each activity.
            ActivityDepository.getInstance("scheduler").addBrokedActivity(defAct, this,3);
            setScheduled(true);
            // Uses equals, so any string with this content matches. A null paintContext throws
            // here, after the first activity has already been added.
            if (paintContext.equals("workshop jobs"))
                setTechScheduled(true);
            // split is only ever set true here, never reset, so a value left from an earlier call
            // stays.
            if (getActivityIds().length>1)
                setSplit(true);
        }
    }

    /**
     * Removes every id in activityIds from the depository through removeActivity but leaves the
     * array itself unchanged. With an empty array the loop never runs and no flag is reset.
     */
    public void removeActivities(){
        for (int i=0;i<activityIds.length;i++){
            removeActivity(activityIds[i]);
            setScheduled(false);
            setTechScheduled(false);
            setSplit(false);
        }
    }

    /**
     * Removes by id from the depository and clears scheduled and techScheduled but not split. The
     * id stays in activityIds until removeActivityId is called.
     */
    public void removeActivity(Object activityId){
        ActivityDepository.getInstance("scheduler").removeBrokedActivityById(activityId, 4);
        setScheduled(false);
        setTechScheduled(false);
    }

    /**
     * Builds an array one shorter than activityIds, holding the ids not identical (==) to
     * activityId in their original order; for example, ids [a, b, c] without b gives [a, c].
     */
    public void removeActivityId(Object activityId){
        int count = 0;
        Object newActivityIds[] = new Object[activityIds.length-1];
        for (int i=0;i<activityIds.length; i++){
            if (activityIds[i]!=activityId && count<newActivityIds.length)
                newActivityIds[count++] = activityIds[i];
        }
        setActivityIds(newActivityIds);
    }

    /**
     * index is a position in activityIds; a value outside 0..length-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void removeActivity(int index){
        removeActivity(activityIds[index]);
    }

    public boolean isTechScheduled() {
        return techScheduled;
    }

    public void setTechScheduled(boolean techScheduled) {
        this.techScheduled = techScheduled;
    }

    public int getTechnicianCategory() {
        return technicianCategory;
    }

    public void setTechnicianCategory(int technicianCategory) {
        this.technicianCategory = technicianCategory;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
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
     * All nineteen fields take part, including the scheduling flags, so a bean's equality changes
     * after addActivity or a removal. Reference fields match when both are null, the same object,
     * or equal by equals; arrays fall back to identity.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final OperationBean other = (OperationBean) obj;
        if (this.bookingNumber != other.bookingNumber) {
            return false;
        }
        if (this.date != other.date && (this.date == null || !this.date.equals(other.date))) {
            return false;
        }
        if (this.operation != other.operation && (this.operation == null || !this.operation.equals(other.operation))) {
            return false;
        }
        if (this.description != other.description && (this.description == null || !this.description.equals(other.description))) {
            return false;
        }
        if (this.category != other.category && (this.category == null || !this.category.equals(other.category))) {
            return false;
        }
        if (this.duration != other.duration) {
            return false;
        }
        if (this.operationNumber != other.operationNumber) {
            return false;
        }
        if (this.activityIds != other.activityIds && (this.activityIds == null || !this.activityIds.equals(other.activityIds))) {
            return false;
        }
        if (this.scheduled != other.scheduled) {
            return false;
        }
        if (this.split != other.split) {
            return false;
        }
        if (this.customerName != other.customerName && (this.customerName == null || !this.customerName.equals(other.customerName))) {
            return false;
        }
        if (this.regNumber != other.regNumber && (this.regNumber == null || !this.regNumber.equals(other.regNumber))) {
            return false;
        }
        if (this.categoryIds != other.categoryIds && (this.categoryIds == null || !this.categoryIds.equals(other.categoryIds))) {
            return false;
        }
        if (this.technicianCategory != other.technicianCategory) {
            return false;
        }
        if (this.techScheduled != other.techScheduled) {
            return false;
        }
        if (this.make != other.make && (this.make == null || !this.make.equals(other.make))) {
            return false;
        }
        if (this.model != other.model && (this.model == null || !this.model.equals(other.model))) {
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
     * Mixes the same nineteen fields in the same order as equals, multiplying by 31 from a seed of
     * 5. Nulls add 0, booleans add 1 or 0, duration adds its raw float bits, and arrays add their
     * identity hash to match equals.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 31 * hash + this.bookingNumber;
        hash = 31 * hash + (this.date != null ? this.date.hashCode() : 0);
        hash = 31 * hash + (this.operation != null ? this.operation.hashCode() : 0);
        hash = 31 * hash + (this.description != null ? this.description.hashCode() : 0);
        hash = 31 * hash + (this.category != null ? this.category.hashCode() : 0);
        hash = 31 * hash + Float.floatToIntBits(this.duration);
        hash = 31 * hash + this.operationNumber;
        hash = 31 * hash + (this.activityIds != null ? this.activityIds.hashCode() : 0);
        hash = 31 * hash + (this.scheduled ? 1 : 0);
        hash = 31 * hash + (this.split ? 1 : 0);
        hash = 31 * hash + (this.customerName != null ? this.customerName.hashCode() : 0);
        hash = 31 * hash + (this.regNumber != null ? this.regNumber.hashCode() : 0);
        hash = 31 * hash + (this.categoryIds != null ? this.categoryIds.hashCode() : 0);
        hash = 31 * hash + this.technicianCategory;
        hash = 31 * hash + (this.techScheduled ? 1 : 0);
        hash = 31 * hash + (this.make != null ? this.make.hashCode() : 0);
        hash = 31 * hash + (this.model != null ? this.model.hashCode() : 0);
        hash = 31 * hash + (this.customerTel != null ? this.customerTel.hashCode() : 0);
        hash = 31 * hash + (this.courtesyCarReg != null ? this.courtesyCarReg.hashCode() : 0);
        return hash;
    }



    /**
     * Builds the copy through the setters rather than super.clone. The copy is shallow: it shares
     * the activityIds and categoryIds arrays and the date Calendar, so changing the Calendar
     * through one bean is seen by the other.
     */
    @Override
    public Object clone(){
        OperationBean operationBean = new OperationBean();
        operationBean.setActivityIds(activityIds);
        operationBean.setBookingNumber(bookingNumber);
        operationBean.setCategory(category);
        operationBean.setCategory(category);
        operationBean.setCategoryIds(categoryIds);
        operationBean.setCustomerName(customerName);
        operationBean.setDate(date);
        operationBean.setDescription(description);
        operationBean.setDuration(duration);
        operationBean.setOperation(operation);
        operationBean.setOperationNumber(operationNumber);
        operationBean.setRegNumber(regNumber);
        operationBean.setScheduled(scheduled);
        operationBean.setSplit(split);
        operationBean.setTechScheduled(techScheduled);
        operationBean.setTechnicianCategory(technicianCategory);
        operationBean.setMake(make);
        operationBean.setModel(model);
        operationBean.setCustomerTel(customerTel);
        operationBean.setCourtesyCarReg(courtesyCarReg);
        return operationBean;
    }

    /**
     * Returns only the operation code, which is null until setOperation has been called.
     */
    @Override
    public String toString() {
        return operation;
    }
}
