/*
 * Defines the lifecycle that SlaveBootStrap drives on a downloaded controller: setup once, then
 * run on the main thread, then teardown in a finally block whenever the object was received, even
 * after a setup failure. shutdown and terminate arrive from other threads while run may still be
 * executing, on connection loss and on Ctrl-C, so the run loop must react to them. Implementations
 * are Serializable because the slave receives them as a serialized object.
 */
package com.lanvalix.fsc.jdc;

import java.io.Serializable;

public interface SlaveController
	extends Serializable
{
	/**
	 * This method is called one time when the slave is started.
	 * It is used to setup any state that is necessary for the slave to
	 * be able to run.  If any failure occurs this method should throw a
	 * {@link com.lanvalix.fsc.jdc.ControllerException} to cause the build
	 * to proceed gracefully.
	 */
	public void setup() throws ControllerException;

	/**
	 * This method is called immediately after the setup method to start the build.
	 */
	public void run() throws ControllerException;

	/**
	 * This method is called after the build to cleanup any temporary state that
	 * was setup by the slave.
	 *
	 * @throws ControllerException
	 */
	public void teardown() throws ControllerException;

	/**
	 * This method is called when a shutdown has been requested due to the
	 * server exiting or the graceful shutdown feature triggering.
	 * The controller should shutdown it's run loop.
	 */
	public void shutdown();

	/**
	 * This method is called when the slave has been requested to
	 * forcefully shutdown.  This generally occurs if Ctrl-C is pressed in
	 * the Slave node.  If any open connections are preventing the Slave
	 * from exiting it should be closed during this call.  When this call completes
	 * the Slave must shutdown otherwise it will be killed immediately.
	 */
	public void terminate();

	public int getMinMemory();

	public int getMaxMemory();

	/**
	 * @return The name of the controller.  By convention this should be the class name.
	 */
	public String getName();
}
