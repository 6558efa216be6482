/*
 * Fetches state-standards documents and search results from a remote HTTP service for a customer,
 * caching each XML response on disk. Every fetch first calls connect, which records per customer
 * until when a successful connect stays valid. getStandard and doSearch then look for an unexpired
 * cache file before sending an authenticated GET and unmarshalling the payload with a pooled JAXB
 * unmarshaller. Cache files carry their expiry time as the last-modified stamp, which checkCache,
 * checkSearchCache and cleanUpCache all compare against the clock. Failures surface as
 * StandardsManagerException, which carries the raw payload as the extended error when parsing
 * fails.
 */
package com.lanvalix.fsc.statestds.clientjar;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.UsernamePasswordCredentials;

public class StandardsManager {
	private String ssBaseURL;
	private String cacheDirectory;
	private String appVersion;
	private String appSignature;

	
	/**
	 * Cache files are grouped into subdirectories named by the oid divided by this value, so oid
	 * 12345 lands in directory "2" and oids 0 to 4999 share directory "0".
	 */
	private static final long OID_DIRECTORY_DIVISOR = 5000;
	
	private static final String PROPERTY_DEFAULT_TIMEOUT_IN_MILLIS = "DEFAULT_TIMEOUT_IN_MILLIS";
	private static final String PROPERTY_DEFAULT_TIMEOUT_TRIES = "DEFAULT_TIMEOUT_TRIES";
	/**
	 * Read from system properties when the instance is built; a non-numeric property value makes
	 * construction throw NumberFormatException. Both values are passed to every executeServerGet
	 * call.
	 */
	private int timeoutInMillis = Integer.parseInt(System.getProperty(PROPERTY_DEFAULT_TIMEOUT_IN_MILLIS, "20000"));
	private int timesToTryIfTimedOut = Integer.parseInt(System.getProperty(PROPERTY_DEFAULT_TIMEOUT_TRIES, "3"));

	/**
	 * Maps a customer number to the epoch millisecond until which an earlier connect still counts;
	 * connect adds entries and removes them once they have expired.
	 */
	private HashMap<String, Long> customerMap = new HashMap<String, Long>();
	private PooledUnmarshaller ssDocUnmarshaller = null, searchUnmarshaller = null;
	private IManagerLogger logger = null;

	private static final String PROPERTY_STATE_STANDARD_URL_DEFAULT = "http://stdservice.example/resource/statestds/";
	private static final String INVALID_WILDCARD_MESSAGE = "State Standards does not support wildcard (* or ?) searches.";

	/**
	 * Backslashes become forward slashes so the result can be joined with the "/" separators used
	 * in every cache path.
	 */
	private String getTmpDir()
	{
		String tempDir = System.getProperty("java.io.tmpdir");
		if(tempDir != null) {
			tempDir = tempDir.replace('\\', '/');
		}
		return tempDir;
	}

	public StandardsManager(String appSignature, String appVersion)
	{
		this.commonInit(null, null, appSignature, appVersion, null );
	}
	
	public StandardsManager(String ssBaseURL, String cacheDirectory, String appSignature, String appVersion, IManagerLogger logger)
	{
		this.commonInit(ssBaseURL, cacheDirectory, appSignature, appVersion, logger);
		
	}
	
