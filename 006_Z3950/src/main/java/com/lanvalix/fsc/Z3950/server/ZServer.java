package com.lanvalix.fsc.Z3950.server;

import com.lanvalix.fsc.Z3950.server.authenticate.Authenticate;
import com.lanvalix.fsc.Z3950.server.interfaces.Databean;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Listens on the configured host and port and runs each accepted connection as a Session on a
 * thread pool. The listener itself runs as a pool task.
 */
public class ZServer extends ZServerThread
{
   	private static Logger logger 
   		= Logger.getLogger(ZServer.class);

	private final int			serverSocketBacklog;
	private final int			serverSocketTimeout;
	private final int 			sessionTimeout;
	private final int			bindingPort;
	private ServerSocket		serverSocket = null;
	
	private final String		bindingAddress;
	public  Authenticate	 	authenticator = null;
	public  Databean         	databean = null;
	public	final int			maxSessions;
	public	final String		databaseName;
   
	private ThreadPoolExecutor executer = null;

	/**
	 * Only copies the config; no socket is opened and no thread starts until start.
	 */
	public ZServer(ZServerConfig config)
	{
      	super(null, "ZServer_" + config.port);

      	bindingAddress= config.host;
      	bindingPort = config.port;
		serverSocketBacklog = config.serverSocketBacklog;
		serverSocketTimeout = config.serverSocketTimeout;
 		sessionTimeout = config.sessionTimeout;
		databaseName = config.dbName;
		maxSessions = config.maxSessions;
    	authenticator = config.authenticator;
    	databean = config.databean;

      	if (logger.isInfoEnabled())
      	{
	  		logger.info("Staring ZServer with config: " +config);
      	}
	}

	/**
	 * Builds the pool and then submits this server to it. The executer field is null until this
	 * runs.
	 */
	public void start() 
	{
		String  NUMBER_OF_PROCESSORS_PROPERTY = "NUMBER_OF_PROCESSORS";
		int	numberOfProcessors = 2;
		try 
		{
			// If the variable is unset, get returns null and the conversion throws, so the default
			// of 2 stays.
			numberOfProcessors = new Integer(System.getenv().get(NUMBER_OF_PROCESSORS_PROPERTY));
		} 
		catch (Exception ex) 
		{
			logger.error("Error reading "+NUMBER_OF_PROCESSORS_PROPERTY+" property defaulting to: "+numberOfProcessors ,ex );
		}
		// Worked example: with 4 processors and maxSessions 50, core is min(20, 50) = 20 and max
		// is max(50, 40) = 50. The max is never below maxSessions.
		int	CORE_POOL_SIZE	= Math.min(5*numberOfProcessors, maxSessions); // threads to keep in the pool, even
		//	 if they are idle, unless allowCoreThreadTimeOut is set
		int	MAX_POOL_SIZE	= Math.max(maxSessions, 10*numberOfProcessors); // maximum number of threads to allow in the pool
		int	KEEP_ALIVE_SECONDS	= 120; //when the number of threads is greater than
		//   the core, this is the maximum time that excess idle
		//   threads will wait for new tasks before terminating.
		executer = new ThreadPoolExecutor(
				CORE_POOL_SIZE, 
				MAX_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, 
				// no queuing: a task is handed straight to a thread or rejected
				new SynchronousQueue(),
				//we use a custom ThreadFactory so that meaningfull name can be given to the threads therefore
				//    logging will be more meaningful.
				new ZServerThreadFactory("ZServer_"+bindingPort),
				//		If there are no resources available to do the job run it in the parent thread.
				new ZServerCallerRunsPolicy());

		// The accept loop takes one pool thread itself, so sessions get at most one thread fewer
		// than the pool maximum.
		startThread(this);
	}
	/**
	 * The work is skipped once stopped, so a repeated call does not touch the nulled executor.
	 */
	protected void close()
	{
		if (!isStopped()) 
		{
			try 
			{
				executer.shutdownNow();
				executer=null;
				if (serverSocket != null) 
				{
					// Closing the socket makes an accept that is blocked in doRun return with an
					// exception.
					serverSocket.close();
				}
			} 
			catch (IOException ioe) 
			{
				// ignore
			} 
			finally 
			{
				serverSocket = null;
			}
		}
		
		// Must be last since it changes the state
		super.close();				
	}
	
	public String getBindingAddress()
	{
    	return bindingAddress;
  	}
  
	public int getBindingPort()
	{
		return bindingPort;
	}

	public String getServerName()
	{
		return getName();
	}

	public int getSessionTimeout()
	{
		return sessionTimeout;
	}

	/**
	 * Valid only between start and close, while the executer is set.
	 */
	public void startThread(ZServerThread thread)
	{
		executer.execute(thread);
	}
   
