package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.test.DestinyTestCase;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class BibMarcTest extends DestinyTestCase
{  
  public void testMarcFromString() throws Exception
  {
    StringBuffer marcString = new StringBuffer();
    marcString.append("<marc leader=\"     nbm          a     \">");

    marcString.append("<tag number=\"245\" indicator1=\"1\" indicator2=\"5\" tagID=\"1\">");
    marcString.append("<subfield code=\"a\">Sphere</subfield>");
    marcString.append("<subfield code=\"k\">Book</subfield>");
    marcString.append("<subfield code=\"b\">Remainder of Title</subfield>");
    marcString.append("<subfield code=\"k\">Hardcover</subfield>");
    marcString.append("<subfield code=\"c\">Responsibility</subfield>");
    marcString.append("<subfield code=\"k\">Another form</subfield>");
    marcString.append("</tag>");

    marcString.append("<tag number=\"600\" indicator1=\"0\" indicator2=\"0\" tagID=\"2\">");
    marcString.append("<subfield code=\"a\">Science fiction</subfield>");
    marcString.append("</tag>");

    // there are no indicators on these tags
    marcString.append("<tag number=\"1\" tagID=\"3\">");
    marcString.append("");
    marcString.append("</tag>");

    marcString.append("<tag number=\"8\" tagID=\"4\">");
    marcString.append("");
    marcString.append("</tag>");

    marcString.append("</marc>");

    BibMarc marc = new BibMarc(marcString.toString());

    assertEquals(4, marc.getAllTags().size());
    assertEquals(1, marc.getMaterialType());
    assertEquals(5, marc.nextTagID);   
  }
  

  public void testBadDirectory() throws Exception
  {
    BibMarc marc = new BibMarc();
    marc.setCharacterCodingScheme(' ');
    
    SubfieldTag tag = marc.createSubfieldTag(100, '1','4');
    tag.addSubfield(new Subfield('a', ""));
    marc.addTag(tag);
    
    byte[] data = marc.getExportBytes();
    
    marc = new BibMarc();
    marc.setCharacterCodingScheme(' ');
    assertEquals("Expected code for no title", 3, marc.initialize(data));

    marc = new BibMarc();
    marc.setCharacterCodingScheme(' ');
    for (int i = 0; i < data.length; i++)
      if (data[i] == '\u001E')
        data[i] = '*';
    assertEquals("Expected code for no title", 3, marc.initialize(data));
    
    marc = new BibMarc();
    marc.setCharacterCodingScheme(' ');
    assertEquals("Expected code for no title", 4, marc.initialize("Junky Data".getBytes(("UTF-8"))));
  }
  
  public void testNoTitle() throws Exception
  {
    BibMarc marc = new BibMarc();
    marc.setCharacterCodingScheme(' ');
    
    SubfieldTag tag = marc.createSubfieldTag(100, '1','4');
    tag.addSubfield(new Subfield('a', ""));
    marc.addTag(tag);
    
    tag = marc.createSubfieldTag(300, '1','4');
    tag.addSubfield(new Subfield('a', ""));
    marc.addTag(tag);
    
    byte[] data = marc.getExportBytes();
    
    marc = new BibMarc();
    marc.setCharacterCodingScheme(' ');
    assertEquals("Expected code for no title", 2, marc.initialize(data));
  }

  public void testBadTitle() throws Exception
  {
    BibMarc marc = new BibMarc();
    marc.setCharacterCodingScheme(' ');
    
    SubfieldTag tag = marc.createSubfieldTag(100, '1','4');
    tag.addSubfield(new Subfield('a', ""));
    marc.addTag(tag);
    
    tag = marc.createSubfieldTag(300, '1', '4');
    tag.addSubfield(new Subfield('a', ""));
    marc.addTag(tag);
    
    byte[] data = marc.getExportBytes();
    
    marc = new BibMarc();
    marc.setCharacterCodingScheme(' ');
    assertEquals("Expected code for bad title", 2, marc.initialize(data));
    
    tag = marc.createSubfieldTag(245, '1', '4');
    tag.addSubfield(new Subfield('c', ""));
    marc.addTag(tag);

    data = marc.getExportBytes();
    
    marc = new BibMarc();
    marc.setCharacterCodingScheme(' ');
    assertEquals("Expected success", 0, marc.initialize(data));

    ArrayList warnings = (ArrayList) marc.cleanse();
    assertEquals(1, warnings.size());
    Properties props = (Properties) warnings.get(0);
    assertNotNull(props);
    String msg = props.getProperty("code");
    assertNotNull(msg);
    assertEquals("Expected warning message about no 245_a", "TITLE_SUBFIELDA_CREATED", msg);
    
    SubfieldTag st = (SubfieldTag) marc.getTag(245);
    assertNotNull(st);
    Subfield a = st.getSubfield('a');
    assertNotNull(a);
    assertEquals(a.getData(), "245_a blank on import");
  }
  
  public void testTrimMARCSubfield() throws Exception
  {
    String temp = "";
    assertEquals(temp, MarcHelper.trimMARCSubfield(temp + "   "));
    temp = "";
    assertEquals(temp, MarcHelper.trimMARCSubfield("    " + temp + "   "));
    temp = "";
    assertEquals(temp, MarcHelper.trimMARCSubfield(temp + "   "));
  }
  
  public void testAuthorityForBibMarc() throws Exception
  {
    BibMarc marc = new BibMarc();
    marc.setCharacterCodingScheme(' ');

    SubfieldTag tag = marc.createSubfieldTag(245, '1', '4');
    tag.addSubfield(new Subfield('a', ""));
    marc.addTag(tag);
    
    tag = marc.createSubfieldTag(300, '1', '3');
    tag.addSubfield(new Subfield('a', ""));
    marc.addTag(tag);
    
    byte[] data = marc.getExportBytes();
    
    // put a 'z' in the leader record type to turn this bibliographic record into an authority record
    data[6] = 'z';
    
    marc = new BibMarc();
    marc.setCharacterCodingScheme(' ');
    assertEquals("Expected code for no title", 9, marc.initialize(data));
  }
  
  public void testGetPublishingYear() throws Exception
  {
    BibMarc marc = new BibMarc();
    marc.setCharacterCodingScheme(' ');

    SubfieldTag tag = marc.createSubfieldTag(245, '1', '4');
    tag.addSubfield(new Subfield('a', "Publication Year"));
    marc.addTag(tag);
    
    tag = marc.createSubfieldTag(300, '1', '2');
    tag.addSubfield(new Subfield('a', "Publication Year"));
    marc.addTag(tag);
    
    FixedTag fixedTag = null;
    
    // these bad chars should create a null response
    char[] badchars = {};
    for (int i = 0; i < badchars.length; i++)
    {
      fixedTag = marc.createFixedTag(8, ""+badchars[i]+"");
      marc.addTag(fixedTag);
      assertNull("Should not find Publishing Year", marc.getPublishingYear());
      marc.deleteTag(8);
    }
    
    fixedTag = marc.createFixedTag(8, "");
    marc.addTag(fixedTag);
    assertNull("Should not find Copyright Year", marc.getPublishingYear());
    marc.deleteTag(8);
    
    fixedTag = marc.createFixedTag(8, "");
    marc.addTag(fixedTag);
    assertEquals("Publishing Year", new Integer(1991), marc.getPublishingYear());
    marc.deleteTag(8);
    
    fixedTag = marc.createFixedTag(8, "");
    marc.addTag(fixedTag);
    assertEquals("Publishing Year", new Integer(1991), marc.getPublishingYear());
    marc.deleteTag(8);
    
    fixedTag = marc.createFixedTag(8, "");
    marc.addTag(fixedTag);
    assertNull("Publishing Year", marc.getPublishingYear());
    marc.deleteTag(8);

    tag = marc.createSubfieldTag(260, '1', '2');
    tag.addSubfield(new Subfield('c', ""));
    marc.addTag(tag);
    
    assertEquals("Publishing Year", new Integer(1991), marc.getPublishingYear());
    marc.deleteTag(260);
    
    tag = marc.createSubfieldTag(260, '1', '2');
    tag.addSubfield(new Subfield('c', ""));
    marc.addTag(tag);
    
    assertNull("Publishing Year", marc.getPublishingYear());
    marc.deleteTag(260);
  
    tag = marc.createSubfieldTag(260, '1', '2');
    tag.addSubfield(new Subfield('c', ""));
    marc.addTag(tag);
    
    assertEquals("Publishing Year", new Integer(1994), marc.getPublishingYear());
    marc.deleteTag(260);

    tag = marc.createSubfieldTag(260, '1', '2');
    tag.addSubfield(new Subfield('c', ""));
    marc.addTag(tag);
    
    assertEquals("Publishing Year", new Integer(1991), marc.getPublishingYear());
    marc.deleteTag(260);

    tag = marc.createSubfieldTag(260, '1', '2');
    tag.addSubfield(new Subfield('c', ""));
    marc.addTag(tag);
    
    assertEquals("Publishing Year", new Integer(1991), marc.getPublishingYear());
    marc.deleteTag(260);

    tag = marc.createSubfieldTag(260, '1', '2');
    tag.addSubfield(new Subfield('c', ""));
    marc.addTag(tag);
    
    assertEquals("Publishing Year", new Integer(1991), marc.getPublishingYear());
    marc.deleteTag(260);

    tag = marc.createSubfieldTag(260, '1', '2');
    tag.addSubfield(new Subfield('c', ""));
    marc.addTag(tag);
    
    assertEquals("Publishing Year", new Integer(1994), marc.getPublishingYear());
    marc.deleteTag(260);

    
    
    tag = marc.createSubfieldTag(260, '1', '2');
    tag.addSubfield(new Subfield('c', ""));
    marc.addTag(tag);
    
    fixedTag = marc.createFixedTag(8, "");
    marc.addTag(fixedTag);
    assertEquals("Publishing Year should get 260c first", new Integer(1992), marc.getPublishingYear());
    marc.deleteTag(260);
    marc.deleteTag(8);
    
    tag = marc.createSubfieldTag(260, '1', '2');
    tag.addSubfield(new Subfield('c', ""));
    marc.addTag(tag);
    
    fixedTag = marc.createFixedTag(8, "");
    marc.addTag(fixedTag);
    assertEquals("Publishing Year should get 260c", new Integer(1991), marc.getPublishingYear());
    marc.deleteTag(260);
    marc.deleteTag(8);
    
    marc.deleteTag(260);
    assertNull("Should not find Publishing Year", marc.getPublishingYear());
  }

  public void testMarcInitialize() throws Exception
  {
    BibMarc marc = new BibMarc();
    marc.setCharacterCodingScheme(' ');
    
    byte[] marcString = {};
    assertEquals(0, marc.initialize(marcString));
    
    SubfieldTag tag = (SubfieldTag) marc.getTag(100);
    assertEquals("", tag.getSubfield('a').getData());
    
    tag = (SubfieldTag) marc.getTag(245);
    assertEquals("", tag.getSubfield('a').getData());
    assertEquals("The Whole Story", tag.getSubfield('b').getData());
    assertEquals("", tag.getSubfield('c').getData());
    assertEquals('1', tag.getFirstIndicator());
    assertEquals('3', tag.getSecondIndicator());
    
    tag = (SubfieldTag) marc.getTag(300);
    assertEquals("", tag.getSubfield('a').getData());
    
    List list = marc.getAllTags(600);
    tag = (SubfieldTag) list.get(0);
    assertEquals("", tag.getSubfield('a').getData());
    assertEquals("", tag.getSubfield('d').getData());
    assertEquals("", tag.getSubfield('x').getData());
    assertEquals("", tag.getSubfield('v').getData());
    assertEquals("sears", tag.getSubfield('2').getData());
    
    tag = (SubfieldTag) list.get(1);
    assertEquals("", tag.getSubfield('a').getData());
    assertEquals("", tag.getSubfield('d').getData());
    assertEquals("", tag.getSubfield('x').getData());
    assertEquals("", tag.getSubfield('v').getData());
    assertEquals("sears", tag.getSubfield('2').getData());

    marc = new BibMarc();
    marc.setCharacterCodingScheme(' ');
    // set up data with a 100 with first subfield blank
    marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', "")));
    marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('c', "C DATA")));
    marcString = marc.getExportBytes();

    assertEquals(0, marc.initialize(marcString));
    
    // set up bogus 245a data
    marc = new BibMarc();
    marc.setCharacterCodingScheme(' ');
    marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', "")));
    marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', "Bogus")));
    marc.addTag(marc.createSubfieldTag(500, ' ', ' '));
    marc.addTag(marc.createSubfieldTag(600, ' ', ' ', new Subfield('a', "This is a 600")));
    byte[] marcStringWithEmpty852Tag = {};
    assertEquals(0, marc.initialize(marcStringWithEmpty852Tag));
    assertNotNull("Should have a 245", marc.getTag(245));
    assertNull("Should NOT have a 852", marc.getTag(852));    
  }
  
}
