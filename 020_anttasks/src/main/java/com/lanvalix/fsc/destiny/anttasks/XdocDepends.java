package com.lanvalix.fsc.destiny.anttasks;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * This object helps with deciding if an xdoclet needs to be run.
 */

public class XdocDepends extends Task
{
	File sourceDir = null;
	File targetDir = null;
	private static final String EJB_INFO = "@ejb.bean";
	private static final String BASE_NAME_START = "name=\"";
	private static final String JAVA_EXT = ".java";
	private static final String JAVA_BEAN_EXT = "bean.java";

    /**
     * A single filter is shared by every recursive call. It holds no state, so sharing it is
     * harmless.
     */
    private static final JavaAndDirFilter ourFilter = new JavaAndDirFilter();

    /**
     * This class filters out the cvs directories and keeps only the bean
     * source files that are under an ejb directory.
     */
    private static class JavaAndDirFilter implements FileFilter
    {

        /**
         * Accepts directories not named cvs and files ending in bean.java
         * that are under a directory called ejb.
         *
         * @param pathName the pathname of a file or directory
         * @return true if the file or directory should be examined
         */
        @Override
        public boolean accept(File pathName)
        {
            boolean retVal = false;
            try {
                if (pathName.isDirectory()) {
                    //if not the cvs dir
                    retVal = !pathName.getName().equalsIgnoreCase("cvs");
                } else {
                    //if in directory called ejb and java file
                    String path = pathName.getCanonicalPath().toLowerCase();

                    //because canonical paths
                    path = path.replace('\\', '/');
                    // The path is lowercased, so "EJB" and "Bean.java" also match. The "/ejb/"
                    // segment must appear after the first character. A file named just "bean.java"
                    // is accepted too.
                    retVal = (path.indexOf("/ejb/") > 0) && path.endsWith(JAVA_BEAN_EXT);

                }
            } catch (Exception ex) {
                //Don't care, just don't handle that file
                ex.printStackTrace();
            }
            return retVal;
        }
    }

	public XdocDepends()
	{

	}

	public void setSourceDir(String sourceDir){
		this.sourceDir = new File(sourceDir);
	}

	public void setTargetDir(String targetDir){
		this.targetDir = new File(targetDir);
	}

	/**
	 * The property is only ever set to true. When it is absent, no rebuild is needed.
	 */
	public void execute() throws BuildException
	{
		if(sourceDir == null){
			throw new BuildException("Source dir must be specified");
		}

		if(targetDir == null){
			throw new BuildException("Output dir must be specified");
		}

		boolean buildMe = checkForRebuildOfSource(sourceDir);

		if(buildMe){
			project.setProperty("EJB_NEED_BUILD", "true");
		}
	}

	/**
	 * Looks at the given directory and its sub dirs and checks if any of the bean files have their
	 * corresponding generated .java files in the targetDir and whether they are newer than the source.
	 *
	 * @param dir the source directory to examine
	 * @return false if the build file is up to date, true otherwise.
	 */
	public boolean checkForRebuildOfSource(File dir)
	{
		boolean needRebuild = false;
		String targetBase = null;

		// This is computed once per directory and reused for every bean file in it. For sourceDir
		// /w/src and dir /w/src/session, it gives targetDir + "/session".
		targetBase = getTargetBaseFromSourceFile(dir);

		File[] files = dir.listFiles(ourFilter);
		if(files != null)
		{
			int pos = 0;
			// The scan stops at the first dirty file. Later files and subdirectories are neither
			// checked nor printed.
			while(!needRebuild && pos < files.length)
			{
				//if this is a directory recurse into it
				if(files[pos].isDirectory()){
					needRebuild = checkForRebuildOfSource(files[pos]);
				}else{
					//else it is a file that need to be checked against the target
					System.out.print("Checking for rebuild: " + files[pos].getName());
				String beanName = extractBeanNameFromFile(files[pos]);
				//files without a bean name are ignored
				if(beanName != null){
					// A file with no bean name leaves needRebuild false and counts as clean.
					needRebuild = checkForRebuildOfSourceBean(beanName, targetBase, files[pos]);
				}
				System.out.println(" " + (needRebuild?"(dirty)":"(clean)"));
				}
				pos++;
			}
		}

		return needRebuild;
	}

