package com.lanvalix.fsc.sif.testing.testobjects;

import java.io.Serializable;

/**
 * A programmatic representation of a SIF student section enrollment.
 *
 */
public class TestSifStudentSectionEnrollment extends TestObjectBase implements Serializable
{
    /**
     * Name of the key field; getPK returns its value.
     */
    public static String PRIMARY_KEY_FIELD = "studentSectionEnrollmentRefId";

    private String studentSectionEnrollmentRefId = null;
    private String studentPersonalRefId = null;
    private String sectionInfoRefId = null;
    private Integer schoolYear = null;
    /**
     * Set to true here and never changed, since no setter exists.
     */
    private boolean isTempRow = true;

    private TestSifPatron patron = null;
    private TestSifSectionInfo sectionInfo = null;
    private TestSifSchoolCourseInfo schoolCourseInfo = null;

    /**
     * Convenience method to construct a new StudentSectionEnrollment and
     * handle all dependencies.
     *
     * @param patron
     * @param sectionInfo
     * @param schoolCourseInfo
     * @param schoolYear the school year, or null for the current one
     * @return the new enrollment
     */
    public static TestSifStudentSectionEnrollment createStudentSectionEnrollment(
            TestSifPatron patron,
            TestSifSectionInfo sectionInfo,
            TestSifSchoolCourseInfo schoolCourseInfo,
            Integer schoolYear)
    {
        // Links a student to a section and its course. None of the three object arguments may be
        // null, since each is read. The section passed in is changed: its course ref id is
        // overwritten with this course's id. Each call gets a fresh enrollment ref id.
        TestSifStudentSectionEnrollment enrollment = new TestSifStudentSectionEnrollment();

        enrollment.studentSectionEnrollmentRefId = UUID.getUUID();

        enrollment.patron = patron;
        enrollment.studentPersonalRefId = patron.getPatronRefId();

        sectionInfo.setSchoolCourseInfoRefId(schoolCourseInfo.getSchoolCourseInfoRefId());
        enrollment.sectionInfo = sectionInfo;
        enrollment.sectionInfoRefId = sectionInfo.getSectionInfoRefId();

        enrollment.schoolCourseInfo = schoolCourseInfo;

        // A null year falls back to the current year from the shared TestSifSchoolYear instance;
        // any other value is kept as given.
        if (schoolYear != null)
        {
            enrollment.schoolYear = schoolYear;
        }
        else
        {
            enrollment.schoolYear = TestSifSchoolYear.getInstance().getSchoolYear();
        }

        return enrollment;
    }

    /**
     * @return Returns the studentSectionEnrollmentRefId.
     */
    public String getStudentSectionEnrollmentRefId()
    {
        return studentSectionEnrollmentRefId;
    }
    /**
     * @param studentSectionEnrollmentRefId The studentSectionEnrollmentRefId to set.
     */
    public void setStudentSectionEnrollmentRefId(String studentSectionEnrollmentRefId)
    {
        this.studentSectionEnrollmentRefId = studentSectionEnrollmentRefId;
    }
    /**
     * @return Returns the studentPersonalRefId.
     */
    public String getStudentPersonalRefId()
    {
        return studentPersonalRefId;
    }
    /**
     * @param studentPersonalRefId The studentPersonalRefId to set.
     */
    public void setStudentPersonalRefId(String studentPersonalRefId)
    {
        this.studentPersonalRefId = studentPersonalRefId;
    }
    /**
     * @return Returns the sectionInfoRefId.
     */
    public String getSectionInfoRefId()
    {
        return sectionInfoRefId;
    }
    /**
     * @param sectionInfoRefId The sectionInfoRefId to set.
     */
    public void setSectionInfoRefId(String sectionInfoRefId)
    {
        this.sectionInfoRefId = sectionInfoRefId;
    }
    /**
     * @return Returns the schoolYear.
     */
    public Integer getSchoolYear()
    {
        return schoolYear;
    }
    /**
     * @param schoolYear The schoolYear to set.
     */
    public void setSchoolYear(Integer schoolYear)
    {
        this.schoolYear = schoolYear;
    }
    /**
     * @return Returns the isTempRow flag.
     */
    public boolean isTempRow()
    {
        return isTempRow;
    }
    /**
     * @return Returns the patron.
     */
    public TestSifPatron getPatron()
    {
        return patron;
    }
    /**
     * @param patron The patron to set.
     */
    public void setPatron(TestSifPatron patron)
    {
        this.patron = patron;
    }
    /**
     * @return Returns the sectionInfo.
     */
    public TestSifSectionInfo getSectionInfo()
    {
        return sectionInfo;
    }
    /**
     * @param sectionInfo The sectionInfo to set.
     */
    public void setSectionInfo(TestSifSectionInfo sectionInfo)
    {
        this.sectionInfo = sectionInfo;
    }


    /**
     * @return Returns the schoolCourseInfo.
     */
    public TestSifSchoolCourseInfo getSchoolCourseInfo()
    {
        return schoolCourseInfo;
    }

    /**
     * @param schoolCourseInfo The schoolCourseInfo to set.
     */
    public void setSchoolCourseInfo(TestSifSchoolCourseInfo schoolCourseInfo)
    {
        this.schoolCourseInfo = schoolCourseInfo;
    }

    /*
     * @see com.lanvalix.fsc.sif.testing.testobjects.TestObjectBase#getPK()
     */
    @Override
    public String getPK()
    {
        return getStudentSectionEnrollmentRefId();
    }

    /*
     * @see com.lanvalix.fsc.sif.testing.testobjects.TestObjectBase#toString()
     */
    @Override
    public String toString()
    {
        // Needs a non-null patron. A null name part prints as the text "null", because of Java
        // string concatenation.
        return patron.getLastName() + ", " + patron.getFirstName() + " " + patron.getMiddleName();
    }

}
