/*
 * Wraps a classes group for tests. Chained and-methods queue bib IDs and textbook class IDs, and
 * add then creates the group and writes the join rows with direct SQL on the given connection. For
 * each queued class, add inserts a default join row and, if site attachment is on, a section join
 * row for every section of that class. It then deletes the rows of those tables that carry an
 * attached bib ID. Attach calls must come before add, and the queues are never cleared afterwards.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.ejb3.ClassesGroup;
import com.lanvalix.fsc.destiny.entity.ejb3.ClassesGroupVO;
import com.lanvalix.fsc.destiny.entity.ejb3.TextbookClassSection;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestBib;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public abstract class TestClassesGroup extends ClassesGroupVO implements ITestWrapper
{
   /**
    * Queued until add; duplicates are kept, so a bib added twice is inserted twice.
    */
   private List<Long> bibIDsToConnect = new ArrayList<Long>();
   private List<Long> classIDsToConnect = new ArrayList<Long>();
   /**
    * Defaults to true, so section join rows are written unless switched off.
    */
   private boolean attachToSites = true;
   /**
    * Kept apart from the queue, although initialize also queues a non-null value for attachment.
    */
   private Long textbookClassesID;

   /**
    * Collection type defaults to 1 when none is given.
    */
   public static TestClassesGroup getInstance(String name)
   {
      TestClassesGroup tc = (TestClassesGroup)EJBHelper.getVO(TestClassesGroup.class);
      return initialize(tc, name, null, 1);
   }

   public static TestClassesGroup getInstance(String name, int collectionType)
   {
      TestClassesGroup tc = (TestClassesGroup)EJBHelper.getVO(TestClassesGroup.class);
      return initialize(tc, name, null, collectionType);
   }

   public static TestClassesGroup getInstance(String name, Long textbookClassID)
   {
      TestClassesGroup tc = (TestClassesGroup)EJBHelper.getVO(TestClassesGroup.class);
      return initialize(tc, name, textbookClassID, 1);
   }

   public static TestClassesGroup getInstance(String name, TestTextbookClass cls)
   {
      TestClassesGroup tc = (TestClassesGroup)EJBHelper.getVO(TestClassesGroup.class);
      return initialize(tc, name, cls.getTextbookClassID(), 1);
   }

   public static TestClassesGroup getInstance(String name, TestTextbookClass cls, int collectionType)
   {
      TestClassesGroup tc = (TestClassesGroup)EJBHelper.getVO(TestClassesGroup.class);
      return initialize(tc, name, cls.getTextbookClassID(), collectionType);
   }

   /**
    * A non-null textbook class ID is both stored and queued for attachment, so add links the group
    * to that class.
    */
   private static TestClassesGroup initialize(TestClassesGroup tc, String className,
                  Long textbookClassID, int collectionType)
   {
      tc.setName(className);
      tc.setTextbookClassesID(textbookClassID);
      if(textbookClassID != null)
      {
         tc.andAttachToClass(textbookClassID);
      }
      tc.setCollectionType(collectionType);
      return tc;
   }

   public TestClassesGroup andAttachBib(Long bibID)
   {
      bibIDsToConnect.add(bibID);
      return this;
   }

   public TestClassesGroup andAttachBib(ITestBib bib)
   {
      bibIDsToConnect.add(bib.getBibID());
      return this;
   }

   public TestClassesGroup andAttachBibs(List<Long> bibIDs)
   {
      bibIDsToConnect.addAll(bibIDs);
      return this;
   }

   public TestClassesGroup andAttachToClass(Long classID)
   {
      classIDsToConnect.add(classID);
      return this;
   }

   public TestClassesGroup andAttachToClass(TestTextbookClass clazz)
   {
      classIDsToConnect.add(clazz.getTextbookClassID());
      return this;
   }

   public TestClassesGroup andAttachToClass(List<Long> classIDs)
   {
      classIDsToConnect.addAll(classIDs);
      return this;
   }

   public TestClassesGroup andAttachToSites(boolean flag)
   {
      attachToSites = flag;
      return this;
   }

   /**
    * Creates the group and links it to the attached bibs, classes and,
    * optionally, the sections of those classes.
    */
   public void add(Long siteID, Connection conn) throws Exception
   {
      // The group must exist first, because its ID goes into every join row below.
      ClassesGroup tcbg = ClassesGroup.create(this);
      setClassesGroupID(tcbg.getClassesGroupID());
      for(Long bibID : bibIDsToConnect)
      {
         StringBuilder sql = new StringBuilder();
         sql.append(" INSERT INTO ClassesGroupBibJoin (ClassesGroupID, BibID) VALUES (");
         sql.append(getClassesGroupID()).append(", ").append(bibID).append(")");
         DbUtil.executeUpdate(conn, sql.toString());
      }
      for(Long classID : classIDsToConnect)
      {
         // One default join row per queued class.
         String defSql = "INSERT INTO ClassesBibDefaultJoin(TextbookClassID, ClassesGroupID) VALUES ("
            + classID + ", " + getClassesGroupID() + ")";
         DbUtil.executeUpdate(conn, defSql);
         if(attachToSites)
         {
            // Each section of the class gets a section join row when attachToSites is true.
            for(TextbookClassSection tcs : TextbookClassSection.findByTextbookClassID(classID))
            {
               defSql = "INSERT INTO ClassesBibSectionJoin(TextbookClassSectionID, ClassesGroupID) VALUES ("
                  + tcs.getTextbookClassSectionID() + ", " + getClassesGroupID() + ")";
               DbUtil.executeUpdate(conn, defSql);
               // Removes this section's join rows that carry one of the attached bib IDs.
               for(Long bibID : bibIDsToConnect)
               {
                  DbUtil.executeUpdate(conn, "DELETE FROM ClassesBibSectionJoin WHERE TextbookClassSectionID="
                     + tcs.getTextbookClassSectionID() + " AND BibID=" + bibID);
               }
            }
         }
         // Removes this class's default join rows that carry one of the attached bib IDs.
         for(Long bibID : bibIDsToConnect)
         {
            DbUtil.executeUpdate(conn, "DELETE FROM ClassesBibDefaultJoin WHERE TextbookClassID="
               + classID + " AND BibID=" + bibID);
         }
      }
   }


   /**
    * Lookup or removal failures are ignored.
    */
   public void remove()
   {
      try
      {
         ClassesGroup tcbg = ClassesGroup.findByPrimaryKey(getClassesGroupID());
         EJBHelper.removeNoThrow(tcbg);
      }
      catch (Exception ex)
      {
      }
   }


   public void reloadFromEntity() throws Exception
   {
      ClassesGroup tcbg = ClassesGroup.findByPrimaryKey(getClassesGroupID());
      // This is the inherited one-argument initialize, which loads from the entity, not the
      // private static helper.
      initialize(tcbg);
   }


   public void restoreToEntity() throws Exception
   {
      ClassesGroup tcbg = ClassesGroup.findByPrimaryKey(getClassesGroupID());
      tcbg.setClassesGroupValue(this);
      EJBHelper.update(tcbg);
   }


   public String getCleanupName()
   {
      return "ClassesGroup";
   }


   @Override
   public boolean isDistrictObject()
   {
      return false;
   }

   public Long getTextbookClassesID()
   {
      return textbookClassesID;
   }

   public void setTextbookClassesID(Long textbookClassesID)
   {
      this.textbookClassesID = textbookClassesID;
   }
}
