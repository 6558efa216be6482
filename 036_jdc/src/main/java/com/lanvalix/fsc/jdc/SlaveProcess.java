/*
 * Launches a separate JVM that runs the slave bootstrap class, then watches it from three
 * background threads: a monitor that applies a heartbeat timeout and a forbidden time window, and
 * two threads that copy the child's stderr and stdout to this process's own streams. Callers
 * construct it, call start once, and call tickDeadmansTimer whenever the slave shows signs of
 * life; otherwise the monitor keeps reporting TIMEOUT to the listener. destroy either logs the
 * exit code of a finished process or asks a live one to stop and waits for it, then wakes the
 * monitor. Once the process has ended, the monitor deletes the running directory and reports the
 * exit code.
 */
package com.lanvalix.fsc.jdc;

import com.lanvalix.fsc.jdc.constants.Status;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.NDC;

public class SlaveProcess
{
	private static final Logger logger = Logger.getLogger(SlaveProcess.class);
	private static final String PROPERTY_ENABLE_DEBUGGING = "ENABLE_DEBUGGING";
	
	public static final String PROPERTY_DEADMANS_TIMER_EXPIRE = "DEADMANS_TIMER_EXPIRE";
	/**
	 * 1 * 60 * 1000 = 60,000 ms, one minute; the DEADMANS_TIMER_EXPIRE system property, read in
	 * milliseconds, overrides it.
	 */
	public static final long DEFAULT_DEADMANS_TIMER_EXPIRE = 1 * 60 * 1000;
	
	private ListenerService listener = null;
	private Process process = null;
	
	private String slaveID = null;
	private String remoteHost = null;
	private int remotePort = 0;
	
	/**
	 * Epoch milliseconds of the last tick; the monitor compares the current time minus this value
	 * against deadmansTimerExpire.
	 */
	private long deadmansTime = 0;
	private long deadmansTimerExpire = 0;
	
	private File runningDirectory = null;
	
	private boolean destroyed = false;
	
	/**
	 * Lock the monitor thread waits on between checks, so destroy can wake it early; sleeping is
	 * true only while that wait is in progress.
	 */
	private Object sleepToken = new Serializable() {};
	private boolean sleeping = false;
	
	public SlaveProcess(ListenerService listener, String slaveID, String remoteHost, int remotePort, File runningDirectory)
	{
		this.listener = listener;
	
		this.slaveID = slaveID;
		this.remoteHost = remoteHost;
		this.remotePort = remotePort;
		
		this.runningDirectory = runningDirectory;
		
		destroyed = false;
		
		// The expiry is read once here, so changing the property later has no effect on this
		// instance.
		configureDeadmansTimerExpire();
	}
	
	public Process getProcess()
	{
		return process;
	}
	
