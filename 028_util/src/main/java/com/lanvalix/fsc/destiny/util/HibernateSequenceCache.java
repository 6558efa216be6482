package com.lanvalix.fsc.destiny.util;

import java.io.Serializable;
import java.util.Properties;

import org.hibernate.dialect.Dialect;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.id.Configurable;
import org.hibernate.id.IdentifierGenerator;
import org.hibernate.type.Type;

/**
 * The id generator the entities name (@GenericGenerator strategy): takes ids from the SeqTable
 * sequence named by the "seqName" parameter, "count" numbers at a time (default 1), and hands them
 * out one by one. Configuring again drops the numbers still held.
 */
public class HibernateSequenceCache implements IdentifierGenerator, Configurable {

    public static final String PARAM_SEQ_NAME = "seqName";
    public static final String PARAM_COUNT = "count";

    private String seqName;
    private int count = 1;
    private long next;
    private long end;

    public synchronized void configure(Type type, Properties params, Dialect dialect) {
        seqName = params.getProperty(PARAM_SEQ_NAME);
        String c = params.getProperty(PARAM_COUNT);
        count = c == null ? 1 : Math.max(1, Integer.parseInt(c.trim()));
        next = 0;
        end = 0;
    }

    public synchronized Serializable generate(SessionImplementor session, Object entity) {
        if (next >= end) {
            next = DbUtil.getNextSEQRange(seqName, count).longValue();
            end = next + count;
        }
        return Long.valueOf(next++);
    }
}
