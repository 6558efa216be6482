/*
 * Describes one patron's status for XML output under a PatronStatus root: identity fields plus a
 * list of per-school entries, each holding its own checkouts, fines and holds. String getters trim
 * on read and return null for unset values, while setters store the text unchanged. The school
 * list is created lazily, so it is null until addSchool or setSchools supplies one.
 */
package com.lanvalix.fsc.destiny.datatransfer.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "PatronStatus")
public class PatronStatus extends DataRecordBase {
    private String refId;
    private String patronId;
    private String lastName;
    private String firstName;
    private String middleName;
    private String districtId;
    private String birthDate;
    private String gradeLevel;
    /**
     * Stays null on a new object, so callers of getSchools must allow for null rather than expect
     * an empty list.
     */
    private List<PatronStatus_School> schools;

    @XmlElement(name = "RefId")
    public String getRefId() {
        return refId == null ? null : refId.trim();
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    @XmlElement(name = "PatronId")
    public String getPatronId() {
        return patronId == null ? null : patronId.trim();
    }

    public void setPatronId(String patronId) {
        this.patronId = patronId;
    }

    @XmlElement(name = "NameLast")
    public String getLastName() {
        return lastName == null ? null : lastName.trim();
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    @XmlElement(name = "NameFirst")
    public String getFirstName() {
        return firstName == null ? null : firstName.trim();
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    @XmlElement(name = "NameMiddle")
    public String getMiddleName() {
        return middleName == null ? null : middleName.trim();
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    @XmlElement(name = "DistrictId")
    public String getDistrictId() {
        return districtId == null ? null : districtId.trim();
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    @XmlElement(name = "BirthDate")
    public String getBirthDate() {
        return birthDate == null ? null : birthDate.trim();
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    @XmlElement(name = "GradeLevel")
    public String getGradeLevel() {
        return gradeLevel == null ? null : gradeLevel.trim();
    }

    public void setGradeLevel(String gradeLevel) {
        this.gradeLevel = gradeLevel;
    }

    @XmlElementWrapper(name = "Schools")
    @XmlElement(name = "School")
    public List<PatronStatus_School> getSchools() {
        return schools;
    }

    /**
     * Creates the list on first use, so the first call turns getSchools from null into a
     * one-element list. A null school is added as given.
     */
    public void addSchool(PatronStatus_School school) {
        if (schools == null) {
            schools = new ArrayList<>();
        }
        schools.add(school);
    }

    /**
     * Replaces the reference, so a later addSchool appends to the list passed in. Passing null
     * returns the object to its unset state, in which the next addSchool starts a fresh list.
     */
    public void setSchools(List<PatronStatus_School> schools) {
        this.schools = schools;
    }
}
