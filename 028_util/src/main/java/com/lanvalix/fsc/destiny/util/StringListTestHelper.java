/*
 * Static assertion helpers for tests that check a List<String> result. One requires a non-null,
 * empty list. The other requires the list to match the given strings exactly, in size and in
 * order.
 */
package com.lanvalix.fsc.destiny.util;

import java.util.List;

import junit.framework.Assert;

public class StringListTestHelper  {
   public static void validateStringListIsEmpty(List<String> list) throws Exception
   {
      Assert.assertNotNull("list", list);
      Assert.assertEquals("number of strings", 0, list.size());
   }
  
   /**
    * Despite its name, the varargs array holds every expected string in order. The size is checked
    * first, so the loop never reads past the end of the list, and each element must be equal to
    * the expected one.
    */
   public static void validateStringList(List<String> list, String... expectedFirstString) throws Exception
   {
      Assert.assertNotNull("list", list);
      Assert.assertNotNull("expectedFirstString", expectedFirstString);
      
      int theNumberOfStrings = expectedFirstString.length;
      Assert.assertEquals("number of strings", theNumberOfStrings, list.size());
      
      for (int i = 0; i < theNumberOfStrings; i++)
      {
         Assert.assertEquals("string at index " + i, expectedFirstString[i], list.get(i));
      }
   }
}
