package com.lanvalix.fsc.sif.testing.testobjects;

import java.io.Serializable;

public class TestSifSchoolCourseInfo extends TestObjectBase implements Serializable {

    /**
     * A canned list of well-known Subject Areas. Might be useful for
     * constructing strings that "seem real".
     *
     * The data below is organized into a 1-dimensional String array,
     * grouped in "key/value" pairs. The key is a number, like "01" or
     * "29", which is longer than one digit because it has leading "0"s
     * where needed. But we may choose to treat this as two numeric
     * digits. The value is a String label, one word to a few words,
     * like "English Language and Literature".
     */
    public static final String[] SUBJECT_AREAS_1 = { "01", "Agriculture and Renewable Natural Resources", "02",
            "Business", "03", "Computer and Information Sciences", "04", "Construction Trades", "05",
            "Consumer and Homemaking Education", "06", "Cosmetology", "07", "Drafting", "08", "Elective Activities",
            "09", "Energy, Power, and Transportation Technologies", "10", "English Language and Literature", "11",
            "Fine and Performing Arts", "12", "Foreign Language and Literature", "13",
            "Graphic and Printing Communication", "14", "Health and Safety Education", "15", "Health Care Sciences",
            "16", "Industrial/Technology Education", "17", "Life and Physical Sciences", "18", "Marketing", "19",
            "Mass Communication", "20", "Mathematics", "21", "Military Science", "22",
            "Multi/Interdisciplinary Studies", "23", "Physical Education", "24", "Precision Metalwork", "25",
            "Public, Protective, and Social Services", "26", "Religious Education and Theology", "27",
            "Social Sciences and History", "28", "Special/Exceptional Education", "29", "Vocational Home Economics" };

    /**
     * Same code/label layout as SUBJECT_AREAS_1, but the codes are not in numeric order. Pair i is
     * always elements 2i and 2i+1, so the length must stay even and pairs must be added or removed
     * whole.
     */
    public static final String[] SUBJECT_AREAS_2 = { "72", "Miscellaneous", "65",
            "Public, Protective, and Government Service", "62", "Business and Marketing", "68",
            "Transportation, Distribution and Logistics", "67", "Agriculture, Food, and Natural Resources", "64",
            "Architecture and Construction", "52", "Health Care Sciences", "71", "Mathematics", "60",
            "Engineering and Technology", "57", "Computer and Information Sciences", "59",
            "Religious Education and Theology", "69", "Military Science", "55", "Human Services", "63",
            "Fine and Performing Arts", "53", "Manufacturing", "56", "Life and Physical Sciences", "58",
            "Foreign Language and Literature", "66", "Physical, Health, and Safety Education", "51",
            "Hospitality and Tourism", "54", "English Language and Literature", "61", "Social Sciences and History",
            "70", "Communication and Audio/Visual Technology" };

    public TestSifSchoolCourseInfo() {
        super();
    }

    /**
     * Sets only the RefId. Every other field keeps its declared default, with isTempRow staying
     * TRUE.
     */
    public static TestSifSchoolCourseInfo createSchoolCourseInfo() {
        TestSifSchoolCourseInfo schoolCourseInfo = new TestSifSchoolCourseInfo();

        schoolCourseInfo.schoolCourseInfoRefId = UUID.getUUID();

        return schoolCourseInfo;
    }

    public static TestSifSchoolCourseInfo createSchoolCourseInfo(
            String schoolCourseInfoRefId, String schoolInfoRefId, boolean generateRandomData) {
        TestSifSchoolCourseInfo schoolCourseInfo = new TestSifSchoolCourseInfo();

        // Only a null RefId gets a generated UUID; any other value, including "", is kept as
        // given.
        if (schoolCourseInfoRefId == null) {
            schoolCourseInfo.schoolCourseInfoRefId = UUID.getUUID();
        } else {
            schoolCourseInfo.schoolCourseInfoRefId = schoolCourseInfoRefId;
        }

        // Unlike the course RefId, a null schoolInfoRefId is not replaced, so the field stays
        // null.
        if (schoolInfoRefId != null) {
            schoolCourseInfo.schoolInfoRefId = schoolInfoRefId;
        }

        if (generateRandomData) {
            // The version literal here must name the same list as sifVersion below. Otherwise an
            // index drawn from one list may be used on the other, and a larger pair index can
            // overrun the shorter list.
            int nextSubjIndex = getRandomSubjectAreaIndex("1.5r1");
            String sifVersion = "1.5r1";

            TestSifSchoolYear sifSchoolYear = TestSifSchoolYear.getInstance();

            // The school year is the calendar year of a date about five months from now, as built
            // by TestSifSchoolYear.getInstance().
            schoolCourseInfo.schoolYear = sifSchoolYear.getSchoolYear();

            schoolCourseInfo.courseCode = RandomHelper.getChars(5);
            schoolCourseInfo.stateCourseCode = RandomHelper.getChars(6);
            schoolCourseInfo.districtCourseCode = RandomHelper.getChars(7);

            // Code and description use the same pair index, so they always form a matching pair
            // from one list.
            schoolCourseInfo.subjectAreaCode = getSubjectAreaCodeByIndex(sifVersion, nextSubjIndex);
            schoolCourseInfo.subjectAreaDescription = getSubjectAreaDescriptionByIndex(sifVersion, nextSubjIndex);
            schoolCourseInfo.courseTitle = RandomHelper.getChars(5);
            schoolCourseInfo.courseDescription = RandomHelper.getChars(10);
            schoolCourseInfo.instructionalLevelCode = RandomHelper.getChars(5);
            schoolCourseInfo.courseCreditsType = RandomHelper.getChars(5);
            // The credit count is stored as a String.
            schoolCourseInfo.courseCredits = String.valueOf(RandomHelper.getInteger(1, 60));
            schoolCourseInfo.coreAcademicCourse = Boolean.FALSE;
            schoolCourseInfo.graduationRequirement = Boolean.FALSE;
            schoolCourseInfo.isTempRow = true;
        }

        return schoolCourseInfo;
    }