	/**
	 * With no cache directory given, the temp dir plus "ss/" is used, so "C:\Temp" becomes
	 * "C:/Temp/ss/". A supplied directory only gains a trailing "/" and never the "ss/" suffix.
	 * The root is created here, so later writes only need to create the oid subdirectory.
	 */
	private void commonInit(String ssBaseURL, String cacheDirectory, String appSignature, String appVersion, IManagerLogger logger) {
		if(ssBaseURL == null) {
			ssBaseURL = PROPERTY_STATE_STANDARD_URL_DEFAULT;
		}
		this.ssBaseURL = ssBaseURL;
		this.logger  = logger;
		
		boolean emptyDirName = false;
		if(cacheDirectory == null) {
			emptyDirName = true;
			cacheDirectory = this.getTmpDir();
		}
		
		if(!cacheDirectory.endsWith("/")) {
			cacheDirectory += "/";
		}
		
		if(emptyDirName) {
			cacheDirectory += "ss/";
		}

		this.cacheDirectory = cacheDirectory;
		
		new File(this.cacheDirectory).mkdirs();
		
		this.ssDocUnmarshaller = new PooledUnmarshaller(SSDocVO.class, 25, 10);
		this.searchUnmarshaller = new PooledUnmarshaller(SearchResultsDocVO.class, 25, 10);
		
		this.appSignature = appSignature;
		this.appVersion = appVersion;

		
	}
	
	
	/**
	 * Only deletes files whose names end in "xml" (case-insensitive) and whose stamp lies in the
	 * past; nested subdirectories are not descended into.
	 */
	private void cleanUpCache(File directory)
	{
		File[] files = directory.listFiles();
		for(int x = 0; x < files.length; x++) {
			if(files[x].getName().toLowerCase().endsWith("xml")) {
				// Cached files carry their expiry time as the last-modified stamp
				if(files[x].lastModified() < System.currentTimeMillis()) {
					if(!files[x].delete()) {
						LoggerHelper.writeToLog(logger, Constants.LOG_LEVEL_WARNING,"Unable to delete " + files[x].getName());
					}
				}
			}
		}
	}
	
	
	
