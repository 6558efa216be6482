package com.lanvalix.fsc.common.threadmanagement;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * General-purpose thread management wrapper around a ThreadPoolExecutor
 * whose core and maximum pool sizes are both set to the given number of
 * concurrent threads.<br><br>
 * 
 * If you intend to have 50 concurrent threads, you must pass the value 50
 * into the constructor.  Do not ask for more than you need.<br><br>
 * 
 * If you pass a Rerunnable, it will be re-run, based upon the regime
 * you have provided.  For example:  Thread Rerunnable implements getRerunPeriodMilliseconds
 * either to return -1 (to run only once), 0 (to run continuously), or greater
 * than 0 (to take a break after each execution).  Note that setting 0 causes a
 * pretty much infinite loop, forever consuming resources (CPU cycles).  Be careful.
 * <br><br>
 * 
 * To properly use it, set your Rerunnable to return values from getRerunPeriodMilliseconds
 * in milliseconds, and the number of threads in the constructor of RerunnableThreadPool.
 * 
 */
public class RerunnableThreadPool {
	
	private static DestinyLogger logger = new DestinyLogger("rerunnablethreadpool",RerunnableThreadPool.class);
			
	/**
	 * System property holding the keep-alive time (in milliseconds) passed to the
	 * underlying executor for idle threads.
	 */
	public static final String PROPERTY_RERUNNABLE_THREAD_KEEPALIVE_MILLIS = "RERUNNABLE_THREAD_KEEPALIVE_MILLIS";
	/**
	 * 10*60*1000 = 600000 ms, which is ten minutes.
	 */
	public static final long DEFAULT_RERUNNABLE_THREAD_KEEPALIVE_MILLIS = 10*60*1000;

	private MyRerunnableThreadPool executor = null;
	

