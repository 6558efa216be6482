/*
 * Test receiver that misbehaves on demand through package-visible flags. sendBadAck and
 * sendBadNack each replace a single outgoing ACK or full NACK with a malformed one and then reset:
 * the ACK lacks a receiver ID, and the NACK lists chunk IDs Long.MIN_VALUE and Long.MAX_VALUE.
 * dropAllChunks and dropAllReadyPackets ignore incoming CHUNK and READY packets. corruptPackets
 * overwrites ten random bytes in about three of every ten outgoing packets.
 */
package com.lanvalix.fsc.jdc;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

final class TestMulticastFileDownload extends MulticastFileDownload {
	boolean corruptPackets = false;
	boolean sendBadAck = false;
	boolean sendBadNack = false;
	boolean dropAllChunks = false;
	boolean dropAllReadyPackets = false;

	public TestMulticastFileDownload(String transferID, int receiverID,
		File targetPath, long expectedLength)
		throws FileNotFoundException, IOException
	{
		super(transferID, receiverID, targetPath, expectedLength);
	}

	protected void sendAckPacket() throws IOException {
		if (sendBadAck) {
			buffer.clear();
			buffer.put(getTransferID().getBytes());
			buffer.putInt(PacketType.ACK.ordinal());
			sendDatagramPacket();
			sendBadAck = false;
		} else {
			super.sendAckPacket();
		}
	}

	protected void sendFullNackPacket() throws IOException {
		if (sendBadNack) {
			buffer.clear();
			buffer.put(getTransferID().getBytes());
			buffer.putInt(PacketType.NACK.ordinal());
			buffer.putLong(Long.MIN_VALUE);
			buffer.putLong(Long.MAX_VALUE);
			sendDatagramPacket();
			sendBadNack = false;
		} else {
			super.sendFullNackPacket();
		}
	}

	protected void performChunk() throws IOException {
		if (!dropAllChunks) {
			super.performChunk();
		}
	}

	protected void performReady() throws IOException {
		if (!dropAllReadyPackets) {
			super.performReady();
		}
	}

	protected void sendDatagramPacket() throws IOException {
		if (corruptPackets && Math.random() > 0.7) {
			for (int i = 0; i < 10; ++i) {
				// Indices stay below the buffer limit, and the values written range from 0 to 126.
				int index = (int) (Math.random() * buffer.limit());
				byte value = (byte) (Math.random() * Byte.MAX_VALUE);
				buffer.put(index, value);
			}
		}

		super.sendDatagramPacket();
	}
}
