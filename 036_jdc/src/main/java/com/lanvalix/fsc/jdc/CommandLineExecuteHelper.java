package com.lanvalix.fsc.jdc;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class CommandLineExecuteHelper
{
	/** Obtain the results of running a DOS command.*/
	static public String getResultsFromDosCommand(String sCommand) throws Exception
	{
		String result = null;

		Process process = Runtime.getRuntime().exec(sCommand);
		// The command gets no input; closing it keeps a command that waits for input from
		// blocking the read to the end of its output.
		process.getOutputStream().close();
		InputStream bio = process.getInputStream();

		byte buffer[] = new byte[10240];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int len = -1;
		while ((len = bio.read(buffer)) != -1)
		{
			out.write(buffer, 0, len);
		}

		if (out.size() > 0)
		{
			result = new String(out.toByteArray());
		}

		return result;
	}
}
