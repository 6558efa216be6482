/*
 * Checks that ContextAwareLock hands out one synchronization token per district context. Repeated
 * lookups in a context must return the same object, threads in the same context must block each
 * other, and threads in different contexts must not. Each LockContender runs on its own thread,
 * sets its district context, and parks until go() interrupts it. It then times repeated
 * synchronized blocks on the lock's token, and the test methods assert on the longest time it
 * measured. setUp creates the MockConsortiumContextManager used to create and remove contexts.
 */
package com.lanvalix.fsc.common.consortium;

import java.io.Serializable;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class ContextAwareLockTest  extends TestCase {
	public static final String TEST_ALL_TEST_TYPE = "UNIT";


	public ContextAwareLockTest(String Name_) {
		super(Name_);
	}
	
	@Override
	public void setUp() throws Exception {	
		contextManager = new MockConsortiumContextManager();			
	}
	@Override
	public void tearDown() throws Exception {
	}
	
	public void testSynchronizeUniquePerContext() throws Exception
	{	
		UserContext userContext = UserContext.getMyThreadUserContext();
		ContextAwareLock lock = new ContextAwareLock();
		try {
			assertNotNull("should not blow up when we don't specify a context",lock.getSynchronizeToken());
			DistrictContext contextA = contextManager.getOrCreateDistrictContext("contextA"); 		
			DistrictContext contextB = contextManager.getOrCreateDistrictContext("contextB"); 
			DistrictContext contextC = contextManager.getOrCreateDistrictContext("contextC");
			
			
			userContext.setDistrictContext(contextA);		
			Object lockContextA = lock.getSynchronizeToken();
			assertNotNull("should have a lock",lockContextA);
			
			userContext.setDistrictContext(contextB);		
			Object lockContextB = lock.getSynchronizeToken();
			assertNotNull("should have a lock",lockContextB);
			
			userContext.setDistrictContext(contextC);
			Object lockContextC = lock.getSynchronizeToken();
			assertNotNull("should have a lock",lockContextC);
			
			//Now do the same lookup of locks again, we expect them to be recycled rather
			//than new instances being created when someone goes to synchronize on the district
			//context later on.
			userContext.setDistrictContext(contextA);
			Object newLockContextA = lock.getSynchronizeToken();
			// Comparing identity hash codes checks that the token is the very same object as
			// before, not merely an equal one.
			assertEquals("should have same lock",System.identityHashCode(lockContextA),System.identityHashCode(newLockContextA));
			
			userContext.setDistrictContext(contextB);
			Object newLockContextB = lock.getSynchronizeToken();
			assertEquals("should have same lock",System.identityHashCode(lockContextB),System.identityHashCode(newLockContextB));
			
			userContext.setDistrictContext(contextC);
			Object newLockContextC = lock.getSynchronizeToken();
			assertEquals("should have same lock",System.identityHashCode(lockContextC),System.identityHashCode(newLockContextC));
		} finally
		{
			contextManager.removeDistrictContext("contextA");
			contextManager.removeDistrictContext("contextB");
			contextManager.removeDistrictContext("contextC");
		}
	}
	
	
	ContextManager contextManager = null;
	

	public void testSynchronizeWorksOnMultipleThreadContendsSameContext() throws Exception
	{
		try {
			ContextAwareLock lock = new ContextAwareLock();
			DistrictContext context = contextManager.addDistrictContext("context");
			// Contender 1 holds the token for 600 ms per pass; contender 2 does not sleep, so any
			// time it records is spent waiting for the token.
			LockContender contender1 = new LockContender(lock,context, 600,1);
			LockContender contender2 = new LockContender(lock,context, 0,1);
			new Thread(contender1).start();
			new Thread(contender2).start();
			contender1.go();
			// Contender 2 is released only after contender 1 is inside the synchronized block, so
			// it has to queue behind it for most of the 600 ms; the 450 ms bounds leave slack for
			// timer and scheduling jitter.
			contender1.waitForStart();
			contender2.go();			
			contender1.waitForFinish();
			contender2.waitForFinish();
			assertTrue("contender 1 should have held the lock expected greater than 450 but got "+contender1.getMaxTime(),contender1.getMaxTime()>450);		
			assertTrue("contender 2 should have been forced to wait expected greater than 450 but got "+contender2.getMaxTime(),contender2.getMaxTime()>450);
		} finally
		{
			contextManager.removeDistrictContext("context");
		}
	}
	
	
	public void testSynchronizeWorksOnMultipleThreadDoesNotContendDifferentContext() throws Exception
	{
		try {
			ContextAwareLock lock = new ContextAwareLock();
			DistrictContext context1 = contextManager.addDistrictContext("context1");
			DistrictContext context2 = contextManager.addDistrictContext("context2");
			// Same timing as the contended case, but each contender has its own context, so
			// contender 2 should get a different token and finish almost at once, hence the bound
			// below 100 ms.
			LockContender contender1 = new LockContender(lock,context1, 600,1);
			LockContender contender2 = new LockContender(lock,context2, 0,1);
			new Thread(contender1).start();
			new Thread(contender2).start();
			contender1.go();
			contender1.waitForStart();
			contender2.go();
			contender1.waitForFinish();
			contender2.waitForFinish();
			assertTrue("contender 1 should have held the lock expected greater than 450 but got "+contender1.getMaxTime(),contender1.getMaxTime()>450);		
			assertTrue("contender 2 should have been forced to wait expected less than 100 but got "+contender2.getMaxTime(),contender2.getMaxTime()<100);
		} finally
		{
			contextManager.removeDistrictContext("context");
		}
	}
	
	public void testSynchronizeStressTest() throws Exception
	{
		try {
			ContextAwareLock lock = new ContextAwareLock();
			DistrictContext contextA = contextManager.getOrCreateDistrictContext("contextA"); 		
			DistrictContext contextB = contextManager.getOrCreateDistrictContext("contextB"); 
			DistrictContext contextC = contextManager.getOrCreateDistrictContext("contextC");
			LockContender contendersA[] = new LockContender[3];
			LockContender contendersB[] = new LockContender[3];
			LockContender contendersC[] = new LockContender[3];
			for (int i = 0; i < contendersA.length; i++) {
				// Three contenders per context each take the token 10,000 times with no sleep, so
				// nine threads compete in three groups of three.
				contendersA[i] = new LockContender(lock, contextA, 0, 10000);
				contendersB[i] = new LockContender(lock, contextB, 0, 10000);
				contendersC[i] = new LockContender(lock, contextC, 0, 10000);
				new Thread(contendersA[i]).start();
				new Thread(contendersB[i]).start();
				new Thread(contendersC[i]).start();
				contendersA[i].go();
				contendersB[i].go();
				contendersC[i].go();
			}
			for (int i = 0; i < contendersA.length; i++) {
				contendersA[i].waitForFinish();
				contendersB[i].waitForFinish();
				contendersC[i].waitForFinish();
				// maxTime is the longest single acquire-and-release pass, so this bounds each pass
				// at under a second, not the total run time.
				assertTrue("No contender should have waited very long at all "
						+ contendersA[i].getMaxTime(), contendersA[i]
						.getMaxTime() < 1000);
				assertTrue("No contender should have waited very long at all "
						+ contendersB[i].getMaxTime(), contendersB[i]
						.getMaxTime() < 1000);
				assertTrue("No contender should have waited very long at all "
						+ contendersC[i].getMaxTime(), contendersC[i]
						.getMaxTime() < 1000);
			}
		} finally
		{
			contextManager.removeDistrictContext("contextA");
			contextManager.removeDistrictContext("contextB");
			contextManager.removeDistrictContext("contextC");
		}		
	}
	
	private static final class LockContender implements Runnable
	{
		private Thread thread;
		private ContextAwareLock lock;
		private DistrictContext dc;
		private long wait;
		private long time;
		private long maxTime;
		/**
		 * Used only as the monitor the contender waits on before it starts.
		 */
		private Object waitToken = new Serializable(){};
		private boolean started;
		private int loopCount;
		public LockContender(ContextAwareLock lock, DistrictContext dc,long wait,int loopCount)
		{
			this.lock = lock;
			this.dc = dc;
			this.wait = wait;						
			this.loopCount = loopCount;
			this.started = false;
			this.maxTime = 0; 
		}
		public void run()
		{
			thread = Thread.currentThread();
			// The district context is set on this contender's own thread, since that context is
			// what the lock's token lookup in the loop is expected to follow.
			UserContext.getMyThreadUserContext().setDistrictContext(dc);
			try {
				// block until go() interrupts this thread
				synchronized(waitToken)
				{
					// Only an interrupt wakes this wait, and the caught InterruptedException is
					// the start signal; if go() interrupts before wait() is reached, the
					// interrupted status stays set and wait() throws at once, so the signal is not
					// lost.
					try {
						waitToken.wait();						
					} catch(InterruptedException ex)
					{}
				}
				for(int i = 0; i < loopCount;i++)
				{
					// Timing starts before the token is acquired, so each pass counts waiting for
					// the lock plus the sleep held inside it; for example, a 600 ms sleep after no
					// waiting records about 600.
					long startTime = System.currentTimeMillis();				
					synchronized(lock.getSynchronizeToken())
					{	
						started = true;								
						Thread.sleep(wait);
					}		
					long currentTime = System.currentTimeMillis()-startTime;
					maxTime = Math.max(currentTime,maxTime);
				}
			} catch(InterruptedException ex)
			{				
			}
			
		}
		/**
		 * Spins in 10 ms steps until run() has recorded its thread, then interrupts it to release
		 * it from the wait.
		 */
		public void go() throws Exception
		{
			while(thread == null)
			{
				Thread.sleep(10);
			}
			thread.interrupt();
		}
		/**
		 * Polls every 10 ms until the contender has entered the synchronized block at least once.
		 */
		public void waitForStart()
		{			
			try {
				while(!started)
				{
					Thread.sleep(10);
				}
			} catch(InterruptedException ex)
			{
				
			}			
			
		}
		/**
		 * Joining the thread also makes its final maxTime visible to the caller, since Thread.join
		 * establishes a happens-before edge.
		 */
		public void waitForFinish()
		{
			try { 
				thread.join();
			} catch(InterruptedException ex)
			{
				
			}
		}
		public long getMaxTime()
		{
			return maxTime;
		}
		
	}
	
    /**
     * Method main
     * @param args
     */
    public static void main(String[] args) {
    	// Names the context manager class in a system property before any test runs.
    	System.setProperty("CONTEXT_MANAGER_CLASS","com.lanvalix.fsc.common.consortium.DefaultConsortiumContextManager");
    	org.apache.log4j.BasicConfigurator.configure();
        String[] testCaseName = { ContextAwareLockTest.class.getName() };
        junit.textui.TestRunner.main(testCaseName);
    }
    
    /**
     * Method suite
     * @return Test
     */
    public static Test suite() {

        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // A new empty TestSuite counts zero tests, so every test method of this class is always
        // included; unlike the list and map tests, the suite is returned without a setup wrapper.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = new TestSuite(ContextAwareLockTest.class);
        }
        return newSuite;

    }

}
