/*
 * Compares two line-based patron import files, both sorted ascending by String.compareTo, and
 * writes to a third file only those new-file records that do not appear exactly in the old file.
 * The output is wrapped in the same XML declaration and root element. main walks both inputs
 * together like a merge: it advances the old reader until its line is no longer below the current
 * new line, then writes or skips that new line. readNext feeds both readers and hides blank and
 * wrapper lines, so only records are compared.
 */
package com.lanvalix.fsc.delta;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class Delta
{
    public static void main( String[] ss ) throws IOException
    {
        System.out.println( "Delta compare started" );
        if ( ss.length >= 3 )
        {
            System.out.println( "Old input file:    " + ss[0] );
            System.out.println( "New input file:    " + ss[1] );
            System.out.println( "Delta output file: " + ss[2] );
            System.out.println( "" );

            int oldRecsRead = 0;
            int newRecsRead = 0;
            int newRecsFound = 0;
            int newRecsWritten = 0;

            BufferedReader inOld = null;
            try
            {
                // A missing or unreadable old file is tolerated: inOld stays null, readNext
                // returns null for it, and so every new record is written as a delta.
                inOld = new BufferedReader( new InputStreamReader( new FileInputStream( new File( ss[0] ) ), "UTF-8" ) );
            }
            catch ( IOException ioe )
            {
            }

            BufferedReader inNew = null;
            BufferedWriter outWrt = null;

            try
            {
                inNew = new BufferedReader( new InputStreamReader( new FileInputStream( new File( ss[1] ) ), "UTF-8" ) );
            }
            catch ( IOException ioe )
            {
                System.out.println( "ERROR: Missing New input file in Delta compare" );
                return;
            }
            try
            {
                outWrt = new BufferedWriter( new OutputStreamWriter( new FileOutputStream( new File( ss[2] ) ), "UTF-8" ) );
            }
            catch ( IOException ioe )
            {
                System.out.println( "ERROR: Unable to create Delta output file" );
                return;
            }

            outWrt.write( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" );
            outWrt.newLine();
            outWrt.write( "<FSC-Destiny-PatronImport version=\"2\">" );
            outWrt.newLine();

            String strNextOld = readNext( inOld );
            if ( strNextOld != null )
                oldRecsRead++;
            String strNextNew = readNext( inNew );
            if ( strNextNew != null )
                newRecsRead++;
            // Example: old A, C and new A, B, C, D. A matches and is skipped. Old advances to C,
            // which sorts above B, so B is written. C matches and is skipped. Old runs out while
            // seeking D, so D is written. Result: 2 written, 2 skipped.
            while ( strNextNew != null )
            {
                // Starting at 1 keeps the catch-up loop from running when the old file is already
                // exhausted.
                int compare = 1;
                if ( strNextOld != null )
                    compare = strNextOld.compareTo( strNextNew );

                // Old is advanced past every line below the current new line. Afterwards old is
                // either null or not below it, which is why both files must be in the same order.
                while ( strNextOld != null && compare < 0 )
                {
                    strNextOld = readNext( inOld );
                    if ( strNextOld != null )
                    {
                        oldRecsRead++;
                        compare = strNextOld.compareTo( strNextNew );
                    }
                }

                // With the old file exhausted no later old line can match, so this new record and
                // every one after it is written.
                if ( strNextOld == null )
                {
                    outWrt.write( strNextNew );
                    outWrt.newLine();
                    newRecsWritten++;

                    strNextNew = readNext( inNew );
                    if ( strNextNew != null )
                        newRecsRead++;
                    continue;
                }

                // A match advances only the new side, so repeated identical new lines against one
                // old line are each counted as skipped.
                if ( compare == 0 )
                {
                    newRecsFound++;
                    strNextNew = readNext( inNew );
                    if ( strNextNew != null )
                        newRecsRead++;
                    continue;
                }
                // The old line sorts after the new one, so the new record is absent from the old
                // file and goes to the delta.
                if ( compare > 0 )
                {
                    outWrt.write( strNextNew );
                    outWrt.newLine();
                    newRecsWritten++;
                    
                    strNextNew = readNext( inNew );
                    if ( strNextNew != null )
                        newRecsRead++;
                }
                else if ( compare < 0 )
                {
                    throw new IOException( "Error: Failed to advance old in loop" );
                }
            }

            outWrt.write( "</FSC-Destiny-PatronImport>" );
            outWrt.newLine();

            if ( inOld != null  )
            {
                inOld.close();
                inOld = null;
            }
            if ( inNew != null  )
            {
                inNew.close();
                inNew = null;
            }
            if ( outWrt != null )
            {
                outWrt.close();
                outWrt = null;
            }

            System.out.println( "Old recs read: " + oldRecsRead );
            System.out.println( "New recs read: " + newRecsRead );
            System.out.println( "New recs written: " + newRecsWritten );
            System.out.println( "New Recs skipped: " + newRecsFound );
            // Old records after the last new record are never read, so they appear in neither the
            // read count nor this difference.
            System.out.println( "Old recs dropped: " + ( oldRecsRead - newRecsFound ) );
            System.out.println( "Delta compare ended" );
            System.out.println( "-----------------" );
        }
        else
        {
            System.out.println( "Usage:" );
            System.out.println( "Delta oldInputFile newInputFile deltaOutputFile" );
        }
    }
    /**
     * Returns the next record line, or null at end of input or for a null reader. It skips empty
     * lines and any line starting with the XML declaration or the opening or closing root tag.
     * Lines are not trimmed, so a line of only spaces counts as a record.
     */
    protected static String readNext( BufferedReader rdr ) throws IOException
    {
        String next = null;
        if ( rdr != null )
        {
            next = rdr.readLine();
            while ( next != null &&
                    ( next.equals( "" ) ||
                      next.startsWith( "<?xml version" ) ||
                      next.startsWith( "<FSC-Destiny-PatronImport" )  ||
                      next.startsWith( "</FSC-Destiny-PatronImport" )
                    ))
                next = rdr.readLine();
        }
        return next;
    }
}
