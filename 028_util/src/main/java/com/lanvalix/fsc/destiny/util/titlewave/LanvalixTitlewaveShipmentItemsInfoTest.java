/*
 * Checks that JAXB unmarshalling turns a fapi_response XML document into a
 * LanvalixTitlewaveShipmentItemsInfo. The document holds a code, a message and a list of item
 * elements, and the getters must return those values. testUnmarshallXml passes a literal two-item
 * document through deserializeFromXML, then asserts on the header fields, the list size and every
 * field of the first item. The class can be launched two ways: through main, which runs a
 * configuration step first, or through a JUnit 3 runner that asks suite() for the tests.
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

public class LanvalixTitlewaveShipmentItemsInfoTest extends DestinyTestCase {

  public static final String TEST_ALL_TEST_TYPE = "UNIT";

  /**
   * JUnit 3 stores the name on the instance and uses it to find, by reflection, the test method
   * this instance runs.
   */
  public LanvalixTitlewaveShipmentItemsInfoTest(String name) {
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
    String XML = "<fapi_response>\r\n" + "   <code>OK</code>\r\n" + "   <msg>Testing code</msg>\r\n" + "   <items>\r\n"
        + "      <item>\r\n" + "         <flrid>id of flr</flrid>\r\n" + "         <title>Title of the book</title>\r\n"
        + "         <callnum>BR 549.12</callnum>\r\n" + "         <circnum>T 596687</circnum>\r\n"
        + "         <author>Bob the Guy</author>\r\n" + "         <price>$5.55</price>\r\n" + "      </item>\r\n"
        + "      <item>\r\n" + "         <flrid>id of flr 2</flrid>\r\n"
        + "         <title>Title 2 of the book</title>\r\n" + "         <callnum>BR 749.12</callnum>\r\n"
        + "         <circnum>T 346687</circnum>\r\n" + "         <author>Bob the Dude</author>\r\n"
        + "         <price>$7.55</price>\r\n" + "      </item>\r\n" + "   </items>\r\n" + "</fapi_response>\r\n";
    // The XML element names (msg, flrid, callnum, circnum) differ from the getter names
    // (getMessage, getFlrid, getCallNumber, getCircNumber), so these assertions rely on the XML
    // mappings declared on the info classes rather than on matching names.
    LanvalixTitlewaveShipmentItemsInfo value = deserializeFromXML(LanvalixTitlewaveShipmentItemsInfo.class,
        "<fapi_response>\r\n" + "   <code>OK</code>\r\n" + "   <msg>Testing code</msg>\r\n" + "   <items>\r\n"
            + "      <item>\r\n" + "         <flrid>id of flr</flrid>\r\n"
            + "         <title>Title of the book</title>\r\n" + "         <callnum>BR 549.12</callnum>\r\n"
            + "         <circnum>T 596687</circnum>\r\n" + "         <author>Bob the Guy</author>\r\n"
            + "         <price>$5.55</price>\r\n" + "      </item>\r\n" + "      <item>\r\n"
            + "         <flrid>id of flr 2</flrid>\r\n" + "         <title>Title 2 of the book</title>\r\n"
            + "         <callnum>BR 749.12</callnum>\r\n" + "         <circnum>T 346687</circnum>\r\n"
            + "         <author>Bob the Dude</author>\r\n" + "         <price>$7.55</price>\r\n"
            + "      </item>\r\n" + "   </items>\r\n" + "</fapi_response>\r\n");
    assertEquals("OK", value.getCode());
    assertEquals("Testing code", value.getMessage());
    assertNotNull(value.getItems());
    // Two item elements under items give a list of size 2; the second item is checked only through
    // this count.
    assertEquals(2, value.getItems().size());

    LanvalixTitlewaveShipmentItemInfo ftsi = value.getItems().get(0);
    assertEquals("Bob the Guy", ftsi.getAuthor());
    assertEquals("BR 549.12", ftsi.getCallNumber());
    assertEquals("T 596687", ftsi.getCircNumber());
    assertEquals("id of flr", ftsi.getFlrid());
    assertEquals("$5.55", ftsi.getPrice());
    assertEquals("Title of the book", ftsi.getTitle());

  }

  /**
   * Builds a JAXBContext for clazz, creates an unmarshaller and reads the whole string through a
   * StringReader; a null xml skips all of this and returns null. The cast to T is erased at
   * runtime, so a root element mapped to another type fails with ClassCastException at the
   * caller's assignment, not here.
   */
  static <T> T deserializeFromXML(Class<T> clazz, String xml) throws Exception {
    T result = null;
    if (xml != null) {
      // A new context is built on every call, so nothing is cached or shared between tests.
      JAXBContext context = JAXBContext.newInstance(clazz);
      Unmarshaller marshaller = context.createUnmarshaller();
      result = (T) marshaller.unmarshal(new StringReader(xml));
    }
    return result;
  }

  public static void main(String[] args) throws Exception {
    // Configuration runs before the runner is handed this class's name, so it is in place before
    // any test executes.
    DestinyConfigurator.configure();
    String[] testCaseName = { LanvalixTitlewaveShipmentItemsInfoTest.class.getName() };
    DestinyTestRunner.main(testCaseName);
  }

  public static Test suite() {
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();
    // A freshly built TestSuite is never null and counts zero test cases, so this branch is always
    // taken and the returned suite always comes from getSpecificTestMethods, whether or not
    // test_type is set.
    if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1)) {
      newSuite = getSpecificTestMethods(LanvalixTitlewaveShipmentItemsInfoTest.class);
    }
    return newSuite;
  }
}
