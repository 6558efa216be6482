package com.lanvalix.fsc.jbosshelper.boot;

import com.lanvalix.fsc.crypto.EncryptionUtil;
import com.lanvalix.fsc.crypto.FSCBase64;
import com.lanvalix.fsc.jbosshelper.system.PlugableRMIClassLoaderSpi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Reader;
import java.security.Key;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.jboss.system.server.ServerImpl;

/**
 * Subclass of JBoss ServerImpl to perform common Destiny Startup
 * processes.<br/>
 * <b>- Sets a Custom PlugableRMIClassLoader</b> as the default RMI class
 * loader before the server is initialized.
 * 
 * <b>- Load System Properties</b> from the default.properties,
 * config.properties, jboss_startup.properties and machineinfo.properties files
 * into the system properties of this JVM process.
 * 
 * <p>
 * <b>- Delete Temp Files Directory's</b>
 * The deploy tmp dir is deleted and the tomcat work dir is cleaned, leaving
 * the compiled JSP's untouched.
 */
public class DestinyServerImpl extends ServerImpl {

	/**
	 * If the property CONFIG_PROPERTIES_NAME is found as a system property then
	 * it replaces the standard config.properties as the destiny config
	 * properties.
	 */
	public static final String CONFIG_PROPERTIES_NAME_OVERIDE = "CONFIG_PROPERTIES_NAME";

	public static final String PROPERTY_SERVER_NAME = "SERVER_NAME";

	private static final String TOKEN_PROPERTY_NULL = "{NULL}";

	public static String FSC_DESTINY_HOME = null;
	public static String CONFIG_PROPERTIES_PATH = null;
	public static String DEFAULT_PROPERTIES_PATH = null;
	// if this file exists, it is loaded last and overrides the other properties
	public static String JBOSS_STARTUP_ORVERRIDE_PATH = null;

	// list of properties we might need to decrypt
	public static final String SERVER_PROPERTY_DB_PASSWORD = "DB_PASSWORD";
	public static final String SERVER_PROPERTY_DB_RO_PASSWORD = "DB_RO_PASSWORD";
	public static final String SERVER_PROPERTY_DB_PASSWORD_XML_SAFE = SERVER_PROPERTY_DB_PASSWORD + "_XML_SAFE";
	public static final String SERVER_PROPERTY_SA_PASSWORD = "SA_PASSWORD";

	/*
	 * lower case variants of the properties above
	 */
	public static final String SERVER_PROPERTY_DB_PASSWORD2 = "db.password";
	public static final String SERVER_PROPERTY_DB_RO_PASSWORD2 = "db.readonly.password";
	public static final String SERVER_PROPERTY_SA_PASSWORD2 = "db.sa.password";

	/*
	 * An encrypted property value is wrapped in this prefix and suffix.
	 */
	public static final String ENC_PREFIX = "$ENC{";
	public static final String ENC_SUFFIX = "}";

	/**
	 * Deletes a file, or a directory together with the entries its filter accepts, and passes the
	 * same filter down to every sub directory. Only the top path's own delete result is returned.
	 * It is false when the path does not exist, or when filtered-out or non-recursed entries are
	 * still left inside.
	 */
	static boolean deleteDirectoryAndContents(String fileOrDirectory, boolean recurseIntoSubDirs, FilenameFilter filter) {

		File file = new File(fileOrDirectory);

		if (file.isDirectory()) {

			// A null filter lists every entry.
			String[] fileList = file.list(filter);

			for (int i = 0; i < fileList.length; i++) {
				File subFile = new File(fileOrDirectory + "/" + fileList[i]);

				if (subFile.isFile()) {
					subFile.delete();

				} else {
					if (subFile.isDirectory() && recurseIntoSubDirs) {
						deleteDirectoryAndContents(subFile.getAbsolutePath(), true, filter);
					}
				}


			}


		}

		return file.delete();
	}



