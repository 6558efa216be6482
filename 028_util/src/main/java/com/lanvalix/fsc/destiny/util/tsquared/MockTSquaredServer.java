package com.lanvalix.fsc.destiny.util.tsquared;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.destiny.util.DestinyConfigProperties;
import com.lanvalix.fsc.destiny.util.DestinySystemProperties;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacade;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacadeBean;
import com.lanvalix.fsc.destiny.util.marc.BibType;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarc;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarcVO;
import com.lanvalix.fsc.destiny.util.testhttpserver.RequestResponsePair;
import com.lanvalix.fsc.destiny.util.testhttpserver.TestHttpServer;
import com.lanvalix.fsc.destiny.util.testhttpserver.TestHttpServerRequest;
import com.lanvalix.fsc.destiny.util.testhttpserver.TestHttpServerRequestProcessor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.Assert;

/**
 * A Mock TSquared server that will process one or more TSquared
 * commands.  It will listen for a command on a URL, then perform 
 * the specified action.  To use,
 * 
 * 1) create in a JUnit setup
 * 2) add mock data for each search that will be done
 * 3) start the server in a JUnit test
 * 4) do searchs
 * 5) stop the server in a JUnit test
 * 5) destroy in a JUnit setup
 * 
 * 
 **/
public class MockTSquaredServer implements TestHttpServerRequestProcessor
{
    // This is the port that the Mock Server is listening to
    public static final int PORT = 5449;

    // This is the xml header for returned xml
    private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";

    private String originalTSquaredURL;

    private String originalServerTSquaredURL;

    
    /**
     * This constructor will create the server and tell the
     * system properties and server properties to use this mock server.
     * 
     * To shutdown the server, you can call stopServer().
     * 
     */
    public MockTSquaredServer() throws Exception
    {
        // Start the listener
        httpserver = new TestHttpServer(PORT, 0, 0);
        
        testObjects = new ArrayList();

        /* Remember the original t-squared url and substitute this server */
        originalTSquaredURL = DestinySystemProperties.getTSquaredURL();
        DestinySystemProperties.setTSquaredURL("http://localhost:5449/T2/search.cgi");
        // allow the properties to be set again
        DestinyConfigProperties.setLoadPropertiesFromStringFORTESTINGONLY(null);

        /* Tell the real server to send the searchs to this mock one too */
        UtilTestFacade util = (UtilTestFacade) EJBFactory.lookup(UtilTestFacadeBean.class);
        // The server-side URL must be captured before it is overwritten on the next line, because
        // stopServer restores exactly this value.
        originalServerTSquaredURL = util.getTSquaredURL_fromServer_TESTONLY();
        util.setTSquaredURL_fromServer_TESTONLY("http://localhost:5449/T2/search.cgi");
        
        // Set up a default no results response
        RequestResponsePair rrp = new RequestResponsePair(null, false, null, (XML_HEADER  + " \r\n<Textbooks>\r\n" +
        "<Error>No matches</Error> \r\n" +
        "<Matches>0</Matches> \r\n" +
        "</Textbooks>")
        .getBytes("UTF-8"));
        // Served when no registered pair matches a request: an empty result set with Matches 0.
        httpserver.setNoResponseResult(rrp);



        // start it
        httpserver.startServer();
        
        /* OK, tell the properties that I'll be dynamically picking a port to listen to
           so THIS server knows whre it is. */
        DestinySystemProperties.setTSquaredURL("http://localhost:" + httpserver.getPort() + "/T2/search.cgi");
        // The URLs were first pointed at the fixed PORT so the setup could proceed. Once the
        // listener has started, both are rewritten with the port the server reports.
        util.setTSquaredURL_fromServer_TESTONLY("http://localhost:" + httpserver.getPort() + "/T2/search.cgi");
    }
    
