/*
 * Declares the JMX operations and attributes of TransactionTimeoutOverride: adding, flagging for
 * removal, listing and reloading timeout entries keyed by class plus method name, and the file
 * name and class prefix used when loading and publishing.
 */
package com.lanvalix.fsc.jbosshelper.transaction;

import javax.management.JMException;

import org.jboss.system.ServiceMBean;

/**
 * Management interface for TransactionTimeoutOverride.
 */
public interface TransactionTimeoutOverrideMBean extends ServiceMBean {
    /**
     * getName of the service returns this JMX object name.
     */
    public static final String OBJECT_NAME = "com.lanvalix.fsc.jbosshelper.transaction:service=TransactionTimeoutOverride";

	/* Public Methods */
    public void   addUpdateTimeoutOverride(String className, int timeout)  throws JMException;
    public void   removeTimeoutOverride(String className)            throws JMException;
   
    public String listTimeoutOverridesHTML()       					 	   throws JMException;
    public String reloadFromFile()                 						   throws JMException;
    
    
    public String getFileName();
    public void setFileName(String fileName);
    
	/**
	 * @return Returns the classPrefix.
	 */
	public String getClassPrefix();

	/**
	 * @param classPrefix The classPrefix to set.
	 */
	public void setClassPrefix(String classPrefix);    
    
}
