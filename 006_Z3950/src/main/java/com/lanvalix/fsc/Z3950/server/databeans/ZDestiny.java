/*
 * Answers Z39.50 search, present and scan requests from a local QueryEngine. submitQuery may first
 * parse the XML query with a QueryBuilder, then runs it through RPNQueryToDestiny against the
 * first database and stores the returned bibliographic IDs in resultSets under the current result
 * set name. The present methods take the ID at the 1-based record cursor from that stored array
 * and fetch its MARC21 bytes from the engine. Scan turns the use attribute into a heading search
 * on the same engine. A stored search and a cursor inside it must exist before a record is
 * fetched; otherwise code 128 is thrown.
 */
package com.lanvalix.fsc.Z3950.server.databeans;

import com.lanvalix.fsc.Z3950.server.Res;
import com.lanvalix.fsc.Z3950.server.ScanAttributes;
import com.lanvalix.fsc.Z3950.server.ScanTerm;
import com.lanvalix.fsc.Z3950.server.interfaces.Databean;
import com.lanvalix.fsc.Z3950.server.interfaces.Present;
import com.lanvalix.fsc.Z3950.server.interfaces.QueryEngine;
import com.lanvalix.fsc.Z3950.server.interfaces.Scan;
import com.lanvalix.fsc.Z3950.server.interfaces.Search;
import com.lanvalix.fsc.Z3950.server.util.DatabeanException;
import com.lanvalix.fsc.Z3950.server.util.RPNQueryToDestiny;

import java.util.Hashtable;

