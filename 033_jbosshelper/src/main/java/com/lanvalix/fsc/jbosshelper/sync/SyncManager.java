/*
 * Shared registry, reached through getSyncManager, that provides call-level mutual exclusion keyed
 * on any token object and holds per-method settings naming which argument serves as the token.
 * acquireSync and releaseSync maintain a map of Lock records guarded by that map's monitor, with
 * reentrancy, bounded waiting and takeover of locks whose hold time has run out. Settings come
 * from XML through loadSyncMetaData and addXMLMethodElement, or from @Synchronized annotations
 * through buildSyncMetaData. Both land in one cache keyed by Method, and whatever is cached for a
 * method, including the unsynchronized marker, is returned without reading annotations again.
 */
package com.lanvalix.fsc.jbosshelper.sync;

import com.lanvalix.fsc.common.StringHelper;

import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.digester.Digester;
import org.jboss.logging.Logger;

public final class SyncManager {
    /**
     * Names of system properties that override the 1000 ms defaults; the getters read them on
     * every call, so a change applies to later acquisitions.
     */
    public static final String PROPERTY_SYNCHRONIZED_DEFAULT_LOCK_WAIT_MILLIS = "DEFAULT_SYNCHRONIZED_LOCK_WAIT_MILLIS";
    public static final long DEFAULT_SYNCHRONIZED_LOCK_WAIT_MILLIS = 1000L;
    public static final String PROPERTY_SYNCHRONIZED_DEFAULT_LOCK_HOLD_MILLIS = "DEFAULT_SYNCHRONIZED_LOCK_HOLD_MILLIS";
    public static final long DEFAULT_SYNCHRONIZED_LOCK_HOLD_MILLIS = 1000L;
    
    private static Logger logger = Logger.getLogger(SyncManager.class);
    
    private static SyncManager syncManager = new SyncManager();

    /**
     * Guarded by its own monitor, which is also the object that Lock.waitFor waits on and
     * Lock.release notifies, so a waiting thread gives up this monitor while blocked.
     */
    private Map<LockKey, Lock> activeLocks = new HashMap<LockKey, Lock>();
    
    /**
     * Guarded by its own monitor, separate from activeLocks, so metadata lookups do not contend
     * with lock traffic.
     */
    private Map<java.lang.reflect.Method, SyncMetaData> syncMetaDataCache = 
        new HashMap<java.lang.reflect.Method, SyncMetaData>();
    
    public static long getDefaultWaitTimeoutMillis() {
        // Long.getLong falls back to the default when the property is missing or is not a valid
        // long.
        return Long.getLong(PROPERTY_SYNCHRONIZED_DEFAULT_LOCK_WAIT_MILLIS, DEFAULT_SYNCHRONIZED_LOCK_WAIT_MILLIS);
    }

    public static void setDefaultWaitTimeoutMillis(long defaultWaitTimeoutMillis) {
        // Writes a JVM-wide system property, so the new default applies to every caller of
        // SyncManager.
        System.setProperty(PROPERTY_SYNCHRONIZED_DEFAULT_LOCK_WAIT_MILLIS, String.valueOf(defaultWaitTimeoutMillis));
    }

    public static long getDefaultHoldTimeoutMillis() {
        return Long.getLong(PROPERTY_SYNCHRONIZED_DEFAULT_LOCK_HOLD_MILLIS, DEFAULT_SYNCHRONIZED_LOCK_HOLD_MILLIS);
    }

    public static void setDefaultHoldTimeoutMillis(long defaultHoldTimeoutMillis) {
        System.setProperty(PROPERTY_SYNCHRONIZED_DEFAULT_LOCK_HOLD_MILLIS, String.valueOf(defaultHoldTimeoutMillis));
    }

    /**
     * Uses the configured default wait and hold timeouts.
     */
    public void acquireSync(Object syncToken, boolean compareUsingEquals) {
        acquireSync(syncToken, compareUsingEquals, getDefaultWaitTimeoutMillis(), getDefaultHoldTimeoutMillis());
    }
    
