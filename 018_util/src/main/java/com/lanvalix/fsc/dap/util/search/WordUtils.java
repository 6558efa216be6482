/*
 * Splits text into words with Lucene's StandardTokenizer and cuts readable excerpts from it. The
 * keyword version of getTextFragment tokenizes the text and finds the first word that starts with
 * the keyword. It then slices the original text by the token offsets, so the excerpt keeps its
 * punctuation and spacing. The other version simply takes the leading whitespace-separated words.
 */
package com.lanvalix.fsc.dap.util.search;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.analysis.standard.StandardTokenizer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;

/**
 * Utility methods for natural language processing.
 * 
 */
public class WordUtils implements SearchConstants {
    private WordUtils() {
    }

    /**
     * Each Word keeps its character offset into the original text, which getTextFragment needs for
     * slicing. The tokenizer must get a reader and be reset before tokens are read, and end and
     * close run in finally even after a failure.
     */
    public static List<Word> tokenize(String text) {
        List<Word> words = new ArrayList<Word>();
        StandardTokenizer tokenizer = new StandardTokenizer();
        try {
            try {
                tokenizer.setReader(new StringReader(text));
                tokenizer.reset();
                while (tokenizer.incrementToken()) {
                    CharTermAttribute charTermAttribute = tokenizer.getAttribute(CharTermAttribute.class);
                    OffsetAttribute offsetAttribute = tokenizer.getAttribute(OffsetAttribute.class);
                    words.add(new Word(charTermAttribute.toString(), offsetAttribute.startOffset()));
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        } finally {
            try {
                tokenizer.end();
                tokenizer.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return words;
    }

    public static String getTextFragment(String text, String keyWordText, int maxWords) {
        List<Word> words = tokenize(text);
        if (words.size() <= maxWords) {
            return text;
        }
        // Locate the key word position within the words list
        int keyWordIndex = -1;
        Word keyWord = null;
        // Case-insensitive prefix match. If nothing matches, the loop leaves keyWordIndex equal to
        // words.size(), so the window falls back to the last words of the text.
        for (keyWordIndex = 0; keyWordIndex < words.size(); keyWordIndex++) {
            keyWord = words.get(keyWordIndex);
            if (keyWord.getText().toLowerCase().startsWith(keyWordText.toLowerCase())) {
                break;
            }
        }
        // Extract and return N words either side of the located key word, or as
        // much text as can usefully be supplied around that word
        int startWordIndex = Math.max(0, keyWordIndex - (maxWords / 2));
        int endWordIndex = Math.min(words.size() - 1, startWordIndex + maxWords - 1);
        Word startWord = words.get(startWordIndex);
        Word endWord = words.get(endWordIndex);
        String fragment;
        // When the window reaches the last word, the rest of the text is kept, including any
        // trailing punctuation.
        if (endWordIndex == words.size() - 1) {
            fragment = text.substring(startWord.getStartOffset());
        } else {
            fragment = text.substring(startWord.getStartOffset(), endWord.getStartOffset() + endWord.getText().length());
        }
        if (startWordIndex > 0) {
            fragment = "..." + fragment;
        }
        if (endWordIndex < (words.size() - 1)) {
            fragment = fragment + "...";
        }
        return fragment;
    }

    /**
     * Runs of whitespace collapse to single spaces: "one two  three" with maxWords 2 gives "one
     * two...".
     */
    public static String getTextFragment(String text, int maxWords) {
        String[] words = StringUtils.split(text);
        String fragment = StringUtils.join(Arrays.asList(words).subList(0, Math.min(maxWords, words.length)), " ");
        if (words.length > maxWords) {
            fragment += "...";
        }
        return fragment;
    }
}
