/*
 * Holds one student's school enrollment as a serializable test object, so it can cross RMI in
 * calls such as addEnrollment. Static factories build entry and exit records from a TestSifPatron.
 * createEnrollment copies the patron's school, ref ids, numeric ids, status, grade, homeroom and
 * extended elements, and defaults the entry date to the start of today. createUnenrollment copies
 * fewer fields and fills in the exit status, type and date instead. Both take a refId from
 * UUID.getUUID() and the school year from the TestSifSchoolYear instance. getPK returns that
 * refId, and the class's own PRIMARY_KEY_FIELD, "EnrollmentRefId", hides the base class field of
 * the same name.
 */
package com.lanvalix.fsc.sif.testing.testobjects;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Map;
import java.util.TreeMap;

public class TestSifEnrollment extends TestObjectBase implements Serializable
	{
	private String refId = null;


	/**
	 * These code constants are public static but not final, so any code can reassign them and
	 * change what the factories write into every later record.
	 */
	public static String FTPT_STATUS_FULLTIME = "FullTime";
	public static String FTPT_STATUS_PARTTIME = "PartTime";

	/**
	 * The factories here use only ENTRY_TYPE_D22, EXIT_TYPE_B29 and EXIT_STATUS_PERMANENT; the
	 * other entry, exit and status codes are not referenced in this class.
	 */
	public static String ENTRY_TYPE_D22 = "D22";
	public static String ENTRY_TYPE_0619_1821 = "1821";

	public static String EXIT_TYPE_B29 = "B29";
	public static String EXIT_TYPE_D18 = "D18";

	public static String EXIT_STATUS_PERMANENT = "01";  //"Permanent"
	public static String EXIT_STATUS_TEMPORARY = "02";  //"Temporary"
	public static String EXIT_STATUS_0643_1905_PERMANENT = "1905";  //"Permanent"
	public static String EXIT_STATUS_0643_1906_TEMPORARY = "1906";  //"Temporary"

	public static String MEMBERSHIP_TYPE_CONCURRENT = "Concurrent";
	public static String MEMBERSHIP_TYPE_HOME = "Home";
	public static String MEMBERSHIP_TYPE_SUMMER = "Summer";

	public static String TIMEFRAME_CURRENT = "Current";
	public static String TIMEFRAME_FUTURE = "Future";
	public static String TIMEFRAME_HISTORICAL = "Historical";

	// configurable name of the PK field for this object
	public static String PRIMARY_KEY_FIELD = "EnrollmentRefId";

	/**
	 * Keeps the patron object as well as string copies of its ref ids taken at creation, so later
	 * changes to the patron do not update studentPersonalRefId or schoolInfoRefId.
	 */
	private TestSifPatron patron = null;
	private String studentPersonalRefId = null;
	private Integer schoolYear = null;
	private String timeframe = null;
	private String schoolInfoRefId = null;
	private String FTPT = null;
	private String FTPTStatus = null;
	private String gradeLevel = null;
	private String homeroomRefId = null;
	private String homeroomDesc = null;
	private String membershipType = null;
	private String enrollStatus = null;
	private Timestamp entryDate = null;
	private String entryType = null;
	private String exitStatus = null;
	private Timestamp exitDate = null;
	private String exitType = null;
	private String residencyStatus = null;
	private String advisorRefId = null;
	private String counselorRefid = null;
	/**
	 * Starts as an empty TreeMap, so keys iterate in sorted order and must be mutually comparable;
	 * no factory fills it, and setStaffAssigned swaps in whatever Map it is given.
	 */
	private Map StaffAssigned = new TreeMap();
	/**
	 * The factories replace this default with the value of p.getExtendedElements(), which
	 * setExtendedElements stores as given, without copying.
	 */
	private Map extendedElements = new TreeMap();
	/**
	 * These six fields are package-private, unlike the rest. createEnrollment fills patronId,
	 * siteId and patronStatus, while enrollmentId, termId and schoolLocalId are set only through
	 * their setters.
	 */
	Long enrollmentId = null;
	Long termId = null;
	Long siteId = null;
	Long patronId = null;
	String patronStatus = null;
	String schoolLocalId = null;

	public static TestSifEnrollment createEnrollment(TestSifPatron p, Timestamp doe, Timestamp dol)
		{
		TestSifEnrollment e = new TestSifEnrollment();
		e.setRefId(UUID.getUUID());

		e.setPatron(p);
		// p must not be null, because its getters are called here straight away.
		e.setSchoolInfoRefId(p.getSchoolRefId());
		e.setStudentPersonalRefId(p.getPatronRefId());
		e.setPatronId(p.getPatronID());
		e.setSiteId(p.getSiteID());
		// Maps the patron's int status to a one-letter code: 0 gives "A", 1 gives "I", 2 gives
		// "R", and any other value, such as 5, falls back to "A".
		switch(p.getPatronStatus())
			{
			case 0:
				e.setPatronStatus("A");
				break;
			case 1:
				e.setPatronStatus("I");
				break;
			case 2:
				e.setPatronStatus("R");
				break;
			default:
				e.setPatronStatus("A");
				break;
			}
		e.setMembershipType(MEMBERSHIP_TYPE_HOME);
		e.setTimeframe(TIMEFRAME_CURRENT);


		e.setEntryType(ENTRY_TYPE_D22);
		// A null entry date defaults to the first second of today in the default time zone, so
		// createEnrollment(p) yields a record entered today; a null leave date below simply leaves
		// exitDate null.
		if (doe != null)
			{
			e.setEntryDate(doe);
			}
			else
			{
			e.setEntryDate(SifTestHelper.getFirstSecondOfToday());
			}
		if (dol != null)
			{
			e.setExitDate(dol);
			}
		
		if (p.getGradeLevel() != null)
			{
			e.setGradeLevel(p.getGradeLevel());
			}
		// The homeroom ref id is copied only when the homeroom description is non-null, so a
		// patron with a ref id but no description gets neither.
		if (p.getHomeroom() != null)
			{
			e.setHomeroomDesc(p.getHomeroom());
			e.setHomeroomRefId(p.getHomeroomRefId());
			}
		// The school year comes from the shared TestSifSchoolYear instance, not from the entry
		// date, so every record gets whatever getSchoolYear returns, whatever year its dates fall
		// in.
		TestSifSchoolYear tsy = TestSifSchoolYear.getInstance();
		e.setSchoolYear(tsy.getSchoolYear());
		e.setExtendedElements(p.getExtendedElements());

		return e;
		}

	/*
	 * Creates an Enrollment for the patron, entered today.
	 */
	public static TestSifEnrollment createEnrollment(TestSifPatron p)
		{
		// Both shorter overloads pass null for the missing dates, which reaches the defaults in
		// the three-argument form.
		return createEnrollment(p, null, null);
		}

	public static TestSifEnrollment createEnrollment(TestSifPatron p, Timestamp doe)
		{
		return createEnrollment(p, doe, null);
		}

	/* To create the Unenroll exit record */
	public static TestSifEnrollment createUnenrollment(TestSifPatron p, Timestamp dol)
		{
		// Unlike createEnrollment, this sets no patronId, siteId, patronStatus, entry type, entry
		// date, grade or homeroom; those stay null.
		TestSifEnrollment e = new TestSifEnrollment();
		e.setRefId(UUID.getUUID());

		e.setPatron(p);
		e.setSchoolInfoRefId(p.getSchoolRefId());
		e.setStudentPersonalRefId(p.getPatronRefId());
		e.setMembershipType(MEMBERSHIP_TYPE_HOME);
		e.setTimeframe(TIMEFRAME_CURRENT);

		// Exit status and type are fixed to EXIT_STATUS_PERMANENT and EXIT_TYPE_B29; a different
		// code has to be set on the returned object.
		e.setExitStatus(EXIT_STATUS_PERMANENT);
		e.setExitType(EXIT_TYPE_B29);

		if (dol != null)
			{
			e.setExitDate(dol);
			}
			else
			{
			// With no leave date, the exit is dated at the first second of today.
			e.setExitDate(SifTestHelper.getFirstSecondOfToday());
			}

		TestSifSchoolYear tsy = TestSifSchoolYear.getInstance();
		e.setSchoolYear(tsy.getSchoolYear());
		e.setExtendedElements(p.getExtendedElements());

		return e;
		}
	
	public static TestSifEnrollment createUnenrollment(TestSifPatron p)
		{
		return createUnenrollment(p, null);
		}
	
	
	public String getRefId()
		{
		return refId;
		}

	public void setRefId(String refId)
		{
		this.refId = refId;
		}

	public TestSifPatron getPatron()
		{
		return patron;
		}

	public void setPatron(TestSifPatron patron)
		{
		this.patron = patron;
		}

	public Integer getSchoolYear()
		{
		return schoolYear;
		}

	public void setSchoolYear(Integer schoolYear)
		{
		this.schoolYear = schoolYear;
		}

	public String getSchoolInfoRefId()
		{
		return schoolInfoRefId;
		}

	public void setSchoolInfoRefId(String schoolInfoRefId)
		{
		this.schoolInfoRefId = schoolInfoRefId;
		}

	public String getFTPTStatus()
		{
		return FTPTStatus;
		}

	public void setFTPTStatus(String status)
		{
		FTPTStatus = status;
		}

	public String getGradeLevel()
		{
		return gradeLevel;
		}

	public void setGradeLevel(String gradeLevel)
		{
		this.gradeLevel = gradeLevel;
		}

	public String getHomeroomRefId()
		{
		return homeroomRefId;
		}

	public void setHomeroomRefId(String homeroomRefId)
		{
		this.homeroomRefId = homeroomRefId;
		}

	public String getHomeroomDesc()
		{
		return homeroomDesc;
		}

	public void setHomeroomDesc(String homeroomDesc)
		{
		this.homeroomDesc = homeroomDesc;
		}

	public String getMembershipType()
		{
		return membershipType;
		}

	public void setMembershipType(String membershipType)
		{
		this.membershipType = membershipType;
		}

	public String getEnrollStatus()
		{
		return enrollStatus;
		}

	public void setEnrollStatus(String enrollStatus)
		{
		this.enrollStatus = enrollStatus;
		}

	public Timestamp getEntryDate()
		{
		return entryDate;
		}

	public void setEntryDate(Timestamp entryDate)
		{
		this.entryDate = entryDate;
		}

	public String getEntryType()
		{
		return entryType;
		}

	public void setEntryType(String entryType)
		{
		this.entryType = entryType;
		}

	public String getExitStatus()
		{
		return exitStatus;
		}

	public void setExitStatus(String exitStatus)
		{
		this.exitStatus = exitStatus;
		}

	public Timestamp getExitDate()
		{
		return exitDate;
		}

	public void setExitDate(Timestamp exitDate)
		{
		this.exitDate = exitDate;
		}

	public String getExitType()
		{
		return exitType;
		}

	public void setExitType(String exitType)
		{
		this.exitType = exitType;
		}

	public String getResidencyStatus()
		{
		return residencyStatus;
		}

	public void setResidencyStatus(String residencyStatus)
		{
		this.residencyStatus = residencyStatus;
		}

	public String getAdvisorRefId()
		{
		return advisorRefId;
		}

	public void setAdvisorRefId(String advisorRefId)
		{
		this.advisorRefId = advisorRefId;
		}

	public String getCounselorRefid()
		{
		return counselorRefid;
		}

	public void setCounselorRefid(String counselorRefid)
		{
		this.counselorRefid = counselorRefid;
		}

	public Map getStaffAssigned()
		{
		return StaffAssigned;
		}

	public void setStaffAssigned(Map staffAssigned)
		{
		StaffAssigned = staffAssigned;
		}

	public Map getExtendedElements()
		{
		return extendedElements;
		}

	public void setExtendedElements(Map extendedElements)
		{
		this.extendedElements = extendedElements;
		}

	public String getTimeframe()
		{
		return timeframe;
		}

	public void setTimeframe(String timeframe)
		{
		this.timeframe = timeframe;
		}

	public String getStudentPersonalRefId()
		{
		return studentPersonalRefId;
		}

	public void setStudentPersonalRefId(String studentPersonalRefId)
		{
		this.studentPersonalRefId = studentPersonalRefId;
		}

	public String getFTPT()
		{
		return FTPT;
		}

	public void setFTPT(String ftpt)
		{
		FTPT = ftpt;
		}

	public Long getEnrollmentId()
		{
		return enrollmentId;
		}

	public void setEnrollmentId(Long enrollmentId)
		{
		this.enrollmentId = enrollmentId;
		}

	public Long getTermId()
		{
		return termId;
		}

	public void setTermId(Long termId)
		{
		this.termId = termId;
		}

	public Long getSiteId()
		{
		return siteId;
		}

	public void setSiteId(Long siteId)
		{
		this.siteId = siteId;
		}

	public Long getPatronId()
		{
		return patronId;
		}

	public void setPatronId(Long patronId)
		{
		this.patronId = patronId;
		}

	public String getPatronStatus()
		{
		return patronStatus;
		}

	public void setPatronStatus(String patronStatus)
		{
		this.patronStatus = patronStatus;
		}

	public String getSchoolLocalId()
		{
		return schoolLocalId;
		}

	public void setSchoolLocalId(String schoolLocalId)
		{
		this.schoolLocalId = schoolLocalId;
		}

	/**
	 * Returns refId, which stays null until setRefId runs; both factories set it as their first
	 * step.
	 */
	public String getPK()
		{
		return getRefId();
		}
	
	public String toString()
		{
		// Returns the homeroom description, which is null for records from createUnenrollment and
		// for patrons with no homeroom.
		return getHomeroomDesc();
		}
	}
