/*
 * Tests for ExclusiveToken that run outside JBoss, where the transaction identifier comes from the
 * MOCK_TRANSACTION_ID system property and falls back to 0 when it is unset. The tests check four
 * things: a key held by one thread blocks another until its timeout, releaseMyLocks frees every
 * lock the current context tracked, release is filtered by transaction identifier, and getInstance
 * survives concurrent creation and removal of tokens. tearDown clears the property so each test
 * starts at transaction 0.
 */
package com.lanvalix.fsc.common.synchronization;

import com.lanvalix.fsc.common.CommonUtilsTestSetup;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.common.synchronization.ExclusiveToken.TokenLock;

import java.io.Serializable;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class ExclusiveTokenTest extends TestCase
{
    public ExclusiveTokenTest(String name)
    {
        super(name);
    }

    protected void setUp() throws Exception
    {
        super.setUp();
    }

    protected void tearDown() throws Exception
    {
        super.tearDown();        
        
        // Without this, a transaction ID set by one test would carry into the next, and locks
        // taken there would be tracked under the wrong ID.
        System.getProperties().remove( ExclusiveToken.PROPERTY_MOCK_TRANSACTION_ID );
    }

    public void testSimpleLock() throws Exception
    {
        // The worker holds "A" for 1000 ms, longer than the main thread's 500 ms wait, so the main
        // thread must time out rather than succeed.
        Runnable task = new Runnable()
        {
            public void run()
            {
                ExclusiveToken token = ExclusiveToken.getInstance( "testSimpleLock" );
                try
                {
                    token.getLock( "A" );
                    Thread.sleep( 1000 );
                }
                catch( Exception ex )
                {
                    ex.printStackTrace();
                    return;
                }
                finally
                {
                    // Runs even when the catch block returns, so "A" is released whether or not
                    // the sleep was interrupted.
                    token.releaseLock( "A" );
                }
            }
        };
        Thread thread = new Thread( task );
        thread.start();
        
        // If the worker has not taken "A" within 50 ms, the main thread gets the lock and fail()
        // is reached.
        Thread.sleep( 50 );  //Arbitrary value to make sure other thread has got lock
        
        ExclusiveToken token = ExclusiveToken.getInstance( "testSimpleLock" );
        long startTime = System.currentTimeMillis();
        try
        {
            token.getLock( "A", 500L );
            fail( "Should throw LockException" );
        }
        catch( LockTimeoutException ex )
        {

        }
        long diff = System.currentTimeMillis() - startTime;
        // The accepted range is 400 to 600 ms. The wait must end at the caller's own 500 ms limit,
        // not when the worker releases at about 1000 ms.
        assertEquals( "Should have delayed for lock duration of other thread", 500f, diff, 100f );
        thread.join();
    }

    public void testReleaseMyLocks_SingleContext() throws Exception
    {
        // The worker takes three keys and frees them all with one releaseMyLocks() call, which
        // releases what the worker's context tracked under the current transaction ID.
        Runnable task = new Runnable()
        {
            public void run()
            {
                ExclusiveToken token = ExclusiveToken.getInstance( "testReleaseMyLocks_SingleContext" );
                try
                {
                    token.getLock( "A" );
                    token.getLock( "B" );
                    token.getLock( "C" );
                    Thread.sleep( 500 );
                }
                catch( Exception ex )
                {
                    ex.printStackTrace();
                    return;
                }
                finally
                {
                    ExclusiveToken.releaseMyLocks();
                }
            }
        };
        Thread thread = new Thread( task );
        thread.start();
        
        Thread.sleep( 50 );  //Arbitrary value to make sure other thread has got lock
        
        ExclusiveToken token = ExclusiveToken.getInstance( "testReleaseMyLocks_SingleContext" );
        
        long startTime = System.currentTimeMillis();
        // Uses the default 5000 ms wait, so this blocks until the worker releases at about 500 ms.
        // "B" and "C" are then free at once, which keeps the total near 500 ms.
        token.getLock( "A" );        
        token.getLock( "B" );        
        token.getLock( "C" );        
        long diff = System.currentTimeMillis() - startTime;
        // Released before the assertion so the locks are freed even if the timing check fails.
        ExclusiveToken.releaseMyLocks();
        assertEquals( "Should have delayed until other thread released locsks", 500f, diff, 100f );
        thread.join();
    }

    /**
     * Runs on a single thread and changes the mock transaction ID between getLock calls, so the
     * tracked locks carry these IDs: A and B get 0 (property unset), C and D get 3, E and F get 1,
     * G and H get 5.
     */
    public void testReleaseMyLocks_TransactionSafe() throws Exception
    {
        String contextName = UserContext.getMyContextName();
        String tokenName = "testReleaseMyLocks_TransactionSafe";
        ExclusiveToken token = ExclusiveToken.getInstance( tokenName );
        Set<TokenLock> locks;
        
        token.getLock( "A" );
        token.getLock( "B" );
        
        locks = ExclusiveToken.getMyLocks();
        // TokenLock equality covers context, token name, key and transaction ID, so each new key
        // adds one entry to the tracked set.
        assertEquals( "number of locks", 2, locks.size() );
        
        System.setProperty( ExclusiveToken.PROPERTY_MOCK_TRANSACTION_ID, "3" );
        
        token.getLock( "C" );         // different transaction
        token.getLock( "D" );         // different transaction
        
        locks = ExclusiveToken.getMyLocks();
        assertEquals( "number of locks", 4, locks.size() );

        System.setProperty( ExclusiveToken.PROPERTY_MOCK_TRANSACTION_ID, "1" );
        
        token.getLock( "E" );
        token.getLock( "F" );
        
        locks = ExclusiveToken.getMyLocks();
        assertEquals( "number of locks", 6, locks.size() );

        System.setProperty( ExclusiveToken.PROPERTY_MOCK_TRANSACTION_ID, "5" );
        
        token.getLock( "G" );
        token.getLock( "H" );
        
        locks = ExclusiveToken.getMyLocks();
        assertEquals( "number of locks", 8, locks.size() );

        // An explicit ID ignores the property and removes only G and H.
        ExclusiveToken.releaseMyLocks( new Integer(5) );

        locks = ExclusiveToken.getMyLocks();
        assertEquals( "number of locks", 6, locks.size() );
        assertTrue(  locks.contains( new TokenLock( contextName, tokenName, "A", 0 ) ) );
        assertTrue(  locks.contains( new TokenLock( contextName, tokenName, "B", 0 ) ) );
        assertTrue(  locks.contains( new TokenLock( contextName, tokenName, "C", 3 ) ) );
        assertTrue(  locks.contains( new TokenLock( contextName, tokenName, "D", 3 ) ) );
        assertTrue(  locks.contains( new TokenLock( contextName, tokenName, "E", 1 ) ) );
        assertTrue(  locks.contains( new TokenLock( contextName, tokenName, "F", 1 ) ) );
        assertFalse(  locks.contains( new TokenLock( contextName, tokenName, "G", 5 ) ) );
        assertFalse(  locks.contains( new TokenLock( contextName, tokenName, "H", 5 ) ) );
        
        // The no-argument form reads the property, so ID 3 releases C and D and leaves the other
        // four.
        System.setProperty( ExclusiveToken.PROPERTY_MOCK_TRANSACTION_ID, "3" );
        ExclusiveToken.releaseMyLocks();        

        locks = ExclusiveToken.getMyLocks();
        assertEquals( "number of locks", 4, locks.size() );
        assertTrue(  locks.contains( new TokenLock( contextName, tokenName, "A", 0 ) ) );
        assertTrue(  locks.contains( new TokenLock( contextName, tokenName, "B", 0 ) ) );
        assertFalse(  locks.contains( new TokenLock( contextName, tokenName, "C", 3 ) ) );
        assertFalse(  locks.contains( new TokenLock( contextName, tokenName, "D", 3 ) ) );
        assertTrue(  locks.contains( new TokenLock( contextName, tokenName, "E", 1 ) ) );
        assertTrue(  locks.contains( new TokenLock( contextName, tokenName, "F", 1 ) ) );
        assertFalse(  locks.contains( new TokenLock( contextName, tokenName, "G", 5 ) ) );
        assertFalse(  locks.contains( new TokenLock( contextName, tokenName, "H", 5 ) ) );

        // A second release for ID 3 finds no matching entries and leaves the set unchanged, so
        // repeating a release does no harm.
        System.setProperty( ExclusiveToken.PROPERTY_MOCK_TRANSACTION_ID, "3" );
        ExclusiveToken.releaseMyLocks();        

        locks = ExclusiveToken.getMyLocks();
        assertEquals( "number of locks", 4, locks.size() );
        assertTrue(  locks.contains( new TokenLock( contextName, tokenName, "A", 0 ) ) );
        assertTrue(  locks.contains( new TokenLock( contextName, tokenName, "B", 0 ) ) );
        assertFalse(  locks.contains( new TokenLock( contextName, tokenName, "C", 3 ) ) );
        assertFalse(  locks.contains( new TokenLock( contextName, tokenName, "D", 3 ) ) );
        assertTrue(  locks.contains( new TokenLock( contextName, tokenName, "E", 1 ) ) );
        assertTrue(  locks.contains( new TokenLock( contextName, tokenName, "F", 1 ) ) );
        assertFalse(  locks.contains( new TokenLock( contextName, tokenName, "G", 5 ) ) );
        assertFalse(  locks.contains( new TokenLock( contextName, tokenName, "H", 5 ) ) );

        // With the property removed the current ID becomes 0, which releases A and B.
        System.getProperties().remove( ExclusiveToken.PROPERTY_MOCK_TRANSACTION_ID );
        ExclusiveToken.releaseMyLocks();        

        locks = ExclusiveToken.getMyLocks();
        assertEquals( "number of locks", 2, locks.size() );
        assertFalse(  locks.contains( new TokenLock( contextName, tokenName, "A", 0 ) ) );
        assertFalse(  locks.contains( new TokenLock( contextName, tokenName, "B", 0 ) ) );
        assertFalse(  locks.contains( new TokenLock( contextName, tokenName, "C", 3 ) ) );
        assertFalse(  locks.contains( new TokenLock( contextName, tokenName, "D", 3 ) ) );
        assertTrue(  locks.contains( new TokenLock( contextName, tokenName, "E", 1 ) ) );
        assertTrue(  locks.contains( new TokenLock( contextName, tokenName, "F", 1 ) ) );
        assertFalse(  locks.contains( new TokenLock( contextName, tokenName, "G", 5 ) ) );
        assertFalse(  locks.contains( new TokenLock( contextName, tokenName, "H", 5 ) ) );

        // tidy.
        ExclusiveToken.releaseMyLocks( new Integer( 1 ));        

        // Releasing ID 1 empties the set, so releaseMyLocks stores null under the active-locks key
        // and getMyLocks returns null instead of an empty set.
        locks = ExclusiveToken.getMyLocks();
        assertNull( "locks set should be released from threadlocal when empty", locks );
    }
    
    /**
     * Ten threads call getInstance for five seconds while the shared KEY moves on and token names
     * are removed from the default district context. Any exception from getInstance counts as an
     * error.
     */
    public void testGetExclusiveToken_Concurrency() throws Exception
    {
        int THREAD_COUNT = 10;
        ExclusiveTokenThrasher[] thrashers = new ExclusiveTokenThrasher[THREAD_COUNT];
        
        for (int i = 0; i < thrashers.length; i++)
        {
            thrashers[i] = new ExclusiveTokenThrasher();
            new Thread( thrashers[i] ).start();
        }
        
        Thread.sleep( 5000 );
        int errorCount = 0;
        
        for (int i = 0; i < thrashers.length; i++)
        {
            thrashers[i].finish();
            errorCount += thrashers[i].errorCount;
        }
        
        assertEquals( "some threads have failed", 0, errorCount );
    }

    /**
     * A worker for the concurrency test. All instances share KEY and syncToken, and each one keeps
     * its own currentKey.
     */
    private static final class ExclusiveTokenThrasher implements Runnable
    {
        private final static Object syncToken =  
        new Serializable()
        {
        };
    
        /**
         * Shared by every thrasher and changed only while syncToken is held.
         */
        private static Long KEY = new Long(0);
        private Long currentKey = null;
        private int errorCount = 0;
        private boolean finished = false;
        private Thread thread = null;
        
        public ExclusiveTokenThrasher()
        {
        }

        public void run()
        {
            thread = Thread.currentThread();
            
            while( !finished )
            {
                synchronized( syncToken )
                {
                    // A thrasher that has not yet seen the current KEY adopts it. On its next pass
                    // it removes that name and advances KEY, but keeps the old currentKey. For
                    // example, with KEY at 0 the second pass removes "0" and sets KEY to 1, then
                    // calls getInstance("0"), so a name is recreated right after its removal.
                    if (currentKey == null || !KEY.equals(currentKey))
                    {
                        currentKey = KEY;
                    }
                    else
                    {
                        DistrictContext context = ContextManager.getContextManager().getDefaultDistrictContext();
                        context.removeObject( KEY.toString() );                        
                        KEY = new Long(KEY.longValue() + 1);
                    }
                }
                
                try
                {
                    ExclusiveToken.getInstance( currentKey.toString() );
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    errorCount++;
                }                
                
                // A random busy loop of 0 to 999 iterations varies how the threads interleave.
                int loopCount = (int)(Math.random()*1000);
                
                for (int i = 0; i < loopCount; i++) {} // do nothing
            }
            
            thread = null;
        }

        /**
         * If run has not started yet, thread is still null and no join happens. Otherwise this
         * waits for the loop to see the flag and exit, so the errorCount read afterwards is final.
         */
        public void finish()
        {
            finished = true;
            
            if (thread != null)
            {
                try {thread.join(); } catch (InterruptedException e) {}
            }            
        }
    }

	/**
	 * TestRunner uses the suite() method below when one exists, so this runs the wrapped suite.
	 */
	public static void main(String[] args)
	{
		String[] testCaseName = { ExclusiveTokenTest.class.getName() };
		junit.textui.TestRunner.main(testCaseName);
	}

	public static Test suite()
	{
	  String testType = System.getProperty( "test_type" );
		TestSuite newSuite = new TestSuite();
	    
        /* All of the test cases from this class are run, also when test_type is specified. */
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
		{
			newSuite = new TestSuite(ExclusiveTokenTest.class);
		}

		// The whole test class is returned inside CommonUtilsTestSetup; the condition above is
		// always true because a new empty suite counts zero test cases.
		return new CommonUtilsTestSetup( newSuite );
	}
    
}
