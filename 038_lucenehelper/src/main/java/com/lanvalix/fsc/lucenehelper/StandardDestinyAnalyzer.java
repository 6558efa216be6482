package com.lanvalix.fsc.lucenehelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.lucene.analysis.standard.StandardAnalyzer;

/**
 * Builds a standard analyzer with the index's stop words, or with STOP_ARRAY
 * when the index has none.
 */
public class StandardDestinyAnalyzer {

    public static StandardAnalyzer getInstance(String indexName) {

        // The second lookup hits the stop word cache; STOP_ARRAY is used only when the index
        // yields null.
        List<String> list = Arrays.asList(StopWordsHelper.getStopWordsNow(indexName) != null
                                ? StopWordsHelper.getStopWordsNow(indexName)
                                : LuceneWrapper.STOP_ARRAY);
        // The set drops duplicate stop words from the file.
        HashSet<String> set = new HashSet<String>(list);
        return new StandardAnalyzer(LuceneWrapper.VERSION_IN_USE, set);
    }


}
