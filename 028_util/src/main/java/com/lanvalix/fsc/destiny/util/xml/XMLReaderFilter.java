package com.lanvalix.fsc.destiny.util.xml;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.UnicodeHelper;

import java.io.FilterReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 * Reads text for an XML parser, replacing each character that XML does not allow with U+FFFD
 * and logging a warning with its line and column (the first 1000 per stream).
 */
public class XMLReaderFilter extends FilterReader {

    /** Most warnings logged for one stream. */
    public static final int MAX_WARNINGS = 1000;

    private static final char REPLACEMENT = '\uFFFD';

    private final DestinyLogger logger;
    private int line = 1;
    private int column = 0;
    private int replaced = 0;

    public XMLReaderFilter(Reader in, DestinyLogger logger) {
        super(in);
        this.logger = logger;
    }

    public XMLReaderFilter(InputStream in, String encoding, DestinyLogger logger) throws UnsupportedEncodingException {
        this(new InputStreamReader(in, encoding), logger);
    }

    @Override
    public int read() throws IOException {
        int c = super.read();
        return c == -1 ? -1 : filter((char) c);
    }

    @Override
    public int read(char[] buffer, int offset, int length) throws IOException {
        int count = super.read(buffer, offset, length);
        for (int i = offset; i < offset + count; i++) {
            buffer[i] = filter(buffer[i]);
        }
        return count;
    }

    private char filter(char c) {
        if (c == '\n') {
            line++;
            column = 0;
            return c;
        }
        column++;
        if (UnicodeHelper.isValidParserXMLUnicodeCharacter(c)) {
            return c;
        }
        replaced++;
        if (replaced <= MAX_WARNINGS) {
            logger.warn("Replaced character U+" + hex(c) + " with U+FFFD at line " + line + ":" + column);
        } else if (replaced == MAX_WARNINGS + 1) {
            logger.warn("Found more than " + MAX_WARNINGS + " illegal characters, no further warnings will be logged"
                + " for this stream but illegal characters will continue to be replaced");
        }
        return REPLACEMENT;
    }

    private static String hex(char c) {
        String h = Integer.toHexString(c).toUpperCase();
        return "0000".substring(h.length()) + h;
    }
}
