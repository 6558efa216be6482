package com.lanvalix.fsc.common.sif;

import java.io.File;
import java.net.ServerSocket;

import com.lanvalix.fsc.common.FileHelper;

import junit.framework.TestCase;

/**
 * Runs the SIF tools as their users do: SIFSend sends a message file to SIFRecv or SIFFakeSIS
 * listening on this machine, and its log shows the receiver's acknowledgement.
 */
public class SIFToolsTest extends TestCase
{
    private static final String EVENT = "<SIF_Message Version=\"1.5\"><SIF_Event><SIF_Header>"
            + "<SIF_MsgId>A1B2C3D4E5F6A1B2C3D4E5F6A1B2C3D4</SIF_MsgId><SIF_SourceId>TestAgent</SIF_SourceId>"
            + "</SIF_Header><SIF_ObjectData><SIF_EventObject ObjectName=\"StudentPersonal\" Action=\"Add\"/>"
            + "</SIF_ObjectData></SIF_Event></SIF_Message>";

    private File dir;

    protected void setUp() throws Exception {
        dir = File.createTempFile("sif", "");
        dir.delete();
        dir.mkdirs();
    }

    private static int freePort() throws Exception {
        ServerSocket ss = new ServerSocket(0);
        int port = ss.getLocalPort();
        ss.close();
        return port;
    }

    /**
     * Sends the event twice with SIFSend and returns SIFSend's log of requests and acks, which it
     * writes beside the message file as result_ and the file name.
     */
    private String send(int port) throws Exception {
        File message = new File("sif-event-" + port + ".xml");
        File log = new File("result_" + message.getName());
        try {
            FileHelper.writeTextFile(message, EVENT);
            SIFSend.main(new String[] { "HTTP", "127.0.0.1", String.valueOf(port), "/zone/test", message.getName(), "/c2" });
            return FileHelper.getStringContentsFromFile(log, "UTF-8");
        }
        finally {
            message.delete();
            log.delete();
        }
    }

    public void testSendToRecvIsAcknowledged() throws Exception {
        int port = freePort();
        File recvLog = new File(dir, "recv.log");
        SIFRecv.main(new String[] { "HTTP", String.valueOf(port), "/lf" + recvLog.getPath() });
        Thread.sleep(500);

        String log = send(port);
        assertEquals(2, countOf(log, "<SIF_OriginalMsgId>A1B2C3D4E5F6A1B2C3D4E5F6A1B2C3D4</SIF_OriginalMsgId>"));
        assertEquals(2, countOf(log, "<SIF_Code>1</SIF_Code>"));
    }

    public void testSendMessageFileInFolderLogsBesideName() throws Exception {
        int port = freePort();
        SIFRecv.main(new String[] { "HTTP", String.valueOf(port), "/lf" + new File(dir, "recv.log").getPath() });
        Thread.sleep(500);

        File message = new File(dir, "sif-event.xml");
        File log = new File("result_" + message.getName());
        try {
            FileHelper.writeTextFile(message, EVENT);
            SIFSend.main(new String[] { "HTTP", "127.0.0.1", String.valueOf(port), "/zone/test", message.getPath() });
            assertEquals(1, countOf(FileHelper.getStringContentsFromFile(log, "UTF-8"), "<SIF_Code>1</SIF_Code>"));
        }
        finally {
            log.delete();
        }
    }

    public void testSendWithClientAuthenticationIsAcknowledged() throws Exception {
        File keyStore = new File(dir, "sif.ks");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", keyStore.getPath(), "-storetype", "JKS", "-storepass", "destiny", "-keypass", "destiny",
                "-alias", "sif", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-validity", "2").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        int port = freePort();
        SIFRecv.main(new String[] { "HTTPS", String.valueOf(port), "/authClient", "/ks" + keyStore.getPath(), "/kpwdestiny",
                "/ts" + keyStore.getPath(), "/tpwdestiny", "/lf" + new File(dir, "recv.log").getPath() });
        Thread.sleep(500);

        File message = new File(dir, "sif-event.xml");
        File log = new File("result_" + message.getName());
        try {
            FileHelper.writeTextFile(message, EVENT);
            SIFSend.main(new String[] { "HTTPS", "127.0.0.1", String.valueOf(port), "/zone/test", message.getPath(), "/authClient",
                    "/ks" + keyStore.getPath(), "/kpwdestiny", "/ts" + keyStore.getPath(), "/tpwdestiny" });
            assertEquals(1, countOf(FileHelper.getStringContentsFromFile(log, "UTF-8"), "<SIF_Code>1</SIF_Code>"));
        }
        finally {
            log.delete();
        }
    }

    public void testSendToFakeSISIsAcknowledged() throws Exception {
        final SIFFakeSIS sis = new SIFFakeSIS("testReceiveMessage");
        sis.SIF_PORT = freePort();
        Thread listener = new Thread() {
            public void run() {
                junit.textui.TestRunner.run(sis);
            }
        };
        listener.start();
        Thread.sleep(500);

        String log = send(sis.SIF_PORT);
        listener.join(10000);
        assertFalse("the fake SIS stops after its connection", listener.isAlive());
        assertEquals(2, countOf(log, "<SIF_SourceId>SIFRecv</SIF_SourceId>"));
        assertEquals(2, countOf(log, "<SIF_Code>0</SIF_Code><SIF_Data>Success</SIF_Data>"));
    }

    private static int countOf(String text, String find) {
        int count = 0;
        for (int i = text.indexOf(find); i >= 0; i = text.indexOf(find, i + 1)) {
            count++;
        }
        return count;
    }
}
