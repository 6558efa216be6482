package com.lanvalix.fsc.destiny.util.ejb;

import com.lanvalix.fsc.commons.CommonsException;
import com.lanvalix.fsc.commons.database.ISequenceInfo;
import com.lanvalix.fsc.destiny.util.BaseException;

import java.sql.Connection;

/**
 * The server's sequences by name: blocks of numbers taken from the district database's SeqTable
 * (seqName, currentValue), through the commons sequence rules (commons.database.DbSequenceSpecs).
 */
public final class DbSequenceSpecs {

    /** The test setting that seeds every sequence uniquely (the commons one). */
    public static final String TEST_PROPERTY_UNIQUELY_SEED_SEQUENCE =
        com.lanvalix.fsc.commons.database.DbSequenceSpecs.TEST_PROPERTY_UNIQUELY_SEED_SEQUENCE;

    private DbSequenceSpecs() {
    }

    /**
     * Takes count numbers of the named sequence on the given connection, as the upgrade and the tests
     * do while no server hands them out; a sequence not yet in the table starts at startValue.
     *
     * @return the first of them
     */
    public static Long getNextSeqWhenAppServerIsDown(Connection conn, String seqName, long startValue, long count)
        throws BaseException {
        try {
            return com.lanvalix.fsc.commons.database.DbSequenceSpecs.getNextSeqWhenAppServerIsDown(conn, sequence(seqName),
                startValue, count);
        } catch (CommonsException ex) {
            throw new BaseException("Could not take " + count + " of sequence " + seqName, ex);
        }
    }

    /** @return the row of SeqTable that holds the named sequence */
    static ISequenceInfo sequence(final String seqName) {
        return new ISequenceInfo() {
            public String getTargetTableName() {
                return seqName;
            }

            public String getTableSequenceLookupKey() {
                return seqName;
            }

            public String getSequenceTableName() {
                return "SeqTable";
            }

            public String getSequenceTable_SEQ_KEY_COLNAME() {
                return "seqName";
            }

            public String getSequenceTable_SEQ_VALUE_COLNAME() {
                return "currentValue";
            }

            public String toString() {
                return seqName;
            }
        };
    }
}
