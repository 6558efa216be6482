package com.lanvalix.fsc.destiny.util.ejb;

import javax.ejb.Remote;

/**
 * Hands out numbers of the server's named sequences (DbSequenceBean), for callers outside the server.
 */
@Remote
public interface DbSequence {

    /** @return the first of count numbers of the named sequence (a new sequence starts at startValue) */
    Long getNextSeq(String seqName, long startValue, long count);
}
