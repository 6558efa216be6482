package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import com.lanvalix.fsc.destiny.util.BaseException;

/**
 * A data transfer call that failed, with its error code: -2 not supported, -3 no context given,
 * -4 unknown context, -1 any other failure.
 */
@SuppressWarnings("serial")
public class DataTransferException extends BaseException
{
    public static final int ERROR = -1;
    public static final int NOT_SUPPORTED = -2;
    public static final int CONTEXT_EMPTY = -3;
    public static final int CONTEXT_UNKNOWN = -4;

    private final int errorCode;

    public DataTransferException(int errorCode, String message)
    {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode()
    {
        return errorCode;
    }
}