    /**
     * Stop the server, reset the settings
     */
    public void stopServer()
    {
        // Switch back original t-squared servers
        DestinySystemProperties.setTSquaredURL(originalTSquaredURL);
        
        // The local system property has already been restored at this point. If the facade call
        // fails, Assert.fail throws, so the current test fails with the exception text.
        try
        {
            (((UtilTestFacade) EJBFactory.lookup(UtilTestFacadeBean.class))).setTSquaredURL_fromServer_TESTONLY(originalServerTSquaredURL);
        }
        catch (Exception ex)
        {
            Assert.fail(StringHelper.exceptionToString(ex));
        }
        // Stop the server
        httpserver.stopServer();
    }
    
    /**
     * Declared after the constructor, but field initializers run before the constructor body, so
     * this null never overwrites the server created there.
     */
    TestHttpServer httpserver = null;
    
    //
    // XML methods
    //
    
    /**
     * Append test data to the switch tables
     * We will decide when to send down the results because of 
     * the customer number.
     * 
     * @param customerNumber
     * @param testTextbooksOrBibMarcVOs
     * @param titleTerm
     * @param authorTerm
     * @param isbnTerm
     * @param limitToMyState
     * @param bibType
     * @throws Exception
     */
    public void appendMockData(String customerNumber, Object testTextbooksOrBibMarcVOs[], String titleTerm, String authorTerm, String isbnTerm, boolean limitToMyState, Integer bibType) throws Exception
    {
        // This differs from replaceMockData only in keeping the pairs already registered.
        setMockData(customerNumber, testTextbooksOrBibMarcVOs, titleTerm, authorTerm, isbnTerm, true, limitToMyState, bibType);
    }
    
    
    /**
     * Replace the test data in the switch tables
     * 
     * @param customerNumber
     * @param testTextbooksOrBibMarcVOs
     * @param titleTerm
     * @param authorTerm
     * @param isbnTerm
     * @param limitToMyState 
     * @param materialType
     * @throws Exception
     */
    public void replaceMockData(String customerNumber, Object testTextbooksOrBibMarcVOs[], String titleTerm, String authorTerm, String isbnTerm, boolean limitToMyState, Integer materialType) throws Exception
    {
        setMockData(customerNumber, testTextbooksOrBibMarcVOs, titleTerm, authorTerm, isbnTerm, false, limitToMyState, materialType);
    }

    private StringBuffer getTextbooksBuffer()
    {
        // The caller must append the closing Textbooks tag.
        return new StringBuffer(XML_HEADER + " \r\n").append("<Textbooks> \r\n");
    }

    /**
     * Add a no match tag
     */
    private void setNoMatch(StringBuffer buff, boolean noHits)
    {
        // Nothing is appended when there are hits, so a response with matches has no Matches
        // element from this path.
        if(noHits)
            buff.append("<Error>No matches</Error> \r\n" + "  <Matches>0</Matches> \r\n");
    }

