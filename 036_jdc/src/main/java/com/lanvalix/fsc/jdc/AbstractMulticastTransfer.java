/*
 * Moves a file between hosts as fixed-size datagrams on one shared multicast group and port,
 * leaving the protocol itself to subclasses through transfer() and isTransferComplete(). A sending
 * instance opens an existing file read-only under a fresh UUID. A receiving instance is given the
 * sender's ID and creates the target file at its expected length, and both bind the same port and
 * join the same group. Subclasses write an outgoing packet into the shared buffer, starting with
 * the transfer ID and a packet-type int, then call sendDatagramPacket(); receivePacket() fills
 * that same buffer, so received data must be used before the next packet is built.
 */
package com.lanvalix.fsc.jdc;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeoutException;
import java.util.zip.CRC32;

import org.apache.log4j.Logger;

/**
 *  Base class for transferring a file in chunks over a multicast socket.
 */
abstract class AbstractMulticastTransfer
{
   // FIELDS
   
   private static final Logger logger = Logger.getLogger(AbstractMulticastTransfer.class);
   
   // ------------------------------------------------------------------------------------
   /**
    *  The multicast address to use while transferring a file.  The range is 224.0.0.0 - 
    *  239.255.255.255.
    */   
   static final String MULTICAST_ADDRESS = "230.0.0.63";
   
   // ------------------------------------------------------------------------------------
   /**
    *  The multicast port to use while transferring a file.
    */
   static final int MULTICAST_PORT = 1962;  // 0x07AA
   
   // ------------------------------------------------------------------------------------
   /**
    *  The system property name to get the socket timeout value to use while transferring a 
    *  file.  The value specified by this property is a number of milliseconds (a value of 
    *  zero is reserved for "infinity").
    *  
    *  @see SOCKET_TIMEOUT
    */
   protected static final String PROPERTY_SOCKET_TIMEOUT = "SOCKET_TIMEOUT";
   
   // ------------------------------------------------------------------------------------
   /**
    *  The socket timeout value to use while transferring a file.
    *  
    *  @see PROPERTY_SOCKET_TIMEOUT
    */
   protected static final int SOCKET_TIMEOUT = Integer.getInteger(PROPERTY_SOCKET_TIMEOUT, 1000);
   
   // ------------------------------------------------------------------------------------
   /**
    *  The system property name to get the maximum cumulative socket timeouts value to use 
    *  while transferring a file.
    *  <p>
    *  This value is the maximum number of cumulative socket timeouts allowed.
    *  
    *  @see AbstractMulticastTransfer.MAX_CUMULATIVE_SOCKET_TIMEOUTS
    */
   protected static final String PROPERTY_MAX_CUMULATIVE_SOCKET_FAILURES = "MAX_CUMULATIVE_SOCKET_FAILURES";

   // ------------------------------------------------------------------------------------
   /**
    *  The maximum cumulative socket timeout value to use while transferring a file.
    *  <p>
    *  This value is the maximum number of cumulative socket timeouts allowed before the 
    *  connection is assumed to have failed.  The default is fifteen timeouts.
    *  
    *  @see AbstractMulticastTransfer.PROPERTY_MAX_CUMULATIVE_SOCKET_FAILURES
    */
   protected static final int MAX_CUMULATIVE_SOCKET_TIMEOUTS = Integer.getInteger(PROPERTY_MAX_CUMULATIVE_SOCKET_FAILURES, 15);
   
   // ------------------------------------------------------------------------------------
   /**
    *  The system property name to get the packet size to use while transferring a file.  
    *  The value specified by this property is in bytes.
    *  
    *  @see AbstractMulticastTransfer.PACKET_SIZE
    */
   protected static final String PROPERTY_PACKET_SIZE = "PACKET_SIZE";
   
   // ------------------------------------------------------------------------------------
   /**
    *  The packet size to use while transferring a file.  The default value for the packet 
    *  size is 4KiB.
    */
   protected static final int PACKET_SIZE = Integer.getInteger(PROPERTY_PACKET_SIZE, 4 * 1024);

   // ------------------------------------------------------------------------------------
   /**
    *  A UUID used for transfer identification.
    */
   private String transferID = null;

   // ------------------------------------------------------------------------------------
   /**
    *  The file to process.
    */
   private File file = null;
   // ------------------------------------------------------------------------------------
   /**
    *  The random access file to process.
    */
   private RandomAccessFile randomFile = null;

   // ------------------------------------------------------------------------------------
   /**
    *  The file channel to process.
    */
   protected FileChannel channel = null;

