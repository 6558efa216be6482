/*
 * Sends a file over multicast UDP to receivers that register by ID, serving them one at a time.
 * Callers take IDs from getNextReceiverID() before transfer(). performReadyCheck() sends READY to
 * each intended receiver and moves those that answer READY_ACK into readyReceivers. For the lowest
 * ready receiver, the loop sends every chunk, or only the chunks its last NACK listed, waiting for
 * an ACK on each chunk, and then sends CHECK. An ACK removes that receiver and a NACK yields the
 * chunks to resend, until no ready receivers remain.
 */
package com.lanvalix.fsc.jdc;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;

/**
 * This class provides the functionality to transfer a file via multicast UDP
 * packets.  To download a file sent by this class, the client must make use
 * of the MulticastFileDownload class.
 *
 * As a file is uploaded, multicast upload will wait for all receivers to
 * respond saying that they are ready for a transfer.  Then the file will be
 * multicasted to the receivers.  Finally, a multicast check will be
 * performed.  A receiver that times out is dropped from the transfer.
 */
public class MulticastFileUpload extends AbstractMulticastTransfer {

	private final static Logger logger
		= Logger.getLogger(MulticastFileUpload.class);
	
	/**
	 * IDs handed out but not yet confirmed; readyReceivers holds those that sent READY_ACK and
	 * have not yet ACKed a CHECK. Both sets are sorted, so the lowest ID is always served first.
	 */
	private Set<Integer> intendedReceivers = new TreeSet<Integer>();
	private Set<Integer> readyReceivers = new TreeSet<Integer>();

	private int nextReceiverID = 0;

	public MulticastFileUpload(File file) throws FileNotFoundException, 
		IOException 
	{
		super(file, SOCKET_TIMEOUT, SOCKET_TIMEOUT);
	}

	public void transfer() throws IOException {
		try {
			performReadyCheck();
	
			// Null means send the whole file; after a NACK this holds only the reported chunk IDs,
			// which are removed as they are sent.
			Set chunksToSend = null;
			int errorCount = 0;
			do {
				// The same receiver is served on each pass until it ACKs a CHECK or times out.
				int receiverID = locateNextReceiver();

				try {
					performUpload(chunksToSend, receiverID);
	
					PacketType packetType = performCheck(receiverID);
	
					switch(packetType) {
					case ACK: performAck(); break;
	
					case NACK: chunksToSend = performNack(); break;
	
					// TODO what should we do for an unknown packet
					default: break;
					}
	
					locateNextReceiver();
				} catch (TimeoutException ex) {
					// A timeout during the upload or the check removes the receiver from
					// readyReceivers.
					dropLostReceiver(receiverID);
				} catch (Throwable th) {
					logger.error("Unexpected error while processing multicast "
						+ "transfer of file " + getFilePath(), th);
	
					if (th instanceof ThreadDeath) {
						throw (ThreadDeath) th;
					}
	
					// Ten failures in total end the transfer without throwing; the finally block
					// still closes it.
					++errorCount;
					if (errorCount == 10) {
						logger.error("Failed to multicast file "
							+ getFilePath() + ".  "
							+ "Too many errors during transfer.  Terminating"
							+ " the transfer");
	
						return;
					}
				}
			} while (!isTransferComplete());
		} finally {
			close();
		}
	}

	/**
	 * Returns the smallest ready ID without removing it, or -1 when none are ready.
	 */
	protected int locateNextReceiver() {
		int nextReceiverID = -1;
		if (!readyReceivers.isEmpty()) {
			nextReceiverID = readyReceivers.iterator().next().intValue();
		}
		return nextReceiverID;
	}

	protected void dropLostReceiver(int receiverID) {
		logger.error("Communication was lost with receiver " + receiverID);

		readyReceivers.remove(new Integer(receiverID));
	}

	/**
	 * Sends chunks from 0 upward while chunkID*CHUNK_SIZE is below the length: a 2500-byte file
	 * with a chunk size of 1000 sends chunks 0, 1 and 2, and an empty file sends none.
	 */
	private void performUpload(int receiverID)
		throws IOException, TimeoutException 
	{
		long chunkID = 0;
		while ((chunkID*CHUNK_SIZE) < getFileLength()) {
			performUploadChunk(chunkID++, receiverID);
		}
	}

	private void performUpload(Set<Long> chunksToSend, int receiverID)
		throws IOException, TimeoutException 
	{
		if (chunksToSend == null) {
			performUpload(receiverID);
		} else {
			for (Iterator<Long> itr = chunksToSend.iterator(); itr.hasNext();)
			{
				long chunkID = itr.next().longValue();
				// Each ID is removed before it is sent, so if an exception escapes, the set holds
				// only the chunks not yet sent.
				itr.remove();

				performUploadChunk(chunkID, receiverID);
			}
		}
	}

