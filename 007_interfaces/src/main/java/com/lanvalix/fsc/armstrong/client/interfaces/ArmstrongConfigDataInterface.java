package com.lanvalix.fsc.armstrong.client.interfaces;

/**
 * Read-only view of the run configuration. Archiver.gather receives it, and ArmstrongUtils reads
 * the summary path and the Armstrong server URL from it.
 */
public interface ArmstrongConfigDataInterface {

	/**
	 * Max number of SampleThreads that will be used to setup slave
	 * servers at any given time.
	 * @return the maxSetupSlaveServerThreads
	 */
	public int getMaxSetupSlaveServerThreads();


	/**
	 * Max number of SampleThreads that will be used to tear down slave
	 * servers at any given time.
	 * @return the maxStopThreads
	 */
	public int getMaxStopThreads();


	/**
	 * Max number of SampleThreads that will be used to validate slave
	 * servers at any given time.
	 * @return the maxValidateThreads
	 */
	public int getMaxSetupValidateThreads();


	/**
	 * If true, every sample event will be logged to the logger in
	 * addition to the server.
	 * @return the verbose
	 */
	public boolean isVerbose();


	/**
	 * The IP address (or host name) of the PC to which Armstrong and
	 * the Reverse Proxy log all their messages.
	 * @return the loggerIP
	 */
	public String getLoggerIP();


	/**
	 * Location of the Armstrong server over HTTP.
	 * @return the armstrongServerHttpURL
	 */
	public String getArmstrongServerHttpURL();


	/**
	 * URL of the Destiny provider (/destiny).
	 *
	 * @return the destinyProviderURL
	 */
	public String getDestinyProviderURL();


	/**
	 * Location of the Destiny server over HTTP.
	 * @return the destinyServerURL
	 */
	public String getDestinyServerURL();


	/**
	 * Location of the Proxy server over HTTP.
	 * @return the proxyServerURL
	 */
	public String getProxyServerURL();


	/**
	 * Number of milliseconds to sleep between starting sample threads.
	 * @return the rampUpDelayMillis
	 */
	public Long getRampUpDelayMillis();


	/**
	 * Number of milliseconds to stop sampling after sampling starts.
	 * @return the samplingDurationMillis
	 */
	public Long getSamplingDurationMillis();


  /**
  * JBoss HTTP port.
  * @return the serverHttpPort
  */
 public int getServerHttpPort();


  /**
	 * JBoss JNDI port.
	 * @return the serverJndiPort
	 */
	public int getServerJndiPort();


	/**
	 * IP address (or host name) of the server on which Destiny is running.
	 * @return the serverHost
	 */
	public String getServerHost();


	/**
	 * Directory to place summary files (which migrate to html as well).
	 * @return the summaryPath
	 */
	public String getSummaryPath();


	/**
	 * Enable SQL diagnostics for this run or not.
	 *
	 * @return boolean
	 */

	public boolean isSQLDiagEnabled();


	/**
	 * The IP address (or host name) of the proxy.
	 * @return the proxyHost
	 */
	public String getProxyHost();


	/**
	 * The HTTP port that the proxy server is listening on for HTTP.
	 * @return the proxyHttpPort
	 */
	public int getProxyHttpPort();


	/**
	 * Is the proxy protocol secured?
	 * @return the proxyProtocolSecured
	 */
	public boolean isProxyProtocolSecured();


	/**
	 * Whether image cache testing is turned on for the run.
	 */
	public boolean isEnableImageCacheTesting();
	
	/**
	 * Class name of the archiver, returned as a plain string. Nothing in this interface checks
	 * that it names an Archiver implementation.
	 */
	public String getArchiverClass();
}
