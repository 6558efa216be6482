/*
 * Checks that JAXB unmarshalling turns a fapi_response XML document into a
 * LanvalixTitlewaveShipmentsInfo. The document holds a code, a message and a list of shipment
 * elements, and each shipment becomes a LanvalixTitlewaveShipmentInfo. testUnmarshallXml sends a
 * literal two-shipment document through deserializeFromXML and asserts on the header, the count
 * and each field of the first shipment, including an entity-escaped URL. The second shipment has
 * no lastdldate element, so the input also contains a shipment that leaves an optional field out.
 * main and suite() are the standalone and runner entry points, the same as in the other titlewave
 * tests.
 */
package com.lanvalix.fsc.destiny.util.titlewave;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import junit.framework.Test;
import junit.framework.TestSuite;

public class LanvalixTitlewaveShipmentsInfoTest extends DestinyTestCase {

  public static final String TEST_ALL_TEST_TYPE = "UNIT";
  public static final boolean RUNS_STANDALONE = true;

  /**
   * The name selects, by reflection, the test method this instance runs under JUnit 3.
   */
  public LanvalixTitlewaveShipmentsInfoTest(String name) {
    super(name);
  }

  @Override
  public void setUp() throws Exception {
    super.setUp();
  }

  @Override
  public void tearDown() throws Exception {
    super.tearDown();
  }

  public void testUnmarshallXml() throws Exception {
    String XML = "<fapi_response>\r\n" + "   <code>OK</code>\r\n"
        + "   <msg>For questions about your MARC download, call your customer service representative Jordan at 555-010-0100.</msg>\r\n"
        + "   <shipments>\r\n" + "      <shipment>\r\n"
        + "         <dlurl>http://marc.vendor.example:2001/marc/microlif?format=zip&amp;invoice=042419&amp;m1=y&amp;m2=z&amp;ptype=A&amp;shipcode=_</dlurl>\r\n"
        + "         <invoice>042419_</invoice>\r\n" + "         <lastdldate>2012-02-14</lastdldate>\r\n"
        + "         <ponum>a/v shipment PO</ponum>\r\n" + "         <producttype>A</producttype>\r\n"
        + "         <rundate>2012-02-15</rundate>\r\n" + "         <school>SAMPLE SCHOOL</school>\r\n"
        + "      </shipment>\r\n" + "      <shipment>\r\n"
        + "         <dlurl>http://marc.vendor.example:2001/marc/microlif?format=zip&amp;invoice=998932&amp;m1=x&amp;m2=y&amp;ptype=B&amp;shipcode=F</dlurl>\r\n"
        + "         <invoice>998932F</invoice>\r\n" + "         <ponum>book shipment PO</ponum>\r\n"
        + "         <producttype>B</producttype>\r\n" + "         <rundate>2012-02-14</rundate>\r\n"
        + "         <school>SAMPLE SCHOOL</school>\r\n" + "      </shipment>\r\n" + "   </shipments>\r\n"
        + "</fapi_response>\r\n";
    // The input is a literal string with \r\n line ends and indentation; whitespace between
    // elements does not reach the asserted string values, because each value sits directly inside
    // its own element.
    LanvalixTitlewaveShipmentsInfo value = deserializeFromXML(LanvalixTitlewaveShipmentsInfo.class,
        "<fapi_response>\r\n" + "   <code>OK</code>\r\n"
            + "   <msg>For questions about your MARC download, call your customer service representative Jordan at 555-010-0100.</msg>\r\n"
            + "   <shipments>\r\n" + "      <shipment>\r\n"
            + "         <dlurl>http://marc.vendor.example:2001/marc/microlif?format=zip&amp;invoice=042419&amp;m1=y&amp;m2=z&amp;ptype=A&amp;shipcode=_</dlurl>\r\n"
            + "         <invoice>042419_</invoice>\r\n" + "         <lastdldate>2012-02-14</lastdldate>\r\n"
            + "         <ponum>a/v shipment PO</ponum>\r\n" + "         <producttype>A</producttype>\r\n"
            + "         <rundate>2012-02-15</rundate>\r\n" + "         <school>SAMPLE SCHOOL</school>\r\n"
            + "      </shipment>\r\n" + "      <shipment>\r\n"
            + "         <dlurl>http://marc.vendor.example:2001/marc/microlif?format=zip&amp;invoice=998932&amp;m1=x&amp;m2=y&amp;ptype=B&amp;shipcode=F</dlurl>\r\n"
            + "         <invoice>998932F</invoice>\r\n" + "         <ponum>book shipment PO</ponum>\r\n"
            + "         <producttype>B</producttype>\r\n" + "         <rundate>2012-02-14</rundate>\r\n"
            + "         <school>SAMPLE SCHOOL</school>\r\n" + "      </shipment>\r\n" + "   </shipments>\r\n"
            + "</fapi_response>\r\n");
    assertEquals("OK", value.getCode());
    // The message is compared character for character, so any change to either copy of the text
    // breaks this assertion.
    assertEquals("For questions about your MARC download, call your customer service representative Jordan at 555-010-0100.",
        value.getMessage());
    assertNotNull(value.getShipments());
    // The count of 2 is the only check on the second shipment, which has no lastdldate element.
    assertEquals(2, value.getShipments().size());

    LanvalixTitlewaveShipmentInfo ftsi = value.getShipments().get(0);
    // In the XML the URL's ampersands are escaped as &amp;. Unmarshalling decodes them, so the
    // expected value uses bare & characters.
    assertEquals(
        "http://marc.vendor.example:2001/marc/microlif?format=zip&invoice=042419&m1=y&m2=z&ptype=A&shipcode=_",
        ftsi.getDownloadUrl());
    // The invoice keeps its trailing underscore, which shows the value is mapped as plain text
    // with no trimming or parsing.
    assertEquals("042419_", ftsi.getInvoice());
    // The dates are compared as strings, so the mapped fields are expected to hold the text
    // exactly as it appears in the XML, not a parsed date object.
    assertEquals("2012-02-14", ftsi.getLastDownloadDate());
    assertEquals("a/v shipment PO", ftsi.getPoNumber());
    assertEquals("A", ftsi.getProductType());
    assertEquals("2012-02-15", ftsi.getRunDate());
    assertEquals("SAMPLE SCHOOL", ftsi.getSchool());

  }

  /**
   * Creates a context and an unmarshaller per call and reads the string through a StringReader;
   * null input returns null without touching JAXB. The unchecked cast to T is erased, so a
   * mismatch between the root element and clazz shows up as a ClassCastException where the caller
   * assigns the result.
   */
  static <T> T deserializeFromXML(Class<T> clazz, String xml) throws Exception {
    T result = null;
    if (xml != null) {
      JAXBContext context = JAXBContext.newInstance(clazz);
      Unmarshaller marshaller = context.createUnmarshaller();
      result = (T) marshaller.unmarshal(new StringReader(xml));
    }
    return result;
  }

  public static void main(String[] args) throws Exception {
    // Runs before the runner starts, so configuration is already applied when the tests execute.
    DestinyConfigurator.configure();
    String[] testCaseName = { LanvalixTitlewaveShipmentsInfoTest.class.getName() };
    DestinyTestRunner.main(testCaseName);
  }

  public static Test suite() {
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();
    // The new, empty suite is never null and has fewer than one test case, so the condition always
    // holds and getSpecificTestMethods supplies the suite whatever test_type holds.
    if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1)) {
      newSuite = getSpecificTestMethods(LanvalixTitlewaveShipmentsInfoTest.class);
    }
    return newSuite;
  }
}
