package com.lanvalix.fsc.commons.licensecheck;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import com.lanvalix.fsc.commons.datetime.TimestampHelper;

/**
 * One licensed service of a customer, as a licence-check reply lists it: the service, its result
 * code, start and expiry dates, grace days and an error text.
 */
public class LicenseCheckValue
{
    /** Form of the START_DATE and EXP_DATE values. */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy");

    private final String serviceID;
    private final int resultCode;
    private final Timestamp startDate;
    private final Timestamp expirationDate;
    private final int graceDays;
    private String errorString;

    public LicenseCheckValue(String serviceID, int resultCode, Timestamp startDate, Timestamp expirationDate, int graceDays) {
        this.serviceID = serviceID;
        this.resultCode = resultCode;
        this.startDate = startDate;
        this.expirationDate = expirationDate;
        this.graceDays = graceDays;
    }

    public String getServiceID() {
        return serviceID;
    }

    public void setErrorString(String errorString) {
        this.errorString = errorString;
    }

    /** True when day falls from the start date through the last second of the expiry date. */
    public boolean isActive(Timestamp day) {
        return !day.before(TimestampHelper.setToFirstSecondOfDay(startDate))
                && !day.after(TimestampHelper.setToLastSecondOfDay(expirationDate));
    }

    /** The SERVICE_ID_nn element of the reply. */
    public String toXML() {
        StringBuilder sb = new StringBuilder();
        sb.append("<SERVICE_ID_").append(serviceID).append('>');
        sb.append("<RESULT_CODE>").append(resultCode).append("</RESULT_CODE>");
        synchronized (DATE_FORMAT) {
            sb.append("<START_DATE>").append(DATE_FORMAT.format(startDate)).append("</START_DATE>");
            sb.append("<EXP_DATE>").append(DATE_FORMAT.format(expirationDate)).append("</EXP_DATE>");
        }
        sb.append("<GRACE>").append(graceDays).append("</GRACE>");
        if (errorString != null) {
            sb.append("<ERROR_STRING>").append(errorString).append("</ERROR_STRING>");
        }
        sb.append("</SERVICE_ID_").append(serviceID).append('>');
        return sb.toString();
    }
}
