/*
 * Acts as a mock e-book vendor endpoint that takes an XML request, either as the POST body or as
 * the GET "payload" parameter, and answers with XML. processRequest picks the request kind by
 * searching the raw text for an outer tag. It parses the request with a Digester into one of the
 * nested payload beans and writes the reply. Preview and checkout requests reserve the first
 * available copy of a title held in the in-memory customerList, which add and clear requests fill
 * and empty. Batch-status and reader-checkin requests look copies up by barcode. All state lives
 * in that list for the life of the servlet instance, so copies must be added before any preview or
 * checkout can succeed.
 */
package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.data.MockFDReBookCopy;
import com.lanvalix.fsc.destiny.entity.data.MockFDReBookCustomer;
import com.lanvalix.fsc.destiny.entity.data.MockFDReBookTitle;
import com.lanvalix.fsc.destiny.util.LanvalixEBookSpecs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.RulesBase;

/**
 * Implementing SingleThreadModel makes the container hand this instance one request at a time,
 * which is what lets every request read and change the unsynchronized customerList.
 */
public class LanvalixEBookMockTestServlet extends HttpServlet implements SingleThreadModel {

    /* ---------------------------- private variables ---------------------------------*/

    private static DestinyLogger logger = new DestinyLogger("LanvalixEBookMockTestServlet",LanvalixEBookMockTestServlet.class);
    /**
     * addMockCustomerData keeps the pair of customer number and division unique here, ignoring
     * case, and each copy's available flag and barcode carry preview and checkout state from one
     * request to the next.
     */
    private ArrayList<MockFDReBookCustomer> customerList = new ArrayList<MockFDReBookCustomer>(); // test list of customers

    /* ---------------------------- public variables ---------------------------------*/

    public static final String ADD_MOCK_DATA_REQUEST = "add-mock-data-request";
    public static final String CLEAR_MOCK_DATA_REQUEST = "clear-mock-data-request";
    public static final String EBOOK_READER_CHECKIN_REQUEST = "ebook-reader-checkin-request";
    public static final String BATCH_STATUS_REQUEST = "batch-status-request";
    public static final String CHECKOUT_READ_ONLINE_REQUEST = "checkout-read-online-request";
    public static final String ENCODING = "ISO-8859-1";
    
    /**
     * Query parameter names that getURLParameter reads from each title URL, matched ignoring case.
     */
    private static final String URL_PARAMETER_CUSTOMER = "cust";
    private static final String URL_PARAMETER_DIVISION = "div";
    private static final String URL_PARAMETER_KTSID = "ktsID";

    
    /**
     * Despite the prefix, this value is compared against the system element of a batch-status
     * request rather than read as a system property.
     */
    public static final String SYSTEM_PROPERTY_SIMULATE_BATCH_STATUS_ERROR = "SIMULATE BATCH STATUS ERROR";
    /**
     * These two are system property keys; when either is set to any value, version 2 preview,
     * version 2 checkout and read-online replies carry a simulated error instead of looking up
     * copies.
     */
    public static final String SYSTEM_PROPERTY_SIMULATE_PREVIEW_ERROR = "SIMULATE_PREVIEW_ERROR";
    public static final String SYSTEM_PROPERTY_SIMULATE_CHECKOUT_ERROR = "SIMULATE_CHECKOUT_ERROR";

    /* ---------------------------- servlet methods ---------------------------------*/

    @Override
	public void init() throws ServletException {
        // nothing to do
    }
    
    @Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Reads the whole body line by line; readLine drops line terminators, so a multi-line body
        // is joined into one string with no separators, and the InputStreamReader decodes with the
        // platform default charset since none is given.
        BufferedReader reader = null;
        String payloadString = null;
        try {
            StringBuffer payloadBuffer = new StringBuffer();
            String line = null;
            boolean hasMoreData = true;
            reader = new BufferedReader(new InputStreamReader(request.getInputStream()));
            while (hasMoreData) {
                line = reader.readLine();
                if (line != null) {
                    payloadBuffer.append(line);
                } else {
                    hasMoreData = false;
                }
            }
            payloadString = payloadBuffer.toString();
        } finally {
            // Closed in finally so the reader is released even when reading throws.
            FileHelper.closeNoThrow(reader);
        }

