/*
 * Links one student to one section as a STUDENTSECTIONENROLLMENT transfer object holding only the
 * section's and the student's reference ids. The fields table exposes both to the transfer layer,
 * and validate requires them, plus the action and RefId, whatever action is set.
 */
package com.lanvalix.fsc.destiny.datatransfer.data;

import com.lanvalix.fsc.destiny.datatransfer.enums.ObjectType;
import com.lanvalix.fsc.destiny.datatransfer.enums.TransferField;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "SectionEnrollment")
public class SectionEnrollment extends DataObject {

    private static final long serialVersionUID = 1L;

    private Object fields[][] = {
        {TransferField.SECTIONINFO_REFID, SectionEnrollment.class, "sectionInfoRefId"},
        {TransferField.STUDENTPERSONAL_REFID, SectionEnrollment.class, "studentPersonalRefId"} };

    private String sectionInfoRefId;
    private String studentPersonalRefId;

    public SectionEnrollment() {

        setObjectType(ObjectType.STUDENTSECTIONENROLLMENT);
    }

    /**
     * Reads the section's SectionInfoRefId, so a Section built only from a course and a teacher
     * yields a null id here unless setSectionInfoRefId was called on it first.
     */
    public SectionEnrollment(Section section, Patron student) {

        setObjectType(ObjectType.STUDENTSECTIONENROLLMENT);
        sectionInfoRefId = section.getSectionInfoRefId();
        studentPersonalRefId = student.getRefId();
    }

    @Override
    public Object[][] getTransferFields() {
        return fields;
    }

    public String getSectionInfoRefId() {
        return sectionInfoRefId;
    }

    public void setSectionInfoRefId(String sectionInfoRefId) {
        this.sectionInfoRefId = sectionInfoRefId;
    }

    public String getStudentPersonalRefId() {
        return studentPersonalRefId;
    }

    public void setStudentPersonalRefId(String studentPersonalRefId) {
        this.studentPersonalRefId = studentPersonalRefId;
    }

    /**
     * Throws an IllegalArgumentException if any required fields are missing.
     */
    @Override
    public void validate() throws IllegalStateException {

        StringBuilder sb = new StringBuilder();

        testForNullOrEmpty(sb, "ACTION", getAction());
        testForNullOrEmpty(sb, "RefId", getRefId());

        // Unlike in Section, these checks apply to every action, not only ADD or CHANGE.
        testForNullOrEmpty(sb, "sectionInfoRefId", getSectionInfoRefId());
        testForNullOrEmpty(sb, "studentPersonalRefId", getStudentPersonalRefId());        

        if (sb.length() > 0) {
            throw new IllegalArgumentException(sb.toString());
        }
    }
}