   // ------------------------------------------------------------------------------------
   /**
    *  The multicast socket used for transferring the datagram packets.
    */
   private MulticastSocket socket = null;

   // ------------------------------------------------------------------------------------
   /**
    *  A reusable multicast address used for transferring the datagram packets.
    */
   private InetAddress multicastAddress = null;

   // ------------------------------------------------------------------------------------
   /**
    *  The reusable byte buffer used for processing datagram packets.
    */
   protected ByteBuffer buffer = null;

   // ------------------------------------------------------------------------------------
   /**
    *  This flag is set when a socket timeout occurs from the socket.receive() call.
    */
   protected boolean timeoutOccurred = false;

   // ------------------------------------------------------------------------------------
   /**
    *  The current number of cumulative socket timeouts.
    */
   private int cumulativeSocketTimeouts = 0;

   // ------------------------------------------------------------------------------------
   /**
    *  The socket timeout value to use for the first packet received.
    */
   private int initialSocketTimeout = 0;
   // ------------------------------------------------------------------------------------
   /**
    *  The socket timeout value to use for before a transfer has completed.
    */
   private int regularSocketTimeout = 0;

   // ------------------------------------------------------------------------------------
   /**
    *  The packet type of the last datagram packet sent.
    */
   private PacketType lastSentPacket = PacketType.UNKNOWN;

   // ------------------------------------------------------------------------------------
   /**
    *  A set containing the local IP addresses from all eithernet devices.
    */
   private Set<InetAddress> myAddresses = null;

   // ------------------------------------------------------------------------------------
    static final int TRANSFER_ID_SIZE = UUID.randomUUID().toString().length();
    /**
     * Header field widths in bytes; TRANSFER_ID_SIZE is the length of a UUID's string form, 36
     * characters, which is also how many leading bytes receivePacket() compares as the ID.
     */
    static final int RECEIVER_ID_SIZE = 4;
    static final int PACKET_TYPE_SIZE = 4;
    static final int CHUNK_ID_SIZE = 8;
    static final int CHUNK_CHECKSUM_SIZE = 8;
    static final int CHUNK_HEADER_SIZE = TRANSFER_ID_SIZE + RECEIVER_ID_SIZE + PACKET_TYPE_SIZE + CHUNK_ID_SIZE + CHUNK_CHECKSUM_SIZE;
    /**
     * With the default 4096-byte packet the header totals 36 + 4 + 4 + 8 + 8 = 60 bytes, leaving
     * 4036 bytes of file data per chunk; a PACKET_SIZE of 60 or less leaves no room for data.
     */
    static final int CHUNK_SIZE = PACKET_SIZE - CHUNK_HEADER_SIZE;

    // ------------------------------------------------------------------------------------
    
    enum PacketType
    {
        /**
         * Constants travel as their ordinal in a four-byte int, so reordering or inserting values
         * changes how the other side decodes packets; UNKNOWN, ordinal 0, also marks that nothing,
         * or an out-of-range type, has been sent.
         */
        UNKNOWN,
        READY,
        READY_ACK,
        CHUNK,
        CHECK,
        ACK,
        NACK
    }

    // CONSTRUCTORS

   // ------------------------------------------------------------------------------------
   /**
    *
    * @param transferID
    * @param targetPath
    * @param expectedLength
    * @param initialSocketTimeout
    * @param regularSocketTimeout
    * @throws java.io.IOException
    */
    public AbstractMulticastTransfer(String transferID, File targetPath, long expectedLength, int initialSocketTimeout, int regularSocketTimeout) throws IOException 
   {
      // Receiving side: the target file is opened read-write and resized to expectedLength before
      // the socket is set up, so a longer existing file is truncated and a shorter one extended.
      this(transferID, targetPath, createRandomAccessFile(targetPath, expectedLength), initialSocketTimeout, regularSocketTimeout);
   }

   // ------------------------------------------------------------------------------------
   /**
    *
    * @param file
    * @param initialSocketTimeout
    * @param regularSocketTimeout
    * @throws FileNotFoundException
    * @throws IOException
    */
    public AbstractMulticastTransfer(File file, int initialSocketTimeout, int regularSocketTimeout) throws FileNotFoundException, IOException 
   {
      // Sending side: a new random UUID identifies the transfer, and receivers must be given it
      // for their constructor; the file must already exist because it is opened read-only.
      this(UUID.randomUUID().toString(), file, new RandomAccessFile(file, "r"), initialSocketTimeout, regularSocketTimeout);
   }

