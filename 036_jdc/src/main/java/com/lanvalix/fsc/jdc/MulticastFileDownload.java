/*
 * Receives a file sent over multicast UDP and writes each chunk into the channel at its file
 * offset, replying to the sender with acknowledgements. One thread runs transfer(), which loops on
 * receivePacket() and dispatches CHUNK, READY and CHECK packets. Other threads block in
 * waitForReady() and waitForComplete() until that loop signals them through the start and complete
 * tokens. droppedChunks and lastChunkID record gaps, so that a later CHECK can ask for only the
 * missing chunks. The loop keeps running after completion until finalizeTransfer() stops it and
 * closes the transfer.
 */
package com.lanvalix.fsc.jdc;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * This class provides funtionality that can be used to download files via
 * multicast.  It is intended to be used in conjunction with the 
 * MulticastFileUpload class.  
 */
public class MulticastFileDownload extends AbstractMulticastTransfer 
	implements Runnable 
{
	private Logger logger = Logger.getLogger(MulticastFileDownload.class); 
	
	private static final String PROPERTY_INITIAL_SOCKET_TIMEOUT
		= "INITIAL_SOCKET_TIMEOUT";

	/**
	 * Read from the system property INITIAL_SOCKET_TIMEOUT, defaulting to 300000; it is passed to
	 * the superclass as the initial timeout, with SOCKET_TIMEOUT as the later one.
	 */
	private static final int INITIAL_SOCKET_TIMEOUT
		= Integer.getInteger(PROPERTY_INITIAL_SOCKET_TIMEOUT, 300*1000);
	
	/**
	 * Lock and wait target for the started flag, which is only read or written while this lock is
	 * held.
	 */
	private Object startToken = new Serializable() {};
	private boolean started = false;

	/**
	 * Lock and wait target for the complete flag, used in the same way as startToken.
	 */
	private Object completeToken = new Serializable() {};
	private boolean complete = false;

	/**
	 * Chunk IDs below lastChunkID that have not arrived, kept sorted so a full NACK lists the
	 * lowest first; lastChunkID is the highest chunk ID written, or -1 before any.
	 */
	private Set<Long> droppedChunks = new TreeSet<Long>();
	long lastChunkID = -1;

	private int receiverID = 0;

	private IOException error = null;
	
	
	//TODO hide these
	private boolean transferComplete;
	/**
	 * finalizeTransfer() sets transferFinalized to end the receive loop; transferComplete is set
	 * once a CHECK finds no missing chunks.
	 */
	private boolean transferFinalized;
	
	public MulticastFileDownload(String transferID, int receiverID,
		File targetPath, long expectedLength) 
		throws FileNotFoundException, IOException 
	{
		super(transferID, targetPath, expectedLength, INITIAL_SOCKET_TIMEOUT,
			SOCKET_TIMEOUT);

		this.receiverID = receiverID;
	}

	/**
	 * Checking started inside the lock covers a start that happened before this call; an interrupt
	 * ends the wait early and is swallowed.
	 */
	public void waitForReady() {
		synchronized (startToken) {
			if (!started) {
				try {
					startToken.wait();
				} catch (InterruptedException ex) {}
			}
		}
	}

	/**
	 * After the wait, rethrows the IOException that transfer() stored if it gave up after too many
	 * failures.
	 */
	public void waitForComplete() throws IOException {
		synchronized (completeToken) {
			if (!complete) {
				try {
					completeToken.wait();
				} catch (InterruptedException ex) {}
			}
		}

		if (error != null) {
			throw error;
		}
	}

	@Override
	public void run() {
		transfer();
	}

	/**
	 * Each iteration handles one packet: a timeout skips dispatch, and the completion check runs
	 * on every pass.
	 */
	public void transfer() {
		notifyStarted();
		
		int errorCount = 0;
		while (!transferFinalized) {
			try {
				PacketType packetType = receivePacket();

				if (!isTimeoutOccurred()) {
					switch(packetType) {
					case CHUNK: performChunk(); break;

					case READY: performReady(); break;

					case CHECK: performCheck(); break;

					// TODO what should we do for an unknown packet
					default: break;
					}
				} 

				if (isTransferComplete()) {
					notifyComplete();
				}
			} catch (Throwable th) {
				logger.error("Unexpected error while processing multicast "
					+ "transfer of file " + getFilePath(), th);

				// ThreadDeath is logged and then rethrown so the thread can still be stopped;
				// every other throwable counts towards the limit.
				if (th instanceof ThreadDeath) {
					throw (ThreadDeath) th;
				}

				// Failures are counted over the whole transfer, not only consecutive ones; the
				// tenth stores an error and wakes waitForComplete(), which then throws it.
				++errorCount;
				if (errorCount == 10) {
					logger.error("Failed to multicast file " + getFilePath()
						+ ".  "
						+ "Too many errors during transfer.  Terminating the "
						+ "transfer");

					error = new IOException("Failed to multicast file "
						+ getFilePath() + ".  Too many errors during transfer.");
					notifyComplete();
					return;
				}
			}
		}
	}

	/**
	 * The loop in transfer() sees the flag only after the packet it is handling.
	 */
	public void finalizeTransfer() {
		transferFinalized = true;
		close();
	}

	private void notifyStarted() {
		synchronized (startToken) {
			started = true;
			startToken.notify();
		}
	}

	/**
	 * The complete flag makes repeat calls harmless: transfer() calls this on every pass after
	 * completion, but waiters are notified only once.
	 */
	private void notifyComplete() {
		synchronized(completeToken) {
			if (!complete) {
				complete = true;
				completeToken.notify();
			}
		}
	}

	protected boolean isTransferComplete() {
		return transferComplete;
	}

	/**
	 * Packets shorter than a 4-byte receiver ID, an 8-byte chunk ID and an 8-byte checksum are
	 * ignored; the rest of the buffer is the chunk data.
	 */
	protected void performChunk() throws IOException {
		if (buffer.remaining() >= 4+8+8) {
			int incomingReceiverID = buffer.getInt();
			long chunkID = buffer.getLong();
			long checksum = buffer.getLong();

			// Zeroes the checksum field in place before recomputing it, as the sender computed its
			// checksum while that field still held 0.
			buffer.putLong(buffer.position()-8, 0);
			long foundChecksum = calculateChecksum(buffer, buffer.limit());
			if (foundChecksum == checksum) {
				// Only write older chunks out if they have not been dropped
				// This should be a complete file eventually, not just one 
				// that looks like Swiss cheese.
				if (chunkID > lastChunkID || droppedChunks.contains(new Long(chunkID))) {
					long writePosition = chunkID*CHUNK_SIZE;

					// Rejects negative or out-of-range IDs; the writePosition checks also catch
					// chunkID*CHUNK_SIZE overflowing to a negative value.
					if (chunkID >= 0
						&& chunkID <= getFileLength() / CHUNK_SIZE
						&& writePosition >= 0
						&& writePosition < getFileLength()) {
						channel.position(writePosition);
						channel.write(buffer);

						droppedChunks.remove(chunkID);

						// LastChunkID should be the most recent chunkID.
						if (chunkID > lastChunkID) {
							// Advances lastChunkID to chunkID and records every skipped ID as
							// dropped: if lastChunkID is 2 and chunk 6 arrives, chunks 3, 4 and 5
							// are added.
							while ((++lastChunkID) < chunkID) {
								droppedChunks.add(lastChunkID);
							}
						}
					}
				}

				// Every receiver stores every valid chunk, but only the addressed receiver
				// replies, so the sender gets a single ACK per chunk.
				if (incomingReceiverID == receiverID) {
					sendAckPacket();
				}
			} else if (incomingReceiverID == receiverID){
				// A bad checksum draws a NACK that lists no chunk IDs, and only from the addressed
				// receiver.
				sendChunkNackPacket();
			}
		}
	}

	protected void performReady() throws IOException {
		if (buffer.remaining() >= 4) {
			int incomingReceiverID = buffer.getInt();
			if (incomingReceiverID == receiverID) {
				// The reply overwrites the shared buffer, so the incoming packet can no longer be
				// read after this point.
				buffer.clear();
				buffer.put(getTransferID().getBytes());
				buffer.putInt(PacketType.READY_ACK.ordinal());
				buffer.putInt(receiverID);
				sendDatagramPacket();
			}		
		}
	}

	protected void sendAckPacket() throws IOException {
		buffer.clear();
		buffer.put(getTransferID().getBytes());
		buffer.putInt(PacketType.ACK.ordinal());
		buffer.putInt(receiverID);
		sendDatagramPacket();
	}

	protected void sendChunkNackPacket() throws IOException {
		buffer.clear();
		buffer.put(getTransferID().getBytes());
		buffer.putInt(PacketType.NACK.ordinal());
		sendDatagramPacket();
	}

	/**
	 * Lists as many dropped IDs as fit, in ascending order; any that do not fit stay in the set
	 * and are reported again after a later CHECK.
	 */
	protected void sendFullNackPacket() throws IOException {
		buffer.clear();
		buffer.put(getTransferID().getBytes());
		buffer.putInt(PacketType.NACK.ordinal());

		Iterator<Long> itr = droppedChunks.iterator();
		while (itr.hasNext() && buffer.remaining() >= 8) {
			Long chunkID = itr.next();
			buffer.putLong(chunkID.longValue());
		}

		sendDatagramPacket();
	}

	/** Marks a download as complete if no chunks are missing, otherwise
	 * requests the outstanding chunks. */
	private void performCheck() throws IOException {
		if (buffer.remaining() >= 4) {
			int incomingID = buffer.getInt();
			if (incomingID == receiverID) {
				// Rounds up: with a chunk size of 1000 and a length of 2500, chunks 0 to 2 exist
				// and finalChunkID is 2; an empty file gives -1, so it completes at once.
				long finalChunkID = (getFileLength() + CHUNK_SIZE - 1) / CHUNK_SIZE - 1;
				// Chunks past the last one received never arrived at all, so they count as
				// dropped; lastChunkID is not advanced, and re-adding them on a later CHECK leaves
				// the set unchanged.
				for (long l = lastChunkID+1; l <= finalChunkID; ++l) {
					droppedChunks.add(l);
				}

				if (!droppedChunks.isEmpty()) {
					sendFullNackPacket();
				} else {
					sendAckPacket();
					// After this, the next pass of transfer() signals waitForComplete().
					transferComplete = true;
				}
			}
		}
	}
}
