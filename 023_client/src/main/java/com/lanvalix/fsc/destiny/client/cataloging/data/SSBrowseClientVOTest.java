/*
 * Unit tests that pin the exact HTML returned by SSBrowseClientVO.toString for one row of a
 * state-standards browse tree. Each test fills a BrowseItemElement (branch or leaf) or a
 * BrowseParentElement with text, OID and an optional standard number. It wraps that element in an
 * SSBrowseClientVO together with a site type, two flags, a state OID, a find-it target and a
 * nesting level, then compares the rendered cells character for character. The expected strings
 * show the level setting the colspans, the element kind choosing the icon and links, and the
 * indexed flag and target shaping the find-it button. The two flags and the state OID reappear as
 * parameters in every link.
 */
package com.lanvalix.fsc.destiny.client.cataloging.data;

import com.lanvalix.fsc.destiny.client.common.JSPHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteTypeSpecs;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.statestandards.BrowseItemElement;
import com.lanvalix.fsc.destiny.util.statestandards.BrowseParentElement;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class SSBrowseClientVOTest extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	
  public SSBrowseClientVOTest(String Name_)
	{
		super(Name_);
	}
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}
	
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}	
	
	public void testRootLevelBranch() throws Exception
	{ 
    // For a level-1 branch the icon cell spans 1 column and the text cell 8. In every test here
    // the two spans total 9, so level 2 gives 2 and 7 and level 3 gives 3 and 6. Both the
    // closed-folder icon and the text link to the browse form with oid set to the item's OID. No
    // isIndexed value is set, and no find-it anchor follows the text.
    String EXPECTED = 
      "<td valign=\"top\" class=\"ColRow tdAlignRight\" colspan=\"1\"><a " +
      "href=\"/cataloging/servlet/handlestatestandardsbrowseform.do?stateOID=1&includeLibrary=true&includeMedia=false&siteTypeID=-2&mediaSiteID=&oid=1\">" +
      JSPHelper.renderImage("/icons/general/folderclosed.gif", 18, 16, null) + "</a></td>\n" +
      "<td colspan=\"8\">" +
      "<span class=\"ColRow\"><a class=\"DetailLink\" href=\"/cataloging/servlet/handlestatestandardsbrowseform.do?stateOID=1&includeLibrary=true&includeMedia=false&siteTypeID=-2&mediaSiteID=&oid=1\">" +
      "English Language Arts</a></span></td>\n";

    BrowseItemElement item = new BrowseItemElement();
    item.setData("English Language Arts");	
    item.setOID(new Long(1));
    item.setType("BRANCH");
    
    // The arguments are site type, true, null, false, state OID 1, find-it target "webSites", the
    // element and level 1. State OID 1 becomes stateOID=1 in both links, and the level sets the
    // colspans.
    SSBrowseClientVO vo = new SSBrowseClientVO(SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY, true, null, false, new Long(1), "webSites", item, 1);

    assertEquals(EXPECTED, vo.toString());
	}
  
  public void testRootLevelLeaf() throws Exception
  {   
    // A leaf gets a webpage icon with no link, and its standard number is joined to the text by
    // &nbsp;.
    String EXPECTED = 
      "<td valign=\"top\" class=\"ColRow tdAlignRight\" colspan=\"1\">" + 
      JSPHelper.renderImage("/icons/general/webpage.gif", 18, 16, null) + "</td>\n" +      
      "<td colspan=\"8\">" + 
      "<span class=\"ColRow\">1:&nbsp;English Language Arts</span></td>\n";

    BrowseItemElement item = new BrowseItemElement();
    item.setData("English Language Arts");  
    item.setOID(new Long(1));
    item.setStateStandardNumber("1:");
    item.setType("LEAF");
    
    // Level 1 gives the same 1 and 8 colspans as the branch, but neither cell holds a link, so the
    // OID and state OID never appear in the output.
    SSBrowseClientVO vo = new SSBrowseClientVO(SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY, true, null, false, new Long(1), "webSites", item, 1);

    assertEquals(EXPECTED, vo.toString());
  }
  
  public void testChildLevelBranch() throws Exception
  { 
    // At level 2 both links gain &writeSearchStat=true, which neither the level-1 cases nor the
    // level-3 cases carry.
    String EXPECTED = 
      "<td valign=\"top\" class=\"ColRow tdAlignRight\" colspan=\"2\"><a " +
      "href=\"/cataloging/servlet/handlestatestandardsbrowseform.do?stateOID=1&includeLibrary=true&includeMedia=false&siteTypeID=-2&mediaSiteID=&oid=2&writeSearchStat=true\">" +
      JSPHelper.renderImage("/icons/general/folderclosed.gif", 18, 16, null) + "</a></td>\n" +
      "<td colspan=\"7\">" +
      "<span class=\"ColRow\"><a class=\"DetailLink\" href=\"/cataloging/servlet/handlestatestandardsbrowseform.do?stateOID=1&includeLibrary=true&includeMedia=false&siteTypeID=-2&mediaSiteID=&oid=2&writeSearchStat=true\">" +
      "Early Elementary</a></span></td>\n";    

    // OID 2 is carried into both links as oid=2.
    BrowseItemElement item = new BrowseItemElement();
    item.setData("Early Elementary");  
    item.setOID(new Long(2));
    item.setType("BRANCH");
    
    SSBrowseClientVO vo = new SSBrowseClientVO(SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY, true, null, false, new Long(1), "webSites", item, 2);
	
    assertEquals(EXPECTED, vo.toString());
  }  
  
  public void testRootLevelParentWithChildren() throws Exception
  {
    // An expanded parent at level 1 shows the open-folder icon, and its links carry no oid
    // parameter, so they lead back to the top of the state's standards rather than to this node.
    String EXPECTED = 
      "<td valign=\"top\" class=\"ColRow tdAlignRight\" colspan=\"1\"><a " +
      "href=\"/cataloging/servlet/handlestatestandardsbrowseform.do?stateOID=1&includeLibrary=true&includeMedia=false&siteTypeID=-2&mediaSiteID=\">" +
      "<img src=\"" + HttpTestUtil.localizedImagePathForRelativePath("/icons/general/folderopen.gif") + "\" border=\"0\" width=\"18\" height=\"16\"></a>" +
      "</td>\n" +
      "<td colspan=\"8\">" +
      "<span class=\"ColRow\"><a class=\"DetailLink\" href=\"/cataloging/servlet/handlestatestandardsbrowseform.do?stateOID=1&includeLibrary=true&includeMedia=false&siteTypeID=-2&mediaSiteID=\">" +
      "English Language Arts</a></span></td>\n";

    // No type is set here; the parent rendering follows from passing a BrowseParentElement.
    BrowseParentElement item = new BrowseParentElement();
    item.setData("English Language Arts");  
    item.setOID(new Long(1));   

    SSBrowseClientVO vo = new SSBrowseClientVO(SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY, true, null, false, new Long(1), "webSites", item, 1);

    assertEquals(EXPECTED, vo.toString());
  }

  public void testThirdLevelBranchFindItGoesToSupportedWebSitesByDefault() throws Exception
  {  
    // For an indexed level-3 branch, the linked text is followed by &nbsp; and a find-it anchor.
    // That anchor points at the supporting web sites form with ssOID set to the item's OID and
    // wraps the finditover.gif button.
    String EXPECTED = 
      "<td valign=\"top\" class=\"ColRow tdAlignRight\" colspan=\"3\"><a " +
      "href=\"/cataloging/servlet/handlestatestandardsbrowseform.do?stateOID=10&includeLibrary=true&includeMedia=false&siteTypeID=-2&mediaSiteID=&oid=3\">" +
      "<img src=\"" + HttpTestUtil.localizedImagePathForRelativePath("/icons/general/folderclosed.gif") + "\" border=\"0\" width=\"18\" height=\"16\"></a>" + 
      "</td>\n" +
      "<td colspan=\"6\">" +
      "<span class=\"ColRow\"><a class=\"DetailLink\" href=\"/cataloging/servlet/handlestatestandardsbrowseform.do?stateOID=10&includeLibrary=true&includeMedia=false&siteTypeID=-2&mediaSiteID=&oid=3\">" +
      "11:&nbsp;Understand the processes</a></span>&nbsp;" +
      "<a href=\"/cataloging/servlet/presentstatestandardssupportingwebsitesform.do?stateOID=10&includeLibrary=true&includeMedia=false&siteTypeID=-2&mediaSiteID=&ssOID=3\">" +
      "<img border=\"0\" src=\"" + HttpTestUtil.localizedImagePathForRelativePath("/buttons/small/finditover.gif") + "\"></a>" +
      "</td>\n";
   
    BrowseItemElement item = new BrowseItemElement();
    // The standard number "11:" is joined to the data text by &nbsp; inside the link.
    item.setStateStandardNumber("11:");
    item.setData("Understand the processes");
    item.setOID(new Long(3));
    item.setType("BRANCH");
    item.setIsIndexed("1");
  
    // State OID 10 and level 3 give stateOID=10 and colspans 3 and 6; with the null sixth argument
    // the find-it link still goes to the web sites form.
    SSBrowseClientVO vo = new SSBrowseClientVO(SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY, true, null, false, new Long(10), null, item, 3);

    assertEquals(EXPECTED, vo.toString());
  }

  public void testFindItOnlyShowsForIndexedFalseCase() throws Exception
  {  
    // When the item is not indexed, the find-it anchor and its href are still written but contain
    // nothing, so no button shows.
    String EXPECTED = 
      "<td valign=\"top\" class=\"ColRow tdAlignRight\" colspan=\"3\"><a " +
      "href=\"/cataloging/servlet/handlestatestandardsbrowseform.do?stateOID=10&includeLibrary=true&includeMedia=false&siteTypeID=-2&mediaSiteID=&oid=3\">" +
      "<img src=\"" + HttpTestUtil.localizedImagePathForRelativePath("/icons/general/folderclosed.gif") + "\" border=\"0\" width=\"18\" height=\"16\"></a>" + 
      "</td>\n" +
      "<td colspan=\"6\">" +
      "<span class=\"ColRow\"><a class=\"DetailLink\" href=\"/cataloging/servlet/handlestatestandardsbrowseform.do?stateOID=10&includeLibrary=true&includeMedia=false&siteTypeID=-2&mediaSiteID=&oid=3\">" +
      "11:&nbsp;Understand the processes</a></span>&nbsp;" +
      "<a href=\"/cataloging/servlet/presentstatestandardssupportingwebsitesform.do?stateOID=10&includeLibrary=true&includeMedia=false&siteTypeID=-2&mediaSiteID=&ssOID=3\">" +
      "</a>" +
      "</td>\n";
   
    BrowseItemElement item = new BrowseItemElement();
    item.setStateStandardNumber("11:");
    item.setData("Understand the processes");
    // The string "0" is what suppresses the button; the otherwise identical test below uses "1".
    item.setIsIndexed("0");
    item.setOID(new Long(3));
    item.setType("BRANCH");
      
    SSBrowseClientVO vo = new SSBrowseClientVO(SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY, true, null, false, new Long(10), null, item, 3);

    assertEquals(EXPECTED, vo.toString());
  }

   public void testFindItOnlyShowsForIndexedTrueCase() throws Exception
  {  
    // This uses the same item and arguments as the test above except isIndexed "1", so the only
    // change in the output is the finditover.gif image inside the find-it anchor.
    String EXPECTED = 
      "<td valign=\"top\" class=\"ColRow tdAlignRight\" colspan=\"3\"><a " +
      "href=\"/cataloging/servlet/handlestatestandardsbrowseform.do?stateOID=10&includeLibrary=true&includeMedia=false&siteTypeID=-2&mediaSiteID=&oid=3\">" +
      "<img src=\"" + HttpTestUtil.localizedImagePathForRelativePath("/icons/general/folderclosed.gif") + "\" border=\"0\" width=\"18\" height=\"16\"></a>" + 
      "</td>\n" +
      "<td colspan=\"6\">" +
      "<span class=\"ColRow\"><a class=\"DetailLink\" href=\"/cataloging/servlet/handlestatestandardsbrowseform.do?stateOID=10&includeLibrary=true&includeMedia=false&siteTypeID=-2&mediaSiteID=&oid=3\">" +
      "11:&nbsp;Understand the processes</a></span>&nbsp;" +
      "<a href=\"/cataloging/servlet/presentstatestandardssupportingwebsitesform.do?stateOID=10&includeLibrary=true&includeMedia=false&siteTypeID=-2&mediaSiteID=&ssOID=3\">" +
      "<img border=\"0\" src=\"" + HttpTestUtil.localizedImagePathForRelativePath("/buttons/small/finditover.gif") + "\"></a>" +
      "</td>\n";
   
    BrowseItemElement item = new BrowseItemElement();
    item.setStateStandardNumber("11:");
    item.setData("Understand the processes");
    item.setIsIndexed("1");
    item.setOID(new Long(3));
    item.setType("BRANCH");
      
    SSBrowseClientVO vo = new SSBrowseClientVO(SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY, true, null, false, new Long(10), null, item, 3);

    assertEquals(EXPECTED, vo.toString());
  } 

  public void testThirdLevelBranchFindItGoesToSupportedTitles() throws Exception
  {  
    // With target "titles" the find-it anchor points at the supporting titles form instead of the
    // web sites form, keeping the same parameters and ssOID=3.
    String EXPECTED = 
      "<td valign=\"top\" class=\"ColRow tdAlignRight\" colspan=\"3\"><a " +
      "href=\"/cataloging/servlet/handlestatestandardsbrowseform.do?stateOID=10&includeLibrary=true&includeMedia=false&siteTypeID=-2&mediaSiteID=&oid=3\">" +
      "<img src=\"" + HttpTestUtil.localizedImagePathForRelativePath("/icons/general/folderclosed.gif") + "\" border=\"0\" width=\"18\" height=\"16\"></a>" + 
      "</td>\n" +
      "<td colspan=\"6\">" +
      "<span class=\"ColRow\"><a class=\"DetailLink\" href=\"/cataloging/servlet/handlestatestandardsbrowseform.do?stateOID=10&includeLibrary=true&includeMedia=false&siteTypeID=-2&mediaSiteID=&oid=3\">" +
      "11:&nbsp;Understand the processes</a></span>&nbsp;" +
      "<a href=\"/cataloging/servlet/handlestatestandardssupportingtitlesform.do?stateOID=10&includeLibrary=true&includeMedia=false&siteTypeID=-2&mediaSiteID=&ssOID=3\">" +
      "<img border=\"0\" src=\"" + HttpTestUtil.localizedImagePathForRelativePath("/buttons/small/finditover.gif") + "\"></a>" +
      "</td>\n";
   
    BrowseItemElement item = new BrowseItemElement();
    item.setStateStandardNumber("11:");
    item.setData("Understand the processes");
    item.setOID(new Long(3));
    item.setType("BRANCH");
    item.setIsIndexed("1");
      
    SSBrowseClientVO vo = new SSBrowseClientVO(SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY, true, null, false, new Long(10), "titles", item, 3);

    assertEquals(EXPECTED, vo.toString());
  }  

 public void testThirdLevelParentWithOpeningStatement() throws Exception
  {
    // A parent below the root links to its parentOID (2), not its own OID (3). With an opening
    // statement, toString closes the current row with </tr> and opens a new one holding the bold
    // description and the statement, with &nbsp; filling the indent cell.
    String EXPECTED = 
      "<td valign=\"top\" class=\"ColRow tdAlignRight\" colspan=\"3\"><a " +
      "href=\"/cataloging/servlet/handlestatestandardsbrowseform.do?stateOID=10&includeLibrary=true&includeMedia=false&siteTypeID=-2&mediaSiteID=&oid=2\">" +
      "<img src=\"" + HttpTestUtil.localizedImagePathForRelativePath("/icons/general/folderopen.gif") + "\" border=\"0\" width=\"18\" height=\"16\"></a>" +
      "</td>\n" +
      "<td colspan=\"6\">" +
      "<span class=\"ColRow\"><a class=\"DetailLink\" href=\"/cataloging/servlet/handlestatestandardsbrowseform.do?stateOID=10&includeLibrary=true&includeMedia=false&siteTypeID=-2&mediaSiteID=&oid=2\">" +
      "12:&nbsp;Understand the fundamental...</a></span></td></tr>\n" +
      "<tr><td valign=\"top\" class=\"ColRow tdAlignRight\" colspan=\"3\">&nbsp;</td><td colspan=\"6\">" +
      "<span class=\"ColRowBold\">Learning Standard</span><span class=\"ColRow\">&nbsp;-&nbsp;As a result of their schooling...</span></td>\n";
   
    BrowseParentElement item = new BrowseParentElement();
    item.setParentOID(new Long(2));
    item.setOID(new Long(3));
    item.setStateStandardNumber("12:");
    item.setData("Understand the fundamental...");
    item.setDescription("Learning Standard");
    item.setOpeningStatement("As a result of their schooling...");
      
    // A "webSites" target is given, yet no find-it anchor appears for this parent element.
    SSBrowseClientVO vo = new SSBrowseClientVO(SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY, true, null, false, new Long(10), "webSites", item, 3);

    assertEquals(EXPECTED, vo.toString());
  }  
		
  public static void main(String[] args)
	{
		// This runs only this class through DestinyTestRunner by passing its fully qualified name
		// as the sole argument.
		String[] testCaseName = new String[] {SSBrowseClientVOTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
	}
	
	public static Test suite() 
	{
		String testType = System.getProperty("test_type");
				
		TestSuite newSuite = new TestSuite();

		// A fresh TestSuite has zero test cases, so this branch always replaces it with the suite
		// getSpecificTestMethods builds for this class.
		if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1))
		{
			newSuite = getSpecificTestMethods(SSBrowseClientVOTest.class);
		}

		return newSuite;
	}
	
}
