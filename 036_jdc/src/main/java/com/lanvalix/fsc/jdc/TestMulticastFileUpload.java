/*
 * Test sender that injects faulty packets before each real chunk, controlled by package-visible
 * flags. Each one-shot flag sends its packet once and then resets. The packets are an unknown type
 * 1023, an empty packet, a CHUNK with no receiver field whose chunk ID is ten past the last chunk,
 * and CHECK or READY packets with no receiver ID. dropRandomPackets makes sendDatagramPacket()
 * skip about half of all sends, including retries.
 */
package com.lanvalix.fsc.jdc;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.TimeoutException;

final class TestMulticastFileUpload extends MulticastFileUpload {

	boolean sendBadPacketTypes = false;
	boolean sendEmptyPacket = false;
	boolean sendBadChunkID = false;
	boolean sendBadCheck = false;
	boolean sendBadReady = false;
	boolean dropRandomPackets = false;

	public TestMulticastFileUpload(File file) throws FileNotFoundException,
		IOException
	{
		super(file);
	}

	protected void sendDatagramPacket() throws IOException {
		double num = Math.random();
		if (!dropRandomPackets || num < 0.5) {
			super.sendDatagramPacket();
		}
	}

	protected void performUploadChunk(Long chunkID, int receiverID)
		throws IOException, TimeoutException
	{
		if (sendBadPacketTypes) {
			buffer.clear();
			buffer.put(getTransferID().getBytes());
			buffer.putInt(1023);
			sendDatagramPacket();
			sendBadPacketTypes = false;
		}

		if (sendEmptyPacket) {
			buffer.clear();
			sendDatagramPacket();
			sendEmptyPacket = false;
		}

		if (sendBadChunkID) {
			buffer.clear();
			buffer.put(getTransferID().getBytes());
			buffer.putInt(PacketType.CHUNK.ordinal());
			buffer.putLong(getFileLength()/CHUNK_SIZE + 10);
			int position = buffer.position();
			buffer.putLong(0);
			buffer.put((byte) 'A');
			buffer.putLong(position, calculateChecksum(buffer,
				buffer.position()));
			sendDatagramPacket();
			sendBadChunkID = false;
		}

		if (sendBadCheck) {
			buffer.clear();
			buffer.put(getTransferID().getBytes());
			buffer.putInt(PacketType.CHECK.ordinal());
			sendDatagramPacket();
			sendBadCheck = false;
		}

		if (sendBadReady) {
			buffer.clear();
			buffer.put(getTransferID().getBytes());
			buffer.putInt(PacketType.READY.ordinal());
			sendDatagramPacket();
			sendBadReady = false;
		}

		// The injected packets go out first, and the real chunk then follows through the normal
		// send-and-wait loop.
		super.performUploadChunk(chunkID, receiverID);
	}

}