    /**
     * Place test data in the Mock server's switch tables. This
     * searches for every possible combination that the real server could expect.
     * This searches on title, author, nad isbn and can optionnaly search on all of them
     * 
     * @param customerNumber
     * @param testTextbooksOrTextbookMarcVOs
     * @param titleTerm
     * @param authorTerm
     * @param isbnTerm
     * @param appendToExistingData
     * @param limitToMyState
     * @param bibType
     * @throws Exception
     */
    private void setMockData(String customerNumber, Object testTextbooksOrTextbookMarcVOs[], 
            String titleTerm, String authorTerm, String isbnTerm, boolean appendToExistingData, boolean limitToMyState, Integer bibType) throws Exception
    {
        // Clear out the server tables unless we've said don't
        if(!appendToExistingData)
        {
            // Only the request/response pairs are cleared. Objects added through the Object[]
            // overloads stay in testObjects.
            httpserver.clearRequestResponsePairs();
        }

        // A null bib type defaults to 2, the same value getObjectBibType starts from.
        if(bibType == null){
            bibType = new Integer(2);
        }

        // Title search
        if(titleTerm != null)
        {
            // T2's normalization method
            titleTerm = TSquaredConnection.normalizeString(titleTerm);

            // Create the find command
            StringBuffer buff = getTextbooksBuffer();
            boolean noHits = true;
            for(int i = 0; i < testTextbooksOrTextbookMarcVOs.length; i++)
            {
                int bType = getObjectBibType(testTextbooksOrTextbookMarcVOs[i]);
                // The title is read and matched with any "TE" or "RK" suffix, which
                // createTextbookXMLFromObject leaves on the object, so the author and isbn passes
                // below, and any later call, see the same title.
                String title = getObjectTitle(testTextbooksOrTextbookMarcVOs[i]);
                // This is a prefix match on the normalized title, and the entry's bib type must
                // equal the requested one exactly.
                if(title.startsWith(titleTerm) && bibType.intValue() == bType)
                {
                    buff.append(createTextbookXMLFromObject(testTextbooksOrTextbookMarcVOs[i]));
                    noHits = false;
                }
            }
            setNoMatch(buff, noHits);
            buff.append("</Textbooks> \r\n");

            // Search type 0 is used for title, 1 for author and 3 for isbn. Only the title search
            // passes limitToMyState; teachersEdition and kit are always FALSE. The term placed in
            // the URL is the normalized form.
            TextbookAOLCommand command = new TextbookAOLCommand(customerNumber, 0, titleTerm, 
                bibType, new Boolean(limitToMyState), Boolean.FALSE, Boolean.FALSE, buff.toString());
            addMockCommand(command);
        }

        // Author search 
        if(authorTerm != null)
        {
            // T2's normalization method
            authorTerm = TSquaredConnection.normalizeString(authorTerm);

            // Create the find command
            StringBuffer buff = getTextbooksBuffer();
            boolean noHits = true;
            for(int i = 0; i < testTextbooksOrTextbookMarcVOs.length; i++)
            {
                int bType = getObjectBibType(testTextbooksOrTextbookMarcVOs[i]);
                String author = StringHelper.convertNullToBlank(getObjectAuthor(testTextbooksOrTextbookMarcVOs[i]));
                // A missing author becomes blank, so it only matches an empty term.
                if(author.startsWith(authorTerm) && bibType.intValue() == bType)
                {
                    buff.append(createTextbookXMLFromObject(testTextbooksOrTextbookMarcVOs[i]));
                    noHits = false;
                }
            }
            setNoMatch(buff, noHits);
            buff.append("</Textbooks> \r\n");

            TextbookAOLCommand command = new TextbookAOLCommand(customerNumber, 1, authorTerm, 
                bibType, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, buff.toString());
            addMockCommand(command);

        }

        // isbn search
        if(isbnTerm != null)
        {
            StringBuffer buff = getTextbooksBuffer();
            boolean noHits = true;
            ISBN isbnSearch = new ISBN(isbnTerm);

            isbnTerm = isbnSearch.getSortable();
            for(int i = 0; i < testTextbooksOrTextbookMarcVOs.length; i++)
            {
                int bType = getObjectBibType(testTextbooksOrTextbookMarcVOs[i]);
                String isbnStr = getObjectISBN(testTextbooksOrTextbookMarcVOs[i]);
                // This is exact equality, not a prefix match. Entries with no ISBN are skipped,
                // and the getSortableExtended() form from getObjectISBN must equal the
                // getSortable() form of the term.
                if(isbnStr != null && isbnTerm.equals(isbnStr) && bibType.intValue() == bType)
                {
                    buff.append(createTextbookXMLFromObject(testTextbooksOrTextbookMarcVOs[i]));
                    noHits = false;
                }
            }
            setNoMatch(buff, noHits);
            buff.append("</Textbooks> \r\n");

            // The term placed in the URL is the getSortable() form, not the string the caller
            // passed in.
            TextbookAOLCommand command = new TextbookAOLCommand(customerNumber, 3, isbnTerm, 
                bibType, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, buff.toString());
            addMockCommand(command);
        }
    }    
    
    /**
     * Add a mock command when given a TextbookAOLCommand to parse
     * @param data
     */
    public void addMockCommand(TextbookAOLCommand data) 
    {
        addMockCommand("/T2/search.cgi", data);
    }

