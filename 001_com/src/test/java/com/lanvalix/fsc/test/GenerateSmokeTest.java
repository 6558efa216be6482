package com.lanvalix.fsc.test;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.swing.SwingUtilities;

import junit.framework.TestCase;

/**
 * Opens the smoke-suite builder on a test jar, picks all acceptance tests and runs the smoke: the chosen tests are
 * written to customSmoke.properties in the project's app/src folder.
 */
public class GenerateSmokeTest extends TestCase
{
    public void testWritesChosenAcceptanceTests() throws Exception
    {
        File projects = Files.createTempDirectory("smoke").toFile();
        File sourceDir = new File(projects, "app/src");
        sourceDir.mkdirs();
        File jar = new File(projects, "tests.jar");
        JarOutputStream jos = new JarOutputStream(new FileOutputStream(jar));
        for (String entry : new String[] {"com/example/acceptance/circ/CheckoutTest.class", "com/example/util/ParserTest.class"})
        {
            jos.putNextEntry(new ZipEntry(entry));
            jos.closeEntry();
        }
        jos.close();
        System.setProperty("test_jars_acceptance", jar.getPath());
        System.setProperty("test_jars_unit", jar.getPath());
        System.setProperty("project_source_dir", projects.getPath());

        GenerateSmoke.main(new String[0]);
        Field field = GenerateSmoke.class.getDeclaredField("dialog");
        field.setAccessible(true);
        final GenerateSmoke smoke = (GenerateSmoke) field.get(null);
        try
        {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    smoke.m_acceptanceTypeRadio.doClick();
                    smoke.m_districtModeRadio.doClick();
                    smoke.m_jbMoveAllToDest.doClick();
                    smoke.m_jbRunSmoke.doClick();
                }
            });
            List<String> lines = Files.readAllLines(new File(sourceDir, "customSmoke.properties").toPath());
            assertEquals("[com.example.acceptance.circ.CheckoutTest]", lines.toString());
        }
        finally
        {
            for (Window window : Window.getWindows())
            {
                window.dispose();
            }
            // The builder logs to smokeGUI.log in the current folder
            new File("smokeGUI.log").delete();
        }
    }
}
