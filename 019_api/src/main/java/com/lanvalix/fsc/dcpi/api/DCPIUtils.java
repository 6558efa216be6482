package com.lanvalix.fsc.dcpi.api;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * <p>This class includes utility methods for use in the
 * integration with the DCPI API. It is not necessary to use these
 * methods, but they can be useful when the default framework does
 * not meet your specific requirements.</p>
 *
 */
public class DCPIUtils {

    /**--------------------------------------------------------------------------------------------------------------------------------------
     * Returns whether a string is null or empty.
     * @param text the text to check.
     * @return if it's empty.
     */
    public static boolean isEmpty(String text) {
        // Whitespace counts as content here; use isEmptyOrWhitespace to treat blank text as empty.
        return (text == null || text.isEmpty());
    }

    /**--------------------------------------------------------------------------------------------------------------------------------------
     * Returns whether a string is null, empty or only whitespace.
     * @param text the text to check.
     * @return if it's empty or whitespace.
     */
    public static boolean isEmptyOrWhitespace(String text) {
        // trim() strips only characters up to U+0020, so a non-breaking space or other Unicode
        // space still counts as content.
        return (text == null || text.trim().isEmpty());
    }

    /**-----------------------------------------------------------------------------------------------------------------------------------------
     * Creates a String repeating a single character a given number of times
     * @param fill the fill character.
     * @param count the fill count.
     * @return the string of the character repeated the given number of times.
     */
    public static String createString(char fill, int count) {
        StringBuilder sb = new StringBuilder();
        // A count of zero or less gives an empty string.
        for (int i  = 0; i < count; i++) {
            sb.append(fill);
        }
        return sb.toString();
    }


    /** --------------------------------------------------------------------------------------------------------------
     * This is a simplified version of {@code File.createTempFile} that further
     * writes the bytes passed to the returned file and closes the file so that it can be assured that, when returned
     * the file is actually written.  <b>Do not</b> use this method with very large data to be written because the
     * entire byte array of data will be resident in memory.  Note that the prefix length requirements are the same
     * as the File.createTempFile() and will give the same exceptions if they are not met.
     *
     * @param namePrefix Name prefix to use.
     * @param namePostfix Name postfix to use.
     * @param dataToWrite The data to be written.
     * @return The resulting file, if created and written correctly.
     * @throws IOException thrown if an IO exception occurred.
     */
    public static File createTempFile(String namePrefix,
                                      String namePostfix,
                                      byte[] dataToWrite) throws IOException {

        File result = null;
        // File.createTempFile rejects a prefix shorter than three characters and uses ".tmp" when
        // the suffix is null. The file is not marked for deletion; the caller owns it.
        result = File.createTempFile(namePrefix, namePostfix);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(result);
            // A null dataToWrite throws NullPointerException here, after the temp file already
            // exists.
            fos.write(dataToWrite);
        } finally {

            // fos stays null if opening the stream failed, leaving nothing to close.
            if (fos != null) {
                fos.close();
            }
        }
        return result;
    }


    //-------------------------------------------------------------------------------------------------------------------------
    /**
    * Deletes a file (or directory), doing absolutely nothing if either the
    * method throws an exception or the file is null.  This method simply wraps a delete operation in a try/catch and
    * performs no tests or operations other than that.
    * @param file the file to delete.
    */
    public static void deleteNoThrow(File file) {
        if (file != null) {
            try {
                // delete() returns false for a non-empty directory or a missing file, and the
                // result is ignored, so a failed delete goes unnoticed.
                file.delete(); //result ignored
            } catch (Exception ex) {/*noop*/}
        }
    }

    //-------------------------------------------------------------------------------------------------------------------------
    /**
    * Reads the given file and returns the byte array of its contents. Use with caution since the buffer consumed
    * may be large for larger files.
    * @param file the file to read.
    * @return the file contents.
    * @throws IOException thrown if an IO exception occurred.
    */
    public static byte[] readFile(File file) throws IOException {
        FileInputStream fis = null;
        byte[] result = null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            fis  = new FileInputStream(file);
            int current;
            // read() returns a value from 0 to 255 for each byte and -1 only at end of stream.
            while ((current = fis.read()) != -1) {
                stream.write(current);
            }
        } finally {
            // Closing in finally releases the file handle even when a read throws.
            if (fis != null) {
                fis.close();
            }
        }
        // Reached only after a full read; an empty file gives a zero-length array, never null.
        result = stream.toByteArray();
        return result;
    }
}
