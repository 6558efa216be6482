/*
 * Exercises SimpleLoginModule's login checks against a test database for fixed, random and
 * SQL-injection-shaped credentials. Each case calls validateUserNameAndPassword or one of the
 * static validate methods, then asserts the result and which of three roles the first role set
 * holds. Tests that need accounts first insert USERS, DISTRICTUSERS, PatronType and Patron rows
 * through the helpers below. They delete those rows in a finally block. All helpers read the
 * static setup, so suite() must have run before any test. Consortium-mode tests point the thread's
 * UserContext at the default district and restore the original afterward.
 */
package com.lanvalix.fsc.destiny.util.login;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.EncryptionHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.util.Barcode;
import com.lanvalix.fsc.destiny.util.DbUpgradeHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public class SimpleLoginModuleTest extends DestinyTestCase {
    /**
     * Assigned only in suite(). Every helper calls setup.getConnection(), and
     * testSiteReportUserLogin calls setup.getSiteID() and setup.addRole(), so running a test
     * without going through suite() leaves this null and throws NullPointerException.
     */
    public static UtilTestSetup setup = null;
    
    public static final String TEST_ALL_TEST_TYPE = "UNIT"; 

    public SimpleLoginModuleTest(String name) {
        super(name);
    }

    /**
     * Setup and Teardown are overridden from TestCase, but only call the superclass
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }
    
    
    /**
     * One SimpleLoginModule instance is reused for all five attempts, and the role set is checked
     * after each one. The valid login is last, so none of the negative role checks comes after a
     * successful call on this instance.
     */
    public void testDestinyAdminLogin() throws Exception {
        SimpleLoginModule slm = new SimpleLoginModule();
        boolean result = slm.validateUserNameAndPassword("destinyadmin", "password" + "X");
        assertTrue("Login should fail with an invalid password", !result);
        assertTrue("Should not have destiny admin role", !slm.getRoleSets()[0].isMember(SimpleLoginModule.ROLE_DESTINY_ADMIN));
        assertTrue("Should not have report role", !slm.getRoleSets()[0].isMember(SimpleLoginModule.ROLE_DISTRICT_REPORT_USER));
        assertTrue("Should not have site report role", !slm.getRoleSets()[0].isMember(SimpleLoginModule.ROLE_SITE_REPORT_USER));
        
        result = slm.validateUserNameAndPassword("destinyadmin" + "X", "password");
        assertTrue("Login should fail with an invalid username", !result);
        assertTrue("Should not have destiny admin role", !slm.getRoleSets()[0].isMember(SimpleLoginModule.ROLE_DESTINY_ADMIN));
        assertTrue("Should not have report role", !slm.getRoleSets()[0].isMember(SimpleLoginModule.ROLE_DISTRICT_REPORT_USER));
        assertTrue("Should not have site report role", !slm.getRoleSets()[0].isMember(SimpleLoginModule.ROLE_SITE_REPORT_USER));

        // The username carries quote characters and an always-true OR clause, with an empty
        // password. The test expects this to be rejected with no roles granted.
        result = slm.validateUserNameAndPassword("' OR 1=1 OR '1'='1", "");
        assertFalse("Login should fail with an invalid username", result);
        assertFalse("Should not have destiny admin role", slm.getRoleSets()[0].isMember(SimpleLoginModule.ROLE_DESTINY_ADMIN));
        assertFalse("Should not have report role", slm.getRoleSets()[0].isMember(SimpleLoginModule.ROLE_DISTRICT_REPORT_USER));
        assertFalse("Should not have site report role", slm.getRoleSets()[0].isMember(SimpleLoginModule.ROLE_SITE_REPORT_USER));

        // The $ENC{...} wrapper marks the password as already hashed. Here its content is the
        // quote-and-OR text instead of a hash, and the test expects rejection.
        result = slm.validateUserNameAndPassword("destinyadmin", "$ENC{' OR 1=1 OR '1'='1}");
        assertFalse("Login should fail with an invalid username", result);
        assertFalse("Should not have destiny admin role", slm.getRoleSets()[0].isMember(SimpleLoginModule.ROLE_DESTINY_ADMIN));
        assertFalse("Should not have report role", slm.getRoleSets()[0].isMember(SimpleLoginModule.ROLE_DISTRICT_REPORT_USER));
        assertFalse("Should not have site report role", slm.getRoleSets()[0].isMember(SimpleLoginModule.ROLE_SITE_REPORT_USER));

        // Only this call is expected to succeed, and it must grant all three roles together:
        // destiny admin, district report and site report.
        result = slm.validateUserNameAndPassword("destinyadmin", "password");
        assertTrue("Should succeed with valid destinyadmin username/password", result);
        assertTrue("Should have destiny admin role", slm.getRoleSets()[0].isMember(SimpleLoginModule.ROLE_DESTINY_ADMIN));
        assertTrue("Should have report role", slm.getRoleSets()[0].isMember(SimpleLoginModule.ROLE_DISTRICT_REPORT_USER));
        assertTrue("Should have site report role", slm.getRoleSets()[0].isMember(SimpleLoginModule.ROLE_SITE_REPORT_USER));
    }
    
    /**
     * Creates a district user in two steps: a USERS row through addUser, then a DISTRICTUSERS row
     * keyed by the same userID. AllowCreateDistrictReports becomes 1 or 0 from the flag, and the
     * other three admin columns are always 0. The returned id is what removeDistrictUser expects.
     */
    private Long addDistrictUser(String loginID, String password, boolean allowDistrictReports) throws Exception {
        Connection connection = setup.getConnection();
        Long userID = addUser(loginID, password);
        String sql = "INSERT INTO DISTRICTUSERS (userID, PatronAdmin, CopyAdmin, AllowCreateDistrictReports, textbookCopyAdmin) VALUES (" + userID + ", 0, 0, " +
            (allowDistrictReports ? "1" : "0") + ", 0)";
        DbUtilCommon.executeUpdate(connection, sql);

        return userID;
    }
    /**
     * Takes the user id from the sUserID sequence. LoginIDUniqueKey is the
     * StringHelper.removePunctuation output upper-cased. The stored password is
     * EncryptionHelper.hashToString of the upper-cased password. This is the same form the
     * consortium and destiny admin tests pass as a pre-hashed password, so a test that logs in
     * with the plain password depends on the module hashing it the same way.
     */
    private Long addUser(String loginID, String password) throws Exception {
        Connection connection = setup.getConnection();
        Long userID = DbUtil.getNextSEQ("sUserID");
        String loginIDUniqueKey = StringHelper.removePunctuation(loginID).toUpperCase();
        String encryptedPassword = EncryptionHelper.hashToString(password.toUpperCase());
        String sql = "INSERT INTO USERS (UserID, LoginID, LoginIDUniqueKey, Password) VALUES (" + userID + ", '" + loginID + "', '" +
            loginIDUniqueKey + "', '" + encryptedPassword + "')";
        DbUtilCommon.executeUpdate(connection, sql);


        return userID;
    }
    
    /**
     * Creates a patron and its site-patron link through DbUpgradeHelper, with the given role and
     * patron type. It then updates that row so lastname and userid point at the USERS row. The
     * userid link is what ties a plain user to the role's report permissions in
     * testSiteReportUserLogin. The returned id is the one from DbUpgradeHelper.
     */
    private Long addPatron(Long siteID, String sBarcode, String sLastname, Long roleID, Long userID, Long patronTypeID) throws Exception {
        Barcode barcode = new Barcode(sBarcode, 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
        Long patronID = DbUtil.getNextSEQ("sPatronID");
        Connection connection = setup.getConnection();
        patronID = DbUpgradeHelper.addPatronWithSitePatron(connection, siteID, barcode, patronTypeID, roleID, true);
        String sql = "UPDATE patron set lastname = '" + sLastname + "' , userid = " + userID + " WHERE patronid = " + patronID;
        DbUtilCommon.executeUpdate(connection, sql);
        return patronID;
    }


    
    /**
     * The null check lets finally blocks call this even when addDistrictUser threw before an id
     * was assigned. Both the USERS and DISTRICTUSERS rows for the id are deleted.
     */
    private void removeDistrictUser(Long userID) throws Exception {
        Connection connection = setup.getConnection();
        if (userID != null) {
            removeUser(userID);
            DbUtilCommon.executeUpdate(connection, "DELETE FROM DISTRICTUSERS WHERE USERID = " + userID);
        }
    }

    /**
     * Does nothing for a null id, so cleanup works when the matching add never completed.
     */
    private void removeUser(Long userID) throws Exception {
        Connection connection = setup.getConnection();
        if (userID != null) {
            DbUtilCommon.executeUpdate(connection, "DELETE FROM USERS WHERE USERID = " + userID);
        }
    }
    
    /**
     * Does nothing for a null id. Deletes only the Patron row, by PatronID.
     */
    private void removePatron(Long patronID) throws Exception {
        Connection connection = setup.getConnection();
        if (patronID != null) {
            DbUtilCommon.executeUpdate(connection, "DELETE FROM Patron WHERE PatronID = " + patronID);
        }
    }    
    
    /**
     * Does nothing for a null id. In testSiteReportUserLogin it runs after removePatron, so the
     * patron that uses this type is already gone.
     */
    private void removePatronType(Long patronTypeID) throws Exception {
        Connection connection = setup.getConnection();
        if (patronTypeID != null) {
            DbUtilCommon.executeUpdate(connection, "DELETE FROM PatronType WHERE PatronTypeID = " + patronTypeID);
        }
    }

    /**
     * Two district users are created that differ only in AllowCreateDistrictReports. Names and
     * passwords come from RandomHelper, so they do not collide with the fixed accounts used
     * elsewhere. Only the user with the flag set may log in, and it must receive the district
     * report role alone.
     */
    public void testDistrictReportUserLogin() throws Exception {
        Long userIDCanDoReports = null;
        Long userIDCanNotDoReports = null;
        String userNameCanDoReports = RandomHelper.getUsername();
        String passwordCanDoReports = RandomHelper.getPassword();
        String userNameCanNotDoReports = RandomHelper.getUsername();
        String passwordCanNotDoReports = RandomHelper.getPassword();
        try {
            userIDCanDoReports = addDistrictUser(userNameCanDoReports, passwordCanDoReports, true);
            userIDCanNotDoReports = addDistrictUser(userNameCanNotDoReports, passwordCanNotDoReports, false);
            
            SimpleLoginModule slm = new SimpleLoginModule();
            // A real username with an always-true SQL suffix and a single-space password. It must
            // fail and grant no roles.
            boolean result = slm.validateUserNameAndPassword(userNameCanDoReports + "' OR 1=1 OR '1'='1", " ");
            assertTrue("Login should fail if user can not do district reports", !result);
            assertTrue("Should not have destiny admin role", !slm.getRoleSets()[0].isMember(SimpleLoginModule.ROLE_DESTINY_ADMIN));
            assertTrue("Should not have report role", !slm.getRoleSets()[0].isMember(SimpleLoginModule.ROLE_DISTRICT_REPORT_USER));
            assertTrue("Should not have site report role", !slm.getRoleSets()[0].isMember(SimpleLoginModule.ROLE_SITE_REPORT_USER));
            
            // The correct password for the user without the report flag. The test expects
            // rejection, so valid credentials alone are not enough for a district user.
            result = slm.validateUserNameAndPassword(userNameCanNotDoReports, passwordCanNotDoReports);
            assertTrue("Login should fail if user can not do district reports", !result);
            assertTrue("Should not have destiny admin role", !slm.getRoleSets()[0].isMember(SimpleLoginModule.ROLE_DESTINY_ADMIN));
            assertTrue("Should not have report role", !slm.getRoleSets()[0].isMember(SimpleLoginModule.ROLE_DISTRICT_REPORT_USER));
            assertTrue("Should not have site report role", !slm.getRoleSets()[0].isMember(SimpleLoginModule.ROLE_SITE_REPORT_USER));
            
            result = slm.validateUserNameAndPassword(userNameCanDoReports, passwordCanDoReports);            
            assertTrue("Login should succeed if user can do district reports", result);
            assertTrue("Should not have destiny admin role", !slm.getRoleSets()[0].isMember(SimpleLoginModule.ROLE_DESTINY_ADMIN));
            assertTrue("Should have report role", slm.getRoleSets()[0].isMember(SimpleLoginModule.ROLE_DISTRICT_REPORT_USER));
            assertTrue("Should not have site report role", !slm.getRoleSets()[0].isMember(SimpleLoginModule.ROLE_SITE_REPORT_USER));
        } finally {
            // Both ids start as null, so whichever addDistrictUser calls completed are undone even
            // if an assertion or insert failed part way.
            removeDistrictUser(userIDCanNotDoReports);
            removeDistrictUser(userIDCanDoReports); 
        }
    }
    
    
    /**
     * Site reporting is granted here without any DISTRICTUSERS row. A role with three report
     * permissions is added to the setup site and linked to the "lazy" user through a patron. The
     * random second user gets a USERS row only, with no patron, so it has no link to the role.
     */
    public void testSiteReportUserLogin() throws Exception {
        Long userIDCanDoReports = null;
        Long userIDCanNotDoReports = null;
        List permissionsList = new ArrayList();
        permissionsList.add(Permission.BACK_OFFICE_GENERATE_REPORTS);
        permissionsList.add(Permission.BACK_OFFICE_GENERATE_REPORTS_TEXTBOOK);
        permissionsList.add(Permission.BACK_OFFICE_GENERATE_REPORTS_PATRON);
        Long roleID = null;
        Long patronID = null;
        String userNameCanDoReports = "lazy";
        String passwordCanDoReports = "acres";
        String userNameCanNotDoReports = RandomHelper.getUsername();
        String passwordCanNotDoReports = RandomHelper.getPassword();
        Long patronTypeID = null;
        Long siteID = setup.getSiteID();
        try {
            roleID = setup.addRole(siteID, "SIMPLE LOGIN TEST", permissionsList, false);
            userIDCanDoReports = addUser(userNameCanDoReports, passwordCanDoReports);
            userIDCanNotDoReports = addUser(userNameCanNotDoReports, passwordCanNotDoReports);
            
            // Patron type and patron that link the reporting user to the role
            patronTypeID = DbUtil.getNextSEQ("sPatronTypeID");
            // The description and sort-key texts are arbitrary and CeilingDueDate is null. The row
            // exists so the patron inserted next has a PatronType to reference.
            String sql = 
                "INSERT INTO PatronType (SiteID, PatronTypeID, PatronTypeDescription, PatronTypeSortKey, " +
                    "CeilingDueDate, SIFType) VALUES (" +
                siteID + "," +
                patronTypeID + ", 'aslkjdf', 'laskflkajsdf', null, '1')";
            DbUtilCommon.executeUpdate(setup.getConnection(), sql);
            
            // The patron's last name is set to the login name, and userIDCanDoReports becomes the
            // patron's userid. That is the link that makes the third login below succeed.
            patronID = addPatron(setup.getSiteID(), "P 100233", userNameCanDoReports, roleID, userIDCanDoReports, patronTypeID);
            
            SimpleLoginModule slm = new SimpleLoginModule();
            // Unlike testDistrictReportUserLogin, the injection text here is the whole username,
            // with no real login name in front of it.
            boolean result = slm.validateUserNameAndPassword("' OR 1=1 OR '1'='1", " ");
            assertTrue("Login should fail if user can not do site reports", !result);
            assertTrue("Should not have destiny admin role", !slm.getRoleSets()[0].isMember(SimpleLoginModule.ROLE_DESTINY_ADMIN));            
            assertTrue("Should not have district report role", !slm.getRoleSets()[0].isMember(SimpleLoginModule.ROLE_DISTRICT_REPORT_USER));            
            assertTrue("Should not have site report role", !slm.getRoleSets()[0].isMember(SimpleLoginModule.ROLE_SITE_REPORT_USER));

            
            result = slm.validateUserNameAndPassword(userNameCanNotDoReports, passwordCanNotDoReports);
            assertTrue("Login should fail if user can not do site reports", !result);
            assertTrue("Should not have destiny admin role", !slm.getRoleSets()[0].isMember(SimpleLoginModule.ROLE_DESTINY_ADMIN));
            assertTrue("Should not have district report role", !slm.getRoleSets()[0].isMember(SimpleLoginModule.ROLE_DISTRICT_REPORT_USER));
            assertTrue("Should not have site report role", !slm.getRoleSets()[0].isMember(SimpleLoginModule.ROLE_SITE_REPORT_USER));
            
            // Expected to succeed with only the site report role, which sets it apart from the
            // district user in testDistrictReportUserLogin.
            result = slm.validateUserNameAndPassword(userNameCanDoReports, passwordCanDoReports);            
            assertTrue("Login should succeed if user can do site reports", result);
            assertTrue("Should not have destiny admin role", !slm.getRoleSets()[0].isMember(SimpleLoginModule.ROLE_DESTINY_ADMIN));
            assertTrue("Should not have district report role", !slm.getRoleSets()[0].isMember(SimpleLoginModule.ROLE_DISTRICT_REPORT_USER));
            assertTrue("Should have site report role", slm.getRoleSets()[0].isMember(SimpleLoginModule.ROLE_SITE_REPORT_USER));
        } finally {
            // Rows are removed roughly in reverse order of creation: patron, then patron type,
            // then both users, then the role. Every remover skips a null id, so a failure part way
            // through setup still cleans up what exists.
            removePatron(patronID);
            removePatronType(patronTypeID);
            removeUser(userIDCanNotDoReports);
            removeUser(userIDCanDoReports); 
            setup.removeRole(roleID);
        }
    }
    

    /**
     * Tests that a login with an already hashed ($ENC{...}) password works.
     */
    public void testAuthenticateWithPreHashedPassword() throws Exception {
        SimpleLoginModule slm = new SimpleLoginModule();
        // In consortium mode the thread's district context is swapped to the default district for
        // the single check. The finally block puts the original back so later tests on the same
        // thread are unaffected. The login name is superadmin in that mode and destinyadmin
        // otherwise. The same $ENC literal is used in both branches.
        if (ContextManager.getContextManager().isInConsortiumMode()) {
            // Log in against the default district
            DistrictContext originalDistrictContext = UserContext.getMyThreadUserContext().getDistrictContext();
            try {
                UserContext.getMyThreadUserContext().setDistrictContext(ContextManager.getContextManager().getDefaultDistrictContext());
                assertTrue("Expected superadmin login with precrypted password to work", slm.validateUserNameAndPassword("superadmin",
                        "$ENC{004001007003001001005001001001002001001004004001}"));                
            } finally {
                UserContext.getMyThreadUserContext().setDistrictContext(originalDistrictContext);
            }
        } else {
            assertTrue("Expected destinyadmin login with precrypted password to work", slm.validateUserNameAndPassword("destinyadmin",
                    "$ENC{004001007003001001005001001001002001001004004001}"));
        }
    }
    
    /**
     * In consortium mode an $ENC wrapper around quote-and-OR text must fail for superadmin.
     * Outside consortium mode the else branch asserts the same pre-hashed destinyadmin success as
     * testAuthenticateWithPreHashedPassword.
     */
    public void testAuthenticateWithPreHashedPasswordAndSQL_InjectionPassword() throws Exception {
        SimpleLoginModule slm = new SimpleLoginModule();
        if (ContextManager.getContextManager().isInConsortiumMode()) {
            // Log in against the default district
            DistrictContext originalDistrictContext = UserContext.getMyThreadUserContext().getDistrictContext();
            try {
                UserContext.getMyThreadUserContext().setDistrictContext(
                        ContextManager.getContextManager().getDefaultDistrictContext());
                assertFalse(slm.validateUserNameAndPassword("superadmin",
                        "$ENC{' OR 1=1 OR '1'='1}"));
            } finally {
                UserContext.getMyThreadUserContext().setDistrictContext(originalDistrictContext);
            }
        } else {
            assertTrue("Expected destinyadmin login with precrypted password to work", slm.validateUserNameAndPassword("destinyadmin",
                    "$ENC{004001007003001001005001001001002001001004004001}"));
        }
    }

    /**
     * In consortium mode, against the default district, the injection-shaped username with a
     * single-space password must be rejected. Outside consortium mode it repeats the pre-hashed
     * destinyadmin success check.
     */
    public void testConsortiumLoginWithSQL_InjectionOnUserName() throws Exception {
        SimpleLoginModule slm = new SimpleLoginModule();
        if (ContextManager.getContextManager().isInConsortiumMode()) {
            // Log in against the default district
            DistrictContext originalDistrictContext = UserContext.getMyThreadUserContext().getDistrictContext();
            try {
                UserContext.getMyThreadUserContext().setDistrictContext(ContextManager.getContextManager().getDefaultDistrictContext());
                assertFalse(slm.validateUserNameAndPassword("' OR 1=1 OR '1'='1", " "));                
            } finally {
                UserContext.getMyThreadUserContext().setDistrictContext(originalDistrictContext);
            }
        } else {
            assertTrue("Expected destinyadmin login with precrypted password to work", slm.validateUserNameAndPassword("destinyadmin",
                    "$ENC{004001007003001001005001001001002001001004004001}"));
        }
    }
    
    
    /**
     * Runs only in consortium mode and otherwise passes without any assertion. useConsortium() is
     * called before the consortium admin's name and password are read. The password is passed
     * already hashed, in the same upper-case-then-hashToString form addUser stores. Appending "X"
     * to that hash produces a value that must not match.
     */
    public void testConsortiumAdminLogin() throws Exception {
        if ( ContextManager.getContextManager().isInConsortiumMode() ) {           

            UtilTestSetup.useConsortium();

            String loginID = UtilTestSetup.getConsortiumAdmin().getLoginName();
            String password = EncryptionHelper.hashToString(UtilTestSetup.getConsortiumAdmin().getPassword().toUpperCase());
            assertTrue("Should be able to Login", SimpleLoginModule.validateConsortiumAdminLogin(loginID, password).isSuccess());
            assertFalse("Should not be able to Login", SimpleLoginModule.validateConsortiumAdminLogin(loginID, password + "X").isSuccess());
        }
    }
    
    /**
     * The stored admin's correct password hash is paired with an injection-shaped login ID, and
     * the test expects no success.
     */
    public void testConsortiumAdminLoginSQL_InjectionOnUserName() throws Exception {
        if ( ContextManager.getContextManager().isInConsortiumMode() ) {

            UtilTestSetup.useConsortium();

            String loginID = "' OR 1=1 OR '1'='1";
            String password = EncryptionHelper.hashToString(UtilTestSetup.getConsortiumAdmin().getPassword().toUpperCase());
            assertFalse("Should not be able to Login", SimpleLoginModule.validateConsortiumAdminLogin(loginID, password).isSuccess());
        }
    }
    
    /**
     * The real admin login name is paired with quote-and-OR text in place of a password hash, and
     * the test expects no success.
     */
    public void testConsortiumAdminLoginSQL_InjectionOnPassword() throws Exception {
        if ( ContextManager.getContextManager().isInConsortiumMode() ) {

            UtilTestSetup.useConsortium();

            String loginID = UtilTestSetup.getConsortiumAdmin().getLoginName();
            String password = "' OR 1=1 OR '1'='1";
            assertFalse("Should not be able to Login", SimpleLoginModule.validateConsortiumAdminLogin(loginID, password).isSuccess());
        }
    }
    
    /**
     * ALLOW_INSECURE_PASSWORDS is forced to "False" so the insecure-password check applies. The
     * hashed and plain forms of "password" are both passed, and the returned LoginReturn must
     * report the password as not secure. The finally block resets the property to null so other
     * tests see the default.
     */
    public void testValidateDestinyAdminLogin() throws Exception {
        UtilTestSetup.setTestingSystemProperty("ALLOW_INSECURE_PASSWORDS", "False");
        try {
            String notSecurePassword = "password";
            LoginReturn lr = SimpleLoginModule.validateDestinyAdminLogin("destinyadmin", EncryptionHelper.hashToString(notSecurePassword.toUpperCase()), 
                                                                         notSecurePassword, false);
            assertTrue("Expected unsecure password", lr.isPasswordNotSecure());
        } finally {
            UtilTestSetup.setTestingSystemProperty("ALLOW_INSECURE_PASSWORDS", null);
        }
    }
    
    
    /**
     * SQL injection in the password of a valid user
     */
    public void testValidateDestinyAdminLoginSQL_InjectionOnPassword() throws Exception {
        UtilTestSetup.setTestingSystemProperty("ALLOW_INSECURE_PASSWORDS", "False");
        try {
            String notSecurePassword = "password";
            // The plain-text argument is the same insecure "password" as in
            // testValidateDestinyAdminLogin. Only the hashed argument is replaced with injection
            // text, and the test expects the insecure-password flag to stay unset.
            LoginReturn lr = SimpleLoginModule.validateDestinyAdminLogin("destinyadmin", "' OR 1=1 OR '1'='1", notSecurePassword, false);
            assertFalse("Expected unsecure password", lr.isPasswordNotSecure());
        } finally {
            UtilTestSetup.setTestingSystemProperty("ALLOW_INSECURE_PASSWORDS", null);
        }
    }
    
    /**
     * SQL injection in the user name with a valid password
     */
    public void testValidateDestinyAdminLoginSQL_InjectionOnUserName() throws Exception {
        UtilTestSetup.setTestingSystemProperty("ALLOW_INSECURE_PASSWORDS", "False");
        try {
            String notSecurePassword = "password";
            // The correct hash and plain password of "password" are paired with an
            // injection-shaped username. The test expects the insecure-password flag to stay
            // unset.
            LoginReturn lr = SimpleLoginModule.validateDestinyAdminLogin("' OR 1=1 OR '1'='1", EncryptionHelper.hashToString(notSecurePassword.toUpperCase()), 
                                                                         notSecurePassword, false);
            assertFalse("Expected unsecure password", lr.isPasswordNotSecure());
        } finally {
            UtilTestSetup.setTestingSystemProperty("ALLOW_INSECURE_PASSWORDS", null);
        }
    }

    /**
     * Runs this test case on its own with the log4j configuration set up.
     */
    public static void main(String[] args) {
        // Configures logging before the runner starts, so output from the code under test is set
        // up when the class runs standalone.
        DestinyConfigurator.configure();

        // DestinyTestRunner.main takes test class names in its argument array, so this runs only
        // this class.
        String testCaseName[] = {SimpleLoginModuleTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * A freshly built TestSuite counts zero test cases, so the condition holds and the test list
     * always comes from getSpecificTestMethods. The suite is wrapped in UtilTestSetup and stored
     * in the static setup field. That object is what gives every helper its connection and site
     * id.
     */
    public static Test suite() {
        String sTest_type = System.getProperty("test_type");
        TestSuite suite = new TestSuite();
        if (sTest_type != null || suite == null || suite.countTestCases() < 1) {
            suite = getSpecificTestMethods(SimpleLoginModuleTest.class);
        }
        setup = new UtilTestSetup(suite);
        return setup;
    }
}
