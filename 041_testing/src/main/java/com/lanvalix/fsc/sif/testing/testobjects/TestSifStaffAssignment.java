/*
 * Holds the fields of one staff assignment test record as plain properties, each with a getter and
 * a setter that store or return the value unchanged, plus public string constants that callers can
 * pass to the string setters. The static factory createAssignment builds a ready record from a
 * staff patron: a fresh ref id, the patron's school and personal ref ids, the school year and a
 * random primary flag. Every other field is left null or empty. getPK exposes the ref id as the
 * record key, and toString shows only the description, so a factory-built record prints as null
 * until setDescription is called.
 */
package com.lanvalix.fsc.sif.testing.testobjects;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Map;
import java.util.TreeMap;

/**
 * A programmatic representation of a SIF staff assignment.
 *
 */
public class TestSifStaffAssignment extends TestObjectBase implements Serializable
{
    /**
     * Field name tied to this record's key; getPK returns the value held in refId.
     */
    public static String PRIMARY_KEY_FIELD = "staffAssignmentRefId";

    /**
     * Values for setJobFunction; the setter takes any string, so these are the ones offered, not a
     * check.
     */
    public static String JOB_FUNCTION_INSTRUCTIONAL  = "Instructional";
    public static String JOB_FUNCTION_OTHER           = "Other";

    /**
     * Values for setTeachingAssignment; a constant's name and its stored value can differ, as with
     * the English or language arts constant, which stores just English.
     */
    public static String TEACHING_ASSIGNMENT_COMPUTER_SCIENCE       = "Computer Science";
    public static String TEACHING_ASSIGNMENT_ELEMENTARY             = "Elementary";
    public static String TEACHING_ASSIGNMENT_ENGLISH_OR_LANG_ARTS   = "English";
    public static String TEACHING_ASSIGNMENT_GENERAL_SCIENCE        = "Science";
    public static String TEACHING_ASSIGNMENT_LATIN                  = "Latin";
    public static String TEACHING_ASSIGNMENT_MATHEMATICS            = "Mathematics";
    public static String TEACHING_ASSIGNMENT_MUSIC                  = "Music";

    /**
     * Values for setGradeClassification, one per band from infants to adult; the numbered grades
     * use ordinal text such as 1st rather than bare digits.
     */
    public static String GRADE_CLASSIFICATION_INFANTS_TODDLER       = "Infants";
    public static String GRADE_CLASSIFICATION_PRESCHOOL             = "Preschool";
    public static String GRADE_CLASSIFICATION_PRE_KINDERGARTEN      = "PreKindergarten";
    public static String GRADE_CLASSIFICATION_KINDERGARTEN          = "Kindergarten";
    public static String GRADE_CLASSIFICATION_FIRST_GRADE           = "1st";
    public static String GRADE_CLASSIFICATION_SECOND_GRADE          = "2nd";
    public static String GRADE_CLASSIFICATION_THIRD_GRADE           = "3rd";
    public static String GRADE_CLASSIFICATION_FOURTH_GRADE          = "4th";
    public static String GRADE_CLASSIFICATION_FIFTH_GRADE           = "5th";
    public static String GRADE_CLASSIFICATION_SIXTH_GRADE           = "6th";
    public static String GRADE_CLASSIFICATION_SEVENTH_GRADE         = "7th";
    public static String GRADE_CLASSIFICATION_EIGHTH_GRADE          = "8th";
    public static String GRADE_CLASSIFICATION_NINTH_GRADE           = "9th";
    public static String GRADE_CLASSIFICATION_TENTH_GRADE           = "10th";
    public static String GRADE_CLASSIFICATION_ELEVENTH_GRADE        = "11th";
    public static String GRADE_CLASSIFICATION_TWELVETH_GRADE        = "12th";
    public static String GRADE_CLASSIFICATION_POST_SECONDARY        = "College";
    public static String GRADE_CLASSIFICATION_ADULT                 = "Adult";

    /**
     * Codes for the entries of the gradeLevels array; the numbered grades are zero-padded to two
     * characters, so grade 1 is 01, next to the letter codes.
     */
    public static String GRADE_LEVEL_PG        = "PG";
    public static String GRADE_LEVEL_PK        = "PK";
    public static String GRADE_LEVEL_KG        = "KG";
    public static String GRADE_LEVEL_01        = "01";
    public static String GRADE_LEVEL_02        = "02";
    public static String GRADE_LEVEL_03        = "03";
    public static String GRADE_LEVEL_04        = "04";
    public static String GRADE_LEVEL_05        = "05";
    public static String GRADE_LEVEL_06        = "06";
    public static String GRADE_LEVEL_07        = "07";
    public static String GRADE_LEVEL_08        = "08";
    public static String GRADE_LEVEL_09        = "09";
    public static String GRADE_LEVEL_10        = "10";
    public static String GRADE_LEVEL_11        = "11";
    public static String GRADE_LEVEL_12        = "12";

