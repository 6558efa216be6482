package com.lanvalix.fsc.Z3950.server;

import com.lanvalix.fsc.common.consortium.UserContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.perfmon4j.instrument.DeclarePerfMonTimer;

/**
 * Base of a parent/child tree of server threads. run wraps the subclass's doRun with registration
 * in the parent, shutdown of children and cleanup on the borrowed pool thread.
 */
public abstract class ZServerThread implements Runnable {

    /***************************************************************************
     * The number of milliseconds that a parent thread waits in halt() for each
     * of its child threads to gracefully exit
     */
    public static final String DEFAULT_ZSERVER_HALT_TIME = "5000"; // 5 seconds
    public static final String ZSERVER_HALT_TIME = "ZSERVER_HALT_TIME";
    /**
     * One token shared by every instance. halt waits on it, and any thread leaving run clears it
     * and wakes all waiters.
     */
    private static final InRunLoopToken inRunLoopToken = new InRunLoopToken();

    public static int STATE_RUNNING = 0;
    public static int STATE_STOPPED = 1;
    public static int STATE_STOPPING = 2;

    protected static Logger logger = Logger.getLogger(ZServerThread.class);
    protected int state = STATE_STOPPED;
    protected long startTime = 0;
    /**
     * Direct children only. Each child adds itself at the start of its run and removes itself in
     * run's finally block.
     */
    protected List threads = Collections.synchronizedList(new Vector());
    private final ZServerThread parent;
    private final int zThreadID;
    private final String threadType;
    /**
     * Pre-incremented, so the first id is 1.
     */
    private static int nextThreadID = 0;
    /**
     * Set only while run is executing. When it is null, requestStop does not interrupt and halt
     * does not wait.
     */
    private Thread hostThreadFromPool = null;

    /***************************************************************************
     * Constructor
     * 
     * @param parent
     *            the parent ZServerThread. Child will add itself to parent's
     *            list of ZServerThreads which will then be automatically
     *            cleaned up by the parent at the end of doRun().
     */
    public ZServerThread(ZServerThread parent, String name) {
        this.parent = parent;
        this.zThreadID = ++nextThreadID;
        this.threadType = name;
    }

    protected void close() {
    }

    public List getActiveThreads() {
        return threads;
    }

    public int getZThreadId() {
        return zThreadID;
    }

    public int getNumberOfActiveThreads() {
        return threads.size();
    }

    public int getZThreadState() {
        return state;
    }

    public long getUpTime() {
        // Seconds since run began, for example 90500 ms elapsed gives 90. Reports 0 while
        // stopping.
        long elapsed = (System.currentTimeMillis() - startTime) / 1000;
        return (isStopping()) ? 0 : elapsed;
    }

    public void requestStop() {
        // Copy the children first so the walk is unaffected by children removing themselves from
        // the live list meanwhile.
        List stoppingThreads = new ArrayList(threads);
        // Only a running thread moves to stopping and is interrupted, but children are asked to
        // stop whatever this thread's state.
        if (state == STATE_RUNNING) {
            state = STATE_STOPPING;
            if (hostThreadFromPool != null) {
                // Trigger the InterruptedException, if we are in a wait
                // (via Thread.sleep(...), diskIO, etc)
                if (!hostThreadFromPool.isInterrupted()) {
                    hostThreadFromPool.interrupt();
                }
            }
        }
        for (Iterator itr = stoppingThreads.iterator(); itr.hasNext();) {
            // Walk the list of children thread instances, and recursively invoke
            // requestStop()
            ((ZServerThread) itr.next()).requestStop();
        }
    }

    public abstract void doRun();

