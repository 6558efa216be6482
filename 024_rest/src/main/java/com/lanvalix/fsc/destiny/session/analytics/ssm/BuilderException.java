package com.lanvalix.fsc.destiny.session.analytics.ssm;

/**
 * The data analytics metadata could not be built.
 */
@SuppressWarnings("serial")
public class BuilderException extends Exception
{
    public BuilderException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
