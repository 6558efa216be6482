/*
 * Tests how report definitions in an XML format are read into a CustomReportSQL and how its query
 * text has tokens filled in. Most tests write an XML string to a temporary UTF-8 file with
 * FileHelper.createTempXMLFileForImporting, pass it to CustomReportsXMLParser.parse, and check the
 * parsed xsl filename, params, javaStrings, javaProperties, queries, report config and digester
 * rules. The substitution tests supply values through setParamHashMap and then read
 * getParsedQueries, always in that order. getQueries returns the text as parsed, with its @ and #
 * tokens still in place. suite() builds the suite run under a harness, and main runs the class
 * from the command line.
 */
package com.lanvalix.fsc.destiny.util.customrpt;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.HashMap;

import junit.framework.Test;
import junit.framework.TestSuite;

public class CustomReportsXMLParserTest extends DestinyTestCase {

  public static final String TEST_ALL_TEST_TYPE = "UNIT";

  /**
   * CustomReportsXMLParserTest constructor comment.
   *
   * @param name java.lang.String
   */
  public CustomReportsXMLParserTest(String name) {
    // The name goes to DestinyTestCase; in JUnit 3 style the name picks which test method a single
    // instance runs.
    super(name);
  }

  /* (non-Javadoc)
   * @see junit.framework.TestCase#setUp()
   */
  protected void setUp() throws Exception {
    // Only delegates, so the base class fixture still runs before each test.
    super.setUp();
  }
  
  /* (non-Javadoc)
   * @see junit.framework.TestCase#tearDown()
   */
  protected void tearDown() throws Exception {
    // Only delegates, so the base class cleanup still runs after each test.
    super.tearDown();
  }
  
  /**
   * Builds a CustomReportSQL by hand, with no XML. @ tokens take param values and # tokens take
   * javaString values. A javaString that has no entry in the map becomes empty text.
   */
  public void testTokenSubstitution() throws Exception {
    CustomReportSQL sql = new CustomReportSQL();
    
    CustomReportSQLQuery query = new CustomReportSQLQuery();
    // Two @ tokens for params and one # token for a javaString. The space before
    // #additionalLimiter stays in the output even when that token becomes empty.
    query.setQuery("SELECT * FROM ConfigSite WHERE SiteID = @SiteID AND Name = @Name #additionalLimiter");
    sql.addQuery(query);
    
    CustomReportSQLData paramData = new CustomReportSQLData();
    paramData.setName("SiteID");
    // Without quotes the value goes in bare, so "100" gives SiteID = 100.
    paramData.setUseQuotes(false);
    sql.addParam(paramData);
    
    paramData = new CustomReportSQLData();
    paramData.setName("Name");
    // With quotes the value is wrapped in single quotes, so "Test" gives Name = 'Test'.
    paramData.setUseQuotes(true);
    sql.addParam(paramData);
    
    paramData = new CustomReportSQLData();
    paramData.setName("additionalLimiter");
    paramData.setUseQuotes(false);
    // Registered as a javaString rather than a param, so the #additionalLimiter token is filled
    // from the same map.
    sql.addJavaString(paramData);
    
    // additionalLimiter is left out of the map on purpose, to test the case where a javaString has
    // no value.
    HashMap params = new HashMap();
    params.put("SiteID", "100");
    params.put("Name", "Test");
    
    sql.setParamHashMap(params);
    
    // Each query added gives one parsed query, so one in gives one out.
    assertEquals(1, sql.getParsedQueries().size());
    
    query = (CustomReportSQLQuery)sql.getParsedQueries().get(0);
    
    // The missing javaString became empty text: "Name = @Name #additionalLimiter" turns into "Name
    // = 'Test' " and keeps the trailing space.
    assertEquals("sql", "SELECT * FROM ConfigSite WHERE SiteID = 100 AND Name = 'Test' ", query.getQuery());
    
    // The same map is changed and passed again; without the second setParamHashMap call the new
    // value would not be applied.
    params.put("additionalLimiter", "AND 1 = 1");
    sql.setParamHashMap(params);
    
    query = (CustomReportSQLQuery)sql.getParsedQueries().get(0);
    // The second result shows the template was kept: #additionalLimiter was still there to
    // replace, so substitution reads the stored query and not the earlier parsed output.
    assertEquals("sql", "SELECT * FROM ConfigSite WHERE SiteID = 100 AND Name = 'Test' AND 1 = 1", query.getQuery());
  }
  