	/**
	 *
	 * @param targetFile the generated file
	 * @param sourceFile the source java file (probably the one with the
	 * @ejb.bean* attribute).  It must exist
	 * @return true if a rebuild is needed, false otherwise
	 */
	private boolean checkForRebuildOfSourceFile(
			File targetFile, File sourceFile) {
		//if the generated file does not exist or
		// if the source file is not older than the target file
		return (!targetFile.exists() || (sourceFile.lastModified() >=
				targetFile.lastModified()));
	}

	/**
	 *
	 * @param beanName the name of the bean that has the files that will be
	 * run with xdoclet
	 * @param targetBase the absolute directory where the generated files are
	 * located
	 * @param sourceFile the source java file (probably the one with the
	 * @ejb.bean* attribute).  It must exist
	 * @return true if a rebuild is needed, false otherwise
	 */
	public boolean checkForRebuildOfSourceBean(
					String beanName, String targetBase, File sourceFile) {
		// The bean is clean only when Home and Util are both current and at least one of BMP, CMP
		// or the plain name is current. For bean Foo, that means FooHome.java, FooUtil.java, and
		// one of FooBMP.java, FooCMP.java or Foo.java.
		boolean needRebuild = true; //default to dirty

		//check for the localHome
		File localHome = new File(targetBase + File.separatorChar + beanName + "Home" + JAVA_EXT);
		if(!checkForRebuildOfSourceFile(localHome, sourceFile)) {
			//check for the EJBUtil
			File ejbUtil = new File(targetBase + File.separatorChar + beanName + "Util" + JAVA_EXT);
			if(!checkForRebuildOfSourceFile(ejbUtil, sourceFile)) {
				//check for the BMP implementation remote version
				File ejbBMPRemote = new File(targetBase + File.separatorChar + beanName + "BMP" + JAVA_EXT);
				//check for the CMP implementation remote version
				File ejbCMPRemote = new File(targetBase + File.separatorChar + beanName + "CMP" + JAVA_EXT);
				//check for the remote version
				File ejbRemote = new File(targetBase + File.separatorChar + beanName + JAVA_EXT);

				//if any of these files is up to date then don't need rebuild
				if(!checkForRebuildOfSourceFile(ejbBMPRemote, sourceFile) ||
				   !checkForRebuildOfSourceFile(ejbCMPRemote, sourceFile) ||
				   !checkForRebuildOfSourceFile(ejbRemote, sourceFile) ) {
					needRebuild = false;
				}
			}
		}

		return needRebuild;
	}

	/**
	 *
	 * @param file the java file that exists in the sourceDIr directory
	 * @return the base name of the targetDir directory
	 */
	public String getTargetBaseFromSourceFile(File file)
	{
		String targetBase = null;
		String parentPath = null;

		//if it is a file...
		if(file.isFile()){
			parentPath = file.getParent();
			// getParent returns null only when the path has no parent component.
			if(parentPath == null) {
				//this is strange anyway, we must be in the root directory
				//which dooms us for precompilation
				throw new BuildException("The path for this file" +
							 " was at the root directory.");
			}
		}else{
			//otherwise it is a directory
			parentPath = file.toString();
		}

		// The file must lie under sourceDir. The tail is the rest of its absolute path, including
		// the leading separator. For sourceDir /w/src and /w/src/a/b, the tail is "/a/b". A path
		// shorter than sourceDir throws StringIndexOutOfBoundsException.
		String tail = file.getAbsolutePath().substring(sourceDir.getAbsolutePath().length());
		targetBase = targetDir + tail;

		return targetBase;
	}

	//utilities
    /**
     * Checks the given string for emptiness.  Empty is defined as null or a
     * <code>String</code> with a length of 0
     * @return true if the string is considered empty.
     */
    public static boolean isEmpty(String sourceString) {
		// A string of spaces is not empty by this test.
		return (sourceString == null || sourceString.length() == 0);
    }

    /**
     * Returns a <code>String</code> with all whitespace characters removed from
     * the right side.  If the <code>String</code> contains only whitespace
     * characters it is treated as if the <code>String</code> itself were
     * empty.
     * @return the result of trimming the white space characters from the right
     * of the <code>String</code>
     */
    public static String trimRight(String sourceString) {
        // Null and "" come back unchanged, and all-whitespace input becomes "". Whitespace is
        // judged by Character.isWhitespace, not by String.trim's <= ' ' rule.
        String result = sourceString;
        if (!isEmpty(sourceString)) {
	    StringBuffer buffer = new StringBuffer(sourceString);
	    int length = buffer.length();
	    int pos = length - 1;
	    while (pos >= 0 && Character.isWhitespace(buffer.charAt(pos))) {
                buffer.deleteCharAt(pos--);
	    }
	    result = buffer.toString();
        }
	return result;
    }

