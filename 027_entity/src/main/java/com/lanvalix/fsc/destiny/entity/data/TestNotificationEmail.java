/*
 * Builds notification email value objects for tests in preset flavours, then persists, reloads,
 * restores and deletes them. The factories differ in which of the library, textbook and asset
 * flags they turn on and in notification mode: 0 for the plain ones and 1 for the transfer ones.
 * add stores the object under a site and copies the created values back. reloadFromEntity and
 * restoreToEntity then move data in opposite directions between this object and the stored entity,
 * found by its email ID.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.NotificationEmail;
import com.lanvalix.fsc.destiny.entity.ejb3.NotificationEmailVO;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;

public abstract class TestNotificationEmail extends NotificationEmailVO
      implements ITestWrapper
{
   /**
    * Values are used exactly as passed, with no random fallback for a null or empty name or
    * address.
    */
   public static TestNotificationEmail getInstance(String name,
         String emailAddress, boolean isLibrary, boolean isTextbook,
         boolean isAsset)
   {
      TestNotificationEmail rtn = (TestNotificationEmail)EJBHelper
            .getVO(TestNotificationEmail.class);
      rtn.setEmailAddress(emailAddress);
      rtn.setName(name);
      rtn.setLibrary(isLibrary);
      rtn.setTextbook(isTextbook);
      rtn.setAsset(isAsset);
      rtn.setNotificationMode(0);
      return rtn;
   }

   public static TestNotificationEmail getInstance()
   {
      TestNotificationEmail rtn = (TestNotificationEmail)EJBHelper
            .getVO(TestNotificationEmail.class);
      rtn.setEmailAddress(RandomHelper.getChars(5) + "@"
            + RandomHelper.getChars(5) + ".org");
      rtn.setName(RandomHelper.getFirstName() + " "
            + RandomHelper.getLastName());
      // The default flavour turns library and textbook on and asset off.
      rtn.setLibrary(true);
      rtn.setTextbook(true);
      rtn.setAsset(false);
      rtn.setNotificationMode(0);
      return rtn;
   }

   public static TestNotificationEmail generateAssetTransferEmail(String name,
         String email)
   {
      TestNotificationEmail rtn = (TestNotificationEmail)EJBHelper
            .getVO(TestNotificationEmail.class);
      // A random address or name is used only when the argument is empty per StringHelper.isEmpty.
      // Otherwise the caller's value is kept, and only the asset flag is set.
      rtn.setEmailAddress(StringHelper.isEmpty(email) ? RandomHelper
            .getChars(5)
            + "@" + RandomHelper.getChars(5) + ".org" : email);
      rtn.setName(StringHelper.isEmpty(name) ? RandomHelper.getFirstName()
            + " " + RandomHelper.getLastName() : name);
      rtn.setLibrary(false);
      rtn.setTextbook(false);
      rtn.setAsset(true);
      rtn.setNotificationMode(1);
      return rtn;
   }

   public static TestNotificationEmail generateTextbookTransferEmail(
         String name, String email)
   {
      TestNotificationEmail rtn = (TestNotificationEmail)EJBHelper
            .getVO(TestNotificationEmail.class);
      // The fallback rules match generateAssetTransferEmail, but here only the textbook flag is
      // set.
      rtn.setEmailAddress(StringHelper.isEmpty(email) ? RandomHelper
            .getChars(5)
            + "@" + RandomHelper.getChars(5) + ".org" : email);
      rtn.setName(StringHelper.isEmpty(name) ? RandomHelper.getFirstName()
            + " " + RandomHelper.getLastName() : name);
      rtn.setLibrary(false);
      rtn.setTextbook(true);
      rtn.setAsset(false);
      rtn.setNotificationMode(1);
      return rtn;
   }

   /**
    * Unlike TestNoticeEmailAddress.add, a null siteID is written as is. The value object returned
    * by EJBHelper.create is copied back so later lookups by getEmailID can find the stored row.
    */
   @Override
   public void add(Long siteID, Connection conn) throws Exception
   {
      this.setSiteID(siteID);
      NotificationEmailVO vo = (NotificationEmailVO)EJBHelper.create(this);
      EntityHelper.copyPropertiesForTestingOnly(this, vo);
   }

   /**
    * Every field of source is written onto the entity before saving. forceWrite receives the
    * object returned by EJBHelper.update, not the original destination.
    */
   private void copyTestObjectToEntity(NotificationEmail destination,
         TestNotificationEmail source) throws BaseException
   {
      destination.setEmailAddress(source.getEmailAddress());
      destination.setLibrary(source.isLibrary());
      destination.setName(source.getName());
      destination.setSiteID(source.getSiteID());
      destination.setTextbook(source.isTextbook());
      destination.setAsset(source.isAsset());
      destination.setNotificationMode(source.getNotificationMode());

      destination = EJBHelper.update(destination);
      EJBHelper.forceWrite(destination);
   }

   @Override
   public void remove()
   {
      // Any exception from the delete is swallowed, so cleanup of an object never stored or
      // already deleted does not fail.
      try
      {
         EJBHelper.delete(this);
      }
      catch(Exception e)
      {
         return;
      }
   }

   public void reloadFromEntity() throws Exception
   {
      NotificationEmail entity = NotificationEmail
            .findByPrimaryKey(this.getEmailID());
      EntityHelper.copyPropertiesForTestingOnly(this, entity.getVO());
   }

   /**
    * This is the reverse of reloadFromEntity. It pushes this object's current field values onto
    * the stored entity that has the same email ID.
    */
   public void restoreToEntity() throws Exception
   {
      NotificationEmail entity = NotificationEmail
            .findByPrimaryKey(this.getEmailID());
      copyTestObjectToEntity(entity, this);
   }

   @Override
   public String getCleanupName()
   {
      return "NotificationEmail";
   }

   @Override
   public boolean isDistrictObject()
   {
      // This is the only test wrapper in this package marked as a district object.
      return true;
   }
}
