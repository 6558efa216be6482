/*
 * Reads, rewrites and checks circulation policies for tests, each addressed by the pair of
 * circulation type ID and patron type ID. The update helpers build a fresh CircPolicyVO, find the
 * policy by that composite key, apply the VO with setCircPolicyValue and save through
 * EJBHelper.update; only the random variant also forces the write and invalidates the CircPolicy
 * entity cache. The validate methods assert field by field, naming the differing field in each
 * failure message.
 */
package com.lanvalix.fsc.destiny.entity.helpers;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.CircPolicy;
import com.lanvalix.fsc.destiny.entity.ejb3.CircPolicyPK;
import com.lanvalix.fsc.destiny.entity.ejb3.CircPolicyVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import junit.framework.Assert;

public class TestCircPolicyHelper {

  public static CircPolicyVO getCircPolicy( Long circTypeID,
      Long patronTypeID ) throws Exception 
  {
    CircPolicyPK key = new CircPolicyPK( circTypeID, patronTypeID );
    CircPolicy cv = CircPolicy.findByPrimaryKey( key );
    // Returns a VO built from the stored entity, not the entity itself.
    return cv.getCircPolicyValue();
  }

  public static void setCircPolicy( CircPolicyVO value )
      throws Exception
  {
    CircPolicyPK key = new CircPolicyPK( value.getCircTypeID(), value.getPatronTypeID() );
    CircPolicy cv = CircPolicy.findByPrimaryKey( key );
    cv.setCircPolicyValue( value );
    cv = EJBHelper.update( cv );
  }

  public static CircPolicyVO updateCircPolicyToRandomValues(
      Long circTypeID, Long patronTypeID ) throws Exception 
  {
    CircPolicyVO result = CircPolicyVO.getInstance();
    result.setCircTypeID( circTypeID );
    result.setPatronTypeID( patronTypeID );
    // Each field gets a value from RandomHelper; for example, the maximum fine is 100 times
    // getInteger(0, 3), so it is always a multiple of 100.
    result.setFineIncrement( RandomHelper.getInteger( 5, 20 ) );
    result.setFixedDueDate( TimestampHelper.addDaysToNow( RandomHelper.getInteger( 7, 21 ) ) );
    result.setGracePeriod( RandomHelper.getInteger( 0, 3 ) );
    result.setLoanPeriod( RandomHelper.getInteger( 7, 21 ) );
    boolean isNull = RandomHelper.getBoolean();
    // Max checkouts is either null or 1, chosen by getBoolean.
    result.setMaxCheckouts( isNull ? null : Integer.valueOf(1));
    result.setMaximumFine( RandomHelper.getInteger( 0, 3 ) * 100 );
    result.setMaxRenewals( RandomHelper.getInteger( 0, 2 ) );
    result.setPeriodType( RandomHelper.getInteger( 0, 3 ) );

    CircPolicyPK key = new CircPolicyPK( circTypeID, patronTypeID );
    CircPolicy cp = CircPolicy.findByPrimaryKey( key );
    cp.setCircPolicyValue( result );
    cp = EJBHelper.update( cp );
    // Invalidation follows the forced write, so the cache is cleared only after the new values
    // have been written.
    EJBHelper.forceWrite( cp );
    EJBHelper.invalidateEntityCache( CircPolicy.class );

    // The VO built here is returned as is, not reread from the database.
    return result;
  }

  public static CircPolicyVO updateCircPolicyLoanPeriod(
      Long circTypeID, Long patronTypeID, int days ) throws Exception 
  {
    CircPolicyVO result = CircPolicyVO.getInstance();
    // Only the loan period is set on the fresh VO; how its other fields affect the stored policy
    // is up to setCircPolicyValue, and no forced write or cache invalidation follows.
    result.setLoanPeriod( days );
    
    CircPolicyPK key = new CircPolicyPK( circTypeID, patronTypeID );
    CircPolicy cp = CircPolicy.findByPrimaryKey( key );
    
    // set values from input request
    cp.setCircPolicyValue( result );
    cp = EJBHelper.update( cp );
    return result;
  }

  public static CircPolicyVO updateCircPolicyMaxRenews(
      Long circTypeID, Long patronTypeID, int maxRenews ) throws Exception 
  {
    CircPolicyVO result = CircPolicyVO.getInstance();
    // Same steps as the loan period helper, setting only max renewals.
    result.setMaxRenewals( maxRenews );
    
    CircPolicyPK key = new CircPolicyPK( circTypeID, patronTypeID );
    CircPolicy cp = CircPolicy.findByPrimaryKey( key );
    cp.setCircPolicyValue( result );
    cp = EJBHelper.update( cp );
    return result;
  }

  /**
   * Compares eight policy fields; the circ type and patron type IDs are not compared.
   */
  public static void validateCircPoliciesAreEqual( CircPolicyVO l, CircPolicyVO r )
      throws Exception
  {
    Assert.assertEquals( "Fine Increments differ", l.getFineIncrement(), r.getFineIncrement() );
    Assert.assertEquals( "Fixed Due Dates differ", l.getFixedDueDate(), r.getFixedDueDate() );
    Assert.assertEquals( "Grace Periods differ", l.getGracePeriod(), r.getGracePeriod() );
    Assert.assertEquals( "Loan Periods differ", l.getLoanPeriod(), r.getLoanPeriod() );
    Assert.assertEquals( "Max Checkouts differ", l.getMaxCheckouts(), r.getMaxCheckouts() );
    Assert.assertEquals( "Max Fines differ", l.getMaximumFine(), r.getMaximumFine() );
    Assert.assertEquals( "Max Renewals differ", l.getMaxRenewals(), r.getMaxRenewals() );
    Assert.assertEquals( "Period Types differ", l.getPeriodType(), r.getPeriodType() );
  }

  public static void validateCircPolicyIsDefault( CircPolicyVO r )
      throws Exception
  {
    // Expected defaults: fine increment 5, grace period 0, loan period 14, no max checkouts, max
    // fine 500, no renewals, period type 0; the fixed due date is not checked.
    Assert.assertEquals( "Fine Increments differ", 5L, r.getFineIncrement() );
    Assert.assertEquals( "Grace Periods differ", 0L, r.getGracePeriod() );
    Assert.assertEquals( "Loan Periods differ", 14L, r.getLoanPeriod() );
    Assert.assertNull( "Max Checkouts differ", r.getMaxCheckouts() );
    Assert.assertEquals( "Max Fines differ", 500L, r.getMaximumFine() );
    Assert.assertEquals( "Max Renewals differ", 0L, r.getMaxRenewals() );
    Assert.assertEquals( "Period Types differ", 0L, r.getPeriodType() );
  }
  
}
