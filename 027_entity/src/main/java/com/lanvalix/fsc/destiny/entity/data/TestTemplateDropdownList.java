/*
 * Builds template dropdown lists for tests. Options are buffered in memory until add writes them.
 * add creates the list row first, then one option row per buffered value, and stores each
 * generated option ID back into its buffered VO. remove deletes only the list entity.
 * removeAllAssetTemplateDropdowns clears both tables with SQL and invalidates both entity caches.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.TemplateDropdownList;
import com.lanvalix.fsc.destiny.entity.ejb3.TemplateDropdownListVO;
import com.lanvalix.fsc.destiny.entity.ejb3.TemplateDropdownOption;
import com.lanvalix.fsc.destiny.entity.ejb3.TemplateDropdownOptionVO;
import com.lanvalix.fsc.destiny.util.AlphaCounter;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class TestTemplateDropdownList extends TemplateDropdownListVO implements ITestWrapper
{
   
   /**
    * Holds TemplateDropdownOptionVO objects in insertion order; that order defines the indexes
    * used by getOption and removeOption. Options added after add are not persisted.
    */
   List optionValues = new ArrayList();

   //*************************************************
   // Static Constructors
   //*************************************************
   
   
   /**
    * Creates, but doesn't add a dropdown list.
    */
   public static TestTemplateDropdownList getInstance()
   {
      TestTemplateDropdownList tdl = 
         (TestTemplateDropdownList)EJBHelper.getVO(TestTemplateDropdownList.class);
      
      tdl.setName(RandomHelper.getFunnyWord());
      
      return tdl;
   }
   
   
   /**
    * Creates, but doesn't add a dropdown list.
    * Adds N number of options to the list.
    * @param numberOfOptions
    */
   public static TestTemplateDropdownList getInstance(int numberOfOptions)
   {
      TestTemplateDropdownList tdl = getInstance();
      
      // Passes the counter's text to buildString with length 10 and advances the counter after
      // each option, so each option is built from its own counter value.
      AlphaCounter ac = new AlphaCounter(0, 2);
      for(int j = 0; j < numberOfOptions; ++j)
      {
         tdl.addOption
               (RandomHelper.buildString
                   (RandomHelper.getCharacterEncoding(), ac.toString(), 10));
         ac.next();
      }
      
      return tdl;
   }
   
   /**
    * Creates, but doesn't add array of dropdown lists.
    */
   public static TestTemplateDropdownList[] createArray(int numberOfLists)
   {
      TestTemplateDropdownList[] ddList =
         new TestTemplateDropdownList[numberOfLists];
      
      AlphaCounter ac = new AlphaCounter(0);
      for(int i=0; i<ddList.length; i++)
      {
         ddList[i] = TestTemplateDropdownList.getInstance();
         // Replaces the random name from getInstance with "List " followed by the counter value.
         ddList[i].setName("List " + ac.toString());
         ac.next();
      }

      return ddList;
   }
   
    
   /**
    * Creates, but doesn't add array of dropdown lists.
    * numberOfOptions is an array of the number of options to add to
    * each of the dropdown lists.  Element 0 relates to 
    * the number of options on list 0...
    */
   public static TestTemplateDropdownList[] createArray(
         int numberOfLists,
         int[] numberOfOptions)
   {
      TestTemplateDropdownList[] ddList =
         createArray(numberOfLists);
      
      // numberOfOptions needs at least numberOfLists entries, or indexing throws
      // ArrayIndexOutOfBoundsException. The counter restarts for each list, so every list is built
      // from the same counter sequence.
      for(int i=0; i<ddList.length; i++)
      {
         AlphaCounter ac = new AlphaCounter(0, 2);
         for(int j = 0; j < numberOfOptions[i]; ++j)
         {
            ddList[i].addOption
               (RandomHelper.buildString
                (RandomHelper.getCharacterEncoding(), ac.toString(), 10));
            ac.next();
         }
      }
      
      return ddList;
   }
 
 
   
   //**********************************************
   // Implementation - ITestWrapper hierachy
   //**********************************************
   

   @Override
   public void add(Long siteID, Connection conn) throws Exception
   {
      // The list must exist before its options, because each option is created with the list's
      // generated ID.
      TemplateDropdownList tddl = TemplateDropdownList.create(getName());
      setDropdownListID(tddl.getDropdownListID());
      EntityHelper.copyPropertiesForTestingOnly(this, tddl.getVO());
      
      for(Iterator iter = optionValues.iterator(); iter.hasNext();)
      {
         TemplateDropdownOptionVO option = (TemplateDropdownOptionVO)iter.next();
         TemplateDropdownOption opt = 
            TemplateDropdownOption.create(getDropdownListID(), option.getOptionValue());
         // Stores the generated ID in the buffered VO, so getOption returns persisted IDs after
         // add.
         option.setDropdownOptionID(opt.getDropdownOptionID());
      }  
   }

   
   @Override
   public void remove()
   {
      try
      {
         // Only the list entity is removed here, and any exception is swallowed.
         TemplateDropdownList tddl = TemplateDropdownList.findByPrimaryKey(getDropdownListID());
         tddl.remove();
      }
      catch (Exception ex)
      {
         //no matter what has exceptioned, we've done our best to remove.
      }
   }
   
   public void reloadFromEntity() throws Exception
   {
      TemplateDropdownList tddl = TemplateDropdownList.findByPrimaryKey(getDropdownListID());
      EntityHelper.copyPropertiesForTestingOnly(this, tddl.getVO());
   }

   @Override
   public String getCleanupName()
   {
      return "Test Template Dropdown List";
   }
   
   /**
    * Only buffers the value; no row is written until add runs.
    */
   public void addOption(String optionValue)
   {
      TemplateDropdownOptionVO option = 
         (TemplateDropdownOptionVO)EJBHelper.getVO(TemplateDropdownOptionVO.class);
      option.setOptionValue(optionValue);
      optionValues.add(option);
   }
   
   public void removeOption(int optionIndex)
   {
      // Later options shift down by one index; an out-of-range index throws.
      optionValues.remove(optionIndex);
   }
   
   public TemplateDropdownOptionVO getOption(int optionIndex)
   {
      return (TemplateDropdownOptionVO)optionValues.get(optionIndex);
   }
   
   @Override
   public boolean isDistrictObject()
   {
      return true;
   }
   
   
   //***************************************************************
   // Fixups
   //***************************************************************
   
   public static void removeAllAssetTemplateDropdowns()
   {
      Connection conn = null;
      try
      {       
         conn = DbUtil.getCircCatAdminConnectionForTesting();
         
         // Deletes every list and option row in both tables, whatever their site, then clears both
         // caches by class name; errors are ignored, and the finally block still closes the
         // connection.
         DbUtil.executeUpdate(conn, 
            "DELETE FROM TemplateDropdownList");
         DbUtil.executeUpdate(conn, 
            "DELETE FROM TemplateDropdownOption");
         
         EJBHelper.invalidateEntityCache("com.lanvalix.fsc.destiny.entity.ejb3.TemplateDropdownList");
         EJBHelper.invalidateEntityCache("com.lanvalix.fsc.destiny.entity.ejb3.TemplateDropdownOption");
      }
      catch(Exception ex)
      {
         //failures during cleanup are ignored.
      }
      finally
      {
         DbUtilCommon.closeNoThrow(conn);
      }
   }
   
   
   
   //***************************************************************
   // Accessors
   //***************************************************************
   
   
   public Long getPrimaryKey()
   {
      return getDropdownListID();
   }
   
}
