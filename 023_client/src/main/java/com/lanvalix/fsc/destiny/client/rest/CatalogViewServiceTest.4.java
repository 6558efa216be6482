package com.lanvalix.fsc.destiny.client.rest;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.commons.marc.stdnum.ISSN;
import com.lanvalix.fsc.commons.marc.stdnum.LCCN;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumber;
import com.lanvalix.fsc.destiny.client.rest.data.AdditionalInfoRecord;
import com.lanvalix.fsc.destiny.client.rest.data.CatalogSearchResults;
import com.lanvalix.fsc.destiny.client.rest.data.ElectronicResourceRecord;
import com.lanvalix.fsc.destiny.client.rest.data.QuizRecord;
import com.lanvalix.fsc.destiny.client.rest.data.TitleDetailRecord;
import com.lanvalix.fsc.destiny.client.rest.data.TitleRecord;
import com.lanvalix.fsc.destiny.entity.AdvancedSearchQueryData;
import com.lanvalix.fsc.destiny.entity.data.TestBibReview;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.entity.data.TestIntegratedLanvalixEBook;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestQuiz;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestIntegratedLanvalixShelf;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestIntegratedLanvalixShelfDataMember;
import com.lanvalix.fsc.destiny.session.common.DCPITestSetup;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.util.Iterator;

