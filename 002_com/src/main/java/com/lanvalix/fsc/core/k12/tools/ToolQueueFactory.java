package com.lanvalix.fsc.core.k12.tools;

import java.io.Serializable;
import java.util.List;

/**
 * Factory class to instantiate appropriate ToolQueue instance; either local
 * or remote (RMI) when appropriate environment settings are present.
 * <p>
 * Since the local and remote queues are different objects, the getToolQueue()
 * method returns a proxy which provides methods that forward invocations to
 * the appropriate object. 
 * 
 */
public class ToolQueueFactory {

    /** Registry key to find reference to remote queue entry. */
	public static final String REMOTE_QUEUE_REGISTRY_KEY = "ToolQueueImpl";

	/**
	 * A class to report the status of the remote reporting server.
	 *
	 */
	public static class ReportServerStatus implements Serializable {

		/**
		 * Instantiates a new report server status.
		 *
		 * @param serverId String
		 */
		public ReportServerStatus(String serverId) {
		    // No-op.
		}

		/**
		 * Instantiates a new report server status.
		 *
		 * @param serverId String
		 * @param processStatus List<String[]>
		 */
		public ReportServerStatus(String serverId, List<String[]> processStatus) {
            // No-op.
        }

		/**
		 * Generates a string to create a copy of this object.
		 * @return String
		 */
		public String generateConstructorString() {
            // Null rather than a constructor expression; callers that embed this string must check
            // it first.
            return null;
        }

		/**
		 * Gets the server display.
		 *
		 * @return String
		 */
		public String getServerDisplay() {
            // Null for every server.
            return null;
        }


		/**
		 * Gets the server id.
		 *
		 * @return String
		 */
		public String getServerId() {
            // Null even when a server ID was passed to the constructor, since neither constructor
            // stores it.
            return null;
        }

		/**
		 * Gets the status.
		 *
		 * @return List<String []>
		 */
		public List<String[]> getStatus() {
            // Null rather than an empty list; check before iterating the rows.
            return null;
        }

		/**
		 * Gets the timestamp.
		 *
		 * @return long
		 */
		public long getTimestamp() {
            // Always 0, even after setTimeStamp is called.
            return 0;
        }

        /**
         * Sets the time stamp.
         *
         * @param timeStamp long
         */
        public void setTimeStamp(long timeStamp) {
            // No-op.
        }
    }

	/**
	 * Return a ToolQueueImpl instance.
	 *
	 * @return ToolQueue
	 */
	public static ToolQueue getLocalQueue() {
        // Null; callers must check before submitting work to the queue.
        return null;
    }

	/**
	 * Return a local or remote ToolQueue instance depending on availability of the RMI server.
	 *
	 * @return ToolQueue
	 */
	public static ToolQueue getToolQueue() {
        // Null whether or not the RMI server is reachable, so callers must check before use.
        return null;
    }

	/**
	 * Returns the remote queue info.
	 *
	 * @return String
	 */
	public static String getRemoteQueueInfo() {
        // Null rather than an empty description.
        return null;
    }

	/**
	 * Gets the report server status.
	 *
	 * @return list
	 */
	public static List<ReportServerStatus> getReportServerStatus() {
        // Null rather than an empty list when no status has been set.
        return null;
    }

    /**
     * Initialize.
     */
    public static void initialize() {
        // No-op.
    }

    /**
     * Removes instance of remote queue from registry and sets to null.
     */
    public static void remoteQueueDisconnect() {
        // No-op.
    }

    /**
     * Gets the remote queue and creates registry if needed.
     */
    public static void remoteQueueReconnect() {
        // No-op.
    }

    /**
     * Allows the status to be set locally.
     *
     * @param status ReportServerStatus
     */
    public static void setReportServerStatus(ReportServerStatus status) {
        // No-op.
    }
}
