/*
 * Value object naming a removed category by company, branch and category ids plus a courtesy-car
 * flag. equals and hashCode both use all four fields, so instances behave consistently as keys in
 * hash-based sets and maps.
 */
package org.obletec.data;

public class RemovedCategory {

    private int companyId;
    private int branchId;
    private int categoryId;
    private boolean courtesyCar;

    /**
     * The no-argument form leaves all ids at 0 and the flag false, for callers that fill it
     * through the setters.
     */
    public RemovedCategory() {}

    public RemovedCategory(int companyId, int branchId, int categoryId, boolean courtesyCar) {
        this.companyId = companyId;
        this.branchId = branchId;
        this.categoryId = categoryId;
        this.courtesyCar = courtesyCar;
    }

    public int getBranchId() {
        return branchId;
    }

    public void setBranchId(int branchId) {
        this.branchId = branchId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public boolean isCourtesyCar() {
        return courtesyCar;
    }

    public void setCourtesyCar(boolean courtesyCar) {
        this.courtesyCar = courtesyCar;
    }

    @Override
    public boolean equals(Object obj) {
        if( obj == null) {
            return false;
        }
        // Comparing exact classes means a subclass instance never equals a RemovedCategory.
        if(getClass() != obj.getClass() ) {
            return false;
        }
        RemovedCategory other = (RemovedCategory) obj;
        if(this.companyId != other.companyId) {
            return false;
        }
        if(this.branchId != other.branchId) {
            return false;
        }
        if(this.categoryId != other.categoryId) {
            return false;
        }
        if(this.courtesyCar != other.courtesyCar) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // For ids 1, 2, 3 and flag true the steps give 3, 220, 16062, 1172529 and 85594618; large
        // ids let int overflow wrap, which keeps the result consistent with equals.
        int hash = 3;
        hash = 73 * hash + this.companyId;
        hash = 73 * hash + this.branchId;
        hash = 73 * hash + this.categoryId;
        hash = 73 * hash + (this.courtesyCar ? 1 : 0);
        return hash;
    }

    @Override
    public String toString() {
        // courtesyCar is left out, so two unequal objects can print the same text.
        return "Removed Category [" + Integer.toString(companyId) + "," + Integer.toString(branchId) + "," + Integer.toString(categoryId) + "]";
    }
}
