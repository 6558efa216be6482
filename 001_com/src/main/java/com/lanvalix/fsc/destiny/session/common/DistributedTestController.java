package com.lanvalix.fsc.destiny.session.common;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

import com.lanvalix.fsc.jdc.ControllerException;
import com.lanvalix.fsc.jdc.JDCUtils;
import com.lanvalix.fsc.jdc.StoppableSlaveController;
import com.lanvalix.fsc.test.DestinyTestProperties;
import com.lanvalix.fsc.test.distributed.RemoteTestInfo;
import com.lanvalix.fsc.test.distributed.RemoteTestResult;
import com.lanvalix.fsc.test.distributed.SlaveMachineInfo;

/**
 * The slave side of the distributed test suite (SlaveSelector names it by PROPERTY_DISTRIBUTED_TEST_CONTROLLER): it
 * runs on a JDC slave, where the master's classes reach it through the slave's class loader, unpacks the uploaded
 * deployment files and runs one test class (or one test of it) at a time into a RemoteTestResult.
 */
public class DistributedTestController extends StoppableSlaveController
{
    private static final long serialVersionUID = 1L;

    private static final Logger logger = Logger.getLogger(DistributedTestController.class);

    private boolean consortium = false;
    private String testType = null;
    /** The master's class and library path; the slave's class loader asks the master for what it lacks. */
    private String classPath = null;
    private String libraryPath = null;

    public DistributedTestController(boolean consortium, String testType, String classPath, String libraryPath)
    {
        this.consortium = consortium;
        this.testType = testType;
        this.classPath = classPath;
        this.libraryPath = libraryPath;
    }

    public void setup() throws ControllerException
    {
        // The tests read the master's test type
        if (testType != null) System.setProperty("test_type", testType);
    }

    protected void start() throws ControllerException
    {
        logger.info(getName() + " ready for tests of type " + testType);
    }

    protected void stop() throws ControllerException
    {
        logger.info(getName() + " stopped");
    }

    public int getMinMemory()
    {
        return 64;
    }

    public int getMaxMemory()
    {
        return 512;
    }

    public String getName()
    {
        return "DistributedTestController(" + (consortium ? "consortium" : "district") + ")";
    }

    public SlaveMachineInfo getSlavesMachineInfo() throws IOException
    {
        return new SlaveMachineInfo(consortium ? DestinyTestProperties.TestConfiguration.CONSORTIUM
            : DestinyTestProperties.TestConfiguration.DISTRICT, true, InetAddress.getLocalHost().getHostName(),
            System.getProperty("os.name") + " " + System.getProperty("os.version"), "none",
            System.getProperty("os.arch").contains("64"), "UNKNOWN");
    }

    /**
     * Unpacks the uploaded deployment zips into the slave's folder; with a local deploy the machine already has
     * them.
     */
    public void install(String javaFile, String extraFile1, String extraFile2, Boolean useLocalDeploy) throws IOException
    {
        if (useLocalDeploy != null && useLocalDeploy.booleanValue())
        {
            return;
        }
        for (String name : new String[] {javaFile, extraFile1, extraFile2})
        {
            if (name != null && name.toLowerCase().endsWith(".zip"))
            {
                JDCUtils.unzipFile(new File(name), new File(".").getAbsoluteFile());
            }
        }
    }

    /** Runs an uploaded installer and waits for it. */
    public void runInstaller(String installer) throws IOException, InterruptedException
    {
        Process process = new ProcessBuilder(new File(installer).getAbsolutePath()).inheritIO().start();
        int exitCode = process.waitFor();
        if (exitCode != 0)
        {
            throw new IOException("Installer " + installer + " ended with code " + exitCode);
        }
    }

    /**
     * Runs the test class (its suite() if it has one), or only the named test of it, into a RemoteTestResult.
     */
    public RemoteTestResult runTest(String testClass, String testName, RemoteTestInfo testInfo) throws Exception
    {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Class clazz = Class.forName(testClass, true, loader);
        Test test;
        if (testName != null && testName.length() > 0)
        {
            test = TestSuite.createTest(clazz, testName);
        }
        else
        {
            test = suiteOf(clazz);
        }
        RemoteTestResult result = new RemoteTestResult(false, new StringBuffer(), testInfo, consortium);
        logger.info("Running " + testClass + (testName == null ? "" : "." + testName));
        test.run(result);
        return result;
    }

    private static Test suiteOf(Class clazz) throws Exception
    {
        try
        {
            Method suite = clazz.getMethod("suite", new Class[0]);
            return (Test)suite.invoke(null, new Object[0]);
        }
        catch (NoSuchMethodException ex)
        {
            return new TestSuite(clazz);
        }
    }
}
