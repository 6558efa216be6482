package com.lanvalix.fsc.jdc;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * An object stream that finds the classes of the objects it reads through the thread's context class loader, so
 * that a slave reads objects whose classes its PeerToPeerClassLoader fetches from the master.
 */
public class RemoteObjectInputStream extends ObjectInputStream
{
	public RemoteObjectInputStream(InputStream is) throws IOException
	{
		super(is);
	}

	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
	{
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader != null)
		{
			try
			{
				return Class.forName(desc.getName(), false, loader);
			}
			catch (ClassNotFoundException ex)
			{
				// Fall back to the default lookup
			}
		}
		return super.resolveClass(desc);
	}
}
