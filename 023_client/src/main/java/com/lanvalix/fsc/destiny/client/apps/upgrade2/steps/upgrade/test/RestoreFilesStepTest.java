/*
 * Unit tests for RestoreFilesStep, which moves items saved under
 * StoreFilesStep.RELEASE_TEMP_BACKUP_DIR back into the install tree at UpgradeInfo's destiny path.
 * Each test sets that path to a folder under the temp dir, builds a file tree with TestFileHelper,
 * runs the step and checks which backup and destination paths exist afterwards, then deletes the
 * tree. The expected results show the rules the step keeps: stored items leave the backup, an
 * existing destination keystore leads to a copy suffixed with the database version string, a
 * restored log folder replaces the existing one, and the backup folder remains until cleanup()
 * runs. A further test checks isCrippled against the backup folder and the detected server-up
 * property. All tests share UpgradeInfo's static state, so each one sets the destiny path before
 * building its paths.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.test;

import com.lanvalix.fsc.common.CommonUtilsTestSetup;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.RestoreFilesStep;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.StoreFilesStep;
import com.lanvalix.fsc.destiny.util.TestFileHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;

import java.io.File;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public final class RestoreFilesStepTest extends TestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final boolean RUNS_STANDALONE = true;

    public RestoreFilesStepTest(String name) {
        super(name);
    }

    /**
     * Backup holds a keystore, a log folder with a file, and cacerts; the destination already has
     * a keystore, the same log items and a cacerts.1.7.0_45. After run() the restored cacerts must
     * sit beside the versioned one, and the keystore must appear with the database-version suffix.
     */
    public void testRunPostStructureExists() throws Exception {

        RestoreFilesStep step = new RestoreFilesStep();
        UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir() + "/testRestoreLogFiles/");

        // The destiny path already ends in '/', so the leading '/' gives a doubled separator,
        // which java.io.File drops when it normalizes the path.
        String[] FILE_STRUCTURE = {
            "/"+StoreFilesStep.RELEASE_TEMP_BACKUP_DIR+"jboss/server/destiny/conf/destiny.keystore",
            "/"+StoreFilesStep.RELEASE_TEMP_BACKUP_DIR+"jboss/server/destiny/log/",
            "/"+StoreFilesStep.RELEASE_TEMP_BACKUP_DIR+"jboss/server/destiny/log/serverlog.txt",
            "/"+StoreFilesStep.RELEASE_TEMP_BACKUP_DIR+"java/jre/lib/security/cacerts"
        };

        String[] DESTINY_FILE_STRUCTURE = {
            "/jboss/server/destiny/conf/destiny.keystore",
            "/jboss/server/destiny/log/",
            "/jboss/server/destiny/log/serverlog.txt",
            "/java/jre/lib/security/cacerts.1.7.0_45"
        };

        // The keystore suffix is read from UpgradeInfo when this array is built, so it must equal
        // the value the step reads during run() for the existence check to pass.
        String[] POST_FILE_STRUCTURE = {
            "/jboss/server/destiny/conf/destiny.keystore."+UpgradeInfo.getDbVersionString(),
            "/jboss/server/destiny/log/",
            "/jboss/server/destiny/log/serverlog.txt",
            "/java/jre/lib/security/cacerts.1.7.0_45",
            "/java/jre/lib/security/cacerts"
        };

        File keystoreFile = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[0]);
        File jbossLogDir = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[1]);
        File jbossLogFile = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[2]);

        File keystoreFilePost = new File(UpgradeInfo.getFscDestinyPath() + POST_FILE_STRUCTURE[0]);
        File jbossLogDirPost = new File(UpgradeInfo.getFscDestinyPath() + POST_FILE_STRUCTURE[1]);
        File jbossLogFilePost = new File(UpgradeInfo.getFscDestinyPath() + POST_FILE_STRUCTURE[2]);
        File cacertFileNewPost = new File(UpgradeInfo.getFscDestinyPath() + POST_FILE_STRUCTURE[3]);
        File cacertFileOriginalPost = new File(UpgradeInfo.getFscDestinyPath() + POST_FILE_STRUCTURE[4]);

        // No separator is added here because the destiny path already ends in '/'.
        File backupTempDir = new File(UpgradeInfo.getFscDestinyPath() + StoreFilesStep.RELEASE_TEMP_BACKUP_DIR);

        TestFileHelper.createTestFileStructure(UpgradeInfo.getFscDestinyPath(), FILE_STRUCTURE);
        TestFileHelper.createTestFileStructure(UpgradeInfo.getFscDestinyPath(), DESTINY_FILE_STRUCTURE);

        try {
            // Everything below checks the tree only after run(); the backup folder must still
            // exist at this point, because it is removed only by cleanup().
            boolean result = step.run();

            assertEquals("should have succesfully restored files/dirs", true, result);
            assertEquals("stored keystore file should not exist", false, keystoreFile.exists());
            assertEquals("stored jboss dir should not exist", false, jbossLogDir.exists());
            assertEquals("stored jboss file should not exist", false, jbossLogFile.exists());

            assertEquals("keystore file should exist", true, keystoreFilePost.exists());
            assertEquals("jboss dir should exist", true, jbossLogDirPost.exists());
            assertEquals("jboss file should exist", true, jbossLogFilePost.exists());
            assertEquals("cacert new file should exist", true, cacertFileNewPost.exists());
            assertEquals("cacert original file should exist", true, cacertFileOriginalPost.exists());
            assertEquals("the 8.5 temp backup folder should exist", true, backupTempDir.exists());

            // cleanup() is the only step that deletes the backup folder, so it is called after the
            // post-run checks, then the folder's absence is asserted.
            step.cleanup();
            assertEquals("the 8.5 temp backup folder should be removed", false, backupTempDir.exists());

        } finally {
            FileHelper.deleteDirectoryAndContents(UpgradeInfo.getFscDestinyPath());
        }

    }


    /**
     * Backup holds no keystore: the log items and cacerts must be restored, and no keystore may be
     * created at the destination. The backup folder and cleanup() are not checked in this case.
     */
    public void testRun_FileToStoreDoesNotExist() throws Exception {

        RestoreFilesStep step = new RestoreFilesStep();
        UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir() + "/testRestoreFiles/");

        String[] FILE_STRUCTURE = {"/"+StoreFilesStep.RELEASE_TEMP_BACKUP_DIR+"jboss/server/destiny/log/",
            "/"+StoreFilesStep.RELEASE_TEMP_BACKUP_DIR+"jboss/server/destiny/log/serverlog.txt",
            "/"+StoreFilesStep.RELEASE_TEMP_BACKUP_DIR+"java/jre/lib/security/cacerts"};

        String[] POST_FILE_STRUCTURE = {"/jboss/server/destiny/log/",
            "/jboss/server/destiny/log/serverlog.txt",
            "/jboss/server/destiny/conf/destiny.keystore",
            "/java/jre/lib/security/cacerts"};

        File jbossLogDir = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[0]);
        File jbossLogFile = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[1]);

        TestFileHelper.createTestFileStructure(UpgradeInfo.getFscDestinyPath(), FILE_STRUCTURE);

        File jbossLogDirPost = new File(UpgradeInfo.getFscDestinyPath() + POST_FILE_STRUCTURE[0]);
        File jbossLogFilePost = new File(UpgradeInfo.getFscDestinyPath() + POST_FILE_STRUCTURE[1]);
        File keystoreFilePost = new File(UpgradeInfo.getFscDestinyPath() + POST_FILE_STRUCTURE[2]);
        File caCertFilePost = new File(UpgradeInfo.getFscDestinyPath() + POST_FILE_STRUCTURE[3]);


        try {
            boolean result = step.run();

            assertEquals("restore file result", true, result);
            assertEquals("JBoss Log folder should no longer exist in temp dir.", false, jbossLogDir.exists());
            assertEquals("JBoss Log file should no longer exist in temp dir.", false, jbossLogFile.exists());

            assertEquals("New Jboss Log Dir should exist", true, jbossLogDirPost.exists());
            assertEquals("New Jboss Log File should exist", true, jbossLogFilePost.exists());
            assertEquals("New cert File should exist", true, caCertFilePost.exists());
            assertEquals("We should not have a keystore file because there wasn't one to begin with", false, keystoreFilePost.exists());


        } finally {
            FileHelper.deleteDirectoryAndContents(UpgradeInfo.getFscDestinyPath());
        }

    }

    /**
     * The destination already has a log folder containing backup.txt and a keystore. The restored
     * log folder must replace the existing one, and the keystore must exist under both its plain
     * and its version-suffixed name.
     */
    public void testRun_DestFolderAndOrFileAlreadyExist() throws Exception {

        RestoreFilesStep step = new RestoreFilesStep();
        UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir() + "/testRestoreLogFiles/");

        String[] FILE_STRUCTURE = {
            "/"+StoreFilesStep.RELEASE_TEMP_BACKUP_DIR+"jboss/server/destiny/conf/destiny.keystore",
            "/"+StoreFilesStep.RELEASE_TEMP_BACKUP_DIR+"jboss/server/destiny/log/",
            "/"+StoreFilesStep.RELEASE_TEMP_BACKUP_DIR+"jboss/server/destiny/log/serverlog.txt",
            "/jboss/server/destiny/log/",
            "/jboss/server/destiny/log/backup.txt",
            "/jboss/server/destiny/conf/destiny.keystore"
        };

        String[] POST_FILE_STRUCTURE = {
            "/jboss/server/destiny/conf/destiny.keystore."+UpgradeInfo.getDbVersionString(),
            "/jboss/server/destiny/log/",
            "/jboss/server/destiny/log/serverlog.txt",
            "/jboss/server/destiny/conf/destiny.keystore"
        };


        File keystoreFileOld = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[0]);
        File jbossLogDir = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[1]);
        File jbossLogFile = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[2]);
        File backupLogFile = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[4]);
        File keystoreFilePostOlder = new File(UpgradeInfo.getFscDestinyPath() + POST_FILE_STRUCTURE[0]);
        File keystoreFilePostOld = new File(UpgradeInfo.getFscDestinyPath() + POST_FILE_STRUCTURE[3]);

        File jbossLogDirPost = new File(UpgradeInfo.getFscDestinyPath() + POST_FILE_STRUCTURE[1]);
        File jbossLogFilePost = new File(UpgradeInfo.getFscDestinyPath() + POST_FILE_STRUCTURE[2]);

        File backupTempDir = new File(UpgradeInfo.getFscDestinyPath() + StoreFilesStep.RELEASE_TEMP_BACKUP_DIR);

        TestFileHelper.createTestFileStructure(UpgradeInfo.getFscDestinyPath(), FILE_STRUCTURE);

        try {
            boolean result = step.run();

            assertEquals("should have succesfully restored files/dirs", true, result);
            assertEquals("stored keystore file should not exist", false, keystoreFileOld.exists());
            assertEquals("stored jboss dir should not exist", false, jbossLogDir.exists());
            assertEquals("stored jboss file should not exist", false, jbossLogFile.exists());
            // backup.txt exists only in the pre-existing destination log folder, so its absence
            // shows the folder was replaced rather than merged into.
            assertEquals("pre existing backup file should not exist", false, backupLogFile.exists());

            assertEquals("keystore file should exist", true, keystoreFilePostOlder.exists());
            assertEquals("keystore file should exist", true, keystoreFilePostOld.exists());
            assertEquals("jboss dir should exist", true, jbossLogDirPost.exists());
            assertEquals("jboss file should exist", true, jbossLogFilePost.exists());
            assertEquals("the 8.5 temp backup folder should exist", true, backupTempDir.exists());

            step.cleanup();
            assertEquals("the 8.5 temp backup folder should be removed", false, backupTempDir.exists());

        } finally {
            FileHelper.deleteDirectoryAndContents(UpgradeInfo.getFscDestinyPath());
        }

    }


    /**
     * isCrippled is checked three times in this order: no backup folder with the server reported
     * down gives true; creating the folder gives false; setting the server-up property to "true"
     * gives true again even though the folder exists.
     */
    public void testIsCrippled_DestinyIsRunning() throws Exception {

        RestoreFilesStep step = new RestoreFilesStep();
        UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir() + "/restoreFilesStepTest/");

        File backup = new File(UpgradeInfo.getFscDestinyPath() + StoreFilesStep.RELEASE_TEMP_BACKUP_DIR);

        try {

            // A Database is registered in UpgradeInfo before any isCrippled call, so all three
            // checks run with a database present.
            UpgradeInfo.addDatabase(new Database());

            // The property is set as the string "false", and later "true"; these strings are the
            // values isCrippled is expected to react to.
            UpgradeInfo.getUpgradeProperties().setProperty("detected.destiny.server.up", "false");
            assertEquals("Step should be crippled because there is no backup temp folder", true, step.isCrippled());
            backup.mkdirs();
            assertEquals("Step should not be crippled", false, step.isCrippled());

            UpgradeInfo.getUpgradeProperties().setProperty("detected.destiny.server.up", "true");
            assertEquals("Step should be crippled because Destiny is running", true, step.isCrippled());

        } finally {

            // Only the backup folder is removed here; this test creates nothing else under the
            // destiny path.
            FileHelper.deleteDirectoryAndContentsNoThrow(backup);

        }


    }



    public static void main(String[] args) {
        DestinyConfigurator.configure();
        String[] testCaseName = {RestoreFilesStepTest.class.getName()};
        TestRunner.main(testCaseName);
    }

    /**
     * A new TestSuite is empty, so the condition is always true and getSpecificTestMethods chooses
     * the tests; the result is wrapped in CommonUtilsTestSetup, and nothing is kept in a static
     * field.
     */
    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = DestinyTestCase.getSpecificTestMethods(RestoreFilesStepTest.class);
        }
        return new CommonUtilsTestSetup(newSuite);
    }
}
