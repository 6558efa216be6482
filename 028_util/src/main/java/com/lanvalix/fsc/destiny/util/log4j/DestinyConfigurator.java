package com.lanvalix.fsc.destiny.util.log4j;

import java.io.File;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.xml.DOMConfigurator;

import com.lanvalix.fsc.common.log4j.DebugConfigurator;

/**
 * Sets up log4j for a program run outside the server: from the file the log4j.configuration
 * property names, else ./log4j.xml, else to the console. The levels, showDebug and the console
 * configuration at a given level are DebugConfigurator's.
 */
public final class DestinyConfigurator extends DebugConfigurator {

    private static boolean configured;

    private DestinyConfigurator() {
    }

    public static synchronized void configure() {
        if (configured) {
            return;
        }
        String name = System.getProperty("log4j.configuration", "log4j.xml");
        File file = new File(name.startsWith("file:") ? name.substring("file:".length()) : name);
        if (file.isFile()) {
            DOMConfigurator.configure(file.getPath());
        } else {
            BasicConfigurator.configure();
        }
        configured = true;
    }

    /** Drops the log4j configuration; the next configure() sets it up again. */
    public static synchronized void resetConfiguration() {
        DebugConfigurator.resetConfiguration();
        configured = false;
    }
}
