package com.lanvalix.fsc.commons.io;

import com.lanvalix.fsc.commons.util.MiscHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;

/**
 *	Reads the standard out and standard error of an external process on its own thread, so the process is not left
 *	blocked on unread output. The output can be logged and optionally captured to Java streams, and text can be
 *	written to the standard in of the process.<br>
 *	<br>
 *
 *
 */
public class ProcessRedirector extends Thread{

	private static Logger logger = Logger.getLogger(ProcessRedirector.class);

	private boolean monitorProcessExit = true;

	private boolean verbose = true;

	private boolean isRunning = false;

	private Process process = null;

	private String processDescription = "";

	private BufferedReader inp = null;

	private BufferedReader err = null;

	private BufferedWriter out = null;

	private BufferedWriter capturedInp = null;

	private BufferedWriter capturedErr = null;

	/**
	 * waitingMessage and waitingThread are set while a caller waits in waitForMessage and are
	 * cleared once the message is seen or the wait ends.
	 */
	private String waitingMessage = null;

	// Thread which is blocking until it sees 'waitingMessage' on the console.
	private Thread waitingThread = null;



	/**
	 *	Basic constructor of Rediretor. This will make whatever is produced to the error and input streams of the
	 *	process (that is standard out and standard error of the process) to write to the result from the standard in
	 *	and standard error of THIS process (that is, the invoking Java process).<br>
	 *	<br>
	 *	@param	process. The process to derive input and error streams from.<br>
	 *	@param	processDescription. Description, will be appended on all reports.<br>
	 */
	public ProcessRedirector(Process process, String processDescription) {
		this(process, processDescription, true, true, null, null);
	}


	/**
	 *	Will make whatever is produced to the error and input streams of the process (that is standard out and
	 *	standard error of the sub-process) to write to the result from the standard in and standard error of THIS
	 *	process (that is, the invoking Java process).<br>
	 *	<br>
	 *	@param	process. The process to derive input and error streams from.<br>
	 *	@param	processDescription. Description, will be appended on all reports.<br>
	 *  @param  verbose. If TRUE write process results (including exit-messages) to JVM level logger.<br>
	 */
	public ProcessRedirector(Process process, String processDescription, boolean verbose) {
		this(process, processDescription, verbose, true, null , null);
	}


	/**
	 *	Optional constructor of Rediretor. This will, in addition of normal inpt and error stream redirection, capture
	 *	the input and error stream to Java streams. Thus, if a user wants to apture the process input stream (StdInp)
	 *	of the sub-process it can pass an output stream as capturedInp. The sub-process
	 *	will also (if verbose is TRUE) be logged to the JVM default logger. This constructor also has the option to
	 *	pass in no streams capturing output instances (by passing NULL).<br>
	 *	<br>
	 *	@param	process. The process to derive input and error streams from.<br>
	 *	@param	processDescription. Description, will be appended on all reports.<br>
     *  @param  verbose. If TRUE write process results (including exit-messages) to JVM level logger.<br>
     *  @param  monitorProcessExit. If TRUE keep reading until the process has exited.<br>
     *	@param	capturedInp. (If not NULL) The output stream to write input stream of sub process
     *                                              (standard out).<br>
	 *	@param	capturedErr. (If not NULL) The output stream to write error stream of sub process
	 *                                              (standard error).<br>
     */
	public ProcessRedirector(Process process, String processDescription,
					         boolean verbose,
					         boolean monitorProcessExit,
					         OutputStream capturedInp,
					         OutputStream capturedErr) {

	    try {
	        // Output writer to process
	        out = new BufferedWriter(new OutputStreamWriter(process.getOutputStream(), "windows-1252"));

	        // Standard out.
	        inp = new BufferedReader(new InputStreamReader(process.getInputStream(), "windows-1252"));

	        // Standard error.
	        err = new BufferedReader(new InputStreamReader(process.getErrorStream(), "windows-1252"));

	        if( capturedErr != null)
			    this.capturedErr = new BufferedWriter(new OutputStreamWriter(capturedErr));

			if( capturedInp != null)
			    this.capturedInp = new BufferedWriter(new OutputStreamWriter(capturedInp));
	    }
	    catch (UnsupportedEncodingException uee) {
	        logger.error("windows-1252 is not supported by the Java VM", uee);
	    }

		this.process = process;
		this.verbose = verbose;
		this.processDescription = processDescription;
		this.monitorProcessExit = monitorProcessExit;

		this.start();

		// The thread running.
		this.isRunning = true;
	}


