package com.lanvalix.fsc.armstrong.client.interfaces;

import java.rmi.RemoteException;

/**
 * Interface <code>SamplerThread</code> is a Client Interface to a remote server that can execute work for the system
 */
public interface SamplerThread {

	/**
	 * Method start performs the following actions:
	 *
	 * 1. A call to the remote server to start a sampling run prepared during setup
	 */
	public void start() throws java.rmi.RemoteException;


	/**
	 * Method stop performs the following actions:
	 *   1. A call the remote server to stop a sampling run previously setup.
	 */
	public void stopThread() throws java.rmi.RemoteException;


	/**
	 * Method killThread kills the thread, but it performs the following actions first:
	 *   1. The thread will finish its most recent sampling run
	 *   2. It will write the results to the database
	 *   3. Then it will kill the thread.
	 *   4. It will send the results of the sampling back to Batch Copy Server.
	 * @param threadNumber the sampling thread number to kill.
	 */
	public String killThread(int threadNumber) throws java.rmi.RemoteException;


	/**
	 * Method isRunning which returns indicator of if the sampling thread is still executing
	 *
	 * @return - boolean indicating true if the thread is still running or false if its done.
	 */
	public boolean isRunning() throws RemoteException;


	/**
	 * Method setup performs the following actions:
	 *   1. A call the remote server to setup the sampling engine for a new sampling run
	 *   2. Set's the number of users to prepare on the remote server.
	 *   3. Calls the remote server to start the sampling
	 */
	public void setup(SamplerThreadVO threadVO) throws Exception;


	/**
	 * Method tearDown performs the following actions:
	 *   1. Asks the remote server to perform a cleanup on the sampling run
	 */
	public void tearDown() throws Exception, RemoteException;


	/**
	 * Method validate checks the results of the sampling run.
	 */
	public void validate() throws Exception, RemoteException;

	/**
	 *
	 * returns the name of the database each sampling thread is connected to. This is user by the ArmstrongServer's chooseDatabase method
	 */
	public String getDatabaseName() throws RemoteException;


}
