package com.lanvalix.fsc.common;

import com.lanvalix.fsc.commons.io.ProcessRedirector;

public class ProcessOutputRedirector extends ProcessRedirector
{
	// The creator of this class should provide a process description which will help identify
	// where in the code the process was started.
	public ProcessOutputRedirector(Process process, String processDescription)
	{
		// All redirection is done by ProcessRedirector. This constructor only forwards both
		// arguments.
		super(process, processDescription);
	}
}
