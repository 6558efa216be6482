package com.lanvalix.fsc.destiny.client.common;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.session.cataloging.data.KeywordSearchRecord;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DestinySystemProperties;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.URLHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Caches the cover images of the title peek server (and the images of WebPath search hits) on this server, so that a
 * page names only the passthrough ("/passthrough?image=&lt;key&gt;/&lt;file&gt;") and never the outside host.
 * <p>
 * A request for an image that is not cached (or whose cache time is up) is queued, and a background thread fetches it;
 * until then the caller gets null (or the cached copy while it is refreshed). Each cached file is listed in the
 * ImageCacheData table.
 * <p>
 * The title peek server ({@value #TITLEPEEK_URL_PROPERTY}) is asked
 * {@code <url>?action=<action>&subnumber=<customer number>&isbn=<isbn>&appid=<appid>} and answers an image. Its
 * headers: {@code Cache-Control: max-age=<seconds>} how long the answer stays fresh (an hour without it);
 * {@value #PLACEHOLDER_HEADER}{@code : true} when the image is only a placeholder (the title has no cover, or the ISBN
 * or customer is unknown), which is cached as no image; {@value #STATUS_HEADER}{@code : }{@value #STATUS_EXPIRED} when
 * the customer's subscription has ended: nothing is cached, and the customer's sites stop asking. Appid 5 asks for
 * the search list image, appid 4 with action 2 for the thumbnail, appid 4 otherwise for the title details image.
 */
public class TitlePeekManager implements Runnable
{
    private static final Logger logger = Logger.getLogger(TitlePeekManager.class);

    /** the setting of the title peek server's query URL (DestinySystemProperties.getTitlepeekURL) */
    public static final String TITLEPEEK_URL_PROPERTY = "TITLEPEEK_URL";
    /** the response header that tells an expired customer ({@value #STATUS_EXPIRED}) */
    public static final String STATUS_HEADER = "TitlePeek-Status";
    public static final String STATUS_EXPIRED = "_64_";
    /** the response header that tells a placeholder image ("true") */
    public static final String PLACEHOLDER_HEADER = "TitlePeek-Placeholder";
    /** the passthrough's service path of the search list images */
    public static final String QUEST_SERVICE_PATH = "VOPAC";

    static final int TYPE_QUEST = 0;
    static final int TYPE_THUMBNAIL = 1;
    static final int TYPE_DETAILS = 2;
    static final int TYPE_WEBPATH = 3;

    private static final long DEFAULT_EXPIRATION_MILLIS = 60L * 60L * 1000L;
    private static final int TIMEOUT_MILLIS = 10000;
    private static final Pattern MAX_AGE = Pattern.compile("max-age\\s*=\\s*(\\d+)");

    private static TitlePeekManager titlePeekManager;

    private final TPQueue tpQueue = new TPQueue();
    /** customers whose subscription the server said has ended, until their sites are switched off */
    private final Set<String> expiredCustomers = Collections.synchronizedSet(new HashSet<String>());
    private volatile Thread thread;
    private volatile boolean running;

    private TitlePeekManager()
    {}

    /**
     * @return the manager, its queue thread started
     */
    public static synchronized TitlePeekManager getTitlePeekManager()
    {
        if (titlePeekManager == null) {
            titlePeekManager = new TitlePeekManager();
        }
        titlePeekManager.start();
        return titlePeekManager;
    }

    public static synchronized void stopTitlePeekManager()
    {
        if (titlePeekManager != null) {
            titlePeekManager.running = false;
            Thread t = titlePeekManager.thread;
            if (t != null) {
                t.interrupt();
            }
        }
    }

    private synchronized void start()
    {
        if (running && thread != null && thread.isAlive()) {
            return;
        }
        running = true;
        thread = new Thread(this, "TitlePeekManager");
        thread.setDaemon(true);
        thread.start();
    }

    public TPQueue getTPQueue_TestingOnly()
    {
        return tpQueue;
    }

    public boolean isRunning()
    {
        return running && thread != null && thread.isAlive();
    }

    // ------------------------------------------------------------------ title peek images

    /**
     * @param record the title; its multi title peek ISBN ("isbn,isbn,...") names the ISBNs to try, in order
     * @return the passthrough path of the first of the title's ISBNs that has a cached cover, or null
     */
    public String getPathToImage(KeywordSearchRecord record, String customerNumber, int appID, int action,
        SessionStoreProxy store)
    {
        return getPathToImage(store, record == null ? null : record.getMultiTitlePeekISBN(), customerNumber, appID,
            action);
    }

    /**
     * @param multiISBN the ISBNs to try, in order, separated by commas
     * @return the passthrough path of the first ISBN with a cached cover, or null; an ISBN not cached or out of date
     *         is queued to be fetched
     */
    public String getPathToImage(SessionStoreProxy store, String multiISBN, String customerNumber, int appID,
        int action)
    {
        ensureAllowTitlePeek(store, customerNumber, appID, action);
        try {
            if (store != null && !store.allowTitlePeek()) {
                return null;
            }
        } catch (BaseException ex) {
            logger.error("Failed to read whether the site allows title peek", ex);
            return null;
        }
        List<String> isbns = getISBNList(parseMultiISBNS(multiISBN));
        if (isbns.isEmpty()) {
            return null;
        }
        int type = getImageType(appID, action);
        String path = null;
        boolean fetch = false;
        long now = System.currentTimeMillis();
        for (String isbn : isbns) {
            File file = getCachedFile(type, isbn);
            if (!file.exists()) {
                fetch = true;
                continue;
            }
            // a cached file's modification time is the time its answer runs out
            if (file.lastModified() < now) {
                fetch = true;
            }
            if (path == null && file.length() > 1) {
                path = getPassthroughPath(getServicePath(type), file.getName());
            }
        }
        if (fetch) {
            queue(isbns, customerNumber, appID, action, type);
        }
        if (type == TYPE_THUMBNAIL && Boolean.parseBoolean(System.getProperty("PREFETCH_TITLE_DETAILS_IMAGE", "true"))) {
            boolean detailsCached = true;
            for (String isbn : isbns) {
                detailsCached &= getCachedFile(TYPE_DETAILS, isbn).exists();
            }
            if (!detailsCached) {
                queue(isbns, customerNumber, appID, 4, TYPE_DETAILS);
            }
        }
        return path;
    }

    /**
     * @return true when the title details image of the first cached of the ISBNs is the one byte placeholder that an
     *         error or a blank answer leaves
     */
    public boolean isISBNOneByte(String multiISBN)
    {
        for (String isbn : getISBNList(parseMultiISBNS(multiISBN))) {
            File file = getCachedFile(TYPE_DETAILS, isbn);
            if (file.exists()) {
                if (file.length() > 1) {
                    return false;
                }
                if (file.length() == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Switches title peek off for the session and the customer's sites once the server has said that the customer's
     * subscription has ended.
     */
    public void ensureAllowTitlePeek(SessionStoreProxy store, String customerNumber, int appID, int action)
    {
        if (customerNumber == null || !expiredCustomers.remove(customerNumber)) {
            return;
        }
        logger.warn("Title peek subscription of customer " + customerNumber + " has ended; title peek is turned off");
        PooledConnection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = new PooledConnection();
            stmt = conn.prepareStatement("UPDATE ConfigSite SET AllowTitlePeek = ? WHERE CustomerNumber = ?");
            stmt.setBoolean(1, false);
            stmt.setString(2, customerNumber);
            stmt.executeUpdate();
        } catch (Exception ex) {
            logger.error("Failed to turn off title peek of customer " + customerNumber, ex);
        } finally {
            DbUtilCommon.closeNoThrow(null, stmt, conn);
        }
        if (store != null) {
            store.setAllowTitlePeek(Boolean.FALSE);
        }
    }

    // ------------------------------------------------------------------ WebPath images

    /**
     * @param artID the image's ID at WebPath, which names the cached file
     * @param artURL the image at WebPath
     * @return the passthrough path of the cached image; the outside URL itself (queued to be cached) while it is not
     *         cached; null for no image
     */
    public String getPathToWebPathImage(String artID, String artURL)
    {
        if (StringHelper.isEmptyOrWhitespace(artURL)) {
            return null;
        }
        if (!URLHelper.isURL(artURL)) {
            return artURL;
        }
        String servicePath = artURL.substring(artURL.indexOf("://") + 3);
        int slash = servicePath.lastIndexOf('/');
        String name = servicePath.substring(slash + 1);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        servicePath = slash > 0 ? servicePath.substring(0, slash) : servicePath;
        if (!StringHelper.isEmptyOrWhitespace(artID)) {
            int dot = name.lastIndexOf('.');
            name = artID.trim() + (dot >= 0 ? name.substring(dot) : "");
        }
        name = name.replaceAll("[^A-Za-z0-9._-]", "_");
        File file = new File(getCacheDir(servicePath), name);
        if (file.exists() && file.length() > 0) {
            return getPassthroughPath(servicePath, name);
        }
        QueueValue value = new QueueValue(artURL, null, TYPE_WEBPATH);
        value.getFilenameAndUrl().add(new FilenameAndURL(file.getPath(), artURL));
        tpQueue.add(value);
        return artURL;
    }

    // ------------------------------------------------------------------ ISBN lists

    /**
     * @return the valid ISBNs of the comma separated list, sortable and separated by commas; null when there is none
     */
    public static String parseMultiISBNS(String multiISBN)
    {
        if (multiISBN == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String part : multiISBN.split(",")) {
            ISBN isbn = new ISBN(part.trim());
            if (part.trim().length() > 0 && isbn.isValid()) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(isbn.getSortable());
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    /**
     * @return the ISBNs of the comma separated list, at most MAX_TITLEPEEK_ISBNS of them (all when it is not a number)
     */
    public List<String> getISBNList(String isbns)
    {
        List<String> list = new ArrayList<String>();
        if (StringHelper.isEmptyOrWhitespace(isbns)) {
            return list;
        }
        int max = Integer.MAX_VALUE;
        try {
            max = Integer.parseInt(System.getProperty("MAX_TITLEPEEK_ISBNS", String.valueOf(Integer.MAX_VALUE)).trim());
        } catch (NumberFormatException ex) {
            // not a number: no limit
        }
        for (String isbn : isbns.split(",")) {
            if (list.size() >= max) {
                break;
            }
            if (isbn.trim().length() > 0) {
                list.add(isbn.trim());
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ the cache

    static int getImageType(int appID, int action)
    {
        if (appID == 5) {
            return TYPE_QUEST;
        }
        return action == 2 ? TYPE_THUMBNAIL : TYPE_DETAILS;
    }

    static String getTitlePeekURL()
    {
        return DestinySystemProperties.getTitlepeekURL();
    }

    static String getServicePath(int type)
    {
        if (type == TYPE_QUEST) {
            return QUEST_SERVICE_PATH;
        }
        String url = getTitlePeekURL();
        int scheme = url.indexOf("://");
        return scheme >= 0 ? url.substring(scheme + 3) : url;
    }

    static File getCacheDir(String servicePath)
    {
        return new File(URLHelper.getCachePathForImages(), servicePath.replace(':', '_'));
    }

    /**
     * Creates the cache folders of the title peek service and of the search list images. The callers do not show
     * what the flag picks; both values create the same folders.
     */
    public void createCacheDirIfItDoesntExist(boolean flag)
    {
        getCacheDir(getServicePath(TYPE_DETAILS)).mkdirs();
        getCacheDir(getServicePath(TYPE_QUEST)).mkdirs();
    }

    /**
     * Waits up to 30 seconds until the cached image of the ISBN of that type (0 search list, 1 thumbnail, 2 title
     * details) exists, or with exists false until it is gone.
     *
     * @throws IllegalStateException when it does not come (or go) in time
     */
    public static void testWaitForCachedISBNExistence(String isbn, int type, boolean exists) throws InterruptedException
    {
        File file = getCachedFile(type, isbn);
        for (int i = 0; i < 300 && file.exists() != exists; i++) {
            Thread.sleep(100);
        }
        if (file.exists() != exists) {
            throw new IllegalStateException(file + (exists ? " was not cached" : " is still cached"));
        }
    }

    static File getCachedFile(int type, String isbn)
    {
        return new File(getCacheDir(getServicePath(type)), isbn + (type == TYPE_THUMBNAIL ? "_thumbnail.gif" : ".gif"));
    }

    static String getPassthroughPath(String servicePath, String fileName)
    {
        return "/passthrough?image=" + PassThroughServlet.getDirectoryKey(servicePath) + "/" + fileName;
    }

    private void queue(List<String> isbns, String customerNumber, int appID, int action, int type)
    {
        StringBuilder key = new StringBuilder();
        for (String isbn : isbns) {
            key.append(key.length() > 0 ? "," : "").append(isbn);
        }
        QueueValue value = new QueueValue(key.toString(), customerNumber, type);
        value.contextName = UserContext.getMyContextName();
        for (String isbn : isbns) {
            String url = getTitlePeekURL() + "?action=" + action + "&subnumber=" + encode(customerNumber) + "&isbn="
                + isbn + "&appid=" + appID;
            value.getFilenameAndUrl().add(new FilenameAndURL(getCachedFile(type, isbn).getPath(), url));
        }
        tpQueue.add(value);
    }

    private static String encode(String s)
    {
        try {
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public void run()
    {
        while (running) {
            QueueValue value;
            try {
                value = tpQueue.take();
            } catch (InterruptedException ex) {
                break;
            }
            if (value.contextName != null) {
                UserContext.setMyContextName(value.contextName);
            }
            for (FilenameAndURL fau : value.getFilenameAndUrl()) {
                try {
                    fetch(value, fau);
                } catch (Exception ex) {
                    logger.error("Failed to cache " + fau.getUrl(), ex);
                }
            }
        }
        running = false;
    }

    /** Fetches one image and caches the answer; an expired customer's answer is not cached. */
    private void fetch(QueueValue value, FilenameAndURL fau) throws IOException
    {
        byte[] data;
        long expires = System.currentTimeMillis() + DEFAULT_EXPIRATION_MILLIS;
        boolean noImage;
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(fau.getUrl()).openConnection();
            con.setConnectTimeout(TIMEOUT_MILLIS);
            con.setReadTimeout(TIMEOUT_MILLIS);
            int code = con.getResponseCode();
            String status = con.getHeaderField(STATUS_HEADER);
            if (STATUS_EXPIRED.equals(status) && value.customerNumber != null) {
                expiredCustomers.add(value.customerNumber);
                return;
            }
            Matcher m = MAX_AGE.matcher(String.valueOf(con.getHeaderField("Cache-Control")));
            if (m.find()) {
                expires = System.currentTimeMillis() + Long.parseLong(m.group(1)) * 1000L;
            }
            noImage = code != HttpURLConnection.HTTP_OK || Boolean.parseBoolean(con.getHeaderField(PLACEHOLDER_HEADER));
            data = noImage ? new byte[0] : readAll(con.getInputStream());
        } catch (IOException ex) {
            logger.warn("Title peek server did not answer " + fau.getUrl() + ": " + ex);
            data = new byte[0];
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        // no title details image is kept as a one byte placeholder, which the pages show as the default cover
        if (data.length == 0 && value.type == TYPE_DETAILS) {
            data = new byte[] {0};
        }
        File file = new File(fau.getFilename());
        file.getParentFile().mkdirs();
        File temp = new File(file.getPath() + ".tmp");
        FileOutputStream out = new FileOutputStream(temp);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        if (!temp.renameTo(file)) {
            file.delete();
            if (!temp.renameTo(file)) {
                throw new IOException("Cannot write " + file);
            }
        }
        file.setLastModified(expires);
        recordInDatabase(file);
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Lists the cached file in ImageCacheData by its path under the image cache folder. */
    private static void recordInDatabase(File file)
    {
        String root = new File(URLHelper.getCachePathForImages()).getAbsolutePath().replace('\\', '/');
        String path = file.getAbsolutePath().replace('\\', '/');
        String location = path.startsWith(root) ? path.substring(root.length()) : path;
        PooledConnection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = new PooledConnection();
            stmt = conn.prepareStatement("DELETE FROM ImageCacheData WHERE ImagePath = ?");
            stmt.setString(1, location);
            stmt.executeUpdate();
            stmt.close();
            stmt = conn.prepareStatement("INSERT INTO ImageCacheData (ImagePath, FileSize, CacheDate) VALUES (?, ?, ?)");
            stmt.setString(1, location);
            stmt.setLong(2, file.length());
            stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis() / 1000L * 1000L));
            stmt.executeUpdate();
        } catch (Exception ex) {
            logger.error("Failed to list the cached image " + location, ex);
        } finally {
            DbUtilCommon.closeNoThrow(null, stmt, conn);
        }
    }

    // ------------------------------------------------------------------ the queue

    /** The images waiting to be fetched, oldest first, at most TITLEPEEK_MANAGER_MAX_TPQUEUE_SIZE of them. */
    public static class TPQueue
    {
        public final LinkedList<QueueValue> tpQueue = new LinkedList<QueueValue>();
        private int maxSize;

        TPQueue()
        {
            reloadMaxSize();
        }

        public synchronized void reloadMaxSize()
        {
            try {
                maxSize = Integer.parseInt(System.getProperty("TITLEPEEK_MANAGER_MAX_TPQUEUE_SIZE", "500").trim());
            } catch (NumberFormatException ex) {
                maxSize = 500;
            }
        }

        /** Queues the value unless the same images are queued already or the queue is full. */
        synchronized void add(QueueValue value)
        {
            if (tpQueue.size() >= maxSize) {
                return;
            }
            for (Iterator<QueueValue> it = tpQueue.iterator(); it.hasNext();) {
                QueueValue queued = it.next();
                if (queued.key.equals(value.key) && queued.type == value.type) {
                    return;
                }
            }
            tpQueue.add(value);
            notifyAll();
        }

        synchronized QueueValue take() throws InterruptedException
        {
            while (tpQueue.isEmpty()) {
                wait();
            }
            return tpQueue.removeFirst();
        }

        public synchronized boolean isEmpty()
        {
            return tpQueue.isEmpty();
        }
    }

    /** One queued request: the ISBNs (or WebPath image) and the files their answers go to. */
    public static class QueueValue
    {
        final String key;
        final String customerNumber;
        final int type;
        String contextName;
        private final List<FilenameAndURL> filenameAndUrl = new ArrayList<FilenameAndURL>();

        QueueValue(String key, String customerNumber, int type)
        {
            this.key = key;
            this.customerNumber = customerNumber;
            this.type = type;
        }

        public List<FilenameAndURL> getFilenameAndUrl()
        {
            return filenameAndUrl;
        }
    }

    public static class FilenameAndURL
    {
        private final String filename;
        private final String url;

        FilenameAndURL(String filename, String url)
        {
            this.filename = filename;
            this.url = url;
        }

        public String getFilename()
        {
            return filename;
        }

        public String getUrl()
        {
            return url;
        }
    }
}