  /**
   * The header declares one param and three javaStrings. Each kind must land in its own list, in
   * document order.
   */
  public void testJavaStringParams() throws Exception {
    // Only one of the three declared javaStrings appears in the query. The parser is expected to
    // register all of them anyway.
    final String SQL =
        "SELECT\n" + 
        "      1\n" + 
        "#additionalJoinClause";

    // The backslashes in the xsl attribute are single backslashes once Java unescapes the literal.
    final String TEST_XML_DATA =
        "<ROOT " +
        "xmlns:sql=\"urn:schemas-microsoft-com:xml-sql\" " +
        "sql:xsl=\"WEB-INF\\report-config\\AddressLabels.xsl\">\r\n" + 
        "\r\n" + 
        "<!-- $Source: /cvs/asp/new-destiny/app/src/util/src/com/lanvalix/fsc/destiny/util/customrpt/CustomReportsXMLParserTest.java,v $ -->\r\n" + 
        "<!-- $Author: jdoe $ -->\r\n" + 
        "<!-- $Date: 2007/11/29 13:24:42 $ -->\r\n" + 
        "<!-- $Revision: 1.4 $ -->\r\n" + 
        "<!-- Acme Widgets Ltd -->\r\n" + 
        "<!-- SQL Query in Microsoft XML format -->\r\n" + 
        "<!-- This is designed to feed the XSL stylesheet: AddressLabels.XSL -->\r\n" + 
        "<!-- This query sorts by First Name -->\r\n" + 
        "\r\n" + 
        "<sql:header>\r\n" +         
        "    <sql:param name=\"SiteID\"></sql:param>\r\n" + 
        "   <sql:javaString name=\"additionalJoinClause\"/>\r\n" + 
        "   <sql:javaString name=\"additionalWhereClause\"/>\r\n" + 
        "   <sql:javaString name=\"additionalUnionQuery\"/>\r\n" + 
        "</sql:header>\r\n" + 
        "\r\n" + 
        "<sql:query name=\"test\">\r\n" + 
        SQL + "</sql:query>\r\n" + 
        "\r\n" +         
        "</ROOT>";
    
    // The temporary file is written as UTF-8 to match the encoding the file is created with.
    CustomReportSQL sql = CustomReportsXMLParser.parse(
        FileHelper.createTempXMLFileForImporting(TEST_XML_DATA, "UTF-8"));

    assertNotNull(sql);

    // check params
    assertEquals(1, sql.getParams().size());
    // javaStrings are not counted among the params, so the only param is SiteID.
    assertEquals("SiteID", ((CustomReportSQLData)sql.getParams().get(0)).getName());
    
    // check javaString params
    assertEquals(3, sql.getJavaStrings().size());
    // The three javaStrings come back in the order the header declares them.
    assertEquals("additionalJoinClause", ((CustomReportSQLData)sql.getJavaStrings().get(0)).getName());
    assertEquals("additionalWhereClause", ((CustomReportSQLData)sql.getJavaStrings().get(1)).getName());
    assertEquals("additionalUnionQuery", ((CustomReportSQLData)sql.getJavaStrings().get(2)).getName());

  }
  
