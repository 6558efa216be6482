/*
 * Test wrapper that inserts and deletes a VopacHeading row with plain JDBC instead of an entity
 * bean. add takes a new ID from a sequence, builds the insert from the fields, and caches the
 * connection. remove reuses that cached connection, so it works only after add. Join wrappers read
 * the heading ID when they are constructed, so they must be built after the heading's add.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class TestVopacHeading implements ITestWrapper
{
   private Long vopacHeadingID;
   private Long parentID;
   private Long vopacSubjectID;
   /**
    * Inserted as the tagType column unless a caller changes it before add.
    */
   private int tagType = 3;
   
   /**
    * Kept from add so that remove, which takes no arguments, can issue its delete.
    */
   private Connection cachedConn;
   
   public TestVopacHeading()
   {
      super();
   }
   
   public TestVopacHeading(TestVopacSubject subject)
   {
      super();
      
      // Reads the subject ID now, so the subject must already have its ID when this runs.
      setVopacSubjectID(subject.getVopacSubjectID());
   }
   
   public static TestVopacHeading[] createArray(TestVopacSubject[] subjects)
   {
      TestVopacHeading[] results = new TestVopacHeading[subjects.length];
      
      for(int i=0; i < results.length; i++)
      {
         // Each heading gets the subject at the same index and no parent.
         results[i] = new TestVopacHeading(subjects[i]);
      }
      
      return results;
   }

   /* (non-Javadoc)
    * @see com.lanvalix.fsc.destiny.util.ITestWrapper#add(java.lang.Long, java.sql.Connection)
    */
   public void add(Long siteID, Connection conn) throws Exception
   {
      cachedConn = conn;

      Statement stmt = null;
      ResultSet rs = null;
      try
      {
         stmt = conn.createStatement();

         // Build a SQL INSERT statement

         vopacHeadingID = DbUtil.getNextSEQ("sVopacHeadingID");
         
         // The values are concatenated, so a null parentID or subject ID becomes the SQL literal
         // NULL; for example ID 42 with no parent and subject 7 gives VALUES (42, null, 7, 3).
         String insertSQL =
               "INSERT INTO VopacHeading " +
               "(VopacHeadingID, " +
               "ParentID, " +
               "VopacSubjectID, " +
               "tagType) " +
               "VALUES (" +
               vopacHeadingID + ", " +
               parentID + ", " +
               vopacSubjectID + ", " +
               getTagType() +
               ")";
         
         stmt.executeUpdate(insertSQL);
      }
      finally
      {
         // The connection belongs to the caller, so only the statement is closed; rs is never
         // assigned.
         DbUtil.closeNoThrow(rs, stmt, null);
      }
   }
   
   /* (non-Javadoc)
    * @see com.lanvalix.fsc.destiny.util.ITestWrapper#remove()
    */
   public void remove()
   {
      try
      {
         DbUtil.executeUpdate(cachedConn, 
            "DELETE FROM VopacHeading WHERE VopacHeadingID = " + getVopacHeadingID());
      }
      catch(Exception ex)
      {
         // A failed delete is only printed, so cleanup never throws from here.
         System.err.println("Error removing VopacHeading " + getVopacHeadingID());
      }
   }

   /* (non-Javadoc)
    * @see com.lanvalix.fsc.destiny.util.ITestWrapper#getCleanupName()
    */
   public String getCleanupName()
   {
      return "VopacHeading";
   }

   /* (non-Javadoc)
    * @see com.lanvalix.fsc.destiny.util.ITestWrapper#isDistrictObject()
    */
   public boolean isDistrictObject()
   {
      return true;
   }
   
   /**
    * There is no entity to reload, so this does nothing.
    */
   public void reloadFromEntity() throws Exception
   {
   }
   
   public Long getVopacHeadingID()
   {
      return vopacHeadingID;
   }
   public void setVopacHeadingID(Long vopacHeadingID)
   {
      this.vopacHeadingID = vopacHeadingID;
   }
   public Long getParentID()
   {
      return parentID;
   }
   public void setParentID(Long parentID)
   {
      this.parentID = parentID;
   }
   public Long getVopacSubjectID()
   {
      return vopacSubjectID;
   }
   public void setVopacSubjectID(Long vopacSubjectID)
   {
      this.vopacSubjectID = vopacSubjectID;
   }

   public int getTagType()
   {
      return tagType;
   }

   public void setTagType(int tagType)
   {
      this.tagType = tagType;
   }
}
