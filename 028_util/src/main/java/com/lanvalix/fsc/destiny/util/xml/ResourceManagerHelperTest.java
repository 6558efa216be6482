/*
 * Round-trip tests for ResourceManagerHelper, which converts between template-based asset XML and
 * TextbookMarc records. One direction parses a BibAssetXML built from generateTextbookTemplate()
 * plus field-by-field XML. It expects a tuple whose left side is a TextbookMarc holding the
 * bibliographic tags and whose right side is a ResourceManagerTextbookContainer holding the lookup
 * IDs. The other direction builds a TextbookMarc tag by tag with a filled container and checks
 * every AssetXML field item by template field ID, including its data type, field type, importance
 * and display name. A third test checks that long title, author and edition values are cut to 150
 * characters.
 */
package com.lanvalix.fsc.destiny.util.xml;

import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.containers.TupleContainer;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarc;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class ResourceManagerHelperTest extends DestinyTestCase
{

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "DISTRICT";


    /**
     * Create the test case.
     * 
     * @param name the name of the test
     */
    public ResourceManagerHelperTest(String name)
    {
        // suite() passes a test method name here, and that name decides which single test method
        // this instance runs.
        super(name);
    }


    /**
     * Converts a fully populated textbook asset into a MARC record and an ID container, then
     * checks where each asset field landed.
     */
    public void testAllValuesConvertFromAssetToTextbook() throws Exception
    {

        // Build the XML
        String xml = "<asset>";
        // Each field element carries a display name, a data type label, the template field ID that
        // the converter keys on, and CDATA data; Description is deliberately left with empty data.
        xml += "   <field><name><![CDATA[Description]]></name><dataType>Text</dataType><fieldID>1</fieldID><data></data></field>";
        xml += "   <field><name><![CDATA[Replacement Price]]></name><dataType>Currency</dataType><fieldID>24</fieldID><data><![CDATA[500]]></data></field>";
        xml += "   <field><name><![CDATA[Subject]]></name><dataType>Number</dataType><fieldID>28</fieldID><data><![CDATA[3]]></data></field>";
        xml += "   <field><name><![CDATA[Title]]></name><dataType>Text</dataType><fieldID>29</fieldID><data><![CDATA[Bobo goes to town]]></data></field>";
        xml += "   <field><name><![CDATA[Author]]></name><dataType>Text</dataType><fieldID>30</fieldID><data><![CDATA[Quill, Avery]]></data></field>";
        xml += "   <field><name><![CDATA[Edition]]></name><dataType>Text</dataType><fieldID>31</fieldID><data><![CDATA[1st. Ed.]]></data></field>";
        xml += "   <field><name><![CDATA[Copyright]]></name><dataType>Year</dataType><fieldID>32</fieldID><data><![CDATA[1980]]></data></field>";
        xml += "   <field><name><![CDATA[ISBN]]></name><dataType>Text</dataType><fieldID>33</fieldID><data><![CDATA[0654750034442/isbn/7132204253821]]></data></field>";
        xml += "   <field><name><![CDATA[Instructional Classification]]></name><dataType>Number</dataType><fieldID>34</fieldID><data><![CDATA[101]]></data></field>";
        xml += "   <field><name><![CDATA[Material Type]]></name><dataType>Number</dataType><fieldID>35</fieldID><data><![CDATA[5]]></data></field>";
        xml += "   <field><name><![CDATA[Default Budget Category]]></name><dataType>Number</dataType><fieldID>36</fieldID><data><![CDATA[4]]></data></field>";
        xml += "   <field><name><![CDATA[Course ID]]></name><dataType>Text</dataType><fieldID>37</fieldID><data><![CDATA[Course 1017]]></data></field>";
        xml += "   <field><name><![CDATA[Additional Information]]></name><dataType>Text</dataType><fieldID>38</fieldID><data><![CDATA[This is additional information]]></data></field>";
        xml += "   <field><name><![CDATA[Publisher]]></name><dataType>Number</dataType><fieldID>39</fieldID><data><![CDATA[5]]></data></field>";
        xml += "   <field><name><![CDATA[Publisher Catalog #]]></name><dataType>Text</dataType><fieldID>40</fieldID><data><![CDATA[PubCatNum]]></data></field>";
        xml += "   <field><name><![CDATA[Vendor]]></name><dataType>Number</dataType><fieldID>41</fieldID><data><![CDATA[6]]></data></field>";
        xml += "   <field><name><![CDATA[Vendor Catalog #]]></name><dataType>Text</dataType><fieldID>42</fieldID><data><![CDATA[VendCatNum]]></data></field>";
        xml += "   <field><name><![CDATA[Note]]></name><dataType>Memo</dataType><fieldID>43</fieldID><data><![CDATA[This is really cool note]]></data></field>";
        xml += "   <field><name><![CDATA[Textbook ID]]></name><dataType>Text</dataType><fieldID>44</fieldID><data><![CDATA[Textbook ID]]></data></field>";
        xml += "   <field><name><![CDATA[District Adopted]]></name><dataType>Year</dataType><fieldID>45</fieldID><data><![CDATA[1960]]></data></field>";
        xml += "   <field><name><![CDATA[Adoption Ends]]></name><dataType>Year</dataType><fieldID>46</fieldID><data><![CDATA[1980]]></data></field>";
        xml += "   <field><name><![CDATA[State Adopted]]></name><dataType>Year</dataType><fieldID>47</fieldID><data><![CDATA[1970]]></data></field>";
        xml += "   <field><name><![CDATA[Grade Level From]]></name><dataType>Text</dataType><fieldID>48</fieldID><data><![CDATA[1st grade]]></data></field>";
        xml += "   <field><name><![CDATA[Grade Level To]]></name><dataType>Text</dataType><fieldID>49</fieldID><data><![CDATA[11th grade]]></data></field>";


        xml += "</asset>";

        // Build Asset XML
        BibAssetXML asset = new BibAssetXML(
                ResourceManagerHelper.generateTextbookTemplate(),
                "<asset>   <field><name><![CDATA[Description]]></name><dataType>Text</dataType><fieldID>1</fieldID><data></data></field>   <field><name><![CDATA[Replacement Price]]></name><dataType>Currency</dataType><fieldID>24</fieldID><data><![CDATA[500]]></data></field>   <field><name><![CDATA[Subject]]></name><dataType>Number</dataType><fieldID>28</fieldID><data><![CDATA[3]]></data></field>   <field><name><![CDATA[Title]]></name><dataType>Text</dataType><fieldID>29</fieldID><data><![CDATA[Bobo goes to town]]></data></field>   <field><name><![CDATA[Author]]></name><dataType>Text</dataType><fieldID>30</fieldID><data><![CDATA[Quill, Avery]]></data></field>   <field><name><![CDATA[Edition]]></name><dataType>Text</dataType><fieldID>31</fieldID><data><![CDATA[1st. Ed.]]></data></field>   <field><name><![CDATA[Copyright]]></name><dataType>Year</dataType><fieldID>32</fieldID><data><![CDATA[1980]]></data></field>   <field><name><![CDATA[ISBN]]></name><dataType>Text</dataType><fieldID>33</fieldID><data><![CDATA[0654750034442/isbn/7132204253821]]></data></field>   <field><name><![CDATA[Instructional Classification]]></name><dataType>Number</dataType><fieldID>34</fieldID><data><![CDATA[101]]></data></field>   <field><name><![CDATA[Material Type]]></name><dataType>Number</dataType><fieldID>35</fieldID><data><![CDATA[5]]></data></field>   <field><name><![CDATA[Default Budget Category]]></name><dataType>Number</dataType><fieldID>36</fieldID><data><![CDATA[4]]></data></field>   <field><name><![CDATA[Course ID]]></name><dataType>Text</dataType><fieldID>37</fieldID><data><![CDATA[Course 1017]]></data></field>   <field><name><![CDATA[Additional Information]]></name><dataType>Text</dataType><fieldID>38</fieldID><data><![CDATA[This is additional information]]></data></field>   <field><name><![CDATA[Publisher]]></name><dataType>Number</dataType><fieldID>39</fieldID><data><![CDATA[5]]></data></field>   <field><name><![CDATA[Publisher Catalog #]]></name><dataType>Text</dataType><fieldID>40</fieldID><data><![CDATA[PubCatNum]]></data></field>   <field><name><![CDATA[Vendor]]></name><dataType>Number</dataType><fieldID>41</fieldID><data><![CDATA[6]]></data></field>   <field><name><![CDATA[Vendor Catalog #]]></name><dataType>Text</dataType><fieldID>42</fieldID><data><![CDATA[VendCatNum]]></data></field>   <field><name><![CDATA[Note]]></name><dataType>Memo</dataType><fieldID>43</fieldID><data><![CDATA[This is really cool note]]></data></field>   <field><name><![CDATA[Textbook ID]]></name><dataType>Text</dataType><fieldID>44</fieldID><data><![CDATA[Textbook ID]]></data></field>   <field><name><![CDATA[District Adopted]]></name><dataType>Year</dataType><fieldID>45</fieldID><data><![CDATA[1960]]></data></field>   <field><name><![CDATA[Adoption Ends]]></name><dataType>Year</dataType><fieldID>46</fieldID><data><![CDATA[1980]]></data></field>   <field><name><![CDATA[State Adopted]]></name><dataType>Year</dataType><fieldID>47</fieldID><data><![CDATA[1970]]></data></field>   <field><name><![CDATA[Grade Level From]]></name><dataType>Text</dataType><fieldID>48</fieldID><data><![CDATA[1st grade]]></data></field>   <field><name><![CDATA[Grade Level To]]></name><dataType>Text</dataType><fieldID>49</fieldID><data><![CDATA[11th grade]]></data></field></asset>");
        // The asset pairs the template from generateTextbookTemplate() with the field XML, so the
        // converter can resolve each fieldID against the template.
        assertNotNull(asset);

        // Execute tested method
        TupleContainer<TextbookMarc, ResourceManagerTextbookContainer> tuple =
            ResourceManagerHelper.convertAssetToTextbookMarc(asset);
        // The result is a pair: the left side is the MARC record, the right side holds the IDs
        // that have no MARC tag of their own.
        assertNotNull(tuple);

        // Preform Asserts
        TextbookMarc marc = tuple.getLeftSide();
        assertNotNull(marc);

        // Number fields that refer to other records (Subject, Default Budget Category, Publisher,
        // Vendor, Instructional Classification) plus the Course ID text are expected here rather
        // than in the MARC, parsed from their CDATA text into Long values.
        ResourceManagerTextbookContainer rmtContainer = tuple.getRightSide();
        assertNotNull(rmtContainer);

        // Expected values mirror the asset data: Subject 3, Default Budget Category 4, Publisher
        // 5, Vendor 6, Instructional Classification 101, and Course ID kept as the text "Course
        // 1017".
        Long subjectID = new Long(3);
        Long defaultBudgetCategoryID = new Long(4);
        Long publisherID = new Long(5);
        Long vendorID = new Long(6);
        Long instClassID = new Long(101);
        String courseID = "Course 1017";

        assertEquals(subjectID, rmtContainer.getSubjectID());
        assertEquals(defaultBudgetCategoryID,
                rmtContainer.getDefaultBudgetCategoryID());
        assertEquals(publisherID, rmtContainer.getPublisherID());
        assertEquals(vendorID, rmtContainer.getVendorID());
        assertEquals(instClassID, rmtContainer.getInstructionalClassID());
        assertEquals(courseID, rmtContainer.getCourseID());


        // Material Type field 35 carried "5", and the converter is expected to set it as the
        // record's material type instead of writing a tag.
        assertEquals(5, marc.getMaterialType());
        // Title and Author share tag 245, title in subfield a and author in subfield c; the cast
        // relies on getTag returning a subfield-style tag for this number.
        SubfieldTag tag = (SubfieldTag) marc.getTag(245);
        assertNotNull(tag);
        Subfield sub = tag.getSubfield('a');
        assertNotNull(sub);
        assertEquals("Bobo goes to town", sub.getData());
        sub = tag.getSubfield('c');
        assertNotNull(sub);
        assertEquals("Quill, Avery", sub.getData());

        tag = (SubfieldTag) marc.getTag(250);
        assertNotNull(tag);
        sub = tag.getSubfield('a');
        assertNotNull(sub);
        assertEquals("1st. Ed.", sub.getData());

        tag = (SubfieldTag) marc.getTag(260);
        assertNotNull(tag);
        sub = tag.getSubfield('c');
        assertNotNull(sub);
        assertEquals("1980", sub.getData());

        tag = (SubfieldTag) marc.getTag(500);
        assertNotNull(tag);
        sub = tag.getSubfield('a');
        assertNotNull(sub);
        assertEquals("This is really cool note", sub.getData());

        // Both grade levels share tag 521: Grade Level From in $a and Grade Level To in $b.
        tag = (SubfieldTag) marc.getTag(521);
        assertNotNull(tag);
        sub = tag.getSubfield('a');
        assertNotNull(sub);
        assertEquals("1st grade", sub.getData());
        sub = tag.getSubfield('b');
        assertNotNull(sub);
        assertEquals("11th grade", sub.getData());


        // The single ISBN field value "0654750034442/isbn/7132204253821" is expected to split on
        // "/isbn/" into two 020 tags, kept in their original order.
        List tags = marc.getAllTags(20);
        assertNotNull(tags);
        assertEquals(2, tags.size());
        tag = (SubfieldTag) tags.get(0);
        assertNotNull(tag);
        sub = tag.getSubfield('a');
        assertNotNull(sub);
        // The 13-digit string comes back hyphenated in groups 3-1-4-4-1, so "0654750034442"
        // becomes "065-4-7500-3444-2".
        assertEquals("065-4-7500-3444-2", sub.getData());
        tag = (SubfieldTag) tags.get(1);
        assertNotNull(tag);
        sub = tag.getSubfield('a');
        assertNotNull(sub);
        assertEquals("713-2-204-25382-1", sub.getData());

        // Publisher and vendor catalog numbers each become a 037 tag, publisher first, with $a
        // holding the catalog number and $n holding the literal label "Publisher" or "Vendor" so
        // the two can be told apart.
        tags = marc.getAllTags(37);
        assertNotNull(tags);
        assertEquals(2, tags.size());
        tag = (SubfieldTag) tags.get(0);
        assertNotNull(tag);
        sub = tag.getSubfield('a');
        assertNotNull(sub);
        assertEquals("PubCatNum", sub.getData());
        sub = tag.getSubfield('n');
        assertNotNull(sub);
        assertEquals("Publisher", sub.getData());
        tag = (SubfieldTag) tags.get(1);
        assertNotNull(tag);
        sub = tag.getSubfield('a');
        assertNotNull(sub);
        assertEquals("VendCatNum", sub.getData());
        sub = tag.getSubfield('n');
        assertNotNull(sub);
        assertEquals("Vendor", sub.getData());

        // Five asset fields fold into one 595 tag: Textbook ID in $c, State Adopted 1970 in $d,
        // District Adopted 1960 in $e, Adoption Ends 1980 in $f, and Additional Information in $i.
        tag = (SubfieldTag) marc.getTag(595);
        assertNotNull(tag);
        sub = tag.getSubfield('c');
        assertNotNull(sub);
        assertEquals("Textbook ID", sub.getData());
        sub = tag.getSubfield('d');
        assertNotNull(sub);
        assertEquals("1970", sub.getData());
        sub = tag.getSubfield('e');
        assertNotNull(sub);
        assertEquals("1960", sub.getData());
        sub = tag.getSubfield('f');
        assertNotNull(sub);
        assertEquals("1980", sub.getData());
        sub = tag.getSubfield('i');
        assertNotNull(sub);
        assertEquals("This is additional information", sub.getData());

        // The Currency value "500" is expected in 365 $b as "$5.00", so the stored number is read
        // as hundredths: 500 / 100 = 5.00, formatted with a dollar sign.
        tag = (SubfieldTag) marc.getTag(365);
        assertNotNull(tag);
        sub = tag.getSubfield('b');
        assertNotNull(sub);
        assertEquals("$5.00", sub.getData());
    }


    /**
     * Builds a TextbookMarc and a filled container by hand, converts them to AssetXML, and checks
     * each resulting field item by its template field ID.
     */
    public void testAllValuesFromTextbookToAsset() throws Exception
    {

        // Build Textbook MARC
        TextbookMarc marc = new TextbookMarc(5);

        // These IDs match the values the asset-to-MARC test parses, so both directions exercise
        // the same data; binLocation exists only in the container and has no MARC tag.
        Long subjectID = new Long(3);
        Long defaultBudgetCategoryID = new Long(4);
        Long publisherID = new Long(5);
        Long vendorID = new Long(6);
        Long instClassID = new Long(101);
        String courseID = "Course 1017";
        String binLocation = "BL 456";
        // The ISBNs come from RandomHelper, so the test makes no assertion about their format and
        // only checks that both values are joined in order.
        String ISBN_1 = RandomHelper.getISBN();
        String ISBN_2 = RandomHelper.getISBN();

        // build the ISBN tags
        BibMarc.Tag tag =
            com.lanvalix.fsc.destiny.util.marc.BibMarc.createNewSubFieldTag_TESTINGONLY(
                20, ' ', ' ', new Subfield[]
                {new Subfield('a', ISBN_1)});
        // The two 020 tags are added in order, and that order decides the order of the joined ISBN
        // string checked further down.
        marc.addTag(tag);
        tag =
            com.lanvalix.fsc.destiny.util.marc.BibMarc.createNewSubFieldTag_TESTINGONLY(
                20, ' ', ' ', new Subfield[]
                {new Subfield('a', ISBN_2)});
        marc.addTag(tag);

        // build the PubVendor Tags
        tag =
            com.lanvalix.fsc.destiny.util.marc.BibMarc.createNewSubFieldTag_TESTINGONLY(
                37, ' ', ' ', new Subfield[]
                {new Subfield('a', "PubCatNum"), new Subfield('n', "Publisher")});
        // The 037 tags carry "Publisher" and "Vendor" in $n, and each is expected to fill its own
        // catalog-number field: 40 for the publisher and 42 for the vendor.
        marc.addTag(tag);

        tag =
            com.lanvalix.fsc.destiny.util.marc.BibMarc.createNewSubFieldTag_TESTINGONLY(
                37, ' ', ' ', new Subfield[]
                {new Subfield('a', "VendCatNum"), new Subfield('n', "Vendor")});
        marc.addTag(tag);

        // 245 Title and Author
        tag =
            com.lanvalix.fsc.destiny.util.marc.BibMarc.createNewSubFieldTag_TESTINGONLY(
                245, '0', '0', new Subfield[]
                {new Subfield('a', "Bobo goes to town"),
                        new Subfield('c', "Quill, Avery")});
        marc.addTag(tag);

        // 250
        tag =
            com.lanvalix.fsc.destiny.util.marc.BibMarc.createNewSubFieldTag_TESTINGONLY(
                250, ' ', ' ', new Subfield[]
                {new Subfield('a', "1st. Ed.")});
        marc.addTag(tag);

        // 260
        tag =
            com.lanvalix.fsc.destiny.util.marc.BibMarc.createNewSubFieldTag_TESTINGONLY(
                260, ' ', ' ', new Subfield[]
                {new Subfield('a', "Pub Place"), new Subfield('c', "1980")});
        marc.addTag(tag);

        // 365
        tag =
            com.lanvalix.fsc.destiny.util.marc.BibMarc.createNewSubFieldTag_TESTINGONLY(
                365, ' ', ' ', new Subfield[]
                {new Subfield('b', "500")});
        // The raw price "500" is expected to come out as "$5.00" in field 24, the same
        // cents-to-dollars rendering as the other direction.
        marc.addTag(tag);

        // 500
        tag =
            com.lanvalix.fsc.destiny.util.marc.BibMarc.createNewSubFieldTag_TESTINGONLY(
                500, ' ', ' ', new Subfield[]
                {new Subfield('a', "This is really cool note")});
        marc.addTag(tag);

        // 521
        tag =
            com.lanvalix.fsc.destiny.util.marc.BibMarc.createNewSubFieldTag_TESTINGONLY(
                521, ' ', ' ', new Subfield[]
                {new Subfield('a', "1st grade"), new Subfield('b', "11th grade")});
        marc.addTag(tag);

        // 595
        tag =
            com.lanvalix.fsc.destiny.util.marc.BibMarc.createNewSubFieldTag_TESTINGONLY(
                595, ' ', ' ', new Subfield[]
                {new Subfield('c', "Textbook ID"), new Subfield('d', "1970"),
                        new Subfield('e', "1960"), new Subfield('f', "1980"),
                        new Subfield('i', "This is additional information")});
        // The 595 subfields map to different template fields: $c to 44, $d to 47 State Adopted, $e
        // to 45 District Adopted, $f to 46 Adoption Ends, $i to 38; d and e are not in field-ID
        // order.
        marc.addTag(tag);

        // The constructor arguments go in the order subject, budget category, publisher, vendor,
        // instructional class, course, bin location; swapping two Long arguments would still
        // compile but would fail the field checks.
        ResourceManagerTextbookContainer rmtContainer =
            new ResourceManagerTextbookContainer(subjectID,
                    defaultBudgetCategoryID, publisherID, vendorID,
                    instClassID, courseID, binLocation);

        AssetXML xml;
        AssetXML.FieldItem fi;

        // Execute tested method
        xml = ResourceManagerHelper.convertTextbookMarcToAssetXml(marc,
                rmtContainer);
        // Every field item below is looked up by template field ID, and each check also pins the
        // metadata the template supplies, so a template change shows up here as well as a mapping
        // change.
        assertNotNull(xml);

        // Preform Asserts
        // __________________SUBJECT__________________
        fi = xml.getFieldItem(new Long(28));
        // Subject comes from the container, not the MARC, and is written as the decimal string of
        // its Long ID.
        assertNotNull(fi);
        assertEquals("3", fi.getData());
        assertEquals(28, fi.getAssetTemplateFieldID().intValue());
        // Each ID-bearing field has its own data type code (17, 21, 22, 23, 19, 20 below), so the
        // converter must keep the template's per-field type rather than a generic one.
        assertEquals(17, fi.getDataType());
        assertEquals(1, fi.getFieldType());
        assertEquals(0, fi.getTemplateType());
        assertEquals(0, fi.getImportance());
        assertEquals("Subject", fi.getFieldName());

        // __________________Default Budget Category__________________
        fi = xml.getFieldItem(new Long(36));
        assertNotNull(fi);
        assertEquals("4", fi.getData());
        assertEquals(36, fi.getAssetTemplateFieldID().intValue());
        assertEquals(21, fi.getDataType());
        assertEquals(1, fi.getFieldType());
        assertEquals(0, fi.getTemplateType());
        assertEquals(0, fi.getImportance());
        assertEquals("Default Budget Category", fi.getFieldName());

        // __________________Publisher__________________
        fi = xml.getFieldItem(new Long(39));
        assertNotNull(fi);
        assertEquals("5", fi.getData());
        assertEquals(39, fi.getAssetTemplateFieldID().intValue());
        assertEquals(22, fi.getDataType());
        assertEquals(1, fi.getFieldType());
        assertEquals(0, fi.getTemplateType());
        assertEquals(0, fi.getImportance());
        // The display name comes from the template and differs from the asset XML label:
        // "Publisher Name" here against "Publisher" in the other test, and likewise "Vendor Name"
        // below.
        assertEquals("Publisher Name", fi.getFieldName());

        // __________________Vendor__________________
        fi = xml.getFieldItem(new Long(41));
        assertNotNull(fi);
        assertEquals("6", fi.getData());
        assertEquals(41, fi.getAssetTemplateFieldID().intValue());
        assertEquals(23, fi.getDataType());
        assertEquals(1, fi.getFieldType());
        assertEquals(0, fi.getTemplateType());
        assertEquals(0, fi.getImportance());
        assertEquals("Vendor Name", fi.getFieldName());

        // __________________Title__________________
        fi = xml.getFieldItem(new Long(29));
        assertNotNull(fi);
        assertEquals("Bobo goes to town", fi.getData());
        assertEquals(29, fi.getAssetTemplateFieldID().intValue());
        assertEquals(0, fi.getDataType());
        assertEquals(1, fi.getFieldType());
        assertEquals(0, fi.getTemplateType());
        // Title is the only field expected to have importance 1; every other field checks 0.
        assertEquals(1, fi.getImportance());
        assertEquals("Title", fi.getFieldName());

        // __________________Author__________________
        fi = xml.getFieldItem(new Long(30));
        assertNotNull(fi);
        assertEquals("Quill, Avery", fi.getData());
        assertEquals(30, fi.getAssetTemplateFieldID().intValue());
        assertEquals(0, fi.getDataType());
        assertEquals(1, fi.getFieldType());
        assertEquals(0, fi.getTemplateType());
        assertEquals(0, fi.getImportance());
        assertEquals("Author", fi.getFieldName());

        // __________________Edition__________________
        fi = xml.getFieldItem(new Long(31));
        assertNotNull(fi);
        assertEquals("1st. Ed.", fi.getData());
        assertEquals(31, fi.getAssetTemplateFieldID().intValue());
        assertEquals(0, fi.getDataType());
        assertEquals(1, fi.getFieldType());
        assertEquals(0, fi.getTemplateType());
        assertEquals(0, fi.getImportance());
        assertEquals("Edition", fi.getFieldName());

        // __________________Copyright__________________
        fi = xml.getFieldItem(new Long(32));
        assertNotNull(fi);
        assertEquals("1980", fi.getData());
        assertEquals(32, fi.getAssetTemplateFieldID().intValue());
        assertEquals(16, fi.getDataType());
        assertEquals(1, fi.getFieldType());
        assertEquals(0, fi.getTemplateType());
        assertEquals(0, fi.getImportance());
        assertEquals("Copyright", fi.getFieldName());

        // __________________Instructional Classification__________________
        fi = xml.getFieldItem(new Long(34));
        assertNotNull(fi);
        assertEquals("101", fi.getData());
        assertEquals(34, fi.getAssetTemplateFieldID().intValue());
        assertEquals(19, fi.getDataType());
        assertEquals(1, fi.getFieldType());
        assertEquals(0, fi.getTemplateType());
        assertEquals(0, fi.getImportance());
        assertEquals("Instructional Classification", fi.getFieldName());

        // __________________Course ID (field 37)__________________
        fi = xml.getFieldItem(new Long(37));
        // Course ID is the only field with field type 3 and the generic name "User Defined Field";
        // every other field expects field type 1.
        assertNotNull(fi);
        assertEquals("Course 1017", fi.getData());
        assertEquals(37, fi.getAssetTemplateFieldID().intValue());
        assertEquals(0, fi.getDataType());
        assertEquals(3,
                fi.getFieldType());
        assertEquals(0, fi.getTemplateType());
        assertEquals(0, fi.getImportance());
        assertEquals("User Defined Field", fi.getFieldName());

        // __________________ISBN__________________
        fi = xml.getFieldItem(new Long(33));
        assertNotNull(fi);
        // The two 020 values are joined with the "/isbn/" separator, the same separator the
        // asset-to-MARC direction splits on.
        assertEquals(ISBN_1 + "/isbn/" + ISBN_2, fi.getData());
        assertEquals(33, fi.getAssetTemplateFieldID().intValue());
        assertEquals(15, fi.getDataType());
        assertEquals(1, fi.getFieldType());
        assertEquals(0, fi.getTemplateType());
        assertEquals(0, fi.getImportance());
        assertEquals("ISBN", fi.getFieldName());


        // __________________Material Type__________________
        fi = xml.getFieldItem(new Long(35));
        assertNotNull(fi);
        // Material type has no tag; it comes from the TextbookMarc constructor argument 5 and is
        // written as its string form.
        assertEquals(String.valueOf(5),
                fi.getData());
        assertEquals(35, fi.getAssetTemplateFieldID().intValue());
        assertEquals(20, fi.getDataType());
        assertEquals(1, fi.getFieldType());
        assertEquals(0, fi.getTemplateType());
        assertEquals(0, fi.getImportance());
        assertEquals("Material Type", fi.getFieldName());

        // __________________Additional Information (field 595 $i)__________________
        fi = xml.getFieldItem(new Long(38));
        // Additional Information is taken from 595 $i even though it shares the tag with the
        // Textbook ID and the adoption years.
        assertNotNull(fi);
        assertEquals("This is additional information", fi.getData());
        assertEquals(38, fi.getAssetTemplateFieldID().intValue());
        assertEquals(0, fi.getDataType());
        assertEquals(1, fi.getFieldType());
        assertEquals(0, fi.getTemplateType());
        assertEquals(0, fi.getImportance());
        assertEquals("Additional Information", fi.getFieldName());

        // __________________Publisher Catalog (37 $a)__________________
        fi = xml.getFieldItem(new Long(40));
        assertNotNull(fi);
        assertEquals("PubCatNum", fi.getData());
        assertEquals(40, fi.getAssetTemplateFieldID().intValue());
        assertEquals(0, fi.getDataType());
        assertEquals(1, fi.getFieldType());
        assertEquals(0, fi.getTemplateType());
        assertEquals(0, fi.getImportance());
        assertEquals("Publisher Catalog #", fi.getFieldName());

        // __________________Vendor Catalog (37 $a)__________________
        fi = xml.getFieldItem(new Long(42));
        assertNotNull(fi);
        assertEquals("VendCatNum", fi.getData());
        assertEquals(42, fi.getAssetTemplateFieldID().intValue());
        assertEquals(0, fi.getDataType());
        assertEquals(1, fi.getFieldType());
        assertEquals(0, fi.getTemplateType());
        assertEquals(0, fi.getImportance());
        assertEquals("Vendor Catalog #", fi.getFieldName());

        // __________________Note (field 500, $a)__________________
        fi = xml.getFieldItem(new Long(43));
        // The 500 $a note is expected with data type code 4, unlike the other free-text fields,
        // which use 0.
        assertNotNull(fi);
        assertEquals("This is really cool note", fi.getData());
        assertEquals(43, fi.getAssetTemplateFieldID().intValue());
        assertEquals(4, fi.getDataType());
        assertEquals(1, fi.getFieldType());
        assertEquals(0, fi.getTemplateType());
        assertEquals(0, fi.getImportance());
        assertEquals("Note", fi.getFieldName());

        // __________________Textbook ID (field 595 $c)__________________
        fi = xml.getFieldItem(new Long(44));
        // The name check expects "State/Textbook ID" from the template, while the data is the 595
        // $c text.
        assertNotNull(fi);
        assertEquals("Textbook ID", fi.getData());
        assertEquals(44, fi.getAssetTemplateFieldID().intValue());
        assertEquals(0, fi.getDataType());
        assertEquals(1, fi.getFieldType());
        assertEquals(0, fi.getTemplateType());
        assertEquals(0, fi.getImportance());
        assertEquals("State/Textbook ID", fi.getFieldName());

        // __________________District Adopted (field 595, $e)__________________
        fi = xml.getFieldItem(new Long(45));
        // District Adopted reads 595 $e (1960) and State Adopted reads $d (1970); swapping the two
        // subfields would fail these checks.
        assertNotNull(fi);
        assertEquals("1960", fi.getData());
        assertEquals(45, fi.getAssetTemplateFieldID().intValue());
        assertEquals(16, fi.getDataType());
        assertEquals(1, fi.getFieldType());
        assertEquals(0, fi.getTemplateType());
        assertEquals(0, fi.getImportance());
        assertEquals("District Adopted", fi.getFieldName());

        // __________________StateAdopted (field 595, $d)__________________
        fi = xml.getFieldItem(new Long(47));
        assertNotNull(fi);
        assertEquals("1970", fi.getData());
        assertEquals(47, fi.getAssetTemplateFieldID().intValue());
        assertEquals(16, fi.getDataType());
        assertEquals(1, fi.getFieldType());
        assertEquals(0, fi.getTemplateType());
        assertEquals(0, fi.getImportance());
        assertEquals("State Adopted", fi.getFieldName());

        // __________________Adoption Ends (field 595, $f)__________________
        fi = xml.getFieldItem(new Long(46));
        assertNotNull(fi);
        assertEquals("1980", fi.getData());
        assertEquals(46, fi.getAssetTemplateFieldID().intValue());
        assertEquals(16, fi.getDataType());
        assertEquals(1, fi.getFieldType());
        assertEquals(0, fi.getTemplateType());
        assertEquals(0, fi.getImportance());
        assertEquals("Adoption Ends", fi.getFieldName());

        // __________________Grade Level From (field 521, subfield a)
        fi = xml.getFieldItem(new Long(48));
        assertNotNull(fi);
        assertEquals("1st grade", fi.getData());
        assertEquals(48, fi.getAssetTemplateFieldID().intValue());
        assertEquals(1, fi.getFieldType());
        assertEquals(0, fi.getTemplateType());
        assertEquals(0, fi.getDataType());
        assertEquals(0, fi.getImportance());
        assertEquals("Grade Level From", fi.getFieldName());

        // __________________Grade Level To (field 521, subfield b)
        fi = xml.getFieldItem(new Long(49));
        assertNotNull(fi);
        assertEquals("11th grade", fi.getData());
        assertEquals(49, fi.getAssetTemplateFieldID().intValue());
        assertEquals(1, fi.getFieldType());
        assertEquals(0, fi.getTemplateType());
        assertEquals(0, fi.getDataType());
        assertEquals(0, fi.getImportance());
        assertEquals("Grade Level To", fi.getFieldName());

        // __________________Price (field 365, subfield b)__________________
        fi = xml.getFieldItem(new Long(24));
        assertNotNull(fi);
        // The stored "500" comes back formatted as "$5.00" with data type code 3, so this field
        // holds display text, not the raw number.
        assertEquals("$5.00", fi.getData());
        assertEquals(24, fi.getAssetTemplateFieldID().intValue());
        assertEquals(3, fi.getDataType());
        assertEquals(1, fi.getFieldType());
        assertEquals(0, fi.getTemplateType());
        assertEquals(0, fi.getImportance());
        assertEquals("Replacement Price", fi.getFieldName());

        // __________________Bin Location __________________
        fi = xml.getFieldItem(new Long(51));
        // Bin Location 51 is filled only from the container's last constructor argument, because
        // the MARC record carries no bin location.
        assertNotNull(fi);
        assertEquals(binLocation, fi.getData());
        assertEquals(51, fi.getAssetTemplateFieldID().intValue());
        assertEquals(0, fi.getDataType());
        assertEquals(1, fi.getFieldType());
        assertEquals(0, fi.getTemplateType());
        assertEquals(0, fi.getImportance());
        assertEquals("Bin Location", fi.getFieldName());
    }


    /**
     * Checks that the MARC-to-asset conversion cuts author, edition and title to 150 characters
     * when the source is longer.
     */
    public void testConvertTextbookMarcToAssetXml_TruncatesAuthorEditionAndTitle()
        throws Exception
    {

        // Build Textbook MARC
        TextbookMarc marc = new TextbookMarc(2);
        // 200 random characters exceed the 150-character limit by 50, so any untruncated copy
        // fails the equality checks.
        final String LONG_STRING = RandomHelper.getChars(200);

        // 245 Title and Author
        BibMarc.Tag tag =
            com.lanvalix.fsc.destiny.util.marc.BibMarc.createNewSubFieldTag_TESTINGONLY(
                245, '0', '0', new Subfield[]
                {new Subfield('a', LONG_STRING),
                        new Subfield('c', LONG_STRING)});
        marc.addTag(tag);

        // 250
        tag =
            com.lanvalix.fsc.destiny.util.marc.BibMarc.createNewSubFieldTag_TESTINGONLY(
                250, ' ', ' ', new Subfield[]
                {new Subfield('a', LONG_STRING)});
        marc.addTag(tag);

        // Execute tested method
        ResourceManagerTextbookContainer rmtContainer =
            new ResourceManagerTextbookContainer();
        // An empty container is enough here, because only the MARC-derived text fields are
        // checked.
        AssetXML xml =
            ResourceManagerHelper.convertTextbookMarcToAssetXml(marc,
                    rmtContainer);
        assertNotNull("xml", xml);

        // Preform Asserts
        AssetXML.FieldItem fieldItem;

        // __________________Author__________________
        fieldItem = xml.getFieldItem(new Long(30));
        assertNotNull("fieldItem", fieldItem);
        // StringHelper.leftMost(LONG_STRING, 150) builds the expected value: the first 150 of the
        // 200 characters, with the last 50 dropped.
        assertEquals("author", StringHelper.leftMost(LONG_STRING, 150),
                fieldItem.getData());

        // __________________Edition__________________
        fieldItem = xml.getFieldItem(new Long(31));
        assertNotNull("fieldItem", fieldItem);
        assertEquals("edition", StringHelper.leftMost(LONG_STRING, 150),
                fieldItem.getData());

        // __________________Title__________________
        fieldItem = xml.getFieldItem(new Long(29));
        assertNotNull("fieldItem", fieldItem);
        assertEquals("title", StringHelper.leftMost(LONG_STRING, 150),
                fieldItem.getData());
    }


    /**
     * Main method so that the test can be run on its own.
     */

    public static void main(String[] args)
    {
        // Runs DestinyConfigurator.configure() before any test, so the tests run with that
        // configuration in place when started from main.
        DestinyConfigurator.configure();
        String[] testCaseName =
            new String[]
            {ResourceManagerHelperTest.class.getName()};
        // Hands this class's fully qualified name to DestinyTestRunner as the test to run.
        DestinyTestRunner.main(testCaseName);
    }


    /**
     * Creates the test suite.
     * 
     * @return the test suite
     */
    public static Test suite()
    {
        // When a test type is set, run the specific test methods instead
        String testType = System.getProperty("test_type");
        // The system property test_type chooses between this fixed one-test suite and the
        // inherited per-method selection.
        TestSuite newSuite = new TestSuite();

        // Only the textbook-to-asset test is registered; the other two test methods run only
        // through the getSpecificTestMethods branch.
        newSuite.addTest(new ResourceManagerHelperTest(
                "testAllValuesFromTextbookToAsset"));

        // With test_type unset, the suite returned holds just the one registered test.
        if (testType == null && newSuite != null
            && newSuite.countTestCases() >= 1)
        {
            return newSuite;
        }
        else
        {
            // When test_type is set, test selection is delegated to getSpecificTestMethods with
            // this class.
            return getSpecificTestMethods(ResourceManagerHelperTest.class);
        }

    }

}
