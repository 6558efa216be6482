/*
 * Wraps a citation value object for tests. add creates the Citation entity from this object and
 * copies its keys and stored values back; when no medium was set, it forces the column to SQL NULL
 * through the given connection. populate fills in bib, list and title; remove and reloadFromEntity
 * look the entity up by primary key.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.Citation;
import com.lanvalix.fsc.destiny.entity.ejb3.CitationVO;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;

import java.sql.Connection;

public abstract class TestCitation extends CitationVO implements ITestWrapper
{
   public static TestCitation getInstance()
   {
      TestCitation citation = (TestCitation)EJBHelper.getVO(TestCitation.class);
      citation.setTitle(RandomHelper.getChars(150));
      return citation;
   }

   public void add(Long siteID, Connection conn) throws Exception
   {
      Citation c = Citation.create(this);
      // Captured before the copy below, which replaces medium with the stored value.
      boolean isMediumNull = getMedium() == null;
      setListID(c.getListID());
      setBibID(c.getBibID());
      setCitationID(c.getCitationID());
      EntityHelper.copyPropertiesForTestingOnly(this, c.getVO());
      // keep the medium NULL in the database when none was given
      if(isMediumNull)
      {
          // List and bib IDs are concatenated into the SQL, which runs on the caller's connection.
          DbUtil.executeUpdate(conn, "UPDATE Citation SET medium=NULL WHERE listid="+ getListID() +" AND bibid = "+getBibID());
      }
   }


   public TestCitation populate(TestBib bib, TestMyList myList)
   {
      return populate(bib, myList.getListID());
   }

   public TestCitation andSetAuthor1(String firstName, String lastName)
   {
      setAuthor1FirstName(firstName);
      setAuthor1LastName(lastName);
      return this;
   }

   /**
    * Sets the citation type to 0 and copies the bib's title.
    */
   public TestCitation populate(TestBib bib, Long listID)
   {
      setBibID(bib.getBibID());
      setListID(listID);
      setTitle(bib.getTitle());
      setCitationType(0);

      return this;
   }

   /**
    * The finally block runs on both paths, so when the lookup fails removeNoThrow is called with
    * null.
    */
   public void remove()
   {
      Citation c = null;
      try
      {
         c = Citation.findByPrimaryKey(getPrimaryKey());
      }
      catch (Exception ex)
      {
         return;
      }
      finally
      {
         EJBHelper.removeNoThrow(c);
      }
   }

   public void reloadFromEntity() throws Exception
   {
      Citation c = Citation.findByPrimaryKey(getPrimaryKey());
      EntityHelper.copyPropertiesForTestingOnly(this, c.getVO());
   }


   public String getCleanupName()
   {
      return "Citation";
   }

   public static TestCitation[] createArray(int numberOfItems)
   {
      TestCitation[] cs = new TestCitation[numberOfItems];
      for(int i=0; i< cs.length; i++)
         cs[i] = TestCitation.getInstance();
      return cs;
   }

   public boolean isDistrictObject()
   {
      return false;
   }

}
