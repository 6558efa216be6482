package com.lanvalix.fsc.commons.database;

import java.sql.Connection;
import java.sql.SQLException;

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
}