    /**
     * Add a mock command when given a TextbookAOLCommand that
     * responds to a specific domain
     * 
     * @param domain
     * @param data
     */
    public void addMockCommand(String domain, TextbookAOLCommand data) 
    {
        // The key is the path plus the query string built by buildSearchURL. toByteArray copies
        // the stream's current contents, so anything written to results after this call is not
        // served.
        httpserver.addRequestResponsePair(new RequestResponsePair(domain + "?" + data.getCommand(), data.getResults().toByteArray()));
    }


    /** 
     * A little bundle class that conatins commands and results.  TextbooksCommand can be different 
     * things: it can be a search command
     */
    public static final class TextbookAOLCommand
    {
        private String command;
        /**
         * Holds the UTF-8 bytes of the XML response served for command.
         */
        protected ByteArrayOutputStream results = new ByteArrayOutputStream(); // will be a sttring of xml

        public TextbookAOLCommand(String customerNumber, 
            int searchType, 
            String term, 
            Integer materialType,
            Boolean limitToMyState,
            Boolean teachersEdition,
            Boolean kit,
            String xmlResult)
        {
            command = TSquaredConnection.buildSearchURL(customerNumber, searchType, 
                term, materialType,
                limitToMyState, teachersEdition,
                kit);
            // A null xmlResult leaves results empty, so the registered pair serves zero bytes.
            if(xmlResult != null) 
            {
                try 
                {
                    results.write(xmlResult.getBytes("UTF-8"));
                } 
                catch (IOException ex)
                {
                    // On failure the error is only printed and results may be empty.
                    ex.printStackTrace();
                }
            }
        }
        
        public TextbookAOLCommand(String customerNumber, 
            int searchType, 
            String term, 
            Integer materialType,
            Boolean myState,
            Boolean teachersEdition,
            Boolean kit,
            TextbookMarcVO tbVO) throws Exception
        {
            this(customerNumber, searchType, term, materialType,
                myState, teachersEdition, kit, createXMLFromMARC(tbVO));
        }
            

        public TextbookAOLCommand(String customerNumber, 
            int searchType, 
            String term, 
            Integer materialType,
            Boolean myState,
            Boolean teachersEdition,
            Boolean kit,
            TextbookMarcVO[] tbVO) throws Exception
        {
            this(customerNumber, searchType, term, materialType,
                myState, teachersEdition, kit, createXMLFromMARC(tbVO));
        }

        public TextbookAOLCommand(String customerNumber, 
            int searchType, 
            String term, 
            Integer materialType,
            Boolean myState,
            Boolean teachersEdition,
            Boolean kit, 
            TextbookMarc[] tbMarc) throws Exception
        {
            this(customerNumber, searchType, term, materialType,
                myState, teachersEdition, kit, createXMLFromMARC(tbMarc));
        }
            
        public TextbookAOLCommand(String customerNumber, 
            int searchType, 
            String term, 
            Integer materialType,
            Boolean myState,
            Boolean teachersEdition,
            Boolean kit,
            TextbookMarc tbMarc) throws Exception
        {
            this(customerNumber, searchType, term, materialType,
                myState, teachersEdition, kit, createXMLFromMARC(tbMarc));
        }
            
        
        public String getCommand()
        {
            return command;
        }
        
        public ByteArrayOutputStream getResults()
        {
            return results;
        }
        
        public String toString() {return getCommand();}
        
        
        /**
         * These wrappers write no line breaks and no Matches element, unlike the buffers built in
         * setMockData.
         */
        private static String createXMLFromMARC(TextbookMarc[] tbMarc) throws Exception
        {
            StringBuffer buff = new StringBuffer();
            buff.append(XML_HEADER);
            buff.append("<Textbooks>");
            for(int i = 0; i < tbMarc.length; i++)
            {
                buff.append(createTextbookXMLFromMARCVO(tbMarc[i].getVO()));
            }
            buff.append("</Textbooks>");
            return buff.toString();
        }
                