  /**
   * Reads a full definition with the xsl attribute, one param and one named query, and checks that
   * the query text comes back exactly as written.
   */
  public void testInhale() throws Exception {
    
    final String SQL = 
        "SELECT\n" + 
        "      CircCatAdmin.ConfigSite.SiteID,\n" + 
        "      CircCatAdmin.ConfigSite.SiteName,\n" + 
        "      CircCatAdmin.ConfigDistrict.DistrictName,\n" + 
        "      Year(GETDATE()) As currentYear\n" + 
        "\n" + 
        "FROM\n" + 
        "      CircCatAdmin.ConfigSite, CircCatAdmin.ConfigDistrict\n" + 
        "\n" + 
        "WHERE\n" + 
        "     CircCatAdmin.ConfigSite.SiteID = @SiteID\n" + 
        "\n" + 
        "FOR XML RAW;";

    final String TEST_XML_DATA =
      
        
      "<ROOT " + 
      "xmlns:sql=\"urn:schemas-microsoft-com:xml-sql\" " + 
      "sql:xsl=\"WEB-INF\\report-config\\ReportListForSite.xsl\">\r\n" + 
      "\r\n" + 
      "<!-- ReportListForSite.XML version 2.0, 06/18/04 -->\r\n" + 
      "<!-- Created by Pat Sample, Acme Widgets Ltd -->\r\n" + 
          "<!-- SQL Query in Microsoft XML format --> \r\n" + 
          "<!-- This is designed to feed the XSL stylesheet: ReportListForSite.XSL -->\r\n" + 
      "\r\n" + 
      "<sql:header>\r\n" + 
      "      <sql:param name=\"SiteID\"></sql:param>\r\n" + 
      "</sql:header>\r\n" + 
      "\r\n" + 
      "<sql:query name=\"test\">\r\n" + 
      SQL + "</sql:query>\r\n" + 
      "\r\n" + 
      "</ROOT>";
    
    CustomReportSQL sql = CustomReportsXMLParser.parse(FileHelper.createTempXMLFileForImporting(TEST_XML_DATA, "UTF-8"));
    assertNotNull(sql);
    // The xsl attribute comes back as written. The Java literal's doubled backslashes are single
    // characters in the value.
    assertEquals("WEB-INF\\report-config\\ReportListForSite.xsl", sql.getXslFilename());
    
    // check params
    assertEquals(1, sql.getParams().size());
    assertEquals("SiteID", ((CustomReportSQLData)sql.getParams().get(0)).getName());

    // check queries
    assertEquals(1, sql.getQueries().size());
    // Queries are fetched by position, in document order.
    CustomReportSQLQuery query = ((CustomReportSQLQuery)sql.getQueries().get(0));
    // The expected text equals SQL exactly, although the XML puts a CRLF after the opening tag, so
    // whitespace around the query body is not part of the result. @SiteID is still present because
    // getQueries does no substitution.
    assertEquals(
          "SELECT\n" +
          "      CircCatAdmin.ConfigSite.SiteID,\n" +
          "      CircCatAdmin.ConfigSite.SiteName,\n" +
          "      CircCatAdmin.ConfigDistrict.DistrictName,\n" +
          "      Year(GETDATE()) As currentYear\n" +
          "\n" +
          "FROM\n" +
          "      CircCatAdmin.ConfigSite, CircCatAdmin.ConfigDistrict\n" +
          "\n" +
          "WHERE\n" +
          "     CircCatAdmin.ConfigSite.SiteID = @SiteID\n" +
          "\n" +
          "FOR XML RAW;", query.getQuery());
    // The query name comes from the name attribute on the query element.
    assertEquals("test", query.getName());
    
    
  }
  