    /**
     * Once the key is built, every path ends with the caller as owner. The caller gets a free
     * lock, re-enters its own, waits up to lockWaitTimeout, or takes the lock over after the wait
     * times out or the owner's hold ends. lockOwnerTimeout sets how long the caller may hold the
     * lock before others can take it.
     */
    public void acquireSync(Object syncToken, boolean compareUsingEquals, long lockWaitTimeout, long lockOwnerTimeout) {
        LockKey key = new LockKey(syncToken, compareUsingEquals);
        Lock lock = null;
        synchronized (this.activeLocks) {
            lock = this.activeLocks.get(key);
            // A new Lock is already owned by the current thread with nest level 1, so this path
            // needs nothing more.
            if (lock == null) {
                this.activeLocks.put(key, new Lock(lockOwnerTimeout));
            }
            if (lock != null) {
                // Reentry only increases the count; the hold expiry is not extended.
                if (lock.getOwner() == Thread.currentThread()) {
                    lock.incrementNestLevel();
                } else {
                    if (!lock.isExpired()) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Thread " + Thread.currentThread().getName() + " forced to wait on lock " + lock.toString());
                        }
                        // Waiting inside the synchronized block works because waitFor waits on
                        // activeLocks, which gives up this monitor until notified or timed out.
                        // The Lock stays in the map meanwhile, because releaseSync removes a lock
                        // only when it has no waiters.
                        boolean timedOut = lock.waitFor(this.activeLocks, lockWaitTimeout);
                        if (timedOut) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("Thread " + Thread.currentThread() + " has timed out waiting on lock " + lock.toString() + ".  Stealing the lock and proceeding anyway.");
                            }
                        }
                    } else {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Thread " + Thread.currentThread() + " is stealing away expired synchronization lock " + lock.toString());
                        }
                    }
                    // Reached after a normal wake-up, a timeout or an expired hold alike.
                    // changeOwner resets the nest level to 1, so a displaced owner's reentry count
                    // is lost.
                    lock.changeOwner(lockOwnerTimeout);
                }
            }
        }
    }
    
    /**
     * Returns true when the caller owns the lock or when the lock has no owner. The map entry is
     * removed only when the nest level reaches zero and no thread is waiting; otherwise the lock
     * is marked free and waiters are notified, but it stays in the map.
     */
    public boolean releaseSync(Object syncToken, boolean compareUsingEquals) {
        boolean hadLock = false;
        LockKey key = new LockKey(syncToken, compareUsingEquals);
        Lock lock = null;
        synchronized (this.activeLocks) {
            lock = this.activeLocks.get(key);
            if (lock != null) {
                // A thread whose expired lock was taken over by another thread lands here when it
                // releases, and gets false.
                if ((lock.getOwner() != null) && !lock.getOwner().equals(Thread.currentThread())) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Thread " + Thread.currentThread().getName() + " does not own lock: " + lock.toString());
                    }
                } else {
                    hadLock = true;
                    // Example: after the same thread acquires twice, the first release leaves nest
                    // level 1 and keeps the lock, and the second brings it to 0 and frees it.
                    if (lock.decrementNestLevel() == 0) {
                        if (lock.hasWaitingThreads()) {
                            lock.release(this.activeLocks);
                        } else {
                            this.activeLocks.remove(key);
                        }
                    }
                }
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("Thread " + Thread.currentThread().getName() + " does not own a lock to release");
                }
            }
        }
        return hadLock;
    }
    
    public void loadSyncMetaData(Reader r) {
        loadSyncMetaData(r,null);
    }

    /**
     * The file name is kept only so buildLogMessage can mention it. It and currentClassName are
     * instance state shared across calls, so one load has to finish before another begins.
     */
    public void loadSyncMetaData(Reader r, String currentFileName) {
        this.currentFileName = currentFileName;  //useful for logging

        Digester digester = new Digester();
        // Pushing this manager as the stack root lets the class rule set currentClassName on it
        // and lets addSetNext pass each finished method element to addXMLMethodElement.
        digester.push(this);        
        //disable DTD validation
        digester.setValidating(false);

        //do not resolve external entities
        try {
            // A failure to turn these features off is only logged, and parsing continues.
            digester.setFeature("http://xml.org/sax/features/external-general-entities", false);
            digester.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception ex) {
            logger.warn("Unable to disable external entities for synchronization metadata xml", ex);
        }

        // The rules expect classes/class/method nesting. The class name is set when the class
        // element starts, before its method elements are handled, so each method sees its
        // enclosing class. Method attributes are copied into the XMLMethodElement as strings and
        // validated later in addXMLMethodElement.
        digester.addSetProperties("classes/class", "name", "currentClassName");
        digester.addObjectCreate("classes/class/method", XMLMethodElement.class);  //create the XML collector for the method elements
        digester.addSetProperties("classes/class/method", "name", "name");
        digester.addSetProperties("classes/class/method", "paramIndex", "paramIndex");
        digester.addSetProperties("classes/class/method", "lockWaitTimeoutMillis", "lockWaitTimeoutMillis");
        digester.addSetProperties("classes/class/method", "lockHoldTimeoutMillis", "lockHoldTimeoutMillis");
        digester.addSetProperties("classes/class/method", "compareByValue", "compareByValue");
        digester.addSetProperties("classes/class/method", "synchronized", "synchronized");
        // Runs at the end of each method element, with the populated collector.
        digester.addSetNext("classes/class/method", "addXMLMethodElement");

        try {
            // Parse errors are logged and swallowed; entries stored before the failure stay in the
            // cache.
            digester.parse(r);
        } catch (Exception ex) {
            logger.error("Failed to parse synchronization metadata xml", ex);
        }
    }
    
    public SyncMetaData buildSyncMetaData(java.lang.reflect.Method method) {        
        SyncMetaData result = getSyncMetaData(method);
        
        if (result == null) {
            result = SyncMetaData.UNSYNCHRONIZED;
            
            Synchronized syncMetaData = method.getAnnotation(Synchronized.class);
            if (syncMetaData != null) {
                if (validParamIndex(method, syncMetaData.paramIndex())) {
                    result = new SyncMetaData(syncMetaData.paramIndex(), 
                                syncMetaData.lockWaitTimeoutMillis(), 
                                syncMetaData.lockHoldTimeoutMillis(), 
                                syncMetaData.compareByValue());
                    logger.info("Configuring synchronization on method " + method.toString() + " to " + result.toString());
                } else {
                    logger.error(new StringBuilder()
                            .append("Failed to configure synchronization on method ").append(method.toString()).append("\n")
                            .append("paramIndex ").append(syncMetaData.paramIndex()).append(" is invalid on @Synchronized annotation.").toString());
                }
            }
            setSyncMetaData(method, result);
        }
        
        return result;
    }
    
    public int getSyncMetaDataCacheSize() {
        int size;
        synchronized (syncMetaDataCache) {
            size = syncMetaDataCache.size();
        }
        
        return size;
    }
    
    SyncMetaData getSyncMetaData(java.lang.reflect.Method key) {
        SyncMetaData data = null;
        synchronized (syncMetaDataCache) {
            data = syncMetaDataCache.get(key);
        }
        return data;
    }
    
    void setSyncMetaData(java.lang.reflect.Method key, SyncMetaData vo) {
        synchronized (syncMetaDataCache) {
            syncMetaDataCache.put(key, vo);
        }
    }
    
    void clearSyncMetaData() {
        synchronized (syncMetaDataCache) {
            syncMetaDataCache.clear();
        }
    }
    
    /**
     * Parsing state written by Digester and loadSyncMetaData, and read by addXMLMethodElement and
     * buildLogMessage.
     */
    private String currentClassName = null;
    private String currentFileName = null;

    public void setCurrentClassName(String currentClassName) {
        this.currentClassName = currentClassName;
    }
    
    /**
     * Turns one XML method element into metadata and stores it for every public method of
     * currentClassName with that name, inherited ones included, so overloads share one setting. A
     * missing name is logged and nothing is stored. A synchronized attribute that is present but
     * not "true" (in any case), or any bad field value, stores UNSYNCHRONIZED, which also hides an
     * annotation on those methods from buildSyncMetaData.
     */
    public void addXMLMethodElement(XMLMethodElement element) {
        SyncMetaData metaData = SyncMetaData.UNSYNCHRONIZED;
        
        if ((currentClassName == null) || (currentClassName.trim().length() == 0)) {
            logger.error(buildLogMessage("Class element requires a name attribute"));    
        } else if ((element.getName() == null) || (element.getName().trim().length() == 0)) {
            logger.error(buildLogMessage("Method element requires a name attribute"));
        } else {
            String syncedStr = element.getSynchronized();
            if ((syncedStr == null) || Boolean.parseBoolean(syncedStr)) {
                //build meta data
                String failedField = "paramIndex";
                String tempValueStr = null;
                try {
                    int paramIndexValue = 0;
                    tempValueStr = element.getParamIndex();
                    if (tempValueStr != null) {
                        // A missing paramIndex means the first argument.
                        paramIndexValue = Integer.parseInt(tempValueStr);
                    }

                    long lockWaitTimeoutMillisValue = getDefaultWaitTimeoutMillis(); //default value
                    tempValueStr = element.getLockWaitTimeoutMillis();
                    if (tempValueStr != null) {
                        failedField = "lockWaitTimeoutMillis";
                        lockWaitTimeoutMillisValue = Integer.parseInt(tempValueStr);
                        // Negative timeouts go through the same NumberFormatException path as
                        // unparsable text. For example, lockWaitTimeoutMillis="-5" logs "Invalid
                        // field value '-5' for lockWaitTimeoutMillis" and leaves the method
                        // unsynchronized.
                        if (lockWaitTimeoutMillisValue < 0) {
                            throw new NumberFormatException("Value cannot be less than 0");
                        }
                    }

                    long lockHoldTimeoutMillisValue = getDefaultHoldTimeoutMillis(); //default value
                    tempValueStr = element.getLockHoldTimeoutMillis();
                    if (tempValueStr != null) {
                        failedField = "lockHoldTimeoutMillis";
                        lockHoldTimeoutMillisValue = Long.parseLong(tempValueStr);
                        if (lockHoldTimeoutMillisValue < 0) {
                            throw new NumberFormatException("Value cannot be less than 0");
                        }
                    }

                    boolean compareByValue = false;
                    tempValueStr = element.getCompareByValue();
                    if (tempValueStr != null) {
                        failedField = "compareByValue";
                        // Accepts only true or false, in any case; any other text takes the same
                        // error path.
                        if ("true".equalsIgnoreCase(tempValueStr) ) {
                            compareByValue = true;
                        } else if ("false".equalsIgnoreCase(tempValueStr) ) {
                            compareByValue = false;
                        } else {
                            throw new NumberFormatException("Value can only be 'true' or 'false'");
                        }
                    }
                    
                    metaData = new SyncMetaData(paramIndexValue, lockWaitTimeoutMillisValue, lockHoldTimeoutMillisValue, compareByValue);
                } catch (NumberFormatException ex) {
                    logger.error(buildLogMessage("Invalid field value '" + tempValueStr + "' for " + failedField + " in synchronization definition for " + currentClassName + "." + element.getName()));    
                }
            }
            
            try {
                //load through the thread's context class loader
                Class clazz = Class.forName(currentClassName, true, Thread.currentThread().getContextClassLoader());
                List methods = findPublicMethodsByName(clazz, element.getName());
                if (methods.size() == 0) {
                    logger.error(buildLogMessage("Method not found for " + currentClassName + "." + element.getName()));    
                } else {
                    java.lang.reflect.Method method;
                    for (Iterator itr = methods.iterator(); itr.hasNext();) {
                        method = (java.lang.reflect.Method) itr.next();
                        // A paramIndex that is out of range or points at a primitive parameter
                        // stores UNSYNCHRONIZED for that overload only, so overloads with
                        // different signatures can end up configured differently.
                        if (validParamIndex(method, metaData.getParamIndex())) {
                            setSyncMetaData(method, metaData);
                            logger.info("Configuring synchronization for method " + currentClassName + "." + element.getName() + " to " + metaData.toString());
                        } else {
                            setSyncMetaData(method, SyncMetaData.UNSYNCHRONIZED);
                            logger.error(buildLogMessage("Invalid paramIndex '" + metaData.getParamIndex() + "' for method " + currentClassName + "." + element.getName()));    
                        }
                    }
                }
            } catch (Exception ex) {
                logger.error(buildLogMessage("Failed to build synchronization metadata for method " + currentClassName + "." + element.getName(), ex));
            }            
        }
    }
    
    /**
     * Accepts only an index inside the parameter list whose parameter is an object type. For
     * m(String s, int n), index 0 passes, 1 fails as primitive and 2 fails as out of range.
     */
    private boolean validParamIndex(java.lang.reflect.Method method, int index) {
        boolean result = (index >= 0) && (index < method.getParameterTypes().length);
        if (result) {
            result = !method.getParameterTypes()[index].isPrimitive();
        }
        return result;
    }

    /**
     * Matches on name alone, so every public overload is returned; the list is empty when no
     * method has that name.
     */
    private List findPublicMethodsByName(Class clazz, String name) {
        List foundMethods = new java.util.ArrayList();
        java.lang.reflect.Method[] methods = clazz.getMethods();
        java.lang.reflect.Method method;
        for (int i = 0; i < methods.length; i++) {
            method = methods[i];
            if (name.equals(method.getName())) { //getMethods only returns public methods, including inherited ones
                foundMethods.add(method);
            }
        }
        
        return foundMethods;
    }
    
    private String buildLogMessage(String message) {
        return buildLogMessage(message, null);
    }
    
    /**
     * Builds a fixed header, then the file name when one was given, a newline, the message and, if
     * an exception is present, its stack trace.
     */
    private String buildLogMessage(String message, Exception ex) {
        StringBuilder logMessage = new StringBuilder("Failed to configure EJB3 method synchronization");
        
        if (currentFileName != null) {
            logMessage.append(" from file '").append(currentFileName).append("'");
        }
        logMessage.append("\n");
        
        logMessage.append(message);
        
        if (ex != null) {
            logMessage.append("\n").append(StringHelper.stackTraceToString(ex));
        }
        
        return logMessage.toString();
    }
    
    //purely for testing purposes -- don't need to make it protected, but lets give testcases a hint
    Lock getLock(Object syncToken, boolean compareUsingEquals) {
        Lock lock = null;
        synchronized (this.activeLocks) {
            lock = this.activeLocks.get(new LockKey(syncToken, compareUsingEquals));
        }
        return lock;
    }
    
    //purely for testing purposes -- don't need to make it protected, but lets give testcases a hint
    void resetForTestingPurposes() {
        // Empties the lock table without notifying any waiting threads.
        synchronized (this.activeLocks) {
            this.activeLocks.clear();
        }
    }
    
    /**
     * One instance per class loading, created when the class loads; all callers share its lock
     * table and its metadata cache.
     */
    public static SyncManager getSyncManager() {
        return syncManager;
    }
    
}
