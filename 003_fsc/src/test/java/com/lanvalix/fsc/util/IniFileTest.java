package com.lanvalix.fsc.util;

import java.io.File;
import java.nio.file.Files;

import junit.framework.TestCase;

/**
 * An ini file that does not exist yet keeps the values set on it, and saving writes them.
 */
public class IniFileTest extends TestCase
{
    public void testNewFileKeepsValuesUntilSaved() throws Exception
    {
        File file = new File(Files.createTempDirectory("ini").toFile(), "new.ini");
        IniFile ini = new IniFile(file.getPath());
        ini.setValue("Transform", "Action", "csvxml");
        assertEquals("csvxml", ini.getValue("Transform", "Action"));
        assertTrue(ini.saveFile());
        assertEquals("csvxml", new IniFile(file.getPath()).getValue("Transform", "Action"));
    }
}
