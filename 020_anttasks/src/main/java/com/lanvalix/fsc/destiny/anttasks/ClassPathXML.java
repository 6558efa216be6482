/*
 * Ant task that writes an XML classpath file from its nested classpath entries. In execute, the
 * entries gathered by addClasspathentry are flattened into one PathEntry per semicolon-separated
 * path piece. Each piece shares its entry's kind, rootpath and sourcepath, and pieces are
 * deduplicated by path ignoring case. Each remaining piece becomes a classpathentry line in
 * first-seen order, except that the output kind is held back and written just before the closing
 * tag. The target file must be set through setFile before execute runs.
 */
package com.lanvalix.fsc.destiny.anttasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class ClassPathXML extends Task
{

	private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	private static final String CLASSPATH_BEGIN_TAG = "<classpath>";
	private static final String CLASSPATH_END_TAG = "</classpath>";

	private static final String CLASSPATH_ENTRY_TAG_START = "    <classpathentry";
	private static final String END_CURRENT_TAG = "/>";
	private static final String ROOTPATH_ELEMENT = " rootpath";
	private static final String SOURCEPATH_ELEMENT = " sourcepath";
	private static final String KIND_ELEMENT = " kind";
	private static final String PATH_ELEMENT = " path";

	/**
	 * Holds ClasspathEntry objects in the order Ant adds them, and that order decides which
	 * duplicate path is kept.
	 */
	ArrayList pathElements = null;

	File xmlFile = null;


	public ClassPathXML()
	{
		pathElements = new ArrayList();

	}

	public void setFile(File xmlFile) {
		this.xmlFile = xmlFile;
	}

	public void execute() throws BuildException
	{
		//delete the file if it existed
		if(xmlFile.exists()){
			xmlFile.delete();
		}

		PrintStream xmlOutput = null;
		try{
			xmlOutput = new PrintStream(new FileOutputStream(xmlFile));
		}catch(FileNotFoundException e){
			throw new BuildException("Unable to open output file", e);
		}
		//make the file
		System.out.println("Building Xml file");
		xmlOutput.println(XML_HEADER);
		xmlOutput.println(CLASSPATH_BEGIN_TAG);

		//combine the classpath entries with the same path
		Iterator itr = pathElements.iterator();
		// A LinkedHashSet keeps insertion order and, through PathEntry.equals, drops a later path
		// that matches an earlier one ignoring case: with lib/A.jar then LIB/a.jar, only the first
		// is written, along with its own kind and attributes.
		HashSet fullClassPath = new LinkedHashSet();
		while(itr.hasNext()){

			ClasspathEntry entry = (ClasspathEntry)itr.next();

			Iterator subItr = entry.getPathList().iterator();
			while(subItr.hasNext()){
				PathEntry path = new PathEntry();
				path.path = (String)subItr.next();
				path.kind = entry.getKind();
				path.rootElement = entry.getRootpath();
				path.sourcePath = entry.getSourcepath();

				fullClassPath.add(path);
			}
		}

		//iterate over the classpath entries
		itr = fullClassPath.iterator();
		PathEntry outputEntry = null;
		while(itr.hasNext()){
			PathEntry path = (PathEntry)itr.next();
			if(!path.kind.equals("output"))
			{
				xmlOutput.print(CLASSPATH_ENTRY_TAG_START);

				writeElement(xmlOutput, KIND_ELEMENT, path.kind);
				writeElement(xmlOutput, PATH_ELEMENT, path.path);
				writeElement(xmlOutput, ROOTPATH_ELEMENT, path.rootElement);
				writeElement(xmlOutput, SOURCEPATH_ELEMENT, path.sourcePath);

				xmlOutput.println(END_CURRENT_TAG);
			}
			else
			{
				// Only the last output-kind entry seen is kept, so with two distinct output paths
				// just the second is written.
				outputEntry = path;
			}

		}

		//put the output element last in the list
		if(outputEntry != null){
			xmlOutput.print(CLASSPATH_ENTRY_TAG_START);

			writeElement(xmlOutput, KIND_ELEMENT, outputEntry.kind);
			writeElement(xmlOutput, PATH_ELEMENT, outputEntry.path);
			writeElement(xmlOutput, ROOTPATH_ELEMENT, outputEntry.rootElement);
			writeElement(xmlOutput, SOURCEPATH_ELEMENT, outputEntry.sourcePath);

			xmlOutput.println(END_CURRENT_TAG);
		}

		xmlOutput.println(CLASSPATH_END_TAG);


		xmlOutput.close();
	}

	/**
	 * Equality and hash code use only the lowercased path, so kind, rootpath and sourcepath play
	 * no part in deduplication.
	 */
	private class PathEntry
	{
		public String kind;
		public String path;
		public String rootElement;
		public String sourcePath;

		@Override
		public boolean equals(Object obj) {
			boolean retVal = false;
			if(obj instanceof PathEntry){
				PathEntry path = (PathEntry)obj;
				retVal = path.path.toLowerCase().equals(this.path.toLowerCase());
			}
			return retVal;
		}

		@Override
		public int hashCode() {
			return path.toLowerCase().hashCode();
		}
	}

	/**
	 * A null value leaves the attribute out entirely, and any other value is printed as given
	 * between double quotes.
	 */
	private static void writeElement(PrintStream xmlOutput, String elementName, String ElementVal)
	{
		if(ElementVal != null)
		{
			xmlOutput.print(elementName);
			xmlOutput.print("=\"");
			xmlOutput.print(ElementVal);
			xmlOutput.print('\"');
		}
	}

	public void addClasspathentry(ClasspathEntry entry){
		pathElements.add(entry);
	}

}
