/*
 * Builds notice email address value objects with random names and addresses for tests, and ties
 * each one to a stored record. getInstance fills a new unsaved object, and add persists it and
 * copies the stored values back. reloadFromEntity and remove then find that record by this
 * object's primary key, so add has to run first.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.NoticeEmailAddress;
import com.lanvalix.fsc.destiny.entity.ejb3.NoticeEmailAddressVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;

public abstract class TestNoticeEmailAddress extends NoticeEmailAddressVO
      implements ITestWrapper
{
   /**
    * The class is abstract, so the instance comes from EJBHelper.getVO rather than a constructor;
    * RandomHelper then supplies the name and email.
    */
   public static TestNoticeEmailAddress getInstance()
   {
      TestNoticeEmailAddress vo = (TestNoticeEmailAddress)EJBHelper.getVO(TestNoticeEmailAddress.class);
      vo.setName(RandomHelper.getDestinyName());
      vo.setEmailAddress(RandomHelper.getEmail());
      
      return vo;
   }

   /**
    * A null siteID keeps whatever site the object already holds. After creation, name, email and
    * the entity's other properties are copied back so this object mirrors the stored row.
    */
   @Override
   public void add(Long siteID, Connection conn) throws Exception
   {
      if(siteID != null)
      {
         this.setSiteID(siteID);
      }

      NoticeEmailAddress entity = NoticeEmailAddress.create(this);

      this.setName(entity.getName());
      this.setEmailAddress(entity.getEmailAddress());
      
      EntityHelper.copyPropertiesForTestingOnly(this, entity.getVO());
   }

   @Override
   public void remove()
   {
      NoticeEmailAddress entity = null;

      // The finally block runs even after the catch returns, so EJBHelper.removeNoThrow is reached
      // in both paths, getting null when the lookup threw.
      try
      {
         entity = NoticeEmailAddress.findByPrimaryKey(this
               .getPrimaryKey());
      }
      catch(Exception e)
      {
         return;
      }
      finally{
         
         EJBHelper.removeNoThrow(entity);
      }
   }

   public void reloadFromEntity() throws Exception
   {
      NoticeEmailAddress entity = NoticeEmailAddress.findByPrimaryKey(this
            .getPrimaryKey());
      EntityHelper.copyPropertiesForTestingOnly(this, entity.getVO());
   }

   @Override
   public String getCleanupName()
   {
      return "NoticeEmailAddress";
   }
   
   @Override
   public boolean isDistrictObject()
   {
      return false;
   }
   
   /**
    * Each element is a separate random instance that has not been saved; a count of zero gives an
    * empty array.
    */
   public static TestNoticeEmailAddress[] createArray(int howMany)
   {
      TestNoticeEmailAddress[] rtn = new TestNoticeEmailAddress[howMany];
      for(int i = 0; i < rtn.length; i++)
      {
         rtn[i] = TestNoticeEmailAddress.getInstance();
      }
      return rtn;
   }
}
