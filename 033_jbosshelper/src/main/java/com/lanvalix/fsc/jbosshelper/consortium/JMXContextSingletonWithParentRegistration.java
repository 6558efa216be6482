/*
 * Marker type: registerContextSingleton wraps such singletons in ConsortiumSpecificJMXWrapper.
 */
package com.lanvalix.fsc.jbosshelper.consortium;

public interface JMXContextSingletonWithParentRegistration extends JMXContextSingleton {
}
