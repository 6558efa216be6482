/*
 * Holds the per-district state a context manager hands out. Its identity (database name, context
 * name, member ID, and consortium and state repository flags) is fixed at construction, with names
 * lower-cased. Arbitrary objects live in a transient map and settings in transient
 * ConcurrentProperties. Most accessors call checkBinding first, so once
 * setBoundToContextManager(false) unbinds the context those calls throw ContextNotFoundException.
 * Typed getters parse the stored strings, and setConfigProperty also merges a setting into a
 * config.properties file on disk. On deserialization, readResolve swaps the copy for the instance
 * the current ContextManager holds, or adopts the copy.
 */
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

/** Holds the objects and properties that belong to one district context.
 */
public class DistrictContext
implements Serializable
{
    /**
     * Properties file that contains configuration settings
     */
    public static final String CONFIG_PROPERTIES = "config.properties";
    private static final long serialVersionUID = 1L;
    /** The name of this district in the consortium database. */
    final String dbName;

    /** The name of the context of this district in the consortium.  Generally this is a
     *  different name than the database name of the district.
     */
    final String contextName;

    /** The member id of the district. */
    final Long memberID;

    /** Whether this context belongs to a Consortium Member Server or to the District Client. */
    final boolean consortiumContext;

    /**
     * Set only through setDistrictName; neither constructor fills it, and its accessors skip the
     * binding check.
     */
    private String districtName;

    /** This map stores objects needed only for this context. */
    private transient Map<String,Object> contextAwareObjects = new HashMap<String,Object>();

    /** This object stores properties relevant in this database.
     */
    private transient ConcurrentProperties properties = new ConcurrentProperties();

    /**
     * Transient, so a deserialized copy starts out false until readResolve sets it to true.
     */
    private transient boolean boundToContextManager;

    /** Whether this context belongs to a State Repository Server or a Regular Server */
    final boolean stateRepository;

    /** Creates a context whose context name equals the database name. */
    protected DistrictContext( String dbName_ )
    {
        // A null name stays null; any other name is lower-cased, so "ABC" is stored as "abc".
        if( dbName_ != null ) {
            dbName_ = dbName_.toLowerCase();
        }
        dbName = dbName_;
        contextName = dbName_;
        memberID = null;
        consortiumContext = false;
        // A new context counts as bound until the manager unbinds it.
        boundToContextManager = true;
        stateRepository = false;
    }

    protected DistrictContext( Long memberID_,
                            String contextName_,
                            String dbName_,
                            boolean consortiumContext_,
                            boolean stateRepositoryContext )
    {
        // Both names are lower-cased here, and lookups by name in the tests depend on that.
        if( contextName_ != null ) {
            contextName_ = contextName_.toLowerCase();
        }

        if( dbName_ != null ) {
            dbName_ = dbName_.toLowerCase();
        }

        memberID = memberID_;
        dbName = dbName_;
        contextName = contextName_;
        consortiumContext = consortiumContext_;
        boundToContextManager = true;
        stateRepository = stateRepositoryContext;
    }

    /**
     * Empties both the object map and the settings, but not the identity fields or the binding
     * flag.
     */
    public void clearAll()
    {
        checkBinding();
        contextAwareObjects.clear();
        properties.clear();
    }

    public String getDbName()
    {
        checkBinding();

        return dbName;
    }

    /**
     * Still answers after the context is unbound, where getDbName would throw.
     */
    public String getDbName_NoBindingCheck()
    {
        return dbName;
    }

    // Access arbitrary objects.
    public Object getObject( String name )
    {
        checkBinding();

        Object obj = null;

        synchronized( contextAwareObjects )
        {
            obj = contextAwareObjects.get( name );
        }

        return obj;
    }

    /** Put an object into this context.
     */
    public void putObject( String name, Object obj )
    {
        checkBinding();

        synchronized( contextAwareObjects )
        {
            contextAwareObjects.put( name, obj );
        }
    }

    public void removeObject( String name )
    {
        checkBinding();

        synchronized( contextAwareObjects )
        {
            contextAwareObjects.remove( name );
        }
    }

    /** Clear all the objects out of the context.
     */
    public void clearObjects()
    {
        checkBinding();

        synchronized( contextAwareObjects )
        {
            contextAwareObjects.clear();
        }
    }

    // Access arbitrary properties.
    public String getProperty( String name )
    {
        checkBinding();

        return properties.getProperty( name );
    }

    /**
     * Backs the typed getters that take no default: a missing key becomes a NullPointerException
     * naming the key instead of a parse failure on null.
     */
    private String getExpectedProperty( String name )
    {
        checkBinding();

        String value = getProperty( name );

        if ( value == null )
        {
            throw new NullPointerException( "key " + name + " is not in the properties object" );
        }

        return value;
    }

    /**
     * Reads every line first and then truncates and rewrites the output file, so input and output
     * may be the same file. Each key=value line is written with the value from props if present,
     * otherwise the file's own value, and that key is dropped from props. Other lines are copied
     * with leading blanks removed, and leftover keys are appended at the end. Example: file lines
     * a=1, #c, b=2 with props {a=9, c=3} give a=9, #c, b=2, c=3.
     */
    private void mergeSettingsIntoPropertiesFile(Map props, File inputFile, File outputFile )
    throws IOException
    {
        String[] lines = FileHelper.readAllLinesFromFile(inputFile, "windows-1252");

        FileWriter writer = null;

        try {
            // false means truncate, not append; the file's old contents are already held in lines.
            writer = new FileWriter(outputFile, Charset.forName("windows-1252"), false);

            // Add in the current set of key-values in file
            for (int linect = 0; linect < lines.length; linect++) {
                String line = StringHelper.trimLeft(lines[linect]);
                String EOL = System.getProperty("line.separator");

                // getKeyValuePair returns null for blank, comment and malformed lines, which go to
                // the else branch unchanged.
                String[] keyvalue = this.getKeyValuePair(line);
                if (keyvalue != null) {
                    final int KEY = 0;
                    final int VALUE = 1;
                    String value = (String)props.get(keyvalue[KEY]);
                    if (value == null) {
                        value = keyvalue[VALUE];
                    }

                    writeKey(writer, keyvalue[KEY], value, null);

                    // remove the key so we don't modify it again below
                    if (value != null) {
                        // Dropping the key keeps the loop below from appending it a second time.
                        props.remove(keyvalue[KEY]);
                    }
                }
                else {
                    writer.write(line + EOL);
                }
            }

            // Now add in any new key-values
            Set set = props.keySet();
            Iterator iter = set.iterator();
            while (iter.hasNext()) {
                String name = (String)iter.next();
                String value = (String)props.get(name);
                writeKey(writer, name, value, null);
            }
        }
        finally {
            if (writer != null) {
                writer.close();
            }
        }

    }
    
    private void writeKey(FileWriter writer, String key, String value, List keysToSetValueToEmpty ) 
    throws IOException
    {
        final String EOL = System.getProperty("line.separator");
        
        // A null value, or a key listed in keysToSetValueToEmpty, is written with an empty value,
        // e.g. key "port" with null value gives "port=". The value is written without escaping.
        if (value == null || ((keysToSetValueToEmpty != null) && keysToSetValueToEmpty.contains(key))) {
            value = "";
        }
        final String lineOut = key + "=" + value + EOL;
        writer.write( lineOut );
    }
    
    /**
     * Splits at the first '=' only: "a=b=c" gives {"a", "b=c"}, "key=" gives {"key", ""}, and "a =
     * b" keeps the blanks, giving {"a ", " b"}. It returns null for null, empty or '#' lines, for
     * lines with no '=', and for lines starting with '='.
     */
    private String[] getKeyValuePair(String text) {
        String[] pair = null;
        
        if (text != null) {
            text = StringHelper.trimLeft(text);
            if ((text.length() != 0) && (text.charAt( 0 ) != '#')) {
                final int pos = text.indexOf( '=' );
                if (pos > 0) {                
                    if (pos == text.length() - 1) {
                        // No value assigned to key
                        String key = text.substring(0, pos);
                        pair = new String[ 2 ];
                        pair[ 0 ] = key;
                        pair[ 1 ] = "";
                    }
                    else {
                        pair = text.split("=", 2);
                    }
                }
            }
        }
        
        return pair;            
    }

    public String getProperty( String name, String defaultValue )
    {
        checkBinding();

        return properties.getProperty( name, defaultValue );
    }

    public void setProperty( String name, String value )
    {
        checkBinding();

        properties.setProperty( name, value );
    }

    public String setConfigProperty( String name, String value )
    {
        // A relative, backslash-separated path, resolved against the process working directory.
        String path = "..\\..\\fsc\\bin";
        
        return setConfigProperty(name, value, path);
    }
    
    // For test use only
    protected String setConfigProperty_TestOnly( String name, String value, String dir)
    {
        return setConfigProperty(name, value, dir);
    }
    
    /**
     * Updates the in-memory property first, so the new value takes effect even if writing the file
     * fails. Failures are reported through the returned status text instead of an exception.
     */
    private String setConfigProperty( String name, String value, String dir)
    {
        String status = "";

        checkBinding();

        properties.setProperty( name, value );

        String path = dir + "\\" + CONFIG_PROPERTIES;

        String fileName = null;
        try
        {
            // The default context writes to config.properties. Any other context writes to a file
            // named with its context name, e.g. "north" gives config.properties.north, created
            // empty if missing. This needs a ContextManager to be installed.
            if (!ContextManager.getContextManager().getDefaultDistrictContext().contextName.equals(this.contextName)) {
                // Not the default context, so append the context name to the
                // .properties file name and create the file if it doesn't exist.
                path = path + "." + this.contextName;

                File tempFile = new File(path);
                if (!tempFile.exists()) {
                    tempFile.createNewFile();
                }
            }

            File configPropertiesFile = new File(path);

            // Resolved before loading, so the not-found message can name the file.
            fileName =  configPropertiesFile.getAbsoluteFile().getCanonicalPath();
            // Loads the whole current file, so the merge below rewrites every existing setting
            // together with the new one.
            Map props = loadProperties(configPropertiesFile);
            props.put(name, value);

            mergeSettingsIntoPropertiesFile(props,configPropertiesFile, configPropertiesFile);

            status = "Property successfully added! " + name + "=" + value;
        }
        catch (FileNotFoundException ex)
        {
            status = "File not Found! file=" +fileName;
        }
        catch (IOException ex)
        {
            status = "IO Exception caught!";
        }

        return status;
    }
    
    /**
     * Backslashes are doubled before Properties.load, which turns "\\" back into "\", so the line
     * path=C:\data loads as C:\data instead of losing the backslash to escape handling.
     */
    public static Map loadProperties( File propertiesFile )
    throws FileNotFoundException, IOException
    {
        Properties props = new Properties();

        // The file is read as windows-1252 text and its backslashes are doubled so that
        // Properties.load keeps them literally instead of treating them as escapes.
        ByteArrayInputStream bais = null;
        try {
            String s = FileHelper.getStringContentsFromFile(propertiesFile, "windows-1252");
            s = StringHelper.replaceAll(s, "\\", "\\\\");
            props.load(new StringReader(s));
        }
        finally {
            FileHelper.closeNoThrow(bais);    
        }

        return props;
    }
    
    public void removeProperty( String name )
    {
        checkBinding();

        properties.remove( name );
    }

    /**
     * Returns the live properties object itself, so changes made through it change this context's
     * settings.
     */
    public Properties getProperties()
    {
        checkBinding();

        return properties;
    }

    /**
     * A missing key throws NullPointerException from getExpectedProperty, and a malformed value
     * throws NumberFormatException.
     */
    public int getPropertyInt( String name )
    {
        return Integer.parseInt(getExpectedProperty( name ));
    }

    /**
     * The default applies only when the key is missing; a present but malformed value such as
     * "abc" still throws NumberFormatException.
     */
    public int getPropertyInt( String name, int defaultValue )
    {
        String value = getProperty( name );

        final int result;
        if ( value == null )
        {
            result = defaultValue;
        }
        else
        {
            result = Integer.parseInt( value );
        }

        return result;
    }

    public void setProperty( String name, int value )
    {
        setProperty( name, String.valueOf( value ) );
    }

    public String getPropertyString( String name )
    {
        return getProperty( name );
    }

    public String getPropertyString( String name, String defaultValue )
    {
        String result = getProperty( name );

        if ( result == null )
        {
            result = defaultValue;
        }

        return result;
    }

    public void setPropertyString( String name, String value )
    {
        setProperty( name, value );
    }

    public long getPropertyLong( String name )
    {
        return Long.parseLong(getExpectedProperty( name ));
    }

    public long getPropertyLong( String name, long defaultValue )
    {
        String value = getProperty( name );

        final long result;
        if ( value == null )
        {
            result = defaultValue;
        }
        else
        {
            result = Long.parseLong( value );
        }

        return result;
    }

    public void setProperty( String name, long value )
    {
        checkBinding();

        setProperty( name, String.valueOf( value ) );
    }

    public float getPropertyFloat( String name )
    {
        return Float.parseFloat(getExpectedProperty( name ));
    }

    public float getPropertyFloat( String name, float defaultValue )
    {
        String value = getProperty( name );

        final float result;
        if ( value == null )
        {
            result = defaultValue;
        }
        else
        {
            result = Float.parseFloat( value );
        }

        return result;
    }

    public void setProperty( String name, float value )
    {
        setProperty( name, String.valueOf( value ) );
    }

    /**
     * Boolean.parseBoolean is true only for "true", in any case, and false for any other text, so
     * a missing key is the only failure here.
     */
    public boolean getPropertyBoolean( String name )
    {
        return Boolean.parseBoolean(getExpectedProperty( name ));
    }

    public boolean getPropertyBoolean( String name, boolean defaultValue )
    {
        String value = getProperty( name );

        final boolean result;
        if ( value == null )
        {
            result = defaultValue;
        }
        else
        {
            result = Boolean.parseBoolean( value );
        }

        return result;
    }

    public void setProperty( String name, boolean value )
    {
        setProperty( name, String.valueOf( value ) );
    }

    public double getPropertyDouble( String name )
    {
        return Double.parseDouble(getExpectedProperty( name ));
    }

    public double getPropertyDouble( String name, double defaultValue )
    {
        String value = getProperty( name );

        final double result;
        if ( value == null )
        {
            result = defaultValue;
        }
        else
        {
            result = Double.parseDouble( value );
        }

        return result;
    }

    public void setProperty( String name, double value )
    {
        setProperty( name, String.valueOf( value ) );
    }

    public short getPropertyShort( String name )
    {
        return Short.parseShort(getExpectedProperty( name ));
    }

    public short getPropertyShort( String name, short defaultValue )
    {
        String value = getProperty( name );

        final short result;
        if ( value == null )
        {
            result = defaultValue;
        }
        else
        {
            result = Short.parseShort( value );
        }

        return result;
    }

    public void setProperty( String name, short value )
    {
        setProperty( name, String.valueOf( value ) );
    }

    /**
     * An empty stored value makes charAt(0) throw StringIndexOutOfBoundsException; the overload
     * with a default returns the default for empty values too.
     */
    public char getPropertyChar( String name )
    {
        return (getExpectedProperty( name )).charAt( 0 );
    }

    public char getPropertyChar( String name, char defaultValue )
    {
        String value = getProperty( name );

        final char result;
        if ( value == null || value.length() == 0 )
        {
            result = defaultValue;
        }
        else
        {
            result = value.charAt( 0 );
        }

        return result;
    }

    public void setProperty( String name, char value )
    {
        setProperty( name, String.valueOf( value ) );
    }

    public byte getPropertyByte( String name )
    {
        return Byte.parseByte(getExpectedProperty( name ));
    }

    public byte getPropertyByte( String name, byte defaultValue )
    {
        String value = getProperty( name );

        final byte result;
        if ( value == null )
        {
            result = defaultValue;
        }
        else
        {
            result = Byte.parseByte( value );
        }

        return result;
    }

    public void setProperty( String name, byte value )
    {
        setProperty( name, String.valueOf( value ) );
    }

    @Override
    public String toString()
    {
        // Reads the field directly, so it works on an unbound context without throwing.
        return getClass().getName() + " - Context=" + contextName;
    }

    /** This method replaces the context that was deserialized with one that exists
     *  in the context manager.  This keeps the transparent nature of the context
     *  manager.
     */
    private Object readResolve()
    throws ObjectStreamException
    {
        // Must come first: getContextName below calls checkBinding, and the transient flag is
        // false after deserialization.
        boundToContextManager = true;
        DistrictContext result = null;
        final ContextManager manager = ContextManager.getContextManager();
        if( manager instanceof RMIContextManager )
        {
            final Map<String,DistrictContext> contextMap = ((RMIContextManager)manager).getMapContext();

            // Holds the map lock across lookup and insert, so two copies of the same context
            // deserialized at once resolve to one instance.
            synchronized( contextMap )
            {
                result = contextMap.get( this.getContextName() );

                // If the context is not in the context manager already then
                // we need to put this object in.
                if( result == null )
                {
                    // The transient fields are not restored by deserialization, so recreate them.
                    contextAwareObjects = new HashMap<String,Object>();
                    properties = new ConcurrentProperties();
                    result = this;
                    contextMap.put( this.getContextName(), result );
                }
            }
        }
        else
        {
            // Other managers decide for themselves what to return; with null, the copy is kept but
            // unbound, so its checked accessors throw.
            result = manager.getDistrictContextForReadResolve( this.getContextName() , this );
            if( result == null )
            {
                result = this;
                result.setBoundToContextManager( false );
            }
            
            // Covers a copy that comes back with no properties object, such as the deserialized
            // copy itself.
            if (result.properties == null) {
                result.properties = new ConcurrentProperties();
            }
        }
        return result;
    }

    private void checkBinding()
    {
        if( !boundToContextManager )
        {
            // Thrown by every checked accessor once the manager has unbound this context.
            throw new ContextNotFoundException( "Context: " + contextName + " Database: " + dbName + " is no longer bound to the context mangager." );
        }
    }

    public static Object getMyObject( String key )
    {
        // Resolves the context through the calling thread's UserContext, so the object map used
        // depends on which thread calls.
        UserContext userContext = UserContext.getMyThreadUserContext();
        DistrictContext districtContext = userContext.getDistrictContext();
        return districtContext.getObject( key );
    }

    public static void putMyObject( String key, Object value )
    {
        UserContext userContext = UserContext.getMyThreadUserContext();
        DistrictContext districtContext = userContext.getDistrictContext();
        districtContext.putObject( key, value );
    }

    public boolean isConsortiumContext()
    {
        checkBinding();

        return consortiumContext;
    }

    public String getContextName()
    {
        checkBinding();

        return contextName;
    }

    String getContextName_NoBindingCheck()
    {
        return contextName;
    }

    /** Returns true if this is the default context. */
    public boolean isDefaultContext()
    {
        checkBinding();
        
        // Compares by identity with the default context of the manager currently installed, not by
        // name.
        return this == ContextManager.getContextManager().getDefaultDistrictContext();
    }

    // Whether this context is still bound to the context manager.
    public boolean isBoundToContextManager()
    {
        // Has no binding check, so callers can test the flag before using checked accessors.
        return boundToContextManager;
    }

    // Marks whether this context is still bound to the context manager.
    public void setBoundToContextManager( boolean boundToContextManager )
    {
        this.boundToContextManager = boundToContextManager;
    }

    /** Returns true if this context represents the State Repository Server */
    public boolean isStateRepository()
    {
        return stateRepository;
    }

    public Long getMemberID()
    {
        return memberID;
    }
    public void setDistrictName(String districtName)
    {
        this.districtName=districtName;
    }

    public String getDistrictName()
    {
        return districtName;
    }
    public String getTimeZone(){
        // Reports the JVM's default time zone ID, not the "user.timezone" value that setTimeZone
        // stores.
        String result = null;
        if (TimeZone.getDefault() != null){
            result = java.util.TimeZone.getDefault().getID();
        }
        return result;
    }
    public void setTimeZone(String timezone){
        setProperty("user.timezone", timezone);
        // Changes the default for the whole JVM, so every context and thread sees it; an unknown
        // ID makes TimeZone.getTimeZone return GMT.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(timezone));
    }
}
