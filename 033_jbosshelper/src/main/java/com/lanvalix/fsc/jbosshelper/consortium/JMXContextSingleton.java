package com.lanvalix.fsc.jbosshelper.consortium;

import com.lanvalix.fsc.common.consortium.ContextSingleton;

import javax.management.ObjectName;

/**
 * A ContextSingleton that is registered as an MBean under the name returned by getObjectName().
 * Context specific data is registered under a child name whose domain is the parent domain
 * followed by "." and the context's database name.
 */
public interface JMXContextSingleton extends ContextSingleton {	
	/**
	 * Unregistration looks the MBean up by this name, so it must not change while registered.
	 */
	public ObjectName getObjectName(); 	
}
