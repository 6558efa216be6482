package com.lanvalix.fsc.Z3950.client;

import com.lanvalix.fsc.Z3950.client.operations.PresentException;

import java.util.List;

import org.apache.log4j.Logger;
import org.jafer.conf.Config;
import org.jafer.query.QueryBuilder;
import org.jafer.query.QueryException;
import org.jafer.record.Cache;
import org.jafer.record.DataObject;
import org.jafer.record.Field;
import org.jafer.record.RecordException;
import org.jafer.record.RecordFactory;
import org.jafer.util.ConnectionException;
import org.jafer.util.JaferException;
import org.jafer.util.xml.DOMFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Provides an interface to search and retrieve records from a Z39.50 server.
 * 
 * <p> A typical method of execution involves instantiating this class,
 *     invoking set methods to set the query, record schema, target database,
 *     and other parameters. The search is invoked and then calls to
 *     getCurrentRecord() are made to retrive the results. Calls to other
 *     methods are detailed below.
 * 
 * <p> The automatic reconnect facility can be switched off by specifying 0
 *     for the number of attempts allowed with setRetriesAllowed. Automatic
 *     reconnect is enabled by default.
 * 
 * <p> If the server supports it, partial records can be obtained by
 *     specifying an element set name. (See setElementSpec().)
 *     
 */
public class ZClient
{
  /**
   * Default Element Spec, i.e. "F".
   */
  public static final String DEFAULT_ELEMENT_SPEC = "F";

  /**
   * Default Record Schema, i.e. "http://www.loc.gov/mods/".
   */
  public static final String DEFAULT_RECORD_SCHEMA = "http://www.loc.gov/mods/";

  /**
   * Default name of the result set, i.e. "default".
   */
  public static final String DEFAULT_RESULTSET_NAME = "default";

  /**
   * Default search profile OID, i.e. "4.3.3.2.100.1".
   */
  public static final String DEFAULT_SEARCH_PROFILE = "4.3.3.2.100.1";

  /**
  * Default number of records to fetch at once, i.e. "10".
  */
  public static final int DEFAULT_FETCH_SIZE = 10;

  /**
  * Default number of records to view, i.e. "1".
  */
  public static final double DEFAULT_FETCH_VIEW = 1;

  public static final String DEFAULT_DATABASE_NAME = "main";

  /**
   * Default size of DataCache
   */
  public static final int DATACACHE_DEFAULT_SIZE = 512;

  /**
   * Maximum size of DataCache
   */
  public static final int DATACACHE_MAX_SIZE = 2048;

  /**
   * The exceptional and preferred message sizes passed to session.init in connect. 0x40000 is
   * 262144 and 0x20000 is 131072.
   */
  public static final int EXCEPTIONAL_SIZE = 0x40000;

  public static final int PREFERRED_SIZE = 0x20000;

  /**
   * Default for retriesAllowed. With 5, connect makes up to 6 attempts before rethrowing.
   */
  public static final int RETRIES = 5;

  /**
   * In milliseconds: 600000 ms is 600 seconds. Passed to each new Session.
   */
  public static final int TIMEOUT = 600000;

  
  
  private static Logger logger = Logger.getLogger(ZClient.class);


  /**
   * Variable used by programmers for direct access to List that contains
   * basic debugging messages. Set to 'null' by default.
   * 
   * Contents of List are not static, i.e. they will change with each
   * method call, etc.
   * 
   * ** WARNING --- WARNING --- WARNING --- WARNING --- WARNING --- WARNING **
   * ** WARNING --- WARNING --- WARNING --- WARNING --- WARNING --- WARNING **
   *  This variable should only be used to display DEBUG information
   *  interactively by solo developers.
   *  DO NOT try to read or set the contents of this variable in live code.
   *  It may alter the results of other users of this class or throw other
   *  nasty errors.  >:-(
   * ** WARNING --- WARNING --- WARNING --- WARNING --- WARNING --- WARNING *
   * ** WARNING --- WARNING --- WARNING --- WARNING --- WARNING --- WARNING *
   */
  public static List debugList_internal_testing_only = null;


