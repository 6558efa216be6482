package com.lanvalix.fsc.commons.io.file;

import com.lanvalix.fsc.commons.CommonsException;
import com.lanvalix.fsc.commons.string.StringHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;


/**
 * FileHelper contains a number of static helper methods dealing with File objects and File I/O.
 * 
 */
public class FileHelper {
    /**
     * The constructor is protected because every member is static; subclasses can still be
     * declared.
     */
    protected FileHelper() {
    }
    
    static private Logger logger = Logger.getLogger(FileHelper.class);
    
    /**
     * ENCODING_* literals are strongly encouraged for use in calls.  Note that:
     * 
     * UTF-16 without endian specification is for input only.
     * UTF-32 in any form is not supported at this time.
     * ANSI *must* use windows-1252.
     *
     * Also, note that Unicode files may have an otherwise invisible character called a Byte Order Mark (BOM)
     * at the start.  ENCODING_* literals will automatically account for this, BUT if you specify a character
     * encoding when calling the NEW* methods, you must manually insert the BOM instead (\uFEFF or #65279).
     */
    static final public String ENCODING_ISO_8859_1 = "ISO_8859-1";
    static final public String ENCODING_WINDOWS_1252 = "windows-1252";  // ANSI uses windows-1252
    static final public String ENCODING_UTF_8 = "UTF-8";
    static final public String ENCODING_UTF_16_BE = "UTF-16BE";
    static final public String ENCODING_UTF_16_LE = "UTF-16LE";
    // for input-only, NOT for output; will not produce output.  Instead, will
    //detect BOM and convert for correct Java handling during reading
    static final public String ENCODING_UTF_16 = "UTF-16";  
    /**
     * No method in this class refers to the UTF-32 names; they get no BOM handling here.
     */
    static final public String ENCODING_UTF_32BE_NOT_SUPPORTED = "UTF-32BE";
    static final public String ENCODING_UTF_32LE_NOT_SUPPORTED = "UTF-32LE";
    static final public String ENCODING_UTF_32_NOT_SUPPORTED = "UTF-32";
    
    static final public String ENCODING_ALA = "SpecialCaseALA";
    
    static final private boolean ALWAYS_INCLUDE_OPTIONAL_BOM = true;
    static final private boolean NEVER_INCLUDE_OPTIONAL_BOM = false;

    
    public static String filterFilename(String filename) {
        // Spaces, <, >, | and : each become an underscore, e.g. "a b:c" becomes "a_b_c". null is
        // returned unchanged.
        return (filename == null) ? filename : filename.replaceAll("( |\\<|\\>|\\||\\:)", "_"); 
    }
    
    public static String getExtension (String fileName){
        String result = null;
        if (!StringHelper.isEmpty(fileName)) {
            int lastPeriod = fileName.lastIndexOf(".");
            // Only the text after the last period counts. "archive.tar.gz" gives "gz", while
            // "name." and names without a period give null.
            if (lastPeriod != -1 && ((fileName.length() != lastPeriod + 1) )) {  // not the last char in filename
                result = StringHelper.rightMost(fileName, fileName.length() - lastPeriod - 1);
            }
        }
        return result;
    }
    
    public static String getFileNameWithoutExtension (String fileName){
        String result = null;
        if (!StringHelper.isEmpty(fileName)) {
            // The directory part is cut at the last / or \ before the extension is removed.
            // "C:\dir\report.final.pdf" gives "report.final", and ".profile" gives "".
            int pos = StringHelper.reverseFindIndexOfAny(fileName, "\\/", fileName.length());
            if (pos != -1) {
                result = fileName.substring(pos +1 , fileName.length());
            } else {
                result = fileName;
            }
            pos  = result.lastIndexOf(".");
            if (pos != -1){
                result = result.substring(0, pos);
            }
        }
        
        return result;
    }
    
    static public boolean copyFile(File srcFile, String dest) throws IOException {
        return copyFile(srcFile, new File(dest));
    }
    
    static public boolean copyFile(String src, String dest) throws IOException {
        return copyFile(new File(src), new File(dest));
    }
    