	/**
	 * A custom ThreadFactory to allow meaningfull logging, by means of providing
	 *   the thread with meaningfull name (Rather then pool-1-thread-No).
	 */
	private static class ZServerThreadFactory implements ThreadFactory
	{
		int	nextThreadID	= 0;
		final String name	;
		final ThreadGroup	group;
		ZServerThreadFactory(String name)
		{
			this.name = name;
			String poolName = name+"-pool";
			group = new ThreadGroup(poolName);
			// Threads created in this group are capped at this priority, so every pool thread runs
			// one step below normal.
			group.setMaxPriority(Thread.NORM_PRIORITY-1);// one below normal priority
		}
		public Thread newThread(Runnable r)
		{
			// Names read like "ZServer_210-Processor1"; the counter starts at 1.
			final Thread	result	= new Thread(group,r,name+"-Processor" +(++nextThreadID));
			result.setDaemon(true);// pool threads do not keep the JVM alive
			return result;
		}
	}

	private ServerSocket initializeServerSocket() throws IOException
	{
		ServerSocket	result	=	null; 
		InetAddress		ia		= InetAddress.getByName(bindingAddress);
		result = new ServerSocket(getBindingPort(), serverSocketBacklog, ia);
        // accept wakes after this many milliseconds with an InterruptedIOException, letting the
        // loop see a stop request. Zero blocks until the socket is closed.
        result.setSoTimeout(serverSocketTimeout);
		return result;
	}
	public void doRun()
	{
		try 
		{
			serverSocket = initializeServerSocket();
		} 
		catch (UnknownHostException uhe) 
		{
			// Marking the server as stopping skips the accept loop when no socket could be opened.
			state = ZServerThread.STATE_STOPPING;
			logger.error(getName() + " UnknownHostException", uhe );
		}
		catch (SocketException se) 
		{
			state = ZServerThread.STATE_STOPPING;
			logger.error(getName() + " SocketException", se );
		}
		catch (IOException ioe) 
		{
			state = ZServerThread.STATE_STOPPING;
			logger.error(getName() + " IOException", ioe );
		}

		while (!isStopping()) // loop while keep request state
		{
			Session session	= null;
			try 
			{
				Socket socket = serverSocket.accept();
				logger.info(getName() + " starting new session...");
				session = new Session(this, socket, sessionTimeout, authenticator, databean,true);
				startThread(session);
			}
			catch (RejectedExecutionException re)
			{
				//In case of rejection we better to do this thread work (not enough resources
				//  sessions will indicate to the client not to expect bulk data)
				session.setResourcesAvailable(false);
				// The session runs on the accepting thread, so no new connection is accepted until
				// it ends.
				session.run();
			}
			catch (InterruptedIOException ex) 
			{
				// do nothing since we just check if doStop to halt. 
			} 
			// the other exceptions may mean that the socket has been closed for some reason.
			catch (Exception ex) 
			{
				ServerSocket current = serverSocket;
				if (current == null || isStopping())
				{
					// the socket was closed by close(), so the accept loop ends here
					break;
				}
				logger.error(getName() + " IOException attempting to reopen server socket (" + ex.toString() + ")", ex );
				try 
				{
					// The socket is reopened on the same address and port. If that fails, the
					// server halts itself rather than looping on a dead socket.
					serverSocket.close();
					serverSocket = initializeServerSocket();
				} 
				catch (IOException reopenEx) 
				{
					logger.fatal("Unable to reestablish server socket... Retry failed", reopenEx );
					// retry failed - self-destruct
					halt(ZServerManager.TIMEOUT_KILL);
				}
			}
		}
	}

	/**
	 * In addition to behavior defined for CallerRunsPolicy 
	 * (Executes task r in the caller's thread, unless the executor has been shut down, in which case the task is discarded.),
	 * </br> this policy signals a session that there were no resources to perform the work.
	 * A ZServer itself is never run in the caller's thread.
	 * @see java.util.concurrent.ThreadPoolExecutor.CallerRunsPolicy
	 */
	private static class ZServerCallerRunsPolicy extends ThreadPoolExecutor.CallerRunsPolicy
	{
		public void	rejectedExecution(Runnable		r,ThreadPoolExecutor	e)
		{
			if (r instanceof ZServer)
				throw new RejectedExecutionException("Unable to run a ZServer in parent thread");
			// The session is marked before CallerRunsPolicy runs it on the calling thread. After
			// shutdown, the task is discarded instead.
			if (r instanceof Session)
				((Session)r).setResourcesAvailable(false);
			super.rejectedExecution(r, e);
		}
	}

	
	public String toString()
	{
	    String CRLF = "\r\n";
	    StringBuffer sb = new StringBuffer();
	    sb.append("ZServer:"+CRLF);
	    sb.append("  host.............").append(bindingAddress).append(CRLF);
	    sb.append("  port.............").append(bindingPort).append(CRLF);
	    sb.append("  dbname...........").append(databaseName).append(CRLF);
	    sb.append("  max sessions.....").append(maxSessions).append(CRLF);
	    // Requires a non-null databean.
	    sb.append("  databean name....").append(databean.getName()).append(CRLF);
	    sb.append("  databean class...").append(databean.getClass().getName()).append(CRLF);
	    
	    return sb.toString();
	}
}
