/*
 * Unit tests for the 505 formatted-contents tag class, run through the DestinyTestCase framework.
 * Most tests pass rows of subfield code and data to the doit helper. That helper builds a
 * BibSubfieldTag505 from the rows, keeps an unpunctuated clone, calls punctuateMe, and logs both
 * dumps to stderr and to a temp file held in one static stream that every test shares. Each test
 * then checks the expected punctuation of each subfield occurrence through the two assertEquals
 * overloads. A few tests cover factory creation, XML parsing, the direct constructor and empty or
 * objector-free punctuation.
 */
package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.objectors.ISubfieldObjector;
import com.lanvalix.fsc.destiny.util.marc.punctuators.AddStringToLastSubfield;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public class BibSubfieldTag505Test extends DestinyTestCase {
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	
	public BibSubfieldTag505Test(String s) {
		super(s);
	}

	protected void setUp() throws Exception {
		super.setUp();
	}

	/**
	 * @see TestCase#tearDown()
	 */
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	
	/**
	 * Checks that the BibMarc factory returns the 505 subclass, that clone keeps that subclass,
	 * and that a clone does not share indicator state with its source. Finally it checks that a
	 * different tag number (245) does not produce the 505 subclass.
	 */
	public void test505_createAndClone() throws Exception {
		BibMarc marc = new BibMarc();
		
		SubfieldTag tag = marc.createSubfieldTag(505, '1', ' ');
		assertTrue("Incorrect class returned for 505 tag",(tag instanceof BibSubfieldTag505));
		
		SubfieldTag tag2 = tag.clone();
		assertTrue("Incorrect class returned for 505 tag",(tag2 instanceof BibSubfieldTag505));
		
		// The original is changed after cloning, so unequal indicators show the clone holds its
		// own copy rather than a reference to the original's state.
		tag.setFirstIndicator('x');
		assertFalse("Updated clone, should not change original",tag.getFirstIndicator() == tag2.getFirstIndicator());
		
		SubfieldTag tag3 = marc.createSubfieldTag(245, ' ', ' ');
		assertTrue("Incorrect class returned for 245 tag",!(tag3 instanceof BibSubfieldTag505));
		
	}
	
	/**
	 * Parses a 505 tag from its XML form and checks that both repeated 'g' subfields survive, in
	 * document order, beside the single 'a'.
	 */
	public void test505_XMLCreate() throws Exception {
		BibMarc marc = new BibMarc();
		String tagAData = "Formatted contents note";
		String tagG1Data = "Miscellaneous information 1";
		String tagG2Data = "Miscellaneous information 2";
		StringBuffer marcString = new StringBuffer();
		marcString.append("<tag number=\"505\" indicator1=\"1\" indicator2=\" \" tagID=\"5\">")
		.append("<subfield code=\"a\">").append(tagAData).append("</subfield>")
		.append("<subfield code=\"g\">").append(tagG1Data).append("</subfield>")
		.append("<subfield code=\"g\">").append(tagG2Data).append("</subfield>")
		.append("</tag>");	
		SubfieldTag tag4 = marc.createSubfieldTag(marcString.toString()); 
		assertTrue("Incorrect class returned for XML 505 tag",(tag4 instanceof BibSubfieldTag505));
		// Three subfields in total: one 'a' plus two 'g', all counted by getAllSubfields.
		assertEquals("invalid count of tags",3,tag4.getAllSubfields().size());
		assertEquals("invalid count of 505 subfield 'a' tags",1,tag4.getSubfields('a').size());
		assertEquals("invalid count of 505 subfield 'g' tags",2,tag4.getSubfields('g').size());
		assertEquals("invalid data in 'a' subfield", tagAData, tag4.getSubfield('a').getData());
		assertEquals("invalid data in first 'g' subfield", tagG1Data, tag4.getSubfields('g').get(0).getData());
		assertEquals("invalid data in second 'g' subfield", tagG2Data, tag4.getSubfields('g').get(1).getData());
		
	}
	
	
	/**
	 * Fills one subfield for each of the seven codes (a, g, r, t, u, 6, 8) with random
	 * 10-character data, then reads each code back through getSubfield. This shows the
	 * five-argument constructor keeps every code's data.
	 */
	public void test505Constructor() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();
	    
	    String FORMATTED_CONTENTS_NOTE = RandomHelper.getChars(10);
        subfields.add(new Subfield('a',FORMATTED_CONTENTS_NOTE));
        
        String MISCELLANEOUS_INFORMATION = RandomHelper.getChars(10);
        subfields.add(new Subfield('g',MISCELLANEOUS_INFORMATION));
        
        String STATEMENT_OF_RESPONSIBILITY = RandomHelper.getChars(10);
        subfields.add(new Subfield('r',STATEMENT_OF_RESPONSIBILITY));
        
        String TITLE = RandomHelper.getChars(10);
        subfields.add(new Subfield('t',TITLE));
        
        String UNIFORM_RESOURCE_IDENTIFIER = RandomHelper.getChars(10);
        subfields.add(new Subfield('u',UNIFORM_RESOURCE_IDENTIFIER));
        
        String LINKAGE = RandomHelper.getChars(10);
        subfields.add(new Subfield('6',LINKAGE));
        
        String FIELD_LINK_AND_SEQUENCE_NUMBER = RandomHelper.getChars(10);
        subfields.add(new Subfield('8',FIELD_LINK_AND_SEQUENCE_NUMBER));
        
		
	
		BibSubfieldTag505 tag = new BibSubfieldTag505(0,0,'1',' ',subfields);
		assertEquals("Formatted contents note",FORMATTED_CONTENTS_NOTE,tag.getSubfield('a').getData());
		assertEquals("Miscellaneous information",MISCELLANEOUS_INFORMATION,tag.getSubfield('g').getData());
		assertEquals("Statement of responsibility",STATEMENT_OF_RESPONSIBILITY,tag.getSubfield('r').getData());
		assertEquals("Title",TITLE,tag.getSubfield('t').getData());
		assertEquals("Uniform Resource Identifier",UNIFORM_RESOURCE_IDENTIFIER,tag.getSubfield('u').getData());
		assertEquals("Linkage",LINKAGE,tag.getSubfield('6').getData());
		assertEquals("Field link and sequence number",FIELD_LINK_AND_SEQUENCE_NUMBER,tag.getSubfield('8').getData());
		
		
	}
	

	
	
	/**
	 * Shortcut for the common case: first indicator '0' and a blank second indicator.
	 */
	private BibSubfieldTag505 doit(String[][] strings) throws Exception {
		return doit('0', ' ', strings);
	}

	
	
	/**
	 * Shared across every test method in the class: it is opened once on first use and then
	 * receives the before and after dumps of all later doit calls.
	 */
	static PrintStream ps = null;
	
	/**
	 * Each row of strings is a pair: the first character of element 0 is the subfield code and
	 * element 1 is its data. The method returns the tag after punctuateMe so callers can assert on
	 * each occurrence.
	 */
	private BibSubfieldTag505 doit(char firstIndicator, char secondIndicator, String[][] strings) throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();
		int i = -1;
		int nonEmptySubfields = 0;
		for (i=0; i < strings.length; i++){
			Subfield subfield = new Subfield(strings[i][0].charAt(0),strings[i][1]);
			subfields.add(subfield);
			// Data is trimmed before the emptiness check, so a whitespace-only subfield counts as
			// empty here just like an empty one.
			if (!StringHelper.isEmpty(subfield.getData().trim())) {
				nonEmptySubfields++;
			}
		}
		BibSubfieldTag505 tag = new BibSubfieldTag505(0,0,firstIndicator,secondIndicator,subfields);
		System.err.println("\nBefore:" + tag.asSubfieldDump());

		// Lazily opens the log file in the temp directory; a FileOutputStream opened without
		// append truncates any file left by an earlier run.
		if(ps == null){
			ps =new PrintStream(new FileOutputStream(FileHelper.getTmpDir()+"Story_58584_Tag505_Examples_Part_XXX.txt"));
		}
		if(ps != null){
			ps.println("\r\nBefore:" + tag.asSubfieldDump());
		}
		
		// The clone must be taken before punctuateMe, because it is the only record of the
		// unpunctuated tag used in the equality check below.
		BibSubfieldTag505 tag2 = (BibSubfieldTag505)tag.clone();
		
		tag.punctuateMe();
		System.err.println(" After:" + tag.asSubfieldDump());
		if(ps != null){
			ps.println(" After:" + tag.asSubfieldDump());
			// Equality with the clone means punctuateMe left every subfield unchanged.
			if(tag2.equals(tag)){
				ps.println("==> Tags are equal, thus Destiny will not suggest any punctuation changes");
			}
		}
		if(tag2.equals(tag)){
			System.err.println("==> Tags are equal, thus Destiny will not suggest any punctuation changes");
		}
		// Punctuation must end with exactly the number of non-blank input subfields: blank ones
		// are expected to be dropped and none added. For example, rows a="x" and t="  " must leave
		// one subfield.
		assertEquals("Punctuated tag has wrong number of subfields",nonEmptySubfields,tag.getSubfields().size());
		return tag;
		
		
		
	}

	
	/**
	 * Compares the data that getSubfieldData returns for the code and adds the code to the failure
	 * message, so a failing occurrence can be told apart.
	 */
	void assertEquals(String message, SubfieldTag tag, char code, String expectedData) throws Exception {
		assertEquals(message + " code=" + code, expectedData, tag.getSubfieldData(code));
	}
	
	/**
	 * Picks a zero-based occurrence of the code, so occurence 1 is the second 't'; an index past
	 * the last occurrence makes List.get throw an IndexOutOfBoundsException rather than fail the
	 * assertion.
	 */
	void assertEquals(String message, SubfieldTag tag, int occurence, char code, String expectedData) throws Exception {
		assertEquals(message + " code=" + code + " occurence=" + occurence, expectedData, tag.getSubfields(code).get(occurence).getData());
	}
	
	/**
	 * Title and responsibility pairs that already carry " /" and " --" must stay unchanged; only
	 * the final 'r' gains a period, giving "J. Jones.".
	 */
	public void test505_TestCase10() throws Exception {
		BibSubfieldTag505 tag = doit(new String[][] 
		    { 
			{"t", "The country of the blind /"},
			{"r", "M.G. Wells --"},
			{"t", "Report /"},
			{"r", "D. Barhtemleme --"},
			{"t", "Day in the life of /"},
			{"r", "J. Jones"}
		}); 
		
		
		assertEquals("bad match",tag,'t',"The country of the blind /");
		assertEquals("bad match",tag,'r',"M.G. Wells --");
		assertEquals("bad match",tag,1,'t',"Report /");
		assertEquals("bad match",tag,1,'r',"D. Barhtemleme --");
		assertEquals("bad match",tag,2,'t',"Day in the life of /");
		assertEquals("bad match",tag,2,'r',"J. Jones.");
	}
	/**
	 * A period after a closing quote is removed when a period already sits inside the quotes, so
	 * "...953.\"." becomes "...953.\"".
	 */
	public void test505_Test_ChumpTaskFrom500Tag1b() throws Exception {
		BibSubfieldTag505 tag = doit(new String[][] {{"a", "\"First published 953.\"."}}); 
		assertEquals("bad match",tag,'a',"\"First published 953.\"");
	}

	
	
	/**
	 * An 'a' followed by a 't' gets " --" appended, and the last subfield, here the 't', gets a
	 * closing period.
	 */
	public void test505_Punct_AAndT_AddsSpaceDashDashBeforeT_AddsPeriodToEnd() throws Exception {
		BibSubfieldTag505 tag = doit(new String[][] {{"a", "Formatted contents note"},{"t", "Title"}}); 
		assertEquals("bad match",tag,'a',"Formatted contents note --");
		assertEquals("bad match",tag,'t',"Title.");
	}

	/**
	 * An 'a' followed by an 'r' gets " /" appended, and the final 'r' gets a period.
	 */
	public void test505_Punct_AAndR_AddsSpaceSpaceSlashBeforeR_AddsPeriodToEnd() throws Exception {
		BibSubfieldTag505 tag = doit(new String[][] {{"a", "Formatted contents note"},{"r", "Statement of responsibility"}}); 
		assertEquals("bad match",tag,'a',"Formatted contents note /");
		assertEquals("bad match",tag,'r',"Statement of responsibility.");
	}
	
	/**
	 * When a 'u' follows, the period goes on the 'a' and the trailing 'u' is left untouched.
	 */
	public void test505_Punct_AWithU_PeriodAddedToEndOfA() throws Exception {
		BibSubfieldTag505 tag = doit(new String[][] {{"a", "Formatted contents note"},{"u", "Uniform Resource Identifier"}}); 
		assertEquals("bad match",tag,'a',"Formatted contents note.");
		assertEquals("bad match",tag,'u',"Uniform Resource Identifier");
	}
	
	
	
	/**
	 * A trailing slash on a lone 'a' is replaced by a period: "note/" becomes "note.".
	 */
	public void test505_Punct_AWithSlash_SlashRemovedAndPeriodAddedToEndOfA() throws Exception {
		BibSubfieldTag505 tag = doit(new String[][] {{"a", "Formatted contents note/"}}); 
		assertEquals("bad match",tag,'a',"Formatted contents note.");
	}
	
	
	/**
	 * Each of ".", "?", "!" and "-" ending the 'a' is expected to be kept exactly as given, with
	 * no period added, while the trailing 'u' stays untouched.
	 */
	public void test505_Punct_AWithVariousPunct2_PunctRemovedAndPeriodAddedToEndOfA() throws Exception {
		for (String punct : new String[] {".", "?", "!","-"}){
			String aData = "Formatted contents note"+punct;
			BibSubfieldTag505 tag = doit(new String[][] {{"a", aData},{"u", "Uniform Resource Identifier"}}); 
			assertEquals("bad match",tag,'a',aData);
			assertEquals("bad match",tag,'u',"Uniform Resource Identifier");
		}
	}

	/**
	 * A lone 'a' with no ending punctuation gains a period.
	 */
	public void test505_Punct_AWithNoFinalPunct_AddsPeriodToEnd() throws Exception {
		BibSubfieldTag505 tag = doit(new String[][] {{"a", "Formatted contents note"}}); 
		assertEquals("bad match",tag,'a',"Formatted contents note.");
	}

	/**
	 * A final exclamation mark counts as ending punctuation, so nothing is added.
	 */
	public void test505_Punct_AWithFinalPunct1_NoPeriodAddedToEnd() throws Exception {
		BibSubfieldTag505 tag = doit(new String[][] {{"a", "Formatted contents note!"}}); 
		assertEquals("bad match",tag,'a',"Formatted contents note!");
	}

	/**
	 * A final question mark likewise blocks the added period.
	 */
	public void test505_Punct_AWithFinalPunct2_NoPeriodAddedToEnd() throws Exception {
		BibSubfieldTag505 tag = doit(new String[][] {{"a", "Formatted contents note?"}}); 
		assertEquals("bad match",tag,'a',"Formatted contents note?");
	}

	/**
	 * Only checks that punctuateMe on a tag with no subfields completes without throwing.
	 */
	public void test505_Punct_NoSubfields() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();
		BibSubfieldTag505 tag = new BibSubfieldTag505(0,0,'1',' ',subfields);
		tag.punctuateMe();
	}
	
	/**
	 * Applies an AddStringToLastSubfield punctuator with an empty objector array directly to a
	 * two-subfield tag. Nothing is asserted, so the test passes as long as punctuate does not
	 * throw.
	 */
	public void test505_LastTagMaybeAddPunct_BibSubfieldClassWithNoObjectors() throws Exception{
		List<Subfield> subfields = new ArrayList<Subfield>();
		subfields.add(new Subfield('a',"This is a note"));
		subfields.add(new Subfield('g',"this is additional information"));

		BibSubfieldTag505 tag = new BibSubfieldTag505(0,0,'1',' ',subfields);
		AddStringToLastSubfield punct = new AddStringToLastSubfield("!", new ISubfieldObjector[0]);
		punct.punctuate(tag);
	}

	
	
	
	
	
	
	/**
	 * Same quoted-period rule as above: the period after the closing quote is removed because the
	 * quoted text already ends in one.
	 */
	public void test505_TestCaseJudyY1() throws Exception {
		BibSubfieldTag505 tag = doit(new String[][] {{"a","This is the day \"today.\"."}}); 
		assertEquals("bad match",tag,'a',"This is the day \"today.\"");
	}
	
	/**
	 * In 't' then 'g' pairs, a 't' followed by a 'g' gets nothing added, and each 'g' keeps its
	 * existing " --". The last 'g', "(3:21)", gains a period.
	 */
	public void test505_TestCaseJudyY2() throws Exception {
		BibSubfieldTag505 tag = doit(new String[][] {{"t","Song of the sparrow"},
			                                         {"g","(1:56) --"},
			               			                 {"t","Midnight song"},
			               			                 {"g","(2:36) --"},
			               			                 {"t","Night rider"},
			               			                 {"g","(3:42) --"},
			               			                 {"t","Last dance"},
			               			                 {"g","(3:21)"}			               			                 
			                                       }
				             ); 
		assertEquals("bad match",tag,'t',"Song of the sparrow");
		assertEquals("bad match",tag,'g',"(1:56) --");
		assertEquals("bad match",tag,1,'t',"Midnight song");
		assertEquals("bad match",tag,1,'g',"(2:36) --");
		assertEquals("bad match",tag,2,'t',"Night rider");
		assertEquals("bad match",tag,2,'g',"(3:42) --");
		assertEquals("bad match",tag,3,'t',"Last dance");
		assertEquals("bad match",tag,3,'g',"(3:21).");
	}
	
	/**
	 * With 'g' before 't', each 'g' gains a period ("Nr. 1" becomes "Nr. 1."), existing " --" on
	 * titles is kept, and the final 't' gains a period.
	 */
	public void test505_TestCaseJudyY3() throws Exception {
		BibSubfieldTag505 tag = doit(new String[][] {{"g","Nr. 1"},
			                                         {"t","Summer --"},
			               			                 {"g","Nr. 2"},
			               			                 {"t","Winter --"},
			               			                 {"g","Nr. 3"},
			               			                 {"t","Fall --"},
			               			                 {"g","Nr. 4"},
			               			                 {"t","Spring"}			               			                 
			                                       }
				             ); 
		assertEquals("bad match",tag,'g',"Nr. 1.");
		assertEquals("bad match",tag,'t',"Summer --");
		assertEquals("bad match",tag,1,'g',"Nr. 2.");
		assertEquals("bad match",tag,1,'t',"Winter --");
		assertEquals("bad match",tag,2,'g',"Nr. 3.");
		assertEquals("bad match",tag,2,'t',"Fall --");
		assertEquals("bad match",tag,3,'g',"Nr. 4.");
		assertEquals("bad match",tag,3,'t',"Spring.");
	}
	
	
	/**
	 * With both indicators '0', each 'g' followed by a 't' gets a period and each 't' followed by
	 * a 'g' gets " --". The last 't' ends with a period ("Water.").
	 */
	public void test505_TestCaseChumpTask1() throws Exception {
		BibSubfieldTag505 tag = doit('0','0',new String[][] {{"g","pt. 1"},
			                                         {"t","Water ways"},
			               			                 {"g","pt. 2"},
			               			                 {"t","Waves"},
			               			                 {"g","pt. 3"},
			               			                 {"t","Water"}}
				             ); 
		assertEquals("bad match",tag,'g',"pt. 1.");
		assertEquals("bad match",tag,'t',"Water ways --");
		assertEquals("bad match",tag,1,'g',"pt. 2.");
		assertEquals("bad match",tag,1,'t',"Waves --");
		assertEquals("bad match",tag,2,'g',"pt. 3.");
		assertEquals("bad match",tag,2,'t',"Water.");
	}

	/**
	 * In the reverse order 't' then 'g', a title gets nothing, each 'g' followed by a 't' gets "
	 * --", and the final 'g' ends with a period.
	 */
	public void test505_TestCaseChumpTask2a() throws Exception {
		BibSubfieldTag505 tag = doit('0','0',new String[][] {{"t","Winter"},
			                                                 {"g","(1:32)"},
			               			                         {"t","Summer"},
			               			                         {"g","(4:12)"},
			               			                         {"t","Fall"},
			               			                         {"g","(3:12)"}}
				             ); 
		assertEquals("bad match",tag,'t',"Winter");
		assertEquals("bad match",tag,'g',"(1:32) --");
		assertEquals("bad match",tag,1,'t',"Summer");
		assertEquals("bad match",tag,1,'g',"(4:12) --");
		assertEquals("bad match",tag,2,'t',"Fall");
		assertEquals("bad match",tag,2,'g',"(3:12).");
	}

	/**
	 * Same pattern as the previous test with one-letter data, so the result depends only on
	 * subfield order: "g" becomes "g --" and the last "(g)" becomes "(g).".
	 */
	public void test505_TestCaseChumpTask2b() throws Exception {
		BibSubfieldTag505 tag = doit('0','0',new String[][] {{"t","t"},
			                                         {"g","g"},
			               			                 {"t","t"},
			               			                 {"g","g"},
			               			                 {"t","t"},
			               			                 {"g","(g)"}}
				             ); 
		assertEquals("bad match",tag,'t',"t");
		assertEquals("bad match",tag,'g',"g --");
		assertEquals("bad match",tag,1,'t',"t");
		assertEquals("bad match",tag,1,'g',"g --");
		assertEquals("bad match",tag,2,'t',"t");
		assertEquals("bad match",tag,2,'g',"(g).");
	}
	
	/**
	 * With 't' then 'r' pairs, each 't' followed by an 'r' gets " /", each 'r' followed by a 't'
	 * gets " --", and the last 'r' gets a period even though it ends in a parenthesis.
	 */
	public void test505_TestCaseChumpTask2c() throws Exception {
		BibSubfieldTag505 tag = doit('0','0',new String[][] {{"t","t"},
			                                         {"r","r"},
			               			                 {"t","t"},
			               			                 {"r","r"},
			               			                 {"t","t"},
			               			                 {"r","(r)"}}
				             ); 
		assertEquals("bad match",tag,'t',"t /");
		assertEquals("bad match",tag,'r',"r --");
		assertEquals("bad match",tag,1,'t',"t /");
		assertEquals("bad match",tag,1,'r',"r --");
		assertEquals("bad match",tag,2,'t',"t /");
		assertEquals("bad match",tag,2,'r',"(r).");
	}
	
	
	/**
	 * The same 't' then 'r' rule over two pairs: "t /", "r --", "t /", then "r." at the end.
	 */
	public void test505_TestCaseChumpTask3a() throws Exception {
		BibSubfieldTag505 tag = doit('0','0',new String[][] {{"t","t"},
				                                             {"r","r"},
		               			                             {"t","t"},
		               			                             {"r","r"}}
				); 
		assertEquals("bad match",tag,'t',"t /");
		assertEquals("bad match",tag,'r',"r --");
		assertEquals("bad match",tag,1,'t',"t /");
		assertEquals("bad match",tag,1,'r',"r.");
	}
	
	/**
	 * With 'r' before 't', the 'r' gets nothing, a 't' followed by an 'r' gets " --", and the last
	 * 't' gets a period.
	 */
	public void test505_TestCaseChumpTask3b() throws Exception {
		BibSubfieldTag505 tag = doit('0','0',new String[][] {{"r","r"},
				                                             {"t","t"},
		               			                             {"r","r"},
		               			                             {"t","t"}}
				); 
		assertEquals("bad match",tag,'r',"r");
		assertEquals("bad match",tag,'t',"t --");
		assertEquals("bad match",tag,1,'r',"r");
		assertEquals("bad match",tag,1,'t',"t.");
	}
	
	
	
	/**
	 * A single 'a' that already holds " -- " separators inside it only gains a final period; its
	 * inner text is not changed.
	 */
	public void test505_TestCaseMARC1() throws Exception{
		BibSubfieldTag505 tag = doit(new String[][] {{"a", "pt. 1. Carbon -- pt. 2. Nitrogen -- pt. 3. Sulphur -- pt. 4. Metals"}}); 
		assertEquals("bad match",tag,'a',"pt. 1. Carbon -- pt. 2. Nitrogen -- pt. 3. Sulphur -- pt. 4. Metals.");
	}
	
	/**
	 * Same as the previous case for free-text titles: only a closing period is appended.
	 */
	public void test505_TestCaseMARC2() throws Exception{
		BibSubfieldTag505 tag = doit(new String[][] {{"a", "How these records were discovered -- A short sketch of the Talmuds -- Constantine's letter"}}); 
		assertEquals("bad match",tag,'a',"How these records were discovered -- A short sketch of the Talmuds -- Constantine's letter.");
	}
	
	/**
	 * With first indicator '1', a lone 'a' is left exactly as given, with no closing period added.
	 */
	public void test505_TestCaseMARC3() throws Exception{
		BibSubfieldTag505 tag = doit('1',' ',new String[][] {{"a", "pt. 1. General observations -- pt. 2. Methodology -- pt. 3. Initial phase"}}); 
		assertEquals("bad match",tag,'a',"pt. 1. General observations -- pt. 2. Methodology -- pt. 3. Initial phase");
	}

	/**
	 * First indicator '1' again: the 'a' is expected back unchanged.
	 */
	public void test505_TestCaseMARC4() throws Exception{
		BibSubfieldTag505 tag = doit('1',' ',new String[][] {{"a", "v. 1. Report -- v. 3. Overseas systems of compensation"}}); 
		assertEquals("bad match",tag,'a',"v. 1. Report -- v. 3. Overseas systems of compensation");
	}
	
	/**
	 * With first indicator '2', the closing period is added, unlike the '1' cases above.
	 */
	public void test505_TestCaseMARC5() throws Exception{
		BibSubfieldTag505 tag = doit('2',' ',new String[][] {{"a", "manual 1. Principles of solar geometry and optics -- manual 2. Solar radiation quantitative analysis -- manual 3. Heat transfer principles for solar applications -- manual 4. Passive solar hearing systems"}}); 
		assertEquals("bad match",tag,'a',"manual 1. Principles of solar geometry and optics -- manual 2. Solar radiation quantitative analysis -- manual 3. Heat transfer principles for solar applications -- manual 4. Passive solar hearing systems.");
	}

	/**
	 * Irregular spacing inside the note, such as "pt.3.", is left alone; only the final period is
	 * added.
	 */
	public void test505_TestCaseMARC6() throws Exception{
		BibSubfieldTag505 tag = doit(new String[][] {{"a", "pt. 1. Carbon -- pt. 2. Nitrogen -- pt.3. Sulphur -- p. 4. Metals"}}); 
		assertEquals("bad match",tag,'a',"pt. 1. Carbon -- pt. 2. Nitrogen -- pt.3. Sulphur -- p. 4. Metals.");
	}

	/**
	 * Six title and responsibility pairs with both indicators '0': each 't' gets " /", each 'r'
	 * except the last gets " --", and "M. Month" ends with a period.
	 */
	public void test505_TestCaseMARC7() throws Exception {
		BibSubfieldTag505 tag = doit('0',
			'0',	
			new String[][] { 
			{"t", "Quark models"},
			{"r", "J. Rosner"},
			{"t", "Introduction to gauge theories of the strong, weak, and electromagnetic interactions"},
			{"r", "C. Quigg"},
			{"t", "Deep inelastic leptognnucleon scattering"},
			{"r", "D.H. Perkins"},
			{"t", "Jet phenomena"},
			{"r", "M. Jacob"},
			{"t", "An accelerator design study"},
			{"r", "R.R.Wilson"},
			{"t", "Lectures in accelerator theory"},
			{"r", "M. Month"}});
		
		assertEquals("bad match",tag,'t',"Quark models /");
		assertEquals("bad match",tag,'r',"J. Rosner --"); 
		assertEquals("bad match",tag,1,'t',"Introduction to gauge theories of the strong, weak, and electromagnetic interactions /");
		assertEquals("bad match",tag,1,'r',"C. Quigg --"); 
		assertEquals("bad match",tag,2,'t',"Deep inelastic leptognnucleon scattering /");
		assertEquals("bad match",tag,2,'r',"D.H. Perkins --"); 
		assertEquals("bad match",tag,3,'t',"Jet phenomena /");
		assertEquals("bad match",tag,3,'r',"M. Jacob --"); 
		assertEquals("bad match",tag,4,'t',"An accelerator design study /");
		assertEquals("bad match",tag,4,'r',"R.R.Wilson --"); 
		assertEquals("bad match",tag,5,'t',"Lectures in accelerator theory /");
		assertEquals("bad match",tag,5,'r',"M. Month.");
	}
	
	/**
	 * Another single 'a' with inner separators; only a closing period is added.
	 */
	public void test505_TestCaseMARC8() throws Exception {
		BibSubfieldTag505 tag = doit(new String[][] {{"a", "Future land use plan -- Recommended capital improvements -- Existing land use -- Existing zoning"}}); 
		assertEquals("bad match",tag,'a',"Future land use plan -- Recommended capital improvements -- Existing land use -- Existing zoning.");
	}
	
	/**
	 * Commas inside the note do not affect the result; a closing period is appended.
	 */
	public void test505_TestCaseMARC9() throws Exception {
		BibSubfieldTag505 tag = doit(new String[][] {{"a", "Area 1, Lone Pine to Big Pine -- Area 2, Bishop to Mammoth Lakes -- Area 3, June Lake to Bridgeport -- Area 4, White Mountains area"}}); 
		assertEquals("bad match",tag,'a',"Area 1, Lone Pine to Big Pine -- Area 2, Bishop to Mammoth Lakes -- Area 3, June Lake to Bridgeport -- Area 4, White Mountains area.");
	}
	
	/**
	 * A note ending in '>' is expected back unchanged, with no period after the angle bracket.
	 */
	public void test505_TestCaseMARC10() throws Exception {
		BibSubfieldTag505 tag = doit(new String[][] {{"a", "pt. 1. Historical study. v. 1, Text. v. 2, Notes -- pt. 2. Annexes: alphabetic repertory of noble families <v. 1 >"}}); 
		assertEquals("bad match",tag,'a',"pt. 1. Historical study. v. 1, Text. v. 2, Notes -- pt. 2. Annexes: alphabetic repertory of noble families <v. 1 >");
	}
	
	/**
	 * Three title and duration pairs: titles stay bare, each 'g' followed by a 't' gets " --", and
	 * the last duration ends with a period.
	 */
	public void test505_TestCaseMARC11() throws Exception {
		BibSubfieldTag505 tag = doit('0',
			'0',	new String[][] {{"t", "Quatrain II"},{"g", "(16:35)"},{"t","Water ways"},{"g", "(1:57)"},{"t", "Waves"},{"g", "(10:49)"}}
		);
		
		assertEquals("bad match",tag,'t',"Quatrain II");
		assertEquals("bad match",tag,'g',"(16:35) --"); 
		assertEquals("bad match",tag,1,'t',"Water ways");
		assertEquals("bad match",tag,1,'g',"(1:57) --"); 
		assertEquals("bad match",tag,2,'t',"Waves");
		assertEquals("bad match",tag,2,'g',"(10:49).");
		
	  }
	
	/**
	 * With indicators '2' and '0', consecutive titles are joined by " --", a title followed by an
	 * 'r' gets " /", and the single 'r' ends with a period.
	 */
	public void test505_TestCaseMARC12() throws Exception {
		BibSubfieldTag505 tag = doit('2',
				'0',	new String[][] 
				    {
				        {"t", "Baptisms, 1816-1872"},
				        {"t", "Church members, 1816-1831"},
				        {"t", "History of the Second Presbyterian Church of West Durham"},
				        {"r", "by L. H. Fellows"}
				    }
				);
			
			assertEquals("bad match",tag,'t',"Baptisms, 1816-1872 --");
			assertEquals("bad match",tag,1,'t',"Church members, 1816-1831 --"); 
			assertEquals("bad match",tag,2,'t',"History of the Second Presbyterian Church of West Durham /");
			assertEquals("bad match",tag,'r',"by L. H. Fellows.");
	}
	
	
	/**
	 * With first indicator '1', each 'g' gains a period and each 't' followed by a 'g' gains "
	 * --". The last 't' is left without a period. A slash inside a title ("Rosalia/Lithagebirge")
	 * is not treated as ending punctuation, because it is not at the end.
	 */
	public void test505_TestCaseMARC13() throws Exception{
		BibSubfieldTag505 tag = doit('1','0',new String[][] {
				{"g", "Nr. 1"},
				{"t", "Region Neusiedlersee"},
				{"g", "Nr. 2"},
				{"t", "Region Rosalia/Lithagebirge"},
				{"g", "Nr. 3"},
				{"t", "Region Mettelburgenland"},
				{"g", "Nr. 4"},
				{"t", "Region südliches Burgenland"},
				{"g", "Nr. 5"},
				{"t", "Region Südburgland"}
				}
				); 
			
				assertEquals("bad match",tag,'g',"Nr. 1.");
				assertEquals("bad match",tag,'t',"Region Neusiedlersee --");
				assertEquals("bad match",tag,1,'g',"Nr. 2.");
				assertEquals("bad match",tag,1,'t',"Region Rosalia/Lithagebirge --");
				assertEquals("bad match",tag,2,'g',"Nr. 3.");
				assertEquals("bad match",tag,2,'t',"Region Mettelburgenland --");
				assertEquals("bad match",tag,3,'g',"Nr. 4.");
				assertEquals("bad match",tag,3,'t',"Region südliches Burgenland --");
				assertEquals("bad match",tag,4,'g',"Nr. 5.");
				assertEquals("bad match",tag,4,'t',"Region Südburgland");
				
	}
	
	/**
	 * Titles ending in " ;" keep the semicolon and still get " --" appended ("Intrada ; --").
	 * "Suite in D." keeps its own period before " --", and the last title gains a period.
	 */
	public void test505_TestCaseMARC14() throws Exception {
		BibSubfieldTag505 tag = doit('2','0',new String[][] {{"t", "Suite in D."},{"t", "Intrada ;"},{"t", "Berceuse ;"},{"t", "Procession and dance ;"},{"t", "Carol ;"},{"t", "Finale"}});  
			assertEquals("bad match",tag,'t',"Suite in D. --");
			assertEquals("bad match",tag,1,'t',"Intrada ; --");
			assertEquals("bad match",tag,2,'t',"Berceuse ; --");
			assertEquals("bad match",tag,3,'t',"Procession and dance ; --");
			assertEquals("bad match",tag,4,'t',"Carol ; --");
			assertEquals("bad match",tag,5,'t',"Finale.");
	}
	
	/**
	 * A lone 'u' subfield holding a URL is expected back unchanged, with no period appended.
	 */
	public void test505_TestCaseMARC15() throws Exception {
		//datafield tag="505" ind1=" " ind2=" "
        // <subfield code="u">http://lcweb.loc.gov/catdir/toc/99176484.html</subfield>
		BibSubfieldTag505 tag = doit(new String[][] {{"u", "http://lcweb.loc.gov/catdir/toc/99176484.html"}});
		assertEquals("bad match",tag,'u',"http://lcweb.loc.gov/catdir/toc/99176484.html");
	}
	
	/**
	 * First indicator '1' with a partial-range note: the data is expected back unchanged.
	 */
	public void test505_TestCaseMARC16() throws Exception {
		//datafield tag="505" ind1="1" ind2=" "
		//<subfield code="a">v. 1-<4> Proceedings</subfield>
		BibSubfieldTag505 tag = doit('1',' ',new String[][] {{"a", "v. 1-<4> Proceedings"}});
		assertEquals("bad match",tag,'a',"v. 1-<4> Proceedings");
	}

	/**
	 * Same note as the earlier '>' case but with indicator '1' and no space before '>': still no
	 * period is added.
	 */
	public void test505_TestCaseMARC17() throws Exception {
		//datafield tag="505" ind1="1" ind2=" "
		BibSubfieldTag505 tag = doit('1',' ',new String[][] {{"a", "pt. 1. Historical study. v. 1, Text. v. 2, Notes -- pt. 2. Annexes: alphabetic repertory of noble families <v. 1>"}});
		assertEquals("bad match",tag,'a',"pt. 1. Historical study. v. 1, Text. v. 2, Notes -- pt. 2. Annexes: alphabetic repertory of noble families <v. 1>");
	}
 
	/**
	 * With first indicator '0', a trailing slash on the 'a' is swapped for a period.
	 */
	public void test505_AT_21582_TitleAutoPunctuation505FlagTagWhenInvalidPunctOnSaveAndCkPunctSelected() throws Exception {
		BibSubfieldTag505 tag = doit('0',' ',new String[][] {{"a", "All stuff Destiny/"}});
		assertEquals("bad match",tag,'a',"All stuff Destiny.");
	}
	

    
    /**
     * Configures logging through DestinyConfigurator, then runs this class by name through
     * DestinyTestRunner.
     */
    public static void main(String[] args)
    {
        DestinyConfigurator.configure();
        String[] testCaseName = {BibSubfieldTag505Test.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }
    
	/**
	 * Reads the test_type system property, but a freshly built TestSuite has no test cases, so the
	 * condition always holds. The returned suite is always the one getSpecificTestMethods builds
	 * for this class.
	 */
	public static Test suite()
	{
		String testType = System.getProperty("test_type");
    	TestSuite newSuite = new TestSuite();

    	if ( testType != null || newSuite == null || newSuite.countTestCases() < 1 )
    	{
    		newSuite = getSpecificTestMethods(BibSubfieldTag505Test.class);
    	}
    		
		return newSuite;
	    
	}

}
