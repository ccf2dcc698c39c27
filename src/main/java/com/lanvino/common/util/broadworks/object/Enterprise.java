/*
 * Pairs an EnterpriseDirectory with three int counters: a start index, a number of records and a
 * total available count. All are stored as given, with no range checks and no consistency check
 * against the directory's size. The no-argument constructor leaves the counters at zero and the
 * directory null. clone() copies the counters and delegates to EnterpriseDirectory.clone(), so the
 * copy gets its own list.
 */
package com.lanvino.common.util.broadworks.object;

import java.io.Serializable;

public class Enterprise implements Serializable {

    private static final long serialVersionUID = 176815134078125110L;
    private int startIndex;

    private int numberOfRecords;

    private int totalAvailableRecords;

    private EnterpriseDirectory enterpriseDirectory;

    public Enterprise() {
    }

    /**
     * Keeps the passed directory by reference, so later changes made through it are visible here.
     */
    public Enterprise(int startIndex, int numberOfRecords, int totalAvailableRecords, EnterpriseDirectory enterpriseDirectory) {
        this.startIndex = startIndex;
        this.numberOfRecords = numberOfRecords;
        this.totalAvailableRecords = totalAvailableRecords;
        this.enterpriseDirectory = enterpriseDirectory;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getNumberOfRecords() {
        return numberOfRecords;
    }

    public int getTotalAvailableRecords() {
        return totalAvailableRecords;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setNumberOfRecords(int numberOfRecords) {
        this.numberOfRecords = numberOfRecords;
    }

    public void setTotalAvailableRecords(int totalAvailableRecords) {
        this.totalAvailableRecords = totalAvailableRecords;
    }

    public EnterpriseDirectory getEnterpriseDirectory() {
        return enterpriseDirectory;
    }

    public void setEnterpriseDirectory(EnterpriseDirectory enterpriseDirectory) {
        this.enterpriseDirectory = enterpriseDirectory;
    }

    @Override
    public String toString() {
        return "Enterprise [startIndex=" + startIndex + ", numberOfRecords=" + numberOfRecords
                + ", totalAvailableRecords=" + totalAvailableRecords + ", enterpriseDirectory="
                + enterpriseDirectory + "]";
    }

    /**
     * A null directory stays null in the copy instead of being cloned, so clone() works on an
     * instance built with the no-argument constructor.
     */
    @Override
    public Enterprise clone() {
        return new Enterprise(this.startIndex, this.numberOfRecords, this.totalAvailableRecords,
                this.enterpriseDirectory != null ? this.enterpriseDirectory.clone() : null);
    }

}
