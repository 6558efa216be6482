/*
 * JUnit tests for BibAssetXML, which holds field values for an asset against a template hierarchy
 * and renders them as an <asset> XML string. Each test builds AssetTemplateFieldImpl fields and an
 * AssetTemplateHierarchyImpl from AssetXMLTest by hand, hands the hierarchy to a BibAssetXML, then
 * checks the asset name, stored values, visible field list or exact XML text. The composite
 * template IDs set on the hierarchy decide which field values the tests expect in the asset name.
 * suite() runs only testClone unless the test_type system property is set.
 */
package com.lanvalix.fsc.destiny.util.xml;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.FieldInvalidException;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public final class BibAssetXMLTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public BibAssetXMLTest(String name) {
        super(name);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Checks that the composite-1 setter feeds both the asset name and the XML output.
     */
    public void testGetSetDescription() throws Exception {
        AssetXMLTest.AssetTemplateFieldImpl field = new AssetXMLTest.AssetTemplateFieldImpl();
        field.setAssetTemplateFieldID(new Long(1));
        field.setFieldName("description");
        field.setFieldType(2);
        field.setDataType(0);
        AssetXMLTest.AssetTemplateHierarchyImpl hierarchy = new AssetXMLTest.AssetTemplateHierarchyImpl();
        hierarchy.myFieldValues.add(field);
        // Only the first composite slot is filled, with field 1, so setComposite1Field writes the
        // description field and that value alone becomes the asset name.
        hierarchy.setInheritedCompositeTemplateIDs(new Long[] { new Long(1), null, null, null });
        BibAssetXML xml = new BibAssetXML(hierarchy);
        xml.setComposite1Field("in description");
        assertEquals("description", "in description", xml.getAssetName());
        // Data type 0 is rendered as Text, with name and data wrapped in CDATA. The expected
        // string holds no whitespace, so any change in formatting breaks the comparison.
        String EXPECTED_XML = "<asset>"
            + "<field><name><![CDATA[description]]></name><dataType>Text</dataType><fieldID>1</fieldID><data><![CDATA[in description]]></data></field>" + "</asset>";
        assertEquals("Field added", EXPECTED_XML, xml.toString());
    }

    /**
     * method: setComposite1Field test: a value that is too long is rejected
     */
    public void testSetDescription_TooLong() throws Exception {
        AssetXMLTest.AssetTemplateFieldImpl field = new AssetXMLTest.AssetTemplateFieldImpl();
        field.setAssetTemplateFieldID(new Long(1));
        field.setFieldName("description");
        field.setFieldType(2);
        field.setDataType(0);
        AssetXMLTest.AssetTemplateHierarchyImpl hierarchy = new AssetXMLTest.AssetTemplateHierarchyImpl();
        hierarchy.myFieldValues.add(field);
        hierarchy.setInheritedCompositeTemplateIDs(new Long[] { new Long(1), null, null, null });
        BibAssetXML xml = new BibAssetXML(hierarchy);
        try {
            // Sixty random characters are expected to exceed what the description field accepts.
            // Only a FieldInvalidException lets the test pass; a successful set reaches fail().
            xml.setComposite1Field(RandomHelper.getChars(60));
            fail("should not be set because it is too long");
        } catch (FieldInvalidException ex) {
            // expected
        }
    }

    public void testGetAllFields() throws Exception {
        AssetXMLTest.AssetTemplateFieldImpl field = new AssetXMLTest.AssetTemplateFieldImpl();

        field.setAssetTemplateFieldID(new Long(1));
        field.setFieldName("itemcopy");
        // Both fields share ID 1 but differ in template type: itemcopy has type 1 and bibdesc has
        // type 0.
        field.setTemplateType(1);
        field.setFieldType(0);
        field.setDataType(0);
        AssetXMLTest.AssetTemplateHierarchyImpl hierarchy = new AssetXMLTest.AssetTemplateHierarchyImpl();
        hierarchy.myFieldValues.add(field);
        field = new AssetXMLTest.AssetTemplateFieldImpl();
        field.setAssetTemplateFieldID(new Long(1));
        field.setFieldName("bibdesc");
        field.setTemplateType(0);
        field.setFieldType(0);
        field.setDataType(0);
        hierarchy.myFieldValues.add(field);
        BibAssetXML xml = new BibAssetXML(hierarchy);
        // getAllFieldValues is expected to return only the template-type 0 field, so the list
        // holds exactly one entry, bibdesc.
        List list = xml.getAssetTemplateHierarchy().getAllFieldValues();
        AssetXMLTest.AssetTemplateFieldImpl impl = (AssetXMLTest.AssetTemplateFieldImpl) list.get(0);
        assertEquals("should only see bib flavor", "bibdesc", impl.getFieldName());
        assertEquals("should only see bib flavor", 1, list.size());
    }

    public void testUpdateTemplate() throws Exception {
        Long FIELD_ID_PHYLUM = new Long(10);
        Long FIELD_ID_WINGSPAN = new Long(11);
        AssetTemplateFieldInterface iField = null;
        AssetXMLTest.AssetTemplateFieldImpl field = new AssetXMLTest.AssetTemplateFieldImpl();
        field.setAssetTemplateFieldID(FIELD_ID_PHYLUM);
        field.setFieldName("Phylum");
        field.setTemplateType(0);
        field.setFieldType(0);
        field.setDataType(0);
        AssetXMLTest.AssetTemplateHierarchyImpl animal = new AssetXMLTest.AssetTemplateHierarchyImpl();
        animal.myFieldValues.add(field);
        field = new AssetXMLTest.AssetTemplateFieldImpl();
        field.setAssetTemplateFieldID(FIELD_ID_WINGSPAN);
        field.setFieldName("Wingspan");
        field.setTemplateType(0);
        field.setFieldType(0);
        field.setDataType(1);
        AssetXMLTest.AssetTemplateHierarchyImpl bird = new AssetXMLTest.AssetTemplateHierarchyImpl();
        bird.myFieldValues.add(field);
        // Linking bird to animal as its ancestor makes bird's field list include animal's fields
        // as well as its own.
        bird.setAncestorValue(animal);
        // The xml starts on animal alone, so only Phylum is visible before the hierarchy is
        // swapped.
        BibAssetXML xml = new BibAssetXML(animal);
        xml.setDataValue(FIELD_ID_PHYLUM, "Chordata", true);
        List list = xml.getAssetTemplateHierarchy().getAllFieldValues();
        assertEquals("should only see phylum field", 1, list.size());
        iField = (AssetTemplateFieldInterface) list.get(0);
        assertEquals("should only see bib flavor", "Phylum", iField.getFieldName());
        // The hierarchy is swapped after a value has been set. The expected order puts the
        // ancestor's Phylum ahead of bird's own Wingspan.
        xml.setAssetTemplateHierarchy(bird);
        list = xml.getAssetTemplateHierarchy().getAllFieldValues();
        assertEquals("should be a bird and animal, so see phylum and wingspan", 2, list.size());
        iField = (AssetTemplateFieldInterface) list.get(0);
        assertEquals("should only see bib flavor", "Phylum", iField.getFieldName());
        iField = (AssetTemplateFieldInterface) list.get(1);
        assertEquals("should only see bib flavor", "Wingspan", iField.getFieldName());
    }

    public void testClone() throws Exception {
        String stuff = "<asset>"
            + "<field><name><![CDATA[description]]></name><dataType>Text</dataType><fieldID>1</fieldID><data><![CDATA[desc]]></data></field>"
            + "<field><name><![CDATA[date]]></name><dataType>Date</dataType><fieldID>2</fieldID><data><![CDATA[20050927]]></data></field>" + "</asset>";
        // Parses a sample document with a description and a date. The result is not kept, so this
        // call matters only in that an exception it throws ends the test.
        AssetXML.parseXML(stuff);
        AssetXMLTest.AssetTemplateFieldImpl descField = new AssetXMLTest.AssetTemplateFieldImpl();
        descField.setAssetTemplateFieldID(new Long(1));
        descField.setFieldName("description");
        descField.setFieldType(2);
        descField.setDataType(0);
        AssetXMLTest.AssetTemplateFieldImpl dateField = new AssetXMLTest.AssetTemplateFieldImpl();
        dateField.setAssetTemplateFieldID(new Long(2));
        dateField.setFieldName("date");
        dateField.setFieldType(2);
        dateField.setDataType(2);
        AssetXMLTest.AssetTemplateFieldImpl numField = new AssetXMLTest.AssetTemplateFieldImpl();
        numField.setAssetTemplateFieldID(new Long(3));
        numField.setFieldName("number");
        numField.setFieldType(2);
        numField.setDataType(1);
        AssetXMLTest.AssetTemplateFieldImpl currencyField = new AssetXMLTest.AssetTemplateFieldImpl();
        currencyField.setAssetTemplateFieldID(new Long(4));
        currencyField.setFieldName("currency");
        currencyField.setFieldType(2);
        currencyField.setDataType(3);
        AssetXMLTest.AssetTemplateFieldImpl yearField = new AssetXMLTest.AssetTemplateFieldImpl();
        yearField.setAssetTemplateFieldID(new Long(5));
        yearField.setFieldName("year");
        yearField.setFieldType(2);
        // The year field uses data type 16, and the test expects 2014 to come back unchanged after
        // the round trip.
        yearField.setDataType(16);
        AssetXMLTest.AssetTemplateHierarchyImpl hierarchy = new AssetXMLTest.AssetTemplateHierarchyImpl();
        hierarchy.myFieldValues.add(descField);
        hierarchy.myFieldValues.add(dateField);
        hierarchy.myFieldValues.add(numField);
        hierarchy.myFieldValues.add(currencyField);
        hierarchy.myFieldValues.add(yearField);
        BibAssetXML xml = new BibAssetXML(hierarchy);
        // The values are given in input form: text, a date with a two-digit year, a whole number,
        // a decimal amount and a year.
        xml.setDataValue(new Long(1), "desc", true);
        xml.setDataValue(new Long(2), "09/27/05", true);
        xml.setDataValue(new Long(3), "12", true);
        xml.setDataValue(new Long(4), "12.34", true);
        xml.setDataValue(new Long(5), "2014", true);
        // The clone is built from the same hierarchy plus the original's XML text, so these checks
        // cover both writing and reparsing.
        BibAssetXML clone = new BibAssetXML(xml.getAssetTemplateHierarchy(), xml.toString());
        assertEquals("description", "desc", clone.getDataValue(new Long(1)));
        // Values come back in display form: 09/27/05 is read as 9/27/2005, 12.34 in field 4 as
        // $12.34, while 12 in field 3 stays 12.
        assertEquals("date", "9/27/2005", clone.getDataValue(new Long(2)));
        assertEquals("currency", "12", clone.getDataValue(new Long(3)));
        assertEquals("number", "$12.34", clone.getDataValue(new Long(4)));
        assertEquals("year", "2014", clone.getDataValue(new Long(5)));
    }

    public void testGetAssetName() throws Exception {
        Long FIELD_ID1 = new Long(1);
        AssetXMLTest.AssetTemplateFieldImpl field1 = new AssetXMLTest.AssetTemplateFieldImpl();
        field1.setAssetTemplateFieldID(FIELD_ID1);
        field1.setFieldName("poo1");
        field1.setFieldType(2);
        field1.setDataType(0);
        Long FIELD_ID2 = new Long(2);
        AssetXMLTest.AssetTemplateFieldImpl field2 = new AssetXMLTest.AssetTemplateFieldImpl();
        field2.setAssetTemplateFieldID(FIELD_ID2);
        field2.setFieldName("poo2");
        field2.setFieldType(2);
        field2.setDataType(0);
        Long FIELD_ID3 = new Long(3);
        AssetXMLTest.AssetTemplateFieldImpl field3 = new AssetXMLTest.AssetTemplateFieldImpl();
        field3.setAssetTemplateFieldID(FIELD_ID3);
        field3.setFieldName("poo3");
        field3.setFieldType(2);
        field3.setDataType(0);
        Long FIELD_ID4 = new Long(4);
        AssetXMLTest.AssetTemplateFieldImpl field4 = new AssetXMLTest.AssetTemplateFieldImpl();
        field4.setAssetTemplateFieldID(FIELD_ID4);
        field4.setFieldName("poo4");
        field4.setFieldType(2);
        field4.setDataType(0);
        AssetXMLTest.AssetTemplateHierarchyImpl hierarchy = new AssetXMLTest.AssetTemplateHierarchyImpl();
        // With field 1 as the only composite ID, the asset name is that one field's value.
        hierarchy.setInheritedCompositeTemplateIDs(new Long[] { FIELD_ID1, null, null, null });
        hierarchy.myFieldValues.add(field1);
        BibAssetXML xml = new BibAssetXML(hierarchy);
        xml.setDataValue(FIELD_ID1, "composite field", false);
        assertEquals("asset name", "composite field", xml.getAssetName());
        String EXPECTED_XML = "<asset>"
            + "<field><name><![CDATA[poo1]]></name><dataType>Text</dataType><fieldID>1</fieldID><data><![CDATA[composite field]]></data></field>" + "</asset>";
        assertEquals("Field added", EXPECTED_XML, xml.toString());
        // The same hierarchy is widened to four composite IDs and three more fields, so the next
        // xml sees all four.
        hierarchy.setInheritedCompositeTemplateIDs(new Long[] { FIELD_ID1, FIELD_ID2, FIELD_ID3, FIELD_ID4 });
        hierarchy.myFieldValues.add(field2);
        hierarchy.myFieldValues.add(field3);
        hierarchy.myFieldValues.add(field4);
        // Each value is these 49 random characters plus a digit, 50 in all, so the four joined
        // with single spaces make 50*4+3 = 203 characters.
        String longStr = RandomHelper.getChars(49);
        xml = new BibAssetXML(hierarchy);
        xml.setDataValue(FIELD_ID1, longStr + "1", false);
        xml.setDataValue(FIELD_ID2, longStr + "2", false);
        xml.setDataValue(FIELD_ID3, longStr + "3", false);
        xml.setDataValue(FIELD_ID4, longStr + "4", false);
        // The expected name is that joined string cut to 150 characters, so getAssetName must join
        // the four composite fields in ID order with spaces and apply the same limit.
        String name = StringHelper.truncate(longStr + "1 " + longStr + "2 " + longStr + "3 " + longStr + "4", 150, false);
        assertEquals("asset name", name, xml.getAssetName());
        // The XML keeps every value at its full 50 characters; only the asset name is shortened.
        EXPECTED_XML = "<asset>" + "<field><name><![CDATA[poo1]]></name><dataType>Text</dataType><fieldID>1</fieldID><data><![CDATA[" + longStr + "1]]></data></field>"
            + "<field><name><![CDATA[poo2]]></name><dataType>Text</dataType><fieldID>2</fieldID><data><![CDATA[" + longStr + "2]]></data></field>"
            + "<field><name><![CDATA[poo3]]></name><dataType>Text</dataType><fieldID>3</fieldID><data><![CDATA[" + longStr + "3]]></data></field>"
            + "<field><name><![CDATA[poo4]]></name><dataType>Text</dataType><fieldID>4</fieldID><data><![CDATA[" + longStr + "4]]></data></field>" + "</asset>";
        assertEquals("Field added", EXPECTED_XML, xml.toString());
    }

    // Support the ability to run BibAssetXMLTest.main on its own
    public static void main(String args[]) {
        // Log4j
        DestinyConfigurator.configure();
        // Set after DestinyConfigurator has run, so DEBUG replaces whatever level the
        // configuration gave this logger.
        Logger logger = Logger.getLogger("org.apache");
        logger.setLevel(Level.DEBUG);
        // Allows us to run one test method as a "test runner"
        String testCaseName[] = new String[] { BibAssetXMLTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    } // main

    public static Test suite() {
        // Read the test type from the system property
        // test_type
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // testClone is added first, so the suite is non-empty and the fallback below runs only
        // when test_type is set. In that case the suite from getSpecificTestMethods replaces this
        // one, testClone entry included.
        newSuite.addTest(new BibAssetXMLTest("testClone"));

        // Otherwise fall back to the test methods selected for this run
        if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1))
            newSuite = getSpecificTestMethods(BibAssetXMLTest.class);

        // The suite is returned as is, with no setup wrapper around it.
        return newSuite;
    }
}
