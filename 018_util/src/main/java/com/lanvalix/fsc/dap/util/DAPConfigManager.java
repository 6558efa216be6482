package com.lanvalix.fsc.dap.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Static configuration properties used by DAP
 * <p>
 * This file should only contain truly static properties that never vary.<br>
 * (This should be used as a last resort. Try to use database table used for configuration as much as
 * possible)
 * </p>
 * 
 */
public class DAPConfigManager
{

	public static final String PROPERTY_FILE_PATH = "dap-config.properties";
	/**
	 * Created eagerly when the class loads. Its properties stay null until load() is called.
	 */
	private static DAPConfigManager instance = new DAPConfigManager();

	/**
	 * Snapshot of the process environment, taken when the single instance is built.
	 */
	Map<String, String> env = new HashMap<String, String>(System.getenv());

	private Properties dapProperties;

	public static synchronized DAPConfigManager getInstance()
	{
		return instance;
	}

	/**
	 * Reads the file from the given directory. A missing or unreadable file is rethrown as
	 * RuntimeException, and errors on close are ignored.
	 */
	static Properties readDAPPropertyFile(File dapRootPath)
	{
        // Create an empty property list
        Properties props = new Properties();

        // Read the property file into DAPPortal property set
        File propertyFile = new File(dapRootPath,PROPERTY_FILE_PATH);
        FileInputStream inputStream = null;
        try
        {
            inputStream = new FileInputStream(propertyFile);
            props.load(inputStream);
        }
        catch(Exception e)
        {
            throw new RuntimeException("error loading DAP properties from "+propertyFile,e);
        }
        finally
        {
            try
            {
                if (inputStream != null)
                    inputStream.close();
            }
            catch(Exception e)
            {
            }
        }
        
        return props;
    }

    static Properties readDAPPropertyFile()
    {
        // Create an empty property list
        Properties props = new Properties();

        // Read the property file into DAPPortal property set
        InputStream inputStream = null;
        try
        {
        	// getResourceAsStream returns null rather than throwing when the resource is absent,
        	// hence the explicit check.
        	inputStream = DAPConfigManager.class.getResourceAsStream("/" + DAPConfigManager.PROPERTY_FILE_PATH);
        	if (inputStream == null) 
        	{
        		throw new Exception("Resource '/" + DAPConfigManager.PROPERTY_FILE_PATH + "' is not found on the classpath");
        	}
            props.load(inputStream);
        }
        catch(Exception e)
        {
            throw new RuntimeException("error loading DAP properties from resource /" + DAPConfigManager.PROPERTY_FILE_PATH, e);
        }
        finally
        {
            try
            {
                if (inputStream != null)
                	inputStream.close();
            }
            catch(Exception e)
            {
            }
        }
        
        return props;
    }
    
    /**
     * Only keys already present in the file can be overridden. System properties with other names
     * are ignored.
     */
    static void applySystemPropertyOverrides(Properties properties)
    {
        Set<String> keys = properties.stringPropertyNames();
        
        // For each key
        for (String key :keys)
        {
            // Skip null values
            String sysValue = System.getProperty(key);
            if (sysValue == null)
                continue;
            
            // Alter the value with the system override if not null
            properties.setProperty(key, sysValue);
        }
    }
    
    static void copyToSystemProperties(Properties properties)
    {
        // Overwrites any system property with the same key.
        System.getProperties().putAll(properties);
    }
    
    DAPConfigManager()
    {
    }

    private void init() {}
    
    public synchronized void load()
	{
		init();     
		dapProperties = readDAPPropertyFile();
		// Overrides must be applied before the copy. Reversed, the copy would replace -D values in
		// the system properties with the file's values.
		applySystemPropertyOverrides(dapProperties);
		copyToSystemProperties(dapProperties);
	}

	public synchronized Properties getDAPProperties() 
	{
		return dapProperties;
	}
}
