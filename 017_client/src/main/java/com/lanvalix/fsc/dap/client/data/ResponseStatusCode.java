/*
 * Lists the status codes a response can carry, each one pairing an int code with a message looked
 * up through MessageHelper when the enum class is loaded. The sign and size of the code decide the
 * category. Zero and the positive states count as success. Negative codes, down to FAILURE at
 * Integer.MIN_VALUE, are errors. The two codes from WARNING upward are warnings, and they also
 * count as success.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.util.MessageHelper;

import java.io.Serializable;

public enum ResponseStatusCode implements Serializable {
    /**
     * Each message is looked up once, as the constants are created, so every later getMessage call
     * returns that same string.
     */
    SUCCESS(0, MessageHelper.getMessage("STATUS_SUCCESS")),
    FAILURE(Integer.MIN_VALUE, MessageHelper.getMessage("STATUS_FAILURE")),
    /**
     * The warning range starts at this code, so a new warning code must be no lower than this
     * value for isWarning to report it.
     */
    WARNING(1073741823, MessageHelper.getMessage("STATUS_WARNING")),
    CHECKED_OUT(1, MessageHelper.getMessage("STATUS_CHECKED_OUT")),
    CHECKED_IN(2, MessageHelper.getMessage("STATUS_CHECKED_IN")),
    /**
     * The error codes count down from -1 without gaps, and no two constants share a code.
     */
    CHECKOUT_HAS_EXPIRED(-1, MessageHelper.getMessage("STATUS_CHECKOUT_HAS_EXPIRED")),
    CHECKOUT_DOES_NOT_EXIST(-2, MessageHelper.getMessage("STATUS_CHECKOUT_DOES_NOT_EXIST")),
    ILLEGAL_ARGUMENT(-3, MessageHelper.getMessage("STATUS_ILLEGAL_ARGUMENT")),
    INVALID_NUMBER_OF_COPIES(-4, MessageHelper.getMessage("STATUS_INVALID_NUMBER_OF_COPIES")),
    NOT_ENOUGH_COPIES_AVAILABLE(-5, MessageHelper.getMessage("STATUS_NOT_ENOUGH_COPIES_AVAILABLE")),
    USER_ALREADY_HAS_COPY_CHECKED_OUT(-6, MessageHelper.getMessage("STATUS_USER_ALREADY_HAS_COPY_CHECKED_OUT")),
    SHELF_TITLE_CANT_BE_FOUND(-7, MessageHelper.getMessage("STATUS_SHELF_TITLE_CANT_BE_FOUND")),
    DUE_DATE_CANT_BE_DETERMINED(-8, MessageHelper.getMessage("STATUS_DUE_DATE_CANT_BE_DETERMINED")),
    CHECKOUT_CAN_NOT_BE_EXTENDED(-9, MessageHelper.getMessage("STATUS_CHECKOUT_CAN_NOT_BE_EXTENDED")),
    REACHED_MAX_OFFLINE_COPIES_FOR_CHECKOUT(-10, MessageHelper.getMessage("STATUS_REACHED_MAX_OFFLINE_COPIES_FOR_CHECKOUT")),
    BOOK_CANNOT_BE_DOWNLOADED(-11, MessageHelper.getMessage("STATUS_BOOK_CANNOT_BE_DOWNLOADED")),
    INVALID_CIRC_TYPE(-12, MessageHelper.getMessage("STATUS_INVALID_CIRC_TYPE")),
    USER_DOES_NOT_EXIST(-13, MessageHelper.getMessage("STATUS_USER_DOES_NOT_EXIST")),
    SHELF_DOES_NOT_EXIST(-14, MessageHelper.getMessage("STATUS_SHELF_DOES_NOT_EXIST")),
    DEMO_SHELF_CANNOT_CHECKOUT (-15, MessageHelper.getMessage("STATUS_DEMO_SHELF_CANNOT_CHECKOUT")),
    CHECKIN_NOT_ALLOWED_WITH_COPY_OFFLINE(-16, MessageHelper.getMessage("STATUS_CHECKIN_NOT_ALLOWED_WITH_COPY_OFFLINE")),
    CONVERSION_UNSUCCESSFUL(-17, MessageHelper.getMessage("STATUS_CONVERSION_UNSUCCESSFUL")),
    CIRC_INVALID_CONVERSION(-18, MessageHelper.getMessage("CIRC_INVALID_CONVERSION")),
    USER_ALREADY_HAS_COPY_ON_HOLD(-19, MessageHelper.getMessage("STATUS_ALREADY_ON_HOLD")),
    TEXTBOOKS_MAY_ONLY_BE_CHECKED_IN_BY_ADMIN(-20, MessageHelper.getMessage("TEXTBOOKS_MAY_ONLY_BE_CHECKED_IN_BY_ADMIN")),
    TEXTBOOKS_MAY_NOT_BE_CHECKED_OUT_THROUGH_THIS_INTERFACE(-21, MessageHelper.getMessage("TEXTBOOKS_MAY_NOT_BE_CHECKED_OUT_THROUGH_THIS_INTERFACE")),
    HOLDS_MAX_ZERO(-22, MessageHelper.getMessage("HOLDS_MAX_ZERO")),
    MAX_HOLDS_REACHED(-23, MessageHelper.getMessage("MAX_HOLDS_REACHED")),
    MAX_CHECKOUTS_REACHED(-24, MessageHelper.getMessage("MAX_CHECKOUTS_REACHED")),
    STATUS_CHECKOUT_NO_PERMISSION(-25,MessageHelper.getMessage("STATUS_CHECKOUT_NO_PERMISSION")),
    NO_HOLD_AVAILABLE_COPIES(-26, MessageHelper.getMessage("NO_HOLD_AVAILABLE_COPIES")),
    MONTHLY_ACCESS_EXPIRED(-27, MessageHelper.getMessage("MONTHLY_ACCESS_EXPIRED")),
    HOLD_CHECKOUT_NOT_AVAILABLE_TO_GUEST(-28, MessageHelper.getMessage("HOLD_CHECKOUT_NOT_AVAILABLE_TO_GUEST")),
    DISTRICT_USER_MAY_NOT_CHECKOUT(-29, MessageHelper.getMessage("DISTRICT_USER_MAY_NOT_CHECKOUT")),
    READER_DOES_NOT_SUPPORT_EPUB(-30, MessageHelper.getMessage("READER_DOES_NOT_SUPPORT_EPUB")),
    HOLDS_ONLY_ALLOWED_ON_LIBRARY_TITLES(-31, MessageHelper.getMessage("HOLDS_ONLY_ALLOWED_ON_LIBRARY_TITLES")),
    TITLE_NOT_PUSHED(-32, MessageHelper.getMessage("TITLE_NOT_PUSHED")),
    GUEST_USER_NOT_ALLOWED(-33, MessageHelper.getMessage("GUEST_USER_NOT_ALLOWED")),
    /**
     * Works out to 1073741824, one above WARNING. It must stay declared after WARNING, because a
     * reference to a constant that is not yet declared would not compile.
     */
    WARN_COPY_ALREADY_CHECKED_OUT(WARNING.getErrorCode() + 1, MessageHelper.getMessage("CIRC_WARN_ALREADY_CHECKED_OUT")),
    
    ;
 


    private static final int ERROR_CODE = Integer.MIN_VALUE;
    private static final int WARNING_CODE = 1073741823;
    private static final int SUCCESS_CODE = 0;

    private int errorCode;
    private String messages;

    ResponseStatusCode() {}

    /**
     * Every constant uses this constructor, so each has both a code and a message.
     */
    ResponseStatusCode(int errorCode, String message) {
        this.errorCode = errorCode;
        this.messages = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return messages;
    }

    /**
     * Treats every non-negative code as success, so CHECKED_IN (2) and WARNING both return true,
     * while FAILURE and CHECKOUT_HAS_EXPIRED (-1) return false.
     */
    public boolean isSuccess() {
        return errorCode >= 0;
    }

    /**
     * Only WARNING and WARN_COPY_ALREADY_CHECKED_OUT reach this threshold, and both also report
     * isSuccess true, so callers that need to tell the two apart must test isWarning first.
     */
    public boolean isWarning() {
        return errorCode >= WARNING_CODE;
    }

    /**
     * Always the exact opposite of isSuccess.
     */
    public boolean isError() {
        return errorCode < 0;
    }
}
