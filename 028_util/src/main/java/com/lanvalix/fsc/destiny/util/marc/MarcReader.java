package com.lanvalix.fsc.destiny.util.marc;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;

/**
 * Splits a stream of ISO 2709 (MARC 21 exchange) records into single records. Each record starts
 * with its length in five digits and ends with the record terminator (1D hex). A record whose
 * stated length is not a number, or that does not end with the terminator where its length says,
 * is skipped up to the next terminator.
 */
public class MarcReader {

    private final InputStream in;

    public MarcReader(InputStream in) {
        this.in = new BufferedInputStream(in);
    }

    public MarcReader(File file) throws IOException {
        this(new FileInputStream(file));
    }

    /** Reads the records of the text, written in the encoding (UTF-8 when null). */
    public MarcReader(String data, String encoding) throws UnsupportedEncodingException {
        this(new ByteArrayInputStream(data.getBytes(encoding == null ? "UTF-8" : encoding)));
    }

    /** @return the bytes of the next well-formed record, terminator included; null at the end of the data. */
    public byte[] getNextRecord() throws IOException {
        while (true) {
            byte[] head = new byte[5];
            int n = readFully(head, 0, 5);
            if (n == 0) {
                return null;
            }
            int length = -1;
            if (n == 5) {
                try {
                    length = Integer.parseInt(new String(head, "US-ASCII"));
                } catch (NumberFormatException e) {
                    length = -1;
                }
            }
            if (length > Marc.LEADER_LENGTH) {
                byte[] record = new byte[length];
                System.arraycopy(head, 0, record, 0, 5);
                int got = readFully(record, 5, length - 5);
                if (got == length - 5 && record[length - 1] == Marc.RECORD_TERMINATOR) {
                    return record;
                }
                if (got < length - 5) {
                    return null;
                }
                // the length is wrong: go on from the next terminator inside what was read
                int p = indexOfTerminator(record, 5);
                if (p < 0) {
                    if (!skipToTerminator()) {
                        return null;
                    }
                } else {
                    pushBack(record, p + 1);
                }
                continue;
            }
            if (!skipToTerminator()) {
                return null;
            }
        }
    }

    /** The bytes after the terminator were already read: they are read again before the rest. */
    private void pushBack(byte[] record, int from) {
        InputStream again = new ByteArrayInputStream(record, from, record.length - from);
        pushBack = pushBack == null ? again : new SequenceInputStream(again, pushBack);
    }

    private InputStream pushBack;

    private int read() throws IOException {
        if (pushBack != null) {
            int b = pushBack.read();
            if (b >= 0) {
                return b;
            }
            pushBack = null;
        }
        return in.read();
    }

    private int readFully(byte[] b, int off, int len) throws IOException {
        int n = 0;
        while (n < len) {
            int c = read();
            if (c < 0) {
                break;
            }
            b[off + n++] = (byte) c;
        }
        return n;
    }

    private static int indexOfTerminator(byte[] b, int from) {
        for (int i = from; i < b.length; i++) {
            if (b[i] == Marc.RECORD_TERMINATOR) {
                return i;
            }
        }
        return -1;
    }

    /** @return false when the data ended before a terminator. */
    private boolean skipToTerminator() throws IOException {
        int c;
        while ((c = read()) >= 0) {
            if (c == Marc.RECORD_TERMINATOR) {
                return true;
            }
        }
        return false;
    }

    public void close() throws IOException {
        in.close();
    }

    public static void closeNoThrow(MarcReader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
