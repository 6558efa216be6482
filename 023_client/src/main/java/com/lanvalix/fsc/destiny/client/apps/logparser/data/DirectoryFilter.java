package com.lanvalix.fsc.destiny.client.apps.logparser.data;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Picks the server's log files out of a folder: serverlog.txt and its rolled copies
 * (serverlog-10.txt, serverlog-10-2004.txt), in any case; folders are never taken.
 */
public class DirectoryFilter implements FileFilter {

    private static final Pattern LOG_FILE = Pattern.compile("serverlog(-[^.]+)*\\.txt", Pattern.CASE_INSENSITIVE);

    public boolean accept(File file) {
        return file.isFile() && LOG_FILE.matcher(file.getName()).matches();
    }
}
