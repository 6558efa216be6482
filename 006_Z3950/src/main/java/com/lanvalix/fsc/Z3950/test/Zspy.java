/*
 * A snooping Z39.50 proxy that handles a single client connection. process_arguments sets the
 * static options; main then listens on listening_port, accepts one client, connects to
 * target_host:target_port through contact_server, and starts two ZspyFilter threads, one per
 * direction, handing each the dump and formatting flags. The options live in static fields written
 * only by process_arguments, before any socket work begins. Failures while listening or accepting
 * exit the process with status 1, while a failure contacting the server makes main return.
 */
package com.lanvalix.fsc.Z3950.test;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

// Zspy - Z39.50 snooping proxy server

public class Zspy {    
    private static boolean verbose = false;
    /**
     * Cleared by "-c"; passed to both filters along with the two dump flags below.
     */
    private static boolean pretty_print = true;
    
    private static boolean dump_ber = false;
    private static boolean dump_asn1 = false;
    
    /**
     * The default listening port here is 2199, not the 2100 used by the other proxies.
     */
    private static final int DEFAULT_LISTENING_PORT = 2199;
    private static final int DEFAULT_TARGET_PORT = 210;
    private static final String DEFAULT_TARGET_HOST = "localhost";
    
    private static int listening_port = DEFAULT_LISTENING_PORT;
    private static String target_host = DEFAULT_TARGET_HOST;
    private static int target_port = DEFAULT_TARGET_PORT;
    
    /**
     * Returns true only when every argument was a recognized option; a usage problem prints the
     * usage text and returns false.
     */
    private static boolean process_arguments(String[] args) 
    {
        boolean usage_error = false;
        int i = 0;
        
        // Options must come first; scanning stops at the first argument without a leading "-", and
        // any leftover argument makes the command line malformed.
        while (i < args.length && args[i].startsWith("-")) {
            String arg = args[i++]; // add arg to process here
            if (arg.equals("-help")) {
                    usage_error = true;
                    continue;
                }
                // "-m" and "-s" both set target_host, so the later one wins when both are given.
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
                        // A non-numeric port makes new Integer throw NumberFormatException, which
                        // is not caught here.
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
                }
                // finish processing extensions, continue on with flags
                // Process one letter flags
                
                for (int j = 1; j < arg.length(); j++) {
                    char flag = arg.charAt(j);
                    switch (flag) {
                        case 'a':
                            dump_asn1 = true;
                            break;
                        case 'b':
                            dump_ber = true;
                            break;
                        case 'c':
                            pretty_print = false;
                            break;
                        case 'h':
                        case '?':
                            usage_error = true;
                            break;
                        case 'v':
                            verbose = true;
                            break;
                        default:
                            System.err.println("Error: illegal option `" + flag + "'");
                            usage_error = true;
                            break;
                    }
                }
            }
            // E.g. "-l 210 -p 210" with host "localhost" is refused because the proxy would
            // connect to itself; only this message is printed, not the usage text.
            if (!usage_error && (listening_port == target_port) && ("localhost".equals(target_host))) {
                System.err.println("Error: the target must be on a different port");
                return false;
            }
            // A false here falls through to the usage text below.
            if (!usage_error && (i == args.length)) {
                return true;
            }
            // malformed command line
            // Print usage information
            System.err.println("Usage: Zspy [options]");
            System.err.println("Zspy is a Z39.50 proxy server for examining PDUs.");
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
    
    
    /**
     * Throws instead of handling errors so main can report them; the progress message is printed
     * only after the connection succeeds.
     */
    private static Socket contact_server() throws IOException, UnknownHostException {
        // Connect to the server
            Socket server = new Socket(target_host, target_port);
        if (verbose) {
            System.out.println("Contacting server at `"+target_host+"' port " +
                    target_port + "...");
        }
        return server;
    }
    
    
    
    
    public static void main(String[] args) {
        if (!process_arguments(args)) {
            return;
        }
        
        // Listen to port: listening_port
        
        ServerSocket serverSocket = null;
        
        try {
            // The listening socket is opened once and accepted from once, so each run serves a
            // single client session.
            serverSocket = new ServerSocket(listening_port);
        } catch (IOException e) {
            System.out.println("Error: Could not open port " + listening_port +
                    ": " + e);
            System.exit(1);
        }
        
        if (verbose) {
            System.out.println("Listening on port " + listening_port + "...");
            System.out.flush();
        }
        
        // Wait for a connection
        Socket client = null;
        
        try {
            // Blocks until a client connects; the server is contacted only after that.
            client = serverSocket.accept();
        } catch (IOException e) {
            System.out.println("Error: Socket accept failed: " + e);
            System.exit(1);
        }
    
        if (verbose) {
            System.out.println("Client connection established");
            System.out.flush();
        }
        
        // Connect to the server
        Socket server;
        
        try {
            // Unlike the listen and accept failures, these errors return from main instead of
            // calling System.exit.
            server = contact_server();
        } catch (java.net.UnknownHostException e) {
            System.err.println("Error: Server host unknown: " + target_host);
            return;
        } catch (IOException e) {
            System.err.println("Error: could not contact server: " + target_host +
                    " port " + target_port);
            System.err.println(e);
            return;
        }
        
        if (verbose) {
            System.out.println("Server connection established");
            System.out.flush();
        }
        
        // Both filters are built before either is started, so if the second constructor throws,
        // neither thread runs.
        try {  // Two way forwarding
            ZspyFilter c2s = new ZspyFilter("--> ", dump_ber,
                    dump_asn1, pretty_print, client, server);
            ZspyFilter s2c = new ZspyFilter("<-- ", dump_ber,
                    dump_asn1, pretty_print, server, client);
            
            
            // main ends right after this; the process stays up as long as the filter threads keep
            // running.
            c2s.start();
            s2c.start();
        } catch (IOException e) {
            e.printStackTrace();
        }  // end try
    }  // end main
}