	/**
	 * isRunning, destroy and the stream threads all use process, so they assume start has already
	 * succeeded; before that they would hit a null process.
	 */
	public void start(String workingFolder, Properties props, int minMemory, int maxMemory) throws IOException
	{
		// A ./java folder, resolved against the current working directory, takes precedence over
		// JAVA_HOME.
		String javaHome = "./java";
		if (new File(javaHome).exists() == true)
		{
			logger.info("Using JDC provided JVM");
		}
		else
		{
			Map env = System.getenv();
			if (env == null) throw new IOException("Cannot determine java home to spawn another java process");
			javaHome = (String)env.get("JAVA_HOME");
			logger.info("Using JVM at " + javaHome);
		}

		String Xms = minMemory + "m";
		String Xmx = maxMemory + "m";
		// Canonical absolute paths, joined by the platform separator, so the slave can find
		// jdc.jar and log4j.jar from its own running directory.
		String classpath = new File(workingFolder + "/jdc.jar").getAbsoluteFile().getCanonicalPath() 
					+ File.pathSeparator + new File(workingFolder + "/lib/log4j.jar").getAbsoluteFile().getCanonicalPath();
		//Add support for remote debugging slaves by setting the system property ENABLE_DEBUGGING
		String enableDebugging = System.getProperty(PROPERTY_ENABLE_DEBUGGING);
		List<String> debugLine = new ArrayList<String>();
		// Any value other than "false" (ignoring case), such as "true" or "yes", turns debugging
		// on, and the port comes from JDCUtils.findNextAvailableTCPPort starting at 5000.
		if ((enableDebugging != null) && ("false".equalsIgnoreCase(enableDebugging) == false))
		{
			int port = JDCUtils.findNextAvailableTCPPort(5000);
			debugLine.add("-Xdebug");
			debugLine.add("-Xrunjdwp:transport=dt_socket,server=y,suspend=n,address=" + port);
			logger.info("Slave " + slaveID + " can be debugged remotely on port " + port);
		}
		
		List<String> sysProps = new ArrayList<String>();
		// The slave receives its ID and the server address as system properties, followed by one
		// -D per entry in props.
		sysProps.add("-D" + "slaveID" + "=" + slaveID);
		sysProps.add("-D" + "serverHost" + "=" + remoteHost);
		sysProps.add("-D" + "serverPort" + "=" + remotePort);
		
		// Iterating keySet covers only keys stored directly in props, not its defaults, and the
		// cast fails for any non-String key.
		Iterator itr = props.keySet().iterator();
		while (itr.hasNext() == true)
		{
			String key = (String)itr.next();
			String value = props.getProperty(key);
			sysProps.add("-D" + key + "=" + value);
		}
		
		// Absolute, as the slave is started in its own running directory.
		String javaPath = new File(javaHome, "bin" + File.separator + "JDC_Slave_Java.exe").getAbsolutePath();
		
		// A missing executable is only logged here; exec below then fails with an IOException.
		if(new File(javaPath).exists() == false) {
			logger.error("Make sure java is located at jdc/java and java.exe has been copied and renamed to JDC_Slave_Java.exe");
		}
		// The order matters: the executable, then JVM options, then the main class last, since
		// anything after the class name would reach the slave as a program argument.
		List<String> command = new ArrayList<String>();
		command.add(javaPath);
		command.add("-classpath");
		command.add(classpath);
		// Lets a JVM without permanent generation (Java 8 and later) start despite MaxPermSize.
		command.add("-XX:+IgnoreUnrecognizedVMOptions");
		command.add("-XX:MaxPermSize=128m");
		command.add("-Xms" + Xms);
		command.add("-Xmx" + Xmx);
		command.addAll(debugLine);
		command.addAll(sysProps);
		command.add("com.lanvalix.fsc.jdc.SlaveBootStrap");
		logger.debug("Excuting command: " + command);
		// A null environment means the child inherits this process's environment, and its working
		// directory is runningDirectory.
		process = Runtime.getRuntime().exec(command.toArray(new String[command.size()]), null, runningDirectory);
	
		// Starting the timer at launch matters: with deadmansTime still 0, the monitor's first
		// check would report TIMEOUT straight away.
		tickDeadmansTimer();		
		
		Runnable runnable = new Runnable()
			{
				public void run()
				{
					runProcessMonitor();
				}		
			};
		new Thread(runnable, "Process Monitor (" + slaveID + ")").start();
		
		runnable = new Runnable()
			{
				public void run()
				{
					runErrorStreamConsumer();
				}		
			};
		new Thread(runnable, "ErrorStream Proxy (" + slaveID + ")").start();
		
		runnable = new Runnable()
			{
				public void run()
				{
					runOutputStreamConsumer();
				}		
			};
		new Thread(runnable, "InputStream Proxy (" + slaveID + ")").start();
		
		logger.info("Successfully created slave " + remoteHost + ":" + remotePort + "/" + slaveID);
	}
	
