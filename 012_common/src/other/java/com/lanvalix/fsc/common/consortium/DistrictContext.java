package com.lanvalix.fsc.common.consortium;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.concurrent.ConcurrentProperties;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

/**
 * The DistrictContext maintains objects and system properties that have been
 * initialized within the context of a particular district (this context may
 * be scoped to the entire consortium, when consortiumContext == true).
 */
public class DistrictContext implements Serializable
{
    public static final String CONFIG_PROPERTIES = "config.properties";
	private static final long serialVersionUID = 1L;

	final String dbName;
	final String contextName; // The context name is not necessarily the database name of the district and is saved individually.
	final boolean consortiumContext;
	final boolean stateRepository;
	
	final Long memberID;
	
	private String districtName;
	
	/** All contexts aware objects for this district context. */
	private transient Map<String, Object> contextAwareObjects         = new HashMap<String, Object>();

	private transient ConcurrentProperties properties = new ConcurrentProperties();
	
	/**
	 * Indicates if the district context is actually bound to a context manager.
	 */
	private transient boolean boundToContextManager;

    protected DistrictContext(String dbName) 
	{
	    // Names are stored lower-cased, so lookups by context or database name must use lower
	    // case. A null name stays null.
	    dbName = (dbName == null) ? null : dbName.toLowerCase();
		this.dbName = dbName;
		
		// A context built from a database name alone uses that name as its context name and has no
		// member ID.
		this.contextName = dbName;                // Context = dbName
        this.memberID = null;                     // no memberID;
		this.consortiumContext = false;
		this.boundToContextManager = true;
		this.stateRepository = false;
	}

    protected DistrictContext(Long memberID, String contextName, String dbName, boolean consortiumContext, boolean stateRepositoryContext) 
	{
        contextName = (contextName == null) ? null : contextName.toLowerCase();
        dbName      = (dbName      == null) ? null : dbName.toLowerCase();

		this.memberID = memberID;
		this.dbName   = dbName;
		this.contextName = contextName;
		this.consortiumContext = consortiumContext;
		this.boundToContextManager = true;
		this.stateRepository = stateRepositoryContext;
	}
	
	public void clearAll()
	{
		checkBinding();
		contextAwareObjects.clear();
		properties.clear();
	}
	
	public String getDbName() {
		checkBinding();
		return dbName;
	}
	
	/**
	 * This skips checkBinding, so it still works on a context that has been unbound.
	 */
	public String getDbName_NoBindingCheck() {
		return dbName;
	}
	
	
	public Object getObject(String name) {
		checkBinding();
		
		Object obj = null;
		// Access to the map is synchronized on the map itself, because the backing HashMap has no
		// locking of its own.
		synchronized (contextAwareObjects) {
			obj = contextAwareObjects.get(name);
		}
		return obj;
	}
	
	public void putObject(String name, Object obj) {
		checkBinding();
		
		synchronized (contextAwareObjects) {
			contextAwareObjects.put(name, obj);
		}
	}
	
	public void removeObject(String name) {
		checkBinding();
		
		synchronized (contextAwareObjects) {
			contextAwareObjects.remove(name);
		}
	}
	
	public void clearObjects() {
		checkBinding();
		
		synchronized (contextAwareObjects) {
			contextAwareObjects.clear();
		}
	}
	
	public String getProperty(String name) {
		checkBinding();
		
		return properties.getProperty(name);
	}
	
	private String getExpectedProperty(String name) {
		checkBinding();
		
		String value = getProperty(name);
		// A missing key fails here with its name. Otherwise parseInt would give a less specific
		// error, and parseBoolean would silently return false.
		if (value == null) {
			throw new NullPointerException("key " + name + " is not in the properties object");
		}
		return value;
	}
	
