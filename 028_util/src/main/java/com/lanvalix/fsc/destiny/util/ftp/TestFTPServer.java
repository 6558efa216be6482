/*
 * Runs a background listener thread that accepts socket connections and hands each one, together
 * with this server object, to a new TestFTPCommandInterpreter on its own thread. The port, data
 * port, user list and base directory are held here for those interpreters to read. startServer
 * opens the server socket, starts the thread and waits up to a second for run() to set
 * serverRunning. stopServer closes the socket, sets stopRequested, pings the port and interrupts
 * the thread, then waits up to a second for run() to clear the flag. The ITestWrapper add and
 * remove calls map onto startServer and stopServer; an instance can be started only once, since
 * Thread.start may not be called twice.
 */
package com.lanvalix.fsc.destiny.util.ftp;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.StringStringLookup;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.test.TransientTestObject;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * A test FTP server that simply writes the files uploaded.
 */
@TransientTestObject
public class TestFTPServer extends Thread implements ITestWrapper
{
	public static final int DEFAULT_SERVER_PORT = 21;
	public static final int DEFAULT_SERVER_DATA_PORT = 20;
	private static DestinyLogger logger = new DestinyLogger("ftp", TestFTPServer.class);
	/**
	 * Passed along with the configured port to URLHelper.startServerSocket when the listener is
	 * opened.
	 */
	private static final int NUM_PORT_TRIES = 20;

	private int port = DEFAULT_SERVER_PORT;
	private int dataPort = DEFAULT_SERVER_DATA_PORT;
	private List<StringStringLookup> users = new ArrayList<StringStringLookup>();
	private String baseDirectory = null;
 	private ServerSocket serverSocket = null;

	/**
	 * Written only by run(); startServer and stopServer poll it through waitForRunningFlag, and
	 * stopServer does nothing while it is false.
	 */
	private boolean serverRunning = false;

	/**
	 * Checked by the accept loop once per connection, so setting it alone does not end a blocked
	 * accept.
	 */
	private boolean stopRequested = false;

 	public TestFTPServer(String directory, String userName, String password)
 	{
 		this(directory, makeUserList(userName, password));
 	}
 	
 	private static List makeUserList(String userName, String password)
 	{
 		List<StringStringLookup> list = new ArrayList<StringStringLookup>();
 		list.add(new StringStringLookup(userName, password));
 		return list;
 	}

 	public TestFTPServer(String directory, List<StringStringLookup> users)
 	{
		setBaseDirectory(directory);
		setUsers(users);
 	}
 	
 	public TestFTPServer(int port, int dataPort, String directory, List<StringStringLookup> users)
 	{
 		setPort(port);
 		setDataPort(dataPort);
 		setBaseDirectory(directory);
 		setUsers(users);
 	}

 	/**
 	 * Polls in 100 ms slices until serverRunning equals flagState or the budget is used up; the
 	 * last slice is shortened, e.g. ms = 250 sleeps 100, 100, then 50. An interrupt ends the wait
 	 * early, and the final flag comparison is returned.
 	 */
 	private boolean waitForRunningFlag(int ms, boolean flagState)
 	{
 		while (ms > 0 && serverRunning != flagState) 
 		{
 			int waitTime = 100;
 			if (waitTime > ms) waitTime = ms;
 			ms -= waitTime;
 			try
 			{
 				Thread.sleep(waitTime);
 			}
 			catch (InterruptedException ex)
 			{
 				ms = 0;
 			}
 		}
 		return (serverRunning == flagState);
 	}
 	
	public void startServer()
		throws IOException
	{
		if ( !serverRunning )
		{
			stopRequested = false;
 			serverSocket = URLHelper.startServerSocket(NUM_PORT_TRIES, getPort());

			this.start();
 			// Waiting here ensures serverRunning is true before returning, so a prompt stopServer
 			// call is not skipped by its guard.
 			waitForRunningFlag(1000, true);
		}
	}

	public void stopServer()
	{
		if ( serverRunning )
		{
			if (serverSocket != null)
			{
				try 
				{
					// Closing the socket makes a blocked accept() throw, which run() catches to
					// leave its loop.
					serverSocket.close();
				}
				catch (IOException ex)
				{
				}
			}
			
			stopRequested = true;
 			
 			// An extra connection to the port as a further nudge to a blocked accept; any failure
 			// is ignored.
 			pingServer("Wake up to stop");
			interrupt(); // wake up
 			
 			waitForRunningFlag(1000, false);
		}
	}

    private void pingServer(String data)
	{
		if (serverSocket != null)
    	{
			Socket socket = null;
    		try
    		{
    			int port = getPort();
    			// Prefers the socket's actual local port over the configured one.
    			if (serverSocket != null) port = serverSocket.getLocalPort();

    			socket = new Socket("127.0.0.1", port);
    			BufferedOutputStream outToServer = new BufferedOutputStream(socket.getOutputStream());
    			outToServer.write(data.getBytes("UTF-8"));
    			outToServer.flush();
    			outToServer.close();
    			Thread.sleep(100L);
    		}
    		catch (Exception ex)
    		{
    			// ignore
    		}
			finally
			{
				if (socket != null)
				{
					try 
					{
						socket.close();
					}
					catch (Exception ex)
					{
						// ignore
					}
				}
			}
 		}
	}
	
 	@Override
 	public void run()
 	{
 		serverRunning = true;
 		
		if ( logger.isDebugEnabled() )
		{
			logger.debug("Test HTTP Server is starting");
		}

		try
		{
 			while ( !stopRequested )
 			{
 				// Clears the interrupt status, such as one set by stopServer, before blocking in
 				// accept.
 				interrupted();
 				
				final Socket clientSocket = serverSocket.accept();
				// Each connection gets its own thread, so the loop returns to accept at once.
				TestFTPCommandInterpreter ci = new TestFTPCommandInterpreter(clientSocket, this);

				Thread t = new Thread(ci);
				t.start();
 			}
 		}
 		catch(IOException ex)
 		{
 		}
 		// Reached when the loop ends on stopRequested or on the IOException from the closed
 		// socket; stopServer waits for this.
 		serverRunning = false;

		if ( logger.isDebugEnabled() )
		{
			logger.debug("Test HTTP Server has shut down and closed connection");
		}
	}

 	public int getPort() 
 	{
 		return port;
 	}
 	
 	public void setPort(int port)
 	{
 		this.port = port;
 	}

 	public int getDataPort() 
 	{
 		return dataPort;
 	}
 	
 	public void setDataPort(int dataPort)
 	{
 		this.dataPort = dataPort;
 	}
 	
 	public List<StringStringLookup> getUsers()
 	{
 		return users;
 	}
 	
 	public void setUsers(List<StringStringLookup> users)
 	{
 		this.users = users;
 	}

 	public String getBaseDirectory() 
 	{
 		return baseDirectory;
 	}
 	
 	public void setBaseDirectory(String baseDirectory)
 	{
 		this.baseDirectory = baseDirectory;
 	}


	/**
	 * The site ID and connection are not used.
	 */
	@Override
	public void add(Long siteID, Connection conn) throws Exception
	{
		startServer();
	}

	@Override
	public void remove()
	{
		stopServer();
	}

	@Override
	public void reloadFromEntity() throws Exception
	{
		// do nothing
	}

	@Override
	public String getCleanupName()
	{
		return "TestFTPServer";
	}

	@Override
	public boolean isDistrictObject()
	{
		return true;
	}
}