public class CatalogViewServiceTest extends DestinyTestCase
{

/**
 * One setup is shared by every test. Each test calls trackAdds first and removeAdds in its finally
 * block, so rows added by one test do not leak into the next.
 */
private static DCPITestSetup setup = null;

//----------------------------------------------------------------------------
// performSearch method should retrieve multiple titles and expose paging
public void testSearch_MultipleTitlesPaging() throws Exception
{
    try
    {
        // This must run before any add, or removeAdds will not undo the rows added before it.
        setup.trackAdds();
        setup.setSiteCustomerNumber(setup.getSiteID(), "9999999");

        //create 12 Bibs
        TestBibAndCopy[] bibs = TestBibAndCopy.createArray(12);
        // Each title gets a letter prefix, A through L for 12 bibs, so the results sort in array
        // order and bibs[i] lands at position i.
        char t = 'A';

        //change Title, so that I can test sort order
        for (int i = 0; i < bibs.length; i++)
        {
            String title = String.valueOf(t) + " " + RandomHelper.getTitle();
            bibs[i].setTitle(title);
            t++;
        }

        setup.add(bibs);
        
        //get logged out session
        RestSession session = new RestSession(setup.getSiteID());

        //Perform search - 3 titles per page
        CatalogSearchResults csr = CatalogViewServiceTestHelper.searchTitles(session, "title", 0, Integer.valueOf(3), 5);
        assertEquals("number of titles this page", 3, csr.getTitles().size());

        //Perform search - using params to get first 10 titles
        csr = CatalogViewServiceTestHelper.searchTitles(session, "title", 0, 5);
        assertEquals("number of titles this page", 10, csr.getTitles().size());
        assertEquals("title count", 12, csr.getTitleCount());

        //Perform page search - 1 means second page                                                                           
        csr = CatalogViewServiceTestHelper.searchTitlesPaging(session, 1);
        assertEquals("number of titles this page", 2, csr.getTitles().size());
        assertEquals("title count", 12, csr.getTitleCount());

        //Expecting these 2 to get returned via paging . 
        // ***  paging defaults to 10 results per page.  
        //after creation, the bibs will sort in the same order (alphabaetical by title - not DB RecSeq, so I can expect the
        //titles in the 10th and 11th place of the titles returned from paging.
        TitleRecord title = (TitleRecord) csr.getTitles().iterator().next(); //get first title of results
        // The first record on page two is the 11th overall, which is bibs[10], the title with
        // prefix K.
        assertEquals("title", bibs[10].getTitle(), title.getTitle());
        assertEquals("author", bibs[10].getAuthor(), title.getAuthor());
        assertEquals("bibID", bibs[10].getBibID(), title.getID());
        assertEquals("isbn", bibs[10].getIsbnDisplayable(), title.getIsbn());
        assertEquals("status", 1, title.getStatus());
        assertEquals("bibtype", 2, title.getMaterialType());
    }
    finally
    {
        setup.removeAdds();
    }
}

//----------------------------------------------------------------------------
// performSearch method should retrieve multiple titles, Local and Lanvalix Shelf
public void testSearch_LocalAndLanvalixShelfRecords() throws Exception
{
    // The same KTSID is used for the shelf availability and for the ebook, which ties the ebook to
    // the shelf's available title.
    Long KTSID = 35L;
    try
    {
        setup.trackAdds();

        //----- set up for FtS search ---------------
        TestConfigDistrict tcd = TestConfigDistrict.getCurrentDistrict().andSetOnIntegratedLanvalixShelf(true);
        setup.add(tcd);

        // set up shelf data with one available title
        TestIntegratedLanvalixShelf shelfContainer = new TestIntegratedLanvalixShelf();
        TestIntegratedLanvalixShelfDataMember shelf = shelfContainer.addNewShelfObject(new Long(69), false);
        // This gives the shelf one available title under KTSID.
        shelfContainer.addTitleAvailablity(shelf.getSiteID(), KTSID, 1, 1, false);
        setup.add(shelfContainer);

        //attach Lanvalix Shelf to this site
        TestConfigSite tcs = TestConfigSite.getCurrentSite(setup.getSiteID());
        // The site is linked to the shelf through the shelf's site ID as a string, plus its site
        // name.
        tcs.setLanvalixShelfID(shelf.getSiteID().toString());
        tcs.setLanvalixShelfSiteName(shelf.getLanvalixShelfSiteName());
        setup.add(tcs);

        //Lanvalix Shelf ebook
        TestIntegratedLanvalixEBook ebook = TestIntegratedLanvalixEBook.getInstance(KTSID).andAddCopies(tcs.getSiteID(), 1);
        ebook.getTestBib().setTitle("ebook title");
        setup.add(ebook);

        //test site has copy
        TestBibAndCopy bib = TestBibAndCopy.getInstance();
        bib.setTitle("bib title");
        setup.add(bib);

        //----- set up search params ---------------
        AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
        queryData.search1 = "title";
        queryData.searchType = 2;

        //get logged out session
        RestSession session = new RestSession(setup.getSiteID());

        //Perform repeat search ****NOTE: Showing 25 ************************************
        CatalogSearchResults csr = CatalogViewServiceTestHelper.searchTitles(session, "title", 0, Integer.valueOf(25), 5);

        //2 titles should come back:
        Iterator<TitleRecord> iter = csr.getTitles().iterator();
        assertEquals("number of titles this page", 2, csr.getTitles().size());

        //get BIB record 
        TitleRecord title = iter.next();
        assertEquals("title", bib.getTitle(), title.getTitle());
        assertEquals("author", bib.getAuthor(), title.getAuthor());
        assertEquals("bibID", bib.getBibID(), title.getID());
        assertEquals("isbn", bib.getIsbnDisplayable(), title.getIsbn());
        assertEquals("bibtype", 2, title.getMaterialType());
        assertEquals("status", 1, title.getStatus());

        //get eBook record
        title = iter.next();
        assertEquals("title", ebook.getTestBib().getTitle(), title.getTitle());
        assertEquals("author", ebook.getTestBib().getAuthor(), title.getAuthor());
        assertTrue("lanvalix shelf ebook", title.isLanvalixShelfEBook());
        assertEquals("RecordGUID", "bogus", title.getDcpiRecordGUID());
        // The value is wrapped so both sides are Long and the comparison is by value.
        assertEquals("ktsID", KTSID, Long.valueOf(title.getKtsID()));
        // The Lanvalix Shelf ebook reports material type 4, where the local bib reports 2.
        assertEquals("bibtype", 4, title.getMaterialType());
        assertEquals("status", 1, title.getStatus());
    }
    finally
    {
        setup.removeAdds();
    }
}

//----------------------------------------------------------------------------
// performSearch method should extract review information from TitleRecords
// returned by searching
public void testSearch_ReviewInfo() throws Exception
{
    // The context name and site short name are read before the try block because the login needs
    // them.
    final String CTX_NAME = UserContext.getMyContextName();
    final String SSN = setup.getSiteShortName(setup.getSiteID());
    try
    {
        //SET UP
        setup.trackAdds();
        setup.setSiteCustomerNumber(setup.getSiteID(), "9999999");

        //create test patron
        TestPatron patron = TestPatron.getInstance();
        setup.add(patron);

        // Create 2 Bibs - 1 with reviews, one without
        TestBibAndCopy[] bibs = TestBibAndCopy.createArray(2);
        // This uses the same A/B prefix trick as the paging test, so bibs[0] is returned first.
        char t = 'A';

        //change Title, so that I can test sort order
        for (int i = 0; i < bibs.length; i++)
        {
            String title = String.valueOf(t) + " " + RandomHelper.getTitle();
            bibs[i].setTitle(title);
            t++;
        }
        setup.add(bibs);

        //create 2 reviews of bib 1
        TestBibReview review1 = TestBibReview.getInstance(bibs[0].testBib, patron);
        // The ratings are 4 and 1, both approved, so bibs[0] should show a count of 2 and an
        // average of (4 + 1) / 2 = 2.5.
        review1.setRating(4);
        review1.setApproved(true);
        setup.add(review1);

        TestBibReview review2 = TestBibReview.getInstance(bibs[0].getBibID());
        review2.setRating(1);
        review2.setApproved(true);
        setup.add(review2);

        //login to get proper average rating and my_rating
        RestSession session = new RestSession(setup.getSiteID());
        // The test logs in as the patron who wrote review1. My rating is still expected to be
        // empty because this is a plain search.
        DistrictServiceTestHelper.doLogin(session, false, CTX_NAME, SSN, patron.getLoginID(), "PASSWORD", false);

        //Perform search
        CatalogSearchResults csr = CatalogViewServiceTestHelper.searchTitles(session, "title", 0, Integer.valueOf(3), 5);
        assertEquals("number of titles this page", 2, csr.getTitles().size());

        Iterator<TitleRecord> iter = csr.getTitles().iterator();
        TitleRecord title = iter.next();

        //validate Review data populated
        assertEquals("bibID", bibs[0].getBibID(), title.getID());
        assertEquals("reviewCount", 2, title.getReviewCount());
        // The average comes back as a string, so 2.5 is compared as "2.5".
        assertEquals("reviewAverage", String.valueOf(2.5), title.getReviewAverage());
        assertEquals("myReview should NOT be populated (this is not a getshelf request)", "", title.getMyRating());

        // validate Review data NOT populated when count = 0
        title = iter.next();
        assertEquals("bibID", bibs[1].getBibID(), title.getID());

        assertEquals("reviewCount", 0, title.getReviewCount());
        // With no reviews the average is an empty string, not "0".
        assertEquals("reviewAverage", "", title.getReviewAverage());
        assertEquals("myReview should NOT be populated (this is not a getshelf request)", "", title.getMyRating());

    }
    finally
    {
        setup.removeAdds();
    }
}

//----------------------------------------------------------------------------
// titledetail method should return a TitleDetail object with all fields set
public void testTitleDetails_getsAllFields_AdditionalInfo() throws Exception
{
    try
    {
        //SET UP
        setup.trackAdds();
        setup.setSiteCustomerNumber(setup.getSiteID(), "9999999");

        // Two of each standard number are used: the first goes in through the setter and the
        // second through an extra MARC tag. The lists below expect the setter value at index 0.
        String ISBN1 = RandomHelper.getISBN();
        String ISBN2 = RandomHelper.getISBN();
        String LCCN1 = RandomHelper.getLCCN();
        String LCCN2 = RandomHelper.getLCCN();
        String ISSN1 = RandomHelper.getISSN();
        String ISSN2 = RandomHelper.getISSN();

        //CREATE A BIB RECORD

        BibMarc marc = new BibMarc();
        //   Simple data... 
        TestBibAndCopy tbac = new TestBibAndCopy();
        tbac.setTitle("the red barn");
        tbac.setResponsibility("John jacob deez");
        //2 summaries
        tbac.testBib.addSubfieldTagToList(marc.createSubfieldTag(520,' ',' ','a',"This is <b> the summary."));
        tbac.testBib.addSubfieldTagToList(marc.createSubfieldTag(520,' ',' ','a',"This is also the summary."));
        tbac.setCallNumber("FIC");
        //simple Author
        tbac.testBib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(700,' ',' ','a',"Authordude"));
        tbac.getTestBib().publisher = "New York : Dial Books for Young Readers, c1987.";
        tbac.getTestBib().setEdition("1st edition");
        // Subfields a, b and c of the 300 tag are joined with single spaces into "32 p. : ill.
        // (some col.) ; 24 cm.".
        SubfieldTag formatTag = BibMarc.createNewSubFieldTag(300,' ',' ', new char[]{'a','b','c'}, new String[]{
            "32 p. :", "ill. (some col.) ;", "24 cm."});
        tbac.testBib.addSubfieldTagToList(formatTag);
        tbac.setLccn(LCCN1);
        SubfieldTag LCCNtag = BibMarc.createNewSubFieldTag(10,' ',' ',new char[]{'a'},new String[]{LCCN2});
        tbac.testBib.addSubfieldTagToList(LCCNtag );
        tbac.setIsbn(ISBN1);
        SubfieldTag ISBNTag2 = BibMarc.createNewSubFieldTag(20,' ',' ',new char[]{'a'},new String[]{ISBN2});
        tbac.testBib.addSubfieldTagToList(ISBNTag2);
        tbac.setIssn(ISSN1);
        SubfieldTag ISSNTag2 = BibMarc.createNewSubFieldTag(22,' ',' ',new char[]{'a'},new String[]{ISSN2});
        tbac.testBib.addSubfieldTagToList(ISSNTag2);
        char[] codes = new char[]{'a', 'b'};
        String[]data521 = new String[]{"7.2", "Lanvalix Library Resources"};
        // The first indicator selects the label: '0' renders as "Reading grade level: " and '2' as
        // "Interest grade level: ". Subfields a and b are joined with a space.
        tbac.testBib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(521,'0',' ',codes, data521));
        codes = new char[]{'a'};                      
        data521 = new String[]{"Young Adult"};
        tbac.testBib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(521,'2',' ',codes, data521));
        SubfieldTag Series440Tag = BibMarc.createNewSubFieldTag(440,' ',' ',new char[]{'a'},new String[]{"Don's Picks"});
        SubfieldTag Series490Tag = BibMarc.createNewSubFieldTag(490,' ',' ',new char[]{'a'},new String[]{"Kevin's Picks"});        
        // The series assertions read positions 1 and 3 of the series list, not 0 and 1.
        tbac.testBib.addSubfieldTagToList(Series440Tag);
        tbac.testBib.addSubfieldTagToList(Series490Tag);

        // This 856 tag has no subfield z, so its description is expected to equal the URL.
        tbac.testBib.addSubfieldTagToList(
            new BibMarc().createSubfieldTag(856,' ',' ','u',"http://www.barfonme.com"));
        BibSubfieldTag tag = (BibSubfieldTag)new BibMarc().createSubfieldTag(856,' ',' ','u',"http://www.google.com");
        // Subfield z supplies the description "joejoe" for the second link.
        tag.addSubfield(new Subfield('z',"joejoe"));
        tbac.testBib.addSubfieldTagToList(tag); 

        //Bib checked out to admin
        setup.add(tbac);
        // Checking the only copy out makes local availability 0 out of 1 and gives a status of
        // "2". Search results in the other tests show status 1.
        TestCircHelper.checkOutCopy(tbac.getCopyID(), TestPatron.getSiteAdmin(setup.getSiteID()).getPatronID());

        // Test for AdditionalInfo Field are done here
        TitleDetailRecord rec = CatalogViewServiceTestHelper.getTitleDetail(UserContext.getMyContextName(), setup.getSiteID(), tbac.getBibID(), false);

        //TITLE DATA
        assertEquals("title", tbac.getTitle(), rec.getTitle());
        assertEquals("responsibility", tbac.getResponsibility(), rec.getResponsibility());
        assertEquals("summary", "This is <b> the summary.", rec.getSummaryList().get(0));
        assertEquals("summary", "This is also the summary.", rec.getSummaryList().get(1));
        assertEquals("callnumber", tbac.getCallNumber(), rec.getCallNumber());
        // Detail status is a string, unlike the int status on search results.
        assertEquals("status", String.valueOf(2), rec.getStatus());

        //HERE WE GET COUNTS
        //  Numbers here should just match the copies above!!!  
        assertEquals("availability local", 0, rec.getAvailableLocal());
        assertEquals("total local", 1, rec.getTotalLocal());
        assertEquals("availability offsite", 0, rec.getAvailableOffsite());
        assertEquals("total offsite", 0, rec.getTotalOffsite());

        AdditionalInfoRecord air = rec.getAdditionalInfoRecord();
        assertEquals("titles by", tbac.getAuthor(), air.getTitlesBy());
        assertEquals("publisher", "New York : Dial Books for Young Readers, c1987.", air.getPublisher());
        assertEquals("edition", "1st edition", air.getEdition());
        assertEquals("format", "32 p. : ill. (some col.) ; 24 cm.", air.getFormat());
        assertEquals("LCCN", new LCCN(LCCN1).getDisplayable(), air.getLCCNList().get(0));
        assertEquals("LCCN", new LCCN(LCCN2).getDisplayable(), air.getLCCNList().get(1));
        assertEquals("ISBN", new ISBN(ISBN1).getDisplayable(), air.getISBNList().get(0));
        assertEquals("ISBN", new ISBN(ISBN2).getDisplayable(), air.getISBNList().get(1));
        assertEquals("ISSN", new ISSN(ISSN1).getDisplayable(), air.getISSNList().get(0));
        assertEquals("ISSN", new ISSN(ISSN2).getDisplayable(), air.getISSNList().get(1));      
        assertEquals("target audience", "Reading grade level: 7.2 Lanvalix Library Resources", air.getTargetAudienceList().get(0));
        assertEquals("target audience", "Interest grade level: Young Adult", air.getTargetAudienceList().get(1));
        assertEquals("series", "Don's Picks", air.getSeriesList().get(1));    
        assertEquals("series", "Kevin's Picks", air.getSeriesList().get(3));  
        assertEquals("electronic resources", "http://www.barfonme.com", ((ElectronicResourceRecord) air.getElectronicResourceList().get(0)).getUrl());
        assertEquals("electronic resources", "http://www.barfonme.com", ((ElectronicResourceRecord) air.getElectronicResourceList().get(0)).getUrlDescription());
        assertEquals("electronic resources", "http://www.google.com", ((ElectronicResourceRecord) air.getElectronicResourceList().get(1)).getUrl());
        assertEquals("electronic resources", "joejoe", ((ElectronicResourceRecord) air.getElectronicResourceList().get(1)).getUrlDescription());

    }
    finally
    {
        setup.removeAdds();
    }
}

