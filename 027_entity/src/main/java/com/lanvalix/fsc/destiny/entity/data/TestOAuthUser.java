/*
 * Generates OAuth user records for tests that link a user ID to a consumer ID. Each record has a
 * random 32-character access key and secret and an expiry 90 days from now. Nothing is stored
 * until add runs. Afterwards remove and reloadFromEntity find the record by the composite key from
 * getPK, which getPrimaryKey also returns.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.OAuthUser;
import com.lanvalix.fsc.destiny.entity.ejb3.OAuthUserPK;
import com.lanvalix.fsc.destiny.entity.ejb3.OAuthUserVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestUser;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;

/**
 * Used to generate randomized OAuth user objects for testing purposes.
 *
 */
public abstract class TestOAuthUser extends OAuthUserVO implements ITestWrapper
{
   private static final long serialVersionUID = 1L;

   public static TestOAuthUser getInstance(ITestUser testUser, TestOAuthConsumer testConsumer)
   {
      // Only the two IDs are taken. A TestOAuthConsumer gets its consumer ID from
      // TestOAuthConsumer.add, so it should be added before this call.
      return getInstance(testUser.getUserID(), testConsumer.getConsumerID());
   }
   
   public static TestOAuthUser getInstance(Long userID, Long consumerID)
   {
      TestOAuthUser vo = (TestOAuthUser) EJBHelper.getVO(TestOAuthUser.class);
      vo.setAccessKey(RandomHelper.getASCII7String(32));
      vo.setUserID(userID);
      vo.setConsumerID(consumerID);
      vo.setSecret(RandomHelper.getASCII7String(32));
      vo.setExpires(TimestampHelper.addDaysToNow(90)); //90 days off
      return vo;
   }

   public static TestOAuthUser[] createArray(OAuthUserPK ... keys)
   {
      // One object is made per key, reading the key's userID and consumerID fields directly; each
      // gets fresh random credentials.
      TestOAuthUser[] rtn = new TestOAuthUser[keys.length];
      for (int i = 0; i < rtn.length; i++)
      {
         rtn[i] = getInstance(keys[i].userID, keys[i].consumerID);
      }
      return rtn;
   }

   @Override
   public void add(Long siteID, Connection conn) throws Exception
   {
      // Neither siteID nor conn is used. The record is created from this object and the stored
      // values are copied back.
      OAuthUser entity = OAuthUser.create(this);
      EntityHelper.copyPropertiesForTestingOnly(this, entity.getVO());
   }

   @Override
   public void remove()
   {
      // Failures, such as no record for this key, are ignored so cleanup continues.
      try
      {
         OAuthUser.findByPrimaryKey(getPK()).remove();
      }
      catch (Exception e)
      {
      }
   }

   public OAuthUserPK getPrimaryKey()
   {
      return this.getPK();
   }

   public void reloadFromEntity() throws Exception
   {
      OAuthUser entity = OAuthUser.findByPrimaryKey(getPK());
      EntityHelper.copyPropertiesForTestingOnly(this, entity.getVO());
   }

   @Override
   public String getCleanupName()
   {
      return "OAuth User";
   }

   @Override
   public boolean isDistrictObject()
   {
      return false;
   }
}
