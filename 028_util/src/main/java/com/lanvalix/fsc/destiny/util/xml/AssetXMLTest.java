/*
 * Tests AssetXML, which reads asset field XML, binds each entry to the fields of an asset template
 * hierarchy and writes it back, along with its type conversion and validation rules. The nested
 * AssetTemplateFieldImpl and AssetTemplateHierarchyImpl classes build templates and parent chains
 * in memory and are handed straight to AssetXML's constructor. Each test then parses an XML string
 * against that template and compares getDataValue, getFieldItem or toString against literal
 * expectations. Conversion tests go through exerciseConversion, which asserts
 * AssetXML.convertToDataType for one or several source types. Locale tests change the shared
 * context LocaleHelper through TestLocaleHelperState and restore it in a finally block, and setUp
 * clears AssetXML's static error list before every test.
 */
package com.lanvalix.fsc.destiny.util.xml;

import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.util.FieldInvalidException;
import com.lanvalix.fsc.destiny.util.FieldInvalidValue;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Unit test for Asset XML utility class
 *
 */
public final class AssetXMLTest extends DestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "DISTRICT";

    /**
     * JUnit 3 style constructor: the name passed in selects which test method this instance runs.
     */
    public AssetXMLTest(String name) {
        super(name);
    }


    /**
     * Builds a parent and a child template that each hold one field from createDescriptionField
     * with data type 7. It then loads XML in which those two fields and a third, untemplated entry
     * all hold Yes. resetAllYesNoFieldsForThisTemplateAndAncestors("No") is expected to rewrite
     * only the two template fields, reaching the parent's field through the child's ancestor link.
     * The third entry keeps Yes, stays reachable by name and is never reachable by ID, both before
     * and after the reset.
     */
    public void testResetAllYesNoFieldsForThisTemplateAndAncestors() throws Exception {
    	AssetTemplateHierarchyImpl tParent = new AssetTemplateHierarchyImpl();
        AssetTemplateFieldImpl fParentYes = AssetTemplateFieldImpl.createDescriptionField("ParentYes", 7, 0);
        tParent.addField(fParentYes);

    	AssetTemplateHierarchyImpl tChild = new AssetTemplateHierarchyImpl();
    	tChild.setAncestorValue(tParent);
        AssetTemplateFieldImpl fChildYes = AssetTemplateFieldImpl.createDescriptionField("ChildYes", 7, 0);
        tChild.addField(fChildYes);

        // createDescriptionField takes its IDs from a static counter that starts at 100 and only
        // goes up. ID 2 therefore cannot equal the child's or the parent's field ID, however many
        // fields earlier tests have created.
        Long NOTMINE_FIELD_ID = new Long(2);  // has to be different from any assigned fieldIDs for proper test
        // The fieldIDs are read back from the two template fields so those entries line up with
        // the template by ID. The NotMine entry carries an ID that no template field owns.
        // Constructor argument 0 equals the templateType that createDescriptionField gives both
        // fields.
        AssetXML xml = new AssetXML(0, tChild,
            "<asset>" + "<field>" +
                "<name><![CDATA[NotMine]]></name>" +
                "<dataType>Checkbox</dataType>" +
                "<fieldID>" + NOTMINE_FIELD_ID + "</fieldID>" +
                "<data><![CDATA[Yes]]></data>" +
            "</field>" +
            "<field>" +
                "<name><![CDATA[ParentYes]]></name>" +
                "<dataType>Checkbox</dataType>" +
                "<fieldID>" + fParentYes.getAssetTemplateFieldID() + "</fieldID>" +
                "<data><![CDATA[Yes]]></data>" +
            "</field>" +
            "<field>" +
                "<name><![CDATA[ChildYes]]></name>" +
                "<dataType>Checkbox</dataType>" +
                "<fieldID>" + fChildYes.getAssetTemplateFieldID() + "</fieldID>" +
                "<data><![CDATA[Yes]]></data>" +
            "</field>" +
            "</asset>");

        // prove that both fields can be found
        assertEquals("should not be null", "Yes", xml.getDataValue(fChildYes.getAssetTemplateFieldID()));
        assertEquals("should not be null", "Yes", xml.getDataValue(fParentYes.getAssetTemplateFieldID()));

        // verify field we dont want to change can be found via its field name, but is not addressable by its field id
        AssetXML.FieldItem field = xml.getFieldItem("NotMine");
        // getFieldItem by name finds the untemplated entry, yet getDataValue by ID throws
        // FieldNotFoundException for it just below. Name lookup and ID lookup are therefore
        // expected to cover different sets of entries.
        assertEquals("bad value", "Yes", field.getNormalizedData());
        try {
            xml.getDataValue(NOTMINE_FIELD_ID);
            fail("should not find by ID");
        } catch(AssetXML.FieldNotFoundException ex) {
            // expected
        }

        // The argument becomes the new value of every field with data type 7 that belongs to the
        // child template or its ancestors. Afterwards both template fields read No.
        xml.resetAllYesNoFieldsForThisTemplateAndAncestors("No");

        // prove that both fields can still be found
        assertEquals("should be reset", "No", xml.getDataValue(fChildYes.getAssetTemplateFieldID()));
        assertEquals("should be reset", "No", xml.getDataValue(fParentYes.getAssetTemplateFieldID()));
        // prove original is still untouched
        field = xml.getFieldItem("NotMine");
        assertEquals("bad value", "Yes", field.getNormalizedData());
        // The untemplated entry is still not addressable by ID after the reset, so the reset did
        // not attach it to the template.
        try {
            xml.getDataValue(NOTMINE_FIELD_ID);
            fail("should not find by ID");
        } catch(AssetXML.FieldNotFoundException ex) {
            // expected
        }
    }

    /**
     * Chains three hierarchies, laptops to computers to asset, that own fields with IDs 200 to
     * 203, and loads an empty asset so every field comes only from the template. The assertion
     * needs fields of the deepest template to rank before those of its ancestors: screenSize and
     * ram (laptops) come before description (computers), which comes before model (asset). Within
     * laptops, screenSize was added after ram yet must still get the smaller ordinal. Only the
     * relative order is checked, never the numbers.
     */
    public void testOrdinalNumberingOfFields() throws Exception {
        AssetTemplateHierarchyImpl asset = new AssetTemplateHierarchyImpl();
        AssetTemplateHierarchyImpl computers = new AssetTemplateHierarchyImpl();
        AssetTemplateHierarchyImpl laptops = new AssetTemplateHierarchyImpl();
        // Both ancestor links are set before AssetXML is built, so the order of these two calls
        // does not matter.
        laptops.setAncestorValue(computers);
        computers.setAncestorValue(asset);

        AssetTemplateFieldImpl model = new AssetTemplateFieldImpl();
        AssetTemplateFieldImpl description = new AssetTemplateFieldImpl();
        AssetTemplateFieldImpl ram = new AssetTemplateFieldImpl();
        AssetTemplateFieldImpl screenSize = new AssetTemplateFieldImpl();
        model.setAssetTemplateFieldID(new Long(200));
        model.setFieldName("model");
        model.setDataType(0);
        asset.addField(model);

        description.setAssetTemplateFieldID(new Long(201));
        description.setFieldName("description");
        description.setDataType(0);
        computers.addField(description);

        ram.setAssetTemplateFieldID(new Long(202));
        ram.setFieldName("ram");
        ram.setDataType(0);
        laptops.addField(ram);

        screenSize.setAssetTemplateFieldID(new Long(203));
        screenSize.setFieldName("screenSize");
        screenSize.setDataType(0);
        laptops.addField(screenSize);

        // "<asset></asset>" holds no field entries. getFieldItem can find each name below only
        // because AssetXML supplies the template fields missing from the XML, including those
        // inherited from ancestors.
        AssetXML xml = new AssetXML(0, laptops, "<asset></asset>");
        int ordinalScreenSize = xml.getFieldItem("screenSize").getOrdinal();
        int ordinalRAM = xml.getFieldItem("ram").getOrdinal();
        int ordinalDescription = xml.getFieldItem("description").getOrdinal();
        int ordinalModel = xml.getFieldItem("model").getOrdinal();
        assertTrue("All you can bank on is the order of values, not the particular value",
            ordinalScreenSize < ordinalRAM &&
            ordinalRAM < ordinalDescription &&
            ordinalDescription < ordinalModel);

    }

    /**
     * With one template field (ID 200) and a matching XML entry, the entry's ordinal must be below
     * Integer.MAX_VALUE. After setAssetTemplateHierarchy swaps in an empty hierarchy, the same
     * entry must remain in getAllFields, now unbound, and report exactly Integer.MAX_VALUE.
     * Unbound entries therefore sort after every bound one.
     */
    public void testOrdinalForFieldNotInTemplateIsMAXINT() throws Exception {
    	AssetTemplateFieldImpl field = new AssetTemplateFieldImpl();
    	field.setAssetTemplateFieldID(new Long(200));
    	field.setFieldName("xxx");
    	field.setDataType(0);
    	AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
    	// myFieldValues is public, so tests add fields straight to the list; addField does exactly
    	// the same thing.
    	hierarchy.myFieldValues.add(field);

		String XML = "<asset>" +
   			 "<field>" +
	        			"<name><![CDATA[xxx]]></name>" +
	        			"<dataType>Text</dataType>" +
	        			"<fieldID>200</fieldID>" +
	        			"<data><![CDATA[]]></data>" +
        			"</field>" +
			      "</asset>";
		AssetXML xml = new AssetXML(0, hierarchy, XML);
	 	// getAllFields returns a raw List, hence the cast. Index 0 is the single entry parsed from
	 	// the XML.
	 	AssetXML.FieldItem item = (AssetXML.FieldItem) xml.getAllFields().get(0);
		assertTrue("Since we are now tied to the template we should have an ordinal < MAX INT", item.getOrdinal() < Integer.MAX_VALUE);

		hierarchy = new AssetTemplateHierarchyImpl();
		// Rebinding an existing AssetXML to another hierarchy re-evaluates its entries without
		// parsing a new string.
		xml.setAssetTemplateHierarchy(hierarchy);
	 	item = (AssetXML.FieldItem) xml.getAllFields().get(0);
		assertEquals("Since we are NOT tied to template ordinal should be MAX INT", Integer.MAX_VALUE, item.getOrdinal());
    }


    /**
     * Starting from an asset with no entries, toString must contain the template field with its
     * name, the Text tag written for data type 0, fieldID 200 and an empty CDATA data block.
     * getDataValue returns an empty string for it rather than throwing.
     */
    public void testFieldAddedToTemplate() throws Exception {
    	AssetTemplateFieldImpl field = new AssetTemplateFieldImpl();
    	field.setAssetTemplateFieldID(new Long(200));
    	field.setFieldName("xxx");
    	field.setDataType(0);
    	AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
    	hierarchy.myFieldValues.add(field);

    	AssetXML xml = new AssetXML(0, hierarchy, "<asset></asset>");

		String EXPECTED_XML =
		            "<asset>" +
		                "<field>" +
		                "<name><![CDATA[xxx]]></name>" +
		                "<dataType>Text</dataType>" +
		                "<fieldID>200</fieldID>" +
		                "<data><![CDATA[]]></data>" +
		                "</field>" +
		            "</asset>";

		assertEquals("Field added", EXPECTED_XML, xml.toString());
		assertEquals("should not be null", "", xml.getDataValue(new Long(200)));
    }

    /**
     * Tests that simple read/write works with XML regardless of the presence
     * of a fieldName.
     */
    public void testSimpleRoundTrip() throws Exception {
    	AssetTemplateFieldImpl field = new AssetTemplateFieldImpl();
    	field.setAssetTemplateFieldID(new Long(1));
    	field.setFieldName("description");
    	field.setDataType(0);
    	AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
    	hierarchy.myFieldValues.add(field);

    	// The XML is already in the exact form that toString writes: CDATA around name and data,
    	// with dataType and fieldID only on the templated entry. Equality with toString therefore
    	// shows that a parse and write keeps the untemplated entry and the entry order.
    	String XML = "<asset>" +
			    "<field>" +
			        "<name><![CDATA[description]]></name>" +
			        "<dataType>Text</dataType>" +
			        "<fieldID>1</fieldID>" +
			        "<data><![CDATA[Casey]]></data>" +
			    "</field>" +
			    "<field>" +
			        "<name><![CDATA[nontemplatedata]]></name>" +
			        "<data><![CDATA[test]]></data>" +
			    "</field>" +
			"</asset>";

    	AssetXML xml = new AssetXML(0, hierarchy, XML);
		assertEquals("Round trip worked", XML, xml.toString());
	}
    

    /**
     * The input uses plain text instead of CDATA and leaves out dataType and fieldID, so the entry
     * named description binds to template field 1 by name alone. After the validating
     * setDataValue, toString rewrites every entry in CDATA form. It adds Text and fieldID 1 to the
     * bound entry, while nontemplatedata gets CDATA but no type or ID.
     */
    public void testRoundTrip() throws Exception {
        Long fieldID = new Long(1);
        String XML = "<asset>" +
            "<field>" +
            "<name>description</name>" +
            "<data>Robin</data>" +
            "</field>" +
            "<field>" +
            "<name>nontemplatedata</name>" +
            "<data>test</data>" +
            "</field>" +
            "</asset>";
        
    	AssetTemplateFieldImpl field = new AssetTemplateFieldImpl();
    	field.setAssetTemplateFieldID(fieldID);
    	field.setFieldName("description");
    	field.setDataType(0);
    	AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
    	hierarchy.myFieldValues.add(field);
        AssetXML xml = new AssetXML(0, hierarchy,
            "<asset>" +
            "<field>" +
            "<name>description</name>" +
            "<data>Robin</data>" +
            "</field>" +
            "<field>" +
            "<name>nontemplatedata</name>" +
            "<data>test</data>" +
            "</field>" +
            "</asset>");

        assertEquals("getDataValue", "Robin", xml.getDataValue(fieldID));

        // The third argument true selects the validating path. Later tests show that this path
        // throws FieldInvalidException for unparseable, over-long or required-but-blank values.
        xml.setDataValue(fieldID, "Casey", true);
        String XML_CONVERTED = "<asset>" +
	        "<field>" +
	            "<name><![CDATA[description]]></name>" +
	            "<dataType>Text</dataType>" +
	            "<fieldID>1</fieldID>" +
	            "<data><![CDATA[Casey]]></data>" + // yes it was changed from Robin
	        "</field>" +
	        "<field>" +
	            "<name><![CDATA[nontemplatedata]]></name>" +
	            "<data><![CDATA[test]]></data>" +
	        "</field>" +
	    "</asset>";
        assertEquals("Round trip worked", XML_CONVERTED, xml.toString());
    }

    /**
     * The XML entry carries fieldID 1, but the only template field named description now has ID 2.
     * The entry is expected to be rebound by name to ID 2. Lookup by 1 throws
     * FieldNotFoundException, and toString writes fieldID 2 together with the Text type.
     */
    public void testChangingTemplate() throws Exception {
        Long descriptionInOriginalTemplate = new Long(1);
        Long descriptionInNewTemplate = new Long(2);

        String XML =
            "<asset>" +
                "<field>" +
                "<name>description</name>" +
                "<data>description data</data>" +
                "<fieldID>1</fieldID>" +
                "</field>" +
            "</asset>";

    	AssetTemplateFieldImpl field = new AssetTemplateFieldImpl();
    	field.setFieldName("description");
    	field.setAssetTemplateFieldID(descriptionInNewTemplate);
    	AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
    	hierarchy.myFieldValues.add(field);
        AssetXML xml = new AssetXML(0, hierarchy,
            "<asset>" +
                "<field>" +
                "<name>description</name>" +
                "<data>description data</data>" +
                "<fieldID>1</fieldID>" +
                "</field>" +
            "</asset>");

        try {
            xml.getDataValue(descriptionInOriginalTemplate);
            fail("description field should no longer be associated with this id");
        } catch(AssetXML.FieldNotFoundException e) {
            /* PASS */
        }

        assertEquals("getDataValue", "description data", xml.getDataValue(descriptionInNewTemplate));

        String XML_CONVERTED = "<asset>" +
	        "<field>" +
	            "<name><![CDATA[description]]></name>" +
	            "<dataType>Text</dataType>" +
	            "<fieldID>2</fieldID>" +
	            "<data><![CDATA[description data]]></data>" +
	        "</field>" +
	    "</asset>";

        assertEquals("Should have been updated to new template", XML_CONVERTED, xml.toString());
    }

    /**
     * The constructor's first argument 0 equals the field's templateType 0, and its fieldType is
     * 2. This field must stay addressable by ID, unlike the next test, where argument 1 and
     * templateType 1 are combined with nonzero fieldTypes.
     */
    public void testSystemDefinedFieldsInTemplateAreRespectedForAssetDescription() throws Exception {
        String XML =
            "<asset>" +
                "<field>" +
                "<name>description</name>" +
                "<data>from description</data>" +
                "</field>" +
            "</asset>";

    	AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
    	AssetTemplateFieldImpl field = new AssetTemplateFieldImpl();
    	field.setTemplateType(0);
    	field.setAssetTemplateFieldID(new Long(1));
    	field.setFieldName("description");
    	field.setDataType(0);
    	field.setFieldType(2);
    	hierarchy.myFieldValues.add(field);
        AssetXML xml = new AssetXML(0, hierarchy,
            "<asset>" +
                "<field>" +
                "<name>description</name>" +
                "<data>from description</data>" +
                "</field>" +
            "</asset>");

        try {
            String value = xml.getDataValue(new Long(1));
            assertEquals("description", "from description", value);
        }
        catch(AssetXML.FieldNotFoundException e) {
            fail("System defined template fields should NOT be ignored for asset description");
        }
    }
    
    /**
     * Both template fields have templateType 1, matching constructor argument 1, with fieldType 2
     * and 1. Neither may be bound: getDataValue throws for both IDs. toString writes the two
     * entries in CDATA form without dataType or fieldID, so their data survives even though it is
     * unbound.
     */
    public void testSystemDefinedFieldsInTemplateAreIgnoredForItems() throws Exception {
        Long custodianFieldID = new Long(1);
        Long statusFieldID = new Long(2);

        String XML =
            "<asset>" +
                "<field>" +
                "<name>custodian</name>" +
                "<data>from custodian</data>" +
                "</field>" +
                "<field>" +
                "<name>status</name>" +
                "<data>from status</data>" +
                "</field>" +
            "</asset>";

        AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
    	AssetTemplateFieldImpl field = new AssetTemplateFieldImpl();
    	field.setTemplateType(1);
    	field.setAssetTemplateFieldID(custodianFieldID);
    	field.setFieldName("custodian");
    	field.setDataType(0);
    	field.setFieldType(2);
    	hierarchy.myFieldValues.add(field);
    	field = new AssetTemplateFieldImpl();
    	field.setTemplateType(1);
    	field.setAssetTemplateFieldID(custodianFieldID);
    	field.setFieldName("status");
    	field.setDataType(0);
    	field.setFieldType(1);
    	hierarchy.myFieldValues.add(field);
        AssetXML xml = new AssetXML(1, hierarchy,
            "<asset>" +
                "<field>" +
                "<name>custodian</name>" +
                "<data>from custodian</data>" +
                "</field>" +
                "<field>" +
                "<name>status</name>" +
                "<data>from status</data>" +
                "</field>" +
            "</asset>");
        
        try {
            xml.getDataValue(custodianFieldID);
            fail("System defined non-fixed template fields should be ignored");
        }
        catch(AssetXML.FieldNotFoundException e) {
            /* PASS */
        }

        try {
            xml.getDataValue(statusFieldID);
            fail("System defined fixed template fields should be ignored");
        }
        catch(AssetXML.FieldNotFoundException e) {
            /* PASS */
        }

        String XML_CONVERTED = "<asset>" +
            "<field>" +
            "<name><![CDATA[custodian]]></name>" +
            "<data><![CDATA[from custodian]]></data>" +
            "</field>" +
            "<field>" +
            "<name><![CDATA[status]]></name>" +
            "<data><![CDATA[from status]]></data>" +
            "</field>" +
        "</asset>";
        assertEquals("toString", XML_CONVERTED, xml.toString());
    }
    
    /**
     * The constructor gets 0 while the field's templateType is 1. The field is expected to be
     * ignored: it is not addressable by ID and is written back without dataType or fieldID.
     */
    public void testTemplateTypeFieldsInWrongTemplateAreIgnored() throws Exception {
        Long custodianFieldID = new Long(1);

        String XML =
            "<asset>" +
                "<field>" +
                "<name>custodian</name>" +
                "<data>from custodian</data>" +
                "</field>" +
            "</asset>";

        AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
    	AssetTemplateFieldImpl field = new AssetTemplateFieldImpl();
    	field.setAssetTemplateFieldID(custodianFieldID);
    	field.setFieldName("custodian");
    	field.setDataType(0);
    	field.setTemplateType(1);  // this is a tracking field in what is an asset
    	hierarchy.myFieldValues.add(field);
        AssetXML xml = new AssetXML(0, hierarchy,
            "<asset>" +
                "<field>" +
                "<name>custodian</name>" +
                "<data>from custodian</data>" +
                "</field>" +
            "</asset>");
        
        try {
            xml.getDataValue(custodianFieldID);
            fail("Item fields should be ignored");
        }
        catch(AssetXML.FieldNotFoundException e) {
            /* PASS */
        }

        String XML_CONVERTED = "<asset>" +
            "<field>" +
            "<name><![CDATA[custodian]]></name>" +
            "<data><![CDATA[from custodian]]></data>" +
            "</field>" +
        "</asset>";
        assertEquals("toString", XML_CONVERTED, xml.toString());
    }
    
    /**
     * An empty hierarchy leaves the entry's fieldID 1 matching nothing. getDataValue must throw,
     * and toString must drop the stale fieldID while keeping the name and data.
     */
    public void testFieldRemovedFromATemplateIsDeprecated() throws Exception {
        Long custodianFieldID = new Long(1);

        String XML =
            "<asset>" +
                "<field>" +
                "<name>custodian</name>" +
                "<fieldID>1</fieldID>" +
                "<data>from custodian</data>" +
                "</field>" +
            "</asset>";

        AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
        AssetXML xml = new AssetXML(0, hierarchy,
            "<asset>" +
                "<field>" +
                "<name>custodian</name>" +
                "<fieldID>1</fieldID>" +
                "<data>from custodian</data>" +
                "</field>" +
            "</asset>");
        
        try {
            xml.getDataValue(custodianFieldID);
            fail("Fields that used to be in the template are now ignored");
        }
        catch(AssetXML.FieldNotFoundException e) {
            /* PASS */
        }

        String XML_CONVERTED = "<asset>" +
            "<field>" +
            "<name><![CDATA[custodian]]></name>" +
            "<data><![CDATA[from custodian]]></data>" +
            "</field>" +
        "</asset>";
        assertEquals("toString fieldID should be dropped", XML_CONVERTED, xml.toString());
    }

    /**
     * An empty string and null must both give the XML of an asset with no entries: the single
     * template field written with Text, ID 1 and empty data. Constructor argument 1 equals the
     * field's templateType 1, and its fieldType stays at the default 0, so the field is included.
     */
    public void testNullOrBlankXMLHandledElegently() throws Exception {
        AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
    	AssetTemplateFieldImpl field = new AssetTemplateFieldImpl();
    	field.setAssetTemplateFieldID(new Long(1));
    	field.setFieldName("custodian");
    	field.setDataType(0);
    	field.setTemplateType(1);
    	hierarchy.myFieldValues.add(field);
    	String XML_CONVERTED = "<asset>" +
	            "<field>" +
	            "<name><![CDATA[custodian]]></name>" +
	            "<dataType>Text</dataType>" +
	            "<fieldID>1</fieldID>" +
	            "<data><![CDATA[]]></data>" +
	        "</field>" +
	        "</asset>";
	    
    	AssetXML xml = new AssetXML(1, hierarchy, "");
        assertEquals("should handle blank", XML_CONVERTED, xml.toString());
        xml = new AssetXML(1, hierarchy, null);
        assertEquals("should handle blank", XML_CONVERTED, xml.toString());
    }


    /**
     * An ignore case field name test
     * should be fine because name is now unimportant as long as template field ids correct
     * 
     * @throws Exception
     */
    public void testTemplateFieldNamesIgnoreCase() throws Exception {
        Long fieldID = new Long(1);
        String XML = "<asset>" +
            "<field>" +
            "<name>description</name>" +
            "<data>from description</data>" +
            "</field>" +
            "</asset>";
            
    	// The XML entry has no fieldID and is named description, while the template field is
    	// spelled DESCRIPTION. The expected output still binds the entry to ID 1 and writes the
    	// template's spelling. Name matching therefore ignores case, and the template's name wins
    	// on write.
    	AssetTemplateFieldImpl field = new AssetTemplateFieldImpl();
    	field.setAssetTemplateFieldID(fieldID);
    	field.setFieldName("DESCRIPTION");  // Field name different but it must not matter
    	field.setDataType(0);
    	AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
    	hierarchy.myFieldValues.add(field);
        AssetXML xml = new AssetXML(0, hierarchy,
            "<asset>" +
                "<field>" +
                "<name>description</name>" +
                "<data>from description</data>" +
                "</field>" +
            "</asset>");

        String XML_CONVERTED = "<asset>" +
	        "<field>" +
	            "<name><![CDATA[DESCRIPTION]]></name>" +  // the template's field name is written
	            "<dataType>Text</dataType>" +
	            "<fieldID>1</fieldID>" +
	            "<data><![CDATA[from description]]></data>" +
	        "</field>" +
	    "</asset>";
        assertEquals("toString", XML_CONVERTED, xml.toString());
    }

    /**
     * See if it works when the template renames a field but the field id stays the same
     * @throws Exception
     */
    public void testSimpleFieldRename() throws Exception {
        Long fieldID = new Long(1);
        String XML =
            "<asset>" +
                "<field>" +
                "<name>description</name>" +
                "<data>from description</data>" +
                "<fieldID>1</fieldID>" +
                "</field>" +
                "<field>" +
                "<name>desc</name>" +
                "<data>from desc</data>" +
                "</field>" +
            "</asset>";
            
        AssetTemplateFieldImpl field = new AssetTemplateFieldImpl();
        field.setAssetTemplateFieldID(fieldID);
        field.setFieldName("desc");
        field.setDataType(0);
        AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
        hierarchy.myFieldValues.add(field);
        // Two entries compete for template field 1, which is named desc: one named description
        // that carries fieldID 1, and one named desc with no ID. The ID match wins, so
        // getDataValue returns the description entry's data. The expected toString keeps a single
        // entry renamed desc, and the ID-less desc entry is not written back.
        AssetXML xml = new AssetXML(0, hierarchy,
            "<asset>" +
                "<field>" +
                "<name>description</name>" +
                "<data>from description</data>" +
                "<fieldID>1</fieldID>" +
                "</field>" +
                "<field>" +
                "<name>desc</name>" +
                "<data>from desc</data>" +
                "</field>" +
                "</asset>");

        assertEquals("getDataValue", "from description", xml.getDataValue(fieldID));

        String XML_CONVERTED = "<asset>" +
            "<field>" +
            "<name><![CDATA[desc]]></name>" +
            "<dataType>Text</dataType>" +
            "<fieldID>1</fieldID>" +
            "<data><![CDATA[from description]]></data>" +
            "</field>" +
        "</asset>";
        assertEquals("toString", XML_CONVERTED, xml.toString());
    }


    /**
     * Mutable AssetTemplateFieldInterface implementation whose package-visible fields tests set
     * directly or through setters. templateType, fieldType, dataType and importance default to 0.
     * allowedValues stays null unless a dropdown test supplies a list of option objects.
     */
    static class AssetTemplateFieldImpl implements AssetTemplateFieldInterface {
        Long assetTemplateFieldID;
        String fieldName;
        List allowedValues;
        int templateType = 0;
        int fieldType = 0;
        int dataType = 0;
        int importance = 0;
        /**
         * No setter exists, and no test in this class assigns this field, so getMaxTextLength
         * returns 50 throughout these tests. The text and dropdown tests accept 50 characters and
         * reject 51 or 60.
         */
        int maxTextLength = 50;
        
        /**
         * Static, so one counter is shared by every createDescriptionField call in the JVM. It
         * starts at 100 and rises by one per call, so tests must not depend on exact IDs.
         */
        private static int fieldID = 100;
        
        /**
         * Factory used by the reset test. It takes the next counter value as the ID, then sets
         * name, data type and importance, with templateType and fieldType fixed at 0. For example,
         * two calls in a fresh JVM yield IDs 100 and 101.
         */
        public static AssetTemplateFieldImpl createDescriptionField(String name, int dataType, int importance) {
        	AssetTemplateFieldImpl f = new AssetTemplateFieldImpl();
        	f.setAssetTemplateFieldID(new Long(fieldID++));
        	f.fieldName = name;
        	f.templateType = 0;
        	f.fieldType = 0;
        	f.dataType = dataType;
        	f.importance = importance;
        	return f;
        }

        /**
         * Diagnostic string with the ID, name and the four int settings. allowedValues and
         * maxTextLength are left out. AssetTemplateHierarchyImpl.toString includes it through its
         * field list.
         */
        @Override
        public String toString() {
        	StringBuffer buffer = new StringBuffer();
        	buffer.append("AssetTemplateFieldImpl[");
        	buffer.append(" assetTemplateFieldID=").append(assetTemplateFieldID);
        	buffer.append(" fieldName=").append(fieldName);
        	buffer.append(" templateType=").append(templateType);
        	buffer.append(" fieldType=").append(fieldType);
        	buffer.append(" dataType=").append(dataType);
        	buffer.append(" importance=").append(importance);
        	buffer.append("]");
        	return buffer.toString();
        }

        public Long getAssetTemplateFieldID() {
            return assetTemplateFieldID;
        }

        public void setAssetTemplateFieldID(Long assetTemplateFieldID) {
            this.assetTemplateFieldID = assetTemplateFieldID;
        }

        public int getDataType() {
            return dataType;
        }

        public void setDataType(int dataType) {
            this.dataType = dataType;
        }

        @Override
        public String getFieldName() {
            return fieldName;
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }

        public int getFieldType() {
            return fieldType;
        }

        public void setFieldType(int fieldType) {
            this.fieldType = fieldType;
        }

        public int getImportance() {
            return importance;
        }

        public void setImportance(int importance) {
            this.importance = importance;
        }

        public int getTemplateType() {
            return templateType;
        }

        public void setTemplateType(int templateType) {
            this.templateType = templateType;
        }

        public List getAllowedValues() {
            return allowedValues;
        }
        
        public void setAllowedValues(List allowedValues) {
            this.allowedValues = allowedValues;
        }

        public int getMaxTextLength() {
            return maxTextLength;
        }
    }

    /**
     * Dropdown option that pairs an ID with a display value. Dropdown tests pass a list of these
     * as a field's allowedValues, and AssetXML is expected to map a value to its option ID and an
     * option ID back to its value.
     */
    static class AssetTemplateDropdownOptionImpl implements TemplateDropdownOptionInterface {
    	
        Long dropdownOptionID;
        String dropdownOptionValue;
        public AssetTemplateDropdownOptionImpl(Long dropdownOptionID, String dropdownOptionValue) {
        	this.dropdownOptionID = dropdownOptionID;
        	this.dropdownOptionValue = dropdownOptionValue;
        }

		public String getOptionValue() {
			return dropdownOptionValue;
		}

		public void setDropdownOption(String dropdownOptionValue) {
			this.dropdownOptionValue = dropdownOptionValue;
		}

		public Long getDropdownOptionID() {
			return dropdownOptionID;
		}

		public void setDropdownOptionID(Long dropdownOptionID) {
			this.dropdownOptionID = dropdownOptionID;
		}
    }

    // just for testing
    static class AssetTemplateHierarchyImpl extends AssetTemplateHierarchyBase {

        /**
         * Parent link returned by getAncestorValue. The reset and ordinal tests expect AssetXML to
         * follow it so that ancestor fields count as template fields.
         */
        AssetTemplateHierarchyBase ancestor = null;
        /**
         * Starts as four null slots. The getter returns this array object itself, and the setter
         * stores the caller's array without copying.
         */
        Long[] compositeFieldIDs = new Long[4];
        
        @SuppressWarnings("rawtypes")
		public List myFieldValues = new ArrayList();

        public void addField(AssetTemplateFieldInterface field) {
        	myFieldValues.add(field);
        }

        /**
         * Prints only this level's fields; the ancestor is not shown.
         */
        @Override
        public String toString() {
        	StringBuffer buffer = new StringBuffer();
        	buffer.append("AssetTemplateHierarchyImpl[");
        	buffer.append(" allFieldValues=").append(myFieldValues);
        	buffer.append("]");
        	return buffer.toString();
        }

        /**
         * Returns null for every instance, like getFullTemplateName below.
         */
        public Long getTemplateID() {
            return null;
        }
        public String getFullTemplateName() {
            return null;
        }

        public Long[] getInheritedCompositeTemplateIDs() {
            return compositeFieldIDs;
        }
        public void setInheritedCompositeTemplateIDs(Long[] compositeFieldIDs) {
        	this.compositeFieldIDs = compositeFieldIDs;
        }
        public AssetTemplateHierarchyBase getAncestorValue() {
            return ancestor;
        }
        public void setAncestorValue(AssetTemplateHierarchyBase newAncestor) {
            this.ancestor = newAncestor;
        }
        @SuppressWarnings("rawtypes")
		public List getFieldValues() {
            return myFieldValues;
        }
    }


    /**
     * The static parseXML needs no template. Both identical entries come back in order, the
     * lowercase dataType text still maps to data type 0, and fieldID 1 is parsed into a Long.
     */
    public void testXMLParse() throws Exception {
        String XML =
            "<asset>" +
                "<field>" +
                    "<name>description</name>" +
                    "<dataType>text</dataType>" +
                    "<fieldID>1</fieldID>" +
                    "<data>Robin</data>" +
                "</field>" +
                "<field>" +
                    "<name>description</name>" +
                    "<dataType>text</dataType>" +
                    "<fieldID>1</fieldID>" +
                    "<data>Robin</data>" +
                "</field>" +
            "</asset>";

        AssetXML.FieldItem[] items = AssetXML.parseXML(XML);

        assertNotNull("fieldItems", items);
        assertEquals("number of field items", 2, items.length);
        assertEquals("name", "description", items[0].getFieldName());
        assertEquals("data", "Robin", items[0].getNormalizedData());
        assertEquals("type", 0, items[0].getDataType());
        assertEquals("fieldID", 1L, items[0].getAssetTemplateFieldID().longValue());
    }



    /**
     * Builds two FieldItemForDigester objects through FieldItemCreationFactory.createObject(null).
     * The first gets only a name and data; the second gets all four values. toStringHelper must
     * emit just the concatenated field elements, with no surrounding asset element. dataType and
     * fieldID are left out where they were never set, and data comes last in each element.
     */
    public void testToStringHelper() throws Exception {
    	AssetXML.FieldItemForDigester[] items = new AssetXML.FieldItemForDigester[2];
    	items[0] = (AssetXML.FieldItemForDigester) new AssetXML.FieldItemCreationFactory().createObject(null);
    	items[1] = (AssetXML.FieldItemForDigester) new AssetXML.FieldItemCreationFactory().createObject(null);
        items[0].setFieldName("item1name");
        items[0].setData("item1data");
        items[1].setFieldName("item2name");
        items[1].setAssetTemplateFieldID(new Long(1));
        items[1].setType("Text");
        items[1].setData("item2data");
        String XML = AssetXML.toStringHelper(items);
        String expectedXML = "<field>" +
            "<name><![CDATA[item1name]]></name>" +
            // dont have type or fieldID and thats ok
            "<data><![CDATA[item1data]]></data>" +
            "</field>" +
            "<field>" +
            "<name><![CDATA[item2name]]></name>" +
            "<dataType>Text</dataType>" +
            "<fieldID>1</fieldID>" +
            "<data><![CDATA[item2data]]></data>" +
            "</field>";
        assertEquals("Invalid XML returned",
            "<field>" +
            "<name><![CDATA[item1name]]></name>" +
            // dont have type or fieldID
            "<data><![CDATA[item1data]]></data>" +
            "</field>" +
            "<field>" +
            "<name><![CDATA[item2name]]></name>" +
            "<dataType>Text</dataType>" +
            "<fieldID>1</fieldID>" +
            "<data><![CDATA[item2data]]></data>" +
            "</field>", XML);
    }

    /**
     * Tests the outcome when a user swaps the names in a template
     * The values stay paired with the ids, the names are irrelevant
     * 
     * @throws Exception
     */
    public void testUserSwapsNamesOfFieldsInTemplate() throws Exception {
        Long id1 = new Long(1);
        Long id2 = new Long(2);
        Long id3 = new Long(3);
        String XML =
            "<asset>" +
                "<field>" +
                "<name>a</name>" +
                "<data>a data</data>" +
                "<fieldID>1</fieldID>" +
                "</field>" +
                "<field>" +
                "<name>b</name>" +
                "<data>b data</data>" +
                "<fieldID>2</fieldID>" +
                "</field>" +
                "<field>" +
                "<name>c</name>" +
                "<data>c data</data>" +
                "<fieldID>3</fieldID>" +
                "</field>" +
            "</asset>";

    	// The template assigns the names in reverse of the XML: ID 1 is named c, ID 2 b and ID 3
    	// a, while the XML pairs a with 1 and c with 3. Values follow IDs, so ID 1 still reads "a
    	// data". toString writes each entry under its template name, so the entry with ID 1
    	// becomes c but keeps "a data".
    	AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
    	AssetTemplateFieldImpl field1 = new AssetTemplateFieldImpl();
    	field1.setFieldName("c");
    	field1.setAssetTemplateFieldID(id1);
    	AssetTemplateFieldImpl field2 = new AssetTemplateFieldImpl();
    	field2.setFieldName("b");
    	field2.setAssetTemplateFieldID(id2);
    	AssetTemplateFieldImpl field3 = new AssetTemplateFieldImpl();
    	field3.setFieldName("a");
    	field3.setAssetTemplateFieldID(id3);
    	hierarchy.myFieldValues.add(field1);
    	hierarchy.myFieldValues.add(field2);
    	hierarchy.myFieldValues.add(field3);
        AssetXML xml = new AssetXML(0, hierarchy,
            "<asset>" +
	            "<field>" +
	            "<name>a</name>" +
	            "<data>a data</data>" +
	            "<fieldID>1</fieldID>" +
	            "</field>" +
	            "<field>" +
	            "<name>b</name>" +
	            "<data>b data</data>" +
	            "<fieldID>2</fieldID>" +
	            "</field>" +
	            "<field>" +
	            "<name>c</name>" +
	            "<data>c data</data>" +
	            "<fieldID>3</fieldID>" +
	            "</field>" +
            "</asset>");

        String valueField1 = "";
        String valueField2 = "";
        String valueField3 = "";
		try {
	        valueField1 = xml.getDataValue(id1);
	        valueField2 = xml.getDataValue(id2);
	        valueField3 = xml.getDataValue(id3);
		} catch (AssetXML.FieldNotFoundException e) {
			fail("Even though the user swapped the field names in the template both fields should still exist");
		}
		assertEquals("Field 1 data", "a data", valueField1);
		assertEquals("Field 2 data", "b data", valueField2);
		assertEquals("Field 3 data", "c data", valueField3);
        
        String XML_CONVERTED = 
        	"<asset>" +
	            "<field>" +
	            "<name><![CDATA[c]]></name>" +
	            "<dataType>Text</dataType>" +
	            "<fieldID>1</fieldID>" +
	            "<data><![CDATA[a data]]></data>" +
	            "</field>" +
	            "<field>" +
	            "<name><![CDATA[b]]></name>" +
	            "<dataType>Text</dataType>" +
	            "<fieldID>2</fieldID>" +
	            "<data><![CDATA[b data]]></data>" +
	            "</field>" +
	            "<field>" +
	            "<name><![CDATA[a]]></name>" +
	            "<dataType>Text</dataType>" +
	            "<fieldID>3</fieldID>" +
	            "<data><![CDATA[c data]]></data>" +
	            "</field>" +
	        "</asset>";
        assertEquals("Template should contain both fields", XML_CONVERTED, xml.toString());
    }

    /**
     * The XML entries carry no fieldIDs, so binding is by name only. Under templateA, desc binds
     * to ID 1 and description stays unbound. After setAssetTemplateHierarchy(templateB),
     * description binds to ID 2 and ID 1 is gone. getAssetTemplateHierarchy then returns
     * templateB, which the last assertion checks by comparing the field lists.
     */
    public void testSetTemplate() throws Exception {
        String XML =
            "<asset>" +
                "<field>" +
                    "<name>description</name>" +
                    "<data>from description</data>" +
                "</field>" +
                "<field>" +
                    "<name>desc</name>" +
                    "<data>from desc</data>" +
                "</field>" +
            "</asset>";

        AssetTemplateFieldImpl templateAField = new AssetTemplateFieldImpl();
        templateAField.setAssetTemplateFieldID(new Long(1));
        templateAField.setFieldName("desc");
        templateAField.setDataType(0);
        AssetTemplateHierarchyImpl templateA = new AssetTemplateHierarchyImpl();
        templateA.myFieldValues.add(templateAField);

        AssetTemplateFieldImpl templateBField = new AssetTemplateFieldImpl();
        templateBField.setAssetTemplateFieldID(new Long(2));
        templateBField.setFieldName("description");
        templateBField.setDataType(0);
        AssetTemplateHierarchyImpl templateB = new AssetTemplateHierarchyImpl();
        templateB.myFieldValues.add(templateBField);

        AssetXML xml = new AssetXML(0, templateA, XML);

        assertEquals("should have field", "from desc", xml.getDataValue(new Long(1)));
        try {
            xml.getDataValue(new Long(2));
            fail("should not have field");
        } catch(AssetXML.FieldNotFoundException ex) {
            // expected
        }
        xml.setAssetTemplateHierarchy(templateB);
        assertEquals("should have field", "from description", xml.getDataValue(new Long(2)));
        try {
            xml.getDataValue(new Long(1));
            fail("should not have field");
        } catch(AssetXML.FieldNotFoundException ex) {
            // expected
        }

        AssetTemplateHierarchyImpl found = (AssetTemplateHierarchyImpl)xml.getAssetTemplateHierarchy();
        assertNotNull(found);
        assertEquals("fields", templateB.myFieldValues, found.myFieldValues);
    }

    @Override
    protected void setUp() throws Exception {
        // clearErrorList is a static call, so whatever it empties is class-wide rather than per
        // AssetXML instance. Calling it at the start of every test keeps entries from earlier
        // tests out of this one.
        AssetXML.clearErrorList();
        super.setUp();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }



    /**
     * Shortest overload: asserts one conversion under the default message "Invalid conversion".
     */
    private static final void exerciseConversion(String expected, String input, int inputType, int outputType) {
       exerciseConversion("Invalid conversion", expected, input, inputType, outputType);
    }

    /**
     * The core check: convertToDataType(input, inputType, outputType) must equal expected exactly.
     * An empty string is how these tests see rejected input.
     */
    private static final void exerciseConversion(String message, String expected, String input, int inputType, int outputType) {
        assertEquals(message, expected, AssetXML.convertToDataType(input, inputType, outputType));
    }

    /**
     * Repeats one expectation for every source type in inputTypes. For example, types -1, 4, 0 and
     * 13 must all turn "On" into "Yes" for target 7. The first mismatch stops the loop through
     * assertEquals.
     */
    private static final void exerciseConversion(String expected, String input, int inputTypes[], int outputType) {
        for (int i = 0; i < inputTypes.length; i++) {
            exerciseConversion(expected, input, inputTypes[i], outputType);
        }
    }

    /**
     * Target 7: from the four text-like source types, On, true and yes in any letter case become
     * Yes. Everything else, blank included, becomes No. Sources 1, 2, 3 and 16 also give No, even
     * for "1" or "0", because the value is not read as a flag. When source and target are both 7,
     * the value passes through untouched, as "bogus" shows.
     */
    public void testConversionToCheckbox() throws Exception {
        int[] types = new int[] { -1, 4, 0, 13  };

        exerciseConversion("Yes", "On", types, 7);
        exerciseConversion("Yes", "TrUe", types, 7);
        exerciseConversion("Yes", "true", types, 7);
        exerciseConversion("Yes", "TRUE", types, 7);
        exerciseConversion("Yes", "yEs", types, 7);
        exerciseConversion("Yes", "YES", types, 7);
        exerciseConversion("Yes", "yes", types, 7);

        exerciseConversion("No", "", types, 7);
        exerciseConversion("No", "On a clear day", types, 7);
        exerciseConversion("No", "Off", types, 7);
        exerciseConversion("No", "off", types, 7);
        exerciseConversion("No", "no", types, 7);
        exerciseConversion("No", "false", types, 7);
        exerciseConversion("No", "absolutely anything else", types, 7);
        exerciseConversion("No", "1", types, 7);
        exerciseConversion("No", "1", 1, 7); //make sure we actually convert to text before interpreting
        exerciseConversion("No", "0", 1, 7); //make sure we actually convert to text before interpreting
        exerciseConversion("No", "20050930", 2, 7); //make sure we actually convert to text before interpreting
        exerciseConversion("No", "100.04", 3, 7); //make sure we actually convert to text before interpreting
        exerciseConversion("No", "2004", 16, 7); //make sure we actually convert to text before interpreting
        
        exerciseConversion("bogus",  "bogus",  7, 7); //when types are same dont change it for integrity reasons
    }

    /**
     * Target 3 yields an integer string of hundredths with symbol and grouping removed:
     * "$999,999,999.99" gives "99999999999", "100.04" gives "10004", and "102" gives "10200".
     * Negative, spaced or mixed text becomes empty. Source 1 is multiplied by 100 ("1232" to
     * "123200"). Sources 2, 16 and 7 give empty, and 3 to 3 is left alone.
     */
    public void testConversionToCurrency() throws Exception {
        int[] types = new int[] { -1, 4, 13, 0  };

        exerciseConversion("99999999999", "$999,999,999.99", types, 3);
        exerciseConversion("", "On", types, 3);
        exerciseConversion("10004", "100.04", types, 3);
        exerciseConversion("10010004", "100,100.04", types, 3);
        exerciseConversion("10200", "102", types, 3);
        exerciseConversion("0", "0", types, 3);
        exerciseConversion("9800", "$98", types, 3);
        exerciseConversion("", "abc 123 456 78 23", types, 3);
        exerciseConversion("12345", "$123.45", types, 3);
        exerciseConversion("12345", HttpTestUtil.currencyToLocalizedString(12345L), types, 3);
        exerciseConversion("", "123 456", types, 3);
        exerciseConversion("", "-123", types, 3);
        exerciseConversion("", "", types, 3); //allows blanks.
        

        //assumes that you have already normalized numbers  (at a lesser step artist did that)
        exerciseConversion("123200", "1232", 1, 3); 
        exerciseConversion("", "", 1, 3);

        //should not allow any of these sort of dates to be converted
        exerciseConversion("", "2004", 16, 3); 
        exerciseConversion("", "20050802", 2, 3); 

        exerciseConversion("xxsdafafd",  "xxsdafafd",  3, 3); //unchanged when types are the same

        //  these bogus ones should be turned in to nothing
        exerciseConversion("", "On", 7, 3);
        exerciseConversion("", "Off", 7, 3);
    }

    /**
     * Snapshot of the context LocaleHelper's preferred language, current locale and fine currency
     * character code, taken at construction. set changes only the language and locale, while reset
     * writes all three back. Each locale test builds one before changing anything and calls reset
     * in finally, so a failed assertion cannot leave a changed locale for later tests.
     */
    static final class TestLocaleHelperState {
        private LocaleHelper.PreferredLanguage originalPreferredLanguage;
        private String originalLocaleHelper_locale;
        private String originalFineCurrencyCharacterCode;
        public TestLocaleHelperState() {
            final LocaleHelper lh = UserContext.getMyContextLocaleHelper();
            this.originalPreferredLanguage = lh.getPreferredLangauge();
            this.originalLocaleHelper_locale = lh.getCurrentLocale();
            this.originalFineCurrencyCharacterCode = lh.getFineCurrencyCharacterCode();
        }
        public void set(LocaleHelper.PreferredLanguage preferredLanguage, String localeHelper_locale) {
            final LocaleHelper lh = UserContext.getMyContextLocaleHelper();
            lh.setPreferredLanguage(preferredLanguage);
            lh.setCurrentLocale(localeHelper_locale);
        }
        /**
         * Restoring the currency code as well undoes any change to it made during the test, even
         * though set never touches it.
         */
        public void reset() {
            final LocaleHelper lh = UserContext.getMyContextLocaleHelper();
            lh.setPreferredLanguage(originalPreferredLanguage);
            lh.setCurrentLocale(originalLocaleHelper_locale);
            lh.setFineCurrencyCharacterCode(originalFineCurrencyCharacterCode);
        }
    }
    /**
     * Under the German locale string, the comma-decimal amount with a trailing euro sign gives
     * 12346 hundredths, and the dollar form is rejected. Under the US string, the dollar form
     * gives 12345 and the euro form is rejected. Currency parsing follows only the current
     * locale's format.
     */
    public void testConversionToCurrency_LocaleSpecific() throws Exception {
        TestLocaleHelperState lhState = new TestLocaleHelperState();
        try {
            int[] types = new int[] { -1, 4, 13, 0  };

            lhState.set(LocaleHelper.PreferredLanguage.ENGLISH, "de,DE, "); // Berlin
            exerciseConversion("12346", "123,46 \u20ac", types, 3);
            exerciseConversion("", "$123.45", types, 3);

            lhState.set(LocaleHelper.PreferredLanguage.ENGLISH, "en,US, "); // NYC
            exerciseConversion("12345", "$123.45", types, 3);
            exerciseConversion("", "123,46 \u20ac", types, 3);
        } finally {
            lhState.reset();
        }
    }

    /**
     * Testing convert from simple types to date
     *
     * @throws Exception
     */
    public void testConversionToDate() throws Exception {
        // Target 2 normalizes to yyyyMMdd. Month names, M/d/yy, MM/dd/yyyy, dashes, compact
        // yyyyMMdd and year-first forms all parse, and two-digit years 91, 98 and 99 become 1991,
        // 1998 and 1999. A date followed by text parses, but text before it does not. A lone year,
        // "0", "5/99" and currency-like input give empty. Source 1 gives empty even for
        // "20050501", as do 16, 3 and 7, while 2 to 2 is unchanged.
        int[] types = new int[] { -1, 4, 13, 0  };

        exerciseConversion("", "", types, 2); //allows blanks
        exerciseConversion("19980105", "January 5, 1998", types, 2);
        exerciseConversion("19980105", "Jan 5, 1998", types, 2);
        exerciseConversion("19910506", "5/6/91", types, 2);
        exerciseConversion("19980905", "09/05/1998", types, 2);
        exerciseConversion("19980905", "09/05/98", types, 2);
        exerciseConversion("19980905", "09-05-1998", types, 2);

        exerciseConversion("19980905", "19980905", types, 2);
        exerciseConversion("19980905", "1998/09/05", types, 2);
        exerciseConversion("19980905", "1998-09-05", types, 2);
        exerciseConversion("", "0", types, 2);
        exerciseConversion("", "$98", types, 2);
        exerciseConversion("", "abc 123 456 78 23", types, 2);
        exerciseConversion("", "1993", types, 2); // a year alone is not a date, 5/6/91 is ok though
        exerciseConversion("19990506", "5/6/99", types, 2);
        exerciseConversion("", "5/99", types, 2);
        exerciseConversion("", "test 5/6/99", types, 2);
        exerciseConversion("19990506", "5/6/99 test", types, 2);  // a leading date is picked out

        //assumes that you have already normalized numbers  (at a lesser step artist did that)
        exerciseConversion("", "20050501", 1, 2);
        exerciseConversion("", "", 1, 2);

        exerciseConversion("", "2005", 16, 2);

        exerciseConversion("bogus",  "bogus",  2, 2); 

        //should not allow currencies to be converted to dates
        exerciseConversion("",  "100",  3, 2); 

        //  these bogus ones should be turned in to nothing
        exerciseConversion("", "On", 7, 2);
        exerciseConversion("", "Off", 7, 2);
    }


    /**
     * French settings parse day-first numbers and French month names and reject month-first forms;
     * US settings reverse that. The year-first form 1999-12-21 from source 0 parses the same under
     * both locales, so this form does not depend on locale.
     */
    public void testConversionToDate_LocaleSpecific() throws Exception {
        TestLocaleHelperState lhState = new TestLocaleHelperState();
        try {
            int[] types = new int[] { -1, 4, 13, 0  };

            // fr specific, change to en based locales cause the differences to cause parse to fail
            lhState.set(LocaleHelper.PreferredLanguage.ENGLISH, "fr,FR, "); // Paris
            exerciseConversion("19980925", "25 septembre 1998", types, 2);
            exerciseConversion("19980925", "25 sept. 1998", types, 2);
            exerciseConversion("19980925", "25/9/1998", types, 2);
            exerciseConversion("", "septembre 25, 1998", types, 2);
            exerciseConversion("", "sept. 25, 1998", types, 2);
            exerciseConversion("", "9/25/1998", types, 2);
            
            // en_US specific
            lhState.set(LocaleHelper.PreferredLanguage.ENGLISH, "en,US, "); // NYC
            exerciseConversion("", "25 September 1998", types, 2);
            exerciseConversion("", "25 Sep 1998", types, 2);
            exerciseConversion("", "25/9/1998", types, 2);
            exerciseConversion("19980925", "September 25, 1998", types, 2);
            exerciseConversion("19980925", "Sep 25, 1998", types, 2);
            exerciseConversion("19980925", "9/25/1998", types, 2);

              // try different exporter formats for the same date for different locales
              lhState.set(LocaleHelper.PreferredLanguage.ENGLISH, "fr,FR, "); // Paris
              exerciseConversion("19991221", "1999-12-21", 0, 2);

              lhState.set(LocaleHelper.PreferredLanguage.ENGLISH, "en,US, "); // NYC
              exerciseConversion("19991221", "1999-12-21", 0, 2);

        } finally {
            lhState.reset();
        }
    }

    /**
     * Target 1 rounds to a whole number: "100.04" gives "100" and "100,100.99" gives "100101".
     * Letters, inner spaces, parentheses or a minus sign give empty, and a leading dollar sign is
     * stripped. From source 3 the value is read as hundredths and rounded, so "9800" gives "98"
     * and "9851" gives "99". Sources 16, 2 and 7 give empty.
     */
    public void testConversionToNumber() throws Exception {
        int[] types = new int[] { -1, 4, 13, 0  };

        exerciseConversion("", "On", types, 1);
        // Long.MAX_VALUE passes through unchanged, so the full positive long range is accepted.
        exerciseConversion(String.valueOf(Long.MAX_VALUE), String.valueOf(Long.MAX_VALUE), types, 1);
        exerciseConversion("100",  "100.04",  types, 1);
        exerciseConversion("100101",  "100,100.99",  types, 1);
        exerciseConversion("","",  types, 1);
        exerciseConversion("","abc 123 456 78 23",  types, 1);
        exerciseConversion("","123 abc",  types, 1);
        exerciseConversion("","123abc",  types, 1);
        exerciseConversion("","123 456 78 23",  types, 1);
        exerciseConversion("","(123)",  types, 1);
        exerciseConversion("","-123",  types, 1);  // not supported
        exerciseConversion("98","$98",  types, 1);

        exerciseConversion("xxsdafafd",  "xxsdafafd",  1, 1); //unchanged when types are the same

        //should not allow any of these sort of dates to be converted unless they look like numbers
        exerciseConversion("", "2014", 16, 1); 
        exerciseConversion("", "20050802", 2, 1); 
        exerciseConversion("98", "9800", 3, 1);
        exerciseConversion("99", "9851", 3, 1);

        //  these bogus ones should be turned in to nothing
        exerciseConversion("", "On", 7, 1);
        exerciseConversion("", "Off", 7, 1);
    }

    /**
     * With German settings the comma is the decimal mark and the dot groups thousands, so "123,46"
     * rounds to 123 and "123.45" reads as 12345. US settings swap the two marks, giving 123 and
     * 12346.
     */
    public void testConversionToNumber_LocaleSpecific() throws Exception {
        TestLocaleHelperState lhState = new TestLocaleHelperState();
        try {
            int[] types = new int[] { -1, 4, 13, 0  };

            lhState.set(LocaleHelper.PreferredLanguage.ENGLISH, "de,DE, "); // Berlin
            exerciseConversion("123", "123,46", types, 1);
            exerciseConversion("12345", "123.45", types, 1);

            lhState.set(LocaleHelper.PreferredLanguage.ENGLISH, "en,US, "); // NYC
            exerciseConversion("123", "123.45", types, 1);
            exerciseConversion("12346", "123,46", types, 1);

        } finally {
            lhState.reset();
        }

    }


    /**
     * Currently we convert to text fields by chopping off the end of a string
     * when it is too long
     *
     * @throws Exception
     */
    public void testConversionToText() throws Exception {
        // Sources -1, 4 and 13 are cut to their first 50 characters, while 0 to 0 keeps the whole
        // string. Other sources are rendered for display: "20050802" from 2 becomes "8/2/2005",
        // "9800" from 3 becomes "$98.00", unparseable "asedf9800" from 3 becomes empty, and 7
        // keeps Yes or No.
        String reallyLongString = RandomHelper.getChars(1001);

        int[] types = new int[] { -1, 4 };
        exerciseConversion(reallyLongString.substring(0, 50), reallyLongString, types, 0);
        types = new int[] { -1, 13 };
        exerciseConversion(reallyLongString.substring(0, 50), reallyLongString, types, 0);
        exerciseConversion(reallyLongString, reallyLongString, 0, 0); // no change for datatype same

        exerciseConversion("1000", "1000", 1, 0); // allow numbers to turn into text
        exerciseConversion("2014", "2014", 16, 0); // allow numbers to turn into text
        exerciseConversion("8/2/2005", "20050802", 2, 0); // allow format to change thru text
        exerciseConversion("$98.00", "9800", 3, 0); // allow format to change thru text
        exerciseConversion("", "asedf9800", 3, 0); // allow format to change thru text

        // convert from checkbox and give back real formatted Yes and No
        exerciseConversion("Yes", "Yes", 7, 0);
        exerciseConversion("No", "No", 7, 0);
    }

    /**
     * Memo conversion truncates long text to the memo length
     *
     * @throws Exception
     */
    public void testConversionToMemo() throws Exception {
        // Memo target 4 cuts to the first 1000 characters from sources -1, 0 and 13, and 4 to 4
        // keeps the full string even when it is longer. Numbers, years, dates, currency and Yes/No
        // come out as they do for text targets.
        String reallyLongString = RandomHelper.getChars(1000) + "a";

        exerciseConversion(reallyLongString.substring(0, 1000), reallyLongString, -1, 4);
        exerciseConversion("No conversion should be done when types are unchanging.  Even if length too long", reallyLongString, reallyLongString, 4, 4);
        exerciseConversion(reallyLongString.substring(0, 1000), reallyLongString, 0, 4);
        exerciseConversion(reallyLongString.substring(0, 1000), reallyLongString, 13, 4);
        exerciseConversion("1000", "1000", 1, 4);
        exerciseConversion("2014", "2014", 16, 4);
        exerciseConversion("8/2/2005", "20050802", 2, 4);
        exerciseConversion("$98.00", "9800", 3, 4);

        // convert from checkbox and give back real formatted Yes and No
        exerciseConversion("Yes", "Yes", 7, 4);
        exerciseConversion("No", "No", 7, 4);

    }


    /**
     * Both template fields carry ID 1 but have templateType 1 and 0. CopyAssetXML built from this
     * hierarchy must expose exactly one field through getAllFieldValues, the templateType 1 field
     * named itemcopy.
     */
    public void testGetAllFieldsForCopy() throws Exception {
        AssetTemplateFieldImpl field = new AssetTemplateFieldImpl();
        field.setAssetTemplateFieldID(new Long(1));
        field.setFieldName("itemcopy");
        field.setTemplateType(1);
        field.setFieldType(0);
        field.setDataType(0);
        AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
        hierarchy.myFieldValues.add(field);
        field = new AssetTemplateFieldImpl();
        field.setAssetTemplateFieldID(new Long(1));
        field.setFieldName("bibdesc");
        field.setTemplateType(0);
        field.setFieldType(0);
        field.setDataType(0);
        hierarchy.myFieldValues.add(field);

        CopyAssetXML xml = new CopyAssetXML(hierarchy);
        List list = xml.getAssetTemplateHierarchy().getAllFieldValues();
        AssetTemplateFieldImpl impl = (AssetTemplateFieldImpl) list.get(0);
        assertEquals("should only see copy flavor", "itemcopy", impl.getFieldName());
        assertEquals("should only see copy flavor", 1, list.size());

    }



    /**
     * Irish English settings accept the day-first "25/9/2005" and reject month-first input with
     * error type 2 and data type 2. Switching to US settings afterwards makes getDataValue return
     * "9/25/2005", so the stored date does not depend on the locale used to enter it. null and
     * blank are accepted because importance is the default 0.
     */
    public void testSetDataValue_LocaleSupportDate() throws Exception {
        TestLocaleHelperState lhState = new TestLocaleHelperState();
        try {
            lhState.set(LocaleHelper.PreferredLanguage.ENGLISH, "en,IE, "); // Dublin
            AssetTemplateFieldImpl field = new AssetTemplateFieldImpl();
            field.setAssetTemplateFieldID(new Long(200)); // dummy
            field.setFieldName("xxx");
            field.setDataType(2);

            AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
            hierarchy.myFieldValues.add(field);

            AssetXML xml = new AssetXML(0, hierarchy, "<asset></asset>");

            // automatically allows null
            xml.setDataValue(new Long(200), null, true);
            assertEquals("", xml.getDataValue(new Long(200)));

            // allows blanks
            xml.setDataValue(new Long(200), "", true);
            assertEquals("", xml.getDataValue(new Long(200)));

            // in locale specific formatting
            xml.setDataValue(new Long(200), "25/9/2005", true);

            try {
                xml.setDataValue(new Long(200), "9/25/2005", true); // invalid data
                fail("invalid locale formatted date value");
            } catch (FieldInvalidException ex) {
                assertEquals(2, ex.getValue().getErrorType());
                assertEquals(2, ex.getValue().getFieldDataType());
                // expected
            }            

            // locale changed... have prove it by getting back a fully localized String
            lhState.set(LocaleHelper.PreferredLanguage.ENGLISH, "en,US, "); 
            assertEquals("9/25/2005", xml.getDataValue(new Long(200)));     
        } finally {
            lhState.reset();
        }
    }

    /**
     * Test export support when the export is in the exporter format
     * Test code to convert the value in to what is in the db
     * 
     * @throws Exception
     */
    public void testSetDataValue_ExportSupportDate() throws Exception { 
        // Without any locale change, the yyyyMMdd, yyyy-MM-dd and yyyy/MM/dd forms all store the
        // same date. Each reads back as "9/25/2005" in the default context locale.
        try {
            AssetTemplateFieldImpl field = new AssetTemplateFieldImpl();
            field.setAssetTemplateFieldID(new Long(200)); // dummy
            field.setFieldName("xxx");
            field.setDataType(2);

            AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
            hierarchy.myFieldValues.add(field);

            AssetXML xml = new AssetXML(0, hierarchy, "<asset></asset>");

            xml.setDataValue(new Long(200), "20050925", true); // exporter format date
            assertEquals("9/25/2005", xml.getDataValue(new Long(200))); // localized

            xml.setDataValue(new Long(200), "2005-09-25", true); // exporter format alternate
            assertEquals("9/25/2005", xml.getDataValue(new Long(200)));


            xml.setDataValue(new Long(200), "2005/09/25", true); // exporter format alternate
            assertEquals("9/25/2005", xml.getDataValue(new Long(200)));
        } finally {

        }
    }

    /**
     *
     * Testing the signature of the method to see if active, actual functionality tested above
     *
     * @throws Exception
     */
    public void testSetDataValue_LocaleSupportCurrency() throws Exception {
        // Stores the comma-decimal euro amount under German settings and reads it back under US
        // settings as "$123.46". The amount is kept, and only its formatting follows the reader's
        // locale. An unparseable string is rejected with error type 2 and data type 3.
        TestLocaleHelperState lhState = new TestLocaleHelperState();
        try {
            lhState.set(LocaleHelper.PreferredLanguage.ENGLISH, "de,DE, "); // Berlin
            AssetTemplateFieldImpl field = new AssetTemplateFieldImpl();
            field.setAssetTemplateFieldID(new Long(200)); // dummy
            field.setFieldName("xxx");
            field.setDataType(3);

            AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
            hierarchy.myFieldValues.add(field);

            AssetXML xml = new AssetXML(0, hierarchy, "<asset></asset>");

            // automatically allows null
            xml.setDataValue(new Long(200), null, true);
            assertEquals("", xml.getDataValue(new Long(200)));

            // allows blanks
            xml.setDataValue(new Long(200), "", true);
            assertEquals("", xml.getDataValue(new Long(200)));

            // in locale specific formatting
            xml.setDataValue(new Long(200), "123,46 \u20ac", true);

            try {
                xml.setDataValue(new Long(200), "zsadkljfasdf", true); // invalid data
                fail("invalid number/currency value");
            } catch (FieldInvalidException ex) {
                assertEquals(2, ex.getValue().getErrorType());
                assertEquals(3, ex.getValue().getFieldDataType());
                // expected
            }

            // locale changed... have prove it by getting back a fully localized String and converting it back to a number blob
            lhState.set(LocaleHelper.PreferredLanguage.ENGLISH, "en,US, "); // en_US 
            assertEquals("$123.46", xml.getDataValue(new Long(200)));
        } finally {
            lhState.reset();
        }
    }

    /**
     *
     * Testing the signature of the method to see if active, actual functionality tested above
     *
     * @throws Exception
     */
    public void testSetDataValue_LocaleSupportNumber() throws Exception {
        // The German "123,7" is rounded when stored, so reading it under US settings gives "124".
        // Rejected text reports error type 2 with data type 1.
        TestLocaleHelperState lhState = new TestLocaleHelperState();
        try {
            lhState.set(LocaleHelper.PreferredLanguage.ENGLISH, "de,DE, "); // Berlin 
            AssetTemplateFieldImpl field = new AssetTemplateFieldImpl();
            field.setAssetTemplateFieldID(new Long(200)); // dummy
            field.setFieldName("xxx");
            field.setDataType(1);

            AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
            hierarchy.myFieldValues.add(field);

            AssetXML xml = new AssetXML(0, hierarchy, "<asset></asset>");

            // automatically allows null
            xml.setDataValue(new Long(200), null, true);
            assertEquals("", xml.getDataValue(new Long(200)));

            // allows blanks
            xml.setDataValue(new Long(200), "", true);
            assertEquals("", xml.getDataValue(new Long(200)));

            // in locale specific formatting
            xml.setDataValue(new Long(200), "123,7", true);

            try {
                xml.setDataValue(new Long(200), "zsadkljfasdf", true); // invalid data
                fail("invalid number");
            } catch (FieldInvalidException ex) {
                assertEquals(2, ex.getValue().getErrorType());
                assertEquals(1, ex.getValue().getFieldDataType());
                // expected
            }


            // locale changed... have prove it by getting back a fully localized String and converting it back to a number blob
            lhState.set(LocaleHelper.PreferredLanguage.ENGLISH, "en,US, "); // en_US
            assertEquals("124", xml.getDataValue(new Long(200)));
        } finally {
            lhState.reset();
        }
    }


    /**
     * A 60-character value for data type 0 exceeds the 50-character limit and raises error type 1
     * with data type 0. null is then accepted because importance is 0, and it reads back as an
     * empty string.
     */
    public void testSetDescriptionText_TooLong() throws Exception {
        AssetTemplateFieldImpl field = new AssetTemplateFieldImpl();
        field.setAssetTemplateFieldID(new Long(1)); // Dummy.
        field.setFieldName("description");
        field.setFieldType(2); // Dummy.
        field.setDataType(0);  // Dummy.

        AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
        hierarchy.myFieldValues.add(field);

        AssetXML xml = new AssetXML(0, hierarchy);

        try {
            xml.setDataValue(new Long(1), RandomHelper.getChars(60), true);
            fail("should not be set because it is too long");
        } catch (FieldInvalidException ex) {
            assertEquals(1, ex.getValue().getErrorType());
            assertEquals(0, ex.getValue().getFieldDataType());
            // expected
        }
        xml.setDataValue(new Long(1), null, true);
        String val = xml.getDataValue(new Long(1));
        assertEquals("", val);
    }


    /**
     * Same pattern for data type 4: 1010 characters raise error type 1, in line with the
     * 1000-character cut in testConversionToMemo.
     */
    public void testSetDescriptionMemo_TooLong() throws Exception {
        AssetTemplateFieldImpl field = new AssetTemplateFieldImpl();
        field.setAssetTemplateFieldID(new Long(1)); // Dummy.
        field.setFieldName("description");
        field.setFieldType(2); // Dummy.
        field.setDataType(4);  // Dummy.

        AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
        hierarchy.myFieldValues.add(field);

        AssetXML xml = new AssetXML(0, hierarchy);

        try {
            xml.setDataValue(new Long(1), RandomHelper.getChars(1010), true);
            fail("should not be set because it is too long");
        } catch (FieldInvalidException ex) {
            assertEquals(1, ex.getValue().getErrorType());
            assertEquals(4, ex.getValue().getFieldDataType());
            // expected
        }
        xml.setDataValue(new Long(1), null, true);
        String val = xml.getDataValue(new Long(1));
        assertEquals("", val);
    }


    /**
     * With importance 1, empty, whitespace-only and null values all raise error type 3, so
     * blankness is judged after trimming. For null only the error type is checked. A non-blank
     * value is then stored and read back unchanged.
     */
    public void testSetDataValueText_Importance() throws Exception {
        AssetTemplateFieldImpl field = new AssetTemplateFieldImpl();
        field.setAssetTemplateFieldID(new Long(1)); // Dummy.
        field.setFieldName("description");
        field.setFieldType(2); // Dummy.
        field.setImportance(1);
        field.setDataType(0);  // Dummy.

        AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
        hierarchy.myFieldValues.add(field);

        AssetXML xml = new AssetXML(0, hierarchy);

        try {
            xml.setDataValue(new Long(1), "", true);
            fail("because it is required, this field should not be allowed to be set blank.");
        } catch (FieldInvalidException ex) {
            assertEquals(3, ex.getValue().getErrorType());
            assertEquals(0, ex.getValue().getFieldDataType());
            // expected
        }
        try {
            xml.setDataValue(new Long(1), "     ", true);
            fail("because it is required, this field should not be allowed to be set blank.");
        } catch (FieldInvalidException ex) {
            assertEquals(3, ex.getValue().getErrorType());
            assertEquals(0, ex.getValue().getFieldDataType());
            // expected
        }
        try {
            xml.setDataValue(new Long(1), null, true);
            fail("because it is required, this field should not be allowed to be set blank.");
        } catch (FieldInvalidException ex) {
            assertEquals(3, ex.getValue().getErrorType());
            // expected
        }
        xml.setDataValue(new Long(1), "Hello", true);
        String val = xml.getDataValue(new Long(1));
        assertEquals("Hello", val);
    }


    /**
     * The required-field rules for data type 4 match the text case: blank, spaces and null give
     * error type 3, and "Hello" is kept.
     */
    public void testSetDataValueMemo_Importance() throws Exception {
        AssetTemplateFieldImpl field = new AssetTemplateFieldImpl();
        field.setAssetTemplateFieldID(new Long(1)); // Dummy.
        field.setFieldName("description");
        field.setFieldType(2); // Dummy.
        field.setImportance(1);
        field.setDataType(4);  // Dummy.

        AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
        hierarchy.myFieldValues.add(field);

        AssetXML xml = new AssetXML(0, hierarchy);

        try {
            xml.setDataValue(new Long(1), "", true);
            fail("because it is required, this field should not be allowed to be set blank.");
        } catch (FieldInvalidException ex) {
            assertEquals(3, ex.getValue().getErrorType());
            assertEquals(4, ex.getValue().getFieldDataType());
            // expected
        }
        try {
            xml.setDataValue(new Long(1), "   ", true);
            fail("because it is required, this field should not be allowed to be set blank.");
        } catch (FieldInvalidException ex) {
            assertEquals(3, ex.getValue().getErrorType());
            assertEquals(4, ex.getValue().getFieldDataType());
            // expected
        }
        try {
            xml.setDataValue(new Long(1), null, true);
            fail("because it is required, this field should not be allowed to be set blank.");
        } catch (FieldInvalidException ex) {
            assertEquals(3, ex.getValue().getErrorType());
            // expected
        }
        xml.setDataValue(new Long(1), "Hello", true);
        String val = xml.getDataValue(new Long(1));
        assertEquals("Hello", val);
    }


    /**
     * Beyond the blank cases, the validating setter rejects "123ABC", "-3" and "(99)" with error
     * type 2. convertToDataType quietly returns empty for such input, but the validating
     * setDataValue turns it into an exception. "654" is stored and read back as is.
     */
    public void testSetDataValueNumber_Importance() throws Exception {
        AssetTemplateFieldImpl field = new AssetTemplateFieldImpl();
        field.setAssetTemplateFieldID(new Long(1)); // Dummy.
        field.setFieldName("description");
        field.setFieldType(2); // Dummy.
        field.setImportance(1);
        field.setDataType(1);  // Dummy.

        AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
        hierarchy.myFieldValues.add(field);

        AssetXML xml = new AssetXML(0, hierarchy);

        try {
            xml.setDataValue(new Long(1), "", true);
            fail("because it is required, this field should not be allowed to be set blank.");
        } catch (FieldInvalidException ex) {
            assertEquals(3, ex.getValue().getErrorType());
            assertEquals(1, ex.getValue().getFieldDataType());
            // expected
        }
        try {
            xml.setDataValue(new Long(1), "     ", true);
            fail("because it is required, this field should not be allowed to be set blank.");
        } catch (FieldInvalidException ex) {
            assertEquals(3, ex.getValue().getErrorType());
            assertEquals(1, ex.getValue().getFieldDataType());
            // expected
        }
        try {
            xml.setDataValue(new Long(1), null, true);
            fail("because it is required, this field should not be allowed to be set blank.");
        } catch (FieldInvalidException ex) {
            assertEquals(3, ex.getValue().getErrorType());
            // expected
        }
        xml.setDataValue(new Long(1), "654", true);
        String val = xml.getDataValue(new Long(1));
        assertEquals("654", val);

        try {
            xml.setDataValue(new Long(1), "123ABC", true);
            fail("truncated values should not be supported.");
        } catch (FieldInvalidException ex) {
            assertEquals(2, ex.getValue().getErrorType());
            assertEquals(1, ex.getValue().getFieldDataType());
            // expected
        }

        try {
            xml.setDataValue(new Long(1), "-3", true);
            fail("negative values should not be supported.");
        } catch (FieldInvalidException ex) {
            assertEquals(2, ex.getValue().getErrorType());
            assertEquals(1, ex.getValue().getFieldDataType());
            // expected
        }
        try {
            xml.setDataValue(new Long(1), "(99)", true);
            fail("negative values should not be supported.");
        } catch (FieldInvalidException ex) {
            assertEquals(2, ex.getValue().getErrorType());
            assertEquals(1, ex.getValue().getFieldDataType());
            // expected
        }
    }


    /**
     * After the blank checks, "6.12" is stored and read back in the default locale as "$6.12".
     */
    public void testSetDataValueCurrency_Importance() throws Exception {
        AssetTemplateFieldImpl field = new AssetTemplateFieldImpl();
        field.setAssetTemplateFieldID(new Long(1)); // Dummy.
        field.setFieldName("description");
        field.setFieldType(2); // Dummy.
        field.setImportance(1);
        field.setDataType(3);  // Dummy.

        AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
        hierarchy.myFieldValues.add(field);

        AssetXML xml = new AssetXML(0, hierarchy);

        try {
            xml.setDataValue(new Long(1), "", true);
            fail("because it is required, this field should not be allowed to be set blank.");
        } catch (FieldInvalidException ex) {
            assertEquals(3, ex.getValue().getErrorType());
            assertEquals(3, ex.getValue().getFieldDataType());
            // expected
        }
        try {
            xml.setDataValue(new Long(1), "  ", true);
            fail("because it is required, this field should not be allowed to be set blank.");
        } catch (FieldInvalidException ex) {
            assertEquals(3, ex.getValue().getErrorType());
            assertEquals(3, ex.getValue().getFieldDataType());
            // expected
        }
        try {
            xml.setDataValue(new Long(1), null, true);
            fail("because it is required, this field should not be allowed to be set blank.");
        } catch (FieldInvalidException ex) {
            assertEquals(3, ex.getValue().getErrorType());
            // expected
        }
        xml.setDataValue(new Long(1), "6.12", true);
        String val = xml.getDataValue(new Long(1));
        assertEquals("$6.12", val);
    }


    /**
     * Makes sure a field that is not required may stay blank
     *
     * @throws Exception
     */
    public void testSetDataValueCurrency_UnimportantYetBlank() throws Exception {
        // An importance 0 field loaded from an empty Currency entry reads back as empty without
        // error. Setting empty again with validation off keeps it empty.
        Long FIELD_ID = new Long(1);
        AssetTemplateFieldImpl field = new AssetTemplateFieldImpl();
        field.setAssetTemplateFieldID(FIELD_ID);
        field.setFieldName("xxx");
        field.setFieldType(2); // Dummy.
        field.setImportance(0);
        field.setDataType(3);  // Dummy.

        AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
        hierarchy.myFieldValues.add(field);

        String XML =
            "<asset>" +
                "<field>" +
                    "<name><![CDATA[xxx]]></name>" +
                    "<dataType>Currency</dataType>" +
                    "<fieldID>" + FIELD_ID + "</fieldID>" +
                    "<data><![CDATA[]]></data>" +
                "</field>" +
            "</asset>";
        AssetXML xml = new AssetXML(0, hierarchy, XML);
        assertEquals("Should not fail -- a blank is still valid currency",
            "", xml.getDataValue(FIELD_ID));
        xml.setDataValue(FIELD_ID, "", false);
        assertEquals("field should still be blank",
            "", xml.getDataValue(FIELD_ID));
    }

    /**
     * Same as the currency case, for data type 1 and a Number entry.
     */
    public void testSetDataValueNumber_UnimportantYetBlank() throws Exception {
        Long FIELD_ID = new Long(1);
        AssetTemplateFieldImpl field = new AssetTemplateFieldImpl();
        field.setAssetTemplateFieldID(FIELD_ID);
        field.setFieldName("xxx");
        field.setFieldType(2); // Dummy.
        field.setImportance(0);
        field.setDataType(1);  // Dummy.

        AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
        hierarchy.myFieldValues.add(field);

        String XML =
            "<asset>" +
                "<field>" +
                    "<name><![CDATA[xxx]]></name>" +
                    "<dataType>Number</dataType>" +
                    "<fieldID>" + FIELD_ID + "</fieldID>" +
                    "<data><![CDATA[]]></data>" +
                "</field>" +
            "</asset>";
        AssetXML xml = new AssetXML(0, hierarchy, XML);
        assertEquals("Should not fail -- a blank is still valid currency",
            "", xml.getDataValue(FIELD_ID));
        xml.setDataValue(FIELD_ID, "", false);
        assertEquals("field should still be blank",
            "", xml.getDataValue(FIELD_ID));
    }
    
    /**
     * Unlike the text and number cases, the null case here also checks data type 2 on the error.
     * "01/01/2000" is read back without leading zeros as "1/1/2000".
     */
    public void testSetDataValueDate_Importance() throws Exception {
        AssetTemplateFieldImpl field = new AssetTemplateFieldImpl();
        field.setAssetTemplateFieldID(new Long(1)); // Dummy.
        field.setFieldName("description");
        field.setFieldType(2); // Dummy.
        field.setImportance(1);
        field.setDataType(2);  // Dummy.

        AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
        hierarchy.myFieldValues.add(field);

        AssetXML xml = new AssetXML(0, hierarchy);

        try {
            xml.setDataValue(new Long(1), "", true);
            fail("because it is required, this field should not be allowed to be set blank.");
        } catch (FieldInvalidException ex) {
            assertEquals(3, ex.getValue().getErrorType());
            assertEquals(2, ex.getValue().getFieldDataType());
            // expected
        }
        try {
            xml.setDataValue(new Long(1), "   ", true);
            fail("because it is required, this field should not be allowed to be set blank.");
        } catch (FieldInvalidException ex) {
            assertEquals(3, ex.getValue().getErrorType());
            assertEquals(2, ex.getValue().getFieldDataType());
            // expected
        }
        try {
            xml.setDataValue(new Long(1), null, true);
            fail("because it is required, this field should not be allowed to be set blank.");
        } catch (FieldInvalidException ex) {
            assertEquals(3, ex.getValue().getErrorType());
            assertEquals(2, ex.getValue().getFieldDataType());
            // expected
        }
        xml.setDataValue(new Long(1), "01/01/2000", true);
        String val = xml.getDataValue(new Long(1));
        assertEquals("1/1/2000", val);
    }


    /**
     * Every validating set on data type 7 succeeds. YES, ON and TRUE become Yes, while NO, OFF,
     * FALSE, a 60-character random string, blank and null all become No. Unlike with text, a
     * 60-character value raises no length error here.
     */
    public void testSetDataValue_Checkbox() throws Exception {
        AssetTemplateFieldImpl field = new AssetTemplateFieldImpl();
        field.setAssetTemplateFieldID(new Long(1)); // Dummy.
        field.setFieldName("yesno");
        field.setFieldType(2); // Dummy.
        field.setDataType(7);  // Dummy.

        AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
        hierarchy.myFieldValues.add(field);

        AssetXML xml = new AssetXML(0, hierarchy);

        xml.setDataValue(new Long(1), "YES", true);
        String val = xml.getDataValue(new Long(1));
        assertEquals("Yes", val);

        xml.setDataValue(new Long(1), "ON", true);
        val = xml.getDataValue(new Long(1));
        assertEquals("Yes", val);

        xml.setDataValue(new Long(1), "TRUE", true);
        val = xml.getDataValue(new Long(1));
        assertEquals("Yes", val);

        xml.setDataValue(new Long(1), "NO", true);
        val = xml.getDataValue(new Long(1));
        assertEquals("No", val);

        xml.setDataValue(new Long(1), "OFF", true);
        val = xml.getDataValue(new Long(1));
        assertEquals("No", val);

        xml.setDataValue(new Long(1), "FALSE", true);
        val = xml.getDataValue(new Long(1));
        assertEquals("No", val);

        xml.setDataValue(new Long(1), RandomHelper.getChars(60), true);
        val = xml.getDataValue(new Long(1));
        assertEquals("No", val);

        xml.setDataValue(new Long(1), "", true);
        val = xml.getDataValue(new Long(1));
        assertEquals("No", val);

        // null is allowed and becomes No
        xml.setDataValue(new Long(1), null, true);
        val = xml.getDataValue(new Long(1));
        assertEquals("No", val);
    }

    /**
     * The XML entry is named someField but carries fieldID 1, while the template field with that
     * name has ID 2. The entry is rebound by name to ID 2, and its empty data is accepted on load
     * even though importance is 1. Only the later validating set rejects the blank with error type
     * 3, so required checks apply to setDataValue, not to parsing.
     */
    public void testConvertToDataType_AllowsBlankRequiredFields() throws Exception {
        AssetTemplateFieldImpl field = new AssetTemplateFieldImpl();
        field.setAssetTemplateFieldID(new Long(2));
        field.setDataType(0);
        field.setImportance(1);
        field.setFieldName("someField");
        
        String xmldata = 
        	"<asset>" +
        		"<field>" +
        			"<name><![CDATA[someField]]></name>" +
        			"<dataType>Text</dataType>" +
        			"<fieldID>1</fieldID>" +
        			"<data><![CDATA[]]></data>" +
        		"</field>" +
        	"</asset>";

        AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
        hierarchy.myFieldValues.add(field);
        AssetXML xml = new AssetXML(0, hierarchy, xmldata);
        assertEquals("required field should allow blank only on conversion", "", xml.getDataValue(new Long(2)));
        try {
           xml.setDataValue(new Long(2), "", true);
           fail("because it is required, this field should not be allowed to be set blank.");
       } catch (FieldInvalidException ex) {
           assertEquals(3, ex.getValue().getErrorType());
       }
    }





    /**
     * A value set without validation is stored as entered, without a data type,
     * and is reported by validateFields until it is corrected.
     * 
     * @throws Exception
     */
    public void testSetDataValueWithoutValidate() throws Exception {
        // With validation off, the non-date text goes into a data type 2 field as entered, and
        // getDataValue returns it unchanged. toString writes the entry with its fieldID but no
        // dataType. validateFields then reports one error. Setting a parseable date, still without
        // validation, brings the count to zero, so the report follows the current value.
        Long FIELD_ID =  new Long(2);
        AssetTemplateFieldImpl field = new AssetTemplateFieldImpl();
        field.setAssetTemplateFieldID(FIELD_ID);
        field.setDataType(2);
        field.setImportance(0);
        field.setFieldName("someField");

        AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
        hierarchy.myFieldValues.add(field);
        
        AssetXML xml = new AssetXML(0, hierarchy);

        final String NON_DATE_STRING = "This can not be converted to a date";
        try {
            xml.setDataValue(FIELD_ID, NON_DATE_STRING, false); // nice we allow to be mixed
        } catch (FieldInvalidException e) {
            fail("Should have no validation here!");
        }
        
        assertEquals("String should be saved as entered", NON_DATE_STRING, xml.getDataValue(FIELD_ID));

        final String EXPECTED_XML = 
        	"<asset>" +
        	"<field>" +
			"<name><![CDATA[someField]]></name>" +
        	"<fieldID>2</fieldID>" +
			"<data><![CDATA[" + NON_DATE_STRING + "]]></data>" +
	    	"</field>" +
            "</asset>";
        assertEquals("Data should be stored without a data type since it does not match the template",
        		EXPECTED_XML, xml.toString());
        
        FieldInvalidValue[] validationErrors = xml.validateFields();
        assertNotNull("validationErrors", validationErrors);
        assertEquals("Number of validation errors", 1, validationErrors.length);

        // lets try to fix this now.
        xml.setDataValue(FIELD_ID, "1/1/1980", false);
        // and see if that fixes our data
        
        validationErrors = xml.validateFields();
        assertNotNull("validationErrors", validationErrors);
        assertEquals("Number of validation errors", 0, validationErrors.length);

    }

    public void testSetCurrencyValueWithoutValidate() throws Exception {
        // A blank stored without validation in a required field of data type 3 leaves the item
        // with data type -1 and empty data, and validateFields reports one error. Setting "1",
        // still without validation, gives the item type 3 and data "$1.00": the value takes the
        // template type as soon as it fits. Applying the same hierarchy again keeps "$1.00".
        Long FIELD_ID =  new Long(2);
        AssetTemplateFieldImpl field = new AssetTemplateFieldImpl();
        field.setAssetTemplateFieldID(FIELD_ID);
        field.setDataType(3);
        field.setImportance(1);
        field.setFieldName("someField");

        AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
        hierarchy.myFieldValues.add(field);
        
        AssetXML xml = new AssetXML(0, hierarchy);

        try {
            xml.setDataValue(FIELD_ID, "", false); // nice we allow to be mixed
        } catch (FieldInvalidException e) {
            fail("Should have no validation here!");
        }
        
        AssetXML.FieldItem item = xml.getFieldItem(FIELD_ID);
        assertEquals("Since the field is not valid the type should have been depricated to UNDEFINED",
            -1, item.getDataType());

        assertEquals("Field should have been saved as entered",
            "", item.getData());
        
        FieldInvalidValue[] validationErrors = xml.validateFields();
        assertNotNull("validationErrors", validationErrors);
        assertEquals("Number of validation errors", 1, validationErrors.length);

        // lets try to fix this now.
        xml.setDataValue(FIELD_ID, "1", false);
        // and see if that fixes our data
        
        validationErrors = xml.validateFields();
        assertNotNull("validationErrors", validationErrors);
        assertEquals("Number of validation errors", 0, validationErrors.length);
        
        item = xml.getFieldItem(FIELD_ID);
        assertEquals("Since the field is now valid for currency, the type of the data item should have been updated to match it's template type",
            3, item.getDataType());
        assertEquals("Field should now have been formated for the locale",
            "$1.00", item.getData());

        // lets check what we are getting is the same shape and form
        xml.setAssetTemplateHierarchy(hierarchy);
        assertEquals("Should have value","$1.00", xml.getDataValue(FIELD_ID));

    }

    public void testVerifiesDataNotLostOnTemplateChange() throws Exception {

        AssetTemplateFieldImpl field = new AssetTemplateFieldImpl();
        // notice different Id in new template we should still match on name given ids are different
        field.setAssetTemplateFieldID(new Long(1)); 
        field.setDataType(0);
        field.setImportance(1);
        field.setFieldName("someField");
        
        
        String xmldata = 
        	"<asset>" +
        		"<field>" +
        			"<name><![CDATA[someField]]></name>" +
        			"<dataType>Text</dataType>" +
        			"<fieldID>2</fieldID>" +
        			"<data><![CDATA[Foo]]></data>" +
        		"</field>" +
        	"</asset>";

        AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
        hierarchy.myFieldValues.add(field);

        // The template field someField has ID 1, but the entry carries ID 2, which no template
        // field owns. The entry binds by name instead, and Foo stays readable under ID 1.
        AssetXML xml = new AssetXML(0, hierarchy, xmldata);
        assertEquals("field should keep value on conversion by name only", "Foo", xml.getDataValue(new Long(1)));

     }


    public void testSetDataValueWithFieldName() throws Exception {
        Long fieldID = new Long(1);
        AssetTemplateFieldImpl field = new AssetTemplateFieldImpl();
        field.setAssetTemplateFieldID(fieldID);
        field.setFieldName("description");
        field.setDataType(0);
        AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
        hierarchy.myFieldValues.add(field);
        AssetXML xml = new AssetXML(0, hierarchy);
 
        // setDataValue by name resolves description to template ID 1, so the value can then be
        // read by ID. It is written out with Text and fieldID 1.
        xml.setDataValue("description", "test", true);
        String val = xml.getDataValue(fieldID);
        assertEquals("getDataValue of description", "test", val);

        String XML_CONVERTED =
            "<asset>" +
                "<field>" +
                    "<name><![CDATA[description]]></name>" +
                    "<dataType>Text</dataType>" +
                    "<fieldID>1</fieldID>" +
                    "<data><![CDATA[test]]></data>" +
                "</field>" +
            "</asset>";
        assertEquals("Field added", XML_CONVERTED, xml.toString());
    }
    
    
    public void testSetDataValueWithNonExistentFieldName() throws Exception {
        Long fieldID = new Long(1);
        AssetTemplateFieldImpl field = new AssetTemplateFieldImpl();
        field.setAssetTemplateFieldID(fieldID);
        field.setFieldName("description");
        field.setDataType(0);
        AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
        hierarchy.myFieldValues.add(field);
        AssetXML xml = new AssetXML(0, hierarchy);

        final String NON_EXISTENT_FIELD_NAME = "description3";
        // A name that no template field has is not rejected. The value is appended as an
        // untemplated entry after the template field, which is still written with empty data.
        xml.setDataValue(NON_EXISTENT_FIELD_NAME, "test", true);
        
        String XML_CONVERTED =
            "<asset>" +
                "<field>" +
	                "<name><![CDATA[description]]></name>" +
	                "<dataType>Text</dataType>" +
	                "<fieldID>1</fieldID>" +
	                "<data><![CDATA[]]></data>" +
                "</field>" +
            	"<field>" +
					"<name><![CDATA[" + NON_EXISTENT_FIELD_NAME + "]]></name>" +
					"<data><![CDATA[test]]></data>" +
            	"</field>" +
            "</asset>";
        assertEquals("Field added", XML_CONVERTED, xml.toString());
    }

    public void testSetDataValueWithFieldNameAndInvalidData() throws Exception {
        Long fieldID = new Long(1);
        AssetTemplateFieldImpl field = new AssetTemplateFieldImpl();
        field.setAssetTemplateFieldID(fieldID);
        field.setFieldName("num");
        field.setDataType(1);
        AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
        hierarchy.myFieldValues.add(field);
        AssetXML xml = new AssetXML(0, hierarchy);

        try {
            // When validation fails for a field addressed by name, the exception propagates. The
            // expected XML still shows Number, ID 1 and empty data, so the failed set leaves the
            // entry as it was.
            xml.setDataValue("num", "test", true); // invalid data, should fail validation
            fail("Expected FieldInvalidException");
        } catch(FieldInvalidException ex) {
        	// Successful test is to fail here
        }
        
        // make sure that the field's other attributes are still correct, unchanged
        
        String XML_CONVERTED =
            "<asset>" +
                "<field>" +
	                "<name><![CDATA[num]]></name>" +
	                "<dataType>Number</dataType>" +
	                "<fieldID>1</fieldID>" +
	                "<data><![CDATA[]]></data>" +
                "</field>" +
            "</asset>";
        assertEquals("Field added", XML_CONVERTED, xml.toString());
    }
    
    public void testGetListOfRequiredButNotPopulatedFields() throws Exception {
        Long fieldID = new Long(1);
        AssetTemplateFieldImpl field = new AssetTemplateFieldImpl();
        field.setAssetTemplateFieldID(fieldID);
        field.setFieldName("num");
        field.setDataType(1);
        field.setImportance(1);
        AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
        hierarchy.myFieldValues.add(field);
        AssetXML xml = new AssetXML(0, hierarchy);

        // A required field of data type 1 with no data is listed once. Setting "1" by name removes
        // it from the list.
        assertEquals(1, xml.getListOfRequiredButNotPopulatedFields().size());
        
        xml.setDataValue("num", "1", true);

        assertEquals(0, xml.getListOfRequiredButNotPopulatedFields().size());

    }


    public void testGetAllFieldsAndData() throws Exception {
        Long fieldID = new Long(1);
        AssetTemplateFieldImpl field = new AssetTemplateFieldImpl();
        field.setAssetTemplateFieldID(fieldID);
        field.setFieldName("num");
        field.setDataType(1);
        field.setImportance(0);
        AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
        hierarchy.myFieldValues.add(field);
        AssetXML xml = new AssetXML(0, hierarchy);

        xml.setDataValue("num", "9", true);

        // getAllFields returns FieldItem objects. The only one here carries normalized data "9"
        // and the template's field name.
        List list = xml.getAllFields();
        assertEquals(1, list.size());
        AssetXML.FieldItem item = (AssetXML.FieldItem)list.get(0);
        assertEquals("data value", "9", item.getNormalizedData());
        assertEquals("name", "num", item.getFieldName());
    }


    public void testGetListOfPopulatedButNotInTemplateFields() throws Exception {
        AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
        AssetXML xml = new AssetXML(0, hierarchy);

        // With an empty hierarchy the list starts empty. Setting a value under a name that no
        // template owns adds exactly one populated, untemplated field.
        assertEquals(0, xml.getListOfPopulatedButNotInTemplateFields().size());
        
        xml.setDataValue("num", "1", true);

        assertEquals(1, xml.getListOfPopulatedButNotInTemplateFields().size());

    }

    public void testFieldItemNonMutable() throws Exception {
    	// Reflection over FieldItem's own declared methods, not inherited ones. Any method whose
    	// name starts with set must be private, so code outside FieldItem cannot call a setter on
    	// a finished item.
    	Class clazz = AssetXML.FieldItem.class;
    	Method methods[] = clazz.getDeclaredMethods();
    	for (int i = 0; i < methods.length; i++) {
    		if (methods[i].getName().startsWith("set")) {
    			if (! Modifier.isPrivate(methods[i].getModifiers())) {
    				fail("FieldItem exposes method " + methods[i].getName() + " which is assumed to mutate the instance.");
    			}
    		}
    	}
    }
    
    public void testSystemDateWorkingShouldNotUseIBMicu() throws Exception {
    	// Calls convertToDate 50000 times with a fixed yyyyMMdd string and the US locale. There is
    	// no assertion, so the test passes unless a call throws.
    	final int MAX = 50000;
    	for (int count = 0; count < MAX; count++) {
    		AssetXML.convertToDate("20050101", Locale.US);
    	}
    }

    /**
     * Given that we have a template that is a drop down box, when we populate a 
     * field the matching option's ID is written along with the value.
     */
    public void testDropdownFieldWrittenToXML() throws Exception {
        // Data type 13 with two options. Setting the first option's value without validation
        // records option ID 101 on the item. toString then writes dropdownOptionID between fieldID
        // and data, with type Dropdown.
        Long fieldID = new Long(200); // dummy
        AssetTemplateFieldImpl field = new AssetTemplateFieldImpl();
        field.setAssetTemplateFieldID(fieldID);
        field.setFieldName("xxx");
        field.setDataType(13);

        List values = new ArrayList();
        values.add(new AssetTemplateDropdownOptionImpl(new Long(101), "CASEY"));
        values.add(new AssetTemplateDropdownOptionImpl(new Long(102), "MORROW"));
        field.setAllowedValues(values);

        AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
        hierarchy.myFieldValues.add(field);

        AssetXML xml = new AssetXML(0, hierarchy, "<asset></asset>");

        xml.setDataValue(fieldID, "CASEY", false);
        
        AssetXML.FieldItem item = xml.getFieldItem(fieldID);
        assertEquals("dropdownOptionID must be set", new Long(101), item.getDropdownOptionID());
        

        final String EXPECTED_XML =
            "<asset>" +
                "<field>" +
                "<name><![CDATA[xxx]]></name>" +
                "<dataType>Dropdown</dataType>" +
                "<fieldID>200</fieldID>" +
                "<dropdownOptionID>101</dropdownOptionID>" +
                "<data><![CDATA[CASEY]]></data>" +
                "</field>" +
            "</asset>";
        assertEquals("Field added", EXPECTED_XML, xml.toString());
    }


    /**
     *  Given that we have a template that is a dropdown, when the dropdownOptionID
     *  from the XML exists in the template but the value in the XML differs,
     *  the option value from the template is used.
     *	
     * @throws Exception
     */
    public void testDropdownFieldReadFromXML_OptionExistsButValueChangedInXML() throws Exception {
        // The XML's option ID 101 exists in the template, but the entry's data differs from that
        // option's value. The item takes the template option's value, so the option ID wins over
        // the stored text.
        final String XML =
            "<asset>" +
                "<field>" +
                "<name><![CDATA[COMPUTER]]></name>" +
                "<dataType>Dropdown</dataType>" +
                "<fieldID>200</fieldID>" +
                "<dropdownOptionID>101</dropdownOptionID>" +
                "<data><![CDATA[DEL]]></data>" +
                "</field>" +
            "</asset>";

        Long fieldID = new Long(200); // dummy
        AssetTemplateFieldImpl field = new AssetTemplateFieldImpl();
        field.setAssetTemplateFieldID(fieldID);
        field.setFieldName("COMPUTER");
        field.setDataType(13);

        List values = new ArrayList();
        values.add(new AssetTemplateDropdownOptionImpl(new Long(101), "DELL"));
        values.add(new AssetTemplateDropdownOptionImpl(new Long(102), "COMPAQ"));
        field.setAllowedValues(values);

        AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
        hierarchy.myFieldValues.add(field);

        AssetXML xml = new AssetXML(0, hierarchy, XML);
        assertNotNull(xml);

        final List fields = xml.getAllFields();
        assertNotNull(fields);
        assertEquals(1, fields.size());
        final AssetXML.FieldItem fieldItem = (AssetXML.FieldItem)fields.get(0);

        assertEquals("name", "COMPUTER", fieldItem.getFieldName());
        assertEquals("data", "DELL", fieldItem.getNormalizedData());
        assertEquals("type", 13, fieldItem.getDataType());
        assertEquals("fieldID", fieldID, fieldItem.getAssetTemplateFieldID());
    }


    /**
     *  Given that we have a template that is a dropdown, when the dropdownOptionID
     *  from the XML exists in the template and maps to the value in the XML,
     *  the data is kept.
     *	
     * @throws Exception
     */
    public void testDropdownFieldReadFromXML_OptionExistsAndMapsToValueInXML() throws Exception {
        // Option ID and value agree with template option 101, so the entry loads unchanged with
        // type 13 and field ID 200.
        final String XML =
            "<asset>" +
                "<field>" +
                "<name><![CDATA[COMPUTER]]></name>" +
                "<dataType>Dropdown</dataType>" +
                "<fieldID>200</fieldID>" +
                "<dropdownOptionID>101</dropdownOptionID>" +
                "<data><![CDATA[DELL]]></data>" +
                "</field>" +
            "</asset>";
        final Long fieldID = new Long(200); // dummy
        AssetTemplateFieldImpl field = new AssetTemplateFieldImpl();
        field.setAssetTemplateFieldID(fieldID);
        field.setFieldName("COMPUTER");
        field.setDataType(13);

        List values = new ArrayList();
        values.add(new AssetTemplateDropdownOptionImpl(new Long(101), "DELL"));
        values.add(new AssetTemplateDropdownOptionImpl(new Long(102), "COMPAQ"));
        field.setAllowedValues(values);

        AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
        hierarchy.myFieldValues.add(field);

        AssetXML xml = new AssetXML(0, hierarchy, XML);
        assertNotNull(xml);
        final List fields = xml.getAllFields();
        assertNotNull(fields);
        assertEquals(1, fields.size());
        final AssetXML.FieldItem fieldItem = (AssetXML.FieldItem)fields.get(0);

        assertEquals("name", "COMPUTER", fieldItem.getFieldName());
        assertEquals("data", "DELL", fieldItem.getNormalizedData());
        assertEquals("type", 13, fieldItem.getDataType());
        assertEquals("fieldID", fieldID, fieldItem.getAssetTemplateFieldID());
    }
    
    /**
     *  Given that we have a template that is a dropdown, when the dropdownOptionID
     *  from the XML does not map to the template's option for the value, the
     *  option ID is taken from the template option matching the value.
     *	
     * @throws Exception
     */
    public void testDropdownFieldReadFromXML_OptionExistsButIDDoesNotMapInXML() throws Exception {
        // The XML names option 102, which this template lacks, but the entry's data matches option
        // 101's value. The item's option ID is corrected to 101 by looking up the value.
        final String XML =
            "<asset>" +
                "<field>" +
                "<name><![CDATA[COMPUTER]]></name>" +
                "<dataType>Dropdown</dataType>" +
                "<fieldID>200</fieldID>" +
                "<dropdownOptionID>102</dropdownOptionID>" +
                "<data><![CDATA[DELL]]></data>" +
                "</field>" +
            "</asset>";
        final Long fieldID = new Long(200); // dummy
        AssetTemplateFieldImpl field = new AssetTemplateFieldImpl();
        field.setAssetTemplateFieldID(fieldID);
        field.setFieldName("COMPUTER");
        field.setDataType(13);

        List values = new ArrayList();
        values.add(new AssetTemplateDropdownOptionImpl(new Long(101), "DELL"));
        values.add(new AssetTemplateDropdownOptionImpl(new Long(103), "COMPAQ"));
        field.setAllowedValues(values);

        AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
        hierarchy.myFieldValues.add(field);

        AssetXML xml = new AssetXML(0, hierarchy, XML);
        assertNotNull(xml);

        final List fields = xml.getAllFields();
        assertNotNull(fields);
        assertEquals(1, fields.size());
        final AssetXML.FieldItem fieldItem = (AssetXML.FieldItem)fields.get(0);

        assertEquals("name", "COMPUTER", fieldItem.getFieldName());
        assertEquals("data", "DELL", fieldItem.getNormalizedData());
        assertEquals("type", 13, fieldItem.getDataType());
        assertEquals("fieldID", fieldID, fieldItem.getAssetTemplateFieldID());
        assertEquals("dropdownOptionID", 
        	new Long(101), 
        	fieldItem.getDropdownOptionID());
        
    }

    
    /**
     *  Given that we have a template that is a dropdown, when neither the
     *  dropdownOptionID nor the value from the XML exist in the template,
     *  the data is kept without a dropdownOptionID.
     *	
     * @throws Exception
     */
    public void testDropdownFieldReadFromXML_OptionDoesNotExistInTemplate() throws Exception {
        // Neither option ID 101 nor the entry's data appears among the template's options. The
        // data is kept, and the option ID becomes null.
        final String XML =
            "<asset>" +
                "<field>" +
                "<name><![CDATA[COMPUTER]]></name>" +
                "<dataType>Dropdown</dataType>" +
                "<fieldID>200</fieldID>" +
                "<dropdownOptionID>101</dropdownOptionID>" +
                "<data><![CDATA[DELL]]></data>" +
                "</field>" +
            "</asset>";
        final Long fieldID = new Long(200); // dummy
        AssetTemplateFieldImpl field = new AssetTemplateFieldImpl();
        field.setAssetTemplateFieldID(fieldID);
        field.setFieldName("COMPUTER");
        field.setDataType(13);

        List values = new ArrayList();
        values.add(new AssetTemplateDropdownOptionImpl(new Long(102), "COMPAQ"));
        field.setAllowedValues(values);

        AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
        hierarchy.myFieldValues.add(field);

        AssetXML xml = new AssetXML(0, hierarchy, XML);
        assertNotNull(xml);
        final List fields = xml.getAllFields();
        assertNotNull(fields);
        assertEquals(1, fields.size());
        final AssetXML.FieldItem fieldItem = (AssetXML.FieldItem)fields.get(0);

        assertEquals("name", "COMPUTER", fieldItem.getFieldName());
        assertEquals("data", "DELL", fieldItem.getNormalizedData());
        assertEquals("type", 13, fieldItem.getDataType());
        assertEquals("fieldID", fieldID, fieldItem.getAssetTemplateFieldID());
        assertNull("dropdownOptionID", 
        	fieldItem.getDropdownOptionID());
    }

    

    /**
     * A dropdown value up to the maximum length is accepted, a longer one is rejected
     *
     * @throws Exception
     */
    public void testDropdownFieldLength() throws Exception {
    	// Data type 13 takes up to 50 characters; 51 raises error type 1 with data type 13.
    	// Setting null afterwards clears the field to an empty string.
    	AssetTemplateFieldImpl field = new AssetTemplateFieldImpl();
        field.setAssetTemplateFieldID(new Long(1));
        field.setFieldName("description");
        field.setFieldType(2); // Dummy.
        field.setDataType(13);  // Dummy.

        AssetTemplateHierarchyImpl hierarchy = new AssetTemplateHierarchyImpl();
        hierarchy.myFieldValues.add(field);

        AssetXML xml = new AssetXML(0, hierarchy);

    	// Equals the 50 that AssetTemplateFieldImpl.getMaxTextLength returns for this field.
    	final int MAX_DROPDOWN_FIELD_LENGTH = 50;
    	String val;

    	// succeeds when max length is okay
    	xml.setDataValue(new Long(1), RandomHelper.getChars(MAX_DROPDOWN_FIELD_LENGTH), true);

    	// now do through the bad case "fail" 
    	try {
    		xml.setDataValue(new Long(1), RandomHelper.getChars(MAX_DROPDOWN_FIELD_LENGTH + 1), true);
    		fail("should not be set because it is too long");
    	} catch(FieldInvalidException ex){
			assertEquals(1, ex.getValue().getErrorType());
			assertEquals(13, ex.getValue().getFieldDataType());
		}
    	xml.setDataValue(new Long(1), null, true);
    	val = xml.getDataValue(new Long(1));
    	assertEquals("", val);
    }


    /**
     * Dropdown targets behave like text. Sources -1, 4 and 0 are cut to 50 characters, 13 to 13
     * keeps the full string, and other sources are rendered for display as in
     * testConversionToText.
     */
    public void testConversionToDropdown() throws Exception {
        String reallyLongString = RandomHelper.getChars(1001);

        int[] types = new int[] { -1, 4 };
        exerciseConversion(reallyLongString.substring(0, 50), reallyLongString, types, 13);
        exerciseConversion(reallyLongString, reallyLongString, 13, 13); // no change for datatype same
        exerciseConversion(reallyLongString.substring(0, 50), reallyLongString, 0, 13);

        exerciseConversion("1000", "1000", 1, 13); // allow numbers to turn into text
        exerciseConversion("2014", "2014", 16, 13); // allow numbers to turn into text
        exerciseConversion("8/2/2005", "20050802", 2, 13); // allow format to change thru text
        exerciseConversion("$98.00", "9800", 3, 13); // allow format to change thru text
        exerciseConversion("", "asedf9800", 3, 13); // allow format to change thru text

        // convert from checkbox and give back real formatted Yes and No
        exerciseConversion("Yes", "Yes", 7, 13);
        exerciseConversion("No", "No", 7, 13);
    }
    /**
     * Target 16 accepts blanks and a four-digit text year. It takes the year out of a source 2
     * yyyyMMdd value ("20051215" gives "2005") and returns empty for sources 1, 3 and 7. 16 to 16
     * is unchanged.
     */
    public void testConversionToYear() throws Exception {
        int[] types = new int[] {-1, 4, 13, 0 };

        // all the number things, strings, memo, undefined

        exerciseConversion("", "", types, 16); // allows blanks 
        exerciseConversion("2014", "2014", types, 16);

        // numbers should not turn into year
        exerciseConversion("", "2005", 1, 16);
        exerciseConversion("", "", 1, 16);

        // dates are converted to their year
        exerciseConversion("2005", "20051215", 2, 16);

        exerciseConversion("bogus",  "bogus",  16, 16); //unchanged when types are the same

        //should not allow these to be converted
        exerciseConversion("",  "100",  3, 16); 
        exerciseConversion("",  "On", 7, 16); 
        exerciseConversion("",  "Off", 7, 16); 
    }


    /**
     * Calls DestinyConfigurator.configure first, then hands this class's name to
     * DestinyTestRunner.main so the class can run on its own.
     */
    public static void main(java.lang.String[] args) {
    	DestinyConfigurator.configure();
        String name[] = new String[1];
        name[0] = AssetXMLTest.class.getName();
        DestinyTestRunner.main(name);
    }


    /**
     * A newly constructed TestSuite reports zero test cases, so this branch runs even without the
     * test_type property. The suite returned is the one getSpecificTestMethods builds for this
     * class.
     */
    public static Test suite() {
        TestSuite newSuite;
        String testType = System.getProperty("test_type");

        newSuite = new TestSuite();
        if (testType != null || (newSuite == null || newSuite.countTestCases() < 1)) {
        	// if the test_type was set on the command line, or the default discovery wasnt able to find tests, use the more explicit version of finding tests, based on the new class structure that directly tell us the test types
            newSuite = getSpecificTestMethods( AssetXMLTest.class );
        }
        return (newSuite);
    }

}
