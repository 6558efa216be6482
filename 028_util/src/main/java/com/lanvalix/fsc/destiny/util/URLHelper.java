package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.consortium.UserContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.nio.charset.Charset;

/**
 * The server's folders (beside the JBoss folder: fsc/, with one districtResources/&lt;district&gt;/
 * folder a district) and HTTP downloads.
 */
public final class URLHelper {

    private static String jbossHomeOverride;

    /** service path (an image host's folder) to its passthrough directory key */
    private static final Map<String, String> fileCache = new HashMap<String, String>();

    private URLHelper() {
    }

    // ---------------------------------------------------------------- folders

    /**
     * @return the passthrough directory keys of this server, by the service path (an outside image
     *         folder) they stand for; synchronize on it to read and write it
     */
    public static Map<String, String> getFileCache() {
        return fileCache;
    }

    /** Forgets every passthrough directory key (tests start from an empty cache). */
    public static void TESTONLY_Clear_File_Cache() {
        synchronized (fileCache) {
            fileCache.clear();
        }
    }

    /** @return the JBoss folder (jboss.home.dir, else JBOSS_HOME, else ./jboss). */
    public static String getJBossHome() {
        if (jbossHomeOverride != null) {
            return jbossHomeOverride;
        }
        return System.getProperty("jboss.home.dir", System.getProperty("JBOSS_HOME", "jboss"));
    }

    public static void setJBossHomeDir_TEST_ONLY(String jbossHome) {
        jbossHomeOverride = jbossHome;
    }

    /** @return the fsc folder: FSC_DESTINY_HOME, else fsc beside the JBoss folder. */
    public static String getFSCPath() {
        String home = System.getenv("FSC_DESTINY_HOME");
        if (home != null) {
            return home;
        }
        File parent = new File(getJBossHome()).getAbsoluteFile().getParentFile();
        return new File(parent, "fsc").getPath();
    }

    public static String getFSCBinPath() {
        return getFSCPath() + "/bin";
    }

    /** @return the current district's resource folder, ending in "/". */
    public static String getDistrictResourcesPath() {
        return getDistrictResourcesPath(UserContext.getMyContextName());
    }

    /** @return the named district's resource folder, ending in "/". */
    public static String getDistrictResourcesPath(String contextName) {
        return getFSCPath() + "/districtResources/" + (contextName == null ? "" : contextName.toLowerCase() + "/");
    }

    /** @return the current district's folder of the patron import files of a site. */
    public static String getAbsoluteImportPatronPath(Long siteID) {
        return getDistrictResourcesPath() + "importpatron/" + siteID;
    }

    /** @return the digital resources folder, relative to the district's folder. */
    public static String getDigitalResourcesPath() {
        return "digitalResources";
    }

    public static String getAbsoluteDigitalResourcesPath() {
        return getDistrictResourcesPath() + getDigitalResourcesPath();
    }

    public static String getTextbookPictureBasePath() {
        return getDistrictResourcesPath() + "images/textbook/";
    }

    public static String getAssetPictureBasePath() {
        return getDistrictResourcesPath() + "images/asset/";
    }

    public static String getMediaPictureBasePath() {
        return getDistrictResourcesPath() + "images/media/";
    }

    /** @return the web app's URL of a library title's picture, by its file name */
    public static String getLibraryPictureURL(String fileName) {
        return "/imagestore/library/" + fileName;
    }

    public static String getPatronPictureBasePath() {
        return getDistrictResourcesPath() + "images/patron/";
    }

    /** @return the folder of copy and title documents, relative to the district's folder. */
    public static String getRelativeDocumentPath() {
        return "documents";
    }

    /** @return the current district's folder of copy and title documents. */
    public static String getAbsoluteCopyDocumentPath() {
        return getDistrictResourcesPath() + getRelativeDocumentPath();
    }

    /** @return the current district's folder of documents, the one that holds the copy and title documents. */
    public static String getAbsoluteDocumentsPath() {
        return getAbsoluteCopyDocumentPath();
    }

    /** @return the current district's folder of digital content providers' images. */
    public static String getDigitalContentProviderPath() {
        return getDistrictResourcesPath() + "digitalContentProviders";
    }

