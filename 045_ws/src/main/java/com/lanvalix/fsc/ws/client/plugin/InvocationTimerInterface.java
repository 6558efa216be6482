package com.lanvalix.fsc.ws.client.plugin;

import com.lanvalix.fsc.ws.client.ClientRequest;

import java.lang.reflect.Method;

/**
 * This interface is used for timing the life cycle of a single method invocation.
 *
 * <p>A timer is started with {@link #startTimer} for an invocation. If the invocation
 * completes successfully, the timer is stopped; otherwise it is aborted.
 */
public interface InvocationTimerInterface {

	/**
	 * Start a timer for a certain task.
	 *
	 * <p>{@link Timer}
	 * lets you control the timer's life cycle.
	 *
	 * @param request The request being performed. You can use this request to get
	 *                information about various request properties.
	 * @param method The method being invoked by the user on the remote interface.
	 * @return The timer instance that was created for this invocation.
	 */
	Timer startTimer(final ClientRequest request, final Method method);

	/**
	 * This interface lets you control the life cycle of an invocation timer.
	 */
	interface Timer {

		/**
		 * This method lets you know that the invocation timer should be
		 * stopped, because the invocation was completed successfully.
		 */
		void stop();

		/**
		 * This method lets you know that the invocation timer should be
		 * stopped, because the invocation was aborted due to an exception
		 * or some other error.
		 */
		void abort();

	}


}