    /**
     * Values for setInstructionalLevel; two of them are abbreviations (AP and GT) while the rest
     * are whole words, so compare against the constant rather than a typed literal.
     */
    public static String INSTRUCTIONAL_LEVEL_ADVANCED_PLACEMENT    = "AP";
    public static String INSTRUCTIONAL_LEVEL_BASIC                 = "Basic";
    public static String INSTRUCTIONAL_LEVEL_GENERAL               = "General";
    public static String INSTRUCTIONAL_LEVEL_GIFTED_AND_TALENTED_LEVEL = "GT";
    public static String INSTRUCTIONAL_LEVEL_HONORS                = "Honors";
    public static String INSTRUCTIONAL_LEVEL_REMEDIAL              = "Remedial";

    /**
     * The staff patron this assignment belongs to, kept as an object next to the ref id strings
     * copied from it; the two are not linked after creation, so changing one leaves the other as
     * it was.
     */
    private TestSifPatron patron = null;

    private String refId = null;
    private String schoolInfoRefId = null;
    private String staffPersonalRefId = null;
    private String employeePersonalRefId = null;
    private Integer schoolYear = null;
    private String description = null;
    private Timestamp jobStartDate = null;
    private Timestamp jobEndDate = null;
    private BigDecimal jobFTE = null;
    private String jobFunction = null;
    private String teachingAssignment = null;
    private String gradeClassification = null;
    /**
     * Grade levels as an array, stored and returned as the same reference with no copy made either
     * way.
     */
    private String[] gradeLevels = null;
    private Boolean itinerantTeacher = null;
    private Boolean primaryAssignment = null;
    private String instructionalLevel = null;
    /**
     * Starts as an empty TreeMap, so keys come back in sorted order; setExtendedElements replaces
     * the map outright and may leave it null.
     */
    private Map extendedElements = new TreeMap();

    /**
     * Constructs a new Assignment for a staff member.
     *
     * @param staff
     * @return the new assignment
     */
    public static TestSifStaffAssignment createAssignment(TestSifPatron staff)
    {
        // Trace for a patron with school ref id S and patron ref id P: refId gets a new 32-digit
        // upper-case hex id, schoolInfoRefId becomes S, staffPersonalRefId becomes P, schoolYear
        // is copied in and primaryAssignment is random. A null staff gets past setPatron but
        // throws NullPointerException at getSchoolRefId.
        TestSifStaffAssignment assignment = new TestSifStaffAssignment();
        assignment.setPatron(staff);
        assignment.patron = staff;
        // Each call yields a new id from UUID.getUUID, so two assignments for one patron still get
        // different keys.
        assignment.setRefId(UUID.getUUID());
        assignment.setSchoolInfoRefId(staff.getSchoolRefId());

        // The year is read from the instance returned by TestSifSchoolYear.getInstance at creation
        // time; later changes to that instance do not reach assignments already built.
        TestSifSchoolYear tsy = TestSifSchoolYear.getInstance();
        assignment.setSchoolYear(tsy.getSchoolYear());

        // The assignment links back to the patron by id as well as through the patron field;
        // employeePersonalRefId stays null here.
        assignment.setStaffPersonalRefId(staff.getPatronRefId());

        // The flag is true when the returned integer is even: 0 gives true and 1 gives false, so
        // with those two results the flag goes either way.
        boolean randomBoolean = RandomHelper.getInteger(0,1) % 2 == 0;
        assignment.setPrimaryAssignment(randomBoolean);

        // Description, dates, FTE, job function, teaching assignment, grade data, itinerant flag
        // and level are still null here and must be set by the caller.
        return assignment;
    }

