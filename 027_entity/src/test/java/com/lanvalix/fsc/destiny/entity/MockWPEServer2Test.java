package com.lanvalix.fsc.destiny.entity;

import com.lanvalix.fsc.common.EJBHelperBase;
import com.lanvalix.fsc.destiny.util.TestWebPathResultElement;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.naming.Context;

import junit.framework.TestCase;

/**
 * The mock WebPath Express server as the tests of the search pages run it: started on this machine,
 * given sites and a browse tree, and asked over HTTP as the WebPath client asks the real service.
 */
public class MockWPEServer2Test extends TestCase {

    private MockWPEServer2 server;

    private String initialContextFactory;
    private String urlPackagePrefixes;

    protected void setUp() throws Exception {
        initialContextFactory = System.getProperty(Context.INITIAL_CONTEXT_FACTORY);
        urlPackagePrefixes = System.getProperty(Context.URL_PKG_PREFIXES);
        server = new MockWPEServer2(null);
        server.startServer();
    }

    protected void tearDown() throws Exception {
        server.stopServer();
        // outside the server, the start looked for the server's JNDI and kept its settings as the JVM's
        EJBHelperBase.setAppServerProperties(null);
        restore(Context.INITIAL_CONTEXT_FACTORY, initialContextFactory);
        restore(Context.URL_PKG_PREFIXES, urlPackagePrefixes);
    }

    private static void restore(String property, String value) {
        if (value == null) {
            System.clearProperty(property);
        } else {
            System.setProperty(property, value);
        }
    }

    private String get(String query) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/wpe?" + query).openConnection();
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return "HTTP " + conn.getResponseCode();
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0;) {
            out.write(b);
        }
        in.close();
        return out.toString("ISO-8859-1");
    }

    public void testSearchFindsTheSitesOfTheWords() throws Exception {
        TestWebPathResultElement bears = new TestWebPathResultElement();
        bears.setTitle("Bears of the north");
        bears.getHeadings().add("Bears");
        TestWebPathResultElement cars = new TestWebPathResultElement();
        cars.setTitle("Fast cars");
        cars.setDescription("Engines");
        cars.setGrades(false, false, true);
        server.addResult(bears);
        server.addResult(cars);

        String xml = get("reqType=getResults&customernumber=8888888&searchText=bears&firstRec=1&numRecs=25");
        assertTrue(xml, xml.contains("<HITSRETURNED>1</HITSRETURNED>"));
        assertTrue(xml, xml.contains("<TITLE><![CDATA[Bears of the north]]></TITLE>"));
        assertFalse(xml, xml.contains("Fast cars"));

        // the cars site is for high school only
        assertTrue(get("reqType=getResults&customernumber=8888888&searchText=engines&gradeMap=E").contains("<HITSRETURNED>0</HITSRETURNED>"));
        assertTrue(get("reqType=getResults&customernumber=8888888&searchText=engines&gradeMap=MH").contains("Fast cars"));
    }

    public void testBrowseListsTheTreeLevelByLevel() throws Exception {
        server.generateBrowseTree(new String[] { "Science>Animals>Bears", "Science>Plants" });

        String root = get("reqType=browse&customernumber=8888888");
        assertTrue(root, root.contains("<WPE_BRANCH>\r\n<OID><![CDATA[ROOT_SCIENCE]]></OID>"));

        String science = get("reqType=browse&customernumber=8888888&catOID=ROOT_SCIENCE");
        assertTrue(science, science.contains("<WPE_PARENT>\r\n<OID><![CDATA[ROOT_SCIENCE]]></OID>"));
        assertTrue(science, science.contains("<DATA><![CDATA[Animals]]></DATA>"));
        assertTrue(science, science.contains("<HEADING><![CDATA[Plants]]></HEADING>"));
        assertTrue(science, science.contains("<HEADINGTOTAL>1</HEADINGTOTAL>"));
    }

    public void testAnUnknownCustomerGetsNoAnswer() throws Exception {
        assertFalse(get("reqType=browse&customernumber=1234567").contains("WPEDOC"));
    }
}
