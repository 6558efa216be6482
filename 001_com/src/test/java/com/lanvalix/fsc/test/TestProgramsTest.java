package com.lanvalix.fsc.test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import junit.framework.TestCase;

import org.apache.log4j.Logger;

import com.lanvalix.fsc.jdc.JDCUtils;

/**
 * Runs the test-suite programs as their users do, each in its own JVM, on a jar with one unit test class (one test
 * passes, one fails): TestAll in text mode, and in the Swing runner with the distributed strategy (the slave of a
 * JDC listener started on this machine runs the tests), DestinyTestRunner and the test lister TestCaseLoader.
 */
public class TestProgramsTest extends TestCase
{
    private File folder;
    private File testJar;
    private final List<Process> processes = new ArrayList<Process>();

    protected void setUp() throws Exception
    {
        folder = Files.createTempDirectory("testall").toFile();
        File source = new File(folder, "src/com/example/SampleUnitTest.java");
        source.getParentFile().mkdirs();
        Files.write(source.toPath(), ("package com.example;\n"
            + "public class SampleUnitTest extends junit.framework.TestCase {\n"
            + "    public static final String TEST_ALL_TEST_TYPE = \"UNIT\";\n"
            + "    public void testAdds() { assertEquals(4, 2 + 2); }\n"
            + "    public void testFails() { assertEquals(\"deliberate\", 5, 2 + 2); }\n"
            + "}\n").getBytes("UTF-8"));
        File classes = new File(folder, "classes");
        classes.mkdirs();
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(),
            "-cp", location(TestCase.class), source.getPath()));
        testJar = new File(folder, "sample.jar");
        jar(classes, testJar);
    }

    protected void tearDown() throws Exception
    {
        for (Process process : processes)
        {
            process.destroy();
            if (!process.waitFor(60, TimeUnit.SECONDS))
            {
                process.destroyForcibly();
            }
        }
        JDCUtils.deleteFolderAndContents(folder);
    }

    public void testTestAllTextModeRunsTheTestsOfTheJars() throws Exception
    {
        String out = run(255, "-Dtest_type=UNIT", "-Dtest_jars=" + testJar, TestAll.class.getName(), "-t");
        // A failing test ends the run with -1
        assertTrue(out, out.contains("Tests run: 2,  Failures: 1"));
        assertTrue(out, out.contains("1) testFails(com.example.SampleUnitTest)"));
    }

    public void testDestinyTestRunnerRunsOneClass() throws Exception
    {
        String out = run(255, DestinyTestRunner.class.getName(), "com.example.SampleUnitTest");
        assertTrue(out, out.contains("Tests run: 2,  Failures: 1"));
    }

    public void testDestinyTestRunnerWritesTheDetailLog() throws Exception
    {
        File detail = new File(folder, "detail.log");
        run(255, "-Dtestall.detail.logfile=" + detail, DestinyTestRunner.class.getName(), "com.example.SampleUnitTest");
        assertTrue(read(detail), read(detail).contains("Tests run: 2,  Failures: 1"));
    }

    public void testTestCaseLoaderListsTheTestsOfOneType() throws Exception
    {
        File unit = new File(folder, "unit.txt");
        run(0, "-Dtest_type=UNIT", "-Dtest_jars=" + testJar, TestCaseLoader.class.getName(), unit.getPath());
        assertTrue(new String(Files.readAllBytes(unit.toPath()), "UTF-8").contains("#com.example.SampleUnitTest"));
        File acceptance = new File(folder, "acceptance.txt");
        run(0, "-Dtest_type=ACCEPTANCE", "-Dtest_jars=" + testJar, TestCaseLoader.class.getName(), acceptance.getPath());
        assertFalse(new String(Files.readAllBytes(acceptance.toPath()), "UTF-8").contains("SampleUnitTest"));
    }

    public void testTestAllGuiModeRunsTheDistributedSuiteOnAJdcSlave() throws Exception
    {
        File jdc = new File(folder, "jdc");
        new File(jdc, "lib").mkdirs();
        new File(jdc, "java/bin").mkdirs();
        String jdcClasses = location(JDCUtils.class);
        if (new File(jdcClasses).isDirectory())
        {
            jar(new File(jdcClasses), new File(jdc, "jdc.jar"));
        }
        else
        {
            JDCUtils.copyFile(jdcClasses, jdc + "/jdc.jar");
        }
        JDCUtils.copyFile(location(Logger.class), jdc + "/lib/log4j.jar");
        Files.createSymbolicLink(new File(jdc, "java/bin/JDC_Slave_Java.exe").toPath(),
            new File(System.getProperty("java.home"), "bin/java").toPath());
        Files.write(new File(jdc, "log4j.xml").toPath(), ("<?xml version=\"1.0\"?><!DOCTYPE log4j:configuration SYSTEM \"log4j.dtd\">"
            + "<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\">"
            + "<appender name=\"c\" class=\"org.apache.log4j.ConsoleAppender\"><layout class=\"org.apache.log4j.SimpleLayout\"/></appender>"
            + "<root><priority value=\"info\"/><appender-ref ref=\"c\"/></root></log4j:configuration>").getBytes("UTF-8"));
        // The distributed suite with a local deploy uses the listener at localhost:1074
        Files.write(new File(jdc, "listener.properties").toPath(), "MAX_INSTANCES=1\nLISTENER_PORT=1074\n".getBytes("UTF-8"));
        // Another build on this machine may run its listener on 1074: wait until the port is free
        for (int i = 0; i < 600 && !udpPortFree(1074); i++)
        {
            Thread.sleep(1000);
        }
        File listenerLog = new File(folder, "listener.log");
        start(jdc, listenerLog, "com.lanvalix.fsc.jdc.ListenerBootStrap");
        assertTrue(waitFor(listenerLog, "Listener bound to port"));

        // The Swing runner runs the suite at once and logs it to junit.log; the window stays open
        start(folder, new File(folder, "gui.log"), "-Dtest_type=UNIT", "-Dtest_jars=" + testJar, "-DTEST_STRATEGY=distributed",
            "-DTEST_DIST_MODE=DISTRICT", "-DUSE_LOCAL_DEPLOY=TRUE", "-DPOLL_NEW_LISTENERS_DELAY_MILLIS=1000",
            TestAll.class.getName(), "-g");
        File junitLog = new File(folder, "junit.log");
        boolean finished = waitFor(junitLog, "Errors:");
        assertTrue(read(new File(folder, "gui.log")) + read(listenerLog), finished);
        String text = read(junitLog);
        assertTrue(text, text.contains("FAILURE: testFails(com.example.SampleUnitTest)"));
        assertTrue(text, text.contains("District Slave: localhost:1074/"));
        assertTrue(text, text.contains("Failures: 1"));
    }

    private static boolean udpPortFree(int port)
    {
        try
        {
            new java.net.DatagramSocket(port).close();
            return true;
        }
        catch (java.net.SocketException ex)
        {
            return false;
        }
    }

    private boolean waitFor(File file, String text) throws Exception
    {
        for (int i = 0; i < 1800; i++)
        {
            if (read(file).contains(text))
            {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    private static String read(File file) throws Exception
    {
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
    }

    private Process start(File directory, File output, String... args) throws Exception
    {
        List<String> command = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path") + File.pathSeparator + testJar));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).directory(directory).redirectErrorStream(true).redirectOutput(output).start();
        processes.add(process);
        return process;
    }

    /** Runs a program to its end, checks its exit code and returns its output. */
    private String run(int exitCode, String... args) throws Exception
    {
        File output = File.createTempFile("out", ".log", folder);
        Process process = start(folder, output, args);
        assertTrue(process.waitFor(300, TimeUnit.SECONDS));
        assertEquals(read(output), exitCode, process.exitValue());
        return read(output);
    }

    private static String location(Class clazz) throws Exception
    {
        return new File(clazz.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }

    private static void jar(File folder, File jar) throws Exception
    {
        JarOutputStream jos = new JarOutputStream(new FileOutputStream(jar));
        add(folder, "", jos);
        jos.close();
    }

    private static void add(File folder, String prefix, JarOutputStream jos) throws Exception
    {
        for (File file : folder.listFiles())
        {
            if (file.isDirectory())
            {
                add(file, prefix + file.getName() + "/", jos);
            }
            else
            {
                jos.putNextEntry(new ZipEntry(prefix + file.getName()));
                jos.write(Files.readAllBytes(file.toPath()));
                jos.closeEntry();
            }
        }
    }
}
