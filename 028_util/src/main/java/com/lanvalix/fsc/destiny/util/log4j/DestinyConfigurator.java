package com.lanvalix.fsc.destiny.util.log4j;

import com.lanvalix.fsc.common.log4j.DebugConfigurator;

/**
 * The server's name for the log4j set-up of programs and tests: configure(), configure(Level),
 * showDebug() and resetConfiguration() are those of DebugConfigurator.
 */
public class DestinyConfigurator extends DebugConfigurator {
    protected DestinyConfigurator() {
    }
}