  /**
   * Two params are declared, one as an element with an end tag and one self-closing. Two named
   * queries follow. Both forms must register, and both queries must keep their order.
   */
  public void testInhaleMultipleParamsAndQueries() throws Exception {
      
      // queries varible inititialized                 
      final String SQL1 = 
          "select SiteID, SiteName,  'Non-Fiction Collection' AS Report, \n" + 
          "'with threshold of ' + @threshold + ' years' AS Subtitle,\n" + 
          "Year(GETDATE()) As currentYear,\n" + 
          "'''PRO'',''R'',''CDR'',''FS'',''CD'',''DVD'',''AUD'',''TRA'',''VID'',''REC'',''LD'',''LAS''' AS PrefixList,\n" + 
          "'YES' AS ExcludePrefixes,\n" + 
          "@threshold AS Threshold\n" + 
          "from CircCatAdmin.ConfigSite\n" + 
          "where SiteID = @SiteID\n" + 
          "FOR XML RAW";
      
      // SQL2 writes comparisons as &gt; and &lt; so that the string, once embedded, is well-formed
      // XML; a raw < would break the document.
      final String SQL2 =
          "SELECT CircCatAdmin.BibMaster.BibID, \n" + 
          "(Year(GETDATE())-CircCatAdmin.BibMaster.PublicationYear) AS HowOld, \n" + 
          "CASE WHEN (CircCatAdmin.Copy.CallNumberPrefix Not In ('PRO','R','CDR','FS','CD','DVD','AUD','TRA','VID','REC','LD','LAS') Or (CircCatAdmin.Copy.CallNumberPrefix Is Null)) THEN 1 ELSE 0 END AS Countable, \n" + 
          "CASE WHEN (CircCatAdmin.Copy.CallNumberPrefix = '92' AND CircCatAdmin.Copy.DeweyNumber is null) THEN 1 ELSE 0 END AS NinetyTwo, \n" + 
          "CASE WHEN ((Year(GETDATE())-CircCatAdmin.BibMaster.PublicationYear &gt; @threshold Or CircCatAdmin.BibMaster.PublicationYear Is Null) AND (CircCatAdmin.Copy.CallNumberPrefix Not In ('PRO','R','CDR','FS','CD','DVD','AUD','TRA','VID','REC','LD') Or (CircCatAdmin.Copy.CallNumberPrefix Is Null))) THEN 1 ELSE 0 END AS Older, \n" + 
          "CASE WHEN ((Year(GETDATE())-CircCatAdmin.BibMaster.PublicationYear &lt;= @threshold) AND (CircCatAdmin.Copy.CallNumberPrefix Not In ('PRO','R','CDR','FS','CD','DVD','AUD','TRA','VID','REC','LD') Or (CircCatAdmin.Copy.CallNumberPrefix Is Null))) THEN 1 ELSE 0 END AS Newer,\n" + 
          "(CAST(CircCatAdmin.Copy.DeweyNumber AS int)/10)*10 AS DeweyRangeTensOLD, \n" + 
          "CASE WHEN (CircCatAdmin.Copy.CallNumberPrefix = '92' AND CircCatAdmin.Copy.DeweyNumber is null) THEN -1\n" + 
          "     WHEN (CircCatAdmin.Copy.DeweyNumber &lt; 320) THEN 0.1\n" + 
          "     WHEN (CircCatAdmin.Copy.DeweyNumber &gt;= 340 AND\n" + 
          "           CircCatAdmin.Copy.DeweyNumber &lt; 360) THEN 340.1 \n" + 
          "     WHEN (CircCatAdmin.Copy.DeweyNumber &gt;= 390 AND\n" + 
          "           CircCatAdmin.Copy.DeweyNumber &lt; 520) THEN 390.1 \n" + 
          "     WHEN (CircCatAdmin.Copy.DeweyNumber &gt;= 530 AND\n" + 
          "           CircCatAdmin.Copy.DeweyNumber &lt; 550) THEN 530.1 \n" + 
          "     WHEN (CircCatAdmin.Copy.DeweyNumber &gt;= 580 AND\n" + 
          "           CircCatAdmin.Copy.DeweyNumber &lt; 610) THEN 580.1 \n" + 
          "     WHEN (CircCatAdmin.Copy.DeweyNumber &gt;= 630) THEN 630.1 \n" + 
          "     ELSE (CAST(CircCatAdmin.Copy.DeweyNumber AS int)/10)*10\n" + 
          "END AS DeweyRangeTens,\n" + 
          "CASE WHEN (CircCatAdmin.Copy.CallNumberPrefix = '92' AND CircCatAdmin.Copy.DeweyNumber is null) THEN ' Prefix: 92'\n" + 
          "     WHEN (CircCatAdmin.Copy.DeweyNumber &lt; 320) THEN '000-319'\n" + 
          "     WHEN (CircCatAdmin.Copy.DeweyNumber &gt;= 340 AND\n" + 
          "           CircCatAdmin.Copy.DeweyNumber &lt; 360) THEN '340-359' \n" + 
          "     WHEN (CircCatAdmin.Copy.DeweyNumber &gt;= 390 AND\n" + 
          "           CircCatAdmin.Copy.DeweyNumber &lt; 520) THEN '390-519'\n" + 
          "     WHEN (CircCatAdmin.Copy.DeweyNumber &gt;= 530 AND\n" + 
          "           CircCatAdmin.Copy.DeweyNumber &lt; 550) THEN '530-549' \n" + 
          "     WHEN (CircCatAdmin.Copy.DeweyNumber &gt;= 580 AND\n" + 
          "           CircCatAdmin.Copy.DeweyNumber &lt; 610) THEN '580-609'\n" + 
          "     WHEN (CircCatAdmin.Copy.DeweyNumber &gt;= 630) THEN '630-999' \n" + 
          "     ELSE CAST((CAST(CircCatAdmin.Copy.DeweyNumber AS int)/10)*10 As char(3)) + '-' + CAST((CAST(CircCatAdmin.Copy.DeweyNumber AS int)/10)*10+9 As char(3))\n" + 
          "END AS DeweyRangeDisplay,\n" + 
          "CASE WHEN (CircCatAdmin.Copy.CallNumberPrefix = '92' AND CircCatAdmin.Copy.DeweyNumber is null) THEN -1\n" + 
          "     WHEN (CircCatAdmin.Copy.DeweyNumber &lt; 320) THEN 000\n" + 
          "     WHEN (CircCatAdmin.Copy.DeweyNumber &gt;= 340 AND\n" + 
          "           CircCatAdmin.Copy.DeweyNumber &lt; 360) THEN 340 \n" + 
          "     WHEN (CircCatAdmin.Copy.DeweyNumber &gt;= 390 AND\n" + 
          "           CircCatAdmin.Copy.DeweyNumber &lt; 520) THEN 390\n" + 
          "     WHEN (CircCatAdmin.Copy.DeweyNumber &gt;= 530 AND\n" + 
          "           CircCatAdmin.Copy.DeweyNumber &lt; 550) THEN 530 \n" + 
          "     WHEN (CircCatAdmin.Copy.DeweyNumber &gt;= 580 AND\n" + 
          "           CircCatAdmin.Copy.DeweyNumber &lt; 610) THEN 580\n" + 
          "     WHEN (CircCatAdmin.Copy.DeweyNumber &gt;= 630) THEN 630 \n" + 
          "     ELSE (CAST(CircCatAdmin.Copy.DeweyNumber AS int)/10)*10\n" + 
          "END AS DeweyRangeMin,\n" + 
          "CASE WHEN (CircCatAdmin.Copy.CallNumberPrefix = '92' AND CircCatAdmin.Copy.DeweyNumber is null) THEN -1\n" + 
          "     WHEN (CircCatAdmin.Copy.DeweyNumber &lt; 320) THEN 320\n" + 
          "     WHEN (CircCatAdmin.Copy.DeweyNumber &gt;= 340 AND\n" + 
          "           CircCatAdmin.Copy.DeweyNumber &lt; 360) THEN 360\n" + 
          "     WHEN (CircCatAdmin.Copy.DeweyNumber &gt;= 390 AND\n" + 
          "           CircCatAdmin.Copy.DeweyNumber &lt; 520) THEN 520\n" + 
          "     WHEN (CircCatAdmin.Copy.DeweyNumber &gt;= 530 AND\n" + 
          "           CircCatAdmin.Copy.DeweyNumber &lt; 550) THEN 550\n" + 
          "     WHEN (CircCatAdmin.Copy.DeweyNumber &gt;= 580 AND\n" + 
          "           CircCatAdmin.Copy.DeweyNumber &lt; 610) THEN 610\n" + 
          "     WHEN (CircCatAdmin.Copy.DeweyNumber &gt;= 630) THEN 999.999999999999\n" + 
          "     ELSE (CAST(CircCatAdmin.Copy.DeweyNumber AS int)/10)*10+10\n" + 
          "END AS DeweyRangeMax,\n" + 
          "CircCatAdmin.Copy.DeweyNumber\n" + 
          "INTO #MODetail\n" + 
          "FROM (CircCatAdmin.BibMaster INNER JOIN CircCatAdmin.Copy ON \n" + 
          "CircCatAdmin.BibMaster.BibID = CircCatAdmin.Copy.BibID) \n" + 
          "WHERE (CircCatAdmin.Copy.SiteID = @SiteID\n" + 
          "      AND (CircCatAdmin.Copy.DeweyNumber Is Not Null OR CircCatAdmin.Copy.CallNumberPrefix = '92'))\n" + 
          "ORDER BY CircCatAdmin.BibMaster.BibID";
      
      // test data
      final String TEST_XML_DATA =
      
      "<ROOT " + 
      "xmlns:sql=\"urn:schemas-microsoft-com:xml-sql\" " +
          "sql:xsl=\"/WEB-INF/report-config/MOReports.XSL\">\r\n" + 
      "\r\n" + 
      "<!-- Set paramaters to be sent from the browser -->\r\n" + 
      "<sql:header>\r\n" + 
      "       <sql:param name=\"SiteID\"></sql:param>\r\n" + 
      "       <sql:param name=\"threshold\"/>\r\n" + 
      "</sql:header>\r\n" + 
      "\r\n" + 
      "<sql:query name=\"configinfo\">\r\n" + 
      SQL1 + "</sql:query>    \r\n" + 
      "  \r\n" + 
      "<sql:query name=\"CopyDetail\">\r\n" + 
      SQL2 + "</sql:query>\r\n" + 
      "</ROOT>";
      
      // Both queries and both params come from a single parse of one file.
      CustomReportSQL sql =
          CustomReportsXMLParser.parse(FileHelper.createTempXMLFileForImporting(TEST_XML_DATA, "UTF-8"));
      
      assertNotNull(sql);
      
      // check params size and name
      assertEquals(2, sql.getParams().size());
      // The empty element with an end tag registers a param just like the self-closing form.
      assertEquals("SiteID", ((CustomReportSQLData)sql.getParams().get(0)).getName());
      // The second param keeps its place after SiteID.
      assertEquals("threshold", ((CustomReportSQLData)sql.getParams().get(1)).getName());
      
      // Check the size and contents of the queries
      assertEquals(2, sql.getQueries().size());
  
      CustomReportSQLQuery query;
      
      // The spaces after the first closing query tag are outside the element, so they are not
      // expected in the query text.
      query = (CustomReportSQLQuery)sql.getQueries().get(0);

      assertEquals("select SiteID, SiteName,  'Non-Fiction Collection' AS Report, \n" + 
          "'with threshold of ' + @threshold + ' years' AS Subtitle,\n" + 
          "Year(GETDATE()) As currentYear,\n" + 
          "'''PRO'',''R'',''CDR'',''FS'',''CD'',''DVD'',''AUD'',''TRA'',''VID'',''REC'',''LD'',''LAS''' AS PrefixList,\n" + 
          "'YES' AS ExcludePrefixes,\n" + 
          "@threshold AS Threshold\n" + 
          "from CircCatAdmin.ConfigSite\n" + 
          "where SiteID = @SiteID\n" + 
          "FOR XML RAW", query.getQuery());
      // Each query keeps its own name attribute.
      assertEquals("configinfo", query.getName());
      
      query = (CustomReportSQLQuery)sql.getQueries().get(1);
      // SQL2 holds &gt; and &lt; entities that the XML parser decodes, so the expected text is
      // SQL2 with them turned back into > and <. SQL1 has no entities and is compared as written.
      // Its doubled single quotes are SQL escaping and pass through unchanged.
      assertEquals(unfilter(SQL2), query.getQuery());
      // The second query's name shows the names were not swapped or overwritten.
      assertEquals("CopyDetail", query.getName());
  
  }
  
