package com.lanvalix.fsc.armstrong.client.interfaces;

import com.lanvalix.fsc.armstrong.client.CalculatedParam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.xml.sax.SAXException;

/**
 * Class <code>SamplerConfig</code> is an object that is used as input for a sampler test.
 */
public class SamplerConfig implements Serializable {

	/** Serial identifier for Serializable object. */
	private static final long serialVersionUID = 1L;

	/** the name of the sampler */
	private String name = null;

	/** the class name of the sampler */
	private String className = null;

	/** Number of users for a given sampler */
	private Integer users;

	/** the time to wait between sampling operations in milliseconds*/
	private Long delayMinMillis;
	/**
	 * Upper bound of the delay in milliseconds. It stays null until one of the setDelayMax methods
	 * runs.
	 */
	private Long delayMaxMillis;

	/** the static parameters to pass to the sampler */
	private Properties staticProps = new Properties();

	/** the calculated parameters to pass to the sampler */
	private HashMap<String, CalculatedParam> calculatedParams = new HashMap<String, CalculatedParam>();

	/** list of databases used in the sampler test */
	private List<String> databases = new ArrayList<String>();



	/** creates an instance */
	public SamplerConfig() {
		super();
	}


	/** creates an instance */
	public SamplerConfig(Properties staticProps) {
		super();
		// The Properties passed in is kept by reference, so putStaticProp writes into the caller's
		// object. A null argument makes putStaticProp fail later.
		this.staticProps = staticProps;
	}


	/**
	 * @return the staticParams
	 */
	public Properties getStaticProps() {
		return staticProps;
	}


	/**
	 * @param property the name of the static property to add
	 * @param value the value of the static property
	 */
	public void putStaticProp(String property, String value) {
		// A null property or value throws NullPointerException, since Properties is a Hashtable
		// and rejects nulls.
		staticProps.put(property, value);
	}


	/**
	 * @return the calculatedParams
	 */
	public HashMap<String, CalculatedParam> getCalculatedParams() {
		return calculatedParams;
	}


	/**
	 * Adds a calculated parameter, keyed by its name.
	 */
	public void putCalculatedParam(String name, String listQuery, String type) {
		CalculatedParam calcParam = new CalculatedParam(name, listQuery, type);
		// A second param with the same name replaces the first.
		calculatedParams.put(name, calcParam);
	}


	/**
	 * @return the className
	 */
	public String getClassName() {
		return className;
	}