        private static String createXMLFromMARC(TextbookMarcVO[] tbVO) throws Exception
        {
            StringBuffer buff = new StringBuffer();
            buff.append(XML_HEADER);
            buff.append("<Textbooks>");
            for(int i = 0; i < tbVO.length; i++)
            {
                buff.append(createTextbookXMLFromMARCVO(tbVO[i]));                
            }
            buff.append("</Textbooks>");
            return buff.toString();
        }
        
        private static String createXMLFromMARC(TextbookMarc tbMarc) throws Exception
        {
            StringBuffer buff = new StringBuffer();
            buff.append(XML_HEADER);
            buff.append("<Textbooks>");
            buff.append(createTextbookXMLFromMARCVO(tbMarc.getVO()));
            buff.append("</Textbooks>");
            return buff.toString();
        }
        
        private static String createXMLFromMARC(TextbookMarcVO tbVO) throws Exception
        {
            StringBuffer buff = new StringBuffer();
            buff.append(XML_HEADER);
            buff.append("<Textbooks>");
            buff.append(createTextbookXMLFromMARCVO(tbVO));
            buff.append("</Textbooks>");
            return buff.toString();
        }
    }
    
    /**
     * A null element fails at obj.getClass() with NullPointerException instead of
     * ClassCastException.
     */
    private static String createTextbookXMLFromObject(Object obj) throws Exception
    {
        String result = null;
        if(obj instanceof TestTextbook)
        {
            result = createTextbookXMLFromTestTextbook((TestTextbook)obj);
        }
        else if(obj instanceof TextbookMarcVO)
        {
            result = createTextbookXMLFromMARCVO((TextbookMarcVO)obj);
        }
        else
        {
            throw new ClassCastException("Expecting TestTextbook or TextbookMarcVO but got " + obj.getClass().getName());
        }
        return result;
    }
    
    private static String createTextbookXMLFromMARCVO(TextbookMarcVO tbVO) throws Exception
    {
        StringBuffer buff = new StringBuffer();
        // Every textbook gets the same fixed ID. Unlike the TestTextbook version, no line break
        // follows the opening tag.
        buff.append("    <Textbook ID=\"123456\">");
        buff.append("        " + buildTag("MaterialTypeDescription", BibType.getBibTypeLongDescription(tbVO.getMaterialType())));
        buff.append("        " + buildTag("MaterialType", String.valueOf(tbVO.getMaterialType())));
        buff.append("        " + buildTag("BookNumber", tbVO.getBookNumber()));
        buff.append("        " + buildTag("BookCategory", "Textbook"));

        // A title ending in "TE" or "RK" sets BookType and has its last two characters cut off in
        // the XML only; the passed object keeps its title, so a later search or serialization of
        // it gives the same answer. For example, "Algebra TE" gives BookType "Teachers Edition"
        // and Title "Algebra " with its trailing space kept.
        String title = tbVO.getTitle();
        if(StringHelper.endsWith(title, "TE"))
        {
            buff.append("        " + buildTag("BookType", "Teachers Edition"));
            title = title.substring(0, title.length() - 2);
        }
        else if(StringHelper.endsWith(title, "RK"))
        {
            buff.append("        " + buildTag("BookType", "Workbook"));
            title = title.substring(0, title.length() - 2);
        }
        else
        {
            buff.append("        " + buildTag("BookType", "Textbook"));
        }

        buff.append("        " + buildTag("CoverType", "Cloth"));
        buff.append("        " + buildTag("Title", title));
        buff.append("        " + buildTag("Edition", tbVO.getEdition()));
        buff.append("        " + buildTag("Author", tbVO.getResponsibility()));
        buff.append("        " + buildTag("ISBN", tbVO.getFirstIsbn()));
        buff.append("        " + buildTag("EAN", tbVO.getEan()));
        buff.append("        " + buildTag("CopyrightYear", tbVO.getCopyright()));
        buff.append("        " + buildTag("Publisher", tbVO.getPublisherName()));
        buff.append("        " + buildTag("Subject", tbVO.getSubject()));

        buff.append("        " + buildTag("NetPrice", 
                HttpTestUtil.currencyToLocalizedString(tbVO.getReplacementPrice())));

        buff.append("        " + buildTag("GradeLow", tbVO.getGradeLevelFrom()));
        buff.append("        " + buildTag("GradeHigh", tbVO.getGradeLevelTo()));
        // State and DroppedExtended are constants, whatever is in the VO.
        buff.append("        " + buildTag("State", "NV"));
        buff.append("        " + buildTag("Adopted", tbVO.getStateAdopted()));
        buff.append("        " + buildTag("Dropped", tbVO.getAdoptionEnds()));
        buff.append("        " + buildTag("DroppedExtended", "0"));
        buff.append("    </Textbook>");

        return buff.toString();
    }

