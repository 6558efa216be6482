/*
 * Frames typed values over one non-blocking TCP channel so callers can use it like a blocking
 * stream. The write methods fill a 4096-byte direct buffer, and flushWrites drains it, waiting on
 * the write selector whenever the channel cannot take more. The read methods call readAhead, which
 * waits on the read selector and pulls bytes into a second buffer until enough are present, then
 * take them with absolute gets at readPosition. Length-prefixed values are an int count followed
 * by bytes, so the peer must make the matching reads in the same order as the writes. Instances
 * come only from accept or connect, which make the channel non-blocking first.
 */
package com.lanvalix.fsc.jdc;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;

import org.apache.log4j.Logger;

/**
 * A synchronous stream-based socket for peer-to-peer communication.  It uses a pair of {@code Selector}s to 
 * wait until the underlying non-blocking channel can be read or written.
 * <p>
 * A {@code PeerToPeerSocket} uses internal buffers for both reading and writing.  Data written to the 
 * {@code PeerToPeerSocket} accumulates in the write buffer until the buffer is full or the writes are 
 * {@link #flushWrites() flushed}.  Reads fill the read buffer with as much data as the channel has available, 
 * so later reads can be served from the buffer.
 */
public class PeerToPeerSocket implements Closeable {

   static Logger logger = Logger.getLogger(PeerToPeerSocket.class);
   private static final int SIZEOF_BYTE_BITS = 8;
   private static final int SIZEOF_BYTE = 1;
   private static final int SIZEOF_INT = 4;
   private static final int SIZEOF_LONG = 8;
   private SocketChannel channel = null;
   private Selector readSelector = null;
   private Selector writeSelector = null;
   private ByteBuffer writeBuffer = null;
   private ByteBuffer readBuffer = null;
   /**
    * Index of the next unread byte in readBuffer; the bytes from readPosition up to the buffer's
    * position are the unread data, and the buffer is kept in filling mode, never flipped between
    * calls.
    */
   private int readPosition;
   private String characterSet;
   /**
    * Locks that callers synchronize on to keep concurrent reads or writes from interleaving; this
    * class never locks them itself.
    */
   private Object readSyncToken = null;
   private Object writeSyncToken = null;

   /**
    * creates the {@code PeerToPeerSocket} on the given {@code SocketChannel}
    * 
    * @param chnl  - the channel to use given as an open socket (client or server)
    * @throws IOException if an IO error occurs on the channel
    */
   private PeerToPeerSocket(final SocketChannel chnl, String charSet) throws IOException {
      this.characterSet = charSet;
      // With 4096 bytes per buffer, a write(byte[]) larger than this goes out over several
      // flushes, and readAhead can never gather more than this at once, which is why read(int) and
      // readStream work in chunks.
      writeBuffer = ByteBuffer.allocateDirect(4096);
      readBuffer = ByteBuffer.allocateDirect(4096);
      readPosition = 0;
      readSyncToken = new Serializable() {
      };
      writeSyncToken = new Serializable() {
      };
      channel = chnl;
      readSelector = Selector.open();
      // Registration needs a non-blocking channel, which accept and connect set up beforehand;
      // each selector watches only one operation, so select() on it returns only for that kind of
      // readiness.
      chnl.register(readSelector, SelectionKey.OP_READ);
      writeSelector = Selector.open();
      chnl.register(writeSelector, SelectionKey.OP_WRITE);
   }

   /**
    * closes the socket, wakes up any blocked read/write operations, and closes the write/read selectors
    */
   @Override
   public void close() {
      // The channel is closed first and then both selectors are woken, so a thread parked in
      // select() inside readAhead or flushWrites returns instead of waiting on a dead channel.
      JDCUtils.closeNoThrow(channel);
      readSelector.wakeup();
      writeSelector.wakeup();
      try {
         readSelector.close();
         writeSelector.close();
      }
      catch (IOException ex) {
         logger.warn(ex.getMessage());
      }
   }

   /**
    * writes an array of bytes to the stream
    * 
    * @param bytes - the bytes to write
    * @throws IOException if an IO error occurs
    */
   public void write(final byte[] bytes) throws IOException {
      int i = bytes.length, chunk, remain, count = 0;

      // Copies the array in pieces and flushes whenever the buffer is full; e.g. 10000 bytes into
      // an empty buffer go as 4096, flush, 4096, flush, with 1808 left pending until the next
      // flush.
      while (count < i) {
         remain = writeBuffer.remaining();
         if (remain == 0) {
            flushWrites();
            remain = writeBuffer.remaining();
         }
         chunk = Math.min(i - count, writeBuffer.remaining());
         writeBuffer.put(bytes, count, chunk);
         count += chunk; // increment the loop counter
      }
   }