    static public boolean copyFile(File srcFile, File destFile) throws IOException {
        boolean result = true;
        
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;

        // Missing parent folders are created first, so opening the destination does not fail just
        // because its directory is absent.
        File pFile = destFile.getParentFile();
        if (pFile != null) {
            if (!pFile.exists()) {
                pFile.mkdirs();
            }
        }

        FileInputStream fis = null;
        FileOutputStream fos = null;
    
        try {
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(destFile);        
            bis = new BufferedInputStream(fis);
            bos = new BufferedOutputStream(fos);
            
            byte[] buffer = new byte[32768];  // 32K
            
            int len;
            while ((len = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
        }
        catch (FileNotFoundException ex) {
            // Only FileNotFoundException, from a missing source or an unopenable destination,
            // becomes a false result. Read and write errors propagate as IOException.
            logger.error("Error copying file", ex);
            result = false;
        }  finally {
            // The buffered wrappers are closed before the raw streams, so bos flushes its pending
            // bytes into fos while fos is still open. The later raw closes then have nothing left
            // to do.
            closeNoThrow(bis);
            closeNoThrow(bos);
            closeNoThrow(fis);
            closeNoThrow(fos);
        }
        
        return result;
    }
    
    static public void closeNoThrow(InputStream s) {
        try {
            if (s != null) {
                s.close();
            }
        }
        catch (Exception ex) {
            logger.debug("Error closing input stream", ex);
        }
    }

    static public void closeNoThrow(OutputStream s) {
        try {
            if (s != null) {
                s.close();
            }
        }
        catch (Exception ex) {
            logger.debug("Error closing output stream", ex);
        }
    }

    static public void closeNoThrow(Reader s) {
        try {
            if (s != null) {
                s.close();
            }
        }
        catch (Exception ex) {
            logger.error("Error closing reader", ex);
        }
    }

    static public void closeNoThrow(Writer s) {
        try {
            if (s != null) {
                s.close();
            }
        }
        catch (Exception ex) {
            logger.error("Error closing writer", ex);
        }
    }

    /**
     * The input stream is read to its end but not closed; the caller keeps ownership of it.
     */
    static public boolean inputStreamToFile(InputStream bis, String dest) throws IOException {
        boolean result = true;

        BufferedOutputStream bos = null;

        try {
            bos = new BufferedOutputStream(new FileOutputStream(dest));
            
            byte[] buffer = new byte[32768];
            
            int len;
            while ((len = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
        }
        catch (FileNotFoundException ex) {
            logger.error("Error copying file", ex);
            result = false;
        }  finally {
            closeNoThrow(bos);
        }
        
        return result;
    }

    private static class ExtensionFilter implements FileFilter {

        public ExtensionFilter(String extension) {
            this.extension = extension;
        }
        
        private String extension;

        public boolean accept(File file){
            boolean result = false;
            String fileName = file.getName();
            String fullExtension = "." + extension;
            int extensionLength = fullExtension.length();
            
            if (fileName.length() >= extensionLength) {
                // This is a case-insensitive suffix match on "." plus the extension. "txt" matches
                // "A.TXT" and a name that is just ".txt". Directories are tested the same way.
                if (fullExtension.equalsIgnoreCase(fileName.substring(fileName.length()-extensionLength))) {
                    result = true;
                }
            }
            
            return result;
        }
    }
    
    private static class DateAndExtensionFilter extends ExtensionFilter implements FileFilter {

        public DateAndExtensionFilter(String extension, long olderThan) {
            super(extension);
            this.olderThan = olderThan;
        }
        
        private long olderThan = 0;

        public boolean accept(File file){
            boolean result = super.accept(file);
            // olderThan is epoch milliseconds, compared with lastModified. Files modified exactly
            // at olderThan are kept; later ones are rejected.
            if (file.lastModified() > olderThan) {
                result = false;
            }
            
            return result;
        }
    }

    public static List<File> getFilesByExtension(String folder, String extension) {
        List<File> result = new ArrayList<File>();
        File theFolder = new File(folder);
        if (theFolder != null) {
            File[] files = theFolder.listFiles(new FileHelper.ExtensionFilter(extension));
            if (files != null) {
                // Arrays.asList gives a fixed-size list, so callers cannot add to or remove from
                // this result. The empty fallback list above can be changed.
                result = Arrays.asList(files);
            }
        }

        return result;
    }
    
    public static List<File> getFilesByExtensionRecursive(String folder, String extension) {
        List<File> result = new ArrayList<File>();
        File theFolder = new File(folder);
        if (theFolder != null) {
            File[] files = theFolder.listFiles();
            
            if (files != null) {
                List<File> filesDirs = Arrays.asList(files);
                ExtensionFilter filter = new ExtensionFilter(extension);
                for (File file : filesDirs) {
                    // A directory whose own name matches the extension is added to the result and
                    // not descended into.
                    if (filter.accept(file)) {
                        result.add(file);
                    }
                    else if (file.isDirectory()) {
                        result.addAll(getFilesByExtensionRecursive(file.getAbsolutePath(), extension));
                    }                    
                }
            }
        }
        return result;
    }

    public static List<File> getFilesByExtensionAndOlderThan(String folder, String extension, long olderThan) {
        List<File> result = new ArrayList<File>();
        File theFolder = new File(folder);
        if (theFolder != null) {
            File[] files = theFolder.listFiles(new DateAndExtensionFilter(extension, olderThan));
            if (files != null) {
                result = Arrays.asList(files);
            }
        }

        return result;
    }

    public static void deleteFilesByExtension(String folder, String extension) {
        List<File> files = getFilesByExtension(folder, extension);
        Iterator<File> itr = files.iterator();
        while (itr.hasNext()) {
            itr.next().delete();
        }
    }

    /**
     * Returns a List of File objects whose names begin and/or end with the specified strings within the specified folder.
     * This method will only retrieve actual files, not directories.
     */
    public static List<File> getFilesStartingOrEndingWith(String folder, String startingWith, String endingWith) {
        return getFilesStartingOrEndingWith(folder, startingWith, endingWith, true, false);
    }

    /**
     * Returns a List of File objects whose names begin and/or end with the specified strings within the specified folder.
     * This method will only retrieve actual directories, not files.
     */
    public static List<File> getFoldersStartingOrEndingWith(String folder, String startingWith, String endingWith) {
        return getFilesStartingOrEndingWith(folder, startingWith, endingWith, false, true);
    }

    private static List<File> getFilesStartingOrEndingWith(String folder, String startingWith, String endingWith, boolean includeFiles, boolean includeFolders) {
        List<File> result = new ArrayList<File>();

        if (!StringHelper.isEmpty(folder)) {
            result = getFilesStartingOrEndingWith(new File(folder), startingWith, endingWith, includeFiles, includeFolders);
        }

        return result;
    }

    /**
     * Returns a List of File objects whose names begin and/or end with the specified strings within the specified folder.
     * This method will only retrieve actual files, not directories.
     */
    public static List<File> getFilesStartingOrEndingWith(File folder, String startingWith, String endingWith) {
        return getFilesStartingOrEndingWith(folder, startingWith, endingWith, true, false);
    }

    /**
     * Returns a List of File objects whose names begin and/or end with the specified strings within the specified folder.
     * This method will only retrieve actual directories, not files.
     */
    public static List<File> getFoldersStartingOrEndingWith(File folder, String startingWith, String endingWith) {
        return getFilesStartingOrEndingWith(folder, startingWith, endingWith, false, true);
    }

    private static List<File> getFilesStartingOrEndingWith(File folder, String startingWith, String endingWith, boolean includeFiles, boolean includeFolders) {
        List<File> result = new ArrayList<File>();

        // With neither criterion given, the result is empty rather than the whole folder.
        if (folder != null && folder.exists() && ( !StringHelper.isEmpty(startingWith) || !StringHelper.isEmpty(endingWith))) {
            File[] files = folder.listFiles(new StartsWithFilter(startingWith, endingWith, includeFiles, includeFolders));
            if (files != null) {
                result = Arrays.asList(files);
            }
        }

        return result;
    }

    /**
     * Deletes all Files in the specified folder whose names begin and/or end with the specified strings.
     * @return true if ALL Files matching the criteria were successfully deleted, or false otherwise.  If
     * false is returned, some Files matching the criteria may still have been deleted.
     * If the folder does not exist or no criteria are given, this method returns false.
     */
    public static boolean deleteFiles(String folder, String startingWith, String endingWith) {
        boolean result = false;
        
        if (!StringHelper.isEmpty(folder)) { 
            File theFolder = new File(folder);

            if (theFolder.exists() && ( !StringHelper.isEmpty(startingWith) || !StringHelper.isEmpty(endingWith))) {
                List<File> files = FileHelper.getFilesStartingOrEndingWith(folder, startingWith, endingWith);
                Iterator<File> itr = files.iterator();
                boolean deleteResult = true;
                result = true;
                while (itr.hasNext()) {
                    File theFile = itr.next();
                    // Deletion continues after a failure, so the remaining matches are still
                    // tried. A single false result makes the whole call return false.
                    deleteResult = theFile.delete();
                    if (!deleteResult) {
                        result = false;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Deletes folders and all contents in the specified folder whose names begin and/or end with the specified strings.
     * @return true if ALL folders matching the criteria were successfully deleted, or false otherwise.  If
     * false is returned, some folders matching the criteria may still have been deleted.
     * If the folder does not exist or no criteria are given, this method returns false.
     */
    public static boolean deleteFoldersAndContents(String folder, String startingWith, String endingWith) {
        boolean result = false;
        
        if (!StringHelper.isEmpty(folder)) { 
            File theFolder = new File(folder);

            if (theFolder.exists() && ( !StringHelper.isEmpty(startingWith) || !StringHelper.isEmpty(endingWith))) {
                List<File> files = FileHelper.getFoldersStartingOrEndingWith(folder, startingWith, endingWith);
                Iterator<File> itr = files.iterator();
				result = true;
				while (itr.hasNext()) {
					File theFile = itr.next();
					boolean deleteResult = FileHelper.deleteDirectoryAndContents(theFile, true);
					if (!deleteResult) {
						result = false;
					}
                }
            }
        }
        
		return result;
    }

    /**
     * Any exception counts as failure and gives false.
     */
    public static boolean deleteDirectoryAndContentsNoThrow(File fileOrDirectory) {
        boolean ok = false;
        try {
            ok = deleteDirectoryAndContents(fileOrDirectory, true);
        } catch (Exception ex) {
        }
        return ok;
    }
    
    /**
     * Recursively deletes the specified directory and its contents
     * @return true if directoryPath was successfully deleted, or false otherwise.  If
     * false is returned, or an exception is thrown, some files or subdirectories may still
     * exist within the specified directory, along with the directory itself.
     */
    public static boolean deleteDirectoryAndContents(String fileOrDirectory) {
    	return deleteDirectoryAndContents(fileOrDirectory, true);
    }
    
    public static boolean deleteDirectoryAndContents(File fileOrDirectory) {
    	return deleteDirectoryAndContents(fileOrDirectory, true);
    }
    
    public static boolean deleteDirectoryAndContents(String fileOrDirectory, boolean recurseIntoSubDirs) {
        File file = new File(fileOrDirectory);
        return deleteDirectoryAndContents(file, recurseIntoSubDirs);
    }

    public static boolean deleteDirectoryAndContents(File fileOrDirectory, boolean recurseIntoSubDirs) {
        boolean ok = false;
        if (fileOrDirectory!=null) {
            // Any File whose path has no parent counts as a root and is refused. That includes a
            // bare relative name such as "tmp" as well as "C:\" or "/".
            if (isRootOfDrive(fileOrDirectory)) {
                logger.error("Attempted to delete root context of a drive: " + fileOrDirectory.getAbsolutePath());
            } else {
                if (fileOrDirectory.isDirectory()) {
                    String[] fileList = fileOrDirectory.list();
                    for (int i = 0; i < fileList.length; i++) {
                        File subFile = new File(fileOrDirectory + "/" + fileList[i]);
                        if (subFile.isFile()) {
                            String filePath = subFile.getAbsolutePath();
                            if (!subFile.delete()) {
                                logger.error("Unable to delete file: " + filePath);
                            }
                        } else if (subFile.isDirectory() && recurseIntoSubDirs) {
                            // Failures inside a subdirectory are only logged there. They show up
                            // here because the final delete of this directory fails while anything
                            // remains in it.
                            deleteDirectoryAndContents(subFile.getAbsolutePath());
                        }
                    }
                }
                // File.delete removes only files and empty directories. ok is false if a child
                // survived, if subdirectories were skipped because recurseIntoSubDirs is false, or
                // if the path did not exist.
                ok = fileOrDirectory.delete();
            }
        }
        return ok;
    }

    /**
     * @return The total files size. Will return -1 if <code>directory</code> is not a directory
     * or does not exist.
     * 
     *  THIS METHOD SHOULD NOT BE USED AGAINST A LARGE/SLOW DIRECTORY
     */
    public static long getTotalFileSizeInDirectory(File directory, boolean recurseIntoSubDirs) {
        long size = -1;
        if (directory != null && directory.isDirectory() && directory.exists()) {
            size = 0;
            String[] fileList = directory.list();
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    // Each child path is built by joining with "/". Subfolders are counted only
                    // when recurseIntoSubDirs is set, and they never add -1 because isDirectory
                    // was already checked.
                    File subFile = new File(directory + "/" + fileList[i]);
                    if (subFile.isFile()) {
                        size += subFile.length();
                    } else if (subFile.isDirectory() && recurseIntoSubDirs) {
                        size += getTotalFileSizeInDirectory(subFile, recurseIntoSubDirs);
                    }
                }
            }
        }
        return size;
    }

    public static boolean isRootOfDrive(File file) {
        return (file.getParent() == null);
    }
    
    public static String getStringContentsFromFile(String inputPath, String encoding) throws IOException {
         return getStringContentsFromFile(new File(inputPath), encoding);
    }
    
    public static String getStringContentsFromFile(File inputFile, String encoding) throws IOException{
        if (StringHelper.isEmpty(encoding)) {
            throw new UnsupportedEncodingException("Must pass in explicit FileHelper.ENCODING_* constant");
        }
        return new String(getContentsFromBinaryFile(inputFile), encoding);
    }

    public static byte[] getContentsFromBinaryFile(File inputFile) throws IOException{
        // The size is taken once from the file length. The loop keeps reading because a single
        // read may return fewer bytes than requested.
        int length = (int)inputFile.length();
        byte[] fileContents = new byte[length];
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(inputFile));
            int totalCount = 0;
            while (totalCount < length) {
                totalCount += bis.read(fileContents, totalCount, (length - totalCount));
            }
        } finally {
            closeNoThrow(bis);
        }
        
        return fileContents ;
    }
    
    public static byte[] readBytesFromStream (InputStream istream)  throws IOException, CommonsException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1024);
        byte [] bytes = new byte [512];
        byte[] byteData = null;
        if (istream == null) {
            throw new CommonsException ("getBytesFromStream: Can not have null inputstream");
        }
        try {
            int readBytes;
            while ((readBytes = istream.read(bytes)) > 0) {
                outputStream.write(bytes, 0, readBytes);
            }
            byteData = outputStream.toByteArray ();
        } finally {
            // Unlike inputStreamToFile, this closes the caller's stream. The loop stops on a read
            // of 0 as well as -1.
            closeNoThrow(istream);
            closeNoThrow(outputStream);
        }
        return byteData;
    }  
    
    public static byte[] getFirstNBytesFromFile(File inputFile, int n) throws IOException, CommonsException {
        // The length check guarantees at least n bytes exist, which the fill loop below relies on.
        if (inputFile.length() < n ) throw new CommonsException("File is not large enough");
        byte[] result = new byte[n];
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(inputFile));
            int totalCount = 0;
            while (totalCount < n) {
                totalCount += bis.read(result, totalCount, (n - totalCount));
            }
            
        } finally {
            closeNoThrow(bis);
        }
        
        return result;
    }

    
    /**
     * Identifies the byte order based on the encoding and then gets a BufferedReader located just past the BOM.
     * 
     * @throws IOException
     * @throws CommonsException if UTF-16 is given and the file has no UTF-16 BOM
     */
    static public BufferedReader getPositionedBufferedReader(File csvInpFile,String encoding) throws IOException, CommonsException{
        BufferedReader csvInpStream=null;
        boolean skipBOM=false;
        // Cannot do a mark & reset over a char reader, so need to handle each
        // Case separately 
        if (encoding.equalsIgnoreCase(ENCODING_UTF_16)) {
            byte[] bom = getFirstNBytesFromFile(csvInpFile, 2);
            // Java bytes are signed, so the marker bytes are cast for the comparison. (byte) 0xfe
            // is -2, and the error message below prints those signed values, e.g. BOM0=-2.
            if (bom[0] == (byte) 0xfe && bom[1] == (byte) 0xff) {
                encoding = ENCODING_UTF_16_BE;
                skipBOM = true;
            } else if (bom[0] == (byte) 0xff && bom[1] == (byte) 0xfe) {
                encoding= ENCODING_UTF_16_LE;
                skipBOM = true;
            } else {
                throw new CommonsException("Invalid encoding for UTF16, BOM0=" + bom[0] + ", BOM1 = "+ bom[1]);
            }
        } else if (encoding.equalsIgnoreCase(ENCODING_UTF_8) && csvInpFile.length() >= 3) {
            byte[] bom = getFirstNBytesFromFile(csvInpFile, 3);
            if (bom[0] == (byte) 0xef && bom[1] == (byte) 0xbb && bom[2] == (byte) 0xbf) {
                skipBOM = true;
            } 
        }else if ( csvInpFile.length() >= 2){
            if ( encoding.equalsIgnoreCase(ENCODING_UTF_16_BE )) {
                byte[] bom = getFirstNBytesFromFile(csvInpFile, 2);
                if ( bom[0] == (byte)0xfe && bom[1] == (byte) 0xff ) {
                    skipBOM = true;
                }
            }else if ( encoding.equalsIgnoreCase(ENCODING_UTF_16_LE) ){
                byte[] bom = getFirstNBytesFromFile(csvInpFile, 2);
                if ( bom[0] == (byte)0xff && bom[1] == (byte) 0xfe  ) {
                    skipBOM = true;
                }
            }
        }
         
        csvInpStream=getNewBufferedReader(csvInpFile, encoding);
        
        if ( skipBOM ){
            // After the UTF-16 switch to an explicit byte order, the BOM decodes as one U+FEFF
            // character, and a UTF-8 BOM does too. A single read() skips it, so the caller's first
            // readLine() starts at real content.
            csvInpStream.read();
        }
        
        return csvInpStream;
    }

    static public void replaceFileWith(File source, File dest) throws IOException {
        if (!source.exists()) {
            throw new IOException("Could not find source file " + source);
        }
        // dest must already exist: a missing dest fails the delete and throws before anything
        // moves. If the rename then fails, dest is already gone.
        if (!dest.delete()) {
            throw new IOException("Could not delete dest file " + dest);
        }
        if (!source.renameTo(dest)) {
            throw new IOException("Could not move source file " + source);
        }
    }

    /**
     * Will rename the sourceFile to a backup version of that file (".bak").  If a backup file already exists,
     * it will be deleted.  If no sourceFile exists, an exception will be thrown.
     */    
    static public File renameToBackup(File sourceFile) throws IOException {
        if (!sourceFile.exists()) {
            throw new IOException("Could not find source file at: " + sourceFile);
        }

        File backupFile = new File(sourceFile.getAbsolutePath() + ".bak");
        if (backupFile.exists()) {
            if (!backupFile.delete()) {
                throw new IOException("Could not delete existing backup file: " + backupFile);
            }
        }

        if (!sourceFile.renameTo(backupFile)) {
            throw new IOException("Could not move DbUpgrade.java to backup file: " + backupFile);
        }
        
        return backupFile;
    }
    
    public static void deleteNoThrow(File file) {
        try {
            if (file != null && file.exists()) {
                if (!file.delete()) {
                    logger.error("File " + file.getAbsolutePath() + " wasn't deleted");
                }
            }
        } catch (Exception ex) {
        }        
    }
    
    public static void deleteNoThrow(String fileName) {
        try {
            if (fileName != null) {
                File f = new File(fileName);
                deleteNoThrow(f);
            }
        } catch (Exception ex) {
        }        
    }
    
    /**
     * Writes the stream to a new temp file in destinationBasePath, named after destinationFileName.
     * @return the name of the saved file
     * @throws IOException 
     */
    public static String writeStreamToTempFile(InputStream stream,String destinationBasePath,String destinationFileName) throws IOException {
        File fp = new File(destinationBasePath);
        if (!fp.exists()) {
            fp.mkdirs();
        }
        String extension = getExtension(destinationFileName);
        if (extension == null) {
            extension  = "";
        } else {
            extension = "." + extension;
        }
        // createTempFile requires a prefix of at least three characters. The "__" suffix meets
        // that for any name of one or more characters. Worked example: "report.csv" gives a name
        // like report.csv__12345.csv.
        File tempFile = File.createTempFile(destinationFileName + "__", extension, fp);
        String savedFilename = tempFile.getName();
        tempFile.deleteOnExit();
        // The empty temp file is reopened by name and overwritten. The caller gets only the file
        // name, not the path, and deleteOnExit removes the file when the JVM exits.
        writeStreamToDisk(stream, destinationBasePath + "/" + savedFilename);
        return savedFilename;
    }
    
    public static void writeStreamToDisk(InputStream stream,String diskFileName) throws IOException {
        if (!StringHelper.isEmpty(diskFileName)) {
            FileOutputStream fp = null;
            
	        try {
	            fp= new FileOutputStream(diskFileName);
	            BufferedInputStream bis = new BufferedInputStream(stream);
	            BufferedOutputStream bos = new BufferedOutputStream(fp);
	            byte[] buffer = new byte[1024];
	            
	            int i = 0;
	            while ((i = bis.read(buffer)) != -1) {
	                bos.write(buffer, 0, i);
	            }
	            // Only fp is closed below, never bos, so this flush is what pushes the last
	            // buffered bytes to the file. The input stream stays open and belongs to the
	            // caller.
	            bos.flush();
	        } finally {
	            if (fp != null) {
	                try {
	                    fp.close();
	                } catch (IOException io) {
                        logger.error("Error closing file", io);
	                }
	            }
	        }
        }
    }     
    
    /**
     * Writes data from an <code>InputStream</code> to disk to a given file.
     * 
     * Nothing is written if <code>diskFileName</code> is empty or <code>nBytesToWrite</code> is not positive.
     * 
     * @param is  the input stream
     * @param diskFileName  output file name (allowed to be null)
     * @param nBytesToWrite the number of bytes to write
     * @throws IOException
     */
    public static void writeStreamToDisk(InputStream is, String diskFileName, int nBytesToWrite) throws IOException {

        if (!StringHelper.isEmpty(diskFileName) && nBytesToWrite > 0) {
            FileOutputStream fp = null;
            
            try {
                fp = new FileOutputStream(diskFileName);
        		
                final int BUFSIZ = 10240;
        		BufferedOutputStream bos = new BufferedOutputStream(fp);
        		// Worked example: nBytesToWrite 25000 with BUFSIZ 10240 gives bufferCount 2 and
        		// byteCount 4520. That is two full 10240-byte chunks followed by one 4520-byte
        		// chunk.
        		int bufferCount = nBytesToWrite / BUFSIZ;
        		int byteCount = nBytesToWrite - (bufferCount * BUFSIZ);
        		byte[] bytes = new byte[BUFSIZ];
        		
        		copyFromStreamToStream(is, bos, bufferCount, bytes);
                
        		// When nBytesToWrite is an exact multiple of BUFSIZ, this array is empty. read on
        		// an empty array returns 0, which equals its length, so nothing more is written.
        		bytes = new byte[byteCount];
                
                copyFromStreamToStream(is, bos, 1, bytes);
        		
                bos.flush();
                // Closing bos flushes it and closes fp. The closeNoThrow(fp) in finally then only
                // matters when an exception skipped this line.
                bos.close();
            } finally {
                closeNoThrow(fp);
            }
            
        }
    }

    /**
     * Copies bufferCount full buffers from bis to bos.
     * @throws IOException if the stream ends before a buffer is filled
     */
    private static void copyFromStreamToStream(InputStream bis, BufferedOutputStream bos, int bufferCount, byte[] bytes) throws IOException {
        int i = 0;
        int bytesRead;
        while (i < bufferCount) {
            // Reads repeat until the whole buffer is filled. End of stream (-1) before that
            // throws.
            bytesRead = 0;
            int n;
            while (bytesRead < bytes.length && (n = bis.read(bytes, bytesRead, bytes.length - bytesRead)) > 0) {
                bytesRead += n;
            }
        	i += 1;
        	
        	if (bytesRead == bytes.length) {
        	    bos.write(bytes);
        	}
        	else {  // bytesRead != bytes.length
				throw new IOException("Cannot read " + bytes.length + " bytes ");
        	}
        }
    }
    
    /*
     * Looks for the occurrence of the search string in the file supplied.
     */
    static public boolean verifyFileContains(String fileName, String contains, String encoding) throws IOException {
        return verifyFileContains(new File(fileName), contains, encoding);
    }

    /*
     * Looks for the occurrence of the search string in the file supplied.  Returns true if the
     * specified string value exists somewhere in the file.
     */
    static public boolean verifyFileContains(File file, String contains, String encoding) throws IOException {
        boolean fileContains = false;
        
        BufferedReader bReader = getNewBufferedReader(file, encoding);
        
        try {
            boolean done  = false;
            while (!done) {
                String work = bReader.readLine();
            
                if (work == null) {
                    done = true;
                }
                else {
                    fileContains = StringHelper.contains(work, contains);
                    if (fileContains) {
                        done = true;
                    }
                }
            }
        }
        finally {
            bReader.close();
        }
        
        return fileContains;
    }
    
    /*
     * Looks for the occurrence of the search string in the file supplied.
     */
    static public boolean verifyFileDoesNotContain(String fileName, String contains, String encoding) throws IOException {
        return verifyFileDoesNotContain(new File(fileName), contains, encoding);
    }

    /*
     * Looks for the occurrence of the search string in the file supplied.  Returns true if the
     * specified string value does NOT exist anywhere in the file.
     */
    static public boolean verifyFileDoesNotContain(File file, String contains, String encoding) throws IOException {
        return (!verifyFileContains(file, contains, encoding));
    }

    static public BufferedReader getNewBufferedReader(String fileName, String encoding) throws IOException {
        return getNewBufferedReader(new FileInputStream(fileName), encoding);
    }

    static public BufferedReader getNewBufferedReader(File file, String encoding) throws IOException {
        return getNewBufferedReader(new FileInputStream(file), encoding);
    }

    static public BufferedReader getNewBufferedReader(InputStream is, String encoding) throws IOException {
        if (StringHelper.isEmpty(encoding)) {
            throw new UnsupportedEncodingException("Must pass in explicit FileHelper.ENCODING_* constant");
        }
        // The encoding must be non-empty. A name Java does not recognise makes InputStreamReader
        // throw UnsupportedEncodingException.
        return new BufferedReader(new InputStreamReader(is, encoding));
    }

    static public BufferedWriter getNewBufferedWriter(String fileName, String encoding) throws IOException {
        return getNewBufferedWriter(fileName, encoding, false);
    }

    static public BufferedWriter getNewBufferedWriter(String fileName, String encoding, boolean append) throws IOException {
        return getNewBufferedWriter(new FileOutputStream(fileName, append), encoding);
    }

    static public BufferedWriter getNewBufferedWriter(File file, String encoding) throws IOException {
        return getNewBufferedWriter(file, encoding, false);
    }

    static public BufferedWriter getNewBufferedWriter(File file, String encoding, boolean append) throws IOException {
        return getNewBufferedWriter(new FileOutputStream(file, append), encoding);
    }

    static public BufferedWriter getNewBufferedWriter(OutputStream os, String encoding) throws IOException {
        if (StringHelper.isEmpty(encoding)) {
            throw new UnsupportedEncodingException("Must pass in explicit FileHelper.ENCODING_* constant");
        }
        return new BufferedWriter(new OutputStreamWriter(os, encoding));
    }
    
    /**
     * Loads a file as a String, performs a {@link StringHelper#stringReplace(String, String, String)} for each
     * matching item in findThis and replaceWith, then writes the file back out.
     * @throws UnsupportedEncodingException,IOException
     */
    static public void replaceStringWithInFile(File file, String findThis, String replaceWith, String encoding) throws IOException {
        replaceStringWithInFile(file, new String[]{findThis}, new String[]{replaceWith}, encoding);
    }
    
    /**
     * Loads a file as a String, performs a {@link StringHelper#stringReplace(String, String, String)} for each
     * matching item in findThis and replaceWith, then writes the file back out.
     * @throws UnsupportedEncodingException,IOException  
     */
    static public void replaceStringWithInFile(File file, String[] findThis, String[] replaceWith, String encoding) throws IOException {
        boolean madeChanges = false;
        if (StringHelper.isEmpty(encoding)) {
            throw new UnsupportedEncodingException("Must pass in explicit FileHelper.ENCODING_* constant");
        }
        
        String fileText = getStringContentsFromFile(file, encoding);
        if (findThis != null && replaceWith != null) {
            for (int i = 0; i < findThis.length; ++i) {
                // A pair is skipped when replaceWith is shorter than findThis or its entry is
                // null. Any pair that is applied sets madeChanges, even if nothing matched, so the
                // file is rewritten.
                if (!((replaceWith.length-1 < i) || replaceWith[i] == null)) {
                    fileText = StringHelper.stringReplace(fileText, findThis[i], replaceWith[i]);
                    madeChanges = true;
                }
            }
            if (madeChanges) {
                // An IOException while writing reaches the caller.
                write(fileText, file, encoding, false);
            }
        }
    }
    
    public static String getTmpDir()
    {
        String tempDir = System.getProperty("java.io.tmpdir");
        if (tempDir != null)
        {
            // Backslashes become forward slashes, so the result can be joined with "/" as done
            // elsewhere in this class.
            tempDir = tempDir.replace('\\', '/');
        }
        return tempDir;
    }
    
    /**
     * Like File.createTempFile but calls deleteOnExit.
     * @throws IOException 
     */
    public static File createTempFile(String fileName, String fileExtWithPeriod) throws IOException {
        File tempFile = File.createTempFile(fileName, fileExtWithPeriod);
        tempFile.deleteOnExit();
        return tempFile;
    }

    /**
     * Like File.createTempFile but calls deleteOnExit.
     * @throws IOException 
     */
    public static File createTempFileInDir(String fileName, String fileExtWithPeriod, File fileInThisDir) throws IOException {
        File tempFile = File.createTempFile(fileName, fileExtWithPeriod, fileInThisDir);
        tempFile.deleteOnExit();
        return tempFile;
    }

    public static byte[] readAll(File file) throws IOException {
        // The file length is used as the starting buffer size so a whole file normally fits
        // without resizing. An empty file gives 0, which readAll turns into 8192.
        return readAll(new FileInputStream(file), (int)file.length());
    }

    public static byte[] readAll(InputStream is) throws IOException {
        return readAll(is, -1);
    }

    public static byte[] readAll(InputStream is, int bufSize) throws IOException {
        // A zero or negative size, as passed by readAll(InputStream), falls back to 8192.
        if (bufSize <= 0) bufSize = 8192;
        byte[] buf = new byte[bufSize];
        int offset;
        int bytesRead;
        byte[] tmpBuf;
        
        try {
            offset = 0;
            // Reading continues while read returns more than 0. The buffer grows whenever it is
            // full. Worked example: 20000 bytes with bufSize
            // 8192 grows to 16384 and then 32768, and ends with offset 20000.
            while ((bytesRead = is.read(buf, offset, bufSize-offset)) > 0) {
                offset += bytesRead;
                // Once the buffer is full it is doubled, so the next read always asks for more
                // bytes. The loop ends only at end of stream.
                if (offset == bufSize) {
                    // We need to resize the buffer
                    bufSize *= 2;
                    tmpBuf = new byte[bufSize];
                    System.arraycopy(buf, 0, tmpBuf, 0, offset);
                    buf = tmpBuf;
                }
            }
        } finally {
            closeNoThrow(is);
        }

        // The result is trimmed to exactly offset bytes. A 3-byte stream read with the default
        // 8192 buffer returns a 3-byte array.
        if (offset != bufSize) {
            // Too big; cut it down
            tmpBuf = new byte[offset];
            System.arraycopy(buf, 0, tmpBuf, 0, offset);
            buf = tmpBuf;
        }
        
        return buf;
    }
    
    public static byte[] readAll(String fileName) throws IOException {
        File file = new File(fileName);
        return readAll(new FileInputStream(fileName), (int)file.length());
    }
    
    /**
     * Reads one line from the stream, or returns null at end of stream.
     * @throws IOException
     */
    static public String readLine(InputStream is) throws IOException {
        StringBuffer sb = new StringBuffer(1024);
        int ch;
        // null is returned only when the very first read hits end of stream. An empty line returns
        // "". Each byte becomes one char in the range 0-255.
        boolean eof = ((ch = is.read()) == -1);
        if (eof) return null;
        
        while ((ch != '\r') && (ch != '\n') && (ch != -1)) {
            sb.append((char)ch);
            ch = is.read();
        }
        if (ch == '\r') {
            // Is this a \r\n pair?
            is.mark(1);
            ch = is.read();
            if (ch != '\n') {
                is.reset();
            }
        }
        return sb.toString();
    }
    
    /**
     * Returns a line from an ISO_8859_1 stream.
     */
    static public String readLineFromISO8859_1(InputStream is) throws IOException {
         // Unlike readLine, this never returns null: at end of stream it returns "". Callers must
         // detect the end some other way.
         StringBuffer sb = new StringBuffer(1024);
         int ch;
         ch = is.read();
         while ((ch != '\r') && (ch != '\n') && (ch != -1)) {
             sb.append((char)ch);
             ch = is.read();
         }
         if (ch == '\r') {
             // Is this a \r\n pair?
             is.mark(1);
             ch = is.read();
             if (ch != '\n') {
                 is.reset();
             }
         }
         return sb.toString();
     }
    
    static final public void write(String str, String fileName, String encoding, boolean append) throws IOException {
        write(str, new File(fileName), encoding, append);
    }
    
    static final public void write(String str, File file, String encoding, boolean append) throws IOException {
        BufferedWriter bw = getNewBufferedWriter(file, encoding, append);
        try {
            bw.write(str);
        } finally {
            bw.close();
        }
    }

    static final public boolean writeNoThrow(String str, String fileName, String encoding, boolean append) {
        return writeNoThrow(str, new File(fileName), encoding, append);
    }

    static final public boolean writeNoThrow(String str, File file, String encoding, boolean append) {
        boolean result = true;
        try {
            write(str, file, encoding, append);
        } catch (IOException ex) {
            result = false;
        }
        return result;
    }

    static final public boolean writeBinaryDataNoThrow(byte[] buf, String fileName, boolean append) {
        return writeBinaryDataNoThrow(buf, new File(fileName), append);
    }
    
    static final public boolean writeBinaryDataNoThrow(byte[] buf, File file, boolean append) {
        boolean result = true;
        try {
            write(buf, file, append);
        } catch (IOException ex) {
            result = false;
        }
        return result;
        
    }
    
    static final public void write(byte[] buf, File file, boolean append) throws IOException {
        FileOutputStream fos = new FileOutputStream(file, append);
        try {
            fos.write(buf);
        } finally {
            fos.close();
        }
    }
    
    static final public boolean writeLine(String str, String fileName, String encoding, boolean append) {
        return writeLine(str, new File(fileName), encoding, append);
    }

    static final public boolean writeLine(String str, File file, String encoding, boolean append) {
        boolean result = false;
        try {
            BufferedWriter bw = getNewBufferedWriter(file, encoding, append);
            try {
                bw.write(str);
                // newLine writes the platform line separator, not a fixed "\r\n".
                bw.newLine();
                result = true;
            } finally {
                bw.close();
            }
        } catch (IOException ex) {
            result = false;
            logger.error("Error writing", ex);
        }
        return result;
    }
    
    /**
     * Returns the appropriate line separator for the system.
     */
    static public String getLineSeparator() {
        String lineSeparator = System.getProperty("line.separator");
        if (lineSeparator == null) {
            // The fallback is used only when the property is absent.
            lineSeparator = "\r\n";
        }
        return lineSeparator;
    }
    
    /**
     * Will read in a file and parse it into a string array representing all the lines in 
     * the file.  Null will be returned if the file doesn't exist
     * @return A String[] of lines.
     */
    static public String[] readAllLinesFromFile(File inFile, String encoding) throws IOException {
        String[] lines = null;
        try {
            String data = getStringContentsFromFile(inFile, encoding);
            // "\r*\n" splits on both \n and \r\n. String.split drops trailing empty strings, so
            // "a\r\nb\n\n" gives ["a", "b"]. A lone \r is not a separator.
            lines = data.split("\r*\n");
            // "".split(...) yields one empty element, so an empty file is mapped to a zero-length
            // array instead.
            if (data.length() == 0) {
                lines = new String[0];
            }
        } catch (FileNotFoundException ex) {
            // Ok
        }
        return lines;
    }
    
    static public void makeFileWithSpecificSize(String fileName, long sizeInBytes) throws Exception {
        makeFileWithSpecificSize(new File(fileName), sizeInBytes);        
    }
    
    static public void makeFileWithSpecificSize(File file, long sizeInBytes) throws Exception {
        RandomAccessFile f = null;
        
        if (file.exists()) {
            // Existing files are refused, so setLength never truncates existing data. Bytes added
            // by extending the file have unspecified content.
            throw new Exception ("You tried to have makeFileWithSpecificSize overwrite an existing file");
        }
        
        try {
            f = new RandomAccessFile(file, "rw");
            f.setLength(sizeInBytes);
        } finally {
            if (f != null) {
                f.close();
            }
        }
    }
    
    /**
     * Creates a temp file with the specified data in the encoding given.
     */
    static public File createTempFileFromString(String data, String encoding) throws IOException {
        File file = File.createTempFile("temp", ".tmp");
        file.deleteOnExit();
        // Write failures are not reported; the temp file is returned even if it stayed empty.
        writeNoThrow(data, file, encoding, false);
        return file;
    }

    private static final class StartsWithFilter implements FileFilter {


        public StartsWithFilter(String startingWith, String endingWith, boolean includeFiles, boolean includeFolders) {
            this.startingWith = startingWith;
            this.endingWith = endingWith;
            this.includeFiles = includeFiles;
            this.includeFolders = includeFolders;
        }

        private String startingWith, endingWith;
        
        private boolean includeFiles = true, includeFolders = false;

        public boolean accept(File f){
            // The file/folder type is checked first. Name matching is case-insensitive because
            // both the name and the criteria are lowercased.
            boolean result = (f.isFile() ? includeFiles : includeFolders);
            boolean useStarting = false;
            boolean useEnding = false;

            if (result) {
                result = false;
                String name = f.getName().toLowerCase();
                // An empty or null criterion counts as absent. With both absent nothing matches,
                // and the callers return an empty list before listing.
                if (!StringHelper.isEmpty(startingWith)) {
                    useStarting = true;
                    startingWith = startingWith.toLowerCase();
                }
                if (!StringHelper.isEmpty(endingWith)) {
                    useEnding = true;
                    endingWith = endingWith.toLowerCase();
                }
                // With both criteria set, a name must satisfy both. "Log_" and ".TXT" match
                // "log_2.txt" but not "log_2.csv".
                if (useStarting && useEnding) {
                    if (name.startsWith(startingWith) && name.endsWith(endingWith)) {
                        result = true;
                    }
                } else {
                    if (useStarting) {
                        if (name.startsWith(startingWith)) {
                            result = true;
                        }
                    } else {
                        if (useEnding) {
                            if (name.endsWith(endingWith)) {
                                result = true;
                            }
                        }
                    }                    
                }      
            }
            
            return result;
        }
    }

    /**
     * Simply calls {@link #createTempTextFile(String[])}, passing in a String[] with a single element,
     * specified by line, for the strings parameter.
     *  
     * @param line
     * @return The temp File object
     * @throws Exception
     */
    public static File createTempTextFile(String line) throws Exception
    {
        if (line == null)
        {
            throw new Exception("line parameter cannot be null");
        }
        
        return createTempTextFile(new String[]{line});
    }
    
    /**
     * Creates a text file with each line terminated by "\r\n", 
     * in the OS temp directory. The filename is "temp*.txt", eg: temp123.txt.
     *  
     * @param strings
     * @return The temp File object
     * @throws Exception
     */
    public static File createTempTextFile(String[] strings) throws Exception
    {
        return createTempTextFile_Impl("temp", strings);
    }
    
    private static File createTempTextFile_Impl(String baseFileName, String[] strings) throws Exception
    {
        if (strings == null)
        {
            throw new Exception("strings parameter cannot be null");
        }
        
        StringBuffer sb = new StringBuffer();
        
        for (int i = 0; i < strings.length; i++)
        {
            // Every string, including the last, is followed by "\r\n". An empty array gives an
            // empty file, and a null element is written as the text "null".
            sb.append(strings[i]).append("\r\n");
        }
        
        File theTextFile = createTempFile(baseFileName, ".txt");
        
        writeTextFile_Impl(theTextFile, sb.toString());
        
        return theTextFile;
    }

    /**
     * Simply calls {@link #writeTextFile(File, String[])}, passing in a String[] with a single element,
     * specified by line, for the lines parameter.
     *  
     * @param file, line
     * @throws Exception
     */
    public static void writeTextFile(File file, String line) throws Exception
    {
        writeTextFile(file, new String[]{line});
    }
    
    /**
     * Writes a text file with each line terminated by "\r\n" 
     * to a specified file.
     *  
     * @param file, lines
     * @throws Exception
     */
    public static void writeTextFile(File file, String[] lines) throws Exception
    {
        writeTextFile(file, lines, "\r\n");
    }

    /**
     * Writes a text file of line breaks type terminated with the declared endOfLine string
     * to a specified file.
     *  
     * @param file, lines, endOfLine
     * @throws Exception
     */
    public static void writeTextFile(File file, String[] lines, String endOfLine) throws Exception
    {
        if (lines == null)
        {
            throw new Exception("lines parameter cannot be null");
        }
        if (endOfLine == null)
        {
            throw new Exception("endOfLine parameter cannot be null");
        }
        
        StringBuffer sb = new StringBuffer();
        
        for (int i = 0; i < lines.length; i++)
        {
            sb.append(lines[i]).append(endOfLine);
        }
        
        writeTextFile_Impl(file, sb.toString());
    }
    
    private static void writeTextFile_Impl(File file, String contents) throws Exception
    {
        if (file == null)
        {
            throw new Exception("file parameter cannot be null");
        }
        if (contents == null)
        {
            throw new Exception("contents parameter cannot be null");
        }
        
        // Text files are always written as windows-1252. Characters that encoding cannot represent
        // are replaced by the encoder's replacement byte.
        write(contents, file, FileHelper.ENCODING_WINDOWS_1252, false);
    }
    
    
    /**
     * Creates a text (XML) file from the specified contents with ".xml" file extension and the encoding in the OS temp directory.
     * The file is named "temp*.xml", eg: temp123.xml.
     * 
     * For UTF-8, UTF-16LE and UTF-16BE an optional Byte Order Mark (BOM) is written at the start of the file.
     * 
     * @param contentsSansHeader - the content to put in the file, the system will prefix with <?xml doctype/>
     * @param encoding - the desired encoding of the file, MUST use ENCODING_* literals
     * @return the Java File object to the temp file
     * @throws IOException
     */
    public static File createTempXMLFileForImporting(String contentsSansHeader, String encoding) throws IOException
    {
        return createTempXMLFileForImporting("temp", contentsSansHeader, encoding);
    }
    
    /**
     * Creates a text (XML) file from the specified contents with ".xml" file extension and the encoding in the OS temp directory.
     * 
     * The file is named baseFileName followed by a unique part and ".xml", eg: temp123.xml.
     * 
     * For UTF-8, UTF-16LE and UTF-16BE an optional Byte Order Mark (BOM) is written at the start of the file.
     * 
     * @param baseFileName - the system will use this for the first part of the file name when creating the temp file.  Note that the system will
     * ensure a unique filename; it is not necessary to supply randomness, such as a date/time/millis etc.  Must not be empty.
     * @param contentsSansHeader - the content to put in the file, the system will prefix with <?xml doctype/>
     * @param encoding - the desired encoding of the file, MUST use ENCODING_* literals
     * @return the Java File object to the temp file
     * @throws IOException
     */
    public static File createTempXMLFileForImporting(String baseFileName, String contentsSansHeader, String encoding) throws IOException
    {
        if (StringHelper.isEmpty(baseFileName))
        {
            throw new IOException("baseFileName parameter cannot be empty or null");
        }
        File theXMLFile = createTempFile(baseFileName, ".xml");
        writeXMLFileForImporting(theXMLFile, contentsSansHeader, encoding);
        
        return theXMLFile;
    }

    /**
     * Creates a text (XML) file from the specified contents with ".xml" file extension and the encoding in the OS temp directory.
     * The file is named "temp*.xml", eg: temp123.xml.
     * 
     * IMPORTANT: The specified contents must already be made up correctly and the client is responsible for fixing up certain bad
     * characters not supported in XML, e.g., hex 0E, the "Shift In" character.
     * 
     * @param contentsSansHeader - the content to put in the file, the system will prefix with <?xml doctype/>
     * @param encoding - the desired encoding of the file, MUST use ENCODING_* literals - UTF-16 is not allowed for this method
     * @return the Java File object to the temp file
     * @throws IOException
     */
    public static File createTempXMLFileForExporting(String contentsSansHeader, String encoding) throws IOException
    {
        return createTempXMLFileForExporting("temp", contentsSansHeader, encoding);
    }

    /**
     * Creates a text (XML) file from the specified contents with ".xml" file extension and the encoding in the OS temp directory.
     * 
     * The file is named baseFileName followed by a unique part and ".xml", eg: temp123.xml.
     * 
     * IMPORTANT: The specified contents must already be made up correctly and the client is responsible for fixing up certain bad
     * characters not supported in XML, e.g., hex 0E, the "Shift In" character.
     * 
     * @param baseFileName - the system will use this for the first part of the file name when creating the temp file.  Note that the system will
     * ensure a unique filename; it is not necessary to supply randomness, such as a date/time/millis etc.  Must not be empty.
     * @param contentsSansHeader - the content to put in the file, the system will prefix with <?xml doctype/>
     * @param encoding - the desired encoding of the file, MUST use ENCODING_* literals - UTF-16 is not allowed for this method
     * @return the Java File object to the temp file
     * @throws IOException
     */
    public static File createTempXMLFileForExporting(String baseFileName, String contentsSansHeader, String encoding) throws IOException
    {
        if (StringHelper.isEmpty(baseFileName))
        {
            throw new IOException("baseFileName parameter cannot be empty or null");
        }
        File theXMLFile = createTempFile(baseFileName, ".xml");
        writeXMLFileForExporting(theXMLFile, contentsSansHeader, encoding);
        
        return theXMLFile;
    }

    /**
     * Writes a text file to the specified file payload with the specified encoding for XML importing.
     * 
     * For UTF-8, UTF-16LE and UTF-16BE an optional Byte Order Mark (BOM) is written at the start of the file.
     * 
     * IMPORTANT: The client is responsible for escaping ampersands and for fixing up other invalid XML character content,
     * such as hex 0E.
     * 
     * @param xmlFile - the File to overwrite with XML
     * @param contentsSansHeader - the content to put in the file, the system will prefix with <?xml doctype/>
     * @param encoding - the desired encoding of the file, MUST use ENCODING_* literals
     * @throws IOException
     */
    public static void writeXMLFileForImporting(File xmlFile, String contentsSansHeader, String encoding) throws IOException
    {
        writeXMLFile_Impl(xmlFile, contentsSansHeader, encoding, ALWAYS_INCLUDE_OPTIONAL_BOM);
    }

    /**
     * Writes a text file to the specified file payload with the specified encoding for XML exporting - NOTE: "UTF-16" is not allowed for this method.
     * 
     * No Byte Order Mark (BOM) is written.
     * 
     * IMPORTANT: The client is responsible for escaping ampersands and for fixing up other invalid XML character content,
     * such as hex 0E.
     * 
     * @param xmlFile - the File to overwrite with XML
     * @param contentsSansHeader - the content to put in the file, the system will prefix with <?xml doctype/>
     * @param encoding - the desired encoding of the file, MUST use ENCODING_* literals - UTF-16 is not allowed for this method
     * @throws IOException
     */
    public static void writeXMLFileForExporting(File xmlFile, String contentsSansHeader, String encoding) throws IOException
    {
        // Java's UTF-16 encoder emits its own big-endian BOM, which export must not contain. Only
        // the explicit-endian forms are accepted here.
        if (!StringHelper.isEmpty(encoding) && encoding.equalsIgnoreCase(ENCODING_UTF_16))
        {
            throw new UnsupportedEncodingException("UTF-16 is not allowed for export; use UTF-16LE or UTF-16BE instead.");
        }
        writeXMLFile_Impl(xmlFile, contentsSansHeader, encoding, NEVER_INCLUDE_OPTIONAL_BOM);
    }

    /**
     * Writes a text file to the specified file payload with the specified encoding for XML, prefixed with the
     * XML declaration; for UTF-16BE, UTF-16LE and UTF-8 an optional Byte Order Mark can be written first.
     * 
     * @param xmlFile - the File to write the final XML contents to
     * @param contents - the payload of the XML to follow the <?xml ...?> declaration
     * @param encoding - the encode to use when writing the final XML file, MUST use ENCODING_* literals
     * @param includeOptionalBOM - whether to write a Byte Order Mark for encodings that have one
     * @throws IOException
     */
    private static void writeXMLFile_Impl(File xmlFile, String contents, String encoding, boolean includeOptionalBOM) throws IOException
    {
        if (xmlFile == null)
        {
            throw new IOException("xmlFile parameter cannot be null");
        }
        if (contents == null)
        {
            throw new IOException("contents parameter cannot be null");
        }
        if (StringHelper.isEmpty(encoding))
        {
            throw new UnsupportedEncodingException("Must pass in explicit FileHelper.ENCODING_* constant");
        }
        // Contents are rejected when findStringBetweenString finds non-empty text between "<?" and
        // "?>". The declaration written below is therefore the only one this method adds.
        if (!StringHelper.isEmpty(StringHelper.findStringBetweenString(contents, "<?", "?>")))
        {
            throw new IOException("XML doctype already exists");
        }
        
        // If includeOptionalBOM is true, write an optional Byte Order Mark based on the file encoding passed into the method.
        boolean theBOMWrittenFlag = false;
        
        if (includeOptionalBOM)
        {
            if (encoding.equalsIgnoreCase(ENCODING_UTF_16_BE))
            {
                theBOMWrittenFlag = true;
                byte[] theBOM = new byte[]{(byte)0xfe, (byte)0xff}; 
                // The BOM is written as raw bytes with append false, so the file starts out
                // truncated. The writer below is then opened in append mode, which makes the
                // declaration follow the BOM. When no BOM is written, that same flag is false and
                // the writer truncates instead, so this order must be kept.
                write(theBOM, xmlFile, false);
            }
            else if (encoding.equalsIgnoreCase(ENCODING_UTF_16_LE))
            {
                theBOMWrittenFlag = true;
                byte[] theBOM = new byte[]{(byte)0xff, (byte)0xfe}; 
                write(theBOM, xmlFile, false);
            }
            else if (encoding.equalsIgnoreCase(ENCODING_UTF_8))
            {
                theBOMWrittenFlag = true;
                byte[] theBOM = new byte[]{(byte)0xef, (byte)0xbb, (byte)0xbf}; 
                write(theBOM, xmlFile, false);
            }
        }
        
        StringBuffer doctypeBuffer = new StringBuffer();
        doctypeBuffer.append("<?xml version=\"1.0\" encoding=\"");
        // The declaration names the encoding string exactly as passed, e.g. encoding="UTF-16LE".
        // Callers should pass the ENCODING_* literals so the name matches what the writer uses.
        doctypeBuffer.append(encoding);
        doctypeBuffer.append("\"?>");
        
        BufferedWriter bw = getNewBufferedWriter(xmlFile, encoding, theBOMWrittenFlag);
        try
        {
            bw.write(doctypeBuffer.toString());
            bw.write(contents);
        } finally
        {
            bw.close();
        }
    }
    
    /**
     * Convenience method to set the lastModified time on a file.
     * @param filePath
     * @param ts
     * @return true if it succeeded (will be false if the file doesn't exist)
     */
    public static boolean setLastModified(String filePath, Timestamp ts) {
        boolean result = false;
        File file  = new File (filePath);
        if (file.exists()) {
            // The timestamp is applied in epoch milliseconds. A missing file returns false without
            // reading ts.
            result = file.setLastModified(ts.getTime());
        }
        return result;
    }
    
        public static void copyFolder(File srcFolder, File dstFolder) throws IOException {
            // Recursively copy files from src into dst.
            copyDirRecursive(srcFolder,srcFolder, dstFolder);
                        
        }
        
        /**Recursively copy all  of the files from within a root folder and copy into a target folder
         *retaining folder structure and file name.
         *@param dir: the sub-dir within the root folder
         *@param srcDir: root folder: The absolute path of this root folder will provide the Relative Path
         *@param dstDir: target directory
         *
         */
        private static void copyDirRecursive(File dir,File srcDir,File dstDir) throws IOException{
        
            File [] contents = dir.listFiles();
            // Subfolders recurse with the same srcDir, so every relative path is measured from the
            // top folder and not from the current subfolder.
            if ( contents != null && contents.length > 0){
                for(int fc=0; fc < contents.length;fc++){
                    File srcFile = contents[fc];
                    if ( srcFile.isDirectory() ){
                    	copyDirRecursive(srcFile, srcDir, dstDir);
                    }else if ( srcFile.isFile() ){
                        // Path is a file
                        // Take the file's path relative to srcDir and append it to dstDir
                        String partial = srcFile.getAbsolutePath().substring(srcDir.getAbsolutePath().length() + 1);
                        // The relative part is cut from the path after srcDir plus one separator.
                        // Worked example: /a/src/x/y.txt under /a/src becomes x/y.txt under
                        // dstDir. Only files are copied, so empty directories do not appear in
                        // dstDir.
                        File destFile  = new File(dstDir.getAbsolutePath() + File.separator + partial);
                        FileHelper.copyFile(srcFile,destFile);
                    }
                }
            }
        }

   
   /**
    * From startingFolder, work your way up the hierarchy looking for the specified folderName and return that folder, or null if no
    * folder with folderName can be found
    */
    public static File locateParentFolder(File startingFolder, String folderName) {
        File file = startingFolder.getAbsoluteFile();
        // The match is case-insensitive and includes startingFolder itself. null is returned once
        // the top of the path is passed.
        while (file != null && !file.getName().equalsIgnoreCase(folderName)) {
            file = file.getParentFile();
        }
            
        return file;
    }
    
    /**
     * moves a folder <br>
     * @param fromFolder - originating folder
     * @param toFolder - destination folder
     * @return true if the folder was moved when there is no folder to be moved "false" will be returned
     */
    public static boolean moveFolder(String fromFolder, String toFolder){
    	boolean result = false ; 
    	File from = new File (fromFolder) ; 
    	if (from.exists() && from.isDirectory()){
    		File to = new File (toFolder) ; 
    		result = from.renameTo(to) ; 
    	}

    	return result ; 
    }
    
    public static void createTempFileOfRepeatableContent(File bufferFile, int fileSize) throws CommonsException{
        if ( bufferFile == null ) throw new CommonsException("createTempFileOfRepeatableContent: Invalid null file");
        try{
            final String STR = "Jackdaws dig my sphinx of quartz";
            // STR is 32 characters, so each line counts as 34 bytes, assuming writeLine adds a
            // two-byte line ending. Worked example: fileSize 100 gives nStrings 2,
            // sizeOfAllStrings 68 and charsLeftToWrite 30.
            int eolLength = getLineSeparator().length();
            int nStrings = fileSize / (STR.length() + eolLength) ; // eolLength for the line ending
            int sizeOfAllStrings = (STR.length() + eolLength) * nStrings ; 
            int charsLeftToWrite = fileSize - sizeOfAllStrings - eolLength; // eolLength for the line ending
            for ( int i =0 ; i < nStrings ; i++){
                // Every write appends, so an existing bufferFile keeps its old content and ends up
                // larger than fileSize.
                FileHelper.writeLine(STR, bufferFile, FileHelper.ENCODING_ISO_8859_1, true);
            }
            // A negative value means the remainder after full lines is shorter than a line
            // ending. With fileSize 69 it is -1, so one character is written with no line
            // ending. With fileSize 68 it is -2, so an empty string is written.
            if ( charsLeftToWrite < 0  ){
                FileHelper.write(STR.substring(0, charsLeftToWrite+eolLength), bufferFile, FileHelper.ENCODING_ISO_8859_1, true);
            }else{
                FileHelper.writeLine(STR.substring(0, charsLeftToWrite), bufferFile, FileHelper.ENCODING_ISO_8859_1, true);
            }
            
        }catch( IOException ex){
            throw new CommonsException("createTempFileOfRepeatableContent: failed write",ex);
        }
    }

}