	/**
	 * calledFrom is used only in the log message, and the destroyed flag makes every later call a
	 * no-op.
	 */
	public void destroy(String calledFrom)
	{
		if (destroyed == false)
		{
			destroyed = true;
			
			try
			{
				// exitValue throws IllegalThreadStateException while the process is still running,
				// and that is what selects the shutdown branch below.
				int exitValue = process.exitValue();
				logger.info("Slave " + toString() + " has exited with code " + exitValue + " From : " + calledFrom);	
				
				// Reads whatever stderr the exited process left unread; the error stream thread
				// may already have consumed part of it.
				BufferedReader errorStream = new BufferedReader(new InputStreamReader(process.getErrorStream()));
				String str = null;
				StringBuffer errors = new StringBuffer();
				try
				{
					while ((str = errorStream.readLine()) != null)
					{
						errors.append(str).append("\n");
					} 
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
				logger.info("Slave Error : " + errors);
			}
			catch (IllegalThreadStateException ex)
			{
				//Send a ctrl-c to the process to make it gracefully shutdown
				try
				{
					OutputStream os = process.getOutputStream();
					os.write(3); //3 = ASCII Code for Ctrl-C
					os.flush();
				}
				catch (IOException ex1)
				{
					//Something is wrong with the JVM and it is not accepting input, brutally kill it
					process.destroy();
				}
				try
				{
					// Blocks with no timeout until the process exits, whether it stopped after the
					// written byte or after destroy.
					process.waitFor();
				}
				catch (InterruptedException ex1)
				{
					//Ignore
				}
				logger.info("Slave " + toString() + " has been destroyed");
			}
			
			// Wakes the monitor so it sees the exit now, instead of after up to one second.
			synchronized(sleepToken)
			{
				if (sleeping == true) sleepToken.notifyAll();
			}
		}
	}
	
	private void runProcessMonitor()
	{
		NDC.push(remoteHost + ":" + remotePort + "/" + slaveID);
		
		while (isRunning() == true)
		{
			// For example, with the 60,000 ms default and a last tick at time 10,000, at time
			// 70,000 the difference reaches the limit and TIMEOUT is reported. It is reported
			// again on every pass until the timer is ticked or the process exits, and it takes
			// precedence over FORBIDDEN_TIME.
			if ((System.currentTimeMillis() - deadmansTime) >= deadmansTimerExpire) 
			{
				listener.notifySlaveDisallowed(slaveID, Status.TIMEOUT);
			}
			else if (JDCUtils.isForbiddenTimeFrame() == true)
			{
				listener.notifySlaveDisallowed(slaveID, Status.FORBIDDEN_TIME);
			}

			synchronized(sleepToken)
			{
				sleeping = true;
				
				try
				{
					// Waits for up to 1000 ms per pass, or less if destroy calls notifyAll.
					sleepToken.wait(1000);
				}
				catch (InterruptedException ex)
				{
					// Do nothing
				}
				
				sleeping = false;
			}
		} //end while isRunning
		
		// Runs only after the loop sees the process exit; a failed delete only logs a warning.
		if (JDCUtils.deleteFolderAndContents(runningDirectory) == false)
		{
			logger.warn("Some or all files associated with slave could not be deleted.  These will be cleaned up next time the listener starts.");
		}
		
		listener.notifySlaveExited(slaveID, process.exitValue());
	}
	
	private void runErrorStreamConsumer()
	{
		runStreamConsumer(process.getErrorStream(), System.err);
	}
	
	private void runOutputStreamConsumer()
	{
		runStreamConsumer(process.getInputStream(), System.out);
	}
	
	/**
	 * Copies the stream in chunks of up to 1024 bytes. read blocks, so isRunning is checked only
	 * between reads, and an IOException ends the copy.
	 */
	private void runStreamConsumer(InputStream is, PrintStream os)
	{
		byte[] buffer = new byte[1024];
		try
		{
			while (isRunning() == true)
			{
				int length = is.read(buffer);
				if (length > 0) os.write(buffer, 0, length);
			}
		}
		catch (IOException ex)
		{
			//Slave process is no longer running so break out of the while loop
		}
	}
	
	/**
	 * A process counts as running exactly when exitValue throws IllegalThreadStateException.
	 */
	public boolean isRunning()
	{
		boolean result = true;
		try
		{
			process.exitValue();
			result = false;  //If we got to here, the process finished w/o exception
		}
		catch (IllegalThreadStateException ex)
		{
			result = true;  //We should stay in this loop until the running process is complete
		}
		return result;
	}

	public long getDeadmansTime()
	{
		return deadmansTime;
	}
	
	public void tickDeadmansTimer()
	{
		deadmansTime = System.currentTimeMillis();
	}
	
	/**
	 * A non-numeric value logs a warning and keeps the default; any parsable value is used as is,
	 * including zero or a negative number.
	 */
	private void configureDeadmansTimerExpire()
	{
		deadmansTimerExpire = DEFAULT_DEADMANS_TIMER_EXPIRE;
		
		try
		{
			String str = System.getProperty(PROPERTY_DEADMANS_TIMER_EXPIRE);
			if (str != null) deadmansTimerExpire = Long.parseLong(str);
		}
		catch (NumberFormatException ex)
		{
			logger.warn("Invalid property " + PROPERTY_DEADMANS_TIMER_EXPIRE + ".  Using default: " + deadmansTimerExpire);
		}
	}
	
	public String toString()
	{
		return remoteHost + ":" + remotePort + "/" + slaveID;
	}
	
	public String getRemoteHost()
	{
		return remoteHost;
	}
	
	public int getRemotePort()
	{
		return remotePort;
	}
}