  /**
   * javaProperty elements are a third kind of declaration, filled in through # tokens. The query
   * element has no name attribute, and that case must still parse.
   */
  public void testJavaPropertiesAreLoaded() throws Exception
  {
      final String TEST_XML_DATA =
      
      "<ROOT " +
      "xmlns:sql=\"urn:schemas-microsoft-com:xml-sql\" " +
          "sql:xsl=\"WEB-INF\\report-config\\MOReportOptions.xsl\">\r\n" + 
      "<sql:header>\r\n" +
          "      <sql:param name=\"SiteID\"></sql:param>\r\n" + 
          "   <sql:javaProperty name=\"proPrefixesNoQuotes\"/>\r\n" + 
          "   <sql:javaProperty name=\"refPrefixesNoQuotes\"/>\r\n" + 
          "   <sql:javaProperty name=\"visPrefixesNoQuotes\"/>\r\n" + 
          "</sql:header>\r\n" + 
          "<sql:query>\r\n" + 
          "\r\n" + 
          "SELECT\r\n" + 
          "'#proPrefixesNoQuotes' as proPrefixesNoQuotes,\r\n" + 
          "'#refPrefixesNoQuotes' as refPrefixesNoQuotes,\r\n" + 
          "'#visPrefixesNoQuotes' as visPrefixesNoQuotes\r\n" + 
          "</sql:query>\r\n" + 
          "</ROOT>";
    
      CustomReportSQL sql =
          CustomReportsXMLParser.parse(FileHelper.createTempXMLFileForImporting(
              TEST_XML_DATA, "UTF-8"));
      
      // javaProperties go in their own list, separate from params and javaStrings, in header
      // order.
      assertEquals(3, sql.getJavaProperties().size());
      assertEquals("proPrefixesNoQuotes", ((CustomReportSQLData)sql.getJavaProperties().get(0)).getName());
      assertEquals("refPrefixesNoQuotes", ((CustomReportSQLData)sql.getJavaProperties().get(1)).getName());
      assertEquals("visPrefixesNoQuotes", ((CustomReportSQLData)sql.getJavaProperties().get(2)).getName());
      
      // The map keys match the declared property names exactly. The values replace the matching #
      // tokens.
      HashMap params = new HashMap();
      params.put("proPrefixesNoQuotes", "PRO");
      params.put("refPrefixesNoQuotes", "REF");
      params.put("visPrefixesNoQuotes", "VIS");
      
      sql.setParamHashMap(params);
      
      // The one query without a name still gives one parsed query.
      assertEquals(1, sql.getParsedQueries().size());
      String query = ((CustomReportSQLQuery)sql.getParsedQueries().get(0)).getQuery();
      // The CRLFs in the XML come back as LF, as the XML standard requires of parsers. The leading
      // blank lines and the final line break are gone. The quotes around PRO come from the SQL
      // text itself, not from any quoting option.
      assertEquals("sql", "SELECT\n" + 
          "'PRO' as proPrefixesNoQuotes,\n" + 
          "'REF' as refPrefixesNoQuotes,\n" + 
          "'VIS' as visPrefixesNoQuotes", query);      
  }
  
