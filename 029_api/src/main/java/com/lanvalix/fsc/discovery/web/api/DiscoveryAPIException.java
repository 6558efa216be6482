package com.lanvalix.fsc.discovery.web.api;

import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.ws.client.DeploymentMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Exception to provide server errors with a path to i18n according to the locale of the caller.
 * This also provides interface for copying messages to the web console from the server to the client.
 * 
 * These messages are scoped based on <code>DeploymentMode</code> to allow for security of messages by
 * varying deployment settings on either the client node or server node.
 * 
 * @see DeploymentMode
 * @see #addWebConsoleMessage(String, DeploymentMode)
 * @see #getJsonResponse()
 */
public class DiscoveryAPIException extends Exception {
	
	/**
	 * Messages are kept in insertion order, and getJsonResponse appends them in that order.
	 */
	private List<MessageVO> webConsoleMessages = new ArrayList<>();
	private String userMessageKey;
	/**
	 * Stays false unless set by the four-argument constructor or by setRequiresRestart.
	 */
	private boolean requiresRestart = false;

	public DiscoveryAPIException() {}

	public DiscoveryAPIException(String systemMessage) {
		super(systemMessage);
	}
	
	public DiscoveryAPIException(String systemMessage, String userMessageKey) {
		super(systemMessage);
		this.userMessageKey = userMessageKey;
	}

	public DiscoveryAPIException(String systemMessage, Throwable th) {
		super(systemMessage, th);
	}

	public DiscoveryAPIException(String systemMessage, String userMessageKey, Throwable th) {
		super(systemMessage, th);
		this.userMessageKey = userMessageKey;
	}
	
	public DiscoveryAPIException(String systemMessage, String userMessageKey, boolean requiresRestart, Throwable th) {
		super(systemMessage, th);
		this.userMessageKey = userMessageKey;
		this.requiresRestart = requiresRestart;
	}

	/**
	 * Gets the messages key to give to the caller
	 * @return the key
	 */
	public String getUserMessageKey() {
		return userMessageKey;
	}

	/**
	 * Set the message key that is exposed to the caller
	 * @param userMessageKey the key
	 */
	public void setUserMessageKey(String userMessageKey) {
		this.userMessageKey = userMessageKey;
	}

	/**
	 * Does this error require the CE to restart to be recreated.
	 * @return the restart flag
	 */
	public boolean isRequiresRestart() {
		return requiresRestart;
	}

	/**
	 * Specify if this error requires the CE to restart
	 * @param requiresRestart the restart flag
	 */
	public void setRequiresRestart(boolean requiresRestart) {
		this.requiresRestart = requiresRestart;
	}

	/**
	 * Provides a system message to be added to the web console message. This message is scoped by <code>DeploymentMode</code> to
	 * allow security of detailed messages based on deployment settings on each side.
	 * 
	 * @param message the string
	 * @param scope the scope that specifies where this message is allowed to be seen
	 * @return this for chaining
	 */
	public DiscoveryAPIException addWebConsoleMessage(String message, DeploymentMode scope) {
		// Nothing is checked when a message is added. A null message is appended as the text
		// "null", and a null scope fails only later, in isAllowed.
		webConsoleMessages.add(new MessageVO(message, scope));
		return this;
	}
	
	/**
	 * Introspects itself and packages its information for transmittal back across the network.
	 * 
	 * It does this by first creating data that makes sense for the current <code>DeploymentMode</code>. 
	 * The DeploymentMode is retrieved at runtime and used to decide what is sent to the caller. Outside of
	 * production the full stack trace is included for the client side.  
	 * 
	 * @return a ServerError instance that can be converted to JSON for transmittal across the
	 * wires to the client.
	 */
	public ServerError getJsonResponse() {

		StringBuilder console = new StringBuilder();
		String consoleMessage = null;
			
		// The mode is read when the response is built, not when the exception was created.
		DeploymentMode deploymentMode = DeploymentMode.getDeploymentMode();
		// The header and full stack trace go to the client only outside PRODUCTION. In production
		// only scoped messages can appear.
		if (deploymentMode != DeploymentMode.PRODUCTION) {
			console.append("Unexpected error from server\n");
			console.append("------------------------------------------------------\n");
			console.append(StringHelper.stackTraceToString(this)).append("\n");
			console.append("------------------------------------------------------\n");
		}
		
		for (MessageVO messageVO : webConsoleMessages) {
			if (isAllowed(deploymentMode, messageVO.getScope())) {
				console.append(messageVO.getMessage()).append("\n");
			}
		}
		
		// With no trace and no allowed messages, webConsoleMessage stays null rather than an empty
		// string.
		if (console.length() > 0) {
			consoleMessage = console.toString();
		}
		
		return new ServerError(consoleMessage, this.userMessageKey, requiresRestart);
	}

	private boolean isAllowed(DeploymentMode deploymentMode, DeploymentMode messageScope) {
		// A message is shown when its scope's ordinal is at or after the current mode's ordinal.
		// For example, in a mode with ordinal 1, scopes with ordinal 0 are dropped and those with
		// ordinals 1 and 2 are kept. Reordering the DeploymentMode constants changes which
		// messages are visible.
		return messageScope.ordinal() >= deploymentMode.ordinal();
	}
	
	/**
	 * Packages up a message for the web console with the scope the message is allowed to be seen.
	 */
    private static final class MessageVO {
		private final String message;
		private final DeploymentMode scope;
		
		public MessageVO(String message, DeploymentMode scope) {
			this.message = message;
			this.scope = scope;
		}
		
		public String getMessage() {
			return message;
		}
		public DeploymentMode getScope() {
			return scope;
		}
    }

    /**
     * The data structure that provides details from the server to the client.
     */
    public static final class ServerError {
    	/**
    	 * All fields are final and set once in the constructor. A null console message or key is
    	 * passed through as is.
    	 */
    	private final String webConsoleMessage;
    	private final String userMessageKey;
    	private final boolean requiresRestart;
		
		public ServerError(String webConsoleMessage, String userMessageKey, boolean requiresRestart) {
			this.webConsoleMessage = webConsoleMessage;
			this.userMessageKey = userMessageKey;
			this.requiresRestart = requiresRestart;
		}
		
		/**
		 * Gets the web console message from the server. This contains the full stack trace
		 * only when the server was not in production <code>DeploymentMode</code>.
		 * @return the message from the server
		 */
		public String getWebConsoleMessage() {
			return webConsoleMessage;
		}
		
		/**
		 * Gets the message key to be shown to the user from the server
		 * @return the message key
		 */
		public String getUserMessageKey() {
			return userMessageKey;
		}

		/**
		 * If true, then resource re-creation on the server will fail until a proper restart has been done.
		 * @return the requires restart flag
		 */
		public boolean isRequiresRestart() {
			return requiresRestart;
		}
    }
    
}
