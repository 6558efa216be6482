package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.DestinyJMXConnector;
import com.lanvalix.fsc.common.EJBHelperBase;
import com.lanvalix.fsc.common.FailoverConstants;

import java.net.ConnectException;
import java.util.LinkedList;

import javax.management.Attribute;
import javax.management.MBeanException;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * The server pair's failover rules: a fault-tolerant server (FAILOVER_PEER_HOSTNAME set) that is
 * the active one (FAILOVER_CURRENT_MODE, else FAILOVER_MODE, is "active") sends each change of its
 * Lucene indexes to the same Lucene MBean of its passive peer. The calls are queued and sent by
 * one thread (at most MAX_LUCENE_REPLICATION_QUEUE_SIZE wait; later ones are dropped), so that a
 * slow or absent peer never holds up the active server.
 */
public final class FailoverSpecs {

    private static final Logger logger = Logger.getLogger(FailoverSpecs.class);

    public static final String MODE_ACTIVE = "active";
    public static final String MAX_LUCENE_REPLICATION_QUEUE_SIZE = "MAX_LUCENE_REPLICATION_QUEUE_SIZE";
    public static final int MAX_LUCENE_REPLICATION_QUEUE_SIZE_DEFAULT = 10000;

    private FailoverSpecs() {
    }

    /** @return true when the server has a failover peer. */
    public static boolean isFaultTolerant() {
        return PropertyHelper.getSystemProperty(FailoverConstants.PROPERTY_FAILOVER_PEER_HOSTNAME) != null;
    }

    /** @return true when this server is the active one of the pair. */
    public static boolean isActiveMode() {
        String mode = PropertyHelper.getSystemProperty(FailoverConstants.PROPERTY_FAILOVER_CURRENT_MODE,
            PropertyHelper.getSystemProperty(FailoverConstants.PROPERTY_FAILOVER_STARTUP_MODE, ""));
        return MODE_ACTIVE.equalsIgnoreCase(mode);
    }

    /** @return a JMX connection to the peer's MBean server, or null when the server has no peer. */
    public static DestinyJMXConnector getRemoteFailoverMBeanServer() {
        if (!isFaultTolerant()) {
            return null;
        }
        return EJBHelperBase.getJMXConnection(PropertyHelper.getSystemProperty(FailoverConstants.PROPERTY_FAILOVER_PEER_HOSTNAME),
                                              null);
    }

    /** Queue the Lucene MBean call for the peer, when this is the active server of a pair. */
    public static void doLuceneFailoverReplication(ObjectName objectName, String method, Object[] params, String[] signature) {
        if (isFaultTolerant() && isActiveMode()) {
            LuceneReplicatorThread.getLuceneReplicatorThreadInstance().addLuceneCommand(objectName, method, params, signature);
        }
    }

    /** Point the peer's Lucene service at another database instance (tests). */
    public static void setDbInstanceForTestOnly(String dbInstance) throws MBeanException {
        DestinyJMXConnector peer = getRemoteFailoverMBeanServer();
        if (peer == null) {
            return;
        }
        try {
            peer.setAttribute(new ObjectName("Destiny:service=Lucene"), new Attribute("DbInstance", dbInstance));
        } catch (Exception ex) {
            throw new MBeanException(ex, "Failed to set the peer's DbInstance");
        } finally {
            peer.close();
        }
    }

    /** @return true when the throwable or one of its causes is a refused connection. */
    public static boolean isConnectionRefused(Throwable th) {
        for (Throwable t = th; t != null; t = t.getCause()) {
            if (t instanceof ConnectException
                || (t.getMessage() != null && t.getMessage().indexOf("Connection refused") >= 0)) {
                return true;
            }
            if (t.getCause() == t) {
                break;
            }
        }
        return false;
    }