   // ------------------------------------------------------------------------------------
   /**
    *
    * @param transferID
    * @param file
    * @param randomFile
    * @param initialSocketTimeout
    * @param regularSocketTimeout
    * @throws IOException
    */
   private AbstractMulticastTransfer(String transferID, File file, RandomAccessFile randomFile, int initialSocketTimeout, int regularSocketTimeout) throws IOException {
      this.transferID = transferID;
      // One PACKET_SIZE buffer serves both receiving and sending, so its contents stay valid only
      // until the next receive or outgoing packet overwrites them.
      buffer = ByteBuffer.allocate(PACKET_SIZE);
      this.file = file;
      this.randomFile = randomFile;
      this.channel = randomFile.getChannel();
      this.initialSocketTimeout = initialSocketTimeout;
      this.regularSocketTimeout = regularSocketTimeout;

      // Every participant binds the same fixed port and joins the same group, so an instance can
      // also get the packets it sent itself; isMyPacket() filters those echoes.
      socket = new MulticastSocket(MULTICAST_PORT);
      // The first receive waits initialSocketTimeout; receivePacket() switches to
      // regularSocketTimeout once any datagram has arrived.
      socket.setSoTimeout(initialSocketTimeout);

      multicastAddress = InetAddress.getByName(MULTICAST_ADDRESS);
      socket.joinGroup(multicastAddress);
      logger.debug("AbstractMulticastTransfer() connection " + socket.getLocalAddress() + ":" + socket.getLocalSocketAddress() + " to " + socket.getRemoteSocketAddress() + ":" + socket.getRemoteSocketAddress());

      // Local addresses are collected once here; isMyPacket() checks each packet's source against
      // this set.
      myAddresses = JDCUtils.locateAllMyNetworkAddresses();
   }

   // ------------------------------------------------------------------------------------
   /**
    * Receives the next packet of this transfer, ignoring packets sent by this host.
    * Note that this resets the timeout flag.
    *
    * @return The packet type, or null, with the timeout flag set, if a socket timeout occurred before the transfer
    *         completed or the socket was closed.
    * @throws TimeoutException
    * @throws IOException
    */
   protected PacketType receivePacket() throws TimeoutException, IOException {
      PacketType foundPacket = null;
      // Cleared on every call so the flag describes only this call's outcome.
      timeoutOccurred = false;

      // Loops until an accepted packet of this transfer arrives; packets of other transfers, short
      // packets, unknown types and this host's own echoes are read and dropped without returning.
      do {
         try {
            buffer.clear();
            DatagramPacket packet = new DatagramPacket(buffer.array(), buffer.capacity());
            socket.receive(packet);
            buffer.limit(packet.getLength());
            // The ID and the four-byte type int must both be present, which is 40 bytes with a
            // 36-character ID; the ID is decoded with the platform's default charset.
            if (packet.getLength() >= TRANSFER_ID_SIZE+4) {
               String incomingID = new String(buffer.array(), 0, TRANSFER_ID_SIZE);
               if (incomingID.equals(transferID)) {
                  buffer.position(TRANSFER_ID_SIZE);
                  // values()[n] is not range-checked, so a negative ordinal or one above 6 lands
                  // in the ArrayIndexOutOfBoundsException catch and the packet is skipped.
                  AbstractMulticastTransfer.PacketType packetType = AbstractMulticastTransfer.PacketType.values()[buffer.getInt()];
                  if (!isMyPacket(packet,packetType)) {
                     foundPacket = packetType;
                     // Only an accepted packet resets the count, so traffic from other transfers
                     // or this host's echoes does not keep the connection alive.
                     cumulativeSocketTimeouts = 0;

                  }

               }
            }

            // After the first receive, switch from the initial socket timeout to the regular one.
            if (socket.getSoTimeout() == initialSocketTimeout && initialSocketTimeout != regularSocketTimeout) {
               // Runs after any successful receive, even of a dropped packet, and only once, since
               // afterwards the timeout no longer equals the initial one.
               socket.setSoTimeout(regularSocketTimeout);
            }
         } catch (ArrayIndexOutOfBoundsException ex) {  // unknown packet type.  Ignore the packet
         } catch (SocketTimeoutException ex) {
            // Once the transfer is complete a timeout is neither counted nor returned; the loop
            // keeps waiting for a packet or for the socket to close.
            if (!isTransferComplete()) {
               // The number of cumulative socket timeouts is reset whenever a packet is received.
               // If cumulative socket timeouts reaches its threshold, then we presume the communication with the sender has been lost.
               if (++cumulativeSocketTimeouts == MAX_CUMULATIVE_SOCKET_TIMEOUTS) {
                  logger.error("Failed to communicate with sender after " + cumulativeSocketTimeouts + " attempts.", ex);
                  // The count survives across calls because each earlier timeout returned null, so
                  // with the default of 15 the fifteenth consecutive timeout without an accepted
                  // packet throws, however many calls it took.
                  throw new TimeoutException("Communication has been lost.");
               }
               timeoutOccurred = true;
               // The caller gets null and may resend or retry.
               break; // if transfer is not complete
            }
         } catch (SocketException ex) {   // we're probably closing the socket
            // close() from another thread makes a blocked receive throw SocketException, which
            // ends this call quietly; any other socket error is rethrown.
            if (!socket.isClosed())
               throw ex;
            // Flagged like a timeout, so callers that test isTimeoutOccurred skip the null packet.
            timeoutOccurred = true;
            break;
         }
      } while (foundPacket == null);

      return foundPacket;
   }

