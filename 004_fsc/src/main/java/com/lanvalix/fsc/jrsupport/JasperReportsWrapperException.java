/*
 * Checked exception that keeps a wrapped cause in its own field rather than passing it to
 * Exception, so callers reach it through getRootCause and toString prints it after the top-level
 * message.
 */
package com.lanvalix.fsc.jrsupport;

/**
 * The Class JasperReportsWrapperException.
 */
public class JasperReportsWrapperException extends Exception {

	/**
	 * The Constructor.
	 */
	public JasperReportsWrapperException() {
		super();
	}

	/**
	 * The Constructor.
	 *
	 * @param message the message
	 */
	public JasperReportsWrapperException(final String message) {
		super(message);
	}

	/**
	 * The Constructor.
	 *
	 * @param message the message
	 * @param rootCause the root cause
	 */
	public JasperReportsWrapperException(final String message,
			final Throwable rootCause) {
		super(message);

		this.rootCause = rootCause;
	}

	/**
	 * The Constructor.
	 *
	 * @param rootCause the root cause
	 */
	public JasperReportsWrapperException(final Throwable rootCause) {
		// The message is copied from the cause, so this constructor needs a non-null cause.
		super(rootCause.getLocalizedMessage());

		this.rootCause = rootCause;
	}

	/**
	 * Gets the nested cause of this exception.
	 * 
	 * @return root cause for this exception
	 */
	public Throwable getRootCause() {
		return rootCause;
	}

	/**
	 * Returns the string representation of the top level and any nested cause
	 * exception.
	 * 
	 * @return string representation of this exception
	 */
	@Override
	public String toString() {
		String s = super.toString();

		// The output is the class name and message, a newline, then the cause's own toString, for
		// example "...: Unable to compile report" followed by "java.io.IOException: x".
		if (rootCause != null) {
			s += "\n" + rootCause.toString();
		}
		return s;
	}

	/** The root cause. */
	private Throwable rootCause;
}
