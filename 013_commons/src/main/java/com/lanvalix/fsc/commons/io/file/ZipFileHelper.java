/*
 * Static helpers that build and extract ZIP archives with java.util.zip. createZipWithSize picks a
 * leading run of a file list whose estimated compressed size stays under a limit and passes it to
 * zipFiles, which walks each file or directory recursively through zipIt and names entries by
 * cutting a fixed prefix from absolute paths. zipDirectory is a separate recursive walk that names
 * entries relative to its root, can skip subdirectories and file extensions, and reports
 * unlistable directories through its boolean result. unzipFile extracts entries beneath an output
 * directory, optionally flattening each path to its last name.
 */
package com.lanvalix.fsc.commons.io.file;

import com.lanvalix.fsc.commons.string.StringHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

public class ZipFileHelper 
{
	private static Logger logger = Logger.getLogger(ZipFileHelper.class);
	
	protected ZipFileHelper() { }
	
	public static File createZipWithSize(List<File> fileList, long maxSize, float estCompressionRatio, String zipFileName) throws IOException, IllegalArgumentException
		{
		if (fileList == null || fileList.isEmpty())
			{
			throw new IllegalArgumentException("fileList cannot be null or empty");
			}
		
		if (StringHelper.isEmpty(zipFileName))
			{
			throw new IllegalArgumentException("Must provide a zipFile name");
			}
		
		if (maxSize <= 0)
			{
			throw new IllegalArgumentException("Maxsize must be >=0");
			}
		
		// Together with the next check this limits estCompressionRatio to the open range between 0
		// and 1.
		if (1 - estCompressionRatio <= 0)
			{
			throw new IllegalArgumentException("Estimated compression ratio must be < 1");
			}
		
		if (estCompressionRatio <= 0)
			{
			throw new IllegalArgumentException("Estimated compression ratio must be > 0");
			}
		
		
		// Index of the last file whose estimate keeps the running total below maxSize; stays -1
		// when the first file alone reaches it.
		int fileIndex = -1;
		long totalFileSize = 0;
		
		File curFile = null;
		for (int i = 0; i < fileList.size(); i++)
			{
			curFile = fileList.get(i);
			
			// A file's archived size is estimated as its length times (1 - estCompressionRatio);
			// with 0.75, a 1000-byte file counts as 250.
			long fileSize = (long) (curFile.length() * (1 - estCompressionRatio));
			
			totalFileSize = totalFileSize + fileSize;
			
			// For maxSize 600, ratio 0.75 and files of 1000, 800 and 2000 bytes, the totals run
			// 250, 450, 950, so the loop stops at the third file with fileIndex 1 and only the
			// first two are zipped.
			if (totalFileSize >= maxSize)
				break;
			else
				fileIndex++;
			}
		
		List<File> filesToZip = new ArrayList<File>();
		
		// the first file is always included, even if it alone exceeds maxSize
		filesToZip.add(fileList.get(0));
		
		for (int i = 1; i <= fileIndex; i++)
			{
			filesToZip.add(fileList.get(i));
			}
		
		// Entries are named relative to each listed file's parent directory.
		ZipFileHelper.zipFiles(filesToZip, zipFileName, true);
		
		return new File(zipFileName);
		}
	
    public static void unzipFile(String inputFile, String outputDir) throws ZipException, IOException
    	{
    	unzipFile(inputFile, outputDir, true);
    	}
    
    public static void unzipFile(String inputFile, String outputDir, boolean keepInternalDirectoryStructure) throws ZipException, IOException
    	{
    	FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		InputStream is = null;
		BufferedInputStream bis = null;
		
		int retval = 0;
		
		ZipFile zipFile = new ZipFile(inputFile); 
		Enumeration enumEntries = zipFile.entries();
		
		File outputDirFile = new File(outputDir);
		
		// Only outputDir itself is created here; directories inside it are made per entry with
		// mkdirs.
		if (!outputDirFile.exists())
			{
			outputDirFile.mkdir();
			}
		
		while (enumEntries.hasMoreElements())
			{
			try
				{
				ZipEntry item = (ZipEntry) enumEntries.nextElement();
				
				String itemName = item.getName();
				
				// Flattening keeps only the entry's last name, so a/b/c.txt is written as
				// outputDir/c.txt and same-named entries from different folders overwrite one
				// another.
				if (!keepInternalDirectoryStructure)
					{
					File temp = new File(outputDir + "/" + itemName);
					itemName = temp.getName();
					}
				
				String outputFile = outputDir + "/" + itemName;
				
				File dirName = new File(outputFile);
				
				// reject entries whose path leads outside the output directory
				String canonicalOutputDir = outputDirFile.getCanonicalPath();
				String canonicalTarget = dirName.getCanonicalPath();
				if (!canonicalTarget.equals(canonicalOutputDir)
						&& !canonicalTarget.startsWith(canonicalOutputDir + File.separator))
					{
					throw new ZipException("Entry is outside of the target directory: " + itemName);
					}
				
				if (item.isDirectory())
					{
					dirName.mkdirs();
					}
				else
					{
					// A file entry gets its parent directories created here, since an archive need
					// not contain separate directory entries.
					dirName = dirName.getParentFile();
					
					if (!dirName.exists())
						{
						dirName.mkdirs();
						}
					
					retval = 0;
					
					fos = new FileOutputStream(outputFile);
					bos = new BufferedOutputStream(fos);
					is = zipFile.getInputStream(item);
					bis = new BufferedInputStream(is);
					
					do
						{
						byte[] buffer = new byte[1024];
						
						retval = bis.read(buffer);
						
						if (retval != -1)
							{
							bos.write( buffer, 0, retval );
							}
						}
					while (retval != -1);
					
					}
				
				}
			finally
				{
				// This finally block runs after every entry, even when the copy throws, and hands
				// all four streams to FileHelper.closeNoThrow.
				FileHelper.closeNoThrow(bis);
				FileHelper.closeNoThrow(is);
				FileHelper.closeNoThrow(bos);
				FileHelper.closeNoThrow(fos);
				}
			
			}
		
		zipFile.close(); 
	    	
    	}

