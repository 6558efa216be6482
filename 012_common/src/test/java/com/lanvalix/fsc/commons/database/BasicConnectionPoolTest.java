package com.lanvalix.fsc.commons.database;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import com.lanvalix.fsc.commons.database.types.DBType;

import junit.framework.TestCase;
import net.sourceforge.jtds.jdbc.Driver;

/**
 * Runs the pool on the tests' stand-in driver, which counts the connections still open.
 */
public class BasicConnectionPoolTest extends TestCase
{
    private BasicConnectionPool pool;

    protected void setUp() throws Exception
    {
        pool = new BasicConnectionPool( 3, new ConnectionInfo( DBType.MS_SQLSERVER_JTDS, "db1", null, "sales", "sa",
            "secret", null, null ) );
        pool.setRetriesEnabled( false );
        Driver.openConnections = 0;
    }

    protected void tearDown() throws Exception
    {
        pool.releaseAll();
    }

    public void testShrinkingBelowIdleCountClosesTrimmedConnectionsAndLowersTheCap() throws Exception
    {
        Connection[] conns = { pool.getConnection(), pool.getConnection(), pool.getConnection() };
        for ( Connection conn : conns )
        {
            conn.close();
        }
        assertEquals( 3, pool.getPooledConnectionCount() );

        pool.setMaxConnections( 1 );
        assertEquals( 1, pool.getPooledConnectionCount() );
        assertEquals( "trimmed connections are closed", 1, Driver.openConnections );

        pool.getConnection();
        try
        {
            pool.getConnection();
            fail( "a pool of one hands out no second connection" );
        }
        catch ( SQLException expected )
        {
            assertEquals( 1, Driver.openConnections );
        }
    }

    public void testConnectionsReturnedBeyondAShrunkenCapAreClosedAndCounted() throws Exception
    {
        Connection[] conns = { pool.getConnection(), pool.getConnection(), pool.getConnection() };
        pool.setMaxConnections( 1 );
        for ( Connection conn : conns )
        {
            conn.close();
        }
        assertEquals( 1, pool.getPooledConnectionCount() );
        assertEquals( 0, pool.getConnectionsInUse() );
        assertEquals( "connections not pooled are closed", 1, Driver.openConnections );
    }

    public void testVultureStartedAgainAfterReleaseAllClosesExpiredConnections() throws Exception
    {
        pool.getConnection().close();
        pool.releaseAll();
        pool.getConnection().close();
        pool.setVultureThreadSleepTime( 10 );
        pool.expireConnection_testingOnly( 0 );
        for ( int i = 0; i < 200 && pool.getPooledConnectionCount() > 0; i++ )
        {
            Thread.sleep( 10 );
        }
        assertEquals( 0, pool.getPooledConnectionCount() );
        assertEquals( 0, Driver.openConnections );
    }

    public void testConcurrentRequestsOnAnEmptyPoolStayWithinTheCap() throws Exception
    {
        for ( int round = 0; round < 20; round++ )
        {
            final BasicConnectionPool roundPool = new BasicConnectionPool( 3, new ConnectionInfo(
                DBType.MS_SQLSERVER_JTDS, "db1", null, "sales", "sa", "secret", null, null ) );
            roundPool.setRetriesEnabled( false );
            final CountDownLatch go = new CountDownLatch( 1 );
            final AtomicInteger got = new AtomicInteger();
            Thread[] threads = new Thread[8];
            for ( int i = 0; i < threads.length; i++ )
            {
                threads[i] = new Thread()
                {
                    public void run()
                    {
                        try
                        {
                            go.await();
                            roundPool.getConnection();
                            got.incrementAndGet();
                        }
                        catch ( Exception expected )
                        {
                            // over the cap
                        }
                    }
                };
                threads[i].start();
            }
            go.countDown();
            for ( Thread thread : threads )
            {
                thread.join();
            }
            roundPool.releaseAll();
            assertEquals( "round " + round, 3, got.get() );
        }
    }

    public void testGetConnectionWhenTheLastIdleConnectionIsTakenMeanwhile() throws Exception
    {
        pool.getConnection().close();
        List<PooledConnection> idle = pool.getConnectionList_TEST_ONLY_NEVER_CALL();
        final Object[] got = new Object[1];
        Thread thread = new Thread()
        {
            public void run()
            {
                try
                {
                    got[0] = pool.getConnection();
                }
                catch ( Throwable ex )
                {
                    got[0] = ex;
                }
            }
        };
        synchronized ( idle )
        {
            thread.start();
            for ( int i = 0; i < 500 && thread.getState() != Thread.State.BLOCKED; i++ )
            {
                Thread.sleep( 2 );
            }
            idle.remove( 0 ).closeConnectionForRealNoReturnToPoolNoThrow();
        }
        thread.join();
        assertTrue( "got " + got[0], got[0] instanceof PooledConnection );
    }

    public void testReleaseAllAlsoForgetsConnectionsClientsNeverReturned() throws Exception
    {
        pool.getConnection();
        pool.getConnection();
        pool.getConnection();
        pool.releaseAll();
        assertEquals( 0, pool.getConnectionsInUse() );
        assertNotNull( pool.getConnection() );
    }
}
