package com.lanvalix.fsc.destiny.util.log4j;

/**
 * A class that logs the methods it enters and leaves to its flow logger.
 */
public interface FlowLogger {

    void logEnter(String methodName);

    void logExit(String methodName);
}
