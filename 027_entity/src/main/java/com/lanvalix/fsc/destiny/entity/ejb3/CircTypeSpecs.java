package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;

import javax.ejb.CreateException;

/**
 * Constants for CircType plus a factory that reports creation failures as BaseException.
 */
public class CircTypeSpecs {


    public static final String DEFAULT_CIRC_TYPE_DESCRIPTION_MEDIA = "System Default";
    /**
     * Descriptions longer than this are truncated on create.
     */
    public static final int MAX_SIZE_CIRC_TYPE_DESCRIPTION = 90;
    /**
     * Must equal the 90 hardcoded in CircType.setCircTypeSortKey.
     */
    public static final int MAX_SIZE_CIRC_TYPE_SORT_KEY = 90;
    /**
     * Defaults for the default* fields, used only by CircType.create(Long, String).
     */
    public static final long DEFAULT_DEFAULT_LOAN_PERIOD = 14L;
    public static final long DEFAULT_DEFAULT_PERIOD_TYPE = 0l;
    public static final long DEFAULT_DEFAULT_GRACE_PERIOD = 0L;
    public static final long DEFAULT_DEFAULT_MAX_RENEWALS = 0L;
    public static final long DEFAULT_DEFAULT_FINE_INCREMENT = 5L;
    public static final long DEFAULT_DEFAULT_MAX_FINE = 500L;
    public static final boolean DEFAULT_DEFAULT_OVERDUE_TO_LOST_ENABLED = false;
    public static final long DEFAULT_DEFAULT_OVERDUE_TO_LOST_DAYS = 90L;

    /**
     * The SQL Server NOLOCK hint reads without shared locks and can return uncommitted rows.
     */
    public static final String SELECT_FROM_CIRCTYPE = "SELECT CircTypeID FROM CircType WITH (NOLOCK) ";

    /**
     * This private constructor prevents anyone from instantiating this class.
     */
    private CircTypeSpecs() {
    }

    /**
     * @param siteID - the site id that we need to add this circ type to
     * @param description - the description of this circ type
     * @return - the created circ type
     * @throws BaseException
     */
    public static CircType createInstance(Long siteID, String description) throws BaseException {

        CircType obj = null;
        try {
            obj = CircType.create(siteID, description);
        } catch (CreateException ex) {
            // A CreateException from CircType.create is rethrown as BaseException with the
            // original as its cause.
            throw new BaseException("Failure Creating instance of 'CircType'", ex);
        }
        return obj;
    }

}
