/*
 * Runs a listener thread that accepts HTTP or HTTPS connections on a configured port, reads SIF
 * XML messages from each client, optionally logs them, and answers each with a SIF acknowledgement
 * or a forced HTTP error status. Configuration comes either from command-line arguments through
 * main and parseArgs or from the setters. It must be in place before the thread starts, because
 * run reads the port, security and keystore settings once. Each accepted socket is handed to a
 * Connection thread that loops over requests on that socket, sharing the listener's logWriter and
 * option flags. Stopping goes through setKeepRunning(false), after which run closes the server
 * socket and the shared log writer.
 */
package com.lanvalix.fsc.common.sif;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.MiscHelper;
import com.lanvalix.fsc.common.XML;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.Writer;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.Security;
import java.util.StringTokenizer;

import javax.net.ServerSocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.log4j.PropertyConfigurator;

/**
* This is a simple SIF Test Suite agent that listens for incoming connections and allows for 
* some simple message acknowledgement.
*
*/
public class SIFRecv extends Thread {
    /**
     * Values for nErrorGenerationType; any value other than the three error kinds makes
     * connections send the built acknowledgement.
     */
    public static final int ERROR_GENERATION_NONE = 0;

    public static final int ERROR_GENERATION_3XX = 1;

    public static final int ERROR_GENERATION_4XX = 2;

    public static final int ERROR_GENERATION_5XX = 3;

    /**
     * Values stored in runStatus: STARTING until run reaches its accept loop, RUNNING while
     * looping, COMPLETE once the loop has ended.
     */
    public static final int SIF_RECV_STATUS_STARTING = 0;

    public static final int SIF_RECV_STATUS_RUNNING = 1;

    public static final int SIF_RECV_STATUS_COMPLETE = 2;

    /**
     * Written by every Connection thread; opened by parseArgs when message logging is on, or
     * supplied through setLogWriter.
     */
    Writer logWriter = null;

    private boolean askForResponse = false;

    private boolean clientAuth = false;

    private int port = 0;

    private String uri = "/";

    private String ksName;

    private String ksPW;

    private String tsName;

    private String tsPW;

    private boolean debug = false;

    private boolean logAcks = true;

    private boolean logIds = false;

    private boolean logMsgs = true;

    private boolean persistConn = true;

    private boolean secure = false;

    private int nErrorGenerationType = ERROR_GENERATION_NONE;

    /**
     * Status code placed in success acknowledgements unless the console reply supplies its own
     * number.
     */
    private int ackSuccessCode = 1;

    /**
     * Set only by main; enables progress characters on standard output and, together with
     * askForResponse, the interactive pass/fail prompt.
     */
    private boolean console = false;

    SIFLogger logger = new SIFLogger("SIF", SIFRecv.class);

    private final static String LOG4J_CONFIGURATION = "com/lanvalix/fsc/common/sif/data/log4j.properties";

    private int runStatus = 0;

    /**
     * Set true by run only after the server socket is ready; cleared by setKeepRunning or by an
     * accept failure to end the accept loop.
     */
    private boolean keepRunning = false;

    /**
     * The thread executing run, kept so setKeepRunning can interrupt and join it; null until run
     * starts.
     */
    private Thread currentThread = null;

    /**
     * Serves one accepted socket on its own thread, repeatedly reading a request and writing one
     * response until the client stops, an I/O error occurs, or non-persistent mode ends it after
     * one exchange.
     */
    class Connection extends Thread {
        Connection_SIF conn = new Connection_SIF();

        /**
         * Creates a new instance and starts the newly created thread.
         * 
         * @param socket
         */
        public Connection(Socket socket) {
            // Connection_SIF is set up with the listener's uri and secure flag as they stand when
            // the socket is accepted.
            conn.initializeUsingSocket(socket, uri, secure);
            start();
        }

