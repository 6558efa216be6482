/*
 * A logging Z39.50 proxy that serves clients one after another: for each accepted client it opens
 * a new connection to target_host:target_port and builds two ZLogFilter objects, whose
 * constructors start their own threads. All state is static and shared with the filters: they call
 * log, which opens ZLog.txt in append mode on first use, and they maintain numActive and close
 * psOut when the last one finishes, so the next log call reopens the file. process_arguments fills
 * the settings before the accept loop, and main returns at once if it reports a problem.
 */
package com.lanvalix.fsc.Z3950.test;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

public class ZLog {
    private static final int DEFAULT_LISTENING_PORT = 2100;
    private static final int DEFAULT_TARGET_PORT = 210;
    private static final String DEFAULT_TARGET_HOST = "localhost";

    public static boolean verbose = false;
    /**
     * Count of live filter threads; ZLogFilter constructors increment it and finishing filters
     * decrement it while holding the lock on LOGNAME.
     */
    public static int numActive = 0;
    /**
     * Null means the log is closed; log reopens it on the next call.
     */
    public static PrintStream psOut = null;

    public static final String LOGNAME = "ZLog.txt";
    public static int listening_port = DEFAULT_LISTENING_PORT;
    public static int target_port = DEFAULT_TARGET_PORT;
    public static String target_host = DEFAULT_TARGET_HOST;

    /**
     * Synchronized so messages from the two directions do not interleave within a line, and so the
     * lazy open happens once.
     */
    public static synchronized void log(String msg) {
        if (psOut == null) {
            try {
                // Append mode keeps earlier output, so reopening after the last filter closed the
                // stream continues the same file.
                psOut = new PrintStream(new FileOutputStream(LOGNAME, true));
                if (verbose) {
                    System.out.println("Opened log file");
                }
            } catch(IOException ioe) {
                // On failure the message is dropped and the open is tried again on the next call.
                psOut = null;
                System.out.println("Unable to open logging file " + LOGNAME);
            }
        }

        if (psOut != null) {
            psOut.println(msg);
            psOut.flush();
        }
    }

    public static void main(String[] args) {
        if (!process_arguments(args)) {
            return;
        }

        if (verbose) {
            System.out.println("ZLog - Z3950 logging proxy v1.0");
            System.out.println("Output will be written to " + LOGNAME);
            System.out.println("Listening on port " + listening_port + "...");
            System.out.flush();
        }

        // Cleared by any listen, accept or connect failure, which ends the loop after the current
        // pass; if listening fails the loop is never entered.
        boolean keepRunning = true;
        // Listen to port: listening_port

        ServerSocket serverSocket = null;

        try {
            serverSocket = new ServerSocket(listening_port);
        } catch (IOException ioe) {
            System.out.println("Could establish listener on port " +
                                listening_port + ": " + ioe);
            keepRunning = false;
        }

        // Each pass serves one client; filter threads from earlier sessions keep running alongside
        // new ones.
        while(keepRunning) {
            // Wait for a connection
            Socket client = null;
            Socket server = null;

            try {
                client = serverSocket.accept();
                if (verbose) {
                    System.out.println("Client connection established");
                }
            } catch (IOException e) {
                System.out.println("Error: Socket accept failed: " + e);
                keepRunning = false;
            }

            // Connect to the server
            try {
                // A fresh upstream connection is opened for every client, so sessions never share
                // a server socket.
                server = new Socket(target_host, target_port);
                if (verbose) {
                    System.out.println("Contacting server at " +
                        target_host + " port " + target_port + "...");
                }
            } catch (UnknownHostException uhe) {
                System.out.println("Error: Unknown host: " + target_host);
                keepRunning = false;
            } catch (IOException ioe) {
                System.out.println("Error: Could not contact server: " +
                                    ioe.getMessage());
                keepRunning = false;
            }

            if (keepRunning) {
                if (verbose) {
                    System.out.println("Server connection established");
                }

                try {  // Two way forwarding
                    // The references are not kept because the constructor already starts the
                    // thread; the running threads keep the objects alive.
                    ZLogFilter c2s = new ZLogFilter("--> ", client, server);
                    ZLogFilter s2c = new ZLogFilter("<-- ", server, client);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true only when every argument was a recognized option; on a usage problem it prints
     * the usage text and returns false.
     */
    private static boolean process_arguments(String[] args) {
        boolean usage_error = false;
        int i = 0;
        // Options must come first: scanning stops at the first argument without a leading "-", and
        // any such leftover argument counts as a malformed command line.
        while (i < args.length && args[i].startsWith("-")) {
            String arg = args[i++]; // add arg to process here
            if (arg.equals("-help")) {
                usage_error = true;
                continue;
            }
            // "-m" and "-s" both set target_host, so when both are given the later one wins.
            if (arg.equals("-m")) {
                if (i < args.length) {
                    target_host = args[i++];
                } else {
                    System.err.println("-m requires a host machine name");
                    usage_error = true;
                }
                continue;
            } else if (arg.equals("-l")) {
                if (i < args.length) {
                    // new Integer throws NumberFormatException for a non-numeric port; it is not
                    // caught here, so main ends with that exception.
                    Integer portNumber = new Integer(args[i++]);
                    listening_port = portNumber.intValue();
                } else {
                    System.err.println("-l requires a port number");
                    usage_error = true;
                }
                continue;
            } else if (arg.equals("-s")) {
                if (i < args.length) {
                    target_host = args[i++];
                } else {
                    System.err.println("-s requires a server host name");
                    usage_error = true;
                }
                continue;
            } else if (arg.equals("-p")) {
                if (i < args.length) {
                    Integer portNumber = new Integer(args[i++]);
                    target_port = portNumber.intValue();
                } else {
		    System.err.println("-p requires a target port number");
		    usage_error = true;
                }
                continue;
            }  // finish processing extensions, continue on with flags

            // Process one letter flags

            for (int j = 1; j < arg.length(); j++) {
                char flag = arg.charAt(j);
                switch(flag) {
                  case 'h':
                  case '?':
                      usage_error = true;
                      break;
                      case 'v':
                          verbose = true;
                      break;
                  default:
		      System.err.println("Error: illegal option `" + flag + "'");
		      usage_error=true;
                      break;
		}
            }
        }

        // E.g. "-l 210 -p 210" with the default host "localhost" is refused, since the proxy would
        // connect to its own listening port; only this message is printed, not the usage text.
        if (!usage_error &&
            (listening_port == target_port) &&
            ("localhost".equals(target_host))) {
            System.err.println("Error: the target must be on a different port");
            return false;
        }

        // A false here falls through to the usage text below.
        if (!usage_error && (i == args.length)) {
            return true;
        }

        // malformed command line

	// Print usage information
	
	System.err.println("Usage: ZLog [options]");
	System.err.println("ZLog is a Z39.50 proxy server for examining PDUs.");
	System.err.println("Copyright (C) 1996, Pat Sample.");
	System.err.println("Options:");
	System.err.println("  -a       always dump Z39.50 ASN1 structures");
	System.err.println("  -b       always dump BER encodings");
	System.err.println("  -c       use compact display format");
	System.err.println("  -h       display help information");
	System.err.println("  -l port  listening port for this proxy (default=" + DEFAULT_LISTENING_PORT + ")");
	System.err.println("  -m host  target host machine name (default=" + DEFAULT_TARGET_HOST + ")");
	System.err.println("  -p port  target port (default=" + DEFAULT_TARGET_PORT + ")");
	System.err.println("  -v       verbose");

	return false;
    }
}
