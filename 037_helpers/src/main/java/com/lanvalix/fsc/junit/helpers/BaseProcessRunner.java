package com.lanvalix.fsc.junit.helpers;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.runner.Runner;
import org.junit.runner.notification.RunNotifier;

/**
 * Generically handles launching and controlling a launched process.  This base class
 * supports lauching the process, stopping it, and ensure it's shutdown on JVM termination.
 * @see ConsoleRedirector
 */
public abstract class BaseProcessRunner implements TestController {

    protected Process process = null;
    protected ConsoleRedirector consoleRedirector = null;
    protected File workingFolder = null;

    /**
     * Launches the process.  Blocks until the process is up or a timeout is reached.
     * @see com.lanvalix.fsc.junit.helpers.TestController#before(org.junit.runner.Runner, org.junit.runner.notification.RunNotifier)
     */
    @Override
    public void before(Runner runner, RunNotifier notifier) {
        // The hook is registered before startup, so a process launched here is still stopped at
        // JVM exit if startup throws partway. Each call to before() adds another hook for this
        // instance.
        Runtime.getRuntime().addShutdownHook(new ShutdownHook(this));
        startup();
    }

    /**
     * The process is left running; it is stopped by the JVM shutdown hook.
     */
    @Override
    public void after(Runner runner, RunNotifier notifier) {
        // do nothing
    }

    /**
     * Does the work of starting the process.
     */
    private void startup() {
        String processName = getProcessName();
        try {
            // A server that already answers is reused and left alone; only when nothing answers is
            // a process launched.
            if (!isServerListening()) {
                workingFolder = getWorkingFolder();
                System.out.println(processName + " not found to be running however the test requires one.  Will attempt to start one now.");

                String command = buildLaunchCommand(workingFolder);

                // A process launched earlier by this instance that is alive but not answering is
                // stopped first, so it does not sit beside the new one.
                if (isServerRunning()) {
                    doShutdown();
                }

                System.out.println("Starting " + processName + ": " + command);

                // A null environment means the child inherits this JVM's environment; the command
                // string is split on whitespace into its arguments.
                process = Runtime.getRuntime().exec(
                        command,
                        null,
                        workingFolder);

                // When output is to be thrown away, no redirector thread is started and
                // consoleRedirector stays null.
                if (!isThrowAwayConsole()) {
                    consoleRedirector = new ConsoleRedirector(process);
                    consoleRedirector.start();
                } else {
                    discardStream(process.getInputStream());
                    discardStream(process.getErrorStream());
                }

                long waitDuration = getStartupWaitMillis();
                // A timeout returns without an error, so startup can finish with the server still
                // not listening.
                waitForServer(true, waitDuration);
            } else {
                System.out.println(processName + " already running");
            }
        } catch (Exception ex) {
            // Every failure is wrapped here, including the RuntimeException from waitForServer
            // when the process dies, so before() fails.
            throw new RuntimeException("Failed to start " + processName, ex);
        }
    }

    /**
     * Does the work of shutting down the process
     */
    private void doShutdown() {
        try {
            // isServerRunning only sees the process launched by this instance, so a server found
            // already running is never stopped here.
            if (isServerRunning()) {
                shutdown();

                long waitDuration = getShutdownWaitMillis();

                waitForServer(false, waitDuration);
                // process is cleared only if it exited within the wait; otherwise the finally
                // block destroys it.
                if (!isServerRunning()) {
                    System.out.println(getProcessName() + " server was stopped");
                    process = null;
                }
            }
        } catch (Exception ex) {
            throw new RuntimeException("Failed to shutdown "+ getProcessName(), ex);
        } finally {
            // Runs after an exception too, so a process still set is destroyed even when
            // shutdown() or the wait failed.
            if (process != null) {
                process.destroy();
                process = null;
                System.out.println(getProcessName() + " was terminated abnormally");
            }
            // stop() joins the redirector thread for up to 30 seconds.
            if (consoleRedirector != null) {
                consoleRedirector.stop();
            }
        }
    }

    /**
     * Wait the given duration (in milliseconds) until the process is either up or down (depending on the start parameter)
     * @param start If true, wait for server to be started, otherwise we wait for the server to be stopped.
     * @param duration The amount of time to wait before abandoning the wait and returning.  There is no indicator if the
     * start or stop was successful.  Only an exception is thrown if we're waiting for the process to start and it has become
     * unexpectedly stopped.
     *
     * @throws RuntimeException with details if the process terminates unexpectedly during a wait for
     * startup.
     */
    private void waitForServer(boolean start, long duration) {
        // Polls every 500 ms, e.g. a 60000 ms wait makes at most about 120 checks; a duration of 0
        // or less skips the loop.
        long start_t = System.currentTimeMillis();
        boolean success = false;
        while (!success && (System.currentTimeMillis() - start_t) < duration) {
            try {
                // An interrupt only ends the current sleep early; polling continues until success
                // or timeout.
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                // ignore interrupts
            }
            if (start) {
                // A process that dies during startup is reported at once rather than after the
                // full wait.
                if (!isServerRunning()) {
                    throw new RuntimeException(getProcessName() + " terminated unexpectedly during startup");
                }
                success = isServerListening();
            } else {
                success = !isServerRunning();
            }
        }
    }

