package com.lanvalix.fsc.destiny.util.filters;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.URLHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads and caches the sites' barcode filter files (URLHelper.getBarcodeFilterFilePath), one a site
 * and type (0 library, 1 textbook ...). When the library filter (type 0) is loaded, a copy of it is
 * kept as the original filter file, if there is none yet.
 */
public final class BarcodeFilterFactory {

    private static final BarcodeFilter NONE = new BarcodeFilter(new Properties());
    private static final Map<String, BarcodeFilter> CACHE = new ConcurrentHashMap<String, BarcodeFilter>();

    private BarcodeFilterFactory() {
    }

    /** @return the site's filter of the type, or null when the site has none. */
    public static BarcodeFilter getBarcodeFilter(Long siteID, int type) throws BaseException {
        String key = siteID + "_" + type;
        BarcodeFilter filter = CACHE.get(key);
        if (filter == null) {
            filter = load(siteID, type);
            CACHE.put(key, filter);
        }
        return filter == NONE ? null : filter;
    }

    /** @return the filtered barcode, or null when the site has no filter or no rule for its length. */
    public static String filter(String barcode, Long siteID, int type) throws BaseException {
        BarcodeFilter filter = getBarcodeFilter(siteID, type);
        return filter == null ? null : filter.filter(barcode);
    }

    public static boolean isFilteringOn(Long siteID, int type) throws BaseException {
        return getBarcodeFilter(siteID, type) != null;
    }

    /** Forget the loaded filters, so that changed files are read again. */
    public static void clearCache() {
        CACHE.clear();
    }

    private static BarcodeFilter load(Long siteID, int type) throws BaseException {
        File file = new File(URLHelper.getBarcodeFilterFilePath(type, siteID));
        if (!file.exists()) {
            return NONE;
        }
        Properties rules = new Properties();
        try {
            InputStream in = new FileInputStream(file);
            try {
                rules.load(in);
            } finally {
                in.close();
            }
            File original = new File(URLHelper.getOrginalBarcodeFilterFilePath(type, siteID));
            if (type == 0 && !original.exists()) {
                Files.copy(file.toPath(), original.toPath());
            }
        } catch (IOException ex) {
            throw new BaseException("Failed to read the barcode filter " + file, ex);
        }
        return new BarcodeFilter(rules);
    }
}
