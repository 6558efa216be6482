/*
 * Generates OAuth consumer value objects, each with a random 32-character ASCII key and secret and
 * a random name, singly or in arrays. Arrays can optionally be sorted by name sort key. add
 * persists one and records its generated consumer ID. getPrimaryKey, reloadFromEntity and remove
 * all use that ID to find the stored entity. The sort key is rebuilt from the current name on each
 * call, so renaming an object changes where it sorts.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.OAuthConsumer;
import com.lanvalix.fsc.destiny.entity.ejb3.OAuthConsumerVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Used to generate randomized OAuth consumer objects for testing purposes.
 *
 */
public abstract class TestOAuthConsumer extends OAuthConsumerVO implements ITestWrapper
{
   private static final long serialVersionUID = 1L;


   /**
    * Passing null instead of this constant leaves arrays in creation order.
    */
   public enum OAuthConsumerCreationOption
   {
      /** used to sort collections of similar objects by the sort key */
      SORTED_BY_NAME
   }


   public static TestOAuthConsumer getInstance()
   {
      TestOAuthConsumer vo = (TestOAuthConsumer) EJBHelper.getVO(TestOAuthConsumer.class);
      vo.setConsumerKey(RandomHelper.getASCII7String(32));
      vo.setSecret(RandomHelper.getASCII7String(32));
      vo.setName(RandomHelper.getFunnyWord());
      return vo;
   }

   public static TestOAuthConsumer[] createArray(int size)
   {
      // A null option means the result is not sorted.
      return createArray(size, null);
   }

   /** Pass in a list of names for the consumers. */
   public static TestOAuthConsumer[] createArray(String... consumerNames)
   {
      // The array length follows the names given. Each element gets its own random key and secret,
      // and then its random name is replaced by the matching name.
      TestOAuthConsumer[] rtn = new TestOAuthConsumer[consumerNames.length];
      for (int i = 0; i < rtn.length; i++)
      {
         rtn[i] = getInstance();
         rtn[i].setName(consumerNames[i]);
      }
      return rtn;
   }

   public static TestOAuthConsumer[] createArray(int size, OAuthConsumerCreationOption option)
   {
      TestOAuthConsumer[] rtn = new TestOAuthConsumer[size];
      for (int i = 0; i < rtn.length; i++)
      {
         rtn[i] = getInstance();
      }

      // Calling equals on the constant handles a null option without error and skips sorting.
      if (OAuthConsumerCreationOption.SORTED_BY_NAME.equals(option))
      {
         Arrays.sort(rtn, new Comparator<TestOAuthConsumer>()
         {
            @Override
            public int compare(TestOAuthConsumer o1, TestOAuthConsumer o2)
            {
               // Elements are ordered by the keys from getNameSortKey, not by raw names.
               return o1.getNameSortKey().compareTo(o2.getNameSortKey());
            }
         });
      }

      return rtn;
   }

   /** Builds the sort key from the name */
   @Override
   public String getNameSortKey()
   {
      // The key is computed on every call rather than stored, so it always follows the current
      // name.
      return StringHelper.makeSortKey(getName(), 450);
   }

   @Override
   public void add(Long siteID, Connection conn) throws Exception
   {
      OAuthConsumer entity = OAuthConsumer.create(this);
      // The generated ID is taken first, and then the rest of the stored values are copied back
      // onto this object.
      this.setConsumerID(entity.getConsumerID());
      EntityHelper.copyPropertiesForTestingOnly(this, entity.getVO());
   }

   @Override
   public void remove()
   {
      // Any failure, including no consumer with this ID, is ignored so cleanup can continue.
      try
      {
         OAuthConsumer.findByPrimaryKey(getConsumerID()).remove();
      }
      catch (Exception e)
      {
      }
   }

   public Long getPrimaryKey()
   {
      return this.getConsumerID();
   }

   public void reloadFromEntity() throws Exception
   {
      OAuthConsumer entity = OAuthConsumer.findByPrimaryKey(this.getConsumerID());
      EntityHelper.copyPropertiesForTestingOnly(this, entity.getVO());
   }

   @Override
   public String getCleanupName()
   {
      return "OAuth Consumer";
   }

   @Override
   public boolean isDistrictObject()
   {
      return false;
   }
}