   protected void close() {
      try {
         // Leaving the group and closing the socket releases a receivePacket() blocked in another
         // thread; if leaveGroup throws, the closeNoThrow calls below still release the socket,
         // channel and file.
         socket.leaveGroup(multicastAddress);
         logger.debug("close() connection " + socket.getLocalAddress() + ":" + socket.getLocalSocketAddress() + " to " + socket.getRemoteSocketAddress() + ":" + socket.getRemoteSocketAddress() + "Closed?:"+socket.isClosed());
         socket.close();
      } catch (IOException ex) {}

      JDCUtils.closeNoThrow(socket);
      JDCUtils.closeNoThrow(channel);
      JDCUtils.closeNoThrow(randomFile);
   }

   // ------------------------------------------------------------------------------------
   /**
    * Calculates what the checksum should be for this byte buffer with the given number of bytes.
    * <p>
    * The byte buffer must have length bytes as valid data starting at position 0.
    *
    * @param buffer The byte buffer to check.
    * @param length The number of bytes of data in the byte buffer to process.
    * @return The checksum of the data in the byte buffer.
    */
   protected long calculateChecksum(ByteBuffer buffer, int length)
   {
      CRC32 checksum = new CRC32();
      // Covers bytes 0 to length-1 of the backing array regardless of the buffer's position or
      // limit; CRC32 yields an unsigned 32-bit value held in the low half of the long.
      checksum.update(buffer.array(), 0, length);
      return checksum.getValue();
   }

   protected boolean isTimeoutOccurred() {
      // True when the last receivePacket() returned null because of a timeout or a closed socket.
      return timeoutOccurred;
   }

   private boolean isMyPacket(DatagramPacket packet, PacketType packetType) {
      // A packet counts as this host's echo only if its type equals the last type sent and its
      // source is local; a local packet of another type, such as a reply from another instance on
      // the same host, is accepted.
      return packetType == lastSentPacket && myAddresses.contains(packet.getAddress());
   }

   protected void sendDatagramPacket() throws IOException
   {
      // Precondition: the outgoing packet starts at index 0 with its type int at TRANSFER_ID_SIZE
      // and ends at position; the absolute getInt leaves position unchanged, and the type is
      // recorded so this packet's echo can be recognised.
      int packetIndex = buffer.getInt(TRANSFER_ID_SIZE);
      PacketType [] packetTypes = PacketType.values();
      if (packetIndex >= 0 && packetIndex < packetTypes.length) {
         lastSentPacket = packetTypes[packetIndex];
      } else {
         lastSentPacket = PacketType.UNKNOWN;
      }
      // Sends bytes 0 to position-1, so 100 bytes written become a 100-byte datagram whatever the
      // buffer's limit.
      DatagramPacket packet = new DatagramPacket(buffer.array(), 0, buffer.position(),multicastAddress, MULTICAST_PORT);
      socket.send(packet);
   }

   public String getTransferID() {
      return transferID;
   }

   public long getFileLength() throws IOException {
      // On the receiving side this is expectedLength from construction unless the file has been
      // resized since.
      return randomFile.length();
   }

   public String getFilePath() {
      return file.getPath();
   }

   public abstract void transfer() throws IOException;

   protected abstract boolean isTransferComplete();


   private static RandomAccessFile createRandomAccessFile(File file, long length) throws IOException {
      RandomAccessFile randomFile = new RandomAccessFile(file, "rw");
      randomFile.setLength(length);
      return randomFile;
   }
}
