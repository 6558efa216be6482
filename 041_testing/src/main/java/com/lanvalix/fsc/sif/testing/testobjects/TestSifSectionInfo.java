package com.lanvalix.fsc.sif.testing.testobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TestSifSectionInfo extends TestObjectBase implements Serializable {

    public static TestSifSectionInfo createSectionInfo() {
        TestSifSectionInfo sectionInfo = new TestSifSectionInfo();

        sectionInfo.sectionInfoRefId = UUID.getUUID();
        sectionInfo.schoolCourseInfoRefId = UUID.getUUID();
        // Every factory method starts the teachers list with exactly one entry.
        sectionInfo.teachers.add(RandomHelper.getChars(32));
        sectionInfo.termInfoRefId = RandomHelper.getChars(32);
        sectionInfo.isTempRow = true;

        return sectionInfo;
    }
    
    //
    // When createMeetingAndTeacherData is true, the meeting times and teachers
    // are replaced by one random meeting time and one random teacher.
    //
    public static TestSifSectionInfo createSectionInfo(boolean createMeetingAndTeacherData) {
    	
        TestSifSectionInfo sectionInfo = new TestSifSectionInfo();

        sectionInfo.sectionInfoRefId = UUID.getUUID();
        sectionInfo.schoolCourseInfoRefId = UUID.getUUID();
        sectionInfo.teachers.add(RandomHelper.getChars(32));
        sectionInfo.termInfoRefId = RandomHelper.getChars(32);
        sectionInfo.isTempRow = true;
        
        // Replaces both lists outright. The random teacher added above is discarded, and the one
        // meeting time becomes the only entry.
        if (createMeetingAndTeacherData) {
		     
    		MeetingTime mt = new MeetingTime();
    		mt.setDay(RandomHelper.getFunnyWord());
    		// A single-digit string, unlike the 0 to 10 range used by the RefId-taking factory.
    		mt.setPeriod(RandomHelper.getDigits(1));		// one digit only

    		List<MeetingTime> meetingTimes = new ArrayList<MeetingTime>();
    		meetingTimes.add(mt);
    		sectionInfo.setMeetingTimes(meetingTimes);
    	         
	        List<String> teachers = new ArrayList<String>();
	        teachers.add(RandomHelper.getDestinyName());
	        sectionInfo.setTeachers(teachers);
        }

        return sectionInfo;
    }

    /**
     * Creates a section info that allows the key fields to be set. If any of
     * the key parameters is NULL, then a key will be auto-assigned.  <P>
     * Many of the optional fields may be filled with random values by passing
     * true for generateRandomData.
     *  
     * @param sectionInfoRefId
     *        The RefId of the newly created object (a new one will be 
     *        assigned if this parameter is null)
     * @param schoolCourseInfoRefId
     *        The RefId of the associated schoolCourseInfo object (an 
     *        auto-generated RefId will be used if this parameter is null)
     * @param staffPersonalRefId
     *        The RefId of a staffPersonalInfo object added as a teacher of
     *        this sectionInfo record (an auto-generated RefId will be used
     *        if this parameter is null)
     * @param termInfoRefId
     *        The RefId of the associated termInfo object (an auto-generated 
     *        RefId will be used if this parameter is null)
     * @param generateRandomData
     *        If true, then many of the optional values in the object will have
     *        random-valued data in them
     * @return the newly constructed TestSifSectionInfo object
     */
    public static TestSifSectionInfo createSectionInfo(
            String sectionInfoRefId, 
            String schoolCourseInfoRefId,
            String staffPersonalRefId,
            String termInfoRefId, boolean generateRandomData) {
        TestSifSectionInfo sectionInfo = new TestSifSectionInfo();

        if (sectionInfoRefId != null) {
            sectionInfo.sectionInfoRefId = sectionInfoRefId;
        } else {
            sectionInfo.sectionInfoRefId = UUID.getUUID();
        }
        if (schoolCourseInfoRefId != null) {
            sectionInfo.schoolCourseInfoRefId = schoolCourseInfoRefId;
        } else {
            sectionInfo.schoolCourseInfoRefId = UUID.getUUID();
        }
        // The staff RefId is always the first teacher, which is what getStaffPersonalRefId
        // returns.
        if (staffPersonalRefId != null) {
            sectionInfo.teachers.add(staffPersonalRefId);
        } else {
            sectionInfo.teachers.add(UUID.getUUID());
        }
        if (termInfoRefId != null) {
            sectionInfo.termInfoRefId = termInfoRefId;
        } else {
            sectionInfo.termInfoRefId = UUID.getUUID();
        }
        sectionInfo.isTempRow = true;
        
        if (generateRandomData) {
            sectionInfo.schoolYear = TestSifSchoolYear.getInstance().getSchoolYear();
            sectionInfo.localId = new Long(RandomHelper.getInteger(0, 1000));
            sectionInfo.sectionDescription = RandomHelper.getChars(20);
            // A fresh object has no meeting times, so after this exactly one meeting time exists.
            sectionInfo.meetingTimes.clear();
            // The upper bound 6 is the last index of the seven-entry DAYS_ABBREVIATION array.
            sectionInfo.addMeetingTime(DAYS_ABBREVIATION[RandomHelper.getInteger(0, 6)], 
                    new Long(RandomHelper.getInteger(0, 10)).toString());
            sectionInfo.mediumOfInstructionCode = new Long(RandomHelper.getInteger(0, 10000)).toString();
            sectionInfo.languageOfInstructionCode = new Long(RandomHelper.getInteger(0, 10000)).toString();
            sectionInfo.locationOfInstructionCode = new Long(RandomHelper.getInteger(0, 10000)).toString();
            sectionInfo.locationOfInstructionDescription = RandomHelper.getChars(10);
        }
        return sectionInfo;
    }
    
    private String sectionInfoRefId = null;

    private String schoolCourseInfoRefId = null;     

    private Integer schoolYear = null;
    
    private Long localId = null;

    private String sectionDescription = null;

    private String termInfoRefId = null;

    private String roomInfoRefId = null;

    private String mediumOfInstructionCode = null;

    private String languageOfInstructionCode = null;

    private String locationOfInstructionCode = null;

    private String locationOfInstructionDescription = null;

    /**
     * Raw lists. teachers holds String RefIds and meetingTimes holds MeetingTime objects;
     * getStaffPersonalRefId casts the first teacher to String.
     */
    private List teachers = new ArrayList();

    private List meetingTimes = new ArrayList();

    private TestSifSchoolCourseInfo overrideSchoolCourseInfo = null;
    
    /**
     * If true, then this isn't intended to be inserted into a table yet, it
     * hasn't been saved
     */
    private boolean isTempRow = true;
    
    /**
     * Index 0 is Sunday, through index 6 for Saturday.
     */
    private static final String[] DAYS_ABBREVIATION = { "SU", "M", "T", "W", "TH", "F", "SA" };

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

    public Integer getSchoolYear() {
        return schoolYear;
    }

    public void setSchoolYear(Integer schoolYear) {
        this.schoolYear = schoolYear;
    }

    public Long getLocalId() {
        return localId;
    }

    public void setLocalId(Long localId) {
        this.localId = localId;
    }

    public String getSectionDescription() {
        return sectionDescription;
    }

    public void setSectionDescription(String sectionDescription) {
        this.sectionDescription = sectionDescription;
    }

    public String getTermInfoRefId() {
        return termInfoRefId;
    }

    public void setTermInfoRefId(String termInfoRefId) {
        this.termInfoRefId = termInfoRefId;
    }

    public String getStaffPersonalRefId() {
        // Returns "" rather than null when there are no teachers.
        return (teachers.size() == 0) ? "" : (String) teachers.get(0);
    }

    public String getRoomInfoRefId() {
        return roomInfoRefId;
    }

    public void setRoomInfoRefId(String roomInfoRefId) {
        this.roomInfoRefId = roomInfoRefId;
    }

    public String getMediumOfInstructionCode() {
        return mediumOfInstructionCode;
    }

    public void setMediumOfInstructionCode(String mediumOfInstructionCode) {
        this.mediumOfInstructionCode = mediumOfInstructionCode;
    }

    public String getLanguageOfInstructionCode() {
        return languageOfInstructionCode;
    }

    public void setLanguageOfInstructionCode(String languageOfInstructionCode) {
        this.languageOfInstructionCode = languageOfInstructionCode;
    }

    public String getLocationOfInstructionCode() {
        return locationOfInstructionCode;
    }

    public void setLocationOfInstructionCode(String locationOfInstructionCode) {
        this.locationOfInstructionCode = locationOfInstructionCode;
    }

    public boolean isTempRow() {
        return this.isTempRow;
    }
    
    public String getLocationOfInstructionDescription() {
        return this.locationOfInstructionDescription;
    }
    
    public void setLocationOfInstructionDescription(String locationOfInstructionDescription) {
        this.locationOfInstructionDescription = locationOfInstructionDescription;
    }

    /**
     * @return Returns the teachers.
     */
    public List getTeachers() {
        // Returns the live list, so callers' changes alter this object.
        return this.teachers;
    }

    /**
     * @param teachers
     *        The teachers to set.
     */
    public void setTeachers(List teachers) {
        // Stores the given list itself. A null list makes addTeacher and getStaffPersonalRefId
        // throw NullPointerException.
        this.teachers = teachers;
    }

    /**
     * adds a new teacher to the list
     * 
     * @param teacherRefId
     */
    public void addTeacher(String teacherRefId) {
        this.teachers.add(teacherRefId);
    }

    public List getMeetingTimes() {
        return this.meetingTimes;
    }

    public void setMeetingTimes(List<MeetingTime> meetingTimes) {
        this.meetingTimes = meetingTimes;
    }
    
    public void addMeetingTime(String day, String period) {
        this.meetingTimes.add(new MeetingTime(day, period));
    }

    public TestSifSchoolCourseInfo getOverrideSchoolCourseInfo() {
        return this.overrideSchoolCourseInfo;
    }

    public void setOverrideSchoolCourseInfo(
            TestSifSchoolCourseInfo overrideSchoolCourseInfo) {
        this.overrideSchoolCourseInfo = overrideSchoolCourseInfo;
    }

    public String getPK() {
        return this.getSectionInfoRefId();
    }

    /**
     * Null unless a description was set or random data was generated.
     */
    public String toString() {
        return this.getSectionDescription();
    }

    /**
     * Must name the field whose value getPK returns.
     */
    public static String PRIMARY_KEY_FIELD = "sectionInfoRefId";
}