   /**
    * writes a byte array to the stream
    * 
    * @param bytes - the byte array to write
    * @throws IOException if an IO error occurs
    */
   public void writeByteArray(byte[] bytes) throws IOException {
      // The length goes first as a 4-byte int, so readByteArray knows how many bytes follow.
      writeInt(bytes.length);
      write(bytes);
   }

   /**
    * writes an String to the stream as a byte array
    * 
    * @param str
    * @throws IOException if an IO error occurs
    */
   public void writeString(String str) throws IOException {
      // A null string and a string whose encoding has no bytes both go out as length 0, and
      // readString returns null for length 0.
      if (str == null) {
         writeInt(0);
      }
      else {
         final byte[] bytes = JDCUtils.stringToBytes(str, characterSet);
         writeInt(bytes.length);
         write(bytes);
      }
   }

   /**
    * writes an int to the stream
    * 
    * @param i - the int to write
    * @throws IOException if an IO error occurs
    */
   public void writeInt(final int i) throws IOException {
      // Flushing when fewer than 4 bytes are free keeps the int whole in one buffer; putInt uses
      // the buffer's default big-endian order, which getInt in readInt also uses.
      if (writeBuffer.remaining() < SIZEOF_INT) {
         flushWrites();
      }
      writeBuffer.putInt(i);
   }

   /**
    * writes a boolean to the stream
    * 
    * @param b - the boolean to write
    * @throws IOException if an IO error occurs
    */
   public void writeBoolean(final boolean b) throws IOException {
      if (writeBuffer.remaining() < SIZEOF_BYTE) {
         flushWrites();
      }
      // A boolean travels as one byte, 1 for true and 0 for false.
      writeBuffer.put((byte) (b ? 1 : 0));
   }

   /**
    * writes a long to the stream
    * 
    * @param l - the long to write
    * @throws IOException if an IO error occurs
    */
   public void writeLong(final long l) throws IOException {
      if (writeBuffer.remaining() < SIZEOF_LONG) {
         flushWrites();
      }
      writeBuffer.putLong(l);
   }

   /**
    * writes the contents of a channel to the stream.  The {@code ReadableByteChannel} can be 
    * fetched from a {@code FileInputStream} using {@code myFileInputStream.getChannel()}.
    * <p>
    * Data is read through the write buffer and flushed after each read.
    *  
    * @param readChannel - the channel to get the data from
    * @param length - the length of bytes to transfer
    * @throws IOException if an IO error occurs
    */
   public void writeStream(ReadableByteChannel readChannel, long length) throws IOException {
      long total = 0;
      while (total < length) {
         // The limit caps the channel read at the bytes still owed, so nothing past length is
         // taken; e.g. with length 10000, 8192 already sent and an empty buffer, the limit becomes
         // 1808. Bytes already pending before the call share the first pass's space, because the
         // limit is computed from the current position.
         writeBuffer.limit((int) Math.min(writeBuffer.capacity(), writeBuffer.position() + (length - total)));
         int count = readChannel.read(writeBuffer);
         writeBuffer.limit(writeBuffer.capacity());
         // A negative count means the source ended before length bytes were taken, and the
         // exception reports how far it got.
         if (count < 0) {
            throw new EOFException("end of stream after " + total + " of " + length + " bytes");
         }
         total += count;
         // Flushing after every read empties the buffer, so the next limit calculation starts from
         // position 0.
         flushWrites();
      }
   }

   /**
    * forces a write of any pending bytes to the socket if there are any
    * 
    * @throws IOException if an IO error occurs
    */
   public void flushWrites() throws IOException {
      // Flip exposes the filled part for sending. The loop repeats because a non-blocking write
      // may send only part, and select() blocks until the channel can take more. clear() then
      // frees the whole buffer.
      writeBuffer.flip();
      while (writeBuffer.remaining() > 0) {
         writeSelector.select();
         channel.write(writeBuffer);
      }
      writeBuffer.clear();
   }

   /**
    * reads a single byte from the channel
    * 
    * @return the byte
    * @throws IOException if an IO error occurs
    */
   public int read() throws IOException {
      // The byte is sign-extended to int, so a stored 0xFF comes back as -1, not 255.
      readAhead(SIZEOF_BYTE);
      return readBuffer.get(readPosition++);
   }