	/**
	 * Blocks until the receiver ACKs this chunk; the declared TimeoutException is handled in
	 * transfer() by dropping that receiver.
	 */
	protected void performUploadChunk(Long chunkID, int receiverID)
		throws IOException, TimeoutException
	{
		long fileOffset = chunkID*CHUNK_SIZE;

		if (fileOffset >= 0 && fileOffset < getFileLength()) {
			PacketType resultPacket = PacketType.NACK;
			// A NACK or a timeout causes a resend; any other packet type just waits again without
			// resending.
			do {
				if (resultPacket == PacketType.NACK 
					|| isTimeoutOccurred())
				{
					// Packet layout: transfer ID bytes, CHUNK type, receiver ID, chunk ID, an
					// 8-byte checksum placeholder, then file data read straight into the buffer.
					channel.position(fileOffset);

					buffer.clear();
					buffer.put(getTransferID().getBytes());
					buffer.putInt(PacketType.CHUNK.ordinal());
					buffer.putInt(receiverID);
					buffer.putLong(chunkID.longValue());
					int checksumPosition = buffer.position();
					buffer.putLong(0);
					channel.read(buffer);
					// The checksum covers everything up to the end of the data while its own field
					// is still zero, which the receiver reproduces before comparing.
					buffer.putLong(checksumPosition,
						calculateChecksum(buffer, buffer.position()));
					sendDatagramPacket();
				}

				resultPacket = receivePacket();
			} while (resultPacket != PacketType.ACK);
		}
	}

	/**
	 * Handles one intended receiver at a time, always the lowest ID, sending READY on the first
	 * pass or after a timeout. A TimeoutException removes that receiver, and the inner loop moves
	 * on to the next one. Once READY_ACK arrives, performReadyAck() promotes the receiver named in
	 * it.
	 */
	protected void performReadyCheck() throws IOException {
		while (!intendedReceivers.isEmpty()) {
			PacketType resultPacket = PacketType.UNKNOWN;

			do {
				int checkReceiverID = intendedReceivers.iterator()
					.next().intValue();
				try {
					if (isTimeoutOccurred()
						|| resultPacket == PacketType.UNKNOWN)
					{
						buffer.clear();
						buffer.put(getTransferID().getBytes());
						buffer.putInt(PacketType.READY.ordinal());
						buffer.putInt(checkReceiverID);
						sendDatagramPacket();
					}
					
					resultPacket = receivePacket();
				} catch (TimeoutException ex) {
					logger.error("Failed to recieve ready flag from reciever " 
						+ checkReceiverID);

					intendedReceivers.remove(checkReceiverID);
				}
			} while (resultPacket != PacketType.READY_ACK
				&& !intendedReceivers.isEmpty());

			performReadyAck();
		}
	}

	/**
	 * Removing the ID carried by the ACK marks that receiver done; an ACK without the ID is
	 * ignored, so the same receiver is served again.
	 */
	private void performAck() {
		if (buffer.remaining() >= 4) {
			int receiverID = buffer.getInt();
			readyReceivers.remove(new Integer(receiverID));
		}
	}

	/**
	 * Collects every 8-byte chunk ID left in the packet; an empty NACK gives an empty set, so the
	 * next pass sends no chunks and goes straight to CHECK.
	 */
	private Set<Long> performNack() {
		Set<Long> chunksToSend = new TreeSet<Long>();
	
		while (buffer.remaining() >= 8) {
			Long chunkID = new Long(buffer.getLong());
			chunksToSend.add(chunkID);
		}

		return chunksToSend;
	}

	private void performReadyAck() {
		if (buffer.remaining() >= 4) {
			Integer receiverID = new Integer(buffer.getInt());
			// Only IDs still in intendedReceivers are promoted, so a duplicate or unknown
			// READY_ACK changes nothing.
			if (intendedReceivers.remove(receiverID)) {
				readyReceivers.add(receiverID);
			}
		}
	}

	/**
	 * Waits for ACK or NACK, resending CHECK on the first pass or after a timeout; other packet
	 * types are skipped.
	 */
	private PacketType performCheck(int receiverID) throws IOException,
		TimeoutException
	{
		PacketType resultPacket = PacketType.UNKNOWN;

		while (resultPacket != PacketType.ACK
			&& resultPacket != PacketType.NACK)
		{
			if (isTimeoutOccurred() || resultPacket == PacketType.UNKNOWN) {
				buffer.clear();
				buffer.put(getTransferID().getBytes());
				buffer.putInt(PacketType.CHECK.ordinal());
				buffer.putInt(receiverID);
				sendDatagramPacket();
			}

			resultPacket = receivePacket();
		}
		
		return resultPacket;
	}

	protected boolean isTransferComplete() {
		return readyReceivers.isEmpty();
	}

	/**
	 * IDs count up from 0; an ID registered after the ready check has finished is never served.
	 */
	public int getNextReceiverID() {
		intendedReceivers.add(nextReceiverID);
		return nextReceiverID++;
	}

	/**
	 * Counts receivers not yet confirmed plus those confirmed but not yet finished.
	 */
	public int getReceiverCount() {
		return intendedReceivers.size()
			+ readyReceivers.size();
	}

}
