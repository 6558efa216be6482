/*
 * Checks that a Job's submitted time, when loaded through the entity layer, still matches the raw
 * database column after the JVM default time zone changes. The single test stores a job with its
 * member and site and loads the entity. It then switches the time zone and compares a direct JDBC
 * read with a refreshed entity read. suite() must run first because it builds the shared
 * EntityTestSetup that the test and the JDBC helper use.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.entity.data.TestJobEntry;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.TimeZone;

import junit.framework.Test;
import junit.framework.TestSuite;

public class JobCPTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE="UNIT";
    public static final String TEST_MODE="CONSORTIUM";       
    public static final boolean RUNS_STANDALONE=true;

    /**
     * Assigned only in suite(). Until then it is null, so calling a test method directly would
     * fail at its first use of setup.
     */
    private static EntityTestSetup setup=null;

    private static final String TEST_JOB_NAME="fake.package.test.job";

    public JobCPTest( String name ){
        super( name );
    }

    public void setUp() throws Exception{
        super.setUp();
    }


    public void tearDown()throws Exception{
        super.tearDown();
    }


    /**
     * Tests that the job submitted time read from the database is not
     * adjusted for a changed default time zone.
     */
    public void testGetTimestampsFromDatabaseDoNotUpdateForTimeZone()
            throws Exception{
        TestConsortiumMember mem = TestConsortiumMember.getInstance();
        TestSite site = new TestSite();
        TestSystemProperty prop = new TestSystemProperty("user.timezone", "Europe/Rome");
        try {
            // Paired with removeAdds() in the finally block, which runs even when an assertion
            // fails.
            setup.trackAdds();
            setup.add(mem);
            setup.useConsortiumMember(mem);
            setup.add(site);
            TestJobEntry job = TestJobEntry.getInstance();
            job.setJobClassName(TEST_JOB_NAME);
            job.setJobSubmittedTime(TimestampHelper.getNow());
            job.setJobEndTime(TimestampHelper.getNow());
            job.setJobStartTime(TimestampHelper.getNow());
            job.setJobType(1);
            setup.add(job, site);
            // Drops any cached copy, so findByPrimaryKey loads the job from the database rather
            // than reusing the instance just written.
            EJBHelper.invalidateEntityCache(Job.class, job.getJobID());
            Job j = Job.findByPrimaryKey(job.getJobID());
            // The time-zone property is applied only after the entity has been loaded once, so
            // that load happens under the original zone. Clearing the default on the next line
            // makes later zone lookups be derived again instead of reusing the cached zone.
            setup.add(prop);
            java.util.TimeZone.setDefault(null);
            // Reads the column straight through JDBC after the zone change. The entity is then
            // found again, so both values are read under the new zone and must be equal.
            java.sql.Timestamp ts = getTimestampFromJob(job.getJobID(),
                                                        "JobSubmittedTime");
            j = Job.findByPrimaryKey(j.getJobID()); // Refresh entity.
            assertEquals(ts, j.getJobSubmittedTime());
            assertEquals("Job type should be 1",
                                 1, j.getJobType());
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Returns the named timestamp column for one Job row, or null when no row has that JobID. The
     * column name and the id are concatenated into the SQL, so fieldName must be a real Job
     * column.
     */
    java.sql.Timestamp getTimestampFromJob(Long jobID, String fieldName)
            throws Exception{
        java.sql.Timestamp result = null;
        java.sql.Statement stmt = null;
        java.sql.ResultSet rset = null;
        try {
            stmt = setup.getConnection().createStatement();
            rset = stmt.executeQuery("SELECT " + fieldName +
                                             " FROM Job WHERE JobID = " + jobID);
            if(rset.next()) {
                result = rset.getTimestamp(1);
            }
        } finally {
            DbUtil.closeNoThrow(rset);            
            DbUtil.closeNoThrow(stmt);            
        }
        return result;
    }

    public static void main( String[] args ) throws Exception{        
         DestinyConfigurator.configure();
         String[] testCaseName={JobCPTest.class.getName()};
         DestinyTestRunner.main(testCaseName);

    }


    public static Test suite(){

        String testType=System.getProperty("test_type");
        TestSuite newSuite=new TestSuite();

        // A freshly built TestSuite holds no tests, so countTestCases() is 0 and this branch is
        // always taken. The suite therefore always comes from getSpecificTestMethods.
        if( testType!=null || newSuite==null || newSuite.countTestCases()<1 ){
            newSuite=DestinyTestCase.getSpecificTestMethods(JobCPTest.class);
        }

        // The wrapper is stored in the static field that the test methods use.
        setup=new EntityTestSetup(newSuite);
        return setup;
    }


}
