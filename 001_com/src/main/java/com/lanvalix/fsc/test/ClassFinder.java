/*
 * Scans a semicolon-separated list of jar paths once, at construction, and collects every entry
 * whose path contains "Test.class" as a dotted class name. The names go into one Vector, which
 * getClasses() iterates in jar and entry order. Duplicates across jars are kept.
 */
package com.lanvalix.fsc.test;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarFile;

import org.apache.log4j.Logger;

/**
 * Find all tests
 */
public class ClassFinder {
	
	private final Vector classNameList = new Vector();

    private static Logger logCat = Logger.getLogger(ClassFinder.class);

	private void getTestClasses(String jarFileNames) throws IOException {
        
        logCat.debug("jarFileNames=" + jarFileNames);
        
        StringTokenizer jarNames = new StringTokenizer(jarFileNames, ";");
        while (jarNames.hasMoreElements()) {
        	
        	// An unreadable path throws IOException out of the constructor, so no finder is
        	// created; jars earlier in the list have already been closed.
        	JarFile jarFile = new JarFile(jarNames.nextToken());
        	
        	try {
        	Enumeration enumEntries = jarFile.entries();
        	
        	while (enumEntries.hasMoreElements()) {
                
        		String entryName = enumEntries.nextElement().toString();
        		logCat.debug("entryName=" + entryName);
        		
        		// The match can be anywhere in the path, so inner-class entries such as
        		// "a/B$CTest.class" are also collected.
        		if (entryName.indexOf("Test.class")>=0) {
        			
                    // Convert the jar file name to a class name.
        			StringBuffer buffer = new StringBuffer(entryName);
        			// Drops the six-character ".class" suffix: "com/x/FooTest.class" (19 chars)
        			// becomes "com/x/FooTest" (13), then "com.x.FooTest".
        			buffer.setLength(entryName.length() - ".class".length());
        			
        			// Convert the file sep chars into dots.
        			for (int x = 0; x < buffer.length(); x++)
        				if (buffer.charAt(x) == '/')
        					buffer.setCharAt(x, '.');
    				
                    logCat.debug("add classNameList=" + buffer.toString());

        			classNameList.add(buffer.toString());
        		}
        	}
        	} finally {
        		// The jar is closed even if reading its entries fails.
        		jarFile.close();
        	}
    	}
	}
	
	public ClassFinder(String jarFileNames) throws IOException {
		getTestClasses(jarFileNames);
	}

	public Iterator getClasses() {
		return classNameList.iterator();
	}
}
