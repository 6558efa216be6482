package com.lanvalix.fsc.common.sif;

import com.lanvalix.fsc.common.XML;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ServerSocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * This class builds a fake SIS, the minimum needed to listen on a port and reply with an ACK.
 */
public class SIFFakeSIS extends TestCase
    {
    /**
     * Test type name for the unit tests
     */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Keystore, certificate and keystore password used by the tests
     */
    static final String TEST_KEYSTORE = "/src/com/lanvalix/fsc/common/testdata/TestKeystore.ks";
    static final String TEST_CERT = "/src/com/lanvalix/fsc/common/testdata/cacert.pem";
    static final String TEST_KEYSTORE_PASSWORD = "<test-keystore-password>";

    /**
     * Constructor. Required.
     * @param name
     */
    public SIFFakeSIS(String name)
        {
        super(name);
        }

    /**
     * The main entry point of the class for running the tests from the command line.
     * @param args
     */
    public static void main(String[] args)
        {
        String[] s = new String[]
        {
            "-noloading",
            SIFFakeSIS.class.getName()
        };
        junit.textui.TestRunner.main(s);
        }

    /**
     * set the test up, common to all tests 
     * Adds the SSL provider since the tests will be running using direct connections.
     */
    public void setUp() throws Exception
        {
        super.setUp();
        // Runs before every test; Security.addProvider returns -1 without adding anything when a
        // provider of the same name is already installed, so repeated calls do not stack copies.
        java.security.Security.addProvider(java.security.Security.getProvider("SunJSSE"));
        }
    
    /**
     * Return the whole suite of tests
     * @return
     */
    public static Test suite()
        {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // The suite is built from every test method in this class; the test_type property is read
        // but the new suite is empty at this point, so both branches give the same result.
        if (testType != null || newSuite.countTestCases() < 1)
            newSuite = new TestSuite(SIFFakeSIS.class);
        return newSuite;
        }

    /**
     * Clean up after the tests
     */
    public void tearDown() throws Exception
        {
        super.tearDown();
        }

    //
    // Default connection settings for the environment.
    //
    public String SIF_HOST = "127.0.0.1";
    public int SIF_PORT = 8080;
    public String SIF_URI = "/zone/DESTINY";
    public boolean SIF_SECURE = false;
    public String SIF_CLIENT_KEYSTORE = "client.ks";
    public String SIF_CLIENT_KEYSTORE_PW = "<client-keystore-password>";
    
    //
    // The current directory, with forward slashes, or empty if it can't be resolved.
    //
    static String curDir = null;
    /**
     * Resolved once per class load; separators become forward slashes, and it falls back to "" if
     * the canonical path cannot be read.
     */
    static
        {
        try
            {
            curDir = new File(".").getCanonicalPath();
            curDir = curDir.replace('\\', '/');
            }
        catch (IOException ioe)
            {
            curDir = "";
            }
        }
    
    //
    // Listens on a port and hands each incoming connection to the test class.
    //
    class Listener extends Thread
        {
        /**
         * The connection
         */
        Connection_SIF conn;

        /**
         * True if the @see run should be running looking for connections
         */
        public boolean keepRunning;

        /**
         * True if the connection should be secure 
         */
        protected boolean secure;
        
        /**
         * True if client authentication is needed
         */
        protected boolean useClientAuth;
        
        /**
         * The TCP port being used.
         */
        protected int port;

        /**
         * The test class handling the incoming connections
         */
        protected SIFFakeSIS testClass;
        
        /**
         * the name of the keystore
         */
        protected String ksName;
        
        /**
         * paswword for the keystore
         */
        protected String ksPW;

        /**
         * The listener constructor
         * @param port
         * @param secure
         * @param useClientAuth
         * @param ksName
         * @param ksPW
         * @param testClass
         */
        public Listener(int port, boolean secure, boolean useClientAuth, String ksName, String ksPW, SIFFakeSIS testClass)
            {
            this.port = port;
            keepRunning = true;
            this.secure = secure;
            this.useClientAuth = useClientAuth;
            this.ksName = ksName;
            this.ksPW = ksPW;
            this.testClass = testClass;
            // The thread starts inside the constructor, so every field that run reads must be
            // assigned above this line.
            start();
            }

        /**
         * The thread that will be listening for incoming connections and handling each one.
         */
        public void run()
            {
            ServerSocket ss = null;
            try
                {
                // Reset here, so a stop requested before the thread got going is ignored.
                keepRunning = true;
                ServerSocketFactory ssf = null;
                if (secure)
                    {
                    SSLContext ctx = SSLContext.getInstance("TLS");
                    KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
                    KeyStore ks = KeyStore.getInstance("JKS");
                    // The keystore path is resolved against the working directory, and the same
                    // password unlocks both the store and its key.
                    ks.load(new java.io.FileInputStream(ksName),ksPW.toCharArray());
                    kmf.init(ks,ksPW.toCharArray());
                    // Null trust managers make the context use the default trust store to check
                    // client certificates.
                    ctx.init(kmf.getKeyManagers(), null, Connection_SIF.random);
                    ssf = ctx.getServerSocketFactory();
                    }
                else
                    ssf = ServerSocketFactory.getDefault();
                ss = ssf.createServerSocket(port);
                // Client authentication can only be required on an SSL socket; on a plain socket
                // the flag has no effect.
                if (useClientAuth && ss instanceof SSLServerSocket)
                    {
                    ((SSLServerSocket)ss).setNeedClientAuth(true);
                    }
                // accept() gives up after 5 seconds so the loop wakes and rechecks keepRunning;
                // the timeout arrives as an InterruptedIOException and is treated as idle.
                ss.setSoTimeout(5000);
                }
            catch (Exception e)
                {
                // Setup failed, so the accept loop is skipped; ss may still be null, which is why
                // the close below checks it.
                keepRunning = false;
                System.out.print("Unable to start listener - error: ");
                if (e instanceof BindException)
                    System.out.println("Port "+port+" is already used");
                else System.out.println(e);
                }
            // end catch
            while (keepRunning)
                {
                Socket socket = null;
                try
                    {
                    socket = ss.accept();
                    Connection_SIF conn = new Connection_SIF();
                    conn.initializeUsingSocket(socket,"/",secure);
                    // The handler's return value decides whether to keep listening;
                    // incomingConnection always returns false, so the listener stops after its
                    // first connection.
                    keepRunning = testClass.incomingConnection(conn);
                    }
                catch (InterruptedIOException ie)
                    {
                    // idle timeout - ok
                    }
                catch (IOException ioe)
                    {
                    System.out.println("SIFFakeSIS::Listener error: "+ ioe);
                    }
                // end catch
                } // end while
            if (ss != null) try { ss.close(); } catch (Exception ex) { }
            } // end run
        } // Listener class


    public boolean incomingConnection(Connection_SIF conn)
        {
        StringBuffer sb = new StringBuffer();
        /**
         * A connection has come in, loop until it is done reading the pipe
         */
        do
            {
            try
                {
                // Wait at most two minutes for data
                conn.socket.setSoTimeout(2 * 60 * 1000);
                byte[] msg = conn.receiveRequest();
                // A null or empty request means the peer has nothing more to send, so the loop
                // ends.
                if (msg != null && msg.length != 0)
                    {
                    // Decoded with the platform default charset, and the ack below is encoded the
                    // same way.
                    String strXML = new String(msg);
                    String srcId;
                    // sb is shared by both lookups, so each value is copied out right after its
                    // own call; a missing element becomes "None supplied".
                    if (XML.getElementBody(strXML, "SIF_SourceId", sb))
                        srcId = sb.toString();
                    else srcId = "None supplied";
                    String orgId;
                    // The request's SIF_MsgId is sent back in the ack as the id of the message
                    // being acknowledged.
                    if (XML.getElementBody(strXML, "SIF_MsgId", sb))
                        orgId = sb.toString();
                    else orgId = "None supplied";
                    // Every request gets the same success status, whatever it contains.
                    int code = 0;
                    String statMsg = "Success";
                    String ack = Message.buildAck_Status(Message.buildHeader("SIFRecv"), srcId, orgId, code, statMsg);
                    conn.sendResponse(ack.getBytes());
                    }
                else break;
                }
            catch (java.io.IOException ioe)
               {
               break;
               }
            // end catch
            } while (conn.keepAlive && conn.isOpen());
        // Closed only if the peer or the connection has not already closed it; errors on close are
        // ignored.
        if (conn.isOpen())
            {
            try { conn.close(); } catch (java.io.IOException ioe) { }
            }
        return false;
        }
    
    public void testReceiveMessage() throws InterruptedException
        {
        new Listener(SIF_PORT, SIF_SECURE, false, SIF_CLIENT_KEYSTORE, SIF_CLIENT_KEYSTORE_PW, this).join();
        }
    }
