/*
 * Test wrapper for a join row linking a VopacHeading to a bib record, written with plain JDBC. The
 * constructor copies the heading's ID and the bib ID. add inserts the pair and caches the
 * connection. remove deletes that exact pair through the cached connection, so it needs add to
 * have run.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class TestVopacHeadingBibMasterJoin implements ITestWrapper
{
   private Long vopacHeadingID;
   private Long bibID;
   
   private Connection cachedConn;
   
   public TestVopacHeadingBibMasterJoin()
   {
      super();
   }
   
   public TestVopacHeadingBibMasterJoin(TestVopacHeading heading, Long bibID)
   {
      super();
      
      // The heading's ID is set only by its own add, so a heading not yet added gives a null ID
      // here.
      setVopacHeadingID(heading.getVopacHeadingID());
      setBibID(bibID);
   }
   
   public static TestVopacHeadingBibMasterJoin[] createArray(TestVopacHeading[] headings, Long bibID)
   {
      TestVopacHeadingBibMasterJoin[] results = new TestVopacHeadingBibMasterJoin[headings.length];
      
      for(int i=0; i < results.length; i++)
      {
         // Every join uses the same bib ID, one for each heading, in order.
         results[i] = new TestVopacHeadingBibMasterJoin(headings[i], bibID);
      }
      
      return results;
   }

   /* (non-Javadoc)
    * @see com.lanvalix.fsc.destiny.util.ITestWrapper#add(java.lang.Long, java.sql.Connection)
    */
   public void add(Long siteID, Connection conn) throws Exception
   {
      // Stored so that remove can reuse the same connection.
      cachedConn = conn;

      Statement stmt = null;
      ResultSet rs = null;
      try
      {
         stmt = conn.createStatement();

         // Build a SQL INSERT statement

         String insertSQL =
               "INSERT INTO VopacHeadingBibMasterJoin " +
               "(bibID, " +
               "vopacHeadingID) " +
               "VALUES (" +
               bibID + ", " +
               vopacHeadingID + 
               ")";
         
         // Null IDs become the SQL literal null through string concatenation rather than causing
         // an error here.
         stmt.executeUpdate(insertSQL);
      }
      finally
      {
         // Only the statement is closed; the connection stays open for the caller and for remove.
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
         // Both columns are matched, so only this heading and bib pair is deleted.
         DbUtil.executeUpdate(cachedConn, 
            "DELETE FROM VopacHeadingBibMasterJoin WHERE BibID = " + bibID + " AND vopacHeadingID = " + getVopacHeadingID());
      }
      catch(Exception ex)
      {
         // Failures are printed, not thrown, so later cleanup still runs.
         System.err.println("Error removing VopacHeadingBibMasterJoin for heading: " + getVopacHeadingID()
               + ", and Bib: " + getBibID());
      }
   }

   /* (non-Javadoc)
    * @see com.lanvalix.fsc.destiny.util.ITestWrapper#getCleanupName()
    */
   public String getCleanupName()
   {
      return "VopacHeadingBibMasterJoin";
   }

   /* (non-Javadoc)
    * @see com.lanvalix.fsc.destiny.util.ITestWrapper#isDistrictObject()
    */
   public boolean isDistrictObject()
   {
      return true;
   }
   
   /**
    * A plain JDBC row has no entity to reload, so this does nothing.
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
   public Long getBibID()
   {
      return bibID;
   }
   public void setBibID(Long bibID)
   {
      this.bibID = bibID;
   }
}