//----------------------------------------------------------------------------
// titledetail method should return a TitleDetail object with quiz info set
public void testTitleDetails_getsAllFields_QuizInfo() throws Exception
{
    try
    {
        //SET UP
        setup.trackAdds();
        setup.setSiteCustomerNumber(setup.getSiteID(), "9999999");
        Long siteID = setup.getSiteID();

        String ISBN1 = RandomHelper.getISBN();

        TestBibAndCopy tbc = new TestBibAndCopy();
        tbc.setIsbn(ISBN1);
        setup.add(tbc);

        //create 2 Quizzes
        TestQuiz arQuiz = TestQuiz.makeFABQuiz(1L, RandomHelper.getDigits(4), 110L, 5L, "20", null, null, new StandardNumber[]{new ISBN(ISBN1)});
        setup.add(arQuiz);
        arQuiz.setBibID(tbc.getBibID());

        TestQuiz rcQuiz = TestQuiz.makeFABQuiz(2L, RandomHelper.getDigits(4), 690L, 5L, "40", null, null, new StandardNumber[]{new ISBN(ISBN1)});
        setup.add(rcQuiz);
        rcQuiz.setBibID(tbc.getBibID());

        //turn on site flags
        DCPITestSetup.setUseAcceleratedReader(setup.getConnection(), siteID, true);
        DCPITestSetup.setUseReadingCounts(setup.getConnection(), siteID, true);
        TestSiteHelper.setUseFountasAndPinnell(siteID,true);
        TestSiteHelper.setUseLexile(siteID,true);
        
        TitleDetailRecord rec = CatalogViewServiceTestHelper.getTitleDetail(UserContext.getMyContextName(), setup.getSiteID(), tbc.getBibID(), false);

        //Quiz Info
        assertEquals("ar data", "11.0", ((QuizRecord) rec.getQuizInfoRecord().getQuizList().get(0)).getPoints());
        assertEquals("rc data", "69.0", ((QuizRecord) rec.getQuizInfoRecord().getQuizList().get(1)).getPoints());

    }
    finally
    {
        setup.removeAdds();
    }
}

