package com.lanvalix.fsc.jdc;

import java.io.Serializable;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.util.UUID;

final class PeerToPeerConnectionThread implements Runnable {
	private int contactPort;
	private ClassLoader loader = null;
	private PeerToPeerConnection conn = null;
	private Object startToken = new Serializable() {};
	private boolean started = false;
	private Object runToken = new Serializable() {};
	private boolean stop = false;
	private String slaveID = null;
	private Thread thread = null;

	public PeerToPeerConnectionThread(ClassLoader loader) {
		this.loader = loader;
		this.slaveID = UUID.randomUUID().toString();
	}

	@Override
	public void run() {
		thread = Thread.currentThread();
		ServerSocketChannel serverChannel = null;

		try {
			// Get the listener ready to receive a connection
			contactPort = JDCUtils.findNextAvailableTCPPort(1080);
			serverChannel = ServerSocketChannel.open();
			serverChannel.socket().bind(new InetSocketAddress(contactPort));

			// Wait for a connection from the master
			PeerToPeerSocket socket = PeerToPeerSocket.accept(serverChannel, "UTF-8");
			conn = new PeerToPeerConnection(socket, slaveID);
			new PeerToPeerClassLoader(conn);

			conn.setContextClassloader(loader);

			synchronized (startToken) {
				started = true;
				startToken.notify();
			}

			synchronized (runToken) {
				if (!stop) {
					try {
						runToken.wait();
					} catch (InterruptedException ex) { }
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			JDCUtils.closeNoThrow(serverChannel);
			JDCUtils.closeNoThrow(conn);
		}
	}

	public PeerToPeerConnection getConnection() {
		return conn;
	}

	public void waitForStarted() {
		synchronized (startToken) {
			if (!started) {
				try {
					startToken.wait();
				} catch (InterruptedException ex) { }
			}
		}
	}

	public void stop() {
		synchronized (runToken) {
			stop = true;
			runToken.notify();
		}

		try {
			thread.interrupt();
			thread.join();
		} catch (InterruptedException ex) { }
	}
}
