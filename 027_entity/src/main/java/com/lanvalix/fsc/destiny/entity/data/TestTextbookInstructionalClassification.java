/*
 * Test fixture for textbook instructional classifications, built on the value object. getInstance
 * and createArray make unsaved instances with random or given names. add() persists one while
 * keeping the classification type that was set on this object. Static helpers wipe the table,
 * rebuild it from DbInit's default names, or remove one classification by ID or by name. An int
 * type code backs the consumable and never-barcode flags and the display name: 1 means consumable,
 * 2 means never barcode, anything else means neither.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.TextbookInstructionalClassification;
import com.lanvalix.fsc.destiny.entity.ejb3.TextbookInstructionalClassificationVO;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.database.DbInit;

import java.sql.Connection;

import javax.ejb.FinderException;

public abstract class TestTextbookInstructionalClassification
      extends TextbookInstructionalClassificationVO
      implements ITestWrapper
{
   public static TestTextbookInstructionalClassification getInstance()
   {
      TestTextbookInstructionalClassification test =
            (TestTextbookInstructionalClassification)EJBHelper
                  .getVO(TestTextbookInstructionalClassification.class);
      // A random 10-character name; the classification type stays at the value object's default.
      test.setName(RandomHelper.getChars(10));

      return test;
   }

   /**
    * @see com.lanvalix.fsc.destiny.util.ITestWrapper#add(java.lang.Long,
    *      java.sql.Connection)
    */
   @Override
   public void add(
         Long siteID,
         Connection conn)
         throws Exception
   {
      // Read before create, because the copy-back below may overwrite it with the value returned
      // by the entity layer.
      int classificationType = getClassificationType();
      TextbookInstructionalClassificationVO instructionalClassification =
            (TextbookInstructionalClassificationVO)EJBHelper.create(this);
      // Copy all changes back into the VO, keeping the original classification type.
      EntityHelper.copyPropertiesForTestingOnly(this, instructionalClassification);
      
      setClassificationType(classificationType);
   }

   /**
    * @see com.lanvalix.fsc.destiny.util.ITestWrapper#remove()
    */
   @Override
   public void remove()
   {
      try
      {

         // Any failure, including a missing row, is swallowed, so cleanup never throws.
         TextbookInstructionalClassification
               .findByPrimaryKey(getTextbookInstructionalClassificationID())
               .remove();

      }
      catch (Exception ex)
      {
      }
   }

   public void reloadFromEntity()
         throws Exception
   {
      TextbookInstructionalClassification instructionalClassification =
            TextbookInstructionalClassification
                  .findByPrimaryKey(getTextbookInstructionalClassificationID());

      // Copies the entity's current values into this object.
      EntityHelper.copyPropertiesForTestingOnly(this, instructionalClassification.getVO());
   }

   public Long getPrimaryKey()
   {
      return getTextbookInstructionalClassificationID();
   }

   /**
    * This method is NOT the same as toString() 
    * 
    * This returns the name with additional information to clarify what type of
    * classification this instance represents.
    */
   @Override
   public String getDisplayName()
   {
      // A name "Art" with type 1 becomes "Art (consumable)", with type 2 "Art (never barcode)",
      // and with any other type just "Art".
      String result = getName();
      
      switch (getClassificationType())
      {
         case 1:
            result += " (consumable)";
            break;

         case 2:
            result += " (never barcode)";
            break;

         default:
            break;
      }      
      return result;
   }
   
   /**
    * @see com.lanvalix.fsc.destiny.util.ITestWrapper#getCleanupName()
    */
   @Override
   public String getCleanupName()
   {
      return "Textbook Instructional Classification";
   }

   /**
    * Makes one instance per name and replaces each random name; no names gives an empty array.
    */
   public static TestTextbookInstructionalClassification[] createArray(
         String... names)
   {
      TestTextbookInstructionalClassification[] instructionalClassifications =
            TestTextbookInstructionalClassification
                  .createArray(names.length);

      for (int i = 0; i < instructionalClassifications.length; ++i)
      {
         instructionalClassifications[i].setName(names[i]);
      }

      return instructionalClassifications;
   }

   /**
    * The instances are not persisted; add() must be called on each.
    */
   public static TestTextbookInstructionalClassification[] createArray(
         int numberOfItems)
   {
      TestTextbookInstructionalClassification[] instructionalClassifications =
            new TestTextbookInstructionalClassification[numberOfItems];

      for (int i = 0; i < instructionalClassifications.length; ++i)
      {
         instructionalClassifications[i] =
               TestTextbookInstructionalClassification.getInstance();
      }

      return instructionalClassifications;
   }

   /**
    * @see com.lanvalix.fsc.destiny.util.ITestWrapper#isDistrictObject()
    */
   @Override
   public boolean isDistrictObject()
   {
      return true;
   }

   public static void removeAllInstructionalClassifications()
         throws Exception
   {
      Connection conn = DbUtil.getCircCatAdminConnectionForTesting();

      try
      {
         // Deletes every row, then invalidates the entity cache so finds don't return deleted
         // classifications.
         EntityTestSetup.executeSimpleSQL(
               conn, "DELETE FROM TextbookInstructionalClassification");

         EJBHelper.invalidateEntityCache(
               TextbookInstructionalClassification.class);
      }
      finally
      {
         DbUtilCommon.closeNoThrow(conn);
      }
   }
   
   public static void resetDefaultInstructionalClassifications()
         throws Exception
   {
      // Wipes the table, then adds each default name in DbInit order; only the names are set.
      removeAllInstructionalClassifications();
      
      for (int i = 0; i < DbInit.DEFAULT_INSTRUCTIONAL_CLASSIFICATION.length; ++i)
      {
         addTextbookInstructionalClassification(
               DbInit.DEFAULT_INSTRUCTIONAL_CLASSIFICATION[i]);
      }
   }

   /**
    * Adds a textbook instructional classification with the given name.
    * 
    * Returns the primary key to the new textbook instructional classification.
    */
   public static Long addTextbookInstructionalClassification(
         String name)
         throws Exception
   {
      // Only the name is set; every other field keeps the value object's default.
      TextbookInstructionalClassificationVO classificationVO =
            (TextbookInstructionalClassificationVO)EJBHelper.getVO(
                  TextbookInstructionalClassificationVO.class);
      classificationVO.setName(name);

      TextbookInstructionalClassification textbookInstructionalClassification =
            TextbookInstructionalClassification.create(classificationVO);

      return textbookInstructionalClassification.getTextbookInstructionalClassificationID();
   }

   /**
    * Removes a textbook instructional classification with the given ID.
    */
   public static void removeTextbookInstructionalClassification(
         Long textbookInstructionalClassificationID)
         throws Exception
   {
      // A null ID does nothing, and a missing row is ignored; other exceptions still propagate.
      if (textbookInstructionalClassificationID != null)
      {
         try
         {
            TextbookInstructionalClassification
                  .findByPrimaryKey(textbookInstructionalClassificationID)
                  .remove();
         }
         catch (FinderException fex)
         {
            // Ignore exception!
         }
      }
   }
   
   /**
    * Remove an instructional classification without a state classification
    * from the database, matching by name.
    */
   public static void removeInstructionalClassificationByName(
         String instructionalClassificationName)
         throws Exception
   {
      if (instructionalClassificationName != null)
      {
         try
         {
            // Matches only a classification whose state classification ID is null.
            TextbookInstructionalClassification.findByNameAndStateClassificationIDIsNull(instructionalClassificationName).remove();
         }
         catch (FinderException fex)
         {
            // Ignore exception!
         }
      }
   }

   public void setConsumable(boolean consumable)
   {
      // Both flags share one type code, so setConsumable(false) also clears never-barcode: after
      // setNeverBarcode(true) then setConsumable(false), the type is 0.
      setClassificationType(consumable ? 1 : 0);
   }

   public boolean getConsumable()
   {
      return getClassificationType() == 1;
   }

   public void setNeverBarcode(boolean neverBarcode)
   {
      // Setting this true replaces consumable (type 1) with type 2; setting it false gives 0
      // whatever the previous type was.
      setClassificationType(neverBarcode ? 2 : 0);

   }

   public boolean getNeverBarcode()
   {
      return getClassificationType() == 2;
   }
}
