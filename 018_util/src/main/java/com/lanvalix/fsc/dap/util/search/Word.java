package com.lanvalix.fsc.dap.util.search;

/**
 * POJO used to break word-text into a list.
 * 
 * See WordUtils class for details
 * 
 */
public class Word {
    private String text;
    /**
     * Character offset where this token starts in the tokenized text.
     */
    private int startOffset;

    public Word(String word, int startOffset) {
        text = word;
        this.startOffset = startOffset;
    }

    public String getText() {
        return text;
    }

    public int getStartOffset() {
        return startOffset;
    }
}