	/**
	 * Loads the specific System properties from the file path given. The
	 * properties will be found verbatim in the PropertiesFile and simply be
	 * added to key value store unless specific values are found in the
	 * properties file.
	 * <hr>
	 * <p>
	 * <b>Special Token Values look like:</b><br/>
	 * <br/>
	 * This is a replacement token, it means resolve using java System Properties
	 * <p>
	 * foo=${jboss.bind.address}<br/>
	 * <h3>Point To Other Properties:</h3>
	 * This means resolve using locally loaded properties or if not found then
	 * check java System properties<br/>
	 * foo=${prop2} , prop2=${prop4} , prop4=value4 <br/>
	 * <h3>Remove property if found:</h3>
	 * This means if a key is already set on the system properties<br/>
	 * <ol>
	 * <li>Find the value
	 * <li>If the value is found to be: "{NULL}" <-- then remove it from the
	 * system list
	 * </ol>
	 * <p>
	 * Example: <br/>
	 * properties file:
	 * 
	 * <pre>
	 * DB_USERNAME=foo
	 * DB_PASSWORD={NULL}
	 * </pre>
	 * 
	 * Lets pretend this is the System Property list passed to this method <br/>
	 * System:
	 * 
	 * <pre>
	 * DB_USERNAME=shouldNotShowUp
	 * DB_PASSWORD=shouldNotShowUp2
	 * </pre>
	 * 
	 * System After Method Invocation:
	 * 
	 * <pre>
	 * DB_USERNAME=foo
	 * </pre>
	 * 
	 * @param propertiesFilePath
	 * @param systemProperties
	 * @param contextSpecific
	 *            if true, a missing properties file is not reported.
	 * @throws IOException
	 */
	public static void loadSystemProperties(String propertiesFilePath, Properties systemProperties, boolean contextSpecific) throws IOException {

		Properties props = null;

		// The properties of the file are iterated and copied into the system
		// properties passed in.

		try {
			// Only a missing file is caught below; other read errors propagate to the caller.
			props = loadProps(new FileReader(propertiesFilePath));

			// setup the encryptable properties
			List<String> encryptableProperties = new ArrayList<String>();
			encryptableProperties.add(SERVER_PROPERTY_DB_PASSWORD);
			encryptableProperties.add(SERVER_PROPERTY_DB_RO_PASSWORD);
			encryptableProperties.add(SERVER_PROPERTY_SA_PASSWORD);

			// these are the same as above but in the lower case
			// format....
			encryptableProperties.add(SERVER_PROPERTY_DB_PASSWORD2);
			encryptableProperties.add(SERVER_PROPERTY_DB_RO_PASSWORD2);
			encryptableProperties.add(SERVER_PROPERTY_SA_PASSWORD2);

			// Copy over properties to system

			String key;
			String resolvedValue;

			for (Iterator itr = props.entrySet().iterator(); itr.hasNext();) {

				Map.Entry entry = (Map.Entry) itr.next();
				key = (String) entry.getKey();
				resolvedValue = (String) entry.getValue();
				if (resolvedValue != null) {
					resolvedValue = resolvedValue.trim();
				}


				/*
				 * Perform token replacement
				 */
				try {
					// A fresh stack is used for each entry, so two properties pointing to the same
					// key are not reported as circular. When a ParseException is printed, the
					// trimmed, unresolved value is used.
					resolvedValue = replaceTokensPropertiesHelper(resolvedValue, props, true, new HashSet());
				} catch (ParseException e) {
					e.printStackTrace();

				}


				// The value is compared after resolution and ignoring case, so a value pointing to
				// a property holding {null} also removes the key, and nothing is set for it.
				if (TOKEN_PROPERTY_NULL.equalsIgnoreCase(resolvedValue)) {
					systemProperties.remove(key);
					continue;
				}


				// check if it is encrypted. This cant happen until now,  after the value has been token substituted.
				if (encryptableProperties.contains(key)) {
					if (isEncryptedPropertyValue(resolvedValue)) {
						try {
							// strip the prefix $ENC{ and the suffix }
							Key passKey = EncryptionUtil.generateAESKey("ri9&" + key + "es%^");
							// The AES key is derived from the property name, so a value encrypted
							// under one name does not decrypt under another. Removing the suffix
							// strips every "}", not only the last one. On failure the
							// still-encrypted value is what gets set.
							resolvedValue = EncryptionUtil.decryptDataWithAES(FSCBase64.decodeToString(resolvedValue.replace(ENC_PREFIX, "").replace(ENC_SUFFIX, "")), passKey);
						} catch (Exception ex) {
							// log the exception and move on...
							System.out.println("Properties file: " + propertiesFilePath + " unable to decrypt: " + key + ", using encrypted value: " + ex.getMessage());
						}
					}

					// sanitize any special characters in the decrypted
					// password so it can be used in XML
					if (SERVER_PROPERTY_DB_PASSWORD.equals(key)) {
						// Only upper-case DB_PASSWORD gets an XML-safe copy, taken from the
						// decrypted value when decryption worked.
						systemProperties.setProperty(SERVER_PROPERTY_DB_PASSWORD_XML_SAFE, filterXMLData(resolvedValue));
					}
				}


				systemProperties.setProperty(key, resolvedValue);

			}

		} catch (FileNotFoundException e) {
			// contextSpecific only silences this message; a missing file is skipped either way.
			if (!contextSpecific) {
				System.out.println("Properties file: " + propertiesFilePath + " not found.");
			}
		}
	}

