/*
 * Test helpers for patron types: deleting types by description with raw SQL, asserting that a
 * stored type matches a value object, toggling and resetting the top-ten flag, looking up a type
 * ID by description, and setting the maximum renewals on each circulation policy of a type. Each
 * entity change is persisted through EJBHelper.update, and after the raw delete the entity cache
 * is cleared.
 */
package com.lanvalix.fsc.destiny.entity.helpers;

import com.lanvalix.fsc.destiny.entity.data.TestPatronType;
import com.lanvalix.fsc.destiny.entity.ejb3.CircPolicy;
import com.lanvalix.fsc.destiny.entity.ejb3.PatronType;
import com.lanvalix.fsc.destiny.entity.ejb3.PatronTypeVO;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;

import java.sql.Connection;
import java.util.Collection;

import junit.framework.Assert;

public class TestPatronTypeHelper
  {
  public static void deleteAllPatronTypesByName(Connection conn,
                                                String PATRON_TYPE_NAME)
          throws Exception
    {
    // quotes in the name are doubled so it stays inside the literal
    DbUtil.executeUpdate(conn,
                         "DELETE FROM PatronType WHERE PatronTypeDescription = N'" +
                         String.valueOf(PATRON_TYPE_NAME).replace("'", "''") + "'");
    // The delete matches on description alone, across all sites, so the whole PatronType cache is
    // cleared rather than single IDs.
    EJBHelper.invalidateEntityCache(PatronType.class);

    }

  public static void validatePatronTypesAreEqual(
          PatronTypeVO l, Long patronTypeID)
          throws Exception
    {

    // The stored type is loaded by ID and compared field by field; the first difference fails the
    // test with that field's message.
    PatronType ctr = (PatronType)EJBHelper.findByPK(PatronType.class, patronTypeID);

    Assert.assertEquals("Default Priorities differ", l.getDefaultPriority(), ctr.getDefaultPriority());
    Assert.assertEquals("Max Checkouts differ", l.getMaxCheckouts(), ctr.getMaxCheckouts());
    Assert.assertEquals("Max Holds differ", l.getMaxHolds(), ctr.getMaxHolds());
    Assert.assertEquals("Pending Hold Expirations differ", l.getPendingHoldExpire(), ctr.getPendingHoldExpire());
    Assert.assertEquals("Ready Hold Expirations differ", l.getReadyHoldExpire(), ctr.getReadyHoldExpire());
    Assert.assertEquals("Sif Types differ", l.getSifType(), ctr.getSifType());
    Assert.assertEquals("Ceiling Due Dates differ", l.getCeilingDueDate(), ctr.getCeilingDueDate());
    Assert.assertEquals("Fixed Due Dates differ", l.getFixedDueDate(), ctr.getFixedDueDate());
    Assert.assertEquals("Patron Type Desc differ", l.getPatronTypeDescription(), ctr.getPatronTypeDescription());
    }

  public static void setIncludeOnTop10(Long patronTypeID, boolean include)
    throws Exception
    {
      // The flag is loaded, changed and saved for a single type.
      PatronType pt = (PatronType)EJBHelper.findByPK(PatronType.class,patronTypeID);
      pt.setIncludeInTopTen(include);
      EJBHelper.update(pt);
    }

  public static void resetAllIncludeInTop10(Long siteID)
    throws Exception
    {
    // Every type of the site is set back to true, so each one is included again.
    Collection <PatronType> pts = PatronType.findBySiteID(siteID);
    for (PatronType patronType : pts)
      {
      patronType.setIncludeInTopTen(true);
      EJBHelper.update(patronType);
      }
    }
  /**
   * Looks up a patron type by its description.
   * @param siteID the site of the patron type
   * @param description the patron type description
   * @return the PatronTypeID of the matching patron type
   */
  public static Long getPatronTypeID(Long siteID, String description)
    throws Exception
    {
    // The description has to match a type within the given site.
    PatronType pt = PatronType.findByDescription(siteID, description);
    return pt.getPatronTypeID();
    }

  public static void setIncludeOnTop10(TestPatronType pt, boolean include)
    throws Exception
    {
    setIncludeOnTop10(pt.getPatronTypeID(), include);
    }

  public static void updateMaxRenewalsForAllPolicies(TestPatronType patronType, long newMaxRenewals)
      throws Exception
    {
    // Each policy for the type is saved separately with the same new maximum.
    Collection<CircPolicy> policies = CircPolicy.findByPatronType(patronType.getPatronTypeID());
    for (CircPolicy policy : policies)
      {
      policy.setMaxRenewals(newMaxRenewals);
      policy = EJBHelper.update(policy);
      }
    }
  }