    /**
     * Returns a <code>String</code> with all whitespace characters removed from
     * the left side.  If the <code>String</code> contains only whitespace
     * characters it is treated as if the <code>String</code> itself were
     * empty.
     * @return the result of trimming the white space characters from the left
     * of the <code>String</code>
     */
    public static String trimLeft(String sourceString) {
        String result = sourceString;
        if (!isEmpty(sourceString)) {
	    StringBuffer buffer = new StringBuffer(sourceString);
	    int length = buffer.length();
	    while (length != 0 && Character.isWhitespace(buffer.charAt(0))) {
                buffer.deleteCharAt(0);
                length--;
	    }
	    result = buffer.toString();
        }
        return result;
    }

    /**
     * Returns a <code>String</code> with all whitespace characters removed from
     * both the right and left sides.  If the <code>String</code> contains
     * only whitespace characters it is treated as if the <code>String</code>
     * itself were empty.
     * @return the result of trimming the white space characters from both the
     * right and left sides of the <code>String</code>
     */
    public static String trimEnds(String sourceString) {
        // Null passes straight through, which lets readLine's end-of-file null reach the loop
        // checks.
        return trimLeft(trimRight(sourceString));
    }



    /**
     * <p>Looks to see if the file that you are pulling the name from is a @ejb.bean
     * source file.  This source file is to be used as the xdoc source file, so
     * that is where the name of the bean will be taken from.</p>
     * <p>For example if the ejb name is "Foo" it will generate Foo, FooHome, FooUtil<p>
     * <p>If empty or not the right file type then a null will be returned.  This
     * could be considered a bad case and will just be ignored in production code.</p>
     * @param theFile the file to look at
     * @return the bean name, or null if none was found
     */
    public String extractBeanNameFromFile(File theFile){
        BufferedReader rdr = null;

        String line = "";
        String baseFileName = null;

        try{
            rdr = new BufferedReader(new FileReader(theFile));
        }catch(FileNotFoundException e){
            // FileReader also throws this when an existing file cannot be opened for reading.
            throw new BuildException("Could not find source file"
                  + " (How this happen we did a dir to get the file name)");
        }


        //attempt to read the class to figure some of the ejb name
        try{
            // The loop ends at end of file or as soon as a name is found. A bean file with no name
            // yields null.
            while(line != null && baseFileName == null){
                //read in a line
                line = trimEnds(rdr.readLine());
                //if contains ejb info
                if(line != null && line.indexOf(EJB_INFO) != -1){
                    //eat the comments until you get the the name info
                    //assuming we are in the comments
                    boolean done = false;
                    // Only consecutive lines starting with '*' after trimming are searched,
                    // beginning with the @ejb.bean line itself. A blank or non-'*' line ends this
                    // scan, and the outer loop then looks for another @ejb.bean.
                    while(line != null && line.length() > 0 && line.charAt(0) == '*' &&
                          baseFileName == null){

                        //find the name start
                        int ejbNameStartsAt = line.indexOf(BASE_NAME_START);
                        //if the name is found
                        if(ejbNameStartsAt != -1){
                            //move the pointer past the info name start information
                            ejbNameStartsAt += BASE_NAME_START.length();
                            //find the name info end
                            int endOfName = line.indexOf('"',ejbNameStartsAt);
                            // If name=" has no closing quote on the same line, the whole build
                            // fails instead of the file being skipped.
                            if(endOfName != -1){
                                //suck the name out
                                baseFileName = line.substring(ejbNameStartsAt,endOfName);

                            }else{
                                //the ejb name format is wrong
                                throw new BuildException("This ejbName format is incorrect");
                            }
                        }

                        line = trimEnds(rdr.readLine());
                    }
                }
            }
        }catch(java.io.IOException e){
            throw new BuildException("Error reading from source file");
        }
        finally
        {
            if(rdr != null){
                try{rdr.close();}catch(IOException e){/*don't care*/;}
            }
        }
        return baseFileName;

    }
}