  /*
   * Class Members
   */
  private Cache cache;
  /**
   * Created fresh by submitQuery for each query. Fields returned by getCurrentRecord belong to it.
   */
  private Document document;
  /**
   * Holds the current query node as its first child, which getQuery returns.
   */
  private Document queryDocument;
  /**
   * Stays null until setRecordCursor accepts a record number.
   */
  private Integer recordCursor;
  private QueryBuilder queryBuilder;
  private RecordFactory recordFactory = new RecordFactory();
  private Session session;
  private String elementSpec = DEFAULT_ELEMENT_SPEC;
  private String group;
  private String host;
  private String password;
  private String recordSchema = DEFAULT_RECORD_SCHEMA;
  // default name for resultset according to Z39.50 standard
  private String resultSetName = DEFAULT_RESULTSET_NAME;
  private String searchProfile = DEFAULT_SEARCH_PROFILE;
  /**
   * Prefixed to every logged and thrown message.
   */
  private String userIP = "";
  private String username;
  private String[] databases;
  private boolean checkRecordFormat = false;
  private boolean parseQuery = false;
  /**
   * Incremented by every reConnect. Once it reaches retriesAllowed, failures in search and
   * setRecordCursor are thrown instead of retried.
   */
  private int attempts = 0;
  private int dataCacheSize = DATACACHE_DEFAULT_SIZE;
  private int fetchSize = DEFAULT_FETCH_SIZE;
  /**
   * Hit count of the last search. setRecordCursor accepts only 1 to nResults.
   */
  private int nResults;
  /**
   * Reset from fetchSize after each search and capped at nResults. It may be lowered further while
   * records are fetched.
   */
  private int numberOfRequestRecords;
  private int port;
  private int retriesAllowed = RETRIES;
  private int startRecordNumber;
  private int timeout = TIMEOUT;


  /**
   * Closes the current session, if any, so that its values can be reset
   * before calling connect() again.
   */
  public void close() {
      if (session != null) {
          session.close();
          session = null;
      }
  }


  /**
   * Opens a session with the server and initialises it with the group,
   * username and password, unless a session with the same credentials is
   * already open. Failed attempts are retried up to retriesAllowed times.
   *
   * @throws ConnectionException If no connection could be made.
   */
  public void connect () throws ConnectionException
  {
      // optional delay before connecting, set by a system property for testing
      try {
          // The property defaults to "0", so there is no pause. A non-numeric value throws
          // NumberFormatException, which is not caught here.
          long pauseTime = Long.valueOf(System.getProperty("TEST_Z3950_MS_TO_WAIT_BEFORE_CONNECTING","0"));
          Thread.sleep(pauseTime);
      }
      catch (InterruptedException ignored) {;}

      // Reuse the open session only when its credentials match the ones set here. setHost and
      // setPort have already closed it if they changed.
      if (session != null &&
          session.getGroup() == group &&
          session.getUsername() == username &&
          session.getPassword() == password) {
          return;
      }
      // Release the old session before opening one with new credentials.
      if (session != null) close();
      int tries = 0;
      // With retriesAllowed 0 there is one attempt and its exception is rethrown. A failure in
      // either the constructor or init starts over with a fresh Session.
      while (tries <= retriesAllowed) {
          try {
              session = new Session(host, port, timeout);
              session.init(group, username, password, PREFERRED_SIZE, EXCEPTIONAL_SIZE);
              return;
          }
          catch (ConnectionException ce) {
              if (++tries > retriesAllowed) {
                  throw ce;
              }
          }
      }
  }


  /**
   * Gets the database name of the current data object.
   *
   * @return The database name.
   * @throws JaferException If an error occurs.
   */
  public String getCurrentDatabase() throws JaferException {
    // The cursor must be set first; the Integer key is looked up in the cache built for the
    // current query.
    return cache.getDataObject(recordCursor).getDatabaseName();
  }


  /**
   * Gets the data object (contains raw record) that corresponds to the
   * current record cursor.
   *
   * @return Object containing raw record pointed at by recordCursor
   * @throws JaferException If an error occurs.
   */
  public DataObject getCurrentDataObject() throws JaferException {
      return cache.getDataObject(recordCursor);
  }