    /**
     * Determines if our process is running.  If the process has terminated
     * this method will return false, if we don't have a process, it will also return
     * false.
     * @return true if the process is running.
     */
    private boolean  isServerRunning() {
        // Only the process launched by this instance counts; a server started elsewhere gives
        // false.
        boolean running = (process != null);
        if (running) { // null process means definitely not running
            try {
                process.exitValue(); // will throw if process is running
                running = false; // if this point reached then process is definitely not running
            } catch (IllegalThreadStateException e) {
                running = true;
            }
        }

        return running;
    }

    // UTILITY METHODS

    public static String readAsString(InputStream is, String encoding) throws IOException {
        // Reads to end of stream and closes is in all cases. An unknown encoding name throws
        // UnsupportedEncodingException.
        String result = null;
        byte[] buffer = new byte[4096];
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            for (int count = is.read(buffer); count != - 1; count = is.read(buffer)) {
                bos.write(buffer, 0, count);
            }
            result = new String(bos.toByteArray(), encoding);
        } finally {
            closeNoThrow(is);
            closeNoThrow(bos);
        }
        return result;
    }

    /**
     * Copies until read returns 0 or -1, and closes os even when is is null; is itself is not
     * closed here.
     */
    public static void pipeStreams(InputStream is, OutputStream os) throws IOException {
        try {
            if (is != null) {
                byte[] buffer = new byte[4096];
                for (int chunk = is.read(buffer); chunk > 0; chunk = is.read(buffer)) {
                    os.write(buffer, 0, chunk);
                }
            }
        } finally {
            closeNoThrow(os);
        }
    }

    private static void discardStream(final InputStream is) {
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    byte[] buffer = new byte[4096];
                    while (is.read(buffer) != -1) {
                        // output is not kept
                    }
                } catch (IOException ex) {
                    // NO-OP
                } finally {
                    closeNoThrow(is);
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    public static void closeNoThrow(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ex) {
                // NO-OP
            }
        }
    }

    /**
     * Case-insensitive substring test on os.name, e.g. "Windows 10" gives true.
     */
    public boolean isWindowsOS() {
        String os = System.getProperty("os.name", "").toLowerCase();
        return os.indexOf("win") >= 0;
    }

    /**
     * Determines if the redirects console output should be ignored (not shown at all).
     * @return true to ignore output by reroute to nothing.
     */
    public abstract boolean isThrowAwayConsole();

    /**
     * @return The amount of time given in milliseconds to wait for shutdown to finish.
     */
    public abstract long getShutdownWaitMillis();

    /**
     * @return The amount of time given in milliseconds to wait for startup to finish.
     */
    public abstract long getStartupWaitMillis();

    /**
     * @return The name of the process for use when reporting messages.
     */
    public abstract String getProcessName();

    /**
     * This method attempts to connect to the given process and reports whether or not this process is running.
     * @return true if the process was found to be running, false otherwise
     */
    public abstract boolean isServerListening();

    /**
     * Gracefully shutdown the connect to the running process.
     * @throws IOException
     */
    public abstract void shutdown() throws IOException;

    /**
     * Generates the command string used to start the process.
     * @param workingFolder The folder in which to place this process at startup.  This may also be important
     * in locating resources used by the parameters.
     * @return The string used to launch the process.
     * @throws IOException
     */
    public abstract String buildLaunchCommand(File workingFolder) throws IOException;

    /**
     * Gets the folder this process will need to execute in.
     * @return The folder we need to be in order to execute the process.
     */
    public abstract File getWorkingFolder();

    /**
     * Bound to JVM termination to ensure the launched process is also terminated.
     */
    private final static class ShutdownHook extends Thread {
        private BaseProcessRunner server = null;

        public ShutdownHook(BaseProcessRunner server) {
            this.server = server;
        }

        /**
        * @see java.lang.Thread#run()
        */
        @Override
        public void run() {
            // Runs on a JVM shutdown thread; an exception from doShutdown only ends this hook.
            server.doShutdown();
        }
    }
}