    /** @return "Stack: (" the calling stack ")" and one line a cause: "Exception: ...", "Caused by: ...". */
    public static String getThrowableCauses(Throwable th) {
        StringBuilder result = new StringBuilder("Stack: (");
        StackTraceElement[] stack = new Throwable().getStackTrace();
        for (int i = 1; i < stack.length; i++) {
            result.append(i > 1 ? " < " : "").append(stack[i]);
        }
        result.append(")\n");
        String lead = "Exception: ";
        for (Throwable t = th; t != null; t = t.getCause() == t ? null : t.getCause()) {
            result.append(lead).append(t.getClass().getName());
            if (t.getMessage() != null && (t.getCause() == null || !t.getMessage().equals(t.getCause().toString()))) {
                result.append(": ").append(t.getMessage());
            }
            result.append('\n');
            lead = "Caused by: ";
        }
        return result.toString();
    }

    /**
     * The thread that sends the queued Lucene calls to the peer, one after another; a failed call
     * is logged and the thread goes on.
     */
    public static class LuceneReplicatorThread extends Thread {

        protected static LuceneReplicatorThread luceneReplicator;

        private final LinkedList<Object[]> queue = new LinkedList<Object[]>();
        private boolean paused;
        private int droppedCount;

        protected LuceneReplicatorThread() {
            super("LuceneReplicatorThread");
            setDaemon(true);
        }

        public static synchronized LuceneReplicatorThread getLuceneReplicatorThreadInstance() {
            if (luceneReplicator == null) {
                luceneReplicator = new LuceneReplicatorThread();
                luceneReplicator.start();
            }
            return luceneReplicator;
        }

        public static int getLuceneReplicationQueueSize() {
            LuceneReplicatorThread thread = luceneReplicator;
            if (thread == null) {
                return 0;
            }
            synchronized (thread.queue) {
                return thread.queue.size();
            }
        }

        /** Queue a call; when the queue is full the call is dropped and counted. */
        public void addLuceneCommand(ObjectName objectName, String method, Object[] params, String[] signature) {
            int max = PropertyHelper.getSystemProperty(MAX_LUCENE_REPLICATION_QUEUE_SIZE, MAX_LUCENE_REPLICATION_QUEUE_SIZE_DEFAULT);
            synchronized (queue) {
                if (queue.size() >= max) {
                    droppedCount++;
                    logger.warn("Lucene replication queue full: dropped " + method);
                    return;
                }
                queue.addLast(new Object[] { objectName, method, params, signature });
                queue.notifyAll();
            }
        }

        public int getDroppedCount() {
            synchronized (queue) {
                return droppedCount;
            }
        }

        public void pauseLuceneReplicationQueueProcessor_TESTONLY(boolean pause) {
            synchronized (queue) {
                paused = pause;
                queue.notifyAll();
            }
        }

        @Override
        public void run() {
            while (true) {
                Object[] command;
                try {
                    synchronized (queue) {
                        while (paused || queue.isEmpty()) {
                            queue.wait();
                        }
                        command = queue.removeFirst();
                    }
                } catch (InterruptedException ex) {
                    return;
                }
                try {
                    if (canRun()) {
                        doActualLuceneFailoverReplication((ObjectName) command[0], (String) command[1], (Object[]) command[2],
                                                          (String[]) command[3]);
                    }
                } catch (Throwable th) {
                    logger.error("Lucene replication of " + command[1] + " failed: " + getThrowableCauses(th));
                }
            }
        }

        /** @return true while this server is the active one of a pair, so that queued calls are sent. */
        public boolean canRun() {
            return isFaultTolerant() && isActiveMode();
        }

        /** Send one call to the peer's Lucene MBean. */
        void doActualLuceneFailoverReplication(ObjectName objectName, String method, Object[] params, String[] signature) {
            DestinyJMXConnector peer = getRemoteFailoverMBeanServer();
            if (peer == null) {
                return;
            }
            try {
                peer.invoke(objectName, method, params, signature);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            } finally {
                peer.close();
            }
        }
    }
}
