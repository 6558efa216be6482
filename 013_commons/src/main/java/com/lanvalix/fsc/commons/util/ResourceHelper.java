package com.lanvalix.fsc.commons.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import com.lanvalix.fsc.commons.CommonsException;

/**
 * Finds the files that code ships beside its classes, such as scripts.
 */
public class ResourceHelper
{
    protected ResourceHelper() {
        super();
    }

    /**
     * The URL of path: a resource beside the class (or from the classpath root when path starts
     * with "/"), else one of the thread's class loader, else a file of that name.
     */
    public static URL locateResource(Class<?> owner, String path) throws CommonsException {
        URL url = owner.getResource(path);
        if (url == null && Thread.currentThread().getContextClassLoader() != null) {
            url = Thread.currentThread().getContextClassLoader().getResource(path.startsWith("/") ? path.substring(1) : path);
        }
        if (url == null && new File(path).exists()) {
            try {
                url = new File(path).toURI().toURL();
            }
            catch (MalformedURLException e) {
                throw new CommonsException("Cannot locate resource " + path, e);
            }
        }
        if (url == null) {
            throw new CommonsException("Cannot locate resource " + path + " for " + owner.getName());
        }
        return url;
    }
}
