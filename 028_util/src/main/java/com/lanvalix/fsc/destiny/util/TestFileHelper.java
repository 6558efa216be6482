package com.lanvalix.fsc.destiny.util;

import java.io.File;
import java.io.IOException;

/**
 * Files and folders for tests of code that works on an installation's folders.
 */
public final class TestFileHelper {

    private TestFileHelper() {
    }

    /**
     * Makes each path under the base folder: a path that ends with "/" as a folder, any other as
     * an empty file, with the folders above it.
     */
    public static void createTestFileStructure(String basePath, String[] paths) throws IOException {
        for (String path : paths) {
            File file = new File(basePath + path);
            if (path.endsWith("/")) {
                if (!file.isDirectory() && !file.mkdirs()) {
                    throw new IOException("Could not make the folder " + file);
                }
            }
            else {
                File parent = file.getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("Could not make the folder " + parent);
                }
                if (!file.exists() && !file.createNewFile()) {
                    throw new IOException("Could not make the file " + file);
                }
            }
        }
    }
}
