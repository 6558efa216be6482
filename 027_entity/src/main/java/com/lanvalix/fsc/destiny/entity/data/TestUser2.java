/*
 * Test user that starts with a random login and a fixed plain password. add saves a separate Users
 * entity with the password encrypted and keeps only the new user ID. The plain text is kept apart
 * so tests can still log in. reloadFromEntity keeps the plain password in place of the stored
 * form.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.Users;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestUser;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;
import java.sql.Timestamp;

/**
 * Test user whose password is stored encrypted
 */
public class TestUser2 extends Users implements ITestUser, ITestWrapper
{

   /**
    * Holds the ID of the created entity; getUserID returns this field and not the entity's own.
    */
   private Long userID = null;
   protected String testOnlyPasswordPlainText = "";

   /**
    * Constructor - random login ID, fixed password
    */
   public TestUser2()
   {
      super();
      // A random login lets several test users exist at once without clashing.
      setLoginID(RandomHelper.getLoginname());
      setPassword("password");
      testOnlyPasswordPlainText = "password";
   }   

   /* (non-Javadoc)
    * @see com.lanvalix.fsc.destiny.util.ITestWrapper#add(java.lang.Long, java.sql.Connection)
    */
   public void add(Long siteID, Connection conn) throws Exception
   {
      Users u = new Users();
      u.setLoginID(getLoginID());
      u.setPasswordAndEncrypt(getPassword());
      // A new Users object is persisted instead of this wrapper, so only the fields copied above
      // reach the database.
      u = EJBHelper.create(u);
      this.userID = u.getUserID();
      // The plain password is recorded here because the entity keeps only the encrypted form.
      this.testOnlyPasswordPlainText = getPassword();
   }
   
   /* (non-Javadoc)
    * @see com.lanvalix.fsc.destiny.util.ITestWrapper#remove()
    */
   public void remove ()
   {
      // Any exception is ignored so cleanup of other objects goes on.
      try { EJBHelper.deleteNoThrow(Users.class, getUserID()); }
      catch (Exception ex) { }        
   }
   
   /** Reload the object from the entity bean */
   public void reloadFromEntity() throws Exception
   {
      Users u = (Users)EJBHelper.findByPK(Users.class, getUserID());
      // Copying from the entity would replace the plain password with the stored one, so it is
      // saved first and put back after the copy.
      String passwordSave = getPassword();
      EntityHelper.copyPropertiesForTestingOnly(this, u);
      setPassword(passwordSave);
   }

   public String getCleanupName()
   {
      return "Test User";
   }

   public Long getUserID() { return userID; }

   public void setUserID(Long userID)
   {
      this.userID = userID;
   }

   public boolean isDistrictObject()
   {
      return true;
   }   

   public String getLoginName()
   {
      return getLoginID();
   }
   
   public static void updatePasswordUpdated(Connection conn, Timestamp newValue, Long userID) throws Exception
   {
      // The value is written by SQL outside the entity, so only this user's cached entity is
      // invalidated to avoid stale reads.
      DbUtil.executeUpdate(conn, "UPDATE Users set PasswordUpdated=" + 
         TimestampHelper.makeLiteralForDatabase(newValue) + " WHERE UserID = " + userID);
      EJBHelper.invalidateEntityCache(Users.class, userID);
   }

   /* (non-Javadoc)
    * @see com.lanvalix.fsc.destiny.util.ITestUser#getTestOnlyPasswordPlainText()
    */
   public String getTestOnlyPasswordPlainText()
   {
      return testOnlyPasswordPlainText;
   }
}
