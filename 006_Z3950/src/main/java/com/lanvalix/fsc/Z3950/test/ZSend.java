/*
 * A command-line client that replays prepared BER-encoded requests stored in files. process opens
 * one socket and sends an initialization request, then the query from the given file, then a
 * record request if the search response reports a positive result count, and finally a disconnect
 * request before closing. Every step goes through send, which reads one encoding from a file,
 * writes it to the server and returns the decoded reply, or the decoded request if no reply
 * arrives, or null on an error. The socket and stream fields are shared by open, process and
 * close, so open must run before any send, and close clears them again.
 */
package com.lanvalix.fsc.Z3950.test;

import asn1.ASN1Exception;
import asn1.BEREncoding;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

import z3950.v3.PDU;

public class ZSend 
{
    protected boolean verbose = true;
    protected Socket socket = null;
    protected BufferedInputStream inp = null;        // From server 
    protected BufferedOutputStream out = null;       // To server             
    protected String filename;                       // Filename with query 
    protected String zserverIP;
    protected int zserverPort;

    /**
     * These names are relative to the working directory, because send opens them with new
     * File(filename).
     */
    public static final String INITIALIZE_ZSERVER_FILE_NAME  = "initilizeServer.zqry";
    public static final String DISCONNECT_ZSERVER_FILE_NAME  = "disconnectServer.zqry";
    public static final String REQUEST_ZSERVER_FILE_NAME     = "returnrecords.zqry";
    
    /**
     * main passes -1 for the port and null for the file name when those arguments are absent.
     */
    public ZSend(String ip, int port, String filename)
    {
        this.zserverIP = ip;
        this.zserverPort = port;
        this.filename = filename;
    }
    
    /** Close input and output sockets. */

    public void close() throws IOException
    {
        // Input is closed first, output is flushed before closing, then the socket; each field is
        // set to null so a second close does nothing.
        if (inp != null)
        {
            inp.close();
            inp = null;
        }

        if (out != null)
        {
            out.flush();
            out.close();
            out = null;
        }

        if (socket != null)
        {
            socket.close();
            socket = null;
        }
    }


    /** Check arguments and connect. */

    public static void main(String[] args) 
    {
    	String  ip = null;
    	String  filename  = null;
        int     port = -1;

	    if (args.length > 0) 
        {
            ip = args[0];

            if (args.length > 1) 
            {
                try
                {
                  // Rethrowing means a non-numeric port ends main with NumberFormatException
                  // before any connection is tried.
                  port = Integer.parseInt(args[1]);
                }
                catch (NumberFormatException ex)
                {
                    throw ex;
                }
                            
            }

            if (args.length > 2) 
            {
                filename = args[2];
            }           
        
        	ZSend zsend = new ZSend(ip,port,filename);
            zsend.process();
        } 
        else 
        {            
            System.out.println("Usage: ZSend 'ip address' 'port' 'query file name'");         
            System.exit(1);                 
	    }        
    }
    

    /** Open a connection to a server. 
      * Throws IOException if problem. */

    public void open(String host, int port) throws IOException
    {

        // Calling open again first closes the previous connection.
        if (socket != null)
        {
	    close();
        }

  	try 
        {   
    	    socket = new Socket(host, port);
    
	        inp = new BufferedInputStream(socket.getInputStream());
	        out = new BufferedOutputStream(socket.getOutputStream());
    
	  if (verbose) {
	    System.out.println(        
	        "Contacting server at `"+host+"' port "+port+"...");
	  }

      } 
      catch (UnknownHostException uhe) 
      {
          System.err.println("Error: Server host unknown: " + host);
          throw uhe;
      } 
      catch (IOException ioe) 
      {
          System.err.println("Error: could not contact server: " + host + " port " + port);
          System.err.println(ioe);
          throw ioe;
      }

      if (verbose)
      {
          System.out.println("Server connection established");
          System.out.flush();
      }
    }

	/** Initialize the server, run the query, fetch the records if any were found and disconnect. */     
    public void process() 
    {
        byte dataPackage[] = null;
        PDU  pdu = null;
        int  count = -1;
        
        try 
        {
            // open throws IOException on failure, which the catch below reports, skipping every
            // later step including the disconnect.
            open(this.zserverIP, this.zserverPort);
            pdu = send(this.inp, this.out, INITIALIZE_ZSERVER_FILE_NAME);
            pdu = send(this.inp, this.out, this.filename);

            // pdu is null if send failed, or has no search response if the reply was another PDU
            // type or no reply came back; both checks guard the count.
            if (pdu != null && pdu.c_searchResponse != null)
            {
                count = pdu.c_searchResponse.s_resultCount.get();
                System.out.println("count: " + count);
            }

            // A count of zero, or -1 when no search response was seen, skips the record request.
            if (count > 0)
            {  
                    pdu = send(this.inp, this.out, REQUEST_ZSERVER_FILE_NAME);
                    // The reply is re-encoded only to print its raw bytes.
                    try { if (pdu != null) dataPackage = pdu.ber_encode().encoding_get(); }
                    catch (asn1.ASN1Exception ex) 
                    {
                      System.err.println("ANS1 Error reading file returnrecords.zqry");
                      ex.printStackTrace();
                    }
                    if (dataPackage != null) System.out.println("buf: " + new String(dataPackage));
            }
            // The disconnect request is sent whether or not records were fetched.
            pdu = send(this.inp, this.out, DISCONNECT_ZSERVER_FILE_NAME);
            close();
        }
        catch (IOException ex) 
        {
            System.err.println("Error opening input file " + this.filename);
            ex.printStackTrace();
	    }        
    }
    
    
    /**
     * The parameters shadow the fields of the same names; process passes the fields.
     */
    protected PDU send(InputStream   inp, OutputStream out, String filename) 
    {
        PDU pdu = null;
        try
        {
              System.out.println("Sending query");
              File file = new File(filename);
              java.io.FileInputStream stream = new java.io.FileInputStream(file);                      
              java.io.BufferedInputStream buf = new java.io.BufferedInputStream(stream);      
              // Only the first BER encoding in the file is read; a file without one makes send
              // return null without sending anything.
              BEREncoding chunk = BEREncoding.input(buf);        
              if (chunk == null) return pdu;
              chunk.output(out);
              out.flush();                                                
              // The request is decoded first, so a PDU is returned even when the server sends
              // nothing back.
              pdu = new PDU(chunk, true);
    
              System.out.println("Receiving response returnrecords.zqry");
              // Blocks until the server sends one complete encoding or closes the connection.
              chunk = BEREncoding.input(inp);
              if (chunk != null)
              {
                  chunk.encoding_get();
                  pdu = new PDU(chunk, true);
              }
        }
        catch (FileNotFoundException ex) 
        {
            System.err.println("The file initilizeServer.zqry was not found");
            ex.printStackTrace();
	    }      
		catch (IOException ex) 
        {
            System.err.println("IO Error reading file initilizeServer.zqry");
            ex.printStackTrace();      
	    }
        catch (ASN1Exception ex) 
        {
            System.err.println("ASN1 Error reading file initilizeServer.zqry");
            ex.printStackTrace();      
	    }
        return pdu;          
    }	
}
