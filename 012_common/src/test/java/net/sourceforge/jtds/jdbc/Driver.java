package net.sourceforge.jtds.jdbc;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Tests' stand-in for the driver that DBType.MS_SQLSERVER_JTDS loads: it takes that type's URLs,
 * keeps the properties of the last connect and counts its connections that are still open. Its
 * connections only know whether they are closed; statements fail and the rest answer false, 0 or
 * null.
 */
public class Driver implements java.sql.Driver
{
    public static Properties lastProperties;
    public static int openConnections;

    static
    {
        try
        {
            DriverManager.registerDriver( new Driver() );
        }
        catch ( SQLException ex )
        {
            throw new ExceptionInInitializerError( ex );
        }
    }

    public Connection connect( String url, Properties info )
    {
        if ( !acceptsURL( url ) )
        {
            return null;
        }
        lastProperties = info;
        openConnections++;
        final boolean[] closed = new boolean[1];
        return ( Connection ) Proxy.newProxyInstance( Driver.class.getClassLoader(), new Class<?>[] { Connection.class },
            ( proxy, method, args ) -> {
                String name = method.getName();
                if ( name.equals( "close" ) && !closed[0] )
                {
                    closed[0] = true;
                    openConnections--;
                }
                if ( name.equals( "toString" ) )
                {
                    return "stand-in connection";
                }
                if ( name.equals( "isClosed" ) )
                {
                    return closed[0];
                }
                if ( name.equals( "equals" ) )
                {
                    return proxy == args[0];
                }
                if ( name.equals( "hashCode" ) )
                {
                    return System.identityHashCode( proxy );
                }
                if ( name.endsWith( "Statement" ) || name.equals( "prepareCall" ) )
                {
                    throw new SQLException( "no statements here" );
                }
                Class<?> type = method.getReturnType();
                return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf( 0 ) : null;
            } );
    }

    public boolean acceptsURL( String url )
    {
        return url.startsWith( "jdbc:jtds:" );
    }

    public DriverPropertyInfo[] getPropertyInfo( String url, Properties info )
    {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion()
    {
        return 1;
    }

    public int getMinorVersion()
    {
        return 0;
    }

    public boolean jdbcCompliant()
    {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }
}