    private String schoolCourseInfoRefId = null;

    private String schoolInfoRefId = null;

    private Integer schoolYear = null;

    private String courseCode = null;

    private String stateCourseCode = null;

    private String districtCourseCode = null;

    private String subjectAreaCode = null;

    private String subjectAreaDescription = null;

    private String courseTitle = null;

    private String courseDescription = null;

    private String instructionalLevelCode = null;

    private String courseCreditsType = null;

    private String courseCredits = null;

    private Boolean coreAcademicCourse = Boolean.FALSE;

    private Boolean graduationRequirement = Boolean.FALSE;

    /**
     * No setter exists, so this stays TRUE unless a factory method assigns it.
     */
    private Boolean isTempRow = Boolean.TRUE;

    public String getSchoolCourseInfoRefId() {
        return schoolCourseInfoRefId;
    }

    public void setSchoolCourseInfoRefId(String schoolCourseInfoRefId) {
        this.schoolCourseInfoRefId = schoolCourseInfoRefId;
    }

    public String getSchoolInfoRefId() {
        return schoolInfoRefId;
    }

    public void setSchoolInfoRefId(String schoolInfoRefId) {
        this.schoolInfoRefId = schoolInfoRefId;
    }

    public Integer getSchoolYear() {
        return schoolYear;
    }

    public void setSchoolYear(Integer schoolYear) {
        this.schoolYear = schoolYear;
    }

    public String getCourseCode() {
        return courseCode;
    }

    public void setCourseCode(String courseCode) {
        this.courseCode = courseCode;
    }

    public String getStateCourseCode() {
        return stateCourseCode;
    }

    public void setStateCourseCode(String stateCourseCode) {
        this.stateCourseCode = stateCourseCode;
    }

    public String getDistrictCourseCode() {
        return districtCourseCode;
    }

    public void setDistrictCourseCode(String districtCourseCode) {
        this.districtCourseCode = districtCourseCode;
    }

    public String getSubjectAreaCode() {
        return subjectAreaCode;
    }

    public void setSubjectAreaCode(String subjectAreaCode) {
        this.subjectAreaCode = subjectAreaCode;
    }

    public String getSubjectAreaDescription() {
        return subjectAreaDescription;
    }

