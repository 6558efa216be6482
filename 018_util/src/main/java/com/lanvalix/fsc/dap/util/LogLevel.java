package com.lanvalix.fsc.dap.util;

/**
 * The level at which an API exception is logged.
 */
public enum LogLevel
{
	DEBUG, INFO, WARN, ERROR
}