  /**
   * Gets the current record from the result set as a Field.
   * 
   * A RecordException is thrown if the returned record is a diagnostic
   * record or if XML could not be generated from it.
   * 
   * If 'checkRecordFormat' is TRUE the schema of the returned record
   * is checked to ensure it is the one requested.
   *
   * @return Field containing the current record.
   * @throws JaferException If an error occurs.
   */
  public Field getCurrentRecord() throws JaferException
  {
    // Converts the cached record at the cursor into the requested schema under the current result
    // document.
    Node recordRoot = cache.getXML(document, recordSchema, recordCursor);
    int[] syntax = Config.convertSyntax(((Element)recordRoot).getAttribute("syntax"));

    // Diagnostic records and JAFER-syntax records (XML generation failed) are thrown as
    // RecordException. The exception still carries the record so the caller can inspect it.
    if (Config.isSyntaxEqual(syntax, Config.convertSyntax(Config.getRecordSyntaxFromName("DIAG_BIB1")))) {
      throw new RecordException(Res.b.getString("ERROR_DIAG"), new Field(recordRoot, recordRoot.getFirstChild()));
    }
    if (Config.isSyntaxEqual(syntax, Config.convertSyntax(Config.getRecordSyntaxFromName("JAFER")))) {
      throw new RecordException(Res.b.getString("ERROR_GENXML"), new Field(recordRoot, recordRoot.getFirstChild()));
    }
    // The schema comparison is exact and case-sensitive.
    if (checkRecordFormat) {
      String schema = ((Element)recordRoot).getAttribute("schema");
      if (!schema.equals(recordSchema)) {
        throw new RecordException(Res.b.getString("SCHEMA_MISMATCH") + Res.b.getString("REQUESTED:") + recordSchema + Res.b.getString("RETURNED:") + schema,
          new Field(recordRoot, recordRoot.getFirstChild()));
      }
    }
    return new Field(recordRoot, recordRoot.getFirstChild());
  }


  /**
   * Gets the OID of the Record Syntax of the current record.
   *
   * @return String containing the OID of the current record syntax.
   * @throws JaferException If an error occurs.
   */
  public String getCurrentRecordSyntax() throws JaferException {
    return Config.convertSyntax(cache.getDataObject(recordCursor).getRecordSyntax());
  }


  /**
   * Gets the name of the Record Syntax of the current record.
   *
   * @return String containing the common name of the current record syntax.
   * @throws JaferException If an error occurs.
   */
  public String getCurrentRecordSyntaxName() throws JaferException {
    return Config.getRecordNameFromSyntax(getCurrentRecordSyntax());
  }


  /**
   * Gets the current query that is executed during the search or null
   * if no query has been sent.
   *
   * @return Node containing the query.
   */
  public Node getQuery() {
      Node node = null;
      if (queryDocument != null &&
          queryDocument.getFirstChild() != null) {
          node = queryDocument.getFirstChild();
      }
      return node;
  }


  /**
   * Gets current record cursor.
   * 
   * @return Integer representing position of cursor
   */
  public int getRecordCursor() {
    // Call only after setRecordCursor has accepted a number. recordCursor is null until then.
    return recordCursor.intValue();
  }


  /**
   * Sets which database to search.
   * Check the server documentation for possible values.
   *
   * @param database The database name.
   */
  public void setDatabases(String database) {
    // Wraps the single name in a one-element array.
    setDatabases(new String[]{database});
  }


  /**
   * Sets which databases to search.
   * Check the server documentation for possible values.
   *
   * @param databases The array of database names.
   */
  public void setDatabases(String[] databases) {
    // Stored without copying, so later changes to the caller's array affect the next search.
    this.databases = databases;
  }


  /**
   * Sets the size of the data cache used for the next query.
   *
   * @param size The size of the data cache - number of objects held.
   */
  public void setDataCacheSize(int size) {
    // Takes effect at the next submitQuery, which is where the cache is created.
    dataCacheSize = size;
  }


  /**
   * Sets element specification to be specified in retrieval facility as defined in
   * Z39.50 Specification. If no value is defined 'F' is used.
   *
   * @param spec The element set name.
   */
  public void setElementSpec(String spec) {
    elementSpec = spec;
  }


  /**
   * Sets the number of records to fetch on each search request. If not set,
   * default of 10 is used.
   *
   * @param size The number of records.
   */
  public void setFetchSize(int size) {
    // Applied after each search through setNumberOfRequestRecords. For example, fetchSize 10 with
    // 4 hits requests 4 records. A value below 1 requests all hits.
    fetchSize = size;
  }