	/**
	 * Loads a properties file but does NOT put defaults into system properties
	 * 
	 * TODO this could use the Apache IOUtils trim functions to get trimmed
	 * strings think also about the replace(":", "\\:") inthe value strings is
	 * there any other cases we need to handle?
	 * 
	 * @param reader
	 * @return the loaded properties
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static Properties loadProps(Reader reader) throws FileNotFoundException, IOException {

		Properties props = new Properties();

		BufferedReader br = null;

		try {
			br = new BufferedReader(reader);
			String line = br.readLine();
			while (line != null) {

				// trim it up
				line = line.trim();

				// skip comments and empty lines
				if (line.startsWith("#") || !(line.length() > 0)) {
					line = br.readLine();
					continue;
				}

				int firstEquals = line.indexOf("=");
				// Lines without '=', or starting with it, are dropped. Splitting at the first '='
				// lets the value contain more '=' characters. A later duplicate key overwrites an
				// earlier one.
				if (firstEquals > 0) {

					String key = line.substring(0, firstEquals).trim();

					String value = "";

					if (line.length() > firstEquals + 1) {
						value = line.substring(firstEquals + 1).trim();
					}

					// Any \: should be replaced with just :, any \= with just =
					value = value.replace("\\:", ":");
					value = value.replace("\\=", "=");
					props.put(key, value);
				}

				line = br.readLine();
			}

		} finally {
			if (br != null) {
				br.close();
			}
		}


		return props;
	}

	/**
	 * Escapes the characters of data like passwords that must be escaped for
	 * XML.
	 *
	 * @param data
	 * @return the escaped data
	 */
	private static String filterXMLData(String data) {

		// '&' must be escaped first, otherwise the '&' of the entities added below would be
		// escaped again, turning "<" into "&amp;lt;".
		data = data.replaceAll("&", "&amp;");
		data = data.replaceAll("\"", "&quot;");
		data = data.replaceAll("<", "&lt;");
		data = data.replaceAll(">", "&gt;");
		data = data.replaceAll("'", "&apos;");

		return data;
	}

	/**
	 * Method to allow the System Property values to be pointed to other
	 * properties. This allows for a literal replacement of vars. At the moment
	 * the syntax is:
	 * 
	 * (Some Example properties:) foo=${jboss.bind.address} con=${foo}
	 * strymger=${bar}
	 * 
	 * @param token
	 *            The string containing the token key, could also be a literal
	 *            value
	 * @param props
	 *            The properties that were part of the interrogated properties
	 *            file. This is needed since not all the values would have been
	 *            set yet, so this is an internal type of application context
	 *            check.
	 * @param useSystemProperties
	 *            if true, keys not found in props are looked up in the java
	 *            system properties
	 * @param backTrackStack
	 *            the keys already replaced, used to detect circular references
	 * @return the token with its keys replaced
	 * @throws ParseException
	 *             Thrown if we detect a circular reference.
	 */
	public static String replaceTokensPropertiesHelper(String token, Properties props, boolean useSystemProperties, Set backTrackStack) throws ParseException {

		StringBuffer result = new StringBuffer(token);

		if (backTrackStack == null) {
			backTrackStack = new HashSet();
		}

		String key = null;
		String value = null;
		int index = 0;
		int index2 = 0;
		// While we have tokens...
		while (index != -1) {

			// Each pass rescans from the start, so text inserted by a replacement is resolved too.
			// For example foo=${prop2}, prop2=${prop4}, prop4=value4 gives foo "value4" after
			// three passes.
			index = result.indexOf("${");
			if (index != -1) {

				index2 = result.indexOf("}", index);
				if (index2 != -1) {
					key = result.substring(index + 2, index2);
					// A key already seen in this chain means a cycle. For example a=${b}, b=${a}
					// resolves b, then a, then meets b again and throws.
					if (!backTrackStack.contains(key)) {

						value = null;
						// Keys from the file win over system properties.
						if (props.containsKey(key)) {
							value = props.getProperty(key);
						}
						// If token could not be resolved locally and we
						// want to use system if possible
						else if (useSystemProperties) {
							value = System.getProperty(key);
						}

						if (value == null) {
							throw new ParseException("Unresolved token key: " + key, index);
						}

						backTrackStack.add(key);

						result.replace(index, index2 + 1, value);

					} else {
						// Circular Reference!

						throw new ParseException("Circular Reference detected! - BAD! Token key: " + key, -1);

					}

				} else {
					// unterminated token, nothing more to replace
					break;
				}
			}
		}

		return result.toString();
	}


