/*
 * Exercises the OAuthUser entity against a live database through JUnit 3. The tests cover creating
 * rows, finding them by primary key, by access key and by consumer, updating, deleting, deletes
 * that cascade from users and consumers, and medium-level entity caching. Each test calls
 * setup.trackAdds() before building consumers, patrons and OAuth users through setup.add, then
 * calls setup.removeAdds() in finally so the rows it made are dropped even when an assertion
 * fails. The shared setup is a static EntityTestSetup built in suite(), so the tests depend on
 * being run through that suite.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.EntityCache;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestOAuthConsumer;
import com.lanvalix.fsc.destiny.entity.data.TestOAuthUser;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.hibernate.annotations.Cache;

public final class OAuthUserTest extends DestinyTestCase
{
  public static final String TEST_ALL_TEST_TYPE = "UNIT";

  /**
   * Shared fixture that wraps the suite. It stays null until suite() assigns it, yet every test
   * and tearDown dereference it.
   */
  private static EntityTestSetup setup = null;

  public OAuthUserTest(final String name)
  {
    super(name);
  }

  public void setUp() throws Exception 
  {
    super.setUp();
  }
  
  public void tearDown() throws Exception 
  {
    // Clears OAuth consumers and users after every test, in addition to each test's own
    // removeAdds. Rows made outside the tracked adds, such as those from a direct
    // OAuthUser.create, are then gone before the next test.
    setup.removeAllOAuthConsumersAndUsers();
    super.tearDown();
  }

  /**
   * Builds the value object by hand instead of through TestOAuthUser, so setup does not track the
   * created row and finally deletes it explicitly.
   */
  public void testCreate() throws Exception
  {
    OAuthUser ou = null;
    // Two different times, next Monday and a week ago, let the Expires and LastAccessed assertions
    // catch the two fields being stored in each other's place.
    final Timestamp ts = TimestampHelper.getNextMonday();
    final Timestamp ts2 = TimestampHelper.gimmeAWeekAgo();
    
    try
    {
      // Has to come before the adds so that removeAdds knows which rows to undo.
      setup.trackAdds();
      final TestOAuthConsumer consumer = TestOAuthConsumer.getInstance();
      setup.add(consumer);
      final TestPatron patron = TestPatron.getInstance();
      setup.add(patron);
      // The consumer and patron must already exist, because the new row carries their IDs as its
      // consumer and user.
      final OAuthUserVO ouVO = (OAuthUserVO)EJBHelper.getVO(OAuthUserVO.class);
      ouVO.setAccessKey(RandomHelper.getASCII7String(32));
      ouVO.setSecret(RandomHelper.getASCII7String(32));
      ouVO.setConsumerID(consumer.getConsumerID());
      ouVO.setUserID(patron.getUserID());
      ouVO.setExpires(ts);
      ouVO.setLastAccessed(ts2);
      ou = OAuthUser.create(ouVO);
      assertEquals("AccessKey", ouVO.getAccessKey(), ou.getAccessKey());
      assertEquals("UserID", ouVO.getUserID(), ou.getUserID());      
      assertEquals("ConsumerID", ouVO.getConsumerID(), ou.getConsumerID());
      assertEquals("Secret", ouVO.getSecret(), ou.getSecret());
      assertEquals("Expires", ts, ou.getExpires());
      assertEquals("LastAccessed", ts2, ou.getLastAccessed());
    }
    finally
    {
      // ou is still null if create threw, so only a row that was actually created gets deleted.
      // deleteNoThrow is used here so the delete does not stop removeAdds from running.
      if (ou != null)
        EJBHelper.deleteNoThrow(ou);
      setup.removeAdds();
    }
  }

  public void testFindByPrimaryKey() throws Exception
  {
    try
    {
      setup.trackAdds();
      final TestOAuthConsumer consumer = TestOAuthConsumer.getInstance();
      setup.add(consumer);
      // A second user under the same consumer checks that the lookup returns the requested row and
      // not just any row for that consumer.
      final TestPatron[] patron = TestPatron.createArray(2);
      setup.add(patron);
      final TestOAuthUser user = TestOAuthUser.getInstance(patron[0], consumer);
      setup.add(user);                        
      final TestOAuthUser otherUser = TestOAuthUser.getInstance(patron[1], consumer);
      setup.add(otherUser);                        

      final OAuthUser ou = OAuthUser.findByPrimaryKey(user.getPK());
      assertEquals("ConsumerID", user.getConsumerID(), ou.getConsumerID());    
      assertEquals("UserID", user.getUserID(), ou.getUserID());
      assertEquals("AccessKey", user.getAccessKey(), ou.getAccessKey());
      assertEquals("Secret", user.getSecret(), ou.getSecret());
      assertEquals("Expires", user.getExpires(), ou.getExpires());
      assertEquals("Expires", user.getLastAccessed(), ou.getLastAccessed());
    }
    finally
    {
      setup.removeAdds();
    }
  }
  
  public void testFindByAccessKey() throws Exception
  {
    try
    {
      setup.trackAdds();
      final TestOAuthConsumer consumer = TestOAuthConsumer.getInstance();
      setup.add(consumer);
      final TestPatron[] patron = TestPatron.createArray(2);
      setup.add(patron);
      final TestOAuthUser user = TestOAuthUser.getInstance(patron[0], consumer);
      setup.add(user);                        
      final TestOAuthUser otherUser = TestOAuthUser.getInstance(patron[1], consumer);
      setup.add(otherUser);                        

      // Looks up by the random 32-character access key alone. The second user's different key must
      // not match.
      final OAuthUser ou = OAuthUser.findByAccessKey(user.getAccessKey());
      assertEquals("ConsumerID", user.getConsumerID(), ou.getConsumerID());    
      assertEquals("UserID", user.getUserID(), ou.getUserID());
      assertEquals("ConsumerKey", user.getAccessKey(), ou.getAccessKey());
      assertEquals("Secret", user.getSecret(), ou.getSecret());
      assertEquals("Expires", user.getExpires(), ou.getExpires());
      assertEquals("Expires", user.getLastAccessed(), ou.getLastAccessed());
    }
    finally
    {
      setup.removeAdds();
    }
  }
  
  public void testFindByConsumerID() throws Exception
  {
    try
    {        
      setup.trackAdds();
      final TestOAuthConsumer[] consumer = TestOAuthConsumer.createArray(2);
      setup.add(consumer);
      // Before any users exist, the finder is expected to return an empty collection rather than
      // null.
      Collection<OAuthUser> c = OAuthUser.findByConsumerID(consumer[0].getConsumerID());      
      assertNotNull("returned users not null", c);
      assertEquals("number of users should be 0", 0, c.size());
      // Makes two users under consumer[0] and one under consumer[1], so the finder must return
      // exactly the first two.
      final TestPatron[] patron = TestPatron.createArray(3);
      setup.add(patron);
      final TestOAuthUser user = TestOAuthUser.getInstance(patron[0], consumer[0]);
      setup.add(user);
      final TestOAuthUser user2 = TestOAuthUser.getInstance(patron[1], consumer[0]);
      setup.add(user2);
      final TestOAuthUser otherUser = TestOAuthUser.getInstance(patron[2], consumer[1]);
      setup.add(otherUser);

      c = OAuthUser.findByConsumerID(consumer[0].getConsumerID());   
      assertEquals("wrong number of oauth users", 2, c.size());

      // The checks below expect the collection to iterate in creation order, user first and then
      // user2.
      Iterator<OAuthUser> iter = c.iterator();
      OAuthUser ou = iter.next();
      assertEquals("ConsumerID", user.getConsumerID(), ou.getConsumerID());    
      assertEquals("UserID", user.getUserID(), ou.getUserID());
      assertEquals("ConsumerKey", user.getAccessKey(), ou.getAccessKey());
      assertEquals("Secret", user.getSecret(), ou.getSecret());
      assertEquals("Expires", user.getExpires(), ou.getExpires());
      assertEquals("Expires", user.getLastAccessed(), ou.getLastAccessed());

      ou = iter.next();
      assertEquals("ConsumerID", user2.getConsumerID(), ou.getConsumerID());    
      assertEquals("UserID", user2.getUserID(), ou.getUserID());
      assertEquals("ConsumerKey", user2.getAccessKey(), ou.getAccessKey());
      assertEquals("Secret", user2.getSecret(), ou.getSecret());
      assertEquals("Expires", user2.getExpires(), ou.getExpires());
      assertEquals("Expires", user.getLastAccessed(), ou.getLastAccessed());

    }
    finally
    {
      setup.removeAdds();
    }
  }

  public void testUpdate() throws Exception
  {
    try
    {        
      setup.trackAdds();
      final TestOAuthConsumer consumer = TestOAuthConsumer.getInstance();
      setup.add(consumer);
      final TestPatron[] patron = TestPatron.createArray(2);
      setup.add(patron);
      final TestOAuthUser user = TestOAuthUser.getInstance(patron[0], consumer);
      setup.add(user);                        
      final TestOAuthUser otherUser = TestOAuthUser.getInstance(patron[1], consumer);
      setup.add(otherUser);
                                
      // Takes a value object from the found entity, changes both timestamps, writes it back with
      // EJBHelper.update, and then finds the entity again to read the persisted values.
      final OAuthUserVO vo = OAuthUser.findByPrimaryKey(user.getPK()).getVO();
      vo.setExpires(TimestampHelper.getNextMonday());
      vo.setLastAccessed(TimestampHelper.gimmeAWeekAgo());
      EJBHelper.update(vo);
      final OAuthUser ou = OAuthUser.findByPrimaryKey(user.getPK());
      assertEquals("Expires updated", vo.getExpires(), ou.getExpires());
      assertEquals("Last accessed updated", vo.getLastAccessed(), ou.getLastAccessed());
      // otherUser has the same consumer, so its unchanged expiry shows that the update was applied
      // by the full primary key.
      assertEquals("Other user not updated", otherUser.getExpires(), OAuthUser.findByPrimaryKey(otherUser.getPK()).getExpires());
    }
    finally
    {
      setup.removeAdds();
    }
  }

  public void testDelete() throws Exception
  {
    try
    {        
      setup.trackAdds();
      final TestOAuthConsumer consumer = TestOAuthConsumer.getInstance();
      setup.add(consumer);
      final TestPatron[] patron = TestPatron.createArray(2);
      setup.add(patron);
      final TestOAuthUser user = TestOAuthUser.getInstance(patron[0], consumer);
      setup.add(user);                        
      final TestOAuthUser otherUser = TestOAuthUser.getInstance(patron[1], consumer);
      setup.add(otherUser);
                                
      final OAuthUser ou = OAuthUser.findByPrimaryKey(user.getPK());
      // After this delete, finding the same key must throw FinderException. Reaching fail means
      // the row survived.
      EJBHelper.delete(ou);
      try
      {
        OAuthUser.findByPrimaryKey(user.getPK());
        fail("should have blown a finder exception");
      }
      catch (FinderException ex)
      {
        //expected
      }

      // The sibling row under the same consumer must still be found after the delete.
      assertEquals("other user not found", otherUser.getAccessKey(), OAuthUser.findByPrimaryKey(otherUser.getPrimaryKey()).getAccessKey());
    }
    finally
    {
      setup.removeAdds();
    }
  }
  
  public void testCascadeDeletes() throws Exception
  {
    //make sure cascading deletes rolls downhill but not uphill
    try
    {        
      setup.trackAdds();
      final TestOAuthConsumer[] consumer = TestOAuthConsumer.createArray(2);
      setup.add(consumer);
      final TestPatron[] patron = TestPatron.createArray(3);
      setup.add(patron);
      // Keys are given explicitly: user[0] and user[1] belong to consumer[0], user[2] belongs to
      // consumer[1], and each has its own patron.
      final TestOAuthUser[] user = 
      	TestOAuthUser.createArray(new OAuthUserPK[] 
      	                          {
      	                           new OAuthUserPK( consumer[0].getConsumerID(), patron[0].getUserID()),
      	                           new OAuthUserPK( consumer[0].getConsumerID(), patron[1].getUserID()),
      	                           new OAuthUserPK( consumer[1].getConsumerID(), patron[2].getUserID()) 
      	                          });

      setup.add(user);                        
                                      
      // Deleting patron[0]'s Users row is expected to remove only the OAuth user keyed on it,
      // which is user[0].
      EJBHelper.delete(com.lanvalix.fsc.destiny.entity.ejb3.Users.findByPrimaryKey(patron[0].getUserID()));
      try
      {
        OAuthUser.findByPrimaryKey(user[0].getPK());
        fail("should not be found because it should have been cascade deleted");
      }
      catch (FinderException ex)
      {
        //success!
      }
      
      // user[1] and user[2] belong to other patrons, so a FinderException from either lookup fails
      // the test.
      try
      {
        OAuthUser.findByPrimaryKey(user[1].getPK());
        OAuthUser.findByPrimaryKey(user[2].getPK());
      }    
      catch (FinderException ex)
      {
        fail("Should have still found the other two users");
      }
      
      // Removing consumer[0] is expected to take user[1] with it, while user[2], under
      // consumer[1], stays.
      setup.remove(consumer[0]);
      try
      {
        OAuthUser.findByPrimaryKey(user[1].getPK());
        fail("should not be found because it should have been cascade deleted");
      }
      catch (FinderException ex)
      {
        //success!
      }
      
      try
      {
        OAuthUser.findByPrimaryKey(user[2].getPK());
      }    
      catch (FinderException ex)
      {
        fail("Should have still found the other users");
      }
      
    }
    finally
    {
      setup.removeAdds();
    }
  }
   
  public void testMediumCaching() throws Exception
  {  
    try
    {
      setup.trackAdds();
      final TestOAuthConsumer consumer = TestOAuthConsumer.getInstance();
      setup.add(consumer);
      final TestPatron patron = TestPatron.getInstance();
      setup.add(patron);
      
      // A direct JDBC connection used to change and count rows without going through the entity
      // layer or its cache.
      final Connection conn = setup.getConnection();
  
      OAuthUserVO vo = (OAuthUserVO) EJBHelper.getVO(OAuthUserVO.class);
      assertNotNull("should have created a vo", vo);
      vo.setConsumerID(consumer.getConsumerID());
      vo.setUserID(patron.getUserID());
      vo.setExpires(TimestampHelper.getNextMonday());
      vo.setAccessKey(RandomHelper.getASCII7String(32));
      vo.setSecret(RandomHelper.getASCII7String(32));
      
      OAuthUser ou = OAuthUser.create(vo);
      
      // Loads the entity so that it sits in the entity cache before the row is changed underneath
      // it.
      ou = OAuthUser.findByPrimaryKey(vo.getPK());
      
      // 69 days ahead cannot equal next Monday, which is at most a week away, so a reload of the
      // row is detectable.
      final Timestamp ts = TimestampHelper.addDaysToNow(69);
      
      // change the row behind the cache's back
      DbUtil.executeUpdate(conn, "UPDATE OAuthUser SET Expires = " + TimestampHelper.makeLiteralForDatabase(ts) 
          + " WHERE consumerID = " + vo.getConsumerID() + " AND userID = " + vo.getUserID());
      
      // The row now holds the new date, but the cached entity should still report the original
      // expiry.
      ou = OAuthUser.findByPrimaryKey(vo.getPK());
      assertEquals("should still be cached and unchanged", vo.getExpires(), ou.getExpires());
      
      // Evicting this key from the entity cache forces the next find to read the row from the
      // database again.
      EJBHelper.invalidateEntityCache(OAuthUser.class, vo.getPK());
  
      ou = OAuthUser.findByPrimaryKey(vo.getPK());
  
      assertEquals("should now reload from cache and get changed name from db", ts, ou.getExpires());
  
      // Checks that the entity class carries both Hibernate's Cache annotation and an EntityCache
      // annotation whose type is MEDIUM.
      Cache cache = ou.getClass().getAnnotation(Cache.class);
      assertNotNull("should be cached", cache);
  
      EntityCache entityCache = ou.getClass().getAnnotation(EntityCache.class);
  
      assertNotNull("cache type needs to be specified", entityCache);
  
      assertEquals("should be medium cache", CacheType.MEDIUM, entityCache.type());
  
      // Exactly one row for this key confirms that the entity was written to the table and not
      // only held in the cache.
      assertEquals("cache should be in the database", 1, DbUtil.getQueryCount(conn, 
          "SELECT COUNT(*) FROM OAuthUser WHERE consumerID = " + vo.getConsumerID() + " AND userID = " + vo.getUserID()));
    }
    finally
    {
      setup.removeAdds();
    }
  }

  
  /**
   * Configures logging first, then hands this class's name to DestinyTestRunner.
   */
  public static void main(final String[] args) throws Exception 
  {
    DestinyConfigurator.configure();
    final String[] testCaseName = new String[] { OAuthUserTest.class.getName() };
    DestinyTestRunner.main(testCaseName);
  }

  /**
   * Builds the test suite and wraps it in an EntityTestSetup, storing that in the static field
   * that the tests and tearDown use.
   */
  public static Test suite() 
  {
    final String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();

    // A freshly built TestSuite counts zero cases, so this branch runs and getSpecificTestMethods
    // supplies the methods, whether or not the test_type property is set.
    if (testType != null || newSuite == null || newSuite.countTestCases() < 1) 
    {
      newSuite = getSpecificTestMethods(OAuthUserTest.class);
    }

    setup = new EntityTestSetup(newSuite);
    return (setup);
  }
}
