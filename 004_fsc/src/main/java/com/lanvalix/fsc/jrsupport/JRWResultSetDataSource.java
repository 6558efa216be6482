/*
 * Wraps a JasperReports result-set data source so that a report can start with blank records and
 * show each database row several times. The offset makes next() report rows without touching the
 * ResultSet, and fields read while no real row has been fetched yield null. The repeat count makes
 * next() return true that many times per row before the cursor moves on.
 */
package com.lanvalix.fsc.jrsupport;

import java.sql.ResultSet;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRResultSetDataSource;

import org.apache.log4j.Logger;

public class JRWResultSetDataSource extends JRResultSetDataSource
{
    private Logger logger;
    /**
     * Counts next() calls that reported a row after any blank leading rows, repeats included.
     */
    private int rows;
    private int startingRow;
    /**
     * Counts every reported row, the blank leading ones included. It is compared with startingRow.
     */
    private int totalRows;
    private int numberOfTimesToReturnSameValue;
    private int numberOfTimesThisRowReturned;

    public JRWResultSetDataSource(ResultSet rs)
    {
        super(rs);

        logger = Logger.getLogger(JRWResultSetDataSource.class);
        totalRows = 0;
        startingRow = 0;
        rows = 0;
        numberOfTimesToReturnSameValue = 1;
        numberOfTimesThisRowReturned = 0;
    }

    /**
     * totalRows starts at 1 here, so with offset 3 the first two next() calls report blank rows.
     */
    public JRWResultSetDataSource(ResultSet rs, int offset, int numberOfTimesToReturnSameValue)
    {
        super(rs);

        logger = Logger.getLogger(JRWResultSetDataSource.class);
        startingRow = offset;
        this.numberOfTimesToReturnSameValue = numberOfTimesToReturnSameValue;
        numberOfTimesThisRowReturned = 0;
        rows = 0;
        totalRows = 1;
    }

    @Override
    public Object getFieldValue(JRField field) throws JRException
    {
        Object obj = null;
    
        // No field is read from the ResultSet until a real row has been reported.
        if (rows > 0)
        {
            obj = super.getFieldValue(field);
       
            if (logger.isDebugEnabled())
            {
                StringBuffer msg = new StringBuffer("getFieldValue( ");
    
                if (field != null)
                    msg.append(field.getName() + "/" + field.getDescription());
                else
                    msg.append("null");
    
                msg.append(") ==> ");
               
                if (obj != null)
                    msg.append(obj.toString());
                else
                    msg.append("nullobj");
               
                logger.debug(msg.toString());
            }
        }

        // rows before the starting offset yield no values
        return ((totalRows >= startingRow) ? obj : null);
    }
    
    /**
     * Blank leading rows are not counted, and repeats are.
     */
    public int getRowCount()
    {
        return rows;
    }

    @Override
    public boolean next() throws JRException
    {
        boolean result;
        
        // An offset of 1 skips the blank rows.
        if ((startingRow != 1) && (totalRows < startingRow))
        {
            ++totalRows;
            result = true;
        }
        else
        {
            // each underlying row is reported numberOfTimesToReturnSameValue times
            if (numberOfTimesThisRowReturned == numberOfTimesToReturnSameValue)
                numberOfTimesThisRowReturned = 0;
            
            // For example, with a repeat count of 2 the cursor advances on the first and third
            // calls, and the second call returns true again for the same row.
            if (numberOfTimesThisRowReturned == 0)
                result = super.next();
            else
                result = true;
            
            // The repeat counter also increases when the ResultSet is exhausted.
            ++numberOfTimesThisRowReturned;
            
            if (result)
            {
                ++rows;
                ++totalRows;
            }
        }
        
        return result;
    }
}
