package com.lanvalix.fsc.jdc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import junit.framework.TestCase;

import org.apache.log4j.Logger;
import org.tanukisoftware.wrapper.WrapperManager;

/**
 * Starts the JDC listener (ListenerBootStrap) as its own process in a working folder laid out as the listener
 * expects it (jdc.jar, lib/log4j.jar, log4j.xml, listener.properties, java/bin/JDC_Slave_Java.exe), then has a
 * SlaveManager start a slave (SlaveBootStrap) through it and drive the slave's controller.
 */
public class ListenerSlaveTest extends TestCase
{
    private File workingFolder;
    private Process listener;
    private final StringBuffer listenerOutput = new StringBuffer();

    protected void setUp() throws Exception
    {
        workingFolder = Files.createTempDirectory("jdc").toFile();
        new File(workingFolder, "lib").mkdirs();
        new File(workingFolder, "java/bin").mkdirs();
        jarFolder(new File(location(JDCUtils.class)), new File(workingFolder, "jdc.jar"));
        JDCUtils.copyFile(location(Logger.class), workingFolder + "/lib/log4j.jar");
        Files.createSymbolicLink(new File(workingFolder, "java/bin/JDC_Slave_Java.exe").toPath(),
            new File(System.getProperty("java.home"), "bin/java").toPath());
        write("log4j.xml", "<?xml version=\"1.0\"?><!DOCTYPE log4j:configuration SYSTEM \"log4j.dtd\">"
            + "<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\">"
            + "<appender name=\"c\" class=\"org.apache.log4j.ConsoleAppender\"><layout class=\"org.apache.log4j.SimpleLayout\"/></appender>"
            + "<root><priority value=\"info\"/><appender-ref ref=\"c\"/></root></log4j:configuration>");
        int port = JDCUtils.findNextAvailableUDPPort(21074 + (int) (Math.random() * 2000));
        write("listener.properties", "MAX_INSTANCES=1\nLISTENER_PORT=" + port + "\n");
    }

    protected void tearDown() throws Exception
    {
        if (listener != null)
        {
            listener.destroy();
            if (!listener.waitFor(60, java.util.concurrent.TimeUnit.SECONDS))
            {
                listener.destroyForcibly();
            }
        }
        JDCUtils.deleteFolderAndContents(workingFolder);
    }

    public void testSlaveRunsControllerOfTheMaster() throws Exception
    {
        startListener();
        int listenerPort = Integer.parseInt(System.getProperty("LISTENER_PORT"));

        SlaveManager manager = new SlaveManager();
        manager.start();
        try
        {
            Slave slave = manager.createSlave("127.0.0.1", listenerPort, new TestController("first"), 60000);
            slave.invoke("setProperty", new Class[] {String.class, String.class}, new Object[] {"key", "value"});
            assertEquals("value", slave.invoke("getProperty", new Class[] {String.class}, new Object[] {"key"}));
            assertEquals("first", slave.invoke("getName", new Class[0], new Object[0]));

            // Files go to the slave's folder and come back (download takes the local path first), a folder zipped
            File local = new File(workingFolder, "upload.txt");
            write("upload.txt", "payload");
            slave.uploadFile(local, "upload.txt", 30000);
            File back = new File(workingFolder, "back.txt");
            slave.download(back.getPath(), "upload.txt", 30000);
            assertEquals("payload", new String(Files.readAllBytes(back.toPath()), "UTF-8"));
            File folderBack = new File(workingFolder, "folderBack");
            slave.download(folderBack.getPath(), ".", 30000);
            assertEquals("payload", new String(Files.readAllBytes(new File(folderBack, "upload.txt").toPath()), "UTF-8"));
            // A multicast upload reaches the slave whole
            File big = JDCTestUtils.createRandomFile(new File(workingFolder, "multi.bin"), 100000);
            MulticastFileUpload upload = new MulticastFileUpload(big);
            slave.prepareMulticastUpload(upload, "multi.bin", big.length());
            upload.transfer();
            assertTrue(slave.completeMulticastUpload());
            File bigBack = new File(workingFolder, "multiBack.bin");
            slave.download(bigBack.getPath(), "multi.bin", 30000);
            JDCTestUtils.assertFilesEqual(big, bigBack);

            try
            {
                slave.download(back.getPath(), "missing.txt", 30000);
                fail("a missing file was downloaded");
            }
            catch (java.io.FileNotFoundException ex)
            {
                // expected
            }

            // The listener allows one slave at a time
            try
            {
                manager.createSlave("127.0.0.1", listenerPort, new TestController("second"), 60000);
                fail("a second slave was created");
            }
            catch (SlaveFailedException ex)
            {
                assertTrue(ex.getMessage(), ex.getMessage().contains("Max slaves"));
            }

            slave.shutdown(60000);
            assertFalse(slave.isRunning());
        }
        finally
        {
            manager.stop();
        }
    }

