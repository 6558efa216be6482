package com.lanvalix.fsc.junit.helpers;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.manipulation.Filter;
import org.junit.runner.manipulation.NoTestsRemainException;
import org.junit.runner.manipulation.Sorter;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.RunnerScheduler;

/**
 * Responible for running JUnit tests that requre additional files or processes
 * outside of junit test cases.<br>
 *
 * Additional resources can be specified by providing the classes names via the
 * Uses annotation.<br>
 * <br>
 *
 * A resource to be loaded must implement the {@link TestController} interface
 * or be a single BlockJUnit4ClassRunner.
 */
public class FSCBlockTestRunner extends BlockJUnit4ClassRunner {

    /**
     * The value of this property is itself the name of the property whose presence marks running
     * inside a server.
     */
    public static final String PROPERTY_IN_SERVER_DETECTION = "DETECT_IN_SERVER_PROPERTY";
    public static final String DEFAULT_IN_SERVER_DETECTION = "jboss.home.dir";

    private BlockJUnit4ClassRunner runner = null;
    private List<TestController> controllers = null;
    private boolean runningInServer = false;

    /**
     * Creates a test runner to run the supplied test class.
     *
     * @param testCaseClass
     *            the class to run
     * @throws InitializationError
     */
    public FSCBlockTestRunner(Class<?> testCaseClass) throws InitializationError {
        // super builds its own test model, but the overridden calls below delegate to runner.
        super(testCaseClass); // will also initialize the test case
        controllers = new ArrayList<TestController>();

        // calculate that this test is running in a server
        runningInServer = System.getProperty(
            System.getProperty(
                    PROPERTY_IN_SERVER_DETECTION,
                    DEFAULT_IN_SERVER_DETECTION)) != null;

        try {
            Class<?>[] classes = new Class[0];
            Uses uses = testCaseClass.getAnnotation(Uses.class);
            if (uses != null) {
                classes = uses.value();
            }

            for (Class<?> clazz : classes) {
                // A BlockJUnit4ClassRunner subclass becomes the delegate; it needs a public
                // constructor taking the test class.
                if (BlockJUnit4ClassRunner.class.isAssignableFrom(clazz))
                {
                    if (runner != null) {
                        throw new InitializationError("Cannot have more than one junit4 runner.  Found "
                                        + runner.getClass().getName()
                                        + " and "
                                        + clazz.getName());
                    }
                    Constructor<?> c = clazz.getConstructor(Class.class);
                    runner = (BlockJUnit4ClassRunner) c.newInstance(testCaseClass);
                } else if (TestController.class.isAssignableFrom(clazz)) {
                    // Controllers need a public no-argument constructor.
                    controllers.add((TestController)clazz.newInstance());
                } else if (Runner.class.isAssignableFrom(clazz)) {
                    // Any other Runner type is rejected here; FSCTestRunner accepts those. Classes
                    // of none of these types are skipped.
                    throw new IllegalArgumentException("FSCBlockTestRunner is not compatible with class: \"" +
                            clazz.getName() + "\" -- Try using FSCTestRunner");
                }
            }

            // With no runner listed, a plain BlockJUnit4ClassRunner runs the tests.
            if (runner == null) {
                runner = new BlockJUnit4ClassRunner(testCaseClass);
            }

        } catch (Throwable th) {
            // Every failure, including the duplicate-runner InitializationError, is wrapped into a
            // new InitializationError.
            throw new InitializationError(th);
        }
    }

    /* (non-Javadoc)
     * @see org.junit.runners.ParentRunner#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        return runner.equals(obj);
    }

    /* (non-Javadoc)
     * @see org.junit.runners.ParentRunner#filter(org.junit.runner.manipulation.Filter)
     */
    @Override
    public void filter(Filter filter) throws NoTestsRemainException
    {
        runner.filter(filter);
    }

    /* (non-Javadoc)
     * @see org.junit.runners.ParentRunner#getDescription()
     */
    @Override
    public Description getDescription()
    {
        return runner.getDescription();
    }

    /* (non-Javadoc)
     * @see org.junit.runners.ParentRunner#hashCode()
     */
    @Override
    public int hashCode()
    {
        return runner.hashCode();
    }

    /**
     * The entry point to runner functionality. Called by the test runners to run
     * tests. Calls the controllers' before methods in priority order (unless running
     * inside a server), runs the actual test methods, then calls the after methods
     * in reverse order.
     */
    @Override
    public void run(final RunNotifier notifier)
    {
    	// Stays empty when running in a server, so no after() is called either.
    	LinkedList<TestController> executedControllers = new LinkedList<TestController>();
        try {
    	// if we are running in a server...
        // do not attempt to start any external resources as the server is already doing so
    	if (!runningInServer) {
	    	// sort the controllers by priority before calling their before methods
	    	Collections.sort(controllers, new Comparator<TestController>() {
	            @Override
	            public int compare(TestController c1, TestController c2) {
	                // Collections.sort is stable, so controllers of equal priority keep their
	                // order from Uses.
	                return c1.getPriority().compareTo(c2.getPriority());
	            }
	        });

	    	// handling proper sequencing of controllers when indicating before
	    	for (TestController controller : controllers) {
	    		// If a before() throws, the tests are not run and only the controllers already
	    		// started get after().
	    		controller.before(runner, notifier);
	    		executedControllers.add(controller);
	    	}
    	}

            // The after() methods run even when the tests throw.
            runner.run(notifier);
        } finally {
            // call the after methods in reverse order
            while (executedControllers.size() > 0) {
            	TestController controller = executedControllers.removeLast();
            	controller.after(runner, notifier);
            }
        }
    }

    /* (non-Javadoc)
     * @see org.junit.runners.ParentRunner#setScheduler(org.junit.runners.model.RunnerScheduler)
     */
    @Override
    public void setScheduler(RunnerScheduler scheduler)
    {
        runner.setScheduler(scheduler);
    }

    /* (non-Javadoc)
     * @see org.junit.runners.ParentRunner#sort(org.junit.runner.manipulation.Sorter)
     */
    @Override
    public void sort(Sorter sorter)
    {
        runner.sort(sorter);
    }

    /* (non-Javadoc)
     * @see org.junit.runners.ParentRunner#testCount()
     */
    @Override
    public int testCount()
    {
        return runner.testCount();
    }

    /* (non-Javadoc)
     * @see org.junit.runners.ParentRunner#toString()
     */
    @Override
    public String toString()
    {
        return runner.toString();
    }
}
