package com.lanvalix.fsc.common.sif;

/**
 * Called on the listener thread for each accepted connection. The listener does not close the
 * connection itself.
 */
public interface SIFTestListenerNotifier
{
	
	/**
	 * Incoming connection.
	 * 
	 * @param conn the connection
	 * 
	 * @return true to keep listening for further connections
	 */
	boolean incomingConnection(Connection_SIF conn);
}
