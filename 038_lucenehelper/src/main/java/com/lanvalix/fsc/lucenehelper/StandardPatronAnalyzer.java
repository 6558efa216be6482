package com.lanvalix.fsc.lucenehelper;

import org.apache.lucene.analysis.standard.StandardAnalyzer;

/**
 * This analyzer uses the standard patron stop words to create an analyzer. This 
 * is useful in unit testing where no index is specified via the URL.
 */
public class StandardPatronAnalyzer extends StandardDestinyAnalyzer {

    /**
     * Builds the index name for "patron"; a null stop word list falls back on STOP_ARRAY.
     */
    public static StandardAnalyzer getInstance() {
        return StandardDestinyAnalyzer
            .getInstance(LuceneWrapperTestHelper.buildIndexFromContext("patron"));
    }


}
