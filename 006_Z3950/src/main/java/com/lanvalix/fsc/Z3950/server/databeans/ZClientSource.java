/*
 * Adapts the server's databean interfaces to a remote Z39.50 connection. Search, cursor, element
 * spec, schema, result set name and profile calls are forwarded to one ZClient that the
 * constructor creates and points at a fixed host and database. JaferExceptions from the client
 * come back as DatabeanException code 2. Collection name, record syntax and database name are only
 * kept locally and returned by their getters. cloneBean builds a new client, so a clone never
 * shares a ZClient with its source.
 */
package com.lanvalix.fsc.Z3950.server.databeans;

import com.lanvalix.fsc.Z3950.client.ZClient;
import com.lanvalix.fsc.Z3950.server.Res;
import com.lanvalix.fsc.Z3950.server.ScanAttributes;
import com.lanvalix.fsc.Z3950.server.ScanTerm;
import com.lanvalix.fsc.Z3950.server.interfaces.Databean;
import com.lanvalix.fsc.Z3950.server.interfaces.Present;
import com.lanvalix.fsc.Z3950.server.interfaces.Scan;
import com.lanvalix.fsc.Z3950.server.interfaces.Search;
import com.lanvalix.fsc.Z3950.server.util.DatabeanException;

import org.jafer.record.Field;
import org.jafer.record.MARCRecord;
import org.jafer.util.JaferException;
import org.jafer.util.xml.XMLSerializer;
import org.w3c.dom.Node;

public class ZClientSource implements Databean, Present, Search, Scan
{
    /**
     * Public and mutable, and read on every submitQuery call; while it is true, each incoming
     * query node is first written to a local XML file and then forwarded.
     */
    public static boolean SAVE_QUERY = true;

    private String collectionName;
    private String databaseName;
    private String recordSyntax;

    private ZClient remoteServer = null;

    /**
     * The databaseName argument is only stored for getCurrentDatabase and cloneBean; it is never
     * passed to the client, which always uses the database set on the line below.
     */
    public ZClientSource(String databaseName)
    {
        this.remoteServer = new ZClient();
        this.remoteServer.setDatabases("Advance");
        this.remoteServer.setHost("library.ox.ac.uk");
        this.remoteServer.setPort(210);
        this.databaseName = databaseName;
    }

    /**
     * Only the database name carries over; collection name, record syntax and every setting pushed
     * to the old client (element spec, schema, result set name, profile) start unset in the clone.
     */
    public Databean cloneBean()
    {
        return new ZClientSource(this.databaseName);
    }

    public String getCollectionName()
    {
        return this.collectionName;
    }

    public String getDescription()
    {
        return Res.b.getString("DATABEAN_C_DESC");
    }

    public String getName()
    {
        return Res.b.getString("DATABEAN_C_NAME");
    }

    public void setCollectionName(String name)
    {
        this.collectionName = name;
    }

    public String getCurrentDatabase() throws DatabeanException
    {
        return this.databaseName;
    }

    public MARCRecord getCurrentRecordInMarc21Format() throws JaferException
    {
        return null;
    }

    public Field getCurrentRecord() throws DatabeanException
    {
        Field rec = null;
        try
        {
            rec = this.remoteServer.getCurrentRecord();
        }
        catch (JaferException je)
        {
            // The client's message is dropped here and replaced by the localized ERROR_RECORD
            // text, whereas setRecordCursor and submitQuery pass the client's message through.
            throw new DatabeanException(2, Res.b.getString("ERROR_RECORD"));
        }
        return rec;
    }

    public int getRecordCursor()
    {
        return this.remoteServer.getRecordCursor();
    }

    public String getRecordSyntax()
    {
        return this.recordSyntax;
    }

    public void setElementSpec(String elementSpec)
    {
        this.remoteServer.setElementSpec(elementSpec);
    }

    public void setRecordCursor(int nRecord) throws DatabeanException
    {
        try
        {
            this.remoteServer.setRecordCursor(nRecord);
        }
        catch (JaferException je)
        {
            throw new DatabeanException(2, je.getMessage());
        }
    }

    public void setRecordSchema(String recordSchema)
    {
        this.remoteServer.setRecordSchema(recordSchema);
    }

    public void setRecordSyntax(String syntax)
    {
        this.recordSyntax = syntax;
    }

    public ScanTerm[] getTerms(int noOfTerms, ScanAttributes term)
    {
        return getTerms(noOfTerms, 1, 1, term);
    }

    public ScanTerm[] getTerms(int noOfTerms, int termStep, int termPosition, ScanAttributes term)
    {
        ScanTerm terms[] = new ScanTerm[4];
        terms[0] = new ScanTerm("", "Adams, Douglas", 5);
        terms[1] = new ScanTerm("", "Adams, James", 2);
        terms[2] = new ScanTerm("", "Adams, John", 1);
        terms[3] = new ScanTerm("", "Adams, William", 62);
        return terms;
    }

    public void setDatabases(String[] databases)
    {
    }

    public void setDatabases(String database)
    {
    }

    public void setResultSetName(String resultSetName)
    {
        this.remoteServer.setResultSetName(resultSetName);
    }

    public void setSearchProfile(String searchProfile)
    {
        this.remoteServer.setSearchProfile(searchProfile);
    }

    /**
     * The parse flag is set on the client just before each submit, so it applies to this query
     * only if nothing else changes it in between; the return value is the hit count reported by
     * the client.
     */
    public int submitQuery(Node query, boolean parse) throws DatabeanException
    {
        if (SAVE_QUERY)
        {
            try
            {
                // A failure while writing the copy is swallowed, so saving the query can never
                // stop the search that follows.
                XMLSerializer.out(query, false, "c:/temp/query.xml");
            }
            catch (JaferException je)
            {
            }
        }
        int hits = 0;
        try
        {
            this.remoteServer.setParseQuery(parse);
            hits = this.remoteServer.submitQuery(query);
        }
        catch (JaferException je)
        {
            throw new DatabeanException(2, je.getMessage());
        }
        return hits;
    }
}