    /**
     * @return Returns the refId.
     */
    public String getRefId()
    {
        return refId;
    }
    /**
     * @param refId The refId to set.
     */
    public void setRefId(String refId)
    {
        // Changing refId also changes what getPK returns, since getPK reads it through getRefId.
        this.refId = refId;
    }
    /**
     * @return Returns the schoolInfoRefId.
     */
    public String getSchoolInfoRefId()
    {
        return schoolInfoRefId;
    }
    /**
     * @param schoolInfoRefId The schoolInfoRefId to set.
     */
    public void setSchoolInfoRefId(String schoolInfoRefId)
    {
        this.schoolInfoRefId = schoolInfoRefId;
    }
    /**
     * @return Returns the staffPersonalRefId.
     */
    public String getStaffPersonalRefId()
    {
        return staffPersonalRefId;
    }
    /**
     * @param staffPersonalRefId The staffPersonalRefId to set.
     */
    public void setStaffPersonalRefId(String staffPersonalRefId)
    {
        this.staffPersonalRefId = staffPersonalRefId;
    }
    /**
     * @return Returns the employeePersonalRefId.
     */
    public String getEmployeePersonalRefId()
    {
        return employeePersonalRefId;
    }
    /**
     * @param employeePersonalRefId The employeePersonalRefId to set.
     */
    public void setEmployeePersonalRefId(String employeePersonalRefId)
    {
        this.employeePersonalRefId = employeePersonalRefId;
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
        // Takes an Integer, so null is accepted and clears the year.
        this.schoolYear = schoolYear;
    }
    /**
     * @return Returns the description.
     */
    public String getDescription()
    {
        return description;
    }
    /**
     * @param description The description to set.
     */
    public void setDescription(String description)
    {
        this.description = description;
    }
    /**
     * @return Returns the jobStartDate.
     */
    public Timestamp getJobStartDate()
    {
        return jobStartDate;
    }
    /**
     * @param jobStartDate The jobStartDate to set.
     */
    public void setJobStartDate(Timestamp jobStartDate)
    {
        this.jobStartDate = jobStartDate;
    }
    /**
     * @return Returns the jobEndDate.
     */
    public Timestamp getJobEndDate()
    {
        return jobEndDate;
    }
    /**
     * @param jobEndDate The jobEndDate to set.
     */
    public void setJobEndDate(Timestamp jobEndDate)
    {
        this.jobEndDate = jobEndDate;
    }
    /**
     * @return Returns the jobFTE.
     */
    public BigDecimal getJobFTE()
    {
        return jobFTE;
    }
    /**
     * @param jobFTE The jobFTE to set.
     */
    public void setJobFTE(BigDecimal jobFTE)
    {
        // Kept as a BigDecimal, so a fractional value keeps its exact scale; for instance 0.5 and
        // 0.50 stay as given.
        this.jobFTE = jobFTE;
    }
    /**
     * @return Returns the jobFunction.
     */
    public String getJobFunction()
    {
        return jobFunction;
    }
    /**
     * @param jobFunction The jobFunction to set.
     */
    public void setJobFunction(String jobFunction)
    {
        this.jobFunction = jobFunction;
    }
    /**
     * @return Returns the teachingAssignment.
     */
    public String getTeachingAssignment()
    {
        return teachingAssignment;
    }
    /**
     * @param teachingAssignment The teachingAssignment to set.
     */
    public void setTeachingAssignment(String teachingAssignment)
    {
        this.teachingAssignment = teachingAssignment;
    }
    /**
     * @return Returns the gradeClassification.
     */
    public String getGradeClassification()
    {
        return gradeClassification;
    }
    /**
     * @param gradeClassification The gradeClassification to set.
     */
    public void setGradeClassification(String gradeClassification)
    {
        this.gradeClassification = gradeClassification;
    }
    /**
     * @return Returns the itinerantTeacher.
     */
    public Boolean getItinerantTeacher()
    {
        return itinerantTeacher;
    }
    /**
     * @param itinerantTeacher The itinerantTeacher to set.
     */
    public void setItinerantTeacher(Boolean itinerantTeacher)
    {
        // Boxed Boolean, so null means not set besides true and false; a caller unboxing a null
        // value gets a NullPointerException.
        this.itinerantTeacher = itinerantTeacher;
    }
    /**
     * @return Returns the instructionalLevel.
     */
    public String getInstructionalLevel()
    {
        return instructionalLevel;
    }
    /**
     * @param instructionalLevel The instructionalLevel to set.
     */
    public void setInstructionalLevel(String instructionalLevel)
    {
        this.instructionalLevel = instructionalLevel;
    }
    /**
     * @return Returns the extendedElements.
     */
    public Map getExtendedElements()
    {
        return extendedElements;
    }
    /**
     * @param extendedElements The extendedElements to set.
     */
    public void setExtendedElements(Map extendedElements)
    {
        // The map is stored as given, replacing the TreeMap; passing null makes
        // getExtendedElements return null.
        this.extendedElements = extendedElements;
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
        // Only replaces the patron object; the ref id strings copied from the old patron stay as
        // they were.
        this.patron = patron;
    }
    /**
     * @return Returns the gradeLevels.
     */
    public String[] getGradeLevels()
    {
        // Returns the stored array itself, so writes into it by the caller change this record's
        // grade levels.
        return gradeLevels;
    }
    /**
     * @param gradeLevels The gradeLevels to set.
     */
    public void setGradeLevels(String[] gradeLevels)
    {
        this.gradeLevels = gradeLevels;
    }
    /**
     * @return Returns the primaryAssignment.
     */
    public Boolean getPrimaryAssignment()
    {
        return primaryAssignment;
    }
    /**
     * @param primaryAssignment The primaryAssignment to set.
     */
    public void setPrimaryAssignment(Boolean primaryAssignment)
    {
        // Factory-built records already hold a random value here; this overwrites it.
        this.primaryAssignment = primaryAssignment;
    }

    /*
     * @see com.lanvalix.fsc.sif.testing.testobjects.TestObjectBase#getPK()
     */
    @Override
    public String getPK()
    {
        // A record made with the default constructor has a null key until setRefId is called.
        return getRefId();
    }

    /*
     * @see com.lanvalix.fsc.sif.testing.testobjects.TestObjectBase#toString()
     */
    @Override
    public String toString()
    {
        // Returns the description as is, so a record without one gives null, which string
        // concatenation shows as the text null.
        return getDescription();
    }

}
