package com.lanvalix.fsc.commons.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;

/**
 * Convenience to run an arbitrary test method in multiple concurrent threads
 * for a specific time period. No reporting is done from this method it simply
 * runs. If an exception occurs in any thread, all threads are stopped and the
 * recorded one is re-thrown by this instance.
 * <p>
 * The method to be tested is invoked via reflection which could throw an
 * exception internally, but that is only typically possible during the
 * initial preparation of the method for testing.
 * <p>
 * If sleep intervals are desired to emulate dynamic access frequency, these
 * values are applied after each method execution in each testing thread
 * thereby slowing the rate of invocation of the method. Note that additional
 * processing before and after the method invocation will also affect the
 * elapsed timing, so the sleep values are an indication of the minimum
 * interval. By default there is no sleeping between method invocations,
 * which produces the worst case scenario.
 * 
 */
public class ThreadedTestRunner extends Thread
{
    private static Logger logger = Logger.getLogger( ThreadedTestRunner.class );

    /** millis used to dictate absolute minimum between method executions */
    private static final int MINIMUM_WAIT_MILLIS = 250;

    /** Max time the group can be active after a stop during test. */
    private static final long MAX_WAIT_FOR_GROUP_TO_QUIT_MILLIS = 10 * 1000;

    private final Object testObject;
    private final Method testMethod;
    /**
     * The same array is passed to every thread's invocation.
     */
    private final Object[] args;

    /** Range of millis to sleep between method invocations. */
    private final int sleepMinMillis;

    /** Range of millis to sleep between method invocations. */
    private final int sleepMaxMillis;

    /** Common state info */
    private final RunState runState;


    /**
     * Main entry point to invoke the testing of a method on an object in
     * multiple concurrent threads using the specified duration. This method
     * is blocking, it will return when all threads are shut down, either from
     * completion of the requested time or when stopped through an exception.
     * <p>
     * <b>Method Interface Requirements</b><br>
     * The name provided for the method to be tested must be a public method
     * of the test object, have public scope. The method should not return a
     * value or declare itself as throwing any exceptions. The testing support
     * code will catch any offending exceptions during the invocation and fail
     * the utility. In addition, no parameters are passed to the method.
     * 
     * @param testObject
     * @param methodName
     * @param numThreads
     * @param durationMillis The number of millis to execute. Note that this
     *        is seldom an exact value as the shutting down of the threads
     *        requires a non-zero time period to execute, so the actual
     *        elapsed tests execution time will be more than the requested value.
     * @throws Exception
     * @see #runTest(Object, String, int, long, int, int)
     */
    public static void runTest(
	    Object testObject,
	    String methodName,
	    int numThreads,
	    long durationMillis )
		throws Exception
    {
	// Sleep bounds of 0 mean no pause between invocations.
	runTest(
		testObject,
		methodName,
		numThreads,
		durationMillis,
		0,
		0 );
    }


    /**
     * Main entry point to invoke the testing of a method on an object in
     * multiple concurrent threads using the specified duration. This method
     * is blocking, it will return when all threads are shut down, either from
     * completion of the requested time or when stopped through an exception.
     * <p>
     * <b>Method Interface Requirements</b><br>
     * The name provided for the method to be tested must be a public method
     * of the test object, have public scope. The method should not return a
     * value or declare itself as throwing any exceptions. The testing support
     * code will catch any offending exceptions during the invocation and fail
     * the utility. In addition, parameters to the method are supplied by the
     * Object array.
     * 
     * @param testObject The object that defines the method to test.
     * @param methodName The method to test in the testObject
     * @param args An array of values to pass to the method during invocation
     * @param numThreads
     * @param durationMillis The number of millis to execute. Note that this
     *        is seldom an exact value as the shutting down of the threads
     *        requires a non-zero time period to execute, so the actual
     *        elapsed tests execution time will be more than the requested value.
     * @throws Exception
     * @see #runTest(Object, String, int, long, int, int)
     */
    public static void runTest(
	    Object testObject,
	    String methodName,
	    Object[] args,
	    int numThreads,
	    long durationMillis )
		throws Exception
    {
	runTest(
		testObject,
		methodName,
		args,
		numThreads,
		durationMillis,
		0,
		0 );
    }


