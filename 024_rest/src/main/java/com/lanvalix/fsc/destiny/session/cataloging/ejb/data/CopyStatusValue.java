package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import com.lanvalix.fsc.destiny.entity.ejb3.CopyVO;

import java.io.Serializable;

/**
 * A copy's status as the circulation desk shows it: the copy with its title and where it belongs,
 * and its checkout while it is out.
 */
public class CopyStatusValue implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The copy, its title, circulation type, status and where it belongs. */
    public static class CopyInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        private final CopyVO copyValue;
        private final String title;
        private final String author;
        private final String isbn;
        private final String circTypeDescription;
        private final String status;
        private final String locationDescription;
        private final String departmentName;
        private final String custodianName;

        public CopyInfo(CopyVO copyValue, String title, String author, String isbn, String circTypeDescription, String status,
            String locationDescription, String departmentName, String custodianName) {
            this.copyValue = copyValue;
            this.title = title;
            this.author = author;
            this.isbn = isbn;
            this.circTypeDescription = circTypeDescription;
            this.status = status;
            this.locationDescription = locationDescription;
            this.departmentName = departmentName;
            this.custodianName = custodianName;
        }

        public CopyVO getCopyValue() {
            return copyValue;
        }

        public String getTitle() {
            return title;
        }

        public String getAuthor() {
            return author;
        }

        public String getIsbn() {
            return isbn;
        }

        public String getCircTypeDescription() {
            return circTypeDescription;
        }

        /** @return the status as the desk reads it */
        public String getStatus() {
            return status;
        }

        public String getLocationDescription() {
            return locationDescription;
        }

        public String getDepartmentName() {
            return departmentName;
        }

        public String getCustodianName() {
            return custodianName;
        }
    }

    private final CopyInfo copyInfo;
    private final CopyCheckoutValue currentCheckout;

    /**
     * @param currentCheckout the copy's checkout, null while it is in
     */
    public CopyStatusValue(CopyInfo copyInfo, CopyCheckoutValue currentCheckout) {
        this.copyInfo = copyInfo;
        this.currentCheckout = currentCheckout;
    }

    public CopyInfo getCopyInfo() {
        return copyInfo;
    }

    public CopyCheckoutValue getCurrentCheckout() {
        return currentCheckout;
    }
}
