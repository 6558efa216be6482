/*
 * Carries one index's stop word array, which may be null.
 */
package com.lanvalix.fsc.lucenehelper;

public class StopWordsVO {
    public String[] stopWords = null;

    public StopWordsVO(String[] stopWords) {
        this.stopWords = stopWords;
    }


}
