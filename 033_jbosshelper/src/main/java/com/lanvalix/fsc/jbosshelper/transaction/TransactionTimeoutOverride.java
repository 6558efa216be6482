/*
 * Loads a properties file of "ClassName.methodName=timeout" entries into a map of TimeoutSpec
 * objects and publishes it to TxInterceptorCMT and DestinyEjb3TxPolicy, which look up a timeout
 * for each invoked method. Every reload and every addUpdateTimeoutOverride ends in
 * attachToInterceptor, which gives each consumer its own TimeoutOverride holding a fresh copy of
 * the map, or null when the map is empty. The copies share the TimeoutSpec objects, so the flag
 * set by removeTimeoutOverride reaches them without reattaching. classPrefix is read only when a
 * snapshot is built, so it must be set before a start or reload to take effect.
 */
package com.lanvalix.fsc.jbosshelper.transaction;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.management.JMException;

import org.apache.log4j.Logger;
import org.jboss.system.ServiceMBeanSupport;

/**
 * TransactionTimeoutOverride is a ServiceMBeanSupport that
 * keeps a list of tx timeouts for class/method signatures.
 */
public class TransactionTimeoutOverride extends ServiceMBeanSupport implements TransactionTimeoutOverrideMBean  {

    //These objects are set through JMX
    private String fileName     = null;
    private String classPrefix = null;
    
    /**
     * Keys are a declaring class name, a dot and a method name; values are TimeoutSpec. Only this
     * instance writes it, and reloads and service stop empty it.
     */
    private HashMap map    = new HashMap();
    
    private static Logger logger = Logger.getLogger(TransactionTimeoutOverride.class);
    
	public String getName() {
		return OBJECT_NAME;
	}
    
    
    @Override
    protected void startService() throws Exception {
    	// Runs before the superclass start so overrides are published at startup; true means a
    	// missing file is logged only at info level.
    	reloadFromFile(true);
    	super.startService();
    }
    

	@Override
	protected void stopService() throws Exception {
		super.stopService();
		// Emptying the map and then attaching publishes null to both consumers, which ends every
		// override.
		this.map.clear();
		this.attachToInterceptor();
	}

	/**
     * Loads the file of properties into the hashmap
     * @see com.lanvalix.fsc.jbosshelper.transaction.TransactionTimeoutOverrideMBean#reloadFromFile()
     */
    public String reloadFromFile() throws JMException {
    	return reloadFromFile(false);
    }

    /**
     * reloadFromFile will reload all of the properties.  Exceptions are
     * logged and not rethrown; a missing file is logged at info level if
     * isStartup is true, otherwise at warn level.
     */
    private String reloadFromFile(boolean isStartup) {
    	String message = null;
        Properties props = new Properties();
        try {
            // The map is emptied before the file is read, but attachToInterceptor runs only on
            // success, so after a read failure the consumers keep the last published snapshot
            // while this map is empty.
            this.map.clear();
            // With no file name set, the map stays empty and null is published.
            if (null != fileName) {
                try (FileInputStream in = new FileInputStream(fileName)) {
                    props.load(in);
                }
            
                Iterator itr = props.entrySet().iterator();
                
                while (itr.hasNext()) {
                    Map.Entry entry = (Map.Entry) itr.next();
                    String key = (String) entry.getKey();
                    String val = (String) entry.getValue();
                    
                    //Skip empty keys and keys starting with '#'
                    
                    if (key.length() > 0) {
                    		                        	
                    	// A value that is not an integer is logged and only that key is dropped;
                    	// for example "Freddy=1" stores TimeoutSpec(1) under "Freddy".
                    	if (!key.startsWith("#")) {
                        	try {
	                            
	                            this.map.put(key , new TimeoutSpec(Integer.parseInt(val)));
	                            
                        	} catch (NumberFormatException ex) {
                        		logger.error("Unable to convert value to integer - key: " + key, ex);
                        	}
                    	}
                    }
                }
            }

            //Attach this map to the interceptor
            attachToInterceptor();
            
            message = "Successfully reloaded transaction timeout file: " + fileName; 
        
        } catch (FileNotFoundException fex) {
        	
        	// The message is also returned, so a JMX caller sees why the reload failed.
        	message = "Unable to find file: " + fileName;
        	if (isStartup) {
        		logger.info(message);
        	} else {
        		logger.warn(message);
        	}
        } catch (Exception ex) {
        	message = "Unable to load file: " + fileName;
        	logger.error(message, ex);
        }
        
        return message;
    }
    
