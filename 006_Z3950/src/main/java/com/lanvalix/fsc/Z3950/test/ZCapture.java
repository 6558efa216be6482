/*
 * A one-shot capturing relay: it listens on myPort, accepts a single client, opens a matching
 * connection to serverHost:serverPort, and starts two ZTap threads, one for each direction. Each
 * ZTap reads one BER encoding at a time from its source socket, saves the raw bytes to a numbered
 * file under rootFolder (c2s_1, c2s_2, … or s2c_1, …), and then forwards the same encoding
 * unchanged to the other socket. The constructor normalizes rootFolder so capture file names can
 * be built by plain string concatenation. main parses the command line and calls capture, which
 * exits the process with status 1 on any setup failure and returns once both threads are running.
 */
package com.lanvalix.fsc.Z3950.test;

import asn1.ASN1Exception;
import asn1.BEREncoding;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

public class ZCapture {        
    /**
     * Starts true and nothing in the class changes it, so the progress messages always print.
     */
    protected boolean verbose = true;                   
    protected int myPort, serverPort;                           
    protected String myHost, rootFolder, serverHost;  
    
    /**
     * One direction of the relay; the two instances share no state, each owning its own counter,
     * file prefix and pair of streams.
     */
    class ZTap extends Thread {
        private BufferedInputStream inp;    // From source
        private BufferedOutputStream out;   // To destination
        /**
         * Incremented before use, so the first captured encoding goes to name_1, not name_0.
         */
        private int count = 0;              // Count BERs;  
        private String name;               

	public ZTap(String source, Socket from, Socket to)
                   throws IOException {   	  
	    // Holds the full file prefix, e.g. "./c2s" when rootFolder is "./".
	    name = source;
            inp = new BufferedInputStream(from.getInputStream());
            out = new BufferedOutputStream(to.getOutputStream());
	}
	
	/** Loop forever processing PDUs */
        public void run() {
            for (;;) {
                BEREncoding chunk;  // BER encoding
                String str = null;
                
                try {
                    // Get encoding
                    
                    chunk = BEREncoding.input(inp);
                    // A null encoding means the source closed its side; the thread stops and
                    // forwards nothing more in this direction.
                    if (chunk == null) {        // EOF
                        return;
                    }  
                    
                    // Capture
                    
                    count++;  
                    // A failure writing the capture file is only reported; the encoding is still
                    // forwarded, so the relayed session keeps going.
                    try {
                        // E.g. name "./c2s" and the third encoding gives "./c2s_3";
                        // FileOutputStream is opened without append, so a file left from an
                        // earlier run is overwritten.
                        str = name + "_" + count;
                        FileOutputStream fos = 
                             new FileOutputStream(str);
                        fos.write(chunk.encoding_get());
                        fos.close();
                    } catch (IOException ioed) {
                        System.err.println(      
                            "Error: Writing output file " + str);
                    }

                    // Pass on PDU
                      
                    chunk.output(out);
                    // out is buffered, so without the flush a PDU could stay in the buffer while
                    // the peer waits for it.
                    out.flush();
                    
                } catch (IOException ioe) {
                    // Any read or forward failure ends this direction only; the other ZTap runs
                    // until its own stream ends or fails.
                    System.err.println("Error: " + ioe);
                    return;
                } catch (asn1.ASN1Exception asn1e) {
                    System.err.println("Error: ASN1 exception:" + asn1e);
                    return;
                }
            }  // end forever
        }  // end run
    }  // end class ZTap

    public ZCapture(String myHost, int myPort, String serverHost, int serverPort,
                    String rootFolder) {
        this.myHost = myHost;
        this.myPort = myPort;
        this.serverHost = serverHost;
        this.serverPort = serverPort;
                           
        // Check root folder, add "/" to end if required, make "./" be default
        
        String str = rootFolder;
               
	// Null or empty means the current working directory.
	if (str == null || str.length() == 0) {
            str = "./";
        } 
        
        // Backslashes become forward slashes before the trailing-slash check, so "C:\caps" ends up
        // as "C:/caps/" and files as "C:/caps/c2s_1".
        str = str.replace('\\', '/');
        if (!str.endsWith("/")) {
            str += "/";
        }
        
        this.rootFolder = str;
    }

    /** Open connections and start capturing */
    public void capture() {
        ServerSocket serverSocket = null;

        // Listen to port: myPort      
        try {
            // Only one accept is made on this socket, so each run relays exactly one client
            // session.
            serverSocket = new ServerSocket(myPort);
        } catch (IOException ioe) {
            System.out.println("Error: Could not open port " + 
                                myPort + ": " + ioe);
            System.exit(1);
        }

        if (verbose) {
            System.out.println("Listening on port " + myPort + "...");
            System.out.flush();
        }

        // Wait for a connection
        Socket client = null;
        try {
            // Blocks until a client connects; the server connection is only opened after that.
            client = serverSocket.accept();
        } catch (IOException ioe) {
            System.out.println("Error: Socket accept failed: " + ioe);
            System.exit(1);
        }

        if (verbose) {
            System.out.println("Client connection established");
            System.out.flush();
        }

	// Connect to the server
	
        Socket server = null;
        try {   
          server = new Socket(serverHost, serverPort);
          
	  if (verbose) {
	    System.out.println(        
	        "Contacting server at `"+serverHost+"' port "+serverPort+"...");
	  }
        } catch (UnknownHostException uhe) {
            System.err.println("Error: Server host unknown: " + serverHost);
            System.exit(1);
        } catch (IOException ioe) {
            System.err.println("Error: could not contact server: " + 
                	serverHost + " port " + serverPort);
            System.err.println(ioe);
            System.exit(1);
        }

        if (verbose)
        {
            System.out.println("Server connection established");
            System.out.flush();
        }

   	// Both ZTap objects are built before either thread starts, so if building s2c throws, no
   	// thread runs.
   	try {
      	  // Two way forwarding
      	
        ZTap c2s = new ZTap(rootFolder + "c2s", client, server);
        ZTap s2c = new ZTap(rootFolder + "s2c", server, client);
        // capture returns right after starting the threads; the JVM stays up because they are
        // ordinary non-daemon threads.
        c2s.start();
        s2c.start();
   	} catch (IOException ioe) {
      	  ioe.printStackTrace();
   	}
    }
	    
    public static void main(String[] args) {
        String root = null;
        
        // At least four arguments are required; the fifth, the capture folder, is optional.
        if (args.length > 3) {
            String myHost = args[0];
            int myPort;
            try {
                // A port that does not parse falls back to a default, e.g. "abc" gives 2100 here
                // and 210 for the server port.
                myPort = Integer.valueOf(args[1]).intValue();
            } catch (Exception e) {
                myPort = 2100;                
            }
            
            String serverHost = args[2];
            int serverPort;
            try {
                serverPort = Integer.valueOf(args[3]).intValue();
            } catch (Exception e) {
                serverPort = 210;                
            }
           
            if (args.length > 4) {
                root = args[4];
            }           
        
            ZCapture zc = new ZCapture(myHost, myPort, serverHost, serverPort, root);
            zc.capture();
        } else {            
            System.out.print(
                 "Usage: ZCapture myHost myPort serverHost " +
                 "serverPort [rootdir]");
            System.out.println();         
            System.exit(1);                 
	}    
    }  // end main
}  // end class ZCapture
