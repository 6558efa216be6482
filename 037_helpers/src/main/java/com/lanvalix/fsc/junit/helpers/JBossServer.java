/*
 * Starts, stops and probes a local JBoss standalone server for tests. The start command names the
 * standalone script in the given bin folder. Shutdown runs the jboss-cli script with a shutdown
 * command, then writes bytes to the running server process's input. Readiness is an HTTP GET
 * against the configured host and port. Settings come from system properties with built-in
 * defaults, and JBOSS_HOME can also come from the environment. isServerListening and
 * waitForContextToBecomeAvailable both rely on isURLAvailable, which treats any GET that finishes
 * without an IOException as available.
 */
package com.lanvalix.fsc.junit.helpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Implementation of an AS manager for handling startup/shutdown and
 * availability.
 * 
 */
public class JBossServer extends BaseProcessRunner
{
    /**
     * Property to give us the JBoss Home directory.
     */
    public static final String PROPERTY_JBOSS_HOME = "JBOSS_HOME";

    /**
     * Property to throw away server console output.
     */
    public static final String PROPERTY_THROW_AWAY_SERVER_CONSOLE_OUTPUT = "JB_THROW_AWAY_SERVER_CONSOLE_OUTPUT";
    /**
     * Kept as a string because it is the default passed to System.getProperty before the value is
     * parsed as a boolean.
     */
    public static final String DEFAULT_THROW_AWAY_SERVER_CONSOLE_OUTPUT = Boolean.FALSE.toString();

    /**
     * Property to give us how long to wait for the server to shutdown.
     */
    public static final String PROPERTY_SERVER_SHUTDOWN_WAIT_MILLIS = "JB_SERVER_SHUTDOWN_WAIT_MILLIS";
    /**
     * 60000 ms is one minute, and it is used when the property is missing or not a valid long.
     */
    public static final Long DEFAULT_SERVER_SHUTDOWN_WAIT_MILLIS = new Long(
            60000);

    /**
     * Property to give us how long to wait for the server to start up.
     */
    public static final String PROPERTY_SERVER_STARTUP_WAIT_MILLIS = "JB_SERVER_STARTUP_WAIT_MILLIS";
    public static final Long DEFAULT_SERVER_STARTUP_WAIT_MILLIS = new Long(
            60000);

    public static final String PROPERTY_JBOSS_PORT = "JBOSS_PORT";
    public static final int DEFAULT_JBOSS_PORT = 8080;

    public static final String PROPERTY_JBOSS_HOST = "JBOSS_HOST";
    public static final String DEFAULT_JBOSS_HOST = "127.0.0.1";

    @Override
    public String buildLaunchCommand(File binFolder) throws IOException
    {
        StringBuilder command = new StringBuilder();

        String fileName = "";
        String nullPipe = "";
        if (isWindowsOS())
        {
            fileName = "standalone.bat";

            if (isThrowAwayConsole())
            {
                // Appended as plain text to the command, for example "standalone.bat > NUL" when
                // the property is "true".
                nullPipe = " > NUL";
            }
        } else
        {
            fileName = "standalone.sh";

            if (isThrowAwayConsole())
            {
                nullPipe = " > /dev/null";
            }
        }

        // The canonical path resolves relative segments of binFolder and can throw IOException.
        command.append(new File(binFolder, fileName).getCanonicalPath());
        command.append(nullPipe);

        return command.toString();
    }

    @Override
    public void shutdown() throws IOException
    {

        // ./bin/jboss-cli.sh --connect command=:shutdown
        String fileName = isWindowsOS() ? "jboss-cli.bat" : "jboss-cli.sh";
        File f = new File(workingFolder, fileName);

        // exec returns without waiting for the CLI to finish, and the returned Process is not
        // kept.
        Runtime.getRuntime().exec(
                new String[] { f.getCanonicalPath(), "--connect",
                        "command=:shutdown" }, null,
                workingFolder);

        // Send a keypress to the running server process
        if (this.process != null)
        {
            // The flush pushes the bytes to the server's standard input at once; this step is
            // skipped when no process is held.
            OutputStream os = this.process.getOutputStream();
            os.write("This is a keypress".getBytes("UTF-8"));
            os.flush();
        }
    }

    @Override
    public boolean isServerListening()
    {
        boolean success = false;
        try
        {
            URL url = new URL("http", getJBossHost(), getJBossPort(), "");
            return isURLAvailable(url);
        } catch (IOException ex)
        {
            // Only URL construction can throw here, since isURLAvailable catches its own errors;
            // the method then falls through to false.
            ex.printStackTrace();
        }

        return success;
    }

