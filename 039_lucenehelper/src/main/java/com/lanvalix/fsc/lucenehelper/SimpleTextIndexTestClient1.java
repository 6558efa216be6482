package com.lanvalix.fsc.lucenehelper;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 *  Test Client for the SimpleTextIndex session bean.
 *
 */
public class SimpleTextIndexTestClient1
{
	/**
	 *  Error message for remote interface reference that is null.
	 */
	private static final String ERROR_NULL_REMOTE =
		"Remote interface reference is null.  It must be created by calling one of the Home interface methods first.";

	/**
	 *  Maximum length of an output line for a logging message.
	 */
	private static final int MAX_OUTPUT_LINE_LENGTH = 100;

	/**
	 *  Flag to enable/disable logging to standard out.
	 */
	private boolean logging = true;

	/**
	 *  Remote interface reference.
	 */
	private SimpleTextIndexHome simpleTextIndexHome = null;

	/**
	 *  Remote interface reference.
	 */
	private SimpleTextIndex simpleTextIndex = null;


	/**
	 *  Constructor.
	 */
	public SimpleTextIndexTestClient1()
	{
		// startTime stays 0 when logging is off; elapsed time is only computed and printed inside
		// the same logging guard.
		long startTime = 0;	
		if (logging)
		{
			log("Initializing bean access.");
			startTime = System.currentTimeMillis();
		}
		try
		{
			// This is JBoss specific code to obtain the JNDI InitialContext.
			// If you are using a different J2EE application server, you will probably need to change this.
			final Properties appServerProperties = new Properties();
			// Naming-service settings for a server on the local host, port 1099. If no server is
			// listening there, the lookup throws and control goes to the catch below.
			appServerProperties.put(
				Context.INITIAL_CONTEXT_FACTORY,
				"org.jnp.interfaces.NamingContextFactory");
			appServerProperties.put(Context.URL_PKG_PREFIXES, "org.jboss.naming:org.jnp.interfaces");
			appServerProperties.put(Context.PROVIDER_URL, "jnp://localhost:1099");			
			final Context ctx = new InitialContext(appServerProperties);
			// The JNDI lookup method and the PortableRemoteObject.narrow method are standard for all J2EE application servers.
			final Object ref = ctx.lookup("SimpleTextIndex");
			simpleTextIndexHome =
				(SimpleTextIndexHome) PortableRemoteObject.narrow(ref, SimpleTextIndexHome.class);
			if (logging)
			{
				long endTime = System.currentTimeMillis();
				log("Succeeded initializing bean access.");
				log("Execution time: " + (endTime - startTime) + " ms.");
			}
			
			// The constructor creates the remote reference itself, so the stub methods below pass
			// their null check only if every step up to here succeeded.
			simpleTextIndex = simpleTextIndexHome.create();
			
			// The query prefixes each of the three names with '+'. The document indexed just
			// before contains all three names.
			simpleTextIndex.indexDocument("./ferris.txt", "This is a story about Brenna and Oswin and Tobin");
 		    Vector v = simpleTextIndex.searchDocuments("+brenna +oswin +Tobin");
		    Enumeration enumElements = v.elements();
		    while (enumElements.hasMoreElements())
		    {
		    // Each element is cast to String. An element of any other type throws
		    // ClassCastException, which the catch below reports as a failed initialization.
		    String element =  (String)enumElements.nextElement();	
			log("Element found: " + element);
		    }
		}
		catch (Exception e)
		{
			if (logging)
			{
				log("Failed initializing bean access.");
			}
			e.printStackTrace();
		}
	}


	/**
	 *  Test stub for calling the create() method on the home interface.
	 *  @return  the remote interface reference that was created
	 */
	public  com.lanvalix.fsc.lucenehelper.SimpleTextIndex create()
	{
		// If the home create() call fails, the previous simpleTextIndex value is kept and
		// returned, and that value may be null.
		long startTime = 0;
		if (logging)
		{
			log("Calling create()");
			startTime = System.currentTimeMillis();
		}
		try
		{
			simpleTextIndex = simpleTextIndexHome.create();
			if (logging)
			{
				long endTime = System.currentTimeMillis();
				log("Succeeded: create()");
				log("Execution time: " + (endTime - startTime) + " ms.");
			}
		}
		catch (Exception e)
		{
			if (logging)
			{
				log("Failed: create()");
			}
			e.printStackTrace();
		}
		if (logging)
		{
			log("Return value from create(): " + simpleTextIndex + ".");
		}
		return simpleTextIndex;
	}


	/**
	 *  Test stub for calling the indexDocument(String, String) remote method, on the object referenced by the remote interface reference.
	 *  @param  path  the value for argument #0 of the remote method.
	 *  @param  docText  the value for argument #1 of the remote method.
	 */
	public  void indexDocument(String path, String docText)
	{
		// The null check comes before timing and logging, so a missing reference produces only the
		// error line.
		if (simpleTextIndex == null)
		{
			System.out.println("Error in indexDocument(): " + ERROR_NULL_REMOTE);
			return;
		}
		long startTime = 0;
		if (logging)
		{
			log("Calling indexDocument(" + path + ", " + docText + ")");
			startTime = System.currentTimeMillis();
		}
		try
		{
			simpleTextIndex.indexDocument(path, docText);
			if (logging)
			{
				long endTime = System.currentTimeMillis();
				log("Succeeded: indexDocument(" + path + ", " + docText + ")");
				log("Execution time: " + (endTime - startTime) + " ms.");
			}
		}
		catch (Exception e)
		{
			if (logging)
			{
				log("Failed: indexDocument(" + path + ", " + docText + ")");
			}
			e.printStackTrace();
		}
	}