	public static void zipFile(File srcDir, String zipFile, boolean relativeToSrcDir) throws ZipException, IOException
		{
		List fileList = new ArrayList();
		fileList.add(srcDir);
		
		zipFiles(fileList, zipFile, relativeToSrcDir);
		}
	
	public static void zipFiles(List fileList, String zipFile, boolean relativeToSrcDir) throws ZipException, IOException
		{
		File rootDir;
		// Number of leading characters cut from each absolute path to form an entry name.
		int endOfParent = 0;
		
	    FileOutputStream dest = new FileOutputStream( zipFile );
	    ZipOutputStream out = new ZipOutputStream( 
	                              new BufferedOutputStream( dest ));

	    try
	    	{
		    for (int index = 0; index < fileList.size(); index++)
		    	{
		   	 	rootDir = ((File)fileList.get(index)).getCanonicalFile();
		   	 	
		   	 	// a parent path of length 3 is a drive root such as "C:\", which already ends in a separator
		   	 	if (relativeToSrcDir)
		   	 	   {
	   	 		   if (rootDir.getParent().length() == 3)
                   {
                       endOfParent = 3;
				   } 
			       else 
			       {
			           // For /home/data/reports the parent /home/data has length 10, so 11
			           // characters are cut and /home/data/reports/a.txt is stored as
			           // reports/a.txt.
			           endOfParent = rootDir.getParent().length() + 1;
	   	 		   }
		   	 	}
		   	 	else
		   	 	   {
		   	 		// Without relativeToSrcDir only three characters are cut, such as a C:\ drive
		   	 		// prefix, leaving the rest of the absolute path as the name.
		   	 		endOfParent = 3;
		   	 	   }
		   	 	
		    	zipIt(rootDir, out, endOfParent);
		
		    	}
		    
		    // Closing inside try writes the archive's central directory and lets any failure while
		    // doing so reach the caller.
		    out.close();
	    	}
	    finally
	    	{
			FileHelper.closeNoThrow(out);
			
			FileHelper.closeNoThrow(dest);
	    	}
		}

	/**
	 * Adds f recursively: a regular file becomes one entry named by its absolute path minus the
	 * first endOfParent characters, while a directory adds only its contents, so empty directories
	 * leave no entry. A null listFiles result counts as empty. Each putNextEntry closes the
	 * previous entry, which is why no closeEntry call appears.
	 */
	private static void zipIt(File f, ZipOutputStream out, int endOfParent) throws IOException 
		{
		final int BUFFER = 2048; 
		byte[] data = new byte[BUFFER]; 
	
		BufferedInputStream origin = null; 
		
		if (f.isFile())
			{
			FileInputStream fis = new FileInputStream(f);
			origin = new BufferedInputStream(fis, BUFFER);
		
			try
				{
		        ZipEntry entry = new ZipEntry(f.getAbsolutePath().substring(endOfParent));
		   
		        out.putNextEntry(entry); 
	
		        int count;
		        
		        while ((count = origin.read(data, 0, BUFFER)) != -1) 
		        	{ 
		        	out.write(data, 0, count); 
		        	} 
	
				}
			finally
				{
				FileHelper.closeNoThrow(origin);
				
				FileHelper.closeNoThrow(fis);
				}
	
			}
		else
			{
			File[] files = f.listFiles();
			
			for (int i = 0; files != null && i < files.length; i++)
				{
				zipIt(files[i], out, endOfParent);
				}
	
			}
		}

