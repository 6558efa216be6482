/*
 * Builds in-memory patron records for tests, fills them with random names, one site-patron record
 * and two blank addresses, writes them to the database through a helper facade, and later reloads
 * or deletes them. Every static factory goes through getInstance or its overloads, which run init
 * and then point firstSitePatron at entry 0 of the site-patron list. Most per-site getters and
 * setters read and write through that field, so it must be set before any of them is called. After
 * add, reloadFromEntity rebuilds the site-patron list from the stored rows and moves
 * firstSitePatron to the preferred one, while the user object keeps the plain password. Site
 * association, preferred-site changes and removal each change stored entities first and then
 * reload this object.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.UUID;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.KeywordUtil;
import com.lanvalix.fsc.destiny.entity.data.ejb.TestPatronHelperFacade;
import com.lanvalix.fsc.destiny.entity.data.ejb.TestPatronHelperFacadeBean;
import com.lanvalix.fsc.destiny.entity.ejb3.Address;
import com.lanvalix.fsc.destiny.entity.ejb3.AddressVO;
import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.entity.ejb3.Patron;
import com.lanvalix.fsc.destiny.entity.ejb3.PatronType;
import com.lanvalix.fsc.destiny.entity.ejb3.PatronTypeVO;
import com.lanvalix.fsc.destiny.entity.ejb3.PatronVO;
import com.lanvalix.fsc.destiny.entity.ejb3.QuestUserPreferences;
import com.lanvalix.fsc.destiny.entity.ejb3.SitePatron;
import com.lanvalix.fsc.destiny.entity.ejb3.SitePatronVO;
import com.lanvalix.fsc.destiny.entity.ejb3.TextbookClassSection;
import com.lanvalix.fsc.destiny.entity.ejb3.Users;
import com.lanvalix.fsc.destiny.entity.helpers.TestKeywordHelper;
import com.lanvalix.fsc.destiny.util.Barcode;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.DisplayFormatter;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestCanBeCheckedOutTo;
import com.lanvalix.fsc.destiny.util.ITestHomeroom;
import com.lanvalix.fsc.destiny.util.ITestPatron;
import com.lanvalix.fsc.destiny.util.ITestPatronType;
import com.lanvalix.fsc.destiny.util.ITestSite;
import com.lanvalix.fsc.destiny.util.ITestUser;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestUser;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.ejb.EJBException;
import javax.ejb.FinderException;

import junit.framework.Assert;

import org.apache.log4j.Logger;

/**
 * Test wrapper that is itself a PatronVO, so it can be passed wherever the value object is
 * expected and also carries the login user, two address VOs and the extra SIF fields declared at
 * the end of the class.
 */
