package com.lanvalix.fsc.common.sif;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.UserContext;

import org.apache.log4j.Logger;
import org.apache.log4j.NDC;

/**
 * A wrapper around the log tracing functions used by the SIF functions
 */
public final class SIFLogger extends DestinyLogger 
    {
    /**
     * The log type used by the SIF code
     */
    private Logger logSif;

    /**
     * When true, the @see UserContext will be used to find the session's context information
     * and write it to the attached NDC record.
     */
    private boolean enableLog4JNDC = true;

    /**
     * The prefix of the SIF transaction logger name
     */
    private static final String SIF_USER_TRANSACTION_LOG_PREFIX = "com.lanvalix.fsc.sif.transaction.";

    
    /**
     * Constructs an instance of SIFLogger.
     * @param categoryName the category name
     * @param className a Class object
     */
    public SIFLogger(String categoryName, Class className)
        {
        super(categoryName, className);
        // The transaction logger's name is the fixed prefix plus the category, so its level is
        // configured apart from the main category.
        logSif = Logger.getLogger(SIF_USER_TRANSACTION_LOG_PREFIX+categoryName);
        }

    /*
     * expose sif user logging
     */
    public boolean isSifEnabled()
        {
        // SIF transaction logging is on only when this logger is enabled at info level.
        return this.logSif.isInfoEnabled();
        }

    /*
     * Logs the message at info level, adding the user context to the NDC if none is set
     */
    public void logSif(String  message)
        {
        if(logSif.isInfoEnabled())
            {
            // The user context is pushed only when the thread has no NDC entry yet, so an existing
            // context is neither doubled nor replaced.
            if (enableLog4JNDC && StringHelper.isEmpty(NDC.peek()))
                {
                try
                    {
                    NDC.push(UserContext.getContextLoggingInfo());
                    logSif.info(message);
                    }
                finally
                    {
                    // Pops in finally so the entry pushed above is removed even if logging throws;
                    // NDC is per thread and would otherwise stay on this thread.
                    NDC.pop();
                    }
                }
            else
                {
                logSif.info(message);
                }
            }
        }
  
    /*
     * Logs the message and exception at info level, adding the user context to the NDC if none is set
     */
    public void logSif(String  message, Exception ex)
        {
        if(logSif.isInfoEnabled())
            {
            // Same NDC handling as the single-argument form.
            if (enableLog4JNDC && StringHelper.isEmpty(NDC.peek()))
                {
                try
                    {
                    NDC.push(UserContext.getContextLoggingInfo());
                    logSif.info(message, ex);
                    }
                finally
                    {
                    NDC.pop();
                    }
                }
            else
                {
                logSif.info(message, ex);
                }
            }
        }
        
    }
