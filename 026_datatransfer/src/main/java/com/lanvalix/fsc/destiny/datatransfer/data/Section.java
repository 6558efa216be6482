/*
 * Represents a course section as a transferable data object of type SECTIONINFO, carrying its
 * dates, reference ids, identifier and meeting text. The fields table lists which transfer fields
 * map to which properties, and getTransferFields hands it to the base class. Both constructors set
 * the object type, and the two-argument form also copies the course and teacher reference ids.
 * validate always checks the action and RefId, and checks the remaining properties only when the
 * action is ADD or CHANGE.
 */
package com.lanvalix.fsc.destiny.datatransfer.data;

import com.lanvalix.fsc.destiny.datatransfer.enums.Action;
import com.lanvalix.fsc.destiny.datatransfer.enums.ObjectType;
import com.lanvalix.fsc.destiny.datatransfer.enums.TransferField;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Section")
public class Section extends DataObject {

    private static final long serialVersionUID = 1L;

    /**
     * Each row pairs a TransferField with the owning class and a property name given as a plain
     * string that matches a field below, so the compiler does not check a rename here; action,
     * RefId and SchoolNum have no row.
     */
    private Object fields[][] = {
        {TransferField.DATE_START, Section.class, "startDate"},
        {TransferField.DATE_END, Section.class, "endDate"},
        {TransferField.SECTIONINFO_REFID, Section.class, "sectionInfoRefId"},
        {TransferField.SCHOOLCOURSEINFO_REFID, Section.class, "schoolCourseInfoRefId"},
        {TransferField.TEACHER_REFID1, Section.class, "teacherRefId1"},
        {TransferField.SECTION_IDENTIFIER, Section.class, "sectionIdentifier"},
        {TransferField.MEETS1, Section.class, "meets1"} };

    private String startDate;
    private String endDate;
    private String sectionInfoRefId;
    private String schoolCourseInfoRefId;

    private String teacherRefId1;
    private String sectionIdentifier;
    private String meets1;

    public Section() {

        setObjectType(ObjectType.SECTIONINFO);
    }

    /**
     * Only the course-info and teacher reference ids are filled in, and the dates, section ids and
     * meeting text stay null until set. A null course or teacher throws NullPointerException.
     */
    public Section(Course course, Patron teacher) {

        setObjectType(ObjectType.SECTIONINFO);
        schoolCourseInfoRefId = course.getSchoolCourseInfoRefId();
        teacherRefId1 = teacher.getRefId();
    }

    @Override
    public Object[][] getTransferFields() {
        return fields;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getSectionInfoRefId() {
        return sectionInfoRefId;
    }

    public void setSectionInfoRefId(String sectionInfoRefId) {
        this.sectionInfoRefId = sectionInfoRefId;
    }

    public String getSchoolCourseInfoRefId() {
        return schoolCourseInfoRefId;
    }

    public void setSchoolCourseInfoRefId(String schoolCourseInfoRefId) {
        this.schoolCourseInfoRefId = schoolCourseInfoRefId;
    }

    public String getTeacherRefId1() {
        return teacherRefId1;
    }

    public void setTeacherRefId1(String teacherRefId1) {
        this.teacherRefId1 = teacherRefId1;
    }

    public String getSectionIdentifier() {
        return sectionIdentifier;
    }

    public void setSectionIdentifier(String sectionIdentifier) {
        this.sectionIdentifier = sectionIdentifier;
    }

    public String getMeets1() {
        return meets1;
    }

    public void setMeets1(String meets1) {
        this.meets1 = meets1;
    }

    /**
     * Throws an IllegalArgumentException if any required fields are missing.
     */
    @Override
    public void validate() throws IllegalStateException {

        StringBuilder sb = new StringBuilder();

        // These two checks run for every action; testForNullOrEmpty is handed the buffer, and any
        // text it leaves there means a check failed.
        testForNullOrEmpty(sb, "ACTION", getAction());
        testForNullOrEmpty(sb, "RefId", getRefId());
        
        // Putting the constants first keeps this null-safe, because a missing action just skips
        // the block and the ACTION check above has already recorded it. For any other action, only
        // ACTION and RefId are required.
        if (Action.ADD.equals(getAction()) || Action.CHANGE.equals(getAction())) {
            // required fields
            testForNullOrEmpty(sb, "SchoolNum", getSchoolNum());
            testForNullOrEmpty(sb, "startDate", getStartDate());
            testForNullOrEmpty(sb, "endDate", getEndDate());
            testForNullOrEmpty(sb, "sectionInfoRefId", getSectionInfoRefId());
            testForNullOrEmpty(sb, "schoolCourseInfoRefId", getSchoolCourseInfoRefId());
            testForNullOrEmpty(sb, "teacherRefId1", getTeacherRefId1());
            testForNullOrEmpty(sb, "sectionIdentifier", getSectionIdentifier());
            testForNullOrEmpty(sb, "meets1", getMeets1());
        }

        // Every check runs before this test, so one exception covers all gaps instead of stopping
        // at the first.
        if (sb.length() > 0) {
            throw new IllegalArgumentException(sb.toString());
        }
    }
}
