package com.lanvalix.fsc.junit.helpers;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;

/**
 * Responible for running JUnit tests that requre additional files or processes
 * outside of junit test cases.<br>
 *
 * Additional resources can be specified by providing the classes names via the
 * Uses annotation.<br>
 * <br>
 *
 * A resource to be loaded must be a Runner (other than a BlockJUnit4ClassRunner)
 * or implement TestController.
 */
public class FSCTestRunner extends Runner {

    /**
     * Any Runner except a BlockJUnit4ClassRunner subclass can be the delegate.
     */
    private Runner runner = null;
    private List<TestController> controllers = null;

    /**
     * Creates a test runner to run the supplied test class.  This runner should be used when controller and/or runner
     * dependencies are desired outside of JUnit.
     *
     * @param testCaseClass
     *            the class to run
     * @throws InitializationError
     */
    public FSCTestRunner(Class<?> testCaseClass) throws InitializationError {
        controllers = new ArrayList<TestController>();

        try {
            Class<?>[] classes = new Class[0];
            Uses uses = testCaseClass.getAnnotation(Uses.class);
            if (uses != null) {
                classes = uses.value();
            }

            for (Class<?> clazz : classes) {
                if (BlockJUnit4ClassRunner.class.isAssignableFrom(clazz))
                {
                    // Block runners must go through FSCBlockTestRunner instead.
                    throw new IllegalArgumentException("FSCTestRunner is not compatible with class: \"" +
                            clazz.getName() + "\" -- Try using FSCBlockTestRunner");
                } else if (Runner.class.isAssignableFrom(clazz)) {
                    if (runner != null) {
                        throw new InitializationError("Cannot have more than one junit4 runner.  Found "
                                        + runner.getClass().getName()
                                        + " and "
                                        + clazz.getName());
                    }
                    // A listed Runner needs a public constructor taking the test class.
                    Constructor<?> c = clazz.getConstructor(Class.class);
                    runner = (Runner) c.newInstance(testCaseClass);
                } else if (TestController.class.isAssignableFrom(clazz)) {
                    // Controllers need a public no-argument constructor; classes of other types
                    // are skipped.
                    controllers.add((TestController)clazz.newInstance());
                }
            }

            if (runner == null) {
                runner = new BlockJUnit4ClassRunner(testCaseClass);
            }

        } catch (Throwable t) {
            // Unwraps the exception a runner constructor threw, so its own InitializationError is
            // rethrown as is rather than wrapped again.
            if (t instanceof InvocationTargetException) {
                t = t.getCause();
            }

            if (t instanceof InitializationError) {
                throw (InitializationError)t;
            } else {
                throw new InitializationError(t);
            }
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        // equals, hashCode and toString all delegate to the wrapped runner.
        return runner.equals(obj);
    }

    /* (non-Javadoc)
     * @see org.junit.runner.Runner#getDescription()
     */
    @Override
    public Description getDescription()
    {
        return runner.getDescription();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        return runner.hashCode();
    }

    /**
     * The entry point to runner functionality. Called by the test runners to run
     * tests. Calls the controllers' before methods in priority order, runs the
     * actual test methods, then calls the after methods in reverse order.
     */
    @Override
    public void run(final RunNotifier notifier)
    {
        // sort the controllers by priority before calling their before methods
        Collections.sort(controllers, new Comparator<TestController>(){
            @Override
            public int compare(TestController c1, TestController c2) {
                return c1.getPriority().compareTo(c2.getPriority());
            }});

        int started = 0;
        try {
            // handling proper sequencing of controllers when indicating before
            for (TestController controller : controllers) {
                // No in-server check here, unlike FSCBlockTestRunner. If a before() throws, the tests
                // are not run and only the controllers already started get after().
                controller.before(runner, notifier);
                started++;
            }

            runner.run(notifier);
        } finally {
            // call the after methods in reverse order
            ListIterator<TestController> iter = controllers.listIterator(started);
            // Walks back from the end, so the last controller started is the first stopped.
            while (iter.hasPrevious()) {
                iter.previous().after(runner, notifier);
            }
        }
    }

    /* (non-Javadoc)
     * @see org.junit.runner.Runner#testCount()
     */
    @Override
    public int testCount()
    {
        return runner.testCount();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return runner.toString();
    }
}
