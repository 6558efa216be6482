package com.lanvalix.fsc.junit.helpers;

import org.junit.runner.Runner;
import org.junit.runner.notification.RunNotifier;

/**
 * Hooks that run around a suite runner. before is for setup and after is for cleanup.
 */
public interface TestController
{
    /**
     * Declared from High to Low, so ordinal() and compareTo() rank High first.
     */
    public enum Priority
    {
        High, Normal, Low;
    }

    /**
     * Runs the setup code.
     * 
     * @param suite
     *            The runner that is being run.
     * @param description
     *            The notifier for the run.
     */
    void before(final Runner suite, final RunNotifier description);

    /**
     * Runs the cleanup code.
     * 
     * @param suite
     *            The runner that is being run.
     * @param description
     *            The notifier for the run.
     */
    void after(final Runner suite, final RunNotifier description);

    /**
     * A non-null priority to give priority between different controllers for
     * nested suites.
     * 
     * @return Priority
     */
    Priority getPriority();

}
