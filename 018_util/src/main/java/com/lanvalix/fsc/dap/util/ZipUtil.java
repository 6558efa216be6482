package com.lanvalix.fsc.dap.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Utility for creating ZIP files.
 */
public class ZipUtil {
    
    /**
     * 2 << 19 is 1,048,576 bytes (1 MiB). Each stream-backed entry allocates one buffer of this
     * size.
     */
    private static final int BUFFER_SIZE = 2 << 19;

    /**
     * Prevent instantiation.
     */
    private ZipUtil() {
    }
    
    /**
     * Zip up a directory and save the result in a file.
     * @param directory directory to zip up
     * @param outZipFile file to which ZIP contents will be written
     * @throws IOException 
     */
    public static void zipDirectory(File directory, File outZipFile) throws IOException {
        
        // The target file is created or truncated before the directory is read, so a failure part
        // way leaves a partial file behind.
        FileOutputStream outputStream = new FileOutputStream(outZipFile);
        try {
            zipDirectory(directory, outputStream);
        } finally {
            outputStream.close();
        }
    }

    /**
     * Zip up a directory and save the result to the output stream.
     * @param directory directory containing the files to be zipped
     * @param outStream to which ZIP contents will be written
     * @throws IOException 
     */
    public static void zipDirectory(File directory, OutputStream outStream) throws IOException {

        ZipOutputStream zos = new ZipOutputStream(outStream);
        try {
            // These are all the files and *empty* directories to zip up.
            ArrayList<File> filesToZip = new ArrayList<File>();
            // Only regular files and empty directories are collected. Non-empty directories are
            // represented only through the paths of their contents.
            addFilesAndEmptyDirectories(directory, filesToZip);
            
            for (File file : filesToZip)
            {
                // The entry name is the path relative to the directory, after dropping its path
                // plus one separator. For example, "/tmp/out" and "/tmp/out/a/b.txt" give
                // "a/b.txt". The names keep File.separator.
                String filePath = file.getPath().substring(directory.getPath().length() + 1);
                
                // If we are dealing with a directory then add a directory entry,
                //   otherwise add the file entry.
                if (file.isDirectory())
                {
                    addDirectoryEntry(zos, filePath);
                }
                else
                {
                    FileInputStream fis = new FileInputStream(file);
                    try {
                        addContentEntry(zos, filePath, fis);
                    } finally {
                        fis.close();
                    }                    
                }
            }

            zos.flush();
        } finally {
            // Closing writes the ZIP central directory. It also closes the caller's outStream.
            zos.close();
        }
    }

    /**
     * Utility method to recursively add files and empty directories to a list.
     * @param directory directory to zip up
     * @param files the list of files being added
     */
    private static void addFilesAndEmptyDirectories(File directory, List<File> files)
    {
        // directory must be an existing, readable directory. Otherwise listFiles returns null and
        // this loop throws NullPointerException.
        for (File file : directory.listFiles())
        {
            if (file.isFile())
            {
                files.add(file);
            }
            else if (file.isDirectory())
            {
                // Entries that are neither files nor directories are skipped.
                if (file.listFiles().length == 0)
                {
                    files.add(file);
                }
                else
                {
                    addFilesAndEmptyDirectories(file, files);
                }
            }
        }
    }
    
    /**
     * Utility method to add an {@link InputStream} as a {@link ZipEntry} into a {@link ZipOutputStream}.
     * @param zipOutputStream the destination part of the zip file creation operation
     * @param entryPath the path of the entry inside the zip file
     * @param entryInputStream the source part of the zip file creation operation
     * @throws IOException if the stream cannot be read or the entry cannot be written
     */
    public static void addContentEntry(ZipOutputStream zipOutputStream, String entryPath, InputStream entryInputStream)
        throws IOException
    {
        ZipEntry zipEntry = new ZipEntry(entryPath);
        // putNextEntry first closes any entry still open. Entry names must be unique within one
        // stream, and a repeated name throws ZipException.
        zipOutputStream.putNextEntry(zipEntry);
        byte[] data = new byte[BUFFER_SIZE];
        int bytesRead = 0;
        while ((bytesRead = entryInputStream.read(data)) != -1)
        {
            zipOutputStream.write(data, 0, bytesRead);
        }
        zipOutputStream.closeEntry();
    }
    
    /**
     * Writes the whole array as a single entry. The same rule on unique entry names applies.
     */
    public static void addContentEntry(ZipOutputStream zipOutputStream, String entryPath, byte[] data)
            throws IOException {
        ZipEntry zipEntry = new ZipEntry(entryPath);
        zipOutputStream.putNextEntry(zipEntry);
        zipOutputStream.write(data);
        zipOutputStream.closeEntry();
    }
    

    /**
     * Utility method to add a directory as a {@link ZipEntry} into a {@link ZipOutputStream}.
     * @param zipOutputStream the destination part of the zip file creation operation
     * @param directoryPath the path of the directory inside the zip file
     * @throws IOException if the entry cannot be written
     */
    public static void addDirectoryEntry(ZipOutputStream zipOutputStream, String directoryPath)
        throws IOException
    {
        // for folders, there will be a file called '.' which will be empty
        if (!directoryPath.endsWith(File.separator + "."))
        {
            // A directory is stored as an empty entry named path + separator + ".", not as a name
            // ending in the separator. For example, "empty" becomes "empty/." where the separator
            // is '/'.
            directoryPath = directoryPath + File.separator + ".";
        }
        ZipEntry zipEntry = new ZipEntry(directoryPath);
        zipOutputStream.putNextEntry(zipEntry);
        zipOutputStream.closeEntry();
    }    
}