	/**
	 * Walks only the immediate subdirectories of the cache root, which are the oid buckets; files
	 * lying directly in the root are never examined. The time limit is checked after each entry,
	 * so a bucket that has been started is always finished. Zero or a negative limit means no
	 * limit.
	 */
	public void cleanUpCache(long maxSecondsToRun) {
		long startTime = System.currentTimeMillis();
		File theFolder = new File(this.cacheDirectory);
		LoggerHelper.writeToLog(logger, Constants.LOG_LEVEL_INFO, "Cleaning cache directory at " +  this.cacheDirectory );
		File[] files = theFolder.listFiles();
		for(int x = 0; x < files.length; x++) {

			if(files[x].isDirectory()) {
				LoggerHelper.writeToLog(logger, Constants.LOG_LEVEL_INFO, "Working on directory " +  files[x].getAbsolutePath() );

				this.cleanUpCache(files[x]);
			}
			if(maxSecondsToRun > 0 && System.currentTimeMillis() >= startTime + (maxSecondsToRun*1000) ) {
				break;
			}
		}

	}
	
	
	/**
	 * Closing in finally releases the file handle even when the write fails.
	 */
	private void writeTextFile(File file, String data) throws IOException
	{
		// Write the data as UTF-8 through a buffered writer
		FileOutputStream fos = new FileOutputStream(file);
		OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
		BufferedWriter out = new BufferedWriter(osw);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	/**
	 * A null oid, used for the root document, maps to bucket "0".
	 */
	private String directoryPrefix(Long oid)
	{
		long value = (oid == null ? 0 : oid.longValue());
		return String.valueOf((value / OID_DIRECTORY_DIVISOR));
	}
	

	
	
	/**
	 * Every request URL passes through here last, so the app and ver parameters follow all other
	 * parameters.
	 */
	private String addSignature(String url)
	{
		url = HTTPHelper.addHREFParam(url, "app", this.getAppSignature());
		url = HTTPHelper.addHREFParam(url, "ver", this.getAppVersion());

		return url;
	}

	/**
	 * Chooses the wrapper from the document's type string; "state" builds a StandardRegion without
	 * a parent. Failures from getStandard propagate as StandardsManagerException.
	 */
	public CoreStandard getCoreStandard(Long oid, String customerNumber)
	{
		// Returns null for document types that are not one of the core standard types
		SSDocVO vo = this.getStandard(oid, customerNumber);
		CoreStandard ret = null;
		if("grade".equals(vo.getType())) {
			ret = new StandardGrade(vo.getSelfOid(), vo.getParent(), this, customerNumber);
		} else if("topic".equals(vo.getType())) {
			ret = new StandardTopic(vo.getSelfOid(), vo.getParent(), this, customerNumber);
		} else if("state".equals(vo.getType())) {
			ret = new StandardRegion(vo.getSelfOid(), this, customerNumber);
		}else if("subject".equals(vo.getType())) {
			ret = new StandardSubject(vo.getSelfOid(), vo.getParent(), this, customerNumber);
		}
		
		return ret;
	}
	
	/* TESTS ONLY METHOD */
	public SSDocVO getStandard_testsOnly (Long oid, String customerNumber) throws StandardsManagerException {
		return this.getStandard(oid, customerNumber);
	}
	
	/*
	 * Remove non-alpha numeric characters from a string for creating a unique but also valid filename.
	 */
	private String removeNonCharsFromTerm(String term) {
		if (term == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		
		term = term.toLowerCase();
		//Max of 10 characters to make the filename shorter.
		for (int x = 0; x < term.length() && x < 10; x++) {
			char valueAt = term.charAt(x);
			//If char is valid alphanumeric add it
			if ((valueAt >= 'a' && valueAt <= 'z') || (valueAt >= '0' && valueAt <= '9') ) {
				sb.append(valueAt);
			//If not, add a separator
			} else {
				sb.append("_");
			}
		}
		//Add the hashcode to make the name distinct
		return sb.toString() + term.hashCode();
	}
	

	
	//INTERNAL TESTING ONLY METHOD!  USE CAREFULLY!
	public void addToCustomerMap_TESTONLY(String customerNumber, Long time)
	{
		this.customerMap.put(customerNumber,  time);
	}
	
	
	/**
	 * An unexpired entry in customerMap returns true without any network call. Otherwise it GETs
	 * "connect", using the customer number as the username and a hash of it as the password. The
	 * customer number must parse as a long; if it does not, Long.valueOf throws before the request
	 * is sent.
	 */
	public boolean connect(String customerNumber) throws StandardsManagerException {
		boolean success = false;
		Long timeout = customerMap.get(customerNumber);
		if(timeout != null)	{
			if(System.currentTimeMillis() < timeout.longValue()) {
				success = true;
			} else {
				this.customerMap.remove(customerNumber);
			}
		}
		
		String errorMessage = null;
		String extendedMessage = null;
		//Attempts to connect
		if(!success) {
			Credentials creds = new UsernamePasswordCredentials(
					customerNumber, 
					"" + HTTPHelper._hashCustomerNumber(Long.valueOf(customerNumber).longValue()));
			String url = this.ssBaseURL + "connect";
			url = this.addSignature(url);
			try {

				HttpClientReturn lsv = HTTPHelper.executeServerGet(url, creds, this.getTimeoutInMillis(), this.getTimesToTryIfTimedOut(), this.logger);
				String data = lsv.getPayload();
				if("OK".equals(data)) {
					// Validity lasts for the server-supplied timeout measured from now; for
					// example, a 600000 ms timeout makes connects in the next ten minutes skip the
					// network.
					this.customerMap.put(customerNumber, new Long(System.currentTimeMillis() + lsv.getTimeoutInMillis()));
					success = true;
				} else if (data.startsWith("<ERROR>")) {
					errorMessage = this.getErrorMessageFromResponse(data);
				} else {
					errorMessage = "Unknown response from: " + url + "\nSee extended message for payload.";
					extendedMessage = data;
					LoggerHelper.writeToLog(this.logger, Constants.LOG_LEVEL_WARNING, errorMessage + " \n" + extendedMessage);
				}
			} catch (Exception ex) {
				LoggerHelper.writeToLog(this.logger, Constants.LOG_LEVEL_ERROR, "Error: Unable to connect to Standards service.",  ex);
				throw new StandardsManagerException("Error: Unable to connect to Standards service.",  ex);
			}
		}

		if(errorMessage != null) {
			// Thrown after the try block so the catch-all above cannot rewrap this specific
			// message into the generic one.
			throw new StandardsManagerException(errorMessage, extendedMessage);
		}

		return success;
	}
	
	
	
	/**
	 * The wildcard check runs after connect, so a rejected search still refreshes the connection.
	 * The cache file name encodes every parameter and is bucketed by stateOID. For example, start
	 * 0, maxHits 10, state 7, no subject or grade and term "math" give
	 * "<cache>/0/0_10_7_null_null_math<hash>.xml".
	 */
	public SearchResultsDocVO doSearch(String customerNumber, String term, int maxHits, int start, Long stateOID, Long subjectOID, Long gradeOID) throws StandardsManagerException {
		SearchResultsDocVO retVal = null;
		String errorMessage = null;
		String extendedErrorMessage = null;
		this.connect(customerNumber);

		if(term != null && (term.contains("*") || term.contains("?"))) {
			throw new StandardsManagerException(INVALID_WILDCARD_MESSAGE);
		}

		//Set up filename
		String directory = this.cacheDirectory + directoryPrefix(stateOID);
		
		String fileName = directory + "/" + start + "_" + maxHits + "_" + stateOID + "_" + subjectOID
				+ "_" + gradeOID + "_" + removeNonCharsFromTerm(term) + ".xml";
		
		try {
			
			retVal = this.checkSearchCache(fileName);
			if(retVal == null) {
				Credentials creds = new UsernamePasswordCredentials(
						customerNumber, 
						"" + HTTPHelper._hashCustomerNumber(Long.valueOf(customerNumber).longValue()));
				String url = this.ssBaseURL + "search";
				url = HTTPHelper.addHREFParam(url, "term", term);
				url = HTTPHelper.addHREFParam(url, "maxHits", "" + maxHits);
				url = HTTPHelper.addHREFParam(url, "start", "" + start);
				url = HTTPHelper.addHREFParam(url, "ssOID", stateOID);
				
				if(subjectOID != null) {
				url = HTTPHelper.addHREFParam(url, "subjectOID", subjectOID);
				}
				if(gradeOID != null) {
					url = HTTPHelper.addHREFParam(url, "gradeOID", gradeOID);
				}
				url = this.addSignature(url);
				HttpClientReturn lsv = HTTPHelper.executeServerGet(url, creds, this.getTimeoutInMillis(), this.getTimesToTryIfTimedOut(), this.logger);
				String data = lsv.getPayload();
				
				if(data.startsWith("<ERROR>")) {
					errorMessage = this.getErrorMessageFromResponse(data);
				} else {

					ByteArrayInputStream bis = new ByteArrayInputStream(data.getBytes("UTF-8"));
					
					Unmarshaller u = null;
					boolean saveResult = true;
					try {
						u = this.searchUnmarshaller.getUnmarshaller();
						retVal = (SearchResultsDocVO)u.unmarshal(bis);
						// A result flagged as having invalid keywords is still returned but is not
						// cached, so the next identical search asks the server again.
						saveResult = !retVal.isKeywordsInvalid();
					} catch (JAXBException jex) {
						errorMessage = "Unable to parse response from URL:'" + url + "'.  See extended error message for response.";
						extendedErrorMessage = data;
						saveResult = false;
					} finally {
						this.searchUnmarshaller.returnMarshaller(u);
					}

					if(saveResult) {
						try {
							
							File file = new File(fileName);
							new File(directory).mkdirs();
							this.writeTextFile(file, data);
							// Sets the stamp to a future time, now plus the server timeout, which
							// the cache readers and cleanUpCache treat as the expiry.
							file.setLastModified(System.currentTimeMillis() + lsv.getTimeoutInMillis());
							
						} catch (IOException ioex) {
							LoggerHelper.writeToLog(this.logger, Constants.LOG_LEVEL_ERROR, "Error writing cached file -->" + fileName + "\n", ioex);
						}
					}
				}
				
			}
		} catch (Exception ex) {
			LoggerHelper.writeToLog(this.logger, Constants.LOG_LEVEL_ERROR, "Error getting http request",  ex);
			throw new StandardsManagerException("Error",  ex);
		}
		
		if(errorMessage != null) {
			LoggerHelper.writeToLog(this.logger, Constants.LOG_LEVEL_ERROR, errorMessage + "\n" + extendedErrorMessage);
			throw new StandardsManagerException(errorMessage, extendedErrorMessage);
		}
		
		return retVal;
	}
	
	/**
	 * Returns the text between a leading "<ERROR>" and "</ERROR>", so "<ERROR>Bad oid</ERROR>"
	 * gives "Bad oid". Without a closing tag, the whole payload is returned. Callers only call
	 * this after checking startsWith("<ERROR>").
	 */
	private String getErrorMessageFromResponse(String data) {
		int endIndex = data.indexOf("</ERROR>");
		String errorMessage;
		if (endIndex > -1) {
			errorMessage = data.substring("<ERROR>".length(), endIndex);
		} else {
			errorMessage = data;
		}
		return errorMessage;
	}	
	
	/*
	 * getStandard
	 * Used to get a SSDocVO from the application.
	 */
	SSDocVO getStandard (Long oid, String customerNumber) throws StandardsManagerException {

		this.connect(customerNumber);

		//Set up filename
		SSDocVO retVal = null;
		String directory = this.cacheDirectory + directoryPrefix(oid);
		// For a null oid the request goes to the base URL itself and is cached as "0/null.xml".
		String fileName = directory + "/" +  oid + ".xml";
		String url = this.ssBaseURL;
		String errorMessage = null;
		String extendedErrorMessage = null;
		try {
			
			retVal = this.checkCache(fileName);
			
			if(retVal == null) {
				if(oid != null) {
					url = url + oid;
				}
				
				url = this.addSignature(url);
				Credentials creds = new UsernamePasswordCredentials(
						customerNumber, 
						"" + HTTPHelper._hashCustomerNumber(Long.valueOf(customerNumber).longValue()));
				HttpClientReturn lsv = HTTPHelper.executeServerGet(url, creds, this.getTimeoutInMillis(), this.getTimesToTryIfTimedOut(), this.logger);
				String data = lsv.getPayload();
				
				if(data.startsWith("<ERROR>")) {
					errorMessage = this.getErrorMessageFromResponse(data);
				} else {

					ByteArrayInputStream bis = new ByteArrayInputStream(data.getBytes("UTF-8"));
					
					Unmarshaller u = null;
					try {
						u = this.ssDocUnmarshaller.getUnmarshaller();
						retVal = (SSDocVO)u.unmarshal(bis);
					} catch (JAXBException jex) {
						errorMessage = "Unable to parse response from URL:'" + url + "'.  See extended error message for response.";
						extendedErrorMessage = data;
					} finally {
						this.ssDocUnmarshaller.returnMarshaller(u);
					}

					// The payload is written to the cache only when it parsed, so an unparseable
					// response is never served from disk later.
					if (errorMessage == null) {
						try {
							
							File file = new File(fileName);
							new File(directory).mkdirs();
							this.writeTextFile(file, data);
							file.setLastModified(System.currentTimeMillis() + lsv.getTimeoutInMillis());
							
						} catch (IOException ioex) {
							LoggerHelper.writeToLog(this.logger, Constants.LOG_LEVEL_ERROR, "Error writing cached file -->" + fileName + "\n", ioex);
						}
					}
				}
				
			}
		} catch (Exception ex) {
			LoggerHelper.writeToLog(this.logger, Constants.LOG_LEVEL_ERROR, "Error getting http request",  ex);
			throw new StandardsManagerException("Error",  ex);
		}
		
		if(errorMessage != null) {
			LoggerHelper.writeToLog(this.logger, Constants.LOG_LEVEL_ERROR, errorMessage + "\n" + extendedErrorMessage);
			throw new StandardsManagerException(errorMessage, extendedErrorMessage);
		}
		
		return retVal;
	}
	
	
	/**
	 * An expired file is deleted. An unreadable file is logged and deleted, because Throwable is
	 * caught. Either way the method returns null, which makes getStandard fetch from the server.
	 * The unmarshaller goes back to the pool in finally on every path.
	 */
	private SSDocVO checkCache(String fileName) throws Exception {
		File file = new File(fileName);
		SSDocVO retVal = null;
		if(file.exists()) {

			if(System.currentTimeMillis() > file.lastModified()) {
				file.delete();
			} else {
				Unmarshaller u = null;
				try {
					
					u = this.ssDocUnmarshaller.getUnmarshaller();
					retVal = (SSDocVO)u.unmarshal(file);
					
				} catch (Throwable t) {
					LoggerHelper.writeToLog(this.logger, Constants.LOG_LEVEL_ERROR, "Corrupted cache file: " + fileName,  t);
					file.delete(); //drop the corrupted cache file
				} finally {
					this.ssDocUnmarshaller.returnMarshaller(u);
				}
			}
			
		}
		return retVal;
	}
	
	

	/**
	 * Same expiry and corruption handling as checkCache, but for search results and the search
	 * pool; the two methods must change together.
	 */
	private SearchResultsDocVO checkSearchCache(String fileName) throws Exception {
		File file = new File(fileName);
		SearchResultsDocVO retVal = null;
		if(file.exists()) {

			if(System.currentTimeMillis() > file.lastModified()) {
				file.delete();
			} else {
				Unmarshaller u = null;
				try {
					
					u = this.searchUnmarshaller.getUnmarshaller();
					retVal = (SearchResultsDocVO)u.unmarshal(file);
					
				} catch (Throwable t) {
					LoggerHelper.writeToLog(this.logger, Constants.LOG_LEVEL_ERROR, "Corrupted cache file: " + fileName,  t);
					file.delete(); //drop the corrupted cache file
				} finally {
					this.searchUnmarshaller.returnMarshaller(u);
				}
			}
			
		}
		return retVal;
	}
	
	
	/**
	 * Loads the root document (null oid) and wraps each child entry in a StandardRegion. A root
	 * with no children element yields an empty list.
	 */
	public List<StandardRegion> getRegions(String customerNumber) throws StandardsManagerException {
		SSDocVO vo = this.getStandard(null, customerNumber);
		ArrayList<StandardRegion> result = new ArrayList<StandardRegion>();
		if(vo.getChildren() != null) {
			Iterator<OidURLVO> children = vo.getChildren().getChildrenList().iterator();
			while(children.hasNext()) {
				StandardRegion sr = new StandardRegion(children.next(),this, customerNumber);
				result.add(sr);
			}
		}
		return result;
	}


	protected String getSsBaseURL() {
		return ssBaseURL;
	}

	public int getTimeoutInMillis() {
		return timeoutInMillis;
	}
	/**
	 * Affects only requests made after the call; values already passed to executeServerGet are
	 * unchanged.
	 */
	public void setTimeoutInMillis(int timeoutInMillis) {
		this.timeoutInMillis = timeoutInMillis;
	}
	public int getTimesToTryIfTimedOut() {
		return timesToTryIfTimedOut;
	}
	public void setTimesToTryIfTimedOut(int timesToTryIfTimedOut) {
		this.timesToTryIfTimedOut = timesToTryIfTimedOut;
	}
	public String getAppVersion() {
		return appVersion;
	}
	public String getAppSignature() {
		return appSignature;
	}

	public IManagerLogger getLogger() {
		return logger;
	}

	public void setLogger(IManagerLogger logger) {
		this.logger = logger;
	}

	public String getCacheDirectory() {
		return cacheDirectory;
	}

}
