package com.lanvalix.fsc.dap.util.search;

import org.apache.lucene.util.Version;

/**
 * Common data available to classes that want to access Lucene libraries
 * 
 */
public interface SearchConstants {
    /**
     * Follows whichever Lucene release is on the classpath.
     */
    public static final Version LUCENE_VERSION = Version.LATEST;
}
