/*
 * Gives each kind of transfer object a fixed integer code, and find turns a code back into its
 * constant.
 */
package com.lanvalix.fsc.destiny.datatransfer.enums;

public enum ObjectType {

    /**
     * Codes are not contiguous, and ALL uses -1 while UNKNOWN uses 0, so both can be found by code
     * like any other constant.
     */
    ALL(-1),
    UNKNOWN(0),
    STUDENTPERSONAL(1),
    STAFFPERSONAL(2),
    SCHOOLINFO(3),
    STUDENTSCHOOLENROLLMENT(4),
    STUDENTMEAL(5),
    ROOMINFO(6),
    AUTHENTICATION(7),
    STUDENTCONTACT(8),
    STAFFASSIGNMENT(9),
    STUDENTPICTURE(10),
    LIBRARYPATRONSTATUS(11),
    LEAINFO(12),
    SCHOOLCOURSEINFO(13),
    TERMINFO(14),
    SECTIONINFO(15),
    STUDENTSECTIONENROLLMENT(16),
    STUDENTGRADE(17),
    ROOMTYPE(18),
    BUSROUTEINFO(19),
    BUSROUTEDETAIL(20),
    BUSSTOPINFO(21),
    STUDENTTRANSPORTINFO(22),
    BILLING(50),
    PAYMENT(51),
    SIF_LOGENTRY(99),
    PATRONSYNC_START(9001),
    PATRONSYNC_END(9002),
    CLASSSYNC_START(9003),
    CLASSSYNC_END(9004);

    private int code;

    private ObjectType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * A linear scan returns the first constant whose code matches; an unmatched code such as 23
     * gives UNKNOWN rather than null or an exception.
     */
    public static ObjectType find(int code) {

        for (int i = 0; i < values().length; i++) {
            if (values()[i].code == code) {
                return values()[i];
            }
        }

        return UNKNOWN;
    }
}
