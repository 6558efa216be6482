package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.MessageHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;

import javax.ejb.FinderException;

/**
 * Class for holding constants and basic static methods for PatronType.
 */

public final class PatronTypeSpecs {

    private PatronTypeSpecs() {
    }
    
    // the possible values for the patron's SIF Type
    public static final long SIF_TYPE_UNASSIGNED = 0;
    public static final long SIF_TYPE_STUDENT = 1;
    public static final long SIF_TYPE_STAFF = 2;

    // SPEC: Patron Type - Patron Type default values
    // ***********************************************
    public static final long DEFAULT_PRIORITY = 2;
    public static final long DEFAULT_MAX_CHECKOUTS = 10;
    public static final long DEFAULT_MAX_HOLDS = 5;
    public static final long DEFAULT_PENDING_HOLD_EXPIRE = 21;
    public static final long DEFAULT_READY_HOLD_EXPIRE = 7;
    public static final boolean DEFAULT_BLOCK_ON_FINES_OR_OVERDUES = false;

    // SPEC: Patron Type maximum sizes of data element types (for new patron types)
    // ***********************************************
    public static final int MAX_SIZE_PATRON_TYPE_DESCRIPTION = 30;
    /**
     * This equals the length argument that PatronType passes to StringHelper.makeSortKey.
     */
    public static final int MAX_SIZE_PATRON_TYPE_SORT_KEY = 30;

    /*
     * Maps the SIF Type bigint value to a human-friendly "SIF Type" to be displayed
     * by Destiny; unknown values map to "Unassigned"
     */
    public static final String mapSifTypeDescription(long sifType) {
        String description = "";
        // The long is narrowed to int before matching, so only its low 32 bits count. For example,
        // 4294967297 narrows to 1 and shows as Student. Any value other than 1 or 2, including 0,
        // shows as Unassigned.
        switch ((int) sifType) {
        default:
            description =
                MessageHelper.formatMessage("PatronTypeSpecs_Unassigned");
            break;
        case (int) SIF_TYPE_STUDENT:
            description =
                MessageHelper.formatMessage("PatronTypeSpecs_Student");
            break;
        case (int) SIF_TYPE_STAFF:
            description =
                MessageHelper.formatMessage("PatronTypeSpecs_Staff");
            break;
        }
        return description;
    }

    // *********************************************************************
    // PatronTypeStatic Data Access
    // *********************************************************************

    public static String lookupDescription(Long patronTypeID)
        throws BaseException {
        String desc = null;
        // A null ID returns null without a lookup. An ID with no row throws BaseException without
        // the FinderException as its cause.
        if (patronTypeID != null) {
            try {
                PatronType pt = (PatronType) EJBHelper.findByPK(PatronType.class, patronTypeID);
                desc = pt.getPatronTypeDescription();
            } catch (FinderException ex) {
                throw new BaseException("Could not find patronType, ID: " +
                                        patronTypeID);
            }
        }
        return desc;
    }

    // *********************************************************************
    // Data Element Values
    // *********************************************************************

    /*
     * Default Faculty Patron Type Description
     */
    public static String getPatronTypeDescription_Faculty() {
        // The PatronType constructor compares descriptions against this localized text, so staff
        // SIF typing depends on the current message bundle.
        return MessageHelper.formatMessage("PatronTypeSpecs_Faculty");
    }

    /** Default Student Patron Type Description */
    public static String getPatronTypeDescription_Student() {
        return MessageHelper.formatMessage("PatronTypeSpecs_Student");
    }

    public static String getPrompt_PatronTypeDescription() {
        return MessageHelper.formatMessage("PatronTypeSpecs_PatronTypeDescription");
    }

}