//----------------------------------------------------------------------------
// a new TitleDetailRecord should have no field set to null
public void testTitleDetails_NoNulls() throws Exception
{
    try
    {
        //SET UP
        setup.trackAdds();

        // Only the constructor is exercised; no database rows are involved.
        TitleDetailRecord rec = new TitleDetailRecord();

        assertNotNull("Title", rec.getTitle());
        assertNotNull("Responsibility", rec.getResponsibility());
        assertNotNull("SummaryList", rec.getSummaryList());
        assertNotNull("CallNumber", rec.getCallNumber());
        assertNotNull("Status",rec.getStatus());
        assertNotNull("TitleDetailsLink",rec.getTitleDetailsLink());
        assertNotNull("ContentImageLink",rec.getContentImageLink());

        assertNotNull("AdditionalInfoRecord", rec.getAdditionalInfoRecord());
        assertNotNull("QuizInfoRecord", rec.getQuizInfoRecord());
        assertNotNull("AwardInfoRecord", rec.getAwardInfoRecord());
        assertNotNull("ReviewInfoRecord", rec.getReviewInfoRecord());

        // these are longs
        assertEquals("AvailableLocal", 0, rec.getAvailableLocal());         
        assertEquals("TotalLocal", 0, rec.getTotalLocal());
        assertEquals("AvailableOffsite", 0, rec.getAvailableOffsite());
        assertEquals("TotalOffsite", 0, rec.getTotalOffsite());                 

    }
    finally
    {
        setup.removeAdds();
    }
}