    /**
     * Main entry point to invoke the testing of a method on an object in
     * multiple concurrent threads using the specified duration. This method
     * is blocking, it will return when all threads are shut down, either from
     * completion of the requested time or when stopped through an exception.
     * <p>
     * <b>Method Interface Requirements</b><br>
     * The name provided for the method to be tested must be a public method
     * of the test object, have public scope. The method should not return a
     * value or declare itself as throwing any exceptions. The testing support
     * code will catch any offending exceptions during the invocation and fail
     * the utility. In addition, no parameters are passed to the method.
     * 
     * @param testObject
     * @param methodName
     * @param numThreads
     * @param durationMillis
     * @param sleepMinMillis
     * @param sleepMaxMillis
     * @throws Exception
     * @see #runTest(Object, String, int, long, int, int)
     */
    public static void runTest(
	    Object testObject,
	    String methodName,
	    int numThreads,
	    long durationMillis,
	    int sleepMinMillis,
	    int sleepMaxMillis )
		throws Exception
    {
	// Null args looks up and invokes a method with no parameters.
	runTest(
		testObject,
		methodName,
		null,
		numThreads,
		durationMillis,
		sleepMinMillis,
		sleepMaxMillis );
    }


    /**
     * Main entry point to invoke the testing of a method on an object in
     * multiple concurrent threads using the specified duration. This method
     * is blocking, it will return when all threads are shut down, either from
     * completion of the requested time or when stopped through an exception.
     * <p>
     * <b>Method Interface Requirements</b><br>
     * The name provided for the method to be tested must be a public method
     * of the test object, have public scope. The method should not return a
     * value or declare itself as throwing any exceptions. The testing support
     * code will catch any offending exceptions during the invocation and fail
     * the utility.
     * <p>
     * The parameters passed to the method are supplied through the Object
     * array in the same order as defined in the method signature.
     * 
     * @param testObject The object that defines the method to test.
     * @param methodName The method to test in the testObject
     * @param args An array of values to pass to the method during invocation
     * @param numThreads
     * @param durationMillis The number of millis to execute. Note that this
     *        is seldom an exact value as the shutting down of the threads
     *        requires a non-zero time period to execute, so the actual
     *        elapsed tests execution time will be more than the requested value.
     * @param sleepMinMillis The lower bound of the range of millis to sleep
     *        between the method invocations.
     * @param sleepMaxMillis The upper bound of the range of millis to sleep
     *        between the method invocations.
     * @throws Exception
     */
    public static void runTest(
	    Object testObject,
	    String methodName,
	    Object[] args,
	    int numThreads,
	    long durationMillis,
	    int sleepMinMillis,
	    int sleepMaxMillis )
		throws Exception
    {
	// One RunState is shared by all threads. The group is used only to count the threads still
	// alive at shutdown.
	RunState runState = new RunState();
	ThreadGroup group = new ThreadGroup( "ThreadedTestRunner-group" );
	for ( int i = 0; i < numThreads; i++ )
	{
	    // The method lookup happens in the constructor, so a bad name or argument type throws here
	    // before that thread starts.
	    new ThreadedTestRunner(
		    runState,
		    group,
		    "ThreadedTestRunner-" + Integer.toString( i ),
		    testObject,
		    methodName,
		    args,
		    sleepMinMillis,
		    sleepMaxMillis ).start();
	}

	long startTime = System.currentTimeMillis();
	// Polls at least every 250 ms, so the run may overrun durationMillis by up to one poll. It
	// stops early on the first recorded failure.
	while ( (startTime + durationMillis) > System.currentTimeMillis()
		&& (runState.getThrowable() == null)
		&& !runState.isStop() )
	{
	    MiscHelper.sleep(
		    Math.max(
			    MINIMUM_WAIT_MILLIS,
			    sleepMinMillis ) );
	}

	// ensure that all threads stop
	runState.setStop( true );

	// Waits up to 10 s for threads to finish their current invocation. After that it returns even
	// if some are still alive.
	long GIVE_UP_ON_SHUTDOWN_TIME = System.currentTimeMillis() + MAX_WAIT_FOR_GROUP_TO_QUIT_MILLIS;
	while ( ((group.activeCount() > 0)) && (System.currentTimeMillis() < GIVE_UP_ON_SHUTDOWN_TIME) )
	{
	    MiscHelper.sleep( MINIMUM_WAIT_MILLIS );
	}

	// Only the last recorded failure is kept. Each setThrowable call overwrites the previous one.
	Throwable throwable = runState.getThrowable();
	if ( throwable != null )
	{
	    if ( throwable instanceof Error )
	    {
		throw (Error) throwable;
	    } else if ( throwable instanceof RuntimeException )
	    {
		throw (RuntimeException) throwable;
	    } else
	    {
		throw (Exception) throwable;
	    }
	}
    }