        /**
         * Receives a request and returns an ack, Currently this is a simple connect, get, ack method
         */
        public void run() {
            boolean failIt = false;
            byte[] msg = null;
            String strXML;
            String ack = null;
            BufferedReader in;
            StringBuffer sb = new StringBuffer();

            logger.info("Connection established ");
            conn.debug = isDebug();
            while (true) {
                try {
                    // Read the input
                    conn.socket.setSoTimeout(1000 * 60 * 2);
                    // The two-minute read timeout set above surfaces as an IOException (a
                    // SocketTimeoutException) when the client stays idle, which ends the loop and
                    // closes the connection; a null or empty body also ends it.
                    msg = conn.receiveRequest();
                    if (msg == null || msg.length == 0)
                        break;
                    strXML = new String(msg);
                    if (console)
                        System.out.print('.');

                    // log the message
                    if (logMsgs) {
                        // With logIds only the SIF_MsgId text is written, or an empty line when
                        // that element is absent; otherwise the full request XML is written.
                        if (logIds) {
                            String str = "";
                            if (XML.getElementBody(strXML, "SIF_MsgId", sb))
                                str = sb.toString();
                            logWriter.write(str + "\r\n");
                        } else
                            logWriter.write(strXML + "\r\n");
                    }

                    // Ask user to create ack or error message
                    // get SourceId and MsgId
                    String srcId;
                    // Both ids are echoed into the acknowledgement so the sender can match it to
                    // its request; "None supplied" is used when an element is missing.
                    if (XML.getElementBody(strXML, "SIF_SourceId", sb))
                        srcId = sb.toString();
                    else
                        srcId = "None supplied";
                    String orgId;
                    if (XML.getElementBody(strXML, "SIF_MsgId", sb))
                        orgId = sb.toString();
                    else
                        orgId = "None supplied";
                    // get input from the system console
                    String str;
                    // The console reply has the form letter[:number[:number[:status text[:extended
                    // text]]]], split on colons. Any reply not starting with f or F counts as a
                    // pass, including end of input (null) and the automatic "P".
                    if ((console) && (askForResponse)) {
                        in = FileHelper.getNewBufferedReader(System.in, "windows-1252");
                        System.out.print("\n(P)ass or (F)ail message? ");
                        str = in.readLine();
                        System.out.println();
                    } else
                        str = "P";
                    failIt = str == null ? false : str.toLowerCase().startsWith("f");
                    // The first token is the pass/fail letter and is discarded. A non-numeric
                    // number token is still consumed before parseInt fails, so "F:x:3" keeps the
                    // default category 11 but sets the error code to 3.
                    StringTokenizer tok = new StringTokenizer(str == null ? "" : str, ":");
                    if (tok.hasMoreTokens())
                        tok.nextToken(); //dont need this
                    // Example: "F:12:3:Bad:Detail" yields category 12, error code 3, status "Bad"
                    // and extended text "Detail"; a bare "F" yields category 11, code 1 and status
                    // "Error".
                    if (failIt) {
                        int category = 11;
                        try {
                            if (tok.hasMoreTokens())
                                category = Integer.parseInt(tok.nextToken());
                        } catch (Exception ignore) {
                        }
                        int err = 1;
                        try {
                            if (tok.hasMoreTokens())
                                err = Integer.parseInt(tok.nextToken());
                        } catch (Exception ignore) {
                        }
                        String statMsg;
                        if (tok.hasMoreTokens())
                            statMsg = tok.nextToken();
                        else
                            statMsg = "Error";
                        String extMsg;
                        if (tok.hasMoreTokens())
                            extMsg = tok.nextToken();
                        else
                            extMsg = "";
                        if (tok.hasMoreTokens())
                            tok.nextToken(); //dont need this
                        // The shorter buildAck_Error overload is used when no extended text was
                        // supplied.
                        if (extMsg.length() == 0)
                            ack = Message.buildAck_Error(Message.buildHeader("SIFRecv"), srcId, orgId, category, err, statMsg);
                        else
                            ack = Message.buildAck_Error(Message.buildHeader("SIFRecv"), srcId, orgId, category, err, statMsg, extMsg);
                    } else {
                        // Send back an Ack
                        int code = ackSuccessCode;
                        // Example: "P:0:OK" sends code 0 with status "OK"; a bare "P" sends
                        // ackSuccessCode with status "Success".
                        try {
                            if (tok.hasMoreTokens())
                                code = Integer.parseInt(tok.nextToken());
                        } catch (Exception ignore) {
                        }
                        String statMsg;
                        if (tok.hasMoreTokens())
                            statMsg = tok.nextToken();
                        else
                            statMsg = "Success";
                        // Only the code and status text reach the status acknowledgement; a
                        // further token, if present, is consumed and dropped.
                        String extMsg;
                        if (tok.hasMoreTokens())
                            tok.nextToken(); //dont need this
                        else
                            extMsg = "";
                        ack = Message.buildAck_Status(Message.buildHeader("SIFRecv"), srcId, orgId, code, statMsg);
                    }
                    
                    //log ACK
                    if (logMsgs && logAcks) {
                        logWriter.write(ack);
                        logWriter.write("\r\n");
                    }

                    // Return response
                    switch (nErrorGenerationType) {
                        case ERROR_GENERATION_3XX:
                            conn.sendResponse("304", "Not Modified", null);
                            break;

                        case ERROR_GENERATION_4XX:
                            conn.sendResponse("404", "Not Found", null);
                            break;

                        case ERROR_GENERATION_5XX:
                            conn.sendResponse("500", "Internal Server Error", null);
                            break;

                        default:
                            conn.sendResponse(ack.getBytes());
                            break;
                    }
                    if (console) {
                        System.out.write(':');
                        System.out.flush();
                    }
                } catch (IOException ioe) {
                    break;
                }

                // Non-persistent mode handles one message per connection
                if (!persistConn)
                    break;

                // Stops once conn.isOpen() reports the connection closed, so no further read is
                // attempted on it.
                if (!conn.isOpen())
                    break;
            }
            // Errors while closing are ignored because the thread is ending anyway.
            if (conn.isOpen()) {
                try {
                    conn.close();
                } catch (IOException ioe) {
                }
            }
            // The log writer is shared by all connections; it is closed when the listener stops
            if (logWriter != null) {
                // Flushing at the end of each connection pushes its buffered entries to the log
                // file while other connections may still be writing.
                try {
                    logWriter.flush();
                } catch (IOException ioe) {
                }
            }
        }
    }