    private static String buildTag(String tagName, String value)
    {
        // A null value drops the whole element instead of writing an empty one. Values are wrapped
        // in CDATA, so characters such as & and < need no escaping.
        return value == null ? "" : "<" + tagName + "><![CDATA[" + value + "]]></" + tagName + "> \r\n";
    }

    private static String createTextbookXMLFromTestTextbook(TestTextbook tb) throws Exception
    {
        StringBuffer buff = new StringBuffer();
        buff.append("    <Textbook ID=\"123456\"> \r\n");
        buff.append("        " + buildTag("MaterialTypeDescription", BibType.getBibTypeLongDescription(tb.getBibType())));
        buff.append("        " + buildTag("MaterialType", String.valueOf(tb.getBibType())));
        buff.append("        " + buildTag("BookNumber", tb.bookNumber));
        buff.append("        " + buildTag("BookCategory", "Textbook"));

        // This mirrors the TextbookMarcVO version: the "TE" or "RK" suffix picks BookType and is
        // removed from the XML's title only, so serializing the same object twice gives the same
        // title.
        String title = tb.getTitle();
        if(StringHelper.endsWith(title, "TE"))
        {
            buff.append("        " + buildTag("BookType", "Teachers Edition"));
            title = title.substring(0, title.length() - 2);
        }
        else if(StringHelper.endsWith(title, "RK"))
        {
            buff.append("        " + buildTag("BookType", "Workbook"));
            title = title.substring(0, title.length() - 2);
        }
        else
        {
            buff.append("        " + buildTag("BookType", "Textbook"));
        }

        buff.append("        " + buildTag("CoverType", "Cloth"));
        buff.append("        " + buildTag("Title", title));
        buff.append("        " + buildTag("Edition", tb.edition));
        buff.append("        " + buildTag("Author", tb.author));
        buff.append("        " + buildTag("ISBN", tb.getIsbn()));
        buff.append("        " + buildTag("EAN", tb.ean));

        buff.append("        " + buildTag("CopyrightYear", tb.copyright));
        buff.append("        " + buildTag("Publisher", tb.getPublisherName()));

        buff.append("        " + buildTag("NetPrice", HttpTestUtil.currencyToLocalizedString(tb.replacementPrice)));

        buff.append("        " + buildTag("GradeLow", tb.gradeLevelFrom));
        buff.append("        " + buildTag("GradeHigh", tb.gradeLevelTo));
        buff.append("        " + buildTag("State", "NV"));
        buff.append("        " + buildTag("Adopted", tb.stateAdopted));
        buff.append("        " + buildTag("Dropped", tb.adoptionEnds));
        buff.append("        " + buildTag("DroppedExtended", "0"));
        buff.append("    </Textbook> \r\n");

        return buff.toString();
    }    

    //
    // Object methods
    //
    
    /** 
     * Holds a test object together with the customer number it was added for
     */
    class TestObject
    {
        /**
         * customerNumber may be null; processRequest uses it only when the request limits results
         * to the customer's state.
         */
        Object obj;
        String customerNumber;