    public void setSubjectAreaDescription(String subjectAreaDescription) {
        this.subjectAreaDescription = subjectAreaDescription;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public String getCourseDescription() {
        return courseDescription;
    }

    public void setCourseDescription(String courseDescription) {
        this.courseDescription = courseDescription;
    }

    public String getInstructionalLevelCode() {
        return instructionalLevelCode;
    }

    public void setInstructionalLevelCode(String instructionalLevelCode) {
        this.instructionalLevelCode = instructionalLevelCode;
    }

    public String getCourseCreditsType() {
        return courseCreditsType;
    }

    public void setCourseCreditsType(String courseCreditsType) {
        this.courseCreditsType = courseCreditsType;
    }

    public String getCourseCredits() {
        return courseCredits;
    }

    public void setCourseCredits(String courseCredits) {
        this.courseCredits = courseCredits;
    }

    public Boolean getCoreAcademicCourse() {
        return coreAcademicCourse;
    }

    public void setCoreAcademicCourse(Boolean coreAcademicCourse) {
        this.coreAcademicCourse = coreAcademicCourse;
    }

    public Boolean getGraduationRequirement() {
        return graduationRequirement;
    }

    public void setGraduationRequirement(Boolean graduationRequirement) {
        this.graduationRequirement = graduationRequirement;
    }

    public Boolean getIsTempRow() {
        return isTempRow;
    }

    /**
     * Get a random index into the list of subject areas
     * (SUBJECT_AREAS_1 or SUBJECT_AREAS_2, depending on what the value
     * of the parameter is).
     *
     * @param sifVersion
     *        a String that will be matched against "1." to see which
     *        set to choose an index from; anything else uses the 2.x set.
     * @return a random index of a code/description pair in the chosen list
     */
    public static int getRandomSubjectAreaIndex(String sifVersion) {
        // A null sifVersion throws NullPointerException here. Any value not starting with "1.",
        // including "", picks the 2.x list.
        if (sifVersion.startsWith("1.")) {
            // The upper bound is the last pair index. For SUBJECT_AREAS_1 that is 58 elements / 2
            // - 1 = 28; for SUBJECT_AREAS_2 it is 44 / 2 - 1 = 21.
            return RandomHelper.getInteger(0, (SUBJECT_AREAS_1.length / 2) - 1);
        } else {
            // default to 2.x
            return RandomHelper.getInteger(0, (SUBJECT_AREAS_2.length / 2) - 1);
        }
    }

    /**
     * Get the element that corresponds to the numeric code in the
     * canned SubjectAreas list.
     *
     * @param sifVersion
     *        a String that will be matched against "1." to see which
     *        set to find the code in; anything else uses the 2.x set.
     * @param index
     *        the index of the code/description pair in the canned list
     *        of SubjectAreas
     * @return a 2-digit String that is a numeric "code" for an
     *         established SubjectArea
     */
    public static String getSubjectAreaCodeByIndex(String sifVersion, int index) {
        // Converts the pair index to the element index of its code. Pair 3 becomes element 6,
        // which is "04" in SUBJECT_AREAS_1. The index is not range-checked, so a pair index past
        // the end throws ArrayIndexOutOfBoundsException.
        index = index * 2;
        if (sifVersion.startsWith("1.")) {
            return SUBJECT_AREAS_1[index];
        } else {
            // default to 2.x
            return SUBJECT_AREAS_2[index];
        }
    }

    /**
     * Get the element that corresponds to the short String
     * description of the canned SubjectArea (of the numeric code in the
     * canned SubjectAreas list)
     *
     * @param sifVersion
     *        a String that will be matched against "1." to see which
     *        set to find the description in; anything else uses the 2.x set.
     * @param index
     *        the index of the code/description pair in the canned list
     *        of SubjectAreas
     * @return a short String description that corresponds to one of the
     *         established SubjectArea numeric codes.
     */
    public static String getSubjectAreaDescriptionByIndex(String sifVersion, int index) {
        // Converts the pair index to the element index of its label, one past the code. Pair 3
        // becomes element 7, which is "Construction Trades" in SUBJECT_AREAS_1.
        index = (index * 2) + 1;
        if (sifVersion.startsWith("1.")) {
            return SUBJECT_AREAS_1[index];
        } else {
            // default to 2.x
            return SUBJECT_AREAS_2[index];
        }
    }

    /**
     * Unset title or code print as "null".
     */
    public String toString() {
        return this.getCourseTitle() + " (" + this.getCourseCode() + ")";
    }

    public String getPK() {
        return this.getSchoolCourseInfoRefId();
    }

    /**
     * Must name the field whose value getPK returns. Being public, static and not final, it can be
     * reassigned at run time.
     */
    public static String PRIMARY_KEY_FIELD = "schoolCourseInfoRefId";

    /**
     * Each field is followed by CRLF. schoolInfoRefId is not listed.
     */
    public String displayData() {
        return "schoolCourseInfoRefId = " + this.getSchoolCourseInfoRefId() + "\r\n"
        + "schoolYear = " + this.getSchoolYear() + "\r\n" 
        + "courseCode = " + this.getCourseCode() + "\r\n" 
        + "stateCourseCode = " + this.getStateCourseCode() + "\r\n" 
        + "districtCourseCode = " + this.getDistrictCourseCode() + "\r\n" 
        + "subjectAreaCode = " + this.getSubjectAreaCode() + "\r\n" 
        + "subjectAreaDescription = " + this.getSubjectAreaDescription() + "\r\n" 
        + "courseTitle = " + this.getCourseTitle() + "\r\n" 
        + "courseDescription = " + this.getCourseDescription() + "\r\n" 
        + "instructionalLevelCode = " + this.getInstructionalLevelCode() + "\r\n" 
        + "courseCreditsType = " + this.getCourseCreditsType() + "\r\n" 
        + "courseCredits = " + this.getCourseCredits() + "\r\n" 
        + "coreAcademicCourse = " + this.getCoreAcademicCourse() + "\r\n" 
        + "graduationRequirement = " + this.getGraduationRequirement() + "\r\n" 
        + "isTempRow = " + this.getIsTempRow() + "\r\n";
    }

}