	/**
	 * Overridden to load the Destiny properties and delete tmp files
	 * Directory's before the server is initialized.
	 * 
	 * @param props
	 * @throws IllegalStateException
	 * @throws Exception
	 */
	@Override
	public void init(Properties props) throws IllegalStateException, Exception {

		// This is registered before super.init so the server starts with this RMI class loader.
		PlugableRMIClassLoaderSpi.registerAsDefaultRMIClassLoader();

		/*
		 * FSC HOME is the canonical parent directory of the JBoss home dir
		 */
		FSC_DESTINY_HOME = new File(props.getProperty("jboss.home.dir") + "\\..").getCanonicalPath();
		System.setProperty("FSC_DESTINY_HOME", FSC_DESTINY_HOME);

		DEFAULT_PROPERTIES_PATH = FSC_DESTINY_HOME + "\\jboss\\bin\\default.properties";

		// The override only changes the file name; the file is still looked up in fsc\bin.
		String configPropertiesName = System.getProperty(CONFIG_PROPERTIES_NAME_OVERIDE, "config.properties");
		String serverName = System.getProperty(PROPERTY_SERVER_NAME, "destiny");

		CONFIG_PROPERTIES_PATH = FSC_DESTINY_HOME + "\\fsc\\bin\\" + configPropertiesName;

		JBOSS_STARTUP_ORVERRIDE_PATH = FSC_DESTINY_HOME + "\\jboss\\bin\\jboss_startup.properties";

		String deployTMPDir = FSC_DESTINY_HOME + "\\jboss\\server\\" + serverName + "\\tmp";
		String deployTomcatTMPDir = FSC_DESTINY_HOME + "\\jboss\\server\\" + serverName + "\\work\\jboss.web\\localhost\\_";

		// ////////////////////////////////////////////////////////////////////////////
		// /////////// Load PROPERTIES INTO System Properties
		// ///////////////////////////
		// ////////////////////////////////////////////////////////////////////////////
		loadSystemProperties(DEFAULT_PROPERTIES_PATH, System.getProperties(), false);
		// now override with the config.properties
		loadSystemProperties(CONFIG_PROPERTIES_PATH, System.getProperties(), false);

		// lastly check for existence of this file
		if (new File(JBOSS_STARTUP_ORVERRIDE_PATH).exists()) {
			// Each file is loaded straight into System.getProperties(), so a later file overwrites
			// keys from earlier ones, and its ${...} tokens can resolve to values the earlier
			// files set.
			loadSystemProperties(JBOSS_STARTUP_ORVERRIDE_PATH, System.getProperties(), false);
		}

		/*
		 * Load the machine info properties if present, otherwise the
		 * MACHINE_INFO System property is marked as not available
		 */
		String machineInfoFile = FSC_DESTINY_HOME + "\\fsc\\bin\\machineinfo.properties";
		if (new File(machineInfoFile).exists()) {
			loadSystemProperties(machineInfoFile, System.getProperties(), false);
		} else {
			// MACHINE_INFO is only forced here; when the file exists, its value comes from that
			// file if it defines one.
			System.setProperty("MACHINE_INFO", "Not available");
		}

		// ////////////////////////////////////////////////////////////////////////////
		// ///////////DELETE ANY REMNANT DEPLOYMENT TEMP FILES//////
		// ////////////////////////////////////////////////////////////////////////////
		if (System.getProperty("INSIDE_KEYWORD_SERVER") == null) {
			System.out.println("Deleting Destiny Deploy TMP Dir: " + deployTMPDir);
			if (!deleteDirectoryAndContents(deployTMPDir, true, null)) {
				System.out.println("Failed to delete " + deployTMPDir + " dir (Its ok, does it exist?)");
			}

			System.out.println("Cleaning deploy tomcat dir (compiled JSP's are NOT touched): " + deployTomcatTMPDir);
			deleteDirectoryAndContents(deployTomcatTMPDir, true, new FilenameFilter() {

				private final String JSP_FOLDER = (File.separator + "org" + File.separator + "apache" + File.separator + "jsp");

				@Override
				public boolean accept(File dir, String name) {

					// Every entry listed inside a folder ending in org/apache/jsp is rejected, so
					// those compiled JSPs survive. The folders above them are then not empty,
					// which is why the delete result is ignored here.
					return !dir.getPath().endsWith(JSP_FOLDER);
				}

			});
		}

		// This runs last so server initialization sees every loaded property and the cleaned
		// directories.
		super.init(props);
	}

	
	
	public static boolean isEncryptedPropertyValue(String s) {
		// Null is never treated as encrypted, and both the prefix and the suffix must be present.
		return (s != null && s.startsWith(ENC_PREFIX) && s.endsWith(ENC_SUFFIX));
	}
	
	
	
}