    /** @return the server's folder of cached images (outside image hosts' pictures), ending in "/". */
    public static String getCachePathForImages() {
        return getFSCPath() + "/imageCache/";
    }

    /** @return true when the text is a URL with a scheme (http://..., ftp://...), not a file name. */
    public static boolean isURL(String text) {
        if (text == null) {
            return false;
        }
        try {
            return new URL(text).getProtocol().length() > 1;
        }
        catch (java.net.MalformedURLException notURL) {
            return false;
        }
    }

    /** @return the site's barcode filter file of the type (0 library, 1 textbook ...). */
    public static String getBarcodeFilterFilePath(int type, Long siteID) {
        return getDistrictResourcesPath() + "barcodeFilters/" + siteID + "_" + type + ".properties";
    }

    /** @return the copy of the site's barcode filter file as it was first loaded. */
    public static String getOrginalBarcodeFilterFilePath(int type, Long siteID) {
        return getDistrictResourcesPath() + "barcodeFilters/" + siteID + "_" + type + ".original.properties";
    }

    // ---------------------------------------------------------------- URLs

    /** Appends paramName=paramVal to the URL's query, both URL-encoded in UTF-8; null is sent empty. */
    public static String addHREFParam(String url, String paramName, Object paramVal) {
        char separator = url.indexOf('?') >= 0 ? '&' : '?';
        String value = paramVal != null ? paramVal.toString() : "";
        try {
            return url + separator + URLEncoder.encode(paramName, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * @return a server socket on the port, else on the next free one of the following ports
     *         (tries ports in all)
     */
    /**
     * @param contextName the district whose picture it is, or null for the current one
     * @return the web app's URL of a patron's picture, by its file name; null for no picture
     */
    public static String getPatronPictureURL(String pictureName, String contextName) {
        if (pictureName == null || pictureName.trim().length() == 0) {
            return null;
        }
        String url = "/imagestore/patrons/" + pictureName;
        return (contextName == null) ? url : addHREFParam(url, "context", contextName);
    }

    public static java.net.ServerSocket startServerSocket(int tries, int port) throws IOException {
        IOException last = null;
        for (int i = 0; i < Math.max(1, tries); i++) {
            try {
                return new java.net.ServerSocket(port + i);
            } catch (IOException ex) {
                last = ex;
            }
        }
        throw last;
    }

    /**
     * @return the body the URL answers, after up to the given number of tries
     */
    public static byte[] downloadFromURL(String url, int tries, int timeoutMillis) throws BaseException {
        return exchange(url, tries, timeoutMillis, null, null, null);
    }

    /**
     * Posts the data as one file of a multipart form and returns the body of the answer.
     */
    public static byte[] downloadFromURLAndMultipartData(String url, int tries, int timeoutMillis, byte[] data,
                                                         String fieldName, String fileName) throws BaseException {
        return exchange(url, tries, timeoutMillis, data, fieldName, fileName);
    }

    /** @return the text the URL answers, read in the charset (null: UTF-8), with the URLDOWNLOAD_* timeouts */
    public static String downloadFromURLToString(String url, String charset, int tries) throws BaseException {
        Charset cs = Charset.forName(charset == null ? "UTF-8" : charset);
        return new String(exchange(url, tries, downloadTimeout(), null, null, null, null), cs);
    }

    /**
     * Posts the text and returns the text of the answer, with the URLDOWNLOAD_* timeouts.
     * @param typeOrCharset the content type sent ("text/xml"), or the charset of both texts ("ISO-8859-1"; else UTF-8)
     */
    public static String downloadFromURLToStringByPOST(String url, String body, String typeOrCharset, int tries)
        throws BaseException {
        boolean isCharset = typeOrCharset != null && typeOrCharset.indexOf('/') < 0 && Charset.isSupported(typeOrCharset);
        Charset cs = Charset.forName(isCharset ? typeOrCharset : "UTF-8");
        String type = isCharset || typeOrCharset == null ? "text/plain; charset=" + cs.name() : typeOrCharset;
        return new String(exchange(url, tries, downloadTimeout(), body.getBytes(cs), null, null, type), cs);
    }

    /** @return the larger of the URLDOWNLOAD_CONNECT_TIMEOUT and URLDOWNLOAD_DATA_TIMEOUT settings (default 60000 ms). */
    private static int downloadTimeout() {
        return Math.max(PropertyHelper.getSystemProperty("URLDOWNLOAD_CONNECT_TIMEOUT", 60000),
                        PropertyHelper.getSystemProperty("URLDOWNLOAD_DATA_TIMEOUT", 60000));
    }

    private static byte[] exchange(String url, int tries, int timeoutMillis, byte[] data, String fieldName, String fileName)
        throws BaseException {
        return exchange(url, tries, timeoutMillis, data, fieldName, fileName, null);
    }

    /** @param contentType the type of a raw body (null: data is sent as one file of a multipart form) */
    private static byte[] exchange(String url, int tries, int timeoutMillis, byte[] data, String fieldName, String fileName,
                                   String contentType) throws BaseException {
        IOException last = null;
        for (int attempt = 0; attempt < Math.max(1, tries); attempt++) {
            try {
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                con.setConnectTimeout(timeoutMillis);
                con.setReadTimeout(timeoutMillis);
                if (data != null && contentType != null) {
                    con.setDoOutput(true);
                    con.setRequestMethod("POST");
                    con.setRequestProperty("Content-Type", contentType);
                    OutputStream out = con.getOutputStream();
                    try {
                        out.write(data);
                    } finally {
                        out.close();
                    }
                } else if (data != null) {
                    String boundary = "----destiny" + System.currentTimeMillis();
                    con.setDoOutput(true);
                    con.setRequestMethod("POST");
                    con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    OutputStream out = con.getOutputStream();
                    try {
                        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fieldName
                                   + "\"; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                                      .getBytes("UTF-8"));
                        out.write(data);
                        out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
                    } finally {
                        out.close();
                    }
                }
                return readBody(con);
            } catch (IOException ex) {
                last = ex;
            }
        }
        throw new BaseException("Failed to download " + url, last);
    }

    /**
     * @return the body of the connection's answer as UTF-8 text: the error body when the status is
     *         400 or above, so that the caller can still read the status afterwards
     */
    public static String parseHttpURLConnectionBodyContents(HttpURLConnection con) throws IOException {
        return new String(readBody(con), "UTF-8");
    }

    private static byte[] readBody(HttpURLConnection con) throws IOException {
        InputStream in = con.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST ? con.getErrorStream() : con.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0;) {
                    body.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
        }
        return body.toByteArray();
    }

    /**
     * Tries startingPort through startingPort+numTries-1 and returns the first one that a server
     * socket can bind on this machine (it is closed right away).
     *
     * @param portName what the port is for, named in the error
     * @throws IllegalStateException when none of the ports is free
     */
    public static int findOpenPort(int startingPort, String portName, int numTries) {
        for (int i = 0; i < numTries; i++) {
            java.net.ServerSocket socket = null;
            try {
                socket = new java.net.ServerSocket(startingPort + i);
                return startingPort + i;
            }
            catch (IOException inUse) {
                // try the next one
            }
            finally {
                if (socket != null) {
                    try {
                        socket.close();
                    }
                    catch (IOException ignored) {
                    }
                }
            }
        }
        throw new IllegalStateException("No free " + portName + " port from " + startingPort + " in " + numTries + " tries");
    }

    /**
     * The heading ID of a WebPath Express link: the first eight digits (zero-padded) of its "h"
     * parameter, e.g. ".../856?h=00001258342" gives 1258.
     *
     * @return null when the URL has no such parameter
     */
    public static Long getWebPathHeadingIDFromURL(String url) {
        if (url == null) {
            return null;
        }
        int query = url.indexOf('?');
        if (query < 0) {
            return null;
        }
        for (String param : url.substring(query + 1).split("&")) {
            if (param.startsWith("h=")) {
                String value = param.substring(2);
                String heading = value.length() > 8 ? value.substring(0, 8) : value;
                try {
                    return Long.valueOf(heading);
                }
                catch (NumberFormatException notNumeric) {
                    return null;
                }
            }
        }
        return null;
    }
}
