/*
 * Wraps a circ type value object for tests and persists it through the CircType entity. add
 * creates the circ type, then creates one circ policy for each patron type of the site, filled
 * from the stored circ type's defaults, and finally copies the stored values back into the
 * wrapper. Static helpers create, look up and delete circ types by site and description or by ID;
 * most of them swallow FinderException, so a missing row gives null or does nothing.
 * reloadFromEntity, restoreToEntity and remove use circTypeID, so add or a find must set it first.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.CircPolicy;
import com.lanvalix.fsc.destiny.entity.ejb3.CircType;
import com.lanvalix.fsc.destiny.entity.ejb3.CircTypeVO;
import com.lanvalix.fsc.destiny.entity.ejb3.PatronType;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestCircType;
import com.lanvalix.fsc.destiny.util.ITestSite;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.ejb.FinderException;

public abstract class TestCircType extends CircTypeVO implements ITestWrapper, ITestCircType, ITestCheckboxLimiterValue
{
   public List permissions = null;
   /**
    * When true, add replaces the site ID with null, both for creating the circ type and for
    * finding the patron types that get policies.
    */
   private boolean forDistrict = false;
   
   private static final long serialVersionUID = 1L;

   /**
    * Starts from EJBHelper.getVO, gives a random 10-character description and makes the type
    * visible to patrons; other fields keep whatever getVO supplies.
    */
   public static TestCircType getInstance()
   {
      TestCircType vo = (TestCircType)EJBHelper.getVO(TestCircType.class);
      vo.setCircTypeDescription(RandomHelper.getChars(10));
      vo.setHideFromPatron(false);
      return vo;
   }

   /**
    * The given days become the default loan period; the default period type is not set here.
    */
   public static TestCircType getInstance(String desc, long loanPeriodInDays)
   {
      TestCircType vo = (TestCircType)EJBHelper.getVO(TestCircType.class);
      vo.setCircTypeDescription(desc);
      vo.setDefaultLoanPeriod(loanPeriodInDays);
      vo.setHideFromPatron(false);
      return vo;
   }

   /**
    * Begins with a random instance whose fields are then overwritten from the entity found for the
    * site and description. The ID is set explicitly so later reload, restore or remove calls
    * target that row. A failed lookup propagates to the caller.
    */
   public static TestCircType findTestCircTypeByDescription(Long siteID, String circTypeDescription) throws Exception
   {
      TestCircType circType = TestCircType.getInstance();
      CircType ct = CircType.findByDescription(siteID, circTypeDescription);
      EntityHelper.copyPropertiesForTestingOnly(circType, ct);
      circType.setCircTypeID(ct.getCircTypeID());
      return circType;
   }


   /**
    * Each element comes from its own getInstance call, so descriptions differ; num 0 gives an
    * empty array and a negative num throws NegativeArraySizeException.
    */
   public static TestCircType[] createArray(int num)
   {
      TestCircType[] result = new TestCircType[num];
      for(int index=0;index<num;index++)
      {
         result[index] = TestCircType.getInstance();
      }
      return result;
   }


   /**
    * Uses a fixed description, so every call yields the same one: loan period 1, period type 0 and
    * no renewals.
    */
   public static TestCircType createEBookCircType()
   {
      TestCircType ebookCircType = TestCircType.getInstance();
      ebookCircType.setCircTypeDescription("eBook Circ Type");
      ebookCircType.setDefaultLoanPeriod(1);
      ebookCircType.setDefaultPeriodType(0);
      ebookCircType.setDefaultMaxRenewals(0);
      return ebookCircType;
   }


   /**
    * Creates the circ type and a circ policy for every patron type of the site,
    * using the circ type's defaults.
    */
   public void add(Long siteID, Connection conn) throws Exception
   {
      if (isForDistrict())
         siteID = null;
      
      // Create needs only site and description; setCircTypeValue then writes every wrapper field
      // onto the entity, and update persists them before the ID is read back.
      CircType ct = CircType.create(siteID, getCircTypeDescription());
      ct.setCircTypeValue(this);
      ct = EJBHelper.update(ct);
      setCircTypeID(ct.getCircTypeID());

      // No patron types for the site means no policies are created.
      Collection<PatronType> c = PatronType.findBySiteID(siteID);
      Iterator<PatronType> itr = c.iterator();
      while (itr.hasNext())
      {
         PatronType pt = itr.next();
         // Policy values come from the updated entity ct rather than from this wrapper, so they
         // match what was actually stored.
         CircPolicy policy = EntityTestSetup.addCircPolicy(getCircTypeID(), pt.getPatronTypeID());
         policy.setPeriodType(ct.getDefaultPeriodType());
         policy.setMaxRenewals(ct.getDefaultMaxRenewals());
         policy.setMaximumFine(ct.getDefaultMaxFine());
         policy.setLoanPeriod(ct.getDefaultLoanPeriod());
         policy.setGracePeriod(ct.getDefaultGracePeriod());
         policy.setFineIncrement(ct.getDefaultFineIncrement());
         policy.setCurrencyUnitID(ct.getCurrencyUnitID());
         policy = EJBHelper.update(policy);
      }
      

      // Copying back keeps the wrapper's fields equal to the persisted row.
      EntityHelper.copyPropertiesForTestingOnly(this, ct.getCircTypeValue());
   }


   /**
    * Any exception, including a null ID or a missing row, is ignored, so cleanup also runs after a
    * partial add.
    */
   public void remove()
   {
      try
      {
         CircType ct = CircType.findByPrimaryKey(getCircTypeID());
         EJBHelper.removeNoThrow(ct);
      }
      catch (Exception ex)
      {
      }
   }


   /**
    * Requires circTypeID; a lookup failure propagates.
    */
   public void reloadFromEntity() throws Exception
   {
      CircType ct = CircType.findByPrimaryKey(getCircTypeID());
      EntityHelper.copyPropertiesForTestingOnly(this, ct);
   }


   /**
    * Writes every wrapper field onto the stored entity and persists it.
    */
   public void restoreToEntity() throws Exception
   {
      CircType ct = CircType.findByPrimaryKey(getCircTypeID());
      ct.setCircTypeValue(this);
      EJBHelper.update(ct);
   }


   public String getCleanupName()
   {
      return "CircType";
   }

   
   public boolean isDistrictObject()
   {
      return false;
   }

   /**
    * Delegates with hideFromPatron false.
    */
   public static Long addCircType(
      Long siteID, String circTypeDescription)
         throws Exception
   {
      return addCircType(siteID, circTypeDescription, false);
   }


   /**
    * Unlike add, this path builds a plain CircTypeVO and creates no circ policies.
    */
   public static Long addCircType(
      Long siteID,
      String circTypeDescription,
      boolean hideFromPatron)
         throws Exception
   {
      CircTypeVO value = CircTypeVO.getInstance();
      value.setCircTypeDescription(circTypeDescription);
      value.setHideFromPatron(hideFromPatron);
      return addCircType(siteID, value);      
   }


   /**
    * A null description does nothing and a missing circ type is ignored; other exceptions
    * propagate.
    */
   public static void removeCircType(
      Long siteID, String circTypeDesc)
         throws Exception
   {
      if(circTypeDesc != null)
      {
         try
         {
            CircType circType = CircType.findByDescription(siteID,circTypeDesc);
            EJBHelper.removeNoThrow(circType);
         } catch(FinderException fex)
         {
         }
      }
   }

   public static String getCircTypeDescription(
      Long circTypeID)
         throws Exception
   {
      return CircType.findByPrimaryKey(circTypeID).getCircTypeDescription();
   }
   
   
   /**
    * Returns null when no circ type matches.
    */
   public static Long getCircTypeIDNoThrow(Long siteID,
                                           String circTypeDesc)
      throws Exception
   {
      Long circTypeID = null;
      try
      {
         circTypeID = getCircTypeID(siteID,circTypeDesc);
      }
      catch (FinderException ex)
      {
      }
      return circTypeID;
   }

   /**
    * Returns null for a null description or when no circ type matches the site and description.
    */
   public static Long getCircTypeID(
      Long siteID,
      String circTypeDesc)
         throws Exception
   {
      Long circTypeID = null;
      if(circTypeDesc != null)
      {
         try
         {
            CircType circType = CircType.findByDescription(siteID, circTypeDesc);
            circTypeID = circType.getCircTypeID();
         } catch(FinderException fex)
         {
         }
      }
      return circTypeID;
   }

   /**
    * A null array throws NullPointerException; null entries are skipped by removeCircType.
    */
   public static void removeCircTypes(
      Long[] circTypeIDs)
         throws Exception
   {
      for(int index=0;index<circTypeIDs.length;index++)
      {
         Long circTypeID = circTypeIDs[index];
         removeCircType(circTypeID);
      }
   }

   /**
    * A null ID does nothing; a missing row is ignored.
    */
   public static void removeCircType(Long circTypeID) throws Exception
   {
      if (circTypeID != null)
      {
         try
         {
            CircType circType = CircType.findByPrimaryKey(circTypeID);
            EJBHelper.removeNoThrow(circType);
         }
         catch(FinderException fex)
         {
         }
      }
   }

   /**
    * Creates through the two-argument overload, so hideFromPatron is false. It reloads the entity
    * by ID, sets four defaults and returns the ID, whereas addCircTypeObject returns the updated
    * entity.
    */
   public static Long addCircType(
      Long siteID,
      String circTypeDescription,
      long defaultLoanPeriod,
      long defaultGracePeriod,
      long defaultMaxFine,
      long defaultFineIncrement)
         throws Exception
   {
      Long id = addCircType(siteID, circTypeDescription);
      CircType value = CircType.findByPrimaryKey(id);
      value.setCircTypeDescription(circTypeDescription);
      value.setDefaultLoanPeriod(defaultLoanPeriod);
      value.setDefaultGracePeriod(defaultGracePeriod);
      value.setDefaultMaxFine(defaultMaxFine);
      value.setDefaultFineIncrement(defaultFineIncrement);
      value = EJBHelper.update(value);
      return id;
   }

   public static CircType addCircTypeObject(
      Long siteID,
      String circTypeDescription,
      long defaultLoanPeriod,
      long defaultGracePeriod,
      long defaultMaxFine,
      long defaultFineIncrement)
         throws Exception
   {
      Long id = addCircType(siteID, circTypeDescription);
      CircType value = CircType.findByPrimaryKey(id);
      value.setCircTypeDescription(circTypeDescription);
      value.setDefaultLoanPeriod(defaultLoanPeriod);
      value.setDefaultGracePeriod(defaultGracePeriod);
      value.setDefaultMaxFine(defaultMaxFine);
      value.setDefaultFineIncrement(defaultFineIncrement);
      return EJBHelper.update(value);
   }
   

   /**
    * The description is used for creation, and setCircTypeValue then copies the whole value
    * object, that description included.
    */
   public static Long addCircType(
      Long siteID,
      CircTypeVO circTypeValue)
         throws Exception
   {
      CircType circType = 
         CircType.create(siteID, circTypeValue.getCircTypeDescription());
      circType.setCircTypeValue(circTypeValue);
      circType = EJBHelper.update(circType);
      return circType.getCircTypeID();
   }
   

   /**
    * Expects a circ type described "Regular" to exist for the site; otherwise the lookup exception
    * propagates.
    */
   public static TestCircType getTestCircTypeRegular(Long siteID)
       throws Exception
   {
       return findTestCircTypeByDescription(siteID, "Regular");
   }
   

   public static TestCircType getTestCircTypeRegular(ITestSite site)
      throws Exception
   {
      return findTestCircTypeByDescription(site.getSiteID(), "Regular");
   }

   /**
    * Stores the flag and day count as the circ type's defaults, with no check on days.
    */
   public static void setEnableAutoOverdueToLost( Long circTypeID, boolean enabled, int days )
      throws Exception
   {
      CircType circType = CircType.findByPrimaryKey(circTypeID);
      circType.setDefaultOverdueToLostEnable(enabled);
      circType.setDefaultOverdueToLostDays(days);
      EJBHelper.update(circType);
   }


   /**
    * Exposes the ID and description to the checkbox limiter.
    */
   public Long gimmeCheckboxLimiterID()
   {
      return getCircTypeID();
   }


   public String gimmeCheckboxLimiterName()
   {
      return getCircTypeDescription();
   }


   public boolean isForDistrict()
   {
      return forDistrict;
   }


   public void setForDistrict(boolean forDistrict)
   {
      this.forDistrict = forDistrict;
   }
}