    /**
     * Constructor. Prepares the test method for being invoked.
     * 
     * @param runState
     * @param group
     * @param name
     * @param testObject
     * @param methodName
     * @param args
     * @param sleepMinMillis
     * @param sleepMaxMillis
     * @throws Exception
     */
    protected ThreadedTestRunner(
	    RunState runState,
	    ThreadGroup group,
	    String name,
	    Object testObject,
	    String methodName,
	    Object[] args,
	    int sleepMinMillis,
	    int sleepMaxMillis )
		throws Exception
    {
	// Joining the shared group is what lets runTest count the live threads through activeCount().
	super( group, name );

	// store state
	this.runState = runState;
	this.testObject = testObject;

	// use args/parameters to prepare the method for invoking
	Class[] parameters = new Class[0];
	if ( args != null && args.length > 0 )
	{
	    parameters = new Class[args.length];
	    for ( int i = 0; i < args.length; i++ )
	    {
		// Parameter types come from the arguments' runtime classes, and getMethod needs an exact
		// match. An Integer argument will not find a method declared with int or Number. A null
		// element throws NullPointerException.
		parameters[i] = args[i].getClass();
	    }
	}

	// getMethod finds public methods only, including inherited ones.
	testMethod = testObject.getClass().getMethod( methodName, parameters );
	this.args = args;

	// sleep times for emulating varied usage
	this.sleepMinMillis = sleepMinMillis;
	this.sleepMaxMillis = sleepMaxMillis;
    }


    /**
     * Invokes the configured method until the run is stopped or fails.
     */
    public void run()
    {
	if ( logger.isDebugEnabled() )
	{
	    logger.debug(
		    "Invoking run for thread: "
			    + getName() );
	}

	// Both flags are checked before each invocation, so a failure in any thread stops all of them
	// after their current call.
	while ( !runState.isStop() && (runState.getThrowable() == null) )
	{
	    try
	    {
		if ( logger.isDebugEnabled() )
		{
		    logger.debug(
			    "Invoking method: "
				    + testMethod.getName()
				    + " for thread: "
				    + getName() );
		}

		// execute the method with the supplied arguments
		testMethod.invoke( testObject, args );

		// sleep for the desired interval
		int sleepTime = 0;
		// When sleepMaxMillis is positive, the pause is drawn from [sleepMinMillis,
		// sleepMaxMillis] inclusive.
		if ( sleepMaxMillis > 0 )
		{
		    sleepTime = MiscHelper.getInteger(
			    sleepMinMillis,
			    sleepMaxMillis );
		}
		if ( sleepTime > 0 )
		{
		    MiscHelper.sleep( sleepTime );
		}
	    }
	    catch ( InvocationTargetException e )
	    {
		// The method's own exception is unwrapped, so runTest rethrows it rather than the
		// reflection wrapper.
		runState.setThrowable( e.getTargetException() );
	    }
	    catch ( Exception e )
	    {
		// Covers reflection failures such as IllegalAccessException and IllegalArgumentException.
		runState.setThrowable( e );
	    }
	}
    }


    /**
     * Common state for all the testing threads for which there is only one
     * instance for this run of the test.
     */
    public static final class RunState
    {
	private boolean stop;
	private Throwable throwable;

	public boolean isStop()
	{
	    return stop;
	}


	public void setStop( boolean stop )
	{
	    this.stop = stop;
	}


	public Throwable getThrowable()
	{
	    return throwable;
	}


	public void setThrowable( Throwable throwable )
	{
	    this.throwable = throwable;
	}
    }
}
