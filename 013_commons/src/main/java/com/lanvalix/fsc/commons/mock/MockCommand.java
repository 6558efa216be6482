/*
 * Mutable holder, created only through subclasses, that pairs a command string with a byte buffer
 * collecting its results and two flags for POST use and for removal after use; a static helper
 * derives a session ID from a customer number.
 */
package com.lanvalix.fsc.commons.mock;

import com.lanvalix.fsc.commons.security.EncryptionHelper;

import java.io.ByteArrayOutputStream;

public class MockCommand {
	private boolean isPost;
	private boolean removeFromListAfterUse;
	
	/* Only subclasses may instantiate a MockCommand. */
	protected MockCommand() { }
	
	// Public data members, also exposed through getters.
	public String command = null;
	public ByteArrayOutputStream results = new ByteArrayOutputStream();

	/* Helper routine. Generate a session ID using customer number. */
	public static String getSessionID(String customerNumber)
		{
			// The customer number is wrapped in fixed leading and trailing digits before it is
			// passed to the hash helper, whose hex string becomes the ID.
			return EncryptionHelper.hashToHexString("14" + customerNumber + "78");
		}
		
	public String toString()
		{
			// The results buffer is rendered with ByteArrayOutputStream.toString, which decodes
			// its bytes using the platform default charset.
			return super.toString() + " (command=\"" + command + "\", results=\"" + results + "\")";
		}
		
	public String getCommand() 
		{
			return command;
		}
	public ByteArrayOutputStream getResults()
		{
			return results;
		}

	public boolean isPost()
		{
			return isPost;
		}

	public void setPost(boolean isPost)
		{
			this.isPost = isPost;
		}

	public boolean isRemoveFromListAfterUse()
		{
			return removeFromListAfterUse;
		}

	public void setRemoveFromListAfterUse(boolean removeFromListAfterUse)
		{
			this.removeFromListAfterUse = removeFromListAfterUse;
		}
}
