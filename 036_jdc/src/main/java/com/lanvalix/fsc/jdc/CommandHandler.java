package com.lanvalix.fsc.jdc;

/**
 * Command handler interface implemented by classes that handle JDC commands from a socket.
 * @see Action
 */
public interface CommandHandler
{
	/**
	 * Handle a command that is read from a socket.
	 */
	public Command handleCommand(Command command);
}
