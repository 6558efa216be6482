/*
 * Checks ExceptionHelper's tests for what kind of failure an exception stands for. The foreign-key
 * test needs a database: it takes a fresh sequence value through DbUtil and calls addRole on the
 * static UtilTestSetup, which only suite() creates, so that test needs suite() to run first. The
 * other tests build exceptions in memory and check matching on message text (duplicate key, failed
 * barcode increment, a given message) and on type anywhere in the cause chain. Nulls, wrapping
 * depth and subclass against superclass are each tried.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.net.SocketTimeoutException;
import java.rmi.RemoteException;
import java.rmi.server.ServerCloneException;
import java.sql.SQLException;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.transaction.RollbackException;

import junit.framework.Test;
import junit.framework.TestSuite;

public class ExceptionHelperTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    /**
     * Set by suite(); the foreign-key test calls addRole on it.
     */
    private static UtilTestSetup setup = null;

    public ExceptionHelperTest(String name)
    {
        super(name);
    }

    public void testIsForeignKeyConstraintException() throws Exception
    {
      // A value just taken from the site ID sequence should match no stored site, so adding a role
      // for it should break a foreign key.
      Long nonExistantSiteID = DbUtil.getNextSEQ("sSiteID");
      try  {
        setup.addRole(nonExistantSiteID, "Bogus", new Vector(), false);
        // Reached only if addRole succeeds, which would mean no foreign key was checked.
        fail("Expected forign key exception");
      } catch (Exception ex) {
        assertTrue("Should be a forignKeyException", ExceptionHelper.isForignKeyException(ex));
        // make sure this works no matter how its wrapped
        assertTrue("wrapping should be OK", ExceptionHelper.isForignKeyException(new BaseException("x",ex)));
        assertTrue("wrapping should be OK", ExceptionHelper.isForignKeyException(new RemoteException("x",ex)));
        assertTrue("wrapping should be OK", ExceptionHelper.isForignKeyException(new Exception("x",ex)));
      }

        final String EX_TEXT = "INSERT statement conflicted with COLUMN FOREIGN KEY constraint 'responseinfo_monitortypeid_fk'. The conflict occurred in database 'destiny', table 'MonitorType', column 'MonitorTypeID'.";

        // -- test not matching because NON SQL exception type
        Exception sqlException = new SQLException(EX_TEXT);
        // The same message text appears in both exceptions; only the SQLException may match, so
        // the exception's type matters as well as its text.
        Exception nonSQLException = new Exception(EX_TEXT);   //this exception type is not one forign key check cares about

        assertTrue("Message contained in an SQLException this should match", ExceptionHelper.isForignKeyException(sqlException));
        assertFalse("Message contained in a NON-SQLException should NOT match", ExceptionHelper.isForignKeyException(nonSQLException));
    }

    public void testIsDuplicateException() throws Exception
    {
        // Messages containing "unique constraint", "unique index" or "unique key constraint" count
        // as duplicates whatever the exception type.
        assertTrue(ExceptionHelper.isDuplicateException(new BaseException("unique constraint")));
        assertTrue(ExceptionHelper.isDuplicateException(new Exception("unique index")));
        assertTrue(ExceptionHelper.isDuplicateException(new RemoteException("unique key constraint")));

        // "constraint" or "index" without "unique" must not match.
        assertFalse(ExceptionHelper.isDuplicateException(new RemoteException("database constraint")));
        assertFalse(ExceptionHelper.isDuplicateException(new Exception("bad index")));
        assertFalse(ExceptionHelper.isDuplicateException(new BaseException("base exception")));

        // A duplicate-key insert message also matches.
        assertTrue(ExceptionHelper.isDuplicateException(new BaseException("Cannot insert duplicate key in object")));

        // this does not really represent a duplicate exception, but a failed commit is treated as one
        assertTrue(ExceptionHelper.isDuplicateException(new RollbackException("unable to commit")));
        // Only the failed commit counts; "unable to rollback" contains no matching phrase.
        assertFalse(ExceptionHelper.isDuplicateException(new RollbackException("unable to rollback")));


    }

    public void testIsBarcodeIncrementException() throws Exception
    {
        // Six messages from BarcodeIncrementException; each is embedded in a CreateException after
        // a "Create error " prefix, so detection must work on message text found inside a longer
        // message, not on type.
        BarcodeIncrementException bex1 = new BarcodeIncrementException("Failed to increment BarcodeValidationException.");
        BarcodeIncrementException bex2 = new BarcodeIncrementException("attempted to increment an invalid barcode");
        BarcodeIncrementException bex3 = new BarcodeIncrementException("barcode number overflow (>9999999)");
        BarcodeIncrementException bex4 = new BarcodeIncrementException("invalid increment amount");
        BarcodeIncrementException bex5 = new BarcodeIncrementException("Failed to find any unused barcode before max item number.");
        BarcodeIncrementException bex6 = new BarcodeIncrementException("You must set your barcode symbology.");

        assertTrue(ExceptionHelper.isBarcodeIncrementException(new CreateException("Create error " + bex1.getMessage())));
        assertTrue(ExceptionHelper.isBarcodeIncrementException(new CreateException("Create error " + bex2.getMessage())));
        assertTrue(ExceptionHelper.isBarcodeIncrementException(new CreateException("Create error " + bex3.getMessage())));
        assertTrue(ExceptionHelper.isBarcodeIncrementException(new CreateException("Create error " + bex4.getMessage())));
        assertTrue(ExceptionHelper.isBarcodeIncrementException(new CreateException("Create error " + bex5.getMessage())));
        assertTrue(ExceptionHelper.isBarcodeIncrementException(new CreateException("Create error " + bex6.getMessage())));

        // A CreateException with other text, and a BaseException, must both give false.
        assertFalse(ExceptionHelper.isBarcodeIncrementException(new CreateException("Create error for another reason")));
        assertFalse(ExceptionHelper.isBarcodeIncrementException(new BaseException("A general Base Exception")));
    }

    public void testIsExceptionOrCauseInstanceOf() throws Exception
    {
        Throwable t = new SocketTimeoutException();
        // A chain one level deep: a BaseException whose cause is a SocketTimeoutException.
        Throwable root = new BaseException("", t);

        // A class that is not a Throwable gives false instead of an error.
        assertFalse("string is not a throwable", ExceptionHelper.isExceptionOrCauseInstanceOf(root, String.class));
        assertTrue("SocketTimeoutException found", ExceptionHelper.isExceptionOrCauseInstanceOf(root, SocketTimeoutException.class));
        // Exception.class matches, since the SocketTimeoutException cause is at least an
        // Exception.
        assertTrue("Excpetion found", ExceptionHelper.isExceptionOrCauseInstanceOf(root, Exception.class));
        assertFalse("ClassCastExcpetion found", ExceptionHelper.isExceptionOrCauseInstanceOf(root, ClassCastException.class));
        // A null class or a null root gives false.
        assertFalse("null to find found", ExceptionHelper.isExceptionOrCauseInstanceOf(root, null));
        assertFalse("null root found", ExceptionHelper.isExceptionOrCauseInstanceOf(null, SocketTimeoutException.class));

        Exception appException = new CloneNotSupportedException();

        root = new Exception(appException);
        // ServerCloneException extends CloneNotSupportedException; the cause is only the parent
        // type, so this is false and the match is an instanceof test against the requested class.
        assertFalse("child class exception found", ExceptionHelper.isExceptionOrCauseInstanceOf(root, ServerCloneException.class));

        root = new ServerCloneException("");
        // A subclass instance matches when its superclass is requested.
        assertTrue("baseclass exception found found", ExceptionHelper.isExceptionOrCauseInstanceOf(root, CloneNotSupportedException.class));

        root = new BaseException("", t);
        assertTrue("SocketTimeoutException found", ExceptionHelper.isExceptionOrCauseInstanceOf(root, SocketTimeoutException.class));

        // The timeout is two causes deep and is still found, so the whole chain is walked, not
        // just one level.
        root = new BaseException("", new BaseException("", t));
        assertTrue("SocketTimeoutException2 found", ExceptionHelper.isExceptionOrCauseInstanceOf(root, SocketTimeoutException.class));

        // The chain ends at a BaseException with no cause, so the search gives false.
        root = new BaseException("", new BaseException(""));
        assertFalse("SocketTimeoutException3 found", ExceptionHelper.isExceptionOrCauseInstanceOf(root, SocketTimeoutException.class));
    }

    public void testIsExceptionOrCauseContainingMessage() throws Exception
    {
        Exception rootException = new Exception();

        // A null exception, a null message, or an exception that carries no message all give
        // false.
        assertFalse(ExceptionHelper.isExceptionOrCauseContainingMessage(null, null));
        assertFalse(ExceptionHelper.isExceptionOrCauseContainingMessage(rootException, null));
        assertFalse(ExceptionHelper.isExceptionOrCauseContainingMessage(rootException, "blah"));

        rootException = new Exception("blah");
        assertFalse(ExceptionHelper.isExceptionOrCauseContainingMessage(null, "blah"));
        assertTrue(ExceptionHelper.isExceptionOrCauseContainingMessage(rootException, "blah"));

        // The root says "xyz", but its cause's message matches, so causes are searched too.
        rootException = new Exception("xyz", new Exception("blah"));
        assertTrue(ExceptionHelper.isExceptionOrCauseContainingMessage(rootException, "blah"));
    }
    
    public static void main(String[] args)
    {
        String[] testCaseName = new String[1];
        testCaseName[0] = ExceptionHelperTest.class.getName();
        DestinyConfigurator.configure();
        DestinyTestRunner.main(testCaseName);
    }
    
    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // By default only this message test runs; the other tests, including the database one, run
        // only when test_type is set and getSpecificTestMethods picks them.
        newSuite.addTest(new ExceptionHelperTest("testIsExceptionOrCauseContainingMessage"));
      if (testType != null
        || newSuite.countTestCases() < 1)
        {            
            newSuite = getSpecificTestMethods(ExceptionHelperTest.class);
        }
        // Keeping the wrapper in the static field is what gives the foreign-key test its setup for
        // addRole.
        setup = new UtilTestSetup(newSuite);
        return setup;
    }
}
