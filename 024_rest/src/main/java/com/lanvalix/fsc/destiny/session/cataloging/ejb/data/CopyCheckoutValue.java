package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import com.lanvalix.fsc.destiny.entity.ejb3.DepartmentVO;
import com.lanvalix.fsc.destiny.entity.ejb3.LocationVO;
import com.lanvalix.fsc.destiny.session.backoffice.data.PatronInfoValue;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A copy's checkout: when it went out, is due and came back, and what it is checked out to (a
 * patron, a location or a department; only one of the three is set).
 */
public class CopyCheckoutValue implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The location a copy is checked out to. */
    public static class LocationInfoBean implements Serializable {

        private static final long serialVersionUID = 1L;

        private final LocationVO locationValue;

        public LocationInfoBean(LocationVO locationValue) {
            this.locationValue = locationValue;
        }

        public LocationVO getLocationValue() {
            return locationValue;
        }
    }

    /** The department a copy is checked out to. */
    public static class DepartmentInfoBean implements Serializable {

        private static final long serialVersionUID = 1L;

        private final DepartmentVO departmentValue;

        public DepartmentInfoBean(DepartmentVO departmentValue) {
            this.departmentValue = departmentValue;
        }

        public DepartmentVO getDepartmentValue() {
            return departmentValue;
        }
    }

    private final Timestamp dateOut;
    private final Timestamp dateDue;
    private final Timestamp dateReturned;
    private final PatronInfoValue.SitePatronInfo patronInfo;
    private final LocationInfoBean locationInfoBean;
    private final DepartmentInfoBean departmentInfoBean;

    public CopyCheckoutValue(Timestamp dateOut, Timestamp dateDue, Timestamp dateReturned, PatronInfoValue.SitePatronInfo patronInfo,
        LocationInfoBean locationInfoBean, DepartmentInfoBean departmentInfoBean) {
        this.dateOut = dateOut;
        this.dateDue = dateDue;
        this.dateReturned = dateReturned;
        this.patronInfo = patronInfo;
        this.locationInfoBean = locationInfoBean;
        this.departmentInfoBean = departmentInfoBean;
    }

    public Timestamp getDateOut() {
        return dateOut;
    }

    public Timestamp getDateDue() {
        return dateDue;
    }

    public Timestamp getDateReturned() {
        return dateReturned;
    }

    public PatronInfoValue.SitePatronInfo getPatronInfo() {
        return patronInfo;
    }

    public LocationInfoBean getLocationInfoBean() {
        return locationInfoBean;
    }

    public DepartmentInfoBean getDepartmentInfoBean() {
        return departmentInfoBean;
    }
}
