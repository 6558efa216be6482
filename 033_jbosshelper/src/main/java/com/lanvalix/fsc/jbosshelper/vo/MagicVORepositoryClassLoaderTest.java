/*
 * Unit tests for MagicVORepositoryClassLoader, covering directory creation under the temp dir,
 * both by default and through the override property, and recovery from a stale directory. They
 * also test the two name-trimming helpers and the fake URL. setUp clears the static state with
 * TESTONLY_Reset, deletes both candidate directories and removes the override property. This
 * matters because init builds only while no repository exists and otherwise returns the existing
 * one without touching the disk.
 */
package com.lanvalix.fsc.jbosshelper.vo;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.net.URL;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Tests MagicVORepositoryClassLoader.
 * 
 * 
 */
public final class MagicVORepositoryClassLoaderTest extends DestinyTestCase {

    
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /** Temp directory for file based tests. */
    private String tempDir = null;
    
    /**
     * Constructor.
     */
    public MagicVORepositoryClassLoaderTest(String name) {
        super(name);
    }
    
    protected void setUp() throws Exception {
        super.setUp();
        // Without the reset, init would return the repository from an earlier test and create no
        // directory.
        MagicVORepositoryClassLoader.TESTONLY_Reset();
        //find temp directory
        tempDir = FileHelper.getTmpDir();
        
        // Both candidate base directories are removed so every test starts with them absent, as
        // the assertions below check.
        FileHelper.deleteDirectoryAndContents(tempDir + "/" + MagicVORepositoryClassLoader.URL_DIR, true);
        FileHelper.deleteDirectoryAndContents(tempDir + "/" + "override", true);
        assertFalse("Directory shouldn't exist.", new File(tempDir + "/" + MagicVORepositoryClassLoader.URL_DIR).exists());
        assertFalse("Directory shouldn't exist.", new File(tempDir + "/" + "override").exists());
        
        //for run in IDE, may already be set
        System.getProperties().remove(MagicVORepositoryClassLoader.OVERRIDE_BASE_DIR);
    }

    protected void tearDown() throws Exception {
        super.tearDown();
    }
    
    public void testDirOverride() throws Exception {
        
        // A relative name; init resolves it under the temp dir instead of the default directory
        // name.
        System.setProperty(MagicVORepositoryClassLoader.OVERRIDE_BASE_DIR, "override");
        
        assertFalse("Directory shouldn't exist.", new File(tempDir + "/" + "override").exists());
        MagicVORepositoryClassLoader.init();
        assertTrue("Directory should exist.", new File(tempDir + "/" + "override").exists());

        //two levels down there should be a temp class found
        File dir = new File(tempDir + "/" + "override" + "/" + MagicVORepositoryClassLoader.ENTITY_DIR);
        File[] files = dir.listFiles();
        // Exactly one entry is expected, the placeholder; createTempFile puts a generated number
        // between prefix and suffix, hence the \d+ in the pattern.
        assertEquals(1, files.length);
        assertTrue("Class not found in directory", files[0].getName().matches("FakeClassToPopulatePkgName\\d+\\.class"));
    }
    
    public void testDirDefault() throws Exception {

        assertFalse("Directory shouldn't exist.", new File(tempDir + "/" + MagicVORepositoryClassLoader.URL_DIR).exists());
        MagicVORepositoryClassLoader.init();
        assertTrue("Directory should exist.", new File(tempDir + "/" + MagicVORepositoryClassLoader.URL_DIR).exists());

        //two levels down there should be a temp class found
        File dir = new File(tempDir + "/" + MagicVORepositoryClassLoader.URL_DIR + "/" + MagicVORepositoryClassLoader.ENTITY_DIR);
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        assertTrue("Class not found in directory", files[0].getName().matches("FakeClassToPopulatePkgName\\d+\\.class"));
    }
    