        public TestObject(Object obj, String customerNumber)
        {
            this.obj = obj;
            this.customerNumber = customerNumber;
        }

        public String getCustomerNumber()
        {
            return customerNumber;
        }

        public Object getTestObject()
        {
            return obj;
        }
    }

    private List testObjects = null;

    /** is a special version to set common expected objects to be found on search 
     * this is not as accurate as contents may be returned for different searches */
    public void appendMockData(Object testTextbooksOrBibMarcVOs[])
    {
        // The customer number is null here, so with mystate set these entries match only requests
        // whose customer number is null or shorter than two characters.
        appendMockData(testTextbooksOrBibMarcVOs, null);
    }

    /** this is a special version to set common expected objects to be found on search */
    public void appendMockData(Object testTextbooksOrBibMarcVOs[], String customerNumber)
    {
        // Installs this object as the request processor; processRequest is only registered once
        // one of these overloads has been called.
        httpserver.setRequestProcessor(this);
        
        if(testTextbooksOrBibMarcVOs != null)
        {
            for(int i = 0; i < testTextbooksOrBibMarcVOs.length; i++)
            {
                TestObject to = new TestObject(testTextbooksOrBibMarcVOs[i], customerNumber);
                testObjects.add(to);
            }
        }

    }

    /** this is a special version to set common expected objects to be found on search */
    public void replaceMockData(Object testTextbooksOrBibMarcVOs[])
    {
        // Discards the objects added for every customer number, not only those added through this
        // overload.
        testObjects = new ArrayList();
        appendMockData(testTextbooksOrBibMarcVOs);
    }

    /** this is a special version to set common expected objects to be found on search */
    public void replaceMockData(Object testTextbooksOrBibMarcVOs[], String customerNumber)
    {
        testObjects = new ArrayList();
        appendMockData(testTextbooksOrBibMarcVOs, customerNumber);
    }

    private String extractCustomerState(String customerNumber)
    {
        // Customer numbers that are null or shorter than two characters give "", so they share one
        // state. For example, "AB123" gives "AB".
        String result = "";
        if(customerNumber != null && customerNumber.length() >= 2)
        {
            result = customerNumber.substring(0,2);
        }
        return result;
    }
    
    
    public byte[] processRequest(TestHttpServerRequest request)
    {
        byte[] result = null;
        if(testObjects != null)
        {
            StringBuffer buf = new StringBuffer();
            buf.append(XML_HEADER).append("\r\n<Textbooks>\r\n");
            int matches = 0;
            
            String search = request.getParameterValue("search");
            String term = URLHelper.decodeURL(request.getParameterValue("term"));
            boolean startsWith = true;
            // This sits outside the try, so a missing or non-numeric type parameter throws
            // NumberFormatException out of processRequest instead of producing an Error element.
            int type = Integer.parseInt(request.getParameterValue("type"));
            if ("title".equals(search))
            {
                term = TSquaredConnection.normalizeString(term);
            }
            else if ("isbn".equals(search))
            {
                term = new ISBN(term).getSortable();
                startsWith= false;
            }
            else if ("author".equals(search))
            {
                term = TSquaredConnection.normalizeString(term);
            }
            String customerNumber = request.getParameterValue("customer");
            boolean limitToState = "1".equals(request.getParameterValue("mystate"));
            
            try
            {
                Iterator iter = testObjects.iterator();
                while(iter.hasNext())
                {
                    TestObject to = (TestObject)iter.next();

                    Object obj = to.getTestObject();
                    String termMatch = "";
                    int bibType = getObjectBibType(obj);
                    if ("title".equals(search))
                    {
                        termMatch = getObjectTitle(obj);
                    }
                    else if ("isbn".equals(search))
                    {
                        termMatch = getObjectISBN(obj);
                    }
                    else if ("author".equals(search))
                    {
                        termMatch = getObjectAuthor(obj);
                    }
                    
                    // is it ok?
                    if ((!limitToState || extractCustomerState(customerNumber).equals(extractCustomerState(to.getCustomerNumber()))) &&
                        bibType == type && termMatch != null &&
                        (termMatch.startsWith(term) || (!startsWith && termMatch.equals(term))))
                    {
                         // The state filter compares the first two characters of both customer
                         // numbers and applies only when mystate is "1". For a search value other
                         // than title, isbn or author, termMatch stays empty, so only an empty
                         // term matches. An entry with no value for the searched field is skipped.
                         buf.append(createTextbookXMLFromObject(obj));
                         matches++;
                    }
                }
                
                if(matches == 0)
                {
                    buf.append(buildTag("Error", "No matches"));
                }
            }
            catch(Exception ex)
            {
                // Textbook elements appended before the failure stay in the buffer, and the
                // Matches count below reflects only the entries processed so far.
                buf.append(buildTag("Error", "Internal Mock Server error: " + StringHelper.exceptionToString(ex)));
            }
            // Matches is always emitted, even after an exception; the Error element is added only
            // on zero matches or on a failure.
            buf.append(buildTag("Matches", String.valueOf(matches)));
            buf.append("</Textbooks>\r\n");
            try
            {
                // UTF-8 is supported on every Java platform, so the catch below is not expected to
                // run. If it did, result would stay null.
                result = TestHttpServer.wrapInHttpOKResponse(buf.toString().getBytes("UTF-8"), null);
            }
            catch (UnsupportedEncodingException ex)
            {
                // should not get encoding error
            }
        }
        // This is null only when testObjects is null, which no shown assignment produces.
        return result;
    }
    //
    // Duck typing methods
    //
    
    
    
