package com.lanvalix.fsc.jdc;

import java.io.InputStream;

public class CommandLineExecuteHelper
{
	/** Obtain the results of running a DOS command.*/
	static public String getResultsFromDosCommand(String sCommand) throws Exception
	{
		String result = null;

		Process process = Runtime.getRuntime().exec(sCommand);
		InputStream bio = process.getInputStream();

		byte buffer[] = new byte[10240];
		int len = -1;
		len = bio.read(buffer);

		if (len > 0)
		{
			result = new String(buffer, 0, len);
		}

		return result;
	}
}