    private void attachToInterceptor() {
    	
        // Publishing null lets the consumers skip the lookup entirely.
        if (this.map.isEmpty()) {
        	/* Remove the overrides */
        	TxInterceptorCMT.setTransactionTimeoutOverride(null);
			DestinyEjb3TxPolicy.setTransactionTimeoutOverride(null);
        } else {
	    	/* Attach the map to the interceptor */
	        TxInterceptorCMT.setTransactionTimeoutOverride(new TimeoutOverride(this.map, this.classPrefix));
			DestinyEjb3TxPolicy.setTransactionTimeoutOverride(new TimeoutOverride(this.map, this.classPrefix));
	      }
        
    }
    /**
     * @see com.lanvalix.fsc.jbosshelper.transaction.TransactionTimeoutOverrideMBean#addUpdateTimeoutOverride(String,int)
     */
    public void addUpdateTimeoutOverride(String className, int timeout) {
    	
    	// put alone would replace the entry; either way the new spec starts with oldTimeout -1 and
    	// no remove flag.
    	if (this.map.get(className) != null) this.map.remove(className);

    	TimeoutSpec timeoutSpec = new TimeoutSpec(timeout);
    	
    	this.map.put(className, timeoutSpec);
    	
    	if (logger.isDebugEnabled()) {
        	logger.debug("Added Transaction timeout of (" + timeoutSpec + ") from method + " + className);
    	}    	

        // Reattaching is needed because consumers hold copies and would not see the new entry.
        this.attachToInterceptor();

    }
    
    /**
     * @see com.lanvalix.fsc.jbosshelper.transaction.TransactionTimeoutOverrideMBean#removeTimeoutOverride(String)
     */
    public void removeTimeoutOverride(String className) {
    	
    	
		// Only flags the shared spec: the entry stays in this map and in listings, and
		// DestinyEjb3TxPolicy drops it from its own copy on that method's next invocation.
		TimeoutSpec timeSpec = (TimeoutSpec) this.map.get(className);
    	if (null != timeSpec) {
    		timeSpec.markForRemove = true;
    	}
    }
    
    /**
     * @see com.lanvalix.fsc.jbosshelper.transaction.TransactionTimeoutOverrideMBean#listTimeoutOverridesHTML()
     */
    public String listTimeoutOverridesHTML() {
    	// One table row per map entry: the key, then TimeoutSpec.toString().
    	String result = "<table>";
    	Map.Entry entry = null;
    	for (Iterator iter = this.map.entrySet().iterator(); iter.hasNext();) {
    		entry = (Map.Entry) iter.next();
    		result += "<tr><th>" + entry.getKey() + "</th>";
    		result += "<td>" + entry.getValue() + "</td></tr>";
    	}
    	
    	result += "</table>";
    	return result;
    }

    /**
     * TimeoutOverride implements the TransactionTimeoutOverride
     * interface in the TxInterceptorCMT class.
     */
    private static final class TimeoutOverride implements TxInterceptorCMT.TransactionTimeoutOverride {
    	private HashMap map;
        private String classPrefix  = null;

        	
    	private TimeoutOverride(HashMap map, String classPrefix) {
    		// A copy, so later put or clear on the service map leaves this snapshot unchanged,
    		// though the TimeoutSpec objects stay shared.
    		this.map = new HashMap(map);
    		this.classPrefix = classPrefix;
    	}
    	
		/**
		 * @see TxInterceptorCMT.TransactionTimeoutOverride#getTransactionTimeoutForMethod(java.lang.reflect.Method)
		 */
		public TimeoutSpec getTransactionTimeoutForMethod(Method method) {
			TimeoutSpec result = null;
			String className = null;
			if (null != method) {

				boolean debugEnabled = logger.isDebugEnabled();
				String debugFound = null;
				Class methodClass = method.getDeclaringClass();
				className = methodClass.getName();

				// A null prefix matches every class; with prefix "com.x", method bar of class
				// com.x.Foo is looked up as "com.x.Foo.bar".
				if (null == this.classPrefix || className.startsWith(this.classPrefix)) {
					className = className + "." + method.getName();
					if (debugEnabled) {
						debugFound = "for method: " + className;
						logger.debug("Looking for transaction override " + debugFound);
					}
					
					// null when the method has no entry, which callers treat as no override.
					result = (TimeoutSpec) this.map.get(className);
					
					if (debugEnabled && null != result) {
						logger.debug("Found transaction timeout of (" + result + ") " + debugFound);
					}
				}
			
			}
			
			return result;
		}
		
	
	
		/**
		 * @see TxInterceptorCMT.TransactionTimeoutOverride#removeTransactionTimeoutForMethod(java.lang.reflect.Method)
		 */
		public void removeTransactionTimeoutForMethod(Method method) {
			TimeoutSpec result = null;
			String className = null;
			
			if (null != method) {
				boolean debugEnabled = logger.isDebugEnabled();
				Class methodClass = method.getDeclaringClass();
				className = methodClass.getName();
				
				if (null == this.classPrefix || className.startsWith(this.classPrefix)) {
					className += "." + method.getName();
					// Removes only from this snapshot, so the other consumer's copy and the
					// service map keep the entry.
					result = (TimeoutSpec) this.map.remove(className);
				}
				
				if (debugEnabled && null != result) {
					logger.debug("Removed Transaction timeout of (" + result +
						") from method + " + method.getName());
				}
			}
		}
    }

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * getCopyOfMapForUnitTesting is here so unit testing can validate
	 * that the map load has worked.  No code other than the interceptor
	 * should use this map!
	 */
	public HashMap getCopyOfMapForUnitTesting() {
		// A shallow copy: the TimeoutSpec values are the same objects the service and interceptors
		// use.
		return new HashMap(this.map);
	}

	public String getClassPrefix() {
		return classPrefix;
	}

	public void setClassPrefix(String classPrefix) {
		this.classPrefix = classPrefix;
	}
    
}
