/*
 * Contract for reading records from a result: a caller sets element spec, syntax and schema, moves
 * the integer record cursor, and reads the current record as a Field or as a MARC record, along
 * with the database it belongs to.
 */
package com.lanvalix.fsc.Z3950.server.interfaces;

import org.jafer.record.Field;
import org.jafer.record.MARCRecord;
import org.jafer.util.JaferException;

public interface Present {
  public void setElementSpec(String elementSpec);

  public void setRecordCursor(int cursorPosition) throws JaferException;

  public Field getCurrentRecord() throws JaferException;

  public int getRecordCursor();

  public String getCurrentDatabase() throws JaferException;

  public void setRecordSyntax(String recordSyntax);

  public void setRecordSchema(String recordSchema);

  public MARCRecord getCurrentRecordInMarc21Format() throws
      JaferException;
}
