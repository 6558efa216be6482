package com.lanvalix.fsc.jbosshelper.jmx;

/**
 * Something that support delegating JMX calls to another server and
 * MBean object name.
 * 
 */
public interface JMXDelegatable {
    /**
     * Returns the target that JMX calls on this object are forwarded to.
     */
    public JMXDelegation getJMXDelegation();
}