    /** A controller whose setup fails on the slave, before the slave reports ready. */
    public static class FailingSetupController extends TestController
    {
        private static final long serialVersionUID = 1L;

        public FailingSetupController()
        {
            super("failing");
        }

        public void setup() throws ControllerException
        {
            throw new ControllerException("setup fails");
        }
    }

    public void testSlaveWhoseSetupFailsStopsItsKeepAlive() throws Exception
    {
        startListener();
        SlaveManager manager = new SlaveManager();
        manager.start();
        try
        {
            manager.createSlave("127.0.0.1", Integer.parseInt(System.getProperty("LISTENER_PORT")), new FailingSetupController(), 60000);
            fail("a slave whose setup fails was created");
        }
        catch (SlaveFailedException ex)
        {
            // expected
        }
        finally
        {
            manager.stop();
        }
        for (Thread thread : Thread.getAllStackTraces().keySet())
        {
            if ("Keep-Alive Timer".equals(thread.getName()))
            {
                thread.join(5000);
                assertFalse("the keep-alive timer of the exited slave still runs", thread.isAlive());
            }
        }
    }

    private void startListener() throws Exception
    {
        System.setProperty("LISTENER_PORT", new java.util.Properties() {{
            load(new java.io.FileInputStream(new File(workingFolder, "listener.properties")));
        }}.getProperty("LISTENER_PORT"));
        String classpath = location(JDCUtils.class) + File.pathSeparator + location(Logger.class) + File.pathSeparator
            + location(WrapperManager.class);
        ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", classpath, "com.lanvalix.fsc.jdc.ListenerBootStrap");
        builder.directory(workingFolder).redirectErrorStream(true);
        listener = builder.start();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(listener.getInputStream()));
        Thread consumer = new Thread() {
            public void run() {
                try {
                    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                        System.out.println("listener> " + line);
                        listenerOutput.append(line).append('\n');
                    }
                } catch (IOException ex) {
                    // The listener has gone
                }
            }
        };
        consumer.setDaemon(true);
        consumer.start();
        for (int i = 0; i < 300 && listenerOutput.indexOf("Listener bound to port") < 0; i++)
        {
            Thread.sleep(100);
        }
        assertTrue(listenerOutput.toString(), listenerOutput.indexOf("Listener bound to port") >= 0);
    }

    private static String location(Class clazz) throws Exception
    {
        return new File(clazz.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }

    private void write(String name, String text) throws IOException
    {
        FileWriter writer = new FileWriter(new File(workingFolder, name));
        writer.write(text);
        writer.close();
    }

    private static void jarFolder(File folder, File jar) throws IOException
    {
        JarOutputStream jos = new JarOutputStream(new FileOutputStream(jar));
        addEntries(folder, "", jos);
        jos.close();
    }

    private static void addEntries(File folder, String prefix, JarOutputStream jos) throws IOException
    {
        for (File file : folder.listFiles())
        {
            if (file.isDirectory())
            {
                addEntries(file, prefix + file.getName() + "/", jos);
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