  /**
   * Sets the group for server authentication. If the group is different
   * from the previous one the session will be closed.
   *
   * @param group The group name.
   */
  public void setGroup(String group)
  {
      // The comparison ignores case, so a change only in case keeps both the old value and the
      // open session.
      if (!group.equalsIgnoreCase(this.group)) {
          close();
          this.group = group;
      }
  }


  /**
   * Sets the host name for the server connection. If the name is different
   * from a previous connection the class will be closed to force a reconnect on
   * the next search.
   *
   * @param host The host name.
   */
  public void setHost(String host) {
      // The comparison ignores case. Any real change closes the session, so connect opens a new
      // one.
      if (!host.equalsIgnoreCase(this.host)) {
          close();
          this.host = host;
      }
    }


  /**
   * Sets whether query is parsed or not to server - should be set true if
   * Query is given in natural language. If false query is sent raw to server.<p>
   *
   * @param flag Whether or not the query is parsed
   */
  public void setParseQuery(boolean flag) {
    parseQuery = flag;
  }


  /**
   * Sets the password for server authentication.
   *
   * @param password The password.
   */
  public void setPassword(String password) {
    // Does not close the session. connect compares the credentials before reusing it.
    this.password = password;
  }


  /**
   * Sets the port for the server connection. If the port number is different
   * from a previous connection the class will be closed to force a reconnect on
   * the next search.
   *
   * @param port The port number.
   */
  public void setPort(int port)
  {
      if (this.port != port) {
          close();
          this.port = port;
      }
  }


  /**
   * Sets the cursor to reference the specified record in the current result set.
   * Records not yet in the cache are fetched from the server.
   *
   * @param nRecord The record number.
   * @throws JaferException If nRecord is outside the result set or an error occurs.
   */
  public void setRecordCursor(int nRecord) throws JaferException {

    // Record numbers are 1-based. A record already in the cache is returned without a server
    // request.
    if (nRecord > 0 && nRecord <= nResults) {
      recordCursor = new Integer(nRecord);
      if (cache.contains(recordCursor)) return;
    } else {
      // handleError with an exception always throws, so the return below is never reached.
      String message = userIP + "Record number " + nRecord +
        " not found (number of search results = " + nResults + ")";
      handleError(message, new JaferException(message));
      return;
    }
    try {
      // The present request starts at the requested record itself, not at a fetch-size boundary.
      setStartRecordNumber(nRecord);
      // Keep the request inside the result set. With nResults 25, nRecord 21 and 10 requested,
      // only 5 are fetched (21 to 25). The smaller count stays until the next search resets it.
      if (nRecord + numberOfRequestRecords > nResults) {
        numberOfRequestRecords = nResults - nRecord + 1;
      }
      if (debugList_internal_testing_only != null) {
          String str =
              "setRecordCursor() " +
              "nResults-nRecord-numOfRequestRecords-startRecordNumber," +
              nResults + "," +
              nRecord + "," +
              numberOfRequestRecords + "," +
              startRecordNumber;
          debugList_internal_testing_only.add(str);
      }
      // The record syntax sent to the server is derived from the record schema. resultSetName must
      // match the one used by search.
      List dataObjects = session.present(startRecordNumber,
        numberOfRequestRecords, Config.convertSyntax(Config.getRecordSyntax(recordSchema)), elementSpec, resultSetName);
      for (int n = 0;  n < dataObjects.size();  n++) {
        // The nth returned object is cached under startRecordNumber + n. With start 21, objects 0
        // to 4 become records 21 to 25.
        cache.put(new Integer(startRecordNumber + n), (DataObject)dataObjects.get(n));
        }
    }
    catch (PresentException e) {
      // Statuses 1, 3 and 4 reconnect, rerun the search and retry the same cursor until attempts
      // reaches retriesAllowed. Status 2 retries with a smaller request. Any other status throws.
      switch (e.getStatus()) {
        case 1:
          handleError(userIP + "Present status = " + e.getStatus() + ": " + e.getMessage() + " (record " +
             startRecordNumber + "):" +
            " records requested = " + numberOfRequestRecords + ", records returned = " + e.getNumberOfRecordsReturned());
          if (attempts < retriesAllowed) {
            reConnect();
            search();
            // The rerun search resets nResults and the request size. If the cursor is now out of
            // range, this call throws.
            setRecordCursor(getRecordCursor());
          } else {
            handleError(userIP + "Persistent failure whilst retrieving records (autoReconnect = " +
              retriesAllowed + ")", e);
          }
          break;
        case 2:
          // Retry asking for only as many records as the server managed to return. For example, 10
          // requested and 4 returned makes the next request 4.
          if (e.getNumberOfRecordsReturned() > 1) {
            handleError(userIP + "Present status = " + e.getStatus() + ": " + e.getMessage() + " (record " +
              startRecordNumber + "):" +
              " decreasing Fetch size from " + numberOfRequestRecords + " to " + e.getNumberOfRecordsReturned());
            setNumberOfRequestRecords(e.getNumberOfRecordsReturned());
            setRecordCursor(getRecordCursor());
          } else {
            handleError(userIP + "Present status = " + e.getStatus() + "; requested record was not returned - message size is too small (record " +
              startRecordNumber + "):" +
              " records requested = " + numberOfRequestRecords + ", records returned = " + e.getNumberOfRecordsReturned(), e);
          }
          break;
        case 3:
          handleError(userIP + "Present status = " + e.getStatus() + "; requested record was not returned - message size is too small (record " +
            startRecordNumber + "):" +
            " records requested = " + numberOfRequestRecords + ", records returned = " + e.getNumberOfRecordsReturned());
          if (attempts < retriesAllowed) {
            reConnect();
            search();
            setRecordCursor(getRecordCursor());
          } else {
            handleError(userIP + "Persistent failure whilst retrieving records (autoReconnect = " +
              retriesAllowed + ")", e);
          }
          break;
        case 4:
          handleError(userIP + "Present status = " + e.getStatus() + ": " +  e.getMessage() + " (record " +
            startRecordNumber + "):" +
            " records requested = " + numberOfRequestRecords + ", records returned = " + e.getNumberOfRecordsReturned());
          if (attempts < retriesAllowed) {
            reConnect();
            search();
            setRecordCursor(getRecordCursor());
          } else {
            handleError(userIP + "Persistent failure whilst retrieving records (autoReconnect = " +
              retriesAllowed + ")", e);
          }
          break;
        default:
          handleError(userIP + "Present failed status = " + e.getStatus() + ": " +
          e.getMessage() + " (record " + startRecordNumber + ")", e);
          break;
      }

    }
    catch (ConnectionException e) {
      // A lost connection goes through the same reconnect, search and retry path, limited by the
      // shared attempts count.
      if (attempts < retriesAllowed) {
        handleError(userIP + "Connection failure whilst retrieving records (record " + startRecordNumber +
          ") - connecting again (" + e.toString() + ")");
        reConnect();
        search();
        setRecordCursor(getRecordCursor());
      } else {
        handleError(userIP + "Connection failure whilst retrieving records (autoReconnect = " +
          retriesAllowed + ")", e);
      }
    }
  }

