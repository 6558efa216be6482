/*
 * Outcome and state codes; SlaveProcess reports TIMEOUT and FORBIDDEN_TIME to its listener.
 */
package com.lanvalix.fsc.jdc.constants;

public enum Status
{
	UNKNOWN,
	OK,
	CLASS_NOT_FOUND,
	LIBRARY_NOT_FOUND,
	RESOURCE_NOT_FOUND,
	FILE_NOT_FOUND,
	SETUP_FAILED,
	RUN_FAILED,
	FAILED,
	EXCEPTION,
	TIMEOUT,
	MAX_SLAVES,
	FORBIDDEN_TIME,
	ALIVE,
	EXITED,
	PENDING,
	MESSAGE
}