	/**
	 * @param className the className to set
	 */
	public void setClassName(String className) {
		this.className = className;
	}


	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}


	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		String retVal = "SamplerConfig ";
		retVal += "Name = " + this.getName();
		retVal += "\n  className = " + this.getClassName();
		retVal += "\n  users = " + this.getUsers();
		retVal += "\n  delayMinMillis = " + this.getDelayMinMillis();
		retVal += "\n  delayMaxMillis = " + this.getDelayMaxMillis();
		retVal += "\n  StaticParams = " + this.getStaticProps();
		retVal += "\n  CalculatedParams = " + this.getCalculatedParams();
		return retVal;
	}


	/**
	 * Gets the delayMax in milliseconds bound to this sampler.
	 *
	 * @return the delayMax in milliseconds.
	 */
	public Long getDelayMaxMillis() {
		return delayMaxMillis;
	}


	/**
	 * Sets how long to wait before starting a sampling setThread in hours.
	 *
	 * @param delayMaxHours the delay between sampling setThreads in hours.
	 * @throws SAXException
	 */
	public void setDelayMaxHours(Long delayMaxHours) throws SAXException {
		// delayMax may be set once in any unit. A second call throws SAXException, even if it uses
		// another unit. A null argument fails when unboxed.
		if (this.delayMaxMillis == null) {
			// E.g. 2 hours = 2 * 60 * 60 * 1000 = 7,200,000 ms.
			this.delayMaxMillis = new Long(delayMaxHours * 60L * 60L * 1000L);
		} else {
			throw new SAXException("delayMax specified more than once in config file.");
		}
	}


	/**
	 * Sets how long to wait before starting a sampling setThread in minutes.
	 *
	 * @param delayMaxMinutes the delay between sampling setThreads in minutes.
	 * @throws SAXException
	 */
	public void setDelayMaxMinutes(Long delayMaxMinutes) throws SAXException {
		if (this.delayMaxMillis == null) {
			// E.g. 5 minutes = 5 * 60 * 1000 = 300,000 ms.
			this.delayMaxMillis = new Long(delayMaxMinutes * 60L * 1000L);
		} else {
			throw new SAXException("delayMax specified more than once in config file.");
		}
	}


	/**
	 * Sets how long to wait before starting a sampling setThread in seconds.
	 *
	 * @param delayMaxSeconds the delay between sampling setThreads in seconds.
	 * @throws SAXException
	 */
	public void setDelayMaxSeconds(Long delayMaxSeconds) throws SAXException {
		if (this.delayMaxMillis == null) {
			// E.g. 30 seconds = 30 * 1000 = 30,000 ms.
			this.delayMaxMillis = new Long(delayMaxSeconds * 1000L);
		} else {
			throw new SAXException("delayMax specified more than once in config file.");
		}
	}


	/**
	 * Sets how long to wait before starting a sampling setThread in milliseconds.
	 *
	 * @param delayMaxMillis the delay between sampling setThreads in milliseconds.
	 * @throws SAXException
	 */
	public void setDelayMaxMillis(Long delayMaxMillis) throws SAXException {
		if (this.delayMaxMillis == null) {
			// Passing null leaves the field unset, so a later setter call is still accepted.
			this.delayMaxMillis = delayMaxMillis;
		} else {
			throw new SAXException("delayMax specified more than once in config file.");
		}
	}


	/**
	 * Gets the delayMin in milliseconds bound to this sampler.
	 *
	 * @return the delayMin in milliseconds.
	 */
	public Long getDelayMinMillis() {
		return delayMinMillis;
	}


	/**
	 * Sets how long to wait before starting a sampling setThread in hours.
	 *
	 * @param delayMinHours the delay between sampling setThreads in hours.
	 * @throws SAXException
	 */
	public void setDelayMinHours(Long delayMinHours) throws SAXException {
		// Same set-once rule as delayMax, tracked separately for delayMin.
		if (delayMinMillis == null) {
			// E.g. 1 hour = 3,600,000 ms.
			delayMinMillis = new Long(delayMinHours * 60L * 60L * 1000L);
		} else {
			throw new SAXException("delayMin specified more than once in config file.");
		}
	}


	/**
	 * Sets how long to wait before starting a sampling setThread in minutes.
	 *
	 * @param delayMinMinutes the delay between sampling setThreads in minutes.
	 * @throws SAXException
	 */
	public void setDelayMinMinutes(Long delayMinMinutes) throws SAXException {
		if (delayMinMillis == null) {
			delayMinMillis = new Long(delayMinMinutes * 60L * 1000L);
		} else {
			throw new SAXException("delayMin specified more than once in config file.");
		}
	}


	/**
	 * Sets how long to wait before starting a sampling setThread in seconds.
	 *
	 * @param delayMinSeconds the delay between sampling setThreads in seconds.
	 * @throws SAXException
	 */
	public void setDelayMinSeconds(Long delayMinSeconds) throws SAXException {
		if (delayMinMillis == null) {
			delayMinMillis = new Long(delayMinSeconds * 1000L);
		} else {
			throw new SAXException("delayMin specified more than once in config file.");
		}
	}


	/**
	 * Sets how long to wait before starting a sampling setThread in milliseconds.
	 *
	 * @param delayMinMillis the delay between sampling setThreads in milliseconds.
	 * @throws SAXException
	 */
	public void setDelayMinMillis(Long delayMinMillis) throws SAXException {
		if (this.delayMinMillis == null) {
			this.delayMinMillis = delayMinMillis;
		} else {
			throw new SAXException("delayMin specified more than once in config file.");
		}
	}


	/**
	 * Null until setUsers is called.
	 */
	public Integer getUsers() {
		return users;
	}


	public void setUsers(Integer users) {
		this.users = users;
	}


	/**
	 * @return the databases
	 */
	public List<String> getDatabasess() {
		// Returns the live list, so changes by the caller are seen here.
		return databases;
	}

	/**
	 * @param databases the databases to set
	 */
	public void setDatabasess(List<String> databases) {
		// Replaces the list. Later setDatabase calls append to the list given here, and a null
		// list makes them throw.
		this.databases = databases;
	}


	/**
	 * Appends rather than replaces, and duplicate names are kept.
	 */
	public void setDatabase(String database){
		databases.add(database);

	}

}
