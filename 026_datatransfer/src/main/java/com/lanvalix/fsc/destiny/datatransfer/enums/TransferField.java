/*
 * Names every field a transfer object may carry and links each one to a text code. Data classes
 * such as Section refer to these constants in their fields tables. find resolves an incoming code
 * back to a constant, ignoring case and returning UNKNOWN for anything unmatched.
 */
package com.lanvalix.fsc.destiny.datatransfer.enums;

public enum TransferField {

    /**
     * UNKNOWN has a null code, so find never returns it as a match and returns it only as the
     * fallback.
     */
    UNKNOWN(null),
    ACCESS_LEVEL("ACCESS_LEVEL"),
    BARCODE("BARCODE"),
    BIRTHDATE("BIRTHDATE"),
    CARD_EXPIRATION_DATE("CARD_EXPIRATION_DATE"),
    /**
     * Codes mix upper-case and mixed-case spellings, but because find ignores case, "startdate"
     * and "StartDate" both resolve to DATE_START.
     */
    CATALOG_DESIG("CatalogDesignation"),
    CLASS_NAME("ClassName"),
    DATE_START("StartDate"),
    DATE_END("EndDate"),
    DISTRICTID("DISTRICTID"),
    EMAIL1("EMAIL_1"),
    EMAIL2("EMAIL_2"),
    ENROLL_CODE("ENROLL_CODE"),
    ENROLL_DATE("ENROLL_DATE"),
    ENROLL_MEMBERSHIP("ENROLL_MEMBERSHIP"),
    ENROLL_STATUS("ENROLL_STATUS"),
    GENDER("GENDER"),
    GRADE("GRADE"),
    GRADUATION_YEAR("GRADUATION_YEAR"),
    HOMEROOM("HOMEROOM"),
    IS_TEACHER("IS_TEACHER"),
    MEETS1("Meets1"),
    MSGID("MSGID"),
    /**
     * Codes need not equal constant names: NAME_FIRST uses "FIRST_NAME", EMAIL1 uses "EMAIL_1" and
     * USERPASSWORD uses "PASSWORD", so look fields up by code with find, not with valueOf.
     */
    NAME_FIRST("FIRST_NAME"),
    NAME_MIDDLE("MIDDLE_NAME"),
    NAME_LAST("LAST_NAME"),
    NICKNAME("NICKNAME"),
    OLD_SCHOOL_NUM("OLD_SCHOOL_NUM"),
    PATRON_TYPE("PATRON_TYPE"),
    PICTURE_PATH("PICTURE_PATH"),
    POLICY_ON_FILE("POLICY_ON_FILE"),
    PRIMARY_ADDR1("PRIMARY_ADDR1"),
    PRIMARY_ADDR2("PRIMARY_ADDR2"),
    PRIMARY_CITY("PRIMARY_CITY"),
    PRIMARY_STATE("PRIMARY_STATE"),
    PRIMARY_ZIPCODE("PRIMARY_ZIPCODE"),
    PRIMARY_PHONE1("PRIMARY_PHONE1"),
    PRIMARY_PHONE2("PRIMARY_PHONE2"),
    REFID("REFID"),
    SCHOOLCOURSEINFO_REFID("SchoolCourseInfoRefId"),
    SCHOOLINFO_REFID("SchoolInfoRefId"),
    SCHOOL_NUMx("SCHOOL_NUM"),
    SECONDARY_ADDR1("SECONDARY_ADDR1"),
    SECONDARY_ADDR2("SECONDARY_ADDR2"),
    SECONDARY_CITY("SECONDARY_CITY"),
    SECONDARY_STATE("SECONDARY_STATE"),
    SECONDARY_ZIPCODE("SECONDARY_ZIPCODE"),
    SECONDARY_PHONE1("SECONDARY_PHONE1"),
    SECONDARY_PHONE2("SECONDARY_PHONE2"),
    SECTION_IDENTIFIER("SectionIdentifier"),
    SECTIONINFO_REFID("SectionInfoRefId"),
    STATUS("STATUS"),
    STUDENT_NUM("STUDENT_NUM"),
    STUDENTPERSONAL_REFID("StudentPersonalRefId"),
    SUBJECT_AREA("SubjectArea"),
    TEACHER_REFID1("TeacherRefId1"),
    USER1("USER1"),
    USER2("USER2"),
    USER3("USER3"),
    USER4("USER4"),
    USER5("USER5"),
    USERNAME("USERNAME"),
    USERPASSWORD("PASSWORD");
    
    private String code;

    private TransferField(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns the first declared constant whose code matches, so each code must stay distinct for
     * its constant to be reachable; a null argument matches nothing and gives UNKNOWN.
     */
    public static TransferField find(String code) {

        for (int i = 0; i < values().length; i++) {
            // UNKNOWN has no code
            if (values()[i].code != null && values()[i].code.equalsIgnoreCase(code)) {
                return values()[i];
            }
        }

        return UNKNOWN;
    }
    
}