   /**
    * reads an array of bytes of a given length from the channel
    * 
    * @param length - the number of bytes to read
    * @return the byte array
    * @throws IOException if an IO error occurs
    */
   public byte[] read(final int length) throws IOException {
      byte[] bytes = new byte[length];
      int total = 0;
      int position;

      while (total < length) {
         // Asks for no more than the buffer's free space, since readAhead cannot gather more than
         // fits. Each pass then copies whatever is available, up to what is still wanted, starting
         // at readPosition. The fill position is restored afterwards so later channel reads append
         // after the data.
         readAhead(Math.min(readBuffer.remaining(), length - total));
         int chunk = Math.min(length - total, available());
         position = readBuffer.position();
         readBuffer.position(readPosition);
         readBuffer.get(bytes, total, chunk);
         readBuffer.position(position);
         total += chunk;
         readPosition += chunk;
      }
      return bytes;
   }

   /**
    * reads a byte array (which is first prefixed with an integer indicating the number of bytes to read) from the channel
    * 
    * @return the byte array
    * @throws IOException if an IO error occurs
    */
   public byte[] readByteArray() throws IOException {
      // A negative length makes the array allocation in read(int) throw
      // NegativeArraySizeException.
      int length = readInt();
      return read(length);
   }

   /**
    * reads a String (which is first prefixed with an integer indicating the number of bytes to read) from the channel
    * 
    * @return the String 
    * @throws IOException if an IO error occurs
    */
   public String readString() throws IOException {
      String result = null;
      int length = readInt();
      // A length of zero or less yields null without reading any further bytes.
      if (length > 0) {
         byte[] bytes = read(length);
         result = JDCUtils.bytesToString(bytes, characterSet);
      }
      return result;
   }

   /**
    * reads a single integer from the channel
    * 
    * @return the int
    * @throws IOException if an IO error occurs
    */
   public int readInt() throws IOException {
      readAhead(SIZEOF_INT);
      // The absolute get leaves the buffer's fill position untouched; only readPosition advances.
      int val = readBuffer.getInt(readPosition);
      readPosition += SIZEOF_INT;
      return val;
   }

   /**
    * reads a single boolean from the channel
    * 
    * @return the boolean
    * @throws IOException if an IO error occurs
    */
   public boolean readBoolean() throws IOException {
      readAhead(SIZEOF_BYTE);
      byte val = readBuffer.get(readPosition++);
      // Any positive byte is true; zero and negative bytes are false.
      return val > 0;
   }

   /**
    * reads a single long from the channel
    * 
    * @return the long
    * @throws IOException if an IO error occurs
    */
   public long readLong() throws IOException {
      readAhead(SIZEOF_LONG);
      long val = readBuffer.getLong(readPosition);
      readPosition += SIZEOF_LONG;
      return val;
   }

   /**
    * Reads the given number of bytes from the socket and writes them to the given channel.
    * 
    * @param writecChannel - the channel to write the data to
    * @param length - the total number of bytes to read and write
    * @throws IOException if an IO error occurs
    */
   public void readStream(WritableByteChannel writecChannel, long length) throws IOException {
      long total = 0;
      // First sends whatever is already buffered, up to length, by narrowing position and limit to
      // that window and then restoring both.
      int position, chunk = (int) Math.min(available(), length - total);
      if (chunk > 0) {
         position = readBuffer.position();
         readBuffer.position(readPosition);
         readBuffer.limit(readPosition + chunk);
         total += writecChannel.write(readBuffer);
         readBuffer.limit(readBuffer.capacity());
         readBuffer.position(position);
         readPosition += chunk;
      }
      if (total < length) {
         int finalPosition = 0;
         // Resetting readPosition to 0 keeps readAhead from compacting, so each pass refills the
         // buffer from index 0.
         readPosition = 0;
         while (total < length) {
            readBuffer.clear();
            chunk = (int) Math.min(readBuffer.remaining(), length - total);
            // readAhead may read more than chunk; only the first chunk bytes are written out, and
            // finalPosition records how far the buffer was filled.
            readAhead(chunk);
            finalPosition = readBuffer.position();
            readBuffer.flip();
            readBuffer.limit(chunk);
            total += writecChannel.write(readBuffer);
         }
         // The last chunk counts as consumed and the fill position is restored, so bytes read past
         // length stay available to the next read. E.g. length 5000 with 1000 buffered sends those
         // 1000, then one pass with chunk 4000 that may fill 4096, leaving readPosition 4000 and
         // 96 bytes available.
         readPosition = chunk;
         readBuffer.limit(readBuffer.capacity());
         readBuffer.position(finalPosition);
      }
   }

