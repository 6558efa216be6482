package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DestinySystemProperties;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BibMarcTest extends DestinyTestCase {
    
    public void testGetLanvalixEBookURLs_ChecksCustomerNumbersWhenNoSubfield5() throws Exception {
        try{
            List<String> customerNumbersToExclude = new ArrayList<String>();
            BibMarc record = new BibMarc();
            record.setCharacterCodingScheme((char) 32);
            record.setMaterialType(4);
            record.addTag(record.createSubfieldTag(245, '0', '0',new Subfield('a',"Test Lanvalix Ebook")));
            List subfields = new ArrayList();
            subfields.add(new Subfield('u',"http://www.lanvalixEBooks.com/cool?cust=1234567&krit=123"));
            subfields.add(new Subfield('5',"Destiny(100)"));
            record.addTag(record.createSubfieldTag(856, ' ', ' ',subfields));
            subfields.clear();
            subfields.add(new Subfield('u',"http://www.lanvalixEBooks.com/groovy?cust=1234567"));
            record.addTag(record.createSubfieldTag(856, ' ', ' ',subfields));
            subfields.clear();
            subfields.add(new Subfield('u',"http://www.lanvalixEBooks.com/bogus?cust=7654321"));
            record.addTag(record.createSubfieldTag(856, ' ', ' ',subfields));
            subfields.clear();
            subfields.add(new Subfield('u',"http://www.lanvalixEBooks.com/awesome?cust=7777777"));
            record.addTag(record.createSubfieldTag(856, ' ', ' ',subfields));
            subfields.clear();
            subfields.add(new Subfield('u',"http://www.lanvalixEBooks.com/wow?cust=7654321"));
            subfields.add(new Subfield('5',"Destiny(102 )"));
            record.addTag(record.createSubfieldTag(856, ' ', ' ',subfields)); 
            customerNumbersToExclude.add("1234567");
            List<String> urls = record.getLanvalixEBookURLs(new Long(102), customerNumbersToExclude);
            assertNotNull("Should have urls",urls);
            assertEquals("Wrong number of urls",3,urls.size());
            String url = (String) urls.get(0);
            assertEquals("Wrong url","http://www.lanvalixEBooks.com/wow?cust=7654321",url);
            url = (String) urls.get(1);
            assertEquals("Wrong url","http://www.lanvalixEBooks.com/bogus?cust=7654321",url);
            url = (String) urls.get(2);
            assertEquals("Wrong url","http://www.lanvalixEBooks.com/awesome?cust=7777777",url);
            
            customerNumbersToExclude.clear();
            customerNumbersToExclude.add("");
            urls = record.getLanvalixEBookURLs(new Long(100), customerNumbersToExclude);
            assertNotNull("Should have urls",urls);
            assertEquals("Wrong number of urls",3,urls.size());
            url = (String) urls.get(0);
            assertEquals("Wrong url","http://www.lanvalixEBooks.com/cool?cust=1234567&krit=123",url);
            url = (String) urls.get(1);
            assertEquals("Wrong url","http://www.lanvalixEBooks.com/groovy?cust=1234567",url);
            url = (String) urls.get(2);
            assertEquals("Wrong url","http://www.lanvalixEBooks.com/awesome?cust=7777777",url); 
            
            urls = record.getLanvalixEBookURLs(null, null);
            assertNotNull("Should have urls object",urls);
            assertEquals("Wrong number of urls",0,urls.size());
        
        } catch (Throwable e) {
            throw e;
        }
    }
    public void testFixLanvalixEBook856Tags() throws Exception {
        try {        
            BibMarc record = new BibMarc();
            String sampleURL = "http://www.follettebooks.com/shelf/servlet/Control/1?div=2&cust=1206579&ktsID=432";
            String sampleURL2 = "http://www.follettebooks.com/shelf/servlet/Control/1?div=2&cust=1209999&ktsID=432";
        
            record.setCharacterCodingScheme((char) ' ');
            record.setMaterialType(4);
            record.addTag(record.createSubfieldTag(245, '0', '0',new Subfield('a',"Test Lanvalix Ebook")));
            
            //should do nothing
            record.fixLanvalixEBook856Tags("",new Long(100));
                
            List subfields = new ArrayList();
            subfields.add(new Subfield('u',"http://www.lanvalixEBooks.com/cool"));
            subfields.add(new Subfield('5',"Destiny(100)"));
            record.addTag(record.createSubfieldTag(856, ' ', ' ',subfields));
            subfields.clear();
            subfields.add(new Subfield('u',"http://www.lanvalixEBooks.com/groovy"));
            subfields.add(new Subfield('5',"Destiny(102)"));
            record.addTag(record.createSubfieldTag(856, ' ', ' ',subfields));
            subfields.clear();
            subfields.add(new Subfield('u',sampleURL));
            record.addTag(record.createSubfieldTag(856, ' ', ' ',subfields));
            subfields.clear();
            subfields.add(new Subfield('u',sampleURL));
            subfields.add(new Subfield('5',"Destiny(102 )"));
            record.addTag(record.createSubfieldTag(856, ' ', ' ',subfields));
            subfields.clear();
            subfields.add(new Subfield('u',sampleURL2));
            record.addTag(record.createSubfieldTag(856, ' ', ' ',subfields));
            subfields.clear();
            subfields.add(new Subfield('u',"http://www.hiya_cheezburger_cats.org/meow/lol"));
            record.addTag(record.createSubfieldTag(856, ' ', ' ',subfields));
            
            record.fixLanvalixEBook856Tags("",new Long(100));
            List<SubfieldTag> my856s = record.getAllTags(856);
            Iterator<SubfieldTag> iter = my856s.iterator();
                        
            SubfieldTag tag7 = iter.next();
            assertEquals("data should not have changed",tag7.getSubfield('u').getData(),"http://www.lanvalixEBooks.com/cool");
            assertEquals("subfield 5 should not change",tag7.getSubfield('5').getData(),"Destiny(100)");
            
            tag7 = iter.next();
            assertEquals("data should not have changed",tag7.getSubfield('u').getData(),"http://www.lanvalixEBooks.com/groovy");
            assertEquals("subfield 5 should not change",tag7.getSubfield('5').getData(),"Destiny(102)");
            
            tag7 = iter.next();
            assertEquals("data should not have changed",tag7.getSubfield('u').getData(),sampleURL);
            assertEquals("subfield should have been added because the customer number matches",
                    tag7.getSubfield('5').getData(),"Destiny(100)");
                                    
            tag7 = iter.next();
            assertEquals("data should not have changed",tag7.getSubfield('u').getData(),sampleURL);
            assertEquals("subfield should NOT have changed",tag7.getSubfield('5').getData(),"Destiny(102 )");
            
            tag7 = iter.next();
            assertEquals("data should not have changed",tag7.getSubfield('u').getData(),sampleURL2);
            assertNull("subfield 5 should NOT exist because the customer number in the URL did not match our customer number",
                    tag7.getSubfield('5'));
            
            tag7 = iter.next();
            assertEquals("data should not have changed because this isn't even a lanvalix ebook",
                    tag7.getSubfield('u').getData(),"http://www.hiya_cheezburger_cats.org/meow/lol");
            assertNull("subfield 5 should NOT exist because this isn't a lanvalix ebook",
                    tag7.getSubfield('5'));
        
        } catch (Throwable e) {
            throw e;
        }
    }
    
    public void testFixLanvalixEBook856Tags_DoesNotAddSubfield5ForDistrictEbooks() throws Exception {
        implFixLanvalixEBook856Tags_DoesNotAddSubfield5ForDistrictEbooks(null);
        implFixLanvalixEBook856Tags_DoesNotAddSubfield5ForDistrictEbooks(new Long(0));

    }
    
    private void implFixLanvalixEBook856Tags_DoesNotAddSubfield5ForDistrictEbooks(Long siteID) throws Exception {
        BibMarc record = new BibMarc();
        String sampleURL = "http://www.follettebooks.com/shelf/servlet/Control/1?div=2&cust=1206579&ktsID=432";

        record.setCharacterCodingScheme((char) ' ');
        record.setMaterialType(4);
        record.addTag(record.createSubfieldTag(245, '0', '0',new Subfield('a',"Test Lanvalix Ebook")));
        
        //should do nothing
        record.fixLanvalixEBook856Tags("",siteID);
        List<SubfieldTag> tagList856 = record.getAllTags(856);
        assertEquals("should not have an 856 tag",0,tagList856.size());
            
        List subfields = new ArrayList();
        subfields.add(new Subfield('u',"http://www.lanvalixEBooks.com/cool"));
        subfields.add(new Subfield('5',"Destiny(100)"));
        record.addTag(record.createSubfieldTag(856, ' ', ' ',subfields));
        subfields.clear();
        subfields.add(new Subfield('u',sampleURL));
        record.addTag(record.createSubfieldTag(856, ' ', ' ',subfields));
        subfields.clear();
        subfields.add(new Subfield('u',sampleURL));
        subfields.add(new Subfield('5',"Destiny(102 )"));
        record.addTag(record.createSubfieldTag(856, ' ', ' ',subfields));
        
        
        record.fixLanvalixEBook856Tags("",siteID);
        tagList856 = record.getAllTags(856);
        Iterator<SubfieldTag> iter = tagList856.iterator();
                    
        SubfieldTag tag4 = iter.next();
        assertEquals("data should not have changed",tag4.getSubfield('u').getData(),"http://www.lanvalixEBooks.com/cool");
        assertEquals("subfield 5 should not change",tag4.getSubfield('5').getData(),"Destiny(100)");
        
        tag4 = iter.next();
        assertEquals("data should not have changed",tag4.getSubfield('u').getData(),sampleURL);
        assertNull("subfield 5 should not have been added",tag4.getSubfield('5'));
                                
        tag4 = iter.next();
        assertEquals("data should not have changed",tag4.getSubfield('u').getData(),sampleURL);
        assertEquals("subfield should NOT have changed",tag4.getSubfield('5').getData(),"Destiny(102 )");
        
        assertFalse("should not have any more tags",iter.hasNext());
    }
    
    public void testGetAuthorUses245c() throws Exception {
        BibMarc bm = new BibMarc(2);
        List subList = new ArrayList();
        DestinySystemProperties.setProperty("USE_245C_FOR_AUTHOR_HEADING","true");
        subList.add(new Subfield('a',"Title"));
        subList.add(new Subfield('c',"Author"));
        SubfieldTag tag245 = bm.createSubfieldTag(245, ' ', ' ', subList);
        bm.addTag(tag245);        
        assertEquals("Author",bm.getAuthor());
        assertEquals("Author sort key should be AUTHOR","AUTHOR",bm.getAuthorSortKey());
        
    }
    
    public void testGetAuthorDoesNotUse245c() throws Exception {
        try {
            DestinySystemProperties.setProperty("USE_245C_FOR_AUTHOR_HEADING","false");
            BibMarc bm = new BibMarc(2);
            List subList = new ArrayList();
            subList.add(new Subfield('a',"Title"));
            subList.add(new Subfield('c',"Author"));
            SubfieldTag tag245 = bm.createSubfieldTag(245, ' ', ' ', subList);
            bm.addTag(tag245);        
            assertEquals("Author should be blank","",bm.getAuthor());
            assertEquals("Author sort key should be blank","",bm.getAuthorSortKey());
        } finally {
            DestinySystemProperties.setProperty("USE_245C_FOR_AUTHOR_HEADING","true");
        }
        
    }
    public void testGetTitle() throws BaseException {
        BibMarc marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');
        
        String title = marc.getTitle();
        assertEquals("",title);
        
        SubfieldTag tag = marc.createSubfieldTag(245, ' ', ' ', new Subfield('a',"The Red Barn"));
        marc.addTag(tag);
        title = marc.getTitle();
        assertEquals("The Red Barn",title);
        
        BibMarc marc1 = new BibMarc();
        marc1.setCharacterCodingScheme(' ');
        
        tag = marc1.createSubfieldTag(240, ' ', ' ', new Subfield('a',"The Red Barn"));
        marc1.addTag(tag);
        title = marc1.getTitle();
        assertEquals("The Red Barn",title);

    }
    public void testIsValidStandardNumberTag() throws Exception {
        BibMarc bibMarc = new BibMarc(2);
        SubfieldTag sub = bibMarc.createSubfieldTag(20, ' ', ' ', new Subfield('a',RandomHelper.getISBN()));
        bibMarc.addTag(sub);
        assertTrue(bibMarc.isValidStandardNumberTag(sub));
        
        BibMarc bibMarc1 = new BibMarc(2);
        SubfieldTag sub1 = bibMarc1.createSubfieldTag(10, ' ', ' ', new Subfield('c',"$6.00"));
        bibMarc1.addTag(sub1);
        assertTrue(!bibMarc1.isValidStandardNumberTag(sub1));
        
        BibMarc bibMarc2 = new BibMarc(2);
        SubfieldTag sub2 = bibMarc2.createSubfieldTag(20, ' ', ' ', new Subfield('c',"$6.00"));
        bibMarc2.addTag(sub2);
        assertTrue(bibMarc2.isValidStandardNumberTag(sub2));
        
    }
    
    public void testClone() throws Exception {
        BibMarc bibMarc = new BibMarc(2);
        SubfieldTag sub = bibMarc.createSubfieldTag(20, ' ', ' ', new Subfield('a',RandomHelper.getISBN()));
        bibMarc.addTag(sub);
        BibMarc bibMarc2 = (BibMarc) bibMarc.clone();
        assertTrue(bibMarc2.isValidStandardNumberTag(sub));        
        
        BibMarc.compare(bibMarc,bibMarc2,false);
    }
    public void testUTF8Encoding() throws Exception {
        String theData = "";        
        BibMarc  marc = new BibMarc();
        assertEquals(0,marc.initialize(theData.getBytes("UTF-8")));
        
        assertTrue("did not detect leader",marc.isUTF8());
        SubfieldTag tag = (SubfieldTag) marc.getTag(245);
        assertEquals("Sub doesn't equal",theData,tag.getSubfieldData('a'));
        
    }
    public void testBibMarcUTF8EncodingRoundTrip() throws Exception {
        String theData = "";
        BibMarc  marc = new BibMarc();
        marc.setCharacterCodingScheme('a');
        marc.addTag(marc.createFixedTag(1, theData));
        marc.addEditSubfieldTag(245,new Character('0'),new Character('0'),'a',theData);
        byte[] exp = marc.getExportBytes();

        marc = new BibMarc();
        assertEquals(0,marc.initialize(exp));        
        assertTrue("did not detect leader",marc.isUTF8());
        assertEquals(theData, marc.getTitle());

        
    }
    
    public void testConvertTagToExportData_EuroSupport() throws Exception {
        TestLocaleHelperState lhState = new TestLocaleHelperState();
        try{
            lhState.set(LocaleHelper.PreferredLanguage.ENGLISH,"");
            LocaleHelper lh = UserContext.getMyContextLocaleHelper();

            BibSubfieldTag852 tag = new BibSubfieldTag852("","",null,new CurrencyValue(
                    new Long(500),lh.getRegionFormatCurrencyCharacterCode()),null,null,null,null,
                    null,null,null,null,null,null,null,false);
            BibMarc marc = new BibMarc();
            byte[] output = BibMarc.convertTagToExportData(marc,tag,' ');
            assertByteArray("euro should be supported-->" + new String(output),new byte[] {}, output);
        } finally {
            lhState.reset();
        }
        
    }
    private void assertByteArray(String message,  byte[] expected, byte[] found) {
        StringBuffer expectedStr = new StringBuffer("\n");
        StringBuffer foundStr = new StringBuffer("\n");
        for (int i = 0; i < expected.length; i++) {
            if(expectedStr.length() != 1)
                expectedStr.append(", ");
            expectedStr.append(Integer.toHexString(expected[i]&0xFF));
        }
        for (int i = 0; i < found.length; i++) {
            if(foundStr.length() != 1)
                foundStr.append(", ");
            foundStr.append(Integer.toHexString(found[i]&0xFF));
        }
        expectedStr.append("\n");
        foundStr.append("\n");
        assertEquals(message,expectedStr.toString(),foundStr.toString());
    }

    public void testGetSubjectKeywordsIgnoresSiteSpecific() throws Exception {
        List subfields = new ArrayList();
        BibMarc record = new BibMarc();
        record.setCharacterCodingScheme((char) ' ');
        final String[] KEYWORDS = { "SUBJECT1", "SUBJECT2", "SUBJECT3" };
        record.setMaterialType(2);
        record.addTag(record.createSubfieldTag(245, '0', '0', new Subfield('a',"Site Specific test record")));

        subfields = new ArrayList();
        subfields.add(new Subfield('a',KEYWORDS[0]));
        subfields.add(new Subfield('5',"Destiny(108)"));
        record.addTag(record.createSubfieldTag(600, '8', ' ', subfields));
        
        subfields = new ArrayList();
        subfields.add(new Subfield('a',KEYWORDS[1]));
        subfields.add(new Subfield('5',""));
        record.addTag(record.createSubfieldTag(650, '8', ' ', subfields));
        
        subfields = new ArrayList();
        subfields.add(new Subfield('a',"Site1"));
        subfields.add(new Subfield('5',"Destiny(107)"));
        record.addTag(record.createSubfieldTag(690,'8',' ', subfields));

        subfields = new ArrayList();
        subfields.add(new Subfield('a',""));
        subfields.add(new Subfield('5',"Destiny(108)"));
        record.addTag(record.createSubfieldTag(691,'8',' ', subfields));

        subfields = new ArrayList();
        subfields.add(new Subfield('a',"Site5"));
        subfields.add(new Subfield('5',"Destiny(a)"));
        subfields.add(new Subfield('5',"Destiny(10235)"));
        record.addTag(record.createSubfieldTag(699,'8',' ', subfields));

        subfields = new ArrayList();
        subfields.add(new Subfield('a',"Site3"));
        subfields.add(new Subfield('5',"Destiny(a)"));
        subfields.add(new Subfield('5',"Destiny(5)"));
        record.addTag(record.createSubfieldTag(695,'8',' ', subfields));

        subfields = new ArrayList();
        subfields.add(new Subfield('a',KEYWORDS[2]));
        subfields.add(new Subfield('5',"untouched"));
        record.addTag(record.createSubfieldTag(693, '8', ' ', subfields));

        List subjects = record.getSubjectKeywords();
        assertEquals(3,subjects.size());
        for(int i = 0; i<KEYWORDS.length; i++)
            assertTrue(StringHelper.startsWith((String)subjects.get(i),KEYWORDS[i]));
    }

    public void testGetSiteSpecificSubjectKeywords() throws Exception {
        List subfields = new ArrayList();
        BibMarc record = new BibMarc();
        record.setCharacterCodingScheme((char) ' ');
        final String[] IGNORED_KEYWORDS = { "SUBJECT1", "SUBJECT2", "SUBJECT3" };
        final String[] KEYWORDS = { "GOODSUBJECT1", "GOODSUBJECT2", "GOODSUBJECT3",
                                    "GOODSUBJECT4","GOODSUBJECT5"};
        record.setMaterialType(2);
        record.addTag(record.createSubfieldTag(245, '0', '0', new Subfield('a',"Site Specific test record")));

        subfields = new ArrayList();
        subfields.add(new Subfield('a',IGNORED_KEYWORDS[0]));
        subfields.add(new Subfield('5',"Destiny(108)"));
        record.addTag(record.createSubfieldTag(600, '8', ' ', subfields));
        
        subfields = new ArrayList();
        subfields.add(new Subfield('a',IGNORED_KEYWORDS[1]));
        subfields.add(new Subfield('5',""));
        record.addTag(record.createSubfieldTag(650, '8', ' ', subfields));
        
        subfields = new ArrayList();
        subfields.add(new Subfield('a',KEYWORDS[0]));
        subfields.add(new Subfield('5',"Destiny(107)"));
        record.addTag(record.createSubfieldTag(690,'8',' ', subfields));

        subfields = new ArrayList();
        subfields.add(new Subfield('a',KEYWORDS[4]));
        subfields.add(new Subfield('5',"Destiny(107)"));
        record.addTag(record.createSubfieldTag(690,'8',' ', subfields));

        subfields = new ArrayList();
        subfields.add(new Subfield('a',KEYWORDS[1]));
        subfields.add(new Subfield('5',"Destiny(108)"));
        record.addTag(record.createSubfieldTag(691,'8',' ', subfields));

        subfields = new ArrayList();
        subfields.add(new Subfield('a',KEYWORDS[2]));
        subfields.add(new Subfield('5',"Destiny(a)"));
        subfields.add(new Subfield('5',"Destiny(10235)"));
        record.addTag(record.createSubfieldTag(699,'8',' ', subfields));

        subfields = new ArrayList();
        subfields.add(new Subfield('a',KEYWORDS[3]));
        subfields.add(new Subfield('5',"Destiny(a)"));
        subfields.add(new Subfield('5',"Destiny(5)"));
        record.addTag(record.createSubfieldTag(695,'8',' ', subfields));

        subfields = new ArrayList();
        subfields.add(new Subfield('a',IGNORED_KEYWORDS[2]));
        subfields.add(new Subfield('5',"untouched"));
        record.addTag(record.createSubfieldTag(693, '8', ' ', subfields));

        Map<Long, List<String>> map = record.getSiteSpecificSubjectKeywords();
        Set keys = map.keySet();
        assertEquals(4,keys.size());
        
        List<String> subjects = (List<String>) map.get(new Long("107"));
        assertEquals(2, subjects.size());
        assertEquals(subjects.get(0), KEYWORDS[0]);
        assertEquals(subjects.get(1), KEYWORDS[4]);
        
        subjects = (List<String>) map.get(new Long("108"));
        assertEquals(1, subjects.size());
        assertEquals(subjects.get(0), KEYWORDS[1]);

        subjects = (List<String>) map.get(new Long("10235"));
        assertEquals(1, subjects.size());
        assertEquals(subjects.get(0), KEYWORDS[2] + " DESTINYA");
        
        subjects = (List<String>) map.get(new Long("5"));
        assertEquals(1, subjects.size());
        assertEquals(subjects.get(0), KEYWORDS[3] + " DESTINYA");

    }
}