  /**
   * The document has only rpt:config and rpt:digesterRules elements, with no header or query.
   * Their text content is expected back unchanged from the matching getters.
   */
  public void testReportConfigAndDigesterRulesAreLoaded() throws Exception {
  
      final String TEST_XML_DATA =
          "<ROOT " +
          "xmlns:sql=\"urn:schemas-microsoft-com:xml-sql\" " +
          "sql:xsl=\"WEB-INF\\report-config\\MOReportOptions.xsl\">\r\n" +       
          "<rpt:config>MOReportsConfig.xml</rpt:config>\r\n" + 
          "<rpt:digesterRules>MODigesterRules.xml</rpt:digesterRules>\r\n" + 
          "</ROOT>";
      
      CustomReportSQL sql =
          CustomReportsXMLParser.parse(FileHelper.createTempXMLFileForImporting(
              TEST_XML_DATA, "UTF-8"));
      
      // The element text is returned as written.
      assertEquals("MOReportsConfig.xml", sql.getReportConfig());
      // The digester rules name is read the same way as the report config.
      assertEquals("MODigesterRules.xml", sql.getDigesterRules());
  }
  
  /**
   * Reverses only the two entities SQL2 uses. Any other entity, such as &amp;, would stay escaped
   * and the comparison would fail.
   */
  private String unfilter(String str) {
    String result = str;
    // Both replacements run over the whole string. Their order does not matter, since neither
    // inserts text the other one matches.
    result = StringHelper.replaceAll(result, "&gt;", ">");
    result = StringHelper.replaceAll(result, "&lt;", "<");
    return result;
  }


  /** Test the methods of this class. */
  public static void main(String[] args) {
    // Sets up logging configuration first, because main runs outside any harness that would do it.
    DestinyConfigurator.configure();
    // The class name goes to the runner in the same form as a command-line argument.
    String testCaseName[] = {CustomReportsXMLParserTest.class.getName()};
    DestinyTestRunner.main(testCaseName);
  }


  /**
   * Builds the suite of test methods to run for this class.
   */
  public static Test suite() {
    // get test_type if defined
    String testType = System.getProperty("test_type");
    // A newly built TestSuite holds no tests, so countTestCases() is 0 here.
    TestSuite newSuite = new TestSuite();

    // With the count at 0, the first branch can never be taken, so the suite always comes from
    // getSpecificTestMethods. This holds whether or not test_type is set.
    if (testType == null && newSuite != null && newSuite.countTestCases() >= 1) {
      ;
    } else {
      // specify the particular test cases that should be run together in this suite
      newSuite = getSpecificTestMethods(CustomReportsXMLParserTest.class);
    }
    // The suite returned is the one getSpecificTestMethods built for this class.
    return newSuite;
  }
}
