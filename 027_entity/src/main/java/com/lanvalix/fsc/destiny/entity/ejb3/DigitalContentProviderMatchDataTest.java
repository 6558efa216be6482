/*
 * Exercises the DigitalContentProviderMatchData entity through its static create, find, update and
 * remove calls. The tests cover creation, lookup by primary key, provider, bib type and the
 * four-field detection key, editing, deletion, whole-VO replacement, whitespace trimming of
 * detection data and rejection of duplicates. Providers come from TestDigitalContentProvider
 * fixtures and are registered with one static EntityTestSetup. That setup also supplies the JDBC
 * connection the tests use for raw SQL row counts. Every test opens with trackAdds and closes with
 * removeAdds in a finally block, and tearDown empties the match data table. Because setup is
 * assigned only in suite(), suite() must run before any test method.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestDigitalContentProvider;
import com.lanvalix.fsc.destiny.entity.data.TestDigitalContentProviderMatchData;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * JUnit 3 style test case: each public testXxx method is one case, and the constructor argument
 * picks the case.
 */
public final class DigitalContentProviderMatchDataTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Shared by every test instance because JUnit builds one instance per method. It stays null
     * until suite() wraps the suite, so running a test without suite() fails at the first setup
     * call.
     */
    private static EntityTestSetup setup = null;

    /**
     * The name is the test method JUnit will invoke for this instance, as used by the explicit
     * construction in suite().
     */
    public DigitalContentProviderMatchDataTest(String name) {
        super(name);
    }

    /**
     * Removes every provider before each test, so the only providers present are the ones the test
     * adds itself.
     */
    @Override
    public void setUp() throws Exception {
        super.setUp();

        EntityTestSetup.removeAllDigitalContentProviders();
    }

    /**
     * Deletes every match data row with raw SQL rather than through the entity. Whole-table counts
     * such as in testFindByBibType and testCreate_DuplicateDetectionDataNotAllowed therefore start
     * from zero in the next test. It runs before super.tearDown so the shared connection is used
     * while the setup is still active.
     */
    @Override
    public void tearDown() throws Exception {
        DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM DigitalContentProviderMatchData");

        super.tearDown();
    }

    /**
     * The expected count of 2 for p1 relies on the default fixture already carrying one match data
     * record. With that, p1 has one record from its fixture plus the Safari Montage record
     * attached here. p2's record must not be counted, which checks that the finder filters by
     * provider ID.
     */
    public void testByProviderID() throws Exception {
        try {
            setup.trackAdds();
            TestDigitalContentProvider p1 = TestDigitalContentProvider.getInstance();
            setup.add(p1);

            TestDigitalContentProvider p2 = TestDigitalContentProvider.getInstance();
            setup.add(p2);
            // The Safari Montage fixture is reassigned to p1 before it is added, so it is stored
            // under p1 and not under a provider of its own.
            TestDigitalContentProviderMatchData md = TestDigitalContentProviderMatchData.createSafariMontage();
            md.setDigitalContentProviderID(p1.getDigitalContentProviderID());
            setup.add(md);

            Collection<DigitalContentProviderMatchData> mds =
                  DigitalContentProviderMatchData.findAllByProviderID(p1.getDigitalContentProviderID());

            assertEquals(2, mds.size());
        }
        finally {
            setup.removeAdds();
        }
    }

    /**
     * Creates a record straight from a VO and checks it three ways: on the returned entity, on a
     * fresh findByPrimaryKey load, and with a raw SQL count on the stored columns.
     */
    public void testCreate() throws Exception {
        try {
            setup.trackAdds();

            TestDigitalContentProvider provider = TestDigitalContentProvider.getInstance();
            setup.add(provider);

            // EJBHelper.getVO builds an empty VO of the given class. The cast is needed because
            // its declared return type is not the VO type.
            DigitalContentProviderMatchDataVO vo =
                  (DigitalContentProviderMatchDataVO) EJBHelper.getVO(DigitalContentProviderMatchDataVO.class);
            assertNotNull("should have created a vo", vo);
            vo.setDigitalContentProviderID(provider.getDigitalContentProviderID());
            vo.setBibType(5);
            vo.setDetectionData("detection data");
            vo.setSubfield('f');
            vo.setTagNumber(899);

            // The VO carries no primary key. The assertions below expect create to assign one and
            // to expose it through getDigitalContentProviderMatchDataID, getPK and getPrimaryKey
            // alike.
            DigitalContentProviderMatchData matchData = DigitalContentProviderMatchData.create(vo);

            assertNotNull("provider should have been created", matchData);
            assertNotNull("should have a primary key", matchData.getDigitalContentProviderMatchDataID());
            assertEquals("PK method", matchData.getPrimaryKey(), matchData.getPK());
            assertEquals("primaryKey method", matchData.getPrimaryKey(), matchData.getPrimaryKey());
            assertEquals("bibType", 5, matchData.getBibType());
            assertEquals("detectionData", "detection data", matchData.getDetectionData());
            assertEquals("subfield", 'f', matchData.getSubfield());
            assertEquals("tagNumber", 899, matchData.getTagNumber());
            assertEquals("providerID", provider.getDigitalContentProviderID(), matchData.getDigitalContentProviderID());

            // A new lookup by the assigned key repeats the same checks, proving the values were
            // persisted and not just kept on the object create returned.
            matchData = DigitalContentProviderMatchData.findByPrimaryKey(matchData.getDigitalContentProviderMatchDataID());
            assertNotNull("provider should have been created", matchData);
            assertNotNull("should have a primary key", matchData.getDigitalContentProviderMatchDataID());
            assertEquals("PK method", matchData.getPrimaryKey(), matchData.getPK());
            assertEquals("primaryKey method", matchData.getPrimaryKey(), matchData.getPrimaryKey());
            assertEquals("bibType", 5, matchData.getBibType());
            assertEquals("detectionData", "detection data", matchData.getDetectionData());
            assertEquals("subfield", 'f', matchData.getSubfield());
            assertEquals("tagNumber", 899, matchData.getTagNumber());
            assertEquals("providerID", provider.getDigitalContentProviderID(), matchData.getDigitalContentProviderID());

            // Counts rows matching the key and all four column values, so a count of 1 means each
            // column was written as set. The N'...' literals are SQL national character strings,
            // matching the Unicode text columns.
            assertEquals("wrong column data",
                         1,
                         DbUtil.getQueryCount(setup.getConnection(),
                                              "SELECT COUNT(*) FROM DigitalContentProviderMatchData WHERE DigitalContentProviderMatchDataID = "
                                                    + matchData.getDigitalContentProviderMatchDataID() +
                                                    " " + "AND DetectionData = N'detection data' " +
                                                    "AND BibType = " + 5 + " " + "AND TagNumber = 899" +
                                                    "AND Subfield = N'f'"));
        }
        finally {
            setup.removeAdds();
        }
    }

    /**
     * Loads the record that the provider fixture created, changes all four detection fields, saves
     * it with EJBHelper.update, then reloads and checks through both the entity and raw SQL.
     */
    public void testEdit() throws Exception {
        try {
            setup.trackAdds();

            // now setup the provider
            TestDigitalContentProvider testProvider = TestDigitalContentProvider.getInstance();
            setup.add(testProvider);

            // edit the match data
            DigitalContentProviderMatchData md =
                  DigitalContentProviderMatchData.findByPrimaryKey(testProvider.getDigitalContentProviderMatchDataID());

            // Every value differs from the VO used in testCreate, so a stale row cannot pass these
            // assertions by chance.
            md.setBibType(1);
            md.setTagNumber(894);
            md.setSubfield('z');
            md.setDetectionData("detect me");

            // Persists the changed entity. Without this call, the reload below would still return
            // the fixture's original values.
            EJBHelper.update(md);

            DigitalContentProviderMatchData matchData =
                  DigitalContentProviderMatchData.findByPrimaryKey(md.getDigitalContentProviderMatchDataID());

            // These assertions go through a separate findByPrimaryKey load, so they read what was
            // persisted and not the edited md object.
            assertEquals("bibType", 1, matchData.getBibType());
            assertEquals("detectionData", "detect me", matchData.getDetectionData());
            assertEquals("subfield", 'z', matchData.getSubfield());
            assertEquals("tagNumber", 894, matchData.getTagNumber());

            // Same column-by-column row count as in testCreate, now with the edited values.
            assertEquals("wrong column data",
                         1,
                         DbUtil.getQueryCount(setup.getConnection(),
                                              "SELECT COUNT(*) FROM DigitalContentProviderMatchData WHERE DigitalContentProviderMatchDataID = "
                                                    + matchData.getDigitalContentProviderMatchDataID() +
                                                    " " + "AND DetectionData = N'detect me' " +
                                                    "AND BibType = " + 1 + " " + "AND TagNumber = 894" +
                                                    "AND Subfield = N'z'"));
        }
        finally {
            setup.removeAdds();
        }
    }

    /**
     * Checks that remove by primary key deletes exactly one row. Raw SQL counts are taken before
     * and after the removal.
     */
    public void testDelete() throws Exception {
        // The connection is taken before the try block and used for both counts, so the before and
        // after queries run on the same connection.
        Connection conn = setup.getConnection();
        try {
            setup.trackAdds();
            TestDigitalContentProvider testProvider = TestDigitalContentProvider.getInstance();
            setup.add(testProvider);

            // Index 0 is the match data record created along with the fixture provider, and the
            // one the count below expects to find.
            TestDigitalContentProviderMatchData md = testProvider.getMatchdataRecord(0);

            assertEquals("match data should be in the database",
                         1,
                         DbUtil.getQueryCount(conn,
                                              "SELECT COUNT(*) FROM DigitalContentProviderMatchData WHERE DigitalContentProviderMatchDataID = "
                                                    + md.getDigitalContentProviderMatchDataID()));

            // Removes the row by its key through the static entity call, not through the fixture.
            DigitalContentProviderMatchData.remove(md.getDigitalContentProviderMatchDataID());

            assertEquals("match data should be in the database",
                         0,
                         DbUtil.getQueryCount(conn,
                                              "SELECT COUNT(*) FROM DigitalContentProviderMatchData WHERE DigitalContentProviderMatchDataID = "
                                                    + md.getDigitalContentProviderMatchDataID()));
        }
        finally {
            setup.removeAdds();
        }
    }

    /**
     * Verifies trimming in two places: detection data with leading and trailing spaces is stored
     * trimmed, and a finder called with the untrimmed string still matches the trimmed row.
     */
    public void testNormalizeDetectionData() throws Exception {
        try {
            setup.trackAdds();
            TestDigitalContentProvider testProvider1 = TestDigitalContentProvider.getInstance();
            // Only the detection data is asserted on. The padded provider name is set but never
            // checked.
            testProvider1.setName(" A name with spaces ");
            testProvider1.setBibType(2);
            testProvider1.setTagNumber(888);
            testProvider1.setSubfield('a');
            testProvider1.setDetectionData(" Provider 1 with spaces ");
            setup.add(testProvider1);

            DigitalContentProviderMatchData md =
                  DigitalContentProviderMatchData.findByPrimaryKey(testProvider1.getMatchdataRecord(0).getDigitalContentProviderMatchDataID());

            // " Provider 1 with spaces " should come back as "Provider 1 with spaces", with both
            // ends trimmed and the inner spaces kept.
            assertEquals("Detection data not normalized",
                         "Provider 1 with spaces",
                         md.getDetectionData());

            // The finder reports no match by throwing FinderException. That exception is turned
            // into a readable failure, so the only accepted outcome is a match on the padded key.
            try {
                md = DigitalContentProviderMatchData.findByDetectionData(2, 888, 'a', " Provider 1 with spaces ");
            }
            catch (FinderException ex) {
                fail("Normalization on finder string failed.");
            }
            assertNotNull(md);

        }
        finally {
            setup.removeAdds();
        }
    }

    /**
     * Three providers whose detection keys differ from the target only in chosen fields. Provider
     * 1 differs in bib type (2) and provider 3 in tag number (887), so only provider 2 matches the
     * key (4, 888, 'a', "Provider 1").
     */
    public void testFindByDetectionData_FilterOnBibType() throws Exception {
        try {
            setup.trackAdds();
            TestDigitalContentProvider testProvider1 = TestDigitalContentProvider.getInstance();
            testProvider1.setName(" A name with spaces ");
            testProvider1.setBibType(2);
            testProvider1.setTagNumber(888);
            testProvider1.setSubfield('a');
            testProvider1.setDetectionData("Provider 1");
            setup.add(testProvider1);

            TestDigitalContentProvider testProvider2 = TestDigitalContentProvider.getInstance();
            testProvider2.setName(" A name with spaces ");
            testProvider2.setBibType(4);
            testProvider2.setTagNumber(888);
            testProvider2.setSubfield('a');
            testProvider2.setDetectionData("Provider 1");
            setup.add(testProvider2);

            TestDigitalContentProvider testProvider3 = TestDigitalContentProvider.getInstance();
            testProvider3.setName(" A name with spaces ");
            testProvider3.setBibType(4);
            testProvider3.setTagNumber(887);
            testProvider3.setSubfield('a');
            testProvider3.setDetectionData("Provider 1");
            setup.add(testProvider3);


            // Arguments are bib type, tag number, subfield and detection data. The finder returns
            // a single entity, so the test expects exactly one row to match all four.
            DigitalContentProviderMatchData md = DigitalContentProviderMatchData.findByDetectionData(4, 888, 'a', "Provider 1");

            assertEquals("Wrong provider found",
                         testProvider2.getDigitalContentProviderMatchDataID(),
                         md.getDigitalContentProviderMatchDataID());
        }
        finally {
            setup.removeAdds();
        }
    }

    /**
     * Provider 1 differs from the key only in tag number (888), and provider 3 differs in both bib
     * type (2) and tag number. Only provider 2 matches the key (4, 887, 'a', "Provider 1").
     */
    public void testFindByDetectionData_FilterOnTagNum() throws Exception {
        try {
            setup.trackAdds();
            TestDigitalContentProvider testProvider1 = TestDigitalContentProvider.getInstance();
            testProvider1.setName(" A name with spaces ");
            testProvider1.setBibType(4);
            testProvider1.setTagNumber(888);
            testProvider1.setSubfield('a');
            testProvider1.setDetectionData("Provider 1");
            setup.add(testProvider1);

            TestDigitalContentProvider testProvider2 = TestDigitalContentProvider.getInstance();
            testProvider2.setName(" A name with spaces ");
            testProvider2.setBibType(4);
            testProvider2.setTagNumber(887);
            testProvider2.setSubfield('a');
            testProvider2.setDetectionData("Provider 1");
            setup.add(testProvider2);

            TestDigitalContentProvider testProvider3 = TestDigitalContentProvider.getInstance();
            testProvider3.setName(" A name with spaces ");
            testProvider3.setBibType(2);
            testProvider3.setTagNumber(887);
            testProvider3.setSubfield('a');
            testProvider3.setDetectionData("Provider 1");
            setup.add(testProvider3);


            // The tag number 887 is the field that separates provider 2 from provider 1 here.
            DigitalContentProviderMatchData md = DigitalContentProviderMatchData.findByDetectionData(4, 887, 'a', "Provider 1");

            assertEquals("Wrong provider found",
                         testProvider2.getDigitalContentProviderMatchDataID(),
                         md.getDigitalContentProviderMatchDataID());
        }
        finally {
            setup.removeAdds();
        }
    }

    /**
     * Provider 1 differs only in subfield ('a'), and provider 3 shares the subfield 'b' but has
     * detection data "Provider 2". Only provider 2 matches the key (4, 888, 'b', "Provider 1").
     */
    public void testFindByDetectionData_FilterOnSubfield() throws Exception {
        try {
            setup.trackAdds();
            TestDigitalContentProvider testProvider1 = TestDigitalContentProvider.getInstance();
            testProvider1.setName(" A name with spaces ");
            testProvider1.setBibType(4);
            testProvider1.setTagNumber(888);
            testProvider1.setSubfield('a');
            testProvider1.setDetectionData("Provider 1");
            setup.add(testProvider1);

            TestDigitalContentProvider testProvider2 = TestDigitalContentProvider.getInstance();
            testProvider2.setName(" A name with spaces ");
            testProvider2.setBibType(4);
            testProvider2.setTagNumber(888);
            testProvider2.setSubfield('b');
            testProvider2.setDetectionData("Provider 1");
            setup.add(testProvider2);

            TestDigitalContentProvider testProvider3 = TestDigitalContentProvider.getInstance();
            testProvider3.setName(" A name with spaces ");
            testProvider3.setBibType(4);
            testProvider3.setTagNumber(888);
            testProvider3.setSubfield('b');
            testProvider3.setDetectionData("Provider 2");
            setup.add(testProvider3);


            // Subfield 'b' rules out provider 1, and "Provider 1" rules out provider 3.
            DigitalContentProviderMatchData md = DigitalContentProviderMatchData.findByDetectionData(4, 888, 'b', "Provider 1");

            assertEquals("Wrong provider found",
                         testProvider2.getDigitalContentProviderMatchDataID(),
                         md.getDigitalContentProviderMatchDataID());
        }
        finally {
            setup.removeAdds();
        }
    }

    /**
     * Provider 1 differs in subfield and detection data, and provider 3 differs only in bib type
     * (2). Only provider 2 matches the key (4, 888, 'b', "Provider 2").
     */
    public void testFindByDetectionData_FilterOnDetectionData() throws Exception {
        try {
            setup.trackAdds();
            TestDigitalContentProvider testProvider1 = TestDigitalContentProvider.getInstance();
            testProvider1.setName(" A name with spaces ");
            testProvider1.setBibType(4);
            testProvider1.setTagNumber(888);
            testProvider1.setSubfield('a');
            testProvider1.setDetectionData("Provider 1");
            setup.add(testProvider1);

            TestDigitalContentProvider testProvider2 = TestDigitalContentProvider.getInstance();
            testProvider2.setName(" A name with spaces ");
            testProvider2.setBibType(4);
            testProvider2.setTagNumber(888);
            testProvider2.setSubfield('b');
            testProvider2.setDetectionData("Provider 2");
            setup.add(testProvider2);

            TestDigitalContentProvider testProvider3 = TestDigitalContentProvider.getInstance();
            testProvider3.setName(" A name with spaces ");
            testProvider3.setBibType(2);
            testProvider3.setTagNumber(888);
            testProvider3.setSubfield('b');
            testProvider3.setDetectionData("Provider 2");
            setup.add(testProvider3);


            // Bib type 4 is what separates provider 2 from provider 3, which has the same tag
            // number, subfield and detection data.
            DigitalContentProviderMatchData md = DigitalContentProviderMatchData.findByDetectionData(4, 888, 'b', "Provider 2");

            assertEquals("Wrong provider found",
                         testProvider2.getDigitalContentProviderMatchDataID(),
                         md.getDigitalContentProviderMatchDataID());
        }
        finally {
            setup.removeAdds();
        }
    }

    /**
     * Two VOs with identical bib type, tag number, subfield, detection data and provider are
     * created in turn. The first must succeed and the second must throw CreateException.
     */
    public void testCreate_DuplicateDetectionDataNotAllowed() throws Exception {
        try {
            setup.trackAdds();
            TestDigitalContentProvider dcp = TestDigitalContentProvider.getInstance();
            setup.add(dcp);

            Connection conn = setup.getConnection();

            DigitalContentProviderMatchDataVO matchData1 =
                  (DigitalContentProviderMatchDataVO) EJBHelper.getVO(DigitalContentProviderMatchDataVO.class);
            matchData1.setBibType(1);
            matchData1.setDetectionData("detect");
            matchData1.setSubfield('z');
            matchData1.setTagNumber(501);
            matchData1.setDigitalContentProviderID(dcp.getDigitalContentProviderID());

            DigitalContentProviderMatchDataVO matchData2 =
                  (DigitalContentProviderMatchDataVO) EJBHelper.getVO(DigitalContentProviderMatchDataVO.class);
            matchData2.setBibType(1);
            matchData2.setDetectionData("detect");
            matchData2.setSubfield('z');
            matchData2.setTagNumber(501);
            matchData2.setDigitalContentProviderID(dcp.getDigitalContentProviderID());

            // The first create is outside the inner try block, so any failure here fails the test
            // rather than being taken as the expected rejection.
            DigitalContentProviderMatchData.create(matchData1);

            // Reaching fail means the duplicate was accepted. Catching CreateException is the
            // passing path, and any other exception still fails the test.
            try {
                DigitalContentProviderMatchData.create(matchData2);
                fail("should not be created");
            }
            catch (CreateException ex) {
                // we should see this - it is what we want
            }

            // Expects 2 rows in the whole table: the fixture provider's own record plus
            // matchData1. The rejected duplicate must leave no row, and tearDown guarantees the
            // table started empty.
            assertEquals("number of match datas",
                         2,
                         DbUtil.getQueryCount(conn,
                                              "SELECT COUNT(*) FROM DigitalContentProviderMatchData"));
        }
        finally {
            setup.removeAdds();
        }
    }

    /**
     * Replaces all of an existing record's fields through setDigitalContentMatchDataVO. It then
     * checks that the values are applied in place, without inserting a second row or changing the
     * key.
     */
    public void testSetDigitalContentProviderVO() throws Exception {
        try {
            setup.trackAdds();
            TestDigitalContentProvider dcp = TestDigitalContentProvider.getInstance();
            setup.add(dcp);

            Connection conn = setup.getConnection();

            // The VO is taken from one loaded entity and applied to a separately loaded instance
            // of the same key, so the values can only arrive through the VO setter.
            DigitalContentProviderMatchDataVO vo =
                  DigitalContentProviderMatchData.findByPrimaryKey(dcp.getDigitalContentProviderMatchDataID()).getDigitalContentProviderMatchDataVO();

            vo.setBibType(1);
            vo.setDetectionData("detect");
            vo.setSubfield('z');
            vo.setTagNumber(501);
            vo.setDigitalContentProviderID(dcp.getDigitalContentProviderID());

            DigitalContentProviderMatchData md =
                  DigitalContentProviderMatchData.findByPrimaryKey(dcp.getDigitalContentProviderMatchDataID());
            // Only the entity's own getters are checked after this call. No update is issued and
            // nothing is reloaded from the database.
            md.setDigitalContentMatchDataVO(vo);

            assertEquals("bib type", vo.getBibType(), md.getBibType());
            assertEquals("detection data", vo.getDetectionData(), md.getDetectionData());
            assertEquals("subfield", vo.getSubfield(), md.getSubfield());
            assertEquals("tag number", vo.getTagNumber(), md.getTagNumber());

            // One row in the whole table means applying the VO did not insert a new record.
            assertEquals("number of providers",
                         1,
                         DbUtil.getQueryCount(conn,
                                              "SELECT COUNT(*) FROM DigitalContentProviderMatchData"));
            // The single row still carries the original key, so the VO did not change the primary
            // key.
            assertEquals("wrong provider",
                         1,
                         DbUtil.getQueryCount(conn,
                                              "SELECT COUNT(*) FROM DigitalContentProviderMatchData WHERE DigitalContentProviderMatchDataID = "
                                                    + md.getDigitalContentProviderMatchDataID()));
        }
        finally {
            setup.removeAdds();
        }
    }

    /**
     * Builds six records across three providers from a table, checks the per-provider and total
     * counts, then checks both the membership and the exact order of findAllByBibType results.
     */
    public void testFindByBibType() throws Exception {
        try {
            setup.trackAdds();
            
            // The totals below (3 + 1 + 2 = 6) equal the table rows exactly, so these fixture
            // variants must add no match data of their own, unlike the default getInstance().
            TestDigitalContentProvider p1 = TestDigitalContentProvider.getInstance(true, false);
            setup.add(p1);
            
            TestDigitalContentProvider p2 = TestDigitalContentProvider.getInstance(false, false);
            setup.add(p2);
            
            TestDigitalContentProvider p3 = TestDigitalContentProvider.getInstance(true, false);
            setup.add(p3);
            
            // Row index doubles as the index into mds below. Row 0 is the only bib type 3 record,
            // and rows 1 to 5 share bib type 9, tag 505 and subfield 'z', differing only in
            // provider and detection data.
            Object[][] testData = {
                  // testProvider, bibType, tagNum, subfield, detection data
                  {p1, 3, 909, 'a', "detection data really specific"},
                  {p1, 9, 505, 'z', "detection"},
                  {p1, 9, 505, 'z', "detectionda"},
                  {p2, 9, 505, 'z', "det"},
                  {p3, 9, 505, 'z', "detectiondata"},
                  {p3, 9, 505, 'z', "detection data"}};
            
            List<DigitalContentProviderMatchData> mds = new ArrayList<DigitalContentProviderMatchData>();
            // Each row is unboxed by casting its Object cells, so the column order must match the
            // comment in the table: provider, bib type, tag, subfield, detection data.
            for (int i = 0; i < testData.length; i++) {
                DigitalContentProviderMatchDataVO vo =
                      (DigitalContentProviderMatchDataVO) EJBHelper.getVO(DigitalContentProviderMatchDataVO.class);
                vo.setBibType((Integer) testData[i][1]);
                vo.setDetectionData((String) testData[i][4]);
                vo.setTagNumber((Integer) testData[i][2]);
                vo.setDigitalContentProviderID(((TestDigitalContentProvider) testData[i][0]).getDigitalContentProviderID());
                vo.setSubfield((Character) testData[i][3]);
                
                // mds keeps the created entities in table order, so mds.get(i) is the record built
                // from row i.
                mds.add(DigitalContentProviderMatchData.create(vo));
            }
            
            // p1 owns rows 0, 1 and 2 (3 records), p2 owns row 3 (1), and p3 owns rows 4 and 5
            // (2).
            assertEquals("wrong number of match data",
                         3,
                         DigitalContentProviderMatchData.findAllByProviderID(p1.getDigitalContentProviderID()).size());
            assertEquals("wrong number of match data",
                         1,
                         DigitalContentProviderMatchData.findAllByProviderID(p2.getDigitalContentProviderID()).size());
            assertEquals("wrong number of match data",
                         2,
                         DigitalContentProviderMatchData.findAllByProviderID(p3.getDigitalContentProviderID()).size());
            
            // The whole table holds exactly the six created rows, which relies on tearDown having
            // emptied it.
            assertEquals("wrong number of match data",
                         6,
                         DbUtil.getQueryCount(setup.getConnection(),
                                              "SELECT count(*) FROM DigitalContentProviderMatchData"));
            
            Collection<DigitalContentProviderMatchData> c;
            // Bib type 3 matches only row 0, so the single result must carry mds.get(0)'s key.
            c = DigitalContentProviderMatchData.findAllByBibType(3);
            assertEquals("incorrect count", 1, c.size());
            Iterator<DigitalContentProviderMatchData> iter = c.iterator();
            DigitalContentProviderMatchData vo = iter.next();
            assertEquals(mds.get(0).getDigitalContentProviderMatchDataID(),
                         vo.getDigitalContentProviderMatchDataID());
            
            
            // Ensure that they come back in the order we want our results displayed
            int[] expectedOrder = {3, 4, 2, 5, 1};
            int idx = 0;
            // The five bib type 9 rows must come back in the sequence 3, 4, 2, 5, 1 from
            // expectedOrder: "det", "detectiondata", "detectionda", "detection data", "detection".
            // This is not creation order, so the assertion pins the finder's sort order. Each
            // position is compared by key against the mds entry at that index.
            c = DigitalContentProviderMatchData.findAllByBibType(9);
            assertEquals("incorrect count", 5, c.size());
            iter = c.iterator();
            while (iter.hasNext()) {
                vo = iter.next();
                assertEquals("Incorrect VO found at index "+idx,
                             mds.get(expectedOrder[idx]).getDigitalContentProviderMatchDataID(),
                             vo.getDigitalContentProviderMatchDataID());
                idx++;
            }
        }
        finally {
            setup.removeAdds();
        }
    }
    
    /**
     * Configures logging and then runs this class by name through DestinyTestRunner.
     */
    public static void main(String[] args) throws Exception {
        DestinyConfigurator.configure();
        final String[] testCaseName = {
              DigitalContentProviderMatchDataTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Builds a suite holding only testFindByBibType, unless the test_type system property is set.
     * In that case the suite comes from getSpecificTestMethods for this class instead.
     */
    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        newSuite.addTest(new DigitalContentProviderMatchDataTest("testFindByBibType"));
        
        // as a last resort if nothing else has worked, return all of the tests:
        if (testType != null || newSuite.countTestCases() < 1) {
            // Replaces the single-test suite completely, so the testFindByBibType instance added
            // above is discarded.
            newSuite = getSpecificTestMethods(DigitalContentProviderMatchDataTest.class);
        }
        // Wrapping the suite in EntityTestSetup and storing it in the static field is what gives
        // every test its setup and connection. The wrapper, not the bare suite, is returned so
        // that it runs around all the tests.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }


}