        // An empty body arrives here as "", which processRequest rejects.
        processRequest(payloadString, response);
    }
    
    @Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // The whole XML request arrives in the single payload parameter; a missing parameter gives
        // null, which processRequest rejects.
        String payloadString = request.getParameter("payload");
        
        processRequest(payloadString, response);
    }
    
    /**
     * Dispatch uses plain substring checks on the raw text in a fixed order, so the first tag
     * found wins: a payload containing both "<preview-request" and "<checkout-request" is handled
     * as a preview. Each recognised branch writes its own response element, and text matching no
     * tag gets the unknown-request reply.
     */
    private void processRequest(String payloadString, HttpServletResponse response) throws ServletException, IOException {
        // The check runs before the content type is set or anything is written, so the failure
        // surfaces as an exception and not as a partial XML reply.
        if (StringHelper.isEmpty(payloadString)) {
            throw new ServletException("Parameter payload must be supplied");
        }
        
        logger.debug("payload prior to parse: " + payloadString);

        response.setContentType("text/xml");
        PrintWriter out = response.getWriter();

        if (StringHelper.contains(payloadString, "<preview-request")) {
            out.println("<preview-response>");
            PreviewPayload payload = parsePreviewPayload(payloadString);
            // Version 2, taken from the version attribute and compared ignoring case, does the
            // copy lookup; any other version, or a missing attribute, falls to the simpler echo
            // path.
            if ("2".equalsIgnoreCase(payload.getVersion())) {
                if(System.getProperty(SYSTEM_PROPERTY_SIMULATE_PREVIEW_ERROR) != null) {
                    out.println("<error>MOCK ERROR: Simulated preview error</error>");
                }
                else {
                    List<String> urlList = payload.getURLList();
                    Iterator<String> itr = urlList.iterator();
                    StringBuffer resultBuffer = new StringBuffer();
                    boolean successfulPreview = false;
                    // Tries each URL in order and stops at the first that reserves a copy; because
                    // processIndividualPreview empties the buffer on each call, only the last
                    // attempt's text is written. Example: URLs A with no copies defined and B with
                    // a free copy yield just B's url element; if both fail, only B's error
                    // appears.
                    while (!successfulPreview && itr.hasNext()) {
                        String theURL = itr.next();
                        successfulPreview = processIndividualPreview(theURL, resultBuffer);
                    }
                    out.println(resultBuffer.toString());
                }
            }
            else {
                // This path looks at only the first URL, so a request with no url element throws
                // IndexOutOfBoundsException here; the copy list is not consulted, and the Boolean
                // that LanvalixEBookSpecs.getMockRequestParameter returns for that URL chooses
                // between echoing it and a fixed error.
                List<String> urlList = payload.getURLList();
                String theURL = urlList.get(0);
                Boolean mockRequestValue = LanvalixEBookSpecs.getMockRequestParameter(theURL);
                if (mockRequestValue.booleanValue()) {
                    // cdataContent keeps a "]]>" inside the URL from ending the CDATA section
                    // early.
                    out.println("<url><![CDATA[" + cdataContent(theURL) + "]]></url>");
                } else {
                    out.println("<error>This is an error message that should be displayed to the user</error>");
                }
            }
            out.println("</preview-response>");
        } else if (StringHelper.contains(payloadString, "<checkout-request")) {
            out.println("<checkout-response>");
            CheckOutPayload payload = parseCheckOutPayload("checkout-request", payloadString);
            if ("2".equalsIgnoreCase(payload.getVersion())) {
                if(System.getProperty(SYSTEM_PROPERTY_SIMULATE_CHECKOUT_ERROR) != null) {
                    out.println("<error>MOCK ERROR: Simulated checkout download error</error>");
                }
                else {
                    List<String> urlList = payload.getURLList();
                    Iterator<String> itr = urlList.iterator();
                    // The barcode is "" when the request has none; it is stored on the reserved
                    // copy so that later batch-status and checkin requests can find the copy by
                    // that value.
                    String barcode = payload.getBarcode();
                    StringBuffer resultBuffer = new StringBuffer();
                    boolean successfulCheckout = false;
                    // Uses the same first-success loop as preview, but the reply is a download
                    // link built from the base URL and the parameters parsed from the title URL.
                    while (!successfulCheckout && itr.hasNext()) {
                        String theURL = itr.next();
                        final String baseCheckoutURL = "http://mock.vendor.example/mock_download?";
                        successfulCheckout = processIndividualCheckOut(theURL, baseCheckoutURL, barcode, resultBuffer);
                    }
                    out.println(resultBuffer.toString());
                }
            }
            else {
                // Like the non-version-2 preview path: only the first URL is used and no copy is
                // reserved.
                List<String> urlList = payload.getURLList();
                String theURL = urlList.get(0);
                                
                Boolean mockRequestValue = LanvalixEBookSpecs.getMockRequestParameter(theURL);
                    if (mockRequestValue.booleanValue()) {
                        out.println("<url><![CDATA[" + cdataContent(theURL) + "]]></url>");
                    } else {
                        out.println("<error>This is an error message that should be displayed to the user</error>");
                    }
            }
            out.println("</checkout-response>");
        } else if (StringHelper.contains(payloadString, "<" + CHECKOUT_READ_ONLINE_REQUEST)) {
            out.println("<checkout-read-online-response>");
            // Read-online has no version split; it takes the copy lookup path unless the checkout
            // error property is set, and only the base link differs from a download checkout.
            CheckOutPayload payload = parseCheckOutPayload(CHECKOUT_READ_ONLINE_REQUEST, payloadString);
            if(System.getProperty(SYSTEM_PROPERTY_SIMULATE_CHECKOUT_ERROR) != null) {
                out.println("<error>MOCK ERROR: Simulated checkout read online error</error>");
            }
            else {
                List<String> urlList = payload.getURLList();
                Iterator<String> itr = urlList.iterator();
                String barcode = payload.getBarcode();
                StringBuffer resultBuffer = new StringBuffer();
                boolean successfulCheckout = false;
                while (!successfulCheckout && itr.hasNext()) {
                    String theURL = itr.next();
                    {
                        final String baseCheckoutURLROnline = "http://mock.vendor.example/mock_read_online?";
                        successfulCheckout = processIndividualCheckOut(theURL, baseCheckoutURLROnline, barcode, resultBuffer);
                    }
                }
                out.println(resultBuffer.toString());
            }
            out.println("</checkout-read-online-response>");
        } else if (StringHelper.contains(payloadString, "<batch-status-request")) {
            BatchStatusPayload payload = parseBatchStatusPayload(payloadString);
            List<String> uuidList = payload.getUUIDList();
            out.println("<batch-status-response>\n");
            // Matching on the request's system element lets a test ask for the error on a single
            // request without setting a JVM property.
            if (SYSTEM_PROPERTY_SIMULATE_BATCH_STATUS_ERROR.equalsIgnoreCase(payload.getSystem())) {
                out.println("<error>MOCK ERROR: Simulated batch status error</error>");
            } else {
                // Lists only items whose UUID matches the barcode of a copy that is currently
                // unavailable; unknown UUIDs and available copies are left out. Example: items B1,
                // which is checked out, and B2, which was never used, give a reply listing only
                // B1.
                for (String uuid : uuidList) {
                    MockFDReBookCopy copy = findCopy(uuid);
                    if (copy != null) {
                        if (!copy.isAvailable()) {
                            out.println("<item>" + escapeXml(uuid) + "</item>");
                        }
                    }
                }
            }
            out.println("</batch-status-response>\n");
        }

        // ### MOCK WEBSERVICES
        else if (StringHelper.contains(payloadString, "<" + ADD_MOCK_DATA_REQUEST)) {
            // A new customer is appended; an existing customer with the same number and division
            // gets the new titles added to it instead.
            MockDataPayload payload = parseMockFLRPayload(payloadString);
            addMockCustomerData(payload.getCustomerList());
            // Once parsing succeeds the reply is ok, even when the payload held no customers.
            out.println("<add-mock-data-response><status>ok</status></add-mock-data-response>");
        } else if (StringHelper.contains(payloadString, "<" + CLEAR_MOCK_DATA_REQUEST)) {
            // Drops every customer, title and copy, so later previews and checkouts report that no
            // mock copies are defined until data is added again.
            customerList.clear();
            out.println("<clear-mock-data-response><status>ok</status></clear-mock-data-response>");
        } else if (StringHelper.contains(payloadString, "<" + EBOOK_READER_CHECKIN_REQUEST)) {
            MockEBookReaderCheckinPayload payload = parseMockEBookReaderCheckinPayload(payloadString);
            String theUUID = payload.getUuid();
            // findCopy matches on barcode, so this uuid must equal the barcode given at checkout,
            // or "PREVIEW" for a previewed copy; when several copies match, only the first one
            // found is released.
            MockFDReBookCopy copy = findCopy(theUUID);
            if (copy != null) {
                // Clearing the barcode and setting the copy available returns it to the pool that
                // findFirstAvailableMockCopy draws from, and stops later batch-status requests
                // from listing it.
                copy.setBarcode(null);
                copy.setAvailable(true);
                out.println("<ebook-reader-checkin-response><status>ok</status></ebook-reader-checkin-response>");
            } else {
                // The uuid comes from the request and is written as element text, so it is
                // escaped.
                out.println("<error>MOCK ERROR: Cannot find checked out copy with UUID of " + escapeXml(theUUID) + "</error>");
            }
        } else {
            out.println("<mock-response><error>Unknown request</error></mock-response>");
        }
    }

    /**
     * Reads cust, div and ktsID from the URL, reserves the first available matching copy and
     * writes the URL back; it returns true only when a copy was reserved. The buffer is emptied
     * first so it always holds just this URL's outcome.
     */
    private boolean processIndividualPreview(String url, StringBuffer resultBuffer) {
        boolean successfulPreview = false;
        String customerNumber = getURLParameter(url, URL_PARAMETER_CUSTOMER);
        String division = getURLParameter(url, URL_PARAMETER_DIVISION);
        String ktsID = getURLParameter(url, URL_PARAMETER_KTSID);
        resultBuffer.setLength(0);
        // Checked first so the two errors differ: no copies defined at all, versus every defined
        // copy already taken.
        if (hasMockCopiesDefined(customerNumber, division, ktsID)) {
            MockFDReBookCopy copy = findFirstAvailableMockCopy(customerNumber, division, ktsID);
            if (copy != null) {
                copy.setAvailable(false);
                // The fixed barcode "PREVIEW" keeps the copy from being handed out again until a
                // checkin with uuid PREVIEW releases it.
                copy.setBarcode("PREVIEW");
                successfulPreview = true;
                resultBuffer.append("<url><![CDATA[").append(cdataContent(url)).append("]]></url>");
            } else {
                resultBuffer.append("<error>MOCK ERROR: No copies available.</error>");
            }
        } else {
            resultBuffer.append("<error>MOCK ERROR: No mock copies defined for cust=").append(escapeXml(customerNumber)).append(", div=").append(escapeXml(division))
                    .append(", ktsID=").append(escapeXml(ktsID)).append("</error>");

        }
        return successfulPreview;
    }

    /**
     * Checks out a single copy for the given title.
     */
    private boolean processIndividualCheckOut(String original856URL, String baseCheckoutURL, String barcode, StringBuffer resultBuffer) {
        boolean successfulCheckout = false;
        String customerNumber = getURLParameter(original856URL, URL_PARAMETER_CUSTOMER);
        String division = getURLParameter(original856URL, URL_PARAMETER_DIVISION);
        String ktsID = getURLParameter(original856URL, URL_PARAMETER_KTSID);
        resultBuffer.setLength(0);
        if (hasMockCopiesDefined(customerNumber, division, ktsID)) {
            MockFDReBookCopy copy = findFirstAvailableMockCopy(customerNumber, division, ktsID);
            if (copy != null) {
                copy.setAvailable(false);
                copy.setBarcode(barcode);
                successfulCheckout = true;
                // Example: cust=123, div=A, ktsID=K9 and barcode B1 give the base URL followed by
                // "cust=123&div=A&ktsid=K9&uuid=B1". The values are copied as they are, not
                // URL-encoded, and the barcode doubles as the uuid that checkin and batch status
                // look up.
                resultBuffer.append("<url><![CDATA[").append(baseCheckoutURL).append("cust=").append(cdataContent(customerNumber)).append("&div=").append(cdataContent(division))
                        .append("&ktsid=").append(cdataContent(ktsID)).append("&uuid=").append(cdataContent(barcode)).append("]]></url>");
            } else {
                resultBuffer.append("<error>MOCK ERROR: No copies available.</error>");
            }
        } else {
            resultBuffer.append("<error>MOCK ERROR: No mock copies defined for cust=").append(escapeXml(customerNumber)).append(", div=").append(escapeXml(division))
                    .append(", ktsID=").append(escapeXml(ktsID)).append("</error>");
        }
        return successfulCheckout;
    }

    @Override
	public void destroy() {
        // do nothing
    }

    /* -------------------------------- Mock Lanvalix check-out methods ------------------------------------- */

    private MockFDReBookCustomer findMockCustomer(String customerNumber, String division) {
        // Returns the first customer whose number and division both match ignoring case; the
        // arguments must be non-null because equalsIgnoreCase is called on them.
        for (MockFDReBookCustomer customer : customerList) {
            if (customerNumber.equalsIgnoreCase(customer.getCustomerNumber()) && division.equalsIgnoreCase(customer.getDivision())) {
                return customer;
            }
        }
        return null;
    }

    /**
     * The parameter shadows the field, so the loop walks the parsed list while additions go to
     * this.customerList. A customer added earlier in the same payload is merged into rather than
     * added twice. Example: two customer elements both numbered 7 in division X end up as one
     * stored customer holding both sets of titles.
     */
    private void addMockCustomerData(ArrayList<MockFDReBookCustomer> customerList) {
        for (MockFDReBookCustomer customer : customerList) {
            MockFDReBookCustomer existingCustomer = findMockCustomer(customer.getCustomerNumber(), customer.getDivision());
            if (existingCustomer != null) {
                ArrayList<MockFDReBookTitle> titleList = customer.getTitleList();
                Iterator<MockFDReBookTitle> titleIterator = titleList.iterator();
                while (titleIterator.hasNext()) {
                    MockFDReBookTitle title = titleIterator.next();
                    // Titles are handed to the stored customer one by one; the incoming customer
                    // object itself is not kept.
                    existingCustomer.addTitle(title);
                }
            } else {
                this.customerList.add(customer);
            }
        }
    }

    /**
     * Returns null for null input, which the StringBuffer appends as the text "null". Example:
     * "a<b" gives "a&lt;b".
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // All five predefined XML entities are replaced, so the text can sit in element
            // content or in a quoted attribute without ending either.
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Splits every "]]>" across two CDATA sections so the caller's enclosing section is not closed
     * early. Example: "a]]>b" becomes "a]]]]><![CDATA[>b", which a parser reads back as "a]]>b".
     * Null passes through and is appended as "null".
     */
    private static String cdataContent(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("]]>", "]]]]><![CDATA[>");
    }

    /**
     * Finds the first "name=" in the URL ignoring case and returns the text after it up to the
     * next "&", or to the end; it returns "" when the name is absent. Example: with
     * "x?Cust=42&div=B", "cust" gives "42", and "div" gives "B" because no "&" follows it.
     */
    private String getURLParameter(String strURL, String strParameter) {
        String strValue = "";
        String strNormalizedURL = strURL.toLowerCase();
        String strNormalizedParameter = strParameter.toLowerCase() + "=";

        int nIndex = strNormalizedURL.indexOf(strNormalizedParameter);

        if (nIndex != -1) {
            // The index found in the lowercased copy is applied to the original string so the
            // value keeps its case.
            strValue = strURL.substring(nIndex + strNormalizedParameter.length(), strURL.length());
            nIndex = strValue.indexOf("&");
            if (nIndex > 0) {
                strValue = strValue.substring(0, nIndex);
            }
            else if (nIndex == 0) {
                strValue = "";
            }
        }
        return strValue;
    }
    
    /**
     * True when a customer matching number and division, ignoring case, has a title with this
     * ktsID and at least one copy, whatever state the copies are in; this only separates "none
     * defined" from "none available".
     */
    private boolean hasMockCopiesDefined(String customerNumber, String division, String ktsID) {
        for (int i = 0; i < customerList.size(); i++) {
            MockFDReBookCustomer customer = customerList.get(i);
            if (customerNumber.equalsIgnoreCase(customer.getCustomerNumber()) && division.equalsIgnoreCase(customer.getDivision())) {
                ArrayList<MockFDReBookTitle> titleList = customer.getTitleList();
                Iterator<MockFDReBookTitle> titleIterator = titleList.iterator();
                while (titleIterator.hasNext()) {
                    MockFDReBookTitle mockLanvalixEBookTitle = titleIterator.next();
                    if (ktsID.equalsIgnoreCase(mockLanvalixEBookTitle.getKtsID())) {
                        ArrayList<MockFDReBookCopy> copyList = mockLanvalixEBookTitle.getCopyList();
                        if (copyList.size() > 0) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Returns the first still-available copy in list order across matching customers and titles;
     * the caller then marks it unavailable, so repeated calls move down the list. Example: copies
     * B1 taken, then B2 and B3 free, give B2, then B3, then null.
     */
    private MockFDReBookCopy findFirstAvailableMockCopy(String customerNumber, String division, String ktsID) {
        for (int i = 0; i < customerList.size(); i++) {
            MockFDReBookCustomer customer = customerList.get(i);
            if (customerNumber.equalsIgnoreCase(customer.getCustomerNumber()) && division.equalsIgnoreCase(customer.getDivision())) {
                ArrayList<MockFDReBookTitle> titleList = customer.getTitleList();
                Iterator<MockFDReBookTitle> titleIterator = titleList.iterator();
                while (titleIterator.hasNext()) {
                    MockFDReBookTitle mockLanvalixEBookTitle = titleIterator.next();
                    if (ktsID.equalsIgnoreCase(mockLanvalixEBookTitle.getKtsID())) {
                        ArrayList<MockFDReBookCopy> copyList = mockLanvalixEBookTitle.getCopyList();
                        Iterator<MockFDReBookCopy> copyIterator = copyList.iterator();
                        while (copyIterator.hasNext()) {
                            MockFDReBookCopy mockLanvalixEBookCopy = copyIterator.next();
                            if (mockLanvalixEBookCopy.isAvailable()) {
                                return mockLanvalixEBookCopy;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Searches every customer, title and copy, whichever customer they belong to, and returns the
     * first copy whose barcode equals the uuid ignoring case; a copy with a null barcode does not
     * match.
     */
    private MockFDReBookCopy findCopy(String uuid) {
        for (int i = 0; i < customerList.size(); i++) {
            MockFDReBookCustomer customer = customerList.get(i);
            ArrayList<MockFDReBookTitle> titleList = customer.getTitleList();
            Iterator<MockFDReBookTitle> titleIterator = titleList.iterator();
            while (titleIterator.hasNext()) {
                MockFDReBookTitle mockLanvalixEBookTitle = titleIterator.next();
                ArrayList<MockFDReBookCopy> copyList = mockLanvalixEBookTitle.getCopyList();
                Iterator<MockFDReBookCopy> copyIterator = copyList.iterator();
                while (copyIterator.hasNext()) {
                    MockFDReBookCopy mockLanvalixEBookCopy = copyIterator.next();
                    if (uuid.equalsIgnoreCase(mockLanvalixEBookCopy.getBarcode())) {
                        return mockLanvalixEBookCopy;
                    }
                }
            }
        }
        return null;
    }

    /* -------------------------------- Digester inner classes ------------------------------------- */

    private static MockDataPayload parseMockFLRPayload(String payloadString) throws ServletException {
        // The pushed payload sits at the bottom of the Digester stack, so each customer built
        // under the root element is passed to its addCustomer when the element closes. Titles
        // reach their customer through addTitle, and copies reach their title through addCopy.
        // Element text fills customerNumber, division, ktsID, barcode and available, the last
        // converted to the copy's boolean property.
        MockDataPayload payload = new MockDataPayload();
        try {
            Digester digester = new Digester();
            // reject DOCTYPE declarations so no external entities are resolved
            digester.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            digester.setRules(new RulesBase());
            digester.push(payload);
            digester.addSetProperties(ADD_MOCK_DATA_REQUEST);
            digester.addObjectCreate(ADD_MOCK_DATA_REQUEST + "/customer", MockFDReBookCustomer.class);
            digester.addBeanPropertySetter(ADD_MOCK_DATA_REQUEST + "/customer/customerNumber", "customerNumber");
            digester.addBeanPropertySetter(ADD_MOCK_DATA_REQUEST + "/customer/division", "division");
            digester.addSetNext(ADD_MOCK_DATA_REQUEST + "/customer", "addCustomer");
            digester.addObjectCreate(ADD_MOCK_DATA_REQUEST + "/customer/title", MockFDReBookTitle.class);
            digester.addBeanPropertySetter(ADD_MOCK_DATA_REQUEST + "/customer/title/ktsID", "ktsID");
            digester.addSetNext(ADD_MOCK_DATA_REQUEST + "/customer/title", "addTitle");
            digester.addObjectCreate(ADD_MOCK_DATA_REQUEST + "/customer/title/copy", MockFDReBookCopy.class);
            digester.addBeanPropertySetter(ADD_MOCK_DATA_REQUEST + "/customer/title/copy/barcode", "barcode");
            digester.addBeanPropertySetter(ADD_MOCK_DATA_REQUEST + "/customer/title/copy/available", "available");
            digester.addSetNext(ADD_MOCK_DATA_REQUEST + "/customer/title/copy", "addCopy");
            StringReader reader = new StringReader(payloadString);
            digester.parse(reader);
        } catch (Exception ex) {
            // Any parse or rule failure, including a rejected DOCTYPE, becomes a ServletException
            // carrying the cause, so no add reply is written.
            throw new ServletException("Unable to parse mock FLR payload.", ex);
        }
        return payload;
    }

    /**
     * Collects the customers the Digester builds; addCustomer is the method the SetNext rule
     * names, so renaming it breaks parsing.
     */
    public static final class MockDataPayload {

        private ArrayList<MockFDReBookCustomer> customerList = new ArrayList<MockFDReBookCustomer>();

        public ArrayList<MockFDReBookCustomer> getCustomerList() {
            return customerList;
        }

        public void addCustomer(MockFDReBookCustomer customer) {
            customerList.add(customer);
        }
    }

    /**
     * Attributes on the root element fill version, lang and scheme. The system element's text
     * fills system, and each url element's text is passed to addURL in document order, which is
     * the order processRequest tries the URLs in.
     */
    private static PreviewPayload parsePreviewPayload(String payloadString) throws ServletException {
        try {
            Digester digester = new Digester();
            // reject DOCTYPE declarations so no external entities are resolved
            digester.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            digester.setRules(new RulesBase());
            PreviewPayload payload = new PreviewPayload();
            digester.push(payload);
            digester.addSetProperties("preview-request");
            // These explicit mappings name the same attributes that the same-name matching on the
            // line above already covers.
            digester.addSetProperties("preview-request", "version", "version");
            digester.addSetProperties("preview-request", "lang", "lang");
            digester.addSetProperties("preview-request", "scheme", "scheme");
            
            digester.addBeanPropertySetter("preview-request/system", "system");
            digester.addCallMethod("preview-request/url", "addURL", 1);
            digester.addCallParam("preview-request/url", 0);
            StringReader reader = new StringReader(payloadString);
            digester.parse(reader);
            return payload;
        } catch (Exception ex) {
            throw new ServletException("Unable to parse payload", ex);
        }
    }

    /**
     * A bean the Digester fills through its setters and addURL; lang stays -1 and version stays
     * null when those attributes are absent, which sends processRequest down the non-version-2
     * path.
     */
    public static final class PreviewPayload {

        private int lang = -1;
        private String system;
        private List<String> urlList = new ArrayList<String>();
        private String scheme;
        private String version;

        public int getLang() {
            return lang;
        }

        public String getSystem() {
            return system;
        }

        public List<String> getURLList() {
            return urlList;
        }

        public void addURL(String url) {
            urlList.add(url);
        }

        public void setSystem(String system) {
            this.system = system;
        }

        public void setLang(int lang) {
            this.lang = lang;
        }

        public String getScheme() {
            return scheme;
        }

        public void setScheme(String scheme) {
            this.scheme = scheme;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

    }

    /**
     * The outer tag is passed in so the same rules serve both checkout-request and
     * checkout-read-online-request; a payload whose root has another name matches no rule and
     * leaves the bean at its defaults.
     */
    private static CheckOutPayload parseCheckOutPayload(String requestOuterTag, String payloadString) throws ServletException {
        try {
            Digester digester = new Digester();
            // reject DOCTYPE declarations so no external entities are resolved
            digester.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            digester.setRules(new RulesBase());
            CheckOutPayload payload = new CheckOutPayload();
            digester.push(payload);
            digester.addSetProperties(requestOuterTag);
            digester.addSetProperties(requestOuterTag, "version", "version");
            digester.addSetProperties(requestOuterTag, "lang", "lang");
            digester.addSetProperties(requestOuterTag, "scheme", "scheme");
            digester.addBeanPropertySetter(requestOuterTag + "/system", "system");
            digester.addBeanPropertySetter(requestOuterTag + "/barcode", "barcode");
            digester.addCallMethod(requestOuterTag + "/url", "addURL", 1);
            digester.addCallParam(requestOuterTag + "/url", 0);
            StringReader reader = new StringReader(payloadString);
            digester.parse(reader);
            return payload;
        } catch (Exception ex) {
            throw new ServletException("Unable to parse payload", ex);
        }
    }

    /**
     * Shaped like PreviewPayload plus barcode, which starts as "" so a request with no barcode
     * element still gives a non-null value to store on the copy and append to the link.
     */
    public static final class CheckOutPayload {

        private int lang = -1;
        private String system;
        private List<String> urlList = new ArrayList<String>();
        private String barcode = "";
        private String scheme;
        private String version;

        
        public String getBarcode() {
            return barcode;
        }

        public int getLang() {
            return lang;
        }

        public String getSystem() {
            return system;
        }

        public List<String> getURLList() {
            return urlList;
        }

        public void addURL(String url) {
            urlList.add(url);
        }

        public void setSystem(String system) {
            this.system = system;
        }

        public void setLang(int lang) {
            this.lang = lang;
        }

        public void setBarcode(String barcode) {
            this.barcode = barcode;
        }

        public String getScheme() {
            return scheme;
        }

        public void setScheme(String scheme) {
            this.scheme = scheme;
        }
        
        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

    }

    /**
     * No attributes are read; each item element's text becomes one UUID in document order, and the
     * system element feeds the simulated-error check.
     */
    private static BatchStatusPayload parseBatchStatusPayload(String payloadString) throws ServletException {
        try {
            Digester digester = new Digester();
            // reject DOCTYPE declarations so no external entities are resolved
            digester.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            digester.setRules(new RulesBase());
            BatchStatusPayload payload = new BatchStatusPayload();
            digester.push(payload);
            digester.addBeanPropertySetter("batch-status-request/system", "system");
            digester.addCallMethod("batch-status-request/item", "addUUID", 1);
            digester.addCallParam("batch-status-request/item", 0);
            StringReader reader = new StringReader(payloadString);
            digester.parse(reader);
            return payload;
        } catch (Exception ex) {
            throw new ServletException("Unable to parse payload", ex);
        }
    }

    /**
     * uuidList starts empty, so a request with no item elements gets a reply listing nothing.
     */
    public static final class BatchStatusPayload {

        private String system;
        private List<String> uuidList = new ArrayList<String>();

        public String getSystem() {
            return system;
        }

        public void setSystem(String system) {
            this.system = system;
        }

        public List<String> getUUIDList() {
            return uuidList;
        }

        public void addUUID(String uuid) {
            uuidList.add(uuid);
        }

    }

    /**
     * Takes the text of the uuid element; if several are present the last one set wins, and with
     * none the uuid stays null.
     */
    private static MockEBookReaderCheckinPayload parseMockEBookReaderCheckinPayload(String payloadString) throws ServletException {
        try {
            Digester digester = new Digester();
            // reject DOCTYPE declarations so no external entities are resolved
            digester.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            digester.setRules(new RulesBase());
            MockEBookReaderCheckinPayload payload = new MockEBookReaderCheckinPayload();
            digester.push(payload);
            digester.addSetProperties(EBOOK_READER_CHECKIN_REQUEST);
            digester.addBeanPropertySetter(EBOOK_READER_CHECKIN_REQUEST + "/uuid", "uuid");
            StringReader reader = new StringReader(payloadString);
            digester.parse(reader);
            return payload;
        } catch (Exception ex) {
            throw new ServletException("Unable to parse payload", ex);
        }
    }

    /**
     * Holds the single uuid that processRequest compares with copy barcodes.
     */
    public static final class MockEBookReaderCheckinPayload {

        private String uuid;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

    }
}