    public SIFRecv() {
        // Configures log4j from the properties resource on the class path before any logger
        // output.
        PropertyConfigurator.configure(SIFRecv.class.getClassLoader().getResource(LOG4J_CONFIGURATION));
    }
    
    /**
     * Console mode is on only for this command-line entry point; missing arguments print usage,
     * and parseArgs returning false ends main without starting the listener thread.
     */
    public static void main(String[] args) throws Exception {
        SIFRecv sifRecv = new SIFRecv();
        sifRecv.console = true;
        if (!sifRecv.parseArgs(args))
            return;
        sifRecv.start();
    }

    /**
     * Returns false when fewer than two arguments are given or the log file cannot be opened;
     * otherwise it sets the fields and prints the effective configuration. args[0] is the protocol
     * and args[1] the port; options start at args[2].
     */
    private boolean parseArgs(String[] args) {
        String logFile = "SIFRecv.log";
        // Trust store name and password default to the standard JSSE system properties and can be
        // overridden by /ts and /tpw.
        tsName = System.getProperty("javax.net.ssl.trustStore");
        tsPW = System.getProperty("javax.net.ssl.trustStorePassword");

        if (args.length < 2) {
            System.out.println("SIFRecv - v1.0");
            System.out.println("usage: SIFRecv protocol port [options]");
            System.out.println("  Options:");
            System.out.println("    /3xx - Generate a 3xx HTTP error");
            System.out.println("    /4xx - Generate a 4xx HTTP error");
            System.out.println("    /5xx - Generate a 5xx HTTP error");
            System.out.println("    /askForResponse - Asks user for result codes to return");
            System.out.println("    /authClient - Use client authentication ");
            System.out.println("    /debug - Display request and response headers");
            System.out.println("    /ksFILENAME - Name of server keystore");
            System.out.println("    /kpwPASSWORD - Password for server keystore");
            System.out.println("    /tsFILENAME - Name of trusted certs keystore");
            System.out.println("    /tpwPASSWORD - Password for trusted certs keystore");
            System.out.println("    /lfFILENAME - Name of log file to use");
            System.out.println("    /lids - Log GUIDs only");
            System.out.println("    /noAcksLogged - Do not log Acks");
            System.out.println("    /noLogFile - Do not log messages");
            System.out.println("    /noPersist - New connection for each message");
            System.out.println("    /ack0 - Ack 0 for success instead of Acking 1");
            System.out.println("    /ack1 - Ack 1 for success instead of Acking 0");
            return false;
        }

        Security.addProvider(Security.getProvider("SunJSSE"));

        // Options are matched case-insensitively by prefix in this order, so "/debugx" still
        // enables debug, and a later option overrides an earlier one: "/ack0 /ack1" leaves the
        // success code at 1. Values are cut from the original argument so file names and passwords
        // keep their case; "/ksServer.jks" gives "Server.jks".
        for (int i = 2; i < args.length; i++) {
            String str = args[i].toLowerCase();
            if (str.startsWith("/3xx"))
                nErrorGenerationType = ERROR_GENERATION_3XX;
            else if (str.startsWith("/4xx"))
                nErrorGenerationType = ERROR_GENERATION_4XX;
            else if (str.startsWith("/5xx"))
                nErrorGenerationType = ERROR_GENERATION_5XX;
            else if (str.startsWith("/as"))
                askForResponse = true;
            else if (str.startsWith("/au"))
                clientAuth = true;
            else if (str.startsWith("/d"))
                debug = true;
            else if (str.startsWith("/ks"))
                ksName = args[i].substring(3);
            else if (str.startsWith("/kpw"))
                ksPW = args[i].substring(4);
            else if (str.startsWith("/ts"))
                tsName = args[i].substring(3);
            else if (str.startsWith("/tpw"))
                tsPW = args[i].substring(4);
            else if (str.startsWith("/lf"))
                logFile = args[i].substring(3);
            else if (str.startsWith("/li")) {
                // Logging only ids turns off ack logging as well.
                logAcks = false;
                logIds = true;
            }
            else if (str.startsWith("/noa"))
                logAcks = false;
            else if (str.startsWith("/nol"))
                logMsgs = false;
            else if (str.startsWith("/nop"))
                persistConn = false;
            else if (str.startsWith("/ack0"))
                ackSuccessCode = 0;
            else if (str.startsWith("/ack1"))
                ackSuccessCode = 1;
        }

        // Any earlier writer is closed before a new FileWriter opens the log, which replaces an
        // existing file of that name.
        if (logMsgs) {
            try {
                FileHelper.closeNoThrow(logWriter);
                logWriter = new BufferedWriter(new FileWriter(logFile));
            }
            catch(IOException ioe) {
                System.out.println("Failed to create logger " + ioe);
                return false;
            }
        }

        // 8000 is passed to MiscHelper.toInt as the fallback value for the port argument.
        port = MiscHelper.toInt(args[1], 8000);
        // Only the protocol word HTTPS, in any case, selects TLS; anything else runs plain HTTP.
        secure = args[0].equalsIgnoreCase("HTTPS"); 
        
        System.out.print("SIFRecv listening on port " + port);
        if (secure)
            System.out.println(" (HTTPS)");
        else
            System.out.println(" (HTTP)");
        System.out.print("  Connection mode: ");
        if (persistConn)
            System.out.println("Persistent");
        else
            System.out.println("Non-persistent");
        System.out.println(" Ack Success Code: " + ackSuccessCode);
        System.out.print("  Logfile: ");
        // The description follows the flags in order: acks logged, then ids only, then requests
        // only.
        if (logMsgs) {
            System.out.print(logFile);
            if (logAcks)
                System.out.println(" (Requests and Responses are logged)");
            else if (logIds)
                System.out.println(" (Only GUIDs are logged)");
            else 
                System.out.println(" (Requests are logged)");
        }
        else
            System.out.println("None");
        if (secure) {
            System.out.println("  Certificate store: " + ksName);
            System.out.println("  Certificate store password: " + ksPW);
            System.out.println("  Using client authentication: " + clientAuth);
            if (clientAuth) {
                System.out.println("    Trusted store: " + tsName);
                System.out.println("    Trusted store password: " + tsPW);
            }
                
        }
        System.out.print("  Response mode: ");
        if (askForResponse)
            System.out.println("Ask user for code to return");
        else
            System.out.println("Always return success");
        System.out.println();

        return true;
    }
    