  /**
   * Sets which record schema to request. The record syntax sent to the
   * server is derived from it.<p>
   *
   * If checkRecordFormat is TRUE getRecord calls will
   * throw a RecordException unless the returned record is in the
   * requested schema.
   *
   * @param format The format of the record as a String
   */
  public void setRecordSchema(String format) {
    recordSchema = format;
  }


  /**
   * Sets resultset name to be specified in retrieval facility as defined in
   * Z39.50 Specification. If no resultset name is specified "default" is used.<p>
   * Only note is that the EXACT SAME string will be specified for the 'search()'
   * operation and every 'present()' operation subsequent to it.<p>
   *
   * @param spec The result set name.
   */
  public void setResultSetName(String spec) {
      resultSetName = spec;
  }


  /**
   * Sets the number of retries allowed after connection failure.<p>
   * Automatic reconnect is enabled by default with a setting of 5.<p>
   * In the event of a persistant failure to connect an error is logged
   * and an exception thrown.<p>
   * Set to zero to disable automatic reconnect.
   *
   * @param retriesAllowed The number of retries
   */
  public void setRetriesAllowed(int retriesAllowed) {
    this.retriesAllowed = retriesAllowed;
  }


  /**
   * Sets the Query Dialect ("Search Profile") to use for natural language
   * search. See Query Builder for more details.<p>
   *
   * @param profileName The search profile of the current query
   */
  public void setSearchProfile(String profileName) {
    searchProfile = profileName;
  }


  /**
   * Sets the timeout value in milliseconds, the default is 600 seconds.
   *
   * @param millis The time to wait.
   */
  public void setTimeout(int millis)
  {
      timeout = millis;
  }