	/**
	 * Creates the pool with the given number of max concurrent threads.
	 * 
	 * @param maxConcurrentThreads required
	 */
	public RerunnableThreadPool(int maxConcurrentThreads) {
		// The default is cast to int for the property lookup. 600000 fits comfortably.
		long keepAlive = StringHelper.getIntegerSystemProperty(PROPERTY_RERUNNABLE_THREAD_KEEPALIVE_MILLIS, (int)DEFAULT_RERUNNABLE_THREAD_KEEPALIVE_MILLIS);
		// Core and maximum are equal and the queue is unbounded. Tasks beyond maxConcurrentThreads
		// wait in the queue instead of being rejected or adding threads.
		executor = new MyRerunnableThreadPool(maxConcurrentThreads, maxConcurrentThreads, keepAlive,
				TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
	}
	
	/**
	 * Initial registration; calling this method submits the rerunnable
	 * for immediate execution.  Submitting an already registered
	 * instance again is refused.
	 * 
	 * @param rerunnable the task to run and reschedule
	 */
	public void registerAndStart(Rerunnable rerunnable) {
		logger.debug("Initial registerAndStart: " + rerunnable);
		// false marks an initial registration, so a second submit of the same instance is refused
		// and logged.
		executor.registerAndStart(rerunnable, false);
	}
	
	/**
	 * Do not call until you are really done with this thread pool.
	 * 
	 */
	public void shutdown() {
		executor.shutdown();
	}
	
	/**
	 * Do not call until you are really done with this thread pool.
	 * 
	 */
	public void shutdownNow() {
		executor.shutdownNow();
	}
	
	/**
	 * Returns the approximate number of threads that are actively
	 * executing tasks.
	 * 
	 * @return the active thread count
	 */
	public int getActiveCount() {
		return executor.getActiveCount();
	}
	
	/**
	 * Returns the current number of threads in the pool.
	 * 
	 * @return the pool size
	 */
	public int getPoolSize() {
		return executor.getPoolSize();
	}
	
	/**
	 * Returns a list of registered rerunnables.
	 * 
	 * @return the registered rerunnables
	 */
	public List<Rerunnable> getRegisteredRerunnables() {
		return executor.getRegisteredRerunnables();
	}
	
	/**
	 * Non-Block (enforced) to unregister and stop, optionally force kill (if timedout for example).
	 * 
	 * @param rerunnable
	 * @param stopIfRunning set to true to actually <em>dangerously</em> stop the thread.  Accept results at your own peril.
	 * @return true if the rerunnable was registered
	 */
	public boolean unregister(Rerunnable rerunnable, boolean stopIfRunning) {
		return executor.unregister(rerunnable, stopIfRunning);
	}

	
	
	private static class MyRerunnableThreadPool extends ThreadPoolExecutor {
		
		/**
		 * The key is the Future submitted, and the value is our
		 * wrapper VO for timeout checking.
		 */
		private HashMap<Future,ReRunnerVO> runnables = null;
		
		/**
		 * Registered rerunnables.  Only registered ones get rescheduled;
		 * single shot ones are removed once completed.
		 * 
		 * The key is the rerunnable, the value the Future of its most
		 * recent submission (a key into the runnables map).
		 */
		private HashMap<Rerunnable,Object> registered = null;
		private Timer timer = null;
		private boolean shuttingDown = false;
		
		public MyRerunnableThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime,
				TimeUnit unit, BlockingQueue<Runnable> workQueue) {
			super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
			logger.info("Creating RerunnableThreadPool of "+corePoolSize + " threads");
			runnables = new HashMap<Future,ReRunnerVO>();
			registered = new HashMap<Rerunnable,Object>();
			// Timer() starts a non-daemon thread, which keeps the JVM alive until cancel is called
			// in shutdown or shutdownNow.
			timer = new Timer();
		}
		
		public List<Rerunnable> getRegisteredRerunnables() {
			List<Rerunnable> result = new ArrayList<Rerunnable>();
			// The runnables monitor guards both maps and every timer schedule.
			synchronized (runnables) {
				Iterator iterator = registered.keySet().iterator();
				while (iterator.hasNext()) {
					Rerunnable rerunnable = (Rerunnable) iterator.next();
					result.add(rerunnable);
				}
			}
			return result;
		}
		
		public void registerAndStart(Rerunnable rerunnable, boolean rescheduled) {
			
			logger.debug("registerAndStart: " +rerunnable);
			
			// Register it so that any future re-kicks will work
			Future future = null;
			synchronized (runnables) {
				
				// Duplicates are refused only on initial registration. Reschedules pass true
				// because the rerunnable is still in registered between runs.
				if (registered.containsKey(rerunnable) && rescheduled == false) {
					
					StackTraceElement[] stack = Thread.currentThread().getStackTrace();
					logger.error("Forbidden to submit another instance of " + rerunnable.toString() + ".  " + StringHelper.stackTraceToString(stack));

				} else {
				
					// Submit and both puts happen under the same lock that beforeExecute takes. A
					// worker therefore cannot look up this Future before its VO is in the map.
					future = super.submit(rerunnable);
					runnables.put(future, new ReRunnerVO(rerunnable));
					// The value is replaced with the newest Future on every run. Between runs it
					// holds the pending ReRunner, which unregister cancels.
					registered.put(rerunnable,future);
					
				}
			}
		}
		
		/**
		 * Non-Block (enforced) to unregister and stop, optionally force kill (if timedout for example).
		 * 
		 * @param rerunnable
		 * @param stopIfRunning set to true to actually <em>dangerously</em> stop the thread.  Accept results at your own peril.
		 * @return true if the rerunnable was registered
		 */
		public boolean unregister(Rerunnable rerunnable, boolean stopIfRunning) {
			logger.debug("unregistering: " +rerunnable);
			boolean result = false;
			synchronized (runnables) {
				
				Object reg = registered.remove(rerunnable);
				if (reg != null) {
					
					if (reg instanceof Future) {
						
						result =true;
						Future future = (Future)reg;
						// With the VO gone, the afterExecute for this Future finds no rerunnable
						// and logs a warning instead of rescheduling.
						ReRunnerVO vo = runnables.remove(future);
						
						if (stopIfRunning) {
							
							if (vo != null) {
								Thread threadToKill  = vo.getExecutingThread();
								// ThreadKiller is used only while the task is actually running.
								// Otherwise cancel(true) covers a task that is still queued, where
								// no executing thread is set yet.
								if ((future.isDone() == false) && (threadToKill != null) && (threadToKill.isAlive())) {
									// ForceKiller the thread
									ThreadKiller killer = new ThreadKiller(threadToKill,future);
									killer.start();
									logger.debug("queued up killer thread for: "+rerunnable);
								} else {
									future.cancel(true);
								}
							} else {
								// Already done or invalid
								logger.debug("TimeoutHandler: no VO for Future " + future +" or it is already done");
							}
							
						} else {
							// A running task is left to finish; a queued one will not start.
							future.cancel(false);
						}
						
					} else if (reg instanceof TimerTask) {
						
						// Didn't get started, so cancel it.
						result = true;
						TimerTask task = (TimerTask)reg;
						task.cancel();
						
					}
					
				}
				
			}
			return result;
		}
		@Override
		public void shutdown() {
			logger.debug("shutdown");
			// The flag is set before the maps are cleared, so afterExecute logs missing VOs at
			// info rather than warn.
			this.shuttingDown = true;
			synchronized(runnables) {
				// Cancel the timer
				timer.cancel();
				Iterator iterator = runnables.keySet().iterator();
				while (iterator.hasNext()) {	
					Future future = (Future) iterator.next();
					// cancel(false) keeps queued tasks from starting and lets running ones finish.
					future.cancel(false);
				}
				
				// Clear our registered items
				synchronized (runnables) {
					runnables.clear();
					registered.clear();
				}
			}
			super.shutdown();
		}
		
		@Override
		public List<Runnable> shutdownNow() {
			logger.debug("shutdownNow");
			this.shuttingDown = true;
			// shutdownNow also interrupts running workers through super.shutdownNow.
			timer.cancel();
			synchronized(runnables) {
				runnables.clear();
				registered.clear();
			}
			return super.shutdownNow();
		}

		@Override
		protected void beforeExecute(Thread t, Runnable r) {
			super.beforeExecute(t, r);
			ReRunnerVO vo = null;
			Rerunnable rerunnable = null;
			synchronized (runnables) {
				// The Runnable given here is the FutureTask that submit returned, so it is the
				// same object used as the key in runnables.
				vo = runnables.get(r); 
				if (vo != null && r instanceof Future) {
					try {
						rerunnable = vo.getRerunnable();
						
						logger.debug("beforeExecute  - "  + rerunnable + "    r="+r);
						
						// Timing and thread support
						vo.setExecutingThread(t);
						
						// Do timeout checking
						long timeout = rerunnable.getTimeoutMilliseconds();
						// A timeout of 0 or less disables the handler.
						if (timeout > 0) {
							// Start timeout thread
							TimeoutHandler th = new TimeoutHandler((Future)r,t);
							vo.setTimeoutHandler(th);
							// Every timeout and every rerun shares the single Timer thread, so
							// each TimerTask must stay short.
							timer.schedule(th,timeout);
						}
					} catch (Throwable th) {
						logger.error("Cannot set up timeout handler for " + r,th);
					}
				} else {
					logger.error("Attempted to run non-Rerunnable " + r);
				}
			}
		}

		@Override
		protected void afterExecute(final Runnable r, Throwable t) {
			super.afterExecute(r, t);
			Rerunnable rerunnable = null;
			ReRunnerVO vo = null;
			synchronized (runnables) {
				// The VO is removed before anything else, so a TimeoutHandler that fires late
				// finds no VO and does nothing but log.
				vo = runnables.remove(r);
				if (vo != null) {
					rerunnable = vo.getRerunnable(); 
				} else if (!shuttingDown) {
					logger.warn("Does not contain a Rerunnable");
				}
				else {
					logger.info("Does not contain a Rerunnable during RerunnableThreadPool shutdown");
				}
			}
			if (rerunnable != null) {
				logger.debug("afterExecute  - " + rerunnable);
				
				// The handler is cancelled so it does not fire for a task that has finished.
				TimeoutHandler thread = vo.getTimeoutHandler();
				if (thread != null) {
					thread.cancel();
					vo.setTimeoutHandler(null);
				}
				
				// Check the rerun period of this rerunnable.
				// If it is >=0, then reschedule, even if it errored out the last time.
				long delay = rerunnable.getRerunPeriodMilliseconds();
				
				synchronized (runnables) {
					// A delay of 0 reschedules through the timer with no wait. Any negative value,
					// not just -1, is treated as single shot.
					if (delay >= 0) {
						// Reschedule the rerunnable unless it has been unregistered
						// or the manager is terminating (i.e. shutdown)
						try {
							
						   // A rerunnable unregistered while it was running is not scheduled
						   // again.
						   if (!registered.containsKey(rerunnable) || isTerminating() == true || isTerminated() == true || isShutdown() == true) {
							   // Special debug for unregistered items
						        logger.debug("terminated: isTerminating()="+isTerminating() +"  isTerminated()="+isTerminated()+"   isShutdown()="+isShutdown());
						   } else {
							   logger.debug("reschedule "  + rerunnable + " for start in " + delay + " ms" );
							   // The Timer throws IllegalStateException once cancelled by
							   // shutdown. That case lands in the catch below.
							   ReRunner reRunner = new ReRunner(rerunnable);
							   timer.schedule(reRunner, delay);
							   registered.put(rerunnable, reRunner);
						   }
						} catch (Throwable th) {
							logger.error("*********** Error queueing up ReRunner for " + rerunnable,th);
						}
					} else {
						// No reschedule, so remove from registration
						try {
							registered.remove(rerunnable);
							logger.info("Rerunnable " + rerunnable + " DONE (no more iterations)" );
						} catch (Throwable th) {
							logger.error("Was unable to remove registerd Rerunnable " + rerunnable + " after single shot execution",th);
						}
					}
				}
			} else if (!shuttingDown) {
				logger.warn("Rerunnable not found for Future: " + r);
			} else {
				logger.info("Rerunnable not found for Future: " + r + " during RerunnableThreadPool shutdown");
			}
		}
		
		/**
		 * Timer task to reschedule the reruns
		 * 
		 */
		private final class ReRunner extends TimerTask {
			
			private Rerunnable rerunnable = null;
			
			public ReRunner(Rerunnable rerunnable) {
				this.rerunnable = rerunnable;
			}

			@Override
			public void run() {
				//Another check - 'shutting down' can occur after construction of this object.
				if (isTerminating() == true || isTerminated() == true || isShutdown() == true) {
				   // Special debug for unregistered items
			        logger.debug("terminated(ReRunner): isTerminating()="+isTerminating() +"  isTerminated()="+isTerminated()+"   isShutdown()="+isShutdown());
				} else {
					try {
						synchronized (runnables) {
							if (registered.get(rerunnable) == this) {
								logger.debug("resubmitting "  + rerunnable);
								// Resubmit our rerunnable with rescheduling override
								registerAndStart(rerunnable,true);
							} else {
								logger.debug("Attempted to restart unregistered rerunner " + rerunnable);
							}
						}
					} catch (Throwable th) {
						logger.error("*********** Error re-kicking off " + rerunnable,th);
					}
				}
			}
			
		}
		
		/**
		 * Alert mechanism for killing long-running tasks.
		 * 
		 */
		private final class TimeoutHandler extends TimerTask {
			
			private Future future = null;
			private Thread threadToKill;
			
			public TimeoutHandler(Future future, Thread threadToKill) {
				this.future = future;
				this.threadToKill = threadToKill;
			}
			
			@Override
			public void run() {
				try {
					synchronized (runnables) {
						ReRunnerVO vo = runnables.get(future);
						if (vo != null) {
							vo.setTimeoutHandler(null);
							// The future and thread are checked again because the task may have
							// completed between scheduling and firing.
							if (future.isDone() == false && threadToKill.isAlive()) {
								ThreadKiller killer = new ThreadKiller(threadToKill,future);
								killer.start();
							} else {
								// Already done
								logger.warn("TimeoutHandler: Future " + future + " is already done");
							}
						} else {
							// Already done
							logger.warn("TimeoutHandler: no VO for Future " + future);
						}
					}
				} catch (Throwable th) {					
					logger.error("Error starting termination thread for timed out " + future + " on thread " + threadToKill, th);
				}
			}
			
		}
		
		/**
		 * Kills the thread on a separate thread (keeping the pool
		 * moving) if its task has not finished.
		 * 
		 */
		private final class ThreadKiller extends Thread {
			
			private Future future = null;
			private Thread threadToKill = null;
			
			public ThreadKiller(Thread threadToKill, Future future) {
				this.threadToKill = threadToKill;
				this.future = future;
			}
			
			@Override
			public void run() {
				try {
					super.run();
					// Checked once more on this thread, since the task may have completed after
					// the killer was started.
					if (threadToKill != null && threadToKill.isAlive() && future.isDone() == false) {
						// Kill it with fire!
						logger.warn("Forcibly killing timed out thread '"+threadToKill.getName()+"' (current thread '"+Thread.currentThread().getName()+"')");
						threadToKill.stop();
					}
				} catch (Throwable th) {					
					logger.error("*********** Error stopping timed out "+future+" on thread "+threadToKill, th);
				}
			}
			
		}
		
		/**
		 * Keeps track of the rerunnable behind a future (key)
		 * on the hashmap.  Also required for timeout checking
		 * 
		 */
		private final class ReRunnerVO {
			
			private long timeoutTime = 0;
			private Rerunnable rerunnable;
			private Thread executingThread;
			private TimeoutHandler timeoutHandler;
			
			public ReRunnerVO(Rerunnable rerunnable) {
				this.rerunnable = rerunnable;
				if (rerunnable.getTimeoutMilliseconds() > 0) {
					// The deadline counts from creation at submission, so time spent in the queue
					// is included. For example, 5000 ms submitted at time T gives T+5000, and 0
					// means no deadline.
					this.timeoutTime = System.currentTimeMillis() + rerunnable.getTimeoutMilliseconds();
				}
			}

			public Rerunnable getRerunnable() {
				return rerunnable;
			}
			
			public boolean isTimedout() {
				boolean result = false;
				if (timeoutTime > 0 && System.currentTimeMillis() > timeoutTime) {
					result = true;
				}
				return result;
			}

			public TimeoutHandler getTimeoutHandler() {
				return timeoutHandler;
			}

			public void setTimeoutHandler(TimeoutHandler timeoutHandler) {
				this.timeoutHandler = timeoutHandler;
			}

			public Thread getExecutingThread() {
				return executingThread;
			}

			public void setExecutingThread(Thread thread) {
				this.executingThread = thread;
			}
			
		}
		
	}
	

}