    /**
     * By directory not cleaned it means the userdir wasn't properly cleaned up on last shutdown.  This happens
     * in the event of a BAD shutdown.
     * @throws Exception on failure.
     */
    public void testInitWhenDirNotCleaned() throws Exception {
        
        assertFalse("Directory shouldn't exist.", new File(tempDir + "/" + MagicVORepositoryClassLoader.URL_DIR).exists());
        MagicVORepositoryClassLoader.init();
        assertTrue("Directory should exist.", new File(tempDir + "/" + MagicVORepositoryClassLoader.URL_DIR).exists());

        //two levels down there should be a temp class found
        File dir = new File(tempDir + "/" + MagicVORepositoryClassLoader.URL_DIR + "/" + MagicVORepositoryClassLoader.ENTITY_DIR);
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        assertTrue("Class not found in directory", files[0].getName().matches("FakeClassToPopulatePkgName\\d+\\.class"));
        
        //test reset without removing stuffs
        MagicVORepositoryClassLoader.TESTONLY_Reset();
        
        // The directory from the first init is still on disk; init deletes it through
        // cleanUpOldDirectory and creates a new placeholder, so the count stays one, not two.
        MagicVORepositoryClassLoader.init();

        dir = new File(tempDir + "/" + MagicVORepositoryClassLoader.URL_DIR  + "/" + MagicVORepositoryClassLoader.ENTITY_DIR);
        files = dir.listFiles();
        assertEquals(1, files.length);
        assertTrue("Class not found in directory", files[0].getName().matches("FakeClassToPopulatePkgName\\d+\\.class"));
    }
    
    public void testRemoveClassExtensionAndSlashes() throws Exception {
        // Only a trailing .class is removed; a name without it or slashes, like "a", comes back
        // unchanged.
        assertEquals("testme", MagicVORepositoryClassLoader.removeClassExtensionAndSlashes("testme.class"));
        assertEquals("com.lanvalix.fsc.destiny.entity.ejb3.MyVOMagicVOImpl", MagicVORepositoryClassLoader.removeClassExtensionAndSlashes("com/lanvalix/fsc/destiny/entity/ejb3/MyVOMagicVOImpl.class"));
        assertEquals("a", MagicVORepositoryClassLoader.removeClassExtensionAndSlashes("a"));
    }
    
    public void testRemoveMagicVOImplFromName() throws Exception {
        // removeMagicVOImpl cuts the last 11 characters, the length of "MagicVOImpl", so the bare
        // suffix becomes an empty string.
        assertEquals("", MagicVORepositoryClassLoader.removeMagicVOImpl("MagicVOImpl"));
        assertEquals("Test", MagicVORepositoryClassLoader.removeMagicVOImpl("TestMagicVOImpl"));
        assertEquals("com.lanvalix.Test", MagicVORepositoryClassLoader.removeMagicVOImpl("com.lanvalix.TestMagicVOImpl"));
        
    }
    
    public void testBuildFakeURL() throws Exception {
        MagicVORepositoryClassLoader.init();
        File baseDir = new File(tempDir + "/" + MagicVORepositoryClassLoader.URL_DIR);
        assertTrue("Directory should exist.", baseDir.exists());
        
        URL url = MagicVORepositoryClassLoader.buildFakeURL();
        // The file path of the URL must match the base directory, which shows buildFakeURL points
        // at the repository root, not the entity subdirectory.
        File urlFile = new File(url.getFile());
        assertTrue("URL should point to existing file directory", urlFile.exists());
        assertEquals("URL file not the same as the created file.", baseDir.getAbsolutePath(), urlFile.getAbsolutePath());
    }
    
    public void testBuildFakeURLBaseDirOverridden() throws Exception {
        // Nothing here clears the property; the next setUp removes it.
        System.setProperty(MagicVORepositoryClassLoader.OVERRIDE_BASE_DIR, "override");
        MagicVORepositoryClassLoader.init();
        File baseDir = new File(tempDir + "/" + "override");
        assertTrue("Directory should exist.", baseDir.exists());
        
        URL url = MagicVORepositoryClassLoader.buildFakeURL();
        File urlFile = new File(url.getFile());
        assertTrue("URL should point to existing file directory", urlFile.exists());
        assertEquals("URL file not the same as the created file.", baseDir.getAbsolutePath(), urlFile.getAbsolutePath());
    }

    public static void main(String[] args) {
        // Runs this class alone with basic console logging and MagicVOBuilder at DEBUG.
        BasicConfigurator.configure();
        Logger.getLogger(MagicVOBuilder.class).setLevel(Level.DEBUG);
        String[] testCaseName = {MagicVORepositoryClassLoaderTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }
    
    public static Test suite() {
        final String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();

        // newSuite is freshly built with no tests, so this holds every time and
        // getSpecificTestMethods always decides the contents.
        if ((testType != null) || (newSuite.countTestCases() < 1)) {
            newSuite = getSpecificTestMethods(MagicVORepositoryClassLoaderTest.class);
        }
        return newSuite;
    }
    
}
