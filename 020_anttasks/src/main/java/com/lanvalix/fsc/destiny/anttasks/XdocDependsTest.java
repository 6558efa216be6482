package com.lanvalix.fsc.destiny.anttasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.apache.tools.ant.BuildException;

/**
 * Runs from main rather than a test framework. Each test's exception is printed and the next test
 * still runs.
 */
public class XdocDependsTest {
    public XdocDependsTest() {
    }

    public static void main(String[] args) {
        try {
            testCheckForRebuildOfSourceNoTargetFiles();
        } catch(Exception e) {
            e.printStackTrace();
        }

        try {
            testCheckForRebuildOfSourceNewerSouce();
        } catch(Exception e) {
            e.printStackTrace();
        }

        try {
            testCheckForRebuildOfSourceOlderSource();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * mkdirs returns false when the directory already exists. That is why every test calls cleanUp
     * before setup.
     */
    public static void createDir(String path){
        File file = null;
        file = new File(path);
        if (file != null && file.mkdirs()){
            //made the directory
        }else{
            throw new BuildException("cant create " + path);
        }
    }

    public static void createAFile(String path) throws Exception
    {
        File file = new File(path);
        //wait so that successive files get different modification times
        Thread.sleep(1000);
        // createNewFile returns false if the file already exists, and that fails the test.
        try { if (!file.createNewFile()) throw new BuildException("cant create " + path);} catch (IOException ex){throw new BuildException("failed create " + path + ex.toString());}
    }
    public static void createBeanFile(String path, String beanName) throws Exception
    {
        createAFile(path);
        // This overwrites the empty file just created, so the bean's timestamp still falls after
        // the one-second wait.
        PrintStream out = new PrintStream(new FileOutputStream(path));
        // There is no newline after "@ejb.bean", so jndi-name shares that line. The substring
        // match then takes the name from jndi-name, which carries the same value.
        out.println("/**\n * The interfaces are defined in the util package, because they are needed by\n"
                    + " * DbUtil.\n"
                    + " *\n"
                    + " * <p>Title: </p>\n"
                    + " * <p>Description: </p>\n"
                    + " * <p>Copyright: Copyright (c) 2001</p>\n"
                    + " * <p>Company: Sample Corp</p>\n"
                    + " * @author unascribed\n"
                    + " * @version 1.0\n"
                    + " *\n"
                    + " * @ejb.bean "
                    + " *     jndi-name=\""+beanName+"\"\n"
                    + " *     name=\""+beanName+"\"\n"
                    + " *     type=\"Stateless\"\n"
                    + " * @ejb.transaction\n"
                    + " *     type=\"RequiresNew\"\n"
                    + " */");
        out.close();
    }
    public static void testCheckForRebuildOfSourceNewerSouce() throws Exception
    {
        //get a tempfile so we know where to put the files
        XdocDepends test = new XdocDepends();
        File tempFile = null;
        String BEAN_NAME="TestBean";
        try {

            // The temp file is used only to find a writable directory. All test files go in its
            // parent.
            tempFile = File.createTempFile("junk", "junk");
            cleanUp(tempFile);
            setup(tempFile);

            // The generated files are made before the bean source, so the source is newer and the
            // expected result is dirty.
            createDir(tempFile.getParent()+"/gen-src/session");

            //create remote that is older than bean
            createAFile(tempFile.getParent()+"/gen-src/session/"+BEAN_NAME+".java");

            //create util that is older than bean
            createAFile(tempFile.getParent()+"/gen-src/session/"+BEAN_NAME+"Util.java");

            //create home that is older than bean
            createAFile(tempFile.getParent()+"/gen-src/session/"+BEAN_NAME+"Home.java");

            //create the source ejb bean
            createBeanFile(tempFile.getParent()+"/src/session/"+BEAN_NAME+".java","TestBean");
            //create a random java file
            createAFile(tempFile.getParent()+"/src/session/"+"TestNonBean.java");


            test.setSourceDir(tempFile.getParent()+"/src");
        	test.setTargetDir(tempFile.getParent()+"/gen-src");
        	//run test
            boolean rebuildNeeded = test.checkForRebuildOfSource(test.sourceDir);


        	//throw test
            if(!rebuildNeeded){
            	throw new
            	BuildException("Failed: should have been rebuildNeeded = true (Need to rebuild).");
	        }

        }
        finally
        {

            cleanUp(tempFile);

        }
        System.out.println("The code test of testCompareOlderTarget WORKS!!!!!!!");
    }

    /**
     * The source is created first and the generated files after, so Home, Util and the plain
     * remote are newer and the expected result is clean.
     */
    public static void testCheckForRebuildOfSourceOlderSource() throws Exception
    {
        //get a tempfile so we know where to put the files
        XdocDepends test = new XdocDepends();
         File tempFile = null;
        String BEAN_NAME="TestBean";
        try {

            tempFile = File.createTempFile("junk", "junk");
            cleanUp(tempFile);
            setup(tempFile);

		    //create the source ejb bean
            createBeanFile(tempFile.getParent()+"/src/session/"+BEAN_NAME+".java","TestBean");
            //create a random java file
            createAFile(tempFile.getParent()+"/src/session/"+"TestNonBean.java");

            // The generated directory has to exist before files are created in it. createAFile
            // does not create parent directories.
            createDir(tempFile.getParent()+"/gen-src/session");

            //create the remote

             createAFile(tempFile.getParent()+"/gen-src/session/"+BEAN_NAME+".java");

            //create the util
            createAFile(tempFile.getParent()+"/gen-src/session/"+BEAN_NAME+"Util.java");

            //create the home
            createAFile(tempFile.getParent()+"/gen-src/session/"+BEAN_NAME+"Home.java");

            test.setSourceDir(tempFile.getParent()+"/src");
        	test.setTargetDir(tempFile.getParent()+"/gen-src");

        	//run test
            boolean rebuildNeeded = test.checkForRebuildOfSource(test.sourceDir);

        	//throw away test
            if(rebuildNeeded){
            	throw new
                BuildException("Failed: should have been rebuildNeeded = false (Does NOT need to rebuild).");
	        }

        }
        finally
        {
            cleanUp(tempFile);
         }
        System.out.println("The code test of testCompareNewerTarget WORKS!!!!!!!");
    }

    /**
     * Removes only src and gen-src next to the temp file. Missing directories are ignored.
     */
    private static void cleanUp(File tempFile){
        if(tempFile != null){

            deleteDirectoryAndContents(tempFile.getParent() + "/src");
            deleteDirectoryAndContents(tempFile.getParent() + "/gen-src");

        }
    }

    private static void setup(File tempFile) throws Exception
    {
        createDir(tempFile.getParent() + "/src");
        createDir(tempFile.getParent() + "/src/session");
    }

    public static void testCheckForRebuildOfSourceNoTargetFiles() throws Exception
    {
        //get a tempfile so we know where to put the files
        XdocDepends test = new XdocDepends();
        File tempFile = null;
        try {

            tempFile = File.createTempFile("junk", "junk");
            cleanUp(tempFile);
            setup(tempFile);

		    //create the source ejb bean
            createBeanFile(tempFile.getParent()+"/src/session/"+ "TestBean.java","Test");
            //create a random java file
            createAFile(tempFile.getParent()+"/src/session/"+"TestNonBean.java");
            createDir(tempFile.getParent()+"/gen-src/session");


            test.setSourceDir(tempFile.getParent()+"/src");
            test.setTargetDir(tempFile.getParent()+"/gen-src");


            boolean rebuildNeeded = test.checkForRebuildOfSource(test.sourceDir);

        	//throw away test
            if(!rebuildNeeded){
            	throw new
                BuildException("Failed: should have been rebuildNeeded = true (Need to rebuild).");
	        }

        }
        finally
        {

            cleanUp(tempFile);


        }
        System.out.println("The code test of compareTargetAndSource WORKS with no target files!!!!!!!");
    }

    /**
     * Not called from main.
     */
    public static void testGetBeanName() throws Exception
    {
	    throw new BuildException("not written yet");
	}

    /**
     * Not called from main. The expected string uses backslashes, so it can only match where File
     * uses '\\' as the separator.
     */
    public static void testGetTargetBaseEtc() throws Exception
    {
        XdocDepends test = new XdocDepends();
        test.setSourceDir("C:/proj/new-destiny/app/src/session/src");
        test.setTargetDir("C:/proj/new-destiny/app/src/session/gen-src");


        String base = test.getTargetBaseFromSourceFile(
            new File("C:/proj/new-destiny/app/src/session/src/com/lanvalix/fsc/destiny/session/cataloging/HiThere.java"));
        System.out.println("base = " + base);

        if(!base.equals("C:\\proj\\new-destiny\\app\\src\\session\\gen-src\\com\\follett\\fsc\\destiny\\session\\cataloging")){
            throw new BuildException("The path for this file" +
                                     " was at the root directory.");
        }

    }



    /**
     * Deletes the given file, or the given directory together with its contents.
     * @param fileOrDirectory either the path to a file or a directory.
     */
    public static boolean deleteDirectoryAndContents(String fileOrDirectory)
    {
        return deleteDirectoryAndContents(fileOrDirectory, true);
    }

    /**
     * With recurseIntoSubDirs false, subdirectories are left in place. The final delete then fails
     * on the non-empty directory and returns false.
     */
    public static boolean deleteDirectoryAndContents(String fileOrDirectory, boolean recurseIntoSubDirs)
    {

        File file = new File(fileOrDirectory);
        if ( file.isDirectory() )
        {
            String fileList[] = file.list();
            // remove each file and directory in this directory
            for (int i=0; i < fileList.length; i++)
            {
                File subFile = new File(fileOrDirectory + "/" + fileList[i]);
                // if its just a file, delete it.
                if ( subFile.isFile() )
                {
                    subFile.delete();
                }
                // otherwise if its really a directory and we're supposed to recurse into subdirectories
                // then delete all their files and the directory
                else if ( subFile.isDirectory() )
                {
                    if(recurseIntoSubDirs)
                    {
                        // The one-argument overload always recurses, which matches this branch.
                        deleteDirectoryAndContents( subFile.getAbsolutePath() );
                    }
                }
            }
        }

        // delete the top level directory
        return file.delete();
    }


}
