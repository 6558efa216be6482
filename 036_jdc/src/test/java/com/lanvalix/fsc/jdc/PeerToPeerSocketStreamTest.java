package com.lanvalix.fsc.jdc;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;

import junit.framework.TestCase;

/**
 * A stream sent between two peer-to-peer sockets, as a file upload sends it, followed by the next value on the
 * connection; and a read that is waiting when the peer closes the connection.
 */
public class PeerToPeerSocketStreamTest extends TestCase
{
    private ServerSocketChannel server;
    private PeerToPeerSocket client;
    private PeerToPeerSocket peer;
    private File file;

    protected void setUp() throws Exception
    {
        server = ServerSocketChannel.open();
        server.socket().bind(new InetSocketAddress("127.0.0.1", 0));
        client = PeerToPeerSocket.connect("127.0.0.1", server.socket().getLocalPort(), "UTF-8");
        peer = PeerToPeerSocket.accept(server, "UTF-8");
        file = File.createTempFile("stream", ".bin");
    }

    protected void tearDown()
    {
        JDCUtils.closeNoThrow(client);
        JDCUtils.closeNoThrow(peer);
        JDCUtils.closeNoThrow(server);
        file.delete();
    }

    public void testStreamOfPartOfAFileKeepsTheValueThatFollows() throws Exception
    {
        byte[] data = new byte[100];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i + 1);
        }
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();

        FileInputStream in = new FileInputStream(file);
        try {
            client.writeInt(1);
            client.writeStream(in.getChannel(), 50);
            client.writeInt(7);
            client.flushWrites();
        }
        finally {
            in.close();
        }
        // Everything has arrived, so the first read takes the stream and the value after it into the buffer.
        Thread.sleep(200);

        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        final int[] next = new int[1];
        Exception failure = readInThread(new Reader() {
            public void read() throws Exception
            {
                assertEquals(1, peer.readInt());
                peer.readStream(Channels.newChannel(received), 50);
                next[0] = peer.readInt();
            }
        });
        assertNull(String.valueOf(failure), failure);
        assertEquals(50, received.size());
        assertEquals(50, received.toByteArray()[49]);
        assertEquals(7, next[0]);
    }

    public void testPeerClosingEndsAWaitingRead() throws Exception
    {
        client.writeInt(1);
        client.flushWrites();
        client.close();

        Exception failure = readInThread(new Reader() {
            public void read() throws Exception
            {
                assertEquals(1, peer.readInt());
                peer.readInt();
            }
        });
        assertTrue(String.valueOf(failure), failure instanceof EOFException);
    }

    private interface Reader
    {
        void read() throws Exception;
    }

    /** Runs the reads in a thread of their own and returns what they threw; fails if they still wait after 5 s. */
    private Exception readInThread(final Reader reader) throws Exception
    {
        final Exception[] failure = new Exception[1];
        Thread thread = new Thread(new Runnable() {
            public void run()
            {
                try {
                    reader.read();
                }
                catch (Exception ex) {
                    failure[0] = ex;
                }
                catch (Error err) {
                    failure[0] = new Exception(err);
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        thread.join(5000);
        if (thread.isAlive()) {
            JDCUtils.closeNoThrow(peer);
            fail("the read still waits");
        }
        return failure[0];
    }
}
