package com.lanvalix.fsc.armstrong.client.interfaces;

import com.lanvalix.fsc.commons.io.file.FileHelper;
import com.lanvalix.fsc.commons.string.StringHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.log4j.Logger;

/**
 * Class <code>ArmstrongUtils</code> is a class of utilites.
 */
public class ArmstrongUtils {

	private static final Logger logger = Logger.getLogger(ArmstrongUtils.class);

	/**
	 * A GET HTTP request is made to an Armstrong servlet. The servlet sends back
	 * the specified file and it is saved to the output location specified.
	 */
	public static void archiveServerFile(ArmstrongConfigDataInterface configData, Long runID, String relativePathFromJBossBin, String destinationFileName) {
		// Every failure is logged and swallowed, so callers never see an exception from this
		// method. That includes a bad URL, an unwritable directory, or a download error.
		try {
			String baseCanonicalPath = getReportSummaryPath(configData, runID).getCanonicalPath();
			logger.info("Starting archive of " + destinationFileName);
			// The server answers this request with the contents of the file specified.
			String serverURL = configData.getArmstrongServerHttpURL();
			// The relative path is URL-encoded as UTF-8 so it travels as one query value, e.g.
			// "log/server.log" becomes "log%2Fserver.log".
			String url = serverURL + "?getServerFile=" + URLEncoder.encode(relativePathFromJBossBin, "UTF-8");
			File localFile = new File(baseCanonicalPath, destinationFileName);
			ArmstrongUtils.downloadToDisk(new URL(url), localFile);
			logger.info("Finished archive of " + destinationFileName);
		} catch (Exception ex) {
			logger.error("Failed to archive " + destinationFileName, ex);
		}
	}


	/** returns the currently configured directory to use for summary reports
	 * The directory will be created if it doesn't already exist.
	 *
	 * @return the path of the directory to use
	 */
	public static File getReportSummaryPath(ArmstrongConfigDataInterface configData, Long runID) throws IOException {
		File baseOutputPath = null;

		if (StringHelper.isEmpty(configData.getSummaryPath())) {
			// With no summary path configured, each run gets its own directory, e.g. run 42 writes
			// under ./output/42/.
			baseOutputPath = new File("./output/" + runID + "/");
		} else {
			baseOutputPath = new File(configData.getSummaryPath());
		}
		// The result of mkdirs is not checked. A directory that cannot be created only shows up
		// when the file is written.
		baseOutputPath.mkdirs();

		return baseOutputPath;
	}


	/**
	 * Given a URL, it downloads the file to the specified location.
	 */
	public static void downloadToDisk(URL url, File destinationFile) throws IOException {

		InputStream is = null;
		HttpURLConnection conn = null;

		try {
			conn = (HttpURLConnection)url.openConnection();
			is = conn.getInputStream();
			String dest = destinationFile.getAbsolutePath();
			FileHelper.writeStreamToDisk(is, dest);
		} catch (IOException ex) {

			// A missing file on the server is only logged, not treated as an error.
			if (conn != null && conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				logger.warn("Could not find file " + destinationFile + " on server.");
			} else {
				// Any other I/O failure propagates to the caller. That includes one raised while
				// reading the response code.
				throw ex;
			}
		} finally {
			// Only the stream is closed here; the connection itself is not disconnected.
			if (is != null) {
				is.close();
			}
		}

	}
}
