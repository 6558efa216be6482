package com.lanvalix.fsc.destiny.util.ejb;

import com.lanvalix.fsc.commons.database.DbSequenceCache;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.SessionBase;

import java.sql.Connection;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * Session bean that takes numbers of the district's named sequences in a transaction of its own, so a
 * number once handed out stays taken whatever becomes of the caller's transaction.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
public class DbSequenceBean extends SessionBase implements DbSequence, DbSequenceLocal {

    public Long getNextSeq(String seqName, long startValue, long count) {
        Connection conn = null;
        try {
            conn = new PooledConnection();
            return Long.valueOf(com.lanvalix.fsc.commons.database.DbSequenceSpecs
                .getNextSeq(conn, DbSequenceSpecs.sequence(seqName), startValue, count).longValue());
        } catch (DbSequenceCache.SequenceException ex) {
            throw new BaseException("Could not take " + count + " of sequence " + seqName, ex);
        } finally {
            DbUtil.closeNoThrow(conn);
        }
    }
}
