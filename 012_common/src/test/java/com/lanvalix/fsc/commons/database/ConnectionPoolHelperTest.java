package com.lanvalix.fsc.commons.database;

import java.util.Properties;

import com.lanvalix.fsc.commons.database.types.DBType;

import junit.framework.TestCase;
import net.sourceforge.jtds.jdbc.Driver;

/**
 * Connects through the tests' stand-in driver and checks the login properties it is given.
 */
public class ConnectionPoolHelperTest extends TestCase
{
    private Properties connect( String userName, String password, String domainName ) throws Exception
    {
        ConnectionPoolHelper.getRawConnection( new ConnectionInfo( DBType.MS_SQLSERVER_JTDS, "db1", null, "sales",
            userName, password, null, domainName ) ).close();
        return Driver.lastProperties;
    }

    public void testDomainLoginPassesUserAndPassword() throws Exception
    {
        Properties props = connect( "jsmith", "secret", "CORP" );
        assertEquals( "CORP", props.get( "domain" ) );
        assertEquals( "jsmith", props.get( "user" ) );
        assertEquals( "secret", props.get( "password" ) );
    }

    public void testDomainWithoutUserSignsOnAsWindowsUser() throws Exception
    {
        Properties props = connect( null, null, "CORP" );
        assertEquals( "CORP", props.get( "domain" ) );
        assertNull( props.get( "user" ) );
        assertNull( props.get( "password" ) );
    }
}
