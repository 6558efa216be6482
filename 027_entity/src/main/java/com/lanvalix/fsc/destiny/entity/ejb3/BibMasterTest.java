package com.lanvalix.fsc.destiny.entity.ejb3;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookVendor;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.marc.BibFixedTag;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag521;
import com.lanvalix.fsc.destiny.util.marc.FixedTag;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.Tag;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarc;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.ServerSideTest;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.commons.marc.stdnum.ISSN;
import com.lanvalix.fsc.commons.marc.stdnum.LCCN;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumber;
import com.lanvalix.fsc.destiny.entity.data.TestQuiz;
import com.lanvalix.fsc.destiny.util.marc.MarcHelper;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag;
import com.lanvalix.fsc.destiny.entity.data.TestAsset;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplateTree;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookClass;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import java.util.Collection;
import javax.ejb.FinderException;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarcVO;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestDigitalContentProvider;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.TestBib;
import java.util.Iterator;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.util.DestinySystemProperties;
import com.lanvalix.fsc.jbosshelper.vo.MagicVOBuilder;
import java.io.File;
import java.sql.ResultSet;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibAndCopyHelper;
import com.lanvalix.fsc.destiny.util.BibAndCopyID;
import java.sql.PreparedStatement;
import com.lanvalix.fsc.destiny.util.DestinyFileHelper;
import java.io.FileInputStream;
import com.lanvalix.fsc.destiny.entity.AdvancedSearchQueryData;
import com.lanvalix.fsc.destiny.entity.KeywordUtil;
import com.lanvalix.fsc.destiny.entity.churchill.UpdateVopacSubjectsJoblet;
import com.lanvalix.fsc.destiny.entity.data.TestHoldTitle;
import com.lanvalix.fsc.destiny.entity.ejb.MarcKeyword;
import com.lanvalix.fsc.destiny.entity.ejb.MarcKeywordBean;
import com.lanvalix.fsc.destiny.entity.helpers.TestKeywordHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestPatronHelper;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.lucenehelper.SearchResults;
import java.sql.Timestamp;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.entity.data.TestIntegratedLanvalixEBook;
import com.lanvalix.fsc.destiny.entity.data.TestLegacyLanvalixEBook;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestMyList;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookClassSection;
import com.lanvalix.fsc.destiny.entity.ejb.AutoEntityTestHelper;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.destiny.util.xml.AssetXML;
import com.lanvalix.fsc.destiny.util.xml.BibAssetXML;
import com.lanvalix.fsc.destiny.entity.data.TestPublisher;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookBudgetCategory;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookInstructionalClassification;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookSubject;
import com.lanvalix.fsc.destiny.util.xml.ResourceManagerHelper;
import java.util.Arrays;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.data.TestAudit;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.entity.data.TestDepartment;
import com.lanvalix.fsc.destiny.util.TestColumnUpdateMonitor;
import com.lanvalix.fsc.destiny.util.ejb3.EJB3UtilBean;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookBundle;
import com.lanvalix.fsc.destiny.util.xml.ResourceManagerTextbookContainer;
import com.lanvalix.fsc.destiny.entity.UniversalDiscoveryMcFeelyVersionHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.BibType;
import com.lanvalix.fsc.test.DestinyTestRunner;
import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * JUnit tests of BibMaster.
 */
@ServerSideTest
@SuppressWarnings ( {"PMD.TooManyMethods"})
public final class BibMasterTest
    extends DestinyTestCase
{

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    private static EntityTestSetup setup = null;

    /**
     * Constructor.
     * @param Name_ Name of the test.
     */
    public BibMasterTest ( final String Name_ )
    {
        super ( Name_ );
    }

    public void testDupedBibHeadingBlowsUp () throws Exception
    {
        String sqlStr = null;
        Long bibID = null;
        // The second identical insert into BibHeadings must raise SQLException, so a uniqueness
        // rule on these columns is required. If addBib throws, bibID stays null when removeBib
        // runs.
        Connection conn = setup.getConnection();
        Statement stmt = null;
        final String isbn = RandomHelper.getISBN();

        try
        {
            stmt = conn.createStatement();

            bibID = EntityTestSetup.addBib ( setup.getSiteID (), RandomHelper.getTitle (), RandomHelper.getAuthor (),
                    2 );
            sqlStr = "INSERT INTO BibHeadings (BibID, TagNumber, SearchKey) " +
                    "VALUES ( " + bibID + ", 20, '" + isbn + "')";
            stmt.executeUpdate ( sqlStr );

            // try to add it again
            try
            {
                stmt.executeUpdate ( sqlStr );
                // should have gotten an exception
                fail ( "Should have blown an exception when adding a duplicate bibheading" );
            }
            catch ( final SQLException ex )
            {
                // that's what we expected
            }
        }
        finally
        {
            TestBibHelper.removeBib ( bibID );
        }

    }

    /**
     * Test tag 008 is built on request.
     * @throws Exception test failure
     */
    public void test008TagCreation () throws Exception
    {
        BibMaster bibMaster = null;

        try
        {
            // A bib created without MARC must have no 008 until build008Tag is called. The built
            // tag must then start with today's six-digit date.
            bibMaster = BibMaster.createBibMaster ();
            final BibMarc marc = bibMaster.retrieveMARCData ();
            assertNotNull ( "Expected MARC data", marc );

            // make sure we don't have a 008 tag
            FixedTag fixedTag = ( FixedTag ) marc.getTag ( 8 );

            assertNull ( "Didnt Expect a 008 tag", fixedTag );

            // add a 008 tag
            marc.build008Tag ();

            fixedTag = ( FixedTag ) marc.getTag ( 8 );

            assertNotNull ( "Expected a 008 tag", fixedTag );

            final String data = fixedTag.getTagData ();
            assertTrue ( data.startsWith ( StringHelper.get6DigitDate () ) );
        }
        finally
        {
            EJBHelper.removeNoThrow ( bibMaster );
        }

    }

    /**
     * Test initial state of resold content fields on a Bib Master.
     * @throws Exception test failure
     */
    public void testResoldContentFieldsDefaults () throws Exception
    {
        BibMaster bibMaster = null;

        try
        {
            bibMaster = BibMaster.createBibMaster ();

            // Default for BibMaster.ResoldShelfBibInd is 0 / false
            assertFalse ( bibMaster.isResoldShelfBib () );

            // Default for BibMaster.ResoldShelfID is null
            assertNull ( bibMaster.getResoldShelfID () );

            // Default for BibMaster.ResoldMaterialType is 0
            assertEquals ( 0, bibMaster.getResoldMaterialType () );

        }
        finally
        {
            EJBHelper.removeNoThrow ( bibMaster );
        }

    }

    /**
     * Test tag 006 is properly added on update.
     * @throws Exception test failure
     */
    public void test006TagCreation () throws Exception
    {
        BibMaster bibMaster = null;
        BibMarc marc = new BibMarc ( 2 );

        // import a MARC with a 006:
        marc.addTag ( marc.createFixedTag ( 6, "a           000 0" ) );

        try
        {
            bibMaster = BibMaster.createBibMaster ();

            bibMaster.updateMARCData ( marc );

            // The returned reference is kept because the later reads must come from the written
            // entity.
            bibMaster = EJBHelper.updateAndForceWriteTestOnly ( bibMaster );

            marc = bibMaster.retrieveMARCData ();

            // make sure we found it:
            final Tag tag = marc.getTag ( 6 );
            // After the round trip the 006 must come back as a BibFixedTag.
            assertTrue ( tag instanceof BibFixedTag );
        }
        finally
        {
            EJBHelper.removeNoThrow ( bibMaster );
        }

    }

    /**
     * Test that we can replace incorrect lexile tags.
     * @throws Exception test failure
     */
    public void testReplaceLexiles () throws Exception
    {
        final Connection conn = setup.getConnection ();
        BibMaster bibMaster = null;
        final String ORIGINAL_TITLE = RandomHelper.getTitle ();
        final String ALTERED_TITLE = "DFASDFASFD";
        BibMarc marc = new BibMarc ( 2 );
        final List replacementLexiles;
        BibSubfieldTag521 betterLexile;

        // create MARC with original title and a bad lexile
        marc.addTag ( marc.createSubfieldTag ( 245, ' ', ' ', 'a', ORIGINAL_TITLE ) );
        // This 521 has only subfield b and counts as malformed. The replacement below carries
        // subfield a, so afterwards exactly one lexile tag must remain and it must be the
        // replacement.
        marc.addTag ( marc.createSubfieldTag ( 521, '8', ' ', 'b', "lexile" ) );
        betterLexile = ( BibSubfieldTag521 ) marc.createSubfieldTag ( 521, '8', ' ', 'b', "lexile" );
        betterLexile.addSubfield ( new Subfield ( 'a', "AD 541" ) );
        replacementLexiles = new ArrayList ();
        replacementLexiles.add ( betterLexile );

        try
        {
            bibMaster = BibMaster.createBibMaster ();
            bibMaster.updateMARCData ( marc );
            bibMaster = EJBHelper.updateAndForceWriteTestOnly ( bibMaster );

            // Get primary key and break the bib entry
            final Long bibID = bibMaster.getBibID ();
            // The title and headings are broken straight in the database, bypassing the entity. A
            // full re-save by replaceLexiles would rewrite the title and rebuild the headings, so
            // both must still be broken afterwards. This literal must match the one in the title
            // count query below.
            DbUtil.executeUpdate ( conn, "UPDATE BibMaster SET Title = 'DFASDFASFD' WHERE BibID = " + bibID );
            DbUtil.executeUpdate ( conn, "DELETE FROM BibHeadings WHERE BibID = " + bibID );

            // Replace the lexile
            BibMasterSpecs.replaceLexiles ( bibMaster.getBibID (), replacementLexiles );

            // force reload bib
            EJBHelper.invalidateEntityCache ( BibMaster.class, bibMaster.getBibID () );
            bibMaster = BibMaster.findByPrimaryKey ( bibMaster.getBibID () );

            marc = bibMaster.retrieveMARCData ();
            final SubfieldTag wellFormedLexileTag = marc.getWellFormedLexileTag ();

            // Pending entity state is flushed before the direct SQL counts, so the database
            // reflects what the replacement wrote.
            EJBHelper.forceWrite ();
            assertNotNull ( "Should have replaced a malformed lexile tag with a well formed tag", wellFormedLexileTag );
            assertEquals ( "Should be our betterLexile", "AD 541", wellFormedLexileTag.getSubfield ( 'a' ).getData () );
            assertEquals ( "Should only have 1 lexile tag, malformed or otherwise", 1, marc.getLexileTags ().size () );

            // Make sure the right data and no other data was written
            assertEquals ( "BibMaster title should not have been written", 1L, DbUtil.getQueryCount ( conn,
                    "SELECT COUNT(*) FROM BibMaster where Title = 'DFASDFASFD' AND BibID = " + bibID ) );
            assertEquals ( "BibHeadings should still be missing", 0L, DbUtil.getQueryCount ( conn,
                    "SELECT COUNT(*) FROM BibHeadings where BibID = " + bibID ) );
            assertEquals ( "Lexile columns should have been written", 1L, DbUtil.getQueryCount ( conn,
                    "SELECT COUNT(*) FROM BibLibrary where LexileDisplayable = '"
                            + betterLexile.getLexileDisplayable () + "' AND LexileSortable = '"
                            + betterLexile.getLexileSortable () + "' AND BibID = " + bibID ) );
        }
        finally
        {
            EJBHelper.removeNoThrow ( bibMaster );
        }
    }

    /**
     * Test tag 008 is properly added on update.
     * @throws Exception test failure
     */
    public void test008TagOnUpdate () throws Exception
    {
        BibMaster bibMaster = null;

        try
        {
            final Calendar c = Calendar.getInstance ();
            // Each part is cut to its last two digits to make yymmdd. MONTH is zero-based, hence
            // the +1. Day 5 gives "05" and day 17 gives "017", which becomes "17". The expected
            // date is taken from the clock before the save, so a run that crosses midnight fails.
            final String year = StringHelper.rightMost ( "" + c.get ( Calendar.YEAR ), 2 );
            final String month = StringHelper.rightMost ( "0" + ( c.get ( Calendar.MONTH ) + 1 ), 2 );
            final String day = StringHelper.rightMost ( "0" + c.get ( Calendar.DAY_OF_MONTH ), 2 );
            FixedTag fixedTag;
            String data;
            SubfieldTag sTag;

            bibMaster = BibMaster.createBibMaster ();
            BibMarc marc = new BibMarc ();

            sTag = marc.createSubfieldTag ( 245, '1', '0' );
            sTag.addSubfield ( new Subfield ( 'a', "Stuff" ) ); //$NON-NLS-1$
            marc.addTag ( sTag );
            bibMaster.updateMARCData ( marc );
            bibMaster = EJBHelper.updateAndForceWriteTestOnly ( bibMaster );

            marc = bibMaster.retrieveMARCData ();

            fixedTag = ( FixedTag ) marc.getTag ( 8 );

            assertNotNull ( "Expected a 008 tag", fixedTag );

            data = fixedTag.getTagData ();
            assertTrue ( data.startsWith ( "" + year + month + day ) );
        }
        finally
        {
            EJBHelper.removeNoThrow ( bibMaster );
        }

    }

    /**
     * Test tag 008 is not updated once set.
     * @throws Exception test failure
     */
    public void test008TagOnUpdateStaysTheSameWithPubYearAndUnusedTypes () throws Exception
    {
        BibMaster bibMaster = null;

        try
        {
            final String date = TimestampHelper.convertDateToStringForTag008 ( TimestampHelper.getNow () );

            FixedTag fixedTag;
            String data;
            SubfieldTag sTag;

            bibMaster = BibMaster.createBibMaster ();
            BibMarc marc = new BibMarc ();

            sTag = marc.createSubfieldTag ( 245, '1', '0' );
            sTag.addSubfield ( new Subfield ( 'a', "Stuff" ) ); //$NON-NLS-1$
            marc.addTag ( sTag );
            marc.addTag ( marc.createSubfieldTag ( 260, ' ', ' ', new Subfield ( 'c', "1999" ) ) ); //$NON-NLS-1$

            // The 008 is given explicitly, so the save must keep it rather than build a new one
            // from today's date.
            marc.addTag ( marc.createFixedTag ( 8, date + "d19331987   uua         n    eng d" ) );

            bibMaster.updateMARCData ( marc );
            bibMaster = EJBHelper.updateAndForceWriteTestOnly ( bibMaster );

            marc = bibMaster.retrieveMARCData ();

            fixedTag = ( FixedTag ) marc.getTag ( 8 );

            assertNotNull ( "Expected a 008 tag", fixedTag );

            data = fixedTag.getTagData ();

            assertTrue ( data.startsWith ( date + "d19331987" ) );

            // now take off the d1987 stuff and make sure we get s.
            marc.deleteTag ( 8 );
            // With 'd' after the entry date, the saved 008 keeps both stored years. With 't',
            // saving rebuilds that part as 's' with the 260 $c year and a blank second date.
            marc.addTag ( marc.createFixedTag ( 8, date + "t19331987   uua         n    eng d" ) );

            bibMaster.updateMARCData ( marc );
            bibMaster = EJBHelper.updateAndForceWriteTestOnly ( bibMaster );

            marc = bibMaster.retrieveMARCData ();

            fixedTag = ( FixedTag ) marc.getTag ( 8 );

            data = fixedTag.getTagData ();

            assertTrue ( data.startsWith ( date + "s1999    " ) );

            // now take off the 260
            marc.deleteTag ( 260 );
            // An empty 260 $c must not clear the year already held in the 008; it still reads
            // "s1999".
            marc.addTag ( marc.createSubfieldTag ( 260, ' ', ' ', new Subfield ( 'c', "" ) ) ); //$NON-NLS-1$

            bibMaster.updateMARCData ( marc );
            bibMaster = EJBHelper.updateAndForceWriteTestOnly ( bibMaster );

            marc = bibMaster.retrieveMARCData ();

            fixedTag = ( FixedTag ) marc.getTag ( 8 );

            data = fixedTag.getTagData ();

            assertTrue ( data.startsWith ( date + "s1999    " ) );
        }
        finally
        {
            EJBHelper.removeNoThrow ( bibMaster );
        }

    }

    /**
     * Make sure a textbook BibMaster is updated from its XMLData: the title
     * from the MARC, the vendor from the vendor name and the StateBibID.
     * @throws Exception test failure
     */
    public void testBibMasterUpdateWithXML () throws Exception
    {
        BibMaster bibMaster = null;
        final TestTextbookVendor v = TestTextbookVendor.getInstance ();
        try
        {
            setup.add ( v );

            // Create a bib Master instance to work on.
            bibMaster = BibMaster.createBibMaster ( false, 1 );

            // Create a BibMasterVOWithXMLData from this bib Master instance
            final BibMasterVOWithXMLData vo = bibMaster.getBibMasterValueWithXMLData ();
            // Get the XMLData from this BibMasterVOWithXMLData
            final TextbookMarc m = ( TextbookMarc ) vo.getXMLData ();
            m.addTag ( BibMarc.createNewSubFieldTag ( 245, ' ', ' ', 'a', "Begining Algebra" ) );

            // Set the vendor name for the textbook vendor.
            m.setVendorName ( v.getName () );
            // Set the State ID for the Bib Textbook
            vo.getBibTextbookValue ().setStateBibID ( new Long ( 5L ) );

            // Make the xml data Dirty so that this data is parsed
            vo.resetXMLDataDirty ( true );

            // Now, Merge, update and persist to database.
            vo.merge ( bibMaster );
            EJBHelper.update ( bibMaster );
            EJBHelper.forceWrite ();

            // Check 1: Did title from MARC get updated? (TitleSortKey will
            // contain lots of stuff when non empty)
            assertEquals ( "Title from MARC was updated",
                    1L,
                    DbUtil.getQueryCount ( setup.getConnection (),
                            "SELECT COUNT (*) FROM BibMaster bm WHERE bm.TitleSortKey=\'BEGINING ALGEBRA\'" //$NON-NLS-1$ //$NON-NLS-2$
                            ) );

            // Check 2: Did the vendorID from the textbookVO in xmlData get
            // updated?
            assertEquals ( "Bib Textbook should update the vendor id from the XML record", //$NON-NLS-1$
                    1L,
                    DbUtil.getQueryCount ( setup.getConnection (),
                            "SELECT COUNT (*) FROM BibTextbook bt WHERE    bt.vendorID = " + v.getPrimaryKey () ) ); //$NON-NLS-1$

            // Check 3: did the StateBibID from bibTextbookVO in xmlData get
            // updated?
            assertEquals ( "Bib Textbook should correctly update StateBibID",
                    1L,
                    DbUtil.getQueryCount ( setup.getConnection (), "SELECT COUNT (*) FROM BibTextbook bt WHERE bt.StateBibID=5" //$NON-NLS-1$
                            ) );
        }
        finally
        {
            // Remove the test vendor
            v.remove ();
            // Remove Textbook Bib Master.
            EJBHelper.removeNoThrow ( bibMaster );
        }

    }

    public void testISBNWithCSubfield () throws Exception
    {
        BibMaster bibMaster = null;
        try
        {
            final String isbn = "527135430X";

            bibMaster = BibMaster.createBibMaster ();
            BibMarc marc = new BibMarc ();

            SubfieldTag sTag = marc.createSubfieldTag ( 245, '1', '0' );
            sTag.addSubfield ( new Subfield ( 'a', "Stuff" ) ); //$NON-NLS-1$
            marc.addTag ( sTag );

            SubfieldTag tag20;
            tag20 = BibMarc.createNewSubFieldTag ( 20, ' ', ' ', new char[]
            { 'a', 'c' }, new String[]
            { isbn + " :", "$16.00" } ); //$NON-NLS-1$ //$NON-NLS-2$
            marc.addTag ( tag20 );

            bibMaster.updateMARCData ( marc );
            bibMaster = EJBHelper.updateAndForceWriteTestOnly ( bibMaster );

            // The ISBN carries a trailing " :" and subfield c holds a price. Neither display form
            // may end in ":)".
            assertTrue ( "Standard number has :", !bibMaster.getDisplayableStandardNumber ().endsWith ( ":)" ) );
            assertTrue ( "ISBNOrISSN has :", !bibMaster.getDisplayableISBNOrISSN ().endsWith ( ":)" ) );
        }
        finally
        {
            EJBHelper.removeNoThrow ( bibMaster );
        }
    }

    public void testISBN () throws Exception
    {
        BibMaster bibMaster = null;
        try
        {
            final String isbn = "527135430X";
            // Twenty extra 020 tags, more than the ten the multi value holds, so the cut-off is
            // exercised.
            final ISBN[] isbns = new ISBN[20];
            for ( int i = 0; i < isbns.length; i++ )
            {
                isbns[i] = new ISBN ( RandomHelper.getISBN13Digit () );
            }

            bibMaster = BibMaster.createBibMaster ();
            BibMarc marc = new BibMarc ();

            SubfieldTag sTag = marc.createSubfieldTag ( 245, '1', '0' );
            sTag.addSubfield ( new Subfield ( 'a', "Stuff" ) ); //$NON-NLS-1$
            marc.addTag ( sTag );

            marc.addTag ( marc.createSubfieldTag ( 20, ' ', ' ', new Subfield ( 'a', isbn ) ) );
            for ( int i = 0; i < isbns.length; i++ )
            {
                marc.addTag ( marc.createSubfieldTag ( 20,
                        ' ', ' ', new Subfield ( 'a', isbns[i].getDisplayable () ) ) );
            }

            bibMaster.updateMARCData ( marc );

            // This is the first 020 in its original form. It is checked straight after
            // updateMARCData, without a write.
            assertEquals ( isbn, bibMaster.getTitlePeekISBN () );
            // the value object version should be updated as well:
            assertEquals ( "value object should be set, too (believe it or not, " + "there was a time when it wasn't",
                    isbn, bibMaster.getTitlePeekISBN () );

            // The multi value is the first 020's sortable form followed by the next nine, ten
            // entries joined by commas. The remaining eleven generated ISBNs must not appear.
            final String multiISBN = bibMaster.getMultiTitlePeekISBN ();
            final ISBN isbnObj = new ISBN ( isbn );

            // expect the first ISBN followed by the next nine
            final StringBuilder expected = new StringBuilder ();
            expected.append ( isbnObj.getSortable () );
            for ( int i = 0; i < 9; i++ )
            {
                expected.append ( "," ).append ( isbns[i].getSortable () );
            }

            assertEquals ( "multi titlepeekisbn", expected.toString (), multiISBN );
        }
        finally
        {
            EJBHelper.removeNoThrow ( bibMaster );
        }

        try
        {

            bibMaster = BibMaster.createBibMaster ();
            BibMarc marc = new BibMarc ();

            SubfieldTag sTag = marc.createSubfieldTag ( 245, '1', '0' );
            sTag.addSubfield ( new Subfield ( 'a', "Stuff" ) ); //$NON-NLS-1$
            marc.addTag ( sTag );

            bibMaster.updateMARCData ( marc );
            bibMaster = EJBHelper.updateAndForceWriteTestOnly ( bibMaster );

            // With no 020 at all the peek ISBN is the empty string, not null.
            assertEquals ( "", bibMaster.getTitlePeekISBN () );
        }
        finally
        {
            EJBHelper.removeNoThrow ( bibMaster );
        }

        try
        {
            // A 50-digit value is not an ISBN and must give an empty peek ISBN.
            final String isbn = "74511606744444444444444444444444444444444444444444";

            bibMaster = BibMaster.createBibMaster ();
            BibMarc marc = new BibMarc ();

            SubfieldTag sTag = marc.createSubfieldTag ( 245, '1', '0' );
            sTag.addSubfield ( new Subfield ( 'a', "Stuff" ) ); //$NON-NLS-1$
            marc.addTag ( sTag );

            marc.addTag ( marc.createSubfieldTag ( 20, ' ', ' ', new Subfield ( 'a', isbn ) ) );

            bibMaster.updateMARCData ( marc );

            assertEquals ( "", bibMaster.getTitlePeekISBN () );
        }
        finally
        {
            EJBHelper.removeNoThrow ( bibMaster );
        }

        try
        {
            final String isbn = "745116067X";

            bibMaster = BibMaster.createBibMaster ();
            BibMarc marc = new BibMarc ();

            SubfieldTag sTag = marc.createSubfieldTag ( 245, '1', '0' );
            sTag.addSubfield ( new Subfield ( 'a', "Stuff" ) ); //$NON-NLS-1$
            marc.addTag ( sTag );

            marc.addTag ( marc.createSubfieldTag ( 20, ' ', ' ', new Subfield ( 'a', isbn ) ) );

            bibMaster.updateMARCData ( marc );

            // A valid ten-digit ISBN with an X check character comes back unchanged.
            assertEquals ( isbn, bibMaster.getTitlePeekISBN () );
        }
        finally
        {
            EJBHelper.removeNoThrow ( bibMaster );
        }

    }

    /**
     * Test tag 008 is created on import and doesn't change on a later import.
     * @throws Exception test failure
     */
    public void test008TagOnImport () throws Exception
    {
        BibMaster bibMaster = null;

        try
        {
            FixedTag fixedTag;
            String data;
            SubfieldTag sTag;

            bibMaster = BibMaster.createBibMaster ();
            BibMarc marc = new BibMarc ();

            sTag = marc.createSubfieldTag ( 245, '1', '0' );
            sTag.addSubfield ( new Subfield ( 'a', "Stuff" ) ); //$NON-NLS-1$
            marc.addTag ( sTag );

            // import
            bibMaster.updateMARCData ( marc, true );
            marc = bibMaster.retrieveMARCData ();

            fixedTag = ( FixedTag ) marc.getTag ( 8 );

            assertNotNull ( "Expected a 008 tag", fixedTag );

            data = fixedTag.getTagData ();

            // now add the pubDateTag
            sTag = marc.createSubfieldTag ( 260, '0', '0' );
            sTag.addSubfield ( new Subfield ( 'c', "1995-1996" ) ); //$NON-NLS-1$
            sTag.addSubfield ( new Subfield ( 'c', "c2002" ) ); //$NON-NLS-1$
            marc.addTag ( sTag );

            // import again
            bibMaster.updateMARCData ( marc, true );
            marc = bibMaster.retrieveMARCData ();

            fixedTag = ( FixedTag ) marc.getTag ( 8 );

            assertNotNull ( "Expected a 008 tag", fixedTag );

            // The 260 $c values added before the second import must not alter the 008 created by
            // the first.
            assertEquals ( "The 008 shouldn't have changed", data, fixedTag.getTagData () );
        }
        finally
        {
            EJBHelper.removeNoThrow ( bibMaster );
        }

    }

    /**
     * Make sure that when we create and modify a MARC record, we store all
     * characters, and store them unchanged.
     * @throws Exception test failure
     */
    public void testBibMARCDataProperlyStored () throws Exception
    {
        BibMaster bibMaster = null;
        Subfield sub;

        try
        {

            bibMaster = BibMaster.createBibMaster ();
            BibMasterSpecs.attachSite ( bibMaster.getBibID (), setup.getSiteID () );
            BibMarc marc = new BibMarc ();

            final SubfieldTag tag100 = marc.createSubfieldTag ( 100, '0', '0' );
            // Subfield a here is 96 characters; storing and reloading it must not shorten it.
            sub = new Subfield ( 'a', "01992831029831092830912830195791827391827391827301" +
                    "99283102983109283091283019579182739182739182" + "73" );
            tag100.addSubfield ( sub );
            marc.addTag ( tag100 );

            final SubfieldTag tag245 = marc.createSubfieldTag ( 245, '0', '0' );
            sub = new Subfield ( 'a', "Great Expectations" );
            tag245.addSubfield ( sub );
            marc.addTag ( tag245 );
            marc.setMaterialType ( 9 );

            bibMaster.updateMARCData ( marc );
            bibMaster = EJBHelper.updateAndForceWriteTestOnly ( bibMaster );

            // now try again with the formatted date
            BibMarc newMarc = new BibMarc ();
            // The 008 data is 40 characters. The transaction date is built before the length is
            // measured, so the stored copy carries the same one.
            newMarc.addTag ( marc.createFixedTag ( 8, "0123456789012345678901234567890123456789" ) );
            newMarc.addTag ( tag245 );
            newMarc.setMaterialType ( 9 );
            newMarc.buildTransactionDate ( TimestampHelper.getNow () );

            bibMaster.updateMARCData ( newMarc );

            // The length is measured before reloading. The reloaded record carries a tag 1 that
            // newMarc lacked, and it is removed so the two lengths can match.
            final long expectedLength = newMarc.toString ().length ();

            // get the data from the db again, and delete the first tag, then
            // make sure our
            // length is the same.
            newMarc = bibMaster.retrieveMARCData ();
            newMarc.deleteTag ( 1 );

            assertEquals ( expectedLength, newMarc.toString ().length () );
        }
        finally
        {
            EJBHelper.removeNoThrow ( bibMaster );
        }

    }

    /**
     * Tests that a BibMaster with a very long author and title keeps the full
     * MARC data while its author and title attributes are cut to 150
     * characters.
     */
    @SuppressWarnings("unchecked")
    public void testBibCreateWithVeryLongTitle() throws Exception
    {
        // This should be enough to make it break tests if no truncating is
        // done in the database.
        BibMaster bibMaster = null;

        // Must stay at least 150 characters long, because the author checks below call
        // substring(0, 150), which throws on a shorter string.
        final String insanelyLargeSubfield = "130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a";
        final String insanelyLargeTitle = "Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Expectations";

        // The outer try makes sure the bib is removed even when creation or one of the checks
        // fails.
        try
        {
            try
            {
                bibMaster = BibMaster.createBibMaster();
                BibMasterSpecs.attachSite(bibMaster.getBibID(), setup.getSiteID());

                // Get a Marc object and add basic required fields.
                final BibMarc marc = new BibMarc();
                // Created as tag 110, which is the tag the read-back below looks up.
                final SubfieldTag tag300 = marc.createSubfieldTag(110, '0', '0');
                Subfield sub = new Subfield('a', insanelyLargeSubfield);
                tag300.addSubfield(sub);
                marc.addTag(tag300);

                final SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
                sub = new Subfield('a', insanelyLargeTitle);
                tag245.addSubfield(sub);
                marc.addTag(tag245);

                // This value is what getBibType is expected to return after the reload.
                marc.setMaterialType(9);

                // fill the marcblob attribute that was just set
                bibMaster.updateMARCData(marc);
                // force the update to be written
                bibMaster = EJBHelper
                        .updateAndForceWriteTestOnly(bibMaster);
            }
            catch (Exception e)
            {
                fail("failed to create BibMaster: " + e);
            }

            Long bibID = null;

            try
            {
                bibID = bibMaster.getBibID();
                // Reloads by primary key, so the checks see the stored row rather than the
                // instance that was just written.
                bibMaster = BibMaster.findByPrimaryKey(bibID);

                BibMarc marc = bibMaster.retrieveMARCData();
                assertNotNull("The BibMarc should exist", marc);
                // Only two tags are added above, yet five are expected back.
                assertEquals(5, marc.size());

                SubfieldTag tag110 = (SubfieldTag) marc.getTag(110);
                assertNotNull(tag110);
                assertEquals(insanelyLargeSubfield, tag110.getSubfieldData('a'));

                SubfieldTag tag245 = (SubfieldTag) marc.getTag(245);
                assertNotNull(tag245);
                assertEquals(insanelyLargeTitle, tag245.getSubfieldData('a'));

                // attributes
                assertEquals(9, bibMaster.getBibType());
                // The author attribute is the first 150 characters of 110 subfield a. Its sort key
                // is built from the tag's sortable form, cut to 150 and upper-cased.
                assertEquals(insanelyLargeSubfield.substring(0, 150), bibMaster
                        .getAuthor());
                assertEquals(tag110.getSortable().substring(0, 150).toUpperCase(),
                        bibMaster.getAuthorSortKey());
                // leftMost does not throw on short input, unlike the substring calls above. The
                // title sort key is upper-cased first and then cut to 150.
                assertEquals(StringHelper.leftMost(insanelyLargeTitle, 150),
                        bibMaster.getTitle());
                assertEquals(StringHelper.leftMost(insanelyLargeTitle
                        .toUpperCase(), 150), bibMaster.getTitleSortKey());

            }
            catch (Exception e)
            {
                fail("failed to find bib master: " + e);
            }
        }
        finally
        {
            EJBHelper.removeNoThrow(bibMaster);
        }
    }

    /**
     * Tests that a BibMaster is created properly with default data when added
     * via an EJB container. Specifically - it should have a "default call
     * number" set.
     */
    public void testAddBibopulatesDefaultCallNumber() throws Exception
    {
        Long bibID = null;
        Long siteID = setup.getSiteID();

        try
        {
            BibMarc marc = new BibMarc();

            // Subfield a of tag 082 is what the default call number is expected to come from.
            marc.addTag(marc.createSubfieldTag(82, ' ', ' ', new Subfield('a',
                    "FIC 100")));
            marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a',
                    "Bob Jones")));
            marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a',
                    "Another Title")));

            // Added through setup.addBib rather than createBibMaster, which is the path that sets
            // the default call number.
            bibID = setup.addBib(siteID, marc);

            BibMaster bm = BibMaster.findByPrimaryKey(bibID);
            assertEquals("FIC 100", bm.getDefaultCallNumber());

        }
        finally
        {
            // bibID is still null here if addBib failed.
            TestBibHelper.removeBib(bibID);
        }
    }

    /**
     * tests that quiz headings are generated appropriately when adding a bib
     * <ol>
     * 
     * <li>1. Create 4 quizzes one with LCCN, one with ISBN, one with ISSN, and
     * one with a title </li>
     * <li>2. Add a bib with an LCCN, ISBN, ISSN, and a title that match the
     * quizzes above </li>
     * <li>3. check that a quiz heading exists only for the LCCN quiz</li>
     * </ol>
     * 
     * @throws Exception
     */
    public void testAddBibGeneratesQuizHeadings() throws Exception
    {
        Long bibID = null;
        Long siteID = setup.getSiteID();

        // Fixed numbers; the same ISBN and ISSN are also used in the RDA test.
        String lccn = "95-156543";
        String isbn = "0-929239-99-7";
        String issn = "1077-7199";
        String TITLE = RandomHelper.getTitle();
        String AUTHOR = RandomHelper.getAuthor();

        TestQuiz lccnQuiz = TestQuiz.getInstance();
        TestQuiz isbnQuiz = TestQuiz.getInstance();
        TestQuiz issnQuiz = TestQuiz.getInstance();
        TestQuiz titleQuiz = TestQuiz.getInstance();

        try
        {
            // 1. create quizzes
            lccnQuiz.addStandardNumber(new LCCN(lccn));
            setup.add(lccnQuiz);

            isbnQuiz.addStandardNumber(new ISBN(isbn));
            setup.add(isbnQuiz);

            issnQuiz.addStandardNumber(new ISSN(issn));
            setup.add(issnQuiz);

            titleQuiz.setAuthor(AUTHOR);
            titleQuiz.setTitle(TITLE);
            titleQuiz.addTitleAuthor(TITLE, AUTHOR);
            setup.add(titleQuiz);

            // Make sure no headings currently exist
            assertEquals("QuizBib was found for LCCN", 0L, DbUtilCommon
                    .getQueryCount(setup.getConnection(),
                            "SELECT count(*) FROM QuizBibMasterJoin WHERE quizID = "
                                    + lccnQuiz.getQuizID()));

            assertEquals("QuizBib was found for ISBN", 0L, DbUtilCommon
                    .getQueryCount(setup.getConnection(),
                            "SELECT count(*) FROM QuizBibMasterJoin WHERE quizID = "
                                    + isbnQuiz.getQuizID()));

            assertEquals("QuizBib was found for ISSN", 0L, DbUtilCommon
                    .getQueryCount(setup.getConnection(),
                            "SELECT count(*) FROM QuizBibMasterJoin WHERE quizID = "
                                    + issnQuiz.getQuizID()));

            assertEquals("QuizBib was found for title", 0L, DbUtilCommon
                    .getQueryCount(setup.getConnection(),
                            "SELECT count(*) FROM QuizBibMasterJoin WHERE quizID = "
                                    + titleQuiz.getQuizID()));

            // 2. create a bib that matches the quizzes
            BibMarc marc = new BibMarc();

            marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a',
                    AUTHOR)));
            marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a',
                    TITLE)));
            marc.addTag(marc.createSubfieldTag(20, ' ', ' ', new Subfield('a',
                    isbn)));
            marc.addTag(marc.createSubfieldTag(22, ' ', ' ', new Subfield('a',
                    issn)));
            marc.addTag(marc.createSubfieldTag(10, ' ', ' ', new Subfield('a',
                    lccn)));

            // After the add, only the LCCN quiz should be linked to the bib. The checks below read
            // QuizBibBySiteView, while the checks above read QuizBibMasterJoin.
            bibID = setup.addBib(siteID, marc);

            // 3. check that proper headings now exist
            assertEquals("QuizBib wasn't found for LCCN", 1L, DbUtilCommon
                    .getQueryCount(setup.getConnection(),
                            "SELECT count(*) FROM QuizBibBySiteView WHERE bibID = "
                                    + bibID
                                    + " AND quizID = "
                                    + lccnQuiz.getQuizID()));

            assertEquals("QuizBib shouldn't be found for ISBN", 0L, DbUtilCommon
                    .getQueryCount(setup.getConnection(),
                            "SELECT count(*) FROM QuizBibBySiteView WHERE bibID = "
                                    + bibID
                                    + " AND quizID = "
                                    + isbnQuiz.getQuizID()));

            assertEquals("QuizBib shouldn't be found for ISSN", 0L, DbUtilCommon
                    .getQueryCount(setup.getConnection(),
                            "SELECT count(*) FROM QuizBibBySiteView WHERE bibID = "
                                    + bibID
                                    + " AND quizID = "
                                    + issnQuiz.getQuizID()));

            assertEquals("QuizBib shouldn't be found for title/author", 0L,
                    DbUtilCommon.getQueryCount(setup.getConnection(),
                            "SELECT count(*) FROM QuizBibBySiteView WHERE bibID = "
                                    + bibID
                                    + " AND quizID = "
                                    + titleQuiz.getQuizID()));
        }
        finally
        {
            TestBibHelper.removeBib(bibID);
            setup.remove(titleQuiz);
            setup.remove(lccnQuiz);
            setup.remove(isbnQuiz);
            setup.remove(issnQuiz);
        }
    }

    /**
     * Tests that adding a bib with RDA 336, 337 and 338 fields generates the
     * expected BibHeadings rows.
     * 
     * @throws Exception
     */
    public void testAddBibGeneratesRDAHeadings() throws Exception
    {
        Long bibID = null;
        BibMaster bibMaster = null;

        // set up our RDA values to expect to find in BibHeadings
        Subfield sub2 = new Subfield('2', "rdacontent");

        String TITLE = RandomHelper.getTitle();
        String AUTHOR = RandomHelper.getAuthor();
        String ISBN = "0-929239-99-7";
        String RDA_MEDIA_TYPE = "text";
        String RDA_MEDIA_TYPE_CODE = "txt";
        String RDA_CARRIER_TYPE = "unmediated";
        String RDA_CARRIER_TYPE_CODE = "n";
        String RDA_CONTENT_TYPE = "volume";
        String RDA_CONTENT_TYPE_CODE = "nc";

        bibMaster = BibMaster.createBibMaster();
        BibMasterSpecs.attachSite(bibMaster.getBibID(), setup.getSiteID());

        // Get a Marc object and add basic required fields.
        BibMarc marc = new BibMarc();

        marc.setMaterialType(2);
        marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a',
                AUTHOR)));
        marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a',
                TITLE)));
        marc.addTag(marc.createSubfieldTag(20, ' ', ' ', new Subfield('a',
                "0-929239-99-7")));

        // add RDA media type fields
        SubfieldTag tag336 = marc.createSubfieldTag(336, ' ', ' ');
        // Two identical subfield a values. The 336 check expects two headings whose DisplayKey is
        // either text or txt.
        Subfield mediaType = new Subfield('a', "text");
        Subfield mediaType2 = new Subfield('a', "text");
        tag336.addSubfield(mediaType);
        tag336.addSubfield(mediaType2);
        tag336.addSubfield(sub2);
        marc.addTag(tag336);

        // add RDA carrier type fields.
        SubfieldTag tag337 = marc.createSubfieldTag(337, ' ', ' ');
        // Only the code n is supplied. The 337 check still expects two headings matching either n
        // or unmediated.
        Subfield carrierType = new Subfield('b', "n");
        tag337.addSubfield(carrierType);
        marc.addTag(tag337);

        // add first two RDA content type fields (same, except for subfield a or
        // b).
        SubfieldTag tag338 = marc.createSubfieldTag(338, ' ', ' ');
        // One 338 tag carries the term and the second carries the code. Together they should yield
        // two headings matching volume or nc.
        Subfield contentType = new Subfield('a', "volume");
        tag338.addSubfield(contentType);
        tag338.addSubfield(sub2);
        marc.addTag(tag338);

        SubfieldTag tag338_2 = marc.createSubfieldTag(338, ' ', ' ');
        Subfield contentTypeCode = new Subfield('b', "nc");
        tag338_2.addSubfield(contentTypeCode);
        tag338_2.addSubfield(sub2);
        marc.addTag(tag338_2);

        // fill the marcblob attribute that was just set
        bibMaster.updateMARCData(marc);

        // force the update to be written
        bibMaster = EJBHelper.updateAndForceWriteTestOnly(bibMaster);

        try
        {

            // Go look for RDA headings
            // 336

            assertEquals("Wrong number of headings", 2,
                    DbUtilCommon
                            .getQueryCount(setup.getConnection(),
                                    "Select count(*) from BibHeadings WHERE "
                                            + "BibID = "
                                            + bibMaster.getBibID()
                                            + " AND TagNumber = 336 "
                                            + " AND TagType = "
                                            + MarcHelper.getTagType(336)
                                            + " AND (DisplayKey = '"
                                            + RDA_MEDIA_TYPE
                                            + "' OR DisplayKey = '"
                                            + RDA_MEDIA_TYPE_CODE + "')"));

            assertEquals("Wrong number of headings", 2,
                    DbUtilCommon
                            .getQueryCount(setup.getConnection(),
                                    "Select count(*) from BibHeadings WHERE "
                                            + "BibID = "
                                            + bibMaster.getBibID()
                                            + " AND TagNumber = 337 "
                                            + " AND TagType = "
                                            + MarcHelper.getTagType(337)
                                            + " AND (DisplayKey = '"
                                            + RDA_CARRIER_TYPE
                                            + "' OR DisplayKey = '"
                                            + RDA_CARRIER_TYPE_CODE + "')"));

            assertEquals("Wrong number of headings", 2,
                    DbUtilCommon
                            .getQueryCount(setup.getConnection(),
                                    "Select count(*) from BibHeadings WHERE "
                                            + "BibID = "
                                            + bibMaster.getBibID()
                                            + " AND TagNumber = 338 "
                                            + " AND TagType = "
                                            + MarcHelper.getTagType(338)
                                            + " AND (DisplayKey = '"
                                            + RDA_CONTENT_TYPE
                                            + "' OR DisplayKey = '"
                                            + RDA_CONTENT_TYPE_CODE + "')"));

        }
        finally
        {
            TestBibHelper.removeBib(bibID);
        }
    }

    /**
     * Test that a bib create marks several different quizzes as matching by
     * ISBN, as opposed to just marking the last match.
     * 
     * @throws Exception
     */
    public void testAddBibGeneratesQuizHeadingsForMultipleISBNs()
            throws Exception
            {
        // Five ISBNs appear only on the bib, five on both the bib and quizzes, and five only on
        // quizzes.
        ISBN[] bibISBNs = new ISBN[5];
        for (int i = 0; i < bibISBNs.length; i++)
            bibISBNs[i] = new ISBN(RandomHelper.getISBN());

        // ISBNs that are on the bib and also on quizzes
        ISBN[] matchingISBNs = new ISBN[5];
        for (int i = 0; i < matchingISBNs.length; i++)
            matchingISBNs[i] = new ISBN(RandomHelper.getISBN());

        // ISBNs that are only on quizzes, never on the bib
        ISBN[] quizISBNS = new ISBN[5];
        for (int i = 0; i < quizISBNS.length; i++)
            quizISBNS[i] = new ISBN(RandomHelper.getISBN());

        Long bibID = null;
        Long siteID = setup.getSiteID();

        try
        {
            // Pairs with removeAdds in the finally block. Unlike the other quiz test, these
            // quizzes are not removed one by one.
            setup.trackAdds();

            // Quizzes 1 to 5 each hold at least one of the bib's ISBNs and
            // should be matched; quiz 6 holds none and should not be.
            StandardNumber[] s = new StandardNumber[] { quizISBNS[0],
                    matchingISBNs[0], quizISBNS[1], };

            TestQuiz quiz1 = TestQuiz.makeFABQuiz(1L, s);
            setup.add(quiz1);

            // Holds two matching ISBNs, so it checks that a quiz with several matches is still
            // counted once.
            s = new StandardNumber[] { matchingISBNs[1], quizISBNS[2],
                    matchingISBNs[2], };
            TestQuiz quiz2 = TestQuiz.makeFABQuiz(1L, s);
            setup.add(quiz2);

            s = new StandardNumber[] { matchingISBNs[3], quizISBNS[3],
                    quizISBNS[4], };
            TestQuiz quiz3 = TestQuiz.makeFABQuiz(1L, s);
            setup.add(quiz3);

            s = new StandardNumber[] { matchingISBNs[4], };
            TestQuiz quiz4 = TestQuiz.makeFABQuiz(1L, s);
            setup.add(quiz4);

            // matchingISBNs[2] is on both quiz2 and quiz5, so one bib ISBN must mark two quizzes.
            s = new StandardNumber[] { quizISBNS[3], matchingISBNs[2], };
            TestQuiz quiz5 = TestQuiz.makeFABQuiz(1L, s);
            setup.add(quiz5);

            // Holds only quiz-side ISBNs, so it must not be matched.
            s = new StandardNumber[] { quizISBNS[3], quizISBNS[2], quizISBNS[0] };
            TestQuiz quiz6 = TestQuiz.makeFABQuiz(1L, s);
            setup.add(quiz6);

            // 2. create a bib with the matching ISBNs and its own ISBNs
            BibMarc marc = new BibMarc();

            marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a',
                    RandomHelper.getAuthor())));
            marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a',
                    RandomHelper.getTitle())));
            // Each ISBN gets its own 020 tag, ten in all: the five matching ones first, then the
            // five bib-only ones.
            for (int i = 0; i < matchingISBNs.length; i++)
            {
                marc.addTag(marc.createSubfieldTag(20, ' ', ' ', new Subfield(
                        'a', matchingISBNs[i].getDisplayable())));
            }
            for (int i = 0; i < bibISBNs.length; i++)
            {
                marc.addTag(marc.createSubfieldTag(20, ' ', ' ', new Subfield(
                        'a', bibISBNs[i].getDisplayable())));
            }

            bibID = setup.addBib(siteID, marc);

            // Verify the quizzes match
            TestQuiz[] expected = { quiz1, quiz2, quiz3, quiz4, quiz5 };

            Connection conn = setup.getConnection();
            long count = DbUtil.getQueryCount(conn,
                    "SELECT COUNT(*) FROM QuizBibMasterJoin WHERE BibID = "
                            + bibID);
            // Expected total is 5: one row each for quiz1 to quiz5, including quiz2 despite its
            // two matches, and none for quiz6.
            assertEquals("Wrong number of quizzes", expected.length, count);

            for (int i = 0; i < expected.length; i++)
            {
                count = DbUtil
                        .getQueryCount(
                                conn,
                                "SELECT COUNT(*) FROM QuizBibMasterJoin WHERE BibID = "
                                        + bibID
                                        + " AND QuizID = "
                                        + expected[i].getQuizID());
                assertEquals("Quiz " + i + "should be matched", 1, count);
            }
        }
        finally
        {
            // Tracked quizzes are removed before the bib. bibID may still be null if addBib
            // failed.
            setup.removeAdds();
            TestBibHelper.removeBib(bibID);
        }
    }

    /**
     * Verify records is tied to the correct QuizMasterHeadings when updated
     */

    public void testUpdateBibGeneratesQuizHeadings() throws Exception
    {

        Long bibID = null;

        Long siteID = setup.getSiteID();
        // These same numbers key the quizzes below and are later written into the bib's MARC. A
        // quiz links only once the matching tag is present.
        String isbn = "0-929239-99-7";
        String lccn = "95-156543";
        String issn = "1077-7199";
        Long lccnQuizID = null;
        Long isbnQuizID = null;
        Long issnQuizID = null;

        try
        {
            // The quizzes added through setup are tracked, so removeAdds in the finally block
            // removes them.
            setup.trackAdds();

            // create a mock quiz record and add it to the db
            TestQuiz lccnQuiz = TestQuiz.makeFABQuiz( 1l, new StandardNumber[] { new LCCN(lccn) } );
            setup.add(lccnQuiz);
            lccnQuizID = lccnQuiz.getQuizID();

            TestQuiz isbnQuiz = TestQuiz.makeFABQuiz( 1l, new StandardNumber[] { new ISBN(isbn) } );
            setup.add(isbnQuiz);
            isbnQuizID = isbnQuiz.getQuizID();

            TestQuiz issnQuiz = TestQuiz.makeFABQuiz( 1l, new StandardNumber[] { new ISSN(issn) } );
            setup.add(issnQuiz);
            issnQuizID = issnQuiz.getQuizID();

            // now, create a bib record
            bibID = EntityTestSetup.addBib(siteID, "shiz", "nit", 2);
            // The bib starts with no 010, 020 or 022 tag, so none of the three quizzes can match
            // yet.
            BibMaster bibMaster = BibMaster.findByPrimaryKey(bibID);

            // no quiz bib match should be found
            assertEquals("QuizBib was found for LCCN", 0, DbUtilCommon
                    .getQueryCount(setup.getConnection(),
                            "SELECT count(*) FROM QuizBibBySiteView WHERE bibID = "
                                    + bibID + " AND quizID = " + lccnQuizID));

            assertEquals("QuizBib was found for ISBN", 0, DbUtilCommon
                    .getQueryCount(setup.getConnection(),
                            "SELECT count(*) FROM QuizBibBySiteView WHERE bibID = "
                                    + bibID + " AND quizID = " + isbnQuizID));

            assertEquals("QuizBib was found for ISSN", 0, DbUtilCommon
                    .getQueryCount(setup.getConnection(),
                            "SELECT count(*) FROM QuizBibBySiteView WHERE bibID = "
                                    + bibID + " AND quizID = " + issnQuizID));

            // update the marc to have the issn, then update the bib's date so
            // it'll force a quiz sync
            BibMarc marc = bibMaster.retrieveMARCData();
            // Tag 22 carries the ISSN. Only the ISSN quiz should link after this update.
            marc.addTag(marc.createSubfieldTag(22, ' ', ' ', new Subfield('a', issn)));
            bibMaster.updateMARCData(marc);
            // Keep the returned entity. The later updates and reads go through it, not the
            // instance written here.
            bibMaster = EJBHelper.updateAndForceWriteTestOnly(bibMaster);

            // make sure a link was created between the QuizMaster and Bib using
            // the issnQuiz, but using the date the bib last synced with quizzes

            String updatedDate = DbUtilCommon.getQueryString(setup
                    .getConnection(),
                    "SELECT updated FROM QuizBibMasterJoin WHERE bibID = "
                            + bibID + " AND quizID = " + issnQuizID);
            assertNotNull("QuizMasterBibJoin date should not be null",
                    updatedDate);

            // LCCN and ISBN shouldn't have a connection yet, but should have
            // one for ISSN
            assertEquals("QuizBib found for LCCN", 0, DbUtilCommon
                    .getQueryCount(setup.getConnection(),
                            "SELECT count(*) FROM QuizBibBySiteView WHERE bibID = "
                                    + bibID + " AND quizID = " + lccnQuizID));
            assertEquals("QuizBib found for ISBN", 0, DbUtilCommon
                    .getQueryCount(setup.getConnection(),
                            "SELECT count(*) FROM QuizBibBySiteView WHERE bibID = "
                                    + bibID + " AND quizID = " + isbnQuizID));
            assertEquals("QuizBib wasn't found for ISSN", 1, DbUtilCommon
                    .getQueryCount(setup.getConnection(),
                            "SELECT count(*) FROM QuizBibBySiteView WHERE bibID = "
                                    + bibID + " AND quizID = " + issnQuizID));

            // do the same with the ISBN. Update the marc, update the database,
            // and check that the rec was updated and the one for ISSN wasn't
            marc.addTag(marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', isbn)));
            bibMaster.updateMARCData(marc);
            bibMaster = EJBHelper.updateAndForceWriteTestOnly(bibMaster);

            assertEquals("QuizBib found for LCCN", 0, DbUtilCommon
                    .getQueryCount(setup.getConnection(),
                            "SELECT count(*) FROM QuizBibBySiteView WHERE bibID = "
                                    + bibID + " AND quizID = " + lccnQuizID));
            assertEquals("QuizBib wasn't found for ISBN", 1, DbUtilCommon
                    .getQueryCount(setup.getConnection(),
                            "SELECT count(*) FROM QuizBibBySiteView WHERE bibID = "
                                    + bibID + " AND quizID = " + isbnQuizID));
            // Once the 020 is added, the view is expected to drop the ISSN link even though the
            // 022 tag stays in the MARC. The join row for ISSN remains with its first updated
            // stamp, so the sync leaves that row alone.
            assertEquals("QuizBib found for ISSN", 0, DbUtilCommon
                    .getQueryCount(setup.getConnection(),
                            "SELECT count(*) FROM QuizBibBySiteView WHERE bibID = "
                                    + bibID + " AND quizID = " + issnQuizID));
            // The updated stamp on the ISSN join row must survive later syncs unchanged.
            assertEquals("QuizMasterBibJoin date should not have been updated",
                    updatedDate, DbUtilCommon.getQueryString(setup
                            .getConnection(),
                            "SELECT updated FROM QuizBibMasterJoin WHERE bibID = "
                                    + bibID + " AND quizID = " + issnQuizID));

            // finally, add an LCCN and make sure it matches, then do another
            // update and make sure we don't have extra copies
            marc.addTag(marc.createSubfieldTag(10, ' ', ' ', new Subfield('a', lccn)));
            bibMaster.updateMARCData(marc);
            bibMaster = EJBHelper.updateAndForceWriteTestOnly(bibMaster);
            // With 010, 020 and 022 all present, only the LCCN quiz is expected in the view.
            // Adding tags on this reused marc therefore changes which single link the view
            // reports.
            assertEquals("QuizBib wasn't found for LCCN", 1, DbUtilCommon
                    .getQueryCount(setup.getConnection(),
                            "SELECT count(*) FROM QuizBibBySiteView WHERE bibID = "
                                    + bibID + " AND quizID = " + lccnQuizID));
            assertEquals("QuizBib found for ISBN", 0, DbUtilCommon
                    .getQueryCount(setup.getConnection(),
                            "SELECT count(*) FROM QuizBibBySiteView WHERE bibID = "
                                    + bibID + " AND quizID = " + isbnQuizID));
            assertEquals("QuizBib found for ISSN", 0, DbUtilCommon
                    .getQueryCount(setup.getConnection(),
                            "SELECT count(*) FROM QuizBibBySiteView WHERE bibID = "
                                    + bibID + " AND quizID = " + issnQuizID));
            // A further sync must still not touch the ISSN join row's updated stamp.
            assertEquals("QuizMasterBibJoin date should not have been updated",
                    updatedDate, DbUtilCommon.getQueryString(setup
                            .getConnection(),
                            "SELECT updated FROM QuizBibMasterJoin WHERE bibID = "
                                    + bibID + " AND quizID = " + issnQuizID));

        }
        finally
        {
            TestBibHelper.removeBib(bibID);
            setup.removeAdds();
        }

    }

    /**
     * Evaluate whether the links are removed when the bib is removed
     */

    public void testDeleteQuizLinks() throws Exception
    {
        Long bibID = null;

        Long siteID = setup.getSiteID();
        String isbn = "0-929239-99-7";

        try
        {
            setup.trackAdds();

            BibMarc marc = new BibMarc();
            marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', RandomHelper.getTitle())));
            marc.addTag(marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', isbn)));

            // now, create a bib record
            bibID = EntityTestSetup.addBib(siteID, marc);

            TestQuiz quiz = TestQuiz.makeFABQuiz( 1l, new StandardNumber[] { new ISBN(isbn) } );
            setup.add(quiz);

            // The quiz is added after the bib already exists, yet a link is expected at once.
            // Adding a quiz therefore has to match existing bibs by standard number.
            assertEquals("QuizBib link wasn't created", 1, DbUtilCommon
                    .getQueryCount(setup.getConnection(),
                            "SELECT count(*) FROM QuizBibMasterJoin WHERE bibID = "
                                    + bibID));
            BibMaster bibMaster = BibMaster.findByPrimaryKey(bibID);
            bibMaster.remove();

            // the bib is gone, so the finally block has nothing left to remove
            Long removedBibID = bibID;
            bibID = null;

            // The join rows must go with the bib itself. The tracked quiz is still present at this
            // point.
            assertEquals("QuizBib link was left behind after a delete", 0,
                    DbUtilCommon.getQueryCount(setup.getConnection(),
                            "SELECT count(*) FROM QuizBibMasterJoin WHERE bibID = "
                                    + removedBibID));

        }
        finally
        {
            setup.removeAdds();
            TestBibHelper.removeBib(bibID);
        }

    }

    /**
     * When a bib is added with an electronic resource url that is too long,
     * make sure it is truncated.
     * 
     * @throws Exception
     */
    public void testElectronicResourceTooBigIsTruncated() throws Exception
    {
        BibMaster bibMaster = null;

        String testTitle = "Great Expectations" + RandomHelper.getChars(10);
        // Random content of a fixed length gives the exact boundary the truncation assert checks
        // against.
        String ELECTRONIC_RESOURCE = RandomHelper.getChars(2048);

        try
        {
            // Create and attach to site
            bibMaster = BibMaster.createBibMaster();
            BibMasterSpecs.attachSite(bibMaster.getBibID(), setup.getSiteID());

            // Create a simple MARC tag with 245 title tag
            BibMarc marc = new BibMarc();
            FixedTag fixedTag = marc.createFixedTag(8,
                    "950320s19911983enk00000000000000010");
            marc.addTag(fixedTag);
            SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
            Subfield sub = new Subfield('a', testTitle);
            tag245.addSubfield(sub);
            marc.addTag(tag245);
            marc.addTag(marc.createSubfieldTag(856, '4', ' ', 'u',
                    ELECTRONIC_RESOURCE + "XXXXXX"));

            bibMaster.updateMARCData(marc);
            bibMaster = EJBHelper.updateAndForceWriteTestOnly(bibMaster);
            // 2048 random characters plus six X's go into 856$u, 2054 in all. Only the first 2048
            // are expected back, so the cut falls exactly at 2048.
            assertEquals("Electronic resource should have been truncated to fit",
                    ELECTRONIC_RESOURCE, bibMaster.getElectronicResource());

        }
        finally
        {
            EJBHelper.removeNoThrow(bibMaster);
        }
    }

    /**
     * When a bib is added with a standard number field that results in
     * something too long, make sure it is truncated.
     * 
     * @throws Exception
     */
    public void testStandardNumberTooBigIsTruncated() throws Exception
    {
        BibMaster bibMaster = null;

        String testTitle = "Great Expectations" + RandomHelper.getChars(10);

        // The ten-digit ISBN is followed by free text in the same 020$a, which the displayable
        // form turns into a long qualifier.
        String dataFromCustomer = "0671298542 morning!  How are you feeling?  I see Marlowe is already here again.  I wonder how long it will take to get a new principle.  Boy you didn\'t miss anything at church last night.  We didn\'t get home until 7:45 and we didn\'t even stay for the meeting.  Sometimes Tobias just doesn\'t know when to quit.  He read all those pages about communion-and all 24 questions!!!!!  Sometimes he is a little gung-ho.  Well, here come my checkouts.  I\'ll talk to you later.  Love";

        // The expected value is 150 characters: 21 for "ISBN: 0-671-29854-2 (" and 129 of the
        // trailing text. The closing parenthesis is cut off, and the ten-digit ISBN comes back
        // hyphenated.
        String truncatedExpected = "ISBN: 0-671-29854-2 ( morning!  How are you feeling?  I see Marlowe is already here again.  I wonder how long it will take to get a new principle.  Bo";

        try
        {
            // Create and attach to site
            bibMaster = BibMaster.createBibMaster();
            BibMasterSpecs.attachSite(bibMaster.getBibID(), setup.getSiteID());

            // Create standard number 
            BibMarc marc = new BibMarc();
            FixedTag fixedTag = marc.createFixedTag(8,
                    "950320s19911983enk00000000000000010");
            marc.addTag(fixedTag);
            SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
            Subfield sub = new Subfield('a', testTitle);
            tag245.addSubfield(sub);
            marc.addTag(tag245);
            List list = new ArrayList();
            list.add(new Subfield('a', dataFromCustomer));
            // First indicator 'a' and a separate BibMarc are used to build this tag. It is still
            // added to marc before the save.
            BibSubfieldTag tag2 = (BibSubfieldTag) new BibMarc().createSubfieldTag(20, 'a', ' ',list);
            marc.addTag(tag2);

            bibMaster.updateMARCData(marc);
            bibMaster = EJBHelper.updateAndForceWriteTestOnly(bibMaster);
            // compare get and get display-able to see that we're the same.
            assertEquals("should have been truncated to fit", truncatedExpected, bibMaster
                    .getDisplayableISBNOrISSN());
            // Both displayable getters must return the same truncated string.
            assertEquals("should have been truncated to fit", truncatedExpected, bibMaster
                    .getDisplayableStandardNumber());


        }
        finally
        {
            EJBHelper.removeNoThrow(bibMaster);
        }
    }

    /**
     * When a bib is added with an unusable extent in its 300 tag, the extent
     * should be ignored.
     *  
     * @throws Exception
     */
    public void testBibMasterCreateWithOversizedExtent() throws Exception
    {
        // This value sits in 300$a in place of a page extent.
        final String EXTENT = "Ser.# BA9907202662M";
        final String LANGUAGE = "eng";

        BibMaster bibMaster = null;

        try
        {
            // Create and attach to site
            bibMaster = BibMaster.createBibMaster();
            BibMasterSpecs.attachSite(bibMaster.getBibID(), setup.getSiteID());

            // Simulate a 300 tag from customer data
            BibMarc marc = new BibMarc();
            // The fixed 008 data is 35 characters, so the appended "eng" lands at positions 35 to
            // 37, the MARC 21 language positions that getLanguage reads back.
            FixedTag fixedTag = marc.createFixedTag(8,
                    "950320s19911983enk00000000000000010"
                            + LANGUAGE);
            marc.addTag(fixedTag);
            marc.addTag(marc.createSubfieldTag(245, '0', '0', new Subfield('a',
            "Test title")));
            marc.addTag(marc.createSubfieldTag(300, ' ', ' ', new Subfield('a',
                    EXTENT)));
            bibMaster.updateMARCData(marc);
            bibMaster = EJBHelper.updateAndForceWriteTestOnly(bibMaster);
            Long bibID = bibMaster.getBibID();

            bibMaster = BibMaster.findByPrimaryKey(bibID);
            // The unusable extent comes back as an empty string, not null. The value is read after
            // a fresh lookup, so it reflects what was stored.
            assertEquals("Should not have found extent","",bibMaster.getBibLibrary().getExtent());

             } 
        finally
        {
            EJBHelper.removeNoThrow(bibMaster);
        }
    }

    /**
     * Test creating a BibMaster correctly saves all of its data, and then
     * gets it out correctly.
     */
    public void testBibMasterCreateAndFind() throws Exception
    {
        final String EDITION = "2nd ed.";
        final String EDITION_KEY = "0000000002ND ED";
        final String PUBLISHER260a = "Stockholm ; New York :";
        final String LANGUAGE = "eng";
        final String PUBLISHER = "Philomel Books";
        final String EXTENT = "300 p.";
        final String EXTENT_KEY = "0000000300 P";
        final String LEXILE_DISPLAY = "BR 1234";
        final String LEXILE_SORT = "1234BR";

        BibMaster bibMaster = null;

        String testTitle = "Great Expectations" + RandomHelper.getChars(10);
        // The expected title key uses the same sort-key routine and length limit as the entity.
        String matchTitle = StringHelper.makeSortKey(testTitle, 9999);
        String ELECTRONIC_RESOURCE = "http://www.google.com";
        String ISBN = "0937175595";
        try
        {
            // Create and attach to site
            bibMaster = BibMaster.createBibMaster();
            BibMasterSpecs.attachSite(bibMaster.getBibID(), setup.getSiteID());

            // Create a simple MARC tag with 245 title tag
            BibMarc marc = new BibMarc();
            FixedTag fixedTag = marc.createFixedTag(8,
                    "950320s19911983enk00000000000000010"
                            + LANGUAGE);
            marc.addTag(fixedTag);
            SubfieldTag tag300 = marc.createSubfieldTag(110, '0', '0');
            Subfield sub = new Subfield('a', "Dickens, Charles");
            tag300.addSubfield(sub);
            marc.addTag(tag300);
            SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
            sub = new Subfield('a', testTitle);
            tag245.addSubfield(sub);
            marc.addTag(tag245);
            SubfieldTag tag260 = marc.createSubfieldTag(260, '0', '0');
            sub = new Subfield('a', PUBLISHER260a);
            tag260.addSubfield(sub);
            sub = new Subfield('b', PUBLISHER);
            tag260.addSubfield(sub);
            sub = new Subfield('c', "c3242");
            tag260.addSubfield(sub);

            marc.addTag(tag260);
            // USE FOR CATEGORY
            marc.setMaterialType(9);
            marc.addTag(marc.createSubfieldTag(250, ' ', ' ', new Subfield('a',
                    EDITION)));

            marc.addTag(marc.createSubfieldTag(300, ' ', ' ', new Subfield('a',
                    EXTENT)));
            marc.addTag(marc.createSubfieldTag(856, '4', ' ', 'u',
                    ELECTRONIC_RESOURCE));
            marc.addTag(marc.createSubfieldTag(20, ' ', ' ', 'a', ISBN));
            SubfieldTag tag521 = marc.createSubfieldTag (521,'8',' ');
            sub = new Subfield('a',LEXILE_DISPLAY);
            tag521.addSubfield(new Subfield('a',LEXILE_DISPLAY));
            tag521.addSubfield(new Subfield('b',"Lexile"));
            marc.addTag(tag521);
            // A freshly created bib with no WebPath data has neither a WebPath heading nor the
            // express flag.
            assertNull("This is not a weppath record",bibMaster.getWebPathHeadingID());
            assertTrue("This is not a weppath record", !bibMaster.isWebPathExpressRecord());

            // Save this MARC data
            bibMaster.updateMARCData(marc);
            bibMaster = EJBHelper.updateAndForceWriteTestOnly(bibMaster);
            assertEquals("Electronic Resource", ELECTRONIC_RESOURCE, bibMaster
                    .getElectronicResource());
            // The TitlePeek ISBN is expected to be the raw 020$a, without hyphens.
            assertEquals("Titlepeek ISBN", ISBN, bibMaster.getTitlePeekISBN());
            Long bibID = bibMaster.getBibID();

            assertEquals("believe it or not, these used to not match", bibMaster
                    .getBibID(), bibMaster.getBibID());
            assertEquals("believe it or not, these used to not match", bibMaster
                    .getCreated(), bibMaster.getCreated());

            // reload like we just restarted the server
            bibMaster = BibMaster.findByPrimaryKey(bibID);
            // retrieve and make sure it matches what we put in
            marc = bibMaster.retrieveMARCData();
            assertNotNull("The BibMarc should exist", marc);
            // Nine tags are added above. The expected count of 11 includes two entries that this
            // test does not add itself.
            assertEquals(11, marc.size());
            tag300 = (SubfieldTag) marc.getTag(110);
            assertNotNull(tag300);
            assertEquals("Dickens, Charles", tag300.getSubfieldData('a'));
            tag245 = (SubfieldTag) marc.getTag(245);
            assertNotNull(tag245);
            assertEquals(testTitle, tag245.getSubfieldData('a'));

            // Bib type 9 comes from setMaterialType(9), not from a MARC tag.
            assertEquals(9, bibMaster.getBibType());
            assertEquals("believe it or not, these used to not match",
                    bibMaster.getBibType(), bibMaster.getBibType());
            assertEquals("Dickens, Charles", bibMaster.getAuthor());
            // The sort key upper-cases the 110$a and drops the comma.
            assertEquals("DICKENS CHARLES", bibMaster.getAuthorSortKey());
            assertEquals("believe it or not, these used to not match",
                    bibMaster.getAuthor(), bibMaster.getAuthor());
            assertEquals("believe it or not, these used to not match",
                    bibMaster.getAuthorSortKey(), bibMaster.getAuthorSortKey());
            assertEquals(testTitle, bibMaster.getTitle());
            assertEquals(
                    "believe it or not, these used to not be the same",
                    bibMaster.getTitle(), bibMaster.getTitle());
            assertEquals(matchTitle, bibMaster
                    .getTitleSortKey());
            assertEquals("believe it or not, these used to not be the same",
                    bibMaster.getTitleSortKey(), bibMaster.getTitleSortKey());

            // The 260$c value "c3242" yields year 3242, so the leading "c" is dropped before the
            // number is parsed.
            assertEquals("Publication Year", new Integer(3242), bibMaster
                    .getPublicationYear());
            assertEquals("believe it or not, these used to not be the same",
                    bibMaster.getPublicationYear(), bibMaster
                            .getPublicationYear());

            assertEquals("Publisher", PUBLISHER, bibMaster.getPublisher());
            assertEquals("believe it or not, these used to not be the same",
                    bibMaster.getPublisher(), bibMaster.getPublisher());

            assertEquals("Publisher260a", PUBLISHER260a, bibMaster
                    .getBibLibrary().getPublisher260a());
            assertEquals("believe it or not, these used to not be the same",
                    bibMaster.getBibLibrary().getPublisher260a(), bibMaster
                            .getBibLibrary().getPublisher260a());
            assertEquals("Language", LANGUAGE, bibMaster.getLanguage());
            assertEquals("believe it or not, these used to not be the same",
                    bibMaster.getLanguage(), bibMaster.getLanguage());

            assertEquals("Edition", EDITION, bibMaster.getEdition());
            assertEquals("believe it or not, these used to not be the same",
                    bibMaster.getEdition(), bibMaster.getEdition());

            assertEquals("Extent", EXTENT, bibMaster.getBibLibrary()
                    .getExtent());
            assertEquals("believe it or not, these used to not be the same",
                    bibMaster.getBibLibrary().getExtent(), bibMaster
                            .getBibLibrary().getExtent());

            // The publisher sort key must match makeSortKey with the same 9999 limit used for the
            // title.
            assertEquals("Publisher Sort Key",
                    StringHelper.makeSortKey(PUBLISHER, 9999),
                    bibMaster.getPublisherSortKey());
            assertEquals("believe it or not, these used to not be the same",
                    bibMaster.getPublisherSortKey(), bibMaster
                            .getPublisherSortKey());

            // "2nd ed." becomes "0000000002ND ED": the number is zero-padded to ten digits, the
            // text is upper-cased and the period is removed.
            assertEquals("Edition Sort Key", EDITION_KEY, bibMaster
                    .getEditionSortKey());
            assertEquals("believe it or not, these used to not be the same",
                    bibMaster.getEditionSortKey(), bibMaster
                            .getEditionSortKey());

            // "300 p." becomes "0000000300 P" by the same padding rule used for the edition key.
            assertEquals("Extent Sort Key", EXTENT_KEY, bibMaster
                    .getBibLibrary().getExtentSortKey());
            assertEquals("believe it or not, these used to not be the same",
                    bibMaster.getBibLibrary().getExtentSortKey(), bibMaster
                            .getBibLibrary().getExtentSortKey());

            assertEquals("Electronic Resource", ELECTRONIC_RESOURCE,
                    bibMaster.getElectronicResource());
            assertEquals("believe it or not, these used to not be the same",
                    bibMaster.getElectronicResource(), bibMaster
                            .getElectronicResource());

            assertEquals("Titlepeek ISBN", ISBN, bibMaster.getTitlePeekISBN());

            assertEquals("Displayable Lexile", LEXILE_DISPLAY, bibMaster.getBibLibrary().getLexileDisplayable());
            assertEquals("believe it or not, these used to not be the same",bibMaster.getBibLibrary()
                    .getLexileDisplayable(),bibMaster.getBibLibrary().getLexileDisplayable());

            // The sortable Lexile moves the "BR" prefix behind the number: "BR 1234" sorts as
            // "1234BR".
            assertEquals("Sortable Lexile", LEXILE_SORT, bibMaster.getBibLibrary().getLexileSortable());
            assertEquals("believe it or not, these used to not be the same",bibMaster.getBibLibrary().getLexileSortable(),
                    bibMaster.getBibLibrary().getLexileSortable());

            }
            finally
            {
            EJBHelper.removeNoThrow(bibMaster);
        }
    }




    public void testFindAll_FindsTextbooksWithNullStateBibIDs () throws Exception
    {
        BibMaster bm = null;
        BibMaster bmWithStateID = null;
        try {
            Collection<BibMaster> coll = BibMaster.findAll(); 
            // Precondition: no row matched before this test, otherwise every count asserted below
            // is off by the leftovers.
            assertEquals("Should have found none", 0, coll.size());

            bm = BibMaster.createBibMaster(false, 1);
            // The row must be written before the finder query can see it.
            EJBHelper.forceWrite();

            coll = BibMaster.findAll(); 
            assertEquals("Should have found one", 1, coll.size());


            bmWithStateID = BibMaster.createBibMaster(false, 1);
            BibTextbook bt = bmWithStateID.getBibTextbook();
            // Any state bib ID takes the record out of findAll, so the second record must not
            // raise the count from one to two.
            bt.setStateBibID(new Long(100));
            bt = EJBHelper.updateAndForceWriteTestOnly(bt);

            // ok, now there should be 2 books, one with an ID, one without = should only return the non-ID one
            coll = BibMaster.findAll();
            assertEquals("Should not have found text with StateBibID", 1, coll.size());
            BibMaster found = coll.iterator().next();
            assertEquals("Not the correct bibmaster record", bm.getBibID(), found.getBibID());

        }
        finally {
            EJBHelper.delete(bm);
            EJBHelper.delete(bmWithStateID);
        }
    }


    public void testFindByStateBibID() throws Exception
    {
        BibMaster bm = BibMaster.createBibMaster(false, 1);
        BibMaster bm2= BibMaster.createBibMaster(false, 1);
        try {
            BibTextbook bt = bm.getBibTextbook();
            bt.setStateBibID(new Long(100));
            bt = EJBHelper.updateAndForceWriteTestOnly(bt);
            BibTextbook bt2 = bm2.getBibTextbook();
            // A second record with a different state ID makes the finder choose by value instead
            // of returning the only textbook present.
            bt2.setStateBibID(new Long(99));
            bt2 = EJBHelper.updateAndForceWriteTestOnly(bt2);

            assertNotNull("This should have a stateBibID", bt.getStateBibID());
            BibMaster targ = BibMaster.findByStateBibID(bt.getStateBibID());
            assertEquals("Should be the same record", bm.getBibID(), targ.getBibID());
        }
        finally {
            EJBHelper.deleteNoThrow(bm);
            EJBHelper.deleteNoThrow(bm2);
        }
    }



    public void testFindResourceByDefaultClassID() throws Exception
    {
        // Three assets: one with no class and one per class, so a finder that ignores the class ID
        // would return more than one.
        TestAsset tbNoClass = TestAsset.getInstance();
        TestAsset tb = TestAsset.getInstance();
        TestAsset tbAnother = TestAsset.getInstance();
        TestTextbookClass aClass = TestTextbookClass.getInstance(1);
        TestTextbookClass anotherClass =  TestTextbookClass.getInstance(1);
        try {
            // Paired with removeAdds in the finally block, which cleans up everything added after
            // this call.
            setup.trackAdds();
            setup.add(tbNoClass);
            setup.add(tb);
            setup.add(tbAnother);
            setup.add(aClass);
            setup.add(anotherClass);

            TestTextbookClass.assignTextbookAsDefault(tb.getBibID(), aClass.getPrimaryKey());
            TestTextbookClass.assignTextbookAsDefault(tbAnother.getBibID(), anotherClass.getPrimaryKey());

            Collection<BibMaster> coll = BibMaster.findResourceByDefaultClassID(aClass.getTextbookClassID());  
            assertEquals("Only one textbook should have been found", 1, coll.size());
            assertEquals("The wrong textbook was found", tb.getBibID(), coll.iterator().next().getBibID());
        }
        finally {
            setup.removeAdds();
        }
    }	

    public void testFindByDefaultClassID() throws Exception
    {
        TestTextbook tbNoClass = new TestTextbook();
        TestTextbook tb = new TestTextbook();
        TestTextbook tbAnother = new TestTextbook();
        TestTextbookClass aClass = TestTextbookClass.getInstance(1);
        TestTextbookClass anotherClass =  TestTextbookClass.getInstance(1);
        try {
            setup.trackAdds();
            setup.add(tbNoClass);
            setup.add(tb);
            setup.add(tbAnother);
            setup.add(aClass);
            setup.add(anotherClass);

            aClass.assignTextbookAsDefault(setup.getConnection(), tb);
            anotherClass.assignTextbookAsDefault(setup.getConnection(), tbAnother);

            Collection<BibMaster> coll = BibMaster.findByDefaultClassID(aClass.getTextbookClassID());  
            assertEquals("Only one textbook should have been found", 1, coll.size());
            assertEquals("The wrong textbook was found", tb.getBibID(), coll.iterator().next().getBibID());
        }
        finally {
            setup.removeAdds();
        }
    }

    public void testFindByTitleAndAssetTemplateID() throws Exception
    {
        TestAsset ta1 = TestAsset.getInstance();
        TestAsset ta2 = TestAsset.getInstance();
        TestAsset ta3 = TestAsset.getInstance();
        // Two templates let ta1 and ta2 share a title while differing by template, and ta3 shares
        // ta1's template under another title. Only ta1 matches both the title and the template.
        TestAssetTemplateTree tree = new TestAssetTemplateTree(new String[] { "Consumables", "Equipment" });
        try {
            setup.trackAdds();
            setup.add(tree);
            ta3.setTitle("The Asset 2"); 
            ta3.setAssetTemplateID(tree.getID("Consumables"));
            setup.add(ta3);
            ta2.setTitle("An Asset 1"); 
            ta2.setAssetTemplateID(tree.getID("Equipment")); 
            setup.add(ta2);
            ta1.setTitle("An Asset 1"); 
            ta1.setAssetTemplateID(tree.getID("Consumables")); 
            setup.add(ta1);
            // Rows must be written before the finder query runs.
            EJBHelper.forceWrite();

            Collection<BibMaster> coll = BibMaster.findByTitleAndAssetTemplateID("An Asset 1", tree.getID("Consumables")); 
            assertEquals("Incorrect number of BibMasters returned", 1, coll.size());
            assertEquals("Incorrect BibMaster record returned", ta1.getBibID(), coll.iterator().next().getBibID());
        }
        finally {
            setup.removeAdds();
        }
    }

    /**
     * Tests FindBySortableTitleAndMaterial.
     * @throws Exception
     */
    public void testFindBySortableTitleAndMaterial() throws Exception
    {
        // setup
        BibMaster bibMaster = null;
        BibMaster bibMaster2 = null;
        TestTextbook textbook = new TestTextbook();
        textbook.setTitle("The latest math book");
        // The expected key is built the same way as for the title: leading article removed first,
        // then made into a sort key.
        String textbookSortKey = StringHelper.makeSortKey(MarcHelper.removeLeadingArticle(textbook.getTitle()),9999);

        BibMarc originalMarc = new BibMarc();
        // create subfield "a" tag "245" title
        String testTitle = "Kim's Knowledge" + RandomHelper.getChars(10);
        String matchTitle = StringHelper.makeSortKey(testTitle, 9999);
        Subfield sub = new Subfield('a', testTitle);
        // Second indicator 0 means no leading characters are skipped when filing this title.
        SubfieldTag tag = originalMarc.createSubfieldTag(245, '1','0', sub);
        originalMarc.addTag(tag);
        originalMarc.setMaterialType(5);
        try
        {
            setup.trackAdds();
            setup.add(textbook);
            bibMaster = BibMaster.createBibMaster();
            bibMaster.updateMARCData(originalMarc);
            bibMaster = EJBHelper.updateAndForceWriteTestOnly(bibMaster);


            // With first argument 0 the MARC record is found. The textbook is only searched for
            // with first argument 1 below.
            Collection bibCollection = BibMaster.findBySortableTitleAndMaterial(0, matchTitle, 5);
            assertTrue("Should have found bib record", ! bibCollection.isEmpty());

            bibCollection = BibMaster.findBySortableTitleAndMaterial(0, matchTitle, 9);
            assertTrue("Should not have found bib record", bibCollection.isEmpty());

            // A key that shares words but differs as a whole must find nothing.
            bibCollection= BibMaster.findBySortableTitleAndMaterial(0, "KIMS GREAT KNOWLEDGE", 5);
            assertTrue("Should not have found bib record", bibCollection.isEmpty());

            bibMaster2 = BibMaster.createBibMaster();
            // The same MARC goes into a second record, so identical title and material both come
            // back.
            bibMaster2.updateMARCData(originalMarc);
            bibMaster2 = EJBHelper.updateAndForceWriteTestOnly(bibMaster2);

            // should get both records
            bibCollection = BibMaster.findBySortableTitleAndMaterial(0, matchTitle, 5);
            assertEquals("Didn't get both Records", 2, bibCollection.size());

            // test textbook
            bibCollection = BibMaster.findBySortableTitleAndMaterial(1, textbookSortKey, 2);
            assertEquals("should find textbook", 1, bibCollection.size());
        }
        finally 
        {
            if (bibMaster != null)
            {
                EJBHelper.removeNoThrow(bibMaster);
                EJBHelper.removeNoThrow(bibMaster2);
            }
            setup.removeAdds();
        }
    }


    /**
     * Tests FindByTitleAndMaterial.
     * @throws Exception
     */
    public void testFindByTitleAndMaterial() throws Exception
    {
        // setup
        BibMaster bibMaster = null;
        BibMaster bibMaster2 = null;
        TestTextbook textbook = new TestTextbook();
        textbook.setTitle("the 1 dogASDF");
        TestAsset asset = TestAsset.createTextbookAsset();
        asset.setTitle("the 77, asset.");

        BibMarc originalMarc = new BibMarc();
        // create subfield "a" tag "245" title
        String testTitle = "A book about Kim's Knowledge" + RandomHelper.getChars(10);
        Subfield sub = new Subfield('a', testTitle);
        // In MARC the second indicator of 245 counts the leading characters skipped when filing.
        // Here it is 2, which covers "A " before "book".
        SubfieldTag tag = originalMarc.createSubfieldTag(245, '1','2', sub);
        originalMarc.addTag(tag);
        originalMarc.setMaterialType(5);
        try
        {
            setup.trackAdds();
            setup.add(textbook);
            setup.add(asset);
            bibMaster = BibMaster.createBibMaster();
            bibMaster.updateMARCData(originalMarc);
            bibMaster = EJBHelper.updateAndForceWriteTestOnly(bibMaster);

            // Third argument 0 must not return the textbook, 1 must, and 4 returns the textbook
            // asset below. Textbooks and assets are only found under their own value.
            Collection bibCollection = BibMaster.findByTitleAndMaterial("the 1 dogASDF", 2, 0);
            assertTrue("should NOT find a textbook if specified library", bibCollection.isEmpty());

            bibCollection = BibMaster.findByTitleAndMaterial("the 1 dogASDF", 2, 1);
            assertEquals("should find if textbook type specified", 1, bibCollection.size());

            bibCollection = BibMaster.findByTitleAndMaterial("the 1 dogASDF", 17, 1);
            assertTrue("should NOT find if material type is wrong", bibCollection.isEmpty());

            // A material type of -1 drops the material filter, so the textbook is found even
            // without its type.
            bibCollection = BibMaster.findByTitleAndMaterial("the 1 dogASDF", -1, 1);
            assertEquals("took out the material type limiter - should find it now", 1, bibCollection.size());

            bibCollection = BibMaster.findByTitleAndMaterial(testTitle, 5, 0);
            assertTrue("Should have found bib record", ! bibCollection.isEmpty());

            bibCollection = BibMaster.findByTitleAndMaterial(testTitle, 9, 0);
            assertTrue("Should not have found bib record", bibCollection.isEmpty());

            bibCollection= BibMaster.findByTitleAndMaterial("KIMS GREAT KNOWLEDGE", 5, 0);
            assertTrue("Should not have found bib record", bibCollection.isEmpty());

            bibMaster2 = BibMaster.createBibMaster();
            bibMaster2.updateMARCData(originalMarc);
            bibMaster2 = EJBHelper.updateAndForceWriteTestOnly(bibMaster2);

            // should get both records
            bibCollection = BibMaster.findByTitleAndMaterial(testTitle, 5, 0);
            assertEquals("Didn't get both Records", 2, bibCollection.size());

            // The asset is not found under third argument 0, only under 4.
            bibCollection = BibMaster.findByTitleAndMaterial("the 77, asset.", 2, 0);
            assertTrue("should NOT find a asset if specified library", bibCollection.isEmpty());

            bibCollection = BibMaster.findByTitleAndMaterial("the 77, asset.", 2, 4);
            assertEquals("should find if asset type specified", 1, bibCollection.size());

            bibCollection = BibMaster.findByTitleAndMaterial("the 77, asset.", 17, 4);
            assertEquals("should not find if wrong material type entered", 0, bibCollection.size());

        }
        finally
        {
            if (bibMaster != null)
            {
                EJBHelper.removeNoThrow(bibMaster);
                EJBHelper.removeNoThrow(bibMaster2);
            }
            setup.removeAdds();
        }
    }

    public void testForBibIDDuplicity() throws Exception
    {
        // Each bib is attached to the test site. The check only needs the two generated IDs to
        // differ.
        BibMaster bib = BibMaster.createBibMaster();
        BibMasterSpecs.attachSite(bib.getBibID(), setup.getSiteID());
        BibMaster bib2 = BibMaster.createBibMaster();
        BibMasterSpecs.attachSite(bib2.getBibID(), setup.getSiteID());
        Long bibID1 = bib.getBibID();
        Long bibID2 = bib2.getBibID();
        assertTrue(
            "Created two new bibMaster beans and their IDs were the same ("
            + bibID1.longValue() + " != " + bibID2.longValue() + ")",
            bibID1.longValue() != bibID2.longValue());
        bib.remove();
        bib2.remove();
    }


    public void testNoMARCTrunc() throws Exception
    {
        Long bibID = BibMasterTest.setup.addBib (BibMasterTest.setup.getSiteID(), "Poop Head", "Test Author", 1);
        try {
            BibMaster bm = BibMaster.findByPrimaryKey(bibID);
            BibMarc marc = new BibMarc(1);
            // One tag for every number 0 through 999: ten fixed tags (0-9) and 990 subfield tags.
            // This checks that a record of this size is stored without being cut short.
            for( int x = 0; x <= 999; x++ )        
            {
                if( x < 10 )
                {
                    FixedTag ft = marc.createFixedTag(x, "MARC test");
                    marc.addTag( ft );
                }
                else
                {
                    Subfield sub = new Subfield('a', "MARC Test");
                    List subs = new ArrayList();
                    subs.add( sub );
                    SubfieldTag tag = marc.createSubfieldTag(x,' ',' ',subs);
                    // Tag 856 also gets a $u subfield in addition to its $a.
                    if( x == 856 ) {
                        tag.addSubfield( new Subfield('u', "foobar") );
                    }
                    marc.addTag( tag );
                }
            }


            bm.updateMARCData(marc);
            bm = EJBHelper.updateAndForceWriteTestOnly(bm);

            // Exactly one tag fewer must come back: 1000 built, 999 expected.
            assertEquals("BibMarc should be the same (minus the 852 tag)", marc.size()-1, bm.retrieveMARCData().size() );
        }
        finally {
            TestBibHelper.removeBib(bibID);
        }
    }


    public void testFindByStrictMatchingRulesTemp() throws Exception 
    {
        Long bibID = null;
        BibMarc marc = null;
        // The LCCN goes in tag 010 $a, one of the fields the strict rules compare.
        String lccnValues="2005-256543";
        String TEST_TITLE="The Test Strict Rules on temp(s)" + RandomHelper.getChars(5);
        try {
            marc = 	new BibMarc();

            // make tag 245	$a with a title
            SubfieldTag tag245 = 	marc.createSubfieldTag(245,'0', '0');
            Subfield sub = new Subfield('a', TEST_TITLE);
            tag245.addSubfield(sub);		
            marc.addTag(tag245);

            SubfieldTag tag010 = 	marc.createSubfieldTag(10, '0', '0');
            sub = new Subfield('a', lccnValues);
            tag010.addSubfield(sub);		
            marc.addTag(tag010);

            // With first argument true the bib starts as temporary, which the finder below must
            // skip.
            BibMaster bib = BibMaster.createBibMaster(true, 0);        
            marc.setMaterialType(6) ;

            bib.updateMARCData(marc);	
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);
            bibID = bib.getBibID();
            try {
                // While the bib is temporary this must throw FinderException. Returning anything
                // reaches fail.
                BibMaster.findByStrictMatchingRules(marc, null, 0, false);
                fail ("Should not find this bib ID - cause it is a temp item (yes i'm happy)");
            }
            catch (FinderException fe) {
                // right - wrong temp status
            }

            // Once the flag is cleared, the same lookup must succeed. A FinderException here fails
            // the test.
            TestBibHelper.toggleTemporary(bibID, false);
            BibMaster.findByStrictMatchingRules(marc, null, 0, false);
        }
        finally {
            TestBibHelper.removeBib(bibID);
        }
    }


    public void testFindByRelaxedMatchingRulesExcludesTemps() throws Exception 
    {
        Long bibID = null;
        BibMarc marc = null;
        String TEST_TITLE = "The Test Relaxed Rules on temp(s)" + RandomHelper.getChars(5);
        try {
            marc = 	new BibMarc();

            // make tag 245	$a with a title
            SubfieldTag tag245 = 	marc.createSubfieldTag(245,'0', '0');
            Subfield sub = new Subfield('a', TEST_TITLE);
            tag245.addSubfield(sub);		
            marc.addTag(tag245);

            // Created as temporary, so the relaxed rules must not match it until the flag is
            // cleared.
            BibMaster bib = BibMaster.createBibMaster(true, 0);        
            marc.setMaterialType(6) ;

            bib.updateMARCData(marc);

            bib = EJBHelper.updateAndForceWriteTestOnly(bib);
            bibID = bib.getBibID();

            try {
                BibMaster.findByRelaxedMatchingRules(marc, null, 0);
                fail ("Should not find this bib ID - cause it is a temp item (yes i'm happy)");
            }
            catch (FinderException fe) {
                // right - wrong temp status
            }

            TestBibHelper.toggleTemporary(bibID, false);
            // Must now find the bib. Any FinderException propagates and fails the test.
            BibMaster.findByRelaxedMatchingRules(marc, null, 0); 
        }
        finally {
            TestBibHelper.removeBib(bibID);
        }
    }

    public void testFindByRelaxedMatchingRulesUsingDifferentLccns() throws Exception
    {
        Long bibID = null;
        BibMarc marc = null;
        String TEST_TITLE = "The Test Relaxed Rules" + RandomHelper.getChars(5);
        try { 
            marc = 	new BibMarc();
            marc.setMaterialType(2) ;

            // make tag 245	$a with a title
            SubfieldTag tag245 = 	marc.createSubfieldTag(245,'0', '0');
            Subfield sub = new Subfield('a', TEST_TITLE);
            tag245.addSubfield(sub);		
            marc.addTag(tag245);

            // The stored record has this LCCN and the ISSN below. The probe built next shares
            // title and ISSN but has a different LCCN.
            SubfieldTag lccnTag = 	marc.createSubfieldTag(10,' ', ' ', new Subfield('a', "98-18273"));
            // add to bib
            marc.addTag(lccnTag);

            SubfieldTag issnTag = 	marc.createSubfieldTag(22,' ', ' ', new Subfield('a', "0046-225x"));
            // add to bib
            marc.addTag(issnTag);

            bibID = BibMasterTest.setup.addBib (BibMasterTest.setup.getSiteID(), marc);

            // A fresh BibMarc for the probe. It is never stored, only matched against the stored
            // record.
            marc = new BibMarc();
            marc.setMaterialType(2);

            tag245 = marc.createSubfieldTag(245, '0', '0');
            sub = new Subfield('a', TEST_TITLE);
            tag245.addSubfield(sub);
            marc.addTag(tag245);

            lccnTag = marc.createSubfieldTag(10, ' ', ' ', new Subfield('a', "94-14580/AC/r95"));
            marc.addTag(lccnTag);

            issnTag = marc.createSubfieldTag(22, ' ', ' ', new Subfield('a', "0046-225x"));
            marc.addTag(issnTag);


            // Differing LCCNs must block a match under the relaxed rules even though title and
            // ISSN agree.
            try
            {
                BibMaster.findByRelaxedMatchingRules(marc, null, 0);
                fail ("Both titles containing different LCCNs should not match.");
            }
            catch (FinderException e)
            {
            }

            // The strict rules must reject the same pair as well.
            try
            {
                BibMaster.findByStrictMatchingRules(marc, null, 0, false);
                fail ("Both titles containing different LCCNs should not match.");
            }
            catch (FinderException e)
            {
            }

        }
        finally {
            TestBibHelper.removeBib(bibID);
        }
    }


    public void testFindByStrictMatchingRulesUsingDifferentIsbns() throws Exception
    {
        Long bibID = null;
        BibMarc marc = null;
        String TEST_TITLE = "The Test Relaxed Rules" + RandomHelper.getChars(5);
        try {
            marc = 	new BibMarc();
            marc.setMaterialType(2) ;

            // make tag 245	$a with a title
            SubfieldTag tag245 = 	marc.createSubfieldTag(245,'0', '0');
            Subfield sub = new Subfield('a', TEST_TITLE);
            tag245.addSubfield(sub);		
            marc.addTag(tag245);

            // The stored record has this ISBN. The probe below has another ISBN with the same
            // title and ISSN.
            SubfieldTag isbnTag = marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', "1-893115-02-X"));
            marc.addTag(isbnTag);

            SubfieldTag issnTag = 	marc.createSubfieldTag(22,' ', ' ', new Subfield('a', "0046-225x"));
            marc.addTag(issnTag);

            bibID = BibMasterTest.setup.addBib (BibMasterTest.setup.getSiteID(), marc);

            marc = new BibMarc();
            marc.setMaterialType(2);

            tag245 = marc.createSubfieldTag(245, '0', '0');
            sub = new Subfield('a', TEST_TITLE);
            tag245.addSubfield(sub);
            marc.addTag(tag245);

            isbnTag = marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', "0-13-091111-9"));
            marc.addTag(isbnTag);

            issnTag = marc.createSubfieldTag(22, ' ', ' ', new Subfield('a', "0046-225x"));
            marc.addTag(issnTag);


            // Differing ISBNs must block a strict match even though title and ISSN agree.
            try
            {
                BibMaster.findByStrictMatchingRules(marc, null, 0, false);
                fail ("Both titles containing different ISBNs should not match.");
            }
            catch (FinderException e)
            {
            }

            try
            {
                BibMaster.findByStrictMatchingRules(marc, null, 0, false);
                fail ("Both titles containing different ISBNs should not match.");
            }
            catch (FinderException e)
            {
            }

        }
        finally {
            TestBibHelper.removeBib(bibID);
        }
    }

    /**
     * Three stored records each carry only one standard number: LCCN, ISBN or ISSN. The query
     * carries all three. The test expects the record with the LCCN to be returned.
     */
    public void testFindByStdNumberOnlyForLexileAllianceReconOnly_AllTagTypes() throws Exception
    {
        TestSiteMedia mediaSite = new TestSiteMedia();
        BibMarc marc1 = null;
        BibMarc marc2 = null;
        BibMarc marc3 = null;
        BibMarc marcAllMatch = null;
        BibMaster bib = null;
        SubfieldTag tag = null;
        SubfieldTag isbnTag = null;
        SubfieldTag lccnTag = null;
        SubfieldTag issnTag = null;
        Subfield sub = null;
        // Inside this method, ISBN, ISSN and LCCN name these String locals rather than the imported
        // classes, because a variable hides a type with the same simple name.
        String ISBN = "1-893115-02-X";
        String ISSN = "0046-225x";
        String LCCN = "2004-065478";
        Long lccnBibID = null;

        TestSystemProperty awolProperty = new TestSystemProperty("AWOL_EMULATION", Boolean.TRUE.toString());

        try
        {
            // Tracking starts before the first add so that removeAdds in the finally block covers the
            // site, the bibs and the property added below.
            setup.trackAdds();

            setup.add(mediaSite);

             // BibMarc #1
            marc1 = new BibMarc();
            marc1.setMaterialType(2);

            // create the field tag for the title
            tag = marc1.createSubfieldTag(245, '0', '0');

            // create the subfields and add them to the tag
            sub = new Subfield('a', RandomHelper.getTitle());
            tag.addSubfield(sub);

            // add the field tag to the marc record object
            marc1.addTag(tag);

            // create the field tag for the author
            tag = marc1.createSubfieldTag(100, '0', '0');

            // create the subfields and add them to the tag
            sub = new Subfield('a', RandomHelper.getAuthor());
            tag.addSubfield(sub);

            // add the field to the marc record
            marc1.addTag(tag);

            // create the field tag for the LCCN
            lccnTag = marc1.createSubfieldTag(10, ' ', ' ', new Subfield('a', LCCN));

            // add the field to the marc record
            marc1.addTag(lccnTag);

            // Only this record's ID is kept, because the assertion compares the finder's result
            // against it.
            lccnBibID = setup.addBib(mediaSite.getSiteID(), marc1);

             // BibMarc #2
             marc2 = new BibMarc();
             marc2.setMaterialType(2);

             // create the field tag for the title
             tag = marc1.createSubfieldTag(245, '0', '0');

             // create the subfields and add them to the tag
             sub = new Subfield('a', RandomHelper.getTitle());
             tag.addSubfield(sub);

             // add the field tag to the marc record object
             marc2.addTag(tag);

             // create the field tag for the author
             tag = marc1.createSubfieldTag(100, '0', '0');

             // create the subfields and add them to the tag
             sub = new Subfield('a', RandomHelper.getAuthor());
             tag.addSubfield(sub);

             // add the field to the marc record
             marc2.addTag(tag);

             // create the field tag for the ISBN
             isbnTag = marc2.createSubfieldTag(20, ' ', ' ', new Subfield('a', ISBN));

             // add the field to the marc record
             marc2.addTag(isbnTag);

             // This ID is not kept. The record only competes with the LCCN record through the shared
             // ISBN.
             setup.addBib(mediaSite.getSiteID(), marc2);

              // BibMarc #3
             marc3 = new BibMarc();
             marc3.setMaterialType(2);

             // create the field tag for the title
             tag = marc1.createSubfieldTag(245, '0', '0');

             // create the subfields and add them to the tag
             sub = new Subfield('a', RandomHelper.getTitle());
             tag.addSubfield(sub);

             // add the field tag to the marc record object
             marc3.addTag(tag);

             // create the field tag for the author
             tag = marc1.createSubfieldTag(100, '0', '0');

             // create the subfields and add them to the tag
             sub = new Subfield('a', RandomHelper.getAuthor());
             tag.addSubfield(sub);

             // add the field to the marc record
             marc3.addTag(tag);

             // create the field tag for the ISSN
             issnTag = marc3.createSubfieldTag(22, ' ', ' ', new Subfield('a', ISSN));

             // add the field to the marc record
             marc3.addTag(issnTag);

             // This ID is not kept either. The record only competes through the shared ISSN.
             setup.addBib(mediaSite.getSiteID(), marc3);

            // The property is added only after all three records are stored, so it is in effect for
            // the lookup but not for the adds.
            setup.add(awolProperty);

            // This record is never stored. It is only the query.
            marcAllMatch = new BibMarc();
            marcAllMatch.setMaterialType(2);

            // create the field tag for the title
            tag = marcAllMatch.createSubfieldTag(245, '0', '0');

            // create the subfields and add them to the tag
            sub = new Subfield('a', RandomHelper.getTitle());
            tag.addSubfield(sub);

            // add the field tag to the marc record object
            marcAllMatch.addTag(tag);

            // create the field tag for the author
            tag = marcAllMatch.createSubfieldTag(100, '0', '0');

            // create the subfields and add them to the tag
            sub = new Subfield('a', RandomHelper.getAuthor());
            tag.addSubfield(sub);

            // add the field to the marc record
            marcAllMatch.addTag(tag);

            // create the field tag for the ISBN
            isbnTag = marcAllMatch.createSubfieldTag(20, ' ', ' ', new Subfield('a', ISBN));

            // create the field tag for the LCCN
            lccnTag = marcAllMatch.createSubfieldTag(10, ' ', ' ', new Subfield('a', LCCN));

            // create the field tag for the ISSN
            issnTag = marcAllMatch.createSubfieldTag(22, ' ', ' ', new Subfield('a', ISSN));

            // add the field to the marc record
            marcAllMatch.addTag(isbnTag);
            marcAllMatch.addTag(lccnTag);
            marcAllMatch.addTag(issnTag);

            try 
            {
                bib = BibMaster.findByStdNumberOnlyForLexileAllianceReconOnly(marcAllMatch);
            }
            catch (FinderException fe)
            {
                fail("oops, should have found it");
            }
            // Although the ISBN and ISSN records also share a number with the query, the test expects
            // the LCCN record to win.
            assertEquals("Wrong BibID", lccnBibID, bib.getBibID());
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * The stored record has the title, the author, an ISBN and an ISSN. Queries must match both
     * title and author. A match on only one of them must find nothing.
     */
    public void testFindByTitleAndAuthorOnlyForLexileAllianceReconOnly() throws Exception
    {
        TestSiteMedia mediaSite = new TestSiteMedia();
        BibMarc marc = null;
        BibMarc marcTitleAuthorMatch = null;
        BibMarc marcTitleMatchAuthorNo = null;
        BibMarc marcTitleNoMatchAuthorMatch = null;
        BibMaster bib = null;
        SubfieldTag tag = null;
        SubfieldTag isbnTag = null;
        SubfieldTag issnTag = null;
        Subfield sub = null;
        String ISBN = "1-893115-02-X";
        String ISSN = "0046-225x";
        // The random suffix keeps the title unique, so no record left from other runs can match on
        // title.
        String TEST_TITLE = "The Test Std Num Only 4 Lexile Recon Only Rules" + RandomHelper.getChars(5);
        String TEST_AUTHOR = RandomHelper.getAuthor();

        TestSystemProperty awolProperty = new TestSystemProperty("AWOL_EMULATION", Boolean.TRUE.toString());

        try
        {
            setup.trackAdds();

            setup.add(mediaSite);

             // BibMaster 1
            marc = new BibMarc();
            marc.setMaterialType(2);

            // create the field tag for the title
            tag = marc.createSubfieldTag(245, '0', '0');

            // create the subfields and add them to the tag
            sub = new Subfield('a', TEST_TITLE);
            tag.addSubfield(sub);

            // add the field tag to the marc record object
            marc.addTag(tag);

            // create the field tag for the author
            tag = marc.createSubfieldTag(100, '0', '0');

            // create the subfields and add them to the tag
            sub = new Subfield('a', TEST_AUTHOR);
            tag.addSubfield(sub);

            // add the field to the marc record
            marc.addTag(tag);

            // create the field tag for the ISBN
            isbnTag = marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', ISBN));

            // add the field to the marc record
            marc.addTag(isbnTag);

            // create the field tag for the ISSN
            issnTag = marc.createSubfieldTag(22, ' ', ' ', new Subfield('a', ISSN));

            // add the field to the marc record
            marc.addTag(issnTag);

            setup.addBib(mediaSite.getSiteID(), marc);

            setup.add(awolProperty);

            // Test 1
            marcTitleAuthorMatch = new BibMarc();
            marcTitleAuthorMatch.setMaterialType(2);

            // create the field tag for the title
            tag = marcTitleAuthorMatch.createSubfieldTag(245, '0', '0');

            // create the subfields and add them to the tag
            sub = new Subfield('a', TEST_TITLE);
            tag.addSubfield(sub);

            // add the field tag to the marc record object
            marcTitleAuthorMatch.addTag(tag);

            // create the field tag for the author
            tag = marcTitleAuthorMatch.createSubfieldTag(100, '0', '0');

            // create the subfields and add them to the tag
            sub = new Subfield('a', TEST_AUTHOR);
            tag.addSubfield(sub);

            // add the field to the marc record
            marcTitleAuthorMatch.addTag(tag);

            // create the field tag for the ISBN
            isbnTag = marcTitleAuthorMatch.createSubfieldTag(20, ' ', ' ', new Subfield('a', RandomHelper.getISBN()));

            // add the field to the marc record
            marcTitleAuthorMatch.addTag(isbnTag);

            try 
            {
                bib = BibMaster.findByTitleAndAuthorOnlyForLexileAllianceReconOnly(marcTitleAuthorMatch, (Long)null, 2);
                // In this test a null result counts as "not found", just like a FinderException.
                if(null == bib)
                    fail("oops, should have found the record");
            }
            catch (FinderException fe)
            {
                fail("oops, should have found it");
            }

            // Test 2
            marcTitleMatchAuthorNo = new BibMarc();
            marcTitleMatchAuthorNo.setMaterialType(2);

            // create the field tag for the title
            tag = marcTitleMatchAuthorNo.createSubfieldTag(245, '0', '0');

            // create the subfields and add them to the tag
            sub = new Subfield('a', TEST_TITLE);
            tag.addSubfield(sub);

            // add the field tag to the marc record object
            marcTitleMatchAuthorNo.addTag(tag);

            // create the field tag for the author
            tag = marcTitleMatchAuthorNo.createSubfieldTag(100, '0', '0');

            // create the subfields and add them to the tag
            sub = new Subfield('a', RandomHelper.getAuthor());
            tag.addSubfield(sub);

            // add the field to the marc record
            marcTitleMatchAuthorNo.addTag(tag);

            try 
            {
                bib = BibMaster.findByTitleAndAuthorOnlyForLexileAllianceReconOnly(marcTitleMatchAuthorNo, (Long)null, 2);
                // Either a null result or a FinderException passes here. Only a non-null result fails.
                if(null != bib)
                    fail("oops, should have NOT found the record");
            }
            catch (FinderException fe)
            {
            }

            // Test 3 (reverse of #2 above)
            marcTitleNoMatchAuthorMatch = new BibMarc();
            marcTitleNoMatchAuthorMatch.setMaterialType(2);

            // create the field tag for the title
            tag = marcTitleNoMatchAuthorMatch.createSubfieldTag(245, '0', '0');

            // create the subfields and add them to the tag
            sub = new Subfield('a', RandomHelper.getTitle());
            tag.addSubfield(sub);

            // add the field tag to the marc record object
            marcTitleNoMatchAuthorMatch.addTag(tag);

            // create the field tag for the author
            tag = marcTitleNoMatchAuthorMatch.createSubfieldTag(100, '0', '0');

            // create the subfields and add them to the tag
            sub = new Subfield('a', TEST_AUTHOR);
            tag.addSubfield(sub);

            // add the field to the marc record
            marcTitleNoMatchAuthorMatch.addTag(tag);

            try 
            {
                bib = BibMaster.findByTitleAndAuthorOnlyForLexileAllianceReconOnly(marcTitleNoMatchAuthorMatch, (Long)null, 2);
                if(null != bib)
                    fail("oops, should have NOT found the record");
            }
            catch (FinderException fe)
            {
            }             

        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * The stored record has a title and no author tag. A query with an author must not match it. A
     * query with the title alone must match it.
     */
    public void testFindByTitleAndAuthorOnlyForLexileHasNotAuthor() throws Exception
    {
        TestSiteMedia mediaSite = new TestSiteMedia();
        BibMarc marc = null;
        BibMarc marcTitleAuthorMatch = null;
        BibMarc marcTitleMatchAuthorNo = null;
        SubfieldTag tag = null;
        SubfieldTag isbnTag = null;
        SubfieldTag issnTag = null;
        Subfield sub = null;
        String ISBN = "1-893115-02-X";
        String ISSN = "0046-225x";
        TestSystemProperty awolProperty = new TestSystemProperty("AWOL_EMULATION", Boolean.TRUE.toString());
        String TEST_TITLE = "The Test Std Num Only 4 Lexile Recon Only Rules" + RandomHelper.getChars(5);
        String TEST_AUTHOR = RandomHelper.getAuthor();

        try
        {
            setup.trackAdds();

            setup.add(mediaSite);

             // BibMaster 1
            marc = new BibMarc();
            marc.setMaterialType(2);

            // create the field tag for the title
            tag = marc.createSubfieldTag(245, '0', '0');

            // create the subfields and add them to the tag
            sub = new Subfield('a', TEST_TITLE);
            tag.addSubfield(sub);

            // add the field tag to the marc record object
            marc.addTag(tag);

            // create the field tag for the ISBN
            isbnTag = marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', ISBN));

            // add the field to the marc record
            marc.addTag(isbnTag);

            // create the field tag for the ISSN
            issnTag = marc.createSubfieldTag(22, ' ', ' ', new Subfield('a', ISSN));

            // add the field to the marc record
            marc.addTag(issnTag);

            // No author tag was added to this record, which is the case this test checks.
            setup.addBib(mediaSite.getSiteID(), marc);

            setup.add(awolProperty);

            // Test 1
            marcTitleAuthorMatch = new BibMarc();
            marcTitleAuthorMatch.setMaterialType(2);

            // create the field tag for the title
            tag = marcTitleAuthorMatch.createSubfieldTag(245, '0', '0');

            // create the subfields and add them to the tag
            sub = new Subfield('a', TEST_TITLE);
            tag.addSubfield(sub);

            // add the field tag to the marc record object
            marcTitleAuthorMatch.addTag(tag);

            // create the field tag for the author
            tag = marcTitleAuthorMatch.createSubfieldTag(100, '0', '0');

            // create the subfields and add them to the tag
            sub = new Subfield('a', TEST_AUTHOR);
            tag.addSubfield(sub);

            // add the field to the marc record
            marcTitleAuthorMatch.addTag(tag);

            // create the field tag for the ISBN
            isbnTag = marcTitleAuthorMatch.createSubfieldTag(20, ' ', ' ', new Subfield('a', RandomHelper.getISBN()));

            // add the field to the marc record
            marcTitleAuthorMatch.addTag(isbnTag);

            try 
            {
                // The return value is ignored. Here only a FinderException counts as "not found", so a
                // null return would also pass.
                BibMaster.findByTitleAndAuthorOnlyForLexileAllianceReconOnly(marcTitleAuthorMatch, (Long)null, 2);
                fail("oops, should not have have found the record");
            }
            catch (FinderException fe)
            {
            }

            // Test 2
            marcTitleMatchAuthorNo = new BibMarc();
            marcTitleMatchAuthorNo.setMaterialType(2);

            // create the field tag for the title
            tag = marcTitleMatchAuthorNo.createSubfieldTag(245, '0', '0');

            // create the subfields and add them to the tag
            sub = new Subfield('a', TEST_TITLE);
            tag.addSubfield(sub);

            // add the field tag to the marc record object
            marcTitleMatchAuthorNo.addTag(tag);

            try 
            {
                // The query has only a title, like the stored record. Only a FinderException fails
                // this step. A null return is not checked.
                BibMaster.findByTitleAndAuthorOnlyForLexileAllianceReconOnly(marcTitleMatchAuthorNo, (Long)null, 2);
            }
            catch (FinderException fe)
            {
                fail("oops, should have found the record");
            }
        }
        finally
        {
            setup.removeAdds();
        }      
    }

    /**
     * This is the opposite of the test above. The stored record has an author tag. A query with the
     * matching author must find it. A query with no author must not.
     */
    public void testFindByTitleAndAuthorOnlyForLexileHasAuthor() throws Exception
    {
        TestSiteMedia mediaSite = new TestSiteMedia();
        BibMarc marc = null;
        BibMarc marcTitleAuthorMatch = null;
        BibMarc marcTitleMatchAuthorNo = null;
        SubfieldTag tag = null;
        SubfieldTag isbnTag = null;
        SubfieldTag issnTag = null;
        SubfieldTag authorTag = null;
        Subfield sub = null;
        String ISBN = "1-893115-02-X";
        String ISSN = "0046-225x";
        String TEST_TITLE = "The Test Std Num Only 4 Lexile Recon Only Rules" + RandomHelper.getChars(5);
        String TEST_AUTHOR = RandomHelper.getAuthor();

        TestSystemProperty awolProperty = new TestSystemProperty("AWOL_EMULATION", Boolean.TRUE.toString());

        try
        {
            setup.trackAdds();

            setup.add(mediaSite);

             // BibMaster 1
            marc = new BibMarc();
            marc.setMaterialType(2);

            // create the field tag for the title
            tag = marc.createSubfieldTag(245, '0', '0');

            // create the subfields and add them to the tag
            sub = new Subfield('a', TEST_TITLE);
            tag.addSubfield(sub);

            // add the field tag to the marc record object
            marc.addTag(tag);

            // create the field tag for the ISBN
            isbnTag = marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', ISBN));

            // add the field to the marc record
            marc.addTag(isbnTag);

            // create the field tag for the ISSN
            issnTag = marc.createSubfieldTag(22, ' ', ' ', new Subfield('a', ISSN));

            // add the field to the marc record
            marc.addTag(issnTag);

            // The stored author tag uses blank indicators, while the query's author tag below uses
            // '0','0'. Test 1 still expects a match.
            authorTag = BibMarc.createNewSubFieldTag(100, ' ', ' ', 'a', TEST_AUTHOR);

            // add the field to the marc record
            marc.addTag(authorTag);

            setup.addBib(mediaSite.getSiteID(), marc);

            setup.add(awolProperty);

            // Test 1
            marcTitleAuthorMatch = new BibMarc();
            marcTitleAuthorMatch.setMaterialType(2);

            // create the field tag for the title
            tag = marcTitleAuthorMatch.createSubfieldTag(245, '0', '0');

            // create the subfields and add them to the tag
            sub = new Subfield('a', TEST_TITLE);
            tag.addSubfield(sub);

            // add the field tag to the marc record object
            marcTitleAuthorMatch.addTag(tag);

            // create the field tag for the author
            tag = marcTitleAuthorMatch.createSubfieldTag(100, '0', '0');

            // create the subfields and add them to the tag
            sub = new Subfield('a', TEST_AUTHOR);
            tag.addSubfield(sub);

            // add the field to the marc record
            marcTitleAuthorMatch.addTag(tag);

            // create the field tag for the ISBN
            isbnTag = marcTitleAuthorMatch.createSubfieldTag(20, ' ', ' ', new Subfield('a', RandomHelper.getISBN()));

            // add the field to the marc record
            marcTitleAuthorMatch.addTag(isbnTag);

            try 
            {
                // Only a FinderException fails this step. The return value is not checked.
                BibMaster.findByTitleAndAuthorOnlyForLexileAllianceReconOnly(marcTitleAuthorMatch, (Long)null, 2);
            }
            catch (FinderException fe)
            {
                fail("oops, should not have found the record with author");
            }

            // Test 2
            marcTitleMatchAuthorNo = new BibMarc();
            marcTitleMatchAuthorNo.setMaterialType(2);

            // create the field tag for the title
            tag = marcTitleMatchAuthorNo.createSubfieldTag(245, '0', '0');

            // create the subfields and add them to the tag
            sub = new Subfield('a', TEST_TITLE);
            tag.addSubfield(sub);

            // add the field tag to the marc record object
            marcTitleMatchAuthorNo.addTag(tag);

            // A query without an author tag must throw FinderException here. Returning normally, even
            // with null, fails the test.
            try 
            {
                BibMaster.findByTitleAndAuthorOnlyForLexileAllianceReconOnly(marcTitleMatchAuthorNo, (Long)null, 2);
                fail("oops, should not match lexile with an author tag");
            }
            catch (FinderException fe)
            {
            }
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Two records share the same title but carry different ISSNs. With a year threshold of 0,
     * relaxed matching must not pair them.
     */
    public void testFindByRelaxedMatchingRulesUsingDifferentIssns() throws Exception
    {
        Long bibID = null;
        BibMarc marc = null;
        SubfieldTag tag = null;
        SubfieldTag issnTag = null;
        Subfield sub = null;
        // The random suffix keeps the title unique, so only the record stored here can share it.
        String TEST_TITLE = "The Test Relaxed Rules" + RandomHelper.getChars(5);

        try
        {
            marc = new BibMarc();
            marc.setMaterialType(2);

            // create the field tag for the title
            tag = marc.createSubfieldTag(245, '0', '0');

            // create the subfields and add them to the tag
            sub = new Subfield('a', TEST_TITLE);
            tag.addSubfield(sub);

            // add the field tag to the marc record object
            marc.addTag(tag);

            // create the field tag for the ISSN
            issnTag = marc.createSubfieldTag(22, ' ', ' ', new Subfield('a', "07401590"));

            // add the field to the marc record
            marc.addTag(issnTag);

            // This record uses setup's own site, and no tracking is started. It is removed explicitly
            // in the finally block instead of by removeAdds.
            bibID = setup.addBib(setup.getSiteID(), marc);


            // The second record is never stored. It serves only as the query against the first.
            marc = new BibMarc();
            marc.setMaterialType(2);

            // create the field tag for the title
            tag = marc.createSubfieldTag(245, '0', '0');

            // create the subfields and add them to the tag
            sub = new Subfield('a', TEST_TITLE);
            tag.addSubfield(sub);

            // add the field tag to the marc record object
            marc.addTag(tag);

            // create the field tag for the ISSN
            issnTag = marc.createSubfieldTag(22, ' ', ' ', new Subfield('a', "0046-225x"));

            // add the field to the marc record
            marc.addTag(issnTag);

            // matching with a year threshold of 0 must fail - both titles contain different ISSNs
            try
            {
                BibMaster.findByRelaxedMatchingRules(marc, null, 0);
                fail("Both titles containing different ISSNs should not match.");
            }
            catch (FinderException fe)
            {
            }
        }
        finally
        {
            // Only the stored record needs removing. The query record was never saved.
            TestBibHelper.removeBib(bibID);
        }
    }

    /**
     * One stored bib is edited step by step, and each search relies on the state left by the step
     * before it. Reordering steps changes what the stored bib holds when each assertion runs.
     */
    public void testFindByRelaxedMatchingRules()
            throws Exception
            {
        Long bibID = null;

        BibMarc marc = null;
        // The random suffix makes the title unique, so bibs left by other tests cannot satisfy the
        // title match.
        String TEST_TITLE = "The Test Relaxed Rules" + RandomHelper.getChars(5);
        Long bibID2 = null;

        try
        {
            //create a bib with a test title
            marc = new BibMarc();
            SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
            Subfield sub = new Subfield('a', TEST_TITLE);
            tag245.addSubfield(sub);
            marc.addTag(tag245);

            BibMaster bib = BibMaster.createBibMaster();
            marc.setMaterialType(6);
            // The material type is set on the record before it is written, so the stored bib carries
            // type 6.
            bib.updateMARCData(marc);
            // The forced write has to happen before any search, so the finder's query sees the data. The
            // returned reference replaces the local one.
            bib =
                com.lanvalix.fsc.destiny.util.EJBHelper.updateAndForceWriteTestOnly(bib);
            //save off the bibID for later testing
            bibID = bib.getBibID();

            // check for this bib in exclusion list
            BibMaster foundBib = null;
            try
            {
                // The second argument excludes this bib's own ID. Because the title is unique, no other
                // bib can match, so a FinderException is the only passing outcome.
                foundBib = BibMaster.findByRelaxedMatchingRules(marc, bib.getBibID(), 0);
                fail("Should not find this bib ID - we excluded it");
            }
            catch (FinderException fe)
            {
                //success
            }

            // check for duplicate bibs based on the imported marc record
            foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
            assertEquals("The bibs should be duplicates", bibID, foundBib.getBibID());

            //but lets use a different material type
            marc.setMaterialType(4);
            try
            {
                foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
                fail("Should not find this bib ID - material type does not match");
            }
            catch (FinderException fe)
            {
                //success on purpose
            }

            //now update the bib to have the same material type as the MARC
            bib.updateMARCData(marc);
            bib = com.lanvalix.fsc.destiny.util.EJBHelper.updateAndForceWriteTestOnly(bib);

            //this bib SHOULD be found - identical title and material type
            foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
            assertEquals(
                    "The bibs should be duplicates - title and material are the same",
                    bibID,
                    foundBib.getBibID());

            //now add an LCCN in
            SubfieldTag tag10 = marc.createSubfieldTag(10, ' ', ' ');
            sub = new Subfield('a', "  12345678");
            tag10.addSubfield(sub);
            marc.addTag(tag10);

            // Here the search record has an LCCN and the stored bib has none. A field present on only
            // one side must not block a match. Later steps check the same rule for author and
            // publication year.
            foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
            assertEquals("marc has an LCCN, bib does not - should be a match", bibID,
                    foundBib.getBibID());

            //now add an LCCN to us
            bib.updateMARCData(marc);
            bib = com.lanvalix.fsc.destiny.util.EJBHelper.updateAndForceWriteTestOnly(bib);

            foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
            assertEquals("both have matching LCCN - should match", bibID, foundBib.getBibID());

            //now check that a MARC with a different LCCN does not match
            try
            {
                //change the LCCN in the MARC to NOT match
                tag10 = (SubfieldTag) marc.getTag(10);
                marc.deleteTag(tag10);
                tag10 = marc.createSubfieldTag(10, ' ', ' ');
                sub = new Subfield('a', "  99999999");
                tag10.addSubfield(sub);
                marc.addTag(tag10);
                // bib2 is only created so that it exists during the search. It is removed in the finally
                // block whether or not the search throws.
                BibMaster bib2 = BibMaster.createBibMaster(); //create the bib so it is in the database
                bib.updateMARCData(marc);
                bib = com.lanvalix.fsc.destiny.util.EJBHelper.updateAndForceWriteTestOnly(bib);
                bibID2 = bib2.getBibID(); //save off bibID for deleting

                //change the MARC LCCN to yet another value
                tag10 = (SubfieldTag) marc.getTag(10);
                marc.deleteTag(tag10);
                tag10 = marc.createSubfieldTag(10, ' ', ' ');
                sub = new Subfield('a', "  33334444");
                tag10.addSubfield(sub);
                marc.addTag(tag10);

                // At this point the stored bib carries LCCN "  99999999" from line 104 and the search
                // record carries "  33334444". Differing values on both sides must block the match.
                foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
                fail("marc and 2 bibs have DIFFERENT LCCN's - should NOT MATCH");
            }
            catch (FinderException fe)
            {
                //this is what we want
            }
            finally
            {
                //remove the second bib
                TestBibHelper.removeBib(bibID2);
            }

            //now remove the LCCN from the MARC entirely but keep it in the other bib
            tag10 = (SubfieldTag) marc.getTag(10);
            // The search record now has no LCCN, while the stored bib still has the one written at line
            // 104.
            marc.deleteTag(tag10);

            foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
            assertEquals("just bib has lccn - should match", bibID, foundBib.getBibID());

            //now add an author to the MARC only
            SubfieldTag tag100 = marc.createSubfieldTag(100, '1', '0');
            sub = new Subfield('a', "BSRL");
            tag100.addSubfield(sub);
            marc.addTag(tag100);

            foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
            assertEquals("just marc has author - should match", bibID, foundBib.getBibID());

            //now add an author to the other
            bib.updateMARCData(marc);
            bib = com.lanvalix.fsc.destiny.util.EJBHelper.updateAndForceWriteTestOnly(bib);

            foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
            assertEquals("both have matching author", bibID, foundBib.getBibID());

            //remove the author from the MARC, leave in the bib
            tag100 = (SubfieldTag) marc.getTag(100);
            marc.deleteTag(tag100);

            foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
            assertEquals("should match - just bib has author", bibID, foundBib.getBibID());

            //now try to change the author on the MARC but leave the other author in the database
            tag100 = marc.createSubfieldTag(100, '1', '0');
            sub = new Subfield('a', "RLBS");
            tag100.addSubfield(sub);
            marc.addTag(tag100);

            try
            {
                foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
                fail("marc and bib have DIFFERENT AUTHORS - should NOT MATCH");
            }
            catch (FinderException fe)
            {
                //this is what we want
            }

            //now clear the author from the MARC entirely
            tag100 = (SubfieldTag) marc.getTag(100);
            // The stored bib keeps author "BSRL" from line 142. From here on, only the search record
            // lacks an author.
            marc.deleteTag(tag100);

            //now lets give a 260c to the marc but not the other
            SubfieldTag tag260 = marc.createSubfieldTag(260, ' ', ' ');
            sub = new Subfield('c', "c1996");
            tag260.addSubfield(sub);
            marc.addTag(tag260);

            foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
            assertEquals("only marc has pub year", bibID, foundBib.getBibID());

            //now apply this same pub year to the bib
            bib.updateMARCData(marc);
            bib = com.lanvalix.fsc.destiny.util.EJBHelper.updateAndForceWriteTestOnly(bib);

            //they should be a match
            foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
            assertEquals("both have matching pub year", bibID, foundBib.getBibID());

            //now change the pub year
            tag260 = (SubfieldTag) marc.getTag(260);
            marc.deleteTag(tag260);
            tag260 = marc.createSubfieldTag(260, ' ', ' ');
            sub = new Subfield('c', "1997");
            tag260.addSubfield(sub);
            marc.addTag(tag260);

            try
            {
                // The stored bib holds "c1996" from line 182 and the search record holds "1997", so the
                // years differ.
                foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
                fail("marc and bib have DIFFERENT publication years - should NOT MATCH");
            }
            catch (FinderException fe)
            {
                //success is what we want
            }

            //now clear the publication year from the marc record
            tag260 = (SubfieldTag) marc.getTag(260);
            marc.deleteTag(tag260);

            foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
            // The stored bib still has the year written at line 182.
            assertEquals("only bib has pub year they should match", bibID, foundBib.getBibID());

            //now lets work on non-filing characters
            marc = new BibMarc();
            tag245 = marc.createSubfieldTag(245, '0', '0');
            String FILING_TITLE = "The Red Doggie " + RandomHelper.getChars(5);
            sub = new Subfield('a', FILING_TITLE);
            tag245.addSubfield(sub);
            marc.addTag(tag245);

            //save this Marc to the existing bib
            bib.updateMARCData(marc);
            bib = com.lanvalix.fsc.destiny.util.EJBHelper.updateAndForceWriteTestOnly(bib);

            //now set same title but look into non-filing characters
            marc = new BibMarc();
            // The second indicator of 245 is the MARC count of nonfiling characters. The stored title
            // uses 0 and this search uses 4, which would skip "The " in "The Red Doggie". The match must
            // still succeed.
            tag245 = marc.createSubfieldTag(245, '0', '4');
            sub = new Subfield('a', FILING_TITLE);
            tag245.addSubfield(sub);
            marc.addTag(tag245);

            foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
            assertEquals("Should match title with non-filing index 0 on second pass",
                    bibID,
                    foundBib.getBibID());

            //now lets look at long titles
            String LONG_TITLE =
                    RandomHelper.getChars(70)
                            + "This title is much longer than 80 characters because we compare only the first 80 characters of a title not any more ";
            marc = new BibMarc();
            tag245 = marc.createSubfieldTag(245, '0', '0');
            sub = new Subfield('a', LONG_TITLE);
            tag245.addSubfield(sub);
            marc.addTag(tag245);

            //update the bib with this long title
            bib.updateMARCData(marc);
            bib = com.lanvalix.fsc.destiny.util.EJBHelper.updateAndForceWriteTestOnly(bib);

            //now look for the same one, it should be a match here
            marc = new BibMarc();
            tag245 = marc.createSubfieldTag(245, '0', '0');
            sub = new Subfield('a', LONG_TITLE);
            tag245.addSubfield(sub);
            marc.addTag(tag245);

            // The search and stored titles are identical in full, so this step does not depend on where
            // the title comparison stops.
            foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
            assertEquals("Should match title since we are looking at complete title", bibID, foundBib
                    .getBibID());

            // The title goes back to the unique test title so the author checks below start from a known
            // title.
            marc = new BibMarc();
            tag245 = marc.createSubfieldTag(245, '0', '0');
            sub = new Subfield('a', TEST_TITLE);
            tag245.addSubfield(sub);
            marc.addTag(tag245);

            //look at long AUTHOR now
            String LONG_AUTHOR =
                    RandomHelper.getChars(70)
                            + "This author is much longer than eighty characters because we compare only the first eighty characters of author";
            tag100 = marc.createSubfieldTag(100, '1', '0');
            sub = new Subfield('a', LONG_AUTHOR);
            tag100.addSubfield(sub);
            marc.addTag(tag100);

            //update the bib with this long author
            bib.updateMARCData(marc);
            bib = com.lanvalix.fsc.destiny.util.EJBHelper.updateAndForceWriteTestOnly(bib);

            //now keep only the first 79 characters so it cannot match
            marc.deleteTag(marc.getTag(100));
            tag100 = marc.createSubfieldTag(100, '1', '0');
            // Keeping 79 characters drops the 80th, so the first 80 characters no longer agree with the
            // stored author and the search must fail.
            sub = new Subfield('a', StringHelper.leftMost(LONG_AUTHOR, 79));
            tag100.addSubfield(sub);
            marc.addTag(tag100);

            try
            {
                foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
                fail("Should not be found - only the first 80 characters of AUTHOR should be compared");
            }
            catch (FinderException fe)
            {
                //good
            }

            //now keep the first 92 characters and match again
            marc.deleteTag(marc.getTag(100));
            tag100 = marc.createSubfieldTag(100, '1', '0');
            // Keeping 92 characters leaves the first 80 identical to the stored author. The match must
            // succeed even though the rest of the name is cut off.
            sub = new Subfield('a', StringHelper.leftMost(LONG_AUTHOR, 92));
            tag100.addSubfield(sub);
            marc.addTag(tag100);

            foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
            assertEquals("Should match AUTHOR since only checking first 80 chars", bibID, foundBib
                    .getBibID());
        }
        finally
        {
            //just to clean up
            TestBibHelper.removeBib(bibID);
        }
    }

    /**
     * Checks that a 245 subfield c is not used as an author when deciding whether two records match.
     */
    public void testFindByRelaxedMatchingRules245cNotConsiderredForAuthor() throws Exception
    {
        Long bibID = null;

        BibMarc marc = null;
        String TEST_TITLE = "The Test Relaxed Rules" + RandomHelper.getChars(5);

        try
        {
            //create a bib with a title and author
            marc = new BibMarc();
            SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
            Subfield sub = new Subfield('a', TEST_TITLE);
            tag245.addSubfield(sub);
            sub = new Subfield('c', "bs");
            tag245.addSubfield(sub);
            marc.addTag(tag245);

            SubfieldTag tag100 = marc.createSubfieldTag(100, '0', '0');
            sub = new Subfield('a', "22 mainA; - uthorDude.");
            tag100.addSubfield(sub);

            marc.addTag(tag100);

            marc.setMaterialType(6);
            BibMaster bib = BibMaster.createBibMaster();
            bib.updateMARCData(marc);
            bib = com.lanvalix.fsc.destiny.util.EJBHelper.updateAndForceWriteTestOnly(bib);
            bibID = bib.getBibID();

            BibMaster foundBib = null;

            foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
            assertEquals("data setup test - should match myself right now", bibID, foundBib.getBibID());

            //now remove the 100 and it sould still find us
            marc.deleteTag(100);

            foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
            assertEquals(
                    "should still match - one has author, one does not (should NOT consider 245C an author for matching",
                    bibID, foundBib.getBibID());

            //now remove the 100 from the bib
            bib.updateMARCData(marc);
            bib = com.lanvalix.fsc.destiny.util.EJBHelper.updateAndForceWriteTestOnly(bib);

            //now add the 100 back to the MARC
            marc.addTag(tag100);

            // The search record now has a 100 and the stored bib has only "bs" in 245 subfield c. If 245
            // subfield c counted as an author, the differing values would block this match.
            foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
            assertEquals(
                    "should still match - one has author, one does not (should NOT consider 245C an author for matching)",
                    bibID, foundBib.getBibID());

        }
        finally
        {
            //just to clean up
            TestBibHelper.removeBib(bibID);
        }
    }

    /**
     * test that we don't consider 7XX tags for calculating author duplication
     * @throws Exception
     */
    public void testFindByRelaxedMatchingRules700TagsNotConsiderredForAuthor() throws Exception
    {
        Long bibID = null;

        BibMarc marc = null;
        String TEST_TITLE = "The Test Relaxed Rules" + RandomHelper.getChars(5);

        try
        {
            //create a bib with a title and author
            marc = new BibMarc();
            SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
            Subfield sub = new Subfield('a', TEST_TITLE);
            tag245.addSubfield(sub);
            marc.addTag(tag245);

            SubfieldTag tag100 = marc.createSubfieldTag(100, '0', '0');
            sub = new Subfield('a', "mainAuthorDude");
            tag100.addSubfield(sub);
            marc.addTag(tag100);

            //add some 7XX tags
            SubfieldTag tag700 = marc.createSubfieldTag(700, '0', '0');
            sub = new Subfield('a', "700Author");
            tag700.addSubfield(sub);
            marc.addTag(tag700);
            SubfieldTag tag710 = marc.createSubfieldTag(710, '0', '0');
            sub = new Subfield('a', "710Author");
            tag710.addSubfield(sub);
            marc.addTag(tag710);
            SubfieldTag tag711 = marc.createSubfieldTag(711, '0', '0');
            sub = new Subfield('a', "711Author");
            tag711.addSubfield(sub);
            marc.addTag(tag711);

            marc.setMaterialType(6);
            BibMaster bib = BibMaster.createBibMaster();
            bib.updateMARCData(marc);
            bib = com.lanvalix.fsc.destiny.util.EJBHelper.updateAndForceWriteTestOnly(bib);
            bibID = bib.getBibID();

            BibMaster foundBib = null;

            foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
            assertEquals("data setup test - should match myself right now", bibID, foundBib.getBibID());

            //now remove the 100 from the bib
            marc.deleteTag(100);
            // The stored bib loses its 100 but keeps the 700, 710 and 711 tags. The search record gets
            // its 100 back on the next line.
            bib.updateMARCData(marc);
            bib = com.lanvalix.fsc.destiny.util.EJBHelper.updateAndForceWriteTestOnly(bib);

            //now add 100 back to the MARC
            marc.addTag(tag100);
            foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
            assertEquals(
                    "should still match - one has author, one does not (should NOT consider 700 an author for matching)",
                    bibID, foundBib.getBibID());

            //repeat the above exercise for a variety of 7XX tags
            marc.deleteTag(700);
            // From here on, each step writes the search record to the bib first, so both sides carry the
            // same 100. Each step checks the match still holds as the 7XX tags are removed one by one.
            bib.updateMARCData(marc);
            bib = com.lanvalix.fsc.destiny.util.EJBHelper.updateAndForceWriteTestOnly(bib);
            foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
            assertEquals(
                    "should still match - one has author, one does not (should NOT consider 700's an author for matching",
                    bibID, foundBib.getBibID());

            marc.deleteTag(710);
            bib.updateMARCData(marc);
            bib = com.lanvalix.fsc.destiny.util.EJBHelper.updateAndForceWriteTestOnly(bib);
            foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
            assertEquals(
                    "should still match - one has author, one does not (should NOT consider 700's an author for matching",
                    bibID, foundBib.getBibID());

            marc.deleteTag(711);
            bib.updateMARCData(marc);
            bib = com.lanvalix.fsc.destiny.util.EJBHelper.updateAndForceWriteTestOnly(bib);
            foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
            assertEquals(
                    "should still match - one has author, one does not (should NOT consider 700's an author for matching",
                    bibID, foundBib.getBibID());

        }
        finally
        {
            //just to clean up
            TestBibHelper.removeBib(bibID);
        }
    }

    /**
     * test that we consider 110 as the preferred author tag for calculating author duplication
     * @throws Exception
     */
    public void testFindByRelaxedMatchingRulesConsidersPreferred1xxAuthorTag() throws Exception
    {
        Long bibID = null;

        BibMarc marc = null;
        String TEST_TITLE = "The Test Relaxed Rules" + RandomHelper.getChars(5);

        try
        {
            //create a bib with a title and author
            marc = new BibMarc();
            SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
            Subfield sub = new Subfield('a', TEST_TITLE);
            tag245.addSubfield(sub);
            marc.addTag(tag245);

            SubfieldTag tag100 = marc.createSubfieldTag(100, '0', '0');
            sub = new Subfield('a', "mainAuthorDude");
            tag100.addSubfield(sub);
            marc.addTag(tag100);

            //add a 110 tag
            SubfieldTag tag110 = marc.createSubfieldTag(110, '0', '0');
            sub = new Subfield('a', "mainAuthorDude");
            tag110.addSubfield(sub);
            marc.addTag(tag110);

            marc.setMaterialType(6);
            BibMaster bib = BibMaster.createBibMaster();
            bib.updateMARCData(marc);
            bib = com.lanvalix.fsc.destiny.util.EJBHelper.updateAndForceWriteTestOnly(bib);
            bibID = bib.getBibID();

            BibMaster foundBib = null;

            foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
            assertEquals("data setup test - should match myself right now", bibID, foundBib.getBibID());

            //now remove the 100 and our incoming marc with 110 will still match
            marc.deleteTag(100);
            foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
            assertEquals("should still match - main 110 in incoming matches main 100 in database", bibID,
                    foundBib.getBibID());

            //now turn 110 into alt 110 and make incoming record 100 with same value...should NOT match

            //first fix database rec to have other value in 110
            SubfieldTag alt110 = marc.createSubfieldTag(110, '0', '0');
            sub = new Subfield('a', "alt110tag");
            alt110.addSubfield(sub);
            marc.addTag(alt110);
            marc.addTag(tag100);
            bib.updateMARCData(marc);
            // The stored bib now holds 100 "mainAuthorDude" and two 110 tags, one "mainAuthorDude" and
            // one "alt110tag".
            bib = com.lanvalix.fsc.destiny.util.EJBHelper.updateAndForceWriteTestOnly(bib);
            marc.deleteTag(100);
            tag100 = marc.createSubfieldTag(100, '0', '0');
            sub = new Subfield('a', "alt110tag");
            tag100.addSubfield(sub);
            // The search record's 100 now reads "alt110tag", which equals a stored 110 but not the
            // stored 100.
            marc.addTag(tag100);

            try
            {
                // The stored 100 is the main author used for comparison. A matching value in a stored 110
                // must not produce a match.
                foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
                fail("shound't find this - the main author in the database is different");
            }
            catch (FinderException ex)
            {
                //success
            }

        }
        finally
        {
            //just to clean up
            TestBibHelper.removeBib(bibID);
        }
    }

    /**
     * Checks that a textbook bib is never returned by the relaxed rules, even when its unique title
     * matches exactly.
     */
    public void testFindByRelaxedMatchingRulesExcludesTextbooks() throws Exception
    {
        Long bibID = null;

        TextbookMarc marc = null;
        String TEST_TITLE = "The Test Relaxed Rules" + RandomHelper.getChars(5);

        try
        {
            // create a textbook bib with a test title
            TextbookMarcVO marcVO = new TextbookMarcVO();
            marcVO.setTitle(TEST_TITLE);
            marcVO.setMaterialType(6);
            marc = new TextbookMarc(marcVO);

            BibMaster bib = BibMaster.createBibMaster(false, 1);
            bib.updateMARCData(marc);
            bib = com.lanvalix.fsc.destiny.util.EJBHelper.updateAndForceWriteTestOnly(bib);
            bibID = bib.getBibID();

            // the textbook bib should not be found
            try
            {
                BibMaster.findByRelaxedMatchingRules(marc, null, 0);
                fail("Should not find this bib ID - it is a textbook");
            }
            catch (FinderException fe)
            {
                //success
            }

        }
        finally
        {
            TestBibHelper.removeBib(bibID);
        }
    }

    /**
     * The same exclusion as the relaxed test, but through the strict rules with a matching ISBN.
     */
    public void testFindByStrictMatchingRulesExcludesTextbooks() throws Exception
    {
        Long bibID = null;

        TextbookMarc marc = null;
        String TEST_TITLE = "The Test Strict Rules" + RandomHelper.getChars(5);
        String TEST_ISBN = RandomHelper.getISBN();

        try
        {
            // create a textbook bib with a test title and ISBN
            TextbookMarcVO marcVO = new TextbookMarcVO();
            marcVO.setTitle(TEST_TITLE);
            marcVO.addIsbn(TEST_ISBN);
            marcVO.setMaterialType(6);
            marc = new TextbookMarc(marcVO);

            BibMaster bib = BibMaster.createBibMaster(false, 1);
            bib.updateMARCData(marc);
            bib = com.lanvalix.fsc.destiny.util.EJBHelper.updateAndForceWriteTestOnly(bib);
            bibID = bib.getBibID();

            // the textbook bib should not be found
            try
            {
                // The stored textbook is the only bib carrying this random ISBN and title, so a
                // FinderException is the only passing outcome.
                BibMaster.findByStrictMatchingRules(marc, null, 0, false);
                fail("Should not find this bib ID - it is a textbook");
            }
            catch (FinderException fe)
            {
                //success
            }

        }
        finally
        {
            TestBibHelper.removeBib(bibID);
        }
    }

    /**
     * This tests that when calling findByStrictMatchingRules, if there are
     *    multiple standard numbers encountered, it correctly processes
     *    them and match against at least one.  For example: the bib
     *    has has several lccns in it: aaa, bbb and ccc.  Searching
     *    for ddd, eee and bbb should find the Bib because at least one
     *    of the standard numbers find a match.
     */
    public void testMultipleStandardNumberMatching() throws Exception
    {
        Long bibID = null;
        Long bibID1 = null;
        BibMarc marc = null;
        try
        {
            //add some lccn's to find
            marc = new BibMarc();
            marc.setMaterialType(6);
            SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
            Subfield sub = new Subfield('a',"Test Multiple LCCN Tag");
            tag245.addSubfield(sub);
            marc.addTag(tag245);
            SubfieldTag tag10 = marc.createSubfieldTag(10, ' ', ' ');
            sub = new Subfield('a',"  12-345638");
            tag10.addSubfield(sub);
            marc.addTag(tag10);
            bibID = this.setup.addBib(this.setup.getSiteID(), marc);

            //remove the lccn tag
            marc.deleteTag(marc.getTag(10));

            //add several new lccn tags
            sub = new Subfield('a',"  12-345678");
            tag10.addSubfield(sub);
            marc.addTag(tag10);
            tag10 = marc.createSubfieldTag(10, ' ', ' ');
            sub = new Subfield('a',"  12-345638");
            tag10.addSubfield(sub);
            marc.addTag(tag10);

            //test to see if we can find this one again.
            BibMaster foundBib = BibMaster.findByRelaxedMatchingRules(marc, null ,0);
            assertEquals("marc and bib have same lccn but different when not normalized - should match",bibID,foundBib.getBibID());


            //Now create a MARC record which should match on LCCN, ISBN, and ISSN
            marc = new BibMarc();
            marc.setMaterialType(6);
            tag245 = marc.createSubfieldTag(245, '0', '0');
            sub = new Subfield('a',"Test Multiple LCCN Tag");
            tag245.addSubfield(sub);
            marc.addTag(tag245);
            // These indicators differ from the first record's blank ones, so the match cannot
            // depend on indicator values.
            marc.addTag(marc.createSubfieldTag(10, '0', '0', new Subfield('a', "12-345678")));
            marc.addTag(marc.createSubfieldTag(20, '0', '0', new Subfield('a', "0-345-35145-2")));
            marc.addTag(marc.createSubfieldTag(22, '0', '0', new Subfield('a', "0046-225x")));
            bibID1 = this.setup.addBib(this.setup.getSiteID(), marc);

            //Now add non-matching values alongside the existing ones
            marc.addTag(marc.createSubfieldTag(10, '0', '0', new Subfield('a', "Blah")));
            marc.addTag(marc.createSubfieldTag(20, '0', '0', new Subfield('a', "Blah")));
            marc.addTag(marc.createSubfieldTag(22, '0', '0', new Subfield('a', "Blah")));
            foundBib = BibMaster.findByStrictMatchingRules(marc, null, 0, false);
            assertEquals("multiple standard numbers should still result in match",bibID1, foundBib.getBibID());
        }
        finally
        {
            TestBibHelper.removeBib(bibID);
            TestBibHelper.removeBib(bibID1);
        }
    }

    /**
     * Verifies that strict matching finds a bib with the same LCCN even
     * when the title's non-filing indicator differs.
     */
    public void testFindByStrictMatchingRulesLCCNUseLooseMatching()
        throws Exception
    {
        Long bibID = null;
        BibMarc marc = null;
        final String TEST_TITLE = "The Test Strict Rules"
            + RandomHelper.getChars(5);

        BibMaster bib = null;

        try
        {
            marc = new BibMarc(2);
            SubfieldTag tag10 = marc.createSubfieldTag(10, ' ', ' ');
            Subfield sub = new Subfield('a', "2005-256543");
            tag10.addSubfield(sub);
            marc.addTag(tag10);
            SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
            sub = new Subfield('a',TEST_TITLE);
            tag245.addSubfield(sub);
            marc.addTag(tag245);

            bib = BibMaster.createBibMaster();
            bib.updateMARCData(marc);
            // The bib is written out before the finder runs so that the finder's query can see it.
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);
            EJBHelper.forceWrite(bib);
            bibID = bib.getBibID();

            marc = new BibMarc(2);
            tag10 = marc.createSubfieldTag(10, ' ', ' ');
            sub = new Subfield('a', "2005-256543");
            tag10.addSubfield(sub);
            marc.addTag(tag10);
            // A second indicator of 4 differs only in the title's non-filing count, unlike the
            // stored record's 0. The LCCN match must still hold.
            tag245 = marc.createSubfieldTag(245, '0', '4');
            sub = new Subfield('a',TEST_TITLE);
            tag245.addSubfield(sub);
            marc.addTag(tag245);

            BibMaster foundBib = BibMaster.findByStrictMatchingRules(
                marc, null, 0, false);
            assertEquals("Bibs should match on same LCCN with non-filing set to 0", bibID,
                foundBib.getBibID());

        }
        finally 
        {   
            EJBHelper.removeNoThrow(bib);
        }
    }

    /** Verify that a bib is still found by strict matching when the
     * non-filing indicator passed in differs from the stored one
     */
    public void testStrictMatchingWithNonFiling() throws Exception
    {
        Long bibID = null;
        Long siteID = this.setup.getSiteID();
        final String TEST_LCCN = RandomHelper.getLCCN();
        final String TEST_TITLE = "The " + RandomHelper.getTitle();
        try
        {
            BibMarc marc = new BibMarc(2);
            marc.addTag(
                marc.createSubfieldTag(10, ' ', ' ', 'a', 
                    TEST_LCCN ));
            marc.addTag(
                marc.createSubfieldTag(245, ' ', '0', 'a',
                    TEST_TITLE));
            bibID = this.setup.addBib(siteID, marc);

            //test to see that we can find the Bib with a different non-filing
            SubfieldTag theTag = (SubfieldTag) marc.getTag(245);
            theTag.setSecondIndicator('4');
            marc.deleteTag(245);
            marc.addTag(theTag);

            BibMaster bib = BibMaster.findByStrictMatchingRules(marc, null, 0, false);
            assertEquals("Should Match on NonFiling of 0", bibID,
                bib.getBibID());
        }
        finally
        {
            TestBibHelper.removeBib(bibID);
        }
    }

    /**
     * The following tests the general logic of findByStrictMatchingRules:
     * 1. It will find a bib if submitted MARC matches one bib in the 
     * DB
     * 2. It will NOT find a bib if, of two bibs in the system, it only matches
     * one of them and that is the bib we excluded.
     */
    public void testFindByStrictMatchingRules() throws Exception
    {
        Long bibID = null;
        BibMarc marc = null;
        // These are parallel arrays: each tag number at an index pairs with the value at the same
        // index.
        int [] stdnLoop = {10, 20, 22};
        String [] stdnValues = {"2005-256543", "0-937175-59-5", "1077-7199"};
        final String TEST_TITLE = "The Test Strict Rules"
            + RandomHelper.getChars(5);

        BibMaster bib = null;
        BibMaster bibNoMatch = null;
        SubfieldTag tagstdn = null;
        Subfield sub = null;

        try
        {
            //add the one bib that won't match in each scenario first
            marc = new BibMarc(2);

            // This bib carries all three numbers but a different title ("no match" prefix). Every
            // later bib shares a number with it, so strict matching must also check the title.
            for (int x=0; x<stdnLoop.length; x++)
            {
                tagstdn = marc.createSubfieldTag(stdnLoop[x],' ',' ');
                sub = new Subfield('a',stdnValues[x]);
                tagstdn.addSubfield(sub);
                marc.addTag(tagstdn);
            }
            SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
            sub = new Subfield('a',"no match"+TEST_TITLE);
            tag245.addSubfield(sub);
            marc.addTag(tag245);
            bibNoMatch = BibMaster.createBibMaster();
            bibNoMatch.updateMARCData(marc);
            bibNoMatch = EJBHelper.updateAndForceWriteTestOnly(bibNoMatch);

            for (int x=0; x<stdnLoop.length; x++)
            {
                try
                {
                    marc = new BibMarc(2);
                    tagstdn = marc.createSubfieldTag(stdnLoop[x],' ',' ');
                    sub = new Subfield('a',stdnValues[x]);
                    tagstdn.addSubfield(sub);
                    marc.addTag(tagstdn);
                    tag245 = marc.createSubfieldTag(245, '0', '0');
                    sub = new Subfield('a',TEST_TITLE);
                    tag245.addSubfield(sub);
                    marc.addTag(tag245);

                    bib = BibMaster.createBibMaster();
                    bib.updateMARCData(marc);
                    bib = EJBHelper.updateAndForceWriteTestOnly(bib);
                    bibID = bib.getBibID();

                    // should generate finder exception because it excludes
                    // the bib we are searching for
                    BibMaster foundBib = null;
                    // Excluding the only title-and-number match must give a FinderException. This
                    // shows that the same-number bib with the wrong title is never returned as a
                    // fallback.
                    try
                    {
                        foundBib = BibMaster.findByStrictMatchingRules(marc, bib.getBibID(), 0, false);
                        fail("Should not find this bib ID - we excluded it -- loop = "+x);
                    }
                    catch (FinderException fe)
                    {
                        //This is the expected behavior.
                    }
                    // should find the one bib 
                    try
                    {
                        foundBib = BibMaster.findByStrictMatchingRules(marc, null ,0, false);
                        assertEquals("Bibs should match on same "+stdnValues[x],bibID, foundBib.getBibID());
                    }
                    catch (FinderException ex)
                    {
                        fail("Got an finder exceptoin for "+stdnValues[x]);
                    }
                }
                finally
                {   
                    // Each pass removes its own bib, so the next pass sees only the non-matching
                    // bib plus its new one.
                    EJBHelper.removeNoThrow(bib);
                }
            }
        }
        finally
        {   
            EJBHelper.removeNoThrow(bibNoMatch);
        }
    }

    /**
     * With the district set to use the integrated shelf, a shelf bib must be invisible to both
     * strict and relaxed matching, even for its own MARC.
     */
    public void testFindByStrictMatchingRulesIgnoresShelfBibs() throws Exception {

        BibMarc marc = null;
        int [] stdnLoop = {10, 20, 22};
        String [] stdnValues = {"2005-256543", "0-937175-59-5", "1077-7199"};
        final String TEST_TITLE = "The Test Strict Rules" + RandomHelper.getChars(5);

        BibMaster bibNoMatch = null;
        SubfieldTag tagstdn = null;
        Subfield sub = null;

        try {
            // Tracking is started before the district change so that removeAdds in finally
            // restores the setting.
            setup.trackAdds();
            setup.add(TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf(true));

            //add the one bib that won't match in each scenario first
            marc = new BibMarc(4);

            for (int x=0; x<stdnLoop.length; x++) {
                tagstdn = marc.createSubfieldTag(stdnLoop[x],' ',' ');
                sub = new Subfield('a',stdnValues[x]);
                tagstdn.addSubfield(sub);
                marc.addTag(tagstdn);
            }
            SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
            sub = new Subfield('a',"no match"+TEST_TITLE);
            tag245.addSubfield(sub);
            marc.addTag(tag245);
            // An 856 $x of "Ktsid(1001)" makes the bib a shelf bib with shelf Ktsid 1001, as the
            // asserts below confirm.
            SubfieldTag tag856 = marc.createSubfieldTag(856,'0','4');
            sub = new Subfield('x',"Ktsid(1001)");
            tag856.addSubfield(sub);
            marc.addTag(tag856);
            bibNoMatch = BibMaster.createBibMaster();
            bibNoMatch.updateMARCData(marc);
            bibNoMatch = EJBHelper.updateAndForceWriteTestOnly(bibNoMatch);
            assertTrue(bibNoMatch.isShelfBib());
            assertEquals(new Long(1001),bibNoMatch.getShelfKtsid());

            try {
                // The record matches the stored bib exactly, so a FinderException here can only
                // come from the shelf exclusion.
                BibMaster.findByStrictMatchingRules(marc, null, 0, false);
                fail("Should not find it by strict!");    
            } catch (FinderException ex) {
                // shelf bibs are not found by strict matching
            }
            try {
                BibMaster.findByRelaxedMatchingRules(marc, null, 0);
                fail("Should not find it by relaxed!");    
            } catch (FinderException ex) {
                // shelf bibs are not found by relaxed matching
            }

        } finally {
            setup.removeAdds();
            // This bib was not added through setup, so removeAdds does not remove it and it must
            // be deleted on its own.
            EJBHelper.removeNoThrow(bibNoMatch);
        }
    }

    public void testFindByWebPathHeadingID()
        throws Exception
    {
        Long bibID = null;
        // The URL query value is "00001258" + "342" = "00001258342". Parsing the ID with new Long
        // gives 1258, and the finder is expected to locate the bib by that number alone.
        String webPathHeadingID = "00001258";
        try
        {
            bibID = TestBibHelper.addWebPathExpressBib(
                "Blue Monkeys", "http://www.headings.example/express.dll/856?h="+webPathHeadingID+"342");

            BibMaster bm = BibMaster.findByWebPathHeadingID(new Long(webPathHeadingID));
            assertEquals("Found wrong bib by WebPathExpressBib",
                bibID, bm.getBibID());

        }
        finally
        {
            TestBibHelper.removeBib(bibID);
        }

    }

    public void testFindWPEItemsPriorToUpdatedTime()
        throws Exception
    {
        Long bibID = null;
        String webPathHeadingID = "00001258";
        try
        {
            bibID = TestBibHelper.addWebPathExpressBib(
                "Blue Monkeys", "http://www.headings.example/express.dll/856?h="+webPathHeadingID+"342");

            Collection bibMasters = BibMaster.findWPEItemsPriorToUpdatedTime(
                TimestampHelper.getYesterday());
            // The bib was just created, so nothing qualifies as updated before yesterday.
            assertEquals("No WPE record", 0, bibMasters.size());

            // The pause makes "now" fall strictly after the bib's update timestamp, so the cutoff
            // below includes it.
            Thread.currentThread().sleep(1000);
            bibMasters = BibMaster.findWPEItemsPriorToUpdatedTime(
                TimestampHelper.getNow());
            // A count of exactly one holds only while no other WebPath Express bib exists.
            assertEquals("One WPE record", 1, bibMasters.size());

            BibMaster bm = (BibMaster)bibMasters.iterator().next();
            assertEquals("Found wrong bib by WebPathExpressBib",
                bibID, bm.getBibID());

        }
        finally
        {
            TestBibHelper.removeBib(bibID);
        }

    }

    public void testFindByDigitalContentProvider() throws Exception
    {
        try
        {
            this.setup.trackAdds();
            TestDigitalContentProvider provider1 =
                TestDigitalContentProvider.getInstance();
            this.setup.add( provider1 );
            TestDigitalContentProvider provider2 =
                TestDigitalContentProvider.getInstance();
            this.setup.add( provider2 );

            // Two bibs belong to provider1. One belongs to provider2, and one has no digital
            // content, so the finder must filter by provider and not just by being digital.
            TestBib targ1 = new TestBib();
            targ1.makeDigitalContent(
                provider1.getDigitalContentProviderID(),
                provider1.getBibType() );
            this.setup.add( targ1 );

            TestBib targ2 = new TestBib();
            targ2.makeDigitalContent(
                provider1.getDigitalContentProviderID(),
                provider1.getBibType() );
            this.setup.add( targ2 );

            TestBib miss1 = new TestBib();
            miss1.makeDigitalContent(
                provider2.getDigitalContentProviderID(),
                provider2.getBibType() );
            this.setup.add( miss1 );

            TestBib miss2 = new TestBib();
            this.setup.add( miss2 );

            Collection<BibMaster> c =
                BibMaster.findByDigitalContentProvider( provider1.getDigitalContentProviderID() );
            assertEquals("Should only get 2 bibs back", 2, c.size() );
            Iterator<BibMaster> iter = c.iterator();
            // The asserts expect the bibs back in the order they were added.
            BibMaster bm = iter.next();
            assertEquals("Should have the first target bib",
                targ1.getBibID(), bm.getBibID() );
            bm = iter.next();
            assertEquals("Should have the first target bib",
                targ2.getBibID(), bm.getBibID() );
        }
        finally
        {
            this.setup.removeAdds();
        }
    }

    public void testFindByStandardNumber() 
        throws Exception
    {
        // There is one slot per bib added below. The slots are filled in order, and all of them
        // are removed together in finally, including any left null.
        Long [] bibIDs = new Long[5];
        String lccn = "2005-256543";
        String isbn = "0-937175-59-5";
        String issn = "1077-7199";
        try
        {
            BibMarc marc = new BibMarc();
            marc.addTag(
                marc.createSubfieldTag(245, ' ', ' ',
                    new Subfield('a', RandomHelper.getTitle())));
            marc.addTag(marc.createSubfieldTag(10, ' ', ' ',
                new Subfield('a', lccn)));
            bibIDs[0] = this.setup.addBib(this.setup.getSiteID(), marc);

            Collection bibMasters = BibMaster.findByStandardNumber(10, lccn, 0);
            assertEquals("Find by LCCN failed", 1, bibMasters.size());
            assertEquals("Found wrong bib by LCCN",
                bibIDs[0], ((BibMaster)bibMasters.iterator().next()).getBibID());

            // scramble the LCCN slightly
            bibMasters = BibMaster.findByStandardNumber(10, "95-156543", 0);
            assertEquals("Found more than the expected bupkus", 0, bibMasters.size());

            bibMasters = BibMaster.findByStandardNumber(10, "a grossly invalid LCCN", 0);
            assertEquals("Found more than the expected bupkus", 0, bibMasters.size());

            // we added a Bib that had this MARC field, but not the ISBN field
            bibMasters = BibMaster.findByStandardNumber(20, lccn, 0);
            assertEquals("Found an LCCN when we asked for an ISBN", 0, bibMasters.size());

            // now add a bib with an ISBN number
            marc = new BibMarc();
            marc.addTag(
                marc.createSubfieldTag(245, ' ', ' ',
                    new Subfield('a', RandomHelper.getTitle())));
            marc.addTag(marc.createSubfieldTag(20, ' ', ' ',
                new Subfield('a', isbn)));
            bibIDs[1] = this.setup.addBib(this.setup.getSiteID(), marc);

            bibMasters = BibMaster.findByStandardNumber(20, isbn, 0);
            assertEquals("Find by ISBN failed", 1, bibMasters.size());
            assertEquals("Found wrong bib by ISBN",
                bibIDs[1], ((BibMaster)bibMasters.iterator().next()).getBibID());

            // scramble the ISBN slightly
            bibMasters = BibMaster.findByStandardNumber(20, "0-929239-99-7", 0);
            assertEquals("Found more than the expected bupkus", 0, bibMasters.size());

            bibMasters = BibMaster.findByStandardNumber(20, "a grossly invalid ISBN", 0);
            assertEquals("Found more than the expected bupkus", 0, bibMasters.size());

            // now add a bib with an ISSN number
            marc = new BibMarc();
            marc.addTag(
                marc.createSubfieldTag(245, ' ', ' ',
                    new Subfield('a', RandomHelper.getTitle())));
            marc.addTag(marc.createSubfieldTag(22, ' ', ' ',
                new Subfield('a', issn)));
            bibIDs[2] = this.setup.addBib(this.setup.getSiteID(), marc);

            bibMasters = BibMaster.findByStandardNumber(22, issn, 0);
            assertEquals("Find by ISSN failed", 1, bibMasters.size());
            assertEquals("Found wrong bib by ISSN",
                bibIDs[2], ((BibMaster)bibMasters.iterator().next()).getBibID());

            // scramble the ISSN slightly
            bibMasters = BibMaster.findByStandardNumber(22, "0029-0564", 0);
            assertEquals("Found more than the expected bupkus", 0, bibMasters.size());

            bibMasters = BibMaster.findByStandardNumber(22, "a grossly invalid ISSN", 0);
            assertEquals("Found more than the expected bupkus", 0, bibMasters.size());

            // Add another bib with the same LCCN 
            marc = new BibMarc();
            marc.addTag(
                marc.createSubfieldTag(245, ' ', ' ',
                    new Subfield('a', RandomHelper.getTitle())));
            marc.addTag(marc.createSubfieldTag(10, ' ', ' ',
                new Subfield('a', lccn)));
            bibIDs[3] = this.setup.addBib(this.setup.getSiteID(), marc);

            bibMasters = BibMaster.findByStandardNumber(10, lccn, 0);
            // Duplicates are allowed: both bibs with the LCCN come back. They are checked with
            // contains against entities fetched by primary key, so the order does not matter.
            assertEquals("Find by LCCN failed", 2, bibMasters.size());

            BibMaster bibMaster = BibMaster.findByPrimaryKey(bibIDs[0]);
            assertTrue("Found wrong bib by LCCN", bibMasters.contains(bibMaster));
            bibMaster = BibMaster.findByPrimaryKey(bibIDs[3]);
            assertTrue("Found wrong bib by LCCN", bibMasters.contains(bibMaster));

            //This should throw a BaseEXception
            try
            {
                // 47 is not one of the standard-number tags used here, and the finder must reject
                // it with a BaseException instead of returning empty.
                bibMasters = BibMaster.findByStandardNumber(47, isbn, 0);
                fail("Should have thrown a BaseException");
            }
            catch (BaseException be)
            {
                //Nothing should happen
            }          

            //Add another bib with the same ISBN but with an additional 
            // ISBN subfield
            marc = new BibMarc();
            marc.addTag(
                marc.createSubfieldTag(245, ' ', ' ',
                    new Subfield('a', RandomHelper.getTitle())));
            marc.addTag(marc.createSubfieldTag(20, ' ', ' ',
                new Subfield('a', "0-929239-99-7")));
            // The matching ISBN is in the second 020, so the finder must look at every occurrence
            // of the tag and not only the first.
            marc.addTag(marc.createSubfieldTag(20, ' ', ' ',
                new Subfield('a', isbn)));
            bibIDs[4] = this.setup.addBib(this.setup.getSiteID(), marc);


            bibMasters = BibMaster.findByStandardNumber(20, isbn, 0);
            assertEquals("Find by ISBN failed", 2, bibMasters.size());

            bibMaster = BibMaster.findByPrimaryKey(bibIDs[1]);
            assertTrue("Found wrong bib by LCCN", bibMasters.contains(bibMaster));
            bibMaster = BibMaster.findByPrimaryKey(bibIDs[4]);
            assertTrue("Found wrong bib by LCCN", bibMasters.contains(bibMaster));
        }
        finally
        {
            TestBibHelper.removeBibs(bibIDs);
        }
    }

    public void testFindByTextbookMatchingStrictMultipleISBNs() 
        throws Exception
    {
        // The stored textbook carries both ISBNs. Each lookup below offers only one of them.
        String [] isbns = RandomHelper.getISBNs(2);
        TestTextbook tb = new TestTextbook("test textbook", isbns);
        try
        {
            this.setup.trackAdds();
            this.setup.add(tb);

            BibMaster bm = BibMaster.findByPrimaryKey(tb.getBibID());
            TextbookMarc marc = (TextbookMarc) bm.retrieveMARCData();
            TextbookMarcVO vo = marc.getVO();
            // The ISBN list is replaced, not appended to, so each search record carries exactly
            // one ISBN.
            vo.setIsbns(new ArrayList<String>());
            vo.addIsbn(isbns[0]);
            TextbookMarc marc2 = new TextbookMarc(vo);

            //trying to find by the first ISBN should work...
            BibMaster bmMatch = BibMaster.findByTextbookMatchingRules(marc2, 
                null, true, null, 0, true);
            assertEquals("Wrong Bib", tb.getBibID(), bmMatch.getBibID());

            vo.setIsbns(new ArrayList<String>());
            vo.addIsbn(isbns[1]);
            TextbookMarc marc3 = new TextbookMarc(vo);

            bmMatch = BibMaster.findByTextbookMatchingRules(marc3, 
                null, true, null, 0, true);
            assertEquals("Wrong Bib", tb.getBibID(), bmMatch.getBibID());

            // The stored bib is rewritten with no ISBNs at all. After that, the lookup that
            // matched through the first ISBN must throw a FinderException.
            vo.setIsbns(new ArrayList<String>());
            TextbookMarc marc4 = new TextbookMarc(vo);
            bm.updateMARCData(marc4);
            bm = EJBHelper.updateAndForceWriteTestOnly(bm);

            try
            {
                BibMaster.findByTextbookMatchingRules(marc2, 
                    null, true, null, 0, true);
                fail("Should not find");
            }
            catch (FinderException ex)
            {  
            }
        }
        finally
        {
            this.setup.removeAdds();
        }
    }

    /**
     * A textbook with two ISBNs must be found by a relaxed lookup carrying either one alone, and
     * still be found after its stored ISBNs are removed.
     */
    public void testFindByTextbookMatchingRelaxedMultipleISBNs() throws Exception
    {
        TestTextbook tb = null;
        String[] isbns = RandomHelper.getISBNs(2);
        tb = new TestTextbook("test textbook", isbns);

        try
        {
            // Start tracking before the add, so removeAdds in the finally block removes the textbook.
            setup.trackAdds();
            setup.add(tb);

            BibMaster bm = BibMaster.findByPrimaryKey(tb.getBibID());
            TextbookMarc marc = (TextbookMarc) bm.retrieveMARCData();
            TextbookMarcVO vo = marc.getVO();

            // Clear the list so the lookup record carries only the first ISBN.
            vo.setIsbns(new ArrayList<String>());
            vo.addIsbn(isbns[0]);

            TextbookMarc marc2 = new TextbookMarc(vo);
            // Arguments as this file uses them: record to match, bib ID to exclude, strict flag,
            // parent bib ID, then supplement status (0 main, 1 teacher edition, 2 kit). A miss is
            // reported by FinderException, not null.
            BibMaster bmMatch = BibMaster.findByTextbookMatchingRules(marc2, null, false, null, 0,
                        true);
            assertEquals("Wrong Bib", tb.getBibID(), bmMatch.getBibID());

            vo.setIsbns(new ArrayList<String>());
            vo.addIsbn(isbns[1]);

            TextbookMarc marc3 = new TextbookMarc(vo);
            bmMatch = BibMaster.findByTextbookMatchingRules(marc3, null, false, null, 0,
                        true);
            assertEquals("Wrong Bib", tb.getBibID(), bmMatch.getBibID());

            // remove all of the 020's .. make sure we can still find it
            vo.setIsbns(new ArrayList<String>());
            TextbookMarc marc4 = new TextbookMarc(vo);
            bm.updateMARCData(marc4);
            // Force the write so the next lookup runs against a record with no 020 tags.
            bm = EJBHelper.updateAndForceWriteTestOnly(bm);

            // The stored record now has no 020 tags, yet a relaxed lookup still returns it.
            bmMatch = BibMaster.findByTextbookMatchingRules(marc2, null, false, null, 0,
                        true);
            assertEquals("Wrong Bib", tb.getBibID(), bmMatch.getBibID());

        }
        finally
        {
            // Removes every entity added since trackAdds.
            setup.removeAdds(); // will remove all entities added during the test
        }

    }

    public void testFindByTextbookMatchingStrict() throws Exception{
        Long bibID = null;
        Long bibIDTE = null;
            TextbookMarc marc = null;
            TextbookMarc marcTE = null;
            final String TEST_TITLE = "Test Strict Rules" + RandomHelper.getChars(5);
            String TEST_ISBN = RandomHelper.getISBN();
            String TEST_TK_TITLE = "Test Strict Rules" + RandomHelper.getChars(5) + " Teacher Edition";
            String TEST_TK_ISBN = RandomHelper.getISBN();
            String ISBN_2 = RandomHelper.getISBN();

            try
            {

                // String.valueOf(20) gives tag "20", the ISBN field (MARC 020).
                marc = setup.createTextbookMarc(new String[][] { { String.valueOf(20), "a", TEST_ISBN },
                            { "245", "a", TEST_TITLE } });
                // Main record and teacher edition get different material types, so each lookup can
                // match only its own.
                marc.setMaterialType(6);
                BibMaster bib = BibMaster.createBibMaster(false, 1);
                bib.updateMARCData(marc);
                // Force the write so the finders below see the stored MARC data.
                bib = EJBHelper.updateAndForceWriteTestOnly(bib);

                BibTextbook bt = bib.getBibTextbook();
                // Main record is status 0 with no parent; the teacher edition below is status 1 with
                // this bib as parent. Lookups pass the same pair to find each one.
                bt.setSupplementStatus(0L);
                bt = EJBHelper.updateAndForceWriteTestOnly(bt);

                bibID = bib.getBibID();

                // teacher edition record
                marcTE = setup.createTextbookMarc(new String[][] { { String.valueOf(20), "a", TEST_TK_ISBN },
                            { "245", "a", TEST_TK_TITLE } });
                marcTE.setMaterialType(5);

                BibMaster bibTE = BibMaster.createBibMaster(false, 1);
                bibTE.updateMARCData(marcTE);
                bibTE = EJBHelper.updateAndForceWriteTestOnly(bibTE);

                bt = bibTE.getBibTextbook();
                bt.setSupplementStatus(1L);
                bt.setParentBibID(bibID);
                bt = EJBHelper.updateAndForceWriteTestOnly(bt);

                bibIDTE = bibTE.getBibID();

                BibMaster foundBib = null;

                // passing in a bibID to exclude, should not find it
                try
                {
                    // Excluding the one record that matches must leave nothing.
                    foundBib = BibMaster.findByTextbookMatchingRules(marc, bib.getBibID(), true, null, 0, true);
                    fail("Should not find this bib ID - we excluded it");
                }
                catch (FinderException fe)
                {
                    // OK
                }

                try
                {
                    // The teacher edition is the only record with this parent and status, so excluding
                    // it leaves nothing.
                    foundBib = BibMaster.findByTextbookMatchingRules(marcTE, bibTE.getBibID(), true, bibID, 1, true);
                    fail("Should not find this bib ID - we excluded it");
                }
                catch (FinderException fe)
                {
                    // OK
                }

                try
                {
                    // The main record has no parent, so naming one makes it miss.
                    foundBib = BibMaster.findByTextbookMatchingRules(marc, null, true, bibID, 0, true);
                    fail("Should not find this bib ID - we sent in a parent");
                }
                catch (FinderException fe)
                {
                    // OK
                }

                foundBib = BibMaster.findByTextbookMatchingRules(marc, null, true, null, 0, true);
                assertEquals("The bibs should be duplicates", bibID, foundBib.getBibID());

                foundBib = BibMaster.findByTextbookMatchingRules(marcTE, null, true, bibID, 1, true);
                assertEquals("The bibs should be duplicates", bibIDTE, foundBib.getBibID());

                try
                {
                    // No record was given supplement status 2.
                    foundBib = BibMaster.findByTextbookMatchingRules(marcTE, null, true, bibID, 2, true);
                    fail("Should not find this bib ID - none are a kit");
                }
                catch (FinderException fe)
                {
                    // OK
                }

                try
                {
                    // Any parent ID other than bibID must miss; adding 500 only guarantees it differs.
                    foundBib = BibMaster.findByTextbookMatchingRules(marcTE, null, true, new Long(bibID.longValue() + 500L), 1,
                                true);
                    fail("Should not find this bib ID - parent is bogus");
                }
                catch (FinderException fe)
                {
                    // OK
                }

                // Strict matching needs an ISBN; the same title alone is not enough.
                TextbookMarc marcWithoutISBN = setup.createTextbookMarc(new String[][] { { "245", "a",
                            TEST_TITLE } });

                try
                {
                    foundBib = BibMaster.findByTextbookMatchingRules(marcWithoutISBN, null, true, null, 0, true);
                    fail("Should not find a blank ISBN");
                }
                catch (FinderException fe)
                {
                    // OK
                }

                // test the material type
                marc.setMaterialType(4);
                // Only the in-memory copy has type 4; the stored bib still has 6, so nothing matches
                // until the update below writes 4.
                try
                {
                    foundBib = BibMaster.findByTextbookMatchingRules(marc, null, true, null, 0, true);
                    fail("Should not find this bib ID - material type does not match");
                }
                catch (FinderException fe)
                {
                    // OK
                }

                bib.updateMARCData(marc);
                bib = EJBHelper.updateAndForceWriteTestOnly(bib);

                foundBib = BibMaster.findByTextbookMatchingRules(marc, null, true, null, 0, true);
                assertEquals("The bibs should be duplicates - title and material are the same", bibID, foundBib.getBibID());

                // a different ISBN - supposed not to find
                SubfieldTag tag = (SubfieldTag) marc.getTag(20);
                tag.addEditSubfield('a', ISBN_2);
                marc.updateTag(tag);

                try{
                    foundBib = BibMaster.findByTextbookMatchingRules(marc, null, true, null, 0,true);
                    fail("MARC has a different ISBN - shouldn't match");
                }
                catch(FinderException e){
                    //OK
                }
            }
            finally
            {
                // The teacher edition goes first because it names the main record as its parent.
                TestBibHelper.removeBib(bibIDTE); // remove the TE
                TestBibHelper.removeBib(bibID);
            }


    }

    public void testFindByTextbookMatchingStrict_MaxLength() throws Exception {
        Long bibID = null;
        Long bibIDTE = null;
            TextbookMarc marc = null;
            TextbookMarc marcTE = null;
            // Both titles are 78 characters and differ only in their last character, so only a key
            // built from the whole 245 keeps them apart.
            final String TEST_TITLE = "HIDDEN BY TIME SEEING THE PHYSICAL WORLD WITH HIGH SPEED CAMERAS EVENTS 123456";
            String TEST_ISBN = RandomHelper.getISBN();
            String TEST_TK_TITLE = "HIDDEN BY TIME SEEING THE PHYSICAL WORLD WITH HIGH SPEED CAMERAS EVENTS 123457";
            String TEST_TK_ISBN = RandomHelper.getISBN();
        try{
            // We are testing if the entire 245 tag is used for creating the key when 
            //checking strict matching
                marc = setup.createTextbookMarc(new String[][] { { String.valueOf(20), "a", TEST_ISBN },
                             { "245", "a", TEST_TITLE } });
                    marc.setMaterialType(6);
                    BibMaster bib = BibMaster.createBibMaster(false, 1);
                    bib.updateMARCData(marc);
                    bib = EJBHelper.updateAndForceWriteTestOnly(bib);

                    BibTextbook bt = bib.getBibTextbook();
                    bt.setSupplementStatus(0L);
                    bt = EJBHelper.updateAndForceWriteTestOnly(bt);

                    bibID = bib.getBibID();

         marcTE = setup.createTextbookMarc(new String[][] { { String.valueOf(20), "a", TEST_TK_ISBN },
                    { "245", "a", TEST_TK_TITLE} });
         marcTE.setMaterialType(5);

         BibMaster bibTE = BibMaster.createBibMaster(false, 1);
         bibTE.updateMARCData(marcTE);
         bibTE = EJBHelper.updateAndForceWriteTestOnly(bibTE);

         bt = bibTE.getBibTextbook();
         bt.setSupplementStatus(0L);
         bt.setParentBibID(bibID);
         bt = EJBHelper.updateAndForceWriteTestOnly(bt);

         bibIDTE = bibTE.getBibID();

         //strict find excluding the bib itself - should not find either
         try {
             // The only record with this title is excluded, and the teacher edition's title
             // differs in its last character, so strict matching finds nothing.
             BibMaster.findByTextbookMatchingRules(marc, bibID, true, null, 0, true);
             fail("Should not find either - title length is greater than 80 and " +
             "will not match and bibID is ignored");
         }catch(FinderException fe){
             //OK		 
         }

         //try strict find with bibID, should not find it, as bibIDs exclude
         try{
             BibMaster.findByTextbookMatchingRules(marcTE, bibTE.getBibID(), true, bibID, 1, true);
             fail("Should not find this bib ID - title shouldnt match even past 80 char");
         }catch(FinderException fe){
             //OK
         }
        }finally {
            TestBibHelper.removeBib(bibIDTE);
            TestBibHelper.removeBib(bibID);
        }
    }

    public void testFindByTextbookMatchingRelaxed() throws Exception
    {
        Long bibID = null;
        Long bibIDTE = null;
        TextbookMarc marc = null;
        TextbookMarc marcTE = null;
        // The random suffix keeps the title unique, so only this test's records can match.
        final String TEST_TITLE = "HIDDEN BY TIME SEEING THE PHYSICAL WORLD WITH HIGH SPEED CAMERAS EVENT 1"
                    + RandomHelper.getChars(5);
        String TEST_ISBN = RandomHelper.getISBN();
        String TEST_TK_TITLE = "HIDDEN BY TIME SEEING THE PHYSICAL WORLD WITH HIGH SPEED CAMERAS EVENT 1"
                    + RandomHelper.getChars(5) + " Teacher Edition";
        String TEST_TK_ISBN = RandomHelper.getISBN();
        String ISBN_2 = RandomHelper.getISBN();

        try
        {

            marc = setup.createTextbookMarc(new String[][] { { String.valueOf(20), "a", TEST_ISBN },
                        { "245", "a", TEST_TITLE } });
            marc.setMaterialType(6);
            BibMaster bib = BibMaster.createBibMaster(false, 1);
            bib.updateMARCData(marc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            BibTextbook bt = bib.getBibTextbook();
            bt.setSupplementStatus(0L);
            bt = EJBHelper.updateAndForceWriteTestOnly(bt);

            bibID = bib.getBibID();

            // teacher edition record
            marcTE = setup.createTextbookMarc(new String[][] { { String.valueOf(20), "a", TEST_TK_ISBN },
                        { "245", "a", TEST_TK_TITLE } });
            marcTE.setMaterialType(5);

            BibMaster bibTE = BibMaster.createBibMaster(false, 1);
            bibTE.updateMARCData(marcTE);

            bt = bibTE.getBibTextbook();
            bt.setSupplementStatus(1L);
            bt.setParentBibID(bibID);
            bt = EJBHelper.updateAndForceWriteTestOnly(bt);

            bibIDTE = bibTE.getBibID();

            BibMaster foundBib = null;

            // passing in a bibID to exclude, should not find it
            try
            {
                foundBib = BibMaster.findByTextbookMatchingRules(marc, bib.getBibID(), false, null, 0, true);
                fail("Should not find this bib ID - we excluded it");
            }
            catch (FinderException fe)
            {
                // OK
            }

            try
            {
                foundBib = BibMaster.findByTextbookMatchingRules(marcTE, bibTE.getBibID(), false, bibID, 1, true);
                fail("Should not find this bib ID - we excluded it");
            }
            catch (FinderException fe)
            {
                // OK
            }

            foundBib = BibMaster.findByTextbookMatchingRules(marc, null, false, null, 0, true);
            assertEquals("The bibs should be duplicates", bibID, foundBib.getBibID());

            foundBib = BibMaster.findByTextbookMatchingRules(marcTE, null, false, bibID, 1, true);
            assertEquals("The bibs should be duplicates", bibIDTE, foundBib.getBibID());

            try
            {
                foundBib = BibMaster.findByTextbookMatchingRules(marcTE, null, false, bibID, 2, true);
                fail("Should not find this bib ID - none are a kit");
            }
            catch (FinderException fe)
            {
                // OK
            }

            try
            {
                foundBib = BibMaster.findByTextbookMatchingRules(marcTE, null, false, new Long(bibID.longValue() + 500L), 1, true);
                fail("Should not find this bib ID - parent is bogus");
            }
            catch (FinderException fe)
            {
                // OK
            }


            // Check that relaxed matching finds records without an ISBN
            TextbookMarc marcWithoutISBN = setup.createTextbookMarc(new String[][] { { "245", "a",
                        TEST_TITLE } });
            marcWithoutISBN.setMaterialType(6);

            // Relaxed matching finds a record by title once the material type equals the stored one
            // (6 here).
            foundBib = BibMaster.findByTextbookMatchingRules(marcWithoutISBN, null, false, null, 0, true);
            assertEquals("The bibs should be duplicates", bibID, foundBib.getBibID());

            marcWithoutISBN = setup.createTextbookMarc(new String[][] { { "245", "a",
                        TEST_TK_TITLE } });
            marcWithoutISBN.setMaterialType(5);

            foundBib = BibMaster.findByTextbookMatchingRules(marcWithoutISBN, null, false, bibID, 1, true);
            assertEquals("The bibs should be duplicates", bibIDTE, foundBib.getBibID());

            // test the material type
            marc.setMaterialType(4);
            try
            {
                foundBib = BibMaster.findByTextbookMatchingRules(marc, null, false, null, 0, true);
                fail("Should not find this bib ID - material type does not match");
            }
            catch (FinderException fe)
            {
                // OK
            }

            bib.updateMARCData(marc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            foundBib = BibMaster.findByTextbookMatchingRules(marc, null, false, null, 0, true);
            assertEquals("The bibs should be duplicates - title and material are the same", bibID, foundBib.getBibID());

            // a different ISBN - supposed not to find
            SubfieldTag tag = (SubfieldTag) marc.getTag(20);
            tag.addEditSubfield('a', ISBN_2);
            marc.updateTag(tag);

            try{
                foundBib = BibMaster.findByTextbookMatchingRules(marc, null, false, null, 0,true);
                fail("MARC has a different ISBN - shouldn't match");
            }
            catch(FinderException e){
                //OK
            }

            // With no ISBN in the lookup, relaxed matching accepts the record by title and material
            // type even though the stored record keeps TEST_ISBN. A conflicting ISBN was rejected
            // just above.
            marc.deleteTag(20);
            foundBib = BibMaster.findByTextbookMatchingRules(marc, null, false, null, 0, true);
            assertEquals("Should match on exact record, one without ISBN", bibID, foundBib.getBibID());       

        }
        finally
        {
            TestBibHelper.removeBib(bibIDTE); // remove the TE
            TestBibHelper.removeBib(bibID);
        }

    }

    /**
     * Two identical 600 headings, trailing space included, must collapse into one BibHeadings row.
     */
    public void testHeadingsNoDups() throws Exception
    {
        BibMaster bib = null;
        String title = RandomHelper.getTitle();
        BibMarc marc = new BibMarc(2);
        marc.addTag(marc.createSubfieldTag(600, ' ', ' ', new Subfield('a', "test1Data ")));
        marc.addTag(marc.createSubfieldTag(600, ' ', ' ', new Subfield('a', "test1Data ")));
        marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', title)));

        try
        {
            bib = BibMaster.createBibMaster();
            bib.updateMARCData(marc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            String sqlStr = "Select count(*) from BibHeadings WHERE BibID = " + bib.getBibID()
                        + " AND TagNumber = 600 " + " AND TagType = " + MarcHelper.getTagType(600);

            long count = DbUtilCommon.getQueryCount(setup.getConnection(), sqlStr);
            assertEquals("Should not be indexing duplicate headings", 1L, count);

        } finally
        {
            EJBHelper.removeNoThrow(bib);
        }
    }

    /**
     * Expecting two rows under the tag type of 690 means 695 shares that tag type. Same text under
     * different tags is kept, unlike the repeated 600 in the test above.
     */
    public void testHeadingsNoDupsByTagType() throws Exception
    {
        BibMaster bib = null;
        String title = RandomHelper.getTitle();
        BibMarc marc = new BibMarc(2);
        marc.addTag(marc.createSubfieldTag(690, ' ', ' ', new Subfield('a', "test1Data ")));
        marc.addTag(marc.createSubfieldTag(695, ' ', ' ', new Subfield('a', "test1Data ")));
        marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', title)));

        try
        {
            bib = BibMaster.createBibMaster();
            bib.updateMARCData(marc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            String sqlStr = "Select count(*) from BibHeadings WHERE BibID = " + bib.getBibID()
                        + " AND TagType = " + MarcHelper.getTagType(690);

            long count = DbUtilCommon.getQueryCount(setup.getConnection(), sqlStr);
            assertEquals("Should be indexing duplicate headings for like TagTypes", 2L, count);

        } finally
        {
            EJBHelper.removeNoThrow(bib);
        }
    }

    /**
     * A 690 whose subfield 5 names site 1 is expected as a general heading, stored under siteID 0.
     */
    public void testSiteSpecificHeadingsForInvalidLibraryAreIndexedAsGeneral() throws Exception
    {
        BibMaster bib = null;
        String title = RandomHelper.getTitle();
        try
        {
            setup.trackAdds();

            BibMarc marc = new BibMarc(2);
            // tag 690 for library Destiny(1)
            SubfieldTag tag = marc.createSubfieldTag(690, ' ', ' ', new Subfield('a', "test1Data"));
            tag.addSubfield(new Subfield('5', "Destiny(1)"));
            marc.addTag(tag);
            marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', title)));

            bib = BibMaster.createBibMaster(false, 0);
            bib.updateMARCData(marc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            assertEquals(1L, DbUtilCommon.getQueryCount(setup.getConnection(), "Select count(*) from BibHeadings WHERE BibID = "
                        + bib.getBibID() + " AND DisplayKey = 'test1Data'\n AND siteID=0"));

        } finally
        {
            EJBHelper.removeNoThrow(bib);
            setup.removeAdds();
        }
    }

    public void testSiteSpecificHeadingsLibraryOnly() throws Exception
    {
        BibMaster bib = null;
        String title = RandomHelper.getTitle();
        Long siteID = setup.getSiteID();

        BibMarc marc = new BibMarc(2);
        // tag 690 for the test site's library
        SubfieldTag tag = marc.createSubfieldTag(690, ' ', ' ', new Subfield('a', "test1Data"));
        // Subfield 5 ties this 690 to the test site. The plain 695 with the same text is a separate
        // heading, so two rows share the display key.
        tag.addSubfield(new Subfield('5', "Destiny(" + siteID + ")"));
        marc.addTag(tag);
        marc.addTag(marc.createSubfieldTag(695, ' ', ' ', new Subfield('a', "test1Data")));
        marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', title)));

        try
        {
            bib = BibMaster.createBibMaster(false, 0);
            bib.updateMARCData(marc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            String sqlStr = "Select count(*) from BibHeadings WHERE BibID = " + bib.getBibID()
                        + " AND DisplayKey = 'test1Data'";

            long count = DbUtilCommon.getQueryCount(setup.getConnection(), sqlStr);
            assertEquals("Should be indexing duplicate headings for like TagTypes", 2L, count);

        } finally
        {
            EJBHelper.removeNoThrow(bib);
        }
    }

    /**
     * A site-specific 690 must be indexed once for the first bib at the test site, even though a
     * second bib of another type carries the same MARC data.
     */
    public void testLocalSubjectOverridesSiteSpecificHeadings() throws Exception
    {
        BibMaster bib = null;
        BibMaster bibMedia = null;

        String title = RandomHelper.getTitle();
        Long siteID = setup.getSiteID();
        BibMarc marc = new BibMarc(2);
        // tag 690 for the test site's library
        SubfieldTag tag = marc.createSubfieldTag(690, ' ', ' ', new Subfield('a', "test1Data "));
        tag.addSubfield(new Subfield('5', "Destiny(" + siteID + ")"));
        marc.addTag(tag);

        marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', title)));

        try
        {
            bib = BibMaster.createBibMaster(false, 0);
            bib.updateMARCData(marc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            // now change the type
            bibMedia = BibMaster.createBibMaster(false, 2);
            bibMedia.updateMARCData(marc);
            bibMedia = EJBHelper.updateAndForceWriteTestOnly(bibMedia);

            String sqlStr = "Select count(*) from BibHeadings WHERE BibID = " + bib.getBibID()
                        + " AND TagNumber = 690 " + " AND TagType = " + MarcHelper.getTagType(690)
                        + " AND SiteID=" + siteID;

            long count = DbUtilCommon.getQueryCount(setup.getConnection(), sqlStr);
            assertEquals("Should not be indexing duplicate headings", 1L, count);

        } finally
        {
            EJBHelper.removeNoThrow(bib);
            EJBHelper.removeNoThrow(bibMedia);
        }

    }

    /*
     * Test building system control number headings for the configured valid prefixes
     */
    public void testHeadingBuildWithSystemControlNumberFlag() throws Exception 
    {
        Connection conn = setup.getConnection();
        BibMaster bib = null;
        BibMarc marc = new BibMarc(2);
        marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a',"(OCoLC) 00045678")));
        marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a',"(OCmLC) 00056789")));
        marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a',"(OCxLC) 00023456")));
        // Edge cases: a prefix with no number, and a value with no prefix at all.
        marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a',"(OCaLC)")));
        marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a',"BR567")));
        marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a',"OCLC Title")));
        // Kept so the finally block can restore the prior setting and later tests see the original
        // prefix list.
        String origProp = System.getProperty("VALID_SYSTEM_CONTROL_PREFIXES");
        try 
        {
            // Only the OCoLC prefix is valid here. Its number must be indexed both as written
            // (00045678) and with leading zeros stripped (45678).
            DestinySystemProperties.setProperty("VALID_SYSTEM_CONTROL_PREFIXES","OCoLC");
            bib = BibMaster.createBibMaster();
            bib.updateMARCData(marc);
            // Reassigned because the written entity is returned, and the later getBibID and remove
            // calls must use that instance.
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            // Reused unchanged after the second write, so both counts cover the same bib, tag type
            // and collection type.
            String sqlStr = "Select count(*) from BibHeadings WHERE BibID = " 
                + bib.getBibID() +" AND TagType = "+9 + " AND CollectionType = "+0;				
            long count = DbUtilCommon.getQueryCount(conn,sqlStr);
            assertEquals("Should have 2 entries",7,count);

            assertEquals(1,DbUtilCommon.getQueryCount(conn,"SELECT COUNT(*) FROM BibHeadings WHERE BibID = " + bib.getBibID()
                    + " AND TagType = " + 9 + " AND SearchKey = '00045678'"));
            assertEquals(1,DbUtilCommon.getQueryCount(conn,"SELECT COUNT(*) FROM BibHeadings WHERE BibID = " + bib.getBibID()
                    + " AND TagType = " + 9 + " AND SearchKey = '45678'"));

            // Swaps the valid prefixes after the first write. The same record must now yield 9
            // type-9 headings, up from 7, plus padded and unpadded keys for both newly valid
            // numbers.
            DestinySystemProperties.setProperty("VALID_SYSTEM_CONTROL_PREFIXES","OCmLC,OCxLC");
            // Marks the same record dirty again so the second updateMARCData is taken as new data.
            // The asserts below depend on the headings being rebuilt under the new prefix list.
            marc.setDirty(true);
            bib.updateMARCData(marc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);
            count = DbUtilCommon.getQueryCount(setup.getConnection(),sqlStr);
            assertEquals("Should have 4 entries",9,count);	

            assertEquals(1,DbUtilCommon.getQueryCount(conn,"SELECT COUNT(*) FROM BibHeadings WHERE BibID = " + bib.getBibID()
                    + " AND TagType = " + 9 + " AND SearchKey = '00056789'"));
            assertEquals(1,DbUtilCommon.getQueryCount(conn,"SELECT COUNT(*) FROM BibHeadings WHERE BibID = " + bib.getBibID()
                    + " AND TagType = " + 9 + " AND SearchKey = '56789'"));

            assertEquals(1,DbUtilCommon.getQueryCount(conn,"SELECT COUNT(*) FROM BibHeadings WHERE BibID = " + bib.getBibID()
                    + " AND TagType = " + 9 + " AND SearchKey = '00023456'"));
            assertEquals(1,DbUtilCommon.getQueryCount(conn,"SELECT COUNT(*) FROM BibHeadings WHERE BibID = " + bib.getBibID()
                    + " AND TagType = " + 9 + " AND SearchKey = '23456'"));
        }
        finally 
        {
            DestinySystemProperties.setProperty("VALID_SYSTEM_CONTROL_PREFIXES",origProp);
            // bib may still be null if creation failed; the NoThrow removal keeps the finally from
            // hiding the original failure.
            EJBHelper.removeNoThrow(bib);
        }	

    }

    /*
     * Test that headings of a library bib get the library collection type
     */
    public void testHeadingsBuildWithLibraryCollectionType() throws Exception
    {
        BibMaster bib = null;
        BibMarc marc = new BibMarc(2);
        marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a',RandomHelper.getTitle())));
        try
        {
            bib = BibMaster.createBibMaster();
            bib.updateMARCData(marc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            String sqlStr = "Select count(*) from BibHeadings WHERE BibID = " 
                + bib.getBibID() + " AND CollectionType = "+0;				
            long count = DbUtilCommon.getQueryCount(setup.getConnection(),sqlStr);
            // A bib made with the no-argument factory gets collection type 0. The single 245
            // yields 3 headings, all of type 0.
            assertEquals("Should have a collection type of library",new Long(3).longValue(),count);			
        }
        finally
        {
            EJBHelper.removeNoThrow(bib);
        }	

    }



    /*
     * Test that headings of a media bib get the media collection type
     */
    public void testHeadingsBuildWithMediaCollectionType() throws Exception
    {
        BibMaster bib = null;
        BibMarc marc = new BibMarc(2);
        marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a',RandomHelper.getTitle())));
        try
        {
            // The 2 matches the CollectionType the query below checks for. All 3 headings must
            // carry it.
            bib = BibMaster.createBibMaster(false, 2);
            bib.updateMARCData(marc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            String sqlStr = "Select count(*) from BibHeadings WHERE BibID = " 
                + bib.getBibID() + " AND CollectionType = "+2;				
            long count = DbUtilCommon.getQueryCount(setup.getConnection(),sqlStr);
            assertEquals("Should have a collection type of media",new Long(3).longValue(),count);
        }
        finally
        {
            EJBHelper.removeNoThrow(bib);
        }	

    }


    public void testRebuildHeadingsBuildWithPrimaryLanguageTag() throws Exception
    {
        BibMaster bib = null;
        BibMarc marc = new BibMarc(2);
        marc.build008Tag();
        FixedTag fixedTag = (FixedTag) marc.getTag(8);
        // positions 35-37 of the 008 hold the language code
        StringBuffer buffer = new StringBuffer(fixedTag.getTagData());
        // StringBuffer.replace ends exclusive, so (35,38) overwrites exactly the three characters
        // at 35-37. The mixed case "EnG" must still resolve to English, so the code lookup is
        // expected to ignore case.
        buffer.replace(35,38,"EnG");
        fixedTag.setTagData(buffer.toString());
        marc.updateTag(fixedTag);

        try
        {
            bib = BibMaster.createBibMaster(false,0);
            bib.updateMARCData(marc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            String sqlStr = "Select count(*) from BibHeadings WHERE BibID = " 
                + bib.getBibID() + " AND TagType = "+6 + " AND TagNumber = " + 8 + " AND DisplayKey='English'";	

            long count = DbUtilCommon.getQueryCount(setup.getConnection(),sqlStr);
            assertEquals("Should have one record with Tag Number 008 and TagType 6, English",new Long(1).longValue(),count);			
        }
        finally
        {
            EJBHelper.removeNoThrow(bib);
        }	

    }

    public void testRebuildHeadingsBuildWithPrimaryLanguageEmptyTag() throws Exception
    {
        BibMaster bib = null;
        BibMarc marc = new BibMarc(2);
        marc.build008Tag();
        FixedTag fixedTag = (FixedTag) marc.getTag(8);
        StringBuffer buffer = new StringBuffer(fixedTag.getTagData());
        // Blanks in the language positions must yield no 008 language heading.
        buffer.replace(35,38,"   ");
        fixedTag.setTagData(buffer.toString());
        marc.updateTag(fixedTag);

        try
        {
            bib = BibMaster.createBibMaster(false,0);
            bib.updateMARCData(marc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            String sqlStr = "Select count(*) from BibHeadings WHERE BibID = " 
                + bib.getBibID() + " AND TagType = "+6 + " AND TagNumber = " + 8;	

            long count = DbUtilCommon.getQueryCount(setup.getConnection(),sqlStr);
            assertEquals("Should have one record with Tag Number 008 and TagType 6 for empty code",new Long(0).longValue(),count);			
        }
        finally
        {
            EJBHelper.removeNoThrow(bib);
        }	

    }


    public void testRebuildHeadingsBuildWithPrimaryLanguageNonMatchingCode() throws Exception
    {
        BibMaster bib = null;
        BibMarc marc = new BibMarc(2);
        marc.build008Tag();
        FixedTag fixedTag = (FixedTag) marc.getTag(8);
        StringBuffer buffer = new StringBuffer(fixedTag.getTagData());
        // A code with no known name must yield no heading rather than one with an empty or raw
        // display key.
        buffer.replace(35,38,"xxx");
        fixedTag.setTagData(buffer.toString());
        marc.updateTag(fixedTag);

        try
        {
            bib = BibMaster.createBibMaster(false,0);
            bib.updateMARCData(marc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            String sqlStr = "Select count(*) from BibHeadings WHERE BibID = " 
                + bib.getBibID() + " AND TagType = "+6 + " AND TagNumber = " + 8;	

            long count = DbUtilCommon.getQueryCount(setup.getConnection(),sqlStr);
            assertEquals("Should have one record with Tag Number 008 and TagType 6 for xxx",new Long(0).longValue(),count);			
        }
        finally
        {
            EJBHelper.removeNoThrow(bib);
        }	

    }


    public void testRebuildHeadingsBuildWithPrimaryLanguageTagChecksForDuplicate() throws Exception
    {
        BibMaster bib = null;
        BibMarc marc = new BibMarc(2);
        marc.build008Tag();
        // Going by the test name, an 041 entry that repeats the primary language must not get a
        // heading of its own. Zero 041 headings are expected.
        marc.addTag(marc.createSubfieldTag(41,' ',' ',new Subfield('a',"eng")));

        try
        {
            bib = BibMaster.createBibMaster(false,0);
            bib.updateMARCData(marc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            String sqlStr = "Select count(*) from BibHeadings WHERE BibID = " 
                + bib.getBibID() + " AND TagType = "+6 + " AND TagNumber = " + 8;	

            long count = DbUtilCommon.getQueryCount(setup.getConnection(),sqlStr);

            sqlStr = "Select count(*) from BibHeadings WHERE BibID = " 
                + bib.getBibID() + " AND TagType = "+6 + " AND TagNumber = " + BibMarc.MARC_LANGUAGE_TAGS[0];	

            count = DbUtilCommon.getQueryCount(setup.getConnection(),sqlStr);
            assertEquals("Should not have any 41 tags",new Long(0).longValue(),count);			
        }
        finally
        {
            EJBHelper.removeNoThrow(bib);
        }	

    }

    /* Headings of an AWOL record that has been converted to RDA.
    */
    public void testRebuildHeadingsForAwolWithRda() throws Exception
    {

        BibMaster bib = null;
        BibMarc marc = new BibMarc(2);
        marc.build008Tag();
        marc.addTag(marc.createFixedTag(1,"fol12345678"));
        marc.addTag(BibMarc.createNewSubFieldTag(245,'0','0',new Subfield [] { 
                new Subfield('a',"Title"), 
        }));
        // After RDA conversion the 001 heading of type 0 carries the rda prefix
        // ("rdafol12345678"). The unprefixed value is kept under type 13.
        marc = MarcHelper.convertRecordToRda(marc);

    try
    {
            // Set inside try and removed in finally so AWOL emulation never leaks into other
            // tests.
            EntityTestSetup.setTestingSystemProperty("AWOL_EMULATION","true");
            bib = BibMaster.createBibMaster(false,0);
            bib.updateMARCData(marc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            // the converted record's 001 heading carries the rda prefix
            assertEquals("rdafol12345678",DbUtilCommon.getQueryString(setup.getConnection(),"Select DisplayKey from BibHeadings WHERE BibID = " 
                    + bib.getBibID() + " AND TagType = "+0 + " AND TagNumber = 1"));

            // The type-13 heading keeps the plain control number, so the record is still reachable
            // by its unconverted number.
            assertEquals("fol12345678",DbUtilCommon.getQueryString(setup.getConnection(),"Select DisplayKey from BibHeadings WHERE BibID = " 
                    + bib.getBibID() + " AND TagType = "+13 + " AND TagNumber = 1"));
        }
        finally
        {
            EJBHelper.removeNoThrow(bib);	
            EntityTestSetup.removeTestingSystemProperty("AWOL_EMULATION");
        }	

    }

    public void testRebuildHeadingsForAwolWithAACR2() throws Exception
    {

        BibMaster bib = null;
        BibMarc marc = new BibMarc(2);
        marc.build008Tag();
        marc.addTag(marc.createFixedTag(1,"fol12345678"));
        marc.addTag(BibMarc.createNewSubFieldTag(245,'0','0',new Subfield [] { 
                new Subfield('a',"Title"), 
        }));		

        try
        {
            EntityTestSetup.setTestingSystemProperty("AWOL_EMULATION","true");
            bib = BibMaster.createBibMaster(false,0);
            bib.updateMARCData(marc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            String sqlStr = "Select DisplayKey from BibHeadings WHERE BibID = " 
                + bib.getBibID() + " AND TagType = "+0 + " AND TagNumber = 1";	

            assertEquals("fol12345678",DbUtilCommon.getQueryString(setup.getConnection(),sqlStr));
        }
        finally
        {
            EJBHelper.removeNoThrow(bib);
            EntityTestSetup.removeTestingSystemProperty("AWOL_EMULATION");
        }	

    }

    public void testFindByAllianceControlNumber() throws Exception
    {

        BibMaster bib = null;
        BibMarc marc = new BibMarc(2);
        marc.build008Tag();
        marc.addTag(marc.createFixedTag(1,"fol12345678"));
        marc.addTag(BibMarc.createNewSubFieldTag(245,'0','0',new Subfield [] { 
                new Subfield('a',"Title"), 
        }));
        marc = MarcHelper.convertRecordToRda(marc);

        try
        {
            EntityTestSetup.setTestingSystemProperty("AWOL_EMULATION","true");
            bib = BibMaster.createBibMaster(false,0);
            bib.updateMARCData(marc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            // Looks up the converted record by its prefixed number. The 001 it returns still
            // displays without the prefix.
            BibMaster bm2 = BibMaster.findByAWOLControlNumber(0,"rdafol12345678");

            BibMarc m2 = bm2.retrieveMARCData();
            Tag t1 = m2.getTag(1);
            assertNotNull(t1);
            assertEquals("fol12345678",t1.getDisplayable());

            // The second finder must reach the same RDA record from the plain number.
            bm2 = BibMaster.findByAWOL_RDA_AACR2_ControlNumber(0,"fol12345678");			

            m2 = bm2.retrieveMARCData();
            t1 = m2.getTag(1);
            assertNotNull(t1);
            assertEquals("fol12345678",t1.getDisplayable());
        }
        finally
        {
            EJBHelper.removeNoThrow(bib);
            EntityTestSetup.removeTestingSystemProperty("AWOL_EMULATION");
        }			

    }

    public void testFindByAllianceControlNumberAACR2() throws Exception
    {

        BibMaster bib = null;
        BibMarc marc = new BibMarc(2);
        marc.build008Tag();
        marc.addTag(marc.createFixedTag(1,"fol12345678"));
        marc.addTag(BibMarc.createNewSubFieldTag(245,'0','0',new Subfield [] { 
                new Subfield('a',"Title"), 
        }));

        try
        {
            EntityTestSetup.setTestingSystemProperty("AWOL_EMULATION","true");
            bib = BibMaster.createBibMaster(false,0);
            bib.updateMARCData(marc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            // Unconverted (AACR2) record: the plain control number alone must find it.
            BibMaster bm2 = BibMaster.findByAWOLControlNumber(0,"fol12345678");
            BibMarc m2 = bm2.retrieveMARCData();
            Tag t1 = m2.getTag(1);
            assertNotNull(t1);
            assertEquals("fol12345678",t1.getDisplayable());			
        }
        finally
        {
            EJBHelper.removeNoThrow(bib);
            EntityTestSetup.removeTestingSystemProperty("AWOL_EMULATION");
        }			

    }

    public void testRebuildHeadingsBuildWithOneSecondaryLanguageTag() throws Exception
    {
        BibMaster bib = null;
        BibMarc marc = new BibMarc(2);
        marc.addTag(marc.createSubfieldTag(41,' ',' ',new Subfield('a',"tam")));

        try
        {
            // The value object is built reflectively here, but through EJBHelper.getVO in the
            // tests below. Both paths must yield a bib that accepts the 041 data.
            BibMasterClientVO value = (BibMasterClientVO)MagicVOBuilder.buildVO(BibMasterClientVO.class);
            value.setTitle("Title 1");
            value.setCollectionType(0);

            BibLibraryVO blv = (BibLibraryVO)EJBHelper.getVO(BibLibraryVO.class);
            value.setBibLibraryValue(blv);

            bib = BibMaster.createBibMaster(value);
            bib.updateMARCData(marc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            String sqlStr = "Select count(*) from BibHeadings WHERE BibID = " 
                + bib.getBibID() + " AND TagType = "+6 + " AND TagNumber = " + BibMarc.MARC_LANGUAGE_TAGS[0];	

            long count = DbUtilCommon.getQueryCount(setup.getConnection(),sqlStr);
            assertEquals("Should have one record with Tag Number 041 and TagType 6",new Long(1).longValue(),count);			
        }
        finally
        {
            EJBHelper.removeNoThrow(bib);
        }	

    }


    public void testRebuildHeadingsBuildWithOneSecondaryLanguageTagSecondIndicator() throws Exception
    {
        BibMaster bib = null;
        BibMarc marc = new BibMarc(2);
        // Same 041 as the test above, but with second indicator '1' in place of blank. No 041
        // heading is expected with this indicator.
        marc.addTag(marc.createSubfieldTag(41,' ','1',new Subfield('a',"tam")));

        try
        {
            BibMasterClientVO value = (BibMasterClientVO)EJBHelper.getVO(BibMasterClientVO.class);
            value.setTitle("Title 1");
            value.setCollectionType(0);

            BibLibraryVO blv = (BibLibraryVO)EJBHelper.getVO(BibLibraryVO.class);
            value.setBibLibraryValue(blv);

            bib = BibMaster.createBibMaster(value);
            bib.updateMARCData(marc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            String sqlStr = "Select count(*) from BibHeadings WHERE BibID = " 
                + bib.getBibID() + " AND TagType = "+6 + " AND TagNumber = " + BibMarc.MARC_LANGUAGE_TAGS[0];	

            long count = DbUtilCommon.getQueryCount(setup.getConnection(),sqlStr);
            assertEquals("Should have no record with Tag Number 041 and TagType 6",new Long(0).longValue(),count);			
        }
        finally
        {
            EJBHelper.removeNoThrow(bib);
        }	

    }


    public void testRebuildHeadingsBuildWithMultipleSecondaryLanguageTagsUniCodeCharacters_TestOnlyFile() throws Exception
    {
        BibMaster bib = null;
        BibMarc marc = new BibMarc(2);
        marc.addTag(marc.createSubfieldTag(41,' ',' ',new Subfield('a',"tst")));
        File f = new File(FileHelper.getTmpDir() + "unicode.txt");

        // language code file mapping the code "tst" to a unicode display name
        FileHelper.writeLine("tst \u00fd\u015f", f.getAbsoluteFile(), "UTF-8", false);
        try
        {
            BibMasterClientVO value = (BibMasterClientVO)EJBHelper.getVO(BibMasterClientVO.class);
            value.setTitle("Title 1");
            value.setCollectionType(0);

            BibLibraryVO blv = (BibLibraryVO)EJBHelper.getVO(BibLibraryVO.class);
            value.setBibLibraryValue(blv);

            bib = BibMaster.createBibMaster(value);
            // Set before updateMARCData so the headings built during that call use this file's
            // code list.
            bib.TESTONLY_setLanguageCodeWithFile(f.getAbsolutePath());
            bib.updateMARCData(marc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            String sqlStr = "Select count(*) from BibHeadings WHERE BibID = " 
                + bib.getBibID() + " AND TagType = "+6 + " AND TagNumber = " + BibMarc.MARC_LANGUAGE_TAGS[0]+" AND DisplayKey= N'\u00fd\u015f'";	

            long count = DbUtilCommon.getQueryCount(setup.getConnection(),sqlStr);
            assertEquals("Should have one record with Tag Number 041 and TagType 6, tst",new Long(1).longValue(),count);			
        }
        finally
        {
            EJBHelper.removeNoThrow(bib);
            // Removes the temporary code file even when an assert fails.
            f.delete();
        }	

    }

    /**
     * Several 041 tags, one per language code. Checks that known codes get a TagType 6 heading
     * with the language name, including a non-ASCII name, and that the "|||" code gets none.
     */
    public void testRebuildHeadingsBuildWithMultipleSecondaryLanguageTagsUniCodeCharacters() throws Exception
        {
        BibMaster bib = null;

        BibMarc marc = new BibMarc(2);

        // Build up a record with several 041 tags
        marc.addTag(marc.createSubfieldTag(41, ' ', ' ', new Subfield('a', "mos")));
        marc.addTag(marc.createSubfieldTag(41, ' ', ' ', new Subfield('a', "nob")));
        // This code produces no heading, so only two headings are expected below, not three.
        marc.addTag(marc.createSubfieldTag(41, ' ', ' ', new Subfield('a', "|||")));

        try
            {
            BibMasterClientVO value = (BibMasterClientVO) EJBHelper.getVO(BibMasterClientVO.class);
            value.setTitle("Title 1");
            value.setCollectionType(0);
            BibLibraryVO blv = (BibLibraryVO) EJBHelper.getVO(BibLibraryVO.class);
            value.setBibLibraryValue(blv);
            bib = BibMaster.createBibMaster(value);
            bib.updateMARCData(marc);
            // Forces the pending writes before the direct SQL counts below read BibHeadings.
            EJBHelper.forceWrite();

            // Verify that we would now have one tag with that 041 tag number
            String sqlStr = "Select count(*) from BibHeadings WHERE BibID = " + bib.getBibID()
                    + " AND TagType = " + 6 + " AND TagNumber = "
                    + BibMarc.MARC_LANGUAGE_TAGS[0] + " AND DisplayKey='Moor\u00e9'";
            // The expected display name contains a non-ASCII é, so this checks that the non-ASCII
            // name is stored and matched.
            long count = DbUtilCommon.getQueryCount(setup.getConnection(), sqlStr);
            assertEquals("Should have one record with Tag Number 041 and TagType 6, Moor\u00e9 ", 1, count);

            sqlStr = "Select count(*) from BibHeadings WHERE BibID = " + bib.getBibID()
            + " AND TagType = " + 6 + " AND TagNumber = "
            + BibMarc.MARC_LANGUAGE_TAGS[0] + " AND DisplayKey=N'Norwegian'";
            count = DbUtilCommon.getQueryCount(setup.getConnection(), sqlStr);
            assertEquals("Should have one record with Tag Number 041 and TagType 6, Norwegian", 1, count);

            sqlStr = "Select count(*) from BibHeadings WHERE BibID = " + bib.getBibID()
            + " AND TagType = " + 6 + " AND TagNumber = "
            + BibMarc.MARC_LANGUAGE_TAGS[0];
            count = DbUtilCommon.getQueryCount(setup.getConnection(), sqlStr);
            // The total is 2, from "mos" and "nob" only.
            assertEquals("Should have one record with Tag Number 041 and TagType 6, |||", 2, count);
            }
        finally
            {
            // bib is still null here if creation threw.
            EJBHelper.removeNoThrow(bib);
            }
        }

    /**
     * Several 041 tags plus one tag whose subfields match nothing. Only the known codes may yield
     * TagType 6 headings.
     */
    public void testRebuildHeadingsBuildWithMultipleSecondaryLanguageTags() throws Exception
        {
        BibMaster bib = null;

        BibMarc marc = new BibMarc(2);

        // Build up a record with several 041 tags
        marc.addTag(marc.createSubfieldTag(41, ' ', ' ', new Subfield('a', "tam")));
        marc.addTag(marc.createSubfieldTag(41, ' ', ' ', new Subfield('a', "spa")));
        // "xxx" produces no heading, so the total below is two.
        marc.addTag(marc.createSubfieldTag(41, ' ', ' ', new Subfield('a', "xxx")));

        // add a tag with sub fields that do not match anything.  it should be ignored.
        List<Subfield> sublist = new ArrayList<Subfield>();
        sublist.add( new Subfield('a', "e------"));
        sublist.add(new Subfield('a', "e-fr---"));
        // Neither subfield of this tag produces a heading, so the total stays at two.
        marc.addTag(marc.createSubfieldTag(41, ' ', ' ', sublist));

        try
            {
            BibMasterClientVO value = (BibMasterClientVO) EJBHelper.getVO(BibMasterClientVO.class);
            value.setTitle("Title 1");
            value.setCollectionType(0);
            BibLibraryVO blv = (BibLibraryVO) EJBHelper.getVO(BibLibraryVO.class);
            value.setBibLibraryValue(blv);
            bib = BibMaster.createBibMaster(value);
            bib.updateMARCData(marc);
            // The entity returned from the write replaces bib, so the finally block removes that
            // instance.
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            // Verify that we would now have one tag with that 041 tag number
            String sqlStr = "Select count(*) from BibHeadings WHERE BibID = " + bib.getBibID()
                    + " AND TagType = " + 6 + " AND TagNumber = "
                    + BibMarc.MARC_LANGUAGE_TAGS[0] + " AND DisplayKey='Tamil'";
            long count = DbUtilCommon.getQueryCount(setup.getConnection(), sqlStr);
            assertEquals("Should have one record with Tag Number 041 and TagType 6, Tamil", 1, count);

            sqlStr = "Select count(*) from BibHeadings WHERE BibID = " + bib.getBibID()
            + " AND TagType = " + 6 + " AND TagNumber = "
            + BibMarc.MARC_LANGUAGE_TAGS[0] + " AND DisplayKey='Spanish'";
            count = DbUtilCommon.getQueryCount(setup.getConnection(), sqlStr);
            assertEquals("Should have one record with Tag Number 041 and TagType 6, Spanish", 1, count);

            sqlStr = "Select count(*) from BibHeadings WHERE BibID = " + bib.getBibID()
            + " AND TagType = " + 6 + " AND TagNumber = "
            + BibMarc.MARC_LANGUAGE_TAGS[0];
            count = DbUtilCommon.getQueryCount(setup.getConnection(), sqlStr);
            assertEquals("Should have one record with Tag Number 041 and TagType 6, xxx", 2, count);
            }
        finally
            {
            EJBHelper.removeNoThrow(bib);
            }
        }

    /**
     * One 041 tag with three 'a' subfields must give three TagType 6 headings.
     */
    public void testRebuildHeadingsBuildWithMultipleSubfields_OneSecondaryLanguageTag()
            throws Exception
        {
        BibMaster bib = null;

        BibMarc marc = new BibMarc(2);

        ArrayList<Subfield> list = new ArrayList<Subfield>();
        list.add(new Subfield('a', "tam"));
        list.add(new Subfield('a', "spa"));
        list.add(new Subfield('a', "raj"));

        // Build up a record with a 041 tag having multiple subfields
        marc.addTag(marc.createSubfieldTag(41, ' ', ' ', list));

        try
            {
            BibMasterClientVO value = (BibMasterClientVO) EJBHelper.getVO(BibMasterClientVO.class);
            value.setTitle("Title 1");
            value.setCollectionType(0);
            BibLibraryVO blv = (BibLibraryVO) EJBHelper.getVO(BibLibraryVO.class);
            value.setBibLibraryValue(blv);
            bib = BibMaster.createBibMaster(value);
            bib.updateMARCData(marc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            // Verify that we would now have one heading per subfield with that 041 tag number
            String sqlStr = "Select count(*) from BibHeadings WHERE BibID = " + bib.getBibID()
                    + " AND TagType = " + 6 + " AND TagNumber = "
                    + BibMarc.MARC_LANGUAGE_TAGS[0];
            // Headings are made one per subfield, not one per tag, so three subfields in a single
            // 041 give three rows.
            long count = DbUtilCommon.getQueryCount(setup.getConnection(), sqlStr);
            assertEquals("Should have one record with Tag Number 041 and TagType 6", 3, count);
            }
        finally
            {
            EJBHelper.removeNoThrow(bib);
            }
        }

    //Test to validate the search tags for 041 tags when there are dup 041 tag or sub tags
    public void testRebuildHeadingsBuildWithMultipleDupSubfields_OneSecondaryLanguageTag()
            throws Exception
        {

        BibMaster bib = null;

        BibMarc marc = new BibMarc(2);

        ArrayList<Subfield> list = new ArrayList<Subfield>();

        // Put in duplicate subfields
        list.add(new Subfield('a', "tam"));
        // The duplicate "tam" must collapse into one heading, so the total below is 2, not 3.
        list.add(new Subfield('a', "tam"));
        list.add(new Subfield('a', "raj"));

        // Build up a record with a 041 tag having multiple subfields some duplicates
        marc.addTag(marc.createSubfieldTag(41, ' ', ' ', list));

        try
            {
            BibMasterClientVO value = (BibMasterClientVO) EJBHelper.getVO(BibMasterClientVO.class);
            value.setTitle("Title 1");
            value.setCollectionType(0);
            BibLibraryVO blv = (BibLibraryVO) EJBHelper.getVO(BibLibraryVO.class);
            value.setBibLibraryValue(blv);
            bib = BibMaster.createBibMaster(value);
            bib.updateMARCData(marc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);


            // Verify that we would now have 2 sub tags with that 041 tag number
            String sqlStr = "Select count(*) from BibHeadings WHERE BibID = " + bib.getBibID()
                    + " AND TagType = " + 6 + " AND TagNumber = "
                    + BibMarc.MARC_LANGUAGE_TAGS[0];
            long count = DbUtilCommon.getQueryCount(setup.getConnection(), sqlStr);
            assertEquals("Should have one record with Tag Number 041 and TagType 6", 2, count);

            // Verify that we would now have one tag with that subfield 'a' per tag number  
            // that has a subfield value raj
            sqlStr = "Select count(*) from BibHeadings WHERE BibID = " + bib.getBibID()
            + " AND TagType = " + 6 + " AND TagNumber = "
            + BibMarc.MARC_LANGUAGE_TAGS[0] + " AND SearchKey = " + "'raj'";
            count = DbUtilCommon.getQueryCount(setup.getConnection(), sqlStr);
            assertEquals("Should have one record with Tag Number 041 and TagType 6 for Language raj", 1, count);

            // Verify that we would now have one tag with that subfield 'a' per tag number  
            // that has a subfield value tam
            sqlStr = "Select count(*) from BibHeadings WHERE BibID = " + bib.getBibID()
            + " AND TagType = " + 6 + " AND TagNumber = "
            + BibMarc.MARC_LANGUAGE_TAGS[0] + " AND SearchKey = " + "'tam'";
            count = DbUtilCommon.getQueryCount(setup.getConnection(), sqlStr);
            assertEquals("Should have one record with Tag Number 041 and TagType 6 for Language tam", 1, count);

            }
        finally
            {
            EJBHelper.removeNoThrow(bib);
            }
        }    


    /**
     * For each author tag, a record with both that tag and 245 $c must take its author heading
     * from the author tag.
     */
    public void testHeadingsBuildWithMediaCollectionTypeAuthorTagsOverride245c() throws Exception
    {
        BibMaster bib = null;
        // For each author tag, a record with both that author tag and a 245 $c
        // should get its author heading from the author tag, not from 245 $c.
        for (int i = 0; i < BibMarc.MARC_AUTHOR_TAGS.length; i++)
        {
            try
            {
                BibMarc marc = new BibMarc(2);

                // add a title tag with a creator name in subfield c.
                String TITLE = RandomHelper.getTitle();
                SubfieldTag tag245;

                tag245 = marc.createSubfieldTag(245, ' ', ' ', 'a', TITLE);

                // 245 $c holds a creator name. The next test shows it becomes the heading when no
                // author tag is present.
                Subfield sub245c = marc.createSubfield('c', "gorgar");
                tag245.addSubfield(sub245c);

                marc.addTag(tag245);

                String authorDisplay = "RandomAuthorTagData" + i;
                // add an author tag
                marc.addTag(BibMarc.createNewSubFieldTag(BibMarc.MARC_AUTHOR_TAGS[i], '0', '0', 'a', authorDisplay));

                bib = BibMaster.createBibMaster(false, 2);

                bib.updateMARCData(marc);
                bib = EJBHelper.updateAndForceWriteTestOnly(bib);

                // There should be only one heading
                assertHeadingCount(1, bib.getBibID(), 1, 2);

                // the heading should come from the author tag
                assertHeadings(bib.getBibID(), 2, 2,
                        new String[] {authorDisplay });
            }
            finally
            {
                EJBHelper.removeNoThrow(bib);
                // Without this reset, a throw from createBibMaster on the next pass would make
                // finally remove the previous pass's bib a second time.
                bib = null;
            }
        }

    }

    /**
     * With no author tag, the author heading comes from 245 $c.
     */
    public void testHeadingsBuildWithMediaCollectionTypeAuthorTagsUse245c() throws Exception
    {
        BibMaster bib = null;

        try
        {
            // create a Bib record of collection type media with a 245 $c tag
            BibMarc marc = new BibMarc(2);

            // add a title tag with a creator name in subfield c.
            String TITLE = RandomHelper.getTitle();
            SubfieldTag tag245;

            tag245 = marc.createSubfieldTag(245, ' ', ' ', 'a', TITLE);

            Subfield sub245c = marc.createSubfield('c', "gorgar");
            tag245.addSubfield(sub245c);

            marc.addTag(tag245);

            bib = BibMaster.createBibMaster(false, 2);

            bib.updateMARCData(marc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            // There should be only one heading
            assertHeadingCount(1, bib.getBibID(), 1, 2);

            // make sure that the heading is with all proper data
            assertHeadings(bib.getBibID(), 2, 2, new String[] { "gorgar" });

        }
        finally
        {
            EJBHelper.removeNoThrow(bib);
            bib = null;
        }

    }

    /**
     * Asserts the DisplayKey values for the given bib, tag type and collection type, in SearchKey
     * order, and that there are exactly expected.length rows.
     */
    private void assertHeadings(Long bibID, int tagType, int collectionType,
            String[] expected) throws Exception
    {
        Statement stmt = null;
        ResultSet rs = null;
        try
        {
            // Rows come back ordered by SearchKey, so expected must be listed in search-key order.
            String sql = "Select DisplayKey from BibHeadings WHERE BibID = " + bibID
                    + " AND TagType = " + tagType + " AND CollectionType = " + collectionType
                    + " ORDER BY SearchKey";
            stmt = setup.getConnection().createStatement();
            rs = stmt.executeQuery(sql);
            int index = 0;
            while(rs.next()) {
                String val = rs.getString("DisplayKey");
                assertEquals("mismatch index=" + index, expected[index], val);
                index++;
            }
            // Fewer rows than expected fail here. A row beyond expected.length fails inside the
            // loop when expected[index] is read.
            assertEquals("not enough found", expected.length, index);
            assertFalse("too many: index=" + index, rs.next());

        }
        finally
        {
            DbUtilCommon.closeNoThrow(rs, stmt, null);
        }

    }

    /**
     * Asserts the number of bib headings for the given bib, tag type and collection type
     */
    private void assertHeadingCount(int expectedCount, Long bibID, int tagType, int collectionType) 
        throws Exception
    {          
        String sql = "Select count(*) from BibHeadings WHERE BibID = " + bibID
                    + " AND TagType = " + tagType + " AND CollectionType = " + collectionType;

        long foundCount  = DbUtilCommon.getQueryCount(setup.getConnection(), sql);
        assertEquals("assertHeadingCount: Invalid count: SQL=" + sql, expectedCount, foundCount);
    }


    /**
     * Tags 111, 490 and 630, each twice, plus one 245 title. Checks the tag numbers, search keys
     * and display keys of the resulting headings.
     */
    public void testNonStandardNumberHeadings() throws Exception
    {
        int[] tagNums = { 111, 245, 490, 630 };
        String title = RandomHelper.getTitle();

        BibMaster bib = null;
        Statement stmt = null;
        ResultSet rs = null;

        BibMarc marc = new BibMarc(2);

        for (int pos = 0; pos < tagNums.length; pos++)
        {
            // Build up a record with various tags, with duplicates;
            // the 245 tag is added once below
            if(tagNums[pos] != 245) {
                // test1 is added before test0, but the rows are read back by TagNumber, then
                // SearchKey. The checks below therefore expect test0 first.
                marc.addTag(marc.createSubfieldTag(tagNums[pos], ' ', ' ', new Subfield('a',"test1Data " + tagNums[pos])));
                marc.addTag(marc.createSubfieldTag(tagNums[pos], ' ', ' ', new Subfield('a',"test0Data " + tagNums[pos])));
            }
        }
        // add a title
        marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', title))); 

        try
        {
            bib = BibMaster.createBibMaster();
            bib.updateMARCData(marc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            // Verify that we would now have one heading with one tag and
            // another with the other tag
            String sqlStr = "Select * from BibHeadings WHERE BibID = " + bib.getBibID()
                    + " AND TagType <> " + 7 + " Order By TagNumber, SearchKey";
            // Headings of TagType 7 are left out of this check.
            stmt = setup.getConnection().createStatement();
            rs = stmt.executeQuery(sqlStr);
            int pos = 0;

            if (rs.next()) {
                // A tag 8 heading is expected first even though no tag 8 is added to this record.
                assertEquals("wrong tag number",  8, rs.getInt("TagNumber"));
            } 

            for (; rs.next() && pos < tagNums.length; pos++)
            {

                // Each tag fills two positions, so pos / 2 picks the tag and pos % 2 picks the
                // row. For example, pos 0 is 111 "test0Data 111", pos 1 is 111 "test1Data 111",
                // and pos 2 is the 245 title.
                assertEquals("wrong tag number", tagNums[pos / 2], rs.getInt("TagNumber"));
                // the title has a single heading, so skip its duplicate position
                if (tagNums[pos / 2] == 245) {
                    assertEquals("Invalid data", StringHelper.makeSortKey(title, 9999),
                            rs.getString("SearchKey"));
                    // The title gives a single heading, not a pair, so pos is bumped past its
                    // second position to keep pos / 2 on the next tag.
                    pos++;
                    continue;
                }
                // The expected search key is upper-cased and both numbers are zero-padded to ten
                // digits. For pos 1 and tag 111 it is "TEST0000000001DATA 0000000111", shown as
                // "test1Data 111".
                assertEquals("Invalid data", "TEST000000000" + pos % 2 + "DATA 0000000" + tagNums[pos / 2], rs.getString(
                        "SearchKey"));
                assertEquals("Invalid display data", "test" + (pos % 2) + "Data " + tagNums[pos / 2], rs.getString(
                        "DisplayKey"));

            }

        } finally {
            DbUtilCommon.closeNoThrow(rs);
            DbUtilCommon.closeNoThrow(stmt);
            EJBHelper.removeNoThrow(bib);
        }
    }

    /**
     * Builds headings from one record, then updates to a different record and checks that the
     * heading rows follow the new record. Finally removes the bib and checks that all its headings
     * are gone.
     */
    public void testStandardNumberHeadings() throws Exception
    {
        BibMaster bibMaster = null;

        BibMarc originalMarc = new BibMarc();
        BibMarc newMarc = new BibMarc();

        // build an isbn record
        Subfield isbnSub = new Subfield('a', "0-345-35145-2");
        // create the tag
        SubfieldTag isbnTag = originalMarc.createSubfieldTag(20, ' ', ' ', isbnSub);
        // add it to the marc record
        originalMarc.addTag(isbnTag);

        // The same tag object goes into both records. The new record keeps the first ISBN but not
        // the second.
        newMarc.addTag(isbnTag);        

        // add another isbn
        isbnSub = new Subfield('a', "1-56592-167-4");
        isbnTag = originalMarc.createSubfieldTag(20, ' ', ' ', isbnSub);
        originalMarc.addTag(isbnTag);

        // add an issn
        Subfield issnSub = new Subfield('a', "1077-7199");
        SubfieldTag issnTag = originalMarc.createSubfieldTag(22, ' ', ' ', issnSub);
        originalMarc.addTag(issnTag);

        newMarc.addTag(issnTag);        

        // add another issn
        issnSub = new Subfield('a', "0029-0564");
        issnTag = newMarc.createSubfieldTag(22, ' ', ' ', issnSub);
        newMarc.addTag(issnTag);

        // add an lccn
        Subfield lccnSub = new Subfield('a', "87-91358");
        SubfieldTag lccnTag = originalMarc.createSubfieldTag(10, ' ', ' ', lccnSub);
        originalMarc.addTag(lccnTag);

        // add another lccn
        lccnSub = new Subfield('a', "87-91359");
        lccnTag = originalMarc.createSubfieldTag(10, ' ', ' ', lccnSub);
        originalMarc.addTag(lccnTag);

        // add an author
        SubfieldTag tag100 = originalMarc.createSubfieldTag(100, '0', '0', new Subfield('a',
                "Adams, Cecil"));
        originalMarc.addTag(tag100);

        // add another author
        tag100 = originalMarc.createSubfieldTag(100, '0', '0', new Subfield('a', "Adams, Douglas"));
        newMarc.addTag(tag100);

        SubfieldTag tag245 = newMarc.createSubfieldTag(245, '0', '0', new Subfield('a',
                "More of the Straight Dope"));
        // The same 245 tag is added five times to each record. The checks stop at the first 100
        // heading, so the title rows are never counted.
        for (int i = 0; i < 5; i++)
        {
            originalMarc.addTag(tag245);
            newMarc.addTag(tag245);
        }

        originalMarc.setMaterialType(2);
        newMarc.setMaterialType(2);

        Statement stmt = null;
        ResultSet rs = null;

        try
        {
            bibMaster = BibMaster.createBibMaster();
            bibMaster.updateMARCData(originalMarc);
            bibMaster = EJBHelper.updateAndForceWriteTestOnly(bibMaster);

            Long bibID = bibMaster.getBibID();
            stmt = setup.getConnection().createStatement();

            // check that we have all of the bib headings
            String q = "SELECT * FROM BibHeadings WHERE BibID=" + bibID + " ORDER BY TagNumber";
            rs = stmt.executeQuery(q);
            assertTrue("Expected 008 heading", rs.next());
            assertEquals("Expected 008 heading", 8, rs.getInt("TAGNUMBER"));
            assertTrue("Expected 010 heading", rs.next());
            assertEquals("Expected 010 heading", 10, rs.getInt("TAGNUMBER"));
            assertTrue("Expected 010 heading", rs.next());
            assertEquals("Expected 010 heading", 10, rs.getInt("TAGNUMBER"));
            assertTrue("Expected 020 heading", rs.next());
            assertEquals("Expected 020 heading", 20, rs.getInt("TAGNUMBER"));
            assertTrue("Expected 020 heading", rs.next());
            assertEquals("Expected 020 heading", 20, rs.getInt("TAGNUMBER"));
            assertTrue("Expected 022 heading", rs.next());
            assertEquals("Expected 022 heading", 22, rs.getInt("TAGNUMBER"));
            assertTrue("Expected 100 heading", rs.next());

            // update the bibMaster with the new marc
            bibMaster.updateMARCData(newMarc);
            bibMaster = EJBHelper.updateAndForceWriteTestOnly(bibMaster);

            // check that we have all of the bib headings
            rs = stmt.executeQuery(q);
            assertTrue("Expected 008 heading", rs.next());
            assertEquals("Expected 008 heading", 8, rs.getInt("TAGNUMBER"));
            assertTrue("Expected 020 heading", rs.next());
            assertEquals("Expected 020 heading", 20, rs.getInt("TAGNUMBER"));
            assertTrue("Expected 022 heading", rs.next());
            assertEquals("Expected 022 heading", 22, rs.getInt("TAGNUMBER"));
            assertTrue("Expected 022 heading", rs.next());
            assertEquals("Expected 022 heading", 22, rs.getInt("TAGNUMBER"));
            assertTrue("Expected 100 heading", rs.next());

            // remove the bib
            bibMaster.remove();
            // The removal is written out before the query below, which reads BibHeadings directly.
            EJBHelper.forceWrite(bibMaster);
            // this will prevent the removal of the
            // BibMaster twice if anything fails later in the tests
            bibMaster = null;
            EJBHelper.forceWrite();

            // make sure that no bibheadings still exist
            rs = stmt.executeQuery(q);
            // Removing the bib must also remove every heading row for it.
            assertTrue("Should no longer have any headings", !rs.next());
        } finally
        {
            // bibMaster is nulled once it has been removed, so it is only removed here if the test
            // failed before that point.
            if (bibMaster != null)
            {
                EJBHelper.removeNoThrow(bibMaster);
            }
            DbUtilCommon.closeNoThrow(rs);
            DbUtilCommon.closeNoThrow(stmt);
        }
    }

    public void testInvalidHeadings() throws Exception
    {
        // Set up some standard numbers, some of them invalid
        BibMaster bibMaster = null;
        BibMarc marc = new BibMarc();
        Subfield lccnSub = new Subfield('a', "i-am-not-valid");
        SubfieldTag lccnTag = marc.createSubfieldTag(10, ' ', ' ', lccnSub);
        marc.addTag(lccnTag);
        Subfield isbnSub = new Subfield('a', "0-937175-59-4");
        SubfieldTag isbnTag = marc.createSubfieldTag(20, ' ', ' ', isbnSub);
        marc.addTag(isbnTag);
        isbnSub = new Subfield('a', "0-937175-59-5");
        isbnTag = marc.createSubfieldTag(20, ' ', ' ', isbnSub);
        marc.addTag(isbnTag);
        Subfield issnSub = new Subfield('a', "1077-7198");
        SubfieldTag issnTag = marc.createSubfieldTag(22, ' ', ' ', issnSub);
        marc.addTag(issnTag);
        issnSub = new Subfield('a', "0046-225X");
        issnTag = marc.createSubfieldTag(22, ' ', ' ', issnSub);
        marc.addTag(issnTag);
        SubfieldTag tag100 = marc.createSubfieldTag(100, '0', '0', new Subfield(
                'a', "Adams, Cecil"));
        marc.addTag(tag100);
        SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0',
                new Subfield('a', "More of the Straight Dope"));
        marc.addTag(tag245);

        marc.setMaterialType(2);
        // Now apply this Marc to a new bib,forcing a write
        Statement stmt = null;
        ResultSet rs = null;
        try
        {
            bibMaster = BibMaster.createBibMaster();
            bibMaster.updateMARCData(marc);
            // The forced write returns the entity to use afterwards, and bibID is read from that
            // returned object.
            bibMaster = EJBHelper.updateAndForceWriteTestOnly(bibMaster);

            // Now verify results...
            Long bibID = bibMaster.getBibID();
            stmt = setup.getConnection().createStatement();
            // Sorting on TagNumber and then tagType fixes the row order, so the rows can be
            // asserted one by one. The two 100 headings are told apart only by tag type, and the
            // 2000 quiz heading sorts last.
            String q = "SELECT * FROM BibHeadings WHERE BibID=" + bibID + " ORDER BY TagNumber, tagType";
            rs = stmt.executeQuery(q);
            // An 008 heading is expected even though no 008 tag was added to the MARC.
            assertTrue("Expected 008 heading", rs.next());
            assertEquals("Expected 008 heading", 8, rs.getInt("TAGNUMBER"));
            assertTrue("Expected 020 heading", rs.next());
            assertEquals("Expected 020 heading", 20, rs.getInt("TAGNUMBER"));
            // The search key is the ISBN-13 form of "0-937175-59-5", the copy whose check digit
            // holds: 0×10+9×9+3×8+7×7+1×6+7×5+5×4+5×3+9×2 = 248, 248 mod 11 = 6, 11−6 = 5.
            // Prefixing 978 gives check digit 0, so "9780937175590". The "-4" copy fails the check
            // and gets no heading.
            assertEquals("ISBN value incorrect", "9780937175590", rs.getString("SEARCHKEY"));
            assertTrue("Expected 022 heading", rs.next());
            assertEquals("Expected 022 heading", 22, rs.getInt("TAGNUMBER"));
            // Only "0046-225X" is indexed. Its weights 8..2 give 78, 78 mod 11 = 1, and 11−1 = 10
            // is written X. "1077-7198" sums to 134, which needs a check digit of 9 rather than 8.
            // The key drops the hyphen.
            assertEquals("ISBN value incorrect", "0046225X", rs.getString("SEARCHKEY"));
            assertTrue("Expected 100 heading", rs.next());
            assertEquals("Expected 100 heading", 100, rs.getInt("TAGNUMBER"));
            // The author key is upper-cased with the comma dropped: "Adams, Cecil" becomes "ADAMS
            // CECIL".
            assertEquals("Author name incorrect", "ADAMS CECIL", rs.getString("SEARCHKEY"));
            // There should also be a Vopac 100 heading
            assertTrue("Expected Vopac 100 heading", rs.next());
            assertEquals("Expected Vopac 100 heading", 100, rs.getInt("TAGNUMBER"));
            assertEquals("Vopac Author name incorrect", "ADAMS CECIL", rs.getString("SEARCHKEY"));
            // No LCCN heading since it was not a valid LCCN
            assertTrue("Expected 245 heading", rs.next());
            assertEquals("Expected 245 heading", 245, rs.getInt("TAGNUMBER"));
            assertEquals("Incorrect title", "MORE OF THE STRAIGHT DOPE", rs.getString("SEARCHKEY"));

            // There should also be a quiz bib heading
            assertTrue("Expected quiz bib heading", rs.next());
            assertEquals("Expected 2000 heading", 2000, rs.getInt("TAGNUMBER"));

            // Should be no other headings
            assertTrue("Should not be any more headings", !rs.next());

        }
        finally
        {
            // bibMaster stays null if createBibMaster threw, so there is nothing to remove.
            if (bibMaster != null)
            {
                EJBHelper.removeNoThrow(bibMaster);
            }
            // The result set is closed before the statement that produced it.
            DbUtilCommon.closeNoThrow(rs);
            DbUtilCommon.closeNoThrow(stmt);
        }
    } // end testInvalidHeadings

    public void testBuildHeadingsWithTemporary() throws Exception
    {

        // add a temporary bib
        // verify that there is only 1 heading of tag type 7
        BibAndCopyID bibCopy = null;
        Long siteID = setup.getSiteID();
        final Connection conn = setup.getConnection();
        try
        {
            bibCopy = TestBibAndCopyHelper.addTempBibAndCopy(siteID, "Test headings on temp", "Jordan Sample",
                    2, "T 2840478", 0L);

            // query it
            String query = "SELECT COUNT(*) FROM BibHeadings WHERE BibID = " + bibCopy.bibID + " AND TagType <> "
                    + 7;
            // should be 4 - one each for the 100 245 quiz bib heading language tag 008
            assertEquals("Should be four (4) headings: 100 tag, 245 tag, quiz bib heading, Language tag 8", 4L,
                    DbUtilCommon.getQueryCount(conn, query));

            query = "SELECT COUNT(*) FROM BibHeadings WHERE BibID = " + bibCopy.bibID + " AND TagType = "
                    + 7;
            assertEquals("Should be one 1 heading for the 100", 1L, DbUtilCommon.getQueryCount(conn, query));
        }
        finally
        {
            TestBibAndCopyHelper.removeBibAndCopy(bibCopy);
        }
    }

    public void testBuildHeadingsForWPE() throws Exception
    {
        // add a WPE item Bib
        Long bibID = null;
        final Connection conn = setup.getConnection();
        try
        {

            bibID = TestBibHelper.addWebPathExpressBib(RandomHelper.getTitle(), "");

            String query = "SELECT COUNT(*) FROM BibHeadings WHERE BibID = " + bibID + " AND CollectionType = "
                    + 3;
            // This checks only that some heading carries collection type 3, not how many do.
            assertTrue("Collection Type Should Be COLLECTION_TYPE_WPE", DbUtilCommon.getQueryCount(conn, query) > 0L);
        }
        finally
        {
            TestBibHelper.removeBib(bibID);
        }
    }

    public void testIsTemporary() throws Exception
    {
        BibMaster bib = null;
        try
        {
            bib = BibMaster.createBibMaster();
            // new bibs are permanent by default
            assertEquals("New bib should be permanent by default", false, bib.getBibLibrary().getTemporary());
            BibLibrary bl = bib.getBibLibrary();
            bl.setTemporary(true);
            // Only the BibLibrary is written. The bib is then re-read by key so the flag comes
            // from stored state, and after the write the modified flag is expected to be cleared.
            bl = EJBHelper.updateAndForceWriteTestOnly(bl);
            BibMaster foundBM = BibMaster.findByPrimaryKey(bib.getBibID());
            assertEquals("New bib should now be temporary", true, foundBM.getBibLibrary().getTemporary());
            assertFalse("temp Modified should be set to false", foundBM.getBibLibrary().isTemporaryModified());
        }
        finally
        {
            if (bib != null)
            {
                TestBibHelper.removeBib(bib.getBibID());
            }
        }
    }

    /*
     * Class under test for boolean isTextbook()
     */
    @SuppressWarnings("boxing")
    public void testIsTextbook() throws Exception
    {
        final Connection conn = setup.getConnection();
        BibMaster bib = null;
        try
        {
            bib = BibMaster.createBibMaster();
            BibMarc bibMarc = EntityTestSetup.createMarc(new String[][] { { "245", "a", "My Title" }, { null, "c", "Twain, Mark" } });
            TextbookMarc marc = new TextbookMarc(bibMarc.toString());

            // should be false
            bib.updateMARCData(marc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);
            // verify that the underlying marc is really what was saved
            assertEquals(false, bib.retrieveMARCData() instanceof TextbookMarc);
            assertEquals("New bib should not be a textbook by default", 0, bib.getCollectionType());
            assertEquals("believe it or not, neet to check value object, too", 0, bib.getCollectionType());
            long count = DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM BibHeadings WHERE bibID = " + bib.getBibID());
            assertTrue("Should have at least one heading", count > 0);
            // This first bib is removed here because bib is reassigned next. The finally block
            // only removes whichever bib is held last.
            TestBibHelper.removeBib(bib.getBibID());
            // create the bib as a textbook
            bib = BibMaster.createBibMaster(false, 1);
            bib.updateMARCData(marc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);
            // verify that the underlying marc is really what was saved
            assertEquals(true, bib.retrieveMARCData() instanceof TextbookMarc);
            assertEquals("New bib should be a textbook ONLY if it's created that way", 1, bib.getCollectionType());
            assertEquals("believe it or not, neet to check value object, too", 1, bib.getCollectionType());
            count = DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM BibHeadings WHERE bibID = " + bib.getBibID());
            // A collection-type-1 bib gets no headings, yet the author and its sort key are still
            // derived: "Twain, Mark" becomes "TWAIN MARK".
            assertTrue("Shouldn't have any headings", count == 0);
            assertEquals("Twain, Mark", bib.getAuthor());
            assertEquals("TWAIN MARK", bib.getAuthorSortKey());

        }
        finally
        {
            if (bib != null)
            {
                TestBibHelper.removeBib(bib.getBibID());
            }
        }

    } // testIsTextbook

    /**
     * This verifies that you still have to reindex headings when the bib type changes even though the MARCData
     * stays the same.
     *
     * @throws Exception
     */
    public void testModifyBibType() throws Exception
    {
        BibMaster bibMaster = null;
        BibMarc originalMarc = new BibMarc();
        // The random suffix keeps the title unique, so the finder can only hit this bib.
        String testTitle = "Bib Type Knowledge " + RandomHelper.getChars(10);
        Subfield sub = new Subfield('a', testTitle);
        SubfieldTag tag = originalMarc.createSubfieldTag(245, '1', '0', sub);
        originalMarc.addTag(tag);

        sub = new Subfield('a', "Robin");
        tag = originalMarc.createSubfieldTag(100, '1', '0', sub);
        originalMarc.addTag(tag);

        originalMarc.setMaterialType(2);
        // Now apply this marc to a new bib,forcing a write
        try
        {
            bibMaster = BibMaster.createBibMaster();
            bibMaster.updateMARCData(originalMarc);
            bibMaster = EJBHelper.updateAndForceWriteTestOnly(bibMaster);

            // Now verify results...
            Collection bibCollection = BibMaster.findByTitleAndMaterial(testTitle, 2, 0);
            assertTrue("Should have found bib record", !bibCollection.isEmpty());
            // The same MARC object is changed only in material type. The finder can match the new
            // type only if headings are rebuilt, even though the MARC data is otherwise unchanged.
            originalMarc.setMaterialType(4);
            // Now apply the changed marc to the bib,forcing a write
            bibMaster.updateMARCData(originalMarc);
            bibMaster = EJBHelper.updateAndForceWriteTestOnly(bibMaster);
            // Now verify results...
            bibCollection = BibMaster.findByTitleAndMaterial(testTitle, 4, 0);
            assertTrue("Should have found ebook record", !bibCollection.isEmpty());

            originalMarc.setMaterialType(3);
            // Now apply the changed marc to the bib,forcing a write
            bibMaster.updateMARCData(originalMarc);
            bibMaster = EJBHelper.updateAndForceWriteTestOnly(bibMaster);
            // Now verify results...
            bibCollection = BibMaster.findByTitleAndMaterial(testTitle, 3, 0);
            assertTrue("Should have found bib record", !bibCollection.isEmpty());
        }
        finally
        {
            if (bibMaster != null)
            {
                EJBHelper.removeNoThrow(bibMaster);
            }
        }
    }

    public void testSetMARCDataSquishesCorrectly() throws Exception
    {
        BibMarc marc = new BibMarc();
        marc.addTag(marc.createSubfieldTag(245, '0', '4', new Subfield('a', "The right choice")));
        // This empty 300 is dropped when the MARC is saved, so the stored MARC differs from ours
        // while our copy still has it.
        marc.addTag(marc.createSubfieldTag(300, ' ', ' ', new Subfield('a', "")));
        BibMaster bm = null;
        try
        {
            bm = BibMaster.createBibMaster();
            bm.updateMARCData(marc);
            bm = EJBHelper.updateAndForceWriteTestOnly(bm);
            BibMarc bibMarc = bm.retrieveMARCData();
            // verify that the underlying marc is really what was saved
            assertFalse("Bib's MARC and our MARC should NOT be the same!", bibMarc.toString().equals(marc.toString()));
            assertNotNull("Our MARC should still have a 300 tag!", marc.getTag(300));
            // the empty 300 tag should have been removed from the saved MARC
            assertNull("Bib's MARC should NOT have a 300 tag!", bibMarc.getTag(300));
        }
        finally
        {
            EJBHelper.removeNoThrow(bm);
        }
    } // testSetMARCDataSquishesCorrectly

    public void testDisplayableStandardNumber() throws Exception
    {
        // The leading spaces are part of the value and appear in the displayed LCCN.
        final String LCCN = "   98-19283";
        final String ISBN = "1-56006-649-0";
        final String ISSN = "1087-6944";

        // first just try an ISSN
        BibMarc marc = new BibMarc(2);
        marc.addTag(
                marc.createSubfieldTag(22, ' ', ' ', new Subfield('a', ISSN)));
        BibMaster bm = null;
        try
        {
            bm = BibMaster.createBibMaster();
            bm.updateMARCData(marc);
            bm = EJBHelper.updateAndForceWriteTestOnly(bm);
            // verify that the ISSN "defaults up"
            bm = EJBHelper.updateAndForceWriteTestOnly(bm);
            assertEquals("Displayable standard number", "ISSN: 1087-6944", bm.getDisplayableStandardNumber());
            assertEquals("believe it or not, these were once different", bm.getDisplayableStandardNumber(), bm
                    .getDisplayableStandardNumber());
            assertNull("Displayable LCCN", bm.getBibLibrary().getDisplayableLCCN());
            assertEquals("Displayable ISBN or ISSN", "ISSN: 1087-6944", bm.getDisplayableISBNOrISSN());
            assertEquals("believe it or not, these were once different", bm.getDisplayableISBNOrISSN(), bm
                    .getDisplayableISBNOrISSN());
        }
        finally
        {
            EJBHelper.removeNoThrow(bm);
        }

        // now try an ISSN and then an ISBN
        marc.addTag(
                marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', ISBN)));
        try
        {
            bm = BibMaster.createBibMaster();
            bm.updateMARCData(marc);
            bm = EJBHelper.updateAndForceWriteTestOnly(bm);

            // With both present, ISBN takes precedence over ISSN for both getters.
            assertEquals("Displayable standard number", "ISBN: 1-56006-649-0", bm.getDisplayableStandardNumber());
            assertNull("Displayable LCCN", bm.getBibLibrary().getDisplayableLCCN());
            assertEquals("Displayable ISBN or ISSN", "ISBN: 1-56006-649-0", bm.getDisplayableISBNOrISSN());
        }
        finally
        {
            EJBHelper.removeNoThrow(bm);
        }

        // Now add an LCCN so that all three are present
        marc.addTag(marc.createSubfieldTag(10, ' ', ' ', new Subfield('a', LCCN)));
        try
        {
            bm = BibMaster.createBibMaster();
            bm.updateMARCData(marc);
            bm = EJBHelper.updateAndForceWriteTestOnly(bm);

            // Now verify results...
            assertEquals("Displayable standard number", "LCCN:    98-19283", bm.getDisplayableStandardNumber());
            assertEquals("Displayable LCCN", "LCCN:    98-19283", bm.getBibLibrary().getDisplayableLCCN());
            assertEquals("believe it or not, these were once different",
                    bm.getBibLibrary().getDisplayableLCCN(), bm.getBibLibrary().getDisplayableLCCN());
            assertEquals("Displayable ISBN or ISSN", "ISBN: 1-56006-649-0", bm.getDisplayableISBNOrISSN());
        }
        finally
        {
            EJBHelper.removeNoThrow(bm);
        }
    }

    /*
     * The 001 tag is created when the MARC data is retrieved
     */
    public void test001IsCreatedWhenCallingGetMarcData() throws Exception
    {
        BibMarc marc = null;
        Long bibID = null;
        try
        {
            bibID = EntityTestSetup.addBib(setup.getSiteID(), RandomHelper.getTitle(), RandomHelper.getAuthorFemale(), 2);
            BibMaster bib = BibMaster.findByPrimaryKey(bibID);
            marc = bib.retrieveMARCData();
            @SuppressWarnings("unchecked")
            List<FixedTag> tags = marc.getAllTags(1);
            assertEquals("The should only be 1 001 tag", 1, tags.size());
            // The 001 holds the bib ID as a decimal string.
            assertEquals("The 001 should be the bibID", bibID.toString(), tags.get(0).getTagData());
            //ask again just to verify it doesn't get recreated
            marc = bib.retrieveMARCData();
            tags = marc.getAllTags(1);
            assertEquals("The should only be 1 001 tag", 1, tags.size());
            assertEquals("The 001 should be the bibID", bibID.toString(), tags.get(0).getTagData());
        }
        finally
        {
            TestBibHelper.removeBib(bibID);
        }
    }

    public void test001IsNotSavedInDB() throws Exception
    {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        Long bibID = null;
        BibMarc marc = null;
        try
        {
            bibID = EntityTestSetup.addBib(setup.getSiteID(), RandomHelper.getTitle(), RandomHelper.getAuthorFemale(), 2);

            BibMaster bib = BibMaster.findByPrimaryKey(bibID);
            marc = bib.retrieveMARCData();
            //add a 001 manually
            marc.deleteTag(1);
            marc.addTag(marc.createFixedTag(1, "thisisa001"));
            bib.updateMARCData(marc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);
            bib = BibMaster.findByPrimaryKey(bibID);

            // Now verify results...
            connection = setup.getConnection();
            // This reads the stored column directly because retrieveMARCData adds a 001, as the
            // previous test shows, so it could not prove what was saved. WITH (NOLOCK) reads
            // without shared locks, so uncommitted rows are visible too.
            statement = connection.prepareStatement("SELECT MARCDATA FROM BIBMASTER WITH (NOLOCK) WHERE BIBID = ?");
            statement.setLong(1, bibID);
            resultSet = statement.executeQuery();
            assertTrue("Row does not exist", resultSet.next());
            String MARCData = DbUtilCommon.getNTextFromResultSet(resultSet, "MarcData");
            // An empty column becomes an empty BibMarc, which also has no 001, so the assertion
            // below holds in both branches.
            if (MARCData.length() > 0)
            {
                marc = new BibMarc(MARCData);
            }
            else
            {
                marc = new BibMarc();
            }
            assertTrue("Should have not found a 001", marc.getAllTags(1).size() == 0);
        }
        finally
        {
            DbUtilCommon.closeNoThrow(resultSet);
            DbUtilCommon.closeNoThrow(statement);
            TestBibHelper.removeBib(bibID);
        }
    }

    /**
     * User-defined quizzes are linked to the bib by its ID. FAB quizzes carry only standard numbers
     * and link through the bib's LCCN and ISBN headings. The test checks those links after each
     * MARC update and then checks which quizzes survive removal of the bib.
     */
    public void testDeleteUpdateTitlesWithCustomQuizez() throws Exception
    {
        Connection conn = setup.getConnection();
        final String MATCHING_LCCN = RandomHelper.getLCCN();
        final String MATCHING_ISBN = RandomHelper.getISBN();
        try
        {
            // Tracking starts before anything is added, so that removeAdds in the finally block can
            // take out the bib and all four quizzes even if an assertion fails midway.
            setup.trackAdds();
            TestBib bibWithQuizzes = new TestBib();
            bibWithQuizzes.setLccn(MATCHING_LCCN);
            setup.add(bibWithQuizzes);
            TestQuiz quiz1 = TestQuiz.makeUserQuiz(1L, "USER DEFINED", 0L, 0L,
                        "DUMMY", bibWithQuizzes.author, bibWithQuizzes.getTitle(),
                        bibWithQuizzes.getBibID());
            setup.add(quiz1);
            TestQuiz quiz2 = TestQuiz.makeUserQuiz(2L, "USER DEFINED", 0L, 0L,
                        "DUMMY", bibWithQuizzes.author, bibWithQuizzes.getTitle(),
                        bibWithQuizzes.getBibID());
            setup.add(quiz2);
            // quiz3 matches the bib's LCCN, which the bib carries from the start. quiz4 matches an
            // ISBN that the bib does not have until tag 20 is added below.
            TestQuiz quiz3 = TestQuiz.makeFABQuiz(1L, RandomHelper.getChars(10),
                        0L, 0L, "NON USER DEFINED", null, null,
                        new StandardNumber[] {
                            new LCCN(MATCHING_LCCN)});
            setup.add(quiz3);
            TestQuiz quiz4 = TestQuiz.makeFABQuiz(2L, RandomHelper.getChars(10),
                        0L, 0L, "NON USER DEFINED", null, null,
                        new StandardNumber[] {
                            new ISBN(MATCHING_ISBN)});
            setup.add(quiz4);
            long count = DbUtilCommon.getQueryCount(
                        conn,
                        "SELECT COUNT(*) FROM QuizBibMasterJoin  WHERE QuizID IN ("
                                    + quiz1.getQuizID() + ", " + quiz2.getQuizID()
                                    + ") " + "AND BibID = "
                                    + bibWithQuizzes.getBibID());
            assertEquals("User Defined Quizzes should still be linked "
                        + "after an update", 2L, count);
            // Only quiz3 is linked here, because the bib has the LCCN but no ISBN yet; that makes the
            // expected count 1.
            count = DbUtilCommon.getQueryCount(
                        conn,
                        "SELECT COUNT(*) FROM QuizBibMasterJoin  WHERE QuizID IN ("
                                    + quiz3.getQuizID() + ", " + quiz4.getQuizID()
                                    + ") " + "AND BibID = "
                                    + bibWithQuizzes.getBibID());
            assertEquals("User Defined Quizzes should still be linked "
                        + "after an update", 1L, count);
            BibMarc marc;
            BibMaster bm;
            // The bib is reloaded and its stored MARC is edited, so the update goes through BibMaster
            // and its heading processing rather than through the TestBib helper.
            bm = BibMaster.findByPrimaryKey(bibWithQuizzes.getBibID());
            marc = bm.retrieveMARCData();
            // Adding tag 20 with the matching ISBN should link quiz4 on update, which raises the FAB
            // count from 1 to 2.
            marc.addTag(marc.createSubfieldTag(20,
                        ' ', ' ',
                        new Subfield('a', MATCHING_ISBN)));
            bm.updateMARCData(marc);
            // The returned entity replaces bm, and later updates and the remove act on it. The counts
            // that follow read the database through conn, so the update has to be written before
            // those queries run.
            bm =
                        EJBHelper
                                    .updateAndForceWriteTestOnly(bm);
            count =
                        DbUtilCommon.getQueryCount(conn,
                                    "SELECT COUNT(*) FROM QuizBibMasterJoin  WHERE QuizID IN ("
                                                + quiz1.getQuizID()
                                                + ", "
                                                + quiz2.getQuizID()
                                                + ")"
                                                + " AND BibID = "
                                                + bibWithQuizzes.getBibID());
            assertEquals("User Defined Quizzes should still be linked "
                        + "after an update", 2L, count);
            count =
                        DbUtilCommon.getQueryCount(conn,
                                    "SELECT COUNT(*) FROM QuizBibMasterJoin  WHERE QuizID IN ("
                                                + quiz3.getQuizID()
                                                + ", "
                                                + quiz4.getQuizID()
                                                + ") "
                                                + "AND BibID = "
                                                + bibWithQuizzes.getBibID());
            assertEquals("FAB Online quizzes should be linking up "
                        + "through the headings", 2L, count);
            // Removing both tag 10 and tag 20 drops every heading the FAB quizzes match on, so their
            // count falls to 0. The user-defined links, tied by bib ID, stay at 2.
            marc.deleteTag(10);
            marc.deleteTag(20);
            bm.updateMARCData(marc);
            bm =
                        EJBHelper
                                    .updateAndForceWriteTestOnly(bm);
            count =
                        DbUtilCommon.getQueryCount(conn,
                                    "SELECT COUNT(*) FROM QuizBibMasterJoin  WHERE QuizID IN ("
                                                + quiz1.getQuizID()
                                                + ", "
                                                + quiz2.getQuizID()
                                                + ") "
                                                + "AND BibID = "
                                                + bibWithQuizzes.getBibID());
            assertEquals("User Defined Quizzes should still be linked "
                        + "after an update", 2L, count);
            count = DbUtilCommon.getQueryCount(conn,
                        "SELECT COUNT(*) FROM QuizBibMasterJoin  WHERE QuizID IN ("
                                    + quiz3.getQuizID() + ", " + quiz4.getQuizID()
                                    + ") " + "AND BibID = "
                                    + bibWithQuizzes.getBibID());
            assertEquals("User Defined Quizzes should still be linked "
                        + "after an update", 0L, count);
            // Both headings are restored before removal, so the deletion check below runs while the
            // FAB quizzes are linked. This shows that the link alone does not cause them to be
            // deleted.
            marc.addTag(marc.createSubfieldTag(10,
                        ' ', ' ',
                        new Subfield('a', MATCHING_LCCN)));
            marc.addTag(marc.createSubfieldTag(20,
                        ' ', ' ',
                        new Subfield('a',
                                    MATCHING_ISBN)));
            bm.updateMARCData(marc);
            bm =
                        EJBHelper
                                    .updateAndForceWriteTestOnly(bm);
            // Removing the bib should delete the user-defined quiz rows from QuizData and keep both
            // FAB quiz rows.
            bm.remove();
            count =
                        DbUtilCommon.getQueryCount(conn,
                                    "SELECT COUNT(*) FROM QuizData WHERE QuizID IN ("
                                                + quiz1.getQuizID()
                                                + ", " + quiz2.getQuizID() + ")");
            assertEquals("User Defined Quizzes should have been deleted", 0L,
                        count);
            count =
                        DbUtilCommon.getQueryCount(conn,
                                    "SELECT COUNT(*) FROM QuizData WHERE QuizID IN ("
                                                + quiz3.getQuizID()
                                                + ", " + quiz4.getQuizID() + ")");
            assertEquals("Non User Defined quizzes should not be deleted", 2L, count);
        } finally
        {
            setup.removeAdds();
        }
    }

    /**
     * The record is stored, and then only its material type is changed to 3. LCCN and title still
     * agree, so the lookup is expected to fail on material type alone.
     */
    public void testMaterialTypeMatchOnStrictMatching() throws Exception
    {
        Long bibID = null;
        Long siteID = setup.getSiteID();
        final String TEST_LCCN = RandomHelper.getLCCN();
        final String TEST_TITLE = RandomHelper.getTitle();
        try
        {
            BibMarc marc = new BibMarc(2);
            marc.addTag(marc.createSubfieldTag(
                10, 
                ' ', 
                ' ', 
                'a',
                TEST_LCCN));
            marc.addTag(marc.createSubfieldTag(
                245, 
                ' ', 
                '0', 
                'a',
                TEST_TITLE));
            bibID = setup.addBib(siteID, marc);
            marc.setMaterialType(3);
            try
            {
                BibMaster.findByStrictMatchingRules(marc, 
                    null, 0, false);
                fail("Should not have found since material types did not match");
            }
            catch (FinderException fex)
            { /* expected */ }

        }
        finally
        {
            TestBibHelper.removeBib(bibID);
        }      
    }

    /**
     * A subtype tag is added only after the bib is stored, so the subtype is present on the
     * incoming side only. Strict matching is expected to find nothing.
     */
    public void testMaterialSubTypeMatchOnStrictMatchingSkipsWhenOnlyIncomingHasSubType() throws Exception
    {
        Long bibID = null;
        Long siteID = setup.getSiteID();
        final String TEST_LCCN = RandomHelper.getLCCN();
        final String TEST_TITLE = RandomHelper.getTitle();
        try
        {
            setup.trackAdds();
            BibMarc marc = new BibMarc(5);
            marc.addTag(marc.createSubfieldTag(
                10, 
                ' ', 
                ' ', 
                'a',
                TEST_LCCN));
            marc.addTag(marc.createSubfieldTag(
                245, 
                ' ', 
                '0', 
                'a',
                TEST_TITLE));
            bibID = setup.addBib(siteID, marc);
            marc.addTag(marc.createBibSubTypeTag("DVD"));
            try
            {
                BibMaster.findByStrictMatchingRules(marc, 
                    null, 0, false);
                fail("Should not have found since material subtypes did not match");
            }
            catch (FinderException fex)
            { /* expected */ }
        }
        finally
        {
            TestBibHelper.removeBib(bibID);
            setup.removeAdds();
        }
    }

    /**
     * The stored bib has the "DVD" subtype, and the incoming record has every subtype tag deleted
     * before the lookup. Strict matching is expected to find nothing.
     */
    public void testMaterialSubTypeMatchOnStrictMatchingSkipsWhenOnlyExistingHasSubType() throws Exception
    {
        Long bibID = null;
        Long siteID = setup.getSiteID();
        final String TEST_LCCN = RandomHelper.getLCCN();
        final String TEST_TITLE = RandomHelper.getTitle();
        try
        {
            setup.trackAdds();
            BibMarc marc = new BibMarc(5);
            marc.addTag(marc.createSubfieldTag(
                10, 
                ' ', 
                ' ', 
                'a',
                TEST_LCCN));
            marc.addTag(marc.createSubfieldTag(
                245, 
                ' ', 
                '0', 
                'a',
                TEST_TITLE));
            marc.addTag(marc.createBibSubTypeTag("DVD"));
            bibID = setup.addBib(siteID, marc);
            marc.deleteAllBibSubTypeTags();
            try
            {
                BibMaster.findByStrictMatchingRules(marc, 
                    null, 0, false);
                fail("Should not have found since material subtypes did not match");
            }
            catch (FinderException fex)
            { /* expected */ }
        }
        finally
        {
            TestBibHelper.removeBib(bibID);
            setup.removeAdds();
        }
    }

    /**
     * Both sides carry the same "Filmstrip" subtype, so a FinderException fails the test. The ID of
     * the returned bib is not checked, so any match passes.
     */
    public void testMaterialSubTypeMatchOnStrictMatchingSkipsWhenBothExistingAndIncomingHaveSubType() throws Exception
    {
        Long bibID = null;
        Long siteID = setup.getSiteID();
        final String TEST_LCCN = RandomHelper.getLCCN();
        final String TEST_TITLE = RandomHelper.getTitle();
        try
        {
            setup.trackAdds();
            BibMarc marc = new BibMarc(5);
            marc.addTag(marc.createSubfieldTag(
                10, 
                ' ', 
                ' ', 
                'a',
                TEST_LCCN));
            marc.addTag(marc.createSubfieldTag(
                245, 
                ' ', 
                '0', 
                'a',
                TEST_TITLE));
            marc.addTag(marc.createBibSubTypeTag("Filmstrip"));
            bibID = setup.addBib(siteID, marc);
            try
            {
                BibMaster.findByStrictMatchingRules(marc, 
                    null, 0, false);
            }
            catch (FinderException fex)
            {
                fail("Should have found since material subtypes match");
            }
        }
        finally
        {
            TestBibHelper.removeBib(bibID);
            setup.removeAdds();
        }
    }

    /**
     * The whole file is read with a single read call, and the assertion requires that call to
     * return the full length. The length is cast to int, which limits the resource to files under 2
     * GB.
     */
    public void testMaterialTypeMatchOnStrictMatchingPhase2() throws Exception
    {
        // Only checks that strict matching of this record does not fail.
        String MARC_INPUT_FILE_NAME = "com/lanvalix/fsc/destiny/entity/data/duplicateebooks.001";
        String resourceFileName = DestinyFileHelper.locateResource(getClass(), MARC_INPUT_FILE_NAME);
        File resourceFile = new File(resourceFileName);
        FileInputStream input = new FileInputStream(resourceFile);
        byte[] marcBytes = new byte[(int) resourceFile.length()];
        assertEquals(
            "ops did not read the whole file",
            (int) resourceFile.length(),
            input.read(marcBytes));
        BibMarc marcRec = new BibMarc();
        // initialize must return 0 for the record to count as imported.
        assertEquals(
            "We should be able to import this marc record",
            0,
            marcRec.initialize(marcBytes));

        Long bibID = null;
        Long siteID = setup.getSiteID();
        try
        {
            BibMaster bib = BibMaster.createBibMaster(false);
            bib.updateMARCData(marcRec, true);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);
            BibMasterSpecs.attachSite(bib.getBibID(), siteID);
            // bibID is set only after the site is attached. If an earlier step throws, the finally
            // block passes null to removeBib.
            bibID = bib.getBibID();
            // No assertion follows. The test fails only if this lookup or one of the earlier steps
            // throws.
            bib = BibMaster.findByStrictMatchingRules(marcRec, null, 0, false);
        }
        finally
        {
            FileHelper.closeNoThrow(input);
            TestBibHelper.removeBib(bibID);
        }
    }

    /**
     * No LCCN is present here, so a match can come only from the title. The lookup is expected to
     * fail because material type 3 differs from the stored record.
     */
    public void testMaterialTypeMatchOnRelaxedMatching() throws Exception
    {
        Long bibID = null;
        Long siteID = setup.getSiteID();
        final String TEST_TITLE = RandomHelper.getTitle();
        try
        {
            BibMarc marc = new BibMarc(2);
            marc.addTag(marc.createSubfieldTag(
                245, 
                ' ', 
                '0', 
                'a',
                TEST_TITLE));
            bibID = setup.addBib(siteID, marc);
            marc.setMaterialType(3);
            try
            {
                BibMaster.findByRelaxedMatchingRules(marc, 
                    null, 0);
                fail("Should not have found since material types did not match");
            }
            catch (FinderException fex)
            { /* expected */ }

        }
        finally
        {
            TestBibHelper.removeBib(bibID);
        }      
    }         

    /**
     * Three cases are covered. A missing author on the incoming record still matches, and a
     * different author does not. Finally the author is removed from the stored record, and it must
     * then match an incoming record that has one.
     */
    public void testAuthorOnStrictMatching() throws Exception
    {
        Long bibID = null;
        Long siteID = setup.getSiteID();
        final String TEST_LCCN = RandomHelper.getLCCN();
        final String TEST_TITLE = RandomHelper.getTitle();
        final String TEST_AUTHOR_1 = RandomHelper.getAuthor();
        final String TEST_AUTHOR_2 = RandomHelper.getAuthor();
        try
        {
            BibMarc marc = new BibMarc(2);
            marc.addTag(marc.createSubfieldTag(
                10, 
                ' ', 
                ' ', 
                'a',
                TEST_LCCN));
            marc.addTag(marc.createSubfieldTag(
                100, 
                ' ', 
                ' ',
                'a',
                TEST_AUTHOR_1));
            marc.addTag(marc.createSubfieldTag(
                245, 
                ' ', 
                '0', 
                'a',
                TEST_TITLE));

            bibID = setup.addBib(siteID, marc);

            // test empty author
            marc.deleteTag(100);
            BibMaster bib = 
                BibMaster.findByStrictMatchingRules(marc, null, 0, false);
            assertEquals(bibID, bib.getBibID());  

            // test different author
            marc.addTag(marc.createSubfieldTag(
                100, 
                ' ', 
                ' ',
                'a',
                TEST_AUTHOR_2));
            try
            {
                BibMaster.findByStrictMatchingRules(marc, 
                    null, 0, false);
                fail("Should not have found since author's do not match");
            }
            catch (FinderException fex)
            { /* expected */ }

            // test empty author in existing
            bib = BibMaster.findByPrimaryKey(bibID);
            // Tag 100 is stripped from the stored record and written back. The final lookup then
            // compares TEST_AUTHOR_2 against a record with no author.
            BibMarc savedMarc = bib.retrieveMARCData();
            savedMarc.deleteTag(100);
            bib.updateMARCData(savedMarc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            bib = 
                BibMaster.findByStrictMatchingRules(marc, null, 0, false);
            assertEquals(bibID, bib.getBibID());  

        }
        finally
        {
            TestBibHelper.removeBib(bibID);
        }      
    }

    /**
     * This follows the strict test without an LCCN, so every relaxed lookup depends on title and
     * author only.
     */
    public void testAuthorOnRelaxedMatching() throws Exception
    {
        Long bibID = null;
        Long siteID = setup.getSiteID();
        final String TEST_TITLE = RandomHelper.getTitle();
        final String TEST_AUTHOR_1 = RandomHelper.getAuthor();
        final String TEST_AUTHOR_2 = RandomHelper.getAuthor();
        try
        {
            BibMarc marc = new BibMarc(2);
            marc.addTag(marc.createSubfieldTag(
                100, 
                ' ', 
                ' ',
                'a',
                TEST_AUTHOR_1));
            marc.addTag(marc.createSubfieldTag(
                245, 
                ' ', 
                '0', 
                'a',
                TEST_TITLE));

            bibID = setup.addBib(siteID, marc);

            // test empty author
            marc.deleteTag(100);
            BibMaster bib = 
                BibMaster.findByRelaxedMatchingRules(marc, null, 0);
            assertEquals(bibID, bib.getBibID());  

            // an author of "." in the incoming bib still finds the existing bib
            marc.addTag(marc.createSubfieldTag(
                100, 
                ' ', 
                ' ',
                'a',
                "."));
            bib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
            assertEquals(bibID, bib.getBibID()); 

            // test different author: should not find
            marc.deleteTag(100);
            marc.addTag(marc.createSubfieldTag(
                100, 
                ' ', 
                ' ',
                'a',
                TEST_AUTHOR_2));
            try
            {
                BibMaster.findByRelaxedMatchingRules(marc, null, 0);
                fail("Should not have found since author's do not match");
            }
            catch (FinderException fex)
            { /* expected */ }

            // test empty author in existing
            bib = BibMaster.findByPrimaryKey(bibID);
            BibMarc savedMarc = bib.retrieveMARCData();
            savedMarc.deleteTag(100);
            bib.updateMARCData(savedMarc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            bib = 
                BibMaster.findByRelaxedMatchingRules(marc, null, 0);
            assertEquals(bibID, bib.getBibID());  

        }
        finally
        {
            TestBibHelper.removeBib(bibID);
        }      
    }

    /**
     * The stored record has 1995 in 260 $c. A missing date on the incoming record should still
     * match. 1997 against 1995 should not. A stored record with no date should match an incoming
     * 1997.
     */
    public void testPublicationDateOnStrictMatching() throws Exception
    {
        Long bibID = null;
        Long siteID = setup.getSiteID();
        final String TEST_LCCN = RandomHelper.getLCCN();
        final String TEST_TITLE = RandomHelper.getTitle();
        try
        {
            BibMarc marc = new BibMarc(2);

            // Both date tags are built up front so that the same SubfieldTag objects can be added and
            // removed at each step.
            final SubfieldTag PUB_DATE_1995 = marc.createSubfieldTag(
                260, 
                ' ', 
                ' ', 
                'c',
                "1995");
            final SubfieldTag PUB_DATE_1997 = marc.createSubfieldTag(
                260, 
                ' ', 
                ' ', 
                'c',
                "1997");

            marc.addTag(marc.createSubfieldTag(
                10, 
                ' ', 
                ' ', 
                'a',
                TEST_LCCN));
            marc.addTag(marc.createSubfieldTag(
                245, 
                ' ', 
                '0', 
                'a',
                TEST_TITLE));
            marc.addTag(PUB_DATE_1995);

            bibID = setup.addBib(siteID, marc);

            // test empty pub date
            marc.deleteTag(260);
            BibMaster bib = 
                BibMaster.findByStrictMatchingRules(marc, null, 0 ,  false);
            assertEquals(bibID, bib.getBibID());  

            // test pub date: should not find since the existing bib
            // and the record being matched have different dates
            marc.addTag(PUB_DATE_1997);
            try
            {
                BibMaster.findByStrictMatchingRules(marc, 
                    null, 0, false);
                fail("Should not have found since publication dates do not match");
            }
            catch (FinderException fex)
            { /* expected */ }

            // test empty pub date in existing ... should find
            bib = BibMaster.findByPrimaryKey(bibID);
            BibMarc savedMarc = bib.retrieveMARCData();
            // Tag 8 is removed along with 260, since the MARC 008 field also holds a date. Without
            // it, the stored record would not be date-free for the last lookup.
            savedMarc.deleteTag(8);
            savedMarc.deleteTag(260);
            bib.updateMARCData(savedMarc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            bib = 
                BibMaster.findByStrictMatchingRules(marc, null, 0, false);
            assertEquals(bibID, bib.getBibID());  

        }
        finally
        {
            TestBibHelper.removeBib(bibID);
        }      
    }

    /**
     * This is the strict publication-date test without an LCCN, so title and date decide each
     * relaxed lookup.
     */
    public void testPublicationDateOnRelaxedMatching() throws Exception
    {
        Long bibID = null;
        Long siteID = setup.getSiteID();
        final String TEST_TITLE = RandomHelper.getTitle();
        try
        {
            BibMarc marc = new BibMarc(2);

            final SubfieldTag PUB_DATE_1995 = marc.createSubfieldTag(
                260, 
                ' ', 
                ' ', 
                'c',
                "1995");
            final SubfieldTag PUB_DATE_1997 = marc.createSubfieldTag(
                260, 
                ' ', 
                ' ', 
                'c',
                "1997");

            marc.addTag(marc.createSubfieldTag(
                245, 
                ' ', 
                '0', 
                'a',
                TEST_TITLE));
            marc.addTag(PUB_DATE_1995);

            bibID = setup.addBib(siteID, marc);

            // test empty pub date
            marc.deleteTag(260);
            BibMaster bib = 
                BibMaster.findByRelaxedMatchingRules(marc, null, 0);
            assertEquals(bibID, bib.getBibID());  

            // test pub date: should not find since the existing bib
            // and the record being matched have different dates
            marc.addTag(PUB_DATE_1997);
            try
            {
                BibMaster.findByRelaxedMatchingRules(marc, 
                    null, 0);
                fail("Should not have found since publication dates do not match");
            }
            catch (FinderException fex)
            { /* expected */ }

            // test empty pub date in existing: should find since 
            // relaxed rules can match if record being matched against 
            // has a date and existing record does not.
            bib = BibMaster.findByPrimaryKey(bibID);
            BibMarc savedMarc = bib.retrieveMARCData();
            // As in the strict test, both 008 and 260 are removed, so the stored record is left with
            // no date in either field.
            savedMarc.deleteTag(8);
            savedMarc.deleteTag(260);
            bib.updateMARCData(savedMarc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            bib = 
                BibMaster.findByRelaxedMatchingRules(marc, null, 0);
            assertEquals(bibID, bib.getBibID());  

        }
        finally
        {
            TestBibHelper.removeBib(bibID);
        }      
    }

    /**
     * Test for matching rules where two records have matching standard numbers but other standard
     * numbers that conflict.
     * 
     * @throws Exception
     */
    public void testStrictMatchingWithMatchingLCCNAndStandardNumberConflicts() throws Exception
    {
        // This stays null until the save succeeds, and the finally block passes whatever value it
        // holds to removeBib.
        Long bibID = null;
        Long siteID = setup.getSiteID();
        String TEST_LCCN = RandomHelper.getLCCN();
        String TEST_TITLE = RandomHelper.getTitle();
        try
        {
            BibMarc savedMarc = new BibMarc(2);
            savedMarc.addTag(savedMarc.createSubfieldTag(10, ' ', ' ', 'a', TEST_LCCN));
            // MARC tag 010 holds the LCCN, 020 the ISBN, 022 the ISSN and 245 the title. A second
            // 245 indicator of '0' means no leading title characters are skipped for filing.
            savedMarc.addTag(savedMarc.createSubfieldTag(245, ' ', '0', 'a', TEST_TITLE));
            savedMarc.addTag(savedMarc.createSubfieldTag(10, ' ', ' ', 'a', RandomHelper
                    .getLCCN()));
            savedMarc.addTag(savedMarc.createSubfieldTag(20, ' ', ' ', 'a', RandomHelper
                    .getISBN()));
            savedMarc.addTag(savedMarc.createSubfieldTag(22, ' ', ' ', 'a', RandomHelper
                    .getISSN()));

            BibMarc findMarc = new BibMarc(2);
            findMarc.addTag(findMarc.createSubfieldTag(10, ' ', ' ', 'a', TEST_LCCN));
            findMarc.addTag(findMarc.createSubfieldTag(245, ' ', '0', 'a', TEST_TITLE));
            findMarc.addTag(findMarc.createSubfieldTag(10, ' ', ' ', 'a', RandomHelper
                    .getLCCN()));
            findMarc.addTag(findMarc.createSubfieldTag(20, ' ', ' ', 'a', RandomHelper
                    .getISBN()));
            findMarc.addTag(findMarc.createSubfieldTag(22, ' ', ' ', 'a', RandomHelper
                    .getISSN()));

            // The saved record is stored only after both MARC records are built. The finally block
            // removes it by bibID, which stays null if the save fails.
            bibID = setup.addBib(siteID, savedMarc);

            BibMaster bib = BibMaster.findByStrictMatchingRules(findMarc, null, 0, false);
            // Both records also carry a second LCCN that differs, and the find record adds its own
            // random ISBN and ISSN. The strict match is still expected, because one LCCN is shared
            // by both records.
            assertEquals("Should have matched because we have a single matching LCCN", bibID, bib
                    .getBibID());
        }
        finally
        {
            TestBibHelper.removeBib(bibID);
        }
    }

    /**
     * If a value is only on one of the records, it is not considered to clash.
     * 
     * @throws Exception
     */
    public void testRelaxedMatchingWithLCCNConflicts() throws Exception
    {
        Long bibID = null;
        Long siteID = setup.getSiteID();
        String TEST_TITLE = RandomHelper.getTitle();
        try
        {
            BibMarc savedMarc = new BibMarc(2);
            savedMarc.addTag(savedMarc.createSubfieldTag(245, ' ', '0', 'a', TEST_TITLE));
            savedMarc.addTag(savedMarc.createSubfieldTag(10, ' ', ' ', 'a', RandomHelper
                    .getLCCN()));

            BibMarc findMarc = new BibMarc(2);
            findMarc.addTag(findMarc.createSubfieldTag(245, ' ', '0', 'a', TEST_TITLE));
            findMarc.addTag(findMarc.createSubfieldTag(10, ' ', ' ', 'a', RandomHelper
                    .getLCCN()));

            bibID = setup.addBib(siteID, savedMarc);
            try
            {
                // Title is the only shared field and each side has its own random LCCN. The test
                // relies on the two random values differing, which makes the relaxed finder throw
                // FinderException.
                BibMaster.findByRelaxedMatchingRules(findMarc, null, 0);
                fail("Should not have found via relaxed match because of contradicting LCCNs");
            }
            catch (FinderException ex)
            {
                // ignore
            }

            // With the LCCN gone from the find record, the title alone is expected to satisfy the
            // relaxed match.
            findMarc.deleteTag(10);

            BibMaster bib = BibMaster.findByRelaxedMatchingRules(findMarc, null, 0);
            assertEquals("Should have found this since we do not have mismatched LCCN's", bibID,
                    bib.getBibID());

            // put it back
            findMarc.addTag(findMarc.createSubfieldTag(10, ' ', ' ', 'a', RandomHelper
                    .getLCCN()));

            // try it with the saved marc off
            bib = BibMaster.findByPrimaryKey(bibID);
            // The LCCN is now only on the find record. The stored bib is reloaded by key and
            // rewritten so the finder sees the saved MARC without tag 010.
            savedMarc.deleteTag(10);
            bib.updateMARCData(savedMarc);
            // The bib is written before the next finder call so the finder sees the changed MARC.
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            bib = BibMaster.findByRelaxedMatchingRules(findMarc, null, 0);
            assertEquals("Should have found this since we do not have mismatched LCCN's", bibID,
                    bib.getBibID());
        }
        finally
        {
            TestBibHelper.removeBib(bibID);
        }
    }

    /**
     * If a value is only on one of the records, it is not considered to clash.
     * 
     * @throws Exception
     */
    public void testRelaxedMatchingWithISBNConflicts() throws Exception
    {
        Long bibID = null;
        Long siteID = setup.getSiteID();
        String TEST_TITLE = RandomHelper.getTitle();
        try
        {
            BibMarc savedMarc = new BibMarc(2);
            savedMarc.addTag(savedMarc.createSubfieldTag(245, ' ', '0', 'a', TEST_TITLE));
            savedMarc.addTag(savedMarc.createSubfieldTag(20, ' ', ' ', 'a', RandomHelper
                    .getISBN()));

            BibMarc findMarc = new BibMarc(2);
            findMarc.addTag(findMarc.createSubfieldTag(245, ' ', '0', 'a', TEST_TITLE));
            findMarc.addTag(findMarc.createSubfieldTag(20, ' ', ' ', 'a', RandomHelper
                    .getISBN()));

            bibID = setup.addBib(siteID, savedMarc);
            try
            {
                BibMaster.findByRelaxedMatchingRules(findMarc, null, 0);
                fail("Should not have found via relaxed match because of contradicting ISBNs");
            }
            catch (FinderException ex)
            {
                // ignore
            }

            // With the ISBN gone from the find record, the title alone is expected to satisfy the
            // relaxed match.
            findMarc.deleteTag(20);

            BibMaster bib = BibMaster.findByRelaxedMatchingRules(findMarc, null, 0);
            assertEquals("Should have found this since we do not have mismatched ISBNs", bibID,
                    bib.getBibID());

            // put it back
            findMarc.addTag(findMarc.createSubfieldTag(20, ' ', ' ', 'a', RandomHelper
                    .getISBN()));

            // try it with the saved marc off
            bib = BibMaster.findByPrimaryKey(bibID);
            // The ISBN is now only on the find record. The saved bib is rewritten without tag 020
            // before the finder runs again.
            savedMarc.deleteTag(20);
            bib.updateMARCData(savedMarc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            bib = BibMaster.findByRelaxedMatchingRules(findMarc, null, 0);
            assertEquals("Should have found this since we do not have mismatched ISBNs", bibID,
                    bib.getBibID());
        }
        finally
        {
            TestBibHelper.removeBib(bibID);
        }
    }

    /**
     * If a value is only on one of the records, it is not considered to clash.
     * 
     * @throws Exception
     */
    public void testRelaxedMatchingWithISSNConflicts() throws Exception
    {
        Long bibID = null;
        Long siteID = setup.getSiteID();
        String TEST_TITLE = RandomHelper.getTitle();
        try
        {
            BibMarc savedMarc = new BibMarc(2);
            savedMarc.addTag(savedMarc.createSubfieldTag(245, ' ', '0', 'a', TEST_TITLE));
            savedMarc.addTag(savedMarc.createSubfieldTag(22, ' ', ' ', 'a', RandomHelper
                    .getISSN()));

            BibMarc findMarc = new BibMarc(2);
            findMarc.addTag(findMarc.createSubfieldTag(245, ' ', '0', 'a', TEST_TITLE));
            findMarc.addTag(findMarc.createSubfieldTag(22, ' ', ' ', 'a', RandomHelper
                    .getISSN()));

            bibID = setup.addBib(siteID, savedMarc);
            try
            {
                BibMaster.findByRelaxedMatchingRules(findMarc, null, 0);
                fail("Should not have found via relaxed match because of contradicting ISSNs");
            }
            catch (FinderException ex)
            {
                // ignore
            }

            // With the ISSN gone from the find record, the title alone is expected to satisfy the
            // relaxed match.
            findMarc.deleteTag(22);

            BibMaster bib = BibMaster.findByRelaxedMatchingRules(findMarc, null, 0);
            assertEquals("Should have found this since we do not have mismatched ISSNs", bibID,
                    bib.getBibID());

            // put it back
            findMarc.addTag(findMarc.createSubfieldTag(22, ' ', ' ', 'a', RandomHelper
                    .getISSN()));

            // try it with the saved marc off
            bib = BibMaster.findByPrimaryKey(bibID);
            // The ISSN is now only on the find record. The saved bib is rewritten without tag 022
            // before the finder runs again.
            savedMarc.deleteTag(22);
            bib.updateMARCData(savedMarc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            bib = BibMaster.findByRelaxedMatchingRules(findMarc, null, 0);
            assertEquals("Should have found this since we do not have mismatched ISSNs", bibID,
                    bib.getBibID());
        }
        finally
        {
            TestBibHelper.removeBib(bibID);
        }
    }

    /**
     * Test for matching rules where two records have matching standard numbers but other standard
     * numbers that conflict.
     * 
     * @throws Exception
     */
    public void testStrictMatchingWithMatchingISBNAndStandardNumberConflicts() throws Exception
    {
        Long bibID = null;
        Long siteID = setup.getSiteID();
        String TEST_ISBN = RandomHelper.getISBN();
        String TEST_TITLE = RandomHelper.getTitle();
        try
        {
            BibMarc savedMarc = new BibMarc(2);
            savedMarc.addTag(savedMarc.createSubfieldTag(20, ' ', ' ', 'a', TEST_ISBN));
            savedMarc.addTag(savedMarc.createSubfieldTag(245, ' ', '0', 'a', TEST_TITLE));
            savedMarc.addTag(savedMarc.createSubfieldTag(20, ' ', ' ', 'a', RandomHelper
                    .getISBN()));
            savedMarc.addTag(savedMarc.createSubfieldTag(22, ' ', ' ', 'a', RandomHelper
                    .getISSN()));

            BibMarc findMarc = new BibMarc(2);
            findMarc.addTag(findMarc.createSubfieldTag(20, ' ', ' ', 'a', TEST_ISBN));
            findMarc.addTag(findMarc.createSubfieldTag(245, ' ', '0', 'a', TEST_TITLE));
            findMarc.addTag(findMarc.createSubfieldTag(20, ' ', ' ', 'a', RandomHelper
                    .getISBN()));
            findMarc.addTag(findMarc.createSubfieldTag(22, ' ', ' ', 'a', RandomHelper
                    .getISSN()));

            bibID = setup.addBib(siteID, savedMarc);

            BibMaster bib = BibMaster.findByStrictMatchingRules(findMarc, null, 0, false);
            assertEquals("Should have matched because we have a single matching ISBN", bibID, bib
                    .getBibID());

            findMarc.addTag(findMarc.createSubfieldTag(10, ' ', ' ', 'a', RandomHelper
                    .getLCCN()));
            // The LCCN now exists only on the find record, and the strict match is still expected
            // to succeed. A standard number present on one side alone does not count as a clash.
            bib = BibMaster.findByStrictMatchingRules(findMarc, null, 0, false);
            assertEquals("LCCN is ok in findMarc if there is not one in the saveMarc", bibID, bib
                    .getBibID());

            // now add an LCCN to the saved record and we should not be able to find it with the
            // ISBN
            savedMarc.addTag(savedMarc.createSubfieldTag(10, ' ', ' ', 'a', RandomHelper
                    .getLCCN()));
            bib.updateMARCData(savedMarc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            try
            {
                // Both records now hold LCCNs that differ. This mismatch is expected to block the
                // strict match even though the ISBN still agrees.
                BibMaster.findByStrictMatchingRules(findMarc, null, 0, false);
                fail("Should not find via ISBN if there is an LCCN mismatch");
            }
            catch (FinderException ex)
            {
                // just make sure we can't find it
            }
        }
        finally
        {
            TestBibHelper.removeBib(bibID);
        }
    }

    /**
     * Matching rules about ISSN. Other standard numbers only in the find criteria do not prevent a
     * match on ISSN, but a mismatch with the saved record does.
     * 
     * @throws Exception
     */
    public void testStrictMatchingWithMatchingISSNAndStandardNumberConflicts() throws Exception
    {
        Long bibID = null;
        Long siteID = setup.getSiteID();
        String TEST_ISSN = RandomHelper.getISSN();
        String TEST_TITLE = RandomHelper.getTitle();
        try
        {
            BibMarc savedMarc = new BibMarc(2);
            savedMarc.addTag(savedMarc.createSubfieldTag(22, ' ', ' ', 'a', TEST_ISSN));
            savedMarc.addTag(savedMarc.createSubfieldTag(245, ' ', '0', 'a', TEST_TITLE));
            savedMarc.addTag(savedMarc.createSubfieldTag(22, ' ', ' ', 'a', RandomHelper
                    .getISSN()));

            BibMarc findMarc = new BibMarc(2);
            findMarc.addTag(findMarc.createSubfieldTag(22, ' ', ' ', 'a', TEST_ISSN));
            findMarc.addTag(findMarc.createSubfieldTag(245, ' ', '0', 'a', TEST_TITLE));
            findMarc.addTag(findMarc.createSubfieldTag(22, ' ', ' ', 'a', RandomHelper
                    .getISSN()));

            bibID = setup.addBib(siteID, savedMarc);

            BibMaster bib = BibMaster.findByStrictMatchingRules(findMarc, null, 0, false);
            assertEquals("Should have matched because we have a single matching ISSN", bibID, bib
                    .getBibID());

            findMarc.addTag(findMarc.createSubfieldTag(20, ' ', ' ', 'a', RandomHelper
                    .getISBN()));
            // This ISBN exists only on the find record, so it must not stop the ISSN match.
            bib = BibMaster.findByStrictMatchingRules(findMarc, null, 0, false);
            assertEquals("ISBN is ok in findMarc if there is not one in the saveMarc", bibID, bib
                    .getBibID());

            // now add an ISBN to the saved record and we should not be
            // able to find it with the ISSN
            savedMarc.addTag(savedMarc.createSubfieldTag(20, ' ', ' ', 'a', RandomHelper
                    .getISBN()));
            bib.updateMARCData(savedMarc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            try
            {
                // Both records now carry ISBNs that differ, and this is expected to block the
                // strict match even though one ISSN is shared.
                BibMaster.findByStrictMatchingRules(findMarc, null, 0, false);
                fail("Should not find via ISSN if there is an ISBN mismatch");
            }
            catch (FinderException ex)
            {
                // just make sure we can't find it
            }

            // now pull the ISBN off both records and make sure we can match the ISSN
            findMarc.deleteTag(20);
            // The ISBN is removed from both records, and the saved bib is reloaded by key and
            // rewritten. The ISSN check that follows starts again with no ISBN on either side.
            savedMarc.deleteTag(20);
            bib = BibMaster.findByPrimaryKey(bibID);
            bib.updateMARCData(savedMarc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            findMarc.addTag(findMarc.createSubfieldTag(10, ' ', ' ', 'a', RandomHelper
                    .getLCCN()));
            bib = BibMaster.findByStrictMatchingRules(findMarc, null, 0, false);
            assertEquals("LCCN is ok in findMarc if there is not one in the saveMarc", bibID, bib
                    .getBibID());

            // now add an LCCN to the saved record and we should not be
            // able to find it with the ISSN
            savedMarc.addTag(savedMarc.createSubfieldTag(10, ' ', ' ', 'a', RandomHelper
                    .getLCCN()));
            bib.updateMARCData(savedMarc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            try
            {
                // Both records now carry LCCNs that differ, and this is expected to block the ISSN
                // match.
                BibMaster.findByStrictMatchingRules(findMarc, null, 0, false);
                fail("Should not find via ISSN if there is an LCCN mismatch");
            }
            catch (FinderException ex)
            {
                // just make sure we can't find it
            }
        }
        finally
        {
            TestBibHelper.removeBib(bibID);
        }
    }

    /**
     * ISBN matching should succeed when the saved value carries price information, which should
     * be ignored.
     * 
     * @throws Exception
     */
    public void testMatchingWithISBNWithTrailingStuff() throws Exception
    {
        Long bibID = null;
        Long siteID = setup.getSiteID();
        String TEST_ISBN = RandomHelper.getISBN();
        // For example, ISBN "X" is stored as "X $5.37" while the search uses "X". Both finders
        // must treat the text after the space as not part of the number.
        String TEST_ISBN_WITH_PRICE = TEST_ISBN + " $5.37";
        String TEST_TITLE = RandomHelper.getTitle();
        try
        {
            BibMarc savedMarc = new BibMarc(2);
            // Only the saved record carries the price suffix. The find record below has the bare
            // number.
            savedMarc.addTag(savedMarc.createSubfieldTag(20, ' ', ' ', 'a', TEST_ISBN_WITH_PRICE));
            savedMarc.addTag(savedMarc.createSubfieldTag(245, ' ', '0', 'a', TEST_TITLE));
            bibID = setup.addBib(siteID, savedMarc);

            BibMarc findMarc = new BibMarc(2);
            findMarc.addTag(findMarc.createSubfieldTag(20, ' ', ' ', 'a', TEST_ISBN));
            findMarc.addTag(findMarc.createSubfieldTag(245, ' ', '0', 'a', TEST_TITLE));

            BibMaster bib = BibMaster.findByStrictMatchingRules(findMarc, null, 0, false);
            assertEquals("Price on ISBN should be ignored via strict match", bibID, bib.getBibID());

            bib = BibMaster.findByRelaxedMatchingRules(findMarc, null, 0);
            assertEquals("Price on ISBN should be ignored via relaxed match", bibID, bib.getBibID());
        }
        finally
        {
            TestBibHelper.removeBib(bibID);
        }
    }

    /**
     * LCCN matching should succeed when the saved value has trailing text, which should be
     * ignored.
     * 
     * @throws Exception
     */
    public void testMatchingWithLCCNWithTrailingStuff() throws Exception
    {
        Long bibID = null;
        Long siteID = setup.getSiteID();
        String TEST_LCCN = RandomHelper.getLCCN();
        // The saved LCCN has extra text after a space, and the search sends only the bare LCCN.
        // Both finders are expected to compare only the leading number.
        String TEST_LCCN_WITH_TRAILING_STUFF = TEST_LCCN + " //90 sc 78001564";
        String TEST_TITLE = RandomHelper.getTitle();
        try
        {
            BibMarc savedMarc = new BibMarc(2);
            savedMarc.addTag(savedMarc.createSubfieldTag(10, ' ', ' ', 'a', TEST_LCCN_WITH_TRAILING_STUFF));
            savedMarc.addTag(savedMarc.createSubfieldTag(245, ' ', '0', 'a', TEST_TITLE));
            bibID = setup.addBib(siteID, savedMarc);

            BibMarc findMarc = new BibMarc(2);
            findMarc.addTag(findMarc.createSubfieldTag(10, ' ', ' ', 'a', TEST_LCCN));
            findMarc.addTag(findMarc.createSubfieldTag(245, ' ', '0', 'a', TEST_TITLE));

            BibMaster bib = BibMaster.findByStrictMatchingRules(findMarc, null, 0, false);
            assertEquals("Extra stuff on LCCN should be ignored for strict match", bibID, bib.getBibID());

            bib = BibMaster.findByRelaxedMatchingRules(findMarc, null, 0);
            assertEquals("Extra stuff on LCCN should be ignored for relaxed match", bibID, bib.getBibID());
        }
        finally
        {
            TestBibHelper.removeBib(bibID);
        }
    }

    /**
     * ISSN matching should succeed when the saved value has trailing text, which should be
     * ignored.
     * 
     * @throws Exception
     */
    public void testMatchingWithISSNWithTrailingStuff() throws Exception
    {
        Long bibID = null;
        Long siteID = setup.getSiteID();
        String TEST_ISSN = RandomHelper.getISSN();
        // The saved ISSN field has further ISSN-shaped values after the first one. The search uses
        // only the first, and both finders must still match on it.
        String TEST_ISSN_WITH_TRAILING_STUFF = TEST_ISSN + " 0148-866X 0270-4390";
        String TEST_TITLE = RandomHelper.getTitle();
        try
        {
            BibMarc savedMarc = new BibMarc(2);
            savedMarc.addTag(savedMarc.createSubfieldTag(22, ' ', ' ', 'a', TEST_ISSN_WITH_TRAILING_STUFF));
            savedMarc.addTag(savedMarc.createSubfieldTag(245, ' ', '0', 'a', TEST_TITLE));
            bibID = setup.addBib(siteID, savedMarc);

            BibMarc findMarc = new BibMarc(2);
            findMarc.addTag(findMarc.createSubfieldTag(22, ' ', ' ', 'a', TEST_ISSN));
            findMarc.addTag(findMarc.createSubfieldTag(245, ' ', '0', 'a', TEST_TITLE));

            BibMaster bib = BibMaster.findByStrictMatchingRules(findMarc, null, 0, false);
            assertEquals("Extra stuff on ISSN should be ignored for strict match", bibID, bib.getBibID());

            bib = BibMaster.findByRelaxedMatchingRules(findMarc, null, 0);
            assertEquals("Extra stuff on ISSN should be ignored for relaxed match", bibID, bib.getBibID());
        }
        finally
        {
            TestBibHelper.removeBib(bibID);
        }
    }

    /**
     * Test to make sure that we give favor to author and publication date.
     * 
     * @throws Exception
     */
    public void testMatchingRulesPrefersAuthorPubYear() throws Exception
    {
        Long bibID = null;
        Long bibID1 = null;
        Long bibID2 = null;
        Long siteID = setup.getSiteID();
        String TEST_TITLE = RandomHelper.getTitle();
        String TEST_AUTHOR = RandomHelper.getAuthor();
        String TEST_LCCN = RandomHelper.getLCCN();
        try
        {
            BibMarc marc = new BibMarc(2);
            marc.addTag(marc.createSubfieldTag(10, ' ', ' ', 'a', TEST_LCCN));
            marc.addTag(marc.createSubfieldTag(245, ' ', ' ', 'a', TEST_TITLE));
            bibID = setup.addBib(siteID, marc);
            // Tag 100 is added only after the first save, so bibID is stored with just LCCN and
            // title, while bibID1 gets the same LCCN and title plus the author. bibID2 repeats
            // bibID's content, so the matcher must prefer the author match over two equal plain
            // candidates.
            marc.addTag(marc.createSubfieldTag(100, ' ', ' ', 'a', TEST_AUTHOR));
            bibID1 = setup.addBib(siteID, marc);

            // create another record without an author
            BibMarc marc2 = new BibMarc(2);
            marc2.addTag(marc2.createSubfieldTag(10, ' ', ' ', 'a', TEST_LCCN));
            marc2.addTag(marc2.createSubfieldTag(245, ' ', ' ', 'a', TEST_TITLE));
            bibID2 = setup.addBib(siteID, marc2);

            // now try to find it
            BibMaster bib = BibMaster.findByStrictMatchingRules(marc, null, 0, false);
            assertEquals("Match on author would be the better match", bibID1, bib.getBibID());
            bib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
            assertEquals("Match on author would be the better match", bibID1, bib.getBibID());

            // give the author to the first record and a publication year instead to the second
            setup.setMarcData(bibID, marc);
            // Order matters here. bibID has just received the author version, and the author is
            // now removed so the search record carries LCCN, title and a 260 date but no author,
            // and only bibID1 shares that date.
            marc.deleteTag(100);
            // MARC 260 subfield c holds the publication date, so "1997" is the value that should
            // tip the choice to bibID1.
            marc.addTag(marc.createSubfieldTag(260, ' ', ' ', 'c', "1997"));
            setup.setMarcData(bibID1, marc);

            // now try again
            bib = BibMaster.findByStrictMatchingRules(marc, null, 0, false);
            assertEquals("Match on publication year would be the better match", bibID1, bib.getBibID());
            bib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
            assertEquals("Match on publication year would be the better match", bibID1, bib.getBibID());
        }
        finally
        {
            // All three IDs are removed, and any of them may still be null if an earlier save
            // failed.
            TestBibHelper.removeBib(bibID);
            TestBibHelper.removeBib(bibID1);
            TestBibHelper.removeBib(bibID2);
        }
    }

    /**
     * test to make sure that we can match with unicode content.
     * 
     * @throws Exception
     */
    public void testMatchingRulesWithUnicode() throws Exception
    {
        BibMaster bib = null;
        try
        {
            // create a bib with unicode content
            BibMarc marc = new BibMarc(2);
            // The title and author are the same two non-ASCII characters, and there is no standard
            // number. The relaxed finder must match on text that includes these characters.
            marc.addTag(marc.createSubfieldTag(245, ' ', ' ', 'a', "\u00fd\u015f"));
            marc.addTag(marc.createSubfieldTag(100, ' ', ' ', 'a', "\u00fd\u015f"));
            // This bib is created directly instead of through setup.addBib, so it is removed
            // through bib.remove() in the finally block rather than by ID.
            bib = BibMaster.createBibMaster();
            bib.updateMARCData(marc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            BibMaster foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
            assertEquals("Diacritical record should be found", bib.getBibID(), foundBib.getBibID());
        }
        finally
        {
            // bib stays null if creation throws, and remove() is only called on an instance that
            // exists.
            if (bib != null)
            {
                bib.remove();
            }
        }
    }

    /* makes sure WP Express records are never found by relaxed or strict
     * matching rules. */
    public void testMatchingRulesIgnoresWebPathExpresRecords() throws Exception
    {
        BibMaster bib = null;
        final String TITLE = RandomHelper.getChars(10);
        final String AUTHOR = RandomHelper.getChars(10);
        final String LCCN = RandomHelper.getLCCN();
        try
        {
            BibMarc marc = new BibMarc(2);
            marc.addTag(marc.createSubfieldTag(10, ' ', ' ',
                    'a', LCCN));
            marc.addTag(marc.createSubfieldTag(245, ' ', ' ', 'a', TITLE));

            marc.addTag(marc.createSubfieldTag(100, ' ', ' ', 'a', AUTHOR));

            // write
            bib = BibMaster.createBibMaster(false, 3);
            bib.updateMARCData(marc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            // mark it as a WebPath Express record
            bib.setWebPathHeadingID(new Long(1000));

            try
            {
                // The finder gets the same MARC that created the record, so LCCN, title and author
                // all match. A FinderException here can only come from the WebPath heading ID
                // setting.
                BibMaster.findByRelaxedMatchingRules(marc, null, 0);
                fail("Should not find WebPath Express records in relaxed matching rules");
            }
            catch (FinderException fex)
            {
            }

            try
            {
                BibMaster.findByStrictMatchingRules(marc, null, 0, false);
                fail("Should not find WebPath Express records in strict matching rules");
            }
            catch (FinderException fex)
            {
            }
        }
        finally
        {
            if (bib != null)
                bib.remove();
        }
    }

    public void testBibmasterSupportsUnicode() throws Exception
    {
        BibMaster bib = null;
        final String TEST_CHARACTERS = "\u00FD\u015F";
        final String TEST_CHARACTERS_SORT_KEY = "YS";

        try
        {
            BibMarc marc = new BibMarc();
            marc.addTag(marc.createSubfieldTag(245, ' ', ' ', 'a',
                    TEST_CHARACTERS));

            bib = BibMaster.createBibMaster();
            bib.updateMARCData(marc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            // The N'' prefix makes SQL Server treat the literal as Unicode. Without it, the two
            // non-Latin-1 characters could be converted before the comparison. The sort key is
            // expected in its folded form, "YS".
            assertEquals(
                    "Title should contain Unicode",
                    1,
                    DbUtilCommon.getQueryCount(setup.getConnection(),
                            "SELECT COUNT(*) FROM BibMaster WHERE BibID = "
                                    + bib.getBibID() + " AND Title = N'"
                                    + TEST_CHARACTERS + "'" + " AND TitleSortKey = N'"
                                    + TEST_CHARACTERS_SORT_KEY + "'"));

            assertEquals(
                    "bibheadings should contain Unicode",
                    1,
                    DbUtilCommon.getQueryCount(setup.getConnection(),
                            "SELECT COUNT(*) FROM BibHeadings WHERE BibID = "
                                    + bib.getBibID() + " AND DisplayKey = N'"
                                    + TEST_CHARACTERS + "'" + " AND SearchKey = N'"
                                    + TEST_CHARACTERS_SORT_KEY + "'"));

        }
        finally
        {
            EJBHelper.removeNoThrow(bib);
        }
    }

    public void testFindNextRecord() throws Exception
    {
        Long siteID = setup.getSiteID();
        Long bibID = null;
        Long bibID1 = null;

        try
        {
            bibID = setup.addBib(siteID, new BibMarc());
            bibID1 = setup.addBib(siteID, new BibMarc());

            // This relies on bibID1 being the next BibID after bibID. The second call then has no
            // later record and must throw.
            BibMaster bib = BibMaster.findNextRecord(bibID);
            assertEquals("Should have found next record", bibID1, bib
                    .getBibID());
            try
            {
                bib = BibMaster.findNextRecord(bib.getBibID());
                fail("Should have been finished");
            }
            catch (FinderException fex)
            {
                // good
            }
        }
        finally
        {
            TestBibHelper.removeBib(bibID);
            TestBibHelper.removeBib(bibID1);
        }

    }

    public void testCreateTransactionDate() throws Exception
    {
        BibMaster bib = null;
        try
        {
            bib = BibMaster.createBibMaster();
            bib.updateMARCData(new BibMarc(), true);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);
            BibMarc marc = bib.retrieveMARCData();
            assertNotNull("Should have found tag 5", marc.getTag(5));

            /* update again with the transaction date flag off */
            bib.updateMARCData(new BibMarc(), false);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);
            assertNotNull("Should have found tag 5", marc.getTag(5));
        }
        finally
        {
            EJBHelper.removeNoThrow(bib);
        }
    }

    public void testTransactionDateWithoutTimestamp() throws Exception
    {
        Long bibID = null;
        Connection conn = setup.getConnection();
        Timestamp weekAgo = TimestampHelper.gimmeAWeekAgo(true);

        try
        {
            BibMaster bib = BibMaster.createBibMaster();
            bibID = bib.getBibID();

            // The update date is backdated directly in the database, behind the entity layer, to a
            // week ago.
            DbUtilCommon.executeUpdate(conn,
                    "UPDATE BibMaster SET dateUpdated= "
                            + TimestampHelper.makeLiteralForDatabase(weekAgo)
                            + " WHERE bibID = " + bibID);

            // The cached entity must be dropped first. Otherwise refresh would return the original
            // date instead of the backdated one.
            EJBHelper.invalidateEntityCache(BibMaster.class, bib.getBibID());
            bib = EJBHelper.refresh(bib);

            BibMarc bibMarc = new BibMarc();
            bibMarc.buildTransactionDate(weekAgo);
            String org005 = bibMarc.getTag(5).getDisplayable();

            // This path must leave both tag 005 and dateUpdated as they are. The two asserts below
            // check each one.
            bib.updateMARCDataWithoutTimestamp(bibMarc);

            bib = EJBHelper.updateAndForceWriteTestOnly(bib);
            EJBHelper.invalidateEntityCache(BibMaster.class, bibID);
            bib = BibMaster.findByPrimaryKey(bibID);
            BibMarc marc = bib.retrieveMARCData();
            assertNotNull("Should have found tag 5", marc.getTag(5));

            String str005 = marc.getTag(5).getDisplayable();
            assertEquals("org005 should equal str005", org005, str005);

            assertEquals(weekAgo.getTime(), bib.getDateUpdated().getTime(),
                    10.0f);

            // Now make sure that calling it with the timestamp will cause it
            // to be generated
            bibMarc.buildTransactionDate(TimestampHelper.getNow());
            // Tag 005 starts with yyyyMMdd, so only the first 8 characters are compared. The time
            // of day differs between building this value and the entity generating its own.
            org005 = StringHelper.leftMost(bibMarc.getTag(5).getDisplayable(),
                    8);

            EJBHelper.invalidateEntityCache(BibMaster.class, bibID);
            // This passes the MARC that was read back, with its week-old 005. The timestamped
            // update must replace that 005 with today's date.
            bib.updateMARCData(marc);

            bib = EJBHelper.updateAndForceWriteTestOnly(bib);
            EJBHelper.invalidateEntityCache(BibMaster.class, bibID);
            bib = BibMaster.findByPrimaryKey(bibID);
            marc = bib.retrieveMARCData();
            assertNotNull("Should have found tag 5", marc.getTag(5));

            str005 = StringHelper.leftMost(marc.getTag(5).getDisplayable(), 8);
            assertEquals("org005 should equal str005", org005, str005);
            assertEquals(TimestampHelper.truncToDay(TimestampHelper.getNow()),
                    TimestampHelper.truncToDay(bib.getDateUpdated()));
        }
        finally
        {
            TestBibHelper.removeBib(bibID);
        }

    }

    /*
     * This method tests that none of the sort_key fields or the SearchKey
     * field of the BIBHEADINGS table overflow (while creating a BibMaster
     * record with those fields).
     */
    public void testOverflowOnSortKeysAndHeadings() throws Exception
    {
        // Test data
        final String TITLE = RandomHelper.getChars(148);
        final String AUTHOR = RandomHelper.getChars(148);
        final String EDITION = RandomHelper.getChars(148);
        final String PUBLISHER = RandomHelper.getChars(148);
        final String EXTENT = RandomHelper.getChars(148);

        BibMaster bm = null;
        BibMarc marc = new BibMarc(2);
        marc
                .addTag(marc.createSubfieldTag(245, '0', '0', new Subfield('a',
                        TITLE + " 1")));

        marc.addTag(marc.createSubfieldTag(100, ' ', '1', new Subfield('a',
                AUTHOR + " 1")));

        marc.addTag(marc.createSubfieldTag(250, ' ', ' ', new Subfield('a',
                EDITION + " 1")));

        SubfieldTag publisher = marc.createSubfieldTag(260, ' ', ' ',
                new Subfield('b', PUBLISHER + " 1"));
        marc.addTag(publisher);

        marc.addTag(marc.createSubfieldTag(300, ' ', ' ', new Subfield('a',
                EXTENT + " 1")));

        try
        {

            // Test that BibMaster.updateMARCData(BibMarc marc) doesn't create
            // an overflow
            bm = BibMaster.createBibMaster(false);

            bm.updateMARCData(marc);

            bm = EJBHelper.updateAndForceWriteTestOnly(bm);

            assertEquals("sort key should truncate not overflow",
                    StringHelper.makeSortKey(TITLE, 9999) + " 0", bm
                            .getTitleSortKey());
            assertEquals("sort key should truncate not overflow",
                    StringHelper.makeSortKey(AUTHOR, 9999) + " 0", bm
                            .getAuthorSortKey());
            assertEquals("sort key should truncate not overflow",
                    StringHelper.makeSortKey(EDITION, 9999) + " 0", bm
                            .getEditionSortKey());
            assertEquals("sort key should truncate not overflow",
                    StringHelper.makeSortKey(PUBLISHER, 9999) + " 0", bm
                            .getPublisherSortKey());
            assertEquals("sort key should truncate not overflow",
                    StringHelper.makeSortKey(EXTENT, 9999) + " 0", bm
                            .getBibLibrary().getExtentSortKey());

            // Test that the SearchKey field of the BIBHEADINGS table
            // doesn't exceed 400 characters
            String forceHeadingOverflow = "a";
            // This builds "a1 2 3 ... 50 ": 1 + 9*2 + 41*3 = 142 characters. The expected value is
            // its sort key capped at 400.
            for (int i = 1; i < 51; i++)
            {
                forceHeadingOverflow = forceHeadingOverflow + "" + i + " ";
            }
            String expected = StringHelper.makeSortKey(forceHeadingOverflow,
                    400);
            // The new MARC replaces the whole record. Only the 245 and 100 headings are checked;
            // the 650 is not queried.
            marc = new BibMarc(2);

            marc.addTag(marc.createSubfieldTag(245, '0', '0', new Subfield('a',
                    forceHeadingOverflow)));

            marc.addTag(marc.createSubfieldTag(100, ' ', '1', new Subfield('a',
                    forceHeadingOverflow)));

            marc.addTag(marc.createSubfieldTag(650, ' ', ' ', new Subfield('a',
                    forceHeadingOverflow)));

            bm.updateMARCData(marc);

            bm = EJBHelper.updateAndForceWriteTestOnly(bm);
            String sqlStr = "Select count(*) from BibHeadings WHERE BibID = "
                    + bm.getBibID() + " AND TagNumber = 245 " + " AND TagType = "
                    + MarcHelper.getTagType(245) + " AND SearchKey='"
                    + expected + "'";

            assertEquals("Search key should not overflow", 1, DbUtilCommon
                    .getQueryCount(setup.getConnection(), sqlStr));

            sqlStr = "Select count(*) from BibHeadings WHERE BibID = "
                    + bm.getBibID() + " AND TagNumber = 100 " + " AND TagType = "
                    + MarcHelper.getTagType(100) + " AND SearchKey='"
                    + expected + "'";

            assertEquals("Search key should not overflow", 1, DbUtilCommon
                    .getQueryCount(setup.getConnection(), sqlStr));
        }
        finally
        {
            EJBHelper.removeNoThrow(bm);
        }
    }

    /**
     * Ensures that SubjectHeadings that no longer show up in the MARC get
     * removed from the db
     */
    public void testRemovingSubjectsRemovesBibHeadings() throws Exception
    {
        Long siteID = setup.getSiteID();
        String[][] subfields = { { "245", "a", "DANMH TITLE" },
                { "600", "a", "Dan" }, { "610", "a", "Michael" } };
        BibMarc marc = EntityTestSetup.createMarc(subfields);
        Long bibID = null;

        try
        {
            bibID = setup.addBib(siteID, marc);

            String sql = "SELECT count(*) FROM BibHeadings WHERE BibID = "
                    + bibID;

            // These three tags give five heading rows. After the 600 is dropped, the count must
            // fall by exactly one, and none of the remaining rows may be for tag 600.
            assertEquals("Heading count before removing subject headings", 5,
                    DbUtilCommon.getQueryCount(setup.getConnection(), sql));

            // This edits the same MARC object used to add the bib. It is then written back through
            // the entity, not inserted as a new bib.
            marc.deleteTag(600);

            BibMaster bm = BibMaster.findByPrimaryKey(bibID);
            bm.updateMARCData(marc);
            bm = EJBHelper.updateAndForceWriteTestOnly(bm);

            assertEquals("Heading count after removing one subject heading", 4,
                    DbUtilCommon.getQueryCount(setup.getConnection(), sql));

            assertEquals("Make sure we removed the right subject headings", 0,
                    DbUtilCommon.getQueryCount(setup.getConnection(), sql
                            + " AND TagNumber = 600"));
        }
        finally
        {
            TestBibHelper.removeBib(bibID);
        }

    }

    /**
     * Ensures that when a bib is deleted, the holds that reference the bib
     * are deleted as well. This test does not run in a transaction.
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void testCacheClearOnHold() throws Exception
    {
        Long patronID = null;
        Long bibID = null;
        Long siteID = setup.getSiteID();

        TestHoldTitle hold = null;

        try
        {
            // The hold and the other added rows are tracked so removeAdds can delete whatever is
            // left. This matters because the test runs without a transaction to roll back.
            setup.trackAdds();

            bibID = setup.addBib(siteID);
            patronID = TestPatronHelper.addPatron(siteID);
            hold = TestHoldTitle.createPending(patronID, bibID)
                    .andSetPriority(3L).andSetDateExpire(
                            TimestampHelper.getNextWeek());
            setup.add(hold, siteID);

            // we have a title and a patron - now, we need to remove the title
            TestBibHelper.removeBib(bibID);
            // Cleared so the finally block does not try to remove the bib that was already
            // deleted.
            bibID = null;

            try
            {
                Hold.findByPrimaryKey(hold.getHoldID());
                    fail("hold should've been deleteD");
            }
            catch (FinderException fex)
            {
                // good
            }
        }
        finally
        {

            TestPatronHelper.removePatron(patronID);
            TestBibHelper.removeBib(bibID);
            setup.removeAdds();
        }
    }

    public void testRemoveRemovesLuceneKeywords() throws Exception
    {

        Long siteID = setup.getSiteID();

        TestBib bib = new TestBib();
        final String SEARCH_TERM = RandomHelper.getChars(30);
        MarcKeyword mk = null;
        try
        {
            bib.subject = SEARCH_TERM;

            setup.addBib(siteID, bib);
            // The bib is indexed directly, so the first search can see it without waiting for
            // background indexing.
            KeywordUtil.indexMarc(bib.ID);

            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            // This is a quoted phrase of 30 random characters, so the added bib should be the only
            // possible hit.
            asqd.search1 = "\"" + SEARCH_TERM + "\"";
            asqd.searchPhrasing1 = "any";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);

            SearchResults kwr = mk.searchDocuments(asqd, Integer.MAX_VALUE,
                    true);

            assertEquals("number of keyword hits returned", 1, kwr
                    .getPrimaryKeys().size());

            // now, remove the bib.

            TestBibHelper.removeBib(bib);

            // The removal is flushed before the finder runs, so the finder reads the committed
            // state.
            EJBHelper.forceWrite();

            try
            {
                BibMaster.findByPrimaryKey(bib.ID);
                fail("should have deleted");
            }
            catch (FinderException ex)
            {
            }

            // Removal from the keyword index happens in the offline MARC keyword process.
            // Searching before it finishes could still return the deleted bib.
            TestKeywordHelper.waitForOfflineMarcKeywordProcess(10000L);

            AdvancedSearchQueryData asqd1 = new AdvancedSearchQueryData();
            asqd1.search1 = "\"" + SEARCH_TERM + "\"";
            asqd1.searchPhrasing1 = "any";
            asqd1.siteID = null;
            asqd1.limitToCollectionType = 0;
            asqd1.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            kwr = mk.searchDocuments(asqd1, Integer.MAX_VALUE, true);

            assertEquals("number of keyword hits returned", 0, kwr
                    .getPrimaryKeys().size());
        }
        finally
        {
            TestBibHelper.removeBib(bib);
        }
    }

    /*
     * Removing a bib queues it for VOPAC subject processing.
     */
    public void testRemoveAddsBibToPendingVopacSubjectQueue()
            throws Exception
            {
        TestBib bib = new TestBib();
        try
        {
            setup.trackAdds();
            bib.subject = "Stuff";
            setup.add(bib);

            // First the processing triggered by the add is allowed to finish. Then processing is
            // disabled, so the row queued by the removal is not consumed before it is counted.
            UpdateVopacSubjectsJoblet.waitForOfflineUpdateVopacSubjects();
            UpdateVopacSubjectsJoblet.disableForMyContext();

            TestBibHelper.removeBib(bib);

            long count = DbUtil
                    .getQueryCount(setup.getConnection(),
                            "SELECT COUNT(*) FROM PendingVopacSubject WHERE BibID = "
                                    + bib.getBibID());

            assertEquals("Wrong number of Pending Entries", 1, count);
        }
        finally
        {
            // Re-enabled in the finally block so a failed assert does not leave VOPAC subject
            // processing disabled for this context.
            UpdateVopacSubjectsJoblet.enableForMyContext();
            setup.removeAdds();
        }
    }

    /*
     * Makes sure that tags 521 subfield $a with accompanying 521 subfield $b
     * containing the text "Lexile" get put in BibLibrary
     */
    public void testLexileTagsArePulledFromRecord() throws Exception
    {
        BibMaster bibMaster = null;
        try
        {
            // Setup empty BibMaster
            bibMaster = BibMaster.createBibMaster();

            BibMarc marc = new BibMarc();

            // Create 245
            SubfieldTag sTag = marc.createSubfieldTag(245, '1', '0');
            sTag.addSubfield(new Subfield('a', "Stuff"));
            marc.addTag(sTag);

            // Create a unrelated 521 that shouldn't be captured
            sTag = marc.createSubfieldTag(521, '8', ' ');
            sTag.addSubfield(new Subfield('a', "Not a Lexile"));
            marc.addTag(sTag);

            // First 521 field, another unrelated field
            sTag = marc.createSubfieldTag(521, '8', ' ');
            sTag.addSubfield(new Subfield('a', "Inv BR 3847"));
            sTag.addSubfield(new Subfield('b', "Lexile"));
            marc.addTag(sTag);

            // Second 521 field, Correct for extraction
            sTag = marc.createSubfieldTag(521, '8', ' ');
            // The test expects this later Lexile 521 to win over the earlier one.
            sTag.addSubfield(new Subfield('a', "BR 549"));
            sTag.addSubfield(new Subfield('b', "Lexile"));
            marc.addTag(sTag);

            bibMaster.updateMARCData(marc, true);

            // Update and force write to the database
            bibMaster = EJBHelper
                    .updateAndForceWriteTestOnly(bibMaster);

            assertEquals("BR 549", bibMaster.getBibLibrary()
                    .getLexileDisplayable());
            // Sortable form example: "BR 549" becomes "0549BR". The number is zero-padded to four
            // digits and the BR marker moves after it.
            assertEquals("0549BR", bibMaster.getBibLibrary().getLexileSortable());
        }
        finally
        {
            EJBHelper.removeNoThrow(bibMaster);
        }
    }

    public void testVendorIDTrigger() throws Exception
    {
        BibMaster bm = null;
        final String VENDOR_NAME = RandomHelper.getChars(10);
        Long vendorID = null;
        try
        {
            vendorID = TestTextbookVendor.addVendor(VENDOR_NAME);

            bm = BibMaster
                    .createBibMaster(false, 1);

            BibTextbook bt = bm.getBibTextbook();
            bt.setVendorID(vendorID);
            bt = EJBHelper.updateAndForceWriteTestOnly(bt);

            // The entity is re-read so the vendor name comes from the database after the
            // BibTextbook write. Only the vendor ID was set; the name is expected to be filled in
            // from it.
            bm = BibMaster.findByPrimaryKey(bm.getBibID());

            assertEquals("Vendor", VENDOR_NAME, bm.getBibTextbook().getVendor());

            // The entity and its value object must report the same vendor name.
            assertEquals("believe it or not, these used to be different",
                bm.getBibTextbook().getVendor(), bm.getBibTextbookValue()
                        .getVendor());

        }
        finally
        {
            EJBHelper.removeNoThrow(bm);
            TestTextbookVendor.removeVendor(vendorID);
        }
    }

    /**
     * Adoption strings that look numeric are stored as integers, for example "1956" becomes 1956.
     * The second textbook shows the rule for non-numeric strings such as "abcd" and "wqx9", and
     * for nulls: the add still succeeds and every column ends up NULL.
     */
    public void testAdoptionFields() throws Exception
    {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();

        TestTextbook[] text = TestTextbook.createArray(2);
        text[0].stateAdopted = "1956";
        text[0].districtAdopted = "1958";
        text[0].adoptionEnds = "2001";
        text[0].textbookID = "This is something uncool";

        text[1].stateAdopted = "abcd";
        text[1].districtAdopted = "wqx9";
        text[1].adoptionEnds = null;
        text[1].textbookID = null;

        try
        {
            setup.add(text, siteID);

            // The numbers are compared unquoted, so these columns hold numbers and not text. A
            // count of exactly 1 also shows the join finds a single BibTextbook row for the bib.
            String sql = "SELECT count(*) FROM BibMaster bm  join BibTextbook bx on bx.bibID = bm.bibID WHERE bm.BibID = " +
                text[0].ID + " AND bx.AdoptionState = 1956" + " AND bx.AdoptionDistrict = 1958" +
                " AND bx.AdoptionEnd = 2001" + " AND bx.TextID = 'This is something uncool'";
            long count = DbUtilCommon.getQueryCount(conn, sql);
            assertEquals("Should have been added to the DB", 1, count);

            sql = "SELECT count(*) FROM BibMaster bm  join BibTextbook bx on bx.bibID = bm.bibID WHERE bm.BibID = "
                + text[1].ID + " AND bx.AdoptionState IS NULL" + " AND bx.AdoptionDistrict IS NULL" +
                " AND bx.AdoptionEnd IS NULL" + " AND bx.TextID IS NULL";

            count = DbUtilCommon.getQueryCount(conn, sql);
            assertEquals("Should have been added to the DB", 1, count);
            //now check each of the values on the Master.

            BibMaster bm = com.lanvalix.fsc.destiny.entity.ejb3.BibMaster.findByPrimaryKey(text[0].ID);
            // This parses the test string, so the values of text[0] must stay numeric or this line
            // throws NumberFormatException.
            assertEquals("State Adopted", new Integer(text[0].stateAdopted), bm.getBibTextbook().getAdoptionState());
            assertEquals("believe it or not, these used to be different", bm.getBibTextbook().getAdoptionState(),
                bm.getBibTextbook().getAdoptionState());
            assertEquals("District Adopted", new Integer(text[0].districtAdopted),
                bm.getBibTextbook().getAdoptionDistrict());
            assertEquals("believe it or not, these used to be different", bm.getBibTextbook()
                    .getAdoptionDistrict(), bm.getBibTextbook().getAdoptionDistrict());
            assertEquals("End Adopted", new Integer(text[0].adoptionEnds), bm.getBibTextbook().getAdoptionEnd());
            assertEquals("believe it or not, these used to be different", bm.getBibTextbook().getAdoptionEnd(),
                bm.getBibTextbook().getAdoptionEnd());
            assertEquals("TextID", text[0].textbookID, bm.getBibTextbook().getTextID());
            assertEquals("believe it or not, these used to be different", bm.getBibTextbook().getTextID(),
                bm.getBibTextbook().getTextID());


            bm = com.lanvalix.fsc.destiny.entity.ejb3.BibMaster.findByPrimaryKey(text[1].ID);
            assertNull("State Adopted", bm.getBibTextbook().getAdoptionState());
            assertNull("District Adopted", bm.getBibTextbook().getAdoptionDistrict());
            assertNull("End Adopted", bm.getBibTextbook().getAdoptionEnd());
            assertNull("TextID", bm.getBibTextbook().getTextID());
        }
        finally
        {
            // Runs even when an assertion fails, so the next test does not meet leftover bibs.
            setup.remove(text);
        }
    }

    public void testPublisherIDTrigger() throws Exception
    {
        BibMaster bm = null;
        String PUBLISHER_NAME = RandomHelper.getChars(10);
        // The expected sort key comes from the same helper the trigger result is compared to, so
        // the test checks that both agree and not a fixed string.
        String PUBLISHER_SORT_KEY = com.lanvalix.fsc.common.StringHelper.makeSortKey(PUBLISHER_NAME, 9999);
        Long publisherID = null;

        try
        {
            // create a publisher so we don't have to mock up the trigger.  faster to set up than to mock
            publisherID = setup.addPublisher(PUBLISHER_NAME);

            // create a bib master:
            bm = BibMaster.createBibMaster(false, 1);
            bm.setTextbookPublisherID(publisherID);
            // Forcing the write is what fires the database trigger. The bib is then found again so
            // the trigger's columns are read from the database and not from the object in memory.
            bm = EJBHelper.updateAndForceWriteTestOnly(bm);

            // find that same bibMaster
            bm = BibMaster.findByPrimaryKey(bm.getBibID());

            // see if the name was set
            assertEquals("Publisher", PUBLISHER_NAME, bm.getPublisher());
            assertEquals("PublisherSortKey", PUBLISHER_SORT_KEY, bm.getPublisherSortKey());
        }
        finally
        {
            EJBHelper.removeNoThrow(bm);
            setup.removePublisher(publisherID);
        }
    }

    /**
     * See if the trigger sets the Lanvalix eBook flags properly.
     */
    public void testUDEBookTriggers() throws Exception
    {
        BibMaster bm = null;

        try
        {
            // Both eBook flags are expected to be false before any MARC is applied, so the later
            // true can only come from the MARC.
            bm = BibMaster.createBibMaster(false, 0);
            bm.setShelfKtsid(new Long(12314));
            bm.bibType = 4;

            // those checkboxes should both be unchecked:
            assertFalse("Lanvalix EBook", bm.isUdLanvalixEbook());
            assertFalse("Non-Lanvalix EBook", bm.isUdNonLanvalixEbook());

            // now, let's find a reason to set one of thosee
            BibMarc marc = BibMarc.buildMarc("Test", null, null, null, 4, null, null, null,
                null, false, null, null, null);
            bm.updateMARCData(marc);
            bm = EJBHelper.updateAndForceWriteTestOnly(bm);

            // need to refresh it, let's use the simplest strategy
            bm = BibMaster.findByPrimaryKey(bm.getBibID());
            assertTrue("Lanvalix EBook", bm.isUdLanvalixEbook());
            assertFalse("Non-Lanvalix EBook", bm.isUdNonLanvalixEbook());
        }
        finally
        {
            EJBHelper.removeNoThrow(bm);
        }
    }

    /**
     * A bib made this way has no BibTextbook, so a publisher ID set on it must be rejected with a
     * BaseException when written. fail() sits inside the try on purpose: reaching it means no
     * exception came, and its assertion error is not a BaseException, so the empty catch does not
     * swallow it.
     */
    public void testCannotSetTextbookVendorIDAndPublisherIDOnLibraryBook() throws Exception
    {
        BibMaster bm = null;

        try
        {
            bm = BibMaster.createBibMaster(false, 0);

            // check assertion about no Book Textbook:
            assertNull(bm.getBibTextbook());

            // setting a publisherID on library material should fail on write:
            try
            {
                bm.setTextbookPublisherID(new Long(1));
                bm = EJBHelper.updateAndForceWriteTestOnly(bm);
                fail("Cannot set publisherID for library materials");
            }
            catch (BaseException ex) {}
        }
        finally
        {
            EJBHelper.removeNoThrow(bm);
        }
    }

    /**
     * The vendor is attached to the BibTextbook directly and never through the MARC.
     * retrieveMARCData must still fill in the vendor name from the database.
     */
    public void testVendorReturnedInTextbookMarc() throws Exception
    {
        BibMaster bm = null;
        Long vendorID = null;
        String VENDOR_NAME = RandomHelper.getChars(10);
        TextbookMarc marc = new TextbookMarc(2);
        // Each MARC here carries only a 245 title, so the vendor and publisher can only come from
        // what the test sets.
        marc.addTag(marc.createSubfieldTag(245, '0', '0', new Subfield('a', "TITLE")));

        try
        {
            // create a vendor so we don't have to mock up the trigger.  faster to set up than to mock
            vendorID = TestTextbookVendor.addVendor(VENDOR_NAME);

            // create a bib master:
            bm = BibMaster.createBibMaster(false, 1);

            bm.updateMARCData(marc);

            bm = EJBHelper.updateAndForceWriteTestOnly(bm);

            BibTextbook bt = bm.getBibTextbook();
            bt.setVendorID(vendorID);
            // The textbook row is written on its own before the bib is found again. Otherwise the
            // vendor ID would not be in the database when the MARC is rebuilt.
            bt = EJBHelper.updateAndForceWriteTestOnly(bt);

            // find that same bibMaster
            bm = BibMaster.findByPrimaryKey(bm.getBibID());

            TextbookMarc newMarc = (TextbookMarc)bm.retrieveMARCData();

            assertEquals("Vendor field should be populated from the DB",VENDOR_NAME, newMarc.getVendor());
        }
        finally
        {
            EJBHelper.removeNoThrow(bm);
            TestTextbookVendor.removeVendor(vendorID);
        }
    }

    /**
     * The vendor name goes in through the MARC, then the vendor ID is cleared on the textbook row.
     * The returned MARC must lose the name, which shows the name is rebuilt from the ID and not
     * kept from the stored MARC text.
     */
    public void testVendorReturnedInTextbookMarcIsCleared() throws Exception
    {
        BibMaster bm = null;
        Long vendorID = null;
        String VENDOR_NAME = RandomHelper.getChars(10);
        TextbookMarc marc = new TextbookMarc(2);
        marc.addTag(marc.createSubfieldTag(245, '0', '0', new Subfield('a', "TITLE")));

        try
        {
            // create a vendor so we don't have to mock up the trigger.  faster to set up than to mock
            vendorID = TestTextbookVendor.addVendor(VENDOR_NAME);

            // create a bib master:
            bm = BibMaster.createBibMaster(false, 1);

            marc.setVendorName(VENDOR_NAME);
            bm.updateMARCData(marc);

            bm = EJBHelper.updateAndForceWriteTestOnly(bm);

            bm.getBibTextbook().setVendorID(null);
            bm = EJBHelper.updateAndForceWriteTestOnly(bm);

            TextbookMarc newMarc = (TextbookMarc)bm.retrieveMARCData();

            assertTrue("Vendor name should be removed from the marc",StringHelper.isEmpty(newMarc.getVendor()));
        }
        finally
        {
            EJBHelper.removeNoThrow(bm);
            TestTextbookVendor.removeVendor(vendorID);
        }
    }

    public void testPublisherReturnedInTextbookMarcIsCleared() throws Exception
    {
        BibMaster bm = null;
        Long publisherID = null;
        String PUBLISHER_NAME = RandomHelper.getChars(10);
        TextbookMarc marc = new TextbookMarc(2);
        marc.addTag(marc.createSubfieldTag(245, '0', '0', new Subfield('a', "TITLE")));

        try
        {
            // create a publisher so we don't have to mock up the trigger.  faster to set up than to mock
            publisherID = setup.addPublisher(PUBLISHER_NAME);

            // create a bib master:
            bm = BibMaster.createBibMaster(false, 1);

            marc.setPublisherName(PUBLISHER_NAME);
            bm.updateMARCData(marc);

            bm = EJBHelper.updateAndForceWriteTestOnly(bm);

            bm.setTextbookPublisherID(null);
            bm = EJBHelper.updateAndForceWriteTestOnly(bm);

            TextbookMarc newMarc = (TextbookMarc)bm.retrieveMARCData();

            assertTrue("Publisher name should be removed from the marc",StringHelper.isEmpty(newMarc.getPublisher()));
        }
        finally
        {
            EJBHelper.removeNoThrow(bm);
            setup.removePublisher(publisherID);
        }
    }

    public void testPublisherReturnedInTextbookMarc() throws Exception
    {
        BibMaster bm = null;
        Long publisherID = null;
        String PUBLISHER_NAME = RandomHelper.getChars(10);
        TextbookMarc marc = new TextbookMarc(2);
        marc.addTag(marc.createSubfieldTag(245, '0', '0', new Subfield('a', "TITLE")));

        try
        {
            // create a publisher so we don't have to mock up the trigger.  faster to set up than to mock
            publisherID = setup.addPublisher(PUBLISHER_NAME);

            // create a bib master:
            bm = BibMaster.createBibMaster(false, 1);

            bm.updateMARCData(marc);

            bm = EJBHelper.updateAndForceWriteTestOnly(bm);

            bm.setTextbookPublisherID(publisherID);
            bm = EJBHelper.updateAndForceWriteTestOnly(bm);

            TextbookMarc newMarc = (TextbookMarc)bm.retrieveMARCData();

            assertEquals("Publisher field should be populated from the DB",PUBLISHER_NAME, newMarc.getPublisher());
        }
        finally
        {
            EJBHelper.removeNoThrow(bm);
            setup.removePublisher(publisherID);
        }
    }

    public void testTextbookReplacmentPrice() throws Exception
    {
        BibMaster bm = null;
        TextbookMarc marc = new TextbookMarc(2);
        marc.addTag(marc.createSubfieldTag(245, '0', '0', new Subfield('a', "TITLE")));
        // The price goes in as the text "100" in 365 $b and must come back as the Long 100.
        marc.addTag(marc.createSubfieldTag(365, '0', '0', new Subfield('b', "100")));

        try
        {
            // create a bib master:
            bm = BibMaster.createBibMaster(false, 1);

            bm.updateMARCData(marc);

            bm = EJBHelper.updateAndForceWriteTestOnly(bm);

            assertEquals("textbookReplacementPrice", new Long(100), bm.getBibTextbook().getReplacementPrice());
            assertEquals("believe it or not, these used to not be the same", bm.getBibTextbook()
                    .getReplacementPrice(), bm.getBibTextbook().getReplacementPrice());
        }
        finally
        {
            EJBHelper.removeNoThrow(bm);
        }
    }

    /**
     * Three cases are covered. A matching name sets the vendor ID, an empty name clears it, and an
     * unknown name clears it too.
     */
    public void testVendorSetViaSetMarc() throws Exception
    {
        BibMaster bm = null;
        TextbookMarc marc = new TextbookMarc(2);
        marc.addTag(marc.createSubfieldTag(245, '0', '0', new Subfield('a', "TITLE")));
        Long vendorID = null;
        String VENDOR_NAME = RandomHelper.getChars(10);

        try
        {
            // create a vendor so we don't have to mock up the trigger.  faster to set up than to mock
            vendorID = TestTextbookVendor.addVendor(VENDOR_NAME);

            // create a bib master:
            bm = BibMaster.createBibMaster(false, 1);

            marc.setVendorName(VENDOR_NAME);
            bm.updateMARCData(marc);

            bm = EJBHelper.updateAndForceWriteTestOnly(bm);
            assertEquals("vendor should be set", vendorID, bm.getBibTextbook().getVendorID());

            // force it to be null
            marc.setVendorName("");
            bm.updateMARCData(marc);
            bm = EJBHelper.updateAndForceWriteTestOnly(bm);
            assertNull("vendor ID should be cleared out", bm.getBibTextbook().getVendorID());

            // force another actual to not be null
            bm.getBibTextbook().setVendorID(vendorID);

            // see what happens if we have a vendor name that isn't a vendor
            marc.setVendorName(RandomHelper.getChars(10));
            bm.updateMARCData(marc);
            bm = EJBHelper.updateAndForceWriteTestOnly(bm);
            assertNull("vendor ID should be cleared out", bm.getBibTextbook().getVendorID());
        }
        finally
        {
            EJBHelper.removeNoThrow(bm);
            TestTextbookVendor.removeVendor(vendorID);
        }
    }

    public void testPublisherSetViaSetMarc() throws Exception
    {
        BibMaster bm = null;
        TextbookMarc marc = new TextbookMarc(2);
        marc.addTag(marc.createSubfieldTag(245, '0', '0', new Subfield('a', "TITLE")));
        Long publisherID = null;
        String PUBLISHER_NAME = RandomHelper.getChars(10);

        try
        {
            // create a publisher so we don't have to mock up the trigger.  faster to set up than to mock
            publisherID = setup.addPublisher(PUBLISHER_NAME);

            // create a bib master:
            bm = BibMaster.createBibMaster(false, 1);

            marc.setPublisherName(PUBLISHER_NAME);
            bm.updateMARCData(marc);

            bm = EJBHelper.updateAndForceWriteTestOnly(bm);
            assertEquals("publisher should be set", publisherID, bm.getTextbookPublisherID());

            // force it to be null
            marc.setPublisherName("");
            bm.updateMARCData(marc);
            bm = EJBHelper.updateAndForceWriteTestOnly(bm);
            assertNull("publisher ID should be cleared out", bm.getTextbookPublisherID());

            // force another actual to not be null
            bm.setTextbookPublisherID(publisherID);

            // see what happens if we have a publisher name that isn't a publisher
            marc.setPublisherName(RandomHelper.getChars(10));
            bm.updateMARCData(marc);
            bm = EJBHelper.updateAndForceWriteTestOnly(bm);
            assertNull("publisher ID should be cleared out", bm.getTextbookPublisherID());
        }
        finally
        {
            EJBHelper.removeNoThrow(bm);
            setup.removePublisher(publisherID);
        }
    }

    /**
     * Test to see if creating and editing a BibTextbook record
     *  to keep parent bibID and supp status will be kept in sync
     * @throws Exception
     */
    public void testCreateAndUpdateSupplementStatusAndParentBibID() throws Exception
    {
        Long bibID = null;
        TextbookMarc marc = null;
        TestTextbook textbook = new TestTextbook();

        String TEST_TITLE =  "The supplement and parent id create " + RandomHelper.getChars(5);
        String TEST_ISBN = RandomHelper.getISBN();

        try
        {
            // The textbook is created first so its ID can be used as the parent of the new bib.
            setup.addBib(setup.getSiteID(), textbook);

            // generate a marc for this:
            TextbookMarcVO marcVO = new TextbookMarcVO();
            marcVO.setTitle(TEST_TITLE);
            marcVO.addIsbn(TEST_ISBN);
            marcVO.setMaterialType(6);
            marc = new TextbookMarc(marcVO);

            //   and put that marc in.
            BibMaster bib = BibMaster.createBibMaster(false, 1);
            bib.updateMARCData(marc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);
            bibID = bib.getBibID();

            // now check to see if we made the new marc with the proper supplement status:
            assertEquals("Did not create null parentBibID or supplementStatus of 0",

                    1, DbUtilCommon.getQueryCount(setup.getConnection(),
                    "SELECT count(*) FROM BibTextbook WHERE bibID=" +  bibID +
                    " AND SupplementStatus=0 AND " +
                    "ParentBibID IS NULL"));

            // now mark it as a supplement of the textbook:
            bib.getBibTextbook().setParentBibID(textbook.ID);
            bib.getBibTextbook().setSupplementStatus(2L);
            // The count below reads the database directly, so the pending changes to the textbook
            // row must be flushed first.
            EJBHelper.forceWrite();
            assertEquals("Did not update parentBibID or supplementStatus",
                1, DbUtilCommon.getQueryCount(setup.getConnection(),
                "SELECT count(*) FROM BibTextbook WHERE bibID=" + bibID +
                        " AND SupplementStatus="+ 2 + " AND ParentBibID=" + textbook.ID));
        }
        finally
        {
            // remove all attached items:
            setup.removeTextbookAndSupplements(textbook);
        }
    }


    /**
     * Make sure we are generating 245 C headings
     */
    public void testBibMasterGenerates245CHeading() throws Exception
    {
        // A 245 $c must produce a heading row. Its display key is kept as given and its search key
        // is upper-cased: "Doody" becomes "DOODY".
        BibMarc bibMarc = new BibMarc(2);
        ArrayList list = new ArrayList();
        list.add(new Subfield('a', "Howdy"));
        list.add(new Subfield('c', "Doody"));
        SubfieldTag tag = bibMarc.createSubfieldTag(245, ' ', ' ', list);
        bibMarc.addTag(tag);

        BibMaster bm = null;
        try
        {
            bm = BibMaster.createBibMaster();
            bm.updateMARCData(bibMarc);
            bm = EJBHelper.updateAndForceWriteTestOnly(bm);

            assertEquals(1, DbUtilCommon.getQueryCount(setup.getConnection(),
                "SELECT COUNT(*) FROM BIBHEADINGS WHERE BIBID = "+ bm.getBibID() + " AND TagNumber = 245 AND TagType = " + 2 +
                " AND DisplayKey = 'Doody' AND SearchKey = 'DOODY'"));
        }
        finally
        {
            EJBHelper.removeNoThrow(bm);
        }
    }


    /**
     * The MARC with a 400 tag counts as full and the tagless MARC counts as brief. The full one
     * goes first, so the flag must change from false to true, which shows it is worked out again
     * on every update.
     */
    public void testSetMarcSetsIsBriefFlag() throws Exception
    {
        BibMarc marcBrief = new BibMarc(2);
        BibMarc marcFull = new BibMarc(2);
        SubfieldTag tag = marcFull.createSubfieldTag(400, ' ', ' ', 'a', "xxx");
        marcFull.addTag(tag);

        BibMaster bm = null;
        try
        {
            bm = BibMaster.createBibMaster();

            bm.updateMARCData(marcFull);
            bm = EJBHelper.updateAndForceWriteTestOnly(bm);

            assertTrue("BibMaster should not be brief", ! bm.getBibLibrary().getIsBrief());
            assertTrue("believe it or not, need to check in value objec, too", ! bm.getBibLibrary().getIsBrief());

            bm.updateMARCData(marcBrief);
            bm = EJBHelper.updateAndForceWriteTestOnly(bm);
            assertTrue("BibMaster should be brief", bm.getBibLibrary().getIsBrief());
            assertTrue("believe it or not, need to check in value objec, too", bm.getBibLibrary().getIsBrief());
        }
        finally
        {
            EJBHelper.removeNoThrow(bm);
        }
    }

    public void testLanvalixEBookColumn() throws Exception
    {
        BibMaster bib = null;
        Connection conn = setup.getConnection();

        try
        {
            // Adds are tracked before the district setting is changed, so removeAdds in the
            // finally block undoes that change too.
            setup.trackAdds();
            setup.add(TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf(false));

            bib = BibMaster.createBibMaster();

            assertEquals("default", false, bib.isLanvalixEBook());
            assertEquals("believe it or not, we need to check the value object, too",
                   false, bib.isLanvalixEBook());
            // and just to make sure it got into the database:
            assertEquals("default", 1, DbUtilCommon.getQueryCount(conn,
                    "SELECT COUNT(*) FROM BibMaster WHERE BibID = " + bib.getBibID() + " AND LanvalixEBook = 0"));

            // let's see what happens when we add the uri that says "follet ebook"
            BibMarc marc = new BibMarc(4);
            // Any one of the defining strings in an 856 $u must set the flag. Picking one at
            // random means repeated runs try different entries.
            int randomIndex = RandomHelper.getInteger(0, BibMarc.LANVALIX_EBOOKS_DEFINING_STRINGS.length - 1);
            marc.addTag(marc.createSubfieldTag(856, ' ', ' ',
                    new Subfield('u', BibMarc.LANVALIX_EBOOKS_DEFINING_STRINGS[randomIndex])));
            bib.updateMARCData(marc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            assertEquals("default", true, bib.isLanvalixEBook());
            assertEquals("believe it or not, we need to check the value object, too",
                   true, bib.isLanvalixEBook());
            // and just to make sure it got into the database:
            assertEquals("default", 1, DbUtilCommon.getQueryCount(conn,
                    "SELECT COUNT(*) FROM BibMaster WHERE BibID = " + bib.getBibID() + " AND LanvalixEBook = 1"));

            // let's take the bit off its, see if it still works
            DbUtilCommon.executeUpdate(conn, "UPDATE BibMaster SET LanvalixEBook = 0 WHERE BibID = " + bib.getBibID());
            // The column was changed with plain SQL behind the entity layer. The cached entity
            // still holds true, so it is dropped here. Without that, the refresh below could
            // return the stale flag.
            EJBHelper.invalidateEntityCache(BibMaster.class, bib.getBibID());

            bib = EJBHelper.refresh(bib);
            assertEquals("default", false, bib.isLanvalixEBook());
        }
        finally
        {
            EJBHelper.removeNoThrow(bib);
            setup.removeAdds();
        }
    }

    public void testSuperBigTextIDDoesntBlowBibMasterUp() throws Exception
    {
        // 100 characters is well past the 30 kept for the text ID, so truncation is exercised.
        String rand = RandomHelper.getChars(100);
        TextbookMarc marc = new TextbookMarc(2);
        marc.addTag(marc.createSubfieldTag(245, ' ', ' ', 'a', "Howdy"));
        // Tag 595 subfield c carries the text ID that getBibTextbook().getTextID() reads back below.
        marc.addTag(marc.createSubfieldTag(595, ' ', ' ', 'c', rand));

        BibMaster bm = null;
        try
        {
            bm = BibMaster.createBibMaster(false, 1);
            bm.updateMARCData(marc);
            bm = EJBHelper.updateAndForceWriteTestOnly(bm);
            // The text ID is cut to its first 30 characters on save, so a 100-character value comes back
            // as rand.substring(0, 30) rather than failing the write.
            assertEquals(StringHelper.leftMost(rand, 30), bm.getBibTextbook().getTextID());
        }
        finally
        {
            // Cleanup in finally, using the non-throwing remove so a removal error cannot hide the
            // test's own result.
            EJBHelper.removeNoThrow(bm);
        }
    }

    /**
     * Runs without a container transaction, so the direct SQL update and the reload below are not
     * wrapped in one.
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void testCollectionTypeRetained() throws Exception
    {
        BibMaster bm = null;
        try
        {
            bm = BibMaster.createBibMaster(false, 0);
            assertEquals(bm.getCollectionType(), 0);

            // force a collectionType change
            DbUtil.executeUpdate(setup.getConnection(), "update bibMaster set collectionType = 2 where bibID = " + bm.getBibID());
            // The SQL update goes around the entity, so the cached BibMaster still holds collectionType
            // 0; dropping it makes findByPrimaryKey reload the row and see 2.
            EJBHelper.invalidateEntityCache(BibMaster.class, bm.getBibID());

            bm = BibMaster.findByPrimaryKey(bm.getBibID());
            assertEquals(bm.getCollectionType(), 2);
        }
        finally
        {
            EJBHelper.removeNoThrow(bm);
        }
    }

    /**
     * Make sure duplicate detection doesn't match up titles using STWT if they
     * don't have an ISBN.
     */
    public void testFindDuplicateTitleMatchesOnATitleWithNoISBN() throws Exception
    {
        Long siteID = setup.getSiteID();
        String MATCHING_TITLE = "Test Find Duplicate" + RandomHelper.getChars(5);
        Long bibID = null;
        try
        {
            TextbookMarc perfectMarc = new TextbookMarc(2);
            SubfieldTag titleTag = perfectMarc.createSubfieldTag(245, '0', '0');
            Subfield sub = new Subfield('a', MATCHING_TITLE);
            titleTag.addSubfield(sub);
            perfectMarc.addTag(titleTag);
            bibID = EntityTestSetup.addBib(siteID, perfectMarc);

            // The ISBN is added only after the bib is stored, so the stored bib has no ISBN while the
            // search record has one.
            SubfieldTag isbnTag = perfectMarc.createSubfieldTag(20, '0', '0');
            sub = new Subfield('a', "0-937175-59-5");
            isbnTag.addSubfield(sub);
            perfectMarc.addTag(isbnTag);
            // With STWT off, the title alone matches the stored ISBN-less bib.
            assertEquals(bibID, BibMaster.findByTextbookMatchingRules(perfectMarc, null, false, null, 0, true).getBibID());

            try
            {
                // make sure there's no match when STWT is on
                BibMaster.findByTextbookMatchingRules(perfectMarc, null, true, null, 0, true);
                fail("Expected an exception");
            }
            catch (FinderException fex) {}
        }
        finally
        {
            // Runs even when the test fails, so the added bib is removed; bibID is still null if addBib
            // never returned.
            TestBibHelper.removeBib(bibID);
        }
    }

    /**
     * In this test, the new bib has an ISBN and a title that matches an existing
     * bib.<br>
     * Make sure the two bibs don't match, whether STWT is on or off.
     */
    public void testFindDuplicateTitleDoesNotMatchOnATitleWithAnISBN() throws Exception
    {
        Long siteID = setup.getSiteID();
        String MATCHING_TITLE = "Test Find Duplicate" + RandomHelper.getChars(5);
        Long bibID = null;

        try
        {
            // Add a bib with the matching title and an ISBN
            TextbookMarc perfectMarc = new TextbookMarc(2);
            SubfieldTag titleTag = perfectMarc.createSubfieldTag(245, '0', '0');
            Subfield sub = new Subfield('a', MATCHING_TITLE);
            titleTag.addSubfield(sub);
            perfectMarc.addTag(titleTag);

            SubfieldTag isbnTag = perfectMarc.createSubfieldTag(20, '0', '0');
            sub = new Subfield('a', RandomHelper.getISBN());
            isbnTag.addSubfield(sub);
            perfectMarc.addTag(isbnTag);

            bibID = EntityTestSetup.addBib(siteID, perfectMarc);

            // Now check to make sure there's no match on the bib with an ISBN.
            perfectMarc = new TextbookMarc(2);
            titleTag = perfectMarc.createSubfieldTag(245, '0', '0');
            sub = new Subfield('a', MATCHING_TITLE);
            titleTag.addSubfield(sub);
            perfectMarc.addTag(titleTag);

            isbnTag = perfectMarc.createSubfieldTag(20, '0', '0');
            sub = new Subfield('a', "0-937175-59-5");
            isbnTag.addSubfield(sub);
            perfectMarc.addTag(isbnTag);

            // Both flag settings must miss, because the two bibs share a title but carry different
            // ISBNs.
            try
            {
                // make sure there's no match when STWT is on
                BibMaster.findByTextbookMatchingRules(perfectMarc, null, true, null, 0, true);
                fail("Expected an exception");
            }
            catch (FinderException fex) {}

            try
            {
                // make sure there's no match when STWT is off
                BibMaster.findByTextbookMatchingRules(perfectMarc, null, false, null, 0, true);
                fail("Expected an exception");
            }
            catch (FinderException fex) {}
        }
        finally
        {
            TestBibHelper.removeBib(bibID);
        }
    }

    /**
     Saving MARC data for the bib resets the last recon date
     */
    public void testSavingMARCDataResetsLastReconDateToNull() throws Exception
    {
        BibMarc marcFull = new BibMarc(2);
        SubfieldTag tag = marcFull.createSubfieldTag(400, ' ', ' ', 'a', "xxx");
        marcFull.addTag(tag);
        BibMaster bm = null;
        try
        {
            bm = BibMaster.createBibMaster();
            bm.updateMARCData(marcFull);

            bm = EJBHelper.updateAndForceWriteTestOnly(bm);
            // A first save with no recon leaves the last recon date unset.
            assertNull("last recon date should be null", bm.getBibLibrary().getLastReconDate());

            Timestamp now = TimestampHelper.getNow();
            BibLibrary bl = bm.getBibLibrary();
            // Set a recon date and a miss flag so the next plain MARC save has something to clear.
            bl.setLastReconDate(now);
            bl.setReconMiss(true);
            bm.setBibLibrary(bl);
            bm = EJBHelper.updateAndForceWriteTestOnly(bm);
            assertEquals("Setter not working!", now, bm.getBibLibrary().getLastReconDate());
            assertEquals("believe it or not, these used to be different", bm.getBibLibrary().getLastReconDate(),
                    bm.getBibLibrary().getLastReconDate());
            assertTrue("Recon Msss Setter not working!", bm.getBibLibrary().isReconMiss());

            // The record is changed before saving again, so this is a real MARC update and not a repeat
            // of the same data.
            tag = marcFull.createSubfieldTag(600, ' ', ' ', 'a', "xxx");
            marcFull.addTag(tag);

            bm.updateMARCData(marcFull);
            bm = EJBHelper.updateAndForceWriteTestOnly(bm);
            // A plain updateMARCData clears both reconMiss and the last recon date.
            assertTrue("Recon Miss was not reset!", !bm.getBibLibrary().isReconMiss());
            assertNull("last recon date should be null after setting new MARCData", bm.getBibLibrary().getLastReconDate());

        }
        finally
        {
            EJBHelper.removeNoThrow(bm);
        }
    }

    /*
     Saving MARC data for recon sets the last recon date
     */
    public void testSavingMARCDataForReconSetsLastReconDate() throws Exception
    {
        BibMarc marcFull = new BibMarc(2);
        SubfieldTag tag = marcFull.createSubfieldTag(400, ' ', ' ', 'a', "xxx");
        marcFull.addTag(tag);
        BibMaster bm = null;
        try
        {
            bm = BibMaster.createBibMaster();
            bm.updateMARCData(marcFull);

            // Force a reconMiss.
            BibLibrary bl = bm.getBibLibrary();
            // The miss flag is set first so the recon save can be seen clearing it.
            bl.setReconMiss(true);
            bm.setBibLibrary(bl);
            bm = EJBHelper.updateAndForceWriteTestOnly(bm);

            assertNull("last recon date should be null", bm.getBibLibrary().getLastReconDate());

            tag = marcFull.createSubfieldTag(600, ' ', ' ', 'a', "xxx");
            marcFull.addTag(tag);

            Timestamp now = TimestampHelper.getNow();

            // The recon save stores the given timestamp as the last recon date, unlike updateMARCData
            // which nulls it.
            bm.updateMARCDataForRecon(marcFull, now);

            bm = EJBHelper.updateAndForceWriteTestOnly(bm);

            assertEquals("Setter not working!", now, bm.getBibLibrary().getLastReconDate());
            assertTrue("Recon Miss flag was not reset", !bm.getBibLibrary().isReconMiss());
        }
        finally
        {
            EJBHelper.removeNoThrow(bm);
        }
    }

    public void testFindNextRecordForAllianceReconIgnoresTextbook() throws Exception
    {
        Long siteID = setup.getSiteID();
        TestTextbook text = new TestTextbook();
        try
        {
            setup.add(text);
            try
            {
                //verify finder will pass over the text and complain no bibs were found
                BibMaster.findNextRecordForAllianceRecon(siteID, new Long(0), null, TimestampHelper.addDays(TimestampHelper.getNow(), -30), false, 0);
                fail("Found a textbook!?");
            }
            catch (FinderException ex)
            {
            }
        }
        finally
        {
            EntityTestSetup.remove(text);
        }
    }

    public void testFindNextRecordForAllianceRecon() throws Exception
    {
        Long siteID = setup.getSiteID();
        TestBib bib = new TestBib();
        try
        {
            setup.add(bib, siteID);
            BibMaster value = BibMaster.findNextRecordForAllianceRecon(siteID, new Long(0), null, TimestampHelper.addDays(TimestampHelper.getNow(), -30), false, 0);
            assertNotNull(value);
            assertEquals("Did not find bib", bib.ID, value.getBibID());
        }
        finally
        {
            EntityTestSetup.remove(bib);
        }
    }

    public void testFindNextRecordForAllianceMissIgnoresTextbook() throws Exception
    {
        Long siteID = setup.getSiteID();
        TestTextbook tbx = new TestTextbook();
        try
        {
            setup.add(tbx);
            // update bibLibrary
            DbUtil.executeUpdate(setup.getConnection(), "UPDATE BibLibrary SET reconMiss = 1 " +
                "WHERE BibID = " + tbx.ID);
            try
            {
                // Checked both scoped to the site and with a null site ID, so neither form of the query
                // may return the record.
                BibMaster.findNextRecordForAllianceMiss(siteID, null);
                fail("Should not have found the Next Bib");
            }
            catch (FinderException ex)
            {
            }
            try
            {
                BibMaster.findNextRecordForAllianceMiss(null, null);
                fail("Should not have found the Next Bib");
            }
            catch (FinderException ex)
            {
            }
        }
        finally
        {
            EntityTestSetup.remove(tbx);
        }
    }

    public void testFindNextRecordForAllianceMissIgnoresEBook() throws Exception
    {
        Long siteID = setup.getSiteID();
        TestLegacyLanvalixEBook eBook = null;
        TestConfigSite configSite = null;
        try
        {
            // Records added from here on are tracked so removeAdds in finally removes the district
            // setting, site config and eBook together.
            setup.trackAdds();
            // Integrated Lanvalix Shelf is off here, giving a legacy eBook; the Lanvalix Shelf tests below
            // turn it on.
            setup.add(TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf(false));
            configSite = TestConfigSite.getCurrentSite(siteID);
            configSite.setCustomerNumber("0274347");
            setup.add(configSite);
            eBook = TestLegacyLanvalixEBook.createLanvalixEBook("11").andAdd856WithDestinyCustomerNumber(siteID, "1",
                new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[]{TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR()});
            setup.add(eBook);

            // update bibLibrary
            DbUtil.executeUpdate(setup.getConnection(), "UPDATE BibLibrary SET reconMiss = 1 " +
                "WHERE BibID = " + eBook.getBibID());
            try
            {
                BibMaster.findNextRecordForAllianceMiss(siteID, null);
                fail("Should not have found the Next Bib");
            }
            catch (FinderException ex)
            {
            }
            try
            {
                BibMaster.findNextRecordForAllianceMiss(null, null);
                fail("Should not have found the Next Bib");
            }
            catch (FinderException ex)
            {
            }
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testFindNextRecordForAllianceMissIgnoresLanvalixShelfBib() throws Exception
    {
        Long siteID = setup.getSiteID();
        TestIntegratedLanvalixEBook eBook = null;
        TestConfigSite configSite = null;
        try
        {
            setup.trackAdds();
            setup.add(TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf(true));
            configSite = TestConfigSite.getCurrentSite(siteID);
            configSite.setLanvalixShelfID("1234");
            setup.add(configSite);
            eBook = TestIntegratedLanvalixEBook.getInstance(new Long(123L)).andAddCopies(setup.getSite(), 1);
            setup.add(eBook);

            // update bibLibrary
            DbUtil.executeUpdate(setup.getConnection(), "UPDATE BibLibrary SET reconMiss = 1 " +
                "WHERE BibID = " + eBook.getBibID());
            try
            {
                BibMaster.findNextRecordForAllianceMiss(siteID, null);
                fail("Should not have found the Next Bib");
            }
            catch (FinderException ex)
            {
            }
            try
            {
                BibMaster.findNextRecordForAllianceMiss(null, null);
                fail("Should not have found the Next Bib");
            }
            catch (FinderException ex)
            {
            }
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testFindNextRecordForAllianceMissIgnoresTemp() throws Exception
    {
        Long siteID = setup.getSiteID();

        TestBib temp = TestBib.createTemp();

        setup.add(temp);
        // update bibLibrary
        DbUtil.executeUpdate(setup.getConnection(), "UPDATE BibLibrary SET reconMiss = 1 " +
            "WHERE BibID = " + temp.ID);

        try
        {
            BibMaster.findNextRecordForAllianceMiss(siteID, null);
            fail("Should not have found the Next Bib");
        }
        catch (FinderException ex)
        {
        }
        try
        {
            BibMaster.findNextRecordForAllianceMiss(null, null);
            fail("Should not have found the Next Bib");
        }
        catch (FinderException ex)
        {
        }
    }

    public void testFindNextRecordForAllianceMiss() throws Exception
    {
        Long siteID = setup.getSiteID();
        TestBib bib = new TestBib();
        TestBib bib2 = new TestBib();
        try
        {
            setup.add(bib);
            setup.add(bib2);
            // update bibLibrary
            DbUtil.executeUpdate(setup.getConnection(), "UPDATE BibLibrary SET reconMiss = 1 " +
                "WHERE BibID = " + bib.ID + " OR BibID = " + bib2.ID);
            // A null last bib ID starts the walk; each later call passes the ID just returned as the
            // cursor.
            Long lastBibID = null;
            BibMaster bmFound = BibMaster.findNextRecordForAllianceMiss(null, lastBibID);
            // bib2 is expected before bib, and after bib nothing remains, so each record is returned
            // once and the walk then ends with a FinderException.
            assertEquals("Not correct bibMaster", bib2.ID, bmFound.getBibID());
            bmFound = BibMaster.findNextRecordForAllianceMiss(siteID, lastBibID);
            assertEquals("Not correct bibMaster", bib2.ID, bmFound.getBibID());
            lastBibID = bib2.ID;
            bmFound = BibMaster.findNextRecordForAllianceMiss(null, lastBibID);
            assertEquals("Not correct bibMaster", bib.ID, bmFound.getBibID());
            bmFound = BibMaster.findNextRecordForAllianceMiss(siteID, lastBibID);
            assertEquals("Not correct bibMaster", bib.ID, bmFound.getBibID());
            lastBibID = bib.ID;
            try
            {
                BibMaster.findNextRecordForAllianceMiss(siteID, lastBibID);
                fail("Should not have found the Next Bib");
            }
            catch (FinderException ex)
            {
            }
            try
            {
                BibMaster.findNextRecordForAllianceMiss(null, lastBibID);
                fail("Should not have found the Next Bib");
            }
            catch (FinderException ex)
            {
            }
        }
        finally
        {
            setup.remove(bib);
            setup.remove(bib2);
        }
    }

    public void testFindNextRecordForAllianceReconFindsAll() throws Exception
    {
        Long siteID = setup.getSiteID();
        TestBib[] bibs = TestBib.createArray(5);
        Long lastBibID = new Long(0);
        try
        {
            setup.add(bibs, siteID);

            // Each call passes the previous bib ID as the cursor, starting from 0, so the five bibs come
            // back in array order and the sixth call throws.
            for (int x = 0; x < bibs.length; x++)
            {
                BibMaster value = BibMaster.findNextRecordForAllianceRecon(siteID, lastBibID, null, TimestampHelper.addDays(TimestampHelper.getNow(), -30), false, 0);
                assertNotNull(value);
                assertEquals("Did not find bib", bibs[x].ID, value.getBibID());
                lastBibID = value.getBibID();
            }

            try
            {
                BibMaster.findNextRecordForAllianceRecon(siteID, lastBibID, null, TimestampHelper.addDays(TimestampHelper.getNow(), -30), false, 0);
                fail("Should throw a Finder exception showing end of bibs");
            }
            catch (FinderException ex)
            {
            }
        }
        finally
        {
            setup.remove(bibs);
        }
    }

    public void testFindNextRecordForAllianceReconFindsBriefRecords() throws Exception
    {
        Long siteID = setup.getSiteID();
        TestBib[] bibs = TestBib.createArray(5);
        Long lastBibID = new Long(0);
        try
        {
            bibs[1].makeBrief = true;
            bibs[3].makeBrief = true;
            setup.add(bibs, siteID);

            Long[] briefs = new Long[]{bibs[1].ID, bibs[3].ID};
            for (int x = 0; x < briefs.length; x++)
            {
                // The true flag limits the walk to brief records, so only bibs 1 and 3 are returned.
                BibMaster value = BibMaster.findNextRecordForAllianceRecon(siteID, lastBibID, null, TimestampHelper.addDays(TimestampHelper.getNow(), -30), true, 0);
                assertNotNull(value);
                assertEquals("Did not find bib", briefs[x], value.getBibID());
                lastBibID = value.getBibID();
            }
        }
        finally
        {
            setup.remove(bibs);
        }
    }

    /**
     * To see if it excludes ebook, temp and WebPath records.
     */
    public void testFindNextRecordForAllienceReconExcludesEbookTempAndWebPath() throws Exception
    {
        Long tempBibID = null;
        Long webPathBibID = null;

        Long siteID = setup.getSiteID();
        TestLegacyLanvalixEBook eBook = null;
        TestConfigSite configSite = null;

        try
        {
            setup.trackAdds();
            setup.add(TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf(false));
            // The temp and WebPath bibs are removed by ID in finally, separately from removeAdds.
            tempBibID = TestBibHelper.addTempBib(siteID, new BibMarc());
            configSite = TestConfigSite.getCurrentSite(siteID);
            configSite.setCustomerNumber("8374711");
            setup.add(configSite);
            eBook = TestLegacyLanvalixEBook.createLanvalixEBook("22").andAdd856WithDestinyCustomerNumber(siteID, "4",
                new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[]{TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR()});
            setup.add(eBook);
            // With temp, eBook and WebPath records present and no ordinary bib, the recon finder must
            // return nothing.
            webPathBibID = TestBibHelper.addWebPathExpressBib("Title", "URL");

            try
            {
                BibMaster.findNextRecordForAllianceRecon(siteID, new Long(0), null, TimestampHelper.addDays(TimestampHelper.getNow(), -30), false, 0);
                fail("None of these records should be reconned");
            }
            catch (FinderException ex)
            {
            }
        }
        finally
        {
            TestBibHelper.removeBib(tempBibID);
            TestBibHelper.removeBib(webPathBibID);
            setup.removeAdds();
        }
    }

    /**
     * To see if it excludes Lanvalix Shelf records from the next Bib to recon.
     */
    public void testFindNextRecordForAllienceReconExcludesLanvalixShelfBib() throws Exception
    {
        Long siteID = setup.getSiteID();
        TestIntegratedLanvalixEBook eBook = null;
        TestConfigSite configSite = null;
        try
        {
            setup.trackAdds();
            setup.add(TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf(true));
            configSite = TestConfigSite.getCurrentSite(siteID);
            configSite.setLanvalixShelfID("1234");
            setup.add(configSite);
            eBook = TestIntegratedLanvalixEBook.getInstance(new Long(123L)).andAddCopies(setup.getSite(), 1);
            setup.add(eBook);
            try
            {
                BibMaster.findNextRecordForAllianceRecon(siteID, new Long(0), null, TimestampHelper.addDays(TimestampHelper.getNow(), -30), false, 0);
                fail("None of these records should be reconned");
            }
            catch (FinderException ex)
            {
            }
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testFindNextRecordForAllianceReconRespectsReconDate() throws Exception
    {
        Long siteID = setup.getSiteID();
        TestBib[] bibs = TestBib.createArray(3);
        Long lastBibID = new Long(0);
        try
        {
            setup.add(bibs, siteID);

            // set recon dates: none, recent and old
            BibMaster.findByPrimaryKey(bibs[0].ID).getBibLibrary().setLastReconDate(null);
            BibMaster.findByPrimaryKey(bibs[1].ID).getBibLibrary().setLastReconDate(TimestampHelper.addDays(TimestampHelper.getNow(), -15));
            BibMaster.findByPrimaryKey(bibs[2].ID).getBibLibrary().setLastReconDate(TimestampHelper.addDays(TimestampHelper.getNow(), -45));
            // Writes the changed recon dates out before the finder query runs.
            EJBHelper.forceWrite();

            // Expected order of the walk: bib 0 (never reconned), then bib 2 (45 days old); bib 1 is
            // passed over.
            Long[] briefs = new Long[]{bibs[0].ID, bibs[2].ID};
            for (int x = 0; x < briefs.length; x++)
            {
                BibMaster value = BibMaster.findNextRecordForAllianceRecon(siteID, lastBibID, null, TimestampHelper.addDays(TimestampHelper.getNow(), -30), false, 0);
                assertNotNull(value);
                assertEquals("Did not find bib", briefs[x], value.getBibID());
                lastBibID = value.getBibID();
            }

            // After the last due bib the finder has nothing left and must throw.
            try
            {
                BibMaster.findNextRecordForAllianceRecon(siteID, lastBibID, null, TimestampHelper.addDays(TimestampHelper.getNow(), -30), false, 0);
                fail("Should throw a Finder exception showing end of bibs");
            }
            catch (FinderException ex)
            {
            }
        }
        finally
        {
            setup.remove(bibs);
        }
    }

    public void testFindNextRecordForAllianceReconLimitToBookcartUser() throws Exception
    {
        TestBib bibBooklist = new TestBib();
        TestBib bibNoBooklist = new TestBib();
        TestPatron patron = TestPatron.getInstance();
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        try
        {
            setup.add(patron, siteID);
            setup.add(bibBooklist, siteID);
            setup.add(bibNoBooklist, siteID);

            // A fresh job ID from the sequence keeps this job's snapshot rows apart from any other
            // job's.
            Long myListJobID = DbUtil.getNextSEQ("sJobID");
            TestMyList.addBibToMyListSnapShot(conn, myListJobID, bibBooklist.ID);

            // A last bib ID of 0 starts the scan at the beginning. Only bibBooklist is in the list
            // snapshot for this job, so bibNoBooklist must never be returned.
            BibMaster value = BibMaster.findNextRecordForAllianceRecon(siteID, new Long(0), myListJobID, TimestampHelper.addDays(TimestampHelper.getNow(), -30), false, 0);
            assertEquals(bibBooklist.ID, value.getBibID());
            try
            {
                // Resuming after bibBooklist leaves nothing in the snapshot, so the end of the
                // scan is signalled by a FinderException, not by null.
                BibMaster.findNextRecordForAllianceRecon(siteID, bibBooklist.ID, myListJobID, TimestampHelper.addDays(TimestampHelper.getNow(), -30), false, 0);
                fail("Should not find anymore");
            }
            catch (FinderException ex)
            {
                // pass
            }
        }
        finally
        {
            EntityTestSetup.remove(bibBooklist);
            EntityTestSetup.remove(bibNoBooklist);
            EntityTestSetup.remove(patron);
        }
    }

    public void testFindNextRecordForAllianceReconBookcartUserIgnoresTimestamp() throws Exception
    {
        TestBib[] bibs = TestBib.createArray(5);
        TestPatron patron = TestPatron.getInstance();
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        try
        {
            setup.add(patron, siteID);
            setup.add(bibs, siteID);

            //set last recon date for each bib - one is null, others are not in order.
            BibMaster.findByPrimaryKey(bibs[0].ID).getBibLibrary().setLastReconDate(null);
            // The cutoff below is now minus 30 days. Bibs 1 and 2 (15 and 17 days ago) were
            // reconciled after it and bibs 3 and 4 (40 and 45 days) before it, yet all five must
            // still be returned.
            BibMaster.findByPrimaryKey(bibs[1].ID).getBibLibrary().setLastReconDate(TimestampHelper.addDays(TimestampHelper.getNow(), -15));
            BibMaster.findByPrimaryKey(bibs[2].ID).getBibLibrary().setLastReconDate(TimestampHelper.addDays(TimestampHelper.getNow(), -17));
            BibMaster.findByPrimaryKey(bibs[3].ID).getBibLibrary().setLastReconDate(TimestampHelper.addDays(TimestampHelper.getNow(), -40));
            BibMaster.findByPrimaryKey(bibs[4].ID).getBibLibrary().setLastReconDate(TimestampHelper.addDays(TimestampHelper.getNow(), -45));

            Long myListJobID = DbUtil.getNextSEQ("sJobID");
            for (int x = 0; x < bibs.length; x++)
            {
                TestMyList.addBibToMyListSnapShot(conn, myListJobID, bibs[x].ID);
            }

            Long lastBibID = new Long(0);
            for (int x = 0; x < bibs.length; x++)
            {
                // Each call resumes after lastBibID, so bibs must come back in array order.
                // Feeding the found ID back in is what moves the scan forward.
                BibMaster value = BibMaster.findNextRecordForAllianceRecon(siteID, lastBibID, myListJobID, TimestampHelper.addDays(TimestampHelper.getNow(), -30), false, 0);
                assertNotNull(value);
                assertEquals("Did not find bib", bibs[x].ID, value.getBibID());
                lastBibID = value.getBibID();
            }
            try
            {
                BibMaster.findNextRecordForAllianceRecon(siteID, lastBibID, myListJobID, TimestampHelper.addDays(TimestampHelper.getNow(), -30), false, 0);
                fail("Should throw a Finder exception showing end of bibs");
            }
            catch (FinderException ex)
            {
                // pass
            }
        }
        finally
        {
            EntityTestSetup.remove(bibs);
            EntityTestSetup.remove(patron);
        }
    }



    public void testReconMiss() throws Exception
    {
        BibMaster bm = null;
        TestBib tb = new TestBib();
        try
        {
            setup.add(tb);
            bm = BibMaster.findByPrimaryKey(tb.ID);
            //test default
            AutoEntityTestHelper.autoTestBooleanField(setup.getConnection(), bm.getBibLibrary(), tb.ID, false, "BibLibrary", "BibID", "reconmiss", "reconMiss");
        }
        finally
        {
            EntityTestSetup.remove(tb);
        }
    }


    public void testFindBySection() throws Exception
    {
        TestTextbookClass ttc = TestTextbookClass.getInstance(1);
        TestTextbookBibAndCopy tbx = new TestTextbookBibAndCopy();
        try
        {
            // Adds made after trackAdds are recorded so removeAdds in the finally block can undo
            // them.
            setup.trackAdds();
            setup.add(ttc);
            setup.add(tbx);

            // try finding the easy case...should be empty
            Collection coll = BibMaster.findBySectionID(ttc.sections[0].getTextbookClassSectionID());
            assertEquals(0, coll.size());

            // assigned to the section, so it should be found
            TestTextbookClassSection.assignTextbookBibToSection(tbx, ttc.sections[0]);
            coll = BibMaster.findBySectionID(ttc.sections[0].getTextbookClassSectionID());
            assertEquals(1, coll.size());

            BibMaster bm = (BibMaster)coll.iterator().next();
            assertEquals(tbx.getBibID(), bm.getBibID());
        }
        finally
        {
            setup.removeAdds();
        }
    }



    public void testFindByAssetSection() throws Exception
    {
        TestTextbookClass ttc = TestTextbookClass.getInstance(1);
        TestAssetAndItem tai  = new TestAssetAndItem();
        try
        {
            setup.trackAdds();
            setup.add(ttc);
            setup.add(tai);

            // try finding the easy case...should be empty
            Collection coll = BibMaster.findBySectionID(ttc.sections[0].getTextbookClassSectionID());
            assertEquals(0, coll.size());

            // assigned to the section, so it should be found
            TestTextbookClassSection.assignAssetBibToSection(tai.asset ,ttc.sections[0]);
            // An asset assigned to the section is looked up with findAssetsBySectionID.
            coll = BibMaster.findAssetsBySectionID(ttc.sections[0].getTextbookClassSectionID());
            assertEquals(1, coll.size());

            BibMaster bm = (BibMaster)coll.iterator().next();
            assertEquals(tai.getBibID(), bm.getBibID());
        }
        finally
        {
            setup.removeAdds();
        }
    }


    /**
     * Checks which quiz matches are kept for a bib. Tag 10 rows are LCCN matches, tag 20 rows ISBN
     * matches and tag 2000 rows title/author matches. Quizzes with service type 2, called RC in
     * the messages, are kept alongside a stronger match.
     */
    public void testMultipleQuizHeadingsGetDeduped() throws Exception
    {
        String lccn = "95-156543";
        String isbn = "0-929239-99-7";
        final String TITLE = RandomHelper.getTitle();
        final String AUTHOR = RandomHelper.getAuthor();

        TestQuiz lccnQuiz1 = TestQuiz.getInstance();
        TestQuiz lccnQuiz2 = TestQuiz.getInstance();
        TestQuiz isbnQuiz1 = TestQuiz.getInstance();
        TestQuiz isbnQuiz2 = TestQuiz.getInstance();
        TestQuiz isbnQuiz3 = TestQuiz.getInstance();
        TestQuiz isbnQuiz4 = TestQuiz.getInstance();
        TestQuiz titleQuiz1 = TestQuiz.getInstance();
        TestQuiz titleQuiz2 = TestQuiz.getInstance();
        TestQuiz titleQuiz3 = TestQuiz.getInstance();
        TestQuiz titleQuiz4 = TestQuiz.getInstance();
        TestQuiz titleQuiz5 = TestQuiz.getInstance();

        LCCN stdLccn = new LCCN(lccn);
        ISBN stdIsbn = new ISBN(isbn);

        try
        {
            setup.trackAdds();

            lccnQuiz1.addStandardNumber(stdLccn);
            setup.add(lccnQuiz1);

            lccnQuiz2.addStandardNumber(stdLccn);
            setup.add(lccnQuiz2);

            isbnQuiz1.addStandardNumber(stdIsbn);
            setup.add(isbnQuiz1);

            isbnQuiz2.addStandardNumber(stdIsbn);
            setup.add(isbnQuiz2);

            isbnQuiz3.addStandardNumber(stdIsbn);
            setup.add(isbnQuiz3);

            isbnQuiz4.addStandardNumber(stdIsbn);
            isbnQuiz4.setServiceType(2L);
            setup.add(isbnQuiz4);

            titleQuiz1.setAuthor(AUTHOR);
            titleQuiz1.setTitle(TITLE);
            titleQuiz1.addTitleAuthor(TITLE, AUTHOR);
            setup.add(titleQuiz1);

            titleQuiz2.setAuthor(AUTHOR);
            titleQuiz2.setTitle(TITLE);
            titleQuiz2.addTitleAuthor(TITLE, AUTHOR);
            setup.add(titleQuiz2);

            titleQuiz3.setAuthor(AUTHOR);
            titleQuiz3.setTitle(TITLE);
            titleQuiz3.addTitleAuthor(TITLE, AUTHOR);
            setup.add(titleQuiz3);

            titleQuiz4.setAuthor(AUTHOR);
            titleQuiz4.setTitle(TITLE);
            titleQuiz4.addTitleAuthor(TITLE, AUTHOR);
            setup.add(titleQuiz4);

            titleQuiz5.setAuthor(AUTHOR);
            titleQuiz5.setTitle(TITLE);
            titleQuiz5.addTitleAuthor(TITLE, AUTHOR);
            titleQuiz5.setServiceType(2L);
            setup.add(titleQuiz5);


            // bib1 carries LCCN, ISBN and title/author, but only its LCCN matches are asserted.
            TestBib bib1 = new TestBib();
            bib1.isbn = isbn; 			
            bib1.lccn = lccn;			
            bib1.title = TITLE;
            bib1.author = AUTHOR;

            setup.add(bib1);

            assertEquals("QuizBib wasn't found for LCCN", 2, DbUtilCommon.getQueryCount(setup.getConnection(), 
                    "SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib1.ID + " AND Tagnumber = 10"));
            assertEquals("QuizBib wasn't found for LCCN", 1, DbUtilCommon.getQueryCount(setup.getConnection(), 
                    "SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib1.ID + " AND quizID = "+lccnQuiz1.getQuizID()));
            assertEquals("QuizBib wasn't found for LCCN", 1, DbUtilCommon.getQueryCount(setup.getConnection(), 
                    "SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib1.ID + " AND quizID = "+lccnQuiz2.getQuizID()));

            TestBib bib2 = new TestBib();
            bib2.isbn = isbn;	
            bib2.title = TITLE;
            bib2.author = AUTHOR;

            setup.add(bib2);

            // All four ISBN quizzes match, including the service type 2 one.
            assertEquals("QuizBib wasn't found for ISBN including RC", 4, DbUtilCommon.getQueryCount(setup.getConnection(), 
                    "SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib2.ID + " AND Tagnumber = 20"));
            assertEquals("QuizBib wasn't found for ISBN", 1, DbUtilCommon.getQueryCount(setup.getConnection(), 
                    "SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib2.ID + " AND quizID = "+isbnQuiz1.getQuizID()));
            assertEquals("QuizBib wasn't found for ISBN", 1, DbUtilCommon.getQueryCount(setup.getConnection(), 
                    "SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib2.ID + " AND quizID = "+isbnQuiz2.getQuizID()));
            assertEquals("QuizBib wasn't found for ISBN", 1, DbUtilCommon.getQueryCount(setup.getConnection(), 
                    "SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib2.ID + " AND quizID = "+isbnQuiz3.getQuizID()));
            assertEquals("QuizBib wasn't found for RC ISBN", 1, DbUtilCommon.getQueryCount(setup.getConnection(), 
                    "SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib2.ID + " AND quizID = "+isbnQuiz4.getQuizID()));

            // With no ISBN or LCCN, bib3 can only match on title/author, so all five title quizzes
            // are expected.
            TestBib bib3 = new TestBib();
            bib3.title = TITLE;	
            bib3.author = AUTHOR;	
            bib3.series = null;

            setup.add(bib3);

            assertEquals("QuizBib wasn't found for title/author including RC", 5, DbUtilCommon.getQueryCount(setup.getConnection(), 
                    "SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib3.ID + " AND Tagnumber = 2000"));
            assertEquals("QuizBib wasn't found for title/author", 1, DbUtilCommon.getQueryCount(setup.getConnection(), 
                    "SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib3.ID + " AND quizID = "+titleQuiz1.getQuizID()));
            assertEquals("QuizBib wasn't found for title/author", 1, DbUtilCommon.getQueryCount(setup.getConnection(), 
                    "SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib3.ID + " AND quizID = "+titleQuiz2.getQuizID()));
            assertEquals("QuizBib wasn't found for title/author", 1, DbUtilCommon.getQueryCount(setup.getConnection(), 
                    "SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib3.ID + " AND quizID = "+titleQuiz3.getQuizID()));
            assertEquals("QuizBib wasn't found for title/author", 1, DbUtilCommon.getQueryCount(setup.getConnection(), 
                    "SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib3.ID + " AND quizID = "+titleQuiz4.getQuizID()));
            assertEquals("QuizBib wasn't found for RC title/author", 1, DbUtilCommon.getQueryCount(setup.getConnection(), 
                    "SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib3.ID + " AND quizID = "+titleQuiz5.getQuizID()));



            // lccn added
            BibMaster bm = BibMaster.findByPrimaryKey(bib3.ID);
            BibMarc marc = bm.retrieveMARCData();
            marc.addTag(marc.createSubfieldTag(10, ' ', ' ', 
                    new Subfield('a', lccn)));
            bm.updateMARCData(marc);
            // The write is forced so that the view reflects the new 010 tag before the counts
            // below.
            bm = EJBHelper.updateAndForceWriteTestOnly(bm);

            // Once the LCCN matches, the title/author matches drop from 5 to 1. Only the service
            // type 2 quiz stays.
            assertEquals("QuizBib should be gone for AR title/author only leaving RC", 1, DbUtilCommon.getQueryCount(setup.getConnection(), 
                    "SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib3.ID + " AND Tagnumber = 2000"));

            assertEquals("QuizBib wasn't found for LCCN", 2, DbUtilCommon.getQueryCount(setup.getConnection(), 
                    "SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib3.ID + " AND Tagnumber = 10"));
            assertEquals("QuizBib wasn't found for LCCN", 1, DbUtilCommon.getQueryCount(setup.getConnection(), 
                    "SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib3.ID + " AND quizID = "+lccnQuiz1.getQuizID()));
            assertEquals("QuizBib wasn't found for LCCN", 1, DbUtilCommon.getQueryCount(setup.getConnection(), 
                    "SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib3.ID + " AND quizID = "+lccnQuiz2.getQuizID()));

        }
        finally
        {
            setup.removeAdds();
            // Besides tracked adds, this clears every bib and copy in the district.
            TestBibAndCopyHelper.removeAllBibsAndCopiesFromDistrict();
        }
    }

    /**
     * A bib from createBibMaster() accepts a null webPathHeadingID but rejects a real one. A bib
     * from createBibMaster(false, 3) accepts one.
     */
    public void testWPECollectionTypeOnlyValidOnWPEBib() throws Exception
    {
        BibMaster bm = null;
        try
        {
            bm = BibMaster.createBibMaster();
            try
            {
                bm.setWebPathHeadingID(null);
            }
            catch (IllegalArgumentException ex)
            {
                fail("Can call setWebPathHeadingID with null parameter on a non-wpe record");
            }
            try
            {
                bm.setWebPathHeadingID(new Long(1));
                fail("Not valid for a not WPE record to have a webPathHeadingID");
            }
            catch (IllegalArgumentException ex)
            {
                // pass
            }
            // Removed here because bm is reassigned below, and the finally block only removes the
            // last one.
            bm.remove();

            bm = BibMaster.createBibMaster(false,3);
            try
            {
                bm.setWebPathHeadingID(new Long(1));
            }
            catch (IllegalArgumentException be)
            {
                fail("Should be able to setWebPathHeadingID on a WPE record");
            }


        }
        finally
        {
            EJBHelper.removeNoThrow(bm);
        }
    }



    public void testAsset() throws Exception
    {
        BibMaster bm = null;
        final String DESC = "Description 10";
        try
        {
            // On creation, MarcData must already hold asset XML (starting with "<asset"), not
            // MARC.
            bm=BibMaster.createBibMaster(false,4);

            //TEST THAT CREATION HAS GOTTEN DEFAULTS RIGHT
            assertEquals("default marc data column should look like an asset xml",
                1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibMaster WHERE MarcData LIKE '<asset%' AND BibID="+bm.getBibID()));
            BibAssetXML xml = EntityTestSetup.createBibAssetXML();
            xml.setComposite1Field(DESC);
            bm.updateXmlData(xml);
            bm.getBibAsset().setTemplateID(new Long(1));
            // The forced write followed by a cache invalidation makes the reads below come back
            // from the database, not from the cached entity.
            EJBHelper.forceWrite();
            EJBHelper.invalidateEntityCache(BibMaster.class);

            AssetXML xml2 = (AssetXML)bm.retrieveXmlData();
            assertEquals("xml",xml.toString(),xml2.toString());
            assertEquals("title should match description",DESC,bm.getTitle());
            // The title sort key is built from the composite 1 field with StringHelper.makeSortKey
            // and a length of 9999.
            assertEquals("title should match description",StringHelper.makeSortKey(DESC,(short) 9999),bm.getTitleSortKey());
            // retrieveXmlData must return a new object, not the instance that was passed to
            // updateXmlData.
            assertTrue("should be a COPY of original xml",xml2!=xml);
        }
        finally
        {
            EJBHelper.removeNoThrow(bm);
        }
    }


    public void testAssetWithLeadingArticle() throws Exception
    {
        BibMaster bm = null;

        try
        {
            setup.trackAdds();
            bm=BibMaster.createBibMaster(false,4);

            //TEST THAT CREATION HAS GOTTEN DEFAULTS RIGHT
            assertEquals("default marc data column should look like an asset xml",
                1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibMaster WHERE MarcData LIKE '<asset%' AND BibID="+bm.getBibID()));

            BibAssetXML xml = EntityTestSetup.createBibAssetXML();
            xml.setComposite1Field("The Best Tablet Ever");
            bm.updateXmlData(xml);
            bm.getBibAsset().setTemplateID(new Long(1));
            EJBHelper.forceWrite();
            EJBHelper.invalidateEntityCache(BibMaster.class);

            assertEquals("title should match description","The Best Tablet Ever",bm.getTitle());
            // The sort key is upper-cased and drops a leading article, for example "The Best
            // Tablet Ever" gives "BEST TABLET EVER". The title itself keeps the article.
            assertEquals("title should match description without leading article","BEST TABLET EVER",bm.getTitleSortKey());

            //now try 'more' leading articles
            xml = EntityTestSetup.createBibAssetXML();
            // "A" is dropped the same way: "A Dell Computer" gives "DELL COMPUTER".
            xml.setComposite1Field("A Dell Computer");
            bm.updateXmlData(xml);
            bm.getBibAsset().setTemplateID(new Long(1));
            EJBHelper.forceWrite();
            EJBHelper.invalidateEntityCache(BibMaster.class);
            assertEquals("title should match description","A Dell Computer",bm.getTitle());
            assertEquals("title should match description without leading article","DELL COMPUTER",bm.getTitleSortKey());

            xml = EntityTestSetup.createBibAssetXML();
            // "An" is dropped too: "An Acer Laptop" gives "ACER LAPTOP".
            xml.setComposite1Field("An Acer Laptop");
            bm.updateXmlData(xml);
            bm.getBibAsset().setTemplateID(new Long(1));
            EJBHelper.forceWrite();
            EJBHelper.invalidateEntityCache(BibMaster.class);
            assertEquals("title should match description","An Acer Laptop",bm.getTitle());
            assertEquals("title should match description without leading article","ACER LAPTOP",bm.getTitleSortKey());
        }
        finally
        {
            EJBHelper.removeNoThrow(bm);
            setup.removeAdds();
        }
    }

    public void testAssetXMLReplacementPriceReflectedInBibAsset_NoTag() throws Exception
    {
        // No tag at all. The last two arguments are null.
        impl_testAssetXMLReplacementPriceReflectedInBibAsset(null, null, null, null);
    }

    public void testAssetXMLReplacementPriceReflectedInBibAsset_EmptyTag() throws Exception
    {
        // Empty strings for the first two arguments. The last two stay null, as in the no-tag
        // case.
        impl_testAssetXMLReplacementPriceReflectedInBibAsset("", "", null, null);
    }

    public void testAssetXMLReplacementPriceReflectedInBibAsset_MalformedValue() throws Exception
    {
        // Malformed values for the first two arguments. The last two stay null, as in the no-tag
        // case.
        impl_testAssetXMLReplacementPriceReflectedInBibAsset("slkjsag", "&#*(%", null, null);
    }

    ////////////////////////////////////////////////////////////////////////////

    public void testAssetXMLReplacementPriceReflectedInBibAsset_ValidValue() throws Exception
    {
        impl_testAssetXMLReplacementPriceReflectedInBibAsset(
                "329.99", "59.95", new Long(32999), new Long(5995));
    }

    /**
     * Checks that field 24 of the asset XML becomes the BibAsset replacement price in whole cents,
     * for example "329.99" becomes 32999. A null price string removes the field entirely. A null
     * expected value means the price must read back as null.
     */
    private void impl_testAssetXMLReplacementPriceReflectedInBibAsset(
            String replacementPriceNonTextbook_nullForNoTag,
            String replacementPriceTextbook_nullForNoTag,
            Long expectedBibAssetNonTextbookPrice_nullForNone,
            Long expectedBibAssetTextbookPrice_nullForNone) throws Exception
            {
        BibMaster bm_Resource = null;
        BibMaster bm_Textbook = null;
        try
        {
            // Both bibs must start with no replacement price, so the later asserts can only pass
            // through updateXmlData.
            bm_Resource = BibMaster.createBibMaster(false, 4);
            bm_Textbook = BibMaster.createBibMaster(false, 4);

            BibAsset ba_Resource = bm_Resource.getBibAsset();
            assertEquals("Bib ID (Resource)",
                    bm_Resource.getBibID(), ba_Resource.getBibID());
            assertNull("Replacement Price (Resource)",
                    ba_Resource.getReplacementPrice());

            BibAsset ba_Textbook = bm_Textbook.getBibAsset();
            assertEquals("Bib ID (Textbook)",
                    bm_Textbook.getBibID(), ba_Textbook.getBibID());
            assertNull("Replacement Price (Textbook)",
                    ba_Textbook.getReplacementPrice());

            // Set up a resource
            BibAssetXML xml_Resource = setup.createBibAssetXML();
            if (replacementPriceNonTextbook_nullForNoTag != null)
            {
                xml_Resource.setDataValueNoValidate(
                        new Long(24), replacementPriceNonTextbook_nullForNoTag);
            }
            else
            {
                // remove replacement field
                xml_Resource.removeReplacementPriceField_TEST_ONLY();
            }
            bm_Resource.updateXmlData(xml_Resource);
            bm_Resource.getBibAsset().setTemplateID(new Long(1));

            // Set up a textbook
            BibAssetXML xml_Textbook = setup.createBibAssetTextbookXML();
            if (replacementPriceTextbook_nullForNoTag != null)
            {
                xml_Textbook.setDataValueNoValidate(
                        new Long(24), replacementPriceTextbook_nullForNoTag);
            }
            else
            {
                // remove replacement field
                xml_Textbook.removeReplacementPriceField_TEST_ONLY();
            }
            bm_Textbook.updateXmlData(xml_Textbook);
            bm_Textbook.getBibAsset().setTemplateID(new Long(2));

            // Flush the pending writes first, then drop the cached BibMaster entities. The getters
            // below then read what was persisted rather than the in-memory objects that were just
            // modified.
            EJBHelper.forceWrite();
            EJBHelper.invalidateEntityCache(BibMaster.class);

            // Look for replacement data
            ba_Resource = bm_Resource.getBibAsset();
            assertEquals("Bib ID (Resource)",
                    bm_Resource.getBibID(), ba_Resource.getBibID());
            if (expectedBibAssetNonTextbookPrice_nullForNone != null)
            {
                assertEquals("Replacement Price (Resource)",
                        expectedBibAssetNonTextbookPrice_nullForNone,
                        ba_Resource.getReplacementPrice());
            }
            else
            {
                assertNull("Replacement Price (Resource)",
                        ba_Resource.getReplacementPrice());
            }

            ba_Textbook = bm_Textbook.getBibAsset();
            assertEquals("Bib ID (Textbook)",
                    bm_Textbook.getBibID(), ba_Textbook.getBibID());
            if (expectedBibAssetTextbookPrice_nullForNone != null)
            {
                assertEquals("Replacement Price (Textbook)",
                        expectedBibAssetTextbookPrice_nullForNone,
                        ba_Textbook.getReplacementPrice());
            }
            else
            {
                assertNull("Replacement Price (Textbook)",
                        ba_Textbook.getReplacementPrice());
            }

        }
        finally
        {
            // removeNoThrow keeps cleanup going when a bib is still null because creation failed, or
            // when the first removal fails.
            EJBHelper.removeNoThrow(bm_Resource);
            EJBHelper.removeNoThrow(bm_Textbook);
        }
    }

    public void testAssetTextbook() throws Exception
    {
        String DESC = "Description 10";
        try
        {
            // Pairs with removeAdds in the finally block. Every setup.add below is undone even if an
            // assert fails.
            setup.trackAdds();
            BibMaster bm = BibMaster.createBibMaster(false, 4);

            // The marc data column holds asset xml by default
            assertEquals(
                    "default marc data column should look like an asset xml",
                    1,
                    DbUtil.getQueryCount(
                            setup.getConnection(),
                            "SELECT COUNT(*) FROM BibMaster WHERE MarcData LIKE '<asset%' AND BibID=" + bm.getBibID()));

            // create all the needed connected items
            TestTextbookVendor vendor = TestTextbookVendor.getInstance();
            setup.add(vendor);
            TestTextbookInstructionalClassification ic =
                TestTextbookInstructionalClassification.getInstance();
            setup.add(ic);
            TestTextbookSubject sub = TestTextbookSubject.getInstance();
            setup.add(sub);
            TestTextbookBudgetCategory bc = TestTextbookBudgetCategory.getInstance();
            setup.add(bc);
            TestPublisher pub = TestPublisher.getInstance();
            setup.add(pub);

            List<String> isbns = Arrays.asList(RandomHelper.getISBNs10Digit(5));
            // The expected multi-ISBN value is the list joined by commas with no spaces, for example
            // "a,b,c".
            StringBuffer expected = new StringBuffer();
            for (Iterator iterator = isbns.iterator(); iterator.hasNext();)
            {
                expected.append(iterator.next());
                if (iterator.hasNext()) expected.append(",");
            }

            BibAssetXML xml = setup.createBibAssetTextbookXML();
            xml.setDataValueNoValidate(new Long(39),
                    pub.getPublisherID().toString());
            xml.setDataValueNoValidate(new Long(30),
                    "Twain, Mark");
            xml.setDataValueNoValidate(new Long(31),
                    "1st Edition");
            xml.setDataValueNoValidate(new Long(
                    32), "2014");
            xml.setDataValueNoValidate(new Long(41),
                    vendor.getVendorID().toString());
            xml.setDataValueNoValidate(
                    new Long(34),
                    ic.getTextbookInstructionalClassificationID().toString());
            xml.setDataValueNoValidate(
                    new Long(28),
                    sub.getTextbookSubjectID().toString());
            xml.setDataValueNoValidate(
                    new Long(36),
                    bc.getTextbookBudgetCategoryID().toString());
            xml.setDataValueNoValidate(
                    new Long(38), "Additional Info");
            xml.setDataValueNoValidate(
                    new Long(46), "2021");
            xml.setDataValueNoValidate(
                    new Long(37), "12345");
            xml.setDataValueNoValidate(
                    new Long(45), "2001");
            xml.setDataValueNoValidate(
                    new Long(48), "K");
            xml.setDataValueNoValidate(
                    new Long(49), "12");
            xml.setDataValueNoValidate(
                    new Long(44), "54321");
            xml.setDataValueNoValidate(
                    new Long(43), "Note");
            xml.setDataValueNoValidate(
                    new Long(40), "Pub Cat");
            xml.setDataValueNoValidate(
                    new Long(47), "2000");
            xml.setDataValueNoValidate(
                    new Long(42), "Ven Cat");
            xml.setDataValueNoValidate(
                    new Long(33), ResourceManagerHelper.packageISBNs(isbns, false));
            // The price string "10.00" must come back as 1000 at line 263, in cents.
            xml.setDataValueNoValidate(
                    new Long(24), "10.00");
            xml.setComposite1Field(DESC);
            bm.updateXmlData(xml);
            bm.getBibAsset().setTemplateID(new Long(2));

            EJBHelper.forceWrite();
            EJBHelper.invalidateEntityCache(BibMaster.class);

            // The read-back XML must match the written XML as text, yet be a different instance (line
            // 219).
            AssetXML xml2 = (AssetXML) bm.retrieveXmlData();
            assertEquals("xml", xml.toString(), xml2.toString());
            assertEquals("title should match description", DESC, bm.getTitle());
            // The title sort key is derived from the description with a length limit of 9999.
            assertEquals("title should match description", StringHelper.makeSortKey(DESC,
                    9999), bm.getTitleSortKey());
            assertTrue("should be a COPY of original xml", xml2 != xml);

            BibAsset ba = bm.getBibAsset();
            assertEquals(bm.getBibID(), ba.getBibID());
            assertEquals(pub.getPublisherID(), bm.getTextbookPublisherID());
            // ISBN
            assertEquals(isbns.get(0), bm.getTitlePeekISBN());
            assertEquals("ISBN: " + new ISBN(isbns.get(0)).getDisplayable(), bm
                    .getDisplayableStandardNumber());
            assertEquals("ISBN: " + new ISBN(isbns.get(0)).getDisplayable(), bm
                    .getDisplayableISBNOrISSN());
            assertEquals(expected.toString(), bm.getMultiTitlePeekISBN());
            // publisher
            assertEquals(pub.getName(), bm.getPublisher());
            assertEquals(pub.getNameSortKey(), bm.getPublisherSortKey());
            // edition
            assertEquals("1st Edition", bm.getEdition());
            // The edition sort key zero-pads the leading number to ten digits and upper-cases the
            // rest: "1st Edition" becomes "0000000001ST EDITION".
            assertEquals("0000000001ST EDITION", bm.getEditionSortKey());
            // author
            assertEquals("Twain, Mark", bm.getAuthor());
            // The author sort key drops the comma and upper-cases the name: "Twain, Mark" becomes
            // "TWAIN MARK".
            assertEquals("TWAIN MARK", bm.getAuthorSortKey());
            // pub year
            assertEquals(new Integer(2014), bm.getPublicationYear());

            // bibasset level fields
            assertEquals(vendor.getVendorID(), ba.getVendorID());
            assertEquals(vendor.getName(), ba.getVendor());
            assertEquals("Ven Cat", ba.getVendorCatalogNumber());
            assertEquals(sub.getTextbookSubjectID(), ba.getTextbookSubjectID());
            assertEquals(ic.getTextbookInstructionalClassificationID(),
                    ba.getTextbookInstructionalClassificationID());
            assertEquals("Additional Info", ba.getAdditionalInfo());
            assertEquals("12345", ba.getCourseID());
            assertEquals("K", ba.getGradeFrom());
            assertEquals("12", ba.getGradeTo());
            // Grade sort values are zero-padded. "12" becomes "0000000012" (ten characters), while
            // "K" gets ten zeros in front, giving "0000000000K".
            assertEquals("0000000000K", ba.getGradeFromSortable());
            assertEquals("0000000012", ba.getGradeToSortable());
            assertEquals("Pub Cat", ba.getPublisherCatalogNumber());
            assertEquals("Note", ba.getTextbookNote());
            assertEquals("54321", ba.getTextID());
            assertEquals(new Integer(2001), ba.getAdoptionDistrict());
            assertEquals(new Integer(2000), ba.getAdoptionState());
            assertEquals(new Integer(2021), ba.getAdoptionEnd());
            assertEquals(bc.getTextbookBudgetCategoryID(), ba.getBudgetCategoryID());
            assertEquals(new Long(1000), ba.getReplacementPrice());


            // try with no ISBNs
            isbns = new ArrayList<String>();
            // xml2 is reused so that every other field stays as it was. Only the ISBN list is
            // emptied. An empty list must clear all ISBN getters to null, not to an empty string.
            xml2.setDataValueNoValidate(
                    new Long(33), ResourceManagerHelper.packageISBNs(isbns, false));
            bm.updateXmlData(xml2);
            EJBHelper.forceWrite();
            EJBHelper.invalidateEntityCache(BibMaster.class);

            // everything should return null
            assertNull(bm.getTitlePeekISBN());
            assertNull(bm.getMultiTitlePeekISBN());
            assertNull(bm.getDisplayableISBNOrISSN());
            assertNull(bm.getDisplayableStandardNumber());
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testAssetTextbook_truncatesISBN() throws Exception
    {
        try
        {
            setup.trackAdds();
            BibMaster bm = BibMaster.createBibMaster(false, 4);

            // The marc data column holds asset xml by default
            assertEquals(
                    "default marc data column should look like an asset xml",
                    1,
                    DbUtil.getQueryCount(
                            setup.getConnection(),
                            "SELECT COUNT(*) FROM BibMaster WHERE MarcData LIKE '<asset%' AND BibID=" + bm.getBibID()));

            // create all the needed connected items
            TestTextbookSubject sub = TestTextbookSubject.getInstance();
            setup.add(sub);

            List<String> isbns = Arrays.asList(RandomHelper.getISBNs10Digit(5));
            // The original first ISBN is kept before the list is altered. The title peek ISBN must
            // still equal it.
            String isbnPart = isbns.get(0);
            // expected is built before line 312 changes the list. The multi-ISBN value must therefore
            // still match the original five ISBNs.
            StringBuffer expected = new StringBuffer();
            for (Iterator iterator = isbns.iterator(); iterator.hasNext();)
            {
                expected.append(iterator.next());
                if (iterator.hasNext()) expected.append(",");
            }

            // Replaces the first entry with a long string built from the ISBN and a space, so the
            // displayable standard number has to be cut to 150 characters.
            isbns.set(0, RandomHelper.buildString(0, isbns.get(0) + " ", 150));

            BibAssetXML xml = setup.createBibAssetTextbookXML();
            xml.setDataValueNoValidate(new Long(30),
                    "Twain, Mark");
            xml.setDataValueNoValidate(
                    new Long(33), ResourceManagerHelper.packageISBNs(isbns, false));
            bm.updateXmlData(xml);
            bm.getBibAsset().setTemplateID(new Long(2));

            EJBHelper.forceWrite();
            EJBHelper.invalidateEntityCache(BibMaster.class);

            BibAsset ba = bm.getBibAsset();
            assertEquals(bm.getBibID(), ba.getBibID());
            // ISBN
            assertEquals(isbnPart, bm.getTitlePeekISBN());
            // The expected display value is the "ISBN: " prefix plus the displayable form, cut with
            // leftMost to 150 characters.
            String truncISBN = StringHelper.leftMost("ISBN: " + new ISBN(isbns.get(0)).getDisplayable(), 150);
            assertEquals(truncISBN, bm.getDisplayableStandardNumber());
            assertEquals(truncISBN, bm.getDisplayableISBNOrISSN());
            assertEquals(expected.toString(), bm.getMultiTitlePeekISBN());
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testAssetTextbook_IgnoresBadPubYear() throws Exception
    {
        try
        {
            setup.trackAdds();
            BibMaster bm = BibMaster.createBibMaster(false, 4);

            // The marc data column holds asset xml by default
            assertEquals(
                    "default marc data column should look like an asset xml",
                    1,
                    DbUtil.getQueryCount(
                            setup.getConnection(),
                            "SELECT COUNT(*) FROM BibMaster WHERE MarcData LIKE '<asset%' AND BibID=" + bm.getBibID()));

            BibAssetXML xml = setup.createBibAssetTextbookXML();
            // An out-of-range year such as "192000" must leave the publication year null instead of
            // failing the update.
            xml.setDataValueNoValidate(new Long(32),
                    "192000");
            bm.updateXmlData(xml);
            bm.getBibAsset().setTemplateID(new Long(2));

            EJBHelper.forceWrite();
            EJBHelper.invalidateEntityCache(BibMaster.class);

            BibAsset ba = bm.getBibAsset();
            assertEquals(bm.getBibID(), ba.getBibID());
            // pub year should be ignored
            assertNull(bm.getPublicationYear());

            // try a good year
            xml.setDataValueNoValidate( new Long(32),
                                                 "1920");
            // The same XML object is updated in place. Only the year changes, to a valid "1920".
            bm.updateXmlData(xml);

            EJBHelper.forceWrite();
            EJBHelper.invalidateEntityCache(BibMaster.class);

            assertEquals(new Integer(1920), bm.getPublicationYear());
        }
        finally
        {
            setup.removeAdds();
        }
    }

    ////////////////////////////////////////////////////////////////////////////

    public void testBuildCollectionQueryClause() throws Exception
    {
        // single collection type
        assertEquals(" collectionType = 4 ",
                BibMasterSpecs.buildCollectionQueryClause(null, new int[] { 4 }));
        // A null alias gives a bare column name. Otherwise the alias and a dot are prefixed. The
        // clause keeps a leading and a trailing space so it can be concatenated directly into a
        // query.
        assertEquals(" bm.collectionType = 1 ",
                BibMasterSpecs.buildCollectionQueryClause("bm", new int[] { 1 }));

        // multiple
        assertEquals(" collectionType IN (4,1) ",
                BibMasterSpecs.buildCollectionQueryClause(null, new int[] { 4, 1 }));
        assertEquals(" cp.collectionType IN (4,1) ",
                BibMasterSpecs.buildCollectionQueryClause("cp", new int[] { 4, 1 }));

        // Values stay in the given order, joined by commas with no spaces, and 0 is not dropped. A
        // single value uses "=" instead of IN.
        assertEquals(" cp.collectionType IN (4,1,0) ",
                BibMasterSpecs.buildCollectionQueryClause("cp", new int[] {
                        4,
                        1,
                        0 }));

        // bad data, normalize into nothing
        assertEquals("", BibMasterSpecs.buildCollectionQueryClause("cp", null));
        // A null or empty array gives an empty string, so no condition is added.
        assertEquals("", BibMasterSpecs.buildCollectionQueryClause("cp", new int[0]));

        // library and media
        assertEquals(
                " collectionType IN (0,2) ",
                BibMasterSpecs.buildCollectionQueryClauseForLibAndMedia());
    }

    /**
     * Fixed mapping from collection type to barcode type: 4→4, 0→2, 2→2, 1→3, 3→0.
     */
    public void testGetBarcodeTypeForCollectionType() throws Exception
    {
        assertEquals(4,
                BibMasterSpecs.getBarcodeTypeForCollectionType(4));
        assertEquals(2,
                BibMasterSpecs.getBarcodeTypeForCollectionType(0));
        assertEquals(2,
                BibMasterSpecs.getBarcodeTypeForCollectionType(2));
        assertEquals(3,
                BibMasterSpecs.getBarcodeTypeForCollectionType(1));
        assertEquals(0,
                BibMasterSpecs.getBarcodeTypeForCollectionType(3));
    }

    public void testBibMasterImageOptions() throws Exception
    {
        TestBib tb = new TestBib();
        try
        {
            setup.add(tb);
            BibMaster bm = BibMaster.findByPrimaryKey(tb.getBibID());
            //test image caption
            AutoEntityTestHelper.autoTestStringField(setup.getConnection(),
                    bm, bm.getBibID(), null, true, new Integer(40),
                    "BibMaster", "BibID", "ImageCaption", "ImageCaption", true);
            //test file name
            AutoEntityTestHelper.autoTestStringField(setup.getConnection(),
                    bm, bm.getBibID(), null, true, new Integer(40),
                    "BibMaster", "BibID", "ImageFilename", "ImageFilename", true);
        }
        finally
        {
         setup.remove(tb);
        }
    }

    /**
     * Runs with no container transaction context. The direct SQL deletes and the entity lookups
     * below do not share one transaction.
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void testBibMasterIncludesSubTables() throws Exception
    {
        TestBib testBib = new TestBib();
        TestTextbook testTextbook = new TestTextbook();
        TestAsset testAsset = TestAsset.getInstance();
        try
        {
            setup.trackAdds();
            setup.add(testBib);
            setup.add(testTextbook);
            setup.add(testAsset);

            // A bib of each kind has exactly one sub-table row. The getters for the other two kinds
            // return null.
            BibMaster bibMaster = BibMaster.findByPrimaryKey(testBib.ID);
            BibLibrary bibLibrary = bibMaster.getBibLibrary();
            assertNotNull("bibLibrary should not be null", bibLibrary);
            assertEquals("Library bibID should equal BibMaster bibID", bibMaster.getBibID(), bibLibrary.getBibID());
            assertNull("Textbook should be null", bibMaster.getBibTextbook());
            assertNull("Asset should be null", bibMaster.getBibAsset());

            bibMaster = BibMaster.findByPrimaryKey(testTextbook.ID);
            BibTextbook bibTextbook = bibMaster.getBibTextbook();
            assertNotNull("Textbook should not be null", bibTextbook);
            assertEquals("Textbook bibID should equal BibMaster bibID", bibMaster.getBibID(), bibTextbook.getBibID());
            assertNull("Library should be null", bibMaster.getBibLibrary());
            assertNull("Asset should be null", bibMaster.getBibAsset());

            bibMaster = BibMaster.findByPrimaryKey(testAsset.getBibID());
            BibAsset bibAsset = bibMaster.getBibAsset();
            assertNotNull("Asset should not be null", bibAsset);
            assertEquals("Asset bibID should equal BibMaster bibID", bibMaster.getBibID(), bibAsset.getBibID());
            assertNull("Textbook should be null", bibMaster.getBibTextbook());
            assertNull("Library should be null", bibMaster.getBibLibrary());

            // After its sub-table row is deleted, the matching getter must throw BaseException rather
            // than return null. This tells a missing row apart from a bib of another kind. The caches
            // are invalidated after the lookup and before the getter, so the deleted row is not
            // served from cache.
            DbUtil.executeUpdate(setup.getConnection(), "delete from bibLibrary where bibID = " + testBib.ID);
            bibMaster = BibMaster.findByPrimaryKey(testBib.ID);
            EJBHelper.invalidateEntityCache(BibLibrary.class);
            EJBHelper.invalidateEntityCache(BibMaster.class);
            try
            {
                bibLibrary = bibMaster.getBibLibrary();
                fail("BaseException expected looking up library");
            }
            catch (BaseException b) {}

            DbUtil.executeUpdate(setup.getConnection(), "delete from bibTextbook where bibID = " + testTextbook.ID);
            bibMaster = BibMaster.findByPrimaryKey(testTextbook.ID);
            EJBHelper.invalidateEntityCache(BibTextbook.class);
            EJBHelper.invalidateEntityCache(BibMaster.class);
            try
            {
                bibTextbook = bibMaster.getBibTextbook();
                fail("BaseException expected looking up textbook");
            }
            catch (BaseException b) {}

            DbUtil.executeUpdate(setup.getConnection(), "delete from bibAsset where bibID = " + testAsset.getBibID());
            bibMaster = BibMaster.findByPrimaryKey(testAsset.getBibID());
            EJBHelper.invalidateEntityCache(BibAsset.class);
            EJBHelper.invalidateEntityCache(BibMaster.class);
            try
            {
                bibAsset = bibMaster.getBibAsset();
                fail("BaseException expected looking up asset");
            }
            catch (BaseException b) {}
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testLibraryValue() throws Exception
    {
        TestBib bib = new TestBib();
        try
        {
            setup.add(bib);
            BibMaster bm = BibMaster.findByPrimaryKey(bib.ID);
            // The value object carries the nested BibLibrary values next to the BibMaster ones.
            BibMasterVO vo = BibMaster.getVO(bm.getBibID());
            assertEquals("title from bibmaster", bib.title, vo.getTitle());
            assertEquals("temporary from biblibrary", false, vo.getBibLibraryValue().getTemporary());

            // A change made only in the nested library value must reach the BibLibrary row through
            // merge on the BibMaster.
            vo.getBibLibraryValue().setTemporary(true);
            vo.merge(bm);
            // The returned entity replaces bm, so later use refers to the written instance.
            bm = EJBHelper.updateAndForceWriteTestOnly(bm);

            BibLibrary bibLib = (BibLibrary) EJBHelper.findByPK(BibLibrary.class, bib.ID);
            assertTrue("temporary", bibLib.getTemporary());

        }
        finally
        {
            setup.remove(bib);
        }
    }

    public void testTextbookValue() throws Exception
    {
        TestTextbook text = new TestTextbook();
        Long publisherID = null;
        try
        {
            setup.add(text);

            publisherID = setup.addPublisher("Harbor Lane Press");

            BibMasterVO vo = BibMaster.getVO(text.ID);
            assertEquals("title from bibmaster", text.title, vo.getTitle());
            // A new textbook starts without a publisher, so the ID read back later can only come from
            // the update.
            assertNull("PublisherID", vo.getTextbookPublisherID());
            vo.setTextbookPublisherID(publisherID);

            BibMaster bm = BibMaster.findByPrimaryKey(vo.getBibID());
            // The value set on the VO reaches the entity only through merge, and the forced write then
            // stores it.
            vo.merge(bm);
            bm = EJBHelper.updateAndForceWriteTestOnly(bm);
            BibTextbook.findByPrimaryKey(text.ID);
            assertEquals("PublisherID", publisherID, bm.getTextbookPublisherID());

        }
        finally
        {
            setup.remove(text);
            setup.removePublisher(publisherID);
        }
    }


    public void testAssetValue() throws Exception
    {
        TestAsset bib = TestAsset.getInstance();
        try
        {
            setup.add(bib);
            BibMasterVO vo = BibMaster.getVO(bib.getBibID());
            assertEquals("title from bibmaster", bib.getTitle(), vo.getTitle());
            // A new asset has no image caption, so the value checked later can only come from this
            // update.
            assertNull("Image Caption Name", vo.getImageCaption());
            vo.setImageCaption("Very strange picture");

            BibMaster bm = BibMaster.findByPrimaryKey(bib.getBibID());
            vo.merge(bm);
            bm = EJBHelper.updateAndForceWriteTestOnly(bm);
            // The record is read again by primary key so the check sees the stored caption, not the
            // returned entity.
            BibMaster db2 = BibMaster.findByPrimaryKey(bib.getBibID());
            assertEquals("Image Caption Name", "Very strange picture", db2.getImageCaption());
        }
        finally
        {
            setup.remove(bib);
        }
    }


    /**
     * Setting the MARC data of a WebPath Express bib must not fail.
     */
    public void testSetMarcData_WebPathExpress() throws Exception
    {
        TestBib bib = TestBib.createWPE();
        try
        {
            setup.add(bib);
            BibMaster bm = BibMaster.findByPrimaryKey(bib.ID);
            try
            {
                // The MARC data is written back unchanged. Any Throwable from the update or the write
                // fails the test.
                bm.updateMARCData(bm.retrieveMARCData());
                bm = EJBHelper.updateAndForceWriteTestOnly(bm);
            }
            catch (Throwable th)
            {
                fail("We should be allowed to setMarcData but nothing intertesting happens");
            }  
        }
        finally
        {
            setup.remove(bib);
        }
    }

/**
     * Both supplements of a parent textbook are found by the parent's bib ID,
     * whatever their supplement status (2 and 1 here).
     */
    public void testFindSupplementsByParentBibID() throws Exception {
            TestTextbook tb = new TestTextbook();
            TestTextbook supp = new TestTextbook();
            TestTextbook ted = new TestTextbook();
            try {
                // Everything added after this call is removed together by removeAdds in the finally block.
                setup.trackAdds();
                    setup.add(tb);
                    supp.setParentBibID(tb.getBibID());
                    supp.supplementStatus = 2;
                    setup.add(supp);
                    Collection<BibMaster> coll = BibMaster.findSupplementsByParentBibID(tb.getBibID());
                    // Only one supplement exists at this point, so the first element must be it.
                    BibMaster bm = coll.iterator().next();
                    assertEquals("Wrong supplement", supp.getBibID(), bm.getBibID());

                    ted.setParentBibID(tb.getBibID());
                    ted.supplementStatus = 1;
                    setup.add(ted);
                    coll = BibMaster.findSupplementsByParentBibID(tb.getBibID());
                    assertEquals("Didn't get ALL of the suppliments",2,coll.size());
                    // Order matters here: the supplement added first (status 2) must come before the one
                    // added later (status 1), so results are not sorted by ascending status.
                    Iterator<BibMaster> itr = coll.iterator();
                    bm = itr.next();
                    assertEquals("Wrong supplement", supp.getBibID(), bm.getBibID());
                    bm = itr.next();
                    assertEquals("Wrong supplement", ted.getBibID(), bm.getBibID());
            }
            finally {
                    setup.removeAdds();
            }
    }

    public void testFindTextbookByTextID() throws Exception
    {
        TestTextbook text1 = new TestTextbook();
        TestTextbook text2 = new TestTextbook();

        try
        {
            setup.add(text1);
            setup.add(text2);

            BibMaster bm1 = EJBHelper.findByPK(BibMaster.class, text1.getBibID());
            BibTextbook bibText = bm1.getBibTextbook();
            // A newly added textbook has no text ID until one is set through its MARC data.
            assertNull("textID", bibText.getTextID());
            TextbookMarc marc1 = new TextbookMarc();
            // Subfield c of tag 595 holds the text ID that findTextbookByTextID matches.
            SubfieldTag tag = marc1.createSubfieldTag(595, ' ', ' ', new Subfield('c', "123454"));
            marc1.addTag(tag);
            bm1.updateMARCData(marc1);
            bm1 = EJBHelper.updateAndForceWriteTestOnly(bm1);
            bm1 = EJBHelper.findByPK(bm1);

            //Now test the other exact same BibMaster record
            BibMaster bm2 = EJBHelper.findByPK(BibMaster.class, text2.getBibID());
            TextbookMarc marc2 = new TextbookMarc();
            tag = marc1.createSubfieldTag(595, ' ', ' ', new Subfield('c', "WABBLEWU"));
            marc2.addTag(tag);
            bm2.updateMARCData(marc2);
            bm2 = EJBHelper.updateAndForceWriteTestOnly(bm2);

            // text2 carries a different text ID, so exactly one record, text1's, must match.
            Collection<BibMaster> coll = BibMaster.findTextbookByTextID("123454");
            assertEquals("Incorrect size", 1, coll.size());
            BibMaster targ = coll.iterator().next();
            assertEquals("Wrong BibMaster record", bm1.getBibID(), targ.getBibID());

        }
        finally
        {
            setup.remove(text1);
        }
    }

    /** 
     * test finding textbooks by an ISBN and a TITLE.
     * @throws Exception
     */
    public void testFindTextbookByTitleAndISBN() throws Exception
    {
        String ISBN = RandomHelper.getISBN();
        String ISSN = RandomHelper.getISSN();
        String TITLE = RandomHelper.getTitle();
        TestTextbook txt = new TestTextbook();
        txt.setIsbn(ISBN);
        txt.setTitle(TITLE);
        TestTextbook txt2 = new TestTextbook();
        txt2.setIsbn(ISSN);
        txt2.setTitle(TITLE);

        // A plain bib with the same ISBN and title must not be returned, because these lookups cover
        // textbooks only.
        TestBib bib = new TestBib();
        bib.setIsbn(ISBN);
        bib.setTitle(TITLE);

        // This TestTextbook will test a title with odd spacing or punctuation - 
        // it should come out when searching for it by the sortkey
        TestTextbook txt3 = new TestTextbook();
        txt3.setIsbn(ISBN);
        // The runs of spaces and the punctuation must be normalised in the title sort key, or this
        // title would not match. txt already shares this ISBN, so a count of 1 shows the title still
        // tells them apart.
        String TITLE3 = "Title    with extra-spaces and 1 punctuation. and 3 numbers.";
        txt3.setTitle(TITLE3);

        TestTextbook txt4 = new TestTextbook();
        txt4.setIsbn(ISBN);
        String TITLE4 = "The title with leading article";
        txt4.setTitle(TITLE4);

        try
        {
            setup.trackAdds();

            setup.add(txt);
            setup.add(txt2);
            setup.add(bib);

            Collection col = BibMaster.findTextbookByTitleAndISBN(TITLE, ISBN);
            assertEquals(TITLE, 1, col.size());
            BibMaster bm = (BibMaster) col.iterator().next();
            assertEquals(txt.getBibID(), bm.getBibID());

            // txt2 was given an ISSN through setIsbn, yet no textbook may be found for it.
            col = BibMaster.findTextbookByTitleAndISBN(TITLE, ISSN);
            assertEquals(0, col.size());

            // make sure we find it by its sortkey too.
            setup.add(txt3);

            col = BibMaster.findTextbookByTitleAndISBN(TITLE3, ISBN);
            assertEquals("verify we're finding using the sortkey", 1, col.size());

            // Its stored title sort key must be uppercased with the leading article dropped: "The title
            // with leading article" is stored as 'TITLE WITH LEADING ARTICLE'.
            setup.add(txt4);

            // let's make sure we remove the leading article
            assertEquals("Make sure we understand leading articles", 1L, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibMaster where titlesortkey='TITLE WITH LEADING ARTICLE'"));
            col = BibMaster.findTextbookByTitleAndISBN(TITLE4, ISBN);
            assertEquals("verify leading articles work", 1, col.size());

        }
        finally
        {
            setup.removeAdds();
        }
    }

    /** 
     * test finding textbooks by an ISBN.
     * @throws Exception
     */
    public void testFindTextbookByISBN() throws Exception
    {
        String ISBN = RandomHelper.getISBN();
        String ISSN = RandomHelper.getISSN();
        String TITLE = RandomHelper.getTitle();
        TestTextbook txt = new TestTextbook();
        txt.setIsbn(ISBN);
        txt.setTitle(TITLE);
        TestTextbook txt2 = new TestTextbook();
        txt2.setIsbn(ISSN);
        txt2.setTitle(TITLE);

        TestBib bib = new TestBib();
        bib.setIsbn(ISBN);
        bib.setTitle(TITLE);

        try
        {
            setup.trackAdds();

            setup.add(txt);
            setup.add(txt2);
            setup.add(bib);

            Collection col = BibMaster.findTextbookByISBN(ISBN);
            assertEquals(1, col.size());
            BibMaster bm = (BibMaster) col.iterator().next();
            assertEquals(txt.getBibID(), bm.getBibID());

            // The textbook stored with an ISSN in its ISBN field must not be returned.
            col = BibMaster.findTextbookByISBN(ISSN);
            assertEquals(0, col.size());
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * make sure if we've got multiple ISBN fields we can find the textbook by either.
     * @throws Exception
     */
    public void testFindTextbookByISBNMultiple() throws Exception
    {
        String[] isbns = RandomHelper.getISBNs(2);
        String TITLE = RandomHelper.getTitle();
        // The textbook is built with both ISBNs, and a lookup by either one must return this same
        // record.
        TestTextbook txt = new TestTextbook(TITLE, isbns);

        try
        {
            setup.trackAdds();

            setup.add(txt);

            Collection col = BibMaster.findTextbookByISBN(isbns[0]);
            assertEquals(1, col.size());
            BibMaster bm = (BibMaster) col.iterator().next();
            assertEquals(txt.getBibID(), bm.getBibID());

            col = BibMaster.findTextbookByISBN(isbns[1]);
            assertEquals(1, col.size());
            bm = (BibMaster) col.iterator().next();
            assertEquals(txt.getBibID(), bm.getBibID());


        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * make sure if we've got multiple ISBN fields we can find the textbook by either.
     * @throws Exception
     */
    public void testFindTextbookByTitleISBNMultiple() throws Exception
    {
        String[] isbns = RandomHelper.getISBNs(2);
        String TITLE = RandomHelper.getTitle();
        // Title plus either ISBN must find the same single record.
        TestTextbook txt = new TestTextbook(TITLE, isbns);

        try
        {
            setup.trackAdds();

            setup.add(txt);


            Collection col = BibMaster.findTextbookByTitleAndISBN(TITLE, isbns[0]);
            assertEquals(1, col.size());
            BibMaster bm = (BibMaster) col.iterator().next();
            assertEquals(txt.getBibID(), bm.getBibID());

            col = BibMaster.findTextbookByTitleAndISBN(TITLE, isbns[1]);
            assertEquals(1, col.size());
            bm = (BibMaster) col.iterator().next();
            assertEquals(txt.getBibID(), bm.getBibID());


        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testTextbookMultipleISBNsPersist() throws Exception
    {
        Connection conn = setup.getConnection();
        try
        {
            setup.trackAdds();

            TestTextbook textbook = new TestTextbook();
            // With no ISBN, titlepeekisbn is stored as an empty string, not NULL, which is why the check
            // below compares with ''.
            textbook.setIsbn(null);
            setup.add(textbook);

            BibMaster t = BibMaster.findByPrimaryKey(textbook.getBibID());
            TextbookMarc marc = (TextbookMarc) t.retrieveMARCData();
            TextbookMarcVO marcVO = marc.getVO();

            assertEquals("Wrong titlepeek ISBN in database", 1L, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Bibmaster WHERE BibID = " + textbook.getBibID() + " AND titlepeekisbn = ''"));

            String[] ISBNS = RandomHelper.getISBNs(5);
            for(int i = 0; i < ISBNS.length; i++)
            {
                marcVO.addIsbn(ISBNS[i]);
            }

            marc = new TextbookMarc(marcVO);
            t.updateMARCData(marc);
            t = EJBHelper.updateAndForceWriteTestOnly(t);

            // The title peek ISBN is the first ISBN in the list, so after adding 5 it is ISBNS[0].
            assertEquals("Wrong titlepeek ISBN in database", 1L, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Bibmaster WHERE BibID = " + textbook.getBibID() + " AND titlepeekisbn = '" + ISBNS[0] + "'"));

            //Invalidate the entity and reload it to ensure the order is correct in the database
            EJBHelper.invalidateEntityCache(BibMaster.class, t.getBibID());

            t = BibMaster.findByPrimaryKey(textbook.getBibID());
            marc = (TextbookMarc) t.retrieveMARCData();
            marcVO = marc.getVO();
            // After the cache is cleared the record is read from the database, so the count and order
            // checked here are what was stored.
            assertEquals("Wrong number of ISBNS", ISBNS.length, marcVO.getIsbns().size());
            for(int i = 0; i < ISBNS.length; i++)
            {
                assertEquals("Wrong ISBN in position " + i, ISBNS[i], marcVO.getIsbns().get(i));
            }

            assertEquals("Wrong titlepeekISBN", ISBNS[0], t.getTitlePeekISBN());

            // After the first ISBN is dropped, the peek ISBN must move to the new first one, ISBNS[1],
            // and 5 - 1 = 4 ISBNs must remain in their original order.
            marcVO.getIsbns().remove(0);

            marc = new TextbookMarc(marcVO);
            t.updateMARCData(marc);
            t = EJBHelper.updateAndForceWriteTestOnly(t);

            assertEquals("Wrong titlepeek ISBN in database", 1L, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Bibmaster WHERE BibID = " + textbook.getBibID() + " AND titlepeekisbn = '" + ISBNS[1] + "'"));

            //Invalidate the entity and reload it to ensure the order is correct in the database
            EJBHelper.invalidateEntityCache(BibMaster.class, t.getBibID());

            t = BibMaster.findByPrimaryKey(textbook.getBibID());
            marc = (TextbookMarc) t.retrieveMARCData();
            marcVO = marc.getVO();
            // One ISBN was removed, so 5 - 1 = 4 remain, each shifted down one position.
            assertEquals("Wrong number of ISBNS", ISBNS.length - 1, marcVO.getIsbns().size());
            for(int i = 1; i < ISBNS.length; i++)
            {
                assertEquals("Wrong ISBN in position " + i, ISBNS[i], marcVO.getIsbns().get(i - 1));
            }

            assertEquals("Wrong titlepeekISBN", ISBNS[1], t.getTitlePeekISBN());
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testTextbookBibHeadingsConstructedForISBN() throws Exception
    {
        Connection conn = setup.getConnection();
        try
        {
            setup.trackAdds();

            TestTextbook textbook = new TestTextbook();
            textbook.setIsbn(null);
            setup.add(textbook);

            // With no ISBN there are no headings yet, so every heading counted below comes from the
            // ISBNs: 5 ISBNs must give exactly 5 rows.
            assertEquals("Wrong number of bibheadings", 0L, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM BibHeadings WHERE BibID = " + textbook.getBibID()));

            BibMaster t = BibMaster.findByPrimaryKey(textbook.getBibID());
            TextbookMarc marc = (TextbookMarc) t.retrieveMARCData();
            TextbookMarcVO marcVO = marc.getVO();

            String[] ISBNS = RandomHelper.getISBNs(5);
            for(int i = 0; i < ISBNS.length; i++)
            {
                marcVO.addIsbn(ISBNS[i]);
            }

            marc = new TextbookMarc(marcVO);
            t.updateMARCData(marc);
            t = EJBHelper.updateAndForceWriteTestOnly(t);

            assertEquals("Wrong number of bibheadings", 5L, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM BibHeadings WHERE BibID = " + textbook.getBibID()));

            for(int i = 0; i < ISBNS.length; i++)
            {
                // Each ISBN must give exactly one tag 20 heading whose search key is the extended sortable
                // form and whose display key is the displayable form of that ISBN.
                String sortkey = new ISBN(ISBNS[i]).getSortableExtended();
                String displaykey = new ISBN(ISBNS[i]).getDisplayable();
                assertEquals("Wrong bibheading for ISBN " + i, 1L, DbUtil.getQueryCount(conn,
                        "SELECT COUNT(*) FROM BibHeadings " +
                        "WHERE BibID = " + textbook.getBibID() + " " +
                        "AND searchKey = '" + sortkey + "'" +
                        " AND DisplayKey = '" + displaykey + "'" +
                        " AND collectiontype = " + 1 +
                        " AND TagNumber = 20 AND TAGTYPE = 0 AND SiteID = 0" +
                        " "));
            }

            marcVO.getIsbns().remove(0);

            marc = new TextbookMarc(marcVO);
            t.updateMARCData(marc);
            t = EJBHelper.updateAndForceWriteTestOnly(t);

            // The heading for the removed ISBN must be deleted, not left behind, leaving 4 of the
            // original 5.
            assertEquals("Wrong number of bibheadings", 4L, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM BibHeadings WHERE BibID = " + textbook.getBibID()));

            for(int i = 1; i < ISBNS.length; i++)
            {
                String sortkey = new ISBN(ISBNS[i]).getSortableExtended();
                String displaykey = new ISBN(ISBNS[i]).getDisplayable();
                assertEquals("Wrong bibheading for ISBN " + i, 1L, DbUtil.getQueryCount(conn,
                        "SELECT COUNT(*) FROM BibHeadings " +
                        "WHERE BibID = " + textbook.getBibID() + " " +
                        "AND searchKey = '" + sortkey + "'" +
                        " AND DisplayKey = '" + displaykey + "'" +
                        " AND collectiontype = " + 1 +
                        " AND TagNumber = 20 AND TAGTYPE = 0 AND SiteID = 0" +
                        " "));
            }

        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testTextbookHeadingsIncludesOnlyTextbooks() throws Exception
    {
        Connection conn = setup.getConnection();
        try
        {
            setup.trackAdds();

            TestTextbook textbook = new TestTextbook();
            setup.add(textbook);

            TestBib librarybook = new TestBib();
            setup.add(librarybook);

            TestSiteMedia mediaSite = new TestSiteMedia();
            setup.add(mediaSite);
            TestBib mediabib = new TestBib();
            setup.add(mediabib, mediaSite);

            // These counts run over whole tables, so they hold only while no other bibs are in the test
            // database. The textbook must appear only in TextbookHeadings, the library bib only in
            // LibraryHeadings, and the bib added under the media site only in MediaHeadings.
            assertEquals("Wrong number of textbookheadings", 1L, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM TextbookHeadings"));
            assertEquals("Wrong number of textbookheadings", 1L, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM TextbookHeadings WHERE BibID = " + textbook.getBibID()));

            assertEquals("Wrong number of libraryheadings", 1L, DbUtil.getQueryCount(conn, "SELECT COUNT(Distinct BibID) FROM LibraryHeadings"));
            // getQueryCount returns the single value of the query, so here it reads the one distinct
            // BibID rather than a count. This works only because the line above proved there is exactly
            // one.
            assertEquals("Wrong number of libraryheadings", librarybook.getBibID().longValue(), DbUtil.getQueryCount(conn, "SELECT Distinct BibID FROM LibraryHeadings"));

            assertEquals("Wrong number of mediaheadings", 1L, DbUtil.getQueryCount(conn, "SELECT COUNT(Distinct BibID) FROM MediaHeadings"));
            assertEquals("Wrong number of mediaheadings", mediabib.getBibID().longValue(), DbUtil.getQueryCount(conn, "SELECT Distinct BibID FROM MediaHeadings WHERE BibID = " + mediabib.getBibID()));
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testMultipleISBNTestTextbook() throws Exception
    {
        try
        {
            setup.trackAdds();

            String[] myISBNs = RandomHelper.getISBNs(4);
            String tbTitle = RandomHelper.getTitle();
            // All four ISBNs must be stored, in the order given, with the title unchanged.
            TestTextbook textbook = new TestTextbook(tbTitle, myISBNs);
            setup.add(textbook);      


            BibMaster t = BibMaster.findByPrimaryKey(textbook.getBibID());
            TextbookMarc marc = (TextbookMarc) t.retrieveMARCData();

            TextbookMarcVO marcVO = marc.getVO();
            assertEquals("Title didn't match", tbTitle, marcVO.getTitle());

            assertEquals("Wrong number of ISBNs", myISBNs.length, marcVO.getIsbns().size());

            for (int i = 0; i < myISBNs.length; i++)
            {
                assertEquals("Wrong ISBN", myISBNs[i], marcVO.getIsbns().get(i));
            }
        }
        finally
        {
            setup.removeAdds();
        }
    }


    public void testBibHeadingsIncludesSubtitleIn2000Tag() throws Exception
    {
        try
        {
            setup.trackAdds();

            TestBib bib = new TestBib();
            bib.setTitle(RandomHelper.getTitle("", 40));
            bib.subtitle = "My subtitle";
            setup.add(bib);

            TestBib bib2 = new TestBib();
            bib2.setTitle(bib.getTitle());
            bib2.subtitle = "Other subtitle";
            bib2.setAuthor(bib.getAuthor());
            setup.add(bib2);

            TestBib bib3 = new TestBib();
            bib3.setTitle(bib.getTitle());
            bib3.subtitle = bib.subtitle;
            bib3.setAuthor(bib.getAuthor());
            setup.add(bib3);


            TestQuiz quiz = TestQuiz.makeFABQuiz(1L, bib);      
            setup.add(quiz);

            TestQuiz userQuiz = TestQuiz.makeUserQuiz(1L, bib);
            setup.add(userQuiz);

            assertEquals("Should not have a quiz bib join for bib, because of matching isbn",
                    1, DbUtil.getQueryCount(setup.getConnection(), 
                    "SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib.getBibID() +
                    " AND quizID = " + quiz.getQuizID()));

            assertEquals("Should not have a user quiz bib join for bib",
                    1, DbUtil.getQueryCount(setup.getConnection(), 
                    "SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib.getBibID() +
                    " AND quizID = " + userQuiz.getQuizID()));

            long count = DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib2.getBibID() +
                    " AND quizID = " + quiz.getQuizID());

            assertEquals("Should not have a quiz bib join for bib2, because of different subtitle",
                                     0, count);

            // bib3 copies title, author and subtitle from bib, yet no join to the FAB quiz is expected,
            // so those three fields alone do not link a bib to this quiz.
            assertEquals(
                    "Should not have a quiz bib join for bib3, because current quizzes do not include subtitle in quiz headings",
                    0,
                    DbUtil.getQueryCount(setup.getConnection(), 
                    "SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib3.getBibID() +
                    " AND quizID = " + quiz.getQuizID()));
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testBibHeadingsAuthorHeadingsForVopacNarrowing() throws Exception
    {
        Long bibID = null;
        // AUTHORS, TAG_NUMBERS and BIRTH are read by the same index and must stay the same length;
        // each index becomes one author tag with $a and $d.
        final String[] AUTHORS = {"\u00fd\u015f", "Jones, Norah", "Hua, Dwayne", "Keach, Chris",
                "Spears, Brian", "Simmons, Neal"};
        final int[] TAG_NUMBERS = {100, 110, 111, 700, 710, 711};
        final String[] BIRTH = {"1945", "1923", "1967", "1984", "1999", "2001"};

        try
        {
            setup.trackAdds();

            BibMarc marc = new BibMarc(2);
            marc.addTag(marc.createSubfieldTag(245, ' ', ' ',
                    new Subfield('a', RandomHelper.getTitle())));
            for(int i=0; i<BIRTH.length; i++)
            {
                marc.addTag(BibMarc.createNewSubFieldTag(TAG_NUMBERS[i], ' ', ' ',
                        new char[] {'a', 'd'}, new String[] {AUTHORS[i], BIRTH[i]}));
            }
            BibMaster bib = BibMaster.createBibMaster(false, 0);
            // The ID is taken before the write so the finally block can remove the bib even if a later
            // step fails.
            bibID = bib.getBibID();
            bib.updateMARCData(marc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            // Six author tags give six TagType 7 headings, one per tag.
            assertEquals(6, DbUtilCommon.getQueryCount(setup.getConnection(),
                    "Select count(*) from BibHeadings WHERE BibID = " + bib.getBibID()
                    + " AND TagType = " + 7));

            for(int i=0; i<BIRTH.length; i++)
            {
                // The expected SearchKey is built with the same makeSortKey call and the same limit of
                // 150.
                String searchKey = StringHelper.makeSortKey(AUTHORS[i], 150);
                // DisplayKey must equal $a alone, without $d: tag 110 with "Jones, Norah" and "1923" gives
                // DisplayKey 'Jones, Norah'. N'' literals keep non-ASCII names intact in the comparison.
                // The values are concatenated into the SQL, so they must not contain a single quote.
                String sql = "Select count(*) from BibHeadings "
                    + "WHERE BibID = " + bib.getBibID()
                    + " AND TagType = " + 7
                    + " AND SearchKey = N'" + searchKey + "'"
                    + " AND tagNumber = " + TAG_NUMBERS[i]
                    + " AND DisplayKey = N'" + AUTHORS[i] + "'"
                    + " AND CollectionType = " + 0
                    + " AND SiteID = 0";

                assertEquals("iteration #" + i, 1, DbUtilCommon.getQueryCount(setup.getConnection(), sql));
            }

            assertEquals(6, DbUtilCommon.getQueryCount(setup.getConnection(),
                    "Select count(*) from BibHeadings WHERE BibID = " + bib.getBibID()
                    + " AND TagType = " + 2));
        }
        finally
        {
            // The bib was created through BibMaster rather than setup.add, so it is removed by ID here.
            TestBibHelper.removeBib(bibID);
            setup.removeAdds();
        }
    }

    public void testBibHeadingsAuthorHeadingsDoesNotUseSubfieldE() throws Exception
    {
        Long bibID = null;
        final String AUTHOR = "Jones, Norah";
        final String AUTHOR_E = "illustrator";
        final int TAG_NUMBER = 100;

        try
        {
            setup.trackAdds();

            BibMarc marc = new BibMarc(2);
            marc.addTag(marc.createSubfieldTag(245, ' ', ' ',
                    new Subfield('a', RandomHelper.getTitle())));
            marc.addTag(BibMarc.createNewSubFieldTag(100, ' ', ' ', new Subfield[] {
                    new Subfield('a', AUTHOR), new Subfield('e', AUTHOR_E)}));
            BibMaster bib = BibMaster.createBibMaster(false, 0);
            bibID = bib.getBibID();
            bib.updateMARCData(marc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            // Subfield $e must not appear in either heading: both DisplayKeys equal "Jones, Norah"
            // without "illustrator".
            assertEquals(1, DbUtilCommon.getQueryCount(setup.getConnection(),
                    "Select count(*) from BibHeadings WHERE BibID = " + bib.getBibID()
                    + " AND TagType = " + 7
                    + " AND DisplayKey=N'" + AUTHOR + "'"));

            assertEquals(1, DbUtilCommon.getQueryCount(setup.getConnection(),
                    "Select count(*) from BibHeadings WHERE BibID = " + bib.getBibID()
                    + " AND TagType = " + 2
                    + " AND DisplayKey=N'" + AUTHOR + "'"));

        }
        finally
        {
            TestBibHelper.removeBib(bibID);
            setup.removeAdds();
        }
    }

    public void testBibHeadings245CDoesNotProduceVopacAuthorTag() throws Exception
    {
        Long bibID = null;
        final String AUTHOR = "Jones, Norah";
        final String TITLE = RandomHelper.getTitle();

        try
        {
            setup.trackAdds();

            BibMarc marc = new BibMarc(2);
            SubfieldTag tag245 = BibMarc.createNewSubFieldTag(245, ' ', ' ', new char[] {'a', 'c'}, new String[] {TITLE, "Jones, Norah"});
            marc.addTag(tag245);
            BibMaster bib = BibMaster.createBibMaster(false, 0);
            bibID = bib.getBibID();
            bib.updateMARCData(marc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            // A name in 245 $c must not produce a TagType 7 heading.
            assertEquals(0, DbUtilCommon.getQueryCount(setup.getConnection(),
                    "Select count(*) from BibHeadings WHERE BibID = " + bib.getBibID()
                    + " AND TagType = " + 7));

            assertEquals(1, DbUtilCommon.getQueryCount(setup.getConnection(),
                    "Select count(*) from BibHeadings WHERE BibID = " + bib.getBibID()
                    + " AND TagType = " + 2));

        }
        finally
        {
            TestBibHelper.removeBib(bibID);
            setup.removeAdds();
        }
    }

    public void testBibHeadingsDoesNOtBuildEmptyVopacHeadings() throws Exception
    {
        Long bibID = null;
        final int TAG_NUMBER = 100;

        try
        {
            setup.trackAdds();

            BibMarc marc = new BibMarc(2);
            marc.addTag(marc.createSubfieldTag(245, ' ', ' ',
                    new Subfield('a', RandomHelper.getTitle())));
            // One 100 tag has only $d and the other has an empty $a with $d; neither may yield a TagType
            // 7 heading.
            marc.addTag(BibMarc.createNewSubFieldTag(100, ' ', ' ', 'd', "1945"));

            marc.addTag(BibMarc.createNewSubFieldTag(100, ' ', ' ',
                    new char[] {'a', 'd'}, new String[] {"", "1996"}));
            BibMaster bib = BibMaster.createBibMaster(false, 0);
            bibID = bib.getBibID();
            bib.updateMARCData(marc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            assertEquals(0, DbUtilCommon.getQueryCount(setup.getConnection(),
                    "Select count(*) from BibHeadings WHERE BibID = " + bib.getBibID()
                    + " AND TagType = " + 7));

        }
        finally
        {
            TestBibHelper.removeBib(bibID);
            setup.removeAdds();
        }
    }

    public void testAddOrModifyBibMasterCreatesPendingVopacSubjectEntries() throws Exception
    {
        Connection conn = setup.getConnection();
        Long bibID = null;

        try
        {
            setup.trackAdds();
            // Disabled for this context while pending rows are counted, and re-enabled in the finally
            // block.
            UpdateVopacSubjectsJoblet.disableForMyContext();

            // Textbooks, assets and media bibs must not create pending rows; only the regular bib below
            // does.
            TestTextbook textbook = new TestTextbook();
            setup.add(textbook);
            long count = DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingVopacSubject WHERE BibID = "
                    + textbook.getBibID()); 
            assertEquals("A pending record should not exist for textbook", 0, count);

            TestAsset asset = TestAsset.getInstance();
            setup.add(asset);
            count = DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingVopacSubject WHERE BibID = "
                    + asset.getBibID());
            assertEquals("A pending record should not exist for asset", 0, count);

            TestSiteMedia mediaSite = new TestSiteMedia();
            setup.add(mediaSite);
            TestBib mediaBib = new TestBib();
            setup.add(mediaBib, mediaSite);
            count = DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingVopacSubject WHERE BibID = "
                    + mediaBib.getBibID());
            assertEquals("A pending record should not exist for media", 0, count);

            TestBib bib = new TestBib();
            // Subject is cleared so the 650 tag is the bib's only subject entry.
            bib.subject = null;
            bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(650, '0', '0', 'a', "Subject1"));
            setup.add(bib);

            bibID = bib.getBibID();
            count = DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingVopacSubject WHERE BibID = "
                    + bib.getBibID());
            assertEquals("A pending record should exist", 1, count);

            BibMaster bm = BibMaster.findByPrimaryKey(bib.getBibID());
            BibMarc marc = bm.retrieveMARCData();
            marc.addTag(BibMarc.createNewSubFieldTag(610, '0', '0', 'a', "Subject2"));
            bm.updateMARCData(marc);
            bm = EJBHelper.updateAndForceWriteTestOnly(bm);

            count = DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingVopacSubject WHERE BibID = "
                    + bib.getBibID());
            // Adding a 610 and forcing a write raises the count from 1 to 2.
            assertEquals("A pending record should exist", 2, count);
        }
        finally
        {
            setup.removeAdds();

            // Pending rows are deleted directly; bibID stays null if the bib was never added.
            if (bibID != null)
            {
                try
                {
                    DbUtil.executeUpdate(conn,
                            "DELETE FROM PendingVopacSubject WHERE bibID = " + bibID);
                }
                catch (Exception ex)
                {
                    // Cleanup is best effort; failures are ignored
                }
            }

            UpdateVopacSubjectsJoblet.enableForMyContext();
        }
    }


    public static void testRPSBibheadingOnlyForBookAndEbook() throws Exception
    {
        Connection conn = setup.getConnection();
        String TITLE = RandomHelper.getTitle();
        String AUTHOR = RandomHelper.getAuthor();

        try
        {
            setup.trackAdds();
            TestBib[] bibs = TestBib.createArray(18);

            // Index 0 is left unused so that each index equals the bib type it sets, 1 through 17.
            for (int i = 1; i <= 17; i++)
            {
                // Series is cleared because a series tag suppresses the 2000 heading (see
                // testNoRPSBibheadingIfSeriesTag), which would hide the bib type rule.
                bibs[i].series = null;
                bibs[i].setBibType(i);
                bibs[i].setTitle(TITLE);
                bibs[i].setAuthor(AUTHOR);
                setup.add(bibs[i]);
            }

            // The quiz has no standard numbers and uses the same TITLE and AUTHOR as the bibs.
            TestQuiz quiz = TestQuiz.makeFABQuiz(2L, "123",
                    20L, 165L, "MG", AUTHOR, TITLE, new StandardNumber[0]);
            setup.add(quiz);

            String sql = null;
            long count = 0;
            for (int i = 1; i <= 17; i++)
            {
                sql = "SELECT COUNT(*) FROM BibHeadings WHERE bibID = " + bibs[i].getBibID() + 
                " AND TagNumber = " + 2000;
                count = DbUtil.getQueryCount(conn, sql);
                // Only bib types 2, 4 and 12 get a TagNumber 2000 heading; the other 14 must have none.
                if (bibs[i].getBibType() == 2 ||
                        bibs[i].getBibType() == 4 ||
                        bibs[i].getBibType() == 12)
                {
                    assertEquals("Should find RPS title author heading for bibtype = " + i, 1, count);
                }
                else
                {
                    assertEquals("Should find no RPS title author heading for bibtype = " + i, 0, count);
                }
            }
            sql = "SELECT COUNT(*) FROM QuizBibBySiteView WHERE siteID = " + setup.getSiteID();
            count = DbUtil.getQueryCount(conn, sql);
            // All 17 bibs share TITLE and AUTHOR with the quiz, but only the three with a 2000 heading
            // are expected to join it.
            assertEquals("Wrong number of quizzes", 3, count);
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public static void testNoRPSBibheadingIfSeriesTag() throws Exception
    {
        Connection conn = setup.getConnection();

        try
        {
            int[] SERIES_TAGS =  new int[] {400, 410, 411, 440, 490};
            setup.trackAdds();
            TestBib[] bibs = TestBib.createArray(SERIES_TAGS.length);

            for (int i = 0; i < bibs.length; i++)
            {
                bibs[i].series = null;
                // Each bib gets a different series tag, one of 400, 410, 411, 440 and 490, so every series
                // tag number is checked.
                bibs[i].addSubfieldTagToList(BibMarc.createNewSubFieldTag(SERIES_TAGS[i],
                        ' ', ' ', 'a', "Series"));
                // ISBNs are cleared and bibs 1 to 4 copy the title and author of bibs[0], so title and
                // author are what they share with the quiz.
                bibs[i].isbn = null;
                if (i != 0)
                {
                    bibs[i].setTitle(bibs[0].getTitle());
                    bibs[i].setAuthor(bibs[0].getAuthor());
                }
            }
            // All bibs are added in one call, after every series tag is in place.
            setup.add(bibs);

            TestQuiz quiz = TestQuiz.makeFABQuiz(2L, bibs[0]);     
            setup.add(quiz);

            // noSeries matches bibs[0] on title and author but has no series tag; it alone should get
            // the 2000 heading, and the site should have exactly one quiz join.
            TestBib noSeries = new TestBib();
            noSeries.series = null;
            noSeries.setTitle(bibs[0].getTitle());
            noSeries.setAuthor(bibs[0].getAuthor());
            setup.add(noSeries);

            for (int i = 0; i < bibs.length; i++)
            {
                String sql = "SELECT COUNT(*) FROM BibHeadings WHERE bibID = " + bibs[i].getBibID() + 
                        " AND TagNumber = " + 2000;
                long count = DbUtil.getQueryCount(setup.getConnection(), sql);
                assertEquals("Should find no RPS title author heading", 0, count);
            }

            String sql = "SELECT COUNT(*) FROM BibHeadings WHERE bibID = "
                + noSeries.getBibID() + " AND TagNumber = " + 2000;
            long count = DbUtil.getQueryCount(conn, sql);
            assertEquals("Should find RPS title author heading when no Series", 1, count);

            sql = "SELECT COUNT(*) FROM QuizBibBySiteView WHERE siteID = "
                + setup.getSiteID();
            count = DbUtil.getQueryCount(conn, sql);
            assertEquals("Wrong number of quizzes", 1, count);
        }
        finally
        {
            setup.removeAdds();
        }
    }




    public static void testRPSBibheadingRespectsSystemProperty() throws Exception
    {
        String TITLE = RandomHelper.getTitle();
        String AUTHOR = RandomHelper.getAuthor();
        Connection conn = setup.getConnection();
        try
        {
            setup.trackAdds();

            // The property is added before the quiz and bib so it is already in effect when they are
            // written.
            setup.add(new TestSystemProperty("LIMIT_TITLEAUTHOR_QUIZ_MATCHING", "false"));

            TestQuiz quiz = TestQuiz.makeFABQuiz(2L, "123",
                    20L, 165L, "MG", AUTHOR, TITLE, new StandardNumber[0]);
            setup.add(quiz);

            TestBib bib = new TestBib();
            // Bib type 17 gets no 2000 heading in testRPSBibheadingOnlyForBookAndEbook, so the join
            // asserted below depends on LIMIT_TITLEAUTHOR_QUIZ_MATCHING being false.
            bib.setBibType(17);
            bib.setTitle(TITLE);
            bib.setAuthor(AUTHOR);

            setup.add(bib);

            String sql = "SELECT COUNT(*) FROM QuizBibBySiteView WHERE siteID = " + setup.getSiteID() +
                " AND bibID = " + bib.getBibID();
            long count = DbUtil.getQueryCount(conn, sql);
            assertEquals("Wrong number of quizzes", 1, count);
        }
        finally
        {
            setup.removeAdds();
        }
    }

    // With no retries the forced deadlock makes the rebuild fail;
    // with one retry the rebuild is expected to succeed
    public static void testDeleteHeadings_RetryIfDeadlock() throws Exception
    {
        try
        {
            setup.trackAdds();
            TestBib bib = new TestBib();
            setup.add(bib);
            BibMaster bm = BibMaster.findByPrimaryKey(bib.getBibID());

            // Make BibMaster simulate a deadlock
            UserContext.setTestProperty("PROPERTY_THROW_DEADLOCK_TEST_ONL", "x"); 
            // With zero retries the simulated deadlock must surface as an exception.
            TestSystemProperty prop = new TestSystemProperty("PROPERTY_REBUILD_HEADINGS_DEADLOCK_RETRY", 0L);
            setup.add(prop);
            // fail() throws an Error, not an Exception, so the catch below does not swallow it; only an
            // exception from the rebuild lets the test pass this point.
            try
            {
                bm.rebuildMarcHeadingAndQuizLinks_TESTINGONLY();
                fail("Should have blown a sql exception");
            }
            catch (Exception ex)
            {
            }

            // The deadlock flag is set again before the second rebuild, which with one retry must finish
            // without throwing.
            UserContext.setTestProperty("PROPERTY_THROW_DEADLOCK_TEST_ONL", "x"); 
            prop = new TestSystemProperty("PROPERTY_REBUILD_HEADINGS_DEADLOCK_RETRY", 1L);
            setup.add(prop);
            bm.rebuildMarcHeadingAndQuizLinks_TESTINGONLY();
        }
        finally
        {
            setup.removeAdds();
            // The retry setting is also removed by name so neither value stays set for later tests.
            EntityTestSetup.removeTestingSystemProperty("PROPERTY_REBUILD_HEADINGS_DEADLOCK_RETRY");
        }
    }

    public void testBibMasterArchiveUpdateEBookField() throws Exception
    {
        Connection conn = setup.getConnection();

        TestBibAndCopy tbRegular = new TestBibAndCopy();

        TestAudit audit = TestAudit.create(3);
        TestAudit audit2 = TestAudit.create(3);

        try
        {
            setup.trackAdds();

            setup.add(TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf(false));
            TestConfigSite configSite = TestConfigSite.getCurrentSite(setup.getSiteID());

            configSite.setCustomerNumber("2857187");
            setup.add(configSite);

            setup.add(tbRegular);
            audit.setBibID(tbRegular.getBibID());
            audit.setCopyID(tbRegular.getCopyID());
            setup.add(audit);

            TestLegacyLanvalixEBook eBook = TestLegacyLanvalixEBook.createLanvalixEBook("31")
                    .andAdd856WithDestinyCustomerNumber(setup.getSiteID(), "7",
                            new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[] {
                                    TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR()});
            setup.add(eBook);

            audit2.setBibID(eBook.getBibID());
            audit2.setCopyID(eBook.getCopyID(0, 0));
            setup.add(audit2);
            // Each bib has one archive row; the LanvalixEBook flag is 0 for the regular bib and 1 for the
            // eBook.
            assertEquals(1,
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM BibMasterArchive WHERE LanvalixEBook = 0 AND BibID = " + tbRegular.getBibID()));
            assertEquals(1,
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM BibMasterArchive WHERE LanvalixEBook = 1 AND BibID = " + eBook.getBibID()));

            // make tbRegular now look like eBook
            BibMarc marc = BibMaster.findByPrimaryKey(eBook.getBibID()).retrieveMARCData();
            // Copying the eBook's MARC onto the regular bib must set its archive flag to 1 while keeping
            // a single row.
            BibMaster b = BibMaster.findByPrimaryKey(tbRegular.getBibID());
            b.updateMARCData(marc);
            // The forced write makes the change reach BibMasterArchive before the count.
            b = EJBHelper.updateAndForceWriteTestOnly(b);

            assertEquals(1,
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM BibMasterArchive WHERE LanvalixEBook = 1 AND BibID = " + tbRegular.getBibID()));
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * tests fetching BibMaster by a MARC record based on relaxed matching rules
     * @throws Exception
     */
    public void testFindAllByRelaxedMatchingRules() throws Exception
    {
        BibMaster bib = null;
        Long bibID = null;
        Long bibIDDupe1 = null;
        BibMarc marc = null;
        BibMarc marcDupe1 = null;
        // A random suffix keeps the title unique per run, so records from other runs cannot inflate
        // the counts.
        String TEST_TITLE = "The Test Relaxed Rules" + RandomHelper.getChars(5);
        try
        {
            //set up our stuff to be matched
            marc = new BibMarc();
            SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
            Subfield sub = new Subfield('a', TEST_TITLE);
            tag245.addSubfield(sub);
            marc.addTag(tag245);
            bib = BibMaster.createBibMaster();
            marc.setMaterialType(6);
            bib.updateMARCData(marc);
            // The record is written before the finder calls below query for it.
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);
            bibID = bib.getBibID();

            marcDupe1 = new BibMarc();
            tag245 = marcDupe1.createSubfieldTag(245, '0', '0');
            sub = new Subfield('a', TEST_TITLE);
            tag245.addSubfield(sub);
            marcDupe1.addTag(tag245);
            bib = BibMaster.createBibMaster();
            marcDupe1.setMaterialType(6);
            bib.updateMARCData(marcDupe1);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);
            bibIDDupe1 = bib.getBibID();

            Collection<BibMaster> foundBib = null;

            // matching rules, so it picks the dupe record(the second one
            // added) cuz we're excluding that biblID from matching
            foundBib = BibMaster.findAllByRelaxedMatchingRules(marc, bibID, 0);
            assertEquals("count", 1, foundBib.size());

            BibMaster match = foundBib.iterator().next();
            assertEquals("incorrect bib", bibIDDupe1, match.getBibID());

            // now try it without excluding a biblID from matching rules
            foundBib = BibMaster.findAllByRelaxedMatchingRules(marc, null, 0);
            assertEquals("count", 2, foundBib.size());

            Iterator<BibMaster> iter = foundBib.iterator();

            // Both records share the title, and the assertions expect them in creation order.
            assertEquals("incorrect bib", bibID, iter.next().getBibID());
            assertEquals("incorrect bib", bibIDDupe1, iter.next().getBibID());

            // Now there's a difference in material types, which should break
            // the match
            marc.setMaterialType(4);
            // Only the material type changed from 6 to 4, so relaxed rules must compare material type.
            try
            {
                // With an empty result, the finder throws FinderException rather than returning an empty
                // collection.
                foundBib = BibMaster.findAllByRelaxedMatchingRules(marc, null, 0);
                fail("Should have blown FinderException");
            }
            catch (FinderException ex)
            {
                // good
            }
        }
        finally
        {
            // remove temporary bib for testing
            TestBibHelper.removeBib(bibID);
            TestBibHelper.removeBib(bibIDDupe1);
        }
    }

    public void testFindAllByRelaxedMatchingRules_maxLength() throws Exception
    {
        BibMaster bib = null;
        Long bibID = null;
        Long bibIDDupe1 = null;
        BibMarc marc = null;
        BibMarc marcDupe1 = null;
        // Both titles are 73 characters and share their first 72, differing only in the final digit. A
        // count of 1 below shows the relaxed comparison reaches the last character rather than cutting
        // the title short.
        String TEST_TITLE_1 = "HIDDEN BY TIME SEEING THE PHYSICAL WORLD WITH HIGH SPEED CAMERAS EVENT 13";
        String TEST_TITLE_2 = "HIDDEN BY TIME SEEING THE PHYSICAL WORLD WITH HIGH SPEED CAMERAS EVENT 15";
        try
        {
            //set up our stuff to be matched
            marc = new BibMarc();
            SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
            Subfield sub = new Subfield('a', TEST_TITLE_1);
            tag245.addSubfield(sub);
            marc.addTag(tag245);
            bib = BibMaster.createBibMaster();
            marc.setMaterialType(6);
            bib.updateMARCData(marc);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);
            bibID = bib.getBibID();

            marcDupe1 = new BibMarc();
            tag245 = marcDupe1.createSubfieldTag(245, '0', '0');
            sub = new Subfield('a', TEST_TITLE_2);
            tag245.addSubfield(sub);
            marcDupe1.addTag(tag245);
            bib = BibMaster.createBibMaster();
            marcDupe1.setMaterialType(6);
            bib.updateMARCData(marcDupe1);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);
            bibIDDupe1 = bib.getBibID();

            Collection<BibMaster> foundBib = null;

            // titles differing only at the end must not match each other
            foundBib = BibMaster.findAllByRelaxedMatchingRules(marc, null, 0);
            assertEquals("count", 1, foundBib.size());

            Iterator<BibMaster> iter = foundBib.iterator();
            assertEquals("incorrect bib", bibID, iter.next().getBibID());
        }
        finally
        {
            // remove temporary bib for testing
            TestBibHelper.removeBib(bibID);
            TestBibHelper.removeBib(bibIDDupe1);
        }
    }

    public void testFindAllByStrictMatchingRules() throws Exception
    {
        BibMarc marc = null;
        BibMarc marcLoop = null;

        // LCCN, ISBN and ISSN tags
        int[] stdnLoop =
            {10, 20, 22};
        String[] stdnValues =
            {"2005-256543", "0-937175-59-5", "1077-7199"};

        String TEST_TITLE = "The Test Strict Rules" + RandomHelper.getChars(5);

        BibMaster bib = null;
        BibMaster bibNoMatch = null;
        BibMaster bibAll3Nums = null;
        SubfieldTag tagstdn = null;
        Subfield sub = null;
        // Sized to the loop so the finally block can remove every bib the loop creates.
        Long[] bibIDs = new Long[stdnLoop.length];

        try
        {
            //set up our stuff to be matched
            // we wanna create one with a different title and no author which
            // should not match the criteria
            marc = new BibMarc(2);

            // add all the standard numbers so this should not match
            for (int x = 0; x < stdnLoop.length; x++)
            {
                tagstdn = marc.createSubfieldTag(stdnLoop[x], ' ', ' ');
                sub = new Subfield('a', stdnValues[x]);
                tagstdn.addSubfield(sub);
                marc.addTag(tagstdn);
            }
            // the test title
            SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
            // The "no match" prefix makes the title differ while all three numbers are shared. So
            // bibNoMatch shows that a standard number alone is not enough under strict rules.
            sub = new Subfield('a', "no match" + TEST_TITLE);
            tag245.addSubfield(sub);
            marc.addTag(tag245);

            bibNoMatch = BibMaster.createBibMaster();
            bibNoMatch.updateMARCData(marc);
            bibNoMatch = EJBHelper.updateAndForceWriteTestOnly(bibNoMatch);

            BibMaster foundBib = null;

            // Now that we've created a record which doesn't match, let's
            // now loop and make sure it does match on each of the standard
            // numbers only

            for (int x = 0; x < stdnLoop.length; x++)
            {
                // A fresh record per pass carries just one standard number, so each number type is tested
                // on its own.
                marcLoop = new BibMarc(2);
                // just add one standard
                tagstdn = marcLoop.createSubfieldTag(stdnLoop[x], ' ', ' ');
                sub = new Subfield('a', stdnValues[x]);
                tagstdn.addSubfield(sub);
                marcLoop.addTag(tagstdn);

                // add title
                tag245 = marcLoop.createSubfieldTag(245, '0', '0');
                sub = new Subfield('a', TEST_TITLE);
                tag245.addSubfield(sub);
                marcLoop.addTag(tag245);

                bib = BibMaster.createBibMaster();
                bib.updateMARCData(marcLoop);
                bib = EJBHelper.updateAndForceWriteTestOnly(bib);

                // its gonna get blown away in the finally block thanks to the array
                bibIDs[x] = bib.getBibID();

                // we pass in a biblid so make sure there's no match
                // since we've excluded that ID from rules
                try
                {
                    // Excluding the only bib with this title must leave nothing. bibNoMatch shares the
                    // number but not the title, and earlier loop bibs share the title but not the number.
                    foundBib = BibMaster.findByStrictMatchingRules(marcLoop, bib.getBibID(), 0, false);
                    fail("Should not find this bib ID - we excluded it -- loop = " + x);
                }
                catch (FinderException fe)
                {
                    // what we expect to happen
                }

                // there should be a match
                try
                {
                    foundBib = BibMaster.findByStrictMatchingRules(marcLoop, null, 0, false);
                    assertEquals("Bibs should match on same " + stdnValues[x], bibIDs[x], foundBib.getBibID());
                }
                catch (FinderException ex)
                {
                    fail("Got an finder exceptoin for " + stdnValues[x]);
                }
            }// end loop
             // for part of the final test we wanna create a bib with the title
            // and all the standard numbers so we can test if it can be found
            tag245 = marc.createSubfieldTag(245, '0', '0');
            sub = new Subfield('a', TEST_TITLE);
            tag245.addSubfield(sub);
            // The old title tag is deleted before the new one is added, so the record carries a single
            // 245 with TEST_TITLE instead of both titles.
            marc.deleteTag(245);
            marc.addTag(tag245);

            bibAll3Nums = BibMaster.createBibMaster();
            bibAll3Nums.updateMARCData(marc);
            bibAll3Nums = EJBHelper.updateAndForceWriteTestOnly(bibAll3Nums);

            // The source now holds all three numbers plus TEST_TITLE. It matches each loop bib on the
            // one number that bib shares, plus itself because nothing is excluded, giving 4. bibNoMatch
            // has the same numbers but stays out on its title.
            Collection<BibMaster> results = BibMaster.findAllByStrictMatchingRules(marc, null, 0, false);
            assertEquals("count", 4, results.size());

            Iterator<BibMaster> iter = results.iterator();
            // These assertions fix the result order, which is not creation order: the all-numbers bib
            // comes second. They will fail if the finder's ordering changes.
            assertEquals(bibIDs[0], iter.next().getBibID());
            assertEquals(bibAll3Nums.getBibID(), iter.next().getBibID());
            assertEquals(bibIDs[1], iter.next().getBibID());
            assertEquals(bibIDs[2], iter.next().getBibID());
        }
        finally
        {

            EJBHelper.removeNoThrow(bibNoMatch);
            EJBHelper.removeNoThrow(bibAll3Nums);
            TestBibHelper.removeBibs(bibIDs);
        }
    }

    public void testFindAllByStrictMatchingRules_DifferentStdNumTypes() throws Exception
    {
        // make sure that we can find different records when different standard
        // number types are involved

        String LCCN = RandomHelper.getLCCN();
        String ISSN = RandomHelper.getISSN();
        String ISBN = RandomHelper.getISBN();

        try
        {
            setup.trackAdds();

            TestBib bibs[] = TestBib.createArray(3);

            // this one has lccn, issn, isbn
            bibs[0].setLccn(LCCN);
            bibs[0].setIssn(ISSN);
            bibs[0].setIsbn(ISBN);

            // this one has issn
            bibs[1].setLccn(null);
            bibs[1].setIssn(ISSN);
            bibs[1].setIsbn(null);
            // make sure we have matching authors and titles
            bibs[1].setTitle(bibs[0].getTitle());
            bibs[1].setAuthor(bibs[0].getAuthor());

            // this one has isbn
            bibs[2].setLccn(null);
            bibs[2].setIssn(null);
            bibs[2].setIsbn(ISBN);
            // make sure we have matching authors and titles
            bibs[2].setTitle(bibs[0].getTitle());
            bibs[2].setAuthor(bibs[0].getAuthor());

            setup.add(bibs);

            // now if we pass bibs[0] (which has lccn, issn, isbn)
            // then we should find all 3 bibs
            Collection col = BibMaster.findAllByStrictMatchingRules(bibs[0].getBibMarc(), null, 0, false);
            assertEquals(3, col.size());

            boolean f1 = false;
            boolean f2 = false;
            boolean f3 = false;

            // Flags are used instead of positional asserts because this test does not rely on result
            // order.
            for (Iterator iterator = col.iterator(); iterator.hasNext();)
            {
                BibMaster bm = (BibMaster) iterator.next();

                if (bm.getBibID().equals(bibs[0].getBibID()))
                {
                    f1 = true;
                }

                if (bm.getBibID().equals(bibs[1].getBibID()))
                {
                    f2 = true;
                }

                if (bm.getBibID().equals(bibs[2].getBibID()))
                {
                    f3 = true;
                }

            }

            assertTrue("didn't find " + bibs[0].getBibID(), f1);
            assertTrue("didn't find " + bibs[1].getBibID(), f2);
            assertTrue("didn't find " + bibs[2].getBibID(), f3);
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * a blank author should be ignorable on strict matching rules
     */
    public void testFindAllByStrictWithExcludeAuthorsFlag() throws Exception
    {
        // All five share ISBN, title and author, and all have a null pub date. Bib 3 gets its own
        // title, bib 4 its own author, and bib 0 no author.
        TestBib bibs[] = TestBib.createArray(5);

        // all have the same isbn/title/null pubdate
        // bib 3 and 4 have a unique title and author, respectively
        String ISBN = RandomHelper.getISBN();
        String TITLE = RandomHelper.getTitle();
        String AUTHOR = RandomHelper.getAuthor();

        for (int i = 0; i < bibs.length; i++)
        {
            bibs[i].setIsbn(ISBN);
            bibs[i].setTitle(TITLE);
            bibs[i].setAuthor(AUTHOR);
            bibs[i].pubDate = null;
            // The other standard numbers are cleared so the shared ISBN is the only number these bibs
            // have in common.
            bibs[i].setLccn(null);
            bibs[i].setIssn(null);
        }
        bibs[3].setTitle(RandomHelper.getTitle());
        bibs[4].setAuthor(RandomHelper.getAuthor());
        // now bib 0 has no author
        bibs[0].setAuthor(null);

        try
        {
            setup.trackAdds();
            setup.add(bibs);

            // exclude authors = false
            Collection bmCol = BibMaster.findAllByStrictMatchingRules(bibs[1].getBibMarc(), bibs[1]
                .getBibID(), 0, false);
            // Bib 3 is out on title and bib 4 on author. Bib 0 still matches because a blank author on
            // the candidate does not block the match.
            assertEquals("bibs with author matching", 2, bmCol.size());

            // the 2 matching records should be bibs 2, 0
            Iterator<BibMaster> bmIterator = bmCol.iterator();
            assertEquals("bib 2", bibs[2].getBibID(), bmIterator.next().getBibID());
            assertEquals("bib 0", bibs[0].getBibID(), bmIterator.next().getBibID());

            // now passing exclude authors = true we should get bibs 0, 2, 4
            bmCol = BibMaster.findAllByStrictMatchingRules(bibs[1].getBibMarc(), bibs[1].getBibID(), 0,
                true);
            assertEquals("bibs without author matching", 3, bmCol.size());

            bmIterator = bmCol.iterator();
            assertEquals("bib 0", bibs[0].getBibID(), bmIterator.next().getBibID());
            assertEquals("bib 2", bibs[2].getBibID(), bmIterator.next().getBibID());
            assertEquals("bib 4", bibs[4].getBibID(), bmIterator.next().getBibID());

            // null source author with author matching
            bmCol = BibMaster.findAllByStrictMatchingRules(bibs[0].getBibMarc(), bibs[0].getBibID(), 0,
                false);
            assertEquals("bibs with author matching (null source author)", 3, bmCol.size());
            bmIterator = bmCol.iterator();
            assertEquals("bib 1", bibs[1].getBibID(), bmIterator.next().getBibID());
            assertEquals("bib 2", bibs[2].getBibID(), bmIterator.next().getBibID());
            assertEquals("bib 4", bibs[4].getBibID(), bmIterator.next().getBibID());

            // null source author when excluding authors
            bmCol = BibMaster.findAllByStrictMatchingRules(bibs[0].getBibMarc(), bibs[0].getBibID(), 0,
                true);
            assertEquals("bibs without author matching (null source author)", 3, bmCol.size());
            bmIterator = bmCol.iterator();
            assertEquals("bib 1", bibs[1].getBibID(), bmIterator.next().getBibID());
            assertEquals("bib 2", bibs[2].getBibID(), bmIterator.next().getBibID());
            assertEquals("bib 4", bibs[4].getBibID(), bmIterator.next().getBibID());

            // sanity check a unique author name gets returned uniquely
            bmCol = BibMaster.findAllByStrictMatchingRules(bibs[4].getBibMarc(), bibs[4].getBibID(), 0,
                false);
            assertEquals("bibs with author matching (unique source author)", 1, bmCol.size());
            bmIterator = bmCol.iterator();
            assertEquals("bib 0", bibs[0].getBibID(), bmIterator.next().getBibID());
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * tests the method for doing matching based off of ONLY a standard number.
     * 
     * @throws Exception
     */
    public void testFindByStdNumberOnlyForLexileAllianceReconOnly() throws Exception
    {
        TestSiteMedia mediaSite = new TestSiteMedia();

        BibMaster bib = null;
        String TEST_TITLE = "The Test Std Num Only 4 Lexile Recon Only Rules" + RandomHelper.getChars(5);
        // The property is only put in place by setup.add below, after the base record exists and after
        // trackAdds, so removeAdds in the finally block covers it.
        TestSystemProperty prop = new TestSystemProperty(
                                                                                                         "AWOL_EMULATION", "true");

        try
        {
            setup.trackAdds();

            setup.add(mediaSite);

            BibMarc marc = new BibMarc();
            // All records in this test use the same material type, so it never decides a match.
            marc.setMaterialType(2);

            SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
            Subfield sub = new Subfield('a', TEST_TITLE);
            tag245.addSubfield(sub);
            marc.addTag(tag245);

            SubfieldTag tag100 = marc.createSubfieldTag(100, '0', '0');
            sub = new Subfield('a', RandomHelper.getAuthor());
            tag100.addSubfield(sub);
            marc.addTag(tag100);

            // add in standard numbers

            SubfieldTag lccnTag = marc.createSubfieldTag(10, ' ', ' ',
                                                                                                     new Subfield('a', "2004-065478"));
            marc.addTag(lccnTag);

            SubfieldTag isbnTag = marc.createSubfieldTag(20, ' ', ' ',
                                                                                                     new Subfield('a', "1-893115-02-X"));
            marc.addTag(isbnTag);

            SubfieldTag issnTag = marc.createSubfieldTag(22, ' ', ' ',
                                                                                                     new Subfield('a', "0046-225x"));
            marc.addTag(issnTag);

            setup.addBib(mediaSite.getSiteID(), marc);

            // turn AWOL emulation on
            setup.add(prop);

            BibMarc marcISBNMatch = new BibMarc();
            marcISBNMatch.setMaterialType(2);

            tag245 = marcISBNMatch.createSubfieldTag(245, '0', '0');
            sub = new Subfield('a', RandomHelper.getTitle());
            tag245.addSubfield(sub);
            marcISBNMatch.addTag(tag245);

            tag100 = marcISBNMatch.createSubfieldTag(100, '0', '0');
            sub = new Subfield('a', RandomHelper.getAuthor());
            tag100.addSubfield(sub);
            marcISBNMatch.addTag(tag100);

            // add in standard numbers. Match just the ISBN.

            isbnTag = marcISBNMatch.createSubfieldTag(20, ' ', ' ',
                                                                                                new Subfield('a', "1-893115-02-X"));
            marcISBNMatch.addTag(isbnTag);

            // there should be a match
            try
            {
                bib = BibMaster.findByStdNumberOnlyForLexileAllianceReconOnly(marcISBNMatch);
            }
            catch (FinderException fe)
            {
                fail("oops, should have found it");
            }

            // now change the ISBN so that it doesn't match. change the LCCN
            // so THAT matches
            BibMarc marcLCCNMatchISBNNoMatch = new BibMarc();
            marcLCCNMatchISBNNoMatch.setMaterialType(2);

            tag245 = marcLCCNMatchISBNNoMatch.createSubfieldTag(245, '0', '0');
            sub = new Subfield('a', RandomHelper.getTitle());
            tag245.addSubfield(sub);
            marcLCCNMatchISBNNoMatch.addTag(tag245);

            tag100 = marcLCCNMatchISBNNoMatch.createSubfieldTag(100, '0', '0');
            sub = new Subfield('a', RandomHelper.getAuthor());
            tag100.addSubfield(sub);
            marcLCCNMatchISBNNoMatch.addTag(tag100);

            // add in standard numbers. Match just the LCCN.

            isbnTag = marcLCCNMatchISBNNoMatch.createSubfieldTag(20, ' ', ' ',
                                                                                                                     new Subfield('a', RandomHelper
                                                                                                                         .getISBN()));
            marcLCCNMatchISBNNoMatch.addTag(isbnTag);

            lccnTag = marcLCCNMatchISBNNoMatch.createSubfieldTag(10, ' ', ' ',
                                                                                                                     new Subfield('a', "2004-065478"));
            marcLCCNMatchISBNNoMatch.addTag(lccnTag);

            try
            {
                bib = BibMaster.findByStdNumberOnlyForLexileAllianceReconOnly(marcLCCNMatchISBNNoMatch);
            }
            catch (FinderException fe)
            {
                fail("oops, should have found it");

            }

            // test - no standard number in incoming should result in no match
            BibMarc marcNoISBN = new BibMarc();
            marcNoISBN.setMaterialType(2);
            tag245 = marcNoISBN.createSubfieldTag(245, '0', '0');
            sub = new Subfield('a', RandomHelper.getTitle());
            tag245.addSubfield(sub);
            marcNoISBN.addTag(tag245);

            tag100 = marcNoISBN.createSubfieldTag(100, '0', '0');
            sub = new Subfield('a', RandomHelper.getAuthor());
            tag100.addSubfield(sub);
            marcNoISBN.addTag(tag100);

            // Both an exception and a null result count as no match for a record without standard
            // numbers.
            try
            {
                bib = BibMaster.findByStdNumberOnlyForLexileAllianceReconOnly(marcNoISBN);

                if (bib != null)
                {
                    fail("should not have found a match because the incoming record had no standard number");
                }
            }
            catch (FinderException fe)
            {
                // ok - this is what we want

            }

            // if the incoming has all different identifiers then we should NOT match
            // anything
            BibMarc marcNonMatchingISBN = new BibMarc();
            marcNonMatchingISBN.setMaterialType(2);

            tag245 = marcNonMatchingISBN.createSubfieldTag(245, '0', '0');
            sub = new Subfield('a', RandomHelper.getTitle());
            tag245.addSubfield(sub);
            marcNonMatchingISBN.addTag(tag245);

            tag100 = marcNonMatchingISBN.createSubfieldTag(100, '0', '0');
            sub = new Subfield('a', RandomHelper.getAuthor());
            tag100.addSubfield(sub);
            marcNonMatchingISBN.addTag(tag100);

            // add in standard numbers

            isbnTag = marcNonMatchingISBN.createSubfieldTag(20, ' ', ' ',
                                                                                                            new Subfield('a', "0-385-48680-4"));
            marcNonMatchingISBN.addTag(isbnTag);

            lccnTag = marcNonMatchingISBN.createSubfieldTag(10, ' ', ' ',
                                                                                                            new Subfield('a', "84-134715"));
            marcNonMatchingISBN.addTag(lccnTag);

            issnTag = marc.createSubfieldTag(22, ' ', ' ',
                                                                             new Subfield('a', "0046-2261"));
            marcNonMatchingISBN.addTag(issnTag);
            try
            {
                BibMaster.findByStdNumberOnlyForLexileAllianceReconOnly(marcNonMatchingISBN);
                if (bib != null)
                {
                    fail("should not have found a match because the incoming record had no standard number");
                }
            }
            catch (FinderException fe)
            {
                // ok - this is what we want

            }
        }
        finally
        {
            // remove temporary bib for testing
            setup.removeAdds();
        }

    }

    /**
     * Runs with no container transaction, so the direct write below and the cached BibMaster stay
     * separate and the test can check that the cache did not pick up the newer row.
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void testBibMasterCachesSubclasses() throws Exception
    {
        BibMaster bibMaster1 = null;
        BibMaster bibMaster2 = null;
        BibMaster bibMaster3 = null;
        try
        {
            // collection type 0: library
            bibMaster1 = BibMaster.createBibMaster(false, 0);
            BibLibrary newLib = new BibLibrary();
            newLib.setBibID(bibMaster1.getBibID());
            newLib.setReconMiss(true);
            // purposely write this directly to the DB - not the cache
            newLib = EJBHelper.updateAndForceWriteTestOnly(newLib);

            // retrieve a fresh version after the update and make sure that the old
            // object has not cached the new information
            BibLibrary retrievedLib = BibLibrary.findByPrimaryKey(bibMaster1.getBibID());
            assertEquals("cached should not be set", "", bibMaster1.getBibLibrary().getFountasAndPinnell());
            assertTrue("fresh should be set", retrievedLib.isReconMiss());

            // test with a Textbook subclass
            bibMaster2 = BibMaster.createBibMaster(false, 1);
            BibTextbook newTxt = new BibTextbook(bibMaster2.getBibID());
            newTxt.setAdditionalInfo("ABA");
            newTxt = EJBHelper.updateAndForceWriteTestOnly(newTxt);
            BibTextbook retrievedTxt = BibTextbook.findByPrimaryKey(bibMaster2.getBibID());
            assertNull("cached should not be set", bibMaster2.getBibTextbook().getAdditionalInfo());
            assertEquals("fresh should be set", "ABA", retrievedTxt.getAdditionalInfo());

            // test with an Asset subclass
            bibMaster3 = BibMaster.createBibMaster(false, 4);
            BibAsset newAst = new BibAsset();
            newAst.setBibID(bibMaster3.getBibID());
            newAst.setTemplateID(1L);
            newAst.setReplacementPrice(new Long(23));
            newAst = EJBHelper.updateAndForceWriteTestOnly(newAst);
            BibAsset retrievedAst = BibAsset.findByPrimaryKey(bibMaster3.getBibID());
            // Only the freshly found BibAsset carries the price of 23; the one reached through
            // bibMaster3 was cached before the direct write.
            assertNull("cached should not be set", bibMaster3.getBibAsset().getReplacementPrice());
            assertEquals("fresh should be set", new Long(23), retrievedAst.getReplacementPrice());
        }
        finally
        {
            // Each BibMaster is deleted in finally, so records made before a failed assertion are
            // still removed.
            EJBHelper.deleteNoThrow(bibMaster1);
            EJBHelper.deleteNoThrow(bibMaster2);
            EJBHelper.deleteNoThrow(bibMaster3);
        }
    }

    public void testCreateBibMaster_CollectionTypeLibrary_CreatesBibLibraryTableRow() throws Exception
    {
        BibMaster bibMaster = null;
        Connection conn = setup.getConnection();
        try
        {
            bibMaster = BibMaster.createBibMaster(false, 0);
            // The counts below read the tables over JDBC, so pending entity changes must be
            // flushed first or the rows would not be visible.
            EJBHelper.forceWrite();

            assertEquals("BibMaster row should exist", 1, DbUtil.getQueryCount(conn,
                "SELECT COUNT(*) FROM BibMaster WHERE BibID = " + bibMaster.getBibID()));
            assertEquals("BibLibrary row should exist", 1, DbUtil.getQueryCount(conn,
                "SELECT COUNT(*) FROM BibLibrary WHERE BibID = " + bibMaster.getBibID() + " AND temporary = 0"));
            assertEquals("BibAsset row should not exist", 0, DbUtil.getQueryCount(conn,
                "SELECT COUNT(*) FROM BibAsset WHERE BibID = " + bibMaster.getBibID()));
            assertEquals("BibTextbook row should not exist", 0, DbUtil.getQueryCount(conn,
                "SELECT COUNT(*) FROM BibTextbook WHERE BibID = " + bibMaster.getBibID()));

            // remove all records from bibmaster in the db
            DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM BibMaster");
            // The raw DELETE bypasses the entity layer, so cached BibMaster and BibLibrary
            // entities must be dropped or they would outlive their rows.
            EJBHelper.invalidateEntityCache(BibMaster.class);
            EJBHelper.invalidateEntityCache(BibLibrary.class);

            // test the no-parameter method now
            bibMaster = BibMaster.createBibMaster();
            EJBHelper.forceWrite();

            assertEquals("BibMaster row should exist", 1, DbUtil.getQueryCount(conn,
                "SELECT COUNT(*) FROM BibMaster WHERE BibID = " + bibMaster.getBibID()));
            assertEquals("BibLibrary row should exist", 1, DbUtil.getQueryCount(conn,
                "SELECT COUNT(*) FROM BibLibrary WHERE BibID = " + bibMaster.getBibID() + " AND temporary = 0"));
            assertEquals("BibAsset row should not exist", 0, DbUtil.getQueryCount(conn,
                "SELECT COUNT(*) FROM BibAsset WHERE BibID = " + bibMaster.getBibID()));
            assertEquals("BibTextbook row should not exist", 0, DbUtil.getQueryCount(conn,
                "SELECT COUNT(*) FROM BibTextbook WHERE BibID = " + bibMaster.getBibID()));

            // test the temporary preference now
            DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM BibMaster");
            EJBHelper.invalidateEntityCache(BibMaster.class);
            EJBHelper.invalidateEntityCache(BibLibrary.class);

            // Passing true must give the BibLibrary row temporary = 1.
            bibMaster = BibMaster.createBibMaster(true);
            EJBHelper.forceWrite();

            assertEquals("BibMaster row should exist", 1, DbUtil.getQueryCount(conn,
                "SELECT COUNT(*) FROM BibMaster WHERE BibID = " + bibMaster.getBibID()));
            assertEquals("BibLibrary row should exist", 1, DbUtil.getQueryCount(conn,
                "SELECT COUNT(*) FROM BibLibrary WHERE BibID = " + bibMaster.getBibID() + " AND temporary = 1"));
            assertEquals("BibAsset row should not exist", 0, DbUtil.getQueryCount(conn,
                "SELECT COUNT(*) FROM BibAsset WHERE BibID = " + bibMaster.getBibID()));
            assertEquals("BibTextbook row should not exist", 0, DbUtil.getQueryCount(conn,
                "SELECT COUNT(*) FROM BibTextbook WHERE BibID = " + bibMaster.getBibID()));

            // remove all records from bibmaster in the db
            DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM BibMaster");
            EJBHelper.invalidateEntityCache(BibMaster.class);
            EJBHelper.invalidateEntityCache(BibLibrary.class);

            // test with a client VO now
            BibLibraryVO libVO = (BibLibraryVO)EJBHelper.getVO(BibLibraryVO.class);
            // The temporary flag on the nested VO must reach the BibLibrary row, as the temporary
            // = 1 count below checks.
            libVO.setTemporary(true);
            BibMasterClientVO vo = (BibMasterClientVO)EJBHelper.getVO(BibMasterClientVO.class);
            vo.setCollectionType(0);
            vo.setBibLibraryValue(libVO);
            bibMaster = BibMaster.createBibMaster(vo);
            EJBHelper.forceWrite();

            assertEquals("BibMaster row should exist", 1, DbUtil.getQueryCount(conn,
                "SELECT COUNT(*) FROM BibMaster WHERE BibID = " + bibMaster.getBibID()));
            assertEquals("BibLibrary row should exist", 1, DbUtil.getQueryCount(conn,
                "SELECT COUNT(*) FROM BibLibrary WHERE BibID = " + bibMaster.getBibID() + " AND temporary = 1"));
            assertEquals("BibAsset row should not exist", 0, DbUtil.getQueryCount(conn,
                "SELECT COUNT(*) FROM BibAsset WHERE BibID = " + bibMaster.getBibID()));
            assertEquals("BibTextbook row should not exist", 0, DbUtil.getQueryCount(conn,
                "SELECT COUNT(*) FROM BibTextbook WHERE BibID = " + bibMaster.getBibID()));
        }
        finally
        {
            // Earlier records were wiped by the raw DELETE statements, so only the last BibMaster
            // needs removing here.
            EJBHelper.removeNoThrow(bibMaster);
        }
    }

    public void testCreateBibMaster_CollectionTypeTextbook_CreatesBibTextbookTableRow() throws Exception
    {
        BibMaster bibMaster = null;
        Connection conn = setup.getConnection();
        try
        {
            // Collection type 1 must create a BibTextbook row and no BibLibrary or BibAsset row.
            bibMaster = BibMaster.createBibMaster(false, 1);
            EJBHelper.forceWrite();

            assertEquals("BibMaster row should exist", 1, DbUtil.getQueryCount(conn,
                "SELECT COUNT(*) FROM BibMaster WHERE BibID = " + bibMaster.getBibID()));
            assertEquals("BibLibrary row should exist", 0, DbUtil.getQueryCount(conn,
                "SELECT COUNT(*) FROM BibLibrary WHERE BibID = " + bibMaster.getBibID()));
            assertEquals("BibAsset row should not exist", 0, DbUtil.getQueryCount(conn,
                "SELECT COUNT(*) FROM BibAsset WHERE BibID = " + bibMaster.getBibID()));
            assertEquals("BibTextbook row should not exist", 1, DbUtil.getQueryCount(conn,
                "SELECT COUNT(*) FROM BibTextbook WHERE BibID = " + bibMaster.getBibID()));

            // remove all records from bibmaster in the db
            DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM BibMaster");
            EJBHelper.invalidateEntityCache(BibMaster.class);
            EJBHelper.invalidateEntityCache(BibLibrary.class);

            // test with a client VO now
            BibTextbookVO txtVO = (BibTextbookVO)EJBHelper.getVO(BibTextbookVO.class);
            txtVO.setSupplementStatus(2L);
            BibMasterClientVO vo = (BibMasterClientVO)EJBHelper.getVO(BibMasterClientVO.class);
            vo.setCollectionType(1);
            vo.setBibTextbookValue(txtVO);
            bibMaster = BibMaster.createBibMaster(vo);
            EJBHelper.forceWrite();

            assertEquals("BibMaster row should exist", 1, DbUtil.getQueryCount(conn,
                "SELECT COUNT(*) FROM BibMaster WHERE BibID = " + bibMaster.getBibID()));
            assertEquals("BibLibrary row should exist", 0, DbUtil.getQueryCount(conn,
                "SELECT COUNT(*) FROM BibLibrary WHERE BibID = " + bibMaster.getBibID()));
            assertEquals("BibAsset row should not exist", 0, DbUtil.getQueryCount(conn,
                "SELECT COUNT(*) FROM BibAsset WHERE BibID = " + bibMaster.getBibID()));
            assertEquals("BibTextbook row should not exist", 1, DbUtil.getQueryCount(conn,
                "SELECT COUNT(*) FROM BibTextbook WHERE BibID = " + bibMaster.getBibID()));
        }
        finally
        {
            EJBHelper.removeNoThrow(bibMaster);
        }
    }

    public void testCreateBibMaster_CollectionTypeAsset_CreatesBibAssetTableRow() throws Exception
    {
        BibMaster bibMaster = null;
        Connection conn = setup.getConnection();
        try
        {
            // Collection type 4 must create a BibAsset row and no BibLibrary or BibTextbook row.
            bibMaster = BibMaster.createBibMaster(false, 4);
            EJBHelper.forceWrite();

            assertEquals("BibMaster row should exist", 1, DbUtil.getQueryCount(conn,
                "SELECT COUNT(*) FROM BibMaster WHERE BibID = " + bibMaster.getBibID()));
            assertEquals("BibLibrary row should exist", 0, DbUtil.getQueryCount(conn,
                "SELECT COUNT(*) FROM BibLibrary WHERE BibID = " + bibMaster.getBibID()));
            assertEquals("BibAsset row should not exist", 1, DbUtil.getQueryCount(conn,
                "SELECT COUNT(*) FROM BibAsset WHERE BibID = " + bibMaster.getBibID()));
            assertEquals("BibTextbook row should not exist", 0, DbUtil.getQueryCount(conn,
                "SELECT COUNT(*) FROM BibTextbook WHERE BibID = " + bibMaster.getBibID()));

            // remove all records from bibmaster in the db
            DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM BibMaster");
            EJBHelper.invalidateEntityCache(BibMaster.class);
            // BibAsset is invalidated here in place of BibLibrary because this test's subclass
            // rows are assets.
            EJBHelper.invalidateEntityCache(BibAsset.class);

            // test with a client VO now
            BibAssetVO astVO = (BibAssetVO)EJBHelper.getVO(BibAssetVO.class);
            // The asset VO is left with default values; a BibAsset row is still expected.
            BibMasterClientVO vo = (BibMasterClientVO)EJBHelper.getVO(BibMasterClientVO.class);
            vo.setCollectionType(4);
            vo.setBibAssetValue(astVO);
            bibMaster = BibMaster.createBibMaster(vo);
            EJBHelper.forceWrite();

            assertEquals("BibMaster row should exist", 1, DbUtil.getQueryCount(conn,
                "SELECT COUNT(*) FROM BibMaster WHERE BibID = " + bibMaster.getBibID()));
            assertEquals("BibLibrary row should exist", 0, DbUtil.getQueryCount(conn,
                "SELECT COUNT(*) FROM BibLibrary WHERE BibID = " + bibMaster.getBibID()));
            assertEquals("BibAsset row should now exist", 1, DbUtil.getQueryCount(conn,
                "SELECT COUNT(*) FROM BibAsset WHERE BibID = " + bibMaster.getBibID()));
            assertEquals("BibTextbook row should not exist", 0, DbUtil.getQueryCount(conn,
                "SELECT COUNT(*) FROM BibTextbook WHERE BibID = " + bibMaster.getBibID()));
        }
        finally
        {
            EJBHelper.removeNoThrow(bibMaster);
        }
    }

    public void testCreateBibMaster_CollectionTypeWebPath_DoesNotCreateBibLibraryRow() throws Exception
    {
        BibMaster bibWebPath = null;
        Connection conn = setup.getConnection();
        try
        {
            // Collection type 3 must create only the BibMaster row, with no subclass row of any
            // kind.
            bibWebPath = BibMaster.createBibMaster(false, 3);
            assertEquals("BibMaster row should not exist", 1, DbUtil.getQueryCount(conn,
                "SELECT COUNT(*) FROM BibMaster WHERE BibID = " + bibWebPath.getBibID()));
            assertEquals("BibLibrary row should not exist", 0, DbUtil.getQueryCount(conn,
                "SELECT COUNT(*) FROM BibLibrary WHERE BibID = " + bibWebPath.getBibID()));
            assertEquals("BibAsset row should not exist", 0, DbUtil.getQueryCount(conn,
                "SELECT COUNT(*) FROM BibAsset WHERE BibID = " + bibWebPath.getBibID()));
            assertEquals("BibTextbook row should not exist", 0, DbUtil.getQueryCount(conn,
                "SELECT COUNT(*) FROM BibTextbook WHERE BibID = " + bibWebPath.getBibID()));

            // remove all records from bibmaster in the db
            DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM BibMaster");
            EJBHelper.invalidateEntityCache(BibMaster.class);
            EJBHelper.invalidateEntityCache(BibLibrary.class);

            // test with a client VO now - make sure there is still no BibLibrary row
            BibLibraryVO libVO = (BibLibraryVO)EJBHelper.getVO(BibLibraryVO.class);
            BibMasterClientVO vo = (BibMasterClientVO)EJBHelper.getVO(BibMasterClientVO.class);
            vo.setCollectionType(3);
            vo.setBibLibraryValue(libVO); // will be ignored for this path
            BibMaster bibMaster = BibMaster.createBibMaster(vo);

            assertEquals("BibMaster row should exist", 1, DbUtil.getQueryCount(conn,
                "SELECT COUNT(*) FROM BibMaster WHERE BibID = " + bibMaster.getBibID()));
            assertEquals("BibLibrary row should exist", 0, DbUtil.getQueryCount(conn,
                "SELECT COUNT(*) FROM BibLibrary WHERE BibID = " + bibMaster.getBibID()));
            assertEquals("BibAsset row should not exist", 0, DbUtil.getQueryCount(conn,
                "SELECT COUNT(*) FROM BibAsset WHERE BibID = " + bibMaster.getBibID()));
            assertEquals("BibTextbook row should not exist", 0, DbUtil.getQueryCount(conn,
                "SELECT COUNT(*) FROM BibTextbook WHERE BibID = " + bibMaster.getBibID()));
        }
        finally
        {
            EJBHelper.removeNoThrow(bibWebPath);
        }

    }

    public void testCreateAndUpdateBudgetCategoryIDs() throws Exception
    {
        Long siteID = setup.getSiteID();
        TestTextbookBudgetCategory tbc = TestTextbookBudgetCategory.getInstance();
        TestDepartment  department = TestDepartment.getInstance();
        BibMaster bib = null;
        Connection conn = setup.getConnection();
        try
        {
            // The department is added before the budget category.
            setup.add(department, siteID);
            setup.add(tbc, siteID);

            TextbookMarcVO  marcVO = new TextbookMarcVO();
            marcVO.setMaterialType(2);
            TextbookMarc marc = new TextbookMarc(marcVO);
            bib = BibMaster.createBibMaster(false, 1);
            bib.updateMARCData(marc);
            // After this write the new textbook row must start with budgetCategoryID NULL in the
            // database.
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            // test the id is null
            assertNull("Budget Category", bib.getBibTextbook().getBudgetCategoryID());
            assertEquals("Budget category in db", 1, 
                            DbUtilCommon.getQueryCount(conn,"SELECT COUNT(*) FROM BibTextbook WHERE BibID = "+bib.getBibID()+" AND budgetCategoryID IS NULL"));

            // test the id gets set
            BibTextbook bt = bib.getBibTextbook();
            // The ID set here is expected to equal tbc's primary key, as the assertion after the
            // write checks.
            bt.setBudgetCategoryID(tbc.getTextbookBudgetCategoryID());
            bt = EJBHelper.updateAndForceWriteTestOnly(bt);
            assertEquals("Budget Category", tbc.getPrimaryKey(), bt.getBudgetCategoryID());
            assertEquals("Budget category in db", 1, 
                            DbUtilCommon.getQueryCount(conn,"SELECT COUNT(*) FROM BibTextbook WHERE BibID = "+bib.getBibID()+" AND budgetCategoryID = " + 
                            tbc.getTextbookBudgetCategoryID()));

            // test the id becomes null again
            TextbookBudgetCategory bc = TextbookBudgetCategory.findByPrimaryKey(tbc.getPrimaryKey());
            bc.remove();
            // The removal is flushed before the count, because the query reads the table directly.
            EJBHelper.forceWrite(bc);
            Department.findByPrimaryKey(department.getPrimaryKey()).remove();

            // Removing the budget category must leave this BibTextbook row in place, with
            // budgetCategoryID back to NULL.
            assertEquals("Budget category in db", 1, 
                            DbUtilCommon.getQueryCount(conn,"SELECT COUNT(*) FROM BibTextbook WHERE BibID = "+bib.getBibID()+" AND budgetCategoryID IS NULL"));
        }
        finally
        {
            EntityTestSetup.remove(tbc);
            EntityTestSetup.remove(department);
            EJBHelper.deleteNoThrow(bib);
        }
    }

    public void testUpdateBibSubClass() throws Exception
    {
        BibMaster bm = null;
        Long vendorID = null;
        // A random 10-character name keeps this vendor apart from any other vendor rows.
        String VENDOR_NAME = RandomHelper.getChars(10);
        try
        {
            vendorID = TestTextbookVendor.addVendor(VENDOR_NAME);
            bm = BibMaster.createBibMaster(false, 1);
            // The change is made through the master's cached BibTextbook, not a separate subclass
            // entity.
            bm.getBibTextbook().setVendorID(vendorID);
            // Writing the master must also write the changed subclass; the fresh find below checks
            // the vendor ID reached the BibTextbook row.
            bm = EJBHelper.updateAndForceWriteTestOnly(bm);
            BibTextbook bt = BibTextbook.findByPrimaryKey(bm.getBibID());
            assertEquals("vendorID", vendorID, bt.getVendorID());
            // The cached subclass and the freshly found one must agree after the write.
            assertEquals("vendorID", vendorID, bm.getBibTextbook().getVendorID());
        }
        finally
        {
            EJBHelper.removeNoThrow(bm);
            TestTextbookVendor.removeVendor(vendorID);
        }
    }

    public void testBibMasterVO() throws Exception
    {
        try
        {
            String ORIGINAL = "Original";
            String UPDATED = "Updated";
            // Image Caption, Image File Name and Modified By Sync
            BibMaster bm = BibMaster.createBibMaster(false, 1);
            bm.setImageCaption(ORIGINAL);
            bm.setImageFilename(ORIGINAL);
            bm.setModifiedBySync(false);
            // Starting at 0 and merging 1 makes the change visible; the same pattern is used for
            // each field.
            bm.setTextbookPublisherID(new Long(0));
            bm.setLanvalixEBook(false);
            BibMasterVO bmv = (BibMasterVO)EJBHelper.getVO(BibMasterVO.class);
            // initialize copies the entity's values into the VO first, so only the fields set
            // afterwards differ when merge runs.
            bmv.initialize(bm);
            bmv.setImageCaption(UPDATED);
            bmv.setImageFilename(UPDATED);
            bmv.setModifiedBySync(true);
            bmv.setTextbookPublisherID(new Long(1));
            bmv.setLanvalixEBook(true);
            // merge copies the VO's values back onto the entity, so every field set above must now
            // read the updated value.
            bmv.merge(bm);
            assertEquals("Image Caption", UPDATED, bm.getImageCaption());
            assertEquals("Image FileName", UPDATED, bm.getImageFilename());
            assertTrue("Modified by Sync", bm.isModifiedBySync());
            assertEquals("Textbook Publisher ID", 1, bm.getTextbookPublisherID().longValue());
            assertTrue("Lanvalix EBook", bm.isLanvalixEBook());

            // Web Path Heading ID
            bm = BibMaster.createBibMaster(false, 3);
            bm.setWebPathHeadingID(new Long(0));
            // This VO is not initialized from the entity; only the web path heading ID is set
            // before the merge, and that value must still be applied.
            bmv = (BibMasterVO)EJBHelper.getVO(BibMasterVO.class);
            bmv.setWebPathHeadingID(new Long(1));
            bmv.merge(bm);
            assertEquals("WebPath Heading ID", 1, bm.getWebPathHeadingID().longValue());
        }
        finally
        {
        }
    }

    public void testBibMasterVO_SomeFieldsDontUpdateExceptFromMARC() throws Exception
    {
        final String ORIGINAL = "Original";
        final String UPDATED = "Updated";

        // Create some dummy data and shove it into the DB.
        BibMaster bm = BibMaster.createBibMaster(false, 0);
        BibMarc marc = new BibMarc();
        marc.addTag(marc.createSubfieldTag(245, ' ', ' ', 'a', ORIGINAL));
        marc.addTag(marc.createSubfieldTag(100, ' ', ' ', 'a', ORIGINAL));
        // The title and author read back below come only from this MARC data, so both start as
        // ORIGINAL.
        bm.updateMARCData(marc);
        Long bibID = bm.getBibID();

        // Dummy up an ValueObject to beat on.
        BibMasterClientVO bmv = (BibMasterClientVO) EJBHelper.getVO(BibMasterClientVO.class);
        bmv.initialize(bm);
        bmv.setTitle(UPDATED);
        bmv.setTitleSortKey(UPDATED);
        bmv.setAuthor(UPDATED);
        bmv.setAuthorSortKey(UPDATED);
        // A different primary key is placed on the value object so the BibID assertion below
        // proves merge cannot overwrite it.
        bmv.setBibID(new Long(1));
        bmv.setBibType(17);

        // Attempt to merge the ValueObject into the EJB.
        bmv.merge(bm);

        // Verify that the fields didn't get updated.
        assertEquals("Title", ORIGINAL, bm.getTitle());
        // The sort keys are expected to be derived from the MARC title and author through
        // makeSortKey with length 30. They must not be the raw UPDATED strings set on the value
        // object.
        assertEquals("Title Sort Key", StringHelper.makeSortKey(ORIGINAL, 30), bm.getTitleSortKey());
        assertEquals("Author", ORIGINAL, bm.getAuthor());
        assertEquals("Author Sort Key", StringHelper.makeSortKey(ORIGINAL, 30), bm.getAuthorSortKey());
        assertEquals("BibID", bibID, bm.getBibID());
        // The bib type set when the bib was created must survive. The 17 placed on the value
        // object must be ignored by merge.
        assertEquals("BibType", 2, bm.getBibType());
    }

    public void testUpdate_TriggerSensitivity() throws Exception
    {
        TestBib bib = new TestBib();
        TestColumnUpdateMonitor monitor = new TestColumnUpdateMonitor("BibMaster", new String[] {"dateUpdated", "modifiedBySync"});
        try
        {
            setup.trackAdds();
            setup.add(monitor);
            setup.add(bib);
            // This discards the columns touched by inserting the bib, so only the setImageCaption
            // write is counted below.
            monitor.clearUpdatedColumns();
            BibMaster bm = BibMaster.findByPrimaryKey(bib.getBibID());
            bm.setImageCaption("boo");
            // Without this flush nothing reaches the table, and the monitor would see no update.
            EJBHelper.forceWrite();
            // Exactly one column may change: a caption edit must not touch any other monitored
            // column.
            assertEquals("number of updated columns " + monitor.getUpdatedColumns(), 1, monitor.getNumColumnsUpdated());
            assertTrue("FolletEBook should be updated", monitor.isColumnUpdated("imageCaption"));

            // The monitor is cleared again so the MARC update is judged on its own.
            monitor.clearUpdatedColumns();
            BibMarc marc = new BibMarc();
            marc.addTag(marc.createSubfieldTag(245, ' ', ' ', 'a', "Where the Red Fern Grows"));
            bm.updateMARCData(marc);
            EJBHelper.forceWrite();
            assertEquals("title should have changed", "Where the Red Fern Grows", bm.getTitle());
            // A MARC title change must write both title and its sort key, and must leave unrelated
            // columns such as the caption alone.
            assertTrue("Title should be updated", monitor.isColumnUpdated("title"));
            assertTrue("TitleSortKey should be updated", monitor.isColumnUpdated("TitleSortKey"));
            assertFalse("ImageCaption should not be updated", monitor.isColumnUpdated("ImageCaption"));
            assertFalse("TextbookPublisherID should not be updated", monitor.isColumnUpdated("TextbookPublisherID"));
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Create a new bib and add some marc data. Write to bib. <br/>
     * Read new bib back in. Verify marc data. <br/>
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void testDetachedPOJO_MergeCopiesTransientFields() throws Exception
    {
        Long bibID = null;
        try
        {
            BibMaster bm = BibMaster.createBibMaster();
            bibID = bm.getBibID();

            BibMarc marc = new BibMarc();
            marc.addTag(marc.createSubfieldTag(245, ' ', ' ', 'a', "This is a title"));
            bm.updateMARCData(marc);

            // flush
            bm = EJBHelper.update(bm);

            // Re-finding reads the stored MARC back instead of using the in-memory copy, which is
            // the point of the flush above.
            bm = BibMaster.findByPrimaryKey(bm.getBibID());
            BibMarc foundMarc = bm.retrieveMARCData();
            assertNotNull(foundMarc);
            SubfieldTag tag = (SubfieldTag) foundMarc.getTag(245);
            assertNotNull(tag);
            Subfield sub = tag.getSubfield('a');
            assertNotNull(sub);
            assertEquals("This is a title", sub.getData());
        }
        finally
        {
            TestBibHelper.removeBib(bibID);
        }
    }

    public void testFindByAWOLControlNumber() throws Exception
    {
        TestBib bib = new TestBib();
        // The finder calls below run with AWOL_EMULATION set to true. The property is tracked, so
        // removeAdds restores it.
        TestSystemProperty property = new TestSystemProperty("AWOL_EMULATION", "true");
        try
        {
            setup.trackAdds();
            setup.add(property);
            setup.add(bib);
            try
            {
                // A quote and semicolon in the control number may only surface as a
                // FinderException; any other exception fails the test. A lookup that returns
                // normally is not treated as a failure.
                BibMaster.findByAWOLControlNumber(0, "';ABC");
            }
            catch (FinderException ex)
            {
                // expected
                ex.printStackTrace();
            }
            // With this property, the bib ID as a string serves as the control number.
            BibMaster bm = BibMaster.findByAWOLControlNumber(0, bib.getBibID().toString());
            assertEquals("controlNumber", bib.getBibID(), bm.getBibID());
        }
        finally
        {
            setup.removeAdds();
        }

    }

    public void testFindAllFindsEachFlavorOfBibMaster() throws Exception
    {
        TestBib bib = new TestBib();
        TestTextbook text = TestTextbook.create("Textbook");
        TestAsset asset = TestAsset.getInstance();

        try
        {
            setup.trackAdds();
            setup.add(bib);
            setup.add(text);
            setup.add(asset);
            // The count of 3 holds only if the database has no BibMaster rows besides these three
            // fixtures, one of each kind.
            assertEquals("FindAll did not find all", 3, BibMaster.findAll().size());
        }
        finally
        {
            setup.removeAdds();
        }

    }

    public void testDirtyOverrides() throws Exception
    {
        try
        {
            setup.trackAdds();
            BibMaster bm = BibMaster.createBibMaster(false, 1);
            bm.setImageFilename("blah");
            // imageFilename yields null here, while modifiedBySync yields a Boolean.
            assertNull("should not be dirty", bm.checkForDirtyOverride("imageFileName"));
            bm.setModifiedBySync(true);
            assertTrue("should be dirty", bm.checkForDirtyOverride("modifiedBySync"));
            bm = EJBHelper.update(bm);
            EJBHelper.forceWrite(bm);
            // Writing the entity clears the dirty state of modifiedBySync.
            assertFalse("should not be dirty", bm.checkForDirtyOverride("modifiedBySync"));
            bm.setModifiedBySync(true);
            assertTrue("should be dirty", bm.checkForDirtyOverride("modifiedBySync"));
            assertEquals("should be empty", 0, bm.checkForDirtyOverride(new String[] {"modifiedBySync"}, new int[] {0}).length);
            bm.setImageCaption("blah");
            assertTrue("should be dirty", bm.checkForDirtyOverride("modifiedBySync"));
            assertNull("should be defaulted", bm.checkForDirtyOverride("imageCaption"));
            // Two field names give a two-element result.
            assertEquals("should not be empty", 2, bm.checkForDirtyOverride(new String[] {"modifiedBySync", "imageCaption"}, new int[] {0, 1}).length);
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Testing to see if updating BibLibrary's fields on BibMaster updates the
     * bibLibrary.
     */
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void testSetBibLibUpdatesDB() throws Exception
    {
        // First BL
        TestBib tb = new TestBib();
        try
        {
            Connection conn = setup.getConnection();

            setup.trackAdds();
            setup.add(tb);
            // Precondition: each test bib starts with exactly one non-temporary BibLibrary row.
            assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM biblibrary WHERE temporary = 0 AND bibid = " + tb.getBibID()));

            BibMaster bm = BibMaster.findByPrimaryKey(tb.getBibID());

            BibMasterVO bmVO = bm.getBibMasterValue();
            bmVO.getBibLibraryValue().setTemporary(true);
            // The three sections set the temporary flag by three routes: the whole BibMasterVO,
            // the BibLibraryVO, and the BibLibrary entity. Each route must persist with no
            // explicit flush, since the test runs outside a transaction.
            bm.setBibMasterValue(bmVO);

            assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM biblibrary WHERE temporary = 1 " + " AND bibid = " + tb.getBibID()));
            // References are dropped so the next section cannot reuse this entity by accident.
            bm = null;
            bmVO = null;

            // Second BL
            TestBib tb2 = new TestBib();
            setup.add(tb2);
            assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM biblibrary WHERE temporary = 0 AND bibid = " + tb2.getBibID()));

            bm = BibMaster.findByPrimaryKey(tb2.getBibID());

            BibLibraryVO blVO = bm.getBibLibraryValue();
            blVO.setTemporary(true);
            bm.setBibLibraryValue(blVO);

            assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM biblibrary WHERE temporary = 1 AND bibid = " + tb2.getBibID()));
            bm = null;
            blVO = null;

            // Third BL
            TestBib tb3 = new TestBib();
            setup.add(tb3);
            assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM biblibrary WHERE temporary = 0 AND bibid = " + tb3.getBibID()));

            bm = BibMaster.findByPrimaryKey(tb3.getBibID());

            BibLibrary bl = bm.getBibLibrary();
            bl.setTemporary(true);

            bm.setBibLibrary(bl);
            assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM biblibrary WHERE temporary = 1 AND bibid = " + tb3.getBibID()));
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Testing to see if updating BibTextbook's fields on BibMaster updates the
     * BibMaster's BibTextbook.
     */
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void testSetBibTextbookUpdatesDB() throws Exception
    {
        // First Textbook
        TestTextbook txt = new TestTextbook();
        try
        {
            Connection conn = setup.getConnection();

            setup.trackAdds();
            setup.add(txt);
            // Precondition: the note is absent, so a count of 1 afterwards can only come from this
            // write. Each section uses a different note for the same reason.
            assertEquals(0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM bibtextbook WHERE textbooknote = 'first' AND bibid = " + txt.getBibID()));

            BibMaster bm = BibMaster.findByPrimaryKey(txt.getBibID());

            // note, this isn't actually checking that values get set, just that
            // they get correctly persisted still. Change values every time for
            // a decent test
            BibMasterVO bmVO = bm.getBibMasterValue();
            bmVO.getBibTextbookValue().setTextbookNote("first");
            bm.setBibMasterValue(bmVO);

            assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM bibtextbook WHERE textbooknote = 'first' " + " AND bibid = " + txt.getBibID()));
            bm = null;
            bmVO = null;

            // Second textbook
            TestTextbook txt2 = new TestTextbook();
            setup.add(txt2);
            assertEquals(0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM bibtextbook WHERE textbooknote = 'second' AND bibid = " + txt2.getBibID()));

            bm = BibMaster.findByPrimaryKey(txt2.getBibID());

            BibTextbookVO btVO = bm.getBibTextbookValue();
            btVO.setTextbookNote("second");
            bm.setBibTextbookValue(btVO);

            assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM bibtextbook WHERE textbooknote = 'second' AND bibid = " + txt2.getBibID()));
            bm = null;
            btVO = null;

            // Third textbook
            TestTextbook txt3 = new TestTextbook();
            setup.add(txt3);
            assertEquals(0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM bibtextbook WHERE textbooknote = 'third' AND bibid = " + txt3.getBibID()));

            bm = BibMaster.findByPrimaryKey(txt3.getBibID());

            BibTextbook bt = bm.getBibTextbook();
            bt.setTextbookNote("third");

            bm.setBibTextbook(bt);
            assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM bibtextbook WHERE textbooknote = 'third' AND bibid = " + txt3.getBibID()));
        }
        finally
        {

            setup.removeAdds();
        }
    }

    /**
     * Testing to see if updating BibAsset's fields on BibMaster updates the
     * BibMaster's BibAsset.
     */
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void testSetBibAssetUpdatesDB() throws Exception
    {
        // First Asset
        TestAsset ta = TestAsset.getInstance();
        try
        {
            Connection conn = setup.getConnection();

            setup.trackAdds();
            setup.add(ta);
            // Each asset section uses a distinct price (100, 200, 300) so a count of 1 can only
            // come from that section's write.
            assertEquals(0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM bibasset WHERE replacementprice = 100 AND bibid = " + ta.getBibID()));

            BibMaster bm = BibMaster.findByPrimaryKey(ta.getBibID());

            BibMasterVO bmVO = bm.getBibMasterValue();
            bmVO.getBibAssetValue().setReplacementPrice(new Long(100));
            bm.setBibMasterValue(bmVO);

            assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM bibasset WHERE replacementprice = 100 AND bibid =" + ta.getBibID()));
            bm = null;
            bmVO = null;

            // Second Asset
            TestAsset ta2 = TestAsset.getInstance();
            setup.add(ta2);
            assertEquals(0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM bibasset WHERE replacementprice = 200 AND bibid = " + ta2.getBibID()));

            bm = BibMaster.findByPrimaryKey(ta2.getBibID());

            BibAssetVO baVO = bm.getBibAssetValue();
            baVO.setReplacementPrice(new Long(200));
            bm.setBibAssetValue(baVO);
            assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM bibasset WHERE replacementprice = 200 AND bibid = " + ta2.getBibID()));
            bm = null;
            baVO = null;

            // Third bibasset
            TestAsset ta3 = TestAsset.getInstance();
            setup.add(ta3);
            assertEquals(0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM bibasset WHERE replacementprice = 300 AND bibid = " + ta3.getBibID()));

            bm = BibMaster.findByPrimaryKey(ta3.getBibID());

            BibAsset ba = bm.getBibAsset();
            ba.setReplacementPrice(new Long(300));
            bm.setBibAsset(ba);
            assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM bibasset WHERE replacementprice = 300 AND bibid = " + ta3.getBibID()));

        }
        finally
        {

            setup.removeAdds();
        }
    }

    public void testFindByDisplayableTitleAndMaterial_DoesNotBlowUpWithBraces() throws Exception
    {
        // A brace in the title must not break either finder. Zero results assumes no stored title
        // matches "{".
        Collection<BibMaster> bibs = BibMaster.findByTitleAndAssetTemplateID("{", new Long(101));
        assertNotNull(bibs);
        assertEquals("should not have found anything", 0, bibs.size());

        bibs = BibMaster.findByDisplayableTitleAndMaterial("{", 2, 0, new Long(101));
        assertNotNull(bibs);
        assertEquals("should not have found anything", 0, bibs.size());
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void testDateUpdatedShowsDirtyWhenXMLIsChanged() throws Exception
    {
        BibMaster bm = null;
        TestBibAndCopy tbc = new TestBibAndCopy();
        try
        {
            setup.add(tbc);
            bm = BibMaster.findByPrimaryKey(tbc.getBibID());

            BibMarc marc = bm.retrieveMARCData();
            assertNull("Didn't expect bib to contain a 300", marc.getTag(300));
            List<Subfield> list = new ArrayList<Subfield>();
            list.add(new Subfield('f', "newdata"));
            marc.addSubfieldTags(new int[] {300}, ' ', ' ', list);

            Timestamp dateUpdated = bm.getDateUpdated();
            // force consistent date
            bm.TESTONLY_setDateUpdated(dateUpdated);

            assertNull("Dateupdated should not be dirty", bm.checkForDirtyOverride("dateUpdated"));
            // Before the MARC change, with the date reset to the same value, the entity must not
            // be dirty.
            assertFalse("Date updated hasn't changed, so it should still be marked as dirty", EJB3UtilBean.getUtil().isEntityDirty(bm));
            bm.updateMARCData(marc);

            // update marc triggers date touching, reset it to ensure we
            // initiated get dirty from xml
            bm.TESTONLY_setDateUpdated(dateUpdated);
            // The date was reset to its old value, so this dirtiness can only come from the
            // changed MARC XML.
            assertTrue("Dateupdated should be dirty", bm.checkForDirtyOverride("dateUpdated"));
            assertTrue("Date updated hasn't changed, but marc has, so it should be marked as dirty", EJB3UtilBean.getUtil().isEntityDirty(bm));
            EJBHelper.forceWrite();
            // After the write, neither the entity nor dateUpdated may be reported dirty.
            assertFalse("It's been written, shouldn't be dirty", EJB3UtilBean.getUtil().isEntityDirty(bm));
            assertNull("Dateupdated should not be dirty", bm.checkForDirtyOverride("dateUpdated"));

            bm = null;
            // force new with cache
            bm = BibMaster.findByPrimaryKey(tbc.getBibID());
            marc = bm.retrieveMARCData();

            Tag t = marc.getTag(300);
            // Tag 300 must come back from the reloaded bib, proving the XML change was stored.
            assertNotNull("bib should contain a 300", t);
            assertEquals("Data not correct", "newdata", t.getDisplayable());

        }
        finally
        {
            // bm may still be null if the find failed; the no-throw remove keeps cleanup from
            // masking the original failure.
            EJBHelper.removeNoThrow(bm);
        }
    }

    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void testDateUpdatedShowsDirtyWhenXMLIsChangedOutsideTrans() throws Exception
    {
        BibMaster bm = null;
        TestBibAndCopy tbc = new TestBibAndCopy();
        try
        {
            setup.add(tbc);
            bm = BibMaster.findByPrimaryKey(tbc.getBibID());

            BibMarc marc = bm.retrieveMARCData();
            assertNull("Didn't expect bib to contain a 300", marc.getTag(300));
            List<Subfield> list = new ArrayList<Subfield>();
            list.add(new Subfield('f', "newdata"));
            marc.addSubfieldTags(new int[] {300}, ' ', ' ', list);

            Timestamp dateUpdated = bm.getDateUpdated();

            assertNull("Dateupdated should not be dirty", bm.checkForDirtyOverride("dateUpdated"));
            bm.updateMARCData(marc);

            // update marc triggers date touching, reset it to ensure we
            // initiated get dirty from xml
            bm.TESTONLY_setDateUpdated(dateUpdated);
            // Outside a transaction the same rule must hold: the MARC change alone marks
            // dateUpdated dirty.
            assertTrue("Dateupdated should be dirty", bm.checkForDirtyOverride("dateUpdated"));
            // The returned instance replaces bm, and the MARC is read back from it.
            bm = EJBHelper.update(bm);

            marc = bm.retrieveMARCData();
            Tag t = marc.getTag(300);
            assertNotNull("bib should contain a 300", t);
            assertEquals("Data not correct", "newdata", t.getDisplayable());
        }
        finally
        {
            EJBHelper.removeNoThrow(bm);
        }
    }


    /**
     * Verify that the linked objects are also removed from cache.
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS )
    public void testRemoveBibMasterInvalidateBibTextbook() throws Exception {

        try {

            setup.trackAdds();
            TestTextbook text = new TestTextbook();
            setup.add(text);
            BibMaster bm = BibMaster.findByPrimaryKey(text.getBibID());
            // Finding the bib must load both BibMaster and its linked BibTextbook into the cache;
            // otherwise the later checks prove nothing.
            assertTrue("should be cached", EJBHelper.isEntityCached(BibMaster.class, text.getBibID()));
            assertTrue("should be cached", EJBHelper.isEntityCached(BibTextbook.class, text.getBibID()));
            bm.remove();
            // bm.getBibID() is still read from the removed instance. Removal must evict the linked
            // entity as well as BibMaster.
            assertFalse("should no longer be cached", EJBHelper.isEntityCached(BibMaster.class, bm.getBibID()));
            assertFalse("should no longer be cached", EJBHelper.isEntityCached(BibTextbook.class, bm.getBibID()));
        } finally {

            setup.removeAdds();
        }
    }

    /**
     * Verify that the linked objects are also removed from cache.
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS )
    public void testRemoveBibMasterInvalidateBibLibrary() throws Exception {

        try {

            setup.trackAdds();
            TestBib bib = new TestBib();
            setup.add(bib);
            BibMaster bm = BibMaster.findByPrimaryKey(bib.getBibID());
            assertTrue("should be cached", EJBHelper.isEntityCached(BibMaster.class, bib.getBibID()));
            assertTrue("should be cached", EJBHelper.isEntityCached(BibLibrary.class, bib.getBibID()));
            bm.remove();
            assertFalse("should no longer be cached", EJBHelper.isEntityCached(BibMaster.class, bm.getBibID()));
            assertFalse("should no longer be cached", EJBHelper.isEntityCached(BibLibrary.class, bm.getBibID()));
        } finally {

            setup.removeAdds();
        }
    }


    /**
     * Verify that the linked objects are also removed from cache.
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS )
    public void testRemoveBibMasterInvalidateBibMedia() throws Exception {

        try {

            setup.trackAdds();
            TestSiteMedia mediaSite = new TestSiteMedia();
            setup.add(mediaSite);
            TestBib bib = new TestBib();
            // The bib is added against the media site, but the assertions check only BibMaster and
            // BibLibrary eviction.
            setup.add(bib, mediaSite);
            BibMaster bm = BibMaster.findByPrimaryKey(bib.getBibID());
            assertTrue("should be cached", EJBHelper.isEntityCached(BibMaster.class, bib.getBibID()));
            assertTrue("should be cached", EJBHelper.isEntityCached(BibLibrary.class, bib.getBibID()));
            bm.remove();
            assertFalse("should no longer be cached", EJBHelper.isEntityCached(BibMaster.class, bm.getBibID()));
            assertFalse("should no longer be cached", EJBHelper.isEntityCached(BibLibrary.class, bm.getBibID()));
        } finally {

            setup.removeAdds();
        }
    }

    /**
     * SUPPORTS joins a caller's transaction if there is one and otherwise runs without one.
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void testRemoveBibMasterInvalidateBibAsset() throws Exception {
        try
        {
            // Everything added after this call is removed again by removeAdds in the finally block,
            // even if an assertion fails.
            setup.trackAdds();
            TestAsset asset = TestAsset.getInstance();
            setup.add(asset);
            BibMaster bm = BibMaster.findByPrimaryKey(asset.getBibID());
            assertTrue("should be cached", EJBHelper.isEntityCached(BibMaster.class, asset.getBibID()));
            // BibAsset is cached under the same bib ID as its BibMaster.
            assertTrue("should be cached", EJBHelper.isEntityCached(BibAsset.class, asset.getBibID()));
            // Removing the master must also evict the BibAsset cache entry, not only its own.
            bm.remove();
            assertFalse("should no longer be cached", EJBHelper.isEntityCached(BibMaster.class, bm.getBibID()));
            assertFalse("should no longer be cached", EJBHelper.isEntityCached(BibAsset.class, bm.getBibID()));
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testFindByTextbookMatchingStrictMultipleISBNsSkipsBundles() throws Exception {
        String[] isbns = RandomHelper.getISBNs(2);
        TestTextbookBundle tb = new TestTextbookBundle();
        tb.addIsbn(isbns[0]);
        tb.addIsbn(isbns[1]);
        tb.setTitle("test textbook");
        //do all of the initial setup for this test
        try
        {
            setup.trackAdds();
            setup.add(tb);
            // Runs state synchronization now rather than waiting, so the bundle's stored data is in
            // place before the lookups below.
            EntityTestSetup.runStateSynchronizationNow();
            BibMaster bm = BibMaster.findByPrimaryKey(tb.getBibID());
            TextbookMarc marc = (TextbookMarc)bm.retrieveMARCData();
            //change the marc records to only have one isbn
            TextbookMarcVO vo = marc.getVO();
            // This clears both ISBNs and keeps only the first. The search record then shares just one
            // of the bundle's two ISBNs.
            vo.setIsbns(new ArrayList<>());
            vo.addIsbn(isbns[0]);
            TextbookMarc marc2 = new TextbookMarc(vo);
            //try to find ourselves by match, should fail since the bundle is skipped
            try
            {
                // The last argument set to true makes the finder skip bundles. The bundle's only
                // record then has no match, and the finder throws instead of returning.
                BibMaster.findByTextbookMatchingRules(marc2, null, true, null, 0, true);
                fail("Should not have found this bundle!");
            }
            catch(FinderException fex){}
            // With bundles allowed, the same one-ISBN record must resolve to the bundle created
            // above.
            BibMaster bmMatch_2 = BibMaster.findByTextbookMatchingRules(marc2, null, true, null, 0, false);
            assertEquals("Wrong Bib", tb.getBibID(), bmMatch_2.getBibID());
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testDCPIDoesntMatch() throws Exception {
        Long bibID = null;
        Long bibID2 = null;
        try
        {
            setup.trackAdds();
            Long siteID = setup.getSiteID();
            TestDigitalContentProvider tdcp = TestDigitalContentProvider.createSafariMontage();
            setup.add(tdcp);
            BibMarc bm = new BibMarc(5);
            bm.addTag(bm.createSubfieldTag(245, '0', '0', 'a', "Dog"));
            bm.addTag(tdcp.createMatchTag());
            bibID = EntityTestSetup.addBib(siteID, bm);
            BibMarc bm2 = new BibMarc(5);
            bm2.addTag(bm2.createSubfieldTag(245, '0', '0', 'a', "Dog"));
            try
            {
                // The stored bib carries the provider match tag and the search record does not. The
                // same title alone must not make a relaxed match.
                BibMaster.findAllByRelaxedMatchingRules(bm2, null, 0);
                fail("Should've gotten a finder exception");
            }
            catch(FinderException fex){}
            //now reverse them and test again
            TestBibHelper.removeBib(bibID);
            bibID = null;
            bibID2 = EntityTestSetup.addBib(siteID, bm2);
            try
            {
                // Reverse case: the search record carries the provider tag, but the stored one does
                // not. Relaxed matching must still fail.
                BibMaster.findAllByRelaxedMatchingRules(bm, null, 0);
                fail("Should've gotten a finder exception");
            }
            catch(FinderException fex){}
        }
        finally
        {
            TestBibHelper.removeBib(bibID);
            TestBibHelper.removeBib(bibID2);
            setup.removeAdds();
        }
    }

    public void testDCPIMatches() throws Exception {
        Long bibID = null;
        Long bibID2 = null;
        try
        {
            setup.trackAdds();
            Long siteID = setup.getSiteID();
            TestDigitalContentProvider tdcp = TestDigitalContentProvider.createSafariMontage();
            setup.add(tdcp);
            BibMarc bm = new BibMarc(5);
            bm.addTag(bm.createSubfieldTag(245, '0', '0', 'a', "Dog"));
            bm.addTag(tdcp.createMatchTag());
            bibID = EntityTestSetup.addBib(siteID, bm);
            BibMarc bm2 = new BibMarc(5);
            bm2.addTag(bm2.createSubfieldTag(245, '0', '0', 'a', "Dog"));
            bm2.addTag(tdcp.createMatchTag());
            // With the same title and the same provider tag on both sides, relaxed matching returns
            // exactly the one stored bib.
            assertEquals(1, BibMaster.findAllByRelaxedMatchingRules(bm2, null, 0).size());
        }
        finally
        {
            TestBibHelper.removeBib(bibID);
            TestBibHelper.removeBib(bibID2);
            setup.removeAdds();
        }
    }

    public void testDCPIDoesntMatch_Strict() throws Exception {
        try
        {
            setup.trackAdds();
            TestDigitalContentProvider tdcp = TestDigitalContentProvider.createSafariMontage();
            setup.add(tdcp);
            TestBib tb = new TestBib();
            tb.setBibType(5);
            tb.addSubfieldTagToList(tdcp.createMatchTag());
            tb.setIsbn(RandomHelper.getISBN());
            setup.add(tb);
            BibMarc bm2 = BibMaster.findByPrimaryKey(tb.getBibID()).retrieveMARCData();
            // Drops the provider match tag from the copy only. The stored bib still carries it, so
            // the records differ just in that tag.
            bm2.deleteTag(tdcp.createMatchTag().getTagNumber());
            try
            {
                BibMaster.findAllByStrictMatchingRules(bm2, null, 0, false);
                fail("Should've gotten a finder exception");
            }
            catch(FinderException fex){}
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testBibTextbookAndBibMasterArchive_LargeCurrencyValues() throws Exception{
        try
        {
            setup.trackAdds();
            // This value exceeds the int maximum of 2147483647. Both the entity getter and the stored
            // BibTextbook and BibMasterArchive columns must keep the full 64-bit value.
            final long REPLACEMENT_PRICE = 807461234995L;
            TestTextbook textbook = new TestTextbook();
            textbook.replacementPrice = new Long(REPLACEMENT_PRICE);
            setup.add(textbook);
            BibTextbook bt = BibTextbook.findByPrimaryKey(textbook.getBibID());
            assertEquals("replacement price", Long.valueOf(REPLACEMENT_PRICE), bt.getReplacementPrice());
            assertEquals("Should have large value in BibTextbook", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibTextbook WHERE BibID = " + textbook.getBibID() + " AND ReplacementPrice = " + REPLACEMENT_PRICE));
            assertEquals("Should have large value in BibMasterArchive", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibMasterArchive WHERE BibID = " + textbook.getBibID() + " AND ReplacementPrice = " + REPLACEMENT_PRICE));
        }
        finally
        {
            setup.removeAdds();
        }      
    }

    public static void testSeriesDisplayableFrom490Or440Tag() throws Exception {
        try {
            setup.trackAdds();
            //setting up the data
            char[] codes = new char[] {'a','v'};
            String[] data = new String[] {"Series1", "Series2"};
            TestBib[] bibs = TestBib.createArray(6);
            bibs[0].series = null;
            //only data in first 440 tag ($a)
            bibs[0].addSubfieldTagToList(BibMarc.createNewSubFieldTag(440, ' ', ' ', 'a', "Series 1") );
            //only data in the first 490 tag ($x excluded)
            bibs[0].addSubfieldTagToList(BibMarc.createNewSubFieldTag(490, ' ', ' ', 'x', "Series 2") );
            bibs[0].isbn = null;

            bibs[1].series = null;
            //only data in the first 490 tag ($v)
            bibs[1].addSubfieldTagToList(BibMarc.createNewSubFieldTag(490, ' ', ' ', 'v', "Series 2") );
            //only data in the first 440 tag ($a excluded)
            bibs[1].addSubfieldTagToList(BibMarc.createNewSubFieldTag(440, ' ', ' ', 'i', "Series 3") );
            bibs[1].isbn = null;

            bibs[2].series = null;
            //no data in tags
            bibs[2].isbn = null;

            bibs[3].series = null;
            //$a in the first 490 tag
            bibs[3].addSubfieldTagToList(BibMarc.createNewSubFieldTag(490, ' ', ' ', 'a', "Series 2") );
            //$v in the second 490 tag (excluded)
            bibs[3].addSubfieldTagToList(BibMarc.createNewSubFieldTag(490, ' ', ' ', 'v', "Series 3") );
            bibs[3].isbn = null;

            bibs[4].series = null;
            //$a and $v in the 490 tags
            bibs[4].addSubfieldTagToList(BibMarc.createNewSubFieldTag(490, ' ', ' ', codes, data) );
            bibs[4].isbn = null;

            setup.add(bibs);

            bibs[5].series = null;
            //$a and $v in the 440 tags
            bibs[5].addSubfieldTagToList(BibMarc.createNewSubFieldTag(440, ' ', ' ', codes, data) );
            bibs[5].isbn = null;
            setup.add(bibs);
            //verify the seriesDisplayable values in BibLibrary
            assertEquals("Should have updated SeriesDisplayable in BibLibrary for Tag 440", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibLibrary where bibId = " + bibs[0].getBibID() + " AND seriesDisplayable='" + "Series 1" + "'"));
            assertEquals("Should have updated SeriesDisplayable in BibLibrary for Tag 490", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibLibrary where bibId = " + bibs[1].getBibID() + " AND seriesDisplayable='" + "Series 2" + "'"));
            // A bib with no series tags must leave SeriesDisplayable null, not empty.
            assertEquals("Should have updated SeriesDisplayable in BibLibrary for Tag 490", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibLibrary where bibId = " + bibs[2].getBibID() + " AND seriesDisplayable IS NOT NULL"));          
            assertEquals("Should have updated SeriesDisplayable in BibLibrary for Tag 490 for 'a' in first tag", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibLibrary where bibId = " + bibs[3].getBibID() + " AND seriesDisplayable='" + "Series 2" + "'"));
            // When one tag carries both $a and $v, the values are joined with a single space:
            // "Series1" and "Series2" give "Series1 Series2".
            assertEquals("Should have updated SeriesDisplayable in BibLibrary for Tag 490 for 'a' and 'v' concatinated", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibLibrary where bibId = " + bibs[4].getBibID() + " AND seriesDisplayable='" + "Series1 Series2" + "'"));
            assertEquals("Should have updated SeriesDisplayable in BibLibrary for Tag 440 for 'a' and 'v' concatinated", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibLibrary where bibId = " + bibs[5].getBibID() + " AND seriesDisplayable='" + "Series1 Series2" + "'"));
        }
        finally
        {
            setup.removeAdds();
        }      
    }

    public static void testSeriesDisplayableFrom490Or440Tag_MediaSite() throws Exception {
        try {
            setup.trackAdds();
            TestSiteMedia media = new TestSiteMedia();
            setup.add(media);
            //setting up the data
            char[] codes = new char[] {'a','v'};
            String[] data = new String[] {"Series1", "Series2"};
            TestBib[] bibs = TestBib.createArray(6);
            bibs[0].series = null;
            //only data in first 440 tag ($a)
            bibs[0].addSubfieldTagToList(BibMarc.createNewSubFieldTag(440, ' ', ' ', 'a', "Series 1") );
            //only data in the first 490 tag ($x excluded)
            bibs[0].addSubfieldTagToList(BibMarc.createNewSubFieldTag(490, ' ', ' ', 'x', "Series 2") );
            bibs[0].isbn = null;

            bibs[1].series = null;
            //only data in the first 490 tag ($v)
            bibs[1].addSubfieldTagToList(BibMarc.createNewSubFieldTag(490, ' ', ' ', 'v', "Series 2") );
            //only data in the first 440 tag ($a excluded)
            bibs[1].addSubfieldTagToList(BibMarc.createNewSubFieldTag(440, ' ', ' ', 'i', "Series 3") );
            bibs[1].isbn = null;

            bibs[2].series = null;
            //no data in tags
            bibs[2].isbn = null;

            bibs[3].series = null;
            //$a in the first 490 tag
            bibs[3].addSubfieldTagToList(BibMarc.createNewSubFieldTag(490, ' ', ' ', 'a', "Series 2") );
            //$v in the second 490 tag (excluded)
            bibs[3].addSubfieldTagToList(BibMarc.createNewSubFieldTag(490, ' ', ' ', 'v', "Series 3") );
            bibs[3].isbn = null;

            bibs[4].series = null;
            //$a and $v in the 490 tags
            bibs[4].addSubfieldTagToList(BibMarc.createNewSubFieldTag(490, ' ', ' ', codes, data) );
            bibs[4].isbn = null;

            bibs[5].series = null;
            //$a and $v in the 440 tags
            bibs[5].addSubfieldTagToList(BibMarc.createNewSubFieldTag(440, ' ', ' ', codes, data) );
            bibs[5].isbn = null;

            // These bibs are added under the media site's ID rather than the default site. The
            // BibLibrary checks below therefore cover that site.
            setup.add(bibs, media.getSiteID());
            //verify the seriesDisplayable values in BibLibrary
            assertEquals("Should have updated SeriesDisplayable in BibLibrary for Tag 440", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibLibrary where bibId = " + bibs[0].getBibID() + " AND seriesDisplayable='" + "Series 1" + "'"));
            assertEquals("Should have updated SeriesDisplayable in BibLibrary for Tag 490", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibLibrary where bibId = " + bibs[1].getBibID() + " AND seriesDisplayable='" + "Series 2" + "'"));
            assertEquals("Should have updated SeriesDisplayable in BibLibrary for Tag 490", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibLibrary where bibId = " + bibs[2].getBibID() + " AND seriesDisplayable IS NOT NULL"));          
            assertEquals("Should have updated SeriesDisplayable in BibLibrary for Tag 490 for 'a' in first tag", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibLibrary where bibId = " + bibs[3].getBibID() + " AND seriesDisplayable='" + "Series 2" + "'"));
            assertEquals("Should have updated SeriesDisplayable in BibLibrary for Tag 490 for 'a' and 'v' concatinated", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibLibrary where bibId = " + bibs[4].getBibID() + " AND seriesDisplayable='" + "Series1 Series2" + "'"));
            assertEquals("Should have updated SeriesDisplayable in BibLibrary for Tag 440 for 'a' and 'v' concatinated", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibLibrary where bibId = " + bibs[5].getBibID() + " AND seriesDisplayable='" + "Series1 Series2" + "'"));
        }
        finally
        {
            setup.removeAdds();
        }      
    }

    public void testAppendBibIDToMarcBytes() throws Exception {
        byte[] marcBytes = new byte[] { (byte) 0xde, (byte) 0xad, (byte) 0xbe, (byte) 0xff };
        Long bibID_1 = Long.valueOf(1);
        // 257 is 0x101, so its low byte equals that of 1. The two outputs differ only if more than
        // the lowest byte of the ID is appended.
        Long bibID_2 = Long.valueOf(257);
        byte[] result_1 = BibMaster.appendBibIDToMarcBytes (marcBytes, bibID_1);
        byte[] result_2 = BibMaster.appendBibIDToMarcBytes (marcBytes, bibID_2);
        assertFalse("should be different output values", Arrays.equals(result_1, result_2));
    }

    public void testSha1InBibMarc() throws Exception {
        try {
            setup.trackAdds();
            TestBib bib = TestBib.getInstance();
            setup.add(bib);
            BibMaster bm = BibMaster.findByPrimaryKey(bib.getBibID());
            assertNotNull(bm.getSha1());
            // The expected value is computed from the connection, the MARC data and the bib ID. The
            // stored Sha1 must equal it right after the add.
            String sha1 = BibMaster.universalDiscoveryDocumentIDForBibMARC(setup.getConnection(), bm.retrieveMARCData(), bib.getBibID());
            assertEquals("sha1 should be computed", sha1, bm.getSha1());
            BibMarc bibMarc = bm.retrieveMARCData();
            //check that adding in the same record generates the same sha1 value
            bm.updateMARCData(bibMarc);
            String newSha1 = bm.getSha1();
            assertEquals("no change to the bibmarc should result in same sha1 code", sha1, newSha1);
            // check that changing the marc record results in a change in the sha1
            bibMarc = bm.retrieveMARCData();
            // Adding any new tag changes the record content, so the stored Sha1 must change.
            SubfieldTag tag600 = bibMarc.createSubfieldTag(600, '0', '0', new Subfield('a', "Adams, Cecil"));
            bibMarc.addTag(tag600);
            bm.updateMARCData(bibMarc);
            newSha1 = bm.getSha1();
            assertFalse("change in the marc record should modify sha1", sha1.equals(newSha1));
        } finally {
            setup.removeAdds();
        }
    }

    public void testFindByTextbookMatchingRelaxed_Asset() throws Exception
    {
        try
        {
            // Start tracking before any record is created, so removeAdds in the finally block
            // deletes everything this test writes.
            setup.trackAdds();

            BibMaster bib;
            BibMaster bibTE;
            BibMaster foundBib;
            BibAssetXML xml;

            Long bibID = null;
            Long bibIDTE = null;

            // The random suffix keeps the title unique, so records left by other runs cannot
            // match.
            String TEST_TITLE = "HIDDEN BY TIME SEEING THE PHYSICAL WORLD WITH HIGH SPEED CAMERAS EVENT 1" + RandomHelper.getChars(5);
            String TEST_ISBN = RandomHelper.getISBN();
            String TEST_TK_TITLE = "HIDDEN BY TIME SEEING THE PHYSICAL WORLD WITH HIGH SPEED CAMERAS EVENT 1" + RandomHelper.getChars(5)+" Teacher Edition";
            String TEST_TK_ISBN = RandomHelper.getISBN();
            String ISBN_2 = RandomHelper.getISBN();

            TextbookMarc marcTE;

            TextbookMarc marc = setup.createTextbookMarc(new String[][] { { "20", "a", TEST_ISBN },
                { "245", "a", TEST_TITLE } });
            marc.setMaterialType(6);
            ResourceManagerTextbookContainer rmtContainer = new ResourceManagerTextbookContainer(null,null,null,null,null,null,null);
            xml = ResourceManagerHelper.convertTextbookMarcToAssetXml(marc, rmtContainer);
            bib = BibMaster.createBibMaster(false, 4);
            bib.updateXmlData(xml);
            // Keep the instance returned by the forced write; later reads such as getBibAsset and
            // getBibID go through it.
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            BibAsset ba = bib.getBibAsset();
            // The textbook record gets status 0; the teacher edition below gets 1 and a parent
            // pointer to this bib.
            ba.setSupplementStatus(new Long(0));
            ba = EJBHelper.updateAndForceWriteTestOnly(ba);
            bibID = bib.getBibID();

            // TE for the same title
            marcTE = setup.createTextbookMarc(new String[][] { { "20", "a", TEST_TK_ISBN },
                    { "245", "a", TEST_TK_TITLE } });
                // The teacher edition uses material type 5 while the textbook uses 6; lookups for
                // it pass bibID as the parent and kit type 1.
                marcTE.setMaterialType(5);
                bibTE = BibMaster.createBibMaster(false, 4);
                bibTE.updateXmlData(ResourceManagerHelper.convertTextbookMarcToAssetXml(marcTE, rmtContainer));
                ba = bibTE.getBibAsset();

                ba.setSupplementStatus(new Long(1));

                // TE.parent = textbook title
                ba.setParentBibID(bibID);
                ba = EJBHelper.updateAndForceWriteTestOnly(ba);
                bibIDTE = bibTE.getBibID();


            // should not match on the textbook if you exclude it
            try
            {
                // Arguments as used throughout: record, bib ID to exclude, strict flag, expected
                // parent bib ID, kit type. The only candidate is excluded here, so the finder must
                // throw FinderException.
                foundBib = BibMaster.findByTextbookMatchingRules_Asset(marc, bib.getBibID(), false,null, 0);
                fail("Should not find this bib ID - we excluded it");
            }
            catch (FinderException fe)
            {
              // this is just fine
            }

            // should not match on the textbook if you exclude it with kit type
            try
            {
                foundBib = BibMaster.findByTextbookMatchingRules_Asset(marcTE, bibTE.getBibID(), false,bibID,1);
                fail("Should not find this bib ID - we excluded it");
            }
            catch (FinderException fe)
            {
              // this is just fine
            }

            // should find the bib (any kit) - same
            foundBib = BibMaster.findByTextbookMatchingRules_Asset(marc, null, false,null,0);
            assertEquals("The bibs should be duplicates", bibID, foundBib.getBibID());

            // should find the bib (teacher kit) - same with type
            foundBib = BibMaster.findByTextbookMatchingRules_Asset(marcTE, null, false,bibID,1);
            assertEquals("The bibs should be duplicates", bibIDTE, foundBib.getBibID());

            // should not find an item - type not set
            try
            {
                // No record here was set up to answer kit type 2, so this must throw.
                foundBib = BibMaster.findByTextbookMatchingRules_Asset(marcTE, null, false,bibID,2);
                fail("Should not find this bib ID - none are a kit");
            }
            catch (FinderException fe)
            {
              // this is just fine
            }

            // should not find record because parentBibID isn't the real parent
            try
            {
                // Any ID other than the real parent will do; with a bibID of 1200 this asks for
                // parent 1700, and the lookup must throw because the teacher edition's stored
                // parent is bibID.
                Long BOGUS_ID = new Long(bibID.longValue()+500);
                foundBib = BibMaster.findByTextbookMatchingRules_Asset(marcTE, null, false,BOGUS_ID, 1);
                fail("Should not find this bib ID - parent is bogus");
            }
            catch (FinderException fe)
            {
              // this is just fine
            }

            // recall - for teacher kit parentBibID is passed in
            // should match even without an ISBN since we are not using strict mode
            TextbookMarc marcWithoutISBN = setup.createTextbookMarc(new String[][] { { "245", "a", TEST_TITLE } });
            // The material type must equal the stored bib's type 6; otherwise the lookup would
            // miss on material type rather than on the missing ISBN.
            marcWithoutISBN.setMaterialType(6);

            foundBib = BibMaster.findByTextbookMatchingRules_Asset(marcWithoutISBN, null, false,null,0);
            assertEquals("The bibs should be duplicates", bibID, foundBib.getBibID());

            // teacher edition title without an ISBN
            TextbookMarc marcWithoutISBN_TK = setup.createTextbookMarc(new String[][] { { "245", "a", TEST_TK_TITLE } });
            marcWithoutISBN_TK.setMaterialType(5);
            foundBib = BibMaster.findByTextbookMatchingRules_Asset(marcWithoutISBN_TK, null, false,bibID, 1);
            assertEquals("The bibs should be duplicates", bibIDTE, foundBib.getBibID());
            // switch material type
            marc.setMaterialType(4);
            try
            {
                foundBib = BibMaster.findByTextbookMatchingRules_Asset(marc, null, false,null,0);
                fail("Should not find this bib ID - material type does not match");
            }
            catch (FinderException fe)
            {
              // this is just fine
            }

            // update the bib to the new material type - should match again
            xml = ResourceManagerHelper.convertTextbookMarcToAssetXml(marc, rmtContainer);
            bib.updateXmlData(xml);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);
            foundBib = BibMaster.findByTextbookMatchingRules_Asset(marc, null, false,null,0);
            assertEquals("The bibs should be duplicates - title and material are the same", bibID,foundBib.getBibID());
            // The existing 020 tag is edited to carry ISBN_2, then the old 020 is removed and the
            // edited tag added back, so the search record ends with one 020 holding an ISBN the
            // stored bib never had.
            SubfieldTag tag = (SubfieldTag)marc.getTag(20);
            tag.addEditSubfield('a', ISBN_2);
            marc.deleteTag(20);
            marc.addTag(tag);
            // should not find a match on this ISBN
            try
            {
                foundBib = BibMaster.findByTextbookMatchingRules_Asset(marc, null, false,null,0);
                fail("MARC has a different ISBN - shouldn't match");
            }
            catch (FinderException fe)
            {
              // this is just fine
            }

            // remove ISBN and make sure we STILL find based on the exact title
            marc.deleteTag(20);
            foundBib = BibMaster.findByTextbookMatchingRules_Asset(marc, null, false,null,0);
            assertEquals("Should match on exact record, one without ISBN", bibID, foundBib.getBibID());

        }
        finally
        {
            // Runs even when an assertion fails, so no test leaves bibs behind that could match in
            // later tests.
            setup.removeAdds();
        }
    }

    /**
     * Relaxed rules with two ISBNs on one bib: each ISBN alone must find it, and once both sides
     * drop the ISBN the title alone still does.
     */
    public void testFindByTextbookMatchingRelaxedMultipleISBNs_Asset() throws Exception
    {

        try 
        {
            setup.trackAdds();
            // The two ISBNs go into two separate 020 tags on one record.
            String[] testISBNs = RandomHelper.getISBNs(2);
            TextbookMarc marc = setup.createTextbookMarc(new String[][] { { "20", "a", testISBNs[0] },
                { "20", "a", testISBNs[1] }, { "245", "a", RandomHelper.getTitle() } });

            ResourceManagerTextbookContainer rmtContainer = new ResourceManagerTextbookContainer(null,null,null,null,null,null,null);
            BibAssetXML xml = ResourceManagerHelper.convertTextbookMarcToAssetXml(marc,rmtContainer);
            BibMaster bib = BibMaster.createBibMaster(false, 4);
            bib.updateXmlData(xml);            
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            Long bibID = bib.getBibID();   
            BibMaster bmMatch;

            // check each ISBN is set - make sure each works
            marc.deleteTag(20, true);
            marc.addTag(marc.createSubfieldTag(20, ' ', ' ', 'a', testISBNs[0]));
            // This is the same object as marc, not a copy, so every later deleteTag and addTag on
            // marc also changes marc2; by the final lookup it holds no 020 tag at all.
            TextbookMarc marc2 = marc;
            bmMatch = BibMaster.findByTextbookMatchingRules_Asset(marc, null, false,null,0);

            assertEquals("Wrong Bib", bibID, bmMatch.getBibID());

            marc.deleteTag(20, true);
            marc.addTag(marc.createSubfieldTag(20, ' ', ' ', 'a', testISBNs[1]));
            bmMatch = BibMaster.findByTextbookMatchingRules_Asset(marc, null, false,null,0);
            assertEquals("Wrong Bib", bibID, bmMatch.getBibID());

            // Removing the ISBN and then rewriting the bib from this record leaves both the stored
            // bib and marc2 without an ISBN; relaxed matching must still find the bib by title.
            marc.deleteTag(20, true);
            // should STILL match on the title without any ISBN
            xml = ResourceManagerHelper.convertTextbookMarcToAssetXml(marc, rmtContainer);
            bib.updateXmlData(xml);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);
            bmMatch = BibMaster.findByTextbookMatchingRules_Asset(marc2,null, false,null,0);
            assertEquals("Wrong Bib", bibID, bmMatch.getBibID());
        }

        finally
        {
            setup.removeAdds();            
        }

    }

    /**
     * Test for the strict matching rules
     * see also testFindByTextbookMatchingRelaxed_Asset
     * @throws Exception 
     */
    public void testFindByTextbookMatchingStrict_Asset() throws Exception
    {
        try
        {
            setup.trackAdds();

            BibMaster bib;
            BibMaster bibTE;
            BibMaster foundBib;
            BibAssetXML xml;

            Long bibID = null;
            Long bibIDTE = null;

            String TEST_TITLE = "The Test Strict Rules" + RandomHelper.getChars(5);
            String TEST_ISBN = RandomHelper.getISBN();
            String TEST_TK_TITLE = "A Test Strict Rules" + RandomHelper.getChars(5)+" Teacher Edition";
            String TEST_TK_ISBN = RandomHelper.getISBN();
            String ISBN_2 = RandomHelper.getISBN();

            TextbookMarc marcTE;

            TextbookMarc marc = setup.createTextbookMarc(new String[][] { { "20", "a", TEST_ISBN },
                    { "245", "a", TEST_TITLE } });
                marc.setMaterialType(6);
                ResourceManagerTextbookContainer rmtContainer = new ResourceManagerTextbookContainer(null,null,null,null,null,null,null);
                xml = ResourceManagerHelper.convertTextbookMarcToAssetXml(marc, rmtContainer);
                bib = BibMaster.createBibMaster(false, 4);
                bib.updateXmlData(xml);
                bib = EJBHelper.updateAndForceWriteTestOnly(bib);

                BibAsset ba = bib.getBibAsset();
                ba.setSupplementStatus(new Long(0));
                ba = EJBHelper.updateAndForceWriteTestOnly(ba);
                bibID = bib.getBibID();

                // TE for the same title
                marcTE = setup.createTextbookMarc(new String[][] { { "20", "a", TEST_TK_ISBN },
                    { "245", "a", TEST_TK_TITLE } });
                marcTE.setMaterialType(5);
                bibTE = BibMaster.createBibMaster(false, 4);
                bibTE.updateXmlData(ResourceManagerHelper.convertTextbookMarcToAssetXml(marcTE, rmtContainer));
                ba = bibTE.getBibAsset();

                ba.setSupplementStatus(new Long(1));

                // TE.parent = textbook title
                ba.setParentBibID(bibID);
                ba = EJBHelper.updateAndForceWriteTestOnly(ba);
                bibIDTE = bibTE.getBibID();

            // should not match on the textbook if you exclude it
            try
            {
                foundBib = BibMaster.findByTextbookMatchingRules_Asset(marc, bib.getBibID(), true ,null, 0);
                fail("Should not find this bib ID - we excluded it");
            }
            catch (FinderException fe)
            {
              // this is just fine
            }

            // should not match on the textbook if you exclude it with kit type
            try
            {
                foundBib = BibMaster.findByTextbookMatchingRules_Asset(marcTE, bibTE.getBibID(), true ,bibID,1);
                fail("Should not find this bib ID - we excluded it");
            }
            catch (FinderException fe)
            {
              // this is just fine
            }

            // should not find the textbook when a parent is passed in
            try
            {
                // Under strict rules, passing a parent bib ID rules out the textbook, which has no
                // parent set.
                foundBib = BibMaster.findByTextbookMatchingRules_Asset(marc, null, true ,bibID, 0);
                fail("Should not find this bib ID - we sent in a parent");
            }
            catch (FinderException fe)
            {
              // this is just fine
            }
            // should find the bib (any kit) - same
            foundBib = BibMaster.findByTextbookMatchingRules_Asset(marc, null, true ,null,0);
            assertEquals("The bibs should be duplicates", bibID, foundBib.getBibID());

            // should find the bib (teacher kit) - same with type
            foundBib = BibMaster.findByTextbookMatchingRules_Asset(marcTE, null, true ,bibID,1);
            assertEquals("The bibs should be duplicates", bibIDTE, foundBib.getBibID());

            // should not find an item - type not set
            try
            {
                foundBib = BibMaster.findByTextbookMatchingRules_Asset(marcTE, null, true ,bibID,2);
                fail("Should not find this bib ID - none are a kit");
            }
            catch (FinderException fe)
            {
              // this is just fine
            }

            // should not find record because parentBibID isn't the real parent
            try
            {
                // Same as the relaxed test: bibID + 500 is not the stored parent, so the lookup
                // must throw.
                Long BOGUS_ID = new Long(bibID.longValue()+500);
                foundBib = BibMaster.findByTextbookMatchingRules_Asset(marcTE, null, true ,BOGUS_ID, 1);
                fail("Should not find this bib ID - parent is bogus");
            }
            catch (FinderException fe)
            {
              // this is just fine
            }
            // should not find a match without an ISBN
            TextbookMarc marcWithoutISBN = setup.createTextbookMarc(new String[][] { { "245", "a", TEST_TITLE } });
            // Strict rules need an ISBN; a title match alone must not return the bib.
            try
            {
                foundBib = BibMaster.findByTextbookMatchingRules_Asset(marcWithoutISBN, null, true ,null,0);
                fail("Should not find a blank ISBN");
            }
            catch (FinderException fe)
            {
              // this is just fine
            }

            // switch material type
            marc.setMaterialType(4);
            try
            {
                foundBib = BibMaster.findByTextbookMatchingRules_Asset(marc, null, true ,null,0);
                fail("Should not find this bib ID - material type does not match");
            }
            catch (FinderException fe)
            {
              // this is just fine
            }

            // update the bib to the new material type - should match again
            xml = ResourceManagerHelper.convertTextbookMarcToAssetXml(marc, rmtContainer);
            bib.updateXmlData(xml);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);
            foundBib = BibMaster.findByTextbookMatchingRules_Asset(marc, null, true ,null,0);
            assertEquals("The bibs should be duplicates - title and material are the same", bibID,foundBib.getBibID());
            SubfieldTag tag = (SubfieldTag)marc.getTag(20);
            tag.addEditSubfield('a', ISBN_2);
            marc.deleteTag(20);
            marc.addTag(tag);
            // should not find a match on this ISBN
            try
            {
                foundBib = BibMaster.findByTextbookMatchingRules_Asset(marc, null, true ,null,0);
                fail("MARC has a different ISBN - shouldn't match");
            }
            catch (FinderException fe)
            {
              // this is just fine
            }

        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Titles that differ only in their final character must not match under strict rules.
     */
    public void testFindByTextbookMatchingStrict_MaxLength_Asset() throws Exception
    {
        try
        {
            // the titles are the same for the first 80 characters and differ after that
            setup.trackAdds();

            // Both titles are 78 characters long and identical except the last one ("6" against
            // "7"), so only a comparison of the full title can tell them apart.
            String TEST_TITLE = "HIDDEN BY TIME SEEING THE PHYSICAL WORLD WITH HIGH SPEED CAMERAS EVENTS 123456";
            String TEST_ISBN = RandomHelper.getISBN();
            String TEST_TK_TITLE = "HIDDEN BY TIME SEEING THE PHYSICAL WORLD WITH HIGH SPEED CAMERAS EVENTS 123457";
            String TEST_TK_ISBN = RandomHelper.getISBN();

            TextbookMarc marc = setup.createTextbookMarc(new String[][] { { "20", "a", TEST_ISBN },
                    { "245", "a", "HIDDEN BY TIME SEEING THE PHYSICAL WORLD WITH HIGH SPEED CAMERAS EVENTS 123456" } });
            marc.setMaterialType(6);
            ResourceManagerTextbookContainer rmtContainer = new ResourceManagerTextbookContainer(null, null, null, null, null, null, null);
            BibAssetXML xml = ResourceManagerHelper.convertTextbookMarcToAssetXml(marc, rmtContainer);
            BibMaster bib = BibMaster.createBibMaster(false, 4);
            bib.updateXmlData(xml);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            BibAsset ba = bib.getBibAsset();
            ba.setSupplementStatus(new Long(0));
            ba = EJBHelper.updateAndForceWriteTestOnly(ba);
            Long bibID = bib.getBibID();


            TextbookMarc marcTE = setup.createTextbookMarc(new String[][] { { "20", "a", TEST_TK_ISBN },
                { "245", "a", "HIDDEN BY TIME SEEING THE PHYSICAL WORLD WITH HIGH SPEED CAMERAS EVENTS 123457" } });
            marcTE.setMaterialType(5);


            BibAssetXML xml1 = ResourceManagerHelper.convertTextbookMarcToAssetXml(marcTE, rmtContainer);
            BibMaster bibTE = BibMaster.createBibMaster(false, 4);
            bibTE.updateXmlData(xml1);
            bibTE = EJBHelper.updateAndForceWriteTestOnly(bibTE);
            ba = bibTE.getBibAsset();// bibTE
            ba.setSupplementStatus(new Long(0));
            ba.setParentBibID(bibID);// bibTE parent
            ba = EJBHelper.updateAndForceWriteTestOnly(ba);
            Long bibIDTE = bibTE.getBibID();

            // should not find a match - title is longer than 80 char
            try
            {
                BibMaster.findByTextbookMatchingRules_Asset(marc, bibID, true, null, 0);
                fail("Should not find either - title length is greater than 80 and will not match and bibID is ignored");
            }
            catch (FinderException fe)
            {
                // this is just fine
            }


            // should not match on a title that differs only past 80 char
            try
            {
                BibMaster.findByTextbookMatchingRules_Asset(marcTE, bibIDTE, true, bibID, 1);
                fail("Should not find this bib ID - title shouldnt match even past 80 char");
            }
            catch (FinderException fe)
            {
                // this is just fine
            }

        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Strict counterpart: each ISBN alone matches, but once the ISBN is gone no match is allowed.
     */
    public void testFindByTextbookMatchingStrictMultipleISBNs_Asset() throws Exception
    {    
        try 
        {
            setup.trackAdds();
            String[] testISBNs = RandomHelper.getISBNs(2);
            TextbookMarc marc = setup.createTextbookMarc(new String[][] { { "20", "a", testISBNs[0] },
                { "20", "a", testISBNs[1] }, { "245", "a", RandomHelper.getTitle() } });

            ResourceManagerTextbookContainer rmtContainer = new ResourceManagerTextbookContainer(null,null,null,null,null,null,null);
            BibAssetXML xml = ResourceManagerHelper.convertTextbookMarcToAssetXml(marc,rmtContainer);
            BibMaster bib = BibMaster.createBibMaster(false, 4);
            bib.updateXmlData(xml);            
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            Long bibID = bib.getBibID();   
            BibMaster bmMatch;

            // check each ISBN is set - each will match
            marc.deleteTag(20, true);
            marc.addTag(marc.createSubfieldTag(20, ' ', ' ', 'a', testISBNs[0]));
            // Same object as marc, not a copy; once the 020 tags are deleted below, marc2 carries
            // no ISBN, and the final strict lookup relies on that.
            TextbookMarc marc2 = marc;
            bmMatch = BibMaster.findByTextbookMatchingRules_Asset(marc, null, true, null, 0);

            assertEquals("Wrong Bib", bibID, bmMatch.getBibID());

            marc.deleteTag(20, true);
            marc.addTag(marc.createSubfieldTag(20, ' ', ' ', 'a', testISBNs[1]));
            bmMatch = BibMaster.findByTextbookMatchingRules_Asset(marc, null, true, null, 0);
            assertEquals("Wrong Bib", bibID, bmMatch.getBibID());

            // As in the relaxed test, both sides lose their ISBN here; under strict rules a record
            // with no ISBN must not match.
            marc.deleteTag(20, true);
            // should NO LONGER MATCH because marc2 has no ISBN to match
            xml = ResourceManagerHelper.convertTextbookMarcToAssetXml(marc, rmtContainer);
            bib.updateXmlData(xml);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            try
            {
                bmMatch = BibMaster.findByTextbookMatchingRules_Asset(marc2,null, true,null,0);
                fail("Should not find");
            }
            catch (FinderException f)
            {
                // correct
            }



        }

        finally
        {
            setup.removeAdds();
        }
    } 

    /**
     * An exact title with a conflicting ISBN must match under neither rule set.
     */
    public void testFindDuplicateTitleDoesNotMatchOnATitleWithAnISBN_Asset() throws Exception
    {
        try 
        {
            setup.trackAdds();

            BibAssetXML xml;
            BibMaster bib;
            SubfieldTag tag;
            Subfield sub;

            String MATCHING_TITLE = "Test Find Duplicate" + RandomHelper.getChars(5);

            TextbookMarc perfectMarc;

            perfectMarc = new TextbookMarc(2);
            tag = perfectMarc.createSubfieldTag(245, '0', '0');
            sub = new Subfield('a', MATCHING_TITLE);
            tag.addSubfield(sub);
            perfectMarc.addTag(tag);
            tag = perfectMarc.createSubfieldTag(20, '0', '0');
            sub = new Subfield('a', RandomHelper.getISBN());
            tag.addSubfield(sub);
            perfectMarc.addTag(tag);
            ResourceManagerTextbookContainer rmtContainer = new ResourceManagerTextbookContainer(null,null,null,null,null,null,null);
            xml = ResourceManagerHelper.convertTextbookMarcToAssetXml(perfectMarc,rmtContainer);
            bib = BibMaster.createBibMaster(false, 4);
            bib.updateXmlData(xml);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            // now try to find a match with a changed ISBN - should not match
            perfectMarc = new TextbookMarc(2);
            tag = perfectMarc.createSubfieldTag(245, '0', '0');
            sub = new Subfield('a', MATCHING_TITLE);
            tag.addSubfield(sub);
            perfectMarc.addTag(tag);
            tag = perfectMarc.createSubfieldTag(20, '0', '0');
            sub = new Subfield('a', "0-937175-59-5");
            tag.addSubfield(sub);
            perfectMarc.addTag(tag);

            try
            {
                BibMaster.findByTextbookMatchingRules_Asset(perfectMarc,null, true,null,0);
                fail("Expected an exception");
            }
            catch (FinderException fex)
            {
                // this is fine
            }

            // relaxed rules should not match either
            try
            {
                BibMaster.findByTextbookMatchingRules_Asset(perfectMarc, null, false, null, 0);
                fail("Expected an exception");
            }
            catch (FinderException fex)
            {
                // this is fine
            }
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public static void main(String[] args)
    {
        // Logging is configured before the runner starts, so output from the tests is set up when
        // it begins.
        DestinyConfigurator.configure();
        String[] testCaseName = { BibMasterTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Returns the tests of this class wrapped in the entity test setup.
     */
    public static Test suite() {
       String testType = System.getProperty("test_type");
       TestSuite newSuite = new TestSuite();

       //if a test type is specified or the new test suite is empty, create a test suite for all specific tests.
       if (testType != null || newSuite.countTestCases() < 1)
          newSuite = getSpecificTestMethods(BibMasterTest.class);


      // The test methods reach the database through this static field, so suite() must run before
      // any of them.
      setup = new EntityTestSetup(newSuite);
      return setup;
    }

    public void testFindDuplicateTitleMatchesOnATitleWithNoISBN_Asset()
            throws Exception
    {
        try
        {
            setup.trackAdds();
            // Five random characters keep the title from matching bibs already in the database.
            String MATCHING_TITLE = "Test Find Duplicate"
                + RandomHelper.getChars(5);

            TextbookMarc perfectMarc = new TextbookMarc(2);
            SubfieldTag titleTag = perfectMarc.createSubfieldTag(245, '0','0');
            Subfield sub = new Subfield('a', MATCHING_TITLE);
            titleTag.addSubfield(sub);
            perfectMarc.addTag(titleTag);

            ResourceManagerTextbookContainer rmtContainer =
                new ResourceManagerTextbookContainer(null, null, null, null,
                                                     null, null, null);
            BibAssetXML xml = ResourceManagerHelper.convertTextbookMarcToAssetXml(perfectMarc, rmtContainer);

            BibMaster bib = BibMaster.createBibMaster(false, 4);
            bib.updateXmlData(xml);
            // Keep the returned instance and read the bib ID from it, after the forced write.
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);

            Long bibID = bib.getBibID();
            SubfieldTag isbnTag = perfectMarc.createSubfieldTag(20, '0','0');
            sub = new Subfield('a',"0-937175-59-5");
            isbnTag.addSubfield(sub);
            perfectMarc.addTag(isbnTag);

            // The stored bib has no ISBN, but the lookup MARC now carries one. With the third
            // argument false the title alone still finds the bib; with true the same lookup must
            // throw FinderException.
            assertEquals(bibID, BibMaster.findByTextbookMatchingRules_Asset(perfectMarc, null, false, null, 0).getBibID());
            try
            {
                BibMaster.findByTextbookMatchingRules_Asset(perfectMarc, null, true, null, 0);
                fail("Expected an exception");
            }
            catch (FinderException fex)
            {
                // this is what we expect
            }
        }
        finally
        {
            // Rows added since trackAdds are removed even when an assertion fails, so later tests
            // start from the same data.
            setup.removeAdds();
        }
    }

    /**
     * Each added bib pins one pair of computed ebook flags: type 2 gives 0/0, type 4 gives 0/1,
     * type 3 gives 0/0, type 3 with subtype 157 gives 0/1, and a resold type 4 gives 1/0.
     */
    public void testAddEBookUpdatesComputedFields()
        throws Exception
    {
        try
        {
            setup.trackAdds();
            TestBibAndCopy book = TestBibAndCopy.getInstance();
            book.setBibType(2);
            setup.add(book);
            assertEquals("BibMaster row should exist", 1L, DbUtil.getQueryCount(
                setup.getConnection(),
                    "SELECT COUNT(*) FROM BibMaster WHERE BibID = "
                    + book.getBibID() + " AND udLanvalixEbook = 0"
                    + " AND udNonLanvalixEbook = 0"));

            TestBibAndCopy ebook = TestBibAndCopy.getInstance();
            ebook.setBibType(4);
            setup.add(ebook);
            assertEquals("BibMaster row should exist", 1L, DbUtil.getQueryCount(
                setup.getConnection(),
                    "SELECT COUNT(*) FROM BibMaster WHERE BibID = "
                    + ebook.getBibID() + " AND udLanvalixEbook = 0"
                    + " AND udNonLanvalixEbook = 1"));

            TestBibAndCopy computer = TestBibAndCopy.getInstance();
            computer.setBibType(3);
            setup.add(computer);
            assertEquals("BibMaster row should exist", 1L, DbUtil.getQueryCount(
                setup.getConnection(),
                    "SELECT COUNT(*) FROM BibMaster WHERE BibID = "
                    + computer.getBibID() + " AND udLanvalixEbook = 0"
                    + " AND udNonLanvalixEbook = 0"));

            TestBibAndCopy computerInteractive = TestBibAndCopy.getInstance();
            computerInteractive.setBibType(3);
            // Only the subtype differs from the previous case, yet the expected non-Lanvalix flag
            // flips to 1.
            computerInteractive.getTestBib().setBibSubTypeID(157);
            setup.add(computerInteractive);
            assertEquals("BibMaster row should exist", 1L, DbUtil.getQueryCount(
                setup.getConnection(),
                    "SELECT COUNT(*) FROM BibMaster WHERE BibID = "
                    + computerInteractive.getBibID() + " AND udLanvalixEbook = 0"
                    + " AND udNonLanvalixEbook = 1"));

            TestBibAndCopy resold = TestBibAndCopy.getInstance();
            resold.setBibType(4);
            // Same bib type as the plain ebook above, but the resold flag moves the 1 to
            // udLanvalixEbook.
            resold.getTestBib().resoldShelfBib = true;
            setup.add(resold);
            assertEquals("BibMaster row should exist", 1L, DbUtil.getQueryCount(
                setup.getConnection(),
                    "SELECT COUNT(*) FROM BibMaster WHERE BibID = "
                    + resold.getBibID() + " AND udLanvalixEbook = 1"
                    + " AND udNonLanvalixEbook = 0"));
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Adding an ebook to the site, or updating its MARC data, must clear the
     * site's cached browse version; adding or updating a book must not.
     */
    public void testUniversalDiscovery_UpdateMarc_EBook_AttachedToSite_ShouldUpdateInitialResultsVersion()
        throws Exception
    {
        Long siteID = setup.getSiteID();
        try
        {
            setup.trackAdds();

            /*
             * START:
             * make sure the current cached version is not set to something
             * making it impossible to determine if it was updated...
             */
            Long browseVersion = UniversalDiscoveryMcFeelyVersionHelper.getBrowseVersion(siteID);
            // The version must start out null, so that a null read later proves the version was
            // cleared.
            assertNull(browseVersion);
            // Any non-null value works here. The current time only gives a value that can be told
            // apart from null.
            Long VERSION = new Long(System.currentTimeMillis());
            UniversalDiscoveryMcFeelyVersionHelper.setBrowseVersion(siteID, VERSION);
            browseVersion = UniversalDiscoveryMcFeelyVersionHelper.getBrowseVersion(siteID);
            assertEquals(VERSION, browseVersion);
            /*
             * END.
             */

            TestBibAndCopy bibEbook = TestBibAndCopy.getInstance();
            bibEbook.setBibType(BibType.Type.EBOOK);
            setup.add(bibEbook);

            browseVersion = UniversalDiscoveryMcFeelyVersionHelper.getBrowseVersion(siteID);
            // Adding an ebook to the site must have cleared the version.
            assertNull(browseVersion);
            UniversalDiscoveryMcFeelyVersionHelper.setBrowseVersion(siteID, VERSION);
            browseVersion = UniversalDiscoveryMcFeelyVersionHelper.getBrowseVersion(siteID);
            assertEquals(VERSION, browseVersion);

            BibMarc marc = bibEbook.testBib.getBibMarc();
            marc.addTag(marc.createSubfieldTag(600, ' ', ' ', 'a', "This is some subject"));
            BibMaster bm = BibMaster.findByPrimaryKey(bibEbook.getBibID());
            bm.updateMARCData(marc);
            // The forced write makes the update take effect before the version is read again.
            bm = EJBHelper.updateAndForceWriteTestOnly(bm);

            browseVersion = UniversalDiscoveryMcFeelyVersionHelper.getBrowseVersion(siteID);
            assertNull(browseVersion);
            // Reset the version so that the equality checks below show that adding and updating a
            // plain book leave it alone.
            UniversalDiscoveryMcFeelyVersionHelper.setBrowseVersion(siteID, VERSION);

            TestBibAndCopy book = TestBibAndCopy.getInstance();
            book.setBibType(BibType.Type.BOOK);
            setup.add(book);

            browseVersion = UniversalDiscoveryMcFeelyVersionHelper.getBrowseVersion(siteID);
            assertEquals(VERSION, browseVersion);

            BibMarc marc2 = book.testBib.getBibMarc();
            marc2.addTag(marc2.createSubfieldTag(600, ' ', ' ', 'a', "This is some subject"));
            bm = BibMaster.findByPrimaryKey(book.getBibID());
            bm.updateMARCData(marc2);
            bm = EJBHelper.updateAndForceWriteTestOnly(bm);

            browseVersion = UniversalDiscoveryMcFeelyVersionHelper.getBrowseVersion(siteID);
            assertEquals(VERSION, browseVersion);
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Updating a bib's MARC data must clear the cached MARC site info version
     * of that bib's document; adding or updating another bib must leave it alone.
     */
    public void testUniversalDiscovery_UpdateMarc_MarcSiteInfoCacheVersion()
        throws Exception
    {
        try
        {
            setup.trackAdds();

            TestBibAndCopy bib = TestBibAndCopy.getInstance();
            setup.add(bib);
            // The document key for the MARC site info version is the test bib's SHA-1.
            String docID = bib.getTestBib().getSha1();
            Long version = UniversalDiscoveryMcFeelyVersionHelper.getMarcSiteInfoVersion(docID);
            assertNull(version);
            Long VERSION = new Long(System.currentTimeMillis());
            UniversalDiscoveryMcFeelyVersionHelper.setMarcSiteInfoVersion(docID, VERSION);
            version = UniversalDiscoveryMcFeelyVersionHelper.getMarcSiteInfoVersion(docID);
            assertEquals(VERSION, version);

            TestBibAndCopy bibEbook = TestBibAndCopy.getInstance();
            bibEbook.setBibType(BibType.Type.EBOOK);
            setup.add(bibEbook);
            version = UniversalDiscoveryMcFeelyVersionHelper.getMarcSiteInfoVersion(docID);
            // Adding a different bib must leave this document's version in place.
            assertEquals(VERSION, version);

            BibMarc marc = bib.testBib.getBibMarc();
            marc.addTag(marc.createSubfieldTag(600, ' ', ' ', 'a', "This is some subject"));
            BibMaster bm = BibMaster.findByPrimaryKey(bib.getBibID());
            bm.updateMARCData(marc);
            bm = EJBHelper.updateAndForceWriteTestOnly(bm);

            version = UniversalDiscoveryMcFeelyVersionHelper.getMarcSiteInfoVersion(docID);
            // Updating this bib's MARC must clear the version stored under the key read before the
            // change.
            assertNull(version);

            // The key is read again after the MARC change, and the entry under that key must also
            // be empty before it is set again.
            docID = bib.getTestBib().getSha1();
            version = UniversalDiscoveryMcFeelyVersionHelper.getMarcSiteInfoVersion(docID);
            assertNull(version);
            UniversalDiscoveryMcFeelyVersionHelper.setMarcSiteInfoVersion(docID, VERSION);

            BibMarc marc2 = bibEbook.testBib.getBibMarc();
            marc2.addTag(marc2.createSubfieldTag(600, ' ', ' ', 'a', "This is some subject"));
            bm = BibMaster.findByPrimaryKey(bibEbook.getBibID());
            bm.updateMARCData(marc2);
            bm = EJBHelper.updateAndForceWriteTestOnly(bm);

            version = UniversalDiscoveryMcFeelyVersionHelper.getMarcSiteInfoVersion(docID);
            // Updating another bib's MARC leaves this document's version untouched.
            assertEquals(VERSION, version);
        }
        finally
        {
            setup.removeAdds();
        }
    }


    public void testUniversalDiscovery_ResoldUpdateThroughReconcillationJob()
        throws Exception
    {
        Long siteID = setup.getSiteID();

        try
        {
            setup.trackAdds();

            TestBibAndCopy bib = TestBibAndCopy.getInstance();
            // Only a resold bib is used here, because the change below updates its resold material
            // type.
            bib.testBib.setResoldShelfBib(true);
            setup.add(bib);
            String docID = bib.getTestBib().getSha1();
            Long version = UniversalDiscoveryMcFeelyVersionHelper.getMarcSiteInfoVersion(docID);
            assertNull(version);

            Long browseVersion = UniversalDiscoveryMcFeelyVersionHelper.getBrowseVersion(siteID);
            // Both versions must start out null, so that the null checks at the end prove they
            // were cleared.
            assertNull(browseVersion);

            Long VERSION = new Long(System.currentTimeMillis());
            UniversalDiscoveryMcFeelyVersionHelper.setMarcSiteInfoVersion(docID, VERSION);
            UniversalDiscoveryMcFeelyVersionHelper.setBrowseVersion(siteID, VERSION);
            version = UniversalDiscoveryMcFeelyVersionHelper.getMarcSiteInfoVersion(docID);
            assertEquals(VERSION, version);
            browseVersion = UniversalDiscoveryMcFeelyVersionHelper.getBrowseVersion(siteID);
            assertEquals(VERSION, browseVersion);

            // simulate the reconcillation job running
            BibMaster bm = BibMaster.findByPrimaryKey(bib.getBibID());
            // Changing the resold material type on its own must clear both the document's MARC
            // site info version and the site's browse version.
            bm.setResoldMaterialType(2);
            bm = EJBHelper.updateAndForceWriteTestOnly(bm);

            version = UniversalDiscoveryMcFeelyVersionHelper.getMarcSiteInfoVersion(docID);
            assertNull(version);
            browseVersion = UniversalDiscoveryMcFeelyVersionHelper.getBrowseVersion(siteID);
            assertNull(browseVersion);
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * A new textbook has no legacy cover; once the legacy cover flag is set,
     * a fresh lookup of the bib reports it.
     * @throws Exception
     */
    public void testRMConversionLegacyTextbookImage()
            throws Exception
    {
        try
        {
            setup.trackAdds();

            TestTextbookBibAndCopy bib = TestTextbookBibAndCopy.getInstance();
            setup.add(bib);

            BibMaster bm = BibMaster.findByPrimaryKey(bib.getBibID());
            assertFalse(bm.isLegacyTextbookCover());

            // No explicit write follows this call. The separate lookup below must still report the
            // flag.
            bm.setLegacyTextbookCover(true);

            BibMaster bm2 = BibMaster.findByPrimaryKey(bib.getBibID());
            assertTrue(bm2.isLegacyTextbookCover());
        }
        finally
        {
            setup.removeAdds();
        }
    }
}
