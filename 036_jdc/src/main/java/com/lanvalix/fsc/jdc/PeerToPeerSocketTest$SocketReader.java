/*
 * Test peer that binds a server socket to the port returned by
 * JDCUtils.findNextAvailableTCPPort(1070), accepts one PeerToPeerSocket and serves commands until
 * stopped. Each loop signals readiness on readyToken, waits on commandToken until waitForReady
 * marks a command as sent, then reads an int that selects a TestType. UPLOAD reads a file name and
 * a long length, then streams that many bytes into the file; BYTE_ARRAY keeps a length-prefixed
 * array for getByteArray. An IOException ends the loop, and the finally block closes the socket
 * and the server.
 */
package com.lanvalix.fsc.jdc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;

final class SocketReader implements Runnable {

   private int port = 0;
   private boolean running = false;
   private boolean ready = false;
   private boolean commandSent = false;
   private Object commandToken = new Serializable() {
   };
   private Object readyToken = new Serializable() {
   };
   private PeerToPeerSocket socket = null;
   private byte[] byteArray = null;

   @Override
   public void run() {
      ServerSocketChannel server = null;
      try {
         port = JDCUtils.findNextAvailableTCPPort(1070);
         server = ServerSocketChannel.open();
         server.socket().bind(new InetSocketAddress(port));
         running = true;

         socket = PeerToPeerSocket.accept(server, "UTF-8");

         while (running) {
            // The ready and commandSent flags let the handoff work even if a notify happens before
            // the other thread waits, because wait is skipped when the flag is already set.
            synchronized (readyToken) {
               ready = true;
               readyToken.notify();
            }
            synchronized (commandToken) {
               try {
                  if (!commandSent) {
                     commandToken.wait();
                     commandSent = false;
                  }
               }
               catch (InterruptedException e) {
               }
            }
            // The int is a TestType ordinal, so sender and enum must agree on constant order; an
            // out-of-range value throws ArrayIndexOutOfBoundsException, which the IOException
            // handler does not catch.
            TestType testType = TestType.values()[socket.readInt()];
            switch (testType) {
               case UPLOAD:
                  String fileName = socket.readString();
                  File file = new File(fileName);
                  FileOutputStream os = null;
                  try {
                     os = new FileOutputStream(file);
                     long length = socket.readLong();
                     socket.readStream(os.getChannel(), length);
                  }
                  finally {
                     JDCUtils.closeNoThrow(os);
                  }
                  break;
               case BYTE_ARRAY:
                  byteArray = socket.readByteArray();
                  break;
            }
         }
      }
      catch (IOException e) {
         e.printStackTrace();
      }
      finally {
         JDCUtils.closeNoThrow(socket);
         JDCUtils.closeNoThrow(server);
      }
   }

   /**
    * Blocks until the reader signals readiness, clears the flag for the next round, then releases
    * the reader to read a command; call it once per command sent.
    */
   public void waitForReady() {
      synchronized (readyToken) {
         try {
            if (!ready) {
               readyToken.wait();
            }
            ready = false;
         }
         catch (InterruptedException ex) {
         }
      }
      notifyCommandReady();
   }

   private void notifyCommandReady() {
      synchronized (commandToken) {
         commandSent = true;
         commandToken.notify();
      }
   }

   /**
    * Clears running and closes the socket, so a reader blocked on the socket leaves its read with
    * an error.
    */
   public void stop() {
      running = false;
      if (socket != null) {
         socket.close();
      }
   }

   public byte[] getByteArray() {
      return byteArray;
   }
}
