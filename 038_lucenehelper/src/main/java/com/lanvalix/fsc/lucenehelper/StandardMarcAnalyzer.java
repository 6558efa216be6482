package com.lanvalix.fsc.lucenehelper;

import org.apache.lucene.analysis.standard.StandardAnalyzer;

/**
 * This analyzer uses the standard marc stop words to create an analyzer. This 
 * is useful in unit testing where no index is specified via the URL.
 */
public class StandardMarcAnalyzer extends StandardDestinyAnalyzer {

    /**
     * Builds the index name for "marc", whose stop words fall back on STOP_ARRAY when none are
     * defined.
     */
    public static StandardAnalyzer getInstance() {
        return StandardDestinyAnalyzer
            .getInstance(LuceneWrapperTestHelper.buildIndexFromContext("marc"));
    }


}
