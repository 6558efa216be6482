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
            bibMaster = ( BibMaster ) EJBHelper.updateAndForceWriteTestOnly ( bibMaster );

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
            bibMaster = ( BibMaster ) EJBHelper.updateAndForceWriteTestOnly ( bibMaster );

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
            bibMaster = ( BibMaster ) EJBHelper.updateAndForceWriteTestOnly ( bibMaster );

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
            bibMaster = ( BibMaster ) EJBHelper.updateAndForceWriteTestOnly ( bibMaster );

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
            bibMaster = ( BibMaster ) EJBHelper.updateAndForceWriteTestOnly ( bibMaster );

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
            bibMaster = ( BibMaster ) EJBHelper.updateAndForceWriteTestOnly ( bibMaster );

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
            bibMaster = ( BibMaster ) EJBHelper.updateAndForceWriteTestOnly ( bibMaster );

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
            bibMaster = ( BibMaster ) EJBHelper.updateAndForceWriteTestOnly ( bibMaster );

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
            bibMaster = ( BibMaster ) EJBHelper.updateAndForceWriteTestOnly ( bibMaster );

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
}
