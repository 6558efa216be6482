package com.lanvalix.fsc.jdc;

import java.io.File;

import org.apache.log4j.Logger;

public class FileAndTaskHelper
{
	private final static String SQL_ADMINISTRATOR = "sa"; 
	private final static String DEFAULT_DB_PASSWORD = "<DB_PASSWORD>";
	private static final Logger logger = Logger.getLogger(FileAndTaskHelper.class); 

	/**
	 * Attempt to delete the given file.  If this fails, attempt to unlock the file depending on
	 * what sort of file it is (detach an MDF database or stop an EXE) and try the delete again.
	 */
	public static boolean delete(File file)
	{
		boolean result = false;
	
		if (file.delete())
		{
			result = true;
		}
		else
		{
			if (file.getPath().toLowerCase().matches(".*[.]mdf"))
			{
				logger.info("Initial delete failed, attempting to detach database: "+file);
				detachMDF(normalizedPath(file));
				threadSleepNoThrow(5000);
				result = file.delete();
			}	
			if (file.getPath().toLowerCase().matches(".*[.]exe"))
			{
				logger.info("Initial delete failed, attempting to stop exe: "+file);
				terminateRunningExec(normalizedPath(file));
				threadSleepNoThrow(5000);
				result = file.delete();
			}	
		}
		
		return result;
	}
	/** Given a file, return a format that is suitable for DOS interaction, etc. */
	private static String normalizedPath(File file)
	{
		String path = file.getPath();
		path = path.replaceAll("\\\\[.]\\\\", "\\\\");
		return path;
	}
	/** Convenience method for sleeping. */
	private static void threadSleepNoThrow(int ms)
	{
		try { Thread.sleep(ms); }  catch (InterruptedException ex) {}
	}

	/** 
	 * Kill programs whose command line contains the given text, such as part of a path like
	 * \database\deployments\Builds\90b7faf093219684efdf9b6c4d2a2d4f-480
	 */
	public static boolean terminateRunningExec(String exeMatch) 
	{
		try
		{
			String match = exeMatch.replaceAll("^[.]","").replaceAll("\\\\","\\\\\\\\");
			String wmicCmd = "wmic process WHERE \"commandline like '%"+match+"%'\" Call Terminate";
			logger.info("Killing running programs via wmic.\r\n"+wmicCmd);
			
			String killResult = CommandLineExecuteHelper.getResultsFromDosCommand(wmicCmd);
			
			logger.info("Kill result: : "+killResult);
			
			return true;
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}

		return false;
	}

	/** 
	 * Given a path to a DB file, take the matching database offline and detach it
	 * so that the MDF file can be deleted.
	 */
	public static boolean detachMDF(String dbMatch)
	{

		// quotes are doubled so the path stays inside the SQL string literal
		String match = dbMatch.replaceAll("^[.]","%").replace("'", "''"); 
		String sql = 
			"DECLARE @DatabaseName VARCHAR(255); "+
			"SET @DatabaseName = (SELECT DB_NAME(database_id) FROM sys.master_files WHERE physical_name LIKE '"+match+"');"+
			" EXEC('ALTER database ['+@DatabaseName+'] set offline with ROLLBACK IMMEDIATE');"+
			" EXEC sp_detach_db @DatabaseName;";
		
		logger.info("Detaching file via SQL.\r\n"+sql);
		
		String sqlCmdLine = 
			 "osql -U "+SQL_ADMINISTRATOR+" -P "+DEFAULT_DB_PASSWORD+" -Q \""+
			sql+
			"\"";
		
		try
		{
			logger.info("Detach result : "+CommandLineExecuteHelper.getResultsFromDosCommand(sqlCmdLine));
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}

	
	/**
	 * Shutdown JDC and all ApplicationSlaves by killing their processes and restarting the listener service.
	 */
	public static void forcablyShutDownJDCAndSlaves()
	{
		try
		{
			logger.info("Begining restart...");
			terminateRunningExec("\\jdc\\deployments\\");
			terminateRunningExec("JDC_Slave_Java.exe");
			terminateRunningExec("%iexplore.exe%SCODEF:%CREDAT:%/prefetch:2");
			logger.info("Force-shutdown on JDC (end of log)");
			logger.info("Calling net stop jdc_listener:\r\n"+
				CommandLineExecuteHelper.getResultsFromDosCommand("cmd /c (echo Restarting JDC & net stop jdc_listener & net start jdc_listener)"));
		}
		catch (Exception ex)
		{
			logger.error("Failed to force-shutdown JDC");
			ex.printStackTrace();
		}
	}
}
