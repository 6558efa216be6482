/*
 * Checks that a DashboardEntry can be created, found again by its primary key, and its gizmo data
 * unmarshalled back into the same number of line entries. The gizmo data is marshalled from a
 * DashboardGizmoDataValue before the entry is created. suite() wraps the test list in an
 * EntityTestSetup and stores it in the static setup field. Both testCreate and tearDown use that
 * field, so suite() must run before any test.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.commons.datetime.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.destiny.util.dashboard.DashboardGizmoDataValue;
import com.lanvalix.fsc.destiny.util.dashboard.DashboardGizmoDataValueParser;
import com.lanvalix.fsc.destiny.util.dashboard.DashboardGizmoDefinition;
import com.lanvalix.fsc.destiny.util.dashboard.DashboardGizmoLineEntry;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fsc.test.ServerSideTest;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

@ServerSideTest
public class DashboardEntryTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "DISTRICT";
    /**
     * Assigned only in suite(), so it stays null if the class runs without going through suite().
     */
    private static EntityTestSetup setup;

    public DashboardEntryTest ( String name )
    {
        super( name );
    }

    @Override
    public void setUp() throws Exception
    {
        super.setUp();
    }

    @Override
    public void tearDown() throws Exception
    {
        // Deletes every row in both tables, not only rows this test created, so the next test
        // starts with them empty.
        setup.executeUpdate("DELETE FROM DashboardEntry");
        setup.executeUpdate("DELETE FROM DashboardHistoricalEntry");
        super.tearDown();
    }

    public void testCreate () throws Exception
    {
        try
        {
            // Paired with removeAdds in the finally block, so cleanup runs whether or not an
            // assertion fails.
            setup.trackAdds();
            TestSiteTextbook site = new TestSiteTextbook();
            setup.add( site );
            DashboardEntry entry = new DashboardEntry();
            entry.setGizmoID( DashboardGizmoDefinition.TB_CONDITION.getId() );
            entry.setSiteID( site.getSiteID() );
            entry.setRunDate( TimestampHelper.getNow() );
            // The stale date is one day after the run date.
            entry.setStaleDate( TimestampHelper.addDays( TimestampHelper.getNow(), 1 ) );
            
            DashboardGizmoDataValue value = new DashboardGizmoDataValue();
            value.setGraphID( DashboardGizmoDefinition.TB_CONDITION.getId() );
            value.setGraphType( DashboardGizmoDefinition.TB_CONDITION.getSiteGraphType().getType() );
            value.setTitle( DashboardGizmoDefinition.TB_CONDITION.getGraphTitle() );
            List<DashboardGizmoLineEntry> entries = new ArrayList<DashboardGizmoLineEntry>();
            DashboardGizmoLineEntry line = new DashboardGizmoLineEntry();
            line.setEntryTitle( "Good" );
            line.setEntryValue( 6L );
            entries.add( line );
            line = new DashboardGizmoLineEntry();
            line.setEntryTitle( "Poor" );
            line.setEntryValue( 4L );
            entries.add( line );
            value.setReportEntries( entries );
            // The stored gizmo data is the marshalled form of value, which holds two lines: Good =
            // 6 and Poor = 4.
            entry.setGizmoData(DashboardGizmoDataValueParser.marshall( value ));
            DashboardEntry e2 = (DashboardEntry) EJBHelper.create(entry);
            DashboardEntry e3 = DashboardEntry.findByPrimaryKey( e2.getEntryID() );
            assertNotNull( e3 );
            DashboardGizmoDataValue dv = DashboardGizmoDataValueParser.unmarshall( e3.getGizmoData() );
            // Only the line count is checked after the round trip: 2, one per line added above.
            // Titles and values are not compared.
            assertEquals( 2, dv.getReportEntries().size() );
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public static void main( String[] args ) throws Exception
    {
        String[] testCaseName =
            { DashboardEntryTest.class.getName() };
        DestinyTestRunner.main( testCaseName );
    }

    public static Test suite ()
    {
        String testType = System.getProperty( "test_type" );
        TestSuite newSuite = new TestSuite();
        // newSuite is newly created and empty, so countTestCases() is 0 and getSpecificTestMethods
        // is used whether or not test_type is set.
        if ( ( testType != null ) || newSuite.countTestCases() < 1 )
            newSuite = getSpecificTestMethods( DashboardEntryTest.class );
        setup = new EntityTestSetup( newSuite );
        return setup;
    }

}
