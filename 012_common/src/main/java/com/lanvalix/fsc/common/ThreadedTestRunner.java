package com.lanvalix.fsc.common;

/**
 * Runs a test method in many threads at once, under the name the common tests use; all members
 * are those of com.lanvalix.fsc.commons.util.ThreadedTestRunner.
 */
public class ThreadedTestRunner extends com.lanvalix.fsc.commons.util.ThreadedTestRunner
{
    protected ThreadedTestRunner(RunState runState, ThreadGroup group, String name, Object testObject, String methodName,
            Object[] args, int sleepMinMillis, int sleepMaxMillis) throws Exception {
        super(runState, group, name, testObject, methodName, args, sleepMinMillis, sleepMaxMillis);
    }
}
