package com.lanvalix.fsc.jdc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import junit.framework.Assert;

public class JDCTestUtils
{
	/**
	 * Create a new random file.
	 */
	public static File createRandomFile(String fileName, long size) throws Exception
	{
		File file = new File(System.getProperty("java.io.tmpdir") + "/" + fileName);
		return createRandomFile(file, size);
	}

	/**
	 * Create a new random file.
	 */
	public static File createRandomFile(File file, long size) throws Exception
	{
		OutputStream os = null;
		
		try
		{
			os = new BufferedOutputStream(new FileOutputStream(file));
			
			for (int i = 0; i < size; i++)
			{
				os.write((byte)(Math.random() * 255.0));
			}
		}
		finally
		{
			JDCUtils.closeNoThrow(os);
		}
		
		return file;
	}
	
	public static void assertFilesEqual(File sourceFile, File targetFile) throws Exception
	{
		InputStream is1 = null;
		InputStream is2 = null;

		Assert.assertEquals("lengths did not match", sourceFile.length(), targetFile.length());
		
		try
		{
			is1 = new BufferedInputStream(new FileInputStream(sourceFile));
			is2 = new BufferedInputStream(new FileInputStream(targetFile));
			
			int ch1 = is1.read();
			int ch2 = is2.read();
			
			do
			{
				Assert.assertEquals("bytes should be same", ch1, ch2);
				
				ch1 = is1.read();
				ch2 = is2.read();
			}
			while(ch1 != -1 && ch2 != -1);
		}
		finally
		{
			JDCUtils.closeNoThrow(is1);
			JDCUtils.closeNoThrow(is2);
		}
	}
}
