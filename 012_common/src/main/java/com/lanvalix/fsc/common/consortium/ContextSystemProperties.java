/*
 * Presents a two-level view of properties: each call looks up the calling thread's district
 * context and uses that context's own Properties when it is bound to the context manager and is
 * not the default, otherwise the global Properties given to the constructor. Lookups check the
 * local set first and then fall back to the global one, while writes, loads and stores act on the
 * active set only. Views that merge both levels are built as HashSet copies. Removing a key that
 * the global set also holds stores NULL_PROPERTY locally, so that getProperty hides the global
 * value.
 */
package com.lanvalix.fsc.common.consortium;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.InvalidPropertiesFormatException;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ContextSystemProperties extends Properties {
    /**
     * Per-thread flag that getProperties sets while it resolves the user and district contexts, so
     * a property read made during that lookup falls back to the global properties instead of
     * recursing.
     */
    private static final ThreadLocal reentrantLocal = new ThreadLocal();
    /**
     * Only the non-null presence of this marker in reentrantLocal matters; its content is never
     * read.
     */
    private static final Object ENTRANCY_TOKEN = new Serializable() {
        // token to check for reentrancy
    };
    /**
     * Special string that can be set as a value for a property in the context's local properties to nullify the
     * 'global' property of the same key.  For instance if there is a property 'foo=bar' in the global properties, and not in the local
     * properties, if you get the value of foo through this contextualized properties object, you will get 'bar'.  If you
     * set the value of foo to this constant in the local properties, getting the value of foo through this contextualized properties
     * will return null.
     */
    public static final String NULL_PROPERTY = ContextSystemProperties.class.getName() + ".NULL_PROPERTY";

    /**
     * Fallback for every lookup, and the target of every operation when the thread has no eligible
     * district context; assigned once in the constructor.
     */
    private Properties globalProperties;

    public ContextSystemProperties(Properties globalProperties) {
        this.globalProperties = globalProperties;
    }

    /**
     * @see java.util.Properties#setProperty(java.lang.String, java.lang.String)
     */
    public synchronized Object setProperty(String key, String value) {
        Object returnValue = null;
        Properties props = getProperties();
        returnValue = props.setProperty(key, value);
        
        // For a key new to the local set, the global value it now shadows is reported as the
        // previous value, e.g. global foo=bar and no local foo returns bar.
        if(returnValue == null && props != this.globalProperties) {
            returnValue = this.globalProperties.getProperty(key);
        }
        
        return returnValue;
    }

    /**
     * @see java.util.Hashtable#entrySet()
     */
    public Set entrySet() {
        Properties props = getProperties();
        Set set = props.entrySet();
        // Merge only when a separate, non-empty global set exists; otherwise the active set's own
        // live view is returned.
        if(props != this.globalProperties && !this.globalProperties.isEmpty()) {
            set = new HashSet(set);
            set.addAll(this.globalProperties.entrySet());
        }
        return set;
    }

    /**
     * @see java.util.Hashtable#contains(java.lang.Object)
     */
    public synchronized boolean contains(Object value) {
        Properties props = getProperties();
        boolean result = props.contains(value);
        // A value held by either level counts, local first.
        if(!result  && props != this.globalProperties) {
            result = this.globalProperties.contains(value);
        }
        return result;
    }

    /**
     * @see java.util.Hashtable#containsValue(java.lang.Object)
     */
    public synchronized boolean containsValue(Object value) {
        // Hashtable.contains already tests values, so both methods share the same
        // local-then-global search.
        return contains(value);
    }

    /**
     * @see java.util.Hashtable#containsKey(java.lang.Object)
     */
    public synchronized boolean containsKey(Object key) {
        Properties props = getProperties();
        boolean result = props.containsKey(key);
        if(!result  && props != this.globalProperties) {
            result = this.globalProperties.containsKey(key);
        }
        return result;
    }

    /**
     * @see java.util.Properties#keys()
     */
    public synchronized Enumeration keys() {
        Properties props = getProperties();
        if(props == this.globalProperties) {
            // With no district context the global keys are enumerated live; otherwise the merged
            // keySet is wrapped as a snapshot.
            return props.keys();
        } else {
            //Need to copy the data in case either is modified
            return Collections.enumeration(this.keySet());
        }
    }

    /**
     * @see java.util.Hashtable#keySet()
     */
    public synchronized Set keySet() {
        Properties props = getProperties();
        Set set = props.keySet();
        // A key present at both levels appears once in the merged copy.
        if(props != this.globalProperties && !this.globalProperties.isEmpty()) {
            set = new HashSet(set);
            set.addAll(this.globalProperties.keySet());
        }
        return set;
    }

    /**
     * @see java.util.Hashtable#values()
     */
    public synchronized Collection values() {
        Properties props = getProperties();
        Collection values = props.values();
        if(props != this.globalProperties && !this.globalProperties.isEmpty()) {
            // Copying into a HashSet collapses duplicates, so a value held at both levels, or
            // under two keys, appears once.
            values = new HashSet(values);
            values.addAll(this.globalProperties.values());
        }
        return values;
    }

    /**
     * @see java.util.Hashtable#putAll(java.util.Map)
     */
    public synchronized void putAll(Map map) {
        Properties props = getProperties();
        // Entries go to the active set only; the global set is untouched while a district context
        // is active.
        props.putAll(map);
    }

    /**
     * @see java.util.Hashtable#put(java.lang.Object, java.lang.Object)
     */
    public synchronized Object put(String key, String value) {
        Object returnValue = null;
        Properties props = getProperties();
        returnValue = props.put(key, value);
        // Same shadowing rule as setProperty: a new local key reports the global value as its
        // previous value.
        if(returnValue == null && props != this.globalProperties) {
            returnValue = this.globalProperties.get(key);
        }
        return returnValue;
    }

    /**
     * @see java.util.Hashtable#put(java.lang.Object, java.lang.Object)
     */
    public synchronized Object put(Object key, Object value) {
        Object returnValue = null;
        Properties props = getProperties();
        returnValue = props.put(key, value);
        if(returnValue == null && props != this.globalProperties) {
            returnValue = this.globalProperties.get(key);
        }
        return returnValue;
    }

    /**
     * @see java.util.Hashtable#remove(java.lang.Object)
     */
    public synchronized Object remove(Object key) {
        Properties props = getProperties();
        // The key is converted with toString, so a null key throws NullPointerException here.
        String keyStr = key.toString();
        Object value = null;
        
        // Example: global foo=bar and no local foo; remove("foo") stores NULL_PROPERTY locally and
        // returns null, and a later getProperty("foo") returns the caller's default instead of
        // bar.
        if(props != this.globalProperties && this.globalProperties.getProperty(keyStr) != null) {
            //If the global properties contain it, and we are contextual
            //set the user version to NULL_PROPERTY and return whatever was returned from it
            value = props.setProperty(keyStr, NULL_PROPERTY);
        } else {
            // With no global value to mask, the key is simply dropped from the active set.
            value = props.remove(key);
        }
        
        return value;
    }

    /**
     * @see java.util.Properties#load(java.io.InputStream)
     */
    public synchronized void load(InputStream inStream) throws IOException {
        Properties props = getProperties();
        // Loaded entries go into the active set, where they take precedence over global keys of
        // the same name.
        props.load(inStream);
    }

    /**
     * @see java.util.Properties#loadFromXML(java.io.InputStream)
     */
    public synchronized void loadFromXML(InputStream in) throws IOException,
            InvalidPropertiesFormatException {
        Properties props = getProperties();
        props.loadFromXML(in);
    }

    /**
     * @see java.util.Properties#store(java.io.OutputStream, java.lang.String)
     */
    public synchronized void store(OutputStream out, String comments) throws IOException {
        Properties props = getProperties();
        // Only the active set is written, so a district context's output leaves out the global
        // properties it inherits.
        props.store(out, comments);
    }

    /**
     * @see java.util.Properties#storeToXML(java.io.OutputStream, java.lang.String)
     */
    public synchronized void storeToXML(OutputStream os, String comment) throws IOException {
        Properties props = getProperties();
        props.storeToXML(os, comment);
    }

    /**
     * @see java.util.Properties#storeToXML(java.io.OutputStream, java.lang.String, java.lang.String)
     */
    public synchronized void storeToXML(OutputStream os, String comment, String encoding)
            throws IOException {
        Properties props = getProperties();
        props.storeToXML(os, comment, encoding);
    }

    /**
     * @see java.util.Hashtable#get(java.lang.Object)
     */
    public Object get(Object key) {
        Properties props = getProperties();
        Object result =  props.get(key);
        // A stored NULL_PROPERTY is returned as is here, because only getProperty checks for the
        // marker.
        if(result == null && props != this.globalProperties) {
            result = this.globalProperties.get(key);
        }
        return result;
    }

    /**
     * @see java.util.Properties#getProperty(java.lang.String, java.lang.String)
     */
    public String getProperty(String key, String defaultValue) {
        String value = null;
        Properties props = getProperties();
        if(props != null) {
            value = props.getProperty(key);
        }
        
        // A missing local value defers to the global set, which applies defaultValue itself; a
        // local value equal to NULL_PROPERTY, tested with == so it matches the constant instance
        // that remove stores, yields defaultValue.
        if(value == null && this.globalProperties != null) {
            value = this.globalProperties.getProperty(key, defaultValue);
        } else if (value == null || value == NULL_PROPERTY) {
            //If value is NULL_PROPERTY, that means it has overridden the global version
            //so return the defaultValue
            value = defaultValue;
        }
        
        return value;
    }

    /**
     * @see java.util.Hashtable#isEmpty()
     */
    public synchronized boolean isEmpty() {
        Properties props = getProperties();
        boolean result = props.isEmpty();
        // The result is true only when both levels are empty.
        if(result && props != this.globalProperties) {
            result = this.globalProperties.isEmpty();
        }
        return result;
    }

    /**
     * @see java.util.Properties#getProperty(java.lang.String)
     */
    public String getProperty(String key) {
        // Shares the local, global and NULL_PROPERTY handling of the two-argument form, with null
        // as the default.
        return getProperty(key, null);
    }

    /**
     * @see java.util.Properties#list(java.io.PrintStream)
     */
    public void list(PrintStream out) {
        // Global entries are always printed first, then the district's own entries when a district
        // context is active.
        out.println("Listing properties global to the java virtual machine");
        this.globalProperties.list(out);

        Properties props = getProperties();
        if(props != null && props != this.globalProperties) {
            // The context name in the heading comes from UserContext.
            out.println("Listing properties specific to district context " + UserContext.getMyContextName());
            props.list(out);
        }
    }

    /**
     * @see java.util.Properties#list(java.io.PrintWriter)
     */
    public void list(PrintWriter out) {
        out.println("Listing properties global to the java virtual machine");
        this.globalProperties.list(out);

        Properties props = getProperties();
        if(props != null && props != this.globalProperties) {
            out.println("Listing properties specific to district context " + UserContext.getMyContextName());
            props.list(out);
        }
    }

    /**
     * @see java.util.Properties#propertyNames()
     */
    public Enumeration<?> propertyNames() {
        // Same choice as keys: the live global enumeration, or a snapshot of the merged key set.
        Properties props = getProperties();
        if(props == this.globalProperties) {
            return props.propertyNames();
        } else {
            //Need to copy the data in case either is modified
            return Collections.enumeration(this.keySet());
        }
    }

    private Properties getProperties() {
        Properties props = null;
        //Make sure we are not reentrant.
        if(ContextSystemProperties.reentrantLocal.get() == null) {
            try {
                ContextSystemProperties.reentrantLocal.set(ENTRANCY_TOKEN);
                UserContext userContext = UserContext.getMyThreadUserContext();
                if(userContext != null) {
                    DistrictContext districtContext = userContext.getDistrictContext();
                    // A district context is used only when it is bound to the context manager and
                    // is not the default, so the default context always reads and writes the
                    // global set.
                    if(districtContext != null
                            && districtContext.isBoundToContextManager()
                            && !districtContext.isDefaultContext()) {
                        props = districtContext.getProperties();
                    }
                }
            } finally {
                // The flag is cleared in finally so that an exception from the context lookup does
                // not leave this thread stuck on the global properties.
                ContextSystemProperties.reentrantLocal.set(null);
            }
        }
        // The result is never null unless globalProperties itself is null.
        if (props == null) {
            props = this.globalProperties;
        }
        return props;
    }
    
    /**
     * Package-private access to the shared fallback set, bypassing the per-thread choice.
     */
    Properties getGlobalProperties() {
        return this.globalProperties;
    }
    
    @Override
    public String toString() {
        Properties props = this.getProperties();
        // Local properties exist only when the thread resolved to a district set distinct from the
        // global one.
        boolean hasLocalProperties = (props != this.globalProperties);
        // Sections are separated by CRLF, with the global section first.
        String result = "************* globalProperties *************\r\n" +
            this.globalProperties.toString();
        if(hasLocalProperties) {
            result += "\r\n************* localProperties *************\r\n" +
                props.toString();
        }
        return result;
    }
}