	/**
	 * Entries are named relative to directory; the result is false when any directory beneath it
	 * could not be listed.
	 */
	public static boolean zipDirectory(String directory, String outputFile, String[] excludeDirs, String[] excludeExtensions) throws IOException 
		{
		boolean success = false;
		FileOutputStream fos = null;
		ZipOutputStream zos = null;
		
		try
			{
			fos = new FileOutputStream(outputFile);
			
			zos = new ZipOutputStream(fos);
			
			File zipTestDir = new File(directory);
	
			if (zipTestDir.exists())
				{
				success = zipDirectory(zos, zipTestDir, zipTestDir, excludeDirs, excludeExtensions);
				}
			}
		finally
			{
			if (zos != null)
				{
				zos.close();
				}
			
			if (fos != null)
				{
				fos.close();
				}
			}
	
		return success;
		}

	/**
	 * baseDir is the directory being walked and absParentPath stays the root throughout, so every
	 * entry name and exclusion is resolved against the root.
	 */
	private static boolean zipDirectory(ZipOutputStream zos, File baseDir, File absParentPath, String[] relativeExcludeDirs, String[] excludeExtns) throws IOException 
		{
	    boolean success = true;
	    File[] fileList = baseDir.listFiles();
	    
	    FileInputStream fis;
	    
	    int count;
	    byte[] bytes;
		
		if (fileList != null)
			{
			// keep empty directories in the archive
		    if (fileList.length == 0 && !baseDir.equals(absParentPath)) 
		    	{
				// The root's path length plus one skips the separator, and the trailing slash
				// marks a directory entry; the root is left out because it has no relative name.
				String path = baseDir.getPath().substring(absParentPath.getPath().length() + 1) + "/";
				ZipEntry entry = new ZipEntry(path);
		       
				zos.putNextEntry(entry);
		        
				zos.closeEntry();
		    	} 
		    
			for (int index = 0; index < fileList.length; index++) 
				{
				File f = fileList[index];
				
				if (f.isDirectory()) 
					{
					boolean exclude = false;
					
					if (relativeExcludeDirs != null)
						{
						// Each exclude entry is made relative to the root and wrapped in slashes,
						// then matched case-insensitively as a prefix of the directory path plus a
						// slash; with root /src and exclude build, /src/build and /src/build/tmp
						// are skipped but /src/builder is not.
						for (int index2 = 0; index2 < relativeExcludeDirs.length; index2++)
							{
							String relativeExcludeDir = relativeExcludeDirs[index2].replace('\\', '/');
							
							relativeExcludeDir = StringHelper.trimLeft(relativeExcludeDir, '/');
							
							relativeExcludeDir = '/' + relativeExcludeDir;
							
							relativeExcludeDir = StringHelper.trimRight(relativeExcludeDir, '/');
							
							relativeExcludeDir += '/';
							
							String excludeDir = absParentPath.getAbsolutePath().replace('\\', '/') + relativeExcludeDir;
							
							String currentDir = f.getAbsolutePath().replace('\\', '/') + '/';
							
							if (currentDir.toLowerCase().startsWith(excludeDir.toLowerCase()))
								{
								exclude = true;
								}
							}
						}
					
					if (!exclude)
						{
						boolean tmpSuccess = zipDirectory(zos, f, absParentPath, relativeExcludeDirs, excludeExtns);
						// Once false, success stays false, while the remaining siblings are still
						// zipped.
						if (success)
							{
							success = tmpSuccess;
							}
						}
					}
		        else if (f.isFile())
		            {
					boolean exclude = false;
					
					for (int i = 0; excludeExtns != null && i < excludeExtns.length; i++)
						{
						String excludeExt = excludeExtns[i];
						
						if (!StringHelper.isEmpty(excludeExt))
							{
							// Only the text after the last dot counts as the extension, compared
							// ignoring case; Report.TXT matches txt, and a name without a dot
							// never matches.
							String[] tokens = f.getName().split("\\.");
							
							if (tokens != null && tokens.length > 1)
								{
								String extension = tokens[tokens.length - 1];
								
								if (extension.equalsIgnoreCase(excludeExt))
									{
									exclude = true;
									
									break;
									}
								}
							}
						}
					
					if (!exclude)
						{
						fis = new FileInputStream(f);
			            
						// With root /src, the file /src/a/b.txt is stored as a/b.txt.
						String path = f.getPath().substring(absParentPath.getPath().length() + 1);
						ZipEntry entry = new ZipEntry(path);
			            
						zos.putNextEntry(entry);
			            
						bytes = new byte[1024];
						
						count = 0;
						
						while (count != -1) 
							{
							count = fis.read(bytes);
			                
							if (count > 0) 
								{
								zos.write(bytes, 0, count);
				            	}
				           	}
				
						fis.close();
						
						zos.closeEntry();
						
						}
		            }
				}
			}
	    else 
	    	{
		    // An unlistable directory is logged and reported as failure, while the caller keeps
		    // walking its siblings.
		    logger.error("Error reading directory " + baseDir);
		    
		    success = false;
		} 
	    	
		return success;
		}
}
