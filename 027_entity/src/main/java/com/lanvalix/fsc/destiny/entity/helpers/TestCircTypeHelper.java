/*
 * Writes call number patterns and deletes circulation types directly in SQL for tests, then checks
 * a stored circulation type against an expected CircTypeVO through the entity layer. Inserts
 * normalize each pattern before binding it, while deletes build literal SQL with single quotes
 * doubled.
 */
package com.lanvalix.fsc.destiny.entity.helpers;

import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.CircType;
import com.lanvalix.fsc.destiny.entity.ejb3.CircTypeVO;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;

import junit.framework.Assert;

public class TestCircTypeHelper {

    public static void addCircTypeCallNumberPattern( Connection conn,
            Long circTypeID, String ... pattern )
            throws Exception
    {
        // INSERT ... SELECT takes SiteID from the CircType row, so a circTypeID with no row
        // inserts nothing; the ID is concatenated and the pattern is the only bound parameter.
        String sql = "INSERT INTO CircTypeCallNumberPattern (SiteID, CircTypeID, Pattern)"
                + " SELECT SiteID, circTypeID, ? AS Pattern FROM CircType WHERE CircTypeID = "
                + circTypeID;
        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement( sql );
            // One prepared statement is reused, running once per pattern; an empty pattern list
            // runs no insert.
            for( int i=0; i<pattern.length; i++ ) {
                String normalizedPattern = StringHelper.normalize( pattern[i], true );
                stmt.setString( 1, normalizedPattern );
                stmt.executeUpdate();
            }
        }
        finally {
            DbUtil.closeNoThrow( stmt );
        }
    }
    
    public static void removeCallNumberPatternFromCircType( Connection conn, 
            Long circTypeID, String ...pattern) throws Exception 
    {
        QueryBuffer buf = new QueryBuffer( "DELETE CircTypeCallNumberPattern WHERE circTypeID = " + circTypeID );
        // With no patterns, the WHERE keeps only the circ type test and deletes every pattern of
        // that type; with patterns A and B it appends AND pattern IN ('A', 'B').
        if( pattern.length > 0 ) {
            buf.append( " AND pattern IN (" ); 
            for( int i=0; i<pattern.length; i++ ) {
                // escape quotes so the pattern stays inside its SQL literal
                buf.append( "'" ).append( String.valueOf( pattern[i] ).replace( "'", "''" ) ).append( "'" );
                if( i+1 < pattern.length ) {
                    buf.append( ", " );
                }
            }
            buf.append( ")" );
        }

        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            stmt.executeUpdate( buf.toString() );

        }
        finally {
            DbUtil.closeNoThrow( stmt );
        }
    }
    
    /**
     * Deletes all circulation types with the given description. Use carefully.
     */
    public static void deleteAllCirculationTypesByName( Connection conn,
            String CIRC_TYPE_NAME ) throws Exception {
        // The description is written as an N'' literal with each single quote doubled, so Kid's
        // becomes N'Kid''s'.
        DbUtil.executeUpdate( conn, "DELETE FROM CircType"
                + " WHERE CircTypeDescription = N'" +
                String.valueOf( CIRC_TYPE_NAME ).replace( "'", "''" ) + "'" );
        // The delete bypasses the entity layer, so cached CircType entities are invalidated after
        // it.
        EJBHelper.invalidateEntityCache( CircType.class );
    }
    
    public static void validateCircTypesAreEqual( CircTypeVO l, Long circTypeID ) 
            throws Exception {
        // The type is reloaded by ID through the entity finder, which throws FinderException if it
        // is missing; eight fields, including the description, are then compared.
        CircType ctr = CircType.findByPrimaryKey( circTypeID );
        Assert.assertEquals( "Fine Increments differ", 
                l.getDefaultFineIncrement(), ctr.getDefaultFineIncrement() );
        Assert.assertEquals( "Grace Periods differ", 
                l.getDefaultGracePeriod(), ctr.getDefaultGracePeriod() );
        Assert.assertEquals( "Loan Periods differ", 
                l.getDefaultLoanPeriod(), ctr.getDefaultLoanPeriod() );
        Assert.assertEquals( "Max Fines differ", 
                l.getDefaultMaxFine(), ctr.getDefaultMaxFine() );
        Assert.assertEquals( "Max Renewals differ", 
                l.getDefaultMaxRenewals(), ctr.getDefaultMaxRenewals() );
        Assert.assertEquals( "Overdue to Lost Days differ", 
                l.getDefaultOverdueToLostDays(), ctr.getDefaultOverdueToLostDays() );
        Assert.assertEquals( "Default Period Types differ", 
                l.getDefaultPeriodType(), ctr.getDefaultPeriodType() );
        Assert.assertEquals( "Circ Type Desc differ", 
                l.getCircTypeDescription(), ctr.getCircTypeDescription() );        
    }
}