    private void mergeSettingsIntoPropertiesFile(Map props, File inputFile, File outputFile) throws IOException
    {
        // All lines are read before the writer opens. The input and output may be the same file,
        // and opening the writer truncates it.
        String[] lines = FileHelper.readAllLinesFromFile(inputFile, "windows-1252");
        
        FileWriter writer = null;
        try {
            writer = new FileWriter(outputFile, Charset.forName("windows-1252"), false);
            
            for (int linect=0; linect < lines.length; linect++) 
            {
                String line = StringHelper.trimLeft(lines[linect]);
                final String EOL = System.getProperty("line.separator");
                
                String[] keyvalue = getKeyValuePair(line);
                if (keyvalue != null)
                {
                    final int KEY = 0;
                    final int VALUE = 1;
                    //pluck the contents of the entry from the props and remove the key from it
                    String value = (String)props.get(keyvalue[KEY]);
                    if (value == null) {
                        value = keyvalue[VALUE];
                    }
                    writeKey(writer, keyvalue[KEY], value, null);
    
                    // The split value is never null, so every key found in the file is removed
                    // here. The loop at the end then appends only keys not already present.
                    if (value != null) {
                        props.remove(keyvalue[KEY]);
                    }
                }
                else {
                    //lines without a key/value pair (comments, blank lines, no "=") are copied as is
                    writer.write(line + EOL);
                }
            }
            
            //iterate through the remaining properties and write them to the end of the file
            Set set = props.keySet();
            // After the loop above, props holds only keys absent from the file. They are appended
            // in the map's iteration order.
            Iterator iter = set.iterator();
            while (iter.hasNext()) {
                String name = (String)iter.next();
                String value = (String)props.get(name);
                writeKey(writer, name, value, null);
            }
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    private void writeKey(FileWriter writer, String key, String value, List keysToSetValueToEmpty) throws IOException
    {
        final String EOL = System.getProperty("line.separator");
        // A null value is written as "key=" rather than being skipped. keysToSetValueToEmpty is
        // always null in the calls shown.
        if (value == null || (keysToSetValueToEmpty != null && keysToSetValueToEmpty.contains(key))) {
            value = "";
        }
        String lineOut = key + "=" + value + EOL;
        writer.write(lineOut);
    }
    
    private String[] getKeyValuePair(String text) {
        String[] pair = null;
        
        if (text != null) {
            text = StringHelper.trimLeft(text);
            
            // Blank lines and lines starting with '#' yield null, as does a line with no '=' or
            // with '=' as its first character.
            if (text.length() != 0 && text.charAt(0) != '#') {
            
                int pos = text.indexOf('=');
                if (pos > 0) {
                    if (pos == text.length()-1) {
                        String key = text.substring(0, pos);
                        pair = new String[] {
                            key,
                            ""
                        };
                    }
                    else {
                        // Only the first '=' splits the line, so "a=b=c" gives key "a" and value
                        // "b=c". Spaces around '=' stay in the key and value.
                        pair = text.split("=", 2);
                    }
                }
            }
        }
        return pair;
    }
	
	public String getProperty(String name, String defaultValue) {
		checkBinding();
		
		return properties.getProperty(name, defaultValue);
	}
	
	public void setProperty(String name, String value) {
		checkBinding();
		
		properties.setProperty(name, value);
	}
	
    public String setConfigProperty(String name, String value) {
    	//hard-coded path of config.properties
    	String path = "..\\..\\fsc\\bin";
    	
        return setConfigProperty(name, value, path);
    }
    
    protected String setConfigProperty_TestOnly(String name, String value, String dir) {
    	return setConfigProperty(name, value, dir);
    }

    private String setConfigProperty(String name, String value, String dir) {
    	String status = "";
    	
    	checkBinding();
    	
    	// The in-memory value is set before the file is touched. It stays set even if the file
    	// update fails.
    	properties.setProperty(name, value);
    	
    	String path = dir + "\\" + CONFIG_PROPERTIES;
    	
    	//If this file is NOT the default DistrictContext's config file, then append the contextName onto it
		String fileName = null;
    	try {
			// Non-default contexts write to config.properties.<contextName>, which is created
			// empty if it does not exist yet.
			if(!ContextManager.getContextManager().getDefaultDistrictContext().contextName.equals(this.contextName)) {
				path = path + "." + this.contextName;
	    		File tempFile = new File(path);
	    		if(!tempFile.exists()) {
	    			tempFile.createNewFile();
	    		}
	    	}
	    	
	    	File configPropertiesFile = new File(path);
	    	fileName = configPropertiesFile.getAbsoluteFile().getCanonicalPath();
			
			Map props = loadProperties(configPropertiesFile);
			props.put(name, value);
			
			mergeSettingsIntoPropertiesFile(props, configPropertiesFile, configPropertiesFile);
			status = "Property successfully added! "+ name + "=" + value;
    	}
        catch (FileNotFoundException ex) {
			status = "File not Found! file="+fileName;
		}
        catch (IOException ex) {
			status = "IO Exception caught!";
		}
        
        // Failures are reported through the returned status text, not thrown.
        return status;
    }
    
    public static Map loadProperties(File propertiesFile) throws FileNotFoundException, IOException {
        Properties props = new Properties();
        
        ByteArrayInputStream bais = null;
        try {
            //always load .properties files with windows-1252 encoding and do \ replacement
            String s = FileHelper.getStringContentsFromFile(propertiesFile, "windows-1252");
            // Every backslash is doubled before Properties.load, which would otherwise treat it as
            // an escape. For example, dir=C:\tmp would load "\t" as a tab; doubled, it loads as
            // C:\tmp.
            s = StringHelper.replaceAll(s, "\\", "\\\\");  //escape single \ characters
            
            props.load(new StringReader(s));
        }
        finally {
            FileHelper.closeNoThrow(bais);
        }
        
        return props;
    }


	
	public void removeProperty(String name) {
		checkBinding();
		
		properties.remove(name);
	}
	
	public Properties getProperties()
	{
		checkBinding();
		
		// This returns the context's own instance, so changes made through it change this
		// context's settings.
		return properties;
	}
	
	public int getPropertyInt(String name) {
		return Integer.parseInt(getExpectedProperty(name));
	}
	
	public int getPropertyInt(String name, int defaultValue) {
		String value = getProperty(name);
		int result;
		if (value == null) {
			result = defaultValue;
		}
		else {
			// The default applies only to a missing key. A present but malformed value still
			// throws NumberFormatException.
			result = Integer.parseInt(value);
		}
		return result;
	}
	
	public void setProperty(String name, int value) {
		setProperty(name, String.valueOf(value));
	}
	
	public String getPropertyString(String name) {
		// The set function really sets String, therefore this is a simple wrapper
		// provided for symmetry.
		return (String)getProperty(name);
	}
	
	public String getPropertyString(String name, String defaultValue) {
		// The set function really sets String, therefore this is a simple wrapper
		// provided for symmetry.
		String result = getProperty(name);
		if (result == null) {
			result = defaultValue;
		}
		return result;
	}
	
	public void setPropertyString(String name, String value) {
		// The set function really sets String, therefore this is a simple wrapper
		// provided for symmetry.
		setProperty(name, value);
	}
	
	public long getPropertyLong(String name) {
		return Long.parseLong(getExpectedProperty(name));
	}
	
	public long getPropertyLong(String name, long defaultValue) {
		String value = getProperty(name);
		long result;
		if (value == null) {
			result = defaultValue;
		}
		else {
			result = Long.parseLong(value);
		}
		return result;
	}
	
	public void setProperty(String name, long value) {
		checkBinding();
		
		setProperty(name, String.valueOf(value));
	}
	
	// -- Data types not supported by java.util.Properties --
	public float getPropertyFloat(String name) {
		return Float.parseFloat(getExpectedProperty(name));
	}
	
	public float getPropertyFloat(String name, float defaultValue) {
		String value = getProperty(name);
		float result;
		if (value == null) {
			result = defaultValue;
		}
		else {
			result = Float.parseFloat(value);
		}
		return result;
	}
	
	public void setProperty(String name, float value) {
		setProperty(name, String.valueOf(value));
	}
	
	public boolean getPropertyBoolean(String name) {
		return Boolean.parseBoolean(getExpectedProperty(name));
	}
	
	public boolean getPropertyBoolean(String name, boolean defaultValue) {
		String value = getProperty(name);
		boolean result;
		if (value == null) {
			result = defaultValue;
		}
		else {
			// Any value other than "true", ignoring case, yields false.
			result = Boolean.parseBoolean(value);
		}
		return result;
	}
	
	public void setProperty(String name, boolean value) {
		setProperty(name, String.valueOf(value));
	}
	
	
	public double getPropertyDouble(String name) {
		return Double.parseDouble(getExpectedProperty(name));
	}
	
	public double getPropertyDouble(String name, double defaultValue) {
		String value = getProperty(name);
		double result;
		if (value == null) {
			result = defaultValue;
		}
		else {
			result = Double.parseDouble(value);
		}
		return result;
	}
	
	public void setProperty(String name, double value) {
		setProperty(name, String.valueOf(value));
	}
	
	
	public short getPropertyShort(String name) {
		return Short.parseShort(getExpectedProperty(name));
	}
	
	public short getPropertyShort(String name, short defaultValue) {
		String value = getProperty(name);
		short result;
		if (value == null) {
			result = defaultValue;
		}
		else {
			result = Short.parseShort(value);
		}
		return result;
	}
	
	public void setProperty(String name, short value) {
		setProperty(name, String.valueOf(value));
	}
	
	
	public char getPropertyChar(String name) {
		// Uses simplistic char retrieval (getting the first char of the string)
		return getExpectedProperty(name).charAt(0);
	}
	
	public char getPropertyChar(String name, char defaultValue) {
		// Uses simplistic char retrieval (getting the first char of the string)
		String value = getProperty(name);
		char result;
		// Unlike the other typed getters, an empty value also falls back to the default.
		if ((value == null) || (value.length() == 0) ) {
			result = defaultValue;
		}
		else {
			result = value.charAt(0);
		}
		return result;
	}
	
	public void setProperty(String name, char value) {
		setProperty(name, String.valueOf(value));
	}
	
	public byte getPropertyByte(String name) {
		return Byte.parseByte( getExpectedProperty(name) );
	}
	
	public byte getPropertyByte(String name, byte defaultValue) {
		String value = getProperty(name);
		byte result;
		if (value == null) {
			result = defaultValue;
		}
		else {
			result = Byte.parseByte( value );
		}
		return result;
	}
	
	public void setProperty(String name, byte value) {
		setProperty(name, String.valueOf(value));
	}
	
	/**
	 * The String returned from this function is for debugging purposes only and should not be dependened upon by external code.
	 */
	public String toString()
	{
		return this.getClass().getName() + " - Context=" + this.contextName;
	}

	/**
	 * The contextManager handles serialization. So, readResolve is responsible for handling whether or not the user
	 * (or a different server in the case of a server farm) has a serialized/live copy of the context on that server
	 * instance of their process. Therefore, it may return an existing copy, or it copies the serialized copy to the contextManager.
	 */
	private Object readResolve() throws ObjectStreamException 
	{
		// Transient fields come back as false or null after deserialization, so the binding flag
		// is set before anything else. The context is treated as bound unless the lookup below
		// fails.
		this.boundToContextManager = true;
		DistrictContext result = null;

		ContextManager manager = ContextManager.getContextManager();
		if (manager instanceof RMIContextManager) {
			// If the RMI context manager is used, then it is required it hold serialized copies
			// of the data contexts in a map. (The whole point of the map is to maintain consolidated
			// copies of all data contexts)

			Map<String, DistrictContext> contextMap = ((RMIContextManager)manager).getMapContext();

			synchronized (contextMap) {
				// The first copy deserialized under a context name becomes the shared instance.
				// Later copies resolve to it, so identity checks such as isDefaultContext keep
				// working.
				result = contextMap.get(this.getContextName());
				if (result == null) {
					// A new instance's transient maps arrive null and must be rebuilt before it is
					// published in the map.
					this.contextAwareObjects = new HashMap<String, Object>();
					this.properties = new ConcurrentProperties();
					result = this;
					contextMap.put(this.getContextName(), result);
				}
			}
		}
		else {
		    result = manager.getDistrictContextForReadResolve(this.getContextName(), this);
			if (result == null) {
				// Bad context detected, continue with caution
				result = this;
				// An unresolved copy is kept but marked unbound, so every checked accessor on it
				// throws ContextNotFoundException.
				result.setBoundToContextManager(false);
			}
			
			// The transient properties field is null after deserialization. It is recreated here
			// because almost every accessor reads it.
			if (result.properties == null) {
				result.properties = new ConcurrentProperties();
			}
		}
		
		return result;
	}
	
		
	private void checkBinding() {
		if (this.boundToContextManager == false) {
			// Every public accessor except the NoBindingCheck variants and the binding getters
			// calls this check first.
			throw new ContextNotFoundException("Context: " + this.contextName + " Database: " + this.dbName + " is no longer bound to the context mangager.");
		}
	}
	
	/**
	 * Short cut to get the object stored in the DistrictContext, for the user context obtain by UserContext.getMyThreadUserContext().
	 * This is a short hand for code like (used when application boundaries must be crossed.):
	 * <pre>
	 * 		UserContext userContext =  UserContext.getMyThreadUserContext();
	 * 		DistrictContext districtContext =  userContext.getDistrictContext();
	 * 		return districtContext.getObject(key);
	 * </pre>
	 * @return The stored object, or null if no object is stored under the key.
	 * @see UserContext#getMyThreadUserContext()
	 * @see UserContext#getDistrictContext()
	 * @see DistrictContext#getObject(String)
	 */
	public static Object getMyObject(String key) 
	{
		UserContext userContext =  UserContext.getMyThreadUserContext();
		DistrictContext districtContext =  userContext.getDistrictContext();
		return districtContext.getObject(key);
	}
	
	/**
	 * Short cut to store an object in the DistrictContext, for the user context obtain by UserContext.getMyThreadUserContext().
	 * This is a short hand for code like (used when application boundaries must be crossed.):
	 * <pre>
	 * 		UserContext userContext =  UserContext.getMyThreadUserContext();
	 * 		DistrictContext districtContext =  userContext.getDistrictContext();
	 * 		districtContext.putObject(key, value);
	 * </pre>
	 * @see UserContext#getMyThreadUserContext()
	 * @see UserContext#getDistrictContext()
	 * @see DistrictContext#putObject(String, Object)
	 */
	public static void putMyObject(String key, Object value) 
	{
		UserContext userContext =  UserContext.getMyThreadUserContext();
		DistrictContext districtContext =  userContext.getDistrictContext();
		districtContext.putObject(key, value);
	}

	public boolean isConsortiumContext() {
		checkBinding();
		
		return consortiumContext;
	}

	public String getContextName()
	{
		checkBinding();
		return this.contextName;
	}

	String getContextName_NoBindingCheck()
	{
		return this.contextName;
	}

	public boolean isDefaultContext()
	{
		checkBinding();
		// This is an identity comparison. It relies on readResolve handing back the manager's
		// instance, not a fresh copy.
		return (this == ContextManager.getContextManager().getDefaultDistrictContext());
	}
	
	public boolean isBoundToContextManager() {
		return boundToContextManager;
	}

	public void setBoundToContextManager(boolean boundToManager) {
		this.boundToContextManager = boundToManager;
	}

	public boolean isStateRepository() {
		return this.stateRepository;
	}

	public Long getMemberID() {
		return memberID;
	}



	public void setDistrictName(String districtName) {
		this.districtName = districtName;
		
	}
	
	public String getDistrictName() {
		return this.districtName;
		
	}
	
	/**
	 * This reports the JVM-wide default zone, not the user.timezone property.
	 */
	public String getTimeZone() {
		String result = null;
		if (TimeZone.getDefault() != null) {
			result = TimeZone.getDefault().getID();
		}
		
		return result;
	}
	
	public void setTimeZone(String timezone) {
	    setProperty("user.timezone", timezone);
	    
	    // This changes the default time zone for the whole JVM, not only for this context.
	    TimeZone.setDefault(TimeZone.getTimeZone(timezone));
	}

}
