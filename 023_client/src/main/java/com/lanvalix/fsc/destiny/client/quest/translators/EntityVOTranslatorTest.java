/*
 * Checks EntityVOTranslator.createValidPropertiesList against a hand-built value object. The test
 * introspects MyHomeroomVO with the Java Beans Introspector and keys the resulting descriptors by
 * property name. It passes that map to the translator and compares the returned list with five
 * expected names. suite() wraps the selected tests in a BaseTestSetup held in the static setup
 * field, and main runs the class through DestinyTestRunner after DestinyConfigurator.configure().
 */
package com.lanvalix.fsc.destiny.client.quest.translators;

import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class EntityVOTranslatorTest
   extends DestinyTestCase
{
   //The default test type is unit tests
   public static final String TEST_ALL_TEST_TYPE = "UNIT";
   /**
    * Assigned in suite() to the BaseTestSetup that wraps the suite it returns; it stays null until
    * suite() runs.
    */
   private static BaseTestSetup setup = null;

   public EntityVOTranslatorTest(
      String testName)
   {
      super(testName);
   }

   /**
    * Fixture bean with thirteen read/write properties: the key PK, a ConsortiumEntity, six values
    * and five boolean dirty flags, where every value but nameSortKey pairs with a flag. Only its
    * getter and setter pairs, plus the inherited getClass, decide what the Introspector reports,
    * so adding or renaming one changes the counts asserted in testCreateValidPropertiesList.
    */
   protected class MyHomeroomVO
   {
      /**
       * The Introspector reports this property as "PK", not "pK", because a name whose first two
       * letters are capitals keeps its case.
       */
      private java.lang.Long PK;
      private com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity backingBeanClass;
      private java.lang.String contextName;
      private boolean contextNameDirty;
      private java.lang.Long homeroomID;
      private boolean homeroomIDDirty;
      private java.lang.String name;
      private boolean nameDirty;
      private java.lang.String nameSortKey;
      private java.lang.Long patronID;
      private boolean patronIDDirty;
      private java.lang.Long siteID;
      private boolean siteIDDirty;

      public java.lang.Long getPK()
      {
         return PK;
      }

      public void setPK(
         java.lang.Long pk)
      {
         PK = pk;
      }

      public com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity getBackingBeanClass()
      {
         return backingBeanClass;
      }

      public void setBackingBeanClass(
         com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity backingBeanClass)
      {
         this.backingBeanClass = backingBeanClass;
      }

      public java.lang.String getContextName()
      {
         return contextName;
      }

      public void setContextName(
         java.lang.String contextName)
      {
         this.contextName = contextName;
      }

      /**
       * Boolean flags use the is prefix, which the Introspector accepts as a read method, so each
       * flag counts as one property.
       */
      public boolean isContextNameDirty()
      {
         return contextNameDirty;
      }

      public void setContextNameDirty(
         boolean contextNameDirty)
      {
         this.contextNameDirty = contextNameDirty;
      }

      public java.lang.Long getHomeroomID()
      {
         return homeroomID;
      }

      public void setHomeroomID(
         java.lang.Long homeroomID)
      {
         this.homeroomID = homeroomID;
      }

      public boolean isHomeroomIDDirty()
      {
         return homeroomIDDirty;
      }

      public void setHomeroomIDDirty(
         boolean homeroomIDDirty)
      {
         this.homeroomIDDirty = homeroomIDDirty;
      }

      public java.lang.String getName()
      {
         return name;
      }

      public void setName(
         java.lang.String name)
      {
         this.name = name;
      }

      public boolean isNameDirty()
      {
         return nameDirty;
      }

      public void setNameDirty(
         boolean nameDirty)
      {
         this.nameDirty = nameDirty;
      }

      public java.lang.String getNameSortKey()
      {
         return nameSortKey;
      }

      public void setNameSortKey(
         java.lang.String nameSortKey)
      {
         this.nameSortKey = nameSortKey;
      }

      public java.lang.Long getPatronID()
      {
         return patronID;
      }

      public void setPatronID(
         java.lang.Long patronID)
      {
         this.patronID = patronID;
      }

      public boolean isPatronIDDirty()
      {
         return patronIDDirty;
      }

      public void setPatronIDDirty(
         boolean patronIDDirty)
      {
         this.patronIDDirty = patronIDDirty;
      }

      public java.lang.Long getSiteID()
      {
         return siteID;
      }

      public void setSiteID(
         java.lang.Long siteID)
      {
         this.siteID = siteID;
      }

      public boolean isSiteIDDirty()
      {
         return siteIDDirty;
      }

      public void setSiteIDDirty(
         boolean siteIDDirty)
      {
         this.siteIDDirty = siteIDDirty;
      }

   }

   /**
    * Only delegates to the superclass; no per-test fixtures are built here.
    */
   @Override
   public void setUp()
      throws Exception
   {
      super.setUp();
   }

   @Override
   public void tearDown()
      throws Exception
   {
      super.tearDown();
   }

   public void testCreateValidPropertiesList()
      throws Exception
   {
      // Build test data, in this case introspect on a fake VO
      MyHomeroomVO vo = new MyHomeroomVO();
      // No stop class is given, so the descriptors also include the read-only class property that
      // comes from Object.getClass.
      BeanInfo bean = Introspector.getBeanInfo(vo.getClass());
      PropertyDescriptor props[] = bean.getPropertyDescriptors();
      // Keyed by property name, the form createValidPropertiesList takes; the Introspector gives
      // one descriptor per name, so no entry is overwritten.
      Map<String, PropertyDescriptor> propMap = new HashMap<String, PropertyDescriptor>();
      for (PropertyDescriptor prop : props)
      {
         propMap.put(prop.getName(), prop);
      }

      // 14 is the 13 accessor-backed properties plus class.
      assertEquals("Wrong number or properties to check",14,propMap.size());

      // Now we can actually test
      EntityVOTranslator translator = new EntityVOTranslator();
      List<PropertyDescriptor> result = translator.createValidPropertiesList(propMap);


      // Of the 14, only homeroomID, name, nameSortKey, patronID and siteID may survive, so PK,
      // backingBeanClass, class, contextName and every dirty flag must be dropped.
      assertEquals("Wrong number or properties after check",5,result.size());

      List<String> expectedResults = new ArrayList<String>();
      expectedResults.add("homeroomID");
      expectedResults.add("name");
      expectedResults.add("nameSortKey");
      expectedResults.add("patronID");
      expectedResults.add("siteID");

      // Each returned name must be one of the expected five, and a name outside the list fails at
      // once.
      Iterator<PropertyDescriptor> itr = result.iterator();
      while (itr.hasNext())
      {
         assertTrue(
            expectedResults.contains(itr.next().getName().toString()));
      }

   }

   public static void main(
      String args[])
   {
      DestinyConfigurator.configure();
      String[] testCaseName =
      {
         EntityVOTranslatorTest.class.getName()
      };
      DestinyTestRunner.main(testCaseName);
   }

   public static Test suite()
   {
      String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();
      // A new TestSuite holds no tests, so countTestCases() is 0 and this branch runs whatever
      // test_type holds. The suite returned is the one getSpecificTestMethods builds.
      if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
      {
         newSuite = getSpecificTestMethods(EntityVOTranslatorTest.class);
      }
      setup = new BaseTestSetup(newSuite);
      return setup;
   }
}