    private String getJBossHome()
    {
        String jbossHome = System.getProperty(PROPERTY_JBOSS_HOME);

        // A value ending in "unspecified" counts as unset, so the environment variable is tried
        // instead.
        if (jbossHome != null && jbossHome.endsWith("unspecified"))
        {
            jbossHome = null;
        }

        if (jbossHome == null)
        {
            jbossHome = System.getenv().get(PROPERTY_JBOSS_HOME);
        }

        if (jbossHome == null)
        {
            throw new RuntimeException("Property or environment variable \""
                    + PROPERTY_JBOSS_HOME + "\" must be set");
        }

        File binDir = new File(jbossHome, "bin");
        File standaloneDir = new File(jbossHome, "standalone");
        // Both subfolders must exist before the path is accepted; otherwise the RuntimeException
        // stops startup early.
        if (!binDir.exists() || !standaloneDir.exists())
        {
            throw new RuntimeException("jbossHome directory \"" + jbossHome
                    + "\" appears to be incorrect.  Missing bin or standalone folder.");
        }

        System.out.println("JBoss Home found at " + jbossHome);

        return jbossHome;
    }

    @Override
    public boolean isThrowAwayConsole()
    {
        return Boolean.parseBoolean(System.getProperty(
                PROPERTY_THROW_AWAY_SERVER_CONSOLE_OUTPUT,
                DEFAULT_THROW_AWAY_SERVER_CONSOLE_OUTPUT));
    }

    @Override
    public File getWorkingFolder()
    {
        // Each call resolves JBOSS_HOME again, validates it and prints it.
        return new File(getJBossHome(), "bin");
    }

    @Override
    public String getProcessName()
    {
        return "JBoss";
    }

    @Override
    public long getStartupWaitMillis()
    {
        // Long.getLong uses the default when the property is absent or cannot be parsed.
        return Long.getLong(PROPERTY_SERVER_STARTUP_WAIT_MILLIS,
                DEFAULT_SERVER_STARTUP_WAIT_MILLIS);
    }

    @Override
    public long getShutdownWaitMillis()
    {
        return Long.getLong(PROPERTY_SERVER_SHUTDOWN_WAIT_MILLIS,
                DEFAULT_SERVER_SHUTDOWN_WAIT_MILLIS);
    }

    /**
     * Polls the given context until it answers or the wait time is over.
     * 
     * @param context
     *            The web application context
     * @param waitInMillis
     *            The wait time in milliseconds
     * @return boolean
     * @throws MalformedURLException
     */
    public static boolean waitForContextToBecomeAvailable(String context,
            long waitInMillis) throws MalformedURLException
    {
        URL url = new URL("http", getJBossHost(), getJBossPort(), context);
        long start = System.currentTimeMillis();
        boolean success = false;
        // With waitInMillis 60000, a failed request is retried about every five seconds. The last
        // request can start just before the deadline, so the total time may exceed the wait.
        while (!success
                && ((System.currentTimeMillis() - start) < waitInMillis))
        {
            success = isURLAvailable(url);

            if (!success)
            {
                try
                {
                    Thread.sleep(5000);
                } catch (InterruptedException ex)
                {
                }
            }
        }

        return success;
    }

    private static boolean isURLAvailable(URL url)
    {
        // The result stays true unless doGet throws.
        boolean success = true;
        try
        {
            doGet(url);
        } catch (IOException ex)
        {
            success = false;
        }

        return success;
    }

    private static byte[] doGet(URL url) throws IOException
    {
        byte[] response = null;
        int code = -1;
        HttpURLConnection conn = null;
        try
        {
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            code = conn.getResponseCode();
            // HttpURLConnection throws IOException here for status codes of 400 and above, so
            // error responses count as unavailable.
            InputStream is = conn.getInputStream();
            // 204 means no content to read
            if (is != null && code != HttpURLConnection.HTTP_NO_CONTENT)
            {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                pipeStreams(conn.getInputStream(), bos);
                response = bos.toByteArray();
            }
        } finally
        {
            if (conn != null)
            {
                // Runs on success and on failure, so no connection is left open.
                conn.disconnect();
            }
        }

        return response;
    }

    public static String getJBossHost()
    {
        return System.getProperty(PROPERTY_JBOSS_HOST, DEFAULT_JBOSS_HOST);
    }

    public static int getJBossPort()
    {
        // Integer.getInteger uses 8080 when the property is absent or not a valid integer.
        return Integer.getInteger(PROPERTY_JBOSS_PORT, DEFAULT_JBOSS_PORT)
                .intValue();
    }

    @Override
    public TestController.Priority getPriority()
    {
        return TestController.Priority.Normal;
    }
}
