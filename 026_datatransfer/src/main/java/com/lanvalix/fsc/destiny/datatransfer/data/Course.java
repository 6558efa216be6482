/*
 * Describes one course record for transfer, with four text fields tagged for the SifData payload.
 * The fields table names each private field that the inherited XML builder reads, and validate
 * gathers every missing required value into one message before throwing.
 */
package com.lanvalix.fsc.destiny.datatransfer.data;

import com.lanvalix.fsc.destiny.datatransfer.enums.Action;
import com.lanvalix.fsc.destiny.datatransfer.enums.ObjectType;
import com.lanvalix.fsc.destiny.datatransfer.enums.TransferField;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Transfer object for a Course record (destiny=SchoolCourseInfo)
 */
@XmlRootElement(name = "Course")
public class Course extends DataObject {

    private static final long serialVersionUID = 1L;

    /**
     * Each row holds the tag, the declaring class and the field name. The name must match a
     * declared field exactly, or XML building fails with IllegalStateException. Row order sets tag
     * order. subjectArea is written when set but is not validated.
     */
    private Object[][] fields = {
            {TransferField.CLASS_NAME, Course.class, "className"},
            {TransferField.CATALOG_DESIG, Course.class, "catalogDesignation"},
            {TransferField.SCHOOLCOURSEINFO_REFID, Course.class, "schoolCourseInfoRefId"},
            {TransferField.SUBJECT_AREA, Course.class, "subjectArea"}
    };

    private String className;
    private String catalogDesignation;
    private String schoolCourseInfoRefId;
    private String subjectArea;

    public Course() {
        setObjectType(ObjectType.SCHOOLCOURSEINFO);
    }

    @Override
    public Object[][] getTransferFields() {
        // the base class reads these private fields through reflection
        return fields;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getCatalogDesignation() {
        return catalogDesignation;
    }

    public void setCatalogDesignation(String catalogDesignation) {
        this.catalogDesignation = catalogDesignation;
    }

    public String getSchoolCourseInfoRefId() {
        return schoolCourseInfoRefId;
    }

    public void setSchoolCourseInfoRefId(String schoolCourseInfoRefId) {
        this.schoolCourseInfoRefId = schoolCourseInfoRefId;
    }

    public String getSubjectArea() {
        return subjectArea;
    }

    public void setSubjectArea(String subjectArea) {
        this.subjectArea = subjectArea;
    }

    @Override
    public void validate() throws IllegalStateException {

        StringBuilder sb = new StringBuilder();
        testForNullOrEmpty(sb, "ACTION", getAction());
        testForNullOrEmpty(sb, "RefId", getRefId());

        // Only ADD and CHANGE require SchoolNum and the course fields. An unset SchoolNum still
        // fails, because getSchoolNum returns the text "null", which the empty test counts as
        // empty.
        if (Action.ADD.equals(getAction()) || Action.CHANGE.equals(getAction())) {
            testForNullOrEmpty(sb, "SchoolNum", getSchoolNum());
            testForNullOrEmpty(sb, "className", getClassName());
            testForNullOrEmpty(sb, "catalogDesignation", getCatalogDesignation());
            testForNullOrEmpty(sb, "schoolCourseInfoRefId", getSchoolCourseInfoRefId());
        }

        // All failures are reported together: a null RefId and className give "RefId cannot be
        // null or empty, className cannot be null or empty".
        if (sb.length() > 0) {
            throw new IllegalArgumentException(sb.toString());
        }
    }
}