    /**
     * Object methods, to divide TestTextbook+buildTitle versus TextbookMarcVO
     */
    private String getObjectTitle(Object obj) throws Exception
    {
        String result = "";
        if(obj instanceof TestTextbook)
        {
            result = ((TestTextbook)obj).getTitle();
        }
        else if(obj instanceof TextbookMarcVO)
        {
            result = ((TextbookMarcVO)obj).getTitle();
        }
        else
        {
            throw new ClassCastException("Expecting TestTextbook or TextbookMarcVO but got " + obj.getClass().getName());
        }

        // A null title is returned as null without normalization.
        if(result != null)
        {
            result = TSquaredConnection.normalizeString(result);
        }
        return result;
    }

    private int getObjectBibType(Object obj) throws Exception
    {
        int result = 2;
        if(obj instanceof TestTextbook)
        {
            result = ((TestTextbook)obj).getBibType();
        }
        else if(obj instanceof TextbookMarcVO)
        {
            result = ((TextbookMarcVO)obj).getMaterialType();
        }
        else
        {
            throw new ClassCastException("Expecting TestTextbook or TextbookMarcVO but got " + obj.getClass().getName());
        }
        return result;
    }

    private String getObjectAuthor(Object obj)
    {
        String result = "";
        if(obj instanceof TestTextbook)
        {
            result = ((TestTextbook)obj).author;
        }
        else if(obj instanceof TextbookMarcVO)
        {
            result = ((TextbookMarcVO)obj).getResponsibility();
        }
        else
        {
            throw new ClassCastException("Expecting TestTextbook or TextbookMarcVO but got " + obj.getClass().getName());
        }
        if(result != null)
        {
            result = TSquaredConnection.normalizeString(result);
        }
        return result;
    }

    private String getObjectISBN(Object obj)
    {
        String result = "";
        if(obj instanceof TestTextbook)
        {
            result = ((TestTextbook)obj).getIsbn();
        }

        else if(obj instanceof TextbookMarcVO)
        {
            result = ((TextbookMarcVO)obj).getFirstIsbn();
        }

        else
        {
            throw new ClassCastException("Expecting TestTextbook or TextbookMarcVO but got " + obj.getClass().getName());
        }
        if(result != null)
        {
            // A match in setMockData or processRequest needs this extended sortable form to equal
            // the search term's getSortable() form.
            result = new ISBN(result).getSortableExtended();
        }
        return result;
    }
}