	/**
	 *  Test stub for calling the updateDocument(String, String) remote method, on the object referenced by the remote interface reference.
	 *  @param  path  the value for argument #0 of the remote method.
	 *  @param  docText  the value for argument #1 of the remote method.
	 */
	public  void updateDocument(String path, String docText)
	{
		if (simpleTextIndex == null)
		{
			System.out.println("Error in updateDocument(): " + ERROR_NULL_REMOTE);
			return;
		}
		long startTime = 0;
		if (logging)
		{
			log("Calling updateDocument(" + path + ", " + docText + ")");
			startTime = System.currentTimeMillis();
		}
		try
		{
			simpleTextIndex.updateDocument(path, docText);
			if (logging)
			{
				long endTime = System.currentTimeMillis();
				log("Succeeded: updateDocument(" + path + ", " + docText + ")");
				log("Execution time: " + (endTime - startTime) + " ms.");
			}
		}
		catch (Exception e)
		{
			if (logging)
			{
				log("Failed: updateDocument(" + path + ", " + docText + ")");
			}
			e.printStackTrace();
		}
	}


	/**
	 *  Test stub for calling the deleteDocument(String) remote method, on the object referenced by the remote interface reference.
	 *  @param  path  the value for argument #0 of the remote method.
	 *  @return  the return value from this method.
	 */
	public  int deleteDocument(String path)
	{
		// 0 is returned both when the reference is missing and when the remote call fails, so it
		// cannot be told apart from a remote result of 0.
		int returnValue = 0;
		if (simpleTextIndex == null)
		{
			System.out.println("Error in deleteDocument(): " + ERROR_NULL_REMOTE);
			return returnValue;
		}
		long startTime = 0;
		if (logging)
		{
			log("Calling deleteDocument(" + path + ")");
			startTime = System.currentTimeMillis();
		}
		try
		{
			returnValue = simpleTextIndex.deleteDocument(path);
			if (logging)
			{
				long endTime = System.currentTimeMillis();
				log("Succeeded: deleteDocument(" + path + ")");
				log("Execution time: " + (endTime - startTime) + " ms.");
			}
		}
		catch (Exception e)
		{
			if (logging)
			{
				log("Failed: deleteDocument(" + path + ")");
			}
			e.printStackTrace();
		}
		if (logging)
		{
			log("Return value from deleteDocument(" + path + "): " + returnValue + ".");
		}
		return returnValue;
	}


	/**
	 *  Test stub for calling the searchDocuments(String) remote method, on the object referenced by the remote interface reference.
	 *  @param  query  the value for argument #0 of the remote method.
	 *  @return  the return value from this method.
	 */
	public  java.util.Vector searchDocuments(String query)
	{
		// Returns null when the reference is missing or the remote call fails.
		java.util.Vector returnValue = null;
		if (simpleTextIndex == null)
		{
			System.out.println("Error in searchDocuments(): " + ERROR_NULL_REMOTE);
			return returnValue;
		}
		long startTime = 0;
		if (logging)
		{
			log("Calling searchDocuments(" + query + ")");
			startTime = System.currentTimeMillis();
		}
		try
		{
			returnValue = simpleTextIndex.searchDocuments(query);
			if (logging)
			{
				long endTime = System.currentTimeMillis();
				log("Succeeded: searchDocuments(" + query + ")");
				log("Execution time: " + (endTime - startTime) + " ms.");
			}
		}
		catch (Exception e)
		{
			if (logging)
			{
				log("Failed: searchDocuments(" + query + ")");
			}
			e.printStackTrace();
		}
		if (logging)
		{
			log("Return value from searchDocuments(" + query + "): " + returnValue + ".");
		}
		return returnValue;
	}


	/**
	 *  Test stub method for calling each of the remote interface methods with their default arguments.
	 */
	public  void testRemoteCallsWithDefaultArguments()
	{
		if (simpleTextIndex == null)
		{
			System.out.println("Error in testRemoteCallsWithDefaultArguments(): " + ERROR_NULL_REMOTE);
			return;
		}
		// Empty strings serve as the default arguments for every remote method.
		indexDocument("",""); // Default arguments for method indexDocument().
		updateDocument("",""); // Default arguments for method updateDocument().
		deleteDocument(""); // Default arguments for method deleteDocument().
		searchDocuments(""); // Default arguments for method searchDocuments().
	}


	/**
	 *  Logs a message to standard out.  It will check for null and ensure that the message is not
	 *  too long.
	 *  @param  message  the message to be logged
	 */
	private void log(String message)
	{
		if (message == null)
		{
			System.out.println("-- null");
			return;
		}
		// Messages longer than 100 characters are cut. For example, a 130-character message prints
		// its first 100 characters followed by " ...".
		if (message.length() > MAX_OUTPUT_LINE_LENGTH)
		{
			System.out.println("-- " + message.substring(0, MAX_OUTPUT_LINE_LENGTH) + " ..." );
		}
		else
		{
			System.out.println("-- " + message);
		}
	}


	/**
	 *  Entry point for SimpleTextIndexTestClient1; does nothing.
	 *  @param  args  command line arguments
	 */
	public static void main(String[] args)
	{
	}
}
