package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.FileHelper;

import java.io.File;

import org.apache.log4j.Logger;

/** Files and folders of the server, beside URLHelper's paths. */
public final class DestinyFileHelper {

    /** The folders inside a district's resource folder (see URLHelper). */
    private static final String[] DISTRICT_RESOURCES_FOLDERS = { "digitalResources", "images/textbook", "images/asset",
        "images/media", "images/patron", "barcodeFilters" };

    private DestinyFileHelper() {
    }

    /**
     * Makes a district's resource folder and the folders inside it.
     *
     * @param purpose what the folders are for, in the log
     * @throws BaseException when a folder can't be made
     */
    public static void createDistrictResourcesFolders(Logger logger, String purpose, String districtResourcesDir)
        throws BaseException {
        for (String folder : DISTRICT_RESOURCES_FOLDERS) {
            File dir = new File(districtResourcesDir, folder);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new BaseException(purpose + ": could not create " + dir);
            }
        }
        logger.info(purpose + ": created " + districtResourcesDir);
    }

    /** Deletes a district's resource folder with all it holds; a failure is only logged. */
    public static void deleteDistrictResourcesFolders(Logger logger, String purpose, String districtResourcesDir) {
        if (FileHelper.deleteDirectoryAndContents(districtResourcesDir)) {
            logger.info(purpose + ": deleted " + districtResourcesDir);
        }
        else {
            logger.warn(purpose + ": could not delete " + districtResourcesDir);
        }
    }

    /**
     * @param resourceName a class path resource, relative to the class's package or absolute
     *        ("com/.../x.gif" or "/com/.../x.gif")
     * @return the resource's file path
     * @throws IllegalArgumentException when there is no such resource file
     */
    public static String locateResource(Class<?> near, String resourceName) {
        java.net.URL url = near.getResource(resourceName);
        if (url == null) {
            url = near.getClassLoader().getResource(resourceName.startsWith("/") ? resourceName.substring(1) : resourceName);
        }
        if (url == null) {
            throw new IllegalArgumentException("No resource " + resourceName + " near " + near.getName());
        }
        try {
            return new File(url.toURI()).getPath();
        }
        catch (java.net.URISyntaxException ex) {
            throw new IllegalArgumentException("Resource " + resourceName + " is no file: " + url, ex);
        }
    }
}
