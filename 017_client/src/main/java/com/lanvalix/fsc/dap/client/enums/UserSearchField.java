/*
 * Maps each user search option to a field name string; ALL maps to an empty string rather than to
 * a field.
 */
package com.lanvalix.fsc.dap.client.enums;

public enum UserSearchField {
    ALL(""), LAST("lastName"), MIDDLE("middleName"), FIRST("firstName"), USER_NAME("userName"), BARCODE("patronBarcode"), USER_DEFINED_1(
            "ud1Value"), USER_DEFINED_2("ud2Value"), USER_DEFINED_3("ud3Value"), USER_DEFINED_4("ud4Value"), USER_DEFINED_5(
            "ud5Value"), HOMEROOM("homeroomName"), GRADE_LEVEL("gradeLevel"), IS_TEACHER("isTeacher"), GROUPS("groups");

    private String fieldName;

    /**
     * Nested enum with its own two constants; it carries no data and has no link to the outer
     * constants.
     */
    public enum TableName {
        USER,
        SITE_USER
    }

    private UserSearchField(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return this.fieldName;
    }

}
