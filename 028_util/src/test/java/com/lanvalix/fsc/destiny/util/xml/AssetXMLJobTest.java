package com.lanvalix.fsc.destiny.util.xml;

import com.lanvalix.fsc.destiny.util.FieldInvalidException;
import com.lanvalix.fsc.destiny.util.FieldInvalidValue;
import com.lanvalix.fsc.destiny.util.containers.TupleContainer;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarc;

import java.util.List;

import junit.framework.TestCase;

/**
 * The asset XML job: a textbook's stored XML read against the textbook template, its values
 * shown and changed, its refusals, and its conversion to a MARC record and back.
 */
public class AssetXMLJobTest extends TestCase {

    private static final String STORED = "<asset>"
        + "<field><name>title</name><fieldID>77</fieldID><data>Bobo goes to town</data></field>"
        + "<field><name><![CDATA[Replacement Price]]></name><dataType>Currency</dataType><fieldID>24</fieldID><data>500</data></field>"
        + "<field><name>Copyright</name><dataType>Date</dataType><fieldID>32</fieldID><data>19800105</data></field>"
        + "<field><name>ISBN</name><dataType>Text</dataType><fieldID>33</fieldID><data>0654750034442/isbn/7132204253821</data></field>"
        + "<field><name>Shelf</name><data>top</data></field>"
        + "</asset>";

    public void testStoredTextbookReadChangedAndWrittenBack() throws Exception {
        BibAssetXML xml = new BibAssetXML(ResourceManagerHelper.generateTextbookTemplate(), STORED);

        // The title binds by name (its stored id is unknown), and names the asset.
        assertEquals("Bobo goes to town", xml.getDataValue(ResourceManagerHelper.FIELD_TITLE));
        assertEquals("Bobo goes to town", xml.getAssetName());
        // Currency is kept in cents and shown with its symbol; a date becomes the year field's year.
        assertEquals("$5.00", xml.getDataValue(ResourceManagerHelper.FIELD_REPLACEMENT_PRICE));
        assertEquals("500", xml.getFieldItem(ResourceManagerHelper.FIELD_REPLACEMENT_PRICE).getNormalizedData());
        assertEquals("1980", xml.getDataValue(ResourceManagerHelper.FIELD_COPYRIGHT));
        assertEquals(2, ResourceManagerHelper.extractISBNs(xml.getDataValue(ResourceManagerHelper.FIELD_ISBN), 0).size());
        assertEquals(1, xml.getListOfPopulatedButNotInTemplateFields().size());

        xml.setDataValue(ResourceManagerHelper.FIELD_REPLACEMENT_PRICE, "$12.34", true);
        BibAssetXML again = new BibAssetXML(xml.getAssetTemplateHierarchy(), xml.toString());
        assertEquals(xml.toString(), again.toString());
        assertEquals("1234", again.getFieldItem(ResourceManagerHelper.FIELD_REPLACEMENT_PRICE).getNormalizedData());
        assertTrue(again.toString().indexOf("<name><![CDATA[Title]]></name><dataType>Text</dataType><fieldID>29</fieldID>") > 0);
        assertTrue(again.toString().endsWith("<field><name><![CDATA[Shelf]]></name><data><![CDATA[top]]></data></field></asset>"));
    }

    public void testRefusedValuesLeaveTheFieldAsItWas() throws Exception {
        BibAssetXML xml = new BibAssetXML(ResourceManagerHelper.generateTextbookTemplate(), STORED);
        assertRefused(xml, ResourceManagerHelper.FIELD_TITLE, "", FieldInvalidValue.ERROR_TYPE_REQUIRED);
        assertRefused(xml, ResourceManagerHelper.FIELD_TITLE, pad(151), FieldInvalidValue.ERROR_TYPE_TOO_LONG);
        assertRefused(xml, ResourceManagerHelper.FIELD_REPLACEMENT_PRICE, "-3", FieldInvalidValue.ERROR_TYPE_INVALID);
        assertRefused(xml, ResourceManagerHelper.FIELD_COPYRIGHT, "nineteen", FieldInvalidValue.ERROR_TYPE_INVALID);
        assertEquals("Bobo goes to town", xml.getDataValue(ResourceManagerHelper.FIELD_TITLE));
        assertEquals("$5.00", xml.getDataValue(ResourceManagerHelper.FIELD_REPLACEMENT_PRICE));

        // Without validation the value is kept as entered until it is corrected.
        xml.setDataValue(ResourceManagerHelper.FIELD_COPYRIGHT, "nineteen", false);
        assertEquals(1, xml.validateFields().length);
        xml.setDataValue(ResourceManagerHelper.FIELD_COPYRIGHT, "1999", false);
        assertEquals(0, xml.validateFields().length);

        try {
            xml.getDataValue(new Long(9999));
            fail("no such field");
        } catch (AssetXML.FieldNotFoundException expected) {
            // expected
        }
    }

