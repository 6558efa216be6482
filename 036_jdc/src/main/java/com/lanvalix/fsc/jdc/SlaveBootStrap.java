/*
 * Runs a slave node: it reads server host, port and slave ID from system properties, connects a
 * PeerToPeerConnection, and waits for the peer to signal readiness. It then downloads a
 * SlaveController over that connection and drives it through setup, run and teardown. While run
 * executes, the connection calls handleCommand to invoke public controller methods reflectively.
 * The controller and shutdown fields are shared with those callbacks and with a Ctrl-C watcher
 * thread that calls destroy. Failures are reported to the server as status messages, and every
 * path ends in System.exit.
 */
package com.lanvalix.fsc.jdc;

import com.lanvalix.fsc.jdc.constants.Action;
import com.lanvalix.fsc.jdc.constants.Status;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;

import org.apache.log4j.Logger;
import org.apache.log4j.NDC;
import org.apache.log4j.xml.DOMConfigurator;

public class SlaveBootStrap
	implements CommandHandler, PeerToPeerConnection.Callback
{
	private static Logger logger = Logger.getLogger(SlaveBootStrap.class);

	public static final String PROPERTY_SLAVE_ID = "slaveID";
	public static final String PROPERTY_SERVER_HOST = "serverHost";
	public static final String PROPERTY_SERVER_PORT = "serverPort";

	private SlaveController controller = null;
	/**
	 * Set in run's finally before the connection is closed, so notifyConnectionClosed does not
	 * call controller.shutdown for that expected close.
	 */
	private boolean shutdown = false;

	private PeerToPeerConnection conn = null;
	/**
	 * Used only as the monitor that pairs waitForPeerReady with notifyPeerReady.
	 */
	private Object peerToken = null;
	private boolean peerRunning = false;

	public SlaveBootStrap() {
		peerToken = new Serializable() {
			private static final long serialVersionUID = 1;
		};
		peerRunning = false;
	}

    /**
     * This is the main execution point for the Slave node.
	 */
    public void run() {
    	DOMConfigurator.configureAndWatch("./log4j.xml");

		String hostName = System.getProperty(PROPERTY_SERVER_HOST);
		int port = Integer.parseInt(System.getProperty(PROPERTY_SERVER_PORT));
		String slaveID = System.getProperty(PROPERTY_SLAVE_ID);
		int result = 0;
		PeerToPeerSocket socket = null;

		logger.info("Slave started");
		logger.info("Slave hostname: "+System.getenv("COMPUTERNAME"));

		try {
			socket = PeerToPeerSocket.connect(hostName, port, "UTF-8");
			if(logger.isDebugEnabled()) logger.debug("Socket created on port "+port);

			System.err.println("SlaveID "+slaveID);
			conn = new PeerToPeerConnection(socket, slaveID);
			conn.registerPeerToPeerHandler(this, Action.INVOKE);
			conn.setCallback(this);
			// The connection will now be closed in the finally block
			socket = null;
			waitForPeerReady();

			// Tags later log lines on this thread with host:port/slaveID, for example
			// build01:4000/s1.
			NDC.push(hostName+":"+port+"/"+slaveID);
			PeerToPeerClassLoader classLoader = new PeerToPeerClassLoader(conn);
			// Installed before downloadController so that class lookups through this thread's
			// context loader go to the PeerToPeerClassLoader built on conn.
			Thread.currentThread().setContextClassLoader(classLoader);

			controller = downloadController();
			if(controller == null) {
				throw new IOException("A controller class must be specified");
			} else {
				try {
					controller.setup();
					try {
						// Reached only after setup succeeded, so a setup failure skips both the
						// ready signal and run.
						conn.notifyReady();
						controller.run();
					} catch (ControllerException ex) {
						logger.error("Failed during controller run phase", ex);
						JDCUtils.sendStatusMessage(hostName, port, slaveID, Status.RUN_FAILED, JDCUtils.stackTraceToString(ex), false);
					}
				} catch (ControllerException ex) {
						logger.error("Failed during controller setup phase", ex);
						JDCUtils.sendStatusMessage(hostName, port, slaveID, Status.SETUP_FAILED, JDCUtils.stackTraceToString(ex), false);
				}

			}

		} catch (Throwable th) {
			logger.error("Unexpected error.", th);
			// A status message is only attempted when all three connection settings are usable.
			if(hostName != null && port > 0 && slaveID != null) {
				JDCUtils.sendStatusMessage(hostName, port, slaveID, Status.EXCEPTION, "Unexpected error.\r\n"+JDCUtils.stackTraceToString(th), false);
			}
			// Only unexpected errors give exit code 1; reported setup or run failures still exit
			// with 0.
			result = 1;
		} finally {
			// Teardown runs whenever a controller was downloaded, even after a failed setup.
			if(controller != null) {
				try {
					controller.teardown();
				} catch (ControllerException ex) {
					logger.warn("Failed during controller teardown phase", ex);
					JDCUtils.sendStatusMessage(hostName, port, slaveID, Status.MESSAGE, JDCUtils.stackTraceToString(ex), false);
				}
			}
			shutdown = true;
			JDCUtils.closeNoThrow(conn);
			JDCUtils.closeNoThrow(socket);
		}

		logger.info("Slave has exited");
		System.exit(result);
    }

	public Command handleCommand(Command request) {
		Command result = null;

		// Only INVOKE is handled; any other action returns null.
		switch(request.getAction()) {
			case Action.INVOKE: {result = performInvokeRequest(request); break;}
			default: {
			}
		}
		return result;
	}

	private Command performInvokeRequest(Command request) {
		Command result = Command.createResult(request, conn);

		String methodName = "<unknown>";
		try {
			// The payload must hold three serialized objects in this order: method name, parameter
			// type array, argument array.
			RemoteObjectInputStream ois = new RemoteObjectInputStream(new ByteArrayInputStream(request.getPayload()));
			methodName = (String)ois.readObject();
			Class[] paramTypes = (Class[])ois.readObject();
			Object[] params = (Object[])ois.readObject();

			Class clazz = controller.getClass();
			// getMethod finds public methods only, including inherited ones, and needs an exact
			// parameter type match.
			java.lang.reflect.Method method = clazz.getMethod(methodName, paramTypes);

			Object obj = method.invoke(controller, params);
			result.setStatus(Status.OK);
			result.setPayload(JDCUtils.serializeObject(obj));
		} catch (Exception ex) {
			result.setStatus(Status.EXCEPTION);
			result.setPayload(JDCUtils.serializeObjectNoThrow(ex));
		}

		return result;
	}

	public SlaveController downloadController() throws RemoteException {
		SlaveController controller = null;

		try {
			Command cmd = Command.create(Action.DOWNLOAD_CONTROLLER, conn, 300000L);
			Command result = cmd.send();

			// A non-OK status leaves controller null, which run turns into an IOException.
			if(result.getStatus() == Status.OK) {
				RemoteObjectInputStream ois = new RemoteObjectInputStream(new ByteArrayInputStream(result.getPayload()));
				controller = (SlaveController)ois.readObject();
			}
		} catch (RemoteException ex) {
			throw ex;
		} catch(IOException ex) {
			throw new RemoteException("Failed to deserialize controller class.", ex);
		} catch(ClassNotFoundException ex) {
			// Only the message of the ClassNotFoundException is kept, not the exception as cause.
			throw new RemoteException("Failed to download controller class.  ClassNotFoundException: "+ex.getMessage());
		}

		return controller;
	}

	/**
	 * Called by the break handler when it detects that Ctrl-C has been pressed.
	 */
	public void destroy() {
		try {
			if(controller != null) {
				controller.terminate();
			}
			if(conn != null) conn.close();
		} finally {
			// Exits with 1 even if terminate or close throws.
			System.exit(1);
		}
	}

	private void waitForPeerReady() {
		synchronized(peerToken) {
			// This is a single timed wait, not a loop: it returns on notifyAll, after 30 seconds,
			// or on interrupt, and the caller proceeds either way. The peerRunning check covers a
			// notification that arrived before the wait began.
			if(!peerRunning && !shutdown) {
				try {
					peerToken.wait(30000);
				} catch (InterruptedException ex) {
					// Ignore
				}
			}
		}
	}

	public void notifyPeerReady() {
		synchronized(peerToken) {
			if(!peerRunning) {
				peerRunning = true;
			}
			peerToken.notifyAll();
		}
	}

	public void notifyConnectionClosed() {
		// If we got disconnected perform a graceful shutdown.
		if(!shutdown && controller != null) {
			controller.shutdown();
		}
	}

	/**
	 * @return Returns the controller.
	 */
	public SlaveController getController() {
		return controller;
	}

    public Object internalInvoke(String methodName, Class[] paramTypes, Object[] params)
		throws java.io.IOException, java.lang.reflect.InvocationTargetException {

    	Object result = null;
		try {
			Class clazz = controller.getClass();
			java.lang.reflect.Method method = clazz.getMethod(methodName, paramTypes);
			// Exceptions thrown by the controller method propagate wrapped in
			// InvocationTargetException; only lookup and access failures become IOException.
			result = method.invoke(controller, params);
		} catch (IllegalAccessException ex) {
			throw new IOException("Failed to invoke method "+methodName+".\r\n"+JDCUtils.stackTraceToString(ex));
		} catch (NoSuchMethodException ex) {
			throw new IOException("Method "+methodName+" does not exist on the controller class.  Make sure you implement it.\r\n"+JDCUtils.stackTraceToString(ex));
		}

    	return result;
    }

	private static final class BreakHandler
		implements Runnable
	{
		private SlaveBootStrap bootStrap;

		public BreakHandler(SlaveBootStrap bootStrap) {
			this.bootStrap = bootStrap;
		}

		public void run() {
			int ch;
			try {
				while(true) {
					// Polls available() rather than blocking in read, sleeping 100 ms between
					// checks.
					if(System.in.available() > 0) {
						ch = System.in.read();
						// 3 is the Ctrl-C character
						if(ch == 3) {
							break;
						}
					} else {
						JDCUtils.sleep(100);
					}
				}

			} catch (IOException ex) {
			}
			// Reached on Ctrl-C or when reading stdin fails, forcing the exit through destroy.
			bootStrap.destroy();
		}
	}

    public static void main(String[] args) {
		SlaveBootStrap bootStrap = new SlaveBootStrap();
		BreakHandler handler = new BreakHandler(bootStrap);
		(new Thread(handler)).start();
		bootStrap.run();
    }
}