public abstract class TestPatron extends PatronVO implements TestUser, ITestWrapper, ITestUser,
		ITestPatron, ITestCanBeCheckedOutTo, Cloneable {

    private static final long serialVersionUID = 1L;
    private static Logger logTestPatron = Logger.getLogger(TestPatron.class);

    /**
     * Login data for the patron. init replaces it with a new TestUser2, add and reloadFromEntity
     * copy stored user properties into it, and the login and password accessors further down read
     * and write it.
     */
    public TestUser2 user;

    /**
     * Home address; read it through the getter.
     */
    public AddressVO address1;

    /**
     * Second address; read it through the getter.
     */
    public AddressVO address2;

    /**
     * Whether the patron is keyword indexed when it is created.
     */
    public boolean indexOnCreate;

    /**
     * The site patron record this test patron works on (the preferred one after a reload).
     */
    private SitePatronVO firstSitePatron;

    /**
     * Sets random first, middle and last names, then builds the site-patron record, user and
     * addresses. initSitePatron also creates a user and addresses and sets the created time, so
     * the objects and timestamp made in the lines after it are the ones that remain.
     * firstSitePatron is not set here; the getInstance overloads assign it once init returns.
     */
    protected void init() {
        setFirstName(RandomHelper.getFirstName());
        setLastName(RandomHelper.getLastName());
        setMiddleName(RandomHelper.getFirstName());
        // ten years before a random timestamp
        setBirthDate(TimestampHelper.addYears(RandomHelper.getTimestamp(), -10));
        initSitePatron();
        user = new TestUser2();
        initAddresses();
        setCreated(TimestampHelper.getNow());
        // Records the keyword helper's setting at build time; add reads the setting again, so the
        // value in force when add runs is the one that is used.
        setIndexOnCreate(TestKeywordHelper.isIndexPatronOnCreate());
    }

    /**
     * Builds the single site-patron VO: card expiry 30 days from now, five random 8-character user
     * fields and a random classic barcode. If barcode generation throws BaseException the
     * exception is dropped and the VO is left without a barcode. The VO becomes the only entry of
     * the site-patron list, which lets the factories read entry 0 without a bounds check.
     */
    private void initSitePatron() {
        SitePatronVO vo = (SitePatronVO) EJBHelper.getVO(SitePatronVO.class);
        vo.setCardExpires(TimestampHelper.addDaysToNow(30));
        vo.setUserField1(RandomHelper.getChars(8));
        vo.setUserField2(RandomHelper.getChars(8));
        vo.setUserField3(RandomHelper.getChars(8));
        vo.setUserField4(RandomHelper.getChars(8));
        vo.setUserField5(RandomHelper.getChars(8));
        try {
            vo.setPatronBarcode(RandomHelper.getBarcodePatronClassic());
        }
        catch (BaseException ex) {
        }
        user = new TestUser2();
        initAddresses();
        setCreated(TimestampHelper.getNow());
        List<SitePatronVO> mySitePatrons = new ArrayList<SitePatronVO>();
        mySitePatrons.add(vo);
        setSitePatronVOs(mySitePatrons);
    }

    /**
     * Creates two fresh address VOs with types 1 and 2 and no address IDs. Because the IDs are
     * empty, getAddress1 and getAddress2 look up the stored IDs once the patron has a patron ID.
     * remove calls this again so stale IDs from a deleted patron are dropped.
     */
    private void initAddresses() {
        address1 = (AddressVO) EJBHelper.getVO(AddressVO.class);
        address1.setAddressType(1);
        address2 = (AddressVO) EJBHelper.getVO(AddressVO.class);
        address2.setAddressType(2);
    }

    /**
     * getSifInstance(true) marks the site patron as a teacher and initCommonSifData sets objType
     * to 1, so objType is changed to 2 afterwards.
     */
    public static TestPatron createSifStaff() throws Exception {
        TestPatron patron = TestPatron.getSifInstance(true);
        patron.setObjType(2);
        return patron;
    }

    /**
     * Builds number SIF staff patrons, each with objType 2 and the default teacher flag from
     * getInstance. The Hashtable holds every barcode already given out in this array, so a clash
     * with an earlier element is redrawn with getBarcodePatron until it is unseen. Uniqueness is
     * only checked within this one call.
     */
    public static TestPatron[] createSifStaff(int number) throws Exception {
        TestPatron[] teachers = new TestPatron[number];

        Hashtable ht = new Hashtable();
        for (int i = 0; i < number; i++) {
            teachers[i] = TestPatron.getSifInstance();
            teachers[i].setObjType(2);

            // For example, if element 3 draws the same barcode as element 0, the loop keeps
            // drawing until the table no longer contains the value, and only then is it recorded.
            if (ht.containsKey(teachers[i].getBarcode())) {
                while (ht.containsKey(teachers[i].getBarcode())) {
                    teachers[i].setBarcode(RandomHelper.getBarcodePatron());
                }
            }
            ht.put(teachers[i].getBarcode(), "");
        }
        return teachers;
    }

    public static TestPatron createSifStudent() throws Exception {
        TestPatron patron = TestPatron.getSifInstance();
        patron.setObjType(1);
        return patron;
    }

    /**
     * Same as the staff variant but with objType 1; barcodes are made unique within the returned
     * array in the same way.
     */
    public static TestPatron[] createSifStudent(int number) throws Exception {
        TestPatron[] students = new TestPatron[number];

        Hashtable ht = new Hashtable();
        for (int i = 0; i < number; i++) {
            students[i] = TestPatron.getSifInstance();
            students[i].setObjType(1);

            if (ht.containsKey(students[i].getBarcode())) {
                while (ht.containsKey(students[i].getBarcode())) {
                    students[i].setBarcode(RandomHelper.getBarcodePatron());
                }
            }
            ht.put(students[i].getBarcode(), "");
        }
        return students;
    }

    /**
     * Replaces the random UUID that schoolRefId gets at construction with the caller's value
     * before the shared SIF fields are filled in.
     */
    public static final TestPatron getSifInstance(int objType, String schoolRefId) throws Exception {
        TestPatron testPatron = TestPatron.getInstance();
        testPatron.setSifPatron(true);
        testPatron.setSchoolRefId(schoolRefId);
        testPatron.initCommonSifData(objType);
        return testPatron;
    }

    /**
     * The teacher flag goes to the site-patron record. objType is always set to 1 here, so callers
     * that need staff must change it afterwards, as createSifStaff does.
     */
    public static final TestPatron getSifInstance(boolean teacher) throws Exception {
        TestPatron testPatron = TestPatron.getInstance(teacher);
        testPatron.setSifPatron(true);
        testPatron.initCommonSifData(1);
        return testPatron;
    }

    public static final TestPatron getSifInstance() throws Exception {
        TestPatron testPatron = TestPatron.getInstance();
        testPatron.setSifPatron(true);
        testPatron.initCommonSifData(1);
        return testPatron;
    }

    /**
     * Null or empty arguments keep the random values from init. The barcode goes straight to
     * firstSitePatron, which getInstance has already set. objType is applied last through
     * initCommonSifData.
     */
    public static final TestPatron getSifInstance(int objType, String newBarcode, String newFirstName, String newLastName)
            throws Exception {
        TestPatron testPatron = TestPatron.getInstance();
        testPatron.setSifPatron(true);
        if (!StringHelper.isEmpty(newBarcode)) {
            testPatron.firstSitePatron.setPatronBarcode(newBarcode);
        }
        if (!StringHelper.isEmpty(newFirstName)) {
            testPatron.setFirstName(newFirstName);
        }
        if (!StringHelper.isEmpty(newLastName)) {
            testPatron.setLastName(newLastName);
        }
        testPatron.initCommonSifData(objType);
        return testPatron;
    }

    /**
     * Fills the fields shared by all SIF patrons: gender "U", a random middle name, 5-character
     * grade level and nickname, and empty phone numbers on both addresses. The phone setters write
     * to address1 and address2, so init must have created them first, which every getInstance path
     * does.
     */
    private void initCommonSifData(final int objType) {
        this.objType = objType;
        this.setGender("U"); // Unisex
        // The policy flag follows the parity of the current time in milliseconds: a clock value
        // ending in ...234 gives true, one ending in ...235 gives false.
        this.setAcceptableUsePolicyOnFile((System.currentTimeMillis() % 2) == 0);
        this.setMiddleName(RandomHelper.getMiddleName());
        this.setGradeLevel(RandomHelper.getChars(5));
        this.setNickname(RandomHelper.getChars(5));
        this.setAddress1OtherPhone("");
        this.setAddress1PrimaryPhone("");
        this.setAddress2OtherPhone("");
        this.setAddress2PrimaryPhone("");
    }

    public boolean isSifPatron() {
        return sifPatron;
    }

    public void setSifPatron(boolean sifPatron) {
        this.sifPatron = sifPatron;
    }

    public int getObjType() {
        return objType;
    }

    public void setObjType(int objType) {
        this.objType = objType;
    }

    public String getSchoolRefId() {
        return schoolRefId;
    }

    public void setSchoolRefId(String schoolRefId) {
        this.schoolRefId = schoolRefId;
    }

    public String getPatronRefId() {
        return patronRefId;
    }

    public void setPatronRefId(String patronRefId) {
        this.patronRefId = patronRefId;
    }

    public String getEnrollmentRefId() {
        return enrollmentRefId;
    }

    public void setEnrollmentRefId(String enrollmentRefId) {
        this.enrollmentRefId = enrollmentRefId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getStudentRefId() {
        return studentRefId;
    }

    public void setStudentRefId(String studentRefId) {
        this.studentRefId = studentRefId;
    }

    /**
     * Only objType decides this, and objType starts at 1, so a patron never marked as SIF still
     * reports true here.
     */
    public boolean isSifStudent() {
        return (objType == 1);
    }

    public boolean isSifStaff() {
        return (objType == 2);
    }

    /**
     * Order matters: init creates the site-patron list, and only after that can firstSitePatron be
     * pointed at entry 0. Before that assignment any delegating accessor such as getSiteID would
     * throw a NullPointerException.
     */
    public static final TestPatron getInstance() {
        TestPatron testPatron = (TestPatron) EJBHelper.getVO(TestPatron.class);
        testPatron.init();
        testPatron.firstSitePatron = testPatron.getSitePatronVOs().get(0);
        return testPatron;
    }

    /**
     * Loads the stored patron for this test patron's ID.
     * 
     * @return the patron
     * @throws Exception
     */
    public PatronVO findByPK_TESTONLY() throws Exception {
        // Fails the test when there is no patron ID, meaning add or getInstanceFromID has not
        // filled it in yet.
        Assert.assertNotNull("no patronid", this.getPatronID());
        return (PatronVO) EJBHelper.findByPK(PatronVO.class, this.getPatronID());
    }

    public static final TestPatron getInstance(boolean isTeacher) {
        TestPatron testPatron = (TestPatron) EJBHelper.getVO(TestPatron.class);
        testPatron.init();
        testPatron.firstSitePatron = testPatron.getSitePatronVOs().get(0);
        testPatron.firstSitePatron.setTeacher(isTeacher);
        return testPatron;
    }

    /**
     * Only the ID is copied. add later checks that this patron type belongs to the site the patron
     * is added to and fails the test if it does not.
     */
    public static final TestPatron getInstance(TestPatronType patronType) {
        TestPatron testPatron = (TestPatron) EJBHelper.getVO(TestPatron.class);
        testPatron.init();
        testPatron.firstSitePatron = testPatron.getSitePatronVOs().get(0);
        testPatron.firstSitePatron.setPatronTypeID(patronType.getPatronTypeID());
        return testPatron;
    }

    /**
     * Stores the role ID on the site-patron record; add keeps a role set here and fills in the
     * stored one only when it is null.
     */
    public static final TestPatron getInstance(Long roleID) {
        TestPatron testPatron = (TestPatron) EJBHelper.getVO(TestPatron.class);
        testPatron.init();
        testPatron.firstSitePatron = testPatron.getSitePatronVOs().get(0);
        testPatron.firstSitePatron.setRoleID(roleID);
        return testPatron;
    }

    public static final TestPatron getInstance(TestRole role) {
        TestPatron testPatron = (TestPatron) EJBHelper.getVO(TestPatron.class);
        testPatron.init();
        testPatron.firstSitePatron = testPatron.getSitePatronVOs().get(0);
        testPatron.firstSitePatron.setRoleID(role.getRoleID());
        return testPatron;
    }

    /**
     * A null name keeps the random one from init, while an empty string is applied as given; the
     * SIF factory instead skips empty strings too.
     */
    public static final TestPatron getInstance(String newLastName, String newFirstName, boolean isTeacher) {
        TestPatron testPatron = (TestPatron) EJBHelper.getVO(TestPatron.class);
        testPatron.init();
        testPatron.firstSitePatron = testPatron.getSitePatronVOs().get(0);
        testPatron.firstSitePatron.setTeacher(isTeacher);
        if (newFirstName != null) {
            testPatron.setFirstName(newFirstName);
        }
        if (newLastName != null) {
            testPatron.setLastName(newLastName);
        }
        return testPatron;
    }

    /**
     * The site ID set here is overwritten by the siteID argument when add runs.
     */
    public static final TestPatron getInstance(Long siteID, String barcode) throws BaseException {
        TestPatron testPatron = (TestPatron) EJBHelper.getVO(TestPatron.class);
        testPatron.init();
        testPatron.firstSitePatron = testPatron.getSitePatronVOs().get(0);
        testPatron.firstSitePatron.setSiteID(siteID);
        testPatron.firstSitePatron.setPatronBarcode(barcode);
        return testPatron;
    }

    /**
     * Null arguments keep the random values, but the middle name is always cleared, so a stored
     * patron built this way has no middle name.
     */
    public static final TestPatron getInstance(String barcode, String newFirstName, String newLastName)
            throws BaseException {
        TestPatron testPatron = (TestPatron) EJBHelper.getVO(TestPatron.class);
        testPatron.init();
        testPatron.firstSitePatron = testPatron.getSitePatronVOs().get(0);
        if (barcode != null) {
            testPatron.firstSitePatron.setPatronBarcode(barcode);
        }
        if (newFirstName != null) {
            testPatron.setFirstName(newFirstName);
        }
        if (newLastName != null) {
            testPatron.setLastName(newLastName);
        }
        testPatron.setMiddleName(null);
        return testPatron;
    }

    /**
     * Builds a patron from the stored row for patronID by direct SQL instead of through entity
     * finders. The list is replaced by one blank site-patron VO before the query, so only values
     * read from the row go into it. With a null ID, or when no row matches, the random names from
     * init are returned and the database is not touched.
     */
    public static TestPatron getInstanceFromID(Long patronID) {
        TestPatron testPatron = (TestPatron) EJBHelper.getVO(TestPatron.class);
        testPatron.init();
        testPatron.firstSitePatron = testPatron.getSitePatronVOs().get(0);
        SitePatronVO vo = (SitePatronVO) EJBHelper.getVO(SitePatronVO.class);

        List<SitePatronVO> mySitePatrons = new ArrayList<SitePatronVO>();
        mySitePatrons.add(vo);
        testPatron.setSitePatronVOs(mySitePatrons);

        testPatron.user = new TestUser2();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        if (patronID != null) {
            try {
                conn = new PooledConnection();
                // Left joins keep the patron row even without a site or user row. Ordering by
                // SiteID with TOP 1 picks the lowest site ID when the patron belongs to several
                // sites. TOP and WITH (NOLOCK) are SQL Server syntax. Numeric columns read with
                // getLong or getInt give 0 for SQL NULL, so a missing role or user ID becomes 0,
                // not null.
                String sql = "SELECT TOP 1 * FROM Patron p\r\n"
                    + "LEFT JOIN SitePatron sp ON p.patronID = sp.patronID\r\n"
                    + "LEFT JOIN Users u WITH (NOLOCK) ON u.UserID = p.UserID\r\n" + "WHERE p.PatronID = " + patronID
                    + "\r\n" + "ORDER BY sp.SiteID";
                stmt = conn.prepareStatement(sql);
                rs = stmt.executeQuery();
                if (rs.next()) {
                    testPatron.setSiteID(new Long(rs.getLong("SiteID")));
                    testPatron.setPatronID(new Long(rs.getLong("PatronID")));
                    testPatron.setGender(rs.getString("Gender"));
                    testPatron.setBirthDate(rs.getTimestamp("BirthDate"));
                    testPatron.setLastName(rs.getString("LastName"));
                    testPatron.setFirstName(rs.getString("FirstName"));
                    testPatron.setMiddleName(rs.getString("MiddleName"));
                    testPatron.setBarcode(rs.getString("PatronBarcode"));
                    testPatron.setUserGUID_TEST_ONLY_FOR_SITE_ADMINS(rs.getString("userGuid"));
                    testPatron.setPatronBarcode(testPatron.getBarcode());
                    testPatron.setPatronTypeID(new Long(rs.getLong("PatronTypeID")));
                    testPatron.setUserField1(rs.getString("UserField1"));
                    testPatron.setUserField2(rs.getString("UserField2"));
                    testPatron.setUserField3(rs.getString("UserField3"));
                    testPatron.setUserField4(rs.getString("UserField4"));
                    testPatron.setUserField5(rs.getString("UserField5"));
                    testPatron.setEmailAddress1(rs.getString("EmailAddress1"));
                    testPatron.setEmailAddress2(rs.getString("EmailAddress2"));
                    testPatron.setRoleID(new Long(rs.getLong("RoleID")));
                    testPatron.setCardExpires(rs.getTimestamp("CardExpires"));
                    testPatron.setGraduationYear(new Integer(rs.getInt("GraduationYear")));
                    testPatron.setStatus(rs.getInt("Status"));
                    testPatron.setPictureName(rs.getString("PictureName"));
                    testPatron.setUserID(new Long(rs.getLong("UserID")));
                    testPatron.setDistrictID(rs.getString("DistrictID"));
                    testPatron.setTeacher(rs.getBoolean("Teacher"));
                    testPatron.setAcceptableUsePolicyOnFile(rs.getBoolean("AcceptableUsePolicyOnFile"));
                    testPatron.setGradeLevel(rs.getString("GradeLevel"));
                    // Read with getObject rather than getLong, which would turn a NULL homeroom
                    // into 0.
                    testPatron.setHomeroomID(ObjectHelper.makeLongFromObject(rs.getObject("HomeroomID")));
                    testPatron.setNickname(rs.getString("Nickname"));
                    testPatron.setLoginName(rs.getString("LoginID"));
                }
            }
            catch (SQLException ex) {
                throw new EJBException("Failure within TestPatron constructor", ex);
            }
            catch (BaseException ex) {
                throw new EJBException("Error getting PooledConnection", ex);
            }
            finally {
                DbUtilCommon.closeNoThrow(rs, stmt, conn);
            }
        }
        return testPatron;
    }

    /**
     * Null lastName, barcode or roleID keep the defaults from getInstance. The barcode goes to
     * entry 0 of the list, which here is the same object as firstSitePatron.
     */
    public static TestPatron createPatronWithoutLogin(String lastName, String barcode, Timestamp birthdate, Long roleID)
            throws BaseException {
        TestPatron pat = TestPatron.getInstance();
        if (lastName != null)
            pat.setLastName(lastName);
        if (barcode != null)
            pat.setBarcode(barcode);
        if (roleID != null) {
            pat.firstSitePatron.setRoleID(roleID);
        }

        // Applied without a null check, so a null birthdate clears the random one that init set.
        pat.setBirthDate(birthdate);

        // clear login and password so the patron has no login
        pat.user.setLoginID(null);
        pat.user.setPassword(null);
        return pat;
    }

    public static TestPatron[] createArray(int count) {
        return createArray(count, false); // student by default
    }

    /**
     * Each element is an independent getInstance call; barcodes are not checked for duplicates
     * here, unlike the option-based overload below.
     */
    public static TestPatron[] createArray(int count, boolean teacher) {
        TestPatron[] result = new TestPatron[count];
        for (int index = 0; index < result.length; index++) {
            result[index] = TestPatron.getInstance(teacher);
        }
        return result;
    }

    /**
     * Selectors for createArray(int, int). Any other value fails the test from inside the switch.
     */
    public static final int CREATEOPTION_DEFAULT_ORDER = 0;
    public static final int CREATEOPTION_IN_LAST_NAME_ORDER = 1;
    public static final int CREATEOPTION_IN_LAST_NAME_ORDER_DESC = 2;
    public static final int CREATEOPTION_SEQ_BY_BARCODE_LASTNAME_INDEX = 3;
    public static final int CREATEOPTION_IN_FIXED_LAST_NAME_ORDER_DESC = 4;
    public static final int CREATEOPTION_IN_FIXED_LAST_NAME_ORDER = 5;
    public static final int CREATEOPTION_IN_FIRST_NAME_ORDER = 6;
    public static final int CREATEOPTION_IN_FIRST_NAME_ORDER_DESC = 7;
    public static final int CREATEOPTION_NO_MIDDLE_NAMES = 8;

    /**
     * Builds numberOfItems patrons and shapes their names according to the option. firstLetters
     * starts at "Aa" and lastLetters at "Zz"; element 0 gets these prefixes, and both advance
     * after every element whatever the option. Every option except the default one then also gets
     * a random gender and a barcode that is unique within the array.
     */
    public static TestPatron[] createArray(final int numberOfItems, final int testPatron_createOption)
            throws BaseException {
        String firstLetters = "Aa";
        String lastLetters = "Zz";
        TestPatron[] patrons = new TestPatron[numberOfItems];
        HashSet<String> patronBCMap = new HashSet<String>();
        for (int i = 0; i < patrons.length; i++) {
            patrons[i] = TestPatron.getInstance();

            switch (testPatron_createOption) {
            case CREATEOPTION_DEFAULT_ORDER:
                break;
            case CREATEOPTION_IN_LAST_NAME_ORDER:
                // lastname in increasing order
                patrons[i].setLastName(firstLetters.toString() + patrons[i].getLastName());
                break;
            case CREATEOPTION_IN_LAST_NAME_ORDER_DESC:
                // lastname in decreasing order
                patrons[i].setLastName(lastLetters.toString() + patrons[i].getLastName());
                break;
            case CREATEOPTION_SEQ_BY_BARCODE_LASTNAME_INDEX: {
                // Example: if sIndex is "007", the barcode becomes "P 1007" and the last name
                // "Last 007 " followed by six random characters. The index is padded to three
                // characters, so arrays of more than 1000 elements produce longer indexes.
                String sIndex = StringHelper.rightJustify(String.valueOf(i), 3, '0');

                patrons[i].firstSitePatron.setPatronBarcode("P 1" + sIndex);
                patrons[i].setLastName("Last " + sIndex + " " + RandomHelper.getChars(6));
                break;
            }
            // Every element gets the same text after its prefix, so only the prefix tells the
            // names apart and the rest of the sort key stays the same.
            case CREATEOPTION_IN_FIXED_LAST_NAME_ORDER_DESC:
                // names in decreasing order, fixed text after the prefix
                patrons[i].setLastName(lastLetters.toString() + "last" + '\u00FD' + '\u015F');
                patrons[i].setFirstName(lastLetters.toString() + "first" + '\u00FD' + '\u015F');
                break;
            case CREATEOPTION_IN_FIXED_LAST_NAME_ORDER:
                // names in increasing order, fixed text after the prefix
                patrons[i].setLastName(firstLetters.toString() + "last" + '\u00FD' + '\u015F');
                patrons[i].setFirstName(firstLetters.toString() + "first" + '\u00FD' + '\u015F');
                break;
            case CREATEOPTION_IN_FIRST_NAME_ORDER:
                // first name in increasing order
                patrons[i].setFirstName(firstLetters.toString() + patrons[i].getFirstName());
                break;
            case CREATEOPTION_IN_FIRST_NAME_ORDER_DESC:
                // first name in decreasing order
                patrons[i].setFirstName(lastLetters.toString() + patrons[i].getFirstName());
                break;
            case CREATEOPTION_NO_MIDDLE_NAMES:
                patrons[i].setMiddleName(null);
                break;
            default:
                Assert.fail("unknown option");
            }
            // A digit below 5 gives "M" and any other digit gives "F", so the gender is set for
            // every option, including the default.
            patrons[i].setGender(RandomHelper.getDigitOfPI() < 5 ? "M" : "F");

            // Advanced after the switch, so element i uses the prefixes produced by i earlier
            // steps.
            lastLetters = UtilTestSetup.decrementString(lastLetters);
            firstLetters = UtilTestSetup.incrementString(firstLetters);

            // Checks the barcode through firstSitePatron, which getInstance made the same object
            // as list entry 0. A repeated barcode is replaced by fresh classic barcodes, with a
            // warning for each repeat, until one is found that is not yet in the set; uniqueness
            // is only across this array.
            String currentBC = patrons[i].getPatronBarcode();
            if (patronBCMap.contains(currentBC)) {
                logTestPatron.warn("encountered a duplicate barcode: " + currentBC);

                String replacementBarcode = RandomHelper.getBarcodePatronClassic();
                while (patronBCMap.contains(replacementBarcode)) {
                    logTestPatron.warn("encountered a duplicate replacement barcode: " + replacementBarcode);
                    replacementBarcode = RandomHelper.getBarcodePatronClassic();
                }

                patrons[i].setPatronBarcode(replacementBarcode);
                currentBC = replacementBarcode;
            }
            patronBCMap.add(currentBC);
        }
        return patrons;
    }

    /**
     * Builds a random address. The zip is Math.random() times 99999, truncated, so 0.5 gives 49999
     * and 0.01 gives 999; values are not zero-padded and can have fewer than five digits. Both
     * phone numbers range from 0 to 9999998.
     */
    public static AddressVO randomizeAddress() {
        AddressVO vo = Address.getBlankVO();
        vo.setLine1(RandomHelper.getChars(30));
        vo.setLine2(RandomHelper.getChars(30));
        vo.setCity(RandomHelper.getChars(10));
        vo.setState(RandomHelper.getStateCode());
        vo.setZip(String.valueOf((int) (Math.random() * 99999)));
        vo.setPrimaryPhone(String.valueOf((int) (Math.random() * 9999999)));
        vo.setOtherPhone(String.valueOf((int) (Math.random() * 9999999)));
        return vo;
    }

    /**
     * Stores this patron for siteID. First it checks that any patron type belongs to the same
     * site, then it adds through the facade, copies the stored GUID, aligns firstSitePatron with
     * the stored site row, creates Quest user preferences when missing, and finally reloads. A
     * non-null patron type requires a non-null siteID because siteID.equals is called on it.
     */
    @Override
    public void add(Long siteID, Connection conn) throws Exception {
        if (getPatronTypeID() != null) {
            PatronTypeVO pt = (PatronTypeVO) EJBHelper.findByPK(PatronTypeVO.class, getPatronTypeID());
            if (pt != null) {
                if (!siteID.equals(pt.getSiteID()))
                    Assert.fail("siteid for patron and for patrontype must be the same: pt=" +
                        pt.getSiteID() + ", siteid=" + siteID);
            }
        }

        setIndexOnCreate(TestKeywordHelper.isIndexPatronOnCreate());

        // The facade returns the stored Patron entity, and this method reads it for the ID, GUID,
        // user ID and site row.
        TestPatronHelperFacade facade = (TestPatronHelperFacade) EJBFactory.lookup(TestPatronHelperFacadeBean.class);
        Patron p = facade.add(this, siteID);

        userGUID = p.getUserGUID();
        // Fetches the stored site row for this site; when either it or firstSitePatron is missing,
        // the merge block is skipped.
        SitePatron sp = p.getSitePatronBySiteID(siteID, false);
        if ((firstSitePatron != null) && (sp != null)) {
            firstSitePatron.setPatronID(p.getPatronID());
            firstSitePatron.setSiteID(siteID);

            // Only empty values are filled from the stored row, so a patron type or role chosen by
            // the test before add is kept.
            if (firstSitePatron.getPatronTypeID() == null) {
                firstSitePatron.setPatronTypeID(sp.getPatronTypeID());
            }
            if (firstSitePatron.getRoleID() == null) {
                firstSitePatron.setRoleID(sp.getRoleID());
            }

            // The preferred flag always comes from the stored row, overriding whatever the
            // in-memory VO held.
            firstSitePatron.setPreferredSite(sp.isPreferredSite());

            // The aligned VO, now carrying the stored patron ID and the site ID, is handed back
            // through the facade together with the entity.
            facade.mergeSitePatron(p, firstSitePatron);
        }

        // a patron with a login gets Quest user preferences if it has none yet
        if (p.getUserID() != null) {
            try {
                // The finder throws FinderException when no preferences exist; only then are they
                // created, so calling add for an existing user does not create a second record.
                QuestUserPreferences.findByPrimaryKey(p.getUserID());
            }
            catch (FinderException ex) {
                QuestUserPreferences.create(p.getUserID());
            }
        }
        // reloadFromEntity looks the patron up by this ID, so it must be set before the reload.
        setPatronID(p.getPatronID());
        // keep the plain password across the reload
        String password = user.getPassword();
        reloadFromEntity();
        user.setPassword(password);
    }

    /**
     * Clears the patron reference on every copy row for this patron with a direct update and
     * invalidates the Copy entity cache, so cached copies do not keep the old patron ID. On any
     * exception the stack trace is printed and the method returns; the connection is closed in
     * both cases.
     */
    private void removeThisPatronFromCopies() {
        Connection conn = null;
        try {
            conn = new PooledConnection();
            DbUtil.executeUpdate(conn, "UPDATE Copy SET PatronID = null WHERE PatronID = " + this.getPatronID());
            EJBHelper.invalidateEntityCache(Copy.class);
        }
        catch (Exception ex) {
            ex.printStackTrace(System.err);
            return;
        }
        finally {
            DbUtil.closeNoThrow(conn);
        }
    }

    /**
     * Deletes the stored patron when a patron ID is set. Copy references are cleared first. A
     * FinderException means the row is already gone, so the delete is skipped, but the Patron
     * cache is invalidated either way. The patron ID itself stays set on this object. Addresses
     * are reset even when there is no ID.
     */
    @Override
    public void remove() {
        if (getPatronID() != null) {
            // remove references from copy table if any
            removeThisPatronFromCopies();
            try {
                Patron.findByPrimaryKey(getPatronID());
                EJBHelper.deleteNoThrow(Patron.class, getPatronID());
            }
            catch (FinderException e) {
            	// already removed
            }

            try {
                EJBHelper.invalidateEntityCache(Patron.class);
            }
            catch (BaseException e) {
                logTestPatron.error("Unable to invalidate the Patron cache!");
            }
        }
        initAddresses();
    }

    /**
     * Reverse of reloadFromEntity: copies this object's values into the stored entity and writes
     * it; site-patron rows and the user are not saved here.
     */
    public void restoreToEntity() throws Exception {
        Patron p = Patron.findByPrimaryKey(getPatronID());
        this.merge(p);
        EJBHelper.update(p);
    }

    /**
     * Overwrites this object from the stored patron, rebuilds the site-patron list from all stored
     * rows and points firstSitePatron at the preferred row. If no row is marked preferred,
     * firstSitePatron keeps its previous object, which is then not in the new list.
     */
    public void reloadFromEntity() throws Exception {
        Patron p = Patron.findByPrimaryKey_TEST_ONLY(getPatronID());
        this.initialize(p);

        Iterator<SitePatron> iter = SitePatron.findAllByPatronID(getPatronID()).iterator();
        List<SitePatronVO> spList = new ArrayList<SitePatronVO>();
        while (iter.hasNext()) {
            SitePatron sp = iter.next();
            spList.add(sp.getVO());
            if (sp.isPreferredSite())
                firstSitePatron = sp.getVO();
        }
        setSitePatronVOs(spList);
        try {
        	// A patron without a login has no user ID; any failure in this block, including that
        	// case, leaves the current user data untouched.
        	Users u = (Users) EJBHelper.findByPK(Users.class, p.getUserID());
            // Read through getPassword, which reads the user object, before the stored properties
            // are copied over it; setPassword then restores both the password and its plain-text
            // copy.
            String passwordSave = this.getPassword();
            EntityHelper.copyPropertiesForTestingOnly(user, u);
            this.setPassword(passwordSave); // in case test overrides the pw...
            user.setUserID(p.getUserID());
        }
        catch (Exception ex) {
            // user could not be loaded; keep the current user data
        }
    }

    /**
     * Reads the stored patron into this object; nothing is written to the database, and site rows
     * and the user are not reloaded.
     */
    public void updateEntity() throws Exception {
        Patron p = (Patron) EJBHelper.findByPK(Patron.class, getPatronID());
        this.initialize(p);
    }

    @Override
    public String getCleanupName() {
        return "Test patron 2";
    }

    /**
     * Also stores the value in testOnlyPasswordPlainText, so a test can still get the plain
     * password back later.
     */
    public void setPassword(String password) {
        this.user.setPassword(password);
        this.user.testOnlyPasswordPlainText = password; // for retrieval of pw
    }

    public void setLoginName(String name) {
        this.user.setLoginID(name);
    }
    
    /**
     * 
     * @return patron name formatted for Quest: first name, quoted nickname, last name
     */
    public String getPatronNameForQuest() {
    	// Builds first name, quoted nickname and last name, each separated by one space, and
    	// leaves out blank parts. First "Ann", nickname "Jo", last "Lee" gives Ann "Jo" Lee; with
    	// a blank first name it gives "Jo" Lee; with both blank it gives just Lee. A null last
    	// name is appended as the text "null" by StringBuilder.
    	StringBuilder result = new StringBuilder();
    	if (!StringHelper.isEmptyOrWhitespace(getFirstName())) {
    		result.append(getFirstName());
    	}
		if (!StringHelper.isEmptyOrWhitespace(getNickname())) {
			if (result.length() > 0) {
				result.append(" ");
			}
			result.append("\"").append(getNickname()).append("\"");
		}
		if (result.length() > 0) {
			result.append(" ");
		}
		result.append(getLastName());
		return result.toString();
    }

    /**
     * Middle name is included only when it is not empty: "Ann B Lee" or "Ann Lee". A null first
     * name is appended as "null" followed by a space.
     */
    public String getFullName() {
        StringBuilder sb = new StringBuilder();
        sb.append(getFirstName()).append(" ");
        if (!StringHelper.isEmpty(getMiddleName())) {
            sb.append(getMiddleName()).append(" ");
        }
        sb.append(getLastName());
        return sb.toString();
    }

    public String getFirstAndLastName() {
        StringBuilder sb = new StringBuilder();
        sb.append(getFirstName()).append(" ");
        sb.append(getLastName());
        return sb.toString();
    }

    /**
     * Uses list entry 0, not firstSitePatron, so after a reload that moved firstSitePatron to
     * another site this can show a different site's barcode.
     */
    public String getPatronBarcodeDisplayable() throws Exception {
        com.lanvalix.fsc.destiny.util.Barcode bc = new com.lanvalix.fsc.destiny.util.Barcode(
            this.getSitePatronVOs().get(0).getPatronBarcode(), 1,
            Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
        return bc.getDisplayable();
    }

    @Override
    public boolean isDistrictObject() {
        return false;
    }

    /**
     * Sets the patron type on the first site patron.
     * 
     * @return this patron, for chaining
     */
    public TestPatron andSetPatronType(TestPatronType patronType) {
        this.getSitePatronVOs().get(0).setPatronTypeID(patronType.getPatronTypeID());
        return this;
    }

    /**
     * Creates a fresh instance with its own random data, user and addresses, and then copies this
     * object's properties onto it; the patron ID is set before the copy.
     */
    public ITestPatron buildATestPatron() throws Exception {
        TestPatron testPatron = TestPatron.getInstance();
        testPatron.setPatronID(this.getPatronID());
        EntityHelper.copyPropertiesForTestingOnly(testPatron, this);
        return testPatron;
    }

    public static TestPatron createMaxLengthPatron() {
        return createMaxLengthPatron(false); // student by default
    }

    public static TestPatron createMaxLengthTeacher() {
        return createMaxLengthPatron(true);
    }

    /**
     * Each name is 5 random ASCII-7 characters followed by 37 fixed characters, 42 characters in
     * total, for example 5 random letters and 37 'W' for the first and last name. The teacher flag
     * is set on list entry 0, which getInstance made the same object as firstSitePatron.
     */
    private static TestPatron createMaxLengthPatron(boolean isTeacher) {
        TestPatron patron = TestPatron.getInstance();
        patron.getSitePatronVOs().get(0).setTeacher(isTeacher);
        patron.setFirstName(RandomHelper.getASCII7String(5) + StringHelper.createString('W', 37));
        patron.setMiddleName(RandomHelper.getASCII7String(5) + StringHelper.createString('M', 37));
        patron.setLastName(RandomHelper.getASCII7String(5) + StringHelper.createString('W', 37));
        return patron;
    }

    public static TestPatron getSiteAdmin(ITestSite site) throws Exception {
        return getSiteAdmin(site.getSiteID());
    }

    /**
     * Loads the site administrator whose login is "admin" plus the site ID, for example "admin12"
     * for site 12, and copies the stored patron into a fresh instance. firstSitePatron is pointed
     * at entry 0 of the list as it stands after initialize. The login ID and user ID are set from
     * the stored patron, and the password is set to a fixed value.
     */
    public static TestPatron getSiteAdmin(Long siteID) throws Exception {
        Assert.assertNotNull("UtilTestSetup::getSiteAdmin: siteID is null", siteID);
        TestPatron newPatron2 = null;

        Long patronID = UtilTestSetup.findPatronIDByUserID(UtilTestSetup.findUserIDByLoginID("admin" + siteID));
        newPatron2 = TestPatron.getInstance();
        Patron patron = Patron.findByPrimaryKey_TEST_ONLY(patronID);
        newPatron2.initialize(patron);
        newPatron2.firstSitePatron = newPatron2.getSitePatronVOs().get(0);
        newPatron2.user.setPassword("password");
        newPatron2.user.setLoginID("admin" + siteID);
        newPatron2.user.setUserID(patron.getUserID());
        Assert.assertNotNull("UtilTestSetup::getSiteAdmin: userID not found for patronID:" +
            patronID);
        return newPatron2;
    }

    /**
     * Passes null for the middle name and true for last-name-first, so the middle name never
     * appears.
     */
    public String getLastFirst() {
        return DisplayFormatter.formatPatronName(getFirstName(), null, getLastName(), true);
    }

    public void setSitePatronCreated(Timestamp created) {
        firstSitePatron.setCreated(created);
    }

    public void getSitePatronCreated() {
        firstSitePatron.getCreated();
    }

    /**
     * setBarcode and getBarcode use list entry 0, while setPatronBarcode and getPatronBarcode use
     * firstSitePatron. The two give the same result until a reload points firstSitePatron at a
     * preferred row that is not first in the list.
     */
    public void setBarcode(String barcode) throws BaseException {
        this.getSitePatronVOs().get(0).setPatronBarcode(barcode);
    }

    public String getBarcode() {
        return this.getSitePatronVOs().get(0).getPatronBarcode();
    }

    /**
     * Looks up the patron type through the ID held on firstSitePatron, so it reflects the site
     * that object currently belongs to.
     */
    public String getPatronTypeDescription() throws Exception {
        return ((PatronType) EJBHelper.findByPK(PatronType.class, getPatronTypeID())).getPatronTypeDescription();
    }

    /**
     * Sets the picture name to siteID/fileName and copies the file into the server's patron
     * picture directory.
     */
    public void setPicture(Long siteID, File pictureFile) throws Exception {
        // The picture name is siteID, a slash and the file name, so site 5 with photo.jpg gives
        // "5/photo.jpg". The base path is joined to the name with no separator added, so the
        // target path is right only when the base path ends with one. The name is set before the
        // copy, so it stays set even if the copy throws.
        setPictureName(siteID + "/" + pictureFile.getName());
        String basePicPath = URLHelper.getPatronPictureBasePath();

        File picInServerFile = new File(basePicPath + getPictureName());

        FileHelper.copyFile(pictureFile.getAbsolutePath(), picInServerFile.getAbsolutePath());
    }

    /**
     * Uses the raw barcode from list entry 0 when it is not a valid classic barcode and the
     * sortable form when it is. Spaces become '=' and the result is wrapped in asterisks; a raw
     * value "P 1007" that is not valid classic gives "*P=1007*".
     */
    public String getMachineBarcode() throws Exception {
        com.lanvalix.fsc.destiny.util.Barcode newBarcode = new com.lanvalix.fsc.destiny.util.Barcode(this.getSitePatronVOs()
                .get(0).getPatronBarcode(), 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);

        String result = null;
        if (!newBarcode.isValidLanvalixClassic()) {
            result = this.getSitePatronVOs().get(0).getPatronBarcode();
        }
        else {
            result = newBarcode.getSortable();
        }
        return "*" + result.replace(' ', '=') + "*";
    }

    /*
     * Used for comparisons based on a canonical barcode format
     */
    public String getSortableBarcode() throws Exception {
        com.lanvalix.fsc.destiny.util.Barcode bc = new com.lanvalix.fsc.destiny.util.Barcode(getBarcode(), 1,
                Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
        return bc.getSortable();
    }

    /**
     * Associate with a site as patron, and make it preferred site
     */
    public TestSitePatron associateWithSiteAndMakePreferred(ITestSite site, String barcode) throws Exception {
        // The returned object was reloaded before the preferred site changed, so its preferred
        // flag can still show the earlier value; the overload taking only a site fetches it again
        // afterwards.
        TestSitePatron tsp = associateWithSite(site, null, barcode);
        this.changePreferredSiteTo(site);
        return tsp;
    }
    public TestSitePatron associateWithSiteAndMakePreferred(ITestSite site, ITestPatronType pt, String barcode) throws Exception {
        TestSitePatron tsp = associateWithSite(site, pt, barcode);
        this.changePreferredSiteTo(site);
        return tsp;
    }
    public TestSitePatron associateWithSiteAndMakePreferred(ITestSite site) throws Exception {
        TestSitePatron tsp = associateWithSite(site, null, null);
        this.changePreferredSiteTo(site);
    // Fetched again after changePreferredSiteTo so the returned record shows the new preferred
    // flag.
    tsp = TestSitePatron.findByPK_TESTONLY(site, this);
        return tsp;
    }

    public TestSitePatron associateWithSite(ITestSite site) throws Exception {
    	return associateWithSite(site, null, null);
    }

    public TestSitePatron associateWithSite(ITestSite site, String barcode) throws Exception {
    	return associateWithSite(site, null, barcode);
    }

    @Deprecated
    public TestSitePatron associateWithSite(Long siteID, ITestPatronType pt) throws Exception {
    	return associateWithSite(TestSite.toSite(siteID), pt);
    }

    /**
     * associate patron with site
     */
    public TestSitePatron associateWithSite(ITestSite site, ITestPatronType pt) throws Exception {
        return associateWithSite(site, pt, null);
    }

    /**
     * Adds this patron to site and returns the new record. If the finder succeeds, the patron is
     * already linked there, and the BaseException thrown inside the try passes through because
     * only FinderException is caught. Otherwise a site-patron record is built with this patron's
     * teacher flag and the optional type and barcode, created, registered for cleanup, and both
     * objects are reloaded. When patron indexing on create is enabled, the patron is indexed and
     * the method waits for the offline keyword process to finish.
     */
    public TestSitePatron associateWithSite(ITestSite site, ITestPatronType pt, String barcode) throws Exception {
        try {
            SitePatron.findByPrimaryKey(site.getSiteID(), this.getPatronID());
            throw new BaseException("TestPatron:associateWithSite: patron is already associated with site=" +
                this.getSiteID());
        }
        catch (FinderException ex) {
            TestSitePatron tsp = TestSitePatron.getInstance(this);
            tsp.setSiteID(site.getSiteID());
            tsp.setTeacher(this.isTeacher());
            if (pt != null) {
                tsp.setPatronTypeID(pt.getPatronTypeID());
            }
            if (barcode != null) {
            	tsp.setBarcode(barcode);
            }
            EJBHelper.create(tsp);
            EntityTestSetup.markForRemove(tsp);

            // Reloading this patron first brings the new site row into its site-patron list before
            // the new record reloads itself.
            reloadFromEntity();

            tsp.reloadFromEntity();
            if (TestKeywordHelper.isIndexPatronOnCreate()) {
                Long patronID = this.getPatronID();
                if (patronID != null) {
                    KeywordUtil.indexPatron(patronID);
                    TestKeywordHelper.waitForOfflinePatronKeywordProcess();
                }
            }

            return tsp;
        }
    }

    /**
     * Returns a new VO copied from address1 with this patron's ID filled in. If address1 has no ID
     * and the patron is stored, the ID of the stored type-1 address is recorded on address1 first,
     * and if several match, the last one wins. If address1 is null and the patron is stored, the
     * stored type-1 address is loaded into address1 but this call still returns null; the next
     * call returns the copy.
     */
    public AddressVO getAddress1() {
        AddressVO result = null;
        if (address1 != null) {
            result = (AddressVO) EJBHelper.getVO(AddressVO.class);
            if ((address1.getAddressID() == null) && (this.getPatronID() != null)) {
                Collection<Address> adds = Address.findAddressesForPatron(this.getPatronID());
                for (Address address : adds) {
                    if (address.getAddressType() == 1) {
                        address1.setAddressID(address.getAddressID());
                    }
                }
            }
            result.setAddressID(address1.getAddressID());
            result.setAddressType(address1.getAddressType());
            result.setCity(address1.getCity());
            result.setLine1(address1.getLine1());
            result.setLine2(address1.getLine2());
            result.setOtherPhone(address1.getOtherPhone());
            result.setPatronID(this.getPatronID());
            result.setPrimaryPhone(address1.getPrimaryPhone());
            result.setState(address1.getState());
            result.setUpdated(address1.getUpdated());
            result.setZip(address1.getZip());
        }
        else if (this.getPatronID() != null) {
            Collection<Address> adds = Address.findAddressesForPatron(this.getPatronID());
            for (Address address : adds) {
                if (address.getAddressType() == 1) {
                    address1 = address.getVO();
                }
            }
        }
        return result;
    }

    /**
     * Same steps as getAddress1 for the type-2 address held in address2, including the null return
     * on the call that first loads it.
     */
    public AddressVO getAddress2() {
        AddressVO result = null;
        if (address2 != null) {
            result = (AddressVO) EJBHelper.getVO(AddressVO.class);
            if ((address2.getAddressID() == null) && (this.getPatronID() != null)) {
                Collection<Address> adds = Address.findAddressesForPatron(this.getPatronID());
                for (Address address : adds) {
                    if (address.getAddressType() == 2) {
                        address2.setAddressID(address.getAddressID());
                    }
                }
            }
            result.setAddressID(address2.getAddressID());
            result.setAddressType(address2.getAddressType());
            result.setCity(address2.getCity());
            result.setLine1(address2.getLine1());
            result.setLine2(address2.getLine2());
            result.setOtherPhone(address2.getOtherPhone());
            result.setPatronID(this.getPatronID());
            result.setPrimaryPhone(address2.getPrimaryPhone());
            result.setState(address2.getState());
            result.setUpdated(address2.getUpdated());
            result.setZip(address2.getZip());
        }
        else if (this.getPatronID() != null) {
            Collection<Address> adds = Address.findAddressesForPatron(this.getPatronID());
            for (Address address : adds) {
                if (address.getAddressType() == 2) {
                    address2 = address.getVO();
                }
            }
        }
        return result;
    }

    /**
     * Setting null makes the next getAddress1 call reload the stored address, but the address1
     * field accessors below would throw a NullPointerException until then.
     */
    public void setAddress1(AddressVO address1) {
        this.address1 = address1;
    }

    public void setAddress2(AddressVO address2) {
        this.address2 = address2;
    }

    /**
     * These accessors act directly on address1 and need it to be non-null; init and remove always
     * create it.
     */
    public void setAddress1Line1(String line1) {
        address1.setLine1(line1);
    }

    public void setAddress1Line2(String line2) {
        address1.setLine2(line2);
    }

    public void setAddress1City(String city) {
        address1.setCity(city);
    }

    public void setAddress1OtherPhone(String otherPhone) {
        address1.setOtherPhone(otherPhone);
    }

    public void setAddress1PrimaryPhone(String primaryPhone) {
        address1.setPrimaryPhone(primaryPhone);
    }

    public void setAddress1State(String state) {
        address1.setState(state);
    }

    public void setAddress1Updated(Timestamp updated) {
        address1.setUpdated(updated);
    }

    public void setAddress1Zip(String zip) {
        address1.setZip(zip);
    }

    public String getAddress1Line1() {
        return address1.getLine1();
    }

    public String getAddress1Line2() {
        return address1.getLine2();
    }

    public String getAddress1City() {
        return address1.getCity();
    }

    public String getAddress1OtherPhone() {
        return address1.getOtherPhone();
    }

    public String getAddress1PrimaryPhone() {
        return address1.getPrimaryPhone();
    }

    public String getAddress1State() {
        return address1.getState();
    }

    public Timestamp getAddress1Updated() {
        return address1.getUpdated();
    }

    public String getAddress1Zip() {
        return address1.getZip();
    }

    /**
     * Same direct access for address2, which must also be non-null.
     */
    public void setAddress2Line1(String line1) {
        address2.setLine1(line1);
    }

    public void setAddress2Line2(String line2) {
        address2.setLine2(line2);
    }

    public void setAddress2City(String city) {
        address2.setCity(city);
    }

    public void setAddress2OtherPhone(String otherPhone) {
        address2.setOtherPhone(otherPhone);
    }

    public void setAddress2PrimaryPhone(String primaryPhone) {
        address2.setPrimaryPhone(primaryPhone);
    }

    public void setAddress2State(String state) {
        address2.setState(state);
    }

    public void setAddress2Updated(Timestamp updated) {
        address2.setUpdated(updated);
    }

    public void setAddress2Zip(String zip) {
        address2.setZip(zip);
    }

    public String getAddress2Line1() {
        return address2.getLine1();
    }

    public String getAddress2Line2() {
        return address2.getLine2();
    }

    public String getAddress2City() {
        return address2.getCity();
    }

    public String getAddress2OtherPhone() {
        return address2.getOtherPhone();
    }

    public String getAddress2PrimaryPhone() {
        return address2.getPrimaryPhone();
    }

    public String getAddress2State() {
        return address2.getState();
    }

    public Timestamp getAddress2Updated() {
        return address2.getUpdated();
    }

    public String getAddress2Zip() {
        return address2.getZip();
    }

    /**
     * Sets the password on the user directly, so unlike setPassword the plain-text copy is not
     * updated.
     */
    public void setLoginNameAndPassword(String loginID, String password) {
        this.user.setLoginID(loginID);
        this.user.setPassword(password);
    }

    public String getBarcodeDisplayable() throws Exception {
        com.lanvalix.fsc.destiny.util.Barcode bc = new com.lanvalix.fsc.destiny.util.Barcode(this.getBarcode(), 1,
                Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
        return bc.getDisplayable();
    }

    /**
     * The role and asset template group setters write to list entry 0, not to firstSitePatron.
     */
    public void setRole(TestRole role) {
        this.getSitePatronVOs().get(0).setRoleID(role.getRoleID());
    }

    public void setAssetTemplateGroup(TestAssetTemplateGroup group) {
        this.getSitePatronVOs().get(0)
                .setAssetTemplateGroupID(group.getAssetTemplateGroupID());
    }
    
    public void setAssetTemplateGroup(Long assetTemplateGroupID) {
        this.getSitePatronVOs().get(0)
                .setAssetTemplateGroupID(assetTemplateGroupID);
    }

    public String getLoginName() {
        return this.user.getLoginName();
    }

    public String getLoginID() {
        return this.user.getLoginID();
    }

    public String getPassword() {
        return this.user.getPassword();
    }

    /**
     * @return the defaultSectionID
     */
    public Long getDefaultSectionID() throws Exception {
        return TextbookClassSection
                .findDefaultSection(this.getSiteID(), this.getPatronID())
                .getTextbookClassSectionID();
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
    	return super.clone();
    }

	/**
	 * These per-site accessors work on whichever VO firstSitePatron currently points to, not on
	 * fields of this object, so their values change when a reload moves it to the preferred site
	 * row.
	 */
	public Long getPatronTypeID() {
		return firstSitePatron.getPatronTypeID();
	}

	public Long getRoleID() {
		return firstSitePatron.getRoleID();
	}

	public void setPatronTypeID(Long patronTypeID) {
		firstSitePatron.setPatronTypeID(patronTypeID);
	}

	/**
	 * Unlike setPatronTypeID, this first points firstSitePatron back at list entry 0, so after a
	 * reload chose another preferred row, later per-site calls act on entry 0 again.
	 */
	public void setPatronType(TestPatronType patronType) {
		firstSitePatron = this.getSitePatronVOs().get(0);
		firstSitePatron.setPatronTypeID(patronType.getPatronTypeID());
	}
	@Override
	public boolean isTeacher() {
		return firstSitePatron.isTeacher();
	}

	public void setTeacher(boolean isTeacher) {
		firstSitePatron.setTeacher(isTeacher);
	}

	public void setPatronBarcode(String patronBarcode) throws BaseException {
		firstSitePatron.setPatronBarcode(patronBarcode);
	}

	public String getPatronBarcode() {
		return firstSitePatron.getPatronBarcode();
	}

	public void setRoleID(Long roleID) {
		firstSitePatron.setRoleID(roleID);
	}

	public void setCardExpires(Timestamp gimmeAWeekAgo) {
		firstSitePatron.setCardExpires(gimmeAWeekAgo);
	}

	public Timestamp getCardExpires() {
		return firstSitePatron.getCardExpires();
	}

	public void setStatus(int status) {
		firstSitePatron.setStatus(status);
	}
	/**
	 * Stores the enum's int value, the same form the int overload accepts.
	 */
	public void setStatus(SitePatron.Status status) {
		firstSitePatron.setStatus(status.intValue());
	}
	public int getStatus() {
		return firstSitePatron.getStatus();
	}

	public void setSiteID(Long siteID) {
		firstSitePatron.setSiteID(siteID);
	}
	public Long getSiteID() {
		return firstSitePatron.getSiteID();
	}

	public void setHomeroom(ITestHomeroom homeroom) {
		firstSitePatron.setHomeroomID(homeroom.getHomeroomID());
	}
	public void setHomeroomID(Long homeroomID) {
		firstSitePatron.setHomeroomID(homeroomID);
	}
	public void setUserField1(String userField) {
		firstSitePatron.setUserField1(userField);
	}
	public String getUserField1() {
		return firstSitePatron.getUserField1();
	}
	public void setUserField2(String userField) {
		firstSitePatron.setUserField2(userField);
	}
	public String getUserField2() {
		return firstSitePatron.getUserField2();
	}
	public void setUserField3(String userField) {
		firstSitePatron.setUserField3(userField);
	}
	public String getUserField3() {
		return firstSitePatron.getUserField3();
	}
	public void setUserField4(String userField) {
		firstSitePatron.setUserField4(userField);
	}
	public String getUserField4() {
		return firstSitePatron.getUserField4();
	}
	public void setUserField5(String userField) {
		firstSitePatron.setUserField5(userField);
	}
	public String getUserField5() {
		return firstSitePatron.getUserField5();
	}
	public boolean isAcceptableUsePolicyOnFile() {
		return firstSitePatron.isAcceptableUsePolicyOnFile();
	}
	public void setAcceptableUsePolicyOnFile(boolean acceptableUsePolicy) {
		firstSitePatron.setAcceptableUsePolicyOnFile(acceptableUsePolicy);
	}
	
	public boolean isIndexOnCreate() {
		return indexOnCreate;
	}
	public void setIndexOnCreate(boolean indexOnCreate) {
		this.indexOnCreate = indexOnCreate;
	}
    
    
    /**
     * Both getters return the GUID that add, getInstanceFromID or the site-admin setter stored.
     */
    public String getUserGUID() {
        return userGUID;
    }
    public String getGuid() {
        return userGUID;
    }
    public void setUserGUID_TEST_ONLY_FOR_SITE_ADMINS(String userGUID) {
        this.userGUID = userGUID;
    }
    /**
     * Builds a text form with the district ID, the name, the patron ID, the login and password
     * when a user is present, and one line per site-patron record prefixed with its list index,
     * for example "\n  0=" followed by that record's own text.
     */
    public static StringBuilder toStringFormatter(TestPatron value) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("TestPatron[");
        ObjectHelper.appendToStringIfNotEmpty(buffer, "distID", value.getDistrictID());
        ObjectHelper.appendToStringIfNotEmpty(buffer, "name", value.getLastFirstMiddleName());
        ObjectHelper.appendToStringIfNotEmpty(buffer, "patronID", value.getPatronID());
        if (value.user != null) {
            ObjectHelper.appendToStringIfNotEmpty(buffer, "login",  value.user.getLoginID());
            ObjectHelper.appendToStringIfNotEmpty(buffer, "password",  value.user.getPassword());            
        }
        List<SitePatronVO> l = value.getSitePatronVOs();
        for (int i=0;i<l.size();i++) {
            SitePatronVO vo = l.get(i);
            buffer.append("\n  ").append(i).append("=").append(SitePatronVO.toStringFormatter(vo));
        }
        buffer.append("]");
        return buffer;
    }
    @Override
    public String toStringFormatter() {
        return toStringFormatter(this).toString();
    }
    public String formatPatronName(boolean lastNameFirst) {
        return DisplayFormatter.formatPatronName(getFirstName(), getMiddleName(), getLastName(), lastNameFirst);
    }

    /**
     * Adds the note at the site held by firstSitePatron and registers it for cleanup; the overload
     * below takes an explicit site instead.
     */
    public TestPatronNote addNote(String noteText, boolean urgencyFlag) throws Exception {
        TestPatronNote note = TestPatronNote.addTestPatronNote(this.getPatronID(), urgencyFlag, noteText, this.getSiteID());
        EntityTestSetup.markForRemove(note);
        return note;
    }
    public TestPatronNote addNote(String noteText, boolean urgencyFlag, Long siteID) throws Exception {
        TestPatronNote note = TestPatronNote.addTestPatronNote(this.getPatronID(), urgencyFlag, noteText, siteID);
        EntityTestSetup.markForRemove(note);
        return note;
    }
    
    /**
     * Makes the given site the patron's only preferred site and reloads the patron.
     *
     * @param site
     * @throws Exception
     */
	public void changePreferredSiteTo(ITestSite site) throws Exception {
        // Clears the preferred flag on every stored site row, sets it again only on the row for
        // the given site, and writes each row. If the patron is not linked to that site, no row
        // stays preferred. The reload then points firstSitePatron at the new preferred row.
        Collection<SitePatron> coll = SitePatron.findAllByPatronID(this.getPatronID());
        for (SitePatron sitePatron : coll) {
            sitePatron.setPreferredSite(false);
            if (sitePatron.getSiteID().equals(site.getSiteID())) {
                sitePatron.setPreferredSite(true);
            }
            EJBHelper.update(sitePatron);
        }
        reloadFromEntity();
    }
    /**
     * Removes the link to siteA. If the remaining rows have no preferred site, the first one
     * returned becomes preferred, so one stays chosen. When no rows remain, iterator().next()
     * throws NoSuchElementException.
     */
    public void removeAssociationWithSite(ITestSite siteA) throws Exception {
        //get this sitePatron
        SitePatron sp = SitePatron.findByPrimaryKey(siteA.getSiteID(), this.getPatronID());
        EJBHelper.removeNoThrow(sp);

        // make sure one preferred site remains
        Collection<SitePatron> coll = SitePatron.findAllByPatronID(this.getPatronID());
        boolean foundOnePreferredSite = false;
        for (SitePatron sitePatron : coll) {
            // The OR assignment makes the flag true if at least one remaining row is preferred.
            foundOnePreferredSite |= sitePatron.isPreferredSite();
        }
        if (!foundOnePreferredSite) {
            sp = coll.iterator().next();
            sp.setPreferredSite(true);
            EJBHelper.update(sp);
        }
        reloadFromEntity();
    }
    /**
     * Returns null when this patron has no site-patron record for siteID.
     */
    public String getBarcodeForSite(Long siteID) {
    	String barcode = null;
    	SitePatronVO sp = getSitePatronBySiteIDVO(siteID, false);
    	if (sp != null)
    		barcode = sp.getPatronBarcode();
    	return barcode;
    }
    /**
     * Like getPatronNameForQuest but the first name is not checked for blank or null: "Ann \"Jo\"
     * Lee", or "null Lee" when the first name is null and there is no nickname.
     */
    public String getFriendDisplayName() {
		String displayName = getFirstName();
		if (!StringHelper.isEmpty(getNickname()))
			displayName += " \"" + getNickname() + "\"";
		displayName += " " + getLastName();
		return displayName;
	}
	/**
	 * Returns whatever firstSitePatron points to; after add or a reload that is the stored
	 * preferred row, not the record built before storing.
	 */
	public SitePatronVO getSitePatronVOBeforeObjectAdded() {
		return firstSitePatron;
	}
	/**
	 * Passes only when the finder throws FinderException; if the patron is found, the test fails
	 * with its ID.
	 */
	public void validateNoLongerExists() throws Exception {
		try {
			Long thePatronID = this.getPatronID();
			Patron.findByPrimaryKey(thePatronID);
			Assert.fail("Should no longer have patron with ID: "+thePatronID);
		} catch (FinderException ex) {
		}
	}
	/**
	 * Field initializers run at construction, before init, so each instance gets fresh UUIDs for
	 * the three reference IDs and starts as a non-SIF patron with objType 1.
	 */
	private boolean sifPatron = false;
	// 1 = SIF student, 2 = SIF staff
	private int objType  = 1;
	public String schoolRefId = UUID.getUUID();
	public String patronRefId = UUID.getUUID();
	public String enrollmentRefId = UUID.getUUID();
	public String schoolName;
	public String studentRefId;
	
	/**
	 * Set by add from the stored patron, by getInstanceFromID from the query row, and by the
	 * site-admin setter.
	 */
	public String  userGUID;
}
