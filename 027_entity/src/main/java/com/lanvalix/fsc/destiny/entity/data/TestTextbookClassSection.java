/*
 * Test fixture for textbook class sections, built on the section value object. The static
 * factories make unsaved sections with a random 30-character catalog suffix and weekday flags.
 * add() persists a section and copies the stored values back, which fills in the generated section
 * ID. Every assign, drop, reload, restore and remove method keys on that ID, so add() must run
 * first. Teachers, students, bibs and groups are linked by writing join rows or columns directly,
 * not through this object's fields. Teardown clears copy references to a section before deleting
 * it.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.SitePatron;
import com.lanvalix.fsc.destiny.entity.ejb3.TextbookClassSection;
import com.lanvalix.fsc.destiny.entity.ejb3.TextbookClassSectionPatronJoinSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.TextbookClassSectionVO;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestBib;
import com.lanvalix.fsc.destiny.util.ITestPatron;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopyBase;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopies;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Random;

import javax.ejb.FinderException;

import junit.framework.Assert;

public abstract class TestTextbookClassSection extends TextbookClassSectionVO
      implements ITestWrapper
{

   /**
    * Default option keeps the random suffix; the catalog-suffix-order option prefixes letters A,
    * B, C… so suffixes sort in array order.
    */
   public static final int CREATE_OPTION_DEFAULT = 0;
   public static final int CREATE_OPTION_CATALOG_SUFFIX_ORDER = 1;

   public List permissions = null;

   /**
    * Asserts that the parent and its ID are non-null, then builds the same weekday section as the
    * no-argument factory, bound to that class.
    */
   public static TestTextbookClassSection getInstance(TestTextbookClass parent)
   {
      Assert.assertNotNull("Parent class must not be null", parent);
      Assert.assertNotNull(
            "Parent class ID must not be null", parent.getTextbookClassID());

      // The class is abstract, so instances come from EJBHelper.getVO rather than new.
      TestTextbookClassSection section =
            (TestTextbookClassSection)EJBHelper
                  .getVO(TestTextbookClassSection.class);
      section.setSectionCatalogSuffix(RandomHelper.getChars(30));

      // Only Monday to Friday are set; Saturday and Sunday keep whatever the value object defaults
      // to.
      section.setMonday(true);
      section.setTuesday(true);
      section.setWednesday(true);
      section.setThursday(true);
      section.setFriday(true);

      section.setTextbookClassID(parent.getTextbookClassID());

      return section;
   }

   public static TestTextbookClassSection getInstance()
   {
      TestTextbookClassSection section =
            (TestTextbookClassSection)EJBHelper
                  .getVO(TestTextbookClassSection.class);
      section.setSectionCatalogSuffix(RandomHelper.getChars(30));

      section.setMonday(true);
      section.setTuesday(true);
      section.setWednesday(true);
      section.setThursday(true);
      section.setFriday(true);
      return section;
   }

   /**
    * One unseeded generator shared by every createRandom call, so results differ from run to run.
    */
   private static Random rnd = new Random();

   /**
    * Each of the seven days is drawn at random, and the period comes from
    * RandomHelper.getInteger(0, 20).
    */
   public static TestTextbookClassSection createRandom()
   {
      TestTextbookClassSection result = getInstance();
      result.setMonday(rnd.nextBoolean());
      result.setTuesday(rnd.nextBoolean());
      result.setWednesday(rnd.nextBoolean());
      result.setThursday(rnd.nextBoolean());
      result.setFriday(rnd.nextBoolean());
      result.setSaturday(rnd.nextBoolean());
      result.setSunday(rnd.nextBoolean());

      // Make sure at least one day is set to true
      if ((!result.isMonday()) && (!result.isTuesday())
            && (!result.isWednesday()) && (!result.isThursday())
            && (!result.isFriday()) && (!result.isSaturday())
            && (!result.isSunday()))
         result.setMonday(true);

      // The period is chosen only after the all-days-false check has forced Monday on if needed.
      result.setPeriod(RandomHelper.getInteger(0, 20));

      return result;
   }

   public static TestTextbookClassSection[] createArray(int num)
         throws Exception
   {
      return createArray(num, CREATE_OPTION_DEFAULT);
   }

   public static TestTextbookClassSection[] createArray(
         int num,
         Long textbookClassID)
         throws Exception
   {
      // Every section in the array gets the same class ID.
      TestTextbookClassSection[] sections = createArray(num, CREATE_OPTION_DEFAULT);
      for (int i = 0; i < sections.length; ++i)
      {
         sections[i].setTextbookClassID(textbookClassID);
      }

      return sections;
   }

   /**
    * With the suffix-order option, 3 sections get suffixes "A…", "B…" and "C…" and periods 0, 1
    * and 2. The 26 limit exists because 'A' plus 26 is '[', past 'Z'. The default option has no
    * limit.
    */
   public static TestTextbookClassSection[] createArray(
         int numberOfSections,
         int createOption)
         throws Exception
   {
      char alphaIndex = 'A';
      TestTextbookClassSection[] result =
            new TestTextbookClassSection[numberOfSections];

      if ((createOption != CREATE_OPTION_DEFAULT) && (numberOfSections > 26))
         throw new BaseException("Can not alpha order more than 26 items");

      for (int index = 0; index < result.length; index++)
      {
         result[index] = TestTextbookClassSection.getInstance();
         result[index].setPeriod(index);

         switch (createOption)
         {
            case CREATE_OPTION_CATALOG_SUFFIX_ORDER:
               // A char added to a String concatenates, so the letter becomes the first character
               // of the existing random suffix.
               result[index].setSectionCatalogSuffix(alphaIndex
                     + result[index].getSectionCatalogSuffix());
               break;
         }
         // Incremented on every pass, so the letter always matches the array index.
         alphaIndex++;
      }

      return result;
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
      // A missing system date is filled from the site's configured default; one that is already
      // set is kept.
      if (getSystemDateID() == null)
      {
         ConfigSite configSite = ConfigSite.findByPrimaryKey(siteID);

         setSystemDateID(configSite.getDefaultSystemDateID());
      }

      // siteID only fills a blank site ID, so a section built for another site keeps that site.
      if (getSiteID() == null)
      {
         setSiteID(siteID);
      }

      // Make sure specified teacher is in the section's site
      if (getTeacherPatronID() != null)
         try
         {
            // The lookup succeeds only if the teacher belongs to the section's site. Otherwise the
            // FinderException becomes an UnsupportedOperationException, and no section row is
            // created.
            SitePatron.findByPrimaryKey(getSiteID(), getTeacherPatronID());
         }
         catch (FinderException ex)
         {
            throw new UnsupportedOperationException(
                  "Section must have a local teacher association");
         }

      // After create, the stored values, including the generated section ID, are copied back into
      // this object. Later calls depend on that ID.
      TextbookClassSection textbookClassSection = TextbookClassSection.create(this);

      EntityHelper.copyPropertiesForTestingOnly(this, textbookClassSection);
   }

   /**
    * Sets ClassSectionID to null on CopyTextbook and CopyAsset rows pointing at this section, so
    * those references are cleared before remove() deletes it. Any failure is swallowed and the
    * connection is still closed.
    */
   private void removeThisSectionFromTextbookCopies()
   {
      Connection conn = null;
      try
      {
         conn = new PooledConnection();
         DbUtil.executeUpdate(
               conn,
               "UPDATE CopyTextbook SET ClassSectionID = null WHERE ClassSectionID = "
                     + getTextbookClassSectionID());
         DbUtil.executeUpdate(
               conn,
               "UPDATE CopyAsset SET ClassSectionID = null WHERE ClassSectionID = "
                     + getTextbookClassSectionID());

      }
      catch (Exception ex)
      {
      }
      finally
      {
         DbUtil.closeNoThrow(conn);
      }
   }

   /**
    * @see com.lanvalix.fsc.destiny.util.ITestWrapper#remove()
    */
   @Override
   public void remove()
   {
      try
      {
         // Copies are detached before the section is looked up and removed; any exception ends
         // cleanup silently.
         removeThisSectionFromTextbookCopies();

         TextbookClassSection tcs =
               TextbookClassSection.findByPrimaryKey(getTextbookClassSectionID());

         EJBHelper.removeNoThrow(tcs);
      }
      catch (Exception ex)
      {
      }
   }

   public void reloadFromEntity()
         throws Exception
   {
      TextbookClassSection tcs =
            TextbookClassSection.findByPrimaryKey(getTextbookClassSectionID());

      // Refreshes this object's fields from the stored entity, for example after a direct SQL
      // update such as assignTeacher.
      initialize(tcs);
   }

   public void restoreToEntity()
         throws Exception
   {
      TextbookClassSection tcs =
            TextbookClassSection.findByPrimaryKey(getTextbookClassSectionID());
      // Pushes this object's current field values onto the stored entity.
      tcs = TextbookClassSection.update(tcs, this);
   }

   @Override
   public String getCleanupName()
   {
      return "TextbookClassSection";
   }

   public void clearAllDays()
   {
      // Clears all seven days, whereas setMeets resets only Monday to Friday.
      setSunday(false);
      setMonday(false);
      setTuesday(false);
      setWednesday(false);
      setThursday(false);
      setFriday(false);
      setSaturday(false);
   }

   @Override
   public boolean isDistrictObject()
   {
      // Sections are site-level objects.
      return false;
   }

   public void setSystemDate(TestSystemDate sd)
   {
      setSystemDateID(sd.getSystemDateID());
   }

   public void assignTeacher(
         Connection conn,
         ITestPatron patron)
         throws Exception
   {
      // Fails the test unless the patron is a teacher. Unlike add(), this does not check that the
      // teacher belongs to the section's site.
      Assert.assertTrue("Assigned patron MUST be a teacher!", patron
            .isTeacher());

      String sql =
            "UPDATE TextbookClassSection SET TeacherPatronID = "
                  + patron.getPatronID() + " WHERE TextbookClassSectionID = "
                  + getTextbookClassSectionID();

      // The update goes straight to the table, so this object's own teacher ID is unchanged until
      // reloadFromEntity is called.
      DbUtilCommon.executeUpdate(conn, sql);

      // Invalidate from cache so the next read fetches it from the database
      EJBHelper.invalidateEntityCache("com.lanvalix.fsc.destiny.entity.ejb3.TextbookClassSection");
   }

   public void assignStudent(
         Connection conn,
         ITestPatron patron)
         throws Exception
   {
      // Uses this object's site ID, which add() fills in if it was blank.
      TextbookClassSectionPatronJoinSpecs.addTextbookClassSectionPatronJoin(
            conn, patron.getPatronID(), getSiteID(), getTextbookClassSectionID());
   }

   public void dropStudent(
         Connection conn,
         ITestPatron patron)
         throws Exception
   {
      // Identical call to removeStudent, passing true as the last argument.
      TextbookClassSectionPatronJoinSpecs.deleteTextbookClassSectionPatronJoin(
            conn, patron.getPatronID(), getTextbookClassSectionID(), true);
   }

   public void removeStudent(
         Connection conn,
         ITestPatron patron)
         throws Exception
   {
      TextbookClassSectionPatronJoinSpecs.deleteTextbookClassSectionPatronJoin(
            conn, patron.getPatronID(), getTextbookClassSectionID(), true);
   }

   public void assignStudents(
         Connection conn,
         ITestPatron[] patrons)
         throws Exception
   {
      // Students are assigned in array order; a failure partway leaves the earlier join rows in
      // place.
      for (int index = 0; index < patrons.length; index++)
      {
         assignStudent(conn, patrons[index]);
      }
   }

   public void assignResource(
         Connection conn,
         TestAsset asset)
         throws Exception
   {

      // Inserts one bib-to-section join row on the caller's connection, which the caller still
      // owns and closes.
      String sql =
            "INSERT INTO ClassesBibSectionJoin(BibID, TextbookClassSectionID)\n" +
               " VALUES (" + asset.getBibID() + ", "
                  + getTextbookClassSectionID() + ")\n";
      DbUtilCommon.executeUpdate(conn, sql);
   }

   public void assignResource(
         Connection conn,
         TestAssetAndItem asset)
         throws Exception
   {

      String sql =
            "INSERT INTO ClassesBibSectionJoin(BibID, TextbookClassSectionID)\n" +
               " VALUES (" + asset.getBibID() + ", "
                  + getTextbookClassSectionID() + ")\n";
      DbUtilCommon.executeUpdate(conn, sql);
   }

   //for district resources with copies.
   public void assignResource(
         Connection conn,
         TestAssetAndItems asset)
         throws Exception
   {

      String sql =
            "INSERT INTO ClassesBibSectionJoin(BibID, TextbookClassSectionID)\n" +
               " VALUES (" + asset.getBibID() + ", "
                  + getTextbookClassSectionID() + ")\n";
      DbUtilCommon.executeUpdate(conn, sql);
   }

   public void assignTextbook(
         Connection conn,
         ITestBib tb)
         throws Exception
   {

      String sql =
            "INSERT INTO ClassesBibSectionJoin(BibID, TextbookClassSectionID)\n" +
               " VALUES (" + tb.getBibID() + ", "
               + getTextbookClassSectionID() + ")\n";
      DbUtilCommon.executeUpdate(conn, sql);
   }

   public void assignTextbookGroup(
         Connection conn,
         TestClassesGroup group)
         throws Exception
   {
      // A group assignment stores a null BibID and sets ClassesGroupID instead.
      String sql =
            "INSERT INTO ClassesBibSectionJoin(BibID, TextbookClassSectionID, ClassesGroupID)\n" +
            " VALUES (null, " + getTextbookClassSectionID() + ", "
            + group.getClassesGroupID() + ")\n";
      DbUtilCommon.executeUpdate(conn, sql);
   }

   public void assignTextbook(
         Connection conn,
         TestStateTextbook tb)
         throws Exception
   {

      /*
       * Look up the member bib for the state bib and use that bibID for the
       * assignment, since ClassesBibSectionJoin entries require a real bib
       * record to make the join.
       */
      Long memberBibID = BibMaster.findByStateBibID(tb.getStateBibID()).getBibID();

      String sql =
            "INSERT INTO ClassesBibSectionJoin(BibID, TextbookClassSectionID)\n" +
               " VALUES (" + memberBibID + ", "
                  + getTextbookClassSectionID() + ")\n";
      DbUtilCommon.executeUpdate(conn, sql);
   }

   public static void assignTextbookBibToSection(
         TestTextbook tb,
         TestTextbookClassSection tcs)
         throws Exception
   {
      // For a state textbook, the current member bib ID is used instead of tb.ID.
      Long bibID = (tb instanceof TestStateTextbook)
            ? ((TestStateTextbook)tb).getCurrentMemberBibID() : tb.ID;
      tcs.assignTextbookBibToSection(bibID);
   }

   public static void assignAssetBibToSection(
         TestAsset tb,
         TestTextbookClassSection tcs)
         throws Exception
   {
     Long bibID = tb.getBibID();

      tcs.assignTextbookBibToSection(bibID);
   }

   public void assignTextbookBibToSection(TestTextbook bib)
         throws Exception
   {
      assignTextbookBibToSection(bib.getBibID());
   }

   /**
    * Opens its own admin connection and closes it in finally, even if the insert fails.
    */
   public void assignTextbookBibToSection(Long bibID)
         throws Exception
   {
      Connection conn = null;
      try
      {
         conn = DbUtil.getCircCatAdminConnectionForTesting();
         String sql =
               "INSERT INTO ClassesBibSectionJoin(BibID, TextbookClassSectionID)\n" +
                  " VALUES (" + bibID + ", "
                  + getTextbookClassSectionID() + ")\n";
         DbUtilCommon.executeUpdate(conn, sql);
      }
      finally
      {
         DbUtil.closeNoThrow(conn);
      }
   }

   public static Long getDefaultTextbookClassSectionID(
         Long siteID,
         Long patronID) throws Exception
   {
      // Finds the default section for the patron at the site and returns its ID.
      TextbookClassSection textSection = 
            TextbookClassSection.findDefaultSection(siteID, patronID);
      return textSection.getTextbookClassSectionID();
   }
   
   /**
    * Clears every CopyTextbook and CopyAsset reference to non-default sections, then deletes those
    * sections; rows with DefaultSection other than 0 are kept. Each table's entity cache is
    * invalidated after its direct SQL change, so later finds do not return stale entities.
    */
   public static void removeAllTextbookSectionsFromDistrict()
         throws Exception
   {
      Statement stmt = null;
      Connection conn = null;
      try
      {
         conn = DbUtil.getCircCatAdminConnectionForTesting();

         stmt = conn.createStatement();

         // update CopyTextbook and break the ClassSectionID FK reference.
         DbUtilCommon.executeUpdate(conn,
               "UPDATE CopyTextbook SET ClassSectionID = NULL \r\n" + 
               "FROM CopyTextbook c \r\n" + 
               "JOIN TextbookClassSection t \r\n" + 
               "ON c.ClassSectionID = t.TextbookClassSectionID\r\n" + 
               "WHERE DefaultSection = 0");
         
         EJBHelper.invalidateEntityCache("com.lanvalix.fsc.destiny.entity.ejb3.CopyTextbook");
         
         DbUtilCommon.executeUpdate(conn,
               "UPDATE CopyAsset SET ClassSectionID = NULL \r\n" + 
               "FROM CopyAsset c \r\n" + 
               "JOIN TextbookClassSection t \r\n" + 
               "ON c.ClassSectionID = t.TextbookClassSectionID\r\n" + 
               "WHERE DefaultSection = 0");
         EJBHelper.invalidateEntityCache("com.lanvalix.fsc.destiny.entity.ejb3.CopyAsset");
         // Runs on the separate Statement, which is closed in finally before the connection.
         stmt.executeUpdate("DELETE FROM TextbookClassSection WHERE DefaultSection = 0");
         EJBHelper.invalidateEntityCache("com.lanvalix.fsc.destiny.entity.ejb3.TextbookClassSection");
      }
      finally
      {
         DbUtilCommon.closeNoThrow(stmt);
         DbUtilCommon.closeNoThrow(conn);
      }
   }

   public static void assignTextbookBibToSection(
         TestTextbookBibAndCopies tb,
         TestTextbookClassSection tcs)
         throws Exception
   {
      tcs.assignTextbookBibToSection(tb.bib.ID);
   }

   public static void assignTextbookBibToSection(
         TestBibAndCopyBase tb,
         TestTextbookClassSection tcs)
         throws Exception
   {
      tcs.assignTextbookBibToSection(tb.getBibID());
   }

   /**
    * Opens an admin connection for assignStudent and closes it however the call ends.
    */
   public static void assignPatronToSection(
         ITestPatron patron,
         TestTextbookClassSection textbookSection)
         throws Exception
   {
      Connection conn = null;
      try
      {
         conn = DbUtil.getCircCatAdminConnectionForTesting();
         textbookSection.assignStudent(conn, patron);
      }
      finally
      {
         DbUtil.closeNoThrow(conn);
      }
   }

   /**
    * Opens an admin connection for assignTeacher, which asserts the patron is a teacher, and
    * closes it afterward.
    */
   public static void assignTeacherToSection(
         ITestPatron teacher,
         TestTextbookClassSection textbookSection)
         throws Exception
   {
      Connection conn = null;
      try
      {
         conn = DbUtil.getCircCatAdminConnectionForTesting();
         textbookSection.assignTeacher(conn, teacher);
      }
      finally
      {
         DbUtil.closeNoThrow(conn);
      }
   }

   /**
    * Takes comma-separated tokens M, Tu, W, Th and F; Monday to Friday are cleared first and
    * weekend days are left as they are. "M,W,F" sets Monday, Wednesday and Friday true and Tuesday
    * and Thursday false. Tokens are matched exactly, so "M, W" fails on " W".
    */
   public void setMeets(String meets)
   {
      String[] temp = meets.split(",");
      setMonday(false);
      setTuesday(false);
      setWednesday(false);
      setThursday(false);
      setFriday(false);
      for (int i = 0; i < temp.length; i++)
      {
         if ("M".equals(temp[i]))
         {
            setMonday(true);
         }
         else if ("Tu".equals(temp[i]))
         {
            setTuesday(true);
         }
         else if ("W".equals(temp[i]))
         {
            setWednesday(true);
         }
         else if ("Th".equals(temp[i]))
         {
            setThursday(true);
         }
         else if ("F".equals(temp[i]))
         {
            setFriday(true);
         }
         else
         {
            // Any unrecognised token fails the test, reporting the whole input string.
            Assert.fail("Wrong date string: " + meets);
         }
      }
   }

   /**
    * Builds the suffix sort key from the given suffix, passing 500 to makeSortKey, and returns the
    * suffix unchanged.
    */
   public String preSetSectionCatalogSuffix(String sectionCatalogSuffix)
   {
      setSectionCatalogSuffixSortKey(StringHelper.makeSortKey(
            sectionCatalogSuffix, 500));
      return sectionCatalogSuffix;
   }
}
