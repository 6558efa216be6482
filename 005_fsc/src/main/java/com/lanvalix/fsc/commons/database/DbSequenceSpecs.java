/*
 * Hands out blocks of numeric IDs from a key/value sequence table. Each call reads the stored
 * value for one key and returns it, then writes back that value plus count plus one; on first use
 * it instead inserts the row, with startValue as the value returned. An ISequenceInfo supplies the
 * table and the two column names, which are spliced into the SQL, and the key, which is bound as a
 * parameter. getNextSeq serializes callers on a private static monitor and wraps the result in an
 * Oid, while getNextSeqWhenAppServerIsDown repeats the same steps without that monitor. The caller
 * supplies the Connection, and neither method commits it.
 */
package com.lanvalix.fsc.commons.database;

import com.lanvalix.fsc.commons.CommonsException;
import com.lanvalix.fsc.commons.database.types.Oid;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class DbSequenceSpecs {

	private final static Logger logger = Logger.getLogger(DbSequenceSpecs.class);

	/**
	 * Only static helpers; the class is never instantiated.
	 */
	private DbSequenceSpecs() {
	}

	public static String TEST_PROPERTY_UNIQUELY_SEED_SEQUENCE = DbSequenceSpecs.class.getName() + ".random_seed";

	/**
	 * This object serves only as a lock: getNextSeq holds it across both the read and the write,
	 * so two threads in this class loader cannot read the same stored value.
	 */
	final private static Object syncSeqTableToken = new Serializable() {
		private static final long serialVersionUID = 1L;
	};

	public static Oid getNextSeq(Connection conn, ISequenceInfo sequence, long startValue, long count) throws DbSequenceCache.SequenceException {
		long seq = 0;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		synchronized (syncSeqTableToken) {
			try {
				// WITH (ROWLOCK) is a SQL Server table hint asking for row-level locks on the row
				// being looked up.
				stmt = conn.prepareStatement(
						" SELECT " + sequence.getSequenceTable_SEQ_VALUE_COLNAME() + "\r\n" +
								" FROM " + sequence.getSequenceTableName() + " WITH (ROWLOCK)" + "\r\n" +
								" WHERE " + sequence.getSequenceTable_SEQ_KEY_COLNAME() + " = ?");
				stmt.setString(1, sequence.getTableSequenceLookupKey());
				rs = stmt.executeQuery();

				// If value could not be retrieved, it must be a first run, so
				// create sequence record and continue.
				if (!rs.next()) {
					// For example, startValue 1 and count 50 return 1 and insert 52 as the stored
					// value, so the next call starts at 52.
					seq = startValue;
					long maxSeq = startValue + count;
					try (PreparedStatement update = conn.prepareStatement(
							" INSERT INTO " + sequence.getSequenceTableName() + "\r\n" +
									" (" + sequence.getSequenceTable_SEQ_KEY_COLNAME() + ", " + sequence.getSequenceTable_SEQ_VALUE_COLNAME() + ") \r\n" +
									" VALUES (?, " + (maxSeq + 1) + ")")) {
						update.setString(1, sequence.getTableSequenceLookupKey());
						update.executeUpdate();
					}
				} else {
					// For example, a stored value of 100 with count 50 returns 100 and writes 151;
					// the caller always gets the value that was read, not the one written.
					seq = rs.getLong(sequence.getSequenceTable_SEQ_VALUE_COLNAME());
					long maxSeq = seq + count;
					try (PreparedStatement update = conn.prepareStatement(
							" UPDATE " + sequence.getSequenceTableName() + "\r\n" +
									" SET " + sequence.getSequenceTable_SEQ_VALUE_COLNAME() + " = " + (maxSeq + 1) + "\r\n" +
									" WHERE " + sequence.getSequenceTable_SEQ_KEY_COLNAME() + " = ?")) {
						update.setString(1, sequence.getTableSequenceLookupKey());
						update.executeUpdate();
					}
				}

			} catch (SQLException ex) {
				// A JDBC failure in the select, the insert or the update surfaces here, with the
				// SQLException kept as the cause.
				throw new DbSequenceCache.SequenceException("Error retrieving block of IDs from database", ex);
			} finally {
				// Runs on both success and failure, so the select's result set and statement are
				// released; the insert and update statements are closed by try-with-resources.
				SQLHelper.closeNoThrow(rs, stmt, null);
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug(sequence + "=" + seq + " (DbSequenceSpecs:getNextSeq)");
		}

		return Oid.valueOf(seq);

	}

	/**
	 * Same read, insert-or-update and return value as getNextSeq, but it does not take
	 * syncSeqTableToken, it returns a plain Long and it reports failures as CommonsException.
	 */
	public static Long getNextSeqWhenAppServerIsDown(Connection conn, ISequenceInfo sequence, long startValue, long count) throws CommonsException {
		long seq = 0;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(
					" SELECT " + sequence.getSequenceTable_SEQ_VALUE_COLNAME() + "\r\n" +
							" FROM " + sequence.getSequenceTableName() + " WITH (ROWLOCK) " + "\r\n" +
							" WHERE " + sequence.getSequenceTable_SEQ_KEY_COLNAME() + " = ?");
			stmt.setString(1, sequence.getTableSequenceLookupKey());
			rs = stmt.executeQuery();

			// If value could not be retrieved, it must be a first run, so
			// create sequence record and continue.
			if (!rs.next()) {
				seq = startValue;
				long maxSeq = startValue + count;
				try (PreparedStatement update = conn.prepareStatement(
						" INSERT INTO " + sequence.getSequenceTableName() + " (" + sequence.getSequenceTable_SEQ_KEY_COLNAME() + "\r\n" +
								" , " + sequence.getSequenceTable_SEQ_VALUE_COLNAME() + "\r\n" +
								" ) VALUES (?, " + (maxSeq + 1) + ")")) {
					update.setString(1, sequence.getTableSequenceLookupKey());
					update.executeUpdate();
				}
			} else {
				seq = rs.getLong(sequence.getSequenceTable_SEQ_VALUE_COLNAME());
				long maxSeq = seq + count;
				try (PreparedStatement update = conn.prepareStatement(
						" UPDATE " + sequence.getSequenceTableName() + "\r\n" +
								" SET " + sequence.getSequenceTable_SEQ_VALUE_COLNAME() + " = " + (maxSeq + 1) + "\r\n" +
								" WHERE " + sequence.getSequenceTable_SEQ_KEY_COLNAME() + " = ?")) {
					update.setString(1, sequence.getTableSequenceLookupKey());
					update.executeUpdate();
				}
			}
		} catch (SQLException ex) {
			throw new CommonsException("Error retrieving block of IDs from database", ex);
		} finally {
			SQLHelper.closeNoThrow(rs, stmt, null);
		}
		return seq;
	}

}
