/*
 * Sorts the records of a patron import file into the ascending String order that the delta
 * compare's merge needs, keeping the same XML wrapper. main reads every record into memory through
 * readNext, which drops blank and wrapper lines. It then sorts them and writes the declaration,
 * the root element, the sorted records and the closing tag. Counts of records read and written are
 * printed at the end.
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
import java.util.ArrayList;
import java.util.Arrays;

public class SortFile
{
    public static void main( String[] ss ) throws IOException
    {
        System.out.println( "SortFile started" );
        if ( ss.length >= 2 )
        {
            System.out.println( "Input file:   " + ss[0] );
            System.out.println( "Output file:  " + ss[1] );
            System.out.println( "" );

            int recsRead = 0;
            int recsWritten = 0;

            BufferedReader inNew = null;
            BufferedWriter outWrt = null;

            try
            {
                inNew = new BufferedReader( new InputStreamReader( new FileInputStream( new File( ss[0] ) ), "UTF-8" ) );
            }
            catch ( IOException ioe )
            {
                System.out.println( "ERROR: Missing input file in SortFile" );
                return;
            }
            try
            {
                outWrt = new BufferedWriter( new OutputStreamWriter( new FileOutputStream( new File( ss[1] ) ), "UTF-8" ) );
            }
            catch ( IOException ioe )
            {
                System.out.println( "ERROR: Unable to create SortFile output file" );
                return;
            }

            // The capacity is only a starting size; the list grows past it, but the whole file is
            // held in memory.
            ArrayList lines = new ArrayList( 100000 );

            String strNextNew = readNext( inNew );
            if ( strNextNew != null )
                recsRead++;
            while ( strNextNew != null )
            {
                lines.add( strNextNew );
                strNextNew = readNext( inNew );
                if ( strNextNew != null )
                    recsRead++;
            }
            Object[] lineArray = lines.toArray();
            // Arrays.sort on an Object array uses String.compareTo, which orders by UTF-16 code
            // unit, so for example "Z" sorts before "a". Duplicate lines stay adjacent and are all
            // kept.
            Arrays.sort( lineArray );

            outWrt.write( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" );
            outWrt.newLine();
            outWrt.write( "<FSC-Destiny-PatronImport version=\"2\">" );
            outWrt.newLine();
            for ( int i = 0; i < lineArray.length; i++ )
            {
                // Wrapper lines were filtered out while reading, so re-sorting an already wrapped
                // file does not repeat its header or footer.
                outWrt.write( (String)lineArray[i] );
                outWrt.newLine();
                recsWritten++;
            }
            outWrt.write( "</FSC-Destiny-PatronImport>" );
            outWrt.newLine();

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

            System.out.println( "Recs read: " + recsRead );
            System.out.println( "Recs written: " + recsWritten );
            System.out.println( "SortFile ended" );
        }
        else
        {
            System.out.println( "Usage:" );
            System.out.println( "SortFile inputFile outputFile" );
        }
    }
    /**
     * Uses the same filter as the delta compare: returns null at end of input or for a null
     * reader, and skips empty lines and lines beginning with the XML declaration or either root
     * tag.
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
