/*
 * Builds random patron test objects, either staff or students, for tests that work with SIF patron
 * records. Each create factory constructs an instance, sets the type and teacher flag, and passes
 * it to FillWithRandomData. The constructor has already given the instance a fresh patronRefId and
 * marked it unsaved. FillWithRandomData overwrites the identity, login, name, address and ref-id
 * fields in place and returns the same object. The nested TestAddress fills both address slots the
 * same way, and getPK reports the current patronRefId as the key.
 */
package com.lanvalix.fsc.sif.testing.testobjects;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TestSifPatron extends TestObjectBase implements Serializable {
	/**
	 * Values for sifPatronType. The factories set STUDENT or STAFF, and an instance built with the
	 * plain constructor stays UNDEFINED, which is 0.
	 */
	public static final int SIF_TYPE_UNDEFINED = 0;
	public static final int SIF_TYPE_STUDENT = 1;
	public static final int SIF_TYPE_STAFF = 2;
	
	/**
	 * Values for patronStatus. setPatronStatus accepts any int, so nothing keeps the field within
	 * these three.
	 */
	public static final int STATUS_ACTIVE = 0;
	public static final int STATUS_INACTIVE = 1;
	public static final int STATUS_RESTRICTED = 2;
	
	/**
	 * Not final, so any code can reassign it. getPK does not read it and returns patronRefId
	 * directly.
	 */
	public static String PRIMARY_KEY_FIELD = "refID";
	
	/**
	 * Mutable holder for one postal address and its phone numbers. Every field is null until
	 * FillWithRandomData or direct assignment sets it.
	 */
	public static final class TestAddress implements Serializable
	{
		public String line1 = null;
		public String line2 = null;
		public String city = null;
		public String state = null;
		public String zip = null;
		public String primaryPhone = null;
		public String otherPhone = null;
		public String cellPhone = null;
		public String fax = null;
		public String pager = null;
		public String county = null;
		public String country = null;
		
		/**
		 * Writes every field of the given instance and returns that same instance, so a null
		 * argument throws NullPointerException on the first assignment.
		 */
		public static TestAddress FillWithRandomData(TestAddress testAddress)
		{
			testAddress.line1  = RandomHelper.getChars(30);
			testAddress.line2  = RandomHelper.getChars(30);
			testAddress.city  = RandomHelper.getChars(10);
			testAddress.state = RandomHelper.getStateCode();
			// The cast truncates a value in [0, 99999), so the zip ranges from 0 to 99998 and is
			// not zero-padded. For example, 0.00042 * 99999 = 41.99 gives "41".
			testAddress.zip  = String.valueOf((int)(Math.random() * 99999));
			// Each phone value is drawn separately from 0 to 9999998, also unpadded, so lengths
			// vary from one to seven digits.
			testAddress.primaryPhone    = String.valueOf((int)(Math.random() * 9999999));
			testAddress.otherPhone   = String.valueOf((int)(Math.random() * 9999999));
			testAddress.cellPhone    = String.valueOf((int)(Math.random() * 9999999));
			testAddress.fax  = String.valueOf((int)(Math.random() * 9999999));
			testAddress.pager = String.valueOf((int)(Math.random() * 9999999));
			// County and country are fixed literals, so tests cannot rely on these two fields
			// differing between addresses.
			testAddress.county = "McHenry";
			testAddress.country = "US";
			return testAddress;
		}
		
		/**
		 * Returns a new, fully populated address each call. Callers never share an instance.
		 */
		public static TestAddress createAddress()
		{
			TestAddress result = new TestAddress();
			return FillWithRandomData(result);
		}
	}
	/**
	 * Database-style IDs stay null, because neither the constructor nor FillWithRandomData sets
	 * patronID, siteID, userID, roleID or homeroomID.
	 */
	private Long patronID = null;
	private Long siteID = null;
	private String districtID = null;
	private String barcode = null;
	/**
	 * The constructor sets this to true, so every new instance starts unsaved until
	 * setUnsavedPatron(false) is called.
	 */
	private boolean unsavedPatron;
	
	private Long userID = null;
	private String loginName = null;
	private String password = null;
	private Long roleID = null;
	private String patronType = null;
	private Long patronTypeID = null;
	private String firstName = null;
	private String middleName = null;
	private String lastName = null;
	private String nickname = null;
	private TestAddress address1 = null;
	private TestAddress address2 = null;
	private String emailAddress1 = null;
	private String emailAddress2 = null;
	private String userField1 = null;
	private String userField2 = null;
	private String userField3 = null;
	private String userField4 = null;
	private String userField5 = null;
	/**
	 * Defaults to STATUS_ACTIVE, and no factory changes it.
	 */
	private int patronStatus = STATUS_ACTIVE;		// active, inactive, restricted
	private boolean acceptableUsePolicyOnFile;
	/**
	 * Public, so it can be changed directly as well as through setTeacher. Only the staff
	 * factories set it to true.
	 */
	public boolean teacher;
	private String gender = null;
	private String pictureName = null;
	private Timestamp birthdate = null;
	private Timestamp cardExpires = null;
	private Long homeroomID = null;
	private String homeroom = null;
	private String gradeLevel = null;
	private Integer gradYear = null;
	/**
	 * Set by the factories through direct field access, and read back through getSifPatronType.
	 */
	private int sifPatronType = SIF_TYPE_UNDEFINED;
	private String patronRefId = null;
	public String schoolRefId = null;
	private String enrollmentRefId = null;
	private String homeroomRefId = null;
	private String localId = null;
	private String stateId = null;
	/**
	 * Raw, untyped list, initialized empty rather than null. The getter hands out this same
	 * object, so changes a caller makes to it change the patron.
	 */
	private List alertMessages = new ArrayList();
	/**
	 * A TreeMap keeps keys in natural order, so keys added to it must be mutually comparable or
	 * put throws ClassCastException. The setter can swap in any Map, which drops that ordering.
	 */
	private Map extendedElements = new TreeMap();
	private String title = null;
	private Boolean pictureOkToPublish = null;
	private String distinquishedName = null;
	private Integer schoolYear = null;		
	private String ethnicity = null;
	private String placeOfBirth = null;
	private String countryOfCitizenship = null;
	private String countryOfResidency = null;
	private String language = null;
	
	
	/**
	 * Gives the patron a new patronRefId, so getPK is non-null even before filling.
	 * FillWithRandomData later replaces that id.
	 */
	public TestSifPatron()
	{
		this.patronRefId = UUID.getUUID();
		this.unsavedPatron = true;
	}
	
	/**
	 * Produces one staff patron: teacher true, type STAFF, unsaved, then random-filled.
	 */
	public static TestSifPatron createStaff()
	{
		TestSifPatron result = new TestSifPatron();
		result.setTeacher(true);
		result.sifPatronType = SIF_TYPE_STAFF;
		result.setUnsavedPatron(true);
		
		return TestSifPatron.FillWithRandomData(result);
	}
	
	/**
	 * Same steps as the single staff factory, once per array slot, so each element is a separate
	 * instance. An argument of 0 returns an empty array, and a negative one throws
	 * NegativeArraySizeException.
	 */
	public static TestSifPatron[] createStaff(int number)
	{
		TestSifPatron[] result = new TestSifPatron[number];
		
		TestSifPatron temp = null;
		for ( int i = 0; i < number; i++ )
		{
			temp = new TestSifPatron();
			temp.setTeacher(true);
			temp.setUnsavedPatron(true);
			temp.sifPatronType = SIF_TYPE_STAFF;
			
			result[i] = TestSifPatron.FillWithRandomData(temp);
		}
		
		return result;
	}
	
	/**
	 * Leaves teacher at its default of false. Unsaved is already true from the constructor.
	 */
	public static TestSifPatron createStudent()
	{
		TestSifPatron result = new TestSifPatron();
		result.sifPatronType = SIF_TYPE_STUDENT;
		
		return TestSifPatron.FillWithRandomData(result);
	}
	
	/**
	 * Each slot gets its own new student. A count of 0 yields an empty array, and a negative count
	 * throws NegativeArraySizeException.
	 */
	public static TestSifPatron[] createStudent(int number)
	{
		TestSifPatron[] result = new TestSifPatron[number];
		
		TestSifPatron temp = null;
		for ( int i = 0; i < number; i++ )
		{
			temp = new TestSifPatron();
			temp.sifPatronType = SIF_TYPE_STUDENT;
			
			result[i] = TestSifPatron.FillWithRandomData(temp);
		}
		
		return result;
	}
	
	/**
	 * Mutates and returns the passed patron, so a null argument throws NullPointerException.
	 * Fields not assigned here, such as IDs, status, type and teacher, keep their current values.
	 */
	public static TestSifPatron FillWithRandomData(TestSifPatron patron)
	{
		patron.districtID = RandomHelper.getDigits(8);
		patron.barcode = RandomHelper.getBarcodePatron();
		patron.loginName = RandomHelper.getLoginname();
		// Every filled patron shares this same fixed password.
		patron.password = "password";
		patron.distinquishedName = patron.loginName + "@testing.example";
		patron.firstName = RandomHelper.getDestinyFirstName();
		patron.lastName = RandomHelper.getDestinyLastName();
		// Two separate calls, so the two addresses have independent random values.
		patron.address1 = TestAddress.createAddress();
		patron.address2 = TestAddress.createAddress();
		patron.schoolRefId = UUID.getUUID();
		// Replaces the id set by the constructor, so a key read from getPK before filling no
		// longer matches afterwards.
		patron.patronRefId = UUID.getUUID();
		patron.enrollmentRefId = UUID.getUUID();
		// Every filled patron, staff as well as student, gets grade level "07".
		patron.setGradeLevel("07");
		
		
		return patron;
	}

	public Long getPatronID() {
		return patronID;
	}

	public void setPatronID(Long patronID) {
		this.patronID = patronID;
	}

	public Long getSiteID() {
		return siteID;
	}

	public void setSiteID(Long siteID) {
		this.siteID = siteID;
	}

	public String getDistrictID() {
		return districtID;
	}

	public void setDistrictID(String districtID) {
		this.districtID = districtID;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public Long getUserID() {
		return userID;
	}

	public void setUserID(Long userID) {
		this.userID = userID;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Long getRoleID() {
		return roleID;
	}

	public void setRoleID(Long roleID) {
		this.roleID = roleID;
	}

	public String getPatronType() {
		return patronType;
	}

	public void setPatronType(String patronType) {
		this.patronType = patronType;
	}

	public Long getPatronTypeID() {
		return patronTypeID;
	}

	public void setPatronTypeID(Long patronTypeID) {
		this.patronTypeID = patronTypeID;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public TestAddress getAddress1() {
		return address1;
	}

	public void setAddress1(TestAddress address1) {
		this.address1 = address1;
	}

	public TestAddress getAddress2() {
		return address2;
	}

	public void setAddress2(TestAddress address2) {
		this.address2 = address2;
	}

	public String getEmailAddress1() {
		return emailAddress1;
	}

	public void setEmailAddress1(String emailAddress1) {
		this.emailAddress1 = emailAddress1;
	}

	public String getEmailAddress2() {
		return emailAddress2;
	}

	public void setEmailAddress2(String emailAddress2) {
		this.emailAddress2 = emailAddress2;
	}

	public String getUserField1() {
		return userField1;
	}

	public void setUserField1(String userField1) {
		this.userField1 = userField1;
	}

	public String getUserField2() {
		return userField2;
	}

	public void setUserField2(String userField2) {
		this.userField2 = userField2;
	}

	public String getUserField3() {
		return userField3;
	}

	public void setUserField3(String userField3) {
		this.userField3 = userField3;
	}

	public String getUserField4() {
		return userField4;
	}

	public void setUserField4(String userField4) {
		this.userField4 = userField4;
	}

	public String getUserField5() {
		return userField5;
	}

	public void setUserField5(String userField5) {
		this.userField5 = userField5;
	}

	public int getPatronStatus() {
		return patronStatus;
	}

	public void setPatronStatus(int patronStatus) {
		this.patronStatus = patronStatus;
	}

	public boolean isAcceptableUsePolicyOnFile() {
		return acceptableUsePolicyOnFile;
	}

	public void setAcceptableUsePolicyOnFile(boolean acceptableUsePolicyOnFile) {
		this.acceptableUsePolicyOnFile = acceptableUsePolicyOnFile;
	}

	public boolean isTeacher() {
		return teacher;
	}

	public void setTeacher(boolean teacher) {
		this.teacher = teacher;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getPictureName() {
		return pictureName;
	}

	public void setPictureName(String pictureName) {
		this.pictureName = pictureName;
	}

	public Timestamp getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(Timestamp birthdate) {
		this.birthdate = birthdate;
	}

	public Timestamp getCardExpires() {
		return cardExpires;
	}

	public void setCardExpires(Timestamp cardExpires) {
		this.cardExpires = cardExpires;
	}

	public Long getHomeroomID() {
		return homeroomID;
	}

	public void setHomeroomID(Long homeroomID) {
		this.homeroomID = homeroomID;
	}

	public String getHomeroom() {
		return homeroom;
	}

	public void setHomeroom(String homeroom) {
		this.homeroom = homeroom;
	}

	public String getGradeLevel() {
		return gradeLevel;
	}

	public void setGradeLevel(String gradeLevel) {
		this.gradeLevel = gradeLevel;
	}

	public Integer getGradYear() {
		return gradYear;
	}

	public void setGradYear(Integer gradYear) {
		this.gradYear = gradYear;
	}

	public int getSifPatronType() {
		return sifPatronType;
	}

	public void setSifPatronType(int sifPatronType) {
		this.sifPatronType = sifPatronType;
	}

	public String getPatronRefId() {
		return patronRefId;
	}

	public void setPatronRefId(String patronRefId) {
		this.patronRefId = patronRefId;
	}

	public String getSchoolRefId() {
		return schoolRefId;
	}

	public void setSchoolRefId(String schoolRefId) {
		this.schoolRefId = schoolRefId;
	}

	public String getEnrollmentRefId() {
		return enrollmentRefId;
	}

	public void setEnrollmentRefId(String refId) {
		this.enrollmentRefId = refId;
	}

	public String getLocalId() {
		return localId;
	}

	public void setLocalId(String localId) {
		this.localId = localId;
	}

	public String getStateId() {
		return stateId;
	}

	public void setStateId(String stateId) {
		this.stateId = stateId;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List getAlertMessages() {
		return alertMessages;
	}

	public void setAlertMessages(List alertMessages) {
		this.alertMessages = alertMessages;
	}

	/**
	 * Returns the live map, so entries a caller adds are stored on the patron.
	 */
	public Map getExtendedElements() {
		return extendedElements;
	}

	public void setExtendedElements(Map extendedElements) {
		this.extendedElements = extendedElements;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Boolean getPictureOkToPublish() {
		return pictureOkToPublish;
	}

	public void setPictureOkToPublish(Boolean pictureOkToPublish) {
		this.pictureOkToPublish = pictureOkToPublish;
	}

	public String getDistinquishedName() {
		return distinquishedName;
	}

	public void setDistinquishedName(String distinquishedName) {
		this.distinquishedName = distinquishedName;
	}

	public String getHomeroomRefId() {
		return homeroomRefId;
	}

	public void setHomeroomRefId(String homeroomRefId) {
		this.homeroomRefId = homeroomRefId;
	}

	public Integer getSchoolYear() {
		return schoolYear;
	}

	public void setSchoolYear(Integer schoolYear) {
		this.schoolYear = schoolYear;
	}

	public String getEthnicity() {
		return ethnicity;
	}

	public void setEthnicity(String ethnicity) {
		this.ethnicity = ethnicity;
	}

	public String getPlaceOfBirth() {
		return placeOfBirth;
	}

	public void setPlaceOfBirth(String placeOfBirth) {
		this.placeOfBirth = placeOfBirth;
	}

	public String getCountryOfCitizenship() {
		return countryOfCitizenship;
	}

	public void setCountryOfCitizenship(String countryOfCitizenship) {
		this.countryOfCitizenship = countryOfCitizenship;
	}

	public String getCountryOfResidency() {
		return countryOfResidency;
	}

	public void setCountryOfResidency(String countryOfResidency) {
		this.countryOfResidency = countryOfResidency;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public boolean isUnsavedPatron() {
		return unsavedPatron;
	}

	public void setUnsavedPatron(boolean unsavedPatron) {
		this.unsavedPatron = unsavedPatron;
	}
	
	/**
	 * Returns the value of the primary key field as a String.
	 * @return Primary key field.
	 */
	@Override
	public String getPK()
	{
		// Returns whatever patronRefId holds now. This can be null only if setPatronRefId(null)
		// was called.
		return this.getPatronRefId();
	}
	
	@Override
	public String toString()
	{
		// String concatenation turns missing names into the text "null". An unfilled patron
		// therefore prints "null, null".
		return this.getLastName() + ", " + this.getFirstName();
	}
}