  /**
   * Sets the username for server authentication.
   *
   * @param userName The username.
   */
  public void setUsername(String userName) {
    username = userName;
  }


  /**
   * A count below 1 or above nResults becomes nResults. For example, 10 with 3 hits gives 3. With
   * 0 hits the count is 0.
   */
  private void setNumberOfRequestRecords(int num) {
    if (num < 1 || num > nResults) {
      numberOfRequestRecords = nResults;
    } else {
      numberOfRequestRecords = num;
    }
  }



  private void setStartRecordNumber(int nRecord) {
    startRecordNumber = nRecord;
  }



  /**
   * Only logs a warning; the caller continues.
   */
  private void handleError(String message) {
    logger.warn(message);
  }



  /**
   * Always throws the given exception after logging it.
   */
  private void handleError(String message, JaferException e) throws JaferException {
    logger.error(message);
    throw e;
  }



  /**
   * The count rises before connecting, so failed reconnects also use up retries. Each connect
   * makes its own retriesAllowed + 1 attempts.
   */
  private void reConnect() throws JaferException {
      attempts++;
      close();
      connect();
  }


  /**
   * Executes a search using an already-built query node.
   *
   * @param queryNode The node containing the query.
   * @return Integer containing the number of records in the result set.
   * @throws JaferException If an error occurs.
   */
  public int submitQuery(Node queryNode)
         throws JaferException
  {
      // A new result document per query. Records read earlier stay attached to the previous one.
      document = DOMFactory.newDocument();
      Node query = queryNode;
      
      try {
          if (parseQuery) {
              // The builder is created once with the searchProfile current at that time. A later
              // setSearchProfile does not change it.
              if (queryBuilder == null) {
                  queryBuilder = new QueryBuilder(searchProfile);
              }
              query = queryBuilder.parse(query);
          }
          // Replace the owner document's first child with this query so that getQuery returns it
          // to search.
          queryDocument = query.getOwnerDocument();
          if (queryDocument.hasChildNodes()) {
              queryDocument.removeChild(getQuery());
          }
          queryDocument.appendChild(query);
          // A new cache per query, sized by dataCacheSize, drops all records of the previous
          // query.
          cache = new Cache(recordFactory, dataCacheSize);
          connect();
          return search();
      }
      catch (QueryException e) {
          String message = userIP + "ZClient submitQuery(Node query); " + e.getMessage();
          logger.error(message);
          throw new JaferException(e);
      }
  }


  /**
   * Returns the number of records in the result set.
   * @throws JaferException 
   */
  private int search() throws JaferException
  {
      // If search throws, nResults stays 0, so setRecordCursor rejects every record number.
      nResults = 0;
      try {
          nResults = session.search(getQuery(), databases, resultSetName);
          setNumberOfRequestRecords(fetchSize);
      }
      catch (ConnectionException e) {
          if (attempts < retriesAllowed) {
              String message = userIP +
                      "Connection failure whilst submitting query - connecting again"; 
              logger.warn(message);
              reConnect();
              // Recursive retry. It stops once reConnect has raised attempts to retriesAllowed.
              nResults = search();
          }
          else {
              String message = userIP + "Connection failure whilst submitting query " +
                                        "(autoReconnect = " + retriesAllowed + ")";
              logger.error(message);
              throw new JaferException(message, e);
          }
      }
      catch (JaferException e) {
          String dbNames = "";
          for (int d = 0; d < databases.length; d++) {
              dbNames += databases[d] + " ";
          }
          String message = userIP + "Error attempting search " +
                                    "(host " + host + ", " +
                                    "port " + port + ", " +
                                    "dataBase(s) " + dbNames + ", " +
                                    "username " + username + "): ";
          // A specific diagnostic (condition 117, add-info "103") while the query builder reports
          // a dummy node gets an extra hint in the message.
          if (queryBuilder != null && queryBuilder.isDummyNodePresent() &&
              e.getDiagnostic() != null &&
              e.getDiagnostic().getCondition() == 117 &&
              e.getDiagnostic().getAddInfo().equalsIgnoreCase("103")) {
              message += "Query structure not supported by server, try restructuring query - diagnostic: ";
          }
          message += e.getMessage();
          logger.error(message);
          // The new exception carries only the message, not the original exception.
          throw new JaferException(message);
      }
      return nResults;
  }
}