import org.jafer.query.QueryBuilder;
import org.jafer.query.QueryException;
import org.jafer.record.Field;
import org.jafer.record.MARCRecord;
import org.jafer.record.RecordException;
import org.jafer.util.JaferException;
import org.jafer.util.xml.DOMFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ZDestiny implements Databean, Present, Search, Scan
{
    public static final String DEFAULT_DATABASE_NAME = "main";
    public static final String DEFAULT_RESULTSET_NAME = "default";
    public static final String DEFAULT_PROFILE = "4.3.3.2.100.1";

    private String collectionName = "";
    /**
     * 1-based: records are read from bibID[cursor - 1], so cursor 1 is the first hit, and the
     * default of 0 gives index -1 and code 128.
     */
    private int recordCursor = 0;
    private String recordSyntax;
    private String elementSpec;
    private String recordSchema;
    /**
     * Owner document of the last query passed to the translator, exposed through getQueryDocument.
     */
    private Document queryDocument = null;
    /**
     * Created lazily on the first parsed query with the profile set at that moment; later
     * setSearchProfile calls do not reach an existing builder.
     */
    private QueryBuilder queryBuilder = null;

    private String resultSetName = DEFAULT_RESULTSET_NAME;
    private String searchProfile = DEFAULT_PROFILE;

    private String[] databases = null;
    /**
     * Maps a result set name to its long[] of IDs; a new search under the same name replaces the
     * old array, and a null engine result is stored as null.
     */
    protected Hashtable resultSets = new Hashtable();

    protected QueryEngine queryEngine;
    protected RPNQueryToDestiny rpnQuery;

    /**
     * Leaves queryEngine and rpnQuery null; cloneBean fills them in right after calling it.
     */
    protected ZDestiny()
    {
        setDatabases(DEFAULT_DATABASE_NAME);
    }

    public ZDestiny(QueryEngine queryEngine)
    {
        this();
        this.queryEngine = queryEngine;
        this.rpnQuery = new RPNQueryToDestiny(queryEngine);
    }

    /**
     * The clone shares the engine and translator but starts with empty result sets, cursor 0, the
     * default database and result set name, and no builder, so searches made through one bean are
     * not visible to the other.
     */
    public Databean cloneBean()
    {
        ZDestiny dbean = new ZDestiny();
        dbean.collectionName = this.collectionName;
        dbean.queryEngine = this.queryEngine;
        dbean.rpnQuery = this.rpnQuery;
        return dbean;
    }

    public String getCollectionName()
    {
        return this.collectionName;
    }

    public String getDescription()
    {
        return Res.b.getString("DATABEAN_D_DESC");
    }

    public String getName()
    {
        return Res.b.getString("DATABEAN_D_NAME");
    }

    public void setCollectionName(String name)
    {
        this.collectionName = name;
    }

    public String getCurrentDatabase() throws DatabeanException
    {
        // The null branch is reached only after setDatabases(null); otherwise the first entry
        // wins, so {"a","b"} reports "a", and every engine call also goes to "a".
        return this.databases == null ? DEFAULT_DATABASE_NAME : this.databases[0];
    }

    public MARCRecord getCurrentRecordInMarc21Format() throws DatabeanException
    {
        byte[] buf = null;
        MARCRecord mr = null;
        try
        {
            try
            {
                long[] bibID = (long[]) resultSets.get(this.resultSetName);
                // A missing result set, a null array, a cursor outside 1..length or an engine
                // failure all end up as code 128 through the catch below.
                buf = queryEngine.getMARC21(this.databases[0], bibID[getRecordCursor() - 1]);
            }
            catch(Exception e)
            {
                throw new DatabeanException(128);
            }
            mr = new MARCRecord(this.getCurrentDatabase(), buf);
        }
        catch(DatabeanException dbe)
        {
            // a DatabeanException is a JaferException: keep its own code (128) rather than 14
            throw dbe;
        }
        catch(JaferException je)
        {
            // Failures while decoding the fetched bytes into a MARCRecord become code 14.
            throw new DatabeanException(14, je.toString());
        }
        return mr;
    }

    public Field getCurrentRecord() throws DatabeanException
    {
        byte[] buf = null;
        Field result = null;
        try
        {
            try
            {
                long[] bibID = (long[]) resultSets.get(this.resultSetName);
                buf = queryEngine.getMARC21(this.databases[0], bibID[getRecordCursor() - 1]);
            }
            catch(Exception e)
            {
                throw new DatabeanException(128);
            }
            MARCRecord mr = new MARCRecord(this.getCurrentDatabase(), buf);
            Document doc = DOMFactory.newDocument();
            Element root = doc.createElement("record");
            // Wraps the MARC XML in a record element carrying syntax, schema, database, cursor and
            // byte length; for example, cursor 3 on a 900-byte record gives number="3" and
            // recsize="900".
            root.setAttribute("syntax", this.recordSyntax);
            root.setAttribute("schema", this.recordSchema);
            root.setAttribute("dbName", this.getCurrentDatabase());
            root.setAttribute("number", String.valueOf(this.getRecordCursor()));
            root.setAttribute("recsize", String.valueOf(buf.length));
            root.appendChild(mr.getXML(doc));

            // The Field pairs the wrapper with its first child, which is the MARC XML appended
            // just above.
            result = new Field(root, root.getFirstChild());
        }
        catch(DatabeanException dbe)
        {
            throw dbe;
        }
        catch(RecordException re)
        {
            throw new DatabeanException(14, re.toString());
        }
        catch(JaferException je)
        {
            throw new DatabeanException(14, je.toString());
        }
        return result;
    }

    public String getElementSpec()
    {
        return this.elementSpec;
    }

    public int getRecordCursor()
    {
        return this.recordCursor;
    }

    public void setElementSpec(String elementSpec)
    {
        this.elementSpec = elementSpec;
    }

    public void setRecordCursor(int nRecord) throws DatabeanException
    {
        // No range check is made here; a bad cursor only shows up as code 128 when a record is
        // fetched.
        this.recordCursor = nRecord;
    }

    public void setRecordSchema(String recordSchema)
    {
        this.recordSchema = recordSchema;
    }

    public void setRecordSyntax(String syntax)
    {
        this.recordSyntax = syntax;
    }

    public ScanTerm[] getTerms(int numTerms, ScanAttributes term)
    {
        return getTerms(numTerms, 1, 1, term);
    }

    public ScanTerm[] getTerms(int numTerms, int termStep,
                               int position, ScanAttributes term)
    {
        // The value of the first attribute of type 1 becomes the heading type, or 0 if there is
        // none; attrType {2,1} with attrValue {3,4} gives 4.
        int type = 0;
        for (int i = 0; i < term.attrType.length; i++)
        {
            if (term.attrType[i] == 1)
            {
                type = term.attrValue[i];
                break;
            }
        }
        ScanTerm terms[] = null;
        try
        {
            terms = queryEngine.performHeadingSearch(this.databases[0], type,
                                                     term.query, numTerms, position);
        }
        catch(DatabeanException dbe)
        {
            // An engine failure yields an empty term list instead of an exception.
            terms = new ScanTerm[0];
        }
        return terms;
    }

    public void setDatabases(String[] databases)
    {
        this.databases = databases;
    }

    public void setDatabases(String database)
    {
        // Wraps the single name in a one-element array, so getCurrentDatabase and every engine
        // call use it.
        setDatabases(new String[]
                     {database});
    }

    public Document getQueryDocument()
    {
        return queryDocument;
    }

    public void setResultSetName(String resultSetName)
    {
        this.resultSetName = resultSetName;
    }

    public void setSearchProfile(String searchProfile)
    {
        this.searchProfile = searchProfile;
    }

    public int submitQuery(Node query, boolean parse) throws DatabeanException
    {
        int nResults = 0;
        try
        {
            Node searchQuery = query;
            if(parse)
            {
                if (queryBuilder == null)
                {
                    queryBuilder = new QueryBuilder(searchProfile);
                }
                searchQuery = queryBuilder.parse(query);
            }
            // After parsing, this is the builder's output document, not the caller's.
            queryDocument = searchQuery.getOwnerDocument();

            rpnQuery.parseFromQuery(searchQuery);
            long[] bibID = rpnQuery.performQuery(this.databases[0]);
            // A null result counts as 0 hits but is still stored under the name, so a later fetch
            // gives code 128.
            nResults = bibID == null ? 0 : bibID.length;
            resultSets.put(this.resultSetName, bibID);
        }
        catch(QueryException e)
        {
            // Only QueryException is translated, to code 108.
            throw new DatabeanException(108, e.toString());
        }
        return nResults;
    }
}