    /**
     * Builds the server socket once, then loops on accept until keepRunning is cleared, handing
     * each socket to dispatchConnection; on exit it closes the server socket and the shared log
     * writer.
     */
    public void run() {
        ServerSocket ss = null;
        currentThread = Thread.currentThread();

        try {
            ServerSocketFactory ssf = null;
            String strP = secure ? "TLS" : "PlainSocket";
            // In TLS mode the key store and the trust store are both loaded from JKS files, with
            // ksPW used as both the store and key password. A missing file is logged and thrown,
            // so the catch below skips the accept loop.
            if (strP.equals("TLS")) {
                // Create a context for this provider
                SSLContext ctx = SSLContext.getInstance("TLS");
                KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
                KeyStore ks = KeyStore.getInstance("JKS");
                File ksFile = new File(ksName);
                if (!ksFile.exists()) {
                    final String MSG = "SIFRecv - keystore file not found " + ksName;
                    logger.error(MSG);
                    throw new FileNotFoundException(MSG);
                }
                ks.load(new FileInputStream(ksFile), ksPW.toCharArray());
                kmf.init(ks, ksPW.toCharArray());

                TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
                KeyStore ts = KeyStore.getInstance("JKS");

                File tsFile = new File(tsName);
                if (!tsFile.exists()) {
                    final String MSG = "SIFRecv - trusted keystore file not found " + tsName;
                    logger.error(MSG);
                    throw new FileNotFoundException(MSG);
                }
                ts.load(new FileInputStream(tsFile), tsPW.toCharArray());
                tmf.init(ts);

                // Create an ServerSocketFactory from the SSL context
                ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), Connection_SIF.random);
                ssf = ctx.getServerSocketFactory();
            } else {
                ssf = ServerSocketFactory.getDefault();
            }
            ss = ssf.createServerSocket(port);
            logger.info("SIFRecv - server socket created");
            // Client certificates are demanded only when clientAuth is set and the created socket
            // is an SSL one.
            if (clientAuth && ss instanceof SSLServerSocket) {
                ((SSLServerSocket) ss).setNeedClientAuth(true);
            }
            // The five-second accept timeout lets the loop wake regularly to see a cleared
            // keepRunning, so stopping can take up to about five seconds.
            ss.setSoTimeout(5 * 1000);
            ss.setReuseAddress(true);
            keepRunning = true;
        } catch (Exception e) {
            // After any setup failure the accept loop does not run; ss may then be null, which the
            // close below allows for.
            keepRunning = false;
            if (e instanceof BindException)
                logger.error("Unable to start listener Port " + port + " is already used");
            else
                logger.error("Unable to start listener", e);
            keepRunning = false;
        }
        
        // Set even when setup failed, in which case the status passes straight on to COMPLETE.
        runStatus = SIF_RECV_STATUS_RUNNING;
        while (keepRunning) {
            Socket socket = null;
            try {
                socket = ss.accept();
                logger.info("SIFRecv - incoming client request");
                dispatchConnection(socket);
            } catch (InterruptedIOException iio) {
                // Accept timed out; loop to check keepRunning again.
            } catch (IOException ioe) {
                // Any accept error other than a timeout stops the listener.
                logger.error("SIFRecv error: ", ioe);
                keepRunning = false;
            }
        }
        this.runStatus = SIF_RECV_STATUS_COMPLETE;
        if (ss != null)
            try {
                ss.close();
                logger.info("SIFRecv - server socket closed");
            } catch (IOException ioe) {
                //don't care, exiting
            }
        FileHelper.closeNoThrow(logWriter);
        return;
    }

    /**
     * Each socket gets a new self-starting Connection thread; the listener neither waits for nor
     * tracks it.
     */
    public void dispatchConnection(Socket socket) {
        new Connection(socket);
    }

    public boolean isAskForResponse() {
        return askForResponse;
    }

    public void setAskForResponse(boolean askForResponse) {
        this.askForResponse = askForResponse;
    }
  
    public boolean isClientAuth() {
        return clientAuth;
    }

    public void setClientAuth(boolean clientAuth) {
        this.clientAuth = clientAuth;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getKsName() {
        return ksName;
    }

    public void setKsName(String ksName) {
        this.ksName = ksName;
    }

    public String getKsPW() {
        return ksPW;
    }

    public void setKsPW(String ksPW) {
        this.ksPW = ksPW;
    }

    public boolean isLogAcks() {
        return logAcks;
    }

    public void setLogAcks(boolean logAcks) {
        this.logAcks = logAcks;
    }

    public boolean isLogIds() {
        return logIds;
    }

    public void setLogIds(boolean logIds) {
        this.logIds = logIds;
    }  
    
    public boolean isLogMsgs() {
        return logMsgs;
    }

    public void setLogMsgs(boolean logMsgs) {
        this.logMsgs = logMsgs;
    }
    
    public int getNErrorGenerationType() {
        return nErrorGenerationType;
    }

    /**
     * Takes one of the ERROR_GENERATION constants; connections read it on every message, so a
     * change applies to the next response.
     */
    public void setNErrorGenerationType(int nErrorGenerationType) {
        this.nErrorGenerationType = nErrorGenerationType;
    }

    public Writer getLogWriter() {
        return logWriter;
    }

    /**
     * A writer set here is written by every connection and closed when run ends; parseArgs
     * replaces it when message logging is enabled.
     */
    public void setLogWriter(Writer out) {
        logWriter = out;
    }

    public boolean isPersistConn() {
        return persistConn;
    }

    public void setPersistConn(boolean persistConn) {
        this.persistConn = persistConn;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
    
    public boolean isSecure() {
        return secure;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public String getUri() {
        return uri;
    }

    /**
     * Read when each connection is set up, so a change affects only connections accepted
     * afterwards.
     */
    public void setUri(String uri) {
        this.uri = uri;
    }
    
    /**
     * Reads STARTING (0) until run reaches its accept loop.
     */
    public int getRunStatus() {
        return runStatus;
    }

    /**
     * Must be called with false to stop the looping of the run method.
     * @param keepRunning
     */
    public void setKeepRunning(boolean keepRunning) {
        // Clearing the flag interrupts the listener thread and joins it, so the caller blocks
        // until run has closed the server socket and log writer; before run has started only the
        // flag changes.
        this.keepRunning = keepRunning;
        if (!keepRunning && currentThread != null){
            currentThread.interrupt();
            try {
                currentThread.join();
            } catch (InterruptedException iex){}
        }    
    }

    public String getTsName() {
        return tsName;
    }

    public String getTsPW() {
        return tsPW;
    }

    public void setTsName(String tsName) {
        this.tsName = tsName;
    }

    public void setTsPW(String tsPW) {
        this.tsPW = tsPW;
    }

    public int getAckSuccessCode() {
        return ackSuccessCode;
    }

    public void setAckSuccessCode(int ackSuccessCode) {
        this.ackSuccessCode = ackSuccessCode;
    }    


}
