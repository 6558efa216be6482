package com.lanvalix.fsc.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * FileHelper extends the methods of com.lanvalix.fsc.commons.io.file.FileHelper
 */
public class FileHelper extends com.lanvalix.fsc.commons.io.file.FileHelper {

    // Encoding names (Java-specific names)
    public static final String ENCODING_WINDOWS_1256 = "windows-1256";
    public static final String ENCODING_ISO_8859_9 = "ISO_8859-9";
    public static final String ENCODING_MACROMAN = "MacRoman";

    /**
     * isXMLFile
     *
     * Does the given file look like an XML file? This is determined by reading the first 50 characters of the file with the
     * given encoding and asserting that the beginning of the file starts with "<?xml version=\"1.0\" encoding=\"". If the first
     * character is a format character such as a byte order mark (BOM), it is skipped.
     *
     * @param inFile
     *        File to test
     * @param encoding
     *        Encoding of inFile to test against
     * @throws IOException
     *         if creating the BufferedReader causes an IOException other than file not found. Pass through the exception.
     */
    public static boolean isXMLFile(File inFile, String encoding) throws IOException {
        boolean retval = false;

        // Throws only for I/O errors other than a missing file. A missing file is caught below and
        // gives false.
        try (BufferedReader bReader = FileHelper.getNewBufferedReader(inFile, encoding)) {
            // The expected prefix is 30 characters long, so 50 leaves room for it plus one skipped
            // leading character.
            char[] buffer = new char[50];

            // A single read may return fewer than 50 characters. An empty file returns -1, which
            // leaves the result false.
            int length = bReader.read(buffer);
            if (length > 0) {
                // Skip a leading BOM, which would otherwise make the file not look like XML.
                int start = Character.getType(buffer[0]) == Character.FORMAT ? 1 : 0;

                // Only one leading format character (such as a decoded U+FEFF byte order mark) is
                // skipped. Whitespace before "<?xml", another version or single quotes make the
                // check fail.
                String firstLine = new String(buffer, start, length - start);

                // Firstline should start with "<?xml version=\"1.0\" encoding=\"ENCODING\""
                if (StringHelper.startsWith(firstLine, "<?xml version=\"1.0\" encoding=\"")) {
                    retval = true;
                }
            }
        } catch (FileNotFoundException ex) {
            // A missing file is simply not an XML file.
        }
        return retval;
    }

    /**
     * Generates a single-line text file containing a barcode. Will be placed in the temporary directory.
     *
     * @param someBarcode
     *        Barcode to put in file.
     * @return The file created.
     */
    public static File createTempBarcodeFile(String someBarcode) throws Exception {
        return createTempTextFile(someBarcode);
    }

    /**
     * Generates a barcode text file containing a list of barcodes. Will be placed in the temporary directory.
     *
     * @param someBarcodes
     *        String array that contains one barcode per element
     * @return The file created.
     */
    public static File createTempBarcodeFile(String[] someBarcodes) throws Exception {
        return createTempTextFile(someBarcodes);
    }

    /**
     * Writes a barcode to an existing file.
     *
     * @param someFile
     *        Target barcode file.
     * @param someBarcode
     *        A barcode.
     */
    public static void writeBarcodeFile(File someFile, String someBarcode) throws Exception {
        // Wraps the single barcode in a one-element array and uses the line ending of the
        // two-argument writeTextFile.
        writeTextFile(someFile, new String[]{someBarcode});
    }

    /**
     * Writes zero or more barcodes to an existing barcode file, using \r\n as the end-of-line value.
     *
     * @param someFile
     * @param someBarcodes
     * @see FileHelper#writeBarcodeFile(File, String[], String)
     */
    public static void writeBarcodeFile(File someFile, String[] someBarcodes) throws Exception {
        // Fixes the end-of-line value to \r\n, so each barcode gets its own line.
        writeTextFile(someFile, someBarcodes, "\r\n");
    }

    /**
     * Writes a barcode list to an existing barcode file. The list can be one barcode per line or all barcodes on one line depending on endOfLine.
     *
     * @param someFile
     *        Target barcode file.
     * @param someBarcodes
     *        A list of barcodes.
     * @param endOfLine
     *        The end-of-line value to use. Null or empty writes all barcodes in one line.
     */
    public static void writeBarcodeFile(File someFile, String[] someBarcodes, String endOfLine) throws Exception {
        // Passes endOfLine through unchanged. The null-or-empty behaviour described above comes
        // from writeTextFile.
        writeTextFile(someFile, someBarcodes, endOfLine);
    }

    /*
     * writeFile
     *
     * @param someFile target file
     *
     * @param someLines content of the target file, each line ended with \r\n
     *
     * @param someEncoding target file content encoding
     */
    public static void writeFile(File someFile, String[] someLines, String someEncoding) throws Exception {
        StringBuffer sb = new StringBuffer();
        // A null array writes an empty file. Every line, including the last, is followed by \r\n,
        // so {"a","b"} is written as "a\r\nb\r\n".
        int count = someLines == null ? 0 : someLines.length;
        for (int i = 0; i < count; i++) {
            sb.append(someLines[i]).append("\r\n");
        }

        String sWords = sb.toString();

        if (sWords == null) {
            sWords = "";
        }

        write(sWords, someFile, someEncoding, false);
    }
}