	@Override
	public void run() {
		String readIS = "";
		String readError = "";
		// Remaining iterations; replenished while the monitored process is still running.
		int loopCount = 5;
		
		// The loop also ends once both streams have reached end of stream and readLine has
		// returned null. Without exit monitoring it runs only five passes, about 250 ms of
		// sleeping. With monitoring, each pass while the process is alive puts the count back, so
		// about five passes remain after exit to drain what is left.
		while (loopCount > 0 && !(readIS==null && readError==null)) {
			try {
				loopCount--;
				// ready() keeps one thread from blocking on stdout while stderr fills up, and the
				// other way round.
				while ( inp.ready() ) {
					readIS = inp.readLine();
					if (readIS != null) {
						if (verbose)
							logger.debug(processDescription+": "+readIS);
						if( capturedInp != null) {
						    // Lines are always rewritten with CRLF, whatever terminator the
						    // process used. Flushing each line lets the consumer see it at once.
						    capturedInp.write(readIS+"\r\n");
						    capturedInp.flush();
						}
						// Check if we are looking for a message.
						this.checkForMessageBlock(readIS);
					}
				}
				while ( err.ready() ) {
					readError = err.readLine();
					if (readError != null) {
						if (verbose)
							logger.debug(processDescription+": (stderr) "+readError);
						if( capturedErr != null) {
				            capturedErr.write(readError+"\r\n");
							capturedErr.flush();
						}

						// Check if we are looking for a message.
						this.checkForMessageBlock(readError);
					}
				}
				// No reason to loop like mad if there isn't anything to do.
				
				MiscHelper.sleep(50);

				if (monitorProcessExit && !this.hasExited()) {
                    loopCount++;
                }
			}
			catch (IOException iex) {
		        String errMsg = "Error originating from ProcessRedirector\r\n";

		        if (verbose)
					logger.debug(errMsg, iex);
				if( capturedErr != null) {
					try {
						capturedErr.write(errMsg);
					}
					catch (IOException ex) {
						logger.error("Unable to write error message to stream", ex);
					}
				}
			}
		}

		if (verbose) {
	        String msg = processDescription+": Process has now exited\r\n";
    	    logger.debug( msg );
			if( capturedErr != null) {
                try {
                    capturedErr.write(msg);
                }
                catch (IOException ex) {
                    logger.error("Unable to write error message to stream", ex);
                }
            }
        }

		// Clearing the process makes waitForMessage stop waiting early.
		process = null;
		isRunning = false;
	}



	/**
	 * Returns TRUE if the running thread completed within the specified time.
	 * If the thread is not finished at the end of time-out interval FALSE is returned.
	 * @param   maxMilliseconds (timeout)
	 * @return
	 */
	public boolean waitForCompletion( int maxMilliseconds) {
		int remaining = maxMilliseconds;
		// Polls in 50 ms steps, so 120 ms means up to three sleeps (150 ms). A timeout of zero or
		// less returns at once.
		while( isRunning && (remaining > 0)) {
			MiscHelper.sleep(50);
			remaining -= 50;
		}

		return !isRunning;
	}


	// Generic method to wait for some key-work to appear in the console ( read by this thread).
	// Method will wait until either 1) the calling thread is interrupted via checkForMessageBlock
	// or 2) the given timeout is reached.
	/**
	 *	Blocks the calling thread until the given message appears in the process output.
	 *
	 * @param  message             Text to wait for
	 * @param  timeoutInMilliseconds Maximum time to wait
	 * @exception  Exception       If the message did not appear in time
	 */
	public void waitForMessage(String message, long timeoutInMilliseconds) throws Exception {
		// Store the thread we'll interrupt to.
		waitingThread = Thread.currentThread();

		// Remember the message we wait for.
		waitingMessage = message;

		// Waits in 250 ms steps, with the remainder dropped. For example, 1000 ms gives four
		// sleeps, 600 ms gives two (500 ms), and 250 ms or less gives one.
		long numOfSleeps = (timeoutInMilliseconds > 250) ? timeoutInMilliseconds / 250 : 1;

		// Any interrupt of the calling thread counts as the message having been seen, and the
		// method returns normally. The interrupt status is cleared when the exception is thrown.
		try {
			// The wait also ends once run() has cleared the process, and that still reports a
			// timeout.
			while (numOfSleeps > 0 && process != null) {
				Thread.sleep(250);
				numOfSleeps--;
			}

			throw new Exception("Wait for message '" + message + "' timed out.");
		}
		catch (InterruptedException iex) {
			// The awaited message was seen.
			numOfSleeps++;
		}
		finally {
			waitingThread = null;
			waitingMessage = null;
		}
	}


	/**
	 *	Writes text to the standard in of the process.
	 *
	 * @param  text                 Text to write
	 * @exception  IOException      If writing fails
	 */
	public void writeMessage(String text)
		throws IOException
	{

		// No newline is added. The flush makes the text reach the process right away.
		out.write(text);
		out.flush();
	}


	// Interrupts the waiting thread if the message it waits for is found.
	private void checkForMessageBlock(String message) {
		// Substring match, applied to lines from both standard out and standard error.
		if (waitingThread != null && waitingMessage != null && message.contains(waitingMessage)) {
			// Message we're waiting for is found, tell the thread by interrupting it.
			Thread toInterrupt = waitingThread;
			waitingThread = null;
			waitingMessage = null;
			toInterrupt.interrupt();
		}
	}

	// Helper method for testing if process has exited.
    // @returns true if the process has exited, false otherwise
    private boolean hasExited() {
        boolean rc = false;

        try {
            // exitValue throws IllegalThreadStateException while the process is still running,
            // which makes this a check that does not block.
            process.exitValue();

            rc = true;
        }
        catch (IllegalThreadStateException ex) {

        }

        return rc;
    }
}