    @Override
    @DeclarePerfMonTimer("ZServerThread.run")
    final public void run() {
        hostThreadFromPool = Thread.currentThread();
        String ORIGINAL_THREAD_NAME = hostThreadFromPool.getName();
        // The pool thread is reused, so its user context is saved here and restored at the very
        // end.
        UserContext originalUserContext = UserContext.getMyThreadUserContext();
        try {
            inRunLoopToken.acquire();
            // For example, type "Session" with id 7 appends " (Session-7)". The original name is
            // restored in finally.
            hostThreadFromPool.setName(ORIGINAL_THREAD_NAME + " (" + getName() + ")");
            startTime = System.currentTimeMillis();
            state = STATE_RUNNING;

            // Register before doRun so the parent's requestStop and waitForChildren can reach this
            // thread.
            if (parent != null) {
                parent.threads.add(this);
            }
            doRun();
            return;
        } catch (Throwable t) {
            logger.error("Exception occurred during thread processing.", t);
        } finally {
            // Children are stopped before close(). State becomes stopped and this thread leaves
            // its parent's list before the token is released, so a woken halt caller sees the
            // finished state.
            try {
                // Now that we are shutting things down, give our children
                // a chance to do the same.
                waitForChildren();
            } catch (Throwable t) {
                logger.error("Exception occurred during thread processing.", t);
            }
            try {
                close();
            } catch (Throwable t) {
                logger.error("Exception occurred during thread processing.", t);
            }
            hostThreadFromPool.setName(ORIGINAL_THREAD_NAME);
            hostThreadFromPool = null;
            state = ZServerThread.STATE_STOPPED;
            if (parent != null) {
                parent.threads.remove(this); // This thread is dying - we
                // need to tell our parent thread
                // that it can let it go.
            }
            inRunLoopToken.release();
            UserContext.setMyThreadUserContext(originalUserContext);
        }
    }

    /**
     * Loops until the list is empty, relying on each child removing itself when its run ends. A
     * child that never exits keeps this loop waiting, one halt time per pass.
     */
    private void waitForChildren() {
        if (threads.size() > 0) {
            List stoppingThreads = new ArrayList(threads);
            for (Iterator itr = stoppingThreads.iterator(); itr.hasNext();) {
                // Walk the list of children thread instances, and
                // recursively invoke requestStop()
                ((ZServerThread) itr.next()).requestStop();
            }
        }
        while (threads.size() > 0) {
            try {
                // A child can leave between the size check and get(0). The Vector then throws
                // ArrayIndexOutOfBoundsException, which is caught, and the loop re-checks.
                ZServerThread child = (ZServerThread) threads.get(0);
                if (child != null) {
                    int wait_time = Integer.parseInt(System.getProperty(ZSERVER_HALT_TIME,
                            DEFAULT_ZSERVER_HALT_TIME));
                    child.halt(wait_time);

                }
            } catch (ArrayIndexOutOfBoundsException ex) {
                // fine - ignore it
            }
        }
    }

    /***************************************************************************
     * Requests a graceful stop of the ZServerThread and its children, then
     * waits up to timeout milliseconds for the run loop to be left
     */
    public void halt(long timeout) {
        logger.info(getName() + Res.b.getString("HALTING"));

        requestStop();
        // No wait when called from this thread's own host thread, which could not leave run while
        // waiting, or when the thread is not running.
        if (hostThreadFromPool != null && !Thread.currentThread().equals(hostThreadFromPool)) {
            try {
                synchronized (inRunLoopToken) {
                    long deadline = System.currentTimeMillis() + timeout;
                    while (hostThreadFromPool != null) {
                        // A timeout of 0 waits until this thread leaves run.
                        long remaining = deadline - System.currentTimeMillis();
                        if (timeout != 0 && remaining <= 0) {
                            break;
                        }
                        inRunLoopToken.wait(timeout == 0 ? 0 : remaining);
                    }
                }
            } catch (InterruptedException ex) {
            }
        }
    }

    public boolean isStopped() {
        return (state == STATE_STOPPED);
    }

    public boolean isStopping() {
        return (state == STATE_STOPPING);
    }

    /**
     * Returns this or the nearest ancestor that is a ZServer. Returns null when there is none,
     * since casting null succeeds.
     */
    public ZServer getZServer() {
        ZServerThread thread = this;
        while (null != thread && !(thread instanceof ZServer)) {
            thread = thread.parent;
        }
        try {
            return (ZServer) thread;
        } catch (ClassCastException ce) {
            throw new RuntimeException("Expected to be descended from a ZServer.class", ce);
        }
    }

    public String getName() {
        return threadType + "-" + zThreadID;
    }

    public String getThreadType() {
        return threadType;
    }

    /***************************************************************************
     * Returns the parent ZServerThread. When appropriate parent is passed in
     * the constructor. NULL for root instances.
     */
    public ZServerThread getParent() {
        return parent;
    }
    
    private static class InRunLoopToken {
        private boolean inRunLoop = false;
        
        private void acquire() {
            synchronized (this) {
                inRunLoop = true;
            }
        }
        
        private void release() {
            synchronized (this) {
                inRunLoop = false;
                notifyAll();
            }
        }
    }

}
