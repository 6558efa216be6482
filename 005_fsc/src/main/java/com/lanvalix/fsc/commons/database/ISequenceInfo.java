/*
 * Describes one sequence for DbSequenceSpecs: the sequence table, the columns holding the key and
 * the counter, and the key of the row to read. DbSequenceSpecs concatenates the table and column
 * names straight into its SELECT, INSERT and UPDATE text, so they must be valid SQL identifiers,
 * but binds the lookup key as a statement parameter. getTargetTableName is not read by
 * DbSequenceSpecs.
 */
package com.lanvalix.fsc.commons.database;

public interface ISequenceInfo {
	/**
	 * Returns the name of the table for which this sequence will be generating ID values.<br>
	 * This field is used only in the exception detail should the sequence-generator fail to operate correctly.
	 */
	String getTargetTableName();

	/**
	 * Returns the primary key value that will be used to lookup a value within the sequence table.<br>
	 * This value is used in the WHERE clause of the lookup / sequence-increment call.<br>
	 * Typically this is the name of the table for which this sequence will be generating ID values.
	 */
	String getTableSequenceLookupKey();

	/**
	 * Returns the name of the table from which sequence values will be retrieved and incremented.
	 */
	String getSequenceTableName();

	/**
	 * Returns the column name of the sequence table which corresponds to the column in getSequenceTableName, which is also known as
	 * the primary key (or other unique key) of the rows in the sequence table.
	 */
	String getSequenceTable_SEQ_KEY_COLNAME();

	/**
	 * Returns the column name of the sequence table from which the sequence value (to use) will be retrieved.<br>
	 * This value will be retrieved and returned to the caller of getNextSeq(), then incremented within the sequenceTable.
	 */
	String getSequenceTable_SEQ_VALUE_COLNAME();
}