    private static void assertRefused(AssetXML xml, Long fieldID, String value, int errorType) throws Exception {
        try {
            xml.setDataValue(fieldID, value, true);
            fail("accepted " + value);
        } catch (FieldInvalidException ex) {
            assertEquals(errorType, ex.getValue().getErrorType());
        }
    }

    private static String pad(int length) {
        StringBuilder b = new StringBuilder();
        while (b.length() < length) {
            b.append('x');
        }
        return b.toString();
    }

    public void testCopyAssetKeepsOnlyTheItemFieldsTheUserDefines() throws Exception {
        AssetXMLTest.AssetTemplateHierarchyImpl hierarchy = new AssetXMLTest.AssetTemplateHierarchyImpl();
        hierarchy.addField(field(1, "Bought", 1, 0, 2));
        hierarchy.addField(field(2, "Status", 1, 1, 0));
        hierarchy.addField(field(3, "Description", 0, 0, 0));
        CopyAssetXML xml = new CopyAssetXML(hierarchy, "<asset><field><name>bought</name><data>1/5/1998</data></field></asset>");
        List fields = xml.getAllFields();
        assertEquals(1, fields.size());
        AssetXML.FieldItem item = (AssetXML.FieldItem) fields.get(0);
        assertEquals("Bought", item.getFieldName());
        assertEquals("19980105", item.getNormalizedData());
        assertEquals("1/5/1998", item.getData());
    }

    private static AssetXMLTest.AssetTemplateFieldImpl field(long id, String name, int templateType, int fieldType, int dataType) {
        AssetXMLTest.AssetTemplateFieldImpl f = new AssetXMLTest.AssetTemplateFieldImpl();
        f.setAssetTemplateFieldID(new Long(id));
        f.setFieldName(name);
        f.setTemplateType(templateType);
        f.setFieldType(fieldType);
        f.setDataType(dataType);
        return f;
    }

    public void testTextbookConvertsToMarcAndBack() throws Exception {
        BibAssetXML xml = new BibAssetXML(ResourceManagerHelper.generateTextbookTemplate(), STORED);
        xml.setDataValue(ResourceManagerHelper.FIELD_PUBLISHER, "5", true);
        TupleContainer<TextbookMarc, ResourceManagerTextbookContainer> tuple = ResourceManagerHelper.convertAssetToTextbookMarc(xml);
        TextbookMarc marc = tuple.getLeftSide();
        assertEquals(new Long(5), tuple.getRightSide().getPublisherID());
        assertEquals("Bobo goes to town", marc.getSubfieldData(245, 'a'));
        assertEquals("$5.00", marc.getSubfieldData(365, 'b'));
        List<SubfieldTag> isbns = marc.getAllTags(20);
        assertEquals("065-4-7500-3444-2", isbns.get(0).getSubfieldData('a'));
        assertEquals("713-2-204-25382-1", isbns.get(1).getSubfieldData('a'));

        BibAssetXML back = ResourceManagerHelper.convertTextbookMarcToAssetXml(marc, tuple.getRightSide());
        assertEquals("Bobo goes to town", back.getAssetName());
        assertEquals("5", back.getDataValue(ResourceManagerHelper.FIELD_PUBLISHER));
        assertEquals("065-4-7500-3444-2/isbn/713-2-204-25382-1", back.getDataValue(ResourceManagerHelper.FIELD_ISBN));
    }
}
