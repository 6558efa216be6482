package com.lanvalix.fsc.destiny.util.ejb;

import com.lanvalix.fsc.destiny.util.BaseException;

import javax.ejb.Remote;

/** Server utilities that callers outside the server reach (UtilFacadeBean). */
@Remote
public interface UtilFacade {

    /** @return the first of count numbers taken from the database sequence */
    Long getNextSequence(String seqName, int count) throws BaseException;

    /** @return the free connections of the server's connection pool of that name, -1 when there is none */
    long getAvailableConnectionCount(String poolName);

    /** @return the server's setting (system property) of that name, or null */
    String getRemoteProperty(String name);

    /** Sets the server's setting (system property); a null value clears it. */
    void setRemoteProperty(String name, String value);

    void removeRemoteProperty(String name);
}