   /**
    * reads from the channel until at least the given number of bytes are available.  When the already-read part
    * of the buffer is larger than the free space, the buffer is compacted first, moving unread bytes to the
    * front of the buffer and setting readPosition to 0.
    * 
    * @throws IOException
    */
   private void readAhead(int bytesToRead) throws IOException {
      do {
         // Compacts only when consumed bytes outnumber free space. E.g. position 4000 and
         // readPosition 3000 leave 96 free, so the 1000 unread bytes move to the front, position
         // becomes 1000 and readPosition becomes 0.
         if (readBuffer.remaining() < readPosition) {
            int position = readBuffer.position();
            readBuffer.position(readPosition);
            readBuffer.compact();
            readBuffer.position(position - readPosition);
            readPosition = 0;
         }
         // Blocks in select() only while data is short and the socket is open; a closed socket
         // skips the wait, so the read below fails or reports end of stream.
         if ((available() < bytesToRead) && !isClosed()) {
            readSelector.select();
         }
         // End of stream is an error only if the requested bytes are still missing; the loop
         // repeats because a non-blocking read may return 0 or only part of what is needed.
         if (channel.read(readBuffer) < 0 && available() < bytesToRead) {
            throw new EOFException("end of stream");
         }
      } while (available() < bytesToRead);
   }

   /**
    * @return the number of bytes which can be read sequentially
    */
   private int available() {
      return readBuffer.position() - readPosition;
   }

   /**
    * @return the sync token for concurrent reads on the {@code PeerToPeerSocket}
    */
   public Object getReadSyncToken() {
      return readSyncToken;
   }

   /**
    * @return the sync token for concurrent writes on the {@code PeerToPeerSocket}
    */
   public Object getWriteSyncToken() {
      return writeSyncToken;
   }

   /**
    * @return {@code true} if the socket is closed, {@code false} otherwise
    */
   public boolean isClosed() {
      return channel.socket().isClosed();
   }

   /**
    * @return the peer address (the address on the far side of the socket)
    */
   public String getPeerHostAddress() {
      // Returns the remote address's host name, which may need a reverse lookup, not the numeric
      // address.
      return ((InetSocketAddress) channel.socket().getRemoteSocketAddress()).getHostName();
   }

   /**
    * @return the peer port (the port on the far side of the socket)
    */
   public int getPeerPort() {
      return channel.socket().getPort();
   }

   /**
    * @return the local port (on this side of the socket)
    */
   public int getPort() {
      return channel.socket().getLocalPort();
   }

   /**
    * accepts a connection from the server socket and wraps it in a {@code PeerToPeerSocket}.
    * 
    * @param ss
    * @return the connected peer to peer socket
    * @throws IOException if an IO error occurs
    */
   public static PeerToPeerSocket accept(final ServerSocketChannel ss, String characterSet) throws IOException {
      // ACCEPT
      SocketChannel channel = ss.accept();
      logger.debug("accept() channel " + ss.socket().getLocalSocketAddress() + ":" + ss.socket().getLocalPort());
      // finishConnect returns at once for an accepted channel; non-blocking mode must be set
      // before the constructor registers the channel with the selectors.
      channel.finishConnect();
      channel.configureBlocking(false);
      PeerToPeerSocket peerToPeerSocket = new PeerToPeerSocket(channel, characterSet);
      logger.debug("accept() peerToPeerSocket on " + peerToPeerSocket.getPeerHostAddress() + ":" + peerToPeerSocket.getPeerPort());
      return peerToPeerSocket;
   }

   /**
    * connects a socket to a remote host and provides the ability to peer-to-peer
    * 
    * @param host - the host name
    * @param port - the port
    * @return the connected peer to peer socket
    * @throws IOException if an IO error occurs
    */
   public static PeerToPeerSocket connect(String host, int port, String characterSet) throws IOException {
      SocketChannel channel = SocketChannel.open();

      logger.debug("connect() connect " + host + ":" + port);
      // connect on the still-blocking channel returns only once connected, so finishConnect
      // returns at once, and the channel is then made non-blocking for the selectors.
      channel.connect(new InetSocketAddress(host, port));
      channel.finishConnect();
      channel.configureBlocking(false);

      PeerToPeerSocket peerToPeerSocket = new PeerToPeerSocket(channel, characterSet);
      logger.debug("connect() Using address " + peerToPeerSocket.getPeerHostAddress() + ":" + peerToPeerSocket.getPeerPort());
      return peerToPeerSocket;
   }
}