//----------------------------------------------------------------------------
// adddtionalinfo object should have no field set to null
public void testAdditionalInfoRecord_NoNulls() throws Exception
{
    try
    {
        //SET UP
        setup.trackAdds();

        AdditionalInfoRecord rec = new AdditionalInfoRecord();

        assertNotNull("TitlesBy", rec.getTitlesBy());
        assertNotNull("Publisher", rec.getPublisher());
        assertNotNull("Edition", rec.getEdition());
        assertNotNull("Format", rec.getFormat());
        assertNotNull("LCCNList", rec.getLCCNList());
        assertNotNull("ISBNList", rec.getISBNList());
        assertNotNull("ISSNList", rec.getISSNList());
        assertNotNull("TargetAudienceList", rec.getTargetAudienceList());
        assertNotNull("SeriesList", rec.getSeriesList());
        assertNotNull("ElectronicResourceList", rec.getElectronicResourceList());

    }
    finally
    {
        setup.removeAdds();
    }
}

//----------------------------------------------------------------------------
// adddtionalinfo object should have no field set to null
// RDA version of testAdditionalInfoRecord_NoNulls
public void testAdditionalInfoRecord_NoNulls_RDAVersion() throws Exception
{
    try
    {
        //SET UP
        setup.trackAdds();

        // This is the same check as above, plus the two RDA prompt value lists.
        AdditionalInfoRecord rec = new AdditionalInfoRecord();

        assertNotNull("TitlesBy", rec.getTitlesBy());
        assertNotNull("Individual Publisher", rec.getPublisher());
        assertNotNull("Edition", rec.getEdition());
        assertNotNull("Format", rec.getFormat());
        assertNotNull("LCCNList", rec.getLCCNList());
        assertNotNull("ISBNList", rec.getISBNList());
        assertNotNull("ISSNList", rec.getISSNList());
        assertNotNull("TargetAudienceList", rec.getTargetAudienceList());
        assertNotNull("SeriesList", rec.getSeriesList());
        assertNotNull("ElectronicResourceList", rec.getElectronicResourceList());
        assertNotNull("Publication prompt value list", rec.getPublicationPromptValueList());
        assertNotNull("Term 33X prompt value list", rec.getTerm33XPromptValueList());

    }
    finally
    {
        setup.removeAdds();
    }
}


}
