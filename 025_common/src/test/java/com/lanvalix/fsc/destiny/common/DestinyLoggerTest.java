package com.lanvalix.fsc.destiny.common;

import java.io.StringWriter;

import junit.framework.TestCase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;

/**
 * The area loggers: flow at INFO writes enter/exit but not trace lines; performance and query
 * lines need DEBUG on their own virtual categories.
 */
public class DestinyLoggerTest extends TestCase
{
    public void testVirtualCategories()
    {
        StringWriter out = new StringWriter();
        Logger root = Logger.getLogger("com.lanvalix.fsc.destiny.VIRTUAL");
        root.removeAllAppenders();
        root.addAppender(new WriterAppender(new PatternLayout("%c|%m%n"), out));
        Logger.getLogger("com.lanvalix.fsc.destiny.VIRTUAL.flow").setLevel(Level.INFO);
        Logger.getLogger("com.lanvalix.fsc.destiny.VIRTUAL.performance").setLevel(Level.DEBUG);
        Logger.getLogger("com.lanvalix.fsc.destiny.VIRTUAL.database").setLevel(Level.INFO);

        DestinyLogger logger = new DestinyLogger("Circ", DestinyLoggerTest.class);
        logger.logEnter("checkout");
        logger.logTrace("hidden");
        logger.logQuery("q1", "select 1");
        long begin = logger.beginTimestamp();
        assertTrue(begin > 0);
        logger.logPerformance(begin, "load");

        String log = out.toString();
        String area = "Circ.class " + DestinyLoggerTest.class.getName();
        assertTrue(log, log.startsWith("com.lanvalix.fsc.destiny.VIRTUAL.flow." + area + "|Enter: checkout\n"));
        assertFalse(log, log.contains("hidden") || log.contains("select 1"));
        assertTrue(log, log.contains("com.lanvalix.fsc.destiny.VIRTUAL.performance." + area + "|PERFORMANCE: load-->"));
    }
}
